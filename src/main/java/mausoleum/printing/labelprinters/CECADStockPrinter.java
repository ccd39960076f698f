/*
 * Builds the stock-room cage card from one of two embedded XML layouts and leaves the general card
 * layout to the KoelnPrinter parent. The two factory methods pick the layout, set the name and set
 * two mode flags: S2 adds a red "S2" title suffix, and backcross mode appends the pups' strain to
 * the parent line. Both private constructors run setVals before the factories adjust the name, so
 * the factory's name assignment is the one that stays. Mating cages get a single "Not applicable"
 * text element instead of a card, and every other cage is passed to the superclass.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManager;
import mausoleum.helper.FontManagerUS;
import mausoleum.helper.LitterHelper;
import mausoleum.helper.LongPunkt;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PrintElement;

public class CECADStockPrinter extends KoelnPrinter
{
	/**
	 * Six header lines and four mouse columns; the ovrCageColorMode value here is the same mode
	 * number that getCageColor passes to cage.getColor.
	 */
	private static final String XML = "" +
    	"	<LabelPrinter name=\"CECAD ivRF Stock\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
    	"		<lines>\n" +
    	"			<line typ=\"LicenseWithOwnersNamePreferred\" font=\"4\"></line>\n" +
    	"			<line typ=\"Empty\" font=\"4\"></line>\n" +
    	"			<line typ=\"PolygonOhneCECAD\" font=\"5\" orientation=\"center\" ovrCageColorMode=\"18\"></line>\n" +
    	"			<line typ=\"Line\" font=\"4\"></line>\n" +
    	"			<line typ=\"Strain\" font=\"4\"></line>\n" +
    	"			<line typ=\"Comment\" font=\"3\"></line>\n" +
    	"		</lines>\n" +
    	"		<mice>\n" +
    	"			<col typ=\"eartagwp\" font=\"3\"></col>\n" +
    	"			<col typ=\"Sex\" font=\"3\"></col>\n" +
    	"			<col typ=\"Genotype\" font=\"3\"></col>\n" +
    	"			<col typ=\"Birthday\" font=\"3\"></col>\n" +
    	"		</mice>\n"+
    	"	</LabelPrinter>\n";
	
	/**
	 * Differs from XML only in the printer name and a leading "BACKCROSSING" text line.
	 */
	private static final String XML_BACKCROSS =  "" +
    	"	<LabelPrinter name=\"DZNE backcrossing\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\" right=\"10\">\n" +
    	"		<lines>\n" +
    	"			<line typ=\"Text\" font=\"3\" contents=\"BACKCROSSING\" orientation=\"center\"></line>\n" +
    	"			<line typ=\"LicenseWithOwnersNamePreferred\" font=\"4\"></line>\n" +
    	"			<line typ=\"Empty\" font=\"4\"></line>\n" +
    	"			<line typ=\"PolygonOhneCECAD\" font=\"5\" orientation=\"center\" ovrCageColorMode=\"18\"></line>\n" +
    	"			<line typ=\"Line\" font=\"4\"></line>\n" +
    	"			<line typ=\"Strain\" font=\"4\"></line>\n" +
    	"			<line typ=\"Comment\" font=\"3\"></line>\n" +
    	"		</lines>\n" +
    	"		<mice>\n" +
    	"			<col typ=\"eartagwp\" font=\"3\"></col>\n" +
    	"			<col typ=\"Sex\" font=\"3\"></col>\n" +
    	"			<col typ=\"Genotype\" font=\"3\"></col>\n" +
    	"			<col typ=\"Birthday\" font=\"3\"></col>\n" +
    	"		</mice>\n"+
    	"	</LabelPrinter>\n";
		
	/**
	 * Set only by the factories; when true, getParentString adds a strain line computed from both
	 * parents.
	 */
	private boolean ivBackcrossMode = false;
	/**
	 * When true, the name gets " S2" and the cage title gets a red "S2" extra.
	 */
	private boolean ivWithS2 = false;
		
	public static CECADStockPrinter createNormalPrinter(boolean withS2)
	{
		CECADStockPrinter pr = new CECADStockPrinter(XMLParser.parseXMLString(XML));
		// setVals already set this name in the constructor; it is set again here so the S2 suffix
		// below is appended to a known base, e.g. "CECAD ivRF Stock S2".
		pr.ivName = "CECAD ivRF Stock";
		pr.ivWithS2 = withS2;
		if (pr.ivWithS2) pr.ivName += " S2";
		pr.ivBackcrossMode = false;
		// Only the normal printer turns on ivGenotypePralineMode; the backcross printer leaves it
		// as the constructor left it.
		pr.ivGenotypePralineMode = true;
		return pr;
	}
	
	public static CECADStockPrinter createBackcrossPrinter()
	{
		CECADStockPrinter pr = new CECADStockPrinter(XMLParser.parseXMLString(XML_BACKCROSS));
		// Replaces the name that setVals gave in the constructor.
		pr.ivName = "DZNE backcrossing";
		pr.ivBackcrossMode = true;
		return pr;
	}
	
	private CECADStockPrinter(XMLNode xn)
	{
		super(xn);
		setVals();
	}
	
	/**
	 * Used by getClone, which fills in the remaining settings through copyValues.
	 */
	private CECADStockPrinter() {setVals();}
	
	private void setVals()
	{
		ivGroupMiceByParents = true;
		ivGroupMiceByParentsNotIfTooBig = true;
		ivUseVeryShortDate = true;
		ivName = "CECAD ivRF Stock";
		ivGVOWatermark = "GVO";
		ivWatermarkExtraY = 30;
		ivWeddingsRed = true;
	}
	
	@Override
	public LabelPrinter getClone()
	{
		CECADStockPrinter clone = new CECADStockPrinter();
		copyValues(clone);
		// The two subclass flags are set here after copyValues, so the clone keeps the S2 and
		// backcross behaviour.
		clone.ivBackcrossMode = ivBackcrossMode;
		clone.ivWithS2 = ivWithS2;
		return clone;
	}
	
	@Override
    public String getCageTitelExtra(Cage c)
	{
		// A null result means no extra title text and, in getCageTitelExtraColor, no extra colour.
		return ivWithS2 ? "S2" : null;
	}
    @Override
    public Color getCageTitelExtraColor()
    {
        return ivWithS2 ? Color.red : null;
    }
	@Override
    public Color[] getCageColor(Cage cage)
    {
        return cage.getColor(18);
    }


	@Override
    public Font getParentFont(Font  model)
	{
		// Parent lines use the model font's family, plain style and one point smaller.
		return FontManager.getFont(model.getName(), Font.PLAIN, model.getSize() - 1);
	}
	
	@Override
    public String getParentString(Cage cage, LongPunkt lp)
	{
		StringBuffer msb = new StringBuffer();

		// Parents are looked up within the cage's group, so a cage without a group gets no parent
		// line at all.
		String group = cage.getString("IDO_GROUP", null);
		if (group == null)
		{
			return null;
		}
		Mouse vater = null;
		// lp.ivX is the father's id and lp.ivY the mother's; an id of zero or less skips the
		// lookup, and the parent then prints as "[?]", e.g. (42, 0) gives male sign, tag of 42,
		// then female sign and "[?]".
		if (lp.ivX > 0) vater = (Mouse) ObjectStore.getObjectDeadOrAlive(1, lp.ivX, group, null, false);
		msb.append(DefaultManager.getMale() + " ").append(getParentString(vater)).append(" ");
		Mouse mutter = null;
		if (lp.ivY > 0) mutter = (Mouse) ObjectStore.getObjectDeadOrAlive(1, lp.ivY, group, null, false);
		msb.append(" " + DefaultManager.getFemale() + " ").append(getParentString(mutter));
		
		if (ivBackcrossMode)
		{
			// The strain goes on its own line and is derived from both parents; the NOSTRAIN text
			// is the fallback passed to getStrainInfo.
			msb.append("\n").append(Babel.get("STRAIN")).append(": ");
			msb.append(Mouse.getStrainInfo(LitterHelper.getPupStrain(vater, mutter), Babel.get("NOSTRAIN"), group));
		}
		
		return msb.toString();
	}
	
	private static String getParentString(Mouse parent)
	{
		if (parent != null)
		{
			StringBuffer msb = new StringBuffer();
			msb.append(parent.getCLLWEartagString());
			return msb.toString();
		}
		return "[?]";
	}

	@Override
    public Vector handleCage(Cage c)
	{
		// mating cages get only a centered "Not applicable" notice
		if (c.isMatingCage())
		{
			Font f = FontManagerUS.SSB24;
			FontMetrics fm = FontManager.getFontMetrics(f);
			
			int ascent = fm.getAscent();
			int descent = fm.getDescent();
			// The baseline sits at (height − text height)/2 + ascent so the text box is vertically
			// centred, e.g. height 75, ascent 18, descent 6 gives (75−24)/2+18 = 43 with integer
			// division.
			int rfh = ascent + descent;
			
			PrintElement pe = PrintElement.getTextElement((int)this.ivWidth / 2, ((int)this.ivHeight - rfh) / 2 + ascent, "Not applicable", f, Color.DARK_GRAY);
			pe.ivOrientation = 2;
			Vector page = new Vector();
			page.addElement(pe);
			return page;
		}
		else return super.handleCage(c);
	}
}
