package mausoleum.inspector.actions.rack;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.usergroup.UsergroupAction;
import mausoleum.rack.Rack;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.usergroup.UserGroup;
import mausoleum.usergroup.UsergroupManager;

/**
 * Gibt das Gestell einer weiteren Gruppe zur Benutzung frei
 */
public class RABar extends RackAction
{
	/**
	 * Getter der Information, welche der String ist, der beim Auswaehlen der
	 * Aktion angezeigt werden soll. (Ueber IAManager-aufruf)
	 * @return 	String, welcher anstelle dieser Aktion angezeigt
	 *			werden soll.
	 */
	public String getBabel()
	{
		return "GIVE_RACK_TO_GROUP";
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
		// Only a single rack can be given to another group at a time.
		if( idObjects != null &&
			idObjects.size() == 1 &&
			Privileges.hasPrivilege("GIVE_RACK_TO_GROUP"))
		{
			res = true;
			if(withExecution)
			{
				final Rack rack = (Rack)idObjects.firstElement();
				{
					final TreeSet remainingGroupNames = new TreeSet();
					// All known groups are gathered first, then the ones already attached to the
					// rack are removed, leaving only groups the rack can still be given to.
					final Vector v = UsergroupManager.cvInstance.getActualObjectVectorAllGroups();
					// If the group list is null, the set stays empty and the alert about no
					// possible groups is shown.
					if(v != null)
					{
						final Iterator iter = v.iterator();
						while(iter.hasNext())
						{
							final UserGroup ug = (UserGroup)iter.next();
							remainingGroupNames.add(ug.getName());
						}
					}
					{
						final String[] groupsArr = (String[])rack.get("IDO_UGROUPS");
						if(groupsArr != null)
						{
							for(int i = 0; i < groupsArr.length; i++)
							{
								if(remainingGroupNames.contains(groupsArr[i]))
									remainingGroupNames.remove(groupsArr[i]);
							}
						}
					}
					if(!remainingGroupNames.isEmpty())
					{
						String selectedGroup = null;
						final String[] arr = new String[remainingGroupNames.size()];
						int pos = 0;
						final Iterator iter = remainingGroupNames.iterator();
						while(iter.hasNext())
						{
							arr[pos++] = (String)iter.next();
						}
						// When only one group is left it is taken without asking the user.
						if(arr.length == 1)
							selectedGroup = arr[0];
						else
							selectedGroup = AllgChoiceRequester.getStringAnswer(Inspector.getInspector(),
																				Babel.get("SELECT_GROUP"),
																				arr);
						// A null answer from the choice dialog means cancel, and no command is
						// sent.
						if(selectedGroup != null)
						{
							// The group name is Base64 encoded, presumably so that spaces in it do
							// not split the space separated command.
							final String com =	new StringBuffer("ALLG_ATTACH_TO_SERVICE ")
															.append(rack.getID())
															.append(" ")
															.append(Base64Manager.encodeBase64(selectedGroup))
															.append(" ")
															.append(3).toString();
							RequestManager.sendCommandRequestAndGetAnswer(com, UserManager.getFirstGroup());
							// The cached rack status of the target group is invalidated so the new
							// assignment shows up.
							UsergroupAction.invalidateRackStatus(selectedGroup);
						}
					}
					else
						Alert.showAlert(Babel.get("NO_MORE_POSSIBLE_GROUPS"), true);
				}
			}
		}
		return res;
	}
}
