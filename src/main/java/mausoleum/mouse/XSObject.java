package mausoleum.mouse;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.SearchObject;
import de.mellerel.netobjects.datalayer.dfa.IntermediaerHelfer;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.UserManager;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.experiment.Experiment;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.ZeileAbstr;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.requester.mouse.EartagRequester;
import mausoleum.result.MResult;
import mausoleum.strain.Strain;
import mausoleum.visit.Visit;

/**
 * Search object class for mice, mainly to search in index informations for existing mice
 */
public class XSObject implements Serializable, SearchObject
{
  // Serializable:
  private static final long serialVersionUID  = -4457905598656376870L;

  /** MODE_UNDEFINED */
  public static final int MODE_UNDEFINED = 0;

  /** MODE_ACTUAL */
  public static final int MODE_ACTUAL    = 1;

  /** MODE_ALL */
  public static final int MODE_ALL       = 2;

  /** MODE_DEAD */
  public static final int MODE_DEAD      = 3;

  /** MODE_ACTUAL_CNT */
  public static final int MODE_ACTUAL_CNT= 4;

  /** MODE_ALL_CNT */
  public static final int MODE_ALL_CNT= 5;
  /** MODE_DEAD_CNT */
  public static final int MODE_DEAD_CNT = 6;
  /**
   * Genotype search tag: mice with a genotype set
   */
  public static final String TAG_SET         = "XXX@set";

  /**
   * Genotype search tag: mice without a genotype
   */
  public static final String TAG_NONE        = "XXX@none";

  /**
   * Group to search in
   */
  public String  ivGroup;
  /**
   * Param for birthday before
   */
  public Date    ivBeforeDate       = null;
  /**
   * days cache before
   */
  public int     ivBeforeDays       = Integer.MIN_VALUE;
  /**
   * Param for birthday after
   */
  public Date    ivAfter            = null;
  /**
   * days cache after
   */
  public int     ivAfterDays        = Integer.MIN_VALUE;
  /**
   * Param for death date before
   */
  public Date    ivDiedBeforeDate   = null;
  /**
   * days cache before
   */
  public int     ivDiedBeforeDays   = Integer.MIN_VALUE;
  /**
   * Param for death date after
   */
  public Date    ivDiedAfter        = null;
  /**
   * days cache after
   */
  public int     ivDiedAfterDays    = Integer.MIN_VALUE;
  /**
   * Param for sex
   */
  public int     ivSex              = 0;
  /**
   * Param for eartag
   */
  public EartagRequester.BigEarTagInfo  ivBigEarTagInfo       = null;
  /**
   * Param for eartag-upper end
   */
  public int     ivEarTagObergrenze = -1;
  /**
   * Param for line
   */
  public long    ivLineID           = 0l;
  /**
   * Cache line string
   */
  private String ivLineString       = null;
  /**
   * Param for strain
   */
  public long    ivStrainID         = 0l;
  /**
   * Cache strain string
   */
  private String ivStrainString     = null;
  /**
   * Cache strain string
   */
  private String ivStrainVString    = null;
  /**
   * Cache strain string
   */
  private String ivStrainHString    = null;
  /**
   * Cache strain string
   */
  private String ivStrainMString    = null;
  /**
   * Param for experiment
   */
  public long    ivExperimentID     = 0l;
  /**
   * Cache exp string
   */
  private String ivExpString        = null;
  /**
   * Cache experiment string
   */
  private String ivExpVString       = null;
  /**
   * Cache experiment string
   */
  private String ivExpMString       = null;
  /**
   * Cache experiment string
   */
  private String ivExpHString       = null;
  /**
   * Param for genotype
   */
  public String ivGenotype        = null;
  /**
   * array containing the searched genotype
   */
  private LocusAndAlleles[] ivLocusAndAlleles = null;
  /**
   * Param for owner
   */
  public long    ivOwnerID          = 0l;
  /**
   * Param for end-mode
   */
  public int     ivDeathMode        = 0;
  /**
   * Flag for birthday before mode
   */
  public boolean ivBeforeFlag       = false;
  /**
   * Flag for birthday after mode
   */
  public boolean ivAfterFlag        = false;
  /**
   * Flag for death date before mode
   */
  public boolean ivDiedBeforeFlag   = false;
  /**
   * Flag for death date after mode
   */
  public boolean ivDiedAfterFlag    = false;
  /**
   * Flag for sex mode
   */
  public boolean ivSexFlag          = false;
  /**
   * Flag for eartag mode
   */
  public boolean ivEarTagFlag       = false;
  /**
   * Flag for strain mode
   */
  public boolean ivStrainIDFlag     = false;
  /**
   * Flag for line mode
   */
  public boolean ivLineIDFlag       = false;
  /**
   * Flag for genotype mode
   */
  public boolean ivGenotypeFlag     = false;
  /**
   * Flag for experiment result mode
   */
  public boolean ivExperimentFlag   = false;
  /**
   * Flag for owner mode
   */
  public boolean ivOwnerFlag        = false;
  /**
   * Flag for death-mode mode
   */
  public boolean ivDeathFlag       = false;
  /**
   * Flag for comment (innsert 'does not contain' or 'not empty')
   */
  public boolean ivCommentFlag       = false;

  /**
   * Which mice
   */
  public int     ivMode             = MODE_ACTUAL;
  /**
   * comment
   */
  public String  ivComment          = null;


  public void prepareForSearch( boolean onServer )
  {
    // The genotype transport string is decoded once before the search so that the per-mouse checks
    // reuse the array. TAG_SET and TAG_NONE are markers, not encoded genotypes.
    if( ivGenotype != null && !ivGenotype.equals( XSObject.TAG_SET ) && !ivGenotype.equals( XSObject.TAG_NONE ) )
    {
      ivLocusAndAlleles = LocusAndAlleles.decodeFromTransportString( ivGenotype );
    }
  }
  
  public void searchFinished( boolean onServer )
  {
  }
  
  /**
   * Debug output
   * @return str
   */
  public String toString()
  {
    return new StringBuffer( "XSObject\n")
                .append( "   before:        " ).append( ivBeforeDate )   .append( "\n" )
                .append( "   after:         " ).append( ivAfter )  .append( "\n" )
                .append( "   sex:           " ).append( ivSex )  .append( "\n" )
                .append( "   earTag:        " ).append( ivBigEarTagInfo )  .append( "\n" )
                .append( "   strainID:      " ).append( ivStrainID )  .append( "\n" )
                .append( "   lineID:        " ).append( ivLineID )  .append( "\n" )
                .append( "   experimentID:  " ).append( ivExperimentID ).append( "\n" )
                .append( "   genotype:      " ).append( ivGenotype )   .append( "\n" )
                // Flags:
                .append( "   beforeFlag:    " ).append( ivBeforeFlag )  .append( "\n" )
                .append( "   afterFlag:     " ).append( ivAfterFlag )  .append( "\n" )
                .append( "   sexFlag:       " ).append( ivSexFlag )  .append( "\n" )
                .append( "   earTagFlag:    " ).append( ivEarTagFlag )  .append( "\n" )
                .append( "   strainIDFlag:  " ).append( ivStrainIDFlag )  .append( "\n" )
                .append( "   lineIDFlag:    " ).append( ivLineIDFlag )  .append( "\n" )
                .append( "   genotypeFlag:  " ).append( ivGenotypeFlag )  .append( "\n" )
                .append( "   experimentFlag:" ).append( ivExperimentFlag )
                .toString();
  }

  /**
   * Get a textual description of the search
   * @return desc
   */
  public String getDescription()
  {
    StringBuilder msb = new StringBuilder();
    // dead or alive mice?
    msb.append( "Search all " );
    if( ivMode == MODE_ACTUAL )
    {
      msb.append( "living " );
    }
    else if( ivMode == MODE_DEAD )
    {
      msb.append("dead " );
    }
    String sexS = "mice ";
    if( ivSex == -1 )
    {
      if( ivSexFlag )
      {
        sexS = "mice of undefined sex ";
      }
      else
      {
        sexS = "mice of defined sex ";
      }
    }
    else if( ivSex == 1 )
    {
      if( ivSexFlag )
      {
        sexS = "not male mice ";
      }
      else
      {
        sexS = "male mice ";
      }
    }
    else if( ivSex == 2 )
    {
      if( ivSexFlag )
      {
        sexS = "not female mice ";
      }
      else
      {
        sexS = "female mice ";
      }
    }
    msb.append( sexS );

    // Before date?
    if( ivBeforeDate != null )
    {
      if( ivBeforeFlag )
      {
        msb.append( "not " );
      }
      msb.append( new StringBuffer( "born before " ).append( DatumFormat.getJustDateString( ivBeforeDate ) ).append( " " ).toString() );
    }

    // And?
    if( ivBeforeDate != null && ivAfter != null )
    {
      msb.append( "and " );
    }

    // After date?
    if( ivAfter != null )
    {
      if( ivAfterFlag )
      {
        msb.append( "not " );
      }
      msb.append( new StringBuffer( "born after " ).append( DatumFormat.getJustDateString( ivAfter ) ).append( " " ).toString() );
    }

    // Died before date?
    if( ivDiedBeforeDate != null )
    {
      if( ivDiedBeforeFlag )
      {
        msb.append( "not " );
      }
      msb.append( new StringBuffer( "died/exported before " ).append( DatumFormat.getJustDateString( ivDiedBeforeDate ) ).append( " " ).toString() );
    }

    // And?
    if( ivDiedBeforeDate != null && ivDiedAfter != null )
    {
      msb.append( "and " );
    }

    // Died after date?
    if( ivDiedAfter != null )
    {
      if( ivDiedAfterFlag )
      {
        msb.append( "not " );
      }
      msb.append( new StringBuffer( "died/exported after " ).append( DatumFormat.getJustDateString( ivDiedAfter ) ).append( " " ).toString() );
    }

    // ear tag?
    if( ivBigEarTagInfo != null )
    {
      // In the description, the flag inverts the two sentinel modes in opposite directions: -1
      // with the flag reads "with eartag", -2 with the flag reads "without eartag".
      if( ivBigEarTagInfo.ivEarTag == -1 )
      {
        if( ivEarTagFlag )
        {
          msb.append( "with eartag " );
        }
        else
        {
          msb.append( "without eartag " );
        }
      }
      else if( ivBigEarTagInfo.ivEarTag == -2 )
      {
        if( ivEarTagFlag )
        {
          msb.append( "without eartag " );
        }
        else
        {
          msb.append( "with eartag " );
        }
      }
      else
      {
        if( ivEarTagFlag )
        {
          msb.append( "not " );
        }

        if( ivEarTagObergrenze == -1 )
        {
          msb.append( "having the eartag " ).append( ivBigEarTagInfo ).append( " " );
        }
        else
        {
          msb.append( "having an eartag in the range from " ).append( ivBigEarTagInfo.ivEarTag ).append( " to " ).append( ivEarTagObergrenze ).append( " " );
        }
      }
    } // if( ivBigEarTagInfo != null )


    // strain
    if( ivStrainID != 0 )
    {
      if( ivStrainID == -1 )
      {
        if( !ivStrainIDFlag )
        {
          msb.append( "without specified strain " );
        }
        else
        {
          msb.append( "with specified strain " );
        }
      }
      else
      {
        if( ivStrainIDFlag )
        {
          msb.append( "not " );
        }

        String strainName = "";
        // The strain is read from the client object store, so the name stays empty where it is not
        // loaded.
        Strain strain = (Strain)ObjectStore.getClientObject( 8, ivStrainID, ivGroup );
        if( strain != null )
        {
          strainName = strain.getBrowseName();
        }
        msb.append( "of strain " ).append( strainName ).append( " " );
      }
    } // if( ivStrainID != 0 )



    // line
    if( ivLineID != 0 )
    {
      if( ivLineID == -1 )
      {
        if( !ivLineIDFlag )
        {
          msb.append( "without specified line " );
        }
        else
        {
          msb.append( "with specified line " );
        }
      }
      else
      {
        if( ivLineIDFlag )
        {
          msb.append( "not " );
        }

        String lineName = "";
        Line line = (Line)ObjectStore.getClientObject( 7, ivLineID, ivGroup );
        if( line != null )
        {
          lineName = line.getBrowseName();
        }
        msb.append( "of line " ).append( lineName ).append( " " );
      }
    } // if( ivLineID != 0 )



    // Genotypes
    if( ivGenotype != null )
    {
      if( ivGenotype.equals( XSObject.TAG_NONE ) )
      {
        if( ivGenotypeFlag )
        {
          msb.append("with specified genotype ");
        }
        else
        {
          msb.append( "with no specified genotype " );
        }
      }
      else if( ivGenotype.equals( XSObject.TAG_SET ) )
      {
        if( ivGenotypeFlag )
        {
          msb.append( "with no specified genotype " );
        }
        else
        {
          msb.append( "with specified genotype " );
        }
      }
      else
      {
        if( ivGenotypeFlag )
        {
          msb.append( "not " );
        }

        // "having" is added only if the description does not already contain it, for example from
        // an eartag phrase.
        if( msb.toString().indexOf( "having" ) == -1 )
        {
          msb.append( "having " );
        }

        LocusAndAlleles[] lalArray = LocusAndAlleles.decodeFromTransportString( ivGenotype );
        msb.append( "the genotype " ).append( LocusAndAlleles.getGenotypeString( lalArray, ivGroup) ).append( " " );
      }
    } // if( ivGenotype != null )




    // experiment?
    if( ivExperimentID != 0 )
    {
      String expName = "";
      Experiment experiment = Experiment.getExperiment( ivExperimentID, ivGroup );
      if( experiment != null )
      {
        expName = experiment.getBrowseNameInclServicePrefix();
      }
      if( ivExperimentFlag )
      {
        msb.append( " without results for experiment >" ).append( expName ).append( "< " );
      }
      else
      {
        msb.append( " with results for experiment >" ).append( expName ).append( "< " );
      }
    } // if( ivExperimentID != 0 )

    // comment?
    if( ivComment != null )
    {
      if( ivComment.equals( "none" ) )
      {
        if( ivCommentFlag )
        {
          msb.append("with specified comment ");
        }
        else
        {
          msb.append( "with no specified comment " );
        }
      }
      else if( ivComment.equals( "set" ) )
      {
        if( ivCommentFlag )
        {
          msb.append( "with no specified comment " );
        }
        else
        {
          msb.append( "with specified comment " );
        }
      }
      else
      {
        if( ivCommentFlag )
        {
          msb.append( "not " );
        }

        // "containing" is likewise added only once to the description.
        if( msb.toString().indexOf( "containing" ) == -1 )
        {
          msb.append( "containing " );
        }

        msb.append( "the comment >" ).append( ivComment ).append( "< " );
      }
    } // if( ivComment != null )

    // owner?
    if( ivOwnerID != 0 )
    {
      if( ivOwnerFlag )
      {
        msb.append( " not owned by >" ).append( UserManager.getNameOfUser( ivOwnerID, ivGroup ) ).append( "< " );
      }
      else
      {
        msb.append( " owned by >" ).append( UserManager.getNameOfUser( ivOwnerID, ivGroup ) ).append( "< " );
      }
    } // if( ivOwnerID != 0 )

    // end mode?
    if( ivDeathMode != 0 )
    {
      if( ivDeathFlag )
      {
        msb.append( " not");
      }
      msb.append( " removed " ).append( Visit.translateMode( ivDeathMode ) );
    }

    return msb.toString();
  }

  /**
   * Test, whether the parameter matches the given mouse
   * @param mausi mausi
   * @return ok
   */
  public boolean checkMouse( Mouse mausi )
  {
    // Criteria are tested in order and the first failure stops the check. A mouse that never
    // existed never matches.
    if( mausi.existed() )
    {
      if( !checkBornBefore( mausi ) )
      {
        return( false );
      }
      if( !checkBornAfter( mausi ) )
      {
        return( false );
      }
      if( !checkDiedBefore( mausi ) )
      {
        return( false );
      }
      if( !checkDiedAfter( mausi ) )
      {
        return( false );
      }
      if( !checkSex( mausi ) )
      {
        return( false );
      }
      if( !checkEarTag( mausi ) )
      {
        return( false );
      }
      if( !checkStrain( mausi ) )
      {
        return( false );
      }
      if( !checkLine( mausi ) )
      {
        return( false );
      }
      if( !checkGenotype( mausi ) )
      {
        return( false );
      }
      if( !checkExperiment( mausi ) )
      {
        return( false );
      }
      if( !checkOwnership( mausi ) )
      {
        return( false );
      }
      if( !checkDeathMode( mausi ) )
      {
        return( false );
      }
      if( !checkComment( mausi ) )
      {
        return( false );
      }

      return( true );
    }

    return( false );
  }




  /**
   * Test, whether the parameter matches the given mouse's index
   * @param group group
   * @param mouseID mouseID to check
   * @return true, if it matches the index
   */
  public boolean checkWithIndex( String group, Long mouseID )
  {
    // Without an index entry the mouse is excluded. Eartag, genotype, owner, end mode and comment
    // are not checked here; they are left to checkAfterIndex.
    String index = IntermediaerHelfer.getIndex( group, mouseID );
    if( index != null )
    {
      if( !checkINDBornBefore( index ) )
      {
        return( false );
      }
      if( !checkINDBornAfter( index ) )
      {
        return( false );
      }
      if( !checkINDDiedBefore( index ) )
      {
        return( false );
      }
      if( !checkINDDiedAfter( index ) )
      {
        return( false );
      }
      if( !checkINDSex( index ) )
      {
        return( false );
      }
      if( !checkINDStrain( index ) )
      {
        return( false );
      }
      if( !checkINDLine( index ) )
      {
        return( false );
      }
      if( !checkINDExperiment( index ) )
      {
        return( false );
      }
      return( true );
    }

    return( false );
  }


  /**
   * Escapes a value for use inside a quoted SQL string literal
   * @param value value
   * @return escaped value
   */
  private static String escapeSql( String value )
  {
    return value.replace( "\\", "\\\\" ).replace( "'", "''" );
  }


  /**
   * Add search criteria for phase 1 of search for the index
   *
   * @param wheres Wheres
   * @param columns columns which must be selected
   */
  public void addWheres( Vector wheres, Vector columns )
  {
    if( ivBeforeDate != null )
    {
      // The invert flag swaps the comparison instead of negating it. So "not born before D"
      // becomes ">= D", which still includes D itself, unlike the in-memory check that excludes D.
      wheres.add( new StringBuffer( "MOS_BIRTHDAY" ).append( ivBeforeFlag ? " >= " : " <= " ).append( ivBeforeDate.getTime() ).toString() );
    }
    if( ivAfter != null )
    {
      wheres.add( new StringBuffer( "MOS_BIRTHDAY" ).append( ivAfterFlag ? " <= " : " >= " ).append( ivAfter.getTime() ).toString() );
    }
    if( ivDiedBeforeDate != null )
    {
      wheres.add( new StringBuffer( "IDO_END_DATE" ).append( ivDiedBeforeFlag ? " >= " : " <= " ).append( ivDiedBeforeDate.getTime() ).toString() );
    }
    if( ivDiedAfter != null )
    {
      wheres.add( new StringBuffer( "IDO_END_DATE" ).append( ivDiedAfterFlag ? " <= " : " >= " ).append( ivDiedAfter.getTime() ).toString() );
    }
    if( ivSex != 0 )
    {
      String gl = ( ivSexFlag ? "!=" : "=" );
      if( ivSex == -1 )
      {
        // An id of -1 means "unset" and is compared with an empty string; any other value compares
        // with the quoted number.
        wheres.add( new StringBuffer( "IDX_SEX " ).append( gl ).append( " \"\"" ).toString() );
      }
      else
      {
        wheres.add( new StringBuffer( "IDX_SEX " ).append( gl ).append( " \'" ).append( ivSex ).append( "\'" ).toString() );
      }
    }
    if( ivStrainID != 0l )
    {
      if( ivStrainID == -1 )
      {
        String gl = ( ivStrainIDFlag ? "!=" : "=" );
        wheres.add( new StringBuffer( "IDX_STRAINS " ).append( gl ).append( " \"\"" ).toString() );
      }
      else
      {
        String gl = ( ivStrainIDFlag ? "NOT LIKE" : "LIKE" );
        // The LIKE pattern '%|id|%' only finds ids that have separators on both sides, so the
        // stored list is expected to begin and end with "|".
        wheres.add( new StringBuffer( "IDX_STRAINS " ).append( gl ).append( " '%|" ).append( ivStrainID ).append( "|%'" ).toString() );
      }
    }
    if( ivLineID != 0l )
    {
      String gl = ( ivLineIDFlag ? "!=" : "=" );
      if( ivLineID == -1 )
      {
        wheres.add( new StringBuffer( "MOS_LINEID " ).append( gl ).append( " \"\"" ).toString() );
      }
      else
      {
        wheres.add( new StringBuffer( "MOS_LINEID " ).append( gl ).append( " \'" ).append( ivLineID ).append( "\'" ).toString() );
      }
    }
    if( ivExperimentID != 0l )
    {
      if( ivExperimentID == -1 )
      {
        String gl = ( ivExperimentFlag ? "!=" : "=" );
        wheres.add( new StringBuffer( "IDX_RESULTS " ).append( gl ).append( " \"\"" ).toString() );
      }
      else
      {
        String gl = ( ivExperimentFlag ? "NOT LIKE" : "LIKE" );
        wheres.add( new StringBuffer( "IDX_RESULTS " ).append( gl ).append( " '%|" ).append( ivExperimentID ).append( "|%'" ).toString() );
      }
    }
    if( ivDeathMode != 0 )
    {
      String gl = ( ivDeathFlag ? "!=" : "=" );
      wheres.add( new StringBuffer( "MOS_ENDMODE " ).append( gl ).append( " \'" ).append( ivDeathMode ).append( "\'" ).toString() );
    }
    if( ivComment != null )
    {
      if( ivComment.equals( "none" ) )
      {
        String gl = ( ivCommentFlag ? "!=" : "=" );
        wheres.add( new StringBuffer( "MOS_COMMENT " ).append( gl ).append( " \"\"" ).toString() );
      }
      else if( ivComment.equals( "set" ) )
      {
        // For "set" the comparison is reversed relative to "none": the normal case is "not empty",
        // and inverting it asks for an empty comment.
        String gl = ( ivCommentFlag ? "=" : "!=" );
        wheres.add( new StringBuffer( "MOS_COMMENT " ).append( gl ).append( " \"\"" ).toString() );
      }
      else
      {
        String gl = ( ivCommentFlag ? "NOT LIKE" : "LIKE" );
        // The comment text is escaped because it is user text put inside a quoted literal.
        wheres.add( new StringBuffer( "MOS_COMMENT " ).append( gl ).append( " \'%" ).append( escapeSql( ivComment ) ).append( "%\'" ).toString() );
      }
    }
    // Only positive owner ids add a condition; a negative id adds no owner filter to the database
    // query.
    if( ivOwnerID > 0l )
    {
      String gl = ( ivOwnerFlag ? "NOT LIKE" : "LIKE" );
      wheres.add( new StringBuffer( "MOS_OWNER " ).append( gl ).append( " '%|" ).append( ivOwnerID ).append( "|%'" ).toString() );
    }

    if( ivBigEarTagInfo != null )
    {
      if( ivBigEarTagInfo.ivPrefix != null )
      {
        String gl = ( ivEarTagFlag ? "!=" : "=" );
        wheres.add( new StringBuffer( "MOS_ETPF " ).append( gl ).append( " '" ).append( escapeSql( ivBigEarTagInfo.ivPrefix ) ).append( "'" ).toString() );
      }

      if( ivBigEarTagInfo.ivEarTag == -1 )
      {
        String gl = ( ivEarTagFlag ? "!=" : "=" );
        wheres.add( new StringBuffer( "MOS_EARTAG " ).append( gl ).append( " \"\"" ).toString() );
      }
      else if( ivBigEarTagInfo.ivEarTag == -2 )
      {
        String gl = ( ivEarTagFlag ? "=" : "!=" );
        wheres.add( new StringBuffer( "MOS_EARTAG " ).append( gl ).append( " \"\"" ).toString() );
      }
      else if( ivBigEarTagInfo.ivEarTag > 0 )
      {
        if( ivEarTagObergrenze > 0 )
        {
          if( ivEarTagFlag )
          {
            // The inverted range uses < and >, so the two bounds themselves are excluded along
            // with the range.
            wheres.add( new StringBuffer( "( MOS_EARTAG < " ).append( ivBigEarTagInfo.ivEarTag ).append( " OR " )
                                     .append( "MOS_EARTAG" ).append( " > " ).append( ivEarTagObergrenze ).append( " )" ).toString() );

          }
          else
          {
            wheres.add( new StringBuffer( "MOS_EARTAG >= " ).append( ivBigEarTagInfo.ivEarTag ).append( " AND " )
                                     .append( "MOS_EARTAG" ).append( " <= " ).append( ivEarTagObergrenze ).toString() );
          }
        }
        else
        {
          String gl = ( ivEarTagFlag ? "!=" : "=" );
          wheres.add( new StringBuffer( "MOS_EARTAG " ).append( gl ).append( " " ).append( ivBigEarTagInfo.ivEarTag ).toString() );
        }
      }
    }

    if( ivGenotype != null )
    {
      if( ivGenotype.equals( XSObject.TAG_NONE ) )
      {
        String gl = ( ivGenotypeFlag ? "!=" : "=" );
        wheres.add( new StringBuffer( "MOS_LOCUSGENOTYPES " ).append( gl ).append( " \"\"" ).toString() );
      }
      else if( ivGenotype.equals( XSObject.TAG_SET ) )
      {
        String gl = ( ivGenotypeFlag ? "=" : "!=" );
        wheres.add( new StringBuffer( "MOS_LOCUSGENOTYPES " ).append( gl ).append( " \"\"" ).toString() );
      }
      else
      {
        // A concrete genotype cannot be expressed in SQL. The genotype and line columns are
        // requested so that checkAfterIndex can test each row in memory.
        columns.add( "MOS_LOCUSGENOTYPES" );

        // search also with line genotypes:
        columns.add( "MOS_LINEID" );
      }

    }
  }

  /**
   * Are further checks necessary after the database delivered a result?
   *
   * @return true, if further checks necessary
   */
  public boolean afterSelectCheckNecessary()
  {
    if( ivGenotype != null )
    {
      return true;
    }
    return false;
  }



  /**
   * Are further checks necessary after the index delivered a result?
   *
   * @return true, if further checks necessary
   */
  public boolean afterIndexCheckNecessary()
  {
    // With a database, only concrete genotypes need a second pass. Without one, the index covers
    // none of eartag, genotype, owner, end mode or comment, so any of these forces the full mouse
    // check.
    if( DataLayer.USE_DB )
    {
      if( ivGenotype != null && !ivGenotype.equals( XSObject.TAG_NONE ) && !ivGenotype.equals( XSObject.TAG_SET ) )
      {
        return true;
      }
      return false;
    }

    //else
    if( ivBigEarTagInfo != null
        || ivGenotype != null
        || ivOwnerID != 0
        || ivDeathMode != 0
        || ivComment != null
        )
    {
      return true;
    }

    return false;
  }



  /**
   * Test, whether the parameter matches the given mouse or hashmap
   * @param mouseOrHM result of the database or mouse
   * @return true, if ok
   */
  public boolean checkAfterIndex( Object mouseOrHM )
  {
    // A database row arrives as a HashMap with the columns requested in addWheres, and only the
    // genotype is tested on it. A Mouse gets just the checks the index cannot do.
    if( DataLayer.USE_DB && mouseOrHM instanceof HashMap )
    {
      if( ivGenotype != null )
      {
        HashMap hm = (HashMap)mouseOrHM;
        LocusAndAlleles[] lalArr = (LocusAndAlleles[])hm.get( "MOS_LOCUSGENOTYPES" );
        Long lineID = (Long)hm.get( "MOS_LINEID" );
        if( !checkGenotype( lalArr, null, lineID ) )
        {
          return( false );
        }
      }
      return( true );
    }
    else if( mouseOrHM instanceof Mouse )
    {
      Mouse mausi = (Mouse)mouseOrHM;
      if( mausi.existed() )
      {
        if( !checkEarTag( mausi ) )
        {
          return( false );
        }
        if( !checkGenotype( mausi ) )
        {
          return( false );
        }
        if( !checkOwnership( mausi ) )
        {
          return( false );
        }
        if( !checkDeathMode( mausi ) )
        {
          return( false );
        }
        if( !checkComment( mausi ) )
        {
          return( false );
        }

        return( true );
      }
    }

    return( false );
  }


  ////////////// tests for ownership
  /**
   * test the ownership
   * @param mausi mausi
   * @return ok
   */
  private boolean checkOwnership( Mouse mausi )
  {
    if( ivOwnerID == 0l )
    {
      return( true );
    }

    boolean hasit = false;

    // A mouse without an owner array counts as owned, so it matches a positive owner search and is
    // excluded by the inverted one.
    long[] owners = (long[])mausi.get( "MOS_OWNER" );
    if( owners != null )
    {
      for( int i = 0; i < owners.length; i++ )
      {
        if( owners[i] == ivOwnerID )
        {
          hasit = true;
        }
      }
    }
    else
    {
      hasit = true;
    }

    return( iin( hasit, ivOwnerFlag ) );
  }


  ////////////// tests for Before and After birthdays
  /**
   * test before birthday
   * @param mausi mausi
   * @return ok
   */
  private boolean checkBornBefore( Mouse mausi )
  {
    if( ivBeforeDate == null )
    {
      return( true );
    }

    Date d = mausi.getDate( "MOS_BIRTHDAY" );
    if( d == null )
    {
      return( iin( false, ivBeforeFlag ) );
    }
    else
    {
      return( iin( d.getTime() <= ivBeforeDate.getTime(), ivBeforeFlag ) );
    }
  }

  /**
   * test after birthday
   * @param mausi mausi
   * @return ok
   */
  private boolean checkBornAfter( Mouse mausi )
  {
    if( ivAfter == null )
    {
      return( true );
    }

    Date d = mausi.getDate( "MOS_BIRTHDAY" );
    if( d == null )
    {
      return( iin( false, ivAfterFlag ) );
    }
    else
    {
      return( iin( d.getTime() >= ivAfter.getTime(), ivAfterFlag ) );
    }
  }

  /**
   * test before died date
   * @param mausi mausi
   * @return ok
   */
  private boolean checkDiedBefore( Mouse mausi )
  {
    if( ivDiedBeforeDate == null )
    {
      return( true );
    }

    Date d = mausi.getDate( "IDO_END_DATE" );
    if( d == null )
    {
      return( iin( false, ivDiedBeforeFlag ) );
    }
    else
    {
      return( iin( d.getTime() <= ivDiedBeforeDate.getTime(), ivDiedBeforeFlag ) );
    }
  }

  /**
   * test after death date
   * @param mausi mausi
   * @return ok
   */
  private boolean checkDiedAfter( Mouse mausi )
  {
    if( ivDiedAfter == null )
    {
      return( true );
    }

    Date d = mausi.getDate( "IDO_END_DATE" );
    if( d == null )
    {
      return( iin( false, ivDiedAfterFlag ) );
    }
    else
    {
      return( iin( d.getTime() >= ivDiedAfter.getTime(), ivDiedAfterFlag ) );
    }
  }

  //////////// test for sex
  /**
   * test sex of mouse
   * @param mausi mausi
   * @return ok
   */
  private boolean checkSex( Mouse mausi )
  {
    switch( ivSex )
    {
      case -1:
      {
        // Sex -1 in the search means "undefined", which is stored as 0 on the mouse. Search values
        // outside -1 to 2 match every mouse.
        return( iin( mausi.getSex() == 0, ivSexFlag ) );
      }

      case 0:
      {
        return( true );
      }

      case 1:
      {
        return( iin( mausi.getSex() == 1, ivSexFlag ) );
      }

      case 2:
      {
        return( iin( mausi.getSex() == 2, ivSexFlag ) );
      }
    }

    return( true );
  }

  /////////////// test for eartag
  /**
   * test eartag
   * @param mausi mausi
   * @return ok
   */
  private boolean checkEarTag( Mouse mausi )
  {
    if( ivBigEarTagInfo == null )
    {
      return( true );
    }
    
    // A missing eartag is read as 0, which the -1 and -2 modes treat as "no eartag".
    int et = mausi.getInt( "MOS_EARTAG", 0 );
    if( ivBigEarTagInfo.ivEarTag == -2 )
    {
      return( iin( et != 0, ivEarTagFlag ) );
    }
    else if( ivBigEarTagInfo.ivEarTag == -1 )
    {
      return( iin( et == 0, ivEarTagFlag ) );
    }
    else
    {
      if( ivEarTagObergrenze != -1 )
      {
        // Compare with the 'simple' eartag:
        if( ivBigEarTagInfo.ivPrefix != null )
        {
          // A searched prefix must match the prefix of the mouse exactly:
          String mPrefix = mausi.getString( "MOS_ETPF", null );
          if( !ivBigEarTagInfo.ivPrefix.equals( mPrefix ) )
          {
            return( false );
          }
        }
        // In range mode, a searched prefix must equal the mouse's prefix exactly, even when the
        // search is inverted. A prefix mismatch is always a non-match, regardless of ivEarTagFlag.
        return( iin( et >= ivBigEarTagInfo.ivEarTag && et <= ivEarTagObergrenze, ivEarTagFlag ) );
      }
      else
      {
        return( iin( ivBigEarTagInfo.matches( mausi ) , ivEarTagFlag ) );
      }
    }
  }

  /////////////// test for strain
  /**
   * test strain
   * @param mausi mausi
   * @return ok
   */
  private boolean checkStrain( Mouse mausi )
  {
    if( ivStrainID == 0 )
    {
      return( true );
    }

    if( ivStrainID == -1 )
    {
      return( iin( mausi.get( "MOS_STRAIN" ) == null, ivStrainIDFlag ) );
    }
    else
    {
      return( iin( mausi.ofStrain( ivStrainID ), ivStrainIDFlag ) );
    }
  }

  /////////////// test for line
  /**
   * test line
   * @param mausi mausi
   * @return ok
   */
  private boolean checkLine( Mouse mausi )
  {
    if( ivLineID == 0 )
    {
      return( true );
    }

    if( ivLineID == -1 )
    {
      return( iin( mausi.get( "MOS_LINEID" ) == null, ivLineIDFlag ) );
    }
    else
    {
      return( iin( mausi.ofLine( ivLineID ), ivLineIDFlag ) );
    }
  }

  /////////////// test for genotypes
  /**
   * test genotype
   * @param mausi mausi
   * @return ok
   */
  private boolean checkGenotype( Mouse mausi )
  {
    if( ivGenotype == null )
    {
      return( true );
    }

    LocusAndAlleles[] lalArr = (LocusAndAlleles[])mausi.get( "MOS_LOCUSGENOTYPES" );
    return checkGenotype( lalArr, mausi, null );
  }


  /////////////// Housekeeping:

  /**
   * Check genotype. If the given array is not null, it is simpler
   * @param lalArr lal array of mouse or null, if not available
   * @param mausi mausi or null
   * @param lineid id of line of mouse, if mausi is not available
   * @return true, if ok
   */
  private boolean checkGenotype( LocusAndAlleles[] lalArr, Mouse mausi, Long lineid )
  {
    // Precondition: ivGenotype is non-null here; callers check it first. For any value other than
    // TAG_NONE or TAG_SET, ivLocusAndAlleles must already have been filled by prepareForSearch,
    // otherwise the loops below throw.
    if( ivGenotype.equals( XSObject.TAG_NONE ) )
    {
      return( iin( lalArr == null, ivGenotypeFlag ) );
    }
    else if( ivGenotype.equals( XSObject.TAG_SET ) )
    {
      return( iin( lalArr != null, ivGenotypeFlag ) );
    }
    else
    {
      // A mouse with no genotype array can still match, but only through searched loci that have
      // no alleles. Those are resolved against the line, so if every searched locus carries
      // alleles the result is a non-match before inversion.
      if( lalArr == null )
      {
        // Without genotypes of the mouse, only searched loci without alleles
        // (to be looked up in the line) can match:
        boolean frfrSuche = false;
        for( int i = 0; i < ivLocusAndAlleles.length; i++ )
        {
          if( ivLocusAndAlleles[i].ivAllele == null )
          {
            frfrSuche = true;
          }
        }
        if( !frfrSuche )
        {
          return iin( false, ivGenotypeFlag );
        }
      }
      // Every searched locus must match; the first miss ends the check as a non-match, and the
      // invert flag is applied once to the overall result, not per locus.
      for( int i = 0; i < ivLocusAndAlleles.length; i++ )
      {
        if( !checkSingleGenotype( ivLocusAndAlleles[i], lalArr, mausi, lineid ) )
        {
          return iin( false, ivGenotypeFlag );
        }
      }
      return iin( true, ivGenotypeFlag );
    }
  }


  /**
   * Check, whether a single genotype is found in an array
   * @param aktSearchGT the searched array
   * @param mausArray the array in the mouse
   * @param mouse mouse or null, if an array is given
   * @param lineid id of line of mouse, if mausi is not available
   * @return true, if so
   */
  private boolean checkSingleGenotype( LocusAndAlleles aktSearchGT, LocusAndAlleles[] mausArray, Mouse mouse, Long lineid  )
  {
    // It might be the locus genotype is not set. Then look into the line of the mouse, if this allele is set there.
    if( aktSearchGT.ivAllele == null )
    {
      // A locus searched without alleles matches only if the mouse's line lists that locus and the
      // mouse itself has no entry for it. In other words, the genotype comes from the line, not
      // from the mouse.
      Line line = null;
      if( mouse != null )
      {
        line = mouse.getLine();
      }
      else
      {
        // Without a mouse object the line is fetched by the lineid from the database row. A null
        // lineid means the mouse has no line; MOS_LINEID is requested as a column by addWheres.
        if( lineid != null )
        {
          line = (Line)ObjectStore.getObjectDeadOrAlive( 7, lineid.longValue(), ivGroup, null, false );
        }
      }
      if( line != null )
      {
        LocusAndAlleles[] lv = (LocusAndAlleles[])line.get( "LIN_LOCIALLELES" );
        if( lv != null )
        {
          for( int i = 0; i < lv.length; i++ )
          {
            if( lv[i].ivLocusID == aktSearchGT.ivLocusID )
            {
              boolean genotypeMissing = true;
              // Check, whether the mouse has a genotype:
              if( mausArray != null )
              {
                for( int j = 0; j < mausArray.length && genotypeMissing; j++ )
                {
                  if( mausArray[j].ivLocusID == aktSearchGT.ivLocusID )
                  {
                    genotypeMissing = false;
                  }
                }
              }
              // True only when the line has the locus and the mouse has no own entry for it; an
              // own entry of the mouse means this locus is not taken from the line.
              return( genotypeMissing );
            }
          }
          // Unfortunately, we have not found the allel in the line:
          return( false );
        }
      }
      // there's no line or the line has no locus alleles
      return( false );
    }
    // The allele is set in the searched genotype:
    else
    {
      if( mausArray == null )
      {
        return( false );
      }
      for( int i = 0; i < mausArray.length; i++ )
      {
        // Only the first entry of the mouse for this locus is considered; a later entry with the
        // same locus is never reached.
        if( mausArray[i].ivLocusID == aktSearchGT.ivLocusID )
        {
          // The allele counts must be equal. Each searched allele then consumes one equal allele
          // of the mouse, so duplicates are counted: searching "a","a" does not match a mouse with
          // "a","b".
          if( mausArray[i].ivAllele != null
              && mausArray[i].ivAllele.length == aktSearchGT.ivAllele.length
            )
          {
            // The mouse's allele array is copied so that clearing found entries does not alter the
            // stored genotype.
            String[] tarr = new String[mausArray[i].ivAllele.length];
            for( int j = 0; j < tarr.length; j++ )
            {
              tarr[j] = mausArray[i].ivAllele[j];
            }

            for( int j = 0; j < aktSearchGT.ivAllele.length; j++ )
            {
              if( !isAllelContainedAndClearIfFound( tarr, aktSearchGT.ivAllele[j] ) )
              {
                return( false );
              }
            } // inner for

            return( true );
          }
          else
          {
            return( false );
          }
        }
      } // aeussere for
    } // if( aktSearchGT.ivAllele == null )

    return( false );
  }

  /**
   * Checks for an array, whether aliele is contained.
   * @param arr arr
   * @param allel allel
   * @return true, if so. Then it makes the entry in arr to null again
   *               because it can be found only once in arr
   */
  private static boolean isAllelContainedAndClearIfFound( String[] arr, String allel )
  {
    // A matched entry is set to null so that it cannot satisfy a second equal allele; a null array
    // never matches.
    if( arr != null )
    {
      for( int i = 0; i < arr.length; i++ )
      {
        if( arr[ i ] != null )
        {
          if( arr[i].equals( allel ) )
          {
            arr[i] = null;
            return( true );
          }
        } // cleared entry
      } // for
      return( false );
    }
    else
    {
      return( false );
    }
  }



  ////////////// tests for comment
  /**
   * test comment
   * @param mausi mausi
   * @return ok
   */
  private boolean checkComment( Mouse mausi )
  {
    if( ivComment == null )
    {
      return( true );
    }

    // For "none" and "set", a null comment means "no comment". An empty but non-null string would
    // count as set here.
    final String comment = mausi.getString( "MOS_COMMENT" );
    if( ivComment.equals( "none" ) )
    {
      return( iin( comment == null, ivCommentFlag ) );
    }
    else if( ivComment.equals( "set" ) )
    {
      return( iin( comment != null, ivCommentFlag ) );
    }
    else
    {
      if( comment == null )
      {
        return( iin( false, ivCommentFlag ) );
      }
      else
      {
        // Only the mouse's comment is lowercased, so an ivComment containing uppercase letters
        // never matches here.
        return( iin( comment.toLowerCase().indexOf( ivComment ) != -1, ivCommentFlag ) );
      }
    }
  }


  ////////////// tests for experiments
  /**
   * test experiment
   * @param mausi mausi
   * @return ok
   */
  private boolean checkExperiment( Mouse mausi )
  {
    if( ivExperimentID == 0 )
    {
      return( true );
    }

    boolean hat = false;

    Vector v = (Vector)mausi.get( "MOS_MRESULTS" );
    if( v != null )
    {
      final Iterator iterator = v.iterator();
      while( !hat && iterator.hasNext() )
      {
        final MResult object = (MResult)iterator.next();
        if( object.getExperimentID() == ivExperimentID )
        {
          hat = true;
        }
      }
    }

    return( iin( hat, ivExperimentFlag ) );
  }



  ////////////// tests for death modes
  /**
   * test death mode
   * @param mausi mausi
   * @return ok
   */
  private boolean checkDeathMode( Mouse mausi )
  {
    if( ivDeathMode == 0 )
    {
      return( true );
    }

    return( iin( mausi.getInt( "MOS_ENDMODE", 0 ) == ivDeathMode, ivDeathFlag ) );
  }



  /**
   * Inverts the result, if requested
   * @param orig orig
   * @param inverter inverter
   * @return inverter ? !orig : orig;
   */
  private boolean iin( boolean orig, boolean inverter )
  {
    // Central negation for all "not" flags; every criterion passes its raw result through here.
    return( inverter ? !orig : orig );
  }



  //////////////// INDEX TESTS


  ////////////// INDEX tests for Before and After birthdays
  /**
   * INDEX test before birthday
   * @param index index
   * @return ok
   */
  private boolean checkINDBornBefore( String index )
  {
    if( ivBeforeDate == null )
    {
      return( true );
    }

    if( ivBeforeDays == Integer.MIN_VALUE )
    {
      // The date is turned into whole days since the epoch, the unit of the index columns, and
      // cached on first use. For example, 86400000 ms gives day 1. Integer.MIN_VALUE marks "not
      // computed yet", so a cached date must not be changed afterwards without resetting this
      // field.
      ivBeforeDays = (int)( ivBeforeDate.getTime() / 86400000L );
    }

    // A missing or unreadable birthday yields Integer.MIN_VALUE. That counts as a non-match, which
    // the invert flag turns into a match.
    int bd = ZeileAbstr.getInt( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getBirthdayCol(), Integer.MIN_VALUE );
    if( bd == Integer.MIN_VALUE )
    {
      return( iin( false, ivBeforeFlag ) );
    }
    else
    {
      return( iin( bd <= ivBeforeDays, ivBeforeFlag ) );
    }
  }

  /**
   * INDEX test after birthday
   * @param index index
   * @return ok
   */
  private boolean checkINDBornAfter( String index )
  {
    if( ivAfter == null )
    {
      return( true );
    }

    if( ivAfterDays == Integer.MIN_VALUE )
    {
      ivAfterDays = (int)( ivAfter.getTime() / 86400000L );
    }

    int bd = ZeileAbstr.getInt( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getBirthdayCol(), Integer.MIN_VALUE );
    if( bd == Integer.MIN_VALUE )
    {
      return( iin( false, ivAfterFlag ) );
    }
    else
    {
      return( iin( bd >= ivAfterDays, ivAfterFlag ) );
    }
  }




  /**
   * INDEX test before death date
   * @param index index
   * @return ok
   */
  private boolean checkINDDiedBefore( String index )
  {
    if( ivDiedBeforeDate == null )
    {
      return( true );
    }

    if( ivDiedBeforeDays == Integer.MIN_VALUE )
    {
      ivDiedBeforeDays = (int)( ivDiedBeforeDate.getTime() / 86400000L );
    }

    int bd = ZeileAbstr.getInt( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getEndCol(), Integer.MIN_VALUE );
    if( bd == Integer.MIN_VALUE )
    {
      return( iin( false, ivDiedBeforeFlag ) );
    }
    else
    {
      return( iin( bd <= ivDiedBeforeDays, ivDiedBeforeFlag ) );
    }
  }

  /**
   * INDEX test after death date
   * @param index index
   * @return ok
   */
  private boolean checkINDDiedAfter( String index )
  {
    if( ivDiedAfter == null )
    {
      return( true );
    }

    if( ivDiedAfterDays == Integer.MIN_VALUE )
    {
      ivDiedAfterDays = (int)( ivDiedAfter.getTime() / 86400000L );
    }

    int bd = ZeileAbstr.getInt( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getEndCol(), Integer.MIN_VALUE );
    if( bd == Integer.MIN_VALUE )
    {
      return( iin( false, ivDiedAfterFlag ) );
    }
    else
    {
      return( iin( bd >= ivDiedAfterDays, ivDiedAfterFlag ) );
    }
  }


  //////////// test for sex
  /**
   * test sex of mouse
   * @param index index
   * @return ok
   */
  private boolean checkINDSex( String index )
  {
    switch( ivSex )
    {
      case -1:
      {
        // The index sex column defaults to 0 when missing, the same value the mouse check uses for
        // undefined sex.
        return( iin( ZeileAbstr.getInt( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getSexCol(), 0 ) == 0, ivSexFlag ) );
      }

      case 0:
      {
        return( true );
      }

      case 1:
      {
        return( iin( ZeileAbstr.getInt( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getSexCol(), 0 ) == 1, ivSexFlag ) );
      }

      case 2:
      {
        return( iin( ZeileAbstr.getInt( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getSexCol(), 0 ) == 2, ivSexFlag ) );
      }
    }

    return( true );
  }


  /////////////// test for strain
  /**
   * test strain
   * @param index index
   * @return ok
   */
  private boolean checkINDStrain( String index )
  {
    if( ivStrainID == 0 )
    {
      return( true );
    }

    // The strain column is a "|"-separated list of ids. The four cached patterns cover a single
    // id, first, last and middle position. For id 5 they are "5", "5|", "|5" and "|5|", so "15|25"
    // does not match but "3|5" does.
    String cont = ZeileAbstr.getStringNONEmpty( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getStrainsCol(), null );
    if( ivStrainID == -1 )
    {
      return( iin( cont == null, ivStrainIDFlag ) );
    }
    else
    {
      // The patterns are built once, on the first index check, from ivStrainID. Changing
      // ivStrainID afterwards without clearing ivStrainString would keep the old patterns.
      if( ivStrainString == null )
      {
        ivStrainString  = new StringBuffer( String.valueOf( ivStrainID ) ).toString();
        ivStrainVString = new StringBuffer( String.valueOf( ivStrainID ) ).append( "|" ).toString();
        ivStrainMString = new StringBuffer( "|" ).append( ivStrainID ).append( "|" ).toString();
        ivStrainHString = new StringBuffer( "|" ).append( ivStrainID ).toString();
      }
      boolean res = false;

      if( cont != null )
      {
        res =    cont.equals( ivStrainString )
              || cont.startsWith( ivStrainVString )
              || cont.endsWith( ivStrainHString )
              || cont.contains( ivStrainMString )
              ;
      }
      return( iin( res, ivStrainIDFlag ) );
    }
  }

  /////////////// test for line
  /**
   * test line
   * @param index index
   * @return ok
   */
  private boolean checkINDLine( String index )
  {
    if( ivLineID == 0 )
    {
      return( true );
    }

    String cont = ZeileAbstr.getStringNONEmpty( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getLineCol(), null );
    if( ivLineID == -1 )
    {
      return( iin( cont == null, ivLineIDFlag ) );
    }
    else
    {
      if( ivLineString == null )
      {
        ivLineString = new StringBuffer( String.valueOf( ivLineID ) ).toString();
      }
      // The line column holds a single id, so exact string equality is required. An empty column
      // yields null and never equals the id.
      boolean res = ivLineString.equals( cont );
      return( iin( res, ivLineIDFlag ) );
    }
  }

  /////////////// test for experiments
  /**
   * test exepriment
   * @param index index
   * @return ok
   */
  private boolean checkINDExperiment( String index )
  {
    if( ivExperimentID == 0 )
    {
      return( true );
    }

    String cont = ZeileAbstr.getStringNONEmpty( index, IntermediaerHelfer.getIndexSeparator(), IntermediaerHelfer.getResultsCol(), null );
    // Same list matching as for strains, applied to experiment ids in the results column. Unlike
    // the strain check, -1 has no special meaning here and is matched like an ordinary id.
    if( ivExpString == null )
    {
      ivExpString    = new StringBuffer( String.valueOf( ivExperimentID ) ).toString();
      ivExpVString   = new StringBuffer( String.valueOf( ivExperimentID ) ).append( "|" ).toString();
      ivExpMString   = new StringBuffer( "|" ).append( ivExperimentID ).append( "|" ).toString();
      ivExpHString = new StringBuffer( "|" ).append( ivExperimentID ).toString();
    }
    boolean res = false;

    if( cont != null )
    {
      res =    cont.equals( ivExpString )
            || cont.startsWith( ivExpVString )
            || cont.endsWith( ivExpHString )
            || cont.contains( ivExpMString )
            ;
    }
    return( iin( res, ivExperimentFlag ) );
  }
  
  /////////////////////////////////////////////////////////////////////////////
  //
  //   O B J E C T  I N T E R F A C E
  //
  /////////////////////////////////////////////////////////////////////////////

  /**
   * Type of the searched objects
   * @return Objecttype
   */
  public int getType()
  {
    // Object type 1 is the type this search targets; the same numeric scheme names line 7 and
    // strain 8 elsewhere in this class.
    return 1;
  }


  /**
   * Searchgroup
   * @return group
   */
  public String getGroup()
  {
    return ivGroup;
  }


  /**
   * Search mice object cluster
   * @return true, if all objects should be searched regardless of their state
   */
  public boolean wantsAllObjects()
  {
    if(    ivMode == XSObject.MODE_ALL 
        || ivMode == XSObject.MODE_ALL_CNT
        )
    {
      return true;
    }

    //else
    return false;
  }



  /**
   * Search mice object cluster
   * @return true, if only living mice should be searched
   */
  public boolean wantsOnlyActualObjects()
  {
    if(    ivMode == XSObject.MODE_ACTUAL 
        || ivMode == XSObject.MODE_ACTUAL_CNT
        ) 
    {
      return true;
    }

    //else
    return false;
  }


  /**
   * Search mice object cluster
   * @return true, if only dead mice should be searched
   */
  public boolean wantsOnlyDeadObjects()
  {
    if(    ivMode == XSObject.MODE_DEAD 
        || ivMode == XSObject.MODE_DEAD_CNT
        ) 
    {
      return true;
    }

    //else
    return false;
  }


  /**
   * Is only a count requested?
   *
   * @return true, if only count request
   */
  public boolean wantsOnlyCount()
  {
    if(    ivMode == XSObject.MODE_ALL_CNT
        || ivMode == XSObject.MODE_ACTUAL_CNT
        || ivMode == XSObject.MODE_DEAD_CNT
      )
    {
      return true;
    }

    //else
    return false;
  }




  /**
   * Do we want that object?
   * @param ido Objekt
   * @return true, if yes
   */
  public boolean includeObject( IDObject ido )
  {
    // Objects of any other type are never included.
    if( !( ido instanceof Mouse ) )
    {
      return false;
    }

    return checkMouse( (Mouse)ido );
  }
}
