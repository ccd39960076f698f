/*
 * Draws the arrow buttons of a scroll bar as fixed-size squares. paint() drives everything: it
 * lays down a background, then calls drawRim for a two-pixel bevel that inverts while pressed,
 * then fills a triangle pointing in one of four directions. The background is a flat colour in the
 * PLAIN design; otherwise it is an image built by makeImage and cached until the painted size
 * differs from the last one. The triangle is also cached: a resize listener clears it and paint
 * rebuilds it from the current size. A disabled button gets only a dark gray outline.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

import mausoleum.helper.MausoleumImageStore;
import mausoleum.main.DefaultManager;
import mausoleum.ui.UIDef;

/** ScrollBarButton erlaubt es, je nach Design optisch gestylte Knoepfe
fuer die Scrollbalken zu bekommen, indem das passende Bild per drawImage aufs
SBB gezeichnet wird. */

public class ScrollBarButton extends JButton {

    private static final long serialVersionUID = -4384393027031251585L;
    /**
     * Serves as both width and height of the preferred size, so it also sets the thickness of the
     * scroll bar.
     */
    public static final int SIZE = UIDef.getScaled(20);

    private static final Dimension DIMENSION = new Dimension(SIZE, SIZE);
    /**
     * An alpha of 80 out of 255 lets about a third of black cover the background while the button
     * is pressed.
     */
    private static final Color SHADOW = new Color(0, 0, 0, 80);
    /**
     * The constructor takes one of these values. makePolygon's switch has no default, so any other
     * mode leaves the polygon without points and no arrow is drawn.
     */
    public static final int MODE_RIGHT = 1, MODE_LEFT = 2, MODE_UP = 3, MODE_DOWN = 4;

    /**
     * TIP is half the width of the triangle's base and EDGE is half its depth along the arrow's
     * direction. For MODE_RIGHT the base sits at x = centre - EDGE with ends at centre y ± TIP,
     * and the tip is at centre x + EDGE.
     */
    private static final int TIP = UIDef.getScaled(3);
    private static final int EDGE = UIDef.getScaled(3);

    private Image ivImage = null;
    /**
     * A null value means the triangle must be rebuilt from the current size before it is next
     * filled.
     */
    Polygon ivPolygon = null;

    private Dimension ivLastDim;
    /**
     * Drawn once per instance (angle in [1, 89), percent in [0, 1)) and passed to every image
     * rebuild, so a rebuilt background gets the same parameters as the one it replaces.
     */
    private double ivAngle=Math.random()*88+1;
    private double ivPercent=Math.random();
    private int ivMode;

    public ScrollBarButton(int mode) {

        ivMode = mode;

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // The arrow is centred on the component, so any size change makes the cached
                // points stale.
                ivPolygon = null;
            }
        });

    }

    /** getPreferredSize erzeugt damit die Breite der Scrollbar. **/
    public Dimension getPreferredSize() {
        return DIMENSION;
    }

    /** paint zeichnet den Knopf: Markant, wenn normal, in Schatten, wenn gedrueckt. **/
    public void paint(Graphics g) {

        Dimension d = getSize();

        if (isEnabled()) {

            // Requiring both armed and pressed means that dragging the pointer off the button
            // while holding the mouse shows the normal, raised look.
            boolean pressed = getModel().isArmed() && getModel().isPressed();

            // Im Design PLAIN einfarbig, sonst das gecachte Hintergrundbild.
            if (DefaultManager.getDesign().equals("PLAIN")) {
                g.setColor(ColorManager.getMausoColor("blueButton"));
                g.fillRect(0, 0, d.width, d.height);
            } else {
                // Image ggfs noch kreieren; bei geaenderter Groesse neu erzeugen
                if (   ivLastDim == null 
                    || d.width != ivLastDim.width
                    || d.height != ivLastDim.height
                ) {
                    // Dropping the image here forces makeImage to render at the new size. Without
                    // it, a stale image of the old size would be copied.
                    ivImage = null;
                }
                ivLastDim=d;
                if (ivImage == null) {
                    // Returns null when the bounds have zero width or height. ivImage then stays
                    // null, nothing is copied, and the next paint tries again.
                    ivImage = makeImage();
                }
                // Image auf Grafik kopieren
                if (ivImage != null) {
                    g.drawImage(ivImage, 0, 0, null);
                }
            }

            // Design zeichnen
            drawRim(g, !pressed, d);

            // Dreieck zeichnen
            if (ivPolygon == null)
                makePolygon();
            // Antialiasing is switched on only after the rim is drawn, so the one-pixel bevel
            // lines stay sharp. It is left on for the rest of this Graphics.
            if(g instanceof Graphics2D){
                Graphics2D g2d=(Graphics2D)g;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            }
            // The arrow colour inverts together with the rim: black when raised, white when
            // pressed.
            g.setColor(pressed ? Color.white : Color.black);
            g.fillPolygon(ivPolygon);

        } else {
            // A disabled button paints no background and no arrow.
            g.setColor(Color.darkGray);
            g.drawRect(0, 0, d.width - 1, d.height - 1);
        }

    }

    /** makeImage zeichnet das Hintergrundbild des Buttons ("blueButton")
    in der Groesse der aktuellen Bounds. **/
    protected Image makeImage() {

        Rectangle r = getBounds();
        // A BufferedImage cannot have zero width or height, so a component not yet laid out yields
        // no image.
        if (r.width != 0 && r.height != 0) {
            Image img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            // Retries every 100 ms until a Graphics is available. An interrupt is swallowed and
            // the loop continues.
            while (true) {
                if (g != null) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // Graphics noch nicht initialisiert -> erneut versuchen
                g = img.getGraphics();
            }
            // The image covers the full bounds rectangle, so copying it at 0,0 fills the button.
            MausoleumImageStore.drawImage(g,"blueButton",r,ivAngle,ivPercent);
            return img;
        }
        return null;

    }

    /** makePolygon erzeugt das passende Pfeildreieck, je nachdem um welche
    Richtung es geht (ivMode). **/
    private void makePolygon() {

        // Integer halves locate the centre. A 21-pixel-wide button puts it at x = 10.
        int w = getSize().width / 2;
        int h = getSize().height / 2;
        ivPolygon = new Polygon();
        switch (ivMode) {
            case MODE_RIGHT: {
                ivPolygon.addPoint(w - EDGE, h - TIP);
                ivPolygon.addPoint(w - EDGE, h + TIP);
                ivPolygon.addPoint(w + EDGE, h);
                break;
            }
            case MODE_LEFT: {
                ivPolygon.addPoint(w + EDGE, h - TIP);
                ivPolygon.addPoint(w + EDGE, h + TIP);
                ivPolygon.addPoint(w - EDGE, h);
                break;
            }
            case MODE_UP: {
                ivPolygon.addPoint(w - TIP, h + EDGE);
                ivPolygon.addPoint(w + TIP, h + EDGE);
                ivPolygon.addPoint(w, h - EDGE);
                break;
            }
            case MODE_DOWN: {
                ivPolygon.addPoint(w - TIP, h - EDGE);
                ivPolygon.addPoint(w + TIP, h - EDGE);
                ivPolygon.addPoint(w, h + EDGE);
                break;
            }
        }
          
    }

    /** drawRim setzt Seiten des Buttons entweder markiert (wenn normal) oder in Schatten
    (wenn gedrueckt). **/
    private void drawRim(Graphics g, boolean normal, Dimension d) {

        // When pressed, the whole face is first darkened with the translucent SHADOW, and the rim
        // colours below are swapped.
        if (!normal) {
            g.setColor(SHADOW);
            g.fillRect(0, 0, d.width, d.height);
        }

        // The outer top and left edges are light and the bottom and right are dark when raised,
        // giving a raised look. The inner lines one pixel further in use lightGray and darkGray
        // for a softer second step.
        g.setColor(normal ? Color.white : Color.black);
        g.drawLine(0, 0, d.width - 1, 0);
        g.drawLine(0, 0, 0, d.height - 1);

        g.setColor(normal ? Color.lightGray : Color.darkGray);
        g.drawLine(1, 1, d.width - 2, 1);
        g.drawLine(1, 1, 1, d.height - 2);

        g.setColor(normal ? Color.black : Color.white);
        // The bottom and right edges start at 1 rather than 0, so they do not overwrite the
        // top-left corner pixels already drawn.
        g.drawLine(d.width - 1, d.height - 1, 1, d.height - 1);
        g.drawLine(d.width - 1, d.height - 1, d.width - 1, 1);

        g.setColor(normal ? Color.darkGray : Color.lightGray);
        g.drawLine(d.width - 2, d.height - 2, 2, d.height - 2);
        g.drawLine(d.width - 2, d.height - 2, d.width - 2, 2);

    }

}
