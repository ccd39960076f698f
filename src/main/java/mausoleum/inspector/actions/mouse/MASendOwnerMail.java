/*
 * Sends a copy of one mail to every owner of the selected mice. The owner IDs of all mice, both
 * direct and through owner groups, are gathered into a set, and the action is available only when
 * that set is non-empty. On execution, NewMailRequester builds a model mail from the mice. That
 * one mail object is then re-addressed and sent for each owner who can be found in the common
 * group, and a single alert reports any failed send.
 */
package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.mail.Mail;
import mausoleum.mail.NewMailRequester;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;

/**
 * Writes one Mausoleum mail (MAI_NEW) to every owner of the selected mice: the direct owners and the members
 * of their owner groups, each once.
 */
public class MASendOwnerMail extends MouseAction
{

	@Override
	public String getBabel()
	{
		return "SEND_MAIL_TO_OWNERS";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup,
							   boolean touchable)
	{
		boolean res = false;
		// Needs a common group because the receivers are looked up and addressed within it.
		if (idObjects != null && !idObjects.isEmpty() && commonGroup != null && MausoleumClient.isRegularOrTGService())
		{
			// The set holds each owner once, even if that owner has several selected mice.
			HashSet ownerIDs = new HashSet();
			for (Iterator iter = idObjects.iterator(); iter.hasNext();)
			{
				Mouse mouse = (Mouse) iter.next();
				mouse.addDirectAndIndirectOwnerIDs(ownerIDs);
			}
			if (!ownerIDs.isEmpty())
			{
				res = true;
				if (withExecution)
				{
					// A null model means no mail is written, so nothing is sent.
					Mail model = NewMailRequester.createMouseOwnerMail(idObjects);
					if (model != null)
					{
						boolean allSent = true;
						for (Iterator iter = ownerIDs.iterator(); iter.hasNext();)
						{
							long userID = ((Long) iter.next()).longValue();
							// Dead or alive, so former users can still be found; IDs that cannot
							// be resolved are skipped without an alert.
							User user = (User) ObjectStore.getObjectDeadOrAlive(6, userID, commonGroup, null, false);
							if (user != null)
							{
								// the model carries sender, subject and text; only the receiver changes
								model.set(Mail.RECEIVER, user.getName());
								model.set(Mail.RGROUP, commonGroup);
								model.set(Mail.RECEIVER_ID, new Long(userID));
								// A failed send does not stop the loop; the rest are still tried
								// and one alert follows at the end.
								if (!model.versendeDich(commonGroup))
									allSent = false;
							}
						}
						if (!allSent)
							Alert.showAlert(Babel.get("MAIL_NOT_SENT"), true);
					}
				}
			}
		}
		return res;
	}

}
