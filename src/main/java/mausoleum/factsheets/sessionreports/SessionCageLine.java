/*
 * Flattens one cage into display strings for a row of a session cage report: ID, cage number,
 * rack, room, owner and the count of current mice. When the client runs as regular or TG service,
 * the cage and each related object also get a link string from IDObjectMerker. When a related
 * object is missing, its text stays "" and its link stays null.
 */
package mausoleum.factsheets.sessionreports;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.io.Serializable;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.IDObjectMerker;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.room.Room;

public class SessionCageLine implements Serializable
{
  private static final long serialVersionUID = 1138315315L;
  public String ivLink = null;
  public String ivID = "";
  public String ivCage = "";
  public String ivRack = "";
  public String ivRoom = "";
  public String ivOwner = "";
  public String ivMice = "";
  
  public String ivRackLink = null;
  public String ivRoomLink = null;
  public String ivOwnerLink = null;
  public String ivMiceLink = null;
  
  /**
   * Each link field is set only when MausoleumClient.isRegularOrTGService() is true; otherwise
   * every link field stays null.
   */
  public SessionCageLine(Cage cage, int typ)
  {
    if(MausoleumClient.isRegularOrTGService())
      ivLink = IDObjectMerker.getLink(cage,null);
    
    ivID = Long.toString(cage.getID());
    
    ivCage = cage.getNumberString();
    
    //Rack
    Rack rack = cage.getRack();
    if(rack != null)
    {
      ivRack = rack.getName();
      if(MausoleumClient.isRegularOrTGService())
        ivRackLink = IDObjectMerker.getLink(rack,null);
    }//Ende rack existiert
    
    //Room
    Room room = cage.getRoom();
    if(room != null)
    {
      ivRoom = room.getName();
      if(MausoleumClient.isRegularOrTGService())
        ivRoomLink = IDObjectMerker.getLink(room,null);
    }//Ende room existiert
    
    //Owner
    User owner = cage.getOwnerOslo();
    if(owner != null)
    {
      ivOwner = owner.getName();
      if(MausoleumClient.isRegularOrTGService())
        ivOwnerLink = IDObjectMerker.getLink(owner,null);
    }//Ende owner existiert
    
    //Mice
    Vector mice = cage.getActualMice();
    // An empty or missing mouse list leaves ivMice as "" and ivMiceLink as null, so a count of
    // zero is never shown. One mouse gives "1 " followed by the FS_MOUSE text; three give "3 "
    // followed by the FS_MICE text.
    if(mice != null && !mice.isEmpty())
    {
      int nr = mice.size();
      ivMice = nr == 1 ? new StringBuffer().append(nr).append(" ").append(Babel.get("FS_MOUSE")).toString()
                       : new StringBuffer().append(nr).append(" ").append(Babel.get("FS_MICE")).toString();
      
      if(MausoleumClient.isRegularOrTGService())
        ivMiceLink = IDObjectMerker.getLink(mice,null);
    }//Ende mice existieren
    
    
    return;
  }//Ende Konstruktor SessionCageLine
}//Ende SessionCageLine
