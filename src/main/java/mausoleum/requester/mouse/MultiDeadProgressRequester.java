/*
 * Shows a progress dialog for a server-side collection job and opens a report on its result. The
 * constructor lays out two value labels and a cancel button, starts a worker thread on run() and
 * then shows the dialog. The worker asks the server for a ticket, polls the job's progress every
 * 400 ms into the labels, and finally either passes the ticket to a MultiDimReportFrame or
 * releases it and shows an alert. The event thread and the worker share ivTicket and ivCancelled,
 * and clearing ivTicket from either side ends the polling loop.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.TempCollectionHolder;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.JLabel;

import mausoleum.alert.Alert;
import mausoleum.factsheets.multidimreport.MultiDimReportFrame;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class MultiDeadProgressRequester extends BasicRequester implements Runnable
{
	private static final long serialVersionUID = 1L;
	private static final int BREITE = UIDef.getScaled(350);
	private static final int INNER_BREITE = BREITE - 2 * UIDef.RAND;
	/**
	 * Height for two label rows and one button row, with outer margins above and below and an
	 * inner gap after each row.
	 */
	private static final int HOEHE = 2 * UIDef.RAND + 2 * UIDef.INNER_RAND + 2 * UIDef.LINE_HEIGHT + UIDef.BUT_HEIGHT;

	private JLabel ivCurrentGroupLabel = new JLabel();
	private JLabel ivNumFoundLabel = new JLabel();
	
	private final String ivRequest;
	private String ivTicket;
	/**
	 * Written by OKPressed on the event thread and read by the worker, so it is volatile.
	 */
	private volatile boolean ivCancelled = false;
	
	public MultiDeadProgressRequester(Frame sender, String request)
	{
		super(sender, BREITE, HOEHE);
		setTitle(Babel.get("MDP_WAITING_FOR_COLLECTION"));
		ivRequest = request;
		
		int x = UIDef.RAND;
		int y = UIDef.RAND;
		int rx = UIDef.getScaled(150); 
		int rw = INNER_BREITE - UIDef.RAND - rx;
		
		addPermanentLabel(Babel.get("MDP_CURRENT_GROUP"), x, y, UIDef.LINE_HEIGHT);
		ivCurrentGroupLabel.setFont(FontManager.getFont("SSB14"));
		addAndApplyBounds(ivCurrentGroupLabel, rx, y, rw, UIDef.LINE_HEIGHT);
		y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
		
		addPermanentLabel(Babel.get("MDP_FOUND_MICE"), x, y, UIDef.LINE_HEIGHT);
		ivNumFoundLabel.setFont(FontManager.getFont("SSB14"));
		addAndApplyBounds(ivNumFoundLabel, rx, y, rw, UIDef.LINE_HEIGHT);
		y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
		
		// The single button acts as Cancel, and its press arrives in OKPressed.
		ivOkButton.setText(Babel.get("CANCEL"));
		applyBounds(ivOkButton, x, y, INNER_BREITE, UIDef.BUT_HEIGHT);
		
		// The worker starts before the dialog is shown, so the request is already under way while
		// the dialog is displayed.
		new Thread(this).start();
		setVisible(true);
	}
	
	@Override
	public boolean okAndNoWanted()
	{
		return true;
	}

	@Override
	public boolean onlyOKWanted()
	{
		return false;
	}

	@Override
	public void OKPressed()
	{
		// The flag is set before the release so that a ticket arriving later is still released by
		// the worker.
		ivCancelled = true;
		releaseTicket();
		setVisible(false);
	}

	/**
	 * Clears ivTicket and releases it on the server. The ticket may still be null if the server has
	 * not answered the initial request yet.
	 */
	private void releaseTicket()
	{
		String ticket = ivTicket;
		ivTicket = null;
		if ( ticket != null ) RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_COLLECTION_HOLDER, "RELASE", UserManager.getFirstGroup(), ticket);
	}


	public void run()
	{
		ObjectRequest or = null;
		Inspector.getInspector().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			or = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_COLLECTION_HOLDER, "NEW", UserManager.getFirstGroup(), ivRequest);

			if ( or != null && or.isFinished() )
			{
				ivTicket = (String)or.ivObject;
				// Handles a cancel that came before the server answered, when releaseTicket had no
				// ticket to release yet.
				if ( ivCancelled ) releaseTicket();
				TempCollectionHolder.TempCollectionHolderInfo tchi = null;
				// The loop ends once the ticket is cleared by a cancel or a failed poll, or once
				// the info reports the collection as finished. tchi starts as null, so at least
				// one poll runs.
				while ( ivTicket != null && ( tchi == null || !tchi.ivCollectionFinished ) )
				{
					try { Thread.sleep(400); } catch(Exception e) {}
					or = RequestManager.createSendAndGetAnswer(ObjectRequest.ACTION_COLLECTION_HOLDER, "GET_TEMP_INFO", UserManager.getFirstGroup(), ivTicket);
					if ( or == null || !or.isFinished() )
					{
						releaseTicket();
						Alert.showAlert(Babel.get("NO_MICE_FOUND"), true);
						break;
					}
					tchi = (TempCollectionHolder.TempCollectionHolderInfo)or.ivObject;
					ivCurrentGroupLabel.setText(tchi.ivCurrentGroup);
					ivNumFoundLabel.setText(Integer.toString(tchi.ivFoundMice));
					repaint();
				}
				if ( ivTicket == null )
				{
					// Cancelled, or the ticket has already been released above.
				}
				else if ( tchi.ivFoundMice > 0 )
				{
					// The ticket is not released here, because the report frame uses it.
					new MultiDimReportFrame(null, 1, -1, ivTicket);
				}
				else
				{
					releaseTicket();
					Alert.showAlert(Babel.get("NO_MICE_FOUND"), true);
				}
			}
			else
			{
				Alert.showAlert(Babel.get("NO_MICE_FOUND"), true);
			}			
			
		}
		catch(Exception e)
		{
			// Naja, wat soll man machen?! Na, zumindest den Balken wech.
		};
		// This runs after any Exception as well, because the catch block swallows it.
		setVisible(false);
		Inspector.getInspector().setCursor(Cursor.getDefaultCursor());
	}
	
	
}
