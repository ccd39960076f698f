/*
 * Holds one weaning family for the weaned-mice report: parent rows for the father, then the
 * mother, and one kid row per weaned mouse. A parent is added only when its ID is not -1 and
 * MouseManager finds that mouse in the group. Kid rows keep the order of the vector passed in.
 */
package mausoleum.factsheets.sessionreports;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.LongPunkt;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;

public class WeaningLine
{
  public Vector ivParentLines = new Vector();
  public Vector ivKidLines = new Vector();
  
  /**
   * ivX holds the father's ID and ivY the mother's, with -1 marking an unknown parent. A parent
   * that cannot be found in the group is skipped, so ivParentLines holds between zero and two
   * rows.
   */
  public WeaningLine(String group,Vector kids, LongPunkt parentInfo)
  {
    //Parents
    if(parentInfo.ivX != -1L)
    {
      Mouse father = MouseManager.getMouse(parentInfo.ivX,group);
      if(father != null)
        ivParentLines.add(new SessionMouseLine(father,SessionReport.TYPE_WEANED_PARENT));
    }//Ende father existiert
    
    if(parentInfo.ivY != -1L)
    {
      Mouse mother = MouseManager.getMouse(parentInfo.ivY,group);
      if(mother != null)
        ivParentLines.add(new SessionMouseLine(mother,SessionReport.TYPE_WEANED_PARENT));
    }//Ende mother existiert
    
    //Kids
    Iterator iter = kids.iterator();
    while(iter.hasNext())
    {
      Mouse kid = (Mouse)iter.next();
      // Kids arrive already sorted by MOUSECOMPARER from createReport, and their rows keep that
      // order.
      ivKidLines.add(new SessionMouseLine(kid,SessionReport.TYPE_WEANED_KID));
    }//Ende while alle Kids
  }//Ende Konstruktor WeaningLine
}//Ende WeaningLine
