package mausoleum.rack;

import mausoleum.gui.MGButton;

/**
 * Knopf "Regal entfernen" im Regalfenster: nur fuer ein leeres, nicht geteiltes Regal.
 */
public class RackRemoveButton extends MGButton
{
  private static final long serialVersionUID = 3391470261957003125L;

  public RackRemoveButton(String label, String actionCommand)
  {
    super(label, actionCommand);
  }

  public void adjust(Rack rack)
  {
    // Beyond the move button's rules, removal also needs an empty rack.
    setEnabled(rack != null && !rack.isSharedWithOtherGroups() && rack.isEmpty());
  }
}
