/*
 * Turns free-text day-month-year strings into the day count that MyDate.getTage produces, throwing
 * IllegalArgumentException on anything it cannot read. getDatum normalises the separators, takes
 * the day from before the first dot and the year from after the last space, and hands each piece
 * to getTag, getJahr and getMonat. The two-argument getDatum turns any failure into a
 * caller-supplied default. The month table is the only static state and is only read.
 */
package mausoleum.helper;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.MyDate;

/**
 * Parses a String and returns it as an integer value representing a Date.
 * <p>
 * 
 */
public abstract class DatumsFormat
{



    /**
     * Each row lists the spellings accepted for one month, and the row index plus one is the month
     * number, so the rows must stay in January-to-December order; matching ignores case, so "OKT"
     * gives 10.
     */
    private static final Object[] MONATSNAMEN =
    { new String[]
    { "1", "01", "Jan", "Januar", "January" }, new String[]
    { "2", "02", "Feb", "Februar", "February" }, new String[]
    { "3", "03", "Mar", "M\u00e4r", "Mrz", "M\u00e4rz", "March" }, new String[]
    { "4", "04", "Apr", "April" }, new String[]
    { "5", "05", "Mai", "May" }, new String[]
    { "6", "06", "Jun", "Juni", "June" }, new String[]
    { "7", "07", "Jul", "Juli", "July" }, new String[]
    { "8", "08", "Aug", "August" }, new String[]
    { "9", "09", "Sep", "September" }, new String[]
    { "10", "Okt", "Oktober", "Oct", "October" }, new String[]
    { "11", "Nov", "November" }, new String[]
    { "12", "Dez", "Dezember", "Dec", "December" } };

    /**
     * Catching Throwable means any failure, including a null or malformed string, yields defVal.
     */
    public static int getDatum( String s, int defVal )
    {
        try
        {
            return getDatum( s );
        }
        catch ( Throwable e )
        {
            return defVal;
        }
    }

    public static int getDatum( String s )
    {
        if ( s != null )
        {
            s = s.trim();
            // Slashes become dots and each dot gets a trailing space, so "5/8/2005" becomes "5. 8.
            // 2005"; that space is what lets lastIndexOf find the year below.
            s = StringHelper.gSub( s, "/", ".", true );
            s = StringHelper.gSub( s, ".", ". ", true );

            int tag = 0;
            int monat = 0;
            int jahr = 0;

            // Tag und Monat trennen
            int ind1 = s.indexOf( "." );
            if ( ind1 != -1 )
            {

                String tags = s.substring( 0, ind1 ).trim();
                tag = getTag( tags );

                s = s.substring( ind1 + 1, s.length() ).trim();

                // Without a space, month and year stay 0 and go as such to the existence check.
                int spind = s.lastIndexOf( " " );
                if ( spind != -1 )
                {
                    String jahrString = s.substring( spind, s.length() ).trim();
                    jahr = getJahr( jahrString );

                    // The month text is whatever lies between the day and the year with dots
                    // removed, so "5. aug. 2005" yields "aug", which matches August.
                    String monatsString = s.substring( 0, spind ).trim();

                    monatsString = StringHelper.gSub( monatsString, ".", "", true );

                    monat = getMonat( monatsString );
                }

                // isTagExistent rejects combinations such as 31 and 4 before they are converted to
                // a day count.
                if ( tag != -1 && monat != -1 && jahr != -1 && MyDate.isTagExistent( tag, monat, jahr ) )
                    return MyDate.getTage( tag, monat, jahr );
            }

        }

        throw new IllegalArgumentException( "Invalid Dateformat" );
    }

    public static int getMonat( String s )
    {
        if ( s != null )
        {
            s = s.trim();

            for ( int i = 0; i < MONATSNAMEN.length; i++ )
            {
                String[] arr = (String[]) MONATSNAMEN[i];

                for ( int j = 0; j < arr.length; j++ )
                {
                    if ( arr[j].equalsIgnoreCase( s ) )
                    {
                        return i + 1;
                    }
                }
            }
        }

        // Unmatched month text throws instead of returning a marker value.
        throw new IllegalArgumentException( "Invalid Dateformat" );
    }

    public static int getTag( String s )
    {
        if ( s != null )
        {
            // A leading zero is dropped from two-character days, so "08" parses as 8.
            if ( s.length() == 2 && s.startsWith( "0" ) )
                s = s.substring( 1, s.length() );

            try
            {
                return Integer.parseInt( s );
            }
            catch ( Exception e )
            {
                throw new IllegalArgumentException( "Invalid Dateformat" );
            }
        }

        throw new IllegalArgumentException( "Invalid Dateformat" );
    }

    public static int getJahr( String s )
    {

        if ( s == null )
        {
            throw new IllegalArgumentException( "Invalid Dateformat" );
        }

        // Four-digit years are taken unchanged.
        if ( s.length() == 4 )
        {
            try
            {
                return Integer.parseInt( s );
            }
            catch ( Exception e )
            {
                throw new IllegalArgumentException( "Invalid Dateformat" );
            }
        }

        if ( s.length() == 2 )
        {
            if ( s.startsWith( "0" ) )
                s = s.substring( 1, s.length() );
            try
            {
                int jahr = Integer.parseInt( s );
                // Two-digit years pivot at 60: "61" gives 1961, "60" gives 2060, and "05" becomes
                // "5" and then 2005.
                if ( jahr > 60 )
                    jahr += 1900;
                else
                    jahr += 2000;
                return jahr;
            }
            catch ( Exception e )
            {
                throw new IllegalArgumentException( "Invalid Dateformat" );
            }
        }

        // Years of any other length, such as "5" or "205", are rejected.
        throw new IllegalArgumentException( "Invalid Dateformat" );
    }

}
