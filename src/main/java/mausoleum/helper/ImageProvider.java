/*
 * Builds small images and icons from rows of characters, where each character picks a color from a
 * caller-given ARGB palette by its position in TAGS. Every image built this way passes through
 * scaleIfNecess, so it follows the UI scale factor. Most icons are public constants built once
 * when the class initializes, so they use whatever scale factor UIDef reports at that moment.
 * Triangle and bullet images are built on demand for each color and kept in maps that only grow.
 * getCageImage and getMiceImage compose square images: cages painted as a diagonal stack of up to
 * three, or one of four fixed images with the vector's size drawn over it.
 */
package mausoleum.helper;

import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.TaskColor;
import mausoleum.gui.ColorManager;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.rack.frame.RackGraphicsManager;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;

/**
 * Diese Klasse dient dem bequemen Erzeugen von Images aus Arrays von Strings.
 */

public class ImageProvider {
  
  /**
   * A character's position here is its palette index: '0' to '9' give 0 to 9, 'a' gives 10 and 'g'
   * gives 16, so a palette can address up to 81 colors. Characters not in this string give -1 in
   * generateImage.
   */
  public final static String TAGS =
       "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,.-;:_#'+*!$%&/()=?";
    
  /**
   * Red with alpha 0, so pixels set to it are fully transparent; most images use it as palette
   * index 0 so that blank cells show nothing. These three are declared above every image that uses
   * them because static initializers run in textual order.
   */
  public static int COL_DURCHSICHTIG = (new Color(255,0,0,0)).getRGB();
  public static int COL_WHITE = Color.white.getRGB();
  public static int COL_BLACK = Color.black.getRGB();
  
  /**
   * Two-entry palette: index 0 (blank or '0') transparent, index 1 black.
   */
  private final static int[] SCHWARZ_NIX = {COL_DURCHSICHTIG,COL_BLACK};
  
  /**
   * Triangle images keyed by Color; Color equality compares the packed RGBA value, so equal colors
   * share one image, and entries are never removed.
   */
  private final static HashMap TRIANGLES_BY_COLOR = new HashMap();
  
  /**
   * Returns the cached image for the color or builds it from TRIANGLE with palette 0 transparent,
   * 1 the contrast foreground ColorManager picks for the color, 2 the color itself. A null color
   * is replaced before the lookup, so null and TaskColor.STANDARD_TASK_TRIANGLE_COLOR share one
   * entry.
   */
  public static Image getTriangle(Color col) {
    if (col == null)
      col = TaskColor.STANDARD_TASK_TRIANGLE_COLOR;
    Image res = (Image)TRIANGLES_BY_COLOR.get(col);
    if (res == null) {
      res = generateImage(TRIANGLE,
        new int[]{COL_DURCHSICHTIG,ColorManager.getForegroundColorForBackground(col).getRGB(),col.getRGB()});
      TRIANGLES_BY_COLOR.put(col,res);
    }
    return res;
  }
  
  /**
   * Bullet icons keyed by their base Color, filled by getBulletIcon and never cleared.
   */
  private final static HashMap BULLET_ICONS = new HashMap(20);
  /**
   * Derives a seven-color shading palette from the base color and paints BULLET with it. Example
   * for base (200,100,40): index 3 halves it to (100,50,20), index 4 halves again to (50,25,10),
   * index 2 averages base and half to (150,75,30), index 5 averages base and white to
   * (227,177,147). Index 1 is the base, 6 white, 0 transparent; integer division truncates each
   * channel.
   */
  public static ImageIcon getBulletIcon(Color ocol) {
    ImageIcon ii = (ImageIcon)BULLET_ICONS.get(ocol);
    if (ii == null) {
      int[] colors = new int[7];
      colors[0] = COL_DURCHSICHTIG;
      colors[1] = ocol.getRGB();
      colors[6] = COL_WHITE;
      // The shades use the three-argument Color constructor, so they are opaque even when the base
      // has alpha; only index 1 keeps the base color's own alpha.
      Color hc = new Color(ocol.getRed()/2,ocol.getGreen()/2,ocol.getBlue()/2); 
      colors[3] = hc.getRGB();
      Color hc2 = new Color(hc.getRed()/2,hc.getGreen()/2,hc.getBlue()/2);
      colors[4] = hc2.getRGB();
      Color hc3 = new Color((ocol.getRed()+hc.getRed())/2,(ocol.getGreen()+hc.getGreen())/2,(ocol.getBlue()+hc.getBlue())/2);
      colors[2] = hc3.getRGB();
      Color hc4 = new Color((ocol.getRed()+255)/2,(ocol.getGreen()+255)/2,(ocol.getBlue()+255)/2);
      colors[5] = hc4.getRGB();
      ii = getIcon(BULLET,colors);
      BULLET_ICONS.put(ocol,ii);
    }
    return ii;
  }

  /**
   * 14 by 14 map for getBulletIcon; digits index the palette built there and blanks stay
   * transparent.
   */
  private final static String[] BULLET = new String[14];
  static {
    BULLET[0] =  "              ";
    BULLET[1] =  "              ";
    BULLET[2] =  "     1112     ";
    BULLET[3] =  "   51151121   ";
    BULLET[4] =  "   16565122   ";
    BULLET[5] =  "  1556511223  ";
    BULLET[6] =  "  1151112233  ";
    BULLET[7] =  "  2111222334  ";
    BULLET[8] =  "  2222223343  ";
    BULLET[9] =  "   22233344   ";
    BULLET[10] = "   33333443   ";
    BULLET[11] = "     3443     ";
    BULLET[12] = "              ";
    BULLET[13] = "              ";
  }
    
  /**
   * Same 14 by 14 size as a bullet icon but with every pixel transparent, so it takes the same
   * space while drawing nothing.
   */
  public final static ImageIcon CLEAR_BULLET_ICON = getIcon(
    new String[]{"              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              ",
                 "              "},SCHWARZ_NIX);

  /**
   * 10 by 10 black mark on a transparent ground; EMPTY_HAKEN_ICON is its fully transparent
   * counterpart of equal size.
   */
  public final static ImageIcon HAKEN_ICON = getIcon(
    new String[]{"         1",
                 "        1 ",
                 "       1  ",
                 "      1   ",
                 "     1    ",
                 "11  1     ",
                 " 1 11     ",
                 " 111      ",
                 "  11      ",
                 "  1       "},SCHWARZ_NIX);
  
  /**
   * Index 0 here is opaque white rather than transparent, so blank cells paint white; index 1 is a
   * dark green.
   */
  public final static ImageIcon EXCEL_ICON = getIcon(
    new String[]{"1111111111111111",  
                 "1111111111111111",
                 "11            11",
                 "11 1111   111 11",
                 "11 11111 1111 11",
                 "11 1 11111111 11",
                 "11  1 111111  11",
                 "11   1 1111   11",
                 "11  111 11111 11",
                 "11 11111 1111 11",
                 "11 111111 111 11",
                 "11 1111111 11111",
                 "11       1111111",
                 "11            11",
                 "1111111111111111",
                 "1111111111111111"
                 },new int[]{COL_WHITE,(new Color(4,102,4)).getRGB()});

  /**
   * 13 by 11 black box with a mark inside; CHECK_UNSEL_ICON has the same frame without the mark,
   * and CHECK_EMPTY_ICON is fully transparent, so all three have identical dimensions.
   */
  public final static ImageIcon CHECK_SEL_ICON = getIcon(
    new String[]{"1111111111111",
                 "1           1",
                 "1        1  1",
                 "1       11  1",
                 "1  1   111  1",
                 "1  11 111   1",
                 "1  11111    1",
                 "1   111     1",
                 "1    1      1",
                 "1           1",
                 "1111111111111"},SCHWARZ_NIX);
  public static ImageIcon CHECK_UNSEL_ICON = getIcon(
    new String[]{"1111111111111",
                 "1           1",
                 "1           1",
                 "1           1",
                 "1           1",
                 "1           1",
                 "1           1",
                 "1           1",
                 "1           1",
                 "1           1",
                 "1111111111111"},SCHWARZ_NIX);
  public static ImageIcon CHECK_EMPTY_ICON = getIcon(
    new String[]{"             ",
                 "             ",
                 "             ",
                 "             ",
                 "             ",  
                 "             ",
                 "             ",
                 "             ",
                 "             ",
                 "             ",
                 "             "},SCHWARZ_NIX);  
                 
  /**
   * new ImageIcon(generateImage(...)) does what getIcon does; EMPTY_SUM_ICON is the fully
   * transparent 12 by 12 counterpart.
   */
  public final static ImageIcon SUM_ICON = new ImageIcon(generateImage(
    new String[]{"            ",
                 " 1111111111 ",
                 " 1111111111 ",
                 " 11      11 ",
                 "  11        ",
                 "   11       ",
                 "    11      ",
                 "   11       ",
                 "  11     11 ",
                 " 1111111111 ",                 
                 " 1111111111 ",
                 "            "},SCHWARZ_NIX));  
    
  public final static ImageIcon EMPTY_SUM_ICON = new ImageIcon(generateImage(
    new String[]{"            ",
                 "            ",
                 "            ",
                 "            ",
                 "            ",
                 "            ",
                 "            ",
                 "            ",
                 "            ",
                 "            ",                 
                 "            ",
                 "            "},SCHWARZ_NIX));
  
  /**
   * 10 by 9 map for getTriangle: '2' fills the upper-left half, '1' draws the diagonal edge in the
   * foreground color, and blanks are transparent.
   */
  private final static String[] TRIANGLE = new String[9];
  static {
    TRIANGLE[0] = "222222221 ";
    TRIANGLE[1] = "22222221  ";
    TRIANGLE[2] = "2222221   ";
    TRIANGLE[3] = "222221    ";
    TRIANGLE[4] = "22221     ";
    TRIANGLE[5] = "2221      ";
    TRIANGLE[6] = "221       ";
    TRIANGLE[7] = "21        ";
    TRIANGLE[8] = "1         ";
  }

  /**
   * 8 by 8 tile with no transparency: light gray at index 0, white at index 1. Each row shifts the
   * band one column left with wrap-around, and shifting row 7 once more gives row 0, so copies
   * tile seamlessly in both directions.
   */
  public static final Image SCHRAFF_IMAGE = generateImage(
    new String[]{"1111    ",
                 "111    1",
                 "11    11",
                 "1    111",
                 "    1111",
                 "   1111 ",
                 "  1111  ",
                 " 1111   "},new int[]{Color.lightGray.getRGB(),Color.white.getRGB()});

  public final static ImageIcon EMPTY_HAKEN_ICON = getIcon(
    new String[]{"          ",
                 "          ",
                 "          ",
                 "          ",
                 "          ",
                 "          ",
                 "          ",
                 "          ",
                 "          ",
                 "          "},SCHWARZ_NIX);

  /**
   * Three-entry palette: '1' black, '2' white, blank transparent.
   */
  public final static ImageIcon BROWSE_WEITER_ICON = getIcon(
     new String[]{
                     " 1          ",
                     " 11         ",
                     " 1 1        ",
                     " 1  1       ",
                     " 1   2      ",
                     " 1  2       ",
                     " 1 2        ",
                     " 12         "}, new int[]{COL_DURCHSICHTIG,COL_BLACK,COL_WHITE});  
  
  /**
   * Shared 5 by 5 map: '1' marks the top and left edges, '2' the bottom and right edges, '3' the
   * interior; the three images below differ only in palette.
   */
  private final static String[] CAGE_MARK_STRING = 
    new String[]{" 111 ",
                 "13332",
                 "13332",
                 "13332",
                 " 222 "};
  
  /**
   * Black top-left edge, white bottom-right edge, dark blue interior.
   */
  public final static Image CAGE_MARK_IMAGE =
    generateImage(CAGE_MARK_STRING,
      new int[]{COL_DURCHSICHTIG,COL_BLACK,COL_WHITE,(new Color(10,10,70)).getRGB()});

  /**
   * Edge colors swapped relative to CAGE_MARK_IMAGE, with a yellow interior.
   */
  public final static Image CAGE_MATING_IMAGE =
    generateImage(CAGE_MARK_STRING,
      new int[]{COL_DURCHSICHTIG,COL_WHITE,COL_BLACK,Color.yellow.getRGB()});

  /**
   * Same edges as CAGE_MATING_IMAGE, but the interior maps to transparent, so only the outline is
   * drawn.
   */
  public final static Image CAGE_STERILE_MATING_IMAGE =
    generateImage(CAGE_MARK_STRING,
      new int[]{COL_DURCHSICHTIG,COL_WHITE,COL_BLACK,COL_DURCHSICHTIG});
      
  public final static ImageIcon HAND_ICON = getIcon(  
    new String[]{"            ",
                 "            ",
                 "            ",
                 "     111111 ",
                 " 11112222221",
                 " 1112221111 ",
                 " 11121121   ",
                 " 11122211   ",                 
                 " 111111     ",
                 "            ",
                 "            "},
                 new int[]{COL_DURCHSICHTIG,(new Color(0,0,0,255)).getRGB(),(new Color(255,181,148,255)).getRGB()});
                 
  /**
   * 14 by 14 face: '1' white top-left rim, '3' black bottom-right rim, '2' light gray fill, '4'
   * the green sign. No cell uses index 0, but the transparent entry must stay first so '1' to '4'
   * keep their palette positions. MINUS_IMAGE shares the frame and uses a red bar.
   */
  public final static Image PLUS_IMAGE = generateImage(
    new String[]{"11111111111111",
                 "12222222222223",
                 "12222333122223",
                 "12222344122223",
                 "12222344122223",
                 "12333344333123",
                 "12344444444123",
                 "12344444444123",
                 "12111344111123",
                 "12222344122223",
                 "12222344122223",
                 "12222111122223",
                 "12222222222223",
                 "13333333333333"},
                 new int[]{COL_DURCHSICHTIG,COL_WHITE,(new Color(206,206,206)).getRGB(),(new Color(0,0,0)).getRGB(),(new Color(0,165,16)).getRGB()});
  
  public final static Image MINUS_IMAGE = generateImage(
    new String[]{"11111111111111",
                 "12222222222223",
                 "12222222222223",
                 "12222222222223",
                 "12222222222223",
                 "12333333333223",
                 "12344444444123",
                 "12344444444123",
                 "12111111111123",
                 "12222222222223",
                 "12222222222223",
                 "12222222222223",
                 "12222222222223",
                 "13333333333333"},
                 new int[]{COL_DURCHSICHTIG,COL_WHITE,(new Color(206,206,206)).getRGB(),(new Color(0,0,0)).getRGB(),(new Color(206,8,8)).getRGB()});

  /**
   * 32 by 32 with three palette entries; getDefMouseImage picks it for a single element when
   * InstallationType.isMouse() is true. getMiceImage sizes its square result by width alone, so it
   * relies on all four of these images being square.
   */
  public final static Image MAUS_IMAGE = generateImage(
    new String[]{"                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "               11               ",
                 "              1221              ",
                 "             122221      11     ",
                 "             1222211111   11    ",
                 "            122222122211    1   ",
                 "          111222221222211   1   ",
                 "         11222222122221211 11   ",
                 "       111212221122221222111    ",
                 "   11111221122222222212221      ",
                 "   11222222222222222212221      ",
                 "     112222212222211122221      ",
                 "       111212212221222111       ",
                 "         1111122111121          ",
                 "            1221    1           ",
                 "            121                 ",
                 "            11                  ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                ",
                 "                                "}, new int[]{COL_DURCHSICHTIG,COL_BLACK,(new Color(224,128,64)).getRGB()});  

  /**
   * Counterpart that getDefMouseImage picks for any other vector size; five palette entries.
   */
  public final static Image MAEUSE_IMAGE = generateImage(
    new String[]{"                                ",
                 "                                ",
                 "                 11             ",
                 "                1221            ",
                 "               122221      11   ",
                 "               1222211111   11  ",
                 "              122222122211    1 ",
                 "            111222221222211   1 ",
                 "           11331222122221211 11 ",
                 "         111333311122221122111  ",
                 "     11111213333111112211121    ",
                 "     11222133333133311212211    ",
                 "       111133333133331122211    ",
                 "       11333333133331311111     ",
                 "     111313331133111333111      ",
                 " 11111331133333314413331        ",
                 " 11333333333333144441331   11   ",
                 "   1133333133331444411111   11  ",
                 "     111313313144444144411    1 ",
                 "       11111111444441444411   1 ",
                 "          111444444144441411 11 ",
                 "         111414441144441444111  ",
                 "     11111441144444444414441    ",
                 "     11444444444444444414441    ",
                 "       114444414444411144441    ",
                 "         111414414441444111     ",
                 "           1111144111141        ",
                 "              1441    1         ",
                 "              141               ",
                 "              11                ",      
                 "                                ",
                 "                                "}, new int[]{COL_DURCHSICHTIG,COL_BLACK,(new Color(128,128,64)).getRGB(),(new Color(224,224,128)).getRGB(),(new Color(224,128,64)).getRGB()});  
                 
  /**
   * Seventeen palette entries cover '0' to 'g' (indexes 0 to 16); getDefMouseImage picks this for
   * a single element when InstallationType.isMouse() is false.
   */
  public final static Image ONE_FISH_IMAGE = generateImage(new String[]{
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "            3444                ",
                  "           54677                ",
                  "        5 5486698335        55  ",
                  "        3344a888698355   53aba45",
                  "     5a66c84aa4ac48985 3cbbddda ",
                  "    4c66e6ca8a8acac6c4a76bbddb4 ",
                  "   4c7767dc9c966f776cce7dded6a5 ",
                  "  569cdc7ee66777e7f7ee7feeea45  ",
                  "53976bgb7ed6ff7f667ede777eb4    ",
                  " 8fff66c7eeffff9f7ed6a896d685   ",
                  " aede6ff7ee6f77eeeeec5 3a7793   ",
                  "  5cdddeedeeeeeddb6f95  58f795  ",
                  "    54abddbdddee355335   587f85 ",
                  "      555534ac9983        58455 ",
                  "            53353               ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                "}, new int[]{COL_DURCHSICHTIG,(new Color(252,254,251)).getRGB(),(new Color(4,254,252)).getRGB(),
                  (new Color(246,235,166)).getRGB(),(new Color(238,214,146)).getRGB(),(new Color(251,243,212)).getRGB(),
                  (new Color(225,192,47)).getRGB(),(new Color(222,195,18)).getRGB(),(new Color(235,221,103)).getRGB(),
                  (new Color(233,218,53)).getRGB(),(new Color(228,202,112)).getRGB(),(new Color(199,165,52)).getRGB(),
                  (new Color(230,200,79)).getRGB(),(new Color(198,163,16)).getRGB(),(new Color(203,179,16)).getRGB(),
                  (new Color(231,212,19)).getRGB(),(new Color(140,102,4)).getRGB()
                  });

  /**
   * Counterpart for other sizes when InstallationType.isMouse() is false; it also addresses
   * indexes up to 'g'.
   */
  public final static Image TWO_FISH_IMAGE = generateImage(new String[]{
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "            3445                ",
                  "           34677                ",
                  "           58899553         3   ",
                  "        5554aaaa98b5 3    54645 ",
                  "      4698aaa4aaa4bcb  58d6deea ",
                  "    489d77aaa8aa8888848776deee4 ",
                  "   569787d688899c7778679ddd76a3 ",
                  "  36c8e8777999777999777c7d765   ",
                  " 5b796fd7dd9c99c799ded779d74    ",
                  " 8gc98787d79c9c997dd68b87775    ",
                  " 47dd7c99dd9997dddddc5 3a77933  ",
                  "  36ddd7dedddddddd7cgb333b97g3ba",
                  "     466ddddded78bagbbgb 3b97c99",
                  "     3 b8c9979ccc8ab8bgbbbc99c97",
                  "      58gccc99gbccgggcg88cg99998",
                  "     3bg87bc99cgcccccggc9cg999b3",
                  "    3bcg8e9cc9gggggggc99ccgg9c5 ",
                  "    bggggggg9ccgggggcc9cbbbccc5 ",
                  "    bc99cgcccccgcccccccb  3bgcg3",
                  "      bc9ccc99cccc999cgg3  3bggb",
                  "       35a8999999cc3  33     bgg",
                  "          3 3 5bbbbb3        335",
                  "                3333            ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                ",
                  "                                "}, new int[]{COL_DURCHSICHTIG,(new Color(252,252,248)).getRGB(),(new Color(4,254,252)).getRGB(),
                  (new Color(247,233,165)).getRGB(),(new Color(236,186,139)).getRGB(),(new Color(246,210,152)).getRGB(),
                  (new Color(208,140,74)).getRGB(),(new Color(216,143,26)).getRGB(),(new Color(228,177,78)).getRGB(),
                  (new Color(218,166,25)).getRGB(),(new Color(232,181,111)).getRGB(),(new Color(232,211,91)).getRGB(),
                  (new Color(216,186,27)).getRGB(),(new Color(199,118,13)).getRGB(),(new Color(196,96,16)).getRGB(),
                  (new Color(140,46,4)).getRGB(),(new Color(230,206,30)).getRGB()
                  });
  
  /**
   * Wraps generateImage's already scaled result in an ImageIcon.
   */
  public static ImageIcon getIcon(String[] arr,int[] colorarr) {
    return new ImageIcon(generateImage(arr,colorarr));                   
  }                                            

  // each character of a row is an index (see TAGS) into colorarr; a blank counts as index 0
  public static Image generateImage(String[] arr,int[] colorarr) {
    // Width comes from the first row alone. Every row must be at least that long or charAt throws
    // StringIndexOutOfBoundsException, and an empty array throws on arr[0].
    int h = arr.length;
    int w = arr[0].length();
    int[][] parr = new int[w][h];
    
    for (int y=0;y<h;y++) {
      String s = StringHelper.gSub(arr[y]," ","0",true);
      for (int x=0;x<w;x++) { 
        // A character missing from TAGS gives -1, and an index past the palette's end is also out
        // of range; either throws ArrayIndexOutOfBoundsException in the loop below. For example,
        // 'a' resolves to 10 and needs a palette of at least 11 entries.
        parr[x][y] = TAGS.indexOf(s.charAt(x));
      }
    }

    
    BufferedImage img = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
    // A TYPE_INT_ARGB raster holds one int per pixel in row order, so element y*w+x is pixel
    // (x,y); for w=14, pixel (3,2) is element 31. Palette values are written in as packed ARGB
    // ints.
    DataBuffer db = img.getRaster().getDataBuffer();
    
    for (int x=0;x<w;x++) {
      for (int y=0;y<h;y++) {
        int col = parr[x][y];        
        db.setElem(y*w+x,colorarr[col]);        
      }
    }
    
    // The raw BufferedImage comes back only when the scale factor is 1; otherwise the result is a
    // scaled instance.
    return scaleIfNecess(img);
  }

  /**
   * Returns null for a null or empty vector. Otherwise it returns a square ARGB image whose side
   * is the cage width plus 2 pixels of margin on each side, capped at the toolkit's best cursor
   * size for that request.
   */
  public static BufferedImage getCageImage(Vector cages) {
    BufferedImage img = null;
    if (cages != null && !cages.isEmpty()) {
      int sizz = RackGraphicsManager.getCageWidth()+4;
      Dimension bd = Toolkit.getDefaultToolkit().getBestCursorSize(sizz,sizz);
      if (bd.width < sizz) sizz = bd.width;
      img = new BufferedImage(sizz,sizz,BufferedImage.TYPE_INT_ARGB);
      machEsDurchsichtig(img);
      // Each further cage is drawn 3 pixels further right and down, and the width shrinks by 3 per
      // extra layer so the stack keeps the same right margin. Example: cage width 40 gives sizz
      // 44; with three cages singleWidth is 34, and offsets 2, 5 and 8 put the right edge at 42,
      // the same as one cage at 2 plus 40.
      int stapelOffset = 3;
      int singleWidth = sizz-4;
      if (cages.size() == 2) singleWidth -= stapelOffset;
      else if (cages.size() >= 3) singleWidth -= 2*stapelOffset;
      // Only the first three cages are painted, each replaced first by whatever
      // getSuperCageIfThere returns; every layer has height (sizz-4)/2.
      for (int i=0;i<cages.size() && i < 3;i++) {
        Cage cageToHandle = (Cage)cages.elementAt(i);
        cageToHandle = cageToHandle.getSuperCageIfThere();
        CageDisplayManager.paintCage(cageToHandle,img.getGraphics(),2+i*stapelOffset,2+i*stapelOffset,singleWidth,(sizz-4)/2,null,null);
      }
    }
    return img;
  }
  
  /**
   * Exactly one element selects the singular image, and any other size, including zero, selects
   * the plural one; the installation type decides which pair is used.
   */
  public static Image getDefMouseImage(Vector mice) {
    return InstallationType.isMouse() ? 
      (mice.size() == 1 ? MAUS_IMAGE : MAEUSE_IMAGE) :
      (mice.size() == 1 ? ONE_FISH_IMAGE : TWO_FISH_IMAGE);
  }
  
  /**
   * Returns null for a null or empty vector. The square's side is the chosen image's width, so the
   * image lands at (0,0) and the element count is drawn on top.
   */
  public static BufferedImage getMiceImage(Vector mice) {
    BufferedImage img = null;
    if (mice != null && !mice.isEmpty()) {
      Image mimg = getDefMouseImage(mice);
      int sizz = mimg.getWidth(null);
      img = new BufferedImage(sizz,sizz,BufferedImage.TYPE_INT_ARGB);
      machEsDurchsichtig(img);
      drawMiceStuff(img.getGraphics(),mimg,sizz,sizz,mice.size());
    }
    return img;
  }
 
  /**
   * Centers the image by halving the spare room; for a 48 by 48 area and a 32 by 32 image the
   * offset is (8,8). The count text is then drawn over the whole area.
   */
  public static void drawMiceStuff(Graphics g,Image mimg,int width,int height,int anz) {
    int bx = (width-mimg.getWidth(null))/2;
    int by = (height-mimg.getHeight(null))/2;
    g.drawImage(mimg,bx,by,null);
    CageDisplayManager.drawNumber(g,0,0,""+anz,true,0,width,height,FontManager.getFont("SSB16"));
  }
  
  /**
   * Sets every data-buffer element to COL_DURCHSICHTIG. This clears the whole image only for types
   * with one element per pixel, such as the TYPE_INT_ARGB images created here.
   */
  public static void machEsDurchsichtig(BufferedImage img) {
    DataBuffer db = img.getRaster().getDataBuffer();
    int siz = db.getSize();
    for (int i=0;i<siz;i++) {
      db.setElem(i,COL_DURCHSICHTIG);
    }  
  }
  
  /**
   * With a factor of exactly 1 the same object is returned. Otherwise both sides are multiplied
   * and truncated: 14 by 14 at 1.5 gives 21 by 21, and at 1.25 gives 17 by 17. If the width stays
   * unknown after waiting, the image is returned unscaled.
   */
  public static Image scaleIfNecess(Image img) {
    double sf = UIDef.getScaleFactor();
    if (sf != 1) {
      int aw = gw(img);
      if (aw != -1) {
        int ah = img.getHeight(null);
        img = img.getScaledInstance((int)(aw*sf),(int)(ah*sf),Image.SCALE_SMOOTH);
        // The result is discarded: the call only waits until the scaled instance reports a width,
        // so callers reading getWidth(null) afterwards, as getMiceImage does, see the scaled size
        // unless the wait runs out.
        gw(img);
      }
      return img;
    }
    return img;
  }
  
  // waits up to about five seconds until the width of the image is known
  private static int gw(Image img) {
    // Image.getWidth returns -1 while the width is unknown. The check comes before each 100 ms
    // sleep, so a known width returns at once; an interrupted sleep is swallowed and counted like
    // any other pass, and -1 is returned if all 50 passes fail.
    int aw = img.getWidth(null);
    int max = 50;
    while (aw == -1 && max > 0) {
      aw = img.getWidth(null);
      try {
        Thread.sleep(100);
      }catch (Exception e) {}
      max --;
    }
    return aw;
  }
  
}
