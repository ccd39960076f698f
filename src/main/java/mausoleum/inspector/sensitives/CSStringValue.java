/*
 * Base class for an inspector field that edits one string attribute, which subclasses supply
 * through getStringValue. adaptToVector loads the common trimmed value and remembers it.
 * actionPerformed asks the user for a new string. getAffecteds then keeps only the selected
 * objects whose attribute would actually change.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.Requester;

public abstract class CSStringValue extends CSAllg {
    /**
     * Babel key, used both for the field label and for the input prompt.
     */
    private final String ivBabel;
    private String       ivValue         = null;
    private String       ivRememberValue = null;

    public CSStringValue( InspectorPanel ip, String babel )
    {
        super( ip, Babel.get( babel ) );
        ivBabel = babel;
    }

	public String getValue()
    {
        return ivValue;
    }

    @Override
	public void actionPerformed( ActionEvent e )
    {
        InspectorPanel ip = getMatchingPanel();
        if ( ip == null || !ip.hasSelection() ) return;

        String s = Requester.getString( Inspector.getInspector(), Babel.get( ivBabel ), ivValue );
        // null means the requester was cancelled.
        if ( s != null )
        {
            ivValue = s;
            ivStatus = -3;
            setTextAccordingly();
            // The check compares references with the remembered value, not string contents.
            changed( !(ivRememberValue == ivValue) );
        }
    }

    @Override
	public Vector getAffecteds( Vector selectedObjects )
    {
        Vector v = new Vector( selectedObjects.size() );
        for ( Iterator iter = selectedObjects.iterator(); iter.hasNext(); )
        {
            Object selected = iter.next();
            if ( selected instanceof IDObject )
            {
                IDObject ido = (IDObject) selected;
                // A blank value selects objects whose attribute is not null, so clearing skips
                // objects that already have none; otherwise objects that differ are kept, for
                // example value "x" skips objects holding "x" and includes those with null or "y".
                if ( ivValue == null || ivValue.trim().length() == 0 )
                {
                    if ( getStringValue( ido ) != null )
                        v.add( ido );
                }
                else if ( !ivValue.equals( getStringValue( ido ) ) )
                    v.add( ido );
            }
        }
        return v;
    }

    @Override
	public void adaptToVector( Vector v )
    {
        // An empty selection makes the field not applicable and leaves the remembered value as it
        // was.
        if ( v == null || v.isEmpty() )
            setToNonApplicable();
        else
        {
            getCommonANTag( v );
            setTextAccordingly();
            ivRememberValue = ivValue;
            changed( false );
        }
    }

    @Override
	public String getValueLabel()
    {
        return ivValue;
    }

    private void getCommonANTag( Vector v )
    {
        // Stays empty unless every object has the same non-null value.
        ivValue = "";

        String compVal = null;
        if ( v == null || v.isEmpty() )
            ivStatus = -1;
        else
        {
            compVal = getStringValue( (IDObject) v.elementAt( 0 ) );
            if ( v.size() > 1 )
            {
                for ( int i = 1; i < v.size(); i++ )
                {
                    String s = getStringValue( (IDObject) v.elementAt( i ) );
                    // A mix of null and non-null, or two different strings, returns -2 at once;
                    // for example "a", "a", null gives -2.
                    if ( compVal == null && s != null || compVal != null && s == null )
                    {
                        ivStatus = -2;
                        return;
                    }
                    if ( compVal != null && s != null && !compVal.equals( s ) )
                    {
                        ivStatus = -2;
                        return;
                    }
                }
            }
        }

        // Values are compared untrimmed but shown trimmed, so " a" and "a" give -2, while a single
        // " a" shows as "a".
        if ( compVal == null )
            ivStatus = -1;
        else
        {
            ivStatus = -3;
            ivValue = compVal.trim();
        }
    }

    /**
     * Returns the attribute this field edits; null is handled as "no value" everywhere above.
     */
    public abstract String getStringValue( IDObject ido );
}
