/*
 * Shows a panel whose only tab is a snapshot tab added regardless of service group. Setting
 * values, creating, removing and building actions are all refused. The mice it offers are
 * collected from the currently selected cages.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.util.ActionBundleSimple;

public class InspectorPanelWedding extends InspectorPanel{
	private static final long serialVersionUID = -8072351413983640004L;

	public InspectorPanelWedding() {
		super(4, "WEDDING");

		addMouseTabIndependentOfServiceGroup(Babel.get("WEDDINGSNAPSHOT"), null);
	}
	public String getSetCommand(Vector changeSensitives, Vector idObjects) {
		return null;
	}

	public ActionBundleSimple createActionBundle() {
		return null;
	}

	public boolean isSetAllowed() {
		return false;
	}
	public boolean doNew(boolean withExecution) {
		return false;
	}
	public boolean doRemove(boolean withExecution) {
		return false;
	}

    public void disableFields() {
    }

	public Vector getMatchingMice() {
		Vector erg = new Vector();
		// Each selected object is cast to Cage, and every cage appends its current mice to one
		// shared result vector. This loop does not filter out duplicates.
		for (int i=0;i<ivSelObjects.size();i++) {
			Cage c = (Cage) ivSelObjects.elementAt(i);
			c.addActualMice(erg);
		}
		return erg;
	}
}
