/*
 * Holds the program version and the client's user settings as static state. The logged-in user's
 * settings live in one Hashtable, cvSettings, which is fetched from the server and sent back
 * whole. applySettings copies each entry into a typed static field with a default, so getters read
 * fields, not the table. Each getter of a private setting first calls checkUser, which reloads the
 * table when another user has logged in since the last load. Writers change cvSettings and then
 * call storeDefaults, which sends it only for the user it was loaded for; last login, table zooms
 * and last-used objects are kept in client files.
 */
package mausoleum.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.Zeile;
import mausoleum.mouse.Mouse;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.TableDefinitionObjectExtended;
import mausoleum.util.PathStore;

/**
 * The program version and the client's settings. The settings of the logged-in user live on the
 * server (request 23 reads, 24 writes one Hashtable per user); the name and group of the last
 * login, the table zooms and the last used objects are kept in files of the client.
 */
public class DefaultManager
{
  /** The program version; client and server must have the same. */
  public static final String VERSION = "6.9.8 \u03b23";

  /**
   * Holds the Base64-encoded name and group of the last login joined by '|'; init reads it and
   * storeDefaults writes it.
   */
  private static final String LAST_LOGIN_PATH = PathStore.CLIENT_FILES_DIR + "/lastlogin.txt";

  // keys of the settings table
  private static final String K_DATE_FORMAT = "DATE_FORMAT";
  private static final String K_MOUSE_AGE_FORMAT = "MOUSE_AGE_FORMAT";
  private static final String K_SEX_MODE = "SEX_MODE";
  private static final String K_CAGE_DISPLAY_MODE = "CAGE_DISPLAY_MODE";
  private static final String K_DESIGN = "DESIGN";
  private static final String K_LABEL_PRINTER = "LABEL_PRINTER";
  private static final String K_TOOLTIPS = "TOOLTIPS";
  private static final String K_EXECUTE_IN_TABLE = "EXECUTE_IN_TABLE";
  private static final String K_MASK_CAGES = "MASK_CAGES";
  private static final String K_ABUTTON_PRESSED = "ABUTTON_PRESSED";
  private static final String K_AUTO_GENOTYPE = "AUTO_GENOTYPE";
  private static final String K_MATING_SIGN = "MATING_SIGN";
  private static final String K_CAGE_TOOLTIP_MODE = "CAGE_TOOLTIP_MODE";
  private static final String K_CAGE_PSEUDO_IDS = "CAGE_PSEUDO_IDS";
  private static final String K_CAGE_TOOLTIP_ZOOM = "CAGE_TOOLTIP_ZOOM";
  private static final String K_TABLE_FONT_SIZE = "TABLE_FONT_SIZE";
  private static final String K_COLOR_MODES = "COLOR_MODES";
  private static final String K_STORE_EARTAG = "STORE_EARTAG";
  private static final String K_SHOW_DONE = "SHOW_DONE";
  private static final String K_SHOW_REJECTED = "SHOW_REJECTED";
  private static final String K_SHOW_WITHDRAWN = "SHOW_WITHDRAWN";
  private static final String K_AUTO_SEL_EXTEND = "AUTO_SEL_EXTEND";
  private static final String K_TASK_TRIANGLE = "TASK_TRIANGLE";
  private static final String K_OPT_TASK_ALERT = "OPT_TASK_ALERT";
  private static final String K_AC_TASK_ALERT = "AC_TASK_ALERT";
  private static final String K_OPT_MAIL_ALERT = "OPT_MAIL_ALERT";
  private static final String K_AC_MAIL_ALERT = "AC_MAIL_ALERT";
  private static final String K_WAELSUNGEN_ALERT = "WAELSUNGEN_ALERT";
  private static final String K_EARTAG_ALERT = "EARTAG_ALERT";
  private static final String K_EARTAG100_ALERT = "EARTAG100_ALERT";
  private static final String K_CAGE_TABLES_IN_RACK = "CAGE_TABLES_IN_RACK";
  private static final String K_EXCLUDED_PRINTERS = "EXCLUDED_PRINTERS";
  private static final String K_POOL_LINES_ALERT = "POOL_LINES_ALERT";
  private static final String K_USER_NAME_DISPLAY = "USER_NAME_DISPLAY";
  private static final String K_MOUSE_WHEEL = "MOUSE_WHEEL";
  /**
   * Prefixes; the full key adds the table model's class name, so each model class has one stored
   * definition and one stored filter.
   */
  private static final String K_TABLE_DEF = "TABLEDEF|";
  private static final String K_TABLE_FILTER = "TABLEFILTER|";

  /**
   * Used while the sex mode setting is sign; the letters below are used otherwise or when letters
   * are forced.
   */
  private static final String MALE_SIGN = "\u2642";
  private static final String FEMALE_SIGN = "\u2640";
  private static final String MALE_LETTER = "M";
  private static final String FEMALE_LETTER = "F";

  /**
   * These public fields are read directly without checkUser, so they change only when
   * applySettings runs.
   */
  public static int cvTableFontSize = 11;
  public static boolean cvShowEarTag100Alert = true;
  public static boolean cvShowEarTagAlert = true;
  public static boolean cvShowWaelsungenAlert = true;
  public static boolean cvShowPoolDifferentLinesAlert = true;
  public static boolean cvOpticalTaskAlert = true;
  public static boolean cvAcousticalTaskAlert = false;
  public static boolean cvOpticalMailAlert = true;
  public static boolean cvAcousticalMailAlert = false;
  public static boolean cvUseMouseWheelInTables = true;
  public static boolean cvStoreLastUsedEarTag = true;
  /**
   * Replaced, not cleared, by applySettings, so a reference taken earlier keeps the old set after
   * a reload.
   */
  public static HashSet cvExcludedPrinters = new HashSet();

  /**
   * Each starting value equals the default applySettings uses for a missing key, so nothing
   * changes when an empty table is applied.
   */
  private static int cvDatumFormat = DatumFormat.DATE_MODE_EUROPEAN;
  private static int cvMouseAgeFormat = 1;
  private static boolean cvSexModeSign = true;
  private static boolean cvMatingSign = true;
  private static int cvCageDisplayMode = 0;
  private static int[] cvColorModes = null;
  private static String cvDesign = MausoleumImageStore.MARBLE;
  private static String cvLabelPrinter = null;
  private static boolean cvWantsTooltips = true;
  private static boolean cvExecuteInTable = true;
  private static int cvMaskCagesMode = 0;
  private static boolean cvAButtonAlwaysPressed = false;
  private static boolean cvAutoGenotype = false;
  private static int cvCageTooltipMode = 1;
  private static boolean cvUseCagePseudoIDs = true;
  private static double cvCageTooltipZoom = 1.2;
  private static boolean cvShowDoneTasks = true;
  private static boolean cvShowRejectedTasks = true;
  private static boolean cvShowWithdrawnTasks = true;
  private static boolean cvAutoSelExtendTasks = false;
  private static boolean cvShowTaskTriangleInRack = true;
  private static boolean cvShowCageTablesInRackDisplay = false;
  private static int cvUserNameDisplayMode = 1;

  /** All settings of the current user, as stored on the server. */
  private static Hashtable cvSettings = new Hashtable();
  /** The user whose settings are loaded. */
  private static User cvSettingsUser = null;
  /**
   * Name and group of the last login as read from the file; they stay empty when the file is
   * missing.
   */
  private static String cvLastUserName = "";
  private static String cvLastGroupName = "";

  /** Reads name and group of the last login; the settings are those of no user yet. */
  public static void init()
  {
    // A missing file leaves both names empty; the text is trimmed before it is split at '|'.
    String s = FileManager.getStringFromFile(LAST_LOGIN_PATH, false);
    if (s != null)
    {
      Zeile z = new Zeile(s.trim(), '|');
      cvLastUserName = Base64Manager.getDecodedString(z.getString(0, ""), "");
      cvLastGroupName = Base64Manager.getDecodedString(z.getString(1, ""), "");
    }
    // Applying an empty table sets every field to its default until a user's settings are loaded.
    applySettings(new Hashtable());
  }

  /**
   * Loads the settings of the user now logged in from the server. With storeOld the settings of
   * the user before are stored first.
   */
  public static void reinitWithUser(boolean storeOld)
  {
    // storeDefaults runs while cvSettingsUser still names the previous user; it sends the table
    // only if that user is the one UserManager now returns.
    if (storeOld && cvSettingsUser != null) storeDefaults();
    cvSettingsUser = UserManager.getUser();
    Hashtable ht = null;
    if (cvSettingsUser != null)
    {
      // Settings are requested in the user's group; an answer that isn't a Hashtable, or having no
      // user at all, gives the defaults.
      Object o = RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_GET_PREFS, null, cvSettingsUser.getGroup());
      if (o instanceof Hashtable) ht = (Hashtable) o;
    }
    applySettings(ht != null ? ht : new Hashtable());
  }

  /** Loads the settings when another user has logged in since they were loaded last. */
  private static void checkUser()
  {
    // Outside the client nothing is reloaded, so the fields keep what was applied last.
    if (!ProcessDefinition.isClient()) return;
    User user = UserManager.getUser();
    // Users are compared by reference, so a different User object triggers a reload; with no user
    // logged in the current settings stay.
    if (user != null && user != cvSettingsUser) reinitWithUser(false);
  }

  /**
   * cvSettings must be set first, because getInt and getBool read it. Missing or wrongly typed
   * entries fall back to defaults; e.g. SEX_MODE 1 gives cvSexModeSign false, while a missing
   * SEX_MODE gives true.
   */
  private static void applySettings(Hashtable ht)
  {
    cvSettings = ht;
    cvDatumFormat = getInt(K_DATE_FORMAT, DatumFormat.DATE_MODE_EUROPEAN);
    cvMouseAgeFormat = getInt(K_MOUSE_AGE_FORMAT, 1);
    cvSexModeSign = getInt(K_SEX_MODE, 0) == 0;
    cvMatingSign = getInt(K_MATING_SIGN, 0) == 0;
    cvCageDisplayMode = getInt(K_CAGE_DISPLAY_MODE, 0);
    cvColorModes = (int[]) ht.get(K_COLOR_MODES);
    cvDesign = (String) ht.get(K_DESIGN);
    if (cvDesign == null) cvDesign = MausoleumImageStore.MARBLE;
    cvLabelPrinter = (String) ht.get(K_LABEL_PRINTER);
    cvWantsTooltips = getBool(K_TOOLTIPS, true);
    cvExecuteInTable = getBool(K_EXECUTE_IN_TABLE, true);
    cvMaskCagesMode = getInt(K_MASK_CAGES, 0);
    cvAButtonAlwaysPressed = getBool(K_ABUTTON_PRESSED, false);
    cvAutoGenotype = getBool(K_AUTO_GENOTYPE, false);
    cvCageTooltipMode = getInt(K_CAGE_TOOLTIP_MODE, 1);
    cvUseCagePseudoIDs = getBool(K_CAGE_PSEUDO_IDS, true);
    // The zoom is kept as a Double; a missing entry gives 1.2.
    Double zoom = (Double) ht.get(K_CAGE_TOOLTIP_ZOOM);
    cvCageTooltipZoom = zoom != null ? zoom.doubleValue() : 1.2;
    cvTableFontSize = getInt(K_TABLE_FONT_SIZE, 11);
    cvStoreLastUsedEarTag = getBool(K_STORE_EARTAG, true);
    cvShowDoneTasks = getBool(K_SHOW_DONE, true);
    cvShowRejectedTasks = getBool(K_SHOW_REJECTED, true);
    cvShowWithdrawnTasks = getBool(K_SHOW_WITHDRAWN, true);
    cvAutoSelExtendTasks = getBool(K_AUTO_SEL_EXTEND, false);
    cvShowTaskTriangleInRack = getBool(K_TASK_TRIANGLE, true);
    cvOpticalTaskAlert = getBool(K_OPT_TASK_ALERT, true);
    cvAcousticalTaskAlert = getBool(K_AC_TASK_ALERT, false);
    cvOpticalMailAlert = getBool(K_OPT_MAIL_ALERT, true);
    cvAcousticalMailAlert = getBool(K_AC_MAIL_ALERT, false);
    cvShowWaelsungenAlert = getBool(K_WAELSUNGEN_ALERT, true);
    cvShowEarTagAlert = getBool(K_EARTAG_ALERT, true);
    cvShowEarTag100Alert = getBool(K_EARTAG100_ALERT, true);
    cvShowCageTablesInRackDisplay = getBool(K_CAGE_TABLES_IN_RACK, false);
    // A missing printer set becomes a new empty set, so callers get a set, never null.
    HashSet ex = (HashSet) ht.get(K_EXCLUDED_PRINTERS);
    cvExcludedPrinters = ex != null ? ex : new HashSet();
    cvShowPoolDifferentLinesAlert = getBool(K_POOL_LINES_ALERT, true);
    cvUserNameDisplayMode = getInt(K_USER_NAME_DISPLAY, 1);
    cvUseMouseWheelInTables = getBool(K_MOUSE_WHEEL, true);
  }

  private static int getInt(String key, int defVal)
  {
    Object o = cvSettings.get(key);
    // Only an Integer counts; any other type or a missing key gives defVal.
    return o instanceof Integer ? ((Integer) o).intValue() : defVal;
  }

  private static boolean getBool(String key, boolean defVal)
  {
    Object o = cvSettings.get(key);
    // Only a Boolean counts; any other type or a missing key gives defVal.
    return o instanceof Boolean ? ((Boolean) o).booleanValue() : defVal;
  }

  /**
   * Takes the values of the preferences dialog. sexMode and matingSign are the combo indexes
   * (0 = sign, 1 = letter).
   */
  public static void writeNewDefaults(int datumFormat, int mouseAgeFormat, int sexMode, int cageDisplayMode, String design,
      String labelPrinter, boolean tooltips, boolean executeInTable, int maskCagesMode, boolean aButtonAlwaysPressed,
      boolean autoGenotype, int matingSign, int cageTooltipMode, boolean useCagePseudoIDs, double cageTooltipZoom,
      Integer tableFontSize, int[] colorModes, boolean storeLastUsedEarTag, boolean showDone, boolean showRejected,
      boolean showWithdrawn, boolean autoSelExtendTasks, boolean taskTriangle, boolean opticalTaskAlert,
      boolean acousticalTaskAlert, boolean opticalMailAlert, boolean acousticalMailAlert, boolean waelsungenAlert,
      boolean eartagAlert, boolean eartag100Alert, boolean cageTablesInRack, HashSet excludedPrinters,
      boolean poolDifferentLinesAlert, int userNameDisplayMode, boolean mouseWheelInTables)
  {
    // Writes into the live table rather than a copy, so keys not set here, such as table
    // definitions and filters, are kept.
    Hashtable ht = cvSettings;
    ht.put(K_DATE_FORMAT, new Integer(datumFormat));
    ht.put(K_MOUSE_AGE_FORMAT, new Integer(mouseAgeFormat));
    ht.put(K_SEX_MODE, new Integer(sexMode));
    ht.put(K_CAGE_DISPLAY_MODE, new Integer(cageDisplayMode));
    // A null design keeps the stored one, while a null label printer or colour mode list removes
    // its key, which then reads back as null.
    if (design != null) ht.put(K_DESIGN, design);
    if (labelPrinter != null) ht.put(K_LABEL_PRINTER, labelPrinter);
    else ht.remove(K_LABEL_PRINTER);
    ht.put(K_TOOLTIPS, Boolean.valueOf(tooltips));
    ht.put(K_EXECUTE_IN_TABLE, Boolean.valueOf(executeInTable));
    ht.put(K_MASK_CAGES, new Integer(maskCagesMode));
    ht.put(K_ABUTTON_PRESSED, Boolean.valueOf(aButtonAlwaysPressed));
    ht.put(K_AUTO_GENOTYPE, Boolean.valueOf(autoGenotype));
    ht.put(K_MATING_SIGN, new Integer(matingSign));
    ht.put(K_CAGE_TOOLTIP_MODE, new Integer(cageTooltipMode));
    ht.put(K_CAGE_PSEUDO_IDS, Boolean.valueOf(useCagePseudoIDs));
    ht.put(K_CAGE_TOOLTIP_ZOOM, new Double(cageTooltipZoom));
    // A null font size leaves the stored size in place.
    if (tableFontSize != null) ht.put(K_TABLE_FONT_SIZE, tableFontSize);
    if (colorModes != null) ht.put(K_COLOR_MODES, colorModes);
    else ht.remove(K_COLOR_MODES);
    ht.put(K_STORE_EARTAG, Boolean.valueOf(storeLastUsedEarTag));
    ht.put(K_SHOW_DONE, Boolean.valueOf(showDone));
    ht.put(K_SHOW_REJECTED, Boolean.valueOf(showRejected));
    ht.put(K_SHOW_WITHDRAWN, Boolean.valueOf(showWithdrawn));
    ht.put(K_AUTO_SEL_EXTEND, Boolean.valueOf(autoSelExtendTasks));
    ht.put(K_TASK_TRIANGLE, Boolean.valueOf(taskTriangle));
    ht.put(K_OPT_TASK_ALERT, Boolean.valueOf(opticalTaskAlert));
    ht.put(K_AC_TASK_ALERT, Boolean.valueOf(acousticalTaskAlert));
    ht.put(K_OPT_MAIL_ALERT, Boolean.valueOf(opticalMailAlert));
    ht.put(K_AC_MAIL_ALERT, Boolean.valueOf(acousticalMailAlert));
    ht.put(K_WAELSUNGEN_ALERT, Boolean.valueOf(waelsungenAlert));
    ht.put(K_EARTAG_ALERT, Boolean.valueOf(eartagAlert));
    ht.put(K_EARTAG100_ALERT, Boolean.valueOf(eartag100Alert));
    ht.put(K_CAGE_TABLES_IN_RACK, Boolean.valueOf(cageTablesInRack));
    ht.put(K_EXCLUDED_PRINTERS, excludedPrinters != null ? excludedPrinters : new HashSet());
    ht.put(K_POOL_LINES_ALERT, Boolean.valueOf(poolDifferentLinesAlert));
    ht.put(K_USER_NAME_DISPLAY, new Integer(userNameDisplayMode));
    ht.put(K_MOUSE_WHEEL, Boolean.valueOf(mouseWheelInTables));
    // Re-applying turns the updated table into the typed fields before it is sent to the server.
    applySettings(ht);
    storeDefaults();
  }

  /** Stores the settings of the logged-in user on the server and name and group of the login here. */
  public static void storeDefaults()
  {
    User user = UserManager.getUser();
    // Without a logged-in user nothing is written, neither file nor server.
    if (user == null) return;
    FileManager.prepareDirs(PathStore.CLIENT_FILES_DIR);
    // The login file is written for whichever user is logged in, but the settings go to the server
    // only when they were loaded for that same user.
    FileManager.saveStringToFile(LAST_LOGIN_PATH, Base64Manager.encodeBase64(user.getName("")) + "|"
        + Base64Manager.encodeBase64(user.getGroup("")));
    if (user == cvSettingsUser)
    {
      RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_SET_PREFS, cvSettings, user.getGroup());
    }
  }

  public static String getUserName()
  {
    return cvLastUserName;
  }

  public static String getGroupName()
  {
    return cvLastGroupName;
  }

  /** The version and, if data/serverbuild.txt names one, the build of the server. */
  public static String getLongServerVersionInfo()
  {
    return getLongVersionInfo(PathStore.SERVER_BUILD_PATH);
  }

  /** The version and, if data/clientbuild.txt names one, the build of the client. */
  public static String getLongClientVersionInfo()
  {
    return getLongVersionInfo(PathStore.CLIENT_BUILD_PATH);
  }

  private static String getLongVersionInfo(String buildPath)
  {
    // A missing, empty or blank build file gives the bare version; e.g. build text " 42\n" gives
    // VERSION + " (42)".
    String build = new File(buildPath).exists() ? FileManager.getStringFromFile(buildPath, false) : null;
    if (build != null && build.trim().length() != 0) return VERSION + " (" + build.trim() + ")";
    return VERSION;
  }

  // ---------------------------------------------------------------- sex

  public static boolean isSexModeSign()
  {
    checkUser();
    return cvSexModeSign;
  }

  public static boolean showMatingSign()
  {
    checkUser();
    return cvMatingSign;
  }

  public static String getMale()
  {
    return isSexModeSign() ? MALE_SIGN : MALE_LETTER;
  }

  public static String getFemale()
  {
    return isSexModeSign() ? FEMALE_SIGN : FEMALE_LETTER;
  }

  public static String getSexString(int sex, int variant, boolean withQuestionMark)
  {
    return getSexString(sex, variant, withQuestionMark, false);
  }

  /**
   * The sign or letter of the sex, "?" (withQuestionMark) or "" for no sex; a sterile or
   * vasectomized animal gets "*" behind it. forceLetters gives letters whatever the setting.
   */
  public static String getSexString(int sex, int variant, boolean withQuestionMark, boolean forceLetters)
  {
    boolean signs = !forceLetters && isSexModeSign();
    String s;
    // Only the NORMAL_SEXES bits are compared, so other bits in sex don't change the result; a sex
    // matching neither gives "?" or "".
    if ((sex & Mouse.NORMAL_SEXES) == Mouse.MALE) s = signs ? MALE_SIGN : MALE_LETTER;
    else if ((sex & Mouse.NORMAL_SEXES) == Mouse.FEMALE) s = signs ? FEMALE_SIGN : FEMALE_LETTER;
    else s = withQuestionMark ? "?" : "";
    // The "*" goes only on a non-empty string, so an unknown sex without question mark stays "";
    // e.g. a male with a variant bit in letter mode gives "M*".
    if ((variant & Mouse.SEX_VARIANTS) != 0 && s.length() != 0) s = s + "*";
    return s;
  }

  public static String getSexString(Mouse mouse, boolean withQuestionMark)
  {
    // The sex variant is read with NOSEX as its default.
    return getSexString(mouse.getSex(), mouse.getSexVariant(Mouse.NOSEX), withQuestionMark);
  }

  // ---------------------------------------------------------------- display

  public static int getDatumFormat()
  {
    checkUser();
    return cvDatumFormat;
  }

  public static int getMouseAgeFormat()
  {
    checkUser();
    return cvMouseAgeFormat;
  }

  public static int getCageDisplayMode()
  {
    checkUser();
    return cvCageDisplayMode;
  }

  /** Sets the main cage colour mode; storeDefaults stores it. */
  public static void setCageDisplayMode(int mode)
  {
    checkUser();
    cvCageDisplayMode = mode;
    // Both field and table are set, but nothing is sent until storeDefaults runs.
    cvSettings.put(K_CAGE_DISPLAY_MODE, new Integer(mode));
  }

  /** The cage colour modes the user chose, null for all. */
  public static int[] getColorModes()
  {
    checkUser();
    return cvColorModes;
  }

  public static int getMaskCagesMode()
  {
    checkUser();
    return cvMaskCagesMode;
  }

  public static int getCageTooltipMode()
  {
    checkUser();
    return cvCageTooltipMode;
  }

  public static double getCageTooltipZoom()
  {
    checkUser();
    return cvCageTooltipZoom;
  }

  public static boolean useCagePseudoIDs()
  {
    checkUser();
    return cvUseCagePseudoIDs;
  }

  public static boolean showCageTablesInRackDisplay()
  {
    checkUser();
    return cvShowCageTablesInRackDisplay;
  }

  public static boolean showTaskTriangleInRack()
  {
    checkUser();
    return cvShowTaskTriangleInRack;
  }

  public static boolean getWantsTooltips()
  {
    checkUser();
    return cvWantsTooltips;
  }

  public static boolean getExecuteInTable()
  {
    checkUser();
    return cvExecuteInTable;
  }

  public static boolean getAButtonAlwaysPressed()
  {
    checkUser();
    return cvAButtonAlwaysPressed;
  }

  public static boolean getAutoGenotype()
  {
    checkUser();
    return cvAutoGenotype;
  }

  public static boolean autoSelExtendTasks()
  {
    checkUser();
    return cvAutoSelExtendTasks;
  }

  public static boolean showDoneTasks()
  {
    checkUser();
    return cvShowDoneTasks;
  }

  public static boolean showRejectedTasks()
  {
    checkUser();
    return cvShowRejectedTasks;
  }

  public static boolean showWithdrawnTasks()
  {
    checkUser();
    return cvShowWithdrawnTasks;
  }

  /** The design the user chose (one of MausoleumImageStore.DESIGNS). */
  public static String getDesign()
  {
    return getLocalDesign();
  }

  public static String getLocalDesign()
  {
    checkUser();
    return cvDesign;
  }

  public static String getLabelPrinter()
  {
    checkUser();
    return cvLabelPrinter;
  }

  public static int getUserNameDisplayMode()
  {
    checkUser();
    return cvUserNameDisplayMode;
  }

  // ---------------------------------------------------------------- tables

  private static String getTableKey(MausoleumTableModel mtm)
  {
    // The key is the model's class name, so all tables of one model class share one definition and
    // one filter.
    return mtm.getClass().getName();
  }

  /** The stored columns (names, widths, coloured columns) of the table, null if none are stored. */
  public static TableDefinitionObjectExtended getTableDefinitionObject(MausoleumTableModel mtm)
  {
    checkUser();
    return (TableDefinitionObjectExtended) cvSettings.get(K_TABLE_DEF + getTableKey(mtm));
  }

  /** Stores the columns of the table as they are shown now. */
  public static void storeTableDefObject(MausoleumTableModel mtm)
  {
    // Models with ivStoreSettingsUponChange off are not stored here.
    if (!mtm.ivStoreSettingsUponChange) return;
    checkUser();
    int anz = mtm.getColumnCount();
    TableDefinitionObjectExtended tdo = new TableDefinitionObjectExtended();
    tdo.ivNames = new String[anz];
    tdo.ivWidths = new int[anz];
    JTable table = mtm.getJTable();
    TableColumnModel tcm = table != null ? table.getColumnModel() : null;
    // If the view has as many columns as the model, names and widths follow the view order, mapped
    // back through each column's model index, so a user's reordering is kept. Otherwise the model
    // order is used with the model's widths, or 75 where none is given. E.g. a view showing model
    // columns 2, 0, 1 stores names in that order.
    if (tcm != null && tcm.getColumnCount() == anz)
    {
      for (int i = 0; i < anz; i++)
      {
        TableColumn tc = tcm.getColumn(i);
        tdo.ivNames[i] = mtm.getDefinedColumnName(tc.getModelIndex());
        tdo.ivWidths[i] = tc.getWidth();
      }
    }
    else
    {
      int[] widths = mtm.getWidths();
      for (int i = 0; i < anz; i++)
      {
        tdo.ivNames[i] = mtm.getDefinedColumnName(i);
        tdo.ivWidths[i] = widths != null && i < widths.length ? widths[i] : 75;
      }
    }
    // The coloured columns are stored as an array of names; then the whole table goes to the
    // server through storeDefaults.
    tdo.ivColoredNames = (String[]) mtm.ivColouredColumns.toArray(new String[0]);
    cvSettings.put(K_TABLE_DEF + getTableKey(mtm), tdo);
    storeDefaults();
  }

  /** Stores the filter values set in the table (column -> chosen index), or drops them. */
  public static void storeFiltering(MausoleumTableModel mtm)
  {
    if (!mtm.ivStoreSettingsUponChange) return;
    checkUser();
    String key = K_TABLE_FILTER + getTableKey(mtm);
    // A copy of the filter values is stored, so later changes in the model don't alter it; when
    // filtering is off the key is dropped.
    if (mtm.ivFilterVerwendet && mtm.ivFilterValues != null) cvSettings.put(key, new Hashtable(mtm.ivFilterValues));
    else cvSettings.remove(key);
    storeDefaults();
  }

  /** The zoom of the table as stored for the user on this client, 1.0 if none. */
  public static double getTableZoom(MausoleumTableModel mtm)
  {
    // Zooms are per user and client, kept in a file whose path comes from the user; with no user
    // the zoom is 1.0.
    User user = UserManager.getUser();
    if (user == null) return 1.0;
    // The file holds one "classname|zoom" line per model class. Each matching line overwrites erg,
    // so the last one wins, and an unparsable value leaves the previous one.
    String s = FileManager.getStringFromFile(PathStore.getClientTableZoomPath(user), false);
    double erg = 1.0;
    if (s != null)
    {
      String key = getTableKey(mtm) + "|";
      String[] lines = s.split("\n");
      for (int i = 0; i < lines.length; i++)
      {
        String line = lines[i].trim();
        if (line.startsWith(key))
        {
          try
          {
            erg = Double.parseDouble(line.substring(key.length()));
          }
          catch (NumberFormatException e)
          {
          }
        }
      }
    }
    return erg;
  }

  /** Stores the table's zoom for the user on this client. */
  public static void setTableZoom(MausoleumTableModel mtm)
  {
    User user = UserManager.getUser();
    if (user == null) return;
    String path = PathStore.getClientTableZoomPath(user);
    String s = FileManager.getStringFromFile(path, false);
    String key = getTableKey(mtm) + "|";
    StringBuilder msb = new StringBuilder();
    if (s != null)
    {
      String[] lines = s.split("\n");
      for (int i = 0; i < lines.length; i++)
      {
        String line = lines[i].trim();
        // Every other non-empty line is kept and the model's old line dropped, so after the new
        // line is appended the model has one line again.
        if (line.length() != 0 && !line.startsWith(key)) msb.append(line).append('\n');
      }
    }
    msb.append(key).append(mtm.ivZoom).append('\n');
    FileManager.saveStringToFile(path, msb.toString());
  }

  // ---------------------------------------------------------------- last used objects

  private static String getLastUsedPath(Class cl)
  {
    // There is one file per class name, so saving an object replaces the one saved before for the
    // same class.
    return PathStore.LAST_USED_OBJECTS_DIR + "/" + cl.getName() + ".obj";
  }

  /** The object of the class saved last with saveLastUsedObject, null if none. */
  public static Object getLastUsedObject(Class cl)
  {
    String path = getLastUsedPath(cl);
    // A missing file gives null without reading.
    if (!new File(path).exists()) return null;
    Object o = FileManager.getObjectFromFile(path);
    // An object of another type read from the file counts as none.
    return cl.isInstance(o) ? o : null;
  }

  public static void saveLastUsedObject(Object o)
  {
    if (o == null) return;
    // The path comes from the object's runtime class, so getLastUsedObject finds it only when
    // called with that exact class.
    String path = getLastUsedPath(o.getClass());
    FileManager.prepareDirs(PathStore.LAST_USED_OBJECTS_DIR);
    // The stream is closed in finally so the file is released even if writing fails; errors are
    // logged and not passed on.
    try
    {
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
      try
      {
        oos.writeObject(o);
      }
      finally
      {
        oos.close();
      }
    }
    catch (Exception e)
    {
      Log.error("Problem saving " + path, e, DefaultManager.class);
    }
  }
}
