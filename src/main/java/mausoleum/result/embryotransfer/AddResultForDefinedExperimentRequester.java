/*
 * A dialog that enters one result for a fixed experiment and a set of mice. It stacks an optional
 * performer row, the given result panel in a titled border, a date calendar, and an OK/No button
 * row. Minimum and maximum window sizes are gathered as each part is added, widened by the margins
 * and, after pack(), by the window insets, and a resize listener keeps the window within them. On
 * OK, the panel's result, the chosen date and the performer go to AddResultRequester.fillResults,
 * which fills the per-mouse command, group and extra-object arrays.
 */
package mausoleum.result.embryotransfer;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.requester.result.AddResultRequester;
import mausoleum.requester.result.SpecialResultRequester;
import mausoleum.ui.UIDef;

/**
 * Bietet Möglichkeiten zum Hinzufügen von Ergebnissen.
 * 
 */
public class AddResultForDefinedExperimentRequester extends BasicRequester {

    private static final long serialVersionUID = 1L;

    /**
     * Row height of the performer line and the fixed width of the performer field, both scaled
     * through UIDef.
     */
    private static final int NAME_HEIGHT = UIDef.getScaled(28);

    private static final int COMBO_WIDTH = UIDef.getScaled(240);

    /**
     * Last window bounds, kept across dialog instances and keyed by the experiment ID as a Long,
     * so a new dialog for the same experiment reopens where the last one was left.
     */
    static final HashMap BOUNDS_BY_EXP_TYPE = new HashMap();

    private JLabel ivPerformerLabel = null;

    private JTextField ivPerformerField = null;

    private BorderPanel ivResultBorderPanel = null;

    /**
     * Supplies the result, the preferred date and whether OK may be pressed; this dialog disposes
     * it when it closes.
     */
    private final EnterResultPanelForDefinedExperiment ivSpecResPanel;

    private CalendarPanel ivCalendarPanel = null;

    private MGButton ivNoButton1 = null;

    private final Vector ivMaeuse;

    final long ivExpID;

    private final int ivExpType;

    /**
     * Action command of the No button when it closed the dialog; it stays null if the dialog ended
     * any other way.
     */
    public String ivNoButtonBabelIfPressed = null;

    /**
     * Smallest and largest window sizes, built up in the constructor and enforced by the resize
     * listener.
     */
    Dimension ivMiniDim = new Dimension(0, 0);

    Dimension ivMaxiDim = new Dimension(0, 0);

    /** Die Kommandos je Maus */
    public String[] ivCommands = null;

    /** Die Gruppen je Maus */
    public String[] ivGroups = null;

    /** Die Zusatzobjekte je Maus */
    public Object[] ivExtraObjects = null;


    public AddResultForDefinedExperimentRequester(Frame sender, MyDate minimum, Vector maeuse, long fixExperimentID,
            int fixExperimentType, EnterResultPanelForDefinedExperiment panel, boolean mitPerformerField,
            String specResBabel, int datumOverride) {
        super(sender, 10, 10);
        ivMaeuse = maeuse;
        ivExpID = fixExperimentID;
        ivExpType = fixExperimentType;
        setResizable(true);

        getContentPane().setLayout(new SimpleLayoutManager() {
            @Override
            public void layoutContainer(Container parent) {
                Dimension d = parent.getSize();
                int x, y, iw, ih;
                x = UIDef.RAND;
                y = UIDef.RAND;
                iw = d.width - 2 * UIDef.RAND;
                ih = d.height - 2 * UIDef.RAND;
                if (ivPerformerLabel != null) {
                    int lw = iw - UIDef.INNER_RAND - COMBO_WIDTH;
                    ivPerformerLabel.setBounds(x, y, lw, NAME_HEIGHT);
                    ivPerformerField.setBounds(x + lw + UIDef.INNER_RAND, y, COMBO_WIDTH, NAME_HEIGHT);
                    y += NAME_HEIGHT + UIDef.INNER_RAND;
                }
                // Height for the result panel is the inner height minus the performer row, the
                // calendar row and the button row, each with its gap, minus one more gap.
                int panH = ih - (ivPerformerLabel != null ? NAME_HEIGHT + UIDef.INNER_RAND : 0)
                        - (ivCalendarPanel != null ? CalendarPanel.HOEHE + UIDef.INNER_RAND : 0)
                        - (UIDef.BUT_HEIGHT + UIDef.INNER_RAND) - UIDef.INNER_RAND;
                ivResultBorderPanel.setBounds(x, y, iw, panH);
                y += panH + UIDef.INNER_RAND;
                if (ivCalendarPanel != null) {
                    int lw = (iw - CalendarPanel.BREITE) / 2;
                    ivCalendarPanel.setBounds(x + lw, y, CalendarPanel.BREITE, CalendarPanel.HOEHE);
                    y += CalendarPanel.HOEHE + UIDef.INNER_RAND;
                }
                // Buttons share the row width, so with iw 400 and a gap of 10, two buttons each
                // get lbw = (400-10)/2 = 195.
                int anzButtons = 1;
                if (ivNoButton1 != null)
                    anzButtons++;
                if (anzButtons == 1)
                    ivOkButton.setBounds(x, y, iw, UIDef.BUT_HEIGHT);
                else {
                    int lbw = (iw - (anzButtons - 1) * UIDef.INNER_RAND) / anzButtons;
                    int rbw = iw - (anzButtons - 1) * UIDef.INNER_RAND - (anzButtons - 1) * lbw;
                    ivOkButton.setBounds(x, y, lbw, UIDef.BUT_HEIGHT);
                    x += lbw + UIDef.INNER_RAND;
                    int w = anzButtons == 2 ? lbw : rbw;
                    ivNoButton1.setBounds(x, y, w, UIDef.BUT_HEIGHT);
                    x += w + UIDef.INNER_RAND;
                }
            }
        });

        // Das Panel beobachten, für den Status des OK-Knopfes
        ivSpecResPanel = panel;
        // Each change that the panel reports checks again whether OK may be pressed.
        ivSpecResPanel.setActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ivOkButton.setEnabled(ivSpecResPanel.isOkAllowed());
            }
        });

        // Das Performer-Feld dazuwerfen
        if (mitPerformerField) {
            // The label and the text field are created together, so the layout checks only the
            // label; the field starts with the logged-in user's name.
            ivPerformerLabel = new JLabel(Babel.get("REPORTED_BY"));
            ivPerformerLabel.setFont(FontManager.getFont("SSB14"));
            getContentPane().add(ivPerformerLabel);
            ivPerformerField = new JTextField();
            ivPerformerField.setFont(FontManager.getFont("SSB14"));
            ivPerformerField.setText(UserManager.getNameOfUser());
            getContentPane().add(ivPerformerField);

            // Needed width is the label's preferred width plus the gap and the fixed field width,
            // and needed height is one row plus its gap.
            int mw = ivPerformerLabel.getPreferredSize().width + UIDef.INNER_RAND + COMBO_WIDTH;
            int mh = NAME_HEIGHT + UIDef.INNER_RAND;
            SpecialResultRequester.maximizeIt(mw, mh, ivMiniDim);
            SpecialResultRequester.maximizeIt(mw, mh, ivMaxiDim);
        }

        // Das Ergebnis-Panel dazuwerfen
        ivResultBorderPanel = new BorderPanel(ivSpecResPanel, Babel.get(specResBabel));
        getContentPane().add(ivResultBorderPanel);

        // Around the panel's preferred size, the maximum allows 30 more scaled pixels of both
        // width and height than the minimum does.
        int mw = ivSpecResPanel.getPreferredSize().width + UIDef.getScaled(20);
        int mnh = ivSpecResPanel.getPreferredSize().height + UIDef.getScaled(20);
        int mxh = ivSpecResPanel.getPreferredSize().height + UIDef.getScaled(50);
        SpecialResultRequester.maximizeIt(mw, mnh + UIDef.INNER_RAND, ivMiniDim);
        SpecialResultRequester.maximizeIt(mw + UIDef.getScaled(30), mxh + UIDef.INNER_RAND, ivMaxiDim);

        // Das Kalender-Panel dazuwerfen
        int preferredDate = ivSpecResPanel.getPreferedDate();
        // Integer.MIN_VALUE from the panel means no preferred date, so the calendar gets null; any
        // other int becomes the preselected MyDate.
        MyDate md = preferredDate == Integer.MIN_VALUE ? null : new MyDate(preferredDate);
        ivCalendarPanel = new CalendarPanel(minimum, MyDate.getMyDate(System.currentTimeMillis()), md);
        SpecialResultRequester.maximizeIt(CalendarPanel.BREITE, CalendarPanel.HOEHE + UIDef.INNER_RAND, ivMiniDim);
        SpecialResultRequester.maximizeIt(CalendarPanel.BREITE, CalendarPanel.HOEHE + UIDef.INNER_RAND, ivMaxiDim);
        getContentPane().add(ivCalendarPanel);

        // Den OK-Button dazuwerfen
        getContentPane().add(ivOkButton);

        ActionListener al = new ActionListener() {

            // Bei Nein
            @Override
            public void actionPerformed(ActionEvent e) {
                // Records which button closed the dialog, marks it as not confirmed and closes it,
                // which also disposes the result panel through dispose().
                ivNoButtonBabelIfPressed = e.getActionCommand();
                ivWarOK = false;
                AddResultForDefinedExperimentRequester.this.dispose();
            }
        };
        ivNoButton1 = MGButton.getRequesterButton(Babel.get("NO"));
        ivNoButton1.addActionListener(al);
        getContentPane().add(ivNoButton1);

        // The button row asks for at least 400 scaled pixels of width.
        SpecialResultRequester.maximizeIt(UIDef.getScaled(400), UIDef.BUT_HEIGHT, ivMiniDim);
        SpecialResultRequester.maximizeIt(UIDef.getScaled(400), UIDef.BUT_HEIGHT, ivMaxiDim);

        // Adds the outer margin on both sides, the same RAND offsets that the layout uses.
        ivMiniDim.width += 2 * UIDef.RAND;
        ivMiniDim.height += 2 * UIDef.RAND;
        ivMaxiDim.width += 2 * UIDef.RAND;
        ivMaxiDim.height += 2 * UIDef.RAND;

        // The starting size takes the narrowest width with the tallest height, capped so that the
        // window fits the screen with 90 scaled pixels to spare.
        int ww = ivMiniDim.width;
        int wh = ivMaxiDim.height;
        // Höhe auf den Bildschirm begrenzen
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (screen.height - UIDef.getScaled(90) < wh) {
            wh = screen.height - UIDef.getScaled(90);
        }

        // Insets are read after pack() because a window reports its frame edges once it is
        // displayable; adding them makes the limits apply to the outer window size.
        pack();
        // Zum Schluss die Kantengrössen einkalkulieren
        Insets insets = getInsets();
        ivMiniDim.width += insets.left + insets.right;
        ivMiniDim.height += insets.top + insets.bottom;
        ivMaxiDim.width += insets.left + insets.right;
        ivMaxiDim.height += insets.top + insets.bottom;
        setMinimumSize(ivMiniDim);
        setMaximumSize(ivMaxiDim);

        // Einen ComponentListener, der die Dimension anpasst
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                // Clamps each dimension into the range from min to max and resizes only if
                // something changed; the bounds are stored on every resize, clamped or not.
                Component c = (Component) e.getSource();
                Dimension d = c.getSize();
                boolean changed = false;
                if (d.width < ivMiniDim.width) {
                    d.width = ivMiniDim.width;
                    changed = true;
                }
                if (d.width > ivMaxiDim.width) {
                    d.width = ivMaxiDim.width;
                    changed = true;
                }
                if (d.height < ivMiniDim.height) {
                    d.height = ivMiniDim.height;
                    changed = true;
                }
                if (d.height > ivMaxiDim.height) {
                    d.height = ivMaxiDim.height;
                    changed = true;
                }
                if (changed) {
                    c.setSize(d);
                    super.componentResized(e);
                }
                BOUNDS_BY_EXP_TYPE.put(new Long(ivExpID), c.getBounds());
            }


            @Override
            public void componentMoved(ComponentEvent e) {
                // Moves are stored as well, so the next dialog for this experiment opens at the
                // same place.
                Component c = (Component) e.getSource();
                BOUNDS_BY_EXP_TYPE.put(new Long(ivExpID), c.getBounds());
            }
        });

        // Den Dialog positionieren
        Rectangle rect = (Rectangle) BOUNDS_BY_EXP_TYPE.get(new Long(ivExpID));
        // A stored position takes priority; otherwise the dialog is centred at the computed
        // starting size.
        if (rect != null) {
            setBounds(rect);
            setVisible(true);
        } else
            WindowUtils.bringUpCenteredDialog(this, ww, wh, true);

        // Sets the OK button's starting state from the panel's current content.
        ivOkButton.setEnabled(ivSpecResPanel.isOkAllowed());
    }


    @Override
    public boolean okAndNoWanted() {
        return false;
    }


    @Override
    public boolean onlyOKWanted() {
        return true;
    }

    /**
     * Chosen date in the calendar's int form, the same value that OK hands to the panel and to
     * fillResults.
     */
    public int getSelectedDate() {
    	return ivCalendarPanel.getSelectedDatumInt();
    }

    @Override
    public void OKPressed() {
        // The panel builds its result for the chosen date; null means nothing usable was entered,
        // so an alert appears and the dialog stays open.
        Object result = ivSpecResPanel.getResult(ivCalendarPanel.getSelectedDatumInt());
        if (result == null) {
            Alert.showAlert(Babel.get("RESULT_NO_VALUE"), true);
            return;
        }
	// One slot per mouse in the order of the mouse vector, replaced on every accepted OK; the
	// performer is the trimmed field text or, without a field, the logged-in user.
	ivCommands = new String[ivMaeuse.size()];
	ivGroups = new String[ivMaeuse.size()];
	ivExtraObjects = new Object[ivMaeuse.size()];
        // Ohne Performer-Feld den angemeldeten Benutzer nehmen
        String performer = ivPerformerField != null ? ivPerformerField.getText().trim() : UserManager.getNameOfUser();
        // Ergebnis generieren lassen
        AddResultRequester.fillResults(ivMaeuse, ivExpID, ivExpType, performer,
		ivCalendarPanel.getSelectedDatumInt(), result, ivGroups, ivCommands, ivExtraObjects, ivSpecResPanel);
        // The base class's OK handling runs only after the arrays are filled.
        super.OKPressed();
    }


    @Override
    public void dispose() {
        // The result panel is disposed before the window itself.
        ivSpecResPanel.dispose();
        super.dispose();
    }
}
