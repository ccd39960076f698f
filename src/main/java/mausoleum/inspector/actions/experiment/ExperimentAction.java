/*
 * Base for inspector actions on Experiment objects. init registers the two actions with IAManager
 * under their command keys. The class also keeps a static list of selected result wrappers that
 * every action shares.
 */
package mausoleum.inspector.actions.experiment;

import java.util.Vector;

import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.main.MausoleumClient;

public abstract class ExperimentAction implements InspectorAction{
  public static final String COM_EXP_SHOWMICE = "EXP_SHOWMICE";
  public static final String COM_EXP_SHOWALLMICE = "EXP_SHOWALLMICE";

  /**
   * There is one list for the whole client. setSelectedResults fills it and EXAShowMice reads it.
   */
  public static final Vector SELECTED_RESULTWRAPPERS = new Vector();

  public static void init(){
    IAManager.register(COM_EXP_SHOWMICE, new EXAShowMice());
    IAManager.register(COM_EXP_SHOWALLMICE, new EXAShowAllMice());
  }

  /**
   * Replaces the whole contents, and a null or empty argument leaves the list empty.
   */
  public static void setSelectedResults(Vector resultwrappers){
    SELECTED_RESULTWRAPPERS.clear();
    if(resultwrappers != null && !resultwrappers.isEmpty()){
      SELECTED_RESULTWRAPPERS.addAll(resultwrappers);
    }
  }

  static Class experimentClass;

  public Class getObjectClass(){
    return (experimentClass!=null) ? experimentClass
                      : (experimentClass = mausoleum.experiment.Experiment.class);
  }

  public boolean availableForInspectorTables(){
    return true;
  }
  public  boolean availableForPopup(){
    return true;
  }
  public String getTooltipBabel(){return null;}

  /**
   * Head-of-service and service-caretaker clients get null. All others get only the show-all
   * command; the show-mice key is not offered here.
   */
  public static String[] getExperimentActions(){
    if(MausoleumClient.isHeadOfService()) return null;
    if(MausoleumClient.isServiceCaretaker()) return null;

		return new String[]{
        COM_EXP_SHOWALLMICE};
	}

}
