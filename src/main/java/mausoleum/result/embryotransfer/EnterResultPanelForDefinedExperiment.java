package mausoleum.result.embryotransfer;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import mausoleum.mouse.Mouse;

/**
 * Input panel for the result of one fixed experiment, shown in the
 * AddResultForDefinedExperimentRequester. The panel reports every change of its input to the
 * listener set by the requester, which then asks isOkAllowed().
 */
public abstract class EnterResultPanelForDefinedExperiment extends JPanel
{
  private static final long serialVersionUID = 1L;

  /**
   * Stays null until the requester sets it; until then fireChanged does nothing.
   */
  private ActionListener ivActionListener = null;

  public EnterResultPanelForDefinedExperiment(LayoutManager layout)
  {
    super(layout);
    setOpaque(false);
  }

  public void setActionListener(ActionListener al)
  {
    ivActionListener = al;
  }

  /**
   * To be called by the implementations whenever their input changed.
   */
  protected void fireChanged()
  {
    // The event has the panel as source and the command "CHANGED".
    if (ivActionListener != null)
      ivActionListener.actionPerformed(new ActionEvent(this, 0, "CHANGED"));
  }

  /**
   * Whether the input is complete enough to be stored.
   */
  public abstract boolean isOkAllowed();

  /**
   * The result value for the given day; null if there is none.
   */
  public abstract Object getResult(int date);

  /**
   * Day the calendar should start with; Integer.MIN_VALUE = no preference.
   */
  public int getPreferedDate()
  {
    // Subclasses override this to suggest a start day.
    return Integer.MIN_VALUE;
  }

  /**
   * Appends further command lines for the mouse that go with the result; none by default.
   */
  public void addAdditionalCommand(Mouse mouse, StringBuffer cmd, int date)
  {
  }

  /**
   * Releases what the panel holds when the dialog closes.
   */
  public void dispose()
  {
    // Afterwards fireChanged is a no-op; subclasses that override dispose should call it.
    ivActionListener = null;
  }
}
