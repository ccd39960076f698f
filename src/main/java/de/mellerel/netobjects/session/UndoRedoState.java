package de.mellerel.netobjects.session;

import java.io.Serializable;

/**
 * Sent from server to client after an answer: whether the session can undo (ivU) and redo (ivR).
 */
public class UndoRedoState implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Both false until set: a fresh state offers neither undo nor redo.
   */
  public boolean ivU = false;
  public boolean ivR = false;

  public UndoRedoState()
  {
  }
}
