package de.mellerel.netobjects.session;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import de.mellerel.netobjects.objectstore.DoObject;
import de.mellerel.netobjects.objectstore.IDObject;
import mausoleum.helper.Zeile;

/**
 * One login of a user (type 5): user ID, client address and the log of the commands it sent,
 * each line "[millis|objectGroup] command". On the server it also keeps the steps the user can
 * undo and redo; these live only as long as the login.
 */
public class Session extends IDObject
{
  private static final long serialVersionUID = 5555L;

  public static final String SES_USER    = "SES_USER";
  public static final String SES_ADRESS  = "SES_ADRESS";
  public static final String SES_COMMAND = "SES_COMMAND";

  /** Pairs of attribute key and type class name. */
  public static final String[] ATTRIBUTES_SESSION =
  {
    SES_USER, Long.class.getName(),
    SES_ADRESS, String.class.getName(),
    SES_COMMAND, Vector.class.getName()
  };

  /**
   * The IDObject attributes come first, then the session's own, in the same order as
   * ATTRIBUTES_SESSION.
   */
  public static final String[] ORDERED_ATTRIBUTES =
  { "IDO_ID",
    "IDO_START_DATE",
    "IDO_END_DATE",
    "IDO_VERSION",
    "IDO_UNIQUELONG",
    "IDO_VISIBLE",
    "IDO_NEVER_EXISTED",
    "IDO_OGROUP",
    "IDO_FKEY",
    "IDO_DOK",
    "IDO_SERVID",
    "IDO_UGROUPS",
    "IDO_UGROUPIDS",
    "IDO_SUBTYP",
    SES_USER,
    SES_ADRESS,
    SES_COMMAND
  };

  /** A session of the service group; objects store its ID negated. */
  public boolean ivIsServiceSession = false;
  /** The groups a service session sees. */
  public HashSet ivGroupNames = null;
  /** The service room a service caretaker chose, 0 for none. */
  public long    ivServiceRoomID = 0;

  /** DoObjects, the last one is undone first. */
  private transient Vector ivUndoStack = null;
  /** DoObjects undone, the last one is redone first. */
  private transient Vector ivRedoStack = null;

  public Session()
  {
    super();
  }

  /** Appends every non-empty line as "[millis|objectGroup] line" to SES_COMMAND. */
  public void addToLog(Zeile lines, String objectGroup, long millis)
  {
    // The stored Vector is never changed in place; a copy with the new lines is set back.
    Vector old = getVector(SES_COMMAND);
    Vector v = old != null ? new Vector(old) : new Vector();
    for (int i = 0; i < lines.size(); i++)
    {
      // Empty lines are skipped. A null objectGroup is written as empty, e.g. millis 5000 and "
      // new cage " give "[5000|] new cage".
      String line = lines.getStringNONEmpty(i, null);
      if (line != null)
      {
        v.add(new StringBuffer("[").append(millis).append('|').append(objectGroup != null ? objectGroup : "")
              .append("] ").append(line.trim()).toString());
      }
    }
    set(SES_COMMAND, v);
  }

  /**
   * The stacks are transient and created on first use, so a deserialized session starts with empty
   * ones.
   */
  private synchronized Vector getUndoStack()
  {
    if (ivUndoStack == null) ivUndoStack = new Vector();
    return ivUndoStack;
  }

  private synchronized Vector getRedoStack()
  {
    if (ivRedoStack == null) ivRedoStack = new Vector();
    return ivRedoStack;
  }

  public synchronized void addToUndo(DoObject doob)
  {
    getUndoStack().add(doob);
  }

  public synchronized void clearRedoStack()
  {
    getRedoStack().clear();
  }

  public synchronized boolean isUndoPossible()
  {
    return !getUndoStack().isEmpty();
  }

  public synchronized boolean isRedoPossible()
  {
    return !getRedoStack().isEmpty();
  }

  /**
   * Undoes the last step: writes its old values into the objects of objectBag and moves it to
   * the redo stack. Returns the step, null if there is none.
   */
  public synchronized DoObject undo(Hashtable objectBag)
  {
    Vector undos = getUndoStack();
    if (undos.isEmpty()) return null;
    // The top of a stack is its last element.
    DoObject doob = (DoObject) undos.remove(undos.size() - 1);
    doob.makeUNDO(objectBag);
    getRedoStack().add(doob);
    return doob;
  }

  /**
   * Redoes the last undone step: writes its new values into the objects of objectBag and moves
   * it back to the undo stack. Returns the step, null if there is none.
   */
  public synchronized DoObject redo(Hashtable objectBag)
  {
    Vector redos = getRedoStack();
    if (redos.isEmpty()) return null;
    DoObject doob = (DoObject) redos.remove(redos.size() - 1);
    doob.makeREDO(objectBag);
    getUndoStack().add(doob);
    return doob;
  }

  /**
   * Another session changed objects (other): a step of this session that touched one of them
   * can no longer be undone or redone, and neither can the steps that would have to be undone
   * or redone after it. The undo stack keeps only the steps above the topmost colliding one, the
   * redo stack likewise.
   */
  public synchronized void checkForObjectCollision(DoObject other, Session actingSession)
  {
    // A session's own changes never cut its stacks, and a null change does nothing.
    if (other == null || actingSession == this) return;
    cutAtCollision(getUndoStack(), other);
    cutAtCollision(getRedoStack(), other);
  }

  private static void cutAtCollision(Vector stack, DoObject other)
  {
    // The search runs from the top down. For example, stack [a, b, c, d] with c colliding becomes
    // [d].
    for (int i = stack.size() - 1; i >= 0; i--)
    {
      if (((DoObject) stack.elementAt(i)).containsSameTouchedObjects(other))
      {
        // Removal runs from index i down to 0, so the indices still to be removed stay valid.
        for (int k = i; k >= 0; k--) stack.removeElementAt(k);
        return;
      }
    }
  }
}
