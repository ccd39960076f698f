/*
 * Offers removing an allele from one selected alive line, with the same checks and two-mode
 * checkAction as the add action, but it needs LIN_REMOVE_ALLELES and lists the line's removable
 * alleles. After the user picks a locus and allele, a confirmation prompt must be accepted before
 * the LINREMOVEALLEL command is sent. Once it is sent, a PopeAlert notification reports the
 * current user, the allele and the line to the line's group. The method returns true whenever the
 * action is available, whatever the user then chooses.
 */
package mausoleum.inspector.actions.line;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.util.Hashtable;
import java.util.Vector;

import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.Line;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.AddAllelRequester;
import mausoleum.requester.pope.PopeAlert;

public class LAAllelsRemove extends LineAction
{
  
  public String getBabel() { return "REMOVEALLEL"; }
  
  
  // ------------------------------------------------------------------
  public boolean checkAction( final Vector idObjects, final boolean withExecution, final String commonGroup, final boolean touchable )
  {
    boolean res = false;
    
    if ( idObjects != null && idObjects.size() == 1 ) {
      if ( (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
                                   && Privileges.hasPrivilege( "LIN_REMOVE_ALLELES" ) )
      {
        
        // Early return gives false, so lines that are not alive or are locked against changes hide
        // the action.
        final Line line = getAliveSelectedLine( idObjects, false );
        if ( line == null || !line.mayAttributeBeChangedByCommand() )
          return res;
        
        final Hashtable allels = line.getRemovableAlleles();
        if ( allels != null ) {
          if ( withExecution ) {
            // The same requester as for adding is reused, fed with the removable alleles and
            // titled for removal.
            final AddAllelRequester aar = new AddAllelRequester( Inspector.getInspector(), Babel.get("REMOVEALLEL"), allels );
            aar.setVisible( true );
            if ( aar.ivWarOK ) {
              final long locusID = aar.getLocusID();
              final String allel = aar.getAllel();
              
              if ( locusID != -1 && allel != null ) {
            
                // Declining the confirmation sends nothing and raises no notification.
                if ( PopeAlert.getAnswer( PopeAlert.getPopeMeldung( "POPE_LINE_REMOVE_ALELLES_MIT_PETZE" ) )) {
                  final StringBuffer msb = new StringBuffer();	// command
                  // Same field layout as adding: command, line ID, locus ID and Base64 allele,
                  // separated by spaces.
                  msb.append( "LINREMOVEALLEL" ).append(" ");
                  msb.append( Long.toString( line.getID() )).append(" ");
                  msb.append( Long.toString( locusID )).append(" ");
                  msb.append( Base64Manager.encodeBase64( allel ) );
                    
                  InspectorCommandSender.executeCommand( msb.toString(), line.getGroup() );
          
                  // HTML body of the notification; the allele is inserted as plain text and the
                  // line as its link.
                  final String text = new StringBuffer(                  "<html><body>User <b>")
                                      .append(UserManager.getNameOfUser())
                                      .append("</b> removed allel ")
                                      .append( allel )
                                      .append(" from line ")
                                      .append( line.getLink() )
                                      .append("!</body></html>").toString();
                  // The subject names the line; the message goes to the line's group under the
                  // PETZ_ALLELES_REMOVED key.
                  PopeAlert.petze( new StringBuffer("Allel removed from line ").append( line.getName() ).toString(),
                                   text,
                                   line.getGroup(), "PETZ_ALLELES_REMOVED" );
                }	// if (PopeAlert.getAnswer(...
              }	// if (locusID != -1 && ...
            }	// if (aar.ivWarOK)
          } // if (withExecution)
          // Availability does not depend on whether anything was removed.
          res = true;
        } // if (allels != null)
      } // if (MausoleumClient.isRegularOrTGService() ...
    } // if (idObjects.size() = 1)
    
    return res;
  } // checkAction(...)
  
}	// LAAllelsRemove
