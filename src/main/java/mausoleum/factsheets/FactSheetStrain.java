/*
 * Lays out a strain's fact sheet: start lines with the strain name, a colour swatch, an optional
 * coat-colour swatch, an optional mating limit, the ear tag prefix and the description sector.
 * addColorLine is package-wide and also draws the colour swatch of FactSheetUser.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashSet;
import java.util.Vector;

import mausoleum.gui.ColorManager;
import mausoleum.mouse.CoatColor;
import mausoleum.strain.Strain;
import mausoleum.ui.UIDef;

/**
 * Factsheet for strains: name, colour, coat colour, mating limit, ear tag prefix and description.
 */
public class FactSheetStrain extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		int rx = 120 + UIDef.INNER_RAND;
		if (object instanceof Strain)
		{
			Strain strain = (Strain) object;
			y = createStandardStartLines(strain, Babel.get("FS_ST_FOR_STRAIN") + " " + strain.getString(Strain.NAME, ""), y, rx, width, target, null, sonderVorspann);

			// The eight spaces give the swatch its width. A strain without a colour adds nothing,
			// because addColorLine returns y unchanged for null.
			y = addColorLine(Babel.get("FS_COLOR"), "        ", (Color) strain.get(Strain.COLOR), rx, y, target);
			// Integer.MIN_VALUE here and -1 below serve as "not set" defaults, so an unset coat
			// colour or mating limit leaves its line out. A mating limit of 0 is still printed.
			int cc = strain.getInt(Strain.COAT_COLOR, Integer.MIN_VALUE);
			if (cc != Integer.MIN_VALUE)
			{
				y = addColorLine(Babel.get("COAT_COLOR"), " " + CoatColor.getDescr(cc, true, "") + " ", CoatColor.getColor(cc), rx, y, target);
			}
			int matlim = strain.getInt(Strain.MAT_LIMIT, -1);
			if (matlim != -1)
			{
				y = addLine(Babel.get("FS_MATLIM"), Integer.toString(matlim), rx, y, target);
			}
			y = addStringAttrLine(Babel.get("FS_ETPREFIX"), strain, Strain.EARTAG_PREFIX, rx, y, target);
			y += 15;
			y = addLongStringSector(Babel.get("FS_DESCRIPTION"), strain.getString(Strain.DESCRIPTION, null), y, width, target);
		}
		return y;
	}

	/** A label and a framed text on the given colour, as the mouse sheet shows the coat colour. */
	static int addColorLine(String label, String text, Color c, int rx, int y, Vector target)
	{
		if (c == null)
		{
			return y;
		}
		// The row has 3 units above, the font size plus 2, and 3 below. With a 10-point font, y
		// advances by 3 + 12 + 3 = 18.
		y += 3;
		target.addElement(PrintElementFactSheet.getTextElement(0, y, label, STANDARD_FONT));
		PrintElementFactSheet pen = PrintElementFactSheet.getTextElement(rx, y, text, FETT_FONT, c, 0);
		pen.ivBorderColor = Color.black;
		// The text colour is derived from the swatch colour by ColorManager.
		pen.ivForeground = ColorManager.getForegroundColorForBackground(c);
		pen.ivFramed = true;
		target.addElement(pen);
		return y + STANDARD_FONT.getSize() + 2 + 3;
	}
}
