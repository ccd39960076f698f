/*
 * Shows whether the selected objects are line or mouse licenses, without editing them.
 * adaptToVector compares each object's line-license flag with the first one's and forces the
 * passive state. setToActive also stays passive, and actionPerformed does nothing.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.InspectorPanel;
import mausoleum.license.License;

/**
 * Read-only field showing whether the selected licenses are line or mouse licenses (LIC_ILL). It is
 * never active and never sends anything.
 */
public class CSLicenseType extends CSAllg
{
   private boolean ivLineLicense = false;

   public CSLicenseType(InspectorPanel ip)
   {
      super(ip, Babel.get("LIC_TYPE"));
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
      // There is no unset status: it is -3 unless the kinds differ.
      ivStatus = -3;
      for (int i = 0; i < v.size(); i++)
         {
            Object o = v.elementAt(i);
            // An object that is not a License counts as a mouse license.
            boolean line = o instanceof License && ((License) o).isLineLicense();
            if (i == 0)
               ivLineLicense = line;
            else if (line != ivLineLicense)
               {
                  ivStatus = -2;
                  break;
               }
         }
      // Passive is set on every adapt, before the text is updated.
      setToPassive();
      setTextAccordingly();
   }

   public void setToActive()
   {
      // display only
      setToPassive();
   }

   public void actionPerformed(ActionEvent e)
   {
   }

   public String getValueLabel()
   {
      // For a mixed selection the first object's kind remains in ivLineLicense.
      return ivLineLicense ? Babel.get("LINE_LICENSE") : Babel.get("MOUSE_LICENSE");
   }

}
