package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.search.profisearch.basic.SDSearcher;

/**
 * Date searchers over day arrays (int[]): a mouse matches when any of its days matches. The
 * arrays are not in the index or the database columns, so the check runs on the objects.
 */
public abstract class MausoSearcherDateArray extends MausoSearcherDate {

    public static void init() {
        SDSearcher.register(new SearcherAllPlugDates());
        SDSearcher.register(new SearcherKidBirthdays());
    }

    /**
     * Every index entry passes, because the day arrays are only checked on the objects afterwards.
     */
    public boolean checkWithIndex(Long mouseid, String index) {
        return true;
    }

    public boolean afterIndexCheckNecessary() {
        return true;
    }

    /**
     * Left empty: no database condition is possible for the arrays.
     */
    public void addWheres(Vector target, Vector columns) {
    }

    /**
     * Set means at least one day; with a missing value the result is undecided (3).
     */
    public int iMatch(Object comparableObject, Object originalObject) {
        // Anything other than an int[] counts as having no days.
        int[] tage = comparableObject instanceof int[] ? (int[])comparableObject : null;
        boolean set = tage != null && tage.length != 0;
        // Qualifier 2 matches a mouse with no days and qualifier 1 one with at least one day;
        // neither needs a value.
        if (ivQual == 2) {
            return set ? 2 : 1;
        }
        if (ivQual == 1) {
            return set ? 1 : 2;
        }
        if (ivVal == null || (needsTwoObjects() && ivSecondVal == null)) {
            return 3;
        }
        // With no days a value condition can never match.
        if (!set) {
            return 2;
        }
        // A single matching day is enough, e.g. days {100, 250} match when 250 alone meets the
        // condition.
        for (int i = 0; i < tage.length; i++) {
            if (iiMatch(tage[i]) == 1) {
                return 1;
            }
        }
        return 2;
    }

    // A L L   P L U G   D A T E S

    public static class SearcherAllPlugDates extends MausoSearcherDateArray {
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_ALLPLUGDATES");
        }
        public String getTitle() {
            return Babel.get("FS_M_PLUGDATES");
        }
    }

    // K I D   B I R T H D A Y S

    public static class SearcherKidBirthdays extends MausoSearcherDateArray {
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_KID_BD");
        }
        public String getTitle() {
            return Babel.get("FS_M_LITTERS");
        }
    }
}
