/*
 * Common base for inspector actions on users. init registers a different pair of concrete actions
 * depending on the client kind. getActionDefs returns the matching button command list for the
 * same kind of client. Subclasses inherit the user object class, popup availability and a null
 * tooltip.
 */
package mausoleum.inspector.actions.user;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.main.MausoleumClient;

public abstract class UserAction implements InspectorAction
{

	public static final String COM_SHOW_SESSIONS = "UA_SHOW_SESSION";
	public static final String COM_CHANGE_LOGIN = "UA_CHANGE_LOGIN";
	public static final String COM_EDIT_STANDARD_PRIVILEGES = "UA_EDIT_STANDRAD_PRIVILEGES";

	/**
	 * Button order as shown. Each entry must match a command registered in init for the same
	 * client kind.
	 */
	private static final String[] ACTION_BUTT_DEFS
	= new String[] { COM_SHOW_SESSIONS, COM_CHANGE_LOGIN };
	private static final String[] ACTION_BUTT_DEFS_HOS
	= new String[] { COM_SHOW_SESSIONS, COM_EDIT_STANDARD_PRIVILEGES };

	/**
	 * Head of service is checked first, so a client that is both gets the head-of-service pair and
	 * never UAChangeLogin.
	 */
	public static void init()
	{
		if (MausoleumClient.isHeadOfService())
		{
			IAManager.register(COM_SHOW_SESSIONS, new UAShowSessions());
			IAManager.register(COM_EDIT_STANDARD_PRIVILEGES, new UAEditStandardPrivileges());
		}
		else if (MausoleumClient.isRegularOrTGService())
		{
			IAManager.register(COM_CHANGE_LOGIN, new UAChangeLogin());
			IAManager.register(COM_SHOW_SESSIONS, new UAShowSessions());
		}
	}

	/**
	 * Unlike init, this checks regular or TG service first. Caretakers and any other client get
	 * null, meaning no buttons.
	 */
	public static String[] getActionDefs()
	{
		String[] result = null;

		if (MausoleumClient.isRegularOrTGService())
		{
			result = ACTION_BUTT_DEFS;
		}
		else if (MausoleumClient.isHeadOfService())
		{
			result = ACTION_BUTT_DEFS_HOS;
		}
		else if (MausoleumClient.isServiceCaretaker())
		{
			result = null;
		}

		return result;
	}

	/**
	 * Lazily resolved class, cached after the first getObjectClass call.
	 */
	static Class userClass;

	public Class getObjectClass()
	{
		Class c = userClass;

		if (c == null)
			try
		{
				c = Class.forName("de.mellerel.netobjects.user.User");
			} catch (ClassNotFoundException e)
			{
				// A missing class is turned into an Error, so callers never see a checked
				// exception.
				throw new NoClassDefFoundError(e.getMessage());
			}

		return (userClass = c);
	}

	public boolean availableForInspectorTables()
	{
		return false;
	}

	public boolean availableForPopup()
	{
		return true;
	}

	public String getTooltipBabel()
	{
		return null;
	}
}
