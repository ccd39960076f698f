package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.Requester;
import mausoleum.requester.mouse.NewMiceRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.result.embryotransfer.EmbryoTransfer;
import mausoleum.util.GeneralSetting;
import mausoleum.util.InstallationType;

/**
 * Records a litter of the selected mother, optionally with the selected father:
 * "MFULI &lt;motherID&gt; &lt;fatherID|0&gt; &lt;count&gt; &lt;millis&gt; &lt;ownerMode&gt; &lt;userID&gt;". A
 * litter born after an embryo transfer into the female is recorded with her as foster mother:
 * "MFULIET &lt;fosterID&gt; 0 0 &lt;count&gt; &lt;millis&gt; &lt;ownerMode&gt; &lt;userID&gt;".
 */
public class MALitter extends MouseAction
{

	/**
	 * The number of mice chosen in the requester; for the free number the user is asked for it.
	 * Returns 0 (no mice) on cancel, for no number or for more than max.
	 */
	public static int getWantedAnz(NewMiceRequester nmr, int max)
	{
		int anz = nmr.getNumber();
		if (anz == NewMiceRequester.OTHER_NUMBER)
		{
			StringBuffer msb = new StringBuffer(Babel.get("SPECIFY_NUMBER"));
			// The range hint is shown only when there is a real limit.
			if (max != Integer.MAX_VALUE)
				msb.append(" [1 - ").append(max).append("]");
			// The number typed in here is checked against max below, like the preset numbers.
			anz = Requester.getInt(Inspector.getInspector(), msb.toString(), 0, false, 0, true, null);
		}
		if (anz > max)
		{
			Alert.showAlert(Babel.get("TOO_MANY_MICE"), true);
			return 0;
		}
		// Zero or a negative number means no mice.
		return anz > 0 ? anz : 0;
	}

	@Override
	public String getBabel()
	{
		return "LITTER";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		Mouse[] parents = getParents(idObjects);
		// The litter is offered only with a common group, touchable mice and the CREATE_MICE
		// privilege.
		if (parents != null && commonGroup != null && touchable && Privileges.hasPrivilege("CREATE_MICE"))
		{
			if (withExecution)
				makeLitter(parents[0], parents[1], commonGroup);
			return true;
		}
		return false;
	}

	/**
	 * {mother, father or null} if the selection is one living female in a cage, optionally with
	 * one living male; else null.
	 */
	private static Mouse[] getParents(Vector mice)
	{
		// At most two mice, a mother and optionally a father.
		if (mice == null || mice.isEmpty() || mice.size() > 2)
			return null;
		Mouse mother = null;
		Mouse father = null;
		for (Iterator iter = mice.iterator(); iter.hasNext();)
		{
			Mouse maus = (Mouse) iter.next();
			if (maus.isDead() || maus.isRoomAccesibilityRestricted())
				return null;
			int sex = maus.getSex();
			// Sex 2 is taken as the mother and 1 as the father. A second mouse of the same sex, or
			// any other value, rejects the selection.
			if (sex == 2 && mother == null)
				mother = maus;
			else if (sex == 1 && father == null)
				father = maus;
			else
				return null;
		}
		// The mother must have a current cage; -1 is the default returned when she has none.
		if (mother == null || mother.getActCageID(-1) == -1)
			return null;
		return new Mouse[] { mother, father };
	}

	private static void makeLitter(Mouse mother, Mouse father, String group)
	{
		// A false answer here stops the litter before the requester opens.
		if (!PopeAlert.checkForLitterWithNoProperLineForOffspring(father, mother))
			return;
		Vector v = new Vector();
		v.add(mother);
		// The earliest date offered comes from Mouse.getBirthDayMinimumDate for the mother; the
		// latest is now.
		NewMiceRequester nmr = new NewMiceRequester(Inspector.getInspector(), Mouse.getBirthDayMinimumDate(v), MyDate.getMyDate(System.currentTimeMillis()), true);
		nmr.setVisible(true);
		if (!nmr.ivWarOK)
			return;
		int limit = InstallationType.isFish() ? GeneralSetting.LIMIT_FISH_LITTER : GeneralSetting.LIMIT_MOUSE_LITTER;
		int anz = getWantedAnz(nmr, limit);
		Date date = nmr.getDate();
		if (anz <= 0 || date == null)
			return;
		// These are whole days since the epoch in UTC, e.g. 1,000,000,000,000 ms / 86,400,000 =
		// 11574.
		int day = (int) (date.getTime() / (1000L * 60L * 60L * 24L));
		// With a matching embryo transfer the selected father is ignored and "0 0" is sent in his
		// place.
		boolean embryoTransfer = EmbryoTransfer.useEmbryoTransfer() && EmbryoTransfer.findMatchingEmbryoTransfer(mother, day) != null;

		StringBuffer msb = new StringBuffer(CommandManagerExecutive.getServiceRoomTag(mother, ""));
		if (embryoTransfer)
			msb.append("MFULIET ").append(mother.getID()).append(" 0 0");
		else
			msb.append("MFULI ").append(mother.getID()).append(" ").append(father != null ? father.getID() : 0L);
		msb.append(" ").append(anz);
		msb.append(" ").append(date.getTime());
		msb.append(" ").append(nmr.getOwnerMode());
		msb.append(" ").append(UserManager.getIDOFUser());
		// Traffic info is appended to msb, so it must come after all other fields and before
		// sending.
		TrafficReport.appendTrafficInfoClientSide(null, date.getTime(), "TRD_LITTER", msb);
		InspectorCommandSender.executeCommand(msb.toString(), group);
	}

}
