/*
 * Inspector field for the LIN_ALPRAL boolean of the selected objects, offered as enabled or
 * disabled. adaptToVector loads the common value and records it together with whether the
 * selection was mixed. actionPerformed lets the user choose and marks the field changed against
 * that record. getValue yields "1" or "0", and the whole selection is affected.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.AllgChoiceRequester;

public class CSAlwaysPraline extends CSAllg
{
   private static final String    CHOICES[] =
      {	
         "ENABLED", "DISABLED"	
      };
	
   /**
    * Used when an object has no LIN_ALPRAL value, so a missing value reads as disabled.
    */
   private static final boolean   DEFAULT_VAL = false;

   /**
    * The remember fields hold what adaptToVector loaded. An edit counts as a change if the loaded
    * selection was mixed or the new value differs.
    */
   private boolean ivValue = true;
   private boolean ivRememberValue = true;
   private boolean ivRememberMultiple = false;

   public CSAlwaysPraline(InspectorPanel ip)
   {
      super(ip, Babel.get("ALWAYS_PRALINE"));
   }

   public String getValue()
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
            int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("ALWAYS_PRALINE"), Babel.get(CHOICES));
            // -1 is a cancelled choice and changes nothing.
            if (ind != -1)
               {
                  switch (ind)
                     {
                     case 0:
                        ivStatus = -3;
                        ivValue = true;
                        break;
                     case 1:
                        ivStatus = -3;
                        ivValue = false;
                        break;
                     }
                  setTextAccordingly();
                  // Dirty when the loaded values differed or the choice differs from the loaded
                  // common value.
                  changed(ivRememberMultiple || (ivValue ^ ivRememberValue));
               }// end if (ind != -1)
         }
   }// end actionPerformed.

   public void adaptToVector(Vector v)
   {
      if (v == null || v.isEmpty())
         setToNonApplicable();
      else
         {
            getCommonAllPraline(v);
            setTextAccordingly();
            ivRememberValue = ivValue;
            // A mixed selection stays changed after any choice, because setting one value for all
            // objects alters at least one of them.
            ivRememberMultiple = ivStatus == -2;
            changed(false);
         }
   }

   public String getValueLabel()
   {
      return ivValue ? Babel.get("ENABLED") : Babel.get("DISABLED");
   }

   private void getCommonAllPraline(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            ivStatus = -1;
            ivValue = DEFAULT_VAL;
         }
      else
         {
            // Example: values false, false, true set status -2 at the third object, with ivValue
            // false from the first. If all values match, the status is -3.
            boolean compVal = ((IDObject) v.elementAt(0)).getBoolean("LIN_ALPRAL", DEFAULT_VAL);
            ivStatus = -3;
            ivValue = compVal;
            if (v.size() > 1)
               {
                  for (int i = 1; i < v.size(); ++i)
                     {
                        boolean nv = ((IDObject) v.elementAt(i)).getBoolean("LIN_ALPRAL", DEFAULT_VAL);
                        if (compVal != nv)
                           {
                              ivStatus = -2;
                              return;
                           }
                     }
               }
         }
   }

}
