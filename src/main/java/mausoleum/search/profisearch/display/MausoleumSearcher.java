/*
 * Registers the concrete searcher kinds once and builds the input widgets that edit criterion
 * values of each type. init runs eight registration calls behind a static flag, so repeated calls
 * do the work only once. The text-field factories give every widget the same border and font.
 * Numeric fields add a filtering document and right alignment. Plain strings get free text, and
 * fixed choices get a combo box.
 */
package mausoleum.search.profisearch.display;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import mausoleum.gui.KomfortTextField;
import mausoleum.gui.documents.DoubleDocument;
import mausoleum.gui.documents.IntegerDocument;
import mausoleum.helper.FontManager;
import mausoleum.search.profisearch.searcher.MausoSearcherDate;
import mausoleum.search.profisearch.searcher.MausoSearcherDateArray;
import mausoleum.search.profisearch.searcher.MausoSearcherIDObject;
import mausoleum.search.profisearch.searcher.MausoSearcherInt;
import mausoleum.search.profisearch.searcher.MausoSearcherIntSet;
import mausoleum.search.profisearch.searcher.MausoSearcherLong;
import mausoleum.search.profisearch.searcher.MausoSearcherObject;
import mausoleum.search.profisearch.searcher.MausoSearcherString;

public abstract class MausoleumSearcher {
    /**
     * A one-pixel black line with three pixels of horizontal padding inside; SDDateSelector uses
     * it too.
     */
    public static final Border FIELD_BORDER = new CompoundBorder(new LineBorder(Color.black, 1), new EmptyBorder(0, 3, 0, 3));
    private static boolean cvInitialized = false;

    /**
     * The flag is set only after all calls return, so if one throws, the next call runs every
     * registration again.
     */
    public static void init() {
        if (!cvInitialized) {
            MausoSearcherInt.init();
            MausoSearcherIDObject.init();
            MausoSearcherString.init();
            MausoSearcherDate.init();
            MausoSearcherDateArray.init();
            MausoSearcherIntSet.init();
            MausoSearcherObject.init();
            MausoSearcherLong.init();
            cvInitialized = true;
        }
    }

    public static JComponent getDialogComponentDate() {
        // Variables are allowed and the picker is not limited to the future, so today is the
        // latest selectable date.
        return new SDDateSelector(true, false);
    }

    public static JComponent getDialogComponentDouble() {
        KomfortTextField ktf = new KomfortTextField();
        ktf.setDocument(new DoubleDocument(ktf));
        ktf.setFont(FontManager.getFont("SSB11"));
        ktf.setBorder(FIELD_BORDER);
        ktf.setHorizontalAlignment(SwingConstants.RIGHT);
        return ktf;
    }

    public static JComponent getDialogComponentInt() {
        KomfortTextField ktf = new KomfortTextField();
        ktf.setDocument(new IntegerDocument(ktf));
        ktf.setFont(FontManager.getFont("SSB11"));
        ktf.setBorder(FIELD_BORDER);
        ktf.setHorizontalAlignment(SwingConstants.RIGHT);
        return ktf;
    }

    public static JComponent getDialogComponentLong() {
        KomfortTextField ktf = new KomfortTextField();
        // Shares IntegerDocument with the int field, so long input is filtered exactly like int
        // input.
        ktf.setDocument(new IntegerDocument(ktf));
        ktf.setFont(FontManager.getFont("SSB11"));
        ktf.setBorder(FIELD_BORDER);
        ktf.setHorizontalAlignment(SwingConstants.RIGHT);
        return ktf;
    }

    /**
     * No document is set, so any text is accepted, and alignment stays at the text field default.
     */
    public static JComponent getDialogComponentString() {
        KomfortTextField ktf = new KomfortTextField();
        ktf.setFont(FontManager.getFont("SSB11"));
        ktf.setBorder(FIELD_BORDER);
        return ktf;
    }

    public static JComponent getDialogComponentStringarr(String[] sarr) {
        // The combo lists the given strings in array order.
        return new JComboBox(sarr);
    }
}
