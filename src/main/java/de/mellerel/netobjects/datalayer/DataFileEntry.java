package de.mellerel.netobjects.datalayer;

import java.io.Serializable;

/**
 * In-memory form of one 10-byte table slot. ivEntryBlock and ivEntryOffset locate the slot so that
 * it can be rewritten in place.
 */
public class DataFileEntry implements Serializable
  {
    private static final long serialVersionUID=-1059010788845537481L;

    public int ivFirstBlock=-1; // erster Block dieses Objekts

    public int ivEntryBlock=-1; // Der Block, in dem dieser Entry steht

    public int ivEntryOffset=-1; // Der Offset in Byte innerhalb des Blocks, an dem dieser Entry steht

    public boolean ivAlive=true; // Dieses Objekt lebt

    /**
     * Konstruktor
     * 
     * @param fb First Block
     * @param al Object is alive (1)
     * @param eblock Entry Block
     * @param eoff Offset
     */
    public DataFileEntry(int fb, byte al, int eblock, int eoff)
      {
        ivFirstBlock=fb;
        // Only the byte value 1 means alive; 0 and every other value mean dead.
        ivAlive=al==1;
        ivEntryBlock=eblock;
        ivEntryOffset=eoff;
      }

    /**
     * Konstruktor
     * 
     * @param fb First Block
     * @param alive Object is alive
     * @param eblock Entry Block
     * @param eoff Offset
     */
    public DataFileEntry(int fb, boolean alive, int eblock, int eoff)
      {
        ivFirstBlock=fb;
        ivAlive=alive;
        ivEntryBlock=eblock;
        ivEntryOffset=eoff;
      }

    /**
     * DataFileEntry als mehrzeiliger String
     */
    public String toString()
      {
        StringBuffer msb=new StringBuffer("\nDATA FILE ENTRY\n-----------------\n");
        msb.append("First Block:  ").append(ivFirstBlock).append("\n");
        msb.append("Entry Block:  ").append(ivEntryBlock).append("\n");
        msb.append("Entry Offset: ").append(ivEntryOffset).append("\n");
        msb.append("Object alive: ").append(ivAlive).append("\n");
        return msb.toString();
      }

  }
