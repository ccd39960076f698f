/*
 * Parses one '|'-separated line from the server into an immutable record of a group object. The
 * record holds its id within the group, a Base64-decoded name and document info, a service id, and
 * whether it may be imported into the service. toString gives the short label with a "[S] " mark
 * for objects already in the service. Sorting compares names ignoring case.
 */
package mausoleum.inspector.actions.usergroup;

import de.mellerel.netobjects.tools.Base64Manager;

import mausoleum.helper.Zeile;

public class BasicObjectMerker implements Comparable
{
	/**
	 * Column positions in the line; RackMerker continues from column 5.
	 */
	public static final int COL_ID_IN_GROUP					= 0;
	public static final int COL_NAME_IN_GROUP				= 1;
	public static final int COL_DOC_INFO				= 2; // Base64
	public static final int COL_SERVICE_ID					= 3;
	public static final int COL_SERVICE_IMPORTABLE			= 4;

	public final long ivIDInGroup;
	public final String ivNameInGroup;
	public final String ivDocumentInfo;
	public final long ivServiceID;
	public final boolean ivServiceImportable;

	public BasicObjectMerker(String line)
	{
		Zeile z = new Zeile(line, '|');

		// Missing or unparsable ids fall back to -1, which elsewhere means "not in the service".
		// For example "12|..|..|-1|1" gives id 12, no service id and importable true.
		ivIDInGroup = z.getLong(COL_ID_IN_GROUP, -1L);
		ivNameInGroup = Base64Manager.getDecodedString(z.getString(COL_NAME_IN_GROUP, ""));
		ivDocumentInfo = Base64Manager.getDecodedString(z.getString(COL_DOC_INFO, ""));
		ivServiceID = z.getLong(COL_SERVICE_ID, -1L);
		// Only "1" and "0" are mapped; anything else, or a missing column, yields false.
		ivServiceImportable = z.getBoolean(COL_SERVICE_IMPORTABLE, "1", "0", false);
	}

	@Override
	public String toString()
	{
		return (new StringBuffer(" "))
			.append((ivServiceID != -1) ? "[S] ":"")
			.append(ivNameInGroup)
			.append(" ").toString();
	}

	public String toLongString()
	{
		StringBuilder msb = new StringBuilder();
		msb.append(" ").append((ivServiceID != -1) ? "[S] ":"")
			.append(ivNameInGroup).append("\n");
		msb.append("    ivIDInGroup: ").append(ivIDInGroup).append("\n");
		msb.append("    ivDocumentInfo: ").append(ivDocumentInfo).append("\n");
		msb.append("    ivServiceID: ").append(ivServiceID).append("\n");
		msb.append("    ivServiceImportable:").append(ivServiceImportable).append("\n");
		return msb.toString();
	}

	/**
	 * Non-merker arguments compare as equal (0), so the ordering is only meaningful among merkers.
	 */
	public int compareTo(Object arg0)
	{
		if (arg0 instanceof BasicObjectMerker)
		{
			BasicObjectMerker bom = (BasicObjectMerker) arg0;
			return ivNameInGroup.compareToIgnoreCase(bom.ivNameInGroup);
		}
		return 0;
	}
}
