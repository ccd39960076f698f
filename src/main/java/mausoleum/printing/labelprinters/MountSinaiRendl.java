/*
 * Defines the Mount Sinai Rendl card printer, a KoelnPrinter with its own XML layout: the header
 * starts with a RackPosGroupRendl line, and the mouse table adds a Tag column. Both constructors
 * are private, so instances come only from createPrinter or getClone. ivExtraMating stays false,
 * so only mating cages get the parents-and-litters card.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

/**
 * Karte fuer das Rendl-Labor (Mount Sinai), 131 x 75 mm: Kopfzeile mit Besitzer links,
 * Rackposition in der Mitte und PI-Gruppe rechts; Verpaarungskaefige mit Eltern und Wuerfen.
 */
public class MountSinaiRendl extends KoelnPrinter
{
  private static final String XML =
    "\t<LabelPrinter name=\"Mount Sinai Rendl\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
    "\t\t<lines>\n" +
    "\t\t\t<line typ=\"RackPosGroupRendl\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"Empty\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"PolygonOhneOwner\" font=\"5\" orientation=\"center\"></line>\n" +
    "\t\t\t<line typ=\"Line\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"Strain\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"Comment\" font=\"3\"></line>\n" +
    "\t\t</lines>\n" +
    "\t\t<mice>\n" +
    "\t\t\t<col typ=\"Tag\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"EarTag\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Sex\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Genotype\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Birthday\" font=\"3\"></col>\n" +
    "\t\t\t<col typ=\"Entryday\" font=\"3\"></col>\n" +
    "\t\t</mice>\n" +
    "\t</LabelPrinter>\n";

  /**
   * Parses the layout afresh on each call and sets the display name, which the XML name attribute
   * does not do on its own here.
   */
  public static LabelPrinter createPrinter()
  {
    MountSinaiRendl msr = new MountSinaiRendl(XMLParser.parseXMLString(XML));
    msr.ivName = "Mount Sinai Rendl";
    return msr;
  }

  private MountSinaiRendl(XMLNode xn)
  {
    super(xn);
  }

  private MountSinaiRendl()
  {
    super();
  }

  public LabelPrinter getClone()
  {
    // Empty instance for cloning; KoelnPrinter.copyValues supplies the layout and both inherited
    // flags.
    LabelPrinter clone = new MountSinaiRendl();
    copyValues(clone);
    return clone;
  }
}
