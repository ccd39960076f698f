/*
 * Builds the header-to-key map and the column order for the mouse sheet. After a mouse row is
 * read, it attaches the visits, genotypes, strains, tasks and results that the extra sheets
 * collected under that mouse's id. The headers are the Mouse keys with Mouse.MOS_PREFIX cut off,
 * so no separate header array is kept. alterObject relies on the extra sheets having filled
 * sonderObjects before the mouse rows are read.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IndexObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;

import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.visit.Visit;

/**
 * Columns of the "mice" sheet (the key without its prefix is the header). Visits, genotypes,
 * strains, tasks and results of a mouse come from their own sheets, collected before the mice are
 * read.
 */
public class MouseSheet implements ExcelReadAfterBurner
{
	private static final String[] KEYS = { Mouse.BIRTHDAY, Mouse.STARTMODE, Mouse.ENDMODE, Mouse.OWNERS,
			Mouse.OWNER_GROUPS, Mouse.KIDS, Mouse.LINEID, Mouse.LICENSEID, Mouse.LICENSEID2, Mouse.LINE_LICENSEID,
			Mouse.COMMENT, Mouse.ACTCAGES, Mouse.EARTAG, Mouse.SEX, Mouse.FATHER, Mouse.MOTHER, Mouse.FLAG,
			Mouse.PLUG_DATE, Mouse.ALL_PLUG_DATES, Mouse.PLUG_ALERT, Mouse.AN_TAG, Mouse.MAT_LIMIT, Mouse.GEN_FATHER,
			Mouse.GEN_MOTHER, Mouse.GEN_MANUAL, Mouse.ABGESETZT, Mouse.ABGESETZT_MANUAL, Mouse.ROOM, Mouse.COHORTS,
			Mouse.KID_BIRTHDAYS, Mouse.KID_SEXES, Mouse.KID_OTHER_PARENT, Mouse.COAT_COLOR, Mouse.TISSUE_SAMPLES,
			Mouse.PREGNANT_DATE, Mouse.CAME_FROM, Mouse.WENT_TO, Mouse.EARTAG_PREFIX, Mouse.SPECIAL_DATE,
			Mouse.STRESS_LEVELS, Mouse.FOSTER_ID, Mouse.WAS_FOSTER, Mouse.SHIPMENT_ID };

	public static HashMap cvDict = new HashMap(60);

	public static Vector cvCols = new Vector(60);

	static
	{
		ExcelManager.add(ExcelManager.cvDict, cvDict);
		ExcelManager.add(ExcelManager.HEADERS1, cvCols);
		// Unlike the other sheets, this sheet's own headers are added one at a time as they are
		// derived, between ExcelManager.HEADERS1 and ExcelManager.HEADERS2.
		for (int i = 0; i < KEYS.length; i++)
		{
			// substring needs every key to start with MOS_PREFIX; the rest of the key becomes both
			// the dictionary header and the column name.
			String header = KEYS[i].substring(Mouse.MOS_PREFIX.length());
			cvDict.put(header, KEYS[i]);
			cvCols.add(header);
		}
		ExcelManager.add(ExcelManager.HEADERS2, cvCols);
	}

	/**
	 * The Vector an extra sheet collected for the object id under the map key, or null.
	 */
	static Vector getCollected(HashMap sonderObjects, String mapKey, Object id)
	{
		// Returns null both when no extra sheet filled the map under that key and when the map has
		// no entry for this id. The id must equal the key object the extra sheet stored.
		HashMap hm = (HashMap)sonderObjects.get(mapKey);
		return hm == null ? null : (Vector)hm.get(id);
	}

	public void alterObject(IDObject ido, Sheet sheet, int row, Vector headers, HashMap sonderObjects)
	{
		// Without an id nothing can be looked up, so the object stays as it was read.
		Object id = ido.get("IDO_ID");
		if (id == null) return;
		Vector v = getCollected(sonderObjects, ExcelManager.HT_VISITS_BY_MOUSE, id);
		// Each collected list is turned into a typed array. A missing list leaves the attribute
		// untouched instead of clearing it.
		if (v != null) ido.set(Mouse.VISITS, v.toArray(new Visit[v.size()]));
		v = getCollected(sonderObjects, ExcelManager.HT_MOUSE_GENOTYPES, id);
		if (v != null) ido.set(Mouse.LOCUSGENOTYPES, v.toArray(new LocusAndAlleles[v.size()]));
		v = getCollected(sonderObjects, ExcelManager.HT_MOUSE_STRAINS, id);
		if (v != null) ido.set(Mouse.STRAINS, v.toArray(new IndexObject[v.size()]));
		v = getCollected(sonderObjects, ExcelManager.HT_MOUSE_TASKS, id);
		if (v != null) ido.set(Mouse.TASKS_EXT, v.toArray(new TaskExtended[v.size()]));
		v = getCollected(sonderObjects, ExcelManager.HT_MOUSE_RESULTS, id);
		// Results are set as the Vector itself, not as an array like the other four.
		if (v != null) ido.set(Mouse.MRESULTS, v);
	}
}
