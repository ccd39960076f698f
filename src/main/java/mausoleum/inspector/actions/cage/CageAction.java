/*
 * Gives the cage inspector actions their shared base: the command keys of all cage actions,
 * registration of action objects under some of these keys with IAManager, and the list of keys in
 * button order. getCageActions returns only keys that IAManager knows, so it depends on init (or
 * other registration) having run first. Every cage action reports mausoleum.cage.Cage as its
 * object class, which is resolved once and cached in a static field. By default each action is
 * offered in inspector tables and popups and has no tooltip key.
 */
package mausoleum.inspector.actions.cage;

import java.util.Vector;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;

/**
 * Abstrakte Klasse fuer Kaefig-Aktionen.
 *
 * Uebernimmt Initialisierung und das setzen des ObjectClass-Attributs
 */
public abstract class CageAction implements InspectorAction
{
	/**
	 * Command keys under which actions are registered with and looked up in IAManager.
	 */
	public static final String COM_SHOWPOS = "CA_SHOWPOS";
	public static final String COM_PRINTLABEL = "CA_PRINTLABEL";
	public static final String COM_CONTIG = "CA_CONTIG";
	public static final String COM_MOVETOORCUS = "CA_MOVETOORCUS";
	public static final String COM_SHOWALLMICE = "CA_SHOWALLMICE";
	public static final String COM_ADD_COMMENT = "CA_ADD_COMMENT";
	public static final String COM_SHOW_TASKS = "CA_SHOW_TASKS";
	public static final String COM_TRANSFER_TO_ROOM = "CA_TRANSFER_TO_ROOM";
	public static final String COM_GROUP_TRANSFER = "CA_GROUP_TRANSFER";

	/**
	 * Alle Kaefig-Aktionen in der Reihenfolge der Knoepfe im Kaefig-Inspektor.
	 */
	private static final String[] ALL_COMMANDS = { COM_SHOWPOS, COM_PRINTLABEL, COM_CONTIG, COM_MOVETOORCUS, COM_SHOWALLMICE,
												   COM_ADD_COMMENT, COM_SHOW_TASKS, COM_TRANSFER_TO_ROOM, COM_GROUP_TRANSFER };

	/**
	 * Statischer Initialisierer. Registriert alle Kaefig-Aktionen beim IAManager.
	 */
	public static void init()
	{
		// Only the keys registered here (or elsewhere) reach getCageActions; the rest get no
		// button.
		IAManager.register(COM_PRINTLABEL, new CAPrintLabel());
		IAManager.register(COM_CONTIG, new CACreateContig());
		IAManager.register(COM_MOVETOORCUS, new CAMoveToOrcus());
		IAManager.register(COM_ADD_COMMENT, new CACommentAdd());
		IAManager.register(COM_GROUP_TRANSFER, new CAGroupTransfer());
	}

	/**
	 * Liefert die Schluessel der registrierten Kaefig-Aktionen (fuer die Knoepfe des Inspektors).
	 */
	public static String[] getCageActions()
	{
		// Keeps the order of ALL_COMMANDS and drops each key that has no registered action.
		Vector v = new Vector();
		for (int i = 0; i < ALL_COMMANDS.length; i++)
		{
			if (IAManager.knownCommand(ALL_COMMANDS[i]))
				v.add(ALL_COMMANDS[i]);
		}
		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * Shared by all cage actions; filled on the first getObjectClass call.
	 */
	static Class objectClass;

	/**
	 * Gibt das Klassenobjekt auf mausoleum.cage.Cage zurueck
	 */
	public Class getObjectClass()
	{
		Class cls = objectClass;
		if (cls == null)
		{
			try
			{
				cls = Class.forName("mausoleum.cage.Cage");
			}
			catch (ClassNotFoundException e)
			{
				// Turned into an Error so that callers need not handle a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			objectClass = cls;
		}
		return cls;
	}

	/**
	 * Subclasses can override these defaults to hide themselves from tables or popups.
	 */
	public boolean availableForInspectorTables()
	{
		return true;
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
