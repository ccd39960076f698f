/*
 * Handles integer search values and is also the base of the date searcher. Values come from XML
 * strings or text fields, addWheres renders them as where clauses, and iiMatch decides candidates
 * in int arithmetic. The clause builder prints values the caller passes in, while ivVal and
 * ivSecondVal only decide whether a clause is written at all.
 */
package mausoleum.search.profisearch.basic;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import mausoleum.search.profisearch.display.MausoleumSearcher;

public abstract class SDSearcherINT
    extends SDSearcherNUMBER
{

  public SDSearcherINT() {
    ivType = TYPE_INTEGER;
  }

  /**
   * Range qualifiers get two fields prefilled from ivVal and ivSecondVal, and single-value
   * qualifiers get one. Qualifiers without a value get null.
   */
  public JComponent[] getDialogComponent() {
    if (needsTwoObjects()) {
      JComponent[] carr = new JComponent[2];
      carr[0] = MausoleumSearcher.getDialogComponentInt();
      if (ivVal != null)
        ( (JTextField) carr[0]).setText(ivVal.toString());
      carr[1] = MausoleumSearcher.getDialogComponentInt();
      if (ivSecondVal != null)
        ( (JTextField) carr[1]).setText(ivSecondVal.toString());
      return carr;
    }
    else if (needsObject()) {
      JComponent[] carr = new JComponent[1];
      carr[0] = MausoleumSearcher.getDialogComponentInt();
      if (ivVal != null)
        ( (JTextField) carr[0]).setText(ivVal.toString());
      return carr;
    }
    return null;
  }

  /**
   * Starts from null so that a cancelled or unparsable entry leaves no stale value. If only the
   * second of two fields fails to parse, ivVal keeps its parsed number.
   */
  public void fillFromComponents(JComponent[] carr) {
    ivVal = null;
    ivSecondVal = null;
    if (carr != null && carr.length==1) {
      try {
        ivVal = new Integer( ( (JTextComponent) carr[0]).getText());
      }
      catch (Exception e) {}
    }
    else if (carr != null && carr.length==2) {
      try {
        ivVal = new Integer( ( (JTextComponent) carr[0]).getText());
        ivSecondVal = new Integer( ( (JTextComponent) carr[1]).getText());
      }
      catch (Exception e) {}
    }
  }

  /**
   * Only non-null strings are parsed, and text that is not an integer throws
   * NumberFormatException.
   */
  public void iiInit(String val, String val2) {
    if (val != null)
      ivVal = new Integer(val);
    if (val2 != null)
      ivSecondVal = new Integer(val2);
  }

  /**
   * The numbers printed are val and secondVal, not the stored fields, so a caller can pass
   * converted values. For example, qualifier 13 with val 9 and secondVal 3 adds "(col >= 3 AND col
   * <= 9)", with " NOT " in front when ivNOT is set.
   */
  public void addWheres(Vector target, String col, int val, int secondVal) {

    if (ivQual == 2) {
      target.add( (ivNOT ? " NOT " : "") + col + " = \"\"");
    }
    else if (ivQual == 1) {
      target.add( (ivNOT ? " NOT " : "") + col + " != \"\"");
    }
    else if (ivQual == 3 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " = " + val);
    }
    else if (ivQual == 14 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " != " + val);
    }
    else if ( (ivQual == 4) && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " < " + val);
    }
    else if (ivQual == 5 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " > " + val);
    }
    else if (ivQual == 6 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " <= " + val);
    }
    else if (ivQual == 7 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " >= " + val);
    }
    else if (ivQual == 13 && ivVal != null && ivSecondVal != null) {
      long val1 = val;
      long val2 = secondVal;
      if (val1 > val2) {
        long tmp = val2;
        val2 = val1;
        val1 = tmp;
      }
      target.add( (ivNOT ? " NOT " : "") + "(" + col + " >= " +
                 (val1) + " AND " +
                 col + " <= " + (val2) + ")");
    }
  }

  /**
   * Narrows through intValue, so a Double of 2.7 is compared as 2.
   */
  public int iiMatch(Number n1) {
    return iiMatch(n1.intValue());
  }

  /**
   * Needs ivVal set, and ivSecondVal as well for qualifier 13, which the inherited iMatch checks
   * before calling. It returns 1 for a hit, 2 for a miss and 3 for an unhandled qualifier.
   */
  public int iiMatch(int cval) {
    int val = ivVal.intValue();
    if (ivQual == 3)
      return (val == cval ? 1 : 2);
    else if (ivQual == 14)
      return (val != cval ? 1 : 2);
    else if (ivQual == 4 || ivQual == 11)
      return (cval < val ? 1 : 2);
    else if (ivQual == 5 || ivQual == 12)
      return (cval > val ? 1 : 2);
    else if (ivQual == 6)
      return (cval <= val ? 1 : 2);
    else if (ivQual == 7)
      return (cval >= val ? 1 : 2);
    else if (ivQual == 13) {
      int val2 = ivSecondVal.intValue();
      if (val > val2) {
        int tmp = val2;
        val2 = val;
        val = tmp;
      }
      return (cval >= val && cval <= val2 ? 1 : 2);
    }
    return 3;
  }

}
