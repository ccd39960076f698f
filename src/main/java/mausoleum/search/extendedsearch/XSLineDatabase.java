/*
 * Chooses which set of mice to search and whether only a count is wanted. It has no "not" check
 * box and only sets the mode in the XSObject.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.mouse.XSObject;

/**
 *
 * Datenbank-Auswahl
 */
public class XSLineDatabase extends XSLine implements ItemListener
{

  /**
   * Mode per combo index, parallel to getModeComboArray. Index 0 (actual) gives 1 and index 1
   * (actual, count only) gives 4, so each count-only entry is its base mode plus 3.
   */
  public static final int[] MODE_ARRAY = { 1, 4, 2, 5, 3, 6 };
  public static String[] getModeComboArray()
  {
    return new String[]{ Babel.get("ACTUALMICE"), Babel.get("ACTUALMICE")+" ("+Babel.get("COUNT_ONLY")+")",
                         Babel.get("ALLMICE"), Babel.get("ALLMICE")+" ("+Babel.get("COUNT_ONLY")+")",
                         Babel.get("DEADMICE"), Babel.get("DEADMICE")+" ("+Babel.get("COUNT_ONLY")+")" };
  }

  public XSLineDatabase( ActionListener al, JPanel jp, int y  )
  {
    super( Babel.get("SEARCH"), al );

    ivComboBox = new JComboBox( getModeComboArray() );
    ivComboBox.addItemListener( this );

    super.arrangeComponents( jp, y );
  }

  public void fillXSObject( XSObject xobj )
  {
    xobj.ivMode = MODE_ARRAY[ivComboBox.getSelectedIndex()];
  }


  public void itemStateChanged( ItemEvent e )
  {
    // Both the deselect and the select event of one change are forwarded, so each change sends two
    // SEL events.
    ivActionListener.actionPerformed( new ActionEvent( this, 0, "SEL" ) );
  }

  public boolean wantsCheckBox()
  {
    return false;
  }
}
