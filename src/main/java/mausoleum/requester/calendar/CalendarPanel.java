/*
 * Lets the user pick a date from three columns laid out left to right: a day grid, twelve month
 * buttons, and seven year buttons with scroll buttons above and below. The selected date is one
 * mutable MyDate whose fields are changed in place. Every year or month click runs checkBoundaries
 * to clamp the date into the optional minimum and maximum and into the month's length, then
 * refreshes the month states and rebuilds the day grid. The constructor clamps first and only then
 * builds the buttons, so their pressed and enabled states match the clamped date. Optional allowed
 * days, given as absolute day numbers, further disable individual days.
 */
package mausoleum.requester.calendar;

import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TreeMap;

import javax.swing.JPanel;

import mausoleum.gui.MToggleButton;
import mausoleum.gui.ScrollBarButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;
import mausoleum.util.calendar.InstituteHolidays;

/**
 *
 * Panel to select a date with year, month and day buttons.
 */
public class CalendarPanel extends JPanel implements ActionListener
{
    //=========================================================================
    // Properties
    //=========================================================================
	private static final long serialVersionUID = 1L;

	//-----   constants
	private static final int MARGIN = UIDef.getScaled(10);
	private static final int YEARWIDTH = UIDef.getScaled(50);
	private static final int MONTHWIDTH = UIDef.getScaled(80);
	private static final int DAYWIDTH = UIDef.getScaled(32);
	private static final int DAYHEIGHT = UIDef.getScaled(32);
	/**
	 * Twelve month rows of half a day height together fill the six-day-row HOEHE.
	 */
	private static final int MONTHHEIGHT = DAYHEIGHT / 2;
	private static final int DAYSTART = 0;
	/**
	 * The month column starts after the seven day columns plus a margin, and the year column
	 * starts after the month column plus a margin.
	 */
	private static final int MONTHSTART = DAYSTART + 7 * DAYWIDTH + MARGIN;
	private static final int YEARSTART = MONTHSTART + MONTHWIDTH + MARGIN;
    public static final int BREITE = YEARSTART + YEARWIDTH;
	public static final int HOEHE = 6 * DAYHEIGHT;
    public static final Dimension MY_DIM = new Dimension(BREITE, HOEHE);
	private static final int ANZ_JAHRE = 7;
	/**
	 * There are eight slots: seven year buttons plus two half-height scroll buttons, one at the
	 * top and one at the bottom.
	 */
	private static final int YEAR_HEIGHT = HOEHE / (ANZ_JAHRE + 1);
	private static String[] cvMonthNames = { Babel.get("JANUARY"), Babel.get("FEBRUARY"), Babel.get("MARCH"), Babel.get("APRIL"),
            Babel.get("MAY"), Babel.get("JUNE"), Babel.get("JULY"), Babel.get("AUGUST"), Babel.get("SEPTEMBER"), Babel.get("OCTOBER"),
            Babel.get("NOVEMBER"), Babel.get("DECEMBER") };
    
	//-----   variables
	private MToggleButton[] ivYearButtons = new MToggleButton [ANZ_JAHRE];
	private MToggleButton[] ivMonthButtons = new MToggleButton [12];
	/**
	* set by createDayMask()
	*/
	private MToggleButton[] ivDayButtons;
	/**
	* currently selected date. Initialized by CTOR, changed as the user
	* uses the calendar
	*/
	private MyDate ivMyDate = MyDate.getMyDate(TimeMachine.getCurrentMillis());
	/**
	* usually null, otherwsie: earliest date to select
	*/
	private MyDate ivMinimum = null;
	/**
	* usually null, otherwsie: latest date to select
	*/
	private MyDate ivMaximum = null;
	/**
	* our panel holding day-toggle buttons
	*/
	private JPanel ivDayPanel = new JPanel(null);
    /**
    * first year in year-selector panel
    */
    private int ivStartYear = 0;
    /**
     * A null value means no restriction. Otherwise the set holds Integer values in the numbering
     * of MyDate.getTage, and days not in it are disabled.
     */
    private HashSet ivAllowedDays = null;
    
    //=========================================================================
    // Constructor
    //=========================================================================
    /**
     * CTOR
	 * @param minimum date to start with (optional)
	 * @param maximum date to end with (optional)
     */
    public CalendarPanel(MyDate minimum, MyDate maximum)
    {
		// Starts on the date from TimeMachine, clamped into the bounds.
		this(minimum, maximum, null);
    }
	/**
	 * CTOR
	 * @param minimum date to start with (optional)
	 * @param maximum date to end with (optional)
	 * @param selectedDate date to show initially
	 */
	public CalendarPanel(MyDate minimum, MyDate maximum, MyDate selectedDate)
	{
		//-----   panel setup
		setOpaque(false);
        setLayout(null);
		
        if(selectedDate != null)
		{
			ivMyDate = selectedDate;
		}
		
		ivMinimum = minimum;
		ivMaximum = maximum;
		// If both bounds are given and the minimum is later than the maximum, an exception is
		// thrown.
		if((ivMinimum != null) && (ivMaximum != null) && (ivMinimum.getTime() > ivMaximum.getTime()))
		{
			throw new IllegalArgumentException();
		}
		
		// This must run before any buttons are built, so the year window and pressed states use
		// the clamped date.
		checkBoundaries();
		//-----   Day-Panel
		ivDayPanel.setBounds(DAYSTART, 0, 7 * DAYWIDTH, 6 * DAYHEIGHT);
		ivDayPanel.setOpaque(false);
		add(ivDayPanel);
        
        //-----   year buttons
        if ((ivMinimum == null) && (ivMaximum == null)) {
            // The window is centred when there are no bounds: a selected year of 2020 shows 2017
            // to 2023. With only a minimum it starts one year earlier (2019 to 2025). With only a
            // maximum it starts five years earlier (2015 to 2021). With both bounds it is centred
            // again.
            addYearButtons(ivMyDate.ivJahr - ANZ_JAHRE / 2);
        } else if ((ivMinimum != null) && (ivMaximum == null)) {
            addYearButtons(ivMyDate.ivJahr - 1);
        } else if ((ivMinimum == null) && (ivMaximum != null)) {
            addYearButtons(ivMyDate.ivJahr - 5);
        } else if ((ivMinimum != null) && (ivMaximum != null)) {
            addYearButtons(ivMyDate.ivJahr - ANZ_JAHRE / 2);
        }
		
		//-----   month buttons
		addMonthButtons();
		// This relies on addMonthButtons having filled ivMonthButtons.
		adjustMonthButtons();
		
		//-----   day buttons
		createDayMask();
	}
	//=========================================================================
	// Public methods
	//=========================================================================
	public Date getSelectedDate()
	{
		// The new calendar carries the current time of day, and only the year, month and day are
		// overwritten. The month is zero-based there, hence ivMonat - 1.
		GregorianCalendar greg = new GregorianCalendar();
		greg.set(ivMyDate.ivJahr, ivMyDate.ivMonat - 1, ivMyDate.ivTag);		
		return new Date(greg.getTimeInMillis());
	}
    public MyDate getSelectedMyDate()
    {
        // Returns the live object, not a copy, so later clicks change it.
        return ivMyDate;
    }
    public int getSelectedDatumInt()
    {
        // This uses the same absolute day numbering as the keys of ivAllowedDays and the holiday
        // map.
        return MyDate.getTage(ivMyDate.ivTag, ivMyDate.ivMonat, ivMyDate.ivJahr);
    }
    public void setAllowedDays(HashSet allowedDays)
    {
		ivAllowedDays = allowedDays;
        // The grid is rebuilt so the new restriction takes effect on the enabled states at once.
        createDayMask();
    }
    //=========================================================================
    // Private methods
    //=========================================================================
    /**
     * @param startYear int year to start with
     */
    private void addYearButtons(int startYear) {
        // ivStartYear is the first year shown, and the scroll buttons shift it by one in either
        // direction.
        ivStartYear = startYear;                
        int ysbw = YEAR_HEIGHT / 2;        
        ScrollBarButton yearUpButton = new ScrollBarButton(3);
		yearUpButton.setBounds(YEARSTART + (YEARWIDTH - ysbw) / 2, 0, ysbw, ysbw);
		yearUpButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event)
            {
                // Scrolling has no limit; years outside the bounds are merely disabled by
                // adjustYearButtons.
                --ivStartYear;
                adjustYearButtons();
				repaint();
			}
		});
        add(yearUpButton);
        
        int y = ysbw;
        for(int i = 0; i < ANZ_JAHRE; i++)
		{
			ivYearButtons[i] = new MToggleButton("");
			ivYearButtons[i].addActionListener(this);
			ivYearButtons[i].setBounds(YEARSTART, y, YEARWIDTH, YEAR_HEIGHT);
			add(ivYearButtons[i]);
			y += YEAR_HEIGHT;
		}
        
        ScrollBarButton ivYearDownButton = new ScrollBarButton(4);
		ivYearDownButton.setBounds(YEARSTART + (YEARWIDTH - ysbw) / 2, y, ysbw, ysbw);
		ivYearDownButton.addActionListener(this);
		ivYearDownButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event)
            {
                // Moves the window one year later.
                ++ivStartYear;
                adjustYearButtons();
				repaint();
			}
		});
        add(ivYearDownButton);
        
        adjustYearButtons();
    }
    private void adjustYearButtons()
    {
        for(int i = 0; i < ivYearButtons.length; i++) {
            // The action command carries the slot index, but actionPerformed reads the year from
            // the label, so relabelling after a scroll is enough.
            ivYearButtons[i].setText(Integer.toString(ivStartYear + i));
            ivYearButtons[i].setActionCommand(new StringBuffer("YEAR").append(i).toString());
            ivYearButtons[i].ivReactsInPressedState = false;
            boolean enabled = true;
            // A year is disabled only when it lies wholly before the minimum year or after the
            // maximum year.
            if ((ivMinimum != null) && ((ivStartYear + i) < ivMinimum.ivJahr)) {
                enabled = false;
            }
            if ((ivMaximum != null) && ((ivStartYear + i) > ivMaximum.ivJahr)) {
                enabled = false;
            }
            ivYearButtons[i].setEnabled(enabled);
            // Only the slot showing the selected year is pressed, so after scrolling it out of
            // view no year button is pressed.
            ivYearButtons[i].setPressed((ivStartYear + i) == ivMyDate.ivJahr);
        }
    }
	private void addMonthButtons()
	{
		for(int i = 0; i < 12; i++)
		{
			MToggleButton mb = new MToggleButton(cvMonthNames[i]);
			mb.ivReactsInPressedState = false;
			mb.setActionCommand(new StringBuffer("MONTH").append(i).toString());
			mb.setFont(FontManager.getFont("SSB11"));
			ivMonthButtons[i] = mb;
			mb.addActionListener(this);
			mb.setBounds(MONTHSTART, i * MONTHHEIGHT, MONTHWIDTH, MONTHHEIGHT);
			add(mb);
		}
	}
	private void adjustMonthButtons()
	{
		//-----   button states: 1 = normal, 0 = disabled, 3 = pressed
		int[] state = new int [12];
		for(int i = 0; i < 12; i++)
		{
			state[i] = 1;
		}
		// Months are restricted only in a boundary year. For example, with a minimum of 15 March
		// 2024 and 2024 selected, January and February are disabled.
		if((ivMinimum != null) && (ivMyDate.ivJahr == ivMinimum.ivJahr))
		{
			for(int i = 0; i < 12; i++)
			{
				if(i + 1 < ivMinimum.ivMonat)
				{
					state[i] = 0;
				}
			}
		}
		if((ivMaximum != null) && (ivMyDate.ivJahr == ivMaximum.ivJahr))
		{
			for(int i = 0; i < 12; i++)
			{
				if(i + 1 > ivMaximum.ivMonat)
				{
					state[i] = 0;
				}
			}
		}
		// This is set after the disabling, so the selected month always shows as pressed. Clamping
		// keeps it inside the bounds.
		state[ivMyDate.ivMonat - 1] = 3;
        
		for(int i = 0; i < 12; i++)
		{
			ivMonthButtons[i].adjustToState(state[i]);
		}
	}
    /**
     * checks given day(-of-month-number) with all restrictions and returns 'true', if
     * day is okay
     */
    private boolean isDayPresent(int day)
    {
		// The bounds only cut days in the exact boundary month. For example, with a minimum of 15
		// March 2024, only days 1 to 14 of March 2024 fail here.
		if((ivMinimum != null) && (ivMyDate.ivJahr == ivMinimum.ivJahr)
			&& (ivMyDate.ivMonat == ivMinimum.ivMonat)
			&& (day < ivMinimum.ivTag))
		{
			return false;
		}
		if((ivMaximum != null) && (ivMyDate.ivJahr == ivMaximum.ivJahr)
			&& (ivMyDate.ivMonat == ivMaximum.ivMonat)
			&& (day > ivMaximum.ivTag))
		{
			return false;
		}
		
		if(ivAllowedDays != null)
        {
            // The day is converted to its absolute day number, because that is how allowed days
            // are stored.
            if(ivAllowedDays.contains(new Integer(MyDate.getTage(day, ivMyDate.ivMonat,
				ivMyDate.ivJahr))))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        
        return true;
    }
	private void createDayMask()
	{
		//---------------------------------------------------------------------
		//  remove old
		//---------------------------------------------------------------------
		if(ivDayButtons != null)
		{
			// Listeners are detached from the old buttons before removeAll, so discarded buttons
			// no longer call actionPerformed.
			for(int i = 0; i < ivDayButtons.length; i++)
			{
				ivDayButtons[i].removeActionListener(this);
				ivDayButtons[i] = null;
			}
		}
		ivDayPanel.removeAll();
		
		//---------------------------------------------------------------------
		//  add new
		//---------------------------------------------------------------------
		int start = MyDate.getWochentag(1, ivMyDate.ivMonat, ivMyDate.ivJahr);
		// There is one button per day of the displayed month.
		int anz = MyDate.getTageImMonat(ivMyDate.ivMonat, ivMyDate.ivJahr);
		ivDayButtons = new MToggleButton[anz];
		// Maps absolute day numbers of the year to holiday names.
		TreeMap holidays = InstituteHolidays.getHolidayNamesByDate(ivMyDate.ivJahr);
		// The 1st goes into the column of its weekday, and rows wrap after column 6. The worst
		// case, 31 days starting in column 6, ends at row 5, the sixth row of the grid.
		int bcol = start;
		int brow = 0;
        // absStartDate + i is the absolute day number of day i + 1.
        int absStartDate = MyDate.getTage(1, ivMyDate.ivMonat, ivMyDate.ivJahr);
		for(int i = 0; i < anz; i++)
		{
			ivDayButtons[i] = new MToggleButton(Integer.toString(i+1));
			ivDayButtons[i].ivReactsInPressedState = false;
			ivDayButtons[i].setActionCommand(new StringBuffer("DAY")
				.append(Integer.toString(i+1)).toString());
			ivDayButtons[i].addActionListener(this);
			ivDayButtons[i].setFont(FontManager.getFont("SSB16"));
			ivDayButtons[i].setBounds(bcol * DAYWIDTH, brow * DAYHEIGHT, DAYWIDTH, DAYHEIGHT);
			ivDayPanel.add(ivDayButtons[i]);
			// Only the button for the selected day starts pressed.
			if(i+1 == ivMyDate.ivTag)
			{
				ivDayButtons[i].setPressed(true);
			}
            //-----   disabled or enabled?
            ivDayButtons[i].setEnabled(isDayPresent(i+1));
			//-----   map holidays and weekly off days to imageKeys and tooltips
            Integer key = new Integer(absStartDate + i);
            String bez = (String)holidays.get(key);
            // A named holiday takes precedence over the weekly day off, and only holidays get a
            // tooltip. The day-off check uses the grid column, that is, the weekday.
            if(bez != null)
			{
				ivDayButtons[i].setImageKey("redButton");
				ivDayButtons[i].setToolTipText(bez);
			}
			else if(InstituteHolidays.isWeeklyDayOff(bcol))
			{
				ivDayButtons[i].setImageKey("yellowButton");
			}
			if(++bcol > 6)
			{
				++brow;
				bcol = 0;
			}
		}
		ivDayPanel.repaint();
	}
	/**
	 * Clamps in a fixed order: the year to the bounds, then the month within a boundary year, then
	 * the day within a boundary month. Finally it cuts the day to the month's length. For example,
	 * 31 January becomes 28 February after picking February 2023.
	 */
	private void checkBoundaries()
	{
		//---------------------------------------------------------------------
		//  check boundaries
		//---------------------------------------------------------------------
		if((ivMinimum != null) && (ivMyDate.ivJahr < ivMinimum.ivJahr))
		{
			ivMyDate.ivJahr = ivMinimum.ivJahr;
		}
		if((ivMinimum != null) && (ivMyDate.ivJahr == ivMinimum.ivJahr))
		{
			if(ivMyDate.ivMonat < ivMinimum.ivMonat)
			{
				ivMyDate.ivMonat = ivMinimum.ivMonat;
			}
			if((ivMyDate.ivMonat == ivMinimum.ivMonat) && (ivMyDate.ivTag < ivMinimum.ivTag))
			{
				ivMyDate.ivTag = ivMinimum.ivTag;
			}
		}
		if((ivMaximum != null) && (ivMyDate.ivJahr > ivMaximum.ivJahr))
		{
			ivMyDate.ivJahr = ivMaximum.ivJahr;
		}
		if((ivMaximum != null) && (ivMyDate.ivJahr == ivMaximum.ivJahr))
		{
			if(ivMyDate.ivMonat > ivMaximum.ivMonat)
			{
				ivMyDate.ivMonat = ivMaximum.ivMonat;
			}
			if((ivMyDate.ivMonat == ivMaximum.ivMonat) && (ivMyDate.ivTag > ivMaximum.ivTag))
			{
				ivMyDate.ivTag = ivMaximum.ivTag;
			}
		}
		
		//---------------------------------------------------------------------
		//  check day
		//---------------------------------------------------------------------
		int numdd = MyDate.getTageImMonat(ivMyDate.ivMonat, ivMyDate.ivJahr);
		// This also covers a day left over from the previously shown month.
		if(numdd < ivMyDate.ivTag)
		{
			ivMyDate.ivTag = numdd;
		}
	}
	//=========================================================================
	// implementation of ActionListener
	//=========================================================================
	public void actionPerformed(ActionEvent e)
	{
		// The prefix of the action command tells which kind of button fired: YEAR, MONTH or DAY.
		String comm = e.getActionCommand();
		if(comm.startsWith("YEAR"))
		{
			MToggleButton mtb = (MToggleButton)e.getSource();
			// The year is parsed from the clicked button's label, which adjustYearButtons keeps in
			// step with the window.
			ivMyDate.ivJahr = Integer.parseInt(mtb.getLabel());
			for(int i = 0; i < ivYearButtons.length; i++)
			{
				// The clicked button keeps its own pressed state, and all other year buttons are
				// released.
				if(ivYearButtons[i] != mtb)
				{
					ivYearButtons[i].setPressed(false);
					ivYearButtons[i].repaint();
				}
			}
			// The order matters: clamp the date first, then refresh the month states that depend
			// on the year, then rebuild the days for the clamped month.
			checkBoundaries();
			adjustMonthButtons();
			createDayMask();
			return;
		}
		if(comm.startsWith("MONTH"))
		{
			MToggleButton mtb = (MToggleButton)e.getSource();
			for(int i = 0; i < ivMonthButtons.length; i++)
			{
				if(ivMonthButtons[i] != mtb)
				{
					ivMonthButtons[i].setPressed(false);
					ivMonthButtons[i].repaint();
				}
				else
				{
					// The month number is the button's array index plus one.
					ivMyDate.ivMonat = i + 1;
				}
			}
			checkBoundaries();
			// The month buttons need no new states here, because their enabled states depend only
			// on the year, which is unchanged.
			createDayMask();
			return;
		}
		if(comm.startsWith("DAY"))
		{
			// The day number follows the three-letter DAY prefix.
			String nr = comm.substring(3, comm.length());
			int d = Integer.parseInt(nr);
			if(d != ivMyDate.ivTag)
			{
				//-----   if changing month or year day was already reseted
				try
				{
					// The previously selected day's button is released by its index; any exception
					// here is ignored, and the new day is still stored.
					ivDayButtons[ivMyDate.ivTag - 1].setPressed(false);
					ivDayButtons[ivMyDate.ivTag - 1].repaint();
				}
				catch (Exception e1) { }
				ivMyDate.ivTag = d;
			}
		}
	}
	//=========================================================================
	// overrides Component
	//=========================================================================
    public Dimension getPreferredSize() {
        // The preferred size is fixed at the computed BREITE by HOEHE.
        return MY_DIM;
    }
}
