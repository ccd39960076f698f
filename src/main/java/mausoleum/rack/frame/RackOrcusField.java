/*
 * Shows a horizontal pool of cages, titled "ORCUS", that scrolls with an external scroll bar, and
 * accepts mice or cages dragged from other rack fields. setCages splits its input into top-level
 * cages, which are drawn, and sub-cages, which are kept only so they can be selected. paint lays
 * the cages out left to right from the scroll bar offset. During a drag, fillERP maps a mouse
 * position to a cage and setDragTarget decides whether the drop is allowed, storing the target so
 * paint can frame it. deliver then either sends transfer commands for the mice into a chosen or
 * new cage, or sends the dragged cages to the pool through sendCagesToOrcus; the scroll range is
 * recomputed when the cages change or the component is resized.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.network.client.TimeMachine;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import mausoleum.alert.Alert;
import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.objectstore.CommandManagerMouse;
import mausoleum.rack.ERPFiller;
import mausoleum.rack.ExtendedRackPos;
import mausoleum.rack.RackPos;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.task.standards.StandardTask;
import mausoleum.visit.Visit;

public class RackOrcusField extends JComponent implements BlinkConsumer, AdjustmentListener, ERPFiller
{
  private static final long serialVersionUID = 48646446L;
  
  /**
   * Top-level cages in display order; a cage's index here is the column used by paint, fillERP and
   * the drop highlight. Writers lock on the vector itself, and readers work on the copy returned
   * by getCages.
   */
  private final Vector        ivCages         = new Vector();
  /**
   * Sub-cages from the last setCages whose super cage is drawn in their place; they are used only
   * so setSelectedCages can accept them.
   */
  private final Vector        ivImplicitCages = new Vector();

  /**
   * Current selection, limited to cages that are shown or implicit; paint passes it to paintCage
   * only while ivDrawAll is false.
   */
  private final Vector        ivSelCages      = new Vector();
  private JScrollBar          ivScrollBar     = null;
  /**
   * Drop target accepted by setDragTarget; paint uses it for the highlight frame and
   * putMiceInOrcus reads its dx to choose a sub-cage.
   */
  private ExtendedRackPos     ivERPTarget     = null;
  /**
   * Set through paint(boolean); when false, paint hands the selection to each paintCage call.
   */
  private boolean             ivDrawAll       = true;

  /**
   * Filled by CageDisplayManager.checkVerbote in manageZugaenglich and passed unchanged to every
   * paintCage call; emptied before each refill and on dispose.
   */
  public final HashMap        ivCageVerboteByCIDString = new HashMap();



  /**
   * Listening to the scroll bar makes scrolling repaint, and the resize listener keeps the scroll
   * range matched to the component's width.
   */
  public RackOrcusField(JScrollBar jsb)
  {
    ivScrollBar = jsb;

    ivScrollBar.addAdjustmentListener(this);

    addComponentListener(new ResizeRecalcListener(this));
  }

  /**
   * A cage with CAG_SUPERCAGE set is shown through its super cage, added once at the point of its
   * first sub-cage. For example, input [A, B1, B2], where B1 and B2 belong to B, gives cages [A,
   * B] and implicit [B1, B2]. If no super cage is found, the sub-cage is kept only as implicit.
   * Null entries are skipped, and a null vector empties both lists.
   */
  @SuppressWarnings("unchecked")
public void setCages(Vector v)
  {
    Vector nc = new Vector();
    Vector ic = new Vector();

    if(v != null)
    {
      for(int i=0; i < v.size(); i++)
      {
        Cage c = (Cage) v.elementAt(i);
        if(c != null)
        {
          if(c.get("CAG_SUPERCAGE") == null)
            nc.addElement(c);
          else
          {
            Cage sc = c.getSuperCageIfThere();
            if (sc != null && !nc.contains(sc))
              nc.addElement(sc);
            ic.addElement(c);
          }
        }
      }
    }

    // Each list is replaced under its own lock so getCages never sees it half filled; the scroll
    // range is then recomputed because it depends on the cage count.
    synchronized (ivCages)
    {
      ivCages.clear();
      ivCages.addAll(nc);
    }
    synchronized (ivImplicitCages)
    {
      ivImplicitCages.clear();
      ivImplicitCages.addAll(ic);
    }
    recalcScrollbar();
    repaint();
  }

  /**
   * Returns a copy, so callers can iterate while setCages replaces the contents.
   */
  public Vector getCages()
  {
    Vector res = new Vector();
    synchronized (ivCages) { res.addAll(ivCages); }
    return res;
  }
  
  public Vector getImplicitCages()
  {
    Vector res = new Vector();
    synchronized (ivImplicitCages) { res.addAll(ivImplicitCages); }
    return res;
  }

  public void clearUnzugaenglichkeit()
  {
    ivCageVerboteByCIDString.clear();
    repaint();
  }

  /**
   * Restrictions are rebuilt only when the source carries mice and the client is a service
   * caretaker or in regular or TG service mode. In every other case the map is simply left empty,
   * with no repaint.
   */
  public void manageZugaenglich(ExtendedRackPos source)
  {
    ivCageVerboteByCIDString.clear();
    if(source != null && source.mouseCount() > 0 &&
       (MausoleumClient.isServiceCaretaker() || MausoleumClient.isRegularOrTGService()))
    {
      Vector mice = source.getMice();
      if(!mice.isEmpty())
      {
        Iterator iter = getCages().iterator();
        Cage cage;
        while (iter.hasNext())
        {
          cage = (Cage)iter.next();
          CageDisplayManager.checkVerbote(cage, mice, IDObject.commonGroup(mice),
                                          ivCageVerboteByCIDString);
        }
        repaint();
      }
    }
  }

  /**
   * Unlike getCages, this enumerates the live vector rather than a copy.
   */
  public Enumeration getSelectedCages()
  {
    return ivSelCages.elements();
  }

  /**
   * An empty result unregisters this field from the blinker and forces full drawing through
   * paint(true); otherwise the field registers so it takes part in blinking.
   */
  public void setSelectedCages(Vector v)
  {
    ivSelCages.clear();

    if(v != null)
    {
      for(int i=0; i < v.size(); i++)
      {
        Cage c = (Cage)v.elementAt(i);
        if (getCages().contains(c) || getImplicitCages().contains(c))
          ivSelCages.addElement(c);
      }
    }

    if(ivSelCages.isEmpty())
    {
      RackBlinker.removeConsumer(this);
      paint(true);
    }
    else
    {
      RackBlinker.addConsumer(this);
    }
  }

  /**
   * Draws the background image, the title, the visible cages, a border and the drop highlight, in
   * that order, so the highlight and black edges lie on top of the cages.
   */
  public void paint(Graphics g)
  {
    Dimension d       = getSize();
    // Vertical offset that centres the cage row; fillERP uses the same formula, so hit testing
    // matches what is drawn.
    int       randOben= (getHeight() - RackGraphicsManager.cvCageHeight) / 2;

    MausoleumImageStore.fillDimWithImage(g, "inspectorButton", d);
    String title = Babel.get("ORCUS");
    if (MausoleumClient.isServiceCaretaker() && MausoleumClient.cvServiceCTRoomName != null)
      title += " (" + Babel.get("FS_ROOM") + ": " + MausoleumClient.cvServiceCTRoomName + ")";
    CageDisplayManager.drawOrcusPoolString(title, d, g);

    Vector tmpCages = getCages();

    if (!tmpCages.isEmpty())
    {
      int start     = ivScrollBar.getValue();
      // First visible cage: if, say, both margins were 5 and the slot 50 wide, scroll value 120
      // gives startCage 115/50 = 2, slot start 105 and aktx -15, so cage 2 is drawn clipped at the
      // left edge. A value below the margin still gives index 0, because integer division
      // truncates toward zero.
      int startCage = start - RackGraphicsManager.SMALL_MARGIN;
    
      startCage      /= getSpaceForCage();
      int startCagePos = RackGraphicsManager.BIG_MARGIN + startCage *
                                                         getSpaceForCage();
      int aktx         = startCagePos - start;

      boolean cont = true;
      Vector  checkSelection = null;

      if(!ivDrawAll)
        checkSelection = ivSelCages;

      Cage  c = null;
      // Stops after the last cage or as soon as the next slot would start beyond the right edge.
      while(cont)
      {
        c = (Cage)tmpCages.elementAt(startCage);

        CageDisplayManager.paintCage(c, g, aktx, randOben,
                                           RackGraphicsManager.cvCageWidth,
                                           RackGraphicsManager.cvCageHeight,
                                           checkSelection,
                                           ivCageVerboteByCIDString);

        startCage++;
        if(startCage >= tmpCages.size())
          cont = false;

        aktx += getSpaceForCage();

        if(aktx > getSize().width)
          cont = false;
      }
    }

    g.setColor(Color.white);
    g.drawLine(d.width-1, d.height-1, d.width-1, 0);
    g.drawLine(d.width-1, d.height-1, 0, d.height-1);

    // A target without a cage gets a three-pixel red frame around the whole field, marking a drop
    // into the pool itself. A target with one cage gets a framed polygon at its column; for a cage
    // with sub-cages, dx below half the cage width picks the left half, otherwise the right, and
    // the frame is drawn only if that sub-cage exists.
    if(ivERPTarget != null)
    {
      if(ivERPTarget.cageCount() == 0)
      {
        g.setColor(Color.red);
        g.drawRect(1, 1, d.width-3, d.height-3);
        g.drawRect(2, 2, d.width-5, d.height-5);
        g.drawRect(3, 3, d.width-7, d.height-7);

      }
      else
      {
        if(ivERPTarget.ivRackPos != null)
        {
          // Column set by fillERP; the x position below repeats the layout of the main loop:
          // BIG_MARGIN plus column times slot width, minus the scroll value.
          int  cx   = ivERPTarget.ivRackPos.ivColumn;
          Cage cage = ivERPTarget.getSingleCage();
          
          if (cage != null)
          {
            if(cage.hasSubCages())
            {
              if(ivERPTarget.dx < RackGraphicsManager.getCageWidth()/2)
              {
                Cage c = cage.getLeftSubCage();
                if(c != null)
                {
                  CageDisplayManager.drawFramedLeftCagePolygon(g,
                                               RackGraphicsManager.BIG_MARGIN + cx *
                                               getSpaceForCage() - ivScrollBar.getValue(),
                                               randOben, RackGraphicsManager.cvCageWidth,
                                               RackGraphicsManager.cvCageHeight);
                }
              }
              else
              {
                Cage c = cage.getRightSubCage();
                if(c != null)
                {
                  CageDisplayManager.drawFramedRightCagePolygon(g,
                                               RackGraphicsManager.BIG_MARGIN + cx *
                                               getSpaceForCage() - ivScrollBar.getValue(),
                                               randOben, RackGraphicsManager.cvCageWidth,
                                               RackGraphicsManager.cvCageHeight);
                }
              }
            }
            else
            {
              CageDisplayManager.drawFramedCagePolygon(g,
                                           RackGraphicsManager.BIG_MARGIN + cx *
                                           getSpaceForCage() - ivScrollBar.getValue(),
                                           randOben, RackGraphicsManager.cvCageWidth,
                                           RackGraphicsManager.cvCageHeight);
            }
          }
        }
      }
    }

    g.setColor(Color.black);
    g.drawLine(0, 0, d.width, 0);
    g.drawLine(0, 0, 0,       d.height);
  }

  /**
   * The scroll bar reference is null afterwards, so paint, fillERP and recalcScrollbar depend on
   * not being called once this has run.
   */
  public void dispose()
  {
  	ivCages.clear();
  	ivImplicitCages.clear();
    ivSelCages.clear();
    ivScrollBar      = null;
    ivERPTarget      = null;
    ivCageVerboteByCIDString.clear();
  }

  /**
   * Repaints only when a highlight was actually showing, which avoids repeated repaints while a
   * rejected drag moves.
   */
  private void clearTarget()
  {
    if(ivERPTarget != null)
    {
      ivERPTarget = null;
      repaint();
    }
  }


  /**
   * Needs a single common group for all mice. If the target cage is in another group, it returns
   * without a message. cageID 0 means "create a new cage", and each check below can abort before
   * anything is sent.
   */
  private void putMiceInOrcus(ExtendedRackPos erp, Vector mice)
  {
    String commonGroup   = IDObject.commonGroup(mice);
    
    if(commonGroup != null)
    {
      long cageID = 0;
      Cage cage = erp.getSingleCage();
      
      if (cage != null)
      {
        if (!cage.getGroup().equals(commonGroup))
          return;
        
        // A cage with sub-cages is split at half its width, using the stored drop target's dx to
        // choose the left or right sub-cage ID.
        if(cage.hasSubCages())
        {
          if(ivERPTarget.dx < RackGraphicsManager.getCageWidth()/2)
            cageID = cage.getLong("CAG_SUBCAGEL", 0L);
          else
            cageID = cage.getLong("CAG_SUBCAGER", 0L);
        }
        else
          cageID = cage.getID();
      }

      Cage target = null;
      if (cageID != 0)
        target = (Cage)ObjectStore.getClientObject(
          2, cageID, commonGroup);

      Vector paarungsSammler = new Vector();
      // paarungsSammler collects mating data during this check and is used again later by
      // checkForToAndFromMating.
      if(!PopeAlert.makeCompleteMatingCheck(target, mice, paarungsSammler))
        return;

      if(!PopeAlert.checkForCageGomorrha(cageID, mice, commonGroup))
        return;

      if(!PopeAlert.checkForEartag100Collision(cageID, mice, commonGroup))
        return;

      // The user picks the transfer date, given the latest visit start of these mice and today; a
      // null result, meaning cancel, aborts the drop.
      Date transferDate = CalendarRequester.getDate(Inspector.getInspector(),
                                                    Visit.findLatestStartDate(Mouse.getLastVisits(mice)),
                                                    new Date());
      
      if (transferDate == null)
        return;

      // days since the epoch
      int actionDate = (int)(transferDate.getTime() / 86400000L);

      // The new cage ID is requested only after every check and the date have passed, so
      // cancelling never creates a cage; a returned 0 means creation failed.
      if(cageID == 0)
      {
        cageID = Cage.getNewCageID(transferDate, commonGroup);
        if(cageID == 0)
        {
          Alert.showAlert(Babel.get("COULDNOTCREATECAGE") , true);
          return;
        }
      }

      // Pooling and transfer task finishes, one transfer command per mouse, mating tasks and
      // traffic info all go into one buffer and are sent as a single request for the group.
      StringBuffer msb = new StringBuffer();
      TaskExtended.addExactPoolingTaskFinish(mice, cageID, msb, actionDate);

      long dateMillis = transferDate.getTime();

      for(int i=0; i < mice.size(); i++)
      {
        Mouse mausi = (Mouse)mice.elementAt(i);

        TaskExtended.addTaskFinishsToComBuff(mausi, mausi.getTaskKey(),
                                             "TASK_AC_TRANSFER", 0L, msb, actionDate);

        CommandManagerMouse.appendTransferCommand(mausi, cageID, dateMillis, msb, true);
      }

      StandardTask.checkForToAndFromMating(mice, paarungsSammler, msb, actionDate);

      TrafficReport.appendTrafficInfoClientSide(mice, dateMillis, "TRD_MICE_DROPPED_IN_ORCUS", msb);

      RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), commonGroup);

      // All mice moved to the same cageID, so the first mouse, re-read after the request, shows
      // the resulting cage; that cage is exempted from the room restriction, announced to
      // consumers and selected.
      if (!mice.isEmpty())
      {
        Mouse mouse = (Mouse) mice.elementAt(0);
    
        mouse = MouseManager.getMouse(mouse.getID(), commonGroup);
        if (mouse != null)
        {
          UserRoomRestriction.addRestrictionOverrideObject(mouse);
        
          Cage newCage = mouse.getActCage();
        
          if (newCage != null)
          {
            UserRoomRestriction.addRestrictionOverrideObject(newCage);
            CageManager.cvInstance.notifyConsumers(newCage);
            Vector v = new Vector();
            v.addElement(newCage);
            RackFrame.getInstance().selectCages(v, 2);
          }
        }
      }
    }
  }

  /**
   * Content width is 2·SMALL_MARGIN + n·cageWidth + (n−1)·CAGESEP; for example, 3 cages 40 wide,
   * separator 10 and margin 5 give 150. On a 100-pixel-wide field, that yields extent 100, maximum
   * 150 and a block step of one view width, while a row that fits zeroes the scroll bar.
   */
  final void recalcScrollbar()
  {
    Vector tmpCages = getCages();
    if(tmpCages.isEmpty())
    {
      ivScrollBar.setValues(0,0,0,0);
      ivScrollBar.setBlockIncrement(0);
    }
    else
    {
      int siz = tmpCages.size();
      int maximum  = RackGraphicsManager.SMALL_MARGIN * 2 +
                     RackGraphicsManager.getCageWidth() * siz +
                     RackGraphicsManager.CAGESEP * (siz-1);
      if(maximum <= getSize().width)
      {
       ivScrollBar.setValues(0, 0, 0, 0);
       ivScrollBar.setBlockIncrement(0);
      }
      else
      {
        // The current value is kept, and Swing's range model clamps it if the range has shrunk.
        ivScrollBar.setValues(ivScrollBar.getValue(),
                              getSize().width,
                              0,
                              maximum);
        ivScrollBar.setBlockIncrement(getSize().width);
      }
    }
  }

  /**
   * Hit test. If, say, the scroll value were 0, BIG_MARGIN 5 and the slot 50, then x 130 gives
   * realx 125, cageind 2 and dx 25, the offset inside that slot. erp is reset first, so a miss
   * leaves it with no cage.
   */
  @Override
public void fillERP(ExtendedRackPos erp, int x, int y)
  {
    int realx   = x + ivScrollBar.getValue() - RackGraphicsManager.BIG_MARGIN;
    int cageind = realx / getSpaceForCage();

    // Marks the position as belonging to this field; setDragTarget refuses cage drags whose source
    // carries the same mark.
    erp.ivFeldKennung = 3;
    erp.setCages(null);
    erp.ivRackPos     = new RackPos(0,-1,0,0);

    int cageHeight = RackGraphicsManager.cvCageHeight;
    int oben = (getHeight() - cageHeight) / 2;
    int unten = oben + cageHeight;

    // Only points within the cage row's vertical band, and only on a touchable cage, count as
    // hits.
    if ((y >= oben) && (y <= unten))
    {
      Vector tmpCages = getCages();
    
      if(cageind >= 0 && cageind < tmpCages.size())
      {
        Cage  cage = (Cage)tmpCages.elementAt(cageind);
      
        if(cage.isTouchable())
        {
          erp.setCage(cage);
          erp.ivRackPos = new RackPos(0, -1, 0, cageind);
          erp.dx        = realx - cageind * getSpaceForCage();
        }
      }
    }
  }

  /**
   * Mice are accepted when they share one group and the target is either empty, meaning a new
   * cage, or a single touchable cage of that group that doesn't already hold them. Cages are
   * accepted when they come from another field. Every other case clears the highlight.
   */
  @Override
public boolean setDragTarget(ExtendedRackPos target, ExtendedRackPos source)
  {
    boolean tolerable = false;
    if((target != null) && (source != null) && target.ivFeldKennung != -1)
    {
      if(source.mouseCount() > 0)
      {
        String commonGroup = IDObject.commonGroup(source.getMice());
       
        if(commonGroup != null)
        {
          int anz = target.cageCount();
          if(anz == 0)
            tolerable = true;
          else if(anz == 1)
          {
            Cage c = target.getRelevantCage();
            if(c != null && c.isTouchable() && !c.areMiceInside(source.getMice()) && c.getGroup("").equals(commonGroup))
              tolerable = true;
          }
        }
      }
      else if(source.cageCount() > 0 && source.ivFeldKennung != 3)
      {
        // Emptying the target's cages makes paint show the whole-field red frame for a cage drop.
        target.setCages(null);
        tolerable = true;
      }

      if(tolerable)
      {
        ivERPTarget = target;
        repaint();
      }
      else
        clearTarget();
      
      return tolerable;
    }
    clearTarget();
    return false;
  }

  /**
   * Mice take priority over cages when the source carries both.
   */
  @Override
public void deliver(ExtendedRackPos source, ExtendedRackPos target)
  {
    if(source.mouseCount() > 0)
      putMiceInOrcus(target, source.getMice());
    else if(source.cageCount() > 0)
      sendCagesToOrcus(source.getCages());
  }

  /**
   * Only touchable cages with CAG_POS set are sent, each replaced by its super cage and added
   * once, so both halves of one cage yield a single entry. One request is sent per group; each
   * cage gets a CSETR line, plus a CTRR line with room and current time when a room is found. The
   * cages are selected afterwards even if grouping returned null.
   */
  public static void sendCagesToOrcus(Vector cages)
  {
    if(cages == null || cages.isEmpty())
      return;

    Vector realCages = new Vector();
    Iterator iter = cages.iterator();
    Cage cage;
    while (iter.hasNext())
    {
      cage = (Cage)iter.next();

      if (cage.isTouchable() && cage.get("CAG_POS") != null)
      {
        cage = cage.getSuperCageIfThere();
        if(!realCages.contains(cage))
          realCages.add(cage);
      }
    }

    if (!realCages.isEmpty())
    {
      HashMap obsByGroup = IDObject.sortByGroup(realCages);

      if (obsByGroup != null)
      {
        Iterator iter1 = obsByGroup.keySet().iterator();
        String group;
        long cageID, groupRoomID;
        
        while (iter1.hasNext())
        {
          group = (String)iter1.next();
          Vector obs = (Vector)obsByGroup.get(group);
          
          StringBuffer msb = new StringBuffer();
          
          for(int i=0; i < obs.size(); i++)
          {
            cage     = (Cage)obs.elementAt(i);
            cageID   = cage.getID();
            // -1 means no room was found, and then the CTRR line is left out.
            groupRoomID = -1;
    
            UserRoomRestriction.addRestrictionOverrideObject(cage);
            CageManager.cvInstance.notifyConsumers(cage);
    
            msb.append("CSETR").append(" ").append(cageID).append(" 0\n");
            
            if(MausoleumClient.isServiceCaretaker())
              groupRoomID = RoomManager.getGROUPRoomIDForServiceRoom(group);
            else if(MausoleumClient.isRegularOrTGService())
            {
              Room room = cage.getRoom();
              if (room != null)
                groupRoomID = room.getID();
            }
            
            if (groupRoomID != -1)
            {
              msb.append("CTRR");
              msb.append(" ").append(cageID);
              msb.append(" ").append(groupRoomID);
              msb.append(" ").append(TimeMachine.getCurrentMillis());
              msb.append("\n");
            }
          }
  
          TrafficReport.appendTrafficInfoClientSide(obs, -1L, "TRD_CAGE_DROPPED_IN_ORCUS", msb);
  
          // trim drops the trailing newline left by the last command line.
          RequestManager.sendCommandRequestAndGetAnswer(msb.toString().trim(), group);
        }
      }
      
      RackFrame.getInstance().selectCages(realCages, 2);
    }
  }

  /**
   * Slot width shared by paint, fillERP and the highlight, so drawing and hit testing use the same
   * spacing.
   */
  private int getSpaceForCage()
  {
    return RackGraphicsManager.getCageWidth() + RackGraphicsManager.CAGESEP;
  }

  
  
  /**
   * Overload taking a flag rather than a Graphics: it stores the drawing mode and schedules a
   * normal repaint.
   */
  public void paint(boolean drawAll)
  {
    ivDrawAll = drawAll;
    repaint();
  }


  /**
   * paint reads the scroll value directly, so a repaint is all that scrolling needs.
   */
  @Override
public void adjustmentValueChanged(AdjustmentEvent e)
  {
    repaint();
  }
}
