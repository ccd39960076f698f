package mausoleum.tables;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.IdentifiableObject;
import de.mellerel.netobjects.objectstore.LifeStateReporter;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import mausoleum.cage.Cage;
import mausoleum.gui.MDisposable;
import mausoleum.gui.MToggleButton;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.helper.WindowUtils;
import mausoleum.helper.Zeile;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.sensitives.ChangeSensitive;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.rack.ExtendedRackPos;
import mausoleum.rack.frame.RackFrame;
import mausoleum.rack.frame.RackFrameMouseManager;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.CopyRequester;
import mausoleum.requester.preferences.Preferences;
import mausoleum.tables.models.MTCage;
import mausoleum.tables.models.MTMouse;
import mausoleum.tables.models.MTTaskInSchedule;
import mausoleum.tables.sorting.ExtendedSortDialog;
import mausoleum.tables.sorting.MultiSortEntry;
import mausoleum.task.DisplayTask;
import mausoleum.ui.UIDef;

/**
 * Abstraktes Tablemodel f√ºr Mausoleum Tabellen
 */
public abstract class MausoleumTableModel implements TableModel, TableCellRenderer,
                                                     ObjectConsumer, ActionListener,
                                                     MouseListener, MouseMotionListener,
                                                     KeyListener, MDisposable {
  public static final String COM_OWN = "OWN";
  public static final String COM_VISIBILITY = "VISIBILITY";

  public static final String STR_ID, STR_FKEY, STR_GROUP, STR_START, STR_END;
  public static final String TT_ID, TT_FKEY, TT_GROUP, TT_START, TT_END;

  private static final String[] TT_DICT;

  // zu ladene Spaltennamen
  private static final String[] POSSIBLES, SORTABLES, EDITABLES, FILTERABLES;

  // HashMap fuer General Columns
  public final static HashMap GENERAL_PLAIN_SORTINGS;

  private final static Boolean EMPTY_SIGNAL, NON_EMPTY_SIGNAL;

  public final static int FILTER_COMBO_ALL = 0,
                          FILTER_COMBO_EMPTY = 1,
                          FILTER_COMBO_NON_EMPTY = 2,
                          FILTER_COMBO_CONTAINING = 3,
                          FILTER_COMBO_NOT_CONTAINING = 4;

  public static final Border EDITABLE_BORDER;
  public static final Integer EINS, NULL_INT;

  static {
    STR_ID = "ID";
    STR_FKEY = "FKEY";
    STR_GROUP = "GROUP";
    STR_START = "START";
    STR_END = "END";

    TT_ID = "MTM_TT_ID";
    TT_FKEY = "MTM_TT_FKEY";
    TT_GROUP = "MTM_TT_GROUP";
    TT_START = "MTC_TT_START";
    TT_END = "MTC_TT_END";

    TT_DICT = new String[] {
      STR_ID,    TT_ID,
      STR_FKEY,  TT_FKEY,
      STR_GROUP, TT_GROUP,
      STR_START, TT_START,
      STR_END,   TT_END
    };

    POSSIBLES = new String[] {STR_ID, STR_FKEY, STR_GROUP, STR_START, STR_END};
    SORTABLES = new String[] {STR_ID, STR_FKEY, STR_GROUP, STR_START, STR_END};
    // General columns are never editable. ID and FKEY are neither filterable nor splittable, since
    // FILTERABLES also serves getAllSplitableCols.
    EDITABLES = new String[0];
    FILTERABLES = new String[] {STR_GROUP, STR_START, STR_END};

    GENERAL_PLAIN_SORTINGS = new HashMap();

    GENERAL_PLAIN_SORTINGS.put(STR_START, "IDO_START_DATE");
    GENERAL_PLAIN_SORTINGS.put(STR_END, "IDO_END_DATE");
    GENERAL_PLAIN_SORTINGS.put(STR_FKEY, "IDO_FKEY");
    GENERAL_PLAIN_SORTINGS.put(STR_GROUP, "IDO_GROUP");
    GENERAL_PLAIN_SORTINGS.put(STR_ID, "IDO_ID");

    // Explicit new Boolean instances, because filterByCombos tests these markers with ==. A
    // Boolean.TRUE or FALSE arriving as an ordinary combo value can therefore never be taken for
    // the empty or non-empty filter.
    EMPTY_SIGNAL = new Boolean(true);
    NON_EMPTY_SIGNAL = new Boolean(false);

    EDITABLE_BORDER = new LineBorder(Color.yellow, 1);

    EINS = new Integer(1);
    NULL_INT = new Integer(0);
  }

  public static boolean isGeneralColDef(String val) {
    if (val != null) {
      for (int i = 0; i < POSSIBLES.length; i++)
        if (POSSIBLES[i].equals(val))
          return true;
      return false;
    } else
      return false;
  }

  /**
   * Null and whitespace-only strings are empty; any other object, such as an icon, is not.
   */
  private static boolean isEmptyVal(Object val) {
    if (val != null) {
      if (val instanceof String) {
        String s = (String)val;
        if (s.trim().length() == 0)
          return true;
        else
          return false;
      } else
        return false;
    } else
      return true;
  }

  /**
   * Built at run time rather than written as a literal, so every model locks on its own String
   * instance; a literal would be interned and shared by all models. Locking is by identity, so
   * even equal texts from the same millisecond are separate locks.
   */
  public final String ivMUTEX = new StringBuffer("MUTEX").append(MilliSpender.getMillis()).toString();

  // Liste von allen Objekten, die tatsaechlich in der Tabelle angezeigt sind
  public final Vector ivObjects;

  // Liste von allen Objekten, die in der Tabelle angezeigt werden koennen
  // (unabhaengig von Sichtbarkeit und OwnerStatus
  public final Vector ivOriginalObjects;

  // Liste von Integers der Indices der selektierten Objekte
  public final TreeSet ivSelectedRows;

  private MausoleumTableLabel ivLabel;

  protected String[] ivColumnNames;

  public final HashSet ivColouredColumns;

  private boolean ivIsSubDisplay, ivIsExecutable;

  // Man selektiert nur die eigenen Objekte
  protected boolean ivFilterByVisibility, ivOwnedObjects;

  // Type laut de.mellerel.netobjects.objectstore.IDObject
  private int ivObjectType;

  // die Javatabelle
  private JTable ivTable;

  // Control-Instanz
  public MausoleumTable ivMausoleumTable;

  // 1 oder -1, je nachdem ob zuletzt gen oder abst sortiert wurde
  protected int ivSortFaktor;

  // array of last used sort columns
  private String[] ivLastSortColNames;
  
  private boolean[] ivLastSortInverteds;

  // alle Objecte, die sich fuer die Allanzeige des ownStatus anmelden
  private final Vector ivOwnAllListeners;

  // alle Objecte, die sich fuer Selektionsaenderungen anmelden
  private final Vector ivSelectionListeners;

  // startindex fuer Dragging
  private int ivDragStart;

  // startindex fuer shift
  private int ivLastPressed;

  private ExtendedRackPos ivExtendedRackPos;

  // Anzeige bei Filter
  public boolean ivFilterVerwendet;

  // filterbare werte fuer jede ueberhaupt filterbare Spalte
  public Hashtable ivFilterableValues;

  // gesetzter filterwert fuer jede filterbare Spalte
  public Hashtable ivFilterValues;

  // Label, mit dem die Filtercombosrenderer gemalt werden
  private MausoleumTableLabel ivFilterLabel;

  public boolean ivUseDefaultFontSize;

  public boolean ivStoreSettingsUponChange;

  public HeaderRenderer ivAktHeaderRenderer;

  // benutzerdefinierte Filtertexte je Spalte
  private final HashMap ivFilterSpecifiedStrings;

  // Gruppe, nach der gefiltert wird
  private String ivGroupFilter;

  public boolean ivOwnerFiltered;

  // Must-Eintraege der Combos
  private final HashMap ivComboMusts;

  public boolean ivAdjustInspector;

  JMenuItem ivNormalTrafficItem, ivExtendedTrafficItem;

  public MausoleumTableModel() {
    ivObjects = new Vector();
    ivOriginalObjects = new Vector();

    ivSelectedRows = new TreeSet();
    ivLabel = new MausoleumTableLabel();
    ivColumnNames = null;
    ivColouredColumns = new HashSet();
    ivIsSubDisplay = false;
    ivIsExecutable = true;
    // The subclass hooks called in this constructor (ichWillEinenSichtbarkeitsKnopf,
    // ichWillEinenOwnerKnopf, getConsumertypes, getDefaultColumnNames, getServedClass and the
    // others) run before the subclass's own field initializers. They must therefore not depend on
    // subclass instance fields.
    ivFilterByVisibility = ichWillEinenSichtbarkeitsKnopf();
    ivOwnedObjects = ichWillEinenOwnerKnopf();
    ivObjectType = -1;
    ivTable = null;
    ivMausoleumTable = null;
    ivSortFaktor = 1;
    ivLastSortColNames = null;
    ivOwnAllListeners = new Vector();
    ivSelectionListeners = new Vector();
    ivDragStart = -1;
    ivLastPressed = -1;
    ivExtendedRackPos = null;
    ivFilterVerwendet = false;
    ivFilterableValues = null;
    ivFilterValues = null;
    ivFilterLabel = new MausoleumTableLabel();
    ivUseDefaultFontSize = false;
    ivStoreSettingsUponChange = true;
    ivAktHeaderRenderer = null;
    ivFilterSpecifiedStrings = new HashMap();
    ivGroupFilter = null;
    ivOwnerFiltered = false;
    ivComboMusts = new HashMap();
    ivAdjustInspector = true;
    ivNormalTrafficItem = ivExtendedTrafficItem = null;

    ivLabel.setOpaque(true);
    try {
      ObjectStoreClient.addConsumer(this, getConsumertypes());
      // Column names come from the stored table definition and fall back to the defaults; both
      // pass through checkColumns. A failure is logged and leaves the model with whatever was set
      // so far.
      TableDefinitionObjectExtended tdo = DefaultManager.getTableDefinitionObject(this);
      String[] coloreds = null;
      if (tdo != null) {
        ivColumnNames = checkColumns(tdo.ivNames);
        coloreds = checkColumns(tdo.ivColoredNames);
      }
      if (ivColumnNames == null)
        ivColumnNames = checkColumns(getDefaultColumnNames());
      if (coloreds == null)
        coloreds = checkColumns(getDefaultColorableColumns());

      if (coloreds != null)
        for (int i = 0; i < coloreds.length; i++)
          ivColouredColumns.add(coloreds[i]);

      Integer typeid = IDObject.getTypeByClass(getServedClass());
      if (typeid != null)
        ivObjectType = typeid.intValue();
    } catch (Exception e) {
      Log.error("Kacke MausoleumTableModel Initializer", e, this);
    }
    ivZoom = DefaultManager.getTableZoom(this);
    ivZoomIndex = ArrayHelper.finddoubleInArray(ivZoom, Preferences.ZOOM_FACTORS);
  }

  public void mDispose() {
    // Unregisters first, so no object-store callbacks reach the model while its lists are torn
    // down.
    ObjectStoreClient.removeConsumer(this, getConsumertypes());
    ivObjects.clear();
    ivOriginalObjects.clear();
    ivSelectedRows.clear();
    ivLabel.dispose();
    ivColumnNames = null;
    ivColouredColumns.clear();
    ivTable = null;
    ivMausoleumTable = null;
    ivLastSortColNames = null;
    ivOwnAllListeners.clear();
    ivSelectionListeners.clear();
    if (ivExtendedRackPos != null) {
      ivExtendedRackPos.mDispose();
      ivExtendedRackPos = null;
    }
    if (ivFilterableValues != null) {
      ivFilterableValues.clear();
      ivFilterableValues = null;
    }
    if (ivFilterValues != null) {
      ivFilterValues.clear();
      ivFilterValues = null;
    }
    if (ivFilterLabel != null) {
      ivFilterLabel.dispose();
      ivFilterLabel = null;
    }
    ivAktHeaderRenderer = null;
    if (ivFilterSpecifiedStrings != null)
      ivFilterSpecifiedStrings.clear();
  }

  /**
   * @return eine neu Instanz des eigenen Typs
   */
  public abstract MausoleumTableModel getDefaultModel();

  /**
   * @return welche Spalten katalogweit moeglich sind
   */
  public abstract String[] getPossibleColumns();

  /**
   * @return welche Spalten katalogweit per GUI sortierbar sind
   */
  public abstract String[] getSortableColumns();

  /**
   * @return welche Spalten per GUI editierbar sind
   */
  public abstract String[] getEditableColumns();
   /**
    * @return Dictionary, zu jedem Spaltennamen ein Tooltip
    */
   public abstract String[] getTooltipDict();

  /**
   * @return welche Spalten Katalogweit farbbar sind
   */
  public abstract String[] getColorableColumns();

   /**
    * Ermitteln, welche Spalten auf jeden Fall im Tableheader kuenstlich gefaerbt werden sollen
    *
    * @return die auf jeden Fall faerbbaren Columns
    */
   public abstract String[] getDefaultColorableColumns();

  /**
   * @return Objekttypen, auf die das Table angemeldet sein soll
   */
  public abstract int[] getConsumertypes();

  /**
   * @return Spaltenbreiten
   */
  public abstract int[] getWidths();

  /**
   * @return Default-Spaltennamen
   */
  public abstract String[] getDefaultColumnNames();

  /**
   * @return die zu verwaltende Klasse
   */
  public abstract Class getServedClass();

  /**
   * @return der compatible Manager
   */
  public abstract ObjectManager getManager();

  /**
   * @return name der Default Sorting Column
   */
  public abstract String getDefaultSortColumn();

  /**
   * @return Displayname der Tabelle
   */
  public abstract String getDisplayName();

  /**
   * @return Zuordnung der Spaltennamen zu einfach sortierbaren Attributnamen
   */
  public abstract HashMap getPlainSortings();

  /**
   * Herstellung String, welches dem CellRenderer zur Anzeige uebergeben wird
   *
   * @param label   ivLabel
   * @param obj     zugehoeriges Object
   * @param colName Spaltenname
   */
  public abstract void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName,
                                            boolean isForFilterSplit);

  /**
   * abstrakte Zuweisung einer mehrf. Sortierbaren Spalte
   *
   * @param v Vektor von MultiSortEntry
   * @param o die Column, auf die sortiert werden soll
   * @param i Index
   */
  public abstract void fillSortVector(Vector v, String o, int i);

  /**
   * alibi, um editierbare Spalten wirken zu lassen
   *
   * @param colName Spaltenname
   * @return ActionListener, welche in der Editierbaren-Column ablaeuft
   */
  public abstract ActionListener getActionListenerForColumn(String colName);

  /**
   * @return den Typ des Model
   */
  public abstract int getTableType();

  public String getHTMLDescription() {
    String headerStyle = "style=\"border:thin solid black; padding:8px;font-weight:bold;background-color:#E3E3E3;\"";
    String tdStyle = "style=\"border:thin solid black; padding:3px;background-color:#F9F8E3;\"";
    StringBuilder msb = new StringBuilder();
    msb.append("<br>\n<br>\nDescription for: ").append(getClass().getName()).append("<br>\n\n");
    msb.append("<p align=\"center\">\n");
    msb.append("<table border=\"0\" style=\"border-collapse:collapse\">\n");
    msb.append("<tr>\n");
    msb.append("<td ").append(headerStyle).append(">").append("Column header").append("</td>\n");
    msb.append("<td ").append(headerStyle).append(">").append("Description").append("</td>\n");
    msb.append("<td ").append(headerStyle).append(">").append("Sortable").append("</td>\n");
    msb.append("<td ").append(headerStyle).append(">").append("Filterable").append("</td>\n");
    msb.append("<td ").append(headerStyle).append(">").append("Colorable").append("</td>\n");
    msb.append("</tr>\n");
    String[] all = getAllPossibleColumns();
    String[] sort = getAllSortableColumns();
    String[] filt = getAllFilterableCols();
    String[] col = getColorableColumns();
    String[] ttarr = getAllTooltipDict();
    // Rows are keyed by English display name, so the table comes out alphabetically, and two
    // columns with the same display name keep only the later one.
    TreeMap tm = new TreeMap();
    for (int i = 0; i < all.length; i++) {
      String name = Babel.get(all[i], "en");
      String tt = "";
      // Here the last matching pair wins.
      for (int j = 0; j < ttarr.length; j += 2) {
        if (ttarr[j].equals(all[i]))
          tt = Babel.get(ttarr[j + 1]);
      }
      String check = "&#x2713;";
      String ts = "";
      for (int j = 0; j < sort.length; j++) {
        if (sort[j].equals(all[i]))
          ts = check;
      }
      String tf = "";
      for (int j = 0; j < filt.length; j++) {
        if (filt[j].equals(all[i]))
          tf = check;
      }
      String tc = "";
      for (int j = 0; j < col.length; j++) {
        if (col[j].equals(all[i]))
          tc = check;
      }
      tm.put(name, new String[] {name, tt, ts, tf, tc});
    }

    for (Iterator iter = tm.keySet().iterator(); iter.hasNext();) {
      String key = (String)iter.next();
      String[] arr = (String[])tm.get(key);
      msb.append("<tr>\n");
      msb.append("<td ").append(tdStyle).append(">").append(arr[0]).append("</td>\n");
      msb.append("<td ").append(tdStyle).append(">").append(arr[1]).append("</td>\n");
      msb.append("<td align=\"center\" ").append(tdStyle).append(">").append(arr[2]).append("</td>\n");
      msb.append("<td align=\"center\" ").append(tdStyle).append(">").append(arr[3]).append("</td>\n");
      msb.append("<td align=\"center\" ").append(tdStyle).append(">").append(arr[4]).append("</td>\n");
      msb.append("</tr>\n");

      msb.append("\n");
    }
    msb.append("</table>\n");
    msb.append("</p>");
    return msb.toString();
  }

  /**
   * @return bei der Default Implementation true
   */
  public boolean displaysIDObjects() {
    return true;
  }

  /**
   * Methode zur Behandlung von Grp-Besonderheiten
   */
  public String[] checkColumns(String[] arr) {
    return arr;
  }

  /**
   * @return alle Spaltennamen, welche moeglich sind; kombiniert aus allgemeinen Werten und den Spezialwerten des Tablemodels
   */
  public String[] getAllPossibleColumns() {
    if (wantsGeneralColumns())
      return checkColumns(getCombined(POSSIBLES, getPossibleColumns()));
    else
      return checkColumns(getPossibleColumns());
  }

  /**
   * @return alle Spaltennamen, welche sortierbar sind; kombiniert aus allgemeinen Werten und den Spezialwerten des Tablemodels
   */
  public String[] getAllSortableColumns() {
    if (wantsGeneralColumns())
      return checkColumns(getCombined(SORTABLES, getSortableColumns()));
    else
      return checkColumns(getSortableColumns());
  }

  /**
   * @return alle Spaltennamen, welche editierbar sind; kombiniert aus allgemeinen Werten und den Spezialwerten des Tablemodels
   */
  public String[] getAllEditableColumns() {
    if (wantsGeneralColumns())
      return checkColumns(getCombined(EDITABLES, getEditableColumns()));
    else
      return checkColumns(getEditableColumns());
  }

  /**
   * @return liste von Tooltips zur Beschreibung der Spaltennamen, kombiniert aus allgemeinen Werten und den Spezialwerten des Tablemodels
   */
  public String[] getAllTooltipDict() {
    if (wantsGeneralColumns())
      return getCombined(TT_DICT, getTooltipDict());
    else
      return getTooltipDict();
  }

  /**
   * @return alle Spaltennamen, welche filterbar sind; kombiniert aus allgemeinen Werten und den Spezialwerten des Tablemodels
   */
  public String[] getAllFilterableCols() {
    if (wantsGeneralColumns())
      return checkColumns(getCombined(FILTERABLES, getFilterableCols()));
    else
      return checkColumns(getFilterableCols());
  }

  /**
   * @return alle Spaltennamen, welche splitbar sind; kombiniert aus allgemeinen Werten und den Spezialwerten des Tablemodels
   */
  public String[] getAllSplitableCols() {
    if (wantsGeneralColumns())
      return checkColumns(getCombined(FILTERABLES, getSplitableCols()));
    else
      return checkColumns(getSplitableCols());
  }

  /**
   * @return true, falls das Table multidimensionale Sotierung hat,<br>
   *         zB. nach SharedGroups
   *         <br><br>
   *         bei der Default Implementation false
   */
  public boolean isMutliDimPossible() {
    return false;
  }
  
  /**
   * @return true, falls das Table erweiterte Sortierung anbietet<br>
   *         bei der Default Implementation true
   */
  public boolean isExtendedSortingPossible() {
    return true;
  }

  /**
   * @return feld der CageAttribute bzw allgemeinen Spaltennamen, die filterbar sind,<br>
   *         bei der Default Implementation null
   */
  public String[] getFilterableCols() {
    return null;
  }

  /**
   * @return feld der splitbaren CageAttribute bzw allgemeinen Spaltennamen,<br>
   *         bei der Default Implementation: wie getFilterableCols()
   */
  public String[] getSplitableCols() {
    return checkColumns(getFilterableCols());
  }

  /**
   * Plain concatenation: null counts as empty, duplicates are kept and general entries come first.
   */
  private String[] getCombined(String[] a, String[] b) {
    if (a == null)
      a = new String[0];
    if (b == null)
      b = new String[0];
    String[] res = new String[a.length + b.length];
    for (int i = 0; i < a.length; i++)
      res[i] = a[i];
    for (int i = 0; i < b.length; i++)
      res[i + a.length] = b[i];
    return checkColumns(res);
  }

  /**
   * alibi fuer allgemein hinzugefuegte Werte
   *
   * @param label   ivLabel
   * @param obj     zugehoeriges Object
   * @param colName Spaltenname
   */
  public void writeGeneralElement(MausoleumTableLabel label, Object obj, String colName,
                                  boolean isForFilterSplit) {
    if (wantsGeneralColumns())
      if (obj != null && obj instanceof IDObject) {
        // Start shows date and time, end only the date; filter-split mode uses the split string
        // for both. colName must not be null.
        IDObject ido = (IDObject)obj;
        if (colName.equals(STR_ID)) {
          label.setHorizontalAlignment(SwingConstants.RIGHT);
          label.setText(Long.toString(ido.getID()));
        } else
          if (colName.equals(STR_FKEY))
            label.setText(ido.getString("IDO_FKEY", ""));
          else
            if (colName.equals(STR_GROUP))
              label.setText(ido.getString("IDO_GROUP", ""));
            else
              if (colName.equals(STR_START))
                if (isForFilterSplit)
                  label.setText(ido.getFilterSplitDateString("IDO_START_DATE"));
                else {
                  Date d = ido.getDate("IDO_START_DATE");
                  if (d != null) {
                    MyDate md = MyDate.getMyDate(d.getTime());
                    label.setText(DatumFormat.getDateTimeString(md));
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                  } else
                    label.setText("");
                }
              else
                if (colName.equals(STR_END))
                  if (isForFilterSplit)
                    label.setText(ido.getFilterSplitDateString("IDO_END_DATE"));
                  else {
                    Date d = ido.getDate("IDO_END_DATE");
                    if (d != null) {
                      label.setText(DatumFormat.getJustDateString(d.getTime()));
                      label.setHorizontalAlignment(SwingConstants.CENTER);
                    } else
                      label.setText("");
                  }
                else
                  Log.error("Unknown Name >" + colName + "< in " + getClass().getName() + " writeGeneralElement", null, this);
      }
  }

  /**
   * Anmelden fuer Ownstatus der Anzeige geaendert
   */
  public void addOwnAllListener(OwnAllListener oal) {
    if (!ivOwnAllListeners.contains(oal))
      ivOwnAllListeners.addElement(oal);
  }

  /**
   * Abmelden fuer Ownstatus der Anzeige geaendert
   */
  public void removeOwnAllListener(OwnAllListener oal) {
    if (ivOwnAllListeners.contains(oal))
      ivOwnAllListeners.remove(oal);
  }

  /**
   * Anmelden fuer Selektion im Table
   */
  public void addSelectionListener(MausoleumTableSelectionListener listener) {
    if (!ivSelectionListeners.contains(listener))
      ivSelectionListeners.addElement(listener);
  }

  /**
   * Abmelden fuer Selektion im Table
   */
  public void removeOwnAllListener(MausoleumTableSelectionListener listener) {
    if (ivSelectionListeners.contains(listener))
      ivSelectionListeners.remove(listener);
  }

  /**
   * Signal Selektion veraendert worden
   */
  public void selectionChanged() {
    for (int i = 0; i < ivSelectionListeners.size(); i++) {
      MausoleumTableSelectionListener mtsl = (MausoleumTableSelectionListener) ivSelectionListeners.elementAt(i);
      mtsl.selectionChanged(this);
    }
  }

  public boolean displaysPersistentObjectType() {
    // Only object type 4 is reported as non-persistent; -1, no served type, counts as persistent.
    if (ivObjectType == 4)
      return false;
    else
      return true;
  }

  public JTable getJTable() {
    return ivTable;
  }

  /**
   * @param parent MausoleumTable, das diese Instanz beherbergt
   */
  public void setMausoleumTable(MausoleumTable parent) {
    ivMausoleumTable = parent;
  }

  /**
   * @param parent JTable Objekt, das diese Instanz beherbergt
   */
  public void setJTable(JTable parent) {
    ivTable = parent;
    // Mouse and wheel listeners are added only to an enabled table, the key listener always.
    if (ivTable != null && ivTable.isEnabled()) {
      ivTable.addMouseListener(this);
      ivTable.addMouseMotionListener(this);
      ivTable.addMouseWheelListener(WHEELY);
    }
    ivTable.addKeyListener(this);

    // Spaltenbreiten ermitteln
    int[] widths = null;
    // Widths come from the stored definition first, else from getWidths. Surplus widths are
    // ignored and a failing column is skipped.
    TableDefinitionObjectExtended tdo = DefaultManager.getTableDefinitionObject(this);
    if (tdo != null) {
      if (tdo.ivWidths != null)
        widths = tdo.ivWidths;
    }
    if (widths == null)
      widths = getWidths();

    if (widths != null)
      for (int i = 0; i < widths.length; i++) {
        try { // evtl. sind nicht alle Spaltennamen da
          if (ivTable != null && ivTable.getColumnModel().getColumnCount() > i) {
            TableColumn tc = ivTable.getColumnModel().getColumn(i);
            if (tc != null)
              tc.setPreferredWidth(widths[i]);
          }
        } catch (Exception e) {}
      }
  }

  /**
   * Override ggf. in Subklassen
   *
   * @return true wenn Button benoetigt wird
   */
  public boolean ichWillEinenOwnerKnopf() {
    return false;
  }

  /**
   * Override ggf. in Subklassen
   *
   * @return true wenn Factsheets gewuenscht
   */
  public boolean ichWillFactSheets() {
    return false;
  }

  /**
   * Override ggf. in Subklassen
   *
   * @return true wenn Button benoetigt wird
   */
  public boolean ichWillEinenSichtbarkeitsKnopf() {
    return false;
  }

  /**
   * Override ggf. in Subklassen
   *
   * @return true wenn Objekte in Rackposition deponiert werden koennen
   */
  public boolean istDragNDroppable() {
    return false;
  }

  /**
   * Ueberschreiben, um die Verwendung der allgemeinen Columns zum Beispiel zu unterbinden
   *
   * @return true, wenn allgemeine columns  benoetigt werden
   */
  public boolean wantsGeneralColumns() {
    return true;
  }

  /**
   * Override ggf. um Popup zu erweitern
   * @param selectedObjects die vorselektierten Objekte
   *
   * @return alle zusaetzlichen Menueitems
   */
  public Vector getAdditionalPopupItems(Vector selectedObjects) {
    return null;
  }

  /**
   * Override ggf. um Report-Popup zu erweitern, ausschaltbar durch isTrafficReportable() == false
   * Es kann ein Objekt gereportet werden
   * @param selectedObjects die vorselektierten Objekte
   * @param target ans Target die Items addieren
   */
  public void addAdditionalReportItems(Vector selectedObjects, Vector target) {
    if (isTrafficReportable()) {
      // Offered only for exactly one selected object, and only to head-of-service users or regular
      // gurus.
      if (selectedObjects != null && selectedObjects.size() == 1)
        if (MausoleumClient.isHeadOfService() || (MausoleumClient.isRegular() && UserManager.cvIsGURU)) {
          target.add(getTrafficItem(false));
          target.add(getTrafficItem(true));
        }
    }
  }

  /**
   * Items are built once per kind and reused on every popup; the action command "1" marks the
   * extended report. The handler reads the selection when the item is clicked, not when the menu
   * was built.
   */
  private JMenuItem getTrafficItem(boolean extended) {
    JMenuItem item = extended ? ivExtendedTrafficItem : ivNormalTrafficItem;
    if (item == null) {
      item = new JMenuItem(Babel.get(extended ? "MOUSE_TRAFFIC_REPORT_EXTENDED" : "MOUSE_TRAFFIC_REPORT"));
      item.setActionCommand(extended ? "1" : "0");
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          TrafficReport.getTrafficReportClientSide(getSelectedObjects(), ivMausoleumTable, "1".equals(e.getActionCommand()));
        }
      });
      if (extended)
        ivExtendedTrafficItem = item;
      else
        ivNormalTrafficItem = item;
    }
    return item;
  }

  /**
   * Override ggf. um m√∂glich zu machen, dass ein Objekt in Reporten verfaut werden kann
   * @return default-Impl -> false
   */
  public boolean isTrafficReportable() {
    return false;
  }

  /**
   * @return default impl: eigenen Owner-Status
   */
  public boolean getOnlyOwnObjects() {
    return ivOwnedObjects;
  }

  /**
   * @return Objekttyp, mit dem die Table durchgehend regen Umgang pflegt (wenn nicht gegeben, d.h. fuer Gemischte
   *         Tabellen, ist der Wert -1)
   */
  public int getObjectType() {
    return ivObjectType;
  }

  /**
   * Markiert das Model als Subdisplay
   */
  public void setIsSubDisplay() {
    ivIsSubDisplay = true;
  }

  /**
   * Einzelne ivModels wollen keine executables generieren
   */
  public void setToNonExecutable() {
    ivIsExecutable = false;
  }

  /**
   * Fuehrt bei Doppelklick auf Objekt die Standardaktion durch, falls m√∂glich<br>
   * p ist der absolute punkt, originalPoint der bezogen auf das objekt umgerechnete
   *
   * @param p             Point
   * @param originalPoint Point
   */
  public void processDoubleClick(Point p, Point originalPoint) {}

  /**
   * Sort auf die Default Sortingcolumn
   */
  public void sortDefault() {
    // Fallback order: the stored standard sort, then a subclass's complex default, then the
    // default column.
    boolean sorted = ExtendedSortDialog.sortByStandard(this);
    if (!sorted) {
      sorted = sortComplexDefault();
      if (!sorted)
        sortObjectsByColumn(getDefaultSortColumn());
    }
  }

  /**
   * Sortierung auf Basis von anderen Kriterien als die getDefaultSortColumn
   *
   * @return true, falls ein komplexeres herangezogen wurde -> disables standard-Sort
   */
  public boolean sortComplexDefault() {
    return false;
  }

  /**
   * Traegt die Shared-Group-Namen als Sortierwert ein
   *
   * @param mses Vector von MultiSortEntries
   * @param pos  Index im Wertefeld der MultiSortEntries
   */
  protected void sortBySharedGroups(Vector mses, int pos) {
    for (Iterator iterator = mses.iterator(); iterator.hasNext();) {
      MultiSortEntry mse = (MultiSortEntry)iterator.next();
      IDObject ido = (IDObject)mse.ivObject;
      mse.ivVals[pos] = MultiSortEntry.getComp(ido.getSharedGroupNames());
    }
  }

  /**
   * Fuellt die Tabelle auf normale Art
   */
  public void fillMainTable() {
    ObjectManager om = getManager();
    if (om != null)
      try {
        setTable(om.getActualObjectVectorAllGroups());
        sortDefault();
      } catch (Exception e) {
        Log.error("Problem fillMainTable", e, this);
      }
  }

  /**
   * Spaltennamen ansprechen
   *
   * @param col Column
   * @return Spaltenname
   */
  public String getDefinedColumnName(int col) {
    if (ivColumnNames != null && col >= 0 && col < ivColumnNames.length)
      return ivColumnNames[col];
    else
      return null;
  }

  /**
   * Spaltennamen als Vector ansprechen
   *
   * @return Vector der Spaltenkennungen
   */
  public Vector getDefinedColumnNames() {
    // Requires the column names to be set.
    Vector erg = new Vector(ivColumnNames.length);
    for (int i = 0; i < ivColumnNames.length; i++)
      erg.addElement(ivColumnNames[i]);
    return erg;
  }

  /**
   * setzen der Spaltennamen und redrawen der Tabellengabel<br>
   * es wird regular gespeichert
   *
   * @param v        Vector von Strings
   * @param coloreds HashSet von Strings
   */
  public void setDefinedColumnNames(Vector v, HashSet coloreds) {
    setDefinedColumnNames(v, coloreds, true);
  }

  /**
   * es wird geprueft, ob angegebene Spalte schon drin ist, und wenn nicht wird sie eingefuegt
   *
   * @param colKennung       neue Spalte
   * @param storeDefinitions Definitionen speichern
   */
  public void ensurePresenceOfColumn(String colKennung, boolean storeDefinitions) {
    // A missing column is appended at the end and the coloured set is kept.
    if (!ArrayHelper.contained(colKennung, ivColumnNames)) {
      Vector v = ArrayHelper.createVector(ivColumnNames);
      v.add(colKennung);
      setDefinedColumnNames(v, new HashSet(ivColouredColumns), storeDefinitions);
    }
  }

  /**
   * setzen der Spaltennamen und redrawen der Tabellengabel
   *
   * @param v               neue Namen als Vector von Strings
   * @param coloreds        HashSet einzufuegender Strings
   * @param storeDefinitons Definitionen speichern
   */
  public void setDefinedColumnNames(Vector v, HashSet coloreds, boolean storeDefinitons) {
    ivColumnNames = new String[v.size()];
    for (int i = 0; i < v.size(); i++)
      ivColumnNames[i] = (String)v.elementAt(i);
    // Combos are built per column name, so they are refreshed only after the new names are in
    // place.
    refreshFilterCombos();

    if (ivTable != null) {
      // JTable.setModel does nothing when handed the model it already has, and this model cannot
      // fire a structure change because it keeps no listeners. Swapping in a throwaway
      // DefaultTableModel and back forces the JTable to rebuild its columns from the new names.
      // ivMausoleumTable must already be set whenever ivTable is, since the header renderer reads
      // its scroll pane.
      ivTable.setModel(new DefaultTableModel());
      ivTable.setModel(this);
      ivAktHeaderRenderer = new HeaderRenderer(ivTable, ivMausoleumTable.ivScrollPane, ivMausoleumTable);
    }

    ivColouredColumns.clear();
    ivColouredColumns.addAll(coloreds);
    if (storeDefinitons)
      DefaultManager.storeTableDefObject(this);
  }

  // herzuleiten der Column Definitionen von dem localmodel
  public void takeColumnDefinitionsFromModel(MausoleumTableModel model) {
    HashSet coloreds = new HashSet();
    coloreds.addAll(model.ivColouredColumns);
    setDefinedColumnNames(model.getDefinedColumnNames(), coloreds, false);
  }

  // herzuleiten der Spaltenbreiten von dem localmodel
  public void takeWidthsFromModel(MausoleumTableModel model) {
    // Copies as many widths as the other table has columns, so this table needs at least as many
    // columns.
    int tcs = model.ivTable.getColumnModel().getColumnCount();
    for (int i = 0; i < tcs; i++) {
      TableColumn tc = ivTable.getColumnModel().getColumn(i);
      if (tc != null)
        tc.setPreferredWidth(model.ivTable.getColumnModel().getColumn(i).getWidth());
    }
  }

  /**
   * Index ansprechen durch den Namen
   *
   * @param columnName der gewuenschte Spaltenname
   * @return Index der Spalte, -1 im Fehlerfall
   */
  public int getColumnIndex(String columnName) {
    for (int i = 0; i < ivColumnNames.length; i++)
      if (ivColumnNames[i].equals(columnName))
        return i;
    return -1;
  }

  /**
   * fuege Vektor von Objekten zur Table hinzu
   *
   * @param v Vector von Objekten
   */
  public void addObjectsToTable(Vector v) {
    if (v != null && !v.isEmpty()) {
      synchronized (ivOriginalObjects) {
        for (int i = 0; i < v.size(); i++) {
          Object o = v.elementAt(i);
          // Entries equal to an incoming object are replaced, so the fresh instance is the one
          // shown. Passing ivOriginalObjects itself to setTable skips the existed() pruning.
          int ind = ivOriginalObjects.indexOf(o);
          if (ind != -1) // schon enthalten, dann ersetzen
            ivOriginalObjects.setElementAt(o, ind);
          else
            ivOriginalObjects.addElement(o);
        }
      }
      setTable(ivOriginalObjects);
    }
  }

  /**
   * @return Anzahl von urspruenglichen Objekten
   */
  public int getAnzOrigObjects() {
    return ivOriginalObjects.size();
  }

  /**
   * Fuellt den uebergebenen Vektor mit den urspruenglichen Objekten
   *
   * @param target den Vector fuellen
   */
  public void addOriginalObjects(Vector target) {
    target.addAll(ivOriginalObjects);
  }

  /**
   * Urspruengliche Objekte wieder reinladen
   */
  public void setOrigObjectsAgain() {
    setTable(ivOriginalObjects, true);
  }

  /**
   * setzen von gefuellten Tabelle
   *
   * @param objects Vector von Objecten, die dargestellt werden sollen
   */
  public void setTable(Vector objects) {
    setTable(objects, true);
  }

  /**
   * setzen von gefuellten Tabelle
   *
   * @param objects Vector von Objecten, die dargestellt werden sollen
   */
  public void setTable(Vector objects, boolean keepPresentObjects) {
    // All list rebuilding runs under ivMUTEX, the same lock sortIt takes, so a refill and a sort
    // never interleave. The selection is captured as objects before the lists change.
    // ivSelectedRows holds row indices that stop matching once ivObjects is rebuilt, and
    // tableChanged maps the selection back by identifier.
    synchronized (ivMUTEX) {
      Vector vorherSelektiert = getSelectedObjects();
      if (objects != null && !objects.isEmpty()) {
        // When the caller passes ivOriginalObjects itself, the rebuild is skipped, because
        // clearing it would also empty the source being copied. Any other vector replaces the
        // originals, and IDObjects whose existed() is false are dropped on the way.
        if (objects != ivOriginalObjects) {
          ivOriginalObjects.clear();
          for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (obj instanceof IDObject) {
              IDObject ido = (IDObject)obj;
              if (ido.existed())
                ivOriginalObjects.add(ido);
            } else
              ivOriginalObjects.add(obj);
          }
        }

        Vector filteredObjects = fullFilterObjects(ivOriginalObjects);
        // Keeps the row order stable. Objects already shown stay in their present order, matched
        // by identifier string. Objects new to the display are appended afterwards in HashMap
        // order, which is unspecified, so callers that need a defined order resort afterwards.
        if (keepPresentObjects) {
          HashMap filteredObjectsByIdentifier = new HashMap(filteredObjects.size() + 10);
          for (Iterator iterator = filteredObjects.iterator(); iterator.hasNext();) {
            IdentifiableObject iob = (IdentifiableObject)iterator.next();
            filteredObjectsByIdentifier.put(iob.getIdentifierString(), iob);
          }
          filteredObjects.clear();

          for (Iterator iterator = ivObjects.iterator(); iterator.hasNext();) {
            IdentifiableObject iob = (IdentifiableObject)iterator.next();
            String key = iob.getIdentifierString();
            IdentifiableObject itp = (IdentifiableObject)filteredObjectsByIdentifier.get(key);
            if (itp != null) {
              filteredObjects.addElement(itp);
              filteredObjectsByIdentifier.remove(key);
            }
          }
          filteredObjects.addAll(filteredObjectsByIdentifier.values());
          filteredObjectsByIdentifier.clear();
          filteredObjectsByIdentifier = null;
        }
        ivObjects.clear();
        ivObjects.addAll(filteredObjects);
        filteredObjects.clear();
        filteredObjects = null;

        // Combo values are built from ivObjects, so they are recomputed only after ivObjects holds
        // the new filtered rows.
        if (ivFilterVerwendet)
          makeCombos();
      } else {
        ivOriginalObjects.clear();
        ivObjects.clear();
        if (ivFilterVerwendet)
          makeCombos();
      }
      klaereAlarm();
      tableChanged(vorherSelektiert);
    }
  }

  /**
   * Selektiert alle Tabellenobjekte
   */
  public void selectAll() {
    ivSelectedRows.clear();
    for (int i = 0; i < ivObjects.size(); i++)
      ivSelectedRows.add(new Integer(i));
    selectionChanged();
    if (ivAdjustInspector)
      Inspector.adjustToTable(ivMausoleumTable);
    if (ivTable != null)
      ivTable.repaint();
  }

  /**
   * Selektiert keine Tabellenobjekte
   */
  public void selectNone() {
    ivSelectedRows.clear();
    selectionChanged();
    if (ivAdjustInspector)
      Inspector.adjustToTable(ivMausoleumTable);
    if (ivTable != null)
      ivTable.repaint();
  }

  /**
   * Selektrows neu setzen
   *
   * @param objectsToSelect Vector von IdentifiableObjects
   */
  public void adjustSelection(Vector objectsToSelect) {
    // Rebuilds the row indices without notifying listeners or repainting, matching by identifier
    // string. Empty input leaves nothing selected.
    ivSelectedRows.clear();
    if (objectsToSelect.isEmpty())
      return;
    for (int i = 0; i < ivObjects.size(); i++) {
      IdentifiableObject iob = (IdentifiableObject)ivObjects.elementAt(i);
      if (isIDObjectContained(iob, objectsToSelect))
        ivSelectedRows.add(new Integer(i));
    }
  }

  protected boolean isIDObjectContainedInOriginals(IdentifiableObject to) {
    return isIDObjectContained(to, ivOriginalObjects);
  }

  protected boolean isIDObjectContained(IdentifiableObject to, Vector v) {
    if (to != null) {
      String toID = to.getIdentifierString();
      for (Iterator iterator = v.iterator(); iterator.hasNext();) {
        IdentifiableObject iob = (IdentifiableObject)iterator.next();
        if (iob.getIdentifierString().equals(toID))
          return true;
      }
      return false;
    } else
      return false;
  }

  protected int getIndexIfContained(IdentifiableObject to, Vector v) {
    String toID = to.getIdentifierString();
    for (int i = 0; i < v.size(); i++) {
      IdentifiableObject iob = (IdentifiableObject)v.elementAt(i);
      if (iob.getIdentifierString().equals(toID))
        return i;
    }
    return -1;
  }

  /**
   * Setzt den Sortierfaktor (1 oder -1)
   */
  public void setSortFaktor(int faktor) {
    ivSortFaktor = faktor;
  }

  /**
   * Alle momentan selektierten Objekte nehmen
   */
  public Vector getSelectedObjects() {
    Vector erg = null;
    if (ivSelectedRows != null && !ivSelectedRows.isEmpty()) {
      erg = new Vector(ivSelectedRows.size());
      for (Iterator iter = ivSelectedRows.iterator(); iter.hasNext();) {
        Integer sri = (Integer)iter.next();
        int ind = sri.intValue();
        // Row indices can outlive a shrinking ivObjects, so out-of-range ones are skipped.
        if (ind >= 0 && ind < ivObjects.size())
          erg.add(ivObjects.elementAt(ind));
      }
    }
    return erg == null ? new Vector() : erg;
  }

  /**
   * Addiere alle momentan selektierten Objekte
   */
  public void addSelectedObjects(Vector erg) {
    if (ivSelectedRows != null && !ivSelectedRows.isEmpty()) {
      for (Iterator iter = ivSelectedRows.iterator(); iter.hasNext();) {
        Integer sri = (Integer)iter.next();
        int ind = sri.intValue();
        if (ind >= 0 && ind < ivObjects.size())
          erg.add(ivObjects.elementAt(ind));
      }
    }
  }

  /**
   * @return alle selektierte Rows als Array
   */
  public int[] getSelectRowsAsArray() {
    if (ivSelectedRows != null && !ivSelectedRows.isEmpty()) {
      int[] res = new int[ivSelectedRows.size()];
      int pos = 0;
      for (Iterator iterator = ivSelectedRows.iterator(); iterator.hasNext();) {
        Integer inti = (Integer)iterator.next();
        res[pos++] = inti.intValue();
      }
      return res;
    } else
      return null;
  }

  /**
   * @param v Vector von IdentifiableObjects
   * @return gefilterter Vector
   */
  private Vector fullFilterObjects(Vector v) {
    // Reset before every pass. A filterObject override that sets it while filtering lights the
    // alarm on the corner button through ownerFilterAlarm afterwards. Empty or null input is
    // returned as it is.
    ivOwnerFiltered = false;
    if (v != null && !v.isEmpty()) {
      evalComboMusts();
      Vector erg = new Vector(v.size());
      for (Iterator iterator = v.iterator(); iterator.hasNext();) {
        Object obj = iterator.next();
        if (filterSingleObject(obj))
          erg.add(obj);
      }
      ownerFilterAlarm();
      return erg;
    } else
      return v;
  }

  /**
   * @param obj das Object, von dem geschaut wird, ob es durch den Filter geht
   * @return true, wenn das Objekt durch den Filter geht
   */
  private boolean filterSingleObject(Object obj) {
    // The checks run in this order and stop at the first refusal, so the costly combo check, which
    // renders the cell, only runs for objects that passed the others. The combo check uses
    // ivComboMusts from the most recent fullFilterObjects pass. Single-object callers such as
    // handleNewObject do not refresh them.
    if (obj != null) {
      if (filterByGroup(obj))
        if (filterObject(obj))
          if (filterByVisibility(obj))
            if (filterByCombos(obj))
              return true;
    }
    return false;
  }

  /**
   * @param obj das Objekt
   * @return true, wenn es angenommen wird, falsch wenn nicht
   */
  public boolean filterObject(Object obj) {
    return true;
  }

  public void ownerFilterAlarm() {
    if (ivMausoleumTable != null && ivMausoleumTable.ivScrollPane != null) {
      MToggleButton allBut = (MToggleButton)ivMausoleumTable.ivScrollPane.getCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER);
      if (allBut != null)
        allBut.setAlarm(ivOwnerFiltered);
    }
  }

  /**
   * @param obj das Objekt
   * @return true, wenn es angenommen wird, falsch wenn nicht
   */
  public boolean filterByGroup(Object obj) {
    if (ivGroupFilter != null && obj instanceof IDObject) {
      return ivGroupFilter.equals(((IDObject)obj).getGroup());
    } else
      return true;
  }

  /**
   * Combos refreshen
   */
  public void refreshFilterCombos() {
    if (ivFilterVerwendet)
      makeCombos();
  }

  /**
   * Setzen die Filtersituation
   *
   * @param filter an oder off ?
   */
  public void setFilter(boolean filter) {
    String[] filterables = getAllFilterableCols();
    // Acts only when there are filterable columns and the state really changes. Switching on
    // builds combos with every column at index 0, so nothing is filtered yet. Switching off drops
    // all combo state and refills from the originals. Either way the setting is stored.
    if (filterables != null && filterables.length != 0 && filter != ivFilterVerwendet) {
      if (filter && !ivFilterVerwendet) {
        ivFilterVerwendet = true;
        if (ivOriginalObjects != null)
          makeCombos();
      } else
        if (!filter && ivFilterVerwendet) {
          ivFilterVerwendet = false;
          if (ivFilterableValues != null) {
            ivFilterableValues.clear();
            ivFilterableValues = null;
          }
          if (ivFilterValues != null) {
            ivFilterValues.clear();
            ivFilterValues = null;
          }
          setTable(ivOriginalObjects);
        }
      tableChanged(null);
      if (ivTable != null)
        ivTable.getTableHeader().invalidate();
      if (ivMausoleumTable != null && ivMausoleumTable.ivScrollPane != null) {
        ivMausoleumTable.ivScrollPane.repaint();
      }
      DefaultManager.storeFiltering(this);
    }
  }

  /**
   * Auf Combo-Selection
   *
   * @param colKennung die aktuelle Spalte
   */
  public void filterClicked(String colKennung, int ind) {
    ivFilterValues.put(colKennung, new Integer(ind));
    // The refill keeps the present row order and appends newly shown rows unsorted, so the last
    // sort is reapplied.
    setTable(ivOriginalObjects);
    resort();
    if (ivAdjustInspector)
      Inspector.adjustToTable(ivMausoleumTable);
  }

  /**
   * @param obj das Objekt
   * @return false, wenn nach Sichtbarkeit gefiltert wird und das Objekt unsichtbar ist
   */
  private boolean filterByVisibility(Object obj) {
    if (ivFilterByVisibility)
      if (obj instanceof IDObject)
        return ((IDObject)obj).getBoolean("IDO_VISIBLE", true);
    return true;
  }

  /**
   * @param obj
   * @return true, wenn das Objekt den Combofiltern angemessen ist
   */
  private boolean filterByCombos(Object obj) {
    boolean takeit = true;
    if (!ivComboMusts.isEmpty()) {
      for (Iterator iter = ivComboMusts.keySet().iterator(); takeit && iter.hasNext();) {
        String key = (String)iter.next();
        Object must = ivComboMusts.get(key);
        if (must != null) {
          ivFilterLabel.setText("");
          ivFilterLabel.setIcon(null);
          // Text searches match against the normal display text. Every other must is compared with
          // the filter-split rendering, the same rendering ermittleFilterUndSplitte used to build
          // the combo values, so an object always equals the value it produced. The value is the
          // trimmed text, or the icon when the text is blank.
          boolean isForFilterSplit = !(must instanceof SpecifiedString);
          writeTheCodedElement(ivFilterLabel, obj, key, isForFilterSplit);
          Object val = ivFilterLabel.getIcon();
          String s = ivFilterLabel.getText();
          if (s != null && s.trim().length() > 0)
            val = s.trim();
          if (must == EMPTY_SIGNAL) {
            if (!isEmptyVal(val))
              takeit = false;
          } else
            if (must == NON_EMPTY_SIGNAL) {
              if (isEmptyVal(val))
                takeit = false;
            } else
              if (must instanceof SpecifiedString) { // Filter mit Userdefined Spezialtext
                takeit = false;
                SpecifiedString specStr = (SpecifiedString)must;
                // match treats blank text as no match, so an inverted search accepts empty cells.
                takeit = specStr.match(s);
              } else
                if (must instanceof SplitFilterObject) {
                  SplitFilterObject sfo = (SplitFilterObject)must;
                  if (!sfo.ivComboFilterString.equals(val))
                    takeit = false;
                } else {
                  if (!must.equals(val))
                    takeit = false;
                }
        }
      }
    }
    return takeit;
  }

  private void evalComboMusts() {
    ivComboMusts.clear();
    if (ivFilterVerwendet && ivFilterValues != null) {
      for (Enumeration en = ivFilterValues.keys(); en.hasMoreElements();) {
        String key = (String)en.nextElement();
        Integer index = (Integer)ivFilterValues.get(key);
        int selInd = index.intValue();
        // Indices 0 to 4 are the fixed entries that makeCombo always puts first. From 5 on, the
        // index points straight into the column's value vector, so index 5 is the first real
        // value. Both text filters use the SpecifiedString stored by setSpecifiedFilterString,
        // whose inverted flag carries the "not". If none was stored, the must is null and that
        // column does not filter.
        if (selInd != FILTER_COMBO_ALL)
          if (selInd == FILTER_COMBO_EMPTY)
            ivComboMusts.put(key, EMPTY_SIGNAL);
          else
            if (selInd == FILTER_COMBO_NON_EMPTY)
              ivComboMusts.put(key, NON_EMPTY_SIGNAL);
            else
              if (selInd == FILTER_COMBO_CONTAINING || selInd == FILTER_COMBO_NOT_CONTAINING)
                ivComboMusts.put(key, ivFilterSpecifiedStrings.get(key));
              else { // Konkreter Text aus dem Combo
                Vector v = (Vector)ivFilterableValues.get(key);
                ivComboMusts.put(key, v.elementAt(selInd));
              }
      }
    }
  }

  public void setSpecifiedFilterString(String colName, String specified, boolean inverted) {
    if (specified == null)
      ivFilterSpecifiedStrings.remove(colName);
    else
      ivFilterSpecifiedStrings.put(colName, new SpecifiedString(specified, inverted));
  }

  public SpecifiedString getSpecifiedString(String colname) {
    return (SpecifiedString)ivFilterSpecifiedStrings.get(colname);
  }

  /**
   * Erzeugen der Combos, mit designabhaengiger GUI
   */
  private void makeCombos() {
    if (ivFilterableValues == null) {
      ivFilterableValues = new Hashtable();
      ivFilterValues = new Hashtable();
      String[] filterCols = getAllFilterableCols();
      for (int i = 0; i < ivColumnNames.length; i++)
        makeCombo(ivColumnNames[i], filterCols);
    } else { // Altes Filtern merken
      Hashtable merkValues = new Hashtable();
      for (Enumeration en = ivFilterValues.keys(); en.hasMoreElements();) {
        String key = (String)en.nextElement();
        Integer inti = (Integer)ivFilterValues.get(key);
        // Remembers the old selection across the rebuild. Indices up to FILTER_COMBO_NON_EMPTY are
        // kept as numbers; higher ones are kept as the entry itself, because the value list can
        // shift. Example: values [five fixed entries, A, B, C] with index 6 (B); if A disappears,
        // B is found again at index 5. A value no longer present falls back to 0, the "all" entry,
        // and the header is repainted to show it.
        if (inti.intValue() <= FILTER_COMBO_NON_EMPTY)
          merkValues.put(key, inti);
        else {
          Vector v = (Vector)ivFilterableValues.get(key);
          if (v != null && v.size() > inti.intValue())
            merkValues.put(key, v.elementAt(inti.intValue()));
        }
      }
      ivFilterableValues.clear();
      ivFilterValues.clear();
      String[] filterCols = getAllFilterableCols();
      for (int i = 0; i < ivColumnNames.length; i++)
        makeCombo(ivColumnNames[i], filterCols);
      for (Enumeration en = merkValues.keys(); en.hasMoreElements();) {
        String key = (String)en.nextElement();
        Object merkValue = merkValues.get(key);
        if (merkValue instanceof Integer)
          ivFilterValues.put(key, merkValue);
        else {
          Vector v = (Vector)ivFilterableValues.get(key);
          if (v != null) {
            int ind = v.indexOf(merkValue);
            if (ind != -1)
              ivFilterValues.put(key, new Integer(ind));
            else {
              ivFilterValues.put(key, new Integer(0));
              if (ivTable != null) {
                ivTable.getTableHeader().repaint();
              }
            }
          }
        }
      }
    }
  }

  private void makeCombo(String colKennung, String[] filterableCols) {
    Vector filterNamen = new Vector();
    filterNamen.add("[" + Babel.get("ALL") + "]");
    filterNamen.add("[" + Babel.get("EMPTY") + "]");
    filterNamen.add("[" + Babel.get("NON_EMPTY") + "]");
    filterNamen.add("[" + Babel.get("CONTAINING_TEXT") + "...]");
    filterNamen.add("[" + Babel.get("NOT_CONTAINING_TEXT") + "...]");
    boolean filterable = false;
    // The comparison ignores case. Columns that are not filterable still get the five fixed
    // entries and index 0, so ivFilterValues has a key for every shown column.
    for (int i = 0; i < filterableCols.length; i++)
      if (filterableCols[i].equalsIgnoreCase(colKennung)) {
        filterable = true;
        break;
      }
    if (filterable)
      ermittleFilterUndSplitte(colKennung, filterNamen, null, null, null, null);
    ivFilterableValues.put(colKennung, filterNamen);
    ivFilterValues.put(colKennung, new Integer(0));
  }

  /**
   * Ermittelt die Filterwerte einer Spalte aus den angezeigten Objekten und
   * verteilt die Objekte optional in die splitMap
   *
   * @param colKennung die Spalte
   * @param filterNamen Ziel fuer die gefundenen Filterwerte
   * @param splitMap Ziel fuer die Aufteilung der Objekte oder null
   */
  public void ermittleFilterUndSplitte(String colKennung, Vector filterNamen, HashMap splitMap, String allSignal,
                                       String emptySignal, String nonEmptySignal) {
    // Values come from the rows currently shown, not from ivOriginalObjects, so a column's combo
    // only offers values that survive the other active filters. The TreeSet removes duplicate
    // values and orders them.
    if (ivObjects != null && !ivObjects.isEmpty()) {
      TreeSet ts = new TreeSet();
      for (Iterator iterator = ivObjects.iterator(); iterator.hasNext();) {
        Object object = iterator.next();
        ivFilterLabel.setText("");
        ivFilterLabel.setIcon(null);
        writeTheCodedElement(ivFilterLabel, object, colKennung, true);
        Object key = null;
        boolean isEmpty = true;
        String val = ivFilterLabel.getText();
        if (val == null || val.trim().length() == 0)
          isEmpty = ivFilterLabel.getIcon() == null;
        else {
          key = getSFO(colKennung, val.trim());
          ts.add(key);
        }

        // Every object lands under allSignal. A cell with text also goes under its own value key;
        // a cell with only an icon counts as non-empty but gets no value key.
        if (splitMap != null) {
          if (key != null) { // nicht leer
            AllgUtils.enterValueInVector(splitMap, key, object);
            AllgUtils.enterValueInVector(splitMap, nonEmptySignal, object);
          } else if (isEmpty) {
            AllgUtils.enterValueInVector(splitMap, emptySignal, object);
          } else {
            AllgUtils.enterValueInVector(splitMap, nonEmptySignal, object);
          }
          AllgUtils.enterValueInVector(splitMap, allSignal, object);
        }
      }
      filterNamen.addAll(ts);
    }
  }

  /**
   * Neue Objekte sollen in die Tabelle eingetragen werden
   *
   * @param idObjects Vector neuer Objekte
   */
  public void handleNewObjects(Vector idObjects) {
    Class servedClass = getServedClass();
    Vector meine = new Vector(idObjects.size());
    for (Iterator iterator = idObjects.iterator(); iterator.hasNext();) {
      IDObject ido = (IDObject)iterator.next();
      if (servedClass.isInstance(ido))
        meine.add(ido);
    }
    // Objects of other classes never enter the lists; the table is still repainted.
    if (meine.isEmpty()) {
      repaintTable();
      return;
    }

    Vector prevsel = getSelectedObjects();
    boolean selected = false;
    int sizeVorher = ivObjects.size();
    boolean alarm = false;
    for (Iterator iterator = meine.iterator(); iterator.hasNext();) {
      IDObject ido = (IDObject)iterator.next();
      // Whether a changed object was selected is only tracked for the active table, and only then
      // is the inspector realigned.
      if (ivMausoleumTable != null && ivMausoleumTable.getIsActive())
        selected |= prevsel.contains(ido);
      incorporateObjectInVector(ido, ivOriginalObjects, true, false);
      incorporateObjectInVector(ido, ivObjects, filterSingleObject(ido), false);
      alarm |= ivObjects.contains(ido);
    }
    if (alarm)
      klaereAlarm();

    // Only a change in row count triggers the full tableChanged, which re-adjusts the selection by
    // identifier. In-place replacements keep row indices valid, so a repaint suffices there.
    if (ivObjects.size() != sizeVorher) {
      tableChanged(prevsel);
    } else {
      if (ivTable != null)
        repaintTable();
      if (selected && ivAdjustInspector)
        Inspector.adjustToTable(ivMausoleumTable);
    }
  }

  /**
   * Neues Objekt soll in die Tabelle eingetragen werden
   *
   * @param object Objekt
   */
  public void handleNewObject(IDObject object) {
    if (!getServedClass().isInstance(object)) {
      repaintTable();
      return;
    }

    Vector prevsel = getSelectedObjects();
    boolean selected = false;
    if (ivMausoleumTable != null && ivMausoleumTable.getIsActive())
      selected = prevsel.contains(object);
    boolean matchFilter = filterSingleObject(object);
    int sizeVorher = ivObjects.size();

    incorporateObjectInVector(object, ivOriginalObjects, true, false);
    incorporateObjectInVector(object, ivObjects, matchFilter, false);

    if (ivObjects.contains(object))
      klaereAlarm();

    if (ivObjects.size() != sizeVorher) {
      tableChanged(prevsel);
    } else {
      if (ivTable != null)
        repaintTable();
      if (selected && ivAdjustInspector)
        Inspector.adjustToTable(ivMausoleumTable);
    }
  }

  private void repaintTable() {
    if (ivTable != null) {
      boolean repaint = true;
      JTabbedPane jtb = WindowUtils.getJTabbedPane(ivMausoleumTable);
      // Inside a tabbed pane only the visible, selected tab repaints; outside one the table always
      // repaints.
      if (jtb != null && (!jtb.isVisible() || ivMausoleumTable != jtb.getSelectedComponent()))
        repaint = false;
      if (repaint)
        ivTable.repaint();
    }
  }

  /**
   * @return ermittelt den Typ, mit dem dieses Table und dessen Klient umgeht, oder -1
   */
  public int getRealObjectType() {
    return ivObjectType;
  }

  /**
   * Objekte haben den Service-Raum verlassen und werden entfernt
   *
   * @param objectTyp Typ
   * @param group     die Gruppe
   * @param objectIDs IDs der betroffenen Objekte
   */
  public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
    if (objectTyp == getRealObjectType()) {
      // Matching objects are collected first and removed afterwards, because removing from
      // ivOriginalObjects while iterating it would break the iterator. forceRemove also bypasses
      // the sub-display rule that keeps dead objects in place.
      Vector raus = new Vector();
      for (Iterator iter = ivOriginalObjects.iterator(); iter.hasNext();) {
        IDObject iob = (IDObject)iter.next();
        if (iob.getGroup().equals(group) && objectIDs.contains(iob.get("IDO_ID"))) {
          raus.add(iob);
        }
      }
      Vector prevsel = getSelectedObjects();
      int sizeVorher = ivObjects.size();
      for (Iterator iter = raus.iterator(); iter.hasNext();) {
        IDObject object = (IDObject)iter.next();
        incorporateObjectInVector(object, ivOriginalObjects, true, true);
        incorporateObjectInVector(object, ivObjects, true, true);
      }
      if (ivObjects.size() != sizeVorher)
        tableChanged(prevsel);
    }
  }

  /**
   * Vorgehensweise nach Vektoraenderung
   *
   * @param prevsel Vector von vorselektierten Objekten oder null
   */
  public void tableChanged(Vector prevsel) {
    if (ivTable != null)
      ivTable.tableChanged(new TableModelEvent(ivTable.getModel()));
    if (prevsel != null)
      adjustSelection(prevsel);
  }

  /**
   * Wenn neues Objekt reinkommt, wird es hier untergebracht
   *
   * @param obi          IDObject
   * @param list         Vector, in das es eingefuegt werden soll
   * @param matchFilter  Kriterien getroffen
   */
  public void handleReplObjectInSubdisplay(IDObject obi, Vector list, boolean matchFilter) {}

  /**
   * Wenn altes Objekt rausgeht, wird es an seiner Position ersetzt
   *
   * @param obi  IDObject
   * @param list Vector, in das es eingefuegt werden soll
   * @param ind  bisherige Index-Position
   */
  public void handleDeadObjectInSubdisplay(IDObject obi, Vector list, int ind) {
    list.setElementAt(obi, ind);
  }

  /**
   * Werden neue Objects gleich behandelt wie Sublists
   *
   * @return true bei Sublisten ...
   *         frage an das Superobjekt
   */
  public boolean handleNewObjectsLikeSubDisplay() {
    return ivIsSubDisplay;
  }

  /**
   * Nimmt in die Liste auf / loescht es raus
   *
   * @param object      IDObject
   * @param list        Empfangsvektor
   * @param matchFilter die Objekt entsprechen dem Filter
   * @param forceRemove forcing removeing from list
   */
  protected void incorporateObjectInVector(IDObject object, Vector list, boolean matchFilter, boolean forceRemove) {
    // Lookup uses equals. A live object that is not forced out is added only if it matches the
    // filter; sub-displays delegate this to handleReplObjectInSubdisplay. A live object already
    // present is replaced in place, or removed if it no longer matches. A dead or forced object is
    // ignored if absent and removed outright if it never existed. Otherwise, in a sub-display
    // without forcing, it goes to handleDeadObjectInSubdisplay, which by default leaves it at its
    // row.
    int objectIndex = list.indexOf(object);
    if (object.isAlive() && !forceRemove) {
      if (objectIndex == -1) { // ist noch nicht drin
        if (handleNewObjectsLikeSubDisplay())
          handleReplObjectInSubdisplay(object, list, matchFilter);
        else
          if (matchFilter)
            list.addElement(object);
      } else { // stand da schon drin
        if (matchFilter)
          list.setElementAt(object, objectIndex); // ersetzen
        else
          list.removeElementAt(objectIndex);
      }
    } else { // Object ist nicht mehr drin, Alter muss rausgeschmissen werden
      if (objectIndex == -1)
        return; // Objekt war nie drin
      if (object.neverExisted())
        list.removeElementAt(objectIndex); // ganz rausnehmen, wie neu
      else {
        if (handleNewObjectsLikeSubDisplay() && !forceRemove) {
          handleDeadObjectInSubdisplay(object, list, objectIndex);
        } else {
          list.removeElementAt(objectIndex);
        }
      }
    }
  }

  /**
   * Sortieren der ivObjects nach MultiSortEntries im Coll, in Reihenfolge,
   * beginnend mit 0
   *
   * @param colName Spaltenname
   */
  public void sortObjectsByColumn(String colName) {
    // Sorting needs a sortable column that is currently shown, compared without case, and at least
    // two rows. A negative ivSortFaktor sorts inverted.
    if (colName != null && isCodeSortable(colName) && getRowCount() > 1) { // nur wenn > 1
      boolean doSort = false;
      if (ivColumnNames != null) {
        for (int i = 0; i < ivColumnNames.length; i++)
          if (ivColumnNames[i].equalsIgnoreCase(colName))
            doSort = true;
      }
      if (doSort)
        sortIt(new String[] {colName}, new boolean[] {ivSortFaktor < 0});
    }
  }

  public void resortOrDefault () {
    if (ivLastSortColNames != null && ivLastSortInverteds != null)
      sortIt(ivLastSortColNames, ivLastSortInverteds);
    else
      sortDefault();
  }

  /**
   * Resort the last sort columns
   */
  public void resort() {
    if (ivLastSortColNames != null && ivLastSortInverteds != null)
      sortIt(ivLastSortColNames, ivLastSortInverteds);
  }

  /**
   * Sortieren der ivObjects nach MultiSortEntries im Coll, in Reihenfolge,
   * beginnend mit 0 !
   *
   * @param colnames Spaltennamen
   * @param inverteds invertiert je nach Parameter
   */
  public void sortIt(String[] colnames, boolean[] inverteds) {
    synchronized (ivMUTEX) {
      // Remembered so that resort and resortOrDefault can repeat this sort after a refill. The
      // selection is captured first and re-applied by object, since rows move.
      ivLastSortColNames = colnames;
      ivLastSortInverteds = inverteds;

      Vector vorherSelektiert = getSelectedObjects();
      MultiSortEntry.sort(this, colnames, inverteds, ivOriginalObjects, ivObjects);
      tableChanged(vorherSelektiert);
      if (ivSelectedRows != null && ivMausoleumTable != null)
        ivMausoleumTable.ensureSelectionIsVisible();
    }
  }
  
  protected void sortItDirect(String[] colnames, boolean[] inverteds) {
    MultiSortEntry.sort(this, colnames, inverteds, ivOriginalObjects, ivObjects);
  }

  /**
   * Wenn nur sortierbare Columns sortierbar bleiben sollen
   *
   * @param name der Spaltenname
   * @return ist die Column sortierbar
   */
  protected boolean isCodeSortable(String name) {
    return isNameContained(name, getAllSortableColumns());
  }

  /**
   * Wenn nur editierbare Columns editierbar bleiben sollen
   *
   * @param name der Spaltenname
   * @return ist die Column editierbar
   */
  protected boolean isColumnEditable(String name) {
    return isNameContained(name, getAllEditableColumns());
  }

  private boolean isNameContained(String name, String[] arr) {
    if (name != null && arr != null) {
      for (int i = 0; i < arr.length; i++)
        if (name.equals(arr[i]))
          return true;
      return false;
    } else
      return false;
  }

  /**
   * Tooltip zu einer Spalte nehmen
   *
   * @param col Index der Spalte
   * @return den tooltiptext oder null
   */
  public String getColumnTooltip(int col) {
    if (col >= 0 && ivColumnNames != null && col < ivColumnNames.length)
      return getColumnTooltip(ivColumnNames[col]);
    else
      return null;
  }

  /**
   * Tooltip zu einer Spalte nehmen
   *
   * @param colName der Spaltenname
   * @return den tooltiptext oder null
   */
  public String getColumnTooltip(String colName) {
    return colName == null ? null : getColumnTooltip(colName, getAllTooltipDict());
  }

   /**
    * Tooltip zu einem Spaltennamen
    *
    * @param colName der Spaltenname
    * @param dict    Paare aus Spaltenname und Tooltip
    * @return zugehoeriger Tooltip
    */
   public static String getColumnTooltip(String colName, String[] dict) {
     // dict holds name/tooltip pairs, so its length must be even. The first matching name wins.
     if (dict != null) {
       for (int i = 0; i < dict.length; i += 2)
         if (dict[i].equals(colName))
           return dict[i + 1];
       return null;
     } else
       return null;
   }

  public void klaereAlarm() {}

  /**
   * @param label
   * @param mayTouch
   */
  public void setForegroundAccordingToOwnership(JLabel label, boolean mayTouch) {
    if (mayTouch)
      label.setForeground(UIDef.NEW_FOREGROUND);
    else
      label.setForeground(UIDef.NOT_MINE_FOREGROUND);
  }

  /**
   * Wenn Checkbox veraendert wird, zur Prioritaetenverstellung
   *
   * @param but der veraenderte Button
   */
  public void checkOwnerButton(MToggleButton but) {
    // A pressed button means show all, so ownership filtering is off. Listeners are told only
    // after the table has been refilled and resorted.
    ivOwnedObjects = !but.isPressed();
    setTable(ivOriginalObjects);
    resort();

    for (int i = 0; i < ivOwnAllListeners.size(); i++) {
      OwnAllListener oal = (OwnAllListener)ivOwnAllListeners.elementAt(i);
      oal.ownAllStatusChanged();
    }
  }

  /**
   * Wenn Checkbox veraendert wird, zur Prioritaetenverstellung
   *
   * @param but der veraenderte Button
   */
  public void checkVisibilityButton(MToggleButton but) {
    ivFilterByVisibility = !but.isPressed();
    setTable(ivOriginalObjects);
    resort();
  }

  /**
   * @return index of first selected row or -1 if none
   */
  private int getFirstSelectedRow() {
    // The TreeSet keeps indices ascending, so first and last are the lowest and highest selected
    // rows.
    return ivSelectedRows.isEmpty() ? -1 : ((Integer)ivSelectedRows.first()).intValue();
  }

  /**
   * @return index of last selected row or -1 if none
   */
  private int getLastSelectedRow() {
    return ivSelectedRows.isEmpty() ? -1 : ((Integer)ivSelectedRows.last()).intValue();
  }

  /**
   * selektiert das uebergebene Objekt deselektiert alle sonst selektierten objekte
   */
  public void selectElement(IdentifiableObject ido) {
    if (ido != null && ivObjects != null) {
      String identifier = ido.getIdentifierString();
      for (int row = 0; row < ivObjects.size(); row++) {
        IdentifiableObject tido = (IdentifiableObject)ivObjects.elementAt(row);
        // Every matching row replaces the selection, so with repeated identifiers the last match
        // wins and listeners fire once per match. ivMausoleumTable must be set.
        if (tido.getIdentifierString().equals(identifier)) {
          ivSelectedRows.clear();
          ivSelectedRows.add(new Integer(row));
          ivMausoleumTable.ensureSelectionIsVisible();
          if (ivIsExecutable && ivAdjustInspector)
            Inspector.adjustToTable(ivMausoleumTable);
          if (ivTable != null)
            ivTable.repaint();
          selectionChanged();
        }
      }
    }
  }

  /**
   * selektiert die uebergebenen Objekte und deselektiert alle sonst selektierten objekte
   */
  public void selectElements(Vector identifieableObjects) {
    if (identifieableObjects != null && !identifieableObjects.isEmpty() && ivObjects != null) {
      HashSet hs = new HashSet();
      for (Iterator iterator = identifieableObjects.iterator(); iterator.hasNext();) {
        IdentifiableObject ido = (IdentifiableObject)iterator.next();
        hs.add(ido.getIdentifierString());
      }
      Vector rows = new Vector(hs.size());
      for (int row = 0; row < ivObjects.size(); row++) {
        IdentifiableObject tido = (IdentifiableObject)ivObjects.elementAt(row);
        if (hs.contains(tido.getIdentifierString())) {
          rows.add(new Integer(row));
        }
      }
      // If no row matches, the existing selection stays untouched.
      if (!rows.isEmpty()) {
        ivSelectedRows.clear();
        ivSelectedRows.addAll(rows);
        ivMausoleumTable.ensureSelectionIsVisible();
        if (ivIsExecutable && ivAdjustInspector)
          Inspector.adjustToTable(ivMausoleumTable);
        if (ivTable != null)
          ivTable.repaint();
        selectionChanged();
      }
      rows.clear();
      rows = null;
      hs.clear();
      hs = null;
    }
  }

  static Class tabbedPaneClass;

  static Class stringClass;

  /**
   * optische Aufwertung unterschiedlicher TabbedPanes
   */
  public void makeBoppelIfNotEmpty() {
    // The class is looked up once and cached in a static field.
    Class c = tabbedPaneClass;
    if (c == null) {
      try {
        c = Class.forName("mausoleum.tables.MausoleumTableTabbedPane");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      tabbedPaneClass = c;
    }
    MausoleumTableTabbedPane tp = (MausoleumTableTabbedPane)WindowUtils.getParent(ivMausoleumTable, c);
    if (tp != null) {
      try {
        int index = tp.indexOfComponent(this.ivMausoleumTable);
        // Red bullet while the table has rows, no icon when it is empty.
        if (index != -1)
          tp.setIconAt(index, !ivObjects.isEmpty() ? ImageProvider.getBulletIcon(Color.red) : null);
      } catch (Exception e) {
        Log.error("Problem with tab index for boppel", e, this);
      }
    }
  }

  /**
   * Anpassung der Tabellenbreiten fuer vertretbare Explorationsfaehigkeit
   * ueberschreibbar bei Datenintensiven Tabellenmustern
   */
  public void adjustWidths() {
    // Scales every column so the natural widths fill the table exactly. Example: natural widths
    // 100 and 300 in a table 800 wide give a factor of 2, so 200 and 600.
    int[] spaltenBreiten = getcolWidths(2);
    // starte Breitenanpassung auf relativer Ebene
    int colTotWidth = 0;
    for (int i = 0; i < spaltenBreiten.length; i++)
      colTotWidth += spaltenBreiten[i];

    int width = ivTable.getSize().width;
    double faktor = (double)width / (double)colTotWidth;
    int anzCols = getColumnCount();
    for (int col = 0; col < anzCols; col++) {
      int w = (int)(faktor * spaltenBreiten[col]);
      ivTable.getColumnModel().getColumn(col).setPreferredWidth(w);
      ivTable.getColumnModel().getColumn(col).setWidth(w);
    }
  }

  /**
   * Anpassung der Tabellenbreiten fuer vertretbare Explorationsfaehigkeit
   * optimal bei sehr breiten Spalten, z. B. Note
   */
  public void adjustSingleColWidth(int dccol) {
    if (ivTable != null) {
      // The chosen column gets its natural width, capped at half the table, and the rest share the
      // remaining width in proportion. Example: table 800 wide, the column wants 600 and is capped
      // to 400; the others, 100 and 300, share the remaining 400 at factor 1.
      int ww = getWidthOfCol(dccol, 2);
      int maxw = ivTable.getSize().width / 2;
      if (ww > maxw)
        ww = maxw;
      int[] spaltenBreiten = getcolWidths(2);
      // starte Breitenanpassung auf relativer Ebene
      int colTotWidth = 0;
      for (int i = 0; i < spaltenBreiten.length; i++)
        colTotWidth += spaltenBreiten[i];
      colTotWidth -= spaltenBreiten[dccol];

      int width = ivTable.getSize().width;
      double faktor = (double)(width - ww) / (double)colTotWidth;
      int anzCols = getColumnCount();
      for (int col = 0; col < anzCols; col++) {
        int w = (int)(faktor * spaltenBreiten[col]);
        if (col == dccol)
          w = ww;
        ivTable.getColumnModel().getColumn(col).setPreferredWidth(w);
        ivTable.getColumnModel().getColumn(col).setWidth(w);
      }
      DefaultManager.storeTableDefObject(this);
    }
  }

  /**
   * @return ungewichtete Breiten aller Spalten
   */
  public int[] getcolWidths(int rand) {
    int anzCols = getColumnCount();
    int[] spaltenBreiten = new int[anzCols];
    for (int col = 0; col < anzCols; col++)
      spaltenBreiten[col] = getWidthOfCol(col, rand);
    return spaltenBreiten;
  }

  /**
   * @return ungewichtete Breite des uebergebenen cols
   */
  public int getWidthOfCol(int col, int rand) {
    // Natural width is the widest of the header text and every rendered cell, at least 10, with
    // rand added on both sides of each cell. It renders every row, so the cost grows with the row
    // count.
    int anzRows = getRowCount();
    int colWidth = 10;
    int ww = StringHelper.getStringWidth(" " + getColumnName(col) + " ", FontManager.getTableFont(false, ivUseDefaultFontSize, ivZoom), 10);
    if (ww > colWidth)
      colWidth = ww;
    for (int row = 0; row < anzRows; row++) {
      Component jc = getTableCellRendererComponent(ivTable, null, false, false, row, col);
      ww = jc.getPreferredSize().width + 2 * rand;
      if (ww > colWidth)
        colWidth = ww;
    }
    return colWidth;
  }

  /**
   * Datum zentriert ins Label schreiben, leer bei 0
   *
   * @param label  Label
   * @param millis Zeit in Millis
   */
  public void setDateInLabel(MausoleumTableLabel label, long millis) {
    if (millis != 0L) {
      label.setHorizontalAlignment(SwingConstants.CENTER);
      label.setText(DatumFormat.getJustDateString(millis));
    } else
      label.setText("");
  }

  /**
   * Datum mit Uhrzeit zentriert ins Label schreiben, leer bei 0
   *
   * @param label  Label
   * @param millis Zeit in Millis
   */
  public void setDateTimeInLabel(MausoleumTableLabel label, long millis) {
    if (millis != 0L) {
      label.setHorizontalAlignment(SwingConstants.CENTER);
      label.setText(DatumFormat.getDateTimeString(millis));
    } else
      label.setText("");
  }

  /**
   * Nimmt in die echte Liste auf, was zur Gruppe passt
   *
   * @param group der Filtername
   */
  public void setGroupFilter(String group) {
    ivGroupFilter = group;
    // A copy is passed so that setTable rebuilds the originals, which also drops IDObjects whose
    // existed() is false.
    setTable(new Vector(ivOriginalObjects));
    if (ivAdjustInspector)
      Inspector.adjustToTable(ivMausoleumTable);
  }

  public int getRowCount() {
    return ivObjects == null ? 0 : ivObjects.size();
  }

  public int getColumnCount() {
    return ivColumnNames == null ? 0 : ivColumnNames.length;
  }

  public String getColumnName(int columnIndex) {
    return (ivColumnNames != null && columnIndex >= 0 && columnIndex < ivColumnNames.length) ? Babel.get(ivColumnNames[columnIndex])
        : "[?]";
  }

  public Class getColumnClass(int columnIndex) {
    // Every column reports String; cell content comes from the renderer, not from getValueAt.
    Class c = stringClass;
    if (c == null) {
      try {
        c = Class.forName("java.lang.String");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      stringClass = c;
    }
    return c;
  }

  /**
   * Fuer normale Tabellenaufbauten
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    return "";
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {}

  /**
   * The model keeps no listeners, so events fired through the usual TableModel mechanism never
   * reach the JTable. tableChanged therefore calls the owning JTable directly.
   */
  public void addTableModelListener(TableModelListener l) {}

  public void removeTableModelListener(TableModelListener l) {}

  public SplitFilterObject getSFO(String colKennung, String val) {
    return new SplitFilterObject(val, val, val);
  }

  /**
   * One shared label is returned for every cell. Each call must therefore reset every property a
   * previous cell may have changed, such as alignment, edit border, font, colours, icon and text,
   * before writeTheCodedElement fills it. Row height follows the font size plus 4, so size 12
   * gives 16.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
      int column) {
    Font labelFont = FontManager.getTableFont(false, ivUseDefaultFontSize, ivZoom);
    int lh = labelFont.getSize() + 4;
    if (ivTable != null && ivTable.getRowHeight() != lh)
      ivTable.setRowHeight(lh);

    // The JTable's own isSelected flag is ignored; selection lives only in ivSelectedRows.
    isSelected = ivSelectedRows.contains(new Integer(row));
    ivLabel.setHorizontalAlignment(SwingConstants.LEFT);
    ivLabel.setEditBorder(false);
    ivLabel.clearMultiFontStrings();
    ivLabel.setMultiBackgroundStrings(null);
    ivLabel.setTriangleColor(null);
    ivLabel.ivUseDefaultFontSize = ivUseDefaultFontSize;
    final String colName = ivColumnNames != null ? ivColumnNames[column] : "";
    boolean dead = false;
    if (row >= ivObjects.size())
      return ivLabel;

    Object obj = ivObjects.elementAt(row);
    if (obj instanceof LifeStateReporter) {
      LifeStateReporter lsr = (LifeStateReporter)obj;
      dead = lsr.isDead() || !lsr.isVisible();
    }
    if (obj == null)
      return ivLabel;

    // Dead or invisible objects are drawn in the old-style colours and never get an edit border.
    if (dead) {
      ivLabel.setForeground(UIDef.OLD_FOREGROUND);
      ivLabel.setFont(FontManager.getTableFont(false, ivUseDefaultFontSize, ivZoom));
      if (isSelected)
        ivLabel.setBackground(UIDef.OLD_BACKGROUND);
      else if (table != null)
        ivLabel.setBackground(table.getBackground());
      else
        ivLabel.setBackground(null);
    } else {
      ivLabel.setForeground(UIDef.NEW_FOREGROUND);
      ivLabel.setFont(FontManager.getTableFont(true, ivUseDefaultFontSize, ivZoom));
      if (isSelected) {
        // Editierrahmen nur bei aktivem Reiter, editierbarer Spalte und passendem Privileg
        if (ivMausoleumTable.getIsActive() && isColumnEditable(colName) && ivIsExecutable && DefaultManager.getExecuteInTable()
            && Privileges.hasPrivilege("EXECUTE_IN_TABLE")) {
          ActionListener al = getActionListenerForColumn(colName);
          if (al != null) {
            boolean enabled = false;
            if (al instanceof ChangeSensitive) {
              enabled = ((ChangeSensitive)al).isActive();
            } else if (al instanceof JTextField) {
              enabled = ((JTextField)al).isEditable();
            }
            if (enabled) {
              ivLabel.setEditBorder(true);
            }
          }
        }
        ivLabel.setBackground(UIDef.NEW_BACKGROUND);
      } else if (table != null)
        ivLabel.setBackground(table.getBackground());
      else
        ivLabel.setBackground(null);
    }
    ivLabel.setIcon(null);
    ivLabel.setText(null);

    ivLabel.setCage(null);

    // Nun der Inhalt der Tabellenzelle
    try {
      // A failure while rendering one cell is logged and the label returned as it is, so one bad
      // object cannot stop the whole table from painting.
      writeTheCodedElement(ivLabel, obj, colName, false);
    } catch (Exception e) {
      Log.error("MausoleumTableModel getTableCellRendererComponent Problem bei Tabelle: " + getClass().getName() + " OBJECT  " + obj
          + " Column: " + column, e, this);
    }

    return ivLabel;
  }

  public void actionPerformed(ActionEvent e) {
    String comm = e.getActionCommand();
    if (comm.equals(COM_OWN)) {
      ivMausoleumTable.ivScrollPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Exceptions are swallowed so the wait cursor is always reset.
      try {
        checkOwnerButton((MToggleButton)e.getSource());
      } catch (Exception e1) {}
      ivMausoleumTable.ivScrollPane.setCursor(Cursor.getDefaultCursor());
    }
    if (comm.equals(COM_VISIBILITY))
      checkVisibilityButton((MToggleButton)e.getSource());
  }

  public void mouseClicked(MouseEvent e) {
    // In AWT, right-button clicks report isMetaDown. They are left out of double-click handling
    // and selection changes, so a popup works on the current selection.
    if (!e.isMetaDown()) {
      if (e.getClickCount() == 2 && ivTable != null) { // Doppelklick
        Point p1 = ivTable.getLocationOnScreen();
        Point p2 = e.getPoint();
        processDoubleClick(new Point(p1.x + p2.x, p1.y + p2.y), p2);
      }
    }
  }

  public void makeAktTable(MouseEvent e) {
    if (ivTable != null) {
      if (ivAdjustInspector)
        Inspector.adjustToTable(ivMausoleumTable);
      ivTable.repaint();
      selectionChanged();
    }
  }

  public void mousePressed(MouseEvent e) {
    int rap = ivTable != null ? ivTable.rowAtPoint(e.getPoint()) : -1;
    if (rap == -1) {
      ivSelectedRows.clear();
      makeAktTable(e);
    } else {
      // Strg+Umschalt: XML und Properties der Auswahl in die Zwischenablage
      if (e.isShiftDown() && e.isControlDown()) {
        Vector v = getSelectedObjects();
        if (v != null && !v.isEmpty()) {
          StringBuilder msb = new StringBuilder();
          for (Iterator iter = v.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof IDObject) {
              IDObject iob = (IDObject)obj;

              msb.append("--------------------------------------------\r\n");
              msb.append(IDObjectXMLHandler.getXMLString(iob, iob.getGroup()).trim()).append("\r\n");
              msb.append("--------------------------------------------\r\n");
              msb.append(iob.ivProperties.toString()).append("\r\n");
              msb.append("--------------------------------------------\r\n");
            }
          }
          ClipboardObject.manageCopy(null, msb.toString());
        }
      }
      // Shift selects the range between the last plain or Ctrl press and this row, in either
      // direction. ivLastPressed is not moved, so repeated Shift clicks pivot on the same anchor.
      if (e.isShiftDown()) {
        int ay = ivLastPressed;
        int ey = rap;
        if (ey < ay) {
          ey = ivLastPressed;
          ay = rap;
        }
        ivSelectedRows.clear();
        for (int i = ay; i <= ey; i++)
          ivSelectedRows.add(new Integer(i));
        makeAktTable(e);
        return;
      }
      if (e.isControlDown()) {
        ivDragStart = rap;
        ivLastPressed = rap;
        Integer rowi = new Integer(ivDragStart);
        if (!ivSelectedRows.contains(rowi))
          ivSelectedRows.add(rowi);
        else
          ivSelectedRows.remove(rowi);
        makeAktTable(e);
      } else if (!SwingUtilities.isRightMouseButton(e)) {
        ivDragStart = rap;
        ivLastPressed = rap;

        boolean usedEvent = false;
        Integer rowkey = new Integer(rap);
        // A press on an already selected row first tries an in-table edit, then a drag. Only when
        // neither takes the event does the selection collapse to that row, so a multi-row
        // selection survives the start of a drag.
        if (ivSelectedRows.contains(rowkey)) {
          // War schon selektiert: erst Editieren in der Tabelle, sonst Drag versuchen
          usedEvent = editInTable(e, rap);
          if (!usedEvent) {
            usedEvent = dragStart(e);
          }
        }
        if (!usedEvent) {
          ivSelectedRows.clear();
          ivSelectedRows.add(new Integer(rap));
          makeAktTable(e);
        } else if (ivAdjustInspector)
          Inspector.adjustToTable(ivMausoleumTable);
      }
    }
  }

  private boolean editInTable(MouseEvent e, int rap) {
    boolean didEdit = false;
    // Editing requires the row's object to be among the objects the inspector panel currently
    // holds, so the edit acts on what the inspector shows. The listener is invoked with a null
    // event, so column listeners must not read it.
    if (ivTable != null && ivIsExecutable && DefaultManager.getExecuteInTable() && Privileges.hasPrivilege("EXECUTE_IN_TABLE") &&
        Inspector.cvActPanel != null && Inspector.cvActPanel.ivSelObjects.contains(ivObjects.elementAt(rap))) {
      int col = ivTable.columnAtPoint(e.getPoint());
      String colName = ivColumnNames[col];
      if (isColumnEditable(colName)) {
        try {
          ActionListener al = getActionListenerForColumn(colName);
          if (al != null) {
            boolean enabled = false;
            if (al instanceof ChangeSensitive) {
              ChangeSensitive cs = (ChangeSensitive)al;
              enabled = cs.isActive();
            } else if (al instanceof JTextField) {
              enabled = ((JTextField)al).isEditable();
            }
            if (enabled) {
              al.actionPerformed(null);
              didEdit = true;
            }
          }
        } catch (Exception e1) {}
      }
    }
    return didEdit;
  }

  private boolean dragStart(MouseEvent e) {
    boolean didDragStart = false;
    // Reports true for every drag-and-droppable table, even when no rack drag could be set up. In
    // such tables a press on a selected row therefore never collapses the selection.
    if (istDragNDroppable()) {
      didDragStart = true;
      if (this instanceof MTTaskInSchedule) { // special Edit in place for schedule window
        MTTaskInSchedule mttask = (MTTaskInSchedule)this;
        mttask.handleDragStart();
      } else if (/* Tiere plazieren / RackRequester */ RackFrame.getInstance() != null && RackFrame.getInstance().isVisible()) {
        if (this instanceof MTMouse) {
          Vector mice = getSelectedObjects();
          if (Mouse.areMiceTouchable(mice) && Privileges.hasPrivilege("MOVE_MICE") && !Mouse.areMiceRoomAccesibilityRestricted(mice)) {
            ivExtendedRackPos = new ExtendedRackPos();
            ivExtendedRackPos.setMice(mice);
            // drag / drop verwendet das Feld 4
            ivExtendedRackPos.ivFeldKennung = 4;
            RackFrameMouseManager.cvInstance.evaluateStartERP(ivExtendedRackPos, e, e.getPoint(), true);
            // Scrolling and the table view stay disabled during a rack drag; mouseReleased
            // re-enables them unconditionally.
            ivMausoleumTable.ivScrollPane.getHorizontalScrollBar().setEnabled(false);
            ivMausoleumTable.ivScrollPane.getVerticalScrollBar().setEnabled(false);
            ivMausoleumTable.ivScrollPane.getViewport().getView().setEnabled(false);
            ivMausoleumTable.setCursor(RackFrameMouseManager.cvInstance.ivDragCursor);
          }
        } else if (this instanceof MTCage && Privileges.hasPrivilege("MOVE_CAGES")) {
          Vector cages = getSelectedObjects();
          if (cages != null && !cages.isEmpty()) {
            // ZUGRIFFSRECHTE AUF DIE KAEFIGE BEACHTEN !
            Vector dragCages = new Vector();
            for (Iterator iter = cages.iterator(); iter.hasNext();) {
              Cage cage = (Cage)iter.next();
              if ((cage.itsMine(null) || Privileges.hasPrivilege("TOUCH_FOREIGN_CAGES")) && !cage.isRoomAccesibilityRestricted()) {
                dragCages.add(cage.getSuperCageIfThere());
              }
            }
            if (!dragCages.isEmpty()) {
              ivExtendedRackPos = new ExtendedRackPos();
              ivExtendedRackPos.setCages(dragCages);

              // drag / drop verwendet das Feld 4
              ivExtendedRackPos.ivFeldKennung = 4;
              RackFrameMouseManager.cvInstance.evaluateStartERP(ivExtendedRackPos, e, e.getPoint(), true);
              ivMausoleumTable.ivScrollPane.getHorizontalScrollBar().setEnabled(false);
              ivMausoleumTable.ivScrollPane.getVerticalScrollBar().setEnabled(false);
              ivMausoleumTable.ivScrollPane.getViewport().getView().setEnabled(false);
              ivMausoleumTable.setCursor(RackFrameMouseManager.cvInstance.ivDragCursor);
            }
          }
        }
      }
    }
    return didDragStart;
  }

  public void mouseReleased(MouseEvent e) {
    if (e.isMetaDown())
      return;
    JScrollPane jsp = ivMausoleumTable.ivScrollPane;

    // Drag beenden: ausserhalb der Tabelle wird das Loslassen an den RackFrame weitergereicht
    if (ivTable != null && istDragNDroppable())
      if (ivExtendedRackPos != null) {
        Point jetzt = e.getPoint();
        // Event points are in table coordinates. Subtracting the vertical scroll offset gives the
        // position relative to the visible scroll pane, which decides whether the pointer has left
        // it.
        Point jetztMitSP = new Point(jetzt);
        if (jsp.getVerticalScrollBar() != null)
          jetztMitSP.y -= jsp.getVerticalScrollBar().getValue();
        Dimension d = jsp.getSize();
        if (jetzt.x < 0 || jetztMitSP.y < 0 || jetzt.x > d.width || jetztMitSP.y > d.height) {
          Point ziel = RackFrameMouseManager.getComponentLocation();
          if (ziel != null) {
            Point start = ivTable.getLocationOnScreen();
            // Converts the table point into the rack component's coordinates through both screen
            // positions. Example: table at screen (100, 200), rack component at (400, 150) and
            // point (50, 30) give (-250, 80).
            Point p = new Point(start.x - ziel.x + jetzt.x, start.y - ziel.y + jetzt.y);
            MouseEvent nevent = new MouseEvent(RackFrameMouseManager.cvComponent, 3467, System.currentTimeMillis(),
                e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger());
            RackFrameMouseManager.cvInstance.mouseReleased(nevent);
          }
        } else {
          RackFrameMouseManager.clearDragTargetInFields(true);
          RackFrameMouseManager.clearCursor();
        }
      }
    // Runs for every non-meta release, drag or not, so the drag state and the disabled scroll pane
    // are always restored.
    ivExtendedRackPos = null;
    jsp.getHorizontalScrollBar().setEnabled(true);
    jsp.getVerticalScrollBar().setEnabled(true);
    jsp.getViewport().getView().setEnabled(true);
    ivMausoleumTable.setCursor(Cursor.getDefaultCursor());
    ivDragStart = -1;
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {
    if (ivTable != null)
      ivTable.setToolTipText(null);
  }

  public void mouseDragged(MouseEvent e) {
    // Beim Drag ausserhalb der Tabelle wird das Ereignis an den RackFrame weitergereicht
    if (ivTable != null && istDragNDroppable())
      if (ivExtendedRackPos != null) {
        Point jetzt = e.getPoint();
        Dimension d = ivMausoleumTable.ivScrollPane.getSize();
        Point jetztMitSP = new Point(jetzt);
        if (ivMausoleumTable.ivScrollPane.getVerticalScrollBar() != null)
          jetztMitSP.y -= ivMausoleumTable.ivScrollPane.getVerticalScrollBar().getValue();
        if (jetzt.x < 0 || jetztMitSP.y < 0 || jetzt.x > d.width || jetztMitSP.y > d.height) { // Direkte Position drueberreichen, ggf. mit Courtesyplazierung
          Point ziel = RackFrameMouseManager.getComponentLocation();
          if (ziel != null) {
            Point start = ivTable.getLocationOnScreen();
            Point p = new Point(start.x - ziel.x + jetzt.x, start.y - ziel.y + jetzt.y);
            MouseEvent nevent = new MouseEvent(RackFrameMouseManager.cvComponent, 3467, System.currentTimeMillis(),
                e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger());
            RackFrameMouseManager.cvInstance.mouseDragged(nevent);
            e.consume();
            return;
          }
        } else {
          RackFrameMouseManager.clearDragTargetInFields(false);
          e.consume();
          return;
        }
      }
    int rap = ivTable != null ? ivTable.rowAtPoint(e.getPoint()) : -1;
    if (rap != -1 && ivDragStart != -1) {
      int ay = ivDragStart;
      int ey = rap;
      if (ey < ay) {
        ey = ivDragStart;
        ay = rap;
      }
      // A plain drag replaces the selection with the range from the pressed row; with Ctrl the
      // range is added to it.
      if (!e.isControlDown())
        ivSelectedRows.clear();
      for (int i = ay; i <= ey; i++)
        ivSelectedRows.add(new Integer(i));
    }
    makeAktTable(e);
  }

  public void mouseMoved(MouseEvent e) {
    if (ivTable != null && DefaultManager.getWantsTooltips()) {
      try {
        int rap = ivTable.rowAtPoint(e.getPoint());
        int cap = ivTable.columnAtPoint(e.getPoint());
        if (rap != -1 && ivObjects.size() > rap) {
          Object rowObject = ivObjects.elementAt(rap);
          if (rowObject instanceof Cage) {
            int mode = DefaultManager.getCageTooltipMode();
            // Modes 3 and 1 set the tooltip text directly; any other mode hands the cage to a
            // JTableForCages table.
            if (mode == 3) {
              ivTable.setToolTipText(((Cage)rowObject).getToolTipString(true));
            } else if (mode == 1) {
              ivTable.setToolTipText(((Cage)rowObject).getToolTipString(false));
            } else {
              if (ivTable instanceof JTableForCages) {
                JTableForCages jtfc = (JTableForCages)ivTable;
                jtfc.setCageForTooltip((Cage)rowObject);
              }
            }
          } else if (rowObject instanceof Mouse) {
            if (this instanceof MTMouse) {
              MTMouse mtm = (MTMouse)this;
              ivTable.setToolTipText(mtm.getTooltip(cap, (Mouse)rowObject));
            } else {
              ivTable.setToolTipText(((Mouse)rowObject).getToolTipStringTasks());
            }
          } else if (rowObject instanceof DisplayTask) {
            DisplayTask dt = (DisplayTask)rowObject;
            ivTable.setToolTipText(dt.getToolTipString());
          }
        } else {
          mouseExited(e);
        }
      } catch (Exception exc) {
        Log.error("Problem bei ToolTip", exc, this);
      }
    }
  }

  public void keyTyped(KeyEvent arg0) {}

  public void keyPressed(KeyEvent e) {
    int kc = e.getKeyCode();
    if (kc == KeyEvent.VK_C && e.isControlDown()) {
      if (ivMausoleumTable != null) {
        int[] selRows = getSelectRowsAsArray();
        new CopyRequester(Inspector.getInspector(), this, this, selRows != null ? selRows : new int[0]).setVisible(true);
      }
    } else if (kc == KeyEvent.VK_X && e.isControlDown()) {
      // Ausschneiden wird ignoriert
    } else if (kc == KeyEvent.VK_V && e.isControlDown()) {
      // Einfuegen wird ignoriert
    } else if (kc == KeyEvent.VK_UP) {
      if (ivTable != null && ivTable.isEnabled()) {
        // Up moves from the topmost selected row and Down from the bottommost; Shift extends the
        // selection instead of replacing it. At the first or last row nothing happens.
        int fsr = getFirstSelectedRow();
        if (fsr > 0) {
          if (!e.isShiftDown())
            ivSelectedRows.clear();
          ivSelectedRows.add(new Integer(fsr - 1));
          if (ivAdjustInspector)
            Inspector.adjustToTable(ivMausoleumTable);
          ivMausoleumTable.ensureSelectionIsVisible();
          selectionChanged();
          ivTable.repaint();
        }
      }
    } else if (kc == KeyEvent.VK_RIGHT || kc == KeyEvent.VK_LEFT) {
      // links / rechts wird ignoriert
      return;
    } else if (kc == KeyEvent.VK_DOWN) {
      if (ivTable != null && ivTable.isEnabled()) {
        int fsr = getLastSelectedRow();
        if (fsr >= 0 && fsr < ivObjects.size() - 1) {
          if (!e.isShiftDown())
            ivSelectedRows.clear();
          ivSelectedRows.add(new Integer(fsr + 1));
          if (ivAdjustInspector)
            Inspector.adjustToTable(ivMausoleumTable);
          ivMausoleumTable.ensureSelectionIsVisible();
          selectionChanged();
          ivTable.repaint();
        }
      }
    } else {
      if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
        if (ivTable != null && ivTable.isEnabled())
          selectAll();
      } else if (e.getKeyCode() == KeyEvent.VK_Q && e.isControlDown()) {
        if (ivTable != null && ivTable.isEnabled())
          selectNone();
      }
    }
  }

  public void keyReleased(KeyEvent arg0) {}

  public double ivZoom;

  public int ivZoomIndex;

  /**
   * One shared listener serves all tables and finds the model through the event source, so the
   * table's model must be a MausoleumTableModel.
   */
  private static final MouseWheelListener WHEELY = new MouseWheelListener() {
    public void mouseWheelMoved(MouseWheelEvent e) {
      // Zoomen nur mit gedrueckter Strg- oder Umschalttaste, sonst normal scrollen
      if (DefaultManager.cvUseMouseWheelInTables
          && ((e.getModifiers() & InputEvent.CTRL_MASK) != 0 || (e.getModifiers() & InputEvent.SHIFT_MASK) != 0)) {
        JTable table = (JTable)e.getSource();
        MausoleumTableModel mtm = (MausoleumTableModel)table.getModel();
        int notches = e.getWheelRotation();

        int asel = mtm.ivZoomIndex;
        // Clamped to the zoom table: index 2 plus 3 notches with 4 factors gives 3. Only a real
        // change repaints and stores the zoom; the renderer then adapts the row height.
        int nsel = asel + notches;
        if (nsel < 0)
          nsel = 0;
        else if (nsel >= Preferences.ZOOM_FACTORS.length)
          nsel = Preferences.ZOOM_FACTORS.length - 1;
        if (asel != nsel) {
          mtm.ivZoomIndex = nsel;
          mtm.ivZoom = Preferences.ZOOM_FACTORS[nsel];
          table.repaint();
          DefaultManager.setTableZoom(mtm);
        }
      } else
        e.getComponent().getParent().dispatchEvent(e);
    }
  };

  class SpecifiedString {
    public final boolean ivInverted;

    public final Vector ivValues;

    public SpecifiedString(String val, boolean inverted) {
      ivValues = new Vector();
      // Words are split on spaces and compared without case, and any one word anywhere in the text
      // is a match. Example: "ab cd" matches "xxCDyy".
      Zeile z = new Zeile(val, ' ');
      for (int i = 0; i < z.size(); i++) {
        String s = z.getString(i, null);
        if (s != null && s.length() != 0)
          ivValues.add(s.toLowerCase()); // unabhaengig von Gross-Kleinschreibung
      }
      ivInverted = inverted;
    }

    public boolean match(String s) {
      boolean res = false;
      if (s != null && s.length() != 0) {
        String t = s.toLowerCase();
        for (Iterator iterator = ivValues.iterator(); !res && iterator.hasNext();) {
          String vs = (String)iterator.next();
          if (t.contains(vs))
            res = true;
        }
      }
      return ivInverted ? !res : res;
    }

    public String toString() {
      StringBuilder msb = new StringBuilder();
      msb.append("<");
      for (Iterator iterator = ivValues.iterator(); iterator.hasNext();) {
        String s = (String)iterator.next();
        msb.append(s);
        if (iterator.hasNext())
          msb.append(", ");
      }
      msb.append(">");
      return msb.toString();
    }
  }
}
