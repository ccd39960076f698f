/*
 * Comment criterion: the combo box offers "doesn't matter", "set", "not set", "specify" and any
 * texts the user has typed in. fillXSObject turns the current selection into the comment filter
 * plus the "not" flag.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.inspector.Inspector;
import mausoleum.mouse.XSObject;
import mausoleum.requester.Requester;

/**
 *
 * Comment-Feld
 */
public class XSLineComment extends XSLine implements ItemListener
{

  private static final String LAB_DOESNT_MATTER = Babel.get("DOESNTMATTER");
  private static final String LAB_SET = Babel.get("SET");
  private static final String LAB_NOT_SET = Babel.get("NOTSET");
  private static final String LAB_SPECIFIC = Babel.get("SPECIFYCOMMENT");

  private static final String[] ARRAY = { LAB_DOESNT_MATTER, LAB_SET, LAB_NOT_SET, LAB_SPECIFIC };

  /**
   * Texts already inserted into the combo box, kept so that entering the same text again reselects
   * it instead of adding a duplicate.
   */
  private final Vector ivAddedStrings = new Vector();

  public XSLineComment( ActionListener al, JPanel jp, int y  )
  {
    super( Babel.get("COMMENT"), al );

    ivComboBox = new JComboBox( ARRAY );
    ivComboBox.addItemListener( this );

    super.arrangeComponents( jp, y );
  }

  public void fillXSObject( XSObject xobj )
  {
    String sels = (String)ivComboBox.getSelectedItem();
    // Fixed labels map to null (no filter), "set" and "none". Any other entry is user text and is
    // lowercased, so "Foo" and "foo" become two combo entries but the same filter.
    if( sels.equals( LAB_DOESNT_MATTER ) )
      xobj.ivComment = null;
    else if( sels.equals( LAB_SET ) )
      xobj.ivComment = "set";
    else if( sels.equals( LAB_NOT_SET ) )
      xobj.ivComment = "none";
    else
      xobj.ivComment = sels.toLowerCase();
    xobj.ivCommentFlag = ivCheckBox.isSelected();
  }


  public void itemStateChanged( ItemEvent e )
  {
    if( e.getStateChange() != ItemEvent.SELECTED )
    return;

    String ds = (String)ivComboBox.getSelectedItem();
    if( ds.equals( LAB_SPECIFIC ) ){
      String s = Requester.getString( Inspector.getInspector(), LAB_SPECIFIC );
      // A cancelled or blank entry falls back to "DOESNTMATTER".
      if( s==null || s.trim().length()==0 ){
        // Selecting another item re-enters this method, and that nested call forwards the SEL
        // event before this return.
        ivComboBox.setSelectedItem( LAB_DOESNT_MATTER );
        return;
      }
      if( ivAddedStrings.contains( s ) )
        ivComboBox.setSelectedItem( s );
      else{
        ivAddedStrings.addElement( s );
        // New texts go in at index 3, just above the specify entry, so the newest text appears
        // first among the added ones. The selection fires a nested event that only forwards SEL.
        ivComboBox.insertItemAt( s, 3 );
        ivComboBox.setSelectedIndex( 3 ) ;
      }
    }
    ivActionListener.actionPerformed( new ActionEvent( this, 0, "SEL" ) );
  }

}
