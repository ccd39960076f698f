/*
 * Appends the print elements of a session's fact sheet to target and returns the y below them; any
 * other object leaves y unchanged. The user line comes from looking up the stored user ID with
 * getObjectDeadOrAlive. The commands are printed as one text block under a counted header.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.ui.UIDef;

/**
 * Factsheet for sessions: user, address, start and end, and the commands the session sent.
 */
public class FactSheetSession extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof Session)
		{
			Session session = (Session) object;
			y = createStandardStartLines(session, Babel.get("FS_SE_FOR_SESSION") + " " + session.getID(), y, rx, width, target, null, sonderVorspann);
			// An ID of 0 means no user is stored. No lookup is made then, and the user line is
			// left out, as it also is when the lookup gives null.
			long userID = session.getLong(Session.SES_USER, 0);
			User user = userID != 0 ? (User) ObjectStore.getObjectDeadOrAlive(6, userID, session.getGroup(), null, false) : null;
			if (user != null)
			{
				y = addLine(Babel.get("FS_SE_USER"), user.getName(), rx, y, target, null, IDObjectMerker.getLink(user, null));
			}
			y = addStringAttrLine(Babel.get("FS_SE_ADDRESS"), session, Session.SES_ADRESS, rx, y, target);
			y += 15;

			// The commands are joined one per line into a single long text under a header with
			// their count, e.g. "(3)" for three. A missing or empty vector prints no block at all.
			Vector commands = (Vector) session.get(Session.SES_COMMAND);
			if (commands != null && !commands.isEmpty())
			{
				StringBuilder msb = new StringBuilder();
				for (Iterator iter = commands.iterator(); iter.hasNext();)
				{
					msb.append(iter.next()).append("\n");
				}
				y = createPEHeader(y, target, Babel.get("FS_SE_COMMANDS") + " (" + commands.size() + ")", width);
				y = addFullLongText(msb.toString(), width, y, target, FONT_KLEIN, 1112, 0);
				y += INTER_BLOCK_SPACE;
			}
		}
		return y;
	}
}
