package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import mausoleum.util.Standards;

/**
 * A configuration value of the server (71). With MARK_JUST_INTEGER the key (ivObject) names one
 * of the Standards integers (Integer answer); with MARK_MCLK_STRING it is a key prefix of the
 * licence entries, answered with the entry (String, null if the licence has none).
 */
public class OAGetConfigValue extends OBRHAction {

	/**
	 * Marks in ivExtraObject that choose the kind of answer; any other mark is denied.
	 */
	public static final String MARK_JUST_INTEGER = "JUST_INTEGER";
	public static final String MARK_MCLK_STRING = "MCLK_STRING";

	public OAGetConfigValue() {
		// Served in every status, also before login.
		super(ObjectRequest.ACTION_GET_CONFIG_VALUE, ALL_STATUS);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		if (MARK_JUST_INTEGER.equals(or.ivExtraObject)) {
			// getConfigInt reads the key from the request itself; the answer is always an Integer.
			obrhs.denyOrFinish(or, true, new Integer(Standards.getConfigInt(or)));
		} else if (MARK_MCLK_STRING.equals(or.ivExtraObject) && or.ivObject instanceof String) {
			// A null entry still finishes, so the client gets null rather than a denial.
			obrhs.denyOrFinish(or, true, MCLK.getDefinedVal((String)or.ivObject));
		} else {
			obrhs.denyRequest(or);
		}
	}
}
