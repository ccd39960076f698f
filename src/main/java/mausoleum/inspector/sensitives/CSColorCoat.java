/*
 * Inspector field for the coat colour code of the selected mice or strains. adaptToVector takes
 * one shared value and a status from the selection. actionPerformed lets the user pick a code from
 * a list built from CoatColor descriptions. getAffecteds then returns the objects whose code
 * differs from the pick. ivRememberValue keeps the value read from the selection, so a change is
 * reported only when the pick differs from it.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.mouse.CoatColor;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.strain.Strain;

/**
 * Coat colour of mice (MOS_COAT_COLOR) or strains (STR_CC), a code of CoatColor.
 * Integer.MIN_VALUE means none: for mice the colour then follows from the strain.
 */
public class CSColorCoat extends CSAllg
{
   public static final int NULL_VALUE = Integer.MIN_VALUE;

   /**
    * Codes are numbered from 1 on; the choice lists them up to the first code without a description.
    */
   private static final int MAX_CODE = 1000;

   private int ivValue = NULL_VALUE;
   private int ivRememberValue = NULL_VALUE;

   public CSColorCoat(InspectorPanel ip)
   {
      super(ip, Babel.get("COAT_COLOR"));
   }

   public int getValue()
   {
      return ivValue;
   }

   /**
    * Objects that are neither mice nor strains read as NULL_VALUE.
    */
   private static int getCoat(IDObject ido)
   {
      if (ido instanceof Mouse)
         return ido.getInt(Mouse.COAT_COLOR, NULL_VALUE);
      if (ido instanceof Strain)
         return ido.getInt("STR_CC", NULL_VALUE);
      return NULL_VALUE;
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      // Example: with value 4 and objects holding 4, 5 and no code, the last two are returned.
      Vector v = new Vector(selectedObjects.size());
      for (int i = 0; i < selectedObjects.size(); i++)
         {
            IDObject ido = (IDObject) selectedObjects.elementAt(i);
            if (getCoat(ido) != ivValue)
               v.add(ido);
         }
      return v;
   }

   public void adaptToVector(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            setToNonApplicable();
            return;
         }
      ivValue = NULL_VALUE;
      // Status -3 marks a shared code and -1 a first object without a code; -2 is set below when
      // two objects differ.
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
         {
            int cc = getCoat((IDObject) v.elementAt(i));
            if (i == 0)
               {
                  ivValue = cc;
                  ivStatus = cc == NULL_VALUE ? -1 : -3;
               }
            else if (cc != ivValue)
               {
                  // The scan stops at the first mismatch; codes 3, 3, 5 end with status -2 and no
                  // value.
                  ivValue = NULL_VALUE;
                  ivStatus = -2;
                  break;
               }
         }
      ivRememberValue = ivValue;
      setTextAccordingly();
      changed(false);
   }

   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();
      if (ip == null || !ip.hasSelection())
         return;
      Vector names = new Vector();
      Vector codes = new Vector();
      names.add(Babel.get("NO_COAT_COLOR"));
      // The no-colour entry takes index 0, so names and codes stay aligned by index.
      codes.add(new Integer(NULL_VALUE));
      // The list ends at the first code without a description, so any code after a gap is not
      // offered.
      for (int code = 1; code <= MAX_CODE; code++)
         {
            String descr = CoatColor.getDescr(code, true, null);
            if (descr == null)
               break;
            names.add(descr);
            codes.add(new Integer(code));
         }
      int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("COAT_COLOR"), names);
      if (ind < 0 || ind >= codes.size())
         return;
      ivValue = ((Integer) codes.elementAt(ind)).intValue();
      ivStatus = ivValue == NULL_VALUE ? -1 : -3;
      setTextAccordingly();
      // Picking the value the selection already had reports no change.
      changed(ivValue != ivRememberValue);
   }

   public String getValueLabel()
   {
      // A code without a description shows as an empty label.
      String s = CoatColor.getDescr(ivValue, true, null);
      return s == null ? "" : s;
   }

}
