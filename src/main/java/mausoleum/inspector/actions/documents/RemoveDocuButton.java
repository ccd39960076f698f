/*
 * Removes the document selected in the documents tab from those selected objects whose IDO_DOK
 * string lists its key. The button finds its DocumentsPane by walking up the component tree, reads
 * the selected key and document group from its table, and builds one removal line per matching
 * object. The same check enables the button, so it stays disabled when no selected object carries
 * the document. On execution it asks for confirmation and sends the batch to the document's group.
 */
package mausoleum.inspector.actions.documents;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.DocumentsTable;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.inspector.panels.DocumentsPane;

/**
 * Removes the document selected in the documents tab from the selected objects that carry it:
 * "ALLG_REM_DOC &lt;objectID&gt; &lt;objectType&gt; &lt;document key&gt;", one line per object.
 */
public class RemoveDocuButton extends DocuButton
{
  private static final long serialVersionUID = 132336L;

  public RemoveDocuButton(String privilege)
  {
    super(Babel.get("IP_REMOVE_DOCU"), privilege);
  }

  /**
   * Whether the document string (IDO_DOK) of the object holds the document.
   */
  private static boolean hasDoc(IDObject ido, String kennung)
  {
    // The document string is a '|'-separated list of Base64 entries, and each decoded entry starts
    // with the document key.
    String docString = ido.getString("IDO_DOK", null);
    if (docString == null)
      return false;
    Vector docv = StringHelper.splitStringByAny(docString, "|");
    for (Iterator iter = docv.iterator(); iter.hasNext();)
    {
      String doc = (String) iter.next();
      if (doc.length() != 0)
      {
        String line = Base64Manager.getDecodedString(doc);
        int ind = line.indexOf('|');
        // The key is the text before the first '|', so an entry decoding to "K1|a.pdf" matches the
        // key "K1".
        if ((ind == -1 ? line : line.substring(0, ind)).equals(kennung))
          return true;
      }
    }
    return false;
  }

  public boolean checkAction(Vector selection, boolean execute)
  {
    // Outside a DocumentsPane there is no table to read, so the action is unavailable.
    DocumentsPane dp = (DocumentsPane) WindowUtils.getParent(this, DocumentsPane.class);
    if (dp == null || selection == null || selection.isEmpty() || !Privileges.hasPrivilege(ivPrivilege))
      return false;
    DocumentsTable table = dp.ivDocumentsTable;
    String kennung = table.getSelectedKennung(null);
    String group = table.getSelectedDocuGroup(null);
    if (kennung == null || group == null)
      return false;
    StringBuffer msb = new StringBuffer();
    for (Iterator iter = selection.iterator(); iter.hasNext();)
    {
      Object o = iter.next();
      if (o instanceof IDObject && hasDoc((IDObject) o, kennung))
      {
        IDObject ido = (IDObject) o;
        if (msb.length() != 0)
          msb.append("\n");
        msb.append("ALLG_REM_DOC ").append(ido.getID()).append(" ").append(ido.getTyp()).append(" ").append(kennung);
      }
    }
    // If no selected object carries the document, the result is false and the button is disabled.
    if (msb.length() == 0)
      return false;
    // The result stays true even when the user declines the removal.
    if (execute && Alert.showAlert(Babel.get("REALLY_REMOVE_DOCUMENT"), Babel.get("YES"), Babel.get("NO"), false))
      InspectorCommandSender.executeCommand(msb.toString(), group);
    return true;
  }
}
