/*
 * Builds the fact sheet of one line: heading, colour, breeder flag, its loci with allele strings
 * and links, licence, mating limit, stress level, ear tag prefix and description. Linked objects
 * are looked up by ID in the line's own group, and optional values are skipped when absent.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashSet;
import java.util.Vector;

import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.ui.UIDef;

/**
 * Factsheet for lines: name, colour, loci with their alleles, licence, mating limit, stress
 * level, ear tag prefix and description.
 */
public class FactSheetLine extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof Line)
		{
			Line line = (Line) object;
			String lgroup = line.getGroup();
			y = createStandardStartLines(line, Babel.get("FS_LI_FOR_LINE") + " " + line.getName(""), y, rx, width, target, null, sonderVorspann);

			y = FactSheetStrain.addColorLine(Babel.get("FS_COLOR"), "        ", (Color) line.get(Line.COLOR), rx, y, target);
			if (line.isBreeder())
			{
				y = addLine("", Babel.get("FS_LI_BREEDER"), rx, y, target);
			}

			// Each entry pairs a locus ID with alleles. Loci not found in the store are left out.
			LocusAndAlleles[] lal = (LocusAndAlleles[]) line.get(Line.LOCIALLELES);
			if (lal != null)
			{
				for (int i = 0; i < lal.length; i++)
				{
					Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive(14, lal[i].ivLocusID, lgroup, null, false);
					if (locus != null)
					{
						// The row shows the locus name followed by its allele string for this line
						// in brackets, and links to the locus.
						y = addLine(i == 0 ? Babel.get("FS_LI_LOCI") : "", locus.getName("") + " [" + locus.getAllelString(lal[i]) + "]", rx, y, target, null, IDObjectMerker.getLink(locus, null));
					}
				}
			}

			long licID = line.getLong(Line.LICENSEID, 0);
			// A licence ID of 0 or less means no licence, and no lookup is made.
			License license = licID > 0 ? (License) ObjectStore.getObjectDeadOrAlive(16, licID, lgroup, null, false) : null;
			if (license != null)
			{
				y = addLine(Babel.get("FS_M_LICENSE"), license.getBrowseName(), rx, y, target, null, IDObjectMerker.getLink(license, null));
			}
			// A value of -1 means no mating limit, so the line is left out. The stress level below
			// follows the same rule.
			int matlim = line.getInt(Line.MAT_LIMIT, -1);
			if (matlim != -1)
			{
				y = addLine(Babel.get("FS_MATLIM"), Integer.toString(matlim), rx, y, target);
			}
			int stress = line.getMaxStressLevel(true, -1);
			if (stress != -1)
			{
				y = addLine(Babel.get("FS_LI_STRESS"), Integer.toString(stress), rx, y, target);
			}
			y = addStringAttrLine(Babel.get("FS_ETPREFIX"), line, Line.EARTAG_PREFIX, rx, y, target);
			y += 15;
			y = addLongStringSector(Babel.get("FS_DESCRIPTION"), line.getString(Line.DESCRIPTION, null), y, width, target);
		}
		return y;
	}
}
