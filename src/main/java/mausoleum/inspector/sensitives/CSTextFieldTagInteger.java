/*
 * Shows the integer stored under one tag when exactly one object is selected. A missing value
 * shows 0 with status unset, and any other selection size makes the field non-applicable and shows
 * 0.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Vector;

import mausoleum.inspector.InspectorPanel;

public class CSTextFieldTagInteger extends CSTextField {

	private static final long serialVersionUID = 4561L;

	private final String ivTAG;

	public CSTextFieldTagInteger(final InspectorPanel ip, final String tag,
			final String prefix) {

		super(ip, prefix);
		ivTAG = tag;
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(final Vector v) {

		int i = 0;
		if (v != null && v.size() == 1) {
			if (v.firstElement() instanceof IDObject) {
				final IDObject ido = (IDObject) v.firstElement();

				// The tag's value is cast to Integer, so it is expected to be stored as that type
				// under ivTAG.
				final Integer inti = (Integer) ido.get(ivTAG);
				if (inti == null) {
					ivStatus = ChangeSensitive.ST_UNSET;
				} else {
					ivStatus = ChangeSensitive.ST_SET;
					i = inti.intValue();
				}
			}
		} else {
			setToNonApplicable();
		}
		setInt(i);
	}

}
