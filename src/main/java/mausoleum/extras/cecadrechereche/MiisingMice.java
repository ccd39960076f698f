/*
 * Prints the sessions of one stored mouse and then eleven consecutive sessions around a fixed ID
 * in each of two groups, listing each session's ID, start and end dates, user and commands.
 * ProcessDefinition and IDObject are set up before any DataFile is opened. All output goes to the
 * console and is appended to miisingMice.txt, which is never cleared, so runs accumulate.
 */
package mausoleum.extras.cecadrechereche;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.FileManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;

/**
 * Gibt die Sessions einer Maus sowie einige Sessions der Gruppen "service" und "rugarli"
 * mit ihren Kommandos aus, um verschwundene Mäuse nachzuverfolgen.
 */
public class MiisingMice {

	public static void main(String[] args) {
		
		ProcessDefinition.setProcessType(1);
		IDObject.init();
		DataFile df = new DataFile("rugarli",1,"files/server/rugarli/data/mouse.data");
		output(df.getObject(9170L).getSessions());
		output("===========================================");
		// Runs from -5 through 5 inclusive, i.e. eleven sessions, here IDs 29049 to 29059.
		for (long l = -5; l <= 5; l++) {
			showSession("service",29054+l);	
		}
		
		output("===========================================");
		for (long l = -5; l <= 5; l++) {
			showSession("rugarli", 3542+l);	
		}
		output("===========================================");
	}

	private static void showSession(String group,long id) {
		// A new DataFile on the group's session file is opened for every session shown.
		DataFile df = new DataFile(group,5,new StringBuffer("files/server/").append(group).append("/data/session.data").toString());
		Session sess = (Session)df.getObject(id);
		output("------------------------------------------");
		output(sess.get("IDO_ID"));
		output(DatumFormat.getDateTimeString(sess.getDate("IDO_START_DATE").getTime()));
		output(DatumFormat.getDateTimeString(sess.getDate("IDO_END_DATE").getTime()));
		output(sess.get("SES_USER"));
		output("------------------------------------------");
		Vector v = (Vector)sess.get("SES_COMMAND");
		if(v != null){
			// Reused for all commands; each extractInfos call overwrites all three slots.
			String[] arr = new String[3];
			Iterator iterator = v.iterator();
			while (iterator.hasNext()) {
				String comm = (String)iterator.next();
				extractInfos(comm,arr);
				// Prints date prefix, command, then group; a missing group prints as "null".
				output(new StringBuffer(arr[1]).append(" ").append(arr[0]).append(" ").append(arr[2]).toString());
			}
		}
	}

	private static void output(Object o) {
		String s = o.toString();
		FileManager.pureAppend("miisingMice.txt",new StringBuffer(s).append("\n").toString());
		System.out.println(s);
	}
	
	/**
	 * Zerlegt eine Kommandozeile in Kommando, Datum und Gruppe und legt sie in target ab.
	 */
	private static void extractInfos(String commandLine,String[] target) {
		// Stays empty when the line has no "[...]" prefix or a millis value of 0, so only the
		// command is printed.
		String commandDate = "";
		String objectGroup = null;
		if(commandLine.startsWith("[")){
			int ind = commandLine.indexOf("]");
			if(ind != -1){
				String eingeklammert = commandLine.substring(1,ind).trim();
				commandLine = commandLine.substring(ind + 1, commandLine.length()).trim();
				commandLine = CommandManagerExecutive.checkServiceRoomTag(commandLine,null);
				// [MILLIS|GRUPPE]
				Zeile z = new Zeile(eingeklammert,'|');
				// For "[1000|abc] cmd" this gives group "abc" and millis 1000; an unparsable
				// millis falls back to 0, so no date is shown, yet target[2] still receives the
				// group.
				objectGroup = z.getStringNONEmpty(1,null);
				long millis = z.getLong(0,0);
				if(millis != 0){
					if(objectGroup != null){
						commandDate = new StringBuffer("[").append(DatumFormat.getDateTimeString(millis)).append("; group:").append(objectGroup).append("] ").toString();
					}else{
						commandDate = new StringBuffer("[").append(DatumFormat.getDateTimeString(millis)).append("] ").toString();
					}
				}
			}
		}
		target[0] = commandLine;
		target[1] = commandDate;
		target[2] = objectGroup;
	}
}
