/*
 * One browser column: a header showing the given name above a vertically scrolling JList of one
 * TreeNode's children. The list model reads the node directly and fires no change events, so the
 * list is not told when the node's children change. Selection changes reach the owning browser as
 * nodeClicked, meta clicks as nodeRightClicked and double clicks as nodeDoubleClicked. The column
 * is its own cell renderer and reuses shared labels for every row.
 */
package mausoleum.gui.browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeNode;

import mausoleum.gui.ColorManager;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class HEBrowserColumn extends JPanel implements ListCellRenderer,
  ListSelectionListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The header is fixed to the column width so it matches the width HEBrowser gives each column.
	 */
	private static final Dimension HEADER_DIMENSION = new Dimension(
	  HEBrowser.COLUMN_WIDTH, UIDef.getScaled(20));
	/**
	 * Die Hintergrundfarbe des "Headers" der Browser-Spalte.
	 */
	private static final Color HEADER_COLOR = new Color(20, 20, 70);

	final JList ivList;
	final JScrollPane ivScrollPane;
	private final JLabel ivHeader = new JLabel();
	private final HEBrowserLabel ivListLabel = new HEBrowserLabel();
	private final JLabel ivListLabel2 = new JLabel();
	private final HEBrowser ivBrowser;
	public final TreeNode ivNode;

	public HEBrowserColumn(HEBrowser browser, TreeNode node, String name)
	{
		super(new BorderLayout());
		ivBrowser = browser;
		ivNode = node;
		// Preferred and minimum widths are capped to the viewport width so long entries cannot
		// widen the list past the column, which has no horizontal scroll bar. The null check is
		// needed because the list can ask for its size before ivScrollPane is assigned below.
		ivList = new JList() {
			private static final long serialVersionUID = 123423L;
			public Dimension getPreferredSize()
			{
				Dimension d = super.getPreferredSize();
				if(ivScrollPane!=null)
					if(d.width > ivScrollPane.getViewportBorderBounds().width)
					  d.width = ivScrollPane.getViewportBorderBounds().width;
				return d;
			}
			public Dimension getMinimumSize()
			{
				Dimension d = super.getMinimumSize();
				if(ivScrollPane!=null)
					if(d.width > ivScrollPane.getViewportBorderBounds().width)
					  d.width = ivScrollPane.getViewportBorderBounds().width;
				return d;
			}
		};
		ivScrollPane = new JScrollPane(ivList);
		// Reads count and elements from ivNode on each call; the listener methods do nothing, so
		// no ListDataEvents are ever sent.
		ivList.setModel(new ListModel() {
			public int getSize() { return ivNode.getChildCount(); }
			public Object getElementAt(int index) { return ivNode.getChildAt(index); }
			public void addListDataListener(ListDataListener listener) { }
			public void removeListDataListener(ListDataListener listener) { }
		});
		ivList.addListSelectionListener(this);
		ivList.setCellRenderer(this);
		// Single selection makes getSelectedValue the one node reported to the browser.
		ivList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ivList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				TreeNode snode = null;
				// locationToIndex returns -1 only for an empty list; a click below the last row
				// maps to the closest row.
				int index = ivList.locationToIndex(e.getPoint());
				if(index != -1)
					snode = (TreeNode)ivList.getModel().getElementAt(index);
				if(snode!=null)
					clicked(e, snode);
			}
		});
		ivScrollPane.setVerticalScrollBarPolicy(
		  ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		ivScrollPane.setHorizontalScrollBarPolicy(
		  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		ivHeader.setText(name);
		ivHeader.setPreferredSize(HEADER_DIMENSION);
		ivHeader.setMinimumSize(HEADER_DIMENSION);
		ivHeader.setMaximumSize(HEADER_DIMENSION);
		ivHeader.setSize(HEADER_DIMENSION);
		ivHeader.setOpaque(true);
		ivHeader.setBackground(HEADER_COLOR);
		ivHeader.setForeground(Color.white);
		ivHeader.setHorizontalAlignment(SwingConstants.CENTER);
		ivHeader.setBorder(new LineBorder(Color.white, 1));
		ivHeader.setFont(FontManager.getFont("SSB12"));
		add(BorderLayout.NORTH, ivHeader);
		add(BorderLayout.CENTER, ivScrollPane);
	}

	public TreeNode getSelectedNode()
	{
		return (TreeNode)ivList.getSelectedValue();
	}

	final void clicked(MouseEvent e, TreeNode snode)
	{
		// The meta check comes first, so a right double click is reported only as a right click.
		// Plain single clicks are not forwarded here; they reach the browser through valueChanged.
		if(e.isMetaDown()) {
			ivBrowser.nodeRightClicked(this, snode);
		}
		else if(e.getClickCount() == 2) ivBrowser.nodeDoubleClicked(this, snode);
	}

	/**
	 * Values that are themselves renderers draw their own cell. All other rows share ivListLabel,
	 * so background, opacity and font must be set on every call or they carry over from the
	 * previous row.
	 */
	public Component getListCellRendererComponent(JList list, Object value,
	  int index, boolean isSelected, boolean cellHasFocus)
	{
		if(value instanceof ListCellRenderer) {
			return ((ListCellRenderer)value).getListCellRendererComponent(
			  list, value, index, isSelected, cellHasFocus);
		}
		if(isSelected) {
			ivListLabel.setBackground(ColorManager.NEW_BACKGROUND);
			ivListLabel.setOpaque(true);
		}
		else {
			ivListLabel.setBackground(null);
			ivListLabel.setOpaque(false);
		}
		// The text is padded with spaces; HEBrowserLabel splits it at the first '=' when painting.
		ivListLabel.setText(new StringBuffer(" ").append(
		  value.toString()).append(" ").toString());
		// Disabled nodes use the plain font and never show an icon.
		if(value instanceof HEBrowserNode) {
			HEBrowserNode node = (HEBrowserNode)value;
			ivListLabel.setFont(node.ivEnabled ? FontManager.getFont("SSB11")
			  : FontManager.getFont("SSP11"));
			ImageIcon icon = node.ivEnabled ? node.getIcon() : null;
			if(icon != null) {
				ivListLabel2.setIcon(icon);
				ivListLabel2.setBackground(ivListLabel.getBackground());
				ivListLabel2.setOpaque(ivListLabel.isOpaque());
				// A fresh panel is built only for rows with an icon: text in the center, icon at
				// the right, with the icon label copying the text label's background and opacity.
				JPanel pan = new JPanel(new BorderLayout());
				pan.add(BorderLayout.CENTER, ivListLabel);
				pan.add(BorderLayout.EAST, ivListLabel2);
				pan.setOpaque(false);
				return pan;
			}
		}
		else ivListLabel.setFont(FontManager.getFont("SSB11"));
		return ivListLabel;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Only the final event of a selection change is reported; the node is null when the
		// selection is cleared.
		if(e.getValueIsAdjusting() == false)
			ivBrowser.nodeClicked(this, (TreeNode)ivList.getSelectedValue());
	}
}
