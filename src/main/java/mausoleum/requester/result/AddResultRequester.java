/*
 * Builds a dialog in which the user picks an experiment, a performer and a date and enters one
 * result, which is turned into one result command per mouse in the given vector; the commands are
 * prepared here but not sent. The constructor collects the experiments of the mice's common group
 * plus the service group, sorts them by name, and preselects either a fixed experiment or the one
 * last used for that group. Each combo change swaps in the matching shared EnterResultPanel
 * through experimentChanged. OKPressed validates that panel's value, fills the public parallel
 * arrays through fillResults, and remembers the chosen experiment per group.
 */
package mausoleum.requester.result;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import mausoleum.alert.Alert;
import mausoleum.experiment.Experiment;
import mausoleum.experiment.ExperimentManager;
import mausoleum.gui.BorderPanel;
import mausoleum.helper.FontManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.result.MResult;
import mausoleum.result.embryotransfer.EnterResultPanelForDefinedExperiment;
import mausoleum.ui.UIDef;

/**Requester, mit dem neue Ergebnisse für Objekte eingegeben werden können.
 */
public class AddResultRequester extends BasicRequester {

  private static final long serialVersionUID = 1;

  /**
   * The dialog is as wide as the calendar panel plus one margin on each side; the combo and
   * performer field are right-aligned so their right edge sits one margin inside that width.
   */
  private static final int BREITE = CalendarPanel.BREITE + 2*UIDef.RAND;
  private static final int COMBO_WIDTH = UIDef.getScaled(240);
  private static final int COMBO_X = BREITE - UIDef.RAND - COMBO_WIDTH;
  private static final int NAME_HEIGHT = UIDef.getScaled(28);

  private static final int COMBO_Y = UIDef.RAND;
  /**
   * Rows stack top to bottom: experiment combo, performer field, result panel, calendar, OK
   * button. Each row starts at the previous start plus that row's height plus INNER_RAND, and
   * HOEHE adds the button height and a bottom margin.
   */
  private static final int NAME_Y = COMBO_Y + UIDef.FIELD_HEIGHT + UIDef.INNER_RAND;
  private static final int RESULT_Y = NAME_Y + NAME_HEIGHT + UIDef.INNER_RAND;
  private static final int RESULT_HEIGHT = 70 + 3*UIDef.RAND + UIDef.getScaled(40);
  private static final int DATESTART = RESULT_Y + RESULT_HEIGHT + UIDef.INNER_RAND;
  private static final int BUTSTART = DATESTART + CalendarPanel.HOEHE + UIDef.INNER_RAND;
  private static final int BUTWIDTH = BREITE - 2*UIDef.RAND;
  private static final int HOEHE = BUTSTART + UIDef.BUT_HEIGHT + UIDef.RAND;

  /**
   * Shared by all requesters: maps a group name to the IDO_ID value of the experiment last
   * confirmed for it, later matched against getLongID() with equals.
   */
  private static final HashMap LAST_SELECTED_ID_BY_GROUP = new HashMap();
  
  // ====================================================================================
  
  private JComboBox ivExperimentCombo = null;
  private CalendarPanel ivCalendarPanel;

  private BorderPanel ivBorderPanel = new BorderPanel(null, Babel.get("RESULT"));
  private JTextField ivPerformerField = new JTextField();
  private Experiment ivExperiment = null;
  // ----------------------------------------
  private final Vector ivMice;
  /**
   * Parallel to the combo entries, so a combo index selects the experiment directly.
   */
  private final Experiment[] ivExperiments;
  // ----------------------------------------
  public String[] ivCommands = null;
  /**
   * These stay null until OK is accepted; afterwards entry i of each array holds the group,
   * command string and MResult for mouse i of ivMice.
   */
  public String[] ivGroups = null;
  public Object[] ivExtraObjects = null;
  
  // ====================================================================================
  
  /**Wir fügen ein Result für jede Maus in dem Vector hinzu. Wir setzen dies
   * jedoch NICHT selbst ab!
   *
   * @param mice Vector.
   * @param experimentID Id.
   * @param experimentType Type.
   * @param performer String.
   * @param date Int.
   * @param result Result.
   * @param ivGroups RueckstellString
   * @param ivCommands RueckstellString
   * @param ivExtraObjects RueckStellString 
   */
  public static void fillResults(Vector mice,
                                 long experimentID,
                                 int experimentType,
                                 String performer,
                                 int date,
                                 Object result,
                                 String[] ivGroups,
                                 String[] ivCommands,
                                 Object[] ivExtraObjects,
                                 EnterResultPanelForDefinedExperiment specPanel)
  {
    // One buffer is reused and cleared for each mouse, so each command holds only that mouse's
    // text. The three arrays need at least mice.size() entries, or the assignments at the end
    // throw ArrayIndexOutOfBoundsException.
    StringBuffer msb = new StringBuffer();
    for (int i=0; i<mice.size(); i++) {
      Mouse maus = (Mouse)mice.elementAt(i);
      // Ergebnis speichern
      msb.setLength(0); // cleanup
      // The command starts with the room tag, MRES_NEW and the mouse ID; the task-finish text and
      // any extra command are appended to the same buffer by the calls below.
      msb.append(CommandManagerExecutive.getServiceRoomTag(maus, ""));
      msb.append("MRES_NEW");
      msb.append(" ");
      msb.append(maus.getID());
      //
      MResult mresult = new MResult(experimentID);
      mresult.ivResTyp = experimentType;
      mresult.ivPerformer = performer;
      mresult.ivResult = result;
      mresult.ivDate = date;
      // job erledigt
      TaskExtended.addTaskFinishsToComBuff(maus, maus.getTaskKey(),
                                           "TASK_AC_RESULT", experimentID, msb, mresult.ivDate);
      // A null specPanel, as passed from OKPressed, adds no extra command.
      if (specPanel != null) {
        specPanel.addAdditionalCommand(maus, msb, mresult.ivDate);
      }
      // öffentliche Vektoren setzen
      ivGroups[i] = maus.getGroup();
      ivCommands[i] = msb.toString();
      ivExtraObjects[i] = mresult;
    }
  }

  // ====================================================================================
  
  /**
   * Konstruktor.
   *
   * @param sender Frame.
   * @param minimum MyDate
   * @param mice Vector
   * @param fixExperimentID long. Möglichkeit ein Experiment vorzugeben.
   */
  public AddResultRequester(Frame sender, MyDate minimum, Vector mice, long fixExperimentID) {
    super(sender, BREITE, HOEHE);
    ivMice = mice;

    Vector experiments = new Vector();
    String commonGroup = IDObject.commonGroup(mice);
    // Mice without a common group, or whose common group is service, get only the service
    // experiments; this check keeps service from being added twice.
    if (commonGroup != null && ! "service".equals(commonGroup)) {
      // nicht SERVICE
      ExperimentManager.cvInstance.addActualObjectVector(experiments, commonGroup, true, false);
    }
    // immer SERVICE
    ExperimentManager.cvInstance.addActualObjectVector(experiments, "service", true, false);
    // Sorting happens before the arrays are filled, so combo names and ivExperiments share one
    // order.
    Collections.sort(experiments, IDObject.SORTER_BY_NAME);
    // die zuletzt ausgewählte Experiment (Id.) für diese Gruppe suchen. 
    Object idToSelect = commonGroup != null ? LAST_SELECTED_ID_BY_GROUP.get(commonGroup) : null;

    //-------------- alles einsammeln

    String[] expNames = new String[experiments.size()];
    ivExperiments = new Experiment[experiments.size()];
    // -1 means no preselection. A fixed ID other than -1 takes precedence and the remembered ID is
    // ignored; if the fixed ID is not in the list, the index stays -1.
    int indexToSelect = -1;
    for (int i=0; i<experiments.size(); i++) {
      Experiment experiment = (Experiment)experiments.elementAt(i);
      expNames[i] = experiment.getBrowseNameInclServicePrefix();
      ivExperiments[i] = experiment;
      if (fixExperimentID != -1 && fixExperimentID == experiment.getID()) {
        indexToSelect = i;
      } else if (fixExperimentID == -1 && experiment.getLongID().equals(idToSelect)) {
        indexToSelect = i;
      }
    }

    //-----------------

    ivExperimentCombo = new JComboBox(expNames);

    addPermanentLabel(Babel.get("EXPERIMENT"), UIDef.RAND, COMBO_Y, UIDef.FIELD_HEIGHT);
    addAndApplyBounds(ivExperimentCombo, COMBO_X, COMBO_Y, COMBO_WIDTH, UIDef.FIELD_HEIGHT);
    // The listener is registered before the preselection below, so setSelectedIndex already
    // triggers experimentChanged.
    ivExperimentCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        experimentChanged();
      }
    });

    ivCalendarPanel = new CalendarPanel(minimum, MyDate.getMyDate(System.currentTimeMillis()));
    addAndApplyBounds(ivCalendarPanel, UIDef.RAND, DATESTART, CalendarPanel.BREITE, CalendarPanel.HOEHE);

    addPermanentLabel(Babel.get("PERFORMEDBY"), UIDef.RAND, NAME_Y, NAME_HEIGHT);
    addAndApplyBounds(ivPerformerField, COMBO_X, NAME_Y, COMBO_WIDTH, NAME_HEIGHT);
    ivPerformerField.setFont(FontManager.getFont("SSB14"));
    ivPerformerField.setText(UserManager.getNameOfUser());

    addAndApplyBounds(ivBorderPanel, UIDef.RAND, RESULT_Y, BUTWIDTH, RESULT_HEIGHT);
    applyBounds(ivOkButton, UIDef.RAND, BUTSTART, BUTWIDTH, UIDef.BUT_HEIGHT);
    if (indexToSelect != -1) {
      ivExperimentCombo.setSelectedIndex(indexToSelect);
    }
    if (fixExperimentID != -1) {
      // ein vorgegebenes Experiment kann nicht geändert werden.
      ivExperimentCombo.setEnabled(false);
    }
    // This explicit call is also needed because no action event fires when the combo's default
    // first entry simply stays selected; with an empty list it installs no panel.
    experimentChanged();
  }

  public boolean okAndNoWanted() {
    return false;
  }

  public boolean onlyOKWanted() {
    return true;
  }

  /**
   * Nachdem der User OK gedrückt hat, und evtl. mit einer Warnung abgefangen wurde,
   * und der User sich entschieden hat mit OK fortzufahren, werden mit dieser
   * Methode die Kommandos für die Ergebnisse erzeugt.
   */
  public void OKPressed() {
    // This is the shared panel chosen by experimentChanged. With no panel (unknown experiment type
    // or empty combo), no commands are produced, but the selection is still remembered below.
    EnterResultPanel erp = (EnterResultPanel)ivBorderPanel.getPanel();
    if (erp != null) {
      Object result = erp.getResult();
      // A null value is refused unless the panel allows empty results; this early return also
      // skips remembering the selection.
      if (result == null && !erp.isEmptyResultOK()) {
        Alert.showAlert(Babel.get("RESULT_NO_VALUE"), true);
        return;
      } else {
        // A value the panel rejects is still used when the alert call returns true; otherwise no
        // arrays are filled and super.OKPressed is not called.
        if (erp.isResultOK(result) || Alert.showAlert(Babel.get("RESULT_INVALID_VALUE"), false)) {
          ivCommands = new String[ivMice.size()];
          ivGroups = new String[ivMice.size()];
          ivExtraObjects = new Object[ivMice.size()];
          // ivExperiment is non-null here, because experimentChanged only yields a panel for a
          // selected experiment.
          fillResults(ivMice, ivExperiment.getID(), ivExperiment.getInt("EXP_TYPE"),
                      ivPerformerField.getText().trim(),
                      ivCalendarPanel.getSelectedDatumInt(),
                      result, ivGroups, ivCommands, ivExtraObjects, null);
          super.OKPressed();
        }
      }
    }
    
    // The selection is remembered whenever one exists, even when the invalid-value alert was
    // declined.
    int selInd = ivExperimentCombo.getSelectedIndex();
    if (selInd != -1) {
      // die zuletzt ausgewählte Experiment für diese Gruppe merken
      String commonGroup = IDObject.commonGroup(ivMice);
      if (commonGroup != null) {
        LAST_SELECTED_ID_BY_GROUP.put(commonGroup, ivExperiments[selInd].get("IDO_ID"));
      }
    }
  }

  //------------------------------------------------------------------------------------
  // private
  
  /**Das ausgewählte Experiment wurde verändert.
   */
  private void experimentChanged() {
    EnterResultPanel erp = null;
    // Reset first, so an empty selection leaves ivExperiment null and the result area empty.
    ivExperiment = null;
    int selInd = ivExperimentCombo.getSelectedIndex();
    if (selInd != -1) {
      ivExperiment = ivExperiments[selInd];
      if (ivExperiment != null) {
        erp = EnterResultPanel.getPanelForExperiment(ivExperiment);
      }
    }
    ivBorderPanel.setNewPanel(erp);
  }

}
