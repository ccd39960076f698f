/*
 * Runs a PrinterJob's print on a new thread, which the constructor itself starts, and logs any
 * failure under the caller's class.
 */
package mausoleum.printing;

import de.mellerel.netobjects.util.Log;

import java.awt.print.PrinterJob;

public class PrintTask implements Runnable
{
  private final PrinterJob ivJob;
  private final Class      ivCallerClass;
    
  public PrintTask(PrinterJob job, Class _callerClass)
  {
    ivJob         = job;
    ivCallerClass = _callerClass;
     new Thread(this).start();
  }
  
  public void run()
  {
    try
    {
    ivJob.print();
    }
    catch (Throwable e)
    {
      Log.error("Problem while printing", e, ivCallerClass);
    }
  }  
  
}
