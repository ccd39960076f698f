/*
 * Inspector field for the LIN_AUTOGTOK or LOC_AUTOGTOK boolean of the selected lines and loci.
 * adaptToVector makes the field non-applicable when the selection is empty or holds a locus that
 * is not autosomal. Otherwise it loads the common value, records it and clears the changed flag.
 * actionPerformed asks for enabled or disabled and marks a change against that record, and
 * getValue gives "1" or "0".
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.requester.AllgChoiceRequester;

public class CSAutoGenotype extends CSAllg
{
   private static final String    CHOICES[] =
      {	
         "ENABLED", "DISABLED"
      };
	
   private boolean ivValue = true;
   private boolean ivRememberValue = true;
   private boolean ivRememberMultiple = false;

   public CSAutoGenotype(InspectorPanel ip)
   {
      super(ip, Babel.get("AUTO_GENOTYPE"));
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
            int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("AUTO_GENOTYPE"), Babel.get(CHOICES));
            // -1 means no choice was made, so nothing changes.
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
                  // Dirty when the selection had differing values or the choice differs from the
                  // value loaded from the selection.
                  changed(ivRememberMultiple || (ivValue ^ ivRememberValue));
               }
         }

   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      return selectedObjects;
   }

   public void adaptToVector(Vector v)
   {
      // One non-autosomal locus is enough to make the whole selection non-applicable, even if
      // lines are selected too.
      if (v == null || v.isEmpty() || istEinAutosomalerLocusDabei(v))
         setToNonApplicable();
      else
         {
            getCommonAutoGenotype(v);
            setTextAccordingly();
            // The recorded value and mixed flag let a later choice count as a change only when the
            // selection was mixed or the value differs.
            ivRememberValue = ivValue;
            ivRememberMultiple = ivStatus == -2;
            changed(false);
         }
   }

   /**
    * Returns true at the first Locus whose isAutosomal is false. Lines and other objects are
    * skipped, and null gives false.
    */
   private boolean istEinAutosomalerLocusDabei(Vector v)
   {
      if (v == null)
         return false;
      Iterator iter = v.iterator();
      while (iter.hasNext())
         {
            Object o = iter.next();
            if (o instanceof Locus)
               {
                  Locus locus = (Locus) o;
                  if (!locus.isAutosomal())
                     return true;
               }
         }
      return false;
   }

   public String getValueLabel()
   {
      return ivValue ? Babel.get("ENABLED") : Babel.get("DISABLED");
   }

   private void getCommonAutoGenotype(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            ivStatus = -1;
            ivValue = false;
         }
      else
         {
            // A missing flag reads as true, and so does any object that is neither a Line nor a
            // Locus. Example: a line with no flag and a locus set to false give status -2, with
            // ivValue true from the first object.
            boolean compVal = getAutoGenotype((IDObject) v.elementAt(0), true);
            ivStatus = -3;
            ivValue = compVal;
            if (v.size() > 1)
               {
                  for (int i = 1; i < v.size(); ++i)
                     {
                        boolean nv = getAutoGenotype((IDObject) v.elementAt(i), true);
                        if (compVal != nv)
                           {
                              ivStatus = -2;
                              return;
                           }
                     }
               }
         }
   }

   private static boolean getAutoGenotype(IDObject ido, boolean defVal)
   {
      if (ido instanceof Line)
         {
            Line m = (Line) ido;
            return m.getBoolean("LIN_AUTOGTOK", defVal);
         }
      if (ido instanceof Locus)
         {
            Locus m = (Locus) ido;
            return m.getBoolean("LOC_AUTOGTOK", defVal);
         }
      return defVal;
   }

}
