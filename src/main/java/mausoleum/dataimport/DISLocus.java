/*
 * Defines the import of the sheet named "loci". It requires foreign ID, name, alleles and
 * wild-type columns and renames FOREIGN_ID, NAME, WT and COMMENT to their stored keys. ownPolish
 * turns the '|'-separated ALLELES text into LOC_ALLELES and checks that the wild-type allele is
 * one of them. check always succeeds.
 */
package mausoleum.dataimport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import jxl.Sheet;

public class DISLocus implements DISheetImporter
{
  private static final String NAME        = "loci";
  private static final String TAG_ID      = "FOREIGN_ID";
  private static final String TAG_NAME    = "NAME";
  private static final String TAG_ALLELES = "ALLELES";
  private static final String TAG_WT      = "WT";
  private static final String TAG_COMMENT = "COMMENT";

  private static final HashSet POSSIBLES = new HashSet(Arrays.asList(new String[]{TAG_ID, TAG_NAME, TAG_ALLELES, TAG_WT, TAG_COMMENT}));
  private static final HashSet MUSTS     = new HashSet(Arrays.asList(new String[]{TAG_ID, TAG_NAME, TAG_ALLELES, TAG_WT}));
  /**
   * Old and new key pairs for DIHelper.polishHashMap. ownPolish reads WT under its new key
   * LOC_WT_ALLEL, so the rename has to have been applied before ownPolish runs.
   */
  private static String[] DICT           = {"FOREIGN_ID", "IDO_FKEY", "NAME", "LOC_NAME", "WT", "LOC_WT_ALLEL", "COMMENT",
                                            "LOC_DESCRIPTION"};
  private static final Integer MY_TYPE   = new Integer(14);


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
  { boolean res = DIHelper.polishToStringArray(hm, TAG_ALLELES, "LOC_ALLELES", '|', sheet, row, di);
    // A missing or blank ALLELES value already fails inside polishToStringArray, so the wild-type
    // check runs only when LOC_ALLELES holds an array.
    if (res)
    { String wt = (String)hm.get("LOC_WT_ALLEL");
      // The wild type must equal one allele exactly, case included; e.g. WT "wt" against alleles
      // "WT" and "ko" fails.
      if (wt != null)
      { String[] alleles = (String[]) hm.get("LOC_ALLELES");
      	if (alleles != null)
        { boolean match = false;
          for (int i=0; i<alleles.length; i++)
          { if (wt.equals(alleles[i])) match = true;
          }
          if (!match) 
          { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                           .append("> row:").append(row+1)
                                                           .append(" wildtype <")
                                                           .append(wt)
                                                           .append("> is not contained in the alleles definition\r\n")
                                                           .toString());
            res = false;
          }
        }
        else
        { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                         .append("> row:").append(row+1)
                                                         .append("  Missing alleles definition\r\n")
                                                         .toString());
          res = false;
        }
      }
      else
      { di.ivBruddel.append(new StringBuffer("Sheet <").append(sheet.getName())
                                                       .append("> row:").append(row+1)
                                                       .append("  Missing wildtype definition\r\n")
                                                       .toString());
        res = false;
      }
    }
    return res;
  }


  /**********************************************************************************************/
  public boolean check(DataImporter di)
  { return true;
  }


}
