package mausoleum.license;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.user.Privileges;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;

/**
 * Manages the license objects
 */
public class LicenseManager extends ObjectManager {

   public static LicenseManager cvInstance;

   /**
    * Initialize the one instance of the license manager
    */
   public static void init() {
      // Repeated calls keep the existing instance.
      if(cvInstance == null) {
         cvInstance = new LicenseManager();
      }
   }

   /**
    * Clean up all internal data
    */
   public static void exit() {
      // Only a client process discards the instance. In any other process it stays in place.
      if(ProcessDefinition.isClient() && cvInstance != null) {
         cvInstance.dispose();
         cvInstance = null;
      }
   }

   /**
    * get all mouse or line licenses of the group the current user may assign
    *
    * @return a vector of License objects, or null if the group is null or has no licenses
    */
   public static Vector getAllowedLicenses(String group, boolean forMouse) {
      if(group != null) {
         // This uses cvInstance, so init must have run before this call.
         Vector allLicenses = cvInstance.getActualObjectVector(group,true,true);

         if(allLicenses != null && !allLicenses.isEmpty()) {
            Vector possibleLicenses = new Vector(allLicenses.size());
            String privNormal = forMouse ? "ADD_LICENSE_TO_MOUSE" : "LIN_CH_LICENSE";
            String privAlways = forMouse ? "ADD_LICENSE_TO_MOUSE_ALWAYS" : "LIN_CH_LICENSE_ALWAYS";

            if(allLicenses != null && !allLicenses.isEmpty()) {
               // The _ALWAYS privilege adds every license of the requested type, whether or not
               // isAllowed returns true.
               if(Privileges.hasPrivilege(privAlways)) {
                  Iterator iter = allLicenses.iterator();

                  while(iter.hasNext()) {
                     License license = (License)iter.next();

                     if(forMouse ? license.isMouseLicense() : license.isLineLicense()) {
                        possibleLicenses.add(license);
                     }
                  }
               }

               // The normal privilege adds only the licenses of the type for which isAllowed
               // returns true.
               if(Privileges.hasPrivilege(privNormal)) {

                  Iterator iter = allLicenses.iterator();

                  while(iter.hasNext()) {
                     License license = (License)iter.next();

                     if((forMouse ? license.isMouseLicense() : license.isLineLicense()) && license.isAllowed()) {
                        possibleLicenses.add(license);
                     }
                  }
                  return possibleLicenses;
               }
            }

            // A user with neither privilege gets an empty vector here, not null.
            return possibleLicenses;
         }
      }

      return null;
   }

   /**
    * does the current user have any allowed licenses ?
    */
   public static boolean hasAllowedLicenses(String group, boolean forMouse) {
      // A null result and an empty result both count as having no licenses.
      Vector v = getAllowedLicenses(group,forMouse);

      if(v != null && !v.isEmpty()) {
         return true;
      }

      return false;
   }

   /**
    * Private constructor for only one instance
    */
   private LicenseManager() {
      super(16);
   }
}
