/*
 * Rejects the selected tasks after asking the user for a reason, and mails each task issuer other
 * than the current user a summary of what was rejected. Selected tasks are grouped by their group,
 * and one HTML line per task is collected under its issuer's identifier. The status change is then
 * applied to the whole selection, and afterwards one mail per issuer is built in that issuer's
 * language and sent to the issuer's group.
 */
package mausoleum.inspector.actions.task;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.Inspector;
import mausoleum.mail.Mail;
import mausoleum.mouse.Mouse;
import mausoleum.requester.MoreTextRequester;
import mausoleum.task.DisplayTask;

public class TAReject extends TaskAction
{
  /**
   * Serves as the Babel key returned by getBabel and as the command name passed to isAllowed and
   * setStatus.
   */
  private static final String COM = "TASK_COM_REJECT";
  
  public String getBabel()
  {
    return COM;
  }

  /**
   * The result only reports whether the action is allowed; prompting, status change and mailing
   * happen only when withExecution is true, and cancelling the prompt still returns true.
   */
  public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
  {
    boolean res = isAllowed(COM, idObjects, true, true);
    if (res && withExecution)
    {
      // A null answer means the requester was cancelled, so no status is changed and no mail is
      // sent.
      String commentToAdd = MoreTextRequester.getText(Inspector.getInspector(), Babel.get("EXPLAIN_REASON"), true);
      if (commentToAdd != null)
      {
        String myIdentifier = UserManager.getUserWithoutDisguise().getIdentifierString();
        // Maps an issuer identifier string to a Vector of message lines, so an issuer of several
        // rejected tasks gets a single mail listing all of them.
        HashMap mailContsByIssuerIdentifier = new HashMap();        
        HashMap obsByGroup = IDObject.sortByGroup(idObjects);
        if (obsByGroup != null)
        {
          Iterator iter = obsByGroup.keySet().iterator();
          while (iter.hasNext())
          {
            String group = (String) iter.next();
            Vector obs = (Vector) obsByGroup.get(group);
            Iterator iterator = obs.iterator();
            while (iterator.hasNext())
            {
              DisplayTask tcc = (DisplayTask) iterator.next();
              // Tasks without an issuer (ID zero or below, or no group) are still rejected but
              // produce no mail line.
              if (tcc.ivTask.ivIssuerID > 0 && tcc.ivTask.ivIssuerGroup != null)
              {
                // Built from the issuer group, the type code 6 and the issuer ID; it is compared
                // with the current user's identifier and also serves as the map key later parsed
                // back into an identifier.
                String issuerID = IDObject.getIdentifierString(tcc.ivTask.ivIssuerGroup, 6, tcc.ivTask.ivIssuerID);
                if (!issuerID.equals(myIdentifier))
                {
                  // The task's target object is looked up in the task's group; if it is not found,
                  // the task gets no mail line.
                  IDObject iob = ObjectStore.getClientObject(tcc.ivTask.ivObjectType, tcc.ivTask.ivObjectID, group);
                  if (iob != null)
                  {
                    StringBuilder msb = new StringBuilder();
                    if(iob instanceof Mouse)
                    {
                      msb.append("Mouse ");
                    }
                    else if(iob instanceof Cage)
                    {
                      msb.append("Cage ");
                    }
                    else
                    {
                      msb.append("Object ");
                    }
                    
                    // Yields for example "Mouse " + the object's link + " Task: " + the task
                    // description; objects that are neither Mouse nor Cage are labelled "Object ".
                    msb.append(iob.getLink()).append(" Task: ").append(tcc.ivTask.getDescription(group, false));
                    Vector v = (Vector) mailContsByIssuerIdentifier.get(issuerID);
                    if (v == null)
                    {
                      v = new Vector();
                      mailContsByIssuerIdentifier.put(issuerID, v);
                    }
                    v.add(msb.toString());
                  }
                }
              }
            }
          }
        }
        // Status 4 and the comment go to every selected object, including those that produced no
        // mail line, before any mail is built.
        setStatus(COM, idObjects, 4, commentToAdd, null, Integer.MIN_VALUE, Integer.MIN_VALUE,
            -1, Integer.MIN_VALUE, Integer.MIN_VALUE, null);

        if (!mailContsByIssuerIdentifier.isEmpty())
        {
          Iterator iterator = mailContsByIssuerIdentifier.keySet().iterator();
          while (iterator.hasNext())
          {
            String sid = (String) iterator.next();            
            
            IDObject.IDObjectIdentifier issuerIDentifier = new IDObject.IDObjectIdentifier(sid);
            // If the issuer's user object cannot be found, that issuer's lines are dropped and no
            // mail is sent.
            User issuer = (User)ObjectStore.getClientObject(issuerIDentifier);
            if(issuer!=null)
            {
              // The issuer's language setting, defaulting to "en", selects the translation of the
              // subject, body text and comment label.
              String lang = issuer.getString("USR_LANGUAGE", "en");
              Vector lines = (Vector) mailContsByIssuerIdentifier.get(sid);
              String topic = Babel.get("PETZ_TASK_REJECTED", lang);
              StringBuilder csb = new StringBuilder();
              csb.append("<html><body>");
              // Replaces the _USER_ placeholder in the translated text with the current user's
              // name in bold.
              csb.append(StringHelper.gSub(Babel.get("PETZ_TASK_REJECTED_LONG", lang), "_USER_", new StringBuffer("<b>").append(UserManager.getNameOfUser()).append("</b>").toString()));
              csb.append("\n<hr>\n<ul>");
              Iterator iterator2 = lines.iterator();
              while (iterator2.hasNext())
              {
                String line = (String) iterator2.next();
                csb.append("<li>").append(line).append("\n");
              }
              csb.append("</ul>\n<hr>\n");
              csb.append(Babel.get("COMMENT", lang)).append(": ");
              csb.append(commentToAdd);
              
              csb.append("</body></html>");
              Mail brief = Mail.getSystemMail();
              brief.set("MAI_RECEIVER", issuer.get("USR_NAME"));
              brief.set("MAI_RGROUP", issuerIDentifier.ivGroup);              
              brief.set("MAI_RECEIVER_ID", issuer.getLongID());
              brief.set("MAI_SUBJECT", topic);
              brief.set("MAI_TEXT", csb.toString());              
              // The mail is dispatched to the issuer's own group, the group parsed from the map
              // key.
              brief.versendeDich(issuerIDentifier.ivGroup);
            }
          }
        }
      }
    }
    return res;
  }
  
}
