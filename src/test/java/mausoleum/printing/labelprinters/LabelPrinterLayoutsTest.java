/*
 * Checks the label printer registry and the cage cards its printers lay out. Each test builds an
 * in-memory cage with two mice and two visits and passes it through distributeCageLabels. It then
 * paints the single page onto a white image and reads back the count of drawn pixels and the texts
 * of the page's print elements. Class setup switches the process type to client and installs a
 * user of group grp, and teardown puts the saved type and user back, so all tests run under that
 * shared static state. Cards are checked by substring, so the label wording and grp must match the
 * assertions.
 */
package mausoleum.printing.labelprinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;

import mausoleum.cage.Cage;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PrintElement;
import mausoleum.visit.Visit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cage cards of the hard-coded printer families, rendered through each printer's own print() into
 * an image the way tooltips and previews do, for cages with mice made here.
 */
public class LabelPrinterLayoutsTest
{
  /**
   * Milliseconds in one day; dates below are whole-day offsets from the epoch, so 19000 * DAY is
   * day 19000 after 1 January 1970.
   */
  private static final long DAY = 86400000L;
  /**
   * Process type and user in force before the class ran, kept so that restore() can put them back.
   */
  private static int cvOldType;
  private static User cvOldUser;

  @BeforeClass
  public static void asClient()
  {
    // Both old values must be read before setProcessType and setUser overwrite them.
    cvOldType = ProcessDefinition.getProcessType();
    ProcessDefinition.setProcessType(ProcessDefinition.PROCESS_CLIENT);
    cvOldUser = UserManager.getUser();
    User u = new User();
    u.set("IDO_ID", new Long(5));
    // The user shares group grp with the cages and mice, which is the group some cards print, for
    // example after PI: or Lab:.
    u.set("IDO_GROUP", "grp");
    UserManager.setUser(u);
  }

  @AfterClass
  public static void restore()
  {
    // Reverses asClient(), so later test classes see the process type and user they had before.
    UserManager.setUser(cvOldUser);
    ProcessDefinition.setProcessType(cvOldType);
  }

  /** A cage of the logged-in user whose mice are the ones given here, not looked up in the object store. */
  private static class TestCage extends Cage
  {
    /**
     * Mice handed out by addActualMice; cage() fills this vector directly, since the class is
     * nested in the test.
     */
    private final Vector ivMice = new Vector();

    /**
     * Appends the fixed mice to the caller's vector erg rather than gathering them from elsewhere.
     */
    public void addActualMice(Vector erg)
    {
      erg.addAll(ivMice);
    }

    /**
     * Any user counts as owner, so the printers treat every test cage as the logged-in user's.
     */
    public boolean itsMine(User user)
    {
      return true;
    }
  }

  /**
   * Builds a mouse of group grp with the given sex and ear tag, born on day 19000; the ear tag is
   * the number the tests look for on the card.
   */
  private static Mouse mouse(long id, int sex, int eartag)
  {
    Mouse m = new Mouse();
    m.set("IDO_ID", new Long(id));
    m.set("IDO_GROUP", "grp");
    m.setInt(Mouse.SEX, sex);
    m.setInt(Mouse.EARTAG, eartag);
    m.set(Mouse.BIRTHDAY, new Date(19000 * DAY));
    return m;
  }

  /**
   * Builds a cage whose pseudo id equals its id, so cage 77 prints as 77. It holds male 101 with
   * tag 4711 and female 102 with tag 4712, and it gets one visit per mouse starting on day 19100.
   */
  private static Cage cage(long id, boolean mating)
  {
    TestCage c = new TestCage();
    c.set("IDO_ID", new Long(id));
    c.set("IDO_GROUP", "grp");
    c.setInt(Cage.PSEUDOID, (int)id);
    // The mating flag decides which layout the printers choose for this cage.
    c.ivIsWeddingCage = mating;
    c.ivMice.add(mouse(101, Mouse.MALE, 4711));
    c.ivMice.add(mouse(102, Mouse.FEMALE, 4712));
    Visit[] vs = new Visit[2];
    for (int i = 0; i < 2; i++)
    {
      vs[i] = new Visit();
      vs[i].ivCageID = id;
      vs[i].ivMouseID = 101 + i;
      vs[i].ivStartDate = new Date(19100 * DAY);
    }
    c.set("CAG_VISIT", vs);
    return c;
  }

  /**
   * Walks the print element tree depth first. An element with a child vector is descended into and
   * its own text is skipped, while a leaf with text adds the text and a | separator, giving for
   * example "Lab: grp|".
   */
  private static void collectTexts(Vector elements, StringBuffer target)
  {
    for (Iterator iter = elements.iterator(); iter.hasNext();)
    {
      PrintElement pe = (PrintElement)iter.next();
      if (pe.ivVector != null)
        collectTexts(pe.ivVector, target);
      else if (pe.ivText != null)
        target.append(pe.ivText).append('|');
    }
  }

  /** Renders the card and returns the number of pixels drawn, checking the page count. */
  private static int render(LabelPrinter lp, Cage c)
  {
    // One cage goes in, so exactly one page must come out.
    lp.distributeCageLabels(new Vector(Arrays.asList(new Cage[] {c})));
    assertEquals(1, lp.getNumberOfPages());
    PageFormat pf = lp.getPageFormatForPreview();
    // The square side is the larger card dimension plus one, so the card fits upright or turned
    // and the pixel lost when (int) cuts the fraction is kept.
    int w = (int)Math.max(lp.ivWidth, lp.ivHeight) + 1;
    BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, w, w);
    // Rotated printers turn the graphics back before printing so that the card lands inside the
    // image.
    if (lp.isRotated())
      lp.rotateBack(g);
    // Under the Printable contract, page 0 must exist and page 1 must not.
    assertEquals(Printable.PAGE_EXISTS, lp.print(g, pf, 0));
    assertEquals(Printable.NO_SUCH_PAGE, lp.print(g, pf, 1));
    // Counts every pixel that is no longer white; the tests require more than 500 for a full card.
    int drawn = 0;
    for (int x = 0; x < w; x++)
      for (int y = 0; y < w; y++)
        if (img.getRGB(x, y) != Color.white.getRGB())
          drawn++;
    return drawn;
  }

  /**
   * Flattens page 0, which must be a Vector of print elements, so it only works after render() has
   * filled it.
   */
  private static String texts(LabelPrinter lp)
  {
    StringBuffer msb = new StringBuffer();
    collectTexts((Vector)lp.getPage(0), msb);
    return msb.toString();
  }

  @Test
  public void everyFamilyIsRegisteredAndCloneKeepsItsMode()
  {
    String[] names = {"K\u00f6ln", "K\u00f6ln Mating Extra", "CECAD", "DZNE Mating Simple", "DZNE-C Harem", "DZNE Mating Simple S2",
      "caesar Mating", "caesar Mating 2", "Oslo", "Oslo Mating", "Mount Sinai Rendl", "DZNE Magdeburg"};
    // All twelve names must be among getNames(true); further names may be present.
    assertTrue(Arrays.asList(LabelPrinter.getNames(true)).containsAll(Arrays.asList(names)));
    // The lower-case lookup requires get() to match registry names regardless of case.
    KoelnPrinter extra = (KoelnPrinter)LabelPrinter.get("k\u00f6ln mating extra", true);
    assertTrue(extra.ivExtraMating);
    assertFalse(((KoelnPrinter)LabelPrinter.get("K\u00f6ln", true)).ivExtraMating);
    assertTrue(((KoelnPrinter)LabelPrinter.get("CECAD", true)).ivDidoModus);
    assertTrue(((KoelnPrinter)LabelPrinter.get("Oslo Mating", true)).ivExtraMating);
    // the renamed twin keeps its registry name and class in every clone
    LabelPrinter caesar = LabelPrinter.get("caesar Mating", true);
    // The twin is built from the mating printer's class yet answers with its own registry name.
    assertSame(DZNEMatingPrinter.class, caesar.getClass());
    assertEquals("caesar Mating", caesar.ivName);
    assertSame(DZNEStockPrinter.class, LabelPrinter.get("DZNE Stock", true).getClass());
  }

  @Test
  public void stockCardsShowCageOwnerAndMice()
  {
    // Each of these five stock cards must draw over 500 pixels, show the pseudo id with the mouse
    // count, and list both ear tags.
    String[] names = {"K\u00f6ln", "Oslo", "Mount Sinai Rendl", "DZNE Magdeburg", "DZNE Stock"};
    for (int i = 0; i < names.length; i++)
    {
      LabelPrinter lp = LabelPrinter.get(names[i], true);
      Cage c = cage(77, false);
      assertTrue(names[i], render(lp, c) > 500);
      String t = texts(lp);
      assertTrue(names[i] + ": " + t, t.contains("77 (2 mice)"));
      assertTrue(names[i] + ": " + t, t.contains("4711") && t.contains("4712"));
    }
    LabelPrinter rendl = LabelPrinter.get("Mount Sinai Rendl", true);
    render(rendl, cage(78, false));
    // This family puts the group on a PI line and adds an Owner field.
    assertTrue(texts(rendl), texts(rendl).contains("PI:grp|"));
    assertTrue(texts(rendl), texts(rendl).contains("Owner: "));
    LabelPrinter caesar2 = LabelPrinter.get("caesar Mating 2", true);
    render(caesar2, cage(79, false));
    // the caesar card counts the mice by sex and adds their parents
    assertTrue(texts(caesar2), texts(caesar2).startsWith("Lab: grp|"));
    // Here the pseudo id 79 is followed by the counts by sex, one female and one male.
    assertTrue(texts(caesar2), texts(caesar2).contains("79  (1 \u2640, 1 \u2642)"));
    assertTrue(texts(caesar2), texts(caesar2).contains("4712|\u2640||8. "));
  }

  @Test
  public void matingCardsListTheParentsInsteadOfTheMouseTable()
  {
    LabelPrinter koeln = LabelPrinter.get("K\u00f6ln", true);
    Cage mating = cage(80, true);
    assertTrue(render(koeln, mating) > 500);
    String t = texts(koeln);
    assertTrue(t, t.contains("80 M (2 adults)"));
    // The male, 4711, must be listed before the female, 4712.
    assertTrue(t, t.indexOf("4711") != -1 && t.indexOf("4711") < t.indexOf("4712"));
    // CECAD shades the header and parent block: the box ends at the y below the parents
    LabelPrinter cecad = LabelPrinter.get("CECAD", true);
    render(cecad, mating);
    // The first child of the first element on page 0 is taken to be the shaded box.
    PrintElement box = (PrintElement)((PrintElement)((Vector)cecad.getPage(0)).firstElement()).ivVector.firstElement();
    assertEquals(PrintElement.TYP_FILLEDBOX, box.ivType);
    // The box's lower edge must lie below y 40, past the parent lines.
    assertTrue(box.ivY2 > 40);
    // the extra-mating variant gives every cage the mating card
    LabelPrinter extra = LabelPrinter.get("K\u00f6ln Mating Extra", true);
    render(extra, cage(81, false));
    assertTrue(texts(extra).contains("adults)"));
    // late-drawn DZNE cards: mating layout for mating cages, a notice for stock cages
    LabelPrinter dzne = LabelPrinter.get("DZNE Mating Simple", true);
    // The same printer renders both cages in turn; different pixel counts show it chose different
    // layouts, and a stock card still needs over 100 pixels.
    int matingPixels = render(dzne, mating);
    int stockPixels = render(dzne, cage(82, false));
    assertTrue(matingPixels > 500 && stockPixels > 100);
    assertTrue(matingPixels != stockPixels);
    assertNotNull(dzne.getPage(0));
  }
}
