package mausoleum.objectstore;

/**
 * Receives the index lines of a group's mice one by one (ObjectIndex.giveIndicesToChecker, also the
 * dfa and database variants); the columns are described in IntermediaerHelfer.
 */
public interface IndexChecker
{
  /**
   * Called once per index line, with id giving the mouse that the line belongs to.
   */
  void checkIndex(Long id, String index);
}
