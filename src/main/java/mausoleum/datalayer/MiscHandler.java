/*
 * Keeps server-side text records of removed mice and hands them to clients. On the server,
 * handleMouseToRemove appends one line per removal to a monthly .kisr file per service room and to
 * a monthly .kifo file per group. handleLastEartag overwrites a per-line .let file. The two
 * getIdentifiers methods use collectRelevantFileNames to list a window of monthly file names and
 * return their text. On the client, getRemovedMice and getMiceKilledInServiceSince request that
 * text, split it into lines and keep it in the shared static cvKilleds until clearCollecteds drops
 * it.
 */
package mausoleum.datalayer;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.Zeile;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.room.Room;

public abstract class MiscHandler
{

	private final static String LAST_EARTAG_SUFFIX = ".let";
	private final static String KILLED_IN_SERVICE_SUFFIX = ".kisr";
	private final static String KILLED_FOR_OWNERS_SUFFIX = ".kifo";
	/**
	 * Months counted back from the current month when listing .kisr files; with 4 the window spans
	 * five monthly files, the current one included.
	 */
	private final static int MAX_KILLED_MONTHS_INTERVALL = 4;
	/**
	 * Same for .kifo files: 2 back gives three monthly files.
	 */
	private final static int MAX_REMOVED_FOR_USER_MONTHS_INTERVALL = 2;
	/**
	 * Client-side cache of fetched lines, null until the first fetch; both client readers fill and
	 * read it, so whichever runs first decides its content until clearCollecteds resets it.
	 */
	private static Vector cvKilleds = null;
	
// ========================================================================================

	public static void handleLastEartag(Mouse pmouse)
	{
		// The files live only on the server; on a client the call does nothing.
		if (ProcessDefinition.isServer() == true)
		{
			int lMoseartag = pmouse.getInt("MOS_EARTAG", -1);
			// -1 is the default when the field is absent, so a mouse without an eartag or a line
			// leaves the file untouched.
			if (lMoseartag != -1)
			{
				long lLineID = pmouse.getLong("MOS_LINEID", -1);
				if (lLineID != -1)
				{
					String lDigiHome = GroupFileManager.getMiscDir(pmouse.getGroup());
					FileManager.prepareDirs(lDigiHome);
					// One file per line ID in the group's misc dir, overwritten each time, so it
					// holds the eartag of the mouse handled most recently for that line.
					String lDigiFilename = lDigiHome + "/" + lLineID + LAST_EARTAG_SUFFIX;
					FileManager.saveStringToFile(lDigiFilename, Integer.toString(lMoseartag));
				}
			}
		}
	}

// ========================================================================================

	public static String getLastEartag(String pIDGroup,String pLineID)
	{
		if (ProcessDefinition.isServer()== true)
		{
			String lDigiHome = GroupFileManager.getMiscDir(pIDGroup);
			String lDigiFilename = lDigiHome + "/" + pLineID + LAST_EARTAG_SUFFIX;
			File lFile = new File(lDigiFilename);
			if (lFile.exists())
			{
				return FileManager.getStringFromFile(lDigiFilename);
			}
		}
		// null both on a client and when no eartag was ever stored for the line.
		return null;
	}

// ========================================================================================

	public static void handleMouseToRemove(Mouse pMouse,long pMillis2remove,int pMode,Hashtable pObjectBag)
	{
		if (ProcessDefinition.isServer()== true)
		{
			// Whole days since the epoch by integer division: 86400000 * 3 + 5 ms gives 3. This
			// number starts each written line, and the MyDate built from it supplies ivJahr and
			// ivMonat to pick the monthly file.
			int lDays = (int)(pMillis2remove/86400000);
			MyDate lMyDate = new MyDate(lDays);

			Room lGroupRoom = pMouse.getRoom();
			if (lGroupRoom != null)
			{
				Long lServiceRoomLongID = (Long)lGroupRoom.get("IDO_SERVID");
				if (lServiceRoomLongID != null)
				{
					// Service records go to the shared "service" misc dir, not the group's; each
					// line is the day count, a space and getIdentifierString.
					String lFileName = GroupFileManager.getMiscDir("service");
					FileManager.prepareDirs(lFileName);
					lFileName = lFileName + "/" + getKISFilename(lServiceRoomLongID.longValue(),lMyDate.ivJahr,lMyDate.ivMonat);
					FileManager.pureAppend(lFileName,lDays+" "+pMouse.getIdentifierString()+"\n");
				}
			}
			String lIDGroup = pMouse.getGroup();
			long lOwners[] = (long[])pMouse.get("MOS_OWNER");
			long lOwnerGroups[] = (long[])pMouse.get("MOS_OWNERGROUPS");
			if ( (lOwners != null && lOwners.length != 0) || (lOwnerGroups != null && lOwnerGroups.length != 0) )
			{
				// lDoIt stays false when the arrays yield no ID, for example owner groups that
				// can't be loaded or have no IOG_IDS, so no empty entry is written.
				boolean lDoIt = false;
				StringBuilder lMSB = new StringBuilder();
				// This is the line layout getRemovedMice reads back: days, mode, a |-delimited ID
				// list, mouse ID. Owners [5] and group members [7,8] with mode 2 on day 19000 for
				// mouse 42 give "19000 2 |5|7|8| 42". Duplicate IDs are kept.
				lMSB.append(lDays).append(" ").append(pMode).append(" |");
				if (lOwners != null)
				{
					for (int i=0;i<lOwners.length;i++)
					{
						lMSB.append(lOwners[i]).append("|");
						lDoIt = true;
					}
				}
				if (lOwnerGroups != null)
				{
					for (int i=0;i<lOwnerGroups.length;i++)
					{
						// Groups are loaded whether dead or alive, and their member IDs are listed
						// alongside the direct owners.
						IDObjectGroup lIDOGr = (IDObjectGroup)ObjectStore.getObjectDeadOrAlive(19,
													lOwnerGroups[i],lIDGroup,pObjectBag,false);
						if (lIDOGr != null)
						{
							long lUserIDs[] = (long[])lIDOGr.get("IOG_IDS");
							if (lUserIDs != null)
							{
								for (int j=0;j<lUserIDs.length;j++)
								{
									lMSB.append(lUserIDs[j]).append("|");
									lDoIt = true;
								}
							}
						}
					}
				}
				if (lDoIt == true)
				{
					lMSB.append(" ").append(pMouse.getID()).append("\n");
					String lFileName = GroupFileManager.getMiscDir(lIDGroup);
					FileManager.prepareDirs(lFileName);
					lFileName = lFileName + "/" + getKIFOFilename(lMyDate.ivJahr,lMyDate.ivMonat);
					FileManager.pureAppend(lFileName,lMSB.toString());
				}
			}
		}
	}

// ========================================================================================

	public static String getIdentifiersForMiceKilledInServiceRoom(long pServiceRoomLongID)
	{
		if (ProcessDefinition.isServer()== true)
		{
			StringBuilder lGroupMSB = new StringBuilder();
			Vector lVector = new Vector();
			collectRelevantFileNames(lVector,"service",pServiceRoomLongID,true);

			String lDigiHome = GroupFileManager.getMiscDir("service");
			// Months are concatenated oldest first; a null or empty read adds nothing.
			if (lVector.isEmpty() == false)
			{
				Iterator it = lVector.iterator();
				while (it.hasNext())
				{
					String lFilename = (String)it.next();
					String lTempString = FileManager.getStringFromFile(lDigiHome + "/" + lFilename);
					if (lTempString != null && lTempString.length() != 0)
					{
						lGroupMSB.append(lTempString);
					}
				}
			}
			lVector.clear();
			lVector = null;
			// Empty string when nothing was recorded; null only off the server.
			return lGroupMSB.toString();
		}
		return null;
	}

// ========================================================================================

	public static String getIdentifiersForMiceRemovedForUser(String pIDGroup,long pUserLongID)
	{
		if (ProcessDefinition.isServer()== true)
		{
			StringBuilder lGroupMSB = new StringBuilder();
			Vector lVector = new Vector();
			collectRelevantFileNames(lVector,pIDGroup,pUserLongID,false);

			String lMiscDir = GroupFileManager.getMiscDir(pIDGroup);
			if (lVector.isEmpty() == false)
			{
				// The surrounding bars match whole IDs only, so user 5 does not match a line
				// listing |15|.
				String lUserID = "|"+pUserLongID+"|";
				Iterator it = lVector.iterator();
				while (it.hasNext())
				{
					String lFilename = lMiscDir + "/"+(String)it.next();
					File lFile = new File(lFilename);
					// Months without a file are skipped; a read error is logged and the loop moves
					// on to the next month.
					if (lFile.exists() == true)
					{
						try
						{
							LineNumberReader lReader = new LineNumberReader(new FileReader(lFilename));
							String lLine = lReader.readLine();
							while (lLine != null)
							{
								if (lLine.contains(lUserID) == true)
								{
									lGroupMSB.append(lLine).append("\n");
								}
								lLine = lReader.readLine();
							}
							lReader.close();
						}
						catch (Exception ex)
						{
							Log.error("Problem reading file "+lFilename, ex,MiscHandler.class);
						}
					}
				}
			}
			lVector.clear();
			lVector = null;
			return lGroupMSB.toString();
		}
		return null;
	}

// ========================================================================================

	// collects the monthly file names from the start of the interval up to the current month
	private static void collectRelevantFileNames(Vector pVector,String pIDGroup,long pRelevantLongID,boolean pCheckKIS)
	{
		String lMiscDir = GroupFileManager.getMiscDir(pIDGroup);
		File lFile = new File(lMiscDir);
		if (lFile.exists() == true)
		{
			// Only the directory's existence is checked, and names are listed whether or not each
			// monthly file exists. pRelevantLongID enters only .kisr names.
			int lDays = (int)(System.currentTimeMillis()/86400000);
			MyDate lNow = new MyDate(lDays);
			int lBisJahr = lNow.ivJahr;
			int lBisMonat = lNow.ivMonat;

			int lVonJahr = lBisJahr;
			int lVonMonat = lBisMonat - (pCheckKIS == true ? MiscHandler.MAX_KILLED_MONTHS_INTERVALL : MiscHandler.MAX_REMOVED_FOR_USER_MONTHS_INTERVALL);
			// Wraps a negative start into the previous year: current month 2 minus 4 gives -2,
			// then month 10 of the previous year.
			if (lVonMonat < 1)
			{
				lVonJahr--;
				lVonMonat += 12;
			}
			boolean lEndeNichtErreicht = true;
			
			while (lEndeNichtErreicht == true)
			{
				String lFileName = pCheckKIS == true ? getKISFilename(pRelevantLongID,lVonJahr,lVonMonat) : getKIFOFilename(lVonJahr,lVonMonat);
				pVector.add(lFileName);
				// The end test runs before advancing, so the current month is included; from month
				// 10 up to month 2 the list is 10, 11, 12, 1, 2.
				lEndeNichtErreicht = lVonJahr != lBisJahr || lVonMonat != lBisMonat;
				
				lVonMonat++;
				if (lVonMonat > 12)
				{
					lVonMonat -= 12;
					lVonJahr++;
				}
			}
		}
	}

// ========================================================================================

	private static String getKISFilename(long pServiceRoomLongID,int pJahr,int pMonat)
	{
		// Writer and readers must build identical names, room ID, year and month joined by
		// underscores.
		return pServiceRoomLongID+"_"+pJahr+"_"+pMonat+KILLED_IN_SERVICE_SUFFIX;
	}

// ========================================================================================

	private static String getKIFOFilename(int pJahr,int pMonat)
	{
		return pJahr+"_"+pMonat+KILLED_FOR_OWNERS_SUFFIX;
	}

// ========================================================================================

	public static void clearCollecteds()
	{
		// Dropping the cache makes the next client reader request fresh data from the server.
		if (cvKilleds != null)
		{
			cvKilleds.clear();
			cvKilleds = null;
		}
	}

// ========================================================================================

	public static Vector getRemovedMice(int pSeitTag,int pMode)
	{
		// Only regular clients whose user holds CAN_OWN get a list; everyone else gets null.
		if (ProcessDefinition.isClient()== true && MausoleumClient.isRegular() == true)
		{
			User lUser = UserManager.getUser();
			if (lUser != null && Privileges.hasPrivilege(lUser,"CAN_OWN") == true)
			{
				if (cvKilleds == null)
				{
					// A null answer caches an empty Vector, so a failed request is not retried
					// until clearCollecteds.
					String lServerAnswer = (String)RequestManager.createSendAndGetObjectIfFinished((byte) 77,
																								   lUser.getLongID(),lUser.getGroup());
					if (lServerAnswer != null)
					{
						cvKilleds = StringHelper.splitStringByAny(lServerAnswer,"\n");
					}
					else
					{
						cvKilleds = new Vector();
					}
				}

				Vector lResult = new Vector();
				// Integer.MIN_VALUE still loads the cache but returns an empty list.
				if (pSeitTag != Integer.MIN_VALUE)
				{
					Iterator it = cvKilleds.iterator();
					while (it.hasNext())
					{
						String lLine = (String)it.next();
						Zeile lZeile = new Zeile(lLine,' ');
						// Fields are space-separated as written by handleMouseToRemove: 0 is the
						// day, 1 the mode, 2 the owner list, 3 the mouse ID. The day must be
						// strictly later than pSeitTag, and a pMode of -1 accepts any mode.
						if (pSeitTag < lZeile.getInt(0,Integer.MAX_VALUE) && 
							(pMode==-1 || pMode == lZeile.getInt(1,-1)) )
						{
							// Mice the client can't resolve are left out.
							Mouse lMouse = MouseManager.getMouse(lZeile.getLong(3,0),lUser.getGroup());
							if (lMouse != null)
							{
								lResult.add(lMouse);
							}
						}
					}
					return lResult;
				}
				else
				{
					return lResult;
				}
			}
		}
		return null;
	}

// ========================================================================================

	public static Vector getMiceKilledInServiceSince(int pSeitTag)
	{
		// Only service caretakers get a list; the request carries the caretaker's room ID and the
		// "service" dir.
		if (ProcessDefinition.isClient()== true && MausoleumClient.isServiceCaretaker() == true)
		{
			if (cvKilleds == null)
			{
				String lServerAnswer = (String)RequestManager.createSendAndGetObjectIfFinished((byte) 76,
																								   MausoleumClient.cvServiceCTRoomID,
																								   "service");
				if (lServerAnswer != null)
				{
					cvKilleds = StringHelper.splitStringByAny(lServerAnswer,"\n");
				}
				else
				{
					cvKilleds = new Vector();
				}
			}
			Vector lResult = new Vector();
			Iterator It = cvKilleds.iterator();
			while (It.hasNext())
			{
				String lLine = (String)It.next();
				int lInd = lLine.indexOf(" ");
				// Lines without a space are skipped.
				if (lInd != -1)
				{
					try
					{
						int lDatum = Integer.parseInt(lLine.substring(0,lInd));
						// Inclusive here, unlike the strict comparison in getRemovedMice.
						if (lDatum >= pSeitTag)
						{
							// The rest of the line, the identifier, is split on '|'; field 0 is
							// used as the group and field 2 as the mouse ID.
							Zeile lZeile = new Zeile(lLine.substring(lInd+1,lLine.length()),'|');
							Mouse lMouse = MouseManager.getMouse(lZeile.getLong(2,0),lZeile.getString(0,""));
							if (lMouse != null)
							{
								lResult.add(lMouse);
							}
						}
					}
					catch (Exception ex)
					{
					}
				}
			}
			return lResult;
		}
		return null;
	}
}
