/*
 * Converts between colors and CSS names or hex strings, derives lighter, darker, muted and mixed
 * variants, picks a readable text color for a background, and maps image keys to flat colors. Both
 * lookup tables are filled once in the static initializer and are only read afterwards.
 */
package mausoleum.gui;

import java.awt.Color;
import java.util.HashMap;

/**
 * Farbhilfen: Farben aus CSS-Namen und RRGGBB-Strings, hellere/dunklere/matte Varianten, die
 * passende Schriftfarbe zu einem Hintergrund und die flachen Farben des Designs "PLAIN".
 */
public abstract class ColorManager
{
  public final static Color NEW_BACKGROUND = new Color(255, 160, 120);

  /** Anteil, um den getLighterColor zum Weiss und getDarkerColor zum Schwarz hin verschiebt. */
  private static final double FACTOR = 0.7;

  /** Die CSS-Farbnamen (klein geschrieben) mit ihrem RGB-Wert. */
  private static final HashMap COLORS_BY_NAME = new HashMap();

  /** Flache Farben der Hintergrundbilder im Design PLAIN, nach Bildschluessel. */
  private static final HashMap MAUSO_COLORS = new HashMap();

  static
  {
    // Names and values alternate in one flat array, with each value an 0xRRGGBB integer. Where CSS
    // allows both spellings, gray and grey are both listed.
    Object[] named = new Object[] {
        "aliceblue", new Integer(0xF0F8FF), "antiquewhite", new Integer(0xFAEBD7), "aqua", new Integer(0x00FFFF),
        "aquamarine", new Integer(0x7FFFD4), "azure", new Integer(0xF0FFFF), "beige", new Integer(0xF5F5DC),
        "bisque", new Integer(0xFFE4C4), "black", new Integer(0x000000), "blanchedalmond", new Integer(0xFFEBCD),
        "blue", new Integer(0x0000FF), "blueviolet", new Integer(0x8A2BE2), "brown", new Integer(0xA52A2A),
        "burlywood", new Integer(0xDEB887), "cadetblue", new Integer(0x5F9EA0), "chartreuse", new Integer(0x7FFF00),
        "chocolate", new Integer(0xD2691E), "coral", new Integer(0xFF7F50), "cornflowerblue", new Integer(0x6495ED),
        "cornsilk", new Integer(0xFFF8DC), "crimson", new Integer(0xDC143C), "cyan", new Integer(0x00FFFF),
        "darkblue", new Integer(0x00008B), "darkcyan", new Integer(0x008B8B), "darkgoldenrod", new Integer(0xB8860B),
        "darkgray", new Integer(0xA9A9A9), "darkgrey", new Integer(0xA9A9A9), "darkgreen", new Integer(0x006400),
        "darkkhaki", new Integer(0xBDB76B), "darkmagenta", new Integer(0x8B008B), "darkolivegreen", new Integer(0x556B2F),
        "darkorange", new Integer(0xFF8C00), "darkorchid", new Integer(0x9932CC), "darkred", new Integer(0x8B0000),
        "darksalmon", new Integer(0xE9967A), "darkseagreen", new Integer(0x8FBC8F), "darkslateblue", new Integer(0x483D8B),
        "darkslategray", new Integer(0x2F4F4F), "darkslategrey", new Integer(0x2F4F4F), "darkturquoise", new Integer(0x00CED1),
        "darkviolet", new Integer(0x9400D3), "deeppink", new Integer(0xFF1493), "deepskyblue", new Integer(0x00BFFF),
        "dimgray", new Integer(0x696969), "dimgrey", new Integer(0x696969), "dodgerblue", new Integer(0x1E90FF),
        "firebrick", new Integer(0xB22222), "floralwhite", new Integer(0xFFFAF0), "forestgreen", new Integer(0x228B22),
        "fuchsia", new Integer(0xFF00FF), "gainsboro", new Integer(0xDCDCDC), "ghostwhite", new Integer(0xF8F8FF),
        "gold", new Integer(0xFFD700), "goldenrod", new Integer(0xDAA520), "gray", new Integer(0x808080),
        "grey", new Integer(0x808080), "green", new Integer(0x008000), "greenyellow", new Integer(0xADFF2F),
        "honeydew", new Integer(0xF0FFF0), "hotpink", new Integer(0xFF69B4), "indianred", new Integer(0xCD5C5C),
        "indigo", new Integer(0x4B0082), "ivory", new Integer(0xFFFFF0), "khaki", new Integer(0xF0E68C),
        "lavender", new Integer(0xE6E6FA), "lavenderblush", new Integer(0xFFF0F5), "lawngreen", new Integer(0x7CFC00),
        "lemonchiffon", new Integer(0xFFFACD), "lightblue", new Integer(0xADD8E6), "lightcoral", new Integer(0xF08080),
        "lightcyan", new Integer(0xE0FFFF), "lightgoldenrodyellow", new Integer(0xFAFAD2), "lightgray", new Integer(0xD3D3D3),
        "lightgrey", new Integer(0xD3D3D3), "lightgreen", new Integer(0x90EE90), "lightpink", new Integer(0xFFB6C1),
        "lightsalmon", new Integer(0xFFA07A), "lightseagreen", new Integer(0x20B2AA), "lightskyblue", new Integer(0x87CEFA),
        "lightslategray", new Integer(0x778899), "lightslategrey", new Integer(0x778899), "lightsteelblue", new Integer(0xB0C4DE),
        "lightyellow", new Integer(0xFFFFE0), "lime", new Integer(0x00FF00), "limegreen", new Integer(0x32CD32),
        "linen", new Integer(0xFAF0E6), "magenta", new Integer(0xFF00FF), "maroon", new Integer(0x800000),
        "mediumaquamarine", new Integer(0x66CDAA), "mediumblue", new Integer(0x0000CD), "mediumorchid", new Integer(0xBA55D3),
        "mediumpurple", new Integer(0x9370DB), "mediumseagreen", new Integer(0x3CB371), "mediumslateblue", new Integer(0x7B68EE),
        "mediumspringgreen", new Integer(0x00FA9A), "mediumturquoise", new Integer(0x48D1CC), "mediumvioletred", new Integer(0xC71585),
        "midnightblue", new Integer(0x191970), "mintcream", new Integer(0xF5FFFA), "mistyrose", new Integer(0xFFE4E1),
        "moccasin", new Integer(0xFFE4B5), "navajowhite", new Integer(0xFFDEAD), "navy", new Integer(0x000080),
        "oldlace", new Integer(0xFDF5E6), "olive", new Integer(0x808000), "olivedrab", new Integer(0x6B8E23),
        "orange", new Integer(0xFFA500), "orangered", new Integer(0xFF4500), "orchid", new Integer(0xDA70D6),
        "palegoldenrod", new Integer(0xEEE8AA), "palegreen", new Integer(0x98FB98), "paleturquoise", new Integer(0xAFEEEE),
        "palevioletred", new Integer(0xDB7093), "papayawhip", new Integer(0xFFEFD5), "peachpuff", new Integer(0xFFDAB9),
        "peru", new Integer(0xCD853F), "pink", new Integer(0xFFC0CB), "plum", new Integer(0xDDA0DD),
        "powderblue", new Integer(0xB0E0E6), "purple", new Integer(0x800080), "red", new Integer(0xFF0000),
        "rosybrown", new Integer(0xBC8F8F), "royalblue", new Integer(0x4169E1), "saddlebrown", new Integer(0x8B4513),
        "salmon", new Integer(0xFA8072), "sandybrown", new Integer(0xF4A460), "seagreen", new Integer(0x2E8B57),
        "seashell", new Integer(0xFFF5EE), "sienna", new Integer(0xA0522D), "silver", new Integer(0xC0C0C0),
        "skyblue", new Integer(0x87CEEB), "slateblue", new Integer(0x6A5ACD), "slategray", new Integer(0x708090),
        "slategrey", new Integer(0x708090), "snow", new Integer(0xFFFAFA), "springgreen", new Integer(0x00FF7F),
        "steelblue", new Integer(0x4682B4), "tan", new Integer(0xD2B48C), "teal", new Integer(0x008080),
        "thistle", new Integer(0xD8BFD8), "tomato", new Integer(0xFF6347), "turquoise", new Integer(0x40E0D0),
        "violet", new Integer(0xEE82EE), "wheat", new Integer(0xF5DEB3), "white", new Integer(0xFFFFFF),
        "whitesmoke", new Integer(0xF5F5F5), "yellow", new Integer(0xFFFF00), "yellowgreen", new Integer(0x9ACD32) };
    // The loop steps over pairs, and the test i + 1 < length skips a trailing name that has no
    // value. Color(int) reads the low 24 bits as RGB and makes the color opaque.
    for (int i = 0; i + 1 < named.length; i += 2)
    {
      COLORS_BY_NAME.put(named[i], new Color(((Integer) named[i + 1]).intValue()));
    }

    // These keys are the only ones for which getMausoColor returns a color.
    MAUSO_COLORS.put("blueButton", new Color(197, 197, 244));
    MAUSO_COLORS.put("yellowButton", new Color(241, 238, 197));
    MAUSO_COLORS.put("redButton", new Color(244, 197, 197));
    MAUSO_COLORS.put("greenButton", new Color(197, 244, 197));
    MAUSO_COLORS.put("inspectorButton", new Color(221, 218, 197));
    MAUSO_COLORS.put("inspectorBack", new Color(235, 233, 220));
  }

  /**
   * Farbe zu einem CSS-Farbnamen (z.B. "gold", "firebrick"); null bei unbekanntem Namen.
   */
  public static Color getColorFromString(String cssName)
  {
    if (cssName == null)
    {
      return null;
    }
    // Trimming and lower-casing let " Gold " and "GOLD" find the "gold" entry, but names with
    // inner spaces such as "light blue" are not found.
    return (Color) COLORS_BY_NAME.get(cssName.trim().toLowerCase());
  }

  /**
   * Farbe aus einem hexadezimalen "RRGGBB" (ein fuehrendes '#' wird ueberlesen); null, wenn der
   * String keine Zahl ist.
   */
  public static Color getColorFromNumberString(String hex)
  {
    if (hex == null)
    {
      return null;
    }
    // The leading '#' is dropped after trimming, so "#ff8800" and "FF8800" give the same color.
    String s = hex.trim();
    if (s.startsWith("#"))
    {
      s = s.substring(1);
    }
    try
    {
      // Base 16 accepts digits in either case. An empty string or a non-hex character throws
      // NumberFormatException and gives null.
      return new Color(Integer.parseInt(s, 16));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /** "RRGGBB" ohne '#', Gegenstueck zu getColorFromNumberString. */
  public static String getColorString(Color c)
  {
    // The mask removes the alpha byte that getRGB puts in the top 8 bits. toHexString drops
    // leading zeros, so the loop pads back to six digits. Example: pure blue gives "FF", which
    // becomes "0000FF".
    String s = Integer.toHexString(c.getRGB() & 0xFFFFFF).toUpperCase();
    while (s.length() < 6)
    {
      s = "0" + s;
    }
    return s;
  }

  /** "#RRGGBB" fuer HTML-Attribute. */
  public static String getHTMLColorString(Color c)
  {
    return "#" + getColorString(c);
  }

  /**
   * Schwarz auf hellen, Weiss auf dunklen Hintergruenden (nach der wahrgenommenen Helligkeit).
   */
  public static Color getForegroundColorForBackground(Color back)
  {
    // A missing background counts as light, so the text is black.
    if (back == null)
    {
      return Color.black;
    }
    // The channels are summed with weights that add up to 1000, so lum stays in 0..255 and green
    // counts most. Example: white gives 255, so black text, while pure blue gives 114 * 255 / 1000
    // = 29, so white text.
    int lum = (299 * back.getRed() + 587 * back.getGreen() + 114 * back.getBlue()) / 1000;
    // A mid gray of 128 gives exactly 128 and so gets black.
    return lum >= 128 ? Color.black : Color.white;
  }

  /** Um ein Stueck zum Weiss hin verschoben. */
  public static Color getLighterColor(Color c)
  {
    // Each channel keeps 70% of its distance to 255 (see lighter), and alpha is kept.
    return new Color(lighter(c.getRed()), lighter(c.getGreen()), lighter(c.getBlue()), c.getAlpha());
  }

  /** Um ein Stueck zum Schwarz hin verschoben. */
  public static Color getDarkerColor(Color c)
  {
    // Each channel is scaled to 70% and truncated, and alpha is kept. Example: 100 becomes 70, and
    // 255 becomes 178.
    return new Color((int) (c.getRed() * FACTOR), (int) (c.getGreen() * FACTOR), (int) (c.getBlue() * FACTOR),
        c.getAlpha());
  }

  /** Die halb zum Grau (gleicher Helligkeit) hin entsaettigte Farbe. */
  public static Color getMatt(Color c)
  {
    // grau is the integer mean of the three channels, and each channel moves halfway toward it.
    // Example: (200, 100, 0) gives grau 100 and the result (150, 100, 50).
    int grau = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
    return new Color((c.getRed() + grau) / 2, (c.getGreen() + grau) / 2, (c.getBlue() + grau) / 2, c.getAlpha());
  }

  /** Die Mischfarbe (Mittel der Komponenten) zweier Farben. */
  public static Color mix(Color c1, Color c2)
  {
    // Each channel is the integer mean of the two inputs. The three-argument constructor makes the
    // result opaque, whatever alpha the inputs have.
    return new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2,
        (c1.getBlue() + c2.getBlue()) / 2);
  }

  /**
   * Die flache Farbe, die im Design PLAIN an Stelle des Hintergrundbilds imageKey gemalt wird;
   * null fuer unbekannte Schluessel.
   */
  public static Color getMausoColor(String imageKey)
  {
    return imageKey == null ? null : (Color) MAUSO_COLORS.get(imageKey);
  }

  private static int lighter(int v)
  {
    // The distance to 255 shrinks to 70% and is truncated, which rounds the result up. Example:
    // 100 has distance 155, and 155 * 0.7 = 108.5 becomes 108, so the result is 147. 255 stays
    // 255, and 0 becomes 77.
    return 255 - (int) ((255 - v) * FACTOR);
  }
}
