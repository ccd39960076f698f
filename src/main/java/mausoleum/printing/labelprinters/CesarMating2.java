/*
 * Builds the "caesar Mating 2" card printer from a fixed XML layout on top of the KoelnPrinter
 * card logic. Mating cages go through the inherited parents-and-litters card. Every other cage
 * goes through the two-argument handleCage, with a content string taken from LabelLine. The public
 * constructor parses the layout and turns on ivDidoModus, while getClone starts from an empty
 * instance and relies on copyValues to carry the layout and flags over.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.util.XMLParser;

import java.util.Vector;

import mausoleum.cage.Cage;

/**
 * Zweite caesar-Verpaarungskarte im Kartenformat 131 x 75 mm: Kopf wie die caesar-Karte, bei
 * Verpaarungskaefigen Eltern und Wuerfe, sonst die Maustabelle mit der Belegung nach Geschlecht.
 */
public class CesarMating2 extends KoelnPrinter
{
  /**
   * Parsed by the public constructor: header lines, then the mouse table columns; the mating card
   * in KoelnPrinter leaves out the Line, Strain and Comment entries.
   */
  private static final String XML =
    "\t<LabelPrinter name=\"caesar Mating 2\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
    "\t\t<lines>\n" +
    "\t\t\t<line typ=\"RackPosGroupStanford\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"OwnerStanford\" font=\"4\"></line>\n" +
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
    "\t\t\t<col typ=\"ParentsMitTag\" font=\"1\" />\n" +
    "\t\t</mice>\n" +
    "\t</LabelPrinter>\n";

  public CesarMating2()
  {
    super(XMLParser.parseXMLString(XML));
    ivName = "caesar Mating 2";
    // Passed on to Wurf.collectWuerfeForPrinters for mating cards; KoelnPrinter.copyValues copies
    // it, so clones keep it.
    ivDidoModus = true;
  }

  /**
   * The boolean only separates this signature from the public constructor; the instance has no
   * layout until copyValues fills it.
   */
  private CesarMating2(boolean leer)
  {
    super();
  }

  public LabelPrinter getClone()
  {
    LabelPrinter clone = new CesarMating2(true);
    copyValues(clone);
    return clone;
  }

  public Vector handleCage(Cage c)
  {
    if (c.isMatingCage())
    {
      return handleMatingCage(c);
    }
    // ivExtraMating is not checked here, unlike KoelnPrinter.handleCage, so only real mating cages
    // get the mating card.
    return handleCage(c, LabelLine.getSexedContentString(c, true));
  }
}
