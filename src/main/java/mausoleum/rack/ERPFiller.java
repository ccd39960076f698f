package mausoleum.rack;

/**
 * Eine Flaeche, von der und auf die Kaefige oder Maeuse gezogen werden koennen (Regalseiten, Orcus,
 * Pool).
 */
public interface ERPFiller
{
  /**
   * Fuellt erp fuer den Punkt (x, y) dieser Flaeche.
   */
  public void fillERP(ExtendedRackPos erp, int x, int y);

  /**
   * Markiert target als Ziel, wenn source dort abgelegt werden darf.
   *
   * @return true, wenn das Ablegen moeglich ist
   */
  public boolean setDragTarget(ExtendedRackPos target, ExtendedRackPos source);

  /**
   * Fuehrt das Ablegen von source auf target aus.
   */
  public void deliver(ExtendedRackPos source, ExtendedRackPos target);
}
