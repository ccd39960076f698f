/*
 * A single shared progress window, sitting on a hidden owner frame, that static methods update
 * during start-up. Every call writes message text, the server-version flag or progress fractions
 * into the one InfoPanel held by INSTANCE, then has the panel prepare, repaint or show itself.
 * reinit swaps in a fresh window and carries the panel state over only when the old one was on
 * screen.
 */
package mausoleum.requester;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JFrame;

import mausoleum.helper.WindowUtils;

public class InitializationProgress extends Window {

  private static final long serialVersionUID = 1L;

  /**
   * Owner for every instance, since a java.awt.Window needs one; this class only passes it to the
   * constructor.
   */
  private static final JFrame OPFER = new JFrame();

  /**
   * The one window all static methods act on; reinit replaces it, so no caller should keep its own
   * reference.
   */
  private static InitializationProgress INSTANCE = new InitializationProgress();

  private final InfoPanel ivInfoPanel = new InfoPanel();

  public static void reinit() {
    // State is read before the old window is hidden and replaced, because the new instance starts
    // with a fresh InfoPanel; a hidden window comes back with default panel values.
    boolean wasVisible = INSTANCE != null && INSTANCE.isVisible();
    boolean withServerVersion = INSTANCE != null && INSTANCE.ivInfoPanel.ivWithServerVersion;
    String string = INSTANCE != null ? INSTANCE.ivInfoPanel.ivString : null;
    String wasString = INSTANCE != null ? INSTANCE.ivInfoPanel.ivWasString : null;
    double percentage = INSTANCE != null ? INSTANCE.ivInfoPanel.ivPercentage : 0;
    double subPercentage = INSTANCE != null ? INSTANCE.ivInfoPanel.ivSubPercentage : 0;
    if (wasVisible)
      dismiss();
    INSTANCE = new InitializationProgress();
    if (wasVisible) {
      INSTANCE.ivInfoPanel.ivWithServerVersion = withServerVersion;
      INSTANCE.ivInfoPanel.ivString = string;
      INSTANCE.ivInfoPanel.ivWasString = wasString;
      INSTANCE.ivInfoPanel.ivPercentage = percentage;
      INSTANCE.ivInfoPanel.ivSubPercentage = subPercentage;
      // prepare runs after all five fields are copied, so the panel works from the restored values
      // before it appears.
      INSTANCE.ivInfoPanel.prepare();
      appear();
    }
  }

  public static void showUp(final String meldung, final boolean mitServerVersion) {
    INSTANCE.ivInfoPanel.ivWithServerVersion = mitServerVersion;
    INSTANCE.ivInfoPanel.ivString = meldung;
    INSTANCE.ivInfoPanel.prepare();
    INSTANCE.setVisible(true);
  }

  public static void dismiss() {
    INSTANCE.setVisible(false);
  }

  public static void appear() {
    INSTANCE.toFront();
    INSTANCE.setVisible(true);
  }

  public static void setMainMessage(final String s) {
    // Keeps whatever server-version flag the panel already has.
    setMainMessage(s, INSTANCE.ivInfoPanel.ivWithServerVersion);
  }

  public static void setMainMessage(final String s, final boolean mitServerVersion) {
    INSTANCE.ivInfoPanel.ivString = s;
    INSTANCE.ivInfoPanel.ivWithServerVersion = mitServerVersion;
    INSTANCE.ivInfoPanel.prepare();
    INSTANCE.repaint();
  }

  public static void setMessage(final String s, final int ist, final int soll) {
    // Progress is ist/soll as a fraction, e.g. 3 of 12 gives 0.25; a zero in either stays 0, so
    // soll 0 never divides. The sub-fraction is always 0 here.
    double perc = 0;
    if (ist != 0 && soll != 0) {
      perc = (ist) / (double) soll;
    }
    INSTANCE.ivInfoPanel.setText(s, perc, 0);
  }

  public static void setMessage(final String s, final int ist, final int soll, final int ist2,
      final int soll2) {
    double perc = 0;
    if (ist != 0 && soll != 0) {
      perc = (ist) / (double) soll;
    }
    double perc2 = 0;
    // The second pair works the same way, e.g. 1 of 4 gives a sub-fraction of 0.25.
    if (ist2 != 0 && soll2 != 0) {
      perc2 = (ist2) / (double) soll2;
    }
    INSTANCE.ivInfoPanel.setText(s, perc, perc2);
  }

  private InitializationProgress() {
    super(OPFER);
    setLayout(new BorderLayout());
    add("Center", ivInfoPanel);
    // The window is sized from the panel's BREITE and HOEHE and centred on screen.
    WindowUtils.setSizeAndCenterOnScreen(this, ivInfoPanel.BREITE, ivInfoPanel.HOEHE);
  }

}
