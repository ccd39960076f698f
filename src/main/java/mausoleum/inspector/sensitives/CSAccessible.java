/*
 * Inspector field for whether the selected rooms are accessible for groups. adaptToVector reads
 * the common value of the selection, records it in the remember fields and clears the changed
 * flag. actionPerformed then asks the user to pick one of two choices and marks the field changed
 * relative to that snapshot. getValue gives the chosen value as "1" or "0", and getAffecteds
 * passes the selection through unchanged.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.room.Room;

public class CSAccessible extends CSAllg
{
   private static final String    CHOICES[] =
      {	
         "ROOM_ACCESSIBLE", "ROOM_NOT_ACCESSIBLE"	
      };
	
   /**
    * The value shown and sent. ivRememberValue and ivRememberMultiple hold what adaptToVector
    * loaded, so a later choice can be compared with it.
    */
   private boolean ivValue = true;
   private boolean ivRememberValue = true;
   private boolean ivRememberMultiple = false;

   public CSAccessible(InspectorPanel ip)
   {
      super(ip, Babel.get("ROOM_ACCESSIBILITY"));
   }

   public String getValue()
   {
      return ivValue ? "1" : "0";
   }

   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();

      if (ip != null && ip.hasSelection())
         {
            int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("ROOM_ACCESSIBILITY"), Babel.get(CHOICES));
            // -1 means the requester was closed without a choice, which leaves everything
            // untouched.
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
                  // Marked changed when the selection had mixed values or the choice differs from
                  // the value loaded from the selection; otherwise picking the same value again
                  // clears the flag.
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
            // Must run before the remember fields are set, because they copy the ivValue and
            // ivStatus this call leaves.
            getCommonAccesibility(v);
            setTextAccordingly();
            ivRememberValue = ivValue;
            ivRememberMultiple = ivStatus == -2;
            changed(false);
         }
   }

   public String getValueLabel()
   {
      return ivValue ? Babel.get("ROOM_ACCESSIBLE") : Babel.get("ROOM_NOT_ACCESSIBLE");
   }

   private void getCommonAccesibility(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            ivStatus = -1;
            ivValue = false;
         }
      else
         {
            // Example: three rooms reading true, true, false give status -2 at the third, and
            // ivValue stays true from the first room. If all are equal, the status is -3 with that
            // value.
            boolean compVal = getAccesibility((IDObject) v.elementAt(0));
            ivStatus = -3;
            ivValue = compVal;
            if (v.size() > 1)
               {
                  for (int i = 1; i < v.size(); ++i)
                     {
                        boolean nv = getAccesibility((IDObject) v.elementAt(i));
                        if (compVal != nv)
                           {
                              ivStatus = -2;
                              return;
                           }
                     }

               }
         }
   }

   private static boolean getAccesibility(IDObject ido)
   {
      if (ido instanceof Room)
         {
            Room m = (Room) ido;
            return m.isAccessibleForGroups();
         }
      // Any object that is not a Room counts as not accessible.
      return false;
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      return selectedObjects;
   }
}
