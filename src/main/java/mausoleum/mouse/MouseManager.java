/*
 * Client-side manager for object type 1, holding mice per group; init and exit manage one shared
 * instance, and the static queries read each group's living mice through it.
 * performObjectInsertionAftermath feeds the mouse tables after the client's own undo/redo
 * commands. The queries by lines, licenses, loci, strains and owners share collect, which groups
 * the given objects' IDs by group and applies a matcher to the living mice of each group. Further
 * helpers find ear-tag collisions, due plug alerts and parent or child trees, level by level.
 */
package mausoleum.mouse;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.objectstore.AftermathObject;
import mausoleum.result.MResult;
import mausoleum.result.MResultWrapper;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.TableFrameTasks;

/**
 * Client-Verwaltung der Maeuse (Typ 1).
 */
public class MouseManager extends ObjectManager
{
  public static MouseManager cvInstance = null;

  /**
   * Ohne eigenen Wert meldet sich ein Plug nach so vielen Tagen.
   */
  public static final int DEFAULT_PLUG_ALERT_DAYS = 21;

  /**
   * A second call keeps the existing instance, so a reload after exit has cleared it creates a
   * fresh one.
   */
  public static void init()
  {
    if (cvInstance == null)
      cvInstance = new MouseManager();
  }

  /**
   * Only the client process disposes and clears the instance; afterwards the static queries that
   * go through cvInstance need init to run again.
   */
  public static void exit()
  {
    if (ProcessDefinition.isClient())
    {
      if (cvInstance != null)
      {
        cvInstance.dispose();
        cvInstance = null;
      }
    }
  }

  private MouseManager()
  {
    super(1);
  }

  /**
   * Wie CageManager: die Antwort auf die eigenen Befehle bringt neue ("#sno"), entfernte ("MR" in
   * "#soc") und abgesetzte ("#swm") Maeuse in die Tabellen der Sitzung.
   */
  public void performObjectInsertionAftermath(ObjectRequest or, Vector sentObjects, AftermathObject aftermathObject)
  {
    // The base handling runs first; then, once managers are loaded and outside head-of-service
    // mode, each sent mouse's current cage is handed to the aftermath object.
    super.performObjectInsertionAftermath(or, sentObjects, aftermathObject);
    // as in LineManager: the cages of the mice (e.g. after MCX) are checked for matings and recoloured
    if (ProcessDefinition.isClient() && MausoleumClient.cvManagerInitialized && sentObjects != null && !MausoleumClient.isHeadOfService())
      for (Iterator it = sentObjects.iterator(); it.hasNext();)
        aftermathObject.addCage(((Mouse)it.next()).getActCage());
    // Table updates follow only finished undo/redo command requests that this client sent itself,
    // recognised by its client string.
    if (ProcessDefinition.isClient() && MausoleumClient.cvManagerInitialized && or.isFinished() && or.isCommandUNDOREDORequest()
      && or.ivClientString.equals(StringHelper.getClientString()))
    {
      HashMap primerg = (HashMap)or.ivObject;
      HashSet specialCommands = (HashSet)primerg.get("#soc");
      HashMap newObjectsByGroup = (HashMap)primerg.get("#sno");
      // New IDs are looked up under the request's group and then the type key 1; if any level is
      // missing, neueIDs stays null and no mouse counts as new.
      HashMap neueObjekte = newObjectsByGroup != null ? (HashMap)newObjectsByGroup.get(or.ivGroup) : null;
      Vector neueIDs = neueObjekte != null ? (Vector)neueObjekte.get(new Integer(1)) : null;
      Vector abgesetztKennungen = (Vector)primerg.get("#swm");
      Vector neue = new Vector();
      Vector entfernte = new Vector();
      Vector abgesetzte = new Vector();
      for (Iterator it = sentObjects.iterator(); it.hasNext();)
      {
        Mouse mouse = (Mouse)it.next();
        // The three checks are independent, so one mouse can land in several lists; entfernte
        // needs both the MR command and a dead mouse.
        if (neueIDs != null && neueIDs.contains(mouse.getLongID()))
          neue.add(mouse);
        if (specialCommands != null && specialCommands.contains("MR") && mouse.isDead())
          entfernte.add(mouse);
        if (abgesetztKennungen != null && abgesetztKennungen.contains(mouse.getIdentifierString()))
          abgesetzte.add(mouse);
      }
      if (!neue.isEmpty())
      {
        TableFrameMouse.addNewMice(neue);
        TableFrameMouse.showNewMice(neue, specialCommands);
      }
      if (!entfernte.isEmpty())
        TableFrameMouse.addKilledMice(entfernte);
      if (!abgesetzte.isEmpty())
        TableFrameMouse.addWeanedMice(abgesetzte);
    }
  }

  /**
   * Dead mice are returned too, unlike the actual-object queries below.
   */
  public static Mouse getMouse(long id, String group)
  {
    return (Mouse)ObjectStore.getObjectDeadOrAlive(1, id, group, null, false);
  }

  public static Vector getActualObjects(String group)
  {
    return cvInstance.getActualObjectVector(group);
  }

  public static Vector getActualObjectsOfAllGroups()
  {
    return cvInstance.getActualObjectVectorAllGroups();
  }

  /**
   * Die lebenden Maeuse der Gruppen der Objekte, fuer die der Pruefer zutrifft.
   */
  private static Vector collect(Vector objects, Pruefer pruefer)
  {
    // Example: two lines of group A and one of group B give idsByGroup {A: two IDs, B: one ID};
    // each group's living mice are scanned once, so a mouse is added at most once even if it
    // matches several IDs.
    Vector erg = new Vector();
    if (objects == null || objects.isEmpty())
      return erg;
    HashMap idsByGroup = new HashMap();
    for (Iterator it = objects.iterator(); it.hasNext();)
    {
      IDObject ido = (IDObject)it.next();
      HashSet hs = (HashSet)idsByGroup.get(ido.getGroup());
      if (hs == null)
      {
        hs = new HashSet();
        idsByGroup.put(ido.getGroup(), hs);
      }
      hs.add(ido.getLongID());
    }
    for (Iterator it = idsByGroup.keySet().iterator(); it.hasNext();)
    {
      String group = (String)it.next();
      HashSet ids = (HashSet)idsByGroup.get(group);
      Vector mice = getActualObjects(group);
      for (Iterator it2 = mice.iterator(); it2.hasNext();)
      {
        Mouse mouse = (Mouse)it2.next();
        if (mouse.isAlive() && pruefer.trifftZu(mouse, ids))
          erg.add(mouse);
      }
    }
    return erg;
  }

  private interface Pruefer
  {
    boolean trifftZu(Mouse mouse, HashSet ids);
  }

  /**
   * Only a Long value under key counts; a missing or differently typed value does not match.
   */
  private static boolean longIn(IDObject ido, String key, HashSet ids)
  {
    Object o = ido.get(key);
    return o instanceof Long && ids.contains(o);
  }

  public static Vector getActualMiceOfLines(Vector lines)
  {
    return collect(lines, new Pruefer()
    {
      public boolean trifftZu(Mouse mouse, HashSet ids)
      {
        return longIn(mouse, Mouse.LINEID, ids);
      }
    });
  }

  public static Vector getActualMiceOfLicense(Vector licenses)
  {
    return collect(licenses, new Pruefer()
    {
      public boolean trifftZu(Mouse mouse, HashSet ids)
      {
        // A mouse matches through its first license, its second license or its line's license.
        return longIn(mouse, Mouse.LICENSEID, ids) || longIn(mouse, Mouse.LICENSEID2, ids) || longIn(mouse, Mouse.LINE_LICENSEID, ids);
      }
    });
  }

  public static Vector getActualMiceOfLoci(Vector loci)
  {
    return collect(loci, new Pruefer()
    {
      public boolean trifftZu(Mouse mouse, HashSet ids)
      {
        // Matches if any genotype entry names one of the locus IDs; null arrays and null entries
        // are skipped.
        LocusAndAlleles[] laa = (LocusAndAlleles[])mouse.get(Mouse.LOCUSGENOTYPES);
        for (int i = 0; laa != null && i < laa.length; i++)
          if (laa[i] != null && ids.contains(new Long(laa[i].ivLocusID)))
            return true;
        return false;
      }
    });
  }

  public static Vector getActualMiceOfStrains(Vector strains)
  {
    return collect(strains, new Pruefer()
    {
      public boolean trifftZu(Mouse mouse, HashSet ids)
      {
        // Strain IDs are taken from the ivObjectID of each IndexObject entry.
        IndexObject[] ioarr = (IndexObject[])mouse.get(Mouse.STRAINS);
        for (int i = 0; ioarr != null && i < ioarr.length; i++)
          if (ioarr[i] != null && ids.contains(new Long(ioarr[i].ivObjectID)))
            return true;
        return false;
      }
    });
  }

  /**
   * @param tag "MOS_OWNER" (Benutzer) oder "MOS_OWNERGROUPS" (Besitzergruppen)
   */
  public static Vector getActualMiceOfUsersOrUserGroups(Vector owners, final String tag)
  {
    return collect(owners, new Pruefer()
    {
      public boolean trifftZu(Mouse mouse, HashSet ids)
      {
        // The tag names a long[] field of the mouse; one shared ID is enough.
        long[] arr = (long[])mouse.get(tag);
        for (int i = 0; arr != null && i < arr.length; i++)
          if (ids.contains(new Long(arr[i])))
            return true;
        return false;
      }
    });
  }

  /**
   * Die Ergebnisse des Experiments an den lebenden Maeusen der Gruppe, als MResultWrapper.
   */
  public static Vector getResultsInActualMice(String group, long expID)
  {
    // One wrapper is made per matching result, so a mouse with two results of the experiment
    // appears twice; mice without results are skipped.
    Vector erg = new Vector();
    Vector mice = getActualObjects(group);
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Mouse mouse = (Mouse)it.next();
      Vector res = (Vector)mouse.get(Mouse.MRESULTS);
      if (res == null)
        continue;
      for (Iterator it2 = res.iterator(); it2.hasNext();)
      {
        MResult mres = (MResult)it2.next();
        if (mres != null && mres.ivExpID == expID)
          erg.add(new MResultWrapper(mouse, mres));
      }
    }
    return erg;
  }

  /**
   * Bekommen die Maeuse die Ohrmarken startEartag, startEartag+1, ... (mit prefix): die erste, die
   * eine andere lebende Maus der Gruppe schon traegt, sonst null.
   */
  public static String getFirstCollisionEartag(int startEartag, String prefix, Vector mice)
  {
    // Null or empty input has no collision.
    if (mice == null || mice.isEmpty())
      return null;
    // Without a common group, the first mouse's group is used.
    String group = IDObject.commonGroup(mice);
    if (group == null)
      group = ((IDObject)mice.firstElement()).getGroup();
    String pf = prefix == null ? "" : prefix;
    // The given mice are left out of the occupied set, so tags they already carry do not count.
    // Example: start 100, prefix A, three mice, and another living mouse of the group tagged A
    // with 101; tags 100 to 102 are checked and "A101" is returned.
    HashSet eigene = new HashSet();
    for (Iterator it = mice.iterator(); it.hasNext();)
      eigene.add(((IDObject)it.next()).getLongID());
    HashSet belegt = new HashSet();
    for (Iterator it = getActualObjects(group).iterator(); it.hasNext();)
    {
      Mouse m = (Mouse)it.next();
      if (!m.isAlive() || eigene.contains(m.getLongID()) || m.get(Mouse.EARTAG) == null)
        continue;
      // A null prefix compares like an empty one; mice with a different prefix do not block the
      // number.
      if (pf.equals(m.getString(Mouse.EARTAG_PREFIX, "")))
        belegt.add(new Integer(m.getInt(Mouse.EARTAG, 0)));
    }
    for (int i = 0; i < mice.size(); i++)
    {
      if (belegt.contains(new Integer(startEartag + i)))
        return pf + (startEartag + i);
    }
    return null;
  }

  /**
   * Die lebenden Weibchen, deren Plug-Datum mindestens ihre Alarmfrist (sonst 21 Tage) zurueckliegt.
   */
  static Vector getMiceWithPlugAlert(Vector mice, int heute)
  {
    // heute and MyDate.getTage(pd) are day counts. Example: a plug 21 days ago with PLUG_ALERT 0
    // falls back to 21 days, and 21 >= 21 puts the mouse in the list.
    Vector erg = new Vector();
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Mouse m = (Mouse)it.next();
      Date pd = m.getDate(Mouse.PLUG_DATE);
      if (pd == null || !m.isAlive())
        continue;
      int alert = m.getInt(Mouse.PLUG_ALERT, 0);
      if (alert == 0)
        alert = DEFAULT_PLUG_ALERT_DAYS;
      if (heute - MyDate.getTage(pd) >= alert)
        erg.add(m);
    }
    return erg;
  }

  /**
   * Zeigt die Maeuse, deren Plug-Alarm faellig ist (mit force auch ohne solche).
   */
  public static void performPlugAlertControl(boolean force)
  {
    // With force, the table appears even when empty; the task window is only flagged when some
    // mouse is due. MausoleumClient calls this with false after loading.
    if (ProcessDefinition.isClient() && cvInstance != null)
    {
      Vector alert = getMiceWithPlugAlert(getActualObjectsOfAllGroups(), MyDate.HEUTE);
      if (!alert.isEmpty() || force)
      {
        TableFrameMouse.displayMice(alert, Babel.get("PLUG_ALERT"), Babel.get("PLUG_ALERT"));
        if (!alert.isEmpty())
          TableFrameTasks.windowIsNecessary();
      }
    }
  }

  /**
   * Stammbaum: Maus-ID -> long[] der Eltern (Mutter, Vater; 0 = unbekannt) bzw. der Kinder, bis zu
   * generations Generationen. Eine Maus, die schon vorkommt, steht ein weiteres Mal mit negativer ID
   * und ohne eigenen Eintrag darin.
   */
  public static HashMap prepareGenealogy(Mouse mouse, boolean ancestors, int generations)
  {
    // Works breadth-first by generation: ebene holds the current level and naechste the relatives
    // found for the next. Example: ancestors with generations 1 give a single entry for the mouse
    // itself with its mother and father, and the parents get no entry of their own; generations 0
    // return an empty map.
    HashMap erg = new HashMap();
    if (mouse == null)
      return erg;
    String group = mouse.getGroup();
    Vector ebene = new Vector();
    ebene.add(mouse);
    HashSet gesehen = new HashSet();
    gesehen.add(mouse.getLongID());
    for (int gen = 0; gen < generations && !ebene.isEmpty(); gen++)
    {
      Vector naechste = new Vector();
      for (Iterator it = ebene.iterator(); it.hasNext();)
      {
        Mouse m = (Mouse)it.next();
        long[] rel;
        if (ancestors)
          rel = new long[] {m.getLong(Mouse.MOTHER, 0L), m.getLong(Mouse.FATHER, 0L)};
        else
        {
          long[] kids = (long[])m.get(Mouse.KIDS);
          // The kids array is cloned because entries of rel are negated below, which must not
          // change the array stored in the mouse.
          rel = kids == null ? new long[0] : kids.clone();
        }
        for (int i = 0; i < rel.length; i++)
        {
          // 0 marks an unknown parent and is left as it is.
          if (rel[i] <= 0)
            continue;
          Long key = new Long(rel[i]);
          if (gesehen.contains(key))
            rel[i] = -rel[i];
          else
          {
            gesehen.add(key);
            // A relative not found in the group keeps its ID in rel but is not expanded further.
            Mouse rm = getMouse(rel[i], group);
            if (rm != null)
              naechste.add(rm);
          }
        }
        erg.put(m.getLongID(), rel);
      }
      ebene = naechste;
    }
    return erg;
  }
}
