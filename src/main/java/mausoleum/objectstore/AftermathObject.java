package mausoleum.objectstore;

import java.util.Iterator;
import java.util.LinkedHashSet;

import mausoleum.cage.Cage;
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
   * Faerbt die beruehrten Kaefige neu und zeichnet das Regalfenster (falls offen) und die
   * Regaluebersicht neu.
   */
  public void performFinalAftermath()
  {
    boolean redraw = ivRedrawRackFrame;
    if (!ivCages.isEmpty())
    {
      for (Iterator it = ivCages.iterator(); it.hasNext();)
        CageColorManager.prepareCage((Cage)it.next());
      redraw = true;
    }
    if (redraw)
    {
      if (RackFrame.getInstanceIfPresent() != null)
        RackFrame.redisplay(false);
      RackOverview.cageColorModeChanged();
    }
    ivCages.clear();
    ivRedrawRackFrame = false;
  }
}
