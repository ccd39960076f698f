/*
 * Dispatches incoming object requests to handler instances keyed by action byte, and checks the
 * requesting communicator's session state before each one. Each concrete action is created once in
 * the static initializer and stored in a shared map, so one instance serves every request for its
 * byte. handleRequest turns the communicator status into a single bit and looks up the action. It
 * calls handle only if that bit is in the action's allowed-status mask, and otherwise denies the
 * request through denyOrFinish.
 */
package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.network.server.ServerCommunicator;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;
import de.mellerel.netobjects.util.Log;

import java.util.HashMap;

import mausoleum.mouse.tierschutz.TierSchutz;

public abstract class OBRHAction {

	/**
	 * Each status is a distinct bit, so an action's allowed states combine with bitwise OR;
	 * ALL_STATUS is 1|2|4|8 = 15 and accepts every served state.
	 */
	protected static final int SERVED_NEW = 1;
	protected static final int SERVED_LOGGEDIN_REGULAR = 2;
	protected static final int SERVED_LOGGEDIN_ADMIN = 4;
	protected static final int SERVED_READY = 8;
	protected static final int ALL_STATUS = 15;

	/**
	 * Maps a Byte action code to its action instance and is filled by enter and enterAdditional.
	 * When two actions share a byte, the one entered later replaces the earlier one, so the order
	 * of the enter calls matters.
	 */
	protected static final HashMap ACTIONS_BY_BYTE = new HashMap();
	
	private final byte ivAction;
	/**
	 * Mask of SERVED_* bits in which this action may run.
	 */
	private final int ivStatus;

	static {
		enter(new OAAppendString());
		enter(new OAAppendToGroupReport());
		enter(new OAChangeGroupColors());
		enter(new OAChangeUser());
		enter(new OACheckUser());
		enter(new OACommandUndoRedo());
		enter(new OADormantToReady());
		enter(new OAFindGroupBasicObjects());
		enter(new OAGenealogyDown());
		enter(new OAGenealogyUp());
		enter(new OAGetDirContent());
		enter(new OAGetConfigValue());
		enter(new OAGetFile());
		enter(new OAGetGroupForServiceRackPos());
		enter(new OAGetGroupnames());
		enter(new OAGetKilledForUser());
		enter(new OAGetKilledInService());
		enter(new OAGetLastEartag());
		enter(new OAGetLastId());
		enter(new OAGetLineInfos());
		enter(new OAGetPrefs());
		enter(new OAGetRackDisplayInfo());
		enter(new OAGetServerFingerprint());
		enter(new OAGetServerVersion());
		enter(new OAGetServiceRooms());
		enter(new OAGetServicectObjects());
		enter(new OAGetSessionInfo());
		enter(new OAGetSessionProfile());
		enter(new OAGetSessions());
		enter(new OAGetUniqueLong());
		enter(new OAGetUsernames());
		enter(new OAGiveListOfActual());
		enter(new OAGiveObjects());
		enter(new OAGiveObjectsForIndex());
		enter(new OAGiveobjectsForTicket());
		enter(new OAGroupQuotaReport());
		enter(new OAGroupStatistik());
		enter(new OAIsRedoPossible());
		enter(new OAIsUndoPossible());		
		enter(new OALogin());
		enter(new OALogout());
		enter(new OAMouseTrafficReport());
		enter(new OAMultidim());
		enter(new OAPerDiemReport());
		enter(new OASonderReport());
		enter(new OAPing());
		enter(new OAReady());
		enter(new OAReadyToDormant());
		enter(new OASaveFile());
		enter(new OASearch());
		enter(new OASearchCages());
		enter(new OASearchGetResults());
		enter(new OASendImage());
		enter(new OASetPrefs());
		enter(new OAStopSearch());

		enter(new OABrowse());
		enter(new OAChangeAdminPw());
		enter(new OACommitSuicide());
		enter(new OACreateHeadOfService());
		enter(new OADemoExport());
		enter(new OAEndisableGroup());
		enter(new OAGetArmisWeekReport());
		enter(new OAGetCommunicatorInfo());
		enter(new OAGetObjectselectproxies());
		enter(new OAHasArmis());
		enter(new OAImportGroupFromDemo());
		enter(new OAIsGroupDisableable());
		enter(new OAKillCommunicator());
		enter(new OANewGroup());
		enter(new OARestoreGroup());
		enter(new OASetConfigInt());
		enter(new OASetMinLogLevel());
		enter(new OASetGroupForObjects());

		enter(new OALicenseUsageReport());
		enter(new OALineUsageReport());
		
		enter(new OACollectionHolder());
		
		// The line evaluation report is registered only if this check is true when the class
		// initializes; otherwise its byte has no mapping and such requests are denied as unknown.
		if (TierSchutz.isLineEvaluationPossible()) {
			enter(new OALineEvaluationReport());
		}
		
		enter(new OAObjectModification());
	}
			
	private static void enter(OBRHAction action) {
		ACTIONS_BY_BYTE.put(new Byte(action.ivAction), action);		
	}

	/**
	 * Registers an action under a byte other than its own, so one instance can answer several
	 * codes.
	 */
	protected static void enterAdditional(OBRHAction action, byte actionByte) {
		ACTIONS_BY_BYTE.put(new Byte(actionByte), action);				
	}
	
	public static void handleRequest(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {					
		
		// Stays 0 for any communicator status not listed below, and 0 ANDed with any mask is 0, so
		// such communicators are denied every action.
		int status = 0;
		
		// map the communicator state onto the served-status bits
		switch (obrhs.ivCommunicator.getStatus()) {
			case ServerCommunicator.STATUS_NEW: status = SERVED_NEW; break;
			case ServerCommunicator.STATUS_LOGGEDIN: status = (obrhs.ivCommunicator.isAdministrator()) ? SERVED_LOGGEDIN_ADMIN : SERVED_LOGGEDIN_REGULAR; break;
			// READY and DORMANT both map to SERVED_READY, so actions allowed when ready also run
			// for dormant communicators.
			case ServerCommunicator.STATUS_READY:
			case ServerCommunicator.STATUS_DORMANT: status = SERVED_READY; break;
			default: break;
		}
		
		OBRHAction action = (OBRHAction)ACTIONS_BY_BYTE.get(new Byte(or.ivAction));
				
		if (action == null) {						
			Log.error("Action not found for " + or.ivAction, null, OBRHAction.class);
			obrhs.denyOrFinish(or, false);
		} else {
			
			// Example: an action with mask SERVED_LOGGEDIN_REGULAR | SERVED_LOGGEDIN_ADMIN = 6,
			// called by a logged-in administrator, gets status 4; 6 & 4 = 4, so handle runs. A new
			// communicator gives 6 & 1 = 0 and is denied.
			if ((action.ivStatus & status) != 0) {
				action.handle(or, obrhs);
			} else {				
				Log.error("Status " + status + " doesn't match action's status " + action.ivStatus+" for action: "+action.getClass().getName(), null, OBRHAction.class);
				obrhs.denyOrFinish(or, false);
			}
		}
		
	}
	
	/**
	 * action is the byte under which enter stores this instance, and status is its allowed-state
	 * mask.
	 */
	public OBRHAction(byte action, int status) {
		ivAction = action;
		ivStatus = status;
	}
	
	public abstract void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception;
	
}
