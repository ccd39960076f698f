/*
 * Keeps the client's single LineManager and a map from line ID to maturity limit, filled by init
 * from each line's LIN_MATLIM value and refreshed when lines are inserted. The static lookups all
 * go through cvInstance, so init must run before them and exit releases it. After an insertion,
 * the cages holding the current mice of the inserted lines are added to the aftermath object and
 * recoloured when the cage display mode is 0 or 18. The rack frame is then redrawn.
 */
package mausoleum.line;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.objectstore.AftermathObject;
import mausoleum.rack.frame.RackOverview;

public class LineManager extends ObjectManager
  {
  public static LineManager cvInstance = null;

  private static final HashMap MATURITYLIMIT_BY_LINE_ID = new HashMap();

  /**
   * Does nothing outside a client process. The instance is created only once, but each call walks
   * the lines of all groups again and re-enters their maturity limits.
   */
  public static void init()
    {
    if (ProcessDefinition.isClient())
      {
      if (cvInstance == null) cvInstance = new LineManager();

      Enumeration en = cvInstance.getActualObjectEnumerationAllGroups();
      while (en.hasMoreElements())
        {
        Line line = (Line)en.nextElement();
        enterMaturityLimit(line, MATURITYLIMIT_BY_LINE_ID, "LIN_MATLIM");
        }
      }
    }

  /**
   * After this, any static lookup that uses cvInstance needs another init first.
   */
  public static void exit()
    {
    if (ProcessDefinition.isClient())
      {
      if (cvInstance != null)
        {
        cvInstance.dispose();
        cvInstance = null;
        }
      }
    }
  
  public static Line getLineWithUniqueID(long uniqueId, String group)
    {
    return((Line)cvInstance.getObjectWithUniqueLong(uniqueId, group));
    }
  
  /**
   * Returns the first line in the group's enumeration order for which isBreeder is true, or null
   * if there is none.
   */
  public static Line getBreederLine(String group)
    {
    for (Enumeration en = cvInstance.getActualObjectEnumeration(group); en.hasMoreElements(); )
      {
      Line l = (Line)en.nextElement();
      if (l.isBreeder()) return(l);
      }

    return(null);
    }

  public static Integer getMatlimit(Long id, String group)
    {
    return(getMatlimit(id, group, MATURITYLIMIT_BY_LINE_ID));
    }

  /**
   * IDs of 0 or below yield null without a lookup; positive IDs are boxed and looked up like the
   * Long overload.
   */
  public static Integer getMatlimit(long id, String group)
    {
    return id > 0? getMatlimit(new Long(id), group, MATURITYLIMIT_BY_LINE_ID) : null;
    }

  private LineManager()
    {
    super(7);
    }

  public void performObjectInsertionAftermath(ObjectRequest or, Vector sentObjects, AftermathObject aftermathObject)
      {
      super.performObjectInsertionAftermath(or, sentObjects, aftermathObject);

      // The update is skipped on the server, before the client managers are initialised, for empty
      // or null inserts, and on the head of service.
      if (ProcessDefinition.isClient() && MausoleumClient.cvManagerInitialized && sentObjects != null && !sentObjects.isEmpty() && !MausoleumClient.isHeadOfService())
        {
        long[] ids = new long[sentObjects.size()];
        for (int i=0; i<sentObjects.size(); i++)
          {
          Line line = (Line)sentObjects.elementAt(i);
          ids[i] = line.getID();
          enterMaturityLimit(line, MATURITYLIMIT_BY_LINE_ID, "LIN_MATLIM");
          }
        Vector mice = MouseManager.getActualMiceOfLines(sentObjects);
        // A set, so a cage holding mice of several inserted lines is added and recoloured only
        // once.
        HashSet hs = new HashSet();
        for (int i=0; i<mice.size(); i++)
          {
          Cage c = ((Mouse)mice.elementAt(i)).getActCage();
          if (c != null) hs.add(c);
          }
        Vector cageMice = new Vector();
        for (Iterator iterator=hs.iterator(); iterator.hasNext(); )
          {
          Cage c = (Cage)iterator.next();
          aftermathObject.addCage(c);
          c.addActualMice(cageMice);
          // display modes 0 and 18 colour cages by the lines of their mice
          if (DefaultManager.getCageDisplayMode() == 0 || DefaultManager.getCageDisplayMode() == 18)
            {
            boolean itsMine = c.itsMine(null);
            c.prepareColorsForMode(DefaultManager.getCageDisplayMode(), itsMine, cageMice, null);
            }
          // cageMice is reused for each cage and must be emptied, or the next cage's colours would
          // include the previous cage's mice.
          cageMice.clear();
          }
        }
      // Runs after every insertion, whether or not the cage update above was done.
      aftermathObject.redrawRackFrame();
      int dispMode = DefaultManager.getCageDisplayMode();
      if (dispMode == 0 || dispMode == 18)
        RackOverview.cageColorModeChanged();
      }

  }
