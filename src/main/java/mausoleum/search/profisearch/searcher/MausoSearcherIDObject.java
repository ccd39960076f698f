/*
 * Defines search criteria that filter records such as mice by a referenced object: a line, strain,
 * license, owner, cohort, experiment result, evaluation entry or embryo transfer. The abstract
 * base turns a vector of IDObjects into three index-aligned vectors (display names, IDs, objects)
 * and a combo box, copies the chosen ID into ivVal, and writes or reads it as a val XML attribute.
 * Each subclass tests a record up to three ways: addWheres adds SQL fragments, checkWithIndex
 * tests a pipe-separated index row, and getComparableObject with iMatch or iiMatch tests a loaded
 * object. afterIndexCheckNecessary reports whether that last test is still needed. The static init
 * registers one instance of each searcher with SDSearcher, some only when a feature check allows
 * it.
 */
package mausoleum.search.profisearch.searcher;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.XMLNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mausoleum.experiment.Experiment;
import mausoleum.experiment.ExperimentManager;
import mausoleum.gui.MGButton;
import mausoleum.helper.ZeileAbstr;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.license.LicenseManager;
import mausoleum.line.Line;
import mausoleum.line.LineManager;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.requester.SelectIDObjectRequester;
import mausoleum.result.MResult;
import mausoleum.result.embryotransfer.EmbryoTransfer;
import mausoleum.result.embryotransfer.MResEmbryoTransfer;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherOBJECT;
import mausoleum.strain.StrainManager;
import mausoleum.ui.UIDef;

/**
 * Base for searchers whose value ivVal is the ID of one chosen object. Subclasses that call
 * init(Vector, boolean) do so only inside a ProcessDefinition.isClient() check, so on the server
 * the vectors and ivCompArr stay null.
 */
public abstract class MausoSearcherIDObject extends SDSearcherOBJECT {
  /**
   * Display names, padded with one space on each side. Index i here matches index i in ivValues
   * and ivIDObjects, because init fills all three vectors in one loop.
   */
  public Vector ivNames = null;
  public Vector ivValues = null;
  /**
   * Kept so that the object returned by the '...' chooser can be turned back into a combo row
   * index.
   */
  public Vector ivIDObjects = null;
  /**
   * Dialog widgets. Element 0 is the combo box, which SearcherResult swaps for an ExpSearchPanel,
   * and element 1 is the optional '...' button. Stays null until init runs on a non-empty vector.
   */
  public JComponent[] ivCompArr = null;

  /**
   * Registers one instance of each searcher with SDSearcher. Each constructor runs here, so on the
   * client the choice lists are read from the managers at this point.
   */
  public static void init() {
    SDSearcher.register(new SearcherLine());
    SDSearcher.register(new SearcherStrain());
    SDSearcher.register(new SearcherLicense());
    SDSearcher.register(new SearcherOwner());
    SDSearcher.register(new SearcherCohort());
    SDSearcher.register(new SearcherResult());

    SDSearcher.register(new SearcherSymptomList());

    // The three evaluation searchers reuse SearcherSymptomList's logic and differ only in their
    // experiment ID and title key.
    if (TierSchutz.isLineEvaluationPossible()) {
      SDSearcher.register(new SearcherWurfBeurteilung());
      SDSearcher.register(new SearcherAbsetzBeurteilung());
      SDSearcher.register(new SearcherEinzeltierBeurteilung());
    }

    if (EmbryoTransfer.useEmbryoTransfer()) {
      SDSearcher.register(new SearcherEmbryoTransfer());
    }
  }

  /**
   * Puts the saved ivVal back into the combo box by finding its position in ivValues and selecting
   * that row. Nothing changes when ivVal is null, is no longer in the list, or the first component
   * is not a JComboBox.
   */
  public void fillComponents(JComponent[] carr) {
    if ((carr == null) || (carr.length < 1)) {
      return;
    }

    if (!(carr[0] instanceof JComboBox)) {
      return;
    }

    if (ivVal != null) {
      int sel = ivValues.indexOf(ivVal);

      if (sel != -1) {
        ((JComboBox) carr[0]).setSelectedIndex(sel);
      }
    }
  }

  /**
   * Reads the chosen row back into ivVal. ivVal is cleared first, so a missing or wrong component
   * leaves it null.
   */
  @Override
  public void fillFromComponents(JComponent[] carr) {
    ivVal = null;
    if (carr == null) {
      return;
    }
    if (carr.length < 1) {
      return;
    }

    if (carr[0] instanceof JComboBox) {
      try {
        // With no row selected the index is -1, and elementAt throws; a null ivValues also throws.
        // The empty catch swallows both cases, and ivVal stays null.
        ivVal = ivValues.elementAt(((JComboBox<?>) carr[0]).getSelectedIndex());
      } catch (Exception e) {

      }
    }
  }

  @Override
  public JComponent[] getDialogComponent() {
    // Returns the same array on every call, so the widgets keep their selection between dialogs.
    return needsObject() ? ivCompArr : null;
  }

  @Override
  public void getValXML(StringBuilder msb) {
    if (!needsObject()) {
      return;
    }
    if (ivVal == null) {
      return;
    }
    // Writes, for example, ` val="17"` with a leading space, the form that iInit parses back into
    // a Long.
    msb.append(" ").append("val").append("=\"").append(ivVal)
        .append("\"");
  }

  @Override
  public String getValueDisplay() {
    if (!needsObject()) {
      return "";
    }

    if (ivVal == null) {
      return "";
    }

    // Finds the display name by the ID's position in ivValues. An ID that is no longer listed
    // shows as an empty string, and a name " Foo " shows as "Foo" in quotes.
    int sel = ivValues.indexOf(ivVal);

    if (sel != -1) {
      return new StringBuffer("\"").append(((String) ivNames.elementAt(sel)).trim())
          .append("\"").toString();
    }
    return "";
  }

  @Override
  public void iInit(de.mellerel.netobjects.util.XMLNode node) {
    // ivVal keeps its previous value when the val attribute is absent. new Long throws
    // NumberFormatException for text that is not a decimal long.
    String val = node.getAttributeValue("val", null);

    if (val != null) {
      ivVal = new Long(val);
    }
  }

  /**
   * Fills the three aligned vectors from idv and builds the widgets. A null or empty idv returns
   * at once and leaves every field as it was, so the searcher then offers no widget.
   */
  public void init(Vector idv, boolean withSelectBox) {
    if ((idv == null) || (idv.isEmpty())) {
      return;
    }

    ivNames = new Vector();
    ivValues = new Vector();

    ivIDObjects = new Vector();

    Iterator iter = idv.iterator();
    IDObject ido;

    while (iter.hasNext()) {
      ido = (IDObject) iter.next();

      ivNames.add(new StringBuffer(" " +
          ido.getBrowseNameInclServicePrefix() + " ").toString());

      // The stored value is the object's IDO_ID entry. fillComponents and getValueDisplay find
      // ivVal with indexOf, so a value restored by iInit (a Long) is found only if these entries
      // equal a Long.
      ivValues.add(ido.get("IDO_ID"));
      ivIDObjects.add(ido);
    }

    // With a select box, a '...' button opens a chooser over ivIDObjects. The chosen object's
    // index then selects the same row in the combo, which works only because the three vectors
    // share indices.
    if (withSelectBox) {
      MGButton but = new MGButton("...");
      but.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // Passes this searcher's own object list. A null result leaves the combo unchanged.
          IDObject ido = SelectIDObjectRequester.getSelectedIDObject(null,
              ivIDObjects, true);

          if (ido != null) {
            int ind = ivIDObjects.indexOf(ido);

            // Checks that ivCompArr[0] is a combo box before casting, since SearcherResult
            // replaces that slot with a panel.
            if ((ind != -1) && (ivCompArr != null) &&
                (ivCompArr[0] instanceof JComboBox)) {
              ((JComboBox<?>) ivCompArr[0]).setSelectedIndex(ind);
            }
          }
        }
      });
      // The combo is built directly on ivNames, so it shows the padded names in list order.
      ivCompArr = new JComponent[] { new JComboBox(ivNames), but };
    } else {
      ivCompArr = new JComponent[] { new JComboBox(ivNames) };
    }
  }

  /**
   * Used by the owner and cohort searchers: returns true when ivVal's ID equals any element of
   * arr, and false for an empty arr. ivVal must hold a non-null Long, because the cast unboxes it.
   */
  public boolean iiMatch(long[] arr) {
    long cval = (Long) ivVal;

    for (int i = 0; i < arr.length; i++) {
      if (arr[i] == (cval)) {
        return true;
      }
    }
    return false;
  }

  // results: 1 = match, 2 = no match, 3 = undecided
  protected int indexIMatch(String cont, String exact, String prefix, String suffix,
      String middle) {
    // Qualifier 2 matches only when the index column is empty (cont is null), and qualifier 1 only
    // when it is filled. Neither looks at ivVal.
    if (ivQual == 2) {
      return cont == null ? 1 : 2;
    }

    if (ivQual == 1) {
      return cont != null ? 1 : 2;
    }

    // Without a value or column content the index test cannot decide, so it returns undecided.
    if ((ivVal == null) || (cont == null)) {
      return 3;
    }

    boolean res = false;

    if (cont != null) {
      // cont is a pipe-separated ID list. The four patterns find the ID as the whole list, at the
      // start, at the end or between two pipes, without matching a longer ID. Example: ivVal 17
      // matches "5|17|9" through "|17|". It does not match "170|3", since none of "17", "17|",
      // "|17" or "|17|" fits.
      res = cont.equals(exact) || cont.startsWith(prefix) ||
          cont.endsWith(suffix) || cont.contains(middle);
    }

    if (ivQual == 3) {
      return res ? 1 : 2;
    }

    // Qualifier 14 is the negation of qualifier 3: a filled column that lacks the ID counts as a
    // match.
    if (ivQual == 14) {
      return !res ? 1 : 2;
    }

    // Any other qualifier stays undecided.
    return 3;
  }

  /**
   * SearcherLine
   */
  public static class SearcherLine extends MausoSearcherIDObject {
    /**
     * Offers the lines of the user's first group, with a '...' chooser. On the server the
     * constructor builds nothing.
     */
    public SearcherLine() {
      if (ProcessDefinition.isClient()) {
        init(LineManager.cvInstance.getActualObjectVector(UserManager.getFirstGroup(),
            false, true),
            true);
      }
    }

    @Override
    public boolean checkWithIndex(Long id, String index) {
      // Reads the line ID from its column in the index row. A result of -1 is passed to the
      // inherited iMatch as null.
      long lineID = ZeileAbstr.getLong(index, IntermediaerHelfer.getIndexSeparator(),
          IntermediaerHelfer.getLineCol(), -1, -1);
      return makeRes(
          iMatch(lineID == -1 ? null : new Long(lineID), null));
    }

    @Override
    public void addWheres(Vector target, Vector columns) {
      String col = "MOS_LINEID";
      // Builds a SQL condition on MOS_LINEID, and ivNOT prefixes NOT. Example: qualifier 3, ivVal
      // 12 and ivNOT false give "MOS_LINEID = 12". Qualifiers 3 and 14 add nothing while ivVal is
      // null.
      if (ivQual == 2) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col + " = \"\"").toString());
      } else if (ivQual == 1) {
        target
            .add(new StringBuffer((ivNOT ? " NOT " : "") + col + " != \"\"").toString());
      } else if ((ivQual == 3) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col + " = " +
            ivVal).toString());

      } else if ((ivQual == 14) && (ivVal != null)) {
        // Qualifier 14 reverses the NOT prefix: with ivNOT false it yields " NOT MOS_LINEID = 12",
        // and with ivNOT true a plain equality.
        target.add(new StringBuffer((ivNOT ? "" : " NOT ") + col + " = " +
            ivVal).toString());
      }
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      return false;
    }

    @Override
    public boolean iiMatch(Object co) {
      // co is the record's MOS_LINEID value. It must be non-null, and it must have the same type
      // as ivVal (a Long after iInit) for equals to succeed.
      return (co.equals(ivVal));
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      return super.getComparableObject(primaryObject, "MOS_LINEID");
    }

    @Override
    public String getTitle() {
      return Babel.get("FS_M_LINE");
    }

    @Override
    public String getDescription() {
      return Babel.get("FS_M_LINE");
    }
  }

  /**
   * SearcherLicense
   */
  public static class SearcherLicense extends MausoSearcherIDObject {
    /**
     * Match patterns for ivVal: the whole ID, ID plus pipe, pipe plus ID, and the pipe-wrapped ID.
     * They are built on the first checkWithIndex call and then reused, so they reflect ivVal as it
     * was at that call.
     */
    private transient String ivLicenseString = null;
    private transient String ivLicenseVString = null;
    private transient String ivLicenseHString = null;
    private transient String ivLicenseMString = null;

    public SearcherLicense() {
      if (ProcessDefinition.isClient()) {
        init(LicenseManager.cvInstance.getActualObjectVector(
            UserManager.getFirstGroup(), false, true), false);
      }
    }

    /**
     * Adds no SQL condition, so license filtering rests on checkWithIndex.
     */
    @Override
    public void addWheres(Vector target, Vector columns) {
    }

    @Override
    public boolean checkWithIndex(Long id, String index) {

      if (ivLicenseString == null) {
        ivLicenseString = (new StringBuffer().append(ivVal)).toString();
        ivLicenseVString = (new StringBuffer().append(ivVal).append("|")).toString();
        ivLicenseMString = (new StringBuffer("|").append(ivVal).append("|"))
            .toString();
        ivLicenseHString = (new StringBuffer("|").append(ivVal)).toString();
      }

      // Takes the license column of the index row (null when empty) and tests it with the shared
      // pattern logic. The arguments follow indexIMatch's order: exact, prefix, suffix, middle.
      return makeRes(indexIMatch(ZeileAbstr.getStringNONEmpty(index,
          IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getLicenseCol(),
          null),
          ivLicenseString,
          ivLicenseVString,
          ivLicenseHString,
          ivLicenseMString));
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      return false;
    }

    @Override
    public boolean iiMatch(Object co) {
      // Returns false for a record without licenses, or while ivVal holds no Long.
      if ((co == null) || !(ivVal instanceof Long))
        return false;

      long myVal = ((Long) ivVal);

      long[] arr = (long[]) co;
      for (int i = 0; i < arr.length; i++) {
        if (arr[i] == myVal) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      // Collects up to three license IDs from the record (MOS_LICID, MOS_LICID2, MOS_LINLICID),
      // drops the null ones and keeps that order. Example: with only the first and third set, the
      // result is {lic1, lic3}. With none set it is null, which iiMatch treats as no match.
      Long lic1 = (Long) super.getComparableObject(primaryObject, "MOS_LICID");
      Long lic2 = (Long) super.getComparableObject(primaryObject, "MOS_LICID2");
      Long lic3 = (Long) super.getComparableObject(primaryObject, "MOS_LINLICID");

      if ((lic1 != null) && (lic2 != null) && (lic3 != null)) {
        return new long[] { lic1.longValue(), lic2.longValue(), lic3.longValue() };
      } else if ((lic1 != null) && (lic2 != null)) {
        return new long[] { lic1.longValue(), lic2.longValue() };
      } else if ((lic1 != null) && (lic3 != null)) {
        return new long[] { lic1.longValue(), lic3.longValue() };
      } else if ((lic2 != null) && (lic3 != null)) {
        return new long[] { lic2.longValue(), lic3.longValue() };
      } else if (lic1 != null) {
        return new long[] { lic1.longValue() };
      } else if (lic2 != null) {
        return new long[] { lic2.longValue() };
      } else if (lic3 != null) {
        return new long[] { lic3.longValue() };
      }
      return null;
    }

    @Override
    public String getTitle() {
      return Babel.get("FS_M_LICENSE");
    }

    @Override
    public String getDescription() {
      return Babel.get("FS_M_LICENSE");
    }
  }

  /**
   * SearcherStrain
   */
  public static class SearcherStrain extends MausoSearcherIDObject {
    /**
     * The same lazily built pattern set as in SearcherLicense, here for the strains column.
     */
    private transient String ivStrainString = null;
    private transient String ivStrainVString = null;
    private transient String ivStrainHString = null;
    private transient String ivStrainMString = null;

    public SearcherStrain() {
      if (ProcessDefinition.isClient()) {
        init(StrainManager.cvInstance.getActualObjectVector(
            UserManager.getFirstGroup(), false, true),
            true);
      }
    }

    @Override
    public void addWheres(Vector target, Vector columns) {
      // Conditions on IDX_STRAINS. Example: qualifier 3 with ivVal 8 gives "IDX_STRAINS LIKE
      // '%|8|%'", and qualifier 14 gives the same with NOT unless ivNOT is set.
      String col = "IDX_STRAINS";
      if (ivQual == 2) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col + " = \"\"").toString());
      } else if (ivQual == 1) {
        target
            .add(new StringBuffer((ivNOT ? " NOT " : "") + col + " != \"\"").toString());
      } else if ((ivQual == 3) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      } else if ((ivQual == 14) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? "" : " NOT ") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      }

    }

    @Override
    public boolean checkWithIndex(Long id, String index) {
      // The patterns are built once from the current ivVal and reused for every row that follows.
      if (ivStrainString == null) {
        ivStrainString = (new StringBuffer().append(ivVal)).toString();
        ivStrainVString = (new StringBuffer().append(ivVal).append("|")).toString();
        ivStrainMString = (new StringBuffer("|").append(ivVal).append("|"))
            .toString();
        ivStrainHString = (new StringBuffer("|").append(ivVal)).toString();
      }

      return makeRes(indexIMatch(ZeileAbstr.getStringNONEmpty(index,
          IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getStrainsCol(),
          null),
          ivStrainString, ivStrainVString, ivStrainHString, ivStrainMString));
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      return false;
    }

    @Override
    public boolean iiMatch(Object co) {
      long cval = (Long) ivVal;
      // The cast expects an IndexObject array, and each element's ivObjectID is compared with
      // ivVal. ivVal must be a non-null Long.
      IndexObject[] arr = (IndexObject[]) co;
      for (int i = 0; i < arr.length; i++) {
        if (arr[i].ivObjectID == (cval)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      return super.getComparableObject(primaryObject, "MOS_STRAIN");
    }

    @Override
    public String getTitle() {
      return Babel.get("FS_M_STRAIN");
    }

    @Override
    public String getDescription() {
      return Babel.get("FS_M_STRAIN");
    }
  }

  /**
   * SearcherOwner
   */
  public static class SearcherOwner extends MausoSearcherIDObject {
    public SearcherOwner() {
      if (ProcessDefinition.isClient()) {
        // The choices are the users of the first group, with a '...' chooser.
        init(UserManager.cvInstance.getActualObjectVector(
            UserManager.getFirstGroup(), false, true),
            true);
      }
    }

    @Override
    public void addWheres(Vector target, Vector columns) {
      // Same condition shapes as for strains, applied to MOS_OWNER. Example: qualifier 1 gives
      // "MOS_OWNER != \"\"".
      String col = "MOS_OWNER";
      if (ivQual == 2) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col + " = \"\"").toString());
      } else if (ivQual == 1) {
        target
            .add(new StringBuffer((ivNOT ? " NOT " : "") + col + " != \"\"").toString());
      } else if ((ivQual == 3) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      } else if ((ivQual == 14) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? "" : " NOT ") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      }

    }

    @Override
    public boolean checkWithIndex(Long id, String index) {
      // Lets every index row pass. afterIndexCheckNecessary asks for the object test whenever
      // DataLayer.USE_DB is false.
      return true;
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      return DataLayer.USE_DB ? false : true;
    }

    @Override
    public boolean iiMatch(Object co) {
      // MOS_OWNER must hold a long array; the base loop compares each entry with ivVal.
      return iiMatch((long[]) co);
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      return super.getComparableObject(primaryObject, "MOS_OWNER");
    }

    @Override
    public String getTitle() {
      return Babel.get("FS_M_OWNER");
    }

    @Override
    public String getDescription() {
      return Babel.get("FS_M_OWNER");
    }
  }

  /**
   * SearcherCohort
   */
  public static class SearcherCohort extends MausoSearcherIDObject {
    public SearcherCohort() {
      if (ProcessDefinition.isClient()) {
        // The choices come from IDObjectGroupManager's cohort list, with no '...' chooser.
        init(IDObjectGroupManager.cvInstance.getAllCohorts(), false);
      }
    }

    @Override
    public void addWheres(Vector target, Vector columns) {
      String col = "MOS_COHORTS";
      if (ivQual == 2) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col + " = \"\"").toString());
      } else if (ivQual == 1) {
        target
            .add(new StringBuffer((ivNOT ? " NOT " : "") + col + " != \"\"").toString());
      } else if ((ivQual == 3) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      } else if ((ivQual == 14) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? "" : " NOT ") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      }
    }

    @Override
    public boolean checkWithIndex(Long id, String index) {
      // Returns true, letting the row through to the object test, only when DataLayer.USE_DB is
      // false.
      return DataLayer.USE_DB ? false : true;
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      return DataLayer.USE_DB ? false : true;
    }

    @Override
    public boolean iiMatch(Object co) {
      // MOS_COHORTS must hold a long array, which is matched against ivVal by the base loop.
      return iiMatch((long[]) co);
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      return super.getComparableObject(primaryObject, "MOS_COHORTS");
    }

    @Override
    public String getTitle() {
      return Babel.get("FS_M_COHORT");
    }

    @Override
    public String getDescription() {
      return Babel.get("FS_M_COHORT");
    }
  }

  /* Experiments */

  public static class SearcherResult extends MausoSearcherIDObject {
    /**
     * Optional second criterion on the result value itself. It is set from the ExpSearchPanel and
     * saved as secondval. On first use it is lowercased and trimmed when it is a String, unless
     * the experiment's EXP_TYPE is 4.
     */
    private transient Object ivSpecificator = null;
    /**
     * Experiment of ivVal. It is loaded once, on the first getComparableObject call that needs it,
     * and then reused for every later record.
     */
    private transient Experiment ivExperiment = null;
    private transient String ivExpString = null;
    private transient String ivExpVString = null;
    private transient String ivExpMString = null;
    private transient String ivExpHString = null;

    public SearcherResult() {
      if (ProcessDefinition.isClient()) {
        // Gathers experiments from the user's first group. Unless that group is "service", it also
        // adds experiments from "service", so members of other groups are offered those too.
        Vector v = new Vector();

        ExperimentManager.cvInstance.addActualObjectVector(v,
            UserManager.getFirstGroup(), false, true);

        if (!UserManager.getFirstGroup().equals("service")) {
          ExperimentManager.cvInstance.addActualObjectVector(v, "service",
              false, true);
        }

        init(v, false);

        if ((ivCompArr != null) && (ivCompArr[0] != null)) {
          // Wraps the combo in an ExpSearchPanel that also edits ivSpecificator. From here on
          // ivCompArr[0] is that panel, which is what fillComponents and fillFromComponents
          // expect.
          ivCompArr[0] = new ExpSearchPanel((JComboBox) ivCompArr[0], ivIDObjects);
        }
      }
    }

    @Override
    public void addWheres(Vector target, Vector columns) {
      // Same condition shapes as for strains, on IDX_RESULTS. ivSpecificator has no SQL form.
      String col = "IDX_RESULTS";
      if (ivQual == 2) {
        target
            .add(new StringBuffer((ivNOT ? " NOT " : "") + col + " = \"\"").toString());
      } else if (ivQual == 1) {
        target
            .add(new StringBuffer((ivNOT ? " NOT " : "") + col + " != \"\"").toString());
      } else if ((ivQual == 3) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      } else if ((ivQual == 14) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? "" : " NOT ") + col +
            " LIKE '%|" +
            ivVal + "|%'").toString());
      }
    }

    @Override
    public boolean checkWithIndex(Long id, String index) {
      // Builds the patterns once from the current ivVal.
      if (ivExpString == null) {
        ivExpString = (new StringBuffer().append(ivVal)).toString();
        ivExpVString = (new StringBuffer().append(ivVal).append("|")).toString();
        ivExpMString = (new StringBuffer("|").append(ivVal).append("|"))
            .toString();
        ivExpHString = (new StringBuffer("|").append(ivVal)).toString();
      }

      return makeRes(indexIMatch(
          ZeileAbstr.getStringNONEmpty(index, IntermediaerHelfer.getIndexSeparator(),
              IntermediaerHelfer.getResultsCol(), null)));
    }

    /**
     * Works like the base indexIMatch on the results column with the cached patterns. For
     * qualifiers other than 1, 2, 3 and 14 it reports a match when a specificator is set, and
     * otherwise undecided.
     */
    private int indexIMatch(String cont) {
      if (ivQual == 2) {
        return cont == null ? 1 : 2;
      }

      if (ivQual == 1) {
        return cont != null ? 1 : 2;
      }

      if ((ivVal == null) || (cont == null)) {
        return 3;
      }

      boolean res = false;

      if (cont != null) {
        res = cont.equals(ivExpString) || cont.startsWith(ivExpVString) ||
            cont.endsWith(ivExpHString) || cont.contains(ivExpMString);
      }

      if (ivQual == 3) {
        return res ? 1 : 2;
      }

      if (ivQual == 14) {
        return !res ? 1 : 2;
      }

      return ivSpecificator != null ? 1 : 3;
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      // Asks for a per-record test only without the database and only when ivSpecificator is set.
      // The index test above compares experiment IDs only, not result values.
      return (!DataLayer.USE_DB) && (ivSpecificator != null);
    }

    @Override
    public void getValXML(StringBuilder msb) {
      // Adds secondval after val, serialising the specificator with
      // IDObjectXMLHandler.getTransport. iInit reads both attributes back.
      super.getValXML(msb);
      if (ivSpecificator != null)
        msb.append(" ").append("secondval").append("=\"")
            .append(IDObjectXMLHandler.getTransport(ivSpecificator, true, true))
            .append("\"");
    }

    @Override
    public void iInit(XMLNode node) {
      super.iInit(node);
      String val = node.getAttributeValue("secondval", null);
      if (val != null)
        ivSpecificator = IDObjectXMLHandler.getObject(val, null, true);
    }

    @Override
    public int[] getPossibleQuals() {
      // Offers only equality qualifiers; getQualString relabels qualifier 3.
      return ONLY_EQUALS;
    }

    @Override
    public int iMatch(Object comparableObject, Object originalObject) {
      // getComparableObject yields a Boolean here. With qualifier 3, true means match and false
      // means no match. A null value or any other qualifier stays undecided.
      if ((ivQual == 3) && (comparableObject instanceof Boolean)) {
        Boolean booli = (Boolean) comparableObject;
        return booli.booleanValue() ? 1 : 2;
      }

      return 3;
    }

    @Override
    public boolean iiMatch(Object co) {
      return false;
    }

    @Override
    public String getQualString(int qual) {
      if (qual == 3) {
        return Babel.get("SD_QUAL_FOR_EXPERIMENT");
      }
      return super.getQualString(qual);
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      // Looks in the mouse's MOS_MRESULTS for a result of experiment ivVal, and tests the
      // specificator when one is set. On the client the answer is Boolean true or false; otherwise
      // it is true or null.
      if (primaryObject instanceof Mouse) {
        Mouse mouse = (Mouse) primaryObject;
        long expID = ((Long) ivVal).longValue();
        if (ProcessDefinition.isClient()) {
          // Loads the experiment once for the whole search, using the group of the first mouse
          // tested. A String specificator is normalised to lower case without surrounding spaces
          // unless EXP_TYPE is 4, and it stays normalised afterwards, including when written to
          // XML.
          if ((ivSpecificator != null) && (ivExperiment == null)) {
            ivExperiment = Experiment.getExperiment(expID, mouse.getGroup());
            if ((ivSpecificator instanceof String) && (ivExperiment != null) &&
                ivExperiment.getInt("EXP_TYPE", -1) != 4) {
              ivSpecificator = ((String) ivSpecificator).toLowerCase().trim();
            }
          }
          Vector v = (Vector) mouse.get("MOS_MRESULTS");
          if (v != null) {
            Iterator iter = v.iterator();
            while (iter.hasNext()) {
              MResult mresult = (MResult) iter.next();
              if (expID == mresult.getExperimentID()) {
                if (ivSpecificator != null) {
                  // MResult.searchMatch receives the experiment type, or -1 when the experiment
                  // could not be loaded.
                  if (mresult.searchMatch(ivSpecificator, ivExperiment != null ? ivExperiment.getInt("EXP_TYPE", -1) : -1)) {
                    return true;
                  }
                } else {
                  return true;
                }
              }
            }
          }
          return false;
        } else {
          if (ivVal == null) {
            return null;
          }

          // Same lazy load and normalisation as in the client branch.
          if ((ivSpecificator != null) && (ivExperiment == null)) {
            ivExperiment = Experiment.getExperiment(expID, mouse.getGroup());
            if ((ivSpecificator instanceof String) && (ivExperiment != null) &&
                ivExperiment.getInt("EXP_TYPE", -1) != 4) {
              ivSpecificator = ((String) ivSpecificator).toLowerCase().trim();
            }
          }
          Vector v = (Vector) mouse.get("MOS_MRESULTS");
          if (v != null) {
            Iterator iter = v.iterator();
            while (iter.hasNext()) {
              MResult mresult = (MResult) iter.next();
              if (expID == mresult.getExperimentID()) {
                if (ivSpecificator != null) {
                  if (mresult.searchMatch(ivSpecificator, ivExperiment != null ? ivExperiment.getInt("EXP_TYPE", -1) : -1)) {
                    return true;
                  }
                } else {
                  return true;
                }
              }
            }
            return null;
          }
        }
      }
      return null;
    }

    @Override
    public String getTitle() {
      return Babel.get("SD_RESULT");
    }

    @Override
    public String getDescription() {
      return Babel.get("SD_RESULT");
    }

    @Override
    public void fillFromComponents(JComponent[] carr) {
      // Clears both the value and the specificator first, so a missing panel leaves the searcher
      // empty.
      ivVal = null;
      ivSpecificator = null;
      if ((carr == null) || (carr.length < 1)) {
        return;
      }

      if (carr[0] instanceof ExpSearchPanel) {
        ExpSearchPanel esp = (ExpSearchPanel) carr[0];
        ivVal = esp.getExpID();
        ivSpecificator = esp.getSpecificator();
      }
    }

    @Override
    public String getValueDisplay() {
      // Example: experiment " Weight " with a specificator shows "Weight" in quotes, then the
      // SD_IS text, then the panel's representation in brackets.
      if (needsObject()) {
        if (ivVal == null) {
          return "";
        }

        String name = "";
        int sel = ivValues.indexOf(ivVal);

        if (sel != -1) {
          name = new StringBuffer("\"").append(((String) ivNames.elementAt(sel))
              .trim()).append("\"").toString();
          if (ivSpecificator != null) {
            return new StringBuffer(name).append(" ").append(Babel.get("SD_IS"))
                .append(" [").append(ExpSearchPanel.getRepresentation(ivSpecificator))
                .append("]")
                .toString();
          } else {
            return name;
          }
        }
      }
      return "";
    }

    @Override
    public void fillComponents(JComponent[] carr) {
      if ((carr == null) || (carr.length < 1)) {
        return;
      }

      if (!(carr[0] instanceof ExpSearchPanel)) {
        return;
      }

      // adapt receives the row index and the specificator, so the panel shows both.
      if (ivVal != null) {
        int sel = ivValues.indexOf(ivVal);

        if (sel != -1) {
          ExpSearchPanel esp = (ExpSearchPanel) carr[0];
          esp.adapt(sel, ivSpecificator);
        }
      }
    }
  }

  public static class SearcherSymptomList extends MausoSearcherIDObject {
    /**
     * Index patterns for this searcher's experiment ID. The initializer calls the overridable
     * getExpID during construction, so subclass overrides take effect. Those overrides must not
     * read subclass fields, because those fields are not yet set at that point.
     */
    private String[] ivIDArr = getIDArr(getExpID());

    // patterns for the id as whole index, at the start, in the middle and at the end
    protected static String[] getIDArr(long expID) {
      // Example: -42 gives "-42", "-42|", "|-42|" and "|-42".
      return new String[] { (new StringBuffer(String.valueOf(expID))).toString(),
          (new StringBuffer(String.valueOf(expID)).append("|")).toString(),
          (new StringBuffer("|").append(expID).append("|")).toString(),
          (new StringBuffer("|").append(expID)).toString() };
    }

    /**
     * cont must be non-null. The array slots follow getIDArr's order, not the exact, prefix,
     * suffix, middle order of the base indexIMatch.
     */
    protected static boolean matchArr(String cont, String[] arr) {
      if (cont.equals(arr[0]) || cont.startsWith(arr[1]) || cont.contains(arr[2]) ||
          cont.endsWith(arr[3])) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Builds no choice lists or widgets; this searcher works with qualifiers alone and never uses
     * ivVal.
     */
    public SearcherSymptomList() {
      ProcessDefinition.isClient();
    }

    @Override
    public void addWheres(Vector target, Vector columns) {
      // Qualifier 1 requires the experiment ID in IDX_RESULTS, and qualifier 2 requires its
      // absence (NOT LIKE); ivNOT flips either. Example for -42 with qualifier 1: "IDX_RESULTS
      // LIKE '%|-42|%'".
      String col = "IDX_RESULTS";
      if (ivQual == 1) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col +
            " LIKE '%|" +
            getExpID() +
            "|%'").toString());
      } else if (ivQual == 2) {
        target.add(new StringBuffer((ivNOT ? "" : " NOT ") + col +
            " LIKE '%|" +
            getExpID() +
            "|%'").toString());
      }
    }

    @Override
    public boolean checkWithIndex(Long id, String index) {
      return makeRes(indexIMatch(
          ZeileAbstr.getStringNONEmpty(index, IntermediaerHelfer.getIndexSeparator(),
              IntermediaerHelfer.getResultsCol(), null),
          ivIDArr));
    }

    protected long getExpID() {
      return -42L;
    }

    private int indexIMatch(String cont, String[] idarr) {
      if (ivQual == 2) {
        // Qualifier 2 matches when the results column is empty or lacks the ID; qualifier 1
        // matches only when it contains it. Any other qualifier is undecided.
        return ((cont == null) || !matchArr(cont, idarr)) ? 1 : 2;
      }

      if (ivQual == 1) {
        return ((cont != null) && matchArr(cont, idarr)) ? 1 : 2;
      }

      return 3;
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      return false;
    }

    @Override
    public int[] getPossibleQuals() {
      return ONLY_SET_QUALS;
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      // A Mouse and a HashMap of fields are read the same way. On the client the result is a
      // Boolean telling whether any MResult has this experiment ID; otherwise it is null.
      if (primaryObject instanceof Mouse) {
        Mouse mouse = (Mouse) primaryObject;
        long expID = getExpID();
        if (ProcessDefinition.isClient()) {
          Vector v = (Vector) mouse.get("MOS_MRESULTS");
          if (v != null) {
            Iterator iter = v.iterator();
            while (iter.hasNext()) {
              MResult mresult = (MResult) iter.next();
              if (expID == mresult.getExperimentID()) {
                return true;
              }
            }
          }
          return false;
        }
      } else if (primaryObject instanceof HashMap) {
        HashMap mouse = (HashMap) primaryObject;
        long expID = getExpID();
        if (ProcessDefinition.isClient()) {
          Vector v = (Vector) mouse.get("MOS_MRESULTS");
          if (v != null) {
            Iterator iter = v.iterator();
            MResult mresult;
            while (iter.hasNext()) {
              mresult = (MResult) iter.next();
              if (expID == mresult.getExperimentID()) {
                return true;
              }
            }
          }
          return false;
        }
      }
      return null;
    }

    protected String getBabel() {
      return "CAG_COL_MODE_SYMPTOM";
    }

    @Override
    public String getTitle() {
      return Babel.get(getBabel());
    }

    @Override
    public String getDescription() {
      return Babel.get(getBabel());
    }

    @Override
    public void fillComponents(JComponent[] carr) {
    }

    @Override
    public void fillFromComponents(JComponent[] carr) {
      // There is no value to read, so ivVal is only cleared.
      ivVal = null;
    }

    @Override
    public String getValueDisplay() {
      return "";
    }

    @Override
    public int iMatch(Object comparableObject, Object originalObject) {
      // A null comparable value counts as absent: it matches qualifier 2 and fails qualifier 1.
      if (ivQual == 2) {
        final Boolean true_ = Boolean.valueOf(true);

        return !true_.equals(comparableObject) ? 1 : 2;
      }
      if (ivQual == 1) {
        final Boolean true_ = Boolean.valueOf(true);
        return true_.equals(comparableObject) ? 1 : 2;
      }
      return 3;
    }

    @Override
    public boolean iiMatch(Object co) {
      return false;
    }
  }

  /**
   * Same search as SearcherSymptomList for experiment ID -43, with its own title key. The ID feeds
   * both the SQL condition and the index patterns.
   */
  public static class SearcherWurfBeurteilung extends SearcherSymptomList {
    @Override
    protected long getExpID() {
      return -43L;
    }

    @Override
    protected String getBabel() {
      return "TASK_TS_EVAL_D1_WURFBEURTEILUNG";
    }
  }

  /**
   * Same search as SearcherSymptomList for experiment ID -44, with its own title key.
   */
  public static class SearcherAbsetzBeurteilung
      extends SearcherSymptomList {
    @Override
    protected long getExpID() {
      return -44L;
    }

    @Override
    protected String getBabel() {
      return "TASK_TS_EVAL_D1_ABSETZBEURTEILUNG";
    }
  }

  /**
   * Same search as SearcherSymptomList for experiment ID -45, with its own title key.
   */
  public static class SearcherEinzeltierBeurteilung
      extends SearcherSymptomList {
    @Override
    protected long getExpID() {
      return -45L;
    }

    @Override
    protected String getBabel() {
      return "TASK_TS_EVAL_D1_BEURTEILUNG_EINZELTIER";
    }
  }

  /**
   * Searches embryo-transfer results (experiment ID -46) with the date qualifiers from
   * MausoSearcherDate. The search can be limited to one line held in ivLineID, where -1 means any
   * line.
   */
  public static class SearcherEmbryoTransfer extends MausoSearcherDate {
    private String[] ivIDArr = SearcherSymptomList
            .getIDArr(-46L);
    /**
     * These static choice lists and the line panel are shared by every instance. The first
     * client-side constructor builds them once; index 0 is a blank entry meaning no line.
     */
    private static Vector cvNames = null;
    private static Vector cvValues = null;
    private static Vector cvIDObjects = null;
    private static JPanel cvSubLinePanel = null;
    private static JComboBox cvLinesCombo = null;
    public long ivLineID = -1;

    public SearcherEmbryoTransfer() {
      if (ProcessDefinition.isClient()) {
        if (cvNames == null) {
          // Loads the objects of type 7 for the first group and sorts them by natural order. Later
          // code casts them to Line.
          cvIDObjects = ObjectStore.getActualObjects(7,
              UserManager.getFirstGroup());
          Collections.sort(cvIDObjects);

          cvNames = new Vector();
          cvValues = new Vector();

          IDObject ido;
          for (Iterator iter = cvIDObjects.iterator(); iter.hasNext();) {
            ido = (IDObject) iter.next();

            cvNames.add(new StringBuffer(" " +
                ido.getBrowseNameInclServicePrefix() + " ").toString());
            cvValues.add(ido.getLongID());
          }
          // Prepends a placeholder at index 0 in all three vectors after the loop, so combo index
          // i still maps to cvIDObjects index i. Index 0 means no line filter.
          cvIDObjects.insertElementAt(NULLObject.INSTANCE, 0);
          cvNames.insertElementAt("", 0);
          cvValues.insertElementAt(new Long(-1), 0);

          cvSubLinePanel = new JPanel(new BorderLayout(UIDef.INNER_RAND,
              UIDef.INNER_RAND));
          cvSubLinePanel.setOpaque(false);
          cvSubLinePanel.add(BorderLayout.WEST, new JLabel(Babel.get("FS_M_LINE")));
          cvLinesCombo = new JComboBox(cvNames);
          cvSubLinePanel.add(BorderLayout.CENTER, cvLinesCombo);
        }
      }
    }

    @Override
    public int[] getPossibleQuals() {
      return DATE_QUALS;
    }

    @Override
    public void getValXML(StringBuilder msb) {
      super.getValXML(msb);
      if (ivLineID != -1) {
        msb.append(" ").append("thirdval").append("=\"")
            .append(ivLineID).append("\"");
      }
    }

    @Override
    public void iInit(XMLNode node) {
      super.iInit(node);
      String thirdVal = node.getAttributeValue("thirdval", null);
      if (thirdVal != null) {
        ivLineID = Long.parseLong(thirdVal);
      }
    }

    @Override
    public JComponent[] getDialogComponent() {
      JComponent[] carr = null;
      // Uses the date selectors inherited from MausoSearcherDate; the line combo is offered
      // separately through fillSubLineTarget.
      if (needsTwoObjects()) {
        carr = new JComponent[2];
        carr[0] = cvFirstSelector;
        carr[1] = cvSecondSelector;
      } else if (needsObject()) {
        carr = new JComponent[1];
        carr[0] = cvFirstSelector;
      }
      return carr;
    }

    @Override
    public void fillComponents(JComponent[] carr) {
      super.fillComponents(carr);
      // Scans from index 1 to skip the placeholder and stops at the first line whose ID is
      // ivLineID. An unset or unknown line selects the blank row 0.
      int selInd = 0;
      if (ivLineID != -1) {
        if (cvIDObjects.size() > 1) {
          for (int i = 1; (i < cvIDObjects.size()) && (selInd == 0); i++) {
            Line line = (Line) cvIDObjects.elementAt(i);
            if (line.getID() == ivLineID) {
              selInd = i;
            }
          }
        }
      }
      cvLinesCombo.setSelectedIndex(selInd);
    }

    @Override
    public void fillSubLineTarget(Vector subLineTarget) {
      // The line panel appears for every qualifier except 0 and 2, the same set that
      // fillFromComponents reads a line for.
      if ((ivQual != 0) && (ivQual != 2)) {
        subLineTarget.add(cvSubLinePanel);
      }
    }

    @Override
    public void fillFromComponents(JComponent[] carr) {
      super.fillFromComponents(carr);
      // Resets the line first. It is read back only for those qualifiers, and only when a real row
      // above 0 is selected.
      ivLineID = -1;
      if ((ivQual != 0) && (ivQual != 2) &&
          (cvLinesCombo != null) && (cvLinesCombo.getSelectedIndex() > 0)) {
        Line line = (Line) cvIDObjects.elementAt(cvLinesCombo.getSelectedIndex());
        if (line != null) {
          ivLineID = line.getID();
        }
      }
    }

    @Override
    public String getTableTitle() {
      // Example: with line "B6" selected, the title is the EMBRYO_TRANSFER text followed by "
      // (B6)". A line that can no longer be found shows as "(?)".
      if (ivLineID != -1) {
        StringBuilder msb = new StringBuilder();
        msb.append(Babel.get("EMBRYO_TRANSFER")).append(" (");
        Line line = (Line) ObjectStore.getClientObject(7, ivLineID,
            UserManager.getFirstGroup());
        if (line != null) {
          msb.append(line.getBrowseNameInclServicePrefix());
        } else {
          msb.append("?");
        }
        msb.append(")");
        return msb.toString();
      } else {
        return getTitle();
      }
    }

    @Override
    public String getTitle() {
      return Babel.get("EMBRYO_TRANSFER");
    }

    @Override
    public String[] getQualBabels() {
      return SPECIAL_DATE_QUAL_BABELS;
    }

    @Override
    public Object getComparableObject(Object primaryObject) { // e.g. mouse
      if (primaryObject instanceof Mouse) {
        Mouse mouse = (Mouse) primaryObject;
        return mouse.get("MOS_MRESULTS");
      } else if (primaryObject instanceof HashMap) {
        HashMap hm = (HashMap) primaryObject;
        return hm.get("MOS_MRESULTS");
      }
      return null;
    }

    @Override
    public int iMatch(Object comparableObject, Object originalObject) {
      // With no results list, qualifier 2 matches and every other qualifier fails.
      if (comparableObject == null) {
        return ivQual == 2 ? 1 : 2;
      }
      Vector v = (Vector) comparableObject;
      Iterator iter = v.iterator();
      MResult mresult;
      // Looks for an embryo-transfer result on the selected line whose date satisfies the
      // qualifier; qualifier 1 needs only its presence. A missing first value, or a missing second
      // value for two-value qualifiers, leaves the outcome undecided.
      while (iter.hasNext()) {
        mresult = (MResult) iter.next();
        if (-46L == mresult.getExperimentID()) {
          if (passtLinie(mresult)) {
            if (ivQual == 1) {
              return 1;
            }
            if (ivVal == null) {
              return 3;
            }
            if (needsTwoObjects() && (ivSecondVal == null)) {
              return 3;
            }
            if (iiMatch(mresult.ivDate) == 1) {
              return 1;
            }
          }
        }
      }

      return 2;
    }

    /**
     * Parses the result's stored text with MResEmbryoTransfer to get its line. Without a line
     * filter every result passes, and an empty text never passes.
     */
    private boolean passtLinie(MResult mresult) {
      if (ivLineID == -1) {
        return true;
      }
      String rep = (String) mresult.ivResult;
      if ((rep == null) || (rep.length() == 0)) {
        return false;
      }
      MResEmbryoTransfer embTr = new MResEmbryoTransfer(rep);
      if (embTr.ivLineID == ivLineID) {
        return true;
      }
      return false;
    }

    @Override
    public String getDescription() {
      return null;
    }

    @Override
    public void addWheres(Vector target, Vector columns) {
      String col = "IDX_RESULTS";
      // Presence and absence of -46 in IDX_RESULTS become LIKE and NOT LIKE conditions, added only
      // once ivVal is set; ivNOT flips them.
      if ((ivQual == 2) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? "" : " NOT ") + col +
            " LIKE '%|" +
            -46L +
            "|%'").toString());
      } else if ((ivQual == 1) && (ivVal != null)) {
        target.add(new StringBuffer((ivNOT ? " NOT " : "") + col +
            " LIKE '%|" +
            -46L +
            "|%'").toString());
      }

      // Requests MOS_MRESULTS and MOS_LINEID for date qualifiers or an active line filter, the
      // same cases in which afterIndexCheckNecessary asks for the object test that iMatch
      // performs.
      if ((ArrayHelper.findIndexInArray(ivQual, ONLY_SET_QUALS) == -1) ||
          (ivLineID != -1)) {
        columns.add("MOS_MRESULTS");
        columns.add("MOS_LINEID");
      }
    }

    @Override
    public boolean checkWithIndex(Long id, String index) {
      return makeRes(indexIMatch(
          ZeileAbstr.getStringNONEmpty(index, IntermediaerHelfer.getIndexSeparator(),
              IntermediaerHelfer.getResultsCol(), null)));
    }

    private int indexIMatch(String cont) {
      // Qualifier 2 matches when -46 is absent from the results column. Qualifier 1 and every date
      // qualifier need it present; the date itself is tested by iMatch.
      if (ivQual == 2) {
        return ((cont == null) || !SearcherSymptomList.matchArr(cont, ivIDArr)) ? 1 : 2;
      }

      if ((ivQual == 1) ||
          (ArrayHelper.findIndexInArray(ivQual, getPossibleQuals()) != -1)) {
        return ((cont != null) && SearcherSymptomList.matchArr(cont, ivIDArr)) ? 1 : 2;
      }
      return 3;
    }

    @Override
    public boolean afterIndexCheckNecessary() {
      // Only set-type qualifiers without a line filter are settled by the index; every other case
      // needs the result objects.
      return !((ArrayHelper.findIndexInArray(ivQual, ONLY_SET_QUALS) != -1) &&
          (ivLineID == -1));
    }
  }
}
