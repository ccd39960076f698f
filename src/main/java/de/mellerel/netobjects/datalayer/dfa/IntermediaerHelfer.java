/*
 * Routes object-store queries either to the database helper DBAssistant or to the in-memory
 * ObjectIndex/ObjectPortal, chosen on each call by the static DataLayer.USE_DB flag. The index
 * methods at the top always go to ObjectIndex, whatever the flag says. Object lookups resolve an
 * ObjectProvider per group and id, and give 0, null or an empty result when there is none. The
 * column getters and the separator return fixed values that do not depend on either backend.
 */
package de.mellerel.netobjects.datalayer.dfa;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectIndex;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectProvider;
import de.mellerel.netobjects.objectstore.ObjectRequest;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.db.DBAssistant;
import mausoleum.main.ProcessDefinition;
import mausoleum.objectstore.IndexChecker;

/**
 * Vermittelt zwischen den Aufrufern und der Datenhaltung (Datenbank oder ObjectIndex/ObjectPortal).
 */
public class IntermediaerHelfer
{

	static public String getIndex(String group, Long oiid)
	{
		return ObjectIndex.getOIIndex(group, oiid);
	};

	static public HashSet getIndexIds(int why, String group, Object contents)
	{
		return ObjectIndex.getIndexIds(why, group, contents);
	}

	static public void giveIndicesToChecker(IndexChecker rep, String group)
	{
		ObjectIndex.giveIndicesToChecker(rep, group);
	}

	static public void getGenealogy(ObjectRequest or,
									String group,
									long start,
									boolean with_parents,
									int level_to_search)
	{
		if (DataLayer.USE_DB)
			DBAssistant.getGenealogy(or, group, start, with_parents, level_to_search);
		else
			ObjectIndex.getGenealogy(or, group, start, with_parents, level_to_search);
	}

	static public int getActualObjectCount(String group, int id)
	{
		if (DataLayer.USE_DB)
			return DBAssistant.getActualObjectCount(group, id);

		// In object-store mode a missing provider counts as zero objects rather than as an error.
		ObjectProvider oprov = ObjectPortal
			.getObjectProvider(group, id);
		if (oprov != null)
			return oprov.getAnzActualObjects();
		else
			return 0;
	}

	/**
	 * This variant has no server-process check, so it also answers outside the server; it returns
	 * null when no provider exists.
	 */
	static public Iterator getActualObjectsITER(int id, String group)
	{
		if (DataLayer.USE_DB)
			return (DBAssistant.getAllActualObjects(group, id)).values().iterator();

		ObjectProvider op = ObjectPortal.getObjectProvider(group, id);
		if (op != null)
			return op.getActualObjectsIter();

		return null;

	}

	/**
	 * Liefert die aktuellen Objekte nur im Server-Prozess, sonst null.
	 */
	static public Vector getActualObjects(int id, String group)
	{
		if (ProcessDefinition.isServer())
		{
			Vector v = new Vector(200);
			if (DataLayer.USE_DB)
			{
				Hashtable ht = DBAssistant.getAllActualObjects(group, id);
				// The Vector keeps its own references to the values, so clearing the table
				// afterwards leaves the result intact.
				v.addAll(ht.values());
				ht.clear();
				ht = null;
			}
			else
			{
				ObjectProvider op = ObjectPortal.getObjectProvider(group, id);
				if (op != null)
				{
					Enumeration en = op.getActualObjects();
					while (en.hasMoreElements())
					{
						v.add(en.nextElement());
					}
					return v;
				}
			}
			// Inside the server a missing provider yields an empty Vector rather than null; null
			// comes only from the non-server branch.
			return v;
		}
		else
			return null;

	}

	/**
	 * Liefert direkt einen Iterator ueber die aktuellen Objekte, nur im Server-Prozess, sonst null.
	 */
	static public Iterator getActualObjectsIter(int id, String group)
	{
		if (ProcessDefinition.isServer())
		{
			if (DataLayer.USE_DB)
			{
				Hashtable ht = DBAssistant.getAllActualObjects(group, id);
				return ht.values().iterator();
			}
			else
			{
				ObjectProvider op = ObjectPortal.getObjectProvider(group, id);
				if (op != null)
					return op.getActualObjectsIter();
			}
		}

		return null;
	}

	// get obj with given id, also dead ones
	static public IDObject getObjectDeadOrAlive(String group, int id, long oid,
												boolean onlyIfExists, boolean evenNonExisteds)
	{
		// In database mode the existed() filter is applied here, while in object-store mode the
		// provider receives evenNonExisteds itself. Example: a fetched object whose existed() is
		// false is returned only when evenNonExisteds is true; otherwise control falls through to
		// null.
		if (DataLayer.USE_DB)
		{
			IDObject ido = DBAssistant.getObject(group, id, oid, onlyIfExists);
			if (ido != null
				&& (ido.existed() || evenNonExisteds))
			{
				return ido;
			}
		}
		else
		{
			ObjectProvider op = ObjectPortal.getObjectProvider(group, id);
			if (op != null)
				return op.getObjectDeadOrAlive(oid, onlyIfExists, evenNonExisteds);

		}
		return null;
	}

	static public char getIndexSeparator()
	{
		return ' ';
	}

	static public int getSexCol()
	{
		return 1;
	}

	static public int getParentsCol()
	{
		return 2;
	}

	static public int getBirthdayCol()
	{
		return 4;
	}

	static public int getStartCol()
	{
		return 3;
	}

	static public int getEndCol()
	{
		return 5;
	}

	static public int getLicenseCol()
	{
		return 6;
	}

	static public int getLineCol()
	{
		return 7;
	}

	static public int getStrainsCol()
	{
		return 8;
	}

	static public int getResultsCol()
	{
		return 10;
	}

}
