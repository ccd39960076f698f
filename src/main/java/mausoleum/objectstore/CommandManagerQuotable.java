/*
 * Sets or clears a per-group quota on any object that is a QuotableIDObject, and turns stored
 * QUOTA_SET lines into readable history text. Both methods read the same layout: object ID in
 * field 1, object type in field 2, Base64 group name in field 3 and quota in field 4.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;

import mausoleum.helper.Zeile;

public class CommandManagerQuotable extends CommandManagerExecutive{
  
  
  public static final String COM_QUOTA_SET     = "QUOTA_SET";
  
  
  public CommandManagerQuotable(){
    // -1: not bound to a single object type
    super(-1);
    
    addMeth (COM_QUOTA_SET,   "handleSetQuota",    5, false);
       
  }
  
  /**
   * @see CommandManagerExecutive#getParsedCommandIfTouched
   */
  @Override
  public String getParsedCommandIfTouched(String command, Zeile z,  
                                   String group, int typ, long id, String objectGroup)
  {      
    if( command.equals(COM_QUOTA_SET) ) {
      if (typ==0 && id==0L) {        
        String objectRef = getIDObjectRef(group, z.getInt(2, 0), z.getLong(1, 0L), objectGroup);
        // A quota of -1, which is also the fallback passed to getInt, is reported as cleared.
        int quota = z.getInt(4, -1);
        if(quota == -1) {
          return getPB64String("Cleared quota of Object " 
              + objectRef + " for group: ", z, 3);
        }
        return getPB64String("Set quota of Object " 
            + objectRef + " to " + quota + " for group: ", z, 3);
      }
      // The per-object view matches the type from field 2 rather than a fixed type, since this
      // manager serves every quotable type.
      if (typ==z.getInt(2, 0) && z.getLong(1, 0L) == id) {
        int quota = z.getInt(4, -1);
        if(quota == -1) {
          return getPB64String("Cleared quota for group: ", z, 3);
        }
        return getPB64String("Set quota to " + quota + " for group: ", z, 3);
      }         
      return null;
    }
    return "CME_NP";
  }
  
  public boolean handleSetQuota() {
    // Only commands run under the group name "service" may change a quota. Any other group, a
    // missing object, or an object that is not quotable returns false with nothing changed.
    if("service".equals(ivGroupname)) {
      IDObject ido = ObjectStoreServer.getObjectToUpdate(
          Integer.parseInt(ivLine[2]),
          Long.parseLong(ivLine[1]),
          ivGroupname,
          ivObjectBag);
      if(ido != null && ido instanceof QuotableIDObject) {
        QuotableIDObject qiob = (QuotableIDObject)ido;
        String group = Base64Manager.getDecodedString(ivLine[3]);
        int quota = Integer.parseInt(ivLine[4]);
        qiob.setNewQuota(group, quota);
        return true;
      }
    }
    return false;
  }

}
