/*
 * Wraps either an IDObject or a session ID and, when loadSessionInfo is called, asks the server
 * for an info string that is stored in ivSessionInfo.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.Vector;

/**
* Hält die Session-Information zu einem IDObjekt oder einer Session
*/
public class SessionInfoHoler{

	public final IDObject ivIDObject;
	public String ivSessionInfo = null;
	private long   ivSessionID  = 0;
	
	/**
	 * Every element must be an IDObject; a null input gives an empty vector.
	 */
	public static Vector getSessionHoler(Vector idObjects){
		Vector res = new Vector();
		if (idObjects != null){
			IDObject ido;
			Iterator iter = idObjects.iterator();
			while (iter.hasNext()){
				ido = (IDObject)iter.next();
				res.add(new SessionInfoHoler(ido));
			}
			return res;
		}
		else{
			return res;
		}
	}
	
	private SessionInfoHoler(IDObject object){
		ivIDObject = object;
	}
	
	public SessionInfoHoler(long sessionID){
		ivIDObject  = null;
		ivSessionID = sessionID;
	}
	
	/**
	* Ladefunktion für das nachträgliche Bestimmen des Infotextes vom Server
	*/
	public void loadSessionInfo(){
		byte com;
		String object;
		//Session oder Sessionobject
		if (ivIDObject != null){
			com     = 16;
			// The request key combines type and ID, e.g. type 1 and ID 42 give "IDOSC_1_42".
			object  = new StringBuffer("IDOSC_").append(Integer.toString(ivIDObject.getTyp())).append("_").append(Long.toString(ivIDObject.getID())).toString(); 			
		}
		else{
			// With neither an object nor a nonzero session ID, no request is sent and
			// ivSessionInfo keeps its previous value.
			if (ivSessionID != 0){
				com = 18;
				object = Long.toString(ivSessionID);
			}
			else{
				return;			
			}
		}
		// The reply is cast to String and sent with the first group from UserManager.
		ivSessionInfo = (String) RequestManager.createSendAndGetObjectIfFinished(com,object,UserManager.getFirstGroup());
	}
}
