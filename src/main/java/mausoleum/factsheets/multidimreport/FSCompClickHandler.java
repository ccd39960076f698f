/*
 * Turns clicks on comparison factsheet cells into a selection and gathers the objects behind it.
 * handleClick updates the shared selection vector in place, then collectFromPEs asks
 * getLieferanten which elements supply data. getLieferanten marks those elements by setting their
 * backgrounds. collectFromPEs then merges the objects linked from them. The origo point splits the
 * sheet so that a selected header cell stands for the cells in its column or row.
 */
package mausoleum.factsheets.multidimreport;

import de.mellerel.netobjects.objectstore.IDObject;

import java.awt.Cursor;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

import mausoleum.factsheets.IDObjectMerker;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.ui.UIDef;

/**
 * 
 * for the "comp"(aring) factsheet type
 */
public class FSCompClickHandler {

	/**
	 * Returns null when pe is not type 3, leaving the selection untouched; otherwise returns the
	 * merged objects of the updated selection.
	 */
	public static Vector handleClick(PrintElementFactSheet pe, boolean ctrlDown, Vector selecteds, JFrame jf,
			Point origo, Vector elements) {

		Vector toset = null;

		if (pe.ivType == 3) {

			// remember this pe if it was selected by mouse

			if (!ctrlDown) { // strg not pressed
				// A plain click on an element that is already selected keeps the whole
				// multi-selection.
				if (!selecteds.contains(pe)) {
					selecteds.clear();
					selecteds.add(pe);
				}
			}

			else { // strg is pressed
				if (selecteds.contains(pe)) {
					selecteds.remove(pe);
				} else {
					selecteds.add(pe);
				}
			}

			toset = collectFromPEs(selecteds, jf, origo, elements);
		}

		return toset;
	}

	public static Vector collectFromPEs(Vector selectedPrintElements, JFrame jf, Point origo, Vector allElements) {

		Vector toset = null;



		jf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {



			// Keyed by identifier string, so an object reached through several elements appears
			// once.
			HashMap objects = new HashMap();

			Vector lieferanten = getLieferanten(selectedPrintElements, origo, allElements);

			for (Iterator iter = lieferanten.iterator(); iter.hasNext();) {

				PrintElementFactSheet oldPE = (PrintElementFactSheet) iter.next();

				Vector v = IDObjectMerker.getObjectsFromLink(oldPE.ivLink);
				if (v != null) {

					for (Iterator iter2 = v.iterator(); iter2.hasNext();) {
						IDObject ido = (IDObject) iter2.next();
						objects.put(ido.getIdentifierString(), ido);
					}

				}
			}

			// If anything above throws, toset stays null and null is returned; the cursor is still
			// reset below.
			toset = new Vector();
			toset.addAll(objects.values());

		} catch (Exception ex) {
		}
		jf.setCursor(Cursor.getDefaultCursor());

		return toset;
	}

	private static Vector getLieferanten(Vector selectedPrintElements, Point origo, Vector allElements) {

		Vector res = new Vector();

		// Clears every highlight first, so only the current selection and its supplied cells end
		// up marked.
		for (Iterator iter = allElements.iterator(); iter.hasNext();) {
			PrintElementFactSheet pe = (PrintElementFactSheet) iter.next();
			pe.ivBackground = null;

		}

		// A selected element left of and above origo matches no branch and contributes nothing.
		for (Iterator iter2 = selectedPrintElements.iterator(); iter2.hasNext();) {
			PrintElementFactSheet pe = (PrintElementFactSheet) iter2.next();

			if (origo == null) {
				res.add(pe);
				pe.ivBackground = UIDef.SELECTED_BACKGROUND;
			}

			else if (pe.ivX >= origo.x && pe.ivY >= origo.y) {
				res.add(pe);
				pe.ivBackground = UIDef.SELECTED_BACKGROUND;
			}

			else if (pe.ivX >= origo.x && pe.ivY < origo.y) {
				// A cell right of origo but above it acts as a column header: it is highlighted
				// but not collected; the band below it is collected instead.
				pe.ivBackground = UIDef.SELECTED_BACKGROUND;
				// Band shrinks one unit per side: ivX 100, width 50 gives minx 101, maxx 149,
				// excluding touching neighbour columns.
				int minx = pe.ivX + 1;
				int maxx = minx + pe.ivWidth - 2;
				int miny = pe.ivY + pe.ivHeight + 1;
				int maxy = Integer.MAX_VALUE;

				for (Iterator iter = allElements.iterator(); iter.hasNext();) {

					PrintElementFactSheet pe2 = (PrintElementFactSheet) iter.next();

					if (pe2.isWithin(minx, maxx, miny, maxy)) {
						res.add(pe2);
						pe2.ivBackground = UIDef.SELECTED_BACKGROUND_TRANSP;
					}

				}

			}

			else if (pe.ivX < origo.x && pe.ivY >= origo.y) {

				// Row header case mirrors the column case, collecting elements to the right within
				// the cell's height.
				pe.ivBackground = UIDef.SELECTED_BACKGROUND;

				int minx = pe.ivX + pe.ivWidth + 1;
				int maxx = Integer.MAX_VALUE;
				int miny = pe.ivY + 1;
				int maxy = miny + pe.ivHeight - 2;

				for (Iterator iter = allElements.iterator(); iter.hasNext();) {

					PrintElementFactSheet pe2 = (PrintElementFactSheet) iter.next();

					if (pe2.isWithin(minx, maxx, miny, maxy)) {
						res.add(pe2);
						pe2.ivBackground = UIDef.SELECTED_BACKGROUND_TRANSP;
					}

				}

			}


		}

		return res;


	}
}
