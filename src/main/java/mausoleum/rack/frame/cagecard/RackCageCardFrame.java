/*
 * Shows the cage cards of one rack in a single shared window. A RackCageCardComponent sits in a
 * scroll pane below a top row of label and combo pairs for rack, side, printer and zoom, followed
 * by a print button. Each combo's listener pushes its selection into the component, and
 * adjustCCVComponent pushes all three settings at once. Dragging the mouse pans through the scroll
 * bars, and Ctrl- or Shift-wheel steps the zoom list. The frame registers with ObjectStoreClient
 * when it is built and hands arriving Rack objects to the rack combo; destroyIt undoes that
 * registration and drops the instance.
 */
package mausoleum.rack.frame.cagecard;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.util.Babel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.WindowMinimalSizer;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.rack.Rack;
import mausoleum.rack.frame.RackComboBox;
import mausoleum.rack.frame.RackComboChangeListener;
import mausoleum.requester.LabelPrintRequester;
import mausoleum.requester.preferences.Preferences;
import mausoleum.ui.UIDef;

public class RackCageCardFrame extends JFrame implements
        RackComboChangeListener, ObjectConsumer {

    private static final long serialVersionUID = 1234234234l;

    /**
     * All sizes are scaled through UIDef.getScaled. BREITE and HOEHE are the fallback bounds given
     * to setRememberedBounds, and the MIN values are the floor given to WindowMinimalSizer.
     */
    private static final int BREITE = UIDef.getScaled(800);
    private static final int HOEHE = UIDef.getScaled(600);
    private static final int COMBO_HOEHE = UIDef.getScaled(24);
    private static final int BUT_WIDTH = UIDef.getScaled(80);
    private static final int MIN_BREITE = UIDef.getScaled(600);
    private static final int MIN_HOEHE = UIDef.getScaled(450);
    
    /**
     * Object types this frame subscribes to at ObjectStoreClient; destroyIt passes the same array
     * to removeConsumer so the registration is undone.
     */
    private static final int[] CONSUMERTYPES = {
        3
    };

    /**
     * Created lazily by showCageCardFrame and reset to null by destroyIt, so at most one frame
     * exists at a time.
     */
    private static RackCageCardFrame cvInstance = null;

    /**
     * Starts without a rack; showCageCardFrame or adaptToRack supply one later.
     */
    private RackCageCardComponent ivCageCardComponent = new RackCageCardComponent(
            null);
    JScrollPane ivCardPane = new JScrollPane(ivCageCardComponent);
    /**
     * Built in the constructor rather than here because RackComboBox takes this frame as its
     * argument.
     */
    private RackComboBox ivRackComboBox = null;
    /**
     * The selected index, 0 for front and 1 for back, is passed straight to the component as the
     * side.
     */
    private JComboBox ivSideComboBox = new JComboBox(new String[] {
        new StringBuffer(" ").append(Babel.get("FRONT")).append(" ").toString(),
        new StringBuffer(" ").append(Babel.get("BACK")).append(" ").toString()
    });
    private JComboBox ivPrinterComboBox = new JComboBox(LabelPrinter
            .getNamesWithSpace(true));
    /**
     * The listeners use the selected index to read Preferences.ZOOM_FACTORS, so this list and that
     * array must stay aligned entry for entry.
     */
    private JComboBox ivZoomComboBox = new JComboBox(
            Preferences.ZOOM_STRINGS);
    private JLabel ivRackLabel = new JLabel(new StringBuffer(" ").append(
            Babel.get("CCV_RACK"))
            .append(": ").toString());
    private JLabel ivSideLabel = new JLabel(new StringBuffer(" ").append(
            Babel.get("CCV_SIDE"))
            .append(": ").toString());
    private JLabel ivPrinterLabel = new JLabel(new StringBuffer(" ").append(
            Babel.get("CCV_PRINTER")).append(": ").toString());
    private JLabel ivZoomLabel = new JLabel(new StringBuffer(" ").append(
            Babel.get("CCV_ZOOM"))
            .append(": ").toString());
    private MGButton ivPrintButton = new MGButton(Babel.get("PRINT"));

    /**
     * Press position in component coordinates while a pan drag is active; null when no drag is
     * active.
     */
    Point ivPressedPoint = null;

    /**
     * Reuses the existing frame if there is one, but always sets the given rack before bringing
     * the frame up.
     */
    public static void showCageCardFrame(Rack rack) {
        if (cvInstance == null)
            cvInstance = new RackCageCardFrame();
        cvInstance.ivCageCardComponent.setRack(rack);

        WindowUtils.bringUpFrame(cvInstance);
    }

    /**
     * Only hides the frame; the instance and its consumer registration stay, so the next show
     * reuses them.
     */
    public static void hideCageCardFrame() {
        if (cvInstance != null) {
            cvInstance.setVisible(false);
        }
    }

    /**
     * Teardown order: hide, clear the children, dispose the component, deregister from the object
     * store, then dispose the frame and null the instance so the next show builds a new one.
     */
    public static void destroyIt() {
        if (cvInstance != null) {
            cvInstance.setVisible(false);
            cvInstance.getContentPane().removeAll();
            cvInstance.ivCageCardComponent.dispose();

            ObjectStoreClient.removeConsumer(cvInstance, CONSUMERTYPES);

            cvInstance.dispose();
            cvInstance = null;
        }
    }

    /**
     * Moves a visible bar by diff and clamps the value to [minimum, maximum - visibleAmount]. With
     * min 0, max 1000, visible 200, value 700 and diff 150, the raw 850 overshoots and is clamped
     * to 800. A hidden bar is left alone.
     */
    static void dragScroller(JScrollBar bar, int diff) {
        if (bar.isVisible()) {
            int aval = bar.getValue();
            int nval = aval + diff;
            if (nval <= bar.getMinimum())
                nval = bar.getMinimum();
            else if (nval + bar.getVisibleAmount() >= bar.getMaximum())
                nval = bar.getMaximum() - bar.getVisibleAmount();

            if (nval != aval) {
                bar.setValue(nval);
            }
        }
    }

    private RackCageCardFrame() {
        super();
        setTitle(Babel.get("RACK_CAGE_CARDS"));

        setIconImage(MausoleumImageStore.getLogo());

        // The layout places one row of controls at the top and gives the whole remaining area to
        // the card pane.
        setContentPane(new RequesterPane(new SimpleLayoutManager() {
            public void layoutContainer(Container container) {
                Dimension d = container.getSize();

                int rand = UIDef.RAND;
                int iw = d.width - 2 * rand;
                int ih = d.height - 2 * rand;

                // Height of the card pane: the inner height minus the control row and one inner
                // gap.
                int uh = ih - COMBO_HOEHE - UIDef.INNER_RAND;

                int x = rand;
                int y = rand;

                // Four label/combo pairs, with three gaps between them.
                int anzCombos = 4;
                int anzTrenner = anzCombos - 1;

                int wsum = 0;
                wsum += ivRackComboBox.getPreferredSize().width;
                wsum += ivSideComboBox.getPreferredSize().width;
                wsum += ivPrinterComboBox.getPreferredSize().width;
                wsum += ivZoomComboBox.getPreferredSize().width;
                wsum += ivRackLabel .getPreferredSize().width;
                wsum += ivSideLabel .getPreferredSize().width;
                wsum += ivPrinterLabel.getPreferredSize().width;
                wsum += ivZoomLabel .getPreferredSize().width;

                // Width left for the pairs after reserving the print button and the gap in front
                // of it.
                int comboBreite = iw - UIDef.INNER_RAND - BUT_WIDTH;
                int rest = comboBreite - wsum;
                int comborest = 0;
                int comboresti = 0;
                int comborestl = 0;
                // If the preferred widths do not fit, each gap falls back to INNER_RAND and the
                // combos get no extra width, so the row may run past the edge. Otherwise two
                // thirds of the spare width widens the combos and the rest goes to the gaps.
                if (rest < 0) {
                    rest = anzTrenner * UIDef.INNER_RAND;
                } else {
                    // Example: with rest 300, comborest is 200 and comboresti is 50. comborestl is
                    // 200 - 150 = 50 and goes to the zoom combo, leaving 100 for the gaps.
                    comborest = rest * 2 / 3;
                    comboresti = comborest / anzCombos;
                    comborestl = comborest - (anzCombos - 1) * comboresti ;
                    rest -= comborest;
                } 

                // With 100 left, nrest is 33 and lrest is 100 - 66 = 34, so the last gap absorbs
                // the rounding remainder.
                int nrest = rest / anzTrenner;
                int lrest = rest - (anzTrenner - 1) * nrest;

                int w = ivRackLabel.getPreferredSize().width;
                ivRackLabel.setBounds(x, y, w, COMBO_HOEHE);
                x += w;
                w = ivRackComboBox.getPreferredSize().width + comboresti;
                ivRackComboBox.setBounds(x, y, w, COMBO_HOEHE);
                x += w + nrest;
                w = ivSideLabel.getPreferredSize().width;
                ivSideLabel.setBounds(x, y, w, COMBO_HOEHE);
                x += w;
                w = ivSideComboBox.getPreferredSize().width + comboresti;
                ivSideComboBox.setBounds(x, y, w, COMBO_HOEHE);
                x += w + nrest;
                w = ivPrinterLabel.getPreferredSize().width;
                ivPrinterLabel.setBounds(x, y, w, COMBO_HOEHE);
                x += w;
                w = ivPrinterComboBox.getPreferredSize().width + comboresti;
                ivPrinterComboBox.setBounds(x, y, w, COMBO_HOEHE);
                // The gap before the zoom label uses lrest, so all three gaps together add up to
                // exactly rest.
                x += w + lrest;
                w = ivZoomLabel.getPreferredSize().width;
                ivZoomLabel.setBounds(x, y, w, COMBO_HOEHE);
                x += w;
                w = ivZoomComboBox.getPreferredSize().width + comborestl;
                ivZoomComboBox.setBounds(x, y, w, COMBO_HOEHE);
                x += w + UIDef.INNER_RAND;
                ivPrintButton.setBounds(x, y, BUT_WIDTH, COMBO_HOEHE);

                x = rand;
                y += COMBO_HOEHE + UIDef.INNER_RAND;
                ivCardPane.setBounds(x, y, iw, uh);
            }

        }));

        getContentPane().add(ivCardPane);
        getContentPane().add(ivRackLabel);
        getContentPane().add(ivSideLabel);
        getContentPane().add(ivPrinterLabel);
        getContentPane().add(ivZoomLabel);

        // adjust() is called before the combo is added to the pane.
        ivRackComboBox = new RackComboBox(this);
        ivRackComboBox.adjust();
        getContentPane().add(ivRackComboBox);

        ivSideComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ivCageCardComponent.setSide(ivSideComboBox.getSelectedIndex());
            }

        });
        getContentPane().add(ivSideComboBox);

        ivPrinterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ivCageCardComponent
                        .setPrinter((String) ivPrinterComboBox.getSelectedItem());
            }
        });
        // Prefers the last label printer used. If that is null or blank, the combo keeps its
        // current selection.
        String printerToUse = LabelPrintRequester.getLastUsedLabelPrinter();
        if(printerToUse == null || printerToUse.trim().length() == 0)
            printerToUse = (String) ivPrinterComboBox.getSelectedItem();
        ivPrinterComboBox.setSelectedItem(printerToUse);
        getContentPane().add(ivPrinterComboBox);

        ivZoomComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ivCageCardComponent
                        .setZoom(Preferences.ZOOM_FACTORS[ivZoomComboBox
                                .getSelectedIndex()]);
            }
        });
        // The zoom combo starts at the component's own zoom string. The adjustCCVComponent call
        // below then pushes side, printer and zoom together, so the component matches the combos
        // even if these preset selections fired no listener.
        ivZoomComboBox.setSelectedItem(ivCageCardComponent.getZoomString());
        getContentPane().add(ivZoomComboBox);

        ivCageCardComponent.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A drag only starts with another button than the right one. This keeps right-button presses
                // from panning.
                if (!SwingUtilities.isRightMouseButton(e))
                    ivPressedPoint = e.getPoint();
            }

            // Any button release ends the pan.
            public void mouseReleased(MouseEvent e) {
                ivPressedPoint = null;
            }

        });

        ivCardPane.getViewport().setOpaque(false);

        ivCageCardComponent.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // The offset is the press point minus the current point. Pressing at x 100 and
                // dragging to x 130 gives -30, which lowers the horizontal value by 30 so the
                // content follows the mouse. The press point is never updated during a drag.
                if (ivPressedPoint != null) {
                    Point np = e.getPoint();
                    dragScroller(ivCardPane.getHorizontalScrollBar(),
                            ivPressedPoint.x - np.x);
                    dragScroller(ivCardPane.getVerticalScrollBar(),
                            ivPressedPoint.y - np.y);
                }
            }
        });
        
        ivCageCardComponent.addMouseWheelListener(new MouseWheelListener() {

            // plain wheel scrolls; with Ctrl or Shift it zooms and keeps the viewport centre in place
            public void mouseWheelMoved(MouseWheelEvent e) {
                // With neither Ctrl nor Shift held, the event is passed to the parent so the
                // scroll pane does its normal wheel scrolling.
                if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) == 0
                        && (e.getModifiers() & MouseWheelEvent.SHIFT_MASK) == 0) {
                    e.getComponent().getParent().dispatchEvent(e);
                } else {
                    // Each wheel notch moves one entry in the zoom list, clamped to the first and
                    // last entries; nothing happens when the index does not change.
                    int notches = e.getWheelRotation();
                    int asel = ivZoomComboBox.getSelectedIndex();
                    int nsel = asel + notches;
                    if (nsel < 0)
                        nsel = 0;
                    else if (nsel >= ivZoomComboBox.getItemCount())
                        nsel = ivZoomComboBox.getItemCount() - 1;
                    if (asel != nsel) {
                        int nhval = -1;
                        int nvval = -1;
                        JScrollBar bar = ivCardPane.getHorizontalScrollBar();
                        if (bar.isVisible()) {
                            // Maps the viewport centre back to unzoomed units using the old
                            // factor, then forward with the new one. With value 400, viewport
                            // width 600, ivFaktor 1.0 and new zoom 2.0: dh is 300, rx is 700, and
                            // the new value is 1100. This must run before the zoom changes.
                            int dh = ivCardPane.getViewport().getWidth() / 2;
                            int rx = (int) ((bar.getValue() + dh) / ivCageCardComponent.ivFaktor);
                            double nzoom = Preferences.ZOOM_FACTORS[nsel];
                            nhval = (int) (rx * nzoom - dh);
                        }
                        bar = ivCardPane.getVerticalScrollBar();
                        if (bar.isVisible()) {
                            int dh = ivCardPane.getViewport().getHeight() / 2;
                            int ry = (int) ((bar.getValue() + dh) / ivCageCardComponent.ivFaktor);
                            double nzoom = Preferences.ZOOM_FACTORS[nsel];
                            nvval = (int) (ry * nzoom - dh);
                        }
                        
                        // Selecting the new index fires the zoom listener, which calls setZoom on
                        // the component. -1 marks an axis whose bar was hidden. Each bar's
                        // visibility is checked again because the new zoom can show or hide it.
                        ivZoomComboBox.setSelectedIndex(nsel);
                        if (nhval != -1) {
                            bar = ivCardPane.getHorizontalScrollBar();
                            if (bar.isVisible()) {
                                bar.setValue(nhval);
                            }
                        }
                        if (nvval != -1) {
                            bar = ivCardPane.getVerticalScrollBar();
                            if (bar.isVisible()) {
                                bar.setValue(nvval);
                            }
                        }
                    }
                }
            }
            
        });

        adjustCCVComponent();

        ivPrintButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                printIt();
            }

        });
        getContentPane().add(ivPrintButton);

        // Restores the remembered window bounds, falling back to 20,20 (scaled) at the default
        // size.
        WindowUtils.setRememberedBounds(this, new Rectangle(UIDef
                .getScaled(20), UIDef.getScaled(20), BREITE, HOEHE));
        new WindowMinimalSizer(this, MIN_BREITE, MIN_HOEHE, true);
        
        // Registers with the object store only after every control is set up.
        ObjectStoreClient.addConsumer(this, CONSUMERTYPES);
    }

    /**
     * Copies the current side, printer and zoom selections into the component. It runs at startup
     * and again after the print dialog.
     */
    private void adjustCCVComponent() {
        ivCageCardComponent.setSide(ivSideComboBox.getSelectedIndex());
        ivCageCardComponent
                .setPrinter((String) ivPrinterComboBox.getSelectedItem());
        ivCageCardComponent.setZoom(Preferences.ZOOM_FACTORS[ivZoomComboBox
                .getSelectedIndex()]);
    }

    /**
     * Builds the page format dialog around the component, then copies the combo settings back into
     * the component and repaints.
     */
    private void printIt() {
        new CCVPageFormatDialog(this, ivCageCardComponent);
        adjustCCVComponent();
        repaint();
    }

    /**
     * Callback from the rack combo; a null rack is ignored. A rack with fewer than two RCK_SIDES,
     * including one missing the value (default 0), locks the side combo to index 0 (front).
     */
    public void adaptToRack(final Rack rack, final boolean forceRepaint,
            final boolean potentialResize) {
        if (rack != null) {
            if (rack.getInt("RCK_SIDES", 0) < 2) {
                ivSideComboBox.setEnabled(false);
                ivSideComboBox.setSelectedIndex(0);
            } else {
                ivSideComboBox.setEnabled(true);
            }
            ivCageCardComponent.setRack(rack);
        }
    }

    @Override
    public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
        //do not care
    }

    /**
     * Each element is cast to IDObject, so any other element type throws ClassCastException.
     */
    @Override
    public void handleNewObjects(Vector idObjects) {
        Iterator iterator = idObjects.iterator();
        while (iterator.hasNext()) {
            handleNewObject((IDObject)iterator.next());
        }
    }

    @Override
    public void handleNewObject(IDObject obj) {
        // Only Rack objects are handed to the rack combo; every other object type is ignored.
        if (obj instanceof Rack) {
            ivRackComboBox.checkArrivedRack((Rack) obj);
        }
    }
}
