/*
 * Abstract base for one row of the extended search form. A row has a label, an optional "not"
 * check box, and a combo box with an optional extra component, laid out in three fixed columns.
 * Subclasses call this constructor, then create ivComboBox, then call arrangeComponents, because
 * layout skips any component that is still null at that moment. Each row reports user changes to
 * the shared listener as a "SEL" event with the row itself as source. fillXSObject later copies
 * the row's state into an XSObject.
 */
package mausoleum.search.extendedsearch;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mausoleum.mouse.XSObject;
import mausoleum.ui.UIDef;

/**
 *
 * Superklasse der XS-Zeilen
 */
public abstract class XSLine implements ActionListener
{

  // feste Koordinaten
  private final static int LEFTX   = UIDef.INNER_RAND;
  /**
   * Column widths are scaled base widths, and each X offset is the previous column's end plus one
   * inner margin.
   */
  private final static int LEFTW   = UIDef.getScaled(95);
  private final static int MIDDLEX = LEFTX+LEFTW+UIDef.INNER_RAND;
  private final static int MIDDLEW = UIDef.getScaled(50);
  private final static int RIGHTX  = MIDDLEX+MIDDLEW+UIDef.INNER_RAND;
  private final static int RIGHTW  = UIDef.getScaled(210);

  /** Gesamtbreite aller XS-Zeilen */
  public final static int TOT_WIDTH = LEFTW+MIDDLEW+RIGHTW+2*UIDef.INNER_RAND;

  protected JLabel    ivLabel = null;
  protected JComboBox ivComboBox = null;
  protected JCheckBox ivCheckBox = null;
  protected JComponent     ivExtra = null;

  /**
   * Index selected before the latest change; XSLineEarTag reads it to put the combo back on the
   * earlier entry when a dialog is cancelled.
   */
  protected int ivLastSelIndex = 0;

  protected ActionListener ivActionListener;

  //=Implementation===============================================================================

  /**
   * XSLine
   * initializen
   *
   * @param label String
   * @param al ActionListener
   */
  public XSLine( String label, ActionListener al )
  {
    ivActionListener = al;
    ivLabel = new JLabel( label );
    ivLabel.setOpaque( false );
    ivLabel.setForeground(Color.black);
    // wantsCheckBox runs inside the superclass constructor, before any subclass field is
    // initialised, so an override must not read instance fields.
    if ( wantsCheckBox() ) {
      ivCheckBox = new JCheckBox( "not" );
      ivCheckBox.setOpaque( false );
      ivCheckBox.setFocusPainted(false);
      ivCheckBox.addActionListener( this );
    }
  }


  /**
   * XSLine.dispose
   *
   */
  public void dispose()
  {
    // Only the references are dropped; the components stay in whatever panel they were added to.
    ivLabel = null;
    ivComboBox = null;
    ivCheckBox = null;
    ivActionListener = null;
    ivExtra = null;
  }



  /**
   * fillXSObject
   * Daten aus der UI extrahieren
   *
   * @param xobj XSObject
   */
  public abstract void fillXSObject( XSObject xobj );

  /**
   * arrangeComponents
   * Plazieren der Komponenten im Panel
   *
   * @param jp JPanel
   * @param y int
   */
  protected void arrangeComponents( JPanel jp, int y )
  {
    if( ivLabel!=null ) {
      jp.add( ivLabel );
      ivLabel.setBounds( LEFTX, y, LEFTW, UIDef.LINE_HEIGHT );
    }
    if ( ivCheckBox != null ) {
      jp.add( ivCheckBox );
      ivCheckBox.setBounds( MIDDLEX, y, MIDDLEW, UIDef.LINE_HEIGHT );
    }
    if( ivComboBox!=null ){
      jp.add( ivComboBox );
      if ( ivExtra != null ) {
        jp.add( ivExtra );
        // The extra component takes its preferred width from the right end of the right column and
        // the combo box shrinks by the same amount. With an unscaled right width of 210 and an
        // extra width of 30, the combo gets 180 and the extra starts at RIGHTX+180.
        int ww = ivExtra.getPreferredSize().width;
        ivComboBox.setBounds( RIGHTX, y, RIGHTW-ww, UIDef.LINE_HEIGHT );
        ivExtra.setBounds( RIGHTX+RIGHTW-ww, y, ww, UIDef.LINE_HEIGHT );
      }
      else {
        ivComboBox.setBounds( RIGHTX, y, RIGHTW, UIDef.LINE_HEIGHT );
      }
    }
  }


  /**
   * enable
   *
   * @param enable boolean
   */
  public void enable( boolean enable )
  {
    if( ivComboBox!=null ) ivComboBox.setEnabled( enable );
    if ( ivCheckBox != null ) ivCheckBox.setEnabled( enable );
    if ( ivExtra != null ) ivExtra.setEnabled( enable );
  }


  /**
   * wantsCheckBox
   * Ueberladen um auch "not" - CheckBox zu bekommen
   * @return boolean
   */
  public boolean wantsCheckBox()
  {
    return true;
  }



  /**
   * actionPerformed
   *
   * @param e ActionEvent
   */
  public void actionPerformed( ActionEvent e )
  {
    // Check-box clicks arrive here through the listener added in the constructor. The raw event is
    // replaced by one whose source is this row, so the outer listener can tell rows apart.
    ivActionListener.actionPerformed( new ActionEvent( this, 0, "SEL" ) );
  }


}
