package mausoleum.tables.models;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.Herzeloyde;
import mausoleum.cage.colors.MixColorMode;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.ImageProvider;
import mausoleum.mouse.CoatColor;
import mausoleum.mouse.Mouse;

/**
 * Gemeinsame Zellendarstellungen der Maus- und Kaefigtabellen (Verpaarung, Fellfarbe).
 */
public final class TableUtil {
  /** Hintergrund einer gefaerbten Verpaarungsspalte (wie das Verpaarungszeichen im Rack). */
  private static final Color MATING_COLOR = Color.yellow;

  /**
   * Smallest icon size in pixels. It is also used when the default size is requested or the font
   * is unknown.
   */
  private static final int DEFAULT_ICON_SIZE = 9;

  // skalierte Verpaarungszeichen nach Groesse
  private static final HashMap MATING_ICONS = new HashMap();
  private static final HashMap STERILE_ICONS = new HashMap();

  private TableUtil() {}

  /**
   * Schreibt die Verpaarungsspalte (WEDDINGSHORT) bzw. die erweiterte Spalte (WEDDING_EXT).
   * Verpaarte Maeuse/Kaefige bekommen das Verpaarungszeichen (steril: nur Rahmen). Die erweiterte
   * Spalte zeigt sonst die Tage, seit ein einzelnes Weibchen vom einzigen moeglichen Vater getrennt
   * ist (Herzeloyde); bei Maeusen nur fuer dieses Weibchen.
   *
   * @param m        die Maus oder null bei Kaefigzeilen
   * @param c        der Kaefig (der Maus) oder null
   * @param isMating die Zeile steht fuer eine aktive Verpaarung
   * @param extended erweiterte Spalte
   */
  public static void handleMating(MausoleumTableLabel label, boolean useDefaultFontSize, boolean sterile, HashSet colouredCols,
                                  String colName, Mouse m, Cage c, boolean isMating, boolean extended) {
    // A null colouredCols means that nothing is coloured.
    boolean coloured = colouredCols != null && colouredCols.contains(colName);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    if (isMating) {
      // The icon scales with the font but never goes below 9. A 16 pt font gives 16*3/4 = 12, and
      // an 11 pt font gives 8, which is raised to 9.
      int size = useDefaultFontSize || label.getFont() == null ? DEFAULT_ICON_SIZE : Math.max(DEFAULT_ICON_SIZE, label.getFont().getSize() * 3 / 4);
      label.setIcon(getMatingIcon(sterile, size));
      if (coloured) {
        label.setBackground(MATING_COLOR);
        label.setForeground(ColorManager.getForegroundColorForBackground(MATING_COLOR));
      }
    } else if (extended && c != null) {
      int days = -1;
      // Cage rows, where m is null, always take the cage value. A mouse row takes it only when it
      // is the recorded mouse.
      if (m == null || m.getID() == c.ivHerzeloydeMouseID)
        days = c.ivHerzeloydeDays;
      // A negative day count leaves the cell empty.
      if (days >= 0) {
        label.setText(Integer.toString(days));
        if (coloured) {
          Color col = MixColorMode.getColor(days, Herzeloyde.INSTANCE.getValues(), Herzeloyde.INSTANCE.getColors());
          if (col != null) {
            label.setBackground(col);
            label.setForeground(ColorManager.getForegroundColorForBackground(col));
          }
        }
      }
    }
  }

  private static ImageIcon getMatingIcon(boolean sterile, int size) {
    // Separate caches for sterile and normal icons, keyed by pixel size, so each size is scaled
    // only once.
    HashMap cache = sterile ? STERILE_ICONS : MATING_ICONS;
    Integer key = new Integer(size);
    // The lock stops two threads from using the same HashMap at once during lookup and insert.
    synchronized (cache) {
      ImageIcon icon = (ImageIcon)cache.get(key);
      if (icon == null) {
        Image img = sterile ? ImageProvider.CAGE_STERILE_MATING_IMAGE : ImageProvider.CAGE_MATING_IMAGE;
        icon = new ImageIcon(img.getScaledInstance(size, size, Image.SCALE_FAST));
        cache.put(key, icon);
      }
      return icon;
    }
  }

  /**
   * Schreibt die Fellfarbe (negativ: vom Stamm, Integer.MIN_VALUE: keine); in gefaerbter Spalte
   * mit der Farbe als Hintergrund.
   */
  public static void handleCoatColor(int coatColor, MausoleumTableLabel label, HashSet colouredCols, String colName) {
    if (coatColor == Integer.MIN_VALUE) {
      label.setText("");
      return;
    }
    label.setText(CoatColor.getDescr(coatColor, false, ""));
    if (colouredCols != null && colouredCols.contains(colName)) {
      Color c = CoatColor.getColor(coatColor);
      if (c != null) {
        label.setBackground(c);
        label.setForeground(ColorManager.getForegroundColorForBackground(c));
      }
    }
  }

  public static void handleCoatColor(Integer coatColor, MausoleumTableLabel label, HashSet colouredCols, String colName) {
    // null is treated like Integer.MIN_VALUE: no coat colour and an empty cell.
    handleCoatColor(coatColor == null ? Integer.MIN_VALUE : coatColor.intValue(), label, colouredCols, colName);
  }
}
