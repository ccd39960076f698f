package mausoleum.inspector.actions.rack;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.Point;
import java.util.Date;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.result.rackhealthreport.RResHealthReport;
import mausoleum.room.Room;

/**
 * Gestellhygene melden
 */
public class RARackHealth extends RackAction
{
	/**
	 * Getter der Information, welche der String ist, der beim Auswaehlen der
	 * Aktion angezeigt werden soll. (Ueber IAManager-aufruf)
	 * @return 	String, welcher anstelle dieser Aktion angezeigt
	 *			werden soll.
	 */
	public String getBabel()
	{
		return "RACK_HEALTH_REPORTS";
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
		// Only the head of service holding the view privilege may use this, and the selection must
		// not be empty.
		if(	MausoleumClient.isHeadOfService() &&
			Privileges.hasPrivilege("RCK_VIEW_HEALTHREPORT") &&
			idObjects != null &&
			!idObjects.isEmpty())
		{
			// Only the first element is type checked; any number of racks is accepted, while a
			// room must be selected alone.
			if(idObjects.firstElement() instanceof Rack)
			{
				res = true;
				if(withExecution)
				{
					final Point p = getDates();
					// If either date dialog is cancelled, no report is made.
					if(p != null)
						RResHealthReport.makeReport(null, idObjects, p.x, p.y);
				}
			}
			else if(idObjects.size() == 1 && idObjects.firstElement() instanceof Room)
			{
				final Room room = (Room)idObjects.firstElement();
				res = true;
				if(withExecution)
				{
					final Point p = getDates();
					if(p != null)
						RResHealthReport.makeReport(room, null, p.x, p.y);
				}
			}
		}
		return res;
	}
	/**
	 * Fragt Start- und Enddatum ab.
	 * @return Punkt mit Start- (x) und Endtag (y) in Tagen seit 1970, oder null bei Abbruch
	 */
	private static Point getDates()
	{
		final Date start = CalendarRequester.getDate(Inspector.getInspector(), Babel.get("SELECT_START_DATE"));
		if(start != null)
		{
			final Date end = CalendarRequester.getDate(Inspector.getInspector(), Babel.get("SELECT_END_DATE"));
			// Day numbers are whole days since 1970 in UTC, e.g. 172800000 ms gives day 2; the end
			// date is not checked to come after the start.
			if(end != null)
				return new Point((int)(start.getTime() / 86400000L), (int)(end.getTime() / 86400000L));
		}
		return null;
	}
}
