/*
 * Shows the inspector's mice in a table with a button below it that opens the same mice in a
 * separate mouse display. adapt loads the given mice vector into the table model and sets whether
 * the button is enabled. The button's listener reads the table model's objects only when it is
 * clicked, so it opens whatever the most recent adapt call loaded.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.inspector.DormantPanel;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.TableFrameMouse;
import mausoleum.tables.models.MTMouse;
import mausoleum.tables.models.MTMouseMikro;
import mausoleum.ui.UIDef;

/**
 * The pane in which the mice live in the Mouse Inspector.
 */
public class MousePane extends RequesterPane implements IPTabPanel
{
  private static final long serialVersionUID = 1234L;
  
  /** the button to convert the table to a mouse display */
  private MGButton ivConvertMouseTableButton = null;
  /** the mouse display */
  private MausoleumTable ivMouseTable = null;
  /** the title for the new display */
  protected String ivConvMouseTableTitle = null;
  
  /**
   * Der Konstruktor
   */
  public MousePane(String convMouseTableTitle, MTMouse mouseTableModel)
  {
    super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND), 
          "inspectorBack");
    setOpaque(false);
    // A null model falls back to an MTMouseMikro, so the table always has a model.
    if (mouseTableModel == null) mouseTableModel = new MTMouseMikro();
    ivMouseTable = new MausoleumTable(mouseTableModel, true);
    ivConvMouseTableTitle = convMouseTableTitle; 
    
    add("Center", ivMouseTable);
    ivConvertMouseTableButton = new MGButton(Babel.get("CONVTOMOUSEDISPLAY"));
    ivConvertMouseTableButton.setFont(FontManager.getFont("SSB12"));
    ivConvertMouseTableButton.addActionListener(
          new ActionListener()
            {
              public void actionPerformed(ActionEvent arg0)
              {
                DormantPanel.actionDone();
                // The objects come from the table model at click time, and the caller's title goes
                // with them, so no copy of the mice is kept in this pane.
                TableFrameMouse.displayMice
                  (ivMouseTable.ivModel.ivObjects, ivConvMouseTableTitle, 
                   Babel.get("MOUSE_COLLECTION"));
              }
            });
    add("South", ivConvertMouseTableButton);

  }

  /* (non-Javadoc)
   * @see mausoleum.inspector.panels.IPTabPanel#adapt(java.util.Vector, java.util.Vector, java.util.Vector)
   */
  public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
  {
    ivMouseTable.ivModel.setTable(mice);
      // Only mice is used here; idObjects and changeSensitives are ignored, and a null or empty
      // mice vector disables the button.
      ivConvertMouseTableButton.setEnabled(mice != null && !mice.isEmpty());
  }
}
