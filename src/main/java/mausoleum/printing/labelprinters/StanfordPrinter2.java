/*
 * Lays out cage cards for a label printer from an embedded XML template whose first header line is
 * RackPosGroupStanfordOhneRackPos. createPrinter parses the template into the LabelPrinter
 * constructor; handleCage gives mating cages a custom card and all others the inherited layout.
 * The mating card stacks the header lines, rows for male then female adults, and a litter table
 * whose parent eartags reuse the colors of the parent rows.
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

public class StanfordPrinter2 extends LabelPrinter
{

	/**
	 * A 131 by 75 card; on mating cards the Line, Strain and Comment lines are skipped.
	 */
	private static final String DEFAULT_PRINTER =
		"\t<LabelPrinter name=\"Stanford_2\" weddingsred=\"true\" " +
			"rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" " +
			"top=\"5\" left=\"5\" right=\"10\">\n" +
			"\t\t<lines>\n" +
			"\t\t\t<line typ=\"RackPosGroupStanfordOhneRackPos\" font=\"4\"></line>\n" +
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

	public static StanfordPrinter2 createPrinter()
	{
			XMLNode xn = XMLParser.parseXMLString(DEFAULT_PRINTER);
			return new StanfordPrinter2(xn);
	}

	public StanfordPrinter2(XMLNode xnIn)
	{
		super(xnIn);
	}

	/**
	 * No-argument form used by getClone, whose fields are then filled by copyValues.
	 */
	public StanfordPrinter2()
	{
	}

	/**
	 * The class adds no fields of its own, so copyValues alone carries over the settings.
	 */
	public LabelPrinter getClone()
	{
		LabelPrinter clone = new StanfordPrinter2();
		copyValues(clone);
		return clone;
	}

	public Vector handleCage(Cage c)
	{
		if (c.isMatingCage())
		{
			return handleMatingCage(c);
		}
		else
		{
			return super.handleCage(c);
		}
	}

	public Vector handleMatingCage(Cage c)
	{
		Vector page = new Vector(100);
		Vector males = new Vector();
		Vector females = new Vector();
		// Fills males and females with the cage's adults and returns the litters; null means the
		// inherited layout is used instead.
		Vector wuerfe = Wurf.collectWuerfeForPrinters(c, males, females,
			false, 20, 20, null, false, false, false, false, true, false, true, false, false,false);
		if (wuerfe == null)
		{
			return super.handleCage(c);
		}
		int anzAdults = males.size() + females.size();
		// E.g. one male and one female give "(2 adults)", a single mouse "(1 adult)".
		String mouseCount = new StringBuffer("(").append(anzAdults).append(" adults)").toString();
		if (anzAdults == 1)
		{
			mouseCount = new StringBuffer("(").append(anzAdults).append(" adult)").toString();
		}
		int ax = (int)ivLeft;
		int ay = (int)ivTop;
		// Only the header lines other than Line, Strain and Comment are drawn, each adding its
		// returned height to ay.
		for (int i=0;i<ivLines.size();i++)
		{
			LabelLine ll = (LabelLine)ivLines.elementAt(i);
			String ltyp = ll.getType();
			if (!ltyp.equalsIgnoreCase("Line") &&
				!ltyp.equalsIgnoreCase("Strain")
				&& !ltyp.equalsIgnoreCase("Comment"))
			{
				ay += ll.generateOutput(c, page, ax, ay, ivWeddingsRed, mouseCount, this);
			}
		}

		// Order matters: showWuerfe finds each parent's color by index in these vectors, matching
		// the row colors here.
		ay = showParentMice(males, ax, ay, Wurf.FATHER_COLORS,
			DefaultManager.getMale(), page, c);
		ay += 3;
		ay = showParentMice(females, ax, ay, Wurf.MOTHER_COLORS,
			DefaultManager.getFemale(), page, c);

		//ein paar Punkte Abstand
		ay += 5;
		ay = showWuerfe(wuerfe, ax, ay, page, males, females,
			IDObject.combineIDObjectCollections(new Vector[]{males, females}));

		return page;
	}

	/**
	 * Draws one 11-point row per mouse and returns the y after the last one. Columns sit at ax,
	 * ax+14 (eartag, 35 wide), ax+49 (in-date), ax+109 (birthday) and ax+169 (line string, 700
	 * wide).
	 */
	private int showParentMice(Vector mice, int ax, int ay, Color[] colarr,
		String sign, Vector page, Cage c)
	{
		Font f = FontManagerUS.SSB10;
		for (int i=0;i<mice.size();i++)
		{
			int tx = ax;
			Mouse mausi = (Mouse)mice.elementAt(i);
			page.addElement(PrintElement.getTextElement(tx, ay, sign, f));
			tx += 14;
			// Mice beyond the palette are drawn uncolored rather than indexing past colarr.
			if (i < colarr.length)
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
	 * Draws litters from the end of the vector to the start in 10-point rows; when ay goes above
	 * 205 it returns to the starting y and moves 180 points right, so starting at 100 fits 11 rows
	 * per column.
	 */
	private int showWuerfe(Vector wuerfe, int ax, int ay, Vector page, Vector males,
		Vector females, HashMap parents)
	{
		int origay = ay;
		Font f = FontManagerUS.SSB09;
		//die Wurfsummaries anzeigen
		for (int i=wuerfe.size() - 1;i>=0;i--)
		{
			Wurf w = (Wurf)wuerfe.elementAt(i);
			int tx = ax;
			if (w.areAllLeft())
			{
				page.addElement(PrintElement.getFilledTextBox(tx, ay, 8,
					12, "*", f, null));
			}
			tx += 8;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 38,
				12, LabelMaker.getDateString(w.ivDay), f, null));
			// Advances 60 points past the date box's start, though the box is only 38 wide.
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
			// Parents are looked up by ID in the combined map; a parent that is not found leaves a
			// blank 30-point slot.
			Mouse father = (Mouse)parents.get(new Long(w.ivFatherID));
			if (father != null)
			{
				// The index in males gives the same color as the father's row; -1 or an index past
				// the palette gives no color.
				int pos = males.indexOf(father);
				PrintElement tpe = null;
				if (pos < Wurf.FATHER_COLORS.length && pos != -1)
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
			if (mother != null)
			{
				int pos = females.indexOf(mother);
				PrintElement tpe = null;
				if (pos < Wurf.MOTHER_COLORS.length && pos != -1)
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
			if (ay > 205)
			{
				ay = origay;
				ax += 180;
			}
		}

		return ay;
	}

}
