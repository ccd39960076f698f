/*
 * Callback with one argument-less method, ownAllStatusChanged, for listeners of that status.
 */
package mausoleum.tables;

public interface OwnAllListener
{
  public void ownAllStatusChanged();
}
