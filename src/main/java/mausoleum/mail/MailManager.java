/*
 * Keeps one shared MailManager and filters the mails it holds for the user's first group into
 * those the current user received and those they sent. init must run before getReceivedMail or
 * getSentMail, because both read cvInstance directly; exit disposes the instance only in a client
 * process.
 */
package mausoleum.mail;

import de.mellerel.netobjects.objectstore.ObjectManager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;

import java.util.Enumeration;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;

/**
 * The MailManager manages the mail of the first group and
 * delivers the received and the sent mail of the current user.
 */
 public class MailManager extends ObjectManager  {

  /**
   * Shared instance, created by init and cleared by exit; it is null until init runs.
   */
  public static MailManager cvInstance;

  /**
   * Must be called before the mail lists are requested.
   */
  public static void init() {
    if (cvInstance == null) cvInstance = new MailManager();
  }

  public static void exit() {
    if (ProcessDefinition.isClient()) {
      if (cvInstance != null) {
        cvInstance.dispose();
        cvInstance = null;
      }
    }
  }

  private MailManager() {
    super(11);
  }

  /**
   * A mail is listed only when the current user is both its owner and its receiver; when no object
   * vector exists, the result is an empty vector, not null.
   */
  public static Vector getReceivedMail() {
    Vector erg = new Vector();
    Vector v = cvInstance.getActualObjectVector(UserManager.getFirstGroup());
    if (v != null) {
      User ich = UserManager.getUser();
      Enumeration en = v.elements();
      while (en.hasMoreElements()) {
        Mail m = (Mail)en.nextElement();
        if (m != null) {
          if (m.isItOwner(ich)) {
            if (m.isItReceiver(ich)) {
              erg.addElement(m);
            }
          }
        }
      }
      return erg;
    }
    else
      return erg;
  }

  /**
   * Same filter as getReceivedMail with the sender in place of the receiver, so the owner must
   * also be the sender.
   */
  public static Vector getSentMail() {
    Vector erg = new Vector();
    Vector v = cvInstance.getActualObjectVector(UserManager.getFirstGroup());
    if (v != null) {
      User ich = UserManager.getUser();
      Enumeration en = v.elements();
      while (en.hasMoreElements()) {
        Mail m = (Mail)en.nextElement();
        if (m != null) {
          if (m.isItOwner(ich)) {
            if (m.isItSender(ich)) {
              erg.addElement(m);
            }
          }
        }
      }
      return erg;
    }
    else
      return erg;
  }

}
