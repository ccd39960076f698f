/*
 * Exit-mode criterion: the combo index picks a mode number from MODE_ARRAY, which is stored with
 * the "not" flag in the XSObject.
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
 * DeathMode-Feld
 */
public class XSLineDeathMode extends XSLine implements ItemListener
{

  /**
   * Parallel to ARRAY: index 0 "doesn't matter" maps to 0, and death, sacrifice and export map to
   * 4, 5 and 6.
   */
  private static int[] MODE_ARRAY = { 0, 4, 5, 6 };
  private static String[] ARRAY;
  static
  {
    ARRAY = new String[]{ Babel.get("DOESNTMATTER"), Babel.get("BYDEATH"), Babel.get("BYSACRIFICE"), Babel.get("BYEXPORT") };
  }

  public XSLineDeathMode( ActionListener al, JPanel jp, int y )
  {
    super( Babel.get("EXITMODE"), al );

    this.ivComboBox = new JComboBox( ARRAY );
    this.ivComboBox.addItemListener( this );

    super.arrangeComponents( jp, y );
  }

  public void fillXSObject( XSObject xobj )
  {
    xobj.ivDeathMode      = MODE_ARRAY[ivComboBox.getSelectedIndex()];
    xobj.ivDeathFlag      = this.ivCheckBox.isSelected();
  }


  public void itemStateChanged( ItemEvent e )
  {
    // Both the deselect and the select event of a change are forwarded.
    ivActionListener.actionPerformed( new ActionEvent( this, 0, "SEL" ) );
  }

}
