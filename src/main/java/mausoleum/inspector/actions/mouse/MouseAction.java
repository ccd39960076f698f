/*
 * Base class for the inspector's mouse actions: it holds the string keys for every mouse action,
 * and init() builds one action object per key and registers it with IAManager under that key.
 * getObjectClass() looks up the Mouse class by name on first use and keeps it in a static field
 * that every subclass shares. The two availability methods always return true, and the tooltip
 * method returns null unless a subclass overrides it.
 */
package mausoleum.inspector.actions.mouse;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;

/**
 * Abstrakte Klasse fuer Maus-Aktionen.
 *
 * Uebernimmt Initialisierung und das setzen des ObjectClass-Attributs
 */
public abstract class MouseAction implements InspectorAction
{
	/**
	 * Each constant is the key that init() passes to IAManager.register, so changing a value
	 * changes the key the action is registered under.
	 */
	public static final String COM_TRANSFER = "MA_TRANSFER";
	public static final String COM_EXPORT = "MA_EXPORT";
	public static final String COM_IMPORT = "MA_IMPORT";
	public static final String COM_LITTER = "MA_LITTER";
	public static final String COM_ANCESTORS = "MA_ANCESTORS";
	public static final String COM_PROGENIES = "MA_PROGENIES";
	public static final String COM_SHOWPOS = "MA_SHOWPOS";
	public static final String COM_SET_PLUGDATE = "MA_SET_PLUGDATE";
	public static final String COM_CLEAR_PLUGDATE = "MA_CLEAR_PLUGDATE";
	public static final String COM_ADD_COMMENT = "MA_ADD_COMMENT";
	public static final String COM_CLEAR_COMMENT = "MA_CLEAR_COMMENT";
	public static final String COM_ADD_TASK = "MA_ADD_TASK";
	public static final String COM_SHOW_TASKS = "MA_SHOW_TASKS";
	public static final String COM_ADD_TO_POOL = "MA_ADD_TO_POOL";
	public static final String COM_REM_FROM_POOL = "MA_REM_FROM_POOL";
	public static final String COM_SHOW_POOL = "MA_SHOW_POOL";
	public static final String COM_CLEAR_POOL = "MA_CLEAR_POOL";
	public static final String COM_OWNER_ME = "MA_OWNER_ME";
	public static final String COM_OWNER_ALL = "MA_OWNER_ALL";
	public static final String COM_OWNER_SHARE_WITH_USER = "MA_OWNER_SHARE_USER";
	public static final String COM_OWNER_SHARE_WITH_OWNER_GROUP = "MA_OWNER_SHARE_OWNERGROUP";
	public static final String COM_OWNER_SET_USER = "MA_OWNER_SET_USER";
	public static final String COM_OWNER_SET_GROUP = "MA_OWNER_SET_OWNERGROUP";
	public static final String COM_OWNER_SET_PRIMARY = "MA_OWNER_SET_PRIMARY";
	public static final String COM_OWNER_REMOVE = "MA_OWNER_REMOVE";
	public static final String COM_SET_PREGNANT = "MA_SET_PREGNANT";
	public static final String COM_SET_NOT_PREGNANT = "MA_SET_NOT_PREGNANT";
	public static final String COM_SEND_MAIL_TO_OWNERS = "MA_SEND_MAIL_TO_OWNERS";
	public static final String COM_PRINT_LABEL = "MA_PRINTLABEL";

	/**
	 * Statischer Initialisierer. Registriert alle Maus-Aktionen beim IAManager.
	 */
	public static void init()
	{
		// Every call to init() builds a new instance of each action and registers it again under
		// the same key.
		IAManager.register(COM_TRANSFER, new MATransfer());
		IAManager.register(COM_EXPORT, new MAExport());
		IAManager.register(COM_IMPORT, new MAImport());
		IAManager.register(COM_LITTER, new MALitter());
		// A single class serves both genealogy keys, and the boolean picks the mode: true for the
		// ancestors key, false for the progenies key.
		IAManager.register(COM_ANCESTORS, new MAGenealogy(true));
		IAManager.register(COM_PROGENIES, new MAGenealogy(false));
		IAManager.register(COM_SHOWPOS, new MAShowPos());
		IAManager.register(COM_SET_PLUGDATE, new MAPlugDateSet());
		IAManager.register(COM_CLEAR_PLUGDATE, new MAPlugDateClear());
		IAManager.register(COM_ADD_COMMENT, new MACommentAdd());
		IAManager.register(COM_CLEAR_COMMENT, new MACommentClear());
		IAManager.register(COM_ADD_TASK, new MATaskAdd());
		IAManager.register(COM_SHOW_TASKS, new MATaskShow());
		IAManager.register(COM_ADD_TO_POOL, new MAPoolAdd());
		IAManager.register(COM_REM_FROM_POOL, new MAPoolRemove());
		IAManager.register(COM_SHOW_POOL, new MAPoolShow());
		IAManager.register(COM_CLEAR_POOL, new MAPoolClear());
		IAManager.register(COM_OWNER_ME, new MAOwnerMe());
		IAManager.register(COM_OWNER_ALL, new MAOwnerAll());
		// The sharing and setting actions are each registered twice: the user key gets 6 and the
		// owner-group key gets 20.
		IAManager.register(COM_OWNER_SHARE_WITH_USER, new MAOwnerShare(6));
		IAManager.register(COM_OWNER_SHARE_WITH_OWNER_GROUP, new MAOwnerShare(20));
		IAManager.register(COM_OWNER_SET_USER, new MAOwnerSet(6));
		IAManager.register(COM_OWNER_SET_GROUP, new MAOwnerSet(20));
		IAManager.register(COM_OWNER_SET_PRIMARY, new MAOwnerSetPrimary());
		IAManager.register(COM_OWNER_REMOVE, new MAOwnerRemove());
		IAManager.register(COM_SET_PREGNANT, new MAPregnantDateSet());
		IAManager.register(COM_SET_NOT_PREGNANT, new MAPregnantDateClear());
		IAManager.register(COM_SEND_MAIL_TO_OWNERS, new MASendOwnerMail());
		IAManager.register(COM_PRINT_LABEL, new MAPrintLabel());
	}
	/**
	 * Cache for getObjectClass(). It starts as null and is filled on the first call. Because it is
	 * static, it is shared by every MouseAction subclass.
	 */
	static Class objectClass;
	/**
	 * Gibt das Klassenobjekt auf mausoleum.mouse.Mouse zurueck
	 */
	public Class getObjectClass()
	{
		// The field is read into a local, so the null check and the returned value are the same
		// reference. Concurrent first calls may each load the class, and the last one writes the
		// cache.
		Class cls = objectClass;
		if(cls == null)
		{
			try
			{
				cls = Class.forName("mausoleum.mouse.Mouse");
			}
			catch(ClassNotFoundException e)
			{
				// A missing Mouse class is rethrown as an Error, so callers of getObjectClass()
				// need no checked-exception handling.
				throw new NoClassDefFoundError(e.getMessage());
			}
			objectClass = cls;
		}
		return cls;
	}
	/**
	 * Abfrage, ob diese Action fuer InspectorFrames sichtbar ist
	 * @return true, wenn fuer InspectorTables sichtbar, ansonsten false
	 */
	public boolean availableForInspectorTables()
	{
		// Fixed for every subclass unless it overrides this method.
		return true;
	}
	/**
	 * Abfrage, ob diese Action fuer das PopupMenu sichtbar ist
	 * @return true, wenn fuer PopupMenu sichtbar, ansonsten false
	 */
	public boolean availableForPopup()
	{
		return true;
	}
	/**
	 * Getter der Information, welche der String ist, der beim Tooltip fuer
	 * Buttons dieser Aktion angezeigt werden soll.
	 * @return 	String, welcher beim Tooltip fuer Buttons dieser Aktion angezeigt
	 *			werden soll.
	 */
	public String getTooltipBabel()
	{
		// Subclasses that don't override this method supply null as their tooltip key.
		return null;
	}
}
