/*
 * Draws one cage label onto a Graphics. It has two layouts: a breeding layout with a parent block
 * per father or mother above a litter table, and a stock layout with one row per mouse.
 * simplePrint picks the layout from cage.isMatingCage(), and printMatingCage switches to the stock
 * layout when Wurf.collectWuerfeForPrinters returns null. Both layouts first draw the same header:
 * a cage color or pattern fill, the cage number box, the permission, mouse count with owner, rack
 * name and wrapped type lines. The bounds ivLinks, ivOben, ivRechts and ivUnten are set in the
 * constructor and place both layouts, and the drawRect and fillRect helpers leave their color and
 * stroke on the shared Graphics2D.
 */
package mausoleum.printing.labelprinters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Date;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.MusterColor;
import mausoleum.gui.TextWrapComponent;
import mausoleum.gui.TextWrapElement;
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

public class KoelnSPFPrinter2 extends LabelPrinter {

    /**
     * Width of the sex/eartag column in the parent blocks, of the date column in the litter table
     * and of the Born column in the stock table.
     */
    private static final int           EARTAG_WIDTH        = 51; // column for sex and earthag
    /**
     * Width of the father and mother eartag columns in the litter table and of the ID column in
     * the stock table.
     */
    private static final int           EARTAG_WIDTH_2        = 48;
    /**
     * Row height of the parent blocks and litter rows; the horizontal grid of the mating layout is
     * stepped by this value.
     */
    private static final int           LINE_HEIGHT         = 14;
    /**
     * Row height for each mouse in the stock layout.
     */
    private static final int           LINE_HEIGHT_STOCK = 26;
    /**
     * Size of the white cage number box in the header; the right-hand header column starts after
     * its width.
     */
    private static final int           CAGE_NUMBER_FIELD_WIDTH  = mm(23.0);
    private static final int           CAGE_NUMBER_FIELD_HEIGHT = mm(10.0);
    /**
     * Inner margin between the header frame and its contents, applied on both sides of the cage
     * number box and the wrapped type lines.
     */
    private static final int           MIN_RAND            = mm(2.0);
    private static final double  RAND                = 4.0;

    /**
     * Bounds of the drawn area in page coordinates, fixed in the constructor; the header frame,
     * the grids and the outer frame use them.
     */
    private int        ivLinks   = 0;
    private int        ivRechts  = 0;
    private int        ivOben    = 0;
    private int        ivUnten   = 0;



    public KoelnSPFPrinter2() {
        // ivRechts and ivUnten are derived from ivWidth and ivHeight below, so they are computed
        // only after this super call.
        super("Köln SPF Neu", 212.59842519685043, 368.5039370078741);
        PageFormatGenerator.createPageformatForLabelPrinter(this);
        // margin of 4 mm on every side
        ivLinks = 11;
        // Right and bottom bounds are the page extent minus the same inset as left and top,
        // truncated by the int cast; for a width of 212.598 this gives (int) 201.26 = 201.
        ivRechts = (int)(ivWidth - 11.338582677165356);
        ivOben = 11;
        ivUnten = (int)(ivHeight - 11.338582677165356);
    }


    public LabelPrinter getClone() {
        // A fresh instance computes its own bounds in its constructor; copyValues then carries
        // over the settings held by the superclass.
        LabelPrinter clone = new KoelnSPFPrinter2();
        copyValues(clone);
        return clone;
    }




    /**
     * Both layouts cast to Graphics2D, so the caller must pass a Graphics2D or a
     * ClassCastException follows.
     */
    public void simplePrint(final Cage cage, final Graphics graphics) {
        if(cage.isMatingCage()) {
            printMatingCage((Graphics2D) graphics, cage);
        } else {
            printStockCage((Graphics2D) graphics, cage);
        }
    }



    private void printMatingCage(final Graphics2D g, final Cage c) {
        // Collect data and check if there is, in fact, data
        Vector males = new Vector();
        Vector females = new Vector();
        // males and females go in empty and are read afterwards as the cage's parents; the
        // returned vector holds the litters shown in the table.
        Vector wuerfe = Wurf.collectWuerfeForPrinters(c, males, females, false, 1, 2, null, false, false, false, true, true, false, true, false, false, false);
        // Only null switches to the stock layout; an empty vector still draws the full breeding
        // layout with an empty litter table.
        if(wuerfe == null) {
            // no data => print us as a stock cage
            printStockCage(g, c);
            return;
        }

        // Otherwise proceed with the real work
        // Size of the Permission / Stock / Rackname line
        final int orLineHeight = mm(3.5);
        // How much space is reserved at the top for Comments and Types, including some Margin
        int platzFuerLines = 0;
        // The TextWrapComponent for the Types
        TextWrapComponent twc = null;

        // The type text is wrapped to the header width minus MIN_RAND on each side, and each
        // wrapped line takes orLineHeight.
        String typs = AllgUtils.getTypeString(c, c.getActualMice(),
                                              0, true);
        if(typs.trim().length() != 0) {
            twc = new TextWrapComponent(typs, FontManagerUS.SSB10);
            twc.setSize(ivRechts - ivLinks - 2 * MIN_RAND, 100);
            twc.generateElements();
            // Extra header height grows with the line count: 3 wrapped lines reserve 3 *
            // orLineHeight + 2 * MIN_RAND; with no type text it stays 0.
            platzFuerLines = twc.getAnzElements() * orLineHeight + 2 * MIN_RAND;
        }

        // yObenNormal is the first y under the cage number box, where the type lines start; you is
        // the bottom of the header and the top of the parent section.
        final int yObenNormal = ivLinks + CAGE_NUMBER_FIELD_HEIGHT + 2 * MIN_RAND;
        final int you = yObenNormal + platzFuerLines;

        // Makes the color stripe and the surrounding box and fills the area with color or a pattern
        makeFill(c, g, ivLinks, ivOben, ivRechts, you);
        // The frame is drawn after makeFill so the border lies on top of the fill.
        drawRect(g, ivLinks, ivOben, ivRechts, you, mm(0.8) );

        // Draw the pre-printed area at the top and everything happening there.
        // First the cage number field
        LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
                        ivLinks + MIN_RAND, ivOben + MIN_RAND,
                        CAGE_NUMBER_FIELD_WIDTH, CAGE_NUMBER_FIELD_HEIGHT,
                        mm(0.8), 0, Color.white);

        // The right-hand header column starts after the cage number box and its margins and runs
        // to the right inset, taken from ivWidth.
        final int orXStart = ivLinks + MIN_RAND + CAGE_NUMBER_FIELD_WIDTH + MIN_RAND;
        final int orBreite = (int)(ivWidth - 11.338582677165356) - orXStart;
        // ay stacks three lines in that column: permission, count/owner and rack name, with small
        // gaps between them.
        int ay = ivOben + MIN_RAND;
        String permission = c.getLicenseString("permiss.: ");
        // A null permission draws nothing, but ay still advances below, so the other two lines
        // keep their places.
        if(permission != null) {
            LabelMaker.makeMitRandDrumrum(g, permission, FontManagerUS.SSB10,
                                          orXStart, ay - 1, orBreite, orLineHeight,
                                          0, 0, null);
        }
        ay += orLineHeight + mm(0.2);

        final int anzLineHeight = mm(4.2);
        StringBuffer sb = new StringBuffer();
        // Produces text such as "5 M / " followed by the owner string.
        sb.append(c.getNumberOfMice()).append(" M / ").append(c.getOwnerStringOnlySingleEmailPreferred());
        String css = sb.toString();
        if(css != null && css.length() != 0) {
            LabelMaker.makeMitRandDrumrum(g, css, FontManagerUS.SSB14,
                                          orXStart, ay, orBreite, orLineHeight,
                                          0, 0, null);
        }
        // The step uses anzLineHeight although the box above is drawn orLineHeight high, so the
        // gap before the rack name is larger.
        ay += anzLineHeight + mm(0.2);

        String rackname = c.getRackName();
        if(rackname != null) {
            LabelMaker.makeMitRandDrumrum(g, rackname, FontManagerUS.SSB10,
                                          orXStart, ay + 1, orBreite, orLineHeight,
                                          0, 0, null);
        }
        ay += orLineHeight;

        // The type lines run full width under the cage number box, so ay restarts at yObenNormal
        // instead of following the right-hand column.
        ay = yObenNormal;
        if(twc != null) {
            // Each wrapped element goes on its own line, orLineHeight apart.
            for(java.util.Enumeration en = twc.getElements(); en.hasMoreElements(); ) {
                TextWrapElement twe = (TextWrapElement) en.nextElement();
                LabelMaker.makeMitRandDrumrum(g, twe.ivText, FontManagerUS.SSB10,
                                              ivLinks + MIN_RAND, ay + 1, ivRechts - ivLinks - 2 * MIN_RAND, orLineHeight,
                                              0, 0, null);
                ay += orLineHeight;
            }
        }

        // Parents
        int akty = you;
        int earTagWidth = EARTAG_WIDTH;
        int signWith = earTagWidth;
        // Genotype, dates and line fill the width right of the sex/eartag column, starting at
        // restStart.
        int restWidth = ivRechts - ivLinks - signWith;
        int restStart = ivLinks + earTagWidth;
        Mouse father = null;
        // The father block is drawn only for exactly one male; with none or several, father stays
        // null and no litter row gets a father highlight.
        if(males.size() == 1) {
            father = (Mouse) males.elementAt(0);
            // Bei nicht inzallem Vater wird die gesammte Zelle grau gerastert
            if(!c.isMouseInside(father.getLong("IDO_ID"))) {
                fillRect(g, ivLinks, akty, ivRechts, akty + 3 * LINE_HEIGHT, Color.lightGray);
            }

            // The sex sign spans the top two rows; the eartag in the third row gets
            // FATHER_COLORS[0], the same color used for his cells in the litter table.
            LabelMaker.make(g, DefaultManager.getMale(), FontManagerUS.SSB14,
                            ivLinks, akty,
                            earTagWidth, 2 * LINE_HEIGHT,
                            0, 0, null);
            LabelMaker.make(g, getEartag(father), FontManagerUS.SSB10,
                            ivLinks, akty + 2 * LINE_HEIGHT,
                            earTagWidth, LINE_HEIGHT,
                            0, 0, Wurf.FATHER_COLORS[0]);
            // Thin frames around the sign cell and the sign-plus-eartag cell, then a thick frame
            // around the whole three-row block.
            drawRect(g, ivLinks, akty, ivLinks + earTagWidth, akty + 2 * LINE_HEIGHT, mm(0.1) );
            drawRect(g, ivLinks, akty, ivLinks + earTagWidth, akty + 3 * LINE_HEIGHT, mm(0.1) );
            drawRect(g, ivLinks, akty, ivRechts, akty + 3 * LINE_HEIGHT, mm(0.8) );

            // Genotype, dates and line
            int iay = akty;
            // Row 1: genotype across the full rest width, padded with a space on each side.
            LabelMaker.make(g, new StringBuffer(" ").append(getGenotype(father)).append(" ").toString(), FontManagerUS.SSB10,
                            restStart, iay, restWidth, LINE_HEIGHT,
                            0, 2, null);
            drawRect(g, restStart, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1) );
            iay += LINE_HEIGHT;
            // Row 2 is split in halves; the right half takes restWidth - restWidth / 2, so an odd
            // width such as 139 gives 69 and 70 and no pixel is lost.
            LabelMaker.make(g, new StringBuffer("DoB: ").append(LabelMaker.getVeryShortDateString(getBirthday(father))).toString(), FontManagerUS.SSB10,
                            restStart, iay, restWidth/2, LINE_HEIGHT,
                            0, 0, null);
            drawRect(g, restStart, iay, restStart + restWidth/2, iay + LINE_HEIGHT, mm(0.1) );
            // The in-date is the start of the father's latest unfinished visit to this cage, or
            // empty when getInDate finds none.
            LabelMaker.make(g, new StringBuffer("Din: ").append(LabelMaker.getVeryShortDateString(getInDate(father, c))).toString(), FontManagerUS.SSB10,
                            restStart + restWidth/2, iay, restWidth-restWidth/2, LINE_HEIGHT,
                            0, 0, null);
            drawRect(g, restStart + restWidth/2, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1) );
            iay += LINE_HEIGHT;

            // Row 3: the father's line string across the full rest width.
            LabelMaker.make(g, new StringBuffer(" ").append(father.getCLLWLineString()).append(" ").toString(), FontManagerUS.SSB10,
                            restStart, iay, restWidth, LINE_HEIGHT,
                            0, 2, null);
            drawRect(g, restStart, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1) );

            // Moves down one block, 3 * LINE_HEIGHT = 42.
            akty += 3 * LINE_HEIGHT;

        }

        for(int i = 0; i < females.size(); i++) {
            // One block per female in vector order, laid out like the father block except that row
            // 3 also holds the plug date.
            Mouse mother = (Mouse) females.elementAt(i);
            // Bei nicht inzalliger Mutter wird diese Zelle grau gerastert
            if(!c.isMouseInside(mother.getLong("IDO_ID"))) {
                fillRect(g, ivLinks, akty, ivRechts, akty + 3 * LINE_HEIGHT, Color.lightGray);
            }

            LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSB14,
                            ivLinks, akty,
                            earTagWidth, 2 * LINE_HEIGHT,
                            0, 0, null);
            LabelMaker.make(g, getEartag(mother), FontManagerUS.SSB10,
                            ivLinks, akty + 2 * LINE_HEIGHT,
                            earTagWidth, LINE_HEIGHT,
                            0, 0, Wurf.MOTHER_COLORS[i % Wurf.MOTHER_COLORS.length]);
            drawRect(g, ivLinks, akty, ivLinks + earTagWidth, akty + 2 * LINE_HEIGHT, mm(0.1) );
            drawRect(g, ivLinks, akty, ivLinks + earTagWidth, akty + 3 * LINE_HEIGHT, mm(0.1) );
            drawRect(g, ivLinks, akty, ivRechts, akty + 3 * LINE_HEIGHT, mm(0.8) );

            // Genotype, dates, line and plug date
            int iay = akty;
            LabelMaker.make(g, new StringBuffer(" ").append(getGenotype(mother)).append(" ").toString(), FontManagerUS.SSB10,
                            restStart, iay, restWidth, LINE_HEIGHT,
                            0, 2, null);
            drawRect(g, restStart, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1) );
            iay += LINE_HEIGHT;
            LabelMaker.make(g, new StringBuffer("DoB: ").append(LabelMaker.getVeryShortDateString(getBirthday(mother))).toString(), FontManagerUS.SSB10,
                            restStart, iay, restWidth/2, LINE_HEIGHT,
                            0, 0, null);
            drawRect(g, restStart, iay, restStart + restWidth/2, iay + LINE_HEIGHT, mm(0.1) );
            LabelMaker.make(g, new StringBuffer("Din: ").append(LabelMaker.getVeryShortDateString(getInDate(mother, c))).toString(), FontManagerUS.SSB10,
                            restStart + restWidth/2, iay, restWidth-restWidth/2, LINE_HEIGHT,
                            0, 0, null);
            drawRect(g, restStart + restWidth/2, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1) );
            iay += LINE_HEIGHT;

            LabelMaker.make(g, new StringBuffer(" ").append(mother.getCLLWLineString()).append(" ").toString(), FontManagerUS.SSB10,
                            restStart, iay, restWidth/2, LINE_HEIGHT,
                            0, 2, null);
            drawRect(g, restStart, iay, restStart + restWidth/2, iay + LINE_HEIGHT, mm(0.1) );
            Date pd = getPlugday(mother);
            // With no plug date the right half stays empty, but its frame is still drawn below.
            if(pd != null) {
                LabelMaker.make(g, new StringBuffer("PD: ").append(LabelMaker.getVeryShortDateString(pd)).toString(), FontManagerUS.SSB10,
                                restStart + restWidth/2, iay, restWidth-restWidth/2, LINE_HEIGHT,
                                0, 0, null);
            }
            drawRect(g, restStart + restWidth/2, iay, restStart + restWidth, iay + LINE_HEIGHT, mm(0.1) );

            akty += 3 * LINE_HEIGHT;
        }

        // Table header
        int yStartWurfTabelleHeader = akty;
        // Litter table columns: date (datw), born count (nbw1 + nbw2), father and mother eartags
        // (EARTAG_WIDTH_2 each), ending at ivRechts.
        int totwidth = ivRechts - ivLinks;
        int datw = EARTAG_WIDTH;
        // The leftover width is split in two with the odd pixel going to nbw2; for totwidth 190:
        // 190 - 51 - 96 = 43, so nbw1 = 21 and nbw2 = 22.
        int nbw1 = (totwidth - datw - EARTAG_WIDTH_2 - EARTAG_WIDTH_2) / 2;
        int nbw2 = totwidth - datw - EARTAG_WIDTH_2 - EARTAG_WIDTH_2 - nbw1;
        int x1 = ivLinks;
        int x2 = x1 + datw;
        int x3 = x2 + nbw1;
        int x4 = x3 + nbw2;
        int x5 = x4 + EARTAG_WIDTH_2;
        int x6 = ivRechts;
        // The header takes two rows: "Parents" spans the top row over both eartag columns, and the
        // sex signs sit in the second row.
        int yStartWurfZeilen   = yStartWurfTabelleHeader + 2 * LINE_HEIGHT;
        int y8 = yStartWurfTabelleHeader + LINE_HEIGHT;

        LabelMaker.make(g, "DOB", FontManagerUS.SSB10,
                        x1, yStartWurfTabelleHeader,
                        x2 - x1, yStartWurfZeilen - yStartWurfTabelleHeader,
                        0, 0, null);
        // "Born" spans both born sub-columns, x2 to x4.
        LabelMaker.make(g, "Born", FontManagerUS.SSB10,
                        x2, yStartWurfTabelleHeader,
                        x3 - x2 + x4 - x3, yStartWurfZeilen - yStartWurfTabelleHeader,
                        0, 0, null);
        String parentsString = "Parents";
        LabelMaker.make(g, parentsString, FontManagerUS.SSB10,
                        x4, yStartWurfTabelleHeader,
                        x5 - x4 + x6 - x5, y8 - yStartWurfTabelleHeader,
                        0, 0, null);
        LabelMaker.make(g, DefaultManager.getMale(), FontManagerUS.SSB10,
                        x4, y8,
                        x5 - x4, yStartWurfZeilen - y8,
                        0, 0, null);
        LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSB10,
                        x5, y8,
                        x6 - x5, yStartWurfZeilen - y8,
                        0, 0, null);

        // Table body
        int y = yStartWurfZeilen;
        // One row per litter: date, total born across x2 to x4, then the father and mother
        // eartags.
        for(int i = 0; i < wuerfe.size(); i++) {
            Wurf wurf = (Wurf) wuerfe.elementAt(i);
            LabelMaker.makeWithDate(g, wurf.ivDay, FontManagerUS.SSP10,
                                    ivLinks, y,
                                    x2 - x1, LINE_HEIGHT,
                                    0, 0, null);
            LabelMaker.make(g, wurf.ivNumBornTotal, FontManagerUS.SSP10,
                            x2, y,
                            x4 - x2, LINE_HEIGHT,
                            0, 0, null);
            Color back = null;
            // The father cell is colored only when the litter's father is the one shown in the
            // father block.
            if(father != null && wurf.ivFatherID == father.getLong("IDO_ID")) {
                back = Wurf.FATHER_COLORS[0];
            }
            // getJustEartag gives the numeric eartag or an empty string, never the full eartag
            // text.
            LabelMaker.make(g, getJustEartag(wurf.ivFatherID, c.getGroup()), FontManagerUS.SSP10,
                            x4, y,
                            x5 - x4, LINE_HEIGHT,
                            0, 0, back);
            back = null;
            // Only the first two females are checked, so litters of a third or later mother get no
            // mother color.
            if(females.size() > 0 && wurf.ivMotherID == ((Mouse) females.elementAt(0)).getLong("IDO_ID")) {
                back = Wurf.MOTHER_COLORS[0];
            } else if(females.size() > 1 && wurf.ivMotherID == ((Mouse) females.elementAt(1)).getLong("IDO_ID")) {
                back = Wurf.MOTHER_COLORS[1];
            }
            LabelMaker.make(g, getJustEartag(wurf.ivMotherID, c.getGroup()), FontManagerUS.SSP10,
                            x5, y,
                            x6 - x5, LINE_HEIGHT,
                            0, 0, back);
            y += LINE_HEIGHT;
        }

        // Line Grid
        g.setStroke(new BasicStroke((float) 1.0));
        // Vertical rules run from the first body row down to the bottom inset whatever the number
        // of litters, so rows under the last litter are ruled too.
        g.drawLine(x2, ivUnten, x2, yStartWurfZeilen);
        g.drawLine(x4, ivUnten, x4, yStartWurfZeilen);
        g.drawLine(x5, ivUnten, x5, yStartWurfZeilen);
        g.drawLine(x6, ivUnten, x6, yStartWurfZeilen);
        // Horizontal rules every LINE_HEIGHT from the first body row while ly <= ivUnten.
        for(int ly = yStartWurfZeilen; ly <= ivUnten; ly += LINE_HEIGHT) {
            g.drawLine(ivLinks, ly, ivRechts, ly);
        }

        // Main Outside Frame
        drawRect(g, x1, yStartWurfTabelleHeader, x2, yStartWurfZeilen, mm(0.8) );
        // Thick frames around the header cells, then the outer frame around the whole label last.
        drawRect(g, x2, yStartWurfTabelleHeader, x4, yStartWurfZeilen, mm(0.8) );
        drawRect(g, x4, yStartWurfTabelleHeader, x6, yStartWurfZeilen, mm(0.8) );
        drawRect(g, x6, yStartWurfTabelleHeader, ivRechts, yStartWurfZeilen, mm(0.8) );
        drawRect(g, ivLinks, ivOben, ivRechts, ivUnten, mm(0.8) );

    }




    /**
     * Takes two corners, not a width and height; it sets black and the given stroke on g, and they
     * stay set for later calls.
     */
    private static void drawRect(Graphics2D g, int ulx, int uly, int lrx, int lry, float width) {
        g.setColor(Color.black);
        g.setStroke(new BasicStroke(width));
        g.drawRect(ulx, uly, lrx - ulx, lry - uly);
    }

    /**
     * Also takes two corners; when col is null, the fill uses whatever paint makeFill set just
     * before.
     */
    private static void fillRect(Graphics2D g, int ulx, int uly, int lrx, int lry, Color col) {
        g.setColor(col);
        g.fillRect(ulx, uly, lrx - ulx, lry - uly);
    }


    /**
     * Stock layout: the same header as the breeding layout, then a table with sign, ID, birth date
     * and genotype columns for the mice now in the cage.
     */
    private void printStockCage(final Graphics2D g, final Cage c) {
        // Size of the Permission / Stock / Rackname line
        final int orLineHeight = mm(3.5);
        // How much space is reserved at the top for Comments and Types, including some Margin
        int platzFuerLines = 0;
        // The TextWrapComponent for the Types
        TextWrapComponent twc = null;

        String typs = AllgUtils.getTypeString(c, c.getActualMice(),
                                              0, true);
        if(typs.trim().length() != 0) {
            twc = new TextWrapComponent(typs, FontManagerUS.SSB10);
            twc.setSize(ivRechts - ivLinks - 2 * MIN_RAND, 100);
            twc.generateElements();
            platzFuerLines = twc.getAnzElements() * orLineHeight + 2 * MIN_RAND;
        }

        final int yObenNormal = ivLinks + CAGE_NUMBER_FIELD_HEIGHT + 2 * MIN_RAND;
        final int you = yObenNormal + platzFuerLines;

        // Makes the color stripe and the surrounding box and fills the area with color or a pattern
        makeFill(c, g, ivLinks, ivOben, ivRechts, you);
        drawRect(g, ivLinks, ivOben, ivRechts, you, mm(0.8) );

        // Draw the pre-printed area at the top and everything happening there.
        // First the cage number field
        LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16,
                        ivLinks + MIN_RAND, ivOben + MIN_RAND,
                        CAGE_NUMBER_FIELD_WIDTH, CAGE_NUMBER_FIELD_HEIGHT,
                        mm(0.8), 0, Color.white);

        final int orXStart = ivLinks + MIN_RAND + CAGE_NUMBER_FIELD_WIDTH + MIN_RAND;
        final int orBreite = (int)(ivWidth - 11.338582677165356) - orXStart;
        int ay = ivOben + MIN_RAND;
        String permission = c.getLicenseString("permiss.: ");
        if(permission != null) {
            LabelMaker.makeMitRandDrumrum(g, permission, FontManagerUS.SSB10,
                                          orXStart, ay - 1, orBreite, orLineHeight,
                                          0, 0, null);
        }
        ay += orLineHeight + mm(0.2);

        final int anzLineHeight = mm(4.2);
        StringBuffer sb = new StringBuffer();
        sb.append(c.getNumberOfMice()).append(" M / ").append(c.getOwnerStringOnlySingleEmailPreferred());
        String css = sb.toString();
        if(css != null && css.length() != 0) {
            LabelMaker.makeMitRandDrumrum(g, css, FontManagerUS.SSB14,
                                          orXStart, ay, orBreite, orLineHeight,
                                          0, 0, null);
        }
        ay += anzLineHeight + mm(0.2);

        String rackname = c.getRackName();
        if(rackname != null) {
            LabelMaker.makeMitRandDrumrum(g, rackname, FontManagerUS.SSB10,
                                          orXStart, ay + 1, orBreite, orLineHeight,
                                          0, 0, null);
        }
        ay += orLineHeight;

        ay = yObenNormal;
        if(twc != null) {
            for(java.util.Enumeration en = twc.getElements(); en.hasMoreElements(); ) {
                TextWrapElement twe = (TextWrapElement) en.nextElement();
                LabelMaker.makeMitRandDrumrum(g, twe.ivText, FontManagerUS.SSB10,
                                              ivLinks + MIN_RAND, ay + 1, ivRechts - ivLinks - 2 * MIN_RAND, orLineHeight,
                                              0, 0, null);
                ay += orLineHeight;
            }
        }

        int akty = you;
        // Header row height of the mouse table; rows below it use LINE_HEIGHT_STOCK.
        int hlh = mm(6.0);
        int signWidth = mm(4.0);
        int datw = EARTAG_WIDTH;
        int totwidth = ivRechts - ivLinks;
        // The genotype column gets the width left after sign, ID and date, and ends at ivRechts.
        int gtWidth = totwidth - signWidth - datw - EARTAG_WIDTH_2;
        int pos1 = 0;
        int pos2 = 0;
        int pos3 = 0;
        int pos4 = 0;
        pos1 = ivLinks;
        pos2 = pos1 + signWidth;
        pos3 = pos2 + EARTAG_WIDTH_2;
        pos4 = pos3 + datw;

        // The sign column has an empty header cell.
        LabelMaker.make(g, "", FontManagerUS.SSB11,
                        pos1, akty,
                        signWidth, hlh,
                        0, 0, null);
        LabelMaker.make(g, "ID", FontManagerUS.SSB11,
                        pos2, akty,
                        EARTAG_WIDTH_2, hlh,
                        0, 0, null);
        LabelMaker.make(g, "Born", FontManagerUS.SSB11,
                        pos3, akty,
                        datw, hlh,
                        0, 0, null);
        LabelMaker.make(g, "Genotype", FontManagerUS.SSB11,
                        pos4, akty,
                        gtWidth, hlh,
                        0, 0, null);
        // Thick frames around each header cell, the first starting at ivLinks.
        drawRect(g, ivLinks, akty, pos1, akty + hlh, mm(0.8) );
        drawRect(g, pos1, akty, pos2, akty + hlh, mm(0.8) );
        drawRect(g, pos2, akty, pos3, akty + hlh, mm(0.8) );
        drawRect(g, pos3, akty, pos4, akty + hlh, mm(0.8) );
        drawRect(g, pos4, akty, ivRechts, akty + hlh, mm(0.8) );

        int lineHeight = LINE_HEIGHT_STOCK;
        akty += hlh;
        int yVorMaeusen = akty;
        int yd = akty;
        java.util.Vector v = c.getActualMice();
        // The mice are sorted in place with MOUSE_ET_SORTER, so rows follow its order.
        java.util.Collections.sort(v, AllgUtils.MOUSE_ET_SORTER);
        for(int i = 0; i < v.size(); i++) {
            Mouse mausi = (Mouse) v.elementAt(i);
            String gts = mausi.getGenotype();
            // A null or "?" genotype prints as an empty cell; any other is padded with spaces.
            if(gts != null && !gts.equals("?")) {
                gts = new StringBuffer(" ").append(gts).append(" ").toString();
            } else {
                gts = "";
            }
            String ets = mausi.getCLLWEartagString("?", true, true);
            java.util.Date bds = getBirthday(mausi);
            int sex = mausi.getSex();
            // Sex 1 prints the male sign and 2 the female sign; any other value leaves the sign
            // cell empty.
            if(sex == 1) {
                LabelMaker.make(g, DefaultManager.getMale(), FontManagerUS.SSP10,
                                pos1, yd,
                                signWidth, lineHeight,
                                0, 0, null);
            } else if(sex == 2) {
                LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSP10,
                                pos1, yd,
                                signWidth, lineHeight,
                                0, 0, null);
            }

            LabelMaker.make(g, ets, FontManagerUS.SSP10,
                            pos2, yd,
                            EARTAG_WIDTH_2, lineHeight,
                            0, 0, null);

            LabelMaker.makeWithDate(g, bds, FontManagerUS.SSP10,
                            pos3, yd,
                            datw, lineHeight,
                            0, 0, null);

            LabelMaker.make(g, gts, FontManagerUS.SSP10,
                            pos4, yd,
                            gtWidth, lineHeight,
                            0, 2, null);

            yd += lineHeight;
        }
        // The grid ends at yd, the bottom of the last mouse row: one rule under the rows and
        // vertical rules at each column start up to the header, with no separators between rows.
        g.setStroke(new BasicStroke((float) 1.0));
        g.drawLine(ivLinks, yd, ivRechts, yd);
        g.drawLine(pos1, yd, pos1, yVorMaeusen);
        g.drawLine(pos2, yd, pos2, yVorMaeusen);
        g.drawLine(pos3, yd, pos3, yVorMaeusen);
        g.drawLine(pos4, yd, pos4, yVorMaeusen);

        // Outer frame around the whole label, drawn after all content.
        drawRect(g, ivLinks, ivOben, ivRechts, ivUnten, mm(0.8) );

    }



    /**
     * Null-safe: returns "" for a missing mouse.
     */
    private static String getGenotype(Mouse mausi) {
        if(mausi != null) {
            return mausi.getGenotype();
        }
        return "";
    }


    /**
     * Null-safe: returns "" for a missing mouse; otherwise the same eartag text as in the stock
     * table.
     */
    private static String getEartag(Mouse mausi) {
        if(mausi != null) {
            return mausi.getCLLWEartagString("?", true, true);
        }
        return "";
    }


    /**
     * An id of 0, an unknown mouse, or an eartag that is missing (default -1) or not positive all
     * give "".
     */
    private static String getJustEartag(long mausid, String group) {
        if(mausid != 0) {
            Mouse mausi = MouseManager.getMouse(mausid, group);
            if(mausi != null) {
                int et = mausi.getInt("MOS_EARTAG", -1);
                if(et > 0) {
                    return Integer.toString(et);
                }
            }
        }
        return "";
    }


    /**
     * Null-safe: returns null for a missing mouse, which the date formatting then receives.
     */
    private static java.util.Date getBirthday(Mouse mausi) {
        if(mausi != null) {
            return mausi.getDate("MOS_BIRTHDAY");
        }
        return null;
    }

    /**
     * Null-safe: returns null for a missing mouse; the mother block then leaves the plug-date cell
     * blank.
     */
    private static java.util.Date getPlugday(Mouse mausi) {
        if(mausi != null) {
            return mausi.getDate("MOS_PLUGDATE");
        }
        return null;
    }

    /**
     * The start date of the latest unfinished visit matching this mouse's and this cage's IDO_ID;
     * null if either is missing or no such visit exists.
     */
    private static java.util.Date getInDate(Mouse mausi, Cage cagi) {
        if(mausi != null && cagi != null) {
            Visit[] varr = (Visit[]) mausi.get("MOS_VISIT");
            if(varr != null) {
                Visit vis = Visit.findLatestUnfinishedVisit(varr, mausi.getLong("IDO_ID"), cagi.getLong("IDO_ID"));
                if(vis != null) {
                    return vis.ivStartDate;
                }
            }
        }
        return null;
    }

    private static void makeFill(final Cage c, final Graphics2D g,
                                 int links, int oben, int rechts, int unten) {
        // With no color the area is left unfilled; one plain color is filled directly; NULL_COLOR,
        // a MusterColor or several colors use a texture paint.
        Color[] ccol = c.getColor(0);
        if(ccol == null || ccol.length == 0) {
            // no color -> nothing to do
            return;
        } else if(ccol.length == 1 && ccol[0] != CageColorManager.NULL_COLOR && !(ccol[0] instanceof MusterColor)) {
            fillRect(g, links, oben, rechts, unten, ccol[0]);
        } else {
            Graphics2D g2d = g;
            // The texture spans rechts - links and is anchored at x = links, y = 0; fillRect is
            // then called with null so it keeps this paint.
            g2d.setPaint(CageDisplayManager.getTexture(links, 0, ccol, rechts - links, true));
            fillRect(g, links, oben, rechts, unten, null);
        }
    }



}
