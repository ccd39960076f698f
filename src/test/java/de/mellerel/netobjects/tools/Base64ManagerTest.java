/*
 * Checks that encoded text fits in one token of a command line and decodes back, that bad input
 * gives null or the given default, and that marked names can be split out of an '@'-separated
 * address.
 */
package de.mellerel.netobjects.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import mausoleum.helper.Zeile;

import org.junit.Test;

public class Base64ManagerTest
{
  @Test
  public void textAndBytesRoundTripAsOneCommandToken()
  {
    String text = "K\u00e4fig 12 | Gruppe_\u03b2\nzweite Zeile @ende";
    String enc = Base64Manager.encodeBase64(text);
    // The encoded form holds none of space, '|', '_', '@' or newline, although the text itself
    // contains each of them.
    assertFalse(enc.matches(".*[ |_@\\n].*"));
    assertEquals(text, Base64Manager.getDecodedString(enc));
    assertEquals("SGFsbG8=", Base64Manager.encodeBase64("Hallo"));

    byte[] bytes = new byte[256];
    // Every byte value from 0 to 255 appears once, so the byte round trip covers all of them.
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
    assertArrayEquals(bytes, Base64Manager.decodeBase64(Base64Manager.encodeBase64(bytes)));
  }

  @Test
  public void invalidOrMissingGivesNullOrDefault()
  {
    assertNull(Base64Manager.getDecodedString("no base64!"));
    assertNull(Base64Manager.getDecodedString(null));
    assertEquals("", Base64Manager.getDecodedString(null, ""));
    assertEquals("x", Base64Manager.getDecodedString("%%", "x"));
  }

  @Test
  public void markedNamesSurviveTheMailAddressSplit()
  {
    // MAI_NEW carries "user@group@id"; names may hold '@' and spaces
    String address = Base64Manager.getMarkedEncodedString("Dr. M\u00fcller @ lab") + '@'
        + Base64Manager.getMarkedEncodedString("group a") + "@17";
    assertTrue(address.indexOf(' ') == -1);
    Zeile z = new Zeile(address, '@');
    // Neither marked part contains '@', so splitting at '@' gives exactly three fields.
    assertEquals(3, z.size());
    assertEquals("Dr. M\u00fcller @ lab", Base64Manager.decodeIfMarked(z.getString(0, "")));
    assertEquals("group a", Base64Manager.decodeIfMarked(z.getString(1, "")));
    // unmarked (plain) names pass unchanged
    assertEquals("guru", Base64Manager.decodeIfMarked("guru"));
  }
}
