package mausoleum.rack.frame;

/**
 * Wird vom RackBlinker bei jedem Takt aufgerufen; drawAll wechselt dabei zwischen true und false,
 * so dass markierte Kaefige blinken.
 */
public interface BlinkConsumer
{
  /**
   * Called on every tick. Each call must draw the complete state for the given flag.
   */
  public void paint(boolean drawAll);
}
