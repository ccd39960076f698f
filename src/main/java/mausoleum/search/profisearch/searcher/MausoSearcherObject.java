/*
 * Supplies the two object-valued profi-search searchers: one matches a mouse's locus genotypes and
 * one matches its tissue samples, and init registers both with SDSearcher. Each searcher names the
 * mouse column it reads in addWheres and getComparableObject. Its iMatch then tests that value
 * against the qualifier code ivQual and the value ivVal. It returns 1 when the chosen condition
 * holds and 2 when it does not, or passes the codes it does not evaluate itself to the inherited
 * iMatch. The dialog methods copy ivVal to and from a Swing component, and getValXML writes the
 * "val" attribute that iInit reads back.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.XMLNode;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.locus.LocusManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TissueSample;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherOBJECT;
import mausoleum.search.profisearch.display.SDGenotypeSelector;

/**
* A Collection of available Searchers for Mausoleum - Objects..
*/
public abstract class MausoSearcherObject extends SDSearcherOBJECT {
    /**
     * Registers one new instance of each object searcher with SDSearcher.
     */
    public static void init() {
        SDSearcher.register(new SearcherGenotype());
        SDSearcher.register(new SearcherTissueSample());
    }

    // G E N O T Y P E

    public static class SearcherGenotype extends MausoSearcherObject {
        /**
         * Qualifier codes offered by getPossibleQuals; getQualString labels 3 and 14 as contains
         * and contains-not, and iMatch evaluates 3 and 14 itself only in the case described there.
         */
        public static final int[] GT_SET_QUALS = new int[]{ 
            1, 2, 16, 17, 
            3, 14,
            18, 19, 20
        };

        /**
         * The result depends only on whether mv is non-null, so an empty genotype array also
         * counts as set.
         */
        public static boolean isGenotypeSet(Mouse m, LocusAndAlleles[] mv, Line l, LocusAndAlleles[] lv) {
            boolean ret;
            ret = (mv != null);
            return ret;
        }
        /**
         * Compares only the array lengths, not which loci appear: a line with three loci and a
         * mouse with two genotype entries gives true, while a missing line or mouse array gives
         * false.
         */
        public static boolean isGenotypePartiallySet(Mouse m, LocusAndAlleles[] mv, Line l, LocusAndAlleles[] lv) {
            boolean ret;
            ret = ((lv != null) && (mv != null));
            if (ret) {
                ret = (lv.length != mv.length); // mouse must have some not-set loci
            }
            return ret;
        }
        /**
         * True when both arrays exist and have equal length; locus IDs are not matched, so equal
         * counts of different loci also pass.
         */
        public static boolean isGenotypeFullySet(Mouse m, LocusAndAlleles[] mv, Line l, LocusAndAlleles[] lv) {
            boolean ret;
            ret = ((lv != null) && (mv != null));
            if (ret) {
                ret = (lv.length == mv.length); // mouse and line must have the same loci
            }
            return ret;
        }

        /**
         * True only when every allele of every mouse locus equals that locus's wild-type allele; a
         * null allele array, a locus not found or a locus without LOC_WT_ALLEL makes it false.
         * Example: wild type "+" with alleles {"+","+"} passes, {"+","-"} fails. When both arrays
         * are empty the loop never runs and the result is true.
         */
        public static boolean isPureWildType(Mouse m, LocusAndAlleles[] mv, Line l, LocusAndAlleles[] lv) {
            boolean ret;
            ret = ((lv != null) && (mv != null));
            if (ret) {
                ret = (lv.length == mv.length); // mouse and line must have the loci in the same, non-null amount.
            }
            if (ret) {
                for (int r=0; r<mv.length; r++) {
                    if (mv[r].ivAllele == null) {
                        ret = false; break;
                    }
                    // Looks up the Locus by the entry's locus ID within the mouse's group; m is
                    // dereferenced here, so it must not be null once the length check passes.
                    Locus loc = (Locus)ObjectStore.getObjectDeadOrAlive(14, mv[r].ivLocusID, m.getGroup(), null, false);
                    if (loc == null) {
                        ret = false; break;
                    }
                    String wt = loc.getString("LOC_WT_ALLEL", null);
                    if (wt == null) {
                        ret = false; break;
                    }
                    // A null element in the allele array never equals the wild-type string, so it
                    // makes this check fail.
                    for (int r2=0; r2<mv[r].ivAllele.length; r2++) {
                        if (!(wt.equals(mv[r].ivAllele[r2]))) {
                            ret = false; break;
                        }
                    }
                    // The break above leaves only the allele loop; this one stops the locus loop
                    // once a mismatch has been found.
                    if (!ret) {
                        break;
                    }
                }
            }
            return ret;
        }
        /**
         * Mirror of isPureWildType: true only when no allele of any mouse locus equals the
         * wild-type allele. Example: wild type "+" with {"-","-"} passes, {"+","-"} fails; a null
         * element counts as non-wild-type because equals(null) is false. Empty arrays give true.
         */
        public static boolean isPureNonWildType(Mouse m, LocusAndAlleles[] mv, Line l, LocusAndAlleles[] lv) {
            boolean ret;
            ret = ((lv != null) && (mv != null));
            if (ret) {
                ret = (lv.length == mv.length); // mouse and line must have the loci in the same, non-null amount.
            }
            if (ret) {
                for (int r=0; r<mv.length; r++) {
                    if (mv[r].ivAllele == null) {
                        ret = false; break;
                    }
                    Locus loc = (Locus)ObjectStore.getObjectDeadOrAlive(14, mv[r].ivLocusID, m.getGroup(), null, false);
                    if (loc == null) {
                        ret = false; break;
                    }
                    String wt = loc.getString("LOC_WT_ALLEL", null);
                    if (wt == null) {
                        ret = false; break;
                    }
                    for (int r2=0; r2<mv[r].ivAllele.length; r2++) {
                        if (wt.equals(mv[r].ivAllele[r2])) {
                            ret = false; break;
                        }
                    }
                    if (!ret) {
                        break;
                    }
                }
            }
            return ret;
        }
        /**
         * Counts wild-type and other alleles across all loci and is true only when both counts are
         * positive: with wild type "+", {"+","-"} gives 1 and 1 and passes, while all "+" fails.
         * Unlike the pure checks, a null allele element makes it false, and empty arrays give
         * false because both counts stay zero.
         */
        public static boolean isMixedGenoType(Mouse m, LocusAndAlleles[] mv, Line l, LocusAndAlleles[] lv) {
            boolean ret;
            ret = ((lv != null) && (mv != null) && (lv.length == mv.length));
            if (ret) {
                int anzwt = 0;
                int nonwt = 0;
                for (int r=0; r<mv.length; r++) {
                    if (mv[r].ivAllele == null) {
                        ret = false; break;
                    }
                    Locus loc = (Locus)ObjectStore.getObjectDeadOrAlive(14, mv[r].ivLocusID, m.getGroup(), null, false);
                    if (loc == null) {
                        ret = false; break;
                    }
                    String wt = loc.getString("LOC_WT_ALLEL", null);
                    if (wt == null) {
                        ret = false; break;
                    }
                    for (int r2=0; r2<mv[r].ivAllele.length; r2++) {
                        if (mv[r].ivAllele[r2] == null) {
                            ret = false; break;
                        }
                        if (wt.equals(mv[r].ivAllele[r2])) {
                            anzwt++;
                        } else {
                            nonwt++;
                        }
                    }
                    if (!ret) {
                        break;
                    }
                }
                // Also runs after a break, but a ret that is already false stays false.
                if (anzwt == 0 || nonwt == 0) {
                    ret = false;
                }
            }
            return ret;
        }

        @Override
        public int[] getPossibleQuals() {
            return GT_SET_QUALS;
        }         

        /**
         * Accepts every mouse at the index stage; afterIndexCheckNecessary returns true, so the
         * genotype test runs on the column value afterwards.
         */
        public boolean checkWithIndex(Long mouseid, String mouseentry) {
            return true;
        }
        public boolean afterIndexCheckNecessary() {
            return true;
        }
        /**
         * Adds no where clause to target; it only requests the MOS_LOCUSGENOTYPES column, the same
         * one getComparableObject reads for iMatch.
         */
        public void addWheres(Vector target, Vector columns) {
            columns.add("MOS_LOCUSGENOTYPES");
        }
        /**
         * The comparable object is the mouse's LocusAndAlleles array and the original object is
         * the Mouse. The line's LIN_LOCIALLELES array gives the loci the line defines, or null
         * when the mouse has no line.
         */
        @Override
        public int iMatch(Object comparableObject, Object originalObject) {
            Mouse m = (Mouse)originalObject;
            LocusAndAlleles[] mv = (LocusAndAlleles[])comparableObject;
            Line l = m.getLine();
            LocusAndAlleles[] lv = l==null?null:(LocusAndAlleles[])l.get("LIN_LOCIALLELES");
            // Codes 16 to 20 map one to one onto the predicates above, giving 1 when the predicate
            // holds and 2 otherwise.
            if (ivQual == 16) {
                return isGenotypePartiallySet(m, mv, l, lv)?1:2;
            } else if (ivQual == 17) {
                return isGenotypeFullySet(m, mv, l, lv)?1:2;
            } else if (ivQual == 18) {
                return isPureWildType(m, mv, l, lv)?1:2;
            } else if (ivQual == 19) {
                return isPureNonWildType(m, mv, l, lv)?1:2;
            } else if (ivQual == 20) {
                return isMixedGenoType(m, mv, l, lv)?1:2;
            } else if ((ivQual == 3 || ivQual == 14) && ivVal != null) {
                LocusAndAlleles valueLal = (LocusAndAlleles)ivVal;
                if (valueLal.ivAllele == null) { // no allele given: only the locus itself is searched for
                    if (lv != null) {
                        // The locus must belong to the mouse's line. Code 3 then yields 1 when the
                        // mouse has no genotype entry for it, and code 14 when it has one.
                        // Example: line loci {A,B}, mouse entries {A} and value B give 1 for code
                        // 3 and 2 for code 14.
                        for (int s=0; s<lv.length; s++) {
                            if (lv[s].ivLocusID == valueLal.ivLocusID) {
                                // Nun test ob in mv auch !
                                boolean genotypeMissing = true;
                                if (mv != null) {
                                    // The loop condition stops at the first mouse entry with the
                                    // same locus ID.
                                    for (int t=0; t<mv.length && genotypeMissing; t++) {
                                        if (mv[t].ivLocusID == valueLal.ivLocusID) {
                                            genotypeMissing = false;
                                        }
                                    }
                                }
                                if (ivQual == 3) {
                                    if (genotypeMissing) {
                                        return 1;
                                    }
                                } else if (ivQual == 14) {
                                    if (!genotypeMissing) {
                                        return 1;
                                    }
                                }
                            }
                        }
                        // Reached when the locus is not among the line's loci, or when its
                        // presence does not satisfy the qualifier.
                        return 2;
                    } else {
                        return 2;
                    }
                }
            }
            // Code 1 yields 1 when the mouse has a genotype array, and code 2 inverts that; every
            // other code goes to the inherited iMatch.
            if (ivQual == 2) {
                return isGenotypeSet(m, mv, l, lv)?2:1;
            } else if (ivQual == 1) {
                return isGenotypeSet(m, mv, l, lv)?1:2;
            } 
            return super.iMatch(comparableObject, originalObject);
        }
        
        /**
         * True when any array entry equals ivVal by LocusAndAlleles.equals; ivVal is dereferenced,
         * so it has to be set.
         */
        @Override
        public boolean iiMatch(Object co) {
            LocusAndAlleles[] lalarr = (LocusAndAlleles[])co;
            for (int r=0; r<lalarr.length; r++) {
                if (ivVal.equals(lalarr[r])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getQualString(int qual) {
            if (qual == 3) {
                return Babel.get("SD_QUAL_CONTAINS"); 
            } else if (qual == 14) {
                return Babel.get("SD_QUAL_CONTAINS_NOT"); 
            } 
            return super.getQualString(qual);
        }

        /**
         * The first component must be the SDGenotypeSelector built by getDialogComponent; nothing
         * is copied when ivVal is null.
         */
        @Override
        public void fillComponents(JComponent[] carr) {
            if (ivVal != null && carr != null && carr.length >= 1) {
                SDGenotypeSelector gs = (SDGenotypeSelector)carr[0];
                gs.setGenotype((LocusAndAlleles)ivVal);
            }
        }

        /**
         * Overwrites ivVal with whatever the selector returns, with no null check.
         */
        @Override
        public void fillFromComponents(JComponent[] carr) {
            if (carr != null && carr.length >= 1) {
                SDGenotypeSelector gs = (SDGenotypeSelector)carr[0];
                ivVal = gs.getGenotype();
            }
        }
        
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_LOCUSGENOTYPES");
            
        }
        
        @Override
        public JComponent[] getDialogComponent() {
            return new JComponent[]{new SDGenotypeSelector()};
        }
        /**
         * Wraps the single value in a one-element array for LocusAndAlleles.getTransportString;
         * iInit reverses this by taking element 0 of the decoded array.
         */
        @Override
        public void getValXML(StringBuilder msb) {
            if (ivVal != null) {
                msb.append(" ").append("val").append("=\"");
                msb.append(LocusAndAlleles.getTransportString(new LocusAndAlleles[]{(LocusAndAlleles)ivVal}));
                msb.append("\"");
            }
        }
        /**
         * Clears ivVal first, so a missing attribute, a null decode result or an empty decoded
         * array leaves no value.
         */
        @Override
        public void iInit(XMLNode node) {
            ivVal = null;
            String vals = node.getAttributeValue("val", null);
            if (vals != null) {
                LocusAndAlleles[] lalarr = LocusAndAlleles.decodeFromTransportString(vals);
                if (lalarr != null && lalarr.length != 0) {
                    ivVal = lalarr[0];
                }
            }
        }
        /**
         * Names the locus as found in the current user's first group. It appends the not-set label
         * when no alleles are stored, otherwise the locus's allele text. A locus not found gives
         * an empty string.
         */
        @Override
        public String getValueDisplay() {
            if (ivVal != null) {
                LocusAndAlleles lal = (LocusAndAlleles)ivVal;
                Locus locus = LocusManager.getLocus(lal.ivLocusID, UserManager.getFirstGroup());
                if (locus != null) {
                    if (lal.ivAllele == null) {
                        return new StringBuffer(String.valueOf(locus.getName())).append(" ").append(Babel.get("SD_QUAL_JUST_NOT_SET")).toString();
                    } else {
                        return new StringBuffer(String.valueOf(locus.getName())).append(" ").append(locus.getAllelString(lal)).toString();
                    }
                }
                return "";
            }
            return "";
        }
        public String getTitle() {
            return Babel.get("FS_M_GENOTYPE");
        }
        public String getDescription() {
            return Babel.get("FS_M_GENOTYPE");
        }
    }

    // T I S S U E S A M P L E

    public static class SearcherTissueSample extends MausoSearcherObject {
        /**
         * Only codes 1, 2 and 3 are offered; iMatch evaluates 3 itself and passes 1 and 2 to the
         * inherited iMatch.
         */
        public static final int[] TS_SET_QUALS = new int[]{ 
            1, 2, 3
        };
        @Override
        public int[] getPossibleQuals() {
            return TS_SET_QUALS;
        }         
        public boolean checkWithIndex(Long mouseid, String mouseentry) {
            return true;
        }
        public boolean afterIndexCheckNecessary() {
            return true;
        }
        public void addWheres(Vector target, Vector columns) {
            columns.add("MOS_TISSUE");
        }
        /**
         * For code 3 the comparable object is the MOS_TISSUE string and ivVal is an Integer tissue
         * ID, both passed to TissueSample.matchesTissue; a null value or a null tissue string
         * gives 2.
         */
        @Override
        public int iMatch(Object comparableObject, Object originalObject) {
            if (ivQual == 3) {
                if (ivVal != null && comparableObject != null) {
                    if (TissueSample.matchesTissue((String)comparableObject, ((Integer)ivVal).intValue())) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            } else {
                return super.iMatch(comparableObject, originalObject);
            }
            return 2;
        }
        
        @Override
        public boolean iiMatch(Object co) {
            LocusAndAlleles[] lalarr = (LocusAndAlleles[])co;
            for (int r=0; r<lalarr.length; r++) {
                if (ivVal.equals(lalarr[r])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getQualString(int qual) {
            if (qual == 3) {
                return Babel.get("TISSUE"); 
            } 
            return super.getQualString(qual);
        }

        /**
         * Selects the first combo entry whose ListDefinition ID equals the stored tissue ID; with
         * no match the current selection is left as it is.
         */
        @Override
        public void fillComponents(JComponent[] carr) {
            if (ivVal != null && carr != null && carr.length >= 1) {
                int sid = ((Integer)ivVal).intValue();
                JComboBox jc = (JComboBox)carr[0];
                int ind = -1, anz = jc.getItemCount();
                for (int r=0; r<anz && ind==-1; r++) {
                    ListDefinition ld = (ListDefinition)jc.getItemAt(r);
                    if (ld.ivID == sid) {
                        ind = r;
                    }
                }
                if (ind != -1) {
                    jc.setSelectedIndex(ind);
                }
            }
        }

        /**
         * Stores the selected item's ID boxed as an Integer, the type that iMatch, getValXML and
         * getValueDisplay cast ivVal to.
         */
        @Override
        public void fillFromComponents(JComponent[] carr) {
            if (carr != null && carr.length >= 1) {
                JComboBox jc = (JComboBox)carr[0];
                ListDefinition ld = (ListDefinition)jc.getSelectedItem();
                ivVal = new Integer(ld.ivID);
            }
        }
        
        public Object getComparableObject(Object primaryObject) {
            return getComparableObject(primaryObject, "MOS_TISSUE");
            
        }
        
        @SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
        public JComponent[] getDialogComponent() {
            return new JComponent[]{new JComboBox(ListDefinition.getItems(UserManager.getGroupAndService(UserManager.getFirstGroup()), 2, false, false, false))};
        }
        
        /**
         * Writes the tissue ID as decimal text, the form iInit parses back with new Integer.
         */
        @Override
        public void getValXML(StringBuilder msb) {
            if (ivVal != null) {
                msb.append(" ").append("val").append("=\"");
                msb.append(ivVal.toString());
                msb.append("\"");
            }
        }
        /**
         * A missing val attribute leaves ivVal null, while a non-numeric one makes new Integer
         * throw NumberFormatException.
         */
        @Override
    	public void iInit(XMLNode node) {
            ivVal = null;
            String vals = node.getAttributeValue("val", null);
            if (vals != null) {
                ivVal = new Integer(vals);
            }
        }
        /**
         * Resolves the tissue ID to its list-definition name in the first group, passing an empty
         * string as the fallback to getName.
         */
        @Override
		public String getValueDisplay() {
            if (ivVal != null) {
                return ListDefinition.getName(UserManager.getFirstGroup(), 2, ((Integer)ivVal).intValue(), "");
            }
            return "";
        }
		public String getTitle() {
            return Babel.get("FS_M_TISSUE_SAMPLE");
        }
       public String getDescription() {
            return Babel.get("FS_M_TISSUE_SAMPLE");
        }
    }

}
