/*
 * Holds the one or two numeric values shared by the number searchers and routes XML, display and
 * matching through them. getValXML writes val and secondval attributes, which iInit reads back and
 * passes to iiInit. iMatch decides the presence qualifiers itself, rejects incomplete values and
 * hands any Number candidate to the subclass iiMatch.
 */
package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.XMLNode;

public abstract class SDSearcherNUMBER extends SDSearcher

{
  public Number ivVal = null;
  public Number ivSecondVal = null;

  public int[] getPossibleQuals() {
    return NUMBER_QUALS;
  }

  public void getValXML(StringBuilder msb) {
    if (needsObject() && ivVal != null)
      msb.append(" ").append("val").append("=\"").append(ivVal).append("\"");
    if (needsTwoObjects() && ivSecondVal != null)
      msb.append(" ").append("secondval").append("=\"").append(ivSecondVal).append("\"");
  }

  public abstract void iiInit(String val, String val2);
  public abstract int iiMatch(Number comparableObject);

  public void iInit(XMLNode node) {
    iiInit(node.getAttributeValue("val", null),
           node.getAttributeValue("secondval", null));
  }

  public Object getObject() {
    return ivVal;
  }

  public Object getSecondObject() {
    return ivSecondVal;
  }

  public String getValueDisplay() {
    // A missing value shows as "?", so a range with only the first bound set reads as the value,
    // the localized FST_UND word, then "?".
    if (needsObject()) {
      StringBuffer msb = new StringBuffer();
      msb.append(ivVal != null ? ivVal.toString() : "?");
      if (needsTwoObjects()) {
        msb.append(" ").append(Babel.get("FST_UND")).append(" ");
        msb.append(ivSecondVal != null ? ivSecondVal.toString() : "?");
      }
      return msb.toString();
    }
    return "";
  }

  /**
   * Qualifier 2 hits on a null candidate and qualifier 1 on a non-null one. Otherwise a missing
   * value, a missing second value for a range, or a candidate that is not a Number gives 3.
   */
  public int iMatch(Object comparableObject, Object originalObject) {
    if (ivQual == 2)
      return (comparableObject == null ? 1 : 2);
    if (ivQual == 1)
      return (comparableObject != null ? 1 : 2);
    if (ivVal == null)
      return 3;
    if (needsTwoObjects() && ivSecondVal == null)
      return 3;
    if (comparableObject != null && comparableObject instanceof Number) {
      return iiMatch( (Number) comparableObject);
    }
    return 3;
  }

}
