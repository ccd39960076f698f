/*
 * Shows seven toggle buttons in one row, one for each weekday index 0 to 6. It converts the
 * pressed set to and from two forms: an array of indices and a bit sum built from SUB_FREQS. An
 * optional listener is attached to every button, and weekly days off can be marked with a yellow
 * image. Both setters release all buttons before pressing the requested ones, so they replace the
 * selection rather than add to it.
 */
package mausoleum.requester.calendar;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import mausoleum.gui.MToggleButton;
import mausoleum.helper.DatumFormat;
import mausoleum.util.calendar.InstituteHolidays;

public class WeekdayPanel extends JPanel
{
  private static final long serialVersionUID = 112325345615235L;
  
  // Bitwerte der Wochentage fuer die Sub-Frequenz
  public static final int[] SUB_FREQS = new int[]{2, 4, 8, 16, 32, 64, 1};
  
  public static final int[] SUB_FREQ_DAYS = new int[]{0, 1, 2, 3, 4, 5, 6};
  
	/**
	 * Button i belongs to weekday index i and to bit SUB_FREQS[i]; for example, button 6 carries
	 * bit 1 and button 0 carries bit 2.
	 */
	private MToggleButton[] ivWeekdayButtons = new MToggleButton[7];
  
  public WeekdayPanel(ActionListener weekDayListener, boolean showWeekEnd)
  {
    super(new GridLayout(1, 7, 0, 0));
    
    setOpaque(false);
    
		MToggleButton but;
		for (int wochentag = 0; wochentag < ivWeekdayButtons.length; wochentag++)
		{
			but = new MToggleButton(DatumFormat.weekday(wochentag));
			if (weekDayListener != null)
				but.addActionListener(weekDayListener);
      
      // freie Wochentage gelb
      if (showWeekEnd)
      {
        // The yellow marking applies only when showWeekEnd is set, and InstituteHolidays decides
        // which days qualify.
        if (InstituteHolidays.isWeeklyDayOff(wochentag))
        {
          but.setImageKey("yellowButton");
        }
      }
			
			ivWeekdayButtons[wochentag] = but;
      add(but);
    } // for
  } // new

	/**
   * Wieviele Wochentage sind gedrueckt?
   * @return
   */
  public int getAnzPressedWeekdays()
  {
    int anz = 0;
    for (int i = 0;i < ivWeekdayButtons.length;i++)
    {
      if (ivWeekdayButtons[i].isPressed())
      {
        anz++;
      }
    }
    return anz;
  } // getAnzPressedWeekdays
  
  /**
   * Null if no wd pressed.
   * @return
   */
  public int[] getPressedWeekdays()
  {
    int[] res = null;
    int anz = getAnzPressedWeekdays();
    if (anz != 0)
    {
      // The array is sized from the pressed count, and indices come out in ascending order.
      // Example: buttons 1 and 4 pressed give {1, 4}.
      res = new int[anz];
      int col = 0;
      for (int i = 0;i < ivWeekdayButtons.length;i++)
      {
        if (ivWeekdayButtons[i].isPressed())
        {
          res[col++] = i;
        }
      }
    }
    return res;
  } // getPressedWeekdays
  
  /** Genau die uebergebenen Wochentage werden gedrueckt. */
  public void setPressedWeekdays(int[] arr)
  {
    for (int i = 0;i < ivWeekdayButtons.length;i++)
    {
      ivWeekdayButtons[i].setPressed(false);
    }
    if (arr != null)
    {
      for (int i = 0;i < arr.length;i++)
      {
        // Out-of-range indices are skipped, and a duplicate just presses the same button again.
        if (arr[i] >= 0 && arr[i] < ivWeekdayButtons.length)
        {
          ivWeekdayButtons[arr[i]].setPressed(true);
        }
      }
    }
  } // setPressedWeekdays
  
  public void setPressedWeekdaysForSubFreq(int weekDayDef)
  {
    for (int i = 0;i < ivWeekdayButtons.length;i++)
    {
      ivWeekdayButtons[i].setPressed(false);
    }
    // Zero leaves every button released, and bits not in SUB_FREQS are ignored. Example: 10
    // presses buttons 0 and 2 (bits 2 and 8).
    if (weekDayDef != 0)
    {
      for (int i = 0;i < ivWeekdayButtons.length;i++)
      {
        if ((weekDayDef & SUB_FREQS[i]) != 0)
        {
          ivWeekdayButtons[i].setPressed(true);
        }
      }
    }
  } // setPressedWeekdaysForSubFreq

  public int getPressedWeekdaysForSubFreq()
  {
    // Inverse of setPressedWeekdaysForSubFreq: buttons 0 and 2 pressed sum to 10. Because the bits
    // are distinct, the sum equals their bitwise OR.
    int sum = 0;
    for (int i = 0;i < ivWeekdayButtons.length;i++)
    {
      if (ivWeekdayButtons[i].isPressed())
      {
        sum += SUB_FREQS[i];
      }
    }
    return sum;
  } // getPressedWeekdaysForSubFreq

} // Ende der Klasse
