package mausoleum.factsheets.groupreport;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.building.Building;
import mausoleum.cage.Cage;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;
import mausoleum.rack.Rack;
import mausoleum.room.Room;

public class GroupQuotaReport {
  
  /**
   * erzeuge en Stringtransport?
   * @param group
   * @return a StringTransport
   */
  public static String generateGroupQuotaReport(String group) {
    StringBuilder msb = new StringBuilder();
    // Only the server process builds the report; on any other process the result is an empty
    // string.
    if (ProcessDefinition.isServer()) {
      GQBlock gqblock = new GQBlock();
      Vector groupRacks = ObjectStore.getActualObjects(3, group); // get all Racks
      if (groupRacks != null) {
        for(Iterator iterator=groupRacks.iterator(); iterator.hasNext();) { // for each Rack
          Rack groupRack = (Rack) iterator.next(); // get the Rack
          long serviceID = groupRack.getLong("IDO_SERVID", -1L);
          // Racks without a service rack ID produce no block and therefore no transport line.
          if (serviceID != -1L) { // has valid ServiceRackID
            // One block object is reused for every rack, so it has to be reset before each rack or
            // counts would carry over from the previous one.
            gqblock.clear(); // clear the block
            Rack serviceRack = (Rack) ObjectStore.getObjectDeadOrAlive(3, serviceID, "service", null, false); // get the ServiceRack
            Room serviceRoom = (serviceRack == null)?null:(Room) ObjectStore.getObjectDeadOrAlive(10, serviceRack.getLong("RCK_ROOM", 0L), "service", null, false); // get the ServiceRoom
            Building serviceBuilding = (serviceRoom == null)?null:(Building)ObjectStore.getObjectDeadOrAlive(22, serviceRoom.getLong("ROM_BUILDING", 0L), "service", null, false); // get the ServiceBuilding
            
            gqblock.ivGroupRackID = groupRack.getID(); 
            gqblock.ivGroupRoomID = groupRack.getRoomID(-1L);
            gqblock.ivServiceBuildingID = (serviceBuilding == null)?-1L: serviceBuilding.getID(-1L);
            gqblock.ivServiceBuildingName = (serviceBuilding == null)?null: serviceBuilding.getName();
            // Quota -2 marks a missing service rack, room or building, distinct from -1, which is
            // the default passed to getQuota.
            gqblock.ivRackQuota = (serviceRack == null)?-2:serviceRack.getQuota(group,-1); 
            gqblock.ivRoomQuota = (serviceRoom == null)?-2:serviceRoom.getQuota(group,-1); 
            gqblock.ivBuildingQuota = (serviceBuilding == null)?-2:serviceBuilding.getQuota(group,-1); 
            
            // Assumes RCK_CAGES is always a long array; a null value would throw at cages.length.
            long cages[] = (long[]) groupRack.get("RCK_CAGES");
            for(int i=0; i<cages.length; i++) {
              // Only positive IDs count as cages; zero or negative entries are empty slots and are
              // skipped.
              if (cages[i] > 0L) { // is a Cage
                gqblock.ivCages ++;
                Cage cage = (Cage)ObjectStore.getObjectDeadOrAlive(2, cages[i], group, null, false); // get Cage
                if (cage != null) {
                  // A cage with no unfinished visits is counted as empty.
                  if (!cage.hasUnfinishedVisits()) { // cage is empty
                    gqblock.ivEmptyCages ++;
                  }
                  if (cage.isMatingCage()) { // is MatingCage
                    gqblock.ivMatingCages ++;
                  }
                }
              }
            }
            
            // Each rack becomes one newline-terminated transport line with ten "|"-separated
            // fields.
            gqblock.appendTransport(msb);
            
          }
        }
      }
    }
    
    return msb.toString(); // return the result
  }
  
  //====================================================================
  //============== Datentraeger ========================================
  //====================================================================
  
  /**
   * ein Datentr?ger enth?lt einen Block mit Daten
   */
  public static class GQBlock {
    public long ivGroupRackID =-1L;
    public long ivGroupRoomID =-1L;
    public long ivServiceBuildingID = -1L;
    public String ivServiceBuildingName = null;
    
    public int ivCages =0;
    public int ivEmptyCages =0;
    public int ivMatingCages=0; 
    
    public int ivRackQuota = -1;
    public int ivRoomQuota = -1;
    public int ivBuildingQuota =-1;
    
    /**
     * wandelt einen Transport zur?ck in InfoLines
     * @param transport
     * @param group
     * @return a vector with infolines
     */
    public static GQInfoLineVector generateInfoLinesFromTransport(String transport, String group) {
      GQInfoLineVector res = new GQInfoLineVector(group); // create the vector
      if (transport != null) { // got some data
        Vector lines = StringHelper.splitStringByAny(transport, "\n"); // split transport into lines
        if (lines != null) { // could be splitted ...
          GQBlock block = new GQBlock();
          for(Iterator iterator=lines.iterator(); iterator.hasNext();) { // for each line
            String line = (String) iterator.next(); // get the line
            if (line.length() != 0) { // a non-empty line
              Zeile z = new Zeile(line,'|');
              // Lines with six or fewer fields are dropped; missing later fields fall back to the
              // defaults passed to the getters.
              if (z.size()>5) { // if hat enough entries
                block.clear(); // Block leeren
                // Field order must match appendTransport exactly; reordering either side shifts
                // every later value.
                int col =0;
                block.ivGroupRackID = z.getLong(col++, -1L); 
                block.ivGroupRoomID = z.getLong(col++, -1L);
                block.ivServiceBuildingID = z.getLong(col++, -1L);
                // The building name is Base64-encoded in the transport because it may contain "|"
                // or newlines.
                block.ivServiceBuildingName = z.getStringB64(col++, null);
                
                block.ivCages = z.getInt(col++,0);
                block.ivEmptyCages = z.getInt(col++,0);
                block.ivMatingCages = z.getInt(col++,0); 
                
                block.ivRackQuota = z.getInt(col++,-1);
                block.ivRoomQuota = z.getInt(col++,-1);
                block.ivBuildingQuota = z.getInt(col++,-1);
                
                // bearbeite den Block
                GQInfoLine.handleBlock(block, group, res);
              }
            }
          } // end for each line
          return res;
        }
      }
      return res;
    }
    
    /**
     * l?sche mich
     */
    public void clear() {
      ivGroupRackID =-1L;
      ivGroupRoomID =-1L;
      ivServiceBuildingID = -1L;
      ivServiceBuildingName = null;
      
      ivCages =0;
      ivEmptyCages =0;
      ivMatingCages=0; 
      
      ivRackQuota = -1;
      ivRoomQuota = -1;
      ivBuildingQuota =-1;
    }
    
    /**
     * mach einen String draus
     * @param msb
     */
    public void appendTransport(StringBuilder msb) {
      msb.append(ivGroupRackID).append("|");
      msb.append(ivGroupRoomID).append("|");
      msb.append(ivServiceBuildingID).append("|");
      // A null name is sent as an empty field and read back as null on the receiving side.
      msb.append(((ivServiceBuildingName==null)?"":Base64Manager.encodeBase64(ivServiceBuildingName))).append("|");
      
      msb.append(ivCages).append("|");
      msb.append(ivEmptyCages).append("|");
      msb.append(ivMatingCages).append("|");
      
      msb.append(ivRackQuota).append("|");
      msb.append(ivRoomQuota).append("|");
      msb.append(ivBuildingQuota).append("\n");
    }
    
  }// end of class GQBlock
  
  /**
   * enth?lt einen Block mit Daten f?r die Anzeige
   */
  public static class GQInfoLine implements Comparable{
    
    public final static String NO_BUILDING = "GQ_NO_BUILDING"; // "(no Building)";
    public final static String NO_ROOM = "GQ_NO_ROOM"; // "(no Room)";
    public final static String NO_NAME = "GQ_NO_NAME"; // "(no Name?)";
    /**
     * Display order by type: buildings first, then rooms, then racks; types not in this list are
     * left to ArrayHelper.findIndexInArray's result.
     */
    private static int TYP_ORDER[] =new int[]{22, 10, 3}; // die Reihenfolge in der die Objekte angezeigt werden
    
    /**
     * Objektklasse
     */
    public int ivTyp=-1;
    
    /**
     * Objekt-ID
     */
    public long ivObjectID=-1L;
    
    /**
     * der SuperTyp LEER oder BUILDING oder ROOM
     */
    public int ivSuperTyp = -1;
    
    /**
     * SuperObjekt-ID
     */
    public long ivSuperObjectID = -1L;

    
    /**
     * Name des Objektes ...
     */
    public String ivName = null;
    
    /**
     * Anzahl der K?fige
     */
    public int ivCages=0;
    
    /**
     *Anzahl der leeren K?fige
     */
    public int ivEmptyCages=0;
    
    /**
     * Anzahl der Mating-K?fige
     */
    public int ivMatingCages=0;
    
    /**
     * die Quota
     */
    public int ivQuota=-1;
    
    /**
     * bearbeitet die Line
     * @param block jener Block
     * @param group jene Gruppe
     * @param sammler zum Sammeln
     */
    public static void handleBlock(GQBlock block, String group, GQInfoLineVector sammler) {
      // Each block's counts are added to its rack, its room and its service building line, so room
      // and building lines sum over all of their racks.
      GQInfoLine line = getInfoLine(group, 3, block.ivGroupRackID, block.ivRackQuota, 10, block.ivGroupRoomID, null, sammler);
      line.ivCages += block.ivCages;
      line.ivEmptyCages += block.ivEmptyCages;
      line.ivMatingCages += block.ivMatingCages;
      
      line = getInfoLine(group, 10, block.ivGroupRoomID, block.ivRoomQuota, 22, block.ivServiceBuildingID, null,  sammler);
      line.ivCages += block.ivCages;
      line.ivEmptyCages += block.ivEmptyCages;
      line.ivMatingCages += block.ivMatingCages;
      
      // Building lines have no super object, so super type -1 and super ID -1 are passed.
      line = getInfoLine(group, 22, block.ivServiceBuildingID, block.ivBuildingQuota, -1, -1L, block.ivServiceBuildingName,  sammler);
      line.ivCages += block.ivCages;
      line.ivEmptyCages += block.ivEmptyCages;
      line.ivMatingCages += block.ivMatingCages;
    }
    
    /**
     * suche eventuell existierende Infoline oder neue InfoLine
     * @return die Line
     */
    public static GQInfoLine getInfoLine(String group, int typ, long id, int quota, int superTyp, long superId, String overRideName, Vector sammler) {
      // suche eventuell existierende Info
      for(Iterator iterator=sammler.iterator(); iterator.hasNext();) {
        GQInfoLine sucher = (GQInfoLine)iterator.next();
        // Lines are unique per type and object ID; a later block for the same object reuses the
        // existing line, and its first quota and name are kept.
        if (
            (sucher.ivTyp == typ) 
            && (sucher.ivObjectID == id)
        ) return sucher; // gefunden
      }
      // wenn ich hierherkomme dann konnte keine Info gefunden werden, => neue Info hinzufügen
      GQInfoLine res = new GQInfoLine();
      res.ivTyp = typ;
      res.ivObjectID = id;
      res.ivSuperTyp = superTyp;
      res.ivSuperObjectID = superId;
      res.ivQuota = quota;

      // A negative ID means no room or building was found; for type 10 the name becomes the "no
      // room" text, otherwise the "no building" text.
      if (id < 0L)
        res.ivName = Babel.get((typ == 10)?NO_ROOM:NO_BUILDING);
      else {
        if (overRideName != null)
          res.ivName = overRideName;
        else {
          IDObject ido = ObjectStore.getObjectDeadOrAlive(typ, id, group, null, false);
          res.ivName = (ido != null)?ido.getBrowseName():Babel.get(NO_NAME);
        }
      }
      sammler.add(res);
      return res;
    }
    
    
    public String toString() {
      return ivName+" "+ivCages+" "+ivEmptyCages+" "+ivQuota;
    }
    
    /**
     * Equality is by identity only, so two lines with the same content are still different
     * elements in a vector.
     */
    public synchronized boolean equals(Object other) {
      if (this == other) return true;
      else return false;
    }
    
    public int compareTo(Object other) {
      if (other instanceof GQInfoLine) {
        GQInfoLine il = (GQInfoLine) other;
        if (ivTyp != il.ivTyp) { // im Typ unterschiedlich
          int ind1 = ArrayHelper.findIndexInArray(ivTyp, TYP_ORDER);
          int ind2 = ArrayHelper.findIndexInArray(il.ivTyp, TYP_ORDER);
          if (ind1 < ind2) return -1;
          if (ind1 > ind2) return 1;
        }
        
        // Within one type, lines that have cages sort before lines without cages, and the name
        // comparison decides only after that.
        if ( ivCages == 0 && il.ivCages != 0) return 1;
        if ( ivCages != 0 && il.ivCages == 0) return -1;
        // Assumes ivName is never null, which getInfoLine ensures for every line it creates.
        return ivName.compareToIgnoreCase(il.ivName);
      }
      return 0;
    }
    
    
  }// end of class GQInfoLine
  
  
  /**
   * beinhaltet alle Block-InfoLines einer Gruppe
   */
  public static class GQInfoLineVector extends Vector implements Comparable{
    private static final long serialVersionUID = 15454453L;
    
    /**
     * die Gruppe
     */
    public final String ivGroup;

    public GQInfoLineVector(String group) {
      super();
      
      ivGroup = group;
    }
    
    public int compareTo(Object other) {
      if (other instanceof GQInfoLineVector) {
        GQInfoLineVector iv2 = (GQInfoLineVector) other;
        // Vectors sort by group name, ignoring case; a null ivGroup would throw here.
        return ivGroup.compareToIgnoreCase(iv2.ivGroup);
      }
      return 0;
    }
    
    public synchronized boolean equals(Object other) {
      if (this == other) return true;
      else return false;
    }
    
  }// end of class GQInfoLineVector
  
}// end of GroupQuotaReport
