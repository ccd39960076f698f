package de.mellerel.netobjects.datalayer;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectIndex;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.mouse.Mouse;
import mausoleum.objectstore.DatabaseCheck;

/**
 * Blockbasierte Datei, in der die Objekte eines Typs einer Gruppe gespeichert werden.
 */

public class DataFile
  {

    /**
     * File layout: every block is BLOCK_SIZE bytes and block n starts at byte n*BLOCK_SIZE. Block
     * 0 starts the chain of entry-table blocks; all other blocks hold object data or further table
     * blocks.
     */
    public static final int BLOCK_SIZE=1024;

    /**
     * Long copy of BLOCK_SIZE so that block*BLOCK_SIZE_LONG is computed in long and cannot
     * overflow int for files beyond 2 GB.
     */
    public static final long BLOCK_SIZE_LONG=1024;

    /**
     * Table block header: int next table block at 0 (0 = none), int slot count at 4.
     */
    private static final int ENTRY_HEADER_SIZE=8;

    /**
     * Table slot: int ID, int first data block, alive byte (1 = alive), one zero byte. (1024-8)/10
     * gives 101 slots per table block.
     */
    private static final int ENTRY_SIZE=10;

    /**
     * Data block header: readObject takes the next block from byte 0, the byte count from byte 4
     * and the total object length from byte 12.
     */
    public static final int DATA_HEADER_SIZE=16;

    /**
     * 1008 payload bytes per data block. For example, a 2500-byte object takes three blocks
     * holding 1008, 1008 and 484 bytes.
     */
    public static final int DATA_DATA_SIZE=BLOCK_SIZE-DATA_HEADER_SIZE;

    private final String ivGroupname;

    private final String ivTypeString;

    private final String ivFilename;

    private final String ivProtFilename;

    private final int ivType;

    private final Hashtable ivEntries=new Hashtable(100);

    /**
     * Shared scratch buffer. Its contents are valid only until the next read through it, which is
     * why readObject is synchronized.
     */
    private final byte[] ivReadBuffer=new byte[BLOCK_SIZE];

    /**
     * Shared scratch buffer for every write step, and also for reading the next pointer in
     * writeOldObject. Any caller's content is overwritten by the next write.
     */
    public final byte[] ivWriteBuffer=new byte[BLOCK_SIZE];

    /**
     * Next unused block number. Block 0 is always the first table block, so a fresh file starts at
     * 1. Each allocation post-increments it, growing the file at its end.
     */
    private int ivNextAvailableBlock=1;

    /**
     * Table block and byte offset where the next new slot goes. readEntries leaves them just
     * behind the last counted slot of the last table block.
     */
    private int ivLastEntryBlock=0;

    private int ivLastEntryOffset=ENTRY_HEADER_SIZE;

    /**
     * Highest ID seen. It starts at IDObject.getMinimalID and is raised by readEntries and
     * putObject, never lowered.
     */
    private int ivMaximumID=0;

    /**
     * When false, readObject skips the mouse checks and putObject skips ObjectIndex.handle.
     */
    public boolean ivCheckMice=true;

    /**
     * When false, putObject appends nothing to the protocol file.
     */
    public boolean ivWriteProtocol=true;

    /**
     * Konstruktor. Die DataFile kapselt File-Zugriffe. 1 DataFile pro Typ in jeder Gruppe.
     * Existiert die Datei noch nicht, wird sie mit einem leeren Block angelegt.
     */
    public DataFile(String group, String typeString, int type)
      {
        ivTypeString=typeString;
        ivGroupname=group;
        ivFilename=GroupFileManager.getDataFilePath(group,typeString);
        ivProtFilename=GroupFileManager.getTypeProtocolPath(group,typeString);
        ivType=type;
        ivMaximumID=(int)IDObject.getMinimalID(type,group);
        // For an existing file, the table is read and the block counter is set from the file
        // length rounded down to whole blocks, so new blocks go after the last complete block.
        File f=new File(ivFilename);
        if (f.exists())
          {
            readEntries();
            ivNextAvailableBlock=(int)(f.length()/BLOCK_SIZE_LONG);
          } else
          {
            // A new file gets one zeroed block 0, which reads as a table with no successor and
            // count 0. A write failure here is only logged.
            DataFileHelper.clearBuffer(ivWriteBuffer);
            try
              {
                FileOutputStream fos=new FileOutputStream(ivFilename);
                fos.write(ivWriteBuffer);
                fos.flush();
                fos.close();
              } catch (Throwable e)
              {
                Log.error("Problem at DataFile Init: ",e,DataFile.class);
              }
          }

      }

    /**
     * Konstruktor. Die DataFile kapselt File-Zugriffe. 1 DataFile pro Typ in jeder Gruppe.
     */
    public DataFile(String group, int type, String path)
      {
        ivGroupname=group;
        ivFilename=path;
        // The last five characters are dropped unconditionally, so the path must end in ".data".
        ivProtFilename=ivFilename.substring(0,ivFilename.length()-".data".length())+".prot";
        ivType=type;
        ivTypeString=null;
        ivMaximumID=(int)IDObject.getMinimalID(type,group);
        // Unlike the other constructor, a missing file is not created here. The index stays empty
        // and the block counter stays 1.
        File f=new File(ivFilename);
        if (f.exists())
          {
            readEntries();
            ivNextAvailableBlock=(int)(f.length()/BLOCK_SIZE_LONG);
          }
      }

    /**
     * Den DataFileEntry-Index loeschen
     */
    public void dispose()
      {
        ivEntries.clear();
      }

    /**
     * Die hoechste bekannte ID.
     * 
     * @return die hoechste ID
     */
    public int getLastID()
      {
        return ivMaximumID;
      }

    /**
     * Eine neue ID.
     * 
     * @return die unbenutzte ID
     */
    public synchronized int getNewID()
      {
        // This only advances the in-memory counter. Nothing is stored until an object with this ID
        // goes through putObject.
        ivMaximumID++;
        return ivMaximumID;
      }

    /**
     * Der Filename
     */
    public String getFilename()
      {
        return ivFilename;
      }

    /**
     * Der Objekttyp
     */
    public int getType()
      {
        return ivType;

      }

    /**
     * Zählt alle Objekte
     * @return x = lebende, y = alle
     */
    public Point getCounts()
      {
        Point p=new Point(0,0);
        Enumeration en=ivEntries.elements();
        while (en.hasMoreElements())
          {
            DataFileEntry dfe=(DataFileEntry)en.nextElement();
            // x= lebende
            // y= alle
            p.y++;
            if (dfe.ivAlive)
              p.x++;
          }
        return p;

      }

    /**
     * Gibt alle IDs aller Objekte 
     * @return Enumeration alle Object-IDs dieses Typs im Index
     */
    public Enumeration getIDs()
      {
        return ivEntries.keys();
      }

    /**
     * Gibt die IDs aller lebenden Objekte
     * @return Enumeration aller lebender Object-IDs dieses Typs im Index
     */
    public Enumeration getAliveIDs()
      {

        Vector hs=new Vector(500);

        Iterator iterator=ivEntries.keySet().iterator();

        while (iterator.hasNext())
          {
            Integer key=(Integer)iterator.next();
            if (getEntry(key).ivAlive)
              {
                hs.add(key);
              }
          }
        return hs.elements();

      }

    /**
     * Gibt den DataFileEntry
     * 
     * @return den DatatFileEntry Eintrag zur übergebenen ID aus der Objekttabelle oder null
     */
    public DataFileEntry getEntry(Object key)
      {
        // Keys are Integer, so a Long key finds nothing.
        return (DataFileEntry)ivEntries.get(key);
      }

    /**
     * Gibt alle Objekte dieser Datei. 
     * 
     * Optional mit Konsument
     *  
     */
    private void getObjects(boolean alsoDead, ObjectConsumer consumer, IDObject larve, Hashtable erg)
      {
        // This object's lock is held for the whole pass. readObject also takes this object's lock
        // because it shares ivReadBuffer.
        synchronized (this)
          {
            try
              {
                // One read-only handle serves all entries. A failing object is logged and skipped;
                // a failure opening the file stops the whole pass.
                RandomAccessFile raf=new RandomAccessFile(ivFilename,"r");
                Enumeration en=ivEntries.keys();
                while (en.hasMoreElements())
                  {
                    Integer idInti=(Integer)en.nextElement();
                    DataFileEntry dfe=(DataFileEntry)ivEntries.get(idInti);
                    if (dfe.ivAlive || alsoDead)
                      {
                        try
                          {
                            // With a larve, the same instance is refilled for every entry, so a
                            // consumer must not keep it past handleNewObject.
                            IDObject iob=readObject(dfe,raf,idInti.longValue(),larve);
                            // readObject returns null for an unreadable object after writing a
                            // surrogate. Objects whose existed() is false are also left out.
                            if (iob!=null&&iob.existed())
                              {
                                if (consumer!=null)
                                  {
                                    consumer.handleNewObject(iob);
                                  } else if (erg!=null)
                                  {
                                    // Result keys are Long, unlike the Integer keys of ivEntries.
                                    erg.put(new Long(iob.getID()),iob);
                                  }
                              }
                          } catch (Exception e)
                          {
                            Log.error("Could not get actual Object: ",e,this);
                          }
                      }
                  }
                raf.close();
              } catch (Throwable e)
              {
                Log.error("Could not get all actual Objects: ",e,this);
              }
            if (!alsoDead)
              if (erg!=null)
                Log.log("DF: "+ivGroupname+" "+ivTypeString+" T: "+ivEntries.size()+" A: "+erg.size(),this);
          }

      }

    /**
     * Lade alle Eintraege dieser Objektdatei in die ivEntries-Hashtabelle.
     */
    private void readEntries()
      {
        try
          {
            RandomAccessFile raf=new RandomAccessFile(ivFilename,"r");
            ivLastEntryBlock=0;
            boolean cont=true;
            while (cont)
              {
                raf.readFully(ivReadBuffer); // lade neuen Block mit Objekt-ID-Tabelle
                // The table chain is followed from block 0.
                int nextBlock=DataFileHelper.readInt(ivReadBuffer,0);
                int anzEntries=DataFileHelper.readInt(ivReadBuffer,4);
                ivLastEntryOffset=ENTRY_HEADER_SIZE;
                for (int i=0; i<anzEntries; i++)
                  {
                    int id=DataFileHelper.readInt(ivReadBuffer,ivLastEntryOffset);
                    // Slots with ID 0 or below are skipped but still advance the offset, so slot
                    // positions stay fixed.
                    if (id>0)
                      {
                        if (id>ivMaximumID)
                          {
                            ivMaximumID=id;
                          }
                        int firstBlock=DataFileHelper.readInt(ivReadBuffer,ivLastEntryOffset+4);
                        byte alive=ivReadBuffer[ivLastEntryOffset+8];
                        // The slot's block and offset are kept so that writeEntry can later
                        // rewrite the slot in place.
                        ivEntries.put(new Integer(id),new DataFileEntry(firstBlock,alive,ivLastEntryBlock,ivLastEntryOffset));
                      }
                    ivLastEntryOffset+=ENTRY_SIZE;
                  }
                if (nextBlock==0)
                  {
                    cont=false;
                  } else
                  {
                    raf.seek(nextBlock*BLOCK_SIZE_LONG);
                    ivLastEntryBlock=nextBlock;
                  }
              } // while cont
            raf.close();
          } catch (Throwable e)
          {
            // Any read error, including a short file, is only logged. The index then holds what
            // was read up to that point.
            Log.error("DataFile Problem bei DataFile Init: ",e,this);
          }
      }

    /**
     * Alle mir bekannten Objekte 
     */
    public Hashtable getAllObjects()
      {
        return getObjects(true);
      }
    
    /**
     * Alle mir bekannten Objekte an einen Verbraucher 
     */
    public void giveAllObjectsToConsumer(ObjectConsumer consumer)
      {
        getObjects(true,consumer,null,null);
      }

    /**
     * Alle mir bekannten Objekte an einen Verbraucher, dabei wird ein einziges Objekt
     * fuer alle Eintraege wiederverwendet
     */
    public void giveAllObjectsToConsumerForCheck(ObjectConsumer consumer)
      {
        getObjects(true,consumer,IDObject.giveNewObjectOfType(ivType),null);
      }

    /**
     * Alle Objekte die von mir als lebendig deklariert werden.
     */
    public Hashtable getAllActualObjects()
      {
        return getObjects(false);
      }

    /**
     * Gibt es in dem _data-File einen aktiven Eintrag? 
     */
    public boolean hasActiveEntries()
      {
        Enumeration en=ivEntries.keys();
        while (en.hasMoreElements())
          {
            Integer idInti=(Integer)en.nextElement();
            DataFileEntry dfe=(DataFileEntry)ivEntries.get(idInti);
            if (dfe.ivAlive)
              return true;
          }
        return false;
      }

    /**
     * Gibt die lebendigen, optional auch die toten Objekte als Tabelle zurueck
     */
    public Hashtable getObjects(boolean alsoDead)
      {
        Hashtable erg=new Hashtable(2000);
        getObjects(alsoDead,null,null,erg);
        return erg;
      }

    /**
     * Gibt alle IDs sortiert zurueck
     */
    public Vector getSortedIDs()
      {
        Vector erg=new Vector();
        Enumeration en=ivEntries.keys();
        while (en.hasMoreElements())
          {
            erg.add(en.nextElement());
          }
        Collections.sort(erg);
        return erg;
      }

    /**
     * Gibt die IDs aller lebenden Objekte sortiert zurueck     
     */
    public Vector getSortedActualIDs()
      {
        Vector erg=new Vector();
        Enumeration en=ivEntries.keys();
        while (en.hasMoreElements())
          {
            Integer idInti=(Integer)en.nextElement();
            DataFileEntry dfe=(DataFileEntry)ivEntries.get(idInti);
            if (dfe.ivAlive)
              {
                erg.add(idInti);
              }
          }
        Collections.sort(erg);
        return erg;
      }

    /**
     * Den Namen der Gruppe, in der diese DataFile liegt
     */
    public String getGroup()
      {
        return ivGroupname;
      }

    /**
     * Das Datenobjekt zu der uebergebenen ID laden. Anhand des Eintrags in der Objekttabelle
     * werden die Bloecke des Objekts gelesen und deserialisiert.
     */
    public synchronized IDObject getObject(long ID)
      {
        IDObject res=null;
        if (ID>0)
          {
            int myID=(int)ID;
            DataFileEntry dfe=(DataFileEntry)ivEntries.get(new Integer(myID));
            if (dfe!=null)
              {
                try
                  {
                    RandomAccessFile raf=new RandomAccessFile(ivFilename,"r");
                    try
                      {
                        res=readObject(dfe,raf,ID,null);
                      } catch (Exception e)
                      {
                        Log.error("Could not load Object . inner Problem "+ID+" from File",e,this);
                      }
                    raf.close();
                  } catch (Throwable e)
                  {
                    Log.error("Could not load Object "+ID+" from File",e,this);
                  }
              }
          }
        return res;
      }

    /**
     * Liest das Objekt ab dem ersten Block des Eintrags aus der RandomAccessFile.
     * 
     * Der erste Block liefert die Gesamtlaenge des Objekts; die Nutzdaten aller verketteten
     * Bloecke werden in ein Byte-Array kopiert und daraus die Propertytabelle deserialisiert.
     * 
     * Bei einem Fehler wird ein Surrogat erstellt und geschrieben und null zurueckgegeben.
     */
    public synchronized IDObject readObject(DataFileEntry dfe,RandomAccessFile raf, long id, IDObject larve)
      {
        int aktBlock=dfe.ivFirstBlock;
        byte[] gesBytes=null;
        int nextBlock;
        int alreadyCopied=0;
        int gesLen;
        int bytesInBlock;
        try
          {
            raf.seek(aktBlock*BLOCK_SIZE_LONG);
            boolean cont=true;
            while (cont)
              {
                raf.readFully(ivReadBuffer);
                if (gesBytes==null)
                  {
                    // The total length comes from the first block only and sizes the buffer. If
                    // the chain holds more bytes than that, arraycopy throws and the surrogate
                    // path runs.
                    gesLen=DataFileHelper.readInt(ivReadBuffer,12);
                    gesBytes=new byte[gesLen];
                  }
                nextBlock=DataFileHelper.readInt(ivReadBuffer,0);
                bytesInBlock=DataFileHelper.readInt(ivReadBuffer,4);
                // Payload starts after the 16-byte header.
                System.arraycopy(ivReadBuffer,16,gesBytes,alreadyCopied,bytesInBlock);
                alreadyCopied+=bytesInBlock;
                if (nextBlock==0)
                  {
                    cont=false;
                  } else
                  {
                    raf.seek(nextBlock*BLOCK_SIZE_LONG);
                    aktBlock=nextBlock;
                  }
              }
            ByteArrayInputStream bis=new ByteArrayInputStream(gesBytes);
            IDObject iob=null;
            ObjectInputStream ois=new ObjectInputStream(bis);

            // With a larve, only the property table is read. Group, type and sessions are not set,
            // and the reused instance is returned.
            if (larve!=null)
               {
                 if (larve.ivProperties!=null)
                  {
                    larve.ivProperties.clear();
                    larve.ivProperties=null;
                  }
                 larve.ivProperties=(Hashtable)ois.readObject();
                 iob=larve;
               }
             else
               {
                 iob=IDObject.giveNewObjectOfType(ivType);
                 iob.ivProperties=(Hashtable)ois.readObject();

                 // Gruppe setzen
                 if (iob.getGroup(null)==null)
                   {
                     iob.set("IDO_GROUP",ivGroupname);
                     iob.commit(false);
                   }

                 // typ setzen
                 if (iob.get("IDO_TYPE_ID")==null)
                   {
                     iob.set("IDO_TYPE_ID",new Integer(ivType));
                     iob.commit(false);
                   }

                 try
                   {
                     // The second stream object may be a Vector, a TreeSet or a non-empty String.
                     // null is only logged, and any other type is ignored.
                     Object sessions=ois.readObject();
                     if (sessions!=null)
                       {
                         if (sessions instanceof Vector)
                           {
                             iob.setSessions(new TreeSet((Vector)sessions));
                           } else if (sessions instanceof TreeSet)
                           {
                             iob.setSessions((TreeSet)sessions);
                           } else if (sessions instanceof String)
                           {
                             String sessionInfo=(String)sessions;
                             if (sessionInfo.length()!=0)
                               {
                                 iob.setSessions(IDObjectXMLHandler.getSessionTreset(sessionInfo));
                               }
                           }
                       } else
                       {
                         Log.log("Session info object is null in object "+iob,DataFile.class);
                       }
                   } catch (Throwable e)
                   {
                     Log.error("Missing session information for "+iob,e,this);
                     // If the session info cannot be read, the object is written back at once in
                     // its current form.
                     putObject(iob);
                   }
               }

            ois.close();
            bis.close();
            iob.afterInit();
            // The mouse check may return a different object, and that one is returned.
            if (ivCheckMice&&(iob instanceof Mouse))
              {
                iob=DatabaseCheck.checkMouse((Mouse)iob);
                ObjectIndex.checkMouseVersion((Mouse)iob);
              }
            return iob;
          } catch (Throwable e)
          {
            // Any failure while reading or converting ends here. A surrogate with the same ID,
            // marked IDO_NEVER_EXISTED with start and end date now, is written over the object and
            // noted in the group's surrogate file. null is returned in either case.
            Log.error(
                "Problem in file "+ivFilename+" Object-ID: "+id+"\n"+dfe+"\n------- readBuffer -------- \n"+Base64Manager.encodeBase64(ivReadBuffer)+"\n****\nCREATING SURROGATE\n****\n",
                e,this);
            try
              {
                IDObject iob=IDObject.giveNewObjectOfType(ivType);
                iob.setLong("IDO_ID",id);
                iob.setDate("IDO_START_DATE",System.currentTimeMillis());
                iob.setDate("IDO_END_DATE",System.currentTimeMillis());
                iob.setBoolean("IDO_NEVER_EXISTED",true);
                iob.setInt("IDO_TYPE_ID",ivType);
                iob.set("IDO_GROUP",ivGroupname);
                iob.commit(true);
                putObject(iob);
                FileManager.appendStringToServerFile(GroupFileManager.getSurrogateFilePath(ivGroupname),"Surrogate "+iob.getClass().getName()+" "+iob.getID()+" ["+DatumFormat.getDateTimeString(new MyDate(new GregorianCalendar()))+"]\n");
              } catch (Throwable thr)
              {
                Log.error("Problem beim Schreiben von Surrogat "+getFilename()+" ID "+id,thr,this);
              }

            return null;
          }
      }

    /**
     * Schreibe das uebergebene Objekt. Ist die Byte-Darstellung des Objekts null, wird false
     * zurueckgegeben. Fuer ein bekanntes Objekt wird bei geaendertem Lebendstatus der Eintrag
     * aktualisiert und das Objekt in seine bisherigen Bloecke geschrieben; fuer ein neues Objekt
     * wird ein neuer Eintrag angelegt. Scheitert das Schreiben, wird das Programm beendet.
     */

    public synchronized boolean putObject(IDObject iob)
      {
        // A null byte form stops before any protocol, index or file change.
        byte[] objb=DataFileHelper.getObjectAsBytearray(iob);
        if (objb==null)
          {
            return false;
          }
        // Every call, including unchanged rewrites, appends ID, time and XML form to the protocol
        // file. Type 5 is left out.
        if (ivWriteProtocol&&ivType!=5)
          {
            StringBuilder msb=new StringBuilder();
            msb.append(iob.get("IDO_ID")).append(";");
            msb.append(DatumFormat.getDateTimeString()).append(";");
            msb.append(IDObjectXMLHandler.getXMLString(iob,null,false,true,ivGroupname,true));
            FileManager.appendStringToServerFile(ivProtFilename,msb.toString());
          }
        // Objects of type 1 are cast to Mouse, so they must be Mouse instances.
        if (ivType==1&&ivCheckMice)
          {
            ObjectIndex.handle((Mouse)iob);
          }
        // The ID is narrowed to int to match the Integer keys and the 4-byte slot field.
        int objectID=(int)iob.getID();
        if (objectID>ivMaximumID)
          {
            ivMaximumID=objectID;
          } // Wir suchen nach der hoechsten ID!
        try
          {
            RandomAccessFile raf=new RandomAccessFile(ivFilename,"rw");
            DataFileEntry entry=(DataFileEntry)ivEntries.get(new Integer(objectID));
            // For a known object, the slot is rewritten only when the alive flag flips. The data
            // always goes into the object's existing block chain.
            if (entry!=null)
              {
                if (entry.ivAlive) // Daten-Eintrag war lebend und
                  {
                    if (iob.isDead()) // ist nun tot
                      {
                        entry.ivAlive=false;
                        writeEntry(objectID,entry,raf);
                      }
                  } else
                  {
                    if (iob.isAlive()) // Daten-Eintrag war tot und
                      {
                        entry.ivAlive=true;
                        writeEntry(objectID,entry,raf);
                      }
                  }
                writeOldObject(objb,entry,raf,objectID);
              } else
              {
                // Hier muss ein neuer Entry geschrieben werden
                if (ivLastEntryOffset+ENTRY_SIZE>BLOCK_SIZE)
                  {
                    // Example: slots fill offsets 8..1008, so at offset 1018 the 102nd slot would
                    // reach 1028 and opens a new table block.
                    int merkBlock=ivLastEntryBlock;
                    ivLastEntryBlock=ivNextAvailableBlock++;
                    ivLastEntryOffset=ENTRY_HEADER_SIZE;
                    // Verlinke den alten Zeigerblock auf den neuen
                    DataFileHelper.writeInt(ivWriteBuffer,0,ivLastEntryBlock);
                    // und schreib ihn
                    raf.seek(merkBlock*BLOCK_SIZE_LONG);
                    // Only the 4-byte next pointer of the old table block is replaced; its count
                    // and slots stay.
                    raf.write(ivWriteBuffer,0,4);
                    // und jetzt schreibe einen voellig genullten
                    DataFileHelper.clearBuffer(ivWriteBuffer);
                    raf.seek(ivLastEntryBlock*BLOCK_SIZE_LONG);
                    // The new table block is zeroed so that its next pointer and count read as 0
                    // until set.
                    raf.write(ivWriteBuffer);
                  }
                // A new object always gets a fresh first block at the end of the file, after any
                // table block allocated just above.
                entry=new DataFileEntry(ivNextAvailableBlock++,iob.isAlive(),ivLastEntryBlock,ivLastEntryOffset);
                ivLastEntryOffset+=ENTRY_SIZE;
                // Jetzt setzen wir zuerst die Anzahl und danach die Entry
                // byteweise raus
                int anzEntries=(ivLastEntryOffset-ENTRY_HEADER_SIZE)/ENTRY_SIZE;

                // Example: the first slot moves the offset from 8 to 18, and (18-8)/10 = 1.
                DataFileHelper.writeInt(ivWriteBuffer,0,anzEntries);
                raf.seek(ivLastEntryBlock*BLOCK_SIZE_LONG+4);
                raf.write(ivWriteBuffer,0,4);
                writeEntry(objectID,entry,raf);
                // The index is updated only after the slot is on disk.
                ivEntries.put(new Integer(objectID),entry);
                writeNewObject(objb,entry,raf,objectID);
              }
            raf.close();
          } catch (Throwable e)
          {
            // Any I/O failure while writing ends the process, so callers never see false for it.
            Log.error("Could not write Object"+"\nCALL the Mausoleum Hotline",e,this);
            System.exit(0);
          }
        return true;
      }

    /**
     * Schreibt das Objekt an die vom Eintrag gewiesene Stelle
     */
    private void writeNewObject(byte[] objb, DataFileEntry dfe, RandomAccessFile raf, int ID) throws Exception
      {
        int geslen=objb.length;
        int alreadyWritten=0;
        int aktBlock=dfe.ivFirstBlock;
        int nextBlock=0;
        int bytesInBlock=0;
        int rest=geslen;
        // Follow-up blocks are allocated from ivNextAvailableBlock as writing proceeds, and the
        // last block gets next pointer 0. An empty array still takes one block with count 0.
        // Buffer bytes past bytesInBlock keep older content; readers use only the count.
        while (aktBlock!=0)
          {
            if (rest>DATA_DATA_SIZE) // noch mehr als ein Block zu schreiben?
              {
                bytesInBlock=DATA_DATA_SIZE; // dann Rest dieses und neuer Block
                nextBlock=ivNextAvailableBlock++;
              } else // dann ist Rest der letzte in diesem Block
              {
                bytesInBlock=rest;
                nextBlock=0; // anzeigen, dass dies der letzte ist
              } // else letzter Block
            DataFileHelper.makeObjectHeader(ivWriteBuffer,nextBlock,bytesInBlock,ID,geslen);
            for (int i=0; i<bytesInBlock; i++)
              ivWriteBuffer[DataFile.DATA_HEADER_SIZE+i]=objb[alreadyWritten+i];
            raf.seek(aktBlock*DataFile.BLOCK_SIZE_LONG);
            raf.write(ivWriteBuffer);
            alreadyWritten+=bytesInBlock;
            rest-=bytesInBlock;
            aktBlock=nextBlock; // und weiter
          } // while aktBlock
      }

    /**
     * Schreibt das Objekt an die vom Eintrag gewiesene Stelle
     */
    private void writeOldObject(byte[] objb, DataFileEntry dfe, RandomAccessFile raf, int ID) throws Exception
      {
        int geslen=objb.length;
        int alreadyWritten=0;
        int aktBlock=dfe.ivFirstBlock;
        int nextBlock=0;
        int bytesInBlock=0;
        int rest=geslen;
        boolean habeNochAlteBloecke=true;
        while (aktBlock!=0)
          {
            if (rest>DATA_DATA_SIZE) // noch mehr als ein Block zu schreiben?
              {
                bytesInBlock=DATA_DATA_SIZE; // dann Rest dieses und neuer Block

                // Solange die alte Blockkette reicht, deren Folgebloecke wiederverwenden,
                // danach neue Bloecke am Ende anhaengen
                nextBlock=0;

                // The old next pointer must be read before this block is overwritten, because the
                // new header replaces it.
                if (habeNochAlteBloecke)
                  {
                    raf.seek(aktBlock*BLOCK_SIZE_LONG);
                    raf.read(ivWriteBuffer,0,4);
                    nextBlock=DataFileHelper.readInt(ivWriteBuffer,0);
                  }
                // 0 ends the old chain. A pointer to the block itself is treated the same so that
                // writing does not loop on one block. From then on, all further blocks are new.
                if (nextBlock==0||nextBlock==aktBlock)
                  {
                    nextBlock=ivNextAvailableBlock++;
                    habeNochAlteBloecke=false;
                  }
              } else // dann ist Rest der letzte in diesem Block
              {
                // If the new form is shorter, the remaining blocks of the old chain are no longer
                // reachable and are not reused.
                bytesInBlock=rest;
                nextBlock=0; // anzeigen, dass dies der letzte ist
              } // else letzter Block
            DataFileHelper.makeObjectHeader(ivWriteBuffer,nextBlock,bytesInBlock,ID,geslen);
            for (int i=0; i<bytesInBlock; i++)
              ivWriteBuffer[DataFile.DATA_HEADER_SIZE+i]=objb[alreadyWritten+i];
            raf.seek(aktBlock*DataFile.BLOCK_SIZE_LONG);
            raf.write(ivWriteBuffer);
            alreadyWritten+=bytesInBlock;
            rest-=bytesInBlock;
            aktBlock=nextBlock; // und weiter
          } // while aktBlock
      }

    /**
     * Schreibt zu der uebergebenen Object-ID den Eintrag in die Tabelle der Object-IDs
     */
    private void writeEntry(int ID, DataFileEntry dfe, RandomAccessFile raf) throws Exception
      {
        DataFileHelper.writeInt(ivWriteBuffer,0,ID);
        DataFileHelper.writeInt(ivWriteBuffer,4,dfe.ivFirstBlock);
        if (dfe.ivAlive)
          {
            ivWriteBuffer[8]=1;
          } else
          {
            ivWriteBuffer[8]=0;
          }
        ivWriteBuffer[9]=0;

        // The slot is written at the block and offset stored in the entry, which must be those set
        // by readEntries or putObject.
        raf.seek(dfe.ivEntryBlock*BLOCK_SIZE_LONG+dfe.ivEntryOffset);
        raf.write(ivWriteBuffer,0,ENTRY_SIZE);
      }

  }// class DataFile
