/*
 * Builds a requester where the user picks a line and a genotype for a mother and a father mouse,
 * plus "breeder" and "unknown" flags for each, then hands everything to InterCrossResultFrame when
 * OK is pressed. Two template Mouse objects hold the choices: the line combo boxes write the
 * chosen line id into them, and a click on a genotype label opens SelectGenotypeRequester on the
 * vector that wraps each mouse. After each change, checkOK enables OK only when every parent has a
 * real line selected or its unknown box ticked. The constructor places all controls at absolute
 * coordinates, top to bottom, and ends with one checkOK call.
 */
package mausoleum.line.intercross;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import mausoleum.helper.AllgUtils;
import mausoleum.helper.IDChoiceHelper;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.SensitiveTable;
import mausoleum.inspector.sensitives.CSGenotype;
import mausoleum.line.LineManager;
import mausoleum.mouse.Mouse;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.mouse.SelectGenotypeRequester;
import mausoleum.ui.UIDef;

public class LineIntercrossDialog extends BasicRequester 
{
  private static final long serialVersionUID = 1123234L;

  private static final int      LABEL_WIDTH = UIDef.getScaled( 80 );
  private static final int       BREITE = UIDef.getScaled( 650 );
  private static final int INNER_BREITE = BREITE - 2 * UIDef.RAND;
  private static final int    SEL_HEIGHT = UIDef.getScaled( 25 );
  private static final int    X0 = UIDef.RAND;
  /**
   * Three columns: X0 holds the parent caption, X1 the row captions and checkboxes, and X2 the
   * combo boxes and genotype panels. W1 and W2 are sized so that widgets starting at X1 or X2 both
   * end at the same right edge, RAND + INNER_BREITE.
   */
  private static final int    X1 = X0 + LABEL_WIDTH + UIDef.INNER_RAND;
  private static final int    X2 = X1 + UIDef.INNER_RAND + LABEL_WIDTH;
  private static final int    W1 = INNER_BREITE - LABEL_WIDTH - UIDef.INNER_RAND;
  private static final int    W2 = W1 - LABEL_WIDTH - UIDef.INNER_RAND;
  /**
   * Total height stacks two parent blocks (two selector rows and two checkbox rows each), then the
   * button row, with margins between them.
   */
  private static final int HOEHE =   UIDef.RAND + 
                                     2 * SEL_HEIGHT +       // line1
                                     2 * UIDef.LINE_HEIGHT +       // checkboxes
                                     3 * UIDef.INNER_RAND +
                                     UIDef.RAND +
                                     2 * SEL_HEIGHT +       // line2
                                     2 * UIDef.LINE_HEIGHT +       // checkboxes
                                     3 * UIDef.INNER_RAND +
                                     UIDef.RAND +
                                     UIDef.BUT_HEIGHT +     // buttons
                                     UIDef.RAND;

  /**
   * Template mice that collect the user's choices. Each vector holds only its own mouse, because
   * CSGenotype and SelectGenotypeRequester work on vectors.
   */
  private final Mouse   ivMom    = new Mouse();
  private final Mouse   ivDad    = new Mouse();
  final   Vector        ivMomVec = new Vector();
  final   Vector        ivDadVec = new Vector();

  CSGenotype         ivMomGTButton = new CSGenotype( null );  
  private JComboBox       ivMomLineBox  = null;
  private JCheckBox       ivMomBreederCheckBox = 
    new JCheckBox( Babel.get( "BREEDERALLOWED" ) );
  private JCheckBox       ivMomUnknownCheckBox = 
    new JCheckBox( Babel.get( "UNKNOWNALLOWED" ) );

  CSGenotype         ivDadGTButton = new CSGenotype( null );  
  private JComboBox       ivDadLineBox  = null;
  private JCheckBox       ivDadBreederCheckBox = 
    new JCheckBox( Babel.get( "BREEDERALLOWED" ) );
  private JCheckBox       ivDadUnknownCheckBox = 
    new JCheckBox( Babel.get( "UNKNOWNALLOWED" ) );

  /**
   * Maps the display names shown in both combo boxes to line ids.
   */
  private final IDChoiceHelper ivIDChoiceHelper;

  /**
   * The constructor is private, so this is the only way to open the dialog.
   */
  public static void createReport() {
    new LineIntercrossDialog().setVisible( true );
  }

  //--------------------//
  // private - Konstruk //
  //--------------------//

  private LineIntercrossDialog() 
    {
      super( Inspector.getInspector(), BREITE, HOEHE );
      setTitle( Babel.get( "INTERCROSSREPORT" ) );

      Vector idos = LineManager.cvInstance.getActualObjectVector( UserManager.getFirstGroup() );      
      ivIDChoiceHelper = new IDChoiceHelper( idos, "" );

      // The mother template gets sex code 2 and the father template gets 1.
      ivMom.setNormalSex( 2 );
      ivMom.set( "IDO_GROUP", UserManager.getFirstGroup() );
      ivDad.setNormalSex( 1 );
      ivDad.set( "IDO_GROUP", UserManager.getFirstGroup() );

      int y   = UIDef.RAND;
      addPermanentLabel( Babel.get( "MOTHER" ), X0, y, SEL_HEIGHT );
      addPermanentLabel( Babel.get( "LINE" ),   X1, y, SEL_HEIGHT );
      // Both combo boxes are built from the same choice list, but each keeps its own selection.
      ivMomLineBox = new JComboBox( ivIDChoiceHelper.ivNameChoices );
      ivMomLineBox.addActionListener( new ActionListener() 
        {
          public void actionPerformed( ActionEvent event ) 
          {
            lineboxChanged( ivMomLineBox, ivMomGTButton, ivMom, ivMomVec );
          }
        } 
      );
      addAndApplyBounds( ivMomLineBox, X2, y, W2, SEL_HEIGHT );

      y += SEL_HEIGHT + UIDef.RAND;
      addPermanentLabel( Babel.get( "GENOTYPE" ), X1, y, SEL_HEIGHT );
      // The mouse must be in the vector before adaptToVector, so the genotype field shows that
      // mouse.
      ivMomVec.addElement( ivMom );
      ivMomGTButton.adaptToVector( ivMomVec );
      // The click listener goes on the label because the label, not the CSGenotype, is what the
      // dialog displays.
      ivMomGTButton.ivLabel.addMouseListener( new MouseAdapter() 
        {
          public void mousePressed( MouseEvent event ) 
          {
            gtFieldClicked( ivMomGTButton, ivMomVec );
          }
        } 
      );
      ivMomGTButton.ivLabel.setHorizontalAlignment( SwingConstants.CENTER );
      // The panel exists only to draw a one-pixel black border around the centered label.
      JPanel jp = new JPanel( new BorderLayout() );
      jp.add( BorderLayout.CENTER, ivMomGTButton.ivLabel );
      jp.setBorder( new LineBorder( Color.black, 1 ) );
      addAndApplyBounds( jp, X2, y, W2, SEL_HEIGHT );

      y += SEL_HEIGHT + UIDef.INNER_RAND;
      ivMomBreederCheckBox.setOpaque( false );
      ivMomBreederCheckBox.setSelected( false );
      addAndApplyBounds( ivMomBreederCheckBox, X1, y, W1, UIDef.LINE_HEIGHT );

      y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
      // Only the unknown boxes call checkOK, since they can stand in for a missing line. The
      // breeder boxes do not affect whether OK is enabled.
      ivMomUnknownCheckBox.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          checkOK();
        }
      } ) ;
      ivMomUnknownCheckBox.setOpaque( false );
      ivMomUnknownCheckBox.setSelected( false );
      addAndApplyBounds( ivMomUnknownCheckBox, X1, y, W1, UIDef.LINE_HEIGHT );


      // DAD

      y += UIDef.LINE_HEIGHT + UIDef.RAND;
      addPermanentLabel( Babel.get( "FATHER" ), X0, y, SEL_HEIGHT );
      addPermanentLabel( Babel.get( "LINE" ),   X1, y, SEL_HEIGHT );
      ivDadLineBox = new JComboBox( ivIDChoiceHelper.ivNameChoices );
      ivDadLineBox.addActionListener( new ActionListener() 
        {
          public void actionPerformed( ActionEvent event ) 
          {
            lineboxChanged( ivDadLineBox, ivDadGTButton, ivDad, ivDadVec );
          }
        } 
      );
      addAndApplyBounds( ivDadLineBox, X2, y, W2, SEL_HEIGHT );

      y += SEL_HEIGHT + UIDef.INNER_RAND;
      addPermanentLabel( Babel.get( "GENOTYPE" ), X1, y, SEL_HEIGHT );
      ivDadVec.addElement( ivDad );
      ivDadGTButton.adaptToVector( ivDadVec );
      ivDadGTButton.ivLabel.addMouseListener( new MouseAdapter() 
        {
          public void mousePressed( MouseEvent event ) 
          {
            gtFieldClicked( ivDadGTButton, ivDadVec );
          }
        } 
      );
      jp = new JPanel( new BorderLayout() );
      ivDadGTButton.ivLabel.setHorizontalAlignment( SwingConstants.CENTER );
      jp.add( BorderLayout.CENTER, ivDadGTButton.ivLabel );
      jp.setBorder( new LineBorder( Color.black, 1 ) );
      addAndApplyBounds( jp, X2, y, W2, SEL_HEIGHT );

      y += SEL_HEIGHT + UIDef.INNER_RAND;
      ivDadBreederCheckBox.setOpaque( false );
      ivDadBreederCheckBox.setSelected( false );
      addAndApplyBounds( ivDadBreederCheckBox, X1, y, W1, UIDef.LINE_HEIGHT );

      y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
      ivDadUnknownCheckBox.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          checkOK();
        }
      } ) ;
      ivDadUnknownCheckBox.setOpaque( false );
      ivDadUnknownCheckBox.setSelected( false );
      addAndApplyBounds( ivDadUnknownCheckBox, X1, y, W1, UIDef.LINE_HEIGHT );

      y += UIDef.LINE_HEIGHT + UIDef.RAND;
      // Splits the row between the two buttons, and an odd pixel goes to the right one. For
      // example, INNER_BREITE 610 and INNER_RAND 5 give lbr = 302 and rbr = 303.
      int lbr = (INNER_BREITE - UIDef.INNER_RAND) / 2;
      int rbr = INNER_BREITE - UIDef.INNER_RAND - lbr;
      applyBounds( ivOkButton, X0,                        y, lbr, UIDef.BUT_HEIGHT );
      applyBounds( ivNoButton, X0 + lbr + UIDef.INNER_RAND, y, rbr, UIDef.BUT_HEIGHT );

      // Events
      checkOK();
    }

  //---------------//
  // Line-Menüs    //
  //---------------//

  private void lineboxChanged( JComboBox lineBox, CSGenotype genotypeField, 
                               Mouse mouse, Vector vector ) 
  {
    // ABBRUCH and SEL_NONE both mean "no line", so MOS_LINEID is set to null. Otherwise it is set
    // to the boxed id.
    long id = ivIDChoiceHelper.getIDForChoice( (String)lineBox.getSelectedItem() );
    mouse.set( "MOS_LINEID", 
               (id == AllgUtils.ABBRUCH) || (id == AllgUtils.SEL_NONE) ? null : new Long( id ) );
    // Refreshes the genotype field from the updated mouse before OK is checked again.
    genotypeField.adaptToVector( vector );  
    checkOK();
  }

    
  //----------------------------//
  // Event- & utility functions //
  //----------------------------//

  final void gtFieldClicked( CSGenotype field, Vector vector ) 
  {
    // A non-applicable field ignores clicks. Otherwise SelectGenotypeRequester edits the mice in
    // the vector with no inspector panel, and the field then reloads from them.
    if ( ! field.isNonApplicable() ) {
      SelectGenotypeRequester.setGenotype( vector, (InspectorPanel) null );
      field.adaptToVector( vector );
      checkOK();
    }
  }


  /**
   * Re-reads both combo selections every time instead of caching them, so it gives the same result
   * whichever control triggered it.
   */
  private void checkOK() 
  {
    // Linien checken
    long did = ivIDChoiceHelper.getIDForChoice( (String)ivDadLineBox.getSelectedItem() );
    long mid = ivIDChoiceHelper.getIDForChoice( (String)ivMomLineBox.getSelectedItem() );
    // Resets each genotype label to black text. The enabled background color is assigned only when
    // the field is active, and the label stays non-opaque in both branches.
    ivMomGTButton.ivLabel.setForeground( Color.black );
    if ( ivMomGTButton.isActive() ) {
      ivMomGTButton.ivLabel.setBackground( SensitiveTable.ENABLED_COLOR );
      ivMomGTButton.ivLabel.setOpaque(false);
    }
    else ivMomGTButton.ivLabel.setOpaque(false);
    ivDadGTButton.ivLabel.setForeground( Color.black );
    if ( ivDadGTButton.isActive() ) {
      ivDadGTButton.ivLabel.setBackground( SensitiveTable.ENABLED_COLOR );
      ivDadGTButton.ivLabel.setOpaque(false);
    }
    else ivDadGTButton.ivLabel.setOpaque(false);

    // Each parent passes if its unknown box is ticked or its line id is neither ABBRUCH nor
    // SEL_NONE, and OK needs both parents to pass. For example, with the father's unknown box
    // ticked and the mother's box on SEL_NONE, OK stays disabled until the mother gets a line or
    // her unknown box is ticked.
    ivOkButton.setEnabled(
                          ( ivDadUnknownCheckBox.isSelected() || (did != AllgUtils.ABBRUCH
                                                                  && did != AllgUtils.SEL_NONE ) ) &&
                          ( ivMomUnknownCheckBox.isSelected() || (mid != AllgUtils.ABBRUCH
                                                                 && mid != AllgUtils.SEL_NONE ) ) );
  }

  //-----------------------------------
  // public - BasicRequester
  //-----------------------------------

  public void OKPressed() {
    // Passes the template mice themselves together with the four checkbox states, then closes this
    // dialog.
    new InterCrossResultFrame( ivMom, ivMomBreederCheckBox.isSelected(), ivMomUnknownCheckBox.isSelected(), ivDad, ivDadBreederCheckBox.isSelected(), ivDadUnknownCheckBox.isSelected() );
    super.dispose();
  }
}
