/*
 * Offers adding an allele to one selected alive line. checkAction does double duty: with
 * withExecution false it only reports whether the action is available, and with it true it also
 * asks for a locus and allele and sends a LINADDALLEL command for the line's group. The action is
 * available only to regular, TG or head-of-service users who hold LIN_ADD_ALLELES, for a line
 * whose attributes may be changed and that has a table of extendable alleles.
 */
package mausoleum.inspector.actions.line;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.util.Hashtable;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.Line;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.AddAllelRequester;

public class LAAllelsAdd extends LineAction
{
  
  public String getBabel() { return "ADDALLEL"; }
  
  
  // ------------------------------------------------------------------
  public boolean checkAction( final Vector idObjects, final boolean withExecution, final String commonGroup, final boolean touchable )
  {
    boolean res = false;
    
    // Exactly one selected object is required; zero or several disable the action.
    if ( idObjects != null && idObjects.size() == 1 ) {
      if ( (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
                                   && Privileges.hasPrivilege( "LIN_ADD_ALLELES" ) )
      {
        
        final Line line = getAliveSelectedLine( idObjects, false );
        if ( line == null || !line.mayAttributeBeChangedByCommand() )
          return res;
        
        final Hashtable allels = line.getExtendableAlleles();
        // A null allele table disables the action, and the requester is fed from this table.
        if ( allels != null ) {
          if ( withExecution ) {
            final AddAllelRequester aar = new AddAllelRequester( Inspector.getInspector(), Babel.get("ADDALLEL"), allels );
            aar.setVisible( true );
            if ( aar.ivWarOK ) {
              final long locusID = aar.getLocusID();
              final String allel = aar.getAllel();
              
              // A locus of -1 or a null allele means nothing was picked, and no command is sent.
              if ( locusID != -1 && allel != null ) {
                // Builds "LINADDALLEL <lineID> <locusID> <base64 allele>", fields split by spaces;
                // the allele is Base64-encoded so its own characters cannot break that layout.
                final StringBuffer msb = new StringBuffer();
                msb.append( "LINADDALLEL" ).append(" ");
                msb.append( Long.toString( line.getID() )).append(" ");
                msb.append( Long.toString( locusID )).append(" ");
                msb.append( Base64Manager.encodeBase64( allel ) );
                
                InspectorCommandSender.executeCommand( msb.toString(), line.getGroup() );
              }
            }	// if (aar.ivWarOK)
          } // if (withExecution)
          // True means the action is available, even if the user cancelled the requester.
          res = true;
        } // if (allels != null)
      } // if (MausoleumClient.isRegularOrTGService() ...
    } // if (idObjects.size() = 1)
    
    return res;
  } // checkAction(...)
  
}	// LAAllelsAdd
