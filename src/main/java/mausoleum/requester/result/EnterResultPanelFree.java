/*
 * Result panel for free-text experiments: a word-wrapping text area in a scroll pane fills the
 * panel inside a small margin, and the trimmed text is the result.
 */
package mausoleum.requester.result;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mausoleum.experiment.Experiment;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class EnterResultPanelFree extends EnterResultPanel {

  private static final long serialVersionUID = 1;
  private static final int RAND = UIDef.getScaled(6);

  // ----------------------------------------------------------------------------------
  private JTextArea ivTextArea = new JTextArea();
  private JScrollPane ivScrollPane = new JScrollPane(ivTextArea);

  // ==================================================================================
  public EnterResultPanelFree() {
    super();
    setLayout(new SimpleLayoutManager() {
      public void layoutContainer(Container parent) {
        Dimension d = parent.getSize();
        ivScrollPane.setBounds(RAND, RAND, d.width - 2*RAND, d.height - 2*RAND);
      }
    });
    ivTextArea.setLineWrap(true);
    ivTextArea.setWrapStyleWord(true);
    int aa = UIDef.getScaled(4); 
    ivTextArea.setMargin(new Insets(aa, aa, aa, aa));
    ivTextArea.setFont(FontManager.getFont("SSB12"));
    add(ivScrollPane);
  }

  protected void adaptToExperiment(Experiment expi)  {
    // Cleared because the shared instance would otherwise still show the previous dialog's text.
    ivTextArea.setText("");
  }

  protected Object getResult() {
    // Never null, so an empty field skips the no-value check and goes straight to isResultOK.
    return ivTextArea.getText().trim();
  }

  protected boolean isResultOK(Object res) {
   // Blank or whitespace-only text is rejected, which makes AddResultRequester show the
   // invalid-value alert.
   if (res != null && res instanceof String) {
     if (((String)res).trim().length() != 0) {
       return true;
     }
   }
   return false;
  }

}
