/*
 * Defines the DZNE Magdeburg card printer, which reuses KoelnPrinter's card handling with its own
 * first header line and a fixed cage colour mode. The public constructor parses the XML layout and
 * sets the date, genotype and watermark fields. getClone builds an empty instance and lets
 * copyValues transfer the rest. getCageColor asks the cage for mode 18, the same mode the polygon
 * line names in ovrCageColorMode.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.util.XMLParser;

import java.awt.Color;

import mausoleum.cage.Cage;

/**
 * DZNE-Karte fuer Magdeburg, 131 x 75 mm: Aufbau der DZNE-Stockkarte (Kaefigfarbe Modus 18, kurze
 * Daten, GVO-Wasserzeichen), Verpaarungskaefige mit Eltern und Wuerfen.
 */
public class DZNEMagdeburg extends KoelnPrinter
{
  /**
   * Same lines and columns as the Koeln layout apart from the first header line type and the
   * colour override on the polygon line.
   */
  private static final String XML =
    "\t<LabelPrinter name=\"DZNE Magdeburg\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
    "\t\t<lines>\n" +
    "\t\t\t<line typ=\"LicenseWithOwnersNamePreferred\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"Empty\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"PolygonOhneOwner\" font=\"5\" orientation=\"center\" ovrCageColorMode=\"18\"></line>\n" +
    "\t\t\t<line typ=\"Line\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"Strain\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"Comment\" font=\"3\"></line>\n" +
    "\t\t</lines>\n" +
    "\t\t<mice>\n" +
    "\t\t\t<col typ=\"EarTag\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Sex\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Genotype\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Birthday\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Entryday\" font=\"3\"></col>\n" +
    "\t\t</mice>\n" +
    "\t</LabelPrinter>\n";

  public DZNEMagdeburg()
  {
    super(XMLParser.parseXMLString(XML));
    ivName = "DZNE Magdeburg";
    ivUseVeryShortDate = true;
    ivGenotypePralineMode = true;
    ivGVOWatermark = "GVO";
    ivWatermarkExtraY = 30;
  }

  /**
   * Used only by getClone; the layout and all settings arrive afterwards through copyValues.
   */
  private DZNEMagdeburg(boolean leer)
  {
    super();
  }

  public LabelPrinter getClone()
  {
    LabelPrinter clone = new DZNEMagdeburg(true);
    copyValues(clone);
    return clone;
  }

  public Color[] getCageColor(Cage c)
  {
    // Modus 18 wie ovrCageColorMode im Layout.
    return c.getColor(18);
  }
}
