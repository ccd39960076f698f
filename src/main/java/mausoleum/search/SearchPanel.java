package mausoleum.search;

/**
 * Implemented by each tab of the search frame.
 */
public interface SearchPanel
{
  /** 
   * Called when the panel's tab is selected or the search frame is activated.
   * The panel shall adapt to the frame when this is called.
   */
  public void adaptToTab ();
}
