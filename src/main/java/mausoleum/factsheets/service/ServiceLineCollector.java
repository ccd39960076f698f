/*
 * Builds, on the server, a map from each group name to a TreeMap of that group's line overview
 * info. The constructor only wraps such a map.
 */
package mausoleum.factsheets.service;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.ObjectStore;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.main.ProcessDefinition;

public class ServiceLineCollector
{
	public final TreeMap ivInfosByGroupName; //Gruppenname -> Line-Übersichtsinfos

	//nur auf Server
	public static TreeMap collectLineInfos()
	{
		// Any other process gets null.
		if(ProcessDefinition.isServer())
		{
			final TreeMap tm = new TreeMap();
			final Enumeration en = DataLayer.cvDataLayer.getAllGroupnames(true);
			while(en.hasMoreElements())
			{
				final String group = (String)en.nextElement();

				final Vector lines = ObjectStore.getActualObjects(7, group);
				if(lines != null)
				{
					final TreeMap lineTarget = new TreeMap();
					for(final Iterator iterator = lines.iterator(); iterator.hasNext();)
					{
						final Line line = (Line)iterator.next();
						// Each line adds its entries to the one TreeMap shared by the group.
						line.addOverviewInfo(lineTarget);
					}
					tm.put(group,lineTarget);
				}
			}
			return tm;
		}
		else
			return null;
	}

	public ServiceLineCollector(final TreeMap TM_2)
	{
		this.ivInfosByGroupName = TM_2;
	}
}
