/*
 * Builds two-colour tile patterns from small character grids and caches them. getImage passes a
 * grid and the two colours' RGB values to ImageProvider.generateImage. getPaint copies that image
 * into an RGB BufferedImage and wraps it in a TexturePaint. Both cache results in nested maps
 * keyed by mode, then the first colour, then the second. Mode 0 and out-of-range modes mean no
 * pattern and return null.
 */
package mausoleum.helper;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public abstract class MusterHelper
{
  
  /**
   * In each 8-cell row, a run of four '1' cells moves one column right per row and wraps around.
   * Repeated tiles therefore join into diagonal bands.
   */
  private final static String[] MUSTER_1 = new String[]{"1111    ", 
                                                "111    1", 
                                                "11    11", 
                                                "1    111", 
                                                "    1111", 
                                                "   1111 ", 
                                                "  1111  ", 
                                                " 1111   "};  

  /**
   * The same diagonal as MUSTER_1, with a six-cell run and a two-cell gap.
   */
  private final static String[] MUSTER_2 = new String[]{"111111  ", 
                                                "11111  1", 
                                                "1111  11", 
                                                "111  111",
                                                "11  1111", 
                                                "1  11111", 
                                                "  111111", 
                                                " 111111 "};
  
  /**
   * The run moves one column left per row, giving the opposite diagonal to MUSTER_1. MUSTER_4 does
   * the same with the six-cell run.
   */
  private final static String[] MUSTER_3 = new String[]{" 1111   ", 
                                                "  1111  ", 
                                                "   1111 ", 
                                                "    1111", 
                                                "1    111", 
                                                "11    11", 
                                                "111    1", 
                                                "1111    "};

  private final static String[] MUSTER_4 = new String[]{" 111111 ", 
                                                "  111111", 
                                                "1  11111", 
                                                "11  1111",
                                                "111  111",
                                                "1111  11",
                                                "11111  1",
                                                "111111  "};

  /**
   * Every row is identical, giving vertical stripes: four of eight columns here and six of eight
   * in MUSTER_6.
   */
  private final static String[] MUSTER_5 = new String[]{"1111    ", 
                                                "1111    ", 
                                                "1111    ", 
                                                "1111    "};
  
  private final static String[] MUSTER_6 = new String[]{"111111  ",
                                                "111111  ", 
                                                "111111  ", 
                                                "111111  "};  

  /**
   * Whole rows are marked or blank, giving horizontal stripes: two of four rows here, four of
   * eight in MUSTER_8 and six of eight in MUSTER_9.
   */
  private final static String[] MUSTER_7 = new String[]{"1111",
                                                "1111", 
                                                "    ", 
                                                "    "};

  private final static String[] MUSTER_8 = new String[]{"1111",
                                                "1111", 
                                                "1111", 
                                                "1111",
                                                "    ",
                                                "    ",
                                                "    ",
                                                "    "};

  private final static String[] MUSTER_9 = new String[]{"1111",
                                                "1111", 
                                                "1111", 
                                                "1111",
                                                "1111",
                                                "1111",
                                                "    ",
                                                "    "};

  /**
   * A 4-by-2 tile with six of its eight cells marked.
   */
  private final static String[] MUSTER_10 = new String[]{"111 ",
                                                 "1 11"};

  /**
   * A single-cell checkerboard. MUSTER_15, MUSTER_16 and MUSTER_17 repeat this layout with 2-, 3-
   * and 4-cell blocks.
   */
  private final static String[] MUSTER_11 = new String[]{"1 ",
                                                 " 1"};

  /**
   * Sparse dots, with one mark per marked row, offset between rows. MUSTER_13 and MUSTER_14 spread
   * them over larger tiles.
   */
  private final static String[] MUSTER_12 = new String[]{"  1 ",
                                                 "1   "};

  private final static String[] MUSTER_13 = new String[]{"  1 ",
                                                 "    ",
                                                 "1   "};

  private final static String[] MUSTER_14 = new String[]{"   1  ",
                                                 "      ",
                                                 "1     "};

  private final static String[] MUSTER_15 = new String[]{"11  ",
                                                 "11  ",
                                                 "  11",
                                                 "  11"};

  private final static String[] MUSTER_16 = new String[]{"111   ",
                                                 "111   ",
                                                 "111   ",                                                  
                                                 "   111",
                                                 "   111",
                                                 "   111"};

  private final static String[] MUSTER_17 = new String[]{"1111    ",
                                                 "1111    ",
                                                 "1111    ",                                                  
                                                 "1111    ",
                                                 "    1111",
                                                 "    1111",
                                                 "    1111",
                                                 "    1111"};
  
  /**
   * Indexed by mode. Index 0 is null, so valid modes run from 1 to 17, and a new pattern must be
   * appended here and to MUSTER_INTS.
   */
  private final static Object[] MUSTER = new Object[]{null, MUSTER_1, MUSTER_2, MUSTER_3, MUSTER_4, MUSTER_5, MUSTER_6, MUSTER_7, MUSTER_8,
                                              MUSTER_9, MUSTER_10, MUSTER_11, MUSTER_12, MUSTER_13, MUSTER_14, MUSTER_15, MUSTER_16,
                                              MUSTER_17};

  /**
   * One boxed value per MUSTER index from 0 to 17, in the same order.
   */
  public static final Integer[] MUSTER_INTS = new Integer[]{new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), 
    	                                                      new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9), 
	                                                          new Integer(10), new Integer(11), new Integer(12), new Integer(13), new Integer(14),
                                                            new Integer(15), new Integer(16), new Integer(17)};

  
  /**
   * Both caches use Color objects as keys. Colours with equal RGB and alpha values therefore share
   * an entry.
   */
  private final static HashMap MUSTER_IMAGES = new HashMap();
  private final static HashMap MUSTER_PAINTS = new HashMap();
  
  public static Image getImage(int mode, Color col1, Color col2)
  {
    // Rejects the range before any cache map is created.
    if ((mode <= 0) || (mode >= MUSTER.length)) return null;
    Integer modeKey = new Integer(mode);
    HashMap hm1 = (HashMap)MUSTER_IMAGES.get(modeKey);
    if (hm1 == null)
    {
      hm1 = new HashMap();
      MUSTER_IMAGES.put(modeKey, hm1);
    }
    HashMap hm2 = (HashMap)hm1.get(col1);
    if (hm2 == null)
    {
      hm2 = new HashMap();
      hm1.put(col1, hm2);
    }
    Image res = (Image)hm2.get(col2);
    if (res == null)
    {
      String[] muster = (String[])MUSTER[mode];
      // Both colours must be non-null, or getRGB throws after the empty inner maps have already
      // been stored.
      int[] colors = new int[]{col1.getRGB(), col2.getRGB()};
      res = ImageProvider.generateImage(muster, colors);
      // A null from generateImage is stored as null, so the next call generates it again.
      hm2.put(col2, res);
    }    
    return res;
  }
  
  public static TexturePaint getPaint(int mode, Color col1, Color col2)
  {
    if ((mode <= 0) || (mode >= MUSTER.length)) return null;
    Integer modeKey = new Integer(mode);
    HashMap hm1 = (HashMap)MUSTER_PAINTS.get(modeKey);
    if (hm1 == null)
    {
      hm1 = new HashMap();
      MUSTER_PAINTS.put(modeKey, hm1);
    }
    HashMap hm2 = (HashMap)hm1.get(col1);
    if (hm2 == null)
    {
      hm2 = new HashMap();
      hm1.put(col1, hm2);
    }
    TexturePaint res = (TexturePaint)hm2.get(col2);
    if (res == null)
    {
      // Reuses getImage's cache. If no image comes back, nothing is cached and null is returned.
      Image image = getImage(mode, col1, col2);
      if (image != null)
      {
        // TYPE_INT_RGB has no alpha channel, so any transparency in the pattern image is lost in
        // the paint.
        BufferedImage buffi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        buffi.getGraphics().drawImage(image, 0, 0, null);
        // The anchor sits at the user-space origin with the image's size, so shapes filled with
        // the same paint show aligned tiles.
        res = new TexturePaint(buffi, new Rectangle(0, 0, buffi.getWidth(), buffi.getHeight()));
        hm2.put(col2, res);
      }
    }    
    return res;
  }
  
}
