/*
 * Inspector field for the strain of the selected mice. adaptToVector reads each mouse's MOS_STRAIN
 * array to find a shared value. actionPerformed lets the user pick a replacement through the
 * strain dialog built by selectStrain. The loaded array is kept in ivRememberValue so that a later
 * pick can be reported as a change, and both the command string and the displayed text come from
 * ivValue.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.Mouse;
import mausoleum.requester.strain.StrainSelector;
import mausoleum.strain.Strain;
import mausoleum.strain.StrainManager;

public class CSStrain extends CSAllg {
	/**
	 * Empty array that selectStrain returns when no group is known, the dialog is not confirmed,
	 * or the dialog throws; callers read length zero as "do nothing", which differs from null.
	 */
	private static final IndexObject[]				NIX_MACHEN_VAL	= new IndexObject[0];

	/**
	 * Current strain array; null goes with status -1 (no strain) or -2 (differing strains).
	 */
	private IndexObject[]							ivValue			= null;
	private IndexObject[]							ivRememberValue	= null;

	public CSStrain(InspectorPanel ip) {
		super(ip, Babel.get("STRAIN"));
	}

	@Override
	public String getCommandValue() {
		return IndexObject.getTransportString(ivValue);
	}

	@Override
	public String getValue(String group) {
		return IndexObject.getDisplayString(ivValue, group, 8, false, false, true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		InspectorPanel ip = getMatchingPanel();
		// The group shared by all selected objects, or null when there is no panel; without a
		// group selectStrain opens no dialog and returns the empty array.
		String group = ip == null ? null : IDObject.commonGroup(ip.ivSelObjects);
		IndexObject[] res = selectStrain(group);

		// An empty result leaves the current value untouched, while a null result is stored and
		// shows as no strain.
		if (res != null && res.length == 0)
			return;
		ivValue = res;

		if (ivValue == null)
			ivStatus = -1;
		else
			ivStatus = -3;

		setTextAccordingly();
		// The check compares references with the array remembered at load time, not array
		// contents.
		changed(!(ivRememberValue == ivValue));
	}

	/**
	 * Builds the choice list from the group's strains, sorted, and shows it in a StrainSelector;
	 * returns its ivRes when confirmed, otherwise NIX_MACHEN_VAL. Exceptions from the dialog are
	 * caught and also yield NIX_MACHEN_VAL.
	 */
	public static IndexObject[] selectStrain(String group) {
		if (group != null) {
			Vector sv = StrainManager.cvInstance.getActualObjectVector(group, true, true);

			Collections.sort(sv);

			Vector names = new Vector();
			Vector ids = new Vector();
			if (sv != null) {
				Iterator iter = sv.iterator();
				while (iter.hasNext()) {
					Strain strain = (Strain) iter.next();
					// Only alive and visible strains are offered, and names and ids are added
					// together so their indices stay aligned.
					if (strain.isAliveAndVisible()) {
						names.add(strain.getBrowseName());
						ids.add(strain.get("IDO_ID"));
					}
				}
			}
			
			try {
				StrainSelector ss = new StrainSelector(Inspector.getInspector(), names, ids, true, true);
				if (ss.ivWarOK) {
					return ss.ivRes;
				}
			} catch (Exception e) {
			}
		}
		return NIX_MACHEN_VAL;
	}

	@Override
	public void adaptToVector(Vector v) {
		getCommonMouseStrain(v);
		// Remembered after loading so actionPerformed can compare the user's pick against it.
		ivRememberValue = ivValue;
		setTextAccordingly();
		changed(false);
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public String getValueLabel() {
		InspectorPanel ip = getMatchingPanel();
		String group = ip == null ? null : IDObject.commonGroup(ip.ivSelObjects);
		// Without a common group the label is empty.
		if (group != null) {
			return IndexObject.getDisplayString(ivValue, group, 8, false, false, true);
		} else
			return "";
	}

	// status -1: no strain, -2: differing strains, -3: common strain
	private void getCommonMouseStrain(Vector v) {
		// Starts from "no strain", so an empty selection or one without a common group ends with
		// status -1 and a null value.
		ivValue = null;
		ivStatus = -1;

		if (v == null || v.isEmpty())
			return;

		String group = IDObject.commonGroup(v);
		if (group != null) {
			for (int i = 0; i < v.size(); i++) {
				Mouse mausi = (Mouse) v.elementAt(i);
				IndexObject[] arr = (IndexObject[]) mausi.get("MOS_STRAIN");
				// The first mouse sets the reference; for example strains A, A, B give status -3
				// after two mice, then -2 with a null value after the third.
				if (i == 0) {
					ivValue = arr;
					if (arr == null) {
						ivStatus = -1;
					} else {
						ivStatus = -3;
					}
				} else if (!IndexObject.match(ivValue, arr)) {
					ivValue = null;
					ivStatus = -2;
				}
			}
		}
	}

}
