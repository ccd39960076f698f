/*
 * Searcher for a yes/no property: iMatch answers set and not set from whether a value is present,
 * and equals and not equals by comparing the stored Boolean with the property.
 */
package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.util.XMLNode;

public abstract class SDSearcherBOOLEAN
extends SDSearcher
{

  public Boolean ivVal = null;


  public SDSearcherBOOLEAN()
  {
    ivType = TYPE_BOOLEAN;
  }


  public int[] getPossibleQuals()
  {
    return SDSearcher.SET_QUALS;
  }


  public String getValXML()
  {
    if(needsObject() && ivVal != null)
      if(ivVal.booleanValue())
        return "val=\"1\"";
      else
        return "val=\"0\"";
    else
      return null;
  }


  public Object getObject()
  {
    return ivVal;
  }


  public void iInit(XMLNode pNode)
  {
    String val = pNode.getAttributeValue("val", null);
    // "1" means true and any other value means false; without the attribute, ivVal keeps its
    // previous value.
    if(val != null)
      ivVal = new Boolean(val.equals("1"));
  }


  public int iMatch(Object pCompObject, Object pOrigObject)
  {
    int msResult = 1;
    if(ivQual == 2)
    {
      msResult = pCompObject == null ? 1 : 2;
      return msResult;
    }
    if(ivQual == 1)
    {
      msResult = pCompObject != null ? 1 : 2;
      return msResult;
    }
    // A missing stored value, a missing property or a non-Boolean property gives RES_NOT_DEF,
    // which makeRes turns into false.
    if(ivVal == null || pCompObject == null || !(pCompObject instanceof Boolean))
    {
      msResult = 3;
    } else
    {
      if(ivQual == 3)
      {
        msResult = ivVal.booleanValue() != ((Boolean)pCompObject).booleanValue() ? 2 : 1;
        return msResult;
      }
      if(ivQual == 14)
      {
        // Yes when the values differ: with ivVal true and the property false, !true equals false,
        // so 1 is returned.
        msResult = !ivVal.booleanValue() != ((Boolean)pCompObject).booleanValue() ? 2 : 1;
        return msResult;
      }
      msResult = 3;
    }

    return msResult;
  }
}
