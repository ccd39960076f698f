package mausoleum.cage.colors;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.gui.ColorManager;

/**
 * Base class of the cage colour modes. Subclasses supply the colours for one cage and, optionally,
 * a static default legend of colours and texts.
 */
public abstract class ColorMode
{
  /**
   * Returns an array of colors for the given cage and mice.
   */
  abstract public Color[] getCageColor(Cage cage, HashMap legendsByColor, Vector cageMice, HashMap merker);
  
  /**
   * True, wenn hier mehrere verschiedene Farben (= Farbcodes) angezeigt werden.
   * Wird gebraucht fuer die Farbmodusauswahl und die Entscheidung, ob zum Druck mitgegeben wird oder nicht.
   * @return boolean
   */
  abstract public boolean hasVaryingColorColorCodes();
  
  /**
   * Farben fuer die default-Legende; kann null sein; statische Legende (muss nicht zur Auswahlmoeglichkeit passen)
   * @return Color[] 
   */
  abstract public Color[] getColorsForDefaultLegend();
  
  /**
   * Texte fuer die default-Legende; kann null sein; statische Legende (muss nicht zur Auswahlmoeglichkeit passen)
   * @return String[] 
   */
  abstract public String[] getStringsForDefaultLegend();
  
  public String getTooltip()
  {
    // Wraps the text from getInnerTooltip in an HTML frame. With the default empty inner text,
    // only the frame is returned.
    StringBuffer msb = new StringBuffer("<HTML><body marginwidth=\"5\" marginheight=\"5\">");
    msb.append(getInnerTooltip());
    msb.append("</body>");
    return msb.toString(); 
  }
  
  public String ivBabelisierteTooltips[]=null;
  
  /**
   * Translates only on the first call and caches the result. Later calls return that first result
   * whatever keys are passed, so an instance must always use the same key array.
   */
  public String[] getBabelisierteTooltips(String uebersetzungsschluessel[])
  {
    if (ivBabelisierteTooltips==null)
    {
      ivBabelisierteTooltips=new String[uebersetzungsschluessel.length];
      for (int i=0;i<uebersetzungsschluessel.length;i++)
        ivBabelisierteTooltips[i]=Babel.get(uebersetzungsschluessel[i]);
    }
    return ivBabelisierteTooltips;
  }
  
  public String getInnerTooltip()
  {
    return "";
  }
  
  public boolean showColorsForEmptyCage()
  {
    return false;
  }

  /**
   * Hilfsmethode - fuellt eine HashMap mit fuer jede Farbe einer Liste von Texten, die man fuer die Tooltip-Legende verwenden kann
   * @param col Farbe
   * @param legend der Legendname
   * @param legendsByColor hier werden Farbe und Legendenname verwaltet
   */
  static public void manageLegend(Color col, String legend, HashMap legendsByColor)
  {
    // Does nothing for a null colour or a null map. Each colour keeps its legend names in
    // insertion order, with no duplicates.
    if (col!=null && legendsByColor!=null)
    {
      Vector v=(Vector)legendsByColor.get(col);
      if (v==null)
      {
        v=new Vector();
        legendsByColor.put(col,v);
        v.add(legend);
      }    
      else
      {
        if (!v.contains(legend))
          v.add(legend);
      }      
    }
  }
  
  /**
   * Kuenstliche HTML-Tabelle mit den Farben.
   * @param carr Liste der Farben
   * @param sarr Liste der Namen
   * @param mitBabel true=Namen aus sarr werden verbabelt; false=wird so uebernommen
   * @param maxLines wenn != 0: gibt maximal maxLines farbige Zeilen pro Spalte aus, dann wird neue Spalte begonnen
   * @return String mit der HTML-Tabelle oder leerer String
   */
  static public String createHTML(Color[] carr, String[] sarr, boolean mitBabel, int maxLines)
  {
    // Returns an empty string when either array is null, empty or of a different length, so
    // colours and names always pair up by index.
    if (carr==null || sarr==null || carr.length==0 || carr.length!=sarr.length)
      return "";
    StringBuffer msb=new StringBuffer();
    msb.append("<table border=\"1\">\n");
    if (maxLines==0)
    {
      for (int i=0;i<carr.length;i++)
      {
        msb.append(" <tr>\n");
        // A null colour gives a text-only row spanning both columns. This happens only in the
        // single-column layout.
        if (carr[i]==null)
        {
          if (mitBabel)
            msb.append("  <td colspan=\"2\">&nbsp;").append(Babel.get(sarr[i])).append("&nbsp;</td>\n");
          else
            msb.append("  <td colspan=\"2\">&nbsp;").append(sarr[i]).append("&nbsp;</td>\n");
        }
        else
        {
          msb.append("  <td bgcolor=\"").
          append(ColorManager.getHTMLColorString(carr[i])).
          append("\">&nbsp;&nbsp;&nbsp;&nbsp;</td>\n");
          if (mitBabel)
            msb.append("  <td>&nbsp;").append(Babel.get(sarr[i])).append("&nbsp;</td>\n");
          else
            msb.append("  <td>&nbsp;").append(sarr[i]).append("&nbsp;</td>\n");
        }
        msb.append(" </tr>\n");
      }
    }
    else
    {
      // The grid is filled column by column. With 10 entries and maxLines 4: cols = 2, plus 1 for
      // the remainder = 3. Row offs, column col shows entry offs+col*4. Positions 10 and 11 are
      // padded with two empty cells each.
      int cols=carr.length/maxLines;
      if (carr.length%maxLines!=0)
        cols++;
      for (int offs=0;offs<maxLines;offs++)
      {
        msb.append(" <tr>\n");
        for (int col=0;col<cols;col++)
        {
          int pos=offs+col*maxLines;
          if (pos<carr.length)
          {
            msb.append("  <td bgcolor=\"").
            append(ColorManager.getHTMLColorString(carr[pos])).
            append("\">&nbsp;&nbsp;&nbsp;&nbsp;</td>\n");
            if (mitBabel)
              msb.append("  <td>&nbsp;").append(Babel.get(sarr[pos])).append("&nbsp;</td>\n");
            else
              msb.append("  <td>&nbsp;").append(sarr[pos]).append("&nbsp;</td>\n");
          }
          else
          {
            msb.append("  <td>&nbsp;</td>\n");
            msb.append("  <td>&nbsp;</td>\n");
          }
        }
        msb.append(" </tr>\n");
      }
    }
    msb.append("</table>\n");
    return msb.toString();
  }
  
  public int ivModeInt;
}
