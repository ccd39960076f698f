package mausoleum.search.profisearch.basic;

/**
 * Matches a candidate object against one stored object for equality or inequality. The comparison
 * itself is left to the subclass iiMatch.
 */
public abstract class SDSearcherOBJECT
    extends SDSearcher
{
  public Object ivVal = null;

  public SDSearcherOBJECT() {
    ivType = TYPE_OBJECT;
  }

  public Object getObject() {
    return ivVal;
  }

  public int[] getPossibleQuals() {
    return SET_QUALS;
  }

  public int iMatch(Object comparableObject, Object originalObject) {
    if (ivQual == 2)
      return (comparableObject == null ? 1 : 2);
    if (ivQual == 1)
      return (comparableObject != null ? 1 : 2);
    // A missing value or candidate gives 3, and qualifier 14 inverts the result of iiMatch.
    if (ivVal == null || comparableObject == null)
      return 3;
    else if (ivQual == 3) {
      return (iiMatch(comparableObject) ? 1 : 2);
    }
    else if (ivQual == 14) {
      return (iiMatch(comparableObject) ? 2 : 1);
    }
    return 3;
  }

  public abstract boolean iiMatch(Object comparableObject);

}
