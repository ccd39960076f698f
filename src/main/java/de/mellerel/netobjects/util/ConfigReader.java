/*
 * Turns separator-delimited lines of Base64-encoded fields, taken from a string or a file, back
 * into decoded text. getLinesFromString skips blank lines and lines starting with "#" itself,
 * while getLines passes "#" to FileManager for the same purpose. Both send each split line to
 * handleSplittedLine, which decodes every field and either keeps the fields as a Vector per line
 * or rejoins them with the separator. Results keep the input's line order.
 */
package de.mellerel.netobjects.util;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;

import java.util.Iterator;
import java.util.Vector;

public abstract class ConfigReader
{
  /* -------------------- public -------------------- */

  public static Vector getLinesFromString( String cont, String trenner, boolean keepSplittedLines )
  {
    Vector erg = new Vector();
    if( cont == null || cont.length() == 0 )
    {
      return erg;
    }

    Vector lines = StringHelper.splitStringByAny( cont, "\n" );
    for( Iterator iterator = lines.iterator(); iterator.hasNext(); )
    {
      String lineString = (String)iterator.next();
      if( lineString.trim().length() == 0 )
      {
        continue;
      }
      // Checked on the untrimmed line, so " #x" is not treated as a comment.
      if( lineString.startsWith( "#" ) )
      {
        continue;
      }
      Vector line = StringHelper.splitStringByAny( lineString, trenner );
      handleSplittedLine( line, erg, keepSplittedLines, trenner );
    }
    return erg;
  }

  public static Vector getLines( String filename, String trenner, boolean keepSplittedLines )
  {
    Vector erg = new Vector();
    Vector lines = FileManager.getSplittedLinesFromFile( filename, trenner, "#" );
    // A null result from FileManager gives an empty Vector, not null.
    if( lines != null )
    {
      Vector line;
      for( Iterator iter = lines.iterator(); iter.hasNext(); )
      {
        line = (Vector)iter.next();
        handleSplittedLine( line, erg, keepSplittedLines, trenner );
      }
    }
    return erg;
  }

  /* -------------------- private -------------------- */

  private static void handleSplittedLine( Vector line, Vector erg, boolean keepSplittedLines, String trenner )
  {
    // A line that splits into nothing adds no entry.
    if( line.isEmpty() )
    {
      return;
    }
    if( keepSplittedLines )
    {
      // Alles separat ablegen (Vector of Vectors)
      Vector nline = new Vector();
      erg.add( nline );
      for( int i = 0; i < line.size(); i++ )
      {
        String el = (String)line.elementAt( i );
        nline.add( Base64Manager.getDecodedString( el ) );
      }
    } else
    {
      // Alles wieder zusammen ablegen ( Vector of Strings getrennt mit trenner
      StringBuffer lineSB = new StringBuffer();
      for( int i = 0; i < line.size(); i++ )
      {
        String el = (String)line.elementAt( i );
        if( i != 0 )
        {
          lineSB.append( trenner );
        }
        lineSB.append( Base64Manager.getDecodedString( el ) );
      }
      erg.add( lineSB.toString() );
    }
  }
}
