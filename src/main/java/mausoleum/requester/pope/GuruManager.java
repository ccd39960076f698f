package mausoleum.requester.pope;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;

import java.util.Collection;
import java.util.Vector;

/**
 * Findet die "Gurus" einer Gruppe, an die eine Petze (Mail an die Verantwortlichen) geht: in
 * normalen Gruppen die Gurus (USR_MODE 42), in der Servicegruppe die Heads of Service (500).
 * Nur wer das Petz-Privileg hat, wird genannt.
 */
public abstract class GuruManager
{
  /**
   * Service-role mode whose privileges decide whether heads of service are named at all.
   */
  private static final int MODE_HEAD_OF_SERVICE = 500;

  /**
   * @return {Vector names, Vector ids (Long)}, beide nie null und mit gleichen Indizes
   */
  public static Vector[] getGurunamesAndIDs(String group, String petzPrivilege)
  {
    Vector names = new Vector();
    Vector ids = new Vector();
    if ("service".equals(group))
    {
      // The loop reads subtracted and hosIDs at the same index as hosNames, so the three vectors
      // must stay parallel.
      Vector subtracted = new Vector();
      Vector hosIDs = new Vector();
      Vector hosNames = UserManager.getHeadOfServiceNames(subtracted, hosIDs);
      // The role check is the same for every head of service, so it runs once; a person is listed
      // only if the role grants the privilege and their own subtracted set does not remove it.
      boolean roleHasIt = roleHasPrivilege(MODE_HEAD_OF_SERVICE, petzPrivilege);
      for (int i = 0; i < hosNames.size(); i++)
      {
        Object sub = subtracted.elementAt(i);
        // An entry that is not a Collection, such as null, removes nothing.
        boolean removed = sub instanceof Collection && ((Collection) sub).contains(petzPrivilege);
        if (roleHasIt && !removed)
        {
          names.add(hosNames.elementAt(i));
          ids.add(hosIDs.elementAt(i));
        }
      }
    }
    else if (group != null)
    {
      Vector gurus = UserManager.getGurus(group);
      for (int i = 0; i < gurus.size(); i++)
      {
        User guru = (User) gurus.elementAt(i);
        if (Privileges.hasPrivilege(guru, petzPrivilege))
        {
          names.add(guru.getString("USR_NAME", ""));
          ids.add(new Long(guru.getID()));
        }
      }
    }
    return new Vector[] { names, ids };
  }

  private static boolean roleHasPrivilege(int mode, String privilege)
  {
    // A mode without a privilege list grants nothing.
    Vector privs = Privileges.getPrivileges(User.getStringForStatus(mode));
    return privs != null && privs.contains(privilege);
  }

}
