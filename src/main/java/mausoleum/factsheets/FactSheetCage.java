/*
 * Builds the fact sheet of one cage as label/value lines, then a table of its current mice, then a
 * comment sector. Each add call takes the running y and returns the y below what it placed, so the
 * order of the calls is the order on the sheet. The mice vector is fetched once and reused for the
 * owner line, the count, its link and the table.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.DatumFormat;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.room.Room;
import mausoleum.ui.UIDef;

/**
 * Factsheet for cages: position in rack and room, type, owners, licence, the mice inside (as a
 * table with links), tasks and comment.
 */
public class FactSheetCage extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		// Left offset of the value column, used by every label/value line of this sheet.
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof Cage)
		{
			Cage cage = (Cage) object;
			y = createStandardStartLines(cage, Babel.get("FS_C_FOR_CAGE") + " " + cage.getLabelIDString(), y, rx, width, target, null, sonderVorspann);

			Rack rack = cage.getRack();
			// The rack name and position appear only when the cage sits in a rack, and the room
			// line below appears only when the cage has a room.
			if (rack != null)
			{
				y = addLine(Babel.get("FS_RACK"), rack.getName(), rx, y, target, null, IDObjectMerker.getLink(rack, null));
				y = addLine(Babel.get("FS_C_POSITION"), cage.getRackPosName(), rx, y, target);
			}
			Room room = cage.getRoom();
			if (room != null)
			{
				y = addLine(Babel.get("FS_ROOM"), room.getBrowseName(), rx, y, target, null, IDObjectMerker.getLink(room, null));
			}
			y = addStringAttrLine(Babel.get("FS_AN_TAG"), cage, Cage.AN_TAG, rx, y, target);
			y += 3;

			Vector mice = cage.getActualMice();
			y = addLine(Babel.get("FS_C_TYPE"), cage.getTypeSTring(), rx, y, target);
			// Owners are listed only when the cage holds mice.
			if (!mice.isEmpty())
			{
				y = addLongText(Babel.get("FS_M_OWNER"), cage.getOwnerString(), rx, width - rx, y, target, null, IDObjectMerker.getLink(new Vector(cage.getOwnerObjects()), null));
			}
			y = addLine(Babel.get("FS_M_LICENSE"), cage.getLicenseString(null), rx, y, target);
			if (cage.isMatingCage())
			{
				y = addLine("", Babel.get("FS_C_MATING_CAGE"), rx, y, target);
			}
			// An empty cage still shows a count of 0, but with no link, since there are no mice to
			// point to.
			y = addLine(Babel.get("FS_MICE"), Integer.toString(mice.size()), rx, y, target, null, mice.isEmpty() ? null : IDObjectMerker.getLink(mice, null));
			y = addLine(Babel.get("FS_C_TASKS"), cage.getTaskCount(), 0, rx, y, target);
			y += 15;

			if (!mice.isEmpty())
			{
				y = createPEHeader(y, target, Babel.get("FS_MICE"), width);
				FactSheetTableBuilder tb = new FactSheetTableBuilder(y, new String[] {Babel.get("FS_MOUSE"), Babel.get("FS_M_SEX"), Babel.get("FS_M_BIRTHDAY"), Babel.get("FS_M_LINE"), Babel.get("FS_M_GENOTYPE")});
				for (Iterator iter = mice.iterator(); iter.hasNext();)
				{
					Mouse mouse = (Mouse) iter.next();
					// A mouse without a birthday gets an empty cell instead of a formatted date.
					Date bd = mouse.getDate("MOS_BIRTHDAY");
					tb.addRow(new String[] {mouse.getIDStringForReports(false), DefaultManager.getSexString(mouse, false), bd == null ? "" : DatumFormat.getJustDateString(bd),
					                        mouse.getCLLWLineString(), mouse.getGenotype("")},
					          new String[] {IDObjectMerker.getLink(mouse, null), null, null, IDObjectMerker.getLink(mouse.getLine(), null), null});
				}
				// Adds 15 pixels of space below the mice table before the comment sector.
				y = tb.finish(target, width) + 15;
			}
			y = addLongStringSector(Babel.get("FS_COMMENT"), cage.getString(Cage.COMMENT, null), y, width, target);
		}
		return y;
	}
}
