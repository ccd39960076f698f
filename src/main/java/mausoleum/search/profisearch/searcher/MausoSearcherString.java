/*
 * Supplies the string-valued profi-search searchers for a mouse's comment, AN tag, mark and
 * ear-tag prefix, and init registers one instance of each with SDSearcher. The shared base methods
 * copy the search text between ivVal and a text component, trim input, treat blank input as no
 * value and quote the value for display. Each subclass binds one mouse column, using it both in
 * addWheres for the where clause and in getComparableObject for the value read afterwards. That
 * after-index check is requested only when DataLayer.USE_DB is off. SearcherMark replaces the text
 * field with a combo box over CSMark.MARK_CHOICES and maps stored flag characters to mark strings.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import mausoleum.inspector.sensitives.CSMark;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherSTRING;
import mausoleum.search.profisearch.display.MausoleumSearcher;

/**
* A Collection of available Searchers for Mausoleum - Strings.
*/

public abstract class MausoSearcherString extends SDSearcherSTRING {

    public static void init() {
        SDSearcher.register(new SearcherComment());
        SDSearcher.register(new SearcherANTag());
        SDSearcher.register(new SearcherMark());
        SDSearcher.register(new SearcherEarTagPrefix());
    }
    
    /**
     * Only fills a JTextComponent, and leaves its text as it is when ivVal is null; SearcherMark
     * overrides this for its combo box.
     */
    @Override
    public void fillComponents(JComponent[] carr) {
        if (carr != null && carr.length != 0) {
            if (carr[0] instanceof JTextComponent) {
                JTextComponent tf = (JTextComponent)carr[0];
                if (ivVal != null) {
                    tf.setText(ivVal.toString());
                }
            }
        }
    }

    /**
     * Trims the entered text and stores null for blank input, so "  abc " becomes "abc" and "   "
     * clears the value.
     */
    @Override
    public void fillFromComponents(JComponent[] carr) {
        ivVal = null;
        if (carr != null && carr.length >= 1) {
            ivVal = ((JTextComponent)carr[0]).getText().trim();
            if (ivVal.length() == 0) {
                ivVal = null;
            }
        }
    }

    /**
     * Returns no component when needsObject() is false. Otherwise the shared string component is
     * cast to JTextField, so getDialogComponentString must return one, and it is prefilled with
     * the current value.
     */
    @Override
    public JComponent[] getDialogComponent() {
        if (needsObject()) {
            JComponent[] carr = new JComponent[1];
            carr[0] = MausoleumSearcher.getDialogComponentString();
            if (ivVal != null) {
                ((JTextField)carr[0]).setText(ivVal);
            }
            return carr;
        } else {
            return null;
        }
    }

    /**
     * Wraps the value in straight double quotes, so abc shows as "abc".
     */
    @Override
    public String getValueDisplay() {
        if (ivVal != null) {
            return new StringBuffer("\"").append(ivVal).append("\"").toString();
        } else {
            return "";
        }
    }

    // C O M M E N T

    public static class SearcherComment extends MausoSearcherString {
        public boolean checkWithIndex(Long mouseid, String mouseentry) {
            return true;
        }
        /**
         * Returns false when DataLayer.USE_DB is set and true otherwise, so the after-index
         * comparison on MOS_COMMENT is requested only without the database; the other string
         * searchers follow the same rule.
         */
        public boolean afterIndexCheckNecessary() {
            if (DataLayer.USE_DB) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Uses the two-argument addWheres to put a where clause for MOS_COMMENT into target and
         * leaves columns unchanged; getComparableObject must keep the same column name.
         */
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_COMMENT");
        }

        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_COMMENT");
        }
        
        public String getTitle() {
            return Babel.get("FS_COMMENT");
        }
        public String getDescription() {
            return Babel.get("FS_COMMENT");
        }
    }

    // A N T A G

    public static class SearcherANTag extends MausoSearcherString {
        public boolean checkWithIndex(Long mouseid, String mouseentry) {
            return true;
        }
        public boolean afterIndexCheckNecessary() {
            if (DataLayer.USE_DB) {
                return false;
            } else {
                return true;
            }
        }
        /**
         * Same pattern as SearcherComment, bound to MOS_ANTAG in both addWheres and
         * getComparableObject.
         */
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_ANTAG");
        }

        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_ANTAG");
        }

        public String getTitle() {
            return Babel.get("FS_AN_TAG");
        }
        public String getDescription() {
            return Babel.get("FS_AN_TAG");
        }
    }

    // E A R T A G P R E F I X

    public static class SearcherEarTagPrefix extends MausoSearcherString {
        public boolean checkWithIndex(Long mouseid, String mouseentry) {
            return true;
        }
        public boolean afterIndexCheckNecessary() {
            if (DataLayer.USE_DB) {
                return false;
            } else {
                return true;
            }
        }
        /**
         * Same pattern as SearcherComment, bound to MOS_ETPF in both addWheres and
         * getComparableObject.
         */
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_ETPF");
        }

        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_ETPF");
        }

        public String getTitle() {
            return Babel.get("ETR_EARTAG_PREFIX");
        }
        public String getDescription() {
            return Babel.get("ETR_EARTAG_PREFIX");
        }
    }

    // M A R K

    public static class SearcherMark extends MausoSearcherString {
        public boolean checkWithIndex(Long mouseid, String mouseentry) {
            return true;
        }
        public boolean afterIndexCheckNecessary() {
            if (DataLayer.USE_DB) {
                return false;
            } else {
                return true;
            }
        }
        public void addWheres(Vector target, Vector columns) {
            addWheres(target, "MOS_FLAG");
        }

        /**
         * Maps the stored MOS_FLAG character. A value of 1 gives the standard mark string. A value
         * of 0, or a missing flag, gives the no-mark string under codes 3 and 14 and null under
         * other codes. Any other character is returned as a one-character string, so 'A' becomes
         * "A".
         */
        public Object getComparableObject(Object primaryObject) {
            Character c = (Character)getComparableObject(primaryObject, "MOS_FLAG");
            if (c != null) {
                if (c.charValue() == 1) {
                    return CSMark.MARK_STANDARD_STRING;
                } else if (c.charValue() == 0) {
                    if (ivQual == 3 || ivQual == 14) {
                        return CSMark.MARK_NOMARK_STRING;
                    } else {
                        return null;
                    }
                } else {
                    return c.toString();
                }
            } else {
                if (ivQual == 3 || ivQual == 14) {
                    return CSMark.MARK_NOMARK_STRING;
                } else {
                    return null;
                }
            }
        }
        
        @Override
        public JComponent[] getDialogComponent() {
            // Offers CSMark.MARK_CHOICES in a combo box; fillComponents and fillFromComponents
            // read positions 0 and 1 as the no-mark and standard-mark constants.
            if (needsObject()) {
                JComponent[] carr = new JComponent[1];
                carr[0] = new JComboBox(CSMark.MARK_CHOICES);
                return carr;
            } else {
                return null;
            }
        }
        
        /**
         * Starts from index 1, the standard mark, and maps the two mark constants to 0 and 1. Any
         * other value is searched in MARK_CHOICES, where the last equal entry wins; an unmatched
         * value keeps index 1.
         */
        @Override
        public void fillComponents(JComponent[] carr) {
            if (carr != null && carr.length != 0) {
                if (carr[0] instanceof JComboBox) {
                    JComboBox tf = (JComboBox)carr[0];
                    int sel = 1;
                    if (ivVal != null) {
                        if (ivVal.equals(CSMark.MARK_NOMARK_STRING)) {
                            sel = 0;
                        } else if (ivVal.equals(CSMark.MARK_STANDARD_STRING)) {
                            sel = 1;
                        } else {
                            for (int r=0; r<CSMark.MARK_CHOICES.length; r++) {
                                if (ivVal.equals(CSMark.MARK_CHOICES[r])) {
                                    sel = r;
                                }
                            }
                        }
                    }
                    tf.setSelectedIndex(sel);
                }
            }
        }
        
        /**
         * Indexes 0 and 1 store the mark constants rather than the choice text; every other index
         * stores the MARK_CHOICES entry at that position.
         */
        @Override
        public void fillFromComponents(JComponent[] carr) {
            ivVal = null;
            if (carr != null && carr.length >= 1) {
                JComboBox cb = (JComboBox)carr[0];
                int i = cb.getSelectedIndex();
                switch (i) {
                    case 0 : ivVal = CSMark.MARK_NOMARK_STRING; break;
                    case 1 : ivVal = CSMark.MARK_STANDARD_STRING; break;
                    default: ivVal = CSMark.MARK_CHOICES[i]; break;
                }
            }
        }

        /**
         * A single-character value is shown between low and high typographic quotes, so A shows as
         * „A“; any longer value is used as a Babel key.
         */
        @Override
        public String getValueDisplay() {
            if (ivVal != null) {
                String s = ivVal; 
                if (s.length() != 1) {
                    return Babel.get(s);
                } else {
                    return new StringBuffer("\u201e").append(s).append("\u201c").toString();
                }
            } else {
                return "";
            }
        }
        
        public String getTitle() {
            return Babel.get("FS_MARK");
        }
        public String getDescription() {
            return Babel.get("FS_MARK");
        }
    }

}
