/*
 * Turns a date condition, held as whole-day counts in the inherited number fields, into where
 * clauses and into match results. prepareForSearch swaps date variables in the stored values for
 * concrete day counts, and searchFinished puts them back, so the two calls must bracket any use of
 * addWheres or iMatch. iMatch reduces the candidate to a day count and hands it to the integer
 * comparison inherited from SDSearcherINT.
 */
package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.Vector;

import mausoleum.helper.DatumFormat;

public abstract class SDSearcherDATE
    extends SDSearcherINT
{
  /**
   * Original value of ivVal while it is replaced for a search; null means nothing was replaced.
   */
  private transient Number ivValMerk = null;
  private transient Number ivSecondValMerk = null;

  public SDSearcherDATE() {
    ivType = TYPE_DATE;
  }

  public int[] getPossibleQuals() {
    return DATE_QUALS;
  }

  /**
   * A value is replaced only when getVarReplacer finds a day count for it, and the original is
   * kept so searchFinished can restore it.
   */
  public void prepareForSearch(boolean onServer) {
    Integer repl = getVarReplacer(ivVal);
    if (repl != null) {
      ivValMerk = ivVal;
      ivVal = repl;
    }
    repl = getVarReplacer(ivSecondVal);
    if (repl != null) {
      ivSecondValMerk = ivSecondVal;
      ivSecondVal = repl;
    }
  }

  /**
   * Restores only the values that were replaced and then clears both saved slots, so the next
   * prepareForSearch starts fresh.
   */
  public void searchFinished(boolean onServer) {
    if (ivValMerk != null)
      ivVal = ivValMerk;
    if (ivSecondValMerk != null)
      ivSecondVal = ivSecondValMerk;
    ivValMerk = null;
    ivSecondValMerk = null;
  }

  public String getValueDisplay() {
    if (needsObject()) {
      StringBuffer msb = new StringBuffer();
      // A missing value shows as "?", and two-value qualifiers join both dates with the localized
      // word from Babel.
      msb.append( (ivVal != null ?
                   DatumFormat.getJustDateString(ivVal.intValue()) :
                   "?"));
      if (needsTwoObjects()) {
        msb.append(" ").append(Babel.get("FST_UND")).append(" ");
        msb.append( (ivSecondVal != null ?
                     DatumFormat.getJustDateString(ivSecondVal.intValue()) :
                     "?"));
      }
      return msb.toString();
    }
    return "";
  }

  // Values are held as day counts; the column is compared in milliseconds.
  public void addWheres(Vector target, String col) {
    // Each clause gets " NOT " in front when ivNOT is set, and a day count is multiplied by
    // 86400000, so day 3 becomes col = 259200000. An unhandled qualifier or a missing value adds
    // no clause.
    if (ivQual == 2) {
      target.add( (ivNOT ? " NOT " : "") + col + " = \"\"");
    }
    else if (ivQual == 1) {
      target.add( (ivNOT ? " NOT " : "") + col + " != \"\"");
    }
    else if (ivQual == 3 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " = " +
                 (ivVal.longValue() * 86400000L));
    }
    else if (ivQual == 14 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " != " +
                 (ivVal.longValue() * 86400000L));
    }
    else if ( (ivQual == 4 || ivQual == 11) && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " < " +
                 (ivVal.longValue() * 86400000L));
    }
    else if ( (ivQual == 5 || ivQual == 12) && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " > " +
                 (ivVal.longValue() * 86400000L));
    }
    else if (ivQual == 6 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " <= " +
                 (ivVal.longValue() * 86400000L));
    }
    else if (ivQual == 7 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " >= " +
                 (ivVal.longValue() * 86400000L));
    }
    else if (ivQual == 13 && ivVal != null && ivSecondVal != null) {
      long val1 = ivVal.longValue();
      long val2 = ivSecondVal.longValue();
      // Reversed bounds are swapped, so 10 and 5 give (col >= 432000000 AND col <= 864000000), and
      // NOT negates the whole bracketed range.
      if (val1 > val2) {
        long tmp = val2;
        val2 = val1;
        val1 = tmp;
      }
      target.add( (ivNOT ? " NOT " : "") + "(" + col + " >= " +
                 (val1 * 86400000L) + " AND " +
                 col + " <= " + (val2 * 86400000L) + ")");
    }
  }

  public int iMatch(Object comparableObject, Object originalObject) {
    if (ivQual == 2)
      return (comparableObject == null ? 1 : 2);
    if (ivQual == 1)
      return (comparableObject != null ? 1 : 2);
    if (ivVal == null)
      return 3;
    if (needsTwoObjects() && ivSecondVal == null)
      return 3;

    Integer tage = null;

    // An Integer is taken as a day count already, while a Date or Long is read as milliseconds and
    // converted with MyDate.getTage; any other type gives 3.
    if (comparableObject == null) {
      return 3;
    }
    else if (comparableObject instanceof Integer) {
      tage = (Integer) comparableObject;
    }
    else if (comparableObject instanceof Date) {
      Date cov = (Date) comparableObject;
      tage = new Integer(MyDate.getTage(cov.getTime()));
    }
    else if (comparableObject instanceof Long) {
      Long cov = (Long) comparableObject;
      tage = new Integer(MyDate.getTage(cov.longValue()));
    }
    if (tage == null)
      return 3;
    // iiMatch is inherited from SDSearcherINT, which compares the day count with ivVal in int
    // arithmetic.
    return iiMatch(tage);
  }

  // Returns the actual day count if the value is a date variable, otherwise null.
  private Integer getVarReplacer(Object o) {
    // A day count is returned only when MyDate.getTageForVar yields something other than
    // Integer.MIN_VALUE; a value that is not an Integer is never replaced.
    if (o != null && o instanceof Integer) {
      Integer tage = (Integer) o;
      int tv = tage.intValue();
      int rv = MyDate.getTageForVar(tv);
      if (rv != Integer.MIN_VALUE)
        return new Integer(rv);
    }
    return null;
  }

}
