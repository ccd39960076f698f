package mausoleum.exceptions;

/**
 * Thrown when there is no group a mail or an export could go to.
 */
public class NoGroupsException extends Exception
{
  /**
   * Exception is Serializable; a fixed ID keeps the serialized form stable.
   */
  private static final long serialVersionUID = 1L;

  public NoGroupsException()
  {
    super();
  }
}
