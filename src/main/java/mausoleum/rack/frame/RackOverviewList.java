/*
 * Shows every displayable rack as a thumbnail in a list and keeps that list in step with
 * object-store updates and room-status changes. adjust refills ivRacks, which the custom model
 * reads directly, and redrawRacks rebuilds each rack's thumbnail and image. Updates from the
 * object store arrive through handleNewObject and are only acted on while the list is showing.
 * When the component is shown again, it refills and redraws to catch up. Selecting an entry opens
 * that rack in RackFrame, and hovering shows the rack's task tooltip.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.cage.Cage;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.room.Room;
import mausoleum.room.RoomStatusListener;

public class RackOverviewList
	extends JList
	implements ObjectConsumer, RoomStatusListener
{

	private static final long serialVersionUID = -7733588215189793795L;
	/**
	 * Object-type codes passed to ObjectStoreClient when registering as a consumer;
	 * handleNewObject still tells objects apart by their class.
	 */
	private static final int[] CONSUMERTYPES =
			{
		3,
		10,
		1,
		2,
		7 };
	//
	final Vector ivRacks = new Vector();
	private final Vector ivRacksInRoom = new Vector();
	private final Vector ivRacksOutside = new Vector();
	//
	long ivLastMMRackID = -1;
	private final Vector ivListDataListeners = new Vector();

	/**
	 * The constructor
	 */
	public RackOverviewList()
	{
		// No model listeners are registered yet, so this first fill sends no events.
		adjust();
		redrawRacks();
		// The model reads ivRacks directly. Each refill in adjust notifies its listeners.
		super.setModel(new ListModel()
		{
			public void addListDataListener(ListDataListener l)
			{
				ivListDataListeners.add(l);
			}

			public Object getElementAt(int index)
			{
				if (index < ivRacks.size())
				{
					return ivRacks.elementAt(index);
				}
				else
				{
					return null;
				}
			}

			public int getSize()
			{
				return ivRacks.size();
			}

			public void removeListDataListener(ListDataListener l)
			{
				ivListDataListeners.remove(l);
			}
		});
		super.setCellRenderer(new ListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				Rack r = (Rack) value;
				JLabel label = r.getThumbLabel();
				// The label comes from the rack and is reused, so its background is cleared each
				// time; selection and focus flags are not used.
				label.setBackground(null);
				return label;
			}
		});
		super.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// When the selection is cleared, getSelectedValue returns null and that null is
				// passed on.
				RackFrame.showRack((Rack) getSelectedValue());
			}
		});
		super.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				// Updates that arrive while hidden are skipped in handleNewObject, so showing the
				// list refills and redraws everything.
				adjust();
				redrawRacks();
			}
		});
		super.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				// locationToIndex returns the nearest cell even below the last entry; the range
				// check only rejects -1 and indexes outside ivRacks.
				int index = locationToIndex(e.getPoint());
				if (index != -1 && index < ivRacks.size())
				{
					Rack rack = (Rack) ivRacks.elementAt(index);
					// The tooltip text is only rebuilt when the pointer moves onto a different
					// rack, not on every move within one cell.
					if (rack.getID() != ivLastMMRackID)
					{
						ivLastMMRackID = rack.getID();
						setToolTipText(rack.getTaskTooltip());
					}
				}
				else
				{
					ivLastMMRackID = -1;
					setToolTipText(null);
				}
			}
		});
		ObjectStoreClient.addConsumer(this, CONSUMERTYPES);
		RoomAction.addListener(this);
	}

	/**
	 * cageColorMode hat sich geaendert
	 */
	public void cageColorModeChanged()
	{
		redrawRacks();
		repaint();
	}

	/**
	 * Eliminates all references
	 */
	public void dispose()
	{
		// Replaces the custom model with an empty one, which detaches this list from ivRacks
		// before the vectors are cleared.
		setListData(new Vector());
		ivRacks.clear();
		ivRacksInRoom.clear();
		ivRacksOutside.clear();
	}

	/**
	 * redraw all racks
	 */
	final void redrawRacks()
	{
		for (int i = 0; i < ivRacks.size(); i++)
		{
			Rack rack = (Rack) ivRacks.elementAt(i);
			// Creates the thumbnail if it is missing, then renders the rack image.
			rack.ensurePresenceOfThumb();
			rack.prepareImage();
		}
	}

	/**
	 * refill the list (don't draw)
	 */
	final void adjust()
	{
		// first clear
		ivRacks.clear();
		// then fill
		RackComboBox.getDisplayableRacks(ivRacksInRoom, ivRacksOutside);
		ivRacks.addAll(ivRacksInRoom);
		ivRacks.addAll(ivRacksOutside);
		// Collections.sort is stable, so racks the comparer ranks equal keep their in-room-first
		// order.
		Collections.sort(ivRacks, RackComboBox.RACK_EMPTY_COMPARER);
		for (int i = 0; i < ivListDataListeners.size(); i++)
		{
			// The event covers the whole list, for example 5 racks give 0..4; with no racks,
			// Math.max keeps the range at 0..0 instead of 0..-1.
			ListDataEvent event = new ListDataEvent(getModel(), ListDataEvent.CONTENTS_CHANGED, 0, Math.max(ivRacks.size() - 1, 0));
			((ListDataListener) ivListDataListeners.elementAt(i)).contentsChanged(event);
		}
	}

	@Override
	public void roomStatusChanged()
	{
		adjust();
		repaint();
	}

	@Override
	public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs)
	{
	}

	@Override
	public void handleNewObjects(Vector idObjects)
	{
		for (Iterator iterator = idObjects.iterator(); iterator.hasNext();)
		{
			handleNewObject((IDObject) iterator.next());
		}
	}

	@Override
	public void handleNewObject(IDObject obj)
	{
		if (isShowing())
		{
			if (obj instanceof Room)
			{
				// A room change can alter which racks are displayable, so the list is refilled,
				// not just repainted.
				adjust();
				repaint();
			}
			else if (obj instanceof Rack)
			{
				Rack rack = (Rack) obj;
				rack.prepareImage();
				repaint();
			}
			else if (obj instanceof Cage)
			{
				Cage cage = (Cage) obj;
				// hier auch bei neuen cages, da die auch in der liste
				// draufstehen sollen
				Rack rack = cage.getRack();
				// Cages on racks outside the list are ignored, which avoids preparing images
				// nobody sees.
				if (rack != null && ivRacks.contains(rack))
				{
					rack.prepareImage();
					repaint();
				}
			}
			else if (obj instanceof Mouse)
			{
				Mouse mouse = (Mouse) obj;
				// hier auch bei neuen mice, da die auch in der liste
				// draufstehen sollen
				Rack rack = mouse.getRack();
				if (rack != null && ivRacks.contains(rack))
				{
					rack.prepareImage();
					repaint();
				}
			}
			else if (obj instanceof Line)
			{
				// Every thumbnail is redrawn because the change could affect racks anywhere in the
				// list.
				redrawRacks();
				repaint();
			}
		}
	}

}
