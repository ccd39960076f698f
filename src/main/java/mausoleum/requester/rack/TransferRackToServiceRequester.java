/*
 * Lets the user bring a rack from another group into service, either as a new rack in a chosen
 * room under a typed name, or by merging it onto an existing rack with the same side, row and
 * column counts that is not yet shared with that group. The constructor lays out an explanatory
 * text and a tab pane, adds each tab only when it has something to offer, then shows itself. Each
 * YES handler builds a space-separated RK_IMPORT_SERVICE command into ivCommand and hides the
 * requester. Each NO button only hides it, so ivCommand stays null unless one of the two import
 * actions completed.
 */
package mausoleum.requester.rack;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.usergroup.RackMerker;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.requester.BasicRequester;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.ui.UIDef;

/** Der Requester zum Auswaehlen, ob ein Rack in den Service soll.
  */

public class TransferRackToServiceRequester extends BasicRequester
{
    private static final long serialVersionUID = 1123L;
//---------------------------------------------------
// Konstante
//---------------------------------------------------
    private static final int BREITE = UIDef.getScaled(600);
    private static final int HOEHE = UIDef.getScaled(400);
    private static final int RAND = UIDef.getScaled(10);
    /**
     * Width between the left and right margins; with unscaled values of 600 and 10 this is 580.
     */
    private static final int INNER_BREITE = BREITE - 2 * RAND;
    private static final int BUT_HEIGHT = UIDef.getScaled(35);
    /**
     * Fixed height of the tab pane; the final dialog height is derived from the stacked
     * components, not from HOEHE.
     */
    private static final int TAB_HEIGHT = UIDef.getScaled(180);
    private static final int LAB_WIDTH = UIDef.getScaled(100);
    private static final int FIELD_WIDTH = UIDef.getScaled(200);
    private static final int LINE_HEIGHT = UIDef.getScaled(24);
//---------------------------------------------------
// public
//---------------------------------------------------
    public long ivServiceRackID = -1;
    public long ivServiceRoomID = -1;
    public String ivTargetName = null;
//---------------------------------------------------
// Instanzvariablen. Typisch fuer Pane 1
//---------------------------------------------------
    private JLabel ivRaumLabel = new JLabel(Babel.get("ROOM"));
    /**
     * Rooms of the user's first group; their order matches ivRaumNamen, so a combo index maps
     * straight back to a Room in doImportNew.
     */
    private Vector ivRaeume = RoomManager.getActualObjects(UserManager.getFirstGroup());
    private Vector ivRaumNamen = new Vector();
    private JComboBox ivRaumCombo = null;
    private JLabel ivNameLabel = new JLabel(Babel.get("NAME"));
    private JTextField ivNameField = new JTextField();
    private MGButton ivOK1 = MGButton.getRequesterButton(Babel.get("YES"));
    private MGButton ivNO1 = MGButton.getRequesterButton(Babel.get("NO"));
//---------------------------------------------------
// Instanzvariablen. Typisch fuer Pane 2
//---------------------------------------------------
    private JLabel ivRackLabel = new JLabel(Babel.get("RACK"));
    /**
     * Kept parallel to ivRackNamen so the selected combo index picks the matching Rack in
     * doImportExisting.
     */
    private Vector ivRacks = new Vector();
    private Vector ivRackNamen = new Vector();
    private JComboBox ivRackCombo = null;
    private MGButton ivOK2 = MGButton.getRequesterButton(Babel.get("YES"));
    private MGButton ivNO2 = MGButton.getRequesterButton(Babel.get("NO"));
//---------------------------------------------------
// Instanzvariablen. Gemeinsam
//---------------------------------------------------
    private final String ivGruppe;
    private final RackMerker ivRackMerker;
    /**
     * Holds the name of every rack of the first group, gathered before the dimension filters, so a
     * new name is checked against all racks and not only the matching ones.
     */
    private final HashSet ivRackNamesSoFar = new HashSet();
//---------------------------------------------------
// public
//---------------------------------------------------
    public String ivCommand = null;
//---------------------------------------------------
// Konstruktor
//---------------------------------------------------
    /** Liefert einen neuen Requester zu gegebener Gruppe und Rack-Merker.
      * @param gruppe die Gruppe, aus der das Rack kommt
      * @param merker die Angaben zum Rack in der Gruppe
      */
    public TransferRackToServiceRequester(String gruppe, RackMerker merker)
      {
        // Starts at BREITE by HOEHE; the inner size is reset once the real content height is
        // known.
        super(Inspector.getInspector(), BREITE, HOEHE);

        ivGruppe = gruppe;
        ivRackMerker = merker;
//-----------------
// Text
//-----------------
        int y = RAND;

        // The wrap component gets the inner width and a provisional height so generateElements can
        // measure how tall the wrapped text really is.
        TextWrapComponent twc = new TextWrapComponent(Babel.get("RACK_IMPORT_OPTIONS"), FontManager.getFont("SSB16"));
        twc.setOrientation(1112);
        twc.setSize(INNER_BREITE, 100);
        twc.generateElements();

        // Measured text height plus a small padding; y then moves past it and one margin.
        int h = twc.getNecessaryHeight() + UIDef.getScaled(5);
        addAndApplyBounds(twc, RAND, y, INNER_BREITE, h);
        y += h + RAND;
//-----------------
// TabPane
//-----------------
        JTabbedPane tabbedPane = new JTabbedPane();
        addAndApplyBounds(tabbedPane, RAND, y, INNER_BREITE, TAB_HEIGHT);
        // After this step y is the total content height, which is used as the inner height of the
        // dialog.
        y += TAB_HEIGHT + RAND;
//-----------------
// Auf den Punkt praezisieren
//-----------------
        setInnerSize(BREITE, y);
//-----------------
// Raeume durchgehen
//-----------------
        Iterator iter = ivRaeume.iterator();

        // Browse names are added in iteration order, keeping them index-aligned with ivRaeume.
        while(iter.hasNext())
          {
            Room room = (Room)iter.next();
            ivRaumNamen.addElement(room.getBrowseName());
          }
//---------------------------------------------------
// Neues Rack
// WENN es ueberhaupt Raeume gibt.
//---------------------------------------------------
        if(!ivRaumNamen.isEmpty())
          {
            // The combo exists only when there are rooms; otherwise the new-rack tab is never
            // added and doImportNew cannot be triggered.
            ivRaumCombo = new JComboBox(ivRaumNamen);
            // Prefills the name the rack has in the source group.
            ivNameField.setText(ivRackMerker.ivNameInGroup);

            JPanel panel = new RequesterPane(new SimpleLayoutManager()
                {
                    public void layoutContainer(Container container)
                      {
                        Dimension d = container.getSize();

                        final int r = UIDef.INNER_RAND;
                        final int nw = LAB_WIDTH + r + FIELD_WIDTH;
                        final int nh = LINE_HEIGHT + r + LINE_HEIGHT + UIDef.RAND + BUT_HEIGHT;
                        // Centres the two rows plus buttons in the panel; for example a panel 260
                        // pixels wider than nw gives xoff = 130.
                        final int xoff = (d.width - nw) / 2;
                        final int yoff = (d.height - nh) / 2;
                        int x1 = xoff;
                        int x2 = x1 + LAB_WIDTH + r;
                        int y = yoff;
                        ivRaumLabel.setBounds(x1, y, LAB_WIDTH, LINE_HEIGHT);
                        ivRaumCombo.setBounds(x2, y, FIELD_WIDTH, LINE_HEIGHT);
                        y += LINE_HEIGHT + r;
                        ivNameLabel.setBounds(x1, y, LAB_WIDTH, LINE_HEIGHT);
                        ivNameField.setBounds(x2, y, FIELD_WIDTH, LINE_HEIGHT);
                        y += LINE_HEIGHT + UIDef.RAND;

                        // Splits the row width minus the gap between both buttons, the right one
                        // taking any odd pixel: nw - r = 301 gives blw 150 and brw 151.
                        int blw = (nw - r) / 2;
                        int brw = nw - r - blw;
                        int x = xoff;

                        ivOK1.setBounds(x, y, blw, BUT_HEIGHT);
                        x += blw + r;
                        ivNO1.setBounds(x, y, brw, BUT_HEIGHT);
                      }
                });
            panel.add(ivRaumLabel);
            panel.add(ivRaumCombo);
            panel.add(ivNameLabel);
            panel.add(ivNameField);
            panel.add(ivOK1);
            panel.add(ivNO1);

            // Re-checks the name on every caret change, which covers each keystroke and paste.
            ivNameField.addCaretListener(new CaretListener()
                {
                    public void caretUpdate(CaretEvent event)
                      {
                        checkImportOK1();
                      }
                });
            // At this point ivRackNamesSoFar is still empty, so only emptiness is checked; the
            // duplicate check comes with the later checkImportOK1 call.
            ivOK1.setEnabled(ivNameField.getText().trim().length() != 0);

            ivOK1.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                      {
                        doImportNew();
                      }
                });
            ivNO1.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                      {
                        setVisible(false);
                      }
                });

            tabbedPane.addTab(Babel.get("SEL_IMPORT_NEW"), panel);
          }
//---------------------------------------------------
// Vorhandenes Rack
// Nur Racks, die nicht schon mit der Gruppe geteilt sind
// und die gleiche Kaefiggroesse haben.
// WENN es ueberhaupt solche gibt.
//---------------------------------------------------
        Enumeration rackEnum = RackManager.cvInstance.getActualObjectEnumeration(UserManager.getFirstGroup());

        while(rackEnum.hasMoreElements())
          {
            Rack rack = (Rack)rackEnum.nextElement();

            // Collected before the filters below so the name check sees every rack, including
            // those skipped here.
            ivRackNamesSoFar.add(rack.getName());
            // A missing attribute counts as 0, so a rack without dimensions only matches a merker
            // whose value is also 0.
            if(rack.getInt("RCK_SIDES", 0) != ivRackMerker.ivSides)
                continue;
            if(rack.getInt("RCK_ROWS", 0) != ivRackMerker.ivRows)
                continue;
            if(rack.getInt("RCK_COLUMNS", 0) != ivRackMerker.ivColumns)
                continue;
            // Racks already shared with the source group are left out.
            if(rack.getSharedGroups().contains(gruppe))
                continue;

            ivRacks.add(rack);
            ivRackNamen.add(rack.getBrowseName());
          }
        if(!ivRackNamen.isEmpty())
          {
            ivRackCombo = new JComboBox(ivRackNamen);

            JPanel panel = new RequesterPane(new SimpleLayoutManager()
                {
                    public void layoutContainer(Container container)
                      {
                        Dimension d = container.getSize();

                        final int r = UIDef.INNER_RAND;
                        final int nw = LAB_WIDTH + r + FIELD_WIDTH;
                        // Only one label row plus the button row, so the block is shorter than in
                        // the new-rack tab.
                        final int nh = LINE_HEIGHT + UIDef.RAND + BUT_HEIGHT;
                        final int xoff = (d.width - nw) / 2;
                        final int yoff = (d.height - nh) / 2;
                        int x1 = xoff;
                        int x2 = x1 + LAB_WIDTH + r;
                        int y = yoff;
                        ivRackLabel.setBounds(x1, y, LAB_WIDTH, LINE_HEIGHT);
                        ivRackCombo.setBounds(x2, y, FIELD_WIDTH, LINE_HEIGHT);
                        y += LINE_HEIGHT + UIDef.RAND;

                        int blw = (nw - r) / 2;
                        int brw = nw - r - blw;
                        int x = xoff;

                        ivOK2.setBounds(x, y, blw, BUT_HEIGHT);
                        x += blw + r;
                        ivNO2.setBounds(x, y, brw, BUT_HEIGHT);
                      }
                });
            panel.add(ivRackLabel);
            panel.add(ivRackCombo);
            panel.add(ivOK2);
            panel.add(ivNO2);

            ivOK2.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                      {
                        doImportExisting();
                      }
                });
            ivNO2.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                      {
                        setVisible(false);
                      }
                });

            tabbedPane.addTab(Babel.get("SEL_IMPORT_EXISTING"), panel);
          }

        // Runs after all rack names are known, so a prefilled name that equals an existing rack
        // starts with YES disabled.
        checkImportOK1();

        // The requester is shown as the last step of construction.
        setVisible(true);
      }
//---------------------------------------------------
// Sonstiges
//---------------------------------------------------
    private void checkImportOK1()
      {
        // Compares the trimmed text against existing names by exact, case-sensitive set lookup; OK
        // needs a non-empty name that is not already taken.
        String testName = ivNameField.getText().trim();

        ivOK1.setEnabled(testName.length() != 0 && !ivRackNamesSoFar.contains(testName));
      }
//---------------------------------------------------
// Action
//---------------------------------------------------
    private void doImportNew()
      {
        // The combo index is also the index into ivRaeume, since both lists were filled in the
        // same order.
        Room room = (Room)ivRaeume.elementAt(ivRaumCombo.getSelectedIndex());
        String name = ivNameField.getText().trim();

        // Fields in order: keyword, Base64 group, rack ID in the group, -1 meaning no existing
        // service rack, target room ID, Base64 new name.
        StringBuffer msb = new StringBuffer("RK_IMPORT_SERVICE");
        msb.append(" ").append(Base64Manager.encodeBase64(ivGruppe));
        msb.append(" ").append(ivRackMerker.ivIDInGroup);
        msb.append(" ").append(-1L);
        msb.append(" ").append(room.getID());
        msb.append(" ").append(Base64Manager.encodeBase64(name));
        ivCommand = msb.toString();

        setVisible(false);
      }
//---------------------------------------------------
    private void doImportExisting()
      {
        Rack serviceRack = (Rack)ivRacks.elementAt(ivRackCombo.getSelectedIndex());
        // A rack without an occupancy array is treated as fully free, sized from the merker's
        // dimensions.
        boolean[] serviceOccupied = (boolean[])serviceRack.get("RCK_OCC");
        if(serviceOccupied == null)
            serviceOccupied = new boolean[ivRackMerker.ivSides * ivRackMerker.ivRows * ivRackMerker.ivColumns];

        // Missing group cage data likewise counts as no occupied positions.
        boolean[] groupOccupied = ivRackMerker.ivGroupCages;
        if(groupOccupied == null)
            groupOccupied = new boolean[ivRackMerker.ivSides * ivRackMerker.ivRows * ivRackMerker.ivColumns];

        int doubleOccupieds = 0;
        // Counts cage positions occupied in both the group rack and the service rack; for example
        // overlaps at two positions give 2.
        for(int i = 0;i < groupOccupied.length;i++)
          {
            if(groupOccupied[i] && serviceOccupied[i])
                doubleOccupieds += 1;
          }
        // On overlap the conflict dialog shows both layouts; if it was not confirmed the method
        // returns with ivCommand unchanged and the requester still open.
        if(doubleOccupieds != 0)
          {
            RackConflictDialog rcd = new RackConflictDialog(this, ivRackMerker.ivSides, ivRackMerker.ivRows, ivRackMerker.ivColumns, serviceOccupied, groupOccupied);
            if(!rcd.ivWarOK)
                return;
          }

        // Same layout as the new-rack command, but with the chosen service rack ID and -1 in place
        // of the room, and a fixed filler text in the name slot so the command keeps six fields.
        StringBuffer msb = new StringBuffer("RK_IMPORT_SERVICE");
        msb.append(" ").append(Base64Manager.encodeBase64(ivGruppe));
        msb.append(" ").append(ivRackMerker.ivIDInGroup);
        msb.append(" ").append(serviceRack.getID());
        msb.append(" ").append(-1L);
        msb.append(" ").append(Base64Manager.encodeBase64("Brauchen wir nicht"));
        ivCommand = msb.toString();

        setVisible(false);
      }
//---------------------------------------------------
// Faulheitsmethoden
//---------------------------------------------------
    public boolean okAndNoWanted()
      {
        // Returns false, as does onlyOKWanted; the buttons used here are created and placed per
        // tab by the constructor.
        return false;
      }
//---------------------------------------------------
    public boolean onlyOKWanted()
      {
        return false;
      }
//---------------------------------------------------
// Mem
//---------------------------------------------------
    public void dispose()
      {
        // Only delegates; no resources of its own are released here.
        super.dispose();
      }
  }
