/*
 * Label printer whose layout comes from an XML description, with a built-in default used by
 * createPrinter. Ordinary cages use the inherited layout. Mating cages get a custom page of
 * PrintElements: the header lines other than Line, Strain and Comment, then the fathers, then the
 * mothers, then the litters. Each step receives the current y position and returns the next one.
 * The position of each parent in its list picks its colour, so a litter's parents are shown in the
 * same colours as in the parent rows.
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

public class ManolisPrinter extends LabelPrinter {

	private static final String DEFAULT_PRINTER="	<LabelPrinter name=\"LabX_Breeding\" weddingsred=\"true\" rotated=\"1\" onecardperpage=\"1\" width=\"131\" height=\"75\" top=\"5\" left=\"5\">\n"+
								"		<lines>\n"+
								"			<line typ=\"Polygon\" font=\"5\" orientation=\"center\"></line>\n"+
								"			<line typ=\"Line\" font=\"4\"></line>\n"+
								"			<line typ=\"Strain\" font=\"4\"></line>\n"+
								"			<line typ=\"Comment\" font=\"3\"></line>\n"+
								"		</lines>\n"+
								"		<mice>\n"+
								"			<col typ=\"EarTag\" font=\"3\"></col>\n"+
								"			<col typ=\"Sex\" font=\"3\"></col>\n"+
								"			<col typ=\"Genotype\" font=\"3\"></col>\n"+
								"			<col typ=\"Birthday\" font=\"3\"></col>\n"+
								"			<col typ=\"Entryday\" font=\"3\"></col>\n"+
								"		</mice>\n"+
								"	</LabelPrinter>\n";

	public static ManolisPrinter createPrinter(){
		XMLNode xn=XMLParser.parseXMLString(DEFAULT_PRINTER);
		return new ManolisPrinter(xn);
	}

	public ManolisPrinter(XMLNode xn){
		super(xn);
	}

	public ManolisPrinter(){
		super();
	}

	public LabelPrinter getClone(){
		LabelPrinter clone=new ManolisPrinter();
		copyValues(clone);
		return clone;
	}

	public Vector handleCage(Cage c){
		if (c.isMatingCage())
			return handleMatingCage(c);
		else
			return super.handleCage(c);
	}


	public Vector handleMatingCage(Cage c){
		Vector      page   =new Vector(100);
		Vector      males  =new Vector();
		Vector      females=new Vector();
		// Collects the litters and fills males and females as output lists. The literal flags and
		// limits are passed exactly as the Wurf helper expects.
		Vector      wuerfe =Wurf.collectWuerfeForPrinters(c, males, females,
													false,
													20, 20,
													null,
													false,
													false,
													false,
													false,
													true,
													false,
													true,
													false,
													false,
													false);

		// Without litter data the cage is printed with the inherited layout.
		if (wuerfe==null)
			return super.handleCage(c);

		int ax=(int)ivLeft;
		int ay=(int)ivTop;

		for (int i=0; i<ivLines.size(); i++){
			LabelLine ll=(LabelLine)ivLines.elementAt(i);
			String ltyp=ll.getType();
			if (ltyp.equalsIgnoreCase("Line") ||
				ltyp.equalsIgnoreCase("Strain") ||
				ltyp.equalsIgnoreCase("Comment")){
				// Interessiert nicht im Kopf
				continue;
			}

			// generateOutput returns the height it used, which moves the cursor down for the next
			// line.
			ay+=ll.generateOutput(c, page, ax, ay, ivWeddingsRed, null, this);
		}

		ay=showParentMice(males  , ax, ay, Wurf.FATHER_COLORS, DefaultManager.getMale()  , page, c);
		ay+=3;
		ay=showParentMice(females, ax, ay, Wurf.MOTHER_COLORS, DefaultManager.getFemale(), page, c);
		ay+=5;
		// The combined collection is looked up by Long ID to find each litter's father and mother.
		ay=showWuerfe(wuerfe, ax, ay, page, males, females, IDObject.combineIDObjectCollections(new Vector[]{males, females}));
		return page;
	}

	/**
	 * One row per mouse: the sex sign, the ear tag, the in-date and the birthday. Only the first
	 * colarr.length mice get a coloured ear-tag box; the rest are uncoloured. Each row advances y
	 * by 11, and the next free y is returned.
	 */
	private int showParentMice(Vector mice, int ax, int ay, Color[] colarr, String sign, Vector page, Cage c){

		Font f=FontManagerUS.SSB10;

		for (int i=0; i<mice.size(); i++){
			int tx=ax;
			Mouse mausi=(Mouse)mice.elementAt(i);

			page.addElement(PrintElement.getTextElement(tx, ay, sign, f));
			tx+=14;
			if (i<colarr.length){
				PrintElement tpe=PrintElement.getFilledTextBox(tx, ay, 35, 12, mausi.getCLLWEartagString("?", true, true), f, colarr[i]);
				page.addElement(tpe);
				tpe.ivOrientation=2;
			}else{
				PrintElement tpe=PrintElement.getFilledTextBox(tx, ay, 35, 12, mausi.getCLLWEartagString("?", true, true), f, null);
				page.addElement(tpe);
				tpe.ivOrientation=2;
			}
			tx+=35;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 70, 12, new StringBuffer("In: ").append(LabelMaker.getVeryShortDateString(Cage.getInDate(mausi,c))).toString(), f, null));
			tx+=65;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 70, 12, new StringBuffer("B: ").append(LabelMaker.getVeryShortDateString(mausi.getDate("MOS_BIRTHDAY"))).toString(), f, null));
			tx+=65;
			ay+=11;
		}
		return ay;
	}

	private int showWuerfe(Vector wuerfe, int ax, int ay, Vector page, Vector males, Vector females, HashMap parents){
		int      origay=ay;
		Font     f     =FontManagerUS.SSB09;

		// Litters are printed from the last element of the vector back to the first.
		for (int i=wuerfe.size()-1; i>=0; i--){
			Wurf w=(Wurf)wuerfe.elementAt(i);
			int tx=ax;

			// The "*" column is filled only when areAllLeft is true; its width is skipped either
			// way so the columns stay aligned.
			if (w.areAllLeft())
				page.addElement(PrintElement.getFilledTextBox(tx, ay,  8, 12, "*", f, null));
			tx+=8;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 38, 12, LabelMaker.getVeryShortDateString(w.ivDay), f, null));
			tx+=60;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22, 12, w.getMaleNumberString(), f, null));
			tx+=22;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22, 12, w.getFemaleNumberString(), f, null));
			tx+=22;
			page.addElement(PrintElement.getFilledTextBox(tx, ay, 22, 12, new StringBuffer("T ").append(w.ivNumBornTotal).toString(), f, null));
			tx+=22;
			tx+=2;

			Mouse father=(Mouse)parents.get(new Long(w.ivFatherID));
			if (father!=null){
				int pos=males.indexOf(father);
				PrintElement tpe=null;
				// The father's index in males selects the same colour used in his parent row. If
				// he is not in the list, or his index is past the colour table, the box is
				// uncoloured.
				if (pos<Wurf.FATHER_COLORS.length && pos!=-1)
					tpe=PrintElement.getFilledTextBox(tx, ay, 30, 12, father.getCLLWEartagString("?", true, true), f, Wurf.FATHER_COLORS[pos]);
				else
					tpe=PrintElement.getFilledTextBox(tx, ay, 30, 12, father.getCLLWEartagString("?", true, true), f, null);
				page.addElement(tpe);
				tpe.ivOrientation=2;
			}
			tx+=30;

			Mouse mother=(Mouse)parents.get(new Long(w.ivMotherID));
			if (mother!=null){
				int tpos=females.indexOf(mother);
				PrintElement tpe=null;
				if (tpos<Wurf.MOTHER_COLORS.length && tpos!=-1)
					tpe=PrintElement.getFilledTextBox(tx, ay, 30, 12, mother.getCLLWEartagString("?", true, true), f, Wurf.MOTHER_COLORS[tpos]);
				else
					tpe=PrintElement.getFilledTextBox(tx, ay, 30, 12, mother.getCLLWEartagString("?", true, true), f, null);
				page.addElement(tpe);
				tpe.ivOrientation=2;
			}
			tx+=30;
			ay+=10;

			// neue Spalte, wenn unten kein Platz mehr ist
			if (ay>205){
				ay=origay;
				ax+=180;
			}
		}
		return ay;
	}
}
