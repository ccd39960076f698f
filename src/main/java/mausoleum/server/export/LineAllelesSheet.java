/*
 * Writes and reads the locus-and-alleles pairs of lines as a separate sheet, with one row per
 * pair. On export, handle spreads a line's LIN_LOCIALLELES array over consecutive rows. On import,
 * readSonderLine turns each row back into a LocusAndAlleles and files it under the line id in a
 * map kept in sonderObjects. LineSheet later takes the collected entries from that map and sets
 * them on the matching line.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;
import jxl.write.WritableSheet;

import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;

/**
 * Handler für das special-Speichern der Hashtable LIN_LOCIALLELES
 */
public class LineAllelesSheet implements SpecialHandler, SonderObjectReader
{
	public static final String SHEET_NAME = "line_alleles";

	private static final String HEADER_LINEID = "LINE_ID";
	private static final String HEADER_LOCUSID = "LOCUS_ID";
	private static final String HEADER_ALLELES = "ALLELES";

	/**
	 * Single shared instance of this handler.
	 */
	public static SpecialHandler cvHandler = new LineAllelesSheet();

	private static final String[] HEADERS = new String[]
	{
		HEADER_LINEID,
			HEADER_LOCUSID,
			HEADER_ALLELES,
	};

	/**
	 * Fixed write positions for handle; they match the order of HEADERS.
	 */
	private static final int COL_LINEID = 0;
	private static final int COL_LOCUSID = 1;
	private static final int COL_ALLELES = 2;

	/**
	 * Key in sonderObjects under which the line-id map is stored. LineSheet reads the same key.
	 */
	public static final String[] SERVED_EXTRA_HASHMAPS = new String[] { "HT_LINE_ALLELES" };


	public static Vector cvCols = null;
	static
	{
		// Holds only this sheet's three headers, without ExcelManager.HEADERS1 or HEADERS2.
		cvCols = new Vector(20);
		ExcelManager.add(HEADERS, cvCols);
	}

	/**
	 * Returns the next free row. For example, a line with three pairs written from row 5 fills
	 * rows 5, 6 and 7 and returns 8. An object that is not a line, or that has no pairs, writes
	 * nothing and returns row unchanged.
	 */
	public int handle(IDObject ido, WritableSheet sheet, int row)
	{
		if (!(ido instanceof Line))
		{
			return row;
		}

		Line line = (Line)ido;
		LocusAndAlleles[] arr = (LocusAndAlleles[])line.get("LIN_LOCIALLELES");

		if (arr == null)
		{
			return row;
		}

		for (int i=0; i<arr.length; i++)
		{
			ExcelManager.handle(line.get("IDO_ID"), row, COL_LINEID, sheet);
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
		Long lineID = null;
		String[] alleles = null;

		// Cells are matched by header name, so the column order in the file does not matter. If a
		// header appears twice, the last matching column wins.
		for (int col=0; col<headers.size(); col++)
		{
			String header = (String)headers.elementAt(col);
			if (header == null || header.length() == 0) continue;

			if (header.equals(HEADER_LINEID))
			{
				lineID = (Long)ExcelManager.getObject(sheet, col, row, Long.class);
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

		// A row that lacks any of the three values is skipped without notice.
		if (lineID==null || locusID==null || alleles==null)
		{
			return;
		}

		LocusAndAlleles lal = new LocusAndAlleles();
		lal.ivLocusID = locusID.longValue();
		lal.ivAllele = alleles;

		//sonderObjects enthält HT_LINE_ALLELES
		java.util.HashMap hm = (java.util.HashMap)sonderObjects.get(SERVED_EXTRA_HASHMAPS[0]);
		// sonderObjects must already hold a HashMap under HT_LINE_ALLELES, because it is not
		// created here. Pairs for one line id collect in one Vector in row order.
		java.util.Vector v = (java.util.Vector)hm.get(lineID);
		if (v == null)
		{
			v = new java.util.Vector();
			hm.put(lineID, v);
		}
		v.add(lal);
	}
}
