/*
 * Drives a shared on/off blink: one Swing timer firing every 300 ms flips a static flag and passes
 * it to the paint method of each registered BlinkConsumer. The timer runs only while at least one
 * consumer is registered, since adding the first one starts it and removing the last one stops it.
 */
package mausoleum.rack.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

public class RackBlinker implements ActionListener
{
  private static RackBlinker        cvInstance    = new RackBlinker();
  private static Timer              cvTimer       = new Timer(300, cvInstance);
  private static Vector             cvConsumers   = new Vector();
  private static boolean            cvDrawAll     = true;
  
  
  public static void addConsumer(BlinkConsumer bc)
  {
    if(cvConsumers.contains(bc) == false)
    {
      if(cvConsumers.isEmpty())
      {
        // The flag is reset to true on each start, so the first tick after a restart paints with
        // false, and ticks then alternate.
        cvDrawAll = true;
        cvTimer.setRepeats(true);
        cvTimer.start();        
      }
      cvConsumers.addElement(bc);        
    }
  }
  
  
  
  
  public static void removeConsumer(BlinkConsumer bc)
  {
    if(cvConsumers.contains(bc))
    {
      cvConsumers.remove(bc);
      if(cvConsumers.isEmpty())
      {
        cvTimer.stop();
      }
    }
  }
  
  
  
  
  public void actionPerformed(ActionEvent e)
  {
    cvDrawAll = !cvDrawAll;
    
    for (int i = 0; i < cvConsumers.size(); i++)
    {
      BlinkConsumer bc = (BlinkConsumer) cvConsumers.elementAt(i);
      bc.paint(cvDrawAll);
    }
  }
}
