/*
 * Base class for room popup actions, plus the static room filter they share. init registers the
 * concrete actions by client role; ROAUseAll and ROAUseThis change cvRoomID and then call
 * roomStatusChanged, which refreshes cvRoomName and cvRoomStatus, updates the inspector title and
 * informs the registered RoomStatusListeners. All of this state is static, so every action and
 * listener sees the same current room.
 */
package mausoleum.inspector.actions.room;

import de.mellerel.netobjects.user.UserManager;

import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.IAManager;
import mausoleum.inspector.actions.InspectorAction;
import mausoleum.main.MausoleumClient;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.room.RoomStatusListener;

public abstract class RoomAction implements InspectorAction
{
	public static final String COM_USE_ALL = "ROA_USE_ALL";
	public static final String COM_SET_BUILDING = "ROA_SET_BUILDING";
	public static final String COM_USE_THIS = "ROA_USE_THIS";
	public static final String COM_REMOVE_EMPTY_CAGES = "ROA_REMOVE_EMPTY_CAGES";

	//the currently selected room (0 = all rooms); listeners are informed when it changes
	public static long cvRoomID=0;
	public static String cvRoomName=null;//only set if it's a specific room
	public static String cvRoomStatus="[all rooms]";
	public static Vector cvListeners=new Vector();
	static Class roomClass;

	/**
	 * A client with both roles gets all four actions; one with neither role gets none.
	 */
	public static void init()
	{
		if(MausoleumClient.isRegularOrTGService())
		{
			IAManager.register(RoomAction.COM_USE_ALL,new ROAUseAll());
			IAManager.register(RoomAction.COM_USE_THIS,new ROAUseThis());
		}
		if(MausoleumClient.isHeadOfService())
		{
			IAManager.register(RoomAction.COM_SET_BUILDING,new ROASetBuilding());
			IAManager.register(RoomAction.COM_REMOVE_EMPTY_CAGES,new ROARemoveEmptyCages());
		}
	}


	/**
	 * Duplicate registrations are ignored, so a listener is informed at most once per change.
	 */
	public static void addListener(RoomStatusListener rl)
	{
		if(cvListeners.indexOf(rl)==-1)
		{
			cvListeners.addElement(rl);
		}
	}


	public static void removeListener(RoomStatusListener rl)
	{
		if(cvListeners.indexOf(rl)!=-1)
		{
			cvListeners.removeElement(rl);
		}
	}


	/**
	 * Resolves the Room class by name on first use and caches it in roomClass; a missing class is
	 * rethrown as NoClassDefFoundError.
	 */
	public Class getObjectClass()
	{
		Class c=roomClass;
		if(c==null)
		{
			try
			{
			c=Class.forName("mausoleum.room.Room");
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			roomClass=c;
		}
		return c;
	}


	public boolean availableForInspectorTables()
	{
		return false;
	}


	public boolean availableForPopup()
	{
		return true;
	}


	public static void roomStatusChanged()
	{
		if(MausoleumClient.isRegularOrTGService())
		{
			if(cvRoomID==0)
			{
				cvRoomName=null;
				cvRoomStatus="[all rooms]";
			}
			else
			{
				Room rr=RoomManager.getRoom(cvRoomID,UserManager.getFirstGroup());
				if(rr!=null)
				{
					cvRoomStatus=new StringBuffer("[room: ").append(rr.getString("ROM_NAME")).append("]").toString();
					cvRoomName=rr.getString("ROM_NAME");
				}
				else
				{
					// A selected room that can no longer be found in the user's first group falls
					// back to all rooms instead of keeping a stale ID.
					cvRoomID=0;
					cvRoomName=null;
					cvRoomStatus="[all rooms]";
				}
			}
			mausoleum.inspector.Inspector.setAppropriateTitle();
			
			for(int i=0;i<cvListeners.size();i++)
			{
				RoomStatusListener rsl=(RoomStatusListener)cvListeners.elementAt(i);
				// Each listener's exception is caught and printed so the remaining listeners are
				// still informed.
				try
				{
					rsl.roomStatusChanged();
				}
				catch(Exception e)
				{
					System.out.println(new StringBuffer("Exception while informing RoomStatusListener ").append(rsl).append(" ").append(e).toString());
				}
			}
		}
	}


	public String getTooltipBabel()
	{
		return(null);
	}
}
