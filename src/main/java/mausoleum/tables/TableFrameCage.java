package mausoleum.tables;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import javax.swing.JTabbedPane;

import mausoleum.main.ProcessDefinition;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.models.MTCage;
import mausoleum.tables.models.MTCageCreated;
import mausoleum.tables.models.MTCageTouched;
import mausoleum.tables.models.MTWedding;
import mausoleum.util.InstallationType;

/**
 * Dieses Objekt ist fuer die CAGE-Tabellen zustaendig.
 */
public class TableFrameCage 
  extends TableFrameForCollections 
  implements RoomStatusListener,
             OwnAllListener
{
  //~ Static/final fields ------------------------------------------------------

  /** Serial. */
  private static final long serialVersionUID = -6137181534767561982L;
  /**
   * Looked up once when the class loads, so later changes to what Babel.get returns for this key
   * do not reach the window title.
   */
  private static String     PREFIX = Babel.get("CAGE_COLLECTIONS");

  /** Die Tabelle fuer die in dieser Session erzeugten Cages. */
  private static final MausoleumTable NEW_CAGES = 
   new MausoleumTable(new MTCageCreated(), false);
  /** Die Tabelle fuer die in dieser Session beruehrten Cages. */
  private static final MausoleumTable TOUCHED_CAGES = 
   new MausoleumTable(new MTCageTouched(), false);

  /** Die Tabelle fuer die Verpaarungen. */
  public static final MausoleumTable MATING_CAGES = 
      (InstallationType.useMatings()) ? new MausoleumTable(
      new MTWedding(), false) : null;

  /** Das Singleton fuer die CAGE-TABELLEN. */
  private static TableFrameCage cvInstance = null;
  
  static {
    // Only a client process gives the two session tables an empty row vector and the subdisplay
    // flag.
    if (ProcessDefinition.isClient()) {
      //Bei NEW_CAGES und TOUCHED_CAGES handelt es sich immer um Session-Tabellen
      NEW_CAGES.setIsSubdisplay();
      NEW_CAGES.ivModel.setTable(new Vector());
      TOUCHED_CAGES.setIsSubdisplay();
      TOUCHED_CAGES.ivModel.setTable(new Vector());
    }
  }

  //~ Methods ------------------------------------------------------------------

  /**
   * Diese Methode haengt alle &uuml;bergebenen Cages zur Tabelle der neuen Cages
   * hinzu.
   *
   * @param cages Die Vector-K&auml;fige-enthaltende-Liste
   */
  public static void addNewCages(Vector cages)
  {
    // The last argument is the session-report type passed to SessionReport.setDirty: 6 for created
    // cages, 7 for touched cages.
    addReportObjects(
      cages, 
      NEW_CAGES, 
      Babel.get("CREATED_CAGES"), 
      6);
  }

  /**
   * Diese Methode haengt alle &uuml;bergebenen Cages zur Tabelle der ber&uuml;hrten Cages
   * hinzu.
   *
   * @param cages Die Vector-K&auml;fige-enthaltende-Liste
   */
  public static void addTouchedCages(Vector cages)
  {
    addReportObjects(
      cages, 
      TOUCHED_CAGES, 
      Babel.get("TOUCHED_CAGES"), 
      7);
  }

  
  /**
   * Returns nothing; the caller supplies the vector and the session's original objects are
   * appended to it.
   */
  public static void getNewCagesOfSession(Vector target) {
    NEW_CAGES.ivModel.addOriginalObjects(target);
  }

  public static void getTouchedCagesOfSession(Vector target) {
    TOUCHED_CAGES.ivModel.addOriginalObjects(target);
  }

  /**
   * Erstellt die Haupttabelle fuer die Cages.
   */
  public static JTabbedPane createMainTabbedPane()
  {
    /* Haupt-Tabelle erzeugen. */
    MausoleumTableTabbedPane mainPane = new MausoleumTableTabbedPane();
    mainPane.setOpaque(false);
    /* Cage */
    MausoleumTable mainTable = new MausoleumTable(new MTCage(), false);
    mainPane.addTab(Babel.get("ALL_CAGES"), mainTable);
    mainTable.ivModel.fillMainTable();

    // MATING_CAGES is null unless matings are in use, so it is only filled and shown inside this
    // guard.
    if (InstallationType.useMatings()) {
      MATING_CAGES.ivModel.fillMainTable();
      mainPane.add(Babel.get("WEDDINGS"), MATING_CAGES);
    }
    
    
    /* Erzeugte Cages anzeigen */
    mainPane.add(Babel.get("CREATED_CAGES") + " [0]", NEW_CAGES);
    /* Beruehrte Cages anzeigen */
    mainPane.add(Babel.get("TOUCHED_CAGES") + " [0]", TOUCHED_CAGES);

    /* Haupttabellen dem Hashtable zufuegen. */
    MausoleumTableFrame.MAIN_TABLES.put(new Integer(2), mainTable);
    // Key 2 holds the main cage table and key 4 the mating table, which is null when matings are
    // off.
    MausoleumTableFrame.MAIN_TABLES.put(new Integer(4), MATING_CAGES);

    return(mainPane);
  }

  /**
   * Zeigt eine Tabelle in der CAGE-Tabellenansicht an.
   * @param model das MausoleumTableModel
   * @param header der String, der als Ueberschrift dient
   * @param tabTitle der Titel des Tabs
   */
  public static void showCageTable(MausoleumTableModel model, String header, String tabTitle) {
    // The frame is created on first use, so hideIt does nothing until a table has been shown.
    if (cvInstance == null) {
      cvInstance = new TableFrameCage();
    }
    cvInstance.showCollection(model, header, tabTitle);
  }
  
  
  
  
  /**
   * Versteckt das Fenster.
   */
  public static void hideIt() {
    if (cvInstance != null) {
      cvInstance.setVisible(false);
    }
  }


  /**
   * This is called from the superclass constructor, before any instance field of this class is
   * set, so it may only return static state such as PREFIX.
   */
  @Override
  public String getTitelPrefix() {
    return PREFIX;
  }
}
