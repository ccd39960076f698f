package de.mellerel.netobjects.session;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * Short description of a session for the client's session list: ID, user, start, end and number
 * of logged commands. A start or end not (yet) set is -1, which DatumFormat.getDurationString
 * shows as unknown.
 */
public class ShortSessionInfo implements Serializable
{
  private static final long serialVersionUID = 1L;

  public long ivSessionID;
  public long ivUserID;
  public long ivStartMillis;
  public long ivEndMillis;
  public int  ivNumCommands;

  public ShortSessionInfo(Session sess)
  {
    ivSessionID = sess.getID();
    // A session without SES_USER gives user 0.
    ivUserID = sess.getLong(Session.SES_USER, 0L);
    Date date = sess.getDate(Session.IDO_START_DATE);
    ivStartMillis = date != null ? date.getTime() : -1L;
    date = sess.getDate(Session.IDO_END_DATE);
    ivEndMillis = date != null ? date.getTime() : -1L;
    Vector v = sess.getVector(Session.SES_COMMAND);
    // A session that logged nothing counts 0 commands.
    ivNumCommands = v != null ? v.size() : 0;
  }

  /**
   * Takes the values as given; an unknown start or end should be -1, as in the other constructor.
   */
  public ShortSessionInfo(long sessionID, long userID, long startMillis, long endMillis, int numCommands)
  {
    ivSessionID = sessionID;
    ivUserID = userID;
    ivStartMillis = startMillis;
    ivEndMillis = endMillis;
    ivNumCommands = numCommands;
  }
}
