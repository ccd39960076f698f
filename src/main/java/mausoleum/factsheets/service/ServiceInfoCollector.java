/*
 * Counts cages, mice, matings and non-empty cages per user group for every rack in the "service"
 * store, and does all of the counting once, in the constructor. The counts are kept both as
 * whole-facility totals and as per-rack int arrays. Room and building name-to-ID maps, plus
 * room-to-rack and building-to-rack lists, let fillRoomBlock, fillBuildingBlock and fillRackBlock
 * sum the per-rack arrays of any set of racks into an SIBlock. fillTotalBlock copies the facility
 * totals instead. Every per-group array uses one index order: the sorted real group names first,
 * then the empty-place pseudo group as the last slot.
 */
package mausoleum.factsheets.service;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.cage.colors.GroupColorManager;
import mausoleum.inspector.actions.usergroup.RackMerker;
import mausoleum.inspector.actions.usergroup.UsergroupAction;
import mausoleum.objectstore.QuotableIDObject;
import mausoleum.rack.Rack;
import mausoleum.usergroup.UserGroup;
import mausoleum.usergroup.UsergroupManager;
import mausoleum.util.Constants;

public class ServiceInfoCollector
{
	/**
	 * Prefix of every pseudo name. fillRoomBlock and fillBuildingBlock test for it so that no
	 * quota is looked up for a pseudo room or building.
	 */
	public static final String PSEUDO_START = "#*#*";
	public static final String PSEUDO_GROUP_LEERER_PLATZ = "#*#*EMPTY";
	public static final String PSEUDO_GROUP_BENUTZTER_PLATZ = "#*#*USED";
	/**
	 * Added to the room map with Constants.NULL_L as its ID, so the room name list always contains
	 * it.
	 */
	public static final String PSEUDO_GROUP_OHNE_RAUM = "#*#*ROOMLESS";
	public static final String PSEUDO_GROUP_OHNE_GEBAEUDE = "#*#*BUILDINGLESS";

	/**
	 * Real group names sorted case-insensitively, with PSEUDO_GROUP_LEERER_PLATZ appended last.
	 * Its indexes define the slots of every per-group array in this class and in SIBlock.
	 */
	public final Vector ivGroupNames = new Vector();
	private final TreeMap ivRoomIDsByName = new TreeMap();
	private final TreeMap ivBuildingIDsByName = new TreeMap();

	private int ivTotalCagesBelegt = 0;
	private int ivTotalMatings = 0;
	private int ivTotalNonEmptyCages = 0;
	private int ivTotalMice = 0;
	private int ivTotalCageKapazitaet = 0;

	/**
	 * Facility totals per group index. In the cages array the last slot holds the unoccupied
	 * places summed over all racks.
	 */
	private final int[] ivTotalCagesByGroup;
	private final int[] ivTotalMatingsByGroup;
	private final int[] ivTotalNonEmptyCagesByGroup;
	private final int[] ivTotalMiceByGroup;
	/**
	 * Rack ID (Long) to int[] per group. Only the cages array's last slot is filled, with that
	 * rack's unoccupied places; the other three maps keep it zero.
	 */
	private final HashMap ivCagesByRackIDAndGroup = new HashMap();
	private final HashMap ivMatingsByRackIDAndGroup = new HashMap();
	private final HashMap ivNonEmptyCagesByRackIDAndGroup = new HashMap();
	private final HashMap ivMiceByRackIDAndGroup = new HashMap();
	/**
	 * Room or building ID to a Vector of the rack IDs filed under it.
	 */
	private final HashMap ivRackIDsByRoomID = new HashMap();
	private final HashMap ivRackIDsByBuildingID = new HashMap();

	public final SIBlock ivSIBlock;

	//liefert Namen in der Reihenfolge der Map. Nur last wird an den Schluss gesetzt.
	//map = (Name,*)
	private static Vector getNames(final TreeMap MAP, final String LAST)
	{
		// Example: keys {A, #*#*ROOMLESS, B} sort as [#*#*ROOMLESS, A, B] because '#' orders
		// before letters; moving LAST gives [A, B, #*#*ROOMLESS].
		final Vector res = new Vector();
		res.addAll(MAP.keySet());
		if(LAST != null)
		{
			res.remove(LAST);
			res.add(LAST);
		}
		return res;
	}

	private static RackMerker getMerker(final long SERVICE_ID, final String GROUP)
	{
		// Returns the first of the group's RackMerkers whose ivServiceID equals the rack ID.
		// Returns null for an ID of zero or less, or when nothing matches. This is a linear scan
		// on every call.
		if(SERVICE_ID>0)
		{
			final Vector v = UsergroupAction.getRackMerkers(GROUP,true);
			if(v!=null)
			{
				for(final Iterator iter = v.iterator(); iter.hasNext();)
				{
					final RackMerker rm = (RackMerker)iter.next();
					if(rm.ivServiceID == SERVICE_ID)
						return rm;
				}
			}
		}
		return null;
	}

	private static void storeWrapperInfo(final int TYPE, final TreeMap IDS_BY_NAME_SAMMLER, final String PSEUDO_NAME)
	{
		// Maps browse name to IDO_ID; a duplicate browse name overwrites the earlier entry.
		final Vector aktWrappers = ObjectStore.getActualObjects(TYPE,"service"); //all
		for(final Iterator iterator = aktWrappers.iterator(); iterator.hasNext();)
		{
			final IDObject wrapper = (IDObject)iterator.next();
			IDS_BY_NAME_SAMMLER.put(wrapper.getBrowseName(),wrapper.get("IDO_ID"));
		}
		IDS_BY_NAME_SAMMLER.put(PSEUDO_NAME,Constants.NULL_L);
	}

	private static void storeInWrapperInfo(final Long WRAPPER_KEY, final HashMap TARGET, final Long RACK_ID_KEY)
	{
		// Creates the rack list on the first rack seen for a wrapper ID.
		Vector racksInWrapper = (Vector)TARGET.get(WRAPPER_KEY);
		if(racksInWrapper == null)
		{
			racksInWrapper = new Vector();
			TARGET.put(WRAPPER_KEY,racksInWrapper);
		}
		racksInWrapper.add(RACK_ID_KEY);
	}

	public ServiceInfoCollector()
	{
		final Vector aktGroups = UsergroupManager.cvInstance.getActualObjectVectorAllGroups();
		for(final Iterator iterator = aktGroups.iterator(); iterator.hasNext();)
		{
			final UserGroup ug = (UserGroup)iterator.next();
			// Skips groups whose name is null or the literal text "null".
			if((ug.ivName!=null)&&(!ug.ivName.equals("null"))) //hmmm, oft statt gesetztem Namen: "null"
				ivGroupNames.add(ug.ivName);
		}

		// Sorting happens before the pseudo group is appended, so the pseudo group stays last.
		Collections.sort(ivGroupNames, StringHelper.CASE_INSENSITIVE_COMPARER);

		//Mit immer vorhandener Gruppe "Leere Plätze" grenzen, damit ivCages.length-1 immer stimmt in for-schleifen über alle.
		ivGroupNames.add(PSEUDO_GROUP_LEERER_PLATZ);
		// Built after the pseudo group is added, so the SIBlock arrays match ivGroupNames in
		// length.
		ivSIBlock = new SIBlock(ivGroupNames);

		storeWrapperInfo(10,ivRoomIDsByName,PSEUDO_GROUP_OHNE_RAUM);
		storeWrapperInfo(22,ivBuildingIDsByName,PSEUDO_GROUP_OHNE_GEBAEUDE);

		// Sized only now, because the name list is final at this point.
		ivTotalCagesByGroup = new int[ivGroupNames.size()];
		ivTotalMiceByGroup = new int[ivGroupNames.size()];
		ivTotalMatingsByGroup = new int[ivGroupNames.size()];
		ivTotalNonEmptyCagesByGroup = new int[ivGroupNames.size()];

		final Vector aktRacks = ObjectStore.getActualObjects(3,"service"); //all
		for(final Iterator iterator = aktRacks.iterator(); iterator.hasNext();)
		{
			final Rack serviceRack = (Rack)iterator.next();
			// The rack ID is the key in every per-rack map and also the service ID matched against
			// RackMerkers.
			final Long rackIDKey = (Long)serviceRack.get("IDO_ID");
			final long serviceID = rackIDKey.longValue();

			final int[] rackCageSammler = new int[ivGroupNames.size()];
			ivCagesByRackIDAndGroup.put(rackIDKey,rackCageSammler); //Key ist Long statt long!
			final int[] rackMiceSammler = new int[ivGroupNames.size()];
			ivMiceByRackIDAndGroup.put(rackIDKey,rackMiceSammler); //Key ist Long statt long!
			final int[] rackMatingsSammler = new int[ivGroupNames.size()];
			ivMatingsByRackIDAndGroup.put(rackIDKey,rackMatingsSammler);
			final int[] rackNonEmptyCagesSammler = new int[ivGroupNames.size()];
			ivNonEmptyCagesByRackIDAndGroup.put(rackIDKey,rackNonEmptyCagesSammler);

			// The rack is filed under whatever room and building IDs these getters return, using
			// 0L as their argument.
			storeInWrapperInfo(new Long(serviceRack.getRoomID(0L)),ivRackIDsByRoomID,rackIDKey);
			storeInWrapperInfo(new Long(serviceRack.getBuildingID(0L)),ivRackIDsByBuildingID,rackIDKey);

			int sumInRack = 0;
			// Stops before the last index, because the pseudo group has no RackMerkers.
			for(int groupIndex = 0; groupIndex < ivGroupNames.size()-1; groupIndex++) //aktrationale Gruppen alle bis auf letzte (=Leere Plätze = Pseudogruppe)
			{
				final String group = (String)ivGroupNames.elementAt(groupIndex);
				final RackMerker rm = getMerker(serviceID, group);
				if(rm != null)
				{
					for(int i=0; i<rm.ivGroupCages.length; i++)
					{
						// Each true entry counts as one occupied cage for that group, at rack,
						// group and facility level.
						if(rm.ivGroupCages[i])
						{
							ivTotalCagesByGroup[groupIndex]++;
							rackCageSammler[groupIndex]++;
							sumInRack++;
							ivTotalCagesBelegt++;
						}
					}
					// Mice, matings and non-empty cages come from the merker as ready totals and
					// are added at the same three levels.
					ivTotalMice += rm.ivAnzMice;
					ivTotalMiceByGroup[groupIndex] += rm.ivAnzMice;
					rackMiceSammler[groupIndex] += rm.ivAnzMice;
					ivTotalMatings += rm.ivAnzMatings;
					ivTotalMatingsByGroup[groupIndex] += rm.ivAnzMatings;
					rackMatingsSammler[groupIndex] += rm.ivAnzMatings;
					ivTotalNonEmptyCages += rm.ivAnzNonEmptyCages;
					ivTotalNonEmptyCagesByGroup[groupIndex] += rm.ivAnzNonEmptyCages;
					rackNonEmptyCagesSammler[groupIndex] += rm.ivAnzNonEmptyCages;
				}
			}
			final int rackKapazitaet = serviceRack.getArraySize();
			ivTotalCageKapazitaet += rackKapazitaet;
			// Example: capacity 40, with groups holding 12 and 8 cages, puts 20 into the last
			// slot.
			final int unbelegtInRack = rackKapazitaet-sumInRack;

			rackCageSammler[rackCageSammler.length-1] = unbelegtInRack;
			ivTotalCagesByGroup[ivTotalCagesByGroup.length-1] += unbelegtInRack;
		}
	}

	public Vector getRoomNames()
	{
		return getNames(ivRoomIDsByName, PSEUDO_GROUP_OHNE_RAUM);
	}

	public Vector getBuildingNames()
	{
		return getNames(ivBuildingIDsByName, PSEUDO_GROUP_OHNE_GEBAEUDE);
	}

	/**
	 * Returns the stored Vector itself, so changes to it alter later aggregations. Returns null
	 * for a null or unknown room name, or when no rack is filed under the room.
	 */
	public Vector getRackIDs(final String ROOM)
	{
		if(ROOM!=null)
		{
			final Long roomID = (Long)ivRoomIDsByName.get(ROOM);
			if(roomID!=null)
				return (Vector)ivRackIDsByRoomID.get(roomID);
		}
		return null;
	}

	//füllt einen SIBlock mit Gesamtinformationen über ganzes Tierhaus.
	public void fillTotalBlock(final SIBlock BLOCK)
	{
		for(int gind=0; gind<ivGroupNames.size(); gind++)
		{
			// The share is taken of total capacity. For example, 30 cages out of 200 gives 0.15,
			// and the last slot gives the overall empty share.
			BLOCK.ivPercents[gind] = ((double)ivTotalCagesByGroup[gind])/ivTotalCageKapazitaet;
			BLOCK.ivCages[gind] = ivTotalCagesByGroup[gind];
			BLOCK.ivMice[gind] = ivTotalMiceByGroup[gind];
			BLOCK.ivMatings[gind] = ivTotalMatingsByGroup[gind];
			BLOCK.ivFilledCages[gind] = ivTotalNonEmptyCagesByGroup[gind];
			BLOCK.ivQuota[gind] = -1;
		}
		BLOCK.calcMatingPercentage();
	}

	public boolean fillBuildingBlock(final SIBlock BLOCK, final String BULDING_NAME)
	{
		// Returns false when the name is unknown or no rack is filed under the building. The
		// pseudo building gets no quota.
		final Long buildingID = (Long)ivBuildingIDsByName.get(BULDING_NAME);
		if(buildingID!=null)
		{
			final Vector rackIDs = (Vector)ivRackIDsByBuildingID.get(buildingID);
			if(rackIDs!=null)
			{
				aggregateBlock(BLOCK,
				               rackIDs,
				               BULDING_NAME.startsWith(PSEUDO_START) ? null :
						               getQuota((QuotableIDObject)ObjectStore.getObjectDeadOrAlive(22, buildingID.longValue(), "service", null, true)));
				return true;
			}
		}
		return false;
	}

	public boolean fillRoomBlock(final SIBlock BLOCK, final String ROOM_NAME)
	{
		final Long roomID = (Long)ivRoomIDsByName.get(ROOM_NAME);
		if(roomID!=null)
		{
			final Vector rackIDs = (Vector)ivRackIDsByRoomID.get(roomID);
			if(rackIDs!=null)
			{
				aggregateBlock(BLOCK,
				               rackIDs,
				               ROOM_NAME.startsWith(PSEUDO_START) ? null :
						               getQuota((QuotableIDObject)ObjectStore.getObjectDeadOrAlive(10, roomID.longValue(), "service", null, true)));
				return true;
			}
		}
		return false;
	}

	public String fillRackBlock(final SIBlock BLOCK, final Long RACK_ID)
	{
		if(RACK_ID!=null)
		{
			// Wraps the single rack ID in a Vector so the shared aggregation can be reused.
			// Returns the rack's name, or null when RACK_ID is null.
			final Vector rackIDs = new Vector();
			rackIDs.add(RACK_ID);
			final Rack rack = (Rack)ObjectStore.getObjectDeadOrAlive(3, RACK_ID.longValue(), "service", null, true);
			aggregateBlock(BLOCK, rackIDs, getQuota(rack));
			return rack.getName();
		}
		return null;
	}

	private int[] getQuota(final QuotableIDObject QIO)
	{
		// Every slot starts at -1, meaning no quota. Quota group names not found in ivGroupNames
		// are ignored.
		final int[] quotaSammler = new int[ivGroupNames.size()];
		for(int i=0; i<quotaSammler.length; i++)
			quotaSammler[i] = -1;

		if(QIO != null)
		{
			final String[] quotaGroups = (String[])QIO.get("QIO_GNAMES");
			final int[] quotaCounts = (int[])QIO.get("QIO_QUOTA");
			if(quotaGroups!=null && quotaCounts!=null)
			{
				for(int i=0; i<quotaGroups.length; i++)
				{
					final int ind = ivGroupNames.indexOf(quotaGroups[i]);
					if(ind != -1)
					{
						// quotaCounts is read in parallel with quotaGroups, using the same index.
						quotaSammler[ind] = quotaCounts[i];
					}
				}
				return quotaSammler;
			}
		}
		return quotaSammler;
	}

	//BLOCK wird gefüllt, quota darf null sein (dann gibt es keine Quota).
	private void aggregateBlock(final SIBlock BLOCK, final Vector RACK_IDS, final int[] QUOTA)
	{
		BLOCK.ivCages = aggregate(ivCagesByRackIDAndGroup,RACK_IDS);
		// Because the last slot holds capacity minus the occupied cages, this sum equals the
		// racks' total capacity.
		int sum=0;
		for(int i=0; i<BLOCK.ivCages.length; i++)
			sum+=BLOCK.ivCages[i];
		for(int i=0; i<BLOCK.ivCages.length; i++)
		{
			BLOCK.ivPercents[i] =(double)BLOCK.ivCages[i]/sum;
		}
		for(int i=0; i<BLOCK.ivQuota.length; i++)
		{
			BLOCK.ivQuota[i] = QUOTA!=null ? QUOTA[i] : -1;
		}
		BLOCK.ivMice = aggregate(ivMiceByRackIDAndGroup,RACK_IDS);
		BLOCK.ivMatings = aggregate(ivMatingsByRackIDAndGroup,RACK_IDS);
		BLOCK.ivFilledCages = aggregate(ivNonEmptyCagesByRackIDAndGroup,RACK_IDS);
		BLOCK.calcMatingPercentage();
	}

	private int[] aggregate(final HashMap SHT, final Vector KEYS) //Für alle angegebenen Racks(KEYS) die Werte pro Gruppe aggregieren (zusammenzählen)
	{
		// Adds the per-group arrays of the listed racks slot by slot; a rack with no entry in the
		// map is skipped.
		final int[] res = new int[ivGroupNames.size()];
		for(final Iterator iter = KEYS.iterator(); iter.hasNext();)
		{
			final Object key = iter.next();
			final int[] arr = (int[])SHT.get(key);
			if(arr != null)
			{
				for(int i=0;i<arr.length;i++)
					res[i] += arr[i];
			}
		}
		return res;
	}

	/**
	 * Per-group figures for one scope, with every array indexed like ivGroupNames.
	 */
	public class SIBlock
	{
		public int[] ivCages; //Käfigbelegung
		public int[] ivFilledCages;
		public int[] ivQuota; //Quotierung, -1 = keine Quota
		public int[] ivMatings;
		public int[] ivMice;
		public double[] ivPercents;
		public double[] ivMatingPercents; //% Satzanteil
		public double[] ivEmptyPercents; //% Leerstand
		public Color[] ivColors;

		public SIBlock(final Vector GROUP_NAMES)
		{
			final int anz = GROUP_NAMES.size();
			ivCages = new int[anz];
			ivFilledCages = new int[anz];
			ivQuota = new int[anz];
			ivMatings = new int[anz];
			ivMice = new int[anz];
			ivPercents = new double[anz];
			ivMatingPercents = new double[anz];
			ivEmptyPercents = new double[anz];

			ivColors = new Color[anz];

			//Quota auf -1 setzen (keine Quota).
			for(int i=0; i<ivQuota.length; i++)
				ivQuota[i] = -1;

			//Colors einmalig holen => effizienter
			for(int i=0; i<ivColors.length-1; i++)
			{
				// Only the real groups get a colour; the pseudo group's slot stays null.
				ivColors[i] = GroupColorManager.getColor(((String)GROUP_NAMES.elementAt(i)),i,ivColors.length-1);
			}
		}

		public void calcMatingPercentage()
		{
			// % Satzanteil berechnen
			if(ivMatingPercents != null && ivMatingPercents.length != 0)
			{
				for(int i=0; i<ivMatingPercents.length; i++)
				{
					// Example: 5 matings in 20 cages gives 0.25. The result is 0 when either count
					// is zero.
					ivMatingPercents[i] = ivCages[i]>0 && ivMatings[i]>0 ? (double)ivMatings[i]/(double)ivCages[i] : 0d;
				}
			}

			// % Leerstand berechnen
			if(ivEmptyPercents != null && ivEmptyPercents.length != 0)
			{
				for(int i=0; i<ivEmptyPercents.length; i++)
				{
					// Example: 20 cages with 15 filled gives 0.25. Slots with no cages give 0.
					ivEmptyPercents[i] = ivCages[i]>0 ? (double)(ivCages[i] - ivFilledCages[i])/(double)ivCages[i] : 0d;
				}
			}
		}
	}
}
