/*
 * Narrows the string searcher to set-valued fields: it offers the set qualifier list and matches
 * exactly and case-sensitively, unlike the parent.
 */
package mausoleum.search.profisearch.basic;

public abstract class SDSearcherSTRING_SET extends SDSearcherSTRING {
    public SDSearcherSTRING_SET() {
        ivType = TYPE_STRING_SET;
    }

    public int[] getPossibleQuals() {
        return SET_QUALS;
    }

    public int iMatch(Object comparableObject, Object originalObject) {
        if (ivQual == 2)
            return comparableObject == null ? 1 : 2;
        else if (ivQual == 1)
            return comparableObject != null ? 1 : 2;
        if (ivVal == null || comparableObject == null || !(comparableObject instanceof String))
            return 3;
        // No lowercasing here, so Abc against abc with qualifier 3 is a miss.
        final String sco = (String) comparableObject;
        if (ivQual == 3)
            return ivVal.equals(sco) ? 1 : 2;
        if (ivQual == 14)
            return !ivVal.equals(sco) ? 1 : 2;
        // Other qualifiers, such as contains, return 3 here even though the parent handles them.
        return 3;
    }
}
