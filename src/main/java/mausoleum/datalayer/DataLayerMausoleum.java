package mausoleum.datalayer;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectIndex;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.util.InstallationType;

/**
 * DataLayer in Mausoleum funktioniert mit <code>DataFile</code> Objekten, die
 * aehnlich wie ein Datenbanksystem arbeiten.
 * Fuer jede Gruppe und jeden Object-Typ gibt es ein DataFile Objekt.
 */
public class DataLayerMausoleum extends DataLayer {
	/**
	 * Maps group name to an inner map from Integer type to DataFile; entries are only ever added,
	 * never removed, so a deleted group keeps its DataFiles in memory.
	 */
	private final HashMap ivGroupDatafileHTs = new HashMap(10); // Gruppe -> (Typ -> DataFile)
	
  /**
   * Initialisiert alle Gruppen, legt Service Gruppen an und startet das Aufraeumen alter Backups.
   */
  public DataLayerMausoleum() {
		// Initialisiere alle Gruppen
		Iterator it = getGroups(false).iterator();
		while (it.hasNext()) {
			initSingleGroupData((String)(it.next()));
		}
		// Sicherstellen, dass es eine Service Gruppe gibt
		if (InstallationType.hasNormalMode()) {
			// A failure creating a service group is only logged, so construction always finishes
			// and the backup thread still starts.
			try {
				addGroup("service",null);
			} catch (Exception e1) {
				Log.error("Problem creating service group",e1,DataLayerMausoleum.class);
			}
		}
		if (InstallationType.hasTGMode()) {
			try {
				addGroup("tgservice",null);
			} catch (Exception e1) {
				Log.error("Problem creating transgenics service group",e1,DataLayerMausoleum.class);
			}
		}
		
		// Thread starten, der laufend alte Backups loescht
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					clearOldBackupFiles(GroupFileManager.getBackupsPath());
					try {
						Thread.sleep(43200000); // Alle 12 Stunden
					} catch (Exception e1) {}
				}
			}
		}).start();
  }
  
  /**
   * Konstruktor fuer den Zugriff auf nur eine Gruppe.
   */
  public DataLayerMausoleum(String singleGroup) {
		File f = new File(GroupFileManager.getGroupDir(singleGroup));
		if (!f.exists() || !f.isDirectory()) {
			// Only an existing directory is accepted; the single-group mode gets no service groups
			// and no backup thread.
			throw new IllegalArgumentException();
		}
		setSingleGroupName(singleGroup);
		initSingleGroupData(singleGroup);
  }
  
/*
 ***************************************************************************
 * Fuehre ein Kommando aus, das auf einer bestimmten Gruppe wirkt.
 **************************************************************************/

// ********************** Gruppen-Methoden *******************************

public boolean addGroup(String groupname, User usi)
	throws Exception
{
	boolean res = false;

	// A name that is already registered or null yields false without touching disk; an existing
	// directory also yields false and is left as it is.
	if (groupname != null && !getGroups(false).contains(groupname)) {
		String newGroupDir = GroupFileManager.getGroupDir(groupname);
		File of = new File(newGroupDir);
		if (!of.exists()) {
			// Ordner anlegen
			GroupFileManager.prepareGroupDir(groupname);
			// angeforderte Typen anlegen
			int[] typen = getTypen(groupname);
			for (int i = 0; i < typen.length; i++) {
				addDataFile(groupname,typen[i]);
			}
			// Guru Eintrag speichern, wenn angefordert
			res = true;
			// lege Service Gruppe nicht mit Guru an
			if (!groupname.equalsIgnoreCase("service")) {
				// The tgservice group gets no user entry, only the breeder line, so its success
				// depends solely on saving that line.
				if (groupname.equalsIgnoreCase("tgservice")) {
					// tgservice Gruppe nicht mit Guru anlegen, sondern gleich echte Linie
					res = saveIDObject(Line.getBreederLine(groupname));
				} else { // Ueblicher Fall
					// Without a user, res stays true from above and only the breeder line is
					// created; a failed user save skips the line and rolls the group back.
					if (usi != null) {
						// versuche den 'Guru' zu erzeugen
						User guru = new User();
						guru.set("IDO_START_DATE", new Date());
						// The user gets mode 42 and ID 1, so it is the first object of its type in
						// the new group.
						guru.setInt("USR_MODE",42);
						guru.set("USR_PASSWORD", usi.get("USR_PASSWORD"));
						guru.set("USR_NAME", usi.get("USR_NAME"));
						guru.set("IDO_ID", new Long(1L));
						guru.set("IDO_GROUP",groupname);
						guru.commit(true);
						res = saveIDObject(guru);
					}
					if (res) {
						// Lege nun die Breeder Linie an.
						res = saveIDObject(Line.getBreederLine(groupname));
					}
				}
			}
			// Rollback: any failed save removes the whole new group directory, including the
			// DataFiles just created in it.
			if (!res) {
				FileManager.deleteDir(newGroupDir,true);
			}
		}
	}

	if (res) {
		storeGroupName(groupname);
		// Prepared a second time after registering the name; the directory already exists at this
		// point for a newly built group.
		GroupFileManager.prepareGroupDir(groupname);
	}

	return res;
}

	/**
	 * Initialisiere Daten in dieser Gruppe
	 */
	public void initSingleGroupData(String group) {
		// Erzeuge alle relevanten DataFile Objekte
		int[] typen = getTypen(group);
		for (int i = 0; i < typen.length; i++) {
			addDataFile(group,typen[i]);
		}
		// Daten aus den Sicherungen einlesen
		enterFromSafeties(group);
	}

/*
 ***************************************************************************
 * Weitere Methoden mit externen Aufrufern
 **************************************************************************/

public boolean hasActualObjects(String groupname, int type)
	throws Exception
{
	DataFile df = getDataFile(groupname,type);
	if (df != null) {
		return df.hasActiveEntries();
	} else return false;
}

	/**
	 * Frage die LastID Nummer ab.
	 * @throws Exception Wenn kein DataFile fuer Gruppe und Typ existiert
	 */
	public int getLastID(String group, int type)
		throws Exception
	{
		DataFile df = getDataFile(group,type);
		if (df == null) {
			throw new Exception("No Datafile");
		} else {
			return df.getLastID();
		}
	}
	
	public void performSearch(SearchObject so, SearchProcess sp)
		throws Exception
	{
		DataFile df = getDataFile(so.getGroup(),so.getType());
		if (df == null) {
			return;
		}
		
		// Only searches for all objects or only dead objects are handled here; any other search
		// returns with no results and without calling searchFinished.
		if (so.wantsAllObjects() || so.wantsOnlyDeadObjects()) {
			so.prepareForSearch(true);
			boolean checkObject = so.afterIndexCheckNecessary();
			boolean onlyDead = so.wantsOnlyDeadObjects();
			// Hits are sent in batches of 100; the vector is cleared after each send, so the
			// receiver must not keep its reference.
			int oneBunch = 100;
			Vector erg = new Vector(oneBunch + 1);
			Enumeration en = df.getIDs();
			// A stopped search process ends the loop early, but the remaining hits are still sent
			// and searchFinished is still called.
			while (en.hasMoreElements() && sp.stillRunning()) {
				Integer inti = (Integer)(en.nextElement());
				boolean useIt = true;
				if (onlyDead) {
					useIt = !df.getEntry(inti).ivAlive;
				}
				if (useIt) {
					// DataFile IDs are Integer, while the index check and the results use Long.
					Long idL = new Long((long)(inti.intValue())); // Konvertieren in Long
					// Testen der Indices
					useIt &= so.checkWithIndex(so.getGroup(),idL);
					if (useIt) {
						// Abchecken des Objektes, falls noetig
						if (checkObject) {
							IDObject iob = df.getObject(inti.longValue());
							// The object is cast to Mouse, so an after-index check only works for
							// mouse-type searches.
							useIt = (iob == null ? false : so.checkAfterIndex((Mouse) iob));
						}
						// wenn alle Filter bestanden, dann ist das Objekt gut
						if (useIt) {
							erg.addElement(idL);
							if (erg.size() >= oneBunch) {
								// Zwischenergebnis senden und dann den Vektor loeschen
								sp.sendIntermediate(erg);
								erg.clear();
							}
						}
					}
				}
			} // of ids
			// etwas im Rest des Vektors?
			if (!erg.isEmpty()) {
				sp.sendIntermediate(erg);
				erg.clear();
			}
			so.searchFinished(true);
		}
	}
	
public void deleteGroup(String groupname) {
	String dirName = GroupFileManager.getGroupDir(groupname);
	File dir = new File(dirName);
	if (dir.exists()) {
		// delete all files in this directory
		FileManager.deleteDir(dirName,true);
	}
}
/*
 ****************************************************************************
 * Funktionen der Pseudo-Datenbank
 ***************************************************************************/
	
	/**
	 * Lege das DataFile fuer Gruppe und Typ an, falls es noch nicht existiert
	 */
	private void addDataFile(String group, int type)
	{
		// Idempotent: an existing DataFile for group and type is kept, so repeated initialisation
		// does not create a second one.
		HashMap datafiles = (HashMap)(ivGroupDatafileHTs.get(group));
		if (datafiles == null) {
			datafiles = new HashMap(15);
			ivGroupDatafileHTs.put(group,datafiles);
		}
		// Nun wurde eventuell 'datafiles' erzeugt und gespeichert
		Integer key = new Integer(type);
		DataFile df = (DataFile)(datafiles.get(key));
		if (df == null) {
			df = new DataFile(group,IDObject.getFilenameForTypeServerSide(type),type);
			datafiles.put(key,df);
		}
	}
	
	public boolean saveIDObject(IDObject iob)
	{
		// Nothing is saved while the layer is inactive; the index is only told about the object
		// once a DataFile exists.
		if (cvActive) {
			DataFile df = getDataFile(iob.getGroup(),iob.getTyp());
			if (df != null) {
				ObjectIndex.HANDLER.handleNewObject(iob);
				return df.putObject(iob);
			}
		}
		return false;
	}
	
	public DataFile getDataFile(String group, int type) {
		if (group != null) {
			HashMap datafiles = (HashMap)(ivGroupDatafileHTs.get(group));
			if (datafiles != null) {
				return (DataFile)(datafiles.get(new Integer(type)));
			}
		}
		return null;
	}
	
	public boolean provideNewIDToIDObject(IDObject iob)
	{
		DataFile df = getDataFile(iob.getGroup(),iob.getTyp());
		if (df == null) {
			return false;
		}
		// The ID is drawn from the DataFile's counter; without a DataFile the object keeps its old
		// ID and false is returned.
		iob.set("IDO_ID",new Long(df.getNewID()));
		return true;
	}		

	public IDObject getObject(String group, int type, long id, boolean onlyActual)
	{
		DataFile df = getDataFile(group,type);
		if (df == null) {
			return null;
		}
		IDObject iob = df.getObject(id);
		// With onlyActual set, a dead object is reported the same as a missing one, as null.
		if (onlyActual && iob != null && iob.isDead()) {
			iob = null;
		}
		return iob;
	}
	
	public Hashtable getAllActualObjects(String group, int type)
	{
		DataFile df = getDataFile(group,type);
		if (df == null) {
			// A missing group or type yields an empty table, not null.
			return new Hashtable();
		}
		return df.getAllActualObjects();
	}
	
	public Hashtable getAllObjects(String group, int type)
	{
		DataFile df = getDataFile(group,type);
		if (df == null) {
			return new Hashtable();
		}
		return df.getAllObjects();
	}
	
	/**
	 * Gebe alle IDs des gewuenschten Types und der Gruppe her, aufsteigend sortiert
	 */
	public Vector getSortedIDs(String group, int type)
	{
		DataFile df = getDataFile(group,type);
		return (df != null ? df.getSortedIDs() : new Vector());
	}

	/**
	 * Gebe alle IDs aller aktuellen Objekte des gewuenschten Types und der Gruppe her, aufsteigend sortiert
	 */
	public Vector getSortedActualIDs(String group, int type)
	{
		DataFile df = getDataFile(group,type);
		return (df != null ? df.getSortedActualIDs() : new Vector());
	}

	public void giveSuccesivelyAllObjectsForCheck(String group, int type, ObjectConsumer consumer)
	{
		DataFile df = getDataFile(group,type);
		if (df != null) {
			df.giveAllObjectsToConsumerForCheck(consumer);
		}
	}

}
// EOF
