/*
 * Born-after criterion: the combo box holds "doesn't matter", "set date" and dates picked from a
 * calendar. The chosen date and the "not" flag are copied into the XSObject. Picked dates are
 * inserted as text at index 1 and turned back into a Date by parsing that text.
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
 * BornAfter-Feld
 */
public class XSLineBornAfter extends XSLine implements ItemListener
{

  private static String[] ARRAY1 = { Babel.get("DOESNTMATTER"), Babel.get("SETDATE") };

  private Date ivDate = null;

  public XSLineBornAfter( ActionListener al, JPanel jp, int y  )
  {
    super( Babel.get("BORNAFTER"), al );

    ivComboBox = new JComboBox( ARRAY1 );
    ivComboBox.addItemListener( this );

    super.arrangeComponents( jp, y );
  }

  public void fillXSObject( XSObject xobj )
  {
    xobj.ivAfter = ivDate;
    xobj.ivAfterFlag = ivCheckBox.isSelected();
  }


  public void itemStateChanged( ItemEvent e )
  {
    // A selection change also fires a DESELECTED event for the old item; only the SELECTED one is
    // handled.
    if( e.getStateChange() != ItemEvent.SELECTED )
    return;

    String ds = (String)ivComboBox.getSelectedItem();
    if( ds.equals( Babel.get("SETDATE") ) ){
      Date pickedDate = CalendarRequester.getDate( Inspector.getInspector() );
      // A cancelled calendar leaves ivDate unchanged and sends no event, while the combo still
      // shows the set-date entry.
      if( pickedDate==null )
      return;
      ivDate = pickedDate;
      String s = DatumFormat.getJustDateString(ivDate);
      // Selecting the new text re-enters this method, whose last branch parses it again. Each pick
      // adds one more entry and pushes the set-date item further down.
      ivComboBox.insertItemAt( s, 1 );
      ivComboBox.setSelectedIndex( 1 ) ;
    }
    else if( ds.equals( Babel.get("DOESNTMATTER") ) ){
      ivDate = null;
    }
    else{
      try{
        // The parsed value is treated as a day count and scaled to milliseconds, so 2 days gives
        // 2*86,400,000 = 172,800,000 ms after the epoch.
        ivDate = new Date( DatumsParser.getDatum( ds ) * 24L*60*60*1000 );
      // argh, if parsing throw a null-pointer exception or something...
      }catch( Throwable q ){
        ivDate = null;
        // Going back to index 0 re-enters this method and lands in the doesn't-matter branch.
        ivComboBox.setSelectedIndex( 0 );
      }
    }
    ivActionListener.actionPerformed( new ActionEvent( this, 0, "SEL" ) );
  }

}
