/*
 * An interface with a single no-argument method, mDispose, whose effect each implementer defines.
 */
package mausoleum.gui;

public interface MDisposable
{
  public void mDispose();
}
