/*
 * Result panel for experiments that record no value: it shows nothing, always returns null and
 * allows that empty result, so AddResultRequester stores results with a null value.
 */
package mausoleum.requester.result;

import java.awt.Container;

import mausoleum.experiment.Experiment;

/**Anzeige für ein leeres EnterResultPanel.
 */
public class EnterResultPanelEmpty extends EnterResultPanel {

  private static final long serialVersionUID = 1L;

  public EnterResultPanelEmpty() {
    super();
    setLayout(null);
  }

  protected void adaptToExperiment(Experiment expi)  {
    // Kein Ergebnis für dieses Expi
  }

  protected Object getResult() {
    return null;
  }

  protected boolean isResultOK(Object result) {
    return true;
  }

  public boolean isEmptyResultOK() {
    return true;
  }

  public void layoutContainer(Container arg0) {
    // do nothing
  }
  
}
