/*
 * Shows a short alert text on a coloured, opaque label and clears it when clicked, when asked to,
 * or after a delay. setAlert stamps the alert with the current millis and starts an AlertWaiter
 * holding that stamp. The waiter clears the label only if the stamp is still current, so an
 * earlier timer never wipes a later alert. A mouse press opens the table that matches the alert's
 * mode, removes the matching Inspector alarm and clears the label.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MilliSpender;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

import mausoleum.helper.FontManager;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.TableFrameTasks;
import mausoleum.ui.UIDef;

public class AlertLabel extends JLabel
{
	private static final long serialVersionUID = 1L;
	private static final int MODE_UNKNOWN = 0;
	public static final int MODE_MAIL     = 1;
	public static final int MODE_TASKS    = 2;
	private static final long SPANNE = 5000;
	/**
	 * -1 means no alert is showing; hasAlert and doClear test against this value.
	 */
	private long ivActAlertMillis       = -1;
	int ivActMode = MODE_UNKNOWN;

	public AlertLabel()
	{
		setFont(FontManager.getFont("SSB11"));
		setHorizontalAlignment(JLabel.CENTER);
		setForeground(Color.white);
		setBorder(new EtchedBorder(Color.black, Color.white));
		setFocusable(false);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent arg0)
			{
				if(ivActMode == MODE_MAIL)
				{
					MausoleumTableFrame.showMainTableForType(11);
					Inspector.removeAlarm(Babel.get("MAIL"), null);
				}
				else if(ivActMode == MODE_TASKS)
				{
					JFrame				mtf;
					mtf = MausoleumTableFrame.showMainTableForType(15);
					// The task tree is shown only when a main table frame was actually returned.
					if (mtf != null)
						TableFrameTasks.showTaskTree();
					Inspector.removeAlarm(Babel.get("TASKS"), null);
				}
				doClear();
			}
		});
	}

	public boolean hasAlert()
	{
		if(ivActAlertMillis != -1) return true;
		return false;
	}

	public void setAlert(String s, int mode)
	{
		setBackground(UIDef.ALARM_COLOR);
		setOpaque(true);
		setText(s);
		ivActMode = mode;
		ivActAlertMillis = MilliSpender.getMillis();
		new Thread(new AlertWaiter(ivActAlertMillis)).start();
	}

	// nur löschen, wenn text=...
	public void clearAlert(String s)
	{
		// Clears only if the label still shows exactly this text, so an alert that has replaced it
		// stays visible.
		if(getText().equals(s))
			doClear();
	}

	public void doClear()
	{
		if(ivActAlertMillis != -1)
		{
			setText("");
			setBackground(null);
			setOpaque(false);
			ivActAlertMillis = -1;
			ivActMode = MODE_UNKNOWN;
		}
	}

	class AlertWaiter implements Runnable
	{
		private final long ivSigMillis;
		public AlertWaiter(long millis)
		{
			ivSigMillis = millis;
		}

		public void run()
		{
			try
			{
				Thread.sleep(50000);
				// A newer setAlert has replaced the stamp, so this waiter leaves that alert alone.
				if(ivActAlertMillis == ivSigMillis)
				{
					if (ivActMode == MODE_TASKS)
					{
						Inspector.removeAlarm(Babel.get("TASKS"), null);
					}
					doClear();
				}
			}
			catch(Exception e) {}
		}
	}
}
