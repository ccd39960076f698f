/*
 * Shows one rack at a time in a single Swing window: front and back rack fields, a transfer area
 * (orcus field with its scroll bar), a table of cages in the shown rack, a table of cages in the
 * transfer area, and a mouse table for the selected cages. Static entry points create the one
 * instance lazily and pass requests such as "show this cage's position" into it. A selection
 * passes through selectCages, which sorts cages into transfer-area, front and back groups and
 * pushes them into the tables and fields. adaptToRack switches the shown rack and resizes the
 * window when its dimensions change. The constructor registers the instance as object-store
 * consumer and room listener, and destroyIt unregisters it before disposing.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserRoomRestriction;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollBar;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.DormantPanel;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanelRack;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackMoveButton;
import mausoleum.rack.RackPos;
import mausoleum.rack.RackRemoveButton;
import mausoleum.rack.frame.cagecard.RackCageCardFrame;
import mausoleum.requester.MoveRackOrRoomRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.rack.RackNameRequester;
import mausoleum.room.Room;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTCageInRackDisplay;
import mausoleum.tables.models.MTCagesInOrcus;
import mausoleum.tables.models.MTCagesInRack;
import mausoleum.tables.models.MTMouseInRackDisplay;

/**
 * Each component is registered under a string key in ivComponents, and that map is what
 * RackGraphicsManager receives when it computes the frame's size and layout.
 */
public class RackFrame extends JFrame implements ActionListener, ObjectConsumer, RoomStatusListener, RackComboChangeListener 
{


   
   private final static long serialVersionUID = 148683L;
  //constants ===================================================================
  private static final String	COM_NEW           = "NEW";
  /**
   * actionPerformed compares these command strings with equals, so each value only has to differ
   * from the others.
   */
  private static final String	COM_REMOVE        = "REMOVE";
  private static final String	COM_MOVE          = "MOVE";
  private static final String	COM_NAME          = "NAME";
  private static final String	COM_OVERVIEW      = "OVERVIEW";
  private static final String	COM_CAGECARDVIEW  = "CGAECARDVIEW";

  /**
   * With SELMODE_FROMFIELD, selectCages updates the cage tables, the mouse table and the fields.
   * With SELMODE_FROMTABLE it updates only the fields. With SEL_MODE_OTHER it only records the
   * selection.
   */
  public static final int     SELMODE_FROMTABLE = 1;
  public static final int     SELMODE_FROMFIELD = 2;
  public static final int     SEL_MODE_OTHER    = 0;

  /**
   * Initial value of ivLastSelectionMode. While it holds, reselectCages does nothing, because
   * nothing has been selected yet.
   */
  public static final int     SELMODE_NEVER_SELECTED = -1;


  
  // rack and room object types
  private static final int[]	CONSUMERTYPES =
  {
          3
        , 10
  };

  //static members ==============================================================
  private static RackFrame cvInstance = null;


  
  // the actual rack displayed.
  Rack                          ivActualRack                  = null;
  /**
   * Extended identifier of the rack taken at the last rack switch in adaptToRack. It lets a change
   * be detected even when the same Rack object is passed again.
   */
  private String                ivLastAdaptedIdentifier       = null;
  private RackComboBox          ivRackComboBox                = new RackComboBox(this);

  /**
   * Each of these four buttons stays null unless the user holds the matching privilege, and every
   * later use checks for null first.
   */
  private MGButton              ivNewButton                   = null;
  private RackRemoveButton      ivRemoveButton                = null;
  private RackMoveButton        ivMoveButton                  = null;
  private MGButton              ivNameButton                  = null;
  private MGButton              ivOverviewButton              = new MGButton(Babel.get("OVERVIEW"), COM_OVERVIEW);
  private MGButton              ivCageCardViewButton          = new MGButton(Babel.get("CAGE_CARD_VIEW"), COM_CAGECARDVIEW);
  public RackField              ivFrontField                  = new RackField(true, this);
  public RackField              ivBackField                   = new RackField(false, this);
  /**
   * Horizontal bar with value 0, extent 1 and range 0 to 512. The orcus field below is built with
   * it, so both share one scroll position.
   */
  private JScrollBar            ivOrcusScrollBar              = new JScrollBar(Adjustable.HORIZONTAL, 0, 1, 0, 512);
  public RackOrcusField         ivOrcusField                  = new RackOrcusField(ivOrcusScrollBar);
  /**
   * Both cage models receive the same all-groups cage vector in createInstance.
   * getParallelCageTableModel maps each model to the other.
   */
  private MTCageInRackDisplay   ivRackCageTableModel          = new MTCagesInRack(null);
  private MausoleumTable        ivRackCageTable               = new MausoleumTable(ivRackCageTableModel, false);
  private MTCageInRackDisplay   ivOrcusCageTableModel         = new MTCagesInOrcus(ivOrcusField);
  private MausoleumTable        ivOrcusCageTable              = new MausoleumTable(ivOrcusCageTableModel, false);
  private MTMouseInRackDisplay  ivMouseTableModel             = new MTMouseInRackDisplay();
  private MausoleumTable        ivMouseTable                  = new MausoleumTable(ivMouseTableModel, false);
  // name, component
  private HashMap               ivComponents                  = new HashMap(20);
  /**
   * Captured once in the constructor after pack. The resize listener passes these stored insets,
   * while adaptToRack reads getInsets() afresh.
   */
  Insets                        ivInsets                      = null;
  /**
   * Set by RackFrameResizeListener while it redisplays, so resize events raised during that work
   * are ignored instead of recursing.
   */
  boolean                       ivBlocker                     = false;
  /**
   * Cleared whenever the code itself sets the color-mode combo index, and during construction.
   * This keeps the combo's item listener from calling CageColorManager.modeSelected for changes it
   * did not originate from the user.
   */
  private boolean               ivListenForDisplay            = true;
  /**
   * Holds identifier strings rather than Cage objects, so reselectCages can look up the current
   * objects in the store later.
   */
  private final Vector          ivLastSelectionVector         = new Vector();
  private int                   ivLastSelectionMode           = SELMODE_NEVER_SELECTED;


  //static methods ==============================================================
  public static RackFrame getInstance()
  {
    // Builds the frame, including its consumer and listener registration, on first use. Every
    // static helper that calls getInstance can therefore create the window as a side effect.
    if (cvInstance == null)
    {
      createInstance();
    }
    
    return cvInstance;
  }


  /**
   * get the instance of the RackFrame instead of creating it.
   * this method may return {@code null} if the frame is not
   * present.
   * @return the frame or null
   */
  public static RackFrame getInstanceIfPresent()
  {
    return cvInstance;
  }
  
  
  public static void destroyIt()
  {
    // Unregisters from the object store and room actions before disposing, so no callbacks reach a
    // torn-down frame. Clearing cvInstance makes the next getInstance build a fresh one.
    if (cvInstance != null) 
    {
      ObjectStoreClient.removeConsumer(cvInstance, CONSUMERTYPES);
      RoomAction.removeListener(cvInstance);
      cvInstance.dispose();
      cvInstance = null;
    }
  }

  
  public static void reinit()
  {
    destroyIt();
    createInstance();
  }
  
  
  public static void redisplay(boolean pmPotentialResize)
  {
    // Passes the current rack with forceRepaint true. adaptToRack then sees no rack change and,
    // when pmPotentialResize is set, only recomputes the layout for the present window size.
    getInstance().adaptToRack(getInstance().ivActualRack, true, pmPotentialResize);
    getInstance().ivFrontField.somethingChanged();
    getInstance().ivBackField.somethingChanged();
    getInstance().repaint();
  }


  public static void showRackFrame()
  {
    WindowUtils.bringUpFrame(getInstance());
  }


  public static void showRack(Rack pmRack)
  {
    // A null rack is ignored. The selection call with a null vector clears the recorded selection
    // and records SEL_MODE_OTHER, without touching the fields or tables.
    if (pmRack != null)
    {
      WindowUtils.bringUpFrame(getInstance());
      getInstance().ivRackComboBox.setSelectedRack(pmRack);
      getInstance().selectCages(null, SEL_MODE_OTHER);
    }
  }


  public static void showCagePositionsForShowPosAction(Vector pmCages, Vector pmMice)
  {
    // cvInstance is checked after the call because showCagePosition creates the frame only on some
    // paths. With an empty cage vector, or a position whose rack is not found, the instance may
    // still be null.
    RackFrame.showCagePosition(pmCages);

    if (pmMice != null && cvInstance != null)
    {
      cvInstance.ivMouseTableModel.selectElements(pmMice);
      cvInstance.ivMouseTable.ensureSelectionIsVisible();
    }
  }

  public static void ensureSelVisInRackTable()
  {
    if (cvInstance != null && cvInstance.ivRackCageTable != null)
    {
      cvInstance.ivRackCageTable.ensureSelectionIsVisible();
    }
  }

  public static void showCagePosition(Vector pmCages)
  {
    if (pmCages != null && !pmCages.isEmpty())
    {
      // Only the first cage decides which rack is shown. All cages in the vector are then handed
      // to selectCages together.
      Cage vCage = (Cage) pmCages.firstElement();
      if (vCage != null)
      {
        // use the super cage for multi cages
        vCage = vCage.getSuperCageIfThere();
  
        RackPos vPos = (RackPos) vCage.get("CAG_POS");
        if (vPos != null)
        {
          // Object type 3 is the rack type also listed in CONSUMERTYPES. The lookup uses the
          // cage's group.
          Rack vRack = (Rack) ObjectStore.getClientObject(3, vPos.ivRackID, vCage.getGroup());
          if (vRack != null)
          {
            WindowUtils.bringUpFrame(getInstance());
            getInstance().ivRackComboBox.setSelectedRack(vRack);
            getInstance().selectCages(pmCages, SELMODE_FROMFIELD);
          }
        }
        else
        {
          // A cage without a position lies in the transfer area, so no rack is switched.
          // SELMODE_FROMTABLE then marks it only in the fields.
          WindowUtils.bringUpFrame(getInstance());
          getInstance().selectCages(pmCages, SELMODE_FROMTABLE);
        }
      }
    }
  }


  public static long getRackID()
  {
    // Returns -1 when no rack is shown. Because getInstance creates the frame if absent, the first
    // check always passes.
    if (getInstance() != null && getInstance().ivActualRack != null)
    {
      return getInstance().ivActualRack.getID(-1L);
    }
    else
    {
      return -1L;
    }
  }

  
  public static Rack getRack()
  {
    if (getInstance() != null && getInstance().ivActualRack != null)
    {
      return getInstance().ivActualRack;
    }
    else
    {
      return null;
    }
  }

  
  public static void cageColorModeChanged()
  {
    // Only regular/TG service and service-caretaker clients resync the frame's combo. The listener
    // flag is off while the index is set, so the change is not fed back into modeSelected.
    if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker())
    {
      getInstance().ivListenForDisplay = false;
      CageColorManager.cvColormodeComboRackFrame.setSelectedIndex(CageColorManager.getIndexOfMainMode());
      getInstance().ivListenForDisplay = true;
  
      redisplay(false);
    }
  }

  
  public static MTMouseInRackDisplay getMouseTableModel()
  {
    return getInstance().ivMouseTableModel;
  }


  /**
   * Returns the rack model for the orcus model and the orcus model for any other argument,
   * including the rack model itself.
   */
  public static MTCageInRackDisplay getParallelCageTableModel(MTCageInRackDisplay pmOrigo)
  {
    if (pmOrigo == getInstance().ivOrcusCageTableModel)
    {
      return getInstance().ivRackCageTableModel;
    }
    else
    {
      return getInstance().ivOrcusCageTableModel;
    }
  }


  /**
   * Appends the front selection, then the back selection, then the transfer-area selection to
   * pmVector, which must not be null. Duplicates are not filtered, and existing entries are kept.
   */
  public static void fillOldSelection(Vector pmVector)
  {
    if (getInstance().ivFrontField.ivSelCages != null)
    {
      for (int i = 0; i < getInstance().ivFrontField.ivSelCages.size(); i++)
      {
        pmVector.addElement(getInstance().ivFrontField.ivSelCages.elementAt(i));
      }
    }

    if (getInstance().ivBackField.ivSelCages != null)
    {
      for (int i = 0; i < getInstance().ivBackField.ivSelCages.size(); i++)
      {
        pmVector.addElement(getInstance().ivBackField.ivSelCages.elementAt(i));
      }
    }

    Enumeration e = getInstance().ivOrcusField.getSelectedCages();
    while (e.hasMoreElements())
    {
      pmVector.addElement(e.nextElement());
    }
  }


  public static RackFrameMainPanel getMainPanel()
  {
    // The content pane is the RackFrameMainPanel set in the constructor, so the cast holds for a
    // live instance.
    return (RackFrameMainPanel)getInstance().getContentPane();
  }



  private static void createInstance()
  {
    // Both cage models start from the same all-groups cage vector, each sorted by its default
    // order. Their rack or transfer-area filtering happens inside the models.
    cvInstance = new RackFrame();
    if (cvInstance.ivRackCageTableModel != null)
    {
      cvInstance.ivRackCageTableModel.setTable(CageManager.cvInstance.getActualObjectVectorAllGroups());
      cvInstance.ivRackCageTableModel.sortDefault();
    }

    if (cvInstance.ivOrcusCageTableModel != null)
    {
      cvInstance.ivOrcusCageTableModel.setTable(CageManager.cvInstance.getActualObjectVectorAllGroups());
      cvInstance.ivOrcusCageTableModel.sortDefault();
    }
  }

  private RackFrame()
  {
    // Muted until the end of the constructor, so setting the combo index below does not trigger
    // modeSelected.
    ivListenForDisplay = false;
    setIconImage(MausoleumImageStore.getLogo());
    setWindowTitle();
    setContentPane(new RackFrameMainPanel(null));
    addComponent("COMBO", ivRackComboBox);

    // The New button needs CREATE_RACK and also a regular/TG service or head-of-service client.
    if (Privileges.hasPrivilege("CREATE_RACK") &&
        (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()))
    {
      ivNewButton = new MGButton(Babel.get("IBNEW"), COM_NEW);
      ivNewButton.setEnabled(true);
      addComponent("BUTT1", ivNewButton);
    }
    
    if (Privileges.hasPrivilege("REMOVE_RACK"))
    {
      ivRemoveButton = new RackRemoveButton(Babel.get("IBREMOVE"), COM_REMOVE);
      // Starts disabled. adaptToRack calls adjust with the shown rack on every rack switch.
      ivRemoveButton.setEnabled(false);
      addComponent("BUTT2", ivRemoveButton);
    }
    
    if (Privileges.hasPrivilege("MOVE_RACK"))
    {
      ivMoveButton = new RackMoveButton(Babel.get("MOVERACKTOROOM"), COM_MOVE);
      addComponent("BUTT4", ivMoveButton);
    }
    
    if (Privileges.hasPrivilege("NAME_RACK"))
    {
      ivNameButton = new MGButton(Babel.get("NAMERACK"), COM_NAME);
      addComponent("BUTT5", ivNameButton);
      ivNameButton.setEnabled(false);  // needs environment adjustment first
    }

    addComponent("TRIANGLE_RESTR", new TriangleButton());

    // add the combo box
    CageColorManager.cvColormodeComboRackFrame.setSelectedIndex(CageColorManager.getIndexOfMainMode());
    // Only SELECTED events are handled, since a combo also fires DESELECTED for the old item. The
    // flag is cleared around modeSelected so that any combo change it causes is not handled again.
    CageColorManager.cvColormodeComboRackFrame.addItemListener(
      new ItemListener()
        {
          public void itemStateChanged(ItemEvent e)
          {
            if (e.getStateChange() == ItemEvent.SELECTED && ivListenForDisplay)
            {
              ivListenForDisplay = false;
              CageColorManager.modeSelected(true);
              ivListenForDisplay = true;
            }
          }
        });
    addComponent("BUTT6", CageColorManager.cvColormodeComboRackFrame);

    // These keys are the names under which the layout code finds each component in ivComponents.
    addComponent("FRONTFIELD", ivFrontField);
    addComponent("BACKFIELD", ivBackField);
    addComponent("ORCUSFIELD", ivOrcusField);
    addComponent("SCROLLBAR", ivOrcusScrollBar);
    ivOrcusScrollBar.setOpaque(false);
    addComponent("MOUSE_POOL", MausoleumPool.POOL_COMPONENT);
    addComponent("OVERVIEW", ivOverviewButton);
    addComponent("CAGECARD", ivCageCardViewButton);
    addComponent("RACKCTABLE", ivRackCageTable);
    ivRackCageTable.setHeader(Babel.get("CAGESCURRRACK"), FontManager.getFont("SSB12"));
    addComponent("ORCUSCTABLE", ivOrcusCageTable);
    ivOrcusCageTable.setHeader(Babel.get("CAGESTRANSFERAREA"), FontManager.getFont("SSB12"));
    addComponent("MOUSETABLE", ivMouseTable);

    ivRackComboBox.adjust();

    // ivActualRack may still be null here. pack runs before getInsets so the insets reflect real
    // window decorations, and the window size is the content size plus insets. For example,
    // content of 800x600 with insets of 8, 8, 30 and 8 gives 816x638.
    Dimension d = RackGraphicsManager.calcSizeForRack(ivActualRack, ivComponents, true, null);
    this.pack();
    ivInsets = getInsets();
    setSize(d.width + ivInsets.left + ivInsets.right, d.height + ivInsets.top + ivInsets.bottom);

    // Listeners and registrations are added only after every component exists, so no resize or
    // object event reaches a half-built frame.
    this.addComponentListener(new RackFrameResizeListener(this));
    RackFrameMouseManager.installRackFrameMouseManager(RackFrame.this);

    ObjectStoreClient.addConsumer(this, CONSUMERTYPES);
    RoomAction.addListener(this);
    ivListenForDisplay = true;
  }

  /**
   * Hides the frame, empties it and releases each table, button and field, so the instance cannot
   * be used afterwards. destroyIt combines this with unregistering and clearing cvInstance.
   */
  public void dispose()
  {
    setVisible(false);
    removeAll();
    getContentPane().removeAll();

    ivActualRack = null;
    ivLastAdaptedIdentifier = null;

    if (ivOrcusCageTable != null)
    {
      ivOrcusCageTable.mDispose();
      ivOrcusCageTable = null;
      ivOrcusCageTableModel = null;
    }

    if (ivMouseTable != null)
    {
      ivMouseTable.mDispose();
      ivMouseTable = null;
      ivMouseTableModel = null;
    }

    if (ivRackCageTable != null)
    {
      ivRackCageTable.mDispose();
      ivRackCageTable = null;
      ivRackCageTableModel = null;
    }

    if (ivRackComboBox != null)
    {
      ivRackComboBox.dispose();
      ivRackComboBox = null;
    }

    if (ivNewButton != null)
    {
      ivNewButton.dispose();
      ivNewButton = null;
    }

    if (ivRemoveButton != null)
    {
      ivRemoveButton.dispose();
      ivRemoveButton = null;
    }

    if (ivMoveButton != null)
    {
      ivMoveButton.dispose();
      ivMoveButton = null;
    }

    if (ivNameButton != null)
    {
      ivNameButton.dispose();
      ivNameButton = null;
    }

    if (ivOverviewButton != null)
    {
      ivOverviewButton.dispose();
      ivOverviewButton = null;
    }

    if (ivCageCardViewButton != null)
    {
      ivCageCardViewButton.dispose();
      ivCageCardViewButton = null;
    }

    if (ivFrontField != null)
    {
      ivFrontField.dispose();
      ivFrontField = null;
    }

    if (ivBackField != null)
    {
      ivBackField.dispose();
      ivBackField = null;
    }

    ivOrcusScrollBar = null;
    if (ivOrcusField != null)
    {
      ivOrcusField.dispose();
      ivOrcusField = null;
    }

    if (ivComponents != null)
    {
      ivComponents.clear();
      ivComponents = null;
    }

    ivInsets = null;
    // The vector is final, so it is cleared instead of set to null.
    ivLastSelectionVector.clear();

    super.dispose();
  }

  
  public void reselectCages()
  {
    // Turns the stored identifier strings back into current store objects and drops any whose
    // object is gone. It then replays the selection with the mode recorded last time.
    if (ivLastSelectionMode != SELMODE_NEVER_SELECTED)
    {
      final Vector vCages = new Vector(ivLastSelectionVector.size());
      for (final Iterator vIterator = ivLastSelectionVector.iterator(); vIterator.hasNext();)
      {
        final String vIdString = (String) vIterator.next();
        final IDObject.IDObjectIdentifier vIdentifier = new IDObject.IDObjectIdentifier(vIdString);
        final Object vCage = ObjectStore.getClientObject(vIdentifier);
        if (vCage != null)
        {
          vCages.add(vCage);
        }
      }
      selectCages(vCages, ivLastSelectionMode);
    }
  }

  public void selectCages(Vector pmCageVector, int pmMode)
  {
    ivLastSelectionVector.clear();
    // The selection is recorded before any sorting, so even a SEL_MODE_OTHER call or a null vector
    // resets what reselectCages will replay.
    ivLastSelectionMode = pmMode;
    
    Vector rawOrcus = new Vector();
    Vector front = new Vector();
    Vector back = new Vector();
    Vector rack = new Vector();
    Cage vCage;
    RackPos vRackPos;

    if (pmCageVector != null)
    {
      for (int i = 0; i < pmCageVector.size(); i++)
      {
        vCage = (Cage) pmCageVector.elementAt(i);
        ivLastSelectionVector.add(vCage.getIdentifierString());
        vRackPos = (RackPos)vCage.get("CAG_POS");
  
        // A cage with a super cage takes the super cage's rack position when that super cage is
        // found.
        if (vCage.get("CAG_SUPERCAGE") != null)
        { 
          // multi cages take the position of their super cage
          Cage sc = vCage.getSuperCageIfThere();
          if (sc != null)
          {        
            vRackPos = (RackPos)sc.get("CAG_POS");
          }
        }
        
        // A cage without a position always goes to the transfer-area group. A positioned cage
        // counts only when a rack is shown and its rack ID matches that rack.
        if (vRackPos == null)
        {
          rawOrcus.addElement(vCage);
        }
        else if (ivActualRack != null)
        {
          long rackID = vRackPos.ivRackID;
          
          // For a service caretaker, the rack is looked up in the cage's group. If it is not
          // found, the ID becomes 0. If it is shared with other groups, its IDO_SERVID value is
          // used for the comparison instead.
          if (MausoleumClient.isServiceCaretaker())
          {
            Rack srack = (Rack)ObjectStore.getClientObject(3, rackID, vCage.getGroup());
            if (srack == null)
            {
              rackID = 0;
            }
            else if (srack.isSharedWithOtherGroups())
            {
              rackID = srack.getLong("IDO_SERVID", 0);
            }
          }
          
          if (rackID == ivActualRack.getID())
          {
            // cage is in this rack
            rack.addElement(vCage);
            // Side 0 is the front. Any other side value goes to the back field.
            if (vRackPos.ivSide == 0)
            {
              front.addElement(vCage);
            }
            else
            {
              back.addElement(vCage);
            }
          }
        }
      }
    }

    // re-adjust selection in Orcus and the cage tables
    if (pmMode == SELMODE_FROMFIELD)
    {
      // Each table model receives only its own subset. The four branches below then fill the mouse
      // table: it stays empty when nothing matched, it takes one table's selected objects when
      // only that side matched, and it takes both tables' selected objects when both matched.
      ivOrcusCageTableModel.adjustSelection(rawOrcus);
      ivRackCageTableModel.adjustSelection(rack);

      if (rack.size() == 0 && rawOrcus.size() == 0)
      {
        ivMouseTableModel.setCages(ArrayHelper.LEER);
      }
      else if (rack.size() == 0)
      {
        // only Orcus elements
        Inspector.adjustToTable(ivOrcusCageTable);
        ivOrcusCageTable.ensureSelectionIsVisible();
        ivMouseTableModel.setCages(ivOrcusCageTable.getSelectedObjects());
        ivMouseTableModel.sortDefault();
      }
      else
      {
        if (rawOrcus.size() == 0)
        {
          // only rack elements
          Inspector.adjustToTable(ivRackCageTable);
          ivRackCageTable.ensureSelectionIsVisible();
          ivMouseTableModel.setCages(ivRackCageTableModel.getSelectedObjects());
          ivMouseTableModel.sortDefault();
        }
        else
        {
          // both sides
          // combine them
          ivOrcusCageTable.ensureSelectionIsVisible();
          ivRackCageTable.ensureSelectionIsVisible();

          Vector both = new Vector();

          // The mouse table is built from what the models now report as selected, not from the
          // rack and rawOrcus vectors directly. For example, 2 rack cages plus 1 transfer cage
          // give 3 cages here.
          Vector vm = ivRackCageTableModel.getSelectedObjects();
          if (vm != null)
          {
            for (int i = 0; i < vm.size(); i++)
            {
              both.addElement(vm.elementAt(i));
            }
          }

          vm = ivOrcusCageTableModel.getSelectedObjects();
          if (vm != null)
          {
            for (int i = 0; i < vm.size(); i++)
            {
              both.addElement(vm.elementAt(i));
            }
          }

          ivMouseTableModel.setCages(both);
          ivMouseTableModel.sortDefault();

        }
      }

      // The extra scroll and repaint happen only when the default setting shows cage tables in the
      // rack display.
      if (DefaultManager.showCageTablesInRackDisplay())
      {
        // ensure visibility of cage tables
        ivOrcusCageTable.ensureSelectionIsVisible();
        ivRackCageTable.ensureSelectionIsVisible();

        ivRackCageTable.repaint();
        ivOrcusCageTable.repaint();
      }

      // all set. Adjust the fields
      ivOrcusField.setSelectedCages(rawOrcus);
      ivFrontField.setSelectedVector(front);
      ivBackField.setSelectedVector(back);
    }
    else if (pmMode == SELMODE_FROMTABLE)
    {
      // adjust fields only
      ivOrcusField.setSelectedCages(rawOrcus);
      ivFrontField.setSelectedVector(front);
      ivBackField.setSelectedVector(back);
    }

  }


  /**
   * (re)adapt to a rack. When the rack changes, the selection
   * in the fields is cleared.
   *
   */
  public void adaptToRack(Rack pmRack, boolean forceRepaint, boolean pmPotentialResize)
  {
    DormantPanel.actionDone();

    // if the same rack as before is selected, then
    // do nothing or forceRepaint if necessary

    String newIdentifier = pmRack == null ? null : pmRack.getExtendedIdentifier();
    // The rack counts as changed when exactly one of old and new is null, when they are different
    // objects, or when the same object now has an extended identifier different from the last one
    // adapted.
    boolean rackchanged =
      ((ivActualRack == null) && (pmRack != null)) ||
      ((ivActualRack != null) && (pmRack == null)) ||
      (ivActualRack != pmRack) ||
      ((ivActualRack != null) && (pmRack != null) && !newIdentifier.equals(ivLastAdaptedIdentifier));

    if (rackchanged || forceRepaint)
    {
      if (rackchanged)
      {
        // check if its necessary to re-calculate the rack size
        // and the new preffered size
        int arw = ivActualRack != null ? ivActualRack.getInt("RCK_COLUMNS", 0) : 0;
        int arh = ivActualRack != null ? ivActualRack.getInt("RCK_ROWS", 0) : 0;
        int ars = ivActualRack != null ? ivActualRack.getInt("RCK_SIDES", 0) : 0;

        int nrw = pmRack != null ? pmRack.getInt("RCK_COLUMNS", 0) : 0;
        int nrh = pmRack != null ? pmRack.getInt("RCK_ROWS", 0) : 0;
        int nrs = pmRack != null ? pmRack.getInt("RCK_SIDES", 0) : 0;

        boolean rackDimChanged = arw != nrw || arh != nrh || ars != nrs;

        // The rack is assigned before the size calculation because calcSizeForRack reads
        // ivActualRack.
        ivActualRack = pmRack;
        ivLastAdaptedIdentifier = newIdentifier;

        if (rackDimChanged)
        {
          // The window is resized only when the new outer size differs from the current one. The
          // outer size is the computed content size plus the current insets.
          setMinimumSize(RackGraphicsManager.calcMinimumSize(pmRack, getInsets(), ivComponents));
          Dimension d = RackGraphicsManager.calcSizeForRack(ivActualRack, ivComponents, true, null);
          Dimension olddim = this.getSize();
          Insets in = getInsets();
          d.width += in.left + in.right;
          d.height += in.top + in.bottom;
          if ((d.width != olddim.width) || (d.height != olddim.height))
          {
            this.setSize(d);
          }

        }

        // A rack switch refreshes the dependent controls and title. It then clears the selection
        // in both fields and runs selectCages in SELMODE_FROMFIELD with an empty vector, which
        // also clears the table selections and empties the mouse table.
        ivRackCageTableModel.rackChanged();
        ivFrontField.setRack(ivActualRack);
        ivBackField.setRack(ivActualRack);
        if (ivMoveButton != null)
        {
          ivMoveButton.adjust(ivActualRack);
        }
        if (ivRemoveButton != null)
        {
          ivRemoveButton.adjust(ivActualRack);
        }
        if (ivNameButton != null)
        {
          // Renaming is enabled only for a shown rack that is not shared with other groups.
          ivNameButton.setEnabled((ivActualRack != null) && !ivActualRack.isSharedWithOtherGroups() &&
                                  Privileges.hasPrivilege("NAME_RACK"));
        }
        setWindowTitle();
        ivCageCardViewButton.setEnabled(ivActualRack != null);
        Vector sel = new Vector();
        ivFrontField.setSelectedVector(sel);
        ivBackField.setSelectedVector(sel);
        selectCages(sel, SELMODE_FROMFIELD);
      }
      else
      {
        if (pmPotentialResize)
        {
          // The window's current inner size, its outer size minus the insets, is passed to the
          // layout code with false, instead of computing a preferred size.
          Insets insets = this.getInsets();
          Dimension aussen = this.getSize();
          Dimension d = new Dimension(aussen.width - insets.left - insets.right, aussen.height - insets.top - insets.bottom);
          RackGraphicsManager.calcSizeForRack(ivActualRack, ivComponents, false, d);
        }
      }
      repaint();
    }
  }


  public void setCageDisplayMode(int pmN)
  {
    ivListenForDisplay = false;
    // Resyncs the frame's combo to CageColorManager's main mode with the listener muted, so the
    // change is not fed back.
    CageColorManager.cvColormodeComboRackFrame.setSelectedIndex(CageColorManager.getIndexOfMainMode());
    ivListenForDisplay = true;
  }


  private void addComponent(String s, Component c)
  {
    // Each component is stored under its key for layout and added to the content pane. Tables are
    // marked as sub-displays, and MGButtons get this frame as action listener and the SSB12 font.
    ivComponents.put(s, c);
    getContentPane().add(c);
    if (c instanceof MausoleumTable)
    {
      ((MausoleumTable)c).setIsSubdisplay();
    }
    else if (c instanceof MGButton)
    {
      ((MGButton)c).addActionListener(this);
      ((MGButton)c).setFont(FontManager.getFont("SSB12"));
    }
  }


  // util --------------------------------------------------------------------

  
  private void setWindowTitle()
  {
    // The title reads as the RACKINSP text followed by " [Rack: name in Room: room]", or " []"
    // when no rack is shown. Regular/TG service clients also get the room status appended. A
    // service caretaker always uses the service room name instead of the rack's room.
    StringBuffer msb = new StringBuffer(Babel.get("RACKINSP"));

    if (ivActualRack == null)
    {
      msb.append(" []");
    }
    else
    {
      String raumName = null;
      if (MausoleumClient.isServiceCaretaker())
      {
        raumName = MausoleumClient.cvServiceCTRoomName;
      }
      else
      {
        if (ivActualRack != null)
        {
          Room raum = ivActualRack.getRoom();
          if (raum != null)
          {
            raumName = raum.getName();
          }
        }
      }
      msb.append(" [Rack: ").append(ivActualRack.getName());

      if (raumName != null)
      {
        msb.append(" in Room: ").append(raumName);
      }
      msb.append("]");
    }
    
    if (MausoleumClient.isRegularOrTGService())
    {
      msb.append(RoomAction.cvRoomStatus);
    }
    setTitle(msb.toString());
  }


  // action listener ========================================================


  public void actionPerformed(ActionEvent e)
  {
    // New, Overview and Cage card view are always handled. Remove, Move and Name act only on a
    // shown rack that is not shared with other groups: each builds a space-separated command and
    // sends it with the rack's group. Remove also needs an empty rack and a chosen date, sent in
    // epoch milliseconds. A Move result of -1, or a null date or name, sends nothing.
    String actionCommand = e.getActionCommand();
    if (actionCommand.equals(COM_NEW))
    {
      InspectorPanelRack.doNewST(true);
    }
    else if (actionCommand.equals(COM_OVERVIEW))
    {
      RackOverview.showIt();
    }
    else if (actionCommand.equals(COM_CAGECARDVIEW))
    {
      RackCageCardFrame.showCageCardFrame(ivActualRack);
    }
    else if ((ivActualRack != null) && !ivActualRack.isSharedWithOtherGroups())
    {
      String databaseCommand = null;
      if (actionCommand.equals(COM_REMOVE) && ivActualRack.isEmpty())
      {
        Date myDate = CalendarRequester.getDate(Inspector.getInspector());
        if (myDate != null)
        {
          databaseCommand = new StringBuffer("RKR ").append(ivActualRack.getID()).append(" ").
          append(myDate.getTime()).toString();
        }
      }
      else if (actionCommand.equals(COM_MOVE))
      {
        long rid = MoveRackOrRoomRequester.getTargetID(this, ivActualRack.getLong("RCK_ROOM"), ivActualRack.getGroup(), true);
        if (rid != -1)
        {
          databaseCommand = new StringBuffer("RKMOVE ").append(ivActualRack.getID()).append(" ").append(rid).toString();
        }
      }
      else if (actionCommand.equals(COM_NAME))
      {
        String newName = RackNameRequester.getNewRackName(ivActualRack.getName(), ivActualRack.getGroup());
        if (newName != null)
        {
          // The new name is sent Base64-encoded as the last field of the command.
          databaseCommand = new StringBuffer("RKNAME ").append(ivActualRack.getID()).append(" ").append(Base64Manager.encodeBase64(
              newName)).toString();
        }

      }
      if (databaseCommand != null)
      {
        RequestManager.sendCommandRequestAndGetAnswer(databaseCommand, ivActualRack
                     .getGroup());
      }
    }

  }



  public void roomStatusChanged()
  {
    // The title includes the room status, and the move button is adjusted to the shown rack, so
    // both are refreshed when the status changes.
    setWindowTitle();
    if (ivMoveButton != null)
    {
      ivMoveButton.adjust(ivActualRack);
    }
  }



  public void objectLeftServiceRoom(int pmObjectTyp, String pmGroup, HashSet pmObjectIDs)
  {
    // no functionality
  }

  // the objects are checked if they are restricted
  public void handleNewObjects(Vector pmNewObjects)
  {
    for (Iterator vIterator = pmNewObjects.iterator(); vIterator.hasNext();)
    {
      final IDObject vObject = (IDObject) vIterator.next();
      handleNewObject(vObject);
    }
  }


  public void handleNewObject(IDObject pmNewObject)
  {
    // Restricted objects are ignored. When a room arrives, the title and move button are
    // refreshed, since the room name may now be resolvable. When a rack arrives, it is passed to
    // the combo box.
    if(!UserRoomRestriction.isObjectRestricted(pmNewObject))
    {
      if (pmNewObject instanceof Room)
      {
        if (ivMoveButton != null)
        {
          ivMoveButton.adjust(ivActualRack);
        }
        setWindowTitle();
  
      }
  
      if (pmNewObject instanceof Rack)
      {
        // the combo box needs information to see if all racks
        // for the current room are loaded
        ivRackComboBox.checkArrivedRack((Rack)pmNewObject);
      }
    }
  }






}
