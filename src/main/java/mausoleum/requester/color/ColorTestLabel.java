/*
 * Preview label that paints "Test 1234" on the chosen background, filling a MusterColor's pattern
 * itself and picking a readable text color from ColorManager. The number part is drawn through
 * CageDisplayManager with antialiasing, and the border is painted last over the fill.
 */
package mausoleum.requester.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import mausoleum.gui.ColorManager;
import mausoleum.gui.MusterColor;
import mausoleum.helper.FontManager;
import mausoleum.main.DefaultManager;
import mausoleum.rack.frame.CageDisplayManager;

public class ColorTestLabel extends JLabel {
    private static final long serialVersionUID = 14546L;

    /**
     * The two text parts are measured separately so the number can start right after "Test ".
     */
    private final static String NORM_TEXT = "Test ";
    private final static String CAGE_TEXT = "1234";

    /**
     * Text positions computed on the first paint; ivX1 == 0 marks them as not yet computed.
     */
    private int ivX1 = 0;
    private int ivX2 = 0;
    private int ivY = 0;

    public ColorTestLabel() {

        setFont(FontManager.getTableFont(true, false, 1.0));
        setText(NORM_TEXT + CAGE_TEXT);
        setHorizontalAlignment(CENTER);
        setBorder(new LineBorder(Color.black));

    }

    /**
     * The whole paint is done here rather than by JLabel: background, both text parts, then the
     * border.
     */
    public void paint(Graphics g) {
        // Es wird manuell zentriert und der Hintergrund übermalt

        Dimension d = getSize();

        Color bg = getBackground();
        if (bg instanceof MusterColor) {
            MusterColor mc = (MusterColor) bg;
            mc.fill(d, g);
        } else {
            g.setColor(bg);
            g.fillRect(0, 0, d.width, d.height);
        }
        g.setColor(ColorManager.getForegroundColorForBackground(bg));

        g.setFont(getFont());

        // Positions are computed once, so a later resize does not recenter the text.
        if (ivX1 == 0) { // Mit den Breiten berechnen (einmalig)
            FontMetrics fm = g.getFontMetrics();
            int w1 = fm.stringWidth(NORM_TEXT);
            int w2 = fm.stringWidth(CAGE_TEXT);
            int wg = w1 + w2;

            int rw = d.width - wg;
            ivX1 = rw / 2; // links unten (Baseline)
            ivX2 = ivX1 + w1; // links unten (Baseline)
            int ma = fm.getMaxAscent();
            int md = fm.getMaxDescent();
            // Baseline centers ascent plus descent vertically, e.g. height 30, ascent 14, descent
            // 4 gives rest 6 and baseline 20.
            int rest = (d.height - ma - md) / 2;
            ivY = rest + ma;
        }

        g.drawString(NORM_TEXT, ivX1, ivY);
        // CAGE_TEXT mit AA
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // The mask-cages setting from DefaultManager is passed on, so the preview number follows
        // it.
        CageDisplayManager.drawNumberAtPoint(g, ivX2, ivY, CAGE_TEXT, true,
            DefaultManager.getMaskCagesMode());

        // Rand übermalen
        super.paintBorder(g);

    }

}
