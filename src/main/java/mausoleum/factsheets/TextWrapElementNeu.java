/*
 * One laid-out text piece with its x offset and baseline y.
 */
package mausoleum.factsheets;

public class TextWrapElementNeu
{
  public String ivText;
  public int ivX, ivY;
  public TextWrapElementNeu ( String s, int x, int y )
  { ivText = s; ivX = x; ivY = y; }
}
