package mausoleum.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import mausoleum.main.ProcessDefinition;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The modal OK/cancel contract of BasicRequester as TextRequester (a first-commit subclass) uses
 * it: the caller blocks in setVisible(true) and reads ivWarOK afterwards.
 */
public class BasicRequesterTest
{
  @BeforeClass
  public static void client() throws Exception
  {
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);
    // MouseEvent's class init takes the toolkit lock; done here, not on the EDT while a modal
    // dialog opens in another thread, it can't deadlock with that.
    Class.forName("java.awt.event.MouseEvent");
  }

  /** Shows tr modally in its own thread, runs the user action on the EDT and waits for the end. */
  private static void showAndDo(final TextRequester tr, final Runnable userAction) throws Exception
  {
    // A modal setVisible(true) blocks until the dialog closes, so it runs on its own thread while
    // this one drives the dialog.
    Thread caller = new Thread(new Runnable()
    {
      public void run()
      {
        tr.setVisible(true);
      }
    });
    caller.start();
    // Waits up to 5 seconds for the dialog to appear before acting on it.
    long end = System.currentTimeMillis() + 5000;
    while (!tr.isShowing() && System.currentTimeMillis() < end)
    {
      Thread.sleep(20);
    }
    assertTrue(tr.isShowing());
    SwingUtilities.invokeAndWait(userAction);
    // Once the dialog closes, setVisible returns; 2 seconds is the most this waits for that.
    caller.join(2000);
  }

  private static void click(Component c)
  {
    // A Swing button fires on the release that follows a press on it, so both events are needed.
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0L, 0, 2, 2, 1, false));
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0L, 0, 2, 2, 1, false));
  }

  private static void pressEnter(Component c)
  {
    KeyEvent ke = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n');
    // The key listeners are called directly, so Enter reaches the field whether or not it has
    // focus.
    KeyListener[] kls = c.getKeyListeners();
    for (int i = 0; i < kls.length; i++)
    {
      kls[i].keyPressed(ke);
    }
  }

  @Test
  public void okButtonClosesWithWarOK() throws Exception
  {
    final TextRequester tr = new TextRequester(null, "Name", "abc", true);
    showAndDo(tr, new Runnable()
    {
      public void run()
      {
        click(tr.ivOkButton);
      }
    });
    assertFalse(tr.isShowing());
    assertTrue(tr.ivWarOK);
    assertEquals("abc", tr.ivTextField.getText());
  }

  @Test
  public void noButtonAndWindowCloseLeaveWarOKFalse() throws Exception
  {
    final TextRequester tr = new TextRequester(null, "Name", "abc", true);
    showAndDo(tr, new Runnable()
    {
      public void run()
      {
        click(tr.ivNoButton);
      }
    });
    assertFalse(tr.isShowing());
    assertFalse(tr.ivWarOK);

    final TextRequester closed = new TextRequester(null, "Name", "abc", true);
    showAndDo(closed, new Runnable()
    {
      public void run()
      {
        // The event the window's close box sends.
        closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
      }
    });
    assertFalse(closed.isShowing());
    assertFalse(closed.ivWarOK);
  }

  @Test
  public void enterIsOKUnlessTheSubclassRefuses() throws Exception
  {
    final TextRequester tr = new TextRequester(null, "Name", "  ", false);
    // An array so the EDT action can hand back what it saw to the test thread.
    final boolean[] stillOpen = new boolean[1];
    showAndDo(tr, new Runnable()
    {
      public void run()
      {
        // blank text: the OK button is disabled and OKPressed refuses, the dialog stays open
        pressEnter(tr.ivTextField);
        tr.OKPressed();
        stillOpen[0] = tr.isShowing();
        tr.ivTextField.setText("xyz");
        pressEnter(tr.ivTextField);
      }
    });
    assertTrue(stillOpen[0]);
    assertFalse(tr.isShowing());
    assertTrue(tr.ivWarOK);
  }
}
