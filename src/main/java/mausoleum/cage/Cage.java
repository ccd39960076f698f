package mausoleum.cage;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.cage.cagetalker.CageTalker;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.cage.colors.Herzeloyde;
import mausoleum.extras.StrInflDefl;
import mausoleum.gui.CageCardToolTip;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MFLabel;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.helper.LongPunkt;
import mausoleum.helper.Zeile;
import mausoleum.line.Line;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.strain.Strain;
import mausoleum.visit.Visit;

public class Cage extends IDObject {
	public static final long serialVersionUID = -9083185963290878852L;

	public static final String CAG_PREFIX = "CAG_";
	public static final String VISIT = "CAG_VISIT";
	public static final String FLAG = "CAG_FLAG";
	public static final String POSITION = "CAG_POS";
	public static final String PSEUDOID = "CAG_PSEUDOID";
	public static final String CAG_PSEUDOID = PSEUDOID, CAG_VISIT = VISIT; // names read by ObjectExtractor
	public static final String COMMENT = "CAG_COMMENT";

	public static final String SUPERCAGE = "CAG_SUPERCAGE";
	public static final String SUBCAGEL = "CAG_SUBCAGEL";
	public static final String SUBCAGER = "CAG_SUBCAGER";
	public static final String SIDE = "CAG_SIDE";

	public static final String OLD_ISMATINGCAGE = "CAG_ISMATINGCAGE";

	public static final String TASKS = "CAG_TASKS";

	public static final String LICENSEID = "CAG_LICENSEID";

	public static final String AN_TAG = "CAG_ANTAG";

	public static final String ROOM = "CAG_ROOM";

	public static final String CAGETALKER_ID = "CAG_CTID";

	public static final String[] ATTRIBUTES_CAG = {
			Cage.VISIT, Visit[].class.getName(),
			Cage.FLAG, Character.class.getName(),
			Cage.POSITION, RackPos.class.getName(),
			Cage.PSEUDOID, Integer.class.getName(),
			Cage.COMMENT, String.class.getName(),
			Cage.LICENSEID, String.class.getName(),
			Cage.SUPERCAGE, Long.class.getName(),
			Cage.SUBCAGEL, Long.class.getName(),
			Cage.SUBCAGER, Long.class.getName(),
			Cage.SIDE, Integer.class.getName(),
			Cage.OLD_ISMATINGCAGE, Boolean.class.getName(),
			Cage.TASKS, TaskExtended[].class.getName(),
			Cage.AN_TAG, String.class.getName(),
			Cage.ROOM, Long.class.getName(),
			Cage.CAGETALKER_ID, String.class.getName(),
	};

	public static final String[] ORDERED_ATTRIBUTES = new String[] {
			"IDO_ID",
			"IDO_START_DATE",
			"IDO_END_DATE",
			"IDO_VERSION",
			"IDO_UNIQUELONG",

			"IDO_VISIBLE",
			"IDO_NEVER_EXISTED",
			"IDO_OGROUP",
			"IDO_FKEY",
			"IDO_DOK",
			"IDO_SERVID",
			"IDO_UGROUPS",
			"IDO_UGROUPIDS",
			"IDO_SUBTYP",

			Cage.VISIT,
			Cage.FLAG,
			Cage.POSITION,
			Cage.PSEUDOID,
			Cage.COMMENT,
			Cage.LICENSEID,
			Cage.SUPERCAGE,
			Cage.SUBCAGEL,
			Cage.SUBCAGER,
			Cage.SIDE,
			Cage.OLD_ISMATINGCAGE,
			Cage.TASKS,
			Cage.AN_TAG,
			Cage.ROOM,
			Cage.CAGETALKER_ID,
	};

	public static final int SIDE_NIX = 0;
	public static final int SIDE_LEFT = 1;
	public static final int SIDE_RIGHT = 2;

	public transient boolean ivIsWeddingCage = false;
	public transient boolean ivIsWeddingCageWithMissingGenotypes = false;
	public transient boolean ivIsSterileWeddingCage = false;

	private transient Color[] ivActColor = null;
	private transient Color[] ivActColorMatt = null;

	public transient boolean ivFatherPresent = false;
	public transient boolean ivMotherPresent = false;

	public transient boolean ivUniSex = false;

	public transient int ivHerzeloydeDays = -1;
	public transient long ivHerzeloydeMouseID = -1;


	public Cage() {}


	public static Date getInDate(Mouse mausi, Cage cagi) {
		if (mausi != null && cagi != null) {
			Visit[] varr = (Visit[])mausi.get("MOS_VISIT");
			if (varr != null) {
				Visit vis = Visit.findLatestUnfinishedVisit(
						varr, mausi.getID(), cagi.getID());
				if (vis != null)
					return vis.ivStartDate;
			}
		}
		return null;
	}

	public static Date getLastOutDate(Mouse mausi, Cage cagi) {
		if (mausi != null && cagi != null) {
			Visit[] varr = (Visit[])mausi.get("MOS_VISIT");
			if (varr != null) {
				Visit vis = Visit.findlastVisit(
						varr, mausi.getID(), cagi.getID());
				if (vis != null)
					return vis.ivEndDate;
			}
		}
		return null;
	}

	public static long getNewCageID(Date creationDate, String group) {
		Long serverRes = (Long)RequestManager.createSendAndGetObjectIfFinished(
				(byte) 25, null, group);
		long uniqueLong = (serverRes != null) ?
				serverRes.longValue() : 0L;
		
		StringBuilder msb = new StringBuilder();
		if (MausoleumClient.isServiceCaretaker()) {
			long srid = RoomManager.getGROUPRoomIDForServiceRoom(group);
			if (srid == -1)
				return 0;
			
			msb.append("CN_UNIQUE_ROOMID");
			msb.append(" ").append(creationDate.getTime());
			msb.append(" ").append(uniqueLong);
			msb.append(" ").append(srid).append("\n");
		} else {
			msb.append("CN_UNIQUE");
			msb.append(" ").append(creationDate.getTime());
			msb.append(" ").append(uniqueLong).append("\n");
		}
		RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), group);
		
		Cage cage = (Cage)CageManager.cvInstance.getObjectWithUniqueLong(
				uniqueLong, group);
		if (cage != null)
			return cage.getID();
		return 0;
	}

	public static void hangleCageForTooltip(
			Cage c, long[] lastCageID, JComponent comptToSet) {
		if (c != null) {
			long cageID = c.getID();
			if (cageID != lastCageID[0]) {
				String res = null;
				lastCageID[0] = cageID;
				int mode = DefaultManager.getCageTooltipMode();
				if (mode == 2) {
					synchronized ("MUTEX") {
						CageCardToolTip.INSTANCE.setCage(c);
						res = new StringBuffer("a").
								append(MilliSpender.getMillis()).toString();
					}
				} else
				if (mode == 3)
					res = c.getToolTipString(true);
				else
				if (mode == 1)
					res = c.getToolTipString(false);
				comptToSet.setToolTipText(res);
			}
		} else
		if (lastCageID[0] != -1) {
			if (DefaultManager.getCageTooltipMode() == 2) {
				CageCardToolTip.INSTANCE.setCage(null);
			}
			lastCageID[0] = -1;
			comptToSet.setToolTipText(null);
		}
	}

	public static boolean areCagesRoomAccesibilityRestricted(Vector cages) {
		if (MausoleumClient.isRegularOrTGService() && cages != null &&
			!cages.isEmpty() && cages.elementAt(0) instanceof Cage) {
			Cage cage;
			for (Iterator iter = cages.iterator(); iter.hasNext(); ) {
				cage = (Cage)iter.next();
				if (cage.isRoomAccesibilityRestricted())
					return true;
			}
		}
		return false;
	}

	public static Object getObjectForSpecialIndex(
			String encZeile, String group) {
		if (CageTalker.useCageTalker()) {
			Zeile z = new Zeile(StrInflDefl.inflate(encZeile), '\'');
			String s = z.getStringNONEmptyWithoutTrim(POS_CAGETALKER_ID, null);
			if (s != null)
				return IDObjectXMLHandler.getObject("S", s, group);
		}
		return null;
	}

	public String getTaskKey() {
		return Cage.TASKS;
	}

	public int getNumberOfMice() {
		int sum = 0;
		Visit[] vs = (Visit[])get(Cage.VISIT);
		if (vs != null) {
			for (int i = 0; i < vs.length; i++)
				if (vs[i].ivEndDate == null)
					sum++;
		}
		return sum;
	}

	private boolean crossCheckVisit(Visit cageVisit, Mouse mouse) {
		Visit[] mouseVisits = (mouse != null) ?
				(Visit[])mouse.get("MOS_VISIT") : null;
		if (mouseVisits != null) {
			for (int i = 0; i < mouseVisits.length; i++) {
				if (cageVisit.ivCageID == mouseVisits[i].ivCageID &&
					cageVisit.ivMouseID == mouseVisits[i].ivMouseID &&
					cageVisit.ivStartMode == mouseVisits[i].ivStartMode &&
					cageVisit.ivStartDate.equals(
							mouseVisits[i].ivStartDate) &&
					!mouseVisits[i].isUnfinished()) {
					System.out.println(
							"-----------------------------");
					System.out.println(
							"---        PROBLEM        ---");
					System.out.println(
							"-----------------------------");
					outOneVisit(cageVisit, "CAGE:  ");
					outOneVisit(mouseVisits[i], "MOUSE: ");
					StringBuilder msb = new StringBuilder();
					msb.append(CommandManagerExecutive.
							getServiceRoomTag(this, ""));
					msb.append("CENDVISIT").append(" ").append(getID());
					msb.append(" ").append(mouse.getID());
					msb.append(" ").append(mouseVisits[i].ivStartDate.getTime());
					msb.append(" ").append(mouseVisits[i].ivStartMode);
					msb.append(" ").append(mouseVisits[i].ivEndDate.getTime());
					msb.append(" ").append(mouseVisits[i].ivEndMode);
					RequestManager.sendCommandRequestAndGetAnswer(
							msb.toString(), getGroup());
					return true;
				}
			}
		}
		return false;
	}

	private static void outOneVisit(Visit v, String prefix) {
		GregorianCalendar GREG = new GregorianCalendar();
		StringBuilder TSB = new StringBuilder(prefix);
		TSB.append(v.ivCageID).append(" | ");
		TSB.append(v.ivMouseID).append(" | ");
		MyDate md;
		if (v.ivStartDate != null) {
			GREG.setTimeInMillis(v.ivStartDate.getTime());
			md = new MyDate(GREG);
			TSB.append(DatumFormat.getProtDateTimeString(md));
		}
		TSB.append(" | ");
		TSB.append(v.ivStartMode).append(" | ");
		if (v.ivEndDate != null) {
			GREG.setTimeInMillis(v.ivEndDate.getTime());
			md = new MyDate(GREG);
			TSB.append(DatumFormat.getProtDateTimeString(md));
		}
		TSB.append(" | ");
		TSB.append(v.ivEndMode);
		System.out.println(TSB.toString());
	}

	public void determineActualMice() {
		ivFatherPresent = false;
		ivMotherPresent = false;
		ivUniSex = false;
		ivHerzeloydeDays = -1;
		ivHerzeloydeMouseID = -1;
		Vector tempV = new Vector();
		Mouse mouse;
		Visit[] vs = (Visit[])get(Cage.VISIT);
		if (vs != null) {
			Long pid;
			long mid;
			HashSet mouseIDs = new HashSet();
			HashSet fatherIDs = new HashSet();
			HashSet motherIDs = new HashSet();
			HashSet sexes = new HashSet();
			for (int i = 0; i < vs.length; i++) {
				if (vs[i].isUnfinished()) {
					mid = vs[i].ivMouseID;
					mouse = (Mouse)ObjectStore.getClientObject(
								1, mid, getGroup());
					crossCheckVisit(vs[i], mouse);
					if (mouse != null && mouse.isAliveAndVisible()) {
						tempV.add(mouse);
						mouseIDs.add(new Long(mid));
						pid = (Long)mouse.get("MOS_FATHER");
						if (pid != null)
							fatherIDs.add(pid);
						pid = (Long)mouse.get("MOS_MOTHER");
						if (pid != null)
							motherIDs.add(pid);
						sexes.add(new Integer(mouse.getSex()));
					}
				}
			}
			if (!mouseIDs.isEmpty()) {
				ivFatherPresent = false;
				for (Iterator iter = fatherIDs.iterator(); iter.hasNext(); )
					if (mouseIDs.contains(iter.next()))
						ivFatherPresent = true;
				ivMotherPresent = false;
				for (Iterator iter = motherIDs.iterator(); iter.hasNext(); )
					if (mouseIDs.contains(iter.next()))
						ivMotherPresent = true;
				ivUniSex = (sexes.size() == 1);
			}
			LongPunkt herzLP = Herzeloyde.fillHerzeloydeInfo(tempV);
			if (herzLP != null && herzLP.ivY >= 0) {
				ivHerzeloydeMouseID = herzLP.ivX;
				ivHerzeloydeDays = (int)herzLP.ivY;
			}
			tempV.clear();
			tempV = null;
			mouseIDs.clear();
			mouseIDs = null;
			fatherIDs.clear();
			fatherIDs = null;
			motherIDs.clear();
			motherIDs = null;
			sexes.clear();
			sexes = null;
		}
	}

	public boolean isRoomAccesibilityRestricted() {
		if (MausoleumClient.isRegularOrTGService()) {
			Room room = getRoom();
			if (room != null)
				return !room.isAccessibleForGroups();
		}
		return false;
	}

	public String getOwnerString() {
		final String ALL = "ALL";
		Vector mice = getActualMice();
		if (mice.isEmpty())
			return "";

		if (belongToAll(mice))
			return ALL; 

		if (isMixedOwnerMode(mice))
			return "MULTIPLE";

		HashSet ownerIDs = getOwnerIDs(mice);
		String s;
		for (Iterator iterator = ownerIDs.iterator(); iterator.hasNext(); ) {
			Long ownerID = (Long)iterator.next();
			s = UserManager.getNameOfUser(ownerID.longValue(), getGroup());
			if (ownerIDs.size() == 1) {
				if (s != null)
					return s.toUpperCase();
				return "unknown";
			}
		}
		StringBuffer msb = new StringBuffer();
		
		for (Iterator iterator = ownerIDs.iterator(); iterator.hasNext(); ) {
			Long ownerID = (Long)iterator.next();
			s = UserManager.getNameOfUser(ownerID.longValue(), getGroup());
			if (s != null) {
				s = s.toUpperCase().trim();
				if (s.length() < 3)
					msb.append(s).append(" ");
				else
					msb.append(s.substring(0, 3)).append(" ");
			}
		}
		return msb.toString().trim();
	}

	private static boolean isMixedOwnerMode(Vector mice) {
		if (mice.size() > 1) {
			Mouse mouse;
			int i;
			HashSet first = new HashSet(), temp = new HashSet();
			mouse = (Mouse)mice.elementAt(0);
			mouse.addDirectAndIndirectOwnerIDs(first);
			for (i = 1; i < mice.size(); i++) {
				temp.clear();
				mouse = (Mouse)mice.elementAt(i);
				mouse.addDirectAndIndirectOwnerIDs(temp);
				if (temp.size() != first.size())
					return true;
				for (Iterator iterator = temp.iterator(); iterator.hasNext(); ) {
					Object o = iterator.next();
					if (!first.contains(o))
						return true;
				}
			}
		}
		return false;
	}

	public String getOwnerAllString(String allGroupmembers) {
		Vector mice = getActualMice();
		if (mice.isEmpty()) {
			return "";
		}
		
		if (belongToAll(mice)) {
			return allGroupmembers; 
		}

		HashSet v = getOwnerIDs(mice);
		StringBuffer msb = new StringBuffer();
		Long longi;
		for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
			longi = (Long)iterator.next();
			String s = UserManager.getNameOfUser(longi.longValue(), getGroup());
			if (s != null) {
				if (msb.length() != 0)
					msb.append(", ");
				msb.append(s);
			}
		}
		return msb.toString().trim();
	}

	public String getPureCageObjectString(String defVal, String prefix, String tag) {
		String erg = getString(tag, null);
		if (erg == null || erg.trim().length()==0)
			erg = defVal;
		else
			erg = new StringBuffer(String.valueOf(prefix)).append(erg.trim()).toString();
		return erg;
	}

	public String getLicenseString(String label) {
		String erg = getPureCageObjectString(null, "[c] ", Cage.LICENSEID);
		if (erg == null)
			erg = getPureMouseObjectString(null, "[m] ", 16);
		if (erg == null)
			erg = getPureCageObjectString("", "[g] ", "IDO_GROUP");
		if (label != null)
			erg = new StringBuffer(label).append(erg).toString();
		return erg;
	}

	public String getPureMouseObjectString(
			String defVal, String prefix,
			int type) {
		if (getNumberOfMice() != 0) {
			TreeSet ts = new TreeSet();
			Vector mice = getActualMice();
			for (Iterator iter = mice.iterator(); iter.hasNext(); ) {
				Mouse mouse = (Mouse)iter.next();
				String name = null;
				if (type == 16) {
					name = mouse.getLicenseString(",", null);
				} else
				if (type == 7) {
					Line line = mouse.getLine();
					if (line != null)
						name = line.getName();
				}
				if (name != null && name.trim().length()!=0)
					ts.add(name.trim());
			}
			if (!ts.isEmpty()) {
				StringBuffer licsb = new StringBuffer();
				if (prefix != null)
					licsb.append(prefix);
				for (Iterator iter = ts.iterator(); iter.hasNext(); ) {
					licsb.append((String)iter.next());
					if (iter.hasNext())
						licsb.append(", ");
				}
				return licsb.toString();
			}
			return defVal;
		}
		return defVal;
	}

	public String getOwnerStringOslo(String prefix, String defaultOwnerString) {
		Vector mice = getActualMice();
		if (mice.isEmpty()) {
			return "";
		}
		
		User usi;
		String raus = null;
		if (belongToAll(mice)) {
			raus = defaultOwnerString;
		} else {
			usi = getMainUser();
			if (usi != null) {
				raus = usi.getString("USR_NAME", null);
			}
			if (raus == null) {
				return defaultOwnerString;
			}
		}
		if (prefix != null) {
			raus = new StringBuffer(prefix).append(raus).toString();
		}
		return raus;
	}

	public User getOwnerOslo() {
		Vector mice = getActualMice();
		if (!mice.isEmpty() && !belongToAll(mice)) {
			return getMainUser();
		}
		return null;
	}


	public String getOwnerStringOnlySingleEmailPreferred() {
		Vector mice = getActualMice();
		String raus = null;
		if (!mice.isEmpty() && !belongToAll(mice)) {
			User usi = getMainUser();
			if (usi != null) {
				raus = usi.getString("USR_EMAIL", null);
				if (raus == null) {
					raus = usi.getString("USR_NAME", null);
				}
			}
		}
		if (raus == null) {
			raus = "";
		}
		return raus;
	}


	public String getOwnerStringOnlySingleNamePreferred() {
		Vector mice = getActualMice();
		String raus = null;
		if (!mice.isEmpty() && !belongToAll(mice)) {
			User usi = getMainUser();
			if (usi != null) {
				raus = usi.getString("USR_NAME", null);
				if (raus == null) {
					raus = usi.getString("USR_EMAIL", null);
				}
			}
		}
		if (raus == null) {
			raus = "";
		}
		return raus;
	}

	public int getNumOfPups() {
		int res = 0;
		Vector v = getActualMice();
		if (v != null) {
			boolean isPup;
			Visit[] varr = (Visit[])get(Cage.VISIT);
			long mumID, dadID;
			Mouse mouse;
			for (Iterator iter = v.iterator(); iter.hasNext(); ) {
				mouse = (Mouse)iter.next();
				isPup = false;
				mumID = mouse.getLong("MOS_MOTHER", 0);
				dadID = mouse.getLong("MOS_FATHER", 0);
				if (varr != null && (mumID != 0 || dadID != 0)) {
					for (int i = 0; i < varr.length; i++)
						if (varr[i].isUnfinished() && 
								(varr[i].ivMouseID == mumID ||
								varr[i].ivMouseID == dadID))
							isPup = true;
				}
				if (isPup) res++;
			}
		}
		return res;
	}

	public String getRackPosString(String label) {
		RackPos rp = (RackPos)get(Cage.POSITION);
		if (rp != null) {
			Rack r = (Rack)ObjectStore.getObjectDeadOrAlive(
					3, rp.ivRackID, getString("IDO_GROUP"),
					null, false);
			if (r != null) {
				StringBuffer msb = new StringBuffer();
				if (label != null)
					msb.append(label);
				msb.append(r.getName()).append(" ");
				if (rp.ivSide == 0)
					msb.append("A ");
				else
					msb.append("B ");
				msb.append(new StringBuffer().append(rp.ivRow + 1).append(
						".").append(rp.ivColumn + 1).toString());
				return msb.toString();
			}
		}
		return null;
	}

	public int getTaskCount() {
		int sum = 0;
		for (Iterator iterator = getActualMice().iterator(); iterator.hasNext(); ) {
			Mouse mouse = (Mouse)iterator.next();
			TaskExtended[] tarr = (TaskExtended[])mouse.get("MOS_TASKSEXT");
			if (tarr != null)
				sum += tarr.length;
		}
		return sum;
	}

	private static boolean belongToAll(Vector mice) {
		long[] owners;
		for (Iterator iter = mice.iterator(); iter.hasNext(); ) {
			Mouse m = (Mouse)iter.next();
			owners = (long[])m.get("MOS_OWNER");
			if (owners != null && owners.length != 0)
				return false;
			owners = (long[])m.get("MOS_OWNERGROUPS");
			if (owners != null && owners.length != 0)
				return false;
		}
		return true;
	}

	private static HashSet getOwnerIDs(Vector mice) {
		HashSet erg = new HashSet();
		if (mice != null) {
			for (Iterator iter = mice.iterator(); iter.hasNext(); ) {
				Mouse m = (Mouse)iter.next();
				m.addDirectAndIndirectOwnerIDs(erg);
			}
		}
		return erg;
	}

	public HashSet getOwnerObjects() {
		HashSet erg = new HashSet();
		if (getNumberOfMice() != 0) {
			HashSet ownerIDs = getOwnerIDs(getActualMice());
			for (Iterator iterator=ownerIDs.iterator(); iterator.hasNext(); ) {
				Long id = (Long)iterator.next();
				User user = UserManager.getUser(id.longValue(), getGroup());
				if (user != null)
					erg.add(user);
			}
		}
		return erg;
	}

	public User getMainUser() {
		if (getNumberOfMice() != 0)
			return getMainUser(getActualMice(), getGroup());
		return null;
	}


	public static User getMainUser(Vector mice, String group) {
		try {
			Long userIDLong;
			HashMap userHashmap = new HashMap(), primaryUserHashmap = new HashMap();
			if (mice != null) {
				long[] owners;
				for (Iterator iter = mice.iterator(); iter.hasNext(); ) {
					Mouse mouse = (Mouse)iter.next();
					owners = (long[])mouse.get("MOS_OWNER");
					if (owners != null && owners.length != 0) {
						for (int j = 0; j < owners.length; j++) {
							userIDLong = new Long(owners[j]);
							if (j == 0)
								macheEintrag(primaryUserHashmap, userIDLong);
							macheEintrag(userHashmap, userIDLong);
						}
					}
				}
			}
			User usi = getMainUserFromHashmap(primaryUserHashmap, false, group);
			if (usi != null)
				return usi;
			return getMainUserFromHashmap(userHashmap, true, group);
		} catch (Exception e) {
			System.out.println("getMainUser Problem: Exception -> " + e);
			return null;
		}
	}

	private static void macheEintrag(HashMap anzByUserID, Long userIDLong) {
		Integer anzInt = (Integer)anzByUserID.get(userIDLong);
		if (anzInt == null)
			anzByUserID.put(userIDLong, new Integer(1));
		else
			anzByUserID.put(userIDLong, new Integer(anzInt.intValue() + 1));
	}

	private static User getMainUserFromHashmap(
			HashMap userHashmap, boolean useAlphabet, String group) {
		if (userHashmap.isEmpty())
			return null;
		if (userHashmap.size() == 1) {
			Iterator iter = userHashmap.keySet().iterator();
			Long uid = (Long)iter.next();
			return UserManager.getUser(uid.longValue(), group);
		}
		int maxMice = 0, anz;
		Vector possMainUsers = new Vector();
		Iterator iter = userHashmap.keySet().iterator();
		Long uid;
		while (iter.hasNext()) {
			uid = (Long)iter.next();
			Integer anzInt = (Integer)userHashmap.get(uid);
			anz = anzInt.intValue();
			if (anz == maxMice)
				possMainUsers.addElement(uid);
			else
			if (anz > maxMice) {
				possMainUsers.clear();
				possMainUsers.addElement(uid);
				maxMice = anz;
			}
		}

		User usi;

		if (possMainUsers.isEmpty()) {
			System.out.println(
				"getMainUser Problem: Keinen Hauptuser nach Mauszahl");
			return null;
		}
		if (possMainUsers.size() == 1) {
			uid = (Long)possMainUsers.elementAt(0);
			return UserManager.getUser(uid.longValue(), group);
		}
		if (useAlphabet) {
			Vector usernames = new Vector(possMainUsers.size());
			for (iter = possMainUsers.iterator(); iter.hasNext(); ) {
				uid = (Long)iter.next();
				usi = UserManager.getUser(uid.longValue(), group);
				if (usi != null) {
					String name = usi.getString("USR_NAME", null);
					if (name != null)
						usernames.addElement(name);
				}
			}
			Collections.sort(usernames);
			String theUsername = (String)usernames.elementAt(0);
			for (iter = possMainUsers.iterator(); iter.hasNext(); ) {
				uid = (Long)iter.next();
				usi = UserManager.getUser(uid.longValue(), group);
				if (usi != null) {
					String name = usi.getString("USR_NAME", null);
					if (name != null && name.equals(theUsername))
						return usi;
				}
			}
			return null;
		}
		return null;
	}

	public String getName() {
		return getLabelIDString();
	}

	public String getName(String nullVal) {
		return getLabelIDString();
	}

	public String getBrowseName() {
		return getLabelIDString();
	}

	@Override
	public void addBrowserLines(
			Vector target, String group, HashSet wantedObjectTypes) {
		super.addBrowserLines(target, group, wantedObjectTypes);

		target.add(new StringBuffer("Number = ").
				append(getLabelIDString()).toString());

		long l = getLong(Cage.SUPERCAGE, 0L);
		if (l != 0) {
			IDObject ido = ObjectStore.getObjectDeadOrAlive(
					2, l, group, null, false);
			target.add(new StringBuffer("Supercage: ").
					append(ido.getBrowseName()).append("\t").
					append("object|").append(group).
					append("|").
					append(2).append("|").
					append(l).toString());
		}
		l = getLong(Cage.SUBCAGEL, 0L);
		if (l != 0) {
			IDObject ido = ObjectStore.getObjectDeadOrAlive(
					2, l, group, null, false);
			target.add(new StringBuffer("Subcage left: ").
					append(ido.getBrowseName()).append("\t").
					append("object|").append(group).
					append("|").
					append(2).append("|").
					append(l).toString());
		}
		l = getLong(Cage.SUBCAGER, 0L);
		if (l != 0) {
			IDObject ido = ObjectStore.getObjectDeadOrAlive(
					2, l, group, null, false);
			target.add(new StringBuffer("Subcage right: ").
					append(ido.getBrowseName()).append("\t").
					append("object|").append(group).
					append("|").
					append(2).append("|").
					append(l).toString());
		}
		char c = getChar(Cage.FLAG);
		if (c == '\u0001')
			target.add("Mark = \u261e");
		else
		if (c != '\u0000') {
			char[] ica = new char[1];
			ica[0] = c;
			target.add(new StringBuffer("Mark = ").append(new String(ica)).toString());
		}

		int side = getInt(Cage.SIDE, 0);
		if (side == Cage.SIDE_LEFT)
			target.add("Side = left");
		else
		if (side == Cage.SIDE_RIGHT)
			target.add("Side = right");
		String s = getString(Cage.LICENSEID, null);
		if (s != null)
			target.add(new StringBuffer("License = ").append(s).toString());
		s = getString(Cage.AN_TAG, null);
		if (s != null)
			target.add(new StringBuffer("Tag = ").append(s).toString());
		if (wantedObjectTypes == null ||
			wantedObjectTypes.contains(new Integer(1))) {
			Visit[] arr = (Visit[])get(Cage.VISIT);
			if (arr != null) {
				for (int i = 0; i < arr.length; i++) {
					Visit vis = arr[i];
					if (vis.ivEndDate == null) {
						IDObject ido = ObjectStore.getObjectDeadOrAlive(
								1, vis.ivMouseID,
								group, null, false);
						target.add(new StringBuffer(
								"Act. visit by mouse: ").
								append(ido.getBrowseName()).append("\t").
								append("object|").append(group).
								append("|").
								append(1).append("|").
								append(vis.ivMouseID).toString());
					} else {
						IDObject ido = ObjectStore.getObjectDeadOrAlive(
								1, vis.ivMouseID,
								group, null, false);
						target.add(new StringBuffer(
								"Old visit by mouse: ").
								append(ido.getBrowseName()).append("\t").
								append("object|").append(group).
								append("|").
								append(1).append("|").
								append(vis.ivMouseID).toString());
					}
				}
			}
		}

		if (wantedObjectTypes == null ||
			wantedObjectTypes.contains(new Integer(3))) {
			RackPos rp = (RackPos)get(Cage.POSITION);
			if (rp != null) {
				IDObject ido = ObjectStore.getObjectDeadOrAlive(
						3, rp.ivRackID, group, null, false);
				target.add(new StringBuffer("Rack: ").
						append(ido.getBrowseName()).append("\t").
						append("object|").append(group).
						append("|").
						append(3).append("|").
						append(rp.ivRackID).toString());
			}
		}
		s = getString(Cage.COMMENT, null);
		if (s != null && s.trim().length() != 0)
			target.add(new StringBuffer("Comment\t\t").
					append(Base64Manager.encodeBase64(s)).toString());
	}

	public static boolean areCagesTouchable(Vector cages) {
		if (cages != null && !cages.isEmpty() &&
			cages.elementAt(0) instanceof Cage) {
			Cage cage;
			for (Iterator iter = cages.iterator(); iter.hasNext(); ) {
				cage = (Cage)iter.next();
				if (!cage.isTouchable())
					return false;
			}
			return true;
		}
		return false;
	}

	public boolean isTouchable() {
		if (ProcessDefinition.isClient() && isAlive()) {
			if (Privileges.hasPrivilege("TOUCH_FOREIGN_CAGES"))
				return true;
			if (itsMine(null))
				return true;
			return false;
		}
		return false;
	}

	public boolean isTouchable(User user) {
		if (ProcessDefinition.isClient() && isAlive()) {
			if (Privileges.hasPrivilege(user, "TOUCH_FOREIGN_CAGES"))
				return true;
			if (itsMine(user))
				return true;
			return false;
		}
		return false;
	}

	public boolean itsMine(User user) {
		if (isAlive()) {
			Cage cl, cr;
			if (hasSubCages()) {
				boolean res = false;
				if ((cl = getLeftSubCage()) != null)
					res |= cl.itsMine(user);
				if ((cr = getRightSubCage()) != null)
					res |= cr.itsMine(user);
				return res;
			}
			Mouse mouse;
			int num = 0;
			Visit[] visits = (Visit[])get(Cage.VISIT);
			if (visits != null && visits.length != 0) {
				for (int i = 0; i < visits.length; i++)
					if (visits[i].isUnfinished()) {
						num++;
						mouse = (Mouse)ObjectStore.getObjectDeadOrAlive(
								1, visits[i].ivMouseID,
								getString("IDO_GROUP"),
								null, true);
						if (mouse == null)
							Log.error("Missing Mouse: " +
									visits[i].ivMouseID +
									" in cage: " +
									this +
									" of group " +
									getString("IDO_GROUP"), null, this);
						else if (mouse.itsMine(user))
							return true;
					}
			}
			if (num == 0)
				return true;
			return false;
		}
		return false;
	}

	public String getRoomName() {
		Room room = getRoom();
		if (room != null)
			return room.getName();
		return "";
	}

	public Room getRoom() {
		Rack rack = getRack();
		if (rack != null) {
			return rack.getRoom();
		}
		if (get(Cage.ROOM) != null)
			return (Room)ObjectStore.getObjectDeadOrAlive(
					10,
					getLong(Cage.ROOM, 0L),
					getString("IDO_GROUP"),
					null,
					false);
		return null;
	}

	public boolean canSitInRoom() {
		return true;
	}

	public Long getServiceRoomID() {
		if (isAlive()) {
			Room room = getRoom();
			if (room != null)
				return room.getServiceRoomID();
		}
		return null;
	}

	public String getRackName() {
		if (hasSuperCage())
			return getSuperCageIfThere().getRackName();
		Rack rack = getRack();
		if (rack != null)
			return rack.getName();
		return "";
	}

	public String getRackPosName() {
		if (hasSuperCage())
			return getSuperCageIfThere().getRackPosName();
		RackPos rp = (RackPos)get(Cage.POSITION);
		if (rp != null) {
			boolean mitSeite = true;
			Rack rack = getRack();
			if (rack != null)
				mitSeite = (rack.getInt("RCK_SIDES", 0) > 1);
			String sps = (mitSeite ? (((rp.ivSide == 0) ?
						Babel.get("FRONT") : Babel.get("BACK")) + " ") : "");
			return new StringBuffer().append(sps).
					append(Babel.get("ROW_SHORT")).
					append(":").
					append(rp.ivRow + 1).
					append(" ").
					append(Babel.get("COL_SHORT")).
					append(":").
					append(rp.ivColumn + 1).toString();
		}
		return "";
	}

	public String getRackPosNameForCageTalker() {
		if (hasSuperCage())
			return getSuperCageIfThere().getRackPosNameForCageTalker();
		RackPos rp = (RackPos)get(Cage.POSITION);
		if (rp != null) {
			boolean mitSeite = true;
			Rack rack = getRack();
			if (rack != null)
				mitSeite = (rack.getInt("RCK_SIDES", 0) > 1);
			String sps = (mitSeite ? (((rp.ivSide == 0) ? "F" : "B")) : "");
			return new StringBuffer().append(sps).
					append("R").
					append(rp.ivRow + 1).
					append("C").
					append(rp.ivColumn + 1).toString();
		}
		return "";
	}

	public String getRackAndPosName() {
		if (hasSuperCage())
			return getSuperCageIfThere().getRackAndPosName();
		String rn = getRackName();
		if (rn.trim().length() != 0)
			return new StringBuffer().append(rn).append(" ").
					append(getRackPosName()).toString();
		return "";
	}

	public RackPos getRackPos() {
		return (RackPos)getSuperCageIfThere().get(Cage.POSITION);
	}

	public long getRackID(long defVal) {
		RackPos rp = (RackPos)get(Cage.POSITION);
		if (rp != null) {
			return rp.ivRackID;
		}
		return defVal;
	}

	public Rack getRack() {
		RackPos rp = (RackPos)get(Cage.POSITION);
		if (rp != null) {
			return (Rack)ObjectStore.getObjectDeadOrAlive(
					3, rp.ivRackID, getGroup(), null, false);
		}
		return null;
	}


	public String getLabelIDString() {
		StringBuffer msb = new StringBuffer();
		if (getChar(Cage.FLAG) == '\u0001')
			msb.append("\u261e").append(" ");
		else
		if (getChar(Cage.FLAG) != '\u0000') {
			char[] ica = new char[1];
			ica[0] = getChar(Cage.FLAG);
			msb.append(
				new StringBuffer().append(new String(ica)).append(" ").toString());
		}
		String pseudoid = getNumber();
		int stype = getInt(Cage.SIDE);
		if (stype == SIDE_LEFT)
			pseudoid = new StringBuffer().append(getSuperCageIfThere().getNumber()).append("-L").toString();
		else if (stype == SIDE_RIGHT)
			pseudoid = new StringBuffer().append(getSuperCageIfThere().getNumber()).append("-R").toString();
		msb.append(pseudoid);
		if (isMatingCage())
			msb.append(" ").append("M");
		return msb.toString();
	}

	public int getNumberOfSexedMice(int sex) {
		int anzf = 0;
		Mouse mouse;
		for (Iterator iter = getActualMice().iterator(); iter.hasNext(); ) {
			mouse = (Mouse)iter.next();
			if (mouse.getSex(0) == sex)
				anzf++;
		}
		return anzf;
	}

	public String getLabelMouseNumberString() {
		return new StringBuffer("number: ").append(getNumberOfMice()).toString();
	}

	public String getCageNumberWithSub() {
		String pseudoid = getSuperCageIfThere().getNumber();
		int stype = getInt(Cage.SIDE);
		if (stype == SIDE_LEFT)
			pseudoid = new StringBuffer().append(pseudoid).append("-L").toString();
		else if (stype == SIDE_RIGHT)
			pseudoid = new StringBuffer().append(pseudoid).append("-R").toString();
		return pseudoid;
	}

	public String getToolTipString(boolean nurTasks) {
		String res = null;
		if (nurTasks) {
			res = TaskExtended.getToolTipStringTasks(this);
		} else {
			Color bg = Color.lightGray;
			Color[] ca =
					getColor();
			if (ca != null) {
				bg = ca[0];
				if (bg == null)
					bg = Color.lightGray;
			}
			String colorstring = ColorManager.getHTMLColorString(
					ColorManager.getLighterColor(bg));
			StringBuffer msb = new StringBuffer("<HTML><body");
			msb.append(" text=\"#000000\" bgcolor=\"").append(
					colorstring).append("\"");
			msb.append(">");
			String pseudoid = getCageNumberWithSub();
			msb.append("<b>&nbsp;CAGE: ").append(
					pseudoid).append("&nbsp;</b>\n");
			if (getNumberOfMice() != 0) {
				msb.append("<br><br>\n");
				msb.append("&nbsp;").append(
						getLabelLineString(true, ", ")).append("<br>\n");
				msb.append("&nbsp;").append(
						getLabelStrainString(true)).append("<br>\n");
				msb.append("&nbsp;").append(
						getLabelOwnerString(true)).append("<br>\n");
				
				Vector sammler = new Vector();
				sammleLabels(
						FontManager.getFont("SSP10"),
						false, sammler, null,
						TOOLTIP_WANTEDS, false);
				if (!sammler.isEmpty()) {
					msb.append("<table>\n");
					Vector mlfov;
					Object[] blocks;
					for (int i = 0; i < sammler.size(); i++) {
						msb.append("\t<tr>\n");
						blocks = (Object[])sammler.elementAt(i);
						for (int kk = 0; kk < TOOLTIP_INFO.length; kk++) {
							int j = TOOLTIP_INFO[kk];
							if (blocks[j] == null) {
								msb.append("\t\t<td>&nbsp;</td>\n");
							} else
							if (blocks[j] instanceof String) {
								msb.append("\t\t<td>").
									append(blocks[j]).
									append("</td>\n");
							} else
							if (blocks[j] instanceof MFLabel) {
								msb.append("\t\t<td>");
								appendMLFOHTML(msb, (MFLabel)blocks[j]);
								msb.append("</td>\n");
							} else
							if (blocks[j] instanceof Vector) {
								mlfov = (Vector)blocks[j];
								msb.append("\t\t<td>");
								for (int k = 0; k < mlfov.size(); k++)
									appendMLFOHTML(msb, (MFLabel)mlfov.elementAt(k));
								msb.append("</td>\n");
							}
						}
						msb.append("\t</tr>\n");
					}
					msb.append("</table>\n");
				}
			}
			msb.append("</body>");
			res = msb.toString();
		}
		return res;
	}

	private void appendMLFOHTML(StringBuffer msb, MFLabel mlfo) {
		if (mlfo.ivFont.isBold() && mlfo.ivFont.isItalic())
			msb.append("<b><i>").
			append(mlfo.ivString).
			append("</i></b>");
		else
		if (mlfo.ivFont.isBold())
			msb.append("<b>").
			append(mlfo.ivString).
			append("</b>");
		else
		if (mlfo.ivFont.isItalic())
			msb.append("<i>").
			append(mlfo.ivString).
			append("</i>");
		else
			msb.append(mlfo.ivString);
	}

	public String getLabelLineString(boolean withLabel,
			String separator)
	{
		String s = AllgUtils.getTypeString(this,
				getActualMice(), 0, null, separator, true);
		if (withLabel)
			return new StringBuffer("line:  ").append(s).toString();
		return s;
	}

	public String getLabelStrainString(boolean withLabel) {
		return ((withLabel ? "strain: " : "")) +
				AllgUtils.getTypeString(
						this, getActualMice(), 1, true);
	}

	public String getLabelOwnerString(boolean withLabel) {
		return ((withLabel ? "owners: " : "")) + getOwnerString();
	}

	public Vector getAllMiceEverVisited() {
		Vector v = new Vector();
		Visit[] visits = (Visit[])get(Cage.VISIT);
		if (visits != null && visits.length != 0) {
			final String group = getGroup();
			Visit visit;
			HashSet mouseIDs = new HashSet();
			for (int vi = 0; vi < visits.length; vi++) {
				visit = visits[vi];
				if (visit.ivMouseID != 0)
					mouseIDs.add(new Long(visit.ivMouseID));
			}
			Mouse mouse;
			Long l;
			Iterator iterator = mouseIDs.iterator();
			while (iterator.hasNext()) {
				l = (Long)iterator.next();
				mouse = (Mouse)ObjectStore.getObjectDeadOrAlive(
						1, l.longValue(), group, null, false);
				if (mouse != null)
					v.add(mouse);
			}
		}
		return v;
	}

	public Vector getActualMice() {
		Vector erg = new Vector();
		addActualMice(erg);
		return erg;
	}

	public boolean isGVOCage() {
		Vector v = getActualMice();
		if (v != null) {
			Mouse mouse;
			for (Iterator iterator = v.iterator(); iterator.hasNext(); ) {
				mouse = (Mouse)iterator.next();
				if (mouse.isGVO())
					return true;
			}
		}
		return false;
	}

	public boolean hasUnfinishedVisits() {
		Visit[] vs = (Visit[])get(VISIT);
		if (vs != null) {
			for (int ci = 0; ci < vs.length; ci++) {
				if (vs[ci].ivEndDate == null)
					return true;
			}
		} else
			return false;
		return false;
	}

	public void addActualMice(Vector erg) {
		if (hasSubCages()) {
			Cage subcage;
			if ((subcage = getLeftSubCage()) != null)
				subcage.addActualMice(erg);
			if ((subcage = getRightSubCage()) != null)
				subcage.addActualMice(erg);
		} else {
			Mouse mouse;
			final String group = getGroup();
			if (ProcessDefinition.isServer()) {
				Visit[] vs = (Visit[])get(Cage.VISIT);
				if (vs != null) {
					for (int ci = 0; ci < vs.length; ci++) {
						if (vs[ci].ivEndDate == null) {
							mouse = (Mouse)ObjectStore.getObjectDeadOrAlive(
									1, vs[ci].ivMouseID,
									group, null, true);
							if (mouse != null) {
									erg.add(mouse);
							}
						}
					}
				}
			} else {
				Visit[] vs = (Visit[])get(Cage.VISIT);
				if (vs != null) {
					for (int ci = 0; ci < vs.length; ci++) {
						if (vs[ci].ivEndDate == null) {
							mouse = (Mouse)ObjectStore.getClientObject(
									1, vs[ci].ivMouseID, group);
							if (mouse != null) {
									erg.add(mouse);
							}
						}
					}
				}
			}
		}
	}

	public Cage getSuperCageIfThere() {
		long superID = getLong(SUPERCAGE, 0L);
		if (superID != 0)
			return (Cage)ObjectStore.getObjectDeadOrAlive(
					2, getLong(SUPERCAGE, 0L),
					getString("IDO_GROUP"),
					null, false);
		else
			return this;
	}

	public boolean hasSuperCage() {
		if (get(SUPERCAGE) != null)
			return true;
		return false;
	}

	public boolean hasSubCages() {
		if (get(SUBCAGEL) != null || get(SUBCAGER) != null)
			return true;
		return false;
	}

	public Cage getLeftSubCage() {
		if (get(SUBCAGEL) != null)
			return (Cage)ObjectStore.getObjectDeadOrAlive(
					2,
					getLong(SUBCAGEL, 0L),
					getGroup(), null, false);
		return null;
	}

	public Cage getRightSubCage() {
		if (get(SUBCAGER) != null)
			return (Cage)ObjectStore.getObjectDeadOrAlive(
					2,
					getLong(SUBCAGER, 0L),
					getString("IDO_GROUP"),
					null, false);
		return null;
	}

	public void sammleLabels(Font normFont, boolean veryShortDate, Vector alleSammler,
			HashMap sammlerByParents, boolean[] wantedInfos, boolean gtPralineMode) {
		if (alleSammler != null || sammlerByParents != null) {
			Mouse mausi;
			Object[] labels;
			Vector sv = getActualMice(), v;
			long cageID = getID(-1);
			if (sv.size() > 1)
				Collections.sort(sv, AllgUtils.MOUSE_ET_SORTER);
			for (Iterator iter = sv.iterator(); iter.hasNext(); ) {
				mausi = (Mouse)iter.next();
				if (mausi != null) {
					labels = mausi.fillLabelInformation(
							normFont, veryShortDate, cageID,
							wantedInfos, gtPralineMode);
					if (alleSammler != null) {
						alleSammler.add(labels);
					}
					if (sammlerByParents != null) {
						LongPunkt lp = new LongPunkt(
								mausi.getLong("MOS_FATHER", -1),
								mausi.getLong("MOS_MOTHER", -1));
						v = (Vector)sammlerByParents.get(lp);
						if (v == null) {
							v = new Vector();
							sammlerByParents.put(lp, v);
						}
						v.add(labels);
					}
				}
			}
		}
	}

	public String getNumberString() {
		if (CageTalker.useCageTalker() && get(Cage.CAGETALKER_ID) != null)
			return new StringBuffer(" *").append(
					getCageNumberWithSub()).append(" ").toString();
		return new StringBuffer(" ").append(
				getCageNumberWithSub()).append(" ").toString();
	}

	public int getIntNumber() {
		if (DefaultManager.useCagePseudoIDs()) {
			return getInt(PSEUDOID);
		}
		return (int)getID();
	}

	public String getNumber() {
		if (DefaultManager.useCagePseudoIDs()) {
			return Integer.toString(getInt(PSEUDOID));
		}
		return Long.toString(getID());
	}

	public boolean areMiceInside(Vector mice) {
		Mouse mouse;
		for (Iterator iter = mice.iterator(); iter.hasNext(); ) {
			mouse = (Mouse)iter.next();
			if (isMouseInside(mouse.getID()))
				return true;
		}
		return false;
	}

	public boolean isMouseInside(long mid) {
		if (mid > 0) {
			Visit[] arr = (Visit[])get(Cage.VISIT);
			if (arr != null) {
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].ivEndDate == null &&
						arr[i].ivMouseID == mid)
						return true;
				}
			} else
				return false;
		}
		return false;
	}

	public static boolean wasMouseEverInside(long mid, Visit[] arr) {
		if (mid > 0 && arr != null) {
			for (int i = 0; i < arr.length; i++)
				if (arr[i].ivMouseID == mid)
					return true;
		} else
			return false;
		return false;
	}

	public boolean isMatingCage() {
		if (ProcessDefinition.isClient())
			return ivIsWeddingCage;
		else
		if (ProcessDefinition.isServer()) {
			Vector v = new Vector();
			addActualMice(v);
			if (!v.isEmpty()) {
				boolean male = false;
				boolean female = false;
				Mouse mouse;
				int sex;
				for (Iterator iter = v.iterator(); iter.hasNext(); ) {
					mouse = (Mouse)iter.next();
					if (mouse.isPossMatingPartner()) {
						sex = mouse.getSex();
						if (sex == 1)
							male = true;
						else
						if (sex == 2)
							female = true;
						if (male && female)
							return true;
					}
				}
			}
			v.clear();
			v = null;
		}
		return false;
	}

	public Color[] getColor() {
		return getColor(DefaultManager.getCageDisplayMode());
	}

	public Color[] getColor(int overrideModus) {
		return getColor(overrideModus, overrideModus == -1);
	}

	public Color[] getColor(int modus, boolean useMasking) {
		Color[] res;
		if (modus == -1)
			modus = DefaultManager.getCageDisplayMode();
		if (modus == DefaultManager.getCageDisplayMode()) {
			return useMasking && ivActColorMatt != null ? ivActColorMatt : ivActColor;
		}
		res = CageColorManager.prepareColor(
				modus, this, getActualMice(), null);
		return (res != null && useMasking && DefaultManager.
				getMaskCagesMode() == 3) ?
				mattiereFarben(res) : res;
	}

	public void prepareColorsForMode(
			int modus, boolean itsMine, Vector cageMice, HashMap merker) {
		ivActColorMatt = null;
		if ((cageMice != null && !cageMice.isEmpty())
				||
			CageColorManager.showsColorForEmptyCages(modus)) {
			ivActColor = CageColorManager.prepareColor(
					modus, this, cageMice, merker);
			if (!itsMine &&
				CageColorManager.needsMattColor(
					DefaultManager.getMaskCagesMode())) {
				ivActColorMatt = mattiereFarben(ivActColor);
			}
		} else
			ivActColor = null;
	}

	public static Color[] mattiereFarben(Color[] ccol) {
		if (ccol == null)
			return null;
		Color[] mattCols = new Color[ccol.length];
		for (int i = 0; i < ccol.length; i++)
			if (ccol[i] != null) {
				if (ccol[i] == CageColorManager.NULL_COLOR)
					mattCols[i] = ccol[i];
				else
					mattCols[i] = ColorManager.getMatt(ccol[i]);
			}
		return mattCols;
	}

	public String getTypeSTring() {
		Vector mice = getActualMice();
		if (mice.isEmpty())
			return null;
		Line line;
		Strain strain;
		Hashtable myLines = new Hashtable(), myStrains = new Hashtable();
		Enumeration en;
		for (Iterator iter = mice.iterator(); iter.hasNext(); ) {
			Mouse m = (Mouse)iter.next();
			if ((line = m.getLine()) != null) {
				myLines.put(new Long(line.getID()), line.getBrowseName());
			}
			Vector strains = m.getStrains();
			for (Iterator iterator = strains.iterator(); iterator.hasNext(); ) {
				strain = (Strain)iterator.next();
				myStrains.put(strain.get("IDO_ID"),
						strain.getString("STR_NAME"));
			}
		}
		StringBuffer msb = new StringBuffer();
		en = myLines.elements();
		while (en.hasMoreElements()) {
			msb.append((String)en.nextElement());
			if (en.hasMoreElements())
				msb.append(", ");
		}
		msb.append(" // ");
		en = myStrains.elements();
		while (en.hasMoreElements()) {
			msb.append((String)en.nextElement());
			if (en.hasMoreElements())
				msb.append(", ");
		}
		return msb.toString();
	}

	public boolean hasUntaggedMice(boolean withBreeder, Vector cageMice) {
		Mouse mouse;
		for (Iterator iter = cageMice.iterator(); iter.hasNext(); ) {
			mouse = (Mouse)iter.next();
			if (mouse.get("MOS_EARTAG") == null) {
				if (withBreeder || !mouse.isBreeder()) {
					return true;
				}
			}
		}
		return false;
	}

	public String getSpecialIndex() {
		String cti = getString(CAGETALKER_ID, null);
		return cti != null ? Base64Manager.encodeBase64(cti) : "";
	}

	public Object getSpecialIndexObject() {
		return get(CAGETALKER_ID);
	}

	public static Object getObjectForIndex(String index) {
		return (index == null || index.length() == 0) ? null :
				Base64Manager.getDecodedString(index);
	}

	public boolean isCageInRoomOrTransfer(long roomID) {
		if (get(Cage.SUPERCAGE) != null) {
			Cage sc = getSuperCageIfThere();
			if (sc != null) {
				return sc.isCageInRoomOrTransfer(roomID);
			}
			return false;
		}
		long crID = getLong(Cage.ROOM, -1);
		if (crID != -1) {
			if (crID == roomID) {
				return true;
			}
			return false;
		}
		if (get(Cage.POSITION) == null) {
			return true;
		}
		final Rack rack = getRack();
		if (rack != null) {
			final long rrid = rack.getLong("RCK_ROOM", -1);
			if (rrid != 0 && rrid != roomID) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	private static final boolean[] TOOLTIP_WANTEDS;

	// label columns shown in the tooltip table, in display order
	private static final int[] TOOLTIP_INFO;
	static {
		TOOLTIP_INFO = new int[] {0,
				8,
				2,
				4,
				5,
				3,
				6,
				7
		};
		TOOLTIP_WANTEDS = new boolean[15];
		for (int i = 0; i < TOOLTIP_INFO.length; i++)
			TOOLTIP_WANTEDS[TOOLTIP_INFO[i]] = true;
	}

	private static final int POS_CAGETALKER_ID;
	static {
		POS_CAGETALKER_ID = ArrayHelper.findStringInArray(
				Cage.CAGETALKER_ID, Cage.ORDERED_ATTRIBUTES);
	}

}
