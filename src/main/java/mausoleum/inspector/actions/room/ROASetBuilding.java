/*
 * Popup action for heads of service that moves the selected rooms into one building chosen in a
 * requester. The chosen target ID is compared with each room's current ROM_BUILDING value, and
 * only rooms that would change get a command line; all lines go to the service group in one
 * request.
 */
package mausoleum.inspector.actions.room;

import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.MoveRackOrRoomRequester;
import mausoleum.room.Room;

public class ROASetBuilding extends RoomAction
{
	public String getBabel()
	{
		return "SET_BUILDING";
	}


	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=false;
		if(MausoleumClient.isHeadOfService() && idObjects!=null && !idObjects.isEmpty())
		{
			res=true;
			if(withExecution)
			{
				long targetid=MoveRackOrRoomRequester.getTargetID(Inspector.getInspector(),-1L,"service",false);
				//-2 means the requester was cancelled
				if(targetid!=-2L)
				{
					StringBuffer msb=new StringBuffer();
					Iterator iter=idObjects.iterator();
					while(iter.hasNext())
					{
						Room room=(Room)iter.next();
						// A room without a building reads as -1, so it is included whenever the
						// target is not -1 itself.
						long obid=room.getLong("ROM_BUILDING",-1L);
						if(obid!=targetid)
						{
							if(msb.length()!=0) { msb.append("\n"); }
							msb.append("ROMSET_BUILDING").append(" ").append(room.getID()).append(" ").append(targetid);
						}
					}
					// Nothing is sent when every room already sits in the target building.
					if(msb.length()!=0)
					{
						RequestManager.sendCommandRequestAndGetAnswer(msb.toString(),"service");
					}
				}
			}
		}
		return res;
	}
}
