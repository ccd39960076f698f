package mausoleum.cage;

/**
 * KaefigKlasse die in sehr seltenen Faellen als Sperre dient.
 */
public class BlockingCage extends Cage
{
  public final static long serialVersionUID = -9083185963290878852L;
  /**
   * One shared instance serves as the blocking marker.
   */
  public final static BlockingCage BLOCKER = new BlockingCage ();
}
