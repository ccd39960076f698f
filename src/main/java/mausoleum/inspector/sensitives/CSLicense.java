/*
 * Edits one license reference chosen by a number at construction; that number fixes both the
 * prefix label and the tag read from each object. adaptToVector finds the common license ID and
 * the common group, and ivGroup is used to resolve IDs into License objects. actionPerformed
 * offers the licenses allowed for the selection's group and records the choice. getAffecteds then
 * yields only objects whose stored ID differs, and getCommandValue formats the value. For number 4
 * the field stays passive and actionPerformed returns at once.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.license.License;
import mausoleum.license.LicenseManager;
import mausoleum.line.Line;
import mausoleum.mouse.Mouse;
import mausoleum.requester.AllgChoiceRequester;

/**
 * A license reference. Number 1 and 2 are the two license slots of mice (MOS_LICID, MOS_LICID2),
 * 3 is the license of a line (LIN_LIC), 4 shows the line license of mice (MOS_LINLICID) and can
 * not be edited. The value is the license ID, 0 means none.
 */
public class CSLicense extends CSAllg
{
   private final int ivNr;
   private final String ivTag;
   private long ivValue = 0L;
   private long ivRememberValue = 0L;
   /**
    * getLicense looks nothing up while this is null.
    */
   private String ivGroup = null;
   /**
    * For a line license: whether the change is passed on to the mice of the line.
    */
   private boolean ivForMice = false;

   /**
    * The license chosen in the editor (null = none or not chosen yet).
    */
   public License ivSelectedLicense = null;

   public CSLicense(InspectorPanel ip, int nr)
   {
      super(ip, getPrefixForNr(nr));
      ivNr = nr;
      ivTag = getTagForNr(nr);
   }

   /**
    * Number 3 falls to the default and gets the plain LICENSE label.
    */
   private static String getPrefixForNr(int nr)
   {
      switch (nr)
         {
         case 1:
            return Babel.get("LICENSE") + " 1";
         case 2:
            return Babel.get("LICENSE") + " 2";
         case 4:
            return Babel.get("LINE_LICENSE");
         default:
            return Babel.get("LICENSE");
         }
   }

   /**
    * Any number other than 1 to 3, including 4, reads Mouse.LINE_LICENSEID.
    */
   private static String getTagForNr(int nr)
   {
      switch (nr)
         {
         case 1:
            return Mouse.LICENSEID;
         case 2:
            return Mouse.LICENSEID2;
         case 3:
            return Line.LICENSEID;
         default:
            return Mouse.LINE_LICENSEID;
         }
   }

   public int getLizenzNummer()
   {
      return ivNr;
   }

   public long getValue()
   {
      return ivValue;
   }

   /**
    * Mice: the license ID. Line (LINSET_LICENSE): the license ID and "1" if the mice of the line
    * are to follow, else "0".
    */
   @Override
   public String getCommandValue()
   {
      // A line license 42 whose mice are to follow gives "42 1".
      if (ivNr == 3)
         return ivValue + (ivForMice ? " 1" : " 0");
      return Long.toString(ivValue);
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      // Objects already holding the chosen ID are left out; choosing 7 for objects holding 7, 7
      // and 9 yields only the third.
      Vector v = new Vector(selectedObjects.size());
      for (int i = 0; i < selectedObjects.size(); i++)
         {
            IDObject ido = (IDObject) selectedObjects.elementAt(i);
            if (ido.getLong(ivTag, 0L) != ivValue)
               v.add(ido);
         }
      return v;
   }

   /**
    * Overridden so that generic activation cannot make number 4 editable.
    */
   public void setToActive()
   {
      // the line license of mice is shown only
      if (ivNr == 4)
         setToPassive();
      else
         super.setToActive();
   }

   public void adaptToVector(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            setToNonApplicable();
            return;
         }
      // The group is taken before the scan and later used by getLicense.
      ivGroup = IDObject.commonGroup(v);
      ivValue = 0L;
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
         {
            long id = ((IDObject) v.elementAt(i)).getLong(ivTag, 0L);
            if (i == 0)
               {
                  ivValue = id;
                  // ID 0 means no license and gives status -1.
                  ivStatus = id == 0L ? -1 : -3;
               }
            else if (id != ivValue)
               {
                  // Differing IDs give value 0 with status -2.
                  ivValue = 0L;
                  ivStatus = -2;
                  break;
               }
         }
      // Resolved here for the label; ivForMice is reset so an answer given for an earlier
      // selection does not carry over.
      ivSelectedLicense = getLicense(ivValue);
      ivRememberValue = ivValue;
      ivForMice = false;
      setTextAccordingly();
      changed(false);
   }

   private License getLicense(long id)
   {
      if (id == 0L || ivGroup == null)
         return null;
      return (License) ObjectStore.getObjectDeadOrAlive(16, id, ivGroup, null, false);
   }

   public void actionPerformed(ActionEvent e)
   {
      if (ivNr == 4)
         return;
      InspectorPanel ip = getMatchingPanel();
      if (ip == null || !ip.hasSelection())
         return;
      String group = IDObject.commonGroup(ip.ivSelObjects);
      // The second argument is true for the mouse slots and false for the line license, number 3.
      Vector licenses = LicenseManager.getAllowedLicenses(group, ivNr != 3);
      Vector names = new Vector();
      // Index 0 is "no license", so the license at list position i has choice index i + 1.
      names.add(Babel.get("NO_LICENSE"));
      if (licenses != null)
         {
            for (int i = 0; i < licenses.size(); i++)
               names.add(((License) licenses.elementAt(i)).getBrowseName());
         }
      int ind = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("CHOOSE_LICENSE"), names);
      // Cancel or an out-of-range index leaves all state untouched.
      if (ind < 0 || ind >= names.size())
         return;
      // The group of the current selection replaces the remembered one, so label lookups resolve
      // against it.
      ivGroup = group;
      if (ind == 0)
         {
            ivSelectedLicense = null;
            ivValue = 0L;
            ivStatus = -1;
         }
      else
         {
            ivSelectedLicense = (License) licenses.elementAt(ind - 1);
            ivValue = ivSelectedLicense.getID();
            ivStatus = -3;
         }
      // The question is asked only for a line license and only when the ID actually differs from
      // the remembered one.
      if (ivNr == 3 && ivValue != ivRememberValue)
         ivForMice = Alert.showAlert(Babel.get("LINE_LICENSE_FOR_MICE"), Babel.get("YES"), Babel.get("NO"), false);
      setTextAccordingly();
      changed(ivValue != ivRememberValue);
   }

   @Override
   public String getNotSetLabel()
   {
      return Babel.get("NO_LICENSE");
   }

   public String getValueLabel()
   {
      // The License picked in the editor is preferred; otherwise the ID is looked up again.
      License lic = ivSelectedLicense != null ? ivSelectedLicense : getLicense(ivValue);
      return lic == null ? "" : lic.getBrowseName();
   }

}
