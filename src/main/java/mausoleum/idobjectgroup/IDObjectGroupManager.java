/*
 * Singleton manager for IDObjectGroup objects that keeps two static caches keyed by identifier
 * string: cohorts (subtype 2) and owner groups (subtype 1). The constructor seeds both caches from
 * every group. notifyConsumers updates them and refreshes any open cohort or owner-group table
 * before passing the object on. init must run before the static helpers, which go through
 * cvInstance, and exit clears the caches and disposes the instance. On the client, inserted owner
 * groups trigger a recalculation of cage colours when the cage display mode is 2.
 */
package mausoleum.idobjectgroup;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.CageManager;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.objectstore.AftermathObject;
import mausoleum.rack.frame.RackOverview;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.TableFrameMouse;

public class IDObjectGroupManager extends ObjectManager{



 /**
  * Null until init and reset by exit; static helpers dereference it, so calling them outside that
  * window throws NullPointerException.
  */
 public static IDObjectGroupManager cvInstance = null;


 /**
  * Repeated calls keep the existing instance.
  */
 public static void init(){
  if( cvInstance == null ){
   cvInstance = new IDObjectGroupManager();
  }
 }



 public static void exit(){
  // The caches are cleared so a later init rebuilds them through distribute rather than keeping
  // stale objects.
  COHORTS.clear();
  OWNER_GROUPS.clear();
  cvInstance.dispose();
  cvInstance = null;
 }



 /**
  * Does not filter on alive or visible state; an object without IDO_SUBTYP counts as subtype 0.
  */
 public static Vector getActualObjectsOfType( final String group, final int type ){
  final Vector res = new Vector();
  final Enumeration en = cvInstance.getActualObjectEnumeration( group );
  IDObjectGroup iog;
  while( en.hasMoreElements() ){
   iog = (IDObjectGroup)en.nextElement();
   if( iog.getInt( "IDO_SUBTYP", 0 ) == type ){
    res.add( iog );
   }
  }
  return res;
 }




 /**
  * Only object type 20 depends on a live owner group (subtype 1) in the group; every other type
  * returns true.
  */
 public static boolean ownerGruppenDaOderUninteressant( final int objectType, final String commonGroup ){
  boolean gruppenDaOderUninteressant = true;
  if( objectType == 20 ){
   //Typ 1 ist ein Owner
   gruppenDaOderUninteressant = cvInstance.hasActiveObjects( commonGroup, 1 );
  }
  return gruppenDaOderUninteressant;
 }




 private IDObjectGroupManager(){
  super( 19 );
  // Runs after the base constructor so the base enumeration is available, and fills both caches
  // from objects in every group.
  distribute();
 }




 public void notifyConsumers( final IDObject iob ){
  if( iob instanceof IDObjectGroup ){
   final IDObjectGroup iog = (IDObjectGroup)iob;
   int subtyp = iog.getInt( "IDO_SUBTYP", 0 );
   // A later object with the same identifier replaces the cached one.
   if( subtyp == 2 ){ //ist Cohort
    COHORTS.put( iog.getIdentifierString(), iog );
    if( TableFrameMouse.cvCohorts != null ) TableFrameMouse.cvCohorts.ivModel.fillMainTable();
   }
   else if( subtyp == 1 ){ //ist ownerGroup
    OWNER_GROUPS.put( iog.getIdentifierString(), iog );
    // The owner-group table is looked up in MAIN_TABLES under key 20 and is refreshed only if it
    // is open.
    final MausoleumTable mt = (MausoleumTable)MausoleumTableFrame.MAIN_TABLES.get( new Integer( 20 ) );
    if( mt != null ) mt.ivModel.fillMainTable();
   }
  }
  // Called for every object, including subtypes that are not cached.
  super.notifyConsumers( iob );
 }



 /**
  * Shared across all groups; entries are removed only by exit.
  */
 private final static HashMap COHORTS = new HashMap();
 private final static HashMap OWNER_GROUPS = new HashMap();




 private void distribute(){
  int subtyp;
  IDObjectGroup iog;
  Enumeration en = getActualObjectEnumerationAllGroups();
  while( en.hasMoreElements() ){
   iog = (IDObjectGroup)en.nextElement();
   subtyp = iog.getInt( "IDO_SUBTYP", 0 );
   if( subtyp == 2 ) COHORTS.put( iog.getIdentifierString(), iog );
   else if( subtyp == 1 ) OWNER_GROUPS.put( iog.getIdentifierString(), iog );
  }
 }





 public Vector getAllCohorts(){
  final Vector erg = new Vector();
  // Returns a new Vector, so callers can change it without affecting the cache; it includes
  // objects whatever their alive or visible state.
  erg.addAll( COHORTS.values() );
  return erg;
 }




 public Vector getAllOwnerGroups(){
  final Vector erg = new Vector();
  erg.addAll( OWNER_GROUPS.values() );
  return erg;
 }





 /** prueft, ob es in der Gruppe ein lebendes, sichtbares Objekt des Subtyps gibt */
 public boolean hasActiveObjects( final String group, final int subtype ){
  Enumeration en = getActualObjectEnumeration( group );
  IDObjectGroup iog;
  while( en.hasMoreElements() ){
   iog = (IDObjectGroup)en.nextElement();
   if( iog.isAliveAndVisible() ){
    if( iog.getInt( "IDO_SUBTYP", 0 ) == subtype ){
     return true;
    }
   }
  }
  return false;
 }



 /**
  * Uses the same filter as hasActiveObjects but collects every match instead of stopping at the
  * first.
  */
 public Vector getActiveObjects( final String group, final int subtype ){
  final Vector erg = new Vector();
  Enumeration en = getActualObjectEnumeration( group );
  IDObjectGroup iog;
  while( en.hasMoreElements() ){
   iog = (IDObjectGroup)en.nextElement();
   if( iog.isAliveAndVisible() ){
    if( iog.getInt( "IDO_SUBTYP", 0 ) == subtype ){
     erg.add( iog );
    }
   }
  }
  return erg;
 }





 public void performObjectInsertionAftermath( final ObjectRequest or, final Vector sentObjects, final AftermathObject requestAftermath ){
  // The base aftermath runs first; the rest applies only on an initialized client and only to
  // inserted IDObjectGroup instances.
  super.performObjectInsertionAftermath( or, sentObjects, requestAftermath );
  if( ProcessDefinition.isClient() ){
   if( MausoleumClient.cvManagerInitialized ){
    if( sentObjects != null && !sentObjects.isEmpty() ){
     Object sentObject;
     int subtyp;
     IDObjectGroup iog;
     HashSet groupsOfCohorts = new HashSet();
     HashSet groupsOfOwnerGroups = new HashSet();
     Iterator iter = sentObjects.iterator();
     while( iter.hasNext() ){
      sentObject = iter.next();
      if( sentObject instanceof IDObjectGroup ){
       iog = (IDObjectGroup)sentObject;
       subtyp = iog.getInt( "IDO_SUBTYP", 0 );
       // The sets hold each affected group once, however many groups of that subtype were
       // inserted.
       if( subtyp == 2 ) groupsOfCohorts.add( iog.getGroup() );
       if( subtyp == 1 ) groupsOfOwnerGroups.add( iog.getGroup() );
      }
     }

     if( !groupsOfOwnerGroups.isEmpty() ){
      // Kaefigfarben nach Inhabergruppe neu berechnen
      if( DefaultManager.getCageDisplayMode() == 2 ){
       String group;
       iter = groupsOfOwnerGroups.iterator();
       while( iter.hasNext() ){
        group = (String)iter.next();
        // Colours are recalculated for each group that received an owner group.
        CageManager.prepareSingleColorsOfAllCages( 2, group );
       }
       // The redraw and the colour-mode notice happen once, after all groups are processed.
       requestAftermath.redrawRackFrame();
       RackOverview.cageColorModeChanged();
      }
     }
    }
   }
  }
 }






}
