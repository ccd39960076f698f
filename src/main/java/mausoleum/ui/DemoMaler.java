/*
 * Draws the word DEMO across a Graphics2D area in translucent red, rotated to lie along the
 * diagonal. The font size is measured first, so the text spans about two thirds of the diagonal.
 * The caller's composite, transform, font, colour and text antialias hint are saved first and put
 * back afterwards. A null or empty area draws nothing.
 */
package mausoleum.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

/**
 * Malt den Schriftzug "DEMO" schraeg und halbtransparent ueber eine Flaeche (Demo-Lizenz).
 */
public final class DemoMaler {
  private static final String DEMO = "DEMO";
  private static final Color DEMO_COLOR = new Color(200, 0, 0);
  private static final float ALPHA = 0.15f;

  private DemoMaler() {}

  public static void maleDemo(Graphics2D g, Dimension size) {
    if (g == null || size == null || size.width <= 0 || size.height <= 0)
      return;
    Composite oldComposite = g.getComposite();
    AffineTransform oldTransform = g.getTransform();
    Font oldFont = g.getFont();
    Color oldColor = g.getColor();
    Object oldHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);

    // The text runs along the diagonal and fills about two thirds of it.
    double diagonal = Math.sqrt((double)size.width * size.width + (double)size.height * size.height);
    Font font = new Font("SansSerif", Font.BOLD, 100);
    FontMetrics fm = g.getFontMetrics(font);
    // The text is measured at size 100 and the font is then scaled: size = 100 × (2/3 × diagonal)
    // / width. Example: a 300x400 area has a diagonal of 500; if DEMO is 250 wide at size 100, the
    // new size is about 133.3. Math.max keeps the divisor from being 0.
    int textWidth = Math.max(1, fm.stringWidth(DEMO));
    float fontSize = (float)(100.0 * diagonal * 2 / 3 / textWidth);
    font = font.deriveFont(fontSize);
    fm = g.getFontMetrics(font);

    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ALPHA));
    g.setColor(DEMO_COLOR);
    g.setFont(font);
    g.translate(size.width / 2.0, size.height / 2.0);
    // In Java2D y grows downward, so rotating by minus atan2(height, width) lifts the text toward
    // the upper right corner.
    g.rotate(-Math.atan2(size.height, size.width));
    // Centres the text on the origin: half its width to the left, and the baseline lowered by half
    // of ascent minus descent.
    g.drawString(DEMO, -fm.stringWidth(DEMO) / 2, (fm.getAscent() - fm.getDescent()) / 2);

    g.setTransform(oldTransform);
    g.setComposite(oldComposite);
    g.setFont(oldFont);
    g.setColor(oldColor);
    // A previous hint is put back only if it was not null.
    if (oldHint != null)
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
  }
}
