/*
 * Shows one labeled integer field for a relative start, centered in the requester pane, and keeps
 * an optional button's enabled state in step with it. Every caret event in the field runs check.
 * check enables the registered button only when the field's value is not Integer.MIN_VALUE. Until
 * setButtonToEnable is called, check does nothing. setStart and getStart pass values straight to
 * and from the field.
 */
package mausoleum.requester.calendar;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.FlexGridLayout;
import mausoleum.gui.IntegerField;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.ui.UIDef;

public class TRDatePanelWorkFlow extends RequesterPane
{
	private static final long serialVersionUID = 123434523L;

	private IntegerField ivStartSelector;
	
	private MGButton ivButtonToEnable = null;
	
	public TRDatePanelWorkFlow()
  {
    // The layout positions only the first child, at its preferred size and centered, so the inner
    // panel must be the first component added. Example: a 400 by 200 parent and a 280 by 60 child
    // give x = 60 and y = 70. A child larger than the parent gets a negative offset and is cut off
    // on both sides.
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
    
    // das Inner-Panel
    JPanel innerPanel = new JPanel(
        new FlexGridLayout(1, 2, UIDef.INNER_RAND, UIDef.INNER_RAND, true, false));
    innerPanel.add(new JLabel(Babel.get("START_RELATIVE")));
    innerPanel.add(ivStartSelector);
    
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
		
		// Caret events serve as the change signal, so check runs on typing and on cursor moves
		// alike.
		ivStartSelector.addCaretListener(cl);
    
    add(innerPanel);
  } // new

	/**
	 * Schaltet den Button nur ein, wenn ein gueltiger Start erfasst ist.
	 */
	public void check()
	{
		if (ivButtonToEnable != null)
		{
			// Integer.MIN_VALUE is passed as the fallback and doubles as the marker for "no
			// start", so an entry of exactly that value also disables the button.
			int sd = ivStartSelector.getInt(Integer.MIN_VALUE);
			
			boolean enabled = sd != Integer.MIN_VALUE;
			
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

	public int getStart()
	{
		// Uses the same Integer.MIN_VALUE fallback that check reads as missing, so callers must
		// test for it.
		return ivStartSelector.getInt(Integer.MIN_VALUE);
	} // getStart

} // Ende der Klasse
