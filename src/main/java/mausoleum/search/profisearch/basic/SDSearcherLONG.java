package mausoleum.search.profisearch.basic;

import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.gui.KomfortTextField;
import mausoleum.search.profisearch.display.MausoleumSearcher;

/**
 * Works like the integer searcher but with long values. The values are edited through
 * KomfortTextField inputs, written into where clauses straight from the stored fields and matched
 * in long arithmetic.
 */
public abstract class SDSearcherLONG
    extends SDSearcherNUMBER
{
  public SDSearcherLONG() {
    ivType = TYPE_LONG;
  }

  /**
   * Range qualifiers get two inputs and single-value qualifiers get one, each filled through
   * setLong when a value exists. Qualifiers that need no value get null.
   */
  public JComponent[] getDialogComponent() {
    if (needsTwoObjects()) {
      JComponent[] carr = new JComponent[2];
      carr[0] = MausoleumSearcher.getDialogComponentLong();
      if (ivVal != null)
        ( (KomfortTextField) carr[0]).setLong(ivVal.longValue());
      carr[1] = MausoleumSearcher.getDialogComponentLong();
      if (ivSecondVal != null)
        ( (KomfortTextField) carr[1]).setLong(ivSecondVal.longValue());
      return carr;
    }
    else if (needsObject()) {
      JComponent[] carr = new JComponent[1];
      carr[0] = MausoleumSearcher.getDialogComponentLong();
      if (ivVal != null)
        ( (KomfortTextField) carr[0]).setLong(ivVal.longValue());
      return carr;
    }
    return null;
  }


  /**
   * Both values are reset to null first, and if reading a field throws, its value stays null. With
   * two fields, a failure on the second still keeps the first.
   */
  public void fillFromComponents(JComponent[] carr) {
    ivVal = null;
    ivSecondVal = null;
    if (carr != null && carr.length==1) {
      try {
        ivVal = new Long( ( (KomfortTextField) carr[0]).getLong(0L));
      }
      catch (Exception e) {}
    }
    else if (carr != null && carr.length==2) {
      try {
        ivVal = new Long( ( (KomfortTextField) carr[0]).getLong(0L));
        ivSecondVal = new Long( ( (KomfortTextField) carr[1]).getLong(0L));
      }
      catch (Exception e) {}
    }
  }

  /**
   * Non-null attribute strings are parsed with the Long constructor, which throws
   * NumberFormatException on malformed text.
   */
  public void iiInit(String val, String val2) {
    if (val != null)
      ivVal = new Long(val);
    if (val2 != null)
      ivSecondVal = new Long(val2);
  }

  /**
   * Each qualifier writes at most one clause from ivVal and ivSecondVal, with " NOT " in front
   * when ivNOT is set. Qualifiers 2 and 1 compare the column with an empty string, and a missing
   * value or an unhandled qualifier adds nothing.
   */
  public void addWheres(Vector target, String col) {

    if (ivQual == 2) {
      target.add( (ivNOT ? " NOT " : "") + col + " = \"\"");
    }
    else if (ivQual == 1) {
      target.add( (ivNOT ? " NOT " : "") + col + " != \"\"");
    }
    else if (ivQual == 3 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " = " + ivVal.longValue());
    }
    else if (ivQual == 14 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " != " + ivVal.longValue());
    }
    else if ( (ivQual == 4) && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " < " + ivVal.longValue());
    }
    else if (ivQual == 5 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " > " + ivVal.longValue());
    }
    else if (ivQual == 6 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " <= " + ivVal.longValue());
    }
    else if (ivQual == 7 && ivVal != null) {
      target.add( (ivNOT ? " NOT " : "") + col + " >= " + ivVal.longValue());
    }
    else if (ivQual == 13 && ivVal != null && ivSecondVal != null) {
      long val1 = ivVal.longValue();
      long val2 = ivSecondVal.longValue();
      // Reversed bounds are put in order first, so values 20 and 7 give "(col >= 7 AND col <=
      // 20)".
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
   * Returns 1 for a hit, 2 for a miss and 3 for any other qualifier, and qualifiers 11 and 12
   * behave like 4 and 5. Callers must make sure ivVal is set, and ivSecondVal too for qualifier
   * 13, as iMatch does.
   */
  public int iiMatch(Number n1) {
    long val = ivVal.longValue();
    long cval = n1.longValue();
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
      long val2 = ivSecondVal.longValue();
      if (val > val2) {
        long tmp = val2;
        val2 = val;
        val = tmp;
      }
      return (cval >= val && cval <= val2 ? 1 : 2);
    }
    return 3;
  }

}
