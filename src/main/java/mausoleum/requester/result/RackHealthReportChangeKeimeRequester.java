/*
 * A resizable dialog for choosing microorganisms from a table, starting from the microorganisms
 * already held by the given result, with select-all and select-none buttons and a single OK
 * button. The constructor builds the table, works out minimum and maximum window sizes, and adds a
 * listener that clamps each resize to them. The last bounds are kept in a static field, so the
 * next instance reopens there instead of centered. OK is enabled only while the selection is
 * valid; pressing it builds ivResult from the table model.
 */
package mausoleum.requester.result;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.definitionlists.Microorganism;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.WindowUtils;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.result.RackHealthReportGeneralsRequester.GeneralMicroorganismResult;
import mausoleum.requester.result.RackHealthReportGeneralsRequester.MicroorganismTable;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.NiceRegularTable;

public class RackHealthReportChangeKeimeRequester extends BasicRequester{

    private static final long serialVersionUID = 11881689443435L;

    /**
     * Shared by all instances and overwritten on every move or resize; when non-null the
     * constructor reuses it instead of centering the dialog.
     */
    static Rectangle cvBounds=null;

    private BorderPanel ivResultBorderPanel = null;

    private final NiceRegularTable ivMicroorganismTable;

    /**
     * Built up by maximizeIt, then widened by margins and frame insets, and used both as the
     * window limits and as the clamp bounds in the resize listener.
     */
    Dimension ivMiniDim = new Dimension(0,0),
        ivMaxiDim = new Dimension(0,0);

    /**
     * Stays null unless OK is pressed.
     */
    public GeneralMicroorganismResult ivResult = null;

    /**
     * Stacks a row into d: width becomes the widest row seen, height the sum of all rows. From
     * (0,0), adding (300,200) gives (300,200), then adding (400,30) gives (400,230).
     */
    static public void maximizeIt(int w, int h, Dimension d) {
        if (w > d.width) d.width = w;
        d.height += h;
    }

    public RackHealthReportChangeKeimeRequester(JDialog sender, GeneralMicroorganismResult gmr) {
        super(sender, 10, 10);

        setResizable(true);

        // The bordered table panel fills all space above the OK button, which spans the full width
        // at the bottom.
        getContentPane().setLayout(new SimpleLayoutManager() {
            public void layoutContainer(Container parent) {
                Dimension d = parent.getSize();
                int x = UIDef.RAND;
                int y = UIDef.RAND;
                int iw = d.width - 2*UIDef.RAND;
                int ih = d.height - 2*UIDef.RAND;

                // Reserves the button height plus two inner gaps below the panel.
                int panH = ih-(UIDef.BUT_HEIGHT+UIDef.INNER_RAND) - UIDef.INNER_RAND;
                ivResultBorderPanel.setBounds(x,y,iw,panH);
                y += panH+UIDef.INNER_RAND;

                // Fixed at one, so only the full-width OK layout is ever used.
                int anzButtons = 1;

                if (anzButtons==1)
                    ivOkButton.setBounds(x,y,iw,UIDef.BUT_HEIGHT);
            }
        });

        // IDs of the microorganisms already in gmr, passed to the table model along with the OK
        // button and this dialog.
        HashSet selectedIDs = new HashSet();
        for (int i=0; i<gmr.ivMicroorganisms.length; i++)
            selectedIDs.add(new Integer(gmr.ivMicroorganisms[i].ivID));
        MicroorganismTable mot = new MicroorganismTable(ivOkButton, this, selectedIDs);
        ivMicroorganismTable = new NiceRegularTable(mot);
        // The clicker can only be attached once the table exists, which itself needs the model.
        mot.addClicker(ivMicroorganismTable);
        for (int col=0; col<mot.getColumnCount(); col++) {
            ivMicroorganismTable.getColumnModel().getColumn(col).setPreferredWidth(mot.getPrefWidth(col));
        }
        // The model also serves as the renderer for String cells.
        ivMicroorganismTable.setDefaultRenderer(String.class,mot);

        JScrollPane jsp = new JScrollPane(ivMicroorganismTable);
        jsp.setOpaque(false);
        jsp.getViewport().setOpaque(false);
        jsp.getVerticalScrollBar().setUnitIncrement(4);

        JPanel pan = new JPanel(new BorderLayout(UIDef.INNER_RAND,UIDef.INNER_RAND));
        pan.setOpaque(false);
        pan.add("Center", jsp);
        JPanel pan2 = new JPanel(new GridLayout(1,2,UIDef.INNER_RAND,UIDef.INNER_RAND));
        pan2.setOpaque(false);
        pan.add("South",pan2);
        MGButton but = new MGButton(Babel.get("PRIV_SELECT_ALL"));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((MicroorganismTable)ivMicroorganismTable.getModel()).selectAll();
            }
        });
        pan2.add(but);
        but = new MGButton(Babel.get("PRIV_SELECT_NOTHING"));
        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((MicroorganismTable)ivMicroorganismTable.getModel()).selectNone();
            }
        });
        pan2.add(but);
        // The layout manager reads this field, but layout first runs at pack(), after this
        // assignment.
        ivResultBorderPanel = new BorderPanel(pan, Babel.get("ARHR_TESTED_MICROORGANISMS"));
        getContentPane().add(ivResultBorderPanel);

        // Maximum height is the table's preferred height plus margin, capped at an unscaled 300; a
        // 600-pixel table gives 650, cut to 300. The minimum height is a scaled 200.
        int mw = ivMicroorganismTable.getPreferredSize().width+UIDef.getScaled(40);
        int mxh = ivMicroorganismTable.getPreferredSize().height+UIDef.getScaled(50);
        if (mxh>300)
            mxh = 300;
        int mnh = UIDef.getScaled(200);
        maximizeIt(mw,mnh+UIDef.INNER_RAND,ivMiniDim);
        maximizeIt(mw+UIDef.getScaled(30),mxh+UIDef.INNER_RAND,ivMaxiDim);

        getContentPane().add(ivOkButton);
        // The button row needs at least a scaled 400 in width.
        maximizeIt(UIDef.getScaled(400),UIDef.BUT_HEIGHT,ivMiniDim);
        maximizeIt(UIDef.getScaled(400),UIDef.BUT_HEIGHT,ivMaxiDim);

        ivMiniDim.width+=2*UIDef.RAND;
        ivMiniDim.height+=2*UIDef.RAND;

        ivMaxiDim.width+=2*UIDef.RAND;
        ivMaxiDim.height+=2*UIDef.RAND;

        // Opens at the minimum width and the maximum height, with the height reduced if it would
        // leave less than a scaled 90 of screen.
        int ww = ivMiniDim.width;
        int wh = ivMaxiDim.height;

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (screen.height-UIDef.getScaled(90)<wh)
            wh=screen.height-UIDef.getScaled(90);

        // pack() makes the frame insets known, so they can be added to both limits.
        pack();
        Insets innis = getInsets();
        ivMiniDim.width+=innis.left+innis.right;
        ivMiniDim.height+=innis.top+innis.bottom;
        ivMaxiDim.width+=innis.left+innis.right;
        ivMaxiDim.height+=innis.top+innis.bottom;

        setMinimumSize(ivMiniDim);
        setMaximumSize(ivMaxiDim);

        // keeps the dialog size within the min/max bounds and remembers its position
        addComponentListener(new ComponentAdapter() {
            // setSize is called only when a limit was broken, so the event it triggers finds the
            // size in range and just records the bounds.
            public void componentResized(ComponentEvent e) {
                Component c = (Component)e.getSource();
                Dimension d = c.getSize();
                boolean changed = false;
                if (d.width<ivMiniDim.width) {
                    d.width = ivMiniDim.width;
                    changed = true;
                }
                if (d.width>ivMaxiDim.width) {
                    d.width = ivMaxiDim.width;
                    changed = true;
                }
                if (d.height<ivMiniDim.height) {
                    d.height = ivMiniDim.height;
                    changed = true;
                }
                if (d.height>ivMaxiDim.height) {
                    d.height = ivMaxiDim.height;
                    changed = true;
                }
                if (changed) {
                    c.setSize(d);
                    super.componentResized(e);
                }
                cvBounds = c.getBounds();
            }
            public void componentMoved(ComponentEvent e) {
                Component c = (Component)e.getSource();
                cvBounds = c.getBounds();
            }
        });


        // Sets the OK state for the preselected entries before the dialog is shown.
        checkButton();
        if (cvBounds!=null) {
            setBounds(cvBounds);
            setVisible(true);
        } else {
            WindowUtils.bringUpCenteredDialog(this,ww,wh,true);
        }
    }

    /**
     * Rechecking on every repaint keeps the OK button in step with selection changes in the table.
     */
    public void repaint() {
        checkButton();
        super.repaint();
    }

    private void checkButton() {
        MicroorganismTable mot = (MicroorganismTable)ivMicroorganismTable.getModel();
        // OK requires at least one selected entry, and every selected Keim must have an entry in
        // the method map.
        boolean okPossible = !mot.ivSelectedMicroorganisms.isEmpty();
        if (okPossible) {
            for (Iterator iterator = mot.ivSelectedMicroorganisms.iterator(); iterator.hasNext();) {
                Microorganism.Keim keim = (Microorganism.Keim) iterator.next();
                if (!mot.ivMethodForMicroorganisms.containsKey(keim))
                    okPossible = false;
            }
        }
        ivOkButton.setEnabled(okPossible);
    }

    /**
     * Only an OK button is offered, with no No choice.
     */
    public boolean okAndNoWanted() {
        return false;
    }
    public boolean onlyOKWanted() {
        return true;
    }
    public void OKPressed() {
        // The result is taken from the table model before the superclass handles OK.
        ivResult = new GeneralMicroorganismResult("", Integer.MIN_VALUE, (MicroorganismTable)ivMicroorganismTable.getModel());
        super.OKPressed();
    }


    /**
     * Releases the model before the dialog itself is disposed.
     */
    public void dispose() {
        ((MicroorganismTable)ivMicroorganismTable.getModel()).dispose();
        super.dispose();
    }


}
