package mausoleum.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/** SortButton ist ein Button fuer den Tabellenkopf, der geklickt z.B. ein
    Orderby verlangt und dafuer die passenden Pfeile anzeigt. **/

public class SortButton extends MGButton {

    private static final long serialVersionUID = 4655036080208446540L;

    public static final int MODE_NONE = 0, MODE_ASC = 1, MODE_DESC = 2;

    private int ivMode = MODE_NONE;

    public SortButton(String label) {

        super(label);
        // Orientation 2 is the same value TextWrapComponent treats as left-aligned.
        setOrientation(2);

    }

    /** setMode setzt den Modus des Buttons und liefert die Sortierrichtung (1 oder -1). **/
    public int setMode(int mode) {

        // Invalid modes are ignored, and the current direction is still returned.
        if ((mode == MODE_NONE || mode == MODE_ASC || mode == MODE_DESC) && ivMode != mode) {
            ivMode = mode;
        }

        if (ivMode == MODE_ASC) {
            return 1;
        } else if (ivMode == MODE_DESC) {
            return -1;
        } else {
            // MODE_NONE sorts as ascending.
            return 1;
        }
        
    }

    /** toggleMode schaltet Button um, je nach altem Zustand. **/
    public int toggleMode() {
    	
        // NONE and DESC both go to ASC, so the first click always sorts ascending.
        if (ivMode == MODE_NONE || ivMode == MODE_DESC) {
            return setMode(MODE_ASC);
        } else {
            return setMode(MODE_DESC);
        }
        
    }

    /** drawExtra zeichnet das Pfeilchen. **/
    public void drawExtra(Graphics g) {

        if (ivMode == MODE_ASC) {

            Dimension d = getSize();

            // The arrow sits in a 6x6 box, 14 px from the right edge and vertically centred.
            int x = d.width - 14;
            int y = (d.height - 6) / 2;
            g.setColor(Color.white);
            g.drawLine(x + 6, y, x + 3, y + 6);
            g.setColor(Color.black);
            g.drawLine(x, y, x + 6, y);
            g.drawLine(x, y, x + 3, y + 6);

        } else if (ivMode == MODE_DESC) {

            Dimension d = getSize();

            int x = d.width - 14;
            int y = (d.height - 6) / 2;
            g.setColor(Color.white);
            g.drawLine(x + 6, y, x + 6, y + 6);
            g.setColor(Color.black);
            g.drawLine(x + 3, y, x, y + 6);
            g.drawLine(x, y + 6, x + 6, y + 6);

        }

    }

}
