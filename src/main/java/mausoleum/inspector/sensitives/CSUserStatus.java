/*
 * adaptToVector reads the common USR_MODE of the selected users, treating -1 as mixed, and enables
 * the button only when activePossible allows. actionPerformed re-checks this against the panel's
 * current selection, offers the role list for the client's kind of installation and stores a
 * differing pick. getAffecteds then limits the update to users whose mode differs from the stored
 * value.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.user.NewUserRequester;

/**
 * Ein Button, mit dem der Status ( die Rolle ) einer Person geaendert werden
 * kann. Die Auswahl haengt von der Rolle des angemeldeten Nutzers ab.
 */
public class CSUserStatus extends CSAllg {

	private int ivUserStatus;

	public CSUserStatus(final InspectorPanel ip) {
		super(ip, Babel.get("STATUS"));
	}

	public int getUserStatus() {
		return ivUserStatus;
	}

	@Override
	public Vector getAffecteds(final Vector selectedObjects) {
		// Non-User objects are dropped, and users already holding the chosen mode are left out, so
		// a set only touches users it would alter.
		final Vector v = new Vector(selectedObjects.size());
		for (final Iterator iter = selectedObjects.iterator(); iter.hasNext();) {
			final Object selected = iter.next();
			if (selected instanceof User) {
				final User u = (User) selected;
				if (ivUserStatus != u.getInt("USR_MODE", 0)) {
					v.add(selected);
				}
			}
		}
		return v;
	}

	/**
	 * Editing needs CHANGE_USER, a common group, no own account in the selection, and only alive
	 * and visible users.
	 */
	private boolean activePossible(final Vector<User> v) {
		if ((v == null) || v.isEmpty()
				|| !Privileges.hasPrivilege("CHANGE_USER")) {
			return false;
		}
		final String group = IDObject.commonGroup(v);
		if (group == null) {
			return false;
		}
		final long myID = UserManager.getIDOFUser();
		final String myGroup = UserManager.getUser().getGroup();
		// Selected users are removed from the group's guru list as they are checked. For example,
		// with two gurus in the group and both selected, the list ends up empty and editing is
		// refused.
		final Vector<User> gurus = UserManager.getGurus(group, true);

		for (final Iterator iter = v.iterator(); iter.hasNext();) {
			final User u = (User) iter.next();
			if (u.getID() == myID && u.getGroup().equals(myGroup)) {
				// den eigenen Status nicht aendern
				return false;
			}
			if (!u.isAliveAndVisible()) {
				return false;
			}
			gurus.remove(u);
		}
		// mindestens ein nicht selektierter Guru muss bleiben
		if (gurus.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void adaptToVector(final Vector v) {

		if (v == null || v.isEmpty()) {
			setToNonApplicable();
		} else {
			ivChanged = false;
			ivUserStatus = IDObject.getCommonIntValue(v, "USR_MODE", 0, -1);
			if (ivUserStatus == -1) {
				ivStatus = ChangeSensitive.ST_MUTIPLE;
			} else {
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

	@Override
	public String getValueLabel() {
		return User.getStringForStatus(ivUserStatus);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		final InspectorPanel ip = getMatchingPanel();
		if (ip != null) {
			final Vector<User> users = ip.ivSelObjects;

			if (activePossible(users)) {
				String[] choices = null;
				// Only the three client kinds tested here get a choice list; for any other kind
				// choices stays null and the button does nothing.
				if (MausoleumClient.isRegular()) {
					choices = NewUserRequester.CHOICES_REGULAR;
				} else if (MausoleumClient.isHeadOfService()) {
					choices = NewUserRequester.CHOICES_HEAD_OF_SERVICE;
				} else if (MausoleumClient.isHeadOfTGService()) {
					choices = NewUserRequester.CHOICES_HEAD_OF_TGSERVICE;
				}
				if (choices != null) {
					final int ind = AllgChoiceRequester.getIndexAnswer(
							Inspector.getInspector(), Babel.get("STATUS"),
							choices);
					if (ind != -1) {
						final int chosenValue = User
								.getStatusForString(choices[ind]);

						// Picking the current mode leaves the field unchanged; a different mode is
						// stored so that getAffecteds and the label use it.
						final boolean ungleich = chosenValue != ivUserStatus;
						if (ungleich) {
							ivUserStatus = chosenValue;
							changed(ungleich);
							setTextAccordingly();
						}
					}
				}
			}
		}
	}

}
