/*
 * Builds the print elements of a room's fact sheet into target and returns the next y. It writes
 * the standard header, one linked line per rack in the room and the ROM_DESC description. The head
 * of service with the RCK_VIEW_HEALTHREPORT privilege also gets the health reports of all racks in
 * the room, laid out by FactSheetRack.collectHealthReportElementLines.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.result.rackhealthreport.RResHealthReport;
import mausoleum.room.Room;
import mausoleum.ui.UIDef;

/**
 * Faktenblatt
 *
 * 
 * Factsheet for Rooms.
 *
 */
public class FactSheetRoom extends FactSheet
{
	/**
	 *
	 *
* Erzeugt Printelemente mit Daten zu object und fügt diese target hinzu.
	 *
	 * Creates print elements with data to object and adds these to target.
	 *
	 */
	public int addPrintElements(String group,
	                            Object object,
	                            int y,
	                            int width,
	                            Vector target,
	                            HashSet selection ,
	                            String sonderVorspann)
	{
		int lw = 120;
		int rx = lw + UIDef.INNER_RAND;

		if (object instanceof Room)
		{
			Room room = (Room) object;
			// Standard Einleitung
			// Standart introduction
			y = createStandardStartLines(room,
			                             Babel.get("FS_RO_FOR_ROOM") + " " + room.getName(),
			                             y,
			                             rx,
			                             width,
			                             target,
			                             null,
			                             sonderVorspann);

			// Racks are listed in the order RackManager returns them; the FS_RO_RACKS label
			// appears once, and each following line passes an empty label.
			Vector v = RackManager.getRacksInRoom(room.getID());

			if ((v != null) && !v.isEmpty())
			{
				for(int i = 0; i < v.size(); i++)
				{
					Rack rack = (Rack) v.elementAt(i);

					if (i == 0)
					{
						y = addLine(Babel.get("FS_RO_RACKS"), rack.getName(), rx, y, target, null, IDObjectMerker.getLink(rack, null));
					}
					else
					{
						y = addLine("", rack.getName(), rx, y, target, null, IDObjectMerker.getLink(rack, null));
					}
				}
			}

			// Fifteen pixels separate the rack list from the description, which is added even when
			// the room has no racks.
			y += 15;
			y = addLongStringSector(Babel.get("FS_DESCRIPTION"), room.getString("ROM_DESC", null), y, width, target);

			if(MausoleumClient.isHeadOfService() && Privileges.hasPrivilege("RCK_VIEW_HEALTHREPORT"))
			{
				// The rack list is fetched again, and all its racks feed one combined table
				// grouped by date, so reports of different racks on the same date share a row.
				Vector idObjects = RackManager.getRacksInRoom(room.getID());

				if(idObjects != null)
				{
					Vector healthReports = new Vector();

					RResHealthReport.addHealthReportWrappers(idObjects, healthReports);

					if(!healthReports.isEmpty())
					{
						y = y + 15;
						y = createPEHeader(y, target, Babel.get("RACK_HEALTH_REPORTS"), width);

						y = FactSheetRack.collectHealthReportElementLines(healthReports, y, target, width);

						y = y + 15;
					}
				}
			}
		}

		return y;
	}
}
