/*
 * Fetches a document's bytes from the server and either opens them with the standard file handler
 * or saves them to a file the user picks. checkAction finds the enclosing InspectorPanel and
 * DocumentsPane, reads the selected identifier, group and filename from the pane's DocumentsTable,
 * and passes them to loadDocu when the button's privilege is held. The constructor flag sets both
 * the button label and whether the document is opened or saved. The inspector shows the wait
 * cursor while the request runs.
 */
package mausoleum.inspector.actions.documents;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Cursor;
import java.io.File;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.helper.FileHelper;
import mausoleum.helper.OpenStandardFiles;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.DocumentsTable;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.panels.DocumentsPane;

public class ShowDocuButton extends DocuButton
{
  /**
   * True opens the downloaded document directly; false asks the user where to save it.
   */
  private final boolean ivIsOpen;

  private static final long serialVersionUID = 132334L;

  /**
   * Sends "ALLG_GET_DOC " plus the identifier for the given group and expects a byte array back. A
   * failed request counts the same as a null answer, so both show the download alert. When saving,
   * nothing is written if the file chooser returns null.
   */
  static public void loadDocu(String aVonKennung, String aVonGroup,
      String aProposedFilename,
      boolean openIt)
  {
    final Inspector theInspector = Inspector.getInspector();
    theInspector.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      byte[] theReturnValue = null;

      theInspector.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try
      {
        theReturnValue = (byte[])(RequestManager.sendCommandRequestAndGetObjectIfFinished(
            new StringBuffer("ALLG_GET_DOC ").append(aVonKennung).toString(),
            aVonGroup, null));
      }
      catch (Exception anException)
      {
        theReturnValue = null;
      }
      // The default cursor comes back before any chooser, viewer or alert appears.
      theInspector.setCursor(Cursor.getDefaultCursor());
      if (theReturnValue != null)
      {
        if (openIt)
        {
          OpenStandardFiles.openStandardFile( theReturnValue,
              aProposedFilename);
        }
        else
        {
          File theFile = FileHelper.
              selectFile(theInspector, Babel.get("SELECT_DOCUMENT"), true, null,
            aProposedFilename);
          if (theFile != null)
          {
            FileManager.saveBytesToFile(theFile.getAbsolutePath(),
                theReturnValue);
          }
        }
      }
      else
      {
        Alert.showAlert(Babel.get("ALERT_DOC_DOWNLOAD_CRASHED"), true);
      }
    }
    catch (Exception anException)
    {
    }

    // Runs after the outer catch, so the cursor is reset even when opening or saving throws.
    theInspector.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * The flag picks the label key, so true gives "IP_OPEN_DOCU" and false gives "IP_SHOW_DOCU".
   */
  public ShowDocuButton(String aPrivilege, boolean aOpenIt)
  {
    super(Babel.get( (aOpenIt) ? "IP_OPEN_DOCU" : "IP_SHOW_DOCU"),
        aPrivilege);
    ivIsOpen = aOpenIt;
  }

  static Class inspectorPanelClass;

  static Class documentsPaneClass;

  public boolean checkAction(Vector inSelection, boolean execute)
  {
    boolean theReturnValue = false;
    // Both ancestor lookups use class objects that are cached in the static fields on first use.
    InspectorPanel theInspectorPanel = (InspectorPanel)WindowUtils.getParent(
        this,
        (inspectorPanelClass != null) ? inspectorPanelClass :
        (inspectorPanelClass =
         mausoleum.inspector.InspectorPanel.class));
    DocumentsPane theDocumentsPane = (DocumentsPane)WindowUtils.getParent(
        this,
        (documentsPaneClass != null) ? documentsPaneClass :
        (documentsPaneClass =
         mausoleum.inspector.panels.DocumentsPane.class));

    // The result is true only when both ancestors exist, the privilege is held and a row is
    // selected. With execute false it only reports whether the action applies.
    if (theInspectorPanel != null && theDocumentsPane != null)
    {
      DocumentsTable theDocumentsTable = theDocumentsPane.ivDocumentsTable;
      String theKennungForRequest = theDocumentsTable.getSelectedKennung(null);

      if (Privileges.hasPrivilege(ivPrivilege) && theKennungForRequest != null)
      {
        theReturnValue = true;
        if (execute)
        {
          loadDocu(theKennungForRequest,
                   theDocumentsTable.getSelectedDocuGroup(null),
                   theDocumentsTable.getSelectedFilename(null),
                   ivIsOpen);
        }
      }
    }
    return theReturnValue;
  }

}
