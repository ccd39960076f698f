/*
 * Collects a relative start and a relative end as integers plus a frequency from a combo box, in a
 * panel centered in the requester pane. Caret events in either field and combo selections call
 * check. check enables the registered button only when both fields hold a value other than
 * Integer.MIN_VALUE and a combo entry other than index 0 is chosen. Unlike the date-based period
 * panel, it neither reorders start and end nor offers weekday patterns. Getters and setters pass
 * values straight through, and the frequency maps to TaskExtended.FREQ_INTS by combo index.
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
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.FlexGridLayout;
import mausoleum.gui.IntegerField;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.ui.UIDef;

public class TRPeriodPanelWorkFlow extends RequesterPane
{
	private static final long serialVersionUID = 123434523L;

	private IntegerField ivStartSelector;
	private IntegerField ivEndSelector;
	private JComboBox ivFrequencyCombo;
	private MGButton ivButtonToEnable = null;
	
	public TRPeriodPanelWorkFlow()
  {
    // Centers the first child at its preferred size, so the inner panel must be added first.
    super(new SimpleLayoutManager()
    {
      public void layoutContainer(Container parent)
      {
        Dimension d;
        Component c;

        d = parent.getSize();
        c = parent.getComponent(0);

        if(c != null)
        {
          Dimension ps = c.getPreferredSize();
          int x, y;

          x = (d.width - ps.width) / 2;
          y = (d.height - ps.height) / 2;

          c.setBounds(x, y, ps.width, ps.height);
        }
      }
    });

		ivStartSelector = new IntegerField();
		ivEndSelector = new IntegerField();
    // Combo index i stands for TaskExtended.FREQ_INTS[i]; getFrequenz and setFrequenz rely on that
    // alignment.
    ivFrequencyCombo = new JComboBox<>(Babel.get(TaskExtended.FREQ_STRINGS, true));
    
    // das Inner-Panel
    JPanel innerPanel = new JPanel(
        new FlexGridLayout(3, 2, UIDef.INNER_RAND, UIDef.INNER_RAND, true, false));
    innerPanel.add(new JLabel(Babel.get("START_RELATIVE")));
    innerPanel.add(ivStartSelector);
    innerPanel.add(new JLabel(Babel.get("END_RELATIVE")));
    innerPanel.add(ivEndSelector);
    innerPanel.add(new JLabel(Babel.get("FREQUENCY")));
    innerPanel.add(ivFrequencyCombo);
    ivFrequencyCombo.setPreferredSize(new Dimension(100, UIDef.LINE_HEIGHT));
		// JComboBox fires action events for programmatic selections too, so a frequency loaded
		// through setFrequenz also updates the button.
		ivFrequencyCombo.addActionListener(new ActionListener()
        {
					@Override
					public void actionPerformed(ActionEvent event)
					{
						check();
					} // actionPerformed
        });
    
    innerPanel.setOpaque(false);
    innerPanel.setPreferredSize(new Dimension(
        CalendarPanel.BREITE - 120, 3 * UIDef.LINE_HEIGHT + 2 * UIDef.INNER_RAND));
		
    CaretListener cl = new CaretListener()
			{
				public void caretUpdate(CaretEvent event)
				{
					check();
				}
			};
		
		ivStartSelector.addCaretListener(cl);
		ivEndSelector.addCaretListener(cl);
    
    add(innerPanel);
  }

	/**
	 * Schaltet den Button nur ein, wenn Start und Ende erfasst
	 * und eine Frequenz gewaehlt ist.
	 */
	public void check()
	{
		if (ivButtonToEnable != null)
		{
			int sd = ivStartSelector.getInt(Integer.MIN_VALUE);
			int ed = ivEndSelector.getInt(Integer.MIN_VALUE);
			
			// Start and end are only checked for presence, not for order. Example: start 5, end 2
			// and combo index 3 still enable the button.
			boolean enabled = sd != Integer.MIN_VALUE && ed != Integer.MIN_VALUE && 
												ivFrequencyCombo.getSelectedIndex() != 0;
			
			ivButtonToEnable.setEnabled(enabled);
		}
	} // check
	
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
		ivStartSelector.setInt(date);
	} // setStart

	public void setEnd(int date)
	{
		ivEndSelector.setInt(date);
	} // setEnd

	public void setFrequenz(int frequenz)
	{
		ivFrequencyCombo.setSelectedIndex(ArrayHelper.findIndexInArray(frequenz, TaskExtended.FREQ_INTS));
	} // setFrequency
	
	public int getStart()
	{
		// Uses Integer.MIN_VALUE as the fallback, the same marker check treats as missing.
		return ivStartSelector.getInt(Integer.MIN_VALUE);
	} // getStart

	public int getEnd()
	{
		return ivEndSelector.getInt(Integer.MIN_VALUE);
	} // getEnd

	public int getFrequenz()
	{
		// Reads the FREQ_INTS entry at the selected index; this panel adds no weekday bits.
		return TaskExtended.FREQ_INTS[ivFrequencyCombo.getSelectedIndex()];
	} // getFrequenz
	
} // Ende der Klasse
