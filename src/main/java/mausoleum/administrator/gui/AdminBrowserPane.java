/*
 * Panel that places the administrator browser above a read-only, word-wrapped text area, which
 * shows the long text of the clicked node. The root from AdminBrowserNode.getRoot becomes the
 * first column, titled "Groups", and the ActionListener passed in receives the browser's
 * "checkbuts" events. reinit reloads the whole tree from the server, while reinitGroupNodes only
 * recomputes which groups are enabled.
 */
package mausoleum.administrator.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import mausoleum.gui.NULLLayoutManager;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class AdminBrowserPane extends RequesterPane
{
	private static final long	serialVersionUID	= 45434L;
	
	private static final int	TEXT_HEIGHT			= UIDef.getScaled(80);
	private static final int	RAND				= UIDef.getScaled(8);

	private	JTextArea			ivTextArea		= new JTextArea();
	private JScrollPane			ivTextPane		= new JScrollPane(ivTextArea);
	public final AdminBrowser	ivBrowser;
	private AdminBrowserNode				ivRoot = null;

	public AdminBrowserPane(ActionListener al)
	{
		super(new NULLLayoutManager(UIDef.getScaled(300), UIDef.getScaled(200)));
		
		ivRoot = AdminBrowserNode.getRoot();
		
		ivBrowser = new AdminBrowser(ivTextArea, al);
		
		setLayout(new SimpleLayoutManager()
		{
			@Override
			public void layoutContainer(Container parent)
			{
				Dimension d = parent.getSize();
				// The browser fills the inset area except the bottom TEXT_HEIGHT, which goes to
				// the text pane. With scaled values of 8 and 80 in a 300x200 panel, ih is 184, the
				// browser gets height 104 at y 8, and the text pane starts at y 112.
				int iw = d.width - 2 * RAND, ih = d.height - 2 * RAND, x = RAND, y = RAND;
				if (ivBrowser != null)
				{
					ivBrowser.setBounds(x, y, iw - x, ih - TEXT_HEIGHT);
				}
				ivTextPane.setBounds(x, RAND + ih - TEXT_HEIGHT, iw - x, TEXT_HEIGHT);
			}
		});
		
		ivBrowser.addBrowserColumn(null, ivRoot, "Groups");
		add(ivBrowser);
		int ebw = UIDef.getScaled(4);
		ivTextArea.setBorder(new EmptyBorder(ebw, ebw, ebw, ebw));
		// Disabled so the user cannot type into it; the black disabled text colour keeps the text
		// readable.
		ivTextArea.setEnabled(false);
		ivTextArea.setWrapStyleWord(true);
		ivTextArea.setLineWrap(true);
		ivTextArea.setFont(FontManager.getFont("SSB11"));
		ivTextArea.setDisabledTextColor(Color.black);
		add(ivTextPane);
	}
	
	public void reinit()
	{
		// The columns are cleared before the new root is added, so no column from the old tree
		// remains.
		ivBrowser.clearColumns();
		ivRoot = AdminBrowserNode.getRoot();
		ivBrowser.addBrowserColumn(null, ivRoot, "Groups");
	}
	
	public void reinitGroupNodes()
	{
		AdminBrowserNode.checkGroupNodes(ivRoot);
	}
}
