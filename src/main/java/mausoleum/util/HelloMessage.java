/*
 * Reads and edits three kinds of message text stored Base64-encoded in server files, chosen by a
 * type constant: a hello message, an institute info message, and a per-group info message in that
 * group's misc directory. editSystemMessage shows the current text in a dialog, writes the trimmed
 * result back and reports whether it changed. getSystemMessage returns the decoded text, or null.
 */
package mausoleum.util;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;

import java.awt.Frame;

import mausoleum.helper.FontManager;
import mausoleum.main.ProcessDefinition;
import mausoleum.requester.MoreTextRequester;
import mausoleum.ui.UIDef;

public abstract class HelloMessage
{

    public final static int TYPE_HELLO_MSG = 1;
    public final static int TYPE_INST_INFO_MSG = 2;
    public final static int TYPE_GROUP_INFO_MSG = 3;

    /**
     * Cancelling returns false and writes nothing. A blank result is saved as empty content, which
     * getSystemMessage then reports as null. When the stored text was null, any non-null result,
     * even a blank one, counts as a change.
     */
    public static boolean editSystemMessage(Frame sender, int typ, String meldung, String group)
    {
        boolean res = false;
        if (ProcessDefinition.isClient()) {
            String before = getSystemMessage(typ, group);
            String after;
            after = MoreTextRequester.getText(sender, meldung, UIDef.getScaled(450), UIDef.getScaled(380), FontManager.getFont("SSP11"), false, before, false);
            if (after != null) {
                after = after.trim();
                res = ! after.equals(before);
                if (after.length() == 0) {
                    after = null;
                }
                String path = getPath(typ, group);
                if (path != null) {
                    // An empty result is written as an empty string rather than as encoded text,
                    // and the file is saved for the "service" group.
                    FileManager.saveStringContentToServer(path, after != null ? Base64Manager.encodeBase64(after) : "", null, "service");
                }
            }
        }
        return res;
    } // editSystemMessage


    public static String getSystemMessage(int typ, String group)
    {
        String path = getPath(typ, group);
        if (path != null) {
            String s = FileManager.getStringContentFromServer(path);
            if (s != null) {
                if (s.trim().length() != 0) {
                    return Base64Manager.getDecodedString(s);
                }
            }
        }
        return null;
    } // getSystemMessage


    /**
     * Returns null for unknown types and for group messages without a group; both public methods
     * then skip the server access.
     */
    private static String getPath(int typ, String group)
    {
        switch (typ) {
            case TYPE_HELLO_MSG:
                return PathStore.HELLO_MESSAGE_PATH;

            case TYPE_INST_INFO_MSG:
                return PathStore.INST_INFO_MESSAGE_PATH;

            case TYPE_GROUP_INFO_MSG:
                if (group == null) {
                    return null;
                }
                return new StringBuffer(String.valueOf(GroupFileManager.getMiscDir(group))).append("/").append(PathStore.GROUP_INFO_MESSAGE_NAME).toString();

            default:
                return null;
        }
    } // getPath

}
