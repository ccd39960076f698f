/*
 * Records a daily cage-occupancy snapshot for every group, serves date-range extracts of those
 * records, and turns an extract into a clipboard table. makeReport appends one line per run to
 * each of two yearly text files in the service reports directory. handleRequest answers a request
 * holding an int[] by returning the stored lines whose leading day falls in the requested range.
 * modeAndDatesSelected sends such a request, parses the reply in the src1_ line format, and copies
 * a tab-separated table of days by groups.
 */
package mausoleum.sonderreports;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.building.Building;
import mausoleum.cage.Cage;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.rack.Rack;
import mausoleum.room.Room;
import mausoleum.visit.Visit;

public class SonderReportCecad
{
  /**
   * File prefixes: src1_ holds per-group counts, and src2_ holds counts per group, rack, room and
   * building key.
   */
  public static final String FILE_PREF_SRC_1= "src1_";
  public static final String FILE_PREF_SRC_2= "src2_";

  public static String getBabel()
  {
    return "SR_CECAD";
  }

  public static void makeStartUpReport()
  {
    makeReport(false);
  }

  public static void makeMidnightReport()
  {
    makeReport(true);
  }

  public static boolean needsStartAndEnd()
  {
    return true;
  }

  /**
   * Sends modeAndDates to the "service" group and parses the reply as src1_ lines. The TreeSet and
   * TreeMap keep groups in alphabetical order and days in ascending order. Nothing is copied when
   * the reply is null.
   */
  public static void modeAndDatesSelected(int[] modeAndDates)
  {
    String res= (String)RequestManager.createSendAndGetObjectIfFinished((byte)84,modeAndDates, "service");
    if(res != null)
    {
      TreeSet allGroups= new TreeSet();
      TreeMap infosByDay= new TreeMap();
      Vector lines= StringHelper.splitStringByAny(res, "\n");
      Iterator linesIterator= lines.iterator();
      while(linesIterator.hasNext())
      {
        String line= (String)linesIterator.next();
        line= line.trim();
        if(line.length() == 0)
          continue;
        Vector blocks= StringHelper.splitStringByAny(line, "|");
        // The first block is the day number, and new Integer throws NumberFormatException if it is
        // not numeric. A repeated day replaces that day's earlier map.
        String date= (String)blocks.elementAt(0);
        blocks.remove(0);
        Integer dayInti= new Integer(date);
        HashMap dayHM= new HashMap();
        infosByDay.put(dayInti, dayHM);
        Iterator blocksIterator= blocks.iterator();
        while(blocksIterator.hasNext())
        {
          String groupBlock= (String)blocksIterator.next();
          if(groupBlock.length() == 0)
            continue;
          // A block such as G;3,10,1,4, with G a Base64 group name, stores {3,10,1,4} for that
          // group. Missing or unparsable numbers become 0 through getInt's default.
          int ind= groupBlock.indexOf(";");
          if(ind == -1)
            continue;
          String group= Base64Manager.getDecodedString(groupBlock.substring(0, ind));
          allGroups.add(group);
          String rest= groupBlock.substring(ind+1, groupBlock.length());
          Zeile z= new Zeile(rest, ',');
          dayHM.put(group, new int[]{z.getInt(0,0),z.getInt(1,0),z.getInt(2,0),z.getInt(3,0)});
        }
      }
      // The header row starts with two empty cells above the date and weekday columns, then holds
      // one column per group.
      StringBuilder msb= new StringBuilder();
      msb.append("\t");
      Iterator groupsIterator= allGroups.iterator();
      while(groupsIterator.hasNext())
      {
        String group= (String)groupsIterator.next();
        msb.append("\t").append(group);
      }
      msb.append("\n");
      Iterator dayIterator= infosByDay.keySet().iterator();
      while(dayIterator.hasNext())
      {
        Integer dayInti= (Integer)dayIterator.next();
        msb.append(DatumFormat.getVeryShortDateString(dayInti.intValue())).append("\t");
        msb.append(DatumFormat.weekday(MyDate.getWochentag(dayInti.intValue()))).append("\t");
        HashMap dayHM= (HashMap)infosByDay.get(dayInti);
        if(dayHM != null)
        {
          Iterator groupIterator= allGroups.iterator();
          while(groupIterator.hasNext())
          {
            String group= (String)groupIterator.next();
            int[] vals= (int[])dayHM.get(group);
            if(vals != null)
            {
              // Only the first value, occupied cages in shared racks, is shown. A group with no
              // entry that day gets an empty cell.
              msb.append(vals[0]).append("\t");
            }
            else
              msb.append("\t");
          }
        }
        msb.append("\n");
      }
      ClipboardObject.manageCopy(null, msb.toString());
      Alert.showAlert(Babel.get("DATAINCLIPBOARD"), true);
    }
  }

  /**
   * Builds the src1_ and src2_ lines for one day from every group's current cages, then appends
   * them to the files of that day's year.
   */
  private static void makeReport(boolean isMidnight)
  {
    MyDate md= new MyDate(new GregorianCalendar());
    // The midnight run stamps the line with the previous day, the one that has just ended.
    if(isMidnight)
      md= new MyDate(md.getTage()-1);
    StringBuilder scr1SB= new StringBuilder();
    scr1SB.append(md.getTage()).append("|");

    StringBuilder scr2SB= new StringBuilder();
    scr2SB.append(md.getTage()).append("|");
    StringBuilder keySB= new StringBuilder();
    HashMap valuesByKey= new HashMap();

    String defaultName= Base64Manager.encodeBase64("?");//hiermit es nicht von jedem Objekt neu gemacht werden muss

    Enumeration groupNames= DataLayer.cvDataLayer.getAllGroupnames(true);
    while(groupNames.hasMoreElements())
    {
      // SRC1 per group: occupied,total in shared racks, then occupied,total elsewhere
      String group= (String)groupNames.nextElement();
      // The "service" and "null" groups are left out of the counts.
      if(group.equals("service") || group.equals("null"))
        continue;
      String groupName64= Base64Manager.encodeBase64(group);
      scr1SB.append(Base64Manager.encodeBase64(group)).append(";");
      int totalS= 0;
      int filledS= 0;
      int totalX= 0;
      int filledX= 0;
      Vector aktCages= ObjectStore.getActualObjects(2, group);
      Iterator cageIterator= aktCages.iterator();
      while(cageIterator.hasNext())
      {
        Cage cage= (Cage)cageIterator.next();
        // Counts are taken on the super cage when there is one.
        cage= cage.getSuperCageIfThere();
        boolean inService= false;
        Rack rack= cage.getRack();
        // A rack shared with other groups puts the cage in the S counts and the src2_ key. Every
        // other cage, including one without a rack, goes to the X counts.
        if(rack != null && rack.isSharedWithOtherGroups())
          inService= true;

        // SRC2 key for shared cages: group, rack, room and service building (all Base64)
        String rackName64= defaultName;
        String roomName64= defaultName;
        String buildingName64= defaultName;

        if(rack != null && inService)
        {
          rackName64= Base64Manager.encodeBase64(rack.getBrowseNameWITHOUTServicePrefix());
          Room room= rack.getRoom();
          if(room != null)
          {
            roomName64= Base64Manager.encodeBase64(room.getBrowseNameWITHOUTServicePrefix());
            // The building name is read from the service group's copy of the room, and only when
            // the room is shared.
            if(room.isSharedWithOtherGroups())
            {
              Room serviceRoom= (Room)room.getServiceGroupObject(null);
              if(serviceRoom != null)
              {
                Building serviceBuilding= serviceRoom.getBuilding();
                if(serviceBuilding != null)
                {
                  buildingName64= Base64Manager.encodeBase64(serviceBuilding.getBrowseNameWITHOUTServicePrefix());
                }
              }
            }
          }
        }

        boolean hasMice= false;
        Visit[] visits= (Visit[])cage.get("CAG_VISIT");
        if(visits != null)
        {
          // A cage counts as occupied when any of its visits has no end date. The loop stops at
          // the first such visit.
          for(int i= 0; i < visits.length && !hasMice; i++)
          {
            if(visits[i].ivEndDate == null)
              hasMice= true;
          }
        }
        if(inService)
        {
          totalS++;
          if(hasMice)
            filledS++;
        }
        else
        {
          totalX++;
          if(hasMice)
            filledX++;
        }
        if(inService)
        {
          keySB.setLength(0);
          keySB.append(groupName64).append(" ").
              append(rackName64).
              append(" ").
              append(roomName64).
              append(" ").
              append(buildingName64);
          String key= keySB.toString();
          // Per key, x counts occupied cages and y counts empty ones, so the src2_ pair is
          // occupied,empty. In src1_ the pair is occupied,total.
          Point p= (Point)valuesByKey.get(keySB.toString());
          if(p == null)
          {
            p= new Point(0, 0);
            valuesByKey.put(key, p);
          }
          if(hasMice)
            p.x++;
          else
            p.y++;
        }
      }
      // E.g. 3 occupied of 10 shared cages and 1 of 4 others writes G;3,10,1,4| for that group.
      scr1SB.append(filledS).append(",").append(totalS).append(",").append(filledX).append(",").append(totalX).append("|");
    }
    scr1SB.append("\n");

    // HashMap iteration gives src2_ keys in no fixed order.
    Iterator keyIterator= valuesByKey.keySet().iterator();
    while(keyIterator.hasNext())
    {
      String key= (String)keyIterator.next();
      Point p= (Point)valuesByKey.get(key);
      scr2SB.append(key).append(";").append(p.x).append(",").append(p.y).append("|");
    }
    scr2SB.append("\n");

    String dir= GroupFileManager.getReportsDir("service");
    FileManager.prepareDirs(dir);
    // Each run appends one line per file and never replaces an earlier one, so two runs stamped
    // with the same day leave two lines for that day.
    FileManager.appendStringToServerFile(dir+"/"+SonderReportCecad.FILE_PREF_SRC_1+md.ivJahr+".txt", scr1SB.toString());
    FileManager.appendStringToServerFile(dir+"/"+SonderReportCecad.FILE_PREF_SRC_2+md.ivJahr+".txt", scr2SB.toString());
  }

  public static boolean handleRequest(ObjectRequest request)
  {
    return handleRequest(request, FILE_PREF_SRC_1);
  }

  /**
   * Expects an int[] of length 3 whose elements 1 and 2 are the start and end day. Anything else
   * returns false and leaves the request untouched.
   */
  public static boolean handleRequest(ObjectRequest request, String filePrefix)
  {
    if(request.ivObject instanceof int[])
    {
      int[] limArr= (int[])request.ivObject;
      if(limArr.length == 3)
      {
        String dir= GroupFileManager.getReportsDir("service");
        String path;
        StringBuilder msb= new StringBuilder();
        int startDay= limArr[1];
        int endDay= limArr[2];
        int sJahr= new MyDate(startDay).ivJahr;
        int eJahr= new MyDate(endDay).ivJahr;
        // Reads one file per year from the start day's year to the end day's year, skipping years
        // without a file.
        for(int jahr= sJahr; jahr <= eJahr; jahr++)
        {
          path= dir+"/"+filePrefix+jahr+".txt";
          if(new File(path).exists())
          {
            try
            {
              BufferedReader lnr= new BufferedReader(new FileReader(path));
              String line= lnr.readLine();
              while(line != null)
              {
                if(line.length() != 0)
                {
                  int ind= line.indexOf("|");
                  if(ind != -1)
                  {
                    int tag= Integer.parseInt(line.substring(0, ind));
                    // The range is inclusive at both ends. Lines without "|" are skipped, and the
                    // stored line text is returned unchanged.
                    if(tag >= startDay && tag <= endDay)
                      msb.append(line).append("\n");
                  }
                }
                line= lnr.readLine();
              }
              lnr.close();
              lnr= null;
            }
            catch(Throwable e)
            {
              Log.error("Problem while generating Sonderreport", e, SonderReportCecad.class);
            }
          }
        }
        // The matching lines, possibly empty, replace the request object as the reply.
        request.ivObject= msb.toString();
        return true;

      }
    }
    return false;
  }
}
