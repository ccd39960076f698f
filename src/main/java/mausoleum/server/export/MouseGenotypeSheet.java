/*
 * Writes and reads the locus-and-alleles genotypes of mice as a separate sheet, with one row per
 * pair. On export, handle spreads a mouse's MOS_LOCUSGENOTYPES array over consecutive rows. On
 * import, readSonderLine rebuilds a LocusAndAlleles from each row and files it under the mouse id
 * in a map kept in sonderObjects.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;
import jxl.write.WritableSheet;

import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;

/**
 * Handler für das special-Speichern der Hashtable MOS_LOCUSGENOTYPES
 */
public class MouseGenotypeSheet implements SpecialHandler, SonderObjectReader
{
	public static final String SHEET_NAME = "mouse_genotypes";

	private static final String HEADER_MOUSEID = "MOUSE_ID";
	private static final String HEADER_LOCUSID = "LOCUS_ID";
	private static final String HEADER_ALLELES = "ALLELES";

	/**
	 * Single shared instance of this handler.
	 */
	public static SpecialHandler cvHandler = new MouseGenotypeSheet();

	private static final String[] HEADERS = new String[]
	{
		HEADER_MOUSEID,
			HEADER_LOCUSID,
			HEADER_ALLELES,
	};

	/**
	 * Fixed write positions for handle; they match the order of HEADERS.
	 */
	private static final int COL_MOUSEID = 0;
	private static final int COL_LOCUSID = 1;
	private static final int COL_ALLELES = 2;

	/**
	 * Key in sonderObjects under which the mouse-id map is stored.
	 */
	public static final String[] SERVED_EXTRA_HASHMAPS = new String[] { "HT_MOUSE_GENOTYPES" };


	public static Vector cvCols = null;
	static
	{
		// Holds only this sheet's three headers, without ExcelManager.HEADERS1 or HEADERS2.
		cvCols = new Vector(20);
		ExcelManager.add(HEADERS, cvCols);
	}

	/**
	 * Returns the next free row. For example, a mouse with two genotypes written from row 10 fills
	 * rows 10 and 11 and returns 12. An object that is not a mouse, or that has no genotypes,
	 * writes nothing and returns row unchanged.
	 */
	public int handle(IDObject ido, WritableSheet sheet, int row)
	{
		if (!(ido instanceof Mouse))
		{
			return row;
		}

		Mouse mouse = (Mouse)ido;
		LocusAndAlleles[] arr = (LocusAndAlleles[])mouse.get("MOS_LOCUSGENOTYPES");

		if (arr == null)
		{
			return row;
		}

		for (int i=0; i<arr.length; i++)
		{
			ExcelManager.handle(mouse.get("IDO_ID"), row, COL_MOUSEID, sheet);
			// A locus id of 0 leaves the LOCUS_ID cell of that row empty.
			if (arr[i].ivLocusID != 0)
			{
				ExcelManager.handle(new Long(arr[i].ivLocusID), row, COL_LOCUSID, sheet);
			}
			ExcelManager.handle(arr[i].ivAllele, row, COL_ALLELES, sheet);
			row ++;
		}

		return row;
	}

	public void readSonderLine(jxl.Sheet sheet, int row, java.util.Vector headers, java.util.HashMap sonderObjects)
	{
		Long locusID = null;
		Long mouseID = null;
		String[] alleles = null;

		// Cells are matched by header name rather than position. If a header appears twice, the
		// last matching column wins.
		for (int col=0; col<headers.size(); col++)
		{
			String header = (String)headers.elementAt(col);
			if (header == null || header.length() == 0) continue;

			if (header.equals(HEADER_MOUSEID))
			{
				mouseID = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
			}
			else if (header.equals(HEADER_LOCUSID))
			{
				locusID = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
			}
			else if (header.equals(HEADER_ALLELES))
			{
				alleles = (String[])ExcelManager.getObject(sheet, col, row, String[].class);
			}
		}

		// A row missing the mouse id, the locus id or the alleles adds nothing.
		if (mouseID==null || locusID==null || alleles==null)
		{
			return;
		}

		LocusAndAlleles lal = new LocusAndAlleles();
		lal.ivLocusID = locusID.longValue();
		lal.ivAllele = alleles;

		//sonderObjects enthält HT_MOUSE_GENOTYPES
		java.util.HashMap hm = (java.util.HashMap)sonderObjects.get(SERVED_EXTRA_HASHMAPS[0]);
		// sonderObjects must already hold a HashMap under HT_MOUSE_GENOTYPES, because it is not
		// created here. Pairs for one mouse id collect in one Vector in row order.
		java.util.Vector v = (java.util.Vector)hm.get(mouseID);
		if (v == null)
		{
			v = new java.util.Vector();
			hm.put(mouseID, v);
		}
		v.add(lal);
	}
}
