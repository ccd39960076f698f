package mausoleum.inspector.actions.mouse;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mausoleum.alert.Alert;
import mausoleum.dataimport.DataImporter;
import mausoleum.helper.FileHelper;
import mausoleum.helper.FontManager;
import mausoleum.helper.MFF;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.LineManager;
import mausoleum.main.MausoleumClient;
import mausoleum.reports.TrafficReport;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.MoreTextRequester;
import mausoleum.requester.mouse.ImportMiceRequester;
import mausoleum.tables.LegacyObjectsFrame;

/**
 * Import mice or objects
 * 
 */
public class MAImport extends MouseAction  
{
	private static final int IMPORT_MODE_EMAIL = 1;

	private static final int IMPORT_MODE_EXCEL = 2;

	/**
	 * Babel texts are resolved once, at class initialisation, so they stay in the language active
	 * at that moment.
	 */
	private static final String[] IMPORT_CHOICES = {
						  Babel.get("IMPORT_MICE_FROM_EMAIL")
						, Babel.get("IMPORT_OBJECTS_FROM_EXCEL") };

	/**
	 * Parallel to IMPORT_CHOICES: the index chosen in the requester picks the mode here, so both
	 * arrays must keep the same order and length.
	 */
	private static final int[] IMPORT_MODES = { IMPORT_MODE_EMAIL
											  , IMPORT_MODE_EXCEL };
	
	/**
	 * Gets babel key for this action
	 */
	public String getBabel()
	{
		return "IMPORT";
	}
	
	/**
	 * Method for checking if this action can be processed with the given input
	 * @param idObjects Vector with TIDObjects
	 * @param withExecution If <code>true</code>, this method also will execute the action
	 * @param commonGroup common group of all TIDObjects in input vector
	 * @param touchable set to <code>true</code> if all objects in idObjects are touchable
	 * @return <code>true</code> if action is possible with input  
	 */
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		// The selection is ignored: the action is offered whenever service type and privilege
		// allow it.
		boolean res=false;
		
 		if (MausoleumClient.isRegularOrTGService() && Privileges.hasPrivilege("IMPORT_MICE"))
		{
			res=true;
			
			if (withExecution)
			{
				
				Inspector.getInspector().setCursor 
					(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				try
				{
					int mode=IMPORT_MODE_EMAIL; //  default: this should always be possible
					
					//  the import choice box is only shown with the legacy import privilege
					
					if (Privileges.hasPrivilege("IMPORT_MICE_FROM_LEGACY"))
					{
						//  let the user choose the import mode

						int ind=AllgChoiceRequester.getIndexAnswer
								(Inspector.getInspector(),
								Babel.get("SELECT_SEARCH"), IMPORT_CHOICES);

						// Reset before the choice is evaluated, since the requester has already
						// closed and the import dialogs follow.
						Inspector.getInspector().setCursor 
							(Cursor.getDefaultCursor());

						// A cancelled choice (-1) leaves the default, so the email import still
						// runs.
						if (ind!=-1)
						{
							mode=IMPORT_MODES[ind];
						}
					}

					if (mode==IMPORT_MODE_EXCEL)
					{
						importObjectsFromExcel();
					}
					else if (mode==IMPORT_MODE_EMAIL) //  may as well be the default mode too ...
					{
						importMiceFromEmail();			
					}
				}
				catch(Exception e)
				{
					Log.error("Import crashed",e,this);
				}

				// This runs after the catch as well, so a failed import still restores the cursor.
				Inspector.getInspector().setCursor 
					(Cursor.getDefaultCursor());					
			}
		}
		return res;
	}
		
	/**
	 * select file to import objects from
	 * and start to import objects from this file.
	 * Import objects here ...
	 */
	private static void importObjectsFromExcel()
	{
		File f=FileHelper
			.selectFile(Inspector.getInspector(),
				Babel.get("SELECT_INPUT_FILE"),
				false,
				MFF.getFilter(MFF.TYPE_XLS),
				null);
		
		if (f!=null)
		{
			DataImporter di = new DataImporter
								(f, LineManager.getBreederLine(UserManager.getFirstGroup()) );
			
			if (di.ivSuccess)
			{
				String group=UserManager.getFirstGroup();
				// One-element array used as an output slot that executeCommand fills with the
				// request.
				ObjectRequest[] resultReturn = new ObjectRequest[1];

				InspectorCommandSender.executeCommand (
					"LEGACY_IMPORT",
					di.ivObjectMapsByType,
					group,
					resultReturn);

				//  the created Entries:
										
				if (resultReturn[0] != null && resultReturn[0].isFinished())
				{
					// ivObject is read as a HashMap only when the request exists and is finished.
					// Otherwise the import counts as impossible.
					LegacyObjectsFrame.showLegacyObjects((HashMap)resultReturn[0].ivObject, group);
				}
				else
				{
					Alert.showAlert(Babel.get("DATAIMPORT_IMPOSSIBLE"), true);
				}
			}
			else // di.ivSuccess == false
			{
				// On failure the collected ivBruddel text is shown read-only.
				JTextArea ta = new JTextArea(di.ivBruddel.toString());
				
				ta.setEditable(false);
				ta.setFont(FontManager.getFont("SSP11"));
				// Caret at 0 so the scroll pane opens at the start of the text.
				ta.setCaretPosition(0);
				
				// Minimal layout: the one component fills the panel, and the fixed 500x400 size
				// keeps the dialog bounded while long text scrolls.
				JPanel pan=new JPanel(new LayoutManager()
				{
					private Component ivComp;
					private Dimension ivDim=new Dimension(500,400);
										
					public void addLayoutComponent(String name, Component comp) 
					{
						// Only the last added component is kept and laid out.
						this.ivComp=comp;
					}
					
					public void layoutContainer(Container parent) 
					{
						Dimension d=parent.getSize();
						
						ivComp.setBounds(0,0,
									d.width, d.height);
					}
					
					public Dimension minimumLayoutSize(Container parent) 
					{
						return ivDim;
					}
					
					public Dimension preferredLayoutSize(Container parent) 
					{
						return ivDim;
					}
					
					public void removeLayoutComponent(Component comp) 
					{
					}
					
				});
				
				pan.add("comp", new JScrollPane(ta));
					
				JOptionPane.showMessageDialog(null,
							  pan,
							  Babel.get("DATAIMPORT_IMPOSSIBLE"),
							  JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * import mice from a pasted extract string
	 */
	private static void importMiceFromEmail()
	{
        // IMPORT_MICE alone is not enough here: without CREATE_MICE this method does nothing and
        // shows no message.
        if (MausoleumClient.isRegularOrTGService()
            &&
            Privileges.hasPrivilege("CREATE_MICE"))
        {
            ImportMiceRequester imr = new ImportMiceRequester
                    (Inspector.getInspector(),
                    null,
                    MyDate.getMyDate(System.currentTimeMillis()));
        
            imr.setVisible(true);
        
            if (imr.ivWarOK)
            {
                // A null date ends the import silently.
                Date datum = imr.getDate();
            
                if (datum != null)
                {
                    String cont = MoreTextRequester.getText(
                                        Inspector.getInspector(),
                                        Babel.get("PASTEIMPORTSTRING"),
                                        600,
                                        400,
                                        FontManager.getFont("TT14"),
                                        false, null, true);
                 
                    if (cont != null)
                    {
                        //  only process the string if it contains the start and end markers
                        int ind1 = cont.indexOf("START_OF_EXTRACT");
                        int ind2 = cont.indexOf("END_OF_EXTRACT");
                     
                        // Both markers must be present; otherwise the user gets a malformed-string
                        // alert and nothing is sent.
                        if (ind1 == -1 || ind2 == -1)
                        {
                            Alert.showAlert(Babel.get("IMPORTSTRINGMALFORMED"), true);
                            return;
                        }
                     
                        // Keeps only the text between the markers, e.g.
                        // "xSTART_OF_EXTRACTabcEND_OF_EXTRACTy" gives "abc". Line breaks are then
                        // stripped so the extract stays on one command line.
                        cont = cont.substring(ind1 + "START_OF_EXTRACT".length(), ind2); // crop String
                        cont = StringHelper.gSub(cont, "\r", "");
                        cont = StringHelper.gSub(cont, "\n", "");                        
                     
                        //  Traffic-Paramter kommt zum Command hinzu
                         
                        StringBuffer commandBuffer=new StringBuffer();
                    
                        // Command layout: "MAI_IMPORT <extract> <date millis>", followed by the
                        // traffic info appended below.
                        commandBuffer.append("MAI_IMPORT");
                        commandBuffer.append (" ").append(cont);
                        commandBuffer.append (" ").append(datum.getTime());
                    
                        //  ...und der Traffic
                        TrafficReport.appendTrafficInfoClientSide (null, datum.getTime(),
                            "TRD_IMPORT", commandBuffer);
                     
                        //  ok, and directly execute this
                        if (MausoleumClient.isServiceCaretaker())
                        {
                            // Only a caretaker service may import into the group chosen in the
                            // requester.
                            InspectorCommandSender.executeCommandAndGetAnswer( commandBuffer.toString(), 
                                                                               imr.getGroup() );
                        }
                        else  //  restrict to the first user group
                        {
                            InspectorCommandSender.executeCommandAndGetAnswer( commandBuffer.toString(), 
                                                                                UserManager.getFirstGroup() );                                    
                        }
                    
                    } //  if !=null 
                } //  if datum!=null
            } //  if imr.ivWarOK
        }
        //  if doesn't have creation-privilege, ignore MA for this User
	} //  void importMiceFromEmail()
	
} //  class MAImport
