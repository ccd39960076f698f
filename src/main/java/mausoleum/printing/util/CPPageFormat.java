/*
 * Provides a PageFormat that can be serialized. The full constructor looks up a named paper, sets
 * the orientation and turns four margins into the imageable area. writeObject and readObject store
 * and rebuild the paper size, imageable area and orientation by hand. toTableString gives the size
 * and imageable area as delimited text for storing in a table.
 */
package mausoleum.printing.util;

import de.mellerel.netobjects.util.Babel;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Eine Erweiterung für PageFormat, die serialisiert werden kann.
 */
public class CPPageFormat extends PageFormat implements Serializable {

    private static final long serialVersionUID = 1234234L;

    private static final String FORM_PORTRAIT = "PORTRAIT";
    private static final String FORM_LANDSCAPE = "LANDSCAPE";

    public static final String[] PAGE_ORIENTATION_STRINGS = { FORM_PORTRAIT, FORM_LANDSCAPE };
    /**
     * Parallel to PAGE_ORIENTATION_STRINGS: the same index gives the PageFormat constant for that
     * name.
     */
    public static final int[] PAGE_ORIENTATION_INTS = { PageFormat.PORTRAIT, PageFormat.LANDSCAPE };

    public static String[] getOrientations() {
        String[] erg = new String[PAGE_ORIENTATION_STRINGS.length];
        for (int i = 0; i < PAGE_ORIENTATION_STRINGS.length; i++) {
            // The translated names keep the same order, so an index chosen from them still maps
            // into PAGE_ORIENTATION_INTS.
            erg[i] = Babel.get(PAGE_ORIENTATION_STRINGS[i]);
        }
        return erg;
    }

    /**
     * Der PageFormat wird komplett neu gemacht. Ohne parameter.
     */
    public CPPageFormat() {
        // es bleibt nichts zu tun
    }

    /**
     * Der PageFormat wird komplett neu gemacht.
     */
    public CPPageFormat(String pageformat, int orientation, double rand_links, double rand_oben, double rand_rechts, double rand_unten) {
        Paper pap = Papierformat.getPaper(pageformat);
        if (pap == null) {
            throw new IllegalArgumentException("Unknown page format");
        }
        setOrientation(orientation);

        double marg_l = rand_links;
        double marg_r = rand_rechts;
        double marg_o = rand_oben;
        double marg_u = rand_unten;

        // sanity checks
        if (marg_l + marg_r > pap.getWidth()) {
            throw new IllegalArgumentException("Margins are too big");
        }
        // Only a sum larger than the paper throws; margins of 300 + 295 on paper 595 wide pass and
        // leave an imageable width of zero.
        if (marg_o + marg_u > pap.getHeight()) {
            throw new IllegalArgumentException("Margins are too big");
        }

        // Margins apply to the paper as stored, unrotated; the orientation set above is applied by
        // PageFormat when its getters are used.
        pap.setImageableArea(marg_l, marg_o, pap.getWidth() - marg_l - marg_r, pap.getHeight() - marg_o - marg_u);

        setPaper(pap);
    }

    /**
     * Gibt Breite, Höhe und druckbaren Bereich des Formats als durch ';' getrennten
     * String mit Dezimalkomma zurück, zum tabellarischen Speichern.
     */
    public String toTableString() {
        StringBuffer msb = new StringBuffer();
        // These are PageFormat getters, which follow the orientation, so in landscape width and
        // height appear swapped compared with the stored paper.
        msb.append(Double.toString(getWidth()).replace('.', ',')).append(";");
        msb.append(Double.toString(getHeight()).replace('.', ',')).append(";");
        msb.append(Double.toString(getImageableX()).replace('.', ',')).append(";");
        msb.append(Double.toString(getImageableY()).replace('.', ',')).append(";");
        msb.append(Double.toString(getImageableWidth()).replace('.', ',')).append(";");
        msb.append(Double.toString(getImageableHeight()).replace('.', ','));
        return msb.toString();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Paper p = getPaper();
        // Writes the unrotated paper figures followed by the orientation; readObject must read
        // them back in exactly this order.
        out.writeDouble(p.getWidth());
        out.writeDouble(p.getHeight());
        out.writeDouble(p.getImageableX());
        out.writeDouble(p.getImageableY());
        out.writeDouble(p.getImageableWidth());
        out.writeDouble(p.getImageableHeight());
        out.writeInt(getOrientation());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        double w = in.readDouble();
        double h = in.readDouble();
        double x = in.readDouble();
        double y = in.readDouble();
        double iw = in.readDouble();
        double ih = in.readDouble();
        int orientation = in.readInt();

        // PageFormat is not Serializable, so its no-arg constructor has already run before this
        // method; the paper and orientation are rebuilt here from the stream.
        Paper pap = new Paper();
        pap.setSize(w, h);
        setOrientation(orientation);
        pap.setImageableArea(x, y, iw, ih);
        setPaper(pap);
    }
}
