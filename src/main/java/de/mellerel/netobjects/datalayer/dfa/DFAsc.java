/*
 * Keeps one instance per group and object type, each owning an array of DFAscSub slots addressed
 * by DFAscSub.getMatchingPosInSubArr, and routes reads, saves, ID allocation and index queries to
 * the slot that covers a given ID. The static methods find the instance under the key "group:type"
 * in DFA_ASC_BY_GROUP_TYPE; getObject and the getSub paths build and register a missing instance,
 * while the other lookups return empty, null or a default instead. The constructor fills the slots
 * from the data files found in the type's directory, so the read-only queries see data only after
 * init, addGroup or one of the creating paths has run. The genealogy, index and session helpers
 * work on the files of types 1 and 5.
 */
package de.mellerel.netobjects.datalayer.dfa;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectManagerCache;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.session.ShortSessionInfo;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.datalayer.DataLayerMausoleum;
import mausoleum.helper.Zeile;
import mausoleum.helper.ZeileAbstr;
import mausoleum.objectstore.IndexChecker;

public class DFAsc {
	public final static String DATA_FILE_SUFFIX = ".dasc";
	public final static String SESSION_FILE_SUFFIX = ".sasc";
	public final static String INDEX_FILE_SUFFIX = ".iasc";
	public final static String PROT_FILENAME = "prot.asc";

	/**
	 * Key is the group name, a colon and the numeric type, e.g. "G1:1". Entries are added only by
	 * the constructor when no data path is given, and nothing here removes them.
	 */
	public final static HashMap DFA_ASC_BY_GROUP_TYPE = new HashMap(); //String(GroupName:Type) >>> DFAsc

	public static boolean ivCheckMice = true;
	public static boolean ivWriteProtocol = true;

	private final int ivType;
	private final Integer ivTypeInteger;
	private DFAscSub[] ivSubFiles = null;
	/**
	 * Highest ID handed out or seen on save; raised by setMax and incremented by getNewID, both
	 * synchronized. The constructor does not read it from the files, so it starts at 0.
	 */
	private long ivLastID = 0L;
		
	private final String ivGroup;

	private final String ivDir;
		
	/**
	 * Builds and registers the instances of each group in turn, requesting a garbage collection
	 * after every group.
	 */
	public static void init(Vector groupNames){
		String grp = null;
		Iterator it = groupNames.iterator();
		while (it.hasNext()) {
			grp = (String) it.next();
			Log.log("Init group "+grp, DFAsc.class);
			addGroup(grp);
			Runtime.getRuntime().gc();
		}
	}
	
	public static void addGroup(String group){
		int[] typen = DataLayerMausoleum.getTypen(group);
		for (int j = 0; j < typen.length; j++) {
			long start = System.currentTimeMillis(); 
			// Construction registers the instance as a side effect, so the result need not be
			// kept.
			new DFAsc(group, typen[j]);
			long end = System.currentTimeMillis();
			System.out.println(group+" - "+IDObject.getASCIILabelForType(typen[j])+" took "+(end-start)+" ms");
		}
	}
	
	public static boolean saveSession(IDObject ido, long sessionID){
		// Objects that don't store sessions count as success without touching any file.
		if (ido.storesSession()){
			return getSub(ido).saveSession(ido, sessionID);
		}
		return true;
	}
		
	public static boolean save(IDObject ido){
		// getSub raises the ID counter to this object's ID and creates the target slot if needed
		// before the write.
		return getSub(ido).saveObject(ido, true);
	}
	
	public static Vector getObjects(String group, int type, long[] ids) {
		final Vector v = new Vector(ids == null ? 0 : ids.length);
		if (ids != null && ids.length != 0) {
			final DFAsc contact = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
					group+":"+type);
			if (contact != null) {
				final Integer typeI = new Integer(type);
				for (int i = 0; i < ids.length; i++) {
					// Lookups here never create slots; IDs whose slot or object is missing are
					// skipped, so the result can be shorter than ids.
					DFAscSub sub = contact.getMatching(ids[i], type, false, group);
					if (sub != null) {
						Object obj = sub.getObject(ids[i], group,typeI,false,false);
						if (obj != null)
							v.add(obj);
					}
				}
			}
		}
		return v;
	}

	public static IDObject getObject(String group, int type, long id, boolean onlyActual, boolean evenNonExisteds) {
		if (group == null || group.equals("null")){
			Log.error("Groupname is 'null' Type "+IDObject.getASCIILabelForType(type)+" ID "+id,
			new IllegalArgumentException(), DFAsc.class);
			return null;
		}
		final DFAsc contact = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+type);
		final DFAsc dfa;
		// Unlike getVersion or getObjects, a missing instance is built here, which scans the type
		// directory and registers it.
		if (contact != null) {
			dfa = contact;
		} else {
			dfa = new DFAsc(group, type);
		}

		final DFAscSub dfaSub = dfa.getMatching(id, type, false, group);
		if (dfaSub != null) {
			return dfaSub.getObject(id, group,dfa.ivTypeInteger,onlyActual, evenNonExisteds);
		}
		return null;
	}
		
	public static String getTransport(String group, int type, long id){
		// Goes through getSub, which builds the instance and the slot when missing even though
		// setMax is off.
		DFAscSub sub = getSub(group, type, id, false);
		return sub== null ? null : sub.getTransport(id);
	}
	
	/**
	 * defaultValue is returned only when the instance or slot is missing; otherwise the slot
	 * decides.
	 */
	public static int getVersion(String group, int type, long id, int defaultValue){
		final DFAsc contact = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+type);
		if (contact != null) {
			final DFAscSub sub = contact.getMatching(id, type, false, group);
			if (sub != null){
				return sub.getVersion(id);
			}
		}
		return defaultValue;
	}
		
	public static void addVersionsOfActuals(String group, int type, HashMap target){
		final DFAsc contact = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+type);
		if (contact != null) {				
			// Each occupied slot adds its entries into target; nothing happens when the group and
			// type are unregistered.
			for (int i = 0; i < contact.ivSubFiles.length; i++) {
				if (contact.ivSubFiles[i] != null){
					contact.ivSubFiles[i].addVersionsOfActuals(target);
				}
			}
		} else {
			return;
		}
	}

	public static int countActuals(String group, int type){
		int sum = 0;
		final DFAsc contact = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+type);
		if (contact != null) {				
			for (int i = 0; i < contact.ivSubFiles.length; i++) {
				if (contact.ivSubFiles[i] != null){
					sum += contact.ivSubFiles[i].countActuals();
				}
			}
			return sum;
		} else {
			return sum;
		}
	}
		
	public static DFAsc getDFAsc(String group, int type) {
		return (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
						group+":"+type);
	}
	
	/**
	 * The flags go unchanged to every occupied slot; an unregistered group and type give an empty
	 * set.
	 */
	public static TreeSet getSortedIDs(String group, int type, boolean all, boolean alive, boolean dead){
		final TreeSet ts = new TreeSet();
		final DFAsc dfasc = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+type);
		if (dfasc != null){
			for (int i = 0; i < dfasc.ivSubFiles.length; i++) {
				if (dfasc.ivSubFiles[i] != null)
					dfasc.ivSubFiles[i].addIDs(ts, all, alive, dead);
			}
			return ts;
		} else{
			return ts;
		}
	}
		
	/**
	 * Does nothing when unregistered; otherwise getObjectsDO feeds every occupied slot in order.
	 */
	public static void getObjects(boolean alsoDead, ObjectConsumer consumer, IDObject larve, Hashtable erg, String group, int type){
		final DFAsc dfasc = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+type);				
		if (dfasc != null){
			dfasc.getObjectsDO(alsoDead, consumer, larve, erg, group, type);
		}
	}
	
	public static TreeSet getSessionIDs(String group, int typ, long id){
		DFAscSub sub = getSub(group, typ, id, false);
		return sub != null ? sub.getSessionIDs(id) : null;
	}
		
	/**
	 * Returns false without creating an instance when unregistered; otherwise the next counter
	 * value is stored as a Long under "IDO_ID".
	 */
	public static boolean provideNewIDToIDObject(IDObject iob) {
		DFAsc dfasc = getDFAsc(iob.getGroup(),iob.getTyp());
		if (dfasc == null)
			return false;
		iob.set("IDO_ID",new Long(dfasc.getNewID()));
		return true;
	}
		
	public static DFAscSub getSubForRead(String group, int typ, long id){
		final DFAsc contact = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+typ);
		return contact != null ? contact.getMatching(id, typ, false, group) : null;		
	}
	
	/**
	 * ivObject receives every visited mouse ID and ivExtraObject maps each expanded ID to the
	 * relative array built by collectRelatives.
	 */
	public static void getGenealogy(ObjectRequest request, String group, long id, boolean parents, int runden) {
		final HashSet relatedIDs = new HashSet(300);
		final HashMap relativesByMouseID = new HashMap(300);
		
		final DFAsc dfasc = getDFAsc(group, 1); //Maus
		if (dfasc != null){
			//Position im Index: 1 = Eltern, 8 = Kinder
			dfasc.collectRelatives(relatedIDs, id, relativesByMouseID, parents ? 1 : 8, runden);
		}		
		request.ivObject = relatedIDs;
		request.ivExtraObject = relativesByMouseID;
	}
	
	public static void fillShortSessionInfos(String group, long userID, Vector target){
		final TreeMap tm = new TreeMap();
		String typeString = IDObject.getFilenameForTypeServerSide(5);
		String dir = GroupFileManager.getDataDirPath(group)+"/"+typeString; //Corr mit FileManager.prepareDiretories !!!	
		File f = new File(dir);
		if (f.exists() && f.isDirectory()){
			// The trailing apostrophe is the field separator, so user 42 matches an index "42'..."
			// but not "421'...".
			final String userIDKennung = String.valueOf(userID)+'\'';
			final String[] files = f.list();
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(INDEX_FILE_SUFFIX)) {
					try {
						BufferedReader reader = new BufferedReader(new FileReader(
							dir
							+ "/"
							+ files[i]));
						String line = reader.readLine();
						String index;
						long sessionID;
						while (line != null) {
							index = ZeileAbstr.getPart(line, ObjectManagerCache.MAIN_SEP_C, DFAscSub.IF_COL_INDEX, null); 
							//Index beginnt mit der User-ID
							if (index != null){
								if (index.startsWith(userIDKennung)){
									sessionID = ZeileAbstr.getLong(line, ObjectManagerCache.MAIN_SEP_C, DFAscSub.IF_COL_ID, 0L, 0L);
									// 0 is the default for a missing or unreadable ID column, so
									// such lines are skipped.
									if (sessionID != 0){
										Zeile z = new Zeile(line,'\'');
										// Fields 1 to 3 of the apostrophe-separated line feed the
										// ShortSessionInfo; missing fields become 0.
										ShortSessionInfo ssi = new ShortSessionInfo(sessionID, userID, z.getLong(1,0L), z.getLong(2,0L), z.getInt(3,0));
										tm.put(new Long(sessionID), ssi);
									}
								}
							}
							line = reader.readLine();
						}
						reader.close();
					} catch (Exception e) {
						Log.error("Problem reading session index",e, DFAsc.class);
					}
					// The TreeMap sorts and deduplicates by session ID within one file only, so
					// target is ordered per file, not across files.
					if (!tm.isEmpty()){
						target.addAll(tm.values());
						tm.clear();
					}
				}
			}
			
			
		} else {
			return;
		}
	}

	public static String getIndex(String group, long id){
		DFAscSub sub = getSubForRead(group, 1, id);
		return sub != null ? sub.getIndex(id) : null;
	}

	//key nicht \' haltig !

	public static HashSet getIndexIds(int indexCol, String group, Object key){
		HashSet hs = null;
		// Returns null, not an empty set, when indexCol is outside 1..9, key is null, or no type-1
		// instance exists.
		if (indexCol > 0 && indexCol<=9 && key != null){
			final DFAsc dfasc = getDFAsc(group, 1);
			if (dfasc != null) {
				final String vgl = key.toString();
				String vglV = null;
				String vglH = null;
				String vglM = null;
	
				// For '|'-separated list columns the key is also matched as first, last or middle
				// element: key "A7" gives "A7|", "|A7" and "|A7|".
				if (DFAscSub.isMultipleValueIndex(indexCol)){
					vglV = key.toString()+"|";
					vglH = "|"+key.toString();
					vglM = "|"+key.toString()+"|";
				}
				hs = new HashSet(300);
				for (int i = 0; i < dfasc.ivSubFiles.length; i++) {
					if (dfasc.ivSubFiles[i] != null)
						dfasc.ivSubFiles[i].addIndexIds(indexCol, vgl, vglV, vglM, vglH, hs);
				}
				return hs;
			}
		}
		return hs;
	}
	
	public static void giveIndicesToChecker(IndexChecker checker, String group){
		final DFAsc dfasc = getDFAsc(group, 1);
		if (dfasc != null) {				
			for (int i = 0; i < dfasc.ivSubFiles.length; i++) {
				if (dfasc.ivSubFiles[i] != null)
					dfasc.ivSubFiles[i].giveIndicesToChecker(checker);
			}
		} else {
			return;
		}
	}

	private static DFAscSub getSub(IDObject ido){
		return getSub(ido.getGroup(), ido.getTyp(), ido.getID(), true);
	}

	private static DFAscSub getSub(String group, int type, long id, boolean setMax){
		// A group literally named "null" is logged and yields null.
		if (group.equals("null")){
			Log.error("Groupname is 'null' Type "+IDObject.getASCIILabelForType(type)+" ID "+id,
					new IllegalArgumentException(), DFAsc.class);
			return null;
		}
		DFAsc dfasc = (DFAsc) DFA_ASC_BY_GROUP_TYPE.get(
				group+":"+type);
		if (dfasc == null) {
			dfasc = new DFAsc(group, type);
		}
		if (setMax){
			dfasc.setMax(id);  //nur beim Speichern
		}
		// create is true, so from here on a slot is always returned.
		return dfasc.getMatching(id, type, true, group);		
	}
	
	

	private DFAsc(String group, int type) {
		this(group, type, null);
	}	
	
	/**
	 * Scans the type directory under dataPath, or under the group's data directory; each data file
	 * whose name yields a minimum ID fills the slot for that ID, and with no such file one slot
	 * starting at IDObject.getMinimalID is made. Only instances built without dataPath are
	 * registered, so one with its own path stays with its caller.
	 */
	public DFAsc(String group, int type, String dataPath) {
		this.ivType = type;
		ivTypeInteger = new Integer(this.ivType);
		ivGroup = group;
		String typeString = IDObject.getFilenameForTypeServerSide(type);
		ivDir = (dataPath != null ? dataPath : GroupFileManager.getDataDirPath(group))+"/"+typeString; //Corr mit FileManager.prepareDiretories !!!	
		FileManager.prepareDirs(ivDir);
		boolean filesDa = false;
		File f = new File(ivDir);
		final String[] files = f.list();
		long minid;
		for (int i = 0; i < files.length; i++) {
			if (files[i].endsWith(DATA_FILE_SUFFIX)) {
				minid = DFAscSub.getMinID(files[i]);
				// -1 marks a file name from which no minimum ID could be read; such files are
				// ignored.
				if (minid != -1L){
					this.put(minid, type, new DFAscSub(ivDir, type, minid, this, group));
					filesDa = true;
				}
			}
		}
		if (!filesDa) {
			//IDObject minID(0) holen
			long minimalID = IDObject.getMinimalID(type, group);

			//add first datafile etc
			this.put(minimalID, type, new DFAscSub(ivDir, type, minimalID, this, group));

		}
		if (dataPath == null) { //nur echte dfaSC cachen !!!
			DFA_ASC_BY_GROUP_TYPE.put(
				group+":"+type,  
				this);
		}
			
	}

	/**
	 * Only ever raises the counter, so saving an older object never lowers the next new ID.
	 */
	public synchronized void setMax(long id) {
		if (id > this.ivLastID){
			this.ivLastID = id;
		}
	}
	
	public void dispose(){
		// The registry keeps its entry; afterwards getFirstIDL returns -1 and
		// addObjectsForSpecialObject does nothing.
		ivSubFiles = null;//wie loeschen wir den eintrag in ivHash-table ?
	}
	
	
	public int getLastID() {
		return (int)this.ivLastID;
	}
	
	public long getLastIDL(){
		return (int)this.ivLastID;
	}

	/**
	 * Minimum ID of the lowest occupied slot, or -1 when no slot is occupied or after dispose.
	 */
	public long getFirstIDL(){
		if (ivSubFiles != null){
			for (int i = 0; i < ivSubFiles.length; i++) {
				if (ivSubFiles[i] != null)					
					return ivSubFiles[i].getMinIDL();
			}
			return -1;
		}		
		return -1;
	}

	/**
	 * Synchronized like setMax; the long counter is returned truncated to int.
	 */
	public synchronized int getNewID() {
		// Example: with ivLastID at 41 the caller gets 42 and the counter stays at 42.
		this.ivLastID++;
		return (int)this.ivLastID;
	}
		
	public boolean isObjectDa(long id) {
		DFAscSub sub = getMatching(id, ivType, false, ivGroup);
		return sub != null ? sub.isObjectDa(id) : false;
	}

	public boolean isObjectActual(long id){
		DFAscSub sub = getMatching(id, ivType, false, ivGroup);
		return sub != null ? sub.isObjectActual(id) : false;
	}
	
	/**
	 * Empty slots are skipped.
	 */
	public boolean hasActiveObjects() {
		// Scans from the highest slot down and stops at the first one with active objects.
		for (int i = ivSubFiles.length-1 ; i>=0;i--){
			if (ivSubFiles[i] != null && ivSubFiles[i].hasActiveObjects()) return true;			
		}
		return false;
	}

	public void addObjectsForSpecialObject(String group, Integer type, Object spezObject, Vector target){
		if (ivSubFiles != null){
			for (int i = 0; i < ivSubFiles.length; i++){				
				if (ivSubFiles[i] != null){
					ivSubFiles[i].addObjectsForSpecialObject(group, type, spezObject, target);
				}
			}
		} else {
			return;
		}
	}

	public void getObjectsDO(boolean alsoDead, ObjectConsumer consumer, IDObject larve, Hashtable erg, String group, int type){
		Integer typeI = new Integer(type);
		for (int i = 0; i < ivSubFiles.length; i++){
			if (ivSubFiles[i] != null){
				ivSubFiles[i].getObjects(alsoDead, consumer, larve, erg, group, typeI);
			}
		}
	}
		
	/**
	 * When the array reaches the slot, an empty slot is filled only if create is set; when it is
	 * too short, create builds the sub and grows the array, otherwise null is returned. A new sub
	 * starts at DFAscSub.getMatchingMinID for the ID.
	 */
	public DFAscSub getMatching(long id, int type, boolean create, String group) {
		int posInSubArr = DFAscSub.getMatchingPosInSubArr(id,type);
		if (ivSubFiles != null && ivSubFiles.length > posInSubArr){
			if (ivSubFiles[posInSubArr] == null){
				if (create){
					ivSubFiles[posInSubArr] = new DFAscSub(ivDir, ivType, DFAscSub.getMatchingMinID(id,type), this, group);
				}
			}
			return ivSubFiles[posInSubArr];				
		} else {
			if (create){
				DFAscSub res = new DFAscSub(ivDir, ivType, DFAscSub.getMatchingMinID(id,type), this, group); 
				putInArray(posInSubArr, res);
				return res;
			} else {
				return null;
			}
		}
	}

	/**
	 * Used while loading files; overwrites whatever already sits in the slot.
	 */
	private void put(long minID, int type, DFAscSub sub){
		int posInSubArr = DFAscSub.getMatchingPosInSubArr(minID,type);
		if (ivSubFiles != null && ivSubFiles.length > posInSubArr){
			ivSubFiles[posInSubArr] = sub;				
		} else {
			putInArray(posInSubArr, sub);
		}
	}

	/**
	 * Called only when the array is null or not longer than posInSubArr, so the new length
	 * posInSubArr+10 always holds all old slots; position 3 on an empty instance gives 13 slots.
	 */
	private void putInArray(int posInSubArr, DFAscSub sub){
		DFAscSub[] newArr = new DFAscSub[posInSubArr+10];
		for (int i = 0; i < newArr.length; i++){
			newArr[i] = null;
		}
		if (ivSubFiles!=null){
			for (int i = 0; i < ivSubFiles.length; i++) {
				newArr[i] = ivSubFiles[i];
			}
		}
		newArr[posInSubArr] = sub;
		ivSubFiles = newArr;
	}
	
		
	/**
	 * Depth-first walk over index position posInIndex for up to runden levels. Each visited ID
	 * enters behandelteIDs before its relatives are read; a relative already visited is stored
	 * negated. Example with runden 2: mouse 5 lists 3 and 7, and 7 lists 3; 3 is expanded first,
	 * so under 7 it is stored as -3.
	 */
	private void collectRelatives(HashSet behandelteIDs, long mouseID, HashMap relativesByMouseID, int posInIndex, int runden) {
		final Long mouseIDL = new Long(mouseID);
		behandelteIDs.add(mouseIDL);
		final long[] srcVerwandtenIDs = getLongArr(mouseID, posInIndex);
		if (srcVerwandtenIDs == null || srcVerwandtenIDs.length == 0){
			return;
		}
		int anz = 0;
		for (int i = 0; i < srcVerwandtenIDs.length; i++) {
			if (srcVerwandtenIDs[i] != 0L){
				anz++;
			}
		}
		if (anz==0){
			return;
		}
		// Sized by the nonzero count; relatives dropped because they never existed leave zeros at
		// the end.
		final long[] tgtVerwandtenIDs = new long[anz];
		int pos = 0;
		for (int i = 0; i < srcVerwandtenIDs.length; i++) {
			if (srcVerwandtenIDs[i] != 0L){
				//Nur Verwandte übernehmen, die tatsächlich existiert haben;
				//bereits behandelte werden negativ eingetragen
				final IDObject ido = ObjectStore.getObjectDeadOrAlive(1, srcVerwandtenIDs[i], ivGroup, null, false, true);
				if (ido != null && !ido.neverExisted()){
					final Long nid = new Long(srcVerwandtenIDs[i]); 
					if (behandelteIDs.contains(nid)){
						tgtVerwandtenIDs[pos++] = -srcVerwandtenIDs[i];
					}
					else {
						if (runden > 1){
							collectRelatives(behandelteIDs, srcVerwandtenIDs[i], relativesByMouseID, posInIndex,runden-1);
						}
						tgtVerwandtenIDs[pos++] = srcVerwandtenIDs[i];
					}
				}
			}
		}
		// Only mice with at least one nonzero relative get an entry.
		relativesByMouseID.put(mouseIDL, tgtVerwandtenIDs);
	}

		
	private long[] getLongArr(long mouseID, int posInIndex){
		final DFAscSub sub = getMatching(mouseID, 1, false, ivGroup);
		if (sub != null){
			final String index = sub.getIndex(mouseID);
			if (index != null){
				// Reads field posInIndex of the apostrophe-separated index and splits it on '|'.
				return ZeileAbstr.getLongArr(index, '\'', posInIndex, '|');
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Takes a snapshot of the alive, non-dead IDs at construction; next removes the smallest and
	 * returns whatever getObject gives with onlyActual set, which is null when the slot is
	 * missing.
	 */
	public static class DFActualIterator implements Iterator{
				
		private final TreeSet ivIDs;
		private final String ivGroup;
		private final int ivType;
				
		public DFActualIterator(String group, int typ){
			ivGroup = group;
			ivType = typ;
			ivIDs = getSortedIDs(ivGroup, ivType, false, true, false);
		}
					
		public boolean hasNext(){
			// Reflects only the snapshot, not objects added later.
			return !ivIDs.isEmpty();   
		}

		public Object next() {
			final Long id = (Long)ivIDs.first();
			ivIDs.remove(id);
			return DFAsc.getObject(ivGroup, ivType, id.longValue(), true, false);
		}
				
		/**
		 * Does nothing; next already drops the returned ID from the snapshot.
		 */
		public void remove() {}		
	}
}
