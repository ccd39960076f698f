/*
 * Builds and runs the modal preferences dialog, and keeps the per-user scale factor in a separate
 * file. The constructor lays out eight tabs, and resetValues copies the stored settings from
 * DefaultManager into the controls. The Reset button calls resetValues again. OKPressed maps the
 * control states back to stored codes and hands them all to DefaultManager.writeNewDefaults in one
 * call, then refreshes tables and rack views where the relevant settings changed. Each form tab
 * uses PrefTabManager, which lays out the components added to it as label and control pairs in two
 * centred columns.
 */
package mausoleum.requester.preferences;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.alert.Alert;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.NumberFormatter;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.rack.frame.RackFrame;
import mausoleum.rack.frame.RackOverview;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.LabelPrintRequester;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.ui.UIDef;
import mausoleum.util.PathStore;

public class Preferences
	extends BasicRequester
{
	final static private long serialVersionUID = 1L;
	
	/**
	 * Outer dialog size. The constructor derives every button and tab bound from these two values,
	 * so changing them reflows the whole layout.
	 */
	private static final int BREITE = UIDef.getScaled(780);
	private static final int HOEHE = UIDef.getScaled(550);

    /**
     * The order matters: resetValues and OKPressed map between a combo index and a stored age
     * format code. Index 0 stands for code 2, 1 for 1, 2 for 3 and 3 for 4.
     */
    private static final String[] MOUSE_DATE_MODES =
    {
    	Babel.get("PREF_DM_WEEKS"),
    	Babel.get("PREF_DM_MONTHS_WEEK_DAYS"),
    	Babel.get("PREF_DM_WEEKS_DAYS"),
    	Babel.get("PREF_DM_DAYS")
    };
	/**
	 * The combo index is passed unchanged to writeNewDefaults, and setBoolCombo selects index 0
	 * for true. The order of these two entries therefore fixes the stored meaning.
	 */
	private static final String[] SEX_MODES =
	{ 
		Babel.get("PREF_SM_SIGNS"),
		Babel.get("PREF_SM_LETTERS")
	};

    /**
     * Index 0 is selected when DefaultManager.showMatingSign() is true. On OK the raw index is
     * written back.
     */
    private static final String[] MATINGSIGN_MODES =
    { 
    	Babel.get("PREF_MM_SIGN"),
    	Babel.get("PREF_MM_LETTER")
    };

    //die Namen der Cage-Masking-Modi haengen mit den Werten in DefaultManager zusammen:
    private static final String[] MASK_NAMES =
    { 
    	Babel.get("MASK_NOTHING"),
    	Babel.get("MASK_BORDER"),
    	Babel.get("MASK_NUMBER"),
    	Babel.get("MASK_COLOR")
    };
    /**
     * Parallel to ZOOM_FACTORS, entry for entry: 16 labels for 16 factors. An entry added to one
     * array needs its partner in the other at the same index, or OKPressed picks a wrong or
     * missing factor.
     */
    public static final String[] ZOOM_STRINGS =
    {
        " 200% " ,
        " 170% " ,
        " 150% " ,
        " 140% " ,
        " 130% " ,
        " 120% " ,
        " 110% " ,
        " 100% " ,
        " 90% " ,
        " 80% " ,
        " 70% " ,
        " 60% " ,
        " 50% " ,
        " 40% " ,
        " 30% " ,
        " 20% " ,
    };

    /**
     * OKPressed stores ZOOM_FACTORS[selected index], and resetValues finds the index by exact
     * double equality. A stored 1.2 selects index 5, which is " 120% ".
     */
    public static final double[] ZOOM_FACTORS =
    {
		2.0, 1.7, 1.5,
		1.4, 1.3, 1.2,
		1.1, 1.0, 
		0.9, 0.8, 0.7,
		0.6, 0.5, 0.4,
		0.3, 0.2
	};

    /**
     * Font sizes 8 to 24. resetValues selects by Integer equality, so a stored size outside this
     * range leaves the combo's selection unchanged.
     */
    private static final Integer[] TABLE_FONT_SIZES =
        new Integer[]
        {
            new Integer(8),
            new Integer(9),
            new Integer(10),
            new Integer(11),
            new Integer(12),
            new Integer(13),
            new Integer(14),
            new Integer(15),
            new Integer(16),
            new Integer(17),
            new Integer(18),
            new Integer(19),
            new Integer(20),
            new Integer(21),
            new Integer(22),
            new Integer(23),
            new Integer(24),
        };

    /**
     * Combo index i stands for the stored tooltip mode CTT_MODE_INTS[i]. The order is not numeric:
     * 0→1, 1→3, 2→2.
     */
    private static final String[] CTT_MODE_NAMES =
    {
    	Babel.get("CTT_MODE_SIMPLE"),
        Babel.get("CTT_MODE_TASKS"),
        Babel.get("CTT_MODE_CAGECARD"),
    };
    /**
     * Code 2, the third combo entry, is the only mode for which checkZoomCombo shows and enables
     * the zoom combo.
     */
    private static final int[] CTT_MODE_INTS =
    {
    	1,
    	3,
    	2,
    };
    /**
     * Display name for each entry of UND_MODE_INTS, at the same index.
     */
    private static final String[] UND_MODE_NAMES =
    {
    	Babel.get("PREF_UND_LOGIN"),
    	Babel.get("PREF_UND_FULL"),
    	Babel.get("PREF_UND_BOTH"),
    };
    /**
     * Combo index i is stored as i+1. resetValues falls back to index 0 when the stored value is
     * not found.
     */
    private static final int[] UND_MODE_INTS =
    {
    	1,
    	2,
    	3
    };

    /**
     * The scale slider's range is these 17 indexes, 0 to 16. Slider value i means factor
     * SCALE_FACTORS[i], so index 6 is 1.0.
     */
    private static final double[] SCALE_FACTORS =
    { 
    	0.4 ,
    	0.5 ,
    	0.6 ,
    	0.7 ,
    	0.8 ,
    	0.9 ,
    	1.0 ,
    	1.1 ,
    	1.2 ,
    	1.3 ,
    	1.4 ,
    	1.5 ,
    	1.6 ,
    	1.7 ,
    	1.8 ,
    	1.9 ,
    	2.0 };

    private JComboBox ivDesignCombo = new JComboBox(MausoleumImageStore.DESIGNSTRINGS);
    /**
     * Created in the constructor because its initial position depends on ivScaleFactorBefore.
     */
    private JSlider ivScaleSlider = null;
	private JComboBox ivDateformatCombo = new JComboBox(DatumFormat.SEL_COMBO_STRINGS);
	private JComboBox ivMouseAgeCombo = new JComboBox(MOUSE_DATE_MODES);
	private JComboBox ivSexCombo = new JComboBox(SEX_MODES);
	private JComboBox ivMatingSignCombo = new JComboBox(MATINGSIGN_MODES);
	private JCheckBox ivEditInTableBox = new JCheckBox();
	private JCheckBox ivAbutPressedBox = new JCheckBox();
    private JComboBox ivTableFontSizeCombo = new JComboBox(TABLE_FONT_SIZES);
    private JComboBox ivUserNameDisplayCombo = new JComboBox(UND_MODE_NAMES);
    
    private JCheckBox ivUseMouseWheelInTableBox = new JCheckBox();
    
    
    
	private JCheckBox ivAutoGenotypBox = new JCheckBox();
	private JCheckBox ivStoreEarTagBox = new JCheckBox();

	private JCheckBox ivWaelsungenAlert = new JCheckBox();
	private JCheckBox ivEartagAlert = new JCheckBox();
	private JCheckBox ivEartag100Alert = new JCheckBox();
	private JCheckBox ivShowPoolDifferentLinesAlert = new JCheckBox();
	
	private JCheckBox ivCagePseudoIDs = new JCheckBox();
	private JCheckBox ivTooltipBox = new JCheckBox();
	private JComboBox ivCageToolTipModeCombo = new JComboBox(CTT_MODE_NAMES);
	private JComboBox ivCageToolTipZoomCombo = new JComboBox(ZOOM_STRINGS);
	private JComboBox ivCageMaskingCombo = new JComboBox(MASK_NAMES);
	/**
	 * Shows the icon for the selected masking mode. The masking combo's item listener and
	 * resetValues both keep it in step.
	 */
	private JLabel ivCageMaskLabel = new JLabel();
	
	private JCheckBox ivTaskTriangleBox = new JCheckBox();
	private JCheckBox ivShowCageTablesInRackDisplayBox = new JCheckBox();
	
	private JCheckBox ivOpticalMailAlert = new JCheckBox();
	private JCheckBox ivAcousticalMailAlert = new JCheckBox();

	private JCheckBox ivShowDoneTasks = new JCheckBox();
	private JCheckBox ivShowRejectedTasks = new JCheckBox();
	private JCheckBox ivShowWithdrawnTasks = new JCheckBox();
	private JCheckBox ivAutoSelExtendTasks = new JCheckBox();
	private JCheckBox ivOpticalTaskAlert = new JCheckBox();
	private JCheckBox ivAcousticalTaskAlert = new JCheckBox();
	
	private ColorModePane ivColorModePane = new ColorModePane();
	private LabelPrinterPane ivCageCardPane = new LabelPrinterPane();
	/**
	 * Sends the action command "RESET", which actionPerformed turns into a reload of the stored
	 * values.
	 */
	private MGButton ivResetButton = MGButton.getRequesterButton(Babel.get("Reset"));
	
	//the scale factor when the Prefs dialog was opened:
	private double ivScaleFactorBefore = UIDef.getUserFactor();
	
	/**
	 * Opens a new dialog on each call. The constructor has already loaded the current settings
	 * through resetValues.
	 */
	public static void showPreferences(Frame sender)
	{
		new Preferences(sender).setVisible(true);
	}
	
	/**
	 * Stores and persists a cage display mode. A value of -1 is ignored. The tables are always
	 * repainted. The rack frame and overview are told only when the mode really changed, and only
	 * when the client is not head of service.
	 */
	public static void setCageDisplayMode(int i_mModeValue)
	{
        if(i_mModeValue != -1)
        {
            boolean mChanged = (DefaultManager.getCageDisplayMode() != i_mModeValue);
            DefaultManager.setCageDisplayMode(i_mModeValue);
            DefaultManager.storeDefaults();
            
            MausoleumTableFrame.repaintAllTables(false);
                        
            if(mChanged && !MausoleumClient.isHeadOfService())
            {
                RackFrame.cageColorModeChanged();
                RackOverview.cageColorModeChanged();
            }
        }
	}
	
    /**
     * Lazily filled cache of this class's Class object, used only as the logger's source in
     * getClientScaleFactor. The first error looks the class up by name, and later errors reuse it.
     */
    static Class preferencesClass;
	/**
	 * Looks up the user's scale factor in the client factor file. Returns i_mDefaultFactor when
	 * the user is null, the file is missing or no line matches. Every line is scanned and each
	 * match overwrites the result, so the last matching line wins. That is why saveScaleFactor
	 * only appends: with lines "<g>_7|1.2" and then "<g>_7|1.5" for user 7, the result is 1.5.
	 */
	public static double getClientScaleFactor(User user, double i_mDefaultFactor)
	{
		double mRet = i_mDefaultFactor;
		if(user != null)
		{
			String mPath = PathStore.getClientFactorPath();
			File mFile = new File(mPath);
			if (mFile.exists())
			{
                try
                {
                    // The key is the Base64 form of the group, then "_", the user ID and "|". The
                    // rest of the line after this prefix is parsed as the factor.
                    String mStart = Base64Manager.encodeBase64(user.getGroup()) +"_"
                            +user.getID() +"|";
                    BufferedReader mReader
                            = new BufferedReader(new FileReader(mFile));
                    
                    String w = mReader.readLine();
                    while(w != null)
                    {
                        if(w.startsWith(mStart))
                        {
                            try
                            {
                                // A line that does not parse is logged and skipped. The result
                                // keeps whatever an earlier matching line or the default gave.
                                mRet = Double.parseDouble(w.substring(mStart.length(), w.length()));
                            }
                            catch(Exception e)
                            {
                                Class clazz = preferencesClass;
                                if(clazz == null)
                                {
                                    try
                                    {
                                        clazz = Class.forName("mausoleum.requester.preferences.Preferences");
                                    }
                                    catch(ClassNotFoundException _ex)
                                    {
                                        throw new NoClassDefFoundError(_ex.getMessage());
                                    }
                                    preferencesClass = clazz;
                                }
                                Log.error("Malformed scale line " + w, e, clazz);
                            }
                        }
                        w = mReader.readLine();
                    }
                }
                catch(Exception e)
                {
                    Class clazz = preferencesClass;
                    if(clazz == null)
                    {
                        try
                        {
                            clazz = Class.forName("mausoleum.requester.preferences.Preferences");
                        }
                        catch(ClassNotFoundException _ex)
                        {
                            throw new NoClassDefFoundError(_ex.getMessage());
                        }
                        preferencesClass = clazz;
                    }
                    Log.error("Error while checking scale factor", e, clazz);
                }
			}
		}
		return mRet;
	}
	
	
	/**
	 * Appends a new line in the format that getClientScaleFactor reads. Earlier lines for the same
	 * user stay in the file, and the newest one takes effect.
	 */
	public static void saveScaleFactor(User user, double value)
	{
		FileManager.pureAppend(PathStore.getClientFactorPath(),
				Base64Manager.encodeBase64(user.getGroup()) +"_"
				+user.getID() +"|" +value +"\n");
	}
	
	/**
	 * Konstruktor.
	 */
	private Preferences(Frame sender)
	{
		super(sender, BREITE, HOEHE);
		
		super.setTitle(Babel.get("PREFS"));
		ivResetButton.setActionCommand("RESET");
		ivResetButton.addActionListener(this);
		
		
		// Example: for an inner width of 760 and an INNER_RAND of 5, lbw = 377 and rbw = 378. The
		// right (OK) button takes the odd pixel, so the two buttons and the gap fill the width
		// exactly.
		int innerBreite = BREITE-2*UIDef.RAND;
		int innerHoehe = HOEHE-2*UIDef.RAND;
		
		// The 4 extra pixels give the buttons some room above their preferred height.
		int butHeight = ivResetButton.getPreferredSize().height+4;
		int lbw = (innerBreite-UIDef.INNER_RAND)/2;
		int rbw = innerBreite-UIDef.INNER_RAND-lbw;
		//Hoehe des Tabs: Abzug des Buttons und des Abstands zwischen Tab und Button
		int tabHeight = innerHoehe-butHeight-UIDef.INNER_RAND;
		int butY = UIDef.RAND+tabHeight+UIDef.INNER_RAND;
		
		addAndApplyBounds(ivResetButton, UIDef.RAND, butY, lbw, butHeight);
		applyBounds(ivOkButton, UIDef.RAND+lbw+UIDef.INNER_RAND,
				butY, rbw, butHeight);
		
		JTabbedPane tabbedPane = new JTabbedPane();
		addAndApplyBounds(tabbedPane, UIDef.RAND, UIDef.RAND, innerBreite, tabHeight);

        RequesterPane pane = new RequesterPane(new PrefTabManager());
        tabbedPane.add(Babel.get("PREF_GENERAL"),pane);
        pane.addC(new JLabel(Babel.get("DESIGN")));
	    pane.addC(ivDesignCombo);
	    // Two empty labels form one blank label/control pair. PrefTabManager relies on strict
	    // pairing, so this keeps the design row and the scale row aligned and separated.
	    pane.addC(new JLabel(""));
	    pane.addC(new JLabel(""));
	    pane.addC(new JLabel(Babel.get("SCALE_FACTOR")));
	    // Positions the slider at the index of the factor that was active when the dialog opened.
	    int ind = ArrayHelper.finddoubleInArray(ivScaleFactorBefore, SCALE_FACTORS);
	    ivScaleSlider = new JSlider(JSlider.HORIZONTAL, 0, SCALE_FACTORS.length-1, ind);
	    ivScaleSlider.addChangeListener(
	    		new ChangeListener()
				{
					public void stateChanged(ChangeEvent event) { }
				});
	    ivScaleSlider.setPaintTicks(true);
	    // Major ticks every 2 indexes match the labels added below. Snapping to ticks with minor
	    // spacing 1 still allows every index.
	    ivScaleSlider.setMajorTickSpacing(2);
	    ivScaleSlider.setMinorTickSpacing(1);
	    ivScaleSlider.setPaintLabels(true);
		ivScaleSlider.setOpaque(false);
		ivScaleSlider.setSnapToTicks(true);

	    Hashtable labelTable = new Hashtable();
	    
	    // Labels every second factor: indexes 0, 2, ... 16, that is 0.4, 0.6 up to 2.0, with one
	    // decimal place.
	    for(int i=0; i<SCALE_FACTORS.length; i+=2)
	    {
	    	labelTable.put(new Integer(i),
					new JLabel(NumberFormatter.formatNumberString(SCALE_FACTORS[i], 1)));
	    }
	    ivScaleSlider.setLabelTable( labelTable );

		ivScaleSlider.setFont(FontManager.getFont("SSB11"));
		Dimension dim = ivScaleSlider.getPreferredSize();
		// Widens the slider to 1.5 times its preferred width, for example 200 to 300, so the nine
		// labels have room. PrefTabManager then uses this width for the right column.
		dim.width = dim.width*3/2;
		ivScaleSlider.setPreferredSize(dim);
	    ivScaleSlider.setPaintLabels(true);
		
	    pane.addC(ivScaleSlider);
	    
		pane = new RequesterPane(new PrefTabManager());
		tabbedPane.add(Babel.get("PREF_TABLES"),pane);
		pane.addC(new JLabel(Babel.get("DATEMODE")));
		pane.addC(ivDateformatCombo);
		pane.addC(new JLabel(Babel.get("AGEMODE")));
		pane.addC(ivMouseAgeCombo);
		pane.addC(new JLabel(Babel.get("SEXMODE")));
		pane.addC(ivSexCombo);
		pane.addC(new JLabel(Babel.get("MATINGSIGNMODE")));
		pane.addC(ivMatingSignCombo);
		pane.addC(new JLabel(Babel.get("PREF_USER_NAME_DISPLAY")));
		pane.addC(ivUserNameDisplayCombo);
		pane.addC(new JLabel(Babel.get("EDITINTABLE")));
		ivEditInTableBox.setOpaque(false);
		pane.addC(ivEditInTableBox);
		pane.addC(new JLabel(Babel.get("ABUTPRESSED")));
		ivAbutPressedBox.setOpaque(false);
		pane.addC(ivAbutPressedBox);
		pane.addC(new JLabel(Babel.get("TABLE_FONT_SIZE")));
        pane.addC(ivTableFontSizeCombo);
        pane.addC(new JLabel(Babel.get("USE_MOUSE_WHEEL_SCALING")));
        ivUseMouseWheelInTableBox.setOpaque(false);
        pane.addC(ivUseMouseWheelInTableBox);

		{
			pane = new RequesterPane(new PrefTabManager());
			tabbedPane.add(Babel.get("PREF_MICE"),pane);
			pane.addC(new JLabel(Babel.get("AUTOGENOTYPE")));
			ivAutoGenotypBox.setOpaque(false);
			pane.addC(ivAutoGenotypBox);
			pane.addC(new JLabel(Babel.get("STORE_LAST_EARTAG")));
			ivStoreEarTagBox.setOpaque(false);
			pane.addC(ivStoreEarTagBox);
			pane.addC(new JLabel(Babel.get("MOUSEPREF_WAELSUNGEN")));
			ivWaelsungenAlert.setOpaque(false);
			pane.addC(ivWaelsungenAlert);
			pane.addC(new JLabel(Babel.get("MOUSEPREF_EARTAG")));
			ivEartagAlert.setOpaque(false);
			pane.addC(ivEartagAlert);
			pane.addC(new JLabel(Babel.get("MOUSEPREF_EARTAG_100")));
			ivEartag100Alert.setOpaque(false);
			pane.addC(ivEartag100Alert);
			pane.addC(new JLabel(Babel.get("MOUSEPREF_POOL_DIFFERENT_LINES")));
			ivShowPoolDifferentLinesAlert.setOpaque(false);
			pane.addC(ivShowPoolDifferentLinesAlert);
		}
		
		{
			pane = new RequesterPane(new PrefTabManager());
			tabbedPane.add(Babel.get("PREF_CAGES"),pane);
            pane.addC(new JLabel(Babel.get("CAGE_PSEUDO_IDS")));
            ivCagePseudoIDs.setOpaque(false);
            pane.addC(ivCagePseudoIDs);
			pane.addC(new JLabel(Babel.get("TOOLTIPS")));
			ivTooltipBox.setOpaque(false);
			pane.addC(ivTooltipBox);
			// Switching the tooltip mode immediately shows or hides the zoom combo, the same way
			// resetValues does through checkZoomCombo.
			ivCageToolTipModeCombo.addActionListener( new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        checkZoomCombo();
                    }
                });
            JPanel px = new JPanel(new BorderLayout());
            px.setOpaque(false);
            px.add("Center", ivCageToolTipModeCombo);
            px.add("East", ivCageToolTipZoomCombo);
			pane.addC(new JLabel(Babel.get("CTT_MODE")));
			pane.addC(px);
			
			// The preview icon follows the combo's selected index, which is also the stored
			// masking mode.
			ivCageMaskingCombo.addItemListener( new ItemListener()
				{
					public void itemStateChanged(ItemEvent event)
					{
						ivCageMaskLabel.setIcon(CageMaskIcons.getIcon(ivCageMaskingCombo.getSelectedIndex()));
					}
				});
			px = new JPanel(new BorderLayout());
			px.setOpaque(false);
			px.add("East", ivCageMaskLabel);
			px.add("Center", ivCageMaskingCombo);
			pane.addC(new JLabel(Babel.get("MASKCAGES")));
			pane.addC(px);

			pane.addC(new JLabel(Babel.get("SHOW_TASK_MARKER_IN_RACK_VIEW")));
            ivTaskTriangleBox.setOpaque(false);
            pane.addC(ivTaskTriangleBox);
            
            pane.addC(new JLabel(Babel.get("SHOW_CAGE_TABLES_IN_RACK_VIEW")));
            ivShowCageTablesInRackDisplayBox.setOpaque(false);
            pane.addC(ivShowCageTablesInRackDisplayBox);
		}

		{
			pane = new RequesterPane(new PrefTabManager());
			tabbedPane.add(Babel.get("PREF_MAIL"),pane);
			pane.addC(new JLabel(Babel.get("MAILPREF_GIVE_OPTICAL_ALERT")));
			ivOpticalMailAlert.setOpaque(false);
			pane.addC(ivOpticalMailAlert);
			pane.addC(new JLabel(Babel.get("MAILPREF_GIVE_ACOUSTICAL_ALERT")));
			ivAcousticalMailAlert.setOpaque(false);
			pane.addC(ivAcousticalMailAlert);
		}

		{
			pane = new RequesterPane(new PrefTabManager());
			tabbedPane.add(Babel.get("PREF_TASKS"),pane);

			pane.addC(new JLabel(Babel.get("VIEW_DONE_TASKS")));
			ivShowDoneTasks.setOpaque(false);
			pane.addC(ivShowDoneTasks);
			pane.addC(new JLabel(Babel.get("VIEW_REJECTED_TASKS")));
			ivShowRejectedTasks.setOpaque(false);
			pane.addC(ivShowRejectedTasks);
			pane.addC(new JLabel(Babel.get("VIEW_WITHDRAWN_TASKS")));
			ivShowWithdrawnTasks.setOpaque(false);
			pane.addC(ivShowWithdrawnTasks);
			pane.addC(new JLabel(Babel.get("AUTO_TASK_SELECT_SIBLINGS")));
			ivAutoSelExtendTasks.setOpaque(false);
			pane.addC(ivAutoSelExtendTasks);
			pane.addC(new JLabel(Babel.get("TPREF_GIVE_OPTICAL_ALERT")));
			ivOpticalTaskAlert.setOpaque(false);
			pane.addC(ivOpticalTaskAlert);
			pane.addC(new JLabel(Babel.get("TPREF_GIVE_ACOUSTICAL_ALERT")));
			ivAcousticalTaskAlert.setOpaque(false);
			pane.addC(ivAcousticalTaskAlert);
        }

		{
			tabbedPane.add(Babel.get("PREF_COLOR"), ivColorModePane);
        }
        
        tabbedPane.add(Babel.get("LABELPRINTER"), ivCageCardPane);
		
		// Must run after all controls exist, because it sets every one of them, including the
		// slider-independent combos, and calls checkZoomCombo.
		resetValues();
	}
	
	public boolean okAndNoWanted()
	{
		return true;
	}
	public boolean onlyOKWanted()
	{
		return false;
	}
	
	/**
	 * Loads every control from DefaultManager's current values, discarding unsaved edits. Used at
	 * construction and by Reset. Its mappings must stay the inverse of those in OKPressed.
	 */
	private void resetValues()
	{
		DatumFormat.adjustCombo(DefaultManager.getDatumFormat(),
									ivDateformatCombo);
		switch(DefaultManager.getMouseAgeFormat())
		{
			case 1 : ivMouseAgeCombo.setSelectedIndex(1); break;
			case 2 : ivMouseAgeCombo.setSelectedIndex(0); break;
			case 3 : ivMouseAgeCombo.setSelectedIndex(2); break;
			case 4 : ivMouseAgeCombo.setSelectedIndex(3); break;
			// An unknown age format selects index 1, which OKPressed turns back into code 1.
			default : ivMouseAgeCombo.setSelectedIndex(1); break;
		}
        ivColorModePane.adapt(DefaultManager.getColorModes(), DefaultManager.getCageDisplayMode());
        ivCageCardPane.adapt(DefaultManager.cvExcludedPrinters, DefaultManager.getLabelPrinter());
		ivDesignCombo.setSelectedItem(
			MausoleumImageStore.getDesignStringForDesign(DefaultManager.getLocalDesign()));
		setBoolCombo(ivSexCombo, DefaultManager.isSexModeSign());
		setBoolCombo(ivMatingSignCombo, DefaultManager.showMatingSign());
		ivTooltipBox.setSelected(DefaultManager.getWantsTooltips());
		ivEditInTableBox.setSelected(DefaultManager.getExecuteInTable());
		ivAbutPressedBox.setSelected(DefaultManager.getAButtonAlwaysPressed());
		ivAutoGenotypBox.setSelected(DefaultManager.getAutoGenotype());
		// The stored masking mode is used directly as the combo index, so MASK_NAMES must keep one
		// entry per mode value in value order.
		ivCageMaskingCombo.setSelectedIndex(DefaultManager.getMaskCagesMode());
		ivCageMaskLabel.setIcon(CageMaskIcons.getIcon(DefaultManager.getMaskCagesMode()));
		int ind = ArrayHelper.findIndexInArray(DefaultManager.getCageTooltipMode(), CTT_MODE_INTS);
		// A tooltip mode not found in CTT_MODE_INTS gives a negative index. It falls back to the
		// first entry, code 1.
		ivCageToolTipModeCombo.setSelectedIndex(ind < 0? 0: ind);
		
        ind = ArrayHelper.findIndexInArray(DefaultManager.getUserNameDisplayMode(), UND_MODE_INTS);
        ivUserNameDisplayCombo.setSelectedIndex(ind < 0? 0: ind);
        
		// The checkbox is the inverse of the stored flag: checked means pseudo IDs are not used.
		// OKPressed inverts it again when saving.
		ivCagePseudoIDs.setSelected(!DefaultManager.useCagePseudoIDs());
		ivStoreEarTagBox.setSelected(DefaultManager.cvStoreLastUsedEarTag);

		// Default index 5 (120%) is used when the stored zoom matches no factor exactly.
		int zind = 5;
		double cttZoom = DefaultManager.getCageTooltipZoom();
		for(int i=0; i<ZOOM_FACTORS.length; i++)
		{
			if(ZOOM_FACTORS[i] == cttZoom)
			{
				zind = i;
			}
		}
		ivCageToolTipZoomCombo.setSelectedIndex(zind);
        ivTableFontSizeCombo.setSelectedItem(new Integer(DefaultManager.cvTableFontSize));

		checkZoomCombo();

        ivShowDoneTasks.setSelected(DefaultManager.showDoneTasks());
        ivShowRejectedTasks.setSelected(DefaultManager.showRejectedTasks());
        ivShowWithdrawnTasks.setSelected(DefaultManager.showWithdrawnTasks());
        ivAutoSelExtendTasks.setSelected(DefaultManager.autoSelExtendTasks());
        ivOpticalTaskAlert.setSelected(DefaultManager.cvOpticalTaskAlert);
        ivAcousticalTaskAlert.setSelected(DefaultManager.cvAcousticalTaskAlert);
		ivOpticalMailAlert.setSelected(DefaultManager.cvOpticalMailAlert);
		ivAcousticalMailAlert.setSelected(DefaultManager.cvAcousticalMailAlert);

		ivWaelsungenAlert.setSelected(DefaultManager.cvShowWaelsungenAlert);
		ivEartagAlert.setSelected(DefaultManager.cvShowEarTagAlert);
		ivEartag100Alert.setSelected(DefaultManager.cvShowEarTag100Alert);
		ivShowPoolDifferentLinesAlert.setSelected(DefaultManager.cvShowPoolDifferentLinesAlert);
		ivTaskTriangleBox.setSelected(DefaultManager.showTaskTriangleInRack());
		ivShowCageTablesInRackDisplayBox.setSelected(DefaultManager.showCageTablesInRackDisplay());
		
        ivUseMouseWheelInTableBox.setSelected(DefaultManager.cvUseMouseWheelInTables);
	}
	/**
	 * Maps true to index 0 and false to index 1 for the two-entry combos.
	 */
	private static void setBoolCombo(JComboBox combo, boolean value)
	{
		if(value)
		{
			combo.setSelectedIndex(0);
		}
		else
		{
			combo.setSelectedIndex(1);
		}
	}
	
	/**
	 * Saves all settings and refreshes the views. The old display, mask, pseudo-ID, triangle and
	 * cage-table settings are read before writeNewDefaults, because afterwards DefaultManager
	 * returns the new values and changes could no longer be detected. Finally it handles the scale
	 * factor and closes the dialog.
	 */
	public void OKPressed()
	{
		// Inverse of the mapping in resetValues: combo index 0 gives code 2, 1 gives 1, 2 gives 3
		// and 3 gives 4.
		int ddm = 2;
		switch(ivMouseAgeCombo.getSelectedIndex())
		{
			case 0 : ddm = 2; break;
			case 1 : ddm = 1; break;
			case 2 : ddm = 3; break;
			case 3 : ddm = 4; break;
			default: ddm = 2; break;
		}
		int oldCageMode = DefaultManager.getCageDisplayMode();
        boolean oldCagePseudoIDMode = DefaultManager.useCagePseudoIDs();
		boolean oldTriangleMode = DefaultManager.showTaskTriangleInRack();
		int oldMaskMode = DefaultManager.getMaskCagesMode();
		boolean oldCageTablesInRackDisplayMode = DefaultManager.showCageTablesInRackDisplay();

		// The last used label printer is taken from the label printer tab's main mode, the same
		// value passed to writeNewDefaults below.
		LabelPrintRequester.setLastUsedLablePrinter(
				ivCageCardPane.getMainMode());
		DefaultManager.writeNewDefaults(
			DatumFormat.SEL_COMBO_VALS[ivDateformatCombo.getSelectedIndex()], ddm,
			ivSexCombo.getSelectedIndex(),
            ivColorModePane.getMainMode(),
			MausoleumImageStore.getDesignForDesignString(
				(String)ivDesignCombo.getSelectedItem()),
				
			ivCageCardPane.getMainMode(),
			
			ivTooltipBox.isSelected(),
			ivEditInTableBox.isSelected(),
			ivCageMaskingCombo.getSelectedIndex(),
			ivAbutPressedBox.isSelected(),
			ivAutoGenotypBox.isSelected(),
			ivMatingSignCombo.getSelectedIndex(),
			CTT_MODE_INTS[ivCageToolTipModeCombo.getSelectedIndex()],
            !ivCagePseudoIDs.isSelected(),
            ZOOM_FACTORS[ivCageToolTipZoomCombo.getSelectedIndex()],
            (Integer) ivTableFontSizeCombo.getSelectedItem(),
            ivColorModePane.getModes(),
            ivStoreEarTagBox.isSelected(),
            ivShowDoneTasks.isSelected(),
            ivShowRejectedTasks.isSelected(),
            ivShowWithdrawnTasks.isSelected(),
            ivAutoSelExtendTasks.isSelected(),
			ivTaskTriangleBox.isSelected(),
			
            ivOpticalTaskAlert.isSelected(),
            ivAcousticalTaskAlert.isSelected(),
            ivOpticalMailAlert.isSelected(),
            ivAcousticalMailAlert.isSelected(),

			ivWaelsungenAlert.isSelected(),
			ivEartagAlert.isSelected(),
			ivEartag100Alert.isSelected(),

			ivShowCageTablesInRackDisplayBox.isSelected(),
			ivCageCardPane.getExcludedPrinters(),
			
			ivShowPoolDifferentLinesAlert.isSelected(),
            
            UND_MODE_INTS[ivUserNameDisplayCombo.getSelectedIndex()],
            
            ivUseMouseWheelInTableBox.isSelected());

		MausoleumTableFrame.repaintAllTables(true);

        // The cage recolouring and rack redisplay below happen only in the regular or TG service.
        if(MausoleumClient.isRegularOrTGService())
        {
            // Cage colours are recomputed when the display mode changed, or when the old and new
            // masking modes differ in whether CageColorManager needs a matt colour.
            if(DefaultManager.getCageDisplayMode() != oldCageMode
                || (CageColorManager.needsMattColor(oldMaskMode)
                != CageColorManager.needsMattColor(DefaultManager.getMaskCagesMode())))
            {
                CageManager.prepareSingleColorsOfAllCages(DefaultManager.getCageDisplayMode(), null);
            }
            if(oldMaskMode != DefaultManager.getMaskCagesMode()
                    || oldCagePseudoIDMode != DefaultManager.useCagePseudoIDs()
                    || oldTriangleMode != DefaultManager.showTaskTriangleInRack()
                    || oldCageTablesInRackDisplayMode != DefaultManager.showCageTablesInRackDisplay())
            {
            	//wenn sich die Ansicht geändert hat, sind die Zellen ggf. zu groß bzw. zu klein...
                boolean potResize = oldCageTablesInRackDisplayMode ^ DefaultManager.showCageTablesInRackDisplay();
                RackFrame.redisplay(potResize);
                if(potResize)
                {
                	RackFrame.getInstance().validate();
                	RackFrame.getInstance().reselectCages();
                }
                RackOverview.cageColorModeChanged();
            }
            
        }
		// Separate from the block above: when the display mode changed, the rack frame and
		// overview also get a colour-mode change notice, with the same service condition.
		if(DefaultManager.getCageDisplayMode() != oldCageMode
			&& MausoleumClient.isRegularOrTGService())
		{
			RackFrame.cageColorModeChanged();
			RackOverview.cageColorModeChanged();
		}

        LabelPrinter.makeCagePrinterNames();

        // The slider value is an index into SCALE_FACTORS. A changed factor is appended for the
        // real user (without disguise), and an alert is shown.
        double scaleFactorAfter = SCALE_FACTORS[ivScaleSlider.getValue()];
        if(scaleFactorAfter != ivScaleFactorBefore)
        {
            saveScaleFactor(UserManager.getUserWithoutDisguise(), scaleFactorAfter);
            Alert.showAlert(Babel.get("ALERT_SCALE_FACTOR"), true);
        }
		this.dispose();
	}

	/**
	 * Shows and enables the zoom combo only when the selected tooltip mode maps to code 2, the
	 * third combo entry. Both calls use the same test, so visibility and enabled state always
	 * agree.
	 */
	private void checkZoomCombo()
	{
		ivCageToolTipZoomCombo.setEnabled(CTT_MODE_INTS[ivCageToolTipModeCombo.getSelectedIndex()]
													== 2);
		ivCageToolTipZoomCombo.setVisible(CTT_MODE_INTS[ivCageToolTipModeCombo.getSelectedIndex()]
											== 2);
	}
	
	/**
	 * Lets BasicRequester handle its own commands first. The "RESET" command from the Reset button
	 * then reloads the stored values.
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		String comm = e.getActionCommand();
		
		if(comm.equals("RESET"))
		{
			resetValues();
		}
	}
	
	/**
	 * Lays out components as rows of pairs in the order they were added: even positions are labels
	 * (left column) and odd positions are controls (right column). The number of components added
	 * must be even, or the lookup of a row's control runs past the end of the list.
	 */
	class PrefTabManager
		extends SimpleLayoutManager
	{
		/**
		 * Minimum right-column width, so that short controls still get a uniform width.
		 */
		private static final int MIN_R = 200;
		private final Vector ivComps = new Vector();
		
		public void addLayoutComponent(String name, Component comp)
		{
			ivComps.add(comp);
		}
		
		/**
		 * Both column widths are the largest preferred width in that column. The two-column block
		 * is then centred horizontally and vertically in the container.
		 */
		public void layoutContainer(Container container)
		{
			Dimension bd = container.getSize();
			
			//Spaltenbreiten ermitteln
			int lw = 0;
			int rw = MIN_R;
			for(int i=0; i<ivComps.size(); i+=2)
			{
				Component c = (Component)ivComps.elementAt(i);
				Dimension d = c.getPreferredSize();
				if(d.width > lw)
				{
					lw = d.width;
				}
				c = (Component)ivComps.elementAt(i+1);
				d = c.getPreferredSize();
				if(d.width > rw)
				{
					rw = d.width;
				}
			}
			// Total width: both columns plus a RAND gap. If the container is narrower than this,
			// xoff becomes negative and the block is cut off on both sides.
			int gw = lw+rw+UIDef.RAND;
			
			int xoff = (bd.width-gw)/2;
			
			int al = ivComps.size()/2;
			// Estimated height using LINE_HEIGHT for every row. Example: with 3 rows, a
			// LINE_HEIGHT of 20 and an INNER_RAND of 5, gh = 60 + 10 = 70. Rows whose control is
			// taller than LINE_HEIGHT, such as the scale slider, make the real block taller than
			// this estimate, so the block sits lower than centre.
			int gh = al*UIDef.LINE_HEIGHT+(al-1)*UIDef.INNER_RAND;
			
			int yoff = (bd.height-gh)/2;
			
			int y = yoff;
			int x1 = xoff;
			int x2 = x1+lw+UIDef.RAND;
			
			for(int i=0; i<ivComps.size(); i+=2)
			{
				Component c = (Component)ivComps.elementAt(i);

                // Labels are always LINE_HEIGHT tall, even when their control's row is taller.
                c.setBounds(x1,y,lw,UIDef.LINE_HEIGHT);

				c = (Component)ivComps.elementAt(i+1);

				// The row height is the larger of LINE_HEIGHT and the control's preferred height.
				int h = UIDef.LINE_HEIGHT;
				Dimension d = c.getPreferredSize();
				if(d.height > h)
				{
					h = d.height;
				}
				// Checkboxes get a square-width slot instead of the full column width, so only the
				// box itself is clickable rather than the empty area to its right.
				if(c instanceof JCheckBox)
				{
					c.setBounds(x2,y,UIDef.LINE_HEIGHT,h);
				}
				else
				{
					c.setBounds(x2,y,rw,h);
				}

				// Advances by the actual row height, so taller rows push the following rows down.
				y += h+UIDef.INNER_RAND;
			}
		}
	}
}
