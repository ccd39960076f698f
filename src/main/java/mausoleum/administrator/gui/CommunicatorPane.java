/*
 * Admin panel that lists the server's sessions in a CommunicatorTable, with Refresh and Kill
 * session buttons beneath. Refresh and fetch reload the table from the server and then recheck the
 * kill button; the table stays empty until fetch is first called. Kill sends request code 56 with
 * the selected session's ID and reloads the list only if the request finished. The kill button is
 * enabled only while the selected row is not the session flagged ivBinIch.
 */
package mausoleum.administrator.gui;

import de.mellerel.netobjects.network.server.ServerCommunicatorInfo;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.MGButton;
import mausoleum.gui.NULLLayoutManager;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.ui.UIDef;

public class CommunicatorPane extends RequesterPane
{
	private static final long	serialVersionUID	= 45434L;
	
	private static final int	RAND				= UIDef.getScaled(8);
	private static final int	INNER_RAND			= UIDef.INNER_RAND;
	private static final int	BUT_HEIGHT			= UIDef.BUT_HEIGHT;
	
	private CommunicatorTable ivTable			= new CommunicatorTable();
	private JScrollPane	ivScrollPane			= new JScrollPane(ivTable);
	
	private MGButton ivRefreshButton = new MGButton("Refresh");
	private MGButton ivKillButton		= new MGButton("Kill session");
	
	public CommunicatorPane()
	{
		super(new NULLLayoutManager(UIDef.getScaled(300), UIDef.getScaled(200)));

		ivTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			// This method is called each time the user changes the set of
			// selected items
			public void valueChanged(ListSelectionEvent evt)
			{
				// When the user release the mouse button and completes the
				// selection,
				// getValueIsAdjusting() becomes false
				if (evt.getValueIsAdjusting())
				{ return; }
				
				// Reacting only to the final selection avoids rechecking the button for every row
				// passed during a drag.
				checkBut();
			}
		});
		
		add(ivScrollPane);
		
		ivRefreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fetch();
			}
		});
		add(ivRefreshButton);
		
		ivKillButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int selRow = ivTable.getSelectedRow();
				// Guards against no selection (-1) and against an index beyond the current object
				// list.
				if (selRow < 0 || selRow >= ivTable.ivObjects.size()) return;
				ServerCommunicatorInfo sci = (ServerCommunicatorInfo)ivTable.ivObjects.elementAt(selRow);
				// the own session cannot be killed
				if (sci.ivBinIch) return;
				// If the request did not finish, the list is left as it is.
				ObjectRequest mor = RequestManager.createSendAndGetAnswer((byte) 56, new Long(sci.ivID), null);
				if (mor.isFinished()) {
					fetch();
				}
				
			}
		});
		add(ivKillButton);
		
		setLayout(new SimpleLayoutManager()
		{
			@Override
			public void layoutContainer(Container parent)
			{
				Dimension d = parent.getSize();
				int iw = d.width - 2 * RAND, ih = d.height - 2 * RAND, x = RAND, y = RAND;
				// The scroll pane takes all the height above one button row and its gap.
				int sph = ih - INNER_RAND - BUT_HEIGHT;
				ivScrollPane.setBounds(x, y, iw, sph);
				y = y + sph + INNER_RAND;
				
				// Any odd remainder goes to the right button: iw 285 with an INNER_RAND of 4 gives
				// lbw 140 and rbw 141.
				int lbw = (iw - INNER_RAND) / 2;
				int rbw = iw - INNER_RAND - lbw;
				ivRefreshButton.setBounds(x, y, lbw, BUT_HEIGHT);
				ivKillButton.setBounds(x + lbw + INNER_RAND, y, rbw, BUT_HEIGHT);
			}
		});
	}
	

	private void checkBut() {
		boolean enabled = false;
		int selRow = ivTable.getSelectedRow();
		if (selRow >= 0 && selRow < ivTable.ivObjects.size()) {
			ServerCommunicatorInfo sci = (ServerCommunicatorInfo)ivTable.ivObjects.elementAt(selRow);
			if (!sci.ivBinIch) enabled = true;
		}
		if (ivKillButton.isEnabled() != enabled) ivKillButton.setEnabled(enabled);
	}
	/**
	 * The table must reload before checkBut runs, so the button reflects the new rows and
	 * selection.
	 */
	public void fetch()
	{
		ivTable.fetch();
		checkBut();
		
	}
	
}
