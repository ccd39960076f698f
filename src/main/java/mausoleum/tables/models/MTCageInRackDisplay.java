/*
 * Abstract cage model for a rack display or an orcus field that mirrors its row list into an
 * optional RackOrcusField. Each step that changes ivObjects passes ivObjects to setCages
 * afterwards: setTable, sorting, new, replicated or dead objects, and leaving the service room.
 * filterObject picks the rack test or the orcus test by whether that field is set.
 * selectionChanged pushes the selected cages to RackFrame's mouse table and rack.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.rack.frame.RackFrame;
import mausoleum.rack.frame.RackOrcusField;

/** für RackDisplay und Orcus */
public abstract class MTCageInRackDisplay extends MTCage
{
    /** die quasi Backreference am Rackdisplay / Orcusfield (hier braucht man (simplify) nur das Wichtige (setCages(Vector))) */
    private final RackOrcusField ivOrcusField;
    /** Konstruktor */
    public MTCageInRackDisplay(RackOrcusField orcus)
    {
    	super(false);
		ivOrcusField = orcus;
    }
    
    public int[] getWidths()
    {
        return new int[]{20,30,25,25,160};
    }
    public String[] getDefaultColumnNames()
  	{
	  	return new String[]{"MARKSHORT", "CAGENUMBER", "MICE", "WEDDINGSHORT", "LINES"};
	}
	public void handleNewObject(IDObject obj)
	{
		super.handleNewObject(obj);
		if(ivOrcusField != null)
		{
			ivOrcusField.setCages(ivObjects);
		}
	}
	public void sortObjectsByColumn(String colName)
	{
		super.sortObjectsByColumn(colName);
		if(ivOrcusField != null)
		{
			ivOrcusField.setCages(ivObjects);
		}
	}
	public void objectLeftServiceRoom(int prop, String key, HashSet inGroupIDs)
	{
		super.objectLeftServiceRoom(prop,key,inGroupIDs);
		if(ivOrcusField != null)
		{
			ivOrcusField.setCages(ivObjects);
		}
	}
    /**
     * Loads the selected cages into RackFrame's mouse table and sorts it. It then clears the
     * selected rows of the model RackFrame.getParallelCageTableModel returns for this one, and has
     * the frame select the same cages.
     */
    public void selectionChanged()
    {
        super.selectionChanged();
        RackFrame.getMouseTableModel().setCages(this.getSelectedObjects());
        RackFrame.getMouseTableModel().sortDefault();
        RackFrame.getParallelCageTableModel(this).ivSelectedRows.clear();
        RackFrame.getParallelCageTableModel(this).getJTable().repaint();
        RackFrame.getInstance().selectCages(this.getSelectedObjects(),1);
        this.getJTable().repaint();
    }
 
    /**
     * Rebuilds the rows from the original objects and re-applies the default sort.
     */
    public void rackChanged()
    {
    	setOrigObjectsAgain();
		sortDefault();
    }
	
    public void setTable(Vector v)
    {
		super.setTable(v);
		if(ivOrcusField != null)
		{
			ivOrcusField.setCages(ivObjects);
		}
    }
    /**
     * Rows are added only when matchFilter is true; a non-matching replica leaves list unchanged.
     */
    public void handleReplObjectInSubdisplay(IDObject obi,Vector list, boolean matchFilter)
    {
        if(matchFilter)
        {
            list.addElement(obi);
            if(ivOrcusField != null)
            {
            	ivOrcusField.setCages(ivObjects);
            }
        }
    }

    public void handleDeadObjectInSubdisplay(IDObject obi,Vector list,int ind)
    {
    	list.removeElementAt(ind);
    	if(ivOrcusField != null)
        {
        	ivOrcusField.setCages(ivObjects);
        }		
       
    }
    
    /**
     * A Cage passes only if the double-cage and owner tests pass, and either it has no rack
     * position (with an orcus field) or it sits in the frame's rack (without one). Any non-Cage
     * fails.
     */
    public boolean filterObject(Object obj)
    {
        if(obj instanceof Cage)
        {
            Cage cage = (Cage) obj;
			if(	!filterByDoubleCage(cage)
				||
				(ivOrcusField != null ? !filterByOrcus(cage) : !filterByRackID(cage))
				||
  				!filterByOwner(cage)
			 )
			{
			 	return false;
			}
			return true;
        }
        return false;
    }
    private boolean filterByRackID(Cage cage)
    {
		// -1 means no rack is selected in the frame, so no cage passes.
		long rackID = RackFrame.getRackID();
		if(rackID == -1)
		{
		  	return false;
		}
		Cage cfc = cage.getSuperCageIfThere();			
		RackPos rp = (RackPos) cfc.get("CAG_POS");
		if(rp != null)
		{
			/* normal Gruppe */
			if(!MausoleumClient.isServiceCaretaker())
			{
 				if(rp.ivRackID == rackID)
				{
					return true;
				}
			}
			/* wenn es Caretaker ist und wenn das Rack überhaupt geshared ist */
			else
			{
				// Service caretakers see a cage only if its rack is shared with other groups and
				// that rack's IDO_SERVID equals the frame's rack ID. Others compare ivRackID
				// directly, so with frame rack 7 a cage at ivRackID 7 passes.
				Rack rack = (Rack) ObjectStore.getClientObject(3, rp.ivRackID, cfc.getGroup());
		    	if(rack != null && rack.isSharedWithOtherGroups())
		    	 {
		    	 	if(rack.getLong("IDO_SERVID",0L) == rackID)
		    	 	{
		    	 	    return true;
                    }
		    	 }
			}
		}
		return false;
    }
    private boolean filterByOrcus(Cage cage)
    {
        if(cage.getSuperCageIfThere().get("CAG_POS") == null)
        {
        	return true;
        }
		return false;
    }
 }
