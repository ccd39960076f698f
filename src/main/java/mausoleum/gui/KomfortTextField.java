/*
 * A JTextField with the application's selection colour and typed getters and setters. The default
 * locale's decimal separator is read once in the static block, and setDouble and getDouble convert
 * between that separator and the '.' form that Java parsing expects. The double constructor also
 * installs a DoubleDocument on the field. The integer getters trim the text and return a default,
 * or null for getInteger, when it is empty or cannot be parsed.
 */
package mausoleum.gui;

import de.mellerel.netobjects.tools.StringHelper;

import java.text.DecimalFormat;

import javax.swing.JTextField;

import mausoleum.gui.documents.DoubleDocument;
import mausoleum.ui.UIDef;

public class KomfortTextField extends JTextField
{
  private static final long serialVersionUID = 1L;

  /**
   * Initial value only; the static block replaces it with the locale's separator.
   */
  public static char   cvDecTrennerChar = ',';
  public static String cvDecTrennerString = null;
  private static String cvNullEnder = null;
  private static DecimalFormat cvFormat = null;

  static
  {
    cvFormat = new DecimalFormat();
    // Raises the limit from DecimalFormat's default of 3 fraction digits, so values are not
    // rounded when shown.
    cvFormat.setMaximumFractionDigits(200); //über das ganze...
    cvFormat.setMaximumIntegerDigits(200);
    // No grouping separators, so the text stays parseable by getDouble.
    cvFormat.setGroupingUsed(false);
    cvDecTrennerChar = cvFormat.getDecimalFormatSymbols().getDecimalSeparator();
    cvDecTrennerString = Character.toString(cvDecTrennerChar);
    // The separator followed by "0", e.g. ",0" in a locale that uses a comma.
    cvNullEnder = new StringBuffer(String.valueOf(cvDecTrennerString)).append("0").toString();
  }
  
  public KomfortTextField()
  {
    super();
    setSelectionColor(UIDef.SELECTED_BACKGROUND);
  }

  public KomfortTextField(double d)
  {
    super();
    setSelectionColor(UIDef.SELECTED_BACKGROUND);
    setDocument(new DoubleDocument(this));
    setDouble(d);
  }

  public void setDouble(double val)
  {
    String text = cvFormat.format(val);
    text = StringHelper.gSub(text,".",cvDecTrennerString,true);
    // A trailing separator and zero are dropped, e.g. "12,0" becomes "12".
    if(text.endsWith(cvNullEnder))
       text = text.substring(0,text.length()-cvNullEnder.length());
    setText(text);
  }

  public double getDouble(double defVal)
  {
    String s = getText();

    s = s.trim();
    if(s.length() != 0)
    {
      // Double.parseDouble accepts only '.', so the locale separator is turned back before
      // parsing, e.g. "3,5" gives 3.5.
      s = StringHelper.gSub(s,cvDecTrennerString,".",true);

      try
      {
        return Double.parseDouble(s);
      }
      catch(Exception e)
      {
        return defVal;
      }
    }
    else
      return defVal;
  }

  public int getInt(int defVal)
  {
    String s = getText();

    s = s.trim();
    if(s.length() != 0)
    {
      try
      {
        return Integer.parseInt(s);
      }
      catch(Exception e)
      {
        return defVal;
      }
    }
    else
      return defVal;
  }

  /**
   * Unlike getInt, this returns null rather than a default for empty or unparsable text.
   */
  public Integer getInteger()
  {
    String s = getText();

    s = s.trim();
    if(s.length() != 0)
    {
      try
      {
        return new Integer(s);
      }
      catch(Exception e)
      {
        return null;
      }
    }
    else
      return null;
  }

  public long getLong(long defVal)
  {
    String s = getText();

    s = s.trim();
    if(s.length() != 0)
    {
      try
      {
        return Long.parseLong(s);
      }
      catch(Exception e)
      {
        return defVal;
      }
    }
    else
      return defVal;
  }

  public void setInt(int val)
  {
    setText(Integer.toString(val));
  }
  
  public void setLong(long val)
  {
    setText(Long.toString(val));
  }
}
