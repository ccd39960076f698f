package mausoleum.tables;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTabbedPane;

import mausoleum.cage.Cage;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.ImageProvider;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.models.MTAgeGroup;
import mausoleum.tables.models.MTCohort;
import mausoleum.tables.models.MTKilledForUser;
import mausoleum.tables.models.MTKilledInService;
import mausoleum.tables.models.MTMouse;
import mausoleum.tables.models.MTMouseCreated;
import mausoleum.tables.models.MTMouseKilled;
import mausoleum.tables.models.MTMouseKilledThirdParty;
import mausoleum.tables.models.MTMouseMikroCohort;
import mausoleum.tables.models.MTMouseStressHighLevel;
import mausoleum.tables.models.MTMouseStressMissingLevel;
import mausoleum.tables.models.MTMouseWeaned;

/** Dieses Objekt ist fuer die Maus-Tabellen zustaendig. Es ist
 * RoomStatusListener sowie OwnAllListener.
*/
public class TableFrameMouse 
  extends TableFrameForCollections 
  implements RoomStatusListener,
             OwnAllListener
{
  //~ Static/final fields ------------------------------------------------------

  /** Serial. */
  private static final long serialVersionUID = 8454581561067341175L;
  private static String     PREFIX = Babel.get("MOUSE_COLLECTIONS");

  /** Die Tabelle, die alle gestorbenen Mause dieser Session enth&auml;lt. */
  private static MausoleumTable cvKilledMice = null;

  /** Die Tabelle, die alle im Laufe der Session neu erzeugten Mause enth&auml;lt. */
  private static MausoleumTable cvNewMice = null;

  /** Die Tabelle, die alle im Lauf der Session abgesetzten Mause enth&auml;lt. */
  private static MausoleumTable cvWeanedMice = null;
  
  /** Tabelle, die die Cohort-Groups enthaelt */  
  public static MausoleumTable cvCohorts = null;
  
  /** Das Singleton f&uuml;r die Maus-Tabellen. */
  private static TableFrameMouse cvInstance = null;

  //~ Methods ------------------------------------------------------------------

  /**
   * Diese Methode entfernt die Tabellen der Session.
   */
  public static void removeSessionTables()
  {
    // After this, addKilledMice, addNewMice and addWeanedMice are silently ignored until
    // createMainTabbedPane creates fresh, empty tables. The get...OfSession methods need those
    // tables to exist.
    if (cvKilledMice != null) {
      cvKilledMice = null;
    }

    if (cvNewMice != null) {
      cvNewMice = null;
    }


    if (cvWeanedMice != null) {
      cvWeanedMice = null;
    }
    
  }


  /**
   * Diese Methode f&uuml;gt alle &uuml;bergebenen Maus-Objekte der Gestorbene-Maeuse-Tabelle
   * hinzu.
   *
   * @param mice Die Maus-Liste
   */
  public static void addKilledMice(Vector mice)
  {
    // The last argument is the session-report type for SessionReport.setDirty: 1 for created, 2
    // for killed and 3 for weaned mice.
    addReportObjects(
      mice, 
      cvKilledMice, 
      Babel.get("KILLED_MICE"), 
      2);
  }

  /**
   * Fuegt alle uebergebenen Objekte von Mice zu cvNewMice hinzu
   * @param mice Die Maeuse
   */
  public static void addNewMice(Vector mice) {
    addReportObjects(
      mice, 
      cvNewMice, 
      Babel.get("CREATED_MICE"),  
      1);
  }


  /**
   * Diese Methode f&uuml;gt alle &uuml;bergebenen Maus-Objekte der
   * Abgesetzte-Maeuse-Tabelle hinzu.
   *
   * @param mice Die Maus-Liste
   */
  public static void addWeanedMice(Vector mice)
  {
    addReportObjects(
      mice, 
      cvWeanedMice, 
      Babel.get("WEANED_MICE"),  
      3);
  }


  /**
   * Methode zum Erhalten der neuen Originalobjekte
   * @param target Zielvektor
   */
  public static void getNewMiceOfSession(Vector target) {
    // Precondition: createMainTabbedPane has run since the last removeSessionTables. Otherwise
    // cvNewMice is null here.
    cvNewMice.ivModel.addOriginalObjects(target);
  }


  /**
   * Methode zum Erhalten der gestorbenen Originalobjekte
   * @param target Zielvektor
   */
  public static void getKilledMiceOfSession(Vector target) {
    cvKilledMice.ivModel.addOriginalObjects(target);
  }

  /**
   * Methode zum Erhalten der abgesetzten Originalobjekte
   * @param target Zielvektor
   */
  public static void getWeanedMiceOfSession(Vector target) {
    cvWeanedMice.ivModel.addOriginalObjects(target);
  }

  /**
   * Erstellt das TabbedPane mit samt Hauptmaustabelle
   * @return MausoleumTableTabbedPane
   */
  public static JTabbedPane createMainTabbedPane()
  {
    /* Haupt-Tabelle erzeugen. */
    MausoleumTableTabbedPane mainPane = new MausoleumTableTabbedPane();
    mainPane.setOpaque(false);

    // The anonymous subclass rewrites the "all mice" tab title with the current count after every
    // refresh.
    MausoleumTable mainTable = new MausoleumTable(
    new MTMouse() {
      @Override
      public void tableChanged(Vector vorherSelektiert) {
        super.tableChanged(vorherSelektiert);
        //Die Anzahl der Maeuse im Tab-Titel aktualisieren
        MausoleumTableTabbedPane.setCountTitleFor(Babel.get("ALLMICE"), ivMausoleumTable, getAnzOrigObjects());
      }  
    }
    , false);
    //fuegt an erster Stelle ein
    mainPane.add(Babel.get("ALLMICE"), mainTable);
    // The table is filled only after it has been added to the pane.
    mainTable.ivModel.fillMainTable();

    // The cohort table is made once and kept. It is always registered under key 21, but it is only
    // filled and shown for regular or TG service clients.
    if (cvCohorts == null)cvCohorts = createSpecialTable(new MTCohort());
    
    if (MausoleumClient.isRegularOrTGService())    
    {
        cvCohorts.ivModel.fillMainTable();
        mainPane.add(Babel.get("COHORTS"), cvCohorts);
    }

    /* Haupttabellen dem Hashtable zufuegen. */
    MausoleumTableFrame.MAIN_TABLES.put(new Integer(1), mainTable);
    MausoleumTableFrame.MAIN_TABLES.put(new Integer(21), cvCohorts);
    
    // The session tables are only created when null, so a repeated call keeps their rows. Only
    // removeSessionTables starts them over.
    if(cvKilledMice == null) {
        cvKilledMice = createSpecialTable(new MTMouseKilled());
    }
    
    if(cvNewMice == null) {
        cvNewMice = createSpecialTable(new MTMouseCreated());
    }
    
    if(cvWeanedMice == null) {
        cvWeanedMice = createSpecialTable(new MTMouseWeaned());
    }
    
    /* Gestorbene Maeuse anzeigen */
    mainPane.add(Babel.get("KILLED_MICE"), cvKilledMice);
    // Null means there was no previous selection. The call refreshes the freshly added tab.
    cvKilledMice.ivModel.tableChanged(null);
    /* Neue Maeuse anzeigen */
    mainPane.add(Babel.get("CREATED_MICE"), cvNewMice);
    cvNewMice.ivModel.tableChanged(null);
    /* Abgesetzte Maeuse anzeigen */
    mainPane.add(Babel.get("WEANED_MICE"), cvWeanedMice);
    cvWeanedMice.ivModel.tableChanged(null);
    /*
     * Hier werden die "Alterstabellen" angehaengt und anschliessend
     * initialisiert.
     */
    mainPane.add("< 1 M", MTAgeGroup.getTable(Integer.MIN_VALUE, 30, 0));
    // The bounds match the month labels when read as day counts (30, 60, 92, 183, 365). Each upper
    // bound is the next table's lower bound, and the third argument counts up from 0 to 5.
    mainPane.add("1 - 2 M", MTAgeGroup.getTable(30, 60, 1));
    mainPane.add("2 - 3 M", MTAgeGroup.getTable(60, 92, 2));
    mainPane.add("3 - 6 M", MTAgeGroup.getTable(92, 183, 3));
    mainPane.add("6 - 12 M", MTAgeGroup.getTable(183, 365, 4));
    mainPane.add("> 12 M", MTAgeGroup.getTable(365, Integer.MAX_VALUE, 5));
    // This must come after all six age tables have been created.
    MTAgeGroup.initAgeTables();

    // Service caretakers get one extra tab. Regular users with CAN_OWN get two, each marked red
    // when it has rows.
    if (MausoleumClient.isServiceCaretaker()) {
      mainPane.add(Babel.get("KILLED_IN_SERVICE_ROOM"), MTKilledInService.getTable());
    }
    else if(
        MausoleumClient.isRegular() && 
        Privileges.hasPrivilege("CAN_OWN")
      ) {
      MausoleumTable k3pTable = MTMouseKilledThirdParty.getKilledThirdPartyTable();
      mainPane.add(Babel.get("KILLED_THIRD_PARTY"), k3pTable);
      if(k3pTable.ivModel.getRowCount() > 0) {
        // getTabCount() - 1 is the tab that was just added.
        mainPane.setIconAt(mainPane.getTabCount() -1, ImageProvider.getBulletIcon(Color.red));
      }
      MausoleumTable mkfoTable = MTKilledForUser.getTable();
      mainPane.add(Babel.get("REMOVED_OWN_MICE"), mkfoTable);
      if(mkfoTable.ivModel.getRowCount() > 0) {
        mainPane.setIconAt(mainPane.getTabCount() -1, ImageProvider.getBulletIcon(Color.red));
      }
    }
    // A living, visible mouse is listed when its life stress level or its line stress level is
    // exactly 40.
    if (TierSchutz.belastungNeeded()) { //Tabs fuer die Belastungsgrade anzeigen
      Vector hsMice = new Vector();
      ObjectManager om = MouseManager.cvInstance;
      if(om != null) {
        try {
          Vector ori = om.getActualObjectVectorAllGroups();
          Iterator iter = ori.iterator();
          while (iter.hasNext()) {
            Mouse mouse = (Mouse) iter.next();
            if(mouse.isAliveAndVisible()){
              int mLifeSL = mouse.getMouseLifeStressLevel();
              int mLineSL = mouse.getAktLineStressLevel();
              if(mLifeSL == 40 ||  
                  mLineSL == 40) {
                hsMice.add(mouse);
              }
            }
          }
        }
        catch(Exception e) {
          // Any exception ends the scan. Mice collected up to that point are still shown.
          Log.error("Problem fillMainTable", e, MTAgeGroup.class);  
        }
      }
      // The index is taken before the add, so it points at the new tab.
      int aktIndex = mainPane.getTabCount();
      MausoleumTable mkfoTable = new MausoleumTable(new MTMouseStressHighLevel(hsMice), false);
      mkfoTable.setIsSubdisplay();
      mainPane.add(Babel.get("MICE_WITH_HIGH_STRESS_LEVEL"),mkfoTable);
      // The high-stress tab is always added. It is only marked red when it is not empty.
      if( !hsMice.isEmpty()) {
        mainPane.setIconAt(aktIndex, ImageProvider.getBulletIcon(Color.red));
      }      
      if(MausoleumClient.isRegular() && 
          Privileges.hasPrivilege("CAN_OWN") && 
          Privileges.hasPrivilege("MOS_DEFINE_STRESS_LEVELS")) {
        // Only the user's first group is checked for missing stress levels.
        String group = UserManager.getFirstGroup();
        String s = Stress.getMiceIDsWithMissingStressClientSide(group);
        // The result is a newline-separated list of IDs. Blank lines and entries that do not parse
        // as a long are dropped.
        if(s!= null && s.length() != 0) {
          Vector ids = new Vector();
          Iterator iterator = StringHelper.splitStringByAny(s, "\n").iterator();
          while (iterator.hasNext()) {
            String s_id = ((String) iterator.next()).trim();
            if(s_id.length() != 0) {
              long id;
              try {
                id = new Long(s_id).longValue();
                ids.add(new Long(id));
              } 
              catch (Exception e) {
                //nicht parsebare IDs werden uebersprungen
              }
            }
          }
          if(! ids.isEmpty()) {
            long[] arr = new long[ids.size()];
            for (int i = 0; i < arr.length; i++) {
              arr[i] = ((Long) ids.elementAt(i)).longValue();
            }
            // The tab appears only if at least one of the IDs resolves to a mouse.
            Vector mice = ObjectStore.getObjects(1, arr, group);
            if (mice != null && ! mice.isEmpty()) {
              aktIndex = mainPane.getTabCount();
              mkfoTable = new MausoleumTable(new MTMouseStressMissingLevel(mice), false);
              mkfoTable.setIsSubdisplay();
              mainPane.add(Babel.get("MICE_WITH_MISSING_STRESS_LEVEL"),mkfoTable);
              mainPane.setIconAt(aktIndex, ImageProvider.getBulletIcon(Color.red));
            }            
          }
        }
        
      }
      
      
    }
        
    return(mainPane);
  }

  /**
   * Zeigt neu entstandene Maeuse je nach ausgefuehrtem Befehl in einem eigenen Tab an.
   * @param sentObjects der Vector mit den Maeusen
   * @param specialCommands die ausgefuehrten Befehle
   */
  public static void showNewMice(Vector sentObjects, HashSet specialCommands) {
    // A null or empty vector shows nothing.
    if (sentObjects != null && ! sentObjects.isEmpty()) {
      String title = null;
      String tabtitle = null;
      boolean sortByAge = false;
      // The first matching command wins, so a litter command takes precedence over MI. Only
      // litters are sorted by AGE. If no command matches, no tab is shown.
      if(specialCommands != null && 
          (
              specialCommands.contains("MFULI") || 
              specialCommands.contains("MFULIET") 
          )
        ) {
        title =  Babel.get("NM_CRETAED_LITTER");
        sortByAge = true;
        tabtitle = Babel.get("NMF_LITTER");
      }
      else if(specialCommands != null && 
          (
              specialCommands.contains("MI") || 
              specialCommands.contains("MIRID") 
          )      
      ) {
        title =  Babel.get("NM_CREATED_MICE");
        tabtitle = Babel.get("NMF_NEW");
      }
      else if(specialCommands != null && 
          specialCommands.contains("MTAKEMICE")) {
        title =  Babel.get("NM_EXTRACTED_MICE");
        tabtitle = Babel.get("NMF_IMPORT");
      }
      else if(specialCommands != null && 
      specialCommands.contains("MAI_EXTRACT")) {
        title =  Babel.get("NM_EXTRACTED_MICE");
        tabtitle = Babel.get("NMF_IMPORT");
      }      
      else if(specialCommands != null && 
      specialCommands.contains("MAI_IMPORT_WITH_ROOM")) {
        title =  Babel.get("NM_TRANSFERED_MICE");
        tabtitle = Babel.get("NMF_TRANSFER");
      }
      else if(specialCommands != null && 
      specialCommands.contains("MAI_IMPORT")) {
        title =  Babel.get("NM_EXTRACTED_MICE");
        tabtitle = Babel.get("NMF_IMPORT");
      }
      if(title != null) {
          displayMiceAndSort(sentObjects, title, tabtitle, sortByAge ? "AGE" : null);
      }
    }
  }


/**
 * Anzeigen der ausgewaehlten Cohorten.
 * Dabei wird jede Cohorte in einem eigenen Tab ausgegeben.
 * @param cohorts Vector der einzelnen zu praesentierenden Objektgruppen
 */
  public static void showCohorts(Vector cohorts)
  {
    if (cohorts == null || cohorts.isEmpty()) {
        return;
    }
    /*
     * Nun wird der Reihe nach jede Cohorte ausgegeben.
     */
    Vector v = new Vector();
    // v is reused. Clearing it on each pass means only the current cohort's members are fetched.
    for (int i = 0; i < cohorts.size(); i++)
    {
      v.clear();
      IDObjectGroup cohort = (IDObjectGroup) cohorts.elementAt(i);
      /* Gruppe als Einzelvektor hinzufuegen. */
      v.add(cohort);
      /*
       * Ueber diese Gruppe die Mitglieder holen.
       */
      Vector erg = ObjectManager.getAllMembersOfIDObjectGroups(MouseManager.cvInstance, v);

      String datum = DatumFormat.getTimeString(new MyDate(new GregorianCalendar()));
      String title = new StringBuffer(
          String.valueOf(Babel.get("COHORT"))).append(": ").
          append(cohort.getName()).append(" (").append(datum).append(")").toString();
      
      MTMouse mtm = new MTMouseMikroCohort(erg);
      
      // The frame is created on first use and shared by every later display call.
      if(cvInstance == null) {
        cvInstance = new TableFrameMouse();
      }
      
      cvInstance.showCollection(
          mtm, 
          title,
          new StringBuffer(String.valueOf(Babel.get("COHORT"))).append(" ").append(cohort.getName()).toString()
      );
    }
  }

  
  /**
   * Diese Methode kreiert eine Tabelle "Kaefigbelegung" o.&auml;.
   * @param cages Die Vector-Liste der darzustellenden Cages
   * @param allMice sind alle Maeuse zu zeigen, oder nur die aktuellen
   */
  public static void showCageContents(Vector cages, boolean allMice)
  {
    if (cages == null || cages.isEmpty()) {
        return;
    }
      /*
       * Der Reihe nach wird jede Cage gezeigt.
       */
      for (int i = 0; i < cages.size(); i++)
      {
        Cage c = (Cage) cages.elementAt(i);
        String title = "";
        String datum = DatumFormat.getTimeString(new MyDate(new GregorianCalendar()));
        Vector erg = null;
        // allMice shows every mouse that ever visited the cage. Otherwise a fresh vector is filled
        // with a copy of the current occupants.
        if (allMice)
        {
          erg = c.getAllMiceEverVisited();
          title = Babel.get("ALL_MICE_IN_CAGE");
          title = StringHelper.gSub(title, "_CAGID_", c.getNumberString(), true);
          title = new StringBuffer(String.valueOf(title)).append(" (").append(datum).append(")").toString();
        } 
        else
        {
          erg = new Vector();
          erg.addAll(c.getActualMice());
          title = new StringBuffer(String.valueOf(Babel.get("CAGESNAPSHOT"))).append(" ").toString();
          title = new StringBuffer(String.valueOf(title)).append(Babel.get("CAGE")).append(":").append(
            c.getNumberString()
            ).toString();
          title = new StringBuffer(String.valueOf(title)).append(" (").append(datum).append(")").toString();
        }

        /* Tabelle anzeigen. */
        displayMice(erg, title, new StringBuffer(String.valueOf(Babel.get("CAGE"))).append(" ").append(c.getName()).toString());
      }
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
   * Zeigt die Maeuse des uebergebenen Vectors in einem neuen Tab an.
   *
   * @param mice die Maeuse
   * @param header die Ueberschrift
   * @param tabTitle der Titel des Tabs
   */
  public static void displayMice(Vector mice, String header, String tabTitle) {
    displayMiceAndSort(mice, header, tabTitle, null);
  }
  
  /**
   * Zeigt die Maeuse des uebergebenen Vectors in einem neuen Tab an und
   * sortiert sie optional nach einer Spalte.
   *
   * @param mice der darzustellende Vektor
   * @param header die Ueberschrift
   * @param tabTitle der Titel des Tabs
   * @param sortCol die Sortierspalte oder null
   */
  public static void displayMiceAndSort(Vector mice, String header, String tabTitle, String sortCol){
    displayMiceAndSort(new MTMouse(mice), header, tabTitle, sortCol);
  }
  
  /**
   * Zeigt das uebergebene Model in einem neuen Tab an und sortiert es
   * optional nach einer Spalte.
   *
   * @param mtm das Model
   * @param header die Ueberschrift
   * @param tabTitle der Titel des Tabs
   * @param sortCol die Sortierspalte oder null
   */
  public static void displayMiceAndSort(final MTMouse mtm, final String header, 
      String tabTitle, String sortCol) {

      if (cvInstance == null) {
          cvInstance = new TableFrameMouse();
      }
      
      // Sorting happens before the table is built, so the new tab opens already in this order.
      if (sortCol != null) {
        mtm.sortObjectsByColumn(sortCol);
      }
      cvInstance.showCollection(mtm, header, tabTitle);
      
  }
  
  
  
  private static MausoleumTable createSpecialTable(MausoleumTableModel model) {
    MausoleumTable res = new MausoleumTable(model,false);
    res.setIsSubdisplay();
    // The model starts with an empty row vector, so the table shows nothing until rows are added.
    model.setTable(new Vector());    
    return res;
  }
  

  /**
   * This is called from the superclass constructor, so it must stay static-only.
   */
  @Override
  public String getTitelPrefix() {
    return PREFIX;
  }
}
