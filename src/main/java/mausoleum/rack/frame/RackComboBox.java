/*
 * Fills a combo box with the racks the current client mode may see, filtered by the room selected
 * in RoomAction and sorted with non-empty racks first. Each selection change goes to a single
 * RackComboChangeListener. adjust rebuilds the items through getDisplayableRacks and keeps the
 * previous selection by rack ID. It runs when the room changes and when checkArrivedRack finds a
 * rack that must appear or vanish. The constructor registers the box with RoomAction and as its
 * own action listener, and dispose undoes both.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.user.UserRoomRestriction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import mausoleum.helper.FontManager;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.room.RoomStatusListener;

/**
 * Die Combobox zum wählen eines Racks
 */
public class RackComboBox extends JComboBox implements ActionListener, RoomStatusListener
{
  private static final long serialVersionUID = 1651311L;

  /**
   * Puts non-empty racks before empty ones and sorts each part by name, ignoring case; a pair that
   * is not two Racks compares equal. Example: empty "A" against non-empty "Z" gives 1, so "Z" is
   * listed first.
   */
  public static Comparator RACK_EMPTY_COMPARER = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      if(o1 instanceof Rack && o2 instanceof Rack)
      {
        Rack r1 = (Rack) o1;
        Rack r2 = (Rack) o2;
        boolean r1Empty = r1.isEmpty();
        boolean r2Empty = r2.isEmpty();
        if(r1Empty && !r2Empty)
          return 1;
        else if(!r1Empty && r2Empty)
          return -1;
        else
          return (r1.getName().compareToIgnoreCase(r2.getName()));
      }
      else
        return 0;
    }
  };
  
  private RackComboChangeListener ivRackComboChangeListener = null;
  private final Vector ivRacksInRoom = new Vector();
  private final Vector ivRacksOutside = new Vector();
  


  /**
   * Clears both vectors, then fills them with the live racks of the user's first group (regular or
   * TG service) or of "service" (caretaker); any other mode leaves both empty. Racks with RCK_ROOM
   * 0 go to racksOutside. With no room selected (cvRoomID 0), all other racks go to racksInRoom;
   * otherwise only racks whose RCK_ROOM equals the selected room go there, and racks in other
   * rooms are dropped.
   */
  public static void getDisplayableRacks(final Vector racksInRoom, final Vector racksOutside)
  {
    racksInRoom.clear();
    racksOutside.clear();
    Vector racks = null;
    if(MausoleumClient.isRegularOrTGService())    
      racks = RackManager.cvInstance.getActualObjectVector(UserManager.getFirstGroup());
    else if(MausoleumClient.isServiceCaretaker())
      racks = RackManager.cvInstance.getActualObjectVector("service");

    if(racks == null || racks.isEmpty())
      return;

    final long roomId = RoomAction.cvRoomID;
    if (roomId == 0)
    {
      // alle racks anzeigen
      for (int i = 0; i < racks.size(); i++)
      {
        final Rack r = (Rack) racks.elementAt(i);
        if (r.isAlive() == false)
          continue;
        if (r.getLong("RCK_ROOM") == 0)
          racksOutside.addElement(r);
        else
          racksInRoom.addElement(r);
      }
    }
    else
    {
      for (int i = 0; i < racks.size(); i++)
      {
        final Rack r = (Rack) racks.elementAt(i);
        if (r.isAlive() == false)
          continue;
        if (r.getLong("RCK_ROOM") == 0)
        {
          racksOutside.addElement(r);
        }
        else if (r.getLong("RCK_ROOM") == roomId)
        {
          racksInRoom.addElement(r);
        }        
      }
    }
  }


  public RackComboBox(RackComboChangeListener rf)
  {
    ivRackComboChangeListener = rf;
    addActionListener(this);
    
    setRenderer(new DefaultListCellRenderer()
    {
      private static final long serialVersionUID = 123123123L;

      @Override
      public Component getListCellRendererComponent(final JList list, final Object value, final int index,
          final boolean isSelected, final boolean cellHasFocus)
      {
        final Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // In regular or TG service mode, empty racks are drawn in the SSP11 font so they look
        // different from filled ones.
        if(MausoleumClient.isRegularOrTGService())
        {
          Rack r = (Rack) value;
          if(r != null && r.isEmpty())
            c.setFont(FontManager.getFont("SSP11"));
        }
        return c;
      }
    });
    // Lets roomStatusChanged rebuild the list when the room changes.
    RoomAction.addListener(this);
  }
  
  
  public void dispose()
  {
    removeActionListener(this);
    ivRackComboChangeListener = null;
    ivRacksInRoom.clear();
    ivRacksOutside.clear();
    RoomAction.removeListener(this);
  }
  
  
  /**
   * Selects the item whose group and ID match the rack; in caretaker mode the match uses "service"
   * and r.getTopLevelID(-1) instead. The selection stays unchanged if neither mode applies, if the
   * ID comes out as -1, or if no item matches.
   */
  public void setSelectedRack(Rack r)
  {
    String group = null;
    long id = -1;
    
    if(MausoleumClient.isRegularOrTGService())
    {
      group = r.getGroup();
      id = r.getID();
    }
    else if(MausoleumClient.isServiceCaretaker())
    {
      group = "service";
      id = r.getTopLevelID(id);
    }
    
    if(group == null || id == -1)
      return;
    
    for (int i = 0; i < getItemCount(); i++)
    {
      Rack rack = (Rack) getItemAt(i);
      if (rack != null && rack.getGroup().equals(group) && rack.getID() == id)
      {
        setSelectedIndex(i);
        return;
      }
    }
  }


  /**
   * Rebuilds the items and reselects the rack that was selected before, matched by ID; if that
   * rack is gone, index 0 is chosen. When the list ends up empty, the box is disabled and the
   * listener gets null.
   */
  public void adjust()
  {
    int prevRacksSize = getItemCount();
    
    long prevSelRackID = -1;
    Rack selRack = (Rack)getSelectedItem();
    if(selRack != null)
      prevSelRackID = selRack.getID();
    
    removeAllItems();
    getDisplayableRacks(ivRacksInRoom, ivRacksOutside);
    
    int indexToSelect = -1;
    Vector v = new Vector(40);
    v.addAll(ivRacksInRoom);
    v.addAll(ivRacksOutside);
    Collections.sort(v, RACK_EMPTY_COMPARER);
      
    Iterator iter = v.iterator();
    while (iter.hasNext())
    {
      Rack rack = (Rack) iter.next();
      // The item count just before addItem is the index the rack is about to get; for example, the
      // third rack added gets 2.
      if(rack.getID() == prevSelRackID)
        indexToSelect = getItemCount();
      addItem(rack);
    }
    
    if(getItemCount() == 0)
    {
      setEnabled(false);
      if(ivRackComboChangeListener != null)
        ivRackComboChangeListener.adaptToRack(null, false, false);
    }
    else
    {
      setEnabled(true);
      if (indexToSelect == -1)
        setSelectedIndex(0);
      else
        setSelectedIndex(indexToSelect);
      
      // The listener is called here only if the box was empty before the rebuild or the old
      // selection is gone, because otherwise the selected rack is unchanged.
      if(prevRacksSize == 0 || indexToSelect == -1)
      {
        selRack = (Rack) getSelectedItem();
        if(ivRackComboChangeListener != null)
          ivRackComboChangeListener.adaptToRack(selRack, false, false);
      }
    }
  }


  /**
   * Keeps the tooltip in step with the selection: it shows the selected rack's task tooltip, or
   * nothing when no rack is selected.
   */
  @Override
  public void setSelectedIndex(int index)
  {
    super.setSelectedIndex(index);
    Rack rack = (Rack) getSelectedItem();
    setToolTipText(rack == null ? null : rack.getTaskTooltip()); 
  }
  
  
  /**
   * Reacts to a rack that arrived or changed, and ignores it unless it is in the relevant group:
   * the first group if the rack is not room-restricted, or "service" for caretakers. The list is
   * rebuilt only when its contents must change, which means a live rack that is not listed or a
   * dead rack that still is.
   */
  public void checkArrivedRack(Rack testRack)
  {
    String relevantGroup = null;
    
    if(MausoleumClient.isRegularOrTGService())
    {
      if(UserRoomRestriction.isObjectRestricted(testRack) == false)
        relevantGroup = UserManager.getFirstGroup();
    }
    else if(MausoleumClient.isServiceCaretaker())
    {
      relevantGroup = "service";
    }
    
    if(relevantGroup == null || relevantGroup.equals(testRack.getGroup()) == false)
      return;
    
    long tid = testRack.getID();
    Rack rack;
    boolean isDa = false;
    boolean doSelect = false;
    for (int i = 0; i < getItemCount(); i++)
    {
      rack = (Rack) getItemAt(i);
      if (rack != null && rack.getID() == tid)
      {
        isDa = true;
        // For caretakers, if the changed rack is the selected item, the listener is told
        // afterwards with arrivedOrVanished set to true.
        if(MausoleumClient.isServiceCaretaker() && i == getSelectedIndex())
          doSelect = true;
      }
    }
    
    boolean adjustIt = false;
    if(testRack.isAlive())
      adjustIt = !isDa;
    else
      adjustIt = isDa;
    
    if(adjustIt)
      adjust();
    
    // Repaints even without a rebuild, so the renderer shows changed rack state such as emptiness.
    repaint();
    if(doSelect && ivRackComboChangeListener != null)
      ivRackComboChangeListener.adaptToRack((Rack)this.getSelectedItem(), true, false);
  }
  
  
  
  
  public void roomStatusChanged()
  {
    adjust();
  }


  /**
   * Each action event passes the current selection, possibly null, to the listener with both flags
   * false.
   */
  public void actionPerformed(ActionEvent event)
  {
    if(ivRackComboChangeListener != null)
      ivRackComboChangeListener.adaptToRack((Rack)this.getSelectedItem(), false, false);
  }
}
