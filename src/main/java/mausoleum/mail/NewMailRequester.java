/*
 * Builds and runs a dialog for writing a mail, used in three ways chosen by the static factory
 * methods: an ordinary or reply mail, an export mail that carries an attachment, and a template
 * mail for mouse owners that is returned instead of sent. Each factory calls the private
 * constructor, which places the components with absolute bounds and, unless in mouse-owner mode,
 * adds a recipient box. The factory then shows the dialog; modal uses read ivWarOK,
 * ivBriefVersendet, ivRecInfos or ivModelMail after setVisible returns. Caret, selection and list
 * changes all go through checkButtons, which decides when OK, add and remove are enabled.
 * actionPerformed has the server check the recipients before it creates and sends one Mail per
 * recipient.
 */
package mausoleum.mail;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.alert.Alert;
import mausoleum.exceptions.NoGroupsException;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class NewMailRequester extends BasicRequester implements ActionListener
{
  private static final long serialVersionUID	= 1L;

  /**
   * Dialog width and height in pixels; every other layout constant is derived from these and RAND.
   */
  private static final int BREITE	= 400;
  private static final int HOEHE	= 500;

  private static final int RAND		= UIDef.INNER_RAND;
  private static final int ADDRESSHEIGHT = 90;
  private static final int IWIDTH	= BREITE - 2 * RAND;
  private static final int IV		= 4; // spacing between components
  private static final int BUTH		= 40;	// button height
  /**
   * Buttons sit at the bottom edge. With RAND at 10 as assumed below, BUTY is 500 - 10 - 40 = 450,
   * CBY is 422 and LABY is 394, so the label, checkbox and buttons stack upward with IV gaps.
   */
  private static final int BUTY		= HOEHE - RAND - BUTH;
  /**
   * OK takes half of the inner width less the gap, and Cancel takes the rest, so an odd remainder
   * goes to Cancel; with IWIDTH 380 both are 188 wide and Cancel starts at x 202.
   */
  private static final int BUTOBR	= (IWIDTH - IV) / 2;
  private static final int BUTCBR	= IWIDTH - IV - BUTOBR;
  private static final int BUTCX	= RAND + BUTOBR + IV;

  private static final int CBH		= 24;
  private static final int CBY		= BUTY - IV - CBH;

  private static final int LABH		= 24;
  private static final int LABY		= BUTY - IV - CBH - IV - LABH;

  /**
   * Text area height with the recipient box. Assuming RAND is 10: 500 − 20 − 20 − 90 − 24 − 48 −
   * 40 = 258.
   */
  private static final int TEXTH	= HOEHE - 2 * RAND - 20 - ADDRESSHEIGHT - CBH - 2 * LABH - BUTH;

  /**
   * With the recipient box, the subject row sits below it at 10 + 90 + 4 = 104 and the text at
   * 132, ending at 132 + 258 = 390, just above the attachment label at 394.
   */
  private static final int SUBJY	= RAND + ADDRESSHEIGHT + IV;
  private static final int TEXTY	= SUBJY + LABH + IV;

  /**
   * Without the recipient box the subject moves to the top; with RAND 10 the text starts at 38 and
   * is 500 - 20 - 16 - 24 - 48 - 40 = 352 high, again ending at 390.
   */
  private static final int TEXTH_WO_ADRESSES = HOEHE - 2 * RAND - 16 - CBH - 2 * LABH - BUTH;
  private static final int SUBJY_WO_ADRESSES = RAND;
  private static final int TEXTY_WO_ADRESSES = SUBJY_WO_ADRESSES + LABH + IV;

  private JTextPane ivBodyArea 		= new JTextPane();
  private JTextField ivSubject 		= new JTextField("");
  private JCheckBox ivWantReceipt 	= new JCheckBox("",false);

  private JList ivAddressList			= null;
  private JScrollPane ivAddressPane 	= null;

  public  MGButton ivAddRecipient 		= null;
  public  MGButton ivRemRecipient 		= null;

  /**
   * Attachment note and payload, set by the export factories after construction. They are copied
   * into every Mail made by makeBriefOhneCheck and stay null otherwise.
   */
  private String ivAttachMessage 	= null;
  private String ivAttachment 	= null;
  /**
   * Set from the send result in actionPerformed; the export factories read it after the modal
   * dialog closes to tell success from failure.
   */
  private boolean ivBriefVersendet 	= false;
  private final boolean ivForExport;
  private boolean ivForReply 	= false;
  private final boolean ivForMouseOwnerMail;
  /**
   * False only in mouse-owner mode; then no recipient list or add/remove buttons are created,
   * which is why those fields can stay null.
   */
  private final boolean ivNeedsAdresses;

  
  /**
   * Holds RecipientRequester.RecInfo entries; it is the address list's data, and OK handling,
   * checkButtons and the export factory all read it.
   */
  private final Vector ivRecInfos = new Vector<Object>();

  private JLabel ivAddressLabel = new JLabel();
  /**
   * Template mail produced in mouse-owner mode instead of sending; createMouseOwnerMail returns
   * it.
   */
  private Mail ivModelMail = null;

  /**
   * Attached to subject and body so that OK is enabled or disabled as the user types.
   */
  private CaretListener ivCaretListener = new CaretListener()
  {
    @Override
	  public void caretUpdate( CaretEvent ce )
    {
      checkButtons();
    }
  };



  /**
   * Opens a non-modal dialog with an empty recipient list, so setVisible returns at once and the
   * dialog sends on its own when OK is pressed.
   */
  public static void createNewMail()
  {
    try
    {
      NewMailRequester nmr = new NewMailRequester( Inspector.getInspector(), null,
        false,null,null,null,false,false);

      nmr.setVisible( true );
    }
    catch( NoGroupsException nge )
    {
      Alert.showAlert( Babel.get("NO_GROUPS_AVAILABLE"), true );
    }
    catch( Exception e )
    {
      Alert.showAlert( Babel.get("MAIL_NOT_SENT"), true );
    }
  }


  /**
   * Prefills a non-modal dialog with the original sender as the fixed sole recipient, a "Re: "
   * subject and the original text quoted below a separator; a null original does nothing.
   */
  public static void createReply( Mail orig )
  {
    if( orig != null )
    {
      try
      {
        NewMailRequester nmr = new NewMailRequester( Inspector.getInspector(), null,
          false,	orig.getString("MAI_SENDER"),
            orig.getString("MAI_SGROUP"),
            (Long) orig.get("MAI_SENDER_ID"),false,false);

        nmr.ivSubject.setText( new StringBuffer("Re: ").append( orig.getString("MAI_SUBJECT") ).toString() );

        String origText = orig.getString("MAI_TEXT");

        // HTML originals stay HTML: the content type is set before setText so the pane parses the
        // markup. The first six characters, the length of "<html>", are dropped so the original's
        // content follows the new opening tag and transcript heading.
        if( origText.toLowerCase().trim().startsWith("<html>") )
        {
          origText.trim();

          nmr.ivBodyArea.setContentType("text/html");
          nmr.ivBodyArea.setText(
            new StringBuffer("<html><br><br>Transcript of original message below<br><br>===================================<br><br>")
            .append(origText.substring(6,origText.length()))
            .toString());
        }
        else
        {
          nmr.ivBodyArea.setContentType("text/plain");
          nmr.ivBodyArea.setText(
            new StringBuffer("\n\nTranscript of original message below\n\n===================================\n\n")
            .append(origText)
            .toString());
        }

        nmr.setVisible( true );
      }
      catch( NoGroupsException nge )
      {
        Alert.showAlert( Babel.get("NO_GROUPS_AVAILABLE"), true );
      }
      catch( Exception e )
      {
        Alert.showAlert( Babel.get("MAIL_NOT_SENT"), true );
      }
    }
  }
  
  
  /**
   * Runs a modal export dialog that allows exactly one recipient outside the user's first group
   * and returns that recipient's group. It returns null when cancelled, when sending failed or on
   * an exception, with an alert for each failure, and defGroupReturnVal if the list does not hold
   * exactly one entry.
   */
  public static String createExportMailAndGetTargetGroup( String attachMessage, String attachment,
    String defGroupReturnVal )
  {
    try
    {
      NewMailRequester nmr = new NewMailRequester( Inspector.getInspector(), attachMessage,
        true,null,null,null,true,false);

      nmr.ivAttachMessage = attachMessage;
      nmr.ivAttachment = attachment;
      // Modal, so this blocks until actionPerformed disposes the dialog; the result fields are
      // read only afterwards.
      nmr.setVisible( true );
      
      if( nmr.ivWarOK == false )
      {
        return null;
      }

      if( nmr.ivBriefVersendet == false )
      {
        Alert.showAlert( Babel.get("ALERTEXPORTFAILED"), true );
        return null;
      }

      if( (nmr.ivRecInfos == null) || (nmr.ivRecInfos.size() != 1) )
      {
        return defGroupReturnVal;
      }

      Object o = nmr.ivRecInfos.firstElement();
      RecipientRequester.RecInfo recInfo = (RecipientRequester.RecInfo) o;

      return recInfo.ivGroup;
    }
    catch( NoGroupsException nge )
    {
      Alert.showAlert( Babel.get("NO_GROUPS_AVAILABLE"), true );
      return null;
    }
    catch( Exception excpt )
    {
      Alert.showAlert( Babel.get("ALERTEXPORTFAILED"), true );
      return null;
    }
  }

  
  /**
   * Modal export dialog with istFuerExport false, so any number of recipients can be chosen,
   * including ones in the user's first group. Returns true only if OK was accepted and
   * ivBriefVersendet is true.
   */
  public static boolean createNonMouseExportMail( Frame sender, String attachMessage, String attachment )
  {
    try
    {
      NewMailRequester nmr = new NewMailRequester( sender, attachMessage,true,null,null,null,false,false);

      nmr.ivAttachMessage = attachMessage;
      nmr.ivAttachment = attachment;
      nmr.setVisible( true );

      if( nmr.ivWarOK && nmr.ivBriefVersendet )
      {
        return true;
      }
    }
    catch( NoGroupsException nge )
    {
      Alert.showAlert( Babel.get("NO_GROUPS_AVAILABLE"), true );
    }
    catch( Exception e )
    {
      Alert.showAlert( Babel.get("ALERTEXPORTFAILED"), true );
    }

    return false;
  }


  /**
   * Shows a modal dialog without a recipient box. On OK a Mail with null receiver is built and
   * returned unsent; on cancel or an exception null is returned.
   */
  public static Mail createMouseOwnerMail( Vector mice )
  {
    try
    {
      NewMailRequester nmr = new NewMailRequester( Inspector.getInspector(),null,
        true,null,null,null,false,true);

      nmr.setVisible( true );
      return ( nmr.ivWarOK ? nmr.ivModelMail : null );
    }
    catch( Exception e )
    {
      Alert.showAlert( Babel.get("MAIL_NOT_SENT"), true );
    }

    return null;
  }



  /**
   * Sets the mode flags, then places the subject, body, receipt checkbox and attachment label,
   * choosing the subject and text rows by whether recipients are needed, and finally builds the
   * recipient box. The modal flag decides whether setVisible blocks the caller.
   */
  private NewMailRequester( Frame sender, String attachMessage, 
                            boolean modal, String receiver, String receiverGroup,
    						Long receiverID, boolean istFuerExport, 
                            boolean forMouseOwnerMail) throws NoGroupsException
  {
    super( sender, BREITE, HOEHE );

    ivForExport = istFuerExport;
    ivForMouseOwnerMail = forMouseOwnerMail;
    ivNeedsAdresses = !forMouseOwnerMail;
    setModal( modal );

    // Only the displayed text is altered here; the factory sets ivAttachMessage separately to the
    // unaltered value.
    if( attachMessage == null )
    {
      attachMessage = "NO ATTACHMENT";
    }
    else
    {
      attachMessage = StringHelper.gSub( attachMessage, "_", " " );
    }

    // Read-only field showing the attachment note above the receipt checkbox.
    JTextField tf = new JTextField( attachMessage );

    tf.setEnabled( false );
    tf.setEditable( false );
    tf.setBackground( Color.lightGray );
    tf.setForeground( Color.black );
    tf.setFont( FontManager.getFont("SSB14") );
    tf.setOpaque( false );

    ivSubject.setFont( FontManager.getFont("SSB14") );
    ivSubject.addCaretListener( ivCaretListener );

    ivWantReceipt.setOpaque( false );

    ivBodyArea.setFont( FontManager.getFont("SSB12") );
    ivBodyArea.setMargin( new Insets(UIDef.getScaled(IV),UIDef.getScaled(IV),
              UIDef.getScaled(IV),UIDef.getScaled(IV)) );
    ivBodyArea.addCaretListener( ivCaretListener );

    JScrollPane jsp = new JScrollPane( ivBodyArea );

    int textYPos = (ivNeedsAdresses ? TEXTY : TEXTY_WO_ADRESSES);
    int textHeight = (ivNeedsAdresses ? TEXTH : TEXTH_WO_ADRESSES);
    int subjectYPos = (ivNeedsAdresses ? SUBJY : SUBJY_WO_ADRESSES);

    addAndApplyBounds( jsp, RAND, textYPos, IWIDTH, textHeight );
    addAndApplyBounds( ivWantReceipt, RAND, CBY, 15, 15 );
    addAndApplyBounds( tf, RAND, LABY, IWIDTH, LABH );
    addAndApplyBounds( ivSubject, RAND + 60, subjectYPos, IWIDTH - 60, LABH );

    // The OK and Cancel buttons come from BasicRequester; only their bounds are set here.
    applyBounds( ivOkButton, RAND, BUTY, BUTOBR, BUTH );
    applyBounds( ivNoButton, BUTCX, BUTY, BUTCBR, BUTH );

    addPermanentLabel( Babel.get("WANTRECEIPT"), RAND + 20, CBY, 15 );
    addPermanentLabel( Babel.get("SUBJECT"), RAND, subjectYPos, LABH );


    if( ivNeedsAdresses )
    {
      ivAddressList = new JList();
      ivAddressPane = new JScrollPane( ivAddressList );

      ivAddRecipient = new MGButton( Babel.get("ADD_RECIPIENT"), "ADDREC" );
      ivRemRecipient = new MGButton( Babel.get("REMOVE_RECIPIENT"), "REMREC" );

      // A reply passes all three sender values, and the recipient is then fixed: the list is
      // disabled and ivForReply keeps add and remove off in checkButtons.
      if( receiver != null && receiverGroup != null && receiverID != null )
      {
        ivRecInfos.add( new RecipientRequester.RecInfo( receiverGroup, receiver, receiverID, false ) );
        ivAddressList.setListData( ivRecInfos );
        ivAddressList.setEnabled( false );
        ivForReply = true;
      }

      // The address list fills all but the bottom 20 pixels, and the two buttons share that strip,
      // with the right one taking any odd pixel; for example, a width of 375 gives 187 and 188.
      JPanel pan = new JPanel( new SimpleLayoutManager()
      {
        @Override
		public void layoutContainer( Container container )
        {
          Dimension d = container.getSize();
          int by = d.height - 20;
          int oh = d.height - 20;
          int lw = d.width / 2;
          int rw = d.width - lw;

          NewMailRequester.this.ivAddressPane.setBounds( 0, 0, d.width, oh );
          NewMailRequester.this.ivAddRecipient.setBounds( 0, by, lw, 20 );
          NewMailRequester.this.ivRemRecipient.setBounds( lw, by, rw, 20 );
        }
      } );

      pan.add( ivAddressPane );
      pan.add( ivAddRecipient );
      pan.add( ivRemRecipient );

      pan.setOpaque( false );

      addAndApplyBounds( new BorderPanel( pan, Babel.get("RECIPIENTS")),
                         RAND, RAND, IWIDTH, ADDRESSHEIGHT );

      ivAddressLabel.setFont( FontManager.getFont("SSB11") );
      ivAddressLabel.setBackground( UIDef.SELECTED_BACKGROUND );

      // One shared label is reused for every cell, showing " name@group ". It is opaque only when
      // selected, so the SELECTED_BACKGROUND color shows just for the selection.
      ivAddressList.setCellRenderer( new ListCellRenderer()
      {
        @Override
		public Component getListCellRendererComponent( JList list,
                                                       Object obj,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean cellHasFocus )
        {
          RecipientRequester.RecInfo recInfo = (RecipientRequester.RecInfo) obj;

          NewMailRequester.this.ivAddressLabel.setText(
            new StringBuffer(" ").append( recInfo.ivName )
                                 .append("@")
                                 .append( recInfo.ivGroup )
                                 .append(" ").toString() );

          NewMailRequester.this.ivAddressLabel.setOpaque(isSelected);

          return NewMailRequester.this.ivAddressLabel;
        }
      } );


      ivAddRecipient.setFont( FontManager.getFont("SSB11") );
      ivRemRecipient.setFont( FontManager.getFont("SSB11") );

      ivAddRecipient.addActionListener( this );
      ivRemRecipient.addActionListener( this );

      // Selection changes switch the remove button on or off.
      ivAddressList.addListSelectionListener(new ListSelectionListener()
      {
        @Override
		public void valueChanged( ListSelectionEvent lse )
        {
          checkButtons();
        }
      } );
    }

    // Runs once so the buttons start in the right state, for example OK disabled while the body is
    // empty.
    checkButtons();
  }
  

  /**
   * OK needs non-blank body text plus, in export mode, exactly one recipient whose group differs
   * from UserManager.getFirstGroup(), or otherwise at least one recipient; mouse-owner mode needs
   * nothing more. Add is off for replies, and in export mode once one recipient exists, which
   * keeps the export list to one entry through the add button. Remove needs a selection and no
   * reply. The null checks cover mouse-owner mode, where these buttons do not exist.
   */
  private void checkButtons()
  {
    boolean enabled = false;

    if( ivNeedsAdresses )
    {
      if( ivRecInfos.isEmpty() == false )
      {
        if( ivForExport )
        {
          if( ivRecInfos.size() == 1 )
          {
            RecipientRequester.RecInfo recInfo =
              (RecipientRequester.RecInfo) ivRecInfos.firstElement();

            if( recInfo.ivGroup.equals( UserManager.getFirstGroup() ) == false )
            {
              enabled = true;
            }
          }
        }
        else
        {
          enabled = true;
        }
      }
    }
    else
    {
      enabled = true;
    }

    if( enabled == true && ivBodyArea.getText().trim().length() == 0 )
    {
      enabled = false;
    }

    ivOkButton.setEnabled( enabled );

    if( ivAddRecipient != null )
    {
      enabled = false;

      if( ivForReply == false )
      {
        if( ivForExport )
        {
          enabled = ivRecInfos.isEmpty();
        }
        else
        {
          enabled = true;
        }
      }

      ivAddRecipient.setEnabled( enabled );
    }

    if( ivRemRecipient != null )
    {
      enabled = false;

      if( ivForReply == false )
      {
        if( ivAddressList.getSelectedIndex() != -1 )
        {
          enabled = true;
        }
      }

      ivRemRecipient.setEnabled( enabled );
    }
  }

    
    /**
     * Dispatches on the command strings of the OK, Cancel, add and remove buttons.
     */
    @Override
	public void actionPerformed( ActionEvent ae )
    {
        if( ae.getActionCommand().equals("OK") )
        {
            if( ivForMouseOwnerMail == false )
            {
                // Returning here leaves the dialog open after the alert so the user can add a
                // recipient.
                if( ivRecInfos.isEmpty() == true )
                {
                    Alert.showAlert(Babel.get("ALERTENTERRECIP"),true);
                    return;
                }
                
                // every recipient must exist before any mail is sent
                for( Object o : ivRecInfos )
                {
                    RecipientRequester.RecInfo recInfo = (RecipientRequester.RecInfo) o;
                    
                    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    
                    // A blocking server round trip with ACTION_CHECK_USER for each recipient, with
                    // the wait cursor shown only around it. A denied answer stops before any mail
                    // is created and leaves the dialog open for correction.
                    ObjectRequest mor =
                    RequestManager.createSendAndGetAnswer(
                    ObjectRequest.ACTION_CHECK_USER,
                    recInfo.ivName,null,recInfo.ivGroup);
                    
                    setCursor( Cursor.getDefaultCursor() );
                    
                    if( mor.isDenied() )
                    {
                        repaint();
                        Alert.showAlert(Babel.get("ALERTRECIPUNKNOWN"),true);
                        return;
                    }
                }
                
                // Set before sending, so a caller sees OK accepted even if sending fails;
                // ivBriefVersendet then gives the outcome.
                ivWarOK = true;
                
                for( Object o : ivRecInfos )
                {
                    RecipientRequester.RecInfo recInfo = (RecipientRequester.RecInfo) o;
                    Mail brief = makeBrief( recInfo.ivName, recInfo.ivGroup, recInfo.ivID );
                    
                    if( brief != null )
                    {
                        // Each call overwrites ivBriefVersendet, so with several recipients it
                        // holds the outcome of the last mail sent; a recipient for which makeBrief
                        // returns null leaves it unchanged.
                        ivBriefVersendet = brief.versendeDich( UserManager.getFirstGroup() );
                    }
                }
            }
            else
            {
                // Mouse-owner mode skips all recipient checks and sending; the built Mail with
                // null receiver is kept for createMouseOwnerMail.
                ivModelMail = makeBriefOhneCheck( null, null, null );
                ivModelMail.set( "MAI_ATTINFO", ivAttachMessage );
                ivModelMail.set( "MAI_ATTACHMENT", ivAttachment );
                ivWarOK = true;
            }
            
            dispose();
        }
        else if( ae.getActionCommand().equals("CANCEL") )
        {
            ivWarOK = false;
            dispose();
        }
        else if( ae.getActionCommand().equals("ADDREC") )
        {
            try
            {
                // The recipient chooser is given ivForExport; only a confirmed, non-null address
                // is used.
                RecipientRequester rr = new RecipientRequester( this, ivForExport );
                
                if( rr.ivWarOK == true )
                {
                    RecipientRequester.RecInfo recInfo = rr.getAddress();
                    
                    if( recInfo != null )
                    {
                        for( Object o : ivRecInfos )
                        {
                            RecipientRequester.RecInfo ri = (RecipientRequester.RecInfo) o;
                            
                            // Duplicates, as judged by RecInfo.equals, are ignored without a
                            // message.
                            if( recInfo.equals( ri ) )
                            {
                                return;
                            }
                        }
                        
                        ivRecInfos.add( recInfo );
                        setListData();
                    }
                }
            }
            catch( NoGroupsException nge )
            {
                Alert.showAlert( Babel.get("NO_GROUPS_AVAILABLE"),true );
            }
        }
        else if( ae.getActionCommand().equals("REMREC") )
        {
            // The list is built from ivRecInfos, so the selected list index is also the vector
            // index.
            int ind = ivAddressList.getSelectedIndex();
            
            if( ind != -1 )
            {
                ivRecInfos.removeElementAt( ind );
                setListData();
            }
        }
    }
    
    
    /**
     * Refreshes the list from ivRecInfos and re-evaluates the buttons, since count and selection
     * affect OK, add and remove.
     */
    private void setListData()
    {
        ivAddressList.setListData( ivRecInfos );
        ivAddressList.repaint();
        checkButtons();
    }
    
    
    /**
     * Returns null unless receiver and group are both non-null and non-blank. The trimmed values
     * are passed on, so " a " in " g " becomes a in g.
     */
    private Mail makeBrief( String receiver, String receiverGroup, Long receiverID )
    {
        Mail brief = null;
        
        if( receiver != null && receiverGroup != null )
        {
            receiver = receiver.trim();
            receiverGroup = receiverGroup.trim();
            
            if( receiver.length() != 0 && receiverGroup.length() != 0 )
            {
                brief = makeBriefOhneCheck( receiver, receiverGroup, receiverID );
            }
        }
        
        return brief;
    }
    
    
    /**
     * Builds the Mail from the current dialog contents without checking the receiver, which is
     * null in mouse-owner mode. An empty subject becomes "no subject", but a subject of only
     * spaces is kept as is.
     */
    private Mail makeBriefOhneCheck( String receiver, String receiverGroup, Long receiverID )
    {
        Mail brief = Mail.getMailFromMeTo( receiver, receiverGroup, receiverID );
        String subject = ivSubject.getText();
        
        if( (subject == null)  || (subject.length() == 0) )
        {
            subject = "no subject";
        }
        
        brief.set("MAI_SUBJECT", subject );
        
        String body = ivBodyArea.getText();
        
        // For HTML bodies, the text from the first "<head>" to the end of the first "</head>" (7
        // characters) is cut out, then newlines are removed via gSub. For example,
        // "<html><head>s</head><body>x</body></html>" becomes "<html><body>x</body></html>". The
        // head search is case-sensitive, so "<HEAD>" stays.
        if( body.toLowerCase().trim().startsWith("<html>") )
        {
            body = body.trim();
            
            int ind1 = body.indexOf("<head>");
            
            if( ind1 != -1 )
            {
                int ind2 = body.indexOf("</head>");
                
                if( ind2 != -1 )
                {
                    if( ind2 > ind1 )
                    {
                        body = new StringBuffer(body.substring(0,ind1)).append( body.substring(ind2+7, body.length()) ).toString();
                    }
                }
            }
            
            body = StringHelper.gSub( body, "\n", "" );
        }
        
        brief.set("MAI_TEXT", body );
        
        // Attachment fields and the receipt flag are copied into every mail; the attachment fields
        // are null in the non-export uses.
        brief.set("MAI_ATTINFO", ivAttachMessage );
        brief.set("MAI_ATTACHMENT", ivAttachment );
        brief.setBoolean("MAI_WANTSREC", ivWantReceipt.isSelected() );
        
        return brief;
    }
    
}
