package mausoleum.factsheets;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Factsheet for a FactSheetCopy: adds the kept elements again, moved to begin at y.
 */
public class FactSheetFactSheetCopy extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof FactSheetCopy)
		{
			FactSheetCopy copy = (FactSheetCopy) object;
			// ivTop records where the shared elements stand now. The shift is relative to that:
			// from ivTop 0 to y 200 gives dy 200, and a later showing at y 50 gives dy -150.
			int dy = y - copy.ivTop;
			for (Iterator iter = copy.ivElements.iterator(); iter.hasNext();)
			{
				PrintElementFactSheet pen = (PrintElementFactSheet) iter.next();
				pen.translateY(dy);
				target.add(pen);
			}
			// The same element objects were moved, so this new position must be recorded for the
			// next showing.
			copy.ivTop = y;
			y += copy.ivHeight;
		}
		return y;
	}
}
