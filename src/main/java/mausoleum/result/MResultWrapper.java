/*
 * Pairs an MResult with the ID and group of its mouse, both taken from the mouse when the wrapper
 * is built. This lets the result be identified and its experiment looked up in the mouse's group.
 */
package mausoleum.result;

import de.mellerel.netobjects.objectstore.IdentifiableObject;

import mausoleum.experiment.Experiment;
import mausoleum.mouse.Mouse;

public class MResultWrapper implements IdentifiableObject
{
  final public Long ivMouseID;
  final public String ivGroup;
  final public MResult ivMresult;

//**************************************************************************
  /**
   * @param mouse   The Mouse the result belongs to.
  */

  public MResultWrapper (Mouse mouse, MResult mresult)
  {
    ivMouseID = (Long) mouse.get ("IDO_ID");
    ivGroup = mouse.getGroup();
    ivMresult = mresult;
  }

//****************************************************************************
  public String getIdentifierString()
  {
    // Gives group|mouseID|pseudoID, for example "grp|17|3"; String.valueOf writes "null" for a
    // missing group, and ivMresult must not be null.
    return new StringBuffer (String.valueOf (ivGroup)).append ("|").append (ivMouseID).append ("|").append (ivMresult.ivPseudoID).toString ();
  }

//****************************************************************************
  public Experiment getExperiment()
  {
    if (ivMresult != null && ivGroup != null)
      return ivMresult.getExperiment (ivGroup);
    return null;
  }

}
