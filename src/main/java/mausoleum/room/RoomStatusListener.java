package mausoleum.room;

/**
 * Wird benachrichtigt, wenn sich der gewaehlte Raum (RoomAction.cvRoomID) aendert.
 */
public interface RoomStatusListener
{
  /**
   * No argument is passed; implementations read the current room themselves.
   */
  public void roomStatusChanged();
}
