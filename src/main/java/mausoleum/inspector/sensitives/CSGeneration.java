/*
 * Edits the generation of the selected mice. adaptToVector reads each mouse's generation, with
 * NULL_VALUE as the fallback, and reduces the selection to one common value or marks it as mixed.
 * actionPerformed offers a choice list and maps the picked index to a value, and getValueLabel
 * renders that value. ivRememberValue is set in adaptToVector, so a later choice can report
 * whether it really changed anything.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;

/**
 * Generation of the selected mice. The value sent with MSETGEN is a manual generation number,
 * Mouse.GENERATION_F0 for F0, or Mouse.GENERATION_CLEAR_MANUAL_ENTRY to drop the manual entry
 * so that the generation follows from the parents again.
 */
public class CSGeneration extends CSAllg
{
   /**
    * Highest generation offered in the choice.
    */
   private static final int MAX_GENERATION = 40;

   /**
    * 0 is the fallback passed to getGeneration, so a mouse without a generation reads as 0.
    */
   private static final int NULL_VALUE = 0;

   /**
    * ivValue is the shown and possibly edited value, while ivRememberValue is the value found at
    * adapt time and is compared in actionPerformed.
    */
   private int ivValue = NULL_VALUE;
   private int ivRememberValue = NULL_VALUE;

   public CSGeneration(InspectorPanel ip)
   {
      super(ip, Babel.get("GENERATION"));
   }

   public int getValue()
   {
      return ivValue;
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      return selectedObjects;
   }

   public void adaptToVector(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            setToNonApplicable();
            return;
         }
      // Reset before the scan so a value from the previous selection cannot survive.
      ivValue = NULL_VALUE;
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
         {
            int gen = ((Mouse) v.elementAt(i)).getGeneration(NULL_VALUE, false);
            if (i == 0)
               {
                  ivValue = gen;
                  // Status -1 when the first mouse has no generation, -3 when it has one.
                  ivStatus = gen == NULL_VALUE ? -1 : -3;
               }
            else if (gen != ivValue)
               {
                  ivValue = NULL_VALUE;
                  // The first differing generation ends the scan; for generations 3, 3, 5 it stops
                  // at the third mouse with value 0 and status -2.
                  ivStatus = -2;
                  break;
               }
         }
      // Remembered after the scan, so a mixed selection remembers 0.
      ivRememberValue = ivValue;
      setTextAccordingly();
      changed(false);
   }

   /**
    * Choice 0 drops the manual entry, choice 1 is F0, then generation 1 (P), 2 (F1) ...
    */
   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();
      if (ip == null || !ip.hasSelection())
         return;
      // 42 entries: index 0 and 1 are the two special entries, and indices 2 to 41 hold
      // generations 1 to 40.
      String[] choices = new String[MAX_GENERATION + 2];
      choices[0] = Babel.get("GENERATION_FROM_PARENTS");
      choices[1] = Mouse.getGenerationString(Mouse.GENERATION_F0, true);
      for (int g = 1; g <= MAX_GENERATION; g++)
         choices[g + 1] = Mouse.getGenerationString(g, true);
      int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("SET_GENERATION"), choices);
      // A negative index means the dialog was cancelled, so the state is left untouched.
      if (ind < 0)
         return;
      // Index 2 gives generation 1 and index 41 gives generation 40.
      if (ind == 0)
         ivValue = Mouse.GENERATION_CLEAR_MANUAL_ENTRY;
      else if (ind == 1)
         ivValue = Mouse.GENERATION_F0;
      else
         ivValue = ind - 1;
      ivStatus = -3;
      setTextAccordingly();
      // Re-picking the value a uniform selection already had reports no change; for a mixed
      // selection the comparison is against 0.
      changed(ivValue != ivRememberValue);
   }

   public String getValueLabel()
   {
      // The clear value gets its own label and is checked before getGenerationString sees it.
      if (ivValue == Mouse.GENERATION_CLEAR_MANUAL_ENTRY)
         return Babel.get("GENERATION_FROM_PARENTS");
      String s = Mouse.getGenerationString(ivValue, true);
      return s == null ? "" : s;
   }

}
