/*
 * Colors a cage by the group it belongs to, always as a one-element array. On the server the
 * sorted group list is loaded on first use from the data layer, and the group's position in that
 * list picks its color through GroupColorManager. On the client the list is handed in by
 * setGroupNames, and the color is looked up by group name alone. Both paths fall back to light
 * gray when no color is found. The default legend arrays are built once and then cached, so they
 * reflect the group list present at their first call.
 */
package mausoleum.cage.colors;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;

public class GroupColor extends ColorMode
{
  static public final GroupColor INSTANCE=new GroupColor();

  static private final Color NO_GROUP=Color.lightGray; 
    
  static public void fetchGroupnames()
  {
    if (ProcessDefinition.isServer() && DataLayer.cvDataLayer!=null)
    {
      INSTANCE.ivSortedGroupNames=DataLayer.cvDataLayer.getSortedGroupNames(true);
      // "Ehrenkaefig" erstmal ausnehmen
      INSTANCE.ivSortedGroupNames.remove("service");
      GroupColorManager.init(INSTANCE.ivSortedGroupNames);
    }
  }

  static public void setGroupNames(Vector groupnames)
  {
    // Only the client keeps a copy here; on the server the list is set by fetchGroupnames instead.
    if (ProcessDefinition.isClient())
    {
      INSTANCE.ivSortedGroupNames=new Vector();
      INSTANCE.ivSortedGroupNames.addAll(groupnames);
    }
  }

  public Color[] getCageColor(Cage cage, HashMap legendsByColor, Vector cageMice, HashMap merker)
  {
    Color col=NO_GROUP; 

    if (ProcessDefinition.isServer())
    {
      // Loaded lazily on the first server-side coloring call.
      if (ivSortedGroupNames==null)
        fetchGroupnames();
      String group=cage.getGroup();
      if (group!=null)
      {
        // A linear search finds the group's index; for example, the third of five names calls
        // getColor(group,2,5). A group missing from the list keeps the gray default and gets no
        // legend entry.
        for (int i=0;i<ivSortedGroupNames.size();i++)
        {
          if (group.equals(ivSortedGroupNames.elementAt(i)))
          {
            col=GroupColorManager.getColor(group,i,ivSortedGroupNames.size());
            if (col==null)
            {
              col=NO_GROUP; 
              break;
            }
            manageLegend(col, group, legendsByColor);
            break;
          }
        }
      }
    }
    else 
    {
      col=GroupColorManager.getColor(cage.getGroup());
      if (col==null)
        col=NO_GROUP; 
    }
    
    return new Color[]{col};
  }
  
  public boolean hasVaryingColorColorCodes()
  {
    return true;
  }

  public Color[] getColorsForDefaultLegend()
  {
    // Filled only once. Regular or TG-service users get just their own first group, service
    // caretakers get every group in list order, and any other role leaves the cache null, so null
    // is returned.
    if (ivTTColors==null && ivSortedGroupNames!=null)
    {
      if (MausoleumClient.isRegularOrTGService())
      {
        Color c=GroupColorManager.getColor(UserManager.getFirstGroup());
        if (c==null)
          c=NO_GROUP;
        ivTTColors=new Color[]{c};
      }
      else
        if (MausoleumClient.isServiceCaretaker())
        {
          ivTTColors=new Color[ivSortedGroupNames.size()];
          for (int i=0;i<ivSortedGroupNames.size();i++)
          {
            Color c=GroupColorManager.getColor((String)ivSortedGroupNames.elementAt(i));
            if (c==null)
              c=NO_GROUP;
            ivTTColors[i]=c;
          }
        }
    }
    return ivTTColors;
  }
  
  public String[] getStringsForDefaultLegend()
  {
    if (ivTTNames==null && ivSortedGroupNames!=null)
    {
      if (MausoleumClient.isRegularOrTGService())
        ivTTNames=new String[]{UserManager.getFirstGroup()};
      else
        if (MausoleumClient.isServiceCaretaker())
        {
          ivTTNames=new String[ivSortedGroupNames.size()];
          for (int i=0;i<ivSortedGroupNames.size();i++)
            ivTTNames[i]=(String)ivSortedGroupNames.elementAt(i);
        }
    }
    return ivTTNames;
  }

  
  
  private Vector ivSortedGroupNames=null;
  private Color[] ivTTColors=null;
  private String[] ivTTNames=null;

  public String getInnerTooltip()
  {
    return Babel.get("TT_CC_GROUPS");
  }

  public boolean showColorsForEmptyCage()
  {
    return true;
  }
  
}
