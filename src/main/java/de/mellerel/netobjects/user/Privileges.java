/*
 * Builds in-memory privilege tables from tab-separated text and answers privilege questions for
 * users and roles. init turns the text into one dictionary per function row, strips the category
 * and language columns, and reads every remaining column as a role whose cell marks the function
 * allowed, always allowed or always forbidden. The static maps are filled once when the class
 * loads, and calling init again replaces them all. Outside the client process init leaves them
 * empty, so lookups find nothing.
 */
package de.mellerel.netobjects.user;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.ConfigReader;
import de.mellerel.netobjects.util.Log;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.helper.File2Dict;
import mausoleum.main.ProcessDefinition;
import mausoleum.requester.privileges.EditPrivilegeDialog;

public class Privileges {

  /**
   * Prefix for translation keys, so function EDIT gets the Babel key XXXPRIV_EDIT.
   */
  public final static String PRIV_BABEL_PREFIX = "XXXPRIV_";
  public final static String ALLOWED = "x";
  public final static String NOT_ALLOWED = "";
  /**
   * A cell holding A both grants the function and makes it immutable for that role; a # cell only
   * makes it immutable and grants nothing.
   */
  public final static String ALWAYS_ALLOWED = "A";
  public final static String ALWAYS_FORBIDDEN = "#";
  public final static String FUNCTION = "FUNCTION";
  public final static String CATEGORY = "CATEGORY";


  /**
   * Keyed by upper-cased, trimmed function name; each value is the set of upper-cased roles whose
   * cell is x or A.
   */
  private static HashMap cvPrivileges = null;
  /**
   * Role to a Vector of function names exactly as written in the rows, not upper-cased.
   */
  private static HashMap cvPrivilegesByRole = null;
  private static HashMap cvAlwaysAllowedPrivilegesByRole = null;
  private static HashMap cvAlwaysForbiddenPrivilegesByRole = null;
  private static HashMap cvCategoryByPrivilege = null;
  private static HashSet cvCategories = null;

  static {
    init(EditPrivilegeDialog.getValidPrivileges());
  }


  public static void init(final String privContent) {

    cvPrivileges = new HashMap(300);
    cvPrivilegesByRole = new HashMap(10);
    cvAlwaysAllowedPrivilegesByRole = new HashMap(10);
    cvAlwaysForbiddenPrivilegesByRole = new HashMap(10);
    cvCategoryByPrivilege = new HashMap(300);
    cvCategories = new HashSet();

    // Maps were already replaced above, so a non-client process ends up with empty tables rather
    // than stale ones.
    if (!ProcessDefinition.isClient()) {
      return;
    }

    final Vector lines = ConfigReader.getLinesFromString(privContent, "	", false);

    // Missing or empty content is fatal: the process exits with code 1 after the alert.
    if ((lines == null) || lines.isEmpty()) {
      Log.error("Keine Privilegien-Datei gefunden", null, Privileges.class);
      Alert.showAlert("Privileges are not defined. Closing program", true);
      System.exit(1);
    }


    final Vector eintraege = File2Dict.convertToDict(lines, "	", "#", "@", false);
    if (eintraege == null) {
      Log.error("No Privilege-Entries in file data/privileges64.txt found", null, Privileges.class);
      return;
    }

    Hashtable ht;
    Iterator iter = eintraege.iterator();
    String func;
    String category;
    String val;
    String lang;
    String role;
    String rut;
    HashSet roles;
    while (iter.hasNext()) {
      ht = (Hashtable) iter.next();
      func = (String) ht.get(FUNCTION);
      if (func != null) {
        // Category and language columns must be removed before the role loop below, otherwise they
        // would be read as roles.
        ht.remove(FUNCTION);
        category = (String) ht.get(CATEGORY);
        if (category != null) {
          category = category.toUpperCase().trim();
          ht.remove(CATEGORY);
          cvCategoryByPrivilege.put(func, category);
          cvCategories.add(category);
        }

        // language columns hold the translated privilege names
        Iterator iterator = Babel.getAvailableLanguagesShort().iterator();
        while (iterator.hasNext()) {
          lang = (String) iterator.next();
          val = (String) ht.get(lang);
          if (val != null) {
            // Removed even when blank, so an empty translation cell is never mistaken for a role.
            ht.remove(lang);
            val = val.trim();
            if (val.length() != 0) {
              Babel.enterBabelValue(lang, PRIV_BABEL_PREFIX + func, val);
            }
          }
        }

        // remaining columns are roles
        roles = new HashSet();
        final Enumeration en = ht.keys();
        while (en.hasMoreElements()) {
          role = (String) en.nextElement();
          val = (String) ht.get(role);
          rut = role.toUpperCase().trim();
          // Cell values are matched ignoring case, so a is treated like A; any other value leaves
          // the role without the function.
          if (val.equalsIgnoreCase(ALWAYS_ALLOWED)) {
            addToHashMap(cvAlwaysAllowedPrivilegesByRole, rut, func);
          } else if (val.equalsIgnoreCase(ALWAYS_FORBIDDEN)) {
            addToHashMap(cvAlwaysForbiddenPrivilegesByRole, rut, func);
          }
          if (val.equalsIgnoreCase(ALLOWED) || val.equalsIgnoreCase(ALWAYS_ALLOWED)) {
            roles.add(rut);
            addToHashMap(cvPrivilegesByRole, rut, func);
          }
        }
        // The role set is stored even when empty, so a defined function with no granting role
        // still counts as defined.
        cvPrivileges.put(func.toUpperCase().trim(), roles);
      }
    }
  }


  /**
   * Appends without checking for duplicates, so a repeated function row lists the function twice.
   */
  private static void addToHashMap(final HashMap target, final String rolleUpperCaseTrim, final String privilege) {
    Vector v = (Vector) target.get(rolleUpperCaseTrim);
    if (v == null) {
      v = new Vector();
      target.put(rolleUpperCaseTrim, v);
    }
    v.add(privilege);
  }


  public static boolean hasPrivilege(final String privilege) {
    if (ProcessDefinition.isClient()) {
      return hasPrivilege(UserManager.getUser(), privilege);
    }
    return false;
  }


  /**
   * Granted when the user's role is in the function's set and USR_SUBPRIV does not list it; for
   * example, with USR_SUBPRIV holding EDIT, hasPrivilege(user, "EDIT") is false even if the role
   * allows it. The role string is not upper-cased here, and the privilege must be passed
   * upper-cased and trimmed.
   */
  public static boolean hasPrivilege(final User user,
                                     final String privilege) {

    final String roleDesc = User.getStringForStatus(user.getInt("USR_MODE", 0));

    final HashSet privRoles = (HashSet) cvPrivileges.get(privilege);
    // An undefined function prints the whole table and is denied.
    if (privRoles == null) {
      System.out.println("Privilegien nicht definiert fuer " + privilege);
      System.out.println(cvPrivileges);
    } else if (privRoles.contains(roleDesc)) {

      final Vector v = (Vector) user.get("USR_SUBPRIV");
      if (v == null) {
        return true;
      } else {
        return !v.contains(privilege);
      }
    }
    return false;
  }


  public static boolean isPrivilegeImmutable(User user, String privilege) {
    String roleDesc = User.getStringForStatus(user.getInt("USR_MODE", 0));

    String rut = roleDesc.toUpperCase().trim();

    Vector v = (Vector) cvAlwaysAllowedPrivilegesByRole.get(rut);
    if (v != null) {
      if (v.contains(privilege)) return true;
    }
    v = (Vector) cvAlwaysForbiddenPrivilegesByRole.get(rut);
    if (v != null) {
      if (v.contains(privilege)) return true;
    }
    return false;
  }


  /**
   * Returns the stored Vector itself, or null for a role with no granted function; changing it
   * changes the table.
   */
  public static Vector getPrivileges(User user) {
    String roleDesc = User.getStringForStatus(user.getInt("USR_MODE", 0));
    return (Vector) cvPrivilegesByRole.get(roleDesc.toUpperCase().trim());
  }


  public static Vector getPrivileges(String roleDesc) {
    return (Vector) cvPrivilegesByRole.get(roleDesc.toUpperCase().trim());
  }


  public static String getCategory(String privilege) {
    return (String) cvCategoryByPrivilege.get(privilege);
  }


  /**
   * Lists only roles that are granted at least one function, in no fixed order.
   */
  public static Vector getRoles() {
    final Vector erg = new Vector();
    erg.addAll(cvPrivilegesByRole.keySet());
    return erg;
  }


  /**
   * A sorted copy, so callers cannot alter the category set.
   */
  public static Vector getCategories() {
    final Vector erg = new Vector();
    erg.addAll(cvCategories);
    Collections.sort(erg);
    return erg;
  }

}
