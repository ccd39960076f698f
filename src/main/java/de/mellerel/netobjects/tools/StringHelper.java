/*
 * Static helpers for string, number and byte-array work: splitting on spaces, separators or byte
 * sequences, substring replacement, HTML line breaking, lookups in parallel value and label
 * arrays, padding and superscript digits, and Base64-wrapped zip packing of strings. The only
 * shared state is the client string, built once when the class loads from the local host name and
 * the load time, plus a lazily cached Class object used when logging zip errors. Most splitters
 * return a Vector of pieces, and gSub reuses splitStringByAny. The letter-substituted hash from
 * encrypt builds both the client string and getUniqueString.
 */
package de.mellerel.netobjects.tools;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import mausoleum.helper.FontManager;
import mausoleum.main.ProcessDefinition;

public class StringHelper implements Comparator {

  /**
   * Formats a fraction as a percentage with up to two decimals, so 0.1234 becomes 12.34% with the
   * default locale's separators.
   */
  public static final DecimalFormat PERC_FORMATTER = new DecimalFormat("##0.##%");
  /**
   * Grouped thousands with up to two decimals, so 1234.5 formats as 1,234.5 in an English locale.
   */
  public static final DecimalFormat ZWEINKS_FORMATTER = new DecimalFormat("#,##0.##");
  public static final DecimalFormat EINNKS_FORMATTER = new DecimalFormat("#,##0.#");
  /**
   * Indexed by decimal digit, so SUPERSCRIPTS[3] is the superscript form of 3.
   */
  private static final String[] SUPERSCRIPTS = new String[]{"\u2070","\u00B9","\u00B2","\u00B3","\u2074",
                                                            "\u2075","\u2076","\u2077","\u2078","\u2079"};

  /**
   * Casts both arguments to String, so sorting a collection holding any other type throws
   * ClassCastException.
   */
  public static final Comparator CASE_INSENSITIVE_COMPARER = new Comparator() {
    public int compare(Object o1, Object o2) {
      return ((String) o1).compareToIgnoreCase((String) o2);
    }
  };

  /**
   *  unique Client-String - was created once a client-session and used
   *  by the static method getUniquString()
   */

  private static String cvClientString = null;

  static {
    // Fallback value, kept if the local host lookup below fails.
    cvClientString = "lh//" + System.currentTimeMillis();
    try {
      cvClientString = InetAddress.getLocalHost().toString() + "//" + Long.toString(System.currentTimeMillis());
    }
    catch (UnknownHostException unknownhostexception) {
    }
    // Replaces the readable host and time with the letter-coded hash of that text.
    cvClientString = encrypt(cvClientString);
  }


  /**
   * Splits on single spaces and drops empty pieces between consecutive spaces, but the last
   * remainder is always added, even when empty: "a  b " yields "a", "b" and "". The loop ends
   * after the pass where no space is left.
   */
  public static Vector splitStringBySpaces(String is) {
    Vector ov = new Vector();
    int np = 0;
    while (np != -1) {
      np = is.indexOf(" ");
      if (np == -1) {
        ov.addElement(is);
        continue;
      }
      String vorne = is.substring(0,np),
          hinten = is.substring(np + 1);
      is = hinten;
      if (vorne.equals("") || vorne.equals(" "))
        continue;
      ov.addElement(vorne);
    }
    return ov;
  }

  /**
   * Keeps every piece, empties included, so n spaces always give n+1 elements; "a  b" yields "a",
   * "" and "b".
   */
  public static Vector splitStringBySpacesWithEmpties(String is){
    Vector ov = new Vector();
    int np = 0;
    while (np != -1) {
      np = is.indexOf(" ");
      if (np == -1) {
        ov.addElement(is);
        continue;
      }
      String vorne = is.substring(0,np),
      hinten = is.substring(np + 1);
      is = hinten;
      ov.addElement(vorne);
    }
    return ov;
  }

  /**
   * replace occurrences of toReplace with replacement
   * @param in original
   * @param toReplace the string to be replaced
   * @param replacement the replacement; if null: remove in
   * @return the modified string
   */
  public static String gSub(String in, String toReplace, String replacement) {
    // Empty or null input and an empty search string are returned unchanged; an empty separator
    // must not reach splitStringByAny.
    if ((in == null) || (in.length() == 0) || (toReplace == null) || (toReplace.length() == 0))
      return in;

    Vector spv = splitStringByAny(in, toReplace);
    // A single piece means the search string never occurs.
    if (spv.size() == 1)
      return in;

    StringBuffer msb = new StringBuffer();
    // Joins the pieces with the replacement between neighbours: "a.b.c" with "." and "-" splits to
    // a, b, c and becomes "a-b-c". With a null replacement the pieces are simply concatenated.
    for (int i = 0; i < (spv.size() - 1); i++) {
      msb.append((String) spv.elementAt(i));
      if (replacement != null)
        msb.append(replacement);
    }
    msb.append((String) spv.elementAt(spv.size() - 1));
    return msb.toString();
  }

  /**
   * Replaces non-overlapping matches from left to right, and a null replacement deletes them.
   */
  public static String gSub(String original, String toSearch, String toReplace, boolean caseSensitive) {
    if (original == null)
      return original;
    else if (original.length() == 0)
      return original;
    else if (toSearch == null)
      return original;
    else if (toSearch.length() == 0)
      return original;

    String vorlage = original;
    String such = toSearch;
    String ersetz = toReplace;

    // For a case-insensitive search, matching runs on lower-cased copies while text is copied from
    // the original, so positions found in vorlage are used to cut original; "Abc ABC" with "abc"
    // and "x" gives "x x".
    if (caseSensitive == false) {
      vorlage = vorlage.toLowerCase();
      such = such.toLowerCase();
    }

    int ngef;
    int agef = 0;
    ngef = vorlage.indexOf(such);
    if (ngef == -1)
      return original;

    int suchlen = such.length();

    if (ersetz == null)
      ersetz = "";

    StringBuffer msb = new StringBuffer();

    while (ngef != -1) {
      msb.append(original.substring(agef, ngef));
      msb.append(ersetz);

      // Resumes the search just after the match, so matches never overlap.
      agef = ngef + suchlen;
      ngef = vorlage.indexOf(such, agef);
    }

    msb.append(original.substring(agef, original.length()));

    return msb.toString();
  }

  public static int getStringWidth(String s, Font font, int defVal) {
    // Real font metrics are used only in a client process; elsewhere the caller's default width is
    // returned.
    if (ProcessDefinition.isClient()) {
      return FontManager.getFontMetrics(font).stringWidth(s);
    }
    else {
      return defVal;
    }
  }

  /**
   * Clears and fills the caller's builder and returns its content. Input lines are joined with
   * <br>; a line longer than lineLength breaks at the first space found at or after lineLength,
   * else a hyphen, else a plus. Pieces can therefore exceed lineLength. With lineLength 5, "hello
   * world foo" becomes "hello<br>world<br>foo".
   */
  public static String breakIntoHTMLLines(String in, int lineLength, StringBuilder vsb) {

    vsb.setLength(0);

    Vector vlines = splitStringByAny(in, "\n");

    for (int i = 0; i < vlines.size(); i++) {

      String vline = (String) vlines.elementAt(i);
      if (i != 0)
        vsb.append("<br>");

      while (vline.length() > lineLength) {
        if (vline.indexOf(" ", lineLength) != -1) {

          int spind = vline.indexOf(" ", lineLength);
          String vorn = vline.substring(0, spind);
          // The space at the break is dropped, while a hyphen or plus below stays at the start of
          // the next piece.
          vline = vline.substring(spind + 1, vline.length());
          vsb.append(vorn).append("<br>");

        }
        else if (vline.indexOf("-", lineLength) != -1) {

          int spind = vline.indexOf("-", lineLength);
          String vorn = vline.substring(0, spind);
          vline = vline.substring(spind, vline.length());
          vsb.append(vorn).append("<br>");

        }
        else if (vline.indexOf("+", lineLength) != -1) {

          int spind = vline.indexOf("+", lineLength);
          String vorn = vline.substring(0, spind);
          vline = vline.substring(spind, vline.length());
          vsb.append(vorn).append("<br>");

        }
        else {
          // With no break character after lineLength, the rest of the line is written whole and
          // the loop ends.
          vsb.append(vline);
          vline = "";
        }
      }
      vsb.append(vline);
    }

    return vsb.toString();
  }

  /**
   * Splits on the literal separator and keeps empty pieces, so k occurrences give k+1 pieces:
   * "a,,b" on "," yields "a", "" and "b".
   */
  public static Vector splitStringByAny(String is, String sep) {
    Vector ov = new Vector();
    int np = 0;
    int seplen = sep.length();

    while (np != -1) {
      np = is.indexOf(sep);
      if (np == -1) {
        ov.addElement(is);
        continue;
      }
      String vorne = is.substring(0, np),
          hinten = is.substring(np + seplen);
      is = hinten;
      ov.addElement(vorne);
    }
    return ov;
  }

  public static String getStringForInt(int wert, int[] werteArray, String[] bezArray, boolean withBabel, String defVal) {
    return getStringForInt(wert, werteArray, bezArray, withBabel, null, defVal);
  }

  /**
   * Treats the arrays as parallel and returns the label at the first index holding wert. Null
   * arrays, differing lengths or no match give defVal; with withBabel the label is translated, in
   * lang when that is not null.
   */
  public static String getStringForInt(int wert, int[] werteArray, String[] bezArray, boolean withBabel, String lang, String defVal) {
    if (werteArray == null || bezArray == null || !(werteArray.length == bezArray.length)) {
      return defVal;
    }
    for(int i=0;i<werteArray.length;i++) {
      if (werteArray[i] == wert) {
        if (withBabel) {
          return lang == null ? Babel.get(bezArray[i]) : Babel.get(bezArray[i],lang);
        }
        else {
          return bezArray[i];
        }
      }
    } //for
    return defVal;
  }

  /**
   * Same parallel-array lookup as getStringForInt, returning the object without translation.
   */
  public static Object getObjectForInt(int wert, int[] werteArray, Object[] objArray, Object defVal) {
    if (werteArray == null || objArray == null || !(werteArray.length == objArray.length)) {
      return defVal;
    }
    for(int i=0;i<werteArray.length;i++) {
      if (werteArray[i] == wert) {
        return objArray[i];
      }
    } //for
    return defVal;
  }


  /**
   * Reverse lookup: the first label equal to wert ignoring case gives its number.
   */
  public static int getIntForString(String wert, int[] werteArray, String[] bezArray, int defVal) {
    if (wert == null || werteArray == null || bezArray == null ||
        !(werteArray.length == bezArray.length)) {
      return defVal;
    }
    for(int i=0;i<bezArray.length;i++) {
      if (bezArray[i].equalsIgnoreCase(wert)) {
        return werteArray[i];
      }
    }
    return defVal;
  }

  public static boolean isIn(String s, String[] arr, boolean caseSensitive) {
    if (s == null || arr == null || arr.length == 0) {
      return false;
    }
    if (caseSensitive) {
      for(int i=0;i<arr.length;i++) {
        if (arr[i].equals(s)) return true;
      }
      return false;
    }
    else {
      for(int i=0;i<arr.length;i++) {
        if (arr[i].equalsIgnoreCase(s)) return true;
      }
      return false;
    }
  }

  /**
   * Sorts in place, ignoring case; every element must be a String.
   */
  public static void sortStringVector(Vector v) {
    Collections.sort(v,CASE_INSENSITIVE_COMPARER);
  }

  public int compare(Object o1, Object o2) {
    return ((String)o1).compareToIgnoreCase((String)o2);
  }

  /**
   * Splits a byte array on every occurrence of a byte sequence, which must be non-empty because
   * its first byte is read. A delimiter at the current start adds no piece, so leading and
   * adjacent delimiters leave no empty arrays, but the final remainder is always added: {1,0,2}
   * split on {0} gives {1} and {2}.
   */
  public static Vector splitByteArray(byte[] original, byte[] toSplit) {
    Vector erg = new Vector();
    int testpos =0;
    while (testpos != -1) {
      testpos = findNextPos(original, toSplit);

      if (testpos != -1) {

        if (testpos != 0) {
          byte[] vorn = new byte[testpos];
          for (int i=0; i<testpos; i++) {
            vorn[i] = original[i];
          }
          erg.addElement(vorn);
        }
        // The remainder after the delimiter becomes the new input for the next search.
        byte[] newOrig = new byte[original.length-toSplit.length-testpos];
        for (int i=0; i<newOrig.length; i++) {
          newOrig[i] = original[testpos + toSplit.length + i];
        }

        original = newOrig;

      }
      else {
        erg.addElement(original);
      }
    }
    return erg;
  }

  /**
   * Jumps to each position holding the delimiter's first byte and confirms the full sequence
   * there, stepping one byte past a partial match.
   */
  private static  int findNextPos(byte[] original, byte[] toSplit) {
    int testpos=0;
    while (testpos  != -1) {
      testpos = findNextTestPos(original, toSplit[0], testpos);

      if (testpos != -1) {
        if (checkTestPos(original, toSplit, testpos))
          return testpos;
        else
          testpos++;
      }
    }
    return -1;
  }

  private static  boolean checkTestPos(byte[] original, byte[] toSplit, int start) {
    // A match that would run past the end of original is rejected before any indexing.
    if (start + toSplit.length > original.length) return false;
    for (int i=0; i< toSplit.length; i++) {
      if (original[start+i] != toSplit[i]) return false;
    }
    return true;
  }

  private static  int findNextTestPos(byte[] original, byte first, int start) {
    if (start >= original.length) return -1;
    for (int i=start; i< original.length; i++) {
      if (original[i] == first) return i;
    }
    return -1;
  }

  /**
   * Compares after trimming, so " a" and "a " are equal; two nulls count as equal, one null as
   * unequal.
   */
  public static boolean checkForIdentity(String s1, String s2) {
    if (s1 != null && s2 != null) {
      return s1.trim().equals(s2.trim());
    }
    else if (s1 == null && s2 == null) {
      return true;
    }
    else return false;
  }

  /**
   *  returns the unique String for this client
   */
  public static String getClientString() {
    return cvClientString;
  }

  public static String getUniqueString() {
    // Appends the encrypted value of MilliSpender.getMillis() to the client string.
    return cvClientString + "//" + encrypt(Long.toString(MilliSpender.getMillis()));
  }

  /**
   * Each step takes the last digit and inserts it at the front, so 42 yields superscript 4 then 2;
   * zero yields an empty string.
   */
  public static String getUnicodeSuperString(int number) {
    StringBuilder msb = new StringBuilder();
    Vector v = new Vector();
    int ziffer;
    while (number != 0) {
      ziffer = number % 10;
      v.add(0, SUPERSCRIPTS[ziffer]);
      number = number / 10;
    }
    for (Iterator iterator = v.iterator(); iterator.hasNext();) {
      String s = (String) iterator.next();
      msb.append(s);
    }
    return msb.toString();
  }

  /**
   * Left-pads with zeros up to length, so (7, 3) gives "007"; longer numbers are returned
   * unchanged.
   */
  public static String getMLString(int num, int length) {
    String s = Integer.toString(num);
    int diff = s.length();
    if (diff < length) {
      StringBuffer msb = new StringBuffer();
      for (int i=0; i< length - diff; i++) {
        msb.append("0");
      }
      msb.append(s);
      s = msb.toString();
      return s;
    }
    return s;
  }

  public static String getMLString(long num, int length) {
    String s = Long.toString(num);
    int diff = s.length();
    if (diff < length) {
      StringBuffer msb = new StringBuffer();
      for (int i=0; i< length - diff; i++) {
        msb.append("0");
      }
      msb.append(s);
      s = msb.toString();
      return s;
    }
    return s;
  }

  /**
   * s must be non-null and non-empty, since its first character is read.
   */
  public static String capitalize(String s) {
    char c = s.charAt(0);
    if (!Character.isUpperCase(c)) {
      return Character.toUpperCase(c) + s.substring(1,s.length());
    }
    else return s;
  }

  public static String deCapitalize(String s) {
    char c = s.charAt(0);
    if (!Character.isLowerCase(c)) {
      return Character.toLowerCase(c)+s.substring(1,s.length());
    }
    else return s;
  }

  /**
   * Filled on first use by the zip error handlers below and then reused for logging.
   */
  static Class stringHelperClass;

  /**
   * Writes the string's bytes in the default charset as the single entry "erg" of an in-memory zip
   * and returns the archive as Base64. Any exception is logged and null returned.
   */
  public static String zipString(String s) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream zos = new ZipOutputStream(baos);
      ZipEntry ze = new ZipEntry("erg");
      ze.setSize(s.length());
      zos.putNextEntry(ze);
      zos.write(s.getBytes());
      zos.finish();
      zos.flush();
      baos.flush();
      String outs = Base64Manager.encodeBase64(baos.toByteArray());
      baos.close();
      zos.close();
      return outs;
    }
    catch (Exception e) {
      Class c = stringHelperClass;
      if (c == null) {
        try {
          c = Class.forName("de.mellerel.netobjects.tools.StringHelper");
        }
        catch ( ClassNotFoundException classnotfoundexception) {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        stringHelperClass = c;
      }
      Log.error("Problem zipping string", e, c);
    }
    return null;
  }

  /**
   * Inverse of zipString: decodes Base64, reads only the first zip entry in 500-byte chunks and
   * rebuilds the string in the default charset. Any exception is logged and null returned.
   */
  public static String unzipString(String erg) {
    try {

      byte[] b64buf = null;
      b64buf = Base64Manager.decodeBase64(erg);
      ByteArrayInputStream bis = new ByteArrayInputStream(b64buf);
      ZipInputStream zis = new ZipInputStream(bis);
      zis.getNextEntry();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] sb = new byte[500];
      int gel = 0;
      while (gel != -1) {
        gel = zis.read(sb);
        if (gel != -1) {
          baos.write(sb,0,gel);
        }
      }
      baos.flush();
      return new String(baos.toByteArray());

    }
    catch (Exception e) {
      Class c = stringHelperClass;
      if (c == null) {
        try {
          c = Class.forName("de.mellerel.netobjects.tools.StringHelper");
        }
        catch ( ClassNotFoundException classnotfoundexception) {
          throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        stringHelperClass = c;
      }
      Log.error("Problem unzipping string", e, c);
    }
    return null;
  }



  /**
   * Strings under 16 characters hash every character with factor 37: "ab" gives 97*37+98 = 3687.
   * Longer ones sample every len/8-th character with factor 39; for length 16 that is offsets 0, 2
   * up to 14. Arithmetic wraps on int overflow, and an empty string gives 0.
   */
  public static int getHashCode(String x) {
      int h = 0;
      int off = 0;
      int len = x.length();
      char[] val = new char[len];
      x.getChars(0,len,val,0);

      if (len < 16) {
          for (int i = len ; i > 0; i--) {
              h = (h * 37) + val[off++];
          }
      } else {
          // only sample some characters
          int skip = len / 8;
          for (int i = len ; i > 0; i -= skip, off += skip) {
              h = (h * 39) + val[off];
          }
      }
      return h;
  }

  // maps the digits of the hash code to letters
  public static String encrypt(String toe) {
    // Hashing loses information, so the result cannot be turned back into the input.
    int hc = getHashCode(toe);
    // A negative hash keeps its minus sign, since only digits are replaced below; 3687 becomes
    // "KqAZ".
    String hcs = Integer.toString(hc);
    String hcs0 = hcs.replace('0','s');
    String hcs1 = hcs0.replace('1','W');
    String hcs2 = hcs1.replace('2','y');
    String hcs3 = hcs2.replace('3','K');
    String hcs4 = hcs3.replace('4','o');
    String hcs5 = hcs4.replace('5','x');
    String hcs6 = hcs5.replace('6','q');
    String hcs7 = hcs6.replace('7','Z');
    String hcs8 = hcs7.replace('8','A');
    String hcs9 = hcs8.replace('9','p');
    return hcs9;
  }

  /**
   *  einfache Verschlüsselung eines Strings: jedes 'Byte'
   *  wird um eins erhöht: a -> b usw. la -> mb
   */
  public static String crypt(String s) {
    // Null and empty strings are returned as they are.
    if (s == null || s.length() == 0) return s;
    StringBuilder msb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Letters a to x and A to X move up by one, z wraps to a and Z to A, and all other
      // characters are copied unchanged.
      if (c >= 'a' && c < 'y') {
        c = (char)(c + 1);
      } else if (c == 'z') {
        c = 'a';
      } else if (c >= 'A' && c < 'Y') {
        c = (char)(c + 1);
      } else if (c == 'Z') {
        c = 'A';
      }
      msb.append(c);
    }
    return msb.toString();
  }


}
