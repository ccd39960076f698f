/*
 * On the server, holds one ObjectPortal per group, and each portal holds one ObjectProvider per
 * type of that group, keyed by Integer type. init fills the registry once: the group 'service' in
 * a first pass and all other groups in a second. A group named 'null' gets its directory removed
 * instead of a portal. digestObjectBag and getObjectProvider route by an object's group and type
 * to its provider and skip unknown ones. init must run first, because the other static methods
 * read the registry without a null check.
 */
package de.mellerel.netobjects.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import mausoleum.main.ProcessDefinition;
import mausoleum.task.standards.StandardTask;

public class ObjectPortal
{
  /**
   * Group name to ObjectPortal; it stays null until init runs on a server.
   */
  private static Hashtable cvObjectPortals = null;

  private final String ivGroup;

  private final Hashtable ivProviders;

  static Class cachedClass; // ObjectPortal.class

  public static void init()
  {
    // The null check turns a repeated init into a no-op.
    if (ProcessDefinition.isServer() && cvObjectPortals == null) 
    {
      cvObjectPortals = new Hashtable();
      String[] gnames = DataLayer.cvDataLayer.getGroupStringArray(false);
      // With no groups the registry stays empty but not null.
      if (gnames == null || gnames.length == 0)
        return;
      // erster Durchlauf: Gruppe "service", zweiter Durchlauf: alle anderen Gruppen
      for (int z = 1; z <= 2; z++)
      {
        for (int i = 0; i < gnames.length; i++)
        {
          // A group named 'null', in any case, is logged and its directory deleted, because the
          // constructor would reject that name.
          if (gnames[i] == null || "null".equalsIgnoreCase(gnames[i]))
          {
            Class c = cachedClass;
            if (c == null)
              try { cachedClass = c = Class.forName("de.mellerel.netobjects.objectstore.ObjectPortal"); }
              catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
            Log.error("Group 'null' present", null, c);
            String nullDir = GroupFileManager.getGroupDir("null");
            if (new File(nullDir).exists())
              FileManager.deleteDir(nullDir, true);
            continue;
          }
          int[] typen = null;
          if (gnames[i].equals("service"))
          {
            if (z == 1)
              typen = DataLayer.getTypen(gnames[i]);
          }
          else if (z != 1)
            typen = DataLayer.getTypen(gnames[i]);
          
          // Groups without a type list get no portal and no StandardTask.init.
          if (typen == null)
            continue;
          StandardTask.init(gnames[i]);
          ObjectPortal op = new ObjectPortal(gnames[i], typen);
          cvObjectPortals.put(gnames[i], op);
        }
      }
    } // if server
  } // init

  public static void dispose()
  {
    cvObjectPortals.clear();
  } // dispose

  /**
   * Adds a portal for a group not yet registered; an existing portal is left as is.
   */
  public static void lookForGroup(String groupname)
  {
    if (cvObjectPortals.get(groupname) == null)
    {
      cvObjectPortals.put(groupname, new ObjectPortal(groupname, 
              DataLayer.getTypen(groupname)));
    }
  }
  
  public static ObjectProvider getObjectProvider(String group, int type)
  {
    ObjectPortal op = (ObjectPortal) cvObjectPortals.get(group);
    return (op == null || op.ivProviders == null? null : (ObjectProvider) op.ivProviders.get(new Integer(type)));
  }
  
  /** Reicht die Objekte an die zustaendigen ObjectProvider weiter.
  */
  public static void digestObjectBag(Hashtable objectBag)
  {
    // Nothing is routed on a client, for an empty bag, or while no portal exists.
    if (!ProcessDefinition.isServer() || objectBag == null || objectBag.isEmpty() || cvObjectPortals.isEmpty())
      return;
    Enumeration en = objectBag.elements();
    IDObject iob;
    ObjectProvider opro;
    ObjectPortal op;
    while (en.hasMoreElements())
    {
      iob = (IDObject) en.nextElement();
      op = (ObjectPortal) cvObjectPortals.get(iob.getGroup());
      if (op == null)
        continue;
      opro = (ObjectProvider) op.ivProviders.get(new Integer(iob.getTyp()));
      if (opro == null)
        continue;
      opro.digestIDObject(iob);
    } 
  } // digestObjectBag
  
  
  /**
   * Type 11 gets an ObjectProviderMail and every other type a plain ObjectProvider, each built for
   * this group.
   */
  private ObjectPortal(String group, int[] typlist)
  {
    if (group == null || "null".equalsIgnoreCase(group))
      throw new IllegalArgumentException("Group name not valid: " + group);
    ivProviders = new Hashtable(typlist.length);
    ivGroup = group;
    for (int i = 0; i < typlist.length; i++)
    {
      ivProviders.put(new Integer(typlist[i]), typlist[i] == 11 ? new ObjectProviderMail(ivGroup, typlist[i]) 
                                                                                        : new ObjectProvider(ivGroup, typlist[i]));
    }
    Log.log("ObjectProvider initialised for group " + group, this);
    // Only groups other than 'service' get an ObjectIndex.
    if (ProcessDefinition.isServer() && ProcessDefinition.isServer() && !group.equals("service"))
    {
      ObjectIndex.createIndex(group);
    }
  } // ct
  
} // ObjectPortal
