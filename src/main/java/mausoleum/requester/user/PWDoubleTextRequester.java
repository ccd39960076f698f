/*
 * Asks for a password twice in a dialog. getVerifiedPassword returns it only when the two entries
 * matched and OK was accepted, and returns null otherwise.
 */
package mausoleum.requester.user;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPasswordField;

import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class PWDoubleTextRequester extends BasicRequester
{
	private static final long serialVersionUID = 1L;

	private static final int BREITE = UIDef.getScaled(270);

	private static final int HOEHE = UIDef.getScaled(120);

	JPasswordField ivPasswordField = 
			new JPasswordField("", 5);
	
	private JPasswordField ivVerifyField 
			= new JPasswordField("", 5);

	
	public static String getVerifiedPassword(final Frame sender)
	{
		final PWDoubleTextRequester dpr =
				new PWDoubleTextRequester(sender);
		
		dpr.setVisible(true);
		if (dpr.ivWarOK)
		{
			char[] passwordChars = dpr.ivPasswordField.getPassword();
			return new String(passwordChars);
		}
		return null;
	}
	
	private PWDoubleTextRequester(final Frame sender)
	{

		super(sender,BREITE,HOEHE);
		
		// Pressing Return in the second field triggers OK.
		addReturnEqualsOKKeyListener(ivVerifyField);

		addScaledPermanentLabel(Babel.get("ENTERPASSWORD"), 10, 8, 24);
		addScaledPermanentLabel(Babel.get("VERIFYPASSWORD"), 10, 38, 24);

		addAndApplyScaledBounds(ivPasswordField, 150, 8, 110, 24);
		addAndApplyScaledBounds(ivVerifyField, 150, 38, 110, 24);

		applyScaledBounds(ivOkButton, 10, 70, 123, 40);
		applyScaledBounds(ivNoButton, 137, 70, 123, 40);

		// Puts the cursor in the first field as soon as the window opens.
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(final WindowEvent e)
			{
				ivPasswordField.requestFocus();
			}
		});

	}
	
	/**
	 * If the entries differ, both fields are cleared and the dialog stays open. If they match, it
	 * closes with ivWarOK set without calling the base class's OKPressed. Two empty fields also
	 * count as a match.
	 */
	public void OKPressed()
	{
		final char[] passwordChars = ivPasswordField.getPassword();
		final String password = new String(passwordChars);

		final char[] verifyChars = ivVerifyField.getPassword();
		final String verify = new String(verifyChars);
		
		if (password.equals(verify))
		{
			ivWarOK = true;
			dispose();
		}
		else
		{
			ivPasswordField.setText("");
			ivVerifyField.setText("");
		}
	}

}
