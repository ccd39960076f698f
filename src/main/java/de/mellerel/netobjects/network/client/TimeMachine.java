/*
 * Keeps a server-adjusted clock for the client. startUp launches one background thread that sends
 * COMMAND through ClientCommunicator every minute until sayGoodBye. Long values received by
 * NetReceiverClient are stored by takeMillis together with the local time of arrival, and
 * getCurrentMillis extrapolates from that pair.
 */
package de.mellerel.netobjects.network.client;

import de.mellerel.netobjects.util.Log;

public abstract class TimeMachine
{
  public static final Byte	COMMAND							= new Byte((byte)1);
  private static long			cvCurrentMillis			= System.currentTimeMillis();
  private static long			cvMillisWhenGot			= System.currentTimeMillis();
  /**
   * Checked only between sends, so after sayGoodBye the thread ends within about a minute.
   * cvStarted stays true, so startUp cannot restart it.
   */
  private static boolean	cvShouldRun					= true;
  private static boolean	cvStarted						= false;

  public static void startUp()
  {
    if (!cvStarted)
    {
      cvStarted = true;
      try
      {
        new Thread(new Runnable()
        {
          public void run()
          {
            while (cvShouldRun)
            {
              try
              {
                if(cvShouldRun)ClientCommunicator.send(COMMAND);
                if(cvShouldRun)Thread.sleep(60 * 1000);
              }
              catch (Exception ex)
              {
                // Errors, including an interrupted sleep, are logged and the loop continues.
                Log.warn("Problem in TimeMachine " + ex, null, TimeMachine.class);
              }
            }
          }
        }).start();
      }
      catch (Exception ex)
      {
        Log.warn("Problem beiIn itialisierung von TimeMachine ", ex, TimeMachine.class);
      }
    }
  }

  public static void sayGoodBye()
  {
    cvShouldRun = false;
  }

  public static long getCurrentMillis()
  {
    // Example: takeMillis(1000000) at local time 500, then a call at local time 2500, gives 2500 -
    // 500 + 1000000 = 1002000. Before any takeMillis both fields hold the local time at class
    // load, so the result follows the local clock.
    return (System.currentTimeMillis() - cvMillisWhenGot + cvCurrentMillis);
  }

  public static void takeMillis(Long p)
  {
    cvCurrentMillis = p.longValue();
    cvMillisWhenGot = System.currentTimeMillis();
  }

}
