/*
 * Finds the cage mates of a mouse from its visit records. collectCages gathers the cages the mouse
 * visited, and collectMice gathers the mice that visited those cages. getCagePals takes one visit
 * and a mouse map, lists the other mice whose visits to that cage overlap it in time, and can
 * record each overlap as a day range per partner ID. getOverlapInDays does the interval test and
 * the day conversion.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.ObjectStore;

import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

public abstract class VisitReport
{

  
  /**
   * Each distinct cage ID from the mouse's visits is fetched once, in a single ObjectStore call
   * within the mouse's group, and the result is keyed by the cage's IDO_ID. A null mouse or one
   * without visits gives an empty map.
   */
  public static HashMap collectCages ( Mouse mouse )
  {
    HashMap neededCages = new HashMap();
    if ( mouse != null )
    {
      HashSet cageIdHash = new HashSet();
      Long cageID;
      Visit[] visArr = (Visit[]) mouse.get ( "MOS_VISIT" );
      if ( visArr != null )
      {
        for ( int vi = 0; vi < visArr.length; vi++ )
          cageIdHash.add ( new Long ( visArr[vi].ivCageID ) );
      }
      if ( !cageIdHash.isEmpty() )
      {  
        long[] wantedCages = new long[ cageIdHash.size() ];
        Iterator iter = cageIdHash.iterator();
        int pos = 0;
        while ( iter.hasNext() )
        {  
          cageID = (Long) iter.next();
          wantedCages[pos++] = cageID.longValue();
        }
        Cage c;
        Vector receievedCages = ObjectStore.getObjects (
          2, wantedCages, mouse.getGroup() );
        if ( receievedCages != null )
        {  
          for ( int i = 0; i < receievedCages.size(); i++ )
          {
            c = (Cage) receievedCages.elementAt(i);
            neededCages.put ( c.get ( "IDO_ID" ), c ); 
          }                                    
        }
      }   
    }
    return neededCages;
  } 
  
  
  
  
  
  
  /**
   * Gathers the distinct mouse IDs from all visits of the given cages, fetches them in one call
   * within the group and keys them by IDO_ID.
   */
  public static HashMap collectMice ( HashMap cages, String group )
  {
    HashMap mice = new HashMap();
    if ( cages != null && !cages.isEmpty() )
    {  
      HashSet mouseIdHash = new HashSet();
      Cage c; Visit[] visarr;
      for ( Iterator iter = cages.values().iterator(); iter.hasNext(); )
      {
        c = (Cage) iter.next();
        visarr = (Visit[]) c.get ( "CAG_VISIT" );
        for ( int i = 0; i < visarr.length; i++ )
          mouseIdHash.add ( new Long ( visarr[i].ivMouseID ) );
      }
      if ( !mouseIdHash.isEmpty() )
      {  
        long[] wantedMice = new long[ mouseIdHash.size() ];
        Iterator iter = mouseIdHash.iterator();
        Long mouseID; int pos = 0;
        while ( iter.hasNext() )
        {  
          mouseID = (Long) iter.next();
          wantedMice[pos++] = mouseID.longValue();
        }
        Mouse m;
        Vector receivedMice = ObjectStore.getObjects (
          1, wantedMice, group );
        if ( receivedMice != null )
        {  
          for ( int i = 0; i < receivedMice.size(); i++ )
          {
            m = (Mouse) receivedMice.elementAt(i);
            mice.put ( m.get ( "IDO_ID" ), m ); 
          }    
        }
      }
    }
    return mice;
  }   
  
  
  
  
  
  
  
  
  
  
  
  
  // Damit gleichzeitig feststeht, WANN die Begegnungen statthatten,
  // sieht die HashMap meetingsByPartnerID (Indizierung: ID des Partners)
  // so aus, dass sie als Value ein Array von Point-Objekten beeinhaltet,
  // die die entsprechenden Zeiträume beinhalten.
  public static Vector getCagePals ( Cage cage, Mouse maus, Visit visit,
                                     HashMap allMice,
                                     HashMap meetingsByPartnerID )
  {
    // Each overlapping partner enters the vector at most once, looked up in allMice by Long mouse
    // ID. A partner missing from allMice is left out of the vector but its meetings are still
    // recorded. A null cage gives an empty vector; otherwise maus and visit must be non-null.
    Vector mausSammler = new Vector();
    if ( cage != null )
    {
      long myMouseId = maus.getID();
      HashSet collectedMiceIds = new HashSet();
      Visit[] cageVisits = (Visit[]) cage.get ( "CAG_VISIT" );
      if ( cageVisits != null )
      {  
        // These extreme defaults match the open-end checks in getOverlapInDays.
        long startMillis = visit.getStart ( Long.MIN_VALUE );
        long endMillis = visit.getEnd ( Long.MAX_VALUE );
        for ( int i = 0; i < cageVisits.length; i++ )
        {
          if ( cageVisits[i].ivMouseID != myMouseId )
          {  
            Point p = VisitReport.getOverlapInDays (
              cageVisits[i], startMillis, endMillis );
            if ( p != null )
            {
              VisitReport.addVisit ( cageVisits[i], mausSammler, myMouseId,
               collectedMiceIds, allMice );
              if ( meetingsByPartnerID != null )
              {      
                Long key = new Long ( cageVisits[i].ivMouseID );
                Point[] marr = (Point[]) meetingsByPartnerID.get ( key );
                if ( marr != null )
                {
                  // Each further meeting with the same partner copies the array into one a slot
                  // longer, keeping the order of the cage's visits.
                  Point[] parr = new Point [ marr.length + 1 ];
                  for ( int j = 0; j < marr.length; j++ ) parr[j] = marr[j];
                  parr [ parr.length - 1 ] = p;
                  meetingsByPartnerID.put ( key, parr );
                }
                else
                  meetingsByPartnerID.put ( key, new Point[] { p } );
                 
              } // if ( meetingsByPartnerID != null )
            } // if ( p != null )
          } // if ( cageVisits[i].ivMouseID != myMouseId )
        } // for ( int i = 0; i < cageVisits.length; i++ )
      }
    }
    return mausSammler;
  }
  
  
  /**
   * Returns null when the intersection is empty or a single instant. Days are milliseconds divided
   * by 86,400,000 and truncated, so 200,000,000 ms gives day 2. An open start gives
   * Integer.MIN_VALUE.
   */
  public static Point getOverlapInDays ( Visit tVis,
                                         long startMillis, long endMillis )
  {
     long tSM = tVis.getStart ( Long.MIN_VALUE );
     long tEM = tVis.getEnd ( Long.MAX_VALUE );

      long vorneM, hintenM;
      vorneM = ( tSM > startMillis ? tSM : startMillis );
      hintenM = ( tEM < endMillis ? tEM : endMillis );
  
      if ( vorneM < hintenM )
      {
        int sd = ( vorneM == Long.MIN_VALUE ) ?
                   Integer.MIN_VALUE :
                   (int)( vorneM / (24 * 3600 * 1000) );
        int ed = ( hintenM == Long.MAX_VALUE ) ?
                   Integer.MIN_VALUE :
                   (int)( hintenM / (24 * 3600 * 1000) );
        return new Point ( sd, ed );
      }
      else
        return null;
  }    
   
  
  
  

  /**
   * The ID is marked as seen even when allMice lacks the mouse.
   */
  private static void addVisit ( Visit visit, Vector mouseVec, long myMouseID,
    HashSet collectedMiceIds, HashMap allMice )
  {
    if ( visit.ivMouseID != myMouseID )
    {
      Long key = new Long ( visit.ivMouseID );
      if ( !collectedMiceIds.contains ( key ) )
      {
        collectedMiceIds.add ( key );
        Mouse m = (Mouse) allMice.get ( key );
        if ( m != null )
          mouseVec.addElement ( m );
      }
    }
  }
}
