/*
 * Draws a cage card for the UPenn label printer in one of two layouts, with version 2 adding a tag
 * column. The constructor fixes the page size and the right and bottom margins. simplePrint hands
 * the Graphics to printStockCage. That method fills the upper band with the cage colour through
 * makeFill and fillRect, then writes the cage number, ID, mouse types, room, rack position and
 * group into that band. Below the band it lists the cage's mice, one two-line row per mouse, until
 * the bottom limit is reached.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collections;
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
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.LabelMaker;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.room.Room;

public class UPennPrinter extends LabelPrinter {
    /**
     * Vertical step between the rows of the mouse list; each mouse takes two steps minus 2, so its
     * rows start 26 apart.
     */
    private static final int LINE_HEIGHT_STOCK_DZNE = 14;
    private static final int MIN_RAND = mm(2);
    private static final double RAND = 4;
    //
    private final int ivVersion;
    private final int ivLinks;
    private final int ivRechts;
    private final int ivOben;
    private final int ivUnten;

    public UPennPrinter(int version) {
        super("UPenn" + (version == 2 ? " V2" : ""), 216.00000000000003, 360.00000000000006);
        PageFormatGenerator.createPageformatForLabelPrinter(this);

        // rechter und unterer Rand: 4 mm in Punkten
        ivLinks = 11;
        // 216 - 11.3386 truncates to 204 and the bottom limit likewise to 348, so the table below
        // the band is 204 - 11 = 193 wide.
        ivRechts = (int) (ivWidth - 11.338582677165356);
        ivOben = 11;
        ivUnten = (int) (ivHeight - 11.338582677165356);
        ivVersion = version;
    }

    @Override
    public LabelPrinter getClone() {
        // The version decides both the name and the layout, so the clone is built from it before
        // copyValues is applied.
        UPennPrinter clone = new UPennPrinter(ivVersion);
        copyValues(clone);
        return clone;
    }

    @Override
    public void simplePrint(Cage cage, Graphics graphics) {
        // The cast throws ClassCastException if the caller hands in a Graphics that is not a
        // Graphics2D.
        printStockCage((Graphics2D) graphics, cage);
    }

    /**
     * @param g The Graphics
     */
    private static void fillRect(Graphics2D g, int ulx, int uly, int lrx, int lry, Color col) {
        g.setColor(col);
        // The rectangle arrives as corner coordinates and is turned into width and height here;
        // patterned colours fill it themselves instead of using g.fillRect.
        if (col instanceof MusterColor) {
            MusterColor mc = (MusterColor) col;
            mc.fill(ulx, uly, lrx - ulx, lry - uly, g);
        } else {
            g.fillRect(ulx, uly, lrx - ulx, lry - uly);
        }
    }

    private void printStockCage(Graphics2D g, Cage c) {
        int rand = MIN_RAND;
        int orLineHeight = mm(4);

        int cfw = mm(25);
        int obenHeight = mm(50.8);
        // The colour band runs from the right edge of the cage number column to mm(76.2), not
        // across the whole label.
        makeFill(c, g, cfw, 0, mm(76.2), obenHeight);

        int orXStart = 0;
        int cfy = mm(18);
        LabelMaker.make(g, Babel.get("CAGE"), FontManagerUS.SSB16, 0, cfy, cfw, 20, 0, 0, null);
        LabelMaker.make(g, c.getNumberString(), FontManagerUS.SSB16, 0, cfy + 20, cfw, 20, 0, 0, null);
        orXStart += (cfw + rand);

        // The text column takes what is left to the right of the number column, minus a gap of
        // rand on each side.
        int orBreite = mm(76.2) - cfw - 2 * rand;
        int ay = ivOben + rand;
        String ularID = "ULAR ID: " + c.getString("IDO_FKEY", "");
        LabelMaker.makeMitRandDrumrum(g, ularID, FontManagerUS.SSB12, orXStart, ay - 1, orBreite, orLineHeight, 0, 0, null);

        ay += orLineHeight + mm(3);


        TextWrapComponent twc = null;
        String typs = AllgUtils.getTypeString(c, c.getActualMice(), 0, true);
        // A blank type string draws nothing and leaves ay unchanged; otherwise each wrapped piece
        // gets its own boxed line, mm(0.2) below the previous one.
        if (typs.trim().length() != 0) {
            twc = new TextWrapComponent(typs, FontManagerUS.SSB10, orBreite);
            twc.ivHardWrapPossible = true;
            twc.generateElements();
            Enumeration en = twc.getElements();
            while (en.hasMoreElements()) {
                TextWrapElement twe = (TextWrapElement) en.nextElement();
                LabelMaker.makeMitRandDrumrum(g, twe.ivText, FontManagerUS.SSB10, orXStart, ay - 1, orBreite, orLineHeight, 0, 0, null);
                ay += (orLineHeight + mm(0.2));
            }
        }

        Room room = c.getRoom();
        if (room != null) {
            // The last three lines are placed upward from the bottom of the band rather than after
            // the type lines, so their position does not depend on how many type lines were drawn;
            // the room slot stays reserved even when there is no room.
            ay = obenHeight - rand - orLineHeight - 2 * (mm(2) + orLineHeight);
            LabelMaker.makeMitRandDrumrum(g, room.getName(), FontManagerUS.SSB10, orXStart, ay + 1, orBreite, orLineHeight, 0, 0, null);
        }

        String rps = c.getRackPosString("");
        ay = obenHeight - rand - orLineHeight - mm(2) - orLineHeight;
        LabelMaker.makeMitRandDrumrum(g, rps, FontManagerUS.SSB10, orXStart, ay + 1, orBreite, orLineHeight, 0, 0, null);

        ay = obenHeight - rand - orLineHeight;
        LabelMaker.makeMitRandDrumrum(g, "Lab " + c.getGroup(), FontManagerUS.SSB10, orXStart, ay + 1, orBreite, orLineHeight, 0, 4, null);


        int akty = obenHeight;
        int hlh = mm(6);
        int totW = ivRechts - ivLinks;
        // Version 2 narrows the sex column and gives mm(12) to a tag column at the left margin. In
        // version 1 the tag width is 0 and the ear tag column starts at ivLinks. In both versions
        // the ear tag column takes whatever width remains.
        int sexW = ivVersion == 2 ? mm(4) : mm(4.5);
        int datW = mm(24);
        int tagW = ivVersion == 2 ? mm(12) : 0;
        int etW = totW - sexW - datW - tagW;
        int gtW = totW - rand;

        int tagX = ivVersion == 2 ? ivLinks : 0;
        int etX = ivVersion == 2 ? (tagX + tagW) : ivLinks;
        int sexX = etX + etW;
        int dateX = sexX + sexW;

        if (ivVersion == 2) {
            LabelMaker.make(g, "T", FontManagerUS.SSB11, tagX, akty, tagW, hlh, 0, 2, null);
        }
        LabelMaker.make(g, "ET", FontManagerUS.SSB11, etX, akty, etW, hlh, 0, 2, null);
        LabelMaker.make(g, "S", FontManagerUS.SSB11, sexX, akty, sexW, hlh, 0, 0, null);
        LabelMaker.make(g, "Born", FontManagerUS.SSB11, dateX, akty, datW, hlh, 0, 0, null);

        int lineHeight = LINE_HEIGHT_STOCK_DZNE;

        akty += hlh;
        int yd = akty;
        Vector v = c.getActualMice();
        Collections.sort(v, AllgUtils.MOUSE_ET_SORTER);
        // Rows continue only while the next mouse would start above ivUnten; mice after that are
        // left off the card.
        for (int i = 0; i < v.size() && yd < ivUnten; yd += lineHeight, i++) {
            Mouse mausi = (Mouse) v.elementAt(i);
            if (ivVersion == 2) {
                String tag = mausi.getString("MOS_ANTAG", null);
                if (tag != null) {
                    LabelMaker.make(g, tag, FontManagerUS.SSP10, tagX, yd, tagW, lineHeight, 0, 2, null);
                }
            }

            String ets = mausi.getCLLWEartagString("?", true, true);
            LabelMaker.make(g, ets, FontManagerUS.SSP10, etX, yd, etW, lineHeight, 0, 2, null);
            // Any value other than 1 or 2 leaves the sex cell empty.
            int sex = mausi.getSex();
            // 1 = maennlich, 2 = weiblich
            if (sex == 1) {
                LabelMaker.make(g, DefaultManager.getMale(), FontManagerUS.SSP10, sexX, yd, sexW, lineHeight, 0, 0, null);
            } else if (sex == 2) {
                LabelMaker.make(g, DefaultManager.getFemale(), FontManagerUS.SSP10, sexX, yd, sexW, lineHeight, 0, 0, null);
            }
            Date bds = mausi.getDate("MOS_BIRTHDAY");
            LabelMaker.make(g, LabelMaker.getDateString(bds), FontManagerUS.SSP10, dateX, yd, datW, lineHeight, 0, 0, null);

            // The genotype goes on a second line, lineHeight - 2 below, indented by rand; the loop
            // step then adds another lineHeight before the next mouse.
            yd += (lineHeight - 2);
            String gts = mausi.getGenotype();
            // A missing or "?" genotype prints as blank; any other genotype is padded with one
            // space on each side.
            if (gts == null || gts.equals("?")) {
                gts = "";
            } else {
                gts = " " + gts + " ";
            }
            LabelMaker.make(g, gts, FontManagerUS.SSP9, etX + rand, yd, gtW, lineHeight, 0, 2, null);
        }
    }

    private static void makeFill(Cage c, Graphics2D g, int links, int oben, int rechts, int unten) {
        Color ccol[] = c.getColor(0);
        // Without any colours the band stays unfilled.
        if (ccol == null || ccol.length == 0) {
            return;
        }

        // eine einzelne einfache Farbe direkt fuellen, sonst mit Textur
        if (ccol.length == 1 && ccol[0] != CageColorManager.NULL_COLOR && !(ccol[0] instanceof MusterColor)) {
            fillRect(g, links, oben, rechts, unten, ccol[0]);
        } else {
            Graphics2D g2d = g;
            // Several colours, a pattern or the null colour are drawn as a texture spanning the
            // band's width. fillRect then gets null, which is not a MusterColor, so it does a
            // plain g.fillRect under the texture paint set just before.
            g2d.setPaint(CageDisplayManager.getTexture(links, 0, ccol, rechts - links, true));
            fillRect(g, links, oben, rechts, unten, null);
        }
    }
}
