/*
 * Registers the searchers over ids: the system id and the father and mother ids. fillComponents
 * writes stored values into the text fields through setLong and leaves a field untouched when its
 * value is missing. The system id is decided from the mouse id given with the index row. Father
 * and mother pass the index stage and are compared on the objects when no database is used.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.gui.KomfortTextField;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherLONG;

/**
 * A Collection of available Searchers for Mausoleum - Longs (ids).
 */
public abstract class MausoSearcherLong extends SDSearcherLONG {

    public static void init() {
        SDSearcher.register(new SearcherSystemID());
        SDSearcher.register(new SearcherFather());
        SDSearcher.register(new SearcherMother());
    }

    @Override
    public void fillComponents(JComponent[] carr) {
        if (carr != null && carr.length >= 1 && carr[0] instanceof KomfortTextField) {
            // Unlike the integer searchers, a missing value does not clear the field, so its
            // previous text stays.
            if (ivVal != null) {
                ((KomfortTextField)carr[0]).setLong(ivVal.longValue());
            }
            if (carr.length >= 2 && carr[1] instanceof KomfortTextField && ivSecondVal != null) {
                ((KomfortTextField)carr[1]).setLong(ivSecondVal.longValue());
            }
        }
    }

    public boolean checkWithIndex(Long mouseid, String index) {
        // The index row is not read here, so all mice pass and the later stage decides.
        return true;
    }

    public boolean afterIndexCheckNecessary() {
        // With a database the conditions from addWheres do the filtering; otherwise each object is
        // compared.
        return !DataLayer.USE_DB;
    }

    public String getDescription() {
        return getTitle();
    }

    // S Y S T E M   I D

    public static class SearcherSystemID extends MausoSearcherLong {
        /**
         * The id is known from the index itself, so no object check is needed.
         */
        public boolean checkWithIndex(Long mouseid, String index) {
            return makeRes(iMatch(mouseid, null));
        }
        public boolean afterIndexCheckNecessary() {
            // The index check above already gives the full answer.
            return false;
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "IDO_ID");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "IDO_ID");
        }
        public String getTitle() {
            return Babel.get("SYSTEM_ID");
        }
    }

    // F A T H E R

    public static class SearcherFather extends MausoSearcherLong {
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_FATHER");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_FATHER");
        }
        public String getTitle() {
            return Babel.get("FS_M_FATHER");
        }
    }

    // M O T H E R

    public static class SearcherMother extends MausoSearcherLong {
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_MOTHER");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_MOTHER");
        }
        public String getTitle() {
            return Babel.get("FS_M_MOTHER");
        }
    }
}
