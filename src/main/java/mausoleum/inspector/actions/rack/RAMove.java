package mausoleum.inspector.actions.rack;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.rack.Rack;
import mausoleum.requester.MoveRackOrRoomRequester;

/**
 * Verschiebt das Gestell in einen anderen Raum
 */
public class RAMove extends RackAction
{
	/**
	 * Getter der Information, welche der String ist, der beim Auswaehlen der
	 * Aktion angezeigt werden soll. (Ueber IAManager-aufruf)
	 * @return 	String, welcher anstelle dieser Aktion angezeigt
	 *			werden soll.
	 */
	public String getBabel()
	{
		return "MOVERACKTOROOM";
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
		// Only a single rack can be moved, and the MOVE_RACK privilege is required.
		if( idObjects != null &&
			idObjects.size() == 1 &&
			Privileges.hasPrivilege("MOVE_RACK"))
		{
			res = true;
			if(withExecution)
			{
				final Rack rack = (Rack)idObjects.firstElement();
				// The requester starts from the rack's current room and group.
				final long rid = MoveRackOrRoomRequester.getTargetID(	Inspector.getInspector(),
																		rack.getLong("RCK_ROOM"),
																		rack.getGroup(),
																		true);
				// A target of -2 means the dialog was cancelled; any other value, including -1, is
				// sent as the new room.
				if(rid != -2)
				{
					// The move is sent in the context of the user's first group, not commonGroup.
					final String com = new StringBuffer("RKMOVE ").append(rack.getID()).append(" ").append(rid).toString();
					RequestManager.sendCommandRequestAndGetAnswer(com, UserManager.getFirstGroup());
				}
			}
		}
		return res;
	}
}
