package de.mellerel.netobjects.datalayer;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * Byte-Hilfen fuer DataFile: ints (big endian) in Bloecken, der 16-Byte-Kopf eines Datenblocks
 * und die Byteform eines Objekts.
 */
public class DataFileHelper
{
  public static void clearBuffer(byte[] buf)
  {
    for (int i = 0; i < buf.length; i++)
      buf[i] = 0;
  }

  public static int readInt(byte[] buf, int off)
  {
    // Big endian: the byte at off is the most significant. The & 0xff stops bytes above 0x7f from
    // sign-extending, so 00 00 01 02 reads as 258 and FF FF FF FF as -1.
    return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
  }

  public static void writeInt(byte[] buf, int off, int val)
  {
    // Unsigned shifts, and each (byte) cast keeps only the low eight bits, so 258 is written as 00
    // 00 01 02; buf needs four bytes from off.
    buf[off] = (byte) (val >>> 24);
    buf[off + 1] = (byte) (val >>> 16);
    buf[off + 2] = (byte) (val >>> 8);
    buf[off + 3] = (byte) val;
  }

  /**
   * Kopf eines Datenblocks: naechster Block an 0, Bytes in diesem Block an 4, Objekt-ID an 8,
   * Gesamtlaenge des Objekts an 12.
   */
  public static void makeObjectHeader(byte[] buf, int nextBlock, int bytesInBlock, int id, int totalLen)
  {
    // The header fills bytes 0 to 15, so buf must be at least 16 bytes long; the object's bytes
    // follow after it.
    writeInt(buf, 0, nextBlock);
    writeInt(buf, 4, bytesInBlock);
    writeInt(buf, 8, id);
    writeInt(buf, 12, totalLen);
  }

  /**
   * Serialisiert die festgeschriebenen Werte (Hashtable) und danach die Sitzungen als
   * Bereichs-String ("3/5|9", leer wenn keine). null bei einem Fehler.
   */
  public static byte[] getObjectAsBytearray(IDObject iob)
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      // A reader must read the two objects in this order: the property table first, then the
      // session string.
      oos.writeObject(iob.ivProperties);
      oos.writeObject(IDObjectXMLHandler.getSessionString(iob.getSessions()));
      // Closing flushes the stream's buffered block data into bos; calling toByteArray before this
      // could return a cut-off stream.
      oos.close();
      return bos.toByteArray();
    }
    catch (Throwable e)
    {
      Log.error("Could not serialize " + iob.getIdentifierString(), e, DataFileHelper.class);
      return null;
    }
  }
}
