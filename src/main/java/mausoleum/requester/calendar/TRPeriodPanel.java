/*
 * Lets the user pick a start date, an end date and a repeat frequency, and shows a row of weekday
 * toggles only for the weekday-pattern frequency. It keeps an optional button enabled only for a
 * usable combination. Caret events from both date fields, combo selections and weekday toggles all
 * lead into check. When the start lies after the end, check schedules ivExchanger on the event
 * thread. ivExchanger swaps the two dates while ivReact is false, so the swap's own events do not
 * re-enter check. setFrequenz and getFrequenz translate between one int and the combo plus the
 * weekday toggles, adding the pressed weekday bits to 128.
 */
package mausoleum.requester.calendar;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.FlexGridLayout;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.search.profisearch.display.SDDateSelector;
import mausoleum.ui.UIDef;

public class TRPeriodPanel extends RequesterPane
{
	private static final long serialVersionUID = 123434523L;

	// waehrend des Vertauschens von Start und Ende wird check unterdrueckt
	private boolean ivReact = true;
	
	private SDDateSelector ivStartSelector;
	private SDDateSelector ivEndSelector;
	/**
	 * Entries line up index by index with TaskExtended.FREQ_STRINGS and FREQ_INTS; index 0 counts
	 * as "no frequency chosen" in check.
	 */
	private JComboBox ivFrequencyCombo;
	private WeekdayPanel ivWeekdayPanel;
	
	private MGButton ivButtonToEnable = null;
	
	public TRPeriodPanel()
  {
    // Centers the first child, the inner panel, at its preferred size inside this pane.
    super(new SimpleLayoutManager()
    {
      public void layoutContainer(Container parent)
      {
        Dimension d;
        Component c;
        
        d = parent.getSize();
        c = parent.getComponent(0);
        
        if (c != null)
        {
          Dimension ps = c.getPreferredSize();
          int x, y;
          
          x = (d.width - ps.width) / 2;
          y = (d.height - ps.height) / 2;
          
          c.setBounds(x, y, ps.width, ps.height);
        }
      }
    });

		ivStartSelector = new SDDateSelector(false, true);
		ivEndSelector = new SDDateSelector(false, true);
    ivFrequencyCombo = new JComboBox<>(Babel.get(TaskExtended.FREQ_STRINGS, true));
    ivWeekdayPanel = new WeekdayPanel(
        new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // check reads ivWeekdayPanel, so the listener runs it only once that field and a
            // button to enable are both set.
            if (ivButtonToEnable != null && ivWeekdayPanel != null)
            {
              check();
            }
          }
        }, true);
    
    // das Inner-Panel
    JPanel innerPanel = new JPanel(
        new FlexGridLayout(4, 2, UIDef.INNER_RAND, UIDef.INNER_RAND, true, false))
        {
          private static final long serialVersionUID = 22342342341L;

          // With this override the panel always reports the layout's current size, whatever
          // setPreferredSize stores later.
          public Dimension getPreferredSize()
          {
            return getLayout().preferredLayoutSize(this);
          }
        };
    innerPanel.add(new JLabel(Babel.get("START")));
    innerPanel.add(ivStartSelector);
    innerPanel.add(new JLabel(Babel.get("END")));
    innerPanel.add(ivEndSelector);
    innerPanel.add(new JLabel(Babel.get("FREQUENCY")));
    innerPanel.add(ivFrequencyCombo);
    // A blank label fills the left cell so the weekday row lines up under the value column.
    innerPanel.add(new JLabel(" "));
    innerPanel.add(ivWeekdayPanel);
    innerPanel.setPreferredSize(innerPanel.getLayout().preferredLayoutSize(innerPanel));
    // Stays hidden until the weekday-pattern frequency is chosen, either in the combo or through
    // setFrequenz.
    ivWeekdayPanel.setVisible(false);
    ivFrequencyCombo.setPreferredSize(new Dimension(100, UIDef.LINE_HEIGHT));
    ivFrequencyCombo.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent event)
          {
            if (ivWeekdayPanel != null)
            {
              boolean vidVor = ivWeekdayPanel.isVisible();
              // 128 = Frequenz mit Wochentagsmuster
              boolean vidNach = TaskExtended.FREQ_INTS[ivFrequencyCombo.getSelectedIndex()] == 128;
              // Visibility changes and the repaint happen only when the state flips; check runs
              // either way so the button reflects the new frequency.
              if (vidVor != vidNach)
              {
                ivWeekdayPanel.setVisible(vidNach);
                repaint();
              }
            }
            check();
          }
        });

    innerPanel.setOpaque(false);
    innerPanel.setPreferredSize(new Dimension(
        CalendarPanel.BREITE - 120, 3 * UIDef.LINE_HEIGHT + 2 * UIDef.INNER_RAND));
		
    CaretListener cl = new CaretListener()
			{
				@Override
				public void caretUpdate(CaretEvent event)
				{
					check();
				}
			};
		
		// The listeners go on the selectors' inner text fields because caret events come from text
		// components.
		ivStartSelector.getTextField().addCaretListener(cl);
		ivEndSelector.getTextField().addCaretListener(cl);
    
    add(innerPanel);
  }
	
	public void selectFrequency(int freqType)
	{
		// An unknown frequency falls back to index 0, which check reads as no frequency chosen.
		int ind = ArrayHelper.findIndexInArray(freqType, TaskExtended.FREQ_INTS);
		ivFrequencyCombo.setSelectedIndex(ind == -1 ? 0 : ind);
	}
	
	public void setEndDate(int date)
	{
		ivEndSelector.setDatum(date);
	}
	
	/**
	 * Schaltet den Button nur ein, wenn Start und Ende verschieden erfasst
	 * und eine Frequenz gewaehlt ist. Liegt der Start nach dem Ende,
	 * werden beide vertauscht.
	 */
	public void check()
	{
		// ivReact is false only while ivExchanger writes the swapped dates.
		if (ivReact)
		{
			int sd = ivStartSelector.getDatum();
			int ed = ivEndSelector.getDatum();
			
			// getDatum yields Integer.MIN_VALUE for a missing date, so both fields must hold a
			// date.
			boolean beide = ivStartSelector.getDatum() != Integer.MIN_VALUE && 
											ivEndSelector.getDatum() != Integer.MIN_VALUE;
			
			if (beide)
			{
				if (sd > ed)
				{
					// The swap runs later on the event thread, so beide stays true here and the
					// button may enable before the fields change. Example: start 20 and end 10
					// become start 10 and end 20 once the swap runs.
					SwingUtilities.invokeLater(ivExchanger);					
				}
        else if (sd == ed)
        {
          // Equal dates count as an empty period and keep the button disabled.
          beide = false;
        }
			}
			
			if (beide && ivFrequencyCombo.getSelectedIndex() == 0)
			{
				beide = false;
			}
			
			if (ivButtonToEnable != null)
      {
        boolean enableBut = beide;
      
        if (ivWeekdayPanel.isVisible())
        {
          // With the weekday row shown, at least two toggles must be pressed. Example: one pressed
          // day leaves the button off, two allow it.
          enableBut &= ivWeekdayPanel.getAnzPressedWeekdays() > 1;
        }
        ivButtonToEnable.setEnabled(enableBut);
      }
		}
	} // check
	
	private Runnable ivExchanger = new Runnable()
			{
				public void run()
				{
					// The dates are read when the swap runs, not when it was scheduled, so later
					// edits are respected.
					int sd = ivStartSelector.getDatum();
					int ed = ivEndSelector.getDatum();
					
					// Without this flag, check would see the in-between state in which both fields
					// hold the same date.
					ivReact = false;
					ivStartSelector.setDatum(ed);
					ivEndSelector.setDatum(sd);
					ivReact = true;
				} // run
			};
	
	/**
	 * Dem Panel sagen, welcher Button automatisch enabled werden soll.
	 * @param but
	 */
	public void setButtonToEnable(MGButton but)
	{
		ivButtonToEnable = but;
	} // setButtonToEnable
	
	public void setStart(int date)
	{
		ivStartSelector.setDatum(date);
	} // setStart

	public void setEnd(int date)
	{
		ivEndSelector.setDatum(date);
	} // setEnd

	/**
	 * Negative values select combo index 0. When TaskExtended reports a weekday pattern (not -1),
	 * the toggles are set from it and shown, and the entry for 128 is chosen. A frequency not
	 * found in FREQ_INTS also falls back to index 0.
	 */
	public void setFrequenz(int frequenz)
	{
    int ind = 0;
    if (frequenz >= 0)
    {
      int weekDayRef = TaskExtended.getWeekDayPatternIfRelevant(frequenz);
      if (weekDayRef != -1)
      {
        // Wochentagsmuster im Weekday-Panel anzeigen
        if (ivWeekdayPanel != null)
        {
          ivWeekdayPanel.setPressedWeekdaysForSubFreq(weekDayRef);
          ivWeekdayPanel.setVisible(true);
        }
        frequenz = 128;
      }
      
      ind = ArrayHelper.findIndexInArray(frequenz, TaskExtended.FREQ_INTS);
    }
    
		ivFrequencyCombo.setSelectedIndex(ind == -1 ? 0 : ind);
	} // setFrequency
	
	/**
	 * May return Integer.MIN_VALUE, the value check reads as no date.
	 */
	public int getStart()
	{
		return ivStartSelector.getDatum();
	} // getStart

	public int getEnd()
	{
		return ivEndSelector.getDatum();
	} // getEnd

	public int getFrequenz()
	{
		// For the weekday-pattern entry, the bit values of the pressed toggles are added to 128.
		// Example: toggles 0 and 2 give 128 + 2 + 8 = 138. Other entries return their FREQ_INTS
		// value unchanged.
		int freq = TaskExtended.FREQ_INTS[ivFrequencyCombo.getSelectedIndex()];
    if (freq == 128)
    {
      freq += ivWeekdayPanel.getPressedWeekdaysForSubFreq();
    }
    return freq;
	} // getFrequenz
	
} // Ende der Klasse
