/*
 * Offers a reply action for exactly one selected mail that the current user did not send and that
 * was not sent by the system; with execution it opens a reply through
 * NewMailRequester.createReply.
 */
package mausoleum.inspector.actions.mail;

import de.mellerel.netobjects.user.UserManager;

import java.util.Vector;

import mausoleum.mail.Mail;
import mausoleum.mail.NewMailRequester;

public class MAAReply extends MailAction {
	public String getBabel() {
		return "REPLY";
	}

	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable) {
		boolean res = false;
		if (idObjects != null && idObjects.size() == 1) {
			Mail mail = (Mail) idObjects.firstElement();
			if (!mail.isItSender(UserManager.getUser()) && !mail.isItSystemSent()) {
				res = true;
				if (withExecution) {
					NewMailRequester.createReply(mail);
				}
			}
		}
		return res;
	}
}
