/*
 * Cage model that keeps only cages for which WeaningControl.isWeaningNecessary holds, and offers a
 * popup item to mark their mice as weaned. handleNewObject drops an included cage that no longer
 * qualifies and adds an excluded one that now does, each time rebuilding from the originals. The
 * superclass then also handles the object.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.mouse.WeaningControl;
import mausoleum.tables.util.MTPUItem;
import mausoleum.tables.util.MTPopupHelper;

/** Käfige, in denen Mäuse zum Absetzen bereit sind */
public class MTCageWeaning extends MTCage
{

	public MTCageWeaning()
	{
		super();
	}

	public String getDisplayName()
	{
		return Babel.get("TDN_CAGE_WEANING");
	}
	
	public void handleNewObject(IDObject object)
	{
		if(object instanceof Cage)
		{
			Cage cage = (Cage) object;
			
			if(isIDObjectContainedInOriginals(cage))
			{
				Vector v = new Vector();
				// v only receives isWeaningNecessary's output and is cleared before it is reused
				// for the rebuilt rows.
				if(!WeaningControl.isWeaningNecessary(cage,System.currentTimeMillis(),null,v))
				{
					long cid = cage.getID();
					v.clear();
					for (Iterator iter = ivOriginalObjects.iterator(); iter.hasNext();)
					{
						IDObject iob = (IDObject) iter.next();
						if(iob.getID() != cid)
						{
							v.add(iob);
						}
					}
					this.setTable(v);
				}
			}
			else
			{
				Vector v = new Vector();
				if(WeaningControl.isWeaningNecessary(cage,System.currentTimeMillis(),null,v))
				{
				    v.clear();
					addOriginalObjects(v);
					v.add(cage);
					this.setTable(v);
				}
			}
		}
		super.handleNewObject(object);
	}
    /**
     * Collects the mice isWeaningNecessary reports for every selected cage, splits them by group
     * and sends one MMARKABGESETZT command per group. Nothing is sent when no mice are found.
     */
    private static MTPUItem MARK_AS_WEANED_ITEM = new MTPUItem("MARK_AS_WEANED", new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            
			Vector mice = new Vector();
			Vector cages = MTPopupHelper.getSelectedObjects(e);
			
			long jetzt = System.currentTimeMillis();
			Vector tempTarget = new Vector();
			for (Iterator iter = cages.iterator(); iter.hasNext();)
			{
				Cage cage = (Cage) iter.next();
				WeaningControl.isWeaningNecessary(cage,jetzt,mice,tempTarget);
			}
			tempTarget.clear();
			tempTarget = null;

			
			if(!mice.isEmpty())
			{
				HashMap obsByGroup = IDObject.sortByGroup(mice);
				if(obsByGroup != null)
				{
					for (Iterator iter1 = obsByGroup.keySet().iterator(); iter1.hasNext();)
					{
						String group = (String) iter1.next();
						Vector obs = (Vector) obsByGroup.get(group);
						StringBuffer csb = new StringBuffer();
						InspectorPanel.makeCommand("MMARKABGESETZT",null,1,csb,obs);
						InspectorCommandSender.executeCommand(csb.toString(),group);
					}
				}
			}
        }
    },null);
	
	/**
	 * Adds the item only with the MARK_AS_WEANED privilege and a non-empty selection, and appends
	 * it to the superclass items. Returns null when neither yields any.
	 */
	public Vector getAdditionalPopupItems(Vector selectedObjects)
	{
		Vector res = null;
		
		if(Privileges.hasPrivilege("MARK_AS_WEANED") && selectedObjects != null && !selectedObjects.isEmpty())
		{
			res = new Vector();
			MARK_AS_WEANED_ITEM.add(selectedObjects,res);
		}
		Vector sv = super.getAdditionalPopupItems(selectedObjects);
		if(sv == null)
		{
			return res;
		}
		if(res != null)
		{
			sv.addAll(res);
		}
		return sv;
	}
	
}
