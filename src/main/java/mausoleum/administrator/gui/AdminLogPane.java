/*
 * Log viewer: a split pane lists the file names found on the server under files/log/ on the left
 * and shows the selected file's content on the right. The list is filled once, when the pane is
 * built, so files added later appear only in a new pane. Selecting a name fetches that file's text
 * from the server and shows it from the top, with a wait cursor during the load.
 */
package mausoleum.administrator.gui;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.NULLLayoutManager;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class AdminLogPane extends RequesterPane
{
	private static final long	serialVersionUID	= 45434L;
	
	private static final int	LIST_WIDTH			= UIDef.getScaled(120);
	private static final int	RAND				= UIDef.getScaled(8);

	private JSplitPane ivSplitPane				= null;
	/**
	 * Field initializers run during construction, right after the super constructor, so the
	 * directory listing is requested from the server as soon as the pane is created.
	 */
	private JList			ivList				= new JList(FileManager.getDirContentFromServer("files/log/"));
	private JScrollPane ivListPane				= new JScrollPane(ivList);
	
	private	JTextArea ivTextArea				= new JTextArea();
	private JScrollPane ivTextPane				= new JScrollPane(ivTextArea);
	
	public AdminLogPane()
	{
		
		super(new NULLLayoutManager(UIDef.getScaled(300), UIDef.getScaled(200)));
		
		ivSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ivListPane, ivTextPane);
		ivSplitPane.setDividerLocation(LIST_WIDTH);
		
		add(ivSplitPane);
		
		// This layout replaces the NULLLayoutManager given to super and gives the split pane all
		// the space inside a RAND margin. The fixed 100x100 sizes are what this pane reports to
		// its parent.
		setLayout(new LayoutManager()
		{
			public void addLayoutComponent(String n, Component c)
			{
			}
			
			public void layoutContainer(Container parent)
			{
				Dimension d = parent.getSize();
				int iw = d.width - 2 * RAND, ih = d.height - 2 * RAND, x = RAND, y = RAND;
				ivSplitPane.setBounds(x, y, iw, ih);
			}
			
			public Dimension minimumLayoutSize(Container p)
			{
				return new Dimension(100, 100);
			}
			
			public Dimension preferredLayoutSize(Container p)
			{
				return new Dimension(100, 100);
			}
			
			public void removeLayoutComponent(Component c)
			{
			}
		});
		
		int ebw = UIDef.getScaled(4);
		ivTextArea.setBorder(new EmptyBorder(ebw, ebw, ebw, ebw));
		// Enabled but not editable, so the user can still select and copy log text. Line wrap is
		// off so log lines keep their layout and scroll horizontally.
		ivTextArea.setEnabled(true);
		ivTextArea.setEditable(false);
		ivTextArea.setWrapStyleWord(false);
		ivTextArea.setLineWrap(false);
		ivTextArea.setFont(FontManager.getFont("TT12"));
		ivTextArea.setDisabledTextColor(Color.black);
		
		ivList.addListSelectionListener(new ListSelectionListener()
		{
			// This method is called each time the user changes the set of
			// selected items
			public void valueChanged(ListSelectionEvent evt)
			{
				// When the user release the mouse button and completes the
				// selection,
				// getValueIsAdjusting() becomes false
				
				if (evt.getValueIsAdjusting())
				{
					return;
				}
				
				String s = (String) ivList.getSelectedValue();
				// Null or blank names are skipped; a cleared selection yields null.
				if (s != null && s.trim().length() != 0)
				{
					ivSplitPane.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try
					{
						ivTextArea.setText(FileManager.getStringContentFromServer(new StringBuffer("files/log/").append(s)
								.toString()));
						// Moving the caret to 0 scrolls back to the start, since a long earlier
						// file may have left the view scrolled down.
						ivTextArea.setCaretPosition(0);
					} catch (Exception ex)
					{
						// A failed load is only logged and the previous text stays. Because the
						// exception is caught here, the cursor reset below still runs.
						Log.warn("Problem beim Log-anzeigen",ex,AdminLogPane.class);
					}
					ivSplitPane.getParent().setCursor(Cursor.getDefaultCursor());
				}
			}
		});
	}
}
