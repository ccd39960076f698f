package de.mellerel.netobjects.datalayer;

import java.io.Serializable;

/**
 * Value holder for the header fields of one data block. The constructor does not set ivNextBlock,
 * so it stays 0 and marks the block as the last one until set.
 */
public class DataBlockHeader implements Serializable
  {
    private static final long serialVersionUID=7577458449343821168L;

    public int ivID=0; // ID des Objekts

    public int ivGesLen=0; // Gesamtlaenge des Objekts

    public int ivAktBlock=0; // die Blocknummer des Blocks

    public int ivNextBlock=0; // die Blocknummer des Folgeblocks oder 0 fuer den letzten Block

    public int ivAnzBytesInBlock=0; // die Anzahl Bytes in diesem Block

    public int ivPosInArray=0; // die aktuelle Position im Array wenn geladen

    public DataBlockHeader(int id, int geslen, int aktBlock, int anzBytesInBlock, int posInArray)
      {
        ivID=id;
        ivGesLen=geslen;
        ivAktBlock=aktBlock;
        ivAnzBytesInBlock=anzBytesInBlock;
        ivPosInArray=posInArray;

      }

  }
