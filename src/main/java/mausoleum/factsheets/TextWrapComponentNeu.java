/*
 * Lays out a string as wrapped lines within the component's width and paints them.
 * generateElements splits the text into paragraphs at newlines. digestParagraph fills lines
 * greedily word by word and splits a word at a hyphen when needed. generateLineElements turns each
 * finished line into positioned TextWrapElementNeu pieces by ivOrientation and advances ivAktY.
 * paint draws the resulting ivElements, and getHeight reports ivAktY as the text height. Changing
 * the size or text lays the text out again at once, while setOrientation only clears the elements
 * so the next paint or getElements rebuilds them.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.helper.FontManager;
import mausoleum.helper.FontManagerUS;

public class TextWrapComponentNeu extends JComponent {
    private static final long serialVersionUID = 1L;

    /**
     * Measures the height the text needs at a given width by laying it out in a throwaway
     * component. The height of 100 passed to setSize has no effect, because layout reads only the
     * width.
     */
    public static int getNecessaryHeight ( String s, int width, Font f )
    {
      TextWrapComponentNeu twc = new TextWrapComponentNeu ( s, f );
      twc.setSize ( width, 100 );
      twc.generateElements ();
      return twc.ivAktY;
    }
     
    
    public String ivString;
    
    // 0 = zentriert, 2 = links, 4 = rechts, 1112 = Blocksatz
    protected int ivOrientation = 0;
    protected boolean ivUnterstrichen = false;
    
    protected Vector ivElements;
    /**
     * ivMaxWidth is the usable width after both margins and ivSpaceWidth the pixel width of one
     * blank. ivAktY is the baseline of the next line during layout and the total text height
     * afterwards.
     */
    protected int ivSpaceWidth, ivMaxWidth, ivAktY, ivFontSize;
    
    /**
     * Applied on each side: it narrows the layout width by twice its value and is added to every
     * element's x when painting.
     */
    protected int ivXMargin = 0;
    
    
    // Breite des breitesten Wortes, das nicht in die verfuegbare
    // Breite passt.
    public int ivOversizeWidth = 0; 
    
    
    /**
     * Constructors without a width leave the component at size zero until setSize is called, so a
     * layout before that puts at most one word per line.
     */
    public TextWrapComponentNeu ( String s )
    { ivString = s; setFont ( FontManagerUS.SSB11 ); setForeground ( Color.black ); }
    public TextWrapComponentNeu ( String s, Font f )
    { ivString = s; setFont ( f );  setForeground ( Color.black ); }
    /**
     * Text and font are set before setSize because the overridden setSize lays the text out
     * immediately.
     */
    public TextWrapComponentNeu ( String s, Font f, int width )
    { ivString = s; setFont ( f ); setForeground ( Color.black ); setSize ( width, 100 ); }
    
    public TextWrapComponentNeu ( String s, int orientation, Font f, int width )
    { ivString = s; setFont ( f ); setForeground ( Color.black );
      ivOrientation = orientation; setSize ( width, 100 ); }
    
    public TextWrapComponentNeu ( String s, Font f, int width, int xmargin )
    {  ivString = s; setFont ( f ); ivXMargin = xmargin; setForeground ( Color.black );
       setSize ( width, 100 ); }
    
    public TextWrapComponentNeu ( String s, Font f, int width, boolean unterstrichen )
    { ivString = s; setFont ( f ); ivUnterstrichen = unterstrichen;
        setForeground ( Color.black ); setSize ( width, 100 ); }
    
    public TextWrapComponentNeu ( String s, Font f, boolean unterstrichen )
    { ivString = s; setFont ( f ); ivUnterstrichen = unterstrichen;
        setForeground ( Color.black ); }
   
    
    
    
   
    /**
     * Drops the text and every element's string. A later paint or getElements then lays out the
     * null text, which gives an empty element list.
     */
    public void dispose ()
    {
      ivString = null;
      if ( ivElements != null )
      {
        Iterator iter = ivElements.iterator();
        TextWrapElementNeu twe;
        while ( iter.hasNext() )
        {
          twe = (TextWrapElementNeu) iter.next(); twe.ivText = null;
        }  
        ivElements.clear ();
      } 
      ivElements = null;
    } 
    
    
    
    
    
    
    
  /**
   * Accepts only the four values listed at ivOrientation, and clearing ivElements defers the new
   * layout to the next paint or getElements.
   */
  public void setOrientation ( int or )
  {
    if ( or != 0 && or != 2 &&
         or != 4 && or != 1112 )
        throw new IllegalArgumentException ("Orientation not supported");
    ivOrientation = or;
    ivElements = null;
  } 
    
  /**
   * Returns the text height from the last layout instead of the component height, so the opaque
   * background fill in paint covers exactly the text.
   */
  public int getHeight ()
  { return ivAktY; }
    
  public String getText ()
  { return ivString; }
  
  public void setText ( String s )
  {
    if ( s == null ) s = "";
    ivString = s;
    generateElements ();
  }  
    
   
  
  
  
  
    
  /**
   * ivAktY starts at the font's max ascent, the baseline of the first line, and each line or blank
   * paragraph adds the font size.
   */
  public void generateElements()
  {
    ivElements = new Vector();
    // Kein Text oder nur Leerzeichen: keine Elemente.
    if ( ivString == null ) return;
    if ( ivString.trim().length() == 0 ) return;
    
    Vector paragraphs = StringHelper.splitStringByAny ( ivString, "\n" );
    
    ivMaxWidth = getSize().width - 2 * ivXMargin;
    FontMetrics mfm = FontManager.getFontMetrics ( getFont() );
    ivSpaceWidth = mfm.stringWidth ( " " );
    
    ivAktY = mfm.getMaxAscent();
    ivFontSize = mfm.getFont().getSize();
    
    for ( int i = 0; i < paragraphs.size(); i++ )
      digestParagraph ( (String) paragraphs.elementAt(i), mfm );
    
    // Turns the next baseline into a height. For example, with ascent 10, descent 3, size 12 and
    // three lines, 10 + 36 = 46 becomes 46 - 10 + 3 = 39.
    ivAktY = ivAktY - mfm.getMaxAscent() + mfm.getMaxDescent();
  }    
  
  
  
  
  
  
  public Vector getElements ()
  {
    if ( ivElements == null ) generateElements();
    return ivElements;
  } 
    
  
  
  
  
  
  
  
 
   
  /**
   * The bar sits one thickness below the baseline ys and is at least one pixel thick, even when
   * the font reports zero.
   */
  public void drawUnterstrich ( Graphics g, FontMetrics fm, String s,
                                int xs, int ys, int sw )
  {
    LineMetrics lm = fm.getLineMetrics ( s, g );
    int thick = (int)( lm.getUnderlineThickness() );
    if ( thick <= 0 ) thick = 1;
    g.fillRect ( xs, ys + thick, sw, thick );  
  }  
  
  
  
  
  
  
  
  /**
   * Draws the same way as paint(Graphics) but shifts every element by xoff and yoff; the
   * background fill is not shifted.
   */
  public void paint ( Graphics g, int xoff, int yoff )
  {
     if ( ivElements == null ) generateElements();
     if ( ivElements == null ) return;
     
     if ( isOpaque() )
     {
       Color col = getBackground();
       if ( col != null ) { g.setColor ( col ); g.fillRect ( 0, 0, getWidth(), getHeight() ); }
     } 
     
     g.setColor ( getForeground() );
     g.setFont ( getFont() );
     FontMetrics fm = g.getFontMetrics();
     TextWrapElementNeu twe;
     for ( int i = 0; i < ivElements.size(); i++ )
     {
        twe = (TextWrapElementNeu) ivElements.elementAt(i);
        g.drawString ( twe.ivText, twe.ivX + ivXMargin + xoff, twe.ivY + yoff );
        if ( ivUnterstrichen )
          drawUnterstrich ( g, fm, twe.ivText, twe.ivX + ivXMargin + xoff,
                            twe.ivY + yoff, fm.stringWidth(twe.ivText) );
     }     
  } 
  
  
  
  
  
  
  
  /**
   * Each pass does one of three things: it puts the first queued word on the line, replaces it
   * with its two hyphen halves, or closes the line. A word that does not fit is therefore retried
   * on a fresh, empty line. A blank paragraph only advances ivAktY by one line.
   */
  private void digestParagraph (  String s, FontMetrics mfm )
  {
    if ( s == null || s.trim().length() == 0 ) { ivAktY += ivFontSize; return; }
    Vector words = StringHelper.splitStringByAny ( s, " " );
    
    // aktWidth counts the words plus the blanks between them and drives the fit test and
    // alignment. wordsWidth counts only the words and is used for justification.
    int aktWidth = 0;
    Vector aktLine = new Vector();
    Vector aktWidths = new Vector();
    int wordsWidth = 0; // Summe der Breiten der Worte in der Zeile
    int ind;
    while ( !words.isEmpty() ) 
    {
      String word = (String) words.elementAt(0);
      int wordWidth = mfm.stringWidth ( word );
      if ( aktLine.isEmpty() )
      {
        ind = word.indexOf("-");
        // Wort zu breit -- Breite merken.
        if ( wordWidth > ivMaxWidth && wordWidth > ivOversizeWidth )
          ivOversizeWidth = wordWidth;
        // Wort zu breit und trennbar an Bindestrich.
        if ( wordWidth > ivMaxWidth
             && ind != -1 && ind < word.length() - 1 )
        {
          // The part up to and including the first hyphen fills a line by itself, and the rest
          // goes back to the front of the queue, so a word with several hyphens is split again on
          // later passes.
          int wordWidth2 = mfm.stringWidth ( word.substring(0, ind + 1) );
          aktLine.addElement ( word.substring(0, ind + 1) );
          aktWidths.addElement ( new Integer ( wordWidth2 ) );
          aktWidth += ivSpaceWidth + wordWidth2;
          wordsWidth += wordWidth2;
          words.removeElementAt(0);
          words.insertElementAt ( word.substring(ind + 1, word.length()), 0 );
          generateLineElements ( aktLine, aktWidths, aktWidth, wordsWidth, false );
          aktWidth = 0; wordsWidth = 0;
          aktLine = new Vector(); aktWidths = new Vector();
        }      
        // Erstes Wort der Zeile, ungetrennt uebernommen.
        else
        {
          // A too-wide word with no hyphen, or with one only at its end, still goes here alone and
          // overflows the width.
          aktLine.addElement ( word ); aktWidths.addElement ( new Integer ( wordWidth ) );
          aktWidth += wordWidth; wordsWidth += wordWidth;
          words.removeElementAt(0);
        }
      }
      else
      {
        // Wort passt in die aktuelle Zeile.
        if ( aktWidth + ivSpaceWidth + wordWidth <= ivMaxWidth )
        {
          aktLine.addElement ( word );  aktWidths.addElement ( new Integer ( wordWidth ) );
          // Example: with width 100, blank 5 and words of 40, 30 and 35, the line holds 40, then
          // 40+5+30 = 75 fits, then 75+5+35 = 115 does not, so the third word starts the next
          // line.
          aktWidth += ivSpaceWidth + wordWidth;
          wordsWidth += wordWidth;
          words.removeElementAt(0);
        }
        // Wort passt nicht rein; Trennung am Bindestrich versuchen.
        else
        {
          boolean hatGepasst = false;
          ind = word.indexOf("-");
          if ( ind != -1 )
          {
            // Only the part up to the first hyphen is tried. If even that does not fit, the whole
            // word moves to the next line.
            int wordWidth2 = mfm.stringWidth ( word.substring(0, ind + 1) );
            if ( aktWidth + ivSpaceWidth + wordWidth2 <= ivMaxWidth )
            {  
              aktLine.addElement ( word.substring(0, ind + 1) );
                aktWidths.addElement ( new Integer ( wordWidth2 ) );
              aktWidth += ivSpaceWidth + wordWidth2;
              wordsWidth += wordWidth2;
              words.removeElementAt(0);
              words.insertElementAt ( word.substring(ind + 1, word.length()), 0 );
              generateLineElements ( aktLine, aktWidths, aktWidth, wordsWidth, false );
              aktWidth = 0; wordsWidth = 0;
              aktLine = new Vector(); aktWidths = new Vector();
              hatGepasst = true;
            }
          }  
          // Wort nicht rein und nicht weiter trennbar.
          if ( !hatGepasst )
          {
            // The word is not consumed here, so the next pass starts the new line with it.
            generateLineElements ( aktLine, aktWidths, aktWidth, wordsWidth, false );
            aktWidth = 0; wordsWidth = 0;
            aktLine = new Vector(); aktWidths = new Vector();
          }
        }   
      }
    }
    
    if ( !aktLine.isEmpty() )
    {  
      // Only a paragraph's final line is flagged as last, so justified paragraphs end with a
      // left-aligned line.
      generateLineElements ( aktLine, aktWidths, aktWidth, wordsWidth, true );
		}
  }
  
  
  
  
  
  /**
   * Offsets use totWidth: left places the line at x 0, centered at half the leftover width and
   * right at the full leftover width. Any other orientation adds no element but still advances
   * ivAktY.
   */
  private void generateLineElements ( Vector words, Vector widths,
                                      int totWidth, int wordsWidth, boolean lastLine )
  {
    if ( ivOrientation == 2 )
      ivElements.addElement ( new TextWrapElementNeu (
          assembleSingleLineString(words), 0, ivAktY ) );
    else if ( ivOrientation == 0 )
      ivElements.addElement ( new TextWrapElementNeu
        ( assembleSingleLineString(words), (ivMaxWidth - totWidth)/2, ivAktY ) );
    else if ( ivOrientation == 4 )
      ivElements.addElement ( new TextWrapElementNeu
        ( assembleSingleLineString(words), ivMaxWidth - totWidth, ivAktY ) );
    else if ( ivOrientation == 1112 )
    {
      if ( !lastLine )
      {  
        // A justified line becomes one element per word. The leftover width is split evenly over
        // the gaps, and the remainder adds one pixel to each of the first gaps. For width 100 and
        // words of 30, 20 and 25, the leftover is 25 over two gaps: inter is 12 and extra is 1,
        // giving x 0, 43 and 75, so the line ends at 100. A single word has no gap and sits at x
        // 0.
        int restWidth = ivMaxWidth - wordsWidth;
        int spacePlaces = words.size() - 1;
        int inter = 0; int extra = 0;
        if ( spacePlaces > 0 ) { inter = restWidth / spacePlaces; extra = restWidth - inter * spacePlaces; }
        int aktx = 0; Integer traw;
        for ( int i = 0; i < words.size(); i++ )
        {
          ivElements.addElement ( new TextWrapElementNeu
              ( (String) words.elementAt ( i ), aktx, ivAktY ) );
          traw = (Integer) widths.elementAt ( i );
          aktx += inter + traw.intValue();
          if ( extra != 0 ) { aktx += 1; extra -= 1; }
        }    
      }
      else
        ivElements.addElement ( new TextWrapElementNeu
           (  assembleSingleLineString(words), 0, ivAktY ) );
    }  
    ivAktY += ivFontSize;
  }
  
  
  
  
  
  private String assembleSingleLineString ( Vector v )
  {
    StringBuffer msb = new StringBuffer();
    for ( int i = 0; i < v.size(); i++ )
    {
      if ( i != 0 ) msb.append ( " " );
      msb.append ( (String) v.elementAt ( i ) );
    }
    return msb.toString().trim(); 
  }  
  
  
  
  
  
  
  public void setSize ( Dimension d )
  { super.setSize ( d ); generateElements(); }
  public void setSize ( int width, int height )
  { super.setSize ( width, height ); generateElements(); }
    
    
     
  
  
  
  public void paint ( Graphics g )
  {
     if ( ivElements == null ) generateElements();
     if ( ivElements == null ) return;
     
     if ( isOpaque() )
     {
       Color col = getBackground();
       if ( col != null ) { g.setColor ( col ); g.fillRect ( 0, 0, getWidth(), getHeight() ); }
     } 
     
     g.setColor ( getForeground() );
     g.setFont ( getFont() );
     FontMetrics fm = g.getFontMetrics();
     TextWrapElementNeu twe;
     for ( int i = 0; i < ivElements.size(); i++ )
     {
        twe = (TextWrapElementNeu) ivElements.elementAt(i);
        g.drawString ( twe.ivText, twe.ivX + ivXMargin, twe.ivY );
        if ( ivUnterstrichen )
          drawUnterstrich ( g, fm, twe.ivText, twe.ivX + ivXMargin,
                            twe.ivY, fm.stringWidth(twe.ivText) );
     }     
  } 
   
}
