/*
 * Draws 75 x 130 mm cage labels with Java 2D and picks one of two layouts for each cage. Both
 * layouts share a header band. The band is filled with the cage colour and holds the cage number
 * next to the licence, owner and rack name. Both layouts end with a thick frame on the margins
 * that the constructor stores in the ivLinks, ivRechts, ivOben and ivUnten fields. A mating cage
 * gets one block per parent and then a litter table built from Wurf.collectWuerfeForPrinters. Any
 * other cage, or a mating cage for which that call returns null, gets a table of its current mice.
 * All positions are in points and advance downward through local y counters.
 */
package mausoleum.printing.labelprinters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.MusterColor;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.FontManagerUS;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.LabelMaker;
import mausoleum.printing.util.Wurf;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.visit.Visit;

public class KoelnSPFPrinter extends LabelPrinter {
  
  /**
   * Width in points of the sex and eartag column in the parent blocks and of the ID column in the
   * mouse table; the litter table also uses 39 for each parent column.
   */
  private static final int EARTAG_WIDTH = 39;
  
  /**
   * Row height in points: a parent block is three rows (42), and each litter row or mouse row is
   * one row.
   */
  private static final int LINE_HEIGHT = 14;
  
  private static final int CAGE_NUMBER_FIELD_WIDTH = mm(23.0);
  /**
   * Page margin in millimetres; MIN_RAND, half of it, pads the cage number field inside the header
   * band.
   */
  private static final double RAND                 = 4.0;
  private static final int MIN_RAND                = mm(RAND/2);
  private static final int CAGE_NUMBER_FIELD_HEIGHT = mm(10.0);
  
  /**
   * Edges of the printable area in points, set once in the constructor and read by both layouts.
   */
  private int ivLinks = 0;
  private int ivRechts = 0;
  private int ivOben = 0;
  private int ivUnten = 0;
  
  public KoelnSPFPrinter() {
    super("Köln SPF", 212.59842519685043, 368.5039370078741);
    // 212.59842519685043 and 368.5039370078741 = 75 x 130 mm
    PageFormatGenerator.createPageformatForLabelPrinter(this);
    // margins of RAND mm on every side
    ivLinks = (int)(RAND/25.4*72);
    // With 4 mm margins, 4/25.4*72 = 11.34, so the left and top edges become 11; with a 212.6
    // point width, the right edge is (int)201.26 = 201.
    ivRechts = (int)(ivWidth-RAND/25.4*72);
    ivOben = (int)(RAND/25.4*72);
    ivUnten = (int)(ivHeight-RAND/25.4*72);
  } // Konstruktor
  
  
  /**
   * returns an instance of the same class as the label printer this method is invoked on
   * and copies all values
   */
  public LabelPrinter getClone() {
    // A fresh instance is built so the constructor recomputes the page format and margins;
    // copyValues then carries over the inherited settings.
    LabelPrinter clone = new KoelnSPFPrinter();
    copyValues(clone);
    return clone;
  } // getClone
  
/**
 * The Graphics passed in must be a Graphics2D, since both layouts cast it and need its stroke and
 * paint calls.
 */
public void simplePrint(Cage cage, Graphics graphics) {
  if(cage.isMatingCage()) {
    printMatingCage((Graphics2D)graphics, cage);
  } else {
    printStockCage((Graphics2D)graphics, cage);
  }
} // simplePrint
  
  private void printMatingCage(Graphics2D g, Cage c) {
    Vector males = new Vector();
    Vector females = new Vector();
    // The males and females vectors are passed in empty and read afterwards as the cage's parents.
    // A null result means no litter data, and the stock layout is printed instead.
    Vector wuerfe = Wurf.collectWuerfeForPrinters(c,
                                                  males, females,
                                                  false,
                                                  1,
                                                  2, null,
                                                  false,
                                                  false,
                                                  false,
                                                  true, true,
                                                  false, true,
                                                  false, false,
                                                  false);
    
    if(wuerfe == null) {
      printStockCage(g, c);
      return;
    }
    // ivLinks and ivOben are computed the same way, so this is the bottom of the header band: the
    // top margin plus the number field, with MIN_RAND padding above and below it.
    int y = ivLinks+CAGE_NUMBER_FIELD_HEIGHT+2*MIN_RAND;
    // Cage background filling
    makeFill(c, g, ivLinks, ivOben, ivRechts, y); // draws cage id field
    //  Box around cage id field:
    drawRect(g, ivLinks, ivOben, ivRechts, y, mm(0.8));
    // Cage Nr:
    LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
                    ivLinks+MIN_RAND, ivOben+MIN_RAND,
                    CAGE_NUMBER_FIELD_WIDTH, CAGE_NUMBER_FIELD_HEIGHT, mm(0.8),
                    0, Color.white);
    // The text column starts right of the number field plus padding and runs to the right margin.
    int orXStart = ivLinks+MIN_RAND+CAGE_NUMBER_FIELD_WIDTH+MIN_RAND;
    int orBreite = (int)(ivWidth-RAND/25.4*72)-orXStart;
    int orLineHeight = mm(3.5);
    
    // Owner and license:
    int ay = ivOben+MIN_RAND;
    
    // license
    String permission = c.getLicenseString("permiss.: ");
    // Each of the three header lines is optional, but ay advances even when a line is skipped, so
    // the remaining lines keep fixed positions.
    if(permission != null)
    LabelMaker.makeMitRandDrumrum(g, permission,
                                  FontManagerUS.SSB10, orXStart,
                                  ay-1, orBreite, orLineHeight, 0, 0, null);
    ay += orLineHeight+mm(0.2);
    
    // owner of the cage
    String ownerName = c.getLabelOwnerString(false);
    if(ownerName != null)
    LabelMaker.makeMitRandDrumrum(g, ownerName,
    							  FontManagerUS.SSB10, orXStart,
								  ay, orBreite, orLineHeight, 0, 0, null);
                                  
    ay += orLineHeight+mm(0.2);
    
    // rack name
    String rackname = c.getRackName();
    if(rackname != null)
	LabelMaker.makeMitRandDrumrum(g, rackname,
								  FontManagerUS.SSB10, orXStart, ay+1,
								  orBreite, orLineHeight, 0, 0, null);
	ay += orLineHeight;
    
	int akty = y;
    int signWith = EARTAG_WIDTH;
    // With the margins above, restWidth = 201 - 11 - 39 = 151 points for the genotype, date and
    // line cells.
    int restWidth = ivRechts-ivLinks-signWith;
    int restStart = ivLinks+EARTAG_WIDTH;
  
    Mouse father = null;
	// The father block is drawn only for exactly one male. With none or several, father stays null
	// and no litter row gets the father colour.
	if(males.size()==1) {
	  father = (Mouse)males.elementAt(0);
      // The left column has the sex symbol, 28 points high, with the eartag below it on
      // FATHER_COLORS[0]; the litter table reuses that colour to tie rows to this block.
      LabelMaker.make(g,
                      DefaultManager.getMale(), FontManagerUS.SSB14,
                      ivLinks, akty, EARTAG_WIDTH, 28,
                      0, 0, null);
      // eartag
      LabelMaker.make(g,
                      getEartag(father),
                      FontManagerUS.SSB10, ivLinks, akty+28, EARTAG_WIDTH, 14,
                      0, 0, Wurf.FATHER_COLORS[0]);
                      
	  // These draw the symbol cell, the whole left column and a thick box around the full 42 point
	  // block.
	  drawRect(g, ivLinks, akty, ivLinks+EARTAG_WIDTH, akty+28, mm(0.1));                    
	  drawRect(g, ivLinks, akty, ivLinks+EARTAG_WIDTH, akty+42, mm(0.1));                    
	  drawRect(g, ivLinks, akty, ivRechts, akty+42, mm(0.8));                    
      // Genotyp
      int iay = akty;
      LabelMaker.make(g, " "+getGenotype(father)+" ", FontManagerUS.SSB10,
                      restStart, iay, restWidth, LINE_HEIGHT, 0,
                      2, null);
      drawRect(g, restStart, iay, restStart+restWidth, iay+LINE_HEIGHT, mm(0.1));
      iay += LINE_HEIGHT;
	  // born
	  LabelMaker.make(g, "DoB: "+LabelMaker.getVeryShortDateString(getBirthday(father)),
					  FontManagerUS.SSB10, restStart, iay, restWidth/2, LINE_HEIGHT,
					  0, 0, null);
      drawRect(g, restStart, iay, restStart+restWidth/2, iay+LINE_HEIGHT, mm(0.1));
	  // The second half is restWidth - restWidth/2 so the halves add up exactly: 151 splits into
	  // 75 and 76.
	  LabelMaker.make(g, "Din: "+LabelMaker.getVeryShortDateString(getInDate(father, c)),
					  FontManagerUS.SSB10, restStart+restWidth/2, iay, restWidth-restWidth/2, LINE_HEIGHT,
					  0, 0, null);
      drawRect(g, restStart+restWidth/2, iay, restStart+restWidth, iay+LINE_HEIGHT, mm(0.1));
      iay += LINE_HEIGHT;
	  // line
      LabelMaker.make(g, " "+father.getCLLWLineString()+" ", FontManagerUS.SSB10, restStart, iay,
					  restWidth, LINE_HEIGHT, 0, 2, null);
      drawRect(g, restStart, iay, restStart+restWidth, iay+LINE_HEIGHT, mm(0.1));
	  
      // 42 = three LINE_HEIGHT rows, so the next block starts directly below.
      akty += 42;
    }
    // One block per female; the modulo reuses mother colours when there are more females than
    // colours.
    for(int i = 0; i<females.size(); i++) {
	  Mouse mother = (Mouse)females.elementAt(i);
      LabelMaker.make(g,
                      DefaultManager.getFemale(), FontManagerUS.SSB14,
                      ivLinks, akty, EARTAG_WIDTH, 28,
                      0, 0, null);
      // eartag
	  LabelMaker.make(g,
					  getEartag(mother),
					  FontManagerUS.SSB10, ivLinks, akty+28, EARTAG_WIDTH, 14,
					  0, 0, Wurf.MOTHER_COLORS[i%Wurf.MOTHER_COLORS.length]);
	  
	  drawRect(g, ivLinks, akty, ivLinks+EARTAG_WIDTH, akty+28, mm(0.1));                    
	  drawRect(g, ivLinks, akty, ivLinks+EARTAG_WIDTH, akty+42, mm(0.1));                    
	  drawRect(g, ivLinks, akty, ivRechts, akty+42, mm(0.8));                    
	  // Genotyp
	  int iay = akty;
	  LabelMaker.make(g, " "+getGenotype(mother)+" ", FontManagerUS.SSB10,
					  restStart, iay, restWidth, LINE_HEIGHT, 0,
					  2, null);
	  drawRect(g, restStart, iay, restStart+restWidth, iay+LINE_HEIGHT, mm(0.1));
	  iay += LINE_HEIGHT;
	  // born
	  LabelMaker.make(g, "DoB: "+LabelMaker.getVeryShortDateString(getBirthday(mother)),
					  FontManagerUS.SSB10, restStart, iay, restWidth/2, LINE_HEIGHT,
					  0, 0, null);
	  drawRect(g, restStart, iay, restStart+restWidth/2, iay+LINE_HEIGHT, mm(0.1));
	  LabelMaker.make(g, "Din: "+LabelMaker.getVeryShortDateString(getInDate(mother, c)),
					  FontManagerUS.SSB10, restStart+restWidth/2, iay, restWidth-restWidth/2, LINE_HEIGHT,
					  0, 0, null);
	  drawRect(g, restStart+restWidth/2, iay, restStart+restWidth, iay+LINE_HEIGHT, mm(0.1));
	  iay += LINE_HEIGHT;
	  // line
	  LabelMaker.make(g, " "+mother.getCLLWLineString()+" ", FontManagerUS.SSB10, restStart, iay,
					  restWidth/2, LINE_HEIGHT, 0, 2, null);
	  drawRect(g, restStart, iay, restStart+restWidth/2, iay+LINE_HEIGHT, mm(0.1));
	  // Without a plug date the right half of the third row stays empty but still gets its thin
	  // box below.
	  Date pd = getPlugday(mother);
	  if(pd!=null) {
		LabelMaker.make(g, "PD: "+LabelMaker.getVeryShortDateString(pd),
						FontManagerUS.SSB10, restStart+restWidth/2, iay, restWidth-restWidth/2, LINE_HEIGHT,
						0, 0, null);
	  }
	  drawRect(g, restStart+restWidth/2, iay, restStart+restWidth, iay+LINE_HEIGHT, mm(0.1));
      akty += 42;
    } // for females
    
    // The litter table header is two rows, 28 points high in total; y8 marks the split between the
    // top row and the sex sub-headings.
    int y5 = akty;
    int y6 = y5+28;
    int y8 = y5+14;
    int datw = 39+12;
    int totwidth = ivRechts-ivLinks;
    // Worked example: totwidth 190 leaves 190 - 51 - 78 = 61 for the born counts, split into 30
    // and 31. This gives x3 = 62, x4 = 92, x5 = 123, x5a = 162 and x6 = 201.
    int nbw1 = (totwidth-datw-78)/2;
    int nbw2 = totwidth-datw-78-nbw1;
    int x3 = ivLinks+datw;
    int x4 = x3+nbw1;
    int x5 = x4+nbw2;
    int x5a = x5+39;
    int x6 = ivRechts;
    
    // DOB spans both header rows; Born and Parents span the top row, with male and female headings
    // under each.
    LabelMaker.make(g,
                    "DOB", FontManagerUS.SSB10, ivLinks, y5, datw, y6-y5,
                    0, 0, null);
    LabelMaker.make(g,
                    "Born", FontManagerUS.SSB10, x3, y5, nbw1+nbw2, y8-y5,
                    0, 0, null);
    LabelMaker.make(g,
                    DefaultManager.getMale(), FontManagerUS.SSB10, x3, y8, nbw1, y6-y8,
                    0, 0, null);
    LabelMaker.make(g,
                    DefaultManager.getFemale(), FontManagerUS.SSB10, x4, y8, nbw2, y6-y8,
                    0, 0, null);
    LabelMaker.make(g,
                    "Parents", FontManagerUS.SSB10, x5, y5, 78, y8-y5,
                    0, 0, null);
    LabelMaker.make(g,
                    DefaultManager.getMale(), FontManagerUS.SSB10, x5, y8, 39, y6-y8,
                    0, 0, null);
    LabelMaker.make(g,
                    DefaultManager.getFemale(), FontManagerUS.SSB10, x5a, y8, 39, y6-y8,
                    0, 0, null);
    // ---------------------
    y = y6;
    // Each litter gets one row, in the order the vector holds them.
    for(int i = 0; i<wuerfe.size(); i++) {
      Wurf wurf = (Wurf)wuerfe.elementAt(i);
      LabelMaker.makeWithDate(g, wurf.ivDay,
                              FontManagerUS.SSP10, ivLinks, y, x3-ivLinks, LINE_HEIGHT,
                              0, 0, null);
      LabelMaker.make(g, wurf.ivNumMaleBorn,
                      FontManagerUS.SSP10, x3, y, x4-x3, LINE_HEIGHT,
                      0, 0, null);
      LabelMaker.make(g, wurf.ivNumFemaleBorn,
                      FontManagerUS.SSP10, x4, y, x5-x4, LINE_HEIGHT,
                      0, 0, null);
      Color back = null;
	  // The father cell is coloured only when the litter's father is the single male shown in the
	  // block above.
	  if(father!=null && wurf.ivFatherID == father.getID()) {
		back = Wurf.FATHER_COLORS[0];
      }
      // getJustEartag yields the bare eartag number or an empty string, so unknown parents leave a
      // blank cell.
      LabelMaker.make(g, getJustEartag(wurf.ivFatherID, c.getGroup()),
                      FontManagerUS.SSP10, x5, y, x5a-x5, LINE_HEIGHT,
                      0, 0, back);
      back = null;
	  // Only the first two females are matched here, so litters of a third or later female get no
	  // colour even though their blocks do.
	  if(females.size()>0 && wurf.ivMotherID == ((Mouse)females.elementAt(0)).getID()) {
		back = Wurf.MOTHER_COLORS[0];
	  } else if(females.size()>1 && wurf.ivMotherID == ((Mouse)females.elementAt(1)).getID()) {
		back = Wurf.MOTHER_COLORS[1];
	  }
      LabelMaker.make(g, getJustEartag(wurf.ivMotherID, c.getGroup()),
                      FontManagerUS.SSP10, x5a, y, x6-x5a, LINE_HEIGHT,
                      0, 0, back);
      y += LINE_HEIGHT;
    } // for wuerfe
    // The grid is drawn only when at least one litter row exists. Horizontal rules step by 14 from
    // y6 through y inclusive, so two litters give three rules, at y6, y6+14 and y6+28.
    if(y!=y6) {
      g.setStroke(new BasicStroke(1));
      g.drawLine(x3, y, x3, y6);
      g.drawLine(x4, y, x4, y6);
      g.drawLine(x5, y, x5, y6);
      g.drawLine(x5a, y, x5a, y6);
      g.drawLine(x6, y, x6, y6);
      for(int ly = y6; ly<=y; ly += 14) {
        g.drawLine(ivLinks, ly, ivRechts, ly);
      }
    }
	
	int headerStartY = y5;
	int headerEndY = y6;

	// Box up to the Wurf-Informationstabelle:
    drawRect(g, ivLinks, headerStartY, x3, headerEndY, mm(0.8));
    drawRect(g, x3, headerStartY, x5, headerEndY, mm(0.8));
    drawRect(g, x5, headerStartY, x6, headerEndY, mm(0.8));
    drawRect(g, x6, headerStartY, ivRechts, headerEndY, mm(0.8));
	
	// frame around the whole label
    drawRect(g, ivLinks, ivOben, ivRechts, ivUnten, mm(0.8));
  } // printMatingCage
  
  
  /**
   * Takes two corners rather than a size and converts them for Graphics.drawRect. The colour is
   * reset to black each time because fills and labels leave other colours or paints behind.
   */
  private static void drawRect(Graphics2D g, int ulx, int uly, int lrx, int lry, float width) {
    g.setColor(Color.black);
    g.setStroke(new BasicStroke(width));
    g.drawRect(ulx, uly, lrx-ulx, lry-uly);
  } // drawRect

  /**
   * In the texture case makeFill sets the paint first and then calls this with a null colour.
   */
  private static void fillRect(Graphics2D g, int ulx, int uly, int lrx, int lry, Color col) {
    g.setColor(col);
    g.fillRect(ulx, uly, lrx-ulx, lry-uly);
  } // fillRect

  
  
  /**
   * Lists the cage's current mice under the same header as printMatingCage; the header steps match
   * that method, so a header change needs to be made in both to keep both layouts alike.
   */
  private void printStockCage(Graphics2D g, Cage c) {
    
    int y = ivLinks+CAGE_NUMBER_FIELD_HEIGHT+2*MIN_RAND;
    // Cage background filling
    makeFill(c, g, ivLinks, ivOben, ivRechts, y); // draws cage id field
    //  Box around cage id field:
    drawRect(g, ivLinks, ivOben, ivRechts, y, mm(0.8));
    // Cage Nr:
    LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
                    ivLinks+MIN_RAND, ivOben+MIN_RAND,
                    CAGE_NUMBER_FIELD_WIDTH, CAGE_NUMBER_FIELD_HEIGHT, mm(0.8),
                    0, Color.white);
    int orXStart = ivLinks+MIN_RAND+CAGE_NUMBER_FIELD_WIDTH+MIN_RAND;
    int orBreite = (int)(ivWidth-RAND/25.4*72)-orXStart;
    int orLineHeight = mm(3.5);
	
	// Owner and license:
    int ay = ivOben+MIN_RAND;
    
    // license
    String permission = c.getLicenseString("permiss.: ");
    if(permission != null)
    LabelMaker.makeMitRandDrumrum(g, permission,
                                  FontManagerUS.SSB10, orXStart,
                                  ay-1, orBreite, orLineHeight, 0, 0, null);
    ay += orLineHeight+mm(0.2);
    
    // owner of the cage
    String ownerName = c.getLabelOwnerString(false);
    if(ownerName != null)
    LabelMaker.makeMitRandDrumrum(g, ownerName,
    							  FontManagerUS.SSB10, orXStart,
								  ay, orBreite, orLineHeight, 0, 0, null);
                                  
    ay += orLineHeight+mm(0.2);
    
    // rack name
    String rackname = c.getRackName();
    if(rackname != null)
	LabelMaker.makeMitRandDrumrum(g, rackname,
								  FontManagerUS.SSB10, orXStart, ay+1,
								  orBreite, orLineHeight, 0, 0, null);
	ay += orLineHeight;
    
	int akty = y;

	// header line height and column layout of the mouse table
    int hlh = mm(6.0);
    // Columns from left to right are sex sign, ID (39), Born (51) and genotype, which takes the
    // rest: gtWidth = 190 - signWidth - 90.
    int signWidth = mm(6.0);
    int datw = 39+12;
    int totwidth = ivRechts-ivLinks;
    int gtWidth = totwidth-signWidth-datw-39;
    int pos1 = ivLinks;
    int pos2 = pos1+signWidth;
    int pos3 = pos2+39;
    int pos4 = pos3+datw;
    
    // The header cell above the sex sign column is left blank.
    LabelMaker.make(g,
                    "", FontManagerUS.SSB11, pos1, akty, signWidth, hlh,
                    0, 0, null);
    LabelMaker.make(g,
                    "ID", FontManagerUS.SSB11, pos2, akty, EARTAG_WIDTH, hlh,
                    0, 0, null);
    LabelMaker.make(g,
                    "Born", FontManagerUS.SSB11, pos3, akty, datw, hlh,
                    0, 0, null);
	LabelMaker.make(g,
					"Genotype", FontManagerUS.SSB11, pos4, akty, gtWidth, hlh,
					0, 0, null);
	
	// make header box
	drawRect(g, ivLinks, akty, pos1, akty+hlh, mm(0.8));
    drawRect(g, pos1, akty, pos2, akty+hlh, mm(0.8));
    drawRect(g, pos2, akty, pos3, akty+hlh, mm(0.8));
    drawRect(g, pos3, akty, pos4, akty+hlh, mm(0.8));
    drawRect(g, pos4, akty, ivRechts, akty+hlh, mm(0.8));
	
	// Mouse rows start right below the header; yVorMaeusen remembers this top edge for the column
	// lines drawn after the loop.
	akty += hlh;
	int yVorMaeusen = akty;
	int yd = akty;
	Vector v = c.getActualMice();
	// Sorts the vector returned by getActualMice in place with MOUSE_ET_SORTER before rows are
	// drawn.
	Collections.sort(v, AllgUtils.MOUSE_ET_SORTER);
	
	for(int i=0; i<v.size(); i++) {
	  Mouse mausi = (Mouse)v.elementAt(i);
      String gts = mausi.getGenotype();
      // A null or "?" genotype prints as a blank cell; other genotypes are padded with a space on
      // each side.
      if(gts != null && !gts.equals("?")) {
        gts = " "+gts+" ";
      } else {
        gts = "";
      }
      String ets = mausi.getCLLWEartagString("?", true, true);
      Date bds = getBirthday(mausi);
      int sex = mausi.getSex();
      // Sex 1 prints the male symbol and 2 the female symbol; any other value leaves the sign cell
      // empty.
      if(sex==1) {
        LabelMaker.make(g,
                        DefaultManager.getMale(), FontManagerUS.SSP10,
                        pos1, yd, signWidth, LINE_HEIGHT, 0, 0, null);
      } else if(sex==2) {
		LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSP10,pos1, yd,  signWidth, LINE_HEIGHT, 0, 0, null);
      }
      LabelMaker.make(g, ets, FontManagerUS.SSP10, pos2, yd, EARTAG_WIDTH, LINE_HEIGHT,
                      0, 0, null);
      LabelMaker.makeWithDate(g, bds, FontManagerUS.SSP10, pos3, yd, datw, LINE_HEIGHT,
                              0, 0, null);
      LabelMaker.make(g, gts, FontManagerUS.SSP10, pos4, yd, gtWidth, LINE_HEIGHT,
                      0, 2, null);
      yd += LINE_HEIGHT;
      // The stroke is reset to width 1 here so row rules don't inherit the thick stroke from the
      // header boxes.
      g.setStroke(new BasicStroke(1));
      g.drawLine(ivLinks, yd, ivRechts, yd);
    }
	
	// The column lines are drawn once, from the last row up to the header. With no mice, yd equals
	// yVorMaeusen and the lines have zero length.
	g.drawLine(pos1, yd, pos1, yVorMaeusen);
    g.drawLine(pos2, yd, pos2, yVorMaeusen);
    g.drawLine(pos3, yd, pos3, yVorMaeusen);
    g.drawLine(pos4, yd, pos4, yVorMaeusen);
    
    // The thick frame along all four margins finishes the label.
    drawRect(g, ivLinks, ivOben, ivRechts, ivUnten, mm(0.8));
  } // printStockCage
  
  
  
  
  
  
  // Hilfsmethoden:
  private static String getGenotype(Mouse mausi) {
    // The helpers below accept a null mouse and then return an empty string or null, so callers
    // need no checks of their own.
    if(mausi!=null) return mausi.getGenotype();
    return "";
  } // getGenotype
  
  private static String getEartag(Mouse mausi) {
    if(mausi!=null) return mausi.getCLLWEartagString("?", true, true);
    return "";
  } // getEartag
  
  /**
   * An id of 0, a mouse that MouseManager can't find, or an eartag of 0 or less (default -1) all
   * give an empty string.
   */
  private static String getJustEartag(long mausid, String group) {
	if(mausid!=0) {
      Mouse mausi = MouseManager.getMouse(mausid, group);
      if(mausi!=null) {
        int et = mausi.getInt("MOS_EARTAG", -1);
        if(et>0) return Integer.toString(et);
      }
    }
    return "";
  } // getJustEartag
  
  private static Date getBirthday(Mouse mausi) {
    if(mausi!=null) return mausi.getDate("MOS_BIRTHDAY");
    return null;
  } // getBirthday
  
  private static Date getPlugday(Mouse mausi) {
    if(mausi!=null) return mausi.getDate("MOS_PLUGDATE");
    return null;
  } // getPlugday
  
  /**
   * The in-date is the start date of the latest unfinished visit matching this mouse's and this
   * cage's ids; null if the mouse has no visits or none match.
   */
  private static Date getInDate(Mouse mausi, Cage cagi) {
    if(mausi!=null && cagi!=null) {
      Visit[] varr = (Visit[])mausi.get("MOS_VISIT");
      if(varr!=null) {
        Visit vis = Visit.findLatestUnfinishedVisit(varr, mausi.getID(), cagi.getID());
        if(vis!=null) return vis.ivStartDate;
      }
    }
    return null;
  } // getInDate
  
  private static void makeFill(Cage c, Graphics2D g,
                               int links, int oben, int rechts, int unten) {
    // Uses the cage's colour at index 0. A null or empty array leaves the header band unfilled.
    Color[] ccol = c.getColor(0);
    if(ccol!=null && ccol.length!=0) {
      // Only one plain colour gives a solid fill. A single NULL_COLOR or MusterColor entry, or
      // several colours, goes through the texture paint instead.
      if(ccol.length==1 && ccol[0]!=CageColorManager.NULL_COLOR && !(ccol[0] instanceof MusterColor)) { // ein Color
        fillRect(g, links, oben, rechts, unten, ccol[0]);
      } else { // pattern or several colours -> texture Paint
        Graphics2D g2d = g;
        g2d.setPaint(CageDisplayManager.getTexture(links, 0, ccol, rechts-links, true));
        fillRect(g, links, oben, rechts, unten, null);
      }
    }
  } // makeFill
} // class KoelnSPFPrinter
