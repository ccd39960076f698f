package mausoleum.tables;

/**
 * Wird benachrichtigt, wenn sich die Selektion in einem MausoleumTableModel aendert.
 */
public interface MausoleumTableSelectionListener {
  /**
   * The model is passed along, so one listener can serve several tables.
   */
  public void selectionChanged(MausoleumTableModel model);
}
