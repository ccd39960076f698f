package mausoleum.dataimport;

import de.mellerel.netobjects.util.ArrayHelper;

/**
 * Lines importer variant that renames one known allele spelling before validation.
 */
public class DISLineLimes extends DISLine
{
    
  /*************************************************************************************************/  
  /**
   * maps allele "Cre" of locus "Nestin-Cre" to "Nes-Cre" if only the latter is defined in the locus
   */
  public String specAllelCheck(String locusForeignID, String allele, String[] locAlleles)
  { String res = allele;
	// Only renames when the given allele is unknown to the locus and the replacement is known, so
	// valid names are never altered.
	if (!ArrayHelper.contained(allele, locAlleles))
	{ if (locusForeignID.equals("Nestin-Cre") &&
		  allele.equals("Cre") &&
		  ArrayHelper.contained("Nes-Cre", locAlleles))
	  { res = "Nes-Cre";
	  }
	}
	return res;
  }
  
  /**
   * Overrides the hook in DISLine and writes the adjusted name back into the shared array.
   */
  public void specAllelCheck(String locusForeignID, String[] alleles, int pos, String[] locAlleles)
  {	alleles[pos] = specAllelCheck(locusForeignID, alleles[pos], locAlleles); 
  }
}
