package mausoleum.helper;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/** Versucht in einem eigenen Thread wiederholt, einer Component den Focus zu geben.
 */
public class FocusHoler implements Runnable
{
	/**
	 * 200 tries with 100 ms sleeps give about 20 seconds at most.
	 */
	private static final int STANDARDANZ = 200;

	/**
	 * Referenzvariable um mehrfaches Starten fuer die Cage-Card zu verhindern.
	 */
	private static FocusHoler cvCageCardTooltipFocusHoler = null;

	/**
	 * Die Component, die requestFocus() bekommen soll.
	 */
	private Component ivComponent = null;

	/**
	 * Anzahl der verbleibenden Versuche, jeweils mit 100 ms Sleep dazwischen.
	 */
	private int ivAnzVersuche = STANDARDANZ;

	/**
	 * Gibt an, ob die Component bereits einmal angezeigt wurde.
	 */
	private boolean ivWarSchonDa = false;

	/**
	 * @param comp
	 *            Component, meist in der Cage-Card.
	 */
	public static synchronized void startCageCartFocusHoler( Component comp, int anzVersuche )
	{
		// Only one cage-card holer exists. A new request is ignored while it still holds a
		// component, and the instance is reused with a new thread once run() has cleared it.
		if( cvCageCardTooltipFocusHoler == null )
		{
			cvCageCardTooltipFocusHoler = new FocusHoler( comp, anzVersuche );
		}
		else if( cvCageCardTooltipFocusHoler.ivComponent == null )
		{
			cvCageCardTooltipFocusHoler.ivComponent = comp;
			cvCageCardTooltipFocusHoler.ivAnzVersuche = anzVersuche;
			new Thread( cvCageCardTooltipFocusHoler ).start();
		}
	}

	/**
	 * @param comp
	 *            Component, die den Focus bekommen soll.
	 */
	public FocusHoler( Component comp )
	{
		this( comp, STANDARDANZ );
	}

	/**
	 * Konstruktor mit anzVersuche.
	 */
	public FocusHoler( Component comp, int anzVersuche )
	{
		ivComponent = comp;
		ivAnzVersuche = anzVersuche;
		// With a null component no thread is started.
		if( ivComponent != null )
		{
			new Thread( this ).start();
		}
	}

	/**
	 * Fordert den Focus an, bis die Component ihn hat, wieder verschwunden ist oder die Versuche aufgebraucht sind.
	 */
	@Override
	public void run()
	{
		// Reset for each run, because the cage-card instance is reused.
		ivWarSchonDa = false;
		while( ivAnzVersuche > 0 )
		{
			if( ivComponent.hasFocus() )
			{
				ivAnzVersuche = 0;
			}
			else
			{
				if( ivAnzVersuche > 0 )
				{
					if( ivComponent.isShowing() )
					{
						ivWarSchonDa = true;
						Window topLevel = SwingUtilities.windowForComponent( ivComponent );
						if( topLevel == null )
							topLevel = WindowUtils.getWindow( ivComponent );
						if( topLevel != null )
						{
							// A window that is not focusable cannot give focus to its components.
							topLevel.setFocusableWindowState( true );
						}
						ivComponent.requestFocus();
					}
					else if( ivWarSchonDa )
					{
						// Component wurde wieder ausgeblendet
						ivAnzVersuche = 0;
					}
				}
			}
			ivAnzVersuche--;

			// No sleep after the last try.
			if( ivAnzVersuche > 0 )
			{
				try
				{
					Thread.sleep( 100 );
				}
				catch( Exception e )
				{
				}
			}
		}
		ivComponent.repaint();
		// Clearing the component marks the cage-card instance as free for the next start.
		ivComponent = null;
	}
}
