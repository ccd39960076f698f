/*
 * Exports each session's command list to a two-column sheet, one row per non-blank command, and
 * reads such rows back into per-session vectors kept under HT_SESSION_COMMANDS in the shared
 * sonderObjects map. SessionSheet.alterObject later copies those vectors onto the matching
 * sessions as SES_COMMAND. These rows must therefore be read before sessions are altered for the
 * commands to be restored.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.session.Session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jxl.Sheet;
import jxl.write.WritableSheet;

public class SessionCommandSheet implements SpecialHandler, SonderObjectReader
{
    public static final String SHEET_NAME = "session_commands";
    private static final String HEADER_SESSION_ID = "SESSION_ID";
    private static final String HEADER_COMMAND = "COMMAND";
    /**
     * Shared instance; the class keeps no per-call fields, so one object serves every call.
     */
    public static SpecialHandler cvHandler = new SessionCommandSheet();

    private static final String[] HEADERS = {
	HEADER_SESSION_ID,
	HEADER_COMMAND};
    /**
     * Column indices must match the positions of the headers in HEADERS.
     */
    private static final int COL_SESSIONID = 0;
    private static final int COL_COMMAND = 1;
    public static final String[] SERVED_EXTRA_HASHMAPS = {
	"HT_SESSION_COMMANDS"};

    public static Vector cvCols = null;

    static {
	cvCols = new Vector(20);
	ExcelManager.add(HEADERS, cvCols);
    }

    public int handle(IDObject ido, WritableSheet sheet, int row)
    {
	if ((ido instanceof Session))
	{
	    Session session = (Session) ido;
	    Vector commands = (Vector) session.get("SES_COMMAND");
	    if (commands != null && !commands.isEmpty())
		for (Iterator iter = commands.iterator(); iter.hasNext(); )
		{
		    String command = (String) iter.next();
		    // Blank commands get no row, and reading also drops blank values, so they do not
		    // survive a round trip.
		    if (command.trim().length() == 0)
			continue;
		    ExcelManager.handle( session.get("IDO_ID"),row,COL_SESSIONID,sheet);
		    ExcelManager.handle( command,row,COL_COMMAND,sheet);
		    // Example: commands "a", " ", "b" starting at row 5 fill rows 5 and 6, and 7 is
		    // returned as the next free row.
		    row++;
		    
		}
	}
	return row;
    }

    public void readSonderLine(Sheet sheet, int row, Vector headers, HashMap sonderObjects)
    {
	Long sessionID = null;
	String val = null;

	// Cells are matched by header text rather than position, so the columns may appear in any
	// order.
	for (int col = 0; col < headers.size(); col++)
	{
	    String header = (String) headers.elementAt(col);
	    if (header == null || header.length() == 0)
		continue;

	    if (header.equals(HEADER_SESSION_ID))
		sessionID = (Long) ExcelManager.getObject(sheet, col, row, Long.class);
	    else
		if (header.equals(HEADER_COMMAND))
		    val = (String) ExcelManager.getObject(sheet, col, row, String.class);
	}

	if (sessionID == null || val == null || val.trim().length() == 0)
	    return;

	// The HT_SESSION_COMMANDS map must already be present in sonderObjects; commands for the same
	// session ID accumulate in sheet order.
	HashMap hm = (HashMap) sonderObjects.get("HT_SESSION_COMMANDS");
	Vector v = (Vector) hm.get(sessionID);
	if (v == null)
	{
	    v = new Vector();
	    hm.put(sessionID, v);
	}
	v.add(val);
    }
}
