package mausoleum.inspector.actions.mousecohorts;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;

/**
 * Abstrakte Klasse fuer Maeusekohorten-Aktionen.
 *
 * Uebernimmt Initialisierung und das setzen des ObjectClass-Attributs
 */
public abstract class CohortAction implements InspectorAction
{
	/**
	 * Show Mice in Cohort
	 */
	public static final String COM_SHOW_MICE = "MOCO_SHOW_MICE";

	/**
	 * Statischer Initialisierer. Registriert die Kohorten-Aktionen beim IAManager.
	 */
	public static void init()
	{
		// Cohorts have only one action, which shows the mice in the selected cohorts.
		IAManager.register(COM_SHOW_MICE, new MCAShowMice());
	}
	/**
	 * This cache is static and shared by every cohort action, and it is filled on first call.
	 */
	static Class objectClass;
	/**
	 * Gibt das Klassenobjekt auf mausoleum.idobjectgroup.MouseCohort zurueck
	 */
	public Class getObjectClass()
	{
		Class cls = objectClass;
		if(cls == null)
		{
			try
			{
				cls = Class.forName("mausoleum.idobjectgroup.MouseCohort");
			}
			catch(ClassNotFoundException e)
			{
				// A missing cohort class is thrown as an Error instead of a checked exception.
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
