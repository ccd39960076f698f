/*
 * Creates user accounts and changes their fields in response to commands, and renders those
 * commands as readable history text. The constructor binds each command name to a handler by
 * method name. USRNEW builds a new User, while the other handlers change fields of the already
 * resolved ivObjectForCommand. Remove, revive and final kill go straight to the inherited
 * setInvisible, setVisible and removeComObject. Granting and removing a privilege keep USR_SUBPRIV
 * as a list of withheld privilege keys, storing a fresh Vector on each change instead of editing
 * the old one.
 */
package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.util.Vector;

import mausoleum.helper.Zeile;

public class CommandManagerUser extends CommandManagerExecutive
{
  /**
   * Prepended to every command name, so COM_USR_CHNAME is "USRCHNAME" and COM_USR_KILL_FINAL is
   * "USR_KILL_FINAL".
   */
  private static final String PREFIX = "USR";

  public static final String COM_USR_NEW = PREFIX + "NEW"; // COM_USRNEW||NAME||PWD||STATUS
  public static final String COM_USR_REMOVE = PREFIX + "RM"; // COM_USRRM||USR_ID
  public static final String COM_USR_CHNAME = PREFIX + "CHNAME";
  public static final String COM_USR_CHEMAIL = PREFIX + "CHEMAIL";
  public static final String COM_USR_CHFULLNAME = PREFIX + "CHFULLNAME";
  public static final String COM_USR_CHSTATUS = PREFIX + "CHSTATUS";
  public static final String COM_USR_CHPASSWORD = PREFIX + "CHPWD";
  public static final String COM_USR_CHLANGUAGE = PREFIX + "CHLANGUAGE";
  public static final String COM_USR_CHCOLOR = PREFIX + "CHCOLOR";
  public static final String COM_USR_REVIT = PREFIX + "REVIT"; // COM_USRREVIT||USR_ID
  // Aufgabenbereiche
  public static final String COM_USR_REM_PRIV = PREFIX + "REMPRIV";
  public static final String COM_USR_GRANT_PRIV = PREFIX + "GRANTPRIV";
  public static final String COM_USR_SET_RESTR_ROOMIDS = PREFIX + "_SET_RESTR_ROOM_IDS";
  public static final String COM_USR_CH_TELNR = PREFIX + "CHTELNR";
  public static final String COM_USR_CH_VETERINARY = PREFIX + "CHVET";
  public static final String COM_USR_KILL_FINAL = PREFIX + "_KILL_FINAL";

  public CommandManagerUser()
  {
    // 6 is the same object type that getParsedCommandIfTouched tests for when a filter targets a
    // user.
    super(6);
    // Unlike every other registration, USRNEW passes false, and its count of 4 matches the fields
    // 1 to 3 that handleUSRNEW reads.
    addMeth(COM_USR_NEW, "handleUSRNEW", 4, false);
    addMeth(COM_USR_REMOVE, "setInvisible", 2, true);
    addMeth(COM_USR_REVIT, "setVisible", 2, true);
    addMeth(COM_USR_KILL_FINAL, "removeComObject", 2, true);
    addMeth(COM_USR_CHNAME, "handleUSRCHNAME", 3, true);
    addMeth(COM_USR_CHEMAIL, "handleUSRCHEMAIL", 3, true);
    addMeth(COM_USR_CHSTATUS, "handleUSRCHSTATUS", 3, true);
    addMeth(COM_USR_CHPASSWORD, "handleUSRCHPWD", 3, true);
    addMeth(COM_USR_CHLANGUAGE, "handleUSRCHLANGUAGE", 3, true);
    addMeth(COM_USR_CHCOLOR, "handleUSRCHCOLOR", 3, true);
    addMeth(COM_USR_REM_PRIV, "handleUSRREMPRIV", 3, true);
    addMeth(COM_USR_GRANT_PRIV, "handleUSRGRANTPRIV", 3, true);
    addMeth(COM_USR_SET_RESTR_ROOMIDS, "handleUSR_SET_RESTR_ROOM_IDS", 3, true);
    addMeth(COM_USR_CH_TELNR, "handleUSRCHTELNR", 3, true);
    addMeth(COM_USR_CHFULLNAME, "handleUSRCHFULLNAME", 3, true);
    addMeth(COM_USR_CH_VETERINARY, "handleUSRCHVET", 3, true);
  }

  /**
   * For each command, a filter of type 0 and id 0 yields a text naming the user from field 1
   * through getIDObjectRef. A filter of type 6 with a matching id yields a shorter text, and any
   * other filter falls through to null. Commands not handled here return "CME_NP".
   */
  public String getParsedCommandIfTouched(String com, Zeile zeile, String userUsed, int objectTypeIntern, long objectIdIntern, String objectGroupIntern)
  {
    if (com.equals(COM_USR_NEW))
    {
      // A new user gets a description only in the unfiltered view, because the line carries no id
      // to match a user filter.
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        return "Created new user";
      }
    } else if (com.equals(COM_USR_REMOVE))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        return "Removed user " + usrRef;
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Removed user";
      }
    } else if (com.equals(COM_USR_REVIT))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        return "Revitalized user " + getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Revitalized user";
      }
    } else if (com.equals(COM_USR_CHNAME))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        // "[???]" stands in when field 2 is absent.
        return "Changed name of user " + usrRef + " to: " + zeile.getString(2, "[???]");
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed name to: " + zeile.getString(2, "[???]");
      }
    } else if (com.equals(COM_USR_CHFULLNAME))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        // Field 2 is Base64-decoded here, with "" used when it cannot be read.
        return "Changed full name of user " + usrRef + " to: " + Base64Manager.getDecodedString(zeile.getString(2, null), "");
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed full name to: " + Base64Manager.getDecodedString(zeile.getString(2, null), "");
      }
    } else if (com.equals(COM_USR_CHEMAIL))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        return "Changed email of user " + usrRef + " to: " + zeile.getString(2, "[???]");
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed email to: " + zeile.getString(2, "[???]");
      }
    } else if (com.equals(COM_USR_CH_TELNR))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        return "Changed phone number of user " + usrRef + " to: " + zeile.getString(2, "[???]");
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed phone number to: " + zeile.getString(2, "[???]");
      }
    } else if (com.equals(COM_USR_CHSTATUS))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        // Field 2 is a numeric status mapped to text, with 0 used when it is absent.
        return "Changed status of user " + usrRef + " to: " + User.getStringForStatus(zeile.getInt(2, 0));
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed status to: " + User.getStringForStatus(zeile.getInt(2, 0));
      }
    } else if (com.equals(COM_USR_CHPASSWORD))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        // The new password is left out of the description.
        return "Changed password of user " + usrRef;
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed password";
      }
    } else if (com.equals(COM_USR_CHLANGUAGE))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        return "Changed language of user " + usrRef + " to: " + Babel.getStringForLang(zeile.getString(2, ""));
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed language to: " + Babel.getStringForLang(zeile.getString(2, ""));
      }
    } else if (com.equals(COM_USR_CH_VETERINARY))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        // Only the exact field value "1" reads as true. For example "1" gives "true", while "0" or
        // an empty field gives "false".
        return "Changed veterinary status of user " + usrRef + " to: " + "1".equals(zeile.getString(2, ""));
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed veterinary status to: " + "1".equals(zeile.getString(2, ""));
      }
    } else if (com.equals(COM_USR_CHCOLOR))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        // If the conversion yields null, no text is returned and the method ends with null.
        Color col = convertToColor(zeile.getString(2, ""));
        if (col != null)
        {
          return "Changed color of user " + usrRef + " to: (" + getDescr(col) + ")";
        }
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        Color col = convertToColor(zeile.getString(2, ""));
        if (col != null)
        {
          return "Changed color to: (" + getDescr(col) + ")";
        }
      }
    } else if (com.equals(COM_USR_REM_PRIV))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        // The privilege key in field 2 is translated through Babel into English for the history
        // text.
        return "Disbared user " + usrRef + " privilege: " + Babel.get(zeile.getString(2, ""), "en");
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Disbared privilege: " + Babel.get(zeile.getString(2, ""), "en");
      }
    } else if (com.equals(COM_USR_GRANT_PRIV))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        return "Granted privilege: " + Babel.get(zeile.getString(2, ""), "en")
                + " to user " + usrRef;
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Granted privilege: " + Babel.get(zeile.getString(2, ""), "en");
      }
    } else if (com.equals(COM_USR_SET_RESTR_ROOMIDS))
    {
      if (objectTypeIntern == 0 && objectIdIntern == 0)
      {
        String usrRef = getIDObjectRef(userUsed, 6, zeile.getLong(1, 0), objectGroupIntern);
        return "Changed accsessible rooms for user " + usrRef;
      } else if (objectTypeIntern == 6 && zeile.getLong(1, 0) == objectIdIntern)
      {
        return "Changed accsessible rooms";
      }
    } else
    {
      return "CME_NP";
    }
    // Reached when a known command's filter matches neither the unfiltered view nor the user in
    // field 1, or when a color fails to convert.
    return null;
  }

  /**
   * Reads ivLine[1] as the name, ivLine[2] as the password and ivLine[3] as the numeric mode, then
   * hands the object to finishNewObject, whose result becomes the command's result.
   */
  public boolean handleUSRNEW()
  {

    User usi = new User();
    usi.set("USR_NAME", ivLine[1]);
    usi.set("USR_PASSWORD", ivLine[2]);
    usi.setInt("USR_MODE", ivLine[3]);
    return finishNewObject(usi, null);
  }

  /**
   * Each of the field-change handlers below writes ivLine[2] into one User field. ivLine[1] is the
   * user id already resolved into ivObjectForCommand.
   */
  public boolean handleUSRCHNAME()
  {
    ((User) ivObjectForCommand).set("USR_NAME", ivLine[2]);
    return true;
  }

  public boolean handleUSRCHEMAIL()
  {
    ((User) ivObjectForCommand).set("USR_EMAIL", ivLine[2]);
    return true;
  }

  public boolean handleUSRCHFULLNAME()
  {
    ((User) ivObjectForCommand).set("USR_FUNA", Base64Manager.getDecodedString(ivLine[2]));
    return true;
  }

  public boolean handleUSRCHVET()
  {
    ((User) ivObjectForCommand).setBoolean("USR_VET", "1".equals(ivLine[2]));
    return true;
  }

  /**
   * Unlike the name and email, the phone number arrives Base64-encoded.
   */
  public boolean handleUSRCHTELNR()
  {
    ((User) ivObjectForCommand).set("USR_TELNR", Base64Manager.getDecodedString(ivLine[2]));
    return true;
  }

  public boolean handleUSRCHSTATUS()
  {
    ivObjectForCommand.setInt("USR_MODE", ivLine[2]);
    return true;
  }

  public boolean handleUSRCHLANGUAGE()
  {
    ivObjectForCommand.set("USR_LANGUAGE", ivLine[2]);
    return true;
  }

  public boolean handleUSRCHPWD()
  {
    ivObjectForCommand.set("USR_PASSWORD", ivLine[2]);
    return true;
  }

  public boolean handleUSRCHCOLOR()
  {
    // The stored value is whatever convertToColor returns for field 2, the same conversion used
    // for the history text.
    ivObjectForCommand.set("USR_COLOR", convertToColor(ivLine[2]));
    return true;
  }

  /**
   * Adds ivLine[2] to the withheld-privilege list if it is not already there. For example ["A"]
   * plus "B" becomes ["A","B"], and sending "B" again changes nothing. A copy is stored, so the
   * Vector read from the object is never edited in place.
   */
  public boolean handleUSRREMPRIV()
  {
    Vector alteVerbotene = (Vector) ivObjectForCommand.get("USR_SUBPRIV", new Vector());
    if (!alteVerbotene.contains(ivLine[2]))
    {
      Vector neueVerbotene = new Vector(alteVerbotene.size() + 1);
      neueVerbotene.addAll(alteVerbotene);
      neueVerbotene.add(ivLine[2]);
      ivObjectForCommand.set("USR_SUBPRIV", neueVerbotene);
    }
    return true;
  }

  /**
   * Removes ivLine[2] from the withheld list. An absent key leaves the list untouched. When the
   * last entry goes, the field is set to null rather than to an empty Vector, so ["B"] with "B"
   * granted becomes null.
   */
  public boolean handleUSRGRANTPRIV()
  {
    Vector alteVerbotene = (Vector) ivObjectForCommand.get("USR_SUBPRIV", new Vector());
    if (alteVerbotene.contains(ivLine[2]))
    {
      Vector neueVerbotene = new Vector(alteVerbotene.size());
      neueVerbotene.addAll(alteVerbotene);
      neueVerbotene.remove(ivLine[2]);
      if (neueVerbotene.isEmpty())
      {
        ivObjectForCommand.set("USR_SUBPRIV", null);
      } else
      {
        ivObjectForCommand.set("USR_SUBPRIV", neueVerbotene);
      }
    }

    return true;
  }

  /**
   * ivLine[2] is a '|'-separated list of room ids. A blank value stores null, clearing the list.
   * Otherwise every entry becomes a long, using 0 as the default passed to getLong. For example
   * "3|7" gives [3, 7].
   */
  public boolean handleUSR_SET_RESTR_ROOM_IDS()
  {
    long[] arr = null;
    String ids = ivLine[2].trim();
    if (ids.length() != 0)
    {
      Zeile z = new Zeile(ids, '|');
      arr = new long[z.size()];
      for (int i = 0; i < arr.length; ++i)
      {
        arr[i] = z.getLong(i, 0);
      }
    }
    ivObjectForCommand.set("USR_R_ROOMS", arr);
    return true;
  }

}
