/*
 * Single window that lets the user pick a rack and a cage colour mode and shows the rack's service
 * view next to a legend in a split pane. Both combo listeners store the selection and call adapt,
 * which passes rack id and mode to the display component. Changing the mode, resizing the view and
 * moving the divider save bounds, mode and divider position, and getSettings restores them while
 * the window is built. showDisplay creates or raises the shared instance, and destroyIt tears it
 * down so the next call rebuilds it with fresh rack and mode lists.
 */
package mausoleum.requester.rack;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;

import mausoleum.cage.colors.CageColorManager;
import mausoleum.cage.colors.ColorMode;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.helper.Zeile;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.ui.UIDef;

public class RackServiceDisplayFrame
	extends JFrame
{
	private final static long serialVersionUID = 1234L;

	/**
	 * Shared instance; null until showDisplay first runs, and again after destroyIt.
	 */
	private static RackServiceDisplayFrame cvInstance = null;
	
	public static void showDisplay(Vector selectedRacks)
	{
		if (cvInstance == null)
		{
			cvInstance = new RackServiceDisplayFrame();
		}

		WindowUtils.bringUpFrame(cvInstance);

		if (selectedRacks == null || selectedRacks.isEmpty() )
		{
			return;
		}
		
		// Only the first selected rack counts. It is found in ivRacks by IDO_ID because each combo
		// index equals the position in that sorted vector.
		Rack toSel = (Rack)selectedRacks.firstElement();
		Long toSelID = (Long)toSel.get("IDO_ID");

		for(int i=0; i<cvInstance.ivRacks.size(); i++)
		{
			Rack track = (Rack)cvInstance.ivRacks.elementAt(i);
			if (toSelID.equals(track.get("IDO_ID")))
			{
				// Selecting the index fires the rack combo's action listener, which updates
				// ivSelRackID and redraws. If no rack matches, the current selection stays.
				cvInstance.ivRackCombo.setSelectedIndex(i);
				return;
			}
		}
	}
	
	public static void destroyIt()
	{
		if (cvInstance != null)
		{
			cvInstance.setVisible(false);
			cvInstance.getContentPane().removeAll();
			if (cvInstance.ivComponent != null)
			{
				// Drops the component's cached array and image.
				cvInstance.ivComponent.dispose();
				cvInstance.ivComponent = null;
			}
			cvInstance.ivRacks.clear();
			cvInstance.ivModes.clear();
			cvInstance = null;
		}
	}
	
	public static void groupColorsChanged()
	{
		// Redraws only while the selected mode id is 20; in other modes the view is left
		// unchanged.
		if (cvInstance != null
			&& cvInstance.ivSelModeID == 20)
		{
			cvInstance.adapt();
		}
	}

	
 	RackServiceDisplayComponent ivComponent = new RackServiceDisplayComponent();
	private RackServiceLegendList ivLegendList = new RackServiceLegendList();

	private JPanel ivLegendPane = new JPanel(new BorderLayout());
	private JSplitPane ivSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ivComponent, ivLegendPane);
	private JComboBox ivRackCombo;
	private JComboBox ivModeCombo;
	private final Vector ivRacks;
	private final Vector ivModes;
	private Long ivSelRackID = null;
	/**
	 * -1 means no mode chosen yet; adapt does nothing until both this and ivSelRackID are set.
	 */
	private int ivSelModeID = -1;

	private RackServiceDisplayFrame()
	{
		setTitle(Babel.get("HEAD_OF_SERVICE_RACK_OVERVIEW"));
		setIconImage(MausoleumImageStore.getLogo());

		SimpleLayoutManager slm = new SimpleLayoutManager()
			{
				public void layoutContainer(Container container)
				{
					Dimension d = container.getSize();
					int iw = d.width - 2*UIDef.RAND;
					int ih = d.height - 2*UIDef.RAND;
					// uh is the height left for the split pane below the combo row and its gap.
					int uh = ih - UIDef.LINE_HEIGHT - UIDef.INNER_RAND;

					int x = UIDef.RAND;
					int y = UIDef.RAND;
					int cwidth = ivRackCombo.getPreferredSize().width;
					ivRackCombo.setBounds(x, y, cwidth, UIDef.LINE_HEIGHT);

					x += cwidth + UIDef.INNER_RAND;
					cwidth = ivModeCombo.getPreferredSize().width;
					ivModeCombo.setBounds(x, y, cwidth, UIDef.LINE_HEIGHT);

					x = UIDef.RAND;
					y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
					ivSplitPane.setBounds(x, y, iw, uh);
				}
			};
		RequesterPane pane = new RequesterPane(slm);

		ivRacks = RackManager.cvInstance.getActualObjectVectorAllGroups();
		// Sorting fixes the order, so combo index i refers to ivRacks element i, which the rack
		// listener below relies on.
		Collections.sort(ivRacks, IDObject.SORTER_BY_NAME);

		Vector rackNames = new Vector();
		for(Iterator iter = ivRacks.iterator(); iter.hasNext();)
		{
			Rack rack = (Rack)iter.next();
			// Each entry shows the browse name followed by the count from anzCagesInServiceRack in
			// brackets.
			rackNames.add(new StringBuffer(" ").append(rack.getBrowseName()).append(" [").append(rack.anzCagesInServiceRack()).append("] ").toString());
		}
		ivRackCombo = new JComboBox(rackNames);		
		pane.add(ivRackCombo);

		// Preselects the first rack, so the first mode selection made in getSettings already has a
		// rack to draw.
		ivSelRackID = (Long)((Rack)ivRacks.firstElement()).get("IDO_ID");
		ivRackCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					ivSelRackID = (Long)((Rack)ivRacks.elementAt(ivRackCombo.getSelectedIndex())).get("IDO_ID");
					RackServiceDisplayFrame.this.adapt();
				}
			});
			
		ivModes = CageColorManager.getDefinedModes();

		Vector modeNames = new Vector();
		for(Iterator iter = ivModes.iterator(); iter.hasNext();)
		{
			ColorMode cmode = (ColorMode)iter.next();
			// modeNames is built in the same order as ivModes, so a selected index maps straight
			// back to its ColorMode.
			modeNames.add(new StringBuffer(" ").append(CageColorManager.getName(cmode.ivModeInt)).append(" ").toString());
		}
		ivModeCombo = new JComboBox(modeNames);		
		pane.add(ivModeCombo);

		ivSelModeID = ((ColorMode)ivModes.firstElement()).ivModeInt;
		ivModeCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					ivSelModeID = ((ColorMode)ivModes.elementAt(ivModeCombo.getSelectedIndex())).ivModeInt;
					RackServiceDisplayFrame.this.adapt();
					RackServiceDisplayFrame.this.rememberSettings();
				}
			});

		ivComponent.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent event)
				{
					// The image is built at the component's current size, so every resize must
					// rebuild it before repainting.
					ivComponent.createImage();
					ivComponent.repaint();
					RackServiceDisplayFrame.this.rememberSettings();
				}
			});
		ivComponent.setBorder(new EtchedBorder(EtchedBorder.LOWERED));


		ivLegendPane.add("Center", ivLegendList.ivScrollPane);
		ivLegendPane.setOpaque(false);
		ivLegendPane.setBorder(UIDef.getTitleBorder("LEGEND"));

		ivSplitPane.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent changeEvent)
				{
					// This property changes when the divider is moved, so the new position gets
					// saved.
					if (changeEvent.getPropertyName().equals("lastDividerLocation"))
					{
						RackServiceDisplayFrame.this.rememberSettings();
					}
				}
			});

		ivSplitPane.setOpaque(false);
		pane.add(ivSplitPane);

		getContentPane().add(pane);

		// Runs after all listeners are installed, so selecting the mode in getSettings triggers
		// the first adapt.
		getSettings();
	}

	private void adapt()
	{
		if (ivSelRackID != null && ivSelModeID != -1)
		{
			ivComponent.adapt(ivSelRackID, ivSelModeID, ivLegendList);
			// The tooltip follows the selected mode on every redraw.
			ivModeCombo.setToolTipText(CageColorManager.getToolTip(ivSelModeID));
		}
	}

	final void rememberSettings()
	{
		Rectangle r = getBounds();
		// Six space-separated fields: x, y, width, height, mode id and divider location, for
		// example "10 10 600 400 3 400". getSettings reads them back at the same positions.
		String s = new StringBuffer(String.valueOf(r.x)).append(" ")
						.append(r.y).append(" ")
						.append(r.width).append(" ")
						.append(r.height).append(" ")
						.append(ivSelModeID).append(" ")
						.append(ivSplitPane.getDividerLocation())
						.toString();
		WindowUtils.rememberSettings(this, s);
	}
	
	private void getSettings()
	{
		// Scaled defaults, also handed to z.getInt as fallbacks when a stored string exists.
		Rectangle r = new Rectangle(UIDef.getScaled(10),UIDef.getScaled(10),UIDef.getScaled(600),UIDef.getScaled(400));

		int split = UIDef.getScaled(400);
		int sel = 0;

		String s = WindowUtils.getSettings(this);
		if (s != null)
		{
			Zeile z = new Zeile(s, ' ');

			r = new Rectangle(z.getInt(0, r.x),
							  z.getInt(1, r.y),
							  z.getInt(2, r.width),
							  z.getInt(3, r.height));

			int mode = z.getInt(4, -1);
			// A stored mode id is looked up in ivModes; if none matches, index 0 is kept.
			if(mode != -1)
			{
				for(int i=0; i<ivModes.size(); i++)
				{
					ColorMode cm = (ColorMode)ivModes.elementAt(i);
					if (cm.ivModeInt == mode)
					{
						sel = i;
						break;
					}
				}
			}

			split = z.getInt(5, split);
		}

		// Setting the index fires the mode listener, which sets ivSelModeID, draws the first view
		// and saves the settings.
		ivModeCombo.setSelectedIndex(sel);
		setBounds(r);
		ivSplitPane.setDividerLocation(split);
	}
}
