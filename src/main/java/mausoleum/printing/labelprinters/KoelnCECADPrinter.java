/*
 * Builds CECAD cage cards from a fixed XML layout handed to KoelnPrinter, and for mating cages
 * adds a pale yellow band across the upper part of the card. handleMatingCage has the inherited
 * mating layout report, through a one-element array, the y where the parents section ends, then
 * puts a filled box from the top to that y at the front of the page. The extraMating flag changes
 * only the name and is kept so getClone can rebuild an equal printer.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.util.XMLParser;

import java.awt.Color;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.printing.PrintElement;

/** Ein Druckerobjekt für CECAD Köln. Nur gelb für Matingcages.*/

public class KoelnCECADPrinter extends KoelnPrinter{

  /**
   * Pale yellow fill for the mating band.
   */
  private final static Color GELB = new Color(255, 250, 210);

  /** extraMating == true: eigenes Druckobjekt mit dem Zusatz " Mating Extra" im Namen. */
  public KoelnCECADPrinter(boolean extraMating){
    // The parsed layout goes to the super constructor; the name and flags set after it replace the
    // name "Koeln" from the XML.
    super(XMLParser.parseXMLString("\t<LabelPrinter name=\"Koeln\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
                                   "\t\t<lines>\n" +
                                   "\t\t\t<line typ=\"LicenseWithOwners\" font=\"4\"></line>\n" +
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
                                   "\t</LabelPrinter>\n"));
    ivName = "CECAD" + (extraMating ? " Mating Extra" : "");
    ivExtraMating = extraMating;
    ivDidoModus = true;
  }

  /**
     Liefert eine - autonome - Kopie dieses LabelPrinters. Achtung:
     Bei Erweiterungen dieses Printers muss auch diese Funktion erweitert werden,
     da Java ja immer nur die Konstruktoren des direkten Oberobjekts aufrufen
     lässt.
  */
  @Override
  public LabelPrinter getClone(){
    // Rebuilt with the same flag, because the constructor derives the name from it.
    LabelPrinter clone = new KoelnCECADPrinter(ivExtraMating);
    copyValues(clone);
    return clone;
  }

  @Override
  public Vector handleMatingCage(Cage c){
    // One-element array used as an out parameter; -1 means the super layout did not report a y.
    int yNachParents[] = new int[1]; yNachParents[0] = -1;
    Vector page = super.handleMatingCage(c, yNachParents);
    // The box spans the full ivWidth and is inserted at index 0, so it comes before all other
    // elements of the page.
    if(yNachParents[0]!=-1){
      PrintElement pe = PrintElement.getFilledBoxElement(0, 0, (int)ivWidth, yNachParents[0], GELB);
      page.insertElementAt(pe, 0);
    }
    return page;
  }
}
