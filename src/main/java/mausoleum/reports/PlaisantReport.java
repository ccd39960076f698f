package mausoleum.reports;

import de.mellerel.netobjects.util.Babel;

import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.factsheets.FactSheetMouse;
import mausoleum.mouse.Mouse;

/**
 * The "Plaisant report" of the mouse table's popup: the general data of the selected mice as a
 * fact sheet headed by the report's title, like the other mouse reports of that menu.
 */
public class PlaisantReport
{
	public static void makeReport(Vector selectedMice)
	{
		// Without selected mice only an alert is shown, and no fact sheet opens.
		if (selectedMice == null || selectedMice.isEmpty())
		{
			Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"), true);
			return;
		}
		FactSheetFrame.showTab(selectedMice, Mouse.class.getName(), FactSheetMouse.SEL_GENERAL, Babel.get("PLAISANT_REPORT"), Babel.get("PLAISANT_REPORT"));
	}
}
