/*
 * Shows a dialog listing candidate objects in a table and returns the one object the user picked,
 * or null. The three-argument entry point checks the first element's type and hands off to the
 * line, strain or user variant. Each variant pairs a matching table model with a localized title
 * and calls the generic five-argument method. That method builds the requester, shows it, then
 * reads the inherited ivWarOK flag and the table selection. While the dialog is open, the
 * requester listens to the model so that OK is enabled only when exactly one row is selected.
 */
package mausoleum.requester;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.strain.Strain;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTLineSel;
import mausoleum.tables.models.MTStrainSel;
import mausoleum.tables.models.MTUserSel;
import mausoleum.ui.UIDef;

public class SelectIDObjectRequester
  extends BasicRequester
  implements MausoleumTableSelectionListener
{
  private static final long serialVersionUID = 1L;
  
  public static final int BREITE = UIDef.getScaled(650);
  public static final int HOEHE = UIDef.getScaled(420);

    public final MausoleumTable ivLineTable;
    
    public static IDObject getSelectedIDObject(Frame sender, Vector choosableIDObjects, 
                                             boolean adjustInspector)
    {
      // Null or empty input returns null without opening any dialog.
      if (choosableIDObjects == null || choosableIDObjects.isEmpty()) return null;
      // Only the first element is inspected to choose the table model; the remaining elements are
      // not type-checked here.
      IDObject ido = (IDObject)choosableIDObjects.firstElement();
      if (ido instanceof Line)
      {
        return getSelectedLine(sender, choosableIDObjects, adjustInspector);
      }
      if (ido instanceof Strain)
      {
        return getSelectedStrain(sender, choosableIDObjects, adjustInspector);
      }
      if (ido instanceof User)
      {
        return getSelectedUser(sender, choosableIDObjects, adjustInspector);
      }
      // An element that is not a Line, Strain or User gets no dialog and yields null.
      return null;
    }
  
  public static Line getSelectedLine(Frame sender, Vector choosableLines, 
                                      boolean adjustInspector)
  {
    return (Line)getSelectedIDObject(sender, choosableLines, 
                                   new MTLineSel(), 
                                   Babel.get("SELECT_LINE"), 
                                   adjustInspector);
  }
  
  public static Strain getSelectedStrain(Frame sender, Vector choosableStrains, 
                                      boolean adjustInspector)
  {
    return (Strain)getSelectedIDObject(sender, choosableStrains, 
                                   new MTStrainSel(), 
                                   Babel.get("SELECT_STRAIN"), 
                                   adjustInspector);
  }

  public static User getSelectedUser(Frame sender, Vector choosableUsers, 
                                      boolean adjustInspector)
  {
    return (User)getSelectedIDObject(sender, choosableUsers, 
                                   new MTUserSel(), 
                                  Babel.get("SELECT_USER"), 
                                  adjustInspector);
  }
  
  /**
   * Generic path used by all typed variants; the model decides the columns and the title is shown
   * as given, so callers pass an already translated string.
   */
  public static IDObject getSelectedIDObject(Frame sender, Vector choosableIDObjects, 
                                             MausoleumTableModel model, String title, 
                                             boolean adjustInspector)
  {
    SelectIDObjectRequester smr = new SelectIDObjectRequester(sender, 
                                                         choosableIDObjects, 
                                                         model, title, 
                                                         adjustInspector);
    smr.setVisible(true);
    // The flag and the selection are read only after setVisible returns; a dialog closed without
    // OK gives null.
    if (smr.ivWarOK)
    {
      Vector selectedIDObjects = smr.ivLineTable.getSelectedObjects();
      // Zero or several selected rows both fall through to null, so a caller receives either
      // exactly one object or null.
      if (selectedIDObjects.size() == 1) 
      {
        return (IDObject)selectedIDObjects.elementAt(0);
      }
    }
    return null;
  }
  
  /**
   * The model is wired before the table is built: this requester becomes its selection listener,
   * execution is switched off, and the inspector flag is set, so the table starts from a
   * configured model.
   */
  private SelectIDObjectRequester(Frame sender, Vector choosableLines, 
                                MausoleumTableModel model, String title, 
                                boolean adjustInspector)
  {
    super(sender, BREITE, HOEHE);
    setTitle(title);
    int ibr = BREITE - 2*UIDef.RAND;
    // Table height is the dialog height minus top and bottom borders, the button row and the gap
    // between table and buttons.
    int oh = HOEHE - 2*UIDef.RAND - UIDef.BUT_HEIGHT - UIDef.INNER_RAND;
    int y = UIDef.RAND;
    model.addSelectionListener(this);
    model.setToNonExecutable();
    model.ivAdjustInspector = adjustInspector;
    ivLineTable = new MausoleumTable(model, false);
    ivLineTable.setIsSubdisplay();
    // The table is filled from the caller's vector through its own model.
    ivLineTable.ivModel.setTable(choosableLines);
    addAndApplyBounds(ivLineTable, UIDef.RAND, y, ibr, oh);
    
    y += oh + UIDef.INNER_RAND;
    int lbw = (ibr - UIDef.INNER_RAND)/2;
    // The right button width is computed as the remainder of the full width instead of halving
    // again, so any rounding leftover from the halving goes to it.
    int rbw = BREITE - 3*UIDef.RAND - lbw;
    applyBounds(ivOkButton, UIDef.RAND, y, lbw, UIDef.BUT_HEIGHT);
    applyBounds(ivNoButton, UIDef.RAND + lbw + UIDef.INNER_RAND, y, rbw, 
                UIDef.BUT_HEIGHT);
    // OK starts disabled because no row is selected yet; selectionChanged turns it on.
    ivOkButton.setEnabled(false);
  }

  /**
   * Enables OK only for exactly one selected row; for example, selecting zero or two rows leaves
   * it disabled.
   */
  @Override
	public void selectionChanged(MausoleumTableModel mt)
  {
    ivOkButton.setEnabled(mt.ivSelectedRows.size() == 1);
  }
}
