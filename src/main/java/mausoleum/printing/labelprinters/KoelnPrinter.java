/*
 * Prints Koeln-style cage cards. Stock cages use the inherited LabelPrinter table from the XML
 * layout. Mating cages, or every cage when ivExtraMating is set, get header lines, one row per
 * father and per mother, and a list of litters. handleMatingCage lets
 * Wurf.collectWuerfeForPrinters fill the males and females vectors while returning the litters,
 * and a null result falls back to the normal card. A single ay counter moves down the card, so the
 * order header, fathers, mothers, litters is fixed. Subclasses pass their own XML, and getClone
 * depends on copyValues copying both flags.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManagerUS;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PrintElement;
import mausoleum.printing.util.LabelMaker;
import mausoleum.printing.util.Wurf;

/**
 * Koelner Kaefigkarte: Stockkaefige mit der Maustabelle aus dem XML-Layout, Verpaarungskaefige
 * (im Extra-Mating-Modus alle Kaefige) mit Eltern- und Wurfblock.
 */
public class KoelnPrinter extends LabelPrinter
{
  private static final String XML =
    "\t<LabelPrinter name=\"Koeln\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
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
    "\t</LabelPrinter>\n";

  /**
   * Height of a parent row; litter rows advance by ROW - 1, and the litter loop also uses it to
   * keep the last row on the card.
   */
  private static final int ROW = 11;

  /** Verpaarungskarte fuer jeden Kaefig, Wuerfe auch aus frueheren Verpaarungen sammeln. */
  protected boolean ivExtraMating = false;
  /** Zuwachs ohne Paarungsdatum durch Umsetzen aus der vorherigen Zelle mitzaehlen. */
  protected boolean ivDidoModus = false;

  /**
   * Factory for both Koeln variants: extraMating true yields "Köln Mating Extra", which prints
   * every cage as a mating card.
   */
  public static LabelPrinter createPrinter(boolean extraMating)
  {
    KoelnPrinter kp = new KoelnPrinter(XMLParser.parseXMLString(XML));
    kp.ivName = "K\u00f6ln" + (extraMating ? " Mating Extra" : "");
    kp.ivExtraMating = extraMating;
    return kp;
  }

  public KoelnPrinter()
  {
    super();
  }

  public KoelnPrinter(XMLNode xn)
  {
    super(xn);
  }

  public LabelPrinter getClone()
  {
    // Empty instance; layout and flags arrive only through copyValues, so a subclass that adds
    // fields must extend copyValues as well.
    LabelPrinter clone = new KoelnPrinter();
    copyValues(clone);
    return clone;
  }

  public void copyValues(LabelPrinter clone)
  {
    super.copyValues(clone);
    // Subclasses inherit this copy, so CesarMating2's ivDidoModus and the Oslo mating flag survive
    // cloning.
    if (clone instanceof KoelnPrinter)
    {
      ((KoelnPrinter)clone).ivExtraMating = ivExtraMating;
      ((KoelnPrinter)clone).ivDidoModus = ivDidoModus;
    }
  }

  public Vector handleCage(Cage c)
  {
    if (c.isMatingCage() || ivExtraMating)
    {
      return handleMatingCage(c);
    }
    return super.handleCage(c);
  }

  public Vector handleMatingCage(Cage c)
  {
    return handleMatingCage(c, null);
  }

  /**
   * Kopfzeilen (ohne Line, Strain, Comment), Vaeter, Muetter, dann die Wuerfe, neueste zuerst.
   * yBelowParentsOut[0] bekommt das y unter dem Elternblock; ohne Wurfdaten bleibt es -1 und die
   * normale Karte wird gedruckt.
   */
  public Vector handleMatingCage(Cage c, int[] yBelowParentsOut)
  {
    Vector males = new Vector();
    Vector females = new Vector();
    // Fills males and females as a side effect; only ivExtraMating and ivDidoModus vary, and all
    // other arguments are constants for every Koeln-based card.
    Vector wuerfe = Wurf.collectWuerfeForPrinters(c, males, females, ivExtraMating, 20, 20, null,
        true, false, ivExtraMating, false, true, false, true, ivDidoModus, false, false);
    if (wuerfe == null)
    {
      return super.handleCage(c);
    }
    Vector page = new Vector(100);
    int anz = males.size() + females.size();
    // Example: 1 father and 2 mothers give "(3 adults)", a single parent "(1 adult)".
    String mouseCount = "(" + anz + (anz == 1 ? " adult)" : " adults)");
    int ax = (int)ivLeft;
    int ay = (int)ivTop;
    for (int i = 0; i < ivLines.size(); i++)
    {
      LabelLine ll = (LabelLine)ivLines.elementAt(i);
      String t = ll.getType();
      // Only header lines are drawn, compared case-insensitively; Line, Strain and Comment are
      // dropped to leave room for parents and litters.
      if (!t.equalsIgnoreCase("Line") && !t.equalsIgnoreCase("Strain") && !t.equalsIgnoreCase("Comment"))
      {
        // generateOutput returns the height it used, which moves ay down for the next line.
        ay += ll.generateOutput(c, page, ax, ay, ivWeddingsRed, mouseCount, this);
      }
    }
    ay = showParents(males, Wurf.FATHER_COLORS, DefaultManager.getMale(), ax, ay, page, c);
    ay += 3;
    ay = showParents(females, Wurf.MOTHER_COLORS, DefaultManager.getFemale(), ax, ay, page, c);
    // Set before the 5-point gap below, so litters start 5 lower than the value reported to the
    // caller.
    if (yBelowParentsOut != null && yBelowParentsOut.length > 0)
    {
      yBelowParentsOut[0] = ay;
    }
    ay += 5;
    Font f = FontManagerUS.SSB09;
    // The loop stops when the card is full: with ivHeight 200, rows start only while ay is below
    // 189, and the remaining litters are not printed.
    for (int i = 0; i < wuerfe.size() && ay < ivHeight - ROW; i++)
    {
      Wurf w = (Wurf)wuerfe.elementAt(i);
      int tx = ax;
      // Each box width is added to tx to place the next column: a star when areAllLeft holds, the
      // date, male and female counts, then "T" with the total born.
      page.addElement(PrintElement.getFilledTextBox(tx, ay, 8, 12, w.areAllLeft() ? "*" : "", f, null));
      tx += 8;
      page.addElement(PrintElement.getFilledTextBox(tx, ay, 50, 12, LabelMaker.getVeryShortDateString(w.ivDay), f, null));
      tx += 52;
      page.addElement(PrintElement.getFilledTextBox(tx, ay, 26, 12, w.getMaleNumberString(), f, null));
      tx += 26;
      page.addElement(PrintElement.getFilledTextBox(tx, ay, 26, 12, w.getFemaleNumberString(), f, null));
      tx += 26;
      page.addElement(PrintElement.getFilledTextBox(tx, ay, 30, 12, "T " + w.ivNumBornTotal, f, null));
      ay += ROW - 1;
    }
    return page;
  }

  /**
   * Eine Zeile je Elterntier: Zeichen, Ohrmarke in der Elternfarbe, Genotyp, Geburts- und
   * Einsetzdatum.
   */
  private int showParents(Vector mice, Color[] colarr, String sign, int ax, int ay, Vector page, Cage c)
  {
    Font f = FontManagerUS.SSB10;
    // Printable width between the margins, so the last box can reach the right margin.
    int w = (int)(ivWidth - ivLeft - ivRight);
    for (int i = 0; i < mice.size(); i++)
    {
      Mouse m = (Mouse)mice.elementAt(i);
      int tx = ax;
      page.addElement(PrintElement.getTextElement(tx, ay, sign, f));
      tx += 14;
      PrintElement pe = PrintElement.getFilledTextBox(tx, ay, 35, 12, m.getCLLWEartagString("?", true, true), f,
          i < colarr.length ? colarr[i] : null);
      pe.ivOrientation = 2;
      page.addElement(pe);
      tx += 37;
      page.addElement(PrintElement.getFilledTextBox(tx, ay, 60, 12, "B " + LabelMaker.getVeryShortDateString(m.getDate("MOS_BIRTHDAY")), f, null));
      tx += 60;
      page.addElement(PrintElement.getFilledTextBox(tx, ay, 60, 12, "I " + LabelMaker.getVeryShortDateString(Cage.getInDate(m, c)), f, null));
      tx += 60;
      // The genotype box takes whatever width remains; Math.max keeps it at 0 or more when the
      // fixed columns already reach the margin.
      page.addElement(PrintElement.getFilledTextBox(tx, ay, Math.max(0, ax + w - tx), 12, m.getGenotype(), f, null));
      ay += ROW;
    }
    return ay;
  }
}
