/*
 * Pairs a string with an optional font and background colour. The font is fixed once constructed,
 * while the text and background stay public and can change. getWidth measures the current string
 * in the stored font through FontManager.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Font;

import mausoleum.helper.FontManager;

public class MFLabel
{
  public String ivString;
  public final Font   ivFont;
  public Color  ivBackground;

  public MFLabel(String string, Font font)
  {
    ivString = string;
    ivFont = font;
    ivBackground = null;
  }

  public MFLabel(String string, Color backgrund)
  {
    ivString = string;
    // With this constructor the font is null, and getWidth passes that null on to FontManager.
    ivFont = null;
    ivBackground = backgrund;
  }
  
  public MFLabel(String string, Font font, Color backgrund)
  {
    ivString = string;
    ivFont = font;
    ivBackground = backgrund;
  }
  
  public int getWidth()
  {
    return FontManager.stringWidth(ivString,ivFont);
  }
}
