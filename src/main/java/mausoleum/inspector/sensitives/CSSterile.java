/*
 * Inspector control for the fertility variant of mice. adaptToVector first reads the common sex
 * into ivCSex, which later decides which choice table actionPerformed offers. A selection of mixed
 * sex sets status -4. Otherwise the first mouse's variant is taken, and status -2 is set if any
 * other mouse differs.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;

/**
 * Spezieller Sensitive fuer die Sterilitaetsvariante einer Maus.
 * Der Sensi kuemmert sich um das Commonannehmen fuer mehrere Maeuse.
 */
public class CSSterile extends CSAllg {

//-----------------------------------------------------------------------------+
	private static String[] cvFemaleChoices = {
		Babel.get("FERTILE"),
		Babel.get("STERILE") };
	private static String[] cvMaleChoices = {
		Babel.get("FERTILE"),
		Babel.get("STERILE"),
		Babel.get("VASECTOMIZED")};

	/**
	 * Each int table is parallel to its choice table. The female values 0 and 128 also appear at
	 * the same positions in the male tables, so getValueLabel can use the male tables for both
	 * sexes.
	 */
	private static final int[] MALE_INTS = {
		0,
		128,
		64 };
	private static final int[] FEMALE_INTS = {
		0,
		128 };

//-----------------------------------------------------------------------------+
	private int ivValue;
	private int ivCSex;

//-----------------------------------------------------------------------------+
	public CSSterile(InspectorPanel ip) {
		super(ip, Babel.get("FERTILITY"));
		ivValue = 0;
		ivCSex = -1;
	} 

	public String getValueForCommand() {
		return Integer.toString(ivValue);
	}
	
	@SuppressWarnings("unchecked")
	public boolean isAllowed(Vector mice) {
		// -1 serves as both the default and the mixed marker here, so only a selection whose mice
		// all share a sex value passes.
		if(Mouse.getCommonSex(mice, -1, -1)!=-1) return true;
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		InspectorPanel ip = getMatchingPanel();
		if (ip != null && ip.hasSelection()) {
			int ivRememberValue = ivValue;
			int ivRememberStatus = ivStatus;
			// Only ivCSex 1 gets the three male choices, including vasectomized. Every other sex
			// value gets the two female choices.
			String[] choices = (ivCSex == 1) ? cvMaleChoices : cvFemaleChoices;
			int[] ints = (ivCSex == 1) ? MALE_INTS : FEMALE_INTS;
			int ind = AllgChoiceRequester.getIndexAnswer(Inspector
					.getInspector(), Babel.get("FERTILITY"), choices);
			if (ind != -1) {
				ivValue = ints[ind];
				ivStatus = -3;
				setTextAccordingly();
				// The status is compared as well as the value. For example, mice with variants 0
				// and 128 give status -2 and value 0, and picking fertile (0) still counts as a
				// change because the status moves to -3.
				changed(ivValue != ivRememberValue
						|| ivStatus != ivRememberStatus);
			}
		}
	}

	@Override	
	@SuppressWarnings("unchecked")
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}
//-----------------------------------------------------------------------------+
	@Override
	@SuppressWarnings("unchecked")
	public void adaptToVector(Vector v) {
		ivCSex = Mouse.getCommonSex(v, -1, -1);
		if(v!=null && !v.isEmpty()) {
			if(!isAllowed(v)) {
				ivStatus = -4;
				ivValue = 0;
				setTextAccordingly();
				changed(false);
			} else {
				// Every element is cast to Mouse. The value shown for a mixed selection is the
				// first mouse's variant.
				int compVal = ((Mouse)v.firstElement()).getSexVariant(0);
				ivStatus = -3;
				ivValue = compVal;
				if(v.size()>1) {
					for(int i=1; i<v.size(); i++) {
						int nv = ((Mouse)v.elementAt(i)).getSexVariant(0);
						if(compVal!=nv) ivStatus = -2;
					}
				}
				setTextAccordingly();
				changed(false);
			}
		} else {
			setToNonApplicable();
		}
    }
//-----------------------------------------------------------------------------+
	@Override
	public String getValueLabel() {
		return StringHelper.getStringForInt(ivValue, MALE_INTS, cvMaleChoices, false, "?"); 
	} 

}
