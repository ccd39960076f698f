/*
 * Tests InterCrossHandler. getOffspring returns a map from an offspring genotype's transport
 * string to its probability. fits checks a candidate parent against a line ID, a template genotype
 * and two flags. createReport lists the fitting mothers and fathers.
 */
package mausoleum.objectstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;

import org.junit.Test;

public class InterCrossHandlerTest
{
  private static LocusAndAlleles[] gt(long locus, String a, String b)
  {
    return new LocusAndAlleles[] {new LocusAndAlleles(locus, a, b)};
  }

  /**
   * The probability of one genotype, or 0 if the map has no entry for it.
   */
  private static double share(TreeMap offspring, long locus, String a, String b)
  {
    Double d = (Double)offspring.get(LocusAndAlleles.getTransportString(gt(locus, a, b)));
    return d == null ? 0.0 : d.doubleValue();
  }

  @Test
  public void offspringFollowMendel()
  {
    // +/ko × ko/+ gives 1/4 +/+, 1/2 +/ko and 1/4 ko/ko, even though the parents list their
    // alleles in opposite order.
    TreeMap het = InterCrossHandler.getOffspring(gt(1, "+", "ko"), gt(1, "ko", "+"));
    assertEquals(0.25, share(het, 1, "+", "+"), 1e-9);
    assertEquals(0.5, share(het, 1, "+", "ko"), 1e-9);
    assertEquals(0.25, share(het, 1, "ko", "ko"), 1e-9);
    // two loci combine independently: Aa x aa and Bb x Bb give 8 x ... = 6 genotypes
    LocusAndAlleles[] mom = {new LocusAndAlleles(1, "A", "a"), new LocusAndAlleles(2, "B", "b")};
    LocusAndAlleles[] dad = {new LocusAndAlleles(1, "a", "a"), new LocusAndAlleles(2, "B", "b")};
    TreeMap two = InterCrossHandler.getOffspring(mom, dad);
    // Aa × aa gives 2 genotypes and Bb × Bb gives 3, so 2 × 3 = 6 combinations, whose shares add
    // up to 1.
    assertEquals(6, two.size());
    double sum = 0;
    for (Iterator it = two.values().iterator(); it.hasNext();)
      sum += ((Double)it.next()).doubleValue();
    assertEquals(1.0, sum, 1e-9);
    // a locus that only one parent has is left out
    assertTrue(InterCrossHandler.getOffspring(gt(1, "A", "a"), gt(2, "B", "b")).isEmpty());
  }

  @Test
  public void parentsMustMatchLineAndGenotypeOfTheTemplate()
  {
    Line line = new Line();
    line.setLong("IDO_ID", 5L);
    line.setBoolean(Line.CHANGEABLE, true);
    line.commit(false);
    Line breeder = new Line();
    breeder.setLong("IDO_ID", 6L);
    breeder.setBoolean(Line.CHANGEABLE, false);
    breeder.commit(false);
    Mouse m = new Mouse();
    m.set(Mouse.LOCUSGENOTYPES, gt(1, "ko", "+"));
    m.commit(false);
    assertTrue(InterCrossHandler.fits(m, line, 5L, gt(1, "+", "ko"), false, false));
    assertFalse(InterCrossHandler.fits(m, line, 5L, gt(1, "ko", "ko"), false, false));
    assertFalse(InterCrossHandler.fits(m, line, 7L, null, true, true));
    // With the unchangeable line, and with no line at all, the result depends on which of the two
    // flags is set.
    assertTrue(InterCrossHandler.fits(m, breeder, 5L, null, true, false));
    assertFalse(InterCrossHandler.fits(m, breeder, 5L, null, false, true));
    assertTrue(InterCrossHandler.fits(m, null, 5L, null, false, true));
    assertFalse(InterCrossHandler.fits(m, null, 5L, null, true, false));

    // the report lists fitting mothers and fathers and the expected offspring
    Mouse mom = new Mouse();
    mom.setLong("IDO_ID", 21L);
    mom.setInt(Mouse.SEX, 2);
    mom.set(Mouse.LOCUSGENOTYPES, gt(1, "+", "ko"));
    mom.commit(false);
    Mouse dad = new Mouse();
    dad.setLong("IDO_ID", 22L);
    dad.setInt(Mouse.SEX, 1);
    dad.commit(false);
    Vector mice = new Vector();
    mice.add(mom);
    mice.add(dad);
    String rep = InterCrossHandler.createReport("g", mice, 0L, gt(1, "+", "ko"), false, true, 0L, null, false, true);
    // Mouse 21 (sex 2) is listed with M and mouse 22 (sex 1) with F, in that order.
    assertTrue(rep.startsWith("M|21\nF|22\n"));
  }
}
