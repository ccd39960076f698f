package mausoleum.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.mail.Mail;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.room.Room;

/**
 * CommandManager for command with TARGET="MAI"
 */
public class CommandManagerMail extends CommandManagerExecutive
{

  public static final String COM_MAI_NEW = "MAI_NEW";
  public static final String COM_MAI_DEL = "MAI_DEL";
  public static final String COM_MAI_CHREAD = "MAI_CHREAD";
  public static final String COM_MAI_EXTRACT = "MAI_EXTRACT";
  public static final String COM_IMPORT = "MAI_IMPORT";
  public static final String COM_IMPORT_WITH_ROOM = "MAI_IMPORT_WITH_ROOM";
  public static final String COM_CAGE_GROUP_TRANSFER_WITH_ROOM_OR_RACKPOS = "MAI_IMPORT_WITH_ROOM_OR_RACKPOS";
  /** Import von Objekten aus einer Legacy-Excel-Tabelle */
  public static final String COM_LEGACY_IMPORT = "LEGACY_IMPORT";




  /**
   * erzeugt einen Commandmanager
   */
  public CommandManagerMail ()
  {
    // The 11 passed here is the same number that getParsedCommandIfTouched checks as p_iTyp.
    super (11);

    // new              
    // MAI_NEW + MAI_SENDER@ + MAI_RECEIVER@ + MAI_SUBJECT + MAI_TEXT + MAI_ATTACHMENT + MAI_ATTINFO + MAI_WANTSREC
    addMeth (COM_MAI_NEW,"handleCOM_MAI_NEW",8,false);
    // IDO_GLOBALNAME + MAI_DEL
    addMeth (COM_MAI_DEL,"handleCOM_MAI_DEL",2,true);
    // IDO_GLOBALNAME + MAI_CHREAD
    addMeth (COM_MAI_CHREAD,"handleCOM_MAI_CHREAD",2,true);
    // IDO_GLOBALNAME + CURRENTDATAOFSENDER + MAI_EXTRACT
    addMeth (COM_MAI_EXTRACT,"handleCOM_MAI_EXTRACT",3,true);

    // MAI_IMPORT + attachment + CURRENTDATAOFSENDER
    addMeth (COM_IMPORT,"handleCOM_MAI_IMPORT",3,false);
    // MAI_IMPORT_WITH_ROOM + attachment + ROOMID + OWNER
    addMeth (COM_IMPORT_WITH_ROOM,"handleCOM_MAI_IMPORT_WITH_ROOM",4,false);
    // MAI_IMPORT_WITH_ROOM_OR_RACKPOS + attachment + SRCCAGE + TARGETROOMID + SRCRACK+ SIDE + COL + ROW + SRCGROUP + OWNER
    addMeth (COM_CAGE_GROUP_TRANSFER_WITH_ROOM_OR_RACKPOS,"handleCOM_MAI_IMPORT_WITH_ROOM_OR_RACKPOS",10,false);

    // Only the command name is counted. The data comes from ivExtraObject.
    addMeth(COM_LEGACY_IMPORT, "handleCOM_LEGACY_IMPORT", 1, false);
  }

  /**
   * Gibt einen String zurück, welcher den Befehl beschreibt.
   * oder liefert null, wenn man mit diesem Typ und Befehl
   * nichts anfangen kann
   */
  public String getParsedCommandIfTouched (String p_strCommand,
      Zeile p_uLine,
      String p_strOriginalSender,
      int p_iTyp,
      long p_lID,
      String p_strGroup)
  {
    // A type and ID of 0 match every known mail command. Type 11 matches only when the ID in line
    // entry 1 equals p_lID.
    if (p_strCommand.equals (COM_MAI_NEW))
    {
      if (p_iTyp == 0 && p_lID == 0)
      {
        return "Created new mail";
      }
      else
      {
        return null;
      }
    }
    else if (p_strCommand.equals (COM_MAI_DEL))
    {
      if (p_iTyp == 0 && p_lID == 0)
      {
        return "Removed mail";
      }
      else if (p_iTyp == 11 && p_uLine.getLong (1, 0) == p_lID)
      {
        return "Removed mail";
      }
      else
      {
        return null;
      }
    }
    else if (p_strCommand.equals (COM_MAI_CHREAD))
    {
      if (p_iTyp == 0 && p_lID == 0)
      {
        return "Marked mail as read";
      }
      else if (p_iTyp == 11 && p_uLine.getLong (1, 0) == p_lID)
      {
        return "Marked as read";
      }
      else
      {
        return null;
      }
    }
    else if (p_strCommand.equals (COM_MAI_EXTRACT))
    {
      if (p_iTyp == 0 && p_lID == 0)
      {
        return "Extracted mouse attachment";
      }
      else if (p_iTyp == 11 && p_uLine.getLong (1, 0) == p_lID)
      {
        return "Extracted mouse attachment";
      }
      else
      {
        return null;
      }
    }
    else if (p_strCommand.equals (COM_IMPORT))
    {
      if (p_iTyp == 0 && p_lID == 0)
      {
        return "Imported mice";
      }
      else
      {
        return null;
      }
    }
    else if (p_strCommand.equals (COM_IMPORT_WITH_ROOM))
    {
      // egal was
      return null;
    }
    else if (p_strCommand.equals (COM_CAGE_GROUP_TRANSFER_WITH_ROOM_OR_RACKPOS))
    {
      // egal was
      return null;
    }
    else
    {
      // Commands not handled by this manager return "CME_NP" instead of null.
      return "CME_NP";
    }

  }

  /**
   * Nachricht einfügen
   * <br>Es muß auf jeden Fall eine Kopie in der Sendergruppe gemacht werden,
   * wenn der Sender nicht gerade der System Sender ist.<br>
   * TARGET..........: ALL<br>
   * COMMAND.........: MAI_NEW<br>
   * MAI_SENDER......: superuser@test@1<br>
   * MAI_RECEIVER....: superuser@test@1<br>
   * MAI_SUBJECT.....: Betreff<br>
   * MAI_TEXT........: Nachrichten Text<br>
   * MAI_ATTACHMENT..: base64encoded<br>
   * MAI_ATTINFO.....: XML oder so<br>
   * MAI_WANTSREC.....: 1 falls Empfangsbestätigung gewünscht 0 falls nicht<br>
   */
  public boolean handleCOM_MAI_NEW ()
  {
    try
    {

      // Sender and receiver must be "user@group@id", with exactly three parts; user and group may
      // be Base64-marked. A non-numeric id reads as -1, and the ID fields are then left unset.
      Zeile t = new Zeile(ivLine[1], '@');
      if ( t.size() != 3 ) 
      {
        Log.info ("handleCOM_MAI_NEW sender wrong "+ivLine[1], this);
        return false;
      }
      String strSenderUser = Base64Manager.decodeIfMarked(t.getString(0, ""));
      String strSenderGroup = Base64Manager.decodeIfMarked(t.getString(1, ""));
      long lSenderID = t.getLong(2, -1);

      t = new Zeile(ivLine[2], '@');
      if ( t.size() != 3 ) 
      {
        Log.info ("handleCOM_MAI_NEW receiver wrong "+ivLine[2], this);
        return false;
      }

      String strReceiverUser = Base64Manager.decodeIfMarked(t.getString(0, ""));
      String strReceiverGroup = Base64Manager.decodeIfMarked(t.getString(1, ""));
      long lReceiverID = t.getLong(2, -1);
      
      // Subject, text and attachment are always Base64-decoded. Attachment info is stored as sent,
      // and only "1" turns on the receipt.
      String strSubject = Base64Manager.getDecodedString (ivLine[3]);
      String strText = Base64Manager.getDecodedString (ivLine[4]);
      String strAttachment = Base64Manager.getDecodedString (ivLine[5]);
      String strAttInfo = ivLine[6];
      boolean bWantsReceipt = ivLine[7].equals ("1");

      // Empfaengergruppe muss aktiv sein
      if (!DataLayer.cvDataLayer.isGroupEnabled (strReceiverGroup))
      {
        Log.info ("handleCOM_MAI_NEW receiver Group disabled "+ivLine[2], this);
        return false;
      }

      // gleiches Datum zum Start fuer beide Objekte
      Date jetzt = new Date();

      // falls nicht System-Sender, dann eigene Kopie
      if (!Mail.isItSystem (strSenderUser, strSenderGroup))
      {
        Mail belegFuerAbsender = new Mail();
        belegFuerAbsender.set("IDO_GROUP", ivGroupname);
        belegFuerAbsender.set("IDO_START_DATE", jetzt);
        belegFuerAbsender.set("MAI_OWNER", strSenderUser);
        belegFuerAbsender.set("MAI_OGROUP", strSenderGroup);
        belegFuerAbsender.set("MAI_SENDER", strSenderUser);
        belegFuerAbsender.set("MAI_SGROUP", strSenderGroup);
        belegFuerAbsender.set("MAI_RECEIVER", strReceiverUser);
        belegFuerAbsender.set("MAI_RGROUP", strReceiverGroup);
        if (lSenderID != -1)
        {
          belegFuerAbsender.set("MAI_SENDER_ID", new Long(lSenderID));
          belegFuerAbsender.set("MAI_OWNER_ID", new Long(lSenderID));
        }
        if (lReceiverID != -1)
        {
          belegFuerAbsender.set("MAI_RECEIVER_ID", new Long(lReceiverID));
        }
        belegFuerAbsender.set("MAI_SUBJECT", strSubject);
        belegFuerAbsender.set("MAI_TEXT", strText);
        belegFuerAbsender.set("MAI_ATTACHMENT", strAttachment);
        belegFuerAbsender.set("MAI_ATTINFO", strAttInfo);
        // The sender copy counts as already read and already extracted, so reading it sends no
        // receipt and MAI_EXTRACT on it returns false without importing the attachment again.
        belegFuerAbsender.setBoolean("MAI_READ", true);
        // keine Anhange im Original beruecksichtigen
        belegFuerAbsender.setBoolean("MAI_EXTRACTED", true);
        belegFuerAbsender.setBoolean("MAI_WANTSREC", false);

        if ( !DataLayer.cvDataLayer.provideNewIDToIDObject( belegFuerAbsender ) )
        {
          Log.info ("handleCOM_MAI_NEW keine neue ID fuer gesendetes Objekt vorhanden", this);
          return false;
        }

        ivObjectBag.put (belegFuerAbsender.getIdentifierString(), belegFuerAbsender);
        ivNewObjectsTarget.addElement (belegFuerAbsender);
      }
      
      // eigene Kopie für den Empfänger, wenn nicht in der gleichen Gruppe
      if (!strSenderGroup.equals (strReceiverGroup))
      {
        Mail mailAnEmpfaenger = new Mail();
        mailAnEmpfaenger.set("IDO_GROUP", strReceiverGroup);
        mailAnEmpfaenger.set("IDO_START_DATE", jetzt);
        mailAnEmpfaenger.set("MAI_OWNER", strReceiverUser);
        mailAnEmpfaenger.set("MAI_OGROUP", strReceiverGroup);
        mailAnEmpfaenger.set("MAI_SENDER", strSenderUser);
        mailAnEmpfaenger.set("MAI_SGROUP", strSenderGroup);
        mailAnEmpfaenger.set("MAI_RECEIVER", strReceiverUser);
        mailAnEmpfaenger.set("MAI_RGROUP", strReceiverGroup);
        if (lSenderID != -1)
        {
          mailAnEmpfaenger.set("MAI_SENDER_ID", new Long(lSenderID));
        }
        if (lReceiverID != -1)
        {
          mailAnEmpfaenger.set("MAI_RECEIVER_ID", new Long(lReceiverID));
          mailAnEmpfaenger.set("MAI_OWNER_ID", new Long(lReceiverID));
        }
        mailAnEmpfaenger.set("MAI_SUBJECT", strSubject);
        mailAnEmpfaenger.set("MAI_TEXT", strText);
        mailAnEmpfaenger.set("MAI_ATTACHMENT", strAttachment);
        mailAnEmpfaenger.set("MAI_ATTINFO", strAttInfo);
        mailAnEmpfaenger.setBoolean("MAI_READ", false);
        // Anhange werden im Empfaenger beruecksichtigt
        mailAnEmpfaenger.setBoolean("MAI_EXTRACTED", false);
        mailAnEmpfaenger.setBoolean("MAI_WANTSREC", bWantsReceipt);

        if ( !DataLayer.cvDataLayer.provideNewIDToIDObject( mailAnEmpfaenger ) )
        {
          Log.info ("handleCOM_MAI_NEW keine neue ID fuer empfaenger Objekt (fremde Gruppe) vorhanden", this);
          return false;
        }

        mailAnEmpfaenger.commit (true);
        // A receiver in another group gets a committed copy inserted there directly rather than
        // through ivObjectBag. The method returns true right after, so the same-group branch below
        // never runs.
        if ( !ObjectStoreServer.insertSingleMailObjectToForeignGroup( mailAnEmpfaenger ) )
        {
          Log.info ("handleCOM_MAI_NEW einfuegen fuer empfaenger Objekt (fremde Gruppe) misslungen", this);
          return false;
        }

        return true;
      }

      // Objekt ist für den Empänger in der gleichen Gruppe
      Mail mailAnEmpfaenger = new Mail();
      mailAnEmpfaenger.set("IDO_GROUP", ivGroupname);
      mailAnEmpfaenger.set("IDO_START_DATE", jetzt);
      mailAnEmpfaenger.set("MAI_OWNER", strReceiverUser);
      mailAnEmpfaenger.set("MAI_OGROUP", strReceiverGroup);
      mailAnEmpfaenger.set("MAI_SENDER", strSenderUser);
      mailAnEmpfaenger.set("MAI_SGROUP", strSenderGroup);
      mailAnEmpfaenger.set("MAI_RECEIVER", strReceiverUser);
      mailAnEmpfaenger.set("MAI_RGROUP", strReceiverGroup);
      if (lSenderID != -1)
      {
        mailAnEmpfaenger.set("MAI_SENDER_ID", new Long(lSenderID));
      }
      if (lReceiverID != -1)
      {
        mailAnEmpfaenger.set("MAI_RECEIVER_ID", new Long(lReceiverID));
        mailAnEmpfaenger.set("MAI_OWNER_ID", new Long(lReceiverID));
      }
      mailAnEmpfaenger.set("MAI_SUBJECT", strSubject);
      mailAnEmpfaenger.set("MAI_TEXT", strText);
      mailAnEmpfaenger.set("MAI_ATTACHMENT", strAttachment);
      mailAnEmpfaenger.set("MAI_ATTINFO", strAttInfo);
      mailAnEmpfaenger.setBoolean("MAI_READ", false);
      // Anhange werden im Empfaenger beruecksichtigt
      mailAnEmpfaenger.setBoolean("MAI_EXTRACTED", false);
      mailAnEmpfaenger.setBoolean("MAI_WANTSREC", bWantsReceipt);

      if ( DataLayer.cvDataLayer.provideNewIDToIDObject( mailAnEmpfaenger ) )
      {
        ivObjectBag.put (mailAnEmpfaenger.getIdentifierString(), mailAnEmpfaenger);
        ivNewObjectsTarget.add( mailAnEmpfaenger );
      }
      else
      {
        Log.info ("handleCOM_MAI_NEW keine neue ID fuer empfaenger Objekt (gleiche Gruppe) vorhanden", this);
        return false;
      }

      return true;
    }
    catch (Exception e)
    {
      Log.error ("Error creating new mail", e, CommandManagerMail.class);
      return false;
    }
  }

  /**
   * Nachricht löschen<br>
   * TARGET..........: ALL<br>
   * IDO_GLOBALNAME..: 0@0@0<br>
   * COMMAND.........: MAI_DEL<br>
   * MAI_MAIL........: Eigene ID der Nachricht<br>
   */
  public boolean handleCOM_MAI_DEL ()
  {
    // Deletion only sets an end date. The mail object itself is kept.
    ivObjectForCommand.set ("IDO_END_DATE", new Date ());

    return true;
  }

  /**
   * Nachricht wird als gelesen gekennzeichnet<br>
   * TARGET..........: ALL<br>
   * IDO_GLOBALNAME..: 0@0@0<br>
   * COMMAND.........: MAI_CHREAD<br>
   * MAI_MAIL........: Eigene ID der Nachricht<br>
   */
  public boolean handleCOM_MAI_CHREAD ()
  {
    Mail mail = (Mail) ivObjectForCommand;

    // An already read mail returns true without sending another receipt, so a receipt is sent only
    // when MAI_READ first turns true.
    if (mail.getBoolean ("MAI_READ", false))
    {
      // bereits gelesen 
      return true;
    }
    else
    {
      // MAI_READ is set before the receipt is built. If providing the ID or inserting the receipt
      // fails, the method returns false after this change.
      mail.setBoolean ("MAI_READ", true);

      // ggf. Empfangsbestätigung schicken
      if (mail.getBoolean ("MAI_WANTSREC", false))
      {
        Date jetzt = new Date (System.currentTimeMillis ());
        String rtext = "User: " +
        mail.getString ("MAI_RECEIVER") +
        " of group: " +
        mail.getString ("MAI_RGROUP") +
        " opened at " +
        DatumFormat.getDateTimeString (jetzt.getTime ()) +
        " your mail containig the following text:" +
        "\n\n===================================\n\n" +
        mail.getString ("MAI_TEXT");

        // Systemmail an den Sender in dessen Gruppe
        Mail retourMail = Mail.getSystemMail ();
        // The receipt is a system mail owned by and addressed to the sender, in the sender's
        // group, and it asks for no receipt of its own.
        retourMail.set ("IDO_GROUP", mail.getString ("MAI_SGROUP"));
        retourMail.set ("IDO_START_DATE", jetzt);
        retourMail.set ("MAI_OWNER", mail.getString ("MAI_SENDER"));
        retourMail.set ("MAI_OGROUP", mail.getString ("MAI_SGROUP"));
        retourMail.set ("MAI_OWNER_ID", mail.get ("MAI_SENDER_ID"));
        retourMail.set ("MAI_RECEIVER", mail.getString ("MAI_SENDER"));
        retourMail.set ("MAI_RGROUP", mail.getString ("MAI_SGROUP"));
        retourMail.set ("MAI_RECEIVER_ID", mail.get ("MAI_SENDER_ID"));
        retourMail.set ("MAI_SUBJECT", "Receipt of: " + mail.getString ("MAI_SUBJECT"));
        retourMail.set ("MAI_TEXT", rtext);
        retourMail.set ("MAI_ATTACHMENT", "");
        retourMail.setBoolean ("MAI_READ", false);
        retourMail.setBoolean ("MAI_EXTRACTED", false);
        retourMail.setBoolean ("MAI_WANTSREC", false);

        if ( !DataLayer.cvDataLayer.provideNewIDToIDObject( retourMail ) )
        {
          return false;
        }

        retourMail.commit (true);
        if ( !ObjectStoreServer.insertSingleMailObjectToForeignGroup( retourMail ) )
        {
          Log.info ("handleCOM_MAI_NEW einfuegen fuer empfaenger Objekt (fremde Gruppe) misslungen", this);
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Import von Objekten aus einer Mail
   * TARGET..........: ALL<br>
   * IDO_GLOBALNAME..: 0@0@0<br>
   * COMMAND.........: MAI_EXTRACT<br>
   * MAI_MAIL........: Eigene ID der Nachricht<br>
   */
  public boolean handleCOM_MAI_EXTRACT ()
  {
    Mail mail = (Mail) ivObjectForCommand;

    // A second extraction of the same mail returns false.
    if (mail.getBoolean ("MAI_EXTRACTED", false))
    {
      // bereits ausgepackt
      return false;
    }
    else
    {
      // Sendedatum des Sender mit in das Import nehmen (falls es verfuegbar ist)
      String milliS = ivLine[2];

      String strAttachment = mail.getString ("MAI_ATTACHMENT");
      if (strAttachment != null && milliS != null)
      {
        Vector mice = new Vector();

        // extrahiere alle Objekte
        ObjectExtractor.extractObjects(
            Base64Manager.getDecodedString (strAttachment),
            ivGroupname,
            ivObjectBag,
            mail.getString ("MAI_SGROUP"),
            mice,
            new Date (Long.parseLong (milliS)),
            3,
            ivNewObjectsTarget);

        manageDestinationInSourceMouse (mice);
      }

      // jetzt ausgepackt
      mail.setBoolean ("MAI_EXTRACTED", true);
      return true;
    }
  }


  /**
   * Import von Objekten über ein Attachment.<br>
   *
   * TARGET..........: MAI<br>
   * COMMAND.........: MAI_IMPORT<br>
   * MAI_ATTACHMENT..: base64encoded<br>
   */
  public boolean handleCOM_MAI_IMPORT ()
  {
    String strAttachment = ivLine[1];      
    // Sendedatum des Sender mit in das Import nehmen (falls es verfuegbar ist)
    String milliS = ivLine[2];

    if (strAttachment != null && milliS != null)
    {
      Vector mice = new Vector();

      // extrahiere alle Objekte
      ObjectExtractor.extractObjects (
        Base64Manager.getDecodedString (strAttachment),
        ivGroupname,
        ivObjectBag,
        null,
        mice,
        new Date (Long.parseLong (milliS)),
        3,
        ivNewObjectsTarget);

      manageDestinationInSourceMouse (mice);
    }

    return true;
  }

  /**
   * Import von Objekten in einen Raum der Gruppe
   *
   * TARGET..........: MAI<br>
   * COMMAND.........: MAI_IMPORT_WITH_ROOM<br>
   * MAI_ATTACHMENT..: base64encoded<br>
   * MAI_ROOM........: ID des Raumes<br>
   * MAI_OWNER.......: ID des Owners der importierten Mäuse<br>
   */
  public boolean handleCOM_MAI_IMPORT_WITH_ROOM ()
  {
    // A non-numeric room ID throws NumberFormatException before anything is extracted.
    long roomID = Long.parseLong (ivLine[2]);

    // The room ID must be positive and the room must be found in this group. An empty extraction
    // also returns false.
    if (roomID > 0)
    {
      if (ObjectStore.getObjectDeadOrAlive (
          10,
          roomID,
          ivGroupname,
          ivObjectBag,
          false) != null)
      {
        // Room exisitert
        String strAttachment = ivLine[1];

        if (strAttachment != null)
        {
          Vector mice = new Vector();

          // extrahiere alle Objekte
          ObjectExtractor.extractObjects (
            Base64Manager.getDecodedString (strAttachment),
            ivGroupname,
            ivObjectBag,
            null,
            mice,
            new Date (),
            9,
            ivNewObjectsTarget);

          if (!mice.isEmpty())
          {
            long[] superuserID = null;
            String ownerStr = ivLine[3];
            // A missing, non-numeric or non-positive owner leaves superuserID null, and MOS_OWNER
            // is then set to null on every imported mouse.
            if (ownerStr != null)
            {
              try
              {
                long ownerID = Long.parseLong (ownerStr);
                if (ownerID > 0)
                {
                  superuserID = new long[]
                    {
                      ownerID};
                }
              }
              catch (Exception e)
              {}
            }

            Iterator iter = mice.iterator();
            while (iter.hasNext())
            {
              Mouse mouse = (Mouse) iter.next();

              // Maus in den Raum setzen
              mouse.setLong ("MOS_ROOM", roomID);
              manageDestinationInSourceMouse (mouse);

              // Maus dem Owner zuordnen
              mouse.set ("MOS_OWNER", superuserID);

              // Raum fuer den ServiceBereich
              markObjectForServiceRoom (mouse, roomID);
            }

            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Mäuse eines Käfigs werden aus einer Quellgruppe in einen neuen Käfig
   * der eigenen Gruppe umgesetzt, entweder in einen Raum oder an eine Rackposition.<br>
   *
   * TARGET..........: MAI<br>
   * COMMAND.........: MAI_IMPORT_WITH_ROOM_OR_RACKPOS<br>
   * ENTRY 0          : unser COMMANDO<br>
   * ENTRY 1          : base64 encoded Attachment mit den zu extrahierenden Mäusen<br>
   * ENTRY 2          : Die ID des Quellkäfigs<br>
   * ENTRY 3          : Die ID des Zielraums<br>
   * ENTRY 4          : Die ID des Quellracks<br>
   * ENTRY 5          : die Seite im Rack<br>
   * ENTRY 6          : die Spalte der Rackpos<br>
   * ENTRY 7          : die Reihe der Rackpos<br>
   * ENTRY 8          : die Quellgruppe<br>
   * ENTRY 9          : die ID des neuen Owners<br>
   *
   * Dieser Befehl wird nur verarbeitet, wenn<br>
   * alle Mäuse zu extrahieren sind<br>
   * der Quellkäfig exisitert<br>
   * der Zielraum existiert oder<br>
   * das Quellrack existiert und das Zielrack auf jeden fall existieren muss
   */
  public boolean handleCOM_MAI_IMPORT_WITH_ROOM_OR_RACKPOS ()
  {
    String strAttachment = ivLine[1];

    if (strAttachment == null)
    {
      return false;
    }

    String sourceGroup = ivLine[8];
    Date transferDate = new Date();

    Vector mice = new Vector();

    // extrahiere alle Objekte
    // jetzt wird mit Extraktdatum 9er markiert
    ObjectExtractor.extractObjects (
      Base64Manager.getDecodedString (strAttachment),
      ivGroupname,
      ivObjectBag,
      sourceGroup,
      mice,
      transferDate,
      9,
      ivNewObjectsTarget);

    // Nothing is removed or created when the attachment yields no mice.
    if (mice.isEmpty())
    {
      return false;
    }

    // jetzt Quellcage verbuggen
    long sourceCageID = Long.parseLong (ivLine[2]);
    // The source cage is looked up in the source group given in ivLine[8], not in this group, and
    // is added to ivObjectBag so the removal is kept with this command.
    Cage sourceCage = (Cage) ObjectStore.getObjectDeadOrAlive (2, sourceCageID, sourceGroup, ivObjectBag, false);
    if (sourceCage == null)
    {
      return false;
    }
    ivObjectBag.put (sourceCage.getIdentifierString(), sourceCage);

    // Quellkäfig entfernen
    boolean boff;
    String[] bruddel2 = new String[1];
    // The source cage is removed before the target cage exists. A false result with no message in
    // bruddel2 does not stop the transfer; only a false result that comes with a message aborts it
    // and passes the message on as ivBugString.
    boff = CommandManagerCage.removeCage (
      sourceCage,
      ivObjectBag,
      transferDate.getTime (),
      bruddel2,
      ivServiceRoomOverride,
      true);

    if (!boff && bruddel2[0] != null)
    {
      // Käfig entfernen geht nicht
      ivBugString = bruddel2[0];
      return false;
    }

    // Erzeuge neue cage in der eigenen Gruppe
    Cage targetCage = new Cage();
    // The transfer time is used both as the new cage's start value and as the date on which the
    // mice enter the cage.
    finishNewObject (targetCage, Long.toString (transferDate.getTime()));

    targetCage.setInt ("CAG_PSEUDOID", CommandManagerCage.findNextPseudoID (ivGroupname));
    targetCage.set ("CAG_COMMENT", sourceCage.get ("CAG_COMMENT"));
    targetCage.set ("CAG_ANTAG", sourceCage.get ("CAG_ANTAG"));
    targetCage.set ("CAG_FLAG", sourceCage.get ("CAG_FLAG"));
    targetCage.set ("IDO_FKEY", sourceCage.get ("IDO_FKEY"));

    // neuen Owner der Mäuse bestimmen
    long[] superuserID = null;
    String ownerStr = ivLine[9];
    if (ownerStr != null)
    {
      try
      {
        long ownerID = Long.parseLong (ownerStr);
        if (ownerID > 0)
        {
          superuserID = new long[]
            {
              ownerID};
        }
      }
      catch (Exception e)
      {}
    }

    // The mice are put into the target cage before its location is checked. A missing room or rack
    // makes the method return false only after these changes have been made to objects in
    // ivObjectBag.
    Iterator iter = mice.iterator();
    while (iter.hasNext())
    {
      Mouse mouse = (Mouse) iter.next();

      // Neuen Käfig am Ziel akquiriren
      CommandManagerMouse.mouseEntersCage (mouse, targetCage, transferDate, 9, ivObjectBag);
      manageDestinationInSourceMouse (mouse);

      // Maus dem Owner zuordnen
      mouse.set ("MOS_OWNER", superuserID);
    }

    long targetRoomID = Long.parseLong (ivLine[3]);
    long sourceRackID = Long.parseLong (ivLine[4]);

    // A positive target room always wins over the rack position. If that room is not found, the
    // method returns false without trying the rack, even when a source rack ID is given.
    if (targetRoomID > 0)
    {
      Room room = (Room) ObjectStore.getObjectDeadOrAlive (
          10,
          targetRoomID,
          ivGroupname,
          ivObjectBag,
          false);
      if (room != null)
      {
        // In beliebigen Raum setzen, kann auch ein Safe sein.
        targetCage.set ("CAG_ROOM", new Long (targetRoomID));

        // Raum fuer die ServiceBereiche
        Long serviceRoomID = room.getServiceRoomID();

        Vector v = new Vector (mice);
        v.add (targetCage);
        // Both mice and the new cage are marked, with AllgUtils.NIX_ROOM when the room has no
        // service room.
        markObjectsForServiceRoom (v, serviceRoomID != null ? serviceRoomID : AllgUtils.NIX_ROOM);

        return true;
      }
    }
    else if (sourceRackID > 0)
    {
      Rack sourceRack = (Rack) ObjectStore.getObjectDeadOrAlive (
          3,
          sourceRackID,
          sourceGroup,
          ivObjectBag,
          false);
      if (sourceRack == null)
      {
        return false;
      }
      ivObjectBag.put (sourceRack.getIdentifierString(), sourceRack);

      // The target rack is the source rack's shared counterpart in this group. It is never created
      // here, so the transfer fails if it does not exist yet.
      Rack targetRack = (Rack) sourceRack.getSharedObject (ivGroupname, ivObjectBag);
      if (targetRack == null)
      {
        // das Zielrack muss bereits vorhanden sein
        return false;
      }
      ivObjectBag.put (targetRack.getIdentifierString(), targetRack);

      // Neuen Käfig im Zielrack einsortieren
      int seite = Integer.parseInt (ivLine[5]);
      int col = Integer.parseInt (ivLine[6]);
      int row = Integer.parseInt (ivLine[7]);

      boff = CommandManagerCage.moveCageToRack (targetCage,
        targetRack,
        seite,
        col,
        row,
        ivObjectBag,
        bruddel2,
        ivServiceRoomOverride,
        ivGeneralSRId);

      // This is copied even when moveCageToRack succeeds, so it may be null or hold a message. The
      // method's result is the result of moveCageToRack.
      ivBugString = bruddel2[0];

      Long serviceRoomID = targetRack.getServiceRoomID();

      Vector v = new Vector (mice);
      v.add (targetCage);
      markObjectsForServiceRoom (v, serviceRoomID != null ? serviceRoomID : AllgUtils.NIX_ROOM);

      return boff;
    }

    return false;
  }

  /**
   * Find mouse from source group and modify the MOS_WENT entry with target mouse identifier
   *
   * @param mice
   */
  private void manageDestinationInSourceMouse (Vector mice)
  {
    // Accepts null or an empty Vector and then does nothing.
    if (mice != null && !mice.isEmpty())
    {
      Iterator iterator = mice.iterator();
      while (iterator.hasNext())
      {
        Mouse mouse = (Mouse) iterator.next();
        // Find mouse from source group and modify the MOS_WENT entry with own mouse identifier
        manageDestinationInSourceMouse (mouse);
      }
    }
  }

  /**
   * Find mouse from source group and modify the MOS_WENT entry with target mouse identifier
   *
   * @param mouse the target mouse
   */
  private void manageDestinationInSourceMouse (Mouse mouse)
  {
    // MOS_CAME must be "MGI:" followed by an identifier string, for example "MGI:" plus the source
    // mouse's identifier. The source mouse gets "MGI:" plus the new mouse's identifier in
    // MOS_WENT, so each points to the other.
    String cameFrom = mouse.getString ("MOS_CAME");
    if (cameFrom != null && cameFrom.startsWith ("MGI:"))
    {
      try
      {
        // found an entry, try to get source mouse
        IDObject.IDObjectIdentifier ident = new IDObject.IDObjectIdentifier (cameFrom.substring ("MGI:".length (), cameFrom.length ()));

        // get the source mouse
        Mouse sourceMouse = (Mouse) ObjectStore.getObjectDeadOrAlive (ident.ivTyp, ident.ivID, ident.ivGroup, ivObjectBag, false);
        if (sourceMouse != null)
        {
          // set the identifier to MOS_WENT
          sourceMouse.set ("MOS_WENT", "MGI:" + mouse.getIdentifierString ());
        }
        else
        {
          Log.error("Problem while setting destination in source mouse. Source mouse cannot be found." +
                    " IDENT " + ident +
                    " cameFrom " + cameFrom +
                    " Targetmouse " + mouse, null, this);
        }
      }
      catch (Throwable e)
      {
        Log.error("Problem while setting destination in source mouse." +
                  " cameFrom " + cameFrom +
                  " Targetmouse " + mouse, e, this);
      }
    }
  }

  public boolean handleCOM_LEGACY_IMPORT()
  {
    // ivExtraObject must be a HashMap, otherwise the cast throws ClassCastException.
    HashMap objectsByType = (HashMap) ivExtraObject;
    ObjectExtractor.extractObjectsFromLegacyExcel (objectsByType, ivGroupname, ivObjectBag, ivNewObjectsTarget);

    return true;
  }

}
