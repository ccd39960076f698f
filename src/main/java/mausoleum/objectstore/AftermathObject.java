package mausoleum.objectstore;

import java.util.Iterator;
import java.util.LinkedHashSet;

import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.rack.frame.RackFrame;
import mausoleum.rack.frame.RackOverview;

/**
 * Sammelt, was nach dem Einfuegen der Objekte einer Serverantwort (je Gruppe) noch zu tun ist: die
 * Managers melden beruehrte Kaefige und den Wunsch nach Neuzeichnen des Regalfensters;
 * performFinalAftermath erledigt das einmal fuer alle.
 */
public class AftermathObject
{
  /**
   * An ordered set, so a cage reported by several managers is processed once, in reporting order.
   */
  private final LinkedHashSet ivCages = new LinkedHashSet();
  private boolean ivRedrawRackFrame = false;

  public AftermathObject()
  {
  }

  public void addCage(Cage cage)
  {
    if (cage != null)
      ivCages.add(cage);
  }

  public void redrawRackFrame()
  {
    ivRedrawRackFrame = true;
  }

  /**
   * Prueft die Verpaarung der beruehrten Kaefige, faerbt sie neu und zeichnet das Regalfenster
   * (falls offen) und die Regaluebersicht neu.
   */
  public void performFinalAftermath()
  {
    boolean redraw = ivRedrawRackFrame;
    if (!ivCages.isEmpty())
    {
      for (Iterator it = ivCages.iterator(); it.hasNext();)
      {
        // wie fuer neu geholte Kaefige (ObjectStoreClient): Belegung und Verpaarung neu bestimmen
        Cage cage = (Cage)it.next();
        cage.determineActualMice();
        CageManager.checkWeddingStatus(cage, true, true);
        CageColorManager.prepareCage(cage);
      }
      // Any touched cage forces a redraw even if none was asked for.
      redraw = true;
    }
    if (redraw)
    {
      if (RackFrame.getInstanceIfPresent() != null)
        RackFrame.redisplay(false);
      RackOverview.cageColorModeChanged();
    }
    // Reset so the next server answer starts with nothing pending.
    ivCages.clear();
    ivRedrawRackFrame = false;
  }
}
