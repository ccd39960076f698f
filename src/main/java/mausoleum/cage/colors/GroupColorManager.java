package mausoleum.cage.colors;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.gui.MusterColor;
import mausoleum.helper.ObjectTransporter;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.requester.rack.RackServiceDisplayFrame;
import mausoleum.util.PathStore;

/**
 * Verwaltet die Farben der Kaefig-Gruppen.
 */
public class GroupColorManager
{
  /**
   * Base palette. Indexes beyond its length reuse these colours as patterns.
   */
  static private final Color[]COLORS=
  {
    new Color(250,220,220),
    new Color(220,250,220),
    new Color(220,220,250),
    new Color(240,240,220),
    new Color(240,220,240),
    new Color(220,240,240),
    new Color(240,230,230),
    new Color(255,255,153),
  };
  
  
  /**
   * Keyed by (index, group count), so a given position always yields the same Color object.
   */
  static private final HashMap COLORS_BY_INDPOINT=new HashMap();
  static private final HashMap COLORS_BY_GROUPNAME=new HashMap();
  static private final Vector GROUP_NAMES=new Vector();
  
  
  /**
   * Inits Client UND Server: 
   * diese Methode muss nach dem Hochfahren aufgerufen werden.
   * Sie tut: 
   * Gruppenliste innerhalb der Klasse setzen und
   * Gruppenfarben laden (Server: aus Datei, Client: vom Server) und einsetzen.
   * @param groupnames Vector mit den Gruppennamen
   */
  static public void init(Vector groupnames)
  {
    // The server reads the file, and the client fetches the same path from the server. Colours
    // load before the name list is replaced.
    initDefinedColors(ProcessDefinition.isServer() ? 
        FileManager.getStringFromFile(PathStore.getGroupColorsPath()) : FileManager.getStringContentFromServer(PathStore.getGroupColorsPath()));
    GROUP_NAMES.clear();
    if (groupnames!=null)
    {
      GROUP_NAMES.addAll(groupnames);
      GroupColor.setGroupNames(groupnames);
    }
  }

  /**
   * Server only: 
   * Speichert neue Daten ab (oder loescht sie) und setzt die Farben neu.
   */
  static public void groupColorsChange(String transport)
  {
    // The file is saved only if its directory exists. A null transport deletes the file, and
    // initDefinedColors(null) then clears all defined colours.
    if (ProcessDefinition.isServer())
    {
      if (transport!=null)
      {
        if(new File(PathStore.getGroupColorsDir()).exists())
          FileManager.saveStringToFile(PathStore.getGroupColorsPath(),transport);
      }
      else
        FileManager.deleteFile(PathStore.getGroupColorsPath());
      initDefinedColors(transport);
    }
  }
  
  /**
   * Client only: 
   * setzt eine neue Gruppenfarbe und speichert sie ab (auf dem Server). 
   */
  static public void setColor(String groupName, Color col)
  {
    // Only the head of service on a client may change colours. The whole map is sent to the
    // server, not just the changed entry, and then the rack display is refreshed.
    if (ProcessDefinition.isClient() && MausoleumClient.isHeadOfService())
    {
      if (col!=null)
        COLORS_BY_GROUPNAME.put(groupName,col);
      else
        COLORS_BY_GROUPNAME.remove(groupName);
      RequestManager.createSendAndGetAnswer((byte) 60, ObjectTransporter.getTransport(COLORS_BY_GROUPNAME, false),"service");
      RackServiceDisplayFrame.groupColorsChanged();
    }
  }


  static public void initDefinedColors(String s)
  {
    // Cleared first, so null, blank or unparsable input leaves no defined colours. If the copy
    // fails partway, the entries copied before the exception stay.
    COLORS_BY_GROUPNAME.clear();
    if (s!=null && s.trim().length()!=0)
    {
      try
      {
        HashMap hm=(HashMap)ObjectTransporter.getObject(s,false);
        if(hm!=null)
        {
          for (Iterator iter=hm.keySet().iterator(); iter.hasNext();)
          {
            String groupname=(String)iter.next();
            COLORS_BY_GROUPNAME.put(groupname,hm.get(groupname));
          }
        }       
      }
      catch (Exception e)
      {
        Log.error("Problem initialising group colors",e,GroupColorManager.class);
      }
    }
  }
 

  /**
   * Gibt Color fuer Gruppennamen zurueck.
   * @param groupName String
   * @return Color oder null, wenn der groupName null ist oder kein Index fuer die Gruppennamen gefunden wurde.
   */  
  static public Color getColor(String groupName)
  {
    // A name missing from GROUP_NAMES has index -1 and gets null, unless a colour was explicitly
    // defined for it.
    if (groupName!=null)
      return getColor(groupName,GROUP_NAMES.indexOf(groupName),GROUP_NAMES.size());
    else
      return null;
  }
  
  static public Color getColor(String groupName, int ind, int groupSize)
  {
    if (groupName!=null)
    {
      // An explicitly defined colour takes precedence over the index-based palette.
      Color col=(Color)COLORS_BY_GROUPNAME.get(groupName);
      if (col!=null)
        return col;
    }

    // unbekannte Gruppe: kein Index
    if (ind<0)
      return null;

    Point key=new Point(ind,groupSize);
    Color c=(Color)COLORS_BY_INDPOINT.get(key);
    if (c==null)
    {
      // With 8 palette colours: index 3 gives COLORS[3], and index 10 gives COLORS[2] as pattern
      // mode 1. An index not below groupSize gives white.
      if (ind>=groupSize)
        c=Color.white;
      else
        if (ind<COLORS.length)
          c=COLORS[ind];
        else
        {
          int musterModus=ind/COLORS.length;
          c=new MusterColor(COLORS[ind%COLORS.length],Color.white,musterModus);
        }
      COLORS_BY_INDPOINT.put(key,c);
    }
    return c;
  }

}
