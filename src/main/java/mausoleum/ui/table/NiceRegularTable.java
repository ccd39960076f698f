/*
 * A JTable with restyled headers that draws every header cell with one shared button and every
 * String-class cell with one shared transparent label. The same component is returned for each
 * cell after its text is reset, padded with a space on both sides. The constructor allows only
 * single-row selection, sets the header to a scaled 100 by 20, and takes the row height from the
 * label's preferred height.
 */
package mausoleum.ui.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

/**
 * JTable mit einem schickerem Look für die Header
 *
 */
public class NiceRegularTable extends JTable
{
  private static final long  serialVersionUID = 1123L;

  /**
   * This one label renders every String cell. Its starting text and font set the row height before
   * any cell is drawn.
   */
  public JLabel ivLocusLabel              = new JLabel("\u00c4\u00dcygh");

  /**
   * This one button is relabelled and returned for each header cell, so it holds the text of
   * whichever column was painted last.
   */
  private MGButton ivHeaderButton = MGButton.getInspectorActionButton("", ""); //$NON-NLS-1$ //$NON-NLS-2$

  public NiceRegularTable() {
    this(null);
  }

  public NiceRegularTable(TableModel model)
  {
    super(model);
    ivLocusLabel.setOpaque(false);
    ivLocusLabel.setFont(FontManager.getFont("SSB11")); //$NON-NLS-1$
    // Reads the height after the font is set, so rows fit that font.
    setRowHeight(ivLocusLabel.getPreferredSize().height);
    
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    getTableHeader().setPreferredSize(new Dimension(UIDef.getScaled(100), UIDef.getScaled(20)));
    getTableHeader().setDefaultRenderer(new TableCellRenderer()
    {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                     boolean hasFocus, int row, int column)
      {
        ivHeaderButton.setLabel(new StringBuffer(" ").append(getColumnName(column)).append(" ") //$NON-NLS-1$ //$NON-NLS-2$
                                                     .toString());
        return ivHeaderButton;
      }
    });

    ivLocusLabel.setOpaque(false);
    // Applies only to columns whose model reports String as their column class. Other columns keep
    // JTable's default renderers.
    setDefaultRenderer(String.class, new TableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ivLocusLabel.setText(new StringBuffer(" ").append(value).append(" ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        ivLocusLabel.setOpaque(false);
        ivLocusLabel.setBackground(null);
        return ivLocusLabel;
      }
    });
  }

}
