package mausoleum.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import mausoleum.helper.FontManager;

public class TextWrapComponentInitiale extends TextWrapComponent{
  private static final long serialVersionUID = 4868321231L;
  private static final Color INNER_COLOR = ColorManager.getColorFromString("firebrick");
  private final Font ivBigFont;
  private final Font ivBigFont2;
  private final String ivInitiale;
  private final int ivInitialWidth;
  public TextWrapComponentInitiale(String s,Font f,int width,int orientation){
    super(s.substring(1,s.length()),f);
    // Only the width affects wrapping; the height of 1000 is not used by the layout.
    setSize(width,1000);
    setOrientation(orientation);
    // The double-size font measures the initial plus a trailing space for the indent. The slightly
    // larger ivBigFont2 is used to draw it.
    ivBigFont=new Font(f.getName(),f.getStyle(),f.getSize()*2);
    ivBigFont2=new Font(f.getName(),f.getStyle(),f.getSize()*2+6);
    ivInitiale=s.substring(0,1);
    ivInitialWidth=FontManager.stringWidth(ivInitiale+" ",ivBigFont);
    generateElements();
  }
  protected int getZeilenBreite(){
    // Blank paragraphs also advance ivAktZeile, so a leading empty line uses up one of the two
    // indented lines.
    if(ivAktZeile<=1) return(ivMaxWidth-ivInitialWidth);
    else return(ivMaxWidth);
  }
  protected int getLeftMargin(){
    if(ivAktZeile<=1) return(ivInitialWidth);
    else return(0);
  }
  public void paint(Graphics g){
    super.paint(g);
    g.setFont(ivBigFont2);
    int stx=0;
    // The initial's baseline sits two line heights down, so it spans the two indented lines.
    int sty=2*ivFontSize;
    Graphics2D g2=(Graphics2D)g;
    Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    // White copies offset down and right and black copies offset up and left frame the letter,
    // giving an embossed edge.
    g.setColor(Color.white);
    g.drawString(ivInitiale,stx+1,sty+1);
    g.drawString(ivInitiale,stx,sty+1);
    g.drawString(ivInitiale,stx-1,sty+1);
    g.drawString(ivInitiale,stx+1,sty);
    g.drawString(ivInitiale,stx+1,sty-1);

    g.setColor(Color.black);
    g.drawString(ivInitiale,stx-1,sty-1);
    g.drawString(ivInitiale,stx-1,sty);
    g.drawString(ivInitiale,stx,sty-1);
    g.setColor(INNER_COLOR);
    // The fill is drawn twice, first without and then with antialiasing, over the outline copies.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
    g.drawString(ivInitiale,stx,sty);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    g.drawString(ivInitiale,stx,sty);

    // Restores the hint found on entry, so later painting on this Graphics is unaffected.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldHint);
  }
}
