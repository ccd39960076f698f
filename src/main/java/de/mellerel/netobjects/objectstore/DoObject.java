/*
 * Records, in server mode only, the original and changed values of each object touched by one
 * action, so that the action can later be undone or redone on objects fetched from an object bag.
 * makeUNDO writes the originals back and makeREDO writes the changed values. Both parse each
 * stored identifier as group, type and ID through getObject to find the object. The shared created
 * set decides which objects undo closes as never existed and redo reopens.
 */
package de.mellerel.netobjects.objectstore;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;

public class DoObject
{
  public final HashSet ivTouchedGroups = new HashSet();
   
  private final HashSet ivTouchedObjectIdentifiers = new HashSet();
  private final HashSet ivCreatedObjectIdentifiers = new HashSet();
    
  /**
   * Maps an identifier to its original attribute values, with NULLObject standing for null plus an
   * extra IDO_GROUP entry; the map below holds the changed values.
   */
  private final HashMap ivOrigValues    = new HashMap();
  private final HashMap ivChangedValues = new HashMap();
    

  // Schluessel hat die Form Gruppe|Typ|ID; die ID wird in objectIDMerker[0] abgelegt
  private static IDObject getObject(String key, Hashtable objectBag,long[] objectIDMerker)
  {
    Zeile z = new Zeile(key,'|');
    // Only a key with exactly three fields is resolved; any other key yields null, and both replay
    // loops skip it. Example: "G|3|42" gives group G, type 3 and ID 42, and leaves 42 in
    // objectIDMerker[0] for the caller.
    if (z.size()==3)
    {
      String groupName = z.getString(0);
      int    objectType = z.getInt(1,0);
               objectIDMerker[0] =  z.getLong(2,0);
        
      return ObjectStoreServer.getObjectDeadOrAlive(objectType,objectIDMerker[0],groupName,objectBag,false,true);
    }

    return null;
  } // getObject(...)


  /**
   * Returns true as soon as any single identifier is shared, and false when this set is empty.
   */
  public boolean containsSameTouchedObjects(DoObject doo)
  {
    Iterator iterator = ivTouchedObjectIdentifiers.iterator();
    while (iterator.hasNext()==true)
    {
      if (doo.ivTouchedObjectIdentifiers.contains(iterator.next())==true)
      {
        return true;
      }
    }
    return false;
  }

  public void manageNewObject(IDObject object)
  {
    ivCreatedObjectIdentifiers.add(object.getIdentifierString());
  }


  
  // server side
  public void manageIDObjectFormObjectBag(IDObject idObject)
  {
    if (ProcessDefinition.isServer()==true)
    {
      // 1. Gruppe merken
      ivTouchedGroups.add(idObject.getGroup());
            
      String objectIdentifier = idObject.getIdentifierString();
            
      ivTouchedObjectIdentifiers.add(objectIdentifier);
               
      HashMap originalValues = new HashMap();
      HashMap changedValues  = new HashMap();
      idObject.fillOriginalAndChangeds(originalValues,changedValues);
               
      // An original IDO_ID of NULLObject means the object had no ID before this action, so it
      // counts as created.
      if (originalValues.get("IDO_ID")!=null)
      {
        if (originalValues.get("IDO_ID")  instanceof NULLObject)
        {
          ivCreatedObjectIdentifiers.add(objectIdentifier);
        } // if
      } // if
          
      // This entry is added after the created check and is written back as an ordinary attribute
      // during undo.
      originalValues.put("IDO_GROUP",idObject.getGroup()); // Gruppe zum Identifizieren mit drin
            
      ivOrigValues.put(objectIdentifier,originalValues);
      ivChangedValues.put(objectIdentifier,changedValues);
    } // if
  } // manageIDObjectFormObjectBag(...)


  
  public boolean hasTouchedObjects()
  {
    if (ivTouchedObjectIdentifiers.isEmpty()==true)
    {
      return false;
    } // if
    
    return true;
  } // hasTouchedObjects(...)

  
   
  public void makeUNDO(Hashtable objectBag)
  {
    long[] objectIDMerker = new long[1];

    Iterator iter = ivOrigValues.keySet().iterator();
    while (iter.hasNext()==true)
    {
      String key = (String)iter.next();
            
      IDObject uobj = getObject(key,objectBag,objectIDMerker);
      
      if (uobj!=null)
      {
        HashMap val = (HashMap)ivOrigValues.get(key);
        // The version is removed from the stored map itself, so it is never restored and later
        // calls find it already gone.
        val.remove("IDO_VERSION"); // keine Aenderung der IDO_VERSION
        // The start date is read before the originals are written back, since they may overwrite
        // it, and it is reapplied only for created objects.
        Date startDate = (Date)uobj.get("IDO_START_DATE"); // diese wird gemerkt
                
        Iterator iterator = val.keySet().iterator();
        while (iterator.hasNext()==true)
        {
          String key2 = (String)iterator.next();
          Object val2 = val.get(key2);
                   
          if (val2 instanceof NULLObject)
          {
            uobj.set(key2,null);
          } // if
          else
          {
            uobj.set(key2,val2);
          }  // else
        } // while

        // ID vergeben?
        if (ivCreatedObjectIdentifiers.contains(key)==true)
        {
          // Restoring the originals set IDO_ID back to null, so a created object is instead closed
          // with the current date, flagged as never existed, and given back its parsed ID and
          // start date.
          uobj.set("IDO_END_DATE",new Date());
          uobj.set("IDO_NEVER_EXISTED",new Boolean(true));
          uobj.setLong("IDO_ID",objectIDMerker[0]);
          uobj.set("IDO_START_DATE",startDate);
        } // if
      } // if
    } // while
  } // makeUNDO(...)


  
  public void makeREDO(Hashtable objectBag)
  {
    long[] objectIDMerker = new long[1];

    Iterator iter = ivChangedValues.keySet().iterator();
    while (iter.hasNext()==true)
    {
      String key = (String)iter.next();
      
      IDObject uobj = getObject(key,objectBag,objectIDMerker);

      if (uobj!=null)
      {
        HashMap val = (HashMap)ivChangedValues.get(key);
        val.remove("IDO_VERSION");
        uobj.setValuesWithoutCommit(val);
        
        // ID loeschen ?
        if (ivCreatedObjectIdentifiers.contains(key)==true)
        {
          // These lines clear the markers that undo set on created objects.
          uobj.set("IDO_END_DATE",null);
          uobj.set("IDO_NEVER_EXISTED",null);
        } // if
      } // if
    } // while
  } // makeREDO(...)


  
  public String toString()
  {
    StringBuilder msb = new StringBuilder();
    msb.append("DOOBJECT\n");
    msb.append("Created Objects: ").append(ivCreatedObjectIdentifiers).append("\n");
    msb.append("Touched Objects: ").append(ivTouchedObjectIdentifiers).append("\n");
    msb.append("Changed values: ").append(ivChangedValues).append("\n");
    msb.append("Original values: ").append(ivOrigValues).append("\n");
    
    return msb.toString();
  } // toString()

} // DoObject
