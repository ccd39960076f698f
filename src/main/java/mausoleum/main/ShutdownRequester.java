/*
 * Modal dialog shown on a client when the server shuts down, with a countdown from 30 seconds.
 * When the countdown ends or the dialog is disposed, the client says good-bye to the server and
 * exits. A static flag makes only the first showShutDownRequester call build a dialog.
 */
package mausoleum.main;

import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;

import javax.swing.JLabel;

import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FontManager;
import mausoleum.requester.BasicRequester;

public class ShutdownRequester extends BasicRequester
{
	private static final long serialVersionUID = 1123L;
	
	private static final int BREITE			= 500;
	private static final int HOEHE			= 400;
	private static final int RAND			= 10;
	private static final int INNER_BREITE	= BREITE - 2*RAND;
	private static final int BUT_HEIGHT		= 30;
	private static final int MAX_SEKUNDEN	= 30;
	
	/**
	 * Set by the first showShutDownRequester call, so later calls do nothing.
	 */
	private static boolean cvWarSchon = false;
	private final JLabel ivZaehler = new JLabel();
	/**
	 * Cleared by the first dispose(); the countdown thread checks it before and after each sleep
	 * and stops early once it is false.
	 */
	private boolean ivShouldRun = true;
	
	public static void showShutDownRequester (Frame sender)
	{
		if (cvWarSchon == false)
		{
			cvWarSchon = true;
			
			new ShutdownRequester (sender);
		}
	}
	
	private ShutdownRequester (Frame sender)
	{
		super (sender, BREITE, HOEHE);
		
		setModal (true);
		
		int y = RAND;
		
		TextWrapComponent twc = new TextWrapComponent (Babel.get ("SERVER_SHUT_DOWN"), FontManager.getFont ("SSB16"));
		twc.setOrientation (1112);
		twc.setSize (INNER_BREITE, 100);
		twc.generateElements();
		// Height of the wrapped text plus 25 pixels of spacing, measured after generateElements
		// has laid the text out within INNER_BREITE.
		int h = twc.getNecessaryHeight() + 25;
		addAndApplyBounds (twc, RAND, y, INNER_BREITE, h);
		y += h + RAND;
		
		y += RAND;
		JLabel label = new JLabel (Babel.get ("REMAINING_TIME"));
		label.setFont (FontManager.getFont ("SSB14"));
		label.setHorizontalAlignment (JLabel.CENTER);
		addAndApplyBounds (label, RAND, y, INNER_BREITE, 16);
		y += 26;
		
		ivZaehler.setText (MAX_SEKUNDEN + " s");
		ivZaehler.setFont (FontManager.getFont ("SSB24"));
		ivZaehler.setHorizontalAlignment (JLabel.CENTER);
		addAndApplyBounds (ivZaehler, RAND, y, INNER_BREITE, 28);
		y += 40;
		
		// The OK button from BasicRequester sits below the counter, and the final y becomes the
		// dialog's inner height.
		applyBounds (ivOkButton, RAND, y, INNER_BREITE, BUT_HEIGHT);
		y += BUT_HEIGHT + RAND;
		
		setInnerSize (BREITE, y);
		
		// Countdown; nach Ablauf wird der Dialog geschlossen
		new Thread (new Runnable()
		{
			public void run()
			{
				// Counts down from 30 with one decrement per one-second sleep, so a dialog left
				// alone is disposed after about 30 seconds.
				int z = MAX_SEKUNDEN;
				while (ivShouldRun && z > 0)
				{
					try { Thread.sleep (1000); } catch (Exception exc) {}
					
					if (ivShouldRun)
					{
						z--;
						ivZaehler.setText (z + " s");						
					}
				}
				
				dispose();
			}
		}).start();
		
		// The dialog is modal, so setVisible blocks here until the dialog is hidden or disposed;
		// the dispose after it either runs the shutdown itself or finds ivShouldRun already
		// cleared.
		setVisible (true);
		
		dispose();
	}
	
	public boolean okAndNoWanted()
	{
		return false;
	}
	
	public boolean onlyOKWanted()
	{
		return true;
	}

	public void dispose()
	{
		if (ivShouldRun)
		{
			ivShouldRun = false;
			TimeMachine.sayGoodBye();

			// Administrators leave through System.exit(0) at once; all other users go through
			// MausoleumClient.exit().
			if (MausoleumClient.isAdministrator())
				System.exit (0);
			
			MausoleumClient.exit();
		}
		
		super.dispose();
	}
}
