/*
 * Draws one cage card per cage onto a Graphics2D, using a breeding layout or a stock layout.
 * simplePrint chooses by isMatingCage. The breeding layout asks Wurf.collectWuerfeForPrinters for
 * the litters, which also fills the male and female vectors with the parents, and it falls back to
 * the stock layout when that call returns null. Both layouts draw a header box with cage number,
 * room and owner, then a lower table: litters with colored parent eartags for breeding cages, or
 * one row per current mouse for stock cages. The drawRect and fillRect helpers leave their color
 * and stroke set on the Graphics2D.
 */
package mausoleum.printing.labelprinters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Date;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManagerUS;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.LabelMaker;
import mausoleum.printing.util.Wurf;
import mausoleum.visit.Visit;

public class HeidelbergPrinter extends LabelPrinter{

  public HeidelbergPrinter(){
    // Fixed printer name and page size; the page format is then generated from this already-sized
    // instance.
    super("EMBL-Heidelberg", 297.6377952755906, 419.52755905511816);
    PageFormatGenerator.createPageformatForLabelPrinter(this);
  }

  /**
   * Builds a fresh HeidelbergPrinter and applies copyValues to it, so the clone is a separate
   * object from this printer.
   */
  public LabelPrinter getClone(){
    LabelPrinter clone = new HeidelbergPrinter();
    copyValues(clone);
    return clone;
  }

  /**
   * The Graphics is cast to Graphics2D in both branches, so callers must pass a Graphics2D.
   */
  public void simplePrint(Cage cage, Graphics graphics){
    if(cage.isMatingCage())
      printMatingCage((Graphics2D)graphics, cage);
    else printStockCage((Graphics2D)graphics, cage);
  }

  private void printMatingCage(Graphics2D g, Cage c){
    Vector males = new Vector();
    Vector females = new Vector();
    // zu druckende Würfe - und die Eltern dafür.
    Vector wuerfe = Wurf.collectWuerfeForPrinters(c, males, females, false,
                                   1, 2, null, false,
                                   false, false, true, true, false,
                                   true, false, false, false);
    // A null result sends the cage to the stock layout, so a cage flagged as mating still gets a
    // card.
    if(wuerfe==null){ // war kein sinnvoller Verpaarungskäfig
      printStockCage(g, c);
      return;
    }

    // Columns of the litter table, in points: DOB x0–x3, born males x3–x4 and females x4–x5,
    // parents x5–x6 split at x5a, left males x6–x7 and females x7–x8, total x8–x2; header rows are
    // y5–y8 and y8–y6, and litter rows start at y6.
    int x0 = 19;
    int x1 = 121;
    int x2 = 280;
    int x3 = 73;
    int x4 = 99;
    int x5 = 124;
    int x5a= 164;
    int x6 = 204;
    int x7 = 229;
    int x8 = 255;

    int y0 = 19;
    int y1 = 59;
    int y2 = 127;
    int y3 = 195;

    int y4 = 204;
    int y5 = 243;
    int y6 = 277;
    int y7 = 408;

    int y8 = 260;

    // Die Hauptbox
    drawRect(g, x0, y0, x2, y3, mm(0.8));
    // Filled before it is outlined, so the black border stays visible on top of the gray.
    fillRect(g, x0, y0, x2, y1, Color.lightGray);
    drawRect(g, x0, y0, x2, y1, mm(0.8));

    // Käfignummer kommt in die Grauunterlegte Box
    LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
		    mm(9), y0+mm(2), mm(23), mm(10),
		    mm(0.8), 0, Color.white);

    // Raum
    String roomname = c.getRoomName();
    if(roomname!=null && roomname.length()!=0)
      LabelMaker.make(g, roomname, FontManagerUS.SSB12,
                      mm(35), mm(9), mm(55), mm(4), 0, 0, null);

    // Labelowner
    String ownerName = c.getLabelOwnerString(false);
    if(ownerName!=null)
      LabelMaker.make(g, ownerName, FontManagerUS.SSB11,
                      mm(35), mm(15), mm(55), mm(4), 0, 0, null);

    // Box für Vater
    Mouse father = null;
    // The father box is drawn only for exactly one male; with zero or several males father stays
    // null and no litter row gets the father color.
    if(males.size()==1){
      father = (Mouse)males.elementAt(0);
      LabelMaker.make(g, DefaultManager.getMale(), FontManagerUS.SSB16,
                      mm(9), mm(22), mm(8), mm(8), 0, 0, null);
      LabelMaker.make(g, "Strain/Line", FontManagerUS.SSP10, mm(18), mm(22),
                      mm(22), mm(4), 0, 2, null);
      if(father!=null){
        StringBuffer msb = new StringBuffer();
        msb.append(father.getCLLWStrainString()).append("/").append(father.getCLLWLineString());
        LabelMaker.make(g, msb.toString(), FontManagerUS.SSB10, mm(18), mm(27),
                      mm(22), mm(4), 0, 2, null);
      }

      // Rows are 12 points high starting at y 96, with a 42 wide label column at x 25 and a 53
      // wide value column at x 67, so yn steps 96, 108, 120.
      int yn = 96;
      int w1 = 42;
      int w2 = 53;
      final int tx1 = 25;
      final int tx2 = tx1+w1;
      final int lh = 12;
      LabelMaker.make(g, "Date in", FontManagerUS.SSP10, tx1, yn, w1, lh, 0,
                      2, null);
      LabelMaker.makeWithDate(g, getInDate(father, c), FontManagerUS.SSB10, tx2, yn, w2, lh, 0, 0, null);
      drawRect(g, tx2, yn, tx2+w2, yn+lh, 1);
      yn += lh;

      LabelMaker.make(g, "ID", FontManagerUS.SSP10, tx1, yn, w1, lh,
                      0, 2, null);

      // FATHER_COLORS[0] here matches the background given to this father's eartag in the litter
      // rows below.
      LabelMaker.make(g, getEartag(father), FontManagerUS.SSB10, tx2, yn, w2, lh,
                      0, 0, Wurf.FATHER_COLORS[0]);

      drawRect(g, tx2, yn, tx2+w2, yn+lh, 1);
      yn += lh;

      LabelMaker.make(g, "Born", FontManagerUS.SSP10, tx1, yn, w1, lh, 0,
                      2, null);
      LabelMaker.makeWithDate(g, getBirthday(father), FontManagerUS.SSB10, tx2, yn,
                      w2, lh, 0, 0, null);
      drawRect(g, tx2, yn, tx2+w2, yn+lh, 1);
      yn += lh;

    }

    // Boxen für die Mütter
    drawRect(g, x0, y1, x1, y3, mm(0.8));
    drawRect(g, x1, y1, x2, y2, mm(0.8));

    // At most two mothers get a box, at 21 mm and 46 mm; any further female appears only in litter
    // rows and without color.
    if(females.size()>0)
      makeMotherBox((Mouse)females.elementAt(0), c, 21, g,
                    Wurf.MOTHER_COLORS[0]);
    if(females.size()>1)
      makeMotherBox((Mouse)females.elementAt(1), c, 46, g,
                    Wurf.MOTHER_COLORS[1]);

    // Boxen für das Wurfboard
    drawRect(g, x0, y4, x2, y7, mm(0.8));
    fillRect(g, x0, y4, x2, y5, Color.lightGray);
    drawRect(g, x0, y4, x2, y5, mm(0.8));

    // The cage number is repeated in the gray header of the litter board.
    LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
		    mm(9), y4+mm(2), mm(23), mm(10),
		    mm(0.8), 0, Color.white);


    LabelMaker.make(g, "DOB",          FontManagerUS.SSB11, x0, y5, x3-x0, y6-y5,     0, 0, null);
    LabelMaker.make(g, "Born",         FontManagerUS.SSB11, x3, y5, x5-x3, y8-y5,     0, 0, null);
    LabelMaker.make(g, DefaultManager.getMale(),    FontManagerUS.SSB11, x3, y8, x4-x3, y6-y8,     0, 0, null);
    LabelMaker.make(g, DefaultManager.getFemale(),    FontManagerUS.SSB11, x4, y8, x5-x4, y6-y8,     0, 0, null);
    LabelMaker.make(g, "Parents",      FontManagerUS.SSB11, x5, y5, x6-x5, y8-y5,     0, 0, null);
    LabelMaker.make(g, DefaultManager.getMale(),    FontManagerUS.SSB11, x5, y8, x5a-x5, y6-y8,     0, 0, null);
    LabelMaker.make(g, DefaultManager.getFemale(),    FontManagerUS.SSB11, x5a, y8, x6-x5a, y6-y8,     0, 0, null);
    LabelMaker.make(g, "Left",         FontManagerUS.SSB11, x6, y5, x2-x6, y8-y5,     0, 0, null);
    LabelMaker.make(g, DefaultManager.getMale(),    FontManagerUS.SSB11, x6, y8, x7-x6, y6-y8,     0, 0, null);
    LabelMaker.make(g, DefaultManager.getFemale(),    FontManagerUS.SSB11, x7, y8, x8-x7, y6-y8,     0, 0, null);
    LabelMaker.make(g, "tot",          FontManagerUS.SSB11, x8, y8, x2-x8, y6-y8,     0, 0, null);




    final int ZEILHOE = 14;
    int y = y6;
    // One 14 point row per litter from y6 = 277; with two litters y ends at 305.
    for(int i=0; i<wuerfe.size(); i++){
      Wurf wurf = (Wurf)wuerfe.elementAt(i);
      LabelMaker.makeWithDate(g, wurf.ivDay, FontManagerUS.SSP10, x0, y, x3-x0, ZEILHOE, 0, 0, null);
      LabelMaker.make(g, wurf.ivNumMaleBorn, FontManagerUS.SSP10, x3, y, x4-x3, ZEILHOE, 0, 0, null);
      LabelMaker.make(g, wurf.ivNumFemaleBorn, FontManagerUS.SSP10, x4, y, x5-x4, ZEILHOE, 0, 0, null);

      Color back = null;
      if(father!=null && wurf.ivFatherID==father.getID())
        back = Wurf.FATHER_COLORS[0];
      // The father eartag is looked up by ID in the cage's group; it is colored only when it is
      // the father shown in the box above.
      LabelMaker.make(g, getJustEartag(wurf.ivFatherID, c.getGroup()), FontManagerUS.SSP10, x5, y,
                      x5a-x5, ZEILHOE, 0, 0, back);
      back = null;
      // The first female is checked before the second, so the first match decides the color.
      if(females.size()>0 && wurf.ivMotherID == ((Mouse)females.elementAt(0)).getID())
        back = Wurf.MOTHER_COLORS[0];
      else if(females.size()>1 && wurf.ivMotherID == ((Mouse)females.elementAt(1)).getID())
        back = Wurf.MOTHER_COLORS[1];

      LabelMaker.make(g, getJustEartag(wurf.ivMotherID, c.getGroup()), FontManagerUS.SSP10, x5a, y,
                      x6-x5a, ZEILHOE, 0, 0, back);
      LabelMaker.make(g, wurf.ivNumMaleLeft, FontManagerUS.SSP10, x6, y, x7-x6, ZEILHOE, 0, 0, null);
      LabelMaker.make(g, wurf.ivNumFemaleLeft, FontManagerUS.SSP10, x7, y, x8-x7, ZEILHOE, 0, 0, null);
      LabelMaker.make(g, wurf.ivNumBornTotal, FontManagerUS.SSP10, x8, y, x2-x8, ZEILHOE, 0, 0, null);
      y += ZEILHOE;
    }
    // With two litters the verticals run from 277 to 305, and the loop's ly <= y draws horizontals
    // at 277, 291 and 305, closing the last row.
    if(y!=y6){ // Mindestens eine Wurfbox-Zeile gedruckt
      g.setStroke(new BasicStroke((float)1.0));
      g.drawLine(x3,y,x3,y6);
      g.drawLine(x4,y,x4,y6);
      g.drawLine(x5,y,x5,y6);
      g.drawLine(x5a,y,x5a,y6);
      g.drawLine(x6,y,x6,y6);
      g.drawLine(x7,y,x7,y6);
      g.drawLine(x8,y,x8,y6);
      for(int ly = y6; ly<=y; ly+=ZEILHOE)
        g.drawLine(x0,ly,x2,ly);
    }
    // The header cells are drawn last with the thick stroke, so their borders sit over the thin
    // table lines.
    drawRect(g, x0, y5, x3, y6, mm(0.8));
    drawRect(g, x3, y5, x5, y6, mm(0.8));
    drawRect(g, x5, y5, x6, y6, mm(0.8));
    drawRect(g, x6, y5, x2, y6, mm(0.8));
  }


  /**
   * Takes corner coordinates, not width and height; the black color and the stroke stay set on g
   * after the call.
   */
  private void drawRect(Graphics2D g, int ulx, int uly, int lrx, int lry, float width){
    g.setColor(Color.black);
    g.setStroke(new BasicStroke(width));
    g.drawRect(ulx, uly, lrx-ulx, lry-uly);
  }

  /**
   * The fill color stays set on g; the next drawRect resets it to black.
   */
  private void fillRect(Graphics2D g, int ulx, int uly, int lrx, int lry, Color col){
    g.setColor(col);
    g.fillRect(ulx, uly, lrx-ulx, lry-uly);
  }


  /**
   * y is in millimetres; the fields start 5 mm below the header, e.g. y 21 gives (26 × 2.8346…)
   * truncated to 73 points, y 46 gives 144, followed by four 12 point rows: Date in, ID, Born,
   * Plug.
   */
  private void makeMotherBox(Mouse mother, Cage c, int y, Graphics2D g, Color back){
    LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSB14, mm(43), mm(y), mm(7), mm(7), 0, 0, null);
    StringBuffer msb = new StringBuffer();
    // For a null mother the strain/line text stays empty but is still drawn.
    if(mother!=null)
      msb.append(mother.getCLLWStrainString()).append("/").append(mother.getCLLWLineString());
        LabelMaker.make(g, msb.toString(), FontManagerUS.SSP10, mm(50), mm(y), mm(50),
                      mm(4), 0, 2, null);

    int yn = (int)((y+5.0)*2.834645669291339); // + 5mm
    int w1 = 42;
    int w2 = 53;
    final int x1 = 178;
    final int x2 = x1+w1;
    final int lh = 12;
    LabelMaker.make(g, "Date in", FontManagerUS.SSP10, x1, yn, w1, lh, 0,
                    2, null);
    LabelMaker.makeWithDate(g, getInDate(mother, c), FontManagerUS.SSB10, x2, yn, w2, lh, 0, 0, null);
    drawRect(g, x2, yn, x2+w2, yn+lh, 1);
    yn += lh;

    LabelMaker.make(g, "ID", FontManagerUS.SSP10, x1, yn, w1, lh,
                    0, 2, null);

    LabelMaker.make(g, getEartag(mother), FontManagerUS.SSB10, x2, yn, w2, lh,
                    0, 0, back);

    drawRect(g, x2, yn, x2+w2, yn+lh, 1);
    yn += lh;

    LabelMaker.make(g, "Born", FontManagerUS.SSP10, x1, yn, w1, lh, 0,
                    2, null);
    LabelMaker.makeWithDate(g, getBirthday(mother), FontManagerUS.SSB10, x2, yn,
                    w2, lh, 0, 0, null);
    drawRect(g, x2, yn, x2+w2, yn+lh, 1);
    yn += lh;

    LabelMaker.make(g, "Plug", FontManagerUS.SSP10, x1, yn, w1, lh, 0,
                    2, null);
    LabelMaker.makeWithDate(g, getPlugday(mother), FontManagerUS.SSB10, x2, yn, w2, lh, 0, 0, null);
    drawRect(g, x2, yn, x2+w2, yn+lh, 1);
    yn += lh;
  }

  /**
   * Stock layout: header with cage data, line string and sex counts, then a table with one row per
   * current mouse.
   */
  private void printStockCage(Graphics2D g, Cage c){
    int x0 = 19;
    int x2 = 280;
    int x3 = 59;
    int x4 = 113;
    int x5 = 212;


    int y0 = 19;
    int y1 = 59;
    int y3 = 204;
    int y4 = 243;
    int y5 = 260;

    int y6 = 408;

    // Die Hauptbox
    drawRect(g, x0, y0, x2, y3, mm(0.8));
    fillRect(g, x0, y0, x2, y1, Color.lightGray);
    drawRect(g, x0, y0, x2, y1, mm(0.8));


    // Käfignummer kommt in die Grauunterlegte Box
    LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
		    mm(9), y0+mm(2), mm(23), mm(10),
		    mm(0.8), 0, Color.white);

    // Raum
    String roomname = c.getRoomName();
    if(roomname!=null && roomname.length()!=0)
      LabelMaker.make(g, roomname, FontManagerUS.SSB12,
                      mm(35), mm(9), mm(55), mm(4), 0, 0, null);

    // Labelowner
    String ownerName = c.getLabelOwnerString(false);
    if(ownerName!=null)
      LabelMaker.make(g, ownerName, FontManagerUS.SSB11,
                      mm(35), mm(15), mm(55), mm(4), 0, 0, null);

    LabelMaker.make(g, "Line", FontManagerUS.SSB14,
		    mm(10), mm(24), mm(14), 20, 0, 2, null);

    LabelMaker.make(g, c.getLabelLineString(false, ", "), FontManagerUS.SP14,
		    mm(25), mm(24), mm(72), 20,
		    1, 0, null);

    LabelMaker.make(g, c.getLabelLineString(false, ", "), FontManagerUS.SP11,
		    mm(34), mm(75), mm(63), 15,
		    1, 0, null);

    // Nun die Anzahl der Männchen und Weibchen
    int y = mm(48);

    Vector mice = c.getActualMice();
    int numf = 0;
    int numm = 0;

    // Sex 1 is counted as male and 2 as female; other values are not counted.
    for(int i=0; i<mice.size(); i++){
      Mouse mausi = (Mouse)mice.elementAt(i);
      if(mausi.getSex()==1) numm++;
      else if(mausi.getSex()==2) numf++;
    }

    // Short summary, e.g. three females and two males give "3" + female + "  " + "2" + male + " ".
    String insStr = "";

    // Females are printed first at mm(48); each printed count moves the next one down 28 points.
    if(numf!=0){
      g.setFont(FontManagerUS.SSB28);
      g.drawString(Integer.toString(numf)+" "+DefaultManager.getFemale(), mm(10),y);
      y += 28;
      insStr += numf + DefaultManager.getFemale() + "  ";
    }

    if(numm!=0){
      g.setFont(FontManagerUS.SSB28);
      g.drawString(Integer.toString(numm)+" "+DefaultManager.getMale(), mm(10),y);
      y += 28;
      insStr += numm + DefaultManager.getMale() + " ";
    }

    // The summary sits 15 points below the line string.
    LabelMaker.make(g, insStr, FontManagerUS.SSB11, mm(34),
                    mm(75)+15, mm(63), 15, 0,
                    2, null);




    drawRect(g, x0, y3, x2, y6, mm(0.8));
    fillRect(g, x0, y3, x2, y4, Color.lightGray);
    drawRect(g, x0, y3, x2, y4, mm(0.8));

    LabelMaker.make(g, c.getLabelLineString(false, ", "), FontManagerUS.SP11,
		    mm(34), mm(75), mm(63), 15,
		    1, 0, null);

    LabelMaker.make(g, insStr, FontManagerUS.SSB11, mm(34),
                    mm(75)+15, mm(63), 15, 0,
                    2, null);

    LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
		    mm(9), y3+mm(2), mm(23), mm(10),
		    mm(0.8), 0, Color.white);

    drawRect(g, x0, y4, x3, y5, mm(0.8));
    drawRect(g, x3, y4, x4, y5, mm(0.8));
    drawRect(g, x4, y4, x5, y5, mm(0.8));
    drawRect(g, x5, y4, x2, y5, mm(0.8));

    LabelMaker.make(g, "ID",         FontManagerUS.SSB11, x0, y4, x3-x0, y5-y4, 0, 0, null);
    LabelMaker.make(g, "Born",       FontManagerUS.SSB11, x3, y4, x4-x3, y5-y4, 0, 0, null);
    LabelMaker.make(g, "Genotype",   FontManagerUS.SSB11, x4, y4, x5-x4, y5-y4, 0, 0, null);
    LabelMaker.make(g, "Comments",   FontManagerUS.SSB11, x5, y4, x2-x5, y5-y4, 0, 0, null);

    int yd = y5;

    // The mice are fetched again for the table; each gets a 14 point row from y5 = 260, with a
    // horizontal line at its bottom.
    Vector v = c.getActualMice();
    for(int i=0; i<v.size(); i++){
      Mouse mausi = (Mouse)v.elementAt(i);

      String gts = mausi.getGenotype();
      // A null or "?" genotype prints blank; others are padded with a space on each side.
      if(gts==null || gts.equals("?"))
        gts="";
      else gts = " " + gts + " ";

      String cms = "";
      // The comment column is filled only when MOS_COMMENT is present.
      if(mausi.get("MOS_COMMENT")!=null)
        cms = " "+mausi.getString("MOS_COMMENT") + " ";

      String ets = mausi.getCLLWEartagString("?", true, true);
      Date bds = getBirthday(mausi);

      LabelMaker.make(g, ets, FontManagerUS.SSP10,      x0, yd, x3-x0, 14, 0, 0, null);
      LabelMaker.makeWithDate(g, bds, FontManagerUS.SSP10,      x3, yd, x4-x3, 14, 0, 0, null);
      LabelMaker.make(g, gts, FontManagerUS.SSP10,      x4, yd, x5-x4, 14,
                      0, 2, null);
      LabelMaker.make(g, cms, FontManagerUS.SSP10, x5, yd, x2-x5, 14, 0, 2, null);

      yd += 14;

      g.setStroke(new BasicStroke((float)1.0));
      g.drawLine(x0,yd,x2,yd);
    }

    // The three inner column separators run from the header top y4 down to the final yd.
    if(yd!=y4){
      g.drawLine(x3,yd,x3,y4);
      g.drawLine(x4,yd,x4,y4);
      g.drawLine(x5,yd,x5,y4);
    }
  }

  /**
   * The helpers below return an empty string or a null date for a null mouse, so callers can pass
   * a missing parent.
   */
  private String getEartag(Mouse mausi){
    if(mausi!=null)
      return mausi.getCLLWEartagString("", true, true);
    else return "";
  }

  /**
   * An id of 0 means no parent; a missing eartag (default -1) or one not above 0 also gives an
   * empty string.
   */
  private String getJustEartag(long mausid, String group){
    if(mausid!=0L){
      Mouse mausi = MouseManager.getMouse(mausid, group);
      if(mausi!=null){
        int et = mausi.getInt("MOS_EARTAG", -1);
        if(et>0)
          return Integer.toString(et);
      }
    }
    return "";
  }

  private Date getBirthday(Mouse mausi){
    if(mausi!=null)
      return mausi.getDate("MOS_BIRTHDAY");
    else return null;
  }

  private Date getPlugday(Mouse mausi){
    if(mausi!=null)
      return mausi.getDate("MOS_PLUGDATE");
    else return null;
  }

  /**
   * Returns the start date of the mouse's latest unfinished visit in this cage, or null when the
   * mouse, cage, visits or such a visit is missing.
   */
  private Date getInDate(Mouse mausi, Cage cagi){
    if(mausi!=null && cagi!=null){
      Visit[] varr = (Visit[])mausi.get("MOS_VISIT");
      if(varr!=null){
        Visit vis = Visit.findLatestUnfinishedVisit(varr, mausi.getID(), cagi.getID());
        if(vis!=null)
          return vis.ivStartDate;
      }
    }
    return null;
  }
}
