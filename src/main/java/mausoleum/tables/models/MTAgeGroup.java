/*
 * Builds one table model per age bracket of living, visible mice and keeps each bracket's rows
 * current. getTable creates a model for a type index, stores its bounds in the static arrays and
 * wraps it in a titled MausoleumTable. initAgeTables then spreads all mice over the registered
 * models in one pass and drops the static references. Afterwards each model updates itself by
 * running incoming mice through handleNewMouse and mussRein.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.MausoleumTable;

public abstract class MTAgeGroup extends MTMouse
{
    /**
     * Indexes into AGE_TABLES and MAX_AGEs. initAgeTables tries them in this order, so the maxima
     * must rise from TYP_MIKRO upward for each bracket to get its own mice.
     */
    public static final int TYP_MIKRO = 0;
    public static final int TYP_MINI = 1;
    public static final int TYP_MIDI = 2;
    public static final int TYP_NORMAL = 3;
    public static final int TYP_OLD = 4;
    public static final int TYP_METHUSALEM = 5;
    
    private static final int ANZ_TYPEN = 6;
    private static final MTAgeGroup[] AGE_TABLES = new MTAgeGroup[ ANZ_TYPEN ];
    /**
     * Maximum age in days per type, used by initAgeTables to pick a bucket.
     */
    private static final int[] MAX_AGEs = new int[ ANZ_TYPEN ];
    
    /**
     * Inclusive bounds in days; Integer.MIN_VALUE leaves a bound open in mussRein.
     */
    private int ivMinAge = Integer.MIN_VALUE;
    private int ivMaxAge = Integer.MIN_VALUE;
    
	/**
	 * Types outside the five named cases build a MTAgeGroupNormal, but type must still index the
	 * arrays. Birth dates in the header are MyDate.HEUTE minus an age. Min 21 and max 60 give born
	 * between HEUTE-60 and HEUTE-21. Only a max gives born after HEUTE-max. A min with max
	 * Integer.MAX_VALUE gives born before HEUTE-min. Any other combination gets no header.
	 */
	public static MausoleumTable getTable(int min,int max, int type)
	{
	    MTAgeGroup mtag = null;
	    switch(type)
	    {
	        case TYP_MIDI:
	            mtag = new MTAgeGroupMidi();
	            break;
	        case TYP_MIKRO:
	            mtag = new MTAgeGroupMikro();
	            break;
	        case TYP_MINI:
	            mtag = new MTAgeGroupMini();
	            break;
	        case TYP_METHUSALEM:
	            mtag = new MTAgeGroupMethusalem();
	            break;
	        case TYP_OLD:
	            mtag = new MTAgeGroupOld();
	            break;
	        default:	
	            mtag = new MTAgeGroupNormal();
	    }
	    mtag.ivMinAge = min;
	    mtag.ivMaxAge = max;
	    MAX_AGEs[type] =  mtag.ivMaxAge; //zum Sortieren
	    AGE_TABLES[type] = mtag;
	    MausoleumTable mt = new MausoleumTable( mtag ,false );
	    mt.setIsSubdisplay();
	    String titel = null;
	    if (mtag.ivMinAge !=Integer.MIN_VALUE && mtag.ivMaxAge != Integer.MAX_VALUE)
	    {
	        titel = Babel.get("MICE_BORN_BETWEEN") + " " + DatumFormat.getJustDateString( MyDate.HEUTE - mtag.ivMaxAge, false)
	        + " " + Babel.get("MICE_BORN_AND")+ " " + DatumFormat.getJustDateString( MyDate.HEUTE - mtag.ivMinAge, false);
	    }
	    else if (mtag.ivMinAge == Integer.MIN_VALUE && mtag.ivMaxAge != Integer.MIN_VALUE)
	    {
	        titel = Babel.get("MICE_BORN_AFTER") + " " + DatumFormat.getJustDateString( MyDate.HEUTE - mtag.ivMaxAge, false);
	    }
	    else if (mtag.ivMinAge != Integer.MIN_VALUE && mtag.ivMaxAge == Integer.MAX_VALUE)
	    {
	        titel = Babel.get("MICE_BORN_BEFORE") + " " + DatumFormat.getJustDateString( MyDate.HEUTE - mtag.ivMinAge, false);
	    }
	    if (titel != null)
	        mt.setHeader(titel,FontManager.getFont("SSB12"));
	    return mt;
	    
	}
	/** verteilt alle lebenden Mäuse auf die Alterstabellen und gibt die Tabellen danach frei */
	public static void initAgeTables()
	{
	    // Needs getTable for every type since the last call. Each mouse goes to the first bucket
	    // whose maximum its age does not exceed, so with maxima 20 and 60 a 45-day-old mouse lands
	    // in TYP_MINI. A mouse older than all maxima gets no table, and minimum ages are not
	    // consulted here.
	    ObjectManager om = MouseManager.cvInstance;
	    if (om != null)
	    {
	        Vector[] vectors = new Vector[ANZ_TYPEN];
	        for (int i = 0; i < ANZ_TYPEN; i++)
            {
	            vectors[i] = new Vector(400);
            }
	        try 
	        {
	            Vector ori = om.getActualObjectVectorAllGroups();
	            for (Iterator iter = ori.iterator(); iter.hasNext();) 
	            {
	                Mouse mouse = (Mouse) iter.next();
                   if (mouse.isAliveAndVisible())
                   {
                       int alter = mouse.getAgeInDays(Integer.MIN_VALUE);
                       // Mice of unknown age come back as the passed default and are skipped.
                       if (alter != Integer.MIN_VALUE)
                       {
                           boolean ndone = true;
                           for (int i = 0; i < vectors.length && ndone; i++)
                            {
                               if (alter <= MAX_AGEs[i])
                               {
                                   vectors[i].add(mouse);
                                   ndone = false;//nur in ein Table reintun
                               }
                            }
                       }
                   }
	            }
	            for (int i = 0; i < vectors.length; i++)
                {
	                MTAgeGroup mg = AGE_TABLES[i];
	                mg.setTable(vectors[i]);	
	                mg.sortDefault();
                }
	        } 
	        catch (Exception e) 
	        {
	            // Any exception stops the filling and is only logged.
	            Log.error("Problem fillMainTable",e,MTAgeGroup.class);
	        }
	    }
	    // Runs even without a manager, so each registration serves one call.
	    for (int i = 0; i < AGE_TABLES.length; i++)
        {
	        AGE_TABLES[i] = null;
        }
	}
    /**
     * Merges mice into a copy of the originals and resets the table only on a change. All other
     * objects go to the superclass in one call.
     */
    public void handleNewObjects(Vector idObjects) 
    {
        boolean changed = false;
        
        Vector restObjects = new Vector(idObjects.size());

        Vector v = new Vector();
        this.addOriginalObjects(v);
        for (Iterator iterator = idObjects.iterator(); iterator.hasNext();) 
        {
            Object obj = iterator.next();
            if (obj instanceof Mouse)
            {
	            Mouse mouse = (Mouse) obj;
	            changed |= handleNewMouse(mouse,v);
            }
            else
            {
                restObjects.add(obj);
            }
        }
        if (changed)
        {
            this.setTable(v);
        }
        super.handleNewObjects(restObjects);
    }
    
    public void handleNewObject(IDObject object) 
    {
        if (object instanceof Mouse)
        {
            Vector v = new Vector();
            this.addOriginalObjects(v);
            if (handleNewMouse((Mouse)object,v))
            {
                this.setTable(v);
            }
        }
        else
        {
            super.handleNewObject(object);
        }
    }
    /**
     * An admitted mouse replaces its entry at the same index or is appended; a rejected one is
     * removed if present. Any replace counts as a change, even for an unchanged mouse.
     */
    private boolean handleNewMouse(Mouse mouse,Vector v)
    {
        boolean changed = false;
        int ind = this.getIndexIfContained(mouse,v);
        if (mussRein(mouse))
        {
            if (ind != -1)
            {
                v.setElementAt(mouse,ind);
                changed = true;
            }
            else
            {
                v.add(mouse);
                changed = true;
            }
        }
        else //darf nicht drin sein
        {
            if (ind != -1)
            {
                v.removeElementAt(ind);
                changed = true;
            }
        }	
        return changed;
    }
    /**
     * With min 21 and max 60, ages 21 and 60 pass and 61 fails. The mouse must also be alive,
     * visible and of known age.
     */
    private boolean mussRein(Mouse mouse)
    {
        if (mouse.isAliveAndVisible())
        {
			int alter = mouse.getAgeInDays(Integer.MIN_VALUE);
			if (alter != Integer.MIN_VALUE)
			{
			    if (
			            (this.ivMinAge == Integer.MIN_VALUE || alter >= this.ivMinAge)
			            &&
			            (this.ivMaxAge == Integer.MIN_VALUE || alter <= this.ivMaxAge)
			       )
			   {
			        return true;
			   }
            }
        }
        return false;
    }
    
    /**
     * One class per type; MTAgeGroupMini's overrides only delegate to the superclass.
     */
    private static class MTAgeGroupMikro extends MTAgeGroup{}
    private static class MTAgeGroupMini extends MTAgeGroup
    {

        public MTAgeGroupMini()
        {
            super();
        }

        public int getRowCount()
        {
            return super.getRowCount();
        }
        public Object getValueAt(int row, int col)
        {
            return super.getValueAt( row, col);
        }
        
        
    }
    private static class MTAgeGroupMidi extends MTAgeGroup{}
    private static class MTAgeGroupNormal extends MTAgeGroup{}
    private static class MTAgeGroupOld extends MTAgeGroup{}
    private static class MTAgeGroupMethusalem extends MTAgeGroup{}
    
}
