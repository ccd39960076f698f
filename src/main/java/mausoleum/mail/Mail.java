/*
 * Holds a mail between users as a set of tagged attributes and sends it to the server as MAI_NEW
 * command lines. Factory methods fill the sender and receiver fields, and the sending methods read
 * them back to build one command line per receiver. getHintenVersender supplies the tail that
 * every line shares: subject, text, attachment, attachment info and receipt flag. The whole
 * command goes to RequestManager under the user's first group. The matching methods compare the
 * group, numeric ID or name fields against a User, which MailManager uses to sort mails into
 * received and sent lists.
 */
package mausoleum.mail;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.requester.pope.GuruManager;
import mausoleum.util.InstallationType;

/**
 * A mail between users of the groups. It is sent to the server
 * as a MAI_NEW command, either to a single receiver or to the
 * Gurus of a set of groups.
 */
 public class Mail extends IDObject {

  public static final long serialVersionUID = -9083185963290878852L;

  /**
   * Sender name that, together with the program's normal name as its group, marks a mail as sent
   * by the system.
   */
  public static final String SYSTEM_MAIL_USER = "System";
  public static final String MAI_PREFIX = "MAI_";
  public static final String SENDER = "MAI_SENDER";
  public static final String SENDER_ID = "MAI_SENDER_ID";
  public static final String SGROUP = "MAI_SGROUP";
  public static final String OWNER = "MAI_OWNER";
  public static final String OWNER_ID = "MAI_OWNER_ID";
  public static final String OGROUP = "MAI_OGROUP";
  public static final String RECEIVER = "MAI_RECEIVER";
  public static final String RECEIVER_ID = "MAI_RECEIVER_ID";
  public static final String RGROUP = "MAI_RGROUP";
  public static final String SUBJECT = "MAI_SUBJECT";
  public static final String TEXT = "MAI_TEXT";
  public static final String ATTACHMENT = "MAI_ATTACHMENT";
  public static final String ATTINFO = "MAI_ATTINFO";
  public static final String READ = "MAI_READ";
  public static final String EXTRACTED = "MAI_EXTRACTED";
  public static final String WANTSREC = "MAI_WANTSREC"; // want's receipt?

  /**
   * Pairs each attribute tag with the class name of its value, the tag at an even index and its
   * type at the next odd index; the trailing numbers give the tag's index, so SENDER_ID sits at 26
   * and its Long type at 27.
   */
  public static final String[] ATTRIBUTES_MAIL = {
    SENDER,
    String.class.getName(),
    SGROUP, // 2
    String.class.getName(),
    OWNER, // 4
    String.class.getName(),
    OGROUP, // 6
    String.class.getName(),
    RECEIVER, //8
    String.class.getName(),
    RGROUP, // 10
    String.class.getName(),
    SUBJECT, // 12
    String.class.getName(),
    TEXT, // 14
    String.class.getName(),
    ATTACHMENT, // 16
    String.class.getName(),
    ATTINFO, // 18
    String.class.getName(),
    READ, // 20
    Boolean.class.getName(),
    EXTRACTED, // 22
    Boolean.class.getName(),
    WANTSREC, // 24
    Boolean.class.getName(),
    SENDER_ID, // 26
    Long.class.getName(),
    OWNER_ID,
    Long.class.getName(),
    RECEIVER_ID,
    Long.class.getName()
  };

  /**
   * Lists the fourteen generic object tags first and then the sixteen mail tags in the same order
   * as ATTRIBUTES_MAIL, thirty entries in all.
   */
  public static final String[] ORDERED_ATTRIBUTES = {
    "IDO_ID",
    "IDO_START_DATE",
    "IDO_END_DATE",
    "IDO_VERSION",
    "IDO_UNIQUELONG",
    "IDO_VISIBLE",
    "IDO_NEVER_EXISTED",
    "IDO_OGROUP",
    "IDO_FKEY",
    "IDO_DOK",
    "IDO_SERVID",
    "IDO_UGROUPS",
    "IDO_UGROUPIDS",
    "IDO_SUBTYP",
    SENDER,
    SGROUP,
    OWNER,
    OGROUP,
    RECEIVER,
    RGROUP,
    SUBJECT,
    TEXT,
    ATTACHMENT,
    ATTINFO,
    READ,
    EXTRACTED,
    WANTSREC,
    SENDER_ID,
    OWNER_ID,
    RECEIVER_ID
  };


  /**
   * Computed once from ORDERED_ATTRIBUTES when the class loads, so it follows any change to the
   * order of that array.
   */
  private static final int POS_OWNER = ArrayHelper.findStringInArray(OWNER_ID,ORDERED_ATTRIBUTES);

    public Mail() {
      super();
    }

    /**
     * Use this to create a Mail that has the sender 'System'
     * and the program's normal name as group!
     */
    public static Mail getSystemMail() {
      // Only the sender, the sender group and the receipt flag are set here, and the receiver
      // fields are left to the caller; isItSystem recognizes exactly this sender and group pair.
      Mail brief = new Mail();
      brief.set(Mail.SENDER,Mail.SYSTEM_MAIL_USER);
      brief.set(Mail.SGROUP,InstallationType.getNormalProgramName());
      brief.setBoolean(Mail.WANTSREC,false);
      return brief;
    }

    /**
     * Sender name, group and numeric ID all come from UserManager.getUserWithoutDisguise; WANTSREC
     * stays unset, and getHintenVersender then reads it as false.
     */
    public static Mail getMailFromMeTo(String receiver,String receiverGroup,Long receiverID) {
      Mail brief = new Mail();
      User ich = UserManager.getUserWithoutDisguise();
      brief.set(Mail.RECEIVER,receiver);
      brief.set(Mail.RGROUP,receiverGroup);
      brief.set(Mail.RECEIVER_ID,receiverID);
      brief.set(Mail.SENDER,ich.getName());
      brief.set(Mail.SGROUP,ich.getGroup());
      brief.set(Mail.SENDER_ID,ich.getLongID());
      return brief;
    }

    /**
     * Returns the bare sender name when it equals the program name ignoring case, and otherwise
     * name@group, so sender x in group g gives x@g.
     */
    public String getCLLWSenderString() {
      String s = this.getString(Mail.SENDER);
      if (s.equalsIgnoreCase(InstallationType.getNormalProgramName()))
        return s;
      return getString(Mail.SENDER) + '@' + get(Mail.SGROUP);
    }

    public String getCLLWReceiverString() {
      return getString(Mail.RECEIVER) + '@' + this.getString(Mail.RGROUP);
    }

    @Override
    public String getName(String nullVal) {
      return this.getName();
    }

    public String getName() {
      return getString(Mail.SENDER) + " -> " + getString(Mail.RECEIVER);
    }

    @Override
    public String getBrowseName() {
      return "Mail " + getString(Mail.SENDER) + " -> " + getString(Mail.RECEIVER);
    }

    @Override
    public void addBrowserLines(Vector v, String group,HashSet wantedObjectTypes) {
      super.addBrowserLines(v,group,wantedObjectTypes);
      String s = getString(Mail.SENDER,null);
      if (s != null)
        v.add("Sender = " + s);

      s = getString(Mail.SGROUP,null);

      if (s != null)
        v.add("Sender group = " + s);

      s = getString(Mail.OWNER,null);

      if (s != null)
        v.add("Owner = " + s);


      s = getString(Mail.OGROUP,null);

      if (s != null)
        v.add("Owner group = " + s);


      s = getString(Mail.RECEIVER,null);

      if (s != null)
        v.add("Receiver = " + s);

      s = getString(Mail.RGROUP,null);

      if (s != null)
        v.add("Receiver group = " + s);

      s = getString(Mail.SUBJECT,null);

      if (s != null)
        v.add("Subject = " + s);

      s = getString(Mail.ATTINFO,null);

      if (s != null)
        v.add("Attachment = " + s);

      if (getBoolean(Mail.READ,false)) {
        v.add("Read");
      }
      if (getBoolean(Mail.EXTRACTED,false)) {
        v.add("Extracted");
      }

      if (getBoolean(Mail.WANTSREC,false)) {
        v.add("wanted Receipt");
      }
    }


    public boolean isItSystemSent() {
      return isItSystem(this.getString(Mail.SENDER),this.getString(Mail.SGROUP));
    }


    /**
     * True only for the exact pair SYSTEM_MAIL_USER and the program's normal name, compared
     * case-sensitively; a null name or group gives false.
     */
    public static boolean isItSystem(String name,String group) {
      if (Mail.SYSTEM_MAIL_USER.equals(name)) {
        if (InstallationType.getNormalProgramName().equals(group)) {
          return true;
        }
      }
      return false;
    }

    public boolean isItSender(User user) {
      return userMatch(user,Mail.SGROUP,Mail.SENDER_ID,Mail.SENDER);
    }

    public boolean isItReceiver(User user) {
      return userMatch(user,Mail.RGROUP,Mail.RECEIVER_ID,Mail.RECEIVER);
    }

    public boolean isItOwner(User user) {
      return userMatch(user,Mail.OGROUP,Mail.OWNER_ID,Mail.OWNER);
    }

    /**
     * The group must match first. Then a stored numeric ID decides on its own, and only a mail
     * without an ID falls back to comparing names. Example: same group, stored ID 7 and user ID 8
     * gives false even when the names agree.
     */
    public boolean userMatch(User user,String groupTag,String idTag,String nameTag) {
      if (user.getGroup().equals(get(groupTag))) {
        Long mid = (Long)get(idTag);
        if (mid != null) {
          return mid.equals(user.getLongID());
        }
        else
          return user.getName().equals(get(nameTag));
      }
      return false;
    }

  /**
   * The index text is the owner ID in decimal, or "0" when the mail has none; getObjectForIndex
   * turns such a string back into a Long.
   */
  public String getSpecialIndex() {
    return Long.toString(this.getLong(Mail.OWNER_ID,0L));
  }

  public Object getSpecialIndexObject() {
    return get(Mail.OWNER_ID);
  }

  /**
   * Surrounding blanks are trimmed; text that is not a number throws NumberFormatException.
   */
  public static Object getObjectForIndex(String index) {
    return new Long(index.trim());
  }

  /**
   * For each target group, asks GuruManager for parallel vectors of guru names and IDs under the
   * given privilege, and appends one MAI_NEW line per guru with the shared tail; groups without
   * gurus are skipped. All lines go to the server in a single request. Returns true when no line
   * was built, since nothing is sent then, and false when the answer is missing or unfinished.
   */
  public boolean versendeDichAnGurus(String[] targetGroups,String petzPrivilege) {
    String hinten = getHintenVersender();

    String com = "";
    for (int gi=0;gi < targetGroups.length ;gi++) {
      String targetGroup = targetGroups[gi];

      Vector[] namesAnddIds = GuruManager.getGurunamesAndIDs(targetGroup,petzPrivilege);
      Vector guruNames = namesAnddIds[0];
      Vector guruIDs = namesAnddIds[1];

      if ((guruNames == null) || (guruNames.isEmpty())) continue;

      // Without a stored sender ID, the command carries -1 in its place.
      String senderIDPart = "@-1";
      Long senderID = (Long)get(Mail.SENDER_ID);
      if (senderID != null) senderIDPart = "@" + senderID.longValue();

      for (int i=0;i < guruNames.size() ;i++) {
        String guruName = (String) guruNames.elementAt(i);
        // Both vectors are read with the same index, so entry i of the IDs belongs to entry i of
        // the names.
        Long   guruID   = (Long) guruIDs.elementAt(i);

// Der Befehl sieht wie folgt aus (eine Zeile je Guru):
// MAI_NEW <<senderName>>@<<senderGroup>>@<<senderLongID>> <<receiverName>>@<<receiverGroup>>@<<receiverLongID>> <base64-subject> <base64-text> <base64-attachment> <AttachmentInfo> <0/1>
// Die Teile sind durch genau ein Leerzeichen getrennt.
        com += "MAI_NEW " +
               Base64Manager.getMarkedEncodedString(getString(Mail.SENDER)) + '@' +
               Base64Manager.getMarkedEncodedString(getString(Mail.SGROUP)) +
                        senderIDPart + ' ' +
               Base64Manager.getMarkedEncodedString(guruName) + '@' +
               Base64Manager.getMarkedEncodedString(targetGroup) + '@' +
               guruID.longValue() +
               hinten +
               '\n';
      }
    }
    // Trimming drops the last newline so the final line ends without one; an empty result means no
    // group had a guru.
    com = com.trim();
    if (com.length() != 0) {
      ObjectRequest mor = RequestManager.sendCommandRequestAndGetAnswer(com,UserManager.getFirstGroup());
      // A null answer and an unfinished request get the same warning here, unlike in versendeDich.
      if ((mor == null) || (!mor.isFinished())) {
        Log.warn("Mail coudn't be sent!",null,this);
        return false;
      }
    }
    return true;
  }

  /**
   * Builds the command tail, starting with a space: base64 subject, text and attachment, with
   * placeholder text replacing any that are null or empty, then the attachment info as stored or
   * an empty string, then 1 or 0 for the receipt flag.
   */
  public String getHintenVersender() {
      String stext = getString(Mail.TEXT);
      if ((stext == null) || (stext.length() == 0))
        stext = "--- No text was entered ---\n";
      String ssubject = getString(Mail.SUBJECT);
      if ((ssubject == null) || (ssubject.length() == 0))
        ssubject = "--- No subject ---";
      String sattach = getString(Mail.ATTACHMENT);
      if ((sattach == null) || (sattach.length() == 0))
        sattach = "nix";
      String wr = "0";
      if (getBoolean(Mail.WANTSREC,false))
        wr = "1";

      return " " + Base64Manager.encodeBase64(ssubject) + " " + Base64Manager.encodeBase64(stext) + " " + Base64Manager.encodeBase64(sattach) + " " +
           getString(Mail.ATTINFO,"") + " " + wr;
  }

  /**
   * Sends this mail to its stored receiver as a single MAI_NEW line under the user's first group.
   * A missing answer and an unfinished request both return false, each with its own warning.
   */
  public boolean versendeDich(String group) {
      String senderIDPart = "@-1";
      Long senderID = (Long)get(Mail.SENDER_ID);
      if (senderID != null) senderIDPart = "@" + senderID.longValue();
// Der Befehl sieht wie folgt aus:
// MAI_NEW <<senderName>>@<<senderGroup>>@<<senderLongID>> <<receiverName>>@<<receiverGroup>>@<<receiverLongID>> <base64-subject> <base64-text> <base64-attachment> <AttachmentInfo> <0/1>
// Die Teile sind durch genau ein Leerzeichen getrennt.
      String com = "MAI_NEW " +
               Base64Manager.getMarkedEncodedString(getString(Mail.SENDER)) + '@' +
               Base64Manager.getMarkedEncodedString(getString(Mail.SGROUP)) +
                        senderIDPart + ' ' +
               Base64Manager.getMarkedEncodedString(getString(Mail.RECEIVER)) + '@' +
               Base64Manager.getMarkedEncodedString(getString(Mail.RGROUP)) + '@' +
               get(Mail.RECEIVER_ID) +
               getHintenVersender();
      ObjectRequest mor = RequestManager.sendCommandRequestAndGetAnswer(com,UserManager.getFirstGroup());
      if (mor == null) {
        Log.warn("Serious problem with Mail",null,this);
        return false;
      }
      if (!mor.isFinished()) {
        Log.warn("Mail coudn't be sent!",null,this);
        return false;
      }
      return true;
    }

  }
