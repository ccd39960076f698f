/*
 * Keeps a few store-wide settings in static fields: the dormant threshold, the maturity and
 * weaning periods in days, and two yes/no flags. Each field is filled at class load through
 * getConfigInt(String, int, int, int). A client asks the server for the value, and the server
 * reads it from a text file under data/ and clamps it. setConfigInt(String, Frame, String) lets a
 * user pick a new value and passes it to setConfigInt(int, String), which sends it to the server.
 * There setConfigInt(ObjectRequest) clamps it, stores it and writes the file, while
 * getConfigInt(ObjectRequest) answers client reads.
 */
package mausoleum.util;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.actions.OAGetConfigValue;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.ConfigManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Frame;

import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.sonderreports.SonderReports;

/**
 * diverse Standards/defaultwerte für Dinge, die im Store, nicht im Userstore oder Config gespeichert werden
 */
public abstract class Standards {

   /**
    * These keys pick a setting in every method here and travel as the request payload; TIERSCHUTZ
    * and SONDERREPORTS are only answered by getConfigInt(ObjectRequest), from fields of other
    * classes, and have no file or setter here.
    */
   public static final String      DEF_DORMANT_VAL               = "DORMANT_VAL";
   public static final String      DEF_MATURITY_VAL              = "MATURITY_VAL";
   public static final String      DEF_WEANING_VAL               = "WEANING_VAL";
   public static final String      DEF_TIERSCHUTZ_VAL            = "TIERSCHUTZ";
   public static final String      DEF_SONDERREPORTS_VAL         = "SONDERREPORTS";

   /**
    * Stored as 0 or 1; see extendedAlertFoMatingWithoutMatchingLine.
    */
   public static final String      DEF_MIT_MATING_LINE_MAIL      = "MATING_MIT_LINE_MAIL";

   public static final String      DEF_EXPORT_ADDRESS_MANDATORY  = "ADDRESS_MANDATORY_EXIT";

/////////////////////////////////////////////////////////////////////////////////////////////////////////
   public static final int         DORMANT_DEF_MINS              = 30;
   /**
    * The dormant setting is chosen in minutes but kept in milliseconds, so the default of 30
    * becomes 30*60000 = 1,800,000 ms.
    */
   public static final int         DORMANT_MIN_MINS              = 10;

   public static final int         DORMANT_MAX_MINS              = 120;

   /** Schwelle in Millisekunden, ab der ein Tier als dormant gilt (eingestellt in Minuten) */
   private static long             cvDormantThresholdInMillis    = getConfigInt(DEF_DORMANT_VAL, DORMANT_DEF_MINS, DORMANT_MIN_MINS, DORMANT_MAX_MINS)*60000L;

   /**
    * Parallel to DORMANT_STRING_VALS by index; these are the only choices the dialog offers, while
    * the loader accepts any minute count from 10 to 120.
    */
   private static final int[]      DORMANT_INT_VALS              = {    10,    15,    20,    30,    45,    60,    90,   120};
   private static final String[]   DORMANT_STRING_VALS           = { "10", "15", "20", "30", "45", "60", "90", "120"};

   /**
    * Chosen once at class load, for example a mouse installation gets default 42 days within
    * 21..56 and any other gets 84 within 60..180; these must be declared before
    * cvMaturityLimitDays because static initializers run in textual order.
    */
   public static int               cvMaturityLimitDEFAULT        = (InstallationType.isMouse())?42:84;
   public static int               cvMaturityMinValue            = (InstallationType.isMouse())?21:60;
   public static int               cvMaturityMaxValue            = (InstallationType.isMouse())?56:180;

   /** hier ist der Standard für die Zeitspanne in Tagen, nach der ein Tier als geschlechtsreif gilt */
   private static int              cvMaturityLimitDays           = getConfigInt(DEF_MATURITY_VAL, cvMaturityLimitDEFAULT, cvMaturityMinValue, cvMaturityMaxValue);

   /**
    * Built lazily on the first maturity dialog; for a mouse installation this gives 56-21+1 = 36
    * entries.
    */
   private static int[]            cvMaturityIntVals             = null;
   private static String[]         cvMaturityStringVals          = null;

   /**
    * Every day from WEANING_MIN to WEANING_MAX is offered in the dialog, which is 21 values.
    */
   private final static int        WEANING_DEFAULT               = 21;
   private final static int        WEANING_MIN                   = 10;
   private final static int        WEANING_MAX                   = 30;

   /** hier ist der Standard für die Zeitspanne in Tagen, nach der ein Wurf zu "warten" anfängt */
   private static int              cvWeaningLimitDays            = getConfigInt(DEF_WEANING_VAL, WEANING_DEFAULT, WEANING_MIN, WEANING_MAX);

   private static int[]            cvWeaningIntVals              = null;
   private static String[]         cvWeaningStringVals           = null;

   /////////////////////////////////////////////////////////////////////////////////////////////////////////
   
   private static int              cvMitMatingLineMail  = getConfigInt(DEF_MIT_MATING_LINE_MAIL, 0, 0, 1);

   /**
    * Stored as 0 or 1; see isExportAdressManadatory.
    */
   private static int              cvExportAdressMandatory = getConfigInt(DEF_EXPORT_ADDRESS_MANDATORY, 0, 0, 1);

   /**
    * Shows a choice dialog for one setting and sends the chosen value only if the user picked
    * something other than the current value. An unknown valueType leaves both arrays null, and any
    * exception from the dialog or the send is caught and logged.
    */
   public static void setConfigInt(String valueType, Frame sender, String meldung) {
      try {
         int prevVal = -1;
         int[] intValues = null;
         String[] stringValues = null;
         if (Standards.DEF_DORMANT_VAL.equals(valueType)) {
            // The stored milliseconds are converted back to minutes so that the value matches the
            // entries in DORMANT_INT_VALS.
            prevVal = (int)(getDormantThresholdInMillis()/60000L);
            intValues = DORMANT_INT_VALS;
            stringValues = DORMANT_STRING_VALS;
         }
         else if (Standards.DEF_MATURITY_VAL.equals(valueType)) {
            prevVal = getMaturityLimitInDays();
            if (cvMaturityIntVals == null) {
               cvMaturityIntVals = getArray(cvMaturityMinValue, cvMaturityMaxValue);
               cvMaturityStringVals = getArray(cvMaturityIntVals);
            }
            intValues = cvMaturityIntVals;
            stringValues = cvMaturityStringVals;
         }
         else if (Standards.DEF_WEANING_VAL.equals(valueType)) {
            prevVal = cvWeaningLimitDays;
            if (cvWeaningIntVals == null) {
               cvWeaningIntVals = getArray(WEANING_MIN, WEANING_MAX);
               cvWeaningStringVals = getArray(cvWeaningIntVals);
            }
            intValues = cvWeaningIntVals;
            stringValues = cvWeaningStringVals;
         }
         else if (Standards.DEF_MIT_MATING_LINE_MAIL.equals(valueType)) {
            prevVal = cvMitMatingLineMail;
            // A fresh int[2] is {0,0}, so setting index 1 yields {0,1}, paired with the NO and YES
            // labels.
            intValues = new int[2];
            intValues[1] = 1;
            stringValues = new String[]{Babel.get("NO"), Babel.get("YES")};
         }  
         else if (Standards.DEF_EXPORT_ADDRESS_MANDATORY.equals(valueType)) {
            prevVal = cvExportAdressMandatory;
            intValues = new int[2];
            intValues[1] = 1;
            stringValues = new String[]{Babel.get("NO"), Babel.get("YES")};
         }  
         // prevVal can be missing from the list, for example a dormant value of 25 minutes read
         // from the file, so the initial selection then depends on what findIndexInArray returns
         // for a missing value.
         int selectedInt = AllgChoiceRequester.getIntAnswer(sender, meldung, stringValues, intValues, -1, ArrayHelper.findIndexInArray(prevVal, intValues));
         // A result of -1 or an unchanged value sends nothing.
         if (selectedInt != -1 && selectedInt != prevVal)  {
            setConfigInt(selectedInt, valueType);
         }
      }
      catch (Exception e) {
         Log.error("Problem setting standard >"+valueType+"<", e, ConfigManager.class);
      }
   }

   private static int[] getArray(int min, int max) {
      int[] res = new int[max-min+1];
      for (int i = min; i <= max; i++) {
         res[i-min] = i;
      }
      return res;
   }

   private static String[] getArray(int[] arr) {
      String[] res = new String[arr.length];
      for (int i = 0; i < res.length; i++) {
         res[i] = Integer.toString(arr[i]);
      }
      return res;
   }

   /**
    * Only on a client: sends the new value for valueType to the server and updates the local copy
    * only once the request comes back finished. It returns false on a server, on a failed or
    * unfinished request, or for an unknown key.
    */
   public static boolean setConfigInt(int val, String valueType) {
      boolean res = false;
      if (ProcessDefinition.isClient()) {
         ObjectRequest or = new ObjectRequest((byte) 72, new Integer(val), UserManager.getFirstGroup(), valueType);
         or = RequestManager.sendObjectRequestAndGetAnswer(or);
         if (or != null && or.isFinished()) {
            if (DEF_DORMANT_VAL.equals(valueType)) {
               cvDormantThresholdInMillis = val*60000L;
               res = true;
            }
            else if (DEF_MATURITY_VAL.equals(valueType)) {
               cvMaturityLimitDays = val;
               res = true;
            }
            else if (DEF_WEANING_VAL.equals(valueType)) {
               cvWeaningLimitDays = val;
               res = true;
            }
            else if (DEF_MIT_MATING_LINE_MAIL.equals(valueType)) {
               cvMitMatingLineMail = val;
               res = true;
            }
            else if (DEF_EXPORT_ADDRESS_MANDATORY.equals(valueType)) {
               cvExportAdressMandatory = val;
               res = true;
            }
         }
      }
      return res;
   }

   /**
    * Runs on the server for a client's change request: the key is in ivExtraObject and the Integer
    * value in ivObject. The value is clamped where limits exist and stored in the field before the
    * file is written, so the result reports only whether the save succeeded.
    */
   public static boolean setConfigInt(ObjectRequest or) {
      boolean res = false;
      if (ProcessDefinition.isServer() && or.ivObject != null && or.ivObject instanceof Integer) {
         int value = ((Integer)or.ivObject).intValue();
         if (DEF_DORMANT_VAL.equals(or.ivExtraObject)) {
            value = checkLimits(value, DORMANT_MIN_MINS, DORMANT_MAX_MINS);
            // The file keeps milliseconds, for example 45 minutes is written as 2700000, and
            // getConfigInt divides by 60000 when reading it back.
            cvDormantThresholdInMillis = value*60000L;
            res = FileManager.saveStringToFile("data/dormthr.txt", Long.toString(cvDormantThresholdInMillis));
         }
         else if (DEF_MATURITY_VAL.equals(or.ivExtraObject)) {
            value = checkLimits(value, cvMaturityMinValue, cvMaturityMaxValue);
            cvMaturityLimitDays = value;
            res = FileManager.saveStringToFile("data/matval.txt", Integer.toString(cvMaturityLimitDays));
         }
         else if (DEF_WEANING_VAL.equals(or.ivExtraObject)) {
            value = checkLimits(value, WEANING_MIN, WEANING_MAX);
            cvWeaningLimitDays = value;
            res = FileManager.saveStringToFile("data/weaning.txt", Integer.toString(cvWeaningLimitDays));
         }
         else if (DEF_MIT_MATING_LINE_MAIL.equals(or.ivExtraObject)) {
            // Both flag settings are stored as received, without clamping to 0..1.
            cvMitMatingLineMail = value;
            res = FileManager.saveStringToFile("data/matlinmail.txt", Integer.toString(value));
         }       
         else if (DEF_EXPORT_ADDRESS_MANDATORY.equals(or.ivExtraObject)) {
            cvExportAdressMandatory = value;
            res = FileManager.saveStringToFile("data/expadrmand.txt", Integer.toString(value));
         }    
      }
      return res;
   }

   /**
    * Clamps val into [min, max], for example checkLimits(5, 10, 120) returns 10 and
    * checkLimits(200, 10, 120) returns 120.
    */
   private static int checkLimits(int val, int min, int max) {
      if (val < min) return min;
      if (val > max) return max;
      return val;
   }


   /**
    * Server-side answer to a client's read request, where ivObject holds the key string; -1 is
    * returned on a client, for a null key or for an unknown key.
    */
   public static int getConfigInt(ObjectRequest or) {
      if (ProcessDefinition.isServer()) {
         String type = (String)or.ivObject;
         if (type != null) {
            if (DEF_DORMANT_VAL.equals(type))
               return (int)(getDormantThresholdInMillis()/60000L);
            if (DEF_MATURITY_VAL.equals(type))
               return getMaturityLimitInDays();
            if (DEF_WEANING_VAL.equals(type))
               return cvWeaningLimitDays;
            if (DEF_TIERSCHUTZ_VAL.equals(type))
               return TierSchutz.cvTierschutz;
            if (DEF_SONDERREPORTS_VAL.equals(type))
               return SonderReports.cvSonderReports;
            if (DEF_MIT_MATING_LINE_MAIL.equals(type))
               return cvMitMatingLineMail; 
            if (DEF_EXPORT_ADDRESS_MANDATORY.equals(type))
               return cvExportAdressMandatory; 
         }
      }
      return -1;
   }


   /**
    * Loads one setting. A client asks the server and uses the Integer it gets back, and a server
    * reads the matching file and clamps the value to [min, max]. In both cases defaultVal is kept
    * when nothing usable arrives.
    */
   public static int getConfigInt(String type, int defaultVal, int min, int max) {
      int res = defaultVal;
      if (ProcessDefinition.isClient()) {
         ObjectRequest mor = RequestManager.createSendAndGetAnswer((byte) 71, type, "service", OAGetConfigValue.MARK_JUST_INTEGER);
         if (mor != null && mor.isFinished() && mor.ivObject != null && mor.ivObject instanceof Integer) {
            res = ((Integer)mor.ivObject).intValue();  //TODO: checken, ob min, max im/vor dem client gecheckt werden sollen?
         }
      }
      else {
         String path = null;
         if (DEF_DORMANT_VAL.equals(type))
            path = "data/dormthr.txt";
         else if (DEF_MATURITY_VAL.equals(type))
            path = "data/matval.txt";
         else if (DEF_WEANING_VAL.equals(type))
            path = "data/weaning.txt";
         else if (DEF_MIT_MATING_LINE_MAIL.equals(type))
            path = "data/matlinmail.txt";
         else if (DEF_EXPORT_ADDRESS_MANDATORY.equals(type)) 
            path = "data/expadrmand.txt";
         if (path != null) {
            try {
               String s = FileManager.getStringFromFile(path);
               // A missing or empty file keeps defaultVal, and so does a parse failure, because
               // res is only assigned after a successful parse and the exception is swallowed.
               if (s != null && s.length() != 0) {
                  if (DEF_DORMANT_VAL.equals(type)) {
                     // The file content "2700000" becomes 2700000/60000 = 45 minutes and is then
                     // clamped to the given range.
                     res = checkLimits((int)(Long.parseLong(s)/60000L), min, max);
                  }
                  else {
                     res = checkLimits(Integer.parseInt(s), min, max);
                  }
               }
            }
            catch (Exception e) {
            }
         }
      }
      return res;
   }

   public static long getDormantThresholdInMillis() {
      return cvDormantThresholdInMillis;
   }

   public static int getMaturityLimitInDays() {
      return cvMaturityLimitDays;
   }
   
   public static long getWeanPeriodInMillis() {
      // Converts days to milliseconds with 86,400,000 ms per day, for example the default 21 days
      // gives 1,814,400,000 ms; the long constant keeps the multiplication from overflowing an
      // int.
      return cvWeaningLimitDays * 86400000L;
   }

   public static int getWeanPeriodInDays() {
      return cvWeaningLimitDays;
   }
   
   /**
    * Only the stored value 1 counts as true; any other value reads as false.
    */
   public static boolean extendedAlertFoMatingWithoutMatchingLine() {
   if (cvMitMatingLineMail == 1)
     return true;
   else 
   return false;
   }
   
   /**
    * As with the mating flag, only 1 means the address is mandatory.
    */
   public static boolean isExportAdressManadatory() {
     if (cvExportAdressMandatory == 1)
         return true;
     else 
        return false;
   }
}
