/*
 * Maps a double range onto a scroll bar with 201 integer positions, 0 to MAX. setDoubleLimits must
 * run first: it fixes the limits, a snapping step from LogTrick and the number of decimals to
 * display. setDoubleValue scales a double down to a position, and getDoubleValue scales the
 * position back, snaps it to that step and clamps it to the limits. getDoubleString formats a
 * value with the decimal count that setDoubleLimits chose.
 */
package mausoleum.gui;

import javax.swing.JScrollBar;

import mausoleum.helper.LogTrick;
import mausoleum.helper.NumberFormatter;

public class DoubleScrollBar extends JScrollBar
{
  private static final long serialVersionUID = 9112324402127409091L;
  /**
   * Number of steps across the whole range; every conversion divides or multiplies by it.
   */
  private static int   MAX = 200;
  private double       ivUpperLimit;
  private double       ivLowerLimit;
  private double       ivDiff;
  private double       ivLogTrickSchritt;
  private int          ivAnzDec=0;

  public DoubleScrollBar(int orientation)
  {
    super(orientation);
  }

  public void setDoubleLimits(double min, double max)
  {
    // An extent of 1 with a maximum of MAX+1 lets the value run from 0 up to MAX inclusive.
    super.setValues(0,1,0,MAX+1);

    ivUpperLimit = max;
    ivLowerLimit = min;
    ivDiff = ivUpperLimit - ivLowerLimit;
    // The snapping step used by getDoubleValue is derived from the range and its 1/MAX share.
    ivLogTrickSchritt = LogTrick.getSchritt(ivDiff, ivDiff/MAX);
    ivAnzDec = LogTrick.getAnzDec(ivLogTrickSchritt);
    // For a positive lower limit, its own decimals can raise the count, so the bottom value is not
    // shown with too few digits.
    if(ivLowerLimit > 0)
    {
      int ad2 = LogTrick.getAnzDec(ivLowerLimit);
      if(ad2 > ivAnzDec)
        ivAnzDec = ad2;
    }
  }

  public void setDoubleValue(double val)
  {
    // Truncating scale to a position, e.g. limits 0..10 and val 2.5 give (200*2.5)/10 = 50.
    int ival = (int)((MAX * (val - ivLowerLimit))/ivDiff);
    super.setValue(ival);
  }

  public String getDoubleString(double val)
  {
    return NumberFormatter.formatNumberString(val,ivAnzDec);
  }

  public double getLowerLimit()
  {
    return ivLowerLimit;
  }

  public double getDoubleValue()
  {
    int ival = super.getValue();
    // The end positions return the exact limits, so snapping can never keep the user from reaching
    // them.
    if(ival == MAX)
      return ivUpperLimit;
    else
      if(ival == 0)
        return ivLowerLimit;
      else
      {

        double versuch = ivLowerLimit + (ival/(double)MAX)*ivDiff;
        // Truncates to a whole multiple of the step, e.g. with a step of 0.1 a raw 3.27 becomes
        // 3.2.
        double res = (int)(versuch / ivLogTrickSchritt);
        res = res * ivLogTrickSchritt;
        // Snapping can land just outside the range, so the result is clamped back into it.
        if(res < ivLowerLimit)
          res = ivLowerLimit;
        else if(res > ivUpperLimit)
          res = ivUpperLimit;

        return res;
      }
  }
}
