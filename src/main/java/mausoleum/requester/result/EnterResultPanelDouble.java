/*
 * Result panel for numeric experiments: a scrollbar and a text field show the same double, and
 * editing either one updates the other. adaptToExperiment takes the lower and upper limits from
 * EXP_POSV and starts at their midpoint. Two flags keep the listeners from bouncing updates back
 * and forth. getResult reads the text field, and isResultOK accepts only values within the limits.
 */
package mausoleum.requester.result;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.experiment.Experiment;
import mausoleum.gui.DoubleScrollBar;
import mausoleum.gui.KomfortTextField;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.documents.DoubleDocument;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class EnterResultPanelDouble extends EnterResultPanel {

  private static final long serialVersionUID = 1;
  private static final int SCROLL_WIDTH = UIDef.getScaled(180);
  private static final int FIELD_WIDTH = UIDef.getScaled(120);
  private static final int FIELD_HEIGHT = UIDef.getScaled(30);

  // ----------------------------------------------------------------------------------
  public DoubleScrollBar ivScrollBar = new DoubleScrollBar(0);
  private KomfortTextField ivDoubleField = new KomfortTextField();
  private double ivLowerLimit;
  private double ivUpperLimit;
  private double ivValue;
  /**
   * Holds the last integer scrollbar position handled, so adjustment events without a real
   * position change are ignored.
   */
  private int ivLastScrollerVal = -1;
  /**
   * Each flag is cleared only while the opposite listener writes into its control, and is set
   * again afterwards even when that write throws.
   */
  private boolean ivScrollerReacts = true;
  private boolean ivFieldReacts = true;
  /** Soll der Scroller die ganze Breite des Panels nutzen.
   */
  public boolean ivUseFullSpace = false;

  // ==================================================================================
  public EnterResultPanelDouble() {
    super();
    setLayout(new SimpleLayoutManager() {
      public void layoutContainer(Container parent) {
        Dimension d = parent.getSize();
        // Controls are never taller than the panel. Example: a panel 400 wide with gesw of 310
        // gives x = 45, centring the pair.
        int fh = d.height < FIELD_HEIGHT ? d.height : FIELD_HEIGHT;
        int y = (d.height - fh)/2;
        // With ivUseFullSpace the scrollbar takes all the width left beside the field and gap, so
        // gesw equals the panel width and x becomes 0.
        int scrollWidth = ivUseFullSpace ? d.width - FIELD_WIDTH - UIDef.INNER_RAND : SCROLL_WIDTH;
        int gesw = scrollWidth + UIDef.INNER_RAND + FIELD_WIDTH;
        int x = (d.width - gesw)/2;
        ivScrollBar.setBounds(x, y, scrollWidth, fh);
        ivDoubleField.setBounds(x + scrollWidth + UIDef.INNER_RAND, y, FIELD_WIDTH, fh);
      }
    });

    // scroller listener schreiben
    ivScrollBar.addAdjustmentListener(new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        if (ivScrollerReacts) {
          // nur wirklich Wertänderungen verarbeiten.
          int sval = ivScrollBar.getValue();
          if (sval != ivLastScrollerVal) {
            // Updating der Maske -- Text ins Textfeld schreiben
            ivFieldReacts = false; // Textfeld-Listener nicht reagieren lassen.
            try {
              ivLastScrollerVal = sval;
              double newVal = ivScrollBar.getDoubleValue();
              if (newVal != ivValue) {
                ivValue = newVal;
                ivDoubleField.setText(ivScrollBar.getDoubleString(ivValue));
              }
            } catch (Exception e1) {} //NOPMD
            ivFieldReacts = true;
          }
        }
      }
    });
    add(ivScrollBar);

    // -------------------------------
    // Textfeld

    // listener installieren
    ivDoubleField.addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent arg0) {
        if (ivFieldReacts) {
          ivScrollerReacts = false;
          try {
            // Text that does not parse yields NaN and leaves both the value and the scrollbar
            // unchanged, so a partly typed number does not move the scrollbar.
            double val = ivDoubleField.getDouble(Double.NaN);
            if ( ! (Double.isNaN(val) || val == ivValue)) {
              try {
                // neuen Wert setzen
                ivValue = val;
                ivScrollBar.setDoubleValue(ivValue);
                ivLastScrollerVal = ivScrollBar.getValue();
              } catch (Exception e) {} //NOPMD
            }
          } catch (Exception e) {} //NOPMD
          ivScrollerReacts = true;
        }
      }

    });
    ivDoubleField.setHorizontalAlignment(SwingConstants.RIGHT);
    ivDoubleField.setFont(FontManager.getFont("SSB12"));
    ivDoubleField.setDocument(new DoubleDocument(ivDoubleField));
    add(ivDoubleField);
  }

  protected void adaptToExperiment(Experiment expi) {
    // Im EXP_POSV zwei Double
    Object[] posValues = (Object[])expi.get("EXP_POSV");
    // Limits are set only when the array has exactly two entries; otherwise the shared panel keeps
    // the previous experiment's limits and value.
    if (posValues != null && posValues.length == 2) {
      setLimits(((Double)posValues[0]).doubleValue(), ((Double)posValues[1]).doubleValue(), Double.NaN);
    }
  }

  /**
   * Updates both controls with the listeners active; the caret listener then changes nothing when
   * the written text parses back to ivValue.
   */
  public void setValue(double newVal) {
    ivValue = newVal;
    ivDoubleField.setText(ivScrollBar.getDoubleString(ivValue));
    // scroller setzen
    ivScrollBar.setDoubleValue(ivValue);
    ivLastScrollerVal = ivScrollBar.getValue();
  }
  
  public void setLimits(double lower, double upper, double val) {
    ivLowerLimit = lower;
    ivUpperLimit = upper;
    // setze die Grenzen des Scrollers
    ivScrollBar.setDoubleLimits(ivLowerLimit, ivUpperLimit);
    // ent. val oder den Mittelwert setzen
    ivScrollBar.setDoubleValue((ivLowerLimit+ivUpperLimit)/2);
    // Example: limits 0 and 10 with val NaN put the scrollbar at 5, and ivValue becomes whatever
    // double the scrollbar reports for that position.
    if ( ! Double.isNaN(val)) {
      ivScrollBar.setDoubleValue(val);
      ivValue = val;
      ivDoubleField.setText(ivScrollBar.getDoubleString(ivValue));
      ivLastScrollerVal = ivScrollBar.getValue();
    } else {
      ivValue = ivScrollBar.getDoubleValue();
      ivDoubleField.setText(ivScrollBar.getDoubleString(ivValue));
    }
  }

  protected boolean isResultOK(Object result) {
    if (result != null && result instanceof Double) {
      Double dbl = (Double)result;
      double d = dbl.doubleValue();
      // Both limits are inclusive and NaN is rejected: with limits 0 and 10, 10.0 passes, while
      // 10.5 leads to the invalid-value alert.
      if ( ! Double.isNaN(d) && d >= ivLowerLimit && d <= ivUpperLimit) {
        return true;
      }
    }
    return false;
  }

  public Object getResult() {
    // Empty or unparsable text gives null, which AddResultRequester answers with the no-value
    // alert.
    double strdbl = ivDoubleField.getDouble(Double.NaN);
    if ( ! Double.isNaN(strdbl)) {
      return new Double(strdbl);
    }
    return null;
  }
  
}
