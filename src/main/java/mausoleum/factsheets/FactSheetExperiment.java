/*
 * Builds the fact sheet of one experiment as label/value lines under a standard heading and ends
 * with its description as a long text sector. Each step takes the running y and returns the y
 * below what it placed.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.experiment.Experiment;
import mausoleum.ui.UIDef;

/**
 * Factsheet for experiments: name, result type, unit, possible values and description.
 */
public class FactSheetExperiment extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof Experiment)
		{
			Experiment exp = (Experiment) object;
			y = createStandardStartLines(exp, Babel.get("FS_EX_FOR_EXPERIMENT") + " " + exp.getName(""), y, rx, width, target, null, sonderVorspann);
			y = addLine(Babel.get("FS_EX_TYPE"), exp.getExperimentTypeString(), rx, y, target);
			y = addStringAttrLine(Babel.get("FS_EX_UNIT"), exp, Experiment.UNIT, rx, y, target);
			String poss = exp.getPossValuesString(null, true);
			// The possible-values block is left out when the string is null, empty or only blanks.
			if (poss != null && poss.trim().length() != 0)
			{
				y = addLongText(Babel.get("FS_EX_VALUES"), poss, rx, width - rx, y, target, null, null);
			}
			// Adds a gap between the value lines and the description sector.
			y += 15;
			y = addLongStringSector(Babel.get("FS_DESCRIPTION"), exp.getString(Experiment.DESCRIPTION, null), y, width, target);
		}
		return y;
	}
}
