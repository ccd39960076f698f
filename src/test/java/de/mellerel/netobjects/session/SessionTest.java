/*
 * Checks a Session's undo and redo stacks, how changes made by other sessions prune them, and its
 * command log. Each step is a DoObject filled from a renamed user. undo and redo are handed ivBag,
 * which newUser fills with the users keyed by identifier string.
 */
package de.mellerel.netobjects.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import de.mellerel.netobjects.objectstore.DoObject;
import de.mellerel.netobjects.user.User;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SessionTest
{
  private int ivOldProcessType;
  private final Hashtable ivBag = new Hashtable();

  @Before
  public void asServer()
  {
    ivOldProcessType = ProcessDefinition.getProcessType();
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_SERVER);
  }

  @After
  public void restore()
  {
    ProcessDefinition.setProcessType(ivOldProcessType);
  }

  /**
   * Creates and commits a user of group "lab" and registers it in ivBag.
   */
  private User newUser(long id, String name)
  {
    User u = new User();
    u.set("IDO_ID", new Long(id));
    u.set("IDO_GROUP", "lab");
    u.set(User.USR_NAME, name);
    u.commit(false);
    ivBag.put(u.getIdentifierString(), u);
    return u;
  }

  /** Renames the user as a command does and returns the change set. */
  private DoObject rename(User u, String name)
  {
    u.set(User.USR_NAME, name);
    // The DoObject is filled after the new name is set but before the commit. The undo steps below
    // expect it to bring back the name held before the call.
    DoObject doob = new DoObject();
    doob.manageIDObjectFormObjectBag(u);
    u.commit(false);
    return doob;
  }

  @Test
  public void undoAndRedoMoveStepsBetweenTheStacks()
  {
    Session sess = new Session();
    User u = newUser(5, "anna");
    assertFalse(sess.isUndoPossible());
    assertNull(sess.undo(ivBag));

    DoObject first = rename(u, "berta");
    sess.addToUndo(first);
    DoObject second = rename(u, "clara");
    sess.addToUndo(second);

    // Undo takes the newest step first, so second comes back and the name returns from "clara" to
    // "berta".
    assertSame(second, sess.undo(ivBag));
    assertEquals("berta", u.getName());
    // Commits the restored name so the next step starts from a committed user, as rename does.
    u.commit(false);
    assertTrue(sess.isRedoPossible());
    assertSame(first, sess.undo(ivBag));
    assertEquals("anna", u.getName());
    u.commit(false);
    assertFalse(sess.isUndoPossible());

    assertSame(first, sess.redo(ivBag));
    assertEquals("berta", u.getName());
    u.commit(false);
    assertTrue(sess.isUndoPossible());

    // a new command clears what could be redone
    sess.clearRedoStack();
    assertFalse(sess.isRedoPossible());
    assertNull(sess.redo(ivBag));
  }

  @Test
  public void collisionDropsTheTouchingStepAndWhatLiesBehindIt()
  {
    Session mine = new Session();
    Session other = new Session();
    User a = newUser(1, "a");
    User b = newUser(2, "b");

    DoObject onA = rename(a, "a1");
    DoObject onB = rename(b, "b1");
    DoObject onA2 = rename(a, "a2");
    mine.addToUndo(onA);
    mine.addToUndo(onB);
    mine.addToUndo(onA2);
    // The undo stack now holds onA and onB, and the redo stack holds onA2.
    mine.undo(ivBag); // onA2 goes to the redo stack

    // a change of the acting session itself collides with nothing
    mine.checkForObjectCollision(rename(b, "x"), mine);
    assertTrue(mine.isUndoPossible());

    // another session changes b: onB and onA below it can no longer be undone; the redo step
    // on a stays
    mine.checkForObjectCollision(rename(b, "b2"), other);
    // Undo is empty now. onB is dropped, and onA goes with it because it lies below onB, even
    // though onA touches a.
    assertFalse(mine.isUndoPossible());
    assertTrue(mine.isRedoPossible());

    // a change of a drops the redo step on a
    mine.checkForObjectCollision(rename(a, "a3"), other);
    assertFalse(mine.isRedoPossible());
  }

  @Test
  public void logLinesCarryTimeAndGroup()
  {
    Session sess = new Session();
    // The blank line between the two commands adds no entry, so the two calls give three log
    // lines.
    sess.addToLog(new Zeile("MSTG 12 3\n\nMCX 12 1", '\n'), "lab", 1000L);
    sess.addToLog(new Zeile("MREVIT 12", '\n'), null, 2000L);
    Vector v = sess.getVector(Session.SES_COMMAND);
    assertEquals(3, v.size());
    assertEquals("[1000|lab] MSTG 12 3", v.elementAt(0));
    assertEquals("[1000|lab] MCX 12 1", v.elementAt(1));
    // A null group is written as an empty field after the time.
    assertEquals("[2000|] MREVIT 12", v.elementAt(2));
    assertEquals(3, new ShortSessionInfo(sess).ivNumCommands);
  }
}
