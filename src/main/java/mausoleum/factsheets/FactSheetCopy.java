package mausoleum.factsheets;

import java.util.Vector;

/**
 * A fact sheet kept as it was laid out: its print elements (starting at y 0) and height. It is
 * shown again by FactSheetFactSheetCopy, which places the elements where the sheet is to begin.
 */
public class FactSheetCopy
{
	public final Vector ivElements;
	public final int ivHeight;
	/** Where the elements begin now; they are moved, not copied, when shown elsewhere. */
	int ivTop = 0;

	/**
	 * The given Vector is copied, so later changes to the caller's Vector do not reach this copy.
	 */
	public FactSheetCopy(Vector elements, int height)
	{
		ivElements = new Vector(elements);
		ivHeight = height;
	}
}
