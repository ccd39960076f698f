/*
 * Keeps per-group lists of user-defined values (tissues, embeddings, preparations, fixations,
 * addresses and more) in memory and moves them between the server's list-definition files, Excel
 * row vectors and UI lookups. Each group's file is parsed line by line into ListDefinition
 * objects, which are filed under the static map by group and then by type. Lookups, getItems and
 * new definitions all read or modify that shared map, and each new definition is written back to
 * the server at once. Microorganism types are served by Microorganism instead of the map.
 * Multilingual values are stored as "#Babel" strings holding Base64 text per language.
 */
package mausoleum.definitionlists;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.network.client.NetReceiverClientCommandManager;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.usergroup.UsergroupManager;
import mausoleum.util.InstallationType;

public class ListDefinition implements Comparable {

    public static final String EXCEL_SHEET_NAME = "list_definitions";

    public static final String LISTDEF_SYSTEM_TAG = "#ldsystem";

    public static final String BABEL_SIGN = "#Babel";

    /**
     * Type codes stored in the first column of each definition line; TYPE_STORAGE and TYPE_GROUP
     * are absent from KNOWN_TYPES, and TYPE_GROUP entries are only built in memory by
     * initGroupAddresses.
     */
    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_TISSUE = 2;
    public static final int TYPE_EMBEDDING = 3;
    public static final int TYPE_PREPARATION = 4;
    public static final int TYPE_FIXATION = 5;
    public static final int TYPE_ADDRESS = 6;
    public static final int TYPE_GROUP = 7;                 //nur statisch
    public static final int TYPE_MICROORGANISM = 8;
    public static final int TYPE_MICRO_CHECK_METHOD = 9;

    /**
     * ID offsets: definitions of the "service" group get IDs above 5000, generated group-address
     * entries get IDs above 10000, and toString picks its [S] or [M] prefix from these ranges.
     */
    public static final int SERVICE_AUFSCHLAG = 5000;
    public static final int SYSTEM_AUFSCHLAG = 10000;

    public static int[] KNOWN_TYPES = { TYPE_TISSUE, TYPE_EMBEDDING, TYPE_PREPARATION, TYPE_FIXATION, TYPE_ADDRESS, TYPE_MICROORGANISM, TYPE_MICRO_CHECK_METHOD };
    /**
     * Evaluated once at class load; on a head-of-service client it has all 7 labels, otherwise
     * only the first 5, so it is parallel to the leading entries of KNOWN_TYPES.
     */
    public static String[] KNOWN_TYPE_BABELS = MausoleumClient.isHeadOfService() ? 
                                                   new String[] {"LIST_TYPE_TISSUE", "LIST_TYPE_EMBEDDING", "LIST_TYPE_PREPARATION", "LIST_TYPE_FIXATION", "LIST_TYPE_ADDRESS", "LIST_TYPE_MICROORGANISM", "LIST_TYPE_MICRO_CHECK_METHOD"  }:
                                                   new String[] {"LIST_TYPE_TISSUE", "LIST_TYPE_EMBEDDING", "LIST_TYPE_PREPARATION", "LIST_TYPE_FIXATION", "LIST_TYPE_ADDRESS" };

    private static final String TRENNER = "|";
    private static final char TRENNER_CHAR = '|';

    private static final String HEADER_TYP = "TYP";
    private static final String HEADER_ID = "ID";
    private static final String HEADER_ACTIVE = "ACTIVE";
    private static final String HEADER_VALUE = "VALUE";
    private static final String HEADER_NAME = "NAME";
    private static final String HEADER_DESCRIPTION = "DESCRIPTION";

    private static final String[] EXCEL_HEADERS = new String[]{HEADER_TYP, HEADER_ID, HEADER_ACTIVE, HEADER_VALUE, HEADER_NAME, HEADER_DESCRIPTION};

    /**
     * Group name to a HashMap of Integer type code to Vector of ListDefinition; shared by all
     * static methods and filled by handleFile and digestNewDefinition.
     */
    private static final HashMap DEFINED_LISTS_BY_GROUP = new HashMap();
    /**
     * ID -1 keeps it out of every map and gives it no prefix in toString; it is only ever inserted
     * by getItems.
     */
    private static final ListDefinition EMPTY_DEF = new ListDefinition(-1, Babel.get("NOT_SPECIFIED"));
    private static final Vector GROUP_ADRESSES = new Vector();

    public static void init(String group) {
        // A null file content leaves any already loaded lists of the group untouched, see
        // handleFile.
        handleFile(FileManager.getStringContentFromServer(GroupFileManager.getListDefFilePath(group)), group);

        if (InstallationType.isMouse() && group.equals("service")) {
            Microorganism.init(group);
        }
    }

    public static void initGroupAddresses() {

        // Filled only once while empty; clearGroupHashMaps must run first to rebuild it.
        if (GROUP_ADRESSES.isEmpty()) {

            String[] existingGroupNames = UsergroupManager.getGroupNames(true);
            if (existingGroupNames != null) {
                for (int i = 0; i < existingGroupNames.length; i++) {

                    if (!existingGroupNames[i].equals(UserManager.getFirstGroup()) && !existingGroupNames[i].equals("service")) {
                        ListDefinition ld = new ListDefinition(TYPE_GROUP);
                        // IDs follow the order of the group names, e.g. groups A, B and the user's
                        // own group give A 10001 and B 10002, with the own group and "service"
                        // skipped; the list is sorted by name afterwards.
                        ld.ivID = GROUP_ADRESSES.size() + 1 + SYSTEM_AUFSCHLAG;
                        ld.ivName = existingGroupNames[i];
                        ld.ivValue = existingGroupNames[i];
                        GROUP_ADRESSES.add(ld);
                    }
                }
                Collections.sort(GROUP_ADRESSES);
            }
        }
    }

    public static void clearGroupHashMaps() {
        DEFINED_LISTS_BY_GROUP.clear();
        GROUP_ADRESSES.clear();
    }

    public static boolean reinitForCommand(String command) {
        // The command is '|'-separated and its second field (index 1) names the group to reload;
        // without it nothing is reloaded and false is returned.
        Zeile z = new Zeile(command, TRENNER_CHAR);
        String group = z.getString(1);
        if (group != null) {
            init(group);
            return true;
        }
        return false;
    }

    private static Vector getMatchingVector(String group, int typ) {
        // Microorganism and check-method lists live in Microorganism, not in the group map; all
        // other types return the group's vector for that type or null.
        if (typ == TYPE_MICROORGANISM || typ == TYPE_MICRO_CHECK_METHOD) {
            return Microorganism.getMatchingVector(group, typ);
        }
        else {
            if (group != null) {
                HashMap hm = (HashMap) DEFINED_LISTS_BY_GROUP.get(group);
                if (hm != null) {
                    return (Vector) hm.get(new Integer(typ));
                }
            }
            return null;
        }
    }

    /**
     * A null groups array collects from every loaded group. The group definitions are sorted by
     * name before group addresses are appended, so addresses stay after them in their own order,
     * and the empty entry is placed first last of all.
     */
    public static Vector getItems(String[] groups, int typ, boolean onlyActives, boolean withEmptyDef, boolean withSystemDefs) {
        Vector res = new Vector();
        if (groups != null) {
            for (int i = 0; i < groups.length; i++) {
                addDefs(res, getMatchingVector(groups[i], typ), onlyActives);
            }
        }
        else {
            Iterator iterator = DEFINED_LISTS_BY_GROUP.keySet().iterator();
            while (iterator.hasNext()) {
                addDefs(res, getMatchingVector((String) iterator.next(), typ), onlyActives);
            }
        }

        if (!res.isEmpty()) {
            Collections.sort(res);
        }

        if (withSystemDefs && typ == TYPE_ADDRESS) {
            res.addAll(GROUP_ADRESSES);
        }

        //EMPTY NUR AM ANFANG!
        if (withEmptyDef) {
            res.insertElementAt(EMPTY_DEF, 0);
        }

        return res;
    }

    private static void addDefs(Vector res, Vector v, boolean onlyActives) {
        if (v != null) {
            if (onlyActives) {
                Iterator iterator = v.iterator();
                while (iterator.hasNext()) {
                    ListDefinition ld = (ListDefinition) iterator.next();
                    if (ld.ivActive) {
                        res.add(ld);
                    }
                }
            }
            else {
                // Adds the stored objects themselves, not copies, so callers that change an item
                // change the cached definition.
                res.addAll(v);
            }
        }
    }

    public static boolean hasValues(String group, int typ) {
        Vector v = getMatchingVector(group, typ);
        if (v != null && !v.isEmpty()) {
            return true;
        }
        return false;
    }

    public static String getName(String group, int typ, int id, String defVal) {
        // Non-positive type or ID, or a null group, skips the search and yields defVal; otherwise
        // the first definition with a matching ID in that type's vector wins.
        if (group != null && typ > 0 && id > 0) {
            Vector v = getMatchingVector(group, typ);
            if (v != null) {
                Iterator iterator = v.iterator();
                while (iterator.hasNext()) {
                    ListDefinition ld = (ListDefinition) iterator.next();
                    if (ld.ivID == id) {
                        return ld.ivName;
                    }
                }
            }
        }
        return defVal;
    }

    public static String getToString(String group, int typ, int id, String defVal) {
        // Same linear search as getName but returns the prefixed display form from toString.
        if (group != null && typ > 0 && id > 0) {
            Vector v = getMatchingVector(group, typ);
            if (v != null) {
                Iterator iterator = v.iterator();
                while (iterator.hasNext()) {
                    ListDefinition ld = (ListDefinition) iterator.next();
                    if (ld.ivID == id) {
                        return ld.toString();
                    }
                }
            }
        }
        return defVal;
    }

    /**
     * The highest ID in the vector of definitions, 0 for an empty one.
     */
    static int getHighestID(Vector v) {
        int maxID = 0;
        for (int i = 0; i < v.size(); i++) {
            maxID = Math.max(maxID, ((ListDefinition) v.elementAt(i)).ivID);
        }
        return maxID;
    }

    public static void digestNewDefinition(ListDefinition ld, String group) {
        // IDs are numbered per type inside the group; the offset for "service" is removed before
        // comparison and added back at the end.
        HashMap target = (HashMap) DEFINED_LISTS_BY_GROUP.get(group);
        if (target == null) {
            target = new HashMap();
            DEFINED_LISTS_BY_GROUP.put(group, target);
            // First definition of a new group starts at 1, or 5001 for "service"; it is only filed
            // if type and ID are positive and it has a name.
            ld.ivID = 1;
            ld.enterInGroupHM(target);
        }
        else {
            Vector v = ld.getTypeVec(target);
            // The ID is one above the highest existing ID (without the service offset), and at
            // least the list size before adding plus one, so gaps never lead to a reused ID.
            int maxID = getHighestID(v);
            if ("service".equals(group)) {
                maxID = maxID - SERVICE_AUFSCHLAG;
            }
            // Example for "service" with stored IDs 5001 and 5002: maxID becomes 2, size is 2, so
            // the ID is 3 and later 5003.
            ld.ivID = Math.max(v.size(), maxID) + 1;
            v.add(ld);
        }

        if ("service".equals(group)) {
            ld.ivID = ld.ivID + SERVICE_AUFSCHLAG;
        }

        // Every new definition rewrites the whole group file on the server.
        saveStandardsToServer(group);
    }

    public static void saveStandardsToServer(String group) {
        HashMap hm = (HashMap) DEFINED_LISTS_BY_GROUP.get(group);
        if (hm != null && !hm.isEmpty()) {
            saveStandardsToServer(hm, group, GroupFileManager.getListDefFilePath(group));
        }
    }

    /**
     * Writes one transport line per definition in the map's iteration order and sends it with the
     * COM_LIST_DEFS_CHANGED command, so the line order in the file is not fixed.
     */
    public static void saveStandardsToServer(HashMap hm, String group, String path) {
        StringBuilder msb = new StringBuilder();
        msb.setLength(0);

        Iterator iter = hm.values().iterator(), iterator;
        while (iter.hasNext()) {
            Vector v = (Vector) iter.next();
            iterator = v.iterator();
            while (iterator.hasNext()) {
                ListDefinition ld = (ListDefinition) iterator.next();
                msb.append(ld.getTransport()).append("\n");
            }
        }

        NetReceiverClientCommandManager.saveContentToServer("COM_LIST_DEFS_CHANGED", group, path, msb.toString());
    }

    public static Vector getExcelVector(String group) {
        Vector erg = new Vector();

        // Only the server reads the raw file; on a client the result is an empty vector without
        // even a header row.
        if (ProcessDefinition.isServer()) {

            Vector line = new Vector();
            erg.add(line);
            for (int i = 0; i < EXCEL_HEADERS.length; i++) {
                line.add(EXCEL_HEADERS[i]);
            }

           String content = FileManager.getStringFromFile(GroupFileManager.getListDefFilePath(group));
            if (content != null) {
                Vector lines = StringHelper.splitStringByAny(content, "\n");
                Iterator iter = lines.iterator();
                while (iter.hasNext()) {
                    String sline = (String) iter.next();
                    sline = sline.trim();
                    if (sline.length() == 0) {
                        continue;
                    }
                    if (sline.startsWith("#")) {
                        continue;
                    }
                    // Cells are taken as stored, so value, name and description stay
                    // Base64-encoded in the sheet; missing columns become empty strings.
                    Zeile z = new Zeile(sline, TRENNER_CHAR);
                    line = new Vector();
                    erg.add(line);
                    for (int i = 0; i < EXCEL_HEADERS.length; i++) {
                        line.add(z.getString(i, ""));
                    }
                }
            } else return erg;
        }

        return erg;
    }

    public static void readExcelVector(Vector lines, String group) {

         // Row 0 supplies the headers, matched case-insensitively, so column order in the sheet
         // may differ; a sheet with only a header row leaves the file alone.
         if (lines != null && lines.size() > 1) {
            Vector firstLine = (Vector) lines.elementAt(0);

            StringBuffer msb = new StringBuffer();

            for (int i = 1; i < lines.size(); i++) {

                String typ = null;
                String id = null;
                String active = null;
                String value = null;
                String name = null;
                String description = null;

                Vector line = (Vector) lines.elementAt(i);
                for (int j = 0; j < line.size(); j++) {
                    // Cells beyond the last header are ignored.
                    if (j < firstLine.size()) {
                        String header = ((String) firstLine.elementAt(j)).trim();
                        String val = ((String) line.elementAt(j)).trim();

                        if (header.equalsIgnoreCase(HEADER_TYP)) {
                            try {
                                // TYP and ID are kept only when they parse as integers; rows
                                // lacking either are dropped below.
                                Integer.parseInt(val);
                                typ = val;
                            }
                            catch (Exception ex) {
                            }
                        }
                        else if (header.equalsIgnoreCase(HEADER_ID)) {
                            try {
                                Integer.parseInt(val);
                                id = val;
                            }
                            catch (Exception ex) {
                            }
                        }
                        else if (header.equalsIgnoreCase(HEADER_ACTIVE)) {
                            // Anything other than "1" or "0" leaves ACTIVE empty, which the line
                            // constructor reads as inactive.
                            if (val.equals("1") || val.equals("0")) {
                                active = val;
                            }
                        }
                        else if (header.equalsIgnoreCase(HEADER_VALUE)) {
                            value = val;
                        }
                        else if (header.equalsIgnoreCase(HEADER_NAME)) {
                            name = val;
                        }
                        else if (header.equalsIgnoreCase(HEADER_DESCRIPTION)) {
                            description = val;
                        }
                    }
                }

                if (id != null && typ != null) {
                    // Cells are written verbatim with a trailing separator, matching
                    // getTransport's layout; since they are not encoded here, a sheet exported by
                    // getExcelVector writes its encoded fields back unchanged.
                    msb.append(typ).append(TRENNER);
                    msb.append(id).append(TRENNER);
                    msb.append(active != null ? active : "").append(TRENNER);
                    msb.append(value != null ? value : "").append(TRENNER);
                    msb.append(name != null ? name : "").append(TRENNER);
                    msb.append(description != null ? description : "").append(TRENNER);
                    msb.append("\n");
                }
            }

            FileManager.saveStringToFile(GroupFileManager.getListDefFilePath(group), msb.toString());
        }
    }

    /**
     * #Babel;en:dataenglisch;pt:datapt;de:datade
     * 
     * @param s String
     * @param defVal String
     * @return String
     */
    public static String getDisplayValue(String s, String defVal) {
         // Part 0 is the "#Babel" marker, so the language parts start at index 1.
         if (s != null && s.startsWith(BABEL_SIGN)) {
            Zeile z = new Zeile(s, ';');
            // A client looks up its user's language first and the server always uses English; e.g.
            // "#Babel;en:X;de:Y" with user language de returns Y decoded, and with fr returns X
            // decoded.
            String userPrefix = (ProcessDefinition.isClient() ? Babel.cvUserLangue : "en") + ":";
            for (int i = 1; i < z.size(); i++) {
                String part = z.getString(i, "");
                if (part.startsWith(userPrefix)) {
                    return Base64Manager.getDecodedString(part.substring(userPrefix.length(), part.length()));
                }
            }

            String defaultPrefix = "en:";
            // The English pass only runs when the first pass did not already search for English;
            // with no match defVal is returned, also for non-Babel input.
            if (!defaultPrefix.equals(userPrefix)) {
                for (int i = 1; i < z.size(); i++) {
                    String part = z.getString(i, "");
                    if (part.startsWith(defaultPrefix)) {
                        return Base64Manager.getDecodedString(part.substring(defaultPrefix.length(), part.length()));
                    }
                }
            }
        }

        return defVal;
    }

    /**
     * #Babel;en:dataenglisch;pt:datapt;de:datade
     * 
     * @param s String
     * @param defaultName String
     * @return String
     */
    public static String getMultiLanguageTooltip(String s, String defaultName) {

        if (s != null && s.startsWith(BABEL_SIGN)) {
            StringBuilder msb = new StringBuilder();
            // Builds an HTML table whose first row shows the default name and then one row per
            // language part, labelled by Babel.getStringForLang; parts without a colon are
            // skipped.
            msb.append("<HTML><body marginwidth=\"5\" marginheight=\"5\">").append("<table>\n");
            msb.append("<tr><td>").append(Babel.get("DEFAULT")).append("</td>");
            msb.append("<td><b>").append(defaultName).append("</b></td></tr>\n");

            Zeile z = new Zeile(s, ';');
            for (int i = 1; i < z.size(); i++) {
                String part = z.getString(i, "");
                int ind = part.indexOf(":");
                if (ind != -1) {
                    String lanKurz = part.substring(0, ind);
                    msb.append("<tr><td>").append(Babel.getStringForLang(lanKurz)).append("</td>");
                    msb.append("<td><b>").append(Base64Manager.getDecodedString(part.substring(ind + 1, part.length()))).append("</b></td></tr>\n");
                }
            }

            msb.append("</table>\n");
            msb.append("</body>");

            return msb.toString();
        }
        // Null signals a plain, single-language value.
        return null;
    }

    public static void fillBabels(String s, HashMap namesByBabel) {
        if (s != null && s.startsWith(BABEL_SIGN)) {
            Zeile z = new Zeile(s, ';');
            // Starting at 0 is harmless because the "#Babel" marker has no colon; existing keys in
            // the map are overwritten by the decoded text.
            for (int i = 0; i < z.size(); i++) {
                String part = z.getString(i, "");
                int ind = part.indexOf(":");
                if (ind != -1) {
                    namesByBabel.put(part.substring(0, ind), Base64Manager.getDecodedString(part.substring(ind + 1, part.length())));
                }
            }
        }
    }

    /**
     * Inverse of fillBabels: language codes with Base64-encoded text, joined in the map's
     * iteration order; null for a null or empty map.
     */
    public static String getBabeledValueString(HashMap namesByBabel) {
        if ( namesByBabel != null && !namesByBabel.isEmpty()) {
            StringBuilder msb = new StringBuilder(BABEL_SIGN);
            Iterator iterator = namesByBabel.keySet().iterator();
            while (iterator.hasNext()) {
                String lang = (String) iterator.next();
                String val = (String) namesByBabel.get(lang);
                msb.append(";").append(lang).append(":").append(Base64Manager.encodeBase64(val));
            }
             return msb.toString();
        }
        return null;
    }

    public static boolean isKeimRelevant(int typ) {
        // These are exactly the types that getMatchingVector serves from Microorganism.
        if ( typ == TYPE_MICROORGANISM || typ == TYPE_MICRO_CHECK_METHOD) {
            return true;
        }
        return false;
    }

    private final static void handleFile(String s, String group) {
        // The group's map is cleared in place rather than replaced, so its contents are rebuilt
        // from the file; blank lines and lines starting with '#' are skipped.
        if (s != null) {
            HashMap hm = (HashMap) DEFINED_LISTS_BY_GROUP.get(group);
            if (hm != null) {
                hm.clear();
            }
            else {
                hm = new HashMap();
                DEFINED_LISTS_BY_GROUP.put(group, hm);
            }

            Vector lines = StringHelper.splitStringByAny(s, "\n");
            Iterator iter = lines.iterator();
            while (iter.hasNext()) {
                String line = (String) iter.next();
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith("#")) {
                    continue;
                }
                // The constructor files itself into hm; lines with a zero type or ID, or no name,
                // are dropped silently.
                new ListDefinition(line, hm);
            }
        }
    }

    public int ivTyp = 0;
    public int ivID = 0;
    /**
     * Public fields are written directly by the static helpers and by callers; ivValue, ivName and
     * ivDescription hold decoded text.
     */
    public boolean ivActive = true;

    public String ivValue = null;
    public String ivName = null;
    public String ivDescription = null;

    public ListDefinition(String line, HashMap target) {
        // Columns follow getTransport: type, ID, active flag, then three Base64 fields; a missing
        // active flag counts as inactive.
        Zeile z = new Zeile(line, TRENNER_CHAR);
        int pos = 0;
        ivTyp = z.getInt(pos++, 0);
        ivID = z.getInt(pos++, 0);
        ivActive = "1".equals(z.getStringNONEmpty(pos++, "0"));
        ivValue = z.getStringB64(pos++, null);
        ivName = z.getStringB64(pos++, null);
        ivDescription = z.getStringB64(pos++, null);
        enterInGroupHM(target);
    }

    /**
     * Only sets the type; the caller fills the other fields and nothing is filed into any map.
     */
    public ListDefinition(int typ) {
        ivTyp = typ;
    }

    /**
     * Values are taken as plain text, not Base64, and filed under the same rules as a parsed line.
     */
    public ListDefinition(int typ, int id, boolean active, String value, String name, String description, HashMap target) {
        ivTyp = typ;
        ivID = id;
        ivActive = active;
        ivValue = value;
        ivName = name;
        ivDescription = description;
        enterInGroupHM(target);
    }

    /**
     * Used only for EMPTY_DEF, so name and value carry the same label.
     */
    private ListDefinition(int id, String name) {
        ivID = id;
        ivName = name;
        ivValue = name;
    }

    @Override
    public String toString() {
        StringBuilder msb = new StringBuilder(" ");

        // Ranges are checked from the highest offset down, e.g. ID 5003 gives "[S]", 12 gives
        // "[G]" and -1 gives no prefix; the padding spaces front and back are part of the display
        // text.
        if (ivID > SYSTEM_AUFSCHLAG) {
            msb.append("[M] ");
        }
        else if (ivID > SERVICE_AUFSCHLAG) {
            msb.append("[S] ");
        }
        else if (ivID > 0) {
            msb.append("[G] ");
        }

        // Storage entries also show their value, as "name = value".
        if (ivTyp == TYPE_STORAGE) {
            msb.append(ivName).append(" = ").append(ivValue);
        }
        else {
            msb.append(ivName);
        }
        msb.append(" ");
        return msb.toString();
    }

    public String getTooltip() {
        return null;
    }

    public boolean isActive() {
        return ivActive;
    }

    public void setActive(boolean active) {
        ivActive = active;
    }

    protected String getTransport() {
        StringBuilder msb = new StringBuilder();
        // Produces "typ|id|active|value|name|description|" with a trailing separator, empty fields
        // for nulls and Base64 for the text fields, the format both handleFile and readExcelVector
        // rely on.
        msb.append(ivTyp).append(TRENNER);
        msb.append(ivID).append(TRENNER);
        msb.append(ivActive ? "1" : "0").append(TRENNER);
        msb.append((ivValue != null ? Base64Manager.encodeBase64(ivValue) : "")).append(TRENNER);
        msb.append((ivName != null ? Base64Manager.encodeBase64(ivName) : "")).append(TRENNER);
        msb.append((ivDescription != null ? Base64Manager.encodeBase64(ivDescription) : "")).append(TRENNER);
        return msb.toString();
    }

    /**
     * Creates and registers an empty vector for the type if none exists, so even a lookup leaves
     * an entry in the map.
     */
    private Vector getTypeVec(HashMap target) {
        Integer key = new Integer(ivTyp);
        Vector v = (Vector) target.get(key);
        if (v == null) {
            v = new Vector();
            target.put(key, v);
        }
        return v;
    }

    private void enterInGroupHM(HashMap target) {
        // Entries missing a positive type, a positive ID or a name are kept out of the map.
        if (ivTyp > 0 && ivID > 0 && ivName != null) {
            getTypeVec(target).add(this);
        }
    }

    /**
     * Orders by name ignoring case; any non-ListDefinition compares as equal.
     */
    public int compareTo(Object other) {
        if (other instanceof ListDefinition) {
            ListDefinition ld = (ListDefinition) other;
            return ivName.compareToIgnoreCase(ld.ivName);
        }
        return 0;
    }
 }
