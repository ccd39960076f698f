/*
 * Defines two Oslo card printers that share one XML layout, whose header begins with an
 * OwnerAndLicenseOslo line. createPrinter and createMatingPrinter both go through create, and the
 * two differ only in name and in ivExtraMating. The mating variant sends every cage, not only
 * mating cages, to KoelnPrinter's parents-and-litters card. The constructors are private, so these
 * factories and getClone are the only ways to get an instance.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

/**
 * Oslo-Karte (131 x 75 mm): Besitzer mit Gruppe links und Genehmigung rechts in der Kopfzeile;
 * die Verpaarungsvariante druckt fuer jeden Kaefig Eltern und Wuerfe.
 */
public class OsloPrinter extends KoelnPrinter
{
  private static final String XML =
    "\t<LabelPrinter name=\"Oslo\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
    "\t\t<lines>\n" +
    "\t\t\t<line typ=\"OwnerAndLicenseOslo\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"Empty\" font=\"4\"></line>\n" +
    "\t\t\t<line typ=\"PolygonOhneOwner\" font=\"5\" orientation=\"center\"></line>\n" +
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

  public static LabelPrinter createPrinter()
  {
    return create("Oslo", false);
  }

  public static LabelPrinter createMatingPrinter()
  {
    return create("Oslo Mating", true);
  }

  /**
   * Name and flag are set after construction; the flag survives getClone because
   * KoelnPrinter.copyValues copies ivExtraMating.
   */
  private static LabelPrinter create(String name, boolean mating)
  {
    OsloPrinter op = new OsloPrinter(XMLParser.parseXMLString(XML));
    op.ivName = name;
    op.ivExtraMating = mating;
    return op;
  }

  private OsloPrinter(XMLNode xn)
  {
    super(xn);
  }

  private OsloPrinter()
  {
    super();
  }

  public LabelPrinter getClone()
  {
    // Uses the empty constructor; the layout comes only from copyValues.
    LabelPrinter clone = new OsloPrinter();
    copyValues(clone);
    return clone;
  }
}
