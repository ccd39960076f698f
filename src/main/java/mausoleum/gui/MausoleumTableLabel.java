/*
 * Paints a table cell itself, choosing a mode from the state the label holds: a living cage, a
 * list of mixed-font text pieces, a list of text pieces that each have their own background, an
 * icon, or plain text. The setters fill the two MFLabel vectors and also set the label text to the
 * joined strings, so the text stays in step with what is drawn. paint tries the cage first, then
 * the font pieces, then the background pieces, then the icon, and finally plain text. The corner
 * triangle and the yellow edit frame are drawn last, over every mode. drawSimpleText can put a
 * contrasting halo behind text so it stays readable on a fill colour or a patterned background.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.helper.ImageProvider;
import mausoleum.main.DefaultManager;
import mausoleum.rack.frame.CageDisplayManager;

/**
 * Tabellen-Label, das Kaefige, MultiFontStrings oder Hintergrund-Strings
 * selbst zeichnet.
 */
public class MausoleumTableLabel extends JLabel {
    private static final long serialVersionUID = -5647624113586563571L;

    /**
     * Pieces drawn side by side, each in its own font; paint uses them only when no living cage is
     * set.
     */
    public final Vector ivMultiFontStrings = new Vector();
    /**
     * Pieces drawn side by side, each over its own background colour; paint uses them only when
     * there is no living cage and ivMultiFontStrings is empty.
     */
    public final Vector ivMultiBackgroundStrings = new Vector();
    /**
     * When set and alive, the cage's colours and number fill the whole cell and both piece lists
     * are ignored.
     */
    public Cage ivCage = null;
    /**
     * Colour of the triangle image drawn at the top-left corner after everything else; null means
     * no triangle.
     */
    private Color ivTriangleColor = null;
    private boolean ivHasEditBorder = false;
    
    public boolean ivUseDefaultFontSize = false;


    public MausoleumTableLabel() {
        super();
        setDoubleBuffered(false);
    }


    /**
     * Drops the pieces, the cage and the triangle colour; the edit-frame flag and the label text
     * are left as they are.
     */
    public void dispose() {
        ivMultiFontStrings.clear();
        ivMultiBackgroundStrings.clear();
        ivCage = null;
        ivTriangleColor = null;
    }


    /**
     * Only the font pieces are cleared; any background pieces stay and will be painted.
     */
    public void clearMultiFontStrings() {
        ivMultiFontStrings.clear();
        setText(null);
    }


    /**
     * Copies the elements into the font list and sets the text to their strings joined together,
     * e.g. pieces "A" and "12" give the text "A12". Each element must be an MFLabel, or the cast
     * throws ClassCastException. Null leaves the list empty and clears the text.
     */
    public void setMultiFontStrings(Vector v) {
        ivMultiFontStrings.clear();
        if (v != null) {
            ivMultiFontStrings.addAll(v);
            StringBuffer msb = new StringBuffer();
            for (int i = 0; i < v.size(); i++) {
                MFLabel mlfo = (MFLabel)v.elementAt(i);
                msb.append(mlfo.ivString);
            }
            setText(msb.toString());
        }
        else {
            setText(null);
        }
    }

    /**
     * The flag picks the list that gets the array; the other list is not touched. Because paint
     * checks font pieces before background pieces, leftover font pieces still win. A null array
     * empties the chosen list and clears the text.
     */
    public void setMultiFontStrings(MFLabel[] arr, boolean mitBackground) {
        Vector target = mitBackground == true ?
                         ivMultiBackgroundStrings
                       : ivMultiFontStrings;
        target.clear();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                target.add(arr[i]);
            }
            StringBuffer msb = new StringBuffer();
            for (int i = 0; i < arr.length; i++) {
                msb.append(arr[i].ivString);
            }
            setText(msb.toString());
        }
        else {
            setText(null);
        }
    }
    
    /**
     * Fills the background list the same way; these pieces only show while the font list is empty.
     */
    public void setMultiBackgroundStrings(Vector v) {
        ivMultiBackgroundStrings.clear();
        if (v != null) {
            ivMultiBackgroundStrings.addAll(v);
            StringBuffer msb = new StringBuffer();
            for (int i = 0; i < v.size(); i++) {
                MFLabel mlfo = (MFLabel)v.elementAt(i);
                msb.append(mlfo.ivString);
            }
            setText(msb.toString());
        }
        else {
            setText(null);
        }
    }


    public void setCage(Cage c) {
        ivCage = c;
    }


    public void setTriangleColor(Color c) {
        ivTriangleColor = c;
    }


    /**
     * Setzt keinen Rahmen, sondern gibt nur den Aufruf-Stack aus.
     */
    public void setBorder(Border border) {
        Thread.dumpStack();
    }

    /**
     * When true, paint outlines the whole cell in yellow after all other drawing.
     */
    public void setEditBorder(boolean hasEditBorder) {
        ivHasEditBorder = hasEditBorder;
    }
    
    public void paint(Graphics g) {
        Dimension d = getSize();
        int x = 0;
        int y = 0;

        if ((ivCage != null) && (ivCage.isAlive())) {
            // (optional) Hintergrund
            Color[] bckCols = ivCage.getColor();
            // Splits the width into equal stripes, one per colour, and gives the rounding
            // remainder to the last stripe. E.g. width 100 with 3 colours: nw = 33, rw = 100 - 2 *
            // 33 = 34, so the stripes start at 0, 33 and 66. A null colour leaves its stripe
            // unpainted.
            if ((bckCols != null) && (bckCols.length != 0)) {
                int anz = bckCols.length;
                int nw = d.width / anz;
                int rw = d.width - ((anz - 1) * nw);
                for (int i = 0; i < anz; i++) {
                    if (bckCols[i] != null) {
                        int width = nw;
                        if (i == (anz - 1)) {
                            width = rw;
                        }
                        // Matches the manager's marker colour by identity, not by equals; that
                        // marker is shown as a hatch image tiled in 8-pixel steps across the
                        // stripe and down the full height.
                        if (bckCols[i] == CageColorManager.NULL_COLOR) {
                            // schraffierter Hintergrund
                            for (int yy = 0; yy < d.height; yy += 8) {
                                for (int sx = 0; sx < width; sx += 8) {
                                    g.drawImage(ImageProvider.SCHRAFF_IMAGE, i * nw + sx, yy, null);
                                }
                            }
                        } else if (bckCols[i] instanceof MusterColor) {
                            MusterColor mc = (MusterColor)bckCols[i];
                            mc.fill(i * nw, y, width, d.height, g);
                        } else if (bckCols[i] instanceof PralineColor) {
                            PralineColor mc = (PralineColor)bckCols[i];
                            mc.fill(i * nw, y, width, d.height, g);
                        } else {
                            g.setColor(bckCols[i]);
                            g.fillRect(i * nw, y, width, d.height);
                        }
                    }
                }
            }

            // Text
            g.setFont(getFont());

            FontMetrics fm = g.getFontMetrics();
            String number = ivCage.getNumberString();
            int sw = fm.stringWidth(number);
            int ma = fm.getMaxAscent();
            int md = fm.getMaxDescent();
            // Centres the text vertically by halving the space left after max ascent and descent.
            // E.g. height 20, ascent 12, descent 4 gives rest 2 and a baseline at 14.
            int rest = (d.height - ma - md) / 2; // der Rest nach dem Text
            int rand = 1;
            int sty = y + rest + ma;
            int stx = rand;
            // LEFT and every other alignment keep the 1-pixel margin as the start. CENTER example:
            // width 60 and string width 20 give stx = 1 + (60 - 2 - 20) / 2 = 20.
            switch (getHorizontalAlignment()) {
                // wir machen leider erstmal nur CENTER und RIGHT
                case SwingConstants.CENTER:
                    stx = stx + (d.width - (2 * rand) - sw) / 2;
                    break;
                case SwingConstants.RIGHT:
                    stx = d.width - rand - sw;
                    break;
            }
            // Index 0 is the number colour and index 1 is the halo colour passed to
            // drawSimpleText. Cages for which itsMine(null) is false switch to the matt colours
            // when the mask mode is 2 or higher.
            Color arr[] = CageDisplayManager.CLEAR_NUMBER_FOREGROUNDS;
            if ((!ivCage.itsMine(null)) && (DefaultManager.getMaskCagesMode() >= 2)) {
                arr = CageDisplayManager.MATT_NUMBER_FOREGRUNDS;
            }
            // Sets the label's own foreground, because drawSimpleText reads the text colour from
            // getForeground.
            setForeground(arr[0]);
            drawSimpleText(g, number, x + stx, y + sty, arr[1]);
        } else if (! ivMultiFontStrings.isEmpty()) {
            // The background is filled only when the label is opaque; otherwise whatever lies
            // beneath shows through.
            if ((isOpaque()) && (getBackground()!= null)) {
                g.setColor(getBackground());
                g.fillRect(x,y,d.width,d.height);
            }
            g.setColor(getForeground());
            int align = getHorizontalAlignment();
            // Adds up the total width piece by piece, each in its own font. The start x is then
            // held at 3 or more, so text that is too wide runs off the right edge instead of the
            // left. E.g. width 100, needed 40, RIGHT: x = 97 - 40 = 57.
            if ((align == SwingConstants.CENTER) || (align == SwingConstants.RIGHT)) {
                int needed = 0;
                Iterator iter = ivMultiFontStrings.iterator();
                while (iter.hasNext()) {
                    MFLabel mflo = (MFLabel)iter.next();
                    g.setFont(mflo.ivFont);
                    FontMetrics fm = g.getFontMetrics();
                    needed += fm.stringWidth(mflo.ivString);
                }
                if (align == SwingConstants.CENTER) {
                    x = (d.width - needed) / 2;
                }
                else {
                    x = (d.width - 3) - needed;
                }
                if (x < 3) {
                    x = 3;
                }
            }
            else {
                x = 3;
            }
            for (int i = 0;i < ivMultiFontStrings.size(); i++) {
                MFLabel mflo = (MFLabel)ivMultiFontStrings.elementAt(i);
                g.setFont(mflo.ivFont);
                FontMetrics fm = g.getFontMetrics();
                int ma = fm.getMaxAscent();
                int md = fm.getMaxDescent();
                // Each piece is centred with its own font metrics, so pieces in different font
                // sizes get different baselines.
                int rest = (d.height - ma - md) / 2; 
                int yf = y + rest + ma;
                g.drawString(mflo.ivString,x,yf);
                x += fm.stringWidth(mflo.ivString);
            }
       } else if (! ivMultiBackgroundStrings.isEmpty()) {
            if (ivMultiBackgroundStrings.size() != 1) {
                // mehrere Hintergrund-Strings werden von Hand nebeneinander gezeichnet
                if ((isOpaque()) && (getBackground()!= null)) {
                    g.setColor(getBackground());
                    g.fillRect(x,y,d.width,d.height);
                }
                g.setFont(getFont());
                g.setColor(getForeground());
                FontMetrics fm = g.getFontMetrics();
                int ma = fm.getMaxAscent();
                int md = fm.getMaxDescent();
                int rest = (d.height - ma - md) / 2; 
                int yf = y + rest + ma;
                int gw = 0;
                // Each piece gets its text width plus 6 pixels. Spare width is shared out evenly,
                // and the remainder goes one pixel at a time to the leftmost pieces. E.g. cell
                // width 100 with piece widths 30 and 39: diff 31, extra1 15, extra2 1, so the
                // pieces are 46 and 54 wide. When the pieces are wider than the cell, no extra is
                // added.
                int w[] = new int[ivMultiBackgroundStrings.size()];
                for (int i = 0;i < ivMultiBackgroundStrings.size(); i++) {
                    MFLabel mflo = (MFLabel)ivMultiBackgroundStrings.elementAt(i);
                    w[i] = fm.stringWidth(mflo.ivString) + 6; // PADDING
                    gw += w[i];
                }
                int extra1 = 0;
                int extra2 = 0;
                if (gw < d.width) {
                    int diff = d.width - gw;
                    extra1 = diff / ivMultiBackgroundStrings.size();
                    extra2 = diff - ivMultiBackgroundStrings.size() * extra1;
                }
                for (int i = 0;i < ivMultiBackgroundStrings.size(); i++) {
                    MFLabel mflo = (MFLabel)ivMultiBackgroundStrings.elementAt(i);
                    // Hintergrund fuellen
                    int width = w[i] + extra1;
                    if (extra2 > 0) {
                        width++;
                        extra2--;
                    }
                    Color bg = mflo.ivBackground;
                    if (bg instanceof MusterColor) {
                        MusterColor mc = (MusterColor)bg;
                        mc.fill(x, y, width, d.height, g);
                    } else if (bg instanceof PralineColor) {
                        PralineColor mc = (PralineColor)bg;
                        mc.fill(x, y, width, d.height, g);
                    } else {
                        g.setColor(bg);
                        g.fillRect(x, y, width, d.height);
                    }
                    // Text darueber drucken
                    g.setColor(ColorManager.getForegroundColorForBackground(bg));
                    // Puts 3 of the 6 padding pixels to the left of the text.
                    g.drawString(mflo.ivString, x + 3, yf);
                    // Naechster
                    x += width;
                }
                
                
            } else {
                // A single piece fills the whole cell with its background, whether or not the
                // label is opaque.
                MFLabel mflo = (MFLabel)ivMultiBackgroundStrings.firstElement();
                g.setFont(getFont());
                FontMetrics fm = g.getFontMetrics();
                int ma = fm.getMaxAscent();
                int md = fm.getMaxDescent();
                int rest = (d.height - ma - md) / 2; 
                int yf = y + rest + ma;
                Color bg = mflo.ivBackground;
                if (bg instanceof MusterColor) {
                    MusterColor mc = (MusterColor)bg;
                    mc.fill(x, y, d.width, d.height, g);
                } else if (bg instanceof PralineColor) {
                    PralineColor mc = (PralineColor)bg;
                    mc.fill(x, y, d.width, d.height, g);
                } else {
                    g.setColor(bg);
                    g.fillRect(x, y, d.width, d.height);
                }
                g.setColor(ColorManager.getForegroundColorForBackground(bg));
                g.drawString(mflo.ivString, x + 3, yf);
            }
        } else if (getIcon() != null) {
            super.paint(g);
        } else {
            // Plain-text fallback; a MusterColor or PralineColor set through setBackground is
            // still painted as a pattern or framed fill.
            if ((isOpaque()) && (getBackground()!= null)) {
                Color bg = getBackground();
                if (bg instanceof MusterColor) {
                    MusterColor mc = (MusterColor)bg;
                    mc.fill(d, g);
                } else if (bg instanceof PralineColor) {
                    PralineColor mc = (PralineColor)bg;
                    mc.fill(d, g);
                } else {
                    g.setColor(getBackground());
                    g.fillRect(x,y,d.width,d.height);
                }
            }
            String s = getText();
            if ((s != null) && (s.length() != 0)) {
                g.setColor(getForeground());
                g.setFont(getFont());
                FontMetrics fm = g.getFontMetrics();
                int ma = fm.getMaxAscent();
                int md = fm.getMaxDescent();
                int rest = (d.height - ma - md) / 2; // der Rest nach dem Text
                int yf = y + rest + ma;
                int ori = getHorizontalAlignment();
                // Text is inset 3 pixels at each side. When the string does not fit (rw <= 0),
                // CENTER and RIGHT fall back to the left inset. E.g. width 80 and string width 50
                // give rw 24, so CENTER starts at 12 and RIGHT at 24.
                if (ori == SwingConstants.LEFT) {
                    drawSimpleText(g, s, x + 3, yf, null);
                    
                } else if (ori == SwingConstants.CENTER) {
                    int sw = fm.stringWidth(s);
                    int rw = (d.width - 6) - sw;
                    if (rw > 0) {
                        drawSimpleText(g, s, x + (rw / 2), yf, null);
                    } else {
                        drawSimpleText(g, s, x + 3, yf, null);
                    }
                } else if (ori == SwingConstants.RIGHT) {
                    int sw = fm.stringWidth(s);
                    int rw = (d.width - 6) - sw;
                    if (rw > 0) {
                        drawSimpleText(g, s, x + rw, yf, null);
                        g.drawString(s, x + rw, yf);
                    } else {
                        drawSimpleText(g, s, x + 3, yf, null);
                    }
                }
            }
        }
        // These overlays are drawn after every mode; the yellow frame covers the outermost pixel
        // row and column of the cell.
        if (ivTriangleColor != null) {
            Image triangel = ImageProvider.getTriangle(ivTriangleColor);
            if (triangel != null) {
                g.drawImage(triangel,0,0,null);
            }
        }
        if (ivHasEditBorder) {
            g.setColor(Color.yellow);
            g.drawRect(0,0,d.width-1,d.height-1);
        }
    }
    /**
     * Draws s in the label foreground, with an optional halo behind it. With randOverride, the
     * halo uses that colour at all eight neighbouring offsets. Without it, a halo is drawn only
     * over a MusterColor background and only when the foreground is pure black or pure white,
     * using the opposite colour at the four diagonal offsets. The final colour reset puts the main
     * text on top in fg.
     */
    private void drawSimpleText(Graphics g, String s, int x, int y, Color randOverride) {
        Color fg = getForeground();
        Color bg = getBackground();
        if ((randOverride != null) || ((bg != null) && (bg instanceof MusterColor))) {
            boolean doit = false;
            if (randOverride != null) {
                g.setColor(randOverride);
                doit = true;
            }
            else {
                if (fg.equals(Color.black)) {
                    g.setColor(Color.white);
                    doit = true;
                }
                else if (fg.equals(Color.white)) {
                    g.setColor(Color.black);
                    doit = true;
                }
            }
            if (doit) {
                g.drawString(s, x - 1, y - 1);
                g.drawString(s, x - 1, y + 1);
                g.drawString(s, x + 1, y - 1);
                g.drawString(s, x + 1, y + 1);
                if (randOverride != null) {
                    g.drawString(s, x, y - 1);
                    g.drawString(s, x, y + 1);
                    g.drawString(s, x - 1, y);
                    g.drawString(s, x + 1, y);
                }
            }
        }
        g.setColor(fg);
        g.drawString(s, x, y);
    }
}
