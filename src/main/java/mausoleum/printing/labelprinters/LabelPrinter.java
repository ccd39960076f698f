/*
 * Keeps a registry of named label-card layouts and renders cage cards with them, for printing, for
 * preview, for an embedded fact-sheet element and for tooltip images. A static block fills
 * case-insensitive name maps from an XML default set and from built-in subclasses, then builds
 * sorted name arrays for choosers. The static entry points call get, then distributeCageLabels,
 * then print or preview; distributeCageLabels either builds element pages through handleCage or
 * stores the raw objects for subclasses that draw at print time. handleCage stacks a background,
 * an optional watermark, header lines and a table of animal rows, with column widths from
 * getNeededWidths. The protected no-op and null-returning methods are hooks that subclasses
 * override.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.gui.TextWrapComponent;
import mausoleum.gui.TextWrapElement;
import mausoleum.helper.FontManagerUS;
import mausoleum.helper.LongPunkt;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.MausoleumPrinter;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.PrintElement;
import mausoleum.printing.util.LabelMaker;
import mausoleum.requester.LabelPrintRequester;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;

/**
 * Label-Drucker mit XML-Konfiguration.
 * Das Document enthaelt pro Seite einen Vector mit den PrintElements dieser Seite,
 * bei spaeter Seitenerzeugung stattdessen die zu druckenden Objekte selbst.
 */
public class LabelPrinter extends MausoleumPrinter
{
  /**
   * XML source for the layouts that need no code; sizes and margins are in millimetres and are
   * turned into points by the XML constructor, and each LabelPrinter node must hold a lines node
   * and a mice node.
   */
  private static final String DEFAULT_PRINTER = "<LabelPrinters>\n" +
                                                "	<LabelPrinter name=\"SingleCard_Landscape_Ext\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\">\n" +
                                                "		<lines>\n" +
                                                "			<line typ=\"Polygon\" font=\"5\" orientation=\"center\"></line>\n" +
                                                "			<line typ=\"Line\" font=\"4\"></line>\n" +
                                                "			<line typ=\"Strain\" font=\"4\"></line>\n" +
                                                "			<line typ=\"Comment\" font=\"3\"></line>\n" +
                                                "		</lines>\n" +
                                                "		<mice>\n" +
                                                "			<col typ=\"Mark\" font=\"3\"></col>\n" +
                                                "			<col typ=\"EarTag\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Sex\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Genotype\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Birthday\" font=\"3\"></col>\n" +
                                                "		</mice>\n" +
                                                "	</LabelPrinter>\n" +
                                                "	<LabelPrinter name=\"SingleCard_Landscape\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\">\n" +
                                                "		<lines>\n" +
                                                "			<line typ=\"Polygon\" font=\"5\" orientation=\"center\"></line>\n" +
                                                "			<line typ=\"Line\" font=\"4\"></line>\n" +
                                                "			<line typ=\"Strain\" font=\"4\"></line>\n" +
                                                "		</lines>\n" +
                                                "		<mice>\n" +
                                                "			<col typ=\"EarTag\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Sex\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Genotype\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Birthday\" font=\"3\"></col>\n" +
                                                "		</mice>\n" +
                                                "	</LabelPrinter>\n" +
                                                "	<LabelPrinter name=\"SingleCard_Landscape_Group\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\">\n" +
                                                "		<lines>\n" +
                                                "			<line typ=\"PolygonGroup\" font=\"5\" orientation=\"center\"></line>\n" +
                                                "			<line typ=\"Line\" font=\"4\"></line>\n" +
                                                "			<line typ=\"Strain\" font=\"4\"></line>\n" +
                                                "		</lines>\n" +
                                                "		<mice>\n" +
                                                "			<col typ=\"EarTag\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Sex\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Genotype\" font=\"3\"></col>\n" +
                                                "			<col typ=\"Birthday\" font=\"3\"></col>\n" +
                                                "		</mice>\n" +
                                                "	</LabelPrinter>\n" +
                                                "</LabelPrinters>\n";

  // Punkte pro Millimeter (72 / 25.4)
  public static final double MM         = 2.834645669291339;
  /**
   * Orientation codes handed to TextWrapComponent and LabelMaker; makeFullWrap uses LEF when no
   * orientation is given.
   */
  public static final int    CEN        = 0;
  public static final int    RIG        = 4;
  public static final int    LEF        = 2;
  

  /**
   * Points added to every column whose content is wider than zero, so adjacent columns do not
   * touch.
   */
  private static final int SPALTEN_BREITEN_EXTRA = 6;

  /**
   * Orders printer names without regard to case, so two names that differ only in case share one
   * map key; a later put keeps the first key's spelling but replaces its printer. Any pair that is
   * not two Strings compares as equal.
   */
  private static final Comparator STRING_COMP = new Comparator()
  {
    public int compare(Object keyA, Object keyB)
    {
      if(keyA instanceof String && keyB instanceof String)
      {
        String k_A = (String)keyA, k_B = (String)keyB;
        return k_A.compareToIgnoreCase(k_B);
      }
      return 0;
    }
  };
  
  /**
   * Every registered printer by name; get never hands these instances out directly and returns
   * copies instead.
   */
  private static final TreeMap  PRINTER_HASH          = new TreeMap(STRING_COMP);
  /**
   * Lazily filled cache with one copy per name for previews and tooltips, so repeated tooltip
   * calls reuse the same copy and overwrite its document.
   */
  private static final TreeMap  PRINTER_HASH_FOR_TOOLTIP = new TreeMap(STRING_COMP);
  /**
   * Printers offered for single animals; only the mouse-installation branch of the static block
   * adds one.
   */
  private static final TreeMap  MOUSE_PRINTER_HASH    = new TreeMap(STRING_COMP);

  /**
   * Font table indexed by the font attribute of line and column nodes; indices 0 and 3 both map to
   * SSB10, and getFont falls back to SSB10 outside the range.
   */
  private static final Font[] FONTS =
  { 
    FontManagerUS.SSB10,  // 0
    FontManagerUS.SSB08,  // 1
    FontManagerUS.SSB09,  // 2
    FontManagerUS.SSB10,  // 3
    FontManagerUS.SSB12,  // 4
    FontManagerUS.SSB22,  // 5  
    FontManagerUS.SSB24,  // 6
  };
    
  /**
   * Light blue used for the large watermark text drawn behind the card content.
   */
  public static final Color     GVO_COLOR        = new Color(190, 190, 255);
  
  /**
   * Sorted names of cage printers, minus the excluded ones; the WithSpace array holds the same
   * names padded with one space on each side.
   */
  private static String[]  cvPrinterNames  = null;
  private static String[]  cvPrinterNamesWithSpace = null;
  
  /**
   * Same two arrays built from the mouse printer map, with no exclusions applied.
   */
  private static String[]  cvMousePrinterNames  = null;
  private static String[]  cvMousePrinterNamesWithSpace = null;
  
  /**
   * Off-screen graphics used only to measure fonts when no real print device is present.
   */
  public static final Graphics OPFER_GRAPHICS = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB).getGraphics();
  public static final Stroke DICK_STROKE = new BasicStroke(1f);
  public static final Stroke DUENN_STROKE = new BasicStroke(0.2f);
  
  /**
   * Runs once at class load: first the XML layouts, then the hard-coded printers for the
   * installation type, then the name arrays. The order matters, because a later put under an
   * existing name replaces the earlier printer.
   */
  static 
  {
    /*
     * labelprinter einlesen:
     */
    XMLNode xn = XMLParser.parseXMLString(DEFAULT_PRINTER);
    // Each LabelPrinter node becomes one printer through the XML constructor.
    Vector lpn = new Vector();
    xn.findAllNodesWithTag("LabelPrinter", lpn);
    for(int i = 0; i < lpn.size(); i++)
    {
      LabelPrinter slp = new LabelPrinter((XMLNode)lpn.elementAt(i));
      PRINTER_HASH.put(slp.ivName, slp);
    }
    
    /*
     * hardcodete Label-Drucker
     */
    LabelPrinter lp = null;
    // Only one of the two installation branches runs; any other installation type keeps only the
    // XML layouts.
    if(InstallationType.isMouse())
    {
      lp = new HeidelbergPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      lp = ManolisPrinter.createPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      lp = KoelnPrinter.createPrinter(false); PRINTER_HASH.put(lp.ivName, lp);
      lp = KoelnPrinter.createPrinter(true); PRINTER_HASH.put(lp.ivName, lp);
      lp = new KoelnCECADPrinter(true); PRINTER_HASH.put(lp.ivName, lp);
      lp = new KoelnCECADPrinter(false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new KoelnSPFPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      lp = new KoelnSPFPrinter2(); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(false, false, false, false, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(false, false, false, false, false, true); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(false, true, false, false, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(false, false, true, false, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(false, false, false, true, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(false, false, false, false, true, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(true, false, false, false, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(true, true, false, false, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(true, false, true, false, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(true, false, false, true, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DZNEMatingPrinter(true, false, false, false, true, false); PRINTER_HASH.put(lp.ivName, lp);
      // Same settings as an entry registered above, re-registered under a name of its own by
      // overwriting ivName after construction.
      lp = new DZNEMatingPrinter(true, false, true, false, false, false);
      lp.ivName = "caesar Mating";
      PRINTER_HASH.put(lp.ivName, lp);
      lp = new CesarMating2(); PRINTER_HASH.put(lp.ivName, lp);
      lp = OsloPrinter.createPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      lp = OsloPrinter.createMatingPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      
      lp = new DMBRDymoPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DMBRA6Printer(1); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DMBRA6Printer(2); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DMBRA6Printer(3); PRINTER_HASH.put(lp.ivName, lp);
      lp = new DMBRA6Printer(4); PRINTER_HASH.put(lp.ivName, lp);
   
      lp = StanfordPrinter.createPrinter(false); PRINTER_HASH.put(lp.ivName, lp);
      lp = StanfordPrinter2.createPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      lp = StanfordPrinter.createPrinter(true); PRINTER_HASH.put(lp.ivName, lp);
      
      lp = CIBIRPrinter.createPrinter(false); PRINTER_HASH.put(lp.ivName, lp);
      lp = CIBIRPrinter.createPrinter(true); PRINTER_HASH.put(lp.ivName, lp);
      
      lp = DZNEStockPrinter.createNormalPrinter(false); PRINTER_HASH.put(lp.ivName, lp);
      lp = DZNEStockPrinter.createNormalPrinter(true); PRINTER_HASH.put(lp.ivName, lp);
      lp = DZNEStockPrinter.createBackcrossPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      
      lp = MountSinaiRendl.createPrinter(); PRINTER_HASH.put(lp.ivName, lp);
      
      lp = new DZNEMagdeburg(); PRINTER_HASH.put(lp.ivName, lp);
      lp = new UPennPrinter(1); PRINTER_HASH.put(lp.ivName, lp);
      lp = new UPennPrinter(2); PRINTER_HASH.put(lp.ivName, lp);
      
      lp = CECADStockPrinter.createNormalPrinter(false); PRINTER_HASH.put(lp.ivName, lp);
      lp = CECADStockPrinter.createNormalPrinter(true); PRINTER_HASH.put(lp.ivName, lp);
      
      lp = new CECADMatingPrinter(false, true, false, false, false, false); PRINTER_HASH.put(lp.ivName, lp);
      lp = new CECADMatingPrinter(false, false, true, false, false, false); PRINTER_HASH.put(lp.ivName, lp);

      // This printer is the only one placed in both maps, which makes hasMousePrinters return
      // true.
      lp = new LIMESPrinter();
      PRINTER_HASH.put(lp.ivName, lp);
      MOUSE_PRINTER_HASH.put(lp.ivName, lp);
    }
    else if(InstallationType.isFish())
    {
      lp = new LimesPrinterFish(); PRINTER_HASH.put(lp.ivName, lp);
      lp = new CesarPrinterFish(); PRINTER_HASH.put(lp.ivName, lp);
    }
    // Both arrays are built from the maps as they stand after registration.
    makeCagePrinterNames();
    makeMousePrinterNames();
  }
  
  /**
   * Rebuilds the cage name arrays from PRINTER_HASH minus DefaultManager.cvExcludedPrinters; it is
   * public, so it can be called again when the exclusion set changes.
   */
  public static void makeCagePrinterNames()
  {
    Object[] arr = makePrinterNames(PRINTER_HASH, DefaultManager.cvExcludedPrinters);
    cvPrinterNames           = (String[])arr[0];
    cvPrinterNamesWithSpace  = (String[])arr[1];
  }

  /**
   * Rebuilds the mouse name arrays from MOUSE_PRINTER_HASH with nothing excluded.
   */
  public static void makeMousePrinterNames()
  {
    Object[] arr = makePrinterNames(MOUSE_PRINTER_HASH, null);
    cvMousePrinterNames           = (String[])arr[0];
    cvMousePrinterNamesWithSpace  = (String[])arr[1];
  }

  /**
   * Returns a two-element array: names in map order (case-insensitive alphabetical) and the same
   * names padded with spaces.
   */
  private static Object[] makePrinterNames(TreeMap allPrinters, HashSet excludeds)
  {
    // The array size assumes that every excluded name is also a key of the map. Example: 10
    // printers and 2 exclusions give arrays of 8.
    int siz = excludeds == null ? allPrinters.size() : allPrinters.size()-excludeds.size();
    String[] ohne = new String[siz];
    String[] mit  = new String[siz];
    if(siz != 0)
    {
      int pos = 0;
      for(Iterator iter = allPrinters.keySet().iterator(); iter.hasNext();)
      {
        String rein = (String)iter.next();
        // Entries are written only for names that are not excluded, so pos ends equal to siz.
        if(excludeds == null || !excludeds.contains(rein))
        {
          ohne[pos] = rein;
          // Example: name "A4" becomes " A4 ".
          mit[pos]  = new StringBuffer(" ").append(rein).append(" ").toString();
          pos++;
        }
      }
    }
    return new Object[] { ohne, mit };
  }
  
  
  /**
   * True as soon as at least one printer is registered for single animals.
   */
  public static boolean hasMousePrinters()
  {
    if(MOUSE_PRINTER_HASH.isEmpty())
    {
      return false;
    }
    return true;
  }
  
  /**
   * Selects the cage or the mouse name array; both arrays are rebuilt by the make methods and are
   * not copied here.
   */
  public static String[] getNames(boolean cagePrinters)
  {
    return cagePrinters ? cvPrinterNames : cvMousePrinterNames;
  }
  
  public static String[] getNamesWithSpace(boolean cagePrinters)
  {
    return cagePrinters ? cvPrinterNamesWithSpace : cvMousePrinterNamesWithSpace;
  }

  /**
   * Prints the cages on a fresh copy of the named printer, one page per cage in early page
   * generation; the copy is dereferenced without a null check.
   */
  public static void printIt(Vector cages, String key)
  {
    LabelPrinter lp = get(key, true);
    lp.distributeCageLabels(cages);
    lp.printIt();
  }

  /**
   * Same flow as printIt but opens a preview, and does nothing when no printer has the given name.
   */
  public static void previewIt(Vector cages, String key)
  {
    LabelPrinter slp = get(key, true);
    if(slp != null)
    {
      slp.distributeCageLabels(cages);
      slp.previewIt();
    }    
  }

  /**
   * @param c
   * @param x
   * @param y
   * @param maxWidth, Maximale Breite des Bildes, wird das nicht eingehalten, wird das Bild noch verkleinert
   * @return
   */
  public static PrintElementFactSheet getCageCardAsPrintElementFactSheet(Cage c, int x, int y, int maxWidth)
  {
    // Builds one card for the cage with the last used label printer and wraps it as a fact-sheet
    // element at (x, y). The tooltip copy from get(..., false) is used, so its document is
    // replaced on every call. Any exception is logged and yields null.
    try
    {
      if(c == null)
      {
        return null;
      }
      LabelPrinter slp = get(LabelPrintRequester.getLastUsedLabelPrinter(), false);
      if(slp == null)
      {
        return null;
      }
      Vector cages = new Vector();
      cages.add(c);
      slp.distributeCageLabels(cages);
      
      
      PageFormat pf = slp.getPageFormatForPreview();
      if(pf == null)
      {
        return null;
      }
      int w = (int)pf.getWidth();
      int h = (int)pf.getHeight();
      if(slp.isRotated())
      {
        int t = w;
        w = h;
        h = t;
      }
      
      double fak = 1;
      
      // proportional auf maxWidth verkleinern, nie vergroessern
      fak = (double)maxWidth/w;
      // The factor only shrinks. Example: a card 371 points wide and 212 high with maxWidth 200
      // gives fak about 0.539, rw 200 and rh 114; with maxWidth 500, fak stays 1.
      if (fak > 1) 
      {
        fak = 1;
      }
      
      int rw = (int)(fak*w);
      int rh = (int)(fak*h);
      

      // Early page generation left a page Vector of PrintElements, which is handed over directly.
      if(slp.ivDocument != null && !slp.ivDocument.isEmpty() &&
         slp.ivDocument.firstElement() instanceof Vector)
      {
        return PrintElementFactSheet.getEncapsulatedElement(x, y, rw, rh, (Vector)slp.ivDocument.elementAt(0), fak, false, false);
      }
      else if(slp.ivDocument != null && !slp.ivDocument.isEmpty() &&
              slp.ivDocument.firstElement() instanceof Cage)
      {
        // Late page generation stored the cage itself, so the element gets the printer and the
        // cage and is expected to draw them through the printer.
        Vector v = new Vector();
        v.add(slp);
        v.add(c);
        return PrintElementFactSheet.getEncapsulatedElement(x, y, rw, rh, v, fak, false, false);
      }
      return null;
    }
    catch(Exception e)
    {
      // Resolves and caches the class object used as the logging source, on the first failure
      // only.
      Class cls = labelPrinterClass;
      if(cls == null)
      {
        try
        {
          cls = Class.forName("mausoleum.printing.labelprinters.LabelPrinter");
        }
        catch(ClassNotFoundException e1)
        {
          throw new NoClassDefFoundError(e1.getMessage());
        }
        labelPrinterClass = cls;
      }
      Log.error("Problem bei Erezugung von Encapsulated PrintElement", e, cls);
      return null;
    }
  }


  /**
   * Size of a tooltip image for the last used label printer; see the overload for the arithmetic.
   */
  public static Dimension getImageDimensions(int untenExtra, double fak)
  {
    return getImageDimensions(LabelPrintRequester.getLastUsedLabelPrinter(), untenExtra, fak);
  }

  public static Dimension getImageDimensions(String printerName, int untenExtra, double fak)
  {
    // Uses the tooltip copy, so repeated calls leave the page format created below on that copy.
    LabelPrinter slp = get(printerName, false);
    if(slp != null)
    {
      PageFormat pf = slp.getPageFormatForPreview();
      if(pf == null)
      {
        // Creates the page format on the printer when none exists yet, then reads it back.
        PageFormatGenerator.createPageformatForLabelPrinter(slp);
        pf    = slp.getPageFormatForPreview();
      }
      if(pf != null)
      {
        int w = (int)pf.getWidth();
        int h = (int)pf.getHeight();
        // Width and height are swapped for rotated printers so the size describes the card drawn
        // upright.
        if(slp.isRotated())
        {
          int t = w;
          w = h;
          h = t;
        }
        int rw = w;                
        // untenExtra is added to the height before scaling. Example: 371 by 212, untenExtra 20 and
        // fak 0.5 give 185 by 116.
        int rh = h+untenExtra;
        rw = (int) (rw*fak);
        rh = (int) (rh*fak);
        return new Dimension(rw, rh);
      }
    }
    return null;
  }
  
  public static BufferedImage getTooltipImage(Cage c, int untenExtra, BufferedImage altesImage, double fak)
  {
    return getTooltipImage(c, untenExtra, altesImage, fak, LabelPrintRequester.getLastUsedLabelPrinter());
  }

  /**
   * @param c
   * @param untenExtra
   * @param altesImage, wird wiederverwendet, wenn die Groesse passt
   * @param fak, Skalierungsfaktor
   * @param printerName
   * @return
   */
  public static BufferedImage getTooltipImage(Cage c, int untenExtra, BufferedImage altesImage, double fak, String printerName)
  {
    // Draws the cage's first page into an image sized by getImageDimensions, reusing altesImage
    // when its size matches exactly. Returns null when the printer is unknown or has no page
    // format.
    LabelPrinter slp = get(printerName, false);
    if(slp != null)
    {
      Dimension id = getImageDimensions(printerName, untenExtra, fak);
      if(id != null)
      {
        Vector cages = new Vector();
        cages.add(c);
        slp.distributeCageLabels(cages);
        
        BufferedImage img = null;
        if(altesImage == null)
        {
          img = new BufferedImage(id.width, id.height, BufferedImage.TYPE_INT_RGB);
        }
        else if(altesImage.getWidth() == id.width && altesImage.getHeight() == id.height)
        {
          img = altesImage;
        }
        else
        {
          img = new BufferedImage(id.width, id.height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, id.width, id.height);
        // Skalierung
        if(fak != 1)
        {
          // Scaling is set before the rotation, so the card is drawn in its own points and shrunk
          // or enlarged as a whole.
          g.scale(fak, fak);
        }
        if(slp.isRotated())
        {
          // print applies rotate again for rotated printers, and this call cancels it in advance,
          // so the card lands upright in the unrotated image.
          slp.rotateBack(g);
        }
        PageFormat pf = slp.getPageFormatForPreview();
        // Page 0 is the only page here because exactly one cage was distributed.
        slp.print(g, pf, 0);
        return img;
      }
    }
    return null;
  }

  public static LabelPrinter get(String key, boolean realPrinting)
  {
    if(realPrinting)
    {
      // Real printing always gets a new copy, so printing jobs never share a document with each
      // other or with tooltips.
      LabelPrinter lp = (LabelPrinter)PRINTER_HASH.get(key);
      if(lp != null)
      {
        return lp.getClone();
      }
    }
    else
    {
      LabelPrinter lp = (LabelPrinter)PRINTER_HASH_FOR_TOOLTIP.get(key);
      if(lp != null)
      {
        return lp;
      }
      else
      {
        lp = (LabelPrinter)PRINTER_HASH.get(key);
        if(lp != null)
        {
          // The first tooltip request for a name creates the cached copy; later requests return
          // that same instance.
          lp = lp.getClone();
          PRINTER_HASH_FOR_TOOLTIP.put(key, lp);
          return lp;
        }
      }
    }      
    return null;
  }
  
  
  public static int mm(double inmm)
  {
    // Points from millimetres, cut toward zero. Example: 10 mm gives 28.
    return (int)(inmm*MM);
  }
  
  /*
   * statische Methoden
   */
  public static TextWrapComponent getWrapper(String s, Font font, int width, int orientation)
  {
    // Wrapping may break inside words; the height of 100 is only a size for the component, and the
    // wrap width decides the line breaks.
    TextWrapComponent twc = new TextWrapComponent(s, font);
    twc.ivHardWrapPossible = true;
    twc.setOrientation(orientation);
    twc.setSize(width, 100);    
    return twc;
  }

  public static int useWrapper(TextWrapComponent twc, Graphics2D g, int x, int w, int y, int h)
  {
    // Draws each wrapped line in a box of height h at the current y, then moves down by h. The
    // returned y lies below the last line, or equals the input when there are no lines.
    for(Enumeration en = twc.getElements(); en.hasMoreElements();)
    {
      TextWrapElement twe = (TextWrapElement)en.nextElement();
      LabelMaker.make(g, twe.ivText, twc.getFont(), x, y, w, h, 0, twc.getOrientation(), null);
      y += h;
    }
    return y;
  }

  public static int getWrapHeight(TextWrapComponent twc, int lineHeight)
  {
    // At least one line height is returned, even when the text wraps into zero or one element.
    // Example: 3 elements and a line height of 12 give 36.
    int anzel = twc.getAnzElements();
    return anzel > 1 ? anzel * lineHeight : lineHeight;
  }

  /**
   * Left-aligned form of makeFullWrap.
   */
  public static int makeFullWrap(String s, int y, Font font, int x, int volleBreite, int rand, int lineHeight, Graphics2D g)
  {
    return makeFullWrap(s, y, font, x, volleBreite, rand, lineHeight, g, LEF);
  }
  
  public static int makeFullWrap(String s, int y, Font font, int x, int volleBreite, int rand, int lineHeight, Graphics2D g, int orientation)
  {
    // Wraps to the full width minus a margin on both sides and draws from x plus the margin. The
    // result is y plus the wrap height, so an empty text still advances by one line. Example: y
    // 50, 3 lines, line height 10 gives 80.
    TextWrapComponent twcGT = getWrapper(s, font, volleBreite - 2 * rand, orientation);
    int twcHeight = getWrapHeight(twcGT, lineHeight);
    useWrapper(twcGT, g, x + rand, volleBreite, y, lineHeight);
    return y + twcHeight;
  }

  /**
   * Name des Druckers
   */
  public String ivName;

  /**
   * Masse in Punkten
   */
  public double ivWidth = 0;
  /**
   * Card height in points; ivTop, ivLeft and ivRight are the margins handleCage starts from, and
   * ivBottom is not read from XML, so it stays 0 there.
   */
  public double ivHeight = 0;
  public double ivTop = 0;
  public double ivLeft = 0;
  public double ivBottom = 0;
  public double ivRight = 0;
  
  /**
   * Hintergrund fuer den Kaefig
   */
  public boolean ivBackground = false;
  /**
   * When true, print turns the graphics by a quarter turn so a card laid out wide fits a page that
   * is tall.
   */
  public boolean ivRotated = false;
  
  /**
   * Passed to each LabelLine so it can change how it draws; read from the weddingsred attribute.
   */
  public boolean ivWeddingsRed = false; 
  /**
   * Text drawn large behind the content of cards whose cage reports isGVOCage; null turns the
   * watermark off.
   */
  public String  ivGVOWatermark = null;
  
  /**
   * LabelLine objects drawn top to bottom, and LabelColumn objects giving the columns of the
   * animal table from left to right.
   */
  public Vector ivLines    = new Vector();  
  public Vector ivColumns  = new Vector();
  /**
   * Flags indexed by column type, set for every configured column and passed to Cage.sammleLabels;
   * column types must lie in 0 to 14.
   */
  public boolean[] ivWantedInfos = new boolean[15];
  public boolean ivUseVeryShortDate = false;
  /**
   * When true, animals are grouped under parent headers; the NotIfTooBig flag lays the card out
   * again ungrouped if the grouped rows run past the card height.
   */
  public boolean ivGroupMiceByParents = false;
  public boolean ivGenotypePralineMode = false;
  public boolean ivGroupMiceByParentsNotIfTooBig = false;
  /**
   * Points added to the baseline of the centred watermark text.
   */
  public int ivWatermarkExtraY = 0;
  /**
   * When true, distributeCageLabels stores the cages or mice themselves and print hands them to
   * the simplePrint hooks instead of drawing PrintElements.
   */
  protected boolean ivLatePageGeneration = false;
  
  /**
   * Konstruktoren
   */

  public LabelPrinter()
  {
    // Creates an empty layout with no name and zero size; getClone uses it and then fills it
    // through copyValues.
    super();
  }
  
  public LabelPrinter(String name, double width, double height)
  {
    // Starts a subclass layout that draws its own pages, with width and height already in points.
    this();
    ivName = name;
    ivWidth = width;
    ivHeight = height;
    ivLatePageGeneration = true;
  }

  /**
   * Reads one layout from a LabelPrinter node, converting millimetres to points. Missing or
   * unparsable numbers become 0; rotated counts only as "1" and weddingsred only as "true", in any
   * case with outer blanks ignored.
   */
  public LabelPrinter(XMLNode xn)
  {
    super();
 
    /*
     * Attribute:
     * 
     * name
     * width, height
     * top, left, right (in mm)
     * background=1 => Hintergrund in Kaefigfarbe
     * rotated=1
     * weddingsred=true
     */
    ivName   = xn.getAttributeValue("name", null);
    // Example: width 131 mm times MM gives about 371.3 points.
    ivWidth  = MM * getAttributeValue(xn, "width");
    ivHeight = MM * getAttributeValue(xn, "height");
    ivTop    = MM * getAttributeValue(xn, "top");
    ivLeft   = MM * getAttributeValue(xn, "left");
    ivRight  = MM * getAttributeValue(xn, "right");
    
    String s = xn.getAttributeValue("background", null);
    if(s != null)
    {
      // Only the exact value "1" switches the background on; other values leave it off.
      if(s.equals("1"))
      {
        ivBackground = true;
      }
    }

    s = xn.getAttributeValue("rotated", null);
    if(s != null)
    {
      ivRotated = s.toLowerCase().trim().equals("1");
    }
    
    s = xn.getAttributeValue("weddingsred", null);
    if(s != null)
    {
      ivWeddingsRed = s.toLowerCase().trim().equals("true");
    }

    /**
     * Linien einlesen
     */
    XMLNode lineNode = xn.findFirstNodeWithTag("lines");
    // The lines and mice child nodes are dereferenced without a check, so the node must contain
    // both.
    Vector lines = new Vector();
    lineNode.findAllNodesWithTag("line", lines);
    for(int i = 0; i < lines.size(); i++)
    {
      ivLines.addElement(new LabelLine((XMLNode)lines.elementAt(i)));
    }
    
    /**
     * Column-Infos einlesen
     */
    XMLNode miceNode = xn.findFirstNodeWithTag("mice");
    Vector cols = new Vector();
    miceNode.findAllNodesWithTag("col", cols);
    for(int i = 0; i < cols.size(); i++)
    {
      LabelColumn lc = new LabelColumn((XMLNode)cols.elementAt(i));
      // Marks the column's type as wanted, which tells Cage.sammleLabels to gather that
      // information for each animal.
      ivWantedInfos[lc.ivType] = true;
      ivColumns.addElement(lc);
    }
  }

  public static Font getFont(int nr)
  {
    // Indices outside the table fall back to SSB10 instead of throwing.
    if(nr >= 0 && nr < FONTS.length)
    {
      return FONTS[nr];
    }
    return FontManagerUS.SSB10;
  }

  public LabelPrinter getClone()
  {
    // The copy is always a plain LabelPrinter carrying the copied settings.
    LabelPrinter clone = new LabelPrinter();
    copyValues(clone);
    return clone;
  }
  
  public void copyValues(LabelPrinter clone)
  {
    clone.ivName        = ivName;
    clone.ivWidth      = ivWidth;
    clone.ivHeight     = ivHeight;
    clone.ivTop        = ivTop;
    clone.ivLeft       = ivLeft;
    clone.ivBottom     = ivBottom;
    clone.ivRight      = ivRight;

    clone.ivBackground = ivBackground;
    // Lines and columns are assigned, not copied, so the copy shares the same Vector objects with
    // the original; ivWantedInfos is copied element by element into the copy's own array.
    clone.ivLines      = ivLines;
    clone.ivColumns    = ivColumns;
    clone.ivRotated    = ivRotated;
    
    clone.ivWeddingsRed    = ivWeddingsRed;
    
    
    clone.ivUseVeryShortDate = ivUseVeryShortDate;
    clone.ivGroupMiceByParents = ivGroupMiceByParents;
    clone.ivGenotypePralineMode = ivGenotypePralineMode;
    
    clone.ivGVOWatermark = ivGVOWatermark;
    clone.ivWatermarkExtraY = ivWatermarkExtraY;
    clone.ivLatePageGeneration = ivLatePageGeneration;
    for(int i = 0; i < ivWantedInfos.length; i++)
    {
      clone.ivWantedInfos[i] = ivWantedInfos[i];
    }
  }
  
  public boolean isRotated()
  {
    return ivRotated;
  }
  
  /**
   * 
   * Hilfsroutine, um aus den Strings die rechten doubles rauszufischen
   * 
   * @param xn
   * @param name
   * @return      0 bei leerem oder ungueltigem Eintrag, double sonst
   */
  private double getAttributeValue(XMLNode xn, String name)
  {
    // A missing attribute gives 0 without a message; unparsable text is reported on standard
    // output and also gives 0.
    String s = xn.getAttributeValue(name, null);
    if(s == null)
    {
      return 0d;
    }
    else
    {
      try
      {
        return Double.parseDouble(s);
      }
      catch(Exception e)
      {
        System.out.println("Could not parse: " + s);
      }
    }
    return 0d;
  }
  
  public void distributeCageLabels(Vector idObjects)
  {
    // Any previous content of the document is discarded first, which is why cached tooltip copies
    // can be reused.
    ivDocument.clear();
    if(!ivLatePageGeneration)
    {
      // The page format is rebuilt for each distribution; every cage becomes one page holding a
      // single vector element for the whole card.
      PageFormatGenerator.createPageformatForLabelPrinter(this);
      for(Enumeration en = idObjects.elements(); en.hasMoreElements(); )
      {
        Vector page = new Vector();
        Vector card = handleCage((Cage)en.nextElement());
        // The card element starts 1 point outside the page and is 2 points larger than the card in
        // each direction.
        page.addElement(PrintElement.getVectorElement(card, -1, -1, (int)ivWidth+2, (int)ivHeight+2));
        ivDocument.addElement(page);
      }
    }
    else
    {
      // In late page generation the list must hold objects that print can dispatch, namely Cage,
      // Mouse or Vector; anything else prints blank.
      ivDocument.addAll(idObjects);
    }
  }
  
  public PageFormat getPageFormatForPreview()
  {
    // Preview uses the page format of page 0.
    return getPageFormat(0);
  }
  
  public Object getPage(int index)
  {
    // Indices outside the document give null instead of throwing.
    if(index >= 0 && index < ivDocument.size())
    {
      return ivDocument.elementAt(index);
    }
    return null;
  }
  
  public String getCageLabelIDString(Cage c)
  {
    return c.getLabelIDString();
  }
  
  public String getCageTitelExtra(Cage c)
  {
  	return null;
  }
  
  public Color getCageTitelExtraColor()
  {
  	return null;
  }
  
  public Color[] getCageColor(Cage cage)
  {
    // Hook for subclasses; the background is drawn only when exactly one color comes back.
    return cage.getColor(0);
  }
  
  public Vector handleCage(Cage cage)
  {
    // Card with no extra animal count text for the header lines.
    return handleCage(cage, null);
  }
  
  public Vector handleCage(Cage cage, String mouseCountString)
  {
    // Returns the card as an ordered list of PrintElements; elements added later are drawn on top,
    // so the order is background, watermark, lines, then animals.
    Vector card = new Vector();
    if(ivBackground)
    {
      Color[] col = getCageColor(cage);
      if(col != null && col.length == 1)
      {
        // Kaefigfarbe zur Haelfte aufhellen
        Color tc = col[0];
        // Each channel moves halfway to 255. Example: (100, 0, 200) becomes (177, 127, 227).
        Color nc = new Color(tc.getRed() + (255 - tc.getRed()) / 2, tc.getGreen() + (255 - tc.getGreen()) / 2, tc.getBlue() + (255 - tc.getBlue()) / 2);
        card.addElement(PrintElement.getFilledBoxElement(0, 0, (int)ivWidth, (int)ivHeight, nc));
      }
    }
    if(ivGVOWatermark != null && cage.isGVOCage())
    {
      // The baseline is chosen so the text's ascent plus descent is centred vertically; the x
      // value is the card's horizontal middle.
      Font f = FontManagerUS.SSB120;
      FontMetrics fm = OPFER_GRAPHICS.getFontMetrics(f); 
      int ascent    = fm.getAscent();
      int descent   = fm.getDescent();
      int rfh       = ascent + descent;
      PrintElement pe = PrintElement.getTextElement((int)ivWidth / 2, ((int)ivHeight-rfh)/2 + ascent + ivWatermarkExtraY, ivGVOWatermark, f, GVO_COLOR);
      pe.ivOrientation = 2;
      card.addElement(pe);
    }
    /*
     * erst die Linien
     */
    int ax = (int)ivLeft;
    // ay advances by the height that each LabelLine reports, so the lines stack with no overlap.
    int ay = (int)ivTop;
    for(int i = 0; i < ivLines.size(); i++)
    {
      LabelLine ll = (LabelLine)ivLines.elementAt(i);
      ay += ll.generateOutput(cage, card, ax, ay, ivWeddingsRed, mouseCountString, this);
    }
    /*
     * Dann die Tiere
     */
    if(ivColumns != null && !ivColumns.isEmpty())
    {
      // The first column's font is the font used when collecting the text of every animal row.
      LabelColumn lc = (LabelColumn)ivColumns.firstElement();
      Vector mouseLabelElements = new Vector();
      HashMap labelElementsByParents  = null; 
      if(ivGroupMiceByParents)
      {
        labelElementsByParents = new HashMap();
      }
      /**
       * Alle Tiere des Kaefigs in die mouseLabelElements
       */
      cage.sammleLabels(lc.ivFont, ivUseVeryShortDate, mouseLabelElements, labelElementsByParents, ivWantedInfos, ivGenotypePralineMode);
      // Collecting fills mouseLabelElements with one Object array per animal and, when grouping,
      // also fills the map keyed by parents; the hook may then change the rows.
      polishMouseLabels(mouseLabelElements);
      if(!mouseLabelElements.isEmpty())
      {
        /**
         * Breiten der Spalten ausrechnen hier
         */
        Vector neededWidths = getNeededWidths(mouseLabelElements);
        // Widths are computed over all animals, so the columns line up across every group.
        if(ivGroupMiceByParents)
        {
          // A shallow snapshot taken before any group output, used to undo the grouped layout.
          Vector cardSoFar = new Vector(card);
          int ayVorher = ay;
          if(labelElementsByParents != null)
          {
            // HashMap iteration decides the group order, which can differ from the order in which
            // the groups were added.
            for(Iterator iter = labelElementsByParents.keySet().iterator(); iter.hasNext();)
            {
              LongPunkt lp = (LongPunkt)iter.next();
              Vector kids = (Vector)labelElementsByParents.get(lp);
              
              String parentString = getParentString(cage, lp);
              if(parentString != null && parentString.trim().length() != 0)
              {
                // Each header line is one font size plus 2 points high and as wide as the card
                // between the side margins; 2 more points follow the header, and 6 follow each
                // group.
                int h = lc.ivFont.getSize();
                int w = (int)(ivWidth-ivLeft-ivRight);
                Vector parentLines  = StringHelper.splitStringByAny(parentString, "\n");
                for(Iterator iterator = parentLines.iterator(); iterator.hasNext();)
                {
                  String parentLine = (String)iterator.next();
                  card.addElement(PrintElement.getFilledTextBox(ax, ay, w, h+2, parentLine, getParentFont(lc.ivFont), UIDef.GRAY_COLOR));
                  ay += h+2;
                }
                
                ay += 2;
              }
              ay = createMouseLines(kids, ax, ay, neededWidths, card);
              ay += 6;
            }
          }
          // passt die Gruppierung nicht auf die Karte, ungruppiert neu aufbauen
          if(ay > ivHeight && ivGroupMiceByParentsNotIfTooBig)
          {
            // Restores the card and y to the state before grouping and lays out every animal
            // ungrouped; the ungrouped rows can still run past the card height.
            card.clear();
            card.addAll(cardSoFar);
            ay = ayVorher;
            ay = createMouseLines(mouseLabelElements, ax, ay, neededWidths, card);
          }
        }
        else
        {
          ay = createMouseLines(mouseLabelElements, ax, ay, neededWidths, card);
        }
      }
    }
    return card;
  }

  /**
   * Hook for subclasses to change the collected animal rows before the widths are measured; it
   * does nothing here.
   */
  public void polishMouseLabels(Vector mouseLabelElements)
  {
    
  }


  
  /**
   * Hook giving the header text for one parent group; null or blank text skips the header, and
   * newlines split it into several gray boxes.
   */
  public String getParentString(Cage cage, LongPunkt lp)
  {
    return null;
  }

  public Font getParentFont(Font model)
  {
    return model;
  }
  
  public int createMouseLines(Vector mouseLabelElements, int xMargin, int aktY, Vector neededWidths, Vector card)
  {
    // Lays out one table row per animal and returns the y below the last row, or the input y when
    // there are no rows.
    if(mouseLabelElements != null && !mouseLabelElements.isEmpty())
    {
      for(int i = 0; i < mouseLabelElements.size(); i++)
      {
        Object[] sarr = (Object[])mouseLabelElements.elementAt(i);
        /**
         * eine Zeile machen
         */
        int maxYAddInThisLine = 0;
        // Column x offsets are relative to xMargin; each column starts where the previous column's
        // width ends.
        int aktX              = 0;
        for(int j = 0; j < ivColumns.size(); j++)
        {
          int spaltenBreite = ((Integer)neededWidths.elementAt(j)).intValue();
          LabelColumn labelColumn = (LabelColumn)ivColumns.elementAt(j);
          int ayw = labelColumn.generateOutput(sarr, card, xMargin + aktX, aktY, spaltenBreite);
          if(ayw > maxYAddInThisLine)
          {
            // The row is as tall as its tallest column output, so wrapped cells push the next row
            // down.
            maxYAddInThisLine = ayw;
          }
          aktX += spaltenBreite;
        }
        aktY += maxYAddInThisLine;
      }
      return aktY;
    }
    return aktY;
  }
  
  public Vector getNeededWidths(Vector mouseLabelElements)
  {
    // Each column is as wide as its widest cell plus SPALTEN_BREITEN_EXTRA; a column whose cells
    // all measure 0 stays 0 wide.
    int gesamtbreite = 0;
    int genotypeCol = -1;
    Vector neededWidths = new Vector(ivColumns.size());
    for(int cx = 0; cx < ivColumns.size(); cx++)
    {
      int spaltenbreite = 0;
      LabelColumn labelColumn = (LabelColumn)ivColumns.elementAt(cx);
      if(labelColumn.isGenotypeColumn())
      {
        // If several columns report isGenotypeColumn, the last of them is the one shrunk below.
        genotypeCol = cx;
      }
      /**
       * Spaltenbreite usrechnen
       */
      for(int cy = 0; cy < mouseLabelElements.size(); cy++)
      {
        Object[] sarr = (Object[])mouseLabelElements.elementAt(cy);
        int tbr = labelColumn.getWidth(sarr);
        if(tbr > 0)
        {
          tbr += SPALTEN_BREITEN_EXTRA;
        }
        if(tbr > spaltenbreite)
        {
          spaltenbreite = tbr;
        }
      }
      neededWidths.addElement(new Integer(spaltenbreite));
      gesamtbreite += spaltenbreite;
    }
    
    /*
     * ist die gesamte Spaltenleiste zu breit, wird die Genotyp-Spalte
     * gekuerzt (mindestens auf 30)
     */
    int maxw = (int)(ivWidth-ivLeft-ivRight);
    // Only the genotype column shrinks, by the whole excess, and never below 30. Example: widths
    // totalling 270 with a limit of 200 take 70 from a genotype width of 150, leaving 80; from 80
    // it would fall to 10 and is raised to 30. Other columns stay unchanged, so the total can
    // still exceed the limit.
    if(gesamtbreite > maxw && genotypeCol != -1) 
    {
      int diff = (gesamtbreite-maxw); 
      Integer nwinti = (Integer)neededWidths.elementAt(genotypeCol);
      int res = nwinti.intValue() - diff;
      if(res < 30)
      {
        res = 30;
      }      
      neededWidths.setElementAt(new Integer(res), genotypeCol);
    }    
    return neededWidths;
  }

  public void rotate(Graphics graphics)
  {
    Graphics2D g2d = (Graphics2D)graphics;
    g2d.translate(ivWidth, 0d);
    g2d.rotate(Math.PI/2d);
    g2d.translate(0d, ivWidth-ivHeight);
  }
  
  public void rotateBack(Graphics graphics)
  {
    // Undoes the transform of rotate step by step in reverse order; the last step uses the width
    // cut to an int.
    Graphics2D g2d = (Graphics2D)graphics;
    g2d.translate(0d, ivHeight-ivWidth);
    g2d.rotate(-Math.PI/2d);
    g2d.translate((int)(-ivWidth), 0);
  }

  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
  {
    // Signals the end of the document to the printing system; pages at or past the document size
    // are not drawn.
    if(pageIndex >= ivDocument.size())
    {
      return Printable.NO_SUCH_PAGE;
    }
    Object page = ivDocument.elementAt(pageIndex);
    // The rotation wraps the drawing of every page type, and the graphics object is turned back
    // afterward, so later pages start from the same transform.
    if(isRotated())
    {
      rotate(graphics);
    }
    if(page instanceof Cage)
    {
      simplePrint((Cage)page, graphics);
    }
    else if(page instanceof Mouse)
    {
      simplePrint((Mouse)page, graphics);
    }
    else if(page instanceof Vector)
    {
      // Early page generation stores Vectors, while Cage and Mouse pages come from late page
      // generation.
      simplePrint((Vector)page, graphics);
    }
    
    if(isRotated())
    {
      rotateBack(graphics);
    }
    return Printable.PAGE_EXISTS;
  }
  
  public void simplePrint(Vector page, Graphics graphics)
  {
    // Elements are printed in list order, so later elements cover earlier ones.
    for(int i = 0; i < page.size(); i++) {
      PrintElement tpe = (PrintElement)page.elementAt(i);
      tpe.print(graphics);
    }
  }
  
  /**
   * Hooks for subclasses with late page generation; in this class cage and mouse pages print
   * nothing.
   */
  public void simplePrint(Cage cage, Graphics graphics)
  {
    
  }
  
  public void simplePrint(Mouse mouse, Graphics graphics)
  {
    
  }
  
  // zwischengespeicherte Klassenreferenz fuer das Logging
  static Class labelPrinterClass;
}
