package mausoleum.gui;

import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.inspector.InspectorPanel;
import mausoleum.main.DefaultManager;

/**
 * A button that paints itself completely, so it looks the same on
 * all platforms and its design can change dynamically.
 **/
public class MGButton extends JComponent implements MouseListener {

	private static final long serialVersionUID = -3557884851643848346L;

	private static final Dimension DIM = new Dimension(50, 20);

    /**
     * Defines the background image of the button(s)
     **/
	private String ivImageKey = "blueButton";
    private String ivOrigImageKey = "blueButton";

    private final HashMap  ivFullImagesByKey = new HashMap(5);

    /**
     * The Label of the button
     **/
    private String ivLabel = "";

    /**
     *     true, if button is currently pressed
     **/
    protected boolean ivIsPressed = false;

    /**
     *     color of ivLabel
     **/
    private Color ivForeground = Color.black;

    /**
     *     true, if button is currently enabled
     **/
    protected boolean ivIsEnabled = true;

    /**
     *  true, if some old state says, that this button
     * should really be pressed at the moment (the mouse
     * may have moved)
     **/
    private boolean shouldBePressed = false;

    /**
     * the ActionListners
     **/
    protected final Vector   ivActionListeners = new Vector();
    /**
     * the ActionCommand
     **/
    protected String         ivActionCommand = null;

    /**
     * the width and height where the button was drawn
     **/
    private Dimension ivLastDim;

    /**
     * Random per instance, range 1 to 89, used only to vary the generated background image.
     */
    private final double ivAngle = Math.random() * 88 + 1;
    private final double ivPercent = Math.random();

    private int ivOrientation = SwingConstants.CENTER;
    private Dimension ivPreferredSize = null;
    private boolean ivNonButton = false;
    protected boolean ivShowTooltipTriangle = true;

    /**
     * Create a Button which is displayed green instead of blue
     * and uses the SSB14 Font..
     **/
    public static MGButton getMainInspectorButton(final String aLabel, final String aActionCommand, final ActionListener listener) {
        final MGButton erg = new MGButton();

        erg.setLabel(aLabel);

        erg.ivImageKey = "greenButton";
        erg.ivOrigImageKey = erg.ivImageKey;

        erg.setFont(FontManager.getFont("SSB14"));

        erg.setActionCommand(aActionCommand);

        if (listener != null) {
			erg.addActionListener(listener);
		}

        return erg;
    }

    /**
     * Create a Button using a blue background and the SSB24 font.
     **/
    public static MGButton getRequesterButton(final String aLabel) {
        final MGButton erg = new MGButton();

        erg.setLabel(aLabel);

        erg.ivImageKey = "blueButton";
        erg.ivOrigImageKey = erg.ivImageKey;
        erg.setFont(FontManager.getFont("SSB24"));

        return erg;
    }

    public static MGButton getInspectorActionButton(final String aLabel, final String aActionCommand) {
        return getInspectorActionButton(aLabel, aActionCommand, null);
    }

    /**
     * Inspector - Actions sind die Aktionen, die auf dem aktuell dargestellten Objekt angewandt werden koennen.
     **/
    public static MGButton getInspectorActionButton(final String aLabel, final String aActionCommand, final ActionListener al) {
        final MGButton erg = new MGButton();

        erg.setLabel(aLabel);

        erg.ivImageKey = "blueButton";
        erg.ivOrigImageKey = erg.ivImageKey;
        erg.setFont(FontManager.getFont("SSB12"));

        erg.setActionCommand(aActionCommand);
        if (al != null) {
			erg.addActionListener(al);
		}

        return erg;
    }

    /**
     * New remset buttons - Font: SSB12, Background: blau
     **/
    public static MGButton getNewRemSetButton(final String aLabel, final InspectorPanel aIP) {
        final MGButton erg = new MGButton();

        erg.setLabel(aLabel);

        erg.ivImageKey = "blueButton";
        erg.ivOrigImageKey = erg.ivImageKey;
        erg.setFont(FontManager.getFont("SSB12"));

        aIP.add(erg);

        return erg;
    }

    public MGButton() {
        this.addMouseListener(this);
    }

    public MGButton(final String aLabel) {
        this(aLabel, null, null, FontManager.getFont("SSB12"));
    }

    public MGButton(final String aLabel, final boolean nonButton) {
        this(aLabel);
        ivNonButton = nonButton;
    }

    public MGButton(final String aLabel, final String actionCommand) {
        this(aLabel, actionCommand, null, FontManager.getFont("SSB12"));
    }

    public MGButton(final String aLabel, final String actionCommand, final ActionListener  aActionListener, final Font        aFont) {
        this.addMouseListener(this);

        this.setLabel(aLabel);

        if (actionCommand != null) {
			ivActionCommand = actionCommand;
		}

        if (aActionListener != null) {
			this.addActionListener(aActionListener);
		}

        this.setFont(aFont);
    }

    /**
     * Purpose: Frees all members of the button for garbage collection.
     * Description: This method usually is called, before the button is deleted and removed from any panel.
     **/
    public void dispose() {
        ivImageKey = null;
        ivFullImagesByKey.clear();
        ivLabel = null;
        ivForeground = null;
        ivActionListeners.clear();
        ivActionCommand = null;
        ivLastDim = null;
        ivPreferredSize = null;
    }

    /**
     * Set/Remove an alarm on the button.
     * This will only repaint the button if it actually changes
     **/
    public void setAlarm(final boolean alarm) {
        if (alarm) {
            // Compares against ivImageKey, which dispose sets to null, so this throws after
            // dispose.
            if (!ivImageKey.equals("redButton")) {
                ivImageKey = "redButton";
                ivForeground = Color.white;
                repaint();
            }
        } else {
            if (!ivImageKey.equals(ivOrigImageKey)) {
                ivImageKey = ivOrigImageKey;
                ivForeground = Color.black;
                repaint();
            }
        }
    }

    /**
     * Sets the horizontal alignment of the label.
     * @param orientation One of SwingConstants.LEFT, CENTER or RIGHT
     * @throws IllegalArgumentException for other values.
     **/
    public void setOrientation(final int orientation) {
        if ((orientation != SwingConstants.LEFT) && (orientation != SwingConstants.CENTER) && (orientation != SwingConstants.RIGHT)) {
			throw new IllegalArgumentException("Orientation not supported");
		}

        ivOrientation = orientation;
    }

    /**
     * sets the Key for the Buffered Image of this button
     **/
    public void setImageKey(final String aImageKey) {
        ivImageKey = aImageKey;
    }

    public String getText() {
        return ivLabel;
    }

    public void setText(final String aString) {
        this.setLabel(aString);
    }

    /**
     * Sets the Font to be used and resets the cached preferred size.
     **/
    public void setFont(final Font aFont) {
        super.setFont(aFont);
        ivPreferredSize = null;
    }

    /**
     * Sets the Buttons Image / Design
     **/
    public void setImage(final String aImageKey) {
        ivImageKey = aImageKey;
    }

    public void setLabel(final String aString) {
        ivLabel = aString;
        ivPreferredSize = null;
        this.repaint();
    }

    @Override
	public void setForeground(final Color c) {
        ivForeground = c;
        repaint();
    }

    @Override
	public Color getForeground() {
        return ivForeground;
    }

    public void setEnabled(final boolean e) {
        if (ivIsEnabled != e) {
            // Repaints only on a real change, to avoid redundant painting.
            ivIsEnabled = e;
            repaint();
        }
    }

    public void setPressed(final boolean e) {
        if (ivIsPressed != e) {
            ivIsPressed = e;
        }
    }

    public boolean isPressed() {
        return ivIsPressed;
    }

    public String getLabel() {
        return ivLabel;
    }

    /**
     * Unlike setLabel, this also overwrites the action command and does not repaint.
     */
    public void setLabelNoRepaint(final String aString) {
        ivLabel = aString;
        ivActionCommand = aString;
        ivPreferredSize = null;
    }

    public boolean isEnabled() {
        return ivIsEnabled;
    }

    @Override
	public void setVisible(final boolean b) {
        this.repaint();
        super.setVisible(b);
    }

    public void addActionListener(final ActionListener aActionListener) {
        // Duplicate listeners are ignored, so each listener is notified at most once per click.
        final int ind = ivActionListeners.indexOf(aActionListener);

        if (ind == -1) {
			ivActionListeners.addElement(aActionListener);
		}
    }

    public void removeActionListener(final ActionListener aActionListener) {
        final int ind = ivActionListeners.indexOf(aActionListener);

        if (ind != -1) {
			ivActionListeners.removeElement(aActionListener);
		}
    }

    /**
     * Setzen des Action Command in der <code>ActionEvent</code>
     * @param aActionCommand
     */
    public void setActionCommand(final String aActionCommand) {
        ivActionCommand = aActionCommand;
    }

    /**
     * Auslesen des Action Command in der <code>ActionEvent</code>
     * @return dasActionCommand
     */
    public String getActionCommand() {
        return ivActionCommand;
    }

    /**
     * Returns a fixed minimum size.
     **/
    @Override
	public Dimension getMinimumSize() {
        return DIM;
    }

    /**
     * Returns a size fitting the label in the current font. The result is
     * cached until the label or the font changes.
     **/
    @Override
	public Dimension getPreferredSize() {
        if (ivPreferredSize == null) {
            if (getFont() == null) {
				return DIM;
			}

            // 2 + 4 pixels of padding for the two pixel border; the result is cached until the
            // label or font changes.
            final int height = getFont().getSize() + 2 + 4; // spacing for borders
            final int width = getFontMetrics(getFont()).stringWidth(getLabel()) + 2 + 4; // spacing for borders

            ivPreferredSize = new Dimension(width, height);
        }

        return ivPreferredSize;
    }

    /**
     * Called right before the label is drawn, but after the button background
     * and border were drawn. Subclasses can draw additional decorations here.
     **/
    public void drawExtra(final Graphics g) {
        // Dont draw anything here;
    }

    /**
     * Derived from JComponent
     **/
    @Override
	public void paint(final Graphics g) {
        final Dimension d = getSize();
        boolean remake = false;

        if (ivLastDim == null) {
            remake = true;
        } else {
            if (d.width != ivLastDim.width
                    || d.height != ivLastDim.height) {
				remake = true;
			}
        }

        // the cached image no longer fits the new size
        if (remake) {
            // Only the image for the current key is dropped; images cached under other keys (for
            // example after setAlarm switched keys) stay at their old size until that key is
            // painted after a resize.
            ivFullImagesByKey.remove(ivImageKey);
        }

        // Stored after the size comparison, so the next paint compares against the size this paint
        // used.
        ivLastDim = d;

        // A non-button keeps its normal look even when disabled.
        if (ivIsEnabled || ivNonButton) {
            // The PLAIN design fills with a flat color per key instead of a generated image; an
            // unknown key leaves the background unpainted.
            if (DefaultManager.getDesign().equals("PLAIN")) {
                final Color c = ColorManager.getMausoColor(ivImageKey);
                if (c != null) {
                    g.setColor(c);
                    g.fillRect(0, 0, d.width, d.height);
                }
            } else {
                Image img = (Image) ivFullImagesByKey.get(ivImageKey);
                if (img == null) {
                    // makeImage returns null while the bounds are zero, so a null can be cached
                    // here and drawImage then draws nothing until a resize removes it.
                    img = makeImage(ivImageKey);
                    ivFullImagesByKey.put(ivImageKey, img);
                }

                g.drawImage(img, 0, 0, null);
            }

            Color fg = ivForeground;
            // The pressed look is a translucent black overlay over the background, with the label
            // forced to white.
            if (ivIsPressed && !ivNonButton) {
                fg = Color.white;
                g.setColor(new Color(0, 0, 0, 80));
                g.fillRect(0, 0, d.width, d.height);
            }

            int extraOffset = 0;
            if (ivShowTooltipTriangle && (getToolTipText() != null)) {
                // The tooltip marker is a corner triangle half the button height, capped at 10
                // pixels: a 30 pixel high button gets a 10 pixel triangle, a 14 pixel one gets 7.
                int xs = d.height / 2;
                if (xs > 10) {
					xs = 10;
				}
                final int[] px = {0, xs, 0};
                final int[] py = {0, 0, xs};
                g.setColor(new Color(255, 255, 255, 120));
                g.fillPolygon(px, py, 3);
                g.setColor(ivIsPressed ? Color.white : Color.black);
                g.drawLine(xs, 0, 0, xs);
                g.setColor(ivIsPressed ? Color.black : Color.white);
                g.drawLine(xs - 1, 0, 0, xs - 1);
                // The label is shifted right only when the triangle leaves less vertical room than
                // the font size, e.g. height 20, xs 10 leaves 0, so extraOffset becomes 8.
                if (d.height - 2 * xs < getFont().getSize()) {
					extraOffset = xs - 2;
				}
            }

            // Order matters: background, overlay, triangle, border, subclass extras, then the
            // label on top.
            drawBorder(ivIsPressed && !ivNonButton, d, g);
            drawExtra(g);
            drawLabel(g, d, fg, extraOffset);
        } else {
            g.setColor(Color.darkGray);
            g.drawRect(0, 0, d.width - 1, d.height - 1);

            drawLabel(g, d, Color.darkGray, 0);
        }
    }

    private Image makeImage(final String imageKey) {
        final Rectangle r = this.getBounds();
        // A zero sized BufferedImage cannot be created, so nothing is made before the button has
        // been laid out.
        if ((r.width == 0) || (r.height == 0)) {
			return null;
		}

        final BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);

        Graphics g = img.getGraphics();
        // Polls every 100 ms until a Graphics is available; an interrupt is ignored and the loop
        // continues.
        while (g == null) {
            try {
                System.out.println(this.getClass().getName() + " waiting for img");
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
            }
            g = img.getGraphics();
        }

        // This compares references, not contents, so it only skips antialiasing when getDesign
        // returns the very same string instance.
        if ((DefaultManager.getDesign() != "PLAIN") && (g instanceof Graphics2D)) {
            final Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // The random angle and percent fixed per instance are passed on, so each button keeps its
        // own look across repaints.
        MausoleumImageStore.drawImage(g, ivImageKey, r, ivAngle, ivPercent);

        return img;

    }

    /**
     * Draws a 2-Pixel 3D border around the button. If it's pressed, down a sunken
     * margin is drawn.
     **/
    private void drawBorder(final boolean b, final Dimension d, final Graphics g) {
        g.setColor(b ? Color.black : Color.white);

        g.drawLine(0, 0, d.width - 1, 0); // top
        g.drawLine(0, 0, 0, d.height - 1); // left

        g.setColor(b ? Color.darkGray : Color.lightGray);

        g.drawLine(1, 1, d.width - 2, 1); // top
        g.drawLine(1, 1, 1, d.height - 2); // left

        g.setColor(b ? Color.white : Color.black);
        g.drawLine(d.width - 1, d.height - 1, 1, d.height - 1); // bottom
        g.drawLine(d.width - 1, d.height - 1, d.width - 1, 1); // right

        g.setColor(b ? Color.lightGray : Color.darkGray);

        g.drawLine(d.width - 2, d.height - 2, 2, d.height - 2); // bottom
        g.drawLine(d.width - 2, d.height - 2, d.width - 2, 2); // right
    }

    /**
     * Draws the label in the requested color.
     **/
    private void drawLabel(final Graphics g, final Dimension d, final Color dc, final int extraOffset) {
        if ((ivLabel != null) && (ivLabel.length() != 0)) {
            g.setFont(getFont());

            final FontMetrics mfm = g.getFontMetrics();
            final int br = mfm.stringWidth(ivLabel);
            final int ma = mfm.getMaxAscent();
            final int md = mfm.getMaxDescent();
            final int gesh = ma + md;

            // Centers the full ascent plus descent box vertically; the baseline is one pixel above
            // the computed position. Example: height 20, ascent 12, descent 4 gives top 2 and
            // baseline y 13.
            final int obka = (d.height - gesh) / 2;
            final int y = obka + ma - 1;
            int x = extraOffset;

            if (ivOrientation == SwingConstants.CENTER) {
                // Centers within the width left of the triangle offset: width 100, offset 8, text
                // 40 gives x = 8 + 26 = 34.
                x += (d.width - extraOffset - br) / 2;
            } else if (ivOrientation == SwingConstants.LEFT) {
                x = 4 + extraOffset;
            } else if (ivOrientation == SwingConstants.RIGHT) {
                // Right alignment ignores extraOffset, since the triangle sits at the left edge.
                x = d.width - 4 - br;
            }

            g.setColor(dc);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawString(ivLabel, x, y);
        }
    }

    /*
     *  Mouse - Implementation
     **/
    public void mouseClicked(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
        if (ivIsEnabled) {
            // Restores the pressed look when the mouse comes back while a press begun on this
            // button is still held.
            if (shouldBePressed) {
				ivIsPressed = true;
			}
            repaint();
        }
    }

    public void mouseExited(final MouseEvent e) {
        if (ivIsEnabled) {
            ivIsPressed = false;
            repaint();
        }
    }

    public void mousePressed(final MouseEvent e) {
        if (ivIsEnabled) {
            ivIsPressed = true;
            shouldBePressed = true;
            repaint();
        }
    }

    public void setReleasedState() {
        ivIsPressed = false;
        shouldBePressed = false;
    }

    public void setPresssedState() {
        ivIsPressed = true;
        shouldBePressed = true;
    }

    public void mouseReleased(final MouseEvent e) {
        if (ivIsEnabled && !ivNonButton) {
            ivIsPressed = false;
            shouldBePressed = false;
            repaint();
            final Dimension d = getSize();
            // Fires only when released inside the bounds, so dragging off the button cancels the
            // click. The bounds are inclusive of width and height.
            if ((e.getX() >= 0) && (e.getY() >= 0) && (e.getX() <= d.width) && (e.getY() <= d.height)) {
                if (ivActionListeners.isEmpty()) {
                    Log.warn("Button >" + ivLabel + "< has no listener", null, this);
                } else {
					final ActionEvent myAE = new ActionEvent(this,
					        0,
					        (ivActionCommand == null) ? ivLabel : ivActionCommand,
					        e.getModifiers());

					final Iterator iterator = ivActionListeners.iterator();
					while (iterator.hasNext()) {
						final ActionListener al = (ActionListener) iterator.next();
						al.actionPerformed(myAE);
					}
				}
            }
        }
    }
}//end MGButton
