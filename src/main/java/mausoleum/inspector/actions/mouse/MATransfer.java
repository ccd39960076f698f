package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.objectstore.CommandManagerMouse;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.mouse.MouseTransferRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.task.standards.StandardTask;
import mausoleum.visit.Visit;

/**
 * Die Maus-Aktion Verschieben
 */
public class MATransfer extends MouseAction
{
	/**
	 * Getter der Information, welche der String ist, der beim Auswaehlen der
	 * Aktion angezeigt werden soll. (Ueber IAManager-aufruf)
	 * @return 	String, welcher anstelle dieser Aktion angezeigt
	 *			werden soll.
	 */
	public String getBabel()
	{
		return "TRANSFER";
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
		if(touchable &&
			!idObjects.isEmpty() &&
			Privileges.hasPrivilege("MOVE_MICE") &&
			(commonGroup != null) &&
			!Mouse.areMiceRoomAccesibilityRestricted(idObjects))
		{
			res = true;
			if(withExecution)
			{
				MyDate minimumDate = null;
				// Only a minimum date is set when at least one mouse has a recorded visit; with
				// none, null goes to the requester.
				final Vector lastVisits = Mouse.getLastVisits(idObjects);
				if(!lastVisits.isEmpty())
				{
					minimumDate = MyDate.getMyDate(Visit.findLatestStartDate(lastVisits).getTime());
				}
				final MouseTransferRequester mtr = new MouseTransferRequester(Inspector.getInspector(),
																				minimumDate,
																				MyDate.getMyDate(System.currentTimeMillis()),
																				commonGroup);
				mtr.setVisible(true);
				long cageID = mtr.getTransferCageID();
				// A transfer cage ID of -1 is treated as the requester being cancelled, so nothing
				// further runs.
				if(cageID != -1)
				{
					Cage target = null;
					// A cage ID of 0 stands for a new cage, so target stays null for the mating
					// check until the cage is created below.
					if(cageID != 0)
						target = (Cage)ObjectStore.getClientObject(2,
																cageID,
																commonGroup);

					final Vector paarungsSammler = new Vector();
					// The mating, cage mixing, ear tag and room checks run in this order, and each
					// must pass before the next is tried; any of them failing ends the transfer
					// without sending a command.
					if(PopeAlert.makeCompleteMatingCheck(target, idObjects, paarungsSammler))
					{
						final Vector changingMice = new Vector();
						if(PopeAlert.checkForCageGomorrha(cageID, idObjects, commonGroup))
						{
							if(PopeAlert.checkForEartag100Collision(cageID, idObjects, commonGroup))
							{
								if(PopeAlert.checkForRoomSecurity(idObjects,
																	null,
																	CageManager.getCage(new Long(cageID), commonGroup),
																	null,
																	null,
																	changingMice))
								{
									final Date transferDate = mtr.getDate();
									if(cageID == 0L)//Ein neuer Kaefig....
										cageID = Cage.getNewCageID(transferDate, commonGroup);
									// getNewCageID returning 0 is taken as failure, so an alert is
									// shown and no command is sent.
									if(cageID == 0L)
										Alert.showAlert(Babel.get("COULDNOTCREATECAGE"), true);
									else
										transferThem(idObjects, cageID, transferDate, paarungsSammler, commonGroup, changingMice, null, null);
								}
							}
						}
					}
					else
						return false;
				}
			}
		}
		return res;
	}
	/**
	 * Baut das Kommandopaket fuer das Verschieben der Maeuse in den Kaefig
	 * zusammen und schickt es ab.
	 */
	public static void transferThem(	final Vector idObjects,
										long cageID,
										final Date transferDate,
										final Vector paarungsSammler,
										final String commonGroup,
										final Vector changingMice,
										final Vector miceForExtraTaskFinish,
										final String extraTaskFinish)
	{
		// The date is sent both as milliseconds and as whole days since 1970, e.g. 86400000 ms
		// gives day 1.
		final long millis = transferDate.getTime();
		final int actionDate = (int)(millis / 86400000L);
		final StringBuffer msb = new StringBuffer();

		TaskExtended.addExactPoolingTaskFinish(idObjects, cageID, msb, actionDate);
		TrafficReport.appendTrafficInfoClientSide(idObjects, millis, "TRD_TRANSFER", msb);
		// For each mouse its task finishes are appended before its transfer command, with a
		// newline separating them whenever the buffer already holds text.
		for(int i = 0; i < idObjects.size(); i++)
		{
			final Mouse mouse = (Mouse)idObjects.elementAt(i);
			TaskExtended.addTaskFinishsToComBuff(mouse, mouse.getTaskKey(), "TASK_AC_TRANSFER", 0L, msb, actionDate);
			if(msb.length() != 0)
				msb.append("\n");
			CommandManagerMouse.appendTransferCommand(mouse, cageID, millis, msb, false);
		}
		StandardTask.checkForToAndFromMating(idObjects, paarungsSammler, msb, actionDate);
		TaskExtended.getRoomTransferTaskCommand(changingMice, msb, actionDate);

		// The extra task finishes are only added when a caller passes mice for them; checkAction
		// always passes null.
		if(miceForExtraTaskFinish != null)
			TaskExtended.addTaskFinishsToMiceComBuff(miceForExtraTaskFinish, extraTaskFinish, msb, actionDate);
		// Every command line collected above is sent in one call for the common group.
		InspectorCommandSender.executeCommand(msb.toString(), commonGroup);
	}
}
