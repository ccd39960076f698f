package mausoleum.printing.labelprinters;

/**
 * DZNE-Verpaarungskarte (75 x 130 mm): gleiche Karte und gleiche Varianten wie die CECAD-Karte,
 * nur unter dem DZNE-Namen ("DZNE Mating", "DZNE-C Harem S2", ...).
 */
public class DZNEMatingPrinter extends CECADMatingPrinter
{
  /**
   * Kept so that getClone builds the same variant. The order must match the constructor
   * parameters.
   */
  private final boolean[] ivFlags;

  public DZNEMatingPrinter(boolean showParents, boolean extraMating, boolean harem, boolean backcross, boolean backcross2, boolean withS2)
  {
    super(showParents, extraMating, harem, backcross, backcross2, withS2);
    ivFlags = new boolean[] { showParents, extraMating, harem, backcross, backcross2, withS2 };
    // Keeps the inherited name after the first space at or after position 10 (the length of "CECAD
    // ivRF"). Without such a space, indexOf gives -1 and the whole name is kept.
    ivName = (showParents ? "DZNE-C " : "DZNE ") + ivName.substring(ivName.indexOf(' ', "CECAD ivRF".length()) + 1);
  }

  public LabelPrinter getClone()
  {
    DZNEMatingPrinter clone = new DZNEMatingPrinter(ivFlags[0], ivFlags[1], ivFlags[2], ivFlags[3], ivFlags[4], ivFlags[5]);
    copyValues(clone);
    return clone;
  }
}
