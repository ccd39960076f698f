package mausoleum.extras.cecadrechereche;

import de.mellerel.netobjects.tools.StringHelper;

import java.awt.datatransfer.DataFlavor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.helper.ClipboardObject;
import mausoleum.helper.Zeile;

/**
 * Holt Protokollzeilen aus der Zwischenablage und baut daraus eine Tabelle mit
 * einer Zeile pro Attribut und einer Spalte pro Protokollzeile.
 * Dieser String wird in die Zwischenablage kopiert.
 */
public class ProtReformat {
	
	public static void main(String[] args) {
		Object pasted = ClipboardObject.getPasteObject(DataFlavor.stringFlavor);
		if(pasted != null){
			if(pasted instanceof String){
				String s = (String)pasted;
				Vector v = StringHelper.splitStringByAny(s, "\n");
				// Sammle alle verschiedenen Header.
				TreeSet headers = new TreeSet();
				Vector lines = new Vector();
				Iterator iterator = v.iterator();
				while (iterator.hasNext()) {
					String line = (String)iterator.next();
					analyzeLine(line,headers,lines);
				}
				Vector sheaders = new Vector(headers.size());
				// Feste Header zuerst, dann die restlichen sortiert
				sheaders.add(".ID.");
				headers.remove(".ID.");
				sheaders.add(".DATE.");
				headers.remove(".DATE.");
				sheaders.add("IDO_TYPE_ID");
				headers.remove("IDO_TYPE_ID");
				sheaders.add("IDO_ID");
				headers.remove("IDO_ID");
				sheaders.add("IDO_GROUP");
				headers.remove("IDO_GROUP");
				sheaders.add("IDO_START_DATE");
				headers.remove("IDO_START_DATE");
				sheaders.add("IDO_END_DATE");
				headers.remove("IDO_END_DATE");
				sheaders.add("IDO_VERSION");
				headers.remove("IDO_VERSION");
				sheaders.addAll(headers);
				// Generiere den neuen String
				StringBuilder msb = new StringBuilder();
				Iterator iterator1 = sheaders.iterator();
				while (iterator1.hasNext()) {
					String header = (String)iterator1.next();
					msb.append(header);
					Iterator iterator2 = lines.iterator();
					while (iterator2.hasNext()) {
						HashMap hm = (HashMap)iterator2.next();
						String val = (String)hm.get(header);
						// Every line adds one tab-separated cell, left empty when the line lacks
						// that attribute, so all rows have the same number of columns. Example:
						// "5;d;A=1" and "6;d;B=2" give row A as A, "1" and an empty cell.
						msb.append("\t");
						if(val != null){
							msb.append("\"").append(val).append("\"");
						}
					}
					msb.append("\n");
				}
				ClipboardObject.manageCopy(null, msb.toString());
			}
		}
	}

	/**
	 * Zerlegt eine Zeile "ID;DATUM;SCHLUESSEL=WERT ..." und legt die Werte als neue Map in lines ab.
	 */
	private static void analyzeLine(String s, TreeSet headers, Vector lines) {
		int ind1 = s.indexOf(";");
		int ind2 = s.indexOf(";",ind1+1);
		// Lines with fewer than two ';' are skipped and add no column.
		if(ind1 != -1 && ind2 != -1){
			String id = s.substring(0,ind1);
			String date = s.substring(ind1+1,ind2);
			String rest = s.substring(ind2+1,s.length());
			HashMap hm = new HashMap();
			hm.put(".ID.", id);
			hm.put(".DATE.", date);
			lines.add(hm);
			// Split on spaces. Tokens without '=' are ignored.
			Zeile z = new Zeile(rest,' ');
			for (int i = 0; i < z.size(); i++) {
				String p = z.getStringNONEmpty(i, null);
				if(p != null){
					int ii = p.indexOf("=");
					if(ii != -1){
						String header = p.substring(0,ii);
						String val = p.substring(ii+1,p.length());
						// Ig and cl values are dropped, so they get no row.
						if(header.equals("Ig")){
							// wird nicht übernommen
						}else if(header.equals("cl")){
							// wird nicht übernommen
						}else{
							headers.add(header);
							hm.put(header, val);
						}
					}
				}
			}
		}
	}
}
