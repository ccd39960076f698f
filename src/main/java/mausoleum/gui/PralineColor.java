/*
 * A Color whose fill first covers the area in the frame colour, then paints an inset box in the
 * main colour with a black outline. The box is patterned when the colour was built from a
 * MusterColor. Without a frame colour it fills solidly in the main colour. equals and hashCode
 * look only at the main RGB and the frame colour.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Laesst einen klassischen Rahmen um die Zelle. Adoptiert prinzipiell
 * das Muster der uebergebenen Farbe, wobei (der geaenderte) Rand immer
 * durchgezogen ist.
 */
public class PralineColor extends Color {
    private static final long serialVersionUID = 17843545L;

    public static final int RAHMEN = 2; 
    
    public final int   ivFirstMuster;
    public final Color ivFirstSecondColor;
    public final Color ivRahmenColor;

    public PralineColor(Color main, Color rahmen) {
        // Only the RGB of main is kept as the colour; its pattern and second colour are copied
        // into fields so fill can paint them again.
        super(main.getRed(), main.getGreen(), main.getBlue());
        ivRahmenColor = rahmen;
        if (main instanceof MusterColor) {
            MusterColor mc = (MusterColor)main;
            ivFirstMuster = mc.ivMuster;
            ivFirstSecondColor = mc.ivSecondColor;
        } else {
            ivFirstMuster = 0;
            ivFirstSecondColor = null;
        }
    }
    
    public PralineColor(int r, int g, int b, Color rahmen) {
        super(r, g, b);
        ivFirstMuster = 0;
        ivFirstSecondColor = null;
        ivRahmenColor = rahmen;
    }
    
    public void fill(Dimension d, Graphics g) {
        fill(0, 0, d.width, d.height, g);
    }
    
    public void fill(int x, int y, int w, int h, Graphics g) {
        // d.h.: wir zeichnen zunaechst den Rahmen
        if (ivRahmenColor != null) {
            // The inset is a quarter of the height on every side, including left and right. E.g. x
            // 0, y 0, w 100, h 20: rand 5, and the inner box is at (5, 5) with size 89 by 9.
            int rand = h / 4;
            if (ivRahmenColor instanceof MusterColor) {
                MusterColor mc = (MusterColor)ivRahmenColor;
                mc.fill(x, y, w, h, g);
            }
            else {
                g.setColor(ivRahmenColor);
                g.fillRect(x, y, w, h);
            }
            // und malen uns drin ein Feld in der Hauptfarbe ...
            if ((ivFirstMuster != 0) && (ivFirstSecondColor != null)) {
                MusterColor.fill(this, 
                                 ivFirstSecondColor, 
                                 ivFirstMuster, 
                                 x + rand, y + rand, w - (2 * rand) - 1,h - (2 * rand) - 1, 
                                 g);
                g.setColor(Color.black);
                g.drawRect(x + rand, y + rand, w - (2 * rand) - 1,h - (2 * rand) - 1);
            } else {
                g.setColor(this);
                g.fillRect(x + rand, y + rand, w - (2 * rand) - 1,h - (2 * rand) - 1);
                g.setColor(Color.black);
                g.drawRect(x + rand, y + rand, w - (2 * rand) - 1,h - (2 * rand) - 1);
            }
        } else {
             g.setColor(this);
             g.fillRect(x, y, w, h);
        }
    }
    
    public int hashCode() {
        return 
            ((super.hashCode() * 17)
             + 
             (ivRahmenColor != null ?
                     ivRahmenColor.hashCode() * 41 
               : 37));
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof PralineColor) {
            PralineColor mc = (PralineColor)obj;
            // The RGB comparison is reached only when both frame colours are non-null; when both
            // are null, only the main RGB is compared.
            if ((ivRahmenColor != null) || (mc.ivRahmenColor != null)) {
                if ((ivRahmenColor != null) && (mc.ivRahmenColor == null)) {
                        return false;
                } else if ((ivRahmenColor == null) && (mc.ivRahmenColor != null)) {
                        return false;
                } else if (ivRahmenColor.getRGB() != mc.ivRahmenColor.getRGB()) {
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
