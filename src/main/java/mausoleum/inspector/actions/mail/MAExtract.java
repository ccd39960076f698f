/*
 * Offers extraction of the mouse data attached to one received mail: checkAction decides whether
 * the action is available, and when asked to execute, performExtraction asks for a date, sends an
 * extract command for the mail to the mail's group and then mails a notice to that group's gurus.
 */
package mausoleum.inspector.actions.mail;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;

import java.util.Date;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mail.Mail;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.calendar.CalendarRequester;

public class MAExtract extends MailAction {

	public String getBabel() {
		return "EXTRACT";
	}

	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable) {
		boolean res = false;
		if (idObjects != null && idObjects.size() == 1 && MausoleumClient.isRegularOrTGService()
		        && Privileges.hasPrivilege("IMPORT_MICE")) {
			Mail mail = (Mail) idObjects.firstElement();
			// The mail must not be from the current user, must carry an attachment longer than 10
			// characters after trimming, and must not have MAI_EXTRACTED set, so a mail is offered
			// only while that flag is false.
			if (!mail.isItSender(UserManager.getUser()) && mail.getString("MAI_ATTACHMENT") != null
			        && mail.getString("MAI_ATTACHMENT").trim().length() > 10 && !mail.getBoolean("MAI_EXTRACTED", false)) {
				res = true;
				if (withExecution) {
					performExtraction(mail);
				}
			}
		}
		return res;
	}

	private static void performExtraction(Mail mail) {
		if (!mail.getBoolean("MAI_EXTRACTED", false)) {
			Date datum = CalendarRequester.getDate(Inspector.getInspector());
			// A null date from the requester ends the extraction before any command or mail is
			// sent.
			if (datum != null) {
				// The command is MAI_EXTRACT, then the mail ID, then the chosen date's getTime
				// value, each separated by one space.
				String com = new StringBuffer("MAI_EXTRACT ").append(mail.getID()).append(" ").append(
				        datum.getTime()).toString();
				InspectorCommandSender.executeCommand(com, mail.getGroup());
				// The notice is built only after the command was sent; any exception while
				// building or sending it is only logged, and the command is not undone here.
				try {
					Mail brief = Mail.getSystemMail();
					brief.set("MAI_SUBJECT", "Mouse import");
					brief.set("MAI_TEXT", new StringBuffer("User ").append(UserManager.getNameOfUser()).append(
					        " imported ").append(mail.getString("MAI_ATTINFO")).toString());
					brief.set("MAI_ATTINFO", null);
					brief.set("MAI_ATTACHMENT", null);
					brief.versendeDichAnGurus(new String[] { mail.getGroup() }, "PETZ_MAIL_EXTRACTION");
				} catch (Exception e) {
					Log.warn("Could not write Mouse import mail ", e,MAExtract.class);
				}
			}
		}
	}
}
