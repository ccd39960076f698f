/*
 * Cage table model filled once from a server lookup of a cage number within one group. run sends
 * the number and group as a request and resolves each returned ID to a cage. It then loads the
 * found cages into the table and titles the enclosing MausoleumTable.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.helper.WindowUtils;
import mausoleum.tables.MausoleumTable;

/** Käfige zu einer gesuchten Käfignummer; filterObject() lässt hier jedes Objekt durch */
public class MTCageAfterCageNumberSearch extends MTCage implements Runnable
{
	private final int ivCageNumber;
	private final String ivGroup;
	public MTCageAfterCageNumberSearch(int cageNumber, String group)
	{
		super(false);
		ivCageNumber = cageNumber;
		ivGroup = group;
	}

    public int[] getWidths()
    {
    	return new int[]{20,30,25,80,80};

    }
	public String[] getDefaultColumnNames()
	{
		return new String[]{"MARKSHORT", "CAGENUMBER", "VISITS", "START", "END"};
	}
	public boolean filterObject(Object obj)
	{
		return true;
	}
	/** fragt die Käfig-IDs zur Nummer beim Server ab und füllt damit die Tabelle */
	public void run()
	{
		try
		{
			Vector cages = new Vector();
			// A null reply leaves the table empty; IDs that CageManager cannot resolve are
			// skipped.
			Vector cageIDs = (Vector) RequestManager.createSendAndGetObjectIfFinished((byte) 32,
			new Integer(this.ivCageNumber),ivGroup);
			if(cageIDs != null)
			{
				for (Iterator iter = cageIDs.iterator(); iter.hasNext();)
				{
					Cage cage = CageManager.getCage((Long) iter.next(),ivGroup);
					if(cage != null)
					cages.add(cage);
				}
			}
			this.setTable(cages);
			JTable jTable = this.getJTable();
			// The header is set only when the JTable sits inside a MausoleumTable.
			MausoleumTable mt = (MausoleumTable) WindowUtils.getParent(jTable,MausoleumTable.class);
			if(mt != null)
			{
				mt.setHeader(Babel.get("FOUNDCAGES"));
			}
		}
		catch(Exception e)
		{}
	}

}
