/*
 * Shows a list of change sensitives as a two-column table, with the prefix text on the left and
 * the value on the right, and the class serves as its own table model and cell renderer. The
 * constructor keeps every sensitive that is not a text area and sizes the name column to fit the
 * widest prefix. The mouse listeners track a press on a value cell in ivAktSel and ivLastSel, and
 * releasing on that same cell runs the sensitive's action. The renderer reuses a few shared labels
 * and colours each row by its active, changed or pressed state. The model is read-only and ignores
 * listeners, so new content only shows up when the table repaints.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.helper.FontManager;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.sensitives.CSLabelLieferant;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.ChangeSensitive;
import mausoleum.requester.color.ColorTestLabel;
import mausoleum.ui.UIDef;

public class SensitiveTable extends JTable implements TableModel, TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final String PREFIX_FONT_TAG = "SSP11";
    public static final String VALUE_FONT_TAG = "SSB12";
    private static final String NOTSET_FONT_TAG = "SSI09";

    public static final Color ENABLED_COLOR = UIDef.YELLOW_COLOR;

    public static final Color NA_COLOR = UIDef.GRAY_COLOR;

    private static final Border SELECTED_BORDER = new MatteBorder(1, 5, 1, 5, UIDef.SELECTED_BACKGROUND);
    private static final Border ENABLED_BORDER = new MatteBorder(1, 5, 1, 5, ENABLED_COLOR);
    private static final Border DISABLED_BORDER = new MatteBorder(1, 5, 1, 5, Color.white);
    /**
     * Rows in display order: row index n is element n here, and the mouse handlers and the
     * renderer both index into it.
     */
    final Vector ivSensitives = new Vector();
    /**
     * The initial text only matters for the row height measured in the constructor; rendering
     * later overwrites the text or uses another label instead.
     */
    private final JLabel ivValueLabel = new JLabel("Ayöqr");
    private final JLabel ivTileLabel = new JLabel();
    private final JLabel ivNALabel = new JLabel();
    private final ColorTestLabel ivColorTestLabel = new ColorTestLabel();

    /**
     * Widest prefix width plus scaled padding, set once in the constructor and applied to column 0
     * on every resize.
     */
    int ivCol0Width = 0;
    /**
     * Row currently drawn as pressed, or -1; ivLastSel keeps the row where the last press landed
     * so that dragging back onto it can restore the highlight.
     */
    int ivAktSel = -1;
    int ivLastSel = -1;

    public SensitiveTable(Vector aSensitives) {
        ivValueLabel.setFont(FontManager.getFont(VALUE_FONT_TAG));
        ivTileLabel.setForeground(Color.black);
        ivTileLabel.setOpaque(false);
        ivTileLabel.setHorizontalAlignment(SwingConstants.LEFT);
        ivTileLabel.setFont(FontManager.getFont(PREFIX_FONT_TAG));
        ivNALabel.setOpaque(true);
        ivNALabel.setBackground(NA_COLOR);
        ivNALabel.setHorizontalAlignment(SwingConstants.CENTER);
        ivNALabel.setFont(FontManager.getFont(NOTSET_FONT_TAG));
        ivNALabel.setText(" - " + Babel.get("NOTAPPLIC") + " - ");
        // One pixel above the value label's preferred height, so the font of the value column sets
        // the row height.
        setRowHeight(ivValueLabel.getPreferredSize().height + 1);
        setBorder(new LineBorder(Color.black, 1));

        FontMetrics fm = getFontMetrics(FontManager.getFont(PREFIX_FONT_TAG));
        Iterator iter = aSensitives.iterator();
        while (iter.hasNext()) {
            ChangeSensitive cs = (ChangeSensitive) iter.next();
            // Text-area sensitives get no row at all. Width example: prefixes measuring 80 and 120
            // with a scaled padding of 12 give ivCol0Width 132.
            if (!(cs instanceof CSTextArea)) {
                ivSensitives.add(cs);
                int sw = fm.stringWidth(cs.getPrefixText()) + UIDef.getScaled(12);
                if (sw > ivCol0Width) {
                    ivCol0Width = sw;
                }
            }
        }

        setModel(this);
        // getColumnClass always answers String, so this renderer draws every cell in both columns.
        setDefaultRenderer(String.class, this);

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                int csIndex = getIndexOfChangesensitive(e);

                // Dragging back onto the pressed cell restores its highlight, and dragging off
                // clears only ivAktSel. A release away from the cell then finds ivAktSel at -1 and
                // runs nothing.
                if ((ivAktSel == -1) && (csIndex >= 0) && (csIndex == ivLastSel)) {
                    ivAktSel = ivLastSel;
                    repaint();
                } else if ((ivAktSel != -1) && (csIndex != ivAktSel)) {
                    ivAktSel = -1;
                    repaint();
                }
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Re-entering the table over the cell that was pressed brings back the pressed
                // look while the button is still held.
                if (ivLastSel != -1) {
                    int csIndex = getIndexOfChangesensitive(e);
                    if ((csIndex >= 0) && (csIndex == ivLastSel)) {
                        ivAktSel = ivLastSel;
                        repaint();
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // ivLastSel is kept so that mouseEntered or mouseDragged can bring the highlight
                // back.
                ivAktSel = -1;
                repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                boolean repaint = false;
                if (ivAktSel != -1) {
                    ivAktSel = -1;
                    repaint = true;
                }
                // A press outside an actionable value cell leaves ivAktSel at -1 and does not
                // touch ivLastSel.
                int csIndex = getIndexOfChangesensitive(e);
                if (csIndex >= 0) {
                    ivAktSel = csIndex;
                    ivLastSel = csIndex;
                    repaint = true;
                }
                if (repaint) {
                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (ivAktSel != -1) {
                    boolean repaint = false;
                    int csIndex = getIndexOfChangesensitive(e);
                    // The action runs only when the release lands on the same row as the press,
                    // and the event passed to it is null. Both selection fields are reset
                    // afterwards whether or not it ran.
                    if (csIndex == ivAktSel) {
                        ChangeSensitive cs = (ChangeSensitive) ivSensitives.elementAt(csIndex);
                        // The wait cursor is set on the inspector window and restored after the
                        // catch, so an exception from the action does not leave it stuck.
                        Inspector.getInspector().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            ((ActionListener) cs).actionPerformed(null);
                        } catch (Exception ex) {
                            Log.error("Error changing attribute for " + cs.getClass().getName(), ex, this);
                        }
                        Inspector.getInspector().setCursor(Cursor.getDefaultCursor());
                        repaint = true;
                    }
                    ivAktSel = -1;
                    ivLastSel = -1;
                    if (repaint) {
                        repaint();
                    }
                }
            }
        });

        // Without a header the table shows rows only, so getColumnName is not seen here.
        setTableHeader(null);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // The value column gets what is left of the current width after column 0 and a
                // scaled margin of 4.
                getColumnModel().getColumn(0).setPreferredWidth(ivCol0Width);
                getColumnModel().getColumn(1).setPreferredWidth(getSize().width - ivCol0Width - UIDef.getScaled(4));
            }
        });
    }

    /**
     * Returns the row under the event only when it lies in the value column, is within range, and
     * its sensitive is an ActionListener that is active; in every other case it returns -1.
     */
    final int getIndexOfChangesensitive(MouseEvent aMouseEvent) {
        Point p = aMouseEvent.getPoint();
        if (columnAtPoint(p) == 1) {
            int row = rowAtPoint(p);
            if ((row >= 0) && (row < ivSensitives.size())) {
                ChangeSensitive cs = (ChangeSensitive) ivSensitives.elementAt(row);
                if (cs instanceof ActionListener) {
                    if (cs.isActive()) {
                        return row;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Listeners are dropped because this model never fires change events.
     */
    @Override
    public void addTableModelListener(TableModelListener arg0) {
    }

    @Override
    public Class getColumnClass(int arg0) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "NAME";
            case 1:
                return "VALUE";
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return ivSensitives.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 gives the prefix text and column 1 the value text; any other column or an
        // out-of-range row gives null.
        if ((row >= 0) && (row < ivSensitives.size())) {
            ChangeSensitive cs = (ChangeSensitive) ivSensitives.elementAt(row);
            switch (column) {
                case 0:
                    return cs.getPrefixText();
                case 1:
                    return cs.getValueText();
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public void removeTableModelListener(TableModelListener arg0) {
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The labels are shared across all cells, so each call sets again every property it may
        // have changed on an earlier cell, such as foreground, opacity, font and alignment.
        JLabel resLabel = ivValueLabel;
        if ((row >= 0) && (row < ivSensitives.size())) {
            if (column == 0) {
                // A null value becomes empty text, and other values are padded with one space on
                // each side.
                ivTileLabel.setText(value != null ? " " + value + " " : "");
                return ivTileLabel;
            } else if (column == 1) {
                final ChangeSensitive cs = (ChangeSensitive) ivSensitives.elementAt(row);
                // Non-applicable rows show the gray label and skip every check below.
                if (cs.isNonApplicable()) {
                    return ivNALabel;
                }
                // A supplied extra label replaces the value label; when it is null the value label
                // is filled with this row's value.
                JLabel lab = (cs instanceof CSLabelLieferant) ? ((CSLabelLieferant) cs).getExtraLabel() : null;
                if (lab != null) {
                    resLabel = lab;
                } else {
                    ivValueLabel.setText(value != null ? " " + value + " " : "");
                    ivValueLabel.setFont(FontManager.getFont(VALUE_FONT_TAG));
                    ivValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
                    ivValueLabel.setBorder(null);
                }

                resLabel.setForeground(Color.black);
                resLabel.setOpaque(false);
                // Colour sensitives are shown as a swatch of their colour value. The 5-pixel side
                // borders signal pressed, enabled or disabled state in place of the background
                // colour.
                if (cs instanceof CSColor) {
                    CSColor cb = (CSColor) cs;
                    if (cs.isActive()) {
                        ivColorTestLabel.setBorder(row == ivAktSel ? SELECTED_BORDER : ENABLED_BORDER);
                    } else {
                        ivColorTestLabel.setBorder(DISABLED_BORDER);
                    }
                    ivColorTestLabel.setBackground(cb.getValue());
                    return ivColorTestLabel;
                } else if (cs.isActive()) {
                    // Priority for active rows is changed colours first, then the pressed colour,
                    // then the enabled yellow. Inactive rows stay transparent with black text.
                    if (cs.didYouChange()) {
                        resLabel.setForeground(UIDef.CHANGED_FOREGROUND);
                        resLabel.setBackground(UIDef.CHANGED_BACKGROUND);
                    } else if (row == ivAktSel) {
                        resLabel.setBackground(UIDef.SELECTED_BACKGROUND);
                    } else {
                        resLabel.setBackground(ENABLED_COLOR);
                    }
                    resLabel.setOpaque(true);
                }

                // Status -2, -1 and -4 replace the value text with a centred, localised marker in
                // the small font. This runs after the colouring, so the background is kept; any
                // other status keeps the value text.
                if (cs.getStatus() == -2) {
                    resLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    resLabel.setFont(FontManager.getFont(NOTSET_FONT_TAG));
                    resLabel.setText(" - " + Babel.get("MULTIPLE") + " - ");
                }

                else if (cs.getStatus() == -1) {
                    resLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    resLabel.setFont(FontManager.getFont(NOTSET_FONT_TAG));
                    resLabel.setText(" - " + Babel.get("NOTSET") + " - ");
                } else if (cs.getStatus() == -4) {
                    resLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    resLabel.setFont(FontManager.getFont(NOTSET_FONT_TAG));
                    resLabel.setText(" - " + Babel.get("IRRELEVANT") + " - ");
                }

            }
        }
        // For a row outside the list, the value label is returned as it was left by the last call.
        return resLabel;
    }
}
