/*
 * Single mouse listener on the rack frame's content pane that handles selection, tooltips and
 * drag-and-drop of cages and mice between the front, back and orcus fields and the pool. Each
 * content-pane event is turned into an event on whichever of those four components contains the
 * point, and the rack position is worked out from that. A press records the start position and
 * builds a drag cursor, drags set the cursor and highlight the target, and a release schedules a
 * Deliverer that performs the move later on the event thread. The press, drag and release handlers
 * share start position, current target and cursor state, so a press must come before the drag and
 * release that use it.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import mausoleum.cage.Cage;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.rack.ERPFiller;
import mausoleum.rack.ExtendedRackPos;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.tables.TableFrameMouse;

public class RackFrameMouseManager implements MouseListener, MouseMotionListener
{
	/**
	 * Created on the first install; the static helpers read its fields directly, so they need an
	 * install to have run first.
	 */
	public static RackFrameMouseManager cvInstance = null;
	public static Component				cvComponent = null;
	
 
	/**
	 * Built lazily and reused: one popup holding one disabled item whose text is replaced for each
	 * group-name message.
	 */
	private static JPopupMenu	cvCageGroupNameMenu = null;
	private static JMenuItem	cvCageGroupItem = null;
	
	

	/**
	 * Later calls move the same listener from the old content pane to the new one, so drag state
	 * carries across frames.
	 */
	public static void installRackFrameMouseManager(RackFrame rackFrame)
	{
	    if (cvInstance == null)
	    {
	        cvInstance = new RackFrameMouseManager();
	        cvComponent = rackFrame.getContentPane();
	        cvComponent.addMouseListener(cvInstance);
	        cvComponent.addMouseMotionListener(cvInstance);
	    }
	    else
	    {
	        if (cvComponent != null)
	        {
	            // A failed removal is only logged; the listener is still added to the new content
	            // pane.
	            try
	            {
    	            cvComponent.removeMouseListener(cvInstance);
    	            cvComponent.removeMouseMotionListener(cvInstance);
	            }
	            catch (Exception e)
	            {System.out.println("RackFrameMouseManager Problem beim Abmelden "+e);}
	            
	            cvComponent = rackFrame.getContentPane();
                cvComponent.addMouseListener(cvInstance);
                cvComponent.addMouseMotionListener(cvInstance);
	        }
	    }
	}
	
	/**
	 * Returns null when nothing is installed or when the component's screen location cannot be
	 * read, for example while it is not showing.
	 */
	public static Point getComponentLocation()
	{
	    if (cvComponent != null)
	    {
	        try
	        {
	            return cvComponent.getLocationOnScreen();
	        }
	        catch (Exception e)
	        {System.out.println("RackFrameMouseManager Problem bei getComponentLocation -> "+e);}
	    }
	    return null;
	}
	
	
    public static void clearDragTargetInFields(boolean dragFinished)
    {
        cvInstance.ivAktTarget = null;
        RackFrame.getInstance().ivFrontField.setDragTarget(null, null);
        RackFrame.getInstance().ivBackField.setDragTarget(null, null);
        
        // Only a finished drag also drops the inaccessibility marks on the three rack fields; the
        // pool only loses its drag target.
        if (dragFinished)
        {
	        RackFrame.getInstance().ivFrontField.clearUnzugaenglichkeit();
	        RackFrame.getInstance().ivBackField.clearUnzugaenglichkeit();
	        RackFrame.getInstance().ivOrcusField.clearUnzugaenglichkeit();
	    }
        
        RackFrame.getInstance().ivOrcusField.setDragTarget(null, null);
        MausoleumPool.POOL_COMPONENT.setDragTarget(null, null);
    }
    
    public static void clearCursor()
    {
        RackFrame.getInstance().setCursor(Cursor.getDefaultCursor());
        // Resetting the flag lets the next drag apply the drag cursor again.
        cvInstance.ivCursorSet = false;
    }
	
	
	
	/**
	 * Start position of the current press; null when the press cannot start a drag.
	 */
	private ExtendedRackPos	ivStartERP;
	/**
	 * Whether the fields have been marked accessible or not for the current start; mouseDragged
	 * does this at most once per press if the press did not.
	 */
	private boolean			ivStartChecked = false;
	
	/**
	 * Field now showing a drag-target highlight, kept so the highlight can be cleared when the
	 * pointer leaves it.
	 */
	private ERPFiller		ivAktTarget = null;
	
	public Cursor	ivDragCursor = null;
	private boolean			ivCursorSet = false;
	
	
	
	/**
	 * Field IDs 1 to 3 work on the cage at the position, 4 and 5 only prepare a drag cursor, and
	 * any other ID just clears or keeps the selection.
	 */
	public void evaluateStartERP(ExtendedRackPos startERP, MouseEvent e, Point urPunkt, boolean mitStartCheck)
	{
		ivStartERP = startERP;
		
		switch (ivStartERP.ivFeldKennung)
		{
			case 1:
			case 2:
			case 3:
				Cage cageToHandle = ivStartERP.getRelevantCage();
				if (cageToHandle != null)
				{
				    // With a label printer set, a right-click shows a one-cage label preview and
				    // returns before the start check.
				    if (SwingUtilities.isRightMouseButton(e))
				    {
				        String key = DefaultManager.getLabelPrinter();
				        if (key != null)
				        {
				            Vector preview = new Vector();
				            preview.addElement(cageToHandle);
				            LabelPrinter.previewIt(preview, key);
				            return;
				        }
				    }
				    
					Vector v = new Vector();
					
					// Ctrl toggles the cage in the old selection: with A and B selected, clicking
					// B leaves A, and clicking C gives A, B and C.
					if (e.isControlDown())
					{
						RackFrame.fillOldSelection(v);
						if (v.contains(cageToHandle))
							v.remove(cageToHandle);
						else
							v.addElement(cageToHandle);
					}
					else
						v.addElement(cageToHandle);
					
					RackFrame.getInstance().selectCages(v, 2);
					
					// The cursor shows only the clicked cage, even if several cages are selected.
					Vector v2 = new Vector(1);
					v2.add(cageToHandle);
					createCageCursor(v2);
				}
				else
				{
				    // An empty spot blocked by a cage elsewhere can reveal that cage's group on
				    // right-click, but only in regular or TG service mode and with the privilege.
				    if (SwingUtilities.isRightMouseButton(e) && ivStartERP != null && ivStartERP.ivBlockingRackPos != null)
				    {
				        if (MausoleumClient.isRegularOrTGService() && Privileges.hasPrivilege("CAG_VIEW_GROUP_OF_FOREIGN_CAGES"))
				        {
				            RackPos searchERP = ivStartERP.ivBlockingRackPos;
				            Rack rack = RackFrame.getRack();
				            if (rack != null)
				            {
				                // Request parameter is service ID, side, row and column joined by
				                // commas, e.g. "7,0,2,3"; a null reply shows no popup.
				                String blockingGroup = (String) RequestManager.createSendAndGetObjectIfFinished
				                                                                (
				                                                                ObjectRequest.ACTION_GET_GROUP_FOR_SERVICE_RACK_POS,
				                                                                "" + rack.get("IDO_SERVID") + "," + 
						                                                            searchERP.ivSide + "," +
						                                                            searchERP.ivRow + "," +
						                                                            searchERP.ivColumn ,
						                                                            UserManager.getFirstGroup()
				                                                                );
				                if (blockingGroup != null)
				                {
				                    if (cvCageGroupNameMenu == null) 
				                    {
				                        cvCageGroupNameMenu = new JPopupMenu();
				                        cvCageGroupItem = new JMenuItem();
				                        cvCageGroupItem.setEnabled(false);
				                        cvCageGroupItem.setFont(FontManager.getFont("SSP11"));
				                        cvCageGroupItem.setForeground(Color.black);
				                        cvCageGroupNameMenu.add(cvCageGroupItem);
				                    }
				                    String res = Babel.get("CAGE_BELONGS_TO_GROUP");
				                    res = StringHelper.gSub(res,"_GROUP_",blockingGroup);
				                    cvCageGroupItem.setText(res);
				                    cvCageGroupNameMenu.show((JComponent) e.getSource(),e.getX(),e.getY());			                    
				                }
				            }
				        }
				    }
					// The selection is emptied unless Ctrl keeps the old one.
					Vector v = null;
					if (e.isControlDown())
					{
						v = new Vector();
						RackFrame.fillOldSelection(v);
					}
					RackFrame.getInstance().selectCages(v, 2);
					
					// No cage means nothing to drag, so the later drag and release handlers ignore
					// this press.
					ivStartERP = null;
				}
				break;
				
			case 4:
			case 5:
				// Mice take precedence: cages are used for the cursor only when the position holds
				// no mice.
				if (ivStartERP.mouseCount() > 0)
					createMiceCursor(ivStartERP.getMice());
				else if (ivStartERP.cageCount() > 0)
					createCageCursor(ivStartERP.getCages());
				break;
				
			default:

				Vector vii = null;
				
				if (e.isControlDown())
				{
					vii = new Vector();
					RackFrame.fillOldSelection(vii);
				}
				
				RackFrame.getInstance().selectCages(vii, 2);
				break;
		}
		
		// When false, the accessibility marking waits for the first mouseDragged.
		if (mitStartCheck)
		{
			RackFrame.getInstance().ivFrontField.manageZugaenglich(ivStartERP);
			RackFrame.getInstance().ivBackField.manageZugaenglich(ivStartERP);
			RackFrame.getInstance().ivOrcusField.manageZugaenglich(ivStartERP);
			
			ivStartChecked = true;
		}
		else
			ivStartChecked = false;
	}
	
	private void createCageCursor(Vector cages)
	{
		// The hotspot sits 10 pixels right and down inside the cage image.
		ivDragCursor = Toolkit.getDefaultToolkit().createCustomCursor(ImageProvider.getCageImage(cages), new Point(10, 10), "CAGES");
	}
	
	
	
	private void createMiceCursor(Vector mice)
	{
		ivDragCursor = Toolkit.getDefaultToolkit().createCustomCursor(ImageProvider.getMiceImage(mice), new Point(10, 10), "MICE");
	}
		
	
	
	/**
	 * Fields are tested in the order front, back, orcus, pool, and the first whose bounds hold the
	 * point wins. Null means outside all four. The point is shifted by that field's origin:
	 * (150,80) over a field at (100,50) becomes (50,30).
	 */
	private MouseEvent convertEvent(MouseEvent e)
	{
		Point p = e.getPoint();
		ERPFiller erpf = null;
		RackFrame rf = RackFrame.getInstance();
		if (rf.ivFrontField.getBounds().contains(p))
			erpf = rf.ivFrontField;
		else
		if (rf.ivBackField.getBounds().contains(p))
			erpf = rf.ivBackField;
		else
		if (rf.ivOrcusField.getBounds().contains(p))
			erpf = rf.ivOrcusField;
		else
		if (MausoleumPool.POOL_COMPONENT.getBounds().contains(p))
			erpf = MausoleumPool.POOL_COMPONENT;
		
		if (erpf == null)
			return null;
		
		p.x -= ((Component) erpf).getBounds().x;
		p.y -= ((Component) erpf).getBounds().y;

		return new MouseEvent((Component) erpf, 3467, System.currentTimeMillis(), e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger());
	}
	
	
	
	public void mouseReleased(MouseEvent e)
	{
		// Without the MOVE_MICE privilege nothing here runs, not even the state reset.
		if (Privileges.hasPrivilege("MOVE_MICE"))
		{
			if (ivAktTarget != null)
			{
				ivAktTarget.setDragTarget(null, null);
				ivAktTarget = null;
			}
			
			if (ivStartERP != null && ivStartERP.ivDraggingAllowed)
			{
				// The drop position comes from the release point, and invokeLater runs delivery
				// after this handler has reset the cursor and drag state.
				e = convertEvent(e);
				if (e != null && e.getSource() instanceof ERPFiller)
				{
					ERPFiller erpf = (ERPFiller) e.getSource();
					
					SwingUtilities.invokeLater(new Deliverer(erpf, ivStartERP, ExtendedRackPos.calcERP(e)));
				}
			}
			
			RackFrame.getInstance().setCursor(Cursor.getDefaultCursor());
			ivCursorSet = false;
			ivStartERP = null;
			ivStartChecked = false;
			
			RackFrame.getInstance().ivFrontField.clearUnzugaenglichkeit();
			RackFrame.getInstance().ivBackField.clearUnzugaenglichkeit();
			RackFrame.getInstance().ivOrcusField.clearUnzugaenglichkeit();
		}
	}
		
	
	
	/**
	 * Passing false leaves the accessibility marking to mouseDragged, so a plain click never marks
	 * fields.
	 */
	public void mousePressed(MouseEvent e)
	{
		Point urPunkt = e.getPoint();
		
		e = convertEvent(e);
		if (e != null)
	        evaluateStartERP(ExtendedRackPos.calcERP(e), e, urPunkt, false);
	}
	
	
	
	public void mouseClicked(MouseEvent e)
	{
		e = convertEvent(e);
		if (e != null)
		{
			// Pool clicks go to the pool; elsewhere only a double click on a cage with living mice
			// opens them in a table.
			if (e.getSource() instanceof MausoleumPool)
				MausoleumPool.reactOnClick(e);
			else
			if (e.getClickCount() == 2)
			{
				ExtendedRackPos erp = ExtendedRackPos.calcERP(e);
				Cage cage = erp.getRelevantCage();
				
				if (cage != null)
				{
					Vector v = cage.getActualMice();
					if (v != null && !v.isEmpty())
						TableFrameMouse.displayMice(v, Babel.get("CAGESNAPSHOT"), Babel.get("CAGESNAPSHOT"));
				}
			}
		}
	}
	
	
	
	public void mouseEntered(MouseEvent e)
	{}
	
	
	
	public void mouseExited(MouseEvent e)
	{
        // The cage tooltip is cleared only when tooltips are wanted, while the content pane's
        // tooltip text is always cleared.
        if (DefaultManager.getWantsTooltips())
            RackFrame.getMainPanel().setCageForTooltip(null);
		((JComponent) RackFrame.getInstance().getContentPane()).setToolTipText(null);
	}
	
	
	
    /**
     * The tooltip cage becomes null when the pointer is outside all fields or over a spot with no
     * cage.
     */
    public void mouseMoved(MouseEvent e)
    {
        if (DefaultManager.getWantsTooltips())
        {
            Cage cage = null;
            e = convertEvent(e);
            if (e != null)
            {
                    ExtendedRackPos erp = ExtendedRackPos.calcERP(e);
                   	if (erp != null)
                   	    cage = erp.getRelevantCage();
            }
            RackFrame.getMainPanel().setCageForTooltip(cage);
        }
    }
        
	
	
	public void mouseDragged(MouseEvent e)
	{
		if (ivStartERP != null && !ivStartChecked)
		{
			RackFrame.getInstance().ivFrontField.manageZugaenglich(ivStartERP);
			RackFrame.getInstance().ivBackField.manageZugaenglich(ivStartERP);
			RackFrame.getInstance().ivOrcusField.manageZugaenglich(ivStartERP);
			
			ivStartChecked = true;
		}
		
		// Each dragged event recomputes the target, but the cursor is set only once per drag.
		if (Privileges.hasPrivilege("MOVE_MICE") && ivStartERP != null && ivStartERP.ivDraggingAllowed)
		{
			e = convertEvent(e);
			if (e != null)
			{
				if (!ivCursorSet && ivDragCursor != null)
				{
					RackFrame.getInstance().setCursor(ivDragCursor);
					ivCursorSet = true;
				}
				
				if (e.getSource() instanceof ERPFiller)
				{
					ERPFiller erpf = (ERPFiller) e.getSource();
					ExtendedRackPos tz = ExtendedRackPos.calcERP(e);
					
					// Moving into another field clears the old field's highlight before the new
					// one is tried.
					if (e.getSource() != ivAktTarget && ivAktTarget != null)
						ivAktTarget.setDragTarget(null, null);
					
					ivAktTarget = null;
					// setDragTarget returns true only when the field accepts the target, and only
					// then is the field remembered for clearing.
					if (erpf.setDragTarget(tz, ivStartERP))
						ivAktTarget = erpf;
				}
			}
		}
	}
	
	
	
	/**
	 * Carries a drop to the event thread: it checks the target again with setDragTarget, delivers
	 * only if accepted, and always clears the highlight afterwards.
	 */
	public class Deliverer implements Runnable
	{
		ERPFiller ivFiller;
		ExtendedRackPos ivStart;
		ExtendedRackPos ivZiel;
	
		
		
		public Deliverer(ERPFiller filler, ExtendedRackPos start, ExtendedRackPos ziel)
		{
			ivFiller = filler;
			ivStart = start;
			ivZiel = ziel;
		}
		
		
		
		public void run()
		{
			if (ivFiller.setDragTarget(ivZiel, ivStart))
				ivFiller.deliver(ivStart, ivZiel);
			ivFiller.setDragTarget(null, null);
		}
	}
}
