/*
 * Shows the plug dates of the mice handed over by the inspector in a table with three buttons
 * below it, and turns button clicks into text commands sent through InspectorCommandSender. adapt
 * is the entry point: it keeps the given mice in ivMaeuse, fills the table with the dates
 * MousePlugDateObject.addPlugDates collects for each mouse, and decides which buttons are enabled.
 * actionPerformed and objectLeftServiceRoom later read that same stored Vector, while valueChanged
 * enables deletion from the table selection. The constructor registers the panel as an object
 * store consumer with type 1 so that it hears when a shown mouse leaves.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.factsheets.FactSheetMouse;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.AllgUtils;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.MousePlugDateObject;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.Mouse;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.tables.models.MTPlugDate;
import mausoleum.ui.UIDef;

public class MousePlugDatePanel extends RequesterPane
                                   implements LayoutManager, ActionListener,
                                              ListSelectionListener,
                                              ObjectConsumer, IPTabPanel
{
	private static final long serialVersionUID = 6987705981716935926L;
	/**
	 * RAND is both the outer margin and the gap between the table and buttons; BUT_HEIGHT is the
	 * height of the button row, both in scaled pixels.
	 */
	private final static int  RAND       = UIDef.getScaled(6);
  private final static int  BUT_HEIGHT = UIDef.getScaled(20);

  private final MGButton  ivAddButton  = MGButton.getInspectorActionButton(Babel.get("ADD_PLUG_DATE"),  "ADD_PLUG_DATE");
  private final MGButton  ivDelButton  = MGButton.getInspectorActionButton(Babel.get("DEL_PLUG_DATE"),  "DEL_PLUG_DATE");
  private final MGButton  ivReportButton  = MGButton.getInspectorActionButton(Babel.get("PLUG_REPORT"),  "PLUG_REPORT");

  /**
   * Holds the very Vector passed to adapt, not a copy, so clearing it in objectLeftServiceRoom
   * also empties the caller's Vector.
   */
  private Vector          ivMaeuse       = null;

  private MTPlugDate      ivPlugDateTable = new MTPlugDate();

  // cached class of Mouse, resolved lazily
  static Class            mouseClass;

  public MousePlugDatePanel()
  {
    super(null, "inspectorBack");

    // The panel is its own LayoutManager, so layoutContainer alone places the children and the
    // add/remove layout callbacks can stay empty.
    setLayout(this);
    ivPlugDateTable.getSelectionModel().addListSelectionListener(this);
    add(ivPlugDateTable.ivScrollPane);

    add(ivAddButton);
    add(ivDelButton);
    add(ivReportButton);

    ivAddButton.addActionListener(this);
    ivDelButton.addActionListener(this);
    ivReportButton.addActionListener(this);

    // Add and delete wait for adapt and valueChanged to enable them; the report button keeps the
    // state it was created with.
    ivAddButton.setEnabled(false);
    ivDelButton.setEnabled(false);

    ObjectStoreClient.addConsumer(this, 1);
  }

  public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
  {
    ivMaeuse = idObjects;

    Vector dates = new Vector();
    if (idObjects != null && !idObjects.isEmpty())
    {
      Iterator iter = idObjects.iterator();
      while (iter.hasNext())
      {
        MousePlugDateObject.addPlugDates( (Mouse) iter.next(), dates);
      }
    }
    ivPlugDateTable.setObjects(dates);

    //
    // Buttons setzen
    //
    boolean addEnabled = false;
    // Report needs any mouse with sex 1; add needs exactly one mouse with sex 2 that
    // areMiceTouchable accepts. With two mice, add stays false whatever their sex.
    boolean plugReportEnabled = false;
    if (ivMaeuse != null)
    {
      Iterator iter = ivMaeuse.iterator();
      while (iter.hasNext())
      {
        Mouse mouse = (Mouse)iter.next();
        if (mouse.getSex() == 1)
          plugReportEnabled = true;
        if (mouse.getSex() == 2 && ivMaeuse.size() == 1)
          addEnabled = Mouse.areMiceTouchable( ivMaeuse);
      }
    }
    // Add also needs a common group. Since the flag is combined with &=, an empty or null list
    // still ends with add disabled.
    addEnabled &= (IDObject.commonGroup(ivMaeuse) != null);
    ivReportButton.setEnabled(plugReportEnabled);
    ivAddButton.setEnabled(addEnabled);
    // Delete stays off after a reload until valueChanged sees exactly one selected row.
    ivDelButton.setEnabled(false);
  }

  public void actionPerformed(ActionEvent e)
  {
    String comm = e.getActionCommand();
    if (comm.equals("ADD_PLUG_DATE"))
    {
      if (ivMaeuse != null && ivMaeuse.size() == 1)
      {
        Mouse mouse = (Mouse) ivMaeuse.firstElement();
        if (mouse.getSex() == 2)
        {
          Date datum = CalendarRequester.getDate(Inspector.getInspector());
          if (datum != null)
          {
            // Builds the service room tag followed by "MSADDPLUGDATE <mouse id> <days>", where the
            // days come from MyDate.getTage on the picked date's milliseconds, and sends it to the
            // mouse's group.
            StringBuilder msb = new StringBuilder();
            msb.append(CommandManagerExecutive.getServiceRoomTag(mouse, ""));
            msb.append("MSADDPLUGDATE").append(" ");
            msb.append(mouse.getID()).append(" ");
            msb.append(MyDate.getTage(datum.getTime()));
            InspectorCommandSender.executeCommand(msb.toString(), mouse.getGroup());
          }
        }
      }
    }
    else if (comm.equals("DEL_PLUG_DATE"))
    {
      Vector selecteds = ivPlugDateTable.getSelectedObjects();
      if (selecteds != null && selecteds.size() == 1)
      {
        MousePlugDateObject mpo = (MousePlugDateObject) selecteds.firstElement();

        // For the current plug alert a second line "MSPLUGD <id> 0 0" follows a newline, so the
        // removal and this line go out in one executeCommand call; other rows send only the
        // removal.
        if (mpo.ivIsCurrentPlugAlert)
        {
          if (Alert.showAlert(Babel.get("DOYOUWANNADELETEACTUALPLUGALERT"), false))
          {
            StringBuffer msb = new StringBuffer();
            msb.append("MSREMPLUGDATE").append(" ");
            msb.append(mpo.ivMouseID).append(" ");
            msb.append(mpo.ivDatum);
            msb.append("\n");
            msb.append("MSPLUGD").append(" ");
            msb.append(mpo.ivMouseID).append(" 0 0");

            InspectorCommandSender.executeCommand(msb.toString(), mpo.ivGroup);
          }
        }
        else
        {
          if (Alert.showAlert(Babel.get("DOYOUWANNADELETEPLUGDTE"), false))
          {
            StringBuffer msb = new StringBuffer();
            msb.append("MSREMPLUGDATE").append(" ");
            msb.append(mpo.ivMouseID).append(" ");
            msb.append(mpo.ivDatum);
            InspectorCommandSender.executeCommand(msb.toString(), mpo.ivGroup);
          }
        }
      }
    }
    else if (comm.equals("PLUG_REPORT"))
    {
      // The local copy shadows the field but holds the same Vector.
      Vector ivMaeuse = this.ivMaeuse;
      Class c;
      // The Class is looked up once and kept in the static field, so later reports skip forName; a
      // missing class surfaces as NoClassDefFoundError.
      if ((c = mouseClass) == null)
      {
        try
        {
          mouseClass = c = Class.forName("mausoleum.mouse.Mouse");
        }
        catch (ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError(ex.getMessage());
        }
      }

      FactSheetFrame.showTab(ivMaeuse, c.getName(), FactSheetMouse.SEL_PLUG_REPORT, Babel.get("PLUG_REPORT"), Babel.get("PLUG_REPORT"));
    }
  }

  public void addLayoutComponent(String name, Component comp)
  {}

  public void removeLayoutComponent(Component comp)
  {}

  public Dimension preferredLayoutSize(Container parent)
  {
    // Fixed sizes, independent of the table's content: preferred 300x500, minimum 150x300.
    return(new Dimension(300, 500));
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return(new Dimension(150, 300));
  }

  public void layoutContainer(Container parent)
  {
    Dimension d = parent.getSize();
    int innerheight = d.height - 2 * RAND;
    int innerwidth = d.width - 2 * RAND;

    // Plug-Date-Tabelle
    int oheight = innerheight - BUT_HEIGHT - RAND;

    // The table takes the full inner height less one button row and one gap.
    int y = RAND;
    ivPlugDateTable.ivScrollPane.setBounds(RAND, y, innerwidth, oheight);

    // Buttons am Ende
    y += oheight + RAND;
    int anzButs = 3;
    // The first two buttons get the rounded-down share and the report button takes the rest. If
    // RAND is 6 and innerwidth is 301, lbw = 289/3 = 96 and rbw = 301 - 2*(6+96) = 97.
    int lbw = (innerwidth - (anzButs - 1) * RAND) / anzButs;
    int rbw = innerwidth - (anzButs - 1) * (RAND + lbw);

    int x = RAND;
    ivDelButton.setBounds(x, y, lbw, BUT_HEIGHT);

    x += lbw + RAND;
    ivAddButton.setBounds(x, y, lbw, BUT_HEIGHT);

    x += lbw + RAND;
    ivReportButton.setBounds(x, y, rbw, BUT_HEIGHT);
  }

  /**
   * Wenn wir gerade ein Objekt editieren und es uns genommen wird..
   * bye-bye.
   *
   * @param objectTyp
   * @param group
   * @param objectIDs
   */
  public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs)
  {
    // Reacts only to type 1, and only while exactly one mouse is shown whose group matches by
    // extEquals and whose IDO_ID is in the removed set.
    if (objectTyp == 1)
    {
      if (ivMaeuse != null && ivMaeuse.size() == 1)
      {
        Mouse maus = (Mouse) ivMaeuse.elementAt(0);
        if (AllgUtils.extEquals(maus.getGroup(), group) && objectIDs.contains(maus.get("IDO_ID")))
        {
          // da tut sich nichts mehr dran...
          ivMaeuse.clear();
          // Re-adapting with the emptied Vector clears the table and disables add, delete and
          // report.
          adapt(ivMaeuse, null, null);
        }
      }
    }
  }

  /**
   * New objects are ignored; the table changes only through adapt.
   */
  public void handleNewObjects(Vector idObjects)
  {}

  public void handleNewObject(IDObject obj)
  {}

  public void valueChanged(ListSelectionEvent e)
  {
    // Intermediate events during a drag are skipped. Delete is enabled for a single selected row
    // that is the user's own or when cvTouchForeignMice allows foreign mice.
    if (!e.getValueIsAdjusting())
    {
      boolean delEnabled = false;

      Vector v = ivPlugDateTable.getSelectedObjects();
      if (v.size() == 1)
      {
        MousePlugDateObject mpdo = (MousePlugDateObject) v.firstElement();
        delEnabled = (mpdo.ivItsMine || UserManager.cvTouchForeignMice);
      }
      ivDelButton.setEnabled(delEnabled);
    }
  }

}
