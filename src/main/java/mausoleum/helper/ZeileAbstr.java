/*
 * Pulls typed values out of delimited text lines such as "1;2;3;4", split by a separator character
 * and addressed by zero-based column. getPart does the splitting. Every other getter calls it with
 * a null default, so null means the column does not exist. Each then applies its own trimming,
 * parsing or decoding, and most map a missing column, a blank field or a parse failure to
 * caller-chosen defaults. getLongArr splits the extracted field again with getPart, using a second
 * separator. main runs getPart, getInt and getLongArr on sample lines and prints the results.
 */
package mausoleum.helper;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;

/**
 * Declared abstract and holds only static methods, so callers use it as ZeileAbstr.getX(...)
 * without creating instances.
 */
public abstract class ZeileAbstr{

 /**
  * Prints each call's arguments followed by its result for in-range, out-of-range and empty
  * columns; for example, column 1 of "1;;3;4" gives "" from getPart and -5 from getInt.
  */
 public static void main( String[] args ){
  System.out.println( getPart2( "1;2;3;4", ';', 0, "KACK") );
  System.out.println( getPart2( "1;2;3;4", ';', 1, "KACK") );
  System.out.println( getPart2( "1;2;3;4", ';', 2, "KACK") );
  System.out.println( getPart2( "1;2;3;4", ';', 3, "KACK") );
  System.out.println( getPart2( "1;2;3;4", ';', 4, "KACK") );
  System.out.println( getPart2( "1;2;3;4", ';', 5, "KACK") );
  System.out.println( "-------------------------" );
  System.out.println( getPart2( "1;;3;4", ';', 0, "KACK") );
  System.out.println( getPart2( "1;;3;4", ';', 1, "KACK") );
  System.out.println( getPart2( "1;;3;4", ';', 2, "KACK") );
  System.out.println( getPart2( "1;;3;4", ';', 3, "KACK") );
  System.out.println( getPart2( "1;;3;4", ';', 4, "KACK") );
  System.out.println( getPart2( "1;;3;4", ';', 5, "KACK") );
  System.out.println( "-------------------------" );
  System.out.println( getPart2( ";;3;4", ';', 0, "KACK") );
  System.out.println( getPart2( ";;3;4", ';', 1, "KACK") );
  System.out.println( getPart2( ";;3;4", ';', 2, "KACK") );
  System.out.println( getPart2( ";;3;4", ';', 3, "KACK") );
  System.out.println( getPart2( ";;3;4", ';', 4, "KACK") );
  System.out.println( getPart2( ";;3;4", ';', 5, "KACK") );
  System.out.println( "-------------------------" );
  System.out.println( getInt2( "1;;3;4", ';', 0, -5) );
  System.out.println( getInt2( "1;;3;4", ';', 1, -5) );
  System.out.println( getInt2( "1;;3;4", ';', 2, -5) );
  System.out.println( getInt2( "1;;3;4", ';', 3, -5) );
  System.out.println( getInt2( "1;;3;4", ';', 4, -5) );
  System.out.println( getInt2( "1;;3;4", ';', 5, -5) );
  System.out.println( "-------------------------" );
  // Expected arrays for columns 0 to 5 are [1], [2, 5, 6], [1], [2], [4, 3, 5] and null, the last
  // because there is no sixth column.
  testLongArr( "1;2|5|6;1|;||2;4|||3|||||5", ';', '|', 0);
  testLongArr( "1;2|5|6;1|;||2;4|||3|||||5", ';', '|', 1);
  testLongArr( "1;2|5|6;1|;||2;4|||3|||||5", ';', '|', 2);
  testLongArr( "1;2|5|6;1|;||2;4|||3|||||5", ';', '|', 3);
  testLongArr( "1;2|5|6;1|;||2;4|||3|||||5", ';', '|', 4);
  testLongArr( "1;2|5|6;1|;||2;4|||3|||||5", ';', '|', 5);
  // An empty first column makes getLongArr return null.
  testLongArr( ";2|5|6;1|;||2;4|||3|||||5", ';', '|', 0);
  testLongArr( ";2|5|6;1|;||2;4|||3|||||5", ';', '|', 4);
 }

 private static String getPart2( final String input, final char trenner, final int col, final String def ){
  // Prints without a newline so the println in main finishes the same output row.
  System.out.print( "GP {"+input+"} T "+trenner+" C "+col+" -> " );
  return getPart( input, trenner, col, def );
 } 

 private static int getInt2( final String s, final char trenner, final int col, final int defaultVal ){
  System.out.print( "GI {"+s+"} T "+trenner+" C "+col+" -> " );
  return getInt( s, trenner, col, defaultVal );
 }

 private static void testLongArr( final String s, final char mainTrenner, final char subTrenner, final int col ){
  System.out.print( "GLA {"+s+"} T "+mainTrenner+" C "+col+" -> " );
  showLongArr( ZeileAbstr.getLongArr( s, mainTrenner, col, subTrenner ) );
 }

 /**
  * Null and empty arrays get distinct markers instead of brackets.
  */
 private static void showLongArr( final long[] arr ){
  if( arr == null ){
   System.out.println( "- NIX -" );
   return;
  }
  if( arr.length == 0 ){
   System.out.println( "- LEER -" );
   return;
  }
  System.out.print( "ARRAY [" );
  for( int i = 0; i < arr.length; i++ ){
   if( i != 0 ) System.out.print( ", " );
   System.out.print( arr[i] );
  }
  System.out.println( "]" );
 }





 /** liefert den infoString mit der indizierten Position aus der uebergebenen Zeile,
  ist der infoString zu kurz wird defaultVal zurueckgegeben */
 public static String getPart( final String ganzerString, final char trenner,
   int col, String defaultVal ){
  // A null or empty line gives defaultVal for every column, even column 0.
  if( ganzerString == null || ganzerString.length() == 0 ) return defaultVal;
  // A leading separator means column 0 is an empty field.
  if( ganzerString.charAt( 0 ) == trenner && col == 0 ) return "";
  // vorn holds the index of the separator just before the wanted column; it stays -1 for column 0,
  // so the substring starts at 0.
  int vorn = -1;
  int cnt = 0;
  for( int i = 0; i < ganzerString.length(); i++ ){
   if( ganzerString.charAt( i ) == trenner ){
    cnt++;
    // Reaching the col-th separator marks the start, and the next separator ends the field; for
    // "1;2;3;4" and col 2, vorn becomes 3 and the separator at index 5 returns "3".
    if( cnt == col ){
     vorn = i;
    }
    else if( cnt == col + 1 ){
     return ganzerString.substring( vorn + 1, i );
    }
   }
  }
  // With fewer than col separators, or a negative col, the column does not exist. Otherwise the
  // field runs to the end: col 3 gives "4", col 0 of a line without separators gives the whole
  // line, and a trailing separator yields "" rather than defaultVal.
  if( vorn == -1 && col != 0 ) return defaultVal;
  return ganzerString.substring( vorn + 1, ganzerString.length() );
 }

 /** liefert immer trimmed oder defaultVal wenn col nicht vorhanden */
 public static String getTrimmedString( final String ganzerString, final char trenner, final int col, final String defaultVal ){
  // The null default separates a missing column from an empty field, which comes back as "" and
  // not defaultVal.
  final String res = getPart( ganzerString, trenner, col, null );
  if( res != null ) return res.trim();
  return defaultVal;
 }

 public static String getStringB64( final String ganzerString, final char trenner, final int col, final String defaultVal ){
  final String res = getPart( ganzerString, trenner, col, null );
  // Only a present field reaches the decoder; a missing column returns defaultVal without calling
  // it.
  if( res != null ) return Base64Manager.getDecodedString( res );
  return defaultVal;
 }


 public static String getStringNONEmpty( final String ganzerString, final char trenner, final int col, final String defaultVal ){
  final String res = getPart( ganzerString, trenner, col, null );
  // Both a missing column and an empty field give defaultVal; whitespace-only fields are returned
  // as they are because nothing is trimmed.
  if( res != null && res.length() != 0 ) return res;
  return defaultVal;
 }



 /**
  * A missing, blank or unparseable field gives defaultVal; only a parse failure is logged, with
  * the whole original line.
  */
 public static int getInt( final String orig, final char trenner, final int col, final int defaultVal ){
  String ganzerString = orig;
  ganzerString = getPart( ganzerString, trenner, col, null );
  if( ganzerString == null ) return defaultVal;
  ganzerString = ganzerString.trim();
  if( ganzerString.length() == 0 ) return defaultVal;
  try{
    return Integer.parseInt( ganzerString );
  }catch( Exception e ){
   Log.warn( " getInt fehlgeschlagen: col: " + col + " -> " + orig, e, ZeileAbstr.class );
   return defaultVal;
  }
 }



 public static int getIntWithPossLeading0( final String orig, final char trenner, final int col, final int defaultVal ){
  String ganzerString = orig;
  ganzerString = getPart( ganzerString, trenner, col, null );
  if( ganzerString == null ) return defaultVal;
  ganzerString = ganzerString.trim();
  if( ganzerString.length() == 0 ) return defaultVal;
  try{
   // Strips leading zeros but keeps the last character, so "007" becomes "7" and "000" becomes
   // "0"; a sign before the zeros stops the stripping. The warning logs the trimmed field rather
   // than the whole line.
   while( ganzerString.length() > 1 && ganzerString.startsWith( "0") ){
    ganzerString = ganzerString.substring( 1, ganzerString.length() );
   }
    return Integer.parseInt( ganzerString );
  }catch( Exception e ){
   Log.warn( " getInt fehlgeschlagen: col: " + col + " -> " + ganzerString, e, ZeileAbstr.class );
   return defaultVal;
  }
 }




 //trimmt den String
 public static double getDouble( final String orig, final char trenner, final int col, final double defaultVal ){
  // Blank and missing fields both give defaultVal, unlike getLong, which separates them.
  String ganzerString = orig;
  ganzerString = getPart( ganzerString, trenner, col, null );
  if( ganzerString == null ) return defaultVal;
  ganzerString = ganzerString.trim();
  if( ganzerString.length() == 0 ) return defaultVal;
  try{
    return Double.parseDouble( ganzerString );
  }catch( Exception e ){
   Log.warn( " getDouble fehlgeschlagen: col: " + col + " -> " + ganzerString, e, ZeileAbstr.class );
   return defaultVal;
  }
 }






 //trimmt den String
 public static long getLong( final String orig, final char trenner, final int col, final long defaultVal, final long emptyValue ){
  // Three cases: a missing column gives defaultVal, a present but blank field gives emptyValue,
  // and an unparseable field gives defaultVal with a warning.
  String ganzerString = orig;
  ganzerString = getPart( ganzerString, trenner, col, null );
  if( ganzerString == null ) return defaultVal;
  ganzerString = ganzerString.trim();
  if( ganzerString.length() == 0 ) return emptyValue;
  try{
    return Long.parseLong( ganzerString );
  }catch( Exception e ){
   Log.warn( " getLong fehlgeschlagen: col: " + col + " -> " + orig, e, ZeileAbstr.class );
   return defaultVal;
  }
 }




 //trimmt den String
 //BEGINNENDE UND ENDENDE SUBtRENNER WERDEN VORHER ABGESCHNITTEN !!!!
 public static long[] getLongArr( final String orig, final char trenner, final int col, final char subTrenner ){
  // Returns null when the column is missing, empty or holds only sub-separators; otherwise returns
  // one element per non-empty sub-field, in order.
  String ganzerString = orig;
  ganzerString = getPart( ganzerString, trenner, col, null );
  if( ganzerString == null ) return null;
  ganzerString = ganzerString.trim();
  // Trimming after each cut also drops whitespace between separators, so " | |5 " reduces to "5".
  while( ganzerString.length() != 0 && ganzerString.charAt( 0 ) == subTrenner ){
   ganzerString = ganzerString.substring( 1, ganzerString.length() ).trim();
  }
  while( ganzerString.length() != 0 && ganzerString.charAt( ganzerString.length() - 1 ) == subTrenner ){
   ganzerString = ganzerString.substring( 0, ganzerString.length() - 1 ).trim();
  }
  if( ganzerString.length() == 0 ) return null;

  //hmmm, jetzt muessen wir erst die laenge ermitteln
  int tempCol = 0;
  int anz = 0;
  int maxTemp = -1;
  boolean cont = true;
  String ihateit = null;
  while( cont ){
   ihateit = getPart( ganzerString, subTrenner, tempCol, null );
   if( ihateit == null ) cont = false;
   else{
    if( ihateit.length() != 0 ){
     maxTemp = tempCol;
     anz++;
    }
   }
   tempCol++;
  }
  if( anz == 0 ) return null;
  long[] res = new long[ anz ];

  // tempCol is reused as the write index into res.
  tempCol = 0;
  for( int i = 0; i <= maxTemp; i++ ){
   ihateit = getPart( ganzerString, subTrenner, i, null );
   if( ihateit != null && ihateit.length() != 0 ){
    try{
     // An unparseable entry still takes a slot and stays 0, so "4|x|5" gives [4, 0, 5].
     res[ tempCol ] = Long.parseLong( ihateit );
    }catch( Exception e ){
     // ungueltige Werte bleiben 0
    }
    tempCol++;
   }
  }
  return res;
 }



 /**
  * Checks the caller's tokens first, then "true" and "false", all case-insensitively. The field is
  * not trimmed, so " yes" matches neither, and a missing column also gives defaultVal.
  */
 public static boolean getBoolean( final String ganzerString, final char trenner, final int col, final String perhapsTrue, final String perhapsFalse, final boolean defaultVal ){
  final String s = getPart( ganzerString, trenner, col, null );
  if( s == null ) return defaultVal;
  if( perhapsTrue != null && s.equalsIgnoreCase( perhapsTrue ) ) return true;
  if( perhapsFalse != null && s.equalsIgnoreCase( perhapsFalse ) ) return false;
  if( s.equalsIgnoreCase( "true" ) ) return true;
  if( s.equalsIgnoreCase( "false" ) ) return false;
  return defaultVal;
 }

}
