package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.Herzeloyde;
import mausoleum.cage.colors.MixColorMode;
import mausoleum.cage.colors.MouseCount;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.ImageProvider;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelCage;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.rack.RackPos;
import mausoleum.room.Room;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.SplitFilterObject;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.sorting.MultiSortEntry;
import mausoleum.util.InstallationType;
import mausoleum.visit.Visit;

public class MTCage extends MausoleumTableModel implements RoomStatusListener {

  public static final String  STR_NUMBER = "CAGENUMBER";
  public static final String  STR_MICE   = "MICE";
  public static final String  STR_LINES  = "LINES";
  public static final String  STR_STRAINS = "STRAINS";
  public static final String  STR_GENOTYPES = "GTS";
  public static final String  STR_COMMENT = "COMMENT";
  public static final String  STR_VISITS  = "VISITS";
  public static final String  STR_FATHER  = "FATHER";
  public static final String  STR_MOTHER  = "MOTHER";
  public static final String  STR_UNISEX  = "UNISEX";
  public static final String  STR_PRIMARY_OWNER  = "PRIMARY_OWNER";
  public static final String  STR_TASKS = "TASKS";

  private static final String ALL_ARE_OWNERS = new StringBuffer("[").append(
      Babel.get("ALL_MEMBERS_SHORT")).append("]").toString();

  private static final String[] TT_DICT = {
      STR_NUMBER, "MTC_TT_CAGENUMBER",
      STR_MICE, "MTC_TT_MICE",
      "RACK", "MTC_TT_RACK",
      "RACK_POS", "MTC_TT_RACK_POS",
      "RACK_AND_POS", "MTC_TT_RACK_AND_POS",
      "ROOM", "TT_ROOM_NAME",
      "WEDDINGSHORT", "MTM_TT_WEDDINGSHORT",
      "WEDDING_EXT", "MTM_TT_WEDDING_EXT",
      "MARKSHORT", "MTC_TT_MARKSHORT",
      STR_LINES, "MTC_TT_LINES",
      STR_STRAINS, "MTC_TT_STRAINS",
      STR_GENOTYPES, "MTC_TT_GENOTYPES",
      STR_COMMENT, "MTC_TT_COMMENT",
      "ANTAG", "MTM_TT_ANTAG",
      STR_VISITS, "MTC_TT_VISITS",
      STR_MOTHER, "MTC_TT_MOTHER",
      STR_FATHER, "MTC_TT_FATHER",
      STR_UNISEX, "MTC_TT_UNISEX",
      STR_PRIMARY_OWNER, "MTC_TT_PRIMARY_OWNER",
      STR_TASKS, "MTC_TT_TASKS"
  };

  private static final String[] POSSIBLES = { STR_NUMBER, STR_MICE, "RACK",
      "ROOM", "WEDDINGSHORT", "WEDDING_EXT", "MARKSHORT", STR_LINES,
      STR_STRAINS, STR_GENOTYPES, STR_COMMENT, "ANTAG", STR_VISITS,
      STR_MOTHER, STR_FATHER, STR_UNISEX, STR_PRIMARY_OWNER, STR_TASKS, "RACK_POS", "RACK_AND_POS"
  };

  private static final String[] SORTABLES = { STR_NUMBER, STR_MICE, "RACK", "RACK_POS", "RACK_AND_POS",
      "ROOM", "WEDDINGSHORT", "WEDDING_EXT", "MARKSHORT", STR_LINES,
      STR_STRAINS, STR_GENOTYPES, STR_COMMENT, "ANTAG", STR_VISITS,
      STR_MOTHER, STR_FATHER, STR_UNISEX, STR_PRIMARY_OWNER, STR_TASKS
  };

  private static final String[] EDITABLES = { "MARKSHORT", "ANTAG" };

  private static final String[] FILTERABLES = { STR_NUMBER, "RACK", "ROOM",
      STR_MICE, STR_TASKS, "WEDDINGSHORT", "MARKSHORT", STR_LINES, STR_STRAINS,
      STR_MOTHER, STR_FATHER, STR_UNISEX, STR_PRIMARY_OWNER
  };

  private static final String[] COLORABLES = { STR_NUMBER, STR_MICE, "RACK",
      "ROOM", "WEDDINGSHORT", "WEDDING_EXT", STR_LINES, STR_STRAINS,
      STR_PRIMARY_OWNER, "RACK_AND_POS"
  };

  private static final String[] DEFAULT_COLUMNS = { "MARKSHORT", STR_NUMBER,
      STR_MICE,	"RACK",	"WEDDINGSHORT", STR_LINES
  };

  private static final String[] FISH_UNWANTED = { "WEDDINGSHORT",
                                                  "WEDDING_EXT" };

  private TableFrameCage ivTableFrame = null;
  private static final HashMap PLAIN_SORTINGS;
  static {
    PLAIN_SORTINGS = new HashMap(GENERAL_PLAIN_SORTINGS);
    PLAIN_SORTINGS.put("ANTAG", "CAG_ANTAG");
    PLAIN_SORTINGS.put("MARKSHORT", "CAG_FLAG");
  }

  protected boolean ivFilterByRooms = true;

  public MTCage() {
    this(true);
  }

  public MTCage(Vector v) {
    this(true);
    setTable(v);
    sortDefault();
  }

  public MTCage(boolean addRoomlistener) {
    if (addRoomlistener)
      RoomAction.addListener(this);
  }

  public MausoleumTableModel getDefaultModel() {
    return new MTCage();
  }

  public int getTableType() {
    return 1;
  }

  public String getDisplayName() {
    return Babel.get("TDN_CAGE");
  }

  public ActionListener getActionListenerForColumn(String colName) {
    if ( (Inspector.cvActPanel != null) &&
        (Inspector.cvActPanel instanceof InspectorPanelCage)) {
      InspectorPanelCage ipc = (InspectorPanelCage) Inspector.cvActPanel;
      if (colName.equals("MARKSHORT"))
        return ipc.ivMarkButton;
      else if (colName.equals("ANTAG"))
        return ipc.ivANTagButton;
    }
    return null;
  }

  public int[] getConsumertypes() {
    return new int[] { 2, 7, 8, 1, 3, 6, 19, 20, 21 };
  }

  public String[] getSortableColumns() { return SORTABLES; }
  public String[] getPossibleColumns() { return POSSIBLES; }
  public String[] getEditableColumns() { return EDITABLES; }
  public String[] getColorableColumns() { return COLORABLES; }
  public String[] getFilterableCols() { return FILTERABLES; }
  public String[] getDefaultColumnNames() { return DEFAULT_COLUMNS; }

  public String[] checkColumns(String[] arr) {
    if (arr == null || arr.length == 0 || InstallationType.useMatings())
      return arr;
    for (int i = 0; i < FISH_UNWANTED.length; i++) {
      arr = ArrayHelper.getArrayWithout(arr, FISH_UNWANTED[i]);
    }
    return arr;
  }

  public HashMap getPlainSortings() {
    return PLAIN_SORTINGS;
  }

  public String getDefaultSortColumn() {
    return STR_NUMBER;
  }

  public int[] getWidths() {
    return new int[] { 20, 45, 35, 65, 35, 250 };
  }

  public String[] getDefaultColorableColumns() {
    return new String[] { "CAGENUMBER" };
  }

  public String[] getTooltipDict() {
    return TT_DICT;
  }

  private static Class cageClass = null;

  public Class getServedClass() {
    Class c = cageClass;
    if (c == null) {
      try {
        c = Class.forName("mausoleum.cage.Cage");
      } catch (ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      cageClass = c;
    }
    return c;
  }

  public ObjectManager getManager() { return CageManager.cvInstance; }


  public SplitFilterObject getSFO(String colKennung, String val) {
    if (colKennung.equals(STR_MICE) || colKennung.equals(STR_TASKS)) {
      Integer key = null;
      try {
        key = new Integer(val);
      } catch (Exception e) {
        key = new Integer(0);
      };
      return new SplitFilterObject(val, val, key);
    };
    if (colKennung.equals(STR_NUMBER) ) {
      // key is the lower bound of a "from - to" range
      Integer key = new Integer(0);
      try {
        int ind = val.indexOf("-");
        if ( ind != -1 ) {
          key = new Integer(val.substring(0,ind).trim());
        };
      } catch (Exception e) { };
      return new SplitFilterObject(val, val, key);
    }
    return super.getSFO(colKennung, val);
  }


  public boolean istDragNDroppable() { return true; };
  public boolean isMutliDimPossible() { return true; };
  public boolean ichWillEinenOwnerKnopf() {
    return( !UserManager.cvIsCareTaker );
  };
  public boolean ichWillFactSheets() { return true; };

  public void setTableFrame(TableFrameCage mtf) {
    ivTableFrame = mtf;
  }

  public void roomStatusChanged() {
    setOrigObjectsAgain();
  };

  public void setTable(Vector v) {
    super.setTable(v);
    if (ivTableFrame != null) {
      ivTableFrame.setWindowTitle();
    };
  }

  public boolean filterObject(Object obj) {
    if (obj instanceof Cage) {
      Cage cage = (Cage) obj;
			if ( ! filterByDoubleCage(cage) ) {
				return false;
			}
      else if (UserRoomRestriction.isObjectRestricted(cage)) {
        return false;
      } else if (!filterByRoom(cage) )
        return false;

      return filterByOwner(cage);

    }
    return false;
  }


	public boolean filterByDoubleCage(Cage c) {
		if ( c.hasSubCages() )
			return false;
		return true;
	}

  public boolean filterByOwner(Cage cage) {
    if (!UserManager.cvIsCareTaker && getOnlyOwnObjects() ) {
      if (cage.itsMine(null))
        return true;
      ivOwnerFiltered = true;
      return false;
    }
    return true;
  }


  public boolean filterByRoom(Cage cage) {
    if (ivFilterByRooms) {
      long roomid = RoomAction.cvRoomID;
      if (MausoleumClient.isServiceCaretaker()) {
        roomid = MausoleumClient.cvServiceCTRoomID;
      } else if (roomid == 0)
        return true;
      if (!MausoleumClient.isServiceCaretaker())
        return cage.isCageInRoomOrTransfer(roomid);

      Room r = cage.getRoom();
      if (r != null) {
        Long srid = r.getServiceRoomID();
        if (srid == null)
          return false;
        else if (srid.longValue() == roomid)
          return true;
        else
          return false;
      }
    }
    return true;
  }

  public void processDoubleClick(Point p, Point originalPoint) {
    showSnapshot(getSelectedObjects());
  }

  public static void showSnapshot(Vector cagesToShow) {
    Vector cages = new Vector();
    if (cagesToShow != null) {
      for (Iterator co = cagesToShow.iterator(); co.hasNext(); ) {
        Cage c = (Cage) co.next();
        if (c.isAliveAndVisible())
          cages.add(c);
      }
    }
    if (!cages.isEmpty())
      TableFrameMouse.showCageContents(cages, false);
  }

  public void processRightClick(int row) {
    if (row < 0 || row >= ivObjects.size() )
      return;
    String key = DefaultManager.getLabelPrinter();
    if (key != null) {
      Vector preview = new Vector();
      preview.addElement(ivObjects.elementAt(row));
      LabelPrinter.previewIt(preview, key);
    }
  }

  public static void writeCageNumber(MausoleumTableLabel label, Cage cage) {
    label.setHorizontalAlignment(SwingConstants.RIGHT);
				label.setCage(cage);
				label.setText(cage.getNumberString());
  }

  public void writeTheCodedElement(MausoleumTableLabel label, Object obj,
      String colName, boolean isForFilterSplit) {

    Cage cage = (Cage) obj;
    boolean maytouch = UserManager.cvIsCareTaker || cage.itsMine(null);
    setForegroundAccordingToOwnership(label, maytouch);

    // MARK FIRST COLUMN WITH TASK COLOUR
    if (getColumnIndex(colName) == 0) {
      label.setTriangleColor(Mouse.getTaskColor(cage.getActualMice(), null));
    }

    if (colName.equals("MARKSHORT")) {
      label.setHorizontalAlignment(SwingConstants.CENTER);
      if (cage.getChar("CAG_FLAG") == '\u0001') {
        label.setIcon(ImageProvider.HAND_ICON);
      } else if (cage.getChar("CAG_FLAG") != '\0') {
        char[] ica = new char[1];
        ica[0] = cage.getChar("CAG_FLAG");
        label.setText(new String(ica));
      }
    }
    // WRITE NUMBER
    else if (colName.equals(STR_NUMBER))  writeCageNr(label, cage, colName, ivColouredColumns, isForFilterSplit);
    else if (colName.equals(STR_MICE)) {
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      int numMice = cage.getNumberOfMice();
      if (numMice == 0) {
        if (isForFilterSplit)
          label.setText("");
        else
          label.setText(" - ");
      } else {
        label.setText(Integer.toString(numMice));
      }
      if ( ivColouredColumns.contains(colName) && numMice != 0 ) {
        Color c = MixColorMode.getColor(numMice, MouseCount.VALUES, MouseCount.COLORS);
        label.setBackground(c);
        label.setForeground(ColorManager.getForegroundColorForBackground(c));
      }
    }
    else if (colName.equals("RACK"))
      writeRack(label, cage, colName, ivColouredColumns);
    else if (colName.equals("RACK_POS"))
      writeRackPos(label, cage, colName, ivColouredColumns);
    else if (colName.equals("RACK_AND_POS"))
      writeRackAndPos(label, cage, colName, ivColouredColumns);
    else if (colName.equals("ROOM"))
      writeRoom(label, cage, colName, ivColouredColumns);
    else if ("WEDDINGSHORT".equals(colName) || "WEDDING_EXT".equals(colName))
      TableUtil.handleMating( label, ivUseDefaultFontSize,
                              cage.ivIsSterileWeddingCage,
                              ivColouredColumns, colName, null, cage,
                              cage.isMatingCage(),
                              "WEDDING_EXT".equals(colName));
    else if (colName.equals(STR_LINES)) {
      if ( ivColouredColumns.contains(colName) )
        label.setMultiBackgroundStrings(AllgUtils.getTypeMultiBackground(
            cage.getActualMice(), 0, null));
      else
        label.setText(AllgUtils.getTypeString(
            cage, cage.getActualMice(), 0, true));
    } else if (colName.equals(STR_STRAINS)) {
      if ( ivColouredColumns.contains(colName))
        label.setMultiBackgroundStrings(AllgUtils.getTypeMultiBackground(
            cage.getActualMice(), 1, null));
      else
        label.setText(AllgUtils.getTypeString(
            cage, cage.getActualMice(), 1, true));
    } else if (colName.equals(STR_GENOTYPES)) {
      label.setText(AllgUtils.getTypeString(
          cage, cage.getActualMice(), 2, true));
    } else if (colName.equals(STR_COMMENT)) {
      label.setText(AllgUtils.getTypeString(
          cage, cage.getActualMice(), 3, true));
    } else if (colName.equals("ANTAG")) {
      label.setText(cage.getString("CAG_ANTAG", ""));
    } else if (colName.equals(STR_VISITS)) {
      Visit[] arr = (Visit[])cage.get("CAG_VISIT");
      if (arr != null) {
        label.setText(Integer.toString(arr.length));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
      } else
        label.setText("");
    } else if (colName.equals(STR_MOTHER)) {
      if (cage.ivMotherPresent)
        label.setText("\u2713");
      label.setHorizontalAlignment(SwingConstants.CENTER);
    } else if (colName.equals(STR_FATHER)) {
      if (cage.ivFatherPresent)
        label.setText("\u2713");
      label.setHorizontalAlignment(SwingConstants.CENTER);
    } else if (colName.equals(STR_UNISEX)) {
      if (cage.ivUniSex)
        label.setText("\u2713");
      label.setHorizontalAlignment(SwingConstants.CENTER);
    } else if (colName.equals(STR_PRIMARY_OWNER)) {
      label.setText(cage.getOwnerStringOslo("", ALL_ARE_OWNERS));
      label.setHorizontalAlignment(SwingConstants.CENTER);
      if (ivColouredColumns.contains(colName)) {
        User user = cage.getOwnerOslo();
      if (user != null) {
        Color c = (Color) user.get("USR_COLOR", null);
        if (c != null) {
          label.setBackground(c);
          label.setForeground(ColorManager.getForegroundColorForBackground(c));
        }
      }
    }
    } else if (colName.equals(STR_TASKS)) {
      int tasks = cage.getTaskCount();
      if (tasks > 0) {
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setText(Integer.toString(tasks));
      }
    } else
      super.writeGeneralElement(label, obj, colName, isForFilterSplit);
  }

  public static void writeCageNr(MausoleumTableLabel label, Cage cage,
      String colName, HashSet colouredColumns,
      boolean isForFilterSplit) {
    if (isForFilterSplit) {
      // group cage numbers into ranges of ten
      int et = cage.getIntNumber();
      if (et == 0)
        label.setText("");
      else {
        int unten = et / 10;
        label.setText(new StringBuffer(String.valueOf(unten * 10)).append(" - ").
                      append( (unten + 1) * 10 - 1).toString());
      }
    } else {
    if (colouredColumns.contains(colName))
      writeCageNumber(label, cage);
    else {
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      label.setText(cage.getNumberString());
    }
    }
  }

  public static void writeRack(MausoleumTableLabel label, Cage cage,
                               String colName, HashSet colouredColumns) {
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setText(cage.getRackName());
    MTMouse.setBGByRack(label, cage.getRoom(), colName, colouredColumns);
  }

  public static void writeRackPos(MausoleumTableLabel label, Cage cage,
      String colName, HashSet colouredColumns) {
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setText(cage.getRackPosName());
  }

  public static void writeRackAndPos(MausoleumTableLabel label, Cage cage,
                               String colName, HashSet colouredColumns) {
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setText(cage.getRackAndPosName());
    MTMouse.setBGByRack(label, cage.getRoom(), colName, colouredColumns);
  }

  public static void writeRoom(MausoleumTableLabel label, Cage cage,
                               String colName, HashSet colouredColumns) {
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setText(cage.getSuperCageIfThere().getRoomName());
    if (colouredColumns.contains(colName)) {
      Room room = cage.getRoom();
      if (room != null) {
        Color c = (Color) StringHelper.getObjectForInt(room.getInt( "ROM_SECURITY", 0),
          Room.SECURITY_INTS,
          Room.SECURITY_COLORS,
          null);
        if (c != null) {
          label.setBackground(c);
          label.setForeground(
              ColorManager.getForegroundColorForBackground(c));
        }
      }
    }
  }

  public void fillSortVector(Vector mses, String column, int pos) {
    if (column.equals("CAGENUMBER")) {
      if (DefaultManager.useCagePseudoIDs())
        MultiSortEntry.fillSortVector(mses,"CAG_PSEUDOID", pos);
      else
        MultiSortEntry.fillSortVector(mses,"IDO_ID", pos);
    } else if (column.equals("MICE")) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        mse.ivVals[pos] = new Integer(((Cage) mse.ivObject).getNumberOfMice());
      }
    } else if (column.equals("RACK")) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        mse.ivVals[pos] = ((Cage) mse.ivObject).getRackName();
      }
    } else if (column.equals("ROOM")) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        mse.ivVals[pos] = ( (Cage) mse.ivObject).getSuperCageIfThere().getRoomName();
      }
    } else if ("WEDDINGSHORT".equals(column) ||
               "WEDDING_EXT".equals(column)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage cage = (Cage) mse.ivObject;
        mse.ivVals[pos] = (cage.isMatingCage()) ? NULL_INT : null;
        if ( mse.ivVals[pos] == null && "WEDDING_EXT".equals(column) &&
            cage != null) {
          int daysSeparated =
            Herzeloyde.getValueForCageOrMouse(cage.getActualMice());
          if (daysSeparated != Integer.MIN_VALUE) {
            mse.ivVals[pos] = new Integer(daysSeparated + 1);
          }
        }
      }
    } else if (column.equals(STR_LINES)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = MultiSortEntry.getComp( AllgUtils.getTypeString(
            c, c.getActualMice(), 0, false));
      }
    } else if (column.equals(STR_STRAINS)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = MultiSortEntry.getComp( AllgUtils.getTypeString(
            c, c.getActualMice(), 1, false));
      }
    } else if (column.equals(STR_GENOTYPES)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = MultiSortEntry.getComp( AllgUtils.getTypeString(
            c, c.getActualMice(), 2, false));
      }
    } else if (column.equals(STR_COMMENT)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = MultiSortEntry.getComp( AllgUtils.getTypeString(
            c, c.getActualMice(), 3, false));
      }
    } else if (column.equals(STR_VISITS)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        Visit[] arr = (Visit[])c.get("CAG_VISIT");
        mse.ivVals[pos] = (arr != null) ? new Integer(arr.length) : null;
      }
    } else if (column.equals(STR_FATHER)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = (c.ivFatherPresent) ? EINS : null;
      }
    } else if (column.equals(STR_MOTHER)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = (c.ivMotherPresent) ? EINS : null;
      }
    } else if (column.equals(STR_UNISEX)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = (c.ivUniSex) ? EINS : null;
      }
    } else if (column.equals(STR_PRIMARY_OWNER)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] =
            MultiSortEntry.getComp(c.getOwnerStringOslo("", ALL_ARE_OWNERS));
      }
    } else if (column.equals(STR_TASKS)) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        mse.ivVals[pos] = new Integer(c.getTaskCount());
      }
    } else if (column.equals("RACK_POS")) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        RackPos rp = c.getRackPos();
        mse.ivVals[pos] = rp != null ? new Integer(rp.getSortValue()) : null;
      }
    } else if (column.equals("RACK_AND_POS")) {
      for (Iterator iterator = mses.iterator(); iterator.hasNext(); ) {
        MultiSortEntry mse = (MultiSortEntry) iterator.next();
        Cage c = ((Cage) mse.ivObject);
        RackPos rp = c.getRackPos();
        mse.ivVals[pos] = rp != null ?
            MultiSortEntry.getComp(new StringBuffer(
                                          String.valueOf(c.getRackName()))
                                          .append(rp.getSortValue())
                                          .toString()
                                  ) : null;
      }
    }
  }
}
