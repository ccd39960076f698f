package mausoleum.gui;

/** TextWrapElement haelt ein Textstueck samt Position fuer TextWrapComponent. **/

public class TextWrapElement {

  public String ivText;
  public int ivX;
  public int ivY;

  /**
   * y is a text baseline as passed to drawString.
   */
  public TextWrapElement(String s, int x, int y) {
    ivText = s;
    ivX = x;
    ivY = y;
  }
  
}
