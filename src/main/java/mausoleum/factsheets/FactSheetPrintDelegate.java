package mausoleum.factsheets;

/**
 * Prints or previews the fact sheet a screen component shows (Ctrl+P, Ctrl+Shift+P).
 */
public interface FactSheetPrintDelegate
{
  /**
   * isPreview chooses the preview over printing.
   */
  public void printFactSheet(boolean isPreview);
}
