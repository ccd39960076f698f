/*
 * Builds the fact sheet of one licence as label/value lines under a standard heading. It shows the
 * holder, kind, optional validity dates, counts and colour, then the licence's users as linked
 * lines, then the comment sector. Each add call returns the y below what it placed, so the order
 * of the calls is the layout.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashSet;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.license.License;
import mausoleum.ui.UIDef;

/**
 * Factsheet for licences: name, holder, kind, validity, allowed and actual animal counts, animals
 * removed by mode, users and comment.
 */
public class FactSheetLicense extends FactSheet
{
	/**
	 * Runs in parallel with REM_BABELS: the count at index i is labelled by REM_BABELS[i], so both
	 * arrays must keep the same order and length.
	 */
	private static final String[] REM_TAGS = {"LIC_RBD", "LIC_RBS", "LIC_RBE", "LIC_RBR"};
	private static final String[] REM_BABELS = {"FS_LIC_REM_DEATH", "FS_LIC_REM_SACRIFICE", "FS_LIC_REM_EXPORT", "FS_LIC_REM_REMOVAL"};

	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof License)
		{
			License lic = (License) object;
			y = createStandardStartLines(lic, Babel.get("FS_LIC_FOR_LICENSE") + " " + lic.getBrowseName(), y, rx, width, target, null, sonderVorspann);
			y = addStringAttrLine(Babel.get("FS_LIC_HOLDER"), lic, License.HOLDER, rx, y, target);
			y = addLine(Babel.get("FS_LIC_TYPE"), Babel.get(lic.isLineLicense() ? "LINE_LICENSE" : "MOUSE_LICENSE") + ", " + lic.getSubtypeLabel(), rx, y, target);
			// A validity date is printed only when its attribute is set, so an unset date is never
			// shown as the getInt default of 0.
			if (lic.get(License.STARTDATE) != null)
			{
				y = addLine(Babel.get("FS_LIC_VALID_FROM"), DatumFormat.getJustDateString(lic.getInt(License.STARTDATE, 0)), rx, y, target);
			}
			if (lic.get(License.ENDDATE) != null)
			{
				y = addLine(Babel.get("FS_LIC_VALID_TO"), DatumFormat.getJustDateString(lic.getInt(License.ENDDATE, 0)), rx, y, target);
			}
			y += 3;
			y = addLine(Babel.get("FS_LIC_MAX_MICE"), Integer.toString(lic.getInt(License.MAX_MOUSE_COUNT, 0)), rx, y, target);
			y = addLine(Babel.get("FS_LIC_AKT_MICE"), Integer.toString(lic.getInt("LIC_AMC", 0)), rx, y, target);
			for (int i = 0; i < REM_TAGS.length; i++)
			{
				y = addLine(Babel.get(REM_BABELS[i]), lic.getInt(REM_TAGS[i], 0), 0, rx, y, target);
			}
			// The text passed is only blanks; the colour comes from the licence's COLOR attribute.
			y = FactSheetStrain.addColorLine(Babel.get("FS_COLOR"), "        ", (Color) lic.get(License.COLOR), rx, y, target);

			long[] userIDs = (long[]) lic.get(License.USERIDS);
			if (userIDs != null)
			{
				y += 3;
				String label = Babel.get("FS_LIC_USERS");
				for (int i = 0; i < userIDs.length; i++)
				{
					// IDs whose user is not found are skipped, and the label passes to the next
					// user that is found. So exactly one line carries it whenever any user is
					// found.
					User user = (User) ObjectStore.getObjectDeadOrAlive(6, userIDs[i], lic.getGroup(), null, false);
					if (user != null)
					{
						// Only the first user carries the label, the others line up below it.
						y = addLine(label, user.getName(), rx, y, target, null, IDObjectMerker.getLink(user, null));
						label = "";
					}
				}
			}
			y += 15;
			y = addLongStringSector(Babel.get("FS_COMMENT"), lic.getString(License.COMMENT, null), y, width, target);
		}
		return y;
	}
}
