/*
 * Describes one column of a printed label. An XML node sets which data slot the column shows and
 * which font it uses. The column then measures or lays out the value found at that slot in a
 * caller-supplied array indexed by the ARRPOS constants. A value may be a plain string, a single
 * MFLabel or a Vector of MFLabel objects. handleLabelColumnObject appends print elements for the
 * value to a page Vector and returns the vertical space used, so callers can stack output.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.XMLNode;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import mausoleum.gui.MFLabel;
import mausoleum.printing.PrintElement;

public class LabelColumn {

  /**
   * Slot indices into the value arrays passed to getWidth and generateOutput; ARRSIZE is one more
   * than the highest index.
   */
  public static final int ARRPOS_MARK = 0;
  public static final int ARRPOS_EARTAG = 1;
  public static final int ARRPOS_SEX = 2;
  public static final int ARRPOS_GENOTYPE = 3;
  public static final int ARRPOS_BIRTHDAY = 4;
  public static final int ARRPOS_ENTRYDAY = 5;
  public static final int ARRPOS_SYSTEMID = 6;
  public static final int ARRPOS_TAG = 7;
  public static final int ARRPOS_EARTAG_WITH_PREFIX = 8;
  public static final int ARRPOS_PLUGDAY = 9;
  public static final int ARRPOS_PARENTS = 10;
  public static final int ARRPOS_PARENTS_MIT_TAG = 11;
  public static final int ARRPOS_STRAINS = 12;
  public static final int ARRPOS_STRAINS_MIT_PROZ = 13;
  public static final int ARRPOS_SEXED_TAG = 14;
  
  public static final int ARRSIZE = 15;

  private static final String TAG_FONT = "font";

  public static final String TAG_TYP = "typ";
  public static final String TAG_SYSTEMID = "systemid";
  public static final String TAG_MARK = "mark";
  public static final String TAG_EARTAG = "eartag";
  public static final String TAG_TAG = "tag";
  public static final String TAG_SEXED_TAG = "SexedTag";
  public static final String TAG_SEX = "sex";
  public static final String TAG_GENOTYPE = "genotype";
  public static final String TAG_BIRTHDAY = "birthday";
  public static final String TAG_ENTRYDAY = "entryday";
  public static final String TAG_EARTAG_WITH_PREFIX = "eartagwp";
  public static final String TAG_PLUGDAY = "plugday";
  public static final String TAG_PARENTS = "parents";
  public static final String TAG_PARENTS_MIT_TAG = "parentsmittag";
  public static final String TAG_STRAINS = "strains";
  public static final String TAG_STRAINS_MIT_PROZ = "strainsproz";
  
  /**
   * Parallel to TYPE_INTS: the name at position i maps to the slot at position i, so both arrays
   * must keep the same order when entries are added.
   */
  private static final String[] TYPE_STRINGS = {  TAG_MARK
                                                , TAG_EARTAG
                                                , TAG_SEX
                                                , TAG_GENOTYPE
                                                , TAG_BIRTHDAY
                                                , TAG_ENTRYDAY
                                                , TAG_SYSTEMID
                                                , TAG_TAG
                                                , TAG_EARTAG_WITH_PREFIX
                                                , TAG_PLUGDAY
                                                , TAG_PARENTS
                                                , TAG_PARENTS_MIT_TAG
                                                , TAG_STRAINS
                                                , TAG_STRAINS_MIT_PROZ
                                                , TAG_SEXED_TAG
                                                };
  private static final int[] TYPE_INTS = { ARRPOS_MARK
                                         , ARRPOS_EARTAG
                                         , ARRPOS_SEX
                                         , ARRPOS_GENOTYPE
                                         , ARRPOS_BIRTHDAY
                                         , ARRPOS_ENTRYDAY
                                         , ARRPOS_SYSTEMID
                                         , ARRPOS_TAG
                                         , ARRPOS_EARTAG_WITH_PREFIX
                                         , ARRPOS_PLUGDAY
                                         , ARRPOS_PARENTS
                                         , ARRPOS_PARENTS_MIT_TAG
                                         , ARRPOS_STRAINS
                                         , ARRPOS_STRAINS_MIT_PROZ
                                         , ARRPOS_SEXED_TAG
                                         };

  public final int ivType;
  public final Font ivFont;
  
  /**
   * Reads the typ and font attributes of the node and ignores all others. Without typ, the type is
   * -1 and the column outputs nothing. Without font, font index 0 is used. A font value that is
   * not an integer makes Integer.parseInt throw NumberFormatException.
   */
  public LabelColumn(XMLNode xn){
    
    String type = "";
    Font font = LabelPrinter.getFont(0);

    String key;
    String val;
    
    for (Enumeration keys = xn.attributes(); keys.hasMoreElements();){
      key = (String)keys.nextElement();
      val = xn.getAttributeValue(key, null);
      if (key.equals(TAG_TYP))
        type = val;
      else if (key.equals(TAG_FONT))
        font = LabelPrinter.getFont(Integer.parseInt(val));
    }
    
    
    // The type name is lower-cased before lookup; the lookup ignores case, so TAG_SEXED_TAG
    // matches too. Unknown names give -1.
    ivType = StringHelper.getIntForString(type.toLowerCase().trim(), TYPE_INTS, TYPE_STRINGS, -1);
    ivFont = font;

  }

  public boolean isGenotypeColumn(){
    if (ivType == ARRPOS_GENOTYPE)
      return true;
    return false;
  }
  
  /**
   * Returns null for the unknown type -1 or for an array too short to hold the slot, which makes
   * both the width and the output zero.
   */
  private Object getObject(Object[] arr){

    if (ivType < 0 || ivType >= arr.length)
      return null;
    
    return arr[ivType];

  }
  
  /**
   * For a Vector, the label widths are summed as if laid out on one line, with no wrapping. Vector
   * elements must be MFLabel objects, otherwise the cast throws ClassCastException.
   */
  public int getWidth(Object[] arr){
    
    Object object = getObject(arr);
    
    if (object == null)
      return 0;
    
    if (object instanceof String)
      return StringHelper.getStringWidth((String)object, ivFont, 10);

    if (object instanceof MFLabel){
      MFLabel mlfo = (MFLabel)object;
      
      return mlfo.getWidth();
      
    }
    
    if (object instanceof Vector){
      Vector mlfov = (Vector)object;
      int sum = 0;
      MFLabel mlfo;
      for (int i = 0; i < mlfov.size(); i++){
        mlfo = (MFLabel)mlfov.elementAt(i);
        sum += mlfo.getWidth();
      }
      return sum;
    }
    
    return 0;
    
  }


  public int generateOutput(Object[] arr, Vector page, int x, int y, int maxWidth){
    
    return LabelColumn.handleLabelColumnObject(getObject(arr), page, x, y, maxWidth, ivFont);

  }

  // returns the height used by the output
  public static int handleLabelColumnObject(Object object, Vector page, int x, int y, int maxWidth, Font font){
    
    // Null and unsupported types add nothing and return 0.
    if (object == null)
      return 0;

    MFLabel mlfo;
    if (object instanceof String){
      page.addElement(PrintElement.getTextElement(x,y,(String)object,font));
      // The reported height is the font size, not a measured line height.
      return font.getSize();
    }

    if (object instanceof MFLabel){
      
      mlfo = (MFLabel)object;

      // A label with a background is drawn as a filled box spanning the full maxWidth. If its text
      // is blank, no box is added, yet its font height is still returned so that rows keep their
      // spacing.
      if (mlfo.ivBackground != null){
        
        if (mlfo.ivString == null || mlfo.ivString.trim().length() == 0)
          return mlfo.ivFont.getSize();
          
        page.addElement(PrintElement.getFilledTextBox(x, y, maxWidth, mlfo.ivFont.getSize(), 
                                                      mlfo.ivString, mlfo.ivFont, mlfo.ivBackground));

      }
      else
        page.addElement(PrintElement.getTextElement(x,y,mlfo.ivString,mlfo.ivFont));
      
      return mlfo.ivFont.getSize();

    }
    
    // Lays labels left to right and wraps to a new line when the next one would pass maxWidth;
    // each line moves y down by the tallest font on it. For example, with maxWidth 100, widths 40,
    // 40 and 40, and font sizes 10, 12 and 10, the third label wraps, y moves down 12, and
    // 12+10=22 is returned.
    if (object instanceof Vector){
      int starty = y;
      Vector mlfov = (Vector)object;
    
      int maximalHoehe = 0;
      int xOffset = 0;
      int width;
      int th;
    
      for (int i = 0; i < mlfov.size(); i++){
        
        mlfo = (MFLabel)mlfov.elementAt(i);
               
        width = mlfo.getWidth();
        
        // wrap to the next line when the label no longer fits
        if (xOffset + width > maxWidth){
          // A label wider than maxWidth at the start of a line does not move y, since maximalHoehe
          // is still 0, and is placed even though it overflows.
          y += maximalHoehe;
          maximalHoehe = 0;
          xOffset = 0;
        }
        
        page.addElement(PrintElement.getTextElement(x + xOffset, y, mlfo.ivString, mlfo.ivFont));
        
        xOffset += width;
        
        th = mlfo.ivFont.getSize();
        if (th > maximalHoehe)
          maximalHoehe = th;
          
      }
      
      // An empty Vector returns 0.
      return (y - starty) + maximalHoehe;
    }
    
    return 0;
  }
  
}
