/*
 * Builds and shows per-group reports of what the current session did to mice and cages. Static
 * dirty flags record which report kinds have changed: setDirty raises a flag and refreshes the
 * inspector's report button, and SelectSessionReportsRequester uses the flags to pre-tick its
 * boxes. showSessionReport asks for the wanted types, and addReport fetches each type's session
 * objects, clears that type's flag and splits the objects by group. createReport then turns each
 * group's objects into a SessionReport, a map holding title, date, user, group, the report lines
 * and a total. All reports for one group are shown together with a single FactSheetFrame.showTab
 * call.
 */
package mausoleum.factsheets.sessionreports;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.factsheets.IDObjectMerker;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.KomfortHashMap;
import mausoleum.helper.LongPunkt;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.TableFrameMouse;

public class SessionReport extends KomfortHashMap
{
  private static final long serialVersionUID = 1L;
  /**
   * TYPE_WEANED_KID and TYPE_WEANED_PARENT only select which fields SessionMouseLine fills.
   * setDirty and createReport do not treat them as report kinds.
   */
  public static final int TYPE_NEW = 1;
  public static final int TYPE_KILLED = 2;
  public static final int TYPE_WEANED = 3;
  public static final int TYPE_WEANED_KID = 4;
  public static final int TYPE_WEANED_PARENT = 5;
  public static final int TYPE_NEW_CAGES = 6;
  public static final int TYPE_TOUCHED_CAGES = 7;
  
  /**
   * Keys under which the report's values are stored in this map.
   */
  public static final String TAG_TITLE = "TITLE";
  public static final String TAG_USERNAME = "USERNAME";
  public static final String TAG_DATE = "DATE";
  public static final String TAG_GROUP = "GROUP";
  
  public static final String TAG_NEW_MICE = "NEW_MICE";
  public static final String TAG_KILLED_MICE = "KILLED_MICE";
  public static final String TAG_WEANED_MICE = "WEANED_MICE";
  
  public static final String TAG_NEW_CAGES = "NEW_CAGES";
  public static final String TAG_TOUCHED_CAGES = "TOUCHED_CAGES";
  
  public static final String TAG_TOTAL_NR = "TOTAL_NR";
  public static final String TAG_TOTAL_LINK = "TOTAL_LINK";
  
  /**
   * Mice with an ear tag (not -1) sort by tag number and come before mice without one. For
   * example, tags 5 and 12 give -1, and tag 5 against no tag also gives -1. When neither mouse has
   * a tag, their CLLW ear tag strings are compared ignoring case. Any pair that is not two mice
   * compares as equal.
   */
  public static final Comparator MOUSECOMPARER = new Comparator()
  {
    public int compare(Object first,Object second)
    {
      if(first instanceof Mouse && second instanceof Mouse)
      {
        Mouse mouse0 = (Mouse)first;
        Mouse mouse1 = (Mouse)second;
        int et0 = mouse0.getInt("MOS_EARTAG",-1);
        int et1 = mouse1.getInt("MOS_EARTAG",-1);
        if(et0 != -1 && et1 != -1)
        {
          if(et0 < et1)
            return -1;
          else if(et0 > et1)
            return 1;
          else
            return 0;
        }//Ende beide haben Ohrmarke
        else if(et0 != -1)
          return -1;
        else if(et1 != -1)
          return 1;
        else
          return mouse0.getCLLWEartagString("", true, true).compareToIgnoreCase(mouse1.getCLLWEartagString("", true, true));
      }//Ende beide Mice
      else
        return 0;
    }//Ende compare
  };//Ende MOUSECOMPARER
  
  /**
   * Cages sort ascending by integer number. Equal numbers, or any pair that is not two cages, give
   * 0.
   */
  public static final Comparator CAGECOMPARER = new Comparator()
  {
    public int compare(Object first,Object second)
    {
      if(first instanceof Cage && second instanceof Cage)
      {
        Cage cage0 = (Cage)first;
        Cage cage1 = (Cage)second;
        int et0 = cage0.getIntNumber();
        int et1 = cage1.getIntNumber();
        if(et0 < et1)
          return -1;
        else if(et0 > et1)
          return 1;
      }//Ende beide Cages
      return 0;
    }//Ende compare
  };//Ende CAGECOMPARER
  
  /**
   * Each flag is raised by setDirty and cleared by addReport when that kind is built. The
   * requester pre-ticks a row when its flag is set.
   */
  private static boolean cvNewMiceDirty = false;
  private static boolean cvKilledMiceDirty = false;
  private static boolean cvWeanedMiceDirty = false;
  
  private static boolean cvNewCagesDirty = false;
  private static boolean cvTouchedCagesDirty = false;
  
  /**
   * Set by every call to setDirty and never reset in this class.
   */
  public static boolean cvSessionReportAvailable = false;
  
  public static boolean isNewMiceDirty()
  {
    return cvNewMiceDirty;
  }//Ende isNewMiceDirty
  
  public static boolean isKilledMiceDirty()
  {
    return cvKilledMiceDirty;
  }//Ende isKilledMiceDirty
  
  public static boolean isWeanedMiceDirty()
  {
    return cvWeanedMiceDirty;
  }//Ende isWeanedMiceDirty
  
  public static boolean isNewCagesDirty()
  {
    return cvNewCagesDirty;
  }//Ende isNewCagesDirty
  
  public static boolean isTouchedCagesDirty()
  {
    return cvTouchedCagesDirty;
  }//Ende isTouchedCagesDirty
  
  /**
   * Any type without its own flag, such as the weaned kid or parent codes, changes no flag. It
   * still marks a report as available and refreshes the inspector's report button.
   */
  public static void setDirty(int typ)
  {
    switch(typ)
    {
      case TYPE_NEW:
        cvNewMiceDirty = true;
        break;
      case TYPE_KILLED:
        cvKilledMiceDirty = true;
        break;
      case TYPE_WEANED:
        cvWeanedMiceDirty = true;
        break;
      case TYPE_NEW_CAGES:
        cvNewCagesDirty = true;
        break;
      case TYPE_TOUCHED_CAGES:
        cvTouchedCagesDirty = true;
        break;
      default:
        break;
    }//Ende switch
    
    cvSessionReportAvailable = true;
    Inspector.checkReportButton();
    return;
  }//Ende setDirty
  
  public static void showSessionReport()
  {
    // null means the requester was not confirmed with OK or nothing was ticked; in either case
    // nothing is shown.
    int[] wantedTypes = SelectSessionReportsRequester.getWantedReportTypes();
    if(wantedTypes != null)
    {
      // Maps each group name to a vector of that group's reports, gathered across all wanted
      // types. A group with both new and killed mice therefore gets one vector holding two
      // reports.
      HashMap sammler = new HashMap();
      
      for(int i=0;i<wantedTypes.length;i++)
      {
        addReport(wantedTypes[i], sammler);
      }//Ende for alle eingestellten Reports
      
      if(!sammler.isEmpty())
      {
        Iterator iter = sammler.keySet().iterator();
        while(iter.hasNext())
        {
          String group = (String)iter.next();
          Vector reports = (Vector)sammler.get(group);
          if(reports != null && !reports.isEmpty())
          {
            // Called once per group that has at least one report. That group's reports are passed
            // in the order of the wanted types.
            FactSheetFrame.showTab(reports, Mouse.class.getName(), null, Babel.get("SESSION_REPORT"), null);
          }//Ende auf jeden Fall 1 report
        }//Ende while Gruppen iterieren
      }//Ende sammler nicht leer
      
    }//Ende wanted types gesetzt
    return;
  }//Ende showSessionReport
  
  /**
   * Fills v with the session's objects of the given type and clears that type's dirty flag, even
   * when v turns out empty. An unknown type leaves v empty and adds nothing.
   */
  private static void addReport(int type, HashMap sammler)
  {
    Vector v = new Vector();
    if(type == TYPE_NEW)
    {
      TableFrameMouse.getNewMiceOfSession(v);
      cvNewMiceDirty = false;
    }//Ende neue Mice
    else if(type == TYPE_KILLED)
    {
      TableFrameMouse.getKilledMiceOfSession(v);
      cvKilledMiceDirty = false;
    }//Ende getötete Mice
    else if(type == TYPE_WEANED)
    {
      TableFrameMouse.getWeanedMiceOfSession(v);
      cvWeanedMiceDirty = false;
    }//Ende abgesetzte Mice
    else if(type == TYPE_NEW_CAGES)
    {
      TableFrameCage.getNewCagesOfSession(v);
      cvNewCagesDirty = false;
    }//Ende neue Käfige
    else if(type == TYPE_TOUCHED_CAGES)
    {
      TableFrameCage.getTouchedCagesOfSession(v);
      cvTouchedCagesDirty = false;
    }//Ende betreute Käfige
    
    if(!v.isEmpty())
    {
      // Splits the objects by group. Each group's non-null report is appended to that group's
      // vector in sammler, which is created the first time the group is seen.
      HashMap obsByGroup = IDObject.sortByGroup(v);
      
      if(obsByGroup != null)
      {
        Iterator iter = obsByGroup.keySet().iterator();
        while(iter.hasNext())
        {
          String group = (String)iter.next();
          Vector idObjects = (Vector)obsByGroup.get(group);
          SessionReport report = createReport(group, idObjects, type);
          if(report != null)
          {
            Vector sv = (Vector)sammler.get(group);
            if(sv == null)
            {
              sv = new Vector();
              sammler.put(group, sv);
            }//Ende noch keine Vector fuer die Gruppe
            sv.add(report);
          }//Ende report existiert
        }//Ende while alle Gruppen iterieren
      }//Ende hats gruppen
    }//Ende objekte gefunden
    
    v.clear();
    v = null;
    return;
  }//Ende addReport
  
  /**
   * Stores the lines under linesTag and a total text built from the object count and the singular
   * or plural Babel key. One object gives "1 " followed by the singular text; four give "4 "
   * followed by the plural text. TAG_TOTAL_LINK, covering all the objects, is added only for
   * regular or TG service.
   */
  private static SessionReport makeReport(Vector idObjects, String group,
                                          String titel, String linesTag, Vector lines,
                                          String singular, String plural)
  {
    SessionReport report = new SessionReport(group, titel);
    
    report.put(linesTag, lines);
    
    int nr = idObjects.size();
    String total = nr == 1 ? new StringBuffer().append(nr).append(" ").append(Babel.get(singular)).toString()
                           : new StringBuffer().append(nr).append(" ").append(Babel.get(plural)).toString();
    report.put(SessionReport.TAG_TOTAL_NR, total);
    
    if(MausoleumClient.isRegularOrTGService())
      report.put(SessionReport.TAG_TOTAL_LINK,IDObjectMerker.getLink(idObjects, null));
    
    return report;
  }//Ende makeReport
  
  /**
   * Returns null for any type other than new, killed, weaned, new cages or touched cages. The
   * mouse and cage branches sort idObjects in place before building the lines, so the total link
   * built afterwards also sees the sorted order.
   */
  private static SessionReport createReport(String group, Vector idObjects, int typ)
  {
    Vector lines = new Vector();
    if(typ == TYPE_KILLED || typ == TYPE_NEW)
    {
      String titel = typ == TYPE_KILLED ? "SESSION_REPORT_KILLED_MICE" : "SESSION_REPORT_CREATED_MICE";
      String tag = typ == TYPE_KILLED ? SessionReport.TAG_KILLED_MICE : SessionReport.TAG_NEW_MICE;
      
      Collections.sort(idObjects, MOUSECOMPARER);
      
      Iterator iter = idObjects.iterator();
      while(iter.hasNext())
      {
        Mouse mouse = (Mouse)iter.next();
        lines.add(new SessionMouseLine(mouse, typ));
      }//Ende while iterieren
      
      return makeReport(idObjects, group, titel, tag, lines, "FS_MOUSE", "FS_MICE");
    }//Ende getötete oder neue Mice
    else if(typ == TYPE_WEANED)
    {
      // Groups weaned mice into families keyed by a LongPunkt of father and mother ID, using -1
      // for a missing parent. Each family becomes one WeaningLine with its kids sorted by
      // MOUSECOMPARER. The order of the families follows the HashMap's iteration order and is not
      // sorted.
      HashMap families = new HashMap();
      Iterator iter = idObjects.iterator();
      while(iter.hasNext())
      {
        Mouse mouse = (Mouse)iter.next();
        LongPunkt key = new LongPunkt(mouse.getLong("MOS_FATHER",-1L),
                                      mouse.getLong("MOS_MOTHER",-1L));
        
        Vector family = (Vector)families.get(key);
        if(family == null)
        {
          family = new Vector();
          families.put(key, family);
        }//Ende noch keine Familie zu den Eltern da
        
        family.add(mouse);
      }//Ende while alle Mice iterieren
      
      //families vollständig
      Iterator iter1 = families.keySet().iterator();
      while(iter1.hasNext())
      {
        LongPunkt key = (LongPunkt)iter1.next();
        Vector kids = (Vector)families.get(key);
        Collections.sort(kids,MOUSECOMPARER);
        lines.add(new WeaningLine(group, kids, key));
      }//Ende while alle Familien
      
      // The total counts weaned mice, not families. For example, two families of 3 and 2 kids give
      // "5 " followed by the FS_MICE text.
      return makeReport(idObjects, group, "SESSION_REPORT_WEANED_MICE", SessionReport.TAG_WEANED_MICE,
                        lines, "FS_MOUSE", "FS_MICE");
    }//Ende abgesetzte Mice
    else if(typ == TYPE_NEW_CAGES || typ == TYPE_TOUCHED_CAGES)
    {
      String titel = typ == TYPE_NEW_CAGES ? "SESSION_REPORT_NEW_CAGES" : "SESSION_REPORT_TOUCHED_CAGES";
      String tag = typ == TYPE_NEW_CAGES ? SessionReport.TAG_NEW_CAGES : SessionReport.TAG_TOUCHED_CAGES;
      
      Collections.sort(idObjects, CAGECOMPARER);
      
      Iterator iter = idObjects.iterator();
      while(iter.hasNext())
      {
        Cage cage = (Cage)iter.next();
        lines.add(new SessionCageLine(cage, typ));
      }//Ende while iterieren
      
      return makeReport(idObjects, group, titel, tag, lines, "FS_CAGE", "FS_CAGES");
    }//Ende neue oder betreute Käfige
    
    return null;
  }//Ende createReport
  
  /**
   * The title reads "<title text> - <GROUP text>: <group>". The date records when the report was
   * created, and the user name comes from UserManager.getUser().
   */
  public SessionReport(String group,String titleBabel)
  {
    //Title
    put(SessionReport.TAG_TITLE,
        new StringBuffer().append(Babel.get(titleBabel))
                          .append(" - ")
                          .append(Babel.get("GROUP"))
                          .append(": ")
                          .append(group).toString());
    
    //Date
    put(SessionReport.TAG_DATE, DatumFormat.getDateTimeString(new MyDate(new GregorianCalendar())));
    
    //User und Gruppe
    put(SessionReport.TAG_USERNAME,UserManager.getUser().getName());
    put(SessionReport.TAG_GROUP,group);
    
    return;
  }//Ende Konstruktor SessionReport
}//Ende SessionReport
