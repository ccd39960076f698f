/*
 * Popup action that makes the single selected room the shared current room and notifies listeners
 * through roomStatusChanged.
 */
package mausoleum.inspector.actions.room;

import java.util.Vector;

import mausoleum.main.MausoleumClient;
import mausoleum.room.Room;

public class ROAUseThis extends RoomAction
{
	public String getBabel()
	{
		return "USETHISROOM";
	}


	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=false;
		if(MausoleumClient.isRegularOrTGService() && idObjects!=null && idObjects.size()==1)
		{
			Room room=(Room)idObjects.firstElement();
			// Offered only when that room is not already current, so reselecting it cannot be
			// triggered.
			if(room.getID()!=cvRoomID)
			{
				res=true;
				if(withExecution)
				{
					cvRoomID=room.getID();
					roomStatusChanged();
				}
			}
		}
		return res;
	}
}
