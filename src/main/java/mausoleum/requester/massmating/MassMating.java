package mausoleum.requester.massmating;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.mouse.Mouse;

/**
 * A mass mating.
 *
 */
public class MassMating
{
  /**
   * The male counts as one row in the height and in the rendered grid, in addition to the females.
   */
  public final Mouse ivMale;
  public final Vector ivFemales;
  public boolean ivPerformed = false;

  public MassMating(Mouse male, Vector females)
  {
    ivMale = male;
    ivFemales = females;
  }
  
  /**
   * The row height of this mating in a table containing this mass mating, for
   * a given MassMatingRequester.
   * It is the sum of the heights of the position labels of ivMale and
   * ivFemales; mice without a label count with minVal.
   */
  public int getHeight(MassMatingRequester req, int minVal)
  {
    int rh = 0;
    JComponent lab;
    lab = (JComponent)req.ivPosLabelsByMouse.get(ivMale);
    rh += (lab != null ? lab.getPreferredSize().height : minVal);
    for (Iterator iterator = ivFemales.iterator();iterator.hasNext();)
    {
      // Each female needs a position label or counts with minVal; an empty ivFemales leaves the
      // height at the male's row only.
      lab = (JComponent)req.ivPosLabelsByMouse.get((Mouse)iterator.next());
      rh += (lab != null ? lab.getPreferredSize().height : minVal);
    }
    
    return rh;
  }
}
