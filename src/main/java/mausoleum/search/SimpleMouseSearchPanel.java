/*
 * Lets the user run mouse searches from a column of buttons and shows each result as a new
 * closable tab holding a mouse table. Each button's action command is routed to actionPerformed.
 * For most commands it asks for a criterion in a dialog, filters the current mice of all groups
 * and passes the hits to showMice. The ID search looks each group up directly, and line and strain
 * searches go through findMiceOfLineOrStrain. showMice adds and selects the tab, and the pane's
 * change listener then calls adaptToTab so the Inspector follows the selected table. A dialog that
 * yields no usable value ends the search without a new tab.
 */
package mausoleum.search;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.gui.ClosableTabbedPane;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.sensitives.CSMark;
import mausoleum.line.LineManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.Requester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.mouse.EartagRequester;
import mausoleum.strain.StrainManager;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTMouseSimpleSearch;
import mausoleum.ui.UIDef;

/**
 * Mausuche.
 * Jede Suche wird als eigener Reiter mit den gefundenen Mäusen angezeigt.
 */
public class
SimpleMouseSearchPanel
	extends RequesterPane
	implements ActionListener, SearchPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Scaled width shared by every button and by the column they form, which the layout also
	 * subtracts when sizing the result pane.
	 */
	private static final int BUT_BREITE = UIDef.getScaled(180);

	private final ClosableTabbedPane ivTabbedPane; // Enthält Ergebnis sparten
	/**
	 * Kept in creation order because the layout stacks the buttons top to bottom in this order, so
	 * the sequence of makeBut calls decides the on-screen order.
	 */
	private final Vector ivButtons; // Enthält Buttons

	/**
	 * Konstruktor, baut die Suchbuttons und die Reiter für die Ergebnisse auf.
	 */
	protected
	SimpleMouseSearchPanel() {
		super(null);
		ivTabbedPane = new ClosableTabbedPane(true,true);
		ivButtons = new Vector();
		setLayout(new SimpleLayoutManager() {
			@Override
			public void
			layoutContainer(Container parent) {
				int x = UIDef.RAND;
				int y = UIDef.RAND;
				for (Iterator iter = ivButtons.iterator(); iter.hasNext() ;) {
					MGButton but = (MGButton) iter.next();
					but.setBounds(x, y, BUT_BREITE, UIDef.BUT_HEIGHT);
					// Each following button sits one button height plus INNER_RAND lower, all at
					// the same x.
					y += UIDef.BUT_HEIGHT+UIDef.INNER_RAND;
				}
				// Moves x past the button column, so the pane starts at RAND + BUT_BREITE + RAND.
				x += BUT_BREITE+UIDef.RAND;
				Dimension d = parent.getSize();
				// The pane takes the remaining width minus margins left, between and right; for
				// example a width of 1000 with RAND 10 and BUT_BREITE 180 gives 1000 - 30 - 180 =
				// 790.
				int tbr = d.width-3*UIDef.RAND-BUT_BREITE;
				ivTabbedPane.setBounds(
					x,
					UIDef.RAND,
					tbr,
					d.height-2*UIDef.RAND);
			}
		});
		add(ivTabbedPane);
		// Each action command string must equal one tested in actionPerformed, or the button does
		// nothing.
		makeBut(Babel.get("WITHOUTEARTAG"), "withoutEartag");
		makeBut(Babel.get("WITHEARTAG")+"...", "withSpecifiedEartag");
		makeBut(Babel.get("WITHTAG")+"...", "withANTag");
		makeBut(Babel.get("WITHID")+"...", "withSystemID");
		makeBut(Babel.get("WITHMARK")+"...", "withMark");
		makeBut(Babel.get("OFSTRAIN")+"...", "ofStrain");
		makeBut(Babel.get("OFLINE")+"...", "ofLine");
		makeBut(Babel.get("BORNBEFORE")+"...", "bornBefore");
		makeBut(Babel.get("BORNAFTER")+"...", "bornAfter");
		makeBut(Babel.get("CONTCOMM")+"...", "withComment");
		// Runs on every selection change of the pane, including the one showMice triggers by
		// selecting a new tab.
		ivTabbedPane.addChangeListener(new ChangeListener() {
				public void
				stateChanged(ChangeEvent e) {
					adaptToTab();
				}
			});
	}

	/**
	 * Erzeuge einen Button, der seine Aktionen in diese Klasse delegiert.
	 *
	 * @param text Text auf dem Button.
	 * @param ac Action Command für diesen Button.
	 */
	private void
	makeBut(String text, String ac) {
		MGButton b = new MGButton(text);
		// This panel is the listener for every button, so all searches are dispatched through
		// actionPerformed by command string.
		b.addActionListener(this);
		b.setActionCommand(ac);
		b.setFont(FontManager.getFont("SSB14"));
		add(b);
		// Adding the button to ivButtons as well as to the container is what lets the layout
		// manager position it.
		ivButtons.add(b);
	}

	/**
	 * Suche wird hier eingeleitet.
	 */
	public void
	actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Collects the hits for whichever branch runs; a command matching no branch leaves it
		// unused and shows nothing.
		Vector erg = new Vector();
		if (command.equals("withoutEartag")) { // SUCHE NACH MÄUSEN OHNE TAG
			Vector v = getStartVector();
			for (int i=0; i<v.size(); i++) {
				Mouse mausi = (Mouse)v.elementAt(i);
				// Only mice whose MOS_EARTAG integer is exactly 0 are collected.
				if (mausi.getInt("MOS_EARTAG")==0) {
					erg.addElement(mausi);
				}
			}
			showMice(erg, Babel.get("WITHOUTEARTAG"));
		} else if (command.equals("withSpecifiedEartag")) { // SUCHE NACH BESTIMMTEN TAGS
			// The dialog starts from an empty info with -1 values; a null answer ends the search,
			// otherwise the match test is left to beti.matches.
			EartagRequester.BigEarTagInfo beti = EartagRequester.getEartag(new EartagRequester.BigEarTagInfo("", -1), -1, null);
			if (beti != null) {
				for (Iterator iter = getStartVector().iterator(); iter.hasNext() ;) {
					Mouse mouse = (Mouse)iter.next();
					if (beti.matches(mouse)) erg.addElement(mouse);	
				}
				showMice(erg, Babel.get("WITHSPECIFIEDEARTAG") + ": " + beti.toString());
			} else return;
		} else if (command.equals("withSystemID")) { // SUCHE NACH BESTIMMTER ID
			long val = Requester.getLong(Inspector.getInspector(), Babel.get("SYSTEM_ID"), 0, false, -1, false);
			// Only positive IDs are searched; each group is asked separately, so the same ID found
			// in several groups yields several rows.
			if (val > 0) {
				Enumeration en = UserManager.getGroupsEnumeration();
				for (;en.hasMoreElements();) {
					String group = (String)en.nextElement();
					Mouse mouse = MouseManager.getMouse(val, group);
					if (mouse != null) erg.addElement(mouse);
				}
				// Unlike the other searches, an empty result here opens no tab.
				if (!erg.isEmpty()) {
					showMice(erg, Babel.get("WITHSPECIFIEDID")+": "+val);
				}
			} else return;
		} else if (command.equals("withANTag")) { // SUCHE NACH BESTIMMTEN TAGS
			String s = Requester.getString(Inspector.getInspector(), "Tag");
			// Null or blank input ends the search before any mice are read.
			if (s == null || s.trim().length() == 0) return;
			Vector v = getStartVector();
			for (int i=0; i<v.size(); i++) {
				Mouse mausi = (Mouse)v.elementAt(i);
				// The whole tag must match, ignoring case; a missing tag defaults to "" and so
				// never matches the non-blank input.
				if (mausi.getString("MOS_ANTAG", "")
						.equalsIgnoreCase(s)) {
					erg.addElement(mausi);
				}
			}
			showMice(erg, Babel.get("WITHSPECIFIEDTAG")+": "+s);
		} else if (command.equals("withComment")) { // SUCHE NACH BESTIMMTEN KOMMENTAREN
			String s = Requester.getString(
				WindowUtils.getJFrame(this),
				Babel.get("SEARCH")+":");
			if (s == null || s.trim().length() == 0) return;
			Vector v = getStartVector();
			// The input is lowercased once and not trimmed, so surrounding spaces take part in
			// this case-insensitive substring test.
			String such = s.toLowerCase();
			for (int i=0; i<v.size(); i++) {
				Mouse mausi = (Mouse)v.elementAt(i);
				// Mice without a comment are skipped rather than treated as non-matching text.
				if (mausi.getString("MOS_COMMENT") != null) {
					String comp = mausi.getString("MOS_COMMENT").toLowerCase();
					if (comp.indexOf(such) != -1) {
						erg.addElement(mausi);
					}
				}
			}
			showMice(erg,
				Babel.get("WITHSPECIFIEDCOMMENT")+": "+s);
		} else if (command.equals("withMark")) { // SUCHE NACH BESTIMMTEN MARKIERUNGEN
			// '\ufffc' bedeutet: keine Markierung gewählt
			char c = CSMark.selectMark(
				WindowUtils.getJFrame(this),
				Babel.get("SEARCH")+" "+Babel.get("MARK"),
				'\ufffc');
			if (c == '\ufffc') return;
			Vector v = getStartVector();
			for (int i=0; i<v.size(); i++) {
				Mouse mausi = (Mouse)v.elementAt(i);
				// A mouse is taken only when its MOS_FLAG character equals the chosen one exactly.
				if (mausi.getChar("MOS_FLAG") == c) {
					erg.addElement(mausi);
				}
			}
			String meldung = Babel.get("WITHSPECIFIEDMARK")+": "+c;
			// When the chosen character is 1 the title shows "Standard" instead of the raw
			// character.
			if (c == 1) {
				meldung = Babel.get("WITHSPECIFIEDMARK")+": Standard";
			}
			showMice(erg, meldung);
		} else if (command.equals("bornBefore")) { // SUCHE NACH ALTEN MÄUSEN
			Date d  = CalendarRequester.getDate(WindowUtils.getJFrame(this));
			if (d == null) return;
			long tmil = d.getTime();
			Vector v = getStartVector();
			for (int i=0; i<v.size(); i++) {
				Mouse mausi = (Mouse)v.elementAt(i);
				// Strictly earlier only; a birthday equal to the chosen instant is excluded, as
				// are mice without a birthday.
				if (mausi.getDate("MOS_BIRTHDAY")!=null &&
					mausi.getDate("MOS_BIRTHDAY")
											.getTime()<tmil) {
					erg.addElement(mausi);
				}
			}
			showMice(
				erg,
				Babel.get("BORNBEFORE")+" "+DatumFormat.getJustDateString(d));
		} else if (command.equals("bornAfter")) { // SUCHE NACH NEUEN MÄUSEN
			Date d  = CalendarRequester.getDate(WindowUtils.getJFrame(this));
			if (d == null) return;
			long tmil = d.getTime();
			Vector v = getStartVector();
			for (int i=0; i<v.size(); i++) {
				Mouse mausi = (Mouse)v.elementAt(i);
				// Strictly later, mirroring bornBefore, so a birthday equal to the chosen instant
				// appears in neither result.
				if (mausi.getDate("MOS_BIRTHDAY")!=null &&
					mausi.getDate("MOS_BIRTHDAY")
											.getTime()>tmil) {
					erg.addElement(mausi);
				}
			}
			showMice(
				erg,
				Babel.get("BORNAFTER")+" "+DatumFormat.getJustDateString(d));
		} else if (command.equals("ofStrain")) { // SUCHE NACH MÄUSEN BESTIMMTER STÄMME
			findMiceOfLineOrStrain(false);
		} else if (command.equals("ofLine")) { // SUCHE NACH MÄUSEN BESTIMMTER LINIEN
			findMiceOfLineOrStrain(true);
		}
	}
	 
	/**
	 * Methode sucht eine Linie oder Strain.
	 * @param isLine Suche nach Linie.
	 */
	private void
	findMiceOfLineOrStrain(boolean isLine) {
		// Both branches list the objects of all groups; the boolean picks lines or strains
		// throughout the method.
		Vector objects = isLine ?
			LineManager.cvInstance.getActualObjectVectorAllGroups() :
			StrainManager.cvInstance.getActualObjectVectorAllGroups();
		Vector auswahl = new Vector();
		HashMap objectsByDisplay = new HashMap();
		if (objects != null) {
			Iterator iter = objects.iterator();
			while (iter.hasNext()) {
				IDObject ido = (IDObject)iter.next();
				// Objects that are not alive and visible are left out of the choice list.
				if (!ido.isAliveAndVisible()) continue;
				String display = ido.getBrowseNameInclServicePrefix();								
				// For caretakers the group is appended to the text; the same text is the map key,
				// so list entry and map key must be built identically.
				if (MausoleumClient.isServiceCaretaker())
					display += " [" + ido.getGroup() + "]";
				auswahl.addElement(display);
				objectsByDisplay.put(display, ido);
			}
			Collections.sort(auswahl, StringHelper.CASE_INSENSITIVE_COMPARER);
		}
		// Inserted after sorting so the "none" entry stays at index 0, which the code below reads
		// as a search for mice without a line or strain.
		auswahl.insertElementAt(Babel.get(isLine ? "NOLINE" : "NOSTRAIN"), 0);
		int sel = AllgChoiceRequester.getIndexAnswer(
			WindowUtils.getJFrame(this),
			Babel.get("SEARCH")+" "+Babel.get(isLine ? "LINE" : "STRAIN"), auswahl);
		if (sel == -1) return; // Keine Auswahl
		String titel = null;
		long id = -1;
		Vector mice = null;
		// Index 0 keeps id at -1, so the loop takes every mouse of all groups whose MOS_LINEID or
		// MOS_STRAIN value is null.
		if (sel == 0) {
			titel = Babel.get(isLine ? "WITHOUTLINE" : "WITHOUTSTRAIN");
			mice = MouseManager.getActualObjectsOfAllGroups();
		} else {
			String display = (String)auswahl.elementAt(sel);
			titel = Babel.get(isLine ? "OFLINE" : "OFSTRAIN")+" "+display;
			IDObject ido = (IDObject)objectsByDisplay.get(display);
			// Only mice of the chosen object's group are checked, then tested against its ID with
			// ofLine or ofStrain.
			mice = MouseManager.getActualObjects(ido.getGroup());
			id = ido.getID();
		}
		Vector erg = new Vector();
		for (Iterator iter = mice.iterator(); iter.hasNext() ;) {
			Mouse mouse = (Mouse)iter.next();
				boolean take = (id == -1) ? (mouse.get(isLine ? "MOS_LINEID" : "MOS_STRAIN") == null) :
					(isLine ? mouse.ofLine(id) : mouse.ofStrain(id));
			if (take) erg.addElement(mouse);
		}
		showMice(erg, titel);
	}

	/**
	 * Hole start Vektor, enspricht dem aktuellen Suchbereich.
	 *
	 * @return Startvektor.
	 */
	private Vector
	getStartVector() {
		Vector v = MouseManager.getActualObjectsOfAllGroups();
		// A null list becomes empty so the search loops run zero times and an empty tab is shown.
		if (v == null) v = new Vector();
		return v;
	}

	/**
	 * Resultat anzeigen.
	 *
	 * @param erg Gefundene Mäuse.
	 * @param meldung Überschrift.
	 */
	private void
	showMice(Vector erg, String meldung) {
		// A new table is built on every call, so repeating a search opens another tab with the
		// same title instead of refreshing one.
		MausoleumTable mt = new MausoleumTable(new MTMouseSimpleSearch(), false);
		mt.setIsSubdisplay();
		mt.setHeader(meldung);
		mt.ivModel.setTable(erg);
		ivTabbedPane.addTab(meldung, mt);
		// Selecting the new tab fires the change listener, which moves the Inspector to this
		// table.
		ivTabbedPane.setSelectedComponent(mt);
	}

	/**
	 * Inspektor anpassen an die selektierte Tabelle.
	 *
	 */
	public void
	adaptToTab() {
		// The cast relies on each tab added by this class being a MausoleumTable, as showMice is
		// the only place here that adds tabs.
		Inspector.adjustToTable(
			(MausoleumTable)ivTabbedPane.getSelectedComponent());
	}
}
