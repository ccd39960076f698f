/*
 * Table of mice that were killed by a third party. getKilledThirdPartyTable lazily creates one
 * shared model and table and reloads the data on every call. initFromServer reads the current
 * user's file from the server, empties that file, and parses each line into an MKTPSonderInfo held
 * in the static ENTRIES_BY_MOUSE_ID map. It then loads the mice with those IDs into the table. The
 * wedding, killer and action-time columns take their cell text and sort values from that map, and
 * all other columns use the inherited handling.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.FontManager;
import mausoleum.helper.Zeile;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.sorting.MultiSortEntry;

/**
 * This table describes all mice which killed by a third party.
 */
public class MTMouseKilledThirdParty extends MTMouse {
    public static final String STR_KILLER = "MKTP_KILLER";
    public static final String STR_ACTION_TIME = "MKTP_ACTION_TIME";

    /**
     * Extra column keys added to the inherited possible, sortable and filterable lists.
     */
    private static final String[] ADDONS = { STR_KILLER, STR_ACTION_TIME };

    /**
     * Single shared model and table. The constructor is private, so getKilledThirdPartyTable is
     * the only way in.
     */
    private static MTMouseKilledThirdParty cvInstance = null;
    private static MausoleumTable cvExtraTable = null;

    /**
     * Static map from a Long mouse ID to its parsed entry. It is cleared at the start of every
     * initFromServer.
     */
    private static final HashMap ENTRIES_BY_MOUSE_ID = new HashMap();

    public static MausoleumTable getKilledThirdPartyTable() {
		if (cvInstance == null) {
			cvInstance = new MTMouseKilledThirdParty();
			cvExtraTable = new MausoleumTable(cvInstance, false);
			cvExtraTable.setIsSubdisplay();
		}

		// Reloads on every call. Because the server file is emptied after it is read, a second
		// call shows only entries written since the first.
		cvInstance.initFromServer();
		cvExtraTable.setHeader(Babel.get("KILLED_THIRD_PARTY_LONG"), FontManager.getFont("SSB12"));

		return cvExtraTable;
	}

    /**
     * Built on first use from the inherited lists and then reused.
     */
    private String[] cvPossibles = null;
    private String[] cvSortables = null;
    private String[] cvFilterables = null;

    private MTMouseKilledThirdParty() {
        super();
    }

	 public String[] getPossibleColumns() {
        if(cvPossibles == null) {
            // Combines the inherited column list with ADDONS.
            cvPossibles = ArrayHelper.enlargeStringArray(super.getPossibleColumns(), ADDONS);
        }

        return cvPossibles;
	 }

    public String[] getSortableColumns() {
        if(cvSortables == null) {
            cvSortables = ArrayHelper.enlargeStringArray(super.getSortableColumns(), ADDONS);
        }

        return cvSortables;
    }

    public String[] getEditableColumns() {
        // This returns null here rather than an array.
        return null;
    }

    public String getDefaultSortColumn() {
        return "EARTAGSHORT";
    }

    public String[] getFilterableCols() {
        if(cvFilterables == null) {
            cvFilterables = ArrayHelper.enlargeStringArray(super.getFilterableCols(), ADDONS);
        }

        return cvFilterables;
    }

    public String[] getColorableColumns() {
        return super.getColorableColumns();
    }

    public void initFromServer() {

		Vector mice = new Vector();
		// Cleared before any check, so a session that fails the condition below ends up with an
		// empty table.
		ENTRIES_BY_MOUSE_ID.clear();

		if (MausoleumClient.isRegularOrTGService() && !UserManager.isPseudoGuruSession()) {

			String path =
				GroupFileManager.getKilledThirdPartyFilename(
					UserManager.getFirstGroup(),
					UserManager.getIDOFUser());

			String s = FileManager.getStringContentFromServer(path);
			// A non-empty file is emptied on the server right away, before its lines are parsed.
			if (s != null && s.length() != 0) {
				FileManager.saveStringContentToServer(
					path,
					"",
					null,
					UserManager.getFirstGroup());

				// Blank lines, for example from a trailing newline, are skipped.
				Vector lines = StringHelper.splitStringByAny(s, "\n");
				for (Iterator iter = lines.iterator(); iter.hasNext();) {
					String line = (String) iter.next();
					if (line.length() == 0) {
						continue;
					}
					// The constructor stores itself in ENTRIES_BY_MOUSE_ID, so the returned object
					// is not needed here.
					new MKTPSonderInfo(line);
				}
			}
		}

		// If no entries were read, the table is set to the empty vector.
		if (!ENTRIES_BY_MOUSE_ID.isEmpty()) {
			int col = 0;
			// One slot per distinct mouse ID; for example, three entries give a three-element
			// array.
			long[] wanteds = new long[ENTRIES_BY_MOUSE_ID.size()];

			for (Iterator iter = ENTRIES_BY_MOUSE_ID.keySet().iterator();
				iter.hasNext();
				) {
				Long id = (Long) iter.next();
				wanteds[col++] = id.longValue();
			}
			Vector v = MouseManager.cvInstance.getObjects(wanteds, UserManager.getFirstGroup());
			// If getObjects returns null, setTable is not called and the table keeps its previous
			// rows.
			if (v != null) {
				mice.addAll(v);
				setTable(mice);
			}
		} else {
			setTable(mice);
		}
	}

    public String[] getDefaultColumnNames() {
        return new String[] { "EARTAGSHORT", "WEDDINGSHORT", "S", "LINE", "GENOTYPE", "END", "END_MODE", STR_KILLER };
    }

    public void writeTheCodedElement(MausoleumTableLabel mtl, Object objectFromTablePos, String colHeader, boolean isForFilterSplit) {
        Mouse maus = (Mouse) objectFromTablePos;
        // Cleared first so a reused label shows no text or icon left over from an earlier cell.
        mtl.setText("");
        mtl.setIcon(null);

        if(colHeader.equals("WEDDINGSHORT")){
            MKTPSonderInfo sinf = (MKTPSonderInfo)ENTRIES_BY_MOUSE_ID.get(maus.get("IDO_ID"));
            // The mating cell is filled only for entries whose flag is set; every other row stays
            // blank.
            if (sinf != null && sinf.ivWarMating) {
                setForegroundAccordingToOwnership(
                    mtl,
                    UserManager.cvIsCareTaker
                        || (maus.itsMine(null)));
                TableUtil.handleMating(mtl, ivUseDefaultFontSize, maus.isNonFertile(), ivColouredColumns, colHeader, null, null, true, false);
            }
        }
		else if(colHeader.equals(STR_KILLER)){
			MKTPSonderInfo sinf = (MKTPSonderInfo)ENTRIES_BY_MOUSE_ID.get(maus.get("IDO_ID"));
			if(sinf != null){
				setForegroundAccordingToOwnership(mtl, UserManager.cvIsCareTaker || (maus.itsMine(null)));
				mtl.setText(sinf.ivKillerUsername);
			}
		}
		else if(colHeader.equals(STR_ACTION_TIME)){
			MKTPSonderInfo sinf = (MKTPSonderInfo)ENTRIES_BY_MOUSE_ID.get(maus.get("IDO_ID"));
			if(sinf != null){
				setForegroundAccordingToOwnership(mtl, UserManager.cvIsCareTaker || (maus.itsMine(null)));
				// Shows the time read from the file, or the time of parsing if the file line had
				// none.
				setDateTimeInLabel(mtl, sinf.ivActionMillis);
			}
		}
		else{
            super.writeTheCodedElement(mtl, objectFromTablePos, colHeader, isForFilterSplit);
		}
    }

	public void fillSortVector(Vector mses, String column, int pos) {

		if(column.equals("WEDDINGSHORT")){
            for(Iterator iterator = mses.iterator (); iterator.hasNext();) {
                MultiSortEntry mse = (MultiSortEntry) iterator.next ();
                Mouse m = (Mouse) mse.ivObject;
                MKTPSonderInfo sinf = (MKTPSonderInfo)ENTRIES_BY_MOUSE_ID.get(m.get("IDO_ID"));
                // EINS for mating entries and null otherwise, so rows sort by whether the flag is
                // set.
                mse.ivVals[pos] = (sinf != null && sinf.ivWarMating ? EINS : null);
            }
		}
        else if(column.equals(STR_KILLER)){
            for(Iterator iterator = mses.iterator (); iterator.hasNext();) {
                MultiSortEntry mse = (MultiSortEntry) iterator.next ();
                Mouse m = (Mouse) mse.ivObject;
                MKTPSonderInfo sinf = (MKTPSonderInfo)ENTRIES_BY_MOUSE_ID.get(m.get("IDO_ID"));
                mse.ivVals[pos] = (sinf == null ? null : sinf.ivKillerUsername);
            }
        }
		else if(column.equals(STR_ACTION_TIME)){
            for(Iterator iterator = mses.iterator (); iterator.hasNext();) {
                MultiSortEntry mse = (MultiSortEntry) iterator.next ();
                Mouse m = (Mouse) mse.ivObject;
                MKTPSonderInfo sinf = (MKTPSonderInfo)ENTRIES_BY_MOUSE_ID.get(m.get("IDO_ID"));
                // Wrapped as Long so the sort can compare action times as objects.
                mse.ivVals[pos] = (sinf == null ? null : new Long(sinf.ivActionMillis));
            }
		}
		else{
			super.fillSortVector(mses, column, pos);
		}
	}

	/**
	 * Extra data for one killed mouse, parsed from one file line with fields split by '|'. The
	 * fields are, in order: mouse ID, user ID, action time in milliseconds, and a mating flag
	 * written as "1".
	 */
	public static class MKTPSonderInfo {
		/**
		 * Stays "?" when no user object is found for the ID.
		 */
		public String ivKillerUsername = "?";
		public long ivActionMillis;
		public boolean ivWarMating;

		public MKTPSonderInfo(String line) {
			Zeile z = new Zeile(line, '|');
			int col = 0;
			Long key = new Long(z.getLong(col++, 0L));
			// The first line for a mouse wins. A later line with the same ID builds an object that
			// is never stored.
			if (!ENTRIES_BY_MOUSE_ID.containsKey(key)) {

				boolean invert = false;
				long userID = z.getLong(col++, 0L);
				String group = UserManager.getFirstGroup();
				// A negative user ID marks a user from another group. For example, -42 is looked
				// up as user 42 in the "service" group and shown as "name [service]".
				if (userID < 0) {
					// User ist von einer anderen Gruppe
					userID = -userID;
					group = "service";
					invert = true;
				}

				User user =
					(User) ObjectStore.getObjectDeadOrAlive(
						6,
						userID,
						group,
						null,
						true);
				if (user != null) {
					ivKillerUsername = user.getName();
					if (invert) {
						ivKillerUsername += " [" + group + "]";
					}
				}
				// A missing time field defaults to the moment the line is parsed.
				ivActionMillis = z.getLong(col++, System.currentTimeMillis());
				// Only the exact text "1" sets the mating flag; an empty or any other value leaves
				// it false.
				ivWarMating = "1".equals(z.getString(col++, ""));

				ENTRIES_BY_MOUSE_ID.put(key, this);
			}
		}
	}
}
