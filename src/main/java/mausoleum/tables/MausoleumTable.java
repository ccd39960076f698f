package mausoleum.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import mausoleum.gui.MDisposable;
import mausoleum.gui.MToggleButton;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.tables.models.MTCage;
import mausoleum.tables.models.MTPopuMenu;
import mausoleum.ui.UIDef;

import de.mellerel.netobjects.util.Babel;

/**
 * Panel um die JTable eines MausoleumTableModel: Kopfzeile (North), Tabelle im ScrollPane
 * (Center), Eigen-/Sichtbarkeitsknopf in der Ecke, Kontextmenue und Kopf-Renderer.
 */
public class MausoleumTable extends JPanel implements MDisposable {
  private static final long serialVersionUID = 2398471239847L;

  public static final Border ACTIVE_BORDER = BorderFactory.createLineBorder(UIDef.SELECTED_BACKGROUND, 2);
  public static final Border PASSIVE_BORDER = BorderFactory.createLineBorder(UIDef.GRAY_COLOR, 2);

  public MausoleumTableModel ivModel;
  public JTable ivJTable;
  public JScrollPane ivScrollPane;

  // false, wenn der Inspector der Selektion dieser Tabelle nicht folgen soll (Tabellen im Inspector)
  public boolean ivInspectorWillReact;

  private boolean ivIsActive;
  private JLabel ivHeaderLabel;
  private MToggleButton ivCornerButton;

  public MausoleumTable(MausoleumTableModel model, boolean inInspector) {
    this(model, inInspector, true);
  }

  /**
   * @param model       das darzustellende Model
   * @param inInspector true fuer Tabellen in Inspector-Panels: der Inspector folgt ihnen nicht
   * @param withPopup   false fuer Vorschau-Tabellen ohne Kontextmenue
   */
  public MausoleumTable(MausoleumTableModel model, boolean inInspector, boolean withPopup) {
    super(new BorderLayout());
    setOpaque(false);
    ivModel = model;
    ivInspectorWillReact = !inInspector;
    ivIsActive = false;
    ivHeaderLabel = null;
    ivCornerButton = null;

    // The model must know its table before the JTable exists, because setJTable and the header
    // renderer reach back to ivMausoleumTable.ivScrollPane.
    ivModel.setMausoleumTable(this);
    // Models of type MTCage get JTableForCages. The model itself is the default renderer for
    // Object and String cells, so it must implement TableCellRenderer.
    ivJTable = (model instanceof MTCage) ? new JTableForCages(model) : new JTable(model);
    ivJTable.setDefaultRenderer(Object.class, model);
    ivJTable.setDefaultRenderer(String.class, model);
    ivJTable.setShowGrid(true);
    ivJTable.setGridColor(UIDef.GRAY_COLOR);
    // The scroll pane has to exist before setJTable and the HeaderRenderer below are called, since
    // both reach back to ivScrollPane.
    ivScrollPane = new JScrollPane(ivJTable);
    ivScrollPane.getViewport().setBackground(Color.white);
    ivModel.setJTable(ivJTable);

    String command = null;
    boolean pressed = false;
    // The owner button wins when a model asks for both buttons. Pressed means "show all", so each
    // state is the negation of the model's filter flag.
    if (model.ichWillEinenOwnerKnopf()) {
      command = MausoleumTableModel.COM_OWN;
      pressed = !model.getOnlyOwnObjects();
    } else if (model.ichWillEinenSichtbarkeitsKnopf()) {
      command = MausoleumTableModel.COM_VISIBILITY;
      pressed = !model.ivFilterByVisibility;
    }
    if (command != null) {
      ivCornerButton = new MToggleButton("+", command, model, FontManager.getFont("SSB11"));
      // This compares by identity, which works because command was assigned from the constant
      // itself.
      ivCornerButton.setToolTipText(Babel.get(command == MausoleumTableModel.COM_OWN ? "SHOW_ALL_OBJECTS" : "SHOW_INVISIBLE_OBJECTS"));
      ivCornerButton.setPressed(pressed);
      // Swing shows the upper right corner only while the vertical scrollbar is visible, so the
      // bar is forced on to keep the button reachable.
      ivScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      ivScrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, ivCornerButton);
    }

    // The popup menu is created for its side effects on this table; the instance is not kept here.
    if (withPopup)
      new MTPopuMenu(this);
    ivModel.ivAktHeaderRenderer = new HeaderRenderer(ivJTable, ivScrollPane, this);

    add("Center", ivScrollPane);
    // This starts with the passive border; no table is active right after construction.
    setIsActive(false);
  }

  /**
   * Tabelle als Unteranzeige markieren (Tabs von Sammlungen, die geschlossen werden koennen).
   */
  public void setIsSubdisplay() {
    ivModel.setIsSubDisplay();
  }

  public void setHeader(String header) {
    setHeader(header, FontManager.getFont("SSB12"));
  }

  public void setHeader(String header, Font font) {
    // One label is created on first use and then reused. A null font keeps the label's previous
    // font.
    if (ivHeaderLabel == null) {
      ivHeaderLabel = new JLabel();
      ivHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }
    ivHeaderLabel.setText(header);
    if (font != null)
      ivHeaderLabel.setFont(font);
    setHeaderComponent(ivHeaderLabel);
  }

  /**
   * Ersetzt den Kopfbereich (North) durch die gegebene Komponente.
   */
  public void setHeaderComponent(JComponent comp) {
    BorderLayout bl = (BorderLayout)getLayout();
    Component old = bl.getLayoutComponent(BorderLayout.NORTH);
    // The same component is not removed when re-set. A null comp only removes the current header.
    if (old != null && old != comp)
      remove(old);
    if (comp != null)
      add(BorderLayout.NORTH, comp);
    revalidate();
    repaint();
  }

  /**
   * Setzt den Eigen-Knopf: gedrueckt zeigt die Tabelle alle, nicht nur die eigenen Objekte.
   */
  public void setOwnerButtonState(boolean pressed) {
    // This only acts when the corner button is the owner button. checkOwnerButton runs only on a
    // real state change, never on a repeat of the current state.
    if (ivCornerButton != null && MausoleumTableModel.COM_OWN.equals(ivCornerButton.getActionCommand())) {
      if (ivCornerButton.isPressed() != pressed) {
        ivCornerButton.setPressed(pressed);
        ivCornerButton.repaint();
        ivModel.checkOwnerButton(ivCornerButton);
      }
    }
  }

  public void setIsActive(boolean active) {
    ivIsActive = active;
    if (ivScrollPane != null)
      ivScrollPane.setBorder(active ? ACTIVE_BORDER : PASSIVE_BORDER);
  }

  public boolean getIsActive() {
    return ivIsActive;
  }

  /**
   * Scrollt so, dass die erste selektierte Zeile sichtbar ist.
   */
  public void ensureSelectionIsVisible() {
    if (ivModel != null && ivJTable != null && !ivModel.ivSelectedRows.isEmpty()) {
      // The row is checked against getRowCount because ivSelectedRows can hold an index beyond the
      // current rows.
      int row = ((Integer)ivModel.ivSelectedRows.first()).intValue();
      if (row >= 0 && row < ivModel.getRowCount()) {
        Rectangle r = ivJTable.getCellRect(row, 0, true);
        ivJTable.scrollRectToVisible(r);
      }
    }
  }

  public Vector getSelectedObjects() {
    return ivModel.getSelectedObjects();
  }

  /**
   * Das Fenster der Tabelle wurde aktiviert: der Inspector folgt der Tabelle.
   */
  public void windowActivation(boolean activated) {
    if (activated)
      Inspector.adjustToTable(this);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (ivJTable != null)
      ivJTable.setEnabled(enabled);
  }

  public void mDispose() {
    // The model is disposed before the children are removed. The fields ivModel, ivJTable and
    // ivScrollPane are not cleared.
    if (ivModel != null)
      ivModel.mDispose();
    removeAll();
    ivCornerButton = null;
    ivHeaderLabel = null;
  }
}
