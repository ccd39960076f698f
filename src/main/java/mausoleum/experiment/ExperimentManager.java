package mausoleum.experiment;

import de.mellerel.netobjects.objectstore.ObjectManager;

import mausoleum.main.ProcessDefinition;

/**
 * Client-Verwaltung der Experimente (Typ 12). Der ObjectManager laedt fuer diesen Typ auch die
 * Service-Experimente.
 */
public class ExperimentManager extends ObjectManager
{
  public static ExperimentManager cvInstance = null;

  public static void init()
  {
    // Repeated calls keep the first instance.
    if (cvInstance == null)
      cvInstance = new ExperimentManager();
  }

  public static void exit()
  {
    // Only a client disposes its instance. In other processes the instance stays.
    if (ProcessDefinition.isClient())
    {
      if (cvInstance != null)
      {
        cvInstance.dispose();
        cvInstance = null;
      }
    }
  }

  private ExperimentManager()
  {
    // 12 is the experiment object type.
    super(12);
  }
}
