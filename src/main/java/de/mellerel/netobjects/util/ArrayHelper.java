package de.mellerel.netobjects.util;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.helper.Zeile;

/**
 * Diese Klasse hält statische Methoden, mit denen man Arrays um einzelne
 * Elemente erweitern, oder verkleinern kann.
 */
public class ArrayHelper
{
  /**
   * Erzeugt einen HashSet aus dem gegebenen Objectarray
   * 
   * @param arr
   * @return
   */
  public static java.util.HashSet createSet(Object[] arr){
    HashSet hs=new HashSet();
    for(int i=0;i<arr.length;i++){
      hs.add(arr[i]);
    }
    return hs;
  }

  /**
   * Diese Methode vergrößert ein StringArray um die Einträge eines zweiten Arrays.
   * 
   * @param orig
   *          Das Originalarray.
   * @param addons
   *          Die Strings, die an das Ende des Originalarrays angehängt werden
   *          sollen.
   * @return Das neue, vergrößerte Array.
   */
  public static String[] enlargeStringArray(final String[] orig,
      final String[] addons) {
    // Both arrays must be non-null. The result holds all of orig followed by all of addons, and
    // neither input is modified.
    final String[] res = new String[orig.length + addons.length];
    int col = 0;

    for (int i = 0; i < orig.length; i++) {
      res[col++] = orig[i];
    }

    for (int i = 0; i < addons.length; i++) {
      res[col++] = addons[i];
    }
    return res;
  }

  /**
   * Overload taking the additions as a Vector. Each element must be a String, or the cast throws
   * ClassCastException.
   */
  public static String[] enlargeStringArray(final String[] orig,
      final Vector addons) {
    // With no additions the same orig instance is returned, not a copy, so callers must not rely
    // on getting a fresh array.
    if (addons == null || addons.isEmpty()) {
      return orig;
    }
    final String[] res = new String[orig.length + addons.size()];
    int col = 0;

    for (int i = 0; i < orig.length; i++) {
      res[col++] = orig[i];
    }

    for (int i = 0; i < addons.size(); i++) {
      res[col++] = (String) addons.elementAt(i);
    }
    return res;
  }

  /**
   * Diese Methode vergrößert ein StringArray um einen Eintrag.
   * 
   * @param orig
   *          Das Originalarray.
   * @param addon
   *          Der String, der an das Ende des Originalarrays angehängt werden
   *          soll.
   * @return Das neue, um einen Eintrag vergrößerte Array.
   */
  public static String[] enlargeStringArray(final String[] orig, final String addon) {
    final String[] res = new String[orig.length + 1];
    int col = 0;

    for (int i = 0; i < orig.length; i++) {
      res[col++] = orig[i];
    }

    res[col++] = addon;
    return res;
  }

  /**
   * Diese Methode vergrößert ein Objektarray um einen Eintrag.
   * 
   * @param orig
   *          Das Originalarray.
   * @param addon
   *          Der Objekt, das an das Ende des Originalarrays angehängt werden
   *          soll.
   * @return Das neue, um einen Eintrag vergrößerte Array.
   */
  public static Object[] enlargeObjectArray(final Object[] orig, final Object addon) {
    // Unlike the String variants, a null orig is accepted and gives a one-element array.
    Object[] res = null;

    if (orig != null) {
      res = new Object[orig.length + 1];

      int col = 0;

      for (int i = 0; i < orig.length; i++) {
        res[col++] = orig[i];
      }

      res[col++] = addon;
    }
    else {
      res = new Object[] { addon };
    }

    return res;
  }

  /**
   * Diese Methode vergrößert ein IntArray um einen Eintrag.
   * 
   * @param orig
   *          Das Originalarray.
   * @param value
   *          Der Integerwert, der an das Ende des Originalarrays angehängt
   *          werden soll.
   * @return Das neue, um einen Eintrag vergrößerte Array.
   */
  public static int[] enlargeIntArray(final int[] orig, final int value) {
    int[] res = null;

    if (orig != null) {
      res = new int[orig.length + 1];

      int col = 0;

      for (int i = 0; i < orig.length; i++) {
        res[col++] = orig[i];
      }

      res[col++] = value;
    }
    else {
      res = new int[] { value };
    }

    return res;
  }

  /**
   * Appends two values in the given order. A null orig gives {value1, value2}.
   */
  public static int[] enlargeIntArray(final int[] orig, final int value1,
      final int value2) {
    int[] res = null;

    if (orig != null) {
      res = new int[orig.length + 2];

      int col = 0;

      for (int i = 0; i < orig.length; i++) {
        res[col++] = orig[i];
      }

      res[col++] = value1;
      res[col++] = value2;
    }
    else {
      res = new int[] { value1, value2 };
    }

    return res;
  }

  /**
   * Diese Methode verkleinert ein Objektarray antsprechend dem Index, der
   * übergeben wurde.
   * 
   * @param orig
   *          Das Originalarray.
   * @param indexToKill
   *          Der Index das Eintrages, den man aus dem Array entfernen will.
   * @return Das verkleinerte Array.
   */
  public static Object[] shrinkObjectArray(final Object[] orig, final int indexToKill) {
    // Returns null when orig is null or when the only element of a one-element array is removed,
    // never an empty array. An index out of range returns orig itself unchanged.
    Object[] res = orig;

    if ((orig != null) && ((orig.length != 1) || (indexToKill != 0))) {
      if (indexToKill < 0 || indexToKill >= orig.length) {
        return orig;
      }

      res = new Object[orig.length - 1];

      int col = 0;

      for (int i = 0; i < orig.length; i++) {
        if (i != indexToKill) {
          res[col++] = orig[i];
        }
      }
    }
    else {
      res = null;
    }

    return res;
  }

  /**
   * Diese Methode verkleinert ein StringArray antsprechend dem Index, der
   * übergeben wurde.
   * 
   * @param orig
   *          Das Originalarray.
   * @param indexToKill
   *          Der Index das Eintrages, den man aus dem Array entfernen will.
   * @return Das verkleinerte Array.
   */
  public static String[] shrinkStringArray(final String[] orig,
      final int indexToKill) {
    // Same rules as shrinkObjectArray: null for a null or emptied one-element array, orig itself
    // for an out-of-range index.
    String[] res = orig;

    if ((orig != null) && ((orig.length != 1) || (indexToKill != 0))) {
      if (indexToKill < 0 || indexToKill >= orig.length) {
        return orig;
      }

      res = new String[orig.length - 1];

      int col = 0;

      for (int i = 0; i < orig.length; i++) {
        if (i != indexToKill) {
          res[col++] = orig[i];
        }
      }
    }
    else {
      res = null;
    }

    return res;
  }

  /**
   * Diese Methode verkleinert ein Integerarray antsprechend dem Index, der
   * übergeben wurde.
   * 
   * @param orig
   *          Das Originalarray.
   * @param indexToKill
   *          Der Index das Eintrages, den man aus dem Array entfernen will.
   * @return Das verkleinerte Array.
   */
  public static int[] shrinkIntArray(final int[] orig, final int indexToKill) {
    // Same rules as shrinkObjectArray: null for a null or emptied one-element array, orig itself
    // for an out-of-range index.
    int[] res = orig;

    if ((orig != null) && ((orig.length != 1) || (indexToKill != 0))) {
      if (indexToKill < 0 || indexToKill >= orig.length) {
        return orig;
      }

      res = new int[orig.length - 1];

      int col = 0;

      for (int i = 0; i < orig.length; i++) {
        if (i != indexToKill) {
          res[col++] = orig[i];
        }
      }
    }
    else {
      res = null;
    }

    return res;
  }

  public static int[] getCopy(final int[] orig) {
    int[] res = null;

    if (orig != null) {
      res = new int[orig.length];

      for (int i = 0; i < orig.length; i++) {
        res[i] = orig[i];
      }
    }
    return res;
  }

  /**
   * Copies only the references, which is enough because Strings are immutable. A null orig gives
   * null.
   */
  public static String[] getCopy(String[] orig) {
    String[] res = null;

    if (orig != null) {
      res = new String[orig.length];

      for (int i = 0; i < orig.length; i++) {
        res[i] = orig[i];
      }
    }
    return res;
  }

  public static long[] getCopy(final long[] orig) {
    long[] res = null;

    if (orig != null) {
      res = new long[orig.length];

      for (int i = 0; i < orig.length; i++) {
        res[i] = orig[i];
      }
    }
    return res;
  }

  /**
   * Appends value only if it is not already present, so the array behaves like a set. If it is
   * present, the same instance is returned.
   */
  public static long[] addLongToArraySingulaer(final long[] orig, final long value) {
    if (orig != null) {
      for (int i = 0; i < orig.length; i++) {
        if (orig[i] == value) {
          return orig;
        }
      }
    }

    // The added slot starts at 0 and is filled on the next line. A null orig gives a one-element
    // array.
    long[] res = enlargeLongArray(orig, 1);
    res[res.length - 1] = value;
    return res;
  }

  /**
   * A zero amount returns orig itself, even when orig is null.
   */
  private static long[] enlargeLongArray(final long[] orig, final int amount) {
    if (amount == 0) {
      return orig;
    }
    if (orig == null) {
      return new long[amount];
    }

    long[] neu = new long[orig.length + amount];

    for (int i = 0; i < orig.length; i++) {
      neu[i] = orig[i];
    }

    return neu;
  }

  public static final Vector LEER = new Vector();

  /**
   * Removes only the first occurrence of raus. A null or empty raus, or a raus that is absent,
   * returns arr itself.
   */
  public static String[] getArrayWithout(final String[] arr, final String raus) {
    int ind = findStringInArray(raus, arr);
    if (ind == -1) {
      return arr;
    }

    String[] res = new String[arr.length - 1];
    int pos = 0;
    for (int i = 0; i < arr.length; i++) {
      if (i == ind) {
        continue;
      }

      res[pos++] = arr[i];
    }
    return res;
  }

  /**
   * Removes only the first occurrence of raus. If it is absent, arr itself is returned.
   */
  public static int[] getArrayWithout(final int[] arr, final int raus) {
    int ind = findIndexInArray(raus, arr);
    if (ind == -1) {
      return arr;
    }

    int[] res = new int[arr.length - 1];
    int pos = 0;
    for (int i = 0; i < arr.length; i++) {
      if (i == ind) {
        continue;
      }
      res[pos++] = arr[i];
    }
    return res;
  }

  /**
   * Liefert das Array zurück, in dem aus dem ursprünglichen Array genau ein Eintrag 'raus' fehlt.
   * 
   * @param arr
   * @param raus
   * @param defVal Wird zurückgegeben, wenn 'raus' nicht im Array enthalten ist.
   * @return
   */
  public static long[] getArrayWithout(final long[] arr, final long raus, long[] defVal) {
    // A null arr also ends here with -1, so defVal is returned in that case too.
    int ind = findLongInArray(raus, arr);
    if (ind == -1) {
      return defVal;
    }

    long[] res = new long[arr.length - 1];
    int pos = 0;
    for (int i = 0; i < arr.length; i++) {
      if (i == ind) {
        continue;
      }

      res[pos++] = arr[i];
    }
    return res;
  }

  public static int findObjectInArray(final Object test, final Object[] array)
  {
    if (array == null || array.length == 0 || test == null) {
      return -1;
    }

    for (int i = 0; i < array.length; i++) {
      // Null entries in the array never match, because equals is called on test.
      if (test.equals(array[i])) {
        return i;
      }
    }
    return -1;
  }

  public static int findStringInArray(final String test, final String[] feld) {
    // An empty test string is treated as not found, even if the array contains "".
    if (feld == null || feld.length == 0 || test == null || test.length() == 0) {
      return -1;
    }

    for (int i = 0; i < feld.length; i++) {
      if (test.equals(feld[i])) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Uses ==, so NaN is never found, and 0.0 matches -0.0.
   */
  public static int finddoubleInArray(final double test, final double[] feld) {
    if (feld == null || feld.length == 0) {
      return -1;
    }

    for (int i = 0; i < feld.length; i++) {
      if (test == feld[i]) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Liefert den Index des kleinsten Eintrags, der größer oder gleich test ist,
   * oder -1.
   * 
   * @param test
   * @param feld
   * @return
   */
  public static int finddoubleGTEQInArray(final double test, final double[] feld) {
    int kleinsterIndex = -1;
    if (feld == null || feld.length == 0) {
      return kleinsterIndex;
    }

    double kleinster = Double.MAX_VALUE;
    for (int i = 0; i < feld.length; i++) {
      // Because the comparison is strict, the first index wins among equal minima. Example: test
      // 2.5 with {3, 1, 2.5, 2.5} gives 2.
      if (test <= feld[i] && feld[i] < kleinster) {
        kleinsterIndex = i;
        kleinster = feld[i];
      }
    }

    return kleinsterIndex;
  }

  public static int findIndexInArray(final int test, final int[] feld) {
    if (feld == null || feld.length == 0) {
      return -1;
    }

    for (int i = 0; i < feld.length; i++) {
      if (test == feld[i]) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Returns the first index in array order, not the smallest qualifying value. Example: test 2
   * with {1, 5, 3} gives 1. The result is only the nearest match when feld is sorted ascending.
   */
  public static int findIndexGreaterOrEqualInArray(final int test, final int[] feld) {
    if (feld == null || feld.length == 0) {
      return -1;
    }

    for (int i = 0; i < feld.length; i++) {
      if (test <= feld[i]) {
        return i;
      }
    }

    return -1;
  }

  public static int findLongInArray(final long test, final long[] feld) {
    if (feld == null || feld.length == 0) {
      return -1;
    }

    for (int i = 0; i < feld.length; i++) {
      if (test == feld[i]) {
        return i;
      }
    }

    return -1;
  }

  public static boolean contained(Object o, Object[] arr) {
    if (o == null || arr == null || arr.length == 0) {
      return false;
    }

    for (int i = 0; i < arr.length; i++) {
      if (o.equals(arr[i])) {
        return true;
      }
    }
    return false;
  }

  public static Vector createVector(final String[] arr) {
    Vector res = null;
    if (arr != null) {
      res = new Vector(arr.length);

      for (int i = 0; i < arr.length; i++) {
        res.add(arr[i]);
      }
    }
    return res;
  }

  public static HashSet createHashSet(final String[] arr) {
    HashSet res = null;
    if (arr != null) {
      // The capacity is one and a half times the length, e.g. 10 strings give 15. A null arr gives
      // null.
      res = new HashSet(arr.length * 3 / 2);

      for (int i = 0; i < arr.length; i++) {
        res.add(arr[i]);
      }
    }
    return res;
  }

  /**
   * Example: {3, 7, 9} with ", " gives "3, 7, 9". A null or empty array gives "".
   */
  public static String getTransport(final int[] arr, final String sep) {
    StringBuilder msb = new StringBuilder();
    if (arr == null || arr.length == 0) {
      return msb.toString();
    }
    for (int i = 0; i < arr.length; i++) {
      if (i != 0) {
        msb.append(sep);
      }

      msb.append(arr[i]);
    }
    return msb.toString();
  }

  public static int[] getIntArr(final String transport, final char sep) {
    // Null or empty input gives null, not an empty array.
    if (transport == null || transport.length() == 0) {
      return null;
    }
    Zeile z = new Zeile(transport, sep);
    int[] arr = new int[z.size()];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = z.getInt(i, Integer.MIN_VALUE);
    }
    return arr;
  }

  /**
   * valueWasNew[0] is only ever set to true, never reset, so the caller must initialise it to
   * false. The array must have at least one element.
   */
  public static int[] enlargeIntArrIfValIsNew(final int[] arr, final int val,
      final boolean[] valueWasNew) {
    if (arr == null || arr.length == 0) {
      valueWasNew[0] = true;
      return new int[] { val };
    }
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] == val) {
        return arr;
      }
    }
    valueWasNew[0] = true;
    int[] res = new int[arr.length + 1];
    for (int i = 0; i < arr.length; i++) {
      res[i] = arr[i];
    }
    res[res.length - 1] = val;
    return res;
  }

  /**
   * arr must not be null. A result of null means every entry was 0. An empty arr is returned as
   * is, because the cnt == 0 check comes first.
   */
  public static long[] withoutZeros(final long[] arr) {
    int cnt = 0;
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] == 0) {
        cnt++;
      }
    }
    if (cnt == 0) {
      return arr;
    }
    if (cnt == arr.length) {
      return null;
    }

    long[] res = new long[arr.length - cnt];
    int pos = 0;
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] == 0) {
        continue;
      }
      res[pos++] = arr[i];
    }
    return res;
  }

  /**
   * tv is a scratch Vector that is cleared first. Afterwards it holds the non-null entries in
   * order. The result is null if nothing remains, or arr itself if nothing was null.
   */
  public static String[] withoutNULLs(final String[] arr, final Vector tv) {
    tv.clear();
    if (arr == null || arr.length == 0) {
      return null;
    }
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] != null) {
        tv.add(arr[i]);
      }
    }
    if (tv.isEmpty()) {
      return null;
    }

    if (tv.size() == arr.length) {
      return arr;
    }

    String[] narr = new String[tv.size()];
    for (int i = 0; i < narr.length; i++) {
      narr[i] = (String) tv.elementAt(i);
    }
    return narr;
  }

}
