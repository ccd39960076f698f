package mausoleum.inspector.actions.documents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.DormantPanel;
import mausoleum.inspector.InspectorPanel;

/**
 * Base of the buttons of the documents tab. A button is enabled when its action is possible for
 * the selection, and a click performs the action on the objects selected in the enclosing
 * InspectorPanel.
 */
public abstract class DocuButton extends MGButton implements ActionListener
{
  private static final long serialVersionUID = 1324511L;

  /**
   * Privilege needed for the action.
   */
  protected final String ivPrivilege;

  public DocuButton(String label, String privilege)
  {
    super(label);
    ivPrivilege = privilege;
    setFont(FontManager.getFont("SSB12"));
    addActionListener(this);
  }

  /**
   * Checks whether the action is possible for the selection and performs it if execute is true.
   */
  public abstract boolean checkAction(Vector selection, boolean execute);

  public void checkEnabled(Vector selection)
  {
    // Enabling uses the same check as execution, but as a dry run.
    setEnabled(checkAction(selection, false));
  }

  public void actionPerformed(ActionEvent e)
  {
    // This is called before the panel is looked up, so it also runs when no panel encloses the
    // button.
    DormantPanel.actionDone();
    // Outside an InspectorPanel a click does nothing.
    InspectorPanel ip = (InspectorPanel) WindowUtils.getParent(this, InspectorPanel.class);
    if (ip != null)
    {
      // The selection is read from the panel at click time, not cached in the button.
      checkAction(ip.ivSelObjects, true);
    }
  }
}
