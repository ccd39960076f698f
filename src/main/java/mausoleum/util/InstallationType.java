package mausoleum.util;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.tools.StringHelper;

import java.util.Iterator;

public abstract class InstallationType
{

    public final static int MODE_UNDEFINED = 0;
    public final static int MODE_MOUSE = 1;
    public final static int MODE_FISH = 2;

    private final static String TAG_NORMAL = "NORMAL";
    private final static String TAG_TGONLY = "TGONLY";
    private final static String TAG_TGPLUS = "TGPLUS";
    private final static String TAG_FISH = "FISH";

    /**
     * Stays null until checkType has run; once set, the type counts as known and hasNormalMode and
     * hasTGMode stop checking again.
     */
    private static String cvFoundType = null;
    private static boolean cvHasNormalMode = false;
    private static boolean cvHasTGMode = false;
    private static int cvAnimalMode = MODE_UNDEFINED;
    /**
     * Stays 0 until checkMode has run through isFish or isMouse. Only the value 1 routes strings
     * through StringHelper.crypt in the method below.
     */
    private static int cvObfuscateMode = 0;


    public static synchronized boolean hasNormalMode()
    {
        if (cvFoundType == null) {
            checkType();
        }
        return cvHasNormalMode;
    }


    public static synchronized boolean hasTGMode()
    {
        if (cvFoundType == null) {
            checkType();
        }
        return cvHasTGMode;
    }


    public static synchronized boolean isFish()
    {
        if (cvAnimalMode == MODE_UNDEFINED) {
            checkMode();
        }
        if (cvAnimalMode == MODE_FISH) {
            return true;
        }
        return false;
    } // isFish


    public static synchronized boolean isMouse()
    {
        if (cvAnimalMode == MODE_UNDEFINED) {
            checkMode();
        }
        if (cvAnimalMode == MODE_MOUSE) {
            return true;
        }
        return false;
    } // isMouse


    public static synchronized boolean useMatings()
    {
        return isMouse();
    } // useMatings


    /**
     * After checkMode, the animal mode is always mouse or fish, so any installation that is not
     * mouse gets the fish name.
     */
    public static String getCapitalProgramName()
    {
        return (isMouse() ? "MAUSOLEUM" : "FISHOLEUM");
    } // getCapitalProgramName


    public static String getNormalProgramName()
    {
        return (isMouse() ? "Mausoleum" : "Fisholeum");
    } // getNormalProgramName


    /**
     * Depends on checkMode having run first. Before that the mode is 0, and strings are returned
     * unchanged. A null string is also returned unchanged.
     */
    public static String obfuscate(String s)
    {
        if (s != null && cvObfuscateMode == 1) {
            s = StringHelper.crypt(s);
        }
        return s;
    } // obfuscate


    private static void checkMode()
    {
        cvAnimalMode = MODE_MOUSE;
        Iterator iterator = MCLK.ec.iterator();
        while (iterator.hasNext() && cvFoundType == null) {
            String s = (String) iterator.next();
            if (s.startsWith("MODE:")) {
                s = s.substring("MODE:".length(), s.length());
                if (s.equalsIgnoreCase(TAG_FISH)) {
                    cvAnimalMode = MODE_FISH;
                }
                continue;
            }
            if (s.startsWith("OBFUSCATE:")) {
                s = s.substring("OBFUSCATE:".length(), s.length());
                try {
                    cvObfuscateMode = Integer.parseInt(s);
                } catch (Exception e) {
                }
            }
        }
    } // checkMode

    /**
     * The first TYPE: entry matching NORMAL, TGONLY or TGPLUS, ignoring case, sets both flags and
     * returns; unknown TYPE: values are passed over. For example, TYPE:tgplus enables both modes.
     */
    private static void checkType()
    {
        Iterator iterator = MCLK.ec.iterator();
        while (iterator.hasNext() && cvFoundType == null) {
            String s = (String) iterator.next();
            if (s.startsWith("TYPE:")) {
                s = s.substring("TYPE:".length(), s.length());
                if (s.equalsIgnoreCase(TAG_NORMAL)) {
                    cvFoundType = TAG_NORMAL;
                    cvHasNormalMode = true;
                    cvHasTGMode = false;
                    return;
                }
                if (s.equalsIgnoreCase(TAG_TGONLY)) {
                    cvFoundType = TAG_TGONLY;
                    cvHasNormalMode = false;
                    cvHasTGMode = true;
                    return;
                }
                if (s.equalsIgnoreCase(TAG_TGPLUS)) {
                    cvFoundType = TAG_TGPLUS;
                    cvHasNormalMode = true;
                    cvHasTGMode = true;
                    return;
                }
            }
        }
        // With no matching entry, the type falls back to NORMAL: normal mode on, TG mode off.
        cvFoundType = TAG_NORMAL;
        cvHasNormalMode = true;
        cvHasTGMode = false;
    } // checkType

}
