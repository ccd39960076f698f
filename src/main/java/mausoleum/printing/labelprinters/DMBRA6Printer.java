/*
 * Draws A6 cage cards (105 x 148 mm) for a cage in one of four layouts picked by the mode passed
 * to the constructor: a general card listing the mice, a vas-stud card, a foster card and a
 * test-breeding card. simplePrint dispatches to one layout method, and each layout starts by
 * drawing the cage field at the top-left corner and a large right-aligned title or rack position
 * beside it. The three special layouts first sort the cage's sex-active mice into males and
 * females and print their card only for a fixed mix of sexes, otherwise a centred not-applicable
 * text. Every layout moves a running y coordinate down the card inside the margin box
 * ivLinks/ivRechts/ivOben/ivUnten, using shared helpers for placement, licence, age and experiment
 * lookups.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.BlockingCage;
import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.GroupColorManager;
import mausoleum.cage.colors.SexColor;
import mausoleum.experiment.Experiment;
import mausoleum.gui.MusterColor;
import mausoleum.gui.TextWrapComponent;
import mausoleum.gui.TextWrapElement;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManagerUS;
import mausoleum.license.License;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.Wurf;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.result.MResult;
import mausoleum.visit.Visit;

/**
 * Label printer for A6 cage cards with the layouts
 * normal, vas stud, foster and test breeding.
 */

public class DMBRA6Printer extends LabelPrinter {

    /**
     * Mode values accepted by the constructor; each selects one layout method in simplePrint.
     */
    public static final int MODE_NORMAL        = 1;
    public static final int MODE_VAS_STUD      = 2;
    public static final int MODE_FOSTER        = 3;
    public static final int MODE_TEST_BREEDING = 4;

    //~ A6: 105 x 148 mm


    private static final int CAGE_NUMBER_FIELD_WIDTH = mm(25.0);
    /**
     * Size of the cage field drawn at the top-left; the space right of it holds titles, rack
     * position and group box.
     */
    private static final int CAGE_NUMBER_FIELD_HEIGHT = mm(12.0);

    /**
     * Fonts paired with integer sizes; the sizes serve as line heights when advancing y past a
     * line of that font.
     */
    private static final Font VERY_BIG_FONT = FontManagerUS.SSB13;
    private static final Font BIG_FONT = FontManagerUS.SSB11;
    private static final int BIG_SIZE = 11;
    private static final Font MEDIUM_FONT = FontManagerUS.SSB10;
    private static final int MEDIUM_SIZE = 10;
    private static final Font SMALL_FONT_B = FontManagerUS.SSB09;
    private static final int SMALL_SIZE_B = 9;
    private static final Font SMALL_FONT = FontManagerUS.SSP8;
    private static final int SMALL_SIZE = 8;

    /**
     * Thin stroke for inner table lines and thick stroke for the frame and header lines of the
     * vas-stud table.
     */
    private static final Stroke DUENN_STROKE = new BasicStroke(0.1f);
    private static final Stroke DICK_STROKE = new BasicStroke(1.5f);


    /**
     * Sex labels from DefaultManager, used as the sex column text in the mouse table and as the
     * symbols in the mating tally rows.
     */
    private final String MALE = DefaultManager.getMale();
    private final String FEMALE = DefaultManager.getFemale();

    /**
     * MIN_RAND is the small gap between elements, RAND the outer margin on all four sides of the
     * card.
     */
    private static final int MIN_RAND = mm(2.0);
    private static final int RAND = mm(6.0);
    private static final int BREITE = mm(105.0);
    private static final int HOEHE = mm(148.0);
    
    /** Sorts mice by ascending eartag number.*/
    private static final Comparator MOUSE_EARTAG_SORTER = new Comparator() {
        // Mice without an eartag read as Integer.MAX_VALUE and so sort after all numbered mice;
        // for example eartags 12, none, 3 sort to 3, 12, none. Any non-Mouse pair compares as
        // equal.
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Mouse && o2 instanceof Mouse) {
                Mouse m1 = (Mouse)o1;
                Mouse m2 = (Mouse)o2;
                int i1 = m1.getInt("MOS_EARTAG", Integer.MAX_VALUE);
                int i2 = m2.getInt("MOS_EARTAG", Integer.MAX_VALUE);
                if (i1 < i2) {
                    return -1;
                } else if (i1 > i2) {
                    return 1;
                }
            }
            return 0;
        }
    };
    //=============================================


    private final int ivMode;

    /**
     * Printable box: the card inset by RAND on each side; all layouts place text relative to these
     * four bounds.
     */
    private final int ivLinks = RAND;
    private final int ivRechts = BREITE - RAND;
    private final int ivOben = RAND;
    private final int ivUnten = HOEHE - RAND;
    //=============================================

    //Constructor
    public DMBRA6Printer(int mode) {
        // The mode is kept so that getClone can build a copy with the same layout.
        ivMode = mode;
        ivLatePageGeneration = true;//Seiten werden evt erst zum Ausdrucken generiert

        //Set printername
        switch (ivMode) {
            // An unknown mode gets the plain name here, but simplePrint has no case for it and so
            // draws nothing.
            case MODE_VAS_STUD:
                ivName = "DRBM A6 Vas Stud";
                break;
            case MODE_FOSTER:
                ivName = "DRBM A6 Foster";
                break;
            case MODE_TEST_BREEDING:
                ivName = "DRBM A6 Testbreeding";
                break;
            case MODE_NORMAL:
            default:
                ivName = "DRBM A6";
                break;
        }
        // The page is the full A6 size; margins are applied by the layout code itself, which is
        // why the reserved borders below are all zero.
        ivWidth  = BREITE;
        ivHeight   = HOEHE;

        //Set minimum space that should not be used by label texts
        ivTop = 0;
        ivLeft = 0;
        ivBottom = 0;
        ivRight = 0;

        ivBackground = false;

        ivRotated = false;

        //Create the pageformat object
        PageFormatGenerator.createPageformatForLabelPrinter(this);
    }
    //================================================================================

    /**
     *get a fresh copy of this class
     */
    public LabelPrinter getClone() {
        // A new instance is built with the same mode, then copyValues carries over the settings
        // held by the base class.
        LabelPrinter clone = new DMBRA6Printer(ivMode);
        copyValues(clone);
        return clone;
    }
    //================================================================================

    public void simplePrint(Cage cage, Graphics g) {
        // A null cage or a BlockingCage yields a blank card.
        if (cage != null && !(cage instanceof BlockingCage)) {
            switch (ivMode) {
                case MODE_NORMAL:
                    simplePrintNormal(cage, g);
                    break;
                case MODE_VAS_STUD:
                    simplePrintVasStud(cage, g);
                    break;
                case MODE_FOSTER:
                    simplePrintFoster(cage, g);
                    break;
                case MODE_TEST_BREEDING:
                    simplePrintTestBreeding(cage, g);
                    break;
            }
        }
    }




    /**
     * In a mating cage only the sex-active mice are listed, males first and then females, each
     * part sorted by eartag; otherwise all current mice are sorted by eartag. The mating flag also
     * adds the tally rows further down.
     */
    private void simplePrintNormal(Cage cage, Graphics g) {
        //Paint box
        boolean isMating = false;
        int y = 0;
        int x = 0;
        int ty;
        int tx;
        Vector mice = null;
        if (cage.isMatingCage()) {
            isMating = true;
            Vector males = new Vector();
            Vector females = new Vector();
            mice = collectSexActiveMice(cage, males, females);
        } else {
            mice = cage.getActualMice();
            Collections.sort(mice, MOUSE_EARTAG_SORTER);
        }


        y = ivOben;
        x = ivLinks;
        drawPolygon(cage, g, x, y);
        // Width left of the printable box once the cage field is taken; passed along to
        // paintGruppe.
        tx = ivRechts - (x + CAGE_NUMBER_FIELD_WIDTH);
        g.setFont(BIG_FONT);
        g.setColor(Color.black);
        FontMetrics bigFM = g.getFontMetrics(BIG_FONT);
        FontMetrics mediumFM = g.getFontMetrics(MEDIUM_FONT);
        int bigascent = bigFM.getAscent();
        int mediumascent = mediumFM.getAscent();

        drawBigUR(cage.getRackPosString(""), g, x, y, BIG_FONT);

        //Paint Gruppenfarbe
        ty = y + BIG_SIZE + MIN_RAND;

        // Builds "[antag] owner group"; trim removes the space left behind when a part is empty.
        String gruppenDings = "";
        String tag = cage.getString("CAG_ANTAG", null);
        if (tag != null) {
            gruppenDings += "[" + tag + "] ";
        }
        gruppenDings += cage.getOwnerStringOnlySingleNamePreferred() + " ";
        gruppenDings += cage.getGroup();

        paintGruppe(g, cage, gruppenDings.trim(), tx, x, ty);

        //Paint line
        y += CAGE_NUMBER_FIELD_HEIGHT + MIN_RAND;
        g.setFont(BIG_FONT);
        g.setColor(Color.black);
        String line = "Line: " + cage.getPureMouseObjectString("", "", 7);
        g.drawString(line, x, y + bigascent);

        //Paint EC und EXP du jour
        y += BIG_SIZE + MIN_RAND;
        g.setFont(MEDIUM_FONT);
        // halbe is the midpoint of the printable width and serves as the width allowed for each of
        // the EC and experiment texts.
        int halbe = (ivRechts + ivLinks) / 2;
        int mitte = ivLinks + halbe ;

        //Zeichne EC
        String license = "EC: " + cage.getPureMouseObjectString("", "", 16);
        // Characters are dropped from the end one at a time until the EC text is narrower than
        // half the width minus a gap, so it cannot run into the experiment text.
        boolean bestimmtNochZuBreit = mediumFM.stringWidth(license) > halbe - MIN_RAND;
        while (bestimmtNochZuBreit) {
            license = license.substring(0, license.length() - 1);
            bestimmtNochZuBreit = mediumFM.stringWidth(license) > halbe - MIN_RAND;
        }
        g.drawString(license, x, y + mediumascent);

        //Zeichne Exp
        String experiments = "Exp: " + getExperiments(cage);
        // The experiment list is cut the same way, to half the width, and is drawn starting at
        // mitte.
        while (mediumFM.stringWidth(experiments) > halbe) {
            experiments = experiments.substring(0, experiments.length() - 1);
        }
        g.drawString(experiments, mitte, y + mediumascent);

        //Die Maeuse
        y += MEDIUM_SIZE + MIN_RAND;
        FontMetrics smallFM = g.getFontMetrics(SMALL_FONT);
        // Each mouse gets one row of four columns: sex, eartag, birth date and genotype.
        if (!mice.isEmpty()) {
            //Maeuse werden voellig schlicht Zeile fuer Zeile
            //gelistet mit Sex, ET, DOB, und Genotyp
            //also 4 Koplonnen
            g.setFont(SMALL_FONT);
            int smallascent = smallFM.getAscent();
            int lineH = SMALL_SIZE + 2;
            int herz = smallFM.getMaxAdvance();
            // values is indexed [column][mouse]; backs holds a pale sex colour per row, or null
            // when the sex is neither 1 nor 2, in which case that row has no background and no sex
            // text.
            String[][] values = new String[4][mice.size()];
            Color[] backs = new Color[mice.size()];

            //Daten herausfriemeln
            for (int i = 0; i < mice.size(); i++) {
                Mouse mouse = (Mouse)mice.elementAt(i);

                //Spalte Sex: 1 = male, 2 = female
                int sex = mouse.getSex();
                if (sex == 1) {
                    backs[i] = SexColor.MALE_VERY_LIGHT;
                    values[0][i] = MALE;
                } else if (sex == 2) {
                    backs[i] = SexColor.FEMALE_VERY_LIGHT;
                    values[0][i] = FEMALE;
                }

                //Spalte ET
                values[1][i] = mouse.getCLLWEartagString();

                //Spalte Geburtsdatum
                values[2][i] = mouse.getCLLWBirthDayString(true);

                //Spalte Genotyp
                values[3][i] = mouse.getGenotype(null);
            }

            //find max widths of columns
            int[] w = new int[4];
            // Each column is as wide as its widest text plus rl of padding on both sides; a
            // 40-unit widest eartag gives a 46-unit column. Null cells do not count toward the
            // width.
            int rl = 3;
            for (int col = 0; col < 4; col++) {
                w[col] = 0;
                for (int i = 0; i < mice.size(); i++) {
                    if (values[col][i] != null) {
                        int sw = (2 * rl + smallFM.stringWidth(values[col][i]));
                        if (sw > w[col]) w[col] = sw;
                    }
                }
            }

            //Ausgeben
            for (int i = 0; i < mice.size(); i++) {
                // x restarts at the left margin for each row and advances by the column widths, so
                // all rows share the same column positions.
                x = ivLinks;
                //Farbe auffuellen?
                if (backs[i] != null) {
                    g.setColor(backs[i]);
                    // The background spans the full printable width and is drawn before the text
                    // so that the text stays on top.
                    g.fillRect(x, y, ivRechts - ivLinks, lineH);
                    g.setColor(Color.black);
                }
                //Strings zeichnen
                for (int col = 0; col < 4; col++) {
                    if (values[col][i] != null) {
                        g.drawString(values[col][i], x + rl, y + smallascent);
                    }
                    x += w[col];
                }
                // Rows are SMALL_SIZE + 2 high, with one extra unit between rows.
                y += lineH + 1;
            }
        }

        //========================
        //Striche fuer die nachtraeglichen Eintraege, sofern Mating-Typ
        //========================
        y += MIN_RAND;
        if (isMating) {
            y += 2 * MIN_RAND;
            // macheStriche draws the hand-written tally rows and returns the y below them.
            y = macheStriche(g, y);
            y += MIN_RAND;
        }
        

        //cage parameter anzeigen
        String comment = cage.getString("CAG_COMMENT", null);
        if (comment != null) {
            comment = "Comment: " + comment;
            //Text umbrechen.
            g.setFont(SMALL_FONT);
            g.setColor(Color.black);
            // The comment is wrapped to the printable width; each element carries its own offset
            // relative to the block's start y.
            TextWrapComponent twc = new TextWrapComponent(comment, SMALL_FONT,
                                                        ivRechts - ivLinks,
                                                        1112);

            Enumeration en = twc.getElements();
            while (en.hasMoreElements()) {
                TextWrapElement twe = (TextWrapElement)en.nextElement();
                // An element is drawn only while the block's start y lies above the bottom margin,
                // and its offset is added to that start.
                if (y < ivUnten) {
                    g.drawString(twe.ivText, ivLinks + twe.ivX, y + twe.ivY);
                }
            }
        }
    }


    
    
   /**
    * Vas stud label.
    */

    private void simplePrintVasStud(Cage cage, Graphics g) {
        // Requires exactly one sex-active male and no females; then it prints the stud's details
        // and a table for mating records, otherwise the not-applicable text.
        int y = ivOben;
        int x = ivLinks;
        int ty = y;

        drawPolygon(cage, g, x, ty);
        drawBigUR("VAS-STUD", g, x, ty, VERY_BIG_FONT);
        // The rack position goes one very-big line below the "VAS-STUD" title, both right-aligned.
        ty += VERY_BIG_FONT.getSize() + 2;
        drawBigUR(cage.getRackPosString(""), g, x, ty, BIG_FONT);

        Vector males = new Vector();
        Vector females = new Vector();
        collectSexActiveMice(cage, males, females);

        if ((males.size() == 1) && (females.isEmpty())) {
            ty += VERY_BIG_FONT.getSize() + 2;

            Mouse stud = (Mouse)males.firstElement();
            int halbe = (ivRechts + ivLinks) / 2;
            int mitte = ivLinks + halbe;
            // tx is the left edge of the right-hand text column, one and a half cage-field widths
            // in from the right margin.
            int tx = ivRechts - 3 * CAGE_NUMBER_FIELD_WIDTH / 2;


            g.setFont(MEDIUM_FONT);
            showAtPos(g, "Eartag: " + stud.getCLLWEartagString(), tx, ty);
            ty += 12;
            showAtPos(g, "Vas date:", tx, ty);
            ty += 12;

            // Stepping back one row puts the EC text on the left side of the same row as "Vas
            // date:".
            ty -= 12;
            // The EC comes from the oldest male; with a single stud this is the stud itself,
            // unless its age reads as -1, in which case findOldest gives null and the text stays
            // empty.
            showAtPos(g, "EC: " + getLic1FromOldest(males, ""), x, ty);
            ty += 12;
            showAtPos(g, "Line: " + stud.getCLLWLineString(), x, ty);
            ty += 12;
            String bd = "";
            Mouse oldest = findOldest(males);
            if (oldest != null) {
                bd = oldest.getCLLWBirthDayString(true);
            }
            showAtPos(g, "birth date: " + bd, x, ty);
            // The birth date is taken from the oldest male, and the test-female label shares its
            // row.
            showAtPos(g, "setup with test female:", mitte - mm(15.0), ty);
            ty += 12;
            ty += 8;

            //Table with four date/plug column pairs
            int x0 = ivLinks;
            int x4 = ivRechts;
            int x2 = (x0 + x4) / 2;
            int x1 = (x0 + x2) / 2;
            int x3 = (x2 + x4) / 2;
            int x0a = (2 * x0 + 3 * x1) / 5;
            int x1a = (2 * x1 + 3 * x2) / 5;
            int x2a = (2 * x2 + 3 * x3) / 5;
            int x3a = (2 * x3 + 3 * x4) / 5;


            g.setFont(SMALL_FONT);
            // Header labels are centred in their cells two units below the table top.
            showCentered(g, "date", x0, x0a, ty + 2);
            showCentered(g, "date", x1, x1a, ty + 2);
            showCentered(g, "date", x2, x2a, ty + 2);
            showCentered(g, "date", x3, x3a, ty + 2);
            showCentered(g, "plug", x0a, x1, ty + 2);
            showCentered(g, "plug", x1a, x2, ty + 2);
            showCentered(g, "plug", x2a, x3, ty + 2);
            showCentered(g, "plug", x3a, x4, ty + 2);


            // Requires a Graphics2D to change the stroke; the previous stroke is saved and
            // restored at the end so later drawing is not affected.
            Graphics2D g2d = (Graphics2D)g;
            Stroke stroke = g2d.getStroke();

            int sty = ty; //start y of the table
            

            g2d.setStroke(DICK_STROKE);
            // Two thick lines frame the header row, whose height BIG_SIZE + 2 equals the 13-unit
            // row pitch used below.
            g.drawLine(x0, ty, x4, ty);
            g.drawLine(x0, ty + BIG_SIZE + 2, x4, ty + BIG_SIZE + 2);
            g2d.setStroke(DUENN_STROKE);
            // Thin row lines every 13 units until ty reaches the bottom margin; the step back
            // afterwards leaves ty on the last line drawn, which is then redrawn thick as the
            // table's bottom edge.
            while (ty < ivUnten) {
                g.drawLine(x0, ty, x4, ty);
                ty += 13;
            }
            ty -= 13;
            g2d.setStroke(DICK_STROKE);
            g.drawLine(x0, ty, x4, ty);

            g2d.setStroke(DUENN_STROKE);
            // Vertical lines run from the bottom line back up to the table top sty: thin lines
            // between date and plug, thick lines at the pair borders.
            g.drawLine(x0a, ty, x0a, sty);
            g.drawLine(x1a, ty, x1a, sty);
            g.drawLine(x2a, ty, x2a, sty);
            g.drawLine(x3a, ty, x3a, sty);

            g2d.setStroke(DICK_STROKE);
            g.drawLine(x0, ty, x0, sty);
            g.drawLine(x1, ty, x1, sty);
            g.drawLine(x2, ty, x2, sty);
            g.drawLine(x3, ty, x3, sty);
            g.drawLine(x4, ty, x4, sty);

            g2d.setStroke(stroke);

        } else {
            //N/A
            y += CAGE_NUMBER_FIELD_HEIGHT + MIN_RAND;
            g.setFont(BIG_FONT);
            g.setColor(Color.black);
            // The not-applicable text is centred between ivLeft, which the constructor sets to 0,
            // and the right margin.
            showCentered(g, Babel.get("NOTAPPLIC", "en"), (int)ivLeft, ivRechts, y);
        }
    }
    //== printVasStud ==========================================


    
    
   /**
    * Foster label.
    */

    private void simplePrintFoster(Cage cage, Graphics g) {
        // Requires exactly one sex-active female and no males; the card then holds her details,
        // blank fields for transfer data, method check circles, result fields and the cage
        // comment.
        int y = ivOben;
        int x = ivLinks;
        drawPolygon(cage, g, x, y);
        drawBigUR("FOSTER", g, x, y, VERY_BIG_FONT);
        y += VERY_BIG_FONT.getSize() + 2;
        drawBigUR(cage.getRackPosString(""), g, x, y, BIG_FONT);

        Vector males = new Vector();
        Vector females = new Vector();
        collectSexActiveMice(cage, males, females);

        if ((males.isEmpty()) && (females.size() == 1)) {

            Mouse foster = (Mouse)females.firstElement();
            int halbe = (ivRechts + ivLinks) / 2;
            int mitte = ivLinks + halbe;
            int tx = ivRechts - 3 * CAGE_NUMBER_FIELD_WIDTH / 2;
            // The right-hand column starts one very-big line below the rack position.
            int ty = y + VERY_BIG_FONT.getSize() + 2;

            g.setFont(MEDIUM_FONT);
            showAtPos(g, "Eartag: " + foster.getCLLWEartagString(), tx, ty);
            ty += 12;
            showAtPos(g, "Weight:", tx, ty);
            ty += 12;
            showAtPos(g, "Ethicom:", tx, ty);
            ty += 12;

            // The left column starts below the cage field; the later step back of 12 aligns EC
            // with the right-hand "Weight:" row.
            y += CAGE_NUMBER_FIELD_HEIGHT + MIN_RAND + BIG_SIZE + 2;
            y -= 12;
            showAtPos(g, "EC: " + getLic1FromOldest(females, ""), x, y);
            y += 12;
            showAtPos(g, "Line: " + foster.getCLLWLineString(), x, y);
            y += 12;
            showAtPos(g, "Embryo stage:", x, y);
            showAtPos(g, "# embryos:", tx, y);
            y += 12;
            showAtPos(g, "Transfer date:", x, y);
            showAtPos(g, "EDOB:", tx, y);
            y += 12;
            y += 4;
            g.drawLine(ivLinks, y, ivRechts, y);
            y += 4;

            // Each method option takes one third of the printable width, three options per row.
            int drittel = (int)((ivRechts - ivLinks) / 3.);
            int circSize = 10;
            int cSize = 6;
            int ctx = x;
            g.setFont(SMALL_FONT);
            // Each option is a small empty circle to be ticked by hand, with its label circSize
            // units to the right; the circle sits two units below the row top.
            g.drawArc(ctx, y + 2, cSize, cSize, 0, 360);
            showAtPos(g, "aggregation", ctx + circSize, y);
            ctx += drittel;
            g.drawArc(ctx, y + 2, cSize, cSize, 0, 360);
            showAtPos(g, "zygote injection", ctx + circSize, y);
            ctx += drittel;
            g.drawArc(ctx, y + 2, cSize, cSize, 0, 360);
            showAtPos(g, "IVF", ctx + circSize, y);
            ctx += drittel;
            y += 12;
            ctx = x;
            g.drawArc(ctx, y + 2, cSize, cSize, 0, 360);
            showAtPos(g, "blastocyst injection", ctx + circSize, y);
            ctx += drittel;
            g.drawArc(ctx, y + 2, cSize, cSize, 0, 360);
            showAtPos(g, "rederivation", ctx + circSize, y);
            ctx += drittel;
            g.drawArc(ctx, y + 2, cSize, cSize, 0, 360);
            showAtPos(g, "cryo_IVF", ctx + circSize, y);
            ctx += drittel;
            y += 12;
            y += 4;
            g.drawLine(ivLinks, y, ivRechts, y);
            y += 4;
            g.setFont(MEDIUM_FONT);
            showAtPos(g, "# pups:", x, y);
            showAtPos(g, "# chimaeras:", mitte, y);
            y += 12;
            showAtPos(g, "DOB:", x, y);
            y += 12;
            showAtPos(g, "Investigator:", x, y);
            showAtPos(g, "Unit:", tx, y);
            y += 12;

            String comment = cage.getString("CAG_COMMENT", null);
            if (comment != null) {
                y += 12;
                TextWrapComponent twc = new TextWrapComponent("Comment: " + comment,
                        MEDIUM_FONT,
                        ivRechts - ivLinks,
                        1112);
                // The wrapped comment paints at the origin, so the graphics origin is moved to the
                // block start and then moved back, keeping later coordinates unchanged.
                g.translate(x, y);
                twc.paint(g);
                g.translate(-x, -y);
            }
        } else {
            //N/A
            y += CAGE_NUMBER_FIELD_HEIGHT + MIN_RAND;
            g.setFont(BIG_FONT);
            g.setColor(Color.black);
            showCentered(g, Babel.get("NOTAPPLIC", "en"), (int)ivLeft, ivRechts, y);
        }

    }


    /**
     * Starts six units above the top margin, and the line across half the card height splits it
     * into two halves.
     */
    private void simplePrintTestBreeding(Cage cage, Graphics g) {
        int y = ivOben - 6;
        int x = ivLinks;

        g.drawLine(0, HOEHE / 2, BREITE, HOEHE / 2);

        drawPolygon(cage, g, x, y);
        drawBigUR("TESTBREEDING", g, x, y, VERY_BIG_FONT);
        y += VERY_BIG_FONT.getSize() + 2;
        drawBigUR(cage.getRackPosString(""), g, x, y, BIG_FONT);

        Vector males = new Vector();
        Vector females = new Vector();
        collectSexActiveMice(cage, males, females);

        // Requires exactly one sex-active male and one or two females; otherwise only the
        // not-applicable text is drawn.
        if ((males.size() == 1) && ((females.size() == 1) || (females.size() == 2))) {

            Mouse stud = (Mouse)males.firstElement();
            int tx = ivRechts - 4 * CAGE_NUMBER_FIELD_WIDTH / 2 - 12;
            int ty = y + VERY_BIG_FONT.getSize() + 2;

            g.setFont(MEDIUM_FONT);

            String date = "";
            String cageBefore = "";
            // The breeding date defaults to the start of the stud's last visit, and the previous
            // cage number comes from the visit before it; with fewer than two visits that number
            // stays empty.
            Visit[] visits = (Visit[])stud.get("MOS_VISIT");
            if (visits != null && visits.length != 0) {
                //Startdatum der letzten Visit
                date = DatumFormat.getJustDateString(visits[visits.length - 1].ivStartDate);
                //Kaefig der vorletzten Visit
                if (visits.length > 1) {
                    Visit prev = visits[visits.length - 2];
                    Cage pcage = CageManager.getCage(new Long(prev.ivCageID), stud.getGroup());
                    cageBefore = pcage.getNumber();
                }
            }

            //A single last visit of the males gives the breeding start
            Vector lastVisits = Mouse.getLastVisits(males);
            if (lastVisits != null && lastVisits.size() == 1) {
                Visit v = (Visit)lastVisits.firstElement();
                date = DatumFormat.getJustDateString(v.ivStartDate);
            }

            showAtPos(g, "Start breeding: " + date, tx, ty);
            ty += 12;
            showAtPos(g, "% chimera:", tx + 80, ty);
            ty += 12;

            y += CAGE_NUMBER_FIELD_HEIGHT + MIN_RAND;

            y -= 12;
            showAtPos(g, "EC: " + getLic1FromOldest(males, ""), x, y);
            y += 12;
            showAtPos(g, "Line chimera: " + stud.getCLLWLineString(), x, y);
            y += 12;

            // drittel adds the left margin to a third of the printable width; the three detail
            // columns x1..x3 are placed from it with fixed adjustments.
            int drittel = (int)(ivLinks + (ivRechts - ivLinks) / 3.);
            int x1 = x;
            int x2 = x1 + drittel + 12;
            int x3 = x2 + drittel - 28;
            showAtPos(g, "ET chimera: " + stud.getCLLWEartagString(), x1, y);
            showAtPos(g, "born: " + stud.getCLLWBirthDayString(true), x2, y);
            showAtPos(g, "orig. cage:" + cageBefore, x3, y);
            y += 12;

            y++;
            g.drawLine(ivLinks, y, ivRechts, y);
            y++;
            g.setFont(SMALL_FONT_B);

            // Females are sorted by eartag, so Female 1 has the lower eartag; a second block and
            // separator appear only when a second female exists.
            Mouse female1 = (Mouse)females.firstElement();
            showAtPos(g, "Female 1: " + female1.getCLLWStrainString(), x1, y);
            y += 10;
            showAtPos(g, "born: " + female1.getCLLWBirthDayString(true), x2, y);
            showAtPos(g, "eartag: " + female1.getCLLWEartagString(), x3, y);
            y += 10;

            y++;
            g.drawLine(ivLinks, y, ivRechts, y);
            y++;


            Mouse female2 = ((females.size() > 1) ? (Mouse)females.elementAt(1) : null);
            if (female2 != null) {
                showAtPos(g, "Female 2: " + female2.getCLLWStrainString(), x1, y);
                y += 11;
                showAtPos(g, "born: " + female2.getCLLWBirthDayString(true), x2, y);
                showAtPos(g, "eartag: " + female2.getCLLWEartagString(), x3, y);
                y += 10;

                y++;
                g.drawLine(ivLinks, y, ivRechts, y);
                y++;
            }

            showAtPos(g, "Investigator: ", x1, y);
            showAtPos(g, "Unit: ", x3, y);
            y += 12;

            //value-list
            int ir = 6;
            // The list width minus four 6-unit gaps is split 20/10/20/20/30 percent across five
            // columns; with gw = 500 the widths are 100, 50, 100, 100 and 150.
            int gw = ivRechts - ivLinks - 4 * ir;

            int w1 = (int)(gw * 0.2);
            int w2 = (int)(gw * 0.1);
            int w3 = (int)(gw * 0.2);
            int w4 = (int)(gw * 0.2);
            int w5 = (int)(gw * 0.3);

            int ux1 = x;
            int ux2 = ux1 + w1 + ir;
            int ux3 = ux2 + w2 + ir;
            int ux4 = ux3 + w3 + ir;
            int ux5 = ux4 + w4 + ir;

            // The third column is halved: the female count starts at ux3 and the male count at its
            // midpoint ux3a.
            int ux3a = (ux3 + ux4) / 2;

            g.setFont(SMALL_FONT);
            showAtPos(g, "Birth date", ux1, y);
            showAtPos(g, "#", ux2, y);
            showAtPos(g, "#\u2640", ux3, y);
            showAtPos(g, "#\u2642", ux3a, y);
            showAtPos(g, "DOW", ux4, y);
            showAtPos(g, "Weaned to cages", ux5, y);
            // Symbol widths let each count's blank line start right after its symbol.
            int fw = g.getFontMetrics().stringWidth("\u2640");
            int mw = g.getFontMetrics().stringWidth("\u2642");
            y += 2;
            // Three blank rows 18 units apart; each row draws a line per column and the two sex
            // symbols before their count lines.
            for (int i = 1; i <= 3; i++) {
                y += 18;
                g.drawLine(ux1, y, ux1 + w1, y);
                g.drawLine(ux2, y, ux2 + w2, y);
                g.drawString("\u2640", ux3, y);
                g.drawLine(ux3 + fw, y, ux3a - 4, y);
                g.drawString("\u2642", ux3a, y);
                g.drawLine(ux3a + mw, y, ux4 - ir, y);
                g.drawLine(ux4, y, ux4 + w4, y);
                g.drawLine(ux5, y, ux5 + w5, y);
            }


            String comment = cage.getString("CAG_COMMENT", null);
            if (comment != null) {
                y += 8;
                TextWrapComponent twc = new TextWrapComponent("Comment: " + comment,
                        SMALL_FONT,
                        ivRechts - ivLinks,
                        1112);
                g.translate(x, y);
                twc.paint(g);
                g.translate(-x, -y);
            }

        } else {
            //N/A
            y += CAGE_NUMBER_FIELD_HEIGHT + MIN_RAND;
            g.setFont(BIG_FONT);
            g.setColor(Color.black);
            showCentered(g, Babel.get("NOTAPPLIC", "en"), (int)ivLeft, ivRechts, y);
        }

    }


    //===================================================================================================
    //Some reusable methods
    //===================================================================================================


    /**
     * Centers a string place horizontally in the area spanned by lx and rx.
     *
     * @param lx left x boundary
     * @param rx right x boundary, must be more than lx
     */
    private static void showCentered(Graphics g, String s, int lx, int rx, int y) {
        // Centring example: lx = 0, rx = 100 and a text 40 wide gives x = 30. y is the top of the
        // text; the font ascent is added to reach the baseline.
        int sw = g.getFontMetrics().stringWidth(s);
        int x = (lx + rx - sw) / 2;
        g.drawString(s, x, y + g.getFontMetrics().getAscent());
    }


    private static void showAtPos(Graphics g, String s, int x, int y) {
        // y is the top of the text, as in showCentered, so callers can step rows by a fixed
        // height.
        g.drawString(s, x, y + g.getFontMetrics().getAscent());
    }


    /**
     * draw the usual mousecage polygon
     *
     * @param cage
     * @param g Graphics object
     * @param x top left x of polygon
     * @param y top left y of polygon
     */
    private static void drawPolygon(Cage cage, Graphics g, int x, int y) {
        // Usual tag: paint common mouse cage outline
        CageDisplayManager.fillCage(cage, g, x,  y,
                            CAGE_NUMBER_FIELD_WIDTH, CAGE_NUMBER_FIELD_HEIGHT,
                            null, 0);

        // The fill comes first so that the polygon drawn second lies on top of it; both use the
        // fixed cage-field size at x, y.
        CageDisplayManager.drawFilledCagePolygon(g, x, y,
                            CAGE_NUMBER_FIELD_WIDTH, CAGE_NUMBER_FIELD_HEIGHT);
    }
    //== drawPolygon ===========================================================




    private static Vector collectSexActiveMice(Cage cage, Vector males, Vector females) {
        //Baue eine separate Liste mit ausschlaggabenden Maeusen
        Wurf.findSexActiveMice(cage, null, males,  females, null);
        // The caller's male and female vectors are filled and sorted by eartag in place, and
        // callers read them directly; the returned vector joins them with males first.
        Vector mice = new Vector();
        Collections.sort(males, MOUSE_EARTAG_SORTER);
        Collections.sort(females, MOUSE_EARTAG_SORTER);
        mice.addAll(males);
        mice.addAll(females);
        return mice;
    }



    /**
     *@param mice a list of mice, can be null, can be empty
     */
    private static Mouse findOldest(Vector mice) {
        // Ages come from getAgeInDays(-1); since max starts at -1 and only a strictly greater age
        // wins, mice reading -1 are never picked, and among equal ages the first in list order
        // wins. Null, empty or all -1 input gives null.
        Mouse res = null;
        if (mice != null && !mice.isEmpty()) {
            int max = -1;
            for (Iterator iterator = mice.iterator(); iterator.hasNext();) {
                Mouse mouse = (Mouse)iterator.next();
                int age = mouse.getAgeInDays(-1);
                if (age > max) {
                    max = age;
                    res = mouse;
                }
            }
            return res;
        } else {
            return res;
        }
    }



    /**
     * Get {@link License#getBrowseNameWITHOUTServicePrefix()}
     * from the oldest of the Mice, or defVal if no license is found
     *@param mice a list of mice, can be null, can be empty.
     */
    private static String getLic1FromOldest(Vector mice, String defVal) {
        // Returns defVal when there is no oldest mouse, no licence id on it, or no licence object
        // for that id.
        String lic = defVal;
        Mouse oldest = findOldest(mice);
        if (oldest != null) {
            // Get Lic number of oldest
            Long licid =  (Long)oldest.get("MOS_LICID");
            if (licid != null) {
                License license = (License)ObjectStore.getClientObject(16, licid.longValue(), oldest.getGroup());
                if (license != null) {
                    lic = license.getBrowseNameWITHOUTServicePrefix();
                }
            }
        }
        return lic;


    }


    /**
     * Draw large right aligned descriptor
     *
     * @param rackbezeichner the rack description to show
     * @param g Graphics
     * @param x start x position
     * @param y start y position
     */
    private void drawBigUR(String rackbezeichner, Graphics g, int x, int y, Font font) {
        // A null descriptor draws nothing.
        if (rackbezeichner != null) {
            g.setFont(font);
            g.setColor(Color.black);

            FontMetrics fm = g.getFontMetrics();
            // If the text fits into the space right of the cage field it is right-aligned to the
            // right margin; otherwise it starts right after the field. With 200 units of space, a
            // 150-wide text starts at ivRechts - 150.
            int rechtsPlatz = ivRechts - (x + CAGE_NUMBER_FIELD_WIDTH);
            int sw = fm.stringWidth(rackbezeichner);
            if (sw < rechtsPlatz) {
                g.drawString(rackbezeichner, ivRechts - sw, y + fm.getAscent());
            } else {
                g.drawString(rackbezeichner, x + CAGE_NUMBER_FIELD_WIDTH, y + fm.getAscent());
            }
        }
    }




    private void paintGruppe(Graphics g, Cage cage, String gruppenDings, int rechtsPlatz, int x,int ty) {
        g.setFont(BIG_FONT);
        // The box is the text width plus MIN_RAND of padding on each side, right-aligned at the
        // right margin; if that would start left of the cage field plus a gap, the left edge is
        // clamped there and the box runs to the right margin.
        int sw = g.getFontMetrics().stringWidth(gruppenDings);
        int fx = ivRechts - sw - 2*MIN_RAND;
        int fw = ivRechts - fx;
        int fh = BIG_FONT.getSize() + 2*MIN_RAND;
        if (fx < ivLinks + CAGE_NUMBER_FIELD_WIDTH + MIN_RAND) {
            fx = ivLinks + CAGE_NUMBER_FIELD_WIDTH + MIN_RAND;
            fw = ivRechts - fx;
        }

        // With no group colour the box gets no background; a MusterColor fills the area through
        // its own fill, other colours through fillRect.
        Color gcol = GroupColorManager.getColor(cage.getGroup());
        if (gcol != null) {
            if (gcol instanceof MusterColor) {
                MusterColor mc = (MusterColor)gcol;
                mc.fill(fx, ty, fw, fh, g);
                g.setColor(Color.black);
            } else {
                g.setColor(gcol);
                g.fillRect(fx, ty, fw, fh);
                g.setColor(Color.black);
            }
        }

        //weisser Umriss, darauf schwarzer Text
        int xx = fx + MIN_RAND;
        int yy = ty + MIN_RAND + g.getFontMetrics().getAscent();
        g.setColor(Color.white);
        g.drawString(gruppenDings, xx-1, yy-1);
        g.drawString(gruppenDings, xx-1, yy+1);
        g.drawString(gruppenDings, xx+1, yy-1);
        g.drawString(gruppenDings, xx+1, yy+1);
        g.setColor(Color.black);
        g.drawString(gruppenDings, xx, yy);
    }





    // Macht eine Zucht- bzw. Matingcage noch Striche fuer Bedarf in der Zukunft eintragen
    private int macheStriche(Graphics g, int y) {
        // Draws five rows, each split into a left half starting at the left margin and a right
        // half ending at the right margin, every half holding blank lines and the two sex symbols
        // for hand entries.
        g.setFont(SMALL_FONT);
        FontMetrics fm = g.getFontMetrics();
        int lh = 15;
        int grosseLuecke = 4 * MIN_RAND;
        int pw = (ivRechts - ivLinks - grosseLuecke) / 2; //Breite einer Kaefighaelfte
        int fsw = fm.stringWidth(FEMALE); //weite weibchensymbol
        int msw = fm.stringWidth(MALE);   //weite maennchensymbol
        // ssw is one line unit: the half width pw minus both symbol widths and two gaps, divided
        // by six, because each half uses 3 + 1 + 1 + 1 line units.
        int ssw = (pw - fsw - msw - 2 * MIN_RAND) / 6; //Weite eines Strichs-1-space
        int osw = 6 * ssw + 2 * MIN_RAND + fsw + msw; //Gesamtweite einer Zeile je Haelfte

        int lx = ivLinks;
        // The right half starts osw before the right margin, so both halves are the same width and
        // the right one ends flush with the margin.
        int rx = ivRechts - osw;
        // Lines and symbols share the baseline y + ey, the font's maximum ascent below the row
        // top.
        int ey = fm.getMaxAscent();

        for (int i = 0; i < 5; i++) {
            //linke und rechte Haelfte
            int xo = 0;
            g.drawLine(lx + xo, y + ey, lx + xo + 3 * ssw, y + ey);
            g.drawLine(rx + xo, y + ey, rx + xo + 3 * ssw, y + ey);
            xo += 3 * ssw + MIN_RAND;
            g.drawLine(lx + xo, y + ey, lx + xo + 1 * ssw, y + ey);
            g.drawLine(rx + xo, y + ey, rx + xo + 1 * ssw, y + ey);
            xo += 1 * ssw + MIN_RAND;
            g.drawString(MALE, lx + xo, y + ey);
            g.drawString(MALE, rx + xo, y + ey);
            xo += fsw;
            g.drawLine(lx + xo, y + ey, lx + xo + 1 * ssw, y + ey);
            g.drawLine(rx + xo, y + ey, rx + xo + 1 * ssw, y + ey);

            xo += 1 * ssw;
            g.drawString(FEMALE, lx + xo, y + ey);
            g.drawString(FEMALE, rx + xo, y + ey);
            xo += msw;
            g.drawLine(lx + xo, y + ey, lx + xo + 1 * ssw, y + ey);
            g.drawLine(rx + xo, y + ey, rx + xo + 1 * ssw, y + ey);

            // Each row advances 15 units; the returned y lies below all five rows.
            y += lh;
        }
        return y;
    }








    /**
     * Get the experiments string from cage,
     * @param cage a Cage
     * @return a String, never null
     */
    private String getExperiments(Cage cage) {
        // The TreeSet drops duplicate experiment names and keeps them alphabetical.
        TreeSet ts = new TreeSet();
        Vector mice = cage.getActualMice();
        if (mice != null) {
            //fuer diese Tiere finde die Experimente ihrer Resultate
            for (Iterator iter = mice.iterator(); iter.hasNext();) {
                Mouse mouse = (Mouse)iter.next();
                //zuerst die mresults auf vorhandensein Pruefen
                Vector rfm = (Vector)mouse.get("MOS_MRESULTS");
                if (rfm != null) {
                    for (Iterator iterator = rfm.iterator(); iterator.hasNext();) {
                        MResult mres = (MResult)iterator.next();
                        Experiment exp = mres.getExperiment(mouse.getGroup());
                        if (exp != null) {
                            ts.add(exp.getName());
                        }
                    }
                }
            }
            // An empty name is removed so that no stray separator appears in the joined text.
            ts.remove("");
            if (!ts.isEmpty()) {
                // Names are joined with ", "; for experiments B, A and A the result is "A, B". A
                // cage with no current mice, no results or no experiments gives "".
                StringBuffer licsb = new StringBuffer();
                for (Iterator iter = ts.iterator(); iter.hasNext();) {
                    licsb.append((String)iter.next());
                    if (iter.hasNext()) {
                        licsb.append(", ");
                    }
                }
                return licsb.toString();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }


}
