/*
 * Builds a quota report for one or more user groups and turns each group's data into the rows of a
 * factsheet table. makeQuotaReport picks the groups, requests a transport string for each group
 * from the server, converts each reply into info lines and passes all results to FactSheetFrame.
 * Later, addPrintElements receives one GQInfoLineVector, writes a title and a header row, then
 * lays out the type-22 lines, each followed by its child lines and their children. makeBlock
 * produces one row per line while advancing y and recording row starts and separator positions for
 * createTable.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.cage.colors.MixColorMode;
import mausoleum.factsheets.groupreport.GroupQuotaReport.GQBlock;
import mausoleum.factsheets.groupreport.GroupQuotaReport.GQInfoLine;
import mausoleum.factsheets.groupreport.GroupQuotaReport.GQInfoLineVector;
import mausoleum.helper.DatumFormat;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.AllgPickRequester;
import mausoleum.ui.UIDef;
import mausoleum.usergroup.UserGroup;
import mausoleum.usergroup.UsergroupManager;

/**
 * Factsheet-Adapter für den Quota-Report der Gruppen.
 */
public class FactSheetQuotaReport extends FactSheet{

	public static void makeQuotaReport(){
		Vector sammler = new Vector();
		Vector groups = null;
		// Only the head of service chooses groups; if the picker returns null, groups stays null,
		// so nothing is fetched and no alert is shown.
		if(MausoleumClient.isHeadOfService()) {
			Vector groupObjects = AllgPickRequester.pickFromList(
					Inspector.getInspector(),
					UsergroupManager.cvInstance.getActualObjectVectorAllGroups(),
					"SELECT_GROUP",
					"GROUPS",
					new int[]{1, 2},
					new String[]{"APR_SELECT_ALL", "APR_SELECT_NONE"},
					2
			);
			if(groupObjects != null) {
				groups = new Vector(groupObjects.size());
				for (Object groupObject : groupObjects) {
					UserGroup ug = (UserGroup) groupObject;
					groups.add(ug.ivName);
				}
			}
		}else{
			// Other users get a one-element list holding their first group.
			groups = new Vector(1);
			groups.add(UserManager.getFirstGroup());
		}
		if(groups != null) {

			Iterator iterator = groups.iterator();
			while(iterator.hasNext()) {
				String group = (String) iterator.next();
				// One request is made per group, one after the other; a null reply or a null
				// conversion is skipped silently, so that group is left out of the report.
				String quotaRep = (String) RequestManager.createSendAndGetObjectIfFinished(
		                (byte) 74, group, UserManager.getFirstGroup()
		        );
				if(quotaRep != null) {
					Vector gqInfoLines = GQBlock.generateInfoLinesFromTransport(quotaRep, group);
					if(gqInfoLines != null) {
						sammler.add(gqInfoLines);
					}
				}
			}

			// The alert appears only when no group produced any info lines.
			if(!sammler.isEmpty()) {
				FactSheetFrame.showTab(UserManager.getFirstGroup(), sammler, Babel.get("QUOTA_REPORT"));
			}else{
				Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"), true);
			}

		}
	}

	/**
	 * Wenn unser Factsheet-Window ein Objekt gefunden hat, das diesem Adapter zugeordnet ist,
	 * wird versucht, es zu Print-Elementen umzuwandeln; liefert aktualisiertes y zurück
	 */
	public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann){
		// Any other object type adds nothing and returns 0, not the updated y.
		if(object instanceof GQInfoLineVector ) {
			GQInfoLineVector gqiv = (GQInfoLineVector)object;
			int lw = 120;

			// rx is 120 plus UIDef.INNER_RAND and is passed to createStandardStartLines along with
			// the title.
			int rx = lw + UIDef.INNER_RAND;

			String mainTitel = new StringBuilder().append(Babel.get("FS_QUOT_REP_FOR_GROUP")).append(" ").append(gqiv.ivGroup).toString();
			y = createStandardStartLines(null, mainTitel, y, rx, width, target, null, sonderVorspann);

			Vector lines = new Vector();
			Vector horizLineYPos = new Vector();
			Vector lineYs = new Vector();
			{
				// The header row becomes the first row. y is recorded as both a separator position
				// and a row start, and a second pair is recorded after the header text plus 4
				// pixels of padding.
				Vector line = new Vector();
				lines.add(line);
				horizLineYPos.add(new Integer(y));
				lineYs.add(new Integer(y));

				y+=4;
				line.add(PrintElementFactSheet.getTextElement(0, y, DatumFormat.getDateTimeString(System.currentTimeMillis()), TABHEADER_FONT));
				line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_QUOTA"), TABHEADER_FONT, 0));
				line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_QUOTAPERC"), TABHEADER_FONT, 0));
				line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_TOTAL_CAGES"), TABHEADER_FONT, 0));
				line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_EMPTY_CAGES"), TABHEADER_FONT, 0));
				line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FS_MATINGS"), TABHEADER_FONT, 0));

				y+=TABHEADER_FONT.getSize()+2;

				y+=4;
				horizLineYPos.add(new Integer(y));
				lineYs.add(new Integer(y));
				y+=4;
			}

			// Only type-22 lines start a block. A line is printed only if it is a type-22 line, a
			// direct child of one, or a direct child of such a child.
			Vector buildingLines = new Vector();
			{
				Iterator iterator = gqiv.iterator();
				while(iterator.hasNext()) {
					GQInfoLine infoLine = (GQInfoLine) iterator.next();
					if(infoLine.ivTyp == 22) {
						buildingLines.add(infoLine);
					}
				}
			}
			{
				// oneBlock is cleared and reused on each pass; this works because makeBlock only
				// reads it and builds new row vectors.
				Vector oneBlock = new Vector();
				Iterator iterator = buildingLines.iterator();
				while(iterator.hasNext()) {
					oneBlock.clear();
					GQInfoLine buildingLine = (GQInfoLine) iterator.next();
					oneBlock.add(buildingLine);
					Vector roomVec = collect(gqiv, buildingLine);
					Iterator iterator2 = roomVec.iterator();
					while(iterator2.hasNext()) {
						GQInfoLine roomLine = (GQInfoLine)iterator2.next();
						Vector rackVec = collect(gqiv, roomLine);
						oneBlock.add(roomLine);
						oneBlock.addAll(rackVec);
					}
					y = makeBlock(oneBlock, y, lines, horizLineYPos, lineYs);
				}
			}

			y+=3;
			lineYs.add(new Integer(y));
			horizLineYPos.add(new Integer(y));

			return createTable(lines, horizLineYPos, target, width, lineYs, null, null);
		}
		return 0;
	}

	/**
	 * A line counts as a child when its super type equals the parent's type and its super object
	 * ID equals the parent's object ID. The whole vector is scanned on each call, and the matches
	 * are sorted by GQInfoLine's natural order.
	 */
	private static Vector collect(GQInfoLineVector gqiv, GQInfoLine superLine){
		Vector res = new Vector();
		Iterator iterator = gqiv.iterator();
		while(iterator.hasNext()) {
			GQInfoLine infoLine = (GQInfoLine)iterator.next();
			if(infoLine.ivSuperTyp == superLine.ivTyp &&  infoLine.ivSuperObjectID == superLine.ivObjectID) {
				res.add(infoLine);
			}
		}
		Collections.sort(res);
		return res;
	}
	
	private static int makeBlock(Vector v, int y, Vector lines, Vector horizLineYPos, Vector lineYs){
		Iterator iter = v.iterator();
		while(iter.hasNext()) {
			Vector line = new Vector();
			lines.add(line);
			GQInfoLine mpo = (GQInfoLine)iter.next();
			// Each type-10 row gets a separator 3 pixels above it.
			if(mpo.ivTyp == 10) { //vor Zeilen dieses Typs eine Trennlinie
				y+=3;
				horizLineYPos.add(new Integer(y));
				lineYs.add(new Integer(y));
			}
			Color col = null;
			int proz = -1;
			int myLineY = y;
			// Filled boxes start at myLineY, which is before the 3-pixel shift, and are font size
			// + 5 high, so they cover the full row height.
			int myLineHeight = STANDARD_FONT.getSize() + 5;

			lineYs.add(new Integer(y));
			y+=3;
			line.add(PrintElementFactSheet.getTextElement(0, y, getN(mpo.ivName, mpo.ivTyp), FETT_FONT, 2));
			// The percentage is integer math and needs both values above zero. For example, 30
			// cages on a quota of 40 gives 75, and 50 cages on a quota of 40 gives 125.
			if(mpo.ivQuota > 0 && mpo.ivCages > 0) {
				proz = (mpo.ivCages * 100) / mpo.ivQuota;
				col = MixColorMode.getColor(proz, FactSheetServiceInfo.QUOTA_VALUES, FactSheetServiceInfo.QUOTA_COLORS);
			}

			if(col == null) {
				line.add(PrintElementFactSheet.getTextElement(0, y, getIS(mpo.ivQuota), FETT_FONT, 4));
			}else{
				line.add(PrintElementFactSheet.getFilledTextBox(0, myLineY, 0, myLineHeight, getIS(mpo.ivQuota), FETT_FONT, col, Color.BLACK, null, 4));
			}

			if(proz >= 0 && col != null) {
				line.add(PrintElementFactSheet.getFilledTextBox(0, myLineY, 0, myLineHeight, new StringBuilder().append(Integer.toString(proz)).append("%").toString(), FETT_FONT, col, Color.BLACK, null, 4));
			}else{
				// The empty text keeps each row at six cells, so the columns line up with the
				// header.
				line.add(PrintElementFactSheet.getTextElement(0, y, "", FETT_FONT, 4));
			}
			if(col == null) {
				line.add(PrintElementFactSheet.getTextElement(0, y, getIS(mpo.ivCages), FETT_FONT, 4));
			}else{
				line.add(PrintElementFactSheet.getFilledTextBox(0, myLineY, 0, myLineHeight, getIS(mpo.ivCages), FETT_FONT, col, Color.BLACK, null, 4));
			}
			line.add(PrintElementFactSheet.getTextElement(0, y, getIS(mpo.ivEmptyCages), FETT_FONT, 4));
			line.add(PrintElementFactSheet.getTextElement(0, y, getIS(mpo.ivMatingCages), FETT_FONT, 4));

			// Together with the earlier +3, each row advances y by the font size + 5, which equals
			// myLineHeight.
			y += STANDARD_FONT.getSize() + 2;

		}
		return y;
	}
	/**
	 * Zero or negative counts print as a blank cell.
	 */
	private static String getIS(int val){
		return val > 0 ? Integer.toString(val) : "";
	}
	/**
	 * Type 22 names are not indented, type 10 names get five spaces and type 3 names get ten
	 * spaces; any other type is returned unchanged.
	 */
	private static String getN(String name, int typ){
		if(typ == 22) {
			return name;
		}
		if(typ == 10) {
			return new StringBuilder().append("     ").append(name).toString();
		}
		if(typ == 3) {
			return new StringBuilder().append("          ").append(name).toString();
		}
		return name;
	}
}
