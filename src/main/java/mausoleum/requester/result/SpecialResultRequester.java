/*
 * Builds a resizable dialog that asks for the values of a SpecialResult for a set of mice. It
 * shows the result panel in a scroll pane, an optional performer field, a calendar when no fixed
 * date is given, an OK button and up to two extra buttons. The constructor adds up a minimum and a
 * maximum window size row by row through maximizeIt, then adds margins and frame insets. It
 * registers SpecialResultBoundsListener to keep those limits and opens the dialog at remembered
 * bounds or centred. OKPressed turns the entered values into one command string, group and MResult
 * per mouse before handing over to BasicRequester.
 */
package mausoleum.requester.result;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.result.MResult;
import mausoleum.result.SpecialResult;
import mausoleum.result.SpecialResultHelper;
import mausoleum.result.SpecialResultPanel;
import mausoleum.ui.UIDef;

/**
 * Anfrage für Daten von speziellem Ergebnis
 */
public class SpecialResultRequester extends BasicRequester
{
    private static final long serialVersionUID = 11881689443435L;

    //~ Static/instance fields

    private static final HashMap PANELS_BY_SPECIAL_RESULT = new HashMap();
    /**
     * Height of the performer row, scaled for the display like every other fixed size here.
     */
    private static final int NAME_HEIGHT = UIDef.getScaled(28);
    private static final int COMBO_WIDTH = UIDef.getScaled(240);

    //~ Buttons

    public String ivNoButtonBabelIfPressed = null;

    //~ Variables

    private JLabel ivPerformerLabel = null;
    private JTextField ivPerformerField = null;
    private BorderPanel ivResultBorderPanel = null;
    private final SpecialResultPanel ivSpecResPanel;
    private CalendarPanel ivCalendarPanel= null;
    private MGButton ivNoButton1 = null;
    private MGButton ivNoButton2 = null;
    private final Vector ivMaeuse;
    private final int ivDatumOverride;
    /**
     * Key into BOUNDS_BY_EXP_TYPE, shared with the bounds listener.
     */
    final long ivExpID;
    /**
     * When not null, its element i is used for mouse i of ivMaeuse, so it needs at least as many
     * entries as there are mice.
     */
    private final Vector ivPresetValuesForEachMouse;  //Vector mit HashMaps, einer pro Maus

    /**
     * Both start at zero and only grow through maximizeIt, one call per row, while the constructor
     * runs.
     */
    Dimension ivMiniDim = new Dimension(0,0);
    Dimension ivMaxiDim = new Dimension(0,0);
    /**
     * Filled only by OKPressed, one entry per mouse at the same index; they stay null if OK never
     * succeeds.
     */
    public String[] ivCommands = null;
    public String[] ivGroups = null;
    public Object[] ivExtraObjects = null;

    //~ Static/instance initializers

    static final HashMap BOUNDS_BY_EXP_TYPE = new HashMap();


    /**
     * <code>maximizeIt</code> is for maximizing the preferred Size of this
     * Requester. That means the Size gets only bigger, but never smaller!
     *
     * @param w width of a new component, which the Requester should include.
     * @param h Hight of the new component.
     * @param d Dimension of which should be maximized.
     */
    public static void maximizeIt( int w, int h, Dimension d )
    {
        // Width takes the widest row while heights add up because rows are stacked: d=(300,100)
        // with w=400, h=50 becomes (400,150).
        if ( w > d.width )
        {
            d.width = w;
        }
        d.height += h;     //die höhen aller Komponenten aufaddieren
    }

    public SpecialResultRequester( Frame sender, SpecialResult specRes, MyDate minimum, Vector maeuse, String specResBabel, int datumOverride,
                                   HashMap presetValues, Vector presetValuesForEachMouse, boolean mitPerformerField, String specialOKBabel, String noButtonBabel, String noButton2Babel, Font buttonFont )
    {
        super( sender, 10, 10 );

        setResizable( true );
        getContentPane().setLayout( new SimpleLayoutManager()
        {
            public void layoutContainer( Container parent )
            {
                Dimension d = parent.getSize();
                int x = UIDef.RAND;
                int y = UIDef.RAND;
                int iw = d.width - 2 * UIDef.RAND;
                int ih = d.height -2 * UIDef.RAND;

                if ( ivPerformerLabel != null )
                {
                    // The label gets whatever width the fixed-width text field leaves.
                    int lw = iw - UIDef.INNER_RAND - COMBO_WIDTH;

                    ivPerformerLabel.setBounds( x, y, lw, NAME_HEIGHT );
                    ivPerformerField.setBounds( x+lw+UIDef.INNER_RAND, y, COMBO_WIDTH, NAME_HEIGHT );
                    y += NAME_HEIGHT + UIDef.INNER_RAND;
                }

                // The result panel takes all height left after the performer row, calendar and
                // button row with their gaps, so only it grows or shrinks when the window is
                // resized.
                int panH = ih
                            -(ivPerformerLabel != null ? NAME_HEIGHT+UIDef.INNER_RAND : 0)
                            -(ivCalendarPanel!= null ? CalendarPanel.HOEHE+UIDef.INNER_RAND : 0)
                            -(UIDef.BUT_HEIGHT+UIDef.INNER_RAND)
                            -UIDef.INNER_RAND;

                ivResultBorderPanel.setBounds( x, y, iw, panH );
                y += panH + UIDef.INNER_RAND;

                if ( ivCalendarPanel != null )
                {
                    // Centres the fixed-size calendar horizontally.
                    int lw = (iw - CalendarPanel.BREITE) / 2;

                    ivCalendarPanel.setBounds( x + lw, y, CalendarPanel.BREITE, CalendarPanel.HOEHE );
                    y += CalendarPanel.HOEHE + UIDef.INNER_RAND;
                }

                int anzButtons = 1;
                if ( ivNoButton1 != null )
                     anzButtons++;
                if ( ivNoButton2 != null )
                     anzButtons++;

                if ( anzButtons == 1 )
                {
                    ivOkButton.setBounds( x, y, iw, UIDef.BUT_HEIGHT );
                }
                else
                {
                    // With iw=305, three buttons and a gap of 5, lbw=(305-10)/3=98 and
                    // rbw=305-10-196=99, so rbw carries the rounding remainder.
                    int lbw = (iw - (anzButtons-1)*UIDef.INNER_RAND) / anzButtons;
                    int rbw = iw - (anzButtons-1)*UIDef.INNER_RAND - (anzButtons-1)*lbw;

                    ivOkButton.setBounds( x, y, lbw, UIDef.BUT_HEIGHT );
                    x += lbw + UIDef.INNER_RAND;

                    if ( ivNoButton1 != null )
                    {
                        int w = (anzButtons == 2) ? lbw : rbw;

                        ivNoButton1.setBounds( x, y, w, UIDef.BUT_HEIGHT );
                        x += w + UIDef.INNER_RAND;
                    }
                    if ( ivNoButton2 != null )
                        ivNoButton2.setBounds( x, y, rbw, UIDef.BUT_HEIGHT );
                }
            }
        } );

        // Panels are cached per SpecialResult and reused, so they must be cleared before each use.
        SpecialResultPanel specResPanel = (SpecialResultPanel)PANELS_BY_SPECIAL_RESULT.get( specRes );

        if ( specResPanel == null )
        {
            specResPanel = new SpecialResultPanel( specRes );
            PANELS_BY_SPECIAL_RESULT.put( specRes, specResPanel );
        }
        ivExpID = specRes.ivExperimentID;
        ivSpecResPanel = specResPanel;
        // Clearing comes before the presets are applied so values from an earlier dialog on the
        // same panel do not remain.
        specResPanel.clearALLComponents();
        ivPresetValuesForEachMouse = presetValuesForEachMouse;

        if ( presetValues != null )
            SpecialResultHelper.digestPrestValues( specResPanel, presetValues );

        ivMaeuse = maeuse;

        if ( mitPerformerField )
        {
            ivPerformerLabel = new JLabel( Babel.get("REPORTED_BY") );
            ivPerformerLabel.setFont( FontManager.getFont("SSB14") );

            getContentPane().add( ivPerformerLabel );
            
            ivPerformerField = new JTextField();
            ivPerformerField.setFont(FontManager.getFont("SSB14"));
            ivPerformerField.setText(UserManager.getNameOfUser());
            getContentPane().add( ivPerformerField );

            int mw = ivPerformerLabel.getPreferredSize().width + UIDef.INNER_RAND + COMBO_WIDTH;
            int mh = NAME_HEIGHT + UIDef.INNER_RAND;
            maximizeIt( mw, mh, ivMiniDim );
            maximizeIt( mw, mh, ivMaxiDim );
        }
        ivDatumOverride = datumOverride;
        // Integer.MIN_VALUE means no fixed date was given, so the user picks one in the calendar;
        // any other value is used as the date directly.
        boolean wantsCalendar = ivDatumOverride == Integer.MIN_VALUE;
        
        JScrollPane jsp = new JScrollPane( specResPanel );
        jsp.setOpaque( false );
        jsp.getViewport().setOpaque( false );
        jsp.getVerticalScrollBar().setUnitIncrement( 4 );

        ivResultBorderPanel = new BorderPanel( jsp, Babel.get(specResBabel) );
        getContentPane().add( ivResultBorderPanel );

        int mw = ivSpecResPanel.getPreferredSize().width + UIDef.getScaled(40);
        // The maximum height lets the whole panel show without scrolling, while the minimum below
        // allows a scrolled view only 200 scaled pixels high.
        int mxh = ivSpecResPanel.getPreferredSize().height + UIDef.getScaled(50); //Maximalhoehe, spec Res komplett
        int mnh = UIDef.getScaled(200);

        maximizeIt( mw, mnh + UIDef.INNER_RAND, ivMiniDim );
        maximizeIt( mw + UIDef.getScaled(30), mxh + UIDef.INNER_RAND, ivMaxiDim );

        if ( wantsCalendar )
        {
            ivCalendarPanel = new CalendarPanel( minimum, MyDate.getMyDate( System.currentTimeMillis() ) );
            maximizeIt( CalendarPanel.BREITE, CalendarPanel.HOEHE + UIDef.INNER_RAND, ivMiniDim );
            maximizeIt( CalendarPanel.BREITE, CalendarPanel.HOEHE + UIDef.INNER_RAND, ivMaxiDim );
            getContentPane().add( ivCalendarPanel );
        }

        if ( specialOKBabel != null )
             ivOkButton.setText( Babel.get( specialOKBabel ) );

        if ( buttonFont != null )
        {
            ivOkButton.setFont( buttonFont );
        }

        getContentPane().add( ivOkButton );

        ActionListener al = null;

        // One listener serves both extra buttons; each button's action command is its own babel
        // key, so ivNoButtonBabelIfPressed tells which one closed the dialog.
        if ( noButtonBabel != null || noButton2Babel != null )
        {
            al = new ActionListener()
            {
                public void actionPerformed( final ActionEvent e )
                {
                    ivNoButtonBabelIfPressed = e.getActionCommand();
                    // Marks the dialog as not confirmed before closing it without running
                    // OKPressed.
                    ivWarOK = false;
                    dispose();
                }
            };
        }

        if ( noButtonBabel != null )
        {
            ivNoButton1 = MGButton.getRequesterButton( Babel.get(noButtonBabel) );
            ivNoButton1.setActionCommand( noButtonBabel );
            ivNoButton1.addActionListener( al );
            if ( buttonFont != null )
            {
                ivNoButton1.setFont( buttonFont );
            }
            getContentPane().add( ivNoButton1 );
        }
        if ( noButton2Babel != null )
        {
            ivNoButton2 = MGButton.getRequesterButton( Babel.get(noButton2Babel) );
            ivNoButton2.setActionCommand( noButton2Babel );
            ivNoButton2.addActionListener( al );
            if ( buttonFont != null )
            {
                ivNoButton2.setFont( buttonFont );
            }
            getContentPane().add( ivNoButton2 );
        }
        // The button row adds at least 400 scaled pixels of width and one button height to both
        // limits.
        maximizeIt( UIDef.getScaled(400), UIDef.BUT_HEIGHT, ivMiniDim );   //OK-Button
        maximizeIt( UIDef.getScaled(400), UIDef.BUT_HEIGHT, ivMaxiDim );   //OK-Button

        specRes.dialogIsShown();

        // The outer margin on each side is added once, after all rows are counted.
        ivMiniDim.width += 2 * UIDef.RAND;
        ivMiniDim.height += 2 * UIDef.RAND;
        ivMaxiDim.width += 2 * UIDef.RAND;
        ivMaxiDim.height += 2 * UIDef.RAND;

        // The first size is the narrowest allowed width and the tallest allowed height, capped 90
        // scaled pixels below the screen height.
        int ww = ivMiniDim.width;
        int wh = ivMaxiDim.height;

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        if ( screen.height - UIDef.getScaled(90) < wh )
        {
            wh = screen.height - UIDef.getScaled(90 );
        }

        // The dialog is packed before getInsets is read, because AWT insets are only reliable once
        // the window has been realised.
        pack();

        Insets innis = getInsets();

        // The limits so far describe the content area only; the frame insets are added so they
        // apply to the whole window.
        ivMiniDim.width += innis.left + innis.right;
        ivMiniDim.height += innis.top + innis.bottom;
        ivMaxiDim.width += innis.left + innis.right;
        ivMaxiDim.height += innis.top + innis.bottom;

        setMinimumSize( ivMiniDim );
        setMaximumSize( ivMaxiDim );

        // Added only now, after both limits hold their final values that the listener reads.
        addComponentListener( new SpecialResultBoundsListener(this) );

        // A dialog for an experiment shown before reopens at its last bounds instead of the
        // computed centred size.
        Rectangle rect = (Rectangle)BOUNDS_BY_EXP_TYPE.get( new Long( ivExpID ) );

        if ( rect != null )
        {
            setBounds( rect );
            setVisible( true );
        }
        else
        {
            WindowUtils.bringUpCenteredDialog( this, ww, wh, true );
        }
    }

    /*-------------------------------------------------------*/
    public boolean okAndNoWanted()
    {
        return false;
    }


    /*-------------------------------------------------------*/
    public boolean onlyOKWanted()
    {
        return true;
    }


    /*-------------------------------------------------------*/
    public void OKPressed()
    {

        // Checked first against the values currently in the panel; null means nothing usable was
        // entered, so an alert is shown and the dialog stays open.
        Object result = SpecialResultHelper.getStringRepresentationForResult( ivSpecResPanel.ivSpecialResult );

        if ( result == null )
        {
            Alert.showAlert( Babel.get("RESULT_NO_VALUE"), true );
            return;
        }
        // Without a performer field the current user is recorded.
        String performer = (ivPerformerField != null) ? ivPerformerField.getText().trim() : UserManager.getNameOfUser();

        ivCommands = new String[ivMaeuse.size()];
        ivGroups = new String[ivMaeuse.size()];
        ivExtraObjects = new Object[ivMaeuse.size()];

        StringBuffer msb = new StringBuffer();

        for ( int i = 0; i < ivMaeuse.size(); i++ )
        {
            Mouse maus = (Mouse)ivMaeuse.elementAt( i );

            //wir ueberschreiben evtl. Vorgaben der vorherigen Maus
            if ( ivPresetValuesForEachMouse != null )
            {
                //wegputzen
                SpecialResultHelper.clearComponents( ivSpecResPanel.ivSpecialResult, false );
                //alles nochmal neu mit den Werten fuer die aktuelle Maus
                HashMap hm = (HashMap)ivPresetValuesForEachMouse.elementAt( i );
                // With per-mouse presets the panel is wiped and refilled with this mouse's values
                // and the result string is rebuilt, so each mouse can get a different result. The
                // first null check saw only the panel's state before this loop.
                SpecialResultHelper.digestPrestValues( ivSpecResPanel, hm );
                result = SpecialResultHelper.getStringRepresentationForResult( ivSpecResPanel.ivSpecialResult );
            }

            // The buffer is reused across mice, so it is emptied for each one.
            msb.setLength( 0 );
            // Each command is this mouse's service room tag followed by "MRES_NEW" and the mouse
            // ID.
            msb.append( CommandManagerExecutive.getServiceRoomTag( maus, "" ) );
            msb.append( "MRES_NEW" ).append( " " ).append( maus.getID() );

            MResult mresult = new MResult( ivSpecResPanel.ivSpecialResult.ivExperimentID );

            mresult.ivResTyp = ivSpecResPanel.ivSpecialResult.ivResultTyp;
            mresult.ivPerformer = performer;
            mresult.ivResult = result;
            // The date comes from the calendar if one is shown, otherwise from the fixed override.
            mresult.ivDate = (ivCalendarPanel != null)
                                ? ivCalendarPanel.getSelectedDatumInt()
                                : ivDatumOverride;
            // The task-finish part uses the same buffer, so it ends up in this mouse's command
            // string with the result's date.
            TaskExtended.addTaskFinishsToComBuff( maus, maus.getTaskKey(), "TASK_AC_RESULT", ivExpID, msb, mresult.ivDate );
            ivGroups[i] = maus.getGroup();
            ivCommands[i] = msb.toString();
            ivExtraObjects[i] = mresult;
        }
        // Called only after every array is filled, so the arrays are complete once BasicRequester
        // finishes the dialog.
        super.OKPressed();
    }
}
