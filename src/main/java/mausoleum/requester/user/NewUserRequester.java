/*
 * Shows a dialog that collects a user name, a password and a status, and builds a new User from
 * them. The static getNewUser opens the dialog and returns the user only when the dialog ended
 * with ivWarOK set; otherwise it returns null. Which status choices are offered depends on the
 * role of the running client.
 */
package mausoleum.requester.user;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class NewUserRequester extends BasicRequester
{
	private static final long serialVersionUID = 1L;

	private static final int BREITE = UIDef.getScaled(350);

	private static final int HOEHE = UIDef.getScaled(150);

	public static final String[] CHOICES_REGULAR =
	{ "EXTERNAL", "NOVICE", "STUDENT",
			"MASTER", "CARETAKER", "GURU" };

	public static final String[] CHOICES_HEAD_OF_SERVICE =
	{ "HEAD OF SERVICE", "SERVICE CARETAKER" };

	public static final String[] CHOICES_HEAD_OF_TGSERVICE =
	{ "HEAD OF TG-SERVICE", "TG-SERVICE CARETAKER" };

	private JComboBox ivStatusField = null;

	/**
	 * Typed spaces are consumed, so a space cannot be entered here from the keyboard. Action keys
	 * such as arrows skip the check and are passed on.
	 */
	private JTextField ivNameField = new JTextField("", 5)
	{
		private static final long serialVersionUID = 123424L;

		protected void processKeyEvent(final KeyEvent e)
		{
			if (!e.isActionKey())
			{
				switch (e.getKeyChar())
				{
					case ' ':
						e.consume();
						return;					
				}
			}
			super.processKeyEvent(e);
		}
	};

	/**
	 * Filters keys the same way as the name field, so typed spaces never reach the password.
	 */
	private JPasswordField ivPasswordField = new JPasswordField("", 5)
	{
		private static final long serialVersionUID = 123424L;

		protected void processKeyEvent(final KeyEvent e)
		{
			if (!e.isActionKey())
			{
				switch (e.getKeyChar())
				{
					case ' ':
						e.consume();
						return;					
				}
			}
			super.processKeyEvent(e);
		}
	};
	
	private User ivNewUser = null;

	public static User getNewUser()
	{
		NewUserRequester nur = new NewUserRequester(Inspector.getInspector());
		nur.setVisible(true);
		// ivWarOK is read as soon as setVisible returns; ivNewUser is set only on a successful OK.
		if (!nur.ivWarOK)
			return null;

		return nur.ivNewUser;
	}
	
	private NewUserRequester(Frame sender)
	{
		super(sender, BREITE, HOEHE);

		setTitle(Babel.get("NEWUSER"));

		addScaledPermanentLabel(Babel.get("NAME"), 10, 8, 24);
		addAndApplyScaledBounds(ivNameField, 120, 8, 210, 24);
		addScaledPermanentLabel(Babel.get("PASSWORD"), 10, 38, 24);
		addAndApplyScaledBounds(ivPasswordField, 120, 38, 210, 24);

		// The three role checks are tried in order, so the first role that matches decides the
		// list shown.
		if (MausoleumClient.isRegular())
		{
			ivStatusField = new JComboBox(CHOICES_REGULAR);
		}
		else
		if (MausoleumClient.isHeadOfService())
		{
			ivStatusField = new JComboBox(CHOICES_HEAD_OF_SERVICE);
		}
		else
		if (MausoleumClient.isHeadOfTGService())
		{
			ivStatusField = new JComboBox(CHOICES_HEAD_OF_TGSERVICE);
		}
		addScaledPermanentLabel(Babel.get("STATUS"), 10, 68, 24);
		addAndApplyScaledBounds(ivStatusField, 120, 68, 210, 24);
		applyScaledBounds(ivOkButton, 10, 100, 158, 40);
		applyScaledBounds(ivNoButton, 172, 100, 158, 40);
	}

	/**
	 * Name, password and status are checked in that order, and the first failure shows an alert
	 * and leaves the dialog open. Input made only of whitespace counts as empty. A status that
	 * getStatusForString maps to 0 or below is rejected. Only when all three checks pass is the
	 * User built and the base class's OKPressed called.
	 */
	public void OKPressed()
	{
		String name = ivNameField.getText();
		if (name.trim().length() == 0)
		{
			Alert.showAlert(Babel.get("ALERTSPECIFYUSERNAME"), true);
		}
		else
		{
			char[] passwordChars = ivPasswordField.getPassword();
			String password = new String(passwordChars);
			if (password.trim().length() == 0)
			{
				Alert.showAlert(Babel.get("ALERTSPECIFYPASSWORD"), true);
			}
			else
			{
				int status = User.getStatusForString((String) ivStatusField
						.getSelectedItem());
				if (status <= 0)
				{
					Alert.showAlert(Babel.get("ALERTSPECIFYSTATUS"), true);
				}
				else
				{
					ivNewUser = new User();
					ivNewUser.set("USR_NAME", name);
					ivNewUser.set("USR_PASSWORD", password);
					ivNewUser.setInt("USR_MODE", status);
					super.OKPressed();
				}
			}
		}
	}
}
