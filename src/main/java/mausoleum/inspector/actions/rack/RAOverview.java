package mausoleum.inspector.actions.rack;

import java.util.Vector;

import mausoleum.rack.RackManager;
import mausoleum.requester.rack.RackServiceDisplayFrame;

/**
 * Zeigt ein Ueberblicksfenster fuer Gestelle
 */
public class RAOverview extends RackAction
{
	/**
	 * Getter der Information, welche der String ist, der beim Auswaehlen der
	 * Aktion angezeigt werden soll. (Ueber IAManager-aufruf)
	 * @return 	String, welcher anstelle dieser Aktion angezeigt
	 *			werden soll.
	 */
	public String getBabel()
	{
		return "OVERVIEW";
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
		// Neither privileges nor the selection are checked; without execution the action only
		// needs some rack in any group to exist.
		if(withExecution)
		{
			// With execution, the given selection, which may be empty, is passed to the display
			// and true is returned.
			RackServiceDisplayFrame.showDisplay(idObjects);
			return true;
		}
		else
			return RackManager.cvInstance.hasActualObjectsForAnyGroup();
	}
}
