/*
 * Builds the client's main window: an object label at the top, a type-specific panel in the
 * middle, a row of role-dependent command buttons and a fixed row of undo, redo, sleep and info
 * buttons at the bottom, with an alert line that appears below them while an alarm is set. The
 * frame acts as its own LayoutManager, so layoutContainer places every child by absolute bounds,
 * and as the ActionListener for the role buttons. A single lazily created instance is kept in
 * cvInstance, and most static methods act on it only when it exists. Table frames call
 * adjustToTable, which swaps in the panel that addPanel registered for the table's object type.
 * goToSleep and awake ask the server first and then close or restore the working windows, showing
 * a DormantPanel while asleep.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.session.UndoRedoState;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import mausoleum.alert.Alert;
import mausoleum.cage.CageManager;
import mausoleum.factsheets.FactSheetGroup;
import mausoleum.factsheets.groupreport.GroupStatistics;
import mausoleum.factsheets.sessionreports.SessionReport;
import mausoleum.genealogy.GenealogyFrame;
import mausoleum.gui.MGButton;
import mausoleum.gui.WindowMinimalSizer;
import mausoleum.helper.FontManager;
import mausoleum.helper.KomfortHashMap;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.inspector.sensitives.CSEartag;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseIDCard;
import mausoleum.mouse.MouseManager;
import mausoleum.rack.frame.RackFrame;
import mausoleum.rack.frame.RackOverview;
import mausoleum.rack.frame.cagecard.RackCageCardFrame;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.InfoDialog;
import mausoleum.requester.cage.HighlightCageRequester;
import mausoleum.requester.preferences.Preferences;
import mausoleum.search.SearchFrame;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.PoolFrame;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.TableFrameTasks;
import mausoleum.task.DisplayTask;
import mausoleum.ui.UIDef;
import mausoleum.util.HelloMessage;
import mausoleum.util.InstallationType;
import mausoleum.util.Standards;
import mausoleum.util.calendar.InstituteHolidayDialog;

/** Der Inspector ist das Hauptfenster in Mausoleum.
 */
public class Inspector extends JFrame implements ActionListener, LayoutManager {
/*****************************************************************************
------------------------------------ ATTRIBUTES ------------------------------------
*****************************************************************************/
	private static final long serialVersionUID = 8723005059668006690L;

	/* statische Konstanten zum Initialisieren */
	/** Größe des Inspector-Fensters */
	private static final int BREITE = UIDef.getScaled(400);
	private static final int HOEHE = UIDef.getScaled(624);
	/** Minimale Groesse des Inspectorfensters */
	private static final int MIN_BREITE = UIDef.getScaled(300);
	private static final int MIN_HOEHE = UIDef.getScaled(500);
	/**
	 * Height of the object label row at the top; layoutContainer starts the type panel one RAND
	 * below it.
	 */
	private static final int COMBO_HOEHE = UIDef.getScaled(32);
	/**
	 * Returned unchanged by preferredLayoutSize and minimumLayoutSize; the constructor's default
	 * window bounds add the frame insets to BREITE and HOEHE.
	 */
	private static final Dimension NORM_SIZE = new Dimension(BREITE, HOEHE);
	private static final Dimension MIN_SIZE = new Dimension(MIN_BREITE, MIN_HOEHE);

	/** Abstand vom Rand */
	public static final int RAND = UIDef.getScaled(6);
	/** Abstand zwischen den Buttons */
	protected static final int INTER_BUT = UIDef.getScaled(4);
	/** Hoehe der Objekt-Buttons */
	private static final int OBUT_HEIGHT = UIDef.getScaled(22);
	/** Rand der Objekt-Buttons */
	private static final int OBUT_RAND = UIDef.getScaled(2);
	/** Wieviele Objekt-Buttons pro Zeile */
	private static final int OBUTS_PER_ROW = UIDef.getScaled(4);
	/** Hoehe der Untermenue-Buttons (dauerhaft unten angezeigte Buttons) */
	private static final int UBUT_HEIGHT = OBUT_HEIGHT;

	/** Hoehe der Alarm-Anzeige */
	private static final int ALERT_HEIGHT = UIDef.getScaled(19);
	
	
    /* die Kommandos fuer die Buttons unten */
	private static final String COM_MICE = "mice";
	/**
	 * Each command string is both the action command of a button and the key looked up in the role
	 * visibility arrays, so doSingleButton shows an entry only when the role's array contains the
	 * same string.
	 */
	private static final String COM_CAGES = "cages";
	private static final String COM_RACKS = "racks";
	private static final String COM_ROOMS = "room";
	private static final String COM_BUILDINGS = "building";
	private static final String COM_LOCI = "loci";
	private static final String COM_LINES = "lines";
	private static final String COM_STRAINS = "strains";
	private static final String COM_MATINGS = "weddings";
	private static final String COM_MAIL = "mail";
	private static final String COM_USERS = "users";
	private static final String COM_EXPERIMENTS = "experiments";
	private static final String COM_TASKS = "tasks";
	private static final String COM_LICENSES = "licenses";
	private static final String COM_USERGROUPS = "usergroups";
	private static final String COM_COHORTS = "cohorts";
	private static final String COM_OWNERGROUPS = "ownergroups";
    
	/**
	 * The commands from here down have no object type and become buttons in the row above the undo
	 * row, not entries in the object lists.
	 */
	private static final String COM_PREFERENCES = "preferences";
	 private static final String COM_SEARCH = "search";
	 private static final String COM_REPORT = "report";

	 protected static final String COM_INFO = "info";

	 private static final String COM_STANDARDS = "standards";

	
	
	/** bestimmt, welche Buttons ein angemeldeter Benutzer (realUser) sehen darf */
	private static String[] VISIBLE_NORMAL_REAL_USER = new String[] {
		COM_MICE, COM_CAGES, COM_RACKS, COM_TASKS, COM_ROOMS, COM_LOCI,
			COM_LINES, COM_STRAINS, COM_MATINGS, COM_MAIL, COM_USERS, COM_OWNERGROUPS,
			COM_EXPERIMENTS, COM_LICENSES, COM_COHORTS, 
			COM_SEARCH, COM_REPORT, COM_PREFERENCES }; 
	
	/** bestimmt, welche Buttons ein angemeldeter Benutzer (kein realUser) sehen darf */
	private static String[] VISIBLE_NORMAL_HOS_USER = new String[] {
		COM_MICE, COM_CAGES, COM_RACKS, COM_TASKS, COM_ROOMS, COM_LOCI,
			COM_LINES, COM_STRAINS, COM_MATINGS, COM_USERS, COM_OWNERGROUPS,
			COM_EXPERIMENTS, COM_LICENSES, COM_COHORTS, 
			COM_SEARCH, COM_REPORT, COM_PREFERENCES }; 
	
	/** bestimmt, welche Buttons ein angemeldeter Head-of-Service sehen darf */
	private static String[] VISIBLE_HEAD_OF_SERVICE = new String[] {
		COM_ROOMS, COM_RACKS, COM_BUILDINGS, COM_USERS,
			 COM_USERGROUPS, COM_MAIL, COM_TASKS,
			 COM_LOCI, COM_LINES, COM_STRAINS, COM_LICENSES,
			 COM_EXPERIMENTS, COM_REPORT, COM_PREFERENCES, COM_STANDARDS }; 
	/** bestimmt, welche Buttons ein angemeldeter Service-Betreuer sehen darf */
	private static String[] VISIBLE_SERVICE_CARETAKER = new String[] {
		COM_MICE, COM_CAGES, COM_RACKS, COM_TASKS, COM_MATINGS,
			 COM_MAIL,
			 COM_LOCI, COM_LINES, COM_STRAINS,
			 COM_USERS, 
			 COM_SEARCH, COM_REPORT, COM_PREFERENCES }; 

	/** bestimmt, welche Buttons ein angemeldeter Betreuer sehen darf */
	private static String[] VISIBLE_CARETAKER = new String[] {
		COM_MICE, COM_CAGES, COM_RACKS, COM_TASKS, COM_ROOMS, COM_LOCI,
			COM_LINES, COM_STRAINS, COM_MATINGS, COM_MAIL, COM_USERS, 
			COM_OWNERGROUPS,
			COM_EXPERIMENTS, COM_LICENSES, COM_COHORTS, 
			COM_SEARCH, COM_REPORT, COM_PREFERENCES }; 

	/** bestimmt, welche Buttons ein angemeldeter Transgenic-Service-Betreuer sehen darf */
	private static String[] VISIBLE_CARETAKER_TGSERVICE = new String[] {
		COM_MICE, COM_CAGES, COM_RACKS, COM_TASKS, COM_ROOMS, COM_LOCI,
			COM_LINES, COM_STRAINS, COM_MATINGS, COM_MAIL, COM_USERS, COM_OWNERGROUPS,
			COM_EXPERIMENTS, COM_LICENSES, COM_COHORTS, 
			COM_SEARCH, COM_REPORT, COM_PREFERENCES }; 

	/** bestimmt, welche Buttons ein angemeldeter Head-of-Transgenic-Service sehen darf */
	private static String[] VISIBLE_HEAD_OF_TGSERVICE = new String[] {
		COM_MICE, COM_CAGES, COM_RACKS, COM_TASKS, COM_ROOMS, COM_LOCI,
			COM_LINES, COM_STRAINS, COM_MATINGS, COM_MAIL, COM_USERS, COM_OWNERGROUPS,
			COM_EXPERIMENTS, COM_LICENSES, COM_COHORTS, 
			COM_SEARCH, COM_REPORT, COM_PREFERENCES }; 

	/** bindet Kommandos an die Typen */
	private static final KomfortHashMap TYPES_BY_COMMAND = new KomfortHashMap();
	/** speichert die Panels nach Objekttyp. */
	private static final Hashtable PANELS_BY_TYPE = new Hashtable(8);

	/** Einzige Instanz des Inspector. */
	private static Inspector cvInstance = null;


	/* Alle Strings, die im Inspector vorkommen und sich auf Objekte beziehen, die eine ID haben (und was als Objektname gelten soll) */
	public static final Vector OBJECT_STRINGS = new Vector();

	/* Alle Kommandos, die entsprechend der OBJECT_STRINGS hier stehen */
	public static final Vector OBJECT_COMMANDS = new Vector();

	/* bindet OBJECT_STRINGS an den jeweiligen Datentyp */
	private static final KomfortHashMap OBJECT_STRINGS_BY_OBJECTTYPE = new KomfortHashMap();

	/** Farbe des Hintergrunds bei aktivem Alarm */
	public static final Color ALARM_BACKGROUND = new Color(255, 80, 80, 128);
	/**
	 * Static and shared. layoutContainer gives it space at the bottom edge only while it holds an
	 * alert and the window is alive and awake; otherwise it gets zero bounds.
	 */
	private static final AlertLabel ALERT_LABEL = new AlertLabel();

	/** Der jetzt gerade im Inspector sichtbare Panel fuer den Typ. */
	public static InspectorPanel cvActPanel = null;
	/** Die jetzt im InspectorPanel sichtbare Tabelle. */
	public static MausoleumTable cvActTable = null;
	/** Der zuletzt gesetzte UndoRedoState */
	public static UndoRedoState cvLastUndoRedoState=null;


	//**************** Für den Button Suche. ***************************************
	private static final int SEARCH_CAGE_SIMPLE = 1;
	/**
	 * Search modes chosen from the search requester; they are reached only through SEARCH_MODES,
	 * by the position of the chosen entry.
	 */
	private static final int SEARCH_MOUSE_SIMPLE = 2;
	private static final int SEARCH_MOUSE_EXTENDED = 3;
	private static final int SEARCH_MOUSE_PRO = 4;
	
	/**
	 * Parallel to SEARCH_MODES: the index AllgChoiceRequester returns for this array is used
	 * directly as an index into SEARCH_MODES, so both arrays must keep the same order and length.
	 */
	private final static String[] SEARCH_CHOICES
	= new String[] { Babel.get("SIMPLE_CAGE_SEARCH"),
					 Babel.get("SIMPLE_MOUSE_SEARCH"),
					 Babel.get("EXTENDED_MOUSE_SEARCH"),
					 Babel.get("PROFI_MOUSE_SEARCH") };
	private final static int[] SEARCH_MODES
	= new int[] { SEARCH_CAGE_SIMPLE,
	SEARCH_MOUSE_SIMPLE,
	SEARCH_MOUSE_EXTENDED,
	SEARCH_MOUSE_PRO };
	//----- und für Betreuer --------------------
	private final static String[] SEARCH_CHOICES_SERVICE_CARETAKER
	= new String[] { Babel.get("SIMPLE_CAGE_SEARCH"),
					 Babel.get("SIMPLE_MOUSE_SEARCH") };
	/**
	 * Reduced pair for service caretakers: only the simple cage and simple mouse search, in the
	 * same positions as the first two full entries.
	 */
	private final static int[] SEARCH_MODES_SERVICE_CARETAKER
	= new int[] { SEARCH_CAGE_SIMPLE,
	SEARCH_MOUSE_SIMPLE };

	
	//**************** Für den Button Standards. ***************************************
	private static final int STD_HOLIDAYS = 1;
	/**
	 * Codes for the standards menu. The codes 99 and 98 are appended only when the user holds the
	 * matching edit privilege.
	 */
	private static final int STD_MATLIM = 2;
	private static final int STD_WEANING_PERIOD = 3;
	private static final int STD_MATING_LINE_MAIL = 4;
	private static final int STD_EXPORT_TARGET_MAND = 5;
	private static final int STD_HELLO_MESSAGE = 99;
	private static final int STD_INST_INFO_MESSAGE = 98;
	
	/**
	 * Parallel to STANDARDS_FISH, four entries; unlike the mouse list it has no mating-line-mail
	 * entry.
	 */
	private final static String[] STANDARD_CHOICES_FISH
	= new String[] { Babel.get("HOLIDAYS"), Babel.get("MATLIM"), Babel.get("WEANING_PERIOD"), Babel.get("ADDRESS_MANDATORY_EXIT") };

	/**
	 * Parallel to STANDARDS_MOUSE, five entries in the same order as the codes.
	 */
	private final static String[] STANDARD_CHOICES_MOUSE
	= new String[] { Babel.get("HOLIDAYS"), Babel.get("MATLIM"), Babel.get("WEANING_PERIOD"), Babel.get("MATING_LINE_MAIL"), Babel.get("ADDRESS_MANDATORY_EXIT") };

	/**
	 * actionPerformed selects this array or STANDARDS_FISH with InstallationType.isMouse, the same
	 * test it uses to pick the label array.
	 */
	private final static int[] STANDARDS_MOUSE	
	= new int[] { STD_HOLIDAYS, STD_MATLIM, STD_WEANING_PERIOD, STD_MATING_LINE_MAIL, STD_EXPORT_TARGET_MAND };

	private final static int[] STANDARDS_FISH	
	= new int[] { STD_HOLIDAYS, STD_MATLIM, STD_WEANING_PERIOD, STD_EXPORT_TARGET_MAND  };


	/** Standard-Buttons, die immer sichtbar sind */
	private final static MGButton UNDO_BUTTON,REDO_BUTTON,SLEEP_BUTTON, INFO_BUTTON;

	/** Report-Button, falls für den Benutzer sichtbar */
	private static MGButton REPORT_BUTTON = null;

	/** Liste der sichtbaren Buttons */
	private static final Vector VIS_BUTTONS = new Vector();
	
	/** Label, das den Inspektor-Typ anzeigt und bei Klick das Objekt-Popup oeffnet */
	JLabel ivObjectLabel = new JLabel();

	/** Diesen Panel zeigt der Inspector, wenn er im Schlummer ist. */
	private DormantPanel ivDormantPanel = new DormantPanel();
	
	/** Das Popup fuer die Typen. */
	ObjectPopup ivPopup = null;
	
	/** Ist der Inspector lebendig, also am Leben. */
	boolean ivAlive = true;
	
	/** Ist der Inspector wach. */
	boolean ivAwake = true;

	/** Reagiert das Objekt-Label auf Mausklicks. */
	boolean ivComboResponds = true;
	
	
	static {
		/******************* Den Undo-Button. *******************/
		UNDO_BUTTON = MGButton.getMainInspectorButton(Babel.get("UNDO"),"",null);
		// Two round trips: the first request asks whether an undo is possible. Only a finished
		// answer can veto the undo. A null or unfinished answer falls through, and the undo
		// request is then sent anyway.
		UNDO_BUTTON.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ObjectRequest mor=new ObjectRequest((byte) 26,null,UserManager.getFirstGroup(),null);
				mor=RequestManager.sendObjectRequestAndGetAnswer(mor);
				// ivObject is read as a Boolean only when the answer is finished.
				if(mor!=null && mor.isFinished()) {
					Boolean poss=(Boolean)mor.ivObject;
					if(!poss.booleanValue()) {
						Alert.showAlert(Babel.get("UNDOIMPOSSIBLE"), true);
						return;
					}
				}
				// nicht geprueft oder positiv => undo absetzen (neuer Request)
				if(cvActTable!=null){
					cvActTable.setIsActive(true);
				}
				// The actual undo request. The call waits for its answer, which is discarded here.
				RequestManager.sendObjectRequestAndGetAnswer(new ObjectRequest(
																			   (byte) 21,null,null,null));
				if(cvActTable!=null){
					cvActTable.setIsActive(true);
				}
			}
		});
		/******************* Den Redo-Button. *******************/
		REDO_BUTTON = MGButton.getMainInspectorButton(Babel.get("REDO"),"",null);
		// Mirrors the undo listener with the redo request codes and the REDOIMPOSSIBLE message.
		REDO_BUTTON.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				ObjectRequest mor=new ObjectRequest((byte) 27,null,UserManager.getFirstGroup(),null);
				mor=RequestManager.sendObjectRequestAndGetAnswer(mor);
				if(mor!=null && mor.isFinished()) {
					Boolean poss=(Boolean)mor.ivObject;
					if(!poss.booleanValue()) {
						Alert.showAlert(Babel.get("REDOIMPOSSIBLE"), true);
						return;
					}
				}
				// nicht geprueft oder positiv => redo absetzen (neuer Request)
				if(cvActTable!=null){
					cvActTable.setIsActive(true);
				}
				RequestManager.sendObjectRequestAndGetAnswer(new ObjectRequest(
																			   (byte) 22,null,null,null));
				if(cvActTable!=null){
					cvActTable.setIsActive(true);
				}
			}
		});
		
		/******************* Den Schlummer-Button. *******************/
		SLEEP_BUTTON = MGButton.getMainInspectorButton(Babel.get("SLEEP"),"",null);
		// Toggles between goToSleep and awake. Both of those first contact the server, so a click
		// may leave the state unchanged.
		SLEEP_BUTTON.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button is static and created before any window exists, so a click does
				// nothing until getInspector has set cvInstance.
				if(cvInstance != null) {
					if(cvInstance.ivAwake) {
						cvInstance.goToSleep();
					} else {
						cvInstance.awake();
					}
				}			
			}
		});
		
		// The info button is the only one of the four fixed buttons that has a non-empty action
		// command; its own listener shows the info dialog.
		INFO_BUTTON = MGButton.getMainInspectorButton(Babel.get("INFO"),"info",null);
		INFO_BUTTON.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InfoDialog.showDialog();
			}
		});
	} /* static konstruktor */

	
	
	
	
	
	
	
	
	
	
	
/*****************************************************************************
------------------------------------ METHODS ------------------------------------
*****************************************************************************/


	public static Inspector getInspector() {
		// IAManager.init runs once, just before the first instance is built.
		if(cvInstance == null) {
			IAManager.init();
			cvInstance = new Inspector();
			// Called after the assignment because setAppropriateTitle reaches the window through
			// getInspectorIfThere, which still returns null while the constructor runs.
			setAppropriateTitle();
		}
		return cvInstance;
	}

	/** Liefert den schon erzeugten Inspector oder null, wenn noch keiner vorhanden.
	 * 
	 * @return Der Inspector
	 */
	public static Inspector getInspectorIfThere() {
		return cvInstance;
	}
	
	
	/** Zerstoert die Inspector-Instanz.
	 */
	public static void removeInspector() {
		// Clears the static button and object lists, which would otherwise carry entries into the
		// next instance created by getInspector. It also detaches the window from every visible
		// button and removes every mouse listener on the object label.
		if (cvInstance != null) {
			
			Iterator iterator = VIS_BUTTONS.iterator();
			while (iterator.hasNext()) {
				MGButton but = (MGButton) iterator.next();
				but.removeActionListener(cvInstance);
			}
			VIS_BUTTONS.clear();
			

			// Mouse-Listener des Objekt-Labels entfernen
			MouseListener[] arr = cvInstance.ivObjectLabel.getMouseListeners();
			for (int i=0; i<arr.length; i++) {
				cvInstance.ivObjectLabel.removeMouseListener(arr[i]);
			}
			
			OBJECT_STRINGS.clear();
			OBJECT_COMMANDS.clear();
			OBJECT_STRINGS_BY_OBJECTTYPE.clear();
			
			cvInstance.setVisible(false);
			cvInstance.dispose();
			cvInstance = null;
		}
	}
	
	/** Passt Buttons und Titel nach einer User-Aenderung an */
	public static void userChanged() {
		// Rebuilds the role buttons for the new user, revalidates so layoutContainer runs again
		// with the new VIS_BUTTONS, and updates the title. It repaints only when the window is
		// visible.
		if(cvInstance!=null) {
			cvInstance.adaptToUser();
			cvInstance.validate();
			setAppropriateTitle();
			if(cvInstance.isVisible()) {
				cvInstance.repaint();
			}
		}
	}


	/** Fügt einen Alarm bei einem Objekt hinzu. */
	public static void addAlarm(String objectName, String labelText, int mode) {
		// The alert state before and after the change is compared so the layout is redone only
		// when the alert line appears or disappears. objectName marks the entry in the object
		// popup, and labelText sets the alert line; either may be null.
		boolean alarmVor = ALERT_LABEL.hasAlert();
		if(objectName!=null) {
			Inspector inspector = getInspectorIfThere();
			if (inspector != null) {
				inspector.ivPopup.addAlarm(objectName);
			}
		}
		if(labelText != null) {
			ALERT_LABEL.setAlert(labelText,mode);
		}
		boolean alarmNach = ALERT_LABEL.hasAlert();
		manageAlarmVorherNachher(alarmVor,alarmNach);
	}

	/** Loescht einen Alarm bei einem Objekt. */
	public static void removeAlarm(String objectName, String labelText) {
		// A null labelText clears the whole alert line through doClear; a given text is removed
		// with clearAlert, which may leave other alerts in place.
		boolean alarmVor = ALERT_LABEL.hasAlert();
		if(objectName != null) {
			Inspector inspector = getInspectorIfThere();
			if (inspector != null) {
				inspector.ivPopup.removeAlarm(objectName);
			}
		}
		if(labelText != null) {
			ALERT_LABEL.clearAlert(labelText);
		} else {
			ALERT_LABEL.doClear();
		}
		boolean alarmNach = ALERT_LABEL.hasAlert();
		manageAlarmVorherNachher(alarmVor,alarmNach);
	}
	/**
	 * Relayouts only when alive, awake and the alert state flipped. Example: false before and true
	 * after makes layoutContainer reserve ALERT_HEIGHT at the bottom and move both button rows up.
	 * The label background is updated even while asleep, so it shows the alarm colour as soon as
	 * the window wakes.
	 */
	private static void manageAlarmVorherNachher(boolean alarmVor, boolean alarmNach) {
		Inspector inspector = getInspectorIfThere();
		if(inspector!=null) {
			if(inspector.ivAlive && inspector.ivAwake) {
				if(alarmVor!=alarmNach) {
					inspector.getContentPane().getLayout().layoutContainer(cvInstance.getContentPane());
					inspector.repaint();
				}
			}
			inspector.ivObjectLabel.setBackground(alarmNach?ALARM_BACKGROUND:null);
			inspector.ivObjectLabel.setOpaque(alarmNach);
		}
	}

	
	/**
	 * Installs the frame itself as the content pane's layout, so every add below only registers a
	 * child, and layoutContainer decides where it goes. TYPES_BY_COMMAND is static and is cleared
	 * before addButtons fills it for the current role.
	 */
	private Inspector() {
		setIconImage(MausoleumImageStore.getLogo());
		setContentPane(new InspectorMainPanel());
		getContentPane().setLayout(this);
		TYPES_BY_COMMAND.clear();
		addButtons(true);
		
		// Created only after addButtons has filled OBJECT_STRINGS and OBJECT_COMMANDS for the
		// current role.
		ivPopup = new ObjectPopup();

		setObjectLabelText(null); //setzt die Ausgangsmeldung
		
		ivObjectLabel.setOpaque(false);
		ivObjectLabel.setHorizontalAlignment(JLabel.CENTER);
		ivObjectLabel.setBorder(new EtchedBorder(Color.black, Color.white));

		ivObjectLabel.setFocusable(false);
		// The popup opens only when the window is alive, awake and ivComboResponds is set.
		// adjustToTable clears that flag while it rewrites the label text.
		ivObjectLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Inspector inspector = getInspectorIfThere();
				if (inspector != null && inspector.ivAlive && inspector.ivAwake && inspector.ivComboResponds) {
					inspector.ivPopup.showUp(Inspector.this.getContentPane(), inspector.ivObjectLabel);
				}
			}
		});
		getContentPane().add(ivObjectLabel);
		getContentPane().add(ALERT_LABEL);
		
		
		// The panels are constructed without keeping a reference. adjustToTable can find a panel
		// only through PANELS_BY_TYPE, which addPanel fills. The wedding panel depends on the
		// installation using matings, and the mail panel on a real user.
		if(MausoleumClient.isRegular()) {
			// Inspector Panels erzeugen
			new InspectorPanelUser();
			new InspectorPanelStrain();
			new InspectorPanelLine();
			new InspectorPanelLocus();
			new InspectorPanelCage();
			new InspectorPanelMouse();
			 if(InstallationType.useMatings()) new InspectorPanelWedding();
	    	 if (UserManager.isRealUser()) new InspectorPanelMail();
			new InspectorPanelRoom();
			new InspectorPanelExperiment();
			new InspectorPanelTask();
			new InspectorPanelLicense();
			 
			 new InspectorPanelMouseCohorts();
			 new InspectorPanelOwnerGroups();

		} else if(MausoleumClient.isHeadOfService()) {
			new InspectorPanelUser();
			new InspectorPanelRoom();
			new InspectorPanelUserGroup();
			new InspectorPanelRack();
			new InspectorPanelMail();
			new InspectorPanelBuilding();
			new InspectorPanelStrain();
			new InspectorPanelLine();
			new InspectorPanelLocus();
			new InspectorPanelLicense();
			new InspectorPanelExperiment();
			
		} else if(MausoleumClient.isServiceCaretaker()) {
			new InspectorPanelCage();
			new InspectorPanelMouse();
			if(InstallationType.useMatings()) new InspectorPanelWedding();
			new InspectorPanelMail();
			new InspectorPanelExperiment();
			new InspectorPanelTask();
			new InspectorPanelLicense();
			new InspectorPanelStrain();
			new InspectorPanelLine();
			new InspectorPanelLocus();

			new InspectorPanelUser();
			
		} else if(MausoleumClient.isHeadOfTGService()) {
		    new InspectorPanelUser();
		    new InspectorPanelStrain();
		    new InspectorPanelLine();
		    new InspectorPanelLocus();
		    new InspectorPanelCage();
		    new InspectorPanelMouse();
		    if(InstallationType.useMatings()) new InspectorPanelWedding();
		    if (UserManager.isRealUser()) new InspectorPanelMail();
		    new InspectorPanelRoom();
			new InspectorPanelExperiment();
			new InspectorPanelTask();
			new InspectorPanelLicense();
			new InspectorPanelMouseCohorts();
			new InspectorPanelOwnerGroups();
	        
		} else if(MausoleumClient.isTGServiceCaretaker()) {
		    new InspectorPanelUser();
		    new InspectorPanelStrain();
		    new InspectorPanelLine();
		    new InspectorPanelLocus();
		    new InspectorPanelCage();
		    new InspectorPanelMouse();
		    if(InstallationType.useMatings()) new InspectorPanelWedding();
		    if (UserManager.isRealUser()) new InspectorPanelMail();
		    new InspectorPanelRoom();
			new InspectorPanelExperiment();
			new InspectorPanelTask();
			new InspectorPanelLicense();
			new InspectorPanelMouseCohorts();
			new InspectorPanelOwnerGroups();
			}
		
		pack();
		// Closing the window does nothing by itself; the listener routes it to exit(), which asks
		// for confirmation and can refuse.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setResizable(true);
		// Oben rechts platzieren.
		Insets inni = getInsets();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		
		Rectangle defVal = 
			new Rectangle(screen.width - (BREITE + inni.left + inni.right), 0,
				BREITE + inni.left + inni.right, HOEHE + inni.top + inni.bottom
			);		
		WindowUtils.setRememberedBounds(this, defVal);

		// Keeps the window from being resized below MIN_BREITE by MIN_HOEHE.
		new WindowMinimalSizer(this, MIN_BREITE, MIN_HOEHE, true);
	}


	/** Setzt den UR-State.
	 * 
	 * @param ur Der neue UR-State.
	 */
	public static void setUndoRedoState(UndoRedoState ur) {
		// A null state is ignored. A given state is stored even while asleep so that awake can
		// reapply it. The buttons are changed only when alive and awake, and nothing is stored
		// while no window exists.
		Inspector inspector = getInspectorIfThere();
		if (inspector !=null) {
			if(ur!=null) {
				cvLastUndoRedoState=ur;
				if(inspector.ivAlive && inspector.ivAwake) {
					UNDO_BUTTON.setEnabled(ur.ivU);
					REDO_BUTTON.setEnabled(ur.ivR);
				}
			}
		}
	}

	
	/**
	 * Keyed by the boxed object type; a second panel registered for the same type replaces the
	 * first.
	 */
	protected static void addPanel(InspectorPanel ip, int objectType) {
		PANELS_BY_TYPE.put(new Integer(objectType), ip);
	}

	/**
	 * With no panel shown, only the table reference is dropped. Otherwise it deactivates the
	 * table, removes the panel, and restores the label prompt and the title. That path uses
	 * cvInstance directly, so a window must exist while a panel is shown.
	 */
	public static void setToDefault() {
		if (cvActPanel == null) {
			cvActTable = null;
		} else {
			if (cvActTable != null) {
				cvActTable.setIsActive(false);
			}
			cvActTable = null;
			cvInstance.getContentPane().remove(cvActPanel);
			cvInstance.getContentPane().repaint();
			cvActPanel = null;
			setObjectLabelText(null); // Ausgangsmeldung
			setAppropriateTitle(); 
		}
	}

	/**
	 * The user part reads name/group/status, with the status text derived from USR_MODE. It is
	 * empty when no user is set. A room name from RoomAction is appended in brackets when present.
	 */
	public static void setAppropriateTitle() {
		Inspector inspector = getInspectorIfThere();
		if (inspector !=null ) {
			User user = UserManager.getUser();
			String userDescr = (user == null) ? "" : 
				new StringBuffer(String.valueOf(user.getName("?"))).append("/").append(user.getGroup()).append("/").append(User.getStringForStatus(user.getInt("USR_MODE"))).toString();
			inspector.setTitle(InstallationType.getCapitalProgramName() + " " + "6.9.8 \u03b23" + " <" + userDescr + ">" + ((RoomAction.cvRoomName != null) ? " [" + RoomAction.cvRoomName + "]" : ""));
		}
	}
      

	/** Passt den Inspector an die gegebene Tabelle an. */
	public static void adjustToTable(MausoleumTable mt) {
		// Any previously active table other than mt is deactivated first. A null mt, or a type
		// without a registered panel, falls back to setToDefault. Tables with ivInspectorWillReact
		// unset, or calls while asleep, change nothing beyond that deactivation. Example: going
		// from the mouse table to the cage table activates the cage table, replaces the mouse
		// panel with the cage panel and relabels the window.
		Inspector inspector = getInspectorIfThere();
		if (inspector != null) {
			if (cvActTable != null) {
				if (mt == null || cvActTable != mt) {
					cvActTable.setIsActive(false);
				}
			}
			if (mt == null) {
				setToDefault();
			} else if (mt.ivInspectorWillReact && inspector.ivAwake) {
				Integer obTypeInt = new Integer(mt.ivModel.getObjectType());
				InspectorPanel ip = (InspectorPanel)PANELS_BY_TYPE.get(obTypeInt);
				if (ip == null) {
					setToDefault();
				} else {
					if (mt != cvActTable) {
						cvActTable = mt;
						cvActTable.setIsActive(true);
					}
					// Same panel: only its contents follow the new table or selection, with no
					// relayout or relabel.
					if(cvActPanel==ip) {
						// es bleibt beim selben Panel, aber es kamen neue Daten her
						ip.adjustToSelectionChange(cvActTable);
					} else {
						// anderer Panel wird eingesetzt
						if (cvActPanel != null) {
							cvInstance.getContentPane().remove(cvActPanel);
						}
						cvInstance.getContentPane().add(ip);
						cvActPanel = ip;
						// Validate after the swap so layoutContainer gives the new panel its
						// bounds before it fills itself from the table.
						cvInstance.getContentPane().validate();
						ip.adjustToSelectionChange(cvActTable);
						// Falls back to "" when the type has no popup name, and setObjectLabelText
						// then shows the click-to-select prompt instead.
						String name = OBJECT_STRINGS_BY_OBJECTTYPE.getString(obTypeInt,"");
						// Blocks the label's mouse handler while its text changes, and re-enables
						// it right after.
						inspector.ivComboResponds = false;
						setObjectLabelText(name);
						inspector.ivComboResponds = true;
						cvInstance.repaint();
					}
				}
			}
		}
	}

	/**
	 * A null, empty or whitespace-only name shows the CLICK_TO_SELECT prompt in one font; any
	 * other name is shown as given in the other font. Nothing happens without a window.
	 */
	private static void setObjectLabelText(String name) {
		Inspector inspector = getInspectorIfThere();
		if(inspector!=null) {
			if (name == null || name.trim().length() == 0) {
				inspector.ivObjectLabel.setFont(FontManager.getFont("SSI20"));
				inspector.ivObjectLabel.setText(Babel.get("CLICK_TO_SELECT"));
			} else {
				inspector.ivObjectLabel.setFont(FontManager.getFont("SSB22"));
				inspector.ivObjectLabel.setText(name);
			}
		}
	}


	/** Die Daten auf dem Inspector-Panel werden aktualisiert.
	 */
	public static void refreshInspector() {
		// Refreshes from the panel's own ivActTable rather than cvActTable.
		if (cvActPanel != null) {			
			cvActPanel.adjustToSelectionChange(cvActPanel.ivActTable);			
		}
	}
	
	/** Aktiviert fuer Service-Betreuer den Report-Button, sobald ein Session-Report vorliegt.
	 */

	public static void checkReportButton() {
		// Applies only to service caretakers and only turns the button on, once a session report
		// is flagged available. It never disables the button.
		if(MausoleumClient.isServiceCaretaker()) {
			if(REPORT_BUTTON!=null && !REPORT_BUTTON.isEnabled()) {
				if(SessionReport.cvSessionReportAvailable) {
					REPORT_BUTTON.setEnabled(true);
				}
			}
		}
	}
		

	/** Beendet Mausoleum nach Rueckfrage.
	 */
	public static void exit() {

		boolean res = Alert.showAlert(Babel.get("WANTQUIT"), false);

		if (res) {
			// First the view is reset and the buttons are disabled. Eartag and statistics are
			// stored while the session is still open. Then either the pseudo-guru session returns
			// without logout, or the defaults are stored and the logout is sent before the client
			// exits.
			setToDefault();
			// cvInstance is used directly, so exit expects the window to exist; windowClosing is
			// its caller in this class.
			cvInstance.disableButtons();			
			CSEartag.storeLastUsedEartag();
			GroupStatistics.saveStatisticsFromClient();

			if (UserManager.isPseudoGuruSession()) {
				MausoleumClient.returnFromHosGuru();
			} else {
				DefaultManager.storeDefaults();
				RequestManager.sendLogoutRequest();

				MausoleumClient.exit();
			}
		}
	}

	/**
	 * Children are removed before the frame is disposed. layoutContainer tests ivDormantPanel for
	 * null, so a layout after this skips the cleared panel.
	 */
	public void dispose() {
		getContentPane().removeAll();
		ivDormantPanel = null;
		super.dispose();
	}


	/** Behandelt die Drcks auf die Buttons. */
	public void actionPerformed(ActionEvent e) {
		// Clicks are ignored while asleep or dead, and an empty or null command is ignored. Every
		// other command is reported to DormantPanel.actionDone before dispatch.
		if (ivAlive && ivAwake) {
			String com = e.getActionCommand();
			if(com != null && com.length() != 0) {
				DormantPanel.actionDone();
				// Commands with a registered type open that type's main table. Racks are
				// registered with -2 except for head of service, so for other roles "racks" is
				// absent from the map and falls through to the rack frame.
				int type = TYPES_BY_COMMAND.getInt(com,-1);
				if(type!=-1) {
					// Der Button mit einem Mausobjekttyp wurde gedrückt
					MausoleumTableFrame.showMainTableForType(type);
				} else if(com.equals(COM_RACKS)) {
					RackFrame.showRackFrame();
				} else if(com.equals(COM_PREFERENCES)) {
					Preferences.showPreferences(getInspector());
				} else if ("standards".equals(com)) {
					// choices and val are parallel arrays. The privilege entries are appended to
					// both at the end, in the same order. Example: a mouse installation with both
					// privileges gives val = {1, 2, 3, 4, 5, 99, 98} and seven labels.
					String[] choices = InstallationType.isMouse() ? STANDARD_CHOICES_MOUSE : STANDARD_CHOICES_FISH;
					
					int[] val = InstallationType.isMouse() ? STANDARDS_MOUSE : STANDARDS_FISH;
					if(Privileges.hasPrivilege("EDIT_WELCOME_MESSAGE")) {
						val = ArrayHelper.enlargeIntArray(val, STD_HELLO_MESSAGE);
						choices = ArrayHelper.enlargeStringArray(choices, Babel.get("EDIT_HELLO_MESSAGE"));
					}
					if(Privileges.hasPrivilege("EDIT_INSTITUTE_INFO")) {
						val = ArrayHelper.enlargeIntArray(val, STD_INST_INFO_MESSAGE);
						choices = ArrayHelper.enlargeStringArray(choices, Babel.get("EDIT_INST_INFO_MESSAGE"));
					}
					// Appends the current value to each label through the CURRENT_VAL template
					// with _VAL_ replaced. Example: a maturity limit of 42 becomes the MATLIM
					// label, a space, and the template filled with "42" plus the DAYS text.
					// Holidays and the two message entries stay unchanged.
					String[] realChoices = new String[val.length];
					
					for(int i=0; i<realChoices.length; i++) {
						String choice = choices[i];
						if(val[i]==STD_HOLIDAYS) {
							// kein aktueller Wert anzuzeigen
						} else if(val[i]==STD_MATLIM) {
							choice += " " + StringHelper.gSub(Babel.get("CURRENT_VAL"), "_VAL_",Integer.toString(Standards.getMaturityLimitInDays())+ " " + Babel.get("DAYS"));
						} else if(val[i]==STD_WEANING_PERIOD) {
							choice += " " + StringHelper.gSub(Babel.get("CURRENT_VAL"), "_VAL_", Integer.toString(Standards.getWeanPeriodInDays()) + " " + Babel.get("DAYS"));
						} else if(val[i]==STD_MATING_LINE_MAIL) {
							choice += " " + StringHelper.gSub(Babel.get("CURRENT_VAL"),"_VAL_",Standards.extendedAlertFoMatingWithoutMatchingLine() ? Babel.get("YES") : Babel.get("NO"));
						} else if(val[i]==STD_EXPORT_TARGET_MAND) {
							choice += " " + StringHelper.gSub(Babel.get("CURRENT_VAL"),"_VAL_",Standards.isExportAdressManadatory() ? Babel.get("YES") : Babel.get("NO"));
						}
						realChoices[i] = choice;
					}
					// -1 means the requester was cancelled. Any other index maps through val to a
					// code, and each branch returns after handling it.
					int index = AllgChoiceRequester.getIndexAnswer(getInspector(), Babel.get("SELECT_STANDARD_TYPE"), realChoices);
					if(index!=-1) {

						if(val[index]==STD_HOLIDAYS) {
							InstituteHolidayDialog.editDefinitions(getInspector());
							return;
						} 
						
						if(val[index]==STD_MATLIM) {
							// The wait cursor is shown only for the duration of the blocking
							// config dialog and is reset right after it.
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							Standards.setConfigInt("MATURITY_VAL",this,Babel.get("ENTER_MATURITY_LIMIT"));
							setCursor(Cursor.getDefaultCursor());
							return;
						} 
						if(val[index]==STD_WEANING_PERIOD) {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							Standards.setConfigInt("WEANING_VAL",this,Babel.get("ENTER_WEANING_LIMIT"));
							setCursor(Cursor.getDefaultCursor());
							return;
						} 
						if(val[index]==STD_MATING_LINE_MAIL) {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							Standards.setConfigInt("MATING_MIT_LINE_MAIL",this,Babel.get("MATING_LINE_MAIL"));
							setCursor(Cursor.getDefaultCursor());
							return;
						} 
						if(val[index]==STD_EXPORT_TARGET_MAND) {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							Standards.setConfigInt("ADDRESS_MANDATORY_EXIT",this,Babel.get("ADDRESS_MANDATORY_EXIT"));
							setCursor(Cursor.getDefaultCursor());
							return;
						}
				        if(val[index]==STD_HELLO_MESSAGE) {
				        		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				        		// The two message editors differ only in the numeric kind argument
				        		// and their title.
				        		HelloMessage.editSystemMessage(this, 1,Babel.get("EDIT_HELLO_MESSAGE"),null);
				        		setCursor(Cursor.getDefaultCursor());
	                            return;
				        }
				        if(val[index]==STD_INST_INFO_MESSAGE) {
			        		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			        		HelloMessage.editSystemMessage(this, 2,Babel.get("EDIT_INST_INFO_MESSAGE"),null);
			        		setCursor(Cursor.getDefaultCursor());
                            return;
				        }
					}
				} else if(com.equals(COM_SEARCH)) {
					// Service caretakers get the two-entry search list. The chosen index maps
					// through the matching modes array, and the mouse search levels pass 0, 1 and
					// 2 for simple, extended and pro.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String[] choices = SEARCH_CHOICES;
					int[] modes = SEARCH_MODES;
					if(MausoleumClient.isServiceCaretaker()) {
						choices = SEARCH_CHOICES_SERVICE_CARETAKER;
						modes = SEARCH_MODES_SERVICE_CARETAKER;
					}
					int ind = AllgChoiceRequester.getIndexAnswer(this, Babel.get("SELECT_SEARCH"),choices);
					// getInspector returns this same instance here, so this resets the wait cursor
					// set above before the chosen search window opens.
					getInspector().setCursor(Cursor.getDefaultCursor());
					if(ind!=-1) {
						int mode = modes[ind];
						if(mode==SEARCH_CAGE_SIMPLE) {
							new HighlightCageRequester(this).setVisible(true);
						} else if(mode==SEARCH_MOUSE_SIMPLE) {
							SearchFrame.showMouseSearch(0);
						} else if(mode==SEARCH_MOUSE_EXTENDED) {
							SearchFrame.showMouseSearch(1);
						} else if(mode==SEARCH_MOUSE_PRO) {
							SearchFrame.showMouseSearch(2);
						}
					}
				} else if(com.equals(COM_REPORT)) {
					// Any Exception from the report is caught and logged, so the cursor is reset
					// afterwards.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						FactSheetGroup.groupReportForReportButton();						
					}
					catch (Exception exc) {
						Log.error("Problem mit Group FactSheet ",exc, this);
					}
					setCursor(Cursor.getDefaultCursor());
				}
			}
		}
	}


	/**
	 * Sleeps only if the server request comes back finished; otherwise the window silently stays
	 * awake. A second call while asleep does nothing.
	 */
	public void goToSleep() {
		if(ivAwake) {
			ObjectRequest mor=new ObjectRequest((byte) 44,null,UserManager.getFirstGroup(),null);
			mor=RequestManager.sendObjectRequestAndGetAnswer(mor);
			if(mor!=null && mor.isFinished()) {
				goToSleepInner();
			} 
		} // sonst schlaeft er schon
	}
	/**
	 * Sets ivAwake first, so setUndoRedoState and alarm relayouts leave the buttons and layout
	 * alone from here on. It disables the fixed and role buttons, then closes the table frames and
	 * the single-instance windows.
	 */
	public void goToSleepInner(){
		ivAwake=false;
		setToDefault();
		UNDO_BUTTON.setEnabled(false);
		REDO_BUTTON.setEnabled(false);
		SLEEP_BUTTON.setEnabled(false);

		disableButtons();
		
		// und noch die Maintablesframes
		MausoleumTableFrame.removeAllTables(true);
		
		// die offenen CageCard-Panels wegmachen.
		RackCageCardFrame.hideCageCardFrame();
		
				
		// Jedes der sichtbaren Single-Instance Fenster muss geschlossen werden.
		RackOverview.hideIt();
		GenealogyFrame.hideIt();
		PoolFrame.hideIt();
		TableFrameMouse.hideIt();
		TableFrameCage.hideIt();
		SearchFrame.hideIt();
		MouseIDCard.hideIt();

		// The rack frame is hidden only for the regular and transgenic-service roles.
		if (MausoleumClient.isRegularOrTGService()) {
			RackFrame rf = RackFrame.getInstanceIfPresent();
			if (rf != null) {
				rf.setVisible(false);
			}
		}
		
		// Runs setToDefault again after the windows are closed, so no type panel is in the content
		// pane when the dormant panel is added.
		setToDefault();

		// layoutContainer gives the dormant panel the same rectangle a type panel would occupy.
		getContentPane().add(ivDormantPanel);
		getContentPane().validate();
		setAppropriateTitle();
		repaint();		
	}


	public boolean isInSchlummer() {
		return ! ivAwake;
	}


	/**
	 * On a finished server answer it removes the dormant panel, reapplies the last stored
	 * undo/redo state and rebuilds the main tables. ivAwake is set before that so setUndoRedoState
	 * actually enables the buttons. Regular and transgenic-service roles also rerun the weaning,
	 * plug and task checks. On failure it shows an alert and stays asleep.
	 */
	public void awake() {
		ObjectRequest mor = RequestManager.createSendAndGetAnswer((byte) 45, null, UserManager.getFirstGroup());
		if(mor!=null && mor.isFinished()) {
			ivAwake=true;
			getContentPane().remove(ivDormantPanel);
			
			setToDefault();
			setUndoRedoState(cvLastUndoRedoState);
			SLEEP_BUTTON.setEnabled(true);
			
			// und die Maintables wieder anlegen.
			MausoleumTableFrame.initMainTables();
			if(MausoleumClient.isRegularOrTGService()) {
				TableFrameTasks.restAlertWindowMarker();
				CageManager.performWeanControl(false);
				MouseManager.performPlugAlertControl(false);
				DisplayTask.init();
				TableFrameTasks.showWindowIfNecessary();
			}
			
			enableButtons();
			repaint();
			DormantPanel.actionDone();
			
		} else {
			Alert.showAlert(Babel.get("AWAKE_NOT_POSSIBLE"), true);
		}
	}


	public boolean isAliveAndAwake() {
		if(ivAlive && ivAwake) return true;
		return false;
	}

	/**
	 * Collects the role's commands into a set, then offers every known command to doSingleButton
	 * in a fixed order. That order decides the order of OBJECT_STRINGS and of the bottom row from
	 * left to right. Regular users are split by caretaker flag first, then real user. With no
	 * matching role the set stays empty and no role buttons appear.
	 */
	private void addButtons(boolean alsoDoUndoSleep) {
		HashSet hs = new HashSet();
		
		String[] acCommands = null;
		if(MausoleumClient.isRegular()) {
			if (UserManager.cvIsCareTaker) {
				acCommands = VISIBLE_CARETAKER;
			} else if (UserManager.isRealUser()) {
				acCommands = VISIBLE_NORMAL_REAL_USER;
			} else {
				acCommands = VISIBLE_NORMAL_HOS_USER;
			}
		} else if(MausoleumClient.isHeadOfService()) {
			acCommands =   VISIBLE_HEAD_OF_SERVICE;			
		} else if(MausoleumClient.isServiceCaretaker()) {
			acCommands = VISIBLE_SERVICE_CARETAKER;
		} else if(MausoleumClient.isHeadOfTGService()) {
		    acCommands = VISIBLE_HEAD_OF_TGSERVICE;
		} else if(MausoleumClient.isTGServiceCaretaker()) {
		    acCommands = VISIBLE_CARETAKER_TGSERVICE;
		}
		if(acCommands!=null) {
			for(int i=0;i<acCommands.length;i++) {
				hs.add(acCommands[i]);
			}
		}


		doSingleButton(hs,"MICE",COM_MICE,1);
		doSingleButton(hs,"CAGES",COM_CAGES,2);

        // -2: nur im Objekt-Popup, ohne eigene Tabelle
        int typFuerRack = -2;
        // Only head of service gets a real object type for racks, so for that role the command
        // opens a main table instead of the rack frame.
        if (MausoleumClient.isHeadOfService())
            typFuerRack = 3;
		doSingleButton(hs,"RACKS",COM_RACKS,typFuerRack);
		
		doSingleButton(hs,"TASKS",COM_TASKS, 15);

		doSingleButton(hs,"ROOMS",COM_ROOMS,10);
		doSingleButton(hs,"BUILDINGS",COM_BUILDINGS,22);

		doSingleButton(hs,"LOCI",COM_LOCI,14);
		doSingleButton(hs,"LINES",COM_LINES,7);
		doSingleButton(hs,"STRAINS",COM_STRAINS,8);

		// Offered only when the installation uses matings, even if the role array contains the
		// command.
		if(InstallationType.useMatings()) doSingleButton(hs,"WEDDINGS",COM_MATINGS,4);

		doSingleButton(hs,"MAIL",COM_MAIL,11);

		doSingleButton(hs,"USERS",COM_USERS,6);
		doSingleButton(hs,"OWNER_GROUPS",COM_OWNERGROUPS, 20);
		doSingleButton(hs,"EXPS",COM_EXPERIMENTS,12);
		doSingleButton(hs,"LICENSES",COM_LICENSES,16);
		doSingleButton(hs,"GROUPS",COM_USERGROUPS,18);
		
		doSingleButton(hs,"COHORTS",COM_COHORTS, 21);


//*******************
// Buttons ohne Objekttyp (-1) werden als eigene Buttons unten angezeigt.
//*******************

		doSingleButton(hs,"SEARCH_BIG",COM_SEARCH,-1);
		doSingleButton(hs,"REPORT",COM_REPORT,-1);
		doSingleButton(hs,"PREFS",COM_PREFERENCES,-1);
		doSingleButton(hs,"STANDARDS",COM_STANDARDS,-1);
		
		// The four fixed buttons are static and are added to the new instance's content pane. Undo
		// and redo start disabled until setUndoRedoState delivers a state.
		if(alsoDoUndoSleep) { // Undo,Sleep werden nur beim Konstruktor  angemeldet
			/* Buttons einhaengen */
			UNDO_BUTTON.setEnabled(false);
			getContentPane().add(UNDO_BUTTON);
			
			REDO_BUTTON.setEnabled(false);
			getContentPane().add(REDO_BUTTON);
			
			SLEEP_BUTTON.setEnabled(true);
			getContentPane().add(SLEEP_BUTTON);

			INFO_BUTTON.setEnabled(true);
			getContentPane().add(INFO_BUTTON);
		}
	} /* addButtons */

	
	
	/**
	 * Commands missing from the set are skipped. Type -1 creates a bottom button with this window
	 * as listener, and report and standards are enabled by privilege. Any other type adds the name
	 * and command to the object lists, and all but -2 are also mapped by command and by type.
	 * Example: "mice" with type 1 maps "mice" to 1 and 1 to the MICE text.
	 */
	private void doSingleButton(HashSet hs, String nameBabel, String command, int objTyp) {
		
		if (hs != null && hs.contains(command)) {
			if (objTyp == -1) {
				MGButton tb = MGButton.getMainInspectorButton(Babel.get(nameBabel),command,this);
				VIS_BUTTONS.add(tb);
				if (command.equals(COM_REPORT)) {
					REPORT_BUTTON = tb;
					tb.setEnabled(Privileges.hasPrivilege("VIEW_REPORTS")	);
				} else
				if (command.equals(COM_STANDARDS)) {
					tb.setEnabled(Privileges.hasPrivilege("EDIT_STANDARDS"));
				} 
				getContentPane().add(tb);
			}
			else {
				String name = Babel.get(nameBabel);
				OBJECT_STRINGS.add(name);
				OBJECT_COMMANDS.add(command);
				if ( objTyp != -2) {
					TYPES_BY_COMMAND.put(command,objTyp,-2);
					OBJECT_STRINGS_BY_OBJECTTYPE.put(new Integer(objTyp),name);
				}
			} 
		}
	} 
		

		
	/**
	 * Removes and detaches only the role buttons, since the four static buttons stay in place. It
	 * clears the object lists before addButtons refills them, and the popup is told to adapt only
	 * after that.
	 */
	private void adaptToUser() {
		Iterator iter = VIS_BUTTONS.iterator();
		while (iter.hasNext()) {
			MGButton but = (MGButton) iter.next();
			but.removeActionListener(this);
			getContentPane().remove(but);
		}
		VIS_BUTTONS.clear();
		OBJECT_STRINGS.clear();
		OBJECT_COMMANDS.clear();
		OBJECT_STRINGS_BY_OBJECTTYPE.clear();

		addButtons(false); //die UNDO,REDO,SLEEP,INFO-Buttons werden nicht erneut addiert, da sie schon dort sind
		ivPopup.adaptToNewUser();
	} /* adaptToUser */

	

	public void disableButtons() {
		enDisButtons(false);
	} /* disableButtons */
	public void enableButtons() {
		enDisButtons(true);
	} /* enableButtons */

	
	/**
	 * Report stays off without VIEW_REPORTS, unless the user is a service caretaker with a session
	 * report available. Standards stays off without EDIT_STANDARDS. The object label follows the
	 * same enabled state. The four fixed buttons are not touched here; sleep and awake set them
	 * directly.
	 */
	private void enDisButtons(boolean enabled) {
		Iterator iter = VIS_BUTTONS.iterator();
		while (iter.hasNext()) {
			MGButton but = (MGButton) iter.next();
			String command = but.getActionCommand();
			if(command.equals(COM_REPORT)) {
				but.setEnabled(enabled && (Privileges.hasPrivilege("VIEW_REPORTS") ||
										   (MausoleumClient.isServiceCaretaker() && SessionReport.cvSessionReportAvailable)));
			} else if(command.equals(COM_STANDARDS)) {
				but.setEnabled(enabled && Privileges.hasPrivilege("EDIT_STANDARDS"));
			} else {
				but.setEnabled(enabled);
			}
		}
		ivObjectLabel.setEnabled(enabled);
	} /* enDisButtons */





	//*************************************************************************************************** 
	//**LAYOUT-Routinen. 
	//***************************************************************************************************
	

	public void addLayoutComponent(String name, Component comp) {
	}

	/**
	 * Works top-down for the label and bottom-up for the rows, and the panel fills the gap between
	 * them. Each row splits innerBreite evenly, and the last button absorbs the remainder.
	 * Example: with an inner width of 388 and a gap of 4, four buttons get 94 each; five visible
	 * buttons get (388 - 16) / 5 = 74, and the last one gets 388 - 4 * 78 = 76.
	 */
	public void layoutContainer(Container parent) {
		Dimension d = parent.getSize();
		// Die inneren Seiten.
		int innerBreite = d.width - 2 * RAND;
		
		int nbw = (innerBreite - OBUT_RAND *(OBUTS_PER_ROW - 1)) / OBUTS_PER_ROW;
		int lbw = innerBreite - (OBUTS_PER_ROW - 1) * (nbw + OBUT_RAND);
		int x = RAND;
		int y = RAND;

		// Als erstes das Objekt-Label.
		ivObjectLabel.setBounds(RAND, y, innerBreite, COMBO_HOEHE);
        y += COMBO_HOEHE + RAND;
		
		// Anfang des Panels.
		int panelStart = y;
		
		// Soweit nach unten wie moeglich gehen.
		int uButY = d.height - RAND - UBUT_HEIGHT;


		// Das Alert-Label ggf. auch anzeigen.
		if(ALERT_LABEL.hasAlert() && ivAlive && ivAwake) {
			// The alert line takes the bottom edge, and the fixed button row moves up above it by
			// one button height plus INTER_BUT.
			int alerty = d.height - RAND - ALERT_HEIGHT; 
			ALERT_LABEL.setBounds(RAND, alerty, innerBreite, ALERT_HEIGHT);
			uButY = alerty - UBUT_HEIGHT - INTER_BUT;
		} else {
			// Zero bounds hide the label without removing it from the content pane.
			ALERT_LABEL.setBounds(0,0,0,0);
		}

		
		
		// zuerst die 4 Standard-Buttons ganz unten
		int anzbuts = 4;
		// The fixed row always has four buttons; info on the right takes the rounding remainder.
		nbw = (innerBreite - (anzbuts - 1) * INTER_BUT) / anzbuts;
		lbw = innerBreite - (anzbuts - 1) * (INTER_BUT + nbw);
		x = RAND;		
		UNDO_BUTTON.setBounds(x, uButY, nbw, UBUT_HEIGHT);
		x += nbw + INTER_BUT;
		REDO_BUTTON.setBounds(x, uButY, nbw, UBUT_HEIGHT);
		x += nbw + INTER_BUT;
		SLEEP_BUTTON.setBounds(x, uButY, nbw, UBUT_HEIGHT);
		x += nbw + INTER_BUT;
		INFO_BUTTON.setBounds(x, uButY, lbw, UBUT_HEIGHT);


		// Dann die sichtbaren Buttons darueber.
		if(!VIS_BUTTONS.isEmpty()) {
			// The role buttons sit one row above the fixed row; this uButY becomes the lower edge
			// of the panel area.
			uButY -= UBUT_HEIGHT + INTER_BUT;
			anzbuts = VIS_BUTTONS.size();
			nbw = (innerBreite - (anzbuts - 1) * INTER_BUT) / anzbuts;
			lbw = innerBreite - (anzbuts - 1) * (INTER_BUT + nbw);
			x = RAND;			
			for (int i=0; i<VIS_BUTTONS.size(); i++) {
				int w = nbw;
				if (i == VIS_BUTTONS.size() - 1) {
					w = lbw;
				}
				JComponent jc = (JComponent)VIS_BUTTONS.elementAt(i);
				jc.setBounds(x, uButY, w, UBUT_HEIGHT);
				x += w + INTER_BUT;
			}
		}

		// der Schlummerpanel 
		int panelHeight = uButY - RAND - panelStart;
		// The dormant panel and the active type panel get the same rectangle. Example: with height
		// 624, RAND 6, label 32 and rows of 22 plus a gap of 4, without an alert, panelStart is
		// 44, the role row is at 570, and the panel height is 570 - 6 - 44 = 520.
		if (ivDormantPanel != null) {
			ivDormantPanel.setBounds(RAND, panelStart, innerBreite, panelHeight);
		}
		
		// oder der aktuelle Panel.
		if (cvActPanel != null) {
			cvActPanel.setBounds(RAND, panelStart, innerBreite, panelHeight);
		}
	} /* layoutContainer */


	/**
	 * Fixed sizes are returned regardless of the container and its children.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return MIN_SIZE;
	}

	public Dimension preferredLayoutSize(Container parent) {
		return NORM_SIZE;
	}

	public void removeLayoutComponent(Component comp) {
	}

}
