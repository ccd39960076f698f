package mausoleum.inspector.actions.util;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.experiment.Experiment;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.TableFrameMouse;

/**
 * Aktion, um alle Maeuse zu einem Objekt in einer Tabelle anzuzeigen.
 */
public class ShowAllMice 
{

	/**
	 * Zeige alle Maeuse...
	 * 
	 * @param selectedIDObjects
	 * @param click2
	 *            soll die Aktion ausgefuehrt werden
	 * @param miceObjectIndex
	 *            Index-Spalte, in der die Maeuse referenziert werden
	 * @param allMiceTitlePart
	 * @param tableItemContext
	 * @return ob diese Aktion generell verfuegbar ist (ggf. beim Klick nicht ausgefuehrt)
	 */
	public static boolean showAllMice(Vector selectedIDObjects, boolean click2,
			int miceObjectIndex, String allMiceTitlePart, String tableItemContext)
	{
		// Stays false unless exactly one object is selected, so the caller can show the action as
		// available even when click2 is false and nothing runs.
		boolean res = false;

		if (selectedIDObjects != null && selectedIDObjects.size() == 1)
		{
			res = true;
			if (click2)
			{
				Vector allMice = new Vector();

				IDObject idObject = (IDObject) selectedIDObjects.firstElement();
				String group = idObject.getGroup();

				// Experiments with an ID of 5000 or more are looked up in the user's first group
				// instead of the object's own group, and only on a regular or TG-service client;
				// otherwise the method returns false before any request is sent.
				if (idObject instanceof Experiment)
				{
					Experiment experiment = (Experiment) idObject;
					if (experiment.getID() >= 5000L)
					{
						if (MausoleumClient.isRegularOrTGService() == false) return false;
						// wir brauchen schon allgemeines Zugriffsrecht
						group = UserManager.getFirstGroup(); // und suchen daher im ersten Reier (hat immer man selbst)
					}
				}

				// Information ueber alle getroffenen Maeuse holen
				HashSet founds = (HashSet) RequestManager.createSendAndGetObjectIfFinished(
						(byte) 58, new Integer(
								miceObjectIndex), group, idObject.get("IDO_ID"));

				// und Maeuse ermitteln...
				if (founds != null)
				{
					// Copies the Long IDs from the server's set into a primitive array for
					// MouseManager; the order follows the HashSet and is not defined.
					int pos = 0;
					long[] ids = new long[founds.size()];
					Iterator iter2 = founds.iterator();
					while (iter2.hasNext())
					{
						Long id = (Long) iter2.next();
						ids[pos++] = id.longValue();
					}

					Vector mice = MouseManager.cvInstance.getObjects(ids, group);
					if (mice != null)
					{
						allMice.addAll(mice);
					}
				}

				// A null reply, a null mouse vector and an empty result all end here as a "no
				// mice" alert instead of an empty table.
				if (allMice.isEmpty())
				{
					Alert.showAlert(Babel.get("NO_MICE_FOUND"), true);
				}
				else
				{
					// Title is the given prefix, ": " and the browse name, e.g. "Mice: Exp1"; a
					// null prefix becomes the text "null".
					TableFrameMouse.displayMice(allMice, new StringBuffer(String.valueOf(allMiceTitlePart))
							.append(": ").append(idObject.getBrowseName()).toString(),
							tableItemContext);
				}
			}
		}
		return res;
	}

}
