/*
 * Shows a small dialog that copies a table model's contents to the clipboard as tab-separated
 * text, optionally together with an HTML table that carries each cell's colours, bold or italic
 * font and alignment. The constructor keeps the model, the cell renderer and the caller's selected
 * row indices, and lays out a Copy button, a cancel button, an all-rows or selected-rows choice
 * and a format check box. Pressing Copy runs copy(), which asks the renderer for every cell's
 * component and reads its text and style from it. It then passes both strings to
 * ClipboardObject.manageCopy and disposes the dialog.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.gui.ColorManager;
import mausoleum.gui.MGButton;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.HTMLEncoder;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.ui.UIDef;

public class CopyRequester
        extends BasicRequester {

    /**
     * Version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Größe
     */
    private static final int BUT_WIDTH = UIDef.getScaled(150);

    /**
     * Width of the left column holding the radio buttons and the check box; the buttons sit to its
     * right.
     */
    private static final int LP_WIDTH = UIDef.getScaled(180);

    /**
     * Left margin, the left column and one more margin, so the buttons start right after the gap
     * between the two columns.
     */
    private static final int BUT_X_START = 2 * UIDef.RAND + LP_WIDTH;

    /**
     * Three margins (left, between the columns, right) plus both column widths.
     */
    private static final int BREITE = 3 * UIDef.RAND + LP_WIDTH + BUT_WIDTH;

    /**
     * Three button heights with two inner gaps between them and a margin above and below.
     */
    private static final int HOEHE = 3 * UIDef.BUT_HEIGHT + 2 * UIDef.INNER_RAND + 2 * UIDef.RAND;

    // Statics für HTML-Generierung
    private static final String HTML_PRE = "<html>\r\n" +
                                           "<body>\r\n" +
                                           "<table border=\"1\">\r\n";

    private static final String HTML_POST = "</table>\r\n" +
                                            "</body>\r\n" +
                                            "</html>\r\n";

    private static final String HTML_ROW_START = "\t<tr>\r\n";

    private static final String HTML_ROW_END = "\t</tr>\r\n";

    /**
     * Left open without '>' so copy() can insert the style attribute from getStyle before
     * appending HTML_CLOSER.
     */
    private static final String HTML_CELL_START_OPEN = "\t\t<td";     // hier muss der Schliesser noch ran

    private static final String HTML_CLOSER = ">";

    private static final String HTML_CELL_START = "\t\t<td>";

    private static final String HTML_CELL_END = "</td>\r\n";

    /**
     * Used whenever the renderer yields no usable component, so every HTML row keeps one cell per
     * column.
     */
    private static final String HTML_EMPTY_CELL = "\t\t<td></td>\r\n";

    /**
     * A tab follows every plain-text cell, the last one included, so each text line ends in a tab
     * before the newline.
     */
    private static final String COL_SEP = "\t";

    private static final String LIN_SEP = "\n";

    private TableModel ivTableModel = null;

    private TableCellRenderer ivRenderer = null;

    /**
     * Matched against the model's row numbers exactly as given; a null or empty array disables the
     * selected-rows option.
     */
    private int[] ivSelectedRows = null;

    /**
     * Preselected, so copying without touching the choice takes every row.
     */
    private JRadioButton ivAllButton = new JRadioButton(Babel.get("COPY_DISPLAYED"), true);

    private JRadioButton ivSelButton = new JRadioButton(Babel.get("COPY_SELECTED"), false);

    private JCheckBox ivFormatBox = new JCheckBox(Babel.get("COPY_WITH_FORMAT"), false);

    /**
     * Konstruktor
     *
     * @param sender Mein Sender
     */
    public CopyRequester(Frame sender, TableModel tableModel,
                         TableCellRenderer cellRenderer, int[] selectedRows) {

        super(sender, BREITE, HOEHE);
        ivTableModel = tableModel;
        ivRenderer = cellRenderer;
        ivSelectedRows = selectedRows;

        // This label is passed as is, while the other texts go through Babel.
        MGButton but = MGButton.getRequesterButton("Copy");

        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                copy();
            }
        });

        addAndApplyBounds(but, BUT_X_START, UIDef.RAND, BUT_WIDTH, UIDef.BUT_HEIGHT);
        but = MGButton.getRequesterButton(Babel.get("NO"));

        but.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // Cancelling only disposes, which also drops the model references.
                dispose();
            }
        });

        addAndApplyBounds(but, BUT_X_START, UIDef.RAND + UIDef.BUT_HEIGHT + UIDef.INNER_RAND, BUT_WIDTH, UIDef.BUT_HEIGHT);
        ivAllButton.setOpaque(false);
        ivAllButton.setFocusPainted(false);
        addAndApplyBounds(ivAllButton, UIDef.RAND, UIDef.RAND, LP_WIDTH, UIDef.getScaled(20));
        ivSelButton.setOpaque(false);
        ivSelButton.setFocusPainted(false);

        // With nothing selected the option cannot be chosen; copy() additionally treats a null
        // array as all rows.
        if (ivSelectedRows == null || ivSelectedRows.length == 0) {
            ivSelButton.setEnabled(false);
        }

        addAndApplyBounds(ivSelButton, UIDef.RAND, UIDef.RAND + UIDef.getScaled(24), LP_WIDTH, UIDef.getScaled(20));

        ivFormatBox.setOpaque(false);
        ivFormatBox.setFocusPainted(false);
        addAndApplyBounds(ivFormatBox, UIDef.RAND, UIDef.RAND + UIDef.getScaled(50), LP_WIDTH, UIDef.getScaled(20));

        // The group makes the two radio buttons mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(ivAllButton);
        bg.add(ivSelButton);
    }

    @Override
    public void dispose() {
        // The references are cleared before the window is released, so the dialog does not keep
        // the model, renderer or selection alive after it closes.
        ivTableModel = null;
        ivRenderer = null;
        ivSelectedRows = null;
        super.dispose();
    }

    /**
     * Returns false unconditionally.
     */
    public boolean okAndNoWanted() {
        return false;
    }

    /**
     * void copy()
     * Führt das Kopieren durch
     */
    private void copy() {
        boolean onlySelecteds = ivSelButton.isSelected();
        boolean withFormat = ivFormatBox.isSelected();
        // The HTML builder exists only in format mode, and every later access to it is guarded by
        // withFormat.
        StringBuilder msb = withFormat
                            ? new StringBuilder(3000) : null;
        StringBuilder xsb = new StringBuilder(3000);

        if (withFormat) {
            msb.append(HTML_PRE);
        }

        int columnCount = ivTableModel.getColumnCount();

        if (withFormat) {
            // Column Names
            msb.append(HTML_ROW_START);

            for (int i = 0; i < columnCount; i++) {
                msb.append(HTML_CELL_START).append(ivTableModel.getColumnName(i)).append(HTML_CELL_END);
            }

            msb.append(HTML_ROW_END);
        }

        // The plain-text header row holds the model's column names, each followed by a tab.
        for (int i = 0; i < columnCount; i++) {
            xsb.append(ivTableModel.getColumnName(i)).append(COL_SEP);
        }

        xsb.append(LIN_SEP);

        Vector altSel = null;

        // For a MausoleumTableModel its own selection list is copied and emptied while the cells
        // are rendered, and refilled after the loop, so the renderer sees the model with no
        // selected rows.
        if (ivTableModel instanceof MausoleumTableModel) {
            MausoleumTableModel mtm = (MausoleumTableModel)ivTableModel;
            altSel = new Vector<>(mtm.ivSelectedRows);
            mtm.ivSelectedRows.clear();
        }

        // An exception from any cell ends the loop silently; what was built until then is still
        // copied, and the selection restore below still runs.
        try {
            int rc = ivTableModel.getRowCount();

            for (int y = 0; y < rc; y++) {
                // A row is taken in all-rows mode, when no selection array exists, or when its
                // index is in the array; with selection {2, 5} and 6 rows, only rows 2 and 5 are
                // copied.
                if (!onlySelecteds || ivSelectedRows == null || ArrayHelper.findIndexInArray(y, ivSelectedRows) != -1) {
                    if (withFormat) {
                        msb.append(HTML_ROW_START);
                    }

                    for (int x = 0; x < columnCount; x++) {
                        // The renderer is called with a null table and with selected and focus
                        // both false, so any renderer used here has to cope with a null JTable.
                        Component comp = ivRenderer.getTableCellRendererComponent(null, ivTableModel.getValueAt(y, x), false, false, y, x);
                        boolean didit = false;

                        if (comp != null) {
                            if (comp instanceof JLabel) {
                                JLabel lab = (JLabel)comp;

                                if (withFormat) {
                                    msb.append(HTML_CELL_START_OPEN);
                                    msb.append(getStyle(lab.getBackground(), lab.getForeground(), lab.getFont(), lab.getHorizontalAlignment(), false));
                                    msb.append(HTML_CLOSER);

                                    // An icon wins over text: a label with both an icon and text
                                    // yields "x".
                                    if (lab.getIcon() != null) {
                                        msb.append("x");
                                    } else {
                                        if (lab.getText() != null) {
                                            msb.append(purifyString(lab.getText(), true));
                                        }
                                    }

                                    msb.append(HTML_CELL_END);
                                }

                                if (lab.getIcon() != null) {
                                    xsb.append("x");
                                } else {
                                    // Null or empty text adds nothing, but the tab below still
                                    // keeps the columns aligned.
                                    if (lab.getText() != null && lab.getText().length() != 0) {
                                        xsb.append(purifyString(lab.getText(), false));
                                    }
                                }

                                xsb.append(COL_SEP);
                                didit = true;
                            } else if (comp instanceof JPanel) {
                                if (withFormat) {
                                    msb.append(HTML_CELL_START_OPEN);
                                }

                                JPanel jp = (JPanel)comp;
                                Component[] arr = jp.getComponents();
                                boolean formatDa = false;

                                for (int i = 0; i < arr.length; i++) {
                                    if (arr[i] instanceof JLabel) {
                                        JLabel lab = (JLabel)arr[i];

                                        if (lab.getText() != null) {
                                            if (withFormat) {
                                                if (!formatDa) {
                                                    // style of the first label becomes the cell's style
                                                    msb.append(getStyle(lab.getBackground(), lab.getForeground(), lab.getFont(), lab.getHorizontalAlignment(),
                                                                        false));
                                                    msb.append(HTML_CLOSER);
                                                    formatDa = true;
                                                }

                                                msb.append(purifyString(lab.getText(), true)).append(" ");
                                            }

                                            xsb.append(purifyString(lab.getText(), false)).append(" ");
                                        }
                                    }
                                }

                                xsb.append(COL_SEP);

                                if (withFormat) {
                                    // If no child label had text, the tag is closed without a
                                    // style attribute.
                                    if (!formatDa) {
                                        msb.append(HTML_CLOSER);
                                    }

                                    msb.append(HTML_CELL_END);
                                }

                                didit = true;
                            }
                        }

                        // A null component or one that is neither a label nor a panel gives an
                        // empty cell in both outputs.
                        if (!didit) {
                            if (withFormat) {
                                msb.append(HTML_EMPTY_CELL);
                            }

                            xsb.append(COL_SEP);
                        }
                    }

                    if (withFormat) {
                        msb.append(HTML_ROW_END);
                    }

                    xsb.append(LIN_SEP);
                }
            }

            if (withFormat) {
                msb.append(HTML_POST);
            }
        } catch (Exception e) {}

        // The model's own selection list is restored from the saved copy.
        if (altSel != null && ivTableModel instanceof MausoleumTableModel) {
            MausoleumTableModel mtm = (MausoleumTableModel)ivTableModel;
            mtm.ivSelectedRows.addAll(altSel);
        }

        // Without format only the plain text is handed over, with null in place of the HTML.
        if (withFormat) {
            ClipboardObject.manageCopy(msb.toString(), xsb.toString());
        } else {
            ClipboardObject.manageCopy(null, xsb.toString());
        }

        // The dialog closes after each copy, whatever was copied.
        dispose();
    }

    /**
     * Builds an inline CSS style attribute from a label's look. Black foreground and left or
     * leading alignment add no rule, and the font must not be null. For example, a white
     * background, a red bold font and RIGHT alignment give `
     * style="background-color:#<white>;color:#<red>;font-weight:bold;text-align:right;"`, with
     * each colour written as ColorManager.getColorString renders it. copy() always passes nowrap
     * as false.
     */
    private static String getStyle(Color back, Color fore, Font f, int orientation, boolean nowrap) {
        StringBuilder msb = new StringBuilder();

        if (back != null) {
            msb.append("background-color:#").append(ColorManager.getColorString(back)).append(";");
        }

        if (fore != null && !Color.black.equals(fore)) {
            msb.append("color:#").append(ColorManager.getColorString(fore)).append(";");
        }

        if (f.isBold()) {
            msb.append("font-weight:bold;");
        }

        if (f.isItalic()) {
            msb.append("font-style:italic;");
        }

        switch (orientation) {
        case SwingConstants.CENTER:
            msb.append("text-align:center;");
            break;

        case SwingConstants.RIGHT:
            msb.append("text-align:right;");
            break;

        default:

        }

        if (nowrap) {
            msb.append("white-space:nowrap;");
        }

        // With no property at all an empty string is returned, so the td tag stays bare.
        return msb.length() != 0
                ? new StringBuffer(" style=\"").append(msb.toString()).append("\"").toString() : "";
    }

    /**
     * Null or blank strings come back unchanged. In HTML mode the text is encoded by HTMLEncoder.
     * In text mode it is wrapped in double quotes after its own double quotes become single ones,
     * so `say "hi"` turns into `"say 'hi'"`, which keeps tabs and newlines inside the text from
     * splitting cells.
     */
    private String purifyString(String s, boolean forHTML) {
        if (s != null && s.trim().length() != 0) {
            if (forHTML) {
                return HTMLEncoder.convertToHTML(s);
            }

            s = s.replaceAll("\u2642", "\u2642").replaceAll("\u2640", "\u2640");
            s = s.replaceAll("\"", "'");
            return new StringBuffer("\"").append(s).append("\"").toString();
        }

        return s;
    }
}
