package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Cursor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.genealogy.GenealogyFrame;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.AllgChoiceRequester;

/**
 * ActionHandler for MouseGenealogy
 * 
 */
public class MAGenealogy extends MouseAction
{
	
	/** Choices to show for generation requester */
	private static final String[] GEN_CHOICES = {" \u221e ", " 1 ", " 2 ", " 3 ", " 4 ", " 5 ",
			" 6 ", " 7 ", " 8 ", " 9 "};
	
	/** Choice value for infinity */
	private static final int GEN_INFINITY = Integer.MAX_VALUE;
	
	/** Choice values for generation requester */
	private static final int[] GEN_RUNDEN = {GEN_INFINITY, 1, 2, 3, 4, 5, 6, 7, 8, 9};
		
	/** search for ancestors or progenies? */
	private final boolean ivAncestors;

	/**
	 * Create new MAGenealogy
	 * @param lookForAncestors If <code>true</code>, this action is displayed as "Search for ancestors", otherwise for progenies
	 */
	public MAGenealogy(boolean lookForAncestors)
	{
		// Fixed per instance: it picks both the babel key and the search direction for checking
		// and building.
		ivAncestors=lookForAncestors;
	}

	/**
	 * Get babel key for this action
	 * @return the babel key
	 */
	public String getBabel()
	{
		return ivAncestors ? "ANCESTORS" : "PROGENIES";
	}

	/**
	 * Method for checking if this action can be processed with the given input
	 * @param idObjects Vector with TIDObjects
	 * @param withExecution If <code>true</code>, this method also will execute the action
	 * @param commonGroup common group of all TIDObjects in input vector
	 * @param touchable set to <code>true</code> if all objects in idObjects are touchable
	 * @return <code>true</code> if action is possible with input  
	 */
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		// With execution the result is always true, even if the user cancels or nothing is shown.
		// Without it, only the cheap check runs.
		if (withExecution)
		{
			buildGenealogy(ivAncestors, idObjects);
			return true;
		}
		else
		{
			return genealogyPossible(ivAncestors, idObjects);
		}
	}
			
	/**
	 * check if MouseGenealogies for the passed boolean and the mice
	 * in the passed vector are possible
	 * @param lookForAncestors search for ancestors
	 * @param selObjects vector holding the mice to search for genealogies
	 */
	public static boolean genealogyPossible
	(
		final boolean lookForAncestors,
		final Vector selObjects
	)
	{
		// An empty vector gives false. Null entries are skipped, and the first mouse with a parent
		// (or kid) is enough.
		if (!selObjects.isEmpty())
		{
			//  if object(s) could be found:
			//  check selected objects, if any of them has a parent (ancestors)
			//  or a kid (progenies).
			Iterator iter = selObjects.iterator();
			while (iter.hasNext())
			{
				Mouse mouse = (Mouse)iter.next();
				if (mouse != null)
				{
					//  search for parents:
					if (lookForAncestors)
					{
						// An id of 0 means that parent is not recorded.
						if (mouse.getLong("MOS_FATHER")!=0
								||
								mouse.getLong("MOS_MOTHER")!=0)
						{
							return true;
						}
					}
					else //  search for child lines
					{
						if (mouse.get("MOS_KID")!=null)
						{
							return true;
						}
					}
				}
			} //  while iter.hasNext
		} //  if ! selObjects.isEmpty()
			
		return false;
	} //  boolean genealogyPossible

	/**
	 * create genealogy for the passed Mices (if possible)
	 * until the generations level has been reached
	 * resulting Ahnentafeln will be shown in Ahnentafelfenstern
	 *
	 * @param lookForAncestors search for ancestors
	 * @param selObjects Vector holding mice to find genealogies for
	 */
	public static void buildGenealogy(boolean lookForAncestors, Vector selObjects)
	{
		if (!selObjects.isEmpty())
		{
			//  if any object selected
			//  ask for number of generations the user wants to check
				int generationen=AllgChoiceRequester
					.getIntAnswer(
						Inspector.getInspector(),
						Babel.get("SPECIFY_NUMBER_GENERATIONS"),
						GEN_CHOICES,
						GEN_RUNDEN,
						-1,
						3);
			// -1 is the cancel value passed to the requester. Any other answer comes from
			// GEN_RUNDEN, so it is 1 to 9 or GEN_INFINITY.
			if (generationen!=-1) //  !=cancelled
			{
				//  This may take a while: show the wait cursor
				Inspector.getInspector().setCursor 
					(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try
				{
					// The loop runs over a copy, so changes to selObjects while frames open cannot
					// disturb the iteration.
					Vector v = new Vector(selObjects.size()); //  build a vector copy, just for sure
					v.addAll(selObjects);
					Iterator iter = v.iterator();
					
					while (iter.hasNext())
					{
						Mouse nextMouse=(Mouse)iter.next();
						
						//  get HashMap holding necessary info
						HashMap hm = MouseManager
								.prepareGenealogy(
									nextMouse,
									lookForAncestors,
									generationen);

						//  now remove all invalid entries from the HashMap, that is only
						//  those records will be shown which do contain valid information
						//  (containing at least one mouse id, that is not zero)
						purifyRelations(hm);
						
						//  and show this Genealogie
						
						String title=Babel.get(lookForAncestors ? "ANCESTORSOFMOUSE"
																  : "PROGENIESOFMOUSE");
						title+=(" " 
								+ nextMouse.getIDStringForReports(false));
						
 						// Unlimited depth gets no suffix. For example, 4 appends " [4 " plus the
 						// GENERATIONS text plus "]", and 1 uses GENERATION.
 						if (generationen != GEN_INFINITY)
						{
							title+=(" [" + generationen + " "
									+ Babel.get( (generationen == 1 ? "GENERATION" : "GENERATIONS"))
									+ "]");
						}
						
						GenealogyFrame.showGenealogy
						(
							nextMouse.getID(),
							hm,
							title,
							nextMouse.getGroup()
						);

						
					} //  while iter.hasNext()
					
				} //  try
				catch(Exception exxs)
				{
					// An exception ends the loop, so later mice get no frame. The cursor is still
					// reset below.
					Log.error("Problem showing Genealogy",exxs,MAGenealogy.class);
				}
				//  return normal mouse cursor
				Inspector.getInspector().setCursor (Cursor.getDefaultCursor());
			} //  if generationen!=cancelled
		} //  if ! selObjects.isEmpty()
	} //  void buildGenealogy

    /**
     * remove all entries from the genealogy relation map,
     * that do not contain valid data (sets of lines which are zero-only)
     * unused entries will be removed
     * @param hm the genealogy relation map
     */
    private static void purifyRelations(HashMap hm)
    {
        //  first remove nonsense
        //  primitive array type long[] has no .remove() (or similar) method,
        //  it gets removed in the Map with .remove(key)
        //
        //  we have to remember changes here,
        //  as the elements of a Map cannot be modified (easily)
        //  while running through the Map      
        Vector toDelete=new Vector(); //  stores keys to remove later
        // Keys are Long, values long[]. Changes are collected first, because altering hm while
        // iterating its keySet would throw ConcurrentModificationException.
        HashMap toChange=new HashMap(); //  (key,value) stores items to update
        
        Iterator iterator=hm.keySet().iterator();
        while (iterator.hasNext())
        {
            Long key=(Long)iterator.next();
            long[] arr=(long[])hm.get(key);
            long[] nzArr=ArrayHelper.withoutZeros(arr);
            // A null result is taken to mean no non-zero id is left, so the whole key is dropped.
            if (nzArr==null) //  no valid entries at all:
            {
                toDelete.add(key); // mark this entry for deletion
            }
            else //  keep only the non-zero entries
            {
                // This is an identity comparison: only a different array returned by withoutZeros
                // is written back.
                if (nzArr!=arr) //  some zeros found?
                {
                    toChange.put(key,nzArr); //  mark this entry for a change in its value
                }
            }
        }
        
        
        //  now remove entries marked for deletion from map
        if (!toDelete.isEmpty()) //  something to delete
        {
            iterator=toDelete.iterator();
            while (iterator.hasNext())
            {
                Long key=(Long)iterator.next();
                hm.remove(key);
            }
        }
        
        //  and update entries marked in toChange
        if (!toChange.isEmpty()) //  something to update
        {
            iterator=toChange.keySet().iterator();
            while (iterator.hasNext())
            {
                Long key=(Long)iterator.next();
                hm.put(key,toChange.get(key));
            }
        }
        
        toDelete.clear();
        toDelete=null;
        toChange.clear();
        toChange=null;
    }

}
