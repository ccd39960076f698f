/*
 * A Swing component that draws one face (front or back) of a rack as a grid of cage cells and
 * handles drag and drop of mice and cages onto it. setRack fills a flat cage array row by row.
 * createImage renders that array into one of two cached images, and paint draws the cached image,
 * then a frame around the current drop target and, if set, a greyed "inaccessible" marker. During
 * a drag, manageZugaenglich and setDragTarget decide whether a drop is acceptable, fillERP turns a
 * pixel into a rack position and cage, and deliver builds a command string that RequestManager
 * sends. Object-store notifications and blinker callbacks clear the cached images through
 * somethingChanged and trigger repaints.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

import mausoleum.alert.Alert;
import mausoleum.cage.BlockingCage;
import mausoleum.cage.Cage;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.objectstore.CommandManagerMouse;
import mausoleum.rack.ERPFiller;
import mausoleum.rack.ExtendedRackPos;
import mausoleum.rack.Rack;
import mausoleum.rack.RackManager;
import mausoleum.rack.RackPos;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.task.standards.StandardTask;
import mausoleum.visit.Visit;

/**
 * <p>Description: Eines der Hochregalfelder frontal und seitlich</p>
 */
public class RackField
            extends JComponent
            implements BlinkConsumer, ERPFiller, ObjectConsumer
{
    private static final long   serialVersionUID              = 78948643L;

    /**
     * Pixel margin around the cage grid; fillERP subtracts it from mouse coordinates and every
     * drawing offset adds it.
     */
    private static final int    RAND                          = RackGraphicsManager.SMALL_MARGIN;

    /**
     * Light grey with alpha 160 of 255, laid over the whole field when ivUnzugaenglich is set, so
     * the cages below stay faintly visible.
     */
    public static final Color   UNZUGAENGLICH_COL             = new Color(240,
                                                                          240,
                                                                          240,
                                                                          160);

    // Objekttypen, deren Änderungen dieses Feld empfängt
    private static final int[]  CONSUMERTYPES                 = { 2,
                                                               7,
                                                               16,
                                                               8,
                                                               1 };

    /**
     * Owning frame; putMiceInRack uses it to select the cage that received the mice. dispose sets
     * it to null.
     */
    private RackFrame           ivRackFrame;

    /**
     * Fixed at construction; it decides ivSide and the field code that fillERP writes.
     */
    private final boolean       ivFront;
    /**
     * Side index passed to rack lookups and RackPos: 0 for the front face, 1 for the back.
     */
    private final int           ivSide;

    /**
     * Null when no rack is shown or when this is the back face of a one-sided rack; most methods
     * return early on null.
     */
    private Rack                ivRack                        = null;
    /**
     * Cells in row-major order, index row * RCK_COLUMNS + column, the same layout that fillERP
     * uses to index it. An entry is null for an empty cell, BlockingCage.BLOCKER for a position
     * marked occupied, or a real cage.
     */
    private Cage[]              ivCages                       = null;

    /**
     * Drop target accepted by setDragTarget and framed by paint; clearTarget resets it to null.
     */
    private ExtendedRackPos     ivERPTarget                   = null;

    // in diesen Zellen soll das Muster bei Selektionen gezeichnet werden
    public Vector               ivSelCages                    = null;

    // alle oder alle selektierten jeweils gesondert
    private boolean             ivDrawAll                     = true;

    // alle Zellen
    private Image               ivNormImage                   = null;

    // nur den selektierten Zellen das Muster hinzufügen
    private Image               ivSelImage                    = null;

    /**
     * Set by manageZugaenglich or zugaenglich. Once true it stays true until
     * clearUnzugaenglichkeit; while true, paint draws the grey overlay and the red and white disc.
     */
    public boolean              ivUnzugaenglich               = false;
    /**
     * Prohibitions that CageDisplayManager.checkVerbote collects for the dragged mice, one call
     * per cage of this face. RackGraphicsManager.paintCages receives the map, so it only shows up
     * after the cached images are rebuilt.
     */
    public final HashMap        ivCageVerboteByCIDString      = new HashMap(); 

    public RackField(boolean isFront, RackFrame rtf)
    {
        ivRackFrame = rtf;
        ivFront = isFront;
        if (ivFront)
        {
            ivSide = 0;
        }
        else
        {
            ivSide = 1;
        }

        // Registering here means changes to the listed object types reach handleNewObject(s) from
        // construction on.
        ObjectStoreClient.addConsumer(this, CONSUMERTYPES);
        
        // Swing double buffering is switched off; paint draws complete images from its own cache.
        setDoubleBuffered(false);
    }

    //damit wir notw. Neuzeichnungen einleiten koennen
    public void somethingChanged()
    {
        // Clearing both images makes the next paint rebuild them through createImage. Every change
        // to cages, selection or prohibitions must pass through here, or the old picture stays on
        // screen.
        ivNormImage = null;
        ivSelImage = null;
    }

    public void setSelectedVector(Vector v)
    {
        // v must not be null. An empty vector ends the selection: the pattern is dropped, the
        // blinker stops and the plain image is shown.
        if (v.isEmpty())
        {
            ivSelCages = null;
            RackBlinker.removeConsumer(this);
            // Passing true resets ivDrawAll, so the plain image shows even if the last blink left
            // the selection image active.
            this.paint(true);
        }
        else
        {
            // The caller's vector is kept, not copied. The selection image is cleared so its next
            // build uses it, and RackBlinker then calls paint(boolean) back.
            ivSelCages = v;
            ivSelImage = null;

            // wir haben etwas selektiert
            RackBlinker.addConsumer(this);
        }
    }

    /**
     * Sperrt das Target, wenn das Ziel nicht dem Service angehört.
     * 
     * @param target
     * @param source
     * @return true if valid
     */
    public boolean setDragTarget(ExtendedRackPos target,
                                 ExtendedRackPos source)
    {
        // Stays false unless one of the two accepted cases below applies. A rejected target also
        // clears the previous highlight.
        boolean tolerable = false;

        // A field code of -1 means the target lies on no field; fillERP writes 1 or 2 on this
        // component.
        if (source != null && target != null
                && target.ivFeldKennung != -1)
        {
            // Dragging mice. The field must be accessible for the mice's common group. An empty
            // cell accepts them. A cell with one cage accepts them only if that cage is touchable,
            // does not already hold these mice, and belongs to the same group; for example, mice
            // of group A dropped on a group B cage are refused.
            if (source.mouseCount() > 0)
            {
                // A null common group refuses the drop outright.
                String commonGroup = IDObject.commonGroup(source.getMice());

                if (commonGroup != null && zugaenglich(target, commonGroup))
                {
                    int anz = target.cageCount();

                    if (anz == 0)
                    {
                        tolerable = true;
                    }
                    else if (anz == 1)
                    {
                        Cage c = target.getRelevantCage();

                        if (c != null && c.isTouchable()
                                && !c.areMiceInside(source.getMice())
                                && c.getGroup("").equals(commonGroup))
                        {
                            tolerable = true;
                        }
                    }
                }
            }
            else if (source.cageCount() == 1 && target.cageCount() == 0)
            {
                // nur eine Käfigverschiebung

                String commonGroup = IDObject.commonGroup(source.getCages());

                // A single cage may only go onto an empty cell; a cage dropped on an occupied cell
                // leaves tolerable false.
                if (commonGroup != null && zugaenglich(target, commonGroup))
                {
                    tolerable = true;
                }
            }
        }

        // Note that zugaenglich, called above, may already have set ivUnzugaenglich and repainted
        // as a side effect.
        if (tolerable)
        {
            ivERPTarget = target;
            this.repaint();
        }
        else
        {
            clearTarget();
        }

        return tolerable;
    }
    
    /**
     * Markiert das Feld für Service und Raumbesitzer als unzugänglich,
     * wenn die gezogene Quelle hier nicht abgelegt werden darf, und
     * sammelt die Käfigverbote für die gezogenen Mäuse.
     * @param source
     */
    public void manageZugaenglich(ExtendedRackPos source)
    {
        // Cleared first, so prohibitions from an earlier drag never carry over into this one.
        ivCageVerboteByCIDString.clear();

        boolean repaint = false;

        if (source != null && ivRack != null)
        {
            // Only service caretakers and regular or TG service users are checked; for anyone else
            // the field stays unchanged and is not repainted.
            if (MausoleumClient.isServiceCaretaker()
                    || MausoleumClient.isRegularOrTGService())
            {
                Vector mice = null;
                String commonGroup = null;

                if (source.mouseCount() > 0)
                {
                    mice = source.getMice();
                    // For mice, each cage on this face is checked against the dragged mice, and
                    // the prohibitions land in ivCageVerboteByCIDString for the next image build.
                    if (mice.isEmpty() == false && ivCages != null)
                    {
                        commonGroup = IDObject.commonGroup(mice);
                        
                        for (int i = 0; i < ivCages.length; i++)
                            CageDisplayManager.checkVerbote(ivCages[i], mice, commonGroup, ivCageVerboteByCIDString);

                        repaint = true;
                    }
                }
                else if (source.cageCount() == 1)
                {
                    // For a single cage the cage vector is held in mice. Its non-null value marks
                    // that there is a source to check below.
                    mice = source.getCages();
                    commonGroup = IDObject.commonGroup(mice);
                }

                // Caretaker: if the service rack holds no group rack for the common group, the
                // field is marked inaccessible. The !ivUnzugaenglich guard avoids repainting when
                // it is already marked.
                if (mice != null && MausoleumClient.isServiceCaretaker())
                {
                    /*
                     * Kein serviceRack, also unzugänglich.
                     */
                    if (commonGroup != null
                            && RackManager.findGroupRack(commonGroup, ivRack.getID()) == null
                            && !ivUnzugaenglich)
                    {
                        ivUnzugaenglich = true;

                        repaint = true;
                    }
                }
                else if (mice != null
                        && MausoleumClient.isRegularOrTGService()
                        && ivRack != null)
                {
                    // Regular or TG service: a rack in a room with restricted access is marked
                    // inaccessible.
                    if (ivRack.isRoomAccesibilityRestricted()
                            && !ivUnzugaenglich)
                    {
                        ivUnzugaenglich = true;

                        repaint = true;
                    }
                }
            }
        }

        if (repaint)
        {
            // The images must be rebuilt so the new prohibitions and the overlay appear.
            somethingChanged();
            this.repaint();
        }
    }

    /**
     * Hebt die Unzugänglichkeit und die Käfigverbote wieder auf.
     */
    public void clearUnzugaenglichkeit()
    {
        // Undoes manageZugaenglich; clearing the images removes the prohibition marks from the
        // next paint.
        ivCageVerboteByCIDString.clear();
        ivUnzugaenglich = false;
        somethingChanged();
        this.repaint();
    }

    public void dispose()
    {
        ivRackFrame = null;
        ivRack = null;
        ivCages = null;
        ivERPTarget = null;
        // This is the same vector that setSelectedVector received, so the caller's vector is
        // emptied too.
        if (ivSelCages != null)
        {
            ivSelCages.clear();
        }
        ivSelCages = null;
        ivNormImage = null;
        ivSelImage = null;
        ivCageVerboteByCIDString.clear();
    }

    /**
     * Sperrt das Target, wenn das Ziel nicht dem Service angehört.
     * 
     * @param target
     * @param commonGroup
     * @return true if valid
     */
    private boolean zugaenglich(ExtendedRackPos target, String commonGroup)
    {
        // With no rack the answer is false without marking anything. A false answer for a
        // caretaker (no group rack) or for a regular or TG service user (restricted room) also
        // sets ivUnzugaenglich and repaints.
        if (ivRack != null)
        {
            /*
             * Kein serviceRack, also unzugänglich. Es sei denn, es handelt
             * sich um das Gruppen - Rack.
             */
            if (MausoleumClient.isServiceCaretaker())
            {
                long serviceRackID = ivRack.getID();

                Rack gruppenRack = RackManager.findGroupRack(commonGroup,
                                                             serviceRackID);

                if (gruppenRack == null)
                {
                    ivUnzugaenglich = true;
                    this.repaint();

                    return false;
                }
            }
            else if (MausoleumClient.isRegularOrTGService())
            {
                if (ivRack.isRoomAccesibilityRestricted())
                {
                    ivUnzugaenglich = true;
                    this.repaint();

                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private void clearTarget()
    {
        // Repaints only when there was a highlight to remove.
        if (ivERPTarget != null)
        {
            ivERPTarget = null;
            this.repaint();
        }
    }

    /**
     * Fill the released extendedRackPos with all important informations.
     */
    public void fillERP(ExtendedRackPos erp, int x, int y)
    {
        // Field code 1 for the front and 2 for the back; setDragTarget treats -1 as "no field".
        if (ivFront)
        {
            erp.ivFeldKennung = 1;
        }
        else
        {
            erp.ivFeldKennung = 2;
        }
        // Cleared first, so every early return leaves an erp that names no cell, carries no cage
        // and may not be dragged.
        erp.setCages(null);
        erp.ivRackPos = null;

        erp.dx = 0;
        erp.ivDraggingAllowed = false;

        if (ivRack == null)
        {
            return;
        }

        // finde die selektierte Zelle
        int realx = (x - RAND) / getXProg();
        int realy = (y - RAND) / getYProg();

        if (realx < 0 || realx >= ivRack.getInt("RCK_COLUMNS")
                || realy < 0 || realy >= ivRack.getInt("RCK_ROWS"))
        {
            // außerhalb
            return;
        }

        // This rejects clicks in the gap after a cage. With pitch 45 and width 40, an offset of
        // 132 gives column 2 but lies past 2*45+40 = 130, so the click hits nothing; an offset of
        // 130 still counts.
        if (x - RAND > realx * getXProg()
                + RackGraphicsManager.getCageWidth())
        {
            // in einem Spalt zwischen Käfigen
            return;
        }
        if (y - RAND > realy * getYProg()
                + RackGraphicsManager.getCageHeight())
        {
            return;
        }

        erp.ivRackPos = new RackPos(ivRack.getID(), ivSide, realy, realx);
        // Row-major index, the same layout that setRack fills.
        Cage cage = ivCages[realy * ivRack.getInt("RCK_COLUMNS") + realx];

        if (cage != null)
        {
            // wir haben was erwischt
            erp.dx = x - RAND - realx * getXProg();

            if (cage instanceof BlockingCage)
            {
                // A blocked position moves to ivBlockingRackPos, and ivRackPos becomes null, so
                // deliver cannot move a cage onto it.
                erp.ivBlockingRackPos = erp.ivRackPos;
                erp.ivRackPos = null;
            }
            else if (cage.itsMine(null)
                    || Privileges.hasPrivilege("VIEW_OTHERS_OBJECTS"))
            {
                // The cage is exposed if it is the user's own or the user holds
                // VIEW_OTHERS_OBJECTS. Dragging additionally needs an unrestricted room,
                // MOVE_CAGES, and either a touchable cage or TOUCH_FOREIGN_CAGES.
                erp.setCage(cage);
                erp.ivDraggingAllowed = !cage.isRoomAccesibilityRestricted()
                        && Privileges.hasPrivilege("MOVE_CAGES")
                        && (cage.isTouchable()
                                || Privileges.hasPrivilege("TOUCH_FOREIGN_CAGES"));
            }
            else
            {
                // A foreign cage without the view privilege reports no position, as if the click
                // hit an empty gap.
                erp.ivRackPos = null;
            }
        }
    }

    public void deliver(ExtendedRackPos source, ExtendedRackPos target)
    {
        if (ivRack != null)
        {
            // Mice take precedence over cages; a source holding several cages and no mice does
            // nothing.
            if (source.mouseCount() > 0)
            {
                putMiceInRack(target, source.getMice());
            }
            else if (source.cageCount() == 1)
            {
                /*
                 * Nur ein Käfig.
                 */
                putCageInRack(source.getSingleCage(), target.ivRackPos);            
            }
        }
    }

    private void putCageInRack(Cage c, RackPos trp)
    {
        if (ivRack != null && trp != null && c != null)
        {
            // The super cage is moved if there is one, so dragging a subcage moves the whole unit.
            // Dropping a cage on its current position does nothing.
            c = c.getSuperCageIfThere();
            if (!trp.equals(c.get("CAG_POS")))
            {
                Rack gruppenRack = null;
                // By default the target rack ID and this field's rack are used. A caretaker
                // instead needs the group's rack inside the service rack, and the ID stays 0 if
                // none is found.
                long gruppenRackID = trp.ivRackID;
                gruppenRack = ivRack;

                if (MausoleumClient.isServiceCaretaker())
                {
                    long serviceRackID = trp.ivRackID;
                    gruppenRackID = 0;
                    String gruppenKennung = c.getGroup();
                    
                    // Hole das Gruppenrack aus dem Service

                    gruppenRack = RackManager.findGroupRack(gruppenKennung,
                                                            serviceRackID);
                    
                    if (gruppenRack != null)
                    {
                        gruppenRackID = gruppenRack.getID();
                    }
                    else
                    {
                        // If the user confirms, the command is sent to "service" to attach the
                        // group to the service rack, and the lookup is repeated. If the rack is
                        // still missing, the ID stays 0 and no move is sent.
                        boolean ok = Alert
                                .showAlert(Babel.get("RACK_NOT_AVIALABLE"),
                                           false);

                        if (ok)
                        {
                            StringBuffer msb = new StringBuffer();

                            msb.append("ALLG_ATTACH_TO_SERVICE ");
                            msb.append(serviceRackID).append(" ");
                            msb.append(Base64Manager.encodeBase64(gruppenKennung));
                            msb.append(" ");
                            msb.append(3);

                            String com = msb.toString();

                            ObjectRequest or = RequestManager
                                    .sendCommandRequestAndGetAnswer(com,
                                                                    "service");

                            if (or != null && or.isFinished())
                            {
                                gruppenRack = RackManager
                                        .findGroupRack(gruppenKennung,
                                                       serviceRackID);

                                if (gruppenRack != null)
                                {
                                    gruppenRackID = gruppenRack.getID();
                                }
                            }
                        }
                    }
                }

                // An ID of 0 means no usable group rack, and the drop is dropped silently.
                if (gruppenRackID != 0)
                {
                    Vector cages = new Vector();
                    cages.add(c);

                    Vector changingMice = new Vector();

                    // The room check may fill changingMice. Their room-transfer task commands are
                    // appended below, and false aborts the move.
                    if (PopeAlert
                            .checkForRoomSecurity(null,
                                                  cages,
                                                  null,
                                                  gruppenRack,
                                                  null,
                                                  changingMice) == false)
                    {
                        return;
                    }

                    // The command starts with the service room tag, then CSETR with cage ID, rack
                    // ID, side, row and column separated by spaces, for example "CSETR 17 5 0 2 3"
                    // after the tag.
                    StringBuffer msb = new StringBuffer(String.valueOf(CommandManagerExecutive
                            .getServiceRoomTag(gruppenRack, "")));

                    msb.append("CSETR").append(" ");
                    msb.append(c.getID()).append(" ");
                    msb.append(gruppenRackID).append(" ");
                    msb.append(trp.ivSide).append(" ");
                    msb.append(trp.ivRow).append(" ");
                    msb.append(trp.ivColumn);

                    // Task and traffic commands go into the same buffer so that one request
                    // carries the whole move, dated today.
                    TaskExtended.getRoomTransferTaskCommand(changingMice, msb,
                                                      MyDate.HEUTE);

                    TrafficReport
                            .appendTrafficInfoClientSide(c, -1L,
                                                         "TRD_CAGE_DROPPED_IN_RACK",
                                                         msb);

                    // Sent under the cage's group; the answer is not checked before the cage is
                    // selected.
                    RequestManager.sendCommandRequestAndGetAnswer(msb.toString(),
                                                                  c.getGroup());

                    Vector v = new Vector();
                    v.addElement(c);
                    RackFrame.getInstance().selectCages(v, 2);
                }
            }
        }
    }

    /**
     * put mice into a rack.
     */
    private void putMiceInRack(ExtendedRackPos erp, Vector mice)
    {
        // A null common group ends the drop without any message.
        String commonGroup = IDObject.commonGroup(mice);

        if (commonGroup != null)
        {
            long cageID = 0;

            // ist dort ein Käfig
            Cage targetCage = erp.getSingleCage();

            if (targetCage != null)
            {
                // Mice may only enter a cage of their own group.
                if (!targetCage.getGroup().equals(commonGroup))
                {
                    return;
                }
            }

            if (targetCage != null)
            {
                // cage there, put mice in
                if (targetCage.hasSubCages())
                {
                    // A divided cage receives the mice in the half under the pointer. With width
                    // 40, dx 15 (< 20) selects CAG_SUBCAGEL and dx 25 selects CAG_SUBCAGER.
                    if (erp.dx < RackGraphicsManager
                            .getCageWidth() / 2)
                    {
                        cageID = targetCage.getLong("CAG_SUBCAGEL");
                    }
                    else
                    {
                        cageID = targetCage.getLong("CAG_SUBCAGER");
                    }
                }
                else
                {
                    cageID = targetCage.getID();
                }
            }// if CageThere

            // gibts den Käfig denn überhaupt schon ?

            Cage target = null;
            // A cageID of 0 means an empty cell. A new cage is then created further down, and
            // target stays null for the checks.
            if (cageID != 0)
            {
                target = (Cage) ObjectStore
                        .getClientObject(2,
                                         cageID,
                                         commonGroup);
            }

            // Paarungsprüfung für alle behandelten Tiere
            Vector paarungsSammler = new Vector();

            // The PopeAlert checks run in order: mating, cage, ear tag and room. Any of them can
            // stop the drop before a single command is built. paarungsSammler and changingMice
            // collect what the later command steps need.
            if (!PopeAlert.makeCompleteMatingCheck(target,
                                                   mice,
                                                   paarungsSammler))
            {
                return;
            }

            if (!PopeAlert.checkForCageGomorrha(cageID, mice, commonGroup))
            {
                return;
            }

            // es gibt schon Mäuse mit diesen 100 Nummern
            if (!PopeAlert.checkForEartag100Collision(cageID,
                                                      mice,
                                                      commonGroup))
            {
                return;
            }

            Vector changingMice = new Vector();

            if (PopeAlert.checkForRoomSecurity(mice, null, null, ivRack,
                                               null, changingMice) == false)
            {
                return;
            }

            // let the user choose a date
            Date transferDate = CalendarRequester
                    .getDate(Inspector.getInspector(),
                             Visit
                                     .findLatestStartDate(Mouse
                                             .getLastVisits(mice)),
                             new Date());

            // A cancelled date dialog (null) aborts the drop.
            if (transferDate == null)
            {
                return;
            }

            // Tage seit 1970
            int actionDate = (int) (transferDate.getTime() / 86400000L);

            StringBuffer msb = new StringBuffer();

            if (cageID == 0)
            {
                // neuen Käfig anlegen

                cageID = Cage.getNewCageID(transferDate, commonGroup);

                // An ID of 0 from getNewCageID means the cage could not be created.
                if (cageID == 0)
                {
                    Alert.showAlert(Babel.get("COULDNOTCREATECAGE"), true);
                    return;
                }

                RackPos trp = erp.ivRackPos;
                
                // Without a target position no command is built, and the new cage gets no place.
                if (trp == null)
                    return;
                
                Rack gruppenRack = null;
                long rackID;
                rackID = trp.ivRackID;

                // Caretaker: among the group's racks, the last shared one whose IDO_SERVID equals
                // the service rack ID wins. If none matches, rackID stays the service rack's ID.
                if (MausoleumClient.isServiceCaretaker())
                {
                    // Hole das Gruppenrack aus dem Service

                    Enumeration en = RackManager.cvInstance
                            .getActualObjectEnumeration(commonGroup);
                    Rack rack;

                    while (en.hasMoreElements())
                    {
                        rack = (Rack) en.nextElement();

                        if (rack.isSharedWithOtherGroups()
                                && rack.getLong("IDO_SERVID", 0) == rackID)
                            gruppenRack = rack;
                    }

                    if (gruppenRack != null)
                    {
                        rackID = gruppenRack.getID();
                    }
                }
                else
                {
                    // Other users resolve the rack object by its ID, only to obtain the room tag
                    // for the command.
                    gruppenRack = (Rack) ObjectStore
                            .getObjectDeadOrAlive(3,
                                                  rackID,
                                                  commonGroup,
                                                  null,
                                                  true);
                }

                if (rackID != 0)
                {
                    msb.append(CommandManagerExecutive
                            .getServiceRoomTag(gruppenRack, ""));

                    msb.append("CSETR");
                    msb.append(" ").append(cageID);
                    msb.append(" ").append(rackID);
                    msb.append(" ").append(trp.ivSide);
                    msb.append(" ").append(trp.ivRow);
                    msb.append(" ").append(trp.ivColumn);
                    // A newline ends the CSETR line, because pooling, task and transfer commands
                    // follow in the same buffer.
                    msb.append("\n");
                }
            }

            // und nun alles zusammenfassen in die Poolings
            TaskExtended.addExactPoolingTaskFinish(mice, cageID, msb, actionDate);

            long millis = transferDate.getTime();

            // For each mouse, the finish of its old task is appended before its transfer to
            // cageID, so the old task is closed first in the command order.
            for (int i = 0; i < mice.size(); i++)
            {
                Mouse mausi = (Mouse) mice.elementAt(i);

                // erst ihn aus der alten Task subben

                String taskKey = mausi.getTaskKey();

                TaskExtended.addTaskFinishsToComBuff(mausi, taskKey,
                                               "TASK_AC_TRANSFER", 0, msb,
                                               actionDate);

                // den Umzug eintragen

                CommandManagerMouse.appendTransferCommand(mausi, cageID,
                                                         millis, msb, true);
            }

            // Uses the mating data that makeCompleteMatingCheck collected above.
            StandardTask.checkForToAndFromMating(mice, paarungsSammler,
                                          msb, actionDate);

            TaskExtended.getRoomTransferTaskCommand(changingMice, msb, actionDate);

            TrafficReport.appendTrafficInfoClientSide(mice,
                                                      millis,
                                                      "TRD_MICE_DROPPED_IN_RACK",
                                                      msb);

            // Every command of this drop goes out in one request under the common group.
            RequestManager.sendCommandRequestAndGetAnswer(msb.toString(),
                                                          commonGroup);

            // jetzt hat die Maus den Käfig gewechselt, wir zeigen ihn an

            if (!mice.isEmpty())
            {
                Mouse tm = (Mouse) mice.elementAt(0);
                // The first mouse is looked up again so that getActCage reflects the transfer; its
                // cage is then selected in the frame.
                tm = MouseManager.getMouse(tm.getID(),commonGroup);

                if (tm != null)
                {
                    Cage c = tm.getActCage();

                    if (c != null)
                    {
                        Vector v = new Vector();
                        v.addElement(c);
                        ivRackFrame.selectCages(v, 2);
                    }
                }
            }// if

        }// if
    }

    public void setRack(Rack rack)
    {
        // The front face always shows a rack. The back face shows one only if RCK_SIDES > 1;
        // otherwise rack and cages are cleared.
        boolean hasCagesOnMySide = false;
        if (rack != null)
        {
            if (ivFront)
            {
                hasCagesOnMySide = true;
            }
            else
            {
                hasCagesOnMySide = rack.getInt("RCK_SIDES", 0) > 1;
            }
        }

        if (hasCagesOnMySide)
        {
            ivRack = rack;
            int cols = ivRack.getInt("RCK_COLUMNS");
            int rows = ivRack.getInt("RCK_ROWS");
            ivCages = new Cage[cols * rows];

            int pos = 0;

            Point p = new Point();
            // The Point serves as the row and column counter. pos advances row by row, matching
            // the index that fillERP computes.
            for (p.y = 0; p.y < rows; p.y++)
            {
                for (p.x = 0; p.x < cols; p.x++)
                {
                    // Positions marked occupied hold the blocking placeholder. A caretaker sees
                    // the real cage instead if the shared rack has one there.
                    if (ivRack.istPosBelegt(ivSide, p.y, p.x, true))
                    {
                        Cage rein = BlockingCage.BLOCKER;

                        if (MausoleumClient.isServiceCaretaker())
                        {
                            Cage cageInThere = ivRack
                                    .getCageAlsoFromSharedRack(ivSide,
                                                               p.y,
                                                               p.x);

                            if (cageInThere != null)
                            {
                                rein = cageInThere;
                            }
                        }

                        ivCages[pos++] = rein;
                    }
                    else
                    {
                        ivCages[pos++] = ivRack.getCage(ivSide, p.y, p.x);
                    }
                }
            }
        }
        else
        {
            ivRack = null;
            ivCages = null;
        }

        // The cage layout may have changed, so both images are rebuilt on the next paint.
        somethingChanged();

        this.repaint();
    }

    public void paint(Graphics g)
    {
        if (ivRack != null)
        {
            // The blinker toggles ivDrawAll, so the two cached images alternate; each is built
            // lazily the first time it is needed.
            if (ivDrawAll)
            {
                // alle zeichnen
                if (ivNormImage == null)
                {
                    ivNormImage = createImage(true);
                }
                g.drawImage(ivNormImage, 0, 0, null);
            }
            else
            {
                // mit Muster für die selektierten Käfige zeichnen
                if (ivSelImage == null)
                {
                    ivSelImage = createImage(false);
                }
                g.drawImage(ivSelImage, 0, 0, null);
            }

            // Frames the drop target. For a divided cage the half under dx is framed, and only if
            // that subcage exists; an empty cell or an undivided cage gets the full frame.
            if (ivERPTarget != null && ivERPTarget.ivRackPos != null)
            {
                // irgendein Käfig ist makiert
                int cx = ivERPTarget.ivRackPos.ivColumn;
                int cy = ivERPTarget.ivRackPos.ivRow;

                Cage targetCage = ivERPTarget.getSingleCage();

                if (targetCage != null)
                {
                    if (targetCage.hasSubCages())
                    {
                        if (ivERPTarget.dx < RackGraphicsManager
                                .getCageWidth() / 2)
                        {
                            Cage c = targetCage.getLeftSubCage();

                            if (c != null)
                            {
                                CageDisplayManager.drawFramedLeftCagePolygon(g,
                                        RAND + cx * getXProg(),
                                        RAND + cy * getYProg(),
                                        RackGraphicsManager.cvCageWidth,
                                        RackGraphicsManager.cvCageHeight);
                            }
                        }
                        else
                        {
                            Cage c = targetCage.getRightSubCage();

                            if (c != null)
                            {
                                CageDisplayManager.drawFramedRightCagePolygon(g,
                                        RAND + cx * getXProg(),
                                        RAND + cy * getYProg(),
                                        RackGraphicsManager.cvCageWidth,
                                        RackGraphicsManager.cvCageHeight);
                            }
                        }
                    }
                    else
                    {
                        CageDisplayManager.drawFramedCagePolygon(g, RAND + cx * getXProg(), RAND
                                + cy * getYProg(), RackGraphicsManager.cvCageWidth,
                                RackGraphicsManager.cvCageHeight);
                    }
                }
                else
                {
                    // kein Käfig vorhanden
                    CageDisplayManager.drawFramedCagePolygon(g, RAND + cx * getXProg(), RAND
                            + cy * getYProg(), RackGraphicsManager.cvCageWidth,
                            RackGraphicsManager.cvCageHeight);
                }
            }
            
            // Overlay geometry: a red disc with diameter half the height, centered, then a white
            // disc three quarters of that size. For a 200x100 field the red disc is 50 at (75,25)
            // and the white disc is 37 at (81,31).
            if (ivUnzugaenglich)
            {
                Dimension dim = this.getSize();
                
                g.setColor(UNZUGAENGLICH_COL);
                g.fillRect(0, 0, dim.width, dim.height);
                
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                
                int d = dim.height / 2;
                int x = (dim.width - d) / 2;
                int y = (dim.height - d) / 2;
                
                g.setColor(Color.red);
                g.fillArc(x, y, d, d, 0, 360);
                
                d = dim.height / 2 * 3 / 4;
                x = (dim.width - d) / 2;
                y = (dim.height - d) / 2;
                
                g.setColor(Color.white);
                g.fillArc(x, y, d, d, 0, 360);
            }
        }
    }

    private Image createImage(boolean drawall)
    {
        Dimension d = getSize();
        // The size is taken when the image is built. The image is not rebuilt when the component
        // is resized, only when somethingChanged runs.
        Image timg = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB );
        Graphics g;

        // Grafikhintergrund
        for (g = timg.getGraphics(); g == null; g = timg.getGraphics())
        {
            try
            {
                System.out.println(getClass().getName()
                        + " waiting for timg");
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {}
        }

        MausoleumImageStore.fillDimWithImage(g, "inspectorButton", d);

        // die Käfige des Racks zeichnen
        if (ivRack != null && ivCages != null)
        {
            Vector checkSelection = null;

            // The selection pattern is drawn only in the selection image and only while a
            // selection exists; otherwise both images look the same.
            if (!drawall)
            {
                // male das Muster bei selektierten Zellen
                if (ivSelCages != null)
                {
                    checkSelection = ivSelCages;
                }
            }

            RackGraphicsManager.paintCages(g, ivCages,
                                      ivRack.getInt("RCK_COLUMNS"),
                                      ivRack.getInt("RCK_ROWS"), RAND,
                                      getXProg(), getYProg(),
                                      RackGraphicsManager.cvCageWidth,
                                      RackGraphicsManager.cvCageHeight,
                                      checkSelection, 
                                      ivCageVerboteByCIDString);
        }

        // Bevel: black bottom and right edges, white top and left edges.
        g.setColor(Color.black);
        g.drawLine(d.width - 1, d.height - 1, d.width - 1, 0);
        g.drawLine(d.width - 1, d.height - 1, 0, d.height - 1);
        g.setColor(Color.white);
        g.drawLine(0, 0, d.width, 0);
        g.drawLine(0, 0, 0, d.height);

        return timg;
    }

    private int getXProg()
    {
        // Horizontal cell pitch, the cage width plus the separator; fillERP and paint place cells
        // in steps of this value.
        return RackGraphicsManager.getCageWidth()
                + RackGraphicsManager.CAGESEP;
    }

    private int getYProg()
    {
        return RackGraphicsManager.getCageHeight()
                + RackGraphicsManager.CAGESEP;
    }

    // BlinkConsumer
    public void paint(boolean drawAll)
    {
        // Called by the blinker. It only picks which cached image the next paint shows, without
        // rebuilding it.
        ivDrawAll = drawAll;
        this.repaint();
    }

    public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs)
    {}

    public void handleNewObjects(Vector idObjects)
    {
        // Objects are handled one by one, so each cage or mouse leads to its own setRack call.
        Iterator iterator = idObjects.iterator();
        while(iterator.hasNext())
        {
            handleNewObject((IDObject)iterator.next());
        }
    }

    
    public void handleNewObject(IDObject obj)
    {
        // Other object types only clear the images and repaint. Cages and mice fall through to
        // setRack(ivRack), which reads the occupancy again and repaints.
        if(!(obj instanceof Cage) && !(obj instanceof Mouse))
        {
            somethingChanged();
            this.repaint();

            return;
        }

        // Farben für den Käfig der Maus vorbereiten
        if(obj instanceof Mouse )
        {
            Mouse mouse = (Mouse) obj;

            // Prepares the colours of the mouse's current cage before the grid is rebuilt.
            CageColorManager.prepareCage(mouse.getActCage());
        }

        // Käfigbelegung neu einlesen
        setRack(ivRack);
    }
}// RackField
