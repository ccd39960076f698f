/*
 * Records one mouse's stay in one cage as a visit with a start and end date and a start and end
 * mode, and offers static searches over arrays or Vectors of visits. The searches pick visits by
 * mouse, cage and open state, or by exact start or end millisecond. The overlap checks compare
 * visits by day number: a missing date counts as now, and the start is moved earlier by a
 * tolerance. Instances are written and read field by field through Externalizable, and the two
 * methods must keep the same field order.
 */
package mausoleum.visit;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.LongPunkt;

public class Visit implements Externalizable{

  static final long serialVersionUID = -8717671986526504937L;
  public static final int NEVER_HAPPENED = -1;
  public static final int UNDEFINED = 0;
  public static final int BIRTH = 1;
  public static final int TRANSFER = 2;
  public static final int IMPORT = 3;
  public static final int DEATH = 4;
  public static final int SACRIFICE = 5;
  public static final int EXPORT = 6;
  public static final int TRANSFER_FROM_MATING = 7;
  public static final int REMOVAL = 8;
  public static final int GROUP_TRANSFER = 9;
  public static final int DIGITAL_NIRVANA = 10;
  public static final int BIRTH_FROM_EMBRYO_TRANSFER = 11;
  
  //keep up-to-date!!!
  public static final int [] MODI = {UNDEFINED, BIRTH, TRANSFER, TRANSFER_FROM_MATING,IMPORT,DEATH, SACRIFICE, EXPORT, REMOVAL, GROUP_TRANSFER, DIGITAL_NIRVANA, BIRTH_FROM_EMBRYO_TRANSFER};
  public static final String [] MODI_BABELS = {"UNDEFINED","BYBIRTH","BYTRANSFER", "BYTRANSFER", "BYIMPORT", "BYDEATH", "BYSACRIFICE", "BYEXPORT", "BYREMOVAL", "BYGROUPTRANSFER", "BYDIGITALNIRVANA", "BYBIRTHFROMEMBRYOTRANSFER"};

  /**
   * A zero cage or mouse ID makes the search methods taking IDs return null at once.
   */
  public long ivCageID = 0;
  public long ivMouseID = 0;
  public Date ivStartDate = null;
  /**
   * Null means the visit is still open; see isUnfinished.
   */
  public Date ivEndDate = null;
  public int ivStartMode = 0;
  public int ivEndMode = 0;
  
  
  /**
   * Keeps the open visit of this mouse in this cage with the greatest start millis. The strict
   * greater-than means that on equal starts the earlier array entry wins, and visits without a
   * start date are never chosen.
   */
  public static Visit findLatestUnfinishedVisit(Visit [] visitArray, long mouseID, long cageID) {
    Visit res = null;
    long lastStartMillis = Long.MIN_VALUE;
    if (visitArray==null || visitArray.length==0) return res;
    if (mouseID==0 || cageID==0) return res;
    for (int i=0; i<visitArray.length; i++) {
      if (visitArray[i].ivEndDate==null ) {
        if (visitArray[i].ivMouseID==mouseID) {
          if (visitArray[i].ivCageID==cageID) {
            if (visitArray[i].ivStartDate!=null) {
              long vsdm = visitArray[i].ivStartDate.getTime();
              if (vsdm>lastStartMillis) {
                lastStartMillis=vsdm;
                res=visitArray[i];
              }
            }
          }
        }
      }
    }
    return res;
  }
  
  
  
  /** schnappt sich die zeitlich letzte unfertige Visit irgendwie irgendwo **/ 
  public static Visit findLatestUnfinishedVisit(Visit [] visits) {
    Visit res = null;
    if (visits==null) return res;
    long start = Long.MIN_VALUE;
    for (int i=0; i<visits.length; i++) {
      if (visits[i].ivEndDate==null) {
        if (visits[i].ivStartDate!=null) {
          long vmillis = visits[i].ivStartDate.getTime();
          if(vmillis>start) {
            start = vmillis;
            res = visits[i];
          }
        }
      }
    }
    return res;
  }
  
  /**
   * Keeps array order and returns the same objects, not copies.
   */
  public static Vector collectUnfinishedVisits(Visit [] arr) {
    Vector res = new Vector();
    for (int i=0; i<arr.length; i++) {
      if (arr[i].ivEndDate==null) res.add(arr[i]);
    }
    return res;
  }

  
  /**
   * Matching goes through equals, so dates only need to agree to the whole second; the array's
   * element is returned, not the model.
   */
  public static Visit findExtactlyThisVisit(Visit [] arr, Visit model) {
    if (arr==null) return null;
    if (model==null) return null;
    for (int i=0; i<arr.length; i++) {
      if (model.equals(arr[i])) return arr[i];
    }
    return null;
  }


  /** schnappt sich den zeitlich letzten Start irgendwie irgendwo **/ 
  public static Visit findlastVisit(Visit [] visitArray, long mouseID, long cageID) {
    Visit res = null;
    long lastStartMillis = Long.MIN_VALUE;
    if (visitArray==null || visitArray.length==0) return res;
    if (mouseID==0 || cageID==0) return res;
    for (int i=0; i<visitArray.length; i++) {
      if (visitArray[i].ivMouseID==mouseID) {
        if (visitArray[i].ivCageID==cageID) {
          if (visitArray[i].ivStartDate!=null) {
            long vsdm = visitArray[i].ivStartDate.getTime();
            if (vsdm>lastStartMillis) {
              lastStartMillis=vsdm;
              res=visitArray[i];
            }
          }
        }
      }
    }
    return res;
  }

  /** schnappt sich den zeitlich ersten Start irgendwie irgendwo **/ 
  public static Visit findFirstVisit(Visit [] visitArray, long mouseID, long cageID) {
    Visit res = null;
    long firstStartMillis = Long.MAX_VALUE;
    if (visitArray==null || visitArray.length==0) return res;
    if (mouseID==0 || cageID==0) return res;
    for (int i=0; i<visitArray.length; i++) {
      if (visitArray[i].ivMouseID==mouseID) {
        if (visitArray[i].ivCageID==cageID) {
          if (visitArray[i].ivStartDate!=null) {
            long vsdm = visitArray[i].ivStartDate.getTime();
            if (vsdm<firstStartMillis) {
              firstStartMillis=vsdm;
              res=visitArray[i];
            }
          }
        }
      }
    }
    return res;
  }

  
  /** siehe findLatestUnfinishedVisit() **/ 
  public static Visit findLastStartedUnfinishedVisit(Visit [] visitArray, long mouseID, long cageID) {
    if (visitArray==null || visitArray.length==0) return null;
    if (mouseID==0 || cageID==0) return null;
    Visit lastStartedVisit = null;
    Vector candidates = new Vector();
    //finde alle zeitlich offenen Visits
    for (int i=0; i<visitArray.length; i++) {
      if (visitArray[i].ivEndDate==null) {
        candidates.add(visitArray[i]);
      }
    }
    if (candidates.isEmpty()) return null;
    long lastStartMillis = Long.MIN_VALUE;
    Iterator iter = candidates.iterator();
    while (iter.hasNext()) {
      Visit visit = (Visit) iter.next();
      if (visit.ivMouseID!=mouseID) continue;
      if (visit.ivCageID!=cageID) continue;
      if (visit.ivStartDate==null) continue;
      long vsdm = visit.ivStartDate.getTime();
      if (vsdm>lastStartMillis) {
        lastStartMillis=vsdm;
        lastStartedVisit = visit;
      }
    }
    return lastStartedVisit;
  }
  
  
  /**
   * Returns the first visit in this cage whose end date is exactly at millis; the mouse ID is not
   * checked.
   */
  public static Visit findEndingVisitInMouse(Visit [] arr, long cageID, long millis) {
    if (arr==null) return null;
    for (int i=0; i<arr.length; i++) {
      if (arr[i].ivCageID!=cageID) continue;
      if (arr[i].ivEndDate!=null && arr[i].ivEndDate.getTime()==millis) return arr[i];
    }
    return null;
  }
  

  /**
   * Collects every visit whose start is exactly millis, to the millisecond.
   */
  public static Vector findStartingVisits(Visit [] arr, long millis) {
    Vector v = new Vector();
    if (arr==null) return v;
    for (int i=0; i<arr.length; i++) {
      if (arr[i].ivStartDate.getTime()==millis) {
        v.add(arr[i]);
      }
    }
    return v;
  }
  
  
  /**
   * Hands the mode, the parallel MODI and MODI_BABELS arrays and the translated "UNDEFINED" key as
   * fallback to StringHelper.getStringForInt.
   */
  public static String translateMode(int mode) {
    return StringHelper.getStringForInt(mode, MODI, MODI_BABELS, true, Babel.get("UNDEFINED"));
  }
  

  public static Date findLatestStartDate(Vector visits) {
    if(visits==null || visits.isEmpty()) return null;
    // Starting at 0 means start dates at or before the epoch are never taken; if no start date is
    // positive, null is returned.
    long max = 0;
    Visit v;
    long l;
    for (int i=0;i<visits.size(); i++) {
      v = (Visit) visits.elementAt(i);
      if(v.ivStartDate!=null) {
        l = v.ivStartDate.getTime();
        if(l>max) max = l;
      }
    }
    if(max==0) return null;
    else return new Date (max);
  }


  /**
   * Goes through enlargeVisitArray, so the earlier entries in the result are copies of the given
   * visits; only the appended visit is the caller's own object.
   */
  public static Visit [] addVisitToArray(Visit [] visitArray, Visit visit) {
    Visit [] res = enlargeVisitArray(visitArray, 1);
    res[res.length-1] = visit;
    return res;
  }


  /**
   * Copies each old entry with the copy constructor into a longer array; the extra anzahl slots
   * stay null. A null array with anzahl 0 yields null.
   */
  public static Visit [] enlargeVisitArray(Visit [] visitArray, int anzahl){
    if(visitArray==null) {
      if(anzahl==0) return null;
      else return new Visit [anzahl];
    }
    Visit neu [] = new Visit [visitArray.length+anzahl];
    for(int i=0; i<visitArray.length; i++) {
      neu [i] = new Visit(visitArray[i]);
    }
    return neu;
  }

  
  /** liefert die Visits aus checkVisits, die mit irgendeinem der masterVisits überlappen. **/
  public static Vector getOverlapVisits(Vector masterVisits, Vector checkVisits, int toleranzTage) {
    Vector erg = new Vector();
    Iterator iter = checkVisits.iterator();
    while (iter.hasNext()) {
      Visit visit = (Visit) iter.next();
      if (isThereAnyOverlap(visit, masterVisits, toleranzTage)) erg.add(visit);
    }
    return erg;
  }
  
  
  /**
   * Compares the single master visit against each array entry; a null or empty array gives an
   * empty Vector.
   */
  public static Vector getOverlapVisits(Visit masterVisit, Visit [] checkVisits, int toleranzTage) {
    Vector erg = new Vector();
    if(checkVisits==null || checkVisits.length==0) return erg;
    for(int i=0 ; i<checkVisits.length; i++) {
      if(areTheyOverlapping(masterVisit, checkVisits [i], toleranzTage)) erg.add(checkVisits [i]);
    }
    return erg;
  }


  /**
   * Stops at the first master visit that overlaps.
   */
  public static boolean isThereAnyOverlap(Visit visit, Vector masterVisits, int toleranzTage) {
    Iterator iterator = masterVisits.iterator();
    while (iterator.hasNext()) {
      Visit masterVisit = (Visit) iterator.next();
      if (areTheyOverlapping(visit, masterVisit, toleranzTage)) return true;
    } 
    return false;
  }


  /**
   * Only visits of different mice in the same cage can overlap. Example: vis1 days 10 to 20 and
   * vis2 days 22 to 30 with tolerance 3 give starts 7 and 19; 19 lies within 7..20, so this
   * returns true.
   */
  public static boolean areTheyOverlapping(Visit vis1, Visit vis2, int toleranzTage) {
    if (vis1==null || vis2==null) return false;
    if (vis1.ivMouseID!=vis2.ivMouseID && vis1.ivCageID==vis2.ivCageID) {
      // Missing start or end dates are replaced by the current time, so an open visit reaches up
      // to today.
      long jetzt = System.currentTimeMillis();
      int startTag1 = MyDate.getTage(getMillis(vis1.ivStartDate, jetzt)) -toleranzTage;
      int startTag2 = MyDate.getTage(getMillis(vis2.ivStartDate, jetzt)) -toleranzTage;
      int endTag1 = MyDate.getTage(getMillis(vis1.ivEndDate, jetzt));
      int endTag2 = MyDate.getTage(getMillis(vis2.ivEndDate, jetzt));
      if (
        (startTag2>=startTag1 && startTag2<=endTag1)
        || (endTag2>=startTag1 && endTag2<=endTag1)
        || (startTag1>=startTag2 && startTag1<=endTag2)
        || (endTag1>=startTag2 && endTag1<=endTag2)) {
            return true;
      }
    }
    return false;
  }
  
  /** liefert den früheren der beiden End-Tage bei Überlappung, sonst defVal **/ 
  public static int getEndOfOverlap(Visit vis1, Visit vis2, int toleranzTage, int defVal) {
    if (vis1==null || vis2==null) return defVal;
    if (vis1.ivMouseID!=vis2.ivMouseID && vis1.ivCageID==vis2.ivCageID) {
      long jetzt = System.currentTimeMillis();
      int startTag1 = MyDate.getTage(getMillis(vis1.ivStartDate, jetzt)) -toleranzTage;
      int startTag2 = MyDate.getTage(getMillis(vis2.ivStartDate, jetzt)) -toleranzTage;
      int endTag1 = MyDate.getTage(getMillis(vis1.ivEndDate, jetzt));
      int endTag2 = MyDate.getTage(getMillis(vis2.ivEndDate, jetzt));
      if (
        (startTag2>=startTag1 && startTag2<=endTag1)
        || (endTag2>=startTag1 && endTag2<=endTag1)
        || (startTag1>=startTag2 && startTag1<=endTag2)
        || (endTag1>=startTag2 && endTag1<=endTag2)) {
            return endTag1<endTag2?endTag1:endTag2;
      }
    }
    return defVal;
  }

  private static long getMillis(Date d, long defVal) {
    if (d!=null) return d.getTime(); else return defVal;
  }
  
  
  
  public Visit() {
  }
  

  public Visit (long cageID, long mouseID, Date startDate, int startMode) {
    this.ivCageID = cageID;
    this.ivMouseID = mouseID;
    this.ivStartDate = startDate;
    this.ivEndDate = null;
    this.ivStartMode = startMode;
    this.ivEndMode = UNDEFINED;
  }
  

  public Visit (Visit model) {
    this.ivCageID = model.ivCageID;
    this.ivMouseID = model.ivMouseID;
    if (model.ivStartDate!=null) this.ivStartDate = new Date(model.ivStartDate.getTime());
    else this.ivStartDate = null;
    if (model.ivEndDate!=null) this.ivEndDate = new Date(model.ivEndDate.getTime());
    else this.ivEndDate = null;
    this.ivStartMode = model.ivStartMode;
    this.ivEndMode = model.ivEndMode;
  }
  
  
  /**
   * Keeps the model's IDs and modes but always sets both dates from the given millis, so the
   * result is never open.
   */
  public Visit (Visit model, long start, long end) {
    this.ivCageID = model.ivCageID;
    this.ivMouseID = model.ivMouseID;
    this.ivStartMode = model.ivStartMode;
    this.ivEndMode = model.ivEndMode;
    this.ivStartDate = new Date(start);
    this.ivEndDate = new Date(end);
  }
  
  
  public boolean isUnfinished() {
    if (this.ivEndDate==null) return true;
    return false;
  }
  
  
  /**
   *  @param timespan darf nicht null sein
   *  @param nullVal ersetzt die Werte, wenn entweder Start- oder EndDate null ist
   **/
  public Visit createIntersectVisit(LongPunkt timespan, long nullVal) {
    if (this.ivStartDate == null) return null;
    if (this.ivStartDate.getTime()>timespan.ivY) return null;
    if (this.ivEndDate!=null && this.ivEndDate.getTime()<timespan.ivX) return null;
    long start = getStart(nullVal);
    if (start<timespan.ivX) start=timespan.ivX;
    long end = getEnd(nullVal);
    if (end>timespan.ivY) end=timespan.ivY;
    return new Visit(this, start, end);
  }
  
  
  public long getStart(long defVal) {
    return getMillis (this.ivStartDate, defVal);
  }
  
  
  public long getEnd(long defVal) {
    return getMillis (this.ivEndDate, defVal);
  }

  
  /**
   * datum is compared in the same day numbers that MyDate.getTage returns. A missing date counts
   * as now; the window is widened by toleranzTageVorn days before and toleranzTageHinten days
   * after.
   */
  public boolean isEnclosed(int datum, int toleranzTageVorn, int toleranzTageHinten) {
    int start = MyDate.getTage(getStart(System.currentTimeMillis())) -toleranzTageVorn;
    int end = MyDate.getTage(getEnd(System.currentTimeMillis())) +toleranzTageHinten;
    if (datum>=start && datum<=end) return true;
    return false;
  }
  
  
  /**
   * IDs and modes must be equal, while dates only need to agree to the whole second through
   * compareDates.
   */
  public boolean equals(Object obj) {
    if (obj==null || (! (obj instanceof Visit))) return false;
    Visit v = (Visit) obj;
    if (this.ivCageID != v.ivCageID) return false;
    if (this.ivMouseID != v.ivMouseID) return false;
    if (this.ivStartMode != v.ivStartMode) return false;
    if (this.ivEndMode != v.ivEndMode) return false;
    if (! compareDates(this.ivStartDate, v.ivStartDate)) return false;
    if (! compareDates(this.ivEndDate, v.ivEndDate)) return false;
    return true;
  }


  private static boolean compareDates(Date d1, Date d2) {
   if (d1==null && d2==null) return true;
   if (d1==null || d2==null) return false;
   // Integer division drops the milliseconds, so 1000 ms and 1999 ms count as equal, but 999 ms
   // and 1000 ms do not.
   if (d1.getTime()/1000 == d2.getTime()/1000) return true;
   return false;
  }


  /**
   * Reads fields in exactly the order writeExternal writes them; changing either method alone
   * breaks reading stored data. Externalizable also needs the public no-argument constructor to
   * create the instance first.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    this.ivCageID=in.readLong();
    this.ivMouseID=in.readLong();
    this.ivStartDate = (Date) in.readObject();
    this.ivEndDate = (Date) in.readObject();
    this.ivStartMode = in.readInt(); 
    this.ivEndMode = in.readInt(); 
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(this.ivCageID);
    out.writeLong(this.ivMouseID);
    out.writeObject(this.ivStartDate);
    out.writeObject(this.ivEndDate);
    out.writeInt(this.ivStartMode); 
    out.writeInt(this.ivEndMode); 
  }

}
