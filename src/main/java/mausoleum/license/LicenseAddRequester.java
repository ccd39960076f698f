/*
 * Shows a dialog for entering a new license and, if it is confirmed, sends a single
 * space-separated LIC_NEW command for the user's first group. getNewLicense checks the client
 * role, builds the dialog and reads its fields once setVisible returns. Until then, the button and
 * list listeners write the picked dates, colour and ticked user IDs into instance fields. Every
 * caret event in the name, holder and count fields calls adaptButtons, which enables the OK
 * button.
 */
package mausoleum.license;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MGButton;
import mausoleum.gui.documents.PureIntegerDocument;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.color.ColorRequester;
import mausoleum.ui.UIDef;

/**
 * Requester for adding a license
 */
public class LicenseAddRequester extends BasicRequester {

   private static final long serialVersionUID = 14564486135L;

   private static final int RAND        = UIDef.RAND;
   private static final int INNER_RAND  = UIDef.INNER_RAND;

   private static final int LABEL_WIDTH = 140;
   private static final int FIELD_WIDTH = 280;
   private static final int SBUTT_WIDTH = 24;
   private static final int R_WIDTH = 250;

   /**
    * Column layout: X1 holds labels and X2 holds inputs. X3 places each "..." button right after a
    * half-width field, at 256 to 256+24=280, so it ends exactly at FIELD_WIDTH. X4 starts the user
    * list column.
    */
   private static final int X1 = RAND;
   private static final int X2 = X1 + LABEL_WIDTH + INNER_RAND;
   private static final int HALB_FIELD_WIDTH = 256;
   private static final int X3 = X2 + HALB_FIELD_WIDTH;
   private static final int X4 = X2 + FIELD_WIDTH + RAND;

   /**
    * Inner width covers the label, field and right-hand list columns with their gaps; BREITE adds
    * RAND on each side.
    */
   private static final int IBREITE = LABEL_WIDTH + INNER_RAND + FIELD_WIDTH + RAND + R_WIDTH;
   private static final int BREITE  = RAND + IBREITE + RAND;

   private static final int LINE_HEIGHT = 24;
   private static final int BIG_BUT_HEIGHT = 34;
   private static final int ANZ_LINES = 7;
   /**
    * Seven rows of 24 pixels with six INNER_RAND gaps between them, giving 168 + 6*INNER_RAND; the
    * user list gets this height so it lines up with the input rows.
    */
   private static final int FIELD_HEIGHT = ANZ_LINES * LINE_HEIGHT + (ANZ_LINES-1)*INNER_RAND;
   private static final int DESC_HEIGHT = 120;
   /**
    * Vertical stack: the input rows, then the description box, then the OK button, with margins
    * between.
    */
   private static final int HOEHE = RAND + FIELD_HEIGHT + INNER_RAND + DESC_HEIGHT + RAND + BIG_BUT_HEIGHT + RAND;

   public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);

   private JTextField ivNameField = new JTextField();
   private JComboBox  ivTypeCombo = new JComboBox(new String[] {
         Babel.get("LIC_MOUSE_LICENSE"),
         Babel.get("LIC_LINE_LICENSE")
   });
   private JTextField ivHolderField = new JTextField();
   private JTextField ivStartDateField = new JTextField();
   private JTextField ivEndDateField = new JTextField();
   private KomfortTextField ivMaxMouseCountField = new KomfortTextField();
   private JTextArea ivDescArea = new JTextArea();
   private JLabel ivColorLabel  = new JLabel();
   private JLabel ivListLabel   = new JLabel();
   /**
    * These stay null until a date is picked; getNewLicense then sends -1 for a missing date.
    */
   private Date ivStartDate = null;
   private Date ivEndDate   = null;
   private Color ivColor    = Color.white;
   /**
    * Users offered in the list; ivWantedUserIDs holds the IDs of those currently ticked, and every
    * listed user starts ticked.
    */
   Vector ivPotentialUsers  = new Vector();
   HashSet ivWantedUserIDs  = new HashSet();

   /**
    * Re-evaluates the ok button whenever a text field changes
    */
   private CaretListener ivCaretListener = new CaretListener() {
      // Runs on every caret move, including plain cursor moves, so the OK state stays current.
      public void caretUpdate(CaretEvent arg0) {
         adaptButtons();
      }
   };

   /**
    * Get a new license
    */
   public static void getNewLicense(Frame sender) {

      // For any other client role the method returns without showing anything.
      if(MausoleumClient.isRegularOrTGService() ||
         MausoleumClient.isHeadOfService()) {

         LicenseAddRequester lar = new LicenseAddRequester(sender);
         lar.setVisible(true);

         // The command is built only when ivWarOK is true after the dialog has closed.
         if(lar.ivWarOK) {
            StringBuffer msb = new StringBuffer();
            // Token order is LIC_NEW, name, holder, start, end, count, users, comment, colour and
            // type.
            msb.append("LIC_NEW").append(" ");

            // Base64 output contains no spaces, so a name or holder with spaces still yields
            // exactly one token.
            msb.append(Base64Manager.encodeBase64(lar.ivNameField.getText().trim())).append(" ");
            msb.append(Base64Manager.encodeBase64(lar.ivHolderField.getText().trim())).append(" ");

            if(lar.ivStartDate == null) {
               msb.append("-1 ");
            } else {
               // Milliseconds divided by 86400000 gives whole days since the epoch, e.g.
               // 1970-01-03 12:00 UTC gives 2. 24*3600*1000 fits in an int.
               msb.append(lar.ivStartDate.getTime()/(24*3600*1000)).append(" ");
            }

            if(lar.ivEndDate == null) {
               msb.append("-1 ");
            } else {
               msb.append(lar.ivEndDate.getTime()/(24*3600*1000)).append(" ");
            }

            // adaptButtons keeps OK disabled unless this value is above zero.
            msb.append(lar.ivMaxMouseCountField.getInt(0)).append(" ");

            // IDs are joined with "|", e.g. {5, 9} gives "5|9" in HashSet iteration order, which
            // is unspecified; with no ticked users the token is empty, leaving two adjacent
            // spaces.
            StringBuffer usb = new StringBuffer();

            Iterator iter = lar.ivWantedUserIDs.iterator();

            while(iter.hasNext()) {
               Long lid = (Long)iter.next();

               if(usb.length() != 0) {
                  usb.append("|");
               }

               usb.append(lid.longValue());
            }

            msb.append(usb.toString()).append(" ");

            String comment = lar.ivDescArea.getText().trim();

            // An empty comment likewise leaves an empty token between two spaces.
            if(comment.length()!=0) {
               msb.append(Base64Manager.encodeBase64(comment));
            }

            msb.append(" ");
            msb.append(CommandManagerExecutive.convertColor(lar.ivColor));

            msb.append(" ");

            // The first combo entry is the mouse license, sent as 0; anything else is sent as 1.
            msb.append(lar.ivTypeCombo.getSelectedIndex()==0?"0":"1");

            // The server's answer is not examined.
            RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), UserManager.getFirstGroup());
         }
      }
   }

   /**
    * Private constructor
    *
    * @param sender
    */
   private LicenseAddRequester(Frame sender) {
      super(sender,BREITE,HOEHE);

      setTitle(Babel.get("LIC_NEW_LICENSE"));
      // y moves down one row at a time; labels sit 2 pixels lower than their inputs.
      int y = RAND;

      addPermanentLabel(Babel.get("NAME"),X1,y+2,LINE_HEIGHT);

      ivNameField.setFont(FontManager.getFont("SSB14"));
      ivNameField.addCaretListener(ivCaretListener);

      addAndApplyBounds(ivNameField,X2,y,FIELD_WIDTH,LINE_HEIGHT);
      y+= LINE_HEIGHT+INNER_RAND;
      addPermanentLabel(Babel.get("LIC_LICENSE_TYPE"),X1,y+2,LINE_HEIGHT);
      ivTypeCombo.setFont(FontManager.getFont("SSB14"));
      addAndApplyBounds(ivTypeCombo,X2,y,FIELD_WIDTH,LINE_HEIGHT);

      y+= LINE_HEIGHT+INNER_RAND;

      addPermanentLabel(Babel.get("LIC_HOLDER"),X1,y+2,LINE_HEIGHT);

      ivHolderField.setFont(FontManager.getFont("SSB14"));
      ivHolderField.addCaretListener(ivCaretListener);

      addAndApplyBounds(ivHolderField,X2,y,FIELD_WIDTH,LINE_HEIGHT);

      y+= LINE_HEIGHT+INNER_RAND;
      addPermanentLabel(Babel.get("LIC_STARTDATE"),X1,y+2,LINE_HEIGHT);

      ivStartDateField.setFont(FontManager.getFont("SSB14"));
      // The date fields are disabled, so a date can only come from the "..." button; they have no
      // caret listener because dates do not affect OK.
      ivStartDateField.setEnabled(false);
      ivStartDateField.setOpaque(false);
      ivStartDateField.setBorder(new LineBorder(Color.black));
      addAndApplyBounds(ivStartDateField,X2,y,HALB_FIELD_WIDTH,LINE_HEIGHT);

      MGButton but = new MGButton("...");
      but.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The calendar opens with no preset date; if it returns null, the earlier date is
            // kept.
            Date d = CalendarRequester.getDate(Inspector.getInspector(),(Date)null,null);

            if(d != null) {
               ivStartDate = d;
               ivStartDateField.setText(new StringBuffer(" ").append(DATE_FORMAT.format(d)).append(" ").toString());
            }
         }
      });
      addAndApplyBounds(but,X3,y,SBUTT_WIDTH,LINE_HEIGHT);

      y+= LINE_HEIGHT+INNER_RAND;
      addPermanentLabel(Babel.get("LIC_ENDDATE"),X1,y+2,LINE_HEIGHT);

      ivEndDateField.setFont(FontManager.getFont("SSB14"));
      ivEndDateField.setEnabled(false);
      ivEndDateField.setOpaque(false);
      ivEndDateField.setBorder(new LineBorder(Color.black));
      addAndApplyBounds(ivEndDateField,X2,y,HALB_FIELD_WIDTH,LINE_HEIGHT);

      but = new MGButton("...");
      but.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Date d = CalendarRequester.getDate(Inspector.getInspector(),(Date)null,null);

            if(d != null) {
               ivEndDate = d;
               ivEndDateField.setText(new StringBuffer(" ").append(DATE_FORMAT.format(d)).append(" ").toString());
            }
         }
      });
      addAndApplyBounds(but,X3,y,SBUTT_WIDTH,LINE_HEIGHT);

      y+= LINE_HEIGHT+INNER_RAND;
      addPermanentLabel(Babel.get("LIC_MOUSECOUNT"),X1,y+2,LINE_HEIGHT);
      ivMaxMouseCountField.setDocument(new PureIntegerDocument(ivMaxMouseCountField));
      ivMaxMouseCountField.setFont(FontManager.getFont("SSB14"));
      ivMaxMouseCountField.addCaretListener(ivCaretListener);
      addAndApplyBounds(ivMaxMouseCountField,X2,y,FIELD_WIDTH,LINE_HEIGHT);

      y+= LINE_HEIGHT+INNER_RAND;
      addPermanentLabel(Babel.get("LIC_COLOR"),X1,y+2,LINE_HEIGHT);

      // The swatch shows the current colour, which starts as white.
      ivColorLabel.setBackground(ivColor);
      ivColorLabel.setOpaque(true);
      ivColorLabel.setBorder(new LineBorder(Color.black));
      addAndApplyBounds(ivColorLabel,X2,y,HALB_FIELD_WIDTH,LINE_HEIGHT);

      but = new MGButton("...");
      but.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The colour picker starts from the current colour; if it returns null, that colour is
            // kept.
            Color c = ColorRequester.getNewColor(ivColor,true);

            if(c != null) {
               ivColor = c;
               ivColorLabel.setBackground(c);
            }
         }
      });
      addAndApplyBounds(but,X3,y,SBUTT_WIDTH,LINE_HEIGHT);

      y+= LINE_HEIGHT+INNER_RAND;

      ivDescArea.setBorder(new EmptyBorder(4,4,4,4));
      ivDescArea.setWrapStyleWord(true);
      ivDescArea.setLineWrap(true);
      ivDescArea.setFont(FontManager.getFont("SSB11"));
      BorderPanel mbp = new BorderPanel(new JScrollPane(ivDescArea),Babel.get("DESCRIPTION"));
      addAndApplyBounds(mbp,X1,y,IBREITE,DESC_HEIGHT);

      y+= DESC_HEIGHT+RAND;
      // OK starts disabled because name and holder are still empty.
      ivOkButton.setEnabled(false);
      applyBounds(ivOkButton,RAND,y,IBREITE,BIG_BUT_HEIGHT);

      Vector allUsers = UserManager.getActualAndVisibleObjects(UserManager.getFirstGroup());

      Iterator iter = allUsers.iterator();

      while(iter.hasNext()) {
         User user = (User)iter.next();

         // Only users with the normal privilege but not the ALWAYS variant are listed.
         if(Privileges.hasPrivilege(user,"ADD_LICENSE_TO_MOUSE") && !Privileges.hasPrivilege(user,"ADD_LICENSE_TO_MOUSE_ALWAYS")) {
            ivPotentialUsers.add(user);
            // IDs are later cast to Long, both in the mouse handler and in getNewLicense.
            ivWantedUserIDs.add(user.get("IDO_ID"));
         }
      }

      JList list = new JList(ivPotentialUsers);

      JPanel mp = new JPanel(new BorderLayout());
      mp.add("Center", new JScrollPane(list));

      mbp = new BorderPanel(mp,Babel.get("LIC_USERS"));
      // The list sits at the top of the right column, with the same height as the input rows.
      addAndApplyBounds(mbp,X4,RAND,R_WIDTH,FIELD_HEIGHT);

      // One label is reused as the renderer for every cell; each call resets its icon and text.
      ivListLabel.setFont(FontManager.getFont("SSB12"));

      list.setCellRenderer(new ListCellRenderer() {
         public Component getListCellRendererComponent(JList rlist, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            User user = (User)value;

            // The tick shows membership in ivWantedUserIDs, not list selection; isSelected is
            // ignored.
            if(ivWantedUserIDs.contains(user.get("IDO_ID"))) {
               ivListLabel.setIcon(ImageProvider.HAKEN_ICON);
            } else {
               ivListLabel.setIcon(ImageProvider.EMPTY_HAKEN_ICON);
            }

            ivListLabel.setText(new StringBuffer(" ").append(user.getBrowseName()).append(" ").toString());

            return ivListLabel;
         }
      });
      // A press toggles the currently selected user's ID in or out of the wanted set.
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            JList jlist = (JList)e.getSource();

            int sind = jlist.getSelectedIndex();

            // The guard skips the case of no selection, where the index is -1.
            if(sind >= 0 && sind < ivPotentialUsers.size()) {
               User user = (User)ivPotentialUsers.elementAt(sind);
               Long id = (Long)user.get("IDO_ID");

               if(ivWantedUserIDs.contains(id)) {
                  ivWantedUserIDs.remove(id);
               } else {
                  ivWantedUserIDs.add(id);
               }

               // Repaint so the renderer redraws the tick icons from the updated set.
               jlist.repaint();
            }
         }
      });
   }

   /**
    * We adapt the buttons after the contents of the text fields changed
    */
   private void adaptButtons() {
      // name and holder must be filled and the mouse count must be positive

      boolean ok = true;

      // Once one check fails, the later ones are skipped.
      if(ok && ivNameField.getText().trim().length() == 0) {
         ok = false;
      }

      if(ok && ivHolderField.getText().trim().length() == 0) {
         ok = false;
      }

      // An empty, zero or negative count keeps OK disabled.
      if(ok && ivMaxMouseCountField.getInt(0) <= 0) {
         ok = false;
      }

      ivOkButton.setEnabled(ok);
   }
}
