/*
 * Defines the stress levels used in animal welfare records and keeps a per-group file of mice
 * killed without a death stress entry. Level codes, Babel keys and colours are parallel arrays
 * sharing indices, and lookups go from a code to its index in STRESS_INTS. handledKilledMouse
 * appends the ID of each qualifying killed mouse as one line of that file,
 * getMiceWithMissingStressReport re-checks the entries and prunes the file, and
 * removeMouseFromStressMissingListe deletes one entry. Every file read and write is synchronized
 * on REPORT_MUTEX.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import mausoleum.license.License;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.usergroup.UserGroup;

public abstract class Stress
{

 /**
  * A per-mouse stress array of this size holds the positions below: life, death and line.
  */
 public final static int MOUSE_STRESS_ARR_SIZE = 3;

 
 public final static int MOUSE_STRESS_ARR_POS_MOUSE_LIFE = 0;
 
 public final static int MOUSE_STRESS_ARR_POS_MOUSE_DEATH = 1;

 public final static int MOUSE_STRESS_ARR_POS_LINE = 2;
 

 public final static int STRESS_NOT_DEFINED = 0; 
 
 public final static int STRESS_NONE     = 10; 

 public final static int STRESS_LIGHT    = 20; 

 public final static int STRESS_MEDIUM   = 30; 

 public final static int STRESS_SEVERE   = 40; 


 /**
  * Index i here, in STRESS_BABELS and in STRESS_COLORS describes the same level, so a new level
  * must be added to all three at the same position.
  */
 public final static int[] STRESS_INTS = { 0, 
                                           STRESS_NONE,
                                           STRESS_LIGHT,
                                           STRESS_MEDIUM,
                                           STRESS_SEVERE 
                                          };


 public final static String[] STRESS_BABELS =  {"STRESS_NOT_DEFINED",
	                                             "STRESS_NONE",
	                                             "STRESS_LIGHT",
	                                             "STRESS_MEDIUM",
	                                             "STRESS_SEVERE",
                                                };
 
 
 public final static int[] STRESS_INTS_OHNE_NOT_DEF = {STRESS_NONE,
                                                       STRESS_LIGHT,
                                                       STRESS_MEDIUM,
                                                       STRESS_SEVERE 
                                                      };


 public final static String[] STRESS_BABELS_OHNE_NOT_DEF =  {"STRESS_NONE",
	                                                          "STRESS_LIGHT",
	                                                          "STRESS_MEDIUM",
	                                                          "STRESS_SEVERE",
                                                             };

 
 
 /**
  * Resolved once when the class initializes, so these texts keep the language active at that
  * moment, unlike getLineStressChoices, which caches per language.
  */
 public final static String[] STRESS_TEXTS_OHNE_NOT_DEF =  {Babel.get("STRESS_NONE"),
	                                                          Babel.get("STRESS_LIGHT"),
	                                                          Babel.get("STRESS_MEDIUM"),
	                                                          Babel.get("STRESS_SEVERE"),
                                                            };


 public final static Color[] STRESS_COLORS =  {Color.gray,
	                                            Color.green,
	                                            Color.yellow,
	                                            Color.orange,
                                                Color.red,
                                               };


 /**
  * Built at runtime, so the lock is a distinct String object and not an interned literal that
  * other code could also lock on.
  */
 private final static String REPORT_MUTEX = new StringBuffer("MUTEX").append(MilliSpender.getMillis()).toString();
 
 

 public static Color getColor(int stressLevel)
 {
  int ind = ArrayHelper.findIndexInArray(stressLevel, STRESS_INTS);
  // Unknown codes return null; e.g. STRESS_MEDIUM (30) sits at index 3 and yields orange.
  return ind != -1 ? Stress.STRESS_COLORS[ind] : null;
 }
 
 
 private static final HashMap CHOICES_LINE_BY_LANG = new HashMap();


 public static String[] getLineStressChoices()
 {
 	// The server side always uses "en"; a client uses the user's language, with "en" as default.
 	String lang = ProcessDefinition.isClient() ? UserManager.getUser().getString("USR_LANGUAGE", "en") : "en";
 	String[] choices = (String[]) CHOICES_LINE_BY_LANG.get(lang);
  if (choices == null)
   {
    int[] masterArray = Stress.STRESS_INTS_OHNE_NOT_DEF;
    choices = new String[masterArray.length];
    for (int i=0; i < masterArray.length; i++)
     {
      // Maps each selectable level to its translation, e.g. STRESS_NONE (10) → index 1 → key
      // "STRESS_NONE"; the array is cached per language and the same instance is handed out on
      // later calls.
      int ind = ArrayHelper.findIndexInArray(masterArray[i], Stress.STRESS_INTS);
      choices[i] = Babel.get(Stress.STRESS_BABELS[ind]);
     }
    CHOICES_LINE_BY_LANG.put(lang, choices);
    return choices;
   }
  return choices;
 }
 
 
 public static void removeMouseFromStressMissingListe(Mouse mouse)
 {
  synchronized (REPORT_MUTEX)
   {
    String path = GroupFileManager.getKilledWithoutStressInputPath(mouse.getGroup());
    String rep = FileManager.getStringFromFile(path);
    if (rep != null)
     {
      String meins = new StringBuffer(String.valueOf(mouse.getID())).append("\n").toString();
     	// Prefixing "\n" to both file text and ID makes only whole lines match, the first line
     	// included. For "5\n12\n" and ID 12 the match lies at index 2, so "5\n" is kept and
     	// whatever follows "12\n" is appended; ID 2 cannot match inside "12\n". Only the first
     	// occurrence is removed.
     	int ind = ("\n" + rep).indexOf("\n" + meins);
     	if (ind != -1)
     	 {
     	  FileManager.saveStringToFile(path, rep.substring(0, ind));
     	  FileManager.pureAppend(path, rep.substring(ind + meins.length(), rep.length()));
     	 }
     }    
   }
 }
 

 public static void handledKilledMouse(Mouse mouse, Hashtable objectBag)
 {
  // An ID is recorded only when burden entry is enabled at all, the mouse's licenses require it
  // and no death stress level has been given yet.
  if (!TierSchutz.belastungNeeded()) return;
  if (!isDeathStressInputNecessary(mouse, objectBag)) return;
  if (mouse.getMouseDeathStressLevel() != Stress.STRESS_NOT_DEFINED) return;
  // merkmaus für tötung, aber noch nicht belastungslevel gegeben
  
  String path = GroupFileManager.getKilledWithoutStressInputPath(mouse.getGroup());
  synchronized (REPORT_MUTEX)
   {
    FileManager.pureAppend(path, new StringBuffer(String.valueOf(mouse.getID())).append("\n").toString());
   }    
 }


 /**
 @param objectBag <code>null</code> erlaubt
 */
 public static boolean isDeathStressInputNecessary(Mouse mouse, Hashtable objectBag)
 {
  if (!mouse.existed() || mouse.getMouseDeathStressLevel() != Stress.STRESS_NOT_DEFINED) return false; 
   
  // License slots 1 and 2 are checked first, then the line license stored under MOS_LINLICID; any
  // one of them that needs a mouse burden entry is enough, and objectBag is passed to each lookup.
  for (int licNummer=1; licNummer<=2; licNummer++)
   {
    long licID = mouse.getLicenseID(licNummer, 0);
    if (licID != 0)
     {
      License license = (License) ObjectStore.getObjectDeadOrAlive(16, licID, mouse.getGroup(), objectBag, false);
      if (license != null && license.needsMausBelastung()) return true;
     }
   }
  // Default-Lizenznummer hinzufügen
  License license = (License) ObjectStore.getObjectDeadOrAlive(16, mouse.getLong("MOS_LINLICID", 0), mouse.getGroup(), objectBag, false);
  if (license != null && license.needsMausBelastung()) return true;
  return false;
 }
 

 public static String getMiceWithMissingStressReport(String group)
 {
  boolean hadProblems = false;
	StringBuilder realMissingMiceIDs = new StringBuilder();
  String path = GroupFileManager.getKilledWithoutStressInputPath(group);
  String s = null;
  // Only the read is locked; parsing and validating the IDs run outside the lock.
  synchronized (REPORT_MUTEX)
   {
    s = FileManager.getStringFromFile(path);
   }    
  if (s != null && s.length() != 0)
   {
    for (Iterator iterator = StringHelper.splitStringByAny(s, "\n").iterator(); iterator.hasNext();)
     {
      String mouseIDString = ((String) iterator.next()).trim();
      if (mouseIDString.length() != 0)
       {
        try
         {
          Mouse mouse = (Mouse) ObjectStore.getObjectDeadOrAlive(1, Long.parseLong(mouseIDString), group, null, false);
          if (mouse != null)
           {
            // Entries for mice that no longer need input, and for mice that cannot be found, are
            // dropped and mark the file for rewriting.
            if (!isDeathStressInputNecessary(mouse, null) || mouse.getMouseDeathStressLevel() != Stress.STRESS_NOT_DEFINED)
             {
              hadProblems = true;
              continue; 
             }
            realMissingMiceIDs.append(mouseIDString).append("\n"); 
           }
          else
           {
            hadProblems = true;
           }
         }
        catch (Exception e)
         {
          // Entries that fail to parse or load are logged and left out of the result, but they do
          // not mark the file for rewriting.
          Log.error("Problems while initializing missing stress mice", e, UserGroup.class);
         }
       }
     }
   } 
  String erg = realMissingMiceIDs.toString();
  // The file is rewritten with the filtered list only when entries were dropped as settled or not
  // found.
  if (hadProblems)
   {
    synchronized (REPORT_MUTEX)
     {
      FileManager.saveStringToFile(path, erg);
     }
   } 
  return erg;
 }
 
 
 public static String getMiceIDsWithMissingStressClientSide(String group)
 {
	 // Sends a special report request with the parameters {2, 2} for the group and returns the
	 // server's answer cast to String.
	 int[] arr = new int[2];
	 arr[0] = 2;
	 arr[1] = 2;
	 return (String) RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_SONDER_REPORT, arr, group);
 }
}
