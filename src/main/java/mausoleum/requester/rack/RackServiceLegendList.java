/*
 * Fills a one-column Swing list with legend entries and draws them itself: each entry is an
 * Object[] pair of a Color and a text, shown as a color swatch beside a label. adapt takes the
 * pairs from the second and third elements of a graphics-info array, or from the color mode's
 * default legend when either is missing. It then replaces the list data and refreshes the
 * surrounding scroll pane. The renderer reuses one panel and two labels for every row, so each
 * call sets every property it uses again.
 */
package mausoleum.requester.rack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import mausoleum.cage.colors.CageColorManager;
import mausoleum.cage.colors.ColorMode;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

/**
 * Legende der Service-Rackansicht: je Farbe ein Farbfeld und der zugehoerige Text.
 * Die Eintraege kommen aus dem Ergebnis von Rack.getGraphicsInfo (Index 1: Farben, Index 2:
 * Texte); liefert der Farbmodus dort keine Legende, wird seine Standardlegende gezeigt.
 */
public class RackServiceLegendList extends JList implements ListCellRenderer {
  private static final long serialVersionUID = 11235L;

  /**
   * Wraps this list; adapt revalidates and repaints it after the data changes.
   */
  public final JScrollPane ivScrollPane;

  private final JPanel ivCell = new JPanel(new BorderLayout(UIDef.INNER_RAND, 0));
  private final JLabel ivColorLabel = new JLabel();
  private final JLabel ivTextLabel = new JLabel();

  public RackServiceLegendList() {
    super(new Vector());
    setCellRenderer(this);
    ivColorLabel.setOpaque(true);
    ivColorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
    // Spaces give the swatch label a width; an empty label would have no size, and its background
    // color would not show.
    ivColorLabel.setText("      ");
    ivCell.setOpaque(true);
    ivCell.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    ivCell.add("West", ivColorLabel);
    ivCell.add("Center", ivTextLabel);
    ivScrollPane = new JScrollPane(this);
  }

  /**
   * @param mode        der Farbmodus der Darstellung
   * @param masterArray Ergebnis von Rack.getGraphicsInfo oder null
   */
  public void adapt(int mode, Object[] masterArray) {
    Vector entries = new Vector();
    Object[] colors = null;
    Object[] texts = null;
    // A null array, or one with fewer than three elements, falls through to the default legend of
    // the mode.
    if (masterArray != null && masterArray.length > 2) {
      colors = (Object[])masterArray[1];
      texts = (Object[])masterArray[2];
    }
    if (colors == null || texts == null) {
      ColorMode cmode = CageColorManager.getColorMode(mode);
      if (cmode != null) {
        colors = cmode.getColorsForDefaultLegend();
        texts = cmode.getStringsForDefaultLegend();
      }
    }
    // Pairs are built up to the shorter of the two arrays, so extra colors or texts are dropped: 4
    // colors and 3 texts give 3 entries. If the mode yields no ColorMode, the list becomes empty.
    if (colors != null && texts != null)
      for (int i = 0; i < colors.length && i < texts.length; i++)
        entries.add(new Object[] {colors[i], texts[i]});
    setListData(entries);
    ivScrollPane.revalidate();
    ivScrollPane.repaint();
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    Object[] entry = (Object[])value;
    ivColorLabel.setBackground((Color)entry[0]);
    // A null text shows as empty. Text with newlines is wrapped in HTML below so the label breaks
    // the lines. The & is escaped before the < so the &lt; made from < is not escaped a second
    // time.
    String text = entry[1] == null ? "" : entry[1].toString();
    // Legend texts join several lines with newlines.
    if (text.indexOf('\n') != -1)
      text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
    ivTextLabel.setText(text);
    ivTextLabel.setFont(FontManager.getFont("SSP11"));
    // Selected rows take the UI's highlight color, others white; the cell panel is opaque, so the
    // color fills the whole row.
    ivCell.setBackground(isSelected ? UIDef.NEW_BACKGROUND : Color.white);
    return ivCell;
  }
}
