/*
 * Tests the cage colour code. CageColorManager.prepareColor turns a mode number, a cage and its
 * mice into an array of colours, or null. MixColorMode.getColor either interpolates between anchor
 * colours or picks a colour by thresholds. Further checks cover task backgrounds by days, the
 * litter colour and CoatColor's negative codes. The helper builds mice with a sex and an optional
 * ear tag and commits them before they are coloured.
 */
package mausoleum.cage.colors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.mouse.CoatColor;
import mausoleum.mouse.Mouse;

import org.junit.Test;

public class CageColorsTest
{
  /**
   * The tagged flag sets EARTAG to 12; commit(false) is called before the mouse is used.
   */
  private static Mouse mouse(int sex, boolean tagged)
  {
    Mouse m = new Mouse();
    m.setInt(Mouse.SEX, sex);
    if (tagged)
      m.setInt(Mouse.EARTAG, 12);
    m.commit(false);
    return m;
  }

  @Test
  public void cageColourComesFromItsMiceInTheSelectedMode()
  {
    Cage cage = new Cage();
    Vector mice = new Vector();
    mice.add(mouse(2, true));
    mice.add(mouse(1, false));
    // Two of the three mice share a sex value, so sex mode gives two colours, not three, and the
    // order of the two is left open.
    mice.add(mouse(2, true));
    // sex mode: each sex once, in a fixed order
    Color[] sex = CageColorManager.prepareColor(CageColorManager.MODE_SEX, cage, mice, null);
    assertEquals(2, sex.length);
    assertTrue(sex[0] == SexColor.MALE || sex[1] == SexColor.MALE);
    assertTrue(sex[0] == SexColor.FEMALE || sex[1] == SexColor.FEMALE);
    // an untagged mouse marks the cage, tagged ones give the neutral colour
    Color[] untagged = CageColorManager.prepareColor(CageColorManager.MODE_UNTAGGED, cage, mice, null);
    // One untagged and two tagged mice give two colours, one of them NULL_COLOR.
    assertEquals(2, untagged.length);
    assertTrue(untagged[0] == CageColorManager.NULL_COLOR || untagged[1] == CageColorManager.NULL_COLOR);
    // the mouse count colours also empty cages
    assertTrue(CageColorManager.showsColorForEmptyCages(CageColorManager.MODE_MOUSECOUNT));
    assertFalse(CageColorManager.showsColorForEmptyCages(CageColorManager.MODE_SEX));
    // Three mice select MouseCount.COLORS[3], so the mouse count is the index into the array.
    assertArrayEquals(new Color[] {MouseCount.COLORS[3]}, CageColorManager.prepareColor(CageColorManager.MODE_MOUSECOUNT, cage, mice, null));
    // An empty mouse list in sex mode gives null, and so does the unknown mode 999.
    assertNull(CageColorManager.prepareColor(CageColorManager.MODE_SEX, cage, new Vector(), null));
    assertNull(CageColorManager.prepareColor(999, cage, mice, null));
    // without a value the mode gives the undefined colour
    assertArrayEquals(new Color[] {CageColorManager.UNDEFINED_COLOR}, CageColorManager.prepareColor(CageColorManager.MODE_AGE, cage, mice, null));
    // foreign cages are dimmed only in masking mode 3
    assertTrue(CageColorManager.needsMattColor(3));
    assertFalse(CageColorManager.needsMattColor(2));
    // every mode has its number and a registered colour mode
    int[] all = CageColorManager.getAllPossibleCageColorModes();
    // Each listed mode number must lead back, through getColorMode, to a mode object with the same
    // ivModeInt.
    for (int i = 0; i < all.length; i++)
      assertEquals(all[i], CageColorManager.getColorMode(all[i]).ivModeInt);
    // the first commit's line mode for cages with line colours
    assertEquals(CageColorManager.MODE_LINE, LineColor.INSTANCE.ivModeInt);
  }

  @Test
  public void valueColoursInterpolateBetweenAnchorsOrUseThresholds()
  {
    int[] values = {0, 100};
    Color[] anchors = {new Color(0, 0, 0), new Color(200, 100, 50)};
    // Worked: 50 lies halfway between 0 and 100, so each channel is halved, 200→100, 100→50,
    // 50→25. Values below or above the range clamp to the end anchors.
    assertEquals(new Color(100, 50, 25), MixColorMode.getColor(50, values, anchors));
    assertEquals(anchors[0], MixColorMode.getColor(-7, values, anchors));
    assertEquals(anchors[1], MixColorMode.getColor(300, values, anchors));
    // one colour more than values: values are upper bounds
    Color[] steps = {Color.red, Color.green, Color.blue};
    // With three colours for two values the values act as inclusive upper bounds: 0 → red, 100 →
    // green, 101 → blue.
    assertSame(Color.red, MixColorMode.getColor(0, values, steps));
    assertSame(Color.green, MixColorMode.getColor(100, values, steps));
    assertSame(Color.blue, MixColorMode.getColor(101, values, steps));
    // the first commit's Herzeloyde thresholds (7, 14, 21 days)
    assertSame(Herzeloyde.INSTANCE.getColors()[0], MixColorMode.getColor(7, Herzeloyde.INSTANCE.getValues(), Herzeloyde.INSTANCE.getColors()));
    assertSame(Herzeloyde.INSTANCE.getColors()[3], MixColorMode.getColor(22, Herzeloyde.INSTANCE.getValues(), Herzeloyde.INSTANCE.getColors()));
    // task urgency: overdue, today, soon
    assertEquals(TaskColor.TASK_COUNTER_BACKGROUNDS[0], TaskColor.getBackgroundByTaskDays(-4));
    assertEquals(TaskColor.TASK_COUNTER_BACKGROUNDS[1], TaskColor.getBackgroundByTaskDays(0));
    assertEquals(TaskColor.TASK_COUNTER_BACKGROUNDS[2], TaskColor.getBackgroundByTaskDays(2));
    assertEquals(TaskColor.TASK_DAYS_SCHEDULE_BOX_BACKGROUNDS[1], TaskColor.getBackgroundByTaskDays(0));
    // A litter value of -1 yields no colour.
    assertNull(LitterColor.getLitterColor(-1));
  }

  @Test
  public void coatColoursOwnOrFromTheStrain()
  {
    // A negative coat code uses the colour of its absolute value, and its description is that
    // value's description in parentheses.
    assertEquals(CoatColor.getColor(2), CoatColor.getColor(-2));
    assertEquals("(" + CoatColor.getDescr(2, false, null) + ")", CoatColor.getDescr(-2, false, null));
    // Integer.MIN_VALUE gives null, and the unknown code 10000 gives the default passed in, "x".
    assertNull(CoatColor.getDescr(Integer.MIN_VALUE, true, null));
    assertEquals("x", CoatColor.getDescr(10000, true, "x"));
  }
}
