/*
 * Runs professional-search criteria on dates, day arrays, integers, ids, sets and comments against
 * three fixed mice and checks which ids pass. Each set of criteria goes through found. It wraps
 * them in an AND or OR grouper and evaluates them twice: once on a client ProfiSearchObject that
 * holds the tree, and once on a server one rebuilt from the tree's XML. Both must agree for each
 * mouse. Other tests cover checks against server index rows, map rows, SQL where fragments, and a
 * date variable that must not stay behind after a search. All searchers are registered once before
 * the tests run.
 */
package mausoleum.search.profisearch.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.mouse.Mouse;
import mausoleum.search.profisearch.basic.SDGrouper;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.basic.SDSearcherNUMBER;
import mausoleum.search.profisearch.display.MausoleumSearcher;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Date, number, id and set criteria of the professional search, run the way the search runs them:
 * as a ProfiSearchObject on the client, and from the criteria XML as the server rebuilds it.
 */
public class MausoSearcherNumbersTest
{
  /**
   * Milliseconds in one day. Birthdays and date limits are given as day numbers and multiplied by
   * this.
   */
  private static final long DAY = 86400000L;

  @BeforeClass
  public static void registerAll()
  {
    MausoleumSearcher.init();
  }

  /**
   * An eartag or birthday of 0 leaves that field unset, which is how NO_BIRTHDAY has neither. The
   * birthday is one hour past the start of its day, so day 19000 becomes 19000 * DAY + 3600000 ms
   * and still falls on day 19000.
   */
  private static Mouse mouse(long id, int sex, int eartag, int birthDay, int[] kidBirthdays)
  {
    Mouse m = new Mouse();
    m.set("IDO_ID", new Long(id));
    m.set("IDO_GROUP", "grp");
    m.setInt(Mouse.SEX, sex);
    if (eartag != 0)
      m.setInt(Mouse.EARTAG, eartag);
    if (birthDay != 0)
      m.set(Mouse.BIRTHDAY, new Date(birthDay * DAY + 3600000L));
    if (kidBirthdays != null)
      m.set(Mouse.KID_BIRTHDAYS, kidBirthdays);
    return m;
  }

  /**
   * Mouse 11 is male, eartag 5, born on day 19000, no kids. Mouse 12 is female and sterile, eartag
   * 17, born on day 19010, with kids on days 19200 and 19300. Mouse 13 is female with no eartag or
   * birthday and one kid on day 19500.
   */
  private static final Mouse OLD_MALE = mouse(11, Mouse.MALE, 5, 19000, null);
  private static final Mouse YOUNG_FEMALE = mouse(12, Mouse.FEMALE | Mouse.STERILE, 17, 19010, new int[] {19200, 19300});
  private static final Mouse NO_BIRTHDAY = mouse(13, Mouse.FEMALE, 0, 0, new int[] {19500});
  private static final Mouse[] ALL = {OLD_MALE, YOUNG_FEMALE, NO_BIRTHDAY};

  /**
   * Sets the qualifier code and the first and second value; because of the casts, s must be an
   * SDSearcherNUMBER.
   */
  private static SDSearcher crit(SDSearcher s, int qual, Number val, Number second)
  {
    s.ivQual = qual;
    ((SDSearcherNUMBER)s).ivVal = val;
    ((SDSearcherNUMBER)s).ivSecondVal = second;
    return s;
  }

  /** Ids of the mice the search object lets through, on the client and from its XML on the server. */
  private static String found(SDSearcher[] crits, boolean and)
  {
    // A single grouper holds every criterion, so the and flag decides whether all of them or any
    // one of them must hold.
    SDGrouper root = new SDGrouper(and);
    for (int i = 0; i < crits.length; i++)
      root.addKid(crits[i]);
    ProfiSearchObject client = new ProfiSearchObject();
    client.ivRoot = root;
    client.prepareForSearch(false);
    ProfiSearchObject server = new ProfiSearchObject();
    // The server object receives only the XML text of the tree and rebuilds its criteria from it
    // in prepareForSearch(true).
    server.ivXML = root.getXML(0);
    server.prepareForSearch(true);
    StringBuffer msb = new StringBuffer();
    for (int i = 0; i < ALL.length; i++)
    {
      boolean c = client.includeObject(ALL[i]);
      // Client and server must decide alike for each mouse; the client's answer decides which id
      // is listed.
      assertEquals(c, server.includeObject(ALL[i]));
      if (c)
        msb.append(ALL[i].getID()).append(' ');
    }
    // Ids are separated by spaces and come in the order of ALL; the result is empty when no mouse
    // passes.
    client.searchFinished(false);
    return msb.toString().trim();
  }

  @Test
  public void everyFamilyIsRegisteredUnderItsTitle()
  {
    SDSearcher[] arr = {new MausoSearcherDate.SearcherBirthday(), new MausoSearcherDate.SearcherEndDate(),
      new MausoSearcherDateArray.SearcherKidBirthdays(), new MausoSearcherInt.SearcherEarTag(),
      new MausoSearcherIntSet.SearcherSex(), new MausoSearcherIntSet.SearcherStartMode(), new MausoSearcherLong.SearcherSystemID()};
    for (int i = 0; i < arr.length; i++)
    {
      // Each searcher must be found again by its title padded with spaces, and the registered one
      // must be of the same class.
      SDSearcher reg = SDSearcher.getRegisteredSearcher(" " + arr[i].getTitle() + " ");
      assertNotNull(arr[i].getTitle(), reg);
      assertEquals(arr[i].getClass(), reg.getClass());
    }
  }

  @Test
  public void dateRangeFindsTheMiceBornInsideAndLeavesOutTheOthers()
  {
    // between works in either order; a mouse without birthday is never inside, even negated
    assertEquals("11", found(new SDSearcher[] {crit(new MausoSearcherDate.SearcherBirthday(), 13, new Integer(19005), new Integer(18990))}, true));
    // Qualifier 12 with day 19000 lets through only mouse 12, born on 19010; mouse 11, born on day
    // 19000 itself, is not included.
    assertEquals("12", found(new SDSearcher[] {crit(new MausoSearcherDate.SearcherBirthday(), 12, new Integer(19000), null)}, true));
    // Qualifier 2 with no values picks 13, the only mouse without a birthday.
    assertEquals("13", found(new SDSearcher[] {crit(new MausoSearcherDate.SearcherBirthday(), 2, null, null)}, true));
    // Negating the range 18990 to 19005 drops 11 but still leaves out 13, which has no birthday,
    // so only 12 remains.
    SDSearcher not = crit(new MausoSearcherDate.SearcherBirthday(), 13, new Integer(18990), new Integer(19005));
    not.ivNOT = true;
    assertEquals("12", found(new SDSearcher[] {not}, true));
    // day arrays: any kid birthday inside the range
    assertEquals("12", found(new SDSearcher[] {crit(new MausoSearcherDateArray.SearcherKidBirthdays(), 13, new Integer(19250), new Integer(19350))}, true));
    // Qualifier 2 on kid birthdays picks 11, the only mouse without a kid-birthday array.
    assertEquals("11", found(new SDSearcher[] {crit(new MausoSearcherDateArray.SearcherKidBirthdays(), 2, null, null)}, true));
    // the server index holds the birthday as days in its own column
    MausoSearcherDate.SearcherBirthday bd = (MausoSearcherDate.SearcherBirthday)crit(new MausoSearcherDate.SearcherBirthday(), 11, new Integer(19005), null);
    assertTrue(bd.checkWithIndex(new Long(11), "11 1 0 18000 19000 0"));
    assertFalse(bd.checkWithIndex(new Long(12), "12 2 0 18000 19010 0"));
    assertFalse(bd.afterIndexCheckNecessary());
  }

  @Test
  public void numberIdAndSetCriteriaCombineWithAndOr()
  {
    // Qualifier 5 with 10 lets through only 12, whose eartag is 17; qualifier 2 picks 13, which
    // has no eartag.
    assertEquals("12", found(new SDSearcher[] {crit(new MausoSearcherInt.SearcherEarTag(), 5, new Integer(10), null)}, true));
    assertEquals("13", found(new SDSearcher[] {crit(new MausoSearcherInt.SearcherEarTag(), 2, null, null)}, true));
    // sex ignores the sterile bit; AND and OR of two criteria
    SDSearcher female = crit(new MausoSearcherIntSet.SearcherSex(), 3, new Integer(Mouse.FEMALE), null);
    assertEquals("12 13", found(new SDSearcher[] {female}, true));
    // The eartag range 1 to 10 holds only mouse 11's eartag 5. AND with female therefore finds no
    // mouse, while OR finds all three.
    SDSearcher tag = crit(new MausoSearcherInt.SearcherEarTag(), 13, new Integer(1), new Integer(10));
    assertEquals("", found(new SDSearcher[] {female, tag}, true));
    assertEquals("11 12 13", found(new SDSearcher[] {female, tag}, false));
    // Qualifier 14 with system id 12 leaves out only mouse 12.
    assertEquals("11 13", found(new SDSearcher[] {crit(new MausoSearcherLong.SearcherSystemID(), 14, new Long(12), null)}, true));
    // the sex and system id are answered from the server index alone
    assertTrue(female.checkWithIndex(new Long(12), "12 2 0 0 19010 0"));
    assertFalse(female.checkWithIndex(new Long(11), "11 1 0 0 19000 0"));
    assertTrue(crit(new MausoSearcherLong.SearcherSystemID(), 3, new Long(12), null).checkWithIndex(new Long(12), ""));
    // server rows may also come as maps
    HashMap row = new HashMap();
    // An eartag of 7 read from the map falls inside the range 1 to 10.
    row.put("MOS_EARTAG", new Integer(7));
    assertTrue(tag.match(row));
  }

  @Test
  public void aDateVariableOfAnEarlierSearchDoesNotReplaceANewDate()
  {
    // The first search runs with VAR_TODAY as its value. After ivVal is set to day 19000, the next
    // search must use 19000, and ivVal must still hold it afterwards.
    SDSearcherNUMBER bd = (SDSearcherNUMBER)crit(new MausoSearcherDate.SearcherBirthday(), 12, new Integer(MyDate.VAR_TODAY), null);
    found(new SDSearcher[] {bd}, true);
    bd.ivVal = new Integer(19000);
    assertEquals("12", found(new SDSearcher[] {bd}, true));
    assertEquals(new Integer(19000), bd.ivVal);
  }

  @Test
  public void commentCriteriaKeepTheirDirection()
  {
    // Mouse 14 has the comment "alpha". The three criteria below, with qualifiers 4, 5 and 15,
    // must all accept it, and qualifier 9 with "al" must give a LIKE prefix clause.
    Mouse m = mouse(14, Mouse.FEMALE, 0, 0, null);
    m.set(Mouse.COMMENT, "alpha");
    MausoSearcherString.SearcherComment less = new MausoSearcherString.SearcherComment();
    less.ivQual = 4;
    less.ivVal = "delta";
    assertTrue(less.match(m));
    MausoSearcherString.SearcherComment greater = new MausoSearcherString.SearcherComment();
    greater.ivQual = 5;
    greater.ivVal = "Ab";
    assertTrue(greater.match(m));
    MausoSearcherString.SearcherComment without = new MausoSearcherString.SearcherComment();
    without.ivQual = 15;
    without.ivVal = "zz";
    assertTrue(without.match(m));
    Vector w = new Vector();
    MausoSearcherString.SearcherComment starts = new MausoSearcherString.SearcherComment();
    starts.ivQual = 9;
    starts.ivVal = "al";
    starts.addWheres(w, (Vector)null);
    assertEquals("[MOS_COMMENT LIKE 'al%']", w.toString());
  }

  @Test
  public void whereClausesUseTheMouseColumns()
  {
    Vector w = new Vector();
    // Fragments are appended in call order. The eartag range given as 9, 3 comes out with 3 as its
    // lower bound, and the birthday limit day 2 becomes 2 * DAY milliseconds.
    crit(new MausoSearcherInt.SearcherEarTag(), 13, new Integer(9), new Integer(3)).addWheres(w, null);
    crit(new MausoSearcherIntSet.SearcherSex(), 3, new Integer(2), null).addWheres(w, null);
    crit(new MausoSearcherDate.SearcherBirthday(), 11, new Integer(2), null).addWheres(w, null);
    assertEquals("[(MOS_EARTAG >= 3 AND MOS_EARTAG <= 9), IDX_SEX = 2, MOS_BIRTHDAY < " + (2 * DAY) + "]", w.toString());
  }
}
