/*
 * Adds, changes and removes tasks attached to stored objects, and turns task command lines into
 * readable history text. The constructor binds three command names to handler methods by name.
 * MALTERTASK and MADDTASK share one handler, so adding and changing both go through
 * TaskExtended.addOrReplaceTask. getParsedCommandIfTouched describes a command in two ways. When
 * the filter type and id are both 0 it names the target object, when the filter matches the
 * command's own object it gives a shorter text, and otherwise it returns null. Each handler reads
 * raw fields from ivLine and fetches its target with ObjectStoreServer.getObjectToUpdate.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.mouse.TaskExtended;

public class CommandManagerTask extends CommandManagerExecutive
{

  public static final String COM_MOS_ALTERTASK = "MALTERTASK";
  public static final String COM_MOS_REMTASK = "MREMTASK";

  public CommandManagerTask()
  {
    super(-1);
    // The numeric argument here and below (4 for add/alter, 8 for remove) equals one more than the
    // highest ivLine index each handler reads.
    addMeth(COM_MOS_ALTERTASK, "handleCOM_MOS_ADDTASK", 4, false);
    addMeth(COM_MOS_REMTASK, "handleCOM_MOS_REMTASK", 8, false);
    addMeth("MADDTASK", "handleCOM_MOS_ADDTASK", 4, false);
  }

  /**
   * Field 1 holds the object id and, in the long forms, field 2 holds the object type. A filter of
   * type 0 and id 0 means the unfiltered view and yields a text naming the target. A matching type
   * and id yield a text without the reference. Commands not handled here return "CME_NP".
   */
  public String getParsedCommandIfTouched(String com, Zeile zeile, String userUsed, int objectTypeIntern, long objectIdIntern, String objectGroupIntern)
  {
    if (com.equals(COM_MOS_ALTERTASK) || com.equals("MADDTASK"))
    {
      // A five-field line is read with a fixed object type of 1, ignoring field 2.
      if (zeile.size() == 5)
      {
        // short form: date in field 3, Base64 description in field 4
        if (objectTypeIntern == 0 && objectIdIntern == 0)
        {
          // Type 1 is passed explicitly because the short form carries no usable type.
          String mosRef = getIDObjectRef(userUsed, 1, zeile.getLong(1, 0), objectGroupIntern);
          return "Added task for mouse " + mosRef + " for " + DatumFormat.getJustDateString(zeile.getInt(3, 0)) + " description: "
                  + Base64Manager.getDecodedString(zeile.getString(4, ""));
        } else if (objectTypeIntern == 1 && zeile.getLong(1, 0) == objectIdIntern)
        {
          return "Added task for " + DatumFormat.getJustDateString(zeile.getInt(3, 0)) + " description: "
                  + Base64Manager.getDecodedString(zeile.getString(4, ""));
        } else
        {
          return null;
        }
      } else if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String taskXML_B64 = zeile.getString(3, null);
        // If field 3 is missing, control falls to the final return null.
        if (taskXML_B64 != null)
        {
          String objRef = getIDObjectRef(userUsed, zeile.getInt(2, 0), zeile.getLong(1, 0), objectGroupIntern);
          TaskExtended tex = new TaskExtended(Base64Manager.getDecodedString(taskXML_B64));
          return "Added or changed task " + tex.getFactSheetDesc(userUsed) + " for " + objRef;
        }
      } else if (objectTypeIntern == zeile.getInt(2, 0) && zeile.getLong(1, 0) == objectIdIntern)
      {
        String taskXML_B64 = zeile.getString(3, null);
        if (taskXML_B64 != null)
        {
          TaskExtended tex = new TaskExtended(Base64Manager.getDecodedString(taskXML_B64));
          return "Added or changed task " + tex.getFactSheetDesc(userUsed);
        }
      }
    } else if (com.equals(COM_MOS_REMTASK))
    {
      // A three-field remove line is read with the fixed object type 1, as in the short add form.
      if (zeile.size() == 3)
      {
        if (objectTypeIntern == 0 && objectIdIntern == 0)
        {
          String mosRef = getIDObjectRef(userUsed, 1, zeile.getLong(1, 0), objectGroupIntern);
          return "Removed task from mouse " + mosRef;
        } else if (objectTypeIntern == 1 && zeile.getLong(1, 0) == objectIdIntern)
        {
          return "Removed old task";
        } else
        {
          return null;
        }
      }
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String objRef = getIDObjectRef(userUsed, zeile.getInt(2, 0), zeile.getLong(1, 0), objectGroupIntern);
        return "Removed task from " + objRef;
      } else if (objectTypeIntern == zeile.getInt(2, 0) && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Removed old task";
      } else
      {
        return null;
      }
    } else
    {
      return "CME_NP";
    }
    // Reached only by the long add form when field 3 is absent or the filter does not match.
    return null;
  }

  /**
   * Expects ivLine[1] as the object id, ivLine[2] as the type and ivLine[3] as Base64 task XML.
   * Non-numeric id or type fields make parseLong/parseInt throw.
   */
  public boolean handleCOM_MOS_ADDTASK()
  {
    long objID = Long.parseLong(ivLine[1]);
    int objType = Integer.parseInt(ivLine[2]);

    IDObject obj = ObjectStoreServer.getObjectToUpdate(objType, objID, ivGroupname, ivObjectBag);

    if (obj != null)
    {
      boolean addit = true;
      // For type 6 in the "service" group the task is not stored, but the method still reports
      // success.
      if (objType == 6)
      {
        addit = !ivGroupname.equals("service");
      }
      if (addit)
      {
        TaskExtended.addOrReplaceTask(obj, obj.getTaskKey(), new TaskExtended(
                Base64Manager.getDecodedString(ivLine[3])), ivGeneralSRId,
                ivServiceRoomOverride);
      }
      return true;
    } else
    {
      // A missing object is logged and reported as failure, so no task is written.
      Log.error(
              "Object not found ID: " + objID + " Type " + objType, null,
              this);
      return false;
    }
  }

  /**
   * Removes the task with id ivLine[3] from the main object, then from up to two related type-6
   * objects. ivLine[4] pairs with the group in ivLine[7], and ivLine[5] pairs with the group in
   * ivLine[6].
   */
  public boolean handleCOM_MOS_REMTASK()
  {
    // MREMTASK||OBJ_ID||OBJ_TYPE||TASK_ID||ADV_HORSE_ID||FAVORIT_MOUSE_ID||FAVORIT_IDENTIFIER_B64||ADV_HORSE_IDENTIFIER_B64
    long taskID = Long.parseLong(ivLine[3]);
    long objID = Long.parseLong(ivLine[1]);
    int objType = Integer.parseInt(ivLine[2]);

    IDObject obj = ObjectStoreServer.getObjectToUpdate(objType, objID, ivGroupname, ivObjectBag);
    if (obj != null)
    {
      if (obj.canSitInRoom() && ivGeneralSRId != null && ivServiceRoomOverride != null)
      {
        // muss wieder in den Servicebereich (wenn gesetzt)
        ivServiceRoomOverride.put(obj.getIdentifierString(), ivGeneralSRId);
      }

      TaskExtended.removeTask(obj, obj.getTaskKey(), taskID);
      {
        // An id of 0 or less means no related object. An empty group field keeps the caller's own
        // group, otherwise the Base64-decoded group is used.
        long advHorseID = Long.parseLong(ivLine[4]);
        if (advHorseID > 0)
        {
          String advHorseGroup = ivGroupname;
          if (ivLine[7].length() != 0)
          {
            advHorseGroup = Base64Manager.getDecodedString(ivLine[7]);
          }
          // obj is reused here. A related object that cannot be found is skipped silently.
          obj = ObjectStoreServer.getObjectToUpdate(6, advHorseID, advHorseGroup, ivObjectBag);
          if (obj != null)
          {
            TaskExtended.removeTask(obj, obj.getTaskKey(), taskID);
          }
        }
      }
      {
        long favorITID = Long.parseLong(ivLine[5]);
        if (favorITID > 0)
        {
          String favorITGroup = ivGroupname;
          if (ivLine[6].length() != 0)
          {
            favorITGroup = Base64Manager.getDecodedString(ivLine[6]);
          }
          obj = ObjectStoreServer.getObjectToUpdate(6, favorITID, favorITGroup, ivObjectBag);
          if (obj != null)
          {
            TaskExtended.removeTask(obj, obj.getTaskKey(), taskID);
          }
        }
      }
      // Success depends only on the main object being found, not on the related ones.
      return true;
    } else
    {
      Log.error(
              "Object not found ID: " + objID + " Type " + objType, null,
              this);
      return false;
    }
  }

}
