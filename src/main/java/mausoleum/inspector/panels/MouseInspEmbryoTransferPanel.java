/*
 * Inspector tab for embryo transfers into female mice. It runs on the special-result panel base
 * with experiment -46 and its own add and delete privileges. Adding skips the special-result form:
 * ADDRES opens an AddResultForDefinedExperimentRequester holding an EmbryoTransferResultPanel,
 * whose result string encodes the chosen line and strains, and then sends the commands the
 * requester built. Table rows decode that string back into a line name and strain names.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import mausoleum.gui.MGButton;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.FontManager;
import mausoleum.helper.IDChoiceHelper;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.sensitives.CSStrain;
import mausoleum.line.Line;
import mausoleum.line.LineManager;
import mausoleum.mouse.Mouse;
import mausoleum.result.MResult;
import mausoleum.result.MResultWrapper;
import mausoleum.result.SpecialResult;
import mausoleum.result.embryotransfer.AddResultForDefinedExperimentRequester;
import mausoleum.result.embryotransfer.EnterResultPanelForDefinedExperiment;
import mausoleum.result.embryotransfer.MResEmbryoTransfer;
import mausoleum.tables.models.MTSpecResEmbryoTransferInMouseInspector;

/**
 * Inspector tab with the embryo transfers into the selected female mice (results of experiment
 * -46). A transfer records the line and the strains of the embryos; it is entered in the
 * AddResultForDefinedExperimentRequester and stored with MRES_NEW.
 */
public class MouseInspEmbryoTransferPanel extends MouseInspSpecResultPanel
{
  private static final long serialVersionUID = 4254325437L;

  public static final long EMBRYO_TRANSFER_EXPERIMENT_ID = -46L;

  private static final String ADD_PRIVILEGE = "MOS_ADD_EMBRYO_TRANSFER";
  private static final String DEL_PRIVILEGE = "MOS_DELETE_EMBRYO_TRANSFER";

  public MouseInspEmbryoTransferPanel()
  {
    super(new long[] { EMBRYO_TRANSFER_EXPERIMENT_ID }, ADD_PRIVILEGE, DEL_PRIVILEGE, new MTSpecResEmbryoTransferInMouseInspector());
  }

  /**
   * Embryo transfers have no special-result form; they are added with their own dialog.
   */
  public SpecialResult getSpecialResultInstanceForAddRequester()
  {
    return null;
  }

  public SpecialResult getSpecialResultInstanceForAddRequester(long experimentID, int resultType)
  {
    // Same as the form without arguments, for any experiment or result type.
    return null;
  }

  /**
   * Only living females receive embryos.
   */
  public boolean isAddReallyAllowed(boolean addEnabledSoFar, Vector mice)
  {
    // Adding needs the base class to have enabled it and all mice to share one group, since the
    // commands go to that group.
    if (!addEnabledSoFar || mice == null || mice.isEmpty() || IDObject.commonGroup(mice) == null)
      return false;
    for (Iterator iter = mice.iterator(); iter.hasNext();)
    {
      Mouse mouse = (Mouse) iter.next();
      // A single mouse that is dead or whose sex code is not 2 disables adding for the whole
      // selection.
      if (mouse.isDead() || mouse.getSex() != 2)
        return false;
    }
    return true;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Only the add command is handled here; every other command goes to the base class.
    if ("ADDRES".equals(e.getActionCommand()))
    {
      // ivMaeuse is the selection held by the base class; without one the button does nothing.
      if (ivMaeuse != null && !ivMaeuse.isEmpty())
        addEmbryoTransfer(ivMaeuse);
    }
    else
      super.actionPerformed(e);
  }

  /**
   * Asks for the transfer and sends one MRES_NEW per mouse.
   */
  public static void addEmbryoTransfer(Vector mice)
  {
    // Without a common group the commands have no target, so no dialog is shown.
    String group = IDObject.commonGroup(mice);
    if (group == null)
      return;
    AddResultForDefinedExperimentRequester req = new AddResultForDefinedExperimentRequester(Inspector.getInspector(),
        Mouse.getBirthDayMinimumDate(mice), mice, EMBRYO_TRANSFER_EXPERIMENT_ID, MResult.TYPE_EMBRYO_TRANSFER_D1,
        new EmbryoTransferResultPanel(group), true, "EMBRYO_TRANSFER", Integer.MIN_VALUE);
    // Commands are sent only if the dialog was confirmed and produced commands; the refresh then
    // shows the new transfer.
    if (req.ivWarOK && req.ivCommands != null)
    {
      RequestManager.sendCommandRequestAndGetAnswer(req.ivCommands, req.ivGroups, req.ivExtraObjects);
      Inspector.refreshInspector();
    }
  }

  /**
   * Line and strains of the transfer, as key/value pairs.
   */
  public Object[] getTableDetails(MResultWrapper wrapper)
  {
    // A result without a stored value has no details.
    Object res = wrapper.ivMresult.ivResult;
    if (res == null)
      return null;
    MResEmbryoTransfer et = new MResEmbryoTransfer(res.toString());
    // A line ID of zero or less means no line; the lookup also finds lines that are no longer
    // alive, so older transfers keep their line name.
    Line line = et.ivLineID <= 0 ? null : (Line) ObjectStore.getObjectDeadOrAlive(7, et.ivLineID, wrapper.ivGroup, null, false);
    // A missing line or missing strains show as empty strings, so the array always has four
    // entries.
    return new Object[] { Babel.get("LINE"), line == null ? "" : line.getBrowseName(), Babel.get("STRAIN"),
                          et.ivStrains == null ? "" : IndexObject.getDisplayString(et.ivStrains, wrapper.ivGroup, 8, false, false, true) };
  }

  /**
   * Input of the line and the strains of the transferred embryos. A line must be chosen.
   */
  static class EmbryoTransferResultPanel extends EnterResultPanelForDefinedExperiment implements ActionListener
  {
    private static final long serialVersionUID = 1L;

    private final String ivGroup;
    /**
     * Maps combo labels to line IDs; the extra NO_LINE entry is offered first.
     */
    private final IDChoiceHelper ivLineChoices;
    private final JComboBox ivLineCombo;
    private final MGButton ivStrainButton = MGButton.getInspectorActionButton(Babel.get("CHOOSE_STRAIN"), "STRAIN");
    private final JLabel ivStrainLabel = new JLabel(" ");
    /**
     * Strains last chosen; null until a choice returns strains, and reset to null by a null
     * choice.
     */
    private IndexObject[] ivStrains = null;

    EmbryoTransferResultPanel(String group)
    {
      // Two rows of two cells: line label and line combo, then strain button and chosen strains.
      super(new GridLayout(2, 2, 4, 4));
      ivGroup = group;
      ivLineChoices = new IDChoiceHelper(LineManager.cvInstance.getActualObjectVector(group, true, true), Babel.get("NO_LINE"));
      ivLineCombo = new JComboBox(ivLineChoices.ivNameChoices);
      ivLineCombo.addActionListener(this);
      ivStrainButton.addActionListener(this);
      JLabel lineLabel = new JLabel(Babel.get("LINE"));
      lineLabel.setFont(FontManager.getFont("SSB12"));
      ivStrainLabel.setFont(FontManager.getFont("SSB12"));
      add(lineLabel);
      add(ivLineCombo);
      add(ivStrainButton);
      add(ivStrainLabel);
    }

    private long getLineID()
    {
      long id = ivLineChoices.getIDForChoice((String) ivLineCombo.getSelectedItem());
      // The marker IDs ABBRUCH and SEL_NONE become -1, so callers only need to test for a positive
      // ID.
      return id == AllgUtils.ABBRUCH || id == AllgUtils.SEL_NONE ? -1L : id;
    }

    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == ivStrainButton)
      {
        IndexObject[] res = CSStrain.selectStrain(ivGroup);
        // an empty array means cancel
        if (res == null || res.length != 0)
        {
          // A null choice clears the strains, and the label falls back to a blank.
          ivStrains = res;
          ivStrainLabel.setText(res == null ? " " : IndexObject.getDisplayString(res, ivGroup, 8, false, false, true));
        }
      }
      // Fires for every combo change and strain button press, including a cancelled strain choice.
      fireChanged();
    }

    public boolean isOkAllowed()
    {
      // OK needs a real line; strains are optional.
      return getLineID() > 0;
    }

    public Object getResult(int date)
    {
      long lineID = getLineID();
      // The date is not stored in the string; without a line the result is null.
      return lineID > 0 ? new MResEmbryoTransfer(lineID, ivStrains).toString() : null;
    }
  }
}
