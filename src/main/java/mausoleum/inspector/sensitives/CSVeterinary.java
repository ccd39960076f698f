/*
 * Shows and sets a yes/no veterinary flag for the selection. adaptToVector computes the common
 * USR_VET value and remembers it, together with whether the values were mixed. actionPerformed
 * asks for yes or no and compares the pick against that remembered state to decide whether the
 * field is changed. getValue gives the current choice as "1" or "0".
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.AllgChoiceRequester;

public class CSVeterinary extends CSAllg {

	/**
	 * Index 0 means yes and index 1 means no, matching the switch in actionPerformed.
	 */
	private final static String[] CHOICES = { "YES", "NO" };

	private boolean ivValue = true;
	/**
	 * Snapshot taken in adaptToVector so that later picks can be compared against what was read.
	 */
	private boolean ivRememberValue = true;
	private boolean ivRememberMultiple = false;

	public CSVeterinary(final InspectorPanel ip) {
		super(ip, Babel.get("VETERINARY"));
	}

	public String getValue() {
		if (ivValue)
			return "1";
		else
			return "0";
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		final InspectorPanel ip = getMatchingPanel();
		if (ip != null && ip.hasSelection()) {
			final int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(),
					Babel.get("VETERINARY"), Babel.get(CHOICES));
			if (ind != -1) {

				// Either pick makes the status set, replacing a previous mixed or unset status.
				switch (ind) {
					case 0: {
						ivStatus = ChangeSensitive.ST_SET;
						ivValue = true;
					}
						break;
					case 1: {
						ivStatus = ChangeSensitive.ST_SET;
						ivValue = false;
					}
						break;
					default:
						break;
				}
				setTextAccordingly();
				// A change is reported if the values read on adapt were mixed or the chosen value
				// differs.
				changed(ivRememberMultiple || (ivValue ^ ivRememberValue));
			}
		}
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(Vector v) {

		if (v == null || v.isEmpty()) {
			setToNonApplicable();
		} else {
			// Nur Users geben hier true
			getCommonAccesibility(v);
			setTextAccordingly();
			ivRememberValue = ivValue;
			ivRememberMultiple = ivStatus == ChangeSensitive.ST_MUTIPLE;
			changed(false);
		}
	}

	@Override
	public String getValueLabel() {
		return ivValue ? Babel.get("YES") : Babel.get("NO");
	}

	/**
	 * Ermittelt den gemeinsamen Veterinaer-Wert und setzt Status und Wert.
	 */
	private void getCommonAccesibility(final Vector v) {
		if (v == null || v.isEmpty()) {
			ivStatus = ChangeSensitive.ST_UNSET;
			ivValue = false;
			return;
		}
		// The first object's value is kept as ivValue even when later objects differ. For example,
		// a vet user followed by a non-vet user gives mixed status with ivValue true.
		final boolean compVal = isVeterinary((IDObject) v.elementAt(0));
		ivStatus = ChangeSensitive.ST_SET;
		ivValue = compVal;
		if (v.size() > 1) {
			for (int i = 1; i < v.size(); i++) {
				final boolean nv = isVeterinary((IDObject) v.elementAt(i));
				if (compVal != nv) {
					ivStatus = ChangeSensitive.ST_MUTIPLE;
					return;
				}
			}
		}
	}

	/**
	 * Liefert bei Usern den Veterinaer-Wert, bei anderen IDObjects immer false.
	 */
	private static boolean isVeterinary(final IDObject ido) {

		if (ido instanceof User) {
			return ((User) ido).getBoolean("USR_VET", false);
		} else {
			return false;
		}
	}

}
