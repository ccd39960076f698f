/*
 * Asks for a single password in a dialog, with the caller supplying the label text. getPassword
 * returns the entered text after OK and null otherwise.
 */
package mausoleum.requester.user;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPasswordField;

import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class PWTextRequester extends BasicRequester
{
	private static final long serialVersionUID = 1L;

	public static final int BREITE = UIDef.getScaled(270);

	public static final int HOEHE = UIDef.getScaled(90);

	JPasswordField ivPasswordField =
		new JPasswordField("", 5);

	public static String getPassword(final Frame sender, final String meldung)
	{
		final PWTextRequester dpr = new PWTextRequester(sender, meldung);
		dpr.setVisible(true);
		if (dpr.ivWarOK)
		{
			final char[] passwordChars = dpr.ivPasswordField.getPassword();
			return new String(passwordChars);
		}
		return null;
	}

	private PWTextRequester(final Frame sender, final String labelText)
	{
		super(sender, BREITE, HOEHE);

		// Pressing Return in the password field acts as OK.
		addReturnEqualsOKKeyListener(ivPasswordField);

		applyScaledBounds(ivOkButton, 10, 40, 123, 40);
		applyScaledBounds(ivNoButton, 137, 40, 123, 40);

		addAndApplyScaledBounds(ivPasswordField, 150, 8, 110, 24);
		addScaledPermanentLabel(labelText, 10, 8, 24);

		// Gives the password field focus when the window opens, so the user can type at once.
		addWindowListener(new WindowAdapter()
			{
				public void windowOpened(final WindowEvent e)
				{
					ivPasswordField.requestFocus();
				}
			});
	}
}
