/*
 * Lays out a SessionInfoHoler. The title names the object if there is one, otherwise it is the
 * session-info title, followed by a link line to that object. The ivSessionInfo string is split
 * into entries, and each is decoded from Base64 in two steps: a header line (user, address,
 * duration) and the list of commands, printed as one small-font text block. A null or blank string
 * gives the no-data line instead.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.ui.UIDef;

/**
 * Factsheet for the object log of an object or the information of a session, as loaded by
 * SessionInfoHoler.loadSessionInfo.
 */
public class FactSheetSessionInfo extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof SessionInfoHoler)
		{
			SessionInfoHoler sih = (SessionInfoHoler) object;
			String title = sih.ivIDObject != null ? Babel.get("FS_SI_OBJECT_LOG") + " " + sih.ivIDObject.getBrowseName() : Babel.get("FS_SI_SESSION_INFO");
			y = createStandardStartLines(null, title, y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			if (sih.ivIDObject != null)
			{
				y = addLine(Babel.get("FS_SI_OBJECT"), sih.ivIDObject.getBrowseName(), 120 + UIDef.INNER_RAND, y, target, null, IDObjectMerker.getLink(sih.ivIDObject, null));
				y += 10;
			}
			// Whitespace alone counts as empty and gives the no-data line.
			if (sih.ivSessionInfo == null || sih.ivSessionInfo.trim().length() == 0)
			{
				y = FactSheetTableBuilder.addNoData(y, width, target);
			}
			else
			{
				// entries base64(user|address|start|end)|base64(commands), joined by '#'; the commands
				// are one Base64 line each (CommandParser.parseSession)
				for (Iterator iter = StringHelper.splitStringByAny(sih.ivSessionInfo, "#").iterator(); iter.hasNext();)
				{
					String s = (String) iter.next();
					if (s.length() == 0) continue; // a session without shown commands
					Zeile entry = new Zeile(s, '|');
					// Field 0 of the entry is Base64 text that itself splits on '|': user at 0,
					// address at 1, start and end at 2 and 3. A missing time reaches
					// getDurationString as -1.
					Zeile details = new Zeile(entry.getStringB64(0, ""), '|');
					y = createPEHeader(y, target, details.getString(0, "") + "  " + details.getString(1, "") + "  " + DatumFormat.getDurationString(details.getLong(2, -1), details.getLong(3, -1)), width);
					Zeile commands = new Zeile(entry.getStringB64(1, ""), '\n');
					StringBuilder msb = new StringBuilder();
					for (int i = 0; i < commands.size(); i++)
					{
						// A command for which getStringB64 gives null is skipped rather than
						// printed as a blank line.
						String command = commands.getStringB64(i, null);
						if (command != null) msb.append(command).append("\n");
					}
					y = addFullLongText(msb.toString(), width, y, target, FONT_KLEIN, 1112, 0);
				}
			}
		}
		return y;
	}
}
