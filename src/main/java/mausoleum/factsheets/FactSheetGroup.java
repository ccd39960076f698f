/*
 * Builds the group fact-sheet reports: it lets the user pick a report type from a role-dependent
 * menu, fetches group statistics and renders them as printable table rows and bar diagrams. The
 * entry points groupReportForReportButton and groupReportForHeadOfService call
 * getReportModeAndDates, which shows the choice and date dialogs and returns an int array of mode,
 * start day and end day. Depending on the mode, data is collected locally, requested from the
 * server through RequestManager, or handed to other report classes. addPrintElements then turns
 * one GroupInfoCollector into print elements by filling shared row, row-position and
 * horizontal-line vectors through makeBlock, addZwischentitel and the addValues/addValue helpers
 * before createTable lays them out, and finally appends the age and cage-fill diagrams.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Point;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.cage.colors.AgeColor;
import mausoleum.cage.colors.MouseCount;
import mausoleum.factsheets.groupreport.GroupInfoCollector;
import mausoleum.factsheets.multidimreport.MultiDimAnalyzer;
import mausoleum.factsheets.multidimreport.MultiDimReportFrame;
import mausoleum.factsheets.service.ServiceLineCollector;
import mausoleum.factsheets.sessionreports.SessionReport;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.LogTrick;
import mausoleum.helper.Zeile;
import mausoleum.inspector.Inspector;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.AllgPickRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.mouse.MultiDeadProgressRequester;
import mausoleum.sonderreports.SonderReports;
import mausoleum.ui.UIDef;
import mausoleum.usergroup.UserGroup;
import mausoleum.usergroup.UsergroupManager;
import mausoleum.util.InstallationType;

/**
 * Adds group reports to the fact-sheet framework; the static part drives the report menus and
 * requests, while the inherited instance method addPrintElements renders a GroupInfoCollector.
 */
public class FactSheetGroup extends FactSheet {



	//	 Konstanten fuer das PerDiem
	public static final String    DEF_GROUP         = "GROUP";
	/**
	 * Keys into GroupInfoCollector for the per-diem start and end day; addPrintElements parses
	 * their String values as day numbers for the title.
	 */
	public static final String    DEF_START         = "PD_START";
	public static final String    DEF_END           = "PD_END";

  /**
   * Each SEL_ key is used three ways: as the key of the collector entry, as the member looked up
   * in the caller's selection set, and as the Babel key for the block or diagram heading.
   */
  public static final String    SEL_TOTAL         = "FS_M_TOTAL";
  public static final String    SEL_LICENSE       = "FS_GR_BY_LICENSE";
  public static final String    SEL_RACK          = "FS_GR_BY_RACK";
  public static final String    SEL_ROOM          = "FS_GR_BY_ROOM";
  public static final String    SEL_LINE          = "FS_GR_BY_LINE";
  public static final String    SEL_STRAIN        = "FS_GR_BY_STRAIN";
  public static final String    SEL_USER          = "FS_GR_BY_USER";
  public static final String    SEL_EARTAG        = "FS_GR_BY_EARTAG";
  public static final String 		SEL_AGE_DIAGRAM	  = "FS_GR_AGE_STRUCTURE";
  public static final String 		SEL_CAGE_FILL	    = "FS_GR_CAGE_FILL";

  /**
   * Empty text used for blank table cells and as the default when a Zeile field is missing.
   */
  public static final String    NULL_STRING       = "";
  /**
   * Separator inside a row title: the part before it is the Base64-encoded title and the part
   * after it becomes the title cell's link (see addValues).
   */
  public static final String 		LINK_TRENNER			= "#\u00a7#";

	/**
	 * Selection keys for the table blocks and the age diagram.
	 */
	public static final String[]      CHOICES = { SEL_TOTAL,SEL_LICENSE,SEL_RACK,SEL_ROOM,SEL_LINE,
										SEL_STRAIN, SEL_USER,SEL_EARTAG, SEL_AGE_DIAGRAM};
	
	
  /**
   * Report-mode codes stored in slot 0 of the mode-and-dates array; REPORT_MODE_SONDER_AUFSCHLAG
   * is an offset, so any mode above it refers to a SonderReports entry numbered mode minus 1000.
   */
  private static final int 					REPORT_MODE_AD_HOC							= 1;
  private static final int 					REPORT_MODE_PER_DIEM_SINGLE			= 2;
  private static final int 					REPORT_MODE_PER_DIEM_PERIOD			= 3;
  private static final int 					REPORT_MODE_SESSION							= 4;
  private static final int 					REPORT_MODE_SERVICE_UNIT				= 5;
  private static final int 					REPORT_MODE_LINES								= 6;
  private static final int 					REPORT_MODE_GROUP								= 7;
  private static final int 					REPORT_MODE_MULTIDIM_MOUSE			= 8;
  private static final int 					REPORT_MODE_MULTIDIM_CAGE				= 9;
  private static final int 					REPORT_MODE_QUOTA								= 10;
  private static final int 					REPORT_MODE_MULTIDIM_TASK				= 11;
  private static final int 					REPORT_MODE_MULTIDIM_DEAD_MICE	= 12; 
  
  public static final int 					REPORT_MODE_SONDER_AUFSCHLAG		= 1000;

  /**
   * Each REPORT_CHOICES_* label array is parallel to the REPORT_MODES_* array of the same suffix:
   * getReportModeAndDates turns the picked index straight into a mode, so both arrays must keep
   * the same length and order.
   */
  private static final String[] REPORT_CHOICES = { 
  	Babel.get("AD_HOC_REPORT"),
  	Babel.get("PER_DIEM_REPORT_SINGLE"),
  	Babel.get("PER_DIEM_REPORT_PERIOD"),
  	Babel.get("SESSION_REPORT"),
  	Babel.get("MULTIDIM_ANALYSIS_MOUSE"),
  	Babel.get("MULTIDIM_ANALYSIS_CAGE")};

  private static final int[] REPORT_MODES = { 
  	REPORT_MODE_AD_HOC,
  	REPORT_MODE_PER_DIEM_SINGLE,
  	REPORT_MODE_PER_DIEM_PERIOD,
  	REPORT_MODE_SESSION,
  	REPORT_MODE_MULTIDIM_MOUSE,
  	REPORT_MODE_MULTIDIM_CAGE};

  private static final String[] REPORT_CHOICES_OHNE_SESSION = { 
  	Babel.get("AD_HOC_REPORT"),
  	Babel.get("PER_DIEM_REPORT_SINGLE"),
  	Babel.get("PER_DIEM_REPORT_PERIOD"),
  	Babel.get("MULTIDIM_ANALYSIS_MOUSE"),
  	Babel.get("MULTIDIM_ANALYSIS_CAGE")
  };

  private static final int[] REPORT_MODES_OHNE_SESSION = { 
  	REPORT_MODE_AD_HOC,
  	REPORT_MODE_PER_DIEM_SINGLE,
  	REPORT_MODE_PER_DIEM_PERIOD,
  	REPORT_MODE_MULTIDIM_MOUSE,
  	REPORT_MODE_MULTIDIM_CAGE };

  private static final String[] REPORT_CHOICES_GURU = {
  	Babel.get("AD_HOC_REPORT"),
  	Babel.get("PER_DIEM_REPORT_SINGLE"),
  	Babel.get("PER_DIEM_REPORT_PERIOD"),
  	Babel.get("QUOTA_REPORT"),
  	Babel.get("SESSION_REPORT"),
  	Babel.get("MULTIDIM_ANALYSIS_MOUSE"),
  	Babel.get("MULTIDIM_ANALYSIS_CAGE"),
  	Babel.get("MULTIDIM_ANALYSIS_DEAD_MICE")
  };

  private static final int[] REPORT_MODES_GURU = {
  	REPORT_MODE_AD_HOC,
  	REPORT_MODE_PER_DIEM_SINGLE,
  	REPORT_MODE_PER_DIEM_PERIOD,
  	REPORT_MODE_QUOTA,
  	REPORT_MODE_SESSION,
  	REPORT_MODE_MULTIDIM_MOUSE,
  	REPORT_MODE_MULTIDIM_CAGE,
  	REPORT_MODE_MULTIDIM_DEAD_MICE
  };

  private static final String[] REPORT_CHOICES_OHNE_SESSION_GURU = {
  	Babel.get("AD_HOC_REPORT"),
  	Babel.get("PER_DIEM_REPORT_SINGLE"),
  	Babel.get("PER_DIEM_REPORT_PERIOD"),
  	Babel.get("QUOTA_REPORT"),
  	Babel.get("MULTIDIM_ANALYSIS_MOUSE"),
  	Babel.get("MULTIDIM_ANALYSIS_CAGE"),
  	Babel.get("MULTIDIM_ANALYSIS_DEAD_MICE")
  };

  private static final int[] REPORT_MODES_OHNE_SESSION_GURU = {
  	REPORT_MODE_AD_HOC,
  	REPORT_MODE_PER_DIEM_SINGLE,
  	REPORT_MODE_PER_DIEM_PERIOD,
  	REPORT_MODE_QUOTA,
  	REPORT_MODE_MULTIDIM_MOUSE,
  	REPORT_MODE_MULTIDIM_CAGE,
  	REPORT_MODE_MULTIDIM_DEAD_MICE
  };

  private static final String[] REPORT_CHOICES_OHNE_SESSION_HOS = {
  	Babel.get("AD_HOC_REPORT"),
  	Babel.get("PER_DIEM_REPORT_SINGLE"),
  	Babel.get("PER_DIEM_REPORT_PERIOD")};

  private static final int[] REPORT_MODES_OHNE_SESSION_HOS = {
  	REPORT_MODE_AD_HOC,
  	REPORT_MODE_PER_DIEM_SINGLE,
  	REPORT_MODE_PER_DIEM_PERIOD };

  private static final String[] REPORT_CHOICES_HEAD_OF_SERVICE = { 
  	Babel.get("SERVICE_UNIT_REPORT"),
  	Babel.get("LINES_REPORT"),
  	Babel.get("GROUP_REPORT"),
  	Babel.get("QUOTA_REPORT"),
  	Babel.get("MULTIDIM_ANALYSIS_MOUSE"),
  	Babel.get("MULTIDIM_ANALYSIS_CAGE"),
  	Babel.get("MULTIDIM_ANALYSIS_DEAD_MICE")
  };

  private static final int[] REPORT_MODES_HEAD_OF_SERVICE = { 
  	REPORT_MODE_SERVICE_UNIT,
  	REPORT_MODE_LINES,
  	REPORT_MODE_GROUP,
  	REPORT_MODE_QUOTA,
  	REPORT_MODE_MULTIDIM_MOUSE,
  	REPORT_MODE_MULTIDIM_CAGE,
  	REPORT_MODE_MULTIDIM_DEAD_MICE
  };
  
  /**
   * Head-of-service menu labels and modes extended with the SonderReports entries, built lazily on
   * the first getReportModeAndDates call and reused afterwards.
   */
  private static String[] 	cvReportChoicesHOSWithSonder	= null;
  private static int[]			cvReportModesHOSWithSonder	= null;
  /**
   * Handed to SonderReports when the head-of-service labels are built and passed to the choice
   * requester along with them.
   */
  private static HashSet		cvHOSSonderChoices					= new HashSet();

 	/**
 	 * Formats y-axis tick labels with at most one decimal, so 2.5 prints as "2.5" and 1200 as
 	 * "1,200" in an English locale.
 	 */
 	private static final DecimalFormat 	DEC_FORMAT = new DecimalFormat("#,##0.#");

 	/**
 	 * Bar colouring modes for createSimpleCountDiagram: AGE colours by AgeColor, MOUSE_COUNT by
 	 * MouseCount, any other value leaves bars white.
 	 */
 	private static final int DIAGRAM_MODE_AGE 				= 1;
 	private static final int DIAGRAM_MODE_MOUSE_COUNT = 2;
 	
 	

  //**********************************************************************************************
  public static void showAdHocGroupReportClientSide(String pGroup) {
  	// Collects the ad-hoc statistics on the client; when nothing is collected, no tab opens and no
  	// alert is shown, unlike the per-diem path.
  	GroupInfoCollector gic = GroupInfoCollector.collectInfosForAdHocGroupReportClientSide(pGroup);
    if (gic!=null) {
      Vector v = new Vector();
      v.add(gic);
      FactSheetFrame.showTab(pGroup, v,Babel.get("FS_GROUP_HEADER"));
    }
  }

  //**********************************************************************************************
  public static boolean groupReportForHeadOfService(Vector pUserGroups) {
  	// Returns true only when at least one selected group delivered data and a tab was shown;
  	// cancelled dialogs, empty results and other roles all return false.
  	if (MausoleumClient.isHeadOfService()) {
    
    	// The menu offers only ad-hoc and the two per-diem modes, so the branch below only has to
    	// tell ad-hoc apart from the dated modes; no extra-report choices are passed.
    	int[] modeAndDates = getReportModeAndDates(REPORT_CHOICES_OHNE_SESSION_HOS,REPORT_MODES_OHNE_SESSION_HOS,null);
      if (modeAndDates != null) {
      	
      	Point dates = null;
      	byte request = (byte)0;
      	// Ad-hoc uses one request code without dates; both per-diem modes use another code and
      	// send the start and end day as the x and y of a Point.
      	if (modeAndDates[0]==REPORT_MODE_AD_HOC) {
      		request = 34;
      	}
      	else {
      		request = 54;
      		dates = new Point(modeAndDates[1],modeAndDates[2]);
      	}
      	
    		// fuer jede Gruppe ...
      	
      	Vector sammler = new Vector();
      	
        Iterator iter = pUserGroups.iterator();
        while (iter.hasNext()) {
        	UserGroup ug = (UserGroup)iter.next();
          // One request per selected group; groups whose answer is null are skipped silently, so
          // the tab can hold fewer collectors than groups were picked.
          Object answer = RequestManager.createSendAndGetObjectIfFinished(request
                                                      								,ug.getName()
                                                      								,UserManager.getFirstGroup() // OK, wegen hos
                                                      								,dates);
          
          if (answer != null) {
          	sammler.add(answer);
          }
          
        }
        
        // All answers go into a single tab titled with the user's first group, so several groups
        // appear side by side in one view.
        if (!sammler.isEmpty()) {
          FactSheetFrame.showTab(UserManager.getFirstGroup(), sammler,Babel.get("FS_GROUP_HEADER"));
          return true;
        }
        else {
        	Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"),true);
          return false;
        }
      }
    }
    
    return false;
  }

  //**********************************************************************************************
  public static void groupReportForReportButton() {
    
  	
  	// Dispatches on the client's role; a caretaker only gets the session report and only when it
  	// is available, and other roles fall through without any dialog.
  	if (MausoleumClient.isRegularOrTGService()) {    		
      int[] modeAndDates = getReportModeAndDates();
      if (modeAndDates != null) {
      	if (modeAndDates[0]==REPORT_MODE_AD_HOC) {
      		showAdHocGroupReportClientSide(UserManager.getFirstGroup());
      	}
      	else if (modeAndDates[0]==REPORT_MODE_SESSION) {
      		SessionReport.showSessionReport();
      	}
      	else if (modeAndDates[0]==REPORT_MODE_QUOTA) {
      		FactSheetQuotaReport.makeQuotaReport();
      	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_MOUSE) {
      		new MultiDimReportFrame(null,1,-1,null);      		
      	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_CAGE) {
      		// The cage analysis needs a further cage mode; -1 means the dialog was cancelled, and
      		// then no frame opens.
      		int cageMode = AllgChoiceRequester.getIntAnswer(Inspector.getInspector()
				  																							,Babel.get("MD_CAGE_MODE_SELECT")
				  																							,MultiDimAnalyzer.CAGE_MODE_STRINGS
				  																							,MultiDimAnalyzer.CAGE_MODE_INTS
				  																							,-1);
      		if (cageMode != -1) {
      			new MultiDimReportFrame(null,2,cageMode,null);      		
      		}
      	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_TASK) {
      		new MultiDimReportFrame(null,15,-1,null);      		
      	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_DEAD_MICE) {
      		startDeadMulti(UserManager.getFirstGroup(),modeAndDates);
      	}
      	else {
          // Remaining modes reach this branch only as PER_DIEM_SINGLE or PER_DIEM_PERIOD, whose
          // array holds the chosen day range.
          showPerDiemReport(UserManager.getFirstGroup(), modeAndDates);
      	}
      }
    }
  	else if (MausoleumClient.isServiceCaretaker()) {
  		if (SessionReport.cvSessionReportAvailable) {
  			SessionReport.showSessionReport();
  		}
  	}
  	else if (MausoleumClient.isHeadOfService()) {
  		
	    // Head-of-service menu: the lazily extended choice and mode arrays, so extra reports can
	    // appear as modes above REPORT_MODE_SONDER_AUFSCHLAG.
	    int[] modeAndDates = getReportModeAndDates();
	    if (modeAndDates != null) {
	    	
	    	if (modeAndDates[0]==REPORT_MODE_SERVICE_UNIT) {
	    		FactSheetServiceInfo.createServiceReport();
	      }
	    	else if (modeAndDates[0]==REPORT_MODE_LINES) {
	    		Object answer = RequestManager.createSendAndGetObjectIfFinished((byte) 61
                    																								,null
                                                      								,UserManager.getFirstGroup()); //OK, head of service
	        if (answer != null) {
	        	Vector sammler = new Vector();
		    		sammler.add(new ServiceLineCollector((TreeMap)answer));
		      	FactSheetFrame.showTab(UserManager.getFirstGroup(), sammler,Babel.get("FS_SERV_LINE_OVERVIEW"));
	        }
	      }
	    	else if (modeAndDates[0]==REPORT_MODE_GROUP) {
	    		Vector groups = AllgPickRequester.pickFromList(Inspector.getInspector()
                    																							,UsergroupManager.cvInstance.getActualObjectVectorAllGroups()
                    																							,"SELECT_GROUP"
                    																							,"GROUPS"
                    																							,new int[]{1,2}
                    																							,new String[]{"APR_SELECT_ALL","APR_SELECT_NONE"}
                    																							,2);
	        if (groups !=null) {
	          groupReportForHeadOfService(groups);
	        }
	    	}
	    	else if (modeAndDates[0]==REPORT_MODE_QUOTA) {
          FactSheetQuotaReport.makeQuotaReport();
	    	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_MOUSE) {
      		new MultiDimReportFrame(null,1,-1,null);      		
      	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_DEAD_MICE) {
      		// Here the group part of the parameter string is empty, whereas the regular branch
      		// passes the user's first group.
      		startDeadMulti("",modeAndDates);
      	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_CAGE) {
      		int cageMode = AllgChoiceRequester.getIntAnswer(Inspector.getInspector()
																									,Babel.get("MD_CAGE_MODE_SELECT")
																									,MultiDimAnalyzer.CAGE_MODE_STRINGS
																									,MultiDimAnalyzer.CAGE_MODE_INTS
																									,-1);
      		if (cageMode != -1) {
      			new MultiDimReportFrame(null,2,cageMode,null);      		
      		}
      	}
      	else if (modeAndDates[0]==REPORT_MODE_MULTIDIM_TASK) {
      		new MultiDimReportFrame(null,15,-1,null);      		
      	}
      	else if (modeAndDates[0]>REPORT_MODE_SONDER_AUFSCHLAG) {
      		// Ein Sonder Report!
      		modeAndDates[0] -= REPORT_MODE_SONDER_AUFSCHLAG;
      		// Slot 0 now holds the extra-report number, for example mode 1003 becomes 3; the date
      		// slots are passed unchanged.
      		SonderReports.modeAndDatesSelected(modeAndDates);
      	}
	    }
  	}
  }
  

	private static void startDeadMulti(String pGroup,int[] pModeAndDates) {
		// Packs group, start day and end day into one pipe-separated string, for example group ""
		// with days 19000 and 19030 gives "|19000|19030".
		new MultiDeadProgressRequester(Inspector.getInspector()
  																	,new StringBuffer(String.valueOf(pGroup)).append("|")
  																														.append(pModeAndDates[1]).append("|")
  																														.append(pModeAndDates[2]).toString());
  }


	/**
	 * Chooses the label and mode arrays for the current user and delegates to the three-argument
	 * overload; only the head-of-service path supplies extra-report choices.
	 */
	private static int[] getReportModeAndDates() {
  	HashSet sonderChoices = null;
  	String[] choices = (String[])null;
  	int[] modes = (int[]) null;
  	
  	if (MausoleumClient.isHeadOfService()) {
  		sonderChoices = cvHOSSonderChoices;
  		// Built once per run and cached in the static fields, so extra reports added later are not
  		// seen until restart.
  		if (cvReportChoicesHOSWithSonder == null) {
  			cvReportChoicesHOSWithSonder = SonderReports.enrichHOSReportStrings(REPORT_CHOICES_HEAD_OF_SERVICE,cvHOSSonderChoices);
  		}
  		choices = cvReportChoicesHOSWithSonder;
  		if (cvReportModesHOSWithSonder == null) {
  			cvReportModesHOSWithSonder = SonderReports.enrichHOSReportModes(REPORT_MODES_HEAD_OF_SERVICE);
  		}
  		modes = cvReportModesHOSWithSonder;
  	}
  	else {
    	// GURU users get the quota and dead-mice analyses in addition; the session entry appears
    	// only when a session report is available.
    	boolean ses = SessionReport.cvSessionReportAvailable;
    	if (UserManager.cvIsGURU) {
  			choices = ses ? REPORT_CHOICES_GURU : REPORT_CHOICES_OHNE_SESSION_GURU;
  			modes = ses ? REPORT_MODES_GURU : REPORT_MODES_OHNE_SESSION_GURU;
    	}
    	else {
  			choices = ses ? REPORT_CHOICES : REPORT_CHOICES_OHNE_SESSION;
  			modes = ses ? REPORT_MODES : REPORT_MODES_OHNE_SESSION;
    	}
  	}
  	
  	return getReportModeAndDates(choices,modes,sonderChoices);
	}

	//******************************************************************************************************************************
  private static int[] getReportModeAndDates(String[] pChoices,int[] pModes,HashSet pSonderChoices) {
    int[] res = (int[]) null;
    // Returns -1 when the dialog is cancelled, which makes this method return null so callers do
    // nothing.
    int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), 
                                     Babel.get("SELECT_REPORT_TYPE"),
                                     pChoices,false,true,pSonderChoices);
    if (ind!=-1) {
    	boolean needsStartAndEnd = false;
    	// The index is valid for pModes only because choices and modes are parallel arrays of
    	// equal length.
    	int mode = pModes[ind];
    	if (  (mode == REPORT_MODE_AD_HOC)
    			||(mode == REPORT_MODE_SESSION)
    			||(mode == REPORT_MODE_SERVICE_UNIT) // HOS
      			||(mode == REPORT_MODE_LINES) // HOS
    			||(mode == REPORT_MODE_GROUP) // HOS
    			||(mode == REPORT_MODE_MULTIDIM_MOUSE) // HOS
      		||(mode == REPORT_MODE_MULTIDIM_CAGE) // HOS
      		||(mode == REPORT_MODE_MULTIDIM_TASK) // HOS
      		||(mode == REPORT_MODE_QUOTA)
    	 ) {
    		needsStartAndEnd = false;
    	}
    	else if (mode > REPORT_MODE_SONDER_AUFSCHLAG) {
    		// Extra reports decide for themselves whether they need a date range, asked with their
    		// number without the offset.
    		needsStartAndEnd = SonderReports.needsStartAndEnd(mode - REPORT_MODE_SONDER_AUFSCHLAG);
    	}
    	else {
    		needsStartAndEnd = true;
    	}
    	
    	// Undated modes still get a three-slot array; slots 1 and 2 stay 0 and are ignored by the
    	// callers of those modes.
    	if (!needsStartAndEnd) {
      	res = new int[3];
      	res[0]=mode;
    	}
      else {
      	// Single per-diem asks for one date only; every other dated mode asks for a start and then
      	// an end date.
      	String titel = Babel.get("SELECT_START_DATE");
    		if (mode == REPORT_MODE_PER_DIEM_SINGLE) {
    			titel = Babel.get("SELECT_DATE");
    		}
        Date start = CalendarRequester.getDate(Inspector.getInspector(),titel);
        if (start != null) {
          Date end = null;
        	// A single-day report uses the same day as start and end, which addPrintElements later
        	// prints as one date in the title.
        	if (mode == REPORT_MODE_PER_DIEM_SINGLE) {
          	end = start;
        	}
        	else if (mode==REPORT_MODE_MULTIDIM_DEAD_MICE) {

        		// Jahr!
        		titel = Babel.get("SELECT_END_DATE");
        		// For dead-mice analysis the end picker is bounded to the range from the start day
        		// to at most 366 days later and never past today, for example start day 20000
        		// allows up to 20366 unless today is earlier.
        		GregorianCalendar gc = new GregorianCalendar();
        		gc.setTime(start);
        		MyDate minMD = new MyDate(gc);
        		int minimum = minMD.getTage();
        		int maximum = minimum + 366;
        		if (maximum > MyDate.HEUTE) {
        			maximum = MyDate.HEUTE;
        		}
            end = CalendarRequester.getDate(  Inspector.getInspector()
            															, minMD
            															, new MyDate(maximum)
            															, titel);
        		
        	}
        	else {
      		  titel = Babel.get("SELECT_END_DATE");
            end = CalendarRequester.getDate(Inspector.getInspector(),titel);
        	}
        	
          // A cancelled end date leaves the result null, so the whole selection counts as
          // cancelled even after a start was chosen.
          if (end != null) {
          	res = new int[3];
          	res[0]=mode;
          	// Dates become whole days since the epoch by dividing milliseconds by 86,400,000, so
          	// 19000 days of milliseconds map to 19000; no ordering check between start and end is
          	// made.
          	res[1]=(int)(start.getTime()/(1000*60*60*24));
          	res[2]=(int)(end.getTime()/(1000*60*60*24));
          }
        }
      }
    }
    return res;
  }

  //**********************************************************************************************
 public static void showPerDiemReport(String pGroup, int[] pModeAndDates) {
   // Asks the server for the group's per-diem data over the day range carried in the Point; a null
   // answer shows the no-data alert instead of a tab.
   Object answer = RequestManager.createSendAndGetObjectIfFinished((byte) 54
                                                     ,pGroup
                                                     ,UserManager.getFirstGroup()
                                                     ,new Point(pModeAndDates[1],pModeAndDates[2]));
   if (answer!=null) {
     Vector v = new Vector();
     v.add(answer);
     FactSheetFrame.showTab(pGroup, v,Babel.get("FS_GROUP_HEADER"));
   }
   else {
   	Alert.showAlert(Babel.get("NO_DATA_AVAILABLE"),true);
   }
 }

	//***************************************************************************************************
	public int addPrintElements(String pCollectorGroup, Object pInfoObject, int pY, int pMaxX, Vector pTarget, HashSet pSelectedFactSheets,String pSonderVorspann) {

		// Only GroupInfoCollector objects are rendered; any other info object leaves pTarget
		// untouched and returns pY unchanged.
		if (pInfoObject instanceof GroupInfoCollector) {
			GroupInfoCollector gic = (GroupInfoCollector) pInfoObject;


			// Label column width used to offset the standard header lines.
			int lw = 120;
			int rx = lw + UIDef.INNER_RAND;

			
			// Per-diem titles add the day range, one date when start equals end; unparsable day
			// strings are ignored and the bare title is kept.
			String mainTitel = new StringBuffer(Babel.get("FS_GR_FOR_GROUP")).append(" ").append(gic.get(DEF_GROUP)).toString();
			if (gic.isPerDiem()){
				String sS = (String)gic.get(DEF_START);
				String sE = (String)gic.get(DEF_END);
				if ((sS != null) && (sE != null)) {
					try {
						int start = Integer.parseInt(sS);
						int ende = Integer.parseInt(sE);
						if (start == ende) {
							mainTitel = new StringBuffer(mainTitel).append(" (").append(DatumFormat.getJustDateString(start)).append(") ").toString();
						}
						else {
							mainTitel = new StringBuffer(mainTitel).append(" (").append(DatumFormat.getJustDateString(start)).append(" - ").append(DatumFormat.getJustDateString(ende)).append(") ").toString();
						}
					}
					catch (Exception e) {
						
					}
				}
			}



			// Subsequent rows start below the standard header lines at the returned y position.
			pY = createStandardStartLines(null,mainTitel,pY,rx,pMaxX,pTarget,null,pSonderVorspann);

			
			// Table state shared with the helpers: lines holds one Vector of cells per row, lineYs
			// the y of each row and border, and horizLineYPos where horizontal rules are drawn.
			HashSet wantedVerticalLineIndices = null;
			Vector lines = new Vector();
			Vector horizLineYPos = new Vector();
			Vector lineYs = new Vector();
			
			Vector line = new Vector();
			lines.add(line);
			horizLineYPos.add(new Integer(pY));
			lineYs.add(new Integer(pY));
			// Each rule is followed by 4 pixels of padding before the next text row.
			pY += 4;

			int colspan = 0;
			// Per-diem headers span three columns each, one for average, minimum and maximum,
			// after an empty label cell; the ad-hoc header has single columns and shows the
			// current date and time in its label cell.
			if (gic.isPerDiem()){
	    	line.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,FactSheet.TABHEADER_FONT));
	    	colspan = 3;
	    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,Babel.get("MICE")                        ,TABHEADER_FONT,0),colspan);
	    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,Babel.get("FS_CAGES")                    ,TABHEADER_FONT,0),colspan);
	    	if (InstallationType.useMatings()) {
		    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,Babel.get("FS_MATINGS")                  ,TABHEADER_FONT,0),colspan);
	    	}
			}
			else {
	    	line.add(PrintElementFactSheet.getTextElement(0,pY,DatumFormat.getDateTimeString(System.currentTimeMillis()),FactSheet.TABHEADER_FONT));
	    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,DefaultManager.getMale()                  ,TABHEADER_FONT,0),colspan);
	    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,DefaultManager.getFemale()                ,TABHEADER_FONT,0),colspan);
	    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"?"                                      ,TABHEADER_FONT,0),colspan);
	    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"T"                                      ,TABHEADER_FONT,0),colspan);
	    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,Babel.get("FS_CAGES")                    ,TABHEADER_FONT,0),colspan);
	    	if (InstallationType.useMatings()) {
		    	addHeader(line,PrintElementFactSheet.getTextElement(0,pY,Babel.get("FS_MATINGS")                  ,TABHEADER_FONT,0),colspan);
	    	}
			}
			
			// Advances past the header text and draws a rule under the header row.
			pY += TABHEADER_FONT.getSize() + 2;
			pY += 4;
			horizLineYPos.add(new Integer(pY));
			lineYs.add(new Integer(pY));
			pY += 4;

			if (gic.isPerDiem()){
				
				line = new Vector();
				lines.add(line);

				addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"",TABHEADER_FONT,0),0);
				// Sub-header for per-diem tables: each three-column group gets the average symbol,
				// min and max, matching the order in which addValue writes a triple.
				addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"\u00D8",TABHEADER_FONT,0),0);
				addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"min",TABHEADER_FONT,0),0);
				addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"max",TABHEADER_FONT,0),0);
				addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"\u00D8",TABHEADER_FONT,0),0);
				addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"min",TABHEADER_FONT,0),0);
				addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"max",TABHEADER_FONT,0),0);
				if (InstallationType.useMatings()) {
					addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"\u00D8",TABHEADER_FONT,0),0);
					addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"min",TABHEADER_FONT,0),0);
					addHeader(line,PrintElementFactSheet.getTextElement(0,pY,"max",TABHEADER_FONT,0),0);
				}

				pY += TABHEADER_FONT.getSize() + 2;
				pY += 4;
				horizLineYPos.add(new Integer(pY));
				lineYs.add(new Integer(pY));
				pY += 4;

			}

			
			// The total row is only added when the collector holds a non-empty total vector; its
			// first element is the encoded data row.
			line = new Vector();
			lines.add(line);

			Vector v = (Vector)gic.get(SEL_TOTAL);
			if (v != null) {
				if (!v.isEmpty()) {
					// The title is Base64-encoded here because addValues decodes every title
					// before printing.
					addValues(Base64Manager.encodeBase64(Babel.get(SEL_TOTAL)), line, pY, (String)v.firstElement(),gic.isPerDiem());
					pY += FETT_FONT.getSize() + 2 + 4;
				}
			}



			// Blocks print in a fixed order, and each is skipped when absent from the selection
			// set or from the collector; a null selection set means everything is printed.
			pY = makeBlock(pSelectedFactSheets, SEL_LICENSE, gic, lines, pY, lineYs, horizLineYPos,gic.isPerDiem());
			pY = makeBlock(pSelectedFactSheets, SEL_RACK, gic, lines, pY, lineYs, horizLineYPos,gic.isPerDiem());
			pY = makeBlock(pSelectedFactSheets, SEL_ROOM, gic, lines, pY, lineYs, horizLineYPos,gic.isPerDiem());
			pY = makeBlock(pSelectedFactSheets, SEL_LINE, gic, lines, pY, lineYs, horizLineYPos,gic.isPerDiem());
			pY = makeBlock(pSelectedFactSheets, SEL_STRAIN, gic, lines, pY, lineYs, horizLineYPos,gic.isPerDiem());
			pY = makeBlock(pSelectedFactSheets, SEL_USER, gic, lines, pY, lineYs, horizLineYPos,gic.isPerDiem());
			if ((pSelectedFactSheets==null) ||pSelectedFactSheets.contains(SEL_EARTAG)){
				v = (Vector) gic.get(SEL_EARTAG);
				// The ear-tag block needs exactly two rows, with and without ear tag; any other
				// size skips it.
				if ((v != null) && (v.size() == 2)) {
		    	pY += 4;
		    	
		    	line = new Vector();
					lines.add(line);
		    	addValues(Base64Manager.encodeBase64(Babel.get("FS_GR_WITHEARTAG")),
		    									line,
		    									pY,
		    									(String)v.elementAt(0),gic.isPerDiem());
		    	pY += FETT_FONT.getSize() + 2;

		    	line = new Vector();
					lines.add(line);
		    	addValues(Base64Manager.encodeBase64(Babel.get("FS_GR_WITHOUTEARTAG")),
		    									line,
		    									pY,
		    									(String)v.elementAt(1),gic.isPerDiem());
		    	pY += FETT_FONT.getSize() + 2;
		    	pY += 4;
				}
			}
			// Closing rule below the last block.
			horizLineYPos.add(new Integer(pY));
			lineYs.add(new Integer(pY));

			// Vertical lines for per-diem tables fall after the label column and after every third
			// column, separating the average/min/max groups; ad-hoc tables pass null and use
			// createTable's default.
			if (gic.isPerDiem()){
				wantedVerticalLineIndices = new HashSet();
				wantedVerticalLineIndices.add(new Integer(0));
				wantedVerticalLineIndices.add(new Integer(1));
				wantedVerticalLineIndices.add(new Integer(4));
				wantedVerticalLineIndices.add(new Integer(7));
				wantedVerticalLineIndices.add(new Integer(10));
				wantedVerticalLineIndices.add(new Integer(13));
				wantedVerticalLineIndices.add(new Integer(16));
				wantedVerticalLineIndices.add(new Integer(19));
			}


			// Lays out all collected rows at once, so every row and rule must be added before this
			// call.
			pY = createTable(lines,horizLineYPos, pTarget,pMaxX,lineYs,wantedVerticalLineIndices,null);


			// Alter
			pY = createSimpleCountDiagram(pSelectedFactSheets,SEL_AGE_DIAGRAM, gic, pTarget,pY,pMaxX,Babel.get("FS_GR_AGE_MONTHS"),DIAGRAM_MODE_AGE);

			// Fuellungsgrade
			pY = createSimpleCountDiagram(pSelectedFactSheets,SEL_CAGE_FILL, gic, pTarget,pY,pMaxX,Babel.get("FS_GR_CAGE_FILLS"),DIAGRAM_MODE_MOUSE_COUNT);
			
		}
		return pY;
	}
	
	/**
	 * Sets the header cell's column span before adding it; a span of 0 is passed for single
	 * columns.
	 */
	private static void addHeader(Vector pLine,PrintElementFactSheet pPEN,int pColspan) {
		pPEN.ivColspan = pColspan;
		pLine.add(pPEN);
	}
	
	/**
	 * Adds a rule above the block, the sub-title row, one row per data string, 4 pixels of padding
	 * and a closing rule; returns the advanced y.
	 */
	private static int makeBlock(HashSet pSelectedFactSheets,String pSelKey, GroupInfoCollector pGic, Vector pLines,int pY, Vector pLineYs,Vector pHorizLineYPos,boolean pIsPerDiem) {
		if ((pSelectedFactSheets==null) ||pSelectedFactSheets.contains(pSelKey)){
			Vector dataLines = (Vector)pGic.get(pSelKey);
			if (dataLines != null) {
				// Rule positions are recorded in both vectors because createTable uses lineYs for
				// row spacing and horizLineYPos for the drawn rules.
				pHorizLineYPos.add(new Integer(pY));
				pLineYs.add(new Integer(pY));
				pY = addZwischentitel(Babel.get(pSelKey),pLines,pY,pLineYs);
				pY = addValues(dataLines,pLines, pY, pLineYs,pIsPerDiem);
				pY += 4;
				pHorizLineYPos.add(new Integer(pY));
				pLineYs.add(new Integer(pY));
			}
		}
		return pY;
	}
	
		
  
  /**
   * The title row has one heading cell followed by five empty cells, or six with matings, which is
   * the width of an ad-hoc data row.
   */
  private static int addZwischentitel(String pTitel,Vector pLines, int pY, Vector pLineYs) {

    pY += 4;

    Vector line = new Vector();
    pLines.add(line);

  	line.add(PrintElementFactSheet.getTextElement(0,pY,pTitel,FactSheet.TABHEADER_FONT));
  	line.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,TABHEADER_FONT));
  	line.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,TABHEADER_FONT));
  	line.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,TABHEADER_FONT));
  	line.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,TABHEADER_FONT));
  	line.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,TABHEADER_FONT));
  
  	if (InstallationType.useMatings()) {
    	line.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,TABHEADER_FONT));
    }

    // The row height is font size plus 2, plus 4 pixels of spacing; the new y is recorded as the
    // start of the next row.
    pY += TABHEADER_FONT.getSize() + 2 + 4;

    pLineYs.add(new Integer(pY));

    return pY;
  }
  

  /**
   * Adds one table row per pipe-separated data string and returns the y below the last row; a null
   * vector adds nothing.
   */
  private static final int addValues(Vector pGriLines,Vector pLines, int pY, Vector pLineYs,boolean pIsPerDiem) {
    if (pGriLines!=null) {
      Iterator iter = pGriLines.iterator();
      while (iter.hasNext()) {
        String griLine = (String) iter.next();

        Vector line = new Vector();
      	pLines.add(line);


        // Each row's y is recorded before the row is filled so createTable can place it.
        pLineYs.add(new Integer(pY));

        addValues(null,line, pY, griLine,pIsPerDiem);
        pY += FETT_FONT.getSize() + 2;
      }
      return pY;
    }
    else {
      return pY;
    }
  }

  //********************************************************************************************
  private static final void addValues(String pTitel,Vector pLine,int pY, String pGrlTS,boolean pIsPerDiem) {
    // A data row is split on '|': field 0 is the encoded title and fields 1 to 6 hold the values,
    // for example "<title>|3|2|0|5|2|1" gives cells 3, 2, blank, 5, 2 and 1 in ad-hoc mode, with
    // the last dropped when matings are off.
    Zeile z = new Zeile(pGrlTS,'|');
    String titelLink = null;
    // A given title (as for the total and ear-tag rows) replaces field 0 of the row.
    if (pTitel==null) {
    	pTitel = z.getString(0,NULL_STRING);
    }
    
    // A blank title prints the localized "none" text, encoded first so the decoding step below
    // works the same way.
    if (pTitel.trim().length()==0) {
    	pTitel = Base64Manager.encodeBase64(Babel.get("NONE"));
    }
    else {
    	// A title of the form encodedTitle + LINK_TRENNER + link is split so the link is attached
    	// to the title cell.
    	int ind = pTitel.indexOf(LINK_TRENNER);
    	if (ind != -1) {
    		titelLink  = pTitel.substring(ind+LINK_TRENNER.length(),pTitel.length());
    		pTitel = pTitel.substring(0,ind);
    	}
    }
    
    pLine.add(PrintElementFactSheet.getTextElement(0,pY,Base64Manager.getDecodedString(pTitel),STANDARD_FONT,titelLink));

    // Per-diem rows use only fields 4 to 6; each holds an average=min=max triple, so one field
    // fills three columns.
    if (pIsPerDiem) {

    	addValue(z.getString(4,NULL_STRING),pLine,pY);
    	addValue(z.getString(5,NULL_STRING),pLine,pY);
    	if (InstallationType.useMatings()) {
        	addValue(z.getString(6,    NULL_STRING),pLine,pY);
        }
    }
    else {
    	addValue(z.getString(1,NULL_STRING),pLine,pY);
    	addValue(z.getString(2,NULL_STRING),pLine,pY);
    	addValue(z.getString(3,NULL_STRING),pLine,pY);
    	addValue(z.getString(4,NULL_STRING),pLine,pY);
    	addValue(z.getString(5,NULL_STRING),pLine,pY);
    	if (InstallationType.useMatings()) {
        	addValue(z.getString(6,    NULL_STRING),pLine,pY);
        }
    }

  }

  /**
   * Fills one or three cells from a field: an optional "@"-suffix carries a Base64 link, and the
   * rest is either a single count or average=min=max.
   */
  private static final void addValue(String pPart, Vector pLine,int pY) {

  	// Empty fields still add one blank cell so the columns stay aligned.
  	if ((pPart == null) || (pPart.trim().length()==0)) {
    	pLine.add(PrintElementFactSheet.getTextElement(0,pY,NULL_STRING,FETT_FONT));
  	}
  	else {

    	String link = null;
    	// Everything after the first "@" is decoded as the link for all cells of this field; if
    	// decoding throws, the link stays null but the suffix is still removed.
    	int ind = pPart.indexOf("@");
    	if (ind != -1) {
    		try {
        	link = Base64Manager.getDecodedString(pPart.substring(ind + 1, pPart.length()),NULL_STRING);
    		}
    		catch(Exception e) {}
    		pPart = pPart.substring(0,ind);
    	}

    	// One part means a plain count; any more parts are read as average, minimum and maximum.
    	Zeile z = new Zeile(pPart,'=');
      // Zero counts are printed as blank cells rather than "0".
      if (z.size() == 1) {
      	int anz = z.getInt(0,0);
      	String zahl = anz == 0 ? NULL_STRING : Integer.toString(anz);
      	addSingleValue(zahl,link,pLine,pY);
      }
      else{
      	// For example "2.5=1=4" gives the formatted average 2.5 and cells 1 and 4; when minimum
      	// and maximum are both 0 both cells stay blank, and a zero average is blank too.
      	double average = z.getDouble(0,0d);
      	int minimum = z.getInt(1,0);
      	int maximum = z.getInt(2,0);
      	String zahl = average == 0 ? NULL_STRING : StringHelper.EINNKS_FORMATTER.format(average);
      	addSingleValue(zahl,link,pLine,pY);

      	zahl = minimum == 0 && maximum == 0 ? NULL_STRING : Integer.toString(minimum);
      	addSingleValue(zahl,link,pLine,pY);

      	zahl = minimum == 0 && maximum == 0 ? NULL_STRING : Integer.toString(maximum);
      	addSingleValue(zahl,link,pLine,pY);

      }
  	}
  }
  
/**
 * Number cells use the bold font with the alignment flag 4, and get a link only when it is
 * non-blank.
 */
private static void addSingleValue(String pZahl,String pLink, Vector pLine,int pY) {
	PrintElementFactSheet pen = PrintElementFactSheet.getTextElement(0,pY,pZahl,FETT_FONT,4);
	if ((pLink!=null) && (pLink.trim().length()!=0)) {
		pen.ivLink = pLink;
	}
	pLine.add(pen);
}
  


//**************************************************************************************
private static int createSimpleCountDiagram(HashSet pSelectedFactSheets,String pKey, GroupInfoCollector pInfo, Vector pTarget,int pY,int pMaxX, String pXLegend, int pColoringMode) {

	// Draws a bar chart from a pipe-separated string: field 0 is the largest x, field 1 the
	// largest y, the rest are "x,y" pairs, where y in per-diem mode is "average=min=max"; nothing
	// is drawn when the key is unselected or absent.
	if ((pSelectedFactSheets==null) ||pSelectedFactSheets.contains(pKey)) {
		String data = (String)pInfo.get(pKey);
		if (data != null) {
			Zeile z = new Zeile(data,'|');
			int maxXValue = z.getInt(0,0);
			int maxYValue = z.getInt(1,0);

			HashMap yValByxVal = new HashMap();
			HashMap yMaxByxVal = new HashMap();
			HashMap yMinByxVal = new HashMap();


			// Daten auslesen
			for (int i=2; i<z.size();i++) {

				// Pairs without a comma are skipped; a non-integer x part throws from the Integer
				// constructor and is not caught here.
				String val = z.getString(i,NULL_STRING);
				int ind = val.indexOf(",");
				if (ind != -1) {
					String xS = val.substring(0, ind);
					Integer xKey = new Integer(xS);
					String yS = val.substring(ind + 1, val.length());
  				// Per-diem data fills three maps so each bar can show whiskers for minimum and
  				// maximum; ad-hoc data fills only the value map.
  				if (pInfo.isPerDiem()) {
  					Zeile zi = new Zeile(yS,'=');
  					enterDiagramYValue(xKey, zi.getString(0,null), yValByxVal);
  					enterDiagramYValue(xKey, zi.getString(1,null), yMinByxVal);
  					enterDiagramYValue(xKey, zi.getString(2,null), yMaxByxVal);
  				}
  				else {
  					enterDiagramYValue(xKey, yS, yValByxVal);
  				}
				}
			}



			// Los gehts

			pY += 15;
			// All diagram elements are gathered here and added to pTarget as one vector element at
			// the end.
			Vector beutel = new Vector();

			pY = createPEHeader(pY, beutel, Babel.get(pKey), pMaxX);

			

			// Plot area: 30 pixels left margin for the y labels, remaining width up to pMaxX, and
			// a fixed height of 200 pixels.
			int rechts = 30;
			int breite = pMaxX - rechts;
			int sheight = 200;

			// There is one slot per x from 0 to maxXValue, for example pMaxX 530 and maxXValue 9
			// give width 500 and 10 slots of 50 pixels, bar i starting at 30 + 50i.
			int anz = maxXValue + 1;
			int sw = (int)((double)breite / (double)(anz));
			

			int unten = pY + sheight;

			// Draws the x axis along the bottom and then the y axis on the left margin.
			PrintElementFactSheet pef = PrintElementFactSheet.getLineElement( rechts
																															, unten
																															, rechts + breite
																															, unten
																															, Color.black
																															,0.8f);
			beutel.add(pef);
			pef = PrintElementFactSheet.getLineElement( rechts
																									, unten - sheight
																									, rechts
																									, unten
																									, Color.black
																									,0.8f);
			beutel.add(pef);

			


			// Y-Accse beschriften!

			double schritt = LogTrick.getSchritt(maxYValue,(double)maxYValue / 5.0 );
			for (double ay=0;ay<maxYValue;ay+=schritt) {

				// Scales the tick value to pixels, for example 10 of maxYValue 40 lies 50 pixels
				// above the axis.
				int actHeight = (int) (ay /  maxYValue  * sheight);

				pef = PrintElementFactSheet.getLineElement( rechts - 3
																									, unten - actHeight
																									, rechts
																									, unten - actHeight
																									, Color.black
                                                  ,0.8f);
				beutel.add(pef);
				String zahl = DEC_FORMAT.format(ay);
				pef = PrintElementFactSheet.getTextElement( rechts - 5
																														, unten - actHeight
																														, zahl
																														, FETT_FONT_KLEIN
																														,4);
				// The label is shifted left by its own width and up by half the font size so it
				// ends just left of the tick, centred on it.
				pef.ivX -= pef.ivWidth;
				pef.ivY -= FETT_FONT_KLEIN.getSize()/2 + 1;

				beutel.add(pef);
			}	


			// Ausgabe

			for (int i=0;i<=maxXValue;i++) {

				// x values without an entry, or whose y did not parse, leave an empty slot.
				Number number = (Number)yValByxVal.get(new Integer(i));
				if (number!=null) {

					// Bar height is proportional to y over maxYValue, for example y 12 with
					// maxYValue 40 gives 60 of the 200 pixels.
					int actHeight = (int) (number.doubleValue() / maxYValue  * sheight);
					Color background = Color.white;
					// Age bars pass the slot index times 30 to AgeColor; cage-fill bars pass the
					// index itself to MouseCount.
					if (pColoringMode==DIAGRAM_MODE_AGE) {
						background = AgeColor.getAgeColor(i*30);
					}
					else if (pColoringMode==DIAGRAM_MODE_MOUSE_COUNT) {
						background = MouseCount.getMouseCountColor(i);
					}
					
					pef = PrintElementFactSheet.getFilledBoxElement( rechts + i*sw
																													,	unten - actHeight
																													, sw
																													, actHeight
																													, background
																													,Color.black);
					pef.ivLink = "jsdlksjdfkl";
					pef.ivLineWidth = 0.8f;
					beutel.add(pef);

					// The maximum whisker runs from the bar top to the scaled maximum at the bar
					// centre, capped by a horizontal tick half a slot wide.
					number = (Number)yMaxByxVal.get(new Integer(i));
					if (number != null) {
						int actT = (int) (number.doubleValue() / maxYValue  * sheight);
						pef = PrintElementFactSheet.getLineElement( rechts + i*sw + sw/2
																										,	unten - actHeight
																										, rechts + i*sw + sw/2
																										, unten - actT
																										, Color.black
	                                                  ,0.3f);
						beutel.add(pef);
						pef = PrintElementFactSheet.getLineElement( rechts + i*sw + sw/2 - sw/4
																										,	unten - actT
																										, rechts + i*sw + sw/2 + sw/4
																										, unten - actT
																										, Color.black
	                                                  ,0.3f);
						beutel.add(pef);
					}

					// The minimum whisker is drawn the same way, so it reaches down into the bar
					// when the minimum lies below the average.
					number = (Number)yMinByxVal.get(new Integer(i));
					if (number != null) {
						int actT = (int) (number.doubleValue() / maxYValue  * sheight);
						pef = PrintElementFactSheet.getLineElement( rechts + i*sw + sw/2
																										,	unten - actHeight
																										, rechts + i*sw + sw/2
																										, unten - actT
																										, Color.black
																										, 0.3f);
						beutel.add(pef);
						pef = PrintElementFactSheet.getLineElement( rechts + i*sw + sw/2 - sw/4
																										,	unten - actT
																										, rechts + i*sw + sw/2 + sw/4
																										, unten - actT
																										, Color.black
	                                                  , 0.3f);
						beutel.add(pef);
					}
				}
			}

			// X-Achse beschriften

			pY = unten + 4;

			// The axis legend is right-aligned at pMaxX; its left edge becomes the limit for the
			// number labels.
			pef = PrintElementFactSheet.getTextElement(pMaxX,pY,pXLegend,FETT_FONT_KLEIN,4);
			pef.ivX -= pef.ivWidth;
			beutel.add(pef);
			int tabu = pef.ivX;

			// Label step is 1 up to 10 slots, 2 below 20, and 5 otherwise, so wide charts do not
			// crowd their labels.
			int step = 5;
			if (maxXValue <= 10) {
				step = 1;
			}
			else if (maxXValue < 20) {
				step = 2;
			}
			for (int i=step;i<=maxXValue;i+=step) {
				// Labels are centred under their bar.
				int x = rechts + i*sw + sw/2;

				pef = PrintElementFactSheet.getTextElement(x,pY,Integer.toString(i),FETT_FONT_KLEIN,0);
				pef.ivX -= pef.ivWidth / 2;
				// A label is skipped when its right edge comes within 2 pixels of the legend, so
				// numbers never overlap the legend text.
				if (pef.ivX + pef.ivWidth < tabu - 2) // Abstand zur Legende
				beutel.add(pef);
			}

			pTarget.add(PrintElementFactSheet.getVectorElement(beutel));

			// Leaves room for the label row and 15 pixels of spacing before the next print
			// element.
			pY += FETT_FONT_KLEIN.getSize() + 15;


		}
	}
	return pY;
}

/**
 * Stores a trimmed y value as a Double under its x key; null, blank or unparsable values are
 * ignored, so that slot gets no bar or whisker.
 */
private static void enterDiagramYValue (Integer pXKey,String pVal,HashMap pTargetMap) {
	if (pVal != null) {
		pVal = pVal.trim();
		if (pVal.length()!=0) {
			try {
				// A later pair with the same x replaces the earlier value.
				pTargetMap.put(pXKey,new Double(pVal));
			}
			catch(Exception e) {}
		}
	}
}
}
