/*
 * Deletes files older than a given age from watched directories and all their subdirectories,
 * while leaving the directories themselves in place. The first addDirPutzer call starts a single
 * shared sweeper thread, and each call creates an entry. Each entry starts its own thread, which
 * waits out its grace period, cleans once, and only then adds itself to DIRS_TO_WATCH. The sweeper
 * walks that list every twelve hours.
 */
package de.mellerel.netobjects.util;

import de.mellerel.netobjects.tools.FileManager;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * Thread, der in bestimmten Zeitabständen in hinter
 * ihm liegende Verzeichnisse eines bestimmte Verzeichnis
 * schaut, und alle Dateien älter als x Millisekunden löscht.
 */
public class DirPutzer implements Runnable
{
  /**
   * Filled by the entry threads, each after its first cleaning, and read by the sweeper.
   */
  private static final Vector DIRS_TO_WATCH = new Vector();
  private static DirPutzer cvInstance = null;

  public static void addDirPutzer( String dir, long alterungsZeit, long karenzZeit )
  {
    if( cvInstance == null )
    {
      // Der eigentliche Thread
      cvInstance = new DirPutzer();
      Thread thread = new Thread( cvInstance );
      thread.setPriority( Thread.MIN_PRIORITY );
      thread.start();
    }
    // The entry starts itself in its constructor, so no reference is kept here.
    new DirPutzerEntry( dir, alterungsZeit, karenzZeit );
  }

  private DirPutzer()
  {
  }

  /**
   * Hier werden in bestimmten Zeitabständen alle
   * beobachteten Verzeichnisse gereinigt.
   */
  public void run()
  {
    // Runs for the life of the process; the first pass happens at once, usually before any entry
    // has finished its grace period and joined the list.
    while( true )
    {
      Log.subdebug( "Delete old files ", this );
      for( Iterator iter = DIRS_TO_WATCH.iterator(); iter.hasNext(); )
      {
        DirPutzerEntry dpe = (DirPutzerEntry)iter.next();
        dpe.putze( dpe.ivDirPath );
      }
      try
      {
        // hier einen halben Tag schlafen
        Thread.sleep( 1000 * 60 * 60 * 12 );
      } catch ( Exception e )
      {
        // hier machen wir nixs
      }
    }
  }


  private static class DirPutzerEntry implements Runnable
  {
    public final String ivDirPath;
    public final long ivAlterungsZeit;
    public final long ivKarenzZeit;

    public DirPutzerEntry( String dir, long alterungsZeit, long karenzZeit )
    {
      // Trailing slashes are stripped because putze joins paths with "/": "files/log/" becomes
      // "files/log", and a child becomes "files/log/a.log".
      while( dir.endsWith( "/" ) )
      {
        dir = dir.substring( 0, dir.length()-1 );
      }

      ivDirPath = dir;
      ivAlterungsZeit = alterungsZeit;
      ivKarenzZeit = karenzZeit;

      Thread thread = new Thread( this );
      thread.setPriority( Thread.MIN_PRIORITY );
      thread.start();
    }

    public void run()
    {
      /**
       * Hier wird dem Verzeichnis erstmal eine gewisse Zeit lang
       * Schonfrist gewährt.
       */
      if( ivKarenzZeit > 0 )
      {
        try
        {
          Thread.sleep( ivKarenzZeit );
        } catch ( Exception e )
        {
          // sind wir zu faul drum
        }
      }

      putze( ivDirPath );

      // Added only after the first cleaning, so the sweeper never touches the directory during its
      // grace period.
      DIRS_TO_WATCH.add( this );
    }

    public void putze( final String dirPath )
    {
      // With an age of 21 days, a file last modified 22 days ago falls below minMillis and is
      // deleted.
      long minMillis = System.currentTimeMillis() - ivAlterungsZeit;
      File f = new File( dirPath );
      if( f.exists() && f.isDirectory() )
      {
        String[] files = f.list();
        for( int i = 0; i < files.length; i++ )
        {
          String subPath = dirPath +"/" + files[i];
          try
          {
            File sf = new File( subPath );
            if( sf.isFile() )
            {
              if( sf.lastModified() < minMillis )
              {
                Log.log( "Delete File " + subPath, this );
                FileManager.deleteFile( subPath );
              }
            } else if( sf.isDirectory() )
            {
              // Recursion cleans nested directories with the same cutoff; an error on one entry is
              // logged and the loop continues.
              putze( subPath );
            }
          } catch( Exception e )
          {
            Log.error( "Problem deleting file "+subPath, e, this );
          }
        }
      }
    }
  }

}
