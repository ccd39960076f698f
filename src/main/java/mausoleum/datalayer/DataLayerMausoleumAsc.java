package mausoleum.datalayer;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.datalayer.dfa.DFAsc;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.SearchProcess;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.util.InstallationType;

/**
 * DataLayer in Mausoleum funktioniert mit <code>DFAsc</code> Objekten, die
 * aehnlich wie ein Datenbanksystem arbeiten.
 * Fuer jede Gruppe und jeden Object-Typ gibt es ein DFAsc Objekt.
 */
public class DataLayerMausoleumAsc extends DataLayer {
  /**
   * Initialisiert alle Gruppen, legt Service Gruppen an und startet das Aufraeumen alter Backups.
   */
  public DataLayerMausoleumAsc() {
		// The base tables must be set up for all groups before any group reads its backups.
		DFAsc.init(getGroups(false));
		// Initialisiere alle Gruppen
		Iterator it = getGroups(false).iterator();
		while (it.hasNext()) {
			String group = (String)(it.next());
			// Daten aus den Sicherungen einlesen
			enterFromSafeties(group);
		}
		// Sicherstellen, dass es eine Service Gruppe gibt
		if (InstallationType.hasNormalMode()) {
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
  public DataLayerMausoleumAsc(String singleGroup) {
		File f = new File(GroupFileManager.getGroupDir(singleGroup));
		if (!f.exists() || !f.isDirectory()) {
			throw new IllegalArgumentException();
		}
		setSingleGroupName(singleGroup);
		// Initialisiere Basis-Tabellen
		DFAsc.init(getGroups(false));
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
		String newGroupDir = GroupFileManager.getGroupDir(groupname);
		File of = new File(newGroupDir);
		if (!of.exists()) {
			// Ordner anlegen
			GroupFileManager.prepareGroupDir(groupname);
			
			// Registers the group with DFAsc before objects are saved, since saves go through
			// DFAsc.
			DFAsc.addGroup(groupname);
			
			// Guru Eintrag speichern
			res = true;
			// lege Service Gruppe nicht mit Guru an
			if (!groupname.equalsIgnoreCase("service")) {
				// tgservice gets only the breeder line, no user entry.
				if (groupname.equalsIgnoreCase("tgservice")) {
					// tgservice Gruppe nicht mit Guru anlegen, sondern gleich echte Linie
					res = saveIDObject(Line.getBreederLine(groupname));
				} else { // Ueblicher Fall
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
			// Any failed save removes the new directory; DFAsc is not told, so its entry for the
			// group stays.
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
		DFAsc.addGroup(group);
		// Daten aus den Sicherungen einlesen
		enterFromSafeties(group);
		// Reading backups can leave large garbage, so a collection is requested here.
		Runtime.getRuntime().gc();
	}

/*
 ***************************************************************************
 * Weitere Methoden mit externen Aufrufern
 **************************************************************************/


	/**
	 * Frage die LastID Nummer ab.
	 * @throws Exception Wenn kein DFAsc fuer Gruppe und Typ existiert
	 */
	public int getLastID(String group, int type)
		throws Exception
	{
		DFAsc dfasc = DFAsc.getDFAsc(group,type);
		if (dfasc == null) {
			throw new Exception("No Datafile");
		} else {
			return dfasc.getLastID();
		}
	}
	
	public void performSearch(SearchObject so, SearchProcess sp)
		throws Exception
	{
		String group = so.getGroup();
		int type = so.getType();
		if (so.wantsAllObjects() || so.wantsOnlyDeadObjects()) {
			so.prepareForSearch(true);
			boolean checkObject = so.afterIndexCheckNecessary();
			boolean onlyDead = so.wantsOnlyDeadObjects();
			int oneBunch = 100;
			Vector erg = new Vector(oneBunch + 1);
			// The ID range is always taken from type 1, not from the searched type; objects are
			// fetched with the searched type.
			DFAsc dfasc = DFAsc.getDFAsc(group,1);
			if (dfasc != null) {
				long minid = dfasc.getFirstIDL();
				long maxid = dfasc.getLastIDL();
				// -1 from either bound means an empty store, so the loop is skipped and only
				// searchFinished is called.
				if (minid != -1 && maxid != -1) {
					// Walks every ID between the bounds, including gaps, so the cost grows with
					// the ID span, not the object count.
					for (long id = minid; id <= maxid; id++) {
						if (dfasc.isObjectDa(id)) {
							if (!onlyDead || !dfasc.isObjectActual(id)) {
								Long longID = new Long(id);
								// Testen der Indices
								boolean useIt = so.checkWithIndex(so.getGroup(),longID);
								if (useIt) {
									// Abchecken des Objektes, falls noetig
									if (checkObject) {
										IDObject iob = DFAsc.getObject(group,type,id,false,false);
										useIt = (iob == null ? false : so.checkAfterIndex((Mouse) iob));
										if (iob != null) {
											// Each fetched object is disposed right after the
											// check, so loaded objects do not pile up during a
											// long search.
											iob.dispose();
										}
									}
									// wenn alle Filter bestanden, dann ist das Objekt gut
									if (useIt) {
										erg.addElement(longID);
										// Batches of 100; the vector is reused after each send.
										if (erg.size() >= oneBunch) {
											// Zwischenergebnis senden und dann den Vektor loeschen
											sp.sendIntermediate(erg);
											erg.clear();
										}
									}
								}
							}
						}
					} // of ids
				}
			}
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
	
public boolean saveIDObject(IDObject iob)
{
	if (cvActive) {
	  if (DFAsc.save(iob)) return true;
	  else return false;
	}
	return false;
}
	
public boolean provideNewIDToIDObject(IDObject iob)
{
	return DFAsc.provideNewIDToIDObject(iob);
}
	
public IDObject getObject(String group, int type, long id, boolean onlyActual)
{
	return DFAsc.getObject(group,type,id,onlyActual,false);
}
	
public Hashtable getAllActualObjects(String group, int type)
{
  Hashtable erg = new Hashtable(2000);
  // The first flag selects all objects (true) or only actual ones (false); the table starts with
  // room for 2000 entries.
  DFAsc.getObjects(false,null,null,erg,group,type);
  return erg;
}
	
public Hashtable getAllObjects(String group, int type)
{
  Hashtable erg = new Hashtable(2000);
  DFAsc.getObjects(true,null,null,erg,group,type);
  return erg;
}
	
/**
 * Gebe alle IDs des gewuenschten Types und der Gruppe her, aufsteigend sortiert
 */
public Vector getSortedIDs(String group, int type)
{
  TreeSet sids = DFAsc.getSortedIDs(group,type,true,false,false);
  return new Vector(sids);
}

/**
 * Gebe alle IDs aller aktuellen Objekte des gewuenschten Types und der Gruppe her, aufsteigend sortiert
 */
public Vector getSortedActualIDs(String group, int type)
{
  TreeSet sids = DFAsc.getSortedIDs(group,type,false,true,false);
  return new Vector(sids);
}

public void giveSuccesivelyAllObjectsForCheck(String group, int type, ObjectConsumer consumer)
{
  // A fresh object of the type is passed in as a reusable holder for each object handed to the
  // consumer.
  DFAsc.getObjects(true,consumer,IDObject.giveNewObjectOfType(type),null,group,type);
}

public boolean hasActualObjects(String groupname, int type)
	throws Exception
{
  DFAsc dfasc = DFAsc.getDFAsc(groupname,type);
  if (dfasc != null) {
    return dfasc.hasActiveObjects();
  } else return false;
}

}
// EOF
