/*
 * Keeps a floating-point search value, or a pair of them for ranges. The value is edited through
 * one or two text fields, and candidate numbers are compared against it in double precision.
 */
package mausoleum.search.profisearch.basic;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import mausoleum.search.profisearch.display.MausoleumSearcher;

public abstract class SDSearcherDOUBLE
    extends SDSearcherNUMBER
{
  public SDSearcherDOUBLE() {
    ivType = TYPE_FLOAT;
  }

  /**
   * Returns two prefilled fields for range qualifiers and one for single-value qualifiers; it
   * returns null when no value is needed.
   */
  public JComponent[] getDialogComponent() {
    if (needsTwoObjects()) {
      JComponent[] carr = new JComponent[2];
      carr[0] = MausoleumSearcher.getDialogComponentDouble();
      if (ivVal != null)
        ( (JTextField) carr[0]).setText(ivVal.toString());
      carr[1] = MausoleumSearcher.getDialogComponentDouble();
      if (ivSecondVal != null)
        ( (JTextField) carr[1]).setText(ivSecondVal.toString());
      return carr;
    }
    else if (needsObject()) {
      JComponent[] carr = new JComponent[1];
      carr[0] = MausoleumSearcher.getDialogComponentDouble();
      if (ivVal != null)
        ( (JTextField) carr[0]).setText(ivVal.toString());
      return carr;
    }
    return null;
  }

  /**
   * Both values are cleared first, and text that fails to parse leaves its value null. With two
   * fields, a bad second entry still keeps the first value if that one parsed.
   */
  public void fillFromComponents(JComponent[] carr) {
    ivVal = null;
    ivSecondVal = null;
    if (carr != null && carr.length==1) {
      try {
        ivVal = new Double( ( (JTextComponent) carr[0]).getText());
      }
      catch (Exception e) {}
    }
    else if (carr != null && carr.length==2) {
      try {
        ivVal = new Double( ( (JTextComponent) carr[0]).getText());
        ivSecondVal = new Double( ( (JTextComponent) carr[1]).getText());
      }
      catch (Exception e) {}
    }
  }

  /**
   * A null string leaves its value unchanged, and malformed text throws NumberFormatException from
   * the Double constructor.
   */
  public void iiInit(String val, String val2) {
    if (val != null)
      ivVal = new Double(val);
    if (val2 != null)
      ivSecondVal = new Double(val2);
  }

  /**
   * Returns 1 for a hit and 2 for a miss, and an unhandled qualifier gives 3. Qualifiers 11 and 12
   * compare like 4 and 5, and equality is an exact double comparison.
   */
  public int iiMatch(Number n1) {
    double val = ivVal.doubleValue();
    double cval = n1.doubleValue();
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
      double val2 = ivSecondVal.doubleValue();
      // Reversed bounds are swapped, so a range from 5.0 to 1.5 accepts 1.5 through 5.0 inclusive.
      if (val > val2) {
        double tmp = val2;
        val2 = val;
        val = tmp;
      }
      return (cval >= val && cval <= val2 ? 1 : 2);
    }
    return 3;
  }

}
