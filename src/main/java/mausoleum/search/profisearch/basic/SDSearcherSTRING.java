/*
 * Holds one string criterion value and turns it either into SQL WHERE fragments or into an
 * in-memory match verdict, chosen by the qualifier code ivQual from the superclass. The value is
 * stored in XML base64-encoded: getValXML writes it as a val attribute and iInit reads it back.
 * addWheres appends at most one condition per call to the caller's vector. iMatch compares
 * case-insensitively and returns 1 for a hit, 2 for a miss and 3 when the criterion does not
 * apply.
 */
package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.XMLNode;

import java.util.Vector;

public abstract class SDSearcherSTRING extends SDSearcher {
    public String ivVal = null;
    /**
     * Lowercased copy of ivVal, filled on the first iMatch call that gets that far and reused by
     * every later call.
     */
    public String ivSMVal = null;

    public SDSearcherSTRING() {
        ivType = TYPE_STRING;
    }

    public int[] getPossibleQuals() {
        return STRING_QUALS;
    }

    /**
     * Appends nothing when the value is not needed or is null, so a later iInit on that XML leaves
     * ivVal untouched.
     */
    public void getValXML(StringBuilder msb) {
        if (needsObject()) {
            if (ivVal != null)
                msb.append(" ").append("val").append("=\"").append(Base64Manager.encodeBase64(ivVal)).append("\"");
        }
    }

    public Object getObject() {
        return ivVal;
    }

    /**
     * A missing val attribute keeps the current ivVal rather than clearing it.
     */
    public void iInit(XMLNode node) {
        String val = node.getAttributeValue("val", null);
        if (val != null) {
            ivVal = Base64Manager.getDecodedString(val);
        }
    }

    // doubles single quotes so the value stays inside the SQL string literal
    private static String sqlQuote(String value) {
        // For example O'Brien becomes O''Brien, so the quote does not end the SQL literal early.
        return value.replace("'", "''");
    }

    /**
     * Qualifiers 2 and 1 test the column against an empty string and need no value. Every other
     * handled qualifier adds nothing while ivVal is null, and unknown codes add nothing at all.
     * With qualifier 9, value ab and column name, the fragment is name LIKE 'ab%'.
     */
    public void addWheres(Vector target, String col) {
        if (ivQual == 2) {
            target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" = \"\"").toString());
        } else if (ivQual == 1) {
            target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" != \"\"").toString());
        } else if (ivQual == 3) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col)
                        .append(" = ").append("'").append(sqlQuote(ivVal)).append("'").toString());
        } else if (ivQual == 14) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? "" : " NOT ")).append(col)
                        .append(" = ").append("'").append(sqlQuote(ivVal)).append("'").toString());
        } else if (ivQual == 9) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" LIKE ").append("'")
                        .append(sqlQuote(ivVal)).append("%'").toString());
        } else if (ivQual == 10) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" LIKE ").append("'%")
                        .append(sqlQuote(ivVal)).append("'").toString());
        } else if (ivQual == 8) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" LIKE ").append("'%")
                        .append(sqlQuote(ivVal)).append("%'").toString());
        } else if (ivQual == 4) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" < ").append("'")
                        .append(sqlQuote(ivVal)).append("'").toString());
        } else if (ivQual == 5) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" > ").append("'")
                        .append(sqlQuote(ivVal)).append("'").toString());
        } else if (ivQual == 6) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" <= ").append("'")
                        .append(sqlQuote(ivVal)).append("'").toString());
        } else if (ivQual == 7) {
            if (ivVal != null)
                target.add(new StringBuffer(String.valueOf(ivNOT ? " NOT " : "")).append(col).append(" >= ").append("'")
                        .append(sqlQuote(ivVal)).append("'").toString());
        }
    }

    /*
     * 1: treffer 2: daneben 3: irrelevant
     */
    public int iMatch(Object comparableObject, Object originalObject) {
        // Qualifiers 2 and 1 are decided on null alone, before the value and type checks below.
        if (ivQual == 2)
            return comparableObject == null ? 1 : 2;
        else if (ivQual == 1)
            return comparableObject != null ? 1 : 2;
        // A missing criterion value or a non-string object makes the test not applicable, not a
        // miss.
        if (ivVal == null || comparableObject == null || !(comparableObject instanceof String))
            return 3;
        // Both sides are lowercased, so with ivVal Abc, the object xABCy and qualifier 8, contains
        // succeeds and 1 is returned.
        final String sco = ((String) comparableObject).toLowerCase();
        if (ivSMVal == null)
            ivSMVal = ivVal.toLowerCase();
        if (ivQual == 3)
            return ivSMVal.equals(sco) ? 1 : 2;
        if (ivQual == 14)
            return !ivSMVal.equals(sco) ? 1 : 2;
        if (ivQual == 9)
            return sco.startsWith(ivSMVal) ? 1 : 2;
        if (ivQual == 10)
            return sco.endsWith(ivSMVal) ? 1 : 2;
        if (ivQual == 8)
            return sco.contains(ivSMVal) ? 1 : 2;
        if (ivQual == 15)
            return !sco.contains(ivSMVal) ? 1 : 2;
        // compareTo orders lowercased strings lexicographically, so apple against banana with
        // qualifier 4 gives a negative result and a hit.
        if (ivQual == 4)
            return sco.compareTo(ivSMVal) < 0 ? 1 : 2;
        if (ivQual == 6)
            return sco.compareTo(ivSMVal) <= 0 ? 1 : 2;
        if (ivQual == 5)
            return sco.compareTo(ivSMVal) > 0 ? 1 : 2;
        if (ivQual == 7)
            return sco.compareTo(ivSMVal) >= 0 ? 1 : 2;
        return 3;
    }
}
