/*
 * Shows a dialog where the user picks a color with three RGB scroll bars or a JColorChooser; in
 * pattern mode it also offers a pattern combo and a second color. Every slider move, chooser
 * result or combo change replaces ivColor with a new MusterColor, and changeColor or
 * manageMusterSelection then repaints the swatches and the ColorTestLabel preview. The scroll
 * bars, the chooser buttons and the combo all write into that one ivColor field. getNewColor
 * builds the dialog, calls setVisible, then reads ivWarOK to return a plain Color, a MusterColor
 * or null.
 */
package mausoleum.requester.color;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import mausoleum.gui.MGButton;
import mausoleum.gui.MusterColor;
import mausoleum.helper.FontManager;
import mausoleum.helper.MusterHelper;
import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 * Dieser Requester setzt einen MusterColor
 */
public class ColorRequester extends BasicRequester implements AdjustmentListener {
    private static final long serialVersionUID = 1L;

    /**
     * All pixel sizes go through UIDef.getScaled, so the layout grows with the UI scale.
     */
    private static final int SLIDER_WIDTH = UIDef.getScaled(260);
    private static final int SLIDER_HEIGHT = UIDef.getScaled(22);
    private static final int INTER_SLIDER_MARGIN = UIDef.getScaled(4);
    private static final int SLIDER_LABEL_WIDTH = UIDef.getScaled(14);
    private static final int CLABEL_X = UIDef.RAND;
    private static final int CLABEL_WIDTH = UIDef.getScaled(70);
    /**
     * The swatch is as tall as the three slider rows plus the chooser button row, with three gaps
     * between them; with the unscaled arguments this is 4*22 + 3*4 = 100.
     */
    private static final int CLABEL_HEIGHT = 4 * SLIDER_HEIGHT + 3 * INTER_SLIDER_MARGIN;
    /**
     * Left edge of the slider column, just right of the swatch; the R/G/B letters sit here and the
     * scroll bars start SLIDER_LABEL_WIDTH further right.
     */
    private static final int BUTTON_X = CLABEL_X + CLABEL_WIDTH + UIDef.INNER_RAND;
    private static final int SLIDER_X = BUTTON_X + SLIDER_LABEL_WIDTH;
    private static final int COMBO_HEIGHT = UIDef.getScaled(24);

    /**
     * Inner width is the swatch, one gap and the slider column; BREITE adds the outer margin on
     * both sides.
     */
    private static final int IBREITE = CLABEL_WIDTH + UIDef.INNER_RAND + SLIDER_WIDTH;
    private static final int BREITE = UIDef.RAND + IBREITE + UIDef.RAND;

    /**
     * The inner width minus one gap is split between the two bottom buttons; the right one takes
     * the remainder so an odd width loses no pixel, e.g. 335 - 6 = 329 gives 164 and 165.
     */
    private static final int LBUT_WITDH = (IBREITE - UIDef.INNER_RAND) / 2;
    private static final int RBUT_WITDH = IBREITE - UIDef.INNER_RAND - LBUT_WITDH;

    /**
     * Pattern-mode inner height: first color block, gap, combo, gap, second color block, then two
     * gaps and the button row; the test label height is added in the constructor.
     */
    private static final int IHOEHE_OHNE
        = CLABEL_HEIGHT + UIDef.INNER_RAND + COMBO_HEIGHT + UIDef.INNER_RAND + CLABEL_HEIGHT + UIDef.INNER_RAND
            + UIDef.INNER_RAND + UIDef.BUT_HEIGHT;

    private static final int HOEHE_OHNE = UIDef.RAND + IHOEHE_OHNE + UIDef.RAND;

    /**
     * Simple mode has only the first color block above the gaps and the button row.
     */
    private static final int IHOEHE_SIMPLE_OHNE = CLABEL_HEIGHT + UIDef.INNER_RAND + UIDef.INNER_RAND + UIDef.BUT_HEIGHT;

    private static final int HOEHE_SIMPLE_OHNE = UIDef.RAND + IHOEHE_SIMPLE_OHNE + UIDef.RAND;

    /**
     * Combo pattern icons are three times as wide as high.
     */
    private static final int COMBO_MUSTER_DIM = UIDef.getScaled(16);
    private static final int CMD_WIDTH = COMBO_MUSTER_DIM * 3;
    private static final int CMD_HEIGHT = COMBO_MUSTER_DIM;

    /**
     * Pattern icons keyed by the Integer pattern number, built on first use by the combo renderer
     * and shared by every dialog instance.
     */
    private static final HashMap ICONS = new HashMap();

    private JLabel ivColorLabel = new JLabel();

    /**
     * Value 0, extent 1 and range 0..256 leave 255 as the highest reachable value, so each channel
     * stays within 0..255.
     */
    private JScrollBar ivRedSlider = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 256);
    private JScrollBar ivGreenSlider = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 256);
    private JScrollBar ivBlueSlider = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 256);

    private MGButton ivReqBut = new MGButton(Babel.get("BIG_COLOR_REQUESTER"));
    private ColorTestLabel ivTestLabel = new ColorTestLabel();

    private JLabel ivMusterLabel = null;
    private JComboBox ivMusterCombo = null;
    private JLabel ivComboLabel = null;

    private JLabel ivColorLabel2 = null;

    private JScrollBar ivRedSlider2 = null;
    private JScrollBar ivGreenSlider2 = null;
    private JScrollBar ivBlueSlider2 = null;

    private MGButton ivReqBut2 = null;

    /**
     * The current selection; it is replaced by a new MusterColor on each change, never modified in
     * place.
     */
    private MusterColor ivColor;
    /**
     * While false, slider events are ignored; the chooser handlers clear it so pushing three
     * values into the sliders does not run changeColor once per channel.
     */
    private boolean ivReact = true;

    private ColorRequester(Color orig, Frame sender, boolean musterModus) {
        // The extra height is the test label row, computed the same way as testLHeight below.
        super(sender, BREITE, (musterModus ? HOEHE_OHNE : HOEHE_SIMPLE_OHNE)
                + FontManager.getTableFont(true, false, 1.0).getSize() + 8);

        final int testLHeight = FontManager.getTableFont(true, false, 1.0).getSize() + 8;

        setTitle(Babel.get("SELECTCOLOR"));

        // In pattern mode an incoming MusterColor is kept with its pattern; a plain Color or null
        // gets a white second color and pattern 0.
        if (musterModus) {
            if (orig == null) {
                ivColor = new MusterColor(Color.white, Color.white, 0);
            } else if (orig instanceof MusterColor) {
                ivColor = (MusterColor) orig;
            } else {
                ivColor = new MusterColor(orig, Color.white, 0);
            }
        } else {
            // Outside pattern mode the color is always rewrapped, so any pattern of the input is
            // dropped here. A null input starts as white.
            ivColor = new MusterColor(orig == null ? Color.white : orig, Color.white, 0);
        }
        // The label must be opaque or its background color is not painted.
        ivColorLabel.setOpaque(true);
        ivColorLabel.setBackground(ivColor);
        ivColorLabel.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.white, Color.lightGray, Color.black, Color.darkGray));

        // The listener is attached before setValue, so setValue may already reach changeColor;
        // that only rebuilds ivColor with the channels it already has.
        ivRedSlider.addAdjustmentListener(this);
        ivRedSlider.setValue(ivColor.getRed());
        ivGreenSlider.addAdjustmentListener(this);
        ivGreenSlider.setValue(ivColor.getGreen());
        ivBlueSlider.addAdjustmentListener(this);
        ivBlueSlider.setValue(ivColor.getBlue());

        // Running top coordinate, advanced after each row is placed.
        int y = UIDef.RAND;

        addAndApplyBounds(ivColorLabel, CLABEL_X, y, CLABEL_WIDTH, CLABEL_HEIGHT);

        addPermanentLabel("R", BUTTON_X, y, SLIDER_HEIGHT);
        addAndApplyBounds(ivRedSlider, SLIDER_X, y, SLIDER_WIDTH - SLIDER_LABEL_WIDTH, SLIDER_HEIGHT);
        y += SLIDER_HEIGHT + INTER_SLIDER_MARGIN;

        addPermanentLabel("G", BUTTON_X, y, SLIDER_HEIGHT);
        addAndApplyBounds(ivGreenSlider, SLIDER_X, y, SLIDER_WIDTH - SLIDER_LABEL_WIDTH, SLIDER_HEIGHT);
        y += SLIDER_HEIGHT + INTER_SLIDER_MARGIN;

        addPermanentLabel("B", BUTTON_X, y, SLIDER_HEIGHT);
        addAndApplyBounds(ivBlueSlider, SLIDER_X, y, SLIDER_WIDTH - SLIDER_LABEL_WIDTH, SLIDER_HEIGHT);
        y += SLIDER_HEIGHT + INTER_SLIDER_MARGIN;

        // Opens the chooser seeded with the current color; a null result (cancel) leaves
        // everything unchanged.
        ivReqBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                Color col = JColorChooser.showDialog(ivReqBut, Babel.get("SELECTCOLOR"), ivColor);
                if (col != null) {
                    // The sliders are set silently first, then a single changeColor applies all
                    // three channels together instead of three partial rebuilds.
                    ivReact = false;
                    ivRedSlider.setValue(col.getRed());
                    ivGreenSlider.setValue(col.getGreen());
                    ivBlueSlider.setValue(col.getBlue());
                    ivReact = true;
                    changeColor(col.getRed(), col.getGreen(), col.getBlue(), true);
                }

            }
        });
        addAndApplyBounds(ivReqBut, BUTTON_X, y, SLIDER_WIDTH, SLIDER_HEIGHT);
        y += SLIDER_HEIGHT;
        y += UIDef.INNER_RAND;

        // Pattern mode adds the pattern combo and a second set of color controls.
        if (musterModus) {
            ivMusterLabel = new JLabel(Babel.get("PATTERN"));
            ivMusterCombo = new JComboBox(MusterHelper.MUSTER_INTS);
            ivComboLabel = new JLabel();

            ivMusterLabel.setFont(FontManager.getFont("SSB12"));
            addAndApplyBounds(ivMusterLabel, CLABEL_X, y, CLABEL_WIDTH, COMBO_HEIGHT);

            // The combo is preselected before its listener is added, so this does not rebuild
            // ivColor; the second-color controls don't exist yet, so this call only refreshes the
            // test label.
            ivMusterCombo.setSelectedItem(new Integer(ivColor.ivMuster));
            manageMusterSelection();
            ivMusterCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Integer inti = (Integer) ivMusterCombo.getSelectedItem();
                    // Changing the pattern keeps both colors and only swaps the pattern number.
                    ivColor = new MusterColor(ivColor, ivColor.ivSecondColor, inti.intValue());
                    manageMusterSelection();
                }
            });

            ivComboLabel.setHorizontalAlignment(SwingConstants.CENTER);
            ivComboLabel.setBorder(new EmptyBorder(UIDef.getScaled(3), 0, UIDef.getScaled(3), 0));

            // Every cell is drawn by the one shared ivComboLabel carrying only an icon; each
            // pattern's icon is drawn once and then taken from ICONS.
            ivMusterCombo.setRenderer(new ListCellRenderer() {
                public java.awt.Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    Integer musterKey = (Integer) value;
                    ImageIcon icon = (ImageIcon) ICONS.get(musterKey);
                    if (icon == null) {

                        // Welches Muster?
                        BufferedImage img = new BufferedImage(CMD_WIDTH, CMD_HEIGHT, BufferedImage.TYPE_INT_RGB);
                        Graphics g = img.getGraphics();
                        int muster = musterKey.intValue();
                        // Pattern 0 is shown as solid gray; others are filled by MusterColor with
                        // gray on white.
                        if (muster == 0) {
                            g.setColor(Color.gray);
                            g.fillRect(0, 0, CMD_WIDTH, CMD_HEIGHT);
                        } else {
                            MusterColor mcol = new MusterColor(Color.gray, Color.white, muster);
                            mcol.fill(new Dimension(CMD_WIDTH, CMD_HEIGHT), g);
                        }
                        g.setColor(Color.black);
                        // The frame is drawn at width and height minus 1 so its right and bottom
                        // edges fall inside the image.
                        g.drawRect(0, 0, CMD_WIDTH - 1, CMD_HEIGHT - 1);
                        icon = new ImageIcon(img);
                        ICONS.put(musterKey, icon);
                    }
                    ivComboLabel.setIcon(icon);

                    return ivComboLabel;
                }
            });
            addAndApplyBounds(ivMusterCombo, BUTTON_X, y, SLIDER_WIDTH, COMBO_HEIGHT);

            y += COMBO_HEIGHT + UIDef.INNER_RAND;

            // Slider für MusterColor 2

            ivColorLabel2 = new JLabel();

            // The second-color scroll bars use the same 0..255 range as the first set.
            ivRedSlider2 = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 256);
            ivGreenSlider2 = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 256);
            ivBlueSlider2 = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 256);

            ivReqBut2 = new MGButton(Babel.get("BIG_COLOR_REQUESTER"));

            ivColorLabel2.setOpaque(true);
            ivColorLabel2.setBackground(ivColor.ivSecondColor);
            ivColorLabel2.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.white, Color.lightGray, Color.black,
                    Color.darkGray));

            // As with the first set, setValue may run changeColor with first set to false, which
            // needs ivColorLabel2, already created above.
            ivRedSlider2.addAdjustmentListener(this);
            ivRedSlider2.setValue(ivColor.ivSecondColor.getRed());
            ivGreenSlider2.addAdjustmentListener(this);
            ivGreenSlider2.setValue(ivColor.ivSecondColor.getGreen());
            ivBlueSlider2.addAdjustmentListener(this);
            ivBlueSlider2.setValue(ivColor.ivSecondColor.getBlue());

            addAndApplyBounds(ivColorLabel2, CLABEL_X, y, CLABEL_WIDTH, CLABEL_HEIGHT);

            addPermanentLabel("R", BUTTON_X, y, SLIDER_HEIGHT);
            addAndApplyBounds(ivRedSlider2, SLIDER_X, y, SLIDER_WIDTH - SLIDER_LABEL_WIDTH, SLIDER_HEIGHT);
            y += SLIDER_HEIGHT + INTER_SLIDER_MARGIN;

            addPermanentLabel("G", BUTTON_X, y, SLIDER_HEIGHT);
            addAndApplyBounds(ivGreenSlider2, SLIDER_X, y, SLIDER_WIDTH - SLIDER_LABEL_WIDTH, SLIDER_HEIGHT);
            y += SLIDER_HEIGHT + INTER_SLIDER_MARGIN;

            addPermanentLabel("B", BUTTON_X, y, SLIDER_HEIGHT);
            addAndApplyBounds(ivBlueSlider2, SLIDER_X, y, SLIDER_WIDTH - SLIDER_LABEL_WIDTH, SLIDER_HEIGHT);
            y += SLIDER_HEIGHT + INTER_SLIDER_MARGIN;

            ivReqBut2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent arg0) {
                    Color col = JColorChooser.showDialog(ivReqBut2, Babel.get("SELECTCOLOR"), ivColor.ivSecondColor);
                    if (col != null) {
                        ivReact = false;
                        ivRedSlider2.setValue(col.getRed());
                        ivGreenSlider2.setValue(col.getGreen());
                        ivBlueSlider2.setValue(col.getBlue());
                        ivReact = true;
                        changeColor(col.getRed(), col.getGreen(), col.getBlue(), false);
                    }

                }
            });
            addAndApplyBounds(ivReqBut2, BUTTON_X, y, SLIDER_WIDTH, SLIDER_HEIGHT);
            y += SLIDER_HEIGHT;
            y += UIDef.INNER_RAND;
        }

        // The preview spans the full inner width below all color controls.
        addAndApplyBounds(ivTestLabel, UIDef.RAND, y, IBREITE, testLHeight);
        y += testLHeight + UIDef.INNER_RAND;

        // OK and cancel share the last row, split by LBUT_WITDH and RBUT_WITDH.
        applyBounds(ivOkButton, UIDef.RAND, y, LBUT_WITDH, UIDef.BUT_HEIGHT);
        applyBounds(ivNoButton, UIDef.RAND + LBUT_WITDH + UIDef.INNER_RAND, y, RBUT_WITDH, UIDef.BUT_HEIGHT);
    }

    /**
     * Pattern 0 disables the second-color controls and makes their swatch non-opaque so no color
     * shows; any other pattern enables them. The null checks cover simple mode and the early call
     * from the constructor.
     */
    private void manageMusterSelection() {
        if (ivColor.ivMuster == 0) {
            if (ivRedSlider2 != null) {
                ivRedSlider2.setEnabled(false);
                ivGreenSlider2.setEnabled(false);
                ivBlueSlider2.setEnabled(false);
                ivReqBut2.setEnabled(false);
                ivColorLabel2.setOpaque(false);
            }
        } else {
            if (ivRedSlider2 != null) {
                ivRedSlider2.setEnabled(true);
                ivGreenSlider2.setEnabled(true);
                ivBlueSlider2.setEnabled(true);
                ivReqBut2.setEnabled(true);
                ivColorLabel2.setOpaque(true);
            }
        }

        // The preview is refreshed in both modes, since the pattern affects how it is filled.
        ivTestLabel.setBackground(ivColor);
        ivTestLabel.repaint();

        if (ivColorLabel2 != null) {
            ivColorLabel2.repaint();
        }
    }

    /**
     * Die Methode wird von den Slider gerufen
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // The source is matched by identity; the moved slider supplies one channel and the other
        // two come from the current first or second color.
        if (ivReact) {
            if (e.getSource() == ivRedSlider) {
                changeColor(e.getValue(), ivColor.getGreen(), ivColor.getBlue(), true);
            } else if (e.getSource() == ivGreenSlider) {
                changeColor(ivColor.getRed(), e.getValue(), ivColor.getBlue(), true);
            } else if (e.getSource() == ivBlueSlider) {
                changeColor(ivColor.getRed(), ivColor.getGreen(), e.getValue(), true);
            } else if (e.getSource() == ivRedSlider2) {
                changeColor(e.getValue(), ivColor.ivSecondColor.getGreen(), ivColor.ivSecondColor.getBlue(), false);
            } else if (e.getSource() == ivGreenSlider2) {
                changeColor(ivColor.ivSecondColor.getRed(), e.getValue(), ivColor.ivSecondColor.getBlue(), false);
            } else if (e.getSource() == ivBlueSlider2) {
                changeColor(ivColor.ivSecondColor.getRed(), ivColor.ivSecondColor.getGreen(), e.getValue(), false);
            }
        }
    }

    private void changeColor(int r, int g, int b, boolean first) {
        // first=true replaces the main RGB and keeps the second color and pattern; e.g. main
        // (10,20,30), pattern 2, and changeColor(200,20,30,true) gives MusterColor(200,20,30,
        // second, 2). Otherwise the main color stays and only the second color changes.
        if (first) {
            ivColor = new MusterColor(r, g, b, ivColor.ivSecondColor, ivColor.ivMuster);
            ivColorLabel.setBackground(ivColor);
        } else {
            ivColor = new MusterColor(ivColor, new Color(r, g, b), ivColor.ivMuster);
            ivColorLabel2.setBackground(ivColor.ivSecondColor);
        }
        ivTestLabel.setBackground(ivColor);
        ivTestLabel.repaint();
    }

    /**
     * Methode fordert zum Eingeben des Colors auf.
     * 
     * @param orig ursprünglicher MusterColor oder null
     * @param musterModus immer dann true übergeben, wenn das Hauptfenster im Mustermodus ist (nur dann
     *            gibt es wirklich eine auswahl)
     * @return der ausgewählte MusterColor
     */
    public static Color getNewColor(Color orig, boolean musterModus) {
        // The dialog is parented on the Inspector frame, and its result is read from ivWarOK after
        // setVisible returns.
        ColorRequester cr = new ColorRequester(orig, Inspector.getInspector(), musterModus);
        cr.setVisible(true);

        if (cr.ivWarOK) {
            if (musterModus) {
                if (cr.ivColor.ivMuster == 0) {
                    // With pattern 0, or outside pattern mode, a plain Color built from the RGB
                    // value is returned, so the MusterColor wrapper is dropped; cancel returns
                    // null.
                    return new Color(cr.ivColor.getRGB());
                } else {
                    return cr.ivColor;
                }
            } else {
                return new Color(cr.ivColor.getRGB());
            }
        } else {
            return null;
        }

    }
}
