/*
 * Turns a list of objects into a sorted array of display names for a choice, with an optional
 * "select none" entry first, and maps a chosen name back to the object's ID.
 */
package mausoleum.helper;

import de.mellerel.netobjects.objectstore.IDObject;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class IDChoiceHelper
{
	public final String[] ivNameChoices;
	public final TreeMap ivObjectsByNames;
	public final String ivSelNoneChoice;

	public IDChoiceHelper(Vector idos, String selectNoneChoice)
	{
		ivSelNoneChoice = selectNoneChoice;
		// Keyed by browse name, so the array comes out in name order; of two objects with the same
		// name, only the later one is kept.
		ivObjectsByNames = new TreeMap();
		if(idos!=null)
		{
			for (int i=0; i<idos.size(); i++)
			{
				IDObject ido = (IDObject)idos.elementAt(i);
				// Objects that are not alive and visible, or have no browse name, get no entry.
				if(ido.isAliveAndVisible())
				{
					String name = ido.getBrowseName();
					if(name!=null)
						ivObjectsByNames.put(name, ido);
				}
			}
		}

		int pos = 0;
		if(ivSelNoneChoice!=null)
		{
			ivNameChoices = new String[ivObjectsByNames.size()+1];
			ivNameChoices[pos++] = ivSelNoneChoice;
		}
		else
			ivNameChoices = new String[ivObjectsByNames.size()];

		Iterator iter = ivObjectsByNames.keySet().iterator();
		while(iter.hasNext())
			ivNameChoices[pos++] = (String)iter.next();
	}
	
	/**
	 * Returns AllgUtils.SEL_NONE for the extra entry, the object's "IDO_ID" for a known name, and
	 * AllgUtils.ABBRUCH for null or an unknown name. The extra entry is checked first, so it wins
	 * over an object of the same name.
	 */
	public long getIDForChoice(String ans)
	{
		long    res = AllgUtils.ABBRUCH;
		if (ans != null)
		{
			if(ivSelNoneChoice!=null && ans.equals(ivSelNoneChoice))
				res = AllgUtils.SEL_NONE;
			else
			{
				IDObject ido = (IDObject)ivObjectsByNames.get(ans);
				if(ido!=null)
					res = ido.getLong("IDO_ID", AllgUtils.ABBRUCH);
			}
		}
		return res;
	}
}
