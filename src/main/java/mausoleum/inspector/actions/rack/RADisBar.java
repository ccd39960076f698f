package mausoleum.inspector.actions.rack;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.usergroup.UsergroupAction;
import mausoleum.rack.Rack;
import mausoleum.requester.AllgChoiceRequester;

/**
 * Entfernt das Gestell aus der Benutzung der Gruppen
 */
public class RADisBar extends RackAction
{
	/**
	 * Getter der Information, welche der String ist, der beim Auswaehlen der
	 * Aktion angezeigt werden soll. (Ueber IAManager-aufruf)
	 * @return 	String, welcher anstelle dieser Aktion angezeigt
	 *			werden soll.
	 */
	public String getBabel()
	{
		return "REMOVE_RACK_FROM_GROUP";
	}
	/**
	 * Prueft auf Ausfuehrbarkeit der Aktion und fuehrt sie evtl. auch aus.
	 * @param idObjects Vector mit den IDObjects, auf denen die Aktion ausgefuehrt wird
	 * @param withExecution sagt, ob ausgefuehrt werden soll, oder nur auf Ausfuehrbarkeit geprueft werden
	 * @param commonGroup hat Bedeutung, wenn withExecution true ist. In diesem Fall enthaelt es die
	 *  einzige Gruppe, in der sich alle idObjects gleichzeitig befinden. Wenn sich die idObjects
	 *  in verschiedenen Gruppen befinden, ist commonGroup null. Ist gleichzeitig withExecution false
	 *  und entsprechen die idObjects einer Tabelle, deren Gruppe normalization!=ALLGROUP, so ist
	 *  commonGroup == null. Bei allen anderen Objekten ist in jedem Fall eine Gruppe vorhanden
	 * @param touchable sagt, ob auf den idObjects Modifikationen vorgenommen werden duerfen oder nicht
	 * @return true, wenn Aktion moeglich ist, ansonsten false
	 */
	public boolean checkAction(final Vector idObjects,
								final boolean withExecution,
								final String commonGroup,
								final boolean touchable)
	{
		boolean res = false;
		// The action is only offered for one rack that is already attached to at least one group.
		if( idObjects != null &&
			idObjects.size() == 1 &&
			Privileges.hasPrivilege("TAKE_RACK_FROM_GROUP"))
		{
			final Rack rack = (Rack)idObjects.firstElement();
			final String[] usergroups = (String[])rack.get("IDO_UGROUPS");
			if(usergroups != null && usergroups.length != 0)
			{
				res = true;
				if(withExecution)
				{
					final long[] usergroupIDs = (long[])rack.get("IDO_UGROUPIDS");
					// Names and IDs are matched by index, so the action does nothing unless both
					// arrays have the same length.
					if(usergroupIDs != null && usergroupIDs.length == usergroups.length)
					{
						final int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(),
																			Babel.get("SELECT_GROUP"),
																			usergroups);
						// An index of -1 means the choice was cancelled.
						if(ind != -1)
						{
							// Detaching needs a second confirmation; declining it sends nothing.
							final boolean ares = Alert.showAlert(Babel.get("REALLY_DISBAR_RACK"), false);
							if(ares)
							{
								// The command carries the Base64 encoded group name and the group
								// ID at the same index.
								final String com =	new StringBuffer("ALLG_DETACH_FROM_SERVICE ")
																.append(rack.getID())
																.append(" ")
																.append(Base64Manager.encodeBase64(usergroups[ind]))
																.append(" ")
																.append(usergroupIDs[ind])
																.append(" ")
																.append(3).toString();
								RequestManager.sendCommandRequestAndGetAnswer(com, UserManager.getFirstGroup());
								UsergroupAction.invalidateRackStatus(usergroups[ind]);
							}
						}
					}
				}
			}
		}
		return res;
	}
}
