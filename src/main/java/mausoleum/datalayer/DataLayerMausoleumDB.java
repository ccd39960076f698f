package mausoleum.datalayer;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import mausoleum.db.DBAssistant;
import mausoleum.line.Line;
import mausoleum.util.InstallationType;

/**
 * DataLayer in MausoleumDB arbeitet mit einer Datenbank ueber <code>DBAssistant</code>.
 */
public class DataLayerMausoleumDB extends DataLayer {
  /**
   * Wandelt alle Gruppen um, legt Service Gruppen an und startet das Aufraeumen alter Backups.
   */
  public DataLayerMausoleumDB() {
		// Wandle alle alten Gruppen um
		DBAssistant.bigConversion(getGroupStringArray(false));
		// Sicherstellen, dass es eine Service Gruppe gibt
		if (InstallationType.hasNormalMode()) {
			try {
				addGroup("service",null);
			} catch (Exception e1) {
				// Creating a service group may fail; it is only logged, so construction and the
				// backup thread go ahead.
				Log.error("Problem creating service group",e1,DataLayerMausoleumDB.class);
			}
		}
		if (InstallationType.hasTGMode()) {
			try {
				addGroup("tgservice",null);
			} catch (Exception e1) {
				Log.error("Problem creating transgenics service group",e1,DataLayerMausoleumDB.class);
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
  public DataLayerMausoleumDB(String singleGroup) {
		File f = new File(GroupFileManager.getGroupDir(singleGroup));
		if (!f.exists() || !f.isDirectory()) {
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

	if (groupname != null && !getGroups(false).contains(groupname)) {
		// Ordner anlegen
		String newGroupDir = GroupFileManager.getGroupDir(groupname);
		File of = new File(newGroupDir);
		if (!of.exists()) {
			GroupFileManager.prepareGroupDir(groupname);
			// The tables are created before any object is saved into the new group.
			DBAssistant.createAllTables(groupname);
			// Guru Eintrag speichern
			res = true;
			// lege Service Gruppe nicht mit Guru an
			if (!groupname.equalsIgnoreCase("service")) {
				if (groupname.equalsIgnoreCase("tgservice")) {
					// tgservice Gruppe nicht mit Guru anlegen, sondern gleich echte Linie
					res = saveIDObject(Line.getBreederLine(groupname));
				} else { // Ueblicher Fall
					// Without a user only the breeder line is saved; a failed user save skips the
					// line.
					if (usi != null) {
						// versuche den 'Guru' zu erzeugen
						User guru = new User();
						guru.set("IDO_START_DATE", new Date());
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
			// A failed save deletes only the group directory; the tables created above stay in the
			// database.
			if (!res) {
				FileManager.deleteDir(newGroupDir,true);
			}
		}
	}

	if (res) {
		storeGroupName(groupname);
		GroupFileManager.prepareGroupDir(groupname);
	}

	return res;
}

	/**
	 * Initialisiere Daten in dieser Gruppe
	 */
	public void initSingleGroupData(String group) {
		// wenn DB existiert, dann stelle sicher, dass alle Tabellen existieren
		if (DBAssistant.isDBPresent(group)) {
			DBAssistant.createAllTables(group);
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
	return DBAssistant.hasActualObjects(groupname,type);
}

	/**
	 * Frage die LastID Nummer ab.
	 */
	public int getLastID(String group, int type)
		throws Exception
	{
		// The ID is narrowed to int, so values above Integer.MAX_VALUE wrap around.
		return (int) DBAssistant.getLastID(group,type);
	}
	
	public void performSearch(SearchObject so, SearchProcess sp)
		throws Exception
	{
		DBAssistant.performSearch(so,sp);
	}
	
	
	
public void deleteGroup(String groupname) {
	String dirName = GroupFileManager.getGroupDir(groupname);
	File dir = new File(dirName);
	if (dir.exists()) {
		// delete all files in this directory
		FileManager.deleteDir(dirName,true);
	}
}
	
public boolean saveIDObject(IDObject iob)
{
	// Returns false while the layer is inactive, without touching the database.
	return (cvActive ? DBAssistant.saveObject(iob) : false);
}
	
public boolean provideNewIDToIDObject(IDObject iob)
{
	return DBAssistant.provideNewIDToIDObject(iob);
}
	
public IDObject getObject(String group, int type, long id, boolean onlyActual)
{
	return DBAssistant.getObject(group,type,id,onlyActual);
}
	
public Hashtable getAllActualObjects(String group, int type)
{
	return DBAssistant.getAllActualObjects(group,type);
}
	
public Hashtable getAllObjects(String group, int type)
{
	return DBAssistant.getAllObjects(group,type);
}
	
/**
 * Gebe alle IDs des gewuenschten Types und der Gruppe her, aufsteigend sortiert
 */
public Vector getSortedIDs(String group, int type)
{
	return DBAssistant.getSortedIDs(group,type);
}

/**
 * Gebe alle IDs aller aktuellen Objekte des gewuenschten Types und der Gruppe her, aufsteigend sortiert
 */
public Vector getSortedActualIDs(String group, int type)
{
	return DBAssistant.getSortedActualIDs(group,type);
}

public void giveSuccesivelyAllObjectsForCheck(String group, int type, ObjectConsumer consumer)
{
	DBAssistant.giveSuccesivelyAllObjectsForCheck(group,type,consumer);
}

}
// EOF
