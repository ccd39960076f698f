/*
 * Opens the mouse search window in a regular client with a fixed user and group, then checks that
 * an extended search with the default form lists the living mice. The class setup saves the
 * process type, client mode and user, installs a client process with user 5 in group "grp" and
 * starts the managers. The teardown closes the search frame on the event thread, stops the
 * managers and puts the saved values back. The test adds three mice to the mouse manager, opens
 * the window and runs the search on the Swing thread, and asserts on the test thread once
 * invokeAndWait has returned.
 */
package mausoleum.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.SwingUtilities;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;

import mausoleum.experiment.ExperimentManager;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.license.LicenseManager;
import mausoleum.line.LineManager;
import mausoleum.locus.LocusManager;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.strain.StrainManager;
import mausoleum.tables.MausoleumTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The search window of a regular client: it registers every searcher family, shows the simple,
 * extended and professional tabs, and an extended search runs over the loaded mice.
 */
public class SearchWindowTest
{
  /**
   * Saved in regularClient and written back in restore, so later tests see the process type,
   * client mode and user they had before this class ran.
   */
  private static int cvOldType;
  private static int cvOldMode;
  private static User cvOldUser;

  @BeforeClass
  public static void regularClient()
  {
    cvOldType = ProcessDefinition.getProcessType();
    cvOldMode = MausoleumClient.cvClientMode;
    cvOldUser = UserManager.getUser();
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);
    MausoleumClient.cvClientMode = MausoleumClient.MODE_REGULAR;
    User u = new User();
    u.set("IDO_ID", new Long(5));
    u.set("IDO_GROUP", "grp");
    UserManager.setUser(u);
    UserManager.setGroup("grp");
    LineManager.init();
    StrainManager.init();
    LocusManager.init();
    LicenseManager.init();
    ExperimentManager.init();
    IDObjectGroupManager.init();
    MouseManager.init();
    UserManager.init();
  }

  @AfterClass
  public static void restore() throws Exception
  {
    // The frame is hidden and destroyed on the event dispatch thread, and this finishes before the
    // managers it shows data from are stopped.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        SearchFrame.hideIt();
        SearchFrame.destroyIt();
      }
    });
    MouseManager.exit();
    UserManager.exit();
    LineManager.exit();
    StrainManager.exit();
    LocusManager.exit();
    LicenseManager.exit();
    ExperimentManager.exit();
    IDObjectGroupManager.exit();
    UserManager.setUser(cvOldUser);
    MausoleumClient.cvClientMode = cvOldMode;
    ProcessDefinition.setProcessType(cvOldType);
  }

  /**
   * Depth-first search that returns the first component of the given class, or null if there is
   * none. A nested container that holds a match is searched twice: once to test for a match and
   * once to return it.
   */
  private static Component find(Container c, Class cls)
  {
    for (int i = 0; i < c.getComponentCount(); i++)
    {
      Component k = c.getComponent(i);
      if (cls.isInstance(k))
        return k;
      if (k instanceof Container && find((Container)k, cls) != null)
        return find((Container)k, cls);
    }
    return null;
  }

  /**
   * Adds a female mouse of group grp to the mouse manager. A dead mouse gets the current time as
   * its end date, so of ids 21, 22 and 23 only the first two count as actual and give rows in the
   * result.
   */
  private static void mouse(long id, boolean dead)
  {
    Mouse m = new Mouse();
    m.set("IDO_ID", new Long(id));
    m.set("IDO_GROUP", "grp");
    m.setInt(Mouse.SEX, Mouse.FEMALE);
    if (dead)
      m.set("IDO_END_DATE", new Date());
    MouseManager.cvInstance.handleNewObject(m);
  }

  @Test
  public void extendedSearchOfTheLoadedMiceShowsThemInTheResultTable() throws Exception
  {
    mouse(21, false);
    mouse(22, false);
    mouse(23, true);
    final Object[] res = new Object[2];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        SearchFrame.showMouseSearch(SearchFrame.MODE_EXTENDED);
        SearchFrame frame = null;
        // The last visible SearchFrame among all frames is taken as the window that
        // showMouseSearch has just opened.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
          if (frames[i] instanceof SearchFrame && frames[i].isVisible())
            frame = (SearchFrame)frames[i];
        res[0] = find(frame.getContentPane(), ProfessionalMouseSearchPanel.class);
        ExtendedMouseSearchPanel xp = (ExtendedMouseSearchPanel)find(frame.getContentPane(), ExtendedMouseSearchPanel.class);
        // default form: actual mice of the group, no further condition
        xp.actionPerformed(new ActionEvent(xp.ivAssistant.ivButton, 0, SearchAssistant.COM_SEARCH));
        // The panel and the table are kept in res so that the assertions run after invokeAndWait,
        // not inside run(), where a failure would come back wrapped in an exception from
        // invokeAndWait.
        res[1] = xp.ivAssistant.getTableIfVisible();
      }
    });
    assertNotNull(res[0]);
    MausoleumTable table = (MausoleumTable)res[1];
    assertNotNull(table);
    assertEquals(2, table.ivModel.getRowCount());
    assertTrue(SearchPanel.class.isInstance(res[0]));
  }
}
