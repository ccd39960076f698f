package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.util.XMLNode;

/**
 * Searcher for a bare presence check; it carries no value, so it offers only the object-less
 * qualifiers and writes no value to XML.
 */
public abstract class SDSearcherCHECK
    extends SDSearcher
{
  public SDSearcherCHECK()
  {
    ivType = TYPE_CHECK;
  }

  public String getValXML() {
    return null;
  }

  public int[] getPossibleQuals() {
    return NO_OBJECT_QUALS;
  }

  public void iInit(XMLNode node) {}

  // Only the two object-less qualifiers can be decided; everything else is not applicable.
  public int iMatch(Object comparableObject, Object originalObject) {
    if (ivQual == 2)
      return (comparableObject == null ? 1 : 2);
    else if (ivQual == 1)
      return (comparableObject != null ? 1 : 2);
    else
      return 3;
  }

}
