/*
 * Builds cage-card label printers on top of KoelnPrinter from one of two embedded XML layouts, a
 * stock layout and a backcrossing layout. The factory methods parse the layout and then set the
 * name and the mode flags; getClone instead builds an instance without a layout and copies values
 * into it. For each parent group the label shows the male and then the female parent, looked up by
 * the ids in the group point. In backcross mode it adds the pups' strain, and the S2 flag adds a
 * red "S2" to the cage title.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

import java.awt.Color;
import java.awt.Font;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManager;
import mausoleum.helper.LitterHelper;
import mausoleum.helper.LongPunkt;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;

public class DZNEStockPrinter
    extends KoelnPrinter
{
  /**
   * With pvWithS2 true the name becomes "DZNE Stock S2"; genotype praline mode is turned on only
   * here, not in the backcross factory.
   */
  public static DZNEStockPrinter createNormalPrinter(boolean pvWithS2)
  {
    DZNEStockPrinter pr = new DZNEStockPrinter(XMLParser.parseXMLString(XML));
    pr.ivName = "DZNE Stock";
    pr.ivWithS2 = pvWithS2;
    if(pr.ivWithS2 == true)
    {
      pr.ivName += " S2";
    }
    pr.ivBackcrossMode = false;
    pr.ivGenotypePralineMode = true;
    return pr;
  }

  /**
   * ivWithS2 keeps its field default of false, so backcross cards never carry the S2 title extra.
   */
  public static DZNEStockPrinter createBackcrossPrinter()
  {
    DZNEStockPrinter pr = new DZNEStockPrinter(XMLParser.parseXMLString(XML_BACKCROSS));
    pr.ivName = "DZNE backcrossing";
    pr.ivBackcrossMode = true;
    return pr;
  }

  /**
   * Parses no layout; only getClone uses it, right before copyValues.
   */
  private DZNEStockPrinter()
  {
    ivGroupMiceByParents = true;

    ivUseVeryShortDate = true;

    ivName = "DZNE Stock";
  }

  private DZNEStockPrinter(XMLNode pvXmlNode)
  {
    super(pvXmlNode);
    ivGroupMiceByParents = true;

    ivUseVeryShortDate = true;

    // The factory methods overwrite this default name after construction.
    ivName = "DZNE Stock";
  }

  public LabelPrinter getClone()
  {
    DZNEStockPrinter clone = new DZNEStockPrinter();
    this.copyValues(clone);
    // These flags are private to this class, so the inherited copyValues cannot reach them;
    // without these two lines a clone would lose backcross and S2 mode.
    clone.ivBackcrossMode = this.ivBackcrossMode;
    clone.ivWithS2 = this.ivWithS2;
    return (clone);
  }

  public String getCageTitelExtra(Cage pvCage)
  {
    // A null result means the cage title gets no extra text.
    return ivWithS2 ? "S2" : null;
  }

  public Color getCageTitelExtraColor()
  {
    return ivWithS2 ? Color.red : null;
  }

  public Color[] getCageColor(Cage pvCage)
  {
    // Mode 18 is the same value the layouts give as ovrCageColorMode for the polygon line.
    return pvCage.getColor(18);
  }

  public Font getParentFont(Font pvModel)
  {
    // Plain style one point smaller than the model, e.g. a size 10 model gives size 9.
    return (FontManager.getFont(pvModel.getName(), Font.PLAIN, pvModel.getSize() -  1));
  }

  /**
   * Returns null when the cage has no IDO_GROUP string. Otherwise the result has the form "<male>
   * <father text>  <female> <mother text>", plus a strain line in backcross mode.
   */
  public String getParentString(Cage pvCage, LongPunkt pvGroupPunkt)
  {
    StringBuffer msb = new StringBuffer();
    String group = pvCage.getString("IDO_GROUP", null);

    if(group != null)
    {
      Mouse vater = null;
      // ivX holds the father id and ivY the mother id; an id of 0 or less skips the lookup, so
      // that parent prints as "[?]". The lookup also finds dead mice.
      if(pvGroupPunkt.ivX > 0)
      {
        vater = (Mouse) ObjectStore.getObjectDeadOrAlive(1, pvGroupPunkt.ivX, group, null, false);
      }

      msb.append(DefaultManager.getMale() + " ");
      msb.append(getParentString(vater) + " ");

      Mouse mutter = null;
      if(pvGroupPunkt.ivY > 0)
      {
        mutter = (Mouse) ObjectStore.getObjectDeadOrAlive(1, pvGroupPunkt.ivY, group, null, false);
      }

      msb.append(" " + DefaultManager.getFemale() + " ");
      msb.append(getParentString(mutter));

      if(ivBackcrossMode == true)
      {
        // The strain goes on its own line after a newline. It is worked out from both parents, and
        // either parent may be null here.
        msb.append("\n" + Babel.get("STRAIN") + ": ");
        msb.append(Mouse.getStrainInfo(LitterHelper.getPupStrain(vater, mutter), Babel.get("NOSTRAIN"), group));
      }

      return (msb.toString());
    }

    return null;
  }

  /**
   * Joins ear tag, line, strain and birthday with single spaces.
   */
  private static String getParentString(Mouse pvParent)
  {
    if(pvParent != null)
    {
      StringBuffer msb = new StringBuffer();
      msb.append(pvParent.getCLLWEartagString());
      msb.append(" " + pvParent.getCLLWLineString());
      msb.append(" " + pvParent.getCLLWStrainString());
      msb.append(" " + pvParent.getCLLWBirthDayString(true));
      return (msb.toString());
    }

    return ("[?]");
  }

  /**
   * A rotated card of 131 by 75 with cage lines on top and six columns per mouse.
   */
  private static final String XML = "" +
  "\t<LabelPrinter name=\"DZNE_Stock\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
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
  "\t\t\t<col typ=\"Plugday\" font=\"3\"></col>\n" +
  "\t\t</mice>\n" +
  "\t</LabelPrinter>\n";

  /**
   * Matches XML except for the name and a centred "BACKCROSSING" text line at the top.
   */
  private static final String XML_BACKCROSS = "" +
  "\t<LabelPrinter name=\"DZNE backcrossing\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
  "\t\t<lines>\n" +
  "\t\t\t<line typ=\"Text\" font=\"3\" contents=\"BACKCROSSING\" orientation=\"center\"></line>\n" +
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
  "\t\t\t<col typ=\"Plugday\" font=\"3\"></col>\n" +
  "\t\t</mice>\n" +
  "\t</LabelPrinter>\n";

  /**
   * Both flags are set by the factory methods and copied by getClone.
   */
  private boolean ivBackcrossMode = false;
  private boolean ivWithS2 = false;
}
