/*
 * Registers searchers whose value is one entry of a fixed set: sex, start mode and end mode. Each
 * subclass gives parallel arrays of stored values and display labels, and the combo position of a
 * label matches the position of its value. fillComponents maps a stored value back to that
 * position. Sex is decided from the mouse index with the variant bits masked off; the two modes
 * pass the index stage and are compared on the objects when no database is used.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import mausoleum.helper.ZeileAbstr;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherINT_SET;
import mausoleum.visit.Visit;

/**
 * A Collection of available Searchers for Mausoleum - one value out of a fixed set.
 */
public abstract class MausoSearcherIntSet extends SDSearcherINT_SET {

    public static void init() {
        SDSearcher.register(new SearcherSex());
        SDSearcher.register(new SearcherStartMode());
        SDSearcher.register(new SearcherEndMode());
    }

    @Override
    public void fillComponents(JComponent[] carr) {
        // With no stored value, the combo keeps whatever selection it already has.
        if (carr != null && carr.length >= 1 && carr[0] instanceof JComboBox && ivVal != null) {
            int[] arr = getIntValues();
            // Example: for sex, a stored FEMALE sits at index 2 of VALUES, so combo index 2 is
            // selected; the loop does not stop, so a value listed twice would select its last
            // position.
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] == ivVal.intValue()) {
                    ((JComboBox)carr[0]).setSelectedIndex(i);
                }
            }
        }
    }

    public boolean checkWithIndex(Long mouseid, String index) {
        return true;
    }

    public boolean afterIndexCheckNecessary() {
        return !DataLayer.USE_DB;
    }

    public void addWheres(Vector target, String col) {
        // A set choice has only one value, so the second value is always passed as 0.
        addWheres(target, col, ivVal != null ? ivVal.intValue() : 0, 0);
    }

    public String getDescription() {
        return getTitle();
    }

    // S E X

    public static class SearcherSex extends MausoSearcherIntSet {
        /**
         * The order must match getDisplayValues below: undefined, male, female.
         */
        private static final int[] VALUES = { Mouse.NOSEX, Mouse.MALE, Mouse.FEMALE };

        public int[] getIntValues() {
            return VALUES;
        }
        public String[] getDisplayValues() {
            return new String[] { Babel.get("UNDEFINED"), DefaultManager.getMale(), DefaultManager.getFemale() };
        }
        /**
         * Only the plain sex counts; variant bits (vasectomized, sterile) are masked off.
         */
        public Object getComparableObject(Object primaryObject) {
            Object o = getComparableObject(primaryObject, "MOS_SEX");
            // Anything that is not an Integer, such as null, is returned unmasked.
            return o instanceof Integer ? new Integer(((Integer)o).intValue() & Mouse.NORMAL_SEXES) : o;
        }
        public boolean checkWithIndex(Long mouseid, String index) {
            // A missing sex column defaults to 0 and is masked the same way as the object value,
            // so the index check and the object comparison agree.
            int sex = ZeileAbstr.getInt(index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getSexCol(), 0);
            return makeRes(iMatch(new Integer(sex & Mouse.NORMAL_SEXES), null));
        }
        public boolean afterIndexCheckNecessary() {
            // The index row already decides sex, so the objects are not checked again.
            return false;
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "IDX_SEX");
        }
        public String getTitle() {
            return Babel.get("FS_M_SEX");
        }
    }

    // S T A R T   M O D E

    public static class SearcherStartMode extends MausoSearcherIntSet {
        public int[] getIntValues() {
            // Start and end mode share Visit.MODI and its labels, so combo index i stands for
            // MODI[i] in both.
            return Visit.MODI;
        }
        public String[] getDisplayValues() {
            return Babel.get(Visit.MODI_BABELS);
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_STARTMODE");
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_STARTMODE");
        }
        public String getTitle() {
            return Babel.get("ORIGIN");
        }
    }

    // E N D   M O D E

    public static class SearcherEndMode extends MausoSearcherIntSet {
        public int[] getIntValues() {
            return Visit.MODI;
        }
        public String[] getDisplayValues() {
            return Babel.get(Visit.MODI_BABELS);
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_ENDMODE");
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_ENDMODE");
        }
        public String getTitle() {
            return Babel.get("EXITMODE");
        }
    }
}
