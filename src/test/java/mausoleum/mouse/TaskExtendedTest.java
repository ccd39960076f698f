/*
 * Unit tests of TaskExtended without a server: tasks are built in memory by fixedTask, and the
 * tests check the round trip through the init string and Java serialization, how getInitString
 * applies a status, comment, date, time or knips change to a copy, how due days are counted, how
 * task arrays on a Mouse or User are added to, replaced, removed and polished, and how task lists
 * are filtered and sorted. Mice are bare Mouse objects whose values are committed with
 * commit(false) before tasks are read back.
 */
package mausoleum.mouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.MyDate;

import java.util.Vector;

import mausoleum.task.DisplayTask;

import org.junit.Test;

public class TaskExtendedTest
{
  /**
   * Tasks from this differ only in pseudo ID and datum; two with one pseudo ID count as the same
   * task in addOrReplaceTask and polishTaskArray.
   */
  private static TaskExtended fixedTask(long pseudoID, int datum)
  {
    TaskExtended te = new TaskExtended();
    te.ivPseudoID = pseudoID;
    te.ivIssueMillis = 1000L;
    te.ivProcType = -1;
    te.ivDescription = "check | weight";
    te.ivDatum = datum;
    te.ivObjectType = 1;
    te.ivObjectID = 7L;
    return te;
  }

  @Test
  public void initStringCarriesAllFieldsAndIsTheStoredForm() throws Exception
  {
    TaskExtended te = fixedTask(11L, 20000);
    te.ivComment = "first\nsecond";
    te.ivIssuerGroup = "g1";
    te.ivFavoritGroup = "service";
    te.ivFavoritID = 3L;
    te.ivPeriodEnd = 20010;
    te.ivPeriodFrequency = 130;
    te.ivKnipser = new int[] {20002, 20004};
    te.ivActionDatesForKnipser = new int[] {Integer.MIN_VALUE, 20005};
    te.ivExtraObject = new int[] {3, 0};
    TaskExtended copy = new TaskExtended(te.getInitString());
    // assertEquals goes through TaskExtended.equals, so the fields below are also checked one by
    // one.
    assertEquals(te, copy);
    assertEquals("check | weight", copy.ivDescription);
    assertEquals("first\nsecond", copy.ivComment);
    // ivDetails was never set and comes back null.
    assertNull(copy.ivDetails);
    assertEquals(20010, copy.ivPeriodEnd);
    assertArrayEquals(new int[] {20002, 20004}, copy.ivKnipser);
    assertArrayEquals(new int[] {3, 0}, (int[])copy.ivExtraObject);
    assertTrue(copy.isPeriodTask());
    // The frequency 130 yields the weekday pattern 2, while 7 yields -1.
    assertEquals(2, TaskExtended.getWeekDayPatternIfRelevant(copy.ivPeriodFrequency));
    assertEquals(-1, TaskExtended.getWeekDayPatternIfRelevant(7));
    // a fixed-day task has no period end
    TaskExtended fixed = new TaskExtended(fixedTask(1L, 5).getInitString());
    assertTrue(fixed.isFixedDayTask());
    // ivPeriodEnd was never set on this task and reads back as Integer.MIN_VALUE.
    assertEquals(Integer.MIN_VALUE, fixed.ivPeriodEnd);

    // Externalizable stores the same content
    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
    java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(bos);
    // An array of tasks is written, so TaskExtended's own externalization runs inside array
    // serialization.
    oos.writeObject(new TaskExtended[] {te});
    oos.close();
    Object back = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bos.toByteArray())).readObject();
    assertEquals(te, ((TaskExtended[])back)[0]);
  }

  @Test
  public void statusChangesCommentsDatesAndKnipsAreAppliedToACopy()
  {
    TaskExtended te = fixedTask(11L, 20000);
    TaskExtended done = new TaskExtended(te.getInitString(3, "ok", null, Integer.MAX_VALUE, Integer.MIN_VALUE,
                                                          Integer.MIN_VALUE, -1, Integer.MIN_VALUE, Integer.MIN_VALUE));
    // The original keeps status 1: getInitString only writes the changes into the returned string.
    assertEquals(1, te.ivStatus);
    assertTrue(done.isFinished());
    assertTrue(done.ivFinishMillis > 0);
    assertEquals("ok", done.ivComment);
    // Going back to status 1 resets the finish time to 0 and appends the new comment on a new line
    // after "ok".
    TaskExtended revived = new TaskExtended(done.getInitString(1, "again", null, Integer.MAX_VALUE, Integer.MIN_VALUE,
                                                               Integer.MIN_VALUE, -1, Integer.MIN_VALUE, Integer.MIN_VALUE));
    assertFalse(revived.isFinished());
    assertEquals(0L, revived.ivFinishMillis);
    assertEquals("ok\nagain", revived.ivComment);

    // The date 20003 * 86400000 ms after the epoch becomes ivDatum 20003 and -2 becomes ivTime,
    // while status -1 leaves the status at 1.
    TaskExtended moved = new TaskExtended(te.getInitString(-1, "", new java.util.Date(20003L * 86400000L), -2, Integer.MIN_VALUE,
                                                           Integer.MIN_VALUE, -1, Integer.MIN_VALUE, Integer.MIN_VALUE));
    assertEquals(20003, moved.ivDatum);
    assertEquals(-2, moved.ivTime);
    assertEquals(1, moved.ivStatus);

    // knips dates stay sorted and unique, with the action day beside them
    TaskExtended period = fixedTask(12L, 20000);
    period.ivPeriodEnd = 20020;
    period.ivPeriodFrequency = 1;
    // Trace: this call knips 20005 with no action date; the next adds 20002 with action day 20003
    // in front, giving [20002, 20005] and [20003, MIN_VALUE]; the third knips 20005 again with
    // 20009, which adds nothing and leaves its action date at MIN_VALUE.
    period = new TaskExtended(period.getInitString(-1, "", null, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, -1, 20005, Integer.MIN_VALUE));
    period = new TaskExtended(period.getInitString(-1, "", null, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, -1, 20002, 20003));
    period = new TaskExtended(period.getInitString(-1, "", null, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, -1, 20005, 20009));
    assertArrayEquals(new int[] {20002, 20005}, period.ivKnipser);
    assertArrayEquals(new int[] {20003, Integer.MIN_VALUE}, period.ivActionDatesForKnipser);
    assertEquals(20005, period.getLatestKnipsDate());
  }

  @Test
  public void dueDaysOfFixedAndDailyTasks()
  {
    // A fixed task due on day 100, checked on day 103, is three days overdue, giving -3.
    assertEquals(-3, fixedTask(1L, 100).getMinimumDays(103));
    // every second day from day 100: on day 103 the execution of day 102 is open (one day overdue)
    TaskExtended period = fixedTask(2L, 100);
    period.ivPeriodEnd = 110;
    period.ivPeriodFrequency = 2;
    period.ivKnipser = new int[] {100};
    assertEquals(-1, period.getMinimumDays(103));
    // once day 102 is done, the next one is day 104
    period.ivNextExecDates = null;
    period.ivKnipser = new int[] {100, 102};
    // With days 100 and 102 done, the next execution is day 104, one day after 103.
    assertEquals(1, period.getMinimumDays(103));
  }

  @Test
  public void addReplaceRemoveAndPolishOnTheTaskKeyOfAMouse()
  {
    Mouse mouse = new Mouse();
    mouse.setLong("IDO_ID", 7L);
    mouse.commit(false);
    TaskExtended a = fixedTask(1L, 10), b = fixedTask(2L, 11);
    TaskExtended.addOrReplaceTask(mouse, mouse.getTaskKey(), a, null, null);
    TaskExtended.addOrReplaceTask(mouse, mouse.getTaskKey(), b, null, null);
    TaskExtended a2 = fixedTask(1L, 12);
    // a2 shares pseudo ID 1 with a, so it replaces a in place: the array stays at two entries and
    // the first has datum 12.
    TaskExtended.addOrReplaceTask(mouse, mouse.getTaskKey(), a2, null, null);
    TaskExtended[] arr = (TaskExtended[])mouse.get(Mouse.TASKS_EXT);
    assertEquals(2, arr.length);
    assertEquals(12, arr[0].ivDatum);
    TaskExtended.removeTask(mouse, mouse.getTaskKey(), 1L);
    TaskExtended.removeTask(mouse, mouse.getTaskKey(), 2L);
    // Removing the last task leaves no array at all, not an empty one.
    assertNull(mouse.get(Mouse.TASKS_EXT));

    TaskExtended empty = new TaskExtended();
    // The array holds a null, an empty task, and a and a2 with the same pseudo ID, where a2 comes
    // later.
    mouse.set(Mouse.TASKS_EXT, new TaskExtended[] {a, null, empty, a2, b});
    mouse.commit(false);
    assertTrue(TaskExtended.polishTaskArray(mouse));
    arr = (TaskExtended[])mouse.get(Mouse.TASKS_EXT);
    // empty entries are gone, of two entries with one pseudo ID the later one stays
    assertEquals(2, arr.length);
    assertEquals(12, arr[0].ivDatum);
    assertEquals(2L, arr[1].ivPseudoID);
    // A second polish finds nothing to change and returns false.
    assertFalse(TaskExtended.polishTaskArray(mouse));

    // a user's own tasks go under USR_TASKS, where the task tree reads them
    User user = new User();
    TaskExtended.addOrReplaceTask(user, user.getTaskKey(), b, null, null);
    assertArrayEquals(new TaskExtended[] {b}, (TaskExtended[])user.get("USR_TASKS"));
  }

  @Test
  public void statusRulesForTaskActions()
  {
    Mouse mouse = new Mouse();
    mouse.setLong("IDO_ID", 7L);
    mouse.set("IDO_GROUP", "g1");
    mouse.commit(false);
    TaskExtended open = fixedTask(1L, 10);
    TaskExtended started = fixedTask(2L, 10);
    started.ivStatus = 2;
    Vector v = new Vector();
    v.add(new DisplayTask(open, mouse));
    v.add(new DisplayTask(started, mouse));
    // One task is open (1) and one started (2): UNFINISHED_STATUS fits both, NONSTARTED_STATUS
    // fails on the started one.
    assertTrue(TaskExtended.statusAllowed(v, TaskExtended.UNFINISHED_STATUS));
    assertFalse(TaskExtended.statusAllowed(v, TaskExtended.NONSTARTED_STATUS));
    // An empty selection is never allowed, even for ALL_STATUS.
    assertFalse(TaskExtended.statusAllowed(new Vector(), TaskExtended.ALL_STATUS));
    // Two DisplayTasks made from the same task and mouse are equal.
    assertEquals(v.get(0), new DisplayTask(open, mouse));
    assertTrue(TaskExtended.shouldTaskBeShown(open, "g1", false));
    // The same task is shown for group g1 but not for a null group.
    assertFalse(TaskExtended.shouldTaskBeShown(open, null, false));
  }

  @Test
  public void sortedTaskListPutsTheMostUrgentOpenTaskFirst()
  {
    Mouse m1 = new Mouse();
    Mouse m2 = new Mouse();
    TaskExtended late = fixedTask(1L, MyDate.HEUTE + 5);
    TaskExtended urgent = fixedTask(2L, MyDate.HEUTE - 1);
    TaskExtended done = fixedTask(3L, MyDate.HEUTE - 9);
    done.ivStatus = 3;
    m1.set(Mouse.TASKS_EXT, new TaskExtended[] {late, done});
    m1.commit(false);
    m2.set(Mouse.TASKS_EXT, new TaskExtended[] {urgent});
    m2.commit(false);
    Vector mice = new Vector();
    mice.add(m1);
    mice.add(m2);
    Vector sorted = TaskExtended.getSortedTaskList(mice, null, true, false);
    // The finished task (status 3) is left out, and the open task due yesterday comes before the
    // one due in five days.
    assertEquals(2, sorted.size());
    assertEquals(2L, ((TaskExtended)sorted.firstElement()).ivPseudoID);
  }
}
