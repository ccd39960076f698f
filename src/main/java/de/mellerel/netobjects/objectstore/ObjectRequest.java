/*
 * An Externalizable request object that carries a one-byte action code, a private status byte, a
 * group name, a main payload and an extra payload, plus client and magic strings taken from
 * StringHelper. writeExternal and readExternal move these fields in one fixed order, and the
 * public no-argument constructor lets deserialization create the empty instance before filling it.
 * Status starts as NEW and changes only through finish, deny, refresh or readExternal, while
 * isFinished and isDenied read it. Static maps from codes to display names, filled when the class
 * loads, feed getActionString and the two string dumps.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.tools.StringHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

public class ObjectRequest implements Externalizable {
    /**
     * Fixed stream identifier; changing it makes requests written by the other class version
     * unreadable by readExternal's caller.
     */
    static final long serialVersionUID = -8717671986526504937L;

    /**
     * Action codes travel as a single byte in writeExternal, so any new code must stay within
     * -128..127 and not reuse a number already listed here. A code also needs an entry in the
     * static block below, or getActionString reports it as unknown.
     */
    public static final byte ACTION_UNKNOWN                 = 0;
    public static final byte ACTION_GIVE_LIST_OF_ACTUAL     = 1;  // liefert Liste aller ACT ObjIDs/Versions
    public static final byte ACTION_GIVE_OBJECTS            = 2;  // liefert Objekte anhand Liste
    public static final byte ACTION_LOGIN                   = 3;  // Login beim Server
    public static final byte ACTION_LOGOUT                  = 4;  // Logout beim Server
    public static final byte ACTION_NEW_GROUP               = 5;
    public static final byte ACTION_COMMAND                 = 6;  // "irgendein Kommando" soll ausgeführt werden
    public static final byte ACTION_CHECK_USER              = 11;
    public static final byte ACTION_GET_LAST_ID             = 12;
    public static final byte ACTION_SEARCH                  = 13;
    public static final byte ACTION_STOP_SEARCH             = 14;
    public static final byte ACTION_READY                   = 15;
    public static final byte ACTION_GET_SESSION_INFO        = 16;  // etwas ueber den eigenenen user erfahren
    public static final byte ACTION_GET_SESSIONS            = 17;  // alle angemeldeten sessions erfahren
    public static final byte ACTION_GET_SESSION_PROFILE     = 18;  // session profile eines users erfahren
    public static final byte ACTION_COMMIT_SUICIDE          = 19;
    public static final byte ACTION_SEND_IMAGE              = 20;  // ein grosses image wird gepostet
    public static final byte ACTION_UNDO                    = 21;  // macht man was rueckgaengig ?
    public static final byte ACTION_REDO                    = 22;  // macht man was wieder wie es vorher war ?
    public static final byte ACTION_GET_PREFS               = 23;  // holt sich ein preferences-objekt ueber den server
    public static final byte ACTION_SET_PREFS               = 24;  // setzt sich ein preferences-objekt ueber den server
    public static final byte ACTION_GET_UNIQUE_LONG         = 25;  // holt sich einen an dieser stelle eindeutigen long-wert
    public static final byte ACTION_IS_UNDO_POSSIBLE        = 26;  // UNDO moeglich ? ==> true/false
    public static final byte ACTION_IS_REDO_POSSIBLE        = 27;  // REDO moeglich ? ==> true/false
    public static final byte ACTION_GET_GROUPNAMES          = 28;  // holt sich von irgendwem alle gruppennamen
    public static final byte ACTION_RESTORE_GROUP           = 29;  // eine gruppe restoren
    public static final byte ACTION_APPEND_TO_GROUP_REPORT  = 30;
    public static final byte ACTION_CHANGE_ADMIN_PW         = 31;
    public static final byte ACTION_SEARCH_CAGES            = 32;
    public static final byte ACTION_BROWSE                  = 33;
    public static final byte ACTION_GROUP_STATISTIK         = 34;
    public static final byte ACTION_GET_DIR_CONTENT         = 35;
    public static final byte ACTION_GET_FILE                = 36;
    public static final byte ACTION_SAVE_FILE               = 37;
    public static final byte ACTION_APPEND_STRING           = 38;
    public static final byte ACTION_CHANGE_USER             = 39;
    
    public static final byte ACTION_GET_USERNAMES           = 42;  // get usernames 
    
    
    public static final byte ACTION_GIVEOBJECTS_FOR_TICKET  = 43; // ticketid wird uebergeben, objekte werden geliefert
    public static final byte ACTION_READY_TO_DORMANT        = 44;
    public static final byte ACTION_DORMANT_TO_READY        = 45;
    public static final byte ACTION_GET_SERVICE_ROOMS       = 46;
    public static final byte ACTION_GET_SERVICECT_OBJECTS   = 47;
    
    public static final byte ACTION_GENEALOGY_UP   		    = 48;
    public static final byte ACTION_GENEALOGY_DOWN  		= 49;
    
    public static final byte ACTION_DEMO_EXPORT             = 51;
    public static final byte ACTION_CREATE_HEAD_OF_SERVICE  = 52;               
    public static final byte ACTION_IMPORT_GROUP_FROM_DEMO  = 53;
    
    
    public static final byte ACTION_PER_DIEM_REPORT         = 54;
    
    
    public static final byte ACTION_GET_COMMUNICATOR_INFO   = 55;
    public static final byte ACTION_KILL_COMMUNICATOR       = 56;
    public static final byte ACTION_GET_SERVER_VERSION      = 57;
    
    public static final byte ACTION_GIVEOBJECTS_FOR_INDEX   = 58;
    
    public static final byte ACTION_GET_RACK_DISPLAY_INFO   = 59;
    
    public static final byte ACTION_CHANGE_GROUP_COLORS     = 60;
    
    public static final byte ACTION_GET_LINE_INFOS          = 61;
    
    public static final byte ACTION_SET_MIN_LOG_LEVEL       = 62;
    
    public static final byte ACTION_HAS_ARMIS               = 63;
    
    public static final byte ACTION_GET_ARMIS_WEEK_REPORT   = 64;
    
    public static final byte ACTION_GET_OBJECTSELECTPROXIES = 65;
    
    public static final byte ACTION_SEARCH_GET_RESULTS      = 66;
    
    public static final byte ACTION_FIND_GROUP_BASIC_OBJECTS= 67;
    
    public static final byte ACTION_PING                    = 68;
    
    public static final byte ACTION_GET_GROUP_FOR_SERVICE_RACK_POS = 69;
    
    public static final byte ACTION_MULTIDIM                = 70;
    
    public static final byte ACTION_GET_CONFIG_VALUE        = 71;
    public static final byte ACTION_SET_CONFIG_INT          = 72;

    public static final byte ACTION_GET_SERVER_FINGERPRINT  = 73;
    
    public static final byte ACTION_GROUP_QUOTA_REPORT      = 74;
    
    public static final byte ACTION_GET_LAST_EARTAG         = 75;
    
    public static final byte ACTION_GET_KILLED_IN_SERVICE   = 76;
    public static final byte ACTION_GET_KILLED_FOR_USER     = 77;
    
    public static final byte ACTION_MOUSE_TRAFFIC_REPORT    = 78;
    
    public static final byte ACTION_IS_GROUP_DISABLEABLE    = 79; 
    public static final byte ACTION_ENDISABLE_GROUP         = 80; 
    
    public static final byte ACTION_SET_GROUP_FOR_OBJECTS   = 81; 
    
    public static final byte ACTION_GET_LICENSE_REPORT_1    = 82; 
    
    public static final byte ACTION_GET_LINE_EVAL_REPORT    = 83;
    
    public static final byte ACTION_SONDER_REPORT           = 84;
    
    public static final byte ACTION_GET_LINE_REPORT_1       = 85;
    
    public static final byte ACTION_COLLECTION_HOLDER       = 86;
    public static final byte ACTION_OBJECT_MODIFICATION     = 87;

    /**
     * Private status codes; outside code sees them only through isFinished, isDenied and the
     * serialized status byte.
     */
    private static final byte STATUS_UNKNOWN     = 0;
    private static final byte STATUS_NEW         = 1;
    private static final byte STATUS_FINISHED    = 2;
    private static final byte STATUS_DENIED      = 3;
    private static final byte STATUS_INPROGRESS  = 4;
    private static final byte STATUS_CRASHED     = 5;

    /**
     * Raw maps keyed by Byte objects, so every lookup must wrap the code in a Byte; a lookup with
     * an Integer key would find nothing. Both are declared before the static block, which runs
     * after these initializers and fills them.
     */
    private static final HashMap ACTION_NAMES = new HashMap();
    private static final HashMap STATUS_NAMES = new HashMap();

    public static final String SPECIAL_SPECIAL_COMMANDS = "#soc";
    public static final String SPECIAL_NEW_OBJECTS = "#sno";
    public static final String SPECIAL_WEANED_MICE = "#swm";
    public static final String SPECIAL_SERVICE_ROOM_IDS = "#sri";
    public static final String SPECIAL_LICENSES_EXHAUSTED = "#licex";
    
    /**
     * Both strings are taken from StringHelper at construction and again in refresh; readExternal
     * overwrites them with the sender's values.
     */
    public String ivClientString = StringHelper.getClientString();
    public String ivMagicString  = StringHelper.getUniqueString();
    public byte   ivAction       = ACTION_UNKNOWN;
    /**
     * Starts as NEW for every instance built locally; only the deserialized byte can bring in
     * another value without a method call here.
     */
    private byte   ivStatus       = STATUS_NEW;
    public String ivGroup        = null;
    public Object ivObject       = null;
    public Object ivExtraObject  = null;
    /**
     * Not set by either constructor or reset by refresh; it keeps false unless assigned directly
     * or read from the stream.
     */
    public boolean ivKamVonWoanders = false;

    /**
     * Returns the registered name for a code or a fallback label. Example: ACTION_GET_CONFIG_VALUE
     * (71) has no map entry, so the result is "<unknown action: 71>", while code 6 gives
     * "COMMAND".
     */
    public static String getActionString(byte action) {
        String res = (String)ACTION_NAMES.get(new Byte(action));
        if (res == null) res = new StringBuffer("<unknown action: ").append(action).append(">").toString();
        return res;
    }

    /**
     * Required by Externalizable: deserialization calls this public no-argument constructor, then
     * readExternal fills every field.
     */
    public ObjectRequest() {
    } 
    
    
    /**
     * Status stays NEW and the client and magic strings come from the field initializers; only
     * action, group and both payloads are taken from the arguments.
     */
    public ObjectRequest(byte action, Object obj, String group, Object extraObject) {
        ivAction = action;
        ivGroup = group;
        ivObject = obj;
        ivExtraObject = extraObject;
    }
    
    

    /**
     * Reuses this instance for a new action: status back to NEW, fresh client and magic strings,
     * new payload and a cleared extra payload. ivGroup and ivKamVonWoanders keep their previous
     * values, so a reused request still targets the same group.
     */
    public void refresh(byte action, Object obj) {
        ivAction = action;
        ivStatus = STATUS_NEW;
        ivClientString = StringHelper.getClientString();
        ivMagicString = StringHelper.getUniqueString();
        ivObject = obj;
        ivExtraObject = null;
    }

    /**
     * Multi-line dump for logging; an action or status without a map entry prints as "null"
     * because StringBuffer appends a null lookup result that way. The payload objects are left
     * out.
     */
    public String toString() {
        return new StringBuffer("\n---> ObjectRequest\n")
            .append("     action       = ").append(ACTION_NAMES.get(new Byte(ivAction))).append("\n")
            .append("     status       = ").append(STATUS_NAMES.get(new Byte(ivStatus))).append("\n")
            .append("     client       = ").append(ivClientString).append("\n")
            .append("     magic        = ").append(ivMagicString).append("\n")
            .append("     group        = ").append(ivGroup).append("\n")
            .toString();
    }
    
    /**
     * Like toString but without status and client string.
     */
    public String toShortString() {
        return new StringBuffer("\n---> ObjectRequest\n")
        .append("     action       = ").append(ACTION_NAMES.get(new Byte(ivAction))).append("\n")
        .append("     magic        = ").append(ivMagicString).append("\n")
        .append("     group        = ").append(ivGroup).append("\n")
        .toString();
    }

    /**
     * Reads the fields in exactly the order writeExternal writes them; any change to one method
     * must be mirrored in the other, or fields shift and the casts to String fail.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        ivClientString = (String)in.readObject();
        ivMagicString = (String)in.readObject();
        ivAction = in.readByte();
        ivStatus = in.readByte();
        ivGroup = (String)in.readObject();
        ivObject = in.readObject();
        ivExtraObject = in.readObject();
        ivKamVonWoanders = in.readBoolean();
    }

    /**
     * Fixed wire order: client, magic, action byte, status byte, group, payload, extra payload,
     * flag. Payloads go through writeObject, so they must themselves be serializable.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(ivClientString);
        out.writeObject(ivMagicString);
        out.writeByte(ivAction);
        out.writeByte(ivStatus);
        out.writeObject(ivGroup);
        out.writeObject(ivObject);
        out.writeObject(ivExtraObject);
        out.writeBoolean(ivKamVonWoanders);
    }

    /**
     * Status is a single byte, so a finished request never also reports isDenied; whichever of
     * finish or deny ran last decides.
     */
    public boolean isFinished() {
        if (ivStatus == STATUS_FINISHED)
            return true;
        return false;
    }

    public boolean isCommandRequest() {
        if (ivAction == ACTION_COMMAND)
            return true;
        return false;
    }
    
    /**
     * True for codes 6, 21 and 22, that is plain commands and their undo and redo.
     */
    public boolean isCommandUNDOREDORequest() {
        if ((ivAction == ACTION_COMMAND) || 
        	(ivAction == ACTION_UNDO) ||
            (ivAction == ACTION_REDO))
            return true;
        return false;
    }


    /**
     * Overwrites any earlier status, including DENIED.
     */
    public void finish() {
        ivStatus = STATUS_FINISHED;
    }

    public boolean isDenied() {
        if (ivStatus == STATUS_DENIED)
            return true;
        return false;
    }

    /**
     * Overwrites any earlier status, including FINISHED.
     */
    public void deny() {
        ivStatus = STATUS_DENIED;
    }
    static {
        // Names are for display only and can differ from the constant names, e.g. code 30 prints
        // as APPENDTOFILE and code 87 as "MODIFY OBJECTS". Codes without an entry here, such as
        // 53, 69 or 71 to 77, fall back to the unknown label in getActionString.
        ACTION_NAMES.put(new Byte(ACTION_UNKNOWN), "UNKNOWN");
        ACTION_NAMES.put(new Byte(ACTION_GIVE_LIST_OF_ACTUAL), "GIVELISTOFACTUAL");
        ACTION_NAMES.put(new Byte(ACTION_GIVE_OBJECTS), "GIVEOBJECTS");
        ACTION_NAMES.put(new Byte(ACTION_LOGIN), "LOGIN");
        ACTION_NAMES.put(new Byte(ACTION_LOGOUT), "LOGOUT");
        ACTION_NAMES.put(new Byte(ACTION_NEW_GROUP), "NEWGROUP");
        ACTION_NAMES.put(new Byte(ACTION_COMMAND), "COMMAND");
        ACTION_NAMES.put(new Byte(ACTION_CHECK_USER), "CHECKUSER");
        ACTION_NAMES.put(new Byte(ACTION_GET_LAST_ID), "GETLASTID");
        ACTION_NAMES.put(new Byte(ACTION_SEARCH), "SEARCH");
        ACTION_NAMES.put(new Byte(ACTION_STOP_SEARCH), "STOP_SEARCH");
        ACTION_NAMES.put(new Byte(ACTION_READY), "READY");
        ACTION_NAMES.put(new Byte(ACTION_GET_SESSION_INFO), "GET_SESSION_INFO");
        ACTION_NAMES.put(new Byte(ACTION_GET_SESSIONS), "GET_SESSIONS");
        ACTION_NAMES.put(new Byte(ACTION_GET_SESSION_PROFILE), "GET_SESSION_PROFILE");
        ACTION_NAMES.put(new Byte(ACTION_COMMIT_SUICIDE), "COMMIT_SUICIDE");
        ACTION_NAMES.put(new Byte(ACTION_SEND_IMAGE), "SEND_IMAGE");
        ACTION_NAMES.put(new Byte(ACTION_UNDO), "UNDO");
        ACTION_NAMES.put(new Byte(ACTION_REDO), "REDO");
        ACTION_NAMES.put(new Byte(ACTION_GET_PREFS), "GETPREFS");
        ACTION_NAMES.put(new Byte(ACTION_SET_PREFS), "SETPREFS");
        ACTION_NAMES.put(new Byte(ACTION_GET_UNIQUE_LONG), "GETUNIQUELONG");
        ACTION_NAMES.put(new Byte(ACTION_IS_UNDO_POSSIBLE), "IS_UNDO_POSSIBLE");
        ACTION_NAMES.put(new Byte(ACTION_IS_REDO_POSSIBLE), "IS_REDO_POSSIBLE");
        ACTION_NAMES.put(new Byte(ACTION_GET_GROUPNAMES), "GET_GROUPNAMES");
        ACTION_NAMES.put(new Byte(ACTION_RESTORE_GROUP), "RESTOREGROUP");
        ACTION_NAMES.put(new Byte(ACTION_APPEND_TO_GROUP_REPORT), "APPENDTOFILE");
        ACTION_NAMES.put(new Byte(ACTION_CHANGE_ADMIN_PW), "CHANGE_ADMIN_PW");
        ACTION_NAMES.put(new Byte(ACTION_SEARCH_CAGES), "SEARCH_CAGES");
        ACTION_NAMES.put(new Byte(ACTION_BROWSE), "BROWSE");

        ACTION_NAMES.put(new Byte(ACTION_GROUP_STATISTIK), "GROUP_STATISTIK");
        ACTION_NAMES.put(new Byte(ACTION_GET_DIR_CONTENT), "GET_DIR_CONTENT");
        ACTION_NAMES.put(new Byte(ACTION_GET_FILE), "GET_FILE");
        ACTION_NAMES.put(new Byte(ACTION_SAVE_FILE), "SAVE_FILE");
        ACTION_NAMES.put(new Byte(ACTION_APPEND_STRING), "APPEND_STRING");
        ACTION_NAMES.put(new Byte(ACTION_CHANGE_USER), "CHANGE_USER");
        
        ACTION_NAMES.put(new Byte(ACTION_GET_USERNAMES), "GET_USERNAMES");
        
        
        ACTION_NAMES.put(new Byte(ACTION_GIVEOBJECTS_FOR_TICKET), "GIVEOBJECTS_FOR_TICKET");
        ACTION_NAMES.put(new Byte(ACTION_READY_TO_DORMANT), "READY_TO_DORMANT");
        ACTION_NAMES.put(new Byte(ACTION_DORMANT_TO_READY), "DORMANT_TO_READY");  
        ACTION_NAMES.put(new Byte(ACTION_GET_SERVICE_ROOMS), "GET_SERVICE_ROOMS");          
        ACTION_NAMES.put(new Byte(ACTION_GET_SERVICECT_OBJECTS), "GET_SERVICECT_OBJECTS"); 
         
        ACTION_NAMES.put(new Byte(ACTION_GENEALOGY_DOWN   ), "GET_GENEALOGY_PROGENIES");          
        ACTION_NAMES.put(new Byte(ACTION_GENEALOGY_UP  ), "GET_GENEALOGY_ANCESTORS");            
        
        ACTION_NAMES.put(new Byte(ACTION_DEMO_EXPORT), "ACTION_DEMO_EXPORT");  
        ACTION_NAMES.put(new Byte(ACTION_CREATE_HEAD_OF_SERVICE), "CREATE_HEAD_OF_SERVICE");    	 
        
        ACTION_NAMES.put(new Byte(ACTION_PER_DIEM_REPORT), "PER_DIEM_REPORT");
        
        ACTION_NAMES.put(new Byte(ACTION_GET_COMMUNICATOR_INFO), "GET_COMMUNICATOR_INFO");
        ACTION_NAMES.put(new Byte(ACTION_KILL_COMMUNICATOR), "KILL_COMMUNICATOR");
        ACTION_NAMES.put(new Byte(ACTION_GET_SERVER_VERSION), "GET_SERVER_VERSION");
        ACTION_NAMES.put(new Byte(ACTION_GIVEOBJECTS_FOR_INDEX), "GIVEOBJECTS_FOR_INDEX");
        ACTION_NAMES.put(new Byte(ACTION_GET_RACK_DISPLAY_INFO), "GET_RACK_DISPLAY_INFO");
        ACTION_NAMES.put(new Byte(ACTION_CHANGE_GROUP_COLORS), "CHANGE_GROUP_COLORS");
        ACTION_NAMES.put(new Byte(ACTION_GET_LINE_INFOS), "GET_LINE_INFOS");
        ACTION_NAMES.put(new Byte(ACTION_SET_MIN_LOG_LEVEL), "SET_MIN_LOG_LEVEL");
        ACTION_NAMES.put(new Byte(ACTION_HAS_ARMIS), "HAS_ARMIS");
        ACTION_NAMES.put(new Byte(ACTION_GET_ARMIS_WEEK_REPORT), "GET_ARMIS_WEEK_REPORT");
        ACTION_NAMES.put(new Byte(ACTION_GET_OBJECTSELECTPROXIES), "GET_OBJECTSELECTPROXIES");
        ACTION_NAMES.put(new Byte(ACTION_SEARCH_GET_RESULTS), "SEARCH_GET_RESULTS");
        ACTION_NAMES.put(new Byte(ACTION_FIND_GROUP_BASIC_OBJECTS), "FIND_GROUP_BASIC_OBJECTS");
        ACTION_NAMES.put(new Byte(ACTION_PING), "PING");
        ACTION_NAMES.put(new Byte(ACTION_MULTIDIM), "MULTIDIM");
        ACTION_NAMES.put(new Byte(ACTION_MOUSE_TRAFFIC_REPORT), "MOUSE_TRAFFIC_REPORT");
        ACTION_NAMES.put(new Byte(ACTION_IS_GROUP_DISABLEABLE), "IS_GROUP_DISABLEABLE");
        ACTION_NAMES.put(new Byte(ACTION_ENDISABLE_GROUP), "EN_DIS_ABLE_GROUP");
        ACTION_NAMES.put(new Byte(ACTION_OBJECT_MODIFICATION), "MODIFY OBJECTS");
        
        STATUS_NAMES.put(new Byte(STATUS_UNKNOWN), "UNKNOWN");
        STATUS_NAMES.put(new Byte(STATUS_NEW), "NEW");
        STATUS_NAMES.put(new Byte(STATUS_FINISHED), "FINISHED");
        STATUS_NAMES.put(new Byte(STATUS_DENIED), "DENIED");
        STATUS_NAMES.put(new Byte(STATUS_INPROGRESS), "INPROGRESS");
        STATUS_NAMES.put(new Byte(STATUS_CRASHED), "CRASHED");
    }
}
