/*
 * Traces mice that left cages in a source group by group transfer and shows where they arrived in
 * a target group, using the monthly cage and mouse protocol files of both groups. Each protocol
 * line is "ID;DATE;..." with space-separated key=value attributes after "<I ". Target mouse lines
 * are first indexed by their IDO_FKEY token, then source cages with a matching end-date prefix are
 * selected and source mouse lines are grouped by their date field. For each such cage, transferred
 * mice with a target entry are printed from both sides, and the target cage IDs found are finally
 * looked up in the target cage protocol.
 */
package mausoleum.extras.cecadrechereche;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.rack.RackPos;
import mausoleum.visit.Visit;

/**
 * Recherche von Mausbewegungen der CECAD-Mäuse zur Neph-Gruppe.
 * Sucht die am 21. Jul 2016 beendeten Käfige der Gruppe TCF, die Mäuse, die aus diesen Käfigen
 * per Gruppentransfer in die Gruppe nephrologie gewechselt sind, und deren Käfige in der Zielgruppe.
 */
public class CECADRecherche20150723 {
	private static final String FROM_GROUP = "TCF";
	private static final String TO_GROUP = "nephrologie";
	
	private static final String CAGE_FROM_PATH = "files/server/"+FROM_GROUP+"/protocols/cage_2016_7.prot";
	private static final String MOUSE_FROM_PATH = "files/server/"+FROM_GROUP+"/protocols/mouse_2016_7.prot";
	private static final String CAGE_TO_PATH = "files/server/"+TO_GROUP+"/protocols/cage_2016_7.prot";
	private static final String MOUSE_TO_PATH = "files/server/"+TO_GROUP+"/protocols/mouse_2016_7.prot";
	/**
	 * Attribute keys that showIDObject skips; it is filled at the start of main, before any
	 * output.
	 */
	private static final HashSet NON_KEY = new HashSet();
	private static final String OUT_FILE ="CECADRecherche20150723.txt";
	
	public static void main(String[] args) {
		// Overwrites the output file, so the appends made later by output start from this header.
		FileManager.saveStringToFile(OUT_FILE, new StringBuffer("Analyse ").append(DatumFormat.getDateTimeString()).append("\n").toString());
		NON_KEY.add("cl");
		NON_KEY.add("Ig");
		NON_KEY.add("IDO_TYPE_ID");
		NON_KEY.add("Mc");
		// Keyed by the date field of the selected cage lines, not by mouse ID; each value collects
		// the source mouse lines whose date field equals that key.
		TreeMap mousendde21072016 = new TreeMap();  // String -> Vector of Zeilen (mouse)
		Vector cageststoDieDa = new Vector(); // List of Cage-Lines
		// Holds Long cage IDs taken from the first visit of each printed target mouse line.
		HashSet cageIDsInTarget = new HashSet();
		try{
			// Erzeuge zuerst eine Struktur für die TO_GROUP damit schnell auf die Mäuse und die IDO_Keys zugegriffen werden kann.
			HashMap fkeyLines = new HashMap(); // BASE64,NEPH key -> Vector of lines
			LineNumberReader lnr = new LineNumberReader(new FileReader(MOUSE_TO_PATH));
			String line = lnr.readLine();
			while(line != null){				
				// The key keeps the leading and trailing space, e.g. " IDO_FKEY=S@abc ", which is
				// the exact form getForeignKey builds for the lookup.
				int ind = line.indexOf(" IDO_FKEY=");
				if(ind != -1){
					int ind2 = line.indexOf(" ",ind+1);
					String fkey = line.substring(ind,ind2+1);
					Vector lines = (Vector)fkeyLines.get(fkey);
					if(lines == null){
						lines = new Vector();
						fkeyLines.put(fkey, lines);
					}
					lines.add(line);
				}
				line = lnr.readLine();
			}
			lnr.close();
			
			// Überlege welche Käfige am 21.07.2016 beendet wurden.
			lnr = new LineNumberReader(new FileReader(CAGE_FROM_PATH));
			line = lnr.readLine();
			while(line != null){
				if(line.contains(" IDO_END_DATE=")){
					String[] idAndDate = extractIDandDate(line);
					// A cage is kept when its date field starts with the fixed prefix, and its
					// full date becomes a key that mouse lines can match.
					if(idAndDate != null && idAndDate[1].startsWith("21. Jul 2016")){
						cageststoDieDa.add(line);
						if(!mousendde21072016.containsKey(idAndDate[1])){
							mousendde21072016.put(idAndDate[1], new Vector());
						}
					}
				}
				line = lnr.readLine();
			}
			lnr.close();
			
			lnr = new LineNumberReader(new FileReader(MOUSE_FROM_PATH));
			line = lnr.readLine();
			while(line != null){
				// Mouse lines are not filtered by attribute here; only an exact date-field match
				// with a selected cage keeps them.
				String[] idAndDate = extractIDandDate(line);
				if(idAndDate != null){
					Vector v = (Vector)mousendde21072016.get(idAndDate[1]);
					if(v != null){
						v.add(line);
					}
				}
				line = lnr.readLine();
			}			
			lnr.close();
			
			HashSet tmpCageIDsInTarget = new HashSet();
			HashMap oldCageLinesByTargetID = new HashMap();
			Iterator iterator = cageststoDieDa.iterator();
			while (iterator.hasNext()) {
				String cageLine = (String)iterator.next();
				String[] cageIDAndDate = extractIDandDate(cageLine);
				// Never null, because the date of every selected cage was added as a key while
				// reading the cage file.
				Vector v = (Vector)mousendde21072016.get(cageIDAndDate[1]);
				if(!v.isEmpty()){
					// Cleared for each cage so that only this cage's target cage IDs are linked to
					// it below.
					tmpCageIDsInTarget.clear();
					// Ensures the cage header is printed once and only if at least one of its mice
					// has a target entry.
					boolean cageWarDa = false;
					Iterator iterator2 = v.iterator();
					while (iterator2.hasNext()) {
						String mouseline = (String)iterator2.next();
						HashMap hm = extractInfos(mouseline);
						if(wasInCageAndLeftByGroupTransfer(cageIDAndDate[0], hm)){
							// Angekommen?
							Vector toLines = (Vector)fkeyLines.get(getForeignKey(mouseline));
							if(toLines != null){
								if(!cageWarDa){
									output("---------------------------------------------");
									output(new StringBuffer("DATUM ").append(cageIDAndDate[1]).toString());
									output(cageLine);
									output("---------------------------------------------");
									cageWarDa = true;									
								}
								output("--------------- FROM --------------- ");
								showIDObject(hm,null);
								output("---------------- TO ---------------- ");
								Iterator iterator3 = toLines.iterator();
								while (iterator3.hasNext()) {
									String toLine = (String)iterator3.next();
									// Passing the set makes showIDObject record the first visit's
									// cage ID of each target line.
									showIDObject(extractInfos(toLine),tmpCageIDsInTarget);
									output("------------------------------------ ");
								}
							}
						}
					}
					// Verbinde die bekannten Käfige im Blatt für später.
					Iterator iterator21 = tmpCageIDsInTarget.iterator();
					while (iterator21.hasNext()) {
						// A target cage ID reached from several source cages keeps the cage line
						// seen last.
						oldCageLinesByTargetID.put(iterator21.next(),cageLine);
					}
					cageIDsInTarget.addAll(tmpCageIDsInTarget);
				}
			}
			lnr.close();
			output("*****************************************************");
			output(new StringBuffer("Suche nach diesen Käfigen ").append(cageIDsInTarget).toString());
			output("*****************************************************");
			lnr = new LineNumberReader(new FileReader(CAGE_TO_PATH));
			line = lnr.readLine();
			while(line != null){
				int ind = line.indexOf(";");
				if(ind != -1){
					// Parsed as Long so the set lookup matches the Long values added in
					// showIDObject.
					Long l = new Long(line.substring(0,ind));
					if(cageIDsInTarget.contains(l)){
						output(line);
						showIDObject(extractInfos(line),null);
						output("#-#-#-#-#-#-#-#-#-#####-####-#-#");
					}	
				}
				line = lnr.readLine();
			}
			lnr.close();
		}catch(Exception e){
		}
		System.exit(0);
	}

	/**
	 * Builds the index key " IDO_FKEY=S@" + Base64 of "FROM_GROUP:id" + " ", e.g. source mouse 123
	 * encodes "TCF:123"; returns null when the line has fewer than two semicolons.
	 */
	private static String getForeignKey(String mouseLine) {
		String[] idAndDate = extractIDandDate(mouseLine);
		if(idAndDate != null){
			return new StringBuffer(" IDO_FKEY=S@").append(Base64Manager.encodeBase64(new StringBuffer(FROM_GROUP).append(":").append(idAndDate[0]).toString())).append(" ").toString();
		}
		return null;
	}

	/**
	 * Each attribute outside NON_KEY is decoded with IDObjectXMLHandler.getObject; Visit arrays
	 * print one line per visit (cage, mouse, whether an end date is set), RackPos prints its
	 * position, and anything else prints as key and value. Only the first visit's cage ID goes
	 * into the set, and only when the set is not null.
	 */
	private static void showIDObject(HashMap infos,HashSet cageIDsInTarget) {
		Iterator iterator = infos.keySet().iterator();
		while (iterator.hasNext()) {
			final String key = (String)iterator.next();
			if(!NON_KEY.contains(key)){
				final String val = (String)infos.get(key);
				Object decoded = IDObjectXMLHandler.getObject(val);
				if(decoded instanceof Visit[]){
					Visit[] arr = (Visit[])decoded;
					for (int i = 0; i < arr.length; i++) {
						if(i == 0){
							output(new StringBuffer("VISITS : C ").append(arr[i].ivCageID).append(" M ").append(arr[i].ivMouseID).append(" F ").append((arr[i].ivEndDate != null)).toString());
							if(cageIDsInTarget != null)cageIDsInTarget.add(new Long(arr[i].ivCageID));
						}else{
							output(new StringBuffer("       : C ").append(arr[i].ivCageID).append(" M ").append(arr[i].ivMouseID).append(" F ").append((arr[i].ivEndDate != null)).toString());
						}
					}
				}else if(decoded instanceof RackPos){
					RackPos rp = (RackPos)decoded;
					output(new StringBuffer("RACK POS: Rack ").append(rp.ivRackID).append(" S:").append(rp.ivSide).append(" C:").append(rp.ivColumn).append(" R:").append(rp.ivRow).toString());
				}else{
					output(new StringBuffer(key).append(" : ").append(decoded).toString());
				}
			}
		}
	}

	/**
	 * Returns the text before the first semicolon and the text between the first and second one,
	 * e.g. "42;X;<I ..." gives {"42","X"}; null for a null line or fewer than two semicolons.
	 */
	private static String[] extractIDandDate(String line) {
		if(line != null){
			int ind1 = line.indexOf(";");
			if(ind1 != -1){
				int ind2 = line.indexOf(";",ind1+1);
				if(ind2 != -1){
					return new String[]{line.substring(0,ind1),line.substring(ind1+1,ind2)};
				}
			}
		}
		return null;
	}

	/**
	 * Prüft, ob der letzte Besuch der Maus im angegebenen Käfig war und mit <i>9</i> endet.
	 * <p>
	 * Als zusätzliches Kriterium muss das Enddatum gesetzt sein.
	 */
	private static boolean wasInCageAndLeftByGroupTransfer(String cageID, HashMap infos) {
		String enddate = (String)infos.get("IDO_END_DATE");
		String visits = (String)infos.get("Mv");
		if(enddate != null && visits != null){
			String search = new StringBuffer(cageID).append("$").toString();
			// Drops the first three characters of the Mv value, splits the rest at '|' and takes
			// the last element, which must start with "cageID$" and end with "$9"; e.g. cage "17"
			// accepts "17$...$9" but not "170$...", because of the "$".
			Zeile z = new Zeile(visits.substring(3,visits.length()),'|');
			String s = z.getStringNONEmpty(z.size() - 1, null);
			if(s != null && s.startsWith(search) && s.endsWith("$9")){
				return true;
			}
		}
		return false;
	}

	private static HashMap extractInfos(String line) {
		HashMap hm = new HashMap();
		// No "<I " yields an empty map; tokens without '=' are skipped and a repeated key keeps
		// its last value.
		int ind = line.indexOf("<I ");
		if(ind != -1){
			String rest = line.substring(ind + 3,line.length());
			Zeile z1 = new Zeile(rest,' ');
			for (int i = 0; i < z1.size(); i++) {
				String s = z1.getStringNONEmpty(i,null);
				if(s != null){
					ind = s.indexOf("=");
					if(ind != -1){
						hm.put(s.substring(0,ind), s.substring(ind+1,s.length()));
					}
				}
			}
		}
		
		return hm;
	}

	/**
	 * Every line goes both to the console and, appended, to OUT_FILE.
	 */
	private static void output(String s) {
		System.out.println(s);
		// Die Ausgabe zusätzlich in ein File
		FileManager.pureAppend(OUT_FILE, new StringBuffer(String.valueOf(s)).append("\n").toString());
	}
	
	
}
