/*
 * Shared base for inspector actions on Mail objects: init registers the reply and extract actions
 * under their command keys with IAManager, and getLineActions picks which of them a user role
 * sees. The remaining methods make every subclass available in popups only, with no tooltip and no
 * inspector table entry.
 */
package mausoleum.inspector.actions.mail;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.mail.Mail;
import mausoleum.main.MausoleumClient;

public abstract class MailAction implements InspectorAction {
	public static final String COM_REPLY = "MAI_REPLY";
	public static final String COM_EXTRACT = "MAI_EXTRACT";

	public static void init() {
		IAManager.register(COM_REPLY, new MAAReply());
		IAManager.register(COM_EXTRACT, new MAExtract());
	}

	public static String[] getLineActions() {
		if (MausoleumClient.isHeadOfService()) {
			return new String[] { COM_REPLY };
		} else if (MausoleumClient.isServiceCaretaker()) {
			return new String[] { COM_REPLY, COM_EXTRACT };
		} else {
			return new String[] { COM_REPLY, COM_EXTRACT };
		}
	}

	public Class getObjectClass() {
		return Mail.class;
	}

	public boolean availableForInspectorTables() {
		return false;
	}

	public boolean availableForPopup() {
		return true;
	}

	public String getTooltipBabel() {
		return null;
	}

}
