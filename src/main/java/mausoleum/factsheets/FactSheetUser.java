/*
 * Lays out a user's fact sheet as label/value lines below the standard start lines and returns the
 * y below them; any other object leaves y as it was. The role is the user's mode (0 if unset),
 * mapped by User.getStringForStatus to a text key and then translated. The colour swatch comes
 * from FactSheetStrain.addColorLine, which adds nothing when no colour is stored.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashSet;
import java.util.Vector;

import mausoleum.ui.UIDef;

/**
 * Factsheet for users: name, full name, role, contact data and colour.
 */
public class FactSheetUser extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof User)
		{
			User user = (User) object;
			y = createStandardStartLines(user, Babel.get("FS_US_FOR_USER") + " " + user.getName(), y, rx, width, target, null, sonderVorspann);
			y = addStringAttrLine(Babel.get("FS_US_FULLNAME"), user, User.USR_FUNA, rx, y, target);
			y = addLine(Babel.get("FS_US_ROLE"), Babel.get(User.getStringForStatus(user.getInt(User.USR_MODE, 0))), rx, y, target);
			y = addStringAttrLine(Babel.get("FS_US_EMAIL"), user, User.USR_EMAIL, rx, y, target);
			y = addStringAttrLine(Babel.get("FS_US_PHONE"), user, User.USR_TELNR, rx, y, target);
			y = addStringAttrLine(Babel.get("FS_US_LANGUAGE"), user, User.USR_LANGUAGE, rx, y, target);
			y = FactSheetStrain.addColorLine(Babel.get("FS_COLOR"), "        ", (Color) user.get(User.USR_COLOR), rx, y, target);
			y += 15;
		}
		return y;
	}
}
