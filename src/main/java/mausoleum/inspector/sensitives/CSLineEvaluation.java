/*
 * Inspector control for the LIN_EVAL evaluation status of the selected objects. adaptToVector
 * reads their common value, sets the status from it and stores it as the baseline. actionPerformed
 * asks TierSchutz for a new status and reports a change only when the result differs from that
 * baseline. getValueLabel shows the value through TierSchutz.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.tierschutz.TierSchutz;

public class CSLineEvaluation extends CSAllg {

    private static final int NULL_VALUE = 0;
    private static final int MULTIPLE_VALUE = -1;

    private int ivEvaluationType;
    private int ivRememberValue;

    public CSLineEvaluation(InspectorPanel ip) {
        super(ip, Babel.get("TS_LINE_UNDER_EVALUATION"));
    }

    @Override
	public String getCommandValue() {
        return Integer.toString(ivEvaluationType);
    }

    public int getValue() {
        return ivEvaluationType;
    }

    @Override
	@SuppressWarnings("unchecked")
	public Vector getAffecteds(Vector selectedObjects) {
        return selectedObjects;
    }

    @Override
	@SuppressWarnings("unchecked")
	public void adaptToVector(Vector v) {
        // The call yields 0 when the field is unset and -1 when the selected objects disagree.
        // These give status -1 and -2, and any other value gives status -3.
        ivEvaluationType = IDObject.getCommonIntValue(v, "LIN_EVAL", NULL_VALUE, MULTIPLE_VALUE);
        if(ivEvaluationType == MULTIPLE_VALUE) {
        	ivStatus = -2;
        } else if(ivEvaluationType == NULL_VALUE) {
        	ivStatus = -1;
        } else {
        	ivStatus = -3;
        }

        setTextAccordingly();
        ivRememberValue = ivEvaluationType;
        changed(false);
    }

    @Override
	public String getValueLabel() {
        return TierSchutz.getEvaluationDescr(ivEvaluationType);
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        // -1 comes back when no new status is to be set; then the value, status and change flag
        // stay as they were.
        int newEvalType = TierSchutz.getLineEvaluationStatusToSet(ivEvaluationType, MULTIPLE_VALUE);
        if(newEvalType != MULTIPLE_VALUE) {
            ivEvaluationType = newEvalType;
            ivStatus = -3;
            setTextAccordingly();
            changed(ivEvaluationType != ivRememberValue);
        }
    }
}
