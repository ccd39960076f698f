/*
 * Draws one cage label for a rotated label printer, choosing between a breeding layout and a stock
 * layout for the cage. The public entry point simplePrint sends mating cages to printMatingCage
 * and all other cages to printStockCage. printMatingCage also falls back to the stock layout when
 * no litter list can be collected. Both layouts first draw the same colour-filled header:
 * cage-number box, licence, mouse count with owner, rack name and wrapped type text. The mating
 * layout then draws parent blocks and a litter table; the stock layout draws one row per mouse.
 * The edge fields set in the constructor frame every drawing step.
 */
package mausoleum.printing.labelprinters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Date;
import java.util.Enumeration;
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

/**
 * Label printer whose page size, margins and rotation are fixed in the constructor; all geometry
 * below is in the integer units the drawing code passes to Graphics2D.
 */
public class DMBRDymoPrinter 
    extends LabelPrinter
{

    private static final int EARTAG_WIDTH = 42;
    /**
     * Width of the ID column in the stock table and of each parent column in the litter table;
     * with the constructor's values two of these (78) plus the 42-wide DOB column leave 33 for
     * "Born".
     */
    private static final int EARTAG_WIDTH_2 = 39;
    
    /**
     * Row height of the parent blocks and of the stock-cage mouse rows; each parent block is two
     * such rows (26) tall.
     */
    private static final int LINE_HEIGHT = 13; 
    private static final int LINE_HEIGHT_STOCK = 13; 

    /**
     * Size of the framed cage-number box in the header's top-left corner; its height also sets
     * where the wrapped type text starts.
     */
    private static final int CAGE_NUMBER_FIELD_WIDTH = mm(17.0); 
    private static final int CAGE_NUMBER_FIELD_HEIGHT = mm(10.0); 

    /**
     * Inner padding between the header frame and the text boxes inside it, applied on both sides
     * of each box.
     */
    private static final int MIN_RAND = mm(2.0);
    private static final double RAND = 1.5;
    
    /**
     * Frame edges computed once in the constructor; ivRechts and ivUnten are the page size minus
     * the 1.5 mm margin, truncated to int.
     */
    private int ivLinks = 0;
    private int ivRechts = 0;
    private int ivOben = 0;
    private int ivUnten = 0;
    
    /**
     * Sets the fixed page size and zero insets, then builds the page format; the generator is
     * handed this printer, so the fields must already be set when it runs.
     */
    public DMBRDymoPrinter()
    {
        ivLatePageGeneration = true;
        ivName = "DRBM Dymo";
        ivWidth = 161.5748031496063;
        ivHeight = 269.2913385826772;
        ivTop = 0.0;
        ivLeft = 0.0;
        ivBottom = 0.0;
        ivRight = 0.0;
        ivBackground = false;
        ivRotated = true;

        PageFormatGenerator.createPageformatForLabelPrinter(this);

        // Rand von 1,5 mm (in Punkten) an allen Seiten
        ivLinks = 4;
        // With the width above, 161.57 - 4.25 = 157.32 truncates to 157, so the drawable width is
        // 157 - 4 = 153.
        ivRechts = (int)(ivWidth - 4.251968503937008);
        ivOben = 4;
        // Likewise 269.29 - 4.25 = 265.04 gives a bottom edge of 265; the litter grid and stock
        // frame run down to this line.
        ivUnten = (int)(ivHeight - 4.251968503937008);
    }

    /**
     * Builds a fresh instance, so the constructor recomputes the frame edges, then copies the
     * inherited settings onto it with copyValues.
     */
    public LabelPrinter getClone()
    {
        LabelPrinter ret = new DMBRDymoPrinter();
        copyValues(ret);
        return ret;
    }    

    /**
     * Reports rotation unconditionally, independent of the ivRotated field.
     */
    public boolean isRotated()
    {
        return true;
    }

    /**
     * Casts the supplied Graphics to Graphics2D because both layouts need setStroke and setPaint.
     */
    public void simplePrint(Cage cage, Graphics origG)
    {
        if(cage.isMatingCage())
        {
            printMatingCage((Graphics2D)origG, cage); 
        }
        else
        {
            printStockCage((Graphics2D)origG, cage); 
        }
    }



    /**
     * Lays out a breeding cage: shared header, one block for a single father, one block per
     * mother, then a litter table whose rows and grid fill the label to its bottom edge.
     */
    private void printMatingCage(Graphics2D g, Cage c)
    {

        // Matings als Vektor sammeln
        Vector males = new Vector();
        Vector females = new Vector();

        // Fills males and females with the cage's parents as a side effect and returns the
        // litters; the two vectors are read below both for the parent blocks and for highlighting
        // parents in litter rows.
        Vector wuerfe =
            Wurf.collectWuerfeForPrinters(c,
                                          males,
                                          females,
                                          false,
                                          1,
                                          2,
                                          null,
                                          false,
                                          false,
                                          false,
                                          true,
                                          true,
                                          false,
                                          true,
                                          false,
                                          false,
                                          false); 

        // No litter list means the breeding layout has nothing to show, so the cage is drawn as a
        // stock cage instead.
        if(wuerfe == null)
        {
            printStockCage(g, c);
            return;
        }

        //
        // --- Header generieren Zeilen zaehlen ---
        //

        final int orLineHeight = mm(3.5);

        int platzFuerLines = 0;

        TextWrapComponent twc = null;
            
        // Type text for the cage's current mice; when it is blank no wrap component is made and
        // the header gets no extra height.
        String typs = AllgUtils.getTypeString(c, c.getActualMice(), 0, true);
        if(typs.trim().length() != 0)
        {
            twc = 
                new TextWrapComponent(typs,
                                      FontManagerUS.SSB09); // "SSB09"


            // The wrap width is the frame width minus padding on both sides; the element count
            // that follows sets the header height.
            twc.setSize(ivRechts - ivLinks - 2 * MIN_RAND, 100);
            twc.generateElements();
            // Each wrapped line adds orLineHeight, plus padding above and below; for example three
            // lines give 3 * orLineHeight + 2 * MIN_RAND.
            platzFuerLines = twc.getAnzElements() * orLineHeight + 2 * MIN_RAND;
        }

        //
        // Header vorgenerieren
        //
        int yObenNormal = ivLinks + CAGE_NUMBER_FIELD_HEIGHT + 2 * MIN_RAND;

        // Bottom of the header: below the number box and its padding, plus the space reserved for
        // the wrapped lines.
        int you = yObenNormal + platzFuerLines;
        //
        // aussen-rand
        //
        makeFill(c, g, ivLinks, ivOben, ivRechts, you); 
        drawRect(g, ivLinks, ivOben, ivRechts, you, mm(0.8)); 

        // The cage number gets a white background (last argument), so it stays readable on a
        // coloured or patterned fill.
        LabelMaker.make
            (g,
             c.getNumberString(), // "Cage-ID
             FontManagerUS.SSB12, // "SSB12"
             ivLinks + MIN_RAND,
             ivOben + MIN_RAND,
             CAGE_NUMBER_FIELD_WIDTH,
             CAGE_NUMBER_FIELD_HEIGHT,
             mm(0.8),
             0,
             Color.white);

        //
        // erste Textzeile: Lizenz
        //
        int orXStart = ivLinks + MIN_RAND + CAGE_NUMBER_FIELD_WIDTH + MIN_RAND;
        // Right-hand text column runs from just past the number box to the right frame edge, which
        // this expression equals.
        int orBreite = (int)(ivWidth - 4.251968503937008) - orXStart;
        int ay = ivOben + MIN_RAND;
                
        // Licence line is drawn only when the cage returns one; the prefix is passed in for the
        // cage to prepend.
        String permission = c.getLicenseString("permiss.: ");
        if(permission != null)
        {
            LabelMaker.makeMitRandDrumrum
                (g,
                 permission,
                 FontManagerUS.SSB09,  // "SSB09"
                 orXStart,
                 ay - 1,
                 orBreite,
                 orLineHeight,
                 0,
                 0, null);
        }

        //
        // zweite Textzeile: owner
        //
        ay += orLineHeight + mm(0.2);
        // The owner line advances by this larger step rather than orLineHeight, leaving more room
        // below the SSB12 text than the SSB09 lines get.
        int anzLineHeight = mm(4.2);

        // Text is the mouse count followed by " M / " and the owner, so it is never empty and
        // always drawn.
        String css = 
            ""
            + c.getNumberOfMice()
            + " M / "
            + c.getOwnerStringOnlySingleEmailPreferred();
                

        if(css != null && css.length() != 0)
        {
            LabelMaker.makeMitRandDrumrum
                (g,
                 css,
                 FontManagerUS.SSB12, // "SSB12"
                 orXStart,
                 ay,
                 orBreite,
                 orLineHeight,
                 0,
                 0, null);
        }

        //
        // dritte Zeile: Name
        //
        ay += anzLineHeight + mm(0.2);

        String rackname = c.getRackName();
        if(rackname != null)
        {
            LabelMaker.makeMitRandDrumrum
                (g,
                 rackname,
                 FontManagerUS.SSB09, // "SSB09"
                 orXStart,
                 ay + 1,
                 orBreite,
                 orLineHeight,
                 0,
                 0, null);
        }

        //
        // und drunter: Notizen
        //
        ay += orLineHeight;

        // The wrapped type lines restart below the number box and span the full frame width,
        // inside the header height reserved for them.
        ay = yObenNormal;
        if(twc != null)
        {
            TextWrapElement twe;
            Enumeration en = twc.getElements();
            while(en.hasMoreElements())
            {
                twe = (TextWrapElement)en.nextElement();
                LabelMaker.makeMitRandDrumrum
                    (g,
                     twe.ivText,
                     FontManagerUS.SSB09, // "SSB09"
                     ivLinks + MIN_RAND,
                     ay + 1,
                     ivRechts - ivLinks - 2 * MIN_RAND,
                     orLineHeight,
                     0,
                     0, null);
                ay += orLineHeight;
            }
        }


        //
        // Matings: Vatertiere
        //
        int akty = you;

        // The left 42 units hold the sex sign and eartag; the rest holds genotype and line. With
        // the constructor's values restWidth = 157 - 4 - 42 = 111.
        int signWith = 42; // "Male" / "Female"
        int restWidth = ivRechts - ivLinks - signWith;
        int restStart = ivLinks + 42; // "Male" / "Female"

        Mouse father = null;
        // A father block is drawn only when exactly one male was collected; with none or several,
        // father stays null and no father highlight appears in the litter rows.
        if(males.size() == 1)
        {
            father = (Mouse)males.elementAt(0);
            LabelMaker.make
                (g,
                 DefaultManager.getMale(), // "M" / "F"
                 FontManagerUS.SSB11, // "SSB11"
                 ivLinks,
                 akty,
                 42, // "Male" / "Female",
                 LINE_HEIGHT,
                 0,
                 0, null);

            // Eartag cell is drawn with the first father colour as background, matching the
            // highlight used for his litters below.
            LabelMaker.make
                (g,
                 getEartag(father),
                 FontManagerUS.SSB09, // "SSB09"
                 ivLinks,
                 akty + LINE_HEIGHT,
                 42, // "Male" / "Female",
                 LINE_HEIGHT,
                 0,
                 0,
                 Wurf.FATHER_COLORS[0]); 

            drawRect
                (g,
                 ivLinks,
                 akty,
                 ivLinks + 42, // "Male" / "Female", 
                 akty + LINE_HEIGHT,
                 mm(0.1));
            drawRect
                (g,
                 ivLinks,
                 akty,
                 ivLinks + 42, // "Male" / "Female" 
                 akty + 2 * LINE_HEIGHT,
                 mm(0.1));
            // Heavy frame around the whole two-row parent block, drawn after the thin cell
            // borders.
            drawRect(g, ivLinks, akty, ivRechts, akty + 2 * LINE_HEIGHT, mm(0.8)); 

            //
            // im Falle eines Vaters: Genotyp ...
            //
            int iay = akty;

            LabelMaker.make
                (g,
                 " " + getGenotype(father) + " ",
                 FontManagerUS.SSB09, // "SSB09"
                 restStart,
                 iay,
                 restWidth,
                 LINE_HEIGHT,
                 0,
                 2, null);
            drawRect
                (g,
                 restStart,
                 iay,
                 restStart + restWidth,
                 iay + LINE_HEIGHT,
                 mm(0.1));

            // ... und Linie
            iay += LINE_HEIGHT;

            LabelMaker.make
                (g,
                 " " + father.getCLLWLineString() + " ",
                 FontManagerUS.SSB09, // "SSB09"
                 restStart,
                 iay,
                 restWidth,
                 LINE_HEIGHT,
                 0,
                 2, null);
            drawRect
                (g,
                 restStart,
                 iay,
                 restStart + restWidth,
                 iay + LINE_HEIGHT,
                 mm(0.1));

            // Moves the cursor past the father block so the mother blocks start directly below it.
            akty += 2 * LINE_HEIGHT;
        }
            
        //
        // im Falle einer Mutter (oder mehrerer): Genotyp ...
        //
        for(int i = 0; i < females.size(); i++)
        {
            Mouse mother = (Mouse)females.elementAt(i);
            LabelMaker.make
                (g,
                 DefaultManager.getFemale(), // "M" / "F"
                 FontManagerUS.SSB11, // "SSB11"
                 ivLinks,
                 akty,
                 42, // "Male" / "Female"
                 LINE_HEIGHT,
                 0,
                 0, null);

            LabelMaker.make
                (g,
                 getEartag(mother),
                 FontManagerUS.SSB09, // "SSB09"
                 ivLinks,
                 akty + LINE_HEIGHT,
                 42, // "Male" / "Female"
                 LINE_HEIGHT,
                 0,
                 0,
                 Wurf.MOTHER_COLORS[i % Wurf.MOTHER_COLORS.length]);

            drawRect
                (g,
                 ivLinks,
                 akty,
                 ivLinks + 42, // "Male" / "Female"
                 akty + LINE_HEIGHT,
                 mm(0.1));
            drawRect
                (g,
                 ivLinks,
                 akty,
                 ivLinks + 42, // "Male" / "Female"
                 akty + 2 * LINE_HEIGHT,
                 mm(0.1));
            drawRect(g, ivLinks, akty, ivRechts, akty + 2 * LINE_HEIGHT, mm(0.8));
            
            int iay = akty;
            LabelMaker.make
                (g,
                 " " + getGenotype(mother) + " ",
                 FontManagerUS.SSB09, // "SSB09"
                 restStart,
                 iay,
                 restWidth,
                 LINE_HEIGHT,
                 0,
                 2, null);
            drawRect
                (g,
                 restStart,
                 iay,
                 restStart + restWidth,
                 iay + LINE_HEIGHT,
                 mm(0.1));

            // ... und Linie
            iay += LINE_HEIGHT;
            // The mother's line cell takes only half the remaining width, so the plug date can sit
            // beside it: with restWidth 111, the line gets 55 and the date 56.
            LabelMaker.make
                (g,
                 " " + mother.getCLLWLineString() + " ",
                 FontManagerUS.SSB09, // "SSB09"
                 restStart,
                 iay,
                 restWidth / 2,
                 LINE_HEIGHT,
                 0,
                 2, null);
            drawRect
                (g,
                 restStart,
                 iay,
                 restStart + restWidth / 2,
                 iay + LINE_HEIGHT,
                 mm(0.1));

            // Plug-date text is drawn only when the mother has one, but the cell border is drawn
            // either way so the grid stays complete.
            Date pd = getPlugday(mother);
            if(pd != null)
            {
                LabelMaker.make
                    (g,
                     "PD: " + LabelMaker.getDateString(pd), // "PD: 2017-06-10"
                     FontManagerUS.SSB09, // "SSB09"
                     restStart + restWidth / 2,
                     iay,
                     restWidth - restWidth / 2,
                     LINE_HEIGHT,
                     0,
                     0, null);
            }
            drawRect
                (g,
                 restStart + restWidth / 2,
                 iay,
                 restStart + restWidth,
                 iay + LINE_HEIGHT,
                 mm(0.1));

            akty += 2 * LINE_HEIGHT; 
        }
        
        // Litter table header is two bands: "DOB" and "Born" span both, "Parents" spans the top
        // band and the M/F sub-headings the lower one.
        int headerHeight = 14; // "DOB" bis zu Zeile mit "Parents"
        int yubw1 = 14; // "Mother" || "Father" bis Parent ID
            
        int yStartWurfTabelleHeader = akty;
        int yStartWurfZeilen = yStartWurfTabelleHeader + headerHeight + yubw1;
        int y8 = yStartWurfTabelleHeader + headerHeight;

        // Wurf DOB   Born    Parents
        //           male female male female

        int datw = 42; // "DOB"
        int totwidth = ivRechts - ivLinks;
        // Splits the width left after DOB and the two parent columns; with width 153 that leaves
        // 33, so nbw1 = 16 and nbw2 = 17 and no unit is lost to rounding.
        int nbw1 = (totwidth - datw - EARTAG_WIDTH_2 - EARTAG_WIDTH_2) /  2; // "Born"
        int nbw2 = totwidth - datw - EARTAG_WIDTH_2 - EARTAG_WIDTH_2 - nbw1; // "Born"
            
        // Column edges with the constructor's values: x3 = 46, x5 = 79, x5a = 118 and x6 = 157,
        // the right frame edge.
        int x3 = ivLinks + datw; // vor "Born"
        int x5 = x3 + nbw1 + nbw2; // vor "Parents"
        int x5a = x5 + EARTAG_WIDTH_2; // vor "Female"
        int x6 = ivRechts; // rechter Rand

        LabelMaker.make
            (g,
             "DOB",
             FontManagerUS.SSB09, // "SSB09"
             ivLinks,
             yStartWurfTabelleHeader,
             datw,
             yStartWurfZeilen - yStartWurfTabelleHeader,
             0,
             0, null);

        LabelMaker.make
            (g,
             "Born",
             FontManagerUS.SSB09, // "SSB09 "
             x3,
             yStartWurfTabelleHeader,
             nbw1 + nbw2,
             yStartWurfZeilen - yStartWurfTabelleHeader,
             0,
             0, null);

        LabelMaker.make
            (g,
             "Parents",
             FontManagerUS.SSB09, // "SSB09 "
             x5,
             yStartWurfTabelleHeader,
             EARTAG_WIDTH_2 + EARTAG_WIDTH_2,
             y8 - yStartWurfTabelleHeader,
             0,
             0, null);

        LabelMaker.make
            (g,
             DefaultManager.getMale(),
             FontManagerUS.SSB09, // "SSB09 "
             x5,
             y8,
             EARTAG_WIDTH_2,
             yStartWurfZeilen - y8,
             0,
             0, null);

        LabelMaker.make
            (g,
             DefaultManager.getFemale(),
             FontManagerUS.SSB09, // "SSB09 "
             x5a,
             y8,
             EARTAG_WIDTH_2,
             yStartWurfZeilen - y8,
             0,
             0, null);

        //
        // Werfe
        //
        Wurf wurf;

        int y = yStartWurfZeilen;
        // One 14-unit row per litter, starting below the header; litters beyond the label bottom
        // are still drawn past ivUnten.
        for(int i = 0; i < wuerfe.size(); i++)
        {
            wurf = (Wurf)wuerfe.elementAt(i);

            LabelMaker.makeWithDate
                (g,
                 wurf.ivDay,
                 FontManagerUS.SSP9, // "SSP9"
                 ivLinks,
                 y,
                 x3 - ivLinks,
                 14,
                 0,
                 0, null);

            LabelMaker.make
                (g,
                 wurf.ivNumBornTotal,
                 FontManagerUS.SSP9, // "SSP9"
                 x3,
                 y,
                 x5 - x3,
                 14,
                 0,
                 0, null);

            //
            // falls ein Bezug zum Vater besteht, dann nicht nur "M" sondern "Vater"
            //
            Color back = null;
            // Father column is highlighted only when the litter's father is the single father
            // shown above.
            if(father != null && wurf.ivFatherID == father.getID())
                back = Wurf.FATHER_COLORS[0];
            LabelMaker.make
                (g,
                 getJustEartag(wurf.ivFatherID, c.getGroup()),
                 FontManagerUS.SSP9, // "SSP9"
                 x5,
                 y,
                 x5a - x5,
                 14,
                 0,
                 0, back); // "M" / "F"


            back = null;
            // Mother column is highlighted only for the first two females; litters of any later
            // mother get no background.
            if(females.size() > 0 && wurf.ivMotherID == ((Mouse)females.elementAt(0)).getID())
                back = Wurf.MOTHER_COLORS[0];
            else if(females.size() > 1 && wurf.ivMotherID == ((Mouse)females.elementAt(1)).getID())
                back = Wurf.MOTHER_COLORS[1];
            LabelMaker.make
                (g,
                 getJustEartag(wurf.ivMotherID, c.getGroup()),
                 FontManagerUS.SSP9, // "SSP9"
                 x5a,
                 y,
                 x6 - x5a,
                 14,
                 0,
                 0, back); // "M" / "F"

            y += 14;
        }
        // The preceding drawRect calls left a heavy stroke set, so the stroke is reset before
        // drawing the thin grid.
        g.setStroke(new BasicStroke(1));
        // Column dividers run from the bottom edge up to the first litter row, covering empty rows
        // too.
        g.drawLine(x3, ivUnten, x3, yStartWurfZeilen);   // und über Zeilen (und Header)
        g.drawLine(x5, ivUnten, x5, yStartWurfZeilen);   // und über Zeilen
        g.drawLine(x5a, ivUnten, x5a, yStartWurfZeilen);   // und über Zeilen
        g.drawLine(x6, ivUnten, x6, yStartWurfZeilen);   // und über Zeilen

        // Horizontal rules every 14 units from the first litter row to the bottom edge, so rows
        // without litters still show as an empty grid.
        for(int ly = yStartWurfZeilen; ly <= ivUnten; ly += 14)
            g.drawLine(ivLinks, ly, ivRechts, ly);
        

        // rand drum: Header
        drawRect(g, ivLinks, yStartWurfTabelleHeader, x3, yStartWurfZeilen, mm(0.8));   // rand 1
        drawRect(g, x3, yStartWurfTabelleHeader, x5, yStartWurfZeilen, mm(0.8));   // rand 1
        drawRect(g, x5, yStartWurfTabelleHeader, x6, yStartWurfZeilen, mm(0.8));   // rand 2
        drawRect(g, x6, yStartWurfTabelleHeader, ivRechts, yStartWurfZeilen, mm(0.8));   // rand 3

        // und rand drum
        drawRect(g, ivLinks, ivOben, ivRechts, ivUnten, mm(0.8));         // rand drum
    }

    /**
     * Takes two corners rather than a width and height; sets black and the given stroke width each
     * time, leaving both set for later drawing.
     */
    private static void drawRect(Graphics2D g,
                                 int ulx,
                                 int uly,
                                 int lrx,
                                 int lry,
                                 float width)
    {
        g.setColor(Color.black);
        g.setStroke(new BasicStroke(width));
        g.drawRect(ulx, uly, lrx - ulx, lry - uly);
    }

    /**
     * Same corner convention as drawRect; sets the given colour before filling.
     */
    private static void fillRect(Graphics2D g,
                                 int ulx,
                                 int uly,
                                 int lrx,
                                 int lry,
                                 Color col)
    {
        g.setColor(col);
        g.fillRect(ulx, uly, lrx - ulx, lry - uly);
    }

    /**
     * Lays out a stock cage: shared header, a column header row, then one row per current mouse,
     * with sex, eartag, birth date and genotype.
     */
    private void printStockCage(Graphics2D g, Cage c)
    {
        final int orLineHeight = mm(3.5);

        int platzFuerLines = 0;

        TextWrapComponent twc = null;
            
        String typs = AllgUtils.getTypeString(c, c.getActualMice(), 0, true);
        if(typs.trim().length() != 0)
        {
            twc = 
                new TextWrapComponent(typs,
                                      FontManagerUS.SSB09); // "SSB09"


            twc.setSize(ivRechts - ivLinks - 2 * MIN_RAND, 100);
            twc.generateElements();
            platzFuerLines = twc.getAnzElements() * orLineHeight + 2 * MIN_RAND;
        }

        //
        // Header vorgenerieren
        //
        int yObenNormal = ivLinks + CAGE_NUMBER_FIELD_HEIGHT + 2 * MIN_RAND;

        int you = yObenNormal + platzFuerLines;
        //
        // aussen-rand
        //
        makeFill(c, g, ivLinks, ivOben, ivRechts, you); 
        drawRect(g, ivLinks, ivOben, ivRechts, you, mm(0.8)); 

        //
        // nummern-kaestchen
        //
        LabelMaker.make
            (g,
             c.getNumberString(), // "Cage-ID
             FontManagerUS.SSB12, // "SSB12"
             ivLinks + MIN_RAND,
             ivOben + MIN_RAND,
             CAGE_NUMBER_FIELD_WIDTH,
             CAGE_NUMBER_FIELD_HEIGHT,
             mm(0.8),
             0,
             Color.white);

        //
        // erste Textzeile: Lizenz
        //
        int orXStart = ivLinks + MIN_RAND + CAGE_NUMBER_FIELD_WIDTH + MIN_RAND;
        int orBreite = (int)(ivWidth - 4.251968503937008) - orXStart;
        int ay = ivOben + MIN_RAND;
                
        String permission = c.getLicenseString("permiss.: ");
        if(permission != null)
        {
            LabelMaker.makeMitRandDrumrum
                (g,
                 permission,
                 FontManagerUS.SSB09,  // "SSB09"
                 orXStart,
                 ay - 1,
                 orBreite,
                 orLineHeight,
                 0,
                 0, null);
        }

        //
        // zweite Textzeile: owner
        //
        ay += orLineHeight + mm(0.2);
        int anzLineHeight = mm(4.2);

        String css = 
            ""
            + c.getNumberOfMice()
            + " M / "
            + c.getOwnerStringOnlySingleEmailPreferred();
                

        if(css != null && css.length() != 0)
        {
            LabelMaker.makeMitRandDrumrum
                (g,
                 css,
                 FontManagerUS.SSB12, // "SSB12"
                 orXStart,
                 ay,
                 orBreite,
                 orLineHeight,
                 0,
                 0, null);
        }

        //
        // dritte Zeile: Name
        //
        ay += anzLineHeight + mm(0.2);

        String rackname = c.getRackName();
        if(rackname != null)
        {
            LabelMaker.makeMitRandDrumrum
                (g,
                 rackname,
                 FontManagerUS.SSB09, // "SSB09"
                 orXStart,
                 ay + 1,
                 orBreite,
                 orLineHeight,
                 0,
                 0, null);
        }

        //
        // und drunter: Notizen
        //
        ay += orLineHeight;

        ay = yObenNormal;
        if(twc != null)
        {
            TextWrapElement twe;
            Enumeration en = twc.getElements();
            while(en.hasMoreElements())
            {
                twe = (TextWrapElement)en.nextElement();
                LabelMaker.makeMitRandDrumrum
                    (g,
                     twe.ivText,
                     FontManagerUS.SSB09, // "SSB09"
                     ivLinks + MIN_RAND,
                     ay + 1,
                     ivRechts - ivLinks - 2 * MIN_RAND,
                     orLineHeight,
                     0,
                     0, null);
                ay += orLineHeight;
            }
        }


        //
        // kopfzeile Tiere
        //
        int akty = you;

        // Column header row height; the columns are sex sign, ID, birth date and genotype, with
        // genotype taking whatever width remains.
        int hlh = mm(6.0);

        int signWidth = mm(4.0); // "Male" / "Female"
        int datw = 51; // "d.o.b."
        int totwidth = ivRechts - ivLinks;
        // Genotype width is the frame width minus the three fixed columns; with width 153 that is
        // 153 - signWidth - 39 - 51.
        int gtWidth = totwidth - signWidth - EARTAG_WIDTH_2 - datw;

        int pos1 = ivLinks; // "male" / "female"
        int pos2 = ivLinks + signWidth; // "ID"
        int pos3 = pos2 + EARTAG_WIDTH_2; // "DOB"
        int pos4 = pos3 + datw; // vor "Genotype"

        LabelMaker.make(g, "", FontManagerUS.SSB10, pos1, akty, signWidth, hlh, 0, 0, null); // "SSB10"
        LabelMaker.make(g, "ID", FontManagerUS.SSB10, pos2, akty, EARTAG_WIDTH_2, hlh, 0, 0, null); // "SSB10"
        LabelMaker.make(g, "Born", FontManagerUS.SSB10, pos3, akty, datw, hlh, 0, 0, null); // "SSB10"
        LabelMaker.make(g, "Genotype", FontManagerUS.SSB10, pos4, akty, gtWidth, hlh, 0, 0, null); // "SSB10"

        drawRect(g, ivLinks, akty, pos1, akty + hlh, mm(0.8));         // rand

        drawRect(g, pos1, akty, pos2, akty + hlh, mm(0.8));         // rand
        drawRect(g, pos2, akty, pos3, akty + hlh, mm(0.8));         // rand
        drawRect(g, pos3, akty, pos4, akty + hlh, mm(0.8));         // rand
        drawRect(g, pos4, akty, ivRechts, akty + hlh, mm(0.8));         // rand

        akty += hlh;

        // Remembers where the mouse rows begin, so the column dividers drawn after the loop run
        // from here down to the last row.
        int yVorMaeusen = akty;
        int yd = akty;

        //
        // Maeuse ...
        //
        Mouse mausi;
        Vector v = c.getActualMice();
        for(int i = 0; i < v.size(); i++)
        {
            mausi = (Mouse)v.elementAt(i);

            String gts = mausi.getGenotype();
            // A missing or "?" genotype prints blank; otherwise the text is padded with a space on
            // each side.
            if(gts == null || gts.equals("?"))
                gts = "";
            else
                gts = " " + gts + " ";

                
            String ets = mausi.getCLLWEartagString("?", true, true);

            Date bds = getBirthday(mausi);

            int sex = mausi.getSex();
            // Sex 1 prints the male sign and 2 the female sign; any other value leaves the sign
            // cell blank.
            if(sex == 1)
                LabelMaker.make
                    (g,
                     DefaultManager.getMale(), // "M" / "F"
                     FontManagerUS.SSP9, // "SSP9"
                     pos1,
                     yd,
                     signWidth, // male / female
                     LINE_HEIGHT_STOCK,
                     0,
                     0, null);
            else if(sex == 2)
                LabelMaker.make
                    (g,
                     DefaultManager.getFemale(), // "M" / "F"
                     FontManagerUS.SSP9, // "SSP9"
                     pos1,
                     yd,
                     signWidth, // male / female
                     LINE_HEIGHT_STOCK,
                     0,
                     0, null);

            LabelMaker.make
                (g,
                 ets,
                 FontManagerUS.SSP9, // "ET",
                 pos2,
                 yd,
                 EARTAG_WIDTH_2,
                 LINE_HEIGHT_STOCK,
                 0,
                 0, null);

            // Birth date comes from getBirthday, so a missing date is passed to makeWithDate as
            // null.
            LabelMaker.makeWithDate
                (g,
                 bds,
                 FontManagerUS.SSP9, // "Birthdate",
                 pos3,
                 yd,
                 datw,
                 LINE_HEIGHT_STOCK,
                 0,
                 0, null);

            LabelMaker.make
                (g,
                 gts,
                 FontManagerUS.SSP9, // "Genotype",
                 pos4,
                 yd,
                 gtWidth,
                 LINE_HEIGHT_STOCK,
                 0,
                 2, null);

            yd += LINE_HEIGHT_STOCK;
        }

        // Stroke is reset because drawRect left the heavy header stroke set; the closing rule and
        // dividers stop at the last mouse row, not at the bottom edge.
        g.setStroke(new BasicStroke(1));
        g.drawLine(ivLinks, yd, ivRechts, yd);   // und über Zeilen (und Header)
        g.drawLine(pos1, yd, pos1, yVorMaeusen);   // und über Zeilen
        g.drawLine(pos2, yd, pos2, yVorMaeusen);   // und über Zeilen
        g.drawLine(pos3, yd, pos3, yVorMaeusen);   // und über Zeilen
        g.drawLine(pos4, yd, pos4, yVorMaeusen);   // und über Zeilen

        // und rand drum
        drawRect(g, ivLinks, ivOben, ivRechts, ivUnten, mm(0.8));         // rand drum
    }


    /**
     * Returns the mouse's genotype, or an empty string when no mouse is given, so callers can
     * concatenate without a null check.
     */
    private static String getGenotype(Mouse mausi)
    {
        if(mausi != null)
            return mausi.getGenotype();

        return "";
    }

    /**
     * Eartag text for the parent blocks, using the same arguments as the stock rows; empty for a
     * null mouse.
     */
    private static String getEartag(Mouse mausi)
    {
        if(mausi != null)
            return mausi.getCLLWEartagString("?", true, true);

        return "";
    }

    /**
     * Looks up a parent by ID within the cage's group and returns only the numeric eartag; an ID
     * of 0, an unknown mouse or an eartag of 0 or below all yield an empty cell.
     */
    private static String getJustEartag(long mausid, String group)
    {
        if(mausid != 0)
        {
            Mouse mausi = MouseManager.getMouse(mausid, group);
            if(mausi != null)
            {
                int et = mausi.getInt("MOS_EARTAG", -1);
                if(et > 0)
                    return Integer.toString(et);
            }
        }

        return "";
    }

    /**
     * Birth date from the mouse's MOS_BIRTHDAY field; null when there is no mouse.
     */
    private static Date getBirthday(Mouse mausi)
    {
        if(mausi != null)
            return mausi.getDate("MOS_BIRTHDAY");

        return null;
    }

    /**
     * Plug date from the MOS_PLUGDATE field; the mother block prints it only when non-null.
     */
    private static Date getPlugday(Mouse mausi)
    {
        if(mausi != null)
            return mausi.getDate("MOS_PLUGDATE");

        return null;
    }

    /**
     * Paints the header area with the cage's colour; a null or empty colour array leaves it
     * unfilled.
     */
    private static void makeFill(Cage c,
                                 Graphics2D g,
                                 int links,
                                 int oben,
                                 int rechts,
                                 int unten)    
    {
        // Fuellen Farbe / Muster
        Color[] ccol = c.getColor(0);

        if (ccol != null && ccol.length != 0)
        {
            // A single plain colour that is neither the null colour nor a pattern is filled
            // directly; several colours or any pattern go through the texture path.
            if (ccol.length == 1 &&
                ccol[0] != CageColorManager.NULL_COLOR &&
                (!(ccol[0] instanceof MusterColor)))
            {
                fillRect(g,
                         links,
                         oben,
                         rechts,
                         unten,
                         ccol[0]);
            }
            else
            {
                Graphics2D g2d;

                g2d = g;

                // The texture is built for the area's x position and width and installed as the
                // paint, and the rectangle is then filled with it.
                g2d.setPaint
                    (CageDisplayManager.getTexture
                     (links,
                      0,
                      ccol,
                      rechts - links,
                      true));
                fillRect(g,
                         links,
                         oben,
                         rechts,
                         unten,
                         null);
            }
        }
    }

}
