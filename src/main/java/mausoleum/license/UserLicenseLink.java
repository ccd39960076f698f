package mausoleum.license;

import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

/**
 * This class saves a user together with its access
 * to a license and whether that access may be changed
 */
public class UserLicenseLink {

   public final User    ivUser;
   public final String  ivName;

   public boolean ivHasAccess  = false;
   public boolean ivChangeable = false;

   /**
    * Constructor
    */
   public UserLicenseLink(User user, boolean hasAccess, boolean changeable) {
      ivUser = user;

      // The name is padded with one space on each side for display. JOHNDOE is used when USR_NAME
      // is missing.
      ivName = new StringBuffer(" ").append(user.getString("USR_NAME",Babel.get("JOHNDOE"))).append(" ").toString();
      ivHasAccess  = hasAccess;
      ivChangeable = changeable;
   }
}
