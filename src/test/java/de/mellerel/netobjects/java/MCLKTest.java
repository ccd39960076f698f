/*
 * Tests the prefix lookups on MCLK's static code collection ec: reading a value by prefix, reading
 * it from an extra collection, integer defaults, and removal. Each test puts in its own Vector,
 * and the old collection is put back after each test because ec is shared static state.
 */
package de.mellerel.netobjects.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class MCLKTest
{
  /**
   * Taken when the test instance is created, and restored in restore after each test.
   */
  private final Collection ivOldCodes = MCLK.ec;

  @After
  public void restore()
  {
    MCLK.ec = ivOldCodes;
  }

  @Test
  public void codesAreReadByPrefixAndCanBeDropped()
  {
    Vector codes = new Vector();
    codes.add("demo");
    codes.add("CAGTALK:1|100|20432");
    codes.add("SR:5");
    codes.add("SR:7");
    codes.add("OBFUSCATE:x");
    MCLK.ec = codes;
    assertEquals("1|100|20432", MCLK.getDefinedVal("CAGTALK:"));
    // Two SR entries exist; the first one, 5, is returned.
    assertEquals(5, MCLK.getDefinedIntVal("SR:", null, 4));
    // A value that is not a number gives the default.
    assertEquals(-1, MCLK.getDefinedIntVal("OBFUSCATE:", null, -1));
    Vector other = new Vector();
    other.add("SR:9");
    // With an extra collection passed, its value 9 is returned instead of the 5 in ec.
    assertEquals(9, MCLK.getDefinedIntVal("SR:", other, 4));

    // Removes both SR entries, so five codes become three.
    MCLK.removeDefinedVal("SR:");
    assertEquals(4, MCLK.getDefinedIntVal("SR:", null, 4));
    assertEquals(3, codes.size());
    assertTrue(codes.contains("demo"));
  }
}
