package mausoleum.inspector.actions.documents;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.helper.FileHelper;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;

/**
 * Attaches a file to the selected objects. The file content goes to the server as extra object of
 * the command "ALLG_ADD_DOC &lt;objectID&gt; &lt;objectType&gt; &lt;b64 file name&gt; &lt;file date millis&gt;",
 * one line per object, one request per group and file.
 */
public class AddDocuButton extends DocuButton
{
  private static final long serialVersionUID = 132335L;

  public AddDocuButton(String privilege)
  {
    super(Babel.get("IP_ADD_DOCU"), privilege);
  }

  public boolean checkAction(Vector selection, boolean execute)
  {
    // Enabled only for a non-empty selection and the privilege. Execution only happens once this
    // holds.
    boolean res = selection != null && !selection.isEmpty() && Privileges.hasPrivilege(ivPrivilege);
    if (res && execute)
    {
      File file = FileHelper.selectFile(Inspector.getInspector(), Babel.get("SELECT_DOCUMENT"), false, null, null);
      if (file != null)
      {
        Vector files = new Vector();
        files.add(file);
        // addMultipleDocs calls checkAction again with execute false, so this does not recurse.
        addMultipleDocs(selection, files);
      }
    }
    return res;
  }

  /**
   * Attaches the files to the objects (drag and drop); true if everything was stored.
   */
  public boolean addMultipleDocs(Vector selIDObjects, Vector files)
  {
    // Entries that are not IDObjects are skipped. If none are left, obsByGroup is empty and
    // addFiles returns true without sending anything.
    if (!checkAction(selIDObjects, false) || files == null || files.isEmpty())
      return false;
    // Objects are grouped because each request goes to one group.
    HashMap obsByGroup = new HashMap();
    for (Iterator iter = selIDObjects.iterator(); iter.hasNext();)
    {
      Object o = iter.next();
      if (o instanceof IDObject)
      {
        IDObject ido = (IDObject) o;
        Vector v = (Vector) obsByGroup.get(ido.getGroup());
        if (v == null)
        {
          v = new Vector();
          obsByGroup.put(ido.getGroup(), v);
        }
        // The order is {type, ID}. addFiles writes arr[1] (the ID) before arr[0] (the type), so
        // both places must change together.
        v.add(new long[] { ido.getTyp(), ido.getID() });
      }
    }
    return addFiles(obsByGroup, files);
  }

  /**
   * Lets the user choose a file and attaches it to the objects given per group as
   * long[]{objectType, objectID}; true if it was stored.
   */
  public static boolean addDocu(HashMap obsByGroup)
  {
    File file = FileHelper.selectFile(Inspector.getInspector(), Babel.get("SELECT_DOCUMENT"), false, null, null);
    if (file == null)
      return false;
    Vector files = new Vector();
    files.add(file);
    return addFiles(obsByGroup, files);
  }

  private static boolean addFiles(HashMap obsByGroup, Vector files)
  {
    boolean res = true;
    for (Iterator fiter = files.iterator(); fiter.hasNext();)
    {
      File file = (File) fiter.next();
      // An unreadable file raises an alert and makes the result false. The remaining files are
      // still sent.
      byte[] content = FileManager.getBytesFromFile(file.getAbsolutePath());
      if (content == null)
      {
        Alert.showAlert(Babel.get("ALERT_DOC_UPLOAD_CRASHED"), true);
        res = false;
        continue;
      }
      // Base64 keeps a file name with blanks as one token in the blank-separated command.
      String name = Base64Manager.encodeBase64(file.getName());
      for (Iterator iter = obsByGroup.keySet().iterator(); iter.hasNext();)
      {
        String group = (String) iter.next();
        Vector obs = (Vector) obsByGroup.get(group);
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < obs.size(); i++)
        {
          long[] arr = (long[]) obs.elementAt(i);
          if (msb.length() != 0)
            msb.append("\n");
          msb.append("ALLG_ADD_DOC ").append(arr[1]).append(" ").append(arr[0]).append(" ").append(name).append(" ").append(file.lastModified());
        }
        if (msb.length() != 0)
          res &= InspectorCommandSender.executeCommand(msb.toString(), content, group);
      }
    }
    return res;
  }
}
