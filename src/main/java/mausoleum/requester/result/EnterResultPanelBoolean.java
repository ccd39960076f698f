/*
 * Result panel for yes/no experiments: a centred combo offers the two labels, and getResult turns
 * the selection into a Boolean.
 */
package mausoleum.requester.result;

import de.mellerel.netobjects.util.Babel;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComboBox;

import mausoleum.experiment.Experiment;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.ui.UIDef;

public class EnterResultPanelBoolean extends EnterResultPanel {
  
  private static final long serialVersionUID = 1;
	private static final int COMBO_WIDTH = UIDef.getScaled(100);
  private static final int COMBO_HEIGHT = UIDef.getScaled(30);

  // ----------------------------------------------------------------------------------
  private static String cvTrue = Babel.get("TRUE");
  private static String cvFalse = Babel.get("FALSE");
  /**
   * The combo and getResult share these same label strings, so the comparison in getResult matches
   * exactly what the combo holds.
   */
  private static String[] cvChoices = new String[] {cvTrue, cvFalse}; 
  private JComboBox ivComboBox = new JComboBox(cvChoices);

  // ==================================================================================
  public EnterResultPanelBoolean() {
    super();
    setLayout(new SimpleLayoutManager() {
      public void layoutContainer(Container parent) {
        Dimension d = parent.getSize();
        // Centres the fixed-size combo; in a panel smaller than the combo the offsets go negative
        // and the combo is clipped.
        int x = (d.width - COMBO_WIDTH)/2;
        int y = (d.height - COMBO_HEIGHT)/2;
        ivComboBox.setBounds(x, y, COMBO_WIDTH, COMBO_HEIGHT);
      }
    });
    add(ivComboBox);
  }

  /**
   * The shared instance is reset to the first label, so every new dialog starts at true.
   */
  protected void adaptToExperiment(Experiment expi) {
    // Den ersten Wert auswählen.
    ivComboBox.setSelectedIndex(0);
  }

  /**
   * Any selection other than the true label gives false.
   */
  protected Object getResult() {
    String s = (String)ivComboBox.getSelectedItem();
    if (s.equals(cvTrue)) {
      return new Boolean(true);
    }
    return new Boolean(false);
  }

  /**
   * Every Boolean is accepted, so this panel never triggers the invalid-value alert.
   */
  protected boolean isResultOK(Object result) {
    return true;
  }
  
}
