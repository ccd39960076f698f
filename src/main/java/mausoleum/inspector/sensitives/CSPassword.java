/*
 * Inspector control for setting a password on exactly one selected object. actionPerformed gets a
 * verified password, stores it through StringHelper.encrypt and marks the control changed. The
 * label reflects whether a change is pending.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.user.PWDoubleTextRequester;

public class CSPassword extends CSAllg {

    private String ivValue = null;

    public CSPassword(InspectorPanel ip) {
        super(ip, Babel.get("PASSWORD"));
    }

    public String getValue() {
        return ivValue;
    }

    @SuppressWarnings("unchecked")
	public Vector getAffecteds(Vector selectedObjects) {
        return selectedObjects;
    }

    public void actionPerformed(ActionEvent e) {
        String s = PWDoubleTextRequester.getVerifiedPassword(Inspector.getInspector());
        if(s != null) {
        	ivStatus = -3;
        	// changed(true) must run before setTextAccordingly, because the label is chosen from
        	// ivChanged.
        	ivValue = StringHelper.encrypt(s);
        	changed(true);
        	setTextAccordingly();
        }
    }

	@SuppressWarnings("unchecked")
	public void adaptToVector(Vector v) {
		// Any selection other than exactly one object makes the control non-applicable.
		if (v.size() != 1) {
			setToNonApplicable();
		} else {
			ivStatus = -3;
			changed(false);
			setTextAccordingly();
		}
	}

    public void setTextAccordingly() {
        this.setLabel(ivChanged ? Babel.get("PASSWORDCHANGED") : Babel.get("CHANGEPASSWORD"));
    }

}
