/*
 * Writes the tasks held by mice and cages as one sheet row per task and rebuilds TaskExtended
 * objects from such rows. On export, handle writes the owner's IDO_ID and a type code (1 for
 * Mouse, 2 for Cage) on every row, and each other field only when it is non-zero or non-null. On
 * import, readSonderLine fills a fresh TaskExtended from the row by header name. It then appends
 * the task to the owner's vector in HT_MOUSE_TASKS or HT_CAGE_TASKS inside sonderObjects, chosen
 * by the type code. The type code written by handle is therefore what routes a task back on
 * reading.
 */
package mausoleum.server.export;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.HashMap;
import java.util.Vector;

import jxl.Sheet;
import jxl.write.WritableSheet;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;

public class TasksSheet implements SpecialHandler, SonderObjectReader {
	public static final String SHEET_NAME = "tasks";
	private static final String HEADER_OBJECT_ID = "OBJECT_ID";
	private static final String HEADER_OBJECT_TYPE = "OBJECT_TYPE";
	private static final String HEADER_DUE_DATE = "DUE_DATE";
	private static final String HEADER_TIME_PREFERENCE = "TIME_PREFERENCE";
	private static final String HEADER_DESCRIPTION = "DESCRIPTION";
	private static final String HEADER_PSEUDOID = "PSEUDOID";
	private static final String HEADER_STATUS = "STATUS";
	private static final String HEADER_PROC_TYPE = "PROCEDURE";
	private static final String HEADER_ISSUE_MILLIS = "ISSUE_MILLIS";
	private static final String HEADER_ISSUER_ID = "ISSUER_ID";
	private static final String HEADER_ISSUER_GROUP = "ISSUER_GROUP";
	private static final String HEADER_COMMENT = "COMMENT";
	private static final String HEADER_COMPLETOR_ID = "COMPLETOR_ID";
	private static final String HEADER_COMPLETOR_GROUP = "COMPLETOR_GROUP";
	private static final String HEADER_FAVORIT_ID = "FAVORIT_ID";
	private static final String HEADER_FAVORIT_GROUP = "FAVORIT_GROUP";
	private static final String HEADER_COMPLETION_TIMESTAMP = "COMPLETION_TIMESTAMP";

	/**
	 * Shared instance; handle and readSonderLine keep no state between calls.
	 */
	public static SpecialHandler cvHandler = new TasksSheet();

	/**
	 * Unlike the session, strain and user sheets, this column list holds only the task headers,
	 * without the shared HEADERS1 and HEADERS2 blocks.
	 */
	private static final String[] HEADERS = {
			HEADER_OBJECT_ID,
			HEADER_OBJECT_TYPE,
			HEADER_STATUS,
			HEADER_DUE_DATE,
			HEADER_TIME_PREFERENCE,
			HEADER_DESCRIPTION,
			HEADER_PSEUDOID,
			HEADER_PROC_TYPE,
			HEADER_ISSUE_MILLIS,
			HEADER_ISSUER_ID,
			HEADER_ISSUER_GROUP,
			HEADER_COMMENT,
			HEADER_FAVORIT_ID,
			HEADER_FAVORIT_GROUP,
			HEADER_COMPLETOR_ID,
			HEADER_COMPLETOR_GROUP,
			HEADER_COMPLETION_TIMESTAMP };
	/**
	 * Each index equals the header's position in HEADERS. STATUS sits at index 2 although it is
	 * declared later, so reorder both together.
	 */
	private static final int COL_OBJECT_ID = 0;
	private static final int COL_OBJECT_TYPE = 1;
	private static final int COL_STATUS = 2;
	private static final int COL_DUE_DATE = 3;
	private static final int COL_TIME_PREFERENCE = 4;
	private static final int COL_DESCRIPTION = 5;
	private static final int COL_PSEUDOID = 6;
	private static final int COL_PROC_TYPE = 7;
	private static final int COL_ISSUE_MILLIS = 8;
	private static final int COL_ISSUER_ID = 9;
	private static final int COL_ISSUER_GROUP = 10;
	private static final int COL_COMMENT = 11;
	private static final int COL_FAVORIT_ID = 12;
	private static final int COL_FAVORIT_GROUP = 13;
	private static final int COL_COMPLETOR_ID = 14;
	private static final int COL_COMPLETOR_GROUP = 15;
	private static final int COL_COMPLETION_TIMESTAMP = 16;

	/**
	 * Names of the sonderObjects maps that readSonderLine fills: mouse tasks and cage tasks, keyed
	 * by owner ID.
	 */
	public static final String[] SERVED_EXTRA_HASHMAPS = {
			"HT_MOUSE_TASKS",
			"HT_CAGE_TASKS" };

	public static Vector cvCols = null;

	static {
		cvCols = new Vector(20);
		ExcelManager.add(HEADERS, cvCols);
	}

	public int handle(IDObject ido, WritableSheet sheet, int row) {
		// Objects other than mice and cages write nothing and return the row unchanged.
		if (!(ido instanceof Mouse) && !(ido instanceof Cage))
			return row;

		// The task array is looked up under the key the object reports through getTaskKey; a null
		// array writes no rows.
		TaskExtended[] arr = (TaskExtended[]) ido.get(ido.getTaskKey());
		int objType = 0;
		if (ido instanceof Mouse)
			objType = 1;
		if (ido instanceof Cage)
			objType = 2;
		if (arr != null)
			for (int i = 0; i < arr.length; i++) {
				ExcelManager.handle(ido.get("IDO_ID"), row, COL_OBJECT_ID, sheet);
				ExcelManager.handle(new Integer(objType), row, COL_OBJECT_TYPE, sheet);

				// Zero or null fields leave the cell blank, so on reading those fields keep the
				// values of a new TaskExtended.
				if (arr[i].ivStatus != 0)
					ExcelManager.handle(new Integer(arr[i].ivStatus), row, COL_STATUS, sheet);
				if (arr[i].ivDatum != 0)
					ExcelManager.handle(new Integer(arr[i].ivDatum), row, COL_DUE_DATE, sheet);
				if (arr[i].ivTime != 0)
					ExcelManager.handle(new Integer(arr[i].ivTime), row, COL_TIME_PREFERENCE, sheet);
				if (arr[i].ivDescription != null)
					ExcelManager.handle(arr[i].ivDescription, row, COL_DESCRIPTION, sheet);
				if (arr[i].ivPseudoID != 0)
					ExcelManager.handle(new Long(arr[i].ivPseudoID), row, COL_PSEUDOID, sheet);
				if (arr[i].ivProcType != 0)
					ExcelManager.handle(new Integer(arr[i].ivProcType), row, COL_PROC_TYPE, sheet);
				if (arr[i].ivIssueMillis != 0)
					ExcelManager.handle(new Long(arr[i].ivIssueMillis), row, COL_ISSUE_MILLIS, sheet);
				if (arr[i].ivIssuerID != 0)
					ExcelManager.handle(new Long(arr[i].ivIssuerID), row, COL_ISSUER_ID, sheet);
				if (arr[i].ivIssuerGroup != null)
					ExcelManager.handle(arr[i].ivIssuerGroup, row, COL_ISSUER_GROUP, sheet);
				if (arr[i].ivComment != null)
					ExcelManager.handle(arr[i].ivComment, row, COL_COMMENT, sheet);
				if (arr[i].ivFavoritGroup != null)
					ExcelManager.handle(arr[i].ivFavoritGroup, row, COL_FAVORIT_GROUP, sheet);
				if (arr[i].ivFavoritID != 0)
					ExcelManager.handle(new Long(arr[i].ivFavoritID), row, COL_FAVORIT_ID, sheet);
				if (arr[i].ivErledigerGroup != null)
					ExcelManager.handle(arr[i].ivErledigerGroup, row, COL_COMPLETOR_GROUP, sheet);
				if (arr[i].ivErledigerID != 0)
					ExcelManager.handle(new Long(arr[i].ivErledigerID), row, COL_COMPLETOR_ID, sheet);
				// The finish time is written as a Date, and readSonderLine converts it back to
				// milliseconds with getTime.
				if (arr[i].ivFinishMillis != 0)
					ExcelManager.handle(new java.util.Date(arr[i].ivFinishMillis), row, COL_COMPLETION_TIMESTAMP, sheet);

				// Example: a mouse with three tasks starting at row 10 fills rows 10 to 12 and
				// returns 13.
				row++;
			}

		return row;
	}

	public void readSonderLine(Sheet sheet, int row, Vector headers, HashMap sonderObjects) {
		Long objectID = null;

		// read tasks
		TaskExtended taskEx = new TaskExtended();

		// Headers are matched by text, so column order in the sheet does not matter. Blank headers
		// are skipped, and the OBJECT_ID value is held aside until the whole row has been read.
		for (int col = 0; col < headers.size(); col++) {
			String header = (String) headers.elementAt(col);
			if (header == null || header.length() == 0)
				continue;

			if (header.equals(HEADER_OBJECT_ID))
				objectID = (Long) ExcelManager.getObject(sheet, col, row, Long.class);
			else if (header.equals(HEADER_DUE_DATE)) {
				// getInt gets the current field value as its default, so an empty or non-integer
				// cell leaves the field unchanged.
				taskEx.ivDatum = getInt(sheet, col, row, taskEx.ivDatum);
			} else if (header.equals(HEADER_TIME_PREFERENCE)) {
				taskEx.ivTime = getInt(sheet, col, row, taskEx.ivTime);
			} else if (header.equals(HEADER_OBJECT_TYPE)) {
				taskEx.ivObjectType = getInt(sheet, col, row, taskEx.ivObjectType);
			} else if (header.equals(HEADER_STATUS)) {
				taskEx.ivStatus = getInt(sheet, col, row, taskEx.ivStatus);
			} else if (header.equals(HEADER_PROC_TYPE)) {
				taskEx.ivProcType = getInt(sheet, col, row, taskEx.ivProcType);
			} else if (header.equals(HEADER_PSEUDOID)) {
				taskEx.ivPseudoID = getLong(sheet, col, row, taskEx.ivPseudoID);
			} else if (header.equals(HEADER_ISSUE_MILLIS)) {
				taskEx.ivIssueMillis = getLong(sheet, col, row, taskEx.ivIssueMillis);
			} else if (header.equals(HEADER_ISSUER_ID)) {
				taskEx.ivIssuerID = getLong(sheet, col, row, taskEx.ivIssuerID);
			} else if (header.equals(HEADER_ISSUER_GROUP)) {
				taskEx.ivIssuerGroup = (String) ExcelManager.getObject(sheet, col, row, String.class);
			} else if (header.equals(HEADER_COMPLETOR_ID)) {
				taskEx.ivErledigerID = getLong(sheet, col, row, taskEx.ivErledigerID);
			} else if (header.equals(HEADER_FAVORIT_ID)) {
				taskEx.ivFavoritID = getLong(sheet, col, row, taskEx.ivFavoritID);
			} else if (header.equals(HEADER_DESCRIPTION)) {
				taskEx.ivDescription = (String) ExcelManager.getObject(sheet, col, row, String.class);
			} else if (header.equals(HEADER_COMMENT)) {
				taskEx.ivComment = (String) ExcelManager.getObject(sheet, col, row, String.class);
			} else if (header.equals(HEADER_COMPLETOR_GROUP)) {
				taskEx.ivErledigerGroup = (String) ExcelManager.getObject(sheet, col, row, String.class);
			} else if (header.equals(HEADER_FAVORIT_GROUP)) {
				taskEx.ivFavoritGroup = (String) ExcelManager.getObject(sheet, col, row, String.class);
			} else if (header.equals(HEADER_COMPLETION_TIMESTAMP)) {
				// A null result leaves ivFinishMillis at its initial value.
				java.util.Date date = (java.util.Date) ExcelManager.getObject(sheet, col, row, java.util.Date.class);
				if (date != null)
					taskEx.ivFinishMillis = date.getTime();
			}
		}

		// Rows without an object ID are dropped. So are rows whose type code is neither 1 nor 2,
		// because no map is chosen for them.
		if (objectID == null)
			return;

		taskEx.ivObjectID = objectID;

		// tasks
		HashMap hm = null;
		if (taskEx.ivObjectType == 1)
			hm = (HashMap) sonderObjects.get("HT_MOUSE_TASKS");
		else if (taskEx.ivObjectType == 2)
			hm = (HashMap) sonderObjects.get("HT_CAGE_TASKS");

		// A map missing from sonderObjects also drops the task; otherwise tasks for one owner
		// accumulate in sheet order.
		if (hm != null) {
			Vector v = (Vector) hm.get(objectID);
			if (v == null) {
				v = new Vector();
				hm.put(objectID, v);
			}
			v.add(taskEx);
		}
	}

	/**
	 * Reads the cell as Integer through ExcelManager.getObject and returns defVal for null or any
	 * other type. For example, an empty DUE_DATE cell with defVal 0 gives 0.
	 */
	private int getInt(Sheet sheet, int col, int row, int defVal) {
		Object o = ExcelManager.getObject(sheet, col, row, Integer.class);
		if (o != null && o instanceof Integer) {
			Integer inti = (Integer) o;
			return inti.intValue();
		}
		return defVal;
	}

	/**
	 * Same as getInt for Long values, used for the ID, pseudo-ID and issue-time fields.
	 */
	private long getLong(Sheet sheet, int col, int row, long defVal) {
		Object o = ExcelManager.getObject(sheet, col, row, Long.class);
		if (o != null && o instanceof Long) {
			Long longi = (Long) o;
			return longi.longValue();
		}
		return defVal;
	}
}
