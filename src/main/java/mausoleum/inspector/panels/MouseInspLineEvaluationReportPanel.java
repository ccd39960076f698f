package mausoleum.inspector.panels;

import de.mellerel.netobjects.util.Babel;

import mausoleum.inspector.Inspector;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.result.SpecialResult;
import mausoleum.result.SpecialResultHelper;
import mausoleum.tables.models.MTSpecResLineEvalInMouseInspector;

/**
 * Inspector tab with the animal-welfare evaluations of the selected mice: litter (-43), weaning
 * (-44) and single-animal (-45) evaluations. Adding asks which kind of evaluation is entered.
 */
public class MouseInspLineEvaluationReportPanel extends MouseInspSpecResultPanel
{
  private static final long serialVersionUID = 4254325436L;

  /**
   * This array is index-aligned with EXPERIMENT_BABELS, so both must keep the same order and
   * length.
   */
  private static final long[] EXPERIMENT_IDS = { -43L, -44L, -45L };

  private static final String[] EXPERIMENT_BABELS = { "TSD_WURF_BEURTEILUNG", "TSD_ABSETZ_BEURTEILUNG", "TSD_EINZELTIER_BEURTEILUNG" };

  private static final String ADD_PRIVILEGE = "MOS_ADD_LINE_EVALUATION";
  private static final String DEL_PRIVILEGE = "MOS_DELETE_LINE_EVALUATION";

  public MouseInspLineEvaluationReportPanel()
  {
    super(EXPERIMENT_IDS, ADD_PRIVILEGE, DEL_PRIVILEGE, new MTSpecResLineEvalInMouseInspector());
  }

  /**
   * Asks for the kind of evaluation; null (no dialog) on cancel.
   */
  public SpecialResult getSpecialResultInstanceForAddRequester()
  {
    int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("STRESS_EVALUATION"), Babel.get(EXPERIMENT_BABELS));
    // A cancelled choice or an out-of-range index returns null, and no dialog follows.
    if (ind < 0 || ind >= EXPERIMENT_IDS.length)
      return null;
    return SpecialResultHelper.getInstanceFor(EXPERIMENT_IDS[ind]);
  }

  public SpecialResult getSpecialResultInstanceForAddRequester(long experimentID, int resultType)
  {
    // resultType is ignored. Only the experiment ID selects the instance.
    return SpecialResultHelper.getInstanceFor(experimentID);
  }
}
