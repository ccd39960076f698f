package de.mellerel.netobjects.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for free text in commands, config and data files. Texts are encoded as UTF-8 bytes; the
 * result is one line without spaces, '|', '_' or '@', so it can stand in space separated command
 * lines, '|' separated lists and '@' separated mail addresses.
 */
public class Base64Manager
{
  /** Prefix of a value that getMarkedEncodedString encoded; decodeIfMarked only decodes those. */
  public static final String MARK = "#64#";

  public static String encodeBase64(String s)
  {
    if (s == null) return null;
    return encodeBase64(s.getBytes(StandardCharsets.UTF_8));
  }

  public static String encodeBase64(byte[] bytes)
  {
    if (bytes == null) return null;
    // Standard alphabet with padding and no line breaks, so the output holds only A-Z, a-z, 0-9,
    // '+', '/' and '='.
    return Base64.getEncoder().encodeToString(bytes);
  }

  /** The bytes of a Base64 text, null when the text is null or no valid Base64. */
  public static byte[] decodeBase64(String s)
  {
    if (s == null) return null;
    try
    {
      // Surrounding whitespace is trimmed, so a value read together with its line end still
      // decodes.
      return Base64.getDecoder().decode(s.trim());
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  /** The decoded text, null when s is null or no valid Base64. */
  public static String getDecodedString(String s)
  {
    byte[] bytes = decodeBase64(s);
    return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
  }

  public static String getDecodedString(String s, String defVal)
  {
    String res = getDecodedString(s);
    return res != null ? res : defVal;
  }

  public static String getMarkedEncodedString(String s)
  {
    // null is encoded like the empty string, so decodeIfMarked gives back "" and never null.
    return MARK + encodeBase64(s != null ? s : "");
  }

  /** Decodes a value written by getMarkedEncodedString; any other value is returned as it is. */
  public static String decodeIfMarked(String s)
  {
    if (s != null && s.startsWith(MARK))
    {
      // A marked value whose Base64 is broken decodes to "".
      return getDecodedString(s.substring(MARK.length()), "");
    }
    return s;
  }
}
