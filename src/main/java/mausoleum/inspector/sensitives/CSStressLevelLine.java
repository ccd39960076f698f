/*
 * Inspector field for a line's minimum or maximum stress level, selected by the constructor flag.
 * adaptToVector reads LIN_DEFSTR from all selected lines. For the maximum variant it raises that
 * value to the level taken from the lines' rules. Only the minimum variant can be edited, through
 * a choice requester.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.line.Line;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.requester.AllgChoiceRequester;

public class CSStressLevelLine extends CSAllg {
	/**
	 * Sentinels: NULL_VALUE for no level and MULTIPLE_VALUE for differing levels; levels at or
	 * below DELETE_VALUE get an empty label.
	 */
	public static final int	NULL_VALUE		= -2;
	public static final int	MULTIPLE_VALUE	= -1;
	public static final int	DELETE_VALUE	= 0;

	private int				ivStressLevel;
	private int				ivRememberValue;
	private final boolean	ivShowMinimum;

	public CSStressLevelLine(InspectorPanel ip, boolean showMinimum) {
		super(ip, Babel.get(showMinimum ? "LINE_MINIMAL_STRESS_LEVEL" : "LINE_MAXIMAL_STRESS_LEVEL"));
		ivShowMinimum = showMinimum;
	}

	@Override
	public String getCommandValue() {
		return Integer.toString(ivStressLevel);
	}

	public int getValue() {
		return ivStressLevel;
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(Vector v) {
		// The two sentinels passed here are the same ones the status mapping below checks for.
		ivStressLevel = IDObject.getCommonIntValue(v, "LIN_DEFSTR", NULL_VALUE, MULTIPLE_VALUE);
		
		// Only the maximum variant, and only when the stored levels do not differ, is merged with
		// rule levels.
		if(ivStressLevel != MULTIPLE_VALUE && !ivShowMinimum) {// Belastungsgrad
			int ruleLevel = NULL_VALUE;
			// The loop stops early once two lines disagree on their rule level.
			for (int i = 0; i < v.size() && ruleLevel != MULTIPLE_VALUE ; i++) {
				Line line = (Line) v.elementAt(i);
				int lev = line.getMaxStressLevelFromRules(NULL_VALUE);
				if(i == 0) {
					ruleLevel = lev;
				} else if (lev != ruleLevel) {
					ruleLevel = MULTIPLE_VALUE;
				}				
			}
			
			// The rule level wins when no level is stored or when it is higher; for example stored
			// 2 with rule 3 shows 3, and a MULTIPLE_VALUE rule level (-1) never beats a stored
			// level but does replace a missing one (-2).
			if(ivStressLevel == NULL_VALUE || ruleLevel > ivStressLevel)
			{
				ivStressLevel = ruleLevel;
			}
		}
		
		if (ivStressLevel == MULTIPLE_VALUE) {
			ivStatus = -2;
		} else if (ivStressLevel == NULL_VALUE) {
			ivStatus = -1;
		} else {
			ivStatus = -3;
		}
		setTextAccordingly();
		// Remembered so that actionPerformed reports a change only for a different level.
		ivRememberValue = ivStressLevel;
		changed(false);
	}

	@Override
	public String getValueLabel() {
		return ivStressLevel > DELETE_VALUE ? StringHelper.getStringForInt(ivStressLevel, Stress.STRESS_INTS,
				Stress.STRESS_BABELS, true, "") : "";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicks on the maximum variant do nothing.
		if (ivShowMinimum) {
			int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("STRESS_LEVEL"),
					Stress.getLineStressChoices());
			if (ind != -1) {
				// The requester index is used directly as an index into STRESS_INTS_OHNE_NOT_DEF,
				// so that array and getLineStressChoices() must list levels in the same order.
				ivStressLevel = Stress.STRESS_INTS_OHNE_NOT_DEF[ind];
				ivStatus = -3;
				setTextAccordingly();
				changed(ivStressLevel != ivRememberValue);
			}
		}
	}
}
