/*
 * Executes and describes the commands that create object-groups and change their name, comment,
 * color, inheritability and member list. The constructor binds each command string to a handler
 * method by name; the handlers read their fields from ivLine and either change ivObjectForCommand
 * or build a new IDObjectGroup. getParsedCommandIfTouched turns a stored command line into
 * readable history text. Adding or removing a member updates both the group's IOG_IDS array and,
 * for a Mouse or User member, a back-reference list on that member. The first slot of IOG_IDS
 * holds the primary owner and is kept there across such edits.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.User;

import mausoleum.helper.Zeile;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.mouse.Mouse;

public class CommandManagerObjectGroup
    extends CommandManagerExecutive
{


  private static final String PREFIX = "IOG";


  public static final String COM_IOG_NEW          = PREFIX + "NEW";
  public static final String COM_IOG_RM           = PREFIX + "RM";
  public static final String COM_IOG_REVIT        = PREFIX + "REVIT";
  public static final String COM_IOG_CHNAME       = PREFIX + "CHNAME";
  public static final String COM_IOG_CHCOMMENT    = PREFIX + "CHCOMMENT";
  public static final String COM_IOG_CHCOLOR      = PREFIX + "CHCOLOR";
  public static final String COM_IOG_CHINHERITABLE = PREFIX + "CHINHERIT";
  public static final String COM_IOG_ADD_ID       = PREFIX + "ADDID";
  public static final String COM_IOG_REM_ID       = PREFIX + "REMID";
  public static final String COM_IOG_SET_PRIMARAY_OWNER       = PREFIX + "SETPRIMOWN";


  /**
   * Unlike the other names this one puts an underscore after the prefix, giving "IOG_KILL_FINAL".
   */
  public static final String COM_IOG_KILL_FINAL = PREFIX + "_KILL_FINAL";


  public CommandManagerObjectGroup() {
    // 19 is the object type of object-groups
    super(19);

    // Each count equals the number of ivLine fields, command included, that the named handler
    // indexes. True goes to the handlers that work on ivObjectForCommand; handleNew builds its own
    // object.
    addMeth(COM_IOG_NEW,           "handleNew",       3, false);
    addMeth(COM_IOG_RM,            "setInvisible",    2, true);
    addMeth(COM_IOG_REVIT,         "setVisible",      2, true);
    addMeth(COM_IOG_KILL_FINAL,    "removeComObject", 2, true);
    addMeth(COM_IOG_CHNAME,        "changeName",      3, true);
    addMeth(COM_IOG_CHCOMMENT,     "changeComment",   3, true);
    addMeth(COM_IOG_CHCOLOR,       "changeColor",     3, true);
    addMeth(COM_IOG_CHINHERITABLE, "changeInheritability", 3, true);
    addMeth(COM_IOG_ADD_ID,        "addID",           4, true);
    addMeth(COM_IOG_REM_ID,        "removeID",        4, true);
    addMeth(COM_IOG_SET_PRIMARAY_OWNER,        "setPrimaryOwner",        4, true);
  }




  /**
   * @see CommandManagerExecutive#getParsedCommandIfTouched
   */
  public String getParsedCommandIfTouched(String command, Zeile z,  
          String group, int typ, long id, String objectGroup)
  {
      
    // A new group is reported only in the unfiltered view (typ 0, id 0), since its line carries no
    // group ID to match against.
    if(command.equals(COM_IOG_NEW)) {
      if (typ != 0 || id != 0L)
        return null;

      return "Created new object-group";
    }

    if(command.equals(COM_IOG_RM)) {
      // typ 0 with id 0 selects the unfiltered history, so the text names the group from field 1.
      // typ 19 with that ID selects the group's own history, where naming it again is not needed.
      if (typ==0 && id==0L)
        return "Removed object-group " +
            getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);
      
      if (typ==19 && z.getLong(1, 0L) == id)
        return "Removed object-group";

      return null;
    }

    if(command.equals(COM_IOG_REVIT)) {
      if (typ==0 && id==0L)
        return "Revitalized object-group " +
            getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);

      if (typ==19 && z.getLong(1, 0L) == id)
        return "Revitalized object-group";

      return null;
    }

    if(command.equals(COM_IOG_CHNAME)) {
      if (typ==0 && id==0L) {
        String romRef = getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);
        // Field 2 is the Base64 name that changeName decodes.
        return getPB64String("Changed name of object-group " + romRef + " to: ", z, 2);
      }
      if (typ==19 && z.getLong(1, 0L) == id)
        return getPB64String("Changed name to: ", z, 2);

      return null;
    }

    if(command.equals(COM_IOG_CHCOMMENT)) {
      if (typ==0 && id==0L) {
        String romRef = getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);
        return getPB64String("Set comment of object-group " + romRef + " to: ", z, 2);
      }
      if (typ==19 && z.getLong(1, 0L) == id)
        return getPB64String("Set comment to: ", z, 2);

      return null;
    }

    if(command.equals(COM_IOG_CHINHERITABLE)) {
	String inh = "not inheritable";

	// Only the exact value "1" reads as inheritable, matching the test in changeInheritability.
	if(z.getString(2).equals("1")) {
	    inh = "inheritable";
	}
	
	if (typ==0 && id==0L) {
	    String romRef = getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);
	    return("Set inheritability of object-group " + romRef + " to: " + inh);
	}
	if (typ==19 && z.getLong(1, 0L) == id)
	    return("Set inheritability to: " + inh);
	else
	    return null;
    }

    if(command.equals(COM_IOG_ADD_ID)) {

      // Field 2 is the member's object type and field 3 its ID, while field 1 stays the group.
      String objRef = getIDObjectRef(group, z.getInt(2, 0), z.getLong(3, 0L), objectGroup);

      if (typ==0 && id==0) {
        String grRef = getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);
        return "Added object: " + objRef + " to object-group " + grRef;
      }

      // For the three member commands, a line that matches neither view falls through to the final
      // return rather than returning null.
      if (typ==19 && z.getLong(1, 0L) == id)
        return "Added object: " + objRef;

    }

    else if(command.equals(COM_IOG_REM_ID)) {

      String objRef = getIDObjectRef(group, z.getInt(2, 0), z.getLong(3, 0L), objectGroup);

      if (typ==0 && id==0) {
        String grRef = getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);
        return "Removed object: " + objRef + " from object-group " + grRef;
      }

      if (typ==19 && z.getLong(1, 0L) == id)
        return "Removed object: " + objRef;

    }
    
    else if(COM_IOG_SET_PRIMARAY_OWNER.equals(command)) {

        String objRef = getIDObjectRef(group, z.getInt(2, 0), z.getLong(3, 0L), objectGroup);

        if (typ==0 && id==0) {
            String grRef = getIDObjectRef(group, 19, z.getLong(1, 0L), objectGroup);
            return "Set primary owner: " + objRef + " from object-group " + grRef;
        }

        if (typ==19 && z.getLong(1, 0L) == id)
          return "Set primary owner: " + objRef;

      }

    // Reached for commands this manager does not handle and for member lines outside both views.
    return "CME_NP";
  }


  /**
   * new object-group.
   * usage: COM_NEW, name-base64, subtype
   */
  public boolean handleNew()
  {
    // The name comes Base64-decoded from field 1 and the subtype from field 2. A non-numeric
    // subtype makes new Integer throw NumberFormatException before finishNewObject is reached.
    IDObjectGroup iog = new IDObjectGroup();

    iog.set("IOG_N",       Base64Manager.getDecodedString(ivLine[1]));
    iog.set("IDO_SUBTYP",  new Integer(ivLine[2]));

    return finishNewObject(iog, null);
  }

  /**
   * usage: COM_COMMAND, objectID, name-base64
   */
  public boolean changeName()
  {
    ivObjectForCommand.set("IOG_N", Base64Manager.getDecodedString(ivLine[2]));
    return true;
  }

  /**
   * usage: COM_COMMAND, objectID, comment-base64
   */
  public boolean changeComment()
  {
    ivObjectForCommand.set("IOG_COM", Base64Manager.getDecodedString(ivLine[2]));
    return true;
  }

  /**
   * usage: COM_COMMAND, objectID, color-hex
   */
  public boolean changeColor()
  {
    ivObjectForCommand.set("IOG_COL", convertToColor(ivLine[2]));
    return true;
  }
  
  /**
   * usage: COM_COMMAND, objectID, inheritable
   */
  public boolean changeInheritability() {
      if(ivObjectForCommand instanceof IDObjectGroup) {
	  IDObjectGroup iog = (IDObjectGroup) ivObjectForCommand;
	  // Only groups of subtype 2 accept the change. Another subtype, or an object that is not an
	  // IDObjectGroup, returns false and is left unchanged.
	  if(iog.getInt("IDO_SUBTYP", 0) == 2) {
            iog.setBoolean("IOG_INHERITABLE", ivLine[2].equals("1"));
            return true;
        }
      }
      return false;
  }

  /**
   * usage: COM_COMMAND, groupID, objectType, objectID-to-add
   */
  public boolean addID()
  {
     return doIDCOMB(true);
  }

  public boolean removeID()
  {
     return doIDCOMB(false);
  }

  /**
   * usage: COM_COMMAND, groupID, objectType, objectID
   */
  public boolean doIDCOMB(boolean addIt)
  {
      // Field 1 is the group's ID, written into the member's back-reference list. Field 3 is the
      // member's ID, written into the group's IOG_IDS.
      long groupID = Long.parseLong(ivLine[1]);

      long objectID = Long.parseLong(ivLine[3]);
       
    // theGroup holds the member, looked up by the type in field 2, whether dead or alive. If it is
    // not found, nothing is changed.
    IDObject theGroup = ObjectStoreServer.getObjectDeadOrAlive(
                Integer.parseInt(ivLine[2]),
                objectID,
                ivGroupname,
                ivObjectBag,
                false, false);

    if (theGroup == null)
      return false;
    // The current first entry is remembered as the primary owner, with -1 meaning none, so it can
    // be moved back to index 0 after the add or remove.
    long[] arr = (long[])ivObjectForCommand.get("IOG_IDS");
      long primaryOwnerID = -1;
      if(arr != null && arr.length > 0) {
	  primaryOwnerID = arr[0];
      }
      
      IDObject.handleLongToArr(ivObjectForCommand, "IOG_IDS", objectID, addIt);
      //re-set primary owner if already set before
      if(primaryOwnerID != -1) {
	  // If the remembered primary was the member just removed, setPrimaryID does not find it and
	  // leaves the array as handleLongToArr left it.
	  setPrimaryID(ivObjectForCommand, primaryOwnerID);
      }

    // Only Mouse and User members get a back-reference to the group, in MOS_COHORTS or
    // USR_OWNER_GROUPS; any other type returns false.
    if (theGroup instanceof Mouse)
    {
      IDObject.handleLongToArr(theGroup, "MOS_COHORTS", groupID, addIt);
      return true;
    }
    if (theGroup instanceof User)
    {
      IDObject.handleLongToArr(theGroup, "USR_OWNER_GROUPS", groupID, addIt);
      return true;
    }

    return false;
  }

    /**
     * usage: COM_COMMAND, objectID, objectType, objectID-to-set-primary
     */
    public boolean setPrimaryOwner() {
	// Field 3 is the owner to promote; field 2, its object type, is not read.
	long primaryOwnerID = Long.parseLong(ivLine[3]);
	return setPrimaryID(ivObjectForCommand, primaryOwnerID);
    }

    /**
     * Moves primaryOwnerID to index 0 and keeps the others in order, so {5, 7, 9} with 7 becomes
     * {7, 5, 9}. An ID missing from the array leaves it unchanged and returns false. A missing
     * array becomes a one-element array and returns true.
     */
    private boolean setPrimaryID(IDObject ido, long primaryOwnerID) {
	long[] owners = (long[]) ido.get("IOG_IDS");
	long[] newOwnerArray = null; 
	if (owners != null) { 
	  
	  boolean found=false;
	  for (int i=0; i<owners.length; i++)
	  {
	    if (owners[i] == primaryOwnerID) {
	      found=true;
	      break;
	    }
	  }
	  if(found) {
	      newOwnerArray = new long[owners.length];
	      newOwnerArray[0] = primaryOwnerID;
	      int ind = 1;
	      for(int k=0; k < owners.length; k++) {
		if(owners[k] != primaryOwnerID) {
		  newOwnerArray[ind] = owners[k];
		  ind++;
		}
	      }	      
	    
	  }
	  
	} else {
	    newOwnerArray = new long[] {primaryOwnerID};
	}
	if(newOwnerArray != null) {
	    ido.set("IOG_IDS", newOwnerArray);
	}
	if(newOwnerArray != null)
	  return true;
	return false;
    }
}
