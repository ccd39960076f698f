/*
 * Prints cage cards from one embedded XML layout: ordinary cages use the inherited LabelPrinter
 * layout, while mating cages get a custom page. That page shows the header lines from the layout
 * except Line, Strain and Comment, then one row block per male and per female, then one row per
 * litter. Each parent's tag box gets the colour at its position in the male or female list, and
 * the litter rows repeat those colours through the same list positions so parents can be matched
 * by eye. The ivShowMatingGTs flag switches the parent info from line to genotype and adds " GT"
 * to the name. A single text-wrap component is reused for every parent row.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.TextWrapComponentNeu;
import mausoleum.factsheets.TextWrapElementNeu;
import mausoleum.helper.FontManagerUS;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PrintElement;
import mausoleum.printing.util.LabelMaker;
import mausoleum.printing.util.Wurf;

public class CIBIRPrinter extends LabelPrinter
{
	/**
	 * The mouse table has six columns in font 1 and is used for every non-mating cage.
	 */
	private static final String DEFAULT_PRINTER = "" +
		"	<LabelPrinter name=\"CIBIR\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"104\" height=\"72\" top=\"5\" left=\"5\" right=\"10\">\n" +
		"		<lines>\n" +
		"			<line typ=\"LicenseWithOwners\" font=\"4\" />\n" +
		"			<line typ=\"Empty\" font=\"4\" />\n" +
		"			<line typ=\"PolygonOhneOwner\" font=\"5\" orientation=\"center\" />\n" +
		"			<line typ=\"Line\" font=\"4\" />\n" +
		"			<line typ=\"Strain\" font=\"4\" />\n" +
		"			<line typ=\"Comment\" font=\"3\" />\n" +
		"		</lines>\n" +
		"		<mice>\n" +
		"			<col typ=\"Tag\" font=\"1\" />\n" +
		"			<col typ=\"EarTagWP\" font=\"1\" />\n" +
		"			<col typ=\"Sex\" font=\"1\" />\n" +
		"			<col typ=\"Genotype\" font=\"1\" />\n" +
		"			<col typ=\"Birthday\" font=\"1\" />\n" +
		"			<col typ=\"Parents\" font=\"1\" />\n" +
		"		</mice>\n" +
		"	</LabelPrinter>\n";

	/**
	 * When true, parent rows show the genotype instead of the line, and the printer name ends in "
	 * GT".
	 */
	private boolean ivShowMatingGTs = false;
	
	/**
	 * Shared by all showParentMice calls; each use resets its font, text and bounds before
	 * generating the wrapped lines.
	 */
	private TextWrapComponentNeu ivTWC = new TextWrapComponentNeu("", FontManagerUS.SSB09);

	public static CIBIRPrinter createPrinter(boolean showMatingGTs)
	{
		XMLNode xn = XMLParser.parseXMLString(DEFAULT_PRINTER);
		return new CIBIRPrinter(xn, showMatingGTs);
	}
	
	private CIBIRPrinter(XMLNode xn, boolean showMatingGTs)
	{
		super(xn);
		ivShowMatingGTs = showMatingGTs;
		// Appends to the name the superclass constructor left after reading the layout.
		if (ivShowMatingGTs) ivName += " GT";
		ivUseVeryShortDate = true;
		ivGroupMiceByParents = true;
	}

	/**
	 * Used only by getClone; copyValues supplies the rest.
	 */
	private CIBIRPrinter() {
		ivUseVeryShortDate = true;
		ivGroupMiceByParents = true;
	}
	
	@Override
	public LabelPrinter getClone()
	{
		CIBIRPrinter clone = new CIBIRPrinter();
		copyValues(clone);
		// The subclass flag is copied explicitly after copyValues.
		clone.ivShowMatingGTs = ivShowMatingGTs;
		return clone;
	}

	@Override
	public Vector handleCage(Cage c)
	{
		if (c.isMatingCage()) return handleMatingCage(c);
		else return super.handleCage(c);
	}
	
	public Vector handleMatingCage(Cage c)
	{
		Vector page = new Vector(100);
		
		Vector males = new Vector();
		Vector females = new Vector();
		// males and females are filled by this call as output lists; a null litter list falls back
		// to the standard card layout.
		Vector wuerfe = Wurf.collectWuerfeForPrinters(c, males, females, false, 20, 20, null, false, false, false, false, true, false, true, false, false, false);
		if (wuerfe == null) return super.handleCage(c);
		
		int anzAdults = males.size() + females.size();
		
		// Example: 1 male and 2 females give "(3 adults)", a single adult gives "(1 adult)", and
		// no adults give "(0 adults)".
		String mouseCount = "(" + anzAdults + " adults)";
		if (anzAdults == 1) mouseCount = "(" + anzAdults + " adult)";
		
		// ax and ay form a cursor starting at the margins; each header line's generateOutput
		// returns the height it used, and ay advances by that amount.
		int ax = (int) ivLeft;
		int ay = (int) ivTop;
		for (int i = 0; i < ivLines.size(); i++)
		{
			LabelLine ll = (LabelLine)ivLines.elementAt(i);
			String ltyp = ll.getType(); 
			
			// Line, Strain and Comment header lines are left off mating cards.
			if (!((ltyp.equalsIgnoreCase("Line")) || (ltyp.equalsIgnoreCase("Strain")) || (ltyp.equalsIgnoreCase("Comment"))))
			{
				ay += ll.generateOutput(c, page, ax, ay, ivWeddingsRed, mouseCount, this);
			}
		}
		
		// Each showParentMice call returns the y below its last row; the added 3 and 5 are gaps
		// between the sections.
		ay = showParentMice(males, ax, ay, Wurf.FATHER_COLORS, DefaultManager.getMale(), page, c);
		ay += 3;
		ay = showParentMice(females, ax, ay, Wurf.MOTHER_COLORS, DefaultManager.getFemale(), page, c);
		ay += 5;
		// The combined map lets showWuerfe find a litter's parents by Long id.
		ay = showWuerfe(wuerfe, ax, ay, page, males, females, IDObject.combineIDObjectCollections(new Vector[] {males, females}));
		return page;
	}
	
	/**
	 * For each mouse, the sign is drawn at ax, the tag box 14 units to its right, and the wrapped
	 * info text fills the rest of the width up to the right margin.
	 */
	private int showParentMice(Vector mice, int ax, int ay, Color[] colarr, String sign, Vector sammler, Cage c)
	{
		Font f = FontManagerUS.SSB09;
		
		for (int i = 0; i < mice.size(); i++)
		{
			int tx = ax;
			Mouse mausi = (Mouse) mice.elementAt(i);
			sammler.addElement(PrintElement.getTextElement(tx, ay, sign, f));
			tx += 14;

			int normWidth = 35;
			int etBreite = normWidth;
			String et = mausi.getCLLWEartagString("?", true, true);
			
			// The tag box is at least 35 wide and grows to the text width plus 8, e.g. a 40-wide
			// tag gives a 48-wide box.
			int w = StringHelper.getStringWidth(et, f, 10) + 8;
			if (w > etBreite) etBreite = w;
			
			PrintElement tpe = null;
			// The i-th parent gets the i-th colour; parents past the end of the colour array get
			// an uncoloured box.
			if (i < colarr.length) tpe = PrintElement.getFilledTextBox(tx, ay, etBreite, 12, mausi.getCLLWEartagString("?", true, true), f, colarr[i]);
			else tpe = PrintElement.getFilledTextBox(tx, ay, etBreite, 12, mausi.getCLLWEartagString("?", true, true), f, null);
			sammler.addElement(tpe);
			tpe.ivOrientation = 2;
			tx += etBreite;
			
			StringBuffer msb = new StringBuffer();
			// The fields are joined with trailing spaces, and trim removes the last space before
			// wrapping.
			msb.append("I ").append(LabelMaker.getVeryShortDateString(Cage.getInDate(mausi, c))).append(" ");
			msb.append("B ").append(LabelMaker.getVeryShortDateString(mausi.getDate("MOS_BIRTHDAY"))).append(" ");
			msb.append(mausi.getString("MOS_ANTAG", "")).append(" ");
			if (ivShowMatingGTs) msb.append(mausi.getGenotype()).append(" ");
			else msb.append(mausi.getCLLWLineString()).append(" ");
			
			// wrap the info text into the width left of the label
			int restWidth = (int)(ivWidth - tx - ivRight);
			ivTWC.setFont(f);
			ivTWC.ivString = msb.toString().trim();
			// The 2000 height is large enough that only the width decides the wrapping; each
			// wrapped line moves ay down 11.
			ivTWC.setBounds(0, 0, restWidth, 2000);
			ivTWC.generateElements();
			Vector v = ivTWC.getElements();
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				TextWrapElementNeu element = (TextWrapElementNeu) iter.next();
				sammler.addElement(PrintElement.getFilledTextBox(tx, ay, restWidth, 12, element.ivText, f, null));
				ay += 11;
			}
		}
		
		return ay;
	}
	
	private int showWuerfe(Vector wuerfe, int ax, int ay, Vector page, Vector males, Vector females, HashMap parents)
	{
		int origay = ay;
		Font f = FontManagerUS.SSB09;
		
		// Litters are drawn in reverse of the order collectWuerfeForPrinters returned them.
		for (int i = wuerfe.size() - 1; i >= 0; i--)
		{
			Wurf w = (Wurf) wuerfe.elementAt(i);
			
			int tx = ax;
			
			// The star column is always reserved, even when no star is drawn, so the following
			// columns stay aligned.
			if (w.areAllLeft()) page.addElement(PrintElement.getFilledTextBox(tx, ay, 8, 12, "*", f, null));
			tx += 8;
			
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 38, 12, LabelMaker.getVeryShortDateString(w.ivDay), f, null));
			// The date box is 38 wide, but the cursor moves 50, which leaves a 12-unit gap.
			tx += 50;
			
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22, 12, w.getMaleNumberString(), f, null));
			tx += 22;
			
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22, 12, w.getFemaleNumberString(), f, null));
			tx += 22;
			
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22, 12, "T " + w.ivNumBornTotal, f, null));
			tx += 22;
			
			tx += 2;
			
			// A parent missing from the map leaves its 30-wide slot empty, keeping the mother
			// column in place.
			Mouse father = (Mouse) parents.get(new Long(w.ivFatherID));
			if (father != null)
			{
				int pos = males.indexOf(father);
				PrintElement tpe = null;
				// indexOf returns the father's list position so he gets the same colour as in his
				// parent row; −1 or a position past the colour array gives no colour.
				if ((pos < Wurf.FATHER_COLORS.length) && (pos != -1)) tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, father.getCLLWEartagString("?", true, true), f, Wurf.FATHER_COLORS[pos]);
				else tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, father.getCLLWEartagString("?", true, true), f, null);
				page.addElement(tpe);
				tpe.ivOrientation = 2;
			}
			tx += 30;
			
			Mouse mother = (Mouse) parents.get(new Long(w.ivMotherID));
			if (mother != null)
			{
				int pos = females.indexOf(mother);
				PrintElement tpe = null;
				if ((pos < Wurf.MOTHER_COLORS.length) && (pos != -1)) tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, mother.getCLLWEartagString("?", true, true), f, Wurf.MOTHER_COLORS[pos]);
				else tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, mother.getCLLWEartagString("?", true, true), f, null);
				page.addElement(tpe);
				tpe.ivOrientation = 2;
			}
			tx += 30;
			
			// continue in a second column when the label is full
			ay += 10;
			// Rows are 10 apart; past 205 the cursor returns to the first litter row, 180 units to
			// the right. Example: starting at 150, rows land at 150 through 200, then ay becomes
			// 210 and a new column begins.
			if (ay > 205)
			{
				ay = origay;
				ax += 180;
			}
		}
		return ay;
	}
}
