package mausoleum.result.embryotransfer;

import de.mellerel.netobjects.objectstore.IndexObject;

/**
 * The value of an embryo-transfer result (experiment -46): the line of the transferred embryos and
 * their strain composition. Stored in MResult.ivResult as "<lineID>#<strain transport string>",
 * e.g. "17#3,0.5|4,0.5"; a missing line is -1, missing strains leave the second part empty.
 */
public class MResEmbryoTransfer
{
  private static final char TRENNER = '#';

  public long ivLineID = -1L;

  public IndexObject[] ivStrains = null;

  public MResEmbryoTransfer(long lineID, IndexObject[] strains)
  {
    ivLineID = lineID;
    ivStrains = strains;
  }

  /**
   * Parses the stored form; unreadable parts stay at their defaults.
   */
  public MResEmbryoTransfer(String resultRepresentation)
  {
    if (resultRepresentation != null)
    {
      int ind = resultRepresentation.indexOf(TRENNER);
      // Without '#', the whole string is the line part and ivStrains stays null.
      String linePart = ind == -1 ? resultRepresentation : resultRepresentation.substring(0, ind);
      try
      {
        // Surrounding blanks are ignored; a non-numeric line part gives -1.
        ivLineID = Long.parseLong(linePart.trim());
      }
      catch (NumberFormatException e)
      {
        ivLineID = -1L;
      }
      if (ind != -1 && ind + 1 < resultRepresentation.length())
      {
        try
        {
          // type 8 = strain
          ivStrains = IndexObject.getArray(resultRepresentation.substring(ind + 1), 8);
        }
        catch (NumberFormatException e)
        {
          ivStrains = null;
        }
      }
    }
  }

  /**
   * The stored form, as read by the constructor.
   */
  public String toString()
  {
    // The separator is always written, so the constructor can split the line part off again.
    return new StringBuffer().append(ivLineID).append(TRENNER).append(IndexObject.getTransportString(ivStrains)).toString();
  }
}
