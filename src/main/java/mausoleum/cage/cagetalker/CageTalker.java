/*
 * Builds XML cage cards for the CageTalker integration and tracks which CageTalker IDs are in use.
 * A static initializer reads the mode, user quota and expiry day, from local config on a server or
 * by request on a client. After a commit, handleAfterCommand updates the shared ID set for each
 * changed cage and collects the affected cages. Each collected cage is rendered through getCard,
 * as a mating or a stock card, into a timestamp-named XML file. All text comes from templates
 * whose placeholders are replaced one by one, and the rendering methods share static buffers that
 * must be cleared before each use.
 */
package mausoleum.cage.cagetalker;

import static de.mellerel.netobjects.tools.StringHelper.gSub;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.objectstore.actions.OAGetConfigValue;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;
import de.mellerel.netobjects.util.MyDate;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.printing.util.Wurf;
import mausoleum.strain.Strain;
import mausoleum.visit.Visit;

/**
 * Diese Klasse stellt gewisse f&uuml;r die Anbindung von CageTalker notwendige
 * Methoden bereit.
 */
public class CageTalker
{

    /**
     * Card templates are read once when the class loads; editing the files under this directory
     * takes effect only after a restart.
     */
    private static final String DIR              = "data/config/cagetalker/";
    private static final String STOCK_CARD_TEMPLATE = FileManager.getStringFromFile( DIR + "stockCard.txt" );
    private static final String BREEDING_CARD_TEMPLATE = FileManager.getStringFromFile( DIR + "breedingCard.txt" );
    private static final String ANIMAL_TEMPLATE = FileManager.getStringFromFile( DIR + "animal.txt" );
    private static final String MALE_ANIMAL_TEMPLATE = FileManager.getStringFromFile( DIR + "maleAnimal.txt" );
    private static final String FEMALE_ANIMAL_TEMPLATE = FileManager.getStringFromFile( DIR + "femaleAnimal.txt" );
    private static final String LITTER_TEMPLATE = FileManager.getStringFromFile( DIR + "litter.txt" );
    private static final String PUP_TEMPLATE = FileManager.getStringFromFile( DIR + "pup.txt" );


    /**
     * Besides standing for an unknown sex, this empty string is the fill value for every
     * placeholder that has no data.
     */
    private static final String NOSEX = "";
    private static final String MALE = "Male";
    private static final String FEMALE = "Female";

    /**
     * Undefinierter Basis-Zustand: relevante Konfig. fehlt (oder noch nicht eingelesen)
     */
    private static final int CAGE_TALKER_UNDEFINED = -1;
    /**
     * CageTalker nicht verwenden.
     */
    private static final int CAGE_TALKER_NIX = 0;
    /**
     * Klartext-XML.
     */
    private static final int CAGE_TALKER_STD_1 = 1;


    /**
     * zur &Uuml;berpr&uuml;fung, ob ein Modus erlaubt ist: in diesem Array alle
     * erlaubten TALKER-Modi erfassen.
     */
    private static final int[] ALLOWED_MODI = { CAGE_TALKER_STD_1 };
    /**
     * Every CageTalker ID currently taken by an active cage; its size is compared with the quota
     * in isLimitExceeded.
     */
    private static final HashSet USED_CAGETALKER_IDS = new HashSet();

    private static final String[] MTGT_ARR = new String[ 7 * 2 ];
    private static final TreeSet STOCK_STRAINS_TREESET = new TreeSet();
    /**
     * Shared scratch buffers and collectors. They are only touched inside synchronized static
     * methods, so calls on the class lock are serialized, and each user resets them before
     * filling.
     */
    private static final StringBuilder STOCK_MICE_SB = new StringBuilder();
    private static final StringBuilder PUP_SB = new StringBuilder();
    private static final StringBuilder LITTER_SB = new StringBuilder();
    private static final StringBuilder DATE_SB = new StringBuilder();
    private static final StringBuilder DATE_TIME_SB = new StringBuilder();
    private static final Vector MALES_SAMMLER = new Vector();
    private static final Vector FEMALES_SAMMLER = new Vector();
    private static final Vector CAGE_SAMMLER = new Vector();


    /**
     * Starts as UNDEFINED and is overwritten by the static initializer, which always assigns
     * either the parsed mode or CAGE_TALKER_NIX.
     */
    public static int cvCageTalker = CAGE_TALKER_UNDEFINED;
    /**
     * z.B. auf 100 User beschr&auml;nkt
     */
    private static int cvKontingent = -1;

    /**
     * Tag-Index im Modulo-86400000-Sinne, d.h. +1/-1 w&/uuml;rden bei Mitternacht
     * GMT den Tag wechseln.
     */
    private static int cvMaxDate = Integer.MIN_VALUE + 64;

    /**
     * Target directory for generated card files; set only on a server whose config file is
     * non-blank.
     */
    private static String cvXMLDirName = null;

    /**
     * The expiry sentinel Integer.MIN_VALUE + 64 used here and in useCageTalker means that no
     * expiry day was configured.
     */
    static
    {
        String lvRes = null; // z.B. 1|100|20432 -> Modus-Nr.|max. Anz. User|gueltig
        // bis (Tag-Index)
        
        if ( ProcessDefinition.isServer() )
        {
            cvXMLDirName = FileManager.getStringFromFile( "data/cagetalkerdir.txt" );
            if ( cvXMLDirName != null && cvXMLDirName.trim().length() != 0 )
            {
                // Backslashes become forward slashes so the path joined with "/" in
                // handleCagesToUpdate stays uniform.
                cvXMLDirName = gSub( cvXMLDirName, "\\", "/", true ).trim();
                lvRes = MCLK.getDefinedVal( "CAGTALK:" );
            }
            else
            {
                // Without a target directory the CageTalker setting is dropped, so a server with
                // no directory config falls back to CAGE_TALKER_NIX below.
                MCLK.removeDefinedVal( "CAGTALK:" );
            }
            
        }
        else if ( ProcessDefinition.isClient() )
        {
            // A client asks the server for the same "CAGTALK:" value instead of reading it
            // locally, so both sides parse the same string.
            lvRes = (String)RequestManager.createSendAndGetObjectIfFinished( (byte) 71,
                                                                           "CAGTALK:",
                                                                           null,
                                                                           OAGetConfigValue.MARK_MCLK_STRING );
        }

        if ( lvRes != null )
        {
            final Zeile z = new Zeile( lvRes, '|' );
            // Missing fields fall back to defaults. For "1" alone the mode is 1, the quota -1 (no
            // limit) and the expiry the no-expiry sentinel.
            cvCageTalker = z.getInt( 0, 0 ); // Server UND Client muessen Zahl liefern (also 0-Default)
            cvKontingent = z.getInt( 1, -1 );
            cvMaxDate = z.getInt( 2, Integer.MIN_VALUE + 64 );
        }
        else
        {
            // No config at all disables CageTalker.
            cvCageTalker = CAGE_TALKER_NIX;
        }
    }

    /**
     * Soll CageTalker systemweit verwendet werden?
     */
    public static boolean useCageTalker()
    {
        // Whole milliseconds divided by 86400000 give the day count since the epoch in UTC. With
        // cvMaxDate 20432 the feature is on while that count is 20431 or less and off from 20432.
        // The sentinel skips the check.
        if ( (cvCageTalker != CAGE_TALKER_NIX)
             && ((cvMaxDate == Integer.MIN_VALUE + 64)
                 || (System.currentTimeMillis() / 86400000L < cvMaxDate)) )
        {
            return true;
        }
        return false;
    }

    /**
     * True only for a positive quota; the -1 default and an explicit 0 both mean no limit check.
     */
    public static boolean limitCheckWanted()
    {
        if ( cvKontingent > 0 )
        {
            return true;
        }
        return false;
    }

    /**
     * Soll CageTalker verwendet werden und Kontingent ueberschritten?
     */
    public static boolean isLimitExceeded()
    {
        // With quota 100 and exactly 100 IDs in use the limit counts as exceeded, so a caller
        // cannot take the 101st ID.
        if ( useCageTalker() && cvKontingent != -1 )
        {
            if ( USED_CAGETALKER_IDS.size() >= cvKontingent )
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Like its siblings below, this does nothing while CageTalker is off or with a null ID, so the
     * set only changes while the feature is active.
     */
    public static void addUsedCagetalkerID( String pWert )
    {
        if ( useCageTalker() )
        {
            if ( pWert != null )
            {
                USED_CAGETALKER_IDS.add( pWert );
            }
        }
    }

    public static void removeUsedCagetalkerID( String pWert )
    {
        if ( useCageTalker() )
        {
            if ( pWert != null )
            {
                USED_CAGETALKER_IDS.remove( pWert );
            }
        }
    }

    /**
     * Returns false whenever CageTalker is off, even if the set still holds the ID.
     */
    public static boolean isCageTalkerIdTaken( String pWert )
    {
        if ( useCageTalker() )
        {
            if ( pWert != null )
            {
                return USED_CAGETALKER_IDS.contains( pWert );
            }
        }
        return false;	
    }
    
    

    /**
     * Macht die Aufgaben, die nach einem Commit notwendig werden k&ouml;nnen.
     */
    public static synchronized void handleAfterCommand( Hashtable pObjectBag )
    {
        // The collector is cleared first and again at the end, so a call that failed earlier
        // cannot leave stale cages behind. Synchronization keeps two commits from sharing it.
        CAGE_SAMMLER.clear();

        final Iterator lvIterator = pObjectBag.values().iterator();
        IDObject ido;
        Cage lvCage;
        while ( lvIterator.hasNext() )
        {
            ido = (IDObject)lvIterator.next();
            if ( ido instanceof Cage )
            {
                lvCage = (Cage)ido;
                // Only cages that have a CageTalker ID get a card, and contains avoids writing the
                // same card twice when the cage and its mice are all in the bag.
                if ( lvCage.get( "CAG_CTID" ) != null )
                {
                    if ( !CAGE_SAMMLER.contains( lvCage ) )
                        CAGE_SAMMLER.add( lvCage );
                }
                // Called for every cage in the bag, with or without an ID, because removing an ID
                // must also release its entry in the used set.
                updateCageTalkerBeforeCommit( lvCage ); 
            }
            else if ( ido instanceof Mouse )
            {
                final Mouse lvMouse = (Mouse)ido;
                // A changed mouse changes the card of the cage it is in now, so that cage is
                // queued even if the cage object itself was not modified.
                final Cage c = lvMouse.getActCage();
                if ( c != null )
                {
                    if ( c.get( "CAG_CTID" ) != null )
                    {
                        if ( !CAGE_SAMMLER.contains( c ) )
                            CAGE_SAMMLER.add( c );
                    }
                }
            }
        }

        if ( !CAGE_SAMMLER.isEmpty() )
            handleCagesToUpdate( CAGE_SAMMLER );

        CAGE_SAMMLER.clear();
    }

    /**
     * Macht das Ersetzen, Speichern usw. Alle &uuml;bergebenen SKZ sollen wohl
     * eine g&uuml;ltige Zuordnung zu einem CageTalker-Eintrag haben.
     */
    private static void handleCagesToUpdate( Vector pCages )
    {
        // Each card is logged and then saved as UTF-8 under a name built from
        // MilliSpender.getMillis(). The directory is prepared before every write, so it is
        // recreated if it was deleted in between.
        if ( pCages != null )
        {
            final Iterator lvIterator = pCages.iterator();
            while ( lvIterator.hasNext() )
            {
                final Cage lvCage = (Cage)lvIterator.next();
                if ( lvCage.get( "CAG_CTID" ) != null )
                {
                    final String lvCard = getCard( lvCage );
                    FileManager.prepareDirs( cvXMLDirName );
                    final String lvName = new StringBuffer( String.valueOf( cvXMLDirName ) ).append( "/" ).append(
                                    MilliSpender.getMillis() ).append( ".xml" ).toString();
                    final String lvLogMsg = new StringBuffer( "Prepared card:\n" ).append(
                                    "------------------\n" ).append( lvCard ).toString();
                    
                    Log.log( lvLogMsg, CageTalker.class );
                    
                    FileManager.saveUTF8StringToFile( lvName, lvCard );
                }
            }
        }
    }

    /**
     * Pr&uuml;ft noch einmal, ob sich eine CageTalker-Zuordnung gelohnt hat
     * bzw. aktualisiert werden muss, etc.
     */
    private static void updateCageTalkerBeforeCommit( Cage pCage )
    {
        // Nothing changes while CageTalker is off. A cage counts as active when its end date is
        // null, read once from the stored values and once after the commit.
        if ( useCageTalker() )
        {
            // ivProperties holds the stored (old) values and ivPropertyMask the pending changes:
            // a key absent from the mask is unchanged, a NULLObject in it is cleared. get reads
            // the mask first and then the stored values, so it gives the values after the commit
            // and a cleared ID is seen as a removal.
            final Object lvPropertyValue = getRealValue( "CAG_CTID", pCage.ivProperties ); // alter
            // Wert
            final Object lvMaskValue = pCage.get( "CAG_CTID" ); // neuer
            // Wert
            final boolean lvBeforeInAct = (getRealValue( "IDO_END_DATE", pCage.ivProperties ) == null);
            final boolean lvAfterInAct = (pCage.get( "IDO_END_DATE" ) == null);

            // Cases, old to new ID. Null to set: lock only if the cage was active before and
            // after. Set to null: unlock under the same condition. Different IDs: swap regardless
            // of activity. Same ID: remove when the cage is ended, add when it is reopened.
            if ( lvPropertyValue != null || lvMaskValue != null )
            {
                if ( lvPropertyValue != null && lvMaskValue == null )
                {
                    // Lock loeschen (auch wenn inAct?)
                    if ( lvBeforeInAct && lvAfterInAct )
                        USED_CAGETALKER_IDS.remove( lvPropertyValue );
                }
                else if ( lvPropertyValue == null && lvMaskValue != null )
                {
                    if ( lvBeforeInAct && lvAfterInAct )
                        USED_CAGETALKER_IDS.add( lvMaskValue );
                }
                else if ( lvPropertyValue != null && lvMaskValue != null )
                {
                    if ( !lvPropertyValue.equals( lvMaskValue ) )
                    {
                        // IDs gewechselt -> alt: removeLock
                        USED_CAGETALKER_IDS.remove( lvPropertyValue );
                        // -> neu: lock
                        USED_CAGETALKER_IDS.add( lvMaskValue );
                    }
                    else
                    // Wert gleich
                    {
                        // Example: ID "A" unchanged while the end date goes from null to a date,
                        // so "A" is freed. Clearing the end date again locks it once more.
                        if ( lvBeforeInAct && !lvAfterInAct )
                        {
                            USED_CAGETALKER_IDS.remove( lvPropertyValue );
                        }
                        else if ( !lvBeforeInAct && lvAfterInAct )
                        {
                            USED_CAGETALKER_IDS.add( lvMaskValue );
                        }
                    }
                }

            }
        }
    }

    private static String getCard( Cage pCage )
    {
        // A mating cage gets the breeding card with parents and litters; any other cage gets the
        // stock card listing its current mice.
        if ( pCage.isMatingCage() )
        {
            return getMatingCard( pCage );
        }
        return getStockCard( pCage );
    }

    private static String getMatingCard( Cage pCage )
    {
        return fillMatingCage( pCage, BREEDING_CARD_TEMPLATE, MALE_ANIMAL_TEMPLATE,
                        FEMALE_ANIMAL_TEMPLATE, LITTER_TEMPLATE, PUP_TEMPLATE );
    }

    private static String getStockCard( Cage pCage )
    {
        return fillStockCage( pCage, STOCK_CARD_TEMPLATE, ANIMAL_TEMPLATE );
    }

    private static String gsubAllg( Cage pCage, String pRes )
    {
        String lvRes = pRes;

        // Placeholders shared by both card types. A missing CageTalker ID becomes an empty string,
        // and the current time fills _CURR_TIME_ via getDateTime.
        lvRes = gSub( lvRes, "_CAGE_CARD_ID_", pCage.getString( "CAG_CTID", NOSEX ) );

        lvRes = gSub( lvRes, "_CAGE_ID_", pCage.getLongID().toString() );
        lvRes = gSub( lvRes, "_CAGE_NUMBER_", pCage.getNumber() );
        lvRes = gSub( lvRes, "_CURR_TIME_", getDateTime( null, System.currentTimeMillis() ) );
        // Passing -1 as millis only matters when the start date is null: getDateTime then converts
        // -1 millis, since it has no null branch like getDate.
        lvRes = gSub( lvRes, "_CAGE_START_", getDateTime( pCage.getDate( "IDO_START_DATE" ), -1 ) );
        lvRes = gSub( lvRes, "_GROUP_", pCage.getGroup() );
        lvRes = gSub( lvRes, "_SLOT_", pCage.getRackPosNameForCageTalker() );
        lvRes = gSub( lvRes, "_PROJECT_", pCage.getLicenseString( null ) );
        lvRes = gSub( lvRes, "_WORKERS_", pCage.getOwnerStringOnlySingleNamePreferred() );
        lvRes = gSub( lvRes, "_RACK_", pCage.getRackName() );

        return lvRes;
    }

    private static synchronized String fillMatingCage( Cage pCage, String pStallKarte,
                    String pVatertierVorlage,
                    String pMuttertierVorlage,
                    String pWurfVorlage,
                    String pMaeuseVorlage )
    {
        String lvRes = pStallKarte;

        lvRes = gsubAllg( pCage, lvRes );
        // collectWuerfeForPrinters fills these two collectors with the parents as a side effect
        // and returns the litters, so they must be cleared right before the call.
        MALES_SAMMLER.clear();
        FEMALES_SAMMLER.clear();
        final Vector lvWuerfe = Wurf.collectWuerfeForPrinters( pCage, MALES_SAMMLER,
                                                         FEMALES_SAMMLER, false, 100, 200, null,
                                                         false, false, false, false, true, false,
                                                         false, false, false, true );

        // STOCK_MICE_SB is reused three times: male entries, then female entries, then the joined
        // strain names, with a reset after each gSub.
        STOCK_MICE_SB.setLength( 0 ); // fuer Tieres Saetze
        STOCK_STRAINS_TREESET.clear();
        handleMouseVector( pCage, MALES_SAMMLER, pVatertierVorlage, STOCK_STRAINS_TREESET );
        lvRes = gSub( lvRes, "_MALE_ANIMALS_", STOCK_MICE_SB.toString() );
        STOCK_MICE_SB.setLength( 0 );
        // The strain set is not cleared between the sexes, so _STRAIN_ lists the union of both
        // parents' strains, sorted and without duplicates.
        handleMouseVector( pCage, FEMALES_SAMMLER, pMuttertierVorlage, STOCK_STRAINS_TREESET );
        lvRes = gSub( lvRes, "_FEMALE_ANIMALS_", STOCK_MICE_SB.toString() );
        STOCK_MICE_SB.setLength( 0 );
        final Iterator lvIterator = STOCK_STRAINS_TREESET.iterator();
        String s;
        while ( lvIterator.hasNext() )
        {
            s = (String)lvIterator.next();
            if ( STOCK_MICE_SB.length() != 0 )
                STOCK_MICE_SB.append( " " );
            // Unlike the stock card's " // ", mating-card strain names are joined with a single
            // space.
            STOCK_MICE_SB.append( s );
        }
        lvRes = gSub( lvRes, "_STRAIN_", STOCK_MICE_SB.toString() );
        STOCK_MICE_SB.setLength( 0 );

        // WUERFE !

        String lvWurf;
        LITTER_SB.setLength( 0 ); // fuer Wuerfsaetze

        Wurf lvWurfIndex;

        String lvMaeuseStr;
        Date lvWeanDate;
        int lvNumWeaned;
        int lvNumLive;
        int lvNumDead;
        int lvNumMale;
        int lvNumFemale;
        int lvNumGot;
        int lvSex;
        Mouse lvMouseIndex;
        Visit lvaVisit;

        long lvLongVal;

        final Iterator lvWuerfIterator = lvWuerfe.iterator();
        Iterator lvMaeuseIterator;
        while ( lvWuerfIterator.hasNext() )
        {
            // Strings are immutable, so assigning the template gives each litter a fresh copy to
            // substitute into.
            lvWurf = pWurfVorlage; // neue Kopie

            lvWurfIndex = (Wurf)lvWuerfIterator.next();

            lvNumWeaned = 0; // Annahme
            
            lvNumDead = 0;
            lvNumGot = 0;
            lvNumLive = 0;
            lvNumMale = 0;
            lvNumFemale = 0;
            
            PUP_SB.setLength( 0 ); // fuer Maeuse-Saetze
            if ( lvWurfIndex.ivKids != null )
            {
                lvMaeuseIterator = lvWurfIndex.ivKids.iterator();
                while ( lvMaeuseIterator.hasNext() )
                {
                    lvMaeuseStr = pMaeuseVorlage; // neue Kopie
                    lvMouseIndex = (Mouse)lvMaeuseIterator.next();
                    
                    // Counting rules. Alive and visible counts as born and live, plus male (1) or
                    // female (2); visible but dead counts as born and dead. A pup that is neither
                    // is not counted but still gets a pup entry below.
                    if ( lvMouseIndex.isAliveAndVisible() )
                    {
                        // Example: two living pups (one male, one of sex 0) and one visible dead
                        // pup give NUM_BORN 3, NUM_PUPS 2, NUM_DEAD 1, NUM_MALE 1, NUM_FEMALE 0.
                        lvNumGot++;
                        lvNumLive++;
                        lvSex = lvMouseIndex.getSex( 0 );
                        if ( lvSex == 1 )
                            lvNumMale++;
                        else if ( lvSex == 2 )
                            lvNumFemale++;
                    }
                    else if ( lvMouseIndex.isVisible() )
                    {
                        lvNumDead++;
                        lvNumGot++;
                    }
                    
                    
                    lvWeanDate = null;

                    // Only the first visit of this pup in this cage is checked, so a later stay
                    // that ended the same way does not set the weaning date.
                    lvaVisit = Visit.findFirstVisit( (Visit[])lvMouseIndex.get( "MOS_VISIT" ), lvMouseIndex.getID(), pCage.getID() );
                    // Endmodus 2: erster Aufenthalt endete mit dem Absetzen
                    if ( lvaVisit != null && lvaVisit.ivEndDate != null && lvaVisit.ivEndMode == 2 )
                    {
                        lvWeanDate = lvaVisit.ivEndDate;
                        lvNumWeaned++;
                    }

                    lvMaeuseStr = gSub( lvMaeuseStr, "_SEX_", getSex( lvMouseIndex ) );
                    lvMaeuseStr = gSub( lvMaeuseStr, "_BIRTH_DATE_", getDate( lvMouseIndex
                                    .getDate( "MOS_BIRTHDAY" ), -1 ) );
                    lvMaeuseStr = gSub( lvMaeuseStr, "_MOVEMENT_DATE_", getDate( lvMouseIndex
                                    .getEntryInActCage( pCage.getID() ), -1 ) );
                    lvMaeuseStr = gSub( lvMaeuseStr, "_WEANING_DATE_", getDate( lvWeanDate, -1 ) );
                    lvMaeuseStr = gSub( lvMaeuseStr, "_DEATH_DATE_", getDate( lvMouseIndex
                                    .getDate( "IDO_END_DATE" ), -1 ) );
                    lvMaeuseStr = gSub( lvMaeuseStr, "_LINE_", lvMouseIndex
                                    .getCLLWLineStringWithoutPrefix() );

                    // A non-positive parent ID, including the 0 default for a missing value, is
                    // written as an empty string.
                    lvLongVal = lvMouseIndex.getLong( "MOS_MOTHER", 0L );
                    lvMaeuseStr = gSub( lvMaeuseStr, "_MOTHER_ID_",
                                     (lvLongVal > 0L) ? Long.toString( lvLongVal ) : NOSEX );

                    lvLongVal = lvMouseIndex.getLong( "MOS_FATHER", 0L );
                    lvMaeuseStr = gSub( lvMaeuseStr, "_FATHER_ID_",
                                     (lvLongVal > 0L) ? Long.toString( lvLongVal ) : NOSEX );
                    PUP_SB.append( lvMaeuseStr );
                }
            }

            lvWurf = gSub( lvWurf, "_NUM_PUPS_", Integer.toString( lvNumLive ) );
            // A null date makes getDate build the date from the litter's day number ivDay instead.
            lvWurf = gSub( lvWurf, "_LITTER_DATE_", getDate( null, lvWurfIndex.ivDay ) );
            lvWurf = gSub( lvWurf, "_NUM_BORN_", Integer.toString( lvNumGot ) );
            lvWurf = gSub( lvWurf, "_NUM_DEAD_", Integer.toString( lvNumDead ) );
            lvWurf = gSub( lvWurf, "_NUM_FEMALE_", Integer.toString( lvNumFemale ) );
            lvWurf = gSub( lvWurf, "_NUM_MALE_", Integer.toString( lvNumMale ) );
            lvWurf = gSub( lvWurf, "_COMMENT_", NOSEX );
            lvWurf = gSub( lvWurf, "_NUM_WEANED_", Integer.toString( lvNumWeaned ) );
            lvWurf = gSub( lvWurf, "_PUPS_", PUP_SB.toString() );
            PUP_SB.setLength( 0 );
            LITTER_SB.append( lvWurf );
        }
        // Each litter block is appended already filled, pups included, so the card-level
        // substitution inserts finished text.
        lvRes = gSub( lvRes, "_LITTERS_", LITTER_SB.toString() );
        LITTER_SB.setLength( 0 );

        return lvRes;
    }

    /**
     * Setzt die Strings, nicht nur in Unteranimal-Saetze, sondern in sb.append()-Aufrufen
     */
    private static void handleMouseVector( Cage pCage, Vector pMice, String pVatertierVorlage,
                    TreeSet pStockStrains)
    {
        // Appends one filled animal entry per mouse to STOCK_MICE_SB and adds the browse names of
        // its strains to the given set. The caller must reset both, and must call this while
        // holding the class lock, as fillMatingCage and fillStockCage do.
        if ( pMice == null || pMice.isEmpty() )
            return;

        final Iterator lvMaeuseIterator = pMice.iterator();
        Vector lvStrains;
        Mouse lvMouseIndex;
        Strain lvStrainIndex;
        Iterator lvIterator;
        while ( lvMaeuseIterator.hasNext() )
        {
            lvMouseIndex = (Mouse)lvMaeuseIterator.next();
            STOCK_MICE_SB.append( fillAnimal( lvMouseIndex, pCage, pVatertierVorlage ) );

            lvStrains = lvMouseIndex.getStrains();

            if ( lvStrains != null && !lvStrains.isEmpty() )
            {
                lvIterator = lvStrains.iterator();
                while ( lvIterator.hasNext() )
                {
                    lvStrainIndex = (Strain)lvIterator.next();
                    pStockStrains.add( lvStrainIndex.getBrowseName() );
                }
            }
        }
    }


    private static synchronized String fillStockCage( Cage pCage, String pStallKarte,
                    String pMaeuseVorlage )
    {
        String lvRes = pStallKarte;

        lvRes = gsubAllg( pCage, lvRes );

        final Vector lvMice = pCage.getActualMice();
        // Card-level _SEX_ is replaced before _ANIMALS_ is inserted. The animal entries already
        // have their own _SEX_ filled by fillAnimal, so this order keeps each one intact.
        lvRes = gSub( lvRes, "_SEX_", getCommonSex( lvMice ) );

        STOCK_MICE_SB.setLength( 0 );
        STOCK_STRAINS_TREESET.clear();
        handleMouseVector( pCage, lvMice, pMaeuseVorlage, STOCK_STRAINS_TREESET ); // bestueckt den
        // setBuffer
        lvRes = gSub( lvRes, "_ANIMALS_", STOCK_MICE_SB.toString() );

        STOCK_MICE_SB.setLength( 0 );

        final Iterator lvIterator = STOCK_STRAINS_TREESET.iterator();
        String s;
        while ( lvIterator.hasNext() )
        {
            s = (String)lvIterator.next();
            // Example: strains "B" and "A" are written as "A // B", because the TreeSet iterates
            // in sorted order.
            if ( STOCK_MICE_SB.length() != 0 )
                STOCK_MICE_SB.append( " // " );
            STOCK_MICE_SB.append( s );
        }
        lvRes = gSub( lvRes, "_STRAIN_", STOCK_MICE_SB.toString() );
        STOCK_MICE_SB.setLength( 0 );

        return lvRes;
    }

    private static synchronized String fillAnimal( Mouse pMouse, Cage pCage, String pMice )
    {
        String lvRes = pMice;

        // Animal placeholders. The movement date is when this mouse entered the given cage, and
        // the foreign key and ear tag default to empty strings.
        lvRes = gSub( lvRes, "_BIRTH_DATE_", getDate( pMouse.getDate( "MOS_BIRTHDAY" ), -1 ) );
        lvRes = gSub( lvRes, "_MOVEMENT_DATE_", getDate( pMouse
                        .getEntryInActCage( pCage.getID() ), -1 ) );
        lvRes = gSub( lvRes, "_SEX_", getSex( pMouse ) );

        lvRes = gSub( lvRes, "_SYSID_", Long.toString( pMouse.getID() ) );

        lvRes = gSub( lvRes, "_FOREIGN_ID_", pMouse.getString( "IDO_FKEY", NOSEX ) );

        lvRes = gSub( lvRes, "_TAG_", pMouse.getCLLWEartagString( NOSEX, true, true ) );

        for ( int i = 0; i < MTGT_ARR.length; i++ )
        {
            MTGT_ARR[ i ] = NOSEX; // loeschen bzw. vorinitialisieren
        }

        // abwechselnd Mutation und Genotyp
        final String[] gtArr = pMouse.getGenotypeStringArray();
        String lvGt;
        String lvMut;
        for ( int i = 0; i < 7; i++ )
        {
            // The genotype array alternates mutation and genotype. With four entries, slots 1 and
            // 2 get values and _MUT_3_ to _MUT_7_ and _GT_3_ to _GT_7_ become empty, so no
            // placeholder is left unreplaced.
            lvMut = gtArr != null && gtArr.length > i * 2 ? gtArr[ i * 2 ] : NOSEX;
            lvGt = gtArr != null && gtArr.length > i * 2 ? gtArr[ i * 2 + 1 ] : NOSEX;
            lvRes = gSub( lvRes, new StringBuffer( "_MUT_" ).append( i + 1 ).append( "_" )
                            .toString(), lvMut );
            lvRes = gSub( lvRes, new StringBuffer( "_GT_" ).append( i + 1 ).append( "_" )
                            .toString(), lvGt );
        }

        lvRes = gSub( lvRes, "_STRAIN_", pMouse.getCLLWStrainString( false ) );
        lvRes = gSub( lvRes, "_LINE_", pMouse.getCLLWLineStringWithoutPrefix() );
        long lvLongVal = pMouse.getLong( "MOS_MOTHER", 0L );
        lvRes = gSub( lvRes, "_MOTHER_ID_", (lvLongVal > 0L) ? Long.toString( lvLongVal ) : NOSEX );

        lvLongVal = pMouse.getLong( "MOS_FATHER", 0L );
        lvRes = gSub( lvRes, "_FATHER_ID_", (lvLongVal > 0L) ? Long.toString( lvLongVal ) : NOSEX );

        return lvRes;
    }

    private static synchronized String getDate( Date pDate, int pDay )
    {
        MyDate lvMyDate;

        DATE_SB.setLength( 0 );
        lvMyDate = null;
        // A real date takes priority. Otherwise the day number is used unless it is -1, which
        // yields an empty string and leaves the placeholder blank.
        if ( pDate != null )
        {
            lvMyDate = MyDate.getMyDate( pDate.getTime() );
        }
        else if ( pDay != -1 )
        {
            lvMyDate = new MyDate( pDay );
        }

        if ( lvMyDate != null )
        {
            // Month and day are zero-padded, so month 3 and day 7 render as year-03-07.
            DATE_SB.append( lvMyDate.ivJahr ).append( "-" );
            if ( lvMyDate.ivMonat < 10 )
                DATE_SB.append( "0" );
            DATE_SB.append( lvMyDate.ivMonat ).append( "-" );
            if ( lvMyDate.ivTag < 10 )
                DATE_SB.append( "0" );
            DATE_SB.append( lvMyDate.ivTag );
        }

        return DATE_SB.toString();
    }

    private static synchronized String getDateTime( Date pDate, long pMillis )
    {
        MyDate lvMyDate;

        DATE_TIME_SB.setLength( 0 );
        lvMyDate = null;
        if ( pDate != null )
        {
            lvMyDate = MyDate.getMyDate( pDate.getTime() );
        }
        else
        {
            // No -1 check here: any value reaching this branch is converted as milliseconds.
            lvMyDate = MyDate.getMyDate( pMillis ); 
        }

        if ( lvMyDate != null )
        {
            DATE_TIME_SB.append( lvMyDate.ivJahr ).append( "-" );
            if ( lvMyDate.ivMonat < 10 )
                DATE_TIME_SB.append( "0" );
            DATE_TIME_SB.append( lvMyDate.ivMonat ).append( "-" );
            if ( lvMyDate.ivTag < 10 )
                DATE_TIME_SB.append( "0" );
            DATE_TIME_SB.append( lvMyDate.ivTag ).append( " " );
            
            // The time uses hyphens too: hour 9, minute 5, second 30 render as 09-05-30 after the
            // date and a space.
            if ( lvMyDate.ivStunde < 10 )
                DATE_TIME_SB.append( "0" );
            DATE_TIME_SB.append( lvMyDate.ivStunde ).append( "-" );
            if ( lvMyDate.ivMinute < 10 )
                DATE_TIME_SB.append( "0" );
            DATE_TIME_SB.append( lvMyDate.ivMinute ).append( "-" );
            if ( lvMyDate.ivSekunde < 10 )
                DATE_TIME_SB.append( "0" );
            DATE_TIME_SB.append( lvMyDate.ivSekunde );

        }

        return DATE_TIME_SB.toString();
    }

    /**
     * Returns "Female" or "Male" only when every mouse has that sex; a mixed cage or any mouse of
     * unknown sex gives an empty string. Example: three mice of sex 2 give "Female", two of sex 2
     * and one of sex 1 give "".
     */
    private static String getCommonSex( Vector pMice )
    {
        if ( pMice == null || pMice.isEmpty() )
            return NOSEX;
        int nM = 0;
        int nF = 0;
        final Iterator lvIterator = pMice.iterator();
        Mouse lvIndex;
        int lvSex;

        while ( lvIterator.hasNext() )
        {
            lvIndex = (Mouse)lvIterator.next();
            lvSex = lvIndex.getSex( 0 );
            if ( lvSex == 2 )
                nF++;
            if ( lvSex == 1 )
                nM++;
        }
        if ( nF == pMice.size() )
            return FEMALE;
        if ( nM == pMice.size() )
            return MALE;
        return NOSEX;
    }

    private static String getSex( Mouse pMouse )
    {
        // Sex code 1 is male and 2 is female, as in the counting in fillMatingCage and
        // getCommonSex; anything else maps to the empty string.
        final int lvSex = pMouse.getSex( 0 );
        if ( lvSex == 1 )
            return MALE;
        if ( lvSex == 2 )
            return FEMALE;
        return NOSEX;
    }

    /**
     * A NULLObject marks a cleared entry and is mapped to null, so callers cannot tell a cleared
     * value from an absent one. A null table also gives null.
     */
    private static Object getRealValue( String pKey, Hashtable pSammel )
    {
        Object lvObject = null;

        if ( pSammel != null )
        {
            lvObject = pSammel.get( pKey );
            if ( lvObject instanceof NULLObject )
            {
                lvObject = null;
            }
        }

        return lvObject;
    }
}
