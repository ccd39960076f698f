/*
 * Shows and changes the interface language of selected users. adaptToVector reduces the users'
 * languages to one common value, a mixed marker or an unset marker, labels the button from it, and
 * then enables it only when activePossible allows. actionPerformed lets the user pick a language
 * name and marks the field changed when it differs.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.AllgChoiceRequester;

public class CSUserLanguage extends CSAllg {

	/**
	 * Display names of the available languages, copied once at class load in the order
	 * Babel.AVAILABLE_LANGUAGES gives them.
	 */
	private static final String[] LANGS;

	static {
		final Vector v = Babel.AVAILABLE_LANGUAGES;
		LANGS = new String[v.size()];
		for (int i = 0; i < LANGS.length; i++) {
			LANGS[i] = (String) v.elementAt(i);
		}
	}

	public String ivLanguage = null;
	private String ivValue = null;

	public CSUserLanguage(final InspectorPanel ip) {
		super(ip, Babel.get("LANGUAGE"));
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	public String getLanguage() {
		return ivLanguage;
	}

	/**
	 * Editing needs the USR_CH_LANGUAGE privilege and a common group. Beyond that it needs either
	 * CHANGE_USER or a selection of exactly the logged-in user in their own group, and every
	 * selected user must be alive and visible.
	 */
	private boolean activePossible(final Vector<User> v) {
		if ((v == null) || v.isEmpty()
				|| !Privileges.hasPrivilege("USR_CH_LANGUAGE")) {
			return false;
		}

		final String group = IDObject.commonGroup(v);
		if (group == null) {
			return false;
		}
		boolean weiter = false;

		if (Privileges.hasPrivilege("CHANGE_USER")) {
			weiter = true;
		} else {

			if (v.size() == 1) {
				final User u = v.firstElement();
				if (u.getID() == UserManager.getIDOFUser()
						&& u.getGroup().equals(UserManager.getUser().getGroup())) {
					weiter = true;
				}
			}
		}

		if (!weiter) {
			return false;
		}

		for (final User u : v) {
			if (!u.isAliveAndVisible()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void adaptToVector(final Vector v) {

		if (v == null || v.isEmpty()) {
			setToNonApplicable();
		} else {
			ivChanged = false;
			// The sentinels "NULL" and "MULTI" are turned back into a null ivLanguage with the
			// matching status; only a real language code fills ivValue with its display string.
			ivLanguage = getCommonUserLanguage(v, "NULL", "MULTI");
			if (ivLanguage.equals("MULTI")) {
				ivLanguage = null;
				ivStatus = ChangeSensitive.ST_MUTIPLE;
			} else if (ivLanguage.equals("NULL")) {
				ivLanguage = null;
				ivStatus = ChangeSensitive.ST_UNSET;
			} else {
				ivValue = Babel.getStringForLang(ivLanguage);
				ivStatus = ChangeSensitive.ST_SET;
			}

			setTextAccordingly();

			if (activePossible((Vector<User>) v)) {
				setToActive();
			} else {
				setToPassive();
			}
		}
	}

	/**
	 * Returns the common language of all Users. If the languages of the Users
	 * are not equal it returns multiVal, a User without a language counts as
	 * nullVal.
	 * 
	 * @param v
	 *            Vector of Users
	 * @param nullVal
	 *            String, if a User has no language set
	 * @param multiVal
	 *            String, if the languages are not equal.
	 * @return the common language, nullVal or multiVal
	 */
	private String getCommonUserLanguage(final Vector<User> v,
			final String nullVal, final String multiVal) {
		String lang = null;
		for (int i = 0; i < v.size(); i++) {
			final User u = v.elementAt(i);
			// A user without USR_LANGUAGE yields nullVal. So users lacking it mixed with users
			// holding "en" compare "NULL" against "en" and return multiVal, while a selection
			// where all lack it returns "NULL".
			final String tl = u.getString("USR_LANGUAGE", nullVal);
				if (i == 0) {
					lang = tl;
				} else {
					if (!tl.equals(lang)) {
						return multiVal;
					}
				}
		}
		return lang;
	}

	@Override
	public String getNotSetLabel() {
		return new StringBuffer(String.valueOf(Babel.get("NOTSET"))).append(" [").append(
				Babel.getStringForLang(null)).append("]").toString();
	}

	@Override
	public String getValueLabel() {
		return ivValue != null ? ivValue : Babel.get("NOTSET");
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		String newLanguage = AllgChoiceRequester.getStringAnswer(Inspector
				.getInspector(), Babel.get("LANGUAGE"), LANGS);
		// The chosen display name is mapped back to a language code; a cancelled requester leaves
		// null and nothing changes.
		newLanguage = newLanguage != null ? Babel.getLangForString(newLanguage)
				: null;
		// A pick counts as a change when the current state is unset or mixed, or when it differs
		// from the shared language.
		if (newLanguage != null
				&& (ivStatus == ChangeSensitive.ST_UNSET
						|| ivStatus == ChangeSensitive.ST_MUTIPLE || (ivLanguage == null || !ivLanguage
						.equals(newLanguage)))) {
			ivLanguage = newLanguage;
			ivValue = Babel.getStringForLang(ivLanguage);
			changed(true);
			setLabel(ivValue);
		}
	}

}
