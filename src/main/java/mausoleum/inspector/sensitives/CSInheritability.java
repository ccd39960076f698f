/*
 * Edits the IOG_INHERITABLE flag of the selected objects as a two-way choice. adaptToVector takes
 * the first object's flag and marks status -2 at the first object that differs. actionPerformed
 * sets the value from the chosen index. ivRememberMultiple keeps the mixed state, so any pick on a
 * mixed selection counts as a change.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.AllgChoiceRequester;

/**
 * Switch for the cohort flag IOG_INHERITABLE (offspring inherit the cohort); cohorts that lack it
 * count as not inheritable.
 */
public class CSInheritability extends CSAllg
{
   /**
    * Order matters: index 0 becomes true in actionPerformed and index 1 becomes false.
    */
   private static final String CHOICES[] = { "INHERITABLE", "NOT_INHERITABLE" };

   private static final boolean DEFAULT_VAL = false;

   private boolean ivValue = DEFAULT_VAL;
   private boolean ivRememberValue = DEFAULT_VAL;
   private boolean ivRememberMultiple = false;

   public CSInheritability(InspectorPanel ip)
   {
      super(ip, Babel.get("INHERITABILITY"));
   }

   public boolean getValue()
   {
      return ivValue;
   }

   /**
    * "1" for inheritable, "0" otherwise, as IOGCHINHERIT expects it.
    */
   public String getValueForCommand()
   {
      return ivValue ? "1" : "0";
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      return selectedObjects;
   }

   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();
      if (ip != null && ip.hasSelection())
         {
            int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("INHERITABILITY"), Babel.get(CHOICES));
            if (ind != -1)
               {
                  ivStatus = -3;
                  // Only the first choice counts as inheritable.
                  ivValue = ind == 0;
                  setTextAccordingly();
                  // With flags true and false, the remembered value is true, yet picking
                  // INHERITABLE still reports a change because the selection was mixed.
                  changed(ivRememberMultiple || ivValue != ivRememberValue);
               }
         }
   }

   public void adaptToVector(Vector v)
   {
      // An empty selection leaves the value fields as they were.
      if (v == null || v.isEmpty())
         setToNonApplicable();
      else
         {
            ivValue = ((IDObject) v.elementAt(0)).getBoolean("IOG_INHERITABLE", DEFAULT_VAL);
            // There is no unset status here: either flag value starts as -3.
            ivStatus = -3;
            for (int i = 1; i < v.size(); ++i)
               {
                  if (((IDObject) v.elementAt(i)).getBoolean("IOG_INHERITABLE", DEFAULT_VAL) != ivValue)
                     {
                        ivStatus = -2;
                        break;
                     }
               }
            setTextAccordingly();
            ivRememberValue = ivValue;
            ivRememberMultiple = ivStatus == -2;
            changed(false);
         }
   }

   public String getValueLabel()
   {
      return ivValue ? Babel.get("INHERITABLE") : Babel.get("NOT_INHERITABLE");
   }

}
