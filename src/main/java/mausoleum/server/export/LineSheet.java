/*
 * Describes the "lines" sheet: its column headers, a table from each header to a line property
 * name, and a column list that puts its own headers between ExcelManager's leading and trailing
 * headers. A line's loci and alleles are not a column on this sheet. After a line is read,
 * alterObject fetches the pairs that LineAllelesSheet collected for that line id and sets them as
 * LIN_LOCIALLELES. For this to work, the line_alleles rows must already be in sonderObjects when
 * the hook runs.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;

/**
 * Dient zum Export / Import des Linien Datenbestandes
 */
public class LineSheet implements ExcelReadAfterBurner
{
	public static final String SHEET_NAME = "lines";

	private static final String HEADER_NAME               = "NAME";
	private static final String HEADER_COLOR              = "COLOR";
	private static final String HEADER_ENTERERID          = "ENTERER";
	private static final String HEADER_DESCRIPTION        = "DESCRIPTION";
	private static final String HEADER_CHANGEABLE         = "CHANGEABLE";
	private static final String HEADER_MAT_LIMIT		  = "MATURITY_LIMIT";
	private static final String HEADER_AN_TAG			  = "TAG";
	private static final String HEADER_EARTAG_PREFIX	  = "EARTAG_PREFIX";	

	private static final String[] HEADERS = new String[] 
	{
		HEADER_NAME         , HEADER_COLOR,
		HEADER_ENTERERID    , HEADER_DESCRIPTION,
		HEADER_CHANGEABLE	, HEADER_MAT_LIMIT,
		HEADER_AN_TAG		, HEADER_EARTAG_PREFIX,
		//LOCIALLELES wird über den SpecialHandler gespeichert !!!
	};

	//	Zuordnungstabelle eines Spaltennamens zu einem PropertyNamen dieses Datensatzes
	public static HashMap cvDict = null;

	//	Puffer fuer die Hashtables, die bei Eximport gebraucht werden
	public static Vector cvCols = null;

	static
	{
		// Each of the eight headers in HEADERS gets a property name here.
		cvDict = new HashMap(20);
		ExcelManager.add(ExcelManager.cvDict, cvDict);

		cvDict.put(HEADER_NAME, "LIN_NAME");
		cvDict.put(HEADER_COLOR, "LIN_COLOR");
		cvDict.put(HEADER_ENTERERID, "LIN_ENTERER");
		cvDict.put(HEADER_DESCRIPTION, "LIN_DESCRIPTION");
		cvDict.put(HEADER_CHANGEABLE, "LIN_CHANGE");
		cvDict.put(HEADER_MAT_LIMIT, "LIN_MATLIM");
		cvDict.put(HEADER_AN_TAG, "LIN_TAG");
		cvDict.put(HEADER_EARTAG_PREFIX, "LIN_ETPREFIX");
	}

	static
	{
		// Column order is ExcelManager.HEADERS1, then HEADERS, then ExcelManager.HEADERS2.
		cvCols = new Vector(20);
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}

	public LineSheet()
	{
		super();
	}

	/**
	 * Looks up the collected pairs by IDO_ID and copies the Vector into an array in the same
	 * order. For example, three rows read for line id 12 become a three-element array. It returns
	 * without change when the object is not a line, has no IDO_ID, the map is missing, or the map
	 * holds nothing for that id. In those cases the line keeps whatever LIN_LOCIALLELES it had.
	 */
	public void alterObject(IDObject ido, Sheet sheet, int row, Vector headers, HashMap sonderObjects)
	{
		if (!(ido instanceof Line))
		{
			return;
		}

		Line line = (Line)ido;
		Long id = (Long)line.get("IDO_ID");
		if (id == null)
		{
			return;
		}
		HashMap hm = (HashMap)sonderObjects.get(LineAllelesSheet.SERVED_EXTRA_HASHMAPS[0]);
		if (hm == null)
		{
			return;
		}
		Vector v = (Vector)hm.get(id);
		if (v == null)
		{
			return;
		}
		LocusAndAlleles[] lalarr = new LocusAndAlleles[v.size()];
		for (int i=0; i<v.size(); i++)
		{
			lalarr[i] = (LocusAndAlleles)v.elementAt(i);
		}
		line.set("LIN_LOCIALLELES", lalarr);
	}
}
