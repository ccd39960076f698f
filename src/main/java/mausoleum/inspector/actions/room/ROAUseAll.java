/*
 * Popup action that resets the shared room filter to all rooms (cvRoomID 0) and notifies
 * listeners; it is offered only while a specific room is selected.
 */
package mausoleum.inspector.actions.room;

import java.util.Vector;

import mausoleum.main.MausoleumClient;

public class ROAUseAll extends RoomAction
{
	public String getBabel()
	{
		return "USEALLROOMS";
	}
	
	
	public boolean checkAction(Vector idObjects,boolean withExecution,String commonGroup,boolean touchable)
	{
		boolean res=false;
		if(MausoleumClient.isRegularOrTGService() && cvRoomID!=0)
		{
			res=true;
			if(withExecution)
			{
				cvRoomID=0;
				roomStatusChanged();
			}
		}
		return res;
	}
}
