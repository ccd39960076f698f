/*
 * Inspector tab that lists the cohorts of the selected mice, each only once, and adds the mice to
 * a cohort or removes them from cohorts. adapt keeps the selection in ivMice and fills the table.
 * The button handler checks that same stored vector again. It then builds one command line per
 * mouse whose membership would really change and sends the batch under the mice's common group.
 * Both buttons need one common group, the privilege and touchable mice.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.IDChoiceHelper;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.DormantPanel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTCohortInMousInspector;
import mausoleum.ui.UIDef;

/**
 * Inspector tab with the cohorts of the selected mice. Mice can be added to a cohort of their group
 * and removed from the cohorts selected in the table (IOGADDID / IOGREMID &lt;cohort&gt; 1
 * &lt;mouse&gt;).
 */
public class MouseCohortPanel extends RequesterPane implements IPTabPanel, ActionListener
{
  private static final long serialVersionUID = 1235L;

  /** IDO_SUBTYP of mouse cohorts among the object groups */
  private static final int COHORT_SUBTYPE = 2;

  private static final String PRIVILEGE = "MOS_CH_COHORTS";

  private final MausoleumTable ivCohortTable = new MausoleumTable(new MTCohortInMousInspector(), false);
  private final MGButton ivAddButton = MGButton.getInspectorActionButton(Babel.get("ADD_TO_COHORT"), "ADD");
  private final MGButton ivRemoveButton = MGButton.getInspectorActionButton(Babel.get("REMOVE_FROM_COHORT"), "REMOVE");

  /**
   * Selection last passed to adapt; while it is null, isChangeAllowed rejects every button press.
   */
  private Vector ivMice = null;

  public MouseCohortPanel()
  {
    super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND), "inspectorBack");
    setOpaque(false);
    ivCohortTable.setIsSubdisplay();
    add("Center", ivCohortTable);
    JPanel buts = new JPanel(new GridLayout(1, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
    buts.setOpaque(false);
    ivAddButton.addActionListener(this);
    ivRemoveButton.addActionListener(this);
    buts.add(ivAddButton);
    buts.add(ivRemoveButton);
    add("South", buts);
  }

  /**
   * Cohorts are merged across the mice by extended identifier, so a cohort shared by three mice
   * shows once; objects that are not mice are skipped. Remove is enabled only when at least one
   * cohort is listed.
   */
  public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
  {
    ivMice = idObjects;
    Vector cohorts = new Vector();
    HashSet seen = new HashSet();
    if (idObjects != null)
    {
      for (Iterator iter = idObjects.iterator(); iter.hasNext();)
      {
        Object o = iter.next();
        if (o instanceof Mouse)
        {
          Vector v = ((Mouse) o).getCohorts();
          if (v != null)
          {
            for (int i = 0; i < v.size(); i++)
            {
              IDObject coh = (IDObject) v.elementAt(i);
              if (seen.add(coh.getExtendedIdentifier()))
                cohorts.add(coh);
            }
          }
        }
      }
    }
    ivCohortTable.ivModel.setTable(cohorts);
    boolean darf = isChangeAllowed(idObjects);
    ivAddButton.setEnabled(darf);
    ivRemoveButton.setEnabled(darf && !cohorts.isEmpty());
  }

  /**
   * The selection must be non-null and non-empty with one common group, the user must hold
   * MOS_CH_COHORTS, and the mice must be touchable.
   */
  private static boolean isChangeAllowed(Vector mice)
  {
    return mice != null && !mice.isEmpty() && IDObject.commonGroup(mice) != null && Privileges.hasPrivilege(PRIVILEGE)
           && Mouse.areMiceTouchable(mice);
  }

  public void actionPerformed(ActionEvent e)
  {
    DormantPanel.actionDone();
    if (!isChangeAllowed(ivMice))
      return;
    // Not null here, because isChangeAllowed has just required a common group.
    String group = IDObject.commonGroup(ivMice);
    if ("ADD".equals(e.getActionCommand()))
    {
      // Only cohorts of the mice's own group are offered; if there are none, nothing happens.
      IDChoiceHelper ich = new IDChoiceHelper(IDObjectGroupManager.getActualObjectsOfType(group, COHORT_SUBTYPE), null);
      if (ich.ivNameChoices.length == 0)
        return;
      int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("CHOOSE_COHORT"), ich.ivNameChoices);
      // A negative or out-of-range index ends the action without a command.
      if (ind < 0 || ind >= ich.ivNameChoices.length)
        return;
      long cohortID = ich.getIDForChoice(ich.ivNameChoices[ind]);
      // ABBRUCH and SEL_NONE are helper markers, not cohort IDs, so they are never sent.
      if (cohortID == AllgUtils.ABBRUCH || cohortID == AllgUtils.SEL_NONE)
        return;
      sendCommand("IOGADDID", cohortID, ivMice, group, true);
    }
    else if ("REMOVE".equals(e.getActionCommand()))
    {
      // Each selected cohort gets its own batch, and mice outside that cohort are left out of it.
      Vector sel = ivCohortTable.getSelectedObjects();
      for (int i = 0; i < sel.size(); i++)
        sendCommand("IOGREMID", ((IDObjectGroup) sel.elementAt(i)).getID(), ivMice, group, false);
    }
  }

  /**
   * One line per mouse that is (add) not yet / (remove) still in the cohort.
   */
  private static void sendCommand(String command, long cohortID, Vector mice, String group, boolean add)
  {
    // Lines are joined with newlines. Example: adding cohort 12 to mice 5 and 6, where 6 already
    // has 12, yields the single line "IOGADDID 12 1 5".
    StringBuffer msb = new StringBuffer();
    for (Iterator iter = mice.iterator(); iter.hasNext();)
    {
      Mouse mouse = (Mouse) iter.next();
      long[] arr = (long[]) mouse.get("MOS_COHORTS");
      boolean drin = false;
      if (arr != null)
        for (int i = 0; i < arr.length; i++)
          if (arr[i] == cohortID)
            drin = true;
      // drin != add keeps only mice whose membership would change: missing ones when adding,
      // present ones when removing.
      if (drin != add)
      {
        if (msb.length() != 0)
          msb.append("\n");
        msb.append(command).append(" ").append(cohortID).append(" 1 ").append(mouse.getID());
      }
    }
    // If no mouse needs a change, no command is sent at all.
    if (msb.length() != 0)
      InspectorCommandSender.executeCommand(msb.toString(), group);
  }
}
