/*
 * Paints through a cached offscreen buffer. On each paint the buffer and both tiled images are
 * rebuilt if the size changed, then drawFeld draws either the foreground tiles (enabled) or the
 * background tiles (disabled) into the buffer, which is copied to the screen. repaint and update
 * are overridden to paint at once through getGraphics instead of queuing. Background tiles are
 * aligned to the enclosing frame, so the pattern runs on across neighbouring components.
 */
package mausoleum.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A Component that remembers some Images that will be used for drawing
 * the whole thingie, tiled to the component size.
 **/
public class MausoleumComponent extends JComponent {

	private static final long serialVersionUID = -4032365973000900935L;

    // the image tiled to our size, and its original
    protected Image ivImage = null;
    /**
     * The tiled copies stay null until makeImage or makeBackgroundImage finds a non-empty size and
     * a tile whose size is known.
     */
    protected Image ivImageOrig = null;

    // the background image tiled to our size, and its original
    protected Image ivBackgroundImage = null;
    protected Image ivBackgroundImageOrig = null;

    /**
     * Double buffer sized ivOldWidth by ivOldHeight; paint replaces it whenever the component size
     * differs.
     */
    protected Image ivOffscreen = null;
    protected int ivOldWidth;
    protected int ivOldHeight;

    /**
     * Field separate from the inherited enabled state; only drawFeld reads it, to choose between
     * the foreground and background tiles.
     */
    protected boolean isEnabled = true;

    public MausoleumComponent() {
        super();
    }

    public MausoleumComponent(final Image img, final Image bimg) {
        super();
        ivImageOrig = img;

        ivBackgroundImageOrig = bimg;
    }

    @Override
	public void update(final Graphics g) {
        if (g != null) {
			paint(g);
		}
    }

    /**
     * Paints right away on the calling thread and ignores the given region; nothing is drawn while
     * getGraphics returns null, as before the component is displayable.
     */
    @Override
	public void repaint(final int x, final int y, final int width, final int height) {
        final Graphics g = getGraphics();
        if (g != null) {
			paint(g);
		}
    }

    @Override
	public void repaint() {
        final Graphics g = getGraphics();
        if (g != null) {
			paint(g);
		}
    }

    @Override
	public void paint(final Graphics g) {
        final Dimension td = getSize();

        // BufferedImage rejects a zero width or height, so an empty component paints nothing.
        if ((td.width == 0) || (td.height == 0)) {
			return;
		}

        boolean newos = false;

        if (ivOffscreen == null) {
            newos = true;
        } else if ((ivOldWidth != td.width) || (ivOldHeight != td.height)) {
            newos = true;
        }

        if (newos) {
            ivOffscreen = new BufferedImage(td.width, td.height, BufferedImage.TYPE_INT_RGB);
            ivOldWidth = td.width;
            ivOldHeight = td.height;

            makeImage();
            makeBackgroundImage();
        }

        final Graphics cg = ivOffscreen.getGraphics();
        cg.setClip(0, 0, td.width, td.height);

        // drawing is separated
        drawFeld(cg);

        // finally, draw the offscreen image
        g.drawImage(ivOffscreen, 0, 0, null);
    }

    /**
     * Draws into the offscreen buffer, not the screen. A tile image is built here if it is still
     * null, and if building fails again nothing is drawn, so the buffer keeps its old content.
     */
    protected void drawFeld(final Graphics g) {
        if (isEnabled) {
            if (ivImageOrig != null) {
                if (ivImage == null) {
					makeImage();
				}
                if (ivImage != null) {
					g.drawImage(ivImage, 0, 0, null);
				}
            }
        } else {
            // wenn wir einen BackgroundImageOrig haben
            if (ivBackgroundImageOrig != null) {
                if (ivBackgroundImage == null) {
					makeBackgroundImage();
				}
                if (ivBackgroundImage != null) {
					g.drawImage(ivBackgroundImage, 0, 0, null);
				}
            }
        }
    }

    /**
     * Resets ivImage first so each early return leaves no tiles of an old size; getWidth(null)
     * gives -1 while the tile is still loading.
     */
    private void makeImage() {
        ivImage = null;
        if (ivImageOrig == null) {
			return;
		}

        final Rectangle r = this.getBounds();
        if ((r.width == 0) || (r.height == 0)) {
			return;
		}

        final int bw = ivImageOrig.getWidth(null);
        final int bh = ivImageOrig.getHeight(null);

        if ((bw <= 0) || (bh <= 0)) {
			return;
		}

        ivImage = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);

        Graphics g = ivImage.getGraphics();
        // Retries every 100 ms until a graphics context exists; an interrupt is ignored and the
        // loop goes on.
        while (g == null) {
            try {
                System.out.println(this.getClass().getName() + " waiting for ivImage");
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
            }
            g = ivImage.getGraphics();
        }

        // Example: a 100x30 component with a 40x40 tile draws at x 0, 40 and 80 in one row, and
        // the last tile is cut off at the edge.
        for (int startx = 0; startx < r.width; startx += bw) {
			for (int starty = 0; starty < r.height; starty += bh) {
				g.drawImage(ivImageOrig, startx, starty, null);
			}
		}
    }

    private void makeBackgroundImage() {
        ivBackgroundImage = null;

        if (ivBackgroundImageOrig == null) {
			return;
		}

        final Rectangle r = this.getBounds();
        if ((r.width == 0) || (r.height == 0)) {
			return;
		}

        // den relativen offset zum Frame ausrechnen
        int myX = r.x;
        int myY = r.y;
        Container conta = this.getParent();
        // Adds each parent's offset up to, but not including, the Frame, which gives the
        // component's position in frame coordinates.
        while ((conta != null) && !(conta instanceof Frame))
        {
			myX += conta.getBounds().x;
			myY += conta.getBounds().y;
			conta = conta.getParent();
		}

        ivBackgroundImage = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);

        Graphics g = ivBackgroundImage.getGraphics();
        while (g == null) {
            try {
                System.out.println(this.getClass().getName() + " waiting for ivBackgroundImage");
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
            }
            g = ivBackgroundImage.getGraphics();
        }

        final int bw = ivBackgroundImageOrig.getWidth(null);
        final int bh = ivBackgroundImageOrig.getHeight(null);

        // The size check comes after the buffer is allocated, so the field is set back to null
        // here.
        if ((bw <= 0) || (bh <= 0)) {
			ivBackgroundImage = null;
			return;
		}

        // tiles are aligned to the frame so neighbouring components fit together
        for (int startx = (myX / bw) * bw - myX; startx < r.width; startx += bw) {
			for (int starty = (myY / bh) * bh - myY; starty < r.height; starty += bh) {
				g.drawImage(ivBackgroundImageOrig, startx, starty, null);
			}
		}
    }
}//end class
