/*
 * Draws a mating label for one cage onto a Graphics2D. The label has a header with an optional S2
 * mark, the cage number, the cage colour field, the mouse count, the owner and the rack, then one
 * box per father and per mother, then either a litter table or, in harem mode, an empty date/plug
 * table. The constructor picks one mode from its flags and derives the bounds
 * ivLinks/ivRechts/ivOben/ivUnten, which every drawing step uses. simplePrint hands off to
 * printMatingCage, which stacks the sections from top to bottom by passing the running y
 * coordinate akty through the helpers. Cages that are not mating cages, or that have no litters or
 * no females, get a full-size "Not applicable" label instead.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.MusterColor;
import mausoleum.gui.PralineColor;
import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FontManagerUS;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.LabelMaker;
import mausoleum.printing.util.Wurf;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.strain.Strain;
import mausoleum.ui.UIDef;
import mausoleum.visit.Visit;

/**
 * Extends LabelPrinter; ivName, ivWidth, ivHeight, ivGVOWatermark and GVO_COLOR are not declared
 * here and come from the superclass chain.
 */
public class CECADMatingPrinter extends LabelPrinter
{
	
	// Für die Mäuse vorgesehene Breite = Ohrmarkenbreite
	private static final int		EARTAG_WIDTH		= 62;
	/**
	 * Width of each of the two sex/parent columns at the right of the litter table; together they
	 * take the 96 units that are subtracted when the number columns are sized.
	 */
	private static final int		EARTAG_WIDTH_2		= 48;
	/**
	 * Row pitch for the parent rows, the table rows and the ruled lines; getWrapHeight is given it
	 * as the height of one wrapped line.
	 */
	private static final int		LINE_HEIGHT			= 14;
	/**
	 * Width of the red S2 box drawn left of the cage number when ivWithS2 is set.
	 */
	private static final int		S2_NUMBER_FIELD_WIDTH	   = mm(10);
	private static final int		CAGE_NUMBER_FIELD_WIDTH	   = mm(20);
	private static final int		CAGE_NUMBER_FIELD_HEIGHT	   = mm(10);
	/**
	 * Gap between the S2 box and the cage-number box.
	 */
	private static final int        MIKRO_RAND          = mm(0.5);
	
	private static final double	RAND					  = 4;
	
	private static final Font	  ELTERN_FONT			  = FontManagerUS.SSB09;	
	
	/**
	 * Layout bounds set in the constructor; every box, fill and ruled line below is placed between
	 * them.
	 */
	private int					ivLinks				= 0;
	private int					ivRechts			= 0;
	private int					ivOben				= 0;
	private int					ivUnten				= 0;
	
	/**
	 * Mode flags; the constructor sets at most one of ivExtraMating, ivHarem, ivBackCross and
	 * ivBackCross2, in that order of precedence.
	 */
	private boolean				ivExtraMating		= false;
	private boolean				ivBackCross			= false;
	private boolean                ivBackCross2         = false;
	private boolean				ivHarem				= false;
	
	/**
	 * Passed on to Wurf.collectWuerfeForPrinters; the constructor turns it on only in extra-mating
	 * mode, and getClone copies it.
	 */
	private boolean				ivDidoModus			= false;
	
	/**
	 * Replaces the sex-count cells of the litter table with the parents' eartags and switches the
	 * name prefix to the "C" variant.
	 */
	private boolean ivShowParents = false;
	
	/**
	 * Adds the S2 box in the header and the " S2" suffix to the name.
	 */
	private boolean ivWithS2 = false;
	
	public CECADMatingPrinter(boolean showParents, boolean extraMating, boolean harem, boolean backcross, boolean backcross2, boolean withS2)
	{
		// Label size is passed as width and height; the margins below are derived from ivWidth and
		// ivHeight.
		super("XXXX", 212.59842519685043, 368.5039370078741);
		
		ivGVOWatermark = "GVO";
		
		String namePrefix = showParents ? "CECAD ivRF-C " : "CECAD ivRF ";
		ivShowParents = showParents;

		// Precedence is extraMating, then harem, then backcross, then backcross2; with none set,
		// the label is the simple variant. Example: extraMating and harem both true give "...
		// Mating", and ivHarem stays false.
		if (extraMating)
		{
			ivName = namePrefix + "Mating";
			ivExtraMating = true;
			ivDidoModus = true;
		}
		else if (harem)
		{
			ivName = namePrefix + "Harem";
			ivHarem = true;
		}
		else if (backcross)
		{
			ivName = namePrefix + "Mating Backcross";
			ivBackCross = true;
		}
		else if (backcross2)
		{
			ivName = namePrefix + "Mating Backcross 2";
			ivBackCross2= true;
		}
		else
		{
			ivName = namePrefix + "Mating Simple";
		}
		
		ivWithS2 = withS2;
		if (ivWithS2)
		{
		    ivName += " S2";
		}
		
		// Runs before the margins are computed, so ivWidth and ivHeight are read as they stand
		// once the page format has been created.
		PageFormatGenerator.createPageformatForLabelPrinter(this);
		// Rand von 4 mm (in Punkten) auf allen Seiten
		ivLinks = 11;
		// Right and bottom bounds are truncated to int, while the left and top bounds use a fixed
		// 11.
		ivRechts = (int) (ivWidth - 11.338582677165356);
		ivOben = 11;
		ivUnten = (int) (ivHeight - 11.338582677165356);
	}
	
	public LabelPrinter getClone()
	{
	    // Because the constructor lets only one flag win, passing all stored flags rebuilds the
	    // same mode and the same name.
	    CECADMatingPrinter clone = new CECADMatingPrinter(ivShowParents, ivExtraMating, ivHarem, ivBackCross, ivBackCross2, ivWithS2);
	    copyValues(clone);
	    // Set after the constructor call, so the value held by this instance is kept rather than
	    // the constructor's default.
	    clone.ivDidoModus = ivDidoModus;
	    return clone;
	}

	/**
	 * Verpaarungskäfige (oder alle Käfige im Extra-Mating-Modus) bekommen das Verpaarungslabel,
	 * alle anderen nur den Hinweis "Not applicable".
	 */
	public void simplePrint(Cage c, Graphics g)
	{
		// g must be a Graphics2D, since both branches cast it.
		if (c.isMatingCage() || ivExtraMating)
		{
			printMatingCage((Graphics2D) g, c);
		}
		else
		{
			printStockCage((Graphics2D) g, c);
		}
	}

	/**
	 * Kopf mit Käfignummer, Eltern mit Genotyp und Daten, darunter die Wurf- bzw. Haremstabelle.
	 * Ohne Würfe oder ohne Weibchen wird wie ein Stockkäfig gedruckt.
	 */
	private void printMatingCage(Graphics2D g, Cage c)
	{
		// These act as out-parameters: collectWuerfeForPrinters fills males, females and this map
		// of separation dates keyed by male ID, and the parent boxes read them below.
		HashMap sepDatesByMaleID = new HashMap();
		
		Vector males = new Vector();
		Vector females = new Vector();

		Vector wuerfe = Wurf.collectWuerfeForPrinters(c, males, females, ivExtraMating, 1, 2, sepDatesByMaleID, false, false, false, false, true, false, false, ivDidoModus, true, false);
		
		// Null litters or an empty female list fall back to the Not applicable label.
		if (wuerfe != null && !females.isEmpty())
		{
			// The watermark is painted first, so all later text and boxes are drawn over it.
			handleGVO(c, g);

			Wurf.sortWuerfe(wuerfe, false);
						
			int orLineHeight = mm(3.5);
			// Bottom y of the header row, one cage-number field height below the top; ivLinks and
			// ivOben both hold 11 here.
			int you = ivLinks + CAGE_NUMBER_FIELD_HEIGHT;
			// makeCageNumber returns the x just after the number box; the cage colour fill runs
			// from there to ivRechts, and makeBuntFeldRechts writes the count, owner and rack over
			// that fill.
			int orXStart = makeCageNumber(c, g, you);
			
			makeBuntFeldRechts(c, orXStart, orLineHeight, g);
			g.setColor(Color.black);
			// Each section returns the y below itself, so the backcross band and the licence block
			// push everything beneath them down.
			int akty = makeBackCross1(g, you);
			akty = makePermission(c, akty, g);
			
			/* die "Inhalte" ab da sind eingerückt */
			int signWith = EARTAG_WIDTH;
			// Each parent box has a left column EARTAG_WIDTH wide for the sex sign and eartag; the
			// data rows use the rest, starting at restStart.
			int restWidth = ivRechts - ivLinks - signWith;
			
			int restStart = ivLinks + signWith;
			
					
			/* Väter */
			for (int i = 0; i < males.size(); i++)
			{
				
				Mouse father = (Mouse) males.elementAt(i);
				// A wrap width of restWidth - 4, with text drawn at restStart + 2, keeps a 2-unit
				// inset on both sides of the cell.
				TextWrapComponent twcGT = getWrapper(getGenotype(father), ELTERN_FONT, restWidth - 4, 2);
				int genotypeHeight = getWrapHeight(twcGT, LINE_HEIGHT);
				TextWrapComponent twcLS = getWrapper(father.getCLLWLineString() + "/" + father.getCLLWStrainString(), ELTERN_FONT, restWidth - 4, 2);
				int lineStrainHeight = getWrapHeight(twcLS, LINE_HEIGHT);

				// The sign cell spans the genotype and date rows, and the eartag cell spans the
				// line/strain row, so both columns end at the same y. Example: wrap heights of 28
				// and 14 give a sign of 42 and a box of 56.
				int signheight = genotypeHeight + LINE_HEIGHT;

				int totboxHeight = signheight + lineStrainHeight;

				// Nicht mehr im Käfig befindliche Tiere werden grau hinterlegt
				if (!c.isMouseInside(father.getLong("IDO_ID")))
				{
					// Filled before any text or frame, so the gray stays behind them.
					fillRect(g, ivLinks, akty, ivRechts, akty + totboxHeight, Color.lightGray);
				}
				
				LabelMaker.make(g, DefaultManager.getMale(), FontManagerUS.SSB14, ivLinks, akty, EARTAG_WIDTH, signheight, 0, 0, null);
				// The eartag background cycles through FATHER_COLORS by index; the litter table
				// reuses colours 0 and 1 for the first two fathers.
				LabelMaker.make(g, getEartag(father), FontManagerUS.SSB10, ivLinks, akty + signheight, EARTAG_WIDTH, lineStrainHeight, 0, 0, Wurf.FATHER_COLORS[i % Wurf.FATHER_COLORS.length]);
							
				drawRect(g, ivLinks, akty, ivLinks + EARTAG_WIDTH, akty + signheight, mm(0.1));
				drawRect(g, ivLinks, akty, ivLinks + EARTAG_WIDTH, akty + totboxHeight, mm(0.1));
				// das Hauptrect ...
				drawRect(g, ivLinks, akty, ivRechts, akty + totboxHeight, mm(0.8));
				
				
				int iay = akty;
				
				// Genotype
				useWrapper(twcGT, g, restStart + 2, restWidth, iay, LINE_HEIGHT);
				drawRect(g, restStart, iay, restStart + restWidth, iay + genotypeHeight, mm(0.1));
												
				iay += genotypeHeight;

				// DoB / Sep bzw. Din
				LabelMaker.make(g, "DoB: " + LabelMaker.getVeryShortDateString(getBirthday(father)), ELTERN_FONT, restStart, iay, restWidth / 2, LINE_HEIGHT, 0, 0, null);
				drawRect(g, restStart, iay, restStart + restWidth / 2, iay + LINE_HEIGHT, mm(0.1));
				// When a separation date was collected for this father, it replaces the date-in;
				// the map is looked up with the IDO_ID value as returned by get.
				Date separationDate = (Date) sepDatesByMaleID.get(father.get("IDO_ID"));
				if (separationDate != null)
				{
				    LabelMaker.make(g, "Sep: " + LabelMaker.getVeryShortDateString(separationDate), ELTERN_FONT, restStart + restWidth / 2, iay, restWidth - restWidth / 2, LINE_HEIGHT, 0, 0, null);
				    drawRect(g, restStart + restWidth / 2, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1));
				}
				else				
				{
				    LabelMaker.make(g, "Din: " + LabelMaker.getVeryShortDateString(getInDate(father, c)), ELTERN_FONT, restStart + restWidth / 2, iay, restWidth - restWidth / 2, LINE_HEIGHT, 0, 0, null);
				    drawRect(g, restStart + restWidth / 2, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1));
				}
				
				iay += LINE_HEIGHT;
				
				// LineStrain / Platz für BackCross 1 / BackCross 2
			    int ulx = restStart;
			    int uly = iay;
			    int lrx = ulx + restWidth;
			    int lry = uly + LINE_HEIGHT;
			    // The third row depends on the mode: backcross shows the strain string, backcross
			    // 2 a proportional strain-colour bar, and the other modes the wrapped line/strain
			    // text.
			    if (ivBackCross)
			    {
			        LabelMaker.make(g, " " + father.getCLLWStrainString(true, true, true) + " ", ELTERN_FONT, ulx, uly, restWidth, LINE_HEIGHT, 0, 2, null);			        
			        drawRect(g, ulx, uly, lrx, lry, mm(0.1));
			    }
			    else if (ivBackCross2)
				{
					// Sorted strain shares of the father; each ivNumber is used as a fraction of
					// restWidth.
					List list = IndexObject.getSorteds((IndexObject[]) father.get("MOS_STRAIN"));
		            if (list != null)
		            {
		            	// Farbbalken anteilig nach Strain-Anteil
	            		int bx = ulx;
		                for (Iterator iter = list.iterator(); iter.hasNext();)
		                {
		                    IndexObject io = (IndexObject) iter.next();
		                    Strain strain = (Strain) ObjectStore.getClientObject(io.ivObjectType, io.ivObjectID, father.getGroup());
		                    if (strain != null)
		                    {
		                        // Bar widths are truncated, so a share of 0.5 on a restWidth of
		                        // 120 gives 60. Strains not found in the store are skipped and do
		                        // not advance bx.
		                        int bw = (int) (io.ivNumber * restWidth);
		                        Color col = (Color) strain.get("STR_COLOR");
		                        fillRect(g, bx, uly, bx + bw, lry, col);
		                        bx += bw;
		                    }
		                }
		                
		                // Only the first sorted strain is named; " ..." marks that further strains
		                // exist.
		                String rein = IndexObject.getDisplayString(new IndexObject[] {(IndexObject)list.get(0)}, father.getGroup(), 8, true, true, true) + (list.size() > 1 ? " ..." : "");
		                LabelMaker.makeMitRandDrumrum(g,  " " + rein + " ", ELTERN_FONT, ulx, uly, restWidth, LINE_HEIGHT, 0, 2, null);
                    }
                    drawRect(g, ulx, uly, lrx, lry, mm(0.1));
				}
			    else
			    {
					useWrapper(twcLS, g, restStart + 2, restWidth, iay, LINE_HEIGHT);
					drawRect(g, restStart, iay, restStart + restWidth, iay + lineStrainHeight, mm(0.1));
			    }
			
				// The next parent box starts directly below this one.
				akty += totboxHeight;
			}
			
			// Mütter
			for (int i = 0; i < females.size(); i++)
			{
				// Mother boxes repeat the father layout with MOTHER_COLORS, but no separation date
				// is looked up, so the date-in is always shown; in the backcross modes the strain
				// text uses SSB10.
				Mouse mother = (Mouse) females.elementAt(i);
				TextWrapComponent twcGT = getWrapper(getGenotype(mother), ELTERN_FONT, restWidth - 4, 2);
				int genotypeHeight = getWrapHeight(twcGT, LINE_HEIGHT);
				TextWrapComponent twcLS = getWrapper(mother.getCLLWLineString() + "/" + mother.getCLLWStrainString(), ELTERN_FONT, restWidth - 4, 2);
				int lineStrainHeight = getWrapHeight(twcLS, LINE_HEIGHT);

				int signheight = genotypeHeight + LINE_HEIGHT;

				int totboxHeight = signheight + lineStrainHeight;

				if (!c.isMouseInside(mother.getLong("IDO_ID")))
				{
					fillRect(g, ivLinks, akty, ivRechts, akty + totboxHeight, Color.lightGray);
				}
				
				LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSB14, ivLinks, akty, EARTAG_WIDTH, signheight, 0, 0, null);
				LabelMaker.make(g, getEartag(mother), FontManagerUS.SSB10, ivLinks, akty + signheight, EARTAG_WIDTH, lineStrainHeight, 0, 0, Wurf.MOTHER_COLORS[i % Wurf.MOTHER_COLORS.length]);
				
				drawRect(g, ivLinks, akty, ivLinks + EARTAG_WIDTH, akty + signheight, mm(0.1));
				drawRect(g, ivLinks, akty, ivLinks + EARTAG_WIDTH, akty + totboxHeight, mm(0.1));
				// das Hauptrect ...
				drawRect(g, ivLinks, akty, ivRechts, akty + totboxHeight, mm(0.8));

				
				int iay = akty;
				
				// Genotype
				useWrapper(twcGT, g, restStart + 2, restWidth, iay, LINE_HEIGHT);
				drawRect(g, restStart, iay, restStart + restWidth, iay + genotypeHeight, mm(0.1));
								
				iay += genotypeHeight;

				// DoB / Din
				LabelMaker.make(g, "DoB: " + LabelMaker.getVeryShortDateString(getBirthday(mother)), ELTERN_FONT, restStart, iay, restWidth / 2, LINE_HEIGHT, 0, 0, null);
				drawRect(g, restStart, iay, restStart + restWidth / 2, iay + LINE_HEIGHT, mm(0.1));
				LabelMaker.make(g, "Din: " + LabelMaker.getVeryShortDateString(getInDate(mother, c)), ELTERN_FONT, restStart + restWidth / 2, iay, restWidth - restWidth / 2, LINE_HEIGHT, 0, 0, null);
				drawRect(g, restStart + restWidth / 2, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1));
				
				iay += LINE_HEIGHT;
				
				// LineStrain / Platz für BackCross 1 / BackCross 2
			    int ulx = restStart;
			    int uly = iay;
			    int lrx = ulx + restWidth;
			    int lry = uly + LINE_HEIGHT;
			    if (ivBackCross)
			    {
			        LabelMaker.make(g, " " + mother.getCLLWStrainString(true, true, true) + " ", FontManagerUS.SSB10, restStart, iay, restWidth, LINE_HEIGHT, 0, 2, null);
			        drawRect(g, ulx, uly, lrx, lry, mm(0.1));
			    }
			    else if (ivBackCross2)
				{
					List list = IndexObject.getSorteds((IndexObject[]) mother.get("MOS_STRAIN"));
		            if (list != null)
		            {
	            		int bx = ulx;
		                for (Iterator iter = list.iterator(); iter.hasNext();)
		                {
		                    IndexObject io = (IndexObject) iter.next();
		                    Strain strain = (Strain) ObjectStore.getClientObject(io.ivObjectType, io.ivObjectID, mother.getGroup());
		                    if (strain != null)
		                    {
		                        int bw = (int) (io.ivNumber * restWidth);
		                        Color col = (Color) strain.get("STR_COLOR");
		                        fillRect(g, bx, uly, bx + bw, lry, col);
		                        bx += bw;
		                    }
		                }
		                
		                String rein = IndexObject.getDisplayString(new IndexObject[] {(IndexObject)list.get(0)}, mother.getGroup(), 8, true, true, true) + (list.size() > 1 ? " ..." : "");
		                LabelMaker.makeMitRandDrumrum(g,  " " + rein + " ", FontManagerUS.SSB10, ulx, uly, restWidth, LINE_HEIGHT, 0, 2, null);
		            }
                    drawRect(g, ulx, uly, lrx, lry, mm(0.1));
				}
			    else
			    {
					useWrapper(twcLS, g, restStart + 2, restWidth, iay, LINE_HEIGHT);
					drawRect(g, restStart, iay, restStart + restWidth, iay + lineStrainHeight, mm(0.1));
			    }
				
		
				akty += totboxHeight;
			}

			// Tabellenteil
			int yStartWurfTabelleHeader = akty;
			
			// The table starts right after the last parent box and spans the full width between
			// the margins.
			int totwidth = ivRechts - ivLinks;
			
			if (!ivHarem)
			{
			    // The date column is 51 wide; the two number columns share what is left after it
			    // and the two 48-wide sex columns. Example: a totwidth of 190 leaves 43, split
			    // into nbw1 21 and nbw2 22.
			    int datw = 17 * 3;
			    int nbw1 = (totwidth - datw - 96) / 2;
			    int nbw2 = totwidth - datw - 96 - nbw1;
				
			    int x3 = ivLinks + datw;
			    // x5 lands at ivRechts - 96 and x6 equals ivRechts, so the sex columns end at the
			    // right margin.
			    int x5 = x3 + nbw1 + nbw2;
			    
			    int x5a = x5 + EARTAG_WIDTH_2;
			    
			    int x6 = ivRechts;
			    
			    // The header takes two rows: DOB spans both, "Born /" and "Alive" are stacked, and
			    // the sex signs sit in the lower row under an optional Parents caption.
			    int yStartWurfZeilen = yStartWurfTabelleHeader + 2 * LINE_HEIGHT;
			    
				int y8 = yStartWurfTabelleHeader + 1 *LINE_HEIGHT;
				
				LabelMaker.make(g, "DOB", FontManagerUS.SSB10, ivLinks, yStartWurfTabelleHeader, datw, yStartWurfZeilen - yStartWurfTabelleHeader, 0, 0, null);
				LabelMaker.make(g, "Born /", FontManagerUS.SSB10, x3, yStartWurfTabelleHeader, nbw1 + nbw2, y8 - yStartWurfTabelleHeader, 0, 0, null);
				LabelMaker.make(g, "Alive", FontManagerUS.SSB10, x3, y8, nbw1 + nbw2, yStartWurfZeilen - y8, 0, 0, null);
				
				if (ivShowParents)
				{
				    String parentsString = "Parents";
				    LabelMaker.make(g, parentsString, FontManagerUS.SSB10, x5, yStartWurfTabelleHeader, 2 * EARTAG_WIDTH_2, y8 - yStartWurfTabelleHeader, 0, 0, null);
				}
				
				LabelMaker.make(g, DefaultManager.getMale(), FontManagerUS.SSB10, x5, y8, EARTAG_WIDTH_2, yStartWurfZeilen - y8, 0, 0, null);
				LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSB10, x5a, y8, EARTAG_WIDTH_2, yStartWurfZeilen - y8, 0, 0, null);
				
				int y = yStartWurfZeilen;
				
				int aufentpalt = 1;
				
				// Number of rows that fit between the first litter row and the page height, minus
				// one. Example: ivHeight 368 and y 250 give 118 / 14 = 8, so 7.
				int moeglicheZeilenFuerWuerfe = ((int) ivHeight - y) / LINE_HEIGHT - 1;
				
				if (moeglicheZeilenFuerWuerfe > 0)
				{
				    
				    Vector summarischeWuerfe = new Vector();
				    
				    // Zu viele Würfe: die ersten werden in einer Zeile summarisch dargestellt
				    if (wuerfe.size() > moeglicheZeilenFuerWuerfe)
				    {
				        // With a single row, every litter goes into the summary row. Otherwise
				        // litters are moved from the front until rows - 1 remain, which leaves one
				        // row for the summary. Example: 10 litters and 7 rows move 4 and list 6.
				        if (moeglicheZeilenFuerWuerfe == 1)
				        {
				            summarischeWuerfe.addAll(wuerfe);
				            wuerfe.clear();
				        }
				        else
				        {
				            while (wuerfe.size() > moeglicheZeilenFuerWuerfe - 1 && !wuerfe.isEmpty())
							{
								summarischeWuerfe.add(wuerfe.firstElement());
								wuerfe.removeElementAt(0);
							}
				        }
				    }
				    
				    // The summary row is drawn only when parents are not shown; with ivShowParents
				    // set, the moved litters are left off the label.
				    if (!summarischeWuerfe.isEmpty() && !ivShowParents)
				    {
				        int adds = 0;
				        int born = 0;
				    	int alive = 0;
				    	int male = 0;
				    	int female = 0;
				    	
				    	for (int ii = 0; ii < summarischeWuerfe.size(); ii++)
				    	{
				    		adds++;
				    		Wurf wurf = (Wurf)summarischeWuerfe.elementAt(ii);
				    		born += wurf.ivNumBornTotal;
				    		// Alive counts only litters whose dead/alive numbers are flagged OK,
				    		// the same rule that prints "?" on single rows.
				    		alive += wurf.ivNumbersDeadAliveOK ? wurf.ivNumNotKilled : 0;
				    		male += wurf.ivNumMaleBorn;
				    		female += wurf.ivNumFemaleBorn;
				    	}
				
				    	// adds equals the number of summarised litters; this cell is drawn 1 unit
				    	// lower (aufentpalt) and in SSP9, and the whole row is gray.
				    	LabelMaker.make(g, adds + " " + Babel.get("LITTERS"), FontManagerUS.SSP9, ivLinks, y + aufentpalt, x3 - ivLinks, LINE_HEIGHT, 0, 0, UIDef.GRAY_COLOR);
				    	LabelMaker.make(g, born + "/" + alive, FontManagerUS.SSP10, x3, y, x5 - x3, LINE_HEIGHT, 0, 0, UIDef.GRAY_COLOR);
				    	// The sex cells stay blank when no sex counts were recorded.
				    	if (male + female > 0)
						{
							LabelMaker.make(g, male, FontManagerUS.SSP10, x5, y, x5a - x5, LINE_HEIGHT, 0, 0, UIDef.GRAY_COLOR);
							LabelMaker.make(g, female, FontManagerUS.SSP10, x5a, y, x6 - x5a, LINE_HEIGHT, 0, 0, UIDef.GRAY_COLOR);
						}
						else
						{
							LabelMaker.make(g, "", FontManagerUS.SSP10, x5, y, x5a - x5, LINE_HEIGHT, 0, 0, UIDef.GRAY_COLOR);
							LabelMaker.make(g, "", FontManagerUS.SSP10, x5a, y, x6 - x5a, LINE_HEIGHT, 0, 0, UIDef.GRAY_COLOR);
						}
						y += LINE_HEIGHT;
				    }				    
				}
				    
					// WürfeZeilen
					for (Iterator iter = wuerfe.iterator(); iter.hasNext();)
					{
						// One row per remaining litter; when no row fits, no trimming takes place
						// and every litter is still drawn.
						Wurf wurf = (Wurf) iter.next();
	
						LabelMaker.makeWithDate(g, wurf.ivDay, FontManagerUS.SSP10, ivLinks, y, x3 - ivLinks, LINE_HEIGHT, 0, 0, null);
						if (wurf.ivNumbersDeadAliveOK)
						{
							// Shows born/alive when the numbers are flagged reliable, and born/?
							// otherwise.
							LabelMaker.make(g, wurf.ivNumBornTotal + "/" + wurf.ivNumNotKilled, FontManagerUS.SSP10, x3, y, x5 - x3, LINE_HEIGHT, 0, 0, null);
						}
						else
						{
							LabelMaker.make(g, wurf.ivNumBornTotal + "/?", FontManagerUS.SSP10, x3, y, x5 - x3, LINE_HEIGHT, 0, 0, null);
						}
						if (ivShowParents)
						{
						    // An eartag cell is tinted only when the litter's parent is the first
						    // or second father or mother, matching the colours of the parent
						    // boxes; other parents get no background.
						    Color back = null;
						    if (males.size() > 0)
						        if (wurf.ivFatherID == ((Mouse)males.elementAt(0)).getLong("IDO_ID"))
						            back = (Wurf.FATHER_COLORS[0]);
						        else if (males.size() > 1)
						            if (wurf.ivFatherID == ((Mouse)males.elementAt(1)).getLong("IDO_ID"))
						                back = (Wurf.FATHER_COLORS[1]);
						    // getJustEartag gives an empty cell for ID 0, for an unknown mouse or
						    // for a missing eartag.
						    LabelMaker.make(g, getJustEartag(wurf.ivFatherID, c.getGroup()), FontManagerUS.SSP10, x5, y, x5a - x5, LINE_HEIGHT, 0, 0, back);
					        back = null;
						    if (females.size() > 0)
						        if (wurf.ivMotherID == ((Mouse)females.elementAt(0)).getLong("IDO_ID"))
						            back = (Wurf.MOTHER_COLORS[0]);
						        else if (females.size() > 1)
						            if (wurf.ivMotherID == ((Mouse)females.elementAt(1)).getLong("IDO_ID"))
						                back = (Wurf.MOTHER_COLORS[1]);
				    	    LabelMaker.make(g, getJustEartag(wurf.ivMotherID, c.getGroup()), FontManagerUS.SSP10, x5a, y, x6 - x5a, LINE_HEIGHT, 0, 0, back);	    	
						}
						else if (wurf.ivNumMaleBorn + wurf.ivNumFemaleBorn > 0)
						{
							LabelMaker.make(g, wurf.ivNumMaleBorn, FontManagerUS.SSP10, x5, y, x5a - x5, LINE_HEIGHT, 0, 0, null);
							LabelMaker.make(g, wurf.ivNumFemaleBorn, FontManagerUS.SSP10, x5a, y, x6 - x5a, LINE_HEIGHT, 0, 0, null);
						}
						y += LINE_HEIGHT;
					}
					
				// The grid is drawn after the rows, so the lines lie over any cell backgrounds.
				g.setStroke(new BasicStroke(1F));
								
				// Vertical column lines run from the bottom margin up to the first litter row,
				// below the thick header frames.
				g.drawLine(x3, ivUnten, x3, yStartWurfZeilen);
				g.drawLine(x5, ivUnten, x5, yStartWurfZeilen);
				g.drawLine(x5a, ivUnten, x5a, yStartWurfZeilen);
				g.drawLine(x6, ivUnten, x6, yStartWurfZeilen);
				
				// Horizontal rules are drawn every LINE_HEIGHT from the first litter row to
				// ivUnten inclusive, however many litters were drawn.
				for (int ly = yStartWurfZeilen; ly <= ivUnten; ly += LINE_HEIGHT)
				{
					g.drawLine(ivLinks, ly, ivRechts, ly);
				}				
				
				/* Die dicken Rahmen um die Tabellenköpfe */
				drawRect(g, ivLinks, yStartWurfTabelleHeader, x3, yStartWurfZeilen, mm(0.8));
				drawRect(g, x3, yStartWurfTabelleHeader, x5, yStartWurfZeilen, mm(0.8));
				drawRect(g, x5, yStartWurfTabelleHeader, x6, yStartWurfZeilen, mm(0.8));
				drawRect(g, x6, yStartWurfTabelleHeader, ivRechts, yStartWurfZeilen, mm(0.8));
				
			}
			else
			{
				// Harem, reine Dokutabelle
				
				int datw = 17 * 3;
				// Harem mode has two halves, one per mother, each made of a plug column and a
				// 51-wide date column. Example: a totwidth of 190 gives halves of 95 and a plugw
				// of 44.
				int plugw = totwidth / 2 - datw;
				
				int x3 = ivLinks + plugw;
				int x4 = x3 + datw;
				int x5 = x4 + plugw;
				
				int shh = LINE_HEIGHT;
				
				int yHeader1 = yStartWurfTabelleHeader;
				int yHeader2 = yHeader1 + shh;
				int yBody = yHeader2 + shh;
				
				if (!females.isEmpty())
				{
					int halbe = totwidth / 2;
					// At most the first two mothers get a header cell, each half the width and
					// tinted with MOTHER_COLORS.
					for (int i = 0; i < females.size() && i < 2; i++)
					{
						Mouse mother = (Mouse) females.elementAt(i);
						LabelMaker.make(g, getEartag(mother), FontManagerUS.SSB10, ivLinks + i * halbe, yHeader1, halbe, shh, 0, 0, Wurf.MOTHER_COLORS[i % Wurf.MOTHER_COLORS.length]);
					}
				}
				
				LabelMaker.make(g, "Date", FontManagerUS.SSB10, ivLinks, yHeader2, datw, shh, 0, 0, null);
				LabelMaker.make(g, "Plug", FontManagerUS.SSB10, x3, yHeader2, plugw, shh, 0, 0, null);
				LabelMaker.make(g, "Date", FontManagerUS.SSB10, x4, yHeader2, datw, shh, 0, 0, null);
				LabelMaker.make(g, "Plug", FontManagerUS.SSB10, x5, yHeader2, plugw, shh, 0, 0, null);
				
				g.setStroke(new BasicStroke(1F));
				
				// Diese Striche gehen von unten bis zum letzten Querstrich
				g.drawLine(x3, ivUnten, x3, yBody);
				g.drawLine(x4, ivUnten, x4, yBody);
				g.drawLine(x5, ivUnten, x5, yBody);
				
				// Same ruling as the litter table, starting below the two header rows.
				for (int ly = yBody; ly <= ivUnten; ly += LINE_HEIGHT)
				{
					g.drawLine(ivLinks, ly, ivRechts, ly);
				}
								
				drawRect(g, ivLinks, yHeader1, x4, yHeader2, mm(0.8));
				drawRect(g, x4, yHeader1, ivRechts, yHeader2, mm(0.8));

				// Thick outline around each mother's half, from the header down to the bottom
				// margin.
				drawRect(g, ivLinks, yHeader1, x4, ivUnten, mm(0.8));
				drawRect(g, x4, yHeader1, ivRechts, ivUnten, mm(0.8));

				// Das Begattungstabellending
				drawRect(g, ivLinks, yHeader2, x3, yBody, mm(0.8));
				drawRect(g, x3, yHeader2, x4, yBody, mm(0.8));
				drawRect(g, x4, yHeader2, x5, yBody, mm(0.8));
				drawRect(g, x5, yHeader2, ivRechts, yBody, mm(0.8));
			}
		
			// Rahmen um das ganze Label
			drawRect(g, ivLinks, ivOben, ivRechts, ivUnten, mm(0.8));
		}
		else
		{
			// Reached when there are no litters or no females.
			printStockCage(g, c);
		}
	}
	

	/**
	 * Leaves the colour black and the stroke at width, and later drawing inherits both; the grid
	 * code sets its own 1-unit stroke before drawing thin lines.
	 */
	private static void drawRect(Graphics2D g, int ulx, int uly, int lrx, int lry, float width)
	{
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(width));
		g.drawRect(ulx, uly, lrx - ulx, lry - uly);
	}
	
	/**
	 * Leaves g's colour set to col; in the parent boxes, the drawRect calls that follow reset it
	 * to black.
	 */
	private static void fillRect(Graphics2D g, int ulx, int uly, int lrx, int lry, Color col)
	{
		g.setColor(col);
		// Musterfarben zeichnen sich selbst
		if (col instanceof MusterColor)
		{
			MusterColor mc = ((MusterColor)col);
			mc.fill(ulx, uly, lrx-ulx, lry-uly, g);
		}
		else
			g.fillRect(ulx, uly, lrx - ulx, lry - uly);
	}


	/**
	 * Uses neither the cage nor the margins; the text is dark gray and centred over the full page
	 * size.
	 */
	private void printStockCage(Graphics2D g, Cage c)
	{
		// ganzes Label: Not applicable
		int gvoYO = 0;
		int gvoHT = (int) ivHeight - gvoYO;
		LabelMaker.make(g, "Not applicable", FontManagerUS.SSB24, 0, gvoYO, (int) ivWidth, gvoHT, 0, 0, null, Color.DARK_GRAY);
	}
	
	private void handleGVO(Cage c, Graphics2D g)
	{
		// The watermark is drawn only when its text is set and the cage is a GVO cage; it fills
		// the lower half of the page.
		if (ivGVOWatermark != null && c.isGVOCage())
		{
			int gvoYO = (int) ivHeight  / 2;
			int gvoHT = (int) ivHeight - gvoYO;
			LabelMaker.make(g, ivGVOWatermark, FontManagerUS.SSB80, 0, gvoYO, (int) ivWidth, gvoHT, 0, 0, null, GVO_COLOR);
		}
	}

	
	/**
	 * Draws the S2 box if enabled, then the cage number in white on black, then the cage colour
	 * fill to the right, and returns the x where the fill starts.
	 */
	private int makeCageNumber(Cage c, Graphics2D g, int you)
	{
		int orXStart = ivLinks;
				
		int cfw = CAGE_NUMBER_FIELD_WIDTH;		
		if (ivWithS2)
        {
		    LabelMaker.make(g, "S2", FontManagerUS.SSB14, orXStart, ivOben, S2_NUMBER_FIELD_WIDTH, CAGE_NUMBER_FIELD_HEIGHT, mm(0.8), 0, Color.white, Color.red);
            orXStart += S2_NUMBER_FIELD_WIDTH + MIKRO_RAND;
            // The number box loses half the S2 width, so with S2 the fill starts
            // S2_NUMBER_FIELD_WIDTH / 2 + MIKRO_RAND further right than without it.
            cfw -= S2_NUMBER_FIELD_WIDTH / 2;
		}
		LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB14, orXStart, ivOben, cfw, CAGE_NUMBER_FIELD_HEIGHT, mm(0), 0, Color.white, Color.black);
		
		orXStart += cfw;
		// The fill runs from just after the number box to ivRechts and down to the header bottom,
		// you.
		makeFill(c, g, orXStart, ivOben, ivRechts, you);
		
		// Rand um Header
		drawRect(g, ivLinks, ivOben, orXStart, you, mm(0.8));
		return orXStart;
	}

	/**
	 * Returns akty unchanged unless in backcross mode, where a framed band mm(5) high with
	 * BACKCROSSING is inserted.
	 */
	private int makeBackCross1(Graphics2D g, int akty)
	{
		if (ivBackCross)
		{
			int bzLabelHeight = mm(5);
			int shh = LINE_HEIGHT;
		    LabelMaker.make(g, "BACKCROSSING", FontManagerUS.SSB10, ivLinks, akty, ivRechts - ivLinks, shh, 0, 0, null);
			drawRect(g, ivLinks, akty, ivRechts, akty + bzLabelHeight, mm(1));
			akty += bzLabelHeight;
		}
		return akty;
	}


	private void makeBuntFeldRechts(Cage c, int orXStart, int orLineHeight, Graphics2D g)
	{
		// Buntfeld rechts
		int orBreite = (int) (ivWidth - 11.338582677165356) - orXStart;
		int ay = ivOben + + mm(1.3);
		// anzahlmäuse + owner
		int anzLineHeight = mm(4.2);
		// First line shows the mouse count followed by M and the owner; both lines are bordered
		// text boxes drawn over the cage colour fill.
		String css = "" + c.getNumberOfMice() + " M" + " / " + c.getOwnerStringOnlySingleNamePreferred();
		if (css != null && css.length() != 0)
		{
			LabelMaker.makeMitRandDrumrum(g, css, FontManagerUS.SSB12, orXStart, ay, orBreite, orLineHeight, 0, 0, null);
		}
		ay += anzLineHeight + mm(0.2);
		// The rack name goes on a second line and is skipped when null.
		String rackname = c.getRackName();
		if (rackname != null)
		{
			LabelMaker.makeMitRandDrumrum(g, rackname, FontManagerUS.SSB10, orXStart, ay + 1, orBreite, orLineHeight, 0, 0, null);
		}				
		ay += orLineHeight;
	}	
	
	/**
	 * Returns the y below the licence block, or akty unchanged when getLicenseString returns null.
	 */
	private int makePermission(Cage c, int akty, Graphics2D g)
	{
		// Genehmigung als hinterlegter Block über die volle Breite
		String permission = c.getLicenseString("p: ");
		if (permission != null)
		{
			// Wraps to the page width minus mm(2), not to the margin width, and draws from ivLinks
			// + mm(1).
			TextWrapComponent twcPermission = getWrapper(permission, FontManagerUS.SSB10, (int) ivWidth - mm(2), 2);
			int h = getWrapHeight(twcPermission, LINE_HEIGHT);
			g.setColor(UIDef.BACKGROUND_SUB);
			// The shaded background is h + mm(1) tall, which matches the mm(1) added to the
			// returned y.
			g.fillRect(ivLinks, akty, ivRechts - ivLinks, h + mm(1));
			g.setColor(Color.black);
			g.drawLine(ivLinks, akty, ivRechts, akty);
			akty = useWrapper(twcPermission, g, ivLinks + mm(1), (int) ivWidth - mm(2), akty, LINE_HEIGHT);
			akty += mm(1);
		}
		return akty;
	}
	
	private static String getGenotype(Mouse mausi)
	{
		if (mausi != null)
		{
			return mausi.getGenotype();
		}
		return "";
	}

	private static String getEartag(Mouse mausi)
	{
		if (mausi != null)
		{
			return mausi.getCLLWEartagString("?", true, true);
		}
		return "";
	}

	/**
	 * Bare numeric eartag for the litter table; it is empty for ID 0, for an unknown mouse, or for
	 * an eartag of 0 or below, with -1 as the default when none is stored.
	 */
	private static String getJustEartag(long mausid, String group)
	{
	    if (mausid != 0)
	    {
	        Mouse mausi = MouseManager.getMouse(mausid, group);
	        if (mausi != null)
	        {
	            int et = mausi.getInt("MOS_EARTAG", -1);
	            if (et > 0)
	            {
	                return Integer.toString(et);
	            }
	        }
	    }
	    return "";
	}

	private static Date getBirthday(Mouse mausi)
	{
		if (mausi != null)
		{
			return mausi.getDate("MOS_BIRTHDAY");
		}
		return null;
	}
	
	/**
	 * The date-in is the start of the mouse's latest unfinished visit to this cage, found by the
	 * mouse and cage IDO_ID; it is null when either argument, the visit array or such a visit is
	 * missing.
	 */
	private static Date getInDate(Mouse mausi, Cage cagi)
	{
		if (mausi != null && cagi != null)
		{
			Visit[] varr = (Visit[]) mausi.get("MOS_VISIT");
			if (varr != null)
			{
				Visit vis = Visit.findLatestUnfinishedVisit(varr, mausi.getLong("IDO_ID"), cagi.getLong("IDO_ID"));
				if (vis != null)
				{
					return vis.ivStartDate;
				}
			}
		}
		return null;
	}
	
	/**
	 * Several colours, the NULL_COLOR placeholder or a pattern colour are painted as a texture; a
	 * single PralineColor fills itself; any other single colour gets a plain fill. A null or empty
	 * colour array leaves the area unpainted.
	 */
	private static void makeFill(Cage c, Graphics2D g, int links, int oben, int rechts, int unten)
	{
		Color[] ccol = c.getColor(18, false);
		if (ccol != null && ccol.length != 0)
		{
			if (ccol.length != 1 || ccol[0] == CageColorManager.NULL_COLOR  || ccol[0] instanceof MusterColor)
			{
				Graphics2D g2d = g;
				// getTexture receives the x origin and width of the area; fillRect is then given
				// null, so the fill relies on the texture paint set here.
				g2d.setPaint(CageDisplayManager.getTexture(links, 0, ccol, rechts - links, true));
				fillRect(g, links, oben, rechts, unten, null);
			}
			else
			{
				if (ccol[0] instanceof PralineColor)
				{
					PralineColor pc = ((PralineColor)ccol[0]);
					pc.fill(links, oben, rechts-links, unten-oben, g);
				}
				else
					fillRect(g, links, oben, rechts, unten, ccol[0]);
			}
		}
	}
}
