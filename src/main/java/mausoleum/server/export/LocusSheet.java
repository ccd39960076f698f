/*
 * Describes the "loci" sheet for export and import as plain tables, with no read or write hooks.
 * It holds ten column headers, a table naming the locus property behind each header, and the full
 * column list. Static initializers fill both when the class loads, so any code reading cvDict or
 * cvCols sees them complete.
 */
package mausoleum.server.export;

import java.util.HashMap;
import java.util.Vector;

/**
 * Dient zum Export / Import des Locus Datenbestandes
 */
public class LocusSheet
{
	public static final String SHEET_NAME = "loci";

	private static final String HEADER_NAME               = "NAME";
	private static final String HEADER_ENSEMBL_NAME       = "ENSEMBL";
	private static final String HEADER_MGI_NAME           = "MGI";
	private static final String HEADER_ENTERERID          = "ENTERER";
	private static final String HEADER_AUTOSOMAL          = "AUTOSOMAL";
	private static final String HEADER_ALLELES            = "ALLELES";
	private static final String HEADER_DESCRIPTION        = "DESCRIPTION";
	private static final String HEADER_ALLEL_DESC         = "ALLELE_DESCR"; 
	private static final String HEADER_WT_ALLEL           = "WT_ALLEL";
	private static final String HEADER_ALLEL_DICT         = "ALLELE_ALIASES";

	/**
	 * The order here sets where the locus columns sit in cvCols, between ExcelManager.HEADERS1 and
	 * ExcelManager.HEADERS2.
	 */
	private static final String[] HEADERS = new String[] 
	{
		HEADER_NAME            ,	 HEADER_ENSEMBL_NAME       ,   HEADER_MGI_NAME               ,
		HEADER_ENTERERID       ,	 HEADER_AUTOSOMAL          ,   HEADER_ALLELES                ,
		HEADER_DESCRIPTION     ,	 HEADER_ALLEL_DESC         ,   HEADER_WT_ALLEL               ,
		HEADER_ALLEL_DICT      ,
	};

	//	Zuordnungstabelle eines Spaltennamens zu einem PropertyNamen dieses Datensatzes
	public static HashMap cvDict = null;

	//	Puffer fuer die Hashtables, die bei Eximport gebraucht werden
	public static Vector cvCols = null;

	static
	{
		// Keys are the header strings. A new column needs both an entry in HEADERS and a mapping
		// here, or it has no property name.
		cvDict = new HashMap(20);
		ExcelManager.add(ExcelManager.cvDict, cvDict);

		// All ten headers map one to one to LOC_ property names.
		cvDict.put(HEADER_NAME                 ,   "LOC_NAME");
		cvDict.put(HEADER_ENSEMBL_NAME         ,   "LOC_ENSEMBL_NAME");
		cvDict.put(HEADER_MGI_NAME             ,   "LOC_MGI_NAME");
		cvDict.put(HEADER_ENTERERID            ,   "LOC_ENTERER");
		cvDict.put(HEADER_AUTOSOMAL            ,   "LOC_AUTOSOMAL");
		cvDict.put(HEADER_ALLELES              ,   "LOC_ALLELES"); 
		cvDict.put(HEADER_DESCRIPTION          ,   "LOC_DESCRIPTION");
		cvDict.put(HEADER_ALLEL_DESC           ,   "LOC_ALLEL_DESC");
		cvDict.put(HEADER_WT_ALLEL             ,   "LOC_WT_ALLEL");
		cvDict.put(HEADER_ALLEL_DICT           ,   "LOC_ALLEL_DICT");
	}

	static
	{
		// Columns are added as ExcelManager.HEADERS1, then HEADERS, then ExcelManager.HEADERS2.
		cvCols = new Vector(20);
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		ExcelManager.add(HEADERS, cvCols);
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}	
}
