/*
 * Registers four date searchers and moves their values between the searcher and a pair of shared
 * date selectors, with Integer.MIN_VALUE standing for "no date" in both directions. The selectors
 * are static and are created by the first constructor that runs in a client process, so every date
 * searcher hands out the same two components. Each subclass names one column that is used both for
 * the database conditions and for comparing objects. Birthday, start and end are decided by a
 * column of the mouse index alone, while the plug date passes the index check and is compared on
 * the objects when no database is used.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.helper.ZeileAbstr;
import mausoleum.main.ProcessDefinition;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherDATE;
import mausoleum.search.profisearch.display.MausoleumSearcher;
import mausoleum.search.profisearch.display.SDDateSelector;

/**
 * A Collection of available Searchers for Mausoleum - Dates. Values are day counts (or date
 * variables, see SDSearcherDATE); the two date selectors are shared by all date searchers.
 */
public abstract class MausoSearcherDate extends SDSearcherDATE {
    /**
     * Static so that every date searcher shows the same selectors; in a process that is not a
     * client both stay null.
     */
    protected static JComponent cvFirstSelector = null;
    protected static JComponent cvSecondSelector = null;

    public static void init() {
        // Creating the instances runs the constructor, which is where the shared selectors are
        // made on the client.
        SDSearcher.register(new SearcherBirthday());
        SDSearcher.register(new SearcherStartDate());
        SDSearcher.register(new SearcherEndDate());
        SDSearcher.register(new SearcherPlugDate());
    }

    public MausoSearcherDate() {
        // Only the first selector is tested because both are always created together.
        if (cvFirstSelector == null && ProcessDefinition.isClient()) {
            cvFirstSelector = MausoleumSearcher.getDialogComponentDate();
            cvSecondSelector = MausoleumSearcher.getDialogComponentDate();
        }
    }

    @Override
    public String[] getQualBabels() {
        return SPECIAL_DATE_QUAL_BABELS;
    }

    @Override
    public JComponent[] getDialogComponent() {
        // Checked before needsObject so a two-value qualifier gets both selectors; a qualifier
        // that needs no value gets null and shows no input.
        if (needsTwoObjects()) {
            return new JComponent[] { cvFirstSelector, cvSecondSelector };
        } else if (needsObject()) {
            return new JComponent[] { cvFirstSelector };
        }
        return null;
    }

    @Override
    public void fillComponents(JComponent[] carr) {
        // A missing value is passed as Integer.MIN_VALUE, and getDatum maps that value back to
        // null, so an empty selector round-trips as an empty value.
        if (carr != null && carr.length >= 1 && carr[0] instanceof SDDateSelector) {
            ((SDDateSelector)carr[0]).setDatum(ivVal != null ? ivVal.intValue() : Integer.MIN_VALUE);
            if (carr.length >= 2 && carr[1] instanceof SDDateSelector) {
                ((SDDateSelector)carr[1]).setDatum(ivSecondVal != null ? ivSecondVal.intValue() : Integer.MIN_VALUE);
            }
        }
    }

    @Override
    public void fillFromComponents(JComponent[] carr) {
        // Values are reset first, so that missing or non-date components leave them null instead
        // of keeping older values.
        ivVal = null;
        ivSecondVal = null;
        if (carr != null && carr.length >= 1 && carr[0] instanceof SDDateSelector) {
            ivVal = getDatum(carr[0]);
            if (carr.length >= 2 && carr[1] instanceof SDDateSelector) {
                ivSecondVal = getDatum(carr[1]);
            }
        }
    }

    private static Integer getDatum(JComponent c) {
        int d = ((SDDateSelector)c).getDatum();
        // Example: Integer.MIN_VALUE gives null, while 0 gives Integer 0, since day 0 is a real
        // value.
        return d == Integer.MIN_VALUE ? null : new Integer(d);
    }

    public String getDescription() {
        return getTitle();
    }

    /**
     * Index check over a day column of the mouse index; no entry counts as "not set".
     */
    public boolean checkIndexCol(String index, int col) {
        // Reads column col of the separated index row and defaults to Integer.MIN_VALUE, which
        // becomes null so iMatch treats the date as not set; makeRes turns the match code into the
        // boolean answer.
        int tage = ZeileAbstr.getInt(index, IntermediaerHelfer.getIndexSeparator(), col, Integer.MIN_VALUE);
        return makeRes(iMatch(tage == Integer.MIN_VALUE ? null : new Integer(tage), null));
    }

    // B I R T H D A Y

    public static class SearcherBirthday extends MausoSearcherDate {
        public boolean checkWithIndex(Long mouseid, String index) {
            return checkIndexCol(index, IntermediaerHelfer.getBirthdayCol());
        }
        public boolean afterIndexCheckNecessary() {
            // The index column has already decided, so the objects are not checked again.
            return false;
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_BIRTHDAY");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_BIRTHDAY");
        }
        public String getTitle() {
            return Babel.get("FS_M_BIRTHDAY");
        }
    }

    // S T A R T

    public static class SearcherStartDate extends MausoSearcherDate {
        public boolean checkWithIndex(Long mouseid, String index) {
            return checkIndexCol(index, IntermediaerHelfer.getStartCol());
        }
        public boolean afterIndexCheckNecessary() {
            return false;
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "IDO_START_DATE");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "IDO_START_DATE");
        }
        public String getTitle() {
            return Babel.get("FS_START");
        }
    }

    // E N D

    public static class SearcherEndDate extends MausoSearcherDate {
        public boolean checkWithIndex(Long mouseid, String index) {
            return checkIndexCol(index, IntermediaerHelfer.getEndCol());
        }
        public boolean afterIndexCheckNecessary() {
            return false;
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "IDO_END_DATE");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "IDO_END_DATE");
        }
        public String getTitle() {
            return Babel.get("FS_END");
        }
    }

    // P L U G   D A T E

    public static class SearcherPlugDate extends MausoSearcherDate {
        public boolean checkWithIndex(Long mouseid, String index) {
            // No index column is read for the plug date, so every mouse passes this stage.
            return true;
        }
        public boolean afterIndexCheckNecessary() {
            // When a database is used, the conditions from addWheres do the filtering; otherwise
            // the objects are compared afterwards.
            return !DataLayer.USE_DB;
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_PLUGDATE");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_PLUGDATE");
        }
        public String getTitle() {
            return Babel.get("FS_M_PLUG_DATE");
        }
    }
}
