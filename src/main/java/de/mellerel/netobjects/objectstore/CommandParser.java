/*
 * Turns the command lines stored under "SES_COMMAND" in a session into parsed, time-stamped text.
 * extractInfos strips an optional leading "[millis|group]" prefix from each line, giving the bare
 * command, a readable time/group prefix and the object group. parseSession then passes each
 * command to the CommandManagerExecutive chosen by its first token and collects the Base64-encoded
 * results, one per line. specialSessionOutput prints the same commands to System.out instead and
 * expands cage-group transfer commands field by field.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_WorkerThread;
import de.mellerel.netobjects.session.Session;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.locus.LocusAndAlleles;

public abstract class CommandParser {

	/**
	 * Sentinel an executive returns for a line it does not parse; parseSession logs such lines
	 * only at debug level and leaves them out of its result.
	 */
	public static final String NOT_PARSED = "CME_NP";

	/**
	 * Each stored command is split with extractInfos, and its first space-separated token selects
	 * the executive. The executive's parsed text is prefixed with the time/group string and
	 * Base64-encoded, one line per command, each ending in "\n". Returns "" when the session has
	 * no commands or no command yields text.
	 */
	public static String parseSession(final Session sess, String sessionGroup,
			final int typ, final long id) {
		final StringBuffer msb = new StringBuffer();
		// extractInfos overwrites all three slots on every pass, so reusing the array across lines
		// carries nothing over from the previous line.
		final String[] infoTarget = new String[3];
		final Vector commands = sess.getVector("SES_COMMAND");
		String commandLine, commandDate, objectGroup;
		if (commands != null) {
			String ps;
			for (Iterator iter = commands.iterator(); iter.hasNext();) {
				commandLine = ((String) iter.next()).trim();
				if (commandLine.length() != 0) {
					extractInfos(commandLine, infoTarget);
					commandLine = infoTarget[0];
					// Lines with these markers are skipped entirely; the check runs on the text
					// after the bracket prefix has been removed.
					if (commandLine.startsWith("##TD|")
							|| commandLine.startsWith("##TC|")
							|| commandLine.startsWith("##TDESC|")) {
						continue;
					}
					commandDate = infoTarget[1];
					objectGroup = infoTarget[2];

					final Zeile z = new Zeile(commandLine, ' ');
					final String command = z.getString(0, null);
					if (command == null || command.trim().length() == 0) {
						continue;
					}
					CommandManagerExecutive cme = CommandManager
							.getExecutive(command);
					// When no executive is registered under the token, ML, MLOS, MI, MIOS and
					// MGENEALOGY all fall back to the MI executive; any other unknown token is
					// only reported on System.out.
					if (cme == null) {
						if (command.equals("ML")) {
							cme = CommandManager.getExecutive("MI");
						} else if (command.equals("MLOS")) {
							cme = CommandManager.getExecutive("MI");
						} else if (command.equals("MI")) {
							cme = CommandManager.getExecutive("MI");
						} else if (command.equals("MIOS")) {
							cme = CommandManager.getExecutive("MI");
						} else if (command.equals("MGENEALOGY")) {
							cme = CommandManager.getExecutive("MI");
						}
					}
					if (cme != null) {
						// A failure on one line is logged and the loop carries on with the next
						// command, so one bad line never drops the rest of the result.
						try {
							ps = cme.getParsedCommandIfTouched(command, z,
									sessionGroup, typ, id, objectGroup);
							// A null result is logged as an error only when id is 0; with a
							// nonzero id it is skipped silently.
							if (ps != null) {
								if (ps.equals(NOT_PARSED)) {
									final String s = "Not parsed: "
											+ commandLine;
									Log.debug(s, CommandParser.class);
								} else {
									msb.append(
											Base64Manager
													.encodeBase64(commandDate
															+ ps)).append("\n");
								}
							} else if (id == 0) {
								final String s = "No result while parsing: "
										+ commandLine;
								Log.error(s, null, CommandParser.class);
							}
						} catch (Exception ex) {
							final String s = "Problem while parsing: "
									+ commandLine;
							Log.error(s, ex, CommandParser.class);
						}
					} else {
						System.out.println("No executive for " + command);
					}
				}
			}
		}
		return (msb.toString());
	}

	/**
	 * Example: "[1000|G1] XY 5" gives target[0] = "XY 5" (after checkServiceRoomTag), target[1] =
	 * "[<time of 1000>; group:G1] " and target[2] = "G1". A line without a leading "[" or without
	 * any "]" is returned unchanged, with date "" and group null. checkServiceRoomTag is applied
	 * only in the bracketed case.
	 */
	public static void extractInfos(String commandLine, final String[] target) {
		String commandDate = "";
		String objectGroup = null;
		if (commandLine.startsWith("[")) {
			// mit Uhrzeit
			final int ind = commandLine.indexOf("]");
			if (ind != -1) {
				final String eingeklammert = commandLine.substring(1, ind)
						.trim();
				commandLine = commandLine.substring(ind + 1,
						commandLine.length()).trim();
				commandLine = CommandManagerExecutive.checkServiceRoomTag(
						commandLine, null);
				final Zeile z = new Zeile(eingeklammert, '|');
				objectGroup = z.getStringNONEmpty(1, null);
				final long millis = z.getLong(0, 0);
				// A millis field of 0, or one that is missing or unreadable (default 0), leaves
				// the date prefix empty, but the group is still returned in target[2].
				if (millis != 0) {
					if (objectGroup != null) {
						commandDate = "[" + DatumFormat.getTimeString(millis)
								+ "; group:" + objectGroup + "] ";
					} else {
						commandDate = "[" + DatumFormat.getTimeString(millis)
								+ "] ";
					}
				}
			}
		}
		target[0] = commandLine;
		target[1] = commandDate;
		target[2] = objectGroup;
	}

	/**
	 * Gibt alles auf System.out aus
	 */
	public static void specialSessionOutput(final Session session,
			final String sessionGroup) {
		// Only "key=value" tokens whose key starts with one of these prefixes are decoded through
		// IDObjectXMLHandler; all other tokens are printed as they stand.
		final String[] infoTarget = new String[3];
		// Die Eintraege, die ausgelesen werden sollen
		final String[] arr = { "LOa", "LOe", "LOn", "LOC_ALLEL_DICT",
				"Lc", "Ln", "Ll",
				"STn", };
		System.out.println("*************************************");
		System.out.println(OBRHS_WorkerThread.getSessionDetails(session,
				sessionGroup));
		// One calendar serves both the start and the end date; each is set just before it is
		// printed.
		final GregorianCalendar greg = new GregorianCalendar();
		Date date = session.getDate("IDO_START_DATE");
		if (date != null) {
			greg.setTimeInMillis(date.getTime());
			System.out.println("Start: "
					+ new MyDate(greg).getDateTimeForFileName());
		}
		date = session.getDate("IDO_END_DATE");
		if (date != null) {
			greg.setTimeInMillis(date.getTime());
			System.out.println("Ende: "
					+ new MyDate(greg).getDateTimeForFileName());
		}
		System.out.println("*************************************");
		String commandLine, commandDate, objectGroup;
		String info;
		final Vector vv = (Vector) session.get("SES_COMMAND");
		if (vv != null) {
			// Unlike parseSession, lines here are neither trimmed nor skipped when empty, and no
			// executive is consulted.
			for (int i = 0; i < vv.size(); i++) {
				commandLine = (String) vv.elementAt(i);
				extractInfos(commandLine, infoTarget);
				commandLine = infoTarget[0];
				commandDate = infoTarget[1];
				objectGroup = infoTarget[2];
				if (commandLine.startsWith("MAI_NEW")) {
					continue;
				} else if (commandLine.startsWith("MAI_IMPORT_WITH_ROOM_OR_RACKPOS")) {
					System.out.println(commandDate
							+ ": Kaefig-Gruppen-Transfer");
					Zeile z = new Zeile(commandLine, ' ');
					System.out
							.println("          Quellgruppe:   " + z.getString(8, "?"));
					System.out
							.println("          QuellKaefigID: " + z.getString(2, "?"));
					System.out
							.println("          OwnerID:       " + z.getString(9, "?"));
					System.out
							.println("          Ziel-RaumID:   " + z.getString(3, "?"));
					System.out.println("          Quel-Rack:     "
							+ z.getString(4, "?") + " S: " + z.getString(5, "?")
							+ " C: " + z.getString(6, "?") + " R: "
							+ z.getString(7, "?"));

					String imp = z.getStringB64(1, "?");
					z = new Zeile(imp, '\n');
					for (int ii = 0; ii < z.size(); ii++) {
						System.out.println("          ---------------------");
						Zeile z2 = new Zeile(z.getString(ii), ' ');
						for (int iii = 0; iii < z2.size(); iii++) {
							info = z2.getString(iii);
							boolean shown = false;
							int inex = info.indexOf("=");
							if (inex != -1) {
								// The first prefix that matches wins. A decoded String prints
								// once, and arrays print one line per element. A decoded value of
								// any other type prints nothing, but shown is still set, so the
								// raw token is suppressed as well.
								for (int j = 0; j < arr.length && !shown; j++) {
									if (info.startsWith(arr[j])) {
										Object ooo = IDObjectXMLHandler.getObject(info
												.substring(inex + 1, info
														.length()));
										if (ooo instanceof String) {
											System.out
													.println("          "
															+ arr[j] + " : "
															+ ooo);
										} else if (ooo instanceof String[]) {
											String[] sarr = (String[]) ooo;
											for (int k = 0; k < sarr.length; k++) {
												System.out
														.println("          "
																+ arr[j]
																+ " : "
																+ sarr[k]);
											}
										} else if (ooo instanceof LocusAndAlleles[]) {
											LocusAndAlleles[] new_name = (LocusAndAlleles[]) ooo;
											for (int k = 0; k < new_name.length; k++) {
												System.out
														.println("          "
																+ arr[j]
																+ " : "
																+ new_name[k]);
											}
										}
										shown = true;
									}
								}
							}
							if (shown == false) {
								System.out.println("          "
										+ z2.getString(iii));
							}
						}
						System.out.println("          ---------------------");
					}
					System.out
							.println("--------------------------------------------------");

				} else {
					System.out.println(commandDate + ": " + commandLine);
				}
			}
		}
	}

}
