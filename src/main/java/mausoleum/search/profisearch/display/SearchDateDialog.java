package mausoleum.search.profisearch.display;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import mausoleum.gui.MGButton;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.calendar.CalendarPanel;
import mausoleum.ui.UIDef;

/**
 * Ein Dialog, um ein Datum für die Suche zu bestimmen. Das Datum kann
 * entweder über eine Auswahl in einem CalendarPanel getroffen werden oder
 * über Mausklick auf einen der angezeigten Buttons für Datums-Variablen.<br>
 * 
 */
public class SearchDateDialog extends BasicRequester
{
	private static final long serialVersionUID = 415135135L;

	/* Abstand vom Rand */
	private static final int RAND = 10;

	/* Breite */
	private static final int BREITE = CalendarPanel.BREITE + 2 * RAND;

	/* Höhe der Buttons */
	private static final int BUTTON_HEIGHT = 24;

	/* Anzahl der Zeilen mit Var-Buttons */
	private static final int ANZ_VAR_LINES = (MyDate.VARS.length + 1) / 2;

	/* Höhe des Panes mit den Var-Buttons */
	private static final int VAR_HEIGHT = ANZ_VAR_LINES * (BUTTON_HEIGHT + UIDef.INNER_RAND) + 2 * RAND;

	/* Y-Koordinate, an der das Panel mit den Var-Buttons beginnt */
	private static final int PANELSTART = RAND + VAR_HEIGHT + RAND;

	/* Breite der OK/Abbruch-Buttons */
	private static final int BUTWIDTH = (BREITE - 3 * RAND) / 2;

	/* Y-Koordinate, an der die beiden OK/Abbruch-Buttons beginnen */
	private static final int BUTSTART = PANELSTART + CalendarPanel.HOEHE + RAND;

	/* Höhe der OK/Abbruch-Buttons */
	private static final int BUTHEIGHT = 40;

	/* HÖHE */
	private static final int HOEHE = BUTSTART + BUTHEIGHT + RAND;

	private CalendarPanel ivCalendarPanel = null;

	private Integer ivPressedVar = null;

	/**
	 * The action command carries the variable code as a decimal string. A parsed code confirms the
	 * dialog at once; an unparsable command is ignored.
	 */
	private ActionListener ivVarActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				ivPressedVar = new Integer(e.getActionCommand());
				OKPressed();
			}
			catch (Exception ex)
			{ /* ok, so not */
			}
		}
	};

	/**
	 * Returns the code of the pressed date variable, else the day number of the calendar
	 * selection, or Integer.MIN_VALUE when the dialog was not confirmed.
	 */
	public static int getDate(Frame pSender, MyDate pMinimum, MyDate pMaximum)
	{
		SearchDateDialog sdd = new SearchDateDialog(pSender, pMinimum, pMaximum);
		sdd.setVisible(true);
		if (sdd.ivWarOK)
		{
			if (sdd.ivPressedVar != null)
				return sdd.ivPressedVar.intValue();
			return MyDate.getTage(sdd.ivCalendarPanel.getSelectedDate());
		}
		return Integer.MIN_VALUE;
	}

	private SearchDateDialog(Frame pSender, MyDate pMinimum, MyDate pMaximum)
	{
		// The dialog size is fixed by the constants above.
		super(pSender, BREITE, HOEHE);

		// Kalender-Panel bauen und oben einsetzen
		int y = RAND;
		ivCalendarPanel = new CalendarPanel(pMinimum, pMaximum);
		addAndApplyBounds(ivCalendarPanel, RAND, y, CalendarPanel.BREITE, CalendarPanel.HOEHE);
		y += CalendarPanel.HOEHE + RAND;

		// Panel mit den Var-Buttons bauen
		JPanel varPane = new JPanel(new GridLayout(ANZ_VAR_LINES, 2, UIDef.INNER_RAND, UIDef.INNER_RAND));
		varPane.setOpaque(false);
		varPane.setBorder(UIDef.getTitleBorder("DATE_VARS"));
		for (int i = 0; i < MyDate.VARS.length; i++)
		{
			// The action command is the code from MyDate.VARS that the listener parses back.
			MGButton but = MGButton.getInspectorActionButton(Babel.get(MyDate.VAR_BABELS[i]), Integer.toString(MyDate.VARS[i]), ivVarActionListener);
			but.addActionListener(ivVarActionListener);
			varPane.add(but);
		}
		addAndApplyBounds(varPane, RAND, y, CalendarPanel.BREITE, VAR_HEIGHT);
		y += VAR_HEIGHT + RAND;

		// Die beiden Buttons unten einpassen
		applyBounds(ivOkButton, RAND, y, BUTWIDTH, BUTHEIGHT);
		// OK on the left, cancel on the right, each BUTWIDTH wide with RAND before, between and
		// after them.
		applyBounds(ivNoButton, 2 * RAND + BUTWIDTH, y, BUTWIDTH, BUTHEIGHT);
	}

}
