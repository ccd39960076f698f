/*
 * Asks whether to go dormant while a background thread counts down from 120 seconds, updating the
 * counter label once per second. If the countdown reaches zero while the dialog is still open, the
 * thread calls OKPressed, so giving no answer counts as agreeing. dispose stops the thread from
 * updating the label or pressing OK afterwards.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.util.Babel;

import javax.swing.JLabel;

import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FontManager;
import mausoleum.requester.BasicRequester;

public class DormantRequester extends BasicRequester
{
  private static final long serialVersionUID = 1123L;

  private static final int BREITE = 500;
  private static final int HOEHE = 400;
  private static final int RAND = 10;
  private static final int INNER_BREITE = BREITE-2*RAND;

  private static final int BUT_HEIGHT = 30;
  private static final int MAX_SEKUNDEN = 120;

  private final JLabel ivZaehler = new JLabel();

  private boolean ivShouldRun = true;

  public DormantRequester()
  {
    super(Inspector.getInspector(), BREITE, HOEHE);

    int y = RAND;
    TextWrapComponent twc = new TextWrapComponent(Babel.get("DORMANT_ALERT"), FontManager.getFont("SSB16"));
    twc.setOrientation(1112);
    twc.setSize(INNER_BREITE, 100);
    twc.generateElements();
    int h = twc.getNecessaryHeight() + 25;
    addAndApplyBounds(twc, RAND, y, INNER_BREITE, h);
    y += h + RAND;

    y += RAND;
    JLabel label = new JLabel(Babel.get("REMAINING_TIME"));
    label.setFont(FontManager.getFont("SSB14"));
    label.setHorizontalAlignment(JLabel.CENTER);
    addAndApplyBounds(label, RAND, y, INNER_BREITE, 16);

    y += 26;
    ivZaehler.setText("" + MAX_SEKUNDEN + " s");
    ivZaehler.setFont(FontManager.getFont("SSB24"));
    ivZaehler.setHorizontalAlignment(JLabel.CENTER);
    addAndApplyBounds(ivZaehler, RAND, y, INNER_BREITE, 28);

    y += 40;

    // With INNER_BREITE 480 and RAND 10, lbw = (480-10)/2 = 235 and rbw = 470 - 235 = 235; rbw
    // absorbs any odd remainder.
    int lbw = (INNER_BREITE - RAND) / 2;
    int rbw = (INNER_BREITE -1*RAND) - lbw;
    applyBounds(ivOkButton, RAND, y, lbw, BUT_HEIGHT);
    applyBounds(ivNoButton, RAND + lbw + RAND, y, rbw, BUT_HEIGHT);

    y += BUT_HEIGHT + RAND;

    // The final height comes from the accumulated y, not from HOEHE.
    setInnerSize(BREITE, y);

    new Thread(new Runnable()
    {
      public void run()
      {
        int z = MAX_SEKUNDEN;
        while(ivShouldRun && z > 0)
        {
          try { Thread.sleep(1000); } catch(Exception ex) {}
          if(ivShouldRun)
          {
            ivZaehler.setText("" + --z + " s");
          }
        }
        if(ivShouldRun) OKPressed();
      }
    }).start();

    setVisible(true);
  }

  @Override
  public void dispose()
  {
    // Clearing the flag ends the countdown loop within one second and stops it from calling
    // OKPressed.
    ivShouldRun = false;
    super.dispose();
  }
}
