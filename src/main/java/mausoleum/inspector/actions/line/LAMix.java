package mausoleum.inspector.actions.line;

import de.mellerel.netobjects.user.Privileges;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.line.Line;
import mausoleum.line.LineAddRequester;
import mausoleum.main.MausoleumClient;

/**
 * Offers making a mixture line from exactly two selected non-breeder lines. This needs a regular,
 * TG or head-of-service user with CREATE_LINE and a non-null common group. On execution the new
 * line is described through LineAddRequester and sent with Line.createLineOnServer.
 */
public class LAMix extends LineAction
{

  public String getBabel() { return "LINEMIXTURE"; }


  // -----------------------------------------------------------------
  public boolean checkAction( final Vector idObjects, final boolean withExecution, final String commonGroup, final boolean touchable )
  {
    boolean res = false;
    
    // commonGroup must be non-null, so lines from different groups, which presumably leave no
    // common group, disable the action.
    if ( (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
	 && commonGroup != null && Privileges.hasPrivilege( "CREATE_LINE" )
	 && areLinesAcceptable( idObjects ) ) {
      res = true;
      
      if ( withExecution ) {
        // The casts and the indexes 0 and 1 rely on areLinesAcceptable having confirmed exactly
        // two Line objects.
        Line.createLineOnServer( LineAddRequester.createMixtureLine( Inspector.getInspector(),
	                                                           (Line) idObjects.elementAt(0), 
								   (Line) idObjects.elementAt(1) ) );
      }	// if (withExecution)
    }	// if (...)   // und commonGroup nicht null
    
    return res;
  }	// checkAction(...)
  
  // genau zwei Linien, keine davon Zuchtlinie
  static private boolean areLinesAcceptable( final Vector lines )
  {
    // Any other count, a non-Line entry, a breeder line or an exception while checking gives
    // false.
    if ( lines != null && lines.size() == 2 ) {
      try {
        for ( final Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
	  final Object selected = iterator.next();
	  if ( !(selected instanceof Line) )
	    return false;
	    
	  final Line line = (Line) selected;
	  if ( line.isBreeder() )
	    return false;
	}	// for (Iterator iterator=lines.iterator();iterator.hasNext();)
	
        return true;
      }
      catch ( Exception e ) {}
    }	// if (lines != null && lines.size() == 2)
    return false;
  }	// areLinesAcceptable(Vector)
  
}	// LAMix
