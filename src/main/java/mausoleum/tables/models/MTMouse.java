/*
 * Drives the mouse table: for each column it decides whether that column may be shown, sorted,
 * filtered, split, edited or coloured, and it turns a Mouse into the text, icon and colours of a
 * MausoleumTableLabel. Rows are admitted by filterObject, which applies the user's room
 * restriction, the room picked through RoomAction and the owner filter. fillSortVector supplies
 * sort keys for columns that need more than a single attribute. Static popup items, built once in
 * a static block, open fact sheets and reports, set a father or mother from the pool, and manage
 * the pool. Parent setting sends one batched MOSSETPARENT command request.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;

import mausoleum.alert.Alert;
import mausoleum.cage.Cage;
import mausoleum.cage.colors.AgeColor;
import mausoleum.cage.colors.LitterColor;
import mausoleum.cage.colors.MissingGenoptypesColor;
import mausoleum.cage.colors.SexColor;
import mausoleum.cage.colors.SymptomColor;
import mausoleum.cage.colors.UntaggedColor;
import mausoleum.cage.colors.WeaningColor;
import mausoleum.experiment.Experiment;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.factsheets.FactSheetMouse;
import mausoleum.factsheets.FactSheetWurf;
import mausoleum.factsheets.MatingPerformanceCollector;
import mausoleum.factsheets.PlugReport;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MFLabel;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.Code39Creator;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.helper.WindowUtils;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelMouse;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.inspector.panels.MouseInspHealthReportPanel;
import mausoleum.line.Line;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.CoatColor;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseIDCard;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.WeaningControl;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.printing.util.Wurf;
import mausoleum.rack.RackPos;
import mausoleum.rack.frame.MausoleumPool;
import mausoleum.reports.PlaisantReport;
import mausoleum.requester.mouse.SetMouseParentCheckRequester;
import mausoleum.result.MResult;
import mausoleum.result.embryotransfer.EmbryoTransfer;
import mausoleum.room.Room;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.SplitFilterObject;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.sorting.MultiSortEntry;
import mausoleum.tables.util.MTPUAddDecider;
import mausoleum.tables.util.MTPUItem;
import mausoleum.tables.util.MTPUMenu;
import mausoleum.tables.util.MTPopupHelper;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;
import mausoleum.visit.Visit;

/**
 * Registers itself with RoomAction as a RoomStatusListener, so a change of the current room makes
 * the table reload its rows.
 */
public class MTMouse extends MausoleumTableModel implements RoomStatusListener
{
	/**
	 * Column keys. Each value doubles as the Babel key for the header, and every column array and
	 * branch below refers to these constants.
	 */
	public static final String STR_MARK	= "MARKSHORT";
	public static final String STR_OWNER = "OWNERSHORT";
	public static final String STR_ALLOWNER = "ALL_OWNERS";
	public static final String STR_EARTAG = "EARTAGSHORT";
	public static final String STR_EARTAGPLUS = "EARTAGSHORTPLUS";
	public static final String STR_SEX = "S";
	public static final String STR_CAGE = "CAGE";
	public static final String STR_AGE = "AGE";
	public static final String STR_BIRTHDAY	= "BIRTHDAY";
	public static final String STR_WEDDING = "WEDDINGSHORT";
	public static final String STR_WEDDING_EXT = "WEDDING_EXT";
	public static final String STR_LINE = "LINE";
	public static final String STR_GT = "GENOTYPE";
	public static final String STR_STRAIN	= "STRAIN";
	public static final String STR_RACK = "RACK";
	public static final String STR_RACK_POS	= "RACK_POS";
	public static final String STR_RACK_AND_POS = "RACK_AND_POS";
	public static final String STR_ROOM	= "ROOM";
	public static final String STR_PLUG	= "PD";
	public static final String STR_ANTAG = "ANTAG";
	public static final String STR_MATLIM = "MATLIM";
	public static final String STR_BARCODE = "BARCODE";
	public static final String STR_LICENSE = "LICENSE";
	public static final String STR_KIDS = "KIDS";
	public static final String STR_COHORTS = "COHORTS";
	public static final String STR_STARTMODE = "START_MODE";
	public static final String STR_ENDMODE = "END_MODE";
	public static final String STR_GENERATION_PF = "GENERATION_PF";
	public static final String STR_FATHER_ID = "FATHER_ID";
	public static final String STR_MOTHER_ID = "MOTHER_ID";
	public static final String STR_FOSTER_ID = "FOSTER_ID";
	public static final String STR_FATHER_ET = "FATHER_ET";
	public static final String STR_MOTHER_ET = "MOTHER_ET";
	public static final String STR_FOSTER_ET = "FOSTER_ET";
	public static final String STR_FATHER_GT = "FATHER_GT";
	public static final String STR_MOTHER_GT = "MOTHER_GT";
	public static final String STR_FOSTER_GT = "FOSTER_GT";
	public static final String STR_FATHER_BIRTHDAY = "FATHER_BIRTHDAY";
	public static final String STR_MOTHER_BIRTHDAY = "MOTHER_BIRTHDAY";
	public static final String STR_WEANED = "WEANED";
	public static final String STR_DAYS_TO_WEAN = "DAYS_TO_WEAN";
	public static final String STR_COAT_COLOR = "COAT_COLOR";
	public static final String STR_RESULTS = "RESULTS";
	public static final String STR_COMMENT = "COMMENT";
	public static final String STR_PREGNANT = "PREGANT_DATE";
	public static final String STR_SYMPTOM_LIST = "LAST_SYMPTOM_LIST";
	public static final String STR_ORIGIN = "ORIGIN";
	public static final String STR_DESTINATION = "DESTINATION";
	public static final String STR_SPEC_DATE = "SPECIAL_DATE";
	public static final String STR_DIFF_SPEC_DATE = "DIFF_SPECIAL_DATE";
	public static final String STR_STRESS_LEVEL_LIFE = "STRESS_LEVEL_LIFE";
	public static final String STR_STRESS_LEVEL_EXP = "STRESS_LEVEL_EXPERIMENT";
	public static final String STR_LINE_STRESS_LEVEL = "LINE_STRESS_LEVEL";
	public static final String STR_LITTER_COUNT = "LITTER_COUNT";

	/**
	 * Pairs of entries: a column key followed by the Babel key of its tooltip. The pairing depends
	 * on position, so each new column needs both entries added side by side.
	 */
	private static final String[] TT_DICT = {STR_MARK, "MTM_TT_MARKSHORT", STR_OWNER, "MTM_TT_OWNERSHORT", STR_ALLOWNER, "MTM_TT_ALL_OWNER",
											 STR_EARTAG, "MTM_TT_EARTAGSHORT", STR_EARTAGPLUS,"MTM_TT_EARTAGSHORTPLUS",
											 STR_SEX, "MTM_TT_S", STR_CAGE, "MTM_TT_CAGE", STR_AGE, "MTM_TT_AGE", STR_BIRTHDAY,
											 "MTM_TT_BIRTHDAY", STR_WEDDING, "MTM_TT_WEDDINGSHORT", STR_WEDDING_EXT, "MTM_TT_WEDDING_EXT", STR_LINE, "MTM_TT_LINE",
											 STR_GT, "MTM_TT_GENOTYPE", STR_STRAIN, "MTM_TT_STRAIN", STR_RACK, "MTM_TT_RACK",
											 STR_RACK_POS, "MTM_TT_RACK_POS", STR_RACK_AND_POS, "MTM_TT_RACK_AND_POS",
											 STR_PLUG, "MTM_TT_PD",
											 STR_ANTAG, "MTM_TT_ANTAG", STR_MATLIM, "MTM_TT_MATLIM", STR_BARCODE, "MTM_TT_BARCODE",
											 STR_LICENSE, "MTM_TT_LICENSE", STR_KIDS, "MTM_TT_KIDS",STR_COHORTS, "MTM_TT_COHORTS", STR_STARTMODE, "MTC_TT_STARTMODE", STR_ENDMODE, "MTC_TT_ENDMODE",
											 STR_GENERATION_PF, "MTM_TT_GENERATION_PF",
											 STR_FATHER_ID, "MTM_TT_FATHER_ID", STR_MOTHER_ID, "MTM_TT_MOTHER_ID", STR_FOSTER_ID, "MTM_TT_FOSTER_ID",
											 STR_FATHER_ET, "MTM_TT_FATHER_ET", STR_MOTHER_ET, "MTM_TT_MOTHER_ET", STR_FOSTER_ET, "MTM_TT_FOSTER_ET",
												STR_FATHER_GT, "MTM_TT_FATHER_GT", STR_MOTHER_GT, "MTM_TT_MOTHER_GT", STR_FOSTER_GT, "MTM_TT_FOSTER_GT",
											 STR_FATHER_BIRTHDAY, "MTM_TT_FATHER_BIRTHDAY", STR_MOTHER_BIRTHDAY, "MTM_TT_MOTHER_BIRTHDAY",
											 STR_WEANED, "MTM_TT_WEANED", STR_DAYS_TO_WEAN, "MTM_TT_WEANING_DAYS",
											 STR_COAT_COLOR, "MTM_TT_COAT_COLOR", STR_ROOM, "TT_ROOM_NAME",
											 STR_RESULTS, "MT_TT_RESULTS",
											 "PREFIX", "MTM_TT_EARTG_PREFIX",
											 STR_COMMENT, "MTM_TT_COMMENT",
											 STR_PREGNANT, "MTM_TT_PREGNANT_DATE",
											 STR_SYMPTOM_LIST, "MTM_TT_LAST_SYMPTOM_LIST",
											 STR_ORIGIN, "MTM_TT_ORIGIN",
											 STR_DESTINATION, "MTM_TT_DESTINATION",
											 STR_SPEC_DATE, "TT_SPECIAL_DATE",
											 STR_DIFF_SPEC_DATE, "TT_DIFF_SPECIAL_DATE",
											 STR_STRESS_LEVEL_LIFE, "MTM_TT_STRESS_LEVEL_LIFE",
											 STR_STRESS_LEVEL_EXP, "MTM_TT_STRESS_LEVEL_EXP",
											 STR_LINE_STRESS_LEVEL, "MTM_TT_LINE_STRESS_LEVEL",
											 STR_LITTER_COUNT, "MTM_TT_LITTER_COUNT"};

	/**
	 * All columns a user may pick for this table. "PREFIX" has no constant and is matched as a
	 * literal string elsewhere in this class.
	 */
	private static final String[] POSSIBLES = {STR_MARK, STR_OWNER, STR_ALLOWNER, STR_EARTAG, STR_EARTAGPLUS, STR_SEX,
											   STR_CAGE, STR_AGE, STR_BIRTHDAY, STR_WEDDING, STR_WEDDING_EXT, STR_LINE, STR_GT, STR_STRAIN,
											   STR_RACK, STR_RACK_POS, STR_RACK_AND_POS,STR_PLUG,
											   STR_ANTAG, STR_MATLIM, STR_BARCODE, STR_LICENSE, STR_KIDS, STR_COHORTS, STR_STARTMODE, STR_ENDMODE,
											   STR_GENERATION_PF, STR_FATHER_ID, STR_MOTHER_ID, STR_FOSTER_ID,
											   STR_FATHER_ET, STR_MOTHER_ET, STR_FOSTER_ET,
											   STR_FATHER_GT, STR_MOTHER_GT, STR_FOSTER_GT,
											   STR_FATHER_BIRTHDAY, STR_MOTHER_BIRTHDAY,
											   STR_WEANED, STR_DAYS_TO_WEAN, STR_COAT_COLOR, STR_ROOM, STR_RESULTS,
											   "PREFIX",STR_COMMENT, STR_PREGNANT, STR_SYMPTOM_LIST,
											   STR_ORIGIN, STR_DESTINATION, STR_SPEC_DATE, STR_DIFF_SPEC_DATE,
											   STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP, STR_LINE_STRESS_LEVEL, STR_LITTER_COUNT
	};
	/**
	 * Also lists "ID" and "FKEY", which have no branch in writeTheCodedElement or fillSortVector
	 * and so reach the inherited general handling.
	 */
	private static final String[] SORTABLES = {STR_EARTAG, STR_EARTAGPLUS, STR_OWNER, STR_ALLOWNER, STR_SEX,
											   STR_CAGE, STR_AGE, STR_BIRTHDAY, STR_WEDDING, STR_WEDDING_EXT, STR_LINE, STR_GT,
											   STR_STRAIN, STR_RACK, STR_RACK_POS, STR_RACK_AND_POS, STR_MARK, STR_PLUG, STR_COHORTS,
											   "ID", "FKEY",
												STR_ANTAG, STR_MATLIM, STR_BARCODE, STR_LICENSE, STR_KIDS, STR_STARTMODE,
											   STR_ENDMODE, STR_GENERATION_PF,
											   STR_FATHER_ID, STR_MOTHER_ID, STR_FOSTER_ID, STR_FATHER_ET, STR_MOTHER_ET, STR_FOSTER_ET,
											   STR_FATHER_GT, STR_MOTHER_GT, STR_FOSTER_GT, STR_FATHER_BIRTHDAY, STR_MOTHER_BIRTHDAY,
											   STR_WEANED, STR_DAYS_TO_WEAN, STR_COAT_COLOR, STR_ROOM, STR_RESULTS,
											   "PREFIX" , STR_COMMENT, STR_PREGNANT, STR_SYMPTOM_LIST,
											   STR_ORIGIN, STR_DESTINATION, STR_SPEC_DATE, STR_DIFF_SPEC_DATE,
											   STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP, STR_LINE_STRESS_LEVEL, STR_LITTER_COUNT
	};

	/**
	 * Columns edited by a click. getActionListenerForColumn supplies the inspector listener for
	 * these and for several others.
	 */
	private static final String[] EDITABLES = {STR_EARTAG, STR_EARTAGPLUS, STR_SEX, STR_AGE, STR_BIRTHDAY, STR_LINE,
											   STR_GT, STR_STRAIN, STR_MARK, STR_ANTAG, STR_MATLIM, STR_GENERATION_PF, STR_COAT_COLOR, STR_SPEC_DATE,
											   STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP};

	private static final String[] FILTERABLES = {STR_MARK, STR_OWNER, STR_SEX, STR_EARTAG, STR_EARTAGPLUS, STR_AGE, STR_BIRTHDAY,
												 STR_CAGE, STR_WEDDING, STR_WEDDING_EXT, STR_LINE, STR_STRAIN , STR_RACK, STR_MATLIM, STR_LICENSE, STR_STARTMODE, STR_ENDMODE,
												 STR_GENERATION_PF, STR_FATHER_ID, STR_MOTHER_ID, STR_FOSTER_ID, STR_DAYS_TO_WEAN, STR_COAT_COLOR, STR_ROOM, STR_RESULTS,
												 "PREFIX" ,STR_COMMENT, STR_PREGNANT,STR_ORIGIN, STR_DESTINATION,
												 STR_SPEC_DATE, STR_DIFF_SPEC_DATE, STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP, STR_LINE_STRESS_LEVEL,
												 STR_LITTER_COUNT};

	/**
	 * Unlike FILTERABLES, this list includes STR_GT but leaves out STR_COMMENT and the
	 * special-date columns.
	 */
	private static final String[] SPLITTABLES = {STR_MARK, STR_OWNER, STR_SEX, STR_EARTAG, STR_EARTAGPLUS, STR_AGE, STR_BIRTHDAY,
												 STR_CAGE, STR_WEDDING, STR_WEDDING_EXT, STR_LINE, STR_STRAIN , STR_RACK, STR_MATLIM,
												 STR_LICENSE, STR_STARTMODE, STR_ENDMODE, STR_GENERATION_PF,
												 STR_FATHER_ID, STR_MOTHER_ID, STR_FOSTER_ID, STR_DAYS_TO_WEAN, STR_COAT_COLOR, STR_ROOM, STR_RESULTS,
												 "PREFIX", STR_GT, STR_PREGNANT, STR_ORIGIN, STR_DESTINATION,
												 STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP, STR_LINE_STRESS_LEVEL, STR_LITTER_COUNT};

	/**
	 * Eleven columns, one for each entry that getWidths returns, in the same order.
	 */
	private static final String[] DEFAULT_COLUMNS = {STR_MARK, STR_EARTAG, STR_SEX, STR_CAGE, STR_RACK, STR_AGE,
													 STR_WEDDING, STR_LINE, STR_GT, STR_STRAIN, STR_PLUG};

	private static final String[] COLORABLES = {STR_OWNER, STR_ALLOWNER, STR_SEX, STR_CAGE, STR_AGE, STR_BIRTHDAY, STR_WEDDING, STR_WEDDING_EXT, STR_LINE,
												STR_STRAIN, STR_RACK, STR_RACK_AND_POS, STR_LICENSE, STR_GT, STR_EARTAG, STR_EARTAGPLUS, STR_COHORTS,
												STR_DAYS_TO_WEAN, STR_COAT_COLOR, STR_ROOM,
												STR_FATHER_ET, STR_MOTHER_ET, STR_FOSTER_ET, STR_SYMPTOM_LIST, STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP, STR_LINE_STRESS_LEVEL,
												STR_LITTER_COUNT,
												STR_FATHER_GT, STR_MOTHER_GT, STR_FOSTER_GT};

	/**
	 * Columns removed by checkColumns when InstallationType.useMatings() is false. These are the
	 * mating, plug, weaning, pregnancy, litter and parent-genotype columns.
	 */
	private static final String[] FISH_UNWANTED = {STR_WEDDING, STR_WEDDING_EXT, STR_PLUG, STR_WEANED, STR_DAYS_TO_WEAN, STR_PREGNANT,STR_LITTER_COUNT
			,STR_FATHER_GT, STR_MOTHER_GT, STR_FOSTER_GT
	};

	/**
	 * Removed by checkColumns when TierSchutz.belastungNeeded() is false.
	 */
	private static final String[] UNWANTED_WITHOUT_STRESS = {STR_STRESS_LEVEL_LIFE, STR_STRESS_LEVEL_EXP, STR_LINE_STRESS_LEVEL};

	/**
	 * Removed by checkColumns when embryo transfer is not in use.
	 */
	private static final String[] UNWANTED_WITHOUT_EMBRYOTRANSFER = {STR_FOSTER_ID, STR_FOSTER_ET};

	public static final Calendar SOLL_CAL = Calendar.getInstance();

	/**
	 * Maps a column key to the single Mouse attribute tag it sorts by. The map is copied from the
	 * inherited GENERAL_PLAIN_SORTINGS, so the entries added below extend the shared map without
	 * changing it.
	 */
	private static final HashMap	PLAIN_SORTINGS =	new HashMap(GENERAL_PLAIN_SORTINGS);
	static
	{
		PLAIN_SORTINGS.put(STR_EARTAG, "MOS_EARTAG");
		PLAIN_SORTINGS.put(STR_EARTAGPLUS, "MOS_EARTAG");
		// The sex tag comes from Mouse rather than a literal, so this entry follows whatever tag
		// Mouse reports.
		PLAIN_SORTINGS.put(STR_SEX, Mouse.getSexTag());
		PLAIN_SORTINGS.put(STR_STARTMODE, "MOS_STARTMODE");
		PLAIN_SORTINGS.put(STR_ENDMODE, "MOS_ENDMODE");
		PLAIN_SORTINGS.put(STR_MATLIM, "MOS_MATLIM");
		PLAIN_SORTINGS.put(STR_BIRTHDAY, "MOS_BIRTHDAY");
		PLAIN_SORTINGS.put(STR_PLUG, "MOS_PLUGDATE");
		PLAIN_SORTINGS.put(STR_ANTAG, "MOS_ANTAG");
		PLAIN_SORTINGS.put(STR_FATHER_ID, "MOS_FATHER");
		PLAIN_SORTINGS.put(STR_MOTHER_ID, "MOS_MOTHER");
		PLAIN_SORTINGS.put(STR_FOSTER_ID, "MOS_FOSTID");
		PLAIN_SORTINGS.put(STR_MARK, "MOS_FLAG");
		PLAIN_SORTINGS.put(STR_COMMENT, "MOS_COMMENT");
		PLAIN_SORTINGS.put(STR_PREGNANT, "MOS_PREGNANT");
		PLAIN_SORTINGS.put(STR_SPEC_DATE, "MOS_SPDAT");
	}

	/**
	 * Popup items are built once in the static block below and shared by every MTMouse instance.
	 * Each one pairs a Babel key with an action and an optional MTPUAddDecider; a null decider
	 * leaves the decision to MTPUItem.
	 */
	private static MTPUItem MATING_REPORT_ITEM;
	private static MTPUItem MATING_REPORT_EXT_ITEM;
	private static MTPUItem MATINGPERFOMANCE_ITEM;
	private static MTPUItem LITTERREPORT_EXTENDED_ITEM;
	private static MTPUItem FOSTERREPORT_EXTENDED_ITEM;
	private static MTPUItem VISITREPORT_ITEM;
	private static MTPUItem PLUG_REPORT_ITEM;
	private static MTPUItem STRESS_REPORT_ITEM;
	private static MTPUItem STRESS_REPORT_ITEM_EXT;
	private static MTPUItem SET_FATHER_ITEM;
	private static MTPUItem SET_MOTHER_ITEM;
	private static MTPUItem PLAISANT_REPORT_ITEM;
	private static MTPUItem POOL_ADD_ITEM;
	private static MTPUItem POOL_REMOVE_ITEM;
	private static MTPUItem POOL_CLEAR_ITEM1;
	private static MTPUItem POOL_CLEAR_ITEM2;
	/**
	 * The pool menus need separate clear and show item instances, so each MTPUMenu below gets its
	 * own objects.
	 */
	private static final MTPUItem POOL_SHOW1;
	private static final MTPUItem POOL_SHOW2;
	private static final MTPUMenu POOLMENU_WITH_SELECTEDS;
	private static final MTPUMenu POOLMENU_WITHOUT_SELECTEDS;

	/**
	 * Frame that shows this model. Set through setTableFrame, and used by setTable to refresh the
	 * window title after the rows change.
	 */
	private TableFrameMouse ivTableFrame = null;

	/**
	 * Whether the owner filter applies and the owner button may be shown. The three-argument
	 * constructor sets it from wantOwner, and ichWillEinenOwnerKnopf overrides it to false for
	 * caretakers.
	 */
	public boolean ivWantOwnerButton = true;

	/**
	 * When false, filterByRoom passes every mouse and the three-argument constructor does not
	 * register with RoomAction.
	 */
	protected boolean ivFilterByRooms = true;

	static
	{
		// Each report action below looks up the Mouse class once and caches it in the static
		// mouseClass field shared with getServedClass. A ClassNotFoundException is turned into
		// NoClassDefFoundError because actionPerformed cannot throw checked exceptions.
		MATING_REPORT_ITEM = new MTPUItem("MATINGREPORT", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Vector selectedObjects = MTPopupHelper.getSelectedObjects(ae);
				Class c = MTMouse.mouseClass;									// Speed-up
				if(c == null)
				{
					try
					{
						c = Class.forName("mausoleum.mouse.Mouse");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					MTMouse.mouseClass = c;
				}
				// The report title and the tab label use the same Babel text.
				FactSheetFrame.showTab(selectedObjects, c.getName(), FactSheetMouse.SEL_MATING, Babel.get("MATINGREPORT"), Babel.get("MATINGREPORT"));
			}
		}, null);

		MATING_REPORT_EXT_ITEM = new MTPUItem("MATINGREPORT_EXTENDED", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Vector selectedObjects = MTPopupHelper.getSelectedObjects(ae);

				Class c = MTMouse.mouseClass;									// Speed-up
				if(c == null)
				{
					try
					{
						c = Class.forName("mausoleum.mouse.Mouse");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					MTMouse.mouseClass = c;
				}
				FactSheetFrame.showTab(	selectedObjects, c.getName(),
										FactSheetMouse.SEL_MATING_EXT,
										Babel.get("MATINGREPORT_EXTENDED"), Babel.get("MATINGREPORT_EXTENDED"));
			}
		}, null);

		// Wraps the whole selection in one MatingPerformanceCollector and passes it as a
		// one-element vector, so the fact-sheet frame receives the collector instead of the
		// individual mice.
		MATINGPERFOMANCE_ITEM =  new MTPUItem("MATINGPERFOMANCE_REPORT", new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					Vector v = new Vector();
					v.add(new MatingPerformanceCollector(MTPopupHelper.getSelectedObjects(ae)));
					FactSheetFrame.showTab(v, Babel.get("MATINGPERFOMANCE_REPORT"));
				}
			}, null);

		// Only offered when exactly one mouse is selected, so the action can safely take
		// firstElement of the selection.
		LITTERREPORT_EXTENDED_ITEM = new MTPUItem("LITTERREPORT_EXTENDED", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				FactSheetWurf.showExtendedLitterReport(	(Mouse) MTPopupHelper.getSelectedObjects(ae).firstElement(),
														WindowUtils.getJFrame(MTPopupHelper.getTable(ae)));
			}
		}, new MTPUAddDecider()
		{
			public boolean shouldAddItem(Vector selectedObjects)
			{
				if(selectedObjects.size() == 1)
				{
					Mouse mouse = (Mouse) selectedObjects.firstElement();
					// The mouse must have sex code 2, the code setParent requires of a mother, and
					// must have an MOS_KID entry.
					if((mouse.getSex() == 2) && (mouse.get("MOS_KID") != null))
						return true;
				}
				return false;
			}
		});

		// Collects the foster pseudo-litters of every selected mouse with sex code 2 and MOS_WFOST
		// set. The report opens only if at least one pseudo-litter was found.
		FOSTERREPORT_EXTENDED_ITEM = new MTPUItem("FOSTERREPORT_EXTENDED", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Vector pseudoWuerfe = new Vector();

				Vector selElements = MTPopupHelper.getSelectedObjects(ae);
				Iterator iterator = selElements.iterator();
				while(iterator.hasNext())
				{
					Mouse mouse	= (Mouse) iterator.next();
					if((mouse.getSex() == 2) && mouse.getBoolean("MOS_WFOST", false))
					{
						// getFosterWuerfeForFactsheet may return null, and that case adds nothing.
						Vector tPseudoWuerfe = Wurf.getFosterWuerfeForFactsheet(mouse);
						if(tPseudoWuerfe != null)
							pseudoWuerfe.addAll(tPseudoWuerfe);
					}
				}
				if(!pseudoWuerfe.isEmpty())
					FactSheetWurf.showFosterLitterReport(WindowUtils.getJFrame(MTPopupHelper.getTable(ae)), pseudoWuerfe, "FOSTERREPORT_EXTENDED");
			}
		}, new MTPUAddDecider()
		{
			// Offered as soon as any one selected mouse qualifies, while the action itself skips
			// the mice that do not.
			public boolean shouldAddItem(Vector selectedObjects)
			{
				if(!selectedObjects.isEmpty())
				{
					Mouse mouse;
					Iterator iterator = selectedObjects.iterator();
					while(iterator.hasNext())
					{
						mouse = (Mouse) iterator.next();
						if(	(mouse.getSex() == 2) && mouse.getBoolean("MOS_WFOST", false))
							return true;
					}
				}
				return false;
			}
		});

		VISITREPORT_ITEM = new MTPUItem("VISITREPORT", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Vector selectedObjects = MTPopupHelper.getSelectedObjects(ae);

				Class c = MTMouse.mouseClass;									// Speed-up
				if(c == null)
				{
					try
					{
						c = Class.forName("mausoleum.mouse.Mouse");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					MTMouse.mouseClass = c;
				}
				FactSheetFrame.showTab(	selectedObjects, c.getName(), FactSheetMouse.SEL_VISIT,
										Babel.get("VISITREPORT"), Babel.get("VISITREPORT"));
			}
		}, null);

		// The action runs PlugReport's filter again at click time and shows only the mice it
		// accepts. The decider below uses the same filter to hide the item when no mouse
		// qualifies.
		PLUG_REPORT_ITEM = new MTPUItem("PLUG_REPORT", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Vector miceOKForShowingPlugReport = PlugReport.getMiceOKForShowingPlugReport(MTPopupHelper.getSelectedObjects(ae));

				Class c = MTMouse.mouseClass;									// Speed-up
				if(c == null)
				{
					try
					{
						c = Class.forName("mausoleum.mouse.Mouse");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					MTMouse.mouseClass = c;
				}
				FactSheetFrame.showTab(	miceOKForShowingPlugReport, c.getName(), FactSheetMouse.SEL_PLUG_REPORT,
										Babel.get("PLUG_REPORT"), Babel.get("PLUG_REPORT"));
			}
		}, new MTPUAddDecider()
		{
			public boolean shouldAddItem(Vector selectedObjects)
			{
				if(PlugReport.getMiceOKForShowingPlugReport(selectedObjects).isEmpty())
					return false;	// no mice found to work on
				return true; // found something to report on...
			}
		});

		// Both stress reports are offered only when getAdditionalPopupItems finds
		// TierSchutz.isLineEvaluationPossible() true.
		STRESS_REPORT_ITEM = new MTPUItem("BELASTUNGS_REPORT", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Vector selectedObjects = MTPopupHelper.getSelectedObjects(ae);

				Class c = MTMouse.mouseClass;									// Speed-up
				if(c == null)
				{
					try
					{
						c = Class.forName("mausoleum.mouse.Mouse");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					MTMouse.mouseClass = c;
				}
				FactSheetFrame.showTab(	selectedObjects, c.getName(), FactSheetMouse.SEL_STRESS_DETAILS,
										Babel.get("BELASTUNGS_REPORT"), Babel.get("BELASTUNGS_REPORT"));
			}
		}, null);

		STRESS_REPORT_ITEM_EXT = new MTPUItem("BELASTUNGS_REPORT_EXT", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Vector selectedObjects = MTPopupHelper.getSelectedObjects(ae);

				Class c = MTMouse.mouseClass;									// Speed-up
				if(c == null)
				{
					try
					{
						c = Class.forName("mausoleum.mouse.Mouse");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError(cnfe.getMessage());
					}
					MTMouse.mouseClass = c;
				}
				FactSheetFrame.showTab(	selectedObjects, c.getName(), FactSheetMouse.SEL_STRESS_DETAILS_EXT,
										Babel.get("BELASTUNGS_REPORT_EXT"), Babel.get("BELASTUNGS_REPORT_EXT"));
			}
		}, null);

		// Runs setParent on the model behind the clicked table. The decider leaves the final check
		// of sex and pool contents to setParent itself.
		SET_FATHER_ITEM = new MTPUItem("DEFINE_FATHER", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				((MTMouse)MTPopupHelper.getMTM(ae)).setParent(true);
			}
		}, new MTPUAddDecider()
		{
			public boolean shouldAddItem(Vector selectedObjects)
			{
		   		// The second argument selects the father (true) or the mother (false) variant of
		   		// Mouse.isParentSettable.
		   		return Mouse.isParentSettable(selectedObjects, true);
			}
		});

		SET_MOTHER_ITEM = new MTPUItem("DEFINE_MOTHER", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				((MTMouse)MTPopupHelper.getMTM(ae)).setParent(false);
			}
		}, new MTPUAddDecider()
		{
			public boolean shouldAddItem(Vector selectedObjects)
			{
				return Mouse.isParentSettable(selectedObjects, false);
			}
		});

		// Hands the raw selection to PlaisantReport without any filtering.
		PLAISANT_REPORT_ITEM = new MTPUItem("PLAISANT_REPORT", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				PlaisantReport.makeReport(MTPopupHelper.getSelectedObjects(ae));
			}
		}, null);

		POOL_ADD_ITEM = new MTPUItem("POOL_ADD", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				MausoleumPool.addToPool(MTPopupHelper.getSelectedObjects(ae));
			}
		}, null);

		POOL_REMOVE_ITEM = new MTPUItem("POOL_REMOVE", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				MausoleumPool.removeFromPool(MTPopupHelper.getSelectedObjects(ae));
			}
		}, null);

		POOL_CLEAR_ITEM1 = new MTPUItem("POOL_CLEAR", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				MausoleumPool.clearPool();
			}
		}, null);

		POOL_CLEAR_ITEM2 = new MTPUItem("POOL_CLEAR", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				MausoleumPool.clearPool();
			}
		}, null);

		POOL_SHOW1 = new MTPUItem("POOL_SHOW", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				MausoleumPool.showPool();
			}
		}, null);

		POOL_SHOW2 = new MTPUItem("POOL_SHOW", new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				MausoleumPool.showPool();
			}
		}, null);

		// Menu for a non-empty selection: add, remove, clear and show.
		POOLMENU_WITH_SELECTEDS = new MTPUMenu("POPUP_POOL", new MTPUItem[]{POOL_ADD_ITEM, POOL_REMOVE_ITEM, POOL_CLEAR_ITEM1, POOL_SHOW1});
		// Menu used when nothing is selected: only clearing and showing the pool make sense
		// without a selection.
		POOLMENU_WITHOUT_SELECTEDS = new MTPUMenu("POPUP_POOL", new MTPUItem[]{POOL_CLEAR_ITEM2, POOL_SHOW2});
	}

	/**
	 * Calls the no-argument constructor first, so ownership and room listening are set up before
	 * setTable loads the mice.
	 */
	public MTMouse(Vector mice)
	{
		this();

		setTable(mice);
	}

	public MTMouse()
	{
	    // Default models treat the rows as owned objects and always listen to room changes.
	    // ivWantOwnerButton and ivFilterByRooms keep their field initialisers (true).
	    ivOwnedObjects = true;
	    RoomAction.addListener(this);
	}

	/**
	 * Passes null mice, so the delegate skips setTable and only sets the flags.
	 */
	public MTMouse(boolean wantOwner, boolean listenToRoom)
	{
		this(null, wantOwner, listenToRoom);
	}

	/**
	 * Konstruktor mit frei waehlbarer Owner- und Raumfilterung
	 */
	public MTMouse(Vector mice, boolean wantOwner, boolean listenToRoom)
	{
		// This constructor does not chain to this(). setTable runs before the flags below are
		// assigned, so during that call they still hold their field initialisers.
		if(mice != null)
		{
			setTable(mice);
		}
		ivOwnedObjects = wantOwner;
		ivWantOwnerButton = wantOwner;
		ivFilterByRooms = listenToRoom;
		// The room listener is registered only when room filtering is wanted, so a model built
		// with listenToRoom false never receives roomStatusChanged.
		if(ivFilterByRooms)
			RoomAction.addListener(this);
	}

	/**
	 * Fresh instance with default settings, independent of this model's owner and room flags.
	 */
	public MausoleumTableModel getDefaultModel()
	{
		return new MTMouse();
	}

	public int getTableType()
	{
		return 8;
	}

	public String getDisplayName()
	{
		return Babel.get("TDN_MOUSE");
	}

	/**
	 * Gibt zur uebergebenen Spalte den ActionListener an, der auf Klick reagieren soll
	 */
	public ActionListener getActionListenerForColumn(String colName)
	{
		// Maps a clicked column to the matching change listener on the mouse inspector panel. This
		// relies on Inspector.cvActPanel being an InspectorPanelMouse whenever a mouse table
		// forwards a click. Cage, mating, rack and plug columns return null, as does any column
		// not listed.
		if(colName.equals(STR_MARK))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSMark;
		else if(colName.equals(STR_EARTAG) || colName.equals(STR_EARTAGPLUS))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSEartag;
		else if(colName.equals(STR_SEX))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSSex;
		else if(colName.equals(STR_CAGE) || colName.equals(STR_WEDDING))
			return null;
		else if(colName.equals(STR_GT))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSGenotype;
		else if(colName.equals(STR_STRAIN))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSStrain;
		else if(colName.equals(STR_RACK))
			return null;
		else if(colName.equals(STR_LINE))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSLine;
		else if(colName.equals(STR_PLUG))
			return null;
		else if(colName.equals(STR_AGE) || colName.equals(STR_BIRTHDAY))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSBirthDay;
		else if(colName.equals(STR_ANTAG))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSANTag;
		else if(colName.equals(STR_MATLIM))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSMatLim;
		else if(colName.equals(STR_COAT_COLOR))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSCoat;
		else if(colName.equals(STR_GENERATION_PF))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSGeneration;
		else if(STR_SPEC_DATE.equals(colName))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivCSSpecialDate;
		else if(colName.equals(STR_STRESS_LEVEL_LIFE))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivStressLevelLife;
		else if(colName.equals(STR_STRESS_LEVEL_EXP))
			return ((InspectorPanelMouse) Inspector.cvActPanel).ivStressLevelDeath;
		// Any column not matched above, for example STR_ROOM, gets no click action.
		return null;
	}

	public int[] getConsumertypes()
	{
		// Object type codes this table reacts to. They are passed through unchanged to the base
		// class.
		return new int[]{7, 14, 8, 1, 2, 16, 19, 20, 21};
	}

	public String[] getPossibleColumns()
	{
		return POSSIBLES;
	}

	public String[] getSortableColumns()
	{
		return SORTABLES;
	}

	public String[] getEditableColumns()
	{
		return EDITABLES;
	}

	public String getDefaultSortColumn()
	{
		// Prefers STR_EARTAG, then STR_EARTAGPLUS, then the first visible column. With no columns
		// the result is null.
		if(ArrayHelper.contained(STR_EARTAG, ivColumnNames))
			return STR_EARTAG;
		else if(ArrayHelper.contained(STR_EARTAGPLUS, ivColumnNames))
			return STR_EARTAGPLUS;
		return ((ivColumnNames != null) && (ivColumnNames.length != 0)) ? ivColumnNames[0] : null;
	}

	public String[] getFilterableCols()
	{
		return FILTERABLES;
	}

	public String[] getSplitableCols()
	{
		return SPLITTABLES;
	}

	public HashMap getPlainSortings()
	{
		return PLAIN_SORTINGS;
	}

	public String[] getColorableColumns()
	{
		return COLORABLES;
	}

	public String[] getDefaultColorableColumns()
	{
		return new String[]{STR_CAGE, STR_LINE};
	}

	public int[] getWidths()
	{
		// Pixel widths in DEFAULT_COLUMNS order. For example, STR_MARK gets 25 and STR_GT gets
		// 130.
		return new int[]{25, 55, 40, 50, 50, 50, 30, 70, 130, 110, 40};
	}

	public String[] getTooltipDict()
	{
		return TT_DICT;
	}

	public String[] getDefaultColumnNames()
	{
		return DEFAULT_COLUMNS;
	}

	/**
	 * Removes columns for features the installation does not use, one entry at a time. For
	 * example, {MARKSHORT, S, PD} without matings loses PD (STR_PLUG) and becomes {MARKSHORT, S}.
	 * The checks stop as soon as the array becomes null or empty.
	 */
	public String[] checkColumns(String[] arr)
	{
		if(	(arr != null) && (arr.length != 0) && !InstallationType.useMatings())
		{
			//wenn zB Fische geladen werden, sollen einige Spalten rausgenommen werden:
			for(int i = 0; i < FISH_UNWANTED.length; i++)
			{
				// getArrayWithout returns a new array, so the result must be assigned back before
				// the next removal.
				arr = ArrayHelper.getArrayWithout(arr, FISH_UNWANTED[i]);
			}
		}
		if(	(arr != null) && (arr.length != 0) && !TierSchutz.belastungNeeded())
		{
			for(int i = 0; i < UNWANTED_WITHOUT_STRESS.length; i++)
			{
				arr = ArrayHelper.getArrayWithout(arr, UNWANTED_WITHOUT_STRESS[i]);
			}
		}
		if(	(arr != null) && (arr.length != 0) && !(EmbryoTransfer.useEmbryoTransfer()))
		{
			for(int i = 0; i < UNWANTED_WITHOUT_EMBRYOTRANSFER.length; i++)
			{
				arr = ArrayHelper.getArrayWithout(arr, UNWANTED_WITHOUT_EMBRYOTRANSFER[i]);
			}
		}
		return arr;
	}

	/**
	 * Lazily filled cache of the Mouse class, shared by getServedClass and the popup actions in
	 * the static block. Several threads may each set it, but they all store the same Class object.
	 */
	private static Class mouseClass;

	/**
	 * Resolves the served class by name once and then returns the cached copy on every later call.
	 */
	public Class getServedClass()
	{
		Class c = mouseClass;								// Speed-up
		if(c == null)
		{
			try
			{
				c = Class.forName("mausoleum.mouse.Mouse");
			}
			catch(ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			mouseClass = c;
		}
		return c;
	}

	public ObjectManager getManager()
	{
		return MouseManager.cvInstance;
	}

	public boolean isMutliDimPossible()
	{
		return true;
	}

	/**
	 * Liefert den jeweiligen Tooltip-Text fuer die uebergebene Spalte und das uebergebene Objekt
	 */
	public String getTooltip(int col, Mouse maus)
	{
		// Only the symptom column has its own tooltip, taken from the last health report. Every
		// other column shows the mouse's task tooltip.
		if(ivColumnNames[col].equals(STR_SYMPTOM_LIST))
			return MouseInspHealthReportPanel.getTooltipForLastHealthReport(maus);
 		return maus.getToolTipStringTasks();
	}

    public boolean istDragNDroppable()
    {
        return true;
    }

    /**
     * Caretakers never get the owner button, whatever ivWantOwnerButton says.
     */
    public boolean ichWillEinenOwnerKnopf()
    {
      if(UserManager.cvIsCareTaker)
            return false;
        return ivWantOwnerButton;
    }

    public boolean ichWillFactSheets()
    {
        return true;
    }

    public void setTable(Vector v)
    {
        // After the base class replaces the rows, the frame title is refreshed. The title is
        // skipped while no frame is attached, for example during construction.
        super.setTable(v);
        if(ivTableFrame != null)
            ivTableFrame.setWindowTitle();
    }

    public void setTableFrame(TableFrameMouse mtf)
    {
        ivTableFrame = mtf;
    }

	/**
	 * Called by RoomAction when the current room changes. Loading the original objects again runs
	 * filterByRoom with the new RoomAction.cvRoomID.
	 */
	public void roomStatusChanged()
	{

		setOrigObjectsAgain();

	}

	/**
	 * Accepts a row only if the user's room restriction does not hide it, it is a Mouse, it passes
	 * the room check (when ivFilterByRooms is set) and it passes the owner check (when
	 * ivWantOwnerButton is set). Any other object is rejected.
	 */
	public boolean filterObject(Object obj)
	{
		if(!UserRoomRestriction.isObjectRestricted(obj) && (obj instanceof Mouse))
		{
			Mouse mouse = (Mouse) obj;
			if(((ivFilterByRooms && !filterByRoom(mouse)) || (ivWantOwnerButton && !filterByOwner(mouse))))
				return false;
			return true;
		}
		return false;
	}

	/**
	 * Hides mice the current user does not own, but only when "own objects only" is active and the
	 * user is not a caretaker. ivOwnerFiltered is set whenever a mouse is hidden this way, so the
	 * base model can tell that the owner filter removed rows.
	 */
	public boolean filterByOwner(Mouse mouse)
	{
		boolean res = true;
		if(!UserManager.cvIsCareTaker && getOnlyOwnObjects())
			if(!mouse.itsMine(null))
			{
				ivOwnerFiltered = true;
				res = false;
			}
		return res;
	}

	/**
	 * Checks room membership only for regular or TG-service clients with a non-zero
	 * RoomAction.cvRoomID. Otherwise every mouse passes.
	 */
	public boolean filterByRoom(Mouse mouse)
	{
		boolean res = true;
		if(ivFilterByRooms && MausoleumClient.isRegularOrTGService() && (RoomAction.cvRoomID != 0L))
		{
			long roomid = RoomAction.cvRoomID;
			Cage cage = mouse.getActCage();
			// A caged mouse is judged by its cage, which also accepts cages in transfer. A mouse
			// without a cage falls back to MOS_ROOM, and a missing value (-1) passes. For example,
			// MOS_ROOM 7 with room 7 selected passes, while 8 does not.
			if(cage != null)
				res = cage.isCageInRoomOrTransfer(roomid);
			else
			{
				long mrID = mouse.getLong("MOS_ROOM", -1L);
				res = (mrID == -1L) || (mrID == roomid);
			}
		}
		return res;
	}


    /**
     * Renders one cell: it picks a branch by column key and leaves any unknown column to
     * writeGeneralElement. isForFilterSplit asks for a coarse grouping value instead of the
     * display text, for example an eartag range or an age in days.
     */
    public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit)
    {
        Mouse maus = (Mouse)obj;
        // The label is reset first because it may still carry the text or icon of the previous
        // cell.
        label.setText("");
        label.setIcon(null);

		// Caretakers and owners see normal foreground colours. Others get the colour chosen by
		// setForegroundAccordingToOwnership.
		boolean maytouch = UserManager.cvIsCareTaker || maus.itsMine(null);
        setForegroundAccordingToOwnership(label, maytouch);

		// The task marker triangle is drawn only in the first visible column, and only when the
		// mouse has extended tasks.
		if((getColumnIndex(colName) == 0) && (maus.get("MOS_TASKSEXT") != null))
			label.setTriangleColor(Mouse.getTaskColor(null, maus));

        if(colName.equals(STR_MARK))
        {
            label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
            // Flag value 1 shows the hand icon, any other non-zero character is shown as text, and
            // 0 leaves the cell empty.
            if(maus.getChar("MOS_FLAG") == 1)
                label.setIcon(ImageProvider.HAND_ICON);
            else if(maus.getChar("MOS_FLAG") != 0)
            {
                char[] ica = new char[1];
                ica[0] = maus.getChar("MOS_FLAG");
                label.setText(new String(ica));
            }
        }
        else if(colName.equals(STR_OWNER))
        {
            // A one-element array lets getPrimaryOwnerName return the owner's colour along with
            // the name. It is created only when the column is coloured, and a null colour falls
            // back to the default object colour.
            Color[] bga = ivColouredColumns.contains(colName) ? new Color[1] : null;
            label.setText(maus.getPrimaryOwnerName("", bga));
            if(bga != null)
            {
                if(bga[0] == null)
                    bga[0] = UIDef.OBJECT_DEFAULT_COLOR;
                label.setBackground(bga[0]);
                label.setForeground(ColorManager.getForegroundColorForBackground(bga[0]));
            }
        }
        else if(colName.equals(STR_ALLOWNER))
        {
            // Lists user owners first and then owner groups, resolved in the mouse's own group.
            // IDs that resolve to nothing are skipped. When coloured, each name becomes its own
            // segment with that user's or group's colour; otherwise the names are joined with ",
            // ".
            String group = maus.getGroup();
            if(ivColouredColumns.contains(colName))
            {
                Vector multis = new Vector();
                long[] owners = (long [])maus.get("MOS_OWNER");

                if((owners != null) && (owners.length != 0))
                    for(int i = 0; i < owners.length; i++)
                    {
                        User usi = UserManager.getUser(owners[i], group);
                        if(usi != null)
                        {
                            multis.add(new MFLabel(" " + usi.getName() + " ", (Color)usi.get("USR_COLOR", UIDef.OBJECT_DEFAULT_COLOR)));
                        }
                    }
                long[] ownerGroups = (long [])maus.get("MOS_OWNERGROUPS");

                if((ownerGroups != null) && (ownerGroups.length != 0))
                    for(int i = 0; i < ownerGroups.length; i++)
                    {
                        IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject(ownerGroups[i], group);
                        if(iog != null)
                            multis.add(new MFLabel(" " + iog.getName() + " ", (Color)iog.get("IOG_COL", UIDef.OBJECT_DEFAULT_COLOR)));
                    }
                label.setMultiBackgroundStrings(multis);
            }
            else
            {
                StringBuffer msb = new StringBuffer();
                long[] owners = (long [])maus.get("MOS_OWNER");

                if((owners != null) && (owners.length != 0))
                    for(int i = 0; i < owners.length; i++)
                    {
                        User usi = UserManager.getUser(owners[i], group);
                        if(usi != null)
                        {
                            if(msb.length() != 0)
                                msb.append(", ");
                            msb.append(usi.getName());
                        }
                    }

                long[] ownerGroups = (long [])maus.get("MOS_OWNERGROUPS");

                if((ownerGroups != null) && (ownerGroups.length != 0))
                    for(int i = 0; i < ownerGroups.length; i++)
                    {
                        IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject(ownerGroups[i], group);
                        if(iog != null)
                        {
                            if(msb.length() != 0)
                                msb.append(", ");
                            msb.append(iog.getName());
                        }
                    }

                label.setText(msb.toString());
            }
        }
        else if(colName.equals(STR_COHORTS))
        {
            // Same layout as the all-owners column, but over MOS_COHORTS, with each cohort drawn
            // as a coloured segment or listed by name.
            String group = maus.getGroup();
            if(ivColouredColumns.contains(colName))
            {
                Vector multis = new Vector();
                long[] cohorts = (long [])maus.get("MOS_COHORTS");

                if((cohorts != null) && (cohorts.length != 0))
                    for(int i = 0; i < cohorts.length; i++)
                    {
                        IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject(cohorts[i], group);
                        if(iog != null)
                            multis.add(new MFLabel(" " + iog.getName() + " ", (Color)iog.get("IOG_COL", UIDef.OBJECT_DEFAULT_COLOR)));
                    }
                label.setMultiBackgroundStrings(multis);
            }
            else
            {
                StringBuffer msb = new StringBuffer();
                long[] cohorts = (long [])maus.get("MOS_COHORTS");

                if((cohorts != null) && (cohorts.length != 0))
                    for(int i = 0; i < cohorts.length; i++)
                    {
                        IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject(cohorts[i], group);
                        if(iog != null)
                        {
                            if(msb.length() != 0)
                                msb.append(", ");
                            msb.append(iog.getName());
                        }
                    }

                label.setText(msb.toString());
            }
        }
		else if(colName.equals(STR_EARTAG) || colName.equals(STR_EARTAGPLUS))
		{
			// For filtering and splitting, eartags are grouped into blocks of one hundred. For
			// example, eartag 1234 gives 1234/100 = 12, shown as "1200 - 1299". getSFO parses the
			// part before "-" back into 1200 as the group key, and an eartag of 0 gives an empty
			// group.
			if(isForFilterSplit)
			{
				int et = maus.getInt("MOS_EARTAG", 0);
				if(et == 0)
					label.setText("");
				else
				{
					int unten = et / 100;
					label.setText((unten * 100) + " - " + ((unten + 1) * 100 - 1));
				}
			}
			else
				handleEartag(maus, label, colName, colName.equals(STR_EARTAG));
		}
		else if(colName.equals(STR_SEX))
		{
			label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
			label.setText(maus.getCLLWSexString(""));
			// Sex code 0 gets no colour even when the column is coloured.
			if(ivColouredColumns.contains(colName) && (maus.getSex() != 0))
			{
				Color c = SexColor.getColor(maus);
				label.setBackground(c);
				label.setForeground(ColorManager.getForegroundColorForBackground(c));
			}

		}
		else if(colName.equals(STR_CAGE))
			writeCage(label, maus, colName, ivColouredColumns, isForFilterSplit);
		else if(STR_WEDDING.equals(colName) || STR_WEDDING_EXT.equals(colName))
		{
		    // A cage counts as sterile only while the mouse is active in a mating and that cage
		    // has ivIsSterileWeddingCage set. Without a cage the mouse is treated as not sterile.
		    // TableUtil.handleMating draws both the short and the extended mating column.
		    Cage cage = maus.getActCage();
			boolean sterile = false;
			boolean isAMating = maus.isActiveInMating();
		    if(isAMating)
				sterile = (cage != null) ? cage.ivIsSterileWeddingCage : false;
            TableUtil.handleMating(label, ivUseDefaultFontSize, sterile, ivColouredColumns, colName, maus, cage, isAMating, STR_WEDDING_EXT.equals(colName));
		}
		else if(colName.equals(STR_GT))
			writeGenotype(maus, label, colName);
		else if(colName.equals(STR_STRAIN))
		{
			if(ivColouredColumns.contains(colName))
				label.setMultiBackgroundStrings(AllgUtils.getTypeMultiBackground(null, 1, maus));
			else
				label.setText(maus.getCLLWStrainString());
		}
		else if(colName.equals(STR_RACK))
			writeRack(label, maus, colName, ivColouredColumns);
		else if(colName.equals(STR_RACK_POS))
			writeRackPos(label, maus, colName, ivColouredColumns);
		else if(colName.equals(STR_RACK_AND_POS))
			writeRackAndPos(label, maus, colName, ivColouredColumns);
		else if(colName.equals(STR_ROOM))
			writeRoom(label, maus, colName, ivColouredColumns);
		else if(colName.equals(STR_LINE))
			writeLine(label, maus, colName, ivColouredColumns);
		else if(colName.equals("PREFIX"))
		{
			// Shows the eartag prefix of the mouse's line. With no line the cell stays empty.
			Line line = maus.getLine();
			if(line != null)
				label.setText(line.getString("LIN_ETPREFIX", ""));
		}
		else if(colName.equals(STR_PLUG))
		{
			label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
			// Out-parameter: getCLLWPlugDateString sets alarm[0] to request the red warning
			// background.
			boolean[] alarm = new boolean[1];
			alarm[0] = false;
			label.setText(maus.getCLLWPlugDateString(alarm));
			if(alarm[0])
			{
				label.setBackground(Color.red);
				label.setForeground(Color.white);
			}
		}
		else if(colName.equals(STR_AGE))
		{
			label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
			// For filtering and splitting, the age is given as whole days, or "-1" when there is
			// no birthday. getSFO turns -1 into the no-birthday group and other values into whole
			// weeks.
			if(isForFilterSplit)
			{
				Date bda	= maus.getDate("MOS_BIRTHDAY");
				if(bda == null)
					label.setText("-1");
				else
					label.setText(Integer.toString(Mouse.getRealAgeInDays(bda, maus.getDate("IDO_END_DATE"))));
			}
			else
			{
				// With neither a birthday nor a start date the cell stays empty. Without a
				// birthday, the age is counted from the start date and shown in parentheses to
				// mark it as approximate.
				if((maus.getDate("MOS_BIRTHDAY") == null) && (maus.get("IDO_START_DATE") == null))
					label.setText("");
				else
				{
					// A null end date lets the age run up to now, as getAgeString shows for format
					// 1.
					Date endDate = maus.getDate("IDO_END_DATE");
					Date startDate = maus.getDate("MOS_BIRTHDAY");
					if(startDate == null)
					{
						startDate = (Date)maus.get("IDO_START_DATE");
						label.setText("(" + getAgeString(startDate, endDate) + ")");
					}
					else
						label.setText(getAgeString(startDate, endDate));
				}
				if(ivColouredColumns.contains(colName))
				{
					Color c = AgeColor.getAgeColor(maus);
					if(c != null)
					{
						label.setBackground(c);
						label.setForeground(ColorManager.getForegroundColorForBackground(c));
					}
				}
			}
		}
		else if(colName.equals(STR_BIRTHDAY))
		{
			if(isForFilterSplit)
				label.setText(maus.getFilterSplitDateString("MOS_BIRTHDAY"));
			else
			{
				label.setText(maus.getCLLWBirthDayString(false));
				label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
				if(ivColouredColumns.contains(colName))
				{
					Color c = AgeColor.getAgeColor(maus);
					if(c != null)
					{
						label.setBackground(c);
						label.setForeground(ColorManager.getForegroundColorForBackground(c));
					}
				}
			}
		}
		else if(STR_LITTER_COUNT.equals(colName))
		{
			// The -1 argument comes back when no litter count is available, and any negative
			// result leaves the cell empty.
			int lc = Wurf.getWurfCount(maus, -1);
			label.setText((lc >= 0) ? Integer.toString(lc) : "");
			if(!isForFilterSplit)
			{
				label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
				if(ivColouredColumns.contains(colName))
				{
					Color c = LitterColor.getLitterColor(lc);
					if(c != null)
					{
						label.setBackground(c);
						label.setForeground(ColorManager.getForegroundColorForBackground(c));
					}
				}
			}
		}
		else if(colName.equals(STR_PREGNANT))
		{
			// Pregnancy uses the integer-date helper for grouping, while the birthday column uses
			// getFilterSplitDateString.
			if(isForFilterSplit)
				label.setText(maus.getFilterSplitDateIntString("MOS_PREGNANT"));
			else
			{
				label.setText(maus.getCLLWPregnantDateString(false));
				label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
				if(ivColouredColumns.contains(colName))
				{
					// The pregnancy column is coloured with the mouse's age colour, the same as
					// the age and birthday columns.
					Color c = AgeColor.getAgeColor(maus);
					if(c != null)
					{
						label.setBackground(c);
						label.setForeground(ColorManager.getForegroundColorForBackground(c));
					}
				}
			}
		}
		else if(colName.equals(STR_ANTAG))
			label.setText(maus.getString("MOS_ANTAG", ""));
		else if(colName.equals(STR_MATLIM))
		{
			Integer ml = (Integer)maus.get("MOS_MATLIM");
			if(ml != null)
				label.setText(ml.toString());
		}
		else if(colName.equals(STR_SPEC_DATE))
		{
			// MOS_SPDAT is an int day number, converted directly into a date string.
			Integer spDI = (Integer)maus.get("MOS_SPDAT");
			if(spDI != null)
			{
				label.setText(DatumFormat.getJustDateString(spDI.intValue()));
				label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
			}
		}
		else if(colName.equals(STR_DIFF_SPEC_DATE))
		{
			Integer spDI = (Integer)maus.get("MOS_SPDAT");
			Date endDate = maus.getDate("IDO_END_DATE");

			if((spDI != null) && (endDate != null))
			{
				// The end date is turned into whole days since the epoch (86400000 ms per day),
				// and the special date is subtracted. For example, end day 19010 minus special day
				// 19000 shows 10. Nothing is shown unless both dates exist.
				label.setText(Integer.toString((int)(endDate.getTime()/86400000L) - spDI.intValue()));
				label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
			}
		}
		else if(colName.equals(STR_COAT_COLOR))
        {
            int cc = maus.getCoatColor();
            TableUtil.handleCoatColor(cc, label, ivColouredColumns, colName);
        }
		else if(colName.equals(STR_BARCODE))
        {
            label.setText("");
            // The barcode is drawn as a Code 39 image, so the text stays empty.
            label.setIcon(new ImageIcon(Code39Creator.createCode(maus.getBarcodeString())));
            label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
        }
        else if(colName.equals(STR_LICENSE))
        {
            if(ivColouredColumns.contains(colName))
            	label.setMultiBackgroundStrings(AllgUtils.getTypeMultiBackground(null, 8, maus));
            else
                label.setText(maus.getLicenseString(",", null));
        }
        else if(colName.equals(STR_KIDS))
        {
            // Shows the number of kid IDs stored in MOS_KID. A missing or empty list leaves the
            // cell blank.
            long[] kids = (long [])maus.get("MOS_KID");
            if((kids != null) && (kids.length != 0))
            {
                label.setText(Integer.toString(kids.length));
                label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
            }
            else
                label.setText("");
        }
        else if(colName.equals(STR_STARTMODE))
        {
        	// A mode of 0 means no mode is set and shows nothing. Other modes are translated by
        	// Visit.
        	int mode = maus.getInt("MOS_STARTMODE", 0);
    	    if(mode != 0)
    	        label.setText(Visit.translateMode(mode));
    	    else
    	        label.setText("");
        }
    	else if(colName.equals(STR_ENDMODE))
	    {
		    int mode = maus.getInt("MOS_ENDMODE", 0);
		    if(mode != 0)
		        label.setText(Visit.translateMode(mode));
		    else
		        label.setText("");
	    }
    	else if(colName.equals(STR_GENERATION_PF))
    	{
			label.setText(maus.getGenerationString(true));
			label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
    	}
    	else if(colName.equals(STR_FATHER_ID))
    	{
    		// The ID columns show the stored parent or foster ID without loading that mouse.
    		setIDOrETOrGT(maus, label, "MOS_FATHER", "ID", colName);
    	}
    	else if(colName.equals(STR_MOTHER_ID))
    	{
    		setIDOrETOrGT(maus, label, "MOS_MOTHER", "ID", colName);
    	}
    	else if(colName.equals(STR_FOSTER_ID))
    	{
    		setIDOrETOrGT(maus, label, "MOS_FOSTID", "ID", colName);
    	}
        else if(colName.equals(STR_WEANED))
        {
            // A check mark (U+2713) marks a weaned mouse.
            if(maus.getBoolean("MOS_ABGES", false))
                label.setText("\u2713");
            else
                label.setText("");
            label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
        }
        else if(colName.equals(STR_DAYS_TO_WEAN))
        {
        	if(!maus.getBoolean("MOS_ABGES", false))	//wenn schon abgesetzt, gibts keinen Countdown
        	{
				// Integer.MAX_VALUE from WeaningControl means there is no countdown, and then the
				// cell stays blank. Weaned mice skip the computation entirely.
				int tage = WeaningControl.getTimeUntilWeanAlert(maus, maus.getActCage(), System.currentTimeMillis(), true);
				if(tage == Integer.MAX_VALUE)
		            label.setText("");
		        else
		        {
		            label.setText(Integer.toString(tage));
					if(ivColouredColumns.contains(colName))
					{
						Color c = WeaningColor.INSTANCE.getColor(tage);
						if(c != null)
						{
							label.setBackground(c);
							label.setForeground(ColorManager.getForegroundColorForBackground(c));
						}
					}
		            label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
		        }
        	}
        	else
            	label.setText("");
        }
        else if(colName.equals(STR_RESULTS))
            label.setText(getResultString(maus));
    	else if(colName.equals(STR_FATHER_ET))
    	{
			// The ET and GT parent columns load the parent mouse and show its eartag or genotype.
			setIDOrETOrGT(maus, label, "MOS_FATHER", "ET", colName);
    	}
    	else if(colName.equals(STR_MOTHER_ET))
    	{
      		setIDOrETOrGT(maus, label, "MOS_MOTHER", "ET", colName);
    	}
    	else if(colName.equals(STR_FOSTER_ET))
    	{
    		setIDOrETOrGT(maus, label, "MOS_FOSTID", "ET", colName);
    	}
       	else if(colName.equals(STR_FATHER_GT))
       	{
    		setIDOrETOrGT(maus, label, "MOS_FATHER", "GT", colName);
       	}
       	else if(colName.equals(STR_MOTHER_GT))
       	{
    		setIDOrETOrGT(maus, label, "MOS_MOTHER", "GT", colName);
       	}
       	else if(colName.equals(STR_FOSTER_GT))
       	{
    		setIDOrETOrGT(maus, label, "MOS_FOSTID", "GT", colName);
       	}
        else if(colName.equals(STR_FATHER_BIRTHDAY) || colName.equals(STR_MOTHER_BIRTHDAY))
        {
            // A missing parent ID (-1) or an unresolved parent leaves the cell empty.
            long key = maus.getLong(colName.equals(STR_FATHER_BIRTHDAY) ? "MOS_FATHER" : "MOS_MOTHER", -1L);
            if(key != -1L)
            {
                Mouse parent = (Mouse)ObjectStore.getClientObject(1, key, maus.getGroup());
                if(parent != null)
                    label.setText(parent.getCLLWBirthDayString(false));
            }
        }
        else if(colName.equals(STR_COMMENT))
        {
			// Comments are cut to 100 characters plus "..." and line breaks and tabs become
			// spaces, so a long multi-line comment fits on one table line. For example, a
			// 150-character comment shows its first 100 characters, trimmed, followed by "...".
			String com = maus.getString("MOS_COMMENT", null);
			if(com != null)
			{
       			if(com.length() > 100)
					com = com.substring(0, 100).trim() + "...";
        			com = com.replace('\n', ' ');
			    com = com.replace('\r', ' ');
			    com = com.replace('\t', ' ');
				label.setText(com);
				label.setHorizontalAlignment(MausoleumTableLabel.LEFT);
			}
        }
        else if(colName.equals(STR_SYMPTOM_LIST))
        {
        	// Integer.MIN_VALUE means there is no health report, so the cell stays empty.
        	int date = MouseInspHealthReportPanel.getDateOfLastHealthReport(maus);
        	if(date != Integer.MIN_VALUE)
        	{
        		label.setText(DatumFormat.getJustDateString(new MyDate(date)));
        		label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
        		if(ivColouredColumns.contains(colName))
        		{
        			Color c = SymptomColor.getBackgroundColorForMouse(maus);
        			if(c != null)
        			{
        				label.setBackground(c);
        				label.setForeground(ColorManager.getForegroundColorForBackground(c));
        			}
				}
        	}
        	else
            	label.setText("");
        }
        else if(colName.equals(STR_ORIGIN))
        {
  			// The second argument is false while filtering or splitting, so that path gets a
  			// different form of the origin or destination text than display does.
  			label.setText(maus.getHerkunftOderZiel(true, !isForFilterSplit));
			label.setHorizontalAlignment(MausoleumTableLabel.LEFT);
        }
        else if(colName.equals(STR_DESTINATION))
        {
			label.setText(maus.getHerkunftOderZiel(false, !isForFilterSplit));
			label.setHorizontalAlignment(MausoleumTableLabel.LEFT);
        }
        else if(colName.equals(STR_STRESS_LEVEL_LIFE) || colName.equals(STR_STRESS_LEVEL_EXP) || colName.equals(STR_LINE_STRESS_LEVEL))
        {
        	// Stress 0 counts as no level and stays blank. Other levels are translated through the
        	// parallel Stress.STRESS_INTS and STRESS_BABELS arrays.
        	int stress = getAppropriateStress(maus, colName);
        	if(stress == 0)
            	label.setText("");
            else
            {
				label.setText(StringHelper.getStringForInt(stress, Stress.STRESS_INTS, Stress.STRESS_BABELS, true, ""));
				label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
				if(ivColouredColumns.contains(colName))
				{
					Color c = Stress.getColor(stress);
					if(c != null)
					{
						label.setBackground(c);
						label.setForeground(ColorManager.getForegroundColorForBackground(c));
					}
				}
			}
        }
        else
        	super.writeGeneralElement(label, obj, colName, isForFilterSplit);
    }

	/**
	 * Renders the genotype with several fonts, using the table font at the current zoom. When the
	 * column is coloured, an incomplete genotype gets the missing-genotype background.
	 * setIDOrETOrGT reuses this for a parent's genotype.
	 */
	private void writeGenotype(Mouse maus, MausoleumTableLabel label, String colName)
	{
		Font defFont = FontManager.getTableFont(true, ivUseDefaultFontSize, ivZoom);
		label.setMultiFontStrings(
			maus.getMultiFontGenotype(FontManager.getGenotypeArray(true, defFont, ivZoom), false));
		if(ivColouredColumns.contains(colName) && !Mouse.isGenotypeComplete(maus, -1L))
		{
			Color c = MissingGenoptypesColor.MISSING;
			label.setBackground(c);
			label.setForeground(ColorManager.getForegroundColorForBackground(c));
		}
	}

	/**
	 * tag names the attribute holding the related mouse's ID (father, mother or foster), and
	 * wanted is "ID", "ET" or "GT", compared without regard to case. A missing or non-positive ID,
	 * or a related mouse that cannot be loaded, leaves the label untouched.
	 */
	private void setIDOrETOrGT(Mouse maus, MausoleumTableLabel label, String tag, String wanted, String colName)
	{
		if(maus != null)
		{
			Long l = (Long)maus.get(tag);
			if((l != null) && (l > 0))
			{
				if("ID".equalsIgnoreCase(wanted))
				{
					label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
					label.setText(l.toString());
				}
				else
				{
					Mouse superMaus = (Mouse)ObjectStore.getClientObject(1, l.longValue(), maus.getGroup());
					if(superMaus != null)
					{
						if("ET".equalsIgnoreCase(wanted))
						{
							label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
							label.setText(superMaus.getCLLWEartagString("", false, true));
							// When the column is coloured, an untagged parent is coloured like an
							// untagged mouse in handleEartag, with a separate colour for breeders.
							if(ivColouredColumns.contains(colName) && (superMaus.get("MOS_EARTAG") == null))
							{
								Color c = UntaggedColor.UNTAGGED;
								if(superMaus.isBreeder())
									c = UntaggedColor.UNTAGGED_BREEDER;
								label.setBackground(c);
								label.setForeground(ColorManager.getForegroundColorForBackground(c));
							}
						}
						else if("GT".equalsIgnoreCase(wanted))
						{
							writeGenotype(superMaus, label, colName);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps each stress column to its level getter. Any other column gives 0, which the callers
	 * treat as no stress.
	 */
	private static int getAppropriateStress(Mouse maus, String colName)
	{
		if(colName.equals(STR_LINE_STRESS_LEVEL))
			return maus.getAktLineStressLevel();
		else if(colName.equals(STR_STRESS_LEVEL_LIFE))
			return maus.getMouseLifeStressLevel();
		else if(colName.equals(STR_STRESS_LEVEL_EXP))
			return maus.getMouseDeathStressLevel();
		return 0;
	}

	/**
	 * Builds the split and filter group for a value made by writeTheCodedElement. Eartag and cage
	 * values are keyed by their lower bound, and ages by whole weeks.
	 */
	public SplitFilterObject getSFO(String colKennung, String val)
	{
		if(colKennung.equals(STR_EARTAG) || colKennung.equals(STR_EARTAGPLUS) || colKennung.equals(STR_CAGE))
		{
			// The key stays 0 when the value has no "-" or its first part is not a number, because
			// the exception is swallowed on purpose.
			Integer key = new Integer(0);
			try
			{
				int ind = val.indexOf("-");
				if(ind != -1)
					key = new Integer(val.substring(0, ind).trim());
			}
			catch(Exception e)
			{
			}
			return new SplitFilterObject(val, val, key);
		}
		else if(colKennung.equals(STR_AGE))
		{
			// Ages arrive as whole days from the filter-split path. For example, "20" gives 20/7 =
			// 2 and the label "2 WEEKS" with key 2, while "-1" becomes the no-birthday group.
			int i = Integer.parseInt(val);
			if(i < 0)
				return new SplitFilterObject(Babel.get("NO_BIRTHDAY"), val, new Integer(-1));
			i /= 7;
			return new SplitFilterObject(i + " " + ((i == 1) ? Babel.get("WEEK") : Babel.get("WEEKS")), val, new Integer(i));
		}
		else
			return super.getSFO(colKennung, val);
	}

	/**
	 * Right-aligned eartag text. The last flag is passed on to getCLLWEartagString. When the
	 * column is coloured, a mouse with no MOS_EARTAG gets the untagged colour, or the breeder
	 * variant.
	 */
	private void handleEartag(Mouse maus, MausoleumTableLabel label, String colName, boolean mitLinienOderStammPrefix)
	{
		if(maus != null)
		{
			label.setHorizontalAlignment(MausoleumTableLabel.RIGHT);
			label.setText(maus.getCLLWEartagString("", false, mitLinienOderStammPrefix));
			if(ivColouredColumns.contains(colName) && (maus.get("MOS_EARTAG") == null))
			{
				Color c = UntaggedColor.UNTAGGED;
				if(maus.isBreeder())
					c = UntaggedColor.UNTAGGED_BREEDER;
				label.setBackground(c);
				label.setForeground(ColorManager.getForegroundColorForBackground(c));
			}
		}
		else
			label.setText("");

	}

	/**
	 * Formats the age according to the user's mouse age format: 2 gives whole weeks, 4 gives days,
	 * 3 gives weeks and remaining days separated by a backslash (17 days gives "2\3"), and 1 gives
	 * months, weeks and days. Any other format shows "?".
	 */
	private String getAgeString(Date startDate, Date endDate)
	{
		if(DefaultManager.getMouseAgeFormat() == 2)
			return Integer.toString(Mouse.getRealAgeInDays(startDate, endDate) / 7);
		else if(DefaultManager.getMouseAgeFormat() == 4)
			return Integer.toString(Mouse.getRealAgeInDays(startDate, endDate));
		else if(DefaultManager.getMouseAgeFormat() == 3)
		{
			int tage = Mouse.getRealAgeInDays(startDate, endDate);
			int wochen = tage / 7;
			tage = tage - 7 * wochen;
			return Integer.toString(wochen) + "\\" + tage;
		}
		else if(DefaultManager.getMouseAgeFormat() == 1)
		{
			// A null end date means the age runs up to now.
			MyDate startMD = MyDate.getMyDate(startDate.getTime());
			MyDate endMD = MyDate.getMyDate(endDate == null ? System.currentTimeMillis() : endDate.getTime());
			int dd = endMD.ivTag - startMD.ivTag;
			int dm = endMD.ivMonat - startMD.ivMonat;
			int dy = endMD.ivJahr - startMD.ivJahr;

			// A negative day difference borrows the length of the month before the end month,
			// moving back into December of the previous year when the end month is January. For
			// example, 20 Mar to 5 May gives dd = -15 and dm = 2. If April has 30 days, that
			// becomes dd = 15 and dm = 1, and the result is "1 2 1".
			while(dd < 0)
			{
				if(endMD.ivMonat == 1)
					dd = dd + MyDate.getTageImMonat(12, endMD.ivJahr - 1);
				else
					dd = dd + MyDate.getTageImMonat(endMD.ivMonat - 1, endMD.ivJahr);
				dm--;
			}
			// A negative month difference borrows a year.
			while(dm < 0)
			{
				dm += 12;
				dy--;
			}

			int monate = dy * 12 + dm;
			int ganzeWochen = dd / 7;
			int restTage = dd - ganzeWochen * 7;

			StringBuilder sb = new StringBuilder();
			sb.append(Integer.toString(monate)).append(" ");
			sb.append(Integer.toString(ganzeWochen)).append(" ");
			sb.append(Integer.toString(restTage));
			return sb.toString();
		}
		else
			return "?";
	}

    /**
     * Collects the browse names of the experiments behind the mouse's results. The TreeSet drops
     * duplicates and sorts them, so results from experiments B, A and B give "A, B". Results whose
     * experiment cannot be found are skipped, and no results give "".
     */
    private String getResultString(Mouse maus)
    {
        Vector results = (Vector)maus.get("MOS_MRESULTS");
        if(results != null)
        {
            TreeSet ts = new TreeSet();
            Iterator iter = results.iterator();
            while(iter.hasNext())
            {
                MResult mresult = (MResult)iter.next();
                Experiment exp = mresult.getExperiment(maus.getGroup());
                if(exp != null)
                    ts.add(exp.getBrowseName());
            }

            if(!ts.isEmpty())
            {
                StringBuffer msb = new StringBuffer();
                Iterator iter1 = ts.iterator();
                while(iter1.hasNext())
                {
                    if(msb.length() != 0)
                        msb.append(", ");
                    msb.append(iter1.next());
                }
                return msb.toString();
            }
            return "";
        }
        return "";
    }

// --------------- Sortieren ---------------
	public void fillSortVector(Vector mses, String column, int pos)
	{
		// Fills slot pos of each MultiSortEntry with this column's sort value. A null value is
		// stored as is. The cage key is the pseudo ID when pseudo IDs are in use and the object ID
		// otherwise, and a mouse without a cage gets getComp(null).
		if(column.equals(STR_CAGE))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				Object so = null;
				Cage c = m.getActCage();
				if(c != null)
				{
					if(DefaultManager.useCagePseudoIDs())
						so = c.get("CAG_PSEUDOID");
					else
						so = c.get("IDO_ID");
				}
				mse.ivVals[pos] = MultiSortEntry.getComp(so);
			}
		}
		else if(column.equals(STR_RACK))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = MultiSortEntry.getComp(m.getRackName());
			}
		}
		else if(column.equals(STR_RACK_POS))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				RackPos rp = m.getRackPos();
				// The rack position sorts by its numeric sort value. The combined column sorts by
				// rack name followed by that value, as one comparable string.
				mse.ivVals[pos] = (rp != null) ? new Integer(rp.getSortValue()) : null;
			}
		}
		else if(column.equals(STR_RACK_AND_POS))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				RackPos rp = m.getRackPos();
				mse.ivVals[pos] = (rp != null) ? MultiSortEntry.getComp(m.getRackName() + rp.getSortValue()) : null;
			}
		}
		else if(column.equals(STR_ROOM))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = MultiSortEntry.getComp(m.getRoomName());
			}
		}
		else if(column.equals(STR_AGE))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				// Sorts by age in milliseconds. The birthday is used if present, otherwise the
				// start date, and otherwise now, so such a mouse gets an age near 0. A missing end
				// date counts as now.
				Date sda = m.getDate("MOS_BIRTHDAY");
				if(sda == null)
					sda = (Date)m.get("IDO_START_DATE");
				long start = System.currentTimeMillis();
				if(sda != null)
					start = sda.getTime();
				Date eda = m.getDate("IDO_END_DATE");
				long end = System.currentTimeMillis();
				if(eda != null)
					end = eda.getTime();
				mse.ivVals[pos] = new Long(end - start);
			}
		}
		else if(STR_DIFF_SPEC_DATE.equals(column))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				Integer spda = (Integer)m.get("MOS_SPDAT");
				Date eda = m.getDate("IDO_END_DATE");
				Integer val = null;
				// Same difference in days as the display branch. If either date is missing, the
				// value is null.
				if((spda != null) && (eda != null))
					val = new Integer((int)(eda.getTime()/86400000L) - spda.intValue());
 				mse.ivVals[pos] = val;
			}
		}
		else if(STR_WEDDING.equals(column) || STR_WEDDING_EXT.equals(column))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				// Mice in an active mating with a non-zero sex share the NULL_INT value. For the
				// extended column, a mouse that is its cage's ivHerzeloydeMouseID gets
				// ivHerzeloydeDays + 1 instead of null.
				mse.ivVals[pos] = (m.isInMatingCage() && m.isSexActive() && (m.getSex() != 0)) ? NULL_INT : null;
				if((mse.ivVals[pos] == null) && STR_WEDDING_EXT.equals(column))
				{
					Cage cage = m.getActCage();
					if((cage != null) && (m.getID() == cage.ivHerzeloydeMouseID))
						mse.ivVals[pos] = new Integer(cage.ivHerzeloydeDays + 1);
				}
			}
		}

		// A separate if-chain from the one above. Each column key matches at most one branch in
		// either chain, and columns matched by neither leave ivVals[pos] untouched here.
		if(column.equals(STR_GT))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = m.getGenotype(null);
			}
		}
		else if(column.equals(STR_OWNER))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = m.getPrimaryOwnerName(null, null);
			}
		}
		else if(column.equals(STR_ALLOWNER))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				// Builds the same ", "-joined owner and owner group text as the uncoloured
				// all-owners cell, so the sort order matches what is shown.
				StringBuilder msb = new StringBuilder();
				String group = m.getGroup();
				long[] owners = (long [])m.get("MOS_OWNER");

				if((owners != null) && (owners.length != 0))
					for(int i = 0; i < owners.length; i++)
					{
						User usi = UserManager.getUser(owners[i], group);
						if(usi != null)
						{
							if(msb.length() != 0)
								msb.append(", ");
							msb.append(usi.getName());
						}
					}

				long[] ownerGroups = (long [])m.get("MOS_OWNERGROUPS");

				if((ownerGroups != null) && (ownerGroups.length != 0))
					for(int i = 0; i < ownerGroups.length; i++)
					{
						IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject(ownerGroups[i], group);
						if(iog != null)
						{
							if(msb.length() != 0)
								msb.append(", ");
							msb.append(iog.getName());
						}
					}
				mse.ivVals[pos] = MultiSortEntry.getComp(msb.toString());
			}
		}
		else if(column.equals(STR_COHORTS))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				StringBuilder msb = new StringBuilder();
				String group = m.getGroup();
				long[] cohorts = (long [])m.get("MOS_COHORTS");

				if((cohorts != null) && (cohorts.length != 0))
					for(int i = 0; i < cohorts.length; i++)
					{
						IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject(cohorts[i], group);
						if(iog != null)
						{
							if(msb.length() != 0)
								msb.append(", ");
							msb.append(iog.getName());
						}
					}
				mse.ivVals[pos] = MultiSortEntry.getComp(msb.toString());
			}
		}
		else if(column.equals(STR_STRAIN))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = MultiSortEntry.getComp(m.getCLLWStrainString(false));
			}
		}
		else if(column.equals(STR_LINE))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = MultiSortEntry.getComp(m.getCLLWLineStringWithoutPrefix());
			}
		}
		else if(column.equals("PREFIX"))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				Line line = m.getLine();
				// A mouse without a line, or a line without a prefix, sorts by null.
				mse.ivVals[pos] = (line != null) ? line.getString("LIN_ETPREFIX", null) : null;
			}
		}
		else if(column.equals(STR_COAT_COLOR))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = CoatColor.getDescr(m.getCoatColor(), false, null);
			}
		}
		else if(column.equals(STR_BARCODE))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = MultiSortEntry.getComp(m.getBarcodeString());
			}
		}
		else if(column.equals(STR_LICENSE))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				mse.ivVals[pos] = m.getLicenseString(",", null);
			}
		}
		else if(column.equals(STR_KIDS))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				long[] kids = (long [])m.get("MOS_KID");
				// Unlike the display, which shows nothing for an empty kid list, an empty array
				// sorts as 0 and a missing array as null.
				mse.ivVals[pos] = (kids != null) ? new Integer(kids.length) : null;
			}
		}
		else if(column.equals(STR_GENERATION_PF))
		{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				// -1 from getGeneration means no generation and becomes null.
				int gen = m.getGeneration(-1, true);
				mse.ivVals[pos] = (gen != -1) ? new Integer(gen) : null;
			}
		}
    	else if(column.equals(STR_WEANED))
    	{
			for(Iterator iterator = mses.iterator();iterator.hasNext();)
			{
				MultiSortEntry mse = (MultiSortEntry)iterator.next();
				Mouse m = (Mouse)mse.ivObject;
				// Weaned mice share EINS and all others get null.
				mse.ivVals[pos] = m.getBoolean("MOS_ABGES", false) ? EINS : null;
			}
      	}
    	else if(column.equals(STR_DAYS_TO_WEAN))
    	{
    		for(Iterator iterator = mses.iterator();iterator.hasNext();)
	   		{
	    		MultiSortEntry mse = (MultiSortEntry)iterator.next();
	    		Mouse m = (Mouse)mse.ivObject;
	    		// MAX_VALUE stands for no countdown, both for weaned mice and when WeaningControl
	    		// returns it, and becomes null. This matches the blank display.
	    		int tage = Integer.MAX_VALUE;
	        	if(!m.getBoolean("MOS_ABGES", false))	//wenn schon abgesetzt, gibts keinen Countdown
	    			tage = WeaningControl.getTimeUntilWeanAlert(m, m.getActCage(), System.currentTimeMillis(), true);
	    		mse.ivVals[pos] = (tage != Integer.MAX_VALUE) ? new Integer(tage) : null;
	        }
        }
        else if(column.equals(STR_RESULTS))
    	{
    		for(Iterator iterator = mses.iterator();iterator.hasNext();)
	   		{
	    		MultiSortEntry mse = (MultiSortEntry)iterator.next();
		    	Mouse m = (Mouse)mse.ivObject;
		    	mse.ivVals[pos] = MultiSortEntry.getComp(getResultString(m));
	        }
       	}
       	else if(column.equals(STR_FATHER_ET) || column.equals(STR_MOTHER_ET))
       	{
        	// Parent eartag and birthday columns sort by the parent's raw attribute value.
        	handleSortParentInfo(column.equals(STR_FATHER_ET) ? "MOS_FATHER" : "MOS_MOTHER", mses, pos, "MOS_EARTAG");
       	}
       	else if(column.equals(STR_FATHER_BIRTHDAY) || column.equals(STR_MOTHER_BIRTHDAY))
       	{
        	handleSortParentInfo(column.equals(STR_FATHER_BIRTHDAY) ? "MOS_FATHER" : "MOS_MOTHER", mses, pos, "MOS_BIRTHDAY");
    	}
    	else if(column.equals(STR_SYMPTOM_LIST))
    	{
    		for(Iterator iterator = mses.iterator();iterator.hasNext();)
           	{
               	MultiSortEntry mse = (MultiSortEntry)iterator.next();
               	int date = MouseInspHealthReportPanel.getDateOfLastHealthReport((Mouse)mse.ivObject);
               	// MIN_VALUE means no health report and becomes null.
               	mse.ivVals[pos] = (date != Integer.MIN_VALUE) ? new Integer(date) : null;
           	}
    	}
    	else if(column.equals(STR_ORIGIN))
    	{
    		for(Iterator iterator = mses.iterator();iterator.hasNext();)
           	{
               	MultiSortEntry mse = (MultiSortEntry)iterator.next();
               	Mouse mouse = (Mouse)mse.ivObject;
               	mse.ivVals[pos] = mouse.getHerkunftOderZiel(true, true);
           	}
    	}
    	else if(column.equals(STR_DESTINATION))
    	{
    		for(Iterator iterator = mses.iterator();iterator.hasNext();)
           	{
               	MultiSortEntry mse = (MultiSortEntry)iterator.next();
               	Mouse mouse = (Mouse)mse.ivObject;
               	mse.ivVals[pos] = mouse.getHerkunftOderZiel(false, true);
           	}
    	}
    	else if(column.equals(STR_STRESS_LEVEL_LIFE) || column.equals(STR_STRESS_LEVEL_EXP) || column.equals(STR_LINE_STRESS_LEVEL))
    	{
    		for(Iterator iterator = mses.iterator();iterator.hasNext();)
           	{
               	MultiSortEntry mse = (MultiSortEntry)iterator.next();
               	Mouse mouse = (Mouse)mse.ivObject;
               	// Stress sorts by the raw level, with 0 for none.
               	mse.ivVals[pos] = new Integer(getAppropriateStress(mouse, column));
           	}
    	}
    	else if(column.equals(STR_LITTER_COUNT))
    	{
    		for(Iterator iterator = mses.iterator();iterator.hasNext();)
           	{
               	MultiSortEntry mse = (MultiSortEntry)iterator.next();
               	Mouse m = (Mouse)mse.ivObject;
               	// The raw count is stored, including a negative result, which the display shows as
               	// blank.
               	mse.ivVals[pos] = new Integer(Wurf.getWurfCount(m, -1));
           	}
    	}
	}

	/**
	 * Resolves the parent named by parentTag in the mouse's group and uses that parent's infoTag
	 * attribute as the sort key. A missing parent ID (-1) or unknown parent gives getComp(null).
	 */
	private static void handleSortParentInfo(String parentTag, Vector mses, int pos, String infoTag)
	{
    	for(Iterator iterator = mses.iterator();iterator.hasNext();)
       	{
           	MultiSortEntry mse = (MultiSortEntry)iterator.next();
           	Mouse m = (Mouse)mse.ivObject;
           	Object o = null;
           	long key = m.getLong(parentTag, -1L);
           	if(key != -1L)
           	{
               	Mouse parent = (Mouse)ObjectStore.getClientObject(1, key, m.getGroup());
               	if(parent != null)
               		o = parent.get(infoTag);
           	}
           	mse.ivVals[pos] = MultiSortEntry.getComp(o);
       	}
	}

	/**
	 * Public and static, so other tables can draw a mouse's cage the same way. A mouse without a
	 * cage gets an empty cell with no cage attached to the label, and otherwise MTCage draws the
	 * cage number.
	 */
	public static void writeCage(MausoleumTableLabel label, Mouse maus, String colName, HashSet colouredColumns, boolean isForFilterSplit)
	{
		Cage cage = maus.getActCage();
		if(cage == null)
		{
			label.setCage(null);
			label.setText("");
		}
		else
			MTCage.writeCageNr(label, cage, colName, colouredColumns, isForFilterSplit);
	}


	public static void writeRack(MausoleumTableLabel label, Mouse maus, String colName, HashSet colouredColumns)
	{
		label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
		label.setText(maus.getRackName());
		setBGByRack(label, maus.getRoom(), colName, colouredColumns);
	}

	/**
	 * Colours the cell by the room's ROM_SECURITY level, found through the parallel
	 * Room.SECURITY_INTS and SECURITY_COLORS arrays. Nothing changes when the column is not
	 * coloured, there is no room, or the level has no colour.
	 */
	public static void setBGByRack(MausoleumTableLabel label, Room room, String colName, HashSet colouredColumns)
	{
		if(colouredColumns.contains(colName) && (room != null))
		{
			Color c = (Color)StringHelper.getObjectForInt(room.getInt("ROM_SECURITY", 0), Room.SECURITY_INTS, Room.SECURITY_COLORS, null);
			if(c != null)
			{
				label.setBackground(c);
				label.setForeground(ColorManager.getForegroundColorForBackground(c));
			}
		}
	}

	/**
	 * Only sets the text. colName and colouredColumns are not used in this method.
	 */
	public static void writeRackPos(MausoleumTableLabel label, Mouse maus, String colName, HashSet colouredColumns)
	{
		label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
		label.setText(maus.getRackPosName());
	}

	public static void writeRackAndPos(MausoleumTableLabel label, Mouse maus, String colName, HashSet colouredColumns)
	{
		label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
		label.setText(maus.getRackAndPosName());
		setBGByRack(label, maus.getRoom(), colName, colouredColumns);
	}

	/**
	 * Uses the same security-level colouring as setBGByRack.
	 */
	public static void writeRoom(MausoleumTableLabel label, Mouse maus, String colName, HashSet colouredColumns)
	{
		label.setHorizontalAlignment(MausoleumTableLabel.CENTER);
		label.setText(maus.getRoomName());
		if(colouredColumns.contains(colName))
		{
			Room room = maus.getRoom();
			if(room != null)
			{
				Color c = (Color)StringHelper.getObjectForInt(room.getInt("ROM_SECURITY", 0), Room.SECURITY_INTS, Room.SECURITY_COLORS, null);
				if(c != null)
				{
					label.setBackground(c);
					label.setForeground(ColorManager.getForegroundColorForBackground(c));
				}
			}
		}
	}

	/**
	 * A mouse without a line leaves the label unchanged. The label is made opaque before the line
	 * colour is applied.
	 */
	public static void writeLine(MausoleumTableLabel label, Mouse maus, String colName, HashSet colouredColumns)
	{
		Line line = maus.getLine();
		if(line != null)
		{
			label.setText(line.getBrowseNameInclServicePrefix());
			if(colouredColumns.contains(colName))
			{
				Color c = (Color)line.get("LIN_COLOR");
				if(c != null)
				{
					// setOpaque(true) lets the background colour actually paint on the label.
					label.setOpaque(true);
					label.setBackground(c);
					label.setForeground(ColorManager.getForegroundColorForBackground(c));
				}
			}
		}
	}

	/**
	 * Builds the popup entries in menu order. Each MTPUItem.add consults its decider and appends
	 * to res if the item applies. The foster and stress reports also depend on the installation's
	 * features.
	 */
	public Vector getAdditionalPopupItems(Vector selectedObjects)
	{
		Vector res = new Vector();
		if((selectedObjects != null) && !selectedObjects.isEmpty())
		{
			MATING_REPORT_ITEM.add(selectedObjects, res);
			MATING_REPORT_EXT_ITEM.add(selectedObjects, res);
			MATINGPERFOMANCE_ITEM.add(selectedObjects, res);
			LITTERREPORT_EXTENDED_ITEM.add(selectedObjects, res);
			if(EmbryoTransfer.useEmbryoTransfer())
				FOSTERREPORT_EXTENDED_ITEM.add(selectedObjects, res);
			VISITREPORT_ITEM.add(selectedObjects, res);
			PLUG_REPORT_ITEM.add(selectedObjects, res);
			if(TierSchutz.isLineEvaluationPossible())
			{
				STRESS_REPORT_ITEM.add(selectedObjects, res);
				STRESS_REPORT_ITEM_EXT.add(selectedObjects, res);
			}
			res.add(new JSeparator());
			PLAISANT_REPORT_ITEM.add(selectedObjects, res);
			res.add(new JSeparator());

			// add returns whether the item was appended, so a separator follows the parent items
			// only if at least one of them was shown. The |= makes sure both items are tried.
			boolean zusatz = SET_FATHER_ITEM.add(selectedObjects, res);
			zusatz |= SET_MOTHER_ITEM.add(selectedObjects, res);

			if(zusatz)
				res.add(new JSeparator());

			// With a selection the full pool menu is added. Without one only the clear and show
			// menu is added, and none of the report items.
			POOLMENU_WITH_SELECTEDS.add(res);
		}
		else
			POOLMENU_WITHOUT_SELECTEDS.add(res);
		return res;
	}

	/**
	 * Opens one MouseIDCard for all selected mice at p. An empty selection does nothing.
	 */
	public void processDoubleClick(Point p, Point originalPoint)
	{
		Vector aktMice = getSelectedObjects();
		if((aktMice != null) && !aktMice.isEmpty())
			new MouseIDCard(aktMice, p);
	}

	/**
	 * For object type 2, finds the mice whose current cage is in objectIDs and belongs to the
	 * given group, and passes them to incorporateObjectInVector for both the original and the
	 * visible rows. Every other type goes to the base class.
	 */
	public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs)
	{
		if(objectTyp == 2)
		{
			// Mice are collected first, so the loop over ivOriginalObjects ends before any call
			// that may change that vector.
			Vector raus = new Vector();
			Iterator iter = ivOriginalObjects.iterator();
			while(iter.hasNext())
			{
				Mouse mouse = (Mouse)iter.next();
				long cid = mouse.getActCageID(-1L);
				if((cid != -1L) && mouse.getGroup().equals(group) && (objectIDs.contains(new Long(cid))))
				{
					raus.add(mouse);
				}
			}

			// The selection is saved before the rows change, so adjustSelection can restore it
			// afterwards.
			Vector prevsel = getSelectedObjects();

			int sizeVorher = ivObjects.size();
			Iterator iter1 = raus.iterator();
			while(iter1.hasNext())
			{
				IDObject object = (IDObject)iter1.next();
				incorporateObjectInVector(object, ivOriginalObjects, true, true);
				incorporateObjectInVector(object, ivObjects, true, true);
			}


			// The JTable is told about the change, and the selection restored, only when the
			// number of visible rows actually changed.
			if(ivObjects.size() != sizeVorher)
			{
				getJTable().tableChanged(new TableModelEvent(getJTable().getModel()));
				adjustSelection(prevsel);
			}
		}
		else
			super.objectLeftServiceRoom(objectTyp, group, objectIDs);
	}




	/**
	 * Sets the single mouse in the pool as father (true) or mother (false) of every selected
	 * mouse. The selected mice must share a group; if they do not, nothing happens.
	 */
	private void setParent(boolean father)
	{
		Vector mice = getSelectedObjects();
		String commonGroup = IDObject.commonGroup(mice);
		if(commonGroup != null)
		{
	  		Vector parents = new Vector();
	    	// addPoolMice fills the vector with the pool's contents. The loop keeps the only Mouse
	    	// among them and stops with an alert as soon as a second one turns up.
	    	MausoleumPool.addPoolMice(parents);
			Mouse parent = null;
			for(Iterator iterator = parents.iterator();iterator.hasNext();)
			{
				Object poolObject = iterator.next();
				if(poolObject instanceof Mouse)
				{
					if(parent != null)
					{
						Alert.showAlert(Babel.get("DP_POOL_CROWDED"), true);
						return;
					}
					parent = (Mouse)poolObject;
				}
			}
			if(parent == null)
			{
				Alert.showAlert(Babel.get("DP_POOL_EMPTY"), true);
				return;
			}
			// A selected mouse cannot be its own parent, so a parent that is part of the selection
			// is refused.
			if(mice.contains(parent))
			{
				Alert.showAlert(Babel.get("DP_PARENT_SELECTION_INVALID"), true);
				return;
			}

			int pSex = parent.getSex();
			// A father must have sex code 1 and a mother sex code 2. Any other code, including 0,
			// is refused.
			if(	(father && (pSex != 1)) ||
			   (!father && (pSex != 2)))
			{
				Alert.showAlert(Babel.get("DP_POOL_WRONG_SEX"), true);
				return;
			}

			Vector parentVec = new Vector();
			parentVec.add(parent);
			// The requester may show checks or warnings. A false result cancels the operation
			// before any command is sent.
			if(!SetMouseParentCheckRequester.checkParentSetting(WindowUtils.getJFrame(getJTable()), parentVec, mice, father))
				return;

			StringBuilder msb = new StringBuilder();
			for(Iterator iterator = mice.iterator();iterator.hasNext();)
			{
				Mouse kid = (Mouse)iterator.next();
				// One command line per kid: service-room tag, MOSSETPARENT, kid ID, parent ID, and
				// 1 for father or 0 for mother. For example, kids 11 and 12 with father 5 give
				// "…MOSSETPARENT 11 5 1" and "…MOSSETPARENT 12 5 1".
				msb.append(CommandManagerExecutive.getServiceRoomTag(kid, "")).append("MOSSETPARENT").append(" ").append(kid.getID()).append(" ").append(parent.getID()).append(" ").append(father ? "1" : "0");
				if(iterator.hasNext())
					msb.append("\n");
			}
			// All lines go to the server in one request for the common group. The answer is not
			// checked here.
			RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), commonGroup);
		}
	}




}
