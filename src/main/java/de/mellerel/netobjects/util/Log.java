/*
 * Formats messages into a boxed text layout and writes them to a daily file, to standard output,
 * or to both, depending on the process kind. Each public level method calls createOutput.
 * createOutput drops messages below cvMinLogMode and adds a header block when the speaker's simple
 * class name changes. It then builds the body with formatString, which wraps text to a fixed
 * width. Non-client processes append to a dated file in LOG_DIR, while client processes pass only
 * warnings and errors to FileManager.appendStringToServerFile and print everything. init schedules
 * removal of old log files and can load a minimum level from a file.
 */
package de.mellerel.netobjects.util;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.main.ProcessDefinition;

public abstract class Log
{

  /**
   * 1000*60*60*24*21 = 1,814,400,000 ms.
   */
  private static final long   FRIST         = 1000l * 60l * 60l * 24l * 21l; // = ca. 3 Wochen (==21 Tage)
  public static final String  LOG_DIR       = "files/log/";
  private static final String SUFFIX        = ".log";

  public static final int     LOG_TYP_SUBDEBUG  = 0;
  public static final int     LOG_TYP_DEBUG     = 1;
  public static final int     LOG_TYP_LOG       = 2;
  public static final int     LOG_TYP_INFO      = 3;
  public static final int     LOG_TYP_WARN      = 4;
  public static final int     LOG_TYP_ERROR     = 5;

  /**
   * Parallel to MIN_LOG_VALUES: index i labels the level at index i, used for setDebugLevel's
   * message.
   */
  public static final String[] MIN_LOG_CHOICES = new String[]{ " INFO ", " LOG ", " DEBUG ", " SUBDEBUG " };

  public static final int[] MIN_LOG_VALUES = new int[]
  {
    LOG_TYP_INFO, LOG_TYP_LOG, LOG_TYP_DEBUG, LOG_TYP_SUBDEBUG
  };

  private static final String TRENNER_NEU   = "|============|";
  private static final String NEW_LINE      = "\r\n";
  private static final String SPLITTER      = "+------------+----------+--------------------------------------------------" + NEW_LINE;
  private static final String SPLITTERH     = "+------------+-------------------------------------------------------------" + NEW_LINE;
  private static final String NORM_LINE_HEADER = "|            |          | ";
  private static final int    MAX_LINE_WIDTH   = 75;
  /**
   * 75 minus the 26-character continuation header leaves 49 characters of text per line.
   */
  private static final int    BODY_LINE_WIDTH  = MAX_LINE_WIDTH - NORM_LINE_HEADER.length();
  /**
   * One shared buffer for every stack trace, which is why getStacktrace is synchronized and resets
   * it first.
   */
  private static final CharArrayWriter CAW  = new CharArrayWriter();
  private static final PrintWriter PW       = new PrintWriter( CAW );

  /**
   * Remembers the last speaker so that the header block is printed only when the speaker changes.
   */
  private static String cvCurrentSpeaker    = null;

  /**
   * The default of LOG_TYP_LOG drops subdebug and debug messages until the level is lowered.
   */
  private static int cvMinLogMode = LOG_TYP_LOG;

  private final static GregorianCalendar GREG = new GregorianCalendar();

  static
  {
    FileManager.prepareDirs( "files/log" );
  }

  public static synchronized String getStacktrace( Throwable e )
  {
    if( e != null )
    {
      PW.flush();
      CAW.flush();
      CAW.reset();
      e.printStackTrace( PW );
      PW.flush();
      CAW.flush();
      return CAW.toString();
    } else
    {
      return "";
    }
  }

  public static void init()
  {
    FileManager.prepareDirs( "files/log" );
    // Die Dateien in den Loghunden älter als 3 Wochen löschen
    DirPutzer.addDirPutzer( LOG_DIR, FRIST, 1000l * 10l );

    File f = new File( "data/minloglevel.txt" );
    if( f.exists() )
    {
      final String s = FileManager.getStringFromFile( "data/minloglevel.txt" );
      if( s != null )
      {
        try
        {
          // Unparseable content is ignored, and the level stays at its current value.
          setDebugLevel( Integer.parseInt( s ) );
        } catch ( Exception e )
        {
        }
      }
      return;
    }
  }

  public static boolean setDebugLevel( int logLevel )
  {
    // Only 0 to 3 pass, since MIN_LOG_CHOICES has four entries: 3 keeps info, warn and error,
    // while 4 or 5 is rejected with false.
    if( logLevel < LOG_TYP_SUBDEBUG || logLevel >= MIN_LOG_CHOICES.length )
    {
      return false;
    }

    cvMinLogMode = logLevel;

    if( ProcessDefinition.isServer() )
    {
      log( "Changed Min log mode to " +
           StringHelper.getStringForInt( logLevel, MIN_LOG_VALUES, MIN_LOG_CHOICES, false, "?" ),
           Log.class );
    }

    return true;
  }

  /**
   * Uses the same threshold test as createOutput's filter.
   */
  public static boolean shouldLog( int logLevel )
  {
    if( logLevel >= cvMinLogMode )
    {
      return true;
    }
    return false;
  }

  public static void log( String msg, Object speaker )
  {
    createOutput( msg, LOG_TYP_LOG, null, speaker );
  }


  public static void info( String msg, Object speaker )
  {
    createOutput( msg, LOG_TYP_INFO, null, speaker );
  }

  public static void debug( String msg, Object speaker )
  {
    createOutput( msg, LOG_TYP_DEBUG, null, speaker );
  }

  public static void subdebug( String msg, Object speaker )
  {
    createOutput( msg, LOG_TYP_SUBDEBUG, null, speaker );
  }

  public static void warn( String msg, Object speaker )
  {
    createOutput( msg, LOG_TYP_WARN, null, speaker );
  }

  public static void warn( String msg, Throwable e, Object speaker )
  {
    createOutput( msg, LOG_TYP_WARN, e, speaker );
  }

  public static void error( String msg, Throwable e, Object speaker )
  {
    createOutput( msg, LOG_TYP_ERROR, e, speaker );
  }


  private static void createOutput( String msg, int logtyp, Throwable e, Object speaker )
  {
    if( msg == null || logtyp < cvMinLogMode )
    {
      return;
    }
    try
    {
      String speakerLine  = SPLITTER;
      String speakerName  = getSpeakerName( speaker );
      // cvCurrentSpeaker starts as null and equalsIgnoreCase(null) is false, so the first message
      // always gets a header; otherwise only the plain SPLITTER separates entries.
      if( !speakerName.equalsIgnoreCase( cvCurrentSpeaker ) )
      {
        cvCurrentSpeaker  = speakerName;
        speakerLine       = getSpeakerLine( speakerName );
      }

      StringBuilder msb = new StringBuilder( speakerLine );

      switch( logtyp )
      {
        case LOG_TYP_ERROR:  // genau wie warning
        case LOG_TYP_WARN:
          msb.append( formatString( msg, logtyp) );
          if( e != null )
          {
            // The stack trace gets blank header columns instead of a level label and time.
            msb.append( NEW_LINE ).append( formatString( getStacktrace( e ), 0, true ) );
          }
          break;
        default:
          if( e != null )
          {
            // Below warning level an exception appears only through its toString, without a trace.
            msb.append( formatString( msg + " ERROR -> " + e, logtyp ) );
          } else
          {
            msb.append( formatString( msg, logtyp ) );
          }
          break;
      }
      final String bigMessage = msb.toString();

      //----------------------------------------------------------
      //  Endlich loggen!
      //----------------------------------------------------------
      if( !ProcessDefinition.isClient() )
      {
        try
        {
          // The name is LOG_DIR, then "S-" or "C-", then the ISO date and ".log", giving one file
          // per day per process kind; the file is opened in append mode and closed for every
          // message.
          msb = new StringBuilder( LOG_DIR );
          msb.append( ProcessDefinition.isServer() ? "S-" : "C-" ).append( DatumFormat.getISOStringDate( GREG ) ).append( SUFFIX );
          FileWriter fw = new FileWriter( msb.toString(), true );
          fw.write( bigMessage );
          fw.write( "\n" );
          fw.flush();
          fw.close();
          System.out.println( bigMessage );
        } catch( IOException exc )
        {
          // Kann nicht loggen, also trotzdem mal loggen
          System.out.println( "IOException beim Loggen " + msg + " " + exc );
        }
      } else
      {
        // Clients forward only warnings and errors, but print every message at the end.
        switch( logtyp )
        {
          case LOG_TYP_ERROR:
          case LOG_TYP_WARN:
          {
            try
            {
              msb = new StringBuilder( LOG_DIR );
              msb.append( ProcessDefinition.isServer() ? "S-" : "C-" ).append( DatumFormat.getISOStringDate( GREG ) ).append( SUFFIX );
              FileManager.appendStringToServerFile( msb.toString(), bigMessage );
            } catch( Exception exxx )
            {
              System.out.println( "Problem while sending ClientLog " + getStacktrace( exxx ) );
            }
            break;
          }
          default:
          break;
        }
        System.out.println( bigMessage );
      }
    } catch( Exception exc )
    {
      // Loggen darf nicht abstürzen, also nur eine Info
      System.out.println( "Problem beim Loggen " + msg +" "+ exc );
    }
  }

  /**
   * A Class argument gives its own name, and any other object gives its class's name; null gives
   * "???". The package is then cut off, so "de.mellerel.netobjects.util.DirPutzer" becomes
   * "DirPutzer".
   */
  private static String getSpeakerName( Object speaker )
  {
    String speakerName = "???";

    if( speaker != null )
    {
      if( speaker instanceof Class )
      {
        Class sp = (Class)speaker;
        speakerName = sp.getName();
      } else
      {
        speakerName = speaker.getClass().getName();
      }
    }

    int pos = speakerName.lastIndexOf( "." );
    if( pos != -1 )
    {
      // Nur den einfachen Klassennamen ohne Paket verwenden
      return speakerName.substring( pos + 1, speakerName.length() );
    }
    return speakerName;
  }

  public static String getSpeakerLine( String speakerName )
  {
    StringBuilder asb = new StringBuilder();

    asb.append( TRENNER_NEU );
    asb.append(" ");
    asb.append( DatumFormat.getDateTimeString( GREG, true ) );
    asb.append(" ");
    asb.append( speakerName );
    asb.append(" ");
    // Pads with "=" to 75 characters; a longer line is cut to 70 characters and "..." is added, 73
    // in all.
    while( asb.length() < MAX_LINE_WIDTH )
    {
      asb.append("=");
    }
    String a = asb.toString();
    if( a.length() > MAX_LINE_WIDTH )
    {
      a = a.substring( 0, MAX_LINE_WIDTH - 5 ) + "...";
    }

    StringBuilder msb = new StringBuilder();

    msb.append(SPLITTERH).append( a ).append(NEW_LINE).append(SPLITTERH);

    return msb.toString();
  }

  public static String formatString( String msg, int typ )
  {
    return formatString( msg, typ, false );
  }

  public static String formatString( String msg, int typ, boolean withoutPrefix )
  {
    if( msg == null )
    {
      msg = "";
    }

    // Turns CRLF and lone CR into "\n" and tabs into spaces before the text is split into lines.
    msg = msg.replaceAll( NEW_LINE, "\n" );
    msg = msg.replaceAll( "\r", "\n" );
    msg = msg.replaceAll( "\t", " " );
    msg = msg.trim();

    Vector v = StringHelper.splitStringByAny( msg, "\n" );
    Vector broken = new Vector();
    for( int i = 0; i < v.size(); i++ )
    {
      String line = (String)v.elementAt( i );
      // Hard wrap at 49 characters: a 120-character line becomes 49, 49 and 22.
      while( line.length() > BODY_LINE_WIDTH )
      {
        broken.add( line.substring( 0, BODY_LINE_WIDTH ) );
        line = line.substring( BODY_LINE_WIDTH, line.length() );
      }
      // Empty lines are dropped, so blank lines in a message disappear, and a blank message yields
      // "".
      if( line.length() != 0 )
      {
        broken.add( line );
      }
    }

    StringBuilder msb = new StringBuilder();
    for( int i = 0; i < broken.size(); i++ )
    {
      // The first line carries the level label and time; later lines start with CRLF and the blank
      // header columns.
      if( i == 0 )
      {
        if( withoutPrefix )
        {
          msb.append( NORM_LINE_HEADER );
        } else
        {
          switch (typ)
          {
            // Case values match the LOG_TYP constants 0 to 5.
            case  0: msb.append("| Subdebug   | "); break;
            case  1: msb.append("| Debug      | "); break;
            case  2: msb.append("| Log        | "); break;
            case  3: msb.append("| Info       | "); break;
            case  4: msb.append("|* WARNING * | "); break;
            case  5: msb.append("|** ERROR ** | "); break;
            default: msb.append("| Unknown    | ");
          }
          msb.append( DatumFormat.getTimeString( GREG, System.currentTimeMillis() ) );
          msb.append(" | ");
        }
      } else
      {
        msb.append(NEW_LINE).append(NORM_LINE_HEADER);
      }
      msb.append( broken.elementAt( i ) );
    }
    return msb.toString();
  }
}
