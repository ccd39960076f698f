/*
 * Converts a committed Result into an MResult field by field and attaches it to a mouse's MRESULTS
 * vector, which accepts it only once.
 */
package mausoleum.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.result.MResult;
import mausoleum.result.Result;

import org.junit.Test;

public class MoveResultsToMResultsTest
{
  @Test
  public void oldResultBecomesAnMResultOfItsMouseOnce()
  {
    Result res = new Result();
    res.setLong("IDO_ID", 31L);
    res.setLong(Result.EXP_ID, 12L);
    res.setInt(Result.EXP_TYPE, 2);
    res.set(Result.RESULT, new Integer(17));
    res.set(Result.PERFORMER, "tom");
    // The start date is day 20000 since the epoch, in milliseconds; ivDate must equal
    // MyDate.getTage of that same date.
    res.set("IDO_START_DATE", new Date(20000L * 86400000L));
    res.commit(false);
    MResult mres = MoveResultsToMResults.toMResult(res);
    assertEquals(12L, mres.ivExpID);
    // The result's own ID 31 becomes ivPseudoID.
    assertEquals(31L, mres.ivPseudoID);
    assertEquals(2, mres.ivResTyp);
    assertEquals(new Integer(17), mres.ivResult);
    assertEquals("tom", mres.ivPerformer);
    assertEquals(MyDate.getTage(new Date(20000L * 86400000L)), mres.ivDate);

    Mouse mouse = new Mouse();
    assertTrue(MoveResultsToMResults.addResult(mouse, mres));
    // A second MResult converted from the same Result is refused, so the mouse keeps one entry.
    assertFalse(MoveResultsToMResults.addResult(mouse, MoveResultsToMResults.toMResult(res)));
    assertEquals(1, ((Vector)mouse.get(Mouse.MRESULTS)).size());
  }
}
