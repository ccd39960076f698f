package de.mellerel.netobjects.objectstore;

/**
 * Reports the life state of an object; alive, visible and dead are separate questions.
 */
public interface LifeStateReporter
{

  /**
   * @return <code>true</code>, wenn das Objekt aktiv ist.
   */
  boolean isAlive();


  /**
   * @return <code>true</code>, wenn das Objekt nicht gelöscht ist.
   */
  boolean isVisible();


  /**
   * @return <code>true</code>, wenn das Objekt gelöscht ist.
   */
  boolean isDead();
  
}
