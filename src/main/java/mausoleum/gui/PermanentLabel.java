/*
 * A fixed string at a fixed position, painted by its container into the container's Graphics
 * rather than being a Swing component itself. Its font always comes from FontManager under the key
 * "SSB14". paint puts the baseline either at y plus the font size or, when a height is given,
 * centres the text within that height.
 */
package mausoleum.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import mausoleum.helper.FontManager;

/**
 * Ein Label, das direkt vom Container gezeichnet wird.
 */
public class PermanentLabel {
    private final String   ivString;
    private final int      ivX;
    private final int      ivY;
    private final Font     ivFont;
    private boolean  ivVisible;
    private int      ivHeight = -1;
    
    /**
     * Measures a width before any label exists, using FontManager's metrics for the given font.
     */
    public static int preferredWidth(String s, Font f) {
        return FontManager.getFontMetrics(f).stringWidth(s);
    }
    
    public PermanentLabel(String s, int x, int y, int height) {
        ivString = s;
        ivX = x;
        ivY = y;
        ivHeight = height;
        ivFont = FontManager.getFont("SSB14");
        ivVisible = true;
    }
    
    public void setVisible(boolean visible) {
        ivVisible = visible;
    }
    
    public int preferredWidth() {
        return preferredWidth(ivString, ivFont);
    }
    
    public void paint(Graphics g) {
        if (ivVisible) {
            g.setFont(ivFont);
            FontMetrics fm = g.getFontMetrics();
            int y = ivY + ivFont.getSize();
            if (ivHeight != -1) {
                // A height of -1 turns centring off. E.g. ivY 10, height 20, ascent 12, descent 4:
                // off = 2 and the baseline is at 24.
                int off = (ivHeight - (fm.getAscent() + fm.getDescent())) / 2;
                y = ivY + off + fm.getAscent();
            }
            int x = ivX;
            g.drawString(ivString, x, y);
        }
    }
}
