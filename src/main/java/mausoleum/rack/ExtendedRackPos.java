package mausoleum.rack;

import java.awt.event.MouseEvent;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.rack.frame.RackGraphicsManager;

/**
 * Was beim Ziehen unter der Maus liegt: die Flaeche (1 Vorderseite, 2 Rueckseite, 3 Orcus, 4
 * Tabelle, sonst z.B. Pool), die Regalposition, die Kaefige oder Maeuse und ob sie gezogen werden
 * duerfen. dx ist der Abstand vom linken Rand des Kaefigfelds (waehlt bei geteilten Kaefigen die
 * Haelfte).
 */
public class ExtendedRackPos
{
  public int ivFeldKennung = 0;
  public RackPos ivRackPos = null;
  public RackPos ivBlockingRackPos = null;
  public int dx = 0;
  public boolean ivDraggingAllowed = true;

  private Vector ivCages = new Vector();
  private Vector ivMice = new Vector();

  public ExtendedRackPos()
  {
  }

  /**
   * Fragt die Flaeche, von der das Ereignis kommt (ein ERPFiller); sonst bleibt die Position leer.
   */
  public static ExtendedRackPos calcERP(MouseEvent e)
  {
    ExtendedRackPos erp = new ExtendedRackPos();
    // From any other source the position keeps its defaults: area 0, no rack position, no cages or
    // mice.
    if (e != null && e.getSource() instanceof ERPFiller)
      ((ERPFiller)e.getSource()).fillERP(erp, e.getX(), e.getY());
    return erp;
  }

  public void setCages(Vector cages)
  {
    // Copies the elements; later changes to the caller's vector do not reach this position.
    ivCages.clear();
    if (cages != null)
      ivCages.addAll(cages);
  }

  public void setCage(Cage cage)
  {
    ivCages.clear();
    if (cage != null)
      ivCages.add(cage);
  }

  public void setMice(Vector mice)
  {
    ivMice.clear();
    if (mice != null)
      ivMice.addAll(mice);
  }

  public Vector getCages()
  {
    // Returns the internal vector itself; changes to it change this position.
    return ivCages;
  }

  public Vector getMice()
  {
    return ivMice;
  }

  public int cageCount()
  {
    return ivCages.size();
  }

  public int mouseCount()
  {
    return ivMice.size();
  }

  /**
   * Der Kaefig, wenn es genau einer ist; sonst null.
   */
  public Cage getSingleCage()
  {
    // No cage or several cages give null.
    return ivCages.size() == 1 ? (Cage)ivCages.firstElement() : null;
  }

  /**
   * Der Kaefig unter der Maus; bei einem geteilten Kaefig die Haelfte, auf die dx zeigt.
   */
  public Cage getRelevantCage()
  {
    Cage cage = getSingleCage();
    if (cage != null && cage.hasSubCages())
    {
      // Integer half of the cage width. With width 40, dx 0 to 19 picks the left half and 20 or
      // more the right.
      Cage sub = dx < RackGraphicsManager.getCageWidth() / 2 ? cage.getLeftSubCage() : cage.getRightSubCage();
      if (sub != null)
        return sub;
    }
    return cage;
  }

  public void mDispose()
  {
    ivCages.clear();
    ivMice.clear();
    ivRackPos = null;
    ivBlockingRackPos = null;
  }
}
