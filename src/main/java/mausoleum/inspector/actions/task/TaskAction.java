/*
 * Maps each task command string to the task statuses it may act on and to a registered action
 * object, then decides whether a command is permitted on a selection of DisplayTasks by first
 * checking their statuses and then checking privileges for each task. setStatus turns a permitted
 * command into one line of command text per task, grouped by the tasks' groups. These lines are
 * either sent to the server once per group or added to a map that the caller supplies. init must
 * run first, because ALLOWED_STATUS stays empty until then, and isAllowed then rejects every
 * command.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.MoreTextRequester;
import mausoleum.task.DisplayTask;

public abstract class TaskAction implements InspectorAction {

	public final static String COM_TASK_START_WORKING = "TASK_COM_START_WORKING";
	public final static String COM_TASK_DONE = "TASK_COM_TASK_DONE";
	public final static String COM_TASK_PERFORM = "TASK_COM_PERFORM";
	public final static String COM_TASK_REJECT = "TASK_COM_REJECT";
	public final static String COM_TASK_WITHDRAW = "TASK_COM_WITHDRAW";
	public final static String COM_TASK_DELETE = "TASK_COM_DELETE";
	public final static String COM_TASK_SHOW_POSITION = "TASK_COM_SHOW_POSITION";
	public final static String COM_TASK_ADD_COMMENT = "TASK_COM_ADD_COMMENT";
	public final static String COM_TASK_CHANGE_DATE = "TASK_COM_CHANGE_DATE";
	public final static String COM_TASK_SET_BIMBO = "TASK_COM_SET_BIMBO";
	public final static String COM_TASK_CHANGE_DESCR = "TASK_COM_CHANGE_DESCR";
	public final static String COM_TASK_REVIVE = "TASK_COM_REVIVE";

	/**
	 * Keys are the COM_TASK_* strings and values are int[] status sets from TaskExtended, which
	 * isAllowed and setStatus cast back to int[].
	 */
	public final static HashMap ALLOWED_STATUS = new HashMap();

	/**
	 * Returned by determinePureDateType to say whether a selection holds only period tasks, only
	 * single-date tasks, or a mix.
	 */
	public final static int DATE_TYPE_PURE_PERIOD = 1;
	public final static int DATE_TYPE_PURE_SINGLE_DATE = 2;
	public final static int DATE_TYPE_MIXED_OR_JUNK = 3;

	/**
	 * Fills the status table and registers one new action instance for each command with
	 * IAManager.
	 */
	public static void init() {
		ALLOWED_STATUS.put(COM_TASK_START_WORKING, TaskExtended.NONSTARTED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_DONE, TaskExtended.UNFINISHED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_PERFORM, TaskExtended.UNFINISHED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_REJECT, TaskExtended.UNFINISHED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_WITHDRAW, TaskExtended.NONSTARTED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_DELETE, TaskExtended.FINISHED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_SHOW_POSITION, TaskExtended.ALL_STATUS);
		ALLOWED_STATUS.put(COM_TASK_ADD_COMMENT, TaskExtended.ALL_STATUS);
		ALLOWED_STATUS.put(COM_TASK_CHANGE_DATE, TaskExtended.NONSTARTED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_SET_BIMBO, TaskExtended.NONSTARTED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_CHANGE_DESCR, TaskExtended.UNFINISHED_STATUS);
		ALLOWED_STATUS.put(COM_TASK_REVIVE, TaskExtended.REVIVABLE_STATUS);

		IAManager.register(COM_TASK_SHOW_POSITION, new TAShowPosition());
		IAManager.register(COM_TASK_START_WORKING, new TAStartWorking());
		IAManager.register(COM_TASK_DONE, new TADone());
		IAManager.register(COM_TASK_PERFORM, new TAPerform());
		IAManager.register(COM_TASK_REJECT, new TAReject());
		IAManager.register(COM_TASK_WITHDRAW, new TAWithdraw());
		IAManager.register(COM_TASK_DELETE, new TADelete());
		IAManager.register(COM_TASK_ADD_COMMENT, new TAAddComment());
		IAManager.register(COM_TASK_CHANGE_DATE, new TAChangeDate());
		IAManager.register(COM_TASK_SET_BIMBO, new TASetBimbo());
		IAManager.register(COM_TASK_CHANGE_DESCR, new TAChangeDescr());
		IAManager.register(COM_TASK_REVIVE, new TARevive());
	}

	/**
	 * Builds a new array on each call, so a caller can change it without affecting other callers.
	 */
	public static String[] getTaskActions() {
		return new String[] {
				COM_TASK_START_WORKING,
				COM_TASK_DONE,
				COM_TASK_PERFORM,
				COM_TASK_REJECT,
				COM_TASK_WITHDRAW,
				COM_TASK_DELETE,
				COM_TASK_SHOW_POSITION,
				COM_TASK_ADD_COMMENT,
				COM_TASK_CHANGE_DATE,
				COM_TASK_REVIVE,
				COM_TASK_SET_BIMBO,
				COM_TASK_CHANGE_DESCR };
	}

	public static int determinePureDateType(Vector displayTasks) {
		// An empty selection must be handled here, because otherwise sumPeriod and size would both
		// be 0 and the result would wrongly be a pure period.
		if (displayTasks == null || displayTasks.isEmpty()) {
			return DATE_TYPE_MIXED_OR_JUNK;
		}
		int sumPeriod = 0;
		Iterator iter = displayTasks.iterator();
		while (iter.hasNext()) {
			DisplayTask dt = (DisplayTask) iter.next();
			if (dt.ivTask.isPeriodTask())
				sumPeriod++;
		}
		// Example: with 3 tasks of which 2 are period tasks, sumPeriod is 2 and sumNonPeriod is 1,
		// neither equals 3, and the result is mixed.
		int sumNonPeriod = displayTasks.size() - sumPeriod;
		if (sumPeriod == displayTasks.size()) {
			return DATE_TYPE_PURE_PERIOD;
		} else if (sumNonPeriod == displayTasks.size()) {
			return DATE_TYPE_PURE_SINGLE_DATE;
		} else {
			return DATE_TYPE_MIXED_OR_JUNK;
		}
	}

	public static boolean isAllowed(
			String comm,
			Vector idObjects,
			boolean fixedDateAllowed,
			boolean periodAllowed) {
		// Returns false for a null or empty selection, and for a command that has no entry in
		// ALLOWED_STATUS.
		boolean allowed = false;
		if (idObjects != null && !idObjects.isEmpty()) {
			int[] allowedStatus = (int[]) ALLOWED_STATUS.get(comm);
			if (allowedStatus != null) {
				allowed = TaskExtended.statusAllowed(idObjects, allowedStatus);
			}
			// The privilege pass runs only after every task has passed the status check.
			if (allowed) {
				allowed = privilegeCheck(idObjects, comm, fixedDateAllowed, periodAllowed);
			}
		}
		return allowed;
	}

	private static boolean privilegeCheck(
			Vector idObjects,
			String command,
			boolean fixedDateAllowed,
			boolean periodAllowed) {
		// Returns false at the first task that fails; a fixed-day task also needs
		// fixedDateAllowed, and a period task needs periodAllowed.
		Iterator iter = idObjects.iterator();
		while (iter.hasNext()) {
			DisplayTask dt = (DisplayTask) iter.next();
			if (!privilegeCheck(dt, command)) {
				return false;
			} else {
				if (dt.ivTask.isFixedDayTask() && !fixedDateAllowed) {
					return false;
				}
				if (dt.ivTask.isPeriodTask() && !periodAllowed) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks one task against the current user; a command not listed here returns false.
	 */
	public static boolean privilegeCheck(DisplayTask dt, String command) {
		if (command.equals(COM_TASK_START_WORKING)) {
			return !isTaskRoomRestricted(dt);
		} else if (command.equals(COM_TASK_DONE) || command.equals(COM_TASK_PERFORM)) {
			return !isTaskRoomRestricted(dt);
		} else if (command.equals(COM_TASK_REJECT)) {
			// Rejecting needs the TSK_REJECT privilege and also a room without access
			// restrictions.
			if (Privileges.hasPrivilege("TSK_REJECT")) {
				if (isTaskRoomRestricted(dt)) {
					return false;
				}
				return true;
			}
			return false;
		} else if (command.equals(COM_TASK_WITHDRAW)) {
			return isIssuerOrGuruOrAllowed(dt, "CHANGE_FOREIGN_TASKS");
		} else if (command.equals(COM_TASK_DELETE)) {
			return isIssuerOrGuruOrAllowed(dt, "CHANGE_FOREIGN_TASKS");
		} else if (command.equals(COM_TASK_SHOW_POSITION)) {
			return true;
		} else if (command.equals(COM_TASK_ADD_COMMENT)) {
			return Privileges.hasPrivilege("TSK_CH_COMMENT");
		} else if (command.equals(COM_TASK_CHANGE_DATE)) {
			return isIssuerOrGuruOrAllowed(dt, "CHANGE_DATE_OF_FOREIGN_TASKS");
		} else if (command.equals(COM_TASK_SET_BIMBO)) {
			return isIssuerOrGuruOrAllowed(dt, "CHANGE_FOREIGN_TASKS");
		} else if (command.equals(COM_TASK_CHANGE_DESCR)) {
			return isIssuerOrGuruOrAllowed(dt, "CHANGE_FOREIGN_TASKS");
		} else if (command.equals(COM_TASK_REVIVE)) {
			return isIssuerOrGuruOrAllowed(dt, "REVIVE_TASKS");
		} else {
			return false;
		}
	}

	/**
	 * A task counts as restricted only when the client is a regular or TG service and the task's
	 * underlying object is a Mouse or a Cage whose room is restricted; any other underlying type
	 * is not restricted.
	 */
	private static boolean isTaskRoomRestricted(DisplayTask dt) {
		if (MausoleumClient.isRegularOrTGService()) {
			IDObject ido = dt.getUnderlying();
			if (ido != null) {
				if (ido instanceof Mouse) {
					return ((Mouse) ido).isRoomAccesibilityRestricted();
				} else if (ido instanceof Cage) {
					return ((Cage) ido).isRoomAccesibilityRestricted();
				}
			}
		}
		return false;
	}

	private static boolean isIssuerOrGuruOrAllowed(
			DisplayTask dt,
			String foreignPrivilege) {
		/* Darfs jeder?*/
		if (foreignPrivilege != null && Privileges.hasPrivilege(foreignPrivilege)) {
			return true;
		}
		if (dt == null || dt.ivTask == null) {
			return false;
		}
		/* otherwise only the issuer of the task within its group */
		String userGrup = UserManager.getGroupOfUser();
		String taskGroup = dt.ivTask.getIssuerGroup(dt.getGroup());
		if (userGrup != null && taskGroup != null) {
			if (userGrup.equals(taskGroup)) {
				// Both the issuer group and the issuer ID must match; matching only the group is
				// not enough.
				if (UserManager.getIDOFUser() == dt.ivTask.ivIssuerID) {
					return true;
				}
			}
		}
		return false;
	}

	public static void setStatus(
			String command,
			Vector displayTaskObjects,
			int neuerStatus,
			String commentToAppend,
			Date newDate,
			int startPeriod,
			int endPeriod,
			int frequency,
			int knipsDate,
			int knipsActionTageIfDifferent,
			HashMap commandCollectorByGroup) {
		// A null comment, such as the null that getActionComment returns when the requester gives
		// back null, stops the call before anything is built or sent.
		if (commentToAppend == null) {
			return;
		}
		int[] s = (int[]) ALLOWED_STATUS.get(command);
		if (!TaskExtended.statusAllowed(displayTaskObjects, s)) {
			return;
		}

		// Commands are sent per group, so the tasks are split by group before any text is built.
		HashMap obsByGroup = IDObject.sortByGroup(displayTaskObjects);
		if (obsByGroup == null) {
			return;
		}
		Iterator iter = obsByGroup.keySet().iterator();
		while (iter.hasNext()) {
			String group = (String) iter.next();
			Vector obs = (Vector) obsByGroup.get(group);

			StringBuilder msb = new StringBuilder();

			// Each task adds one newline-separated line: the service room tag, then MALTERTASK,
			// the source ID and the source type, then the task's Base64-encoded init string with
			// the new status, comment and date values.
			for (int i = 0; i < obs.size(); ++i) {
				if (msb.length() != 0) {
					msb.append("\n");
				}
				DisplayTask displayTask = (DisplayTask) obs.elementAt(i);
				msb.append(
						CommandManagerExecutive.getServiceRoomTag(
								group,
								displayTask.ivComeFromType,
								displayTask.ivComeFromID,
								""));
				msb.append("MALTERTASK").append(" ");
				msb.append(displayTask.ivComeFromID).append(" ");
				msb.append(displayTask.ivComeFromType).append(" ");
				msb.append(
						Base64Manager.encodeBase64(
								displayTask.ivTask.getInitString(
										neuerStatus,
										commentToAppend,
										newDate,
										Integer.MAX_VALUE,
										startPeriod,
										endPeriod,
										frequency,
										knipsDate,
										knipsActionTageIfDifferent)));
			}

			// With a collector, a second call for the same group is appended after a newline, so
			// several commands build one batch per group; without a collector, each group's text
			// is sent right away.
			if (commandCollectorByGroup != null) {
				String s2 = (String) commandCollectorByGroup.get(group);
				if (s2 != null) {
					commandCollectorByGroup.put(group, s2 + "\n" + msb.toString());
				} else {
					commandCollectorByGroup.put(group, msb.toString());
				}
			} else {
				RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), group);
			}
		}
	}

	/**
	 * Lazily filled by getObjectClass; later calls reuse the cached Class.
	 */
	static Class displayTaskClass;

	@Override
	public Class getObjectClass() {
		Class clazz = displayTaskClass;
		if (clazz == null) {
			try {
				// Resolved by name on first use; a failure is rethrown as NoClassDefFoundError
				// with the same message.
				clazz = Class.forName("mausoleum.task.DisplayTask");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			displayTaskClass = clazz;
		}
		return clazz;
	}

	@Override
	public boolean availableForInspectorTables() {
		return true;
	}

	@Override
	public boolean availableForPopup() {
		return true;
	}

	@Override
	public String getTooltipBabel() {
		return null;
	}

	@Override
	public String getActionComment() {
		int role = UserManager.getRoleOfUser();
		// For roles 30 and 550, this flag is passed to the requester as true.
		boolean eingabeZwang = role == 30 || role == 550;
		String res = MoreTextRequester.getText(Inspector.getInspector(), Babel.get("EXPLAIN_REASON"), eingabeZwang);
		// Surrounding whitespace is removed; a null from the requester is passed on as null.
		return (res == null) ? null : res.trim();
	}

}
