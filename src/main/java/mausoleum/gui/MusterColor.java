/*
 * A Color that also carries a second colour and a pattern number, so code that takes an ordinary
 * colour can still paint a pattern. Its own RGB is the first colour. The fill methods ask
 * MusterHelper for a TexturePaint built from the pattern and both colours. If none comes back, or
 * the Graphics is not a Graphics2D, they fill solidly in the first colour. equals and hashCode
 * include the second colour and the pattern, so instances with the same RGB but different patterns
 * are not equal.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.TexturePaint;

import mausoleum.helper.MusterHelper;

public class MusterColor extends Color {
    private static final long serialVersionUID = 17843545L;

    public final Color ivSecondColor;
    /**
     * Pattern number handed to MusterHelper; the RGB-only constructor uses 0 with no second
     * colour.
     */
    public final int   ivMuster;

    public MusterColor(int r, int g, int b) {
        this(new Color(r,g,b), null, 0);
    }
    
    public MusterColor(int r, int g, int b, Color secondColor, int mode) {
        this(new Color(r,g,b), secondColor, mode);
    }
    /**
     * Verwendet als Hauptfarbe die uebergebene Grundfarbe
     */
    public MusterColor(Color firstColor, Color secondColor, int mode) {
        // Only the RGB value of firstColor is kept; Color(int) ignores the alpha bits, so the
        // result is opaque. Any pattern firstColor carries is dropped.
        super(firstColor.getRGB());
        ivSecondColor = secondColor;
        ivMuster = mode;
    }
    
    public Image getMuster() {
        return MusterHelper.getImage(ivMuster, this, ivSecondColor);
    }
    
    public void fill(Dimension d, Graphics g) {
        // Fills from the origin to d, then restores the previous paint so later drawing on the
        // same Graphics is unaffected.
        TexturePaint tp = MusterHelper.getPaint(ivMuster, this, ivSecondColor);
        if ((tp != null) && (g instanceof Graphics2D)) {
            Graphics2D g2d = (Graphics2D)g;
            Paint vp = g2d.getPaint();
            g2d.setPaint(tp);
            g.fillRect(0, 0, d.width, d.height);
            g2d.setPaint(vp);
        } else {
             g.setColor(this);
             g.fillRect(0, 0, d.width, d.height);
        }
    }
    
    public void fill(int x, int y, int w, int h, Graphics g) {
        fill(this, ivSecondColor, ivMuster, x, y, w, h, g);
    }
    
    /**
     * The static form lets callers such as PralineColor paint a pattern from separate colours
     * without building a MusterColor.
     */
    public static void fill(Color col1, Color col2, int muster, int x, int y, int w, int h, Graphics g) {
        TexturePaint tp = MusterHelper.getPaint(muster, col1, col2);
        if ((tp != null) && (g instanceof Graphics2D)) {
            Graphics2D g2d = (Graphics2D)g;
            Paint vp = g2d.getPaint();
            g2d.setPaint(tp);
            g.fillRect(x, y, w, h);
            g2d.setPaint(vp);
        } else {
             g.setColor(col1);
             g.fillRect(x, y, w, h);
        }
    }
    
    public static void fill(Color col1, Color col2, int muster, Polygon poly, Graphics g) {
        TexturePaint tp = MusterHelper.getPaint(muster, col1, col2);
        if ((tp != null) && (g instanceof Graphics2D)) {
            Graphics2D g2d = (Graphics2D)g;
            Paint vp = g2d.getPaint();
            g2d.setPaint(tp);
            g.fillPolygon(poly);
            g2d.setPaint(vp);
        } else {
             g.setColor(col1);
             g.fillPolygon(poly);
        }
    }
    
    public int hashCode() {
        return (
               (super.hashCode() * 17)
                 + 
               (
                   ivSecondColor != null ?
                      ivSecondColor.hashCode() * 41 
                    : 37
               )
                 + 
               (ivMuster * 83)
               );
    }
    
    /**
     * Compares the pattern, then the second colour by RGB (null matches only null), then the base
     * RGB; any object that is not a MusterColor is unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof MusterColor) {
            MusterColor mc = (MusterColor)obj;
            if (ivMuster != mc.ivMuster) {
                return false;
            }
            if ((ivSecondColor == null) && (mc.ivSecondColor != null)) {
                return false;
            } else if ((ivSecondColor != null) && (mc.ivSecondColor == null)) {
                return false;
            } else if ((ivSecondColor != null) && (mc.ivSecondColor != null)) {
                if (ivSecondColor.getRGB() != mc.ivSecondColor.getRGB()) {
                    return false;
                }
            } 
            if (getRGB() == mc.getRGB()) {
                return true;
            } 
            return false;
        }
        return false;
    }
}
