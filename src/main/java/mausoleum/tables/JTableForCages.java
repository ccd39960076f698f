package mausoleum.tables;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.TableModel;

import mausoleum.cage.Cage;
import mausoleum.gui.CageCardToolTip;
import mausoleum.main.DefaultManager;

/**
 * JTable fuer Kaefigtabellen: zeigt auf Wunsch die Kaefigkarte als Tooltip.
 */
public class JTableForCages extends JTable {
  private static final long serialVersionUID = 3246781236L;

  /**
   * An array rather than a long, so Cage.hangleCageForTooltip can change the stored id. It starts
   * at -1.
   */
  private long[] ivLastCageID = {-1L};

  public JTableForCages(TableModel model) {
    super(model);
  }

  public JToolTip createToolTip() {
    // In mode 2 the shared card tooltip is used; the standard tooltip is returned when it cannot
    // be prepared.
    if (DefaultManager.getCageTooltipMode() == 2) {
      if (CageCardToolTip.INSTANCE.prepareToShow())
        return CageCardToolTip.INSTANCE;
    }
    return super.createToolTip();
  }

  public void setCageForTooltip(Cage c) {
    Cage.hangleCageForTooltip(c, ivLastCageID, this);
  }
}
