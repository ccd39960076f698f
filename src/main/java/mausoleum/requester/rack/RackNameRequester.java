/*
 * Shows a text dialog for a new rack name and returns the trimmed entry only when it is unused in
 * the given group and differs from the old name.
 */
package mausoleum.requester.rack;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.rack.RackManager;
import mausoleum.requester.TextRequester;

public class RackNameRequester
	extends TextRequester
{
	private final static long serialVersionUID = 1L;

	private final String ivGroup;

	public static String getNewRackName(String oldName, String group)
	{
		RackNameRequester rnr = new RackNameRequester(Inspector.getInspector(), group, oldName);
		rnr.setVisible(true);

		// ivWarOK is set only by OKPressed after the uniqueness check, so cancelling, or keeping
		// the old name, yields null.
		if (rnr.ivWarOK)
		{
			String news = rnr.ivTextField.getText().trim();
			if (news != null
				&& !news.equals(oldName))
				return news;
		}

		return null;
	}

	private RackNameRequester(Frame sender, String group, String oldname)
	{
		super(sender, "Name", oldname, false);
		ivGroup = group;
		setTitle(Babel.get("NEW_RACK_NAME"));
	}

	public void OKPressed()
	{
		// The same trimmed text that getNewRackName returns is checked here, so a taken name shows
		// an alert and keeps the dialog open.
		if (RackManager.isNameAlreadyTaken(ivTextField.getText().trim(), ivGroup))
		{
			Alert.showAlert(Babel.get("NAME_UNIQUE"), true);
		}
		else
		{
			ivWarOK = true;
			dispose();
		}
	}
}
