/*
 * Breaks a string into lines that fit the component's width and paints them. generateElements
 * splits the text into paragraphs at newlines. digestParagraph then packs words into lines
 * greedily by measured width, splitting an overlong word only when ivHardWrapPossible is set.
 * generateLineElements turns each finished line into positioned TextWrapElements according to the
 * orientation. The result is cached in ivElements and built lazily by paint and the getters, while
 * setOrientation clears it. ivAktY carries the current baseline, so after layout it gives the
 * needed height. ivAktZeile counts lines so that subclasses can vary width and margin per line
 * through getZeilenBreite and getLeftMargin.
 */
package mausoleum.gui;

import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.helper.FontManager;

/** TextWrapComponent bricht einen String um, er wird also mehrzeilig dargestellt. **/

public class TextWrapComponent extends JComponent {

	private static final long serialVersionUID = 56360356036340482L;

    /**
     * The accepted orientations are 0 (centred), 2 (left), 4 (right) and this value (justified).
     */
    public static final int JUSTIFIED = 1112;

    private String ivString;
    private Font ivFont;
    private int ivOrientation=0;
    private Vector ivElements=null;
    private int ivSpaceWidth;
    protected int ivMaxWidth;
    private int ivAktY;
    protected int ivFontSize;
    protected int ivAktZeile=0;
    public int ivNeededWidth;
    public boolean ivHardWrapPossible=false;

    /**
     * Lays out the text in a throwaway component of the given width; the height of 100 plays no
     * part. The result is the first baseline plus one font size per line: ascent 10, size 12 and
     * three lines give 10 + 36 = 46. Empty text gives 0.
     */
    public static int getNecessaryHeight(String s,int width,Font f){
      TextWrapComponent twc=new TextWrapComponent(s,f);
      twc.setSize(width,100);
      twc.generateElements();
      return(twc.ivAktY);
    }
    
    public TextWrapComponent(String s) {
        ivString = s;
        ivFont=FontManager.getFont("SSB24");
        setForeground(Color.black);
    }

    public TextWrapComponent(String s,Font f) {
      ivString = s;
      ivFont=f;
      setForeground(Color.black);
    }
    
    /**
     * Constructors that take a width lay out at once. The others wait for the first paint or
     * getter call.
     */
    public TextWrapComponent(String s,Font f,int width) {
      ivString = s;
      ivFont=f;
      setForeground(Color.black);
      setSize(width,100);
      generateElements();
    }
    
    public TextWrapComponent(String s,Font f,int width,int orientation) {
      ivString = s;
      ivFont=f;
      ivOrientation=orientation;
      setForeground(Color.black);
      setSize(width,100);
      generateElements();
    }

  	public TextWrapComponent(String s, boolean klein) {
        ivString = s;
        if (klein) {
            ivFont=FontManager.getFont("SSB12");
        } else {
            ivFont=FontManager.getFont("SSB24");
        }
        setForeground(Color.black);
    }

    public void setOrientation(int or){
      // Any other value throws an IllegalArgumentException. A valid one discards the layout so
      // that the next access rebuilds it with the new alignment.
      if(or==0 || or==2 || or==4 || or==JUSTIFIED) ivOrientation=or;
      else throw new IllegalArgumentException("Orientation not supported");
      ivElements=null;
    }
    
    public int getOrientation(){
      return(ivOrientation);
    }

    public Font getFont(){
      return(ivFont);
    }
    
    public int getNecessaryHeight(){
      if(ivElements==null) generateElements();
      return(ivAktY);
    }
    
    public Enumeration getElements(){
      if(ivElements==null) generateElements();
      return(ivElements.elements());
    }
    
    public int getAnzElements(){
      if(ivElements==null) generateElements();
      if(ivElements!=null) return(ivElements.size());
      else return(0);
    }

    public void generateElements(){
      ivAktZeile=0;
      ivElements=new Vector();
      // ivElements is replaced before this check, so null or blank text leaves an empty list
      // rather than null.
      if(ivString==null || ivString.trim().length()==0) return;
      FontMetrics mfm=null;
      // Uses the component's own Graphics when it has one, and otherwise falls back to
      // FontManager's metrics, so layout also works before the component is displayed.
      if(getGraphics()==null)
          mfm = FontManager.getFontMetrics(ivFont);
      else{
          mfm=getGraphics().getFontMetrics(ivFont);
      }
      Vector paragraphs=StringHelper.splitStringByAny(ivString,"\n");
      // The wrap width is read from the current size at layout time. A later setSize does not by
      // itself rebuild the lines.
      ivMaxWidth=getSize().width;
      ivSpaceWidth=mfm.stringWidth(" ");
      // Starting at the maximum ascent keeps the tallest glyph of the first line inside the
      // component.
      ivAktY=mfm.getMaxAscent();
      // Lines advance by the font's point size, not by FontMetrics height.
      ivFontSize=mfm.getFont().getSize();
      // Starts at the available width and grows only when a single placed word or word piece is
      // wider.
      ivNeededWidth=ivMaxWidth;
      for(int i=0;i<paragraphs.size();i++){
        String s=(String)paragraphs.elementAt(i);
        digestParagraph(s,mfm);
      }
    }
    
    private void digestParagraph(String s,FontMetrics mfm){
      // A null or blank paragraph still counts as a line: the baseline moves down one line height,
      // but no element is added.
      if(s==null){
        ivAktZeile++;
        ivAktY+=ivFontSize;
        return;
      }
      if(s.trim().length()==0){
        ivAktZeile++;
        ivAktY+=ivFontSize;
        return;
      }
      Vector words=StringHelper.splitStringBySpaces(s);
      int aktWidth=0;
      Vector aktLine=new Vector();
      Vector aktWidths=new Vector();
      int wordsWidth=0;
      while(!words.isEmpty()){
        String w=(String)words.elementAt(0);
        int ww=mfm.stringWidth(w);
        // The first word of a line is always placed, even when too wide, unless hard wrapping
        // applies. This keeps each line non-empty and the loop moving.
        if(aktLine.isEmpty()){
          if(ww>getZeilenBreite() && ivHardWrapPossible){
            boolean cont=true;
            int lastPosFound=0;
            // Keeps the longest prefix that fits. With a width of 30 and prefixes measuring 8, 16,
            // 24 and 32, lastPosFound ends at 3.
            for(int i=1;i<w.length() && cont;i++){
              if(mfm.stringWidth(w.substring(0,i))<=getZeilenBreite())
                lastPosFound=i;
            }
            String rein="";
            String rest="";
            if(lastPosFound!=0){
              rein=w.substring(0,lastPosFound);
              rest=w.substring(lastPosFound,w.length());
            }
            else{
              // If not even one character fits, a single character is still placed so the loop
              // makes progress.
              rein=w.substring(0,1);
              if(w.length()>1) rest=w.substring(1,w.length());
            }
            aktLine.addElement(rein);
            ww=mfm.stringWidth(rein);
            aktWidths.addElement(new Integer(ww));
            aktWidth+=ww;
            wordsWidth+=ww;
            // The remainder replaces the word at the front and is measured again on the next pass.
            if(rest.length()!=0) words.setElementAt(rest,0);
            else words.removeElementAt(0);
            if(ww>ivNeededWidth) ivNeededWidth=ww;
          }//ww>getZeilenBreite()
          else{
            aktLine.addElement(w);
            aktWidths.addElement(new Integer(ww));
            aktWidth+=ww;
            wordsWidth+=ww;
            words.removeElementAt(0);
            if(ww>ivNeededWidth) ivNeededWidth=ww;
          }
        }//aktLine.isEmpty()
        else{
          // A following word needs room for one space plus its own width. Otherwise the line is
          // emitted and the word, still at the front, starts the next line.
          if(aktWidth+ivSpaceWidth+ww<=getZeilenBreite()){
            aktLine.addElement(w);
            aktWidths.addElement(new Integer(ww));
            aktWidth+=ivSpaceWidth+ww;
            wordsWidth+=ww;
            words.removeElementAt(0);
          }
          else{
            generateLineElements(aktLine,aktWidths,aktWidth,wordsWidth,false);
            aktWidth=0;
            wordsWidth=0;
            aktLine=new Vector();
            aktWidths=new Vector();
          }
        }
      }//while
      // Only the final line of a paragraph is flagged, so justified text leaves that line
      // unstretched.
      if(!aktLine.isEmpty()){
        generateLineElements(aktLine,aktWidths,aktWidth,wordsWidth,true);
      }
    }//method
    
    /**
     * Overridden to narrow particular lines. ivAktZeile tells which line is being built.
     */
    protected int getZeilenBreite(){
      return(ivMaxWidth);
    }
    
    protected int getLeftMargin(){
      return(0);
    }
    
    private void generateLineElements(Vector words,Vector widths,int totWidth,int wordsWidth,boolean lastLine){
      if(ivOrientation==2){
        ivElements.addElement(new TextWrapElement(assembleSingleLineString(words),getLeftMargin(),ivAktY));
      }
      else if(ivOrientation==0){
        // Centred: an available width of 200 and a line of 120 give x = margin + 40.
        ivElements.addElement(new TextWrapElement(assembleSingleLineString(words),getLeftMargin()+(getZeilenBreite()-totWidth)/2,ivAktY));
      }
      else if(ivOrientation==4){
        ivElements.addElement(new TextWrapElement(assembleSingleLineString(words),getLeftMargin() + getZeilenBreite() -totWidth,ivAktY));
      }
      else if(ivOrientation==JUSTIFIED){
        if(!lastLine){
          // The free space is shared among the gaps between words, and leftover pixels go one each
          // to the first gaps. With width 200, word widths totalling 172 and 4 words, 28 spread
          // over 3 gaps gives 9 each and one extra for the first gap. A single-word line gets no
          // gaps and sits at the margin.
          int restWidth=getZeilenBreite()-wordsWidth;
          int spacePlaces=words.size()-1;
          int inter=0;int extra=0;
          if(spacePlaces>0){
            inter=restWidth/spacePlaces;
            extra=restWidth-inter*spacePlaces;
          }
          int aktx=getLeftMargin();
          for(int i=0;i<words.size();i++){
            ivElements.addElement(new TextWrapElement((String)words.elementAt(i),aktx,ivAktY));
            Integer traw=(Integer)widths.elementAt(i);
            aktx+=inter+traw.intValue();
            if(extra!=0){
              aktx++;
              extra--;
            }
          }
        }
        else ivElements.addElement(new TextWrapElement(assembleSingleLineString(words),getLeftMargin(),ivAktY));
      }
      // Every emitted line advances both the line count and the baseline by one font size.
      ivAktZeile++;
      ivAktY+=ivFontSize;
    }

    /**
     * Joins with single spaces, matching the one space per gap counted in digestParagraph's line
     * width.
     */
    private String assembleSingleLineString(Vector v){
      StringBuffer msb=new StringBuffer();
      for(int i=0;i<v.size();i++){
        if(i!=0) msb.append(" ");
        msb.append((String)v.elementAt(i));
      }
      return(msb.toString());
    }
    
    public void paint(Graphics g){
      if(ivElements==null) generateElements();
      if(ivElements!=null){
         g.setColor(getForeground());
         g.setFont(ivFont);
         for(int i=0;i<ivElements.size();i++){
           TextWrapElement twe=(TextWrapElement)ivElements.elementAt(i);
           // Each element is drawn at its stored baseline, so paint only replays the layout.
           g.drawString(twe.ivText,twe.ivX,twe.ivY);
         }
      }
    }//method
    
}
