/*
 * Draws a start or info panel into a fixed-size offscreen image and paints only that image.
 * setText stores a status text and two progress fractions, then calls prepare, which redraws the
 * enlarged start image, a bevelled border, the title and version lines, ivString and up to two
 * progress overlays, and pushes the result to the screen. The fields are public: InfoDialog sets
 * ivString directly and uses BREITE and HOEHE for its layout.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;

public class InfoPanel
        extends JPanel {

    private static final long serialVersionUID = 118153315L;

    public final int BREITE = UIDef.getScaled(525);

    public final int HOEHE = UIDef.getScaled(343);

    /**
     * Created once at the panel's fixed size; prepare draws into it and paint copies it.
     */
    private final Image OFFSCREEN = new BufferedImage(BREITE, HOEHE, BufferedImage.TYPE_INT_RGB);

    public String ivString = null;

    public String ivWasString = null;

    /**
     * When false, the server version line is left out.
     */
    public boolean ivWithServerVersion = true;

    /**
     * Fractions from 0 to 1 of the main and sub progress; 0 means that bar is not drawn.
     */
    public double ivPercentage = 0, ivSubPercentage = 0;

    public InfoPanel() {
        super(null);
        // Double buffering is off because paint only copies the finished offscreen image.
        setDoubleBuffered(false);
    }

    /**
     * void setText(String was, double percentage, double subpercentage)
     * Setzt Text und Fortschritt und zeichnet neu, falls sichtbar
     */
    public void setText(String was, double percentage, double subpercentage) {
        // While the panel is not visible, the new values are neither stored nor drawn.
        if (isVisible()) {
            ivWasString = was;
            ivPercentage = percentage;
            ivSubPercentage = subpercentage;
            prepare();
            repaint();
        }
    }

    /**
     * void paint(Graphics g)
     * Kontrollierter repaint(): zeichnet nur das vorbereitete Bild
     *
     * @param g Graphics
     */
    public void paint(Graphics g) {
        g.drawImage(OFFSCREEN, 0, 0, null);
    }

    /**
     *  void prepare()
     */
    public void prepare() {
        Graphics2D g = (Graphics2D)OFFSCREEN.getGraphics();

        while (g == null) {
            try {
                System.out.println("InitializationProgress waiting for ivOffscreen");
                Thread.sleep(100);
            } catch (InterruptedException e) {}
            g = (Graphics2D)OFFSCREEN.getGraphics();
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The start image is drawn at 1.5 times its size, then scaling by 2/3 brings the transform
        // back to 1 for the rest of the drawing.
        g.scale(1.5d, 1.5d);
        g.drawImage(MausoleumImageStore.getStartImage(), 0, 0, null);
        g.scale(2d / 3d, 2d / 3d);
        // A two-pixel bevel: white along the top and left edges, black along the bottom and right.
        g.setColor(Color.white);
        g.drawLine(0, 0, BREITE, 0);
        g.drawLine(0, 0, 0, HOEHE);
        g.setColor(Color.black);
        g.drawLine(0, HOEHE - 1, BREITE, HOEHE - 1);
        g.drawLine(BREITE - 1, 0, BREITE - 1, HOEHE);
        g.setColor(Color.white);
        g.drawLine(1, 1, BREITE - 2, 1);
        g.drawLine(1, 1, 1, HOEHE - 2);
        g.setColor(Color.black);
        g.drawLine(1, HOEHE - 2, BREITE - 1, HOEHE - 2);
        g.drawLine(BREITE - 2, 1, BREITE - 2, HOEHE - 1);

        drawCenteredString(InstallationType.getCapitalProgramName() + " " + "6.9.8 \u03b23", UIDef.getScaled(60), FontManager.getFont("SP44"), g);
        drawCenteredString(DefaultManager.getLongClientVersionInfo(), UIDef.getScaled(90), FontManager.getFont("SB16"), g);

        if (ivWithServerVersion) {
            drawCenteredString("Server " + DefaultManager.getLongServerVersionInfo(), UIDef.getScaled(110), FontManager.getFont("SB16"), g);
        }

        drawCenteredString(ivString, UIDef.getScaled(175), FontManager.getFont("SP40"), g);
        // The bottom line carries the current year and sits 10 scaled pixels above the lower edge.
        drawCenteredString("Copyright by J. Q. Sample " + MyDate.getMyDate(System.currentTimeMillis()).ivJahr, HOEHE - UIDef.getScaled(10), FontManager.getFont("SP16"), g);

        // Balken
        int totalbarwidth = BREITE - UIDef.getScaled(20);

        // Shades the unfinished part of the bar: with an unscaled total width of 505 and 0.4 done,
        // actbarwidth is 202, so the dark rectangle starts at x = 212 and is 303 wide.
        if (ivPercentage != 0) {
            int actbarwidth = (int) (totalbarwidth * ivPercentage);

            g.setColor(new Color(20, 20, 20, 100));
            g.fillRect(UIDef.getScaled(10) + actbarwidth, HOEHE - UIDef.getScaled(75), totalbarwidth - actbarwidth, UIDef.getScaled(40));
        }

        // The sub-progress uses the lower half of the same bar area, shaded in yellow.
        if (ivSubPercentage != 0) {
            int actbarwidth = (int) (totalbarwidth * ivSubPercentage);

            g.setColor(new Color(220, 220, 20, 100));
            g.fillRect(UIDef.getScaled(10) + actbarwidth, HOEHE - UIDef.getScaled(75) + UIDef.getScaled(20), totalbarwidth - actbarwidth, UIDef.getScaled(20));
        }

        // The frame and status text appear only while at least one of the fractions is not zero.
        if (ivPercentage != 0 || ivSubPercentage != 0) {
            g.setColor(Color.white);
            g.drawRect(UIDef.getScaled(10), HOEHE - UIDef.getScaled(75), totalbarwidth, UIDef.getScaled(40));

            if (ivWasString != null) {
                drawCenteredString(ivWasString, HOEHE - UIDef.getScaled(47), FontManager.getFont("SI24"), g);
            }
        }

        // If the panel has no graphics yet, a repaint is requested instead of drawing directly.
        Graphics gg = getGraphics();      // Kein getGraphics() im splash
        if (gg != null) {
            gg.drawImage(OFFSCREEN, 0, 0, null);
        } else {
            repaint();
        }
    }

    /**
     * Centres the string across BREITE with y as its baseline. Faint grey copies offset down and
     * right form a shadow, then the text is drawn in black and once more in white, one pixel up
     * and left, which gives an embossed look. Null or empty strings draw nothing.
     */
    private void drawCenteredString(String s, int y, Font f, Graphics g) {
        if (s != null && s.length() != 0) {
            g.setFont(f);

            FontMetrics mfm = g.getFontMetrics();
            int x = (BREITE - mfm.stringWidth(s)) / 2;

            // besonders schön...
            g.setColor(new Color(160, 160, 160, 40));
            g.drawString(s, x + 2, y);
            g.drawString(s, x, y + 2);
            g.drawString(s, x + 2, y + 2);
            g.setColor(new Color(80, 80, 80, 40));
            g.drawString(s, x + 1, y);
            g.drawString(s, x, y + 1);
            g.drawString(s, x + 1, y + 1);
            g.setColor(Color.black);
            g.drawString(s, x, y);
            g.setColor(Color.white);
            g.drawString(s, x - 1, y - 1);
            g.drawString(s, x - 1, y - 1);
        }
    }
}
