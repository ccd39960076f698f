/*
 * Shows a caller-supplied SortableTable filled with the given objects and returns the objects in
 * the selected rows, or null. The constructor sets the selection mode, loads the objects, lays out
 * the table, and calls setVisible itself, so pickFromList reads the result as soon as construction
 * returns. A selection listener enables OK only while at least one row is selected.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.BorderPanel;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;

public class TablePickRequester
  extends BasicRequester
{
  private static final long serialVersionUID = -8725572587601097790L;
  private static final int BREITE = UIDef.getScaled(500);
  private static final int HOEHE = UIDef.getScaled(600);
  
  private static final int INNER_BREITE = BREITE - 2*UIDef.RAND;
  
  public static Vector pickFromList(Frame sender, SortableTable table, Vector origs, 
                                    String titleBabel, String objectsBabel, int selmode)
  {
    // Null or empty input returns null without showing the dialog.
    if (origs == null || origs.isEmpty()) return null;
    TablePickRequester apr = new TablePickRequester(sender, origs, titleBabel, objectsBabel, table, selmode);
    if (apr.ivWarOK)
    {
      // The selection is read from the caller's table after the dialog has been shown. Each
      // selected row index is mapped to an element of table.ivObjects, in the order
      // getSelectedRows returns them.
      int[] selRows = table.getSelectedRows();
      if (selRows == null || selRows.length == 0) return null;
      Vector v = new Vector();
      for (int i=0;i<selRows.length;i++) v.add(table.ivObjects.elementAt(selRows[i])); 
      return v;
    }
    return null;
  }
  
  private TablePickRequester(Frame sender, Vector origs, String titleBabel, 
                              String objectsBabel, SortableTable table, int defaultSelectionMode)
  {
    super(sender, BREITE, HOEHE);
    setTitle(Babel.get(titleBabel));
    // selmode is passed straight to setSelectionMode, so whether the user can pick several rows
    // depends on the caller.
    table.setSelectionMode(defaultSelectionMode);
    table.setObjects(origs);
    int y = UIDef.RAND;
    // The table area gets the dialog height minus top and bottom borders, the gap and the OK
    // button row.
    int obereHoehe = HOEHE - 2*UIDef.RAND - UIDef.INNER_RAND - UIDef.BUT_HEIGHT;
    
    JPanel mp = new JPanel(new BorderLayout());
    mp.setOpaque(false);
    mp.add(BorderLayout.CENTER, new JScrollPane(table));
    
    BorderPanel mbp = new BorderPanel(mp, Babel.get(objectsBabel));
    addAndApplyBounds(mbp, UIDef.RAND, y, INNER_BREITE, obereHoehe);
    
    y += obereHoehe + UIDef.INNER_RAND;
    ivOkButton.setFont(FontManager.getFont("SSB16"));
    ivOkButton.setEnabled(false);
    applyBounds(ivOkButton, UIDef.RAND, y, INNER_BREITE, UIDef.BUT_HEIGHT);
    // Events are ignored while a selection is still adjusting. A minimum selection index of -1
    // means nothing is selected, which disables OK.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        @Override
		public void valueChanged(ListSelectionEvent e)
        {
          if (!e.getValueIsAdjusting())
          {
            ivOkButton.setEnabled(((
                    ListSelectionModel)e.getSource()).getMinSelectionIndex() != -1);
          }
        }
      });
    // Showing the dialog from inside the constructor means the object is fully displayed before
    // pickFromList inspects ivWarOK.
    setVisible(true);
  }
  
  @Override
public boolean okAndNoWanted() { return false; }
  
  @Override
public boolean onlyOKWanted() { return true; }
}
