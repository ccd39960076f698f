package de.mellerel.netobjects.user;

import java.awt.Color;
import java.util.Comparator;
import java.util.Vector;

import de.mellerel.netobjects.objectstore.IDObject;
import mausoleum.mouse.TaskExtended;

/**
 * A user of a group (type 6). USR_MODE holds the role; the role names are also the column
 * headers of the privileges file.
 */
public class User extends IDObject
{
  private static final long serialVersionUID = 6666L;

  public static final String USR_NAME = "USR_NAME";
  public static final String USR_MODE = "USR_MODE";
  public static final String USR_PASSWORD = "USR_PASSWORD";
  public static final String USR_COLOR = "USR_COLOR";
  public static final String USR_LANGUAGE = "USR_LANGUAGE";
  public static final String USR_EMAIL = "USR_EMAIL";
  public static final String USR_SUBPRIV = "USR_SUBPRIV";
  public static final String USR_TELNR = "USR_TELNR";
  public static final String USR_R_ROOMS = "USR_R_ROOMS";
  public static final String USR_VET = "USR_VET";
  public static final String USR_OWNER_GROUPS = "USR_OWNER_GROUPS";
  public static final String USR_FUNA = "USR_FUNA";
  public static final String USR_TASKS = "USR_TASKS";

  /** Pairs of attribute key and type class name. */
  public static final String[] ATTRIBUTES_USER =
  {
    USR_NAME, String.class.getName(),
    USR_MODE, Integer.class.getName(),
    USR_PASSWORD, String.class.getName(),
    USR_COLOR, Color.class.getName(),
    USR_LANGUAGE, String.class.getName(),
    USR_EMAIL, String.class.getName(),
    USR_SUBPRIV, Vector.class.getName(),
    USR_TELNR, String.class.getName(),
    USR_R_ROOMS, long[].class.getName(),
    USR_VET, Boolean.class.getName(),
    USR_OWNER_GROUPS, long[].class.getName(),
    USR_FUNA, String.class.getName(),
    USR_TASKS, TaskExtended[].class.getName()
  };

  public static final String[] ORDERED_ATTRIBUTES =
  { "IDO_ID",
    "IDO_START_DATE",
    "IDO_END_DATE",
    "IDO_VERSION",
    "IDO_UNIQUELONG",
    "IDO_VISIBLE",
    "IDO_NEVER_EXISTED",
    "IDO_OGROUP",
    "IDO_FKEY",
    "IDO_DOK",
    "IDO_SERVID",
    "IDO_UGROUPS",
    "IDO_UGROUPIDS",
    "IDO_SUBTYP",
    USR_NAME,
    USR_MODE,
    USR_PASSWORD,
    USR_COLOR,
    USR_LANGUAGE,
    USR_EMAIL,
    USR_SUBPRIV,
    USR_TELNR,
    USR_R_ROOMS,
    USR_VET,
    USR_OWNER_GROUPS,
    USR_FUNA,
    USR_TASKS
  };

  /** Role values of USR_MODE; ROLE_NAMES lists the same roles in the same order. */
  public static final int[] ROLES =
  { 1, 2, 10, 20, 30, 42, 500, 550, 600, 650, 1000 };

  /**
   * Indexed like ROLES. Renaming a role changes the privileges file column header it matches.
   */
  public static final String[] ROLE_NAMES =
  { "EXTERNAL", "NOVICE", "STUDENT", "MASTER", "CARETAKER", "GURU",
    "HEAD OF SERVICE", "SERVICE CARETAKER", "HEAD OF TG-SERVICE", "TG-SERVICE CARETAKER",
    "ADMINISTRATOR" };

  public static final String UNKNOWN_ROLE = "UNKNOWN";

  /** Higher role first, then by name. */
  public static final Comparator USER_COMP_BY_RANK_DOWN_AND_NAME_UP = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      User u1 = (User) o1;
      User u2 = (User) o2;
      int m1 = u1.getInt(USR_MODE, 0);
      int m2 = u2.getInt(USR_MODE, 0);
      // Roles are compared by value, not by position in ROLES; a user without USR_MODE counts as 0
      // and sorts below every listed role.
      if (m1 != m2) return m1 > m2 ? -1 : 1;
      // Names are compared ignoring case; a missing name compares as "".
      return u1.getName("").compareToIgnoreCase(u2.getName(""));
    }
  };

  public User()
  {
    super();
  }

  /** A user's own tasks are kept under USR_TASKS. */
  public String getTaskKey()
  {
    return USR_TASKS;
  }

  /**
   * Exact match on the value, e.g. 42 gives "GURU" and 43 gives "UNKNOWN".
   */
  public static String getStringForStatus(int status)
  {
    for (int i = 0; i < ROLES.length; i++)
    {
      if (ROLES[i] == status) return ROLE_NAMES[i];
    }
    return UNKNOWN_ROLE;
  }

  /** The role value of a role name (case ignored), 0 for an unknown name. */
  public static int getStatusForString(String name)
  {
    if (name != null)
    {
      name = name.trim();
      for (int i = 0; i < ROLE_NAMES.length; i++)
      {
        // Surrounding blanks and case are ignored, e.g. " head of service " gives 500.
        if (ROLE_NAMES[i].equalsIgnoreCase(name)) return ROLES[i];
      }
    }
    // 0 is no value in ROLES.
    return 0;
  }

  /** The roles that have privileges: all but the administrator, who works in his own window. */
  public static String[] getShowableRoles()
  {
    // Relies on ADMINISTRATOR being the last entry of ROLE_NAMES.
    String[] erg = new String[ROLE_NAMES.length - 1];
    System.arraycopy(ROLE_NAMES, 0, erg, 0, erg.length);
    return erg;
  }

  /** The roles whose privileges can be edited; the same roles as getShowableRoles. */
  public static String[] getEditableRoles()
  {
    return getShowableRoles();
  }

  public String getName(String nullVal)
  {
    return getString(USR_NAME, nullVal);
  }

  public String getName()
  {
    // Without a name, e.g. ID 17 gives "User 17".
    return getName(new StringBuffer("User ").append(getID()).toString());
  }

  public String getAttibuteName(String nullVal)
  {
    return getString(USR_NAME, nullVal);
  }

  public String getAttibuteFullName(String nullVal)
  {
    return getString(USR_FUNA, nullVal);
  }

  public String getAttibuteEmail(String nullVal)
  {
    return getString(USR_EMAIL, nullVal);
  }
}
