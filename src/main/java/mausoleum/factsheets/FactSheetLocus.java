/*
 * Builds the fact sheet of one locus: heading, its alleles one per line with the wild type marked,
 * chromosome kind, optional Ensembl and MGI links, then the description and allele description
 * sectors.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.locus.Locus;
import mausoleum.ui.UIDef;

/**
 * Factsheet for loci: name, alleles (wild type marked), chromosome, database links and
 * description.
 */
public class FactSheetLocus extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof Locus)
		{
			Locus locus = (Locus) object;
			y = createStandardStartLines(locus, Babel.get("FS_LO_FOR_LOCUS") + " " + locus.getName(""), y, rx, width, target, null, sonderVorspann);

			String wt = locus.getString(Locus.WT_ALLEL, null);
			String[] alleles = (String[]) locus.get(Locus.ALLELES);
			if (alleles != null)
			{
				for (int i = 0; i < alleles.length; i++)
				{
					// The alias is what is shown, but the wild-type check below compares the
					// stored allele name.
					String allel = locus.getAlias(alleles[i]);
					if (alleles[i].equals(wt))
					{
						allel += " (" + Babel.get("FS_LO_WT") + ")";
					}
					// Only the first allele carries the label, the others line up below it.
					y = addLine(i == 0 ? Babel.get("FS_LO_ALLELES") : "", allel, rx, y, target);
				}
			}
			// An unset autosomal flag counts as false and shows the Y chromosome label.
			y = addLine(Babel.get("FS_LO_CHROMOSOME"), Babel.get(locus.getBoolean(Locus.AUTOSOMAL, false) ? "FS_LO_AUTOSOMAL" : "FS_LO_Y_CHROMOSOME"), rx, y, target);

			String ensembl = locus.getString(Locus.ENSEMBL_NAME, null);
			// A blank or missing identifier is skipped. The link is built from the trimmed value,
			// while the untrimmed value is shown.
			if (ensembl != null && ensembl.trim().length() != 0)
			{
				y = addLine("Ensembl", ensembl, rx, y, target, null, IDObjectMerker.getEnsemblLink(ensembl.trim(), null));
			}
			String mgi = locus.getString(Locus.MGI_NAME, null);
			if (mgi != null && mgi.trim().length() != 0)
			{
				y = addLine("MGI", mgi, rx, y, target, null, IDObjectMerker.getMGILink(mgi.trim(), null));
			}
			// Adds a gap before the two text sectors, which follow one after the other.
			y += 15;
			y = addLongStringSector(Babel.get("FS_DESCRIPTION"), locus.getString(Locus.DESCRIPTION, null), y, width, target);
			y = addLongStringSector(Babel.get("FS_LO_ALLEL_DESC"), locus.getString(Locus.ALLEL_DESC, null), y, width, target);
		}
		return y;
	}
}
