package mausoleum.inspector.actions.rack;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;

/**
 * Abstrakte Klasse fuer Gestell-Aktionen.
 *
 * Uebernimmt Initialisierung und das setzen des ObjectClass-Attributs
 */
public abstract class RackAction implements InspectorAction
{
	/**
	 * These keys are the names the rack actions are registered under in IAManager.
	 */
	public static final String COM_MOVE = "IPR_MOVE";
	public static final String COM_BAR = "IPR_BAR";
	public static final String COM_DISBAR = "IPR_DISBAR";
	public static final String COM_OVERVIEW = "IPR_OVERVIEW";
	public static final String COM_RACK_HEALTH = "IPR_RACKHEALTH";

	/**
	 * Statischer Initialisierer. Registriert alle Gestell-Aktionen beim IAManager.
	 */
	public static void init()
	{
		IAManager.register(COM_MOVE, new RAMove());
		IAManager.register(COM_BAR, new RABar());
		IAManager.register(COM_DISBAR, new RADisBar());
		IAManager.register(COM_OVERVIEW, new RAOverview());
		IAManager.register(COM_RACK_HEALTH, new RARackHealth());
	}
	/**
	 * This static cache is shared by every rack action and filled the first time it is read.
	 */
	static Class objectClass;
	/**
	 * Gibt das Klassenobjekt auf mausoleum.rack.Rack zurueck
	 */
	public Class getObjectClass()
	{
		Class cls = objectClass;
		if(cls == null)
		{
			try
			{
				cls = Class.forName("mausoleum.rack.Rack");
			}
			catch(ClassNotFoundException e)
			{
				// A missing Rack class is thrown as an Error instead of a checked exception.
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
		return null;
	}
}
