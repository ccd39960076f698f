package mausoleum.helper;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.MyDate;

/**
 * DatumsParser Class parses a String and returns this as a integer value
 * representing a Date.
 * 
 */
public abstract class DatumsParser
{

    /**
     * Row i holds the accepted spellings for month i + 1, compared case-insensitively.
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
     * returns the date as integer value based on the String parameter requires
     * a valid default value (fallback) in case a value cannot be parsed.
     * <p>
     * The String s can be in the following format recognized formats a.m. by
     * the search terms contained in the appropriate global arrays are 5.8.2005
     * 05.08.2005 5.aug.2005....
     * 
     * @param s
     *            String to parse
     * @param defVal
     *            value to return in case s cannot be parsed
     * @return int
     */
    public static int getDatum( String s, int defVal )
    {
        try
        {
            return getDatum( s );
        }
        catch ( Exception e )
        {
            return defVal;
        }
    }

    /**
     * gets the date integer (ivTage) from a string representing a date source
     * string s can represent the date in many formats
     * <p>
     * 
     * @param s
     * @return int
     */
    public static int getDatum( String s )
    {
        // The same normalisation as DatumsFormat: "5.aug.2005" becomes "5. aug. 2005" before
        // splitting on the first dot and the last space.
        if ( s != null )
        {
            s = s.trim();

            s = StringHelper.gSub( s, "/", ".", true );
            s = StringHelper.gSub( s, ".", ". ", true );

            int tag = 0;
            int monat = 0;
            int jahr = 0;

            // Tag und Monat trennen
            int ind1 = s.indexOf( "." );

            if ( ind1 != -1 ) // day
            {
                String tags = s.substring( 0, ind1 ).trim();

                // One leading zero is dropped from a two-character day before parsing, so "05" is
                // read as 5.
                if ( tags.length() == 2 && tags.startsWith( "0" ) )
                    tags = tags.substring( 1, tags.length() );

                try
                {
                    tag = Integer.parseInt( tags );
                }
                catch ( Exception e )
                {
                    throw new IllegalArgumentException( "Invalid Dateformat" );
                }
                s = s.substring( ind1 + 1, s.length() ).trim();

                // Monat und Jahr trennen
                int spind = s.lastIndexOf( " " );
                if ( spind != -1 ) // year
                {
                    String jahrString = s.substring( spind, s.length() ).trim();

                    if ( jahrString.length() == 4 )
                    {
                        try
                        {
                            jahr = Integer.parseInt( jahrString );
                        }
                        catch ( Exception e )
                        {
                            throw new IllegalArgumentException( "Invalid Dateformat" );
                        }
                    }
                    else if ( jahrString.length() == 2 )
                    {
                        if ( jahrString.startsWith( "0" ) )
                            jahrString = jahrString.substring( 1, jahrString.length() );
                        try
                        {
                            jahr = Integer.parseInt( jahrString );
                            // Two-digit years above 60 map to the 1900s, the rest to the 2000s:
                            // "76" gives 1976 and "05" gives 2005.
                            if ( jahr > 60 )
                                jahr += 1900;
                            else
                                jahr += 2000;
                        }
                        catch ( Exception e )
                        {
                            throw new IllegalArgumentException( "Invalid Dateformat" );
                        }
                    }
                    else
                    {
                        throw new IllegalArgumentException( "Invalid Dateformat" );
                    }

                }

                // When no space is found, spind is -1 and substring throws
                // StringIndexOutOfBoundsException, which getDatum(String, int) turns into defVal.
                String monatsString = s.substring( 0, spind ).trim();

                monatsString = StringHelper.gSub( monatsString, ".", "", true );
                monat = getMonat( monatsString );

                // getMonat returns -1 for an unknown month, so this check is what rejects it; the
                // day must also exist in that month and year.
                if ( tag != -1 && monat != -1 && jahr != -1 && MyDate.isTagExistent( tag, monat, jahr ) )
                {
                    return MyDate.getTage( tag, monat, jahr );
                }

            }
        }
        throw new IllegalArgumentException( "Invalid Dateformat" );
    }

    /**
     * gets the month from a month String
     * <p>
     * 
     * @param s
     * @return int
     */
    private static int getMonat( String s )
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
        // Unknown or null month text gives -1 rather than an exception, unlike
        // DatumsFormat.getMonat.
        return -1;
    }
}
