/*
 * Supplies one shared result-entry panel per experiment type. A static map, filled at class load,
 * holds a single instance for each EXP_TYPE from 1 to 8. getPanelForExperiment picks that
 * instance, lets it adapt to the experiment, and records it as the current panel that
 * getResultFromPanel reads. Because every dialog reuses these instances, each subclass resets its
 * state in adaptToExperiment.
 */
package mausoleum.requester.result;

import java.util.HashMap;

import javax.swing.JPanel;

import mausoleum.experiment.Experiment;

/**Basis der Panels zur Eingabe eines Ergebnisses.
 */
public abstract class EnterResultPanel extends JPanel {
  
  private static final long serialVersionUID = 1486864151538L;
  private static final HashMap PANELS = new HashMap();

  // ----------------------------------------------------------------------------------

  // Panels nach Experiment-Typ (EXP_TYPE)
  static {
    PANELS.put(new Integer(1), new EnterResultPanelBoolean());
    PANELS.put(new Integer(4), new EnterResultPanelChoice());
    PANELS.put(new Integer(5), new EnterResultPanelFree());
    PANELS.put(new Integer(6), new EnterResultPanelImage());
    PANELS.put(new Integer(2), new EnterResultPanelInteger());
    PANELS.put(new Integer(3), new EnterResultPanelDouble());
    PANELS.put(new Integer(7), new EnterResultPanelGPS());
    PANELS.put(new Integer(8), new EnterResultPanelEmpty());
}

  /**Das richtige Panel für das Expi suchen.
   *
   * @param expi Experiment
   * @return EnterResultPanel
   */
  public static EnterResultPanel getPanelForExperiment(Experiment expi)  {
    // An unknown type yields null and also clears the current panel, so getResultFromPanel then
    // returns null.
    Integer key = new Integer(expi.getInt("EXP_TYPE"));
    cvActPanel = (EnterResultPanel) PANELS.get(key);
    if (cvActPanel != null) {
      cvActPanel.adaptToExperiment(expi);
    }
    return cvActPanel;
  }

  /**
   * @return Object
   */
  public static Object getResultFromPanel() {
    return cvActPanel != null ? cvActPanel.getResult() : null;
  }
 
  // ==================================================================================
  
  private static EnterResultPanel cvActPanel = null;

  // ----------------------------------------------------------------------------------

  protected abstract void adaptToExperiment(Experiment expi); 
  /**
   * Decides whether a non-null value may be stored; AddResultRequester shows an alert before
   * keeping a rejected one.
   */
  protected abstract boolean isResultOK(Object result);
  protected abstract Object getResult();
  
  public EnterResultPanel() {
    super();
    setOpaque(false);
  }
  
  /** Diese Methode kann überschrieben werden, damit ein leeres Ergebnis erlaubt ist.
   * @return false
   */
  public boolean isEmptyResultOK() {
    return false;
  }
}
