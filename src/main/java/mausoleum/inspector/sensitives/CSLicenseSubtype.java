/*
 * Edits the subtype of the selected licenses. adaptToVector reads each license's LIC_SUBTYPE,
 * counts line licenses as LIC_SUBTYP_HALTUNG whatever they store, and reduces the selection to a
 * common value or marks it as mixed. actionPerformed picks a value from LIC_SUBTYPES_SELECTION.
 * getAffecteds keeps only mouse licenses whose stored subtype differs, so line licenses never
 * receive a command. getValueLabel maps the value to a label through parallel arrays.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.license.License;
import mausoleum.requester.AllgChoiceRequester;

/**
 * Subtype of mouse licenses (LIC_LIC_SUBTYPE: keeping or animal experiment). Line licenses are
 * always keeping licenses, so their subtype cannot be changed.
 */
public class CSLicenseSubtype extends CSAllg
{
   /**
    * Undefined is both the start value and the fallback for a missing LIC_SUBTYPE.
    */
   private int ivValue = License.LIC_SUBTYP_UNDEFINED;
   private int ivRememberValue = License.LIC_SUBTYP_UNDEFINED;

   public CSLicenseSubtype(InspectorPanel ip)
   {
      super(ip, Babel.get("LIC_SUBTYPE"));
   }

   /**
    * The subtype as sent with LIC_CHSUBTYPE.
    */
   public String getValue()
   {
      return Integer.toString(ivValue);
   }

   /**
    * Only mouse licenses have a subtype that can be chosen.
    */
   public boolean isChangeableByContent(License license)
   {
      return license != null && license.isMouseLicense();
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      Vector v = new Vector(selectedObjects.size());
      for (int i = 0; i < selectedObjects.size(); i++)
         {
            Object o = selectedObjects.elementAt(i);
            // Objects that are not licenses, line licenses and licenses already holding the chosen
            // subtype are all dropped.
            if (o instanceof License && isChangeableByContent((License) o) && ((License) o).getInt(License.LIC_SUBTYPE, License.LIC_SUBTYP_UNDEFINED) != ivValue)
               v.add(o);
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
      ivValue = License.LIC_SUBTYP_UNDEFINED;
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
         {
            License lic = (License) v.elementAt(i);
            // The stored subtype of a line license is ignored here.
            int st = lic.isLineLicense() ? License.LIC_SUBTYP_HALTUNG : lic.getInt(License.LIC_SUBTYPE, License.LIC_SUBTYP_UNDEFINED);
            if (i == 0)
               {
                  ivValue = st;
                  // Status -1 when the first license has no defined subtype.
                  ivStatus = st == License.LIC_SUBTYP_UNDEFINED ? -1 : -3;
               }
            else if (st != ivValue)
               {
                  // Differing subtypes give the undefined value with status -2.
                  ivValue = License.LIC_SUBTYP_UNDEFINED;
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
      if (ip != null && ip.hasSelection())
         {
            int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("LIC_SUBTYPE"), Babel.get(License.LIC_SUBTYPE_SELECTION_BABELS));
            // The index is checked against the value array, since the labels come from a separate
            // array.
            if (ind >= 0 && ind < License.LIC_SUBTYPES_SELECTION.length)
               {
                  // The index points into the selection array, not into LIC_SUBTYPES.
                  ivValue = License.LIC_SUBTYPES_SELECTION[ind];
                  ivStatus = -3;
                  setTextAccordingly();
                  changed(ivValue != ivRememberValue);
               }
         }
   }

   public String getValueLabel()
   {
      // LIC_SUBTYPES[i] is labelled by LIC_SUBTYPE_BABELS[i], found by a linear search.
      for (int i = 0; i < License.LIC_SUBTYPES.length; i++)
         if (License.LIC_SUBTYPES[i] == ivValue)
            return Babel.get(License.LIC_SUBTYPE_BABELS[i]);
      // Used when the value is not in LIC_SUBTYPES.
      return "?";
   }

}
