/*
 * Shows and edits the browse name of exactly one selected object; any other selection size makes
 * the field non-applicable and blank. The inherited text field supplies editing, change colouring
 * and the set call.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.InspectorPanel;

public class CSTextFieldName extends CSTextField {
	
	
	private static final long serialVersionUID = 4561L;

	private String ivVal = "";

	public CSTextFieldName(final InspectorPanel ip) {

		super(ip, Babel.get("NAME"));
		// A name may not be cleared, so the inherited requester rejects a blank entry and shows an
		// alert instead.
		ivEmptyAllowed = false;
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(final Vector v) {

		ivVal = "";
		if (v != null && v.size() == 1) {
			if (v.firstElement() instanceof IDObject) {
				final IDObject ido = (IDObject) v.firstElement();
				final String s = ido.getBrowseName();
				if (s == null) {
					ivStatus = ChangeSensitive.ST_UNSET;
				} else {
					ivStatus = ChangeSensitive.ST_SET;
					ivVal = s;
				}
			}
		} else {
			setToNonApplicable();
		}
		setText(ivVal);
	}

}
