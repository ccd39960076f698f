/*
 * Turns text lines into one Hashtable per data row, keyed by the column names of a definition
 * line. A first pass takes out the definition line, a second pass drops comment lines, and the
 * rest become rows. Any failure comes back as an IllegalArgumentException.
 */
package mausoleum.helper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/** <p>Transforms table-like text lines into key-value-dictionaries,
 *   using a definition line with the column names.</p>
 */
public abstract class File2Dict
{



    /**
     * Returns null only when lines is null. Example: with defStart "#" and colSep ";", the lines
     * "#name;age" and "Bob; " give one row, {name=Bob}.
     */
    public static Vector convertToDict( Vector lines,
                                        String colSep,
                                        String commentStart,
                                        String defStart,
                                        boolean generateLowercaseDefinitions  )
    {


        if( lines != null )
        {
            try
            {
                Vector erg = new Vector( lines.size() * 3 / 2 );


                String defLine = null;


                Vector l2 = new Vector(); //lines
                Iterator iter = lines.iterator();
                while( iter.hasNext() )
                {
                    String line = (String)iter.next();
                    //Zeile mit Spaltennamen
                    if( line.trim().startsWith( defStart ) )
                    {
                        // Only the first definition line is used; any later one is dropped and is
                        // not read as data.
                        if( defLine == null )
                        {
                            line = line.trim();
                            // One leading character is cut off, whatever the length of defStart.
                            defLine = line.substring( 1, line.length() ).trim();

                        }

                    }
                    else
                        l2.add( line );
                }

                // Thrown inside the try, so it comes out wrapped in the generic "Exception while
                // creating dictionary" message.
                if( defLine == null )
                    throw new IllegalArgumentException( "Missing definition line" );

                lines = l2;
                l2 = new Vector(); //lines
                iter = lines.iterator();

                //Kommentarzeilen
                while( iter.hasNext() )
                {
                    String line = (String)iter.next();
                    // Comment lines are removed only after the definition line has been found, so
                    // a definition line is never dropped as a comment.
                    if( !line.trim().startsWith( commentStart ) )
                        l2.add( line );
                }

                lines = l2;

                // Only the first character of colSep is used as the separator.
                Zeile z = new Zeile( defLine, colSep.charAt( 0 ) );
                Vector definitions = new Vector();
                for( int i = 0; i < z.size(); i++ )
                {
                    String def = z.getString( i, "" ).trim();
                    if( generateLowercaseDefinitions )
                        def = def.toLowerCase();
                    // Checked after trimming and lowercasing, so a blank column name anywhere,
                    // such as in "a;;b", rejects the whole input.
                    if( def.length() == 0 )
                        throw new IllegalArgumentException( "Empty definition in Column " + ( i + 1 ) + " from definition line " + defLine );
                    definitions.add( def );
                }




                iter = lines.iterator();

                while( iter.hasNext() )
                {
                    String line = (String)iter.next();

                    z = new Zeile( line, colSep.charAt( 0 ) );

                    Hashtable ld = new Hashtable();

                    boolean takeit = false;

                    // Values are matched to columns by position; cells past the last column name
                    // are ignored.
                    for( int i = 0; i < definitions.size(); i++ )
                    {
                        String key = (String)definitions.elementAt( i );
                        String val = z.getString( i, "" ).trim();
                        // Blank cells add no key, and a row whose cells are all blank is dropped
                        // completely.
                        if( val.length() != 0 )
                        {
                            ld.put( key, val );
                            takeit = true;
                        }




                    }

                    if( takeit )
                        erg.add( ld );
                }

                return erg;

            }



            catch( Exception e )
            {

                throw new IllegalArgumentException( "Exception while creating dictionary " + e );
            }
        }

        return null;
    }




}
