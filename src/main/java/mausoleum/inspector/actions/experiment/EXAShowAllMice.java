/*
 * Passes the selection to ShowAllMice with the results column and experiment labels, so that
 * shared helper decides both whether the action applies and what is shown.
 */
package mausoleum.inspector.actions.experiment;

import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.inspector.actions.util.ShowAllMice;

public class EXAShowAllMice extends ExperimentAction{

  public String getBabel(){
    return "SHOWALLMICE";
  }

  public boolean checkAction(Vector inSelection, boolean execute,
                             String commonGroup,
                             boolean touchable){
    return ShowAllMice.showAllMice(inSelection,
                            execute,
                            IntermediaerHelfer.getResultsCol(),
                            Babel.get("EXPERIMENT"),
                            Babel.get("FS_GR_BY_RESULT"));
  }


}
