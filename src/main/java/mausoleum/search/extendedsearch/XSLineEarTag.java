/*
 * Ear-tag criterion: besides the five fixed choices, the combo box collects single tags picked in
 * the ear-tag dialog (as BigEarTagInfo objects) and ranges (as text), inserted at index 3.
 * actionPerformed does the picking and goes back to the earlier selection when nothing usable was
 * chosen. fillXSObject decodes the selected entry into a BigEarTagInfo and an upper bound. Because
 * actionPerformed is overridden here, clicks on the "not" check box run it too.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.mouse.XSObject;
import mausoleum.requester.mouse.EartagRequester;
import mausoleum.requester.mouse.EartagRequester.BigEarTagInfo;

/**
 *
 * EarTag-Feld
 */
public class XSLineEarTag extends XSLine implements ActionListener
{

  private String ivDoesntMatter = Babel.get("DOESNTMATTER");
  private String ivSet = Babel.get("SET");
  private String ivNotSet = Babel.get("NOTSET");
  private String ivSpecific = Babel.get("SPECIFYEARTAG");
  private String ivRange = Babel.get("EARTAGRANGE");

  private String[] ARRAY = { ivDoesntMatter, ivSet, ivNotSet, ivSpecific, ivRange };

  /**
   * Entries already added, both BigEarTagInfo objects and range strings, are matched with equals
   * so that a repeat is reselected rather than inserted again.
   */
  private Vector ivAddedObjects = new Vector();

  public XSLineEarTag( ActionListener al, JPanel jp, int y  )
  {
    super( Babel.get("EARTAG"), al );

    ivComboBox = new JComboBox( ARRAY );
    ivComboBox.addActionListener( this );

    super.arrangeComponents( jp, y );
  }

  public void fillXSObject( XSObject xobj )
  {
    // Both outputs are reset first so no value carries over; an upper bound of -1 means no range.
    xobj.ivBigEarTagInfo = null;
    xobj.ivEarTagObergrenze = -1;

    Object selObject = ivComboBox.getSelectedItem();
    // The fixed labels are tested before the String branch because they are Strings too and would
    // otherwise be parsed as numbers. "Set" and "not set" use the tag values -2 and -1.
    if( selObject.equals( ivDoesntMatter ) )
      xobj.ivBigEarTagInfo = null;
    else if( selObject.equals( ivSet ) )
      xobj.ivBigEarTagInfo = new BigEarTagInfo( null, -2 );
    else if( selObject.equals( ivNotSet ) )
      xobj.ivBigEarTagInfo = new BigEarTagInfo( null, -1 );
    else if ( selObject instanceof BigEarTagInfo ) {
      xobj.ivBigEarTagInfo = (BigEarTagInfo)selObject;
    }
    else if( selObject instanceof String ){
      String sels = (String)selObject;
      String prefix = null;
      // Range texts have the form "prefix : low - high". "A : 10 - 20" yields prefix "A", lower
      // tag 10 and upper bound 20, while "A : 15" yields tag 15 with no upper bound.
      int ind = sels.lastIndexOf(":"); // prefix von Eartag

      if (ind != -1) {
        prefix = sels.substring(0,ind).trim();
        sels = sels.substring(ind+1,sels.length()).trim();
      }
      ind = sels.indexOf( "-" );
      if( ind!=-1 ){
        String lls = sels.substring( 0, ind ).trim();
        String uls = sels.substring( ind+1, sels.length() ).trim();
        // parse it
        try{
          xobj.ivBigEarTagInfo = new BigEarTagInfo( prefix, Integer.parseInt( lls ) );
          xobj.ivEarTagObergrenze = Integer.parseInt( uls );
        }catch( Exception e ){
          // On a bad number the error is logged; values parsed before it are kept and the rest
          // stay at their reset values.
          Log.warn( "Problem at Eartag-Selection XSObject "+selObject, e, this );
        }
      }
      else {
        try{
          xobj.ivBigEarTagInfo = new BigEarTagInfo( prefix, Integer.parseInt( sels ) );
        }catch( Exception e ){
          Log.warn( "Problem at Eartag-Selection XSObject "+selObject, e, this );
        }
      }
    }
    xobj.ivEarTagFlag = ivCheckBox.isSelected();
  }


  public void actionPerformed( ActionEvent e )
  {
    // The previous index is saved before updating so that a cancelled dialog can restore it.
    int prevLastSel = ivLastSelIndex;
    ivLastSelIndex = ivComboBox.getSelectedIndex();

    boolean changeBack = false;
    Object ds = ivComboBox.getSelectedItem();
    if( ds.equals( ivSpecific ) ){
      changeBack = true;
      // A null result means the dialog was cancelled, and changeBack stays set.
      BigEarTagInfo beti = EartagRequester.getEartag( new BigEarTagInfo( "", -1 ), -1, null );
      if( beti!=null ){
        changeBack = false;
        if( ivAddedObjects.contains( beti ) )
          ivComboBox.setSelectedItem( beti );
        else{
          ivAddedObjects.addElement( beti );
          ivComboBox.insertItemAt( beti, 3 );
          // Programmatic selection also fires an action event, so this method runs again nested.
          // The new entry is neither special label, so that run only forwards SEL.
          ivComboBox.setSelectedIndex( 3 ) ;
        }
      }
    }
    else if( ds.equals( ivRange ) ){
      changeBack = true;
      // One-element array through which the dialog returns the upper tag of the range.
      int[] ulTarget = new int[1];
      BigEarTagInfo beti = EartagRequester.getEartag( new BigEarTagInfo( "", -1 ), -1, ulTarget );
      if( beti!=null ) {
        String prefix = beti.ivPrefix;
        int ll = beti.ivEarTag;
        int ul = ulTarget[0];
        // Both bounds must be positive, otherwise the selection reverts. Reversed bounds are
        // swapped, so 20 and 10 give "10 - 20", and equal bounds give a single number.
        if( ll>0 && ul>0 ) {
          StringBuilder msb = new StringBuilder( prefix==null?"":prefix+" : " );
          if( ll==ul ) {
            msb.append( ll );
          }
          else {
            if( ul<ll ){
              int t = ll; ll = ul; ul = t;
            }
            msb.append( ll ).append( " - " ).append( ul );
          }
          String s = msb.toString();
          changeBack = false;
          if( ivAddedObjects.contains( s ) )
            ivComboBox.setSelectedItem( s );
          else{
            ivAddedObjects.addElement( s );
            ivComboBox.insertItemAt( s, 3 );
            ivComboBox.setSelectedIndex( 3 ) ;
          }
        }
      }
    }
    // Reverting to the saved index is valid because nothing was inserted in this case.
    if( changeBack )
      ivComboBox.setSelectedIndex( prevLastSel );

    ivActionListener.actionPerformed( new ActionEvent( this, 0, "SEL" ) );
  }

}
