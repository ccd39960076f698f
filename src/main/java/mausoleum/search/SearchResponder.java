/*
 * Callbacks through which SearchAssistant reports each stage of a search.
 */
package mausoleum.search;

public interface SearchResponder
{
  public void searchWillStart ();
  
  
  public void searchWasStopped ();
  
  
  public void searchWasFinished ();

  
  public void tableWasCleared();
}
