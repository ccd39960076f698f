/*
 * Maps the session sheet's USERID and NETADDRESS columns to session attributes. After a session
 * has been read back, it attaches the commands that SessionCommandSheet collected in the
 * HT_SESSION_COMMANDS map.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.session.Session;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

public class SessionSheet implements ExcelReadAfterBurner {
	public static final String SHEET_NAME = "sessions";
	private static final String HEADER_USERID = "USERID";
	private static final String HEADER_NETADDRESS = "NETADDRESS";

	private static final String[] HEADERS = {
			HEADER_USERID,
			HEADER_NETADDRESS };

	public static HashMap cvDict = null;

	public static Vector cvCols = null;

	static {
		cvDict = new HashMap(20);
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		cvDict.put(HEADER_USERID, "SES_USER");
		cvDict.put(HEADER_NETADDRESS, "SES_ADRESS");

		cvCols = new Vector(20);
		// Columns are the shared HEADERS1 block, then this sheet's own headers, then HEADERS2.
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}

	public void alterObject(IDObject ido, Sheet sheet, int row, Vector headers, HashMap sonderObjects) {
		if ((ido instanceof Session)) {
			Session session = (Session) ido;
			Long id = (Long) session.get("IDO_ID");
			if (id != null) {
				// referenced objects
				HashMap hm = (HashMap) sonderObjects.get("HT_SESSION_COMMANDS");
				if (hm != null) {
					Vector v = (Vector) hm.get(id);
					// Sessions whose IDO_ID has no entry, or reads with no HT_SESSION_COMMANDS map
					// at all, leave the session unchanged.
					if (v != null)
						session.set("SES_COMMAND", v);
				}

			}
		}
	}
}
