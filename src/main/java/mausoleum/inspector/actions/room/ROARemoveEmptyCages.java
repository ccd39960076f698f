/*
 * Popup action that, after a confirmation alert, asks the service side to remove the empty cages
 * of each selected room. Without withExecution it only reports whether the action is available;
 * with it, one command line per room is built and all lines are sent together in a single request
 * to the service group.
 */
package mausoleum.inspector.actions.room;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.room.Room;

public class ROARemoveEmptyCages extends RoomAction
{
	public String getBabel()
	{
		return "REMOVE_EMPTY_CAGES";
	}


	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=false;
		if(Privileges.hasPrivilege("ROM_REMOVE_EMPTY_CAGES") && idObjects!=null && !idObjects.isEmpty())
		{
			res=true;
			if(withExecution)
			{
				StringBuilder msb=new StringBuilder();
				Iterator iter=idObjects.iterator();
				while(iter.hasNext())
				{
					Room room=(Room)iter.next();
					if(msb.length()!=0) { msb.append("\n"); }
					//the command needs the ID of the room on the service side
					Long serviceRoomID=room.isServiceGroupObject() ? room.getLongID() : (Long)room.get("IDO_SERVID");
					// Rooms for which no service ID can be found contribute no command.
					if(serviceRoomID!=null)
					{
						msb.append("ROM_REM_EMPTY_CAGES").append(" ").append(serviceRoomID);
					}
				}
				// If no room yielded a command, no alert is shown and nothing is sent; declining
				// the alert also sends nothing.
				if(msb.length()!=0)
				{
					if(Alert.showAlert(Babel.get("SURE_TO_REMOVE_EMPTY_CAGES"),false))
					{
						RequestManager.sendCommandRequestAndGetAnswer(msb.toString(),"service");
					}
				}
			}
		}
		return res;
	}
}
