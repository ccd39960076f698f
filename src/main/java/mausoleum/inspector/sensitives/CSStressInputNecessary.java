/*
 * Inspector field for a yes/no flag stored in each license's LIC_NMB attribute, which the user
 * switches through a two-choice requester. adaptToVector decides whether the field applies at all,
 * loads the shared flag and remembers both it and whether the licenses disagreed. actionPerformed
 * compares the new choice against that remembered state to decide whether to report a change.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.license.License;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.requester.AllgChoiceRequester;

public class CSStressInputNecessary extends CSAllg {
	/**
	 * Babel keys for the requester; answer index 0 sets the flag to true, index 1 to false.
	 */
	private static final String[]	CHOICES			= { "MANDATORY", "NOT_MANDATORY" };

	/**
	 * Value used for a license without an LIC_NMB entry and for an empty list.
	 */
	private static final boolean	DEFAULT_VAL		= false;
	private boolean					ivValue			= true;
	private boolean					ivRememberValue	= true;
	/**
	 * True when the loaded licenses disagreed, so that any later choice counts as a change.
	 */
	private boolean					ivRememberMultiple	= false;

	public CSStressInputNecessary(InspectorPanel ip) {
		super(ip, Babel.get("LIC_STRESS_INPUT_NECCESSARY"));
	}

	/**
	 * Encodes the flag as "1" or "0".
	 */
	public String getValue() {
		if (ivValue)
			return "1";
		return "0";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		InspectorPanel ip = getMatchingPanel();
		if (ip == null || !ip.hasSelection())
			return;
		int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(),
				Babel.get("LIC_STRESS_INPUT_NECCESSARY"), Babel.get(CHOICES));
		// -1 means the requester was dismissed, so nothing changes.
		if (ind == -1)
			return;

		switch (ind) {
		case 0: {
			ivStatus = -3;
			ivValue = true;
			break;
		}
		case 1: {
			ivStatus = -3;
			ivValue = false;
			break;
		}
		default :
		}
		setTextAccordingly();
		// A change is reported when the loaded values differed or the choice differs from the
		// loaded value.
		changed(ivRememberMultiple || (ivValue ^ ivRememberValue));
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(Vector v) {
		// Not applicable when TierSchutz.belastungNeeded() is false or nothing is selected.
		if (!TierSchutz.belastungNeeded() || v == null || v.isEmpty()) {
			setToNonApplicable();
			return;
		}
		boolean all0k = true;
		for (Iterator iterator = v.iterator(); iterator.hasNext();) {
			License license = (License) iterator.next();
			// A single license that does not allow this input makes the whole field not
			// applicable.
			if (!TierSchutz.isForcedStressReportInputPossible(license)) {
				setToNonApplicable();
				return;
			}
			// A license that refuses command changes keeps the field visible, but setState below
			// then makes it passive.
			if (!license.mayAttributeBeChangedByCommand())
				all0k = false;
		}
		getCommonStressInput(v);
		setTextAccordingly();
		ivRememberValue = ivValue;
		ivRememberMultiple = ivStatus == -2;
		// Editable only if every license accepts command changes and the user holds
		// LIC_SET_STRESS_INPUT.
		setState(all0k && Privileges.hasPrivilege("LIC_SET_STRESS_INPUT"));
		changed(false);
	}

	@Override
	public String getValueLabel() {
		return ivValue ? Babel.get(CHOICES[0]) : Babel.get(CHOICES[1]);
	}

	private void getCommonStressInput(Vector v) {
		if (v == null || v.isEmpty()) {
			ivStatus = -1;
			ivValue = DEFAULT_VAL;
			return;
		}
		IDObject ido = (IDObject) v.elementAt(0);
		boolean compVal = ido.getBoolean("LIC_NMB", DEFAULT_VAL);

		ivStatus = -3;
		ivValue = compVal;

		if (v.size() > 1) {
			for (int i = 1; i < v.size(); i++) {
				ido = (IDObject) v.elementAt(i);
				boolean nv = ido.getBoolean("LIC_NMB", DEFAULT_VAL);

				// The first mismatch sets -2 and stops, leaving ivValue at the first license's
				// flag; for example true, true, false gives -2 with ivValue true.
				if (compVal != nv) {
					ivStatus = -2;
					return;
				}
			}
		}
	}

}
