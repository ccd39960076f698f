/*
 * Inspector control for the maturity limit kept on mice, lines and strains, each under its own
 * field. adaptToVector finds the limit common to the whole selection, sets the status and stores
 * the value as the baseline. actionPerformed asks for a new limit within the Standards range and
 * compares the result with that baseline. DELETE_VALUE stands for removing the limit, and
 * NULL_VALUE for no or mixed values.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.requester.Requester;
import mausoleum.strain.Strain;
import mausoleum.util.Standards;

public class CSMatLim extends CSAllg {

	public static final int NULL_VALUE = -2;
	public static final int DELETE_VALUE = -1;

	private int ivValue = NULL_VALUE;
	private int ivRememberValue = NULL_VALUE;

	public static int getNewMatLimit(int aktVal, int defVal) {
		// The prompt shows the allowed range taken from Standards.cvMaturityMinValue and
		// cvMaturityMaxValue. The caller passes DELETE_VALUE as defVal, so that value comes back
		// when no number is given.
		return Requester.getInt(Inspector.getInspector(), new StringBuffer(String.valueOf(Babel.get("SPECIFYMATLIM"))).append(" [").append(Standards.cvMaturityMinValue).append(" - ").append(Standards.cvMaturityMaxValue).append("]").toString(), aktVal, aktVal > 0, defVal, true, null);
	}

	public CSMatLim(InspectorPanel ip) {
		super(ip, Babel.get("MATLIM"));
	}

	public int getValue() {
		return ivValue;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		InspectorPanel ip = getMatchingPanel();
		if (ip != null && ip.hasSelection()) {
			int returnVal = getNewMatLimit(ivValue, DELETE_VALUE);
			if (returnVal != DELETE_VALUE) {
				// 0 means the limit is to be removed
				if (returnVal != 0) {
					try {
						// A value outside the range shows an alert and returns early, so the
						// stored value, status and change flag stay untouched.
						if (returnVal >= Standards.cvMaturityMinValue && returnVal <= Standards.cvMaturityMaxValue) {
							ivValue = returnVal;
						} else {
							Alert.showAlert(Babel.get("MATLIM_INVALID"), true);
							return;
						}
					} catch (Exception e1) {
					}
				} else {
					ivValue = DELETE_VALUE;
				}
				ivStatus = -3;
				setTextAccordingly();
				changed(ivRememberValue != ivValue);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void adaptToVector(Vector v) {
		if (v != null && !v.isEmpty()) {
			getCommonMatLim(v);
			setTextAccordingly();
			ivRememberValue = ivValue;
			changed(false);
		} else {
			setToNonApplicable();
		}
	}

	@Override
	public String getValueLabel() {
		return (ivValue == DELETE_VALUE) ? Babel.get("DELETEMATLIM") : Integer.toString(ivValue);
	}

	public void setLabel(String label) {
		super.setLabel(label);
	}

	@SuppressWarnings("unchecked")
	private void getCommonMatLim(Vector v) {
		int matlim = NULL_VALUE;
		if (v != null && !v.isEmpty()) {
			// The first object's limit is the reference, and every later object must match it. A
			// mismatch sets status -2 and NULL_VALUE right away. Objects that are not a mouse,
			// line or strain read as NULL_VALUE.
			matlim = getMatLim((IDObject) v.elementAt(0), NULL_VALUE);
			if (v.size() > 1) {
				for (int i = 1; i < v.size(); i++) {
					if (matlim != getMatLim((IDObject) v.elementAt(i), NULL_VALUE)) {
						ivStatus = -2;
						ivValue = NULL_VALUE;
						return;
					}
				}
			}
		}
		// A whole selection with no limit set ends here with status -1. A shared real limit, for
		// example 60 on every object, gives status -3 and value 60.
		if (matlim == NULL_VALUE) {
			ivStatus = -1;
			ivValue = NULL_VALUE;
		} else {
			ivStatus = -3;
			ivValue = matlim;
		}
	}

	private static int getMatLim(IDObject ido, int defVal) {
		if (ido instanceof Mouse) {
			Mouse m = (Mouse) ido;
			return m.getInt("MOS_MATLIM", defVal);
		} else if (ido instanceof Line) {
			Line l = (Line) ido;
			return l.getInt("LIN_MATLIM", defVal);
		} else if (ido instanceof Strain) {
			Strain s = (Strain) ido;
			return s.getInt("STR_MATLIM", defVal);
		}
		return defVal;
	}
}
