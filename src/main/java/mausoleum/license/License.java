/*
 * Represents a license stored as an IDObject, with attributes kept under "LIC_" keys: name,
 * holder, a validity window of int day values, a mouse limit and counters, permitted user IDs,
 * color, comment, a line/mouse flag and a subtype. addBrowserLines turns these values into text
 * rows for a browser. The permitted users are held as a long[] that addUserID and removeUserID
 * replace with a new array on each change, and isAllowed checks membership in it. Counters change
 * only when ProcessDefinition.isServer() is true, and permission checks answer true only in a
 * client process.
 */
package mausoleum.license;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.tierschutz.TierSchutz;

public class License extends IDObject
{
    private static final long serialVersionUID = 4542435L;

    public static final String LIC_PREFIX = "LIC_";
    public static final String NAME = "LIC_NAME";
    public static final String HOLDER = "LIC_LH";
    public static final String STARTDATE = "LIC_SD";
    public static final String ENDDATE = "LIC_ED";
    public static final String MAX_MOUSE_COUNT = "LIC_MMC";
    public static final String USERIDS = "LIC_UI";
    public static final String COMMENT = "LIC_CO";
    public static final String COLOR = "LIC_COL";
    public static final String IS_LINE_LIC = "LIC_ILL";
    public static final String LIC_SUBTYPE = "LIC_LIC_SUBTYPE";
    public static final String NEEDS_MAUS_BELASTUNG = "LIC_NMB";
    private static final String AKT_MOUSE_COUNT = "LIC_AMC";

    private static final String REM_BY_DEATH = "LIC_RBD";
    private static final  String REM_BY_SACRIFICE="LIC_RBS";
    private static final String REM_BY_EXPORT = "LIC_RBE";
    private static final String REM_BY_REMOVAL = "LIC_RBR";



    /**
     * Alternates an attribute key with the class name of its value type, giving 16 key/type pairs
     * in the same order as the license keys in ORDERED_ATTRIBUTES.
     */
    public static final String[] ATTRIBUTES_LIC =
    {
        NAME, String.class.getName(),
        HOLDER, String.class.getName(),
        STARTDATE, Integer.class.getName(),
        ENDDATE, Integer.class.getName(),
        MAX_MOUSE_COUNT, Integer.class.getName(),
        AKT_MOUSE_COUNT, Integer.class.getName(),
        USERIDS, long[].class.getName(),
        COMMENT, String.class.getName(),
        COLOR, Color.class.getName(),
        REM_BY_DEATH , Integer.class.getName(),
        REM_BY_SACRIFICE, Integer.class.getName(),
        REM_BY_EXPORT , Integer.class.getName(),
        REM_BY_REMOVAL ,Integer.class.getName(),
        IS_LINE_LIC, Boolean.class.getName(),
        NEEDS_MAUS_BELASTUNG, Boolean.class.getName(),
        LIC_SUBTYPE ,Integer.class.getName()

    };

    /**
     * Lists the inherited IDO_ keys first, then the license keys in the same order as
     * ATTRIBUTES_LIC.
     */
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
        NAME,
        HOLDER,
        STARTDATE,
        ENDDATE,
        MAX_MOUSE_COUNT,
        AKT_MOUSE_COUNT,
        USERIDS,
        COMMENT,
        COLOR,
        REM_BY_DEATH,
        REM_BY_SACRIFICE,
        REM_BY_EXPORT,
        REM_BY_REMOVAL,
        IS_LINE_LIC,
        NEEDS_MAUS_BELASTUNG,
        LIC_SUBTYPE
    };



    public static final int LIC_SUBTYP_UNDEFINED    = 0;
    public static final int LIC_SUBTYP_HALTUNG      = 1;
    public static final int LIC_SUBTYP_TIERVERSUCH  = 2;

    /**
     * LIC_SUBTYPES and LIC_SUBTYPE_BABELS are parallel, so index i of one matches index i of the
     * other. The two selection arrays are parallel in the same way and leave out UNDEFINED.
     */
    public static final int[] LIC_SUBTYPES = {
    		LIC_SUBTYP_UNDEFINED,
            LIC_SUBTYP_HALTUNG,
            LIC_SUBTYP_TIERVERSUCH
        };

        public static final int[] LIC_SUBTYPES_SELECTION = {
            LIC_SUBTYP_HALTUNG,
            LIC_SUBTYP_TIERVERSUCH
        };

        public static final String[] LIC_SUBTYPE_BABELS = {
            "UNDEFINED",
            "LIC_HALTUNG",
            "LIC_TIERVERUSCH"
        };
        public static final String[] LIC_SUBTYPE_SELECTION_BABELS = {
            "LIC_HALTUNG",
            "LIC_TIERVERUSCH"
        };

    public String getName(String nullVal)
    {
        return getString(NAME, nullVal);
    }

    public String getName()
    {
        return getName(null);
    }

    /**
     * liefert label für den browser
     * @return der label
     */
    public String getBrowseName()
    {
        // Used when NAME is unset, so a license with ID 42 and no name is labelled "License 42".
        return getName(new StringBuffer("License ").append(getID()).toString());
    }

    /**
     * Liefert alle seine Daten an den BasicBrowser, so dass dieser die entsprechenden Zeilen hinzufügen kann.
     * @param target die Liste, an die die Zeilen angehängt werden
     * @param group die Gruppe des Objekts
     * @param wantedObjectTypes die gewünschten Objekttypen, null für alle
     */

    public void addBrowserLines(Vector target, String group, HashSet wantedObjectTypes )
    {
        super.addBrowserLines(target, group, wantedObjectTypes);
        target.add(new StringBuffer("Type = ").append(isLineLicense()?"Line":"Mouse").toString());
        if (get(NAME)!=null)
            target.add(new StringBuffer("Name = ").append(getString(NAME, "")).toString());
        if (get(HOLDER)!=null)
            target.add(new StringBuffer("Holder = ").append(getString(HOLDER, "")).toString());
        if (get(STARTDATE)!=null)
        {
          // The stored int is turned into a Date through MyDate. The default of 0 never applies
          // here because the null check above has already passed.
          String dateStr = DatumFormat.getJustDateString(new Date( new MyDate( getInt(STARTDATE, 0)).getTime()));
          target.add(new StringBuffer("Begin of validity = ").append(dateStr).toString());
        }
        if (get(ENDDATE)!=null)
        {
          String dateStr = DatumFormat.getJustDateString(new Date( new MyDate( getInt(ENDDATE, 0)).getTime()));
          target.add(new StringBuffer("Expiry date = ").append(dateStr).toString());
        }

        // Always added, and shows 0 when no limit is stored.
        target.add(new StringBuffer("max. mice = ").append(getInt(MAX_MOUSE_COUNT,0)).toString());
        if(!isLineLicense())
        {
        // This row exists only for mouse licenses. Its value comes from needsMausBelastung, which
        // also depends on the TierSchutz settings.
        target.add(new StringBuffer("needs stress input = ").append(needsMausBelastung()?"yes":"no").toString());
      }

        // Objekttyp 6: Benutzer
        if (wantedObjectTypes == null || wantedObjectTypes.contains(new Integer(6)))
        {
            // Each user row ends with a tab followed by "object|group|6|id", so the browser can
            // resolve the row back to the user object.
            long arr[] = (long[]) get(USERIDS);
            if (arr != null)
            {
                for (int j = 0; j < arr.length; j++)
                {
                    IDObject ido = ObjectStore.getObjectDeadOrAlive(6, arr[j], group, null, false);
                    target.add(new StringBuffer("User: ").append(ido.getBrowseName()).append("\t").append(
                            "object")
                            .append("|").append(group).append("|").append(
                                    6).append("|").append(arr[j]).toString());
                }
            }
        }
        Color c = (Color) get(COLOR);

        if (c != null)
        {
            target.add(new StringBuffer("Color = (").append(c.getRed()).append(",").append(c.getGreen()).append(",")
                       .append(c.getBlue()).append(")").toString());
        }
        String s = getString(COMMENT, null);
        if (s != null && s.trim().length() != 0)
        {
            // Blank or whitespace-only comments produce no row. Other comments are added
            // Base64-encoded, not as plain text.
            target.add(new StringBuffer("Comment\t\t").append(Base64Manager.encodeBase64(s)).toString());
        }
    }



    public boolean isLineLicense()
      {
          return getBoolean(IS_LINE_LIC, false);
      }

      public boolean isMouseLicense()
      {
        return !isLineLicense();
      }

      public boolean isTierversuchsLicense()
      {
          // True only for a mouse license whose subtype is TIERVERSUCH. A missing subtype reads as
          // 0 (UNDEFINED) and gives false.
          if (isLineLicense() || getInt(LIC_SUBTYPE, 0) != LIC_SUBTYP_TIERVERSUCH)
              return false;
          else
              return true;
      }

      public boolean isHaltungsLicense()
      {
          // Line licenses always count as Haltung, while mouse licenses count only with subtype
          // HALTUNG. A mouse license with subtype UNDEFINED is therefore neither Haltung nor
          // Tierversuch.
          if (isLineLicense() || getInt(LIC_SUBTYPE, 0) == LIC_SUBTYP_HALTUNG)
              return true;
          else
              return false;
      }

      public String getSubtypeLabel()
      {
        // Line licenses always get the Haltung label. Mouse licenses look their subtype up in the
        // parallel arrays, with "?" as the fallback for a value not listed there.
        if(isLineLicense())
          return Babel.get("LIC_HALTUNG");
        else if(isMouseLicense())
          return StringHelper.getStringForInt(getInt(LIC_SUBTYPE, 0), LIC_SUBTYPES, LIC_SUBTYPE_BABELS, true,"?");
        else
          return "?";
      }

      public boolean needsMausBelastung()
      {
          // All three conditions must hold: the global TierSchutz requirement, the input check for
          // this license, and the stored flag, which defaults to false.
          if(TierSchutz.belastungNeeded() && TierSchutz.isForcedStressReportInputPossible(this))
          {
            if(getBoolean(NEEDS_MAUS_BELASTUNG, false))
              return true;
          }

          return false;
      }


    public void addUserID(long id)
    {
        // Adding an ID already in the list changes nothing. Otherwise the ID is appended, so [5,7]
        // plus 9 gives [5,7,9], and a null or empty list gives [id].
        long userids[] = (long[]) get(USERIDS);
        long newUserids[] = null;
        if (userids == null || userids.length == 0)
        {
            newUserids = new long[1];
        }
        else
        {
            for (int i = 0; i < userids.length; i++)
            {
                if (userids[i] == id)
                {
                    //schon in der liste, komme hier nur raus um doppeltes einsetzen zu vermeiden
                    return;
                }
            }
            newUserids = new long[userids.length + 1];
            for (int i = 0; i < userids.length; i++)
            {
                newUserids[i] = userids[i];
            }
        }
        // The grown copy is stored with set, so the old array is replaced rather than changed.
        newUserids[newUserids.length - 1] = id;
        set(USERIDS, newUserids);
    }


    public void removeUserID(long id)
    {
        long userids[] = (long[]) get(USERIDS);
        long newUserids[] = null;
        if (userids == null || userids.length == 0)
        {
            return;
        }

        // Every occurrence of the ID is removed. For example, [5,7,5] minus 5 gives [7], while [5]
        // minus 5 leaves newUserids null, so USERIDS is set to null instead of an empty array.
        Vector rein = new Vector();
        for (int i = 0; i < userids.length; i++)
        {
            if (userids[i] != id)
                rein.add(new Long(userids[i]));
        }
        if (rein.size() != 0)
        {
            newUserids = new long[rein.size()];
            for (int i = 0; i < newUserids.length; i++)
            {
                newUserids[i] = ( (Long) rein.elementAt(i)).longValue();
            }
        }
        set(USERIDS, newUserids);
    }


    public void incCount(String tag)
    {
        // Works for any integer attribute key, such as the REM_BY_ counters. A missing value
        // counts as 0, so the first call stores 1.
        if (ProcessDefinition.isServer())
        {
            setInt(tag, getInt(tag, 0) + 1);
        }
    }

    public void decMouseCount()
    {
        if (ProcessDefinition.isServer())
        {
            int bisher = getInt(AKT_MOUSE_COUNT, 0);
            // The count never goes below zero, so a call at 0 leaves it unchanged.
            if (bisher>0)
                setInt(AKT_MOUSE_COUNT, bisher-1);
        }

    }


    public boolean isFullServicableObject()
    {
        return true;
    }

    public boolean isAllowed()
    {
        // Outside a client process this always returns false. On a client it checks the ID of the
        // current user.
        if (ProcessDefinition.isClient())
            return isAllowed( UserManager.getIDOFUser());
        return false;
    }

    public boolean isAllowed(long userid)
    {
        if (!ProcessDefinition.isClient()) return false;
        // Returns true only if userid appears in USERIDS. A null list grants no access.
        long uids[] = (long[]) get(USERIDS);
        if ( uids!= null )
        {
            for(int i = 0; i<uids.length; i++)
            {
                if (uids[i] == userid)
                    return true;
            }
        }
        return false;
    }

    public String getUserNames()
    {
        Vector userNames = new Vector();
        long uids[] = (long[]) get(USERIDS);
        if (uids!=null)
            for ( int i= 0; i< uids.length;i++)
            {
                // Users that cannot be found are skipped. The remaining names are sorted and
                // joined with ", ", and an empty string comes back when none remain.
                User user = UserManager.getUser(uids[i],getGroup());
                if (user != null)
                    userNames.add(user.getBrowseName());
            }
        Collections.sort(userNames);
        StringBuffer msb = new StringBuffer();
        for (int i= 0; i < userNames.size();i++)
        {
            if (i !=0)
                msb.append(", ");
            msb.append(userNames.elementAt(i));
        }
        return msb.toString();
    }
    public boolean isValid()
    {
        // A missing start acts as Integer.MIN_VALUE and a missing end as Integer.MAX_VALUE, so
        // unset bounds are open and both bounds are inclusive. For example, with start 100 and end
        // 200, HEUTE = 200 is still valid and 201 is not.
        int start = getInt(STARTDATE, Integer.MIN_VALUE);
        int end = getInt(ENDDATE, Integer.MAX_VALUE);
        if ( MyDate.HEUTE >= start && MyDate.HEUTE <= end)
            return true;
        return false;
    }

    public boolean isObjectIdenticalForGroupTransfer(IDObject idObject)
    {
        // Always false, so no license is treated as identical during a group transfer.
        return false;
    }
}
