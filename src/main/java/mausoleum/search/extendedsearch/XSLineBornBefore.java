/*
 * Born-before criterion: a date picked from a calendar is added to the combo box as text and
 * parsed back into ivDate. fillXSObject stores that date, or null for "doesn't matter", together
 * with the "not" flag.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.DatumsParser;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.XSObject;
import mausoleum.requester.calendar.CalendarRequester;

/**
 *
 * BornBefore-Feld
 */
public class XSLineBornBefore extends XSLine implements ItemListener
{

  private static String[] ARRAY1 = { Babel.get("DOESNTMATTER"), Babel.get("SETDATE") };

  private Date ivDate = null;

  public XSLineBornBefore( ActionListener al, JPanel jp, int y  )
  {
    super( Babel.get("BORNBEFORE"), al );

    ivComboBox = new JComboBox( ARRAY1 );
    ivComboBox.addItemListener( this );

    super.arrangeComponents( jp, y );
  }

  public void fillXSObject( XSObject xobj )
  {
    xobj.ivBeforeDate = ivDate;
    xobj.ivBeforeFlag = ivCheckBox.isSelected();
  }


  public void itemStateChanged( ItemEvent e )
  {
    // Only the SELECTED half of each change is handled; the DESELECTED event for the old item is
    // ignored.
    if( e.getStateChange() != ItemEvent.SELECTED )
    return;

    String ds = (String)ivComboBox.getSelectedItem();
    if( ds.equals( Babel.get("SETDATE") ) ){
      Date pickedDate = CalendarRequester.getDate( Inspector.getInspector() );
      // On cancel nothing changes and no event is sent; the combo stays on the set-date entry.
      if( pickedDate==null )
      return;
      ivDate = pickedDate;
      // Each picked date becomes a new entry at index 1. Selecting it triggers a nested call that
      // parses the text into ivDate and notifies the listener.
      ivComboBox.insertItemAt( DatumFormat.getJustDateString(ivDate), 1 );
      ivComboBox.setSelectedIndex( 1 ) ;
    }
    else if( ds.equals( Babel.get("DOESNTMATTER") ) ){
      ivDate = null;
    }
    else{
      try{
        // The parsed value is used as days since the epoch; 3 days becomes 3*86,400,000 =
        // 259,200,000 ms.
        ivDate = new Date( DatumsParser.getDatum( ds ) * 24L*60*60*1000 );
      // argh, if parsing throw a null-pointer exception or something...
      }catch( Throwable q ){
        ivDate = null;
        // Resetting to the first entry fires a nested event that takes the doesn't-matter branch.
        ivComboBox.setSelectedIndex( 0 );
      }
    }
    ivActionListener.actionPerformed( new ActionEvent( this, 0, "SEL" ) );
  }

}
