/*
 * Inspector control for the sex of mice. adaptToVector takes the common sex of the selection
 * through Mouse and stores it as the baseline. actionPerformed offers translated choices and maps
 * the chosen index to its stored number. getCommandValue passes that number on.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;

public class CSSex extends CSAllg {

    private final static String[] CHOICES={
                                        "MALE", 
                                        "FEMALE", 
                                        "UNKNOWN"};
    /**
     * VALS is parallel to CHOICES: male is 1, female is 2 and unknown is 0.
     */
    private final static int[] VALS = { 1,
                                        2,
                                        0};

    private int ivSex;
    private int ivRememberValue;

    public CSSex(InspectorPanel ip) {
        super(ip, Babel.get("SEX"));
    }

	@Override
	public String getCommandValue() {
        return Integer.toString(ivSex);
    }

    @Override
	@SuppressWarnings("unchecked")
	public Vector getAffecteds(Vector selectedObjects) {
        return selectedObjects;
    }

    public int getValue() {
        return ivSex;
    }

	@Override
	@SuppressWarnings("unchecked")
	public void adaptToVector(Vector v) {
        // The default 0 marks unset sex and gives status -1; -1 marks mixed sexes and gives status
        // -2.
        ivSex = Mouse.getCommonSex(v, 0, -1);
        if(ivSex == -1) {
        	ivStatus = -2;
        } else if(ivSex == 0) {
        	ivStatus = -1;
        } else {
        	ivStatus = -3;
        }

        setTextAccordingly();
        ivRememberValue = ivSex;
        changed(false);
    }

    @Override
	public String getValueLabel() {
        return Mouse.translateSex(ivSex);
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("SETSEX"), Babel.get(CHOICES));
        if(ind != -1) {
            // Picking "UNKNOWN" stores 0 but sets status -3, unlike the status -1 that
            // adaptToVector gives for a stored 0.
            ivSex = VALS[ind];
            ivStatus = -3;
            setTextAccordingly();
            changed(ivSex != ivRememberValue);
        }
    }
}
