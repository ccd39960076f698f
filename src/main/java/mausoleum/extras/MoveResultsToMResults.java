/*
 * Copies results kept as separate type 9 objects in a group's result data file into the MRESULTS
 * list of their mice. Afterwards the file is renamed with MOVED_SUFFIX, so a later run finds
 * nothing to do. moveIt reads every result, converts it with toMResult, appends it through
 * addResult, and writes each changed mouse back once at the end. Results without a mouse ID, or
 * whose mouse is not found, are skipped. If an exception occurs before the rename, the file stays
 * in place and the next call starts over. For mice already written back, addResult's check on
 * pseudo ID and experiment keeps those results from being added twice.
 */
package mausoleum.extras;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.result.MResult;
import mausoleum.result.Result;

/**
 * Server, beim Vorbereiten einer Gruppe: Ergebnisse im alten Format (eigene Result-Objekte, Typ 9,
 * in result.data) werden als MResult in die MOS_MRESULTS ihrer Maus uebernommen. Danach wird die
 * alte Datei umbenannt, so dass das nur einmal geschieht.
 */
public abstract class MoveResultsToMResults
{
  public static final String MOVED_SUFFIX = ".moved";

  public static void moveIt(String group)
  {
    String path = GroupFileManager.getDataFilePath(group, "result");
    File f = new File(path);
    // Without a result file there is nothing to convert and nothing is renamed.
    if (!f.exists())
      return;
    try
    {
      DataFile resultFile = new DataFile(group, 9, path);
      Vector results = new Vector(resultFile.getAllActualObjects().values());
      // The result file is disposed right after reading; the loop works on the Vector built from
      // its objects.
      resultFile.dispose();
      if (!results.isEmpty())
      {
        DataFile mouseFile = new DataFile(group, "mouse", 1);
        // Maps mouse ID to the mouse changed so far, so that later results for the same mouse
        // build on that instance and each mouse is written only once.
        HashMap changedMice = new HashMap();
        int moved = 0;
        for (Iterator it = results.iterator(); it.hasNext();)
        {
          IDObject res = (IDObject)it.next();
          Long mouseID = (Long)res.get(Result.MOUSE_ID);
          if (mouseID == null)
            continue;
          Mouse mouse = (Mouse)changedMice.get(mouseID);
          if (mouse == null)
            mouse = (Mouse)mouseFile.getObject(mouseID.longValue());
          if (mouse == null)
            continue;
          // A mouse enters changedMice only when a result was actually added, so moved counts
          // added results, not all results read.
          if (addResult(mouse, toMResult(res)))
          {
            changedMice.put(mouseID, mouse);
            moved++;
          }
        }
        for (Iterator it = changedMice.values().iterator(); it.hasNext();)
          mouseFile.putObject((Mouse)it.next());
        mouseFile.dispose();
        Log.info("Moved " + moved + " old results of group " + group + " to their mice", MoveResultsToMResults.class);
      }
      // The file is renamed even when it held no results, so it is not read again.
      if (!f.renameTo(new File(path + MOVED_SUFFIX)))
        Log.error("Could not rename " + path, null, MoveResultsToMResults.class);
    }
    catch (Exception e)
    {
      Log.error("Problem moving old results of group " + group, e, MoveResultsToMResults.class);
    }
  }

  /**
   * Das Ergebnis im neuen Format; sein Tag ist der Anfangstag des alten Objekts.
   */
  static MResult toMResult(IDObject res)
  {
    // A missing EXP_ID becomes experiment 0. The old object's ID becomes ivPseudoID, which
    // addResult uses to spot repeats.
    MResult mres = new MResult(res.getLong(Result.EXP_ID, 0L));
    mres.ivPseudoID = res.getID();
    mres.ivResTyp = res.getInt(Result.EXP_TYPE, 0);
    mres.ivResult = res.get(Result.RESULT);
    mres.ivPerformer = res.getString(Result.PERFORMER, "");
    // Without a start date, ivDate keeps whatever value the MResult constructor gave it.
    Date d = res.getDate("IDO_START_DATE");
    if (d != null)
      mres.ivDate = MyDate.getTage(d);
    return mres;
  }

  /**
   * Haengt das Ergebnis an, wenn die Maus noch keines mit derselben ivPseudoID und demselben
   * Experiment hat.
   */
  static boolean addResult(Mouse mouse, MResult mres)
  {
    Vector v = (Vector)mouse.get(Mouse.MRESULTS);
    // Works on a copy of the list and sets it back, so the stored Vector is replaced rather than
    // changed in place.
    Vector neu = v == null ? new Vector() : new Vector(v);
    for (Iterator it = neu.iterator(); it.hasNext();)
    {
      MResult m = (MResult)it.next();
      // A result with pseudo ID 7 is refused when the mouse already holds one with ivPseudoID 7
      // and the same ivExpID; the same pseudo ID under another experiment is still added.
      if (m.ivPseudoID == mres.ivPseudoID && m.ivExpID == mres.ivExpID)
        return false;
    }
    neu.add(mres);
    mouse.set(Mouse.MRESULTS, neu);
    mouse.commit(false);
    return true;
  }
}
