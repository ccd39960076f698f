/*
 * Decides whether young mice still share a cage with a parent after the weaning period. A mouse's
 * start time is the later of its birthday and the start of its single visit. Weaning counts as due
 * when that start lies more than Standards.getWeanPeriodInMillis() in the past and a mother,
 * father or, optionally, foster mouse has an open visit in the cage.
 */
package mausoleum.mouse;

import java.util.Date;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.result.embryotransfer.EmbryoTransfer;
import mausoleum.util.Standards;
import mausoleum.visit.Visit;

public class WeaningControl
{
 /**
  * Returned when no countdown applies.
  */
 public final static int NO_WEANING_DAYS = Integer.MAX_VALUE;	


 
 /**
 @return Anzahl der Tage bis zum Absetzen, {@link #NO_WEANING_DAYS Integer.MAXVAL} wenn das hier nicht zutrifft
 */
 public static int getTimeUntilWeanAlert(Mouse mouse, Cage cage, long jetztMillis, boolean mitFoster)
 {
	 if (mouse != null && !mouse.getBoolean("MOS_ABGES", false) && cage != null)
	  {
	   long startMillis = getVisitStartOrBirthdate(mouse);
	   // Remaining days = (wean period − elapsed) / one day, truncated toward zero and negative
	   // once overdue; e.g. a 21-day period with 23.5 days elapsed gives −2.
	   if (startMillis != -1 && isOneParentInCage(mouse, cage, mitFoster))
		  return (int) ((Standards.getWeanPeriodInMillis() - (jetztMillis - startMillis)) / (1000 * 60 * 60 * 24 )); 
	  }
	 return NO_WEANING_DAYS;
 }
 

 public static boolean istNochNichtAbgesetzt(Mouse mouse, Cage cage)
 {
	 // Unlike getTimeUntilWeanAlert, this ignores the MOS_ABGES flag and never counts the foster
	 // mouse.
	 if (mouse != null && cage != null)
	  {
	   long startMillis = getVisitStartOrBirthdate(mouse);
	   if (startMillis != -1) return isOneParentInCage(mouse, cage, false);
	  }
	 return false;
 }
 

 /**
 @return <code>false</code> wenn nicht nötig, <code>true</code> wenn nötig (in sammler enthalten)<br>
         wenn in <code>sammler == null</code>, dann ist ggf. schon bestimmt, dass es nötig ist.
 */
 public static boolean isWeaningNecessary(Cage c, long jetztMillis, Vector sammler, Vector tempTarget)
 {
 	boolean res = false;
  long    wpMillis   = Standards.getWeanPeriodInMillis();
  // tempTarget is a reusable buffer, cleared and then filled with the cage's current mice.
  tempTarget.clear();
  c.addActualMice(tempTarget);
  busnessloop:
  for (int mi=0; mi<tempTarget.size(); mi++)
   {
    Mouse mouse = (Mouse) tempTarget.elementAt(mi);
    if (mouse == null) continue busnessloop;
    if (mouse.getBoolean("MOS_ABGES", false)) continue busnessloop;
    long startMillis = getVisitStartOrBirthdate(mouse);
    if (startMillis == -1) continue busnessloop;
    // The comparison is strict, so a mouse exactly at the wean period is not yet due; foster mice
    // count only when embryo transfer is in use.
    if (jetztMillis - startMillis > wpMillis)
     {
      if (isOneParentInCage(mouse, c, EmbryoTransfer.useEmbryoTransfer()))
       {
        // Without a collector the first hit ends the scan, so only the yes/no answer is known, not
        // the full list of mice.
        if (sammler == null) return true;
        sammler.add(mouse);
        res = true;
       }
     }
   }
  return res;
 }
 
 
 private static boolean isOneParentInCage(Mouse mouse, Cage cage, boolean mitFoster)
 {
  Visit[] visits = (Visit[]) cage.get("CAG_VISIT");
  if (visits == null) return false;
  long mumID     = mouse.getLong("MOS_MOTHER", -1);
  long fosterID  = mitFoster ? mouse.getLong("MOS_FOSTID", -1) : -1;
  long dadID     = mouse.getLong("MOS_FATHER", -1);
  // A mouse with no recorded mother, father or counted foster ID can never match.
  if (mumID == -1 && dadID == -1 && fosterID == -1) return false;
  for (int vi=0; vi < visits.length; vi++)
   	{
     // Only visits without an end date, that is mice currently in the cage, are checked.
     if (visits[vi].ivEndDate == null)
     	{
      if (mumID != -1 && visits[vi].ivMouseID == mumID) return true;
      if (dadID != -1 && visits[vi].ivMouseID == dadID) return true;
      if (fosterID != -1 && visits[vi].ivMouseID == fosterID) return true;
     	}
		}
  return false;
 }
 
 
 private static long getVisitStartOrBirthdate(Mouse mouse)
 {
  Date birthday = mouse.getDate("MOS_BIRTHDAY");
  if (birthday == null) return -1;
  // The foster ID is checked here whatever mitFoster is set to in the callers.
  if (mouse.getLong("MOS_MOTHER", -1) == -1 && mouse.getLong("MOS_FATHER", -1) == -1 && mouse.getLong("MOS_FOSTID", -1) == -1) return -1;
  Visit[] visits  = (Visit[]) mouse.get("MOS_VISIT");
 	if (visits == null) return -1;
 	// Mice with other than exactly one visit, or whose visit began with a start mode other than 1
 	// or 11, get no start time and so are never checked for weaning.
 	if (visits.length != 1 || (visits[0].ivStartMode != 1 && visits[0].ivStartMode != 11)) return -1;
 	long visitMillis = visits[0].ivStartDate.getTime();
 	long birthdayMillis = birthday.getTime();
  // The later of the two wins: born on day 0 and placed on day 3 gives day 3; placed before birth
  // gives the birthday.
  if (birthdayMillis > visitMillis) return birthdayMillis;
  return visitMillis;
 }
 
 
}
