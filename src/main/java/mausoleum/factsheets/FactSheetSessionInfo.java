package mausoleum.factsheets;

import de.mellerel.netobjects.util.Babel;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.ui.UIDef;

/**
 * Factsheet for the object log of an object or the information of a session, as loaded by
 * SessionInfoHoler.loadSessionInfo.
 */
public class FactSheetSessionInfo extends FactSheet
{
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		if (object instanceof SessionInfoHoler)
		{
			SessionInfoHoler sih = (SessionInfoHoler) object;
			String title = sih.ivIDObject != null ? Babel.get("FS_SI_OBJECT_LOG") + " " + sih.ivIDObject.getBrowseName() : Babel.get("FS_SI_SESSION_INFO");
			y = createStandardStartLines(null, title, y, 120 + UIDef.INNER_RAND, width, target, null, sonderVorspann);
			if (sih.ivIDObject != null)
			{
				y = addLine(Babel.get("FS_SI_OBJECT"), sih.ivIDObject.getBrowseName(), 120 + UIDef.INNER_RAND, y, target, null, IDObjectMerker.getLink(sih.ivIDObject, null));
				y += 10;
			}
			if (sih.ivSessionInfo == null || sih.ivSessionInfo.trim().length() == 0)
			{
				y = FactSheetTableBuilder.addNoData(y, width, target);
			}
			else
			{
				y = addFullLongText(sih.ivSessionInfo, width, y, target, FONT_KLEIN, 1112, 0);
			}
		}
		return y;
	}
}
