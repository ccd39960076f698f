/*
 * Inspector field for the stress level of the selected mice, in one of two modes chosen at
 * construction: the life level or the death level. adaptToVector shows the common level and
 * decides whether editing is allowed. actionPerformed fills ivStressByMouse with per-mouse levels
 * from KnubbelSelector. appendCommand then turns that map into one MOSStressLevel line per mouse.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.actions.line.KnubbelSelector;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.Stress;

public class CSStressLevelMouse extends CSAllg {
	public static final int	NULL_VALUE		= -2;
	public static final int	MULTIPLE_VALUE	= -1;

	private final boolean	ivResponsibleForStressInLife;
	private int				ivStressLevel;
	/**
	 * Per-mouse levels picked in actionPerformed and read by appendCommand; a mouse without an
	 * entry produces no command line.
	 */
	public HashMap<Mouse, Integer> ivStressByMouse = new HashMap<>();

	public CSStressLevelMouse(InspectorPanel ip, boolean responsibleForStressInLife) {
		super(ip, Babel.get(responsibleForStressInLife ? "STRESS_LEVEL_LIFE" : "STRESS_LEVEL_EXPERIMENT"));
		ivResponsibleForStressInLife = responsibleForStressInLife;
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(Vector v) {
		ivStressLevel = getCommonStressValue(v, NULL_VALUE, MULTIPLE_VALUE);
		// A common level of 0 is shown the same as no level (status -1).
		if (ivStressLevel == 0) {
			ivStressLevel = NULL_VALUE;
		}

		if (ivStressLevel == MULTIPLE_VALUE) {
			ivStatus = -2;
		} else if (ivStressLevel == NULL_VALUE) {
			ivStatus = -1;
		} else {
			ivStatus = -3;
		}

		// Editing needs MOS_DEFINE_STRESS_LEVELS; for an empty selection that privilege alone
		// decides.
		boolean allowed = Privileges.hasPrivilege("MOS_DEFINE_STRESS_LEVELS");
		if (allowed && v != null && !v.isEmpty()) {
			if (ivResponsibleForStressInLife) { // Lebenszeit
				allowed = Mouse.areMiceTouchable(v);
			} else { // Versuch
				// In this mode dead mice may be touched, but any living mouse blocks editing; the
				// loop stops as soon as allowed turns false.
				allowed = Mouse.areMiceTouchableInclDeads(v);
				for (Iterator iterator = v.iterator(); iterator.hasNext() && allowed;) {
					Mouse mouse = (Mouse) iterator.next();
					if (mouse.isAlive()) {
						allowed = false;
					}

				}
			}
		}

		setTextAccordingly();
		setState(allowed);
		changed(false);
	}

	@Override
	public void appendCommand(Vector idObjects, StringBuffer msb) {
		HashMap<Mouse, Integer> levelsByMouse = ivStressByMouse;
		for (Iterator iterator = idObjects.iterator(); iterator.hasNext();) {
			Mouse mouse = (Mouse) iterator.next();
			Integer level = levelsByMouse.get(mouse);
			if (level != null) {
				// Each line is the keyword, the mouse id, the level and then 0 for the life mode
				// or 1 for the other mode; for example "MOSStressLevel 17 3 0".
				msb.append("MOSStressLevel").append(" ");
				msb.append(mouse.getID()).append(" ");
				msb.append(level.intValue()).append(" ");
				msb.append(ivResponsibleForStressInLife ? 0 : 1).append("\n"); // 0 == Lebenszeit, 1 == Versuch
			}
		}
	}

	@Override
	public String getValueLabel() {
		return ivStressLevel >= 0 ? StringHelper.getStringForInt(ivStressLevel, Stress.STRESS_INTS,
				Stress.STRESS_BABELS, true, "") : "";
	}

	/**
	 * Returns nullValue for a null or empty list, the shared level when all mice agree, and
	 * errorValue at the first disagreement; for example levels 2, 2, 3 give errorValue.
	 */
	private int getCommonStressValue(Vector mice, int nullValue, int errorValue) {
		int tmpValue = nullValue;

		if (mice == null || mice.isEmpty()) {
			return tmpValue;
		}

		boolean first = true;

		for (Iterator iter = mice.iterator(); iter.hasNext();) {
			Mouse mouse = (Mouse) iter.next();
			int val = ivResponsibleForStressInLife ? mouse.getMouseLifeStressLevel() : mouse.getMouseDeathStressLevel();
			if (first) {
				tmpValue = val;
				first = false;
			} else if (tmpValue != val) {
				return errorValue;
			}
		}

		return tmpValue;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		InspectorPanel ip = getMatchingPanel();
		Vector selObjects = ip.ivSelObjects;
		// The map is handed over and inspected afterwards; an empty map means nothing was chosen,
		// so no change is reported.
		KnubbelSelector.getStressLevelsForMice(selObjects, -1, true, true, true, ivStressByMouse,
				ivResponsibleForStressInLife);
		if (!ivStressByMouse.isEmpty()) {
			ivStatus = -3;
			changed(true);
		}
	}
}
