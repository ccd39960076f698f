package mausoleum.helper;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.gui.MFLabel;
import mausoleum.inspector.Inspector;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.util.LabelMaker;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.strain.Strain;
import mausoleum.ui.UIDef;

/**
 * hm, dies Sammlung nervt. Ich habe noch keine Lust die Methoden da hinzupacken 
 * wohin sie wirklich gehören...
 */
public abstract class AllgUtils {

	/** Long, das anzeigt, dass keinem Raum ein Tier zugeordnet ist. */
	static public final Long NIX_ROOM = new Long(-1L);

	/**
	 * Selector values for the mode parameter of getTypeMultiBackground and getTypeString. Each
	 * method handles only some of them and returns an empty result for the rest.
	 */
	public static final int TYPE_LINES = 0;
	public static final int TYPE_STRAINS = 1;
	public static final int TYPE_GENOTYPES = 2;
	public static final int TYPE_COMMENTS = 3;
	public static final int TYPE_SEX = 4;
	public static final int TYPE_GENERATION_MAGDEBURG = 5;
	public static final int TYPE_BIRTHDAY = 6;
	public static final int TYPE_LINE_STRAIN = 7;
	public static final int TYPE_LICENSES = 8;

	/**
	 * diese beiden sind keine Optionen, sondern select()-Return-Werte.
	 */
	public static long ABBRUCH = -2l;
	/**
	 * Both are negative, so they cannot clash with the non-negative index of a chosen entry. They
	 * are not final, so any caller could reassign them.
	 */
	public static long SEL_NONE = -1l;

	/**
	 * Liefert einen Vector von MFLables zurueck, der man auf einen Hintergrund
	 * eintragen kann. In diesen Vector werden nur die unterschiedlichen
	 * Einträge aufgenommen (keine Farb- Dopplungen.) Als erste Instanz weiss man
	 * nie, im welcher Prioritaet bei gleichzeitigen Eintraegen diese Farben auf
	 * dem Hintergrund eingetragen werden, aber es sind alle Farbinformationen
	 * enthalten.
	 * 
	 * Man sollte besser eine der Funktionen fuer einen Cage verwenden.
	 * 
	 * 
	 * @param mice
	 *            Liste von Mausen, muss null sein, wenn mouse != null
	 * @param mode
	 *            was will man wissen? k.a. TYPE_LINES etc...
	 * @param mouse
	 *            genau eine Maus, muss null sein, wenn mice!= null mice ==
	 *            mouse == null ist erlaubt
	 */
	public static Vector getTypeMultiBackground(Vector mice, int mode,
			Mouse mouse) {
		Vector erg = new Vector();
		// When both mice and mouse are null, an empty Vector is returned. When both are set, only
		// mouse is used, because every branch checks mouse first.
		if (mouse != null || mice != null) {

			// The TreeSet keeps the entries sorted and without duplicates, so the stored objects
			// must be mutually Comparable. The contains() checks before add() do nothing extra.
			TreeSet myAttributes = new TreeSet();

			if (mode == TYPE_LINES) {
				if (mouse == null) {
					Iterator mouseIter = mice.iterator();
					while (mouseIter.hasNext()) {
						Mouse m = (Mouse) mouseIter.next();
						Line line = m.getLine();
						if (line != null && !myAttributes.contains(line))
							myAttributes.add(line);
					}
				} else {

					Line line = mouse.getLine();
					if (line != null && !myAttributes.contains(line))
						myAttributes.add(line);
				}

				Iterator iter = myAttributes.iterator();
				while (iter.hasNext()) {
					Line line = (Line) iter.next();
					String s = line.getBrowseName();
					// Only the last label gets no trailing ", ". With lines A, B and C the labels
					// read "A, ", "B, " and "C".
					if (iter.hasNext())
						s += ", ";

					// A line without a colour is shown in the default object colour.
					Color c = (Color) line.get("LIN_COLOR");
					if (c == null)
						c = UIDef.OBJECT_DEFAULT_COLOR;

					erg.add(new MFLabel(s, c));
				}
				return erg;
			}

			else if (mode == TYPE_STRAINS) {
				// Mice whose strain vector is null add nothing.
				if (mouse == null) {
					Iterator mouseIter = mice.iterator();
					while (mouseIter.hasNext()) {
						Mouse m = (Mouse) mouseIter.next();
						Vector strains = m.getStrains();
						if (strains != null) {
							Iterator iter = strains.iterator();
							while (iter.hasNext()) {
								Strain strain = (Strain) iter.next();
								if (!myAttributes.contains(strain))
									myAttributes.add(strain);
							}
						}
					}
				} else {
					Vector strains = mouse.getStrains();
					if (strains != null)
						myAttributes.addAll(strains);
				}

				Iterator iter = myAttributes.iterator();
				while (iter.hasNext()) {
					Strain strain = (Strain) iter.next();
					String s = strain.getBrowseName();
					if (iter.hasNext())
						s += ", ";

					Color c = (Color) strain.get("STR_COLOR");
					if (c == null)
						c = UIDef.OBJECT_DEFAULT_COLOR;

					erg.add(new MFLabel(s, c));
				}

				return erg;
			}

			else if (mode == TYPE_LICENSES) {
				if (mouse == null) {
					// A single collector vector is cleared before each mouse, so getLicenses
					// starts empty each time. Only the contents returned for that mouse are merged
					// into the set.
					Vector licSammler = new Vector();
					Iterator mouseIter = mice.iterator();
					while (mouseIter.hasNext()) {
						Mouse m = (Mouse) mouseIter.next();
						licSammler.clear();
						Vector licenses = m.getLicenses(licSammler);
						if (licenses != null) {
							Iterator iter = licenses.iterator();
							while (iter.hasNext()) {
								License license = (License) iter.next();
								if (!myAttributes.contains(license))
									myAttributes.add(license);
							}
						}
					}
					licSammler.clear();
					licSammler = null;
				} else {
					// For a single mouse, null is passed instead of a collector vector.
					Vector licenses = mouse.getLicenses(null);
					if (licenses != null)
						myAttributes.addAll(licenses);
				}

				Iterator iter = myAttributes.iterator();
				while (iter.hasNext()) {
					License license = (License) iter.next();
					String s = license.getBrowseName();
					if (iter.hasNext())
						s += ", ";

					Color c = (Color) license.get("LIC_COL");
					if (c == null)
						c = UIDef.OBJECT_DEFAULT_COLOR;

					erg.add(new MFLabel(s, c));
				}

				return erg;
			}
		}

		// This is reached for null input and for every mode other than lines, strains and
		// licences.
		return erg;
	}

	public static String getTypeString(Cage cage, Vector mice, int mode,
			boolean withServicePrefix) {
		return getTypeString(cage, mice, mode, null, ", ", withServicePrefix);
	}

	public static String getTypeString(Cage cage, Vector mice, int mode,
			String separator, boolean withServicePrefix) {
		return getTypeString(cage, mice, mode, null, separator,
				withServicePrefix);
	}

	public static String getTypeString(Cage cage, Vector mice, int mode,
			HashSet sammler, boolean withServicePrefix) {
		return getTypeString(cage, mice, mode, sammler, ", ",
				withServicePrefix);
	}

	/**
	 * Liefert einen String, der anzeigt, welche Linien in diesem Käfig sind.
	 * 
	 * Man sollte besser eine der Funktionen fuer einen Cage verwenden.
	 * 
	 * @param cage
	 *            man benötigt den Cage für einen Call (cage.getString) - Hack,
	 *            wenn TYPE_COMMENTS abgearbeitet wird.
	 * @param mice
	 *            Liste von Mausen
	 * @param mode
	 *            was will man wissen? k.a. TYPE_LINES etc...
	 * @param sammler
	 *            kann nur sinnvollerweise mit TYPE_LINES und TYPE_STRAINS
	 *            verwendet werden und sammelt nur Objekte (Strain oder Line) auf
	 *            dem Käfig,
	 * @param separator
	 *            Substring, der verwendet wird, um die uerschiedlichen Einträge
	 *            zu trennen.
	 * @return liefert einen String, der anzeigt, welche Linien in diesem Käfig
	 *         sind.
	 */
	public static String getTypeString(Cage cage, Vector mice, int mode,
			HashSet sammler, String separator, boolean withServicePrefix) {

		// A null or empty mice list gives "" for every mode, TYPE_COMMENTS included. The cage
		// comment is read only when at least one mouse is given.
		if (mice != null && !mice.isEmpty()) {

			// This set holds display strings, not objects. Names that compare equal are shown
			// once, and the output is in the strings' natural order.
			TreeSet myAttributes = new TreeSet();

			if (mode == TYPE_LINES) {
				Iterator mouseIter = mice.iterator();
				while (mouseIter.hasNext()) {
					Mouse m = (Mouse) mouseIter.next();
					Line line = m.getLine();
					if (line != null) {
						// The sammler collects the Line objects whether or not their names are
						// duplicates.
						if (sammler != null)
							sammler.add(line);
						myAttributes
								.add(withServicePrefix ? line
										.getBrowseNameInclServicePrefix() : line
										.getBrowseNameWITHOUTServicePrefix());
					}
				}
			}

			else if (mode == TYPE_LINE_STRAIN) {
				Iterator mouseIter = mice.iterator();
				while (mouseIter.hasNext()) {
					Mouse m = (Mouse) mouseIter.next();
					Line line = m.getLine();
					if (line != null) {
						// For breeder lines the strains are appended after the line's browse name,
						// giving for example "L / S1 / S2". Here strains must not be null, because
						// getStrains() is iterated without a check.
						if (line.isBreeder()) {
							// The line part always uses getBrowseName, whatever withServicePrefix
							// says. Only the strain parts follow the flag.
							String s = line.getBrowseName();

							Vector strains = m.getStrains();
							Iterator iter = strains.iterator();
							while (iter.hasNext()) {
								Strain strain = (Strain) iter.next();
								s = s
										+ " / "
										+ (withServicePrefix ? strain
												.getBrowseNameInclServicePrefix()
												: strain
														.getBrowseNameWITHOUTServicePrefix());
							}
							myAttributes.add(s);
						}

						else
							myAttributes
									.add(withServicePrefix ? line
											.getBrowseNameInclServicePrefix()
											: line
													.getBrowseNameWITHOUTServicePrefix());
					}
				}
			}

			else if (mode == TYPE_STRAINS) {
				Iterator mouseIter = mice.iterator();
				while (mouseIter.hasNext()) {
					Mouse m = (Mouse) mouseIter.next();
					// There is no null check here, so both sammler.addAll and the iteration assume
					// getStrains() never returns null.
					Vector strains = m.getStrains();
					if (sammler != null)
						sammler.addAll(strains);

					Iterator iter = strains.iterator();
					while (iter.hasNext()) {
						Strain strain = (Strain) iter.next();
						myAttributes
								.add(withServicePrefix ? strain
										.getBrowseNameInclServicePrefix()
										: strain
												.getBrowseNameWITHOUTServicePrefix());
					}
				}
			}

			else if (mode == TYPE_GENOTYPES) {
				Iterator mouseIter = mice.iterator();
				while (mouseIter.hasNext()) {
					Mouse m = (Mouse) mouseIter.next();
					String gt = m.getGenotype();
					if (gt != null) {
						myAttributes.add(gt);
					}
				}
			}

			else if (mode == TYPE_SEX) {
				Iterator mouseIter = mice.iterator();
				while (mouseIter.hasNext()) {
					myAttributes.add(DefaultManager
							.getSexString((Mouse) mouseIter.next(), false));
				}
			}

			else if (mode == TYPE_GENERATION_MAGDEBURG) {
				Iterator mouseIter = mice.iterator();
				while (mouseIter.hasNext()) {
					Mouse m = (Mouse) mouseIter.next();
					// A result of -1 means no generation is known, and such mice are skipped.
					int gen = m.getGeneration(-1, true);
					if (gen != -1) {
						String s = "G:" + gen;
						myAttributes.add(s);
					}
				}
			}

			else if (mode == TYPE_BIRTHDAY) {
				Iterator mouseIter = mice.iterator();
				while (mouseIter.hasNext()) {
					Mouse m = (Mouse) mouseIter.next();
					String bd = LabelMaker
							.getVeryShortDateString(m.getDate("MOS_BIRTHDAY"));
					// Dates that format to null or to blank text are left out.
					if (bd != null && bd.trim().length() != 0)
						myAttributes.add(bd);
				}
			}

			else if (mode != TYPE_COMMENTS) {
				// Unknown modes, TYPE_LICENSES among them, give an empty string.
				return "";
			}

			// Sonderbehandlung für Komentare:
			else {
				// cage must not be null in this mode. Line breaks are removed so the comment fits
				// on one line, and the result can be null.
				String erg = cage.getString("CAG_COMMENT");
				if (erg != null) {
					erg = StringHelper.gSub(erg, "\n", "");
					erg = StringHelper.gSub(erg, "\r", "");
				}
				return erg;
			}

			// When no mouse gave a value, the result is "" and not null.
			if (myAttributes.isEmpty())
				return "";

			StringBuffer msb = new StringBuffer();
			// The separator goes only between entries. For "A" and "B" with ", " the result is "A,
			// B".
			for (Iterator iterator = myAttributes.iterator(); iterator.hasNext();) {
				if (msb.length() != 0)
					msb.append(separator);
				msb.append((String) iterator.next());
			}

			return msb.toString();
		}

		return "";
	}

	/**
	 * Fraegt nach einem IDObject, das in idos enhalten ist oder "null".
	 * 
	 * @param idos
	 *            woraus die Auswahl erfolgen soll
	 * @param selectNoneChoice
	 *            Titel der Option, die erscheint, wenn man auch erlaubt, dass
	 *            was nicht enthalten sein soll. Wenn diese Option null ist, so
	 *            wird der Rueckgabe-Wert SEL_NONE nie zurueckgegeben!
	 * @param returnVal
	 *            nicht null, erhaelt eingentliches Return-Element
	 * @param dialogTitel
	 *            der Titel des Dialogs oder null
	 * @return : die Id des ausgewaehlten Elements, wenn die Wahl erfolgreich war
	 *         <BR>
	 *         (in "returnVal[0]" wird das Element gespeichert)<BR>
	 *         | langer Wert: a) SEL_NONE (nur, wenn selectNoneChoice != null)
	 *         b) ABBRUCH, wenn der User den Dialog abgewaehlt hat (in
	 *         "returnVal[0]" ist null!)
	 */
	public static long select(Vector idos, String selectNoneChoice,
			String dialogTitel, IDObject[] returnVal, boolean showETPref) {
		// A wait cursor is shown while the list is built and the dialog is open. The default
		// cursor is set back only on the normal path, not if an exception is thrown.
		Inspector.getInspector().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// This sorts the caller's vector in place. idos must not be null, because it is sorted and
		// sized before the null check further down.
		Collections.sort(idos, IDObject.SORTER_BY_NAME);

		// An optional "none" entry takes index 0 in the dialog and moves every real entry down by
		// one.
		int selNoneZusatz = selectNoneChoice != null ? 1 : 0;

		int posInArray = 0;
		String[] strings = new String[idos.size() + selNoneZusatz];

		if (selectNoneChoice != null)
			strings[posInArray++] = selectNoneChoice;

		if (idos != null && !idos.isEmpty()) {
			for (int i = 0; i < idos.size(); i++) {
				IDObject ido = (IDObject) idos.elementAt(i);
				if (ido instanceof Line && showETPref)
					strings[posInArray++] = ((Line) ido)
							.getBrowseNameInclServicePrefixAndEarTagPrefix();
				else
					strings[posInArray++] = ido
							.getBrowseNameInclServicePrefix();
			}
		}

		// returnVal[0] is cleared first, so it stays null on cancel and for the "none" choice.
		returnVal[0] = null;

		int ind = AllgChoiceRequester.getIndexAnswer(Inspector
				.getInspector(), dialogTitel, strings);
		Inspector.getInspector().setCursor(Cursor.getDefaultCursor());

		// An index of -1 from the requester is taken as the user cancelling.
		if (ind == -1)
			return ABBRUCH;
		if (selNoneZusatz == 1 && ind == 0)
			return SEL_NONE;

		if (idos != null && !idos.isEmpty()) {
			// The dialog index is turned back into an index into idos. For example, with a "none"
			// entry, index 3 means idos.elementAt(2). This works only because idos was sorted
			// before the labels were built.
			IDObject ido = (IDObject) idos.elementAt(ind - selNoneZusatz);
			returnVal[0] = ido;
			// When the object has no IDO_ID, ABBRUCH is returned even though returnVal[0] is set.
			return ido.getLong("IDO_ID", ABBRUCH);
		}

		return ABBRUCH;
	}

	/**
	 * Macht einen Vektor aus einem Objekt. Ist das Objekt null, so ist der
	 * Ergebnis-Vektor leer. Das jeweilige Objekt wird nicht dupliziert (also wird
	 * nur die Referenz kopiert).
	 */
	public static Vector getVec(Object o) {
		Vector v = new Vector();
		if (o != null)
			v.add(o);
		return v;
	}

	/**
	 * Macht einen Vektor aus zwei Objekten Ist ein Objekt null, so wird es nicht
	 * in den Vektor gesetzt. Das jeweilige Objekt wird nicht dupliziert (also
	 * wird nur die Referenz kopiert).
	 */
	public static Vector getVec(Object o1, Object o2) {
		Vector v = new Vector();
		if (o1 != null)
			v.add(o1);
		if (o2 != null)
			v.add(o2);
		return v;
	}

	/**
	 * Tut das, was man erwartet. Erzeugt nur bei Bedarf einen neuen Vector. Nur
	 * ein VectorTool, das viele Dinge vereinfacht.
	 */
	public static void enterValueInVector(HashMap map, Object key, Object val) {
		// A list is created only for the first value stored under a key. Values that repeat are
		// all kept.
		Vector v = (Vector) map.get(key);
		if (v == null) {
			v = new Vector();
			map.put(key, v);
		}
		v.add(val);
	}

	/**
	 * equals, das extension von null behandelt.
	 */
	public static boolean extEquals(Object o1, Object o2) {
		if (o1 == null && o2 == null)
			return true;
		if (o1 == null || o2 == null)
			return false;
		return o1.equals(o2);
	}

	/**
	 * Sorts by browse name without regard to case. Pairs that are not both IDObjects count as
	 * equal.
	 */
	public final static Comparator ID_OBJECT_BY_BROWSERNAME = new Comparator() {
		public int compare(Object arg0, Object arg1) {
			if (arg0 instanceof IDObject && arg1 instanceof IDObject) {
				IDObject ido0 = (IDObject) arg0;
				IDObject ido1 = (IDObject) arg1;
				return ido0.getBrowseName().compareToIgnoreCase(
						ido1.getBrowseName());
			}
			return 0;
		}
	};

	/**
	 * Sort mice by ear tag, then by ID.
	 */
	public final static Comparator MOUSE_ET_SORTER = new Comparator() {
		public int compare(Object o1, Object o2) {
			if (o1 instanceof Mouse && o2 instanceof Mouse) {
				Mouse m1 = (Mouse) o1;
				Mouse m2 = (Mouse) o2;
				// A missing ear tag counts as 0, so such mice come first.
				int et1 = m1.getInt("MOS_EARTAG", 0);
				int et2 = m2.getInt("MOS_EARTAG", 0);
				if (et1 < et2)
					return -1;
				if (et1 > et2)
					return +1;
				// Wenn die ET gleich sind ==> ID beachten!
				long id1 = m1.getID();
				long id2 = m2.getID();
				if (id1 < id2)
					return -1;
				if (id1 > id2)
					return +1;
				return 0;
			}
			// Pairs that are not both Mouse objects count as equal.
			return 0;
		}
	};

}
