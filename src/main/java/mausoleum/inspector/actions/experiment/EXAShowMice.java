/*
 * Shows the mice of the result wrappers stored in ExperimentAction.SELECTED_RESULTWRAPPERS; the
 * selection passed to checkAction is ignored.
 */
package mausoleum.inspector.actions.experiment;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.result.MResultWrapper;
import mausoleum.tables.TableFrameMouse;

public class EXAShowMice extends ExperimentAction{

  public String getBabel(){
    return "SHOWSELECTEDMICE";
  }

  /**
   * Hidden from inspector tables, while availableForPopup stays true from the base class.
   */
  public boolean availableForInspectorTables(){
    return false;
  }


  public boolean checkAction(Vector inSelection, boolean execute,
                             String commonGroup,
                             boolean touchable){
    boolean ret = false;
    if(!SELECTED_RESULTWRAPPERS.isEmpty()){
      ret = true;
      if(execute){
        // The two arrays run in parallel. Index i holds the mouse ID and the group of wrapper i,
        // so three wrappers give three IDs matched with three groups.
        long[] ids = new long[SELECTED_RESULTWRAPPERS.size()];
        String[] groups = new String[SELECTED_RESULTWRAPPERS.size()];
        for(int i = 0; i < SELECTED_RESULTWRAPPERS.size(); ++i){
          MResultWrapper resultWrapper = (MResultWrapper)SELECTED_RESULTWRAPPERS.elementAt(i);
          ids[i] = resultWrapper.ivMouseID;
          groups[i] = resultWrapper.ivGroup;
        }
        // object type 1: mice
        TableFrameMouse.displayMice(ObjectStore.getClientObjects(1, ids, groups) ,
                        Babel.get("SELECTEDMICE"),Babel.get("MOUSE_COLLECTION"));
      }
    }
    return ret;
  }


}
