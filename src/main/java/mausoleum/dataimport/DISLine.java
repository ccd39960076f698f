/*
 * Defines the import of the sheet named "lines": accepted and mandatory header names, renames of
 * FOREIGN_ID, NAME and COMMENT, and an object type. ownPolish parses the LOCI cell and looks up
 * each locus through the importer with the same type number DISLocus reports. It checks each
 * listed allele against that locus's LOC_ALLELES and stores the result as LocusAndAlleles entries.
 * Only when the whole row passes does it set LIN_CHANGE and convert the color. specAllelCheck lets
 * a subclass rewrite an allele just before it is checked.
 */
package mausoleum.dataimport;

import de.mellerel.netobjects.util.ArrayHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import jxl.Sheet;

import mausoleum.helper.Zeile;
import mausoleum.locus.LocusAndAlleles;

public class DISLine implements DISheetImporter
{
  private static final String NAME            = "lines";
  public static final String  TAG_ID          = "FOREIGN_ID";
  private static final String TAG_NAME        = "NAME";
  private static final String TAG_COLOR       = "COLOR";
  private static final String TAG_LOCI        = "LOCI";
  private static final String TAG_COMMENT     = "COMMENT";

  private static final HashSet POSSIBLES = new HashSet(Arrays.asList(new String[]{TAG_ID, TAG_NAME, TAG_COLOR, TAG_LOCI, TAG_COMMENT}));
  private static final HashSet MUSTS     = new HashSet(Arrays.asList(new String[]{TAG_ID, TAG_NAME, TAG_LOCI}));
  /**
   * Old and new key pairs for DIHelper.polishHashMap; LOCI and COLOR are not renamed, because
   * ownPolish reads them under their column names.
   */
  private static String[] DICT           = {"FOREIGN_ID", "IDO_FKEY", "NAME", "LIN_NAME", "COMMENT", "LIN_DESCRIPTION"};
  private static final Integer MY_TYPE    = new Integer(7);
  /**
   * Equal to the object type returned by DISLocus, and used for every locus lookup in ownPolish.
   */
  private static final Integer LOCUS_TYPE = new Integer(14);


  /**********************************************************************************************/
  public HashSet getMusts()
  { return MUSTS;
  }

  
  /**********************************************************************************************/
  public Integer getObjectType()
  { return MY_TYPE;
  }

  
  /**********************************************************************************************/
  public String[] getPolishDict()
  { return DICT;
  }

  
  /**********************************************************************************************/
  public HashSet getPossibles()
  { return POSSIBLES;
  }


  /**********************************************************************************************/
  public String[] getSheetNames()
  { return new String[] {NAME};
  }


  /**********************************************************************************************/
  public boolean ownPolish(HashMap hm, DataImporter di, Sheet sheet, int row)
  { boolean res = true;
    // LOCI is a '|'-separated list of entries, each a ';'-separated list whose first item is the
    // locus foreign ID and whose rest are its alleles, e.g. "L1;a;b|L2;c".
    String s = (String) hm.get(TAG_LOCI);
    if (s != null)
    { HashMap lals = new HashMap(); 
      // Cleared by any failing entry; together with lals it decides whether LIN_LOCIALLELES is
      // written at all.
      boolean alleLociDefined = true;
      Zeile z1 = new Zeile(s, '|');
      for (int i=0; i<z1.size(); i++)
      { String sl = z1.getStringNONEmpty(i, null);
        if (sl == null) 
        { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                         .append("> row:").append(row+1)
                                                         .append("  Empty locus definition <")
                                                         .append(sl)
                                                         .append(">\r\n")
                                                         .toString());
          res = false;
          alleLociDefined = false;
        }
        else
        { Zeile z2 = new Zeile(sl, ';');
          // An entry with only a locus ID and no alleles is rejected.
          if (z2.size() <= 1) 
          { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                           .append("> row:").append(row+1)
                                                           .append("  Unsufficient locus definition <")
                                                           .append(sl)
                                                           .append(">\r\n")
                                                           .toString());
            res = false;
            alleLociDefined = false;
          }
          else
          { String locusForeignID = z2.getString(0, "");
            HashMap locus = di.getObject(LOCUS_TYPE, locusForeignID);
            // A null lookup result means the foreign ID names no known locus.
            if (locus != null)
            { Long locusID = (Long)locus.get("IDO_ID");
              boolean alleAlleleDefined = true;
              String[] locAlleles = (String[])locus.get("LOC_ALLELES");
              // A locus whose map lacks LOC_ALLELES cannot have its alleles validated and is
              // rejected.
              if (locAlleles != null) 
              { String[] alleles = new String[z2.size()-1];
                for (int j=1; j<z2.size(); j++)
                { alleles[j-1] = z2.getStringNONEmpty(j, null);
                  if (alleles[j-1] == null)
                  { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                                   .append("> row:").append(row+1)
                                                                   .append("  Empty allele definition <")
                                                                   .append(locusForeignID)
                                                                   .append(">\r\n")
                                                                   .toString());
                    res = false;
                    alleAlleleDefined = false;
                  }
                  else
                  { specAllelCheck(locusForeignID, alleles, j-1, locAlleles);
                    // specAllelCheck runs first and may replace alleles[j-1] in place, so both
                    // this containment test and the stored array see the adjusted name.
                    if (!ArrayHelper.contained(alleles[j-1], locAlleles))
                    { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                                     .append("> row:").append(row+1)
                                                                     .append("  Allele <")
                                                                     .append(alleles[j-1])
                                                                     .append("> not defined in locus [")
                                                                     .append(locus)
                                                                     .append("]\r\n")
                                                                     .toString());
                      res = false;
                      alleAlleleDefined = false;
                    }
                  }
                }
                // A locus enters lals only if all its alleles pass. A locus listed twice keeps
                // only the allele array of its last entry, because put replaces it.
                if (alleAlleleDefined)
                { lals.put(locusID, alleles);
                }
                else
                { alleLociDefined = false;
                }
              }
              else
              { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                               .append("> row:").append(row+1)
                                                               .append("  Locus without alleles <")
                                                               .append(locusForeignID)
                                                               .append(">\r\n")
                                                               .toString());
                res = false;
                alleLociDefined = false;
              }
            }
            else
            { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                             .append("> row:").append(row+1)
                                                             .append("  Unknown locus definition <")
                                                             .append(locusForeignID)
                                                             .append(">\r\n")
                                                             .toString());
              res = false;
              alleLociDefined = false;
            }
          }
        }
      }
      // One bad entry anywhere keeps LIN_LOCIALLELES out of the map, even if other loci resolved.
      if (!lals.isEmpty() && alleLociDefined)
      { LocusAndAlleles[] lalarr = new LocusAndAlleles[lals.size()];
        int pos = 0;
        // The array order follows HashMap iteration over locus IDs, not the order in the sheet.
        Iterator iter = lals.keySet().iterator();
        while (iter.hasNext())
        { Long locusID = (Long) iter.next();
          String[] allels = (String[]) lals.get(locusID);
          lalarr[pos++] = new LocusAndAlleles(locusID.longValue(), allels);
        }
        hm.put("LIN_LOCIALLELES", lalarr);  	
      }
    }
    else
    { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                     .append("> row:").append(row+1)
                                                     .append("  Missing loci definition\r\n")
                                                     .toString());
      res = false;
    }
    // The raw LOCI string is removed on every path.
    hm.remove(TAG_LOCI);
    // LIN_CHANGE is set and the color converted only for rows that passed the loci checks, so a
    // row with a bad locus gets no color messages.
    if (res)
    { hm.put("LIN_CHANGE", new Boolean(true));
      res &= DIHelper.polishToColor(hm, TAG_COLOR, "LIN_COLOR", '|', sheet, row, di);
    }
    return res;
  }


  /**********************************************************************************************/
  /**
   * hook for subclasses to adjust alleles[pos] before it is checked against the locus alleles
   */
  public void specAllelCheck(String locusForeignID, String[] alleles, int pos, String[] locAlleles)
  {
	  
  }
  
  
  /**********************************************************************************************/
  public boolean check(DataImporter di)
  { return true;
  }


}
