/*
 * Stores named text settings, grouped by key, in one file on the server, and lets the client list,
 * add and delete them. getSettings fills the caller's map from the file on first use, meaning
 * whenever the map is empty. saveAktSetting and deleteSetting change that key's list in the map
 * and then rewrite the whole file from the map. Each file line holds a key, a bar and a Base64
 * block. The block decodes to one transport string per line, built from the Base64 name and the
 * Base64 payload, each followed by a bar. Settings sort by name, ignoring case.
 */
package mausoleum.util;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

import mausoleum.alert.Alert;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;
import mausoleum.requester.TextRequester;

public class GeneralSetting implements Comparable
{
    public final static boolean EXETND_LITTER_REPORT_EXTRA = false;
    public final static boolean WITH_WORKFLOW = false;
    public final static boolean WITH_RACKHEALTH = true;
    public final static boolean WITH_REPORT_EXTRA_MATING_LINE = false;
    public final static boolean TEST_MODE = false;

    public final static int LIMIT_MOUSE_LITTER = 50;
    public final static int LIMIT_FISH_LITTER = 250;
    public final static int LIMIT_MOUSE_NEW = 100;
    public final static int LIMIT_FISH_NEW = 300;

    /**
     * Returns null outside client processes. Otherwise it returns the live Vector held in the map,
     * creating and storing an empty one for an unknown key, so changes callers make to it go
     * straight into the map.
     */
    public static Vector getSettings(HashMap settingsMap, String key, String path)
    {
        if (ProcessDefinition.isClient()) {
            // A reload happens only while the map is empty. If the file held no settings, the file
            // is read again on each call until some key gets a list.
            if (settingsMap.isEmpty()) {
                getContent(settingsMap, path);
            }
            Vector res = (Vector) settingsMap.get(key);
            if (res == null) {
                res = new Vector();
                settingsMap.put(key, res);
            }
            return res;
        }
        return null;
    } // getSettings


    /**
     * Asks the user to confirm first. Removal relies on equals, which this class does not
     * override, so only the very instance held in the list matches. The file is rewritten and true
     * returned only if something was removed.
     */
    public static boolean deleteSetting(GeneralSetting toRemove, HashMap settingsMap, String key, String path)
    {
        if (ProcessDefinition.isClient()) {
            boolean res = Alert.showAlert(Babel.get("FST_SURETODELETE_DEFINITION"), false);
            if (res) {
                Vector settings = getSettings(settingsMap, key, path);
                if (settings != null) {
                    boolean takeit = false;
                    if (settings.contains(toRemove)) {
                        takeit = true;
                        settings.remove(toRemove);
                    }
                    if (takeit) {
                        saveContent(settingsMap, path);
                        return true;
                    }
                }
            }
        }
        return false;
    } // deleteSetting


    /**
     * Prompts for a name; cancelling or entering a blank name returns false. Existing settings
     * whose names match ignoring case are collected and replaced by the new one. The list is then
     * re-sorted and the file saved.
     */
    public static boolean saveAktSetting(JFrame parent, String payloadContent, HashMap settingsMap, String key, String path)
    {
        if (ProcessDefinition.isClient()) {
            String newName = TextRequester.displayTextRequester(parent, Babel.get("ENTER_NAME"));
            if (newName != null) {
                newName = newName.trim();
                if (newName.length() != 0) {
                    GeneralSetting sts;
                    Iterator iterator;
                    boolean takeit = true;
                    Vector settings = getSettings(settingsMap, key, path);
                    if (settings != null) {
                        Vector toRemove = new Vector();
                        for (iterator = settings.iterator(); iterator.hasNext();) {
                            sts = (GeneralSetting) iterator.next();
                            if (sts.ivName.equalsIgnoreCase(newName)) {
                                // Each match shows its own prompt and overwrites takeit, so the
                                // answer to the last matching setting decides whether all matches
                                // are removed and the new one added.
                                takeit = Alert.showAlert(Babel.get("DEFINITION_NAME_IN_USE"), false);
                                toRemove.add(sts);
                            }
                        }
                        if (takeit && !toRemove.isEmpty()) {
                            for (iterator = toRemove.iterator(); iterator.hasNext();) {
                                settings.remove(iterator.next());
                            }
                        }
                    }
                    if (takeit) {
                        if (settings == null) {
                            settings = new Vector();
                        }
                        settings.add(new GeneralSetting(newName, payloadContent));
                        Collections.sort(settings);
                        saveContent(settingsMap, path);
                        return true;
                    }
                }
            }
        }
        return false;
    } // saveAktSetting


    /**
     * Clears the map and rebuilds it from the server file; if no content comes back, the map stays
     * empty. Blank lines and lines without a bar are skipped. The text before the first bar is the
     * key, and the rest is Base64-decoded into lines, each non-blank one parsed as a transport
     * string.
     */
    private static void getContent(HashMap settingsMap, String path)
    {
        settingsMap.clear();
        String s = FileManager.getStringContentFromServer(path);
        if (s != null) {
            Vector defLines = StringHelper.splitStringByAny(s, "\n");
            Iterator iter = defLines.iterator();
            while (iter.hasNext()) {
                String defLine = (String) iter.next();
                defLine = defLine.trim();
                if (defLine.length() != 0) {
                    int ind = defLine.indexOf("|");
                    if (ind != -1) {
                        String key = defLine.substring(0, ind);
                        String decs = defLine.substring(ind + 1, defLine.length());
                        String c = Base64Manager.getDecodedString(decs);
                        Vector settingLines = StringHelper.splitStringByAny(c, "\n");
                        Vector settings = new Vector();
                        for (Iterator iterator = settingLines.iterator(); iterator.hasNext();) {
                            String setting = (String) iterator.next();
                            setting = setting.trim();
                            if (setting.length() != 0) {
                                settings.add(new GeneralSetting(setting));
                            }
                        }
                        Collections.sort(settings);
                        // Keys whose block yields no settings are left out, so after loading the
                        // map holds only non-empty lists.
                        if (!settings.isEmpty()) {
                            settingsMap.put(key, settings);
                        }
                    }
                }
            }
        }
    } // getContent


    /**
     * Writes one line per key with a non-empty list, in HashMap iteration order. A key whose last
     * setting was deleted therefore vanishes from the file. The file is saved for the current
     * user's first group.
     */
    private static void saveContent(HashMap settingsMap, String path)
    {
        StringBuffer msb = new StringBuffer();
        Iterator iter = settingsMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Vector settings = (Vector) settingsMap.get(key);
            if (settings != null && !settings.isEmpty()) {
                msb.append(key).append("|");
                StringBuffer tsb = new StringBuffer();
                Iterator iterator = settings.iterator();
                while (iterator.hasNext()) {
                    GeneralSetting sts = (GeneralSetting) iterator.next();
                    tsb.append(sts.getTransportString()).append("\n");
                }
                msb.append(Base64Manager.encodeBase64(tsb.toString())).append("\n");
            }
        }
        FileManager.saveStringContentToServer(path, msb.toString(), null, UserManager.getFirstGroup());
    } // saveContent


    public final String ivName;
    public final String ivPayload;


    /**
     * Trims the name but keeps the payload as given. The transport constructor trims both, so
     * leading or trailing spaces in a payload are lost after a save and reload.
     */
    public GeneralSetting(String name, String payloadContent)
    {
        ivName = name.trim();
        ivPayload = payloadContent;
    }


    /**
     * Reads the first two bar-separated fields of the transport string and Base64-decodes each
     * one; a missing field is read as an empty string.
     */
    public GeneralSetting(String transportString)
    {
        Zeile z = new Zeile(transportString, '|');
        int col = 0;
        ivName = Base64Manager.getDecodedString(z.getString(col++, "")).trim();
        ivPayload = Base64Manager.getDecodedString(z.getString(col++, "")).trim();
    }


    /**
     * Encodes name and payload separately, so bars or newlines inside them cannot break the field
     * splitting or the line splitting done by getContent.
     */
    public String getTransportString()
    {
        StringBuffer msb = new StringBuffer();
        msb.append(Base64Manager.encodeBase64(ivName)).append("|");
        msb.append(Base64Manager.encodeBase64(ivPayload)).append("|");
        return msb.toString();
    } // getTransportString()


    public String toString()
    {
        return ivName;
    }


    /**
     * Compares names ignoring case, so "alpha" sorts before "Beta". Any object that is not a
     * GeneralSetting compares as equal.
     */
    public int compareTo(Object other)
    {
        if (other instanceof GeneralSetting) {
            GeneralSetting otherSts = (GeneralSetting) other;
            return (this.ivName.compareToIgnoreCase(otherSts.ivName));
        }
        return 0;
    } // compareTo
}
