/*
 * Converts the sheets of one spreadsheet workbook into text files of Base64-encoded fields. main
 * opens the workbook and indexes its sheets by name, then hands five named sheets to handleSheet,
 * each with an output path and a field separator. handleSheet reads row 0 through getContent as
 * the header, and the header's length fixes how many columns every later row contributes. Each
 * cell is Base64-encoded, joined with the separator, and ended by a newline. ConfigReader in this
 * package reverses this format by splitting on the separator and decoding each field.
 */
package de.mellerel.netobjects.util;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import mausoleum.main.ProcessDefinition;

public abstract class ConfigManager 
{
  private static final String FILENAME_BIG_CONFIG_EXCEL = "data/BigConfig.xls";


  public static final String FILENAME_BABEL_64         = "data/babel64.txt";
  public static final String FILENAME_BABELFISH_64     = "data/babelfish64.txt";
  public static final String FILENAME_PRIVILEGES_64    = "data/privileges64.txt";
  public static final String FILENAME_PRIVILEGES_64_OVR= "data/privileges64_OVR.txt";
  public static final String FILENAME_HOLIDAYS         = "data/holidays64.txt";
  public static final String FILENAME_HOLIDAY_SETS     = "data/holidaysSets64.txt";

  private static final String BABEL_SHEET = "babel";
  private static final String BABELFISH_SHEET = "babelfish";
  private static final String PRIVILEGES_SHEET = "privileges";
  private static final String HOLIDAYS_SHEET = "holidays";
  private static final String HOLIDAYSETS_SHEET = "holidaysets";

  public static void main( String[] args )
  {
    // Set before Log.init, because Log's isServer and isClient checks decide where messages go.
    ProcessDefinition.setProcessType( 1 );
    Log.init();
    try
    {
      HashMap sheetsByLabel = new HashMap( 20 );
      Vector  sheetNames = new Vector();
      Workbook wb = Workbook.getWorkbook( new File( FILENAME_BIG_CONFIG_EXCEL ) );
      if( wb != null )
      {
        Sheet[] sheets = wb.getSheets();
        for( int i = 0; i < sheets.length; i++ )
        {
          // Names are lower-cased and trimmed so that the lower-case sheet constants match
          // regardless of case or surrounding spaces; two sheets with the same normalized name
          // leave only the later one in the map.
          String sname = sheets[i].getName().toLowerCase().trim();
          Log.log( "Found sheet: " + sname, ConfigManager.class );
          sheetsByLabel.put( sname, sheets[i] );
          sheetNames.add( sname );
        }
      }
      // A sheet that is absent gives null here, and handleSheet then still writes its file, with
      // empty content; the privileges sheet alone uses a tab instead of "|".
      handleSheet( (Sheet)sheetsByLabel.get( BABEL_SHEET ), FILENAME_BABEL_64, "|" );
      handleSheet( (Sheet)sheetsByLabel.get( BABELFISH_SHEET ), FILENAME_BABELFISH_64, "|" );
      handleSheet( (Sheet)sheetsByLabel.get( PRIVILEGES_SHEET ), FILENAME_PRIVILEGES_64, "\t" );
      handleSheet( (Sheet)sheetsByLabel.get( HOLIDAYS_SHEET ), FILENAME_HOLIDAYS, "|" );
      handleSheet( (Sheet)sheetsByLabel.get( HOLIDAYSETS_SHEET ), FILENAME_HOLIDAY_SETS, "|" );
      
    } catch ( Throwable e )
    {
      // Any failure, including a missing workbook, is logged, and the sheets after the failing one
      // are not written.
      Log.error( "Kann nicht wandeln: ", e, ConfigManager.class );
    }
    // Exits with status 0 even after an error; exiting also ends the endless cleanup threads that
    // Log.init starts.
    System.exit( 0 );
  }

  private static void handleSheet( Sheet sheet, String outPath, String trenner ) throws Exception
  {
    Log.log( "Handle sheet: " + ( sheet != null ? sheet.getName() : "null" ), ConfigManager.class );

    StringBuilder msb = new StringBuilder( 10000 );
    if( sheet != null )
    {
      // The header is read with empties rejected, so it stops at the first blank cell: headers A,
      // B, blank, D give two columns, and column D is dropped from every row.
      Vector headers = getContent( sheet, -1, false, 0 );
      int anzCols = headers.size();
      for( int i = 0; i < anzCols; i++ )
      {
        if( i != 0 )
        {
          msb.append( trenner );
        }
        msb.append( Base64Manager.encodeBase64( (String)headers.elementAt( i ) ) );
      }
      msb.append( "\n" );
      
      // Data rows start at row 1 and are read with empties kept as "", so every written line has
      // the header's field count.
      for( int row = 1; row < sheet.getRows(); row++ )
      {
        Vector zeile = getContent( sheet, anzCols, true, row );
        String vorne = (String)zeile.elementAt( 0 );
        // Rows whose first cell is blank are left out of the file.
        if( vorne.trim().length() == 0 )
        {
          continue;
        }
        for( int i = 0; i < zeile.size(); i++ )
        {
          if( i != 0 )
          {
            msb.append( trenner );
          }
          msb.append( Base64Manager.encodeBase64( (String)zeile.elementAt( i ) ) );
        }
        msb.append( "\n" );
      }
    }
    FileManager.saveStringToFile( outPath, msb.toString() );
  }

  /**
   * A maxCol of -1 means all columns of the sheet; a null cell adds nothing, so the result can be
   * shorter than maxCol.
   */
  private static Vector getContent( Sheet sheet, int maxCol, boolean acceptEmpties, int row ) throws Exception
  {
    if( maxCol == -1 )
    {
      maxCol = sheet.getColumns();      
    }
    Vector res = new Vector();
    for( int col = 0; col < maxCol; col++ )
    {
      Cell cell = sheet.getCell( col, row );
      if( cell != null )
      {
        String cont = cell.getContents();
        if( acceptEmpties )
        {
          if( cont == null )
          {
            cont = "";
          }
          res.add( cont.trim() );
        } else
        {
          if( cont == null || cont.trim().length() == 0 )
          {
            break;
          }
          res.add( cont.trim() );
        }
      }
    }
    return res;
  }
}
