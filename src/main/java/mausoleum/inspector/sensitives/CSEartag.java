package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.event.ActionEvent;
import java.util.Vector;

import mausoleum.inspector.InspectorPanel;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.requester.mouse.EartagRequester;
import mausoleum.requester.mouse.EartagRequester.BigEarTagInfo;

/**
 * Ear tag (number and prefix) of the selected mice. The editor proposes the number after the last
 * ear tag set in this client and shows the next free number of the common line as the server
 * knows it. The last ear tag can be kept in user files across sessions.
 */
public class CSEartag extends CSAllg
{
   /**
    * Highest ear tag set by this client (-1 = none yet) and its prefix; written by the mouse
    * inspector when it sends ear tags.
    */
   public static int cvLastSetEartag = -1;
   /**
    * Static, so shared by every ear tag editor in this client.
    */
   public static String cvLastSetEartagPrefix = null;

   /**
    * Makes the stored value be read at most once per run, even if that read fails.
    */
   private static boolean cvLoaded = false;

   private BigEarTagInfo ivValue = null;
   private BigEarTagInfo ivRememberValue = null;

   public CSEartag(InspectorPanel ip)
   {
      super(ip, Babel.get("EARTAG"));
   }

   /**
    * Writes the last ear tag and prefix into the user's files on the server, if the user wants them kept.
    */
   public static void storeLastUsedEartag()
   {
      // Only a positive ear tag is stored; a missing prefix is written as an empty string.
      if (DefaultManager.cvStoreLastUsedEarTag && cvLastSetEartag > 0)
         {
            try
               {
                  FileManager.saveStringContentToServer(GroupFileManager.getLastEartagPath(), Integer.toString(cvLastSetEartag), null, UserManager.getFirstGroup());
                  FileManager.saveStringContentToServer(GroupFileManager.getLastEartagPrefixPath(), cvLastSetEartagPrefix == null ? "" : cvLastSetEartagPrefix, null, UserManager.getFirstGroup());
               }
            catch (Exception e)
               {
                  // A failed store is only logged; the values in memory stay as they are.
                  Log.error("Problem while storing last ear tag", e, CSEartag.class);
               }
         }
   }

   /**
    * Reads the stored last ear tag once, if the user keeps it and nothing was set yet.
    */
   private static void loadLastUsedEartag()
   {
      if (cvLoaded)
         return;
      // Set before reading, so a failing read is not tried again.
      cvLoaded = true;
      // A tag already set in this run takes precedence over the stored one.
      if (DefaultManager.cvStoreLastUsedEarTag && cvLastSetEartag <= 0)
         {
            try
               {
                  String s = FileManager.getStringContentFromServer(GroupFileManager.getLastEartagPath());
                  if (s != null && s.trim().length() != 0)
                     {
                        // The prefix is read only when a number was found.
                        cvLastSetEartag = Integer.parseInt(s.trim());
                        String p = FileManager.getStringContentFromServer(GroupFileManager.getLastEartagPrefixPath());
                        cvLastSetEartagPrefix = p == null || p.trim().length() == 0 ? null : p.trim();
                     }
               }
            catch (Exception e)
               {
                  // Any failure, including a number that cannot be parsed, leaves no stored
                  // proposal.
                  cvLastSetEartag = -1;
               }
         }
   }

   public boolean doPrivilegesMatch()
   {
      return Privileges.hasPrivilege("MOS_CH_EARTAG");
   }

   public BigEarTagInfo getValue()
   {
      return ivValue;
   }

   public Vector getAffecteds(Vector selectedObjects)
   {
      // Every selected mouse counts as affected, even one that already has this ear tag.
      return selectedObjects;
   }

   public void adaptToVector(Vector v)
   {
      if (v == null || v.isEmpty())
         {
            setToNonApplicable();
            return;
         }
      ivValue = null;
      ivStatus = -1;
      for (int i = 0; i < v.size(); i++)
         {
            BigEarTagInfo beti = new BigEarTagInfo((Mouse) v.elementAt(i));
            if (i == 0)
               {
                  ivValue = beti;
                  // An ear tag of 0 or less counts as none.
                  ivStatus = beti.ivEarTag > 0 ? -3 : -1;
               }
            else if (!beti.equals(ivValue))
               {
                  ivValue = null;
                  ivStatus = -2;
                  break;
               }
         }
      ivRememberValue = ivValue;
      setTextAccordingly();
      changed(false);
   }

   /**
    * The next ear tag of the common line as the server knows it; -1 if there is none.
    */
   private static int getNextEartagFromLine(Vector mice)
   {
      // Mice without a common group get no line proposal.
      String group = IDObject.commonGroup(mice);
      if (group == null)
         return -1;
      long lineID = -1;
      for (int i = 0; i < mice.size(); i++)
         {
            // A mouse without a line reads as 0, which is rejected below.
            long id = ((Mouse) mice.elementAt(i)).getLong(Mouse.LINEID, 0L);
            if (i == 0)
               lineID = id;
            else if (id != lineID)
               return -1;
         }
      if (lineID <= 0)
         return -1;
      try
         {
            // The reply is the line's current number plus one: a reply of "117" gives 118. A
            // failed request or a reply that is not a number gives -1.
            Object o = RequestManager.createSendAndGetObjectIfFinished((byte) 75, Long.toString(lineID), group);
            if (o != null)
               return Integer.parseInt(o.toString().trim()) + 1;
         }
      catch (Exception e)
         {
         }
      return -1;
   }

   public void actionPerformed(ActionEvent e)
   {
      InspectorPanel ip = getMatchingPanel();
      if (ip == null || !ip.hasSelection())
         return;
      // Read lazily, at the first edit.
      loadLastUsedEartag();
      // Proposes the number after the last tag set, with its prefix (41 gives 42). Otherwise it
      // proposes the common value, which is null when the mice differ.
      BigEarTagInfo proposal = cvLastSetEartag > 0 ? new BigEarTagInfo(cvLastSetEartagPrefix, cvLastSetEartag + 1) : ivValue;
      BigEarTagInfo beti = EartagRequester.getEartag(proposal, getNextEartagFromLine(ip.ivSelObjects), null);
      // null means cancel or no valid number
      if (beti != null)
         {
            ivValue = beti;
            ivStatus = -3;
            setTextAccordingly();
            // Choosing the value the mice already had does not mark a change.
            changed(!beti.equals(ivRememberValue));
         }
   }

   public String getValueLabel()
   {
      return ivValue == null ? "" : ivValue.toString();
   }

}
