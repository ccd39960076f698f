/*
 * Client-side manager for cages, kept as one shared instance and used mostly through static
 * helpers. The weaning check scans all cages, hands those due for weaning to the task table, and
 * sends the server one "CCLEAN" request per group for cages whose current residents are dead or
 * missing. Mating status is found by a bit-flag test over a cage's mice, stored on the cage, and
 * mirrored in the MATINGS map keyed by identifier string. That map is kept in step with object
 * removals and feeds the mating-cage table. Callers refresh a cage's actual mice with
 * determineActualMice before these checks read them.
 */
package mausoleum.cage;

import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.WeaningControl;
import mausoleum.objectstore.AftermathObject;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.TableFrameTasks;
import mausoleum.tables.models.MTCage;
import mausoleum.util.InstallationType;
import mausoleum.visit.Visit;

public class CageManager extends ObjectManager
{
  /**
   * Bit flags returned by isAMating: 1 means a mating, 2 is added for a missing genotype and 4 for
   * a sterile partner, so 7 means all three.
   */
  private final static int MAT_RES_MATING = 1;
  private final static int MAT_RES_MISSING_GENOTYPE = 2;
  private final static  int MAT_RES_STERILE = 4;

  // liste der gerade vorhandenen Verpaarungen, Identifier -> Cage
  private static final HashMap MATINGS = new HashMap ();

  /**
   * Every static helper reads this field, so init must have run before any of them is called.
   */
  public static CageManager cvInstance = null;


  public static void init ()
  {
    if (cvInstance == null)
    {
      cvInstance = new CageManager ();
    }
  }


  public static void exit ()
  {
    if (ProcessDefinition.isClient ())
    {
      if (cvInstance != null)
      {
        cvInstance.dispose ();
        cvInstance = null;
      }
    }
  }



  public static Cage getCage (Long cageID, String group)
  {
    return (Cage) cvInstance.getObject (cageID, group);
  }



  /**
   * Weaning logic.
   */
  public static void performWeanControl (boolean forceShowFrame)
  {
    // Runs only in a client with a service role and the "WEAN_CONTROL" privilege; otherwise
    // nothing happens, even when forceShowFrame is true.
    if (ProcessDefinition.isClient () && (MausoleumClient.isRegularOrTGService () ||
                                          MausoleumClient.isServiceCaretaker ()) &&
        Privileges.hasPrivilege ("WEAN_CONTROL"))
    {
      Vector vec = cvInstance.getActualObjectVectorAllGroups ();
      if (vec != null && !vec.isEmpty ())
      {
        Vector erg = new Vector ();
        Vector toClean = new Vector ();
        long jetztMillis = TimeMachine.getCurrentMillis ();
        Vector tempTarget = new Vector ();
        for (int i = 0; i < vec.size (); i++)
        {
          Cage c = (Cage) vec.elementAt (i);
          // The resident list is refreshed first because the weaning check and later mating checks
          // read it.
          c.determineActualMice ();
          // Dead-mouse detection is separate from weaning, so one cage can land in both lists.
          if (CageManager.containsDeadMice (c))
          {
            toClean.addElement (c);
          }
          // The scratch vector is cleared for each cage, so one cage's results do not carry into
          // the next cage's check.
          tempTarget.clear ();
          if (WeaningControl.isWeaningNecessary (c, jetztMillis, null,
                                                 tempTarget))
          {
            erg.add (c);
          }
        }
        tempTarget.clear ();
        tempTarget = null;
        // The alert opens when some cage needs weaning or when forced, but windowIsNecessary is
        // called only when there are real results.
        if (!erg.isEmpty () || forceShowFrame)
        {
          TableFrameTasks.showWeanAlert (erg, forceShowFrame);
          if (!erg.isEmpty ())
          {
            TableFrameTasks.windowIsNecessary ();
          }
        }
        if (!toClean.isEmpty ())
        {
          // Käfige mit toten oder fehlenden Mäusen
          // diese dem Server zum Bereinigen uebergeben!
          StringBuilder msb = new StringBuilder ();
          // Grouping yields one request per group, because each request is sent to a single group.
          HashMap objectsByGroup = IDObject.sortByGroup (toClean);
          if (objectsByGroup != null)
          {
            Iterator iter = objectsByGroup.keySet ().iterator ();
            while (iter.hasNext ())
            {
              String group = (String) iter.next ();
              Vector cagesToCleanInGoup = (Vector) objectsByGroup.get (group);
              msb.setLength (0);
              for (int i = 0; i < cagesToCleanInGoup.size (); i++)
              {
                // Commands are joined by newlines; two cages 5 and 9 give each the service-room
                // tag followed by "CCLEAN 5" and "CCLEAN 9" on separate lines.
                if (msb.length () != 0)
                {
                  msb.append ("\n");
                }
                Cage tcc = (Cage) cagesToCleanInGoup.elementAt (i);
                msb.append (CommandManagerExecutive.getServiceRoomTag (tcc, ""));
                msb.append ("CCLEAN");
                msb.append (" ");
                msb.append (Long.toString (tcc.getID ()));
              }
              // The server's answer is not used here.
              RequestManager.sendCommandRequestAndGetAnswer (msb.toString (),
                  group);
              msb.setLength (0);
            }
          }
        }
      }
    }
  }



  public static void checkWeddingStatusOfAllCages ()
  {
    // The map is emptied before the scan, so cages that stopped being matings drop out; cages are
    // then re-added one by one without table refreshes, and the table is filled once at the end.
    MATINGS.clear ();
    if (InstallationType.useMatings ()
        && (MausoleumClient.isRegularOrTGService () || MausoleumClient.isServiceCaretaker ()))
    {
      Enumeration en = cvInstance.getActualObjectEnumerationAllGroups ();
      while (en.hasMoreElements ())
      {
        Cage c = (Cage) en.nextElement ();
        c.determineActualMice ();
        checkWeddingStatus (c, false, false);
      }
      TableFrameCage.MATING_CAGES.ivModel.fillMainTable ();
    }
  }



  public static void prepareSingleColorsOfAllCages (int modus,
                                                    String groupIfNotAll)
  {
    if (MausoleumClient.isServiceCaretaker () || MausoleumClient.isRegularOrTGService ())
    {
      // One scratch map is shared by all cages of a single pass and dropped afterwards; a null
      // groupIfNotAll covers every group.
      HashMap merker = new HashMap ();
      Enumeration en = groupIfNotAll != null ?
                       cvInstance.getActualObjectEnumeration (groupIfNotAll) :
                       cvInstance.getActualObjectEnumerationAllGroups ();
      while (en.hasMoreElements ())
      {
        Cage c = (Cage) en.nextElement ();
        c.prepareColorsForMode (modus, c.itsMine (null), c.getActualMice (),
                                merker);
      }
      merker.clear ();
      merker = null;
    }
  }



  public static void checkWeddingStatus (Cage c,
                                   boolean withFillMainTable,
                                   boolean withRemove)
  {
    if (InstallationType.useMatings ()
        && (MausoleumClient.isRegularOrTGService () || MausoleumClient.isServiceCaretaker ()))
    {
      // matingStatus, siehe isAMating
      int matRes = isAMating (c.getActualMice (), true, null);
      // Any nonzero result means a mating, and the two extra bits are then copied onto the cage;
      // for example, 5 sets the wedding and sterile flags but not the missing-genotype flag.
      if (matRes != 0)
      {
        c.ivIsWeddingCage = true;
        c.ivIsWeddingCageWithMissingGenotypes = (matRes & MAT_RES_MISSING_GENOTYPE) != 0 ? true : false;
        c.ivIsSterileWeddingCage = (matRes & MAT_RES_STERILE) != 0 ? true : false;
        addMatingCage (c, withFillMainTable);
      }
      else
      {
        c.ivIsWeddingCage = false;
        c.ivIsWeddingCageWithMissingGenotypes = false;
        c.ivIsSterileWeddingCage = false;
        // With withRemove false the map entry is left alone; the full scan passes false because it
        // has already cleared the map.
        if (withRemove)
        {
          removeMatingCage (c, withFillMainTable);
        }
      }
    }
  }



  private static void addMatingCage (Cage c, boolean withFillMainTable)
  {
    if (InstallationType.useMatings ())
    {
      // Keyed by identifier string, so checking the same cage again replaces its entry instead of
      // adding a second one.
      MATINGS.put (c.getIdentifierString (), c);
      if (withFillMainTable)
      {
        TableFrameCage.MATING_CAGES.ivModel.fillMainTable ();
      }
    }
  }



  private static void removeMatingCage (Cage c, boolean withFillMainTable)
  {
    if (InstallationType.useMatings ())
    {
      Object old = MATINGS.remove (c.getIdentifierString ());
      // The table is refilled only when an entry was actually removed.
      if (old != null && withFillMainTable)
      {
        TableFrameCage.MATING_CAGES.ivModel.fillMainTable ();
      }
    }
  }



  private CageManager ()
  {
    super (2);
  }



  public void removeObject (String group, Long obId)
  {
    // Verpaarungsliste updaten
    Cage cage = (Cage) getLocalObject (obId, group);
    if (cage != null)
    {
      removeMatingCage (cage, true);
    }
    super.removeObject (group, obId);
  }



  public void notifyConsumers (IDObject iob)
  {
    if (iob instanceof Cage)
    {
      Cage c = (Cage) iob;
      // Notifications go to the whole family: the super cage, if there is one, and both of its
      // subcages.
      c = c.getSuperCageIfThere ();
      super.notifyConsumers (c);
      super.notifyConsumers (c.getLeftSubCage ());
      super.notifyConsumers (c.getRightSubCage ());
    }
    else
    {
      super.notifyConsumers (iob);
    }
  }


  /**
   * After the base handling, each sent object is recorded as a cage in the aftermath object. For
   * finished UNDO/REDO requests that this client issued, it also marks touched and new cages in
   * the cage table.
   */
  public void performObjectInsertionAftermath (
    ObjectRequest or, Vector sentObjects, AftermathObject aftermathObject)
  {
    super.performObjectInsertionAftermath (or, sentObjects, aftermathObject);
    if (ProcessDefinition.isClient () && (MausoleumClient.isRegularOrTGService () ||
                                          MausoleumClient.isServiceCaretaker ()))
    {
      if (MausoleumClient.cvManagerInitialized)
      {
        if (sentObjects != null)
        {
          // alle eingefügten kaefige merken, zum Anzeigen im Table
          for (int i = 0; i < sentObjects.size (); i++)
          {
            // Every sent object is cast to Cage, so this list must hold only cages.
            aftermathObject.addCage ((Cage) sentObjects.elementAt (i));
          }
          HashMap primerg = (HashMap) or.ivObject;
          HashSet specialCommands = (HashSet) primerg.get ("#soc");
          if (or.isFinished ())
          {
            // Kaefige im Table zeigen
            if (or.isCommandUNDOREDORequest () && or.ivClientString.equals (StringHelper.getClientString ()))
            {
              TableFrameCage.addTouchedCages (sentObjects);

              // neu angelegte Kaefige im "Kaefig" Table markieren

              HashMap newObjectsByGroup = (HashMap) primerg.get ("#sno");
              // "#sno" maps a group to a map from object type to a vector of new IDs; only type 2
              // entries for the request's group are used.
              if (newObjectsByGroup != null)
              {
                HashMap neueObjekte = (HashMap) newObjectsByGroup.get (or.ivGroup);
                if (neueObjekte != null)
                {
                  Vector neueKaefigIDs = (Vector) neueObjekte.get (new Integer (2));
                  if (neueKaefigIDs != null)
                  {
                    // nun auf die "richtigen" Kaefige umsetzen
                    Vector neueKaefigObjekte = new Vector ();
                    Cage kaefig;
                    for (int i = 0; i < neueKaefigIDs.size (); i++)
                    {
                      kaefig = CageManager.getCage ((Long) neueKaefigIDs.elementAt (i),
                                                    or.ivGroup);
                      // IDs that no longer resolve to a cage are skipped.
                      if (kaefig != null)
                      {
                        neueKaefigObjekte.addElement (kaefig);
                      }
                    }
                    TableFrameCage.addNewCages (neueKaefigObjekte);
                  }
                }
              }
              // Spezialfall: Bei Contiguous (nur) die geänderten Kaefige zeigen
              if (specialCommands != null && specialCommands.contains ("CCONTIG"))
              {
                TableFrameCage.showCageTable (new MTCage (sentObjects), Babel.get ("CHANGEDCAGES"),
                                              Babel.get ("CHANGEDCAGES"));
              }
              return;
            }
          }
        }
      }
    }
  }



  public Vector getMatingsAllGroups ()
  {
    // A fresh vector is returned each time, so callers may change it; it stays empty when matings
    // are disabled.
    Vector erg = new Vector ();
    if (InstallationType.useMatings ())
    {
      Iterator iter = MATINGS.values ().iterator ();
      while (iter.hasNext ())
      {
        erg.add (iter.next ());
      }
      return erg;
    }
    else
    {
      return erg;
    }
  }


  /**
   * Collects the mice of targetCage plus the given mice and returns the
   * mature mice if together they form a mating, otherwise null.
   */
  public static Vector returnMatureMiceIfMating (Cage targetCage,
                                                 Vector mice,
                                                 Vector allMiceCollector)
  {
    // The caller's vector is cleared and then filled with the cage's mice followed by the given
    // mice, so it must not be null.
    allMiceCollector.clear ();
    if (targetCage != null)
    {
      allMiceCollector.addAll (targetCage.getActualMice ());
    }
    if (mice != null)
    {
      allMiceCollector.addAll (mice);
    }
    Vector matureMice = new Vector ();
    // With mitZusatz false only the mating bit matters; the mature mice are returned, or null when
    // no male and female are both present.
    return isAMating (allMiceCollector, false, matureMice) != 0 ?
           matureMice : null;
  }



  /**
   * Return status isAMating:
   * 
   * @return 0 = no mating, otherwise 1 = mating, plus 2 = unknown Genotype, plus 4 = sterile
   */
  public static int isAMating (Vector mice,
                               boolean mitZusatz,
                               Vector matureMice)
  {
    // A male and a female, both possible partners, with one incomplete genotype give 1 + 2 = 3; if
    // no mouse qualifies the result is 0.
    int res = 0;
    if (InstallationType.useMatings ())
    {
      boolean hadMales = false;
      boolean hadFemales = false;
      boolean withMissing = false;
      boolean nonFertile = false;
      if (mice != null && !mice.isEmpty ())
      {
        Iterator iter = mice.iterator ();
        while (iter.hasNext ())
        {
          Mouse mouse = (Mouse) iter.next ();
          // Mice that are not possible mating partners are ignored for both the flags and the sex
          // count.
          if (mouse.isPossMatingPartner ())
          {
            if (mitZusatz)
            {
              // Genotype and fertility are checked only when mitZusatz is true, and each check
              // stops once its flag is set.
              if (withMissing == false && !Mouse.isGenotypeComplete (mouse, -1L))
              {
                withMissing = true;
              }
              if (nonFertile == false && mouse.isNonFertile ())
              {
                nonFertile = true;
              }
            }
            // Sex 1 counts as male and sex 2 as female; any other value is neither counted nor
            // added to matureMice.
            switch (mouse.getSex ())
            {
              case 1:
                hadMales = true;
                if (matureMice != null)
                {
                  matureMice.add (mouse);
                }
                break;
              case 2:
                hadFemales = true;
                if (matureMice != null)
                {
                  matureMice.add (mouse);
                }
                break;
              default:
                break;
            }
          }
        }
      }
      // Missing-genotype and sterile flags count only when both sexes are present.
      if (hadMales && hadFemales)
      {
        res = MAT_RES_MATING;
        if (withMissing)
        {
          res += 2;
        }
        if (nonFertile)
        {
          res += 4;
        }
      }
    }
    return res;
  }



  private static boolean containsDeadMice (Cage c)
  {
    Visit[] arr = (Visit[]) c.get ("CAG_VISIT");
    if (arr != null)
    {
      for (int i = 0; i < arr.length; i++)
      {
        // A visit without an end date marks a current resident; one such mouse missing from the
        // store or no longer alive and visible is enough to return true.
        if (arr[i].ivEndDate == null)
        {
          // Maus wohnt in diesem Käfig
          Mouse mouse = (Mouse) ObjectStore.getObjectDeadOrAlive (1,
              arr[i].ivMouseID, c.getGroup (), null, false);
          if (mouse == null)
          {
            return true;
          }
          else
          {
            if (! mouse.isAliveAndVisible ())
            {
              return true;
            }
          }
        }
      }
      // Returns false when there are no visits or all current residents are alive and visible.
      return false;
    }
    return false;
  }
  
}
