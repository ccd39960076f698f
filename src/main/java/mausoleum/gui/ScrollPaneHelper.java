package mausoleum.gui;

import javax.swing.JScrollBar;

/** ScrollPaneHelper erledigt fuer ScrollPaneXXXs das Scrolling. **/
public abstract class ScrollPaneHelper {

    /** Scrollt die Scrollbar so, dass sollWert (bezogen auf maxWert) sichtbar ist. **/
    public static void ensureVisibility(JScrollBar sb, int sollWert, int maxWert) {

        // A disabled scrollbar is left alone.
        if (sb != null && sb.isEnabled()) {

            // Berechnet wird mit
            //   (1) Maximum => Ganz unten
            //   (2) Visible Amount => Wieviel ist von oben sichtbar
            int maximum = sb.getMaximum();
            int extent = sb.getVisibleAmount();
            int maxval = maximum - extent;

            // Umrechnungsfaktor zwischen maxWert und Scrollbar-Einheiten
            double faktor = ((double) maximum) / maxWert;

            // Dann pruefen, ob der Wert ausserhalb des sichtbaren Bereichs liegt.
            int aktFirst = (int) ((sb.getValue() / faktor) + 0.5);
            int aktVisible = (int) ((extent / faktor) + 0.5);
            // Only scrolls when the target is outside the visible range; the edge values
            // themselves count as outside.
            if (sollWert <= aktFirst || sollWert >= aktFirst + aktVisible) {
                double soll = sollWert * faktor;
                // Centres the target: for example soll 500 with extent 200 gives value 400, then
                // clamped to 0..maximum-extent.
                int sollval = ((int) soll) - extent/2 ;
                if (sollval < 0) {
                    sollval = 0;
                } else if (sollval > maxval) {
                    sollval = maxval;
                }
                sb.setValue(sollval);
            }

        }

    }

}
