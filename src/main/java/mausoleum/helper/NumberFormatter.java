/*
 * Formats doubles by rounding half-up with BigDecimal to the format's maximum fraction digits and
 * then applying a DecimalFormat. One format is cached per requested number of decimals.
 */
package mausoleum.helper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public abstract class NumberFormatter
{
  
  private final static HashMap FORMATTERS = new HashMap();
  /**
   * Percent patterns multiply by 100, which getFormatted allows for when rounding.
   */
  public final static NumberFormat STRAIN_FROMATTER = new DecimalFormat("0.######%");
  public final static NumberFormat STRAIN_FROMATTER_M1NKS = new DecimalFormat("0.#%");
  
  private static DecimalFormat cvFormatter = new DecimalFormat();
  private static NumberFormat cvDefaultFormatter = NumberFormat.getInstance();
  
  public static String formatNumberString(double value, int numDecimals)
  {
    // A negative count uses the default-locale NumberFormat without the BigDecimal rounding.
    if (numDecimals < 0) return cvDefaultFormatter.format(value);
    Integer key = new Integer(numDecimals);
    DecimalFormat df = (DecimalFormat)FORMATTERS.get(key);
    if (df == null)
    {
      df = new DecimalFormat(getNumberFormatString(numDecimals));
      FORMATTERS.put(key, df);
    }
    return getFormatted(value, df);
  }
  
  public static String getNumberFormatString(int numDecimals)
  {
    // For example, 3 gives "##0.###" and 0 gives "##0". Negative counts are treated as 0.
    if (numDecimals < 0) numDecimals = 0;
    StringBuffer msb = new StringBuffer("##0");
    if (numDecimals > 0)
    {
      msb.append(".");
      for (int i=0;i<numDecimals;i++) msb.append("#");
    }
    return msb.toString();
  }

  public static String formatNumberString(String value, boolean withSpaces)
  {
    StringBuffer msb = new StringBuffer();
    if ((value == null) || (value.trim().length() == 0)) return msb.toString();    
    if (withSpaces) msb.append(" ");
    // Non-numeric text throws NumberFormatException. Blank or null text returns an empty string,
    // even when withSpaces is set.
    double d = Double.parseDouble(value);
    msb.append(getFormatted(d, cvFormatter));
    if (withSpaces) msb.append(" ");
    return msb.toString();
  }
  
  private static String getFormatted(double d, DecimalFormat df)
  {
    int anzDec = df.getMaximumFractionDigits();
    // A percent format shows two fewer places than it rounds to. For "0.######%", rounding is
    // therefore done at 8 decimals.
    if (df.getMultiplier() == 100) anzDec += 2;
    // NaN and infinities cannot become a BigDecimal, so they are formatted directly.
    if (Double.isNaN(d) || Double.isInfinite(d)) return df.format(d);
    // Going through Double.toString rounds the printed decimal value. With 2 decimals, 2.675
    // becomes 2.68 rather than following its binary expansion.
    BigDecimal myDec = new BigDecimal(Double.toString(d)); 
    myDec = myDec.setScale(anzDec, BigDecimal.ROUND_HALF_UP);        
    return df.format(myDec.doubleValue());
  }

}
