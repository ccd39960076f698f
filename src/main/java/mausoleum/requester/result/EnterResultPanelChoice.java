/*
 * Result panel for experiments with a fixed list of possible values: adaptToExperiment fills a
 * centred combo from the experiment's EXP_POSV array, and getResult returns the selected entry
 * unchanged.
 */
package mausoleum.requester.result;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComboBox;

import mausoleum.experiment.Experiment;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.ui.UIDef;

public class EnterResultPanelChoice extends EnterResultPanel {

  private static final long serialVersionUID = 1;
	private static final int COMBO_WIDTH = UIDef.getScaled(200);
  private static final int COMBO_HEIGHT = UIDef.getScaled(30);

  // ----------------------------------------------------------------------------------
  private JComboBox ivComboBox = new JComboBox();

  // ==================================================================================
  public EnterResultPanelChoice() {
    super();
    setLayout(new SimpleLayoutManager() {
      public void layoutContainer(Container parent) {
        Dimension d = parent.getSize();
        int x = (d.width - COMBO_WIDTH)/2;
        int y = (d.height - COMBO_HEIGHT)/2;
        ivComboBox.setBounds(x, y, COMBO_WIDTH, COMBO_HEIGHT);
      }
    });
    add(ivComboBox);
  }

  protected void adaptToExperiment(Experiment expi)  {
    // die Auswahlmöglichkeiten hier hinzufügen ...
    ivComboBox.removeAllItems();
    // The combo is emptied first because the shared panel still holds the previous experiment's
    // values. Without EXP_POSV the combo stays empty, getResult returns null, and
    // AddResultRequester shows the no-value alert.
    Object[] obi = (Object[])expi.get("EXP_POSV");
    if (obi != null) {
      for (int i=0; i<obi.length; i++) {
        ivComboBox.addItem(obi[i]);
      }
    }
    // Den ersten Wert auswählen.
    if (ivComboBox.getItemCount() > 0) {
      ivComboBox.setSelectedIndex(0);
    }
  }

  protected Object getResult() {
    return ivComboBox.getSelectedItem();
  }

  /**
   * Any selected entry is accepted; an empty combo is caught only by the null check in
   * AddResultRequester.
   */
  protected boolean isResultOK(Object result) {
    return true;
  }

}
