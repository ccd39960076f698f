/*
 * Keeps rack health check results as one pipe-separated text line per report in a shared results
 * file, and builds a spreadsheet report from them. The server side edits that file through
 * performRackResAction, which appends, removes or replaces lines. The client side calls init to
 * read the file into a cache grouped by rack. addHealthReportWrappers then pairs cached reports
 * with their racks inside an optional date window, and makeReport turns those pairs into one
 * workbook column per date. MicroSortable fixes the row order of the organism and method results,
 * and MicroRes holds one such result inside a report line.
 */
package mausoleum.result.rackhealthreport;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import mausoleum.alert.Alert;
import mausoleum.definitionlists.ListDefinition;
import mausoleum.definitionlists.Microorganism;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.OpenStandardFiles;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.tierschutz.TierSchutzReportD2;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.room.Room;

public class RResHealthReport {
	//all files stored at server
	private static final String FILEPATH = GroupFileManager.getResultsPath("service") + "/rackresults.stxt";
	/**
	 * Client-side cache from rack ID (Long) to a Vector of that rack's reports, in file order; it
	 * stays empty until init runs on a client with the view privilege.
	 */
	private static final HashMap RESULTS_BY_RACK = new HashMap();

/* ----------------------------------------------------------------------------------------------------------------------------*/
	public static void init() {
		// Only clients load the cache, and it is cleared first so a repeated init does not add
		// duplicate entries; without the privilege the cache stays empty.
		if(ProcessDefinition.isClient()) {
			RESULTS_BY_RACK.clear();
			if(Privileges.hasPrivilege("RCK_VIEW_HEALTHREPORT")) {
				String content = FileManager.getStringContentFromServer(FILEPATH);
				if(content != null && content.length() != 0) {
					try {
						BufferedReader br = new BufferedReader(new StringReader(content));
						String line = br.readLine();
						while(line != null) {
							if(line.length() != 0) {
								// Each non-empty line becomes one report, and the reports are
								// grouped under their rack ID, creating the Vector on the first
								// report seen for a rack.
								RResHealthReport rres = new RResHealthReport(line);
								Long key = new Long(rres.ivRackID);
								Vector rackResults = (Vector)RESULTS_BY_RACK.get(key);
								if(rackResults == null) {
									rackResults = new Vector();
									RESULTS_BY_RACK.put(key, rackResults);
								}
								rackResults.add(rres);
							}
							line = br.readLine();
						}
						br.close();
					} catch(Exception e) {
						Log.error("Problem reading Rack Results", e, RResHealthReport.class);
					}
				}
			}
		}
	}
/* ----------------------------------------------------------------------------------------------------------------------------*/
	public static final int ACTION_ADD		= 1; 
	public static final int ACTION_REMOVE	= 2;
	public static final int ACTION_CHANGE	= 3;
	/**
	 * Synchronized so that appends and rewrites of the results file from this process do not
	 * interleave; it returns false on a client or for an unknown action code.
	 */
	public static synchronized boolean performRackResAction(int action, long healthReportID, String initString) {
		if(ProcessDefinition.isServer()) {
			switch(action) {
				case ACTION_ADD: {
					return appendRackHealthReport(initString);
				}
				case ACTION_REMOVE: {
					return removeRackHealthReport(healthReportID);
				}
				case ACTION_CHANGE: {
					// A change is a remove followed by an append of the new line, so the edited
					// report moves to the end of the file; if the removal fails, nothing is
					// appended.
					boolean res = removeRackHealthReport(healthReportID);
					return res ? appendRackHealthReport(initString) : false;
				}
			}
		}
		return false;
	}

/* ----------------------------------------------------------------------------------------------------------------------------*/
	public static void addHealthReportWrappers(Vector racks, Vector target) {
		// Integer.MIN_VALUE for both bounds means no date limit.
		addHealthReportWrappers(racks, target, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	public static void addHealthReportWrappers(Vector racks, Vector target, int minDate, int maxDate) {
		// The target is cleared first, and only racks that are service group objects with cached
		// reports add a wrapper per report.
		target.clear();
		Iterator iterator = racks.iterator();
		while(iterator.hasNext()) {
			Rack rack = (Rack)iterator.next();
			if(rack.isServiceGroupObject()) {
				Vector rackResults = (Vector)RESULTS_BY_RACK.get(rack.getLongID());
				if(rackResults != null) {
					Iterator resIterator = rackResults.iterator();
					while(resIterator.hasNext()) {
						RResHealthReport rres = (RResHealthReport)resIterator.next();
						//check Date
						if((minDate == Integer.MIN_VALUE || minDate <= rres.ivDate) && 
						  (maxDate == Integer.MIN_VALUE || maxDate >= rres.ivDate)) {
							target.add(new RResWrapper(rack, rres));
						}
					}
				}
			}
		}
	}
/* ----------------------------------------------------------------------------------------------------------------------------*/
	public static void makeReport(Room room, Vector iracks, int minDate, int maxDate) {
		// Explicit racks and the racks of the given room are merged, so a rack passed both ways is
		// scanned twice and its reports are counted twice.
		Vector racks = new Vector();
		if(iracks != null)
			racks.addAll(iracks);
		if(room != null)
			racks.addAll(RackManager.getRacksInRoom(room.getID()));
		if(!racks.isEmpty()) {
			Vector wrappers = new Vector();
			addHealthReportWrappers(racks, wrappers, minDate, maxDate);
			if(!wrappers.isEmpty()) {
				//--- sammeln
				TreeMap reportSammlerByDate = new TreeMap();//Vector(WRAPPERS one report day)
				TreeSet sortedMicroInfos = new TreeSet();

				Iterator iterator = wrappers.iterator();
				while(iterator.hasNext()) {
					RResWrapper wrapper = (RResWrapper)iterator.next();
					Integer key = new Integer(wrapper.ivHealthReport.ivDate);
					Vector wrapperList = (Vector)reportSammlerByDate.get(key);
					if(wrapperList == null) {
						wrapperList = new Vector();
						reportSammlerByDate.put(key, wrapperList);
					}
					wrapperList.add(wrapper);
					//Sortables
					MicroSortable.fillSortables(wrapper, sortedMicroInfos);
				}
				//--- schreiben
				String repDir = "temp";
				FileManager.prepareDirs(repDir);
				// Date, time and a millisecond value go into the file name, so repeated runs write
				// separate files in the temp directory.
				String filePath = repDir + "/RackHealthReport_" + (new MyDate(new GregorianCalendar())).getDateTimeForFileName() + "_" + MilliSpender.getMillis() + ".xls";
				try {
					WritableWorkbook workbook = Workbook.createWorkbook(new File(filePath));
					WritableSheet sheet = workbook.createSheet(Babel.get("RACK_HEALTH_REPORTS"), 0);
					
					// The sheet layout has row 0 for dates, row 1 for performers, row 2 for the
					// number checked, then one row per sorted result, with detail texts below.
					// Columns 0 to 2 hold the type, a FELASA marker and the labels, and each date
					// gets its own column from 3 onward.
					int row = 1;
					//people checked
					sheet.addCell(new Label(2, row++, Babel.get("PERFORMEDBY")));
					sheet.addCell(new Label(2, row++, Babel.get("ARHR_COUNT_CHECKED_MICE")));
					//MicroInfos
					Iterator sortedIterator = sortedMicroInfos.iterator();
					while(sortedIterator.hasNext()) {
						MicroSortable ms = (MicroSortable)sortedIterator.next();
						sheet.addCell(new Label(0, row, ms.ivKeimTypInfo));
						sheet.addCell(new Label(1, row, ms.ivFELASA ? "[F]" : ""));
						sheet.addCell(new Label(2, row, ms.ivMicroInfo));
						row++;
					}

					int col = 3;
					int anzChecked = 0;
					int anzFound = 0;
					TreeSet resNames = new TreeSet();
					StringBuilder msb = new StringBuilder();
					StringBuilder detailsSb = new StringBuilder();
					Vector detailsVector = new Vector();
					//date
					Iterator dateIterator = reportSammlerByDate.keySet().iterator();
					while(dateIterator.hasNext()) {
						Integer dateI = (Integer)dateIterator.next();
						// Each date column restarts at row 0, and all per-date counters and
						// collectors are reset so that nothing carries over from the previous
						// date.
						row = 0;
						sheet.addCell(new Label(col, row++, DatumFormat.getJustDateString(dateI.intValue())));
						//wrappers
						Vector sammler = (Vector)reportSammlerByDate.get(dateI);
						anzChecked = 0;
						anzFound = 0;
						resNames.clear();
						msb.setLength(0);
						detailsVector.clear();
						Iterator sammlerIterator = sammler.iterator();
						while(sammlerIterator.hasNext()) {
							RResWrapper wrapper = (RResWrapper)sammlerIterator.next();
							anzChecked += wrapper.ivHealthReport.ivNumChecked;
							resNames.add(wrapper.ivHealthReport.ivPerformer);
							//DETAILS
							String details = wrapper.ivHealthReport.ivDetails;
							if(details != null && details.trim().length() != 0) {
								detailsSb.setLength(0);
								// The rack name is prefixed only when more than one rack is in
								// scope, because with a single rack the origin of each detail text
								// is already clear.
								if(racks.size() > 1) {
									Rack rack = (Rack)ObjectStore.getObjectDeadOrAlive(3, wrapper.ivRackID.longValue(), "service", null, false);
									detailsSb.append(Babel.get("RACK")).append(" ")
											 .append(rack != null ? rack.getBrowseNameWITHOUTServicePrefix() : "?")
											 .append(": ");
								}
								detailsSb.append(details);
								detailsVector.add(detailsSb.toString());
							}
						}
						//people
						Iterator nameIterator = resNames.iterator();
						while(nameIterator.hasNext()) {
							String name = (String)nameIterator.next();
							if(msb.length() != 0)
								msb.append(", ");
							msb.append(name);
						}
						sheet.addCell(new Label(col, row++, msb.toString()));
						//num checked
						sheet.addCell(new jxl.write.Number(col, row++, anzChecked));
						//detect microorganismID
						Iterator microLoopIterator = sortedMicroInfos.iterator();
						while(microLoopIterator.hasNext()) {
							MicroSortable ms = (MicroSortable)microLoopIterator.next();
							// -1 marks that no report of this date has this organism and method
							// pair, and such a cell is left empty. Otherwise the found counts are
							// summed; for example, results of 1 and 2 on two racks give 3.
							anzFound = -1;
							Iterator wrapperIterator = sammler.iterator();
							while(wrapperIterator.hasNext()) {
								RResWrapper wrapper = (RResWrapper)wrapperIterator.next();
								MicroRes[] keimResultate = wrapper.ivHealthReport.ivMicroResults;
								for(int i = 0; i < keimResultate.length; i++) {
									if(keimResultate[i].ivMicroOrganismID == ms.ivMicroOrganismID &&
									   keimResultate[i].ivCheckMethodID == ms.ivCheckMethodID) {
									   	if(anzFound == -1)
									   		anzFound = keimResultate[i].ivFound;
									   	else
									   		anzFound += keimResultate[i].ivFound;
									}
								}
							}
							//write anzFound
							if(anzFound != -1)
								sheet.addCell(new jxl.write.Number(col, row, anzFound));
							// The row advances even for an empty cell, so each result stays on the
							// row that its label was written to.
							row++;
						}
						//DETAILS
						if(!detailsVector.isEmpty()) {
							Iterator detailIterator = detailsVector.iterator();
							while(detailIterator.hasNext())
								sheet.addCell(new Label(col, row++, (String)detailIterator.next()));
						}
						//next column
						col++;
					}
					workbook.write();
					workbook.close();
					// After a successful write the file is opened and the method returns; an empty
					// selection or a write error falls through to the no-data alert.
					OpenStandardFiles.openStandardFile(filePath);
					return;
				} catch(Exception e) {
					Log.error("Problem writing TierschutzReportD2", e, TierSchutzReportD2.class);
				}
			}
		}
		Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"), true);
	}
/* ----------------------------------------------------------------------------------------------------------------------------*/
	private static boolean appendRackHealthReport(String initString) {
		// The new line is appended to the end of the file and the method always reports success.
		FileManager.pureAppend(FILEPATH, initString + "\n");
		return true;
	}

	private static boolean removeRackHealthReport(long healthReportID) {
		String filePath = FILEPATH;
		try {
			// The trailing "|" makes the match exact on the first field, so removing ID 12 drops
			// lines starting "12|" but keeps lines starting "123|".
			String prefix = "" + healthReportID + "|";
			StringBuilder msb = new StringBuilder();//result
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String line = br.readLine();
			while(line != null) {
				if(!line.startsWith(prefix)) {
					msb.append(line).append("\n");
				}
				line = br.readLine();
			}
			br.close();
			// The file is rewritten with every kept line, and true is returned even when no line
			// matched.
			FileManager.saveStringToFile(filePath, msb.toString());
			return true;
		} catch(Exception e) {
			Log.error("Could not remove rackHealthReport", e, RResHealthReport.class);
		}
		return false;
	}

/* ----------------------------------------------------------------------------------------------------------------------------*/
	public static class MicroSortable implements Comparable {
		public int ivMicroOrganismID	= -1;
		public int ivCheckMethodID		= -1;
		public int ivMicroTyp			= -1;
		public boolean ivFELASA			= false;

		public String ivMicroInfo		= null;
		public String ivKeimTypInfo		= null;
/* ---------*/
		public static void fillFS(RResWrapper wrapper, int[] byKeimArray, HashSet checkedKeimeF, HashSet checkedKeimeNF) {
			for(int i = 0; i < wrapper.ivHealthReport.ivMicroResults.length; i++) {
				MicroRes r = wrapper.ivHealthReport.ivMicroResults[i];
				Integer keimKey = new Integer(r.ivMicroOrganismID);
				Microorganism.Keim keim = Microorganism.getKeim(r.ivMicroOrganismID);
				if(keim != null) {
					int pos = keim.ivKeimTyp * 2 + (keim.ivFelasaRelevant ? 1 : 0);
					if(pos >= 0 && pos < byKeimArray.length) {
						if(byKeimArray[pos] == -1)
							byKeimArray[pos] = 0;
						if(r.ivFound != 0)
							byKeimArray[pos]++;
					}
					if(keim.ivFelasaRelevant) {
						if(!checkedKeimeF.contains(keimKey))
							checkedKeimeF.add(keimKey);
					} else {
						if(!checkedKeimeNF.contains(keimKey))
							checkedKeimeNF.add(keimKey);
					}
				}
			}
		}
		public static void fillSortables(RResWrapper wrapper, TreeSet target) {
			for(int i = 0; i < wrapper.ivHealthReport.ivMicroResults.length; i++) {
				MicroRes r = wrapper.ivHealthReport.ivMicroResults[i];
				MicroSortable ms = new MicroSortable();
				ms.ivMicroOrganismID = r.ivMicroOrganismID;
				ms.ivCheckMethodID = r.ivCheckMethodID;
				Microorganism.Keim keim = Microorganism.getKeim(ms.ivMicroOrganismID);
				if(keim != null) {
					ms.ivMicroTyp = keim.ivKeimTyp;
					ms.ivFELASA = keim.ivFelasaRelevant;
				}
				// Unknown organisms keep type -1 and show "?" as their type label, so they sort
				// before known types.
				ms.ivKeimTypInfo = keim != null ? StringHelper.getStringForInt(keim.ivKeimTyp, Microorganism.KEIM_TYPES, Microorganism.KEIM_TYP_BABELS, true, "?") : "?";
				ms.ivMicroInfo = r.getMicroInfo();
				target.add(ms);
			}
		}
		public boolean equals(Object obj) {
			if(obj instanceof MicroSortable) {
				MicroSortable ms = (MicroSortable)obj;
				if(this.ivMicroOrganismID == ms.ivMicroOrganismID && 
				   this.ivCheckMethodID == ms.ivCheckMethodID) 
					return true;
				else
					return false;
			}
			return false;
		}
		public int compareTo(Object o) {
			if(o instanceof MicroSortable) {
				MicroSortable ms = (MicroSortable)o;
				// Rows are ordered by keim type, then FELASA-relevant before others, then by the
				// info text ignoring case; an object of another class compares as equal.
				if(ivMicroTyp < ms.ivMicroTyp)
					return -1;
				if(ivMicroTyp > ms.ivMicroTyp)
					return 1;
				if(ivFELASA && !ms.ivFELASA)
					return -1;
				if(!ivFELASA && ms.ivFELASA)
					return 1;
				return ivMicroInfo.compareToIgnoreCase(ms.ivMicroInfo);
			}
			return 0;
		}
	}
/* ----------------------------------------------------------------------------------------------------------------------------*/
	public static class MicroRes {
		/**
		 * Separates MicroRes entries inside the results field of a report line, while the fields
		 * within one entry are separated by commas.
		 */
		public static char TRENNER = '#';
		public int ivMicroOrganismID	= -1;
		public int ivCheckMethodID		= -1;
		public int ivFound				= -1;

		public static void fillInitString(int moID, int methID, int anz, StringBuilder msb) {
			msb.append(moID).append(",");
			msb.append(methID).append(",");
			msb.append(anz);
		}
		public MicroRes(int microOrgID, int checkMethodID, int numFound) {
			ivMicroOrganismID 	= microOrgID;
			ivCheckMethodID		= checkMethodID;
			ivFound				= numFound;
		}
		public MicroRes(String initString) {
			Zeile z = new Zeile(initString, ',');
			ivMicroOrganismID 	= z.getInt(0, -1);
			ivCheckMethodID		= z.getInt(1, -1);
			// A missing or unparsable field becomes -1.
			ivFound				= z.getInt(2, -1);
		}

		/**
		 * Adds exactly three cells per result, matching getTableRepItemsPerLine: a label with the
		 * optional type in brackets, "found/checked", and a flag of "0" if nothing was found, else
		 * "1".
		 */
		public void addTableRep(Vector sammler, int checked) {
			String micro	= ListDefinition.getToString("service", 8, ivMicroOrganismID, "?");
			String meth		= ListDefinition.getToString("service", 9, ivCheckMethodID, "?");
			Microorganism.Keim keim = Microorganism.getKeim(ivMicroOrganismID);
			String keimTyp = keim != null ? keim.getTypString() : null;
			sammler.add(((keimTyp == null) ? "" : ("[" + keimTyp + "] ")) + micro + " (" + meth + ")");
			sammler.add(ivFound + "/" + checked);
			sammler.add(ivFound == 0 ? "0" : "1");
		}
		public int getTableRepItemsPerLine() {
			return 3;
		}
		public String getMicroInfo() {
			String micro	= ListDefinition.getToString("service", 8, ivMicroOrganismID, "?");
			String meth		= ListDefinition.getToString("service", 9, ivCheckMethodID, "?");
			return micro + " (" + meth + ")";
		}
		
		/**
		 * Produces the comma form that the String constructor reads back, for example "4,2,1".
		 */
		public String toString() {
			StringBuilder msb = new StringBuilder();
			fillInitString(ivMicroOrganismID, ivCheckMethodID, ivFound, msb);
			return msb.toString();
		}
	}
/* ----------------------------------------------------------------------------------------------------------------------------*/
	public long ivPseudoID			= 0;
	public long ivRackID			= 0;	//the rack
	public int ivDate				= Integer.MIN_VALUE;
	public String ivPerformer		= "";	//people checking
	public int ivNumChecked			= -1;	//number of mice checked
	public MicroRes[] ivMicroResults= null;	//the results
	public String ivDetails			= null; //free text

	public RResHealthReport() {
		// The ID is taken from MilliSpender.getMillis at construction time.
		ivPseudoID = MilliSpender.getMillis();
	}
	public RResHealthReport(int numChecked, MicroRes[] microResults) {
		ivPseudoID = MilliSpender.getMillis();
		ivNumChecked = numChecked;
		ivMicroResults = microResults;
	}
	/**
	 * The fields follow the layout of getInitString: pseudo ID, rack ID, date, Base64 performer,
	 * number checked, the '#'-joined results, and Base64 details. Absent fields fall back to the
	 * same defaults as the field declarations, except the IDs, which become -1.
	 */
	public RResHealthReport(String initString) {
		Zeile z = new Zeile(initString, '|');
		int col = 0;
		ivPseudoID		= z.getLong(col++, -1L);
		ivRackID		= z.getLong(col++, -1L);
		ivDate			= z.getInt(col++, Integer.MIN_VALUE);
		ivPerformer		= z.getStringB64(col++, "");
		ivNumChecked	= z.getInt(col++, -1);
		Zeile z2 = new Zeile(z.getString(col++, ""), MicroRes.TRENNER);
		ivMicroResults = new MicroRes[z2.size()];
		for(int i = 0; i < ivMicroResults.length; i++)
			ivMicroResults[i] = new MicroRes(z2.getString(i, null));

		ivDetails = z.getStringB64(col++, null);
	}
/* ----------------------------------------------------------------------------------------------------------------------------*/
	public Object[] getTableRepresentation(String group, String lang, int[] itemsPerLine) {
		Vector sammler = new Vector();
		
		for(int i = 0; i < ivMicroResults.length; i++) {
			// The items-per-line count comes from the first result, so with no results
			// itemsPerLine is left unchanged.
			if(i == 0 && itemsPerLine != null)
				itemsPerLine[0] = ivMicroResults[i].getTableRepItemsPerLine();
			ivMicroResults[i].addTableRep(sammler, ivNumChecked);
		}
		
		Object[] res = new Object[sammler.size()];
		int i = 0;
		Iterator iterator = sammler.iterator();
		while(iterator.hasNext())
			res[i++] = iterator.next();
		sammler.clear();
		sammler = null;
		return res;
	}
/* ----------------------------------------------------------------------------------------------------------------------------*/
	public String getInitString() {
		StringBuilder msb = new StringBuilder();
		fillReqInitString(msb, ivPseudoID, ivRackID, ivDate, ivPerformer, ivNumChecked);
		for(int i = 0; i < ivMicroResults.length; i++) {
			if(i != 0)
				msb.append(MicroRes.TRENNER);
			// Appending the MicroRes uses its toString, which gives the comma form.
			msb.append(ivMicroResults[i]);
		}
		msb.append("|");
		// Details are Base64 encoded so that free text with "|" or line breaks cannot break the
		// one-line record; the line ends with a "|".
		msb.append(ivDetails != null ? Base64Manager.encodeBase64(ivDetails) : "");
		msb.append("|");
		return msb.toString();
	}
	/**
	 * Writes the first five fields, each followed by "|", with the performer Base64 encoded; the
	 * caller must append the results and details fields after them.
	 */
	public static void fillReqInitString(StringBuilder msb, long pseudoID, long rackID, int date, String performer, int numChecked) {
		msb.append(pseudoID).append("|");
		msb.append(rackID).append("|");
		msb.append(date).append("|");
		msb.append(Base64Manager.encodeBase64(performer)).append("|");
		msb.append(numChecked).append("|");
	}
}
