/*
 * Builds four small preview icons, one for each cage mask mode 0 to 3, once when the class loads,
 * and hands them out by mode. Each icon shows two cages side by side on a transparent background,
 * drawn through CageDisplayManager: a left cage labelled 42 with the own-cage flag set and a right
 * cage labelled 43 with that flag cleared.
 */
package mausoleum.requester.preferences;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import mausoleum.cage.Cage;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.rack.frame.RackGraphicsManager;

/**
 * Hält die Icons der verschiedenen Mausmasken.
 * 
 */
public class CageMaskIcons {

    private static final int IMAGE_RAND = 5;
    private static final int ANZ_CAGES = 2;
    private static Color[] cvCCol1 = { new Color(20, 212, 255) };
    /**
     * Matted version of the base colour; only the right-hand cage in mode 3 is drawn with it.
     */
    private static Color[] cvCCol2 = Cage.mattiereFarben(cvCCol1);
    private static int cvDurchsichtig = (new Color(0, 0, 0, 0)).getRGB();

    private static Icon[] cvImages = null;
    /**
     * Cage height plus a 5-pixel margin above and below.
     */
    private static final int IMAGE_HEIGHT = IMAGE_RAND + RackGraphicsManager.CAGELABEL_CAGE_HEIGHT + IMAGE_RAND;

    static {
        // The array index is the mode, so getIcon can look an icon up directly by its mode number.
        cvImages = new Icon[4];
        cvImages[0] = new ImageIcon(getImage(0));
        cvImages[1] = new ImageIcon(getImage(1));
        cvImages[2] = new ImageIcon(getImage(2));
        cvImages[3] = new ImageIcon(getImage(3));
    }

    public static Icon getIcon(int mode) {
        // A mode outside 0..3 yields null rather than an exception, so callers must handle null.
        if (mode < 0 || mode >= cvImages.length) {
            return null;
        } else {
            return cvImages[mode];
        }
    }

    /**
     * Erzeugt das Bild mit einem eigenen und einem fremden Käfig
     */
    private static Image getImage(int mode) {
        int cw = RackGraphicsManager.CAGELABEL_CAGE_WIDTH - 4;
        int ch = RackGraphicsManager.CAGELABEL_CAGE_HEIGHT;
        // One left margin, then each cage followed by its own margin: 5 + (cw + 5) * 2.
        int width = IMAGE_RAND + ((cw + IMAGE_RAND) * 2);

        
        BufferedImage img = new BufferedImage(width, IMAGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        DataBuffer db = img.getRaster().getDataBuffer();
        int pos;
        // Every pixel is set to the fully transparent colour, so only the drawn cages show in the
        // icon.
        for(int x=0; x<width; x++) {
            for(int y=0; y<IMAGE_HEIGHT; y++) {
                pos = y*width + x;
                db.setElem(pos, cvDurchsichtig);
            }
        }

        Graphics g = img.getGraphics();

        int dx1 = IMAGE_RAND;
        // The right cage starts after the margin, the full cage width and another margin. Because
        // cw is 4 pixels narrower than the full width, the left cage ends at 5 + cw and the right
        // one starts at 14 + cw, leaving a 9-pixel gap.
        int dx2 = IMAGE_RAND + IMAGE_RAND + RackGraphicsManager.CAGELABEL_CAGE_WIDTH;

        int dy = IMAGE_RAND;

        // Gray base first, then the coloured fill, then the border, so each layer paints over the
        // one before.
        CageDisplayManager.fillGrayNormalCage(g, dx1, dy, cw, ch);
        CageDisplayManager.fillNormalCage(g, dx1, dy, cw, ch, mode, cvCCol1, "42", false, false, true, mode, null);
        CageDisplayManager.drawNormalBorder(g, dx1, dy, cw, ch, mode, true);

        Color[] fremdFarben = cvCCol1;
        if (mode == 3) {
            fremdFarben = cvCCol2;
        }
        CageDisplayManager.fillGrayNormalCage(g, dx2, dy, cw, ch);
        CageDisplayManager.fillNormalCage(g, dx2, dy, cw, ch, mode, fremdFarben, "43", false, false, false, mode, null);
        CageDisplayManager.drawNormalBorder(g, dx2, dy, cw, ch, mode, false);

        return img;
    }

}
