/*
 * Builds the print elements for cage cards on a label printer whose layout comes from an embedded
 * XML template, with a normal template and a caesar template. createPrinter parses the chosen
 * template, and handleCage sends mating cages to a custom layout and all other cages to the
 * inherited one. The mating layout draws the header lines, one row per adult male and then per
 * female, and then a litter table, where each parent's eartag box takes the color of that parent's
 * row.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManagerUS;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PrintElement;
import mausoleum.printing.util.LabelMaker;
import mausoleum.printing.util.Wurf;

public class StanfordPrinter extends LabelPrinter
{

	/**
	 * Normal-mode layout; on mating cards handleMatingCage leaves out its Line, Strain and Comment
	 * lines.
	 */
	private static final String DEFAULT_PRINTER = 
		"\t<LabelPrinter name=\"Stanford_1\" weddingsred=\"true\" " +
		"rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" " +
		"top=\"5\" left=\"5\" right=\"10\">\n" +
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
		"\t\t\t<col typ=\"Entryday\" font=\"3\"></col>\n" +
		"\t\t</mice>\n" +
		"\t</LabelPrinter>\n";


	/**
	 * Same layout as the normal template apart from its name and an extra ParentsMitTag column in
	 * the mice table.
	 */
	private static final String DEFAULT_PRINTER_CAESAR = 
		"\t<LabelPrinter name=\"caesar\" weddingsred=\"true\" " +
		"rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" " +
		"top=\"5\" left=\"5\" right=\"10\">\n" +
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
		"\t\t\t<col typ=\"Entryday\" font=\"3\"></col>\n" +
		"\t\t\t<col typ=\"ParentsMitTag\" font=\"1\" />\n" +
		"\t\t</mice>\n" +
		"\t</LabelPrinter>\n";

    
	/**
	 * Set only by createPrinter and getClone; when true, non-mating cages pass
	 * LabelLine.getSexedContentString(c, true) to the two-argument inherited layout.
	 */
	private boolean ivCeasarMode = false;


	public static StanfordPrinter createPrinter(boolean isCaesarMode)
	{
		StanfordPrinter sp = null;
		if(isCaesarMode)
		{
			sp = new StanfordPrinter(XMLParser.parseXMLString(DEFAULT_PRINTER_CAESAR));
			sp.ivCeasarMode = true;
		}
		else
		{
			sp = new StanfordPrinter(XMLParser.parseXMLString(DEFAULT_PRINTER));
		}
		return sp;
	}
	
	private StanfordPrinter(XMLNode xn)
	{
		super(xn);
	}

	
	/**
	 * Used only by getClone, which fills the fields with copyValues instead of parsing XML.
	 */
	private StanfordPrinter()
	{
	}

	
	/**
	 * copyValues moves the inherited settings, but the mode flag exists only in this class, so it
	 * is copied by hand; without it a clone of a caesar printer would lay out non-mating cages in
	 * normal mode.
	 */
	public LabelPrinter getClone()
	{
		StanfordPrinter clone = new StanfordPrinter();
		copyValues(clone);
		clone.ivCeasarMode = ivCeasarMode;
		return clone;
	}

	
	public Vector handleCage(Cage c)
	{
		if(c.isMatingCage())
		{
			return handleMatingCage(c);
		}
		else
		{
			if (ivCeasarMode == true)
			{
				return super.handleCage(c, LabelLine.getSexedContentString(c, true));
			}
			else
			{
				return super.handleCage(c);
			}
		}
	}
	
	
	public Vector handleMatingCage(Cage c)
	{
		Vector page = new Vector(100);
		Vector males = new Vector();
		Vector females = new Vector();
		// Fills males and females with the cage's adults and returns its litters; a null result
		// drops back to the inherited layout.
		Vector wuerfe = Wurf.collectWuerfeForPrinters(c, males, females,
			false, 20, 20, null, false, false, false, false, true, false, true, false, false, false);
		if(wuerfe == null)
		{
			return super.handleCage(c);
		}
		int anzAdults = males.size() + females.size();
		// Count label for the header lines, e.g. 2 males and 3 females give "(5 adults)", one
		// mouse gives "(1 adult)", none gives "(0 adults)".
		String mouseCount = new StringBuffer("(").append(anzAdults).append(" adults)").toString() ;
		if (anzAdults == 1)
		{
			mouseCount = new StringBuffer("(").append(anzAdults).append(" adult)").toString();
		}
		int ax = (int)ivLeft;
		int ay = (int)ivTop;
		// Each header line returns the height it used, which moves ay down.
		for(int i=0; i<ivLines.size(); i++)
		{
			LabelLine ll = (LabelLine)ivLines.elementAt(i);
			String ltyp = ll.getType();
			if(!ltyp.equalsIgnoreCase("Line") &&
				!ltyp.equalsIgnoreCase("Strain")
				&& !ltyp.equalsIgnoreCase("Comment"))
			{
				ay += ll.generateOutput(c, page, ax, ay, ivWeddingsRed, mouseCount, this);
			}
		}

		// Males come first with father colors, then a 3-point gap and the females with mother
		// colors; showWuerfe picks parent colors by index in these same vectors.
		ay = showParentMice(males, ax, ay, Wurf.FATHER_COLORS,
			DefaultManager.getMale(), page, c);
		ay += 3;
		ay = showParentMice(females, ax, ay, Wurf.MOTHER_COLORS,
			DefaultManager.getFemale(), page, c);

		//ein paar Punkte Abstand
		ay+= 5;
		ay = showWuerfe(wuerfe, ax, ay, page, males, females,
			IDObject.combineIDObjectCollections(new Vector[] { males, females }));
		
		return page;
	}


	/**
	 * Draws one row per mouse and returns the y below the last row. The sign sits at ax, the
	 * eartag at ax+14, the in-date at ax+49, the birthday at ax+109 and the line string at ax+169;
	 * with ax 5 that is 5, 19, 54, 114, 174. Rows step 11 while boxes are 12 high.
	 */
	private int showParentMice(Vector mice, int ax, int ay, Color[] colarr,
		String sign, Vector page, Cage c)
	{
		Font f = FontManagerUS.SSB10;
		for(int i=0; i<mice.size(); i++)
		{
			int tx = ax;
			Mouse mausi = (Mouse)mice.elementAt(i);
			page.addElement(PrintElement.getTextElement(tx, ay, sign, f));
			tx += 14;
			// Mice past the end of colarr get an uncolored box instead of an out-of-range index.
			if(i < colarr.length)
			{
				PrintElement tpe = PrintElement.getFilledTextBox(tx, ay, 35, 12, 
					mausi.getCLLWEartagString("?", true, true), f, colarr[i]);
				page.addElement(tpe);
				tpe.ivOrientation = 2;
			}
			else
			{
				PrintElement tpe = PrintElement.getFilledTextBox(tx, ay, 35, 12, 
					mausi.getCLLWEartagString("?", true, true), f, null);
				page.addElement(tpe);
				tpe.ivOrientation = 2;
			}
			tx += 35;
			
			int nbr = 60;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, nbr, 12,
				new StringBuffer("I ").append(LabelMaker.getDateString(
					Cage.getInDate(mausi, c))).toString(), f, null));
			tx += nbr;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, nbr, 12,
				new StringBuffer("B ").append(LabelMaker.getDateString(
					mausi.getDate("MOS_BIRTHDAY"))).toString(), f, null));
			tx += nbr;
			
			// this is a bit like end of line (thats why such crazy length)
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 700, 12,
				mausi.getCLLWLineString(), f, null));
			ay += 11;
		}
		return ay;
	}
	
	
	/**
	 * Walks litters from the last element to the first, one 10-point row each. Once ay passes 205,
	 * the next row starts again at the original y in a column 180 points to the right; with origay
	 * 100, rows land at 100 to 200 (11 rows) before wrapping.
	 */
	private int showWuerfe(Vector wuerfe, int ax, int ay, Vector page, Vector males,
		Vector females, HashMap parents)
	{
		int origay = ay;
		Font f = FontManagerUS.SSB09;
		//die Wurfsummaries anzeigen
		for(int i=wuerfe.size()-1; i>=0; i--)
		{
			Wurf w = (Wurf)wuerfe.elementAt(i);
			int tx = ax;
			if(w.areAllLeft())
			{
				page.addElement(PrintElement.getFilledTextBox(tx, ay, 8,
					12, "*", f, null));
			}
			tx += 8;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 38,
				12, LabelMaker.getDateString(w.ivDay), f, null));
			// The next column begins 60 points after the date box's start, though that box is 38
			// wide.
			tx += 60;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22,
				12, w.getMaleNumberString(), f, null));
			tx += 22;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22,
				12, w.getFemaleNumberString(), f, null));
			tx += 22;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22,
				12, new StringBuffer("T ").append(w.ivNumBornTotal).toString(), f, null));
			tx += 22;
			tx += 2;
           	// A parent missing from the map prints no box, yet tx still advances, so the mother
           	// column keeps its place.
           	Mouse father = (Mouse)parents.get(new Long(w.ivFatherID));
			if(father != null)
			{
				// The father's index in males is the one showParentMice used for his row color;
				// index -1 or past the palette prints uncolored.
				int pos = males.indexOf(father);
				PrintElement tpe = null;
				if(pos < Wurf.FATHER_COLORS.length && pos != -1)
				{
					tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, 
						father.getCLLWEartagString("?", true, true), f, Wurf.FATHER_COLORS[pos]);
				}
				else
				{
					tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, 
						father.getCLLWEartagString("?", true, true), f, null);
				}
				page.addElement(tpe);
				tpe.ivOrientation = 2;
			}
			tx += 30;
			Mouse mother = (Mouse)parents.get(new Long(w.ivMotherID));
			if(mother != null)
			{
				int pos = females.indexOf(mother);
				PrintElement tpe = null;
				if(pos < Wurf.MOTHER_COLORS.length && pos != -1)
				{
					tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, 
						mother.getCLLWEartagString("?", true, true), f, 
						Wurf.MOTHER_COLORS[pos]);
				}
				else
				{
					tpe = PrintElement.getFilledTextBox(tx, ay, 30, 12, 
						mother.getCLLWEartagString("?", true, true), f, null);
				}
				page.addElement(tpe);
				tpe.ivOrientation = 2;
			}
			tx += 30;
			ay += 10;
			if(ay > 205)
			{
				ay = origay;
				ax += 180;
			}
		}
		
		return ay;
	}
	
}
