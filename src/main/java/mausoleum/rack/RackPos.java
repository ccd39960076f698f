package mausoleum.rack;

import java.io.Serializable;

/**
 * Position eines Kaefigs im Regal: Regal-ID, Seite (0 vorne, 1 hinten), Reihe und Spalte (ab 0).
 * Der Orcus (Kaefige ausserhalb eines Regals) benutzt Seite -1.
 */
public class RackPos implements Serializable
{
  private static final long serialVersionUID = 2716283928469185731L;

  public long ivRackID = 0L;
  public int ivSide = 0;
  public int ivRow = 0;
  public int ivColumn = 0;

  public RackPos(long rackID, int side, int row, int column)
  {
    ivRackID = rackID;
    ivSide = side;
    ivRow = row;
    ivColumn = column;
  }

  /**
   * Sortierwert innerhalb eines Regals: erst die Seite, dann die Reihe, dann die Spalte. Fuer die
   * Seiten 0 und 1 hat er immer gleich viele Ziffern, so dass er auch als Text richtig sortiert.
   */
  public int getSortValue()
  {
    // Example: side 1, row 2, column 3 gives 2 * 100000 + 2 * 1000 + 3 = 202003. Values stay
    // distinct only while columns are below 1000 and rows below 100. The Orcus side -1 contributes
    // 0, so its values have fewer digits.
    return (ivSide + 1) * 100000 + ivRow * 1000 + ivColumn;
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof RackPos)
    {
      RackPos rp = (RackPos)obj;
      return ivRackID == rp.ivRackID && ivSide == rp.ivSide && ivRow == rp.ivRow && ivColumn == rp.ivColumn;
    }
    return false;
  }

  public int hashCode()
  {
    // Built only from the fields that equals compares, so equal positions always hash alike.
    return (int)(ivRackID ^ (ivRackID >>> 32)) * 31 + getSortValue();
  }

  public String toString()
  {
    return ivRackID + "|" + ivSide + "|" + ivRow + "|" + ivColumn;
  }
}
