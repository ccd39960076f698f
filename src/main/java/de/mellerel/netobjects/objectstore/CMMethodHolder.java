package de.mellerel.netobjects.objectstore;

import java.lang.reflect.Method;

/**
 * Holds a reflected method found by name. The lookup matches only methods taking no parameters,
 * whatever numParams says.
 */
public class CMMethodHolder {

  public CMMethodHolder(String aktMethod, int numParams, boolean wantsObject, Class l) {
    ivMethod = searchMethod(aktMethod, l);
    ivNumParams = numParams;
    ivWantsObject = wantsObject;
  }

  public Method ivMethod;

  /**
   * Field initialisers run before the constructor body, so this array is already set when the
   * constructor calls searchMethod.
   */
  public final Class[] ARG_CLASSES = new Class[0];

  public int ivNumParams;

  public boolean ivWantsObject = false;

  /**
   * Tries public methods, including inherited ones, first; then methods declared on this class
   * itself at any access level. Returns null if neither lookup finds the name.
   */
  private Method searchMethod(String aktMethod, Class sourceClass) {

    Method m = null;

    // first we look at all the public methods
    try {
      m = sourceClass.getMethod(aktMethod, ARG_CLASSES);
      if (m != null) return m;
    }
    catch (Exception ex) {
    }

    // as this doesn't work we take all methods instead
    try {
      m = sourceClass.getDeclaredMethod(aktMethod, ARG_CLASSES);
      return m;
    }
    catch (Exception ex) {
    }

    //if we're here we have a problem for it just couldn't be found
    return null;
  }

}
