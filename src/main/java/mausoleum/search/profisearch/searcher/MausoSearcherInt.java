/*
 * Registers the ear tag, maturity limit and plug alert integer searchers. They read no index
 * column, so every mouse passes the index stage. With a database the selection rests on the
 * conditions built by addWheres; without one the objects are compared afterwards. fillComponents
 * puts the stored values into the first two text components.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherINT;

/**
 * A Collection of available Searchers for Mausoleum - Integers.
 */
public abstract class MausoSearcherInt extends SDSearcherINT {

    public static void init() {
        SDSearcher.register(new SearcherEarTag());
        SDSearcher.register(new SearcherMaturityLimit());
        SDSearcher.register(new SearcherPlugAlert());
    }

    @Override
    public void fillComponents(JComponent[] carr) {
        if (carr != null && carr.length >= 1 && carr[0] instanceof JTextComponent) {
            ((JTextComponent)carr[0]).setText(ivVal != null ? ivVal.toString() : "");
            if (carr.length >= 2 && carr[1] instanceof JTextComponent) {
                ((JTextComponent)carr[1]).setText(ivSecondVal != null ? ivSecondVal.toString() : "");
            }
        }
    }

    public boolean checkWithIndex(Long mouseid, String index) {
        // The index row is not read for these values, so the decision is left to the conditions or
        // the object check.
        return true;
    }

    public boolean afterIndexCheckNecessary() {
        // In database mode the conditions added by addWheres select the mice, so no object
        // comparison is needed.
        return !DataLayer.USE_DB;
    }

    public String getDescription() {
        return getTitle();
    }

    /**
     * Missing values are passed as 0; SDSearcherINT only writes a value when ivVal is set.
     */
    public void addWheres(Vector target, String col) {
        addWheres(target, col, ivVal != null ? ivVal.intValue() : 0, ivSecondVal != null ? ivSecondVal.intValue() : 0);
    }

    // E A R T A G

    public static class SearcherEarTag extends MausoSearcherInt {
        public void addWheres(Vector target, Vector columns) {
            // The same column name feeds both the database condition and the object comparison
            // below, so the two stay consistent.
            addWheres(target, "MOS_EARTAG");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_EARTAG");
        }
        public String getTitle() {
            return Babel.get("FS_M_EARTAG");
        }
    }

    // M A T U R I T Y   L I M I T

    public static class SearcherMaturityLimit extends MausoSearcherInt {
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_MATLIM");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_MATLIM");
        }
        public String getTitle() {
            return Babel.get("FS_MATLIM");
        }
    }

    // P L U G   A L E R T

    public static class SearcherPlugAlert extends MausoSearcherInt {
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_PLUGALERT");
        }
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_PLUGALERT");
        }
        public String getTitle() {
            return Babel.get("PLUG_ALERT");
        }
    }
}
