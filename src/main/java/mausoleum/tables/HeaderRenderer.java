/*
 * Renders each header cell as a panel holding the column name and, when the model's filter is on,
 * a second label showing that column's filter value. It also handles clicks on the header. A click
 * on the lower half of a filtering header opens a popup of filter values; a double click fits the
 * column width; a click on a code-sortable column sorts it, flipping the direction when the same
 * column is clicked again. Sort and filter state live in the MausoleumTableModel; the renderer
 * keeps only the last sorted column, so it can draw the arrow.
 */
package mausoleum.tables;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.DormantPanel;
import mausoleum.requester.Requester;
import mausoleum.ui.UIDef;

/**
 * Zeichnet den Tabellenkopf einer MausoleumTable und reagiert auf Klicks darauf:
 * Klick sortiert (erneuter Klick auf dieselbe Spalte kehrt die Richtung um), Doppelklick passt die
 * Spaltenbreite an. Ist das Filtern eingeschaltet, zeigt eine zweite Zeile den Filterwert jeder
 * Spalte; ein Klick darauf bietet die Filterwerte zur Auswahl an.
 */
public class HeaderRenderer extends MouseAdapter implements TableCellRenderer {
  /**
   * The background colours for a highlighted column name, an unset filter and a set filter.
   */
  private static final Color COLOURED_BACKGROUND = UIDef.YELLOW_COLOR;
  private static final Color FILTER_BACKGROUND = UIDef.BACKGROUND_SUB;
  private static final Color FILTER_SET_BACKGROUND = UIDef.ORANGE_COLOR;

  /**
   * The table can be null; every path that touches it checks it first.
   */
  private final JTable ivTable;
  private final JScrollPane ivScrollPane;
  private final MausoleumTable ivMausoleumTable;

  /**
   * One panel and its two labels are reused for every header cell, so each call restyles the same
   * components.
   */
  private final JPanel ivPanel;
  private final JLabel ivNameLabel;
  private final JLabel ivFilterLabel;

  // zuletzt per Kopfklick sortierte Spalte
  private String ivLastSortCol;

  public HeaderRenderer(JTable table, JScrollPane sp, MausoleumTable mt) {
    ivTable = table;
    ivScrollPane = sp;
    ivMausoleumTable = mt;
    ivLastSortCol = null;

    ivNameLabel = new JLabel("", SwingConstants.CENTER);
    ivNameLabel.setOpaque(true);
    ivFilterLabel = new JLabel("", SwingConstants.CENTER);
    ivFilterLabel.setOpaque(true);
    ivPanel = new JPanel(new BorderLayout());
    // A gray line on the right and bottom edges separates neighbouring header cells.
    ivPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.gray));
    ivPanel.add("Center", ivNameLabel);

    if (ivTable != null) {
      JTableHeader header = ivTable.getTableHeader();
      if (header != null) {
        // The model builds a new renderer whenever its columns change, while the JTable keeps its
        // header, so a renderer left from before is taken off first.
        MouseListener[] mls = header.getMouseListeners();
        for (int i = 0; i < mls.length; i++)
          if (mls[i] instanceof HeaderRenderer)
            header.removeMouseListener(mls[i]);
        header.setDefaultRenderer(this);
        header.addMouseListener(this);
        // Column dragging is switched off for this header.
        header.setReorderingAllowed(false);
        header.revalidate();
        header.repaint();
      }
    }
  }

  /**
   * Returns null when the table's model is not a MausoleumTableModel. The header then shows plain
   * names without sort arrows, colours, tooltips or filter lines.
   */
  private MausoleumTableModel getModel() {
    if (ivTable != null && ivTable.getModel() instanceof MausoleumTableModel)
      return (MausoleumTableModel)ivTable.getModel();
    return null;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                 int row, int column) {
    MausoleumTableModel model = getModel();
    String text = value == null ? "" : value.toString();
    // Text, font, colours, tooltip and filter label are reset on every call, because the shared
    // components would otherwise keep whatever the previous cell set.
    ivNameLabel.setText(text);
    ivNameLabel.setFont(FontManager.getFont("SSB11"));
    ivNameLabel.setForeground(Color.black);
    ivNameLabel.setBackground(UIDef.GRAY_COLOR);
    ivPanel.setToolTipText(null);
    ivPanel.remove(ivFilterLabel);
    if (model != null) {
      // Column names and tooltips are looked up by model index, converted from the view column.
      int modelCol = table != null ? table.convertColumnIndexToModel(column) : column;
      String colName = model.getDefinedColumnName(modelCol);
      if (colName != null && model.ivColouredColumns.contains(colName))
        ivNameLabel.setBackground(COLOURED_BACKGROUND);
      if (colName != null && colName.equals(ivLastSortCol))
        ivNameLabel.setText(text + (model.ivSortFaktor < 0 ? " \u25bc" : " \u25b2"));
      String tt = model.getColumnTooltip(modelCol);
      if (tt != null)
        ivPanel.setToolTipText(Babel.get(tt));
      if (model.ivFilterVerwendet) {
        ivFilterLabel.setText(getFilterText(model, colName));
        ivFilterLabel.setFont(FontManager.getFont("SSP11"));
        // A column whose filter index is anything but FILTER_COMBO_ALL is shown with the orange
        // background.
        ivFilterLabel.setBackground(getFilterIndex(model, colName) != MausoleumTableModel.FILTER_COMBO_ALL ? FILTER_SET_BACKGROUND
            : FILTER_BACKGROUND);
        ivPanel.add("South", ivFilterLabel);
      }
    }
    return ivPanel;
  }

  /**
   * A column with no entry in ivFilterValues counts as FILTER_COMBO_ALL.
   */
  private static int getFilterIndex(MausoleumTableModel model, String colName) {
    if (colName != null && model.ivFilterValues != null) {
      Integer ind = (Integer)model.ivFilterValues.get(colName);
      if (ind != null)
        return ind.intValue();
    }
    return MausoleumTableModel.FILTER_COMBO_ALL;
  }

  /**
   * @return der angezeigte Filterwert einer Spalte
   */
  private static String getFilterText(MausoleumTableModel model, String colName) {
    // Returns an empty string when the column name, the value list or a valid index is missing; an
    // index outside the list is treated the same way.
    if (colName == null || model.ivFilterableValues == null)
      return "";
    Vector v = (Vector)model.ivFilterableValues.get(colName);
    int ind = getFilterIndex(model, colName);
    if (v == null || ind < 0 || ind >= v.size())
      return "";
    // For the two text filters, the specified text is shown instead of the list entry, prefixed
    // with "!" for not containing.
    if (ind == MausoleumTableModel.FILTER_COMBO_CONTAINING || ind == MausoleumTableModel.FILTER_COMBO_NOT_CONTAINING) {
      Object spec = model.getSpecifiedString(colName);
      return (ind == MausoleumTableModel.FILTER_COMBO_NOT_CONTAINING ? "!" : "") + (spec != null ? spec.toString() : "");
    }
    return String.valueOf(v.elementAt(ind));
  }

  public void mouseClicked(MouseEvent e) {
    MausoleumTableModel model = getModel();
    // Right-button clicks (meta down) and clicks on a disabled table are ignored.
    if (model == null || ivTable == null || !ivTable.isEnabled() || e.isMetaDown())
      return;
    DormantPanel.actionDone();
    JTableHeader header = ivTable.getTableHeader();
    int viewCol = header.columnAtPoint(e.getPoint());
    // -1 means the click landed beside all columns.
    if (viewCol == -1)
      return;
    int col = ivTable.convertColumnIndexToModel(viewCol);
    String colName = model.getDefinedColumnName(col);
    if (colName == null)
      return;

    // The filter line is the lower half of a header that shows one.
    if (model.ivFilterVerwendet && e.getY() > header.getHeight() / 2) {
      showFilterMenu(model, colName, e);
      return;
    }
    // Swing reports a double click first as a single click, so a sortable column is sorted once
    // before its width is adjusted.
    if (e.getClickCount() == 2) {
      model.adjustSingleColWidth(col);
      return;
    }
    if (model.isCodeSortable(colName)) {
      // Clicking the same column again negates the factor, so 1 becomes -1; a newly clicked column
      // starts at 1.
      if (colName.equals(ivLastSortCol))
        model.setSortFaktor(-model.ivSortFaktor);
      else
        model.setSortFaktor(1);
      ivLastSortCol = colName;
      model.sortObjectsByColumn(colName);
      // Repainting the header moves the arrow to the new sort column.
      header.repaint();
    }
  }

  private void showFilterMenu(final MausoleumTableModel model, final String colName, MouseEvent e) {
    // The menu opens only if the column has a value list and appears in getAllFilterableCols,
    // compared ignoring case.
    if (model.ivFilterableValues == null)
      return;
    Vector v = (Vector)model.ivFilterableValues.get(colName);
    if (v == null)
      return;
    boolean filterable = false;
    String[] fcs = model.getAllFilterableCols();
    if (fcs != null)
      for (int i = 0; i < fcs.length; i++)
        if (fcs[i].equalsIgnoreCase(colName))
          filterable = true;
    if (!filterable)
      return;
    JPopupMenu menu = new JPopupMenu();
    int akt = getFilterIndex(model, colName);
    // Each item's list index is stored as its action command, so the listener can tell which entry
    // was picked. The current filter is shown in bold.
    for (int i = 0; i < v.size(); i++) {
      JMenuItem item = new JMenuItem(String.valueOf(v.elementAt(i)));
      if (i == akt)
        item.setFont(FontManager.getFont("SSB11"));
      else
        item.setFont(FontManager.getFont("SSP11"));
      item.setActionCommand(Integer.toString(i));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          selectFilter(model, colName, Integer.parseInt(ae.getActionCommand()));
        }
      });
      menu.add(item);
    }
    menu.show(ivTable.getTableHeader(), e.getX(), e.getY());
  }

  /**
   * Setzt den Filter einer Spalte; bei den Textfiltern wird zuerst der Text erfragt.
   */
  void selectFilter(MausoleumTableModel model, String colName, int index) {
    // For the text filters, the user is asked for the text first. Cancelling, or entering only
    // blanks, leaves the filter unchanged.
    if (index == MausoleumTableModel.FILTER_COMBO_CONTAINING || index == MausoleumTableModel.FILTER_COMBO_NOT_CONTAINING) {
      Object old = model.getSpecifiedString(colName);
      String oldText = null;
      if (old != null) {
        String s = old.toString();
        // The old spec's string form loses its first and last characters, and ", " becomes a
        // space; for example, "[a, b]" becomes "a b".
        oldText = s.substring(1, s.length() - 1).replace(", ", " ");
      }
      String text = Requester.getString(WindowUtils.getJFrame(ivMausoleumTable), Babel.get(
          index == MausoleumTableModel.FILTER_COMBO_CONTAINING ? "CONTAINING_TEXT" : "NOT_CONTAINING_TEXT"), oldText);
      if (text == null || text.trim().length() == 0)
        return;
      model.setSpecifiedFilterString(colName, text.trim(), index == MausoleumTableModel.FILTER_COMBO_NOT_CONTAINING);
    }
    // filterClicked runs for every chosen index; for the text filters it runs after the text has
    // been stored.
    model.filterClicked(colName, index);
    // Both the header and the scroll pane are redrawn, so the filter line and the table area
    // reflect the new filter.
    if (ivTable != null)
      ivTable.getTableHeader().repaint();
    if (ivScrollPane != null)
      ivScrollPane.repaint();
  }
}
