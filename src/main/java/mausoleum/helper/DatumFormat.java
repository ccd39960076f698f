package mausoleum.helper;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;

import mausoleum.main.DefaultManager;

/**
 * Date formatting helpers whose output layout follows the mode returned by
 * DefaultManager.getDatumFormat(); any value other than the DATE_MODE_* constants below falls back
 * to the European layout.
 */
public abstract class DatumFormat
{
    public static final int DATE_MODE_EUROPEAN = 1;
    public static final int DATE_MODE_AMERICAN = 2;
    public static final int DATE_MODE_REVERS = 3;
    public static final int DATE_MODE_AMERICAN_SLASH = 4;

    /**
     * SEL_COMBO_STRINGS and SEL_COMBO_VALS are parallel arrays: the sample text at index i belongs
     * to the mode at index i, so both must be reordered or extended together.
     */
    public static String[] SEL_COMBO_STRINGS = { "13. Aug 1876", "Aug 13, 1876", "1876 Aug 13", "8/13/1876" };
    public static final int[] SEL_COMBO_VALS = { DATE_MODE_EUROPEAN, DATE_MODE_AMERICAN, DATE_MODE_REVERS,
            DATE_MODE_AMERICAN_SLASH };

    /**
     * Indexed by zero-based month (0 = January), so callers holding a one-based month must
     * subtract one first; an index outside 0..11 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] MONATE_S = { "JANUARY_S", "FEBRUARY_S", "MARCH_S", "APRIL_S", "MAY_S", "JUNE_S",
            "JULY_S", "AUGUST_S", "SEPTEMBER_S", "OCTOBER_S", "NOVEMBER_S", "DECEMBER_S" };

    private static final String[] MONATE_G =
    { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER",
            "DECEMBER" };

    /**
     * Indexed from 0 = Monday to 6 = Sunday, and weekday() passes its argument straight in, so it
     * must already be in that range and order.
     */
    private static final String[] WEEKDAYS_S = { "WDMO", "WDTU", "WDWE", "WDTH", "WDFR", "WDSA", "WDSU" };

    /**
     * Lookup table for getDDString, covering exactly 0..9; a negative argument there throws
     * instead of being padded.
     */
    private static final String[] KLEINE = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09" };

    /**
     * adjust combo to a value
     * 
     * @param val
     *            DATE_MODE_*
     * @param box
     *            the combobox
     */
    public static void adjustCombo( int val, JComboBox box )
    {
        // Selects the combo entry whose mode equals val; an unknown mode selects the first entry,
        // the European format.
        for ( int i = 0; i < SEL_COMBO_VALS.length; i++ )
        {
            if ( SEL_COMBO_VALS[i] == val )
            {
                box.setSelectedIndex( i );
                return;
            }
        }
        box.setSelectedIndex( 0 );
    }

    public static String getJustDateString( long millis )
    {
        return getJustDateString( MyDate.getMyDate( millis ) );
    }

    public static String getJustDateString( Date date )
    {
        return getJustDateString( MyDate.getMyDate( date.getTime() ) );
    }

    public static String getJustDateString( int tage )
    {
        return getJustDateString( tage, true );
    }

    public static String getJustDateString( int tage, boolean shortMonth )
    {
        // Integer.MIN_VALUE serves as the "no date" marker and yields an empty string instead of a
        // formatted date.
        if ( tage == Integer.MIN_VALUE )
            return "";

        // Special day values listed in MyDate.VARS are shown by their translated label, so this
        // lookup must run before the value is treated as an ordinary day count.
        String babel = StringHelper.getStringForInt( tage, MyDate.VARS, MyDate.VAR_BABELS, true, null );
        if ( babel != null )
        {
            return babel;
        }

        return getJustDateString( new MyDate( tage ), shortMonth );
    }

    public static String getJustDayMonthString( long millis )
    {
        return getJustDayMonthString( MyDate.getMyDate( millis ) );
    }

    public static String getJustDayMonthString( int tage )
    {
        return getJustDayMonthString( new MyDate( tage ) );
    }

    public final static String getJustDateString( MyDate dat )
    {
        return getJustDateString( dat, true );
    }

    public final static String getJustDateString( MyDate dat, boolean shortMonth )
    {
        String ret;
        // MyDate months are one-based while the month name tables are zero-based; August (8)
        // becomes index 7.
        int monat = dat.ivMonat - 1;

        switch ( DefaultManager.getDatumFormat() )
        {
            // Aug 13, 1876
            case DATE_MODE_AMERICAN:
                ret = new StringBuffer( monthString( monat, shortMonth ) ).append( " " ).append( dat.ivTag ).append( ", " ).append( dat.ivJahr )
                        .toString();
                break;

            // 1876 Aug 13
            case DATE_MODE_REVERS:
                ret = new StringBuffer( String.valueOf( dat.ivJahr ) ).append( " " ).append( monthString( monat, shortMonth ) ).append( " " ).append( dat.ivTag )
                        .toString();
                break;

            // 8/13/1876
            case DATE_MODE_AMERICAN_SLASH:
                // The slash layout uses the one-based month as a number, so no subtraction is
                // applied here.
                ret = new StringBuffer( String.valueOf( dat.ivMonat ) ).append( "/" ).append( dat.ivTag ).append( "/" ).append( dat.ivJahr ).toString();
                break;

            // 13. Aug 1876
            default:
                ret = new StringBuffer( String.valueOf( dat.ivTag ) ).append( ". " ).append( monthString( monat, shortMonth ) ).append( " " ).append( dat.ivJahr )
                        .toString();
        }

        return ret;
    }

    /**
     * @param tage
     * @param lang
     *            not used
     * @return date but allways "22. Aug 1876"
     */
    public final static String getReportDate( int tage, String lang )
    {
        // Always uses the European layout and the short month name, whatever format is selected;
        // lang has no effect.
        MyDate dat = new MyDate( tage );
        return new StringBuffer( String.valueOf( dat.ivTag ) ).append( ". " ).append( monthShort( dat.ivMonat - 1 ) ).append( " " ).append( dat.ivJahr ).toString();
    }

    /**
     * @param shortMonth
     *            if true use month short, else use month big.
     * @return a String representing the month
     */
    public static String monthString( int monat, boolean shortMonth )
    {
        return shortMonth ? monthShort( monat ) : monthBig( monat );
    }

    /**
     * @param monat
     * @return a short String representing the month
     */
    public static String monthShort( int monat )
    {
        return Babel.get( MONATE_S[monat] );
    }
    public static String monthShort( int monat, String lang)        
    {
        return Babel.get( MONATE_S[monat],lang );
    }

    /**
     * @param monat
     * @return this is the big form of representing month
     */
    public static String monthBig( int monat )
    {
        return Babel.get( MONATE_G[monat] );
    }

    public static String[] getBigMonths()
    {
        String[] arr = new String[MONATE_G.length];
        for ( int i = 0; i < arr.length; i++ )
        {
            arr[i] = monthBig( i );
        }

        return arr;
    }

    /**
     * @param wota
     * @return return the weekday
     */
    public static String weekday( int wota )
    {
        // wota must lie in 0..6 with 0 = Monday, matching WEEKDAYS_S.
        return Babel.get( WEEKDAYS_S[wota] );
    }

    /**
     * Gibt das Datum ohne Uhrzeit zurück
     * 
     * @param gc
     * 
     * @return String
     */
    public final static String getJustDateString( GregorianCalendar gc )
    {
        String ret = "";

        switch ( DefaultManager.getDatumFormat() )
        {
            // Aug 13, 1876
            case DATE_MODE_AMERICAN:
                // Calendar.MONTH is already zero-based, so it indexes the month tables directly,
                // unlike the MyDate overloads.
                ret = new StringBuffer( monthShort( gc.get( Calendar.MONTH ) ) ).append( " " ).append( gc.get( Calendar.DAY_OF_MONTH ) ).append(
                        ", " ).append( gc.get( Calendar.YEAR ) ).toString();
                break;

            // 1876 Aug 13
            case DATE_MODE_REVERS:
                ret = new StringBuffer( String.valueOf( gc.get( Calendar.YEAR ) ) ).append( " " ).append( monthShort( gc.get( Calendar.MONTH ) ) ).append( " " ).append(
                        gc.get( Calendar.DAY_OF_MONTH ) ).toString();
                break;

            // 8/13/1876
            case DATE_MODE_AMERICAN_SLASH:
                // Calendar.MONTH + 1 gives the one-based month for display; August gives 7 + 1 =
                // 8.
                ret = new StringBuffer( String.valueOf( gc.get( Calendar.MONTH ) + 1 ) ).append( "/" ).append( gc.get( Calendar.DAY_OF_MONTH ) ).append( "/" ).append(
                        gc.get( Calendar.YEAR ) ).toString();
                break;

            // 13. Aug 1876
            default:
                ret = new StringBuffer( String.valueOf( gc.get( Calendar.DAY_OF_MONTH ) ) ).append( ". " ).append( monthShort( gc.get( Calendar.MONTH ) ) ).append( " " ).append(
                        gc.get( Calendar.YEAR ) ).toString();
        }

        return ret;
    }

    /**
     * Gibt das Datum ohne Uhrzeit und Jahr zurück
     * 
     * @param dat
     * 
     * @return String
     */
    public final static String getJustDayMonthString( MyDate dat )
    {
        String ret;
        switch ( DefaultManager.getDatumFormat() )
        {
            // Aug 13
            case DATE_MODE_AMERICAN:
                ret = new StringBuffer( monthShort( dat.ivMonat - 1 ) ).append( " " ).append( dat.ivTag ).toString();
                break;

            // Aug 13
            case DATE_MODE_REVERS:
                // The reverse mode has no year here, so it prints the same as the American mode.
                ret = new StringBuffer( monthShort( dat.ivMonat - 1 ) ).append( " " ).append( dat.ivTag ).toString();
                break;

            // 8/13
            case DATE_MODE_AMERICAN_SLASH:
                ret = new StringBuffer( String.valueOf( dat.ivMonat ) ).append( "/" ).append( dat.ivTag ).toString();
                break;

            // 13. Aug
            default:
                ret = new StringBuffer( String.valueOf( dat.ivTag ) ).append( ". " ).append( monthShort( dat.ivMonat - 1 ) ).toString();
        }

        return ret;
    }

    public static String getVeryShortDateString( Date date )
    {
        return getVeryShortDateString( MyDate.getMyDate( date.getTime() ) );
    }

    public static String getVeryShortDateString( int datum )
    {
        return getVeryShortDateString( new MyDate( datum ) );
    }

    /**
     * z.B. 13.8.76
     * 
     * @param dat
     * @return String
     */
    public final static String getVeryShortDateString( MyDate dat )
    {
        return getVeryShortDateString( dat.ivTag, dat.ivMonat, dat.ivJahr );
    }

    /**
     * z.B. 13.8.76
     * 
     * @param tag
     * @param monat
     * @param ijahr
     * @return String
     */
    public final static String getVeryShortDateString( int tag, int monat, int ijahr )
    {
        String ret;
        // Keeps only the last two digits of the year, padded to two places: 1876 gives "76" and
        // 2005 gives "5", padded to "05".
        String jahr = Integer.toString( ijahr % 100 );

        if ( jahr.length() == 1 )
            jahr = new StringBuffer( "0" ).append( jahr ).toString();

        switch ( DefaultManager.getDatumFormat() )
        {
            // 8 13, 76
            case DATE_MODE_AMERICAN:
                ret = new StringBuffer( String.valueOf( monat ) ).append( " " ).append( tag ).append( ", " ).append( jahr ).toString();
                break;

            // 76 8 13
            case DATE_MODE_REVERS:
                ret = new StringBuffer( jahr ).append( " " ).append( monat ).append( " " ).append( tag ).toString();
                break;

            // 8/13/76
            case DATE_MODE_AMERICAN_SLASH:
                ret = new StringBuffer( String.valueOf( monat ) ).append( "/" ).append( tag ).append( "/" ).append( jahr ).toString();
                break;

            // 13.8.76
            default:
                ret = new StringBuffer( String.valueOf( tag ) ).append( "." ).append( monat ).append( "." ).append( jahr ).toString();
        }

        return ret;
    }

    /**
     * z.B. 13.8. oder 8/13
     * 
     * @param tag
     * @param monat
     * @return String
     */
    public final static String getVeryShortDateString( int tag, int monat )
    {
        String ret;

        switch ( DefaultManager.getDatumFormat() )
        {
            // 8 13
            case DATE_MODE_AMERICAN:
                ret = new StringBuffer( String.valueOf( monat ) ).append( " " ).append( tag ).toString();
                break;

            // 8 13
            case DATE_MODE_REVERS:
                // The reverse mode again matches the American mode when there is no year.
                ret = new StringBuffer( String.valueOf( monat ) ).append( " " ).append( tag ).toString();
                break;

            // 8/13
            case DATE_MODE_AMERICAN_SLASH:
                ret = new StringBuffer( String.valueOf( monat ) ).append( "/" ).append( tag ).toString();
                break;

            // 13.8.
            default:
                ret = new StringBuffer( String.valueOf( tag ) ).append( "." ).append( monat ).append( "." ).toString();
        }

        return ret;
    }

    /**
     * returns date string in form: <code>Fr. 13. Aug</code>
     * 
     * @param dat
     * @return String
     */
    public final static String getWeekDayMonthString( MyDate dat )
    {
        // The weekday is worked out from the calendar date itself, so any time-of-day fields in
        // dat do not affect it.
        int tage = MyDate.getTage( dat.ivTag, dat.ivMonat, dat.ivJahr );
        int wota = MyDate.getWochentag( tage );

        return getWeekDayMonthString( dat, wota );
    }

    /**
     * returns date string in form: <code>Fr. 13. Aug</code>
     * 
     * @param tage
     * @param wota
     * @return String
     */
    public final static String getWeekDayMonthString( int tage, int wota )
    {
        MyDate dat = new MyDate( tage );
        return getWeekDayMonthString( dat, wota );
    }

    /**
     * returns date string in form: <code>Fr. 13. Aug</code>
     * <p>
     * in the US: <code>Fr. Aug 13</code>
     * <p>
     * 
     * @param dat
     * @param wota
     * @return String
     */
    public final static String getWeekDayMonthString( MyDate dat, int wota )
    {
        String ret;

        switch ( DefaultManager.getDatumFormat() )
        {
            // Fr Aug 13
            case DATE_MODE_AMERICAN:
                ret = new StringBuffer( weekday( wota ) ).append( " " ).append( monthShort( dat.ivMonat - 1 ) ).append( " " ).append( dat.ivTag ).toString();
                break;

            // Fr Aug 13
            case DATE_MODE_REVERS:
                ret = new StringBuffer( weekday( wota ) ).append( " " ).append( monthShort( dat.ivMonat - 1 ) ).append( " " ).append( dat.ivTag ).toString();
                break;

            // Fr 8/13
            case DATE_MODE_AMERICAN_SLASH:
                ret = new StringBuffer( weekday( wota ) ).append( " " ).append( dat.ivMonat ).append( "/" ).append( dat.ivTag ).toString();
                break;

            // Fr 13. Aug
            default:
                ret = new StringBuffer( weekday( wota ) ).append( " " ).append( dat.ivTag ).append( ". " ).append( monthShort( dat.ivMonat - 1 ) ).toString();
        }

        return ret;
    }

    /**
     * 
     * @param milliString
     *            die Zeit in Millis als String
     * @param defVal
     *            value returned if milliString is empty or cannot be parsed
     * @return a String representing a Date + time
     */
    public static String getDateTimeString( String milliString, String defVal )
    {
        // A null milliString throws NullPointerException here; only empty or unparsable text
        // returns defVal.
        if ( milliString.length() != 0 )
        {
            try
            {
                return getDateTimeString( Long.parseLong( milliString ) );
            }
            catch ( Exception e )
            {
                return defVal;
            }
        }

        return defVal;
    }

    public static String getJustDateString( String milliString, String defVal )
    {
        if ( milliString.length() != 0 )
        {
            try
            {
                return getJustDateString( MyDate.getMyDate( Long.parseLong( milliString ) ) );
            }
            catch ( Exception e )
            {
                return defVal;
            }
        }

        return defVal;
    }

    /**
     * Returns a String with the current date and time, the date in the selected
     * date format, e.g. 13. Aug 1876 15:08:36
     * 
     * @return String
     */
    public static String getDateTimeString()
    {
        return getDateTimeString( System.currentTimeMillis() );
    }

    /**
     * Returns a String with date and time, the date in the selected date
     * format, e.g. 13. Aug 1876 15:08:36
     * 
     * @param millis
     * @return String
     */
    public static String getDateTimeString( long millis )
    {
        // A new GregorianCalendar uses the default time zone, so the same millis can print
        // differently on machines set to different zones.
        GregorianCalendar greg = new GregorianCalendar();
        greg.setTimeInMillis( millis );
        return getDateTimeString( greg );
    }

    /**
     * converts a MyDate to a String in the form 13. Aug 1876 15:08:36
     * 
     * @param dat
     * @return String
     */
    public static String getDateTimeString( MyDate dat )
    {
        StringBuilder msb = new StringBuilder();

        msb.append( getJustDateString( dat ) ).append( " " );
        msb.append( getTimeString( dat ) );

        return msb.toString();
    }

    /**
     * Returns a String with date and time, the date in the selected date
     * format, e.g. 13. Aug 1876 15:08:36
     * 
     * @param gc
     * @return String
     */
    public static String getDateTimeString( GregorianCalendar gc )
    {
        StringBuilder msb = new StringBuilder();

        msb.append( getJustDateString( gc ) ).append( " " );
        msb.append( getTimeString( gc ) );

        return msb.toString();
    }

    /**
     * Sets the calendar to the current time and returns a String with date and
     * time, the date in the selected date format, e.g. 13. Aug 1876 15:08:36
     * 
     * @param gc
     * @param set
     *            not used
     * @return String
     */
    public static String getDateTimeString( GregorianCalendar gc, boolean set )
    {
        // Overwrites gc with the current time, so the caller's calendar is changed; the set flag
        // is ignored.
        gc.setTimeInMillis( System.currentTimeMillis() );

        StringBuilder msb = new StringBuilder();

        msb.append( getJustDateString( gc ) ).append( " " );
        msb.append( getTimeString( gc ) );

        return msb.toString();
    }

    public static String getTimeString( long millis )
    {
        // Each call creates a new calendar; the two-argument overload below lets a caller reuse
        // one instead.
        return getTimeString( new GregorianCalendar(), millis );
    }

    /**
     * converts to a String in the form: 15:08:36
     * 
     * @param dat
     * @return String
     */
    public static String getTimeString( MyDate dat )
    {
        StringBuilder msb = new StringBuilder();

        msb.append( getDDString( dat.ivStunde ) ).append( ":" );
        msb.append( getDDString( dat.ivMinute ) ).append( ":" );
        msb.append( getDDString( dat.ivSekunde ) );

        return msb.toString();
    }

    /**
     * converts to a String with time and date for protocol entries, independent
     * of the selected date format, in the form: 31.12.2013 15:08:36
     * 
     * @param dat
     * @return String
     */
    public static String getProtDateTimeString( MyDate dat )
    {
        StringBuilder msb = new StringBuilder();

        // Fixed day.month.year layout with two-digit padding and a full year, e.g. 31.12.2013
        // 15:08:36, independent of the selected format.
        msb.append( getDDString( dat.ivTag ) ).append( "." );
        msb.append( getDDString( dat.ivMonat ) ).append( "." );
        msb.append( dat.ivJahr ).append( " " );
        msb.append( getDDString( dat.ivStunde ) ).append( ":" );
        msb.append( getDDString( dat.ivMinute ) ).append( ":" );
        msb.append( getDDString( dat.ivSekunde ) );

        return msb.toString();
    }

    /**
     * converts to a String in the form: <code>15:08:36</code>
     * <p>
     * 
     * @param gc
     * @return String
     */
    public static String getTimeString( GregorianCalendar gc )
    {
        StringBuilder msb = new StringBuilder();

        msb.append( getDDString( gc.get( Calendar.HOUR_OF_DAY ) ) ).append( ":" );
        msb.append( getDDString( gc.get( Calendar.MINUTE ) ) ).append( ":" );
        msb.append( getDDString( gc.get( Calendar.SECOND ) ) );

        return msb.toString();
    }

    public static String getTimeString( GregorianCalendar gc, long millis )
    {
        gc.setTimeInMillis( millis );

        return getTimeString( gc );
    }

    /**
     * Year-month-day with the month and day padded, e.g. 2013-12-31.
     */
    public static String getISOStringDate( GregorianCalendar gc )
    {
        StringBuilder msb = new StringBuilder();

        msb.append( gc.get( Calendar.YEAR ) ).append( "-" );
        msb.append( getDDString( gc.get( Calendar.MONTH ) + 1 ) ).append( "-" );
        msb.append( getDDString( gc.get( Calendar.DAY_OF_MONTH ) ) );

        return msb.toString();
    }

    /**
     * converts to a String in the form: <code>31-12-2013_15_08_36</code>
     * <p>
     * 
     * @param gc
     * @return String
     */
    public static String getBackupDateTimeString( GregorianCalendar gc )
    {
        // Uses only dashes and underscores as separators.
        StringBuilder msb = new StringBuilder();

        msb.append( getDDString( gc.get( Calendar.DAY_OF_MONTH ) ) ).append( "-" );
        msb.append( getDDString( gc.get( Calendar.MONTH ) + 1 ) ).append( "-" );
        msb.append( gc.get( Calendar.YEAR ) ).append( "_" );

        msb.append( getDDString( gc.get( Calendar.HOUR_OF_DAY ) ) ).append( "_" );
        msb.append( getDDString( gc.get( Calendar.MINUTE ) ) ).append( "_" );
        msb.append( getDDString( gc.get( Calendar.SECOND ) ) );

        return msb.toString();
    }

    /**
     * pads single digits with a leading zero; num must not be negative
     * 
     * @param num
     * @return String
     */
    private static String getDDString( int num )
    {
        // Only covers 0..9 through the table; values of 10 and above are printed as they are, and
        // a negative value throws.
        if ( num < 10 )
            return KLEINE[num];

        return Integer.toString( num );
    }

    /**
     * @param start
     *            start time in millis, -1 if unknown
     * @param end
     *            end time in millis, -1 if unknown
     * @return in standard way form: <code>xx. xxx xxxx xx:xx:xx - xx. xxx xxxx xx:xx:xx</code>
     */
    public static String getDurationString( long start, long end )
    {
        // -1 marks an unknown end; both unknown, or either one unknown, are handled before any
        // calendar work.
        if ( start == -1L && end == -1L )
        {
            return "unknown - unknown";
        }

        if ( start == -1L )
            return new StringBuffer( "unknown - " ).append( getDateTimeString( end ) ).toString();

        if ( end == -1L )
        {
            return new StringBuffer( getDateTimeString( start ) ).append( " - unknown" ).toString();
        }

        GregorianCalendar greg = new GregorianCalendar();

        greg.setTimeInMillis( start );
        MyDate sdat = new MyDate( greg );

        greg.setTimeInMillis( end );
        MyDate edat = new MyDate( greg );

        // When start and end fall on the same day the date is printed once, followed by both
        // times, e.g. "13. Aug 1876 15:08:36 - 16:00:00".
        if ( MyDate.sameDay( sdat, edat ) )
        {
            StringBuilder msb = new StringBuilder();

            msb.append( getJustDateString( sdat ) ).append( " " );
            msb.append( getTimeString( sdat ) ).append( " - " );
            msb.append( getTimeString( edat ) );

            return msb.toString();
        }

        return new StringBuffer( getDateTimeString( start ) ).append( " - " ).append( getDateTimeString( end ) ).toString();
    }
}
