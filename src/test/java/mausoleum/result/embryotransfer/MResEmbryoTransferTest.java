package mausoleum.result.embryotransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.mellerel.netobjects.objectstore.IndexObject;

import org.junit.Test;

/**
 * The stored form of an embryo-transfer result: line and strain fractions survive the round trip,
 * missing or unreadable parts fall back to "no line" / "no strains".
 */
public class MResEmbryoTransferTest
{
  @Test
  public void storedFormIsReadBack()
  {
    IndexObject[] strains = { new IndexObject(8, 3L, 0.5), new IndexObject(8, 4L, 0.5) };
    // The result is written with toString and read back through the String constructor.
    MResEmbryoTransfer back = new MResEmbryoTransfer(new MResEmbryoTransfer(17L, strains).toString());
    assertEquals(17L, back.ivLineID);
    assertEquals(2, back.ivStrains.length);
    assertEquals(4L, back.ivStrains[1].ivObjectID);
    assertEquals(0.5, back.ivStrains[1].ivNumber, 0.0);

    // A null strain array comes back as null, not as an empty array.
    MResEmbryoTransfer noStrains = new MResEmbryoTransfer(new MResEmbryoTransfer(17L, null).toString());
    assertEquals(17L, noStrains.ivLineID);
    assertNull(noStrains.ivStrains);
  }

  @Test
  public void unreadablePartsGiveNoLineAndNoStrains()
  {
    // Neither part of this string parses, so the line id falls back to -1 and the strains to null.
    MResEmbryoTransfer et = new MResEmbryoTransfer("x#3;y");
    assertEquals(-1L, et.ivLineID);
    assertNull(et.ivStrains);
    // A null string gives the same fallbacks.
    assertEquals(-1L, new MResEmbryoTransfer((String) null).ivLineID);
  }
}
