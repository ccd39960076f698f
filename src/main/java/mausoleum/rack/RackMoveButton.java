package mausoleum.rack;

import mausoleum.gui.MGButton;

/**
 * Knopf "Regal in anderen Raum" im Regalfenster: nur fuer ein nicht geteiltes Regal.
 */
public class RackMoveButton extends MGButton
{
  private static final long serialVersionUID = -4915106627403858820L;

  public RackMoveButton(String label, String actionCommand)
  {
    super(label, actionCommand);
  }

  public void adjust(Rack rack)
  {
    // A null rack disables the button, as does any rack shared with other groups.
    setEnabled(rack != null && !rack.isSharedWithOtherGroups());
  }
}
