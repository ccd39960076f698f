/*
 * Builds the inspector content shown when one or more experiments are selected. It has an
 * attributes tab with read-only info rows and editable name and description fields. Regular or TG
 * service and service caretaker clients also get a results tab listing the results of a single
 * selected experiment, and every client gets a documents tab. Edit and remove rights depend on the
 * client role, a named privilege, and the user's first group matching the common group of the
 * selection. Edits and removals are sent to the server as text command lines.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.alert.Alert;
import mausoleum.experiment.Experiment;
import mausoleum.gui.BorderPanel;
import mausoleum.inspector.actions.experiment.ExperimentAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.SimpleRequesterPane;
import mausoleum.inspector.sensitives.CSStringInfo;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.NewExperimentRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTResultInExperimentInspector;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;

/**
 * Experiment Inspector.
 * Implements the content of the Inspector Window when a set of one or more
 * Experiments are selected.  
 *
 */
public class InspectorPanelExperiment extends InspectorPanel implements MausoleumTableSelectionListener
{	
	private static final long serialVersionUID = -987785328765721861L;
	
	/**
	 * Compared by reference in getSetCommand to decide whether an EXPCHNAME command is emitted.
	 */
	public CSTextField ivNameField= new CSTextFieldName(this);
	/**
	 * Shown inside a scroll pane in the attributes tab and compared by reference in getSetCommand
	 * for EXPCHDESC.
	 */
	private CSTextArea ivCommentField= new CSTextArea(this,"EXP_DESC");
	/**
	 * Stays null until the ExpAttributePanel constructor assigns it, and layoutContainer sizes it.
	 */
	private BorderPanel ivAP_Comment=null;
	/**
	 * Created for every client, but only placed in a tab when the results tab is added.
	 */
	MausoleumTable ivResultTable; 
	

	public InspectorPanelExperiment()
	{
		super(12, "EXPERIMENT");
			
		ivResultTable =new MausoleumTable(new MTResultInExperimentInspector(),false);
		
		// These info rows are registered before the attributes tab is built, because its
		// constructor hands ivChangeSensitives to the SensitiveTable.
		addChangeSensitive(new CSExpTyp());
		addChangeSensitive(new CSExpValues());
		addChangeSensitive(new CSExpEnterer());
		
		addTab(Babel.get("ATTRIBUTES"), new ExpAttributePanel(this));
				
		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker())
		{
			BorderLayout bl=new BorderLayout(UIDef.INNER_RAND,UIDef.INNER_RAND);
			SimpleRequesterPane srp=new SimpleRequesterPane(bl,"inspectorBack")
			{
				private static final long serialVersionUID = 1323L;

				// Clears any results selection left from an earlier experiment first. The table is
				// filled only when exactly one object is selected, so a selection of two
				// experiments shows an empty table.
				public void adapt(Vector idObjects,Vector mice, Vector changeSensitives)
				{
					ExperimentAction.setSelectedResults(null);
					if(idObjects!=null && idObjects.size()==1)
					{
						Experiment experiment=(Experiment)ivSelObjects.firstElement();
						Vector mresV= MouseManager.getResultsInActualMice(
								experiment.getGroup(),experiment.getID());
						ivResultTable.ivModel.setTable(mresV);
					}
					else
					{
						ivResultTable.ivModel.setTable(ArrayHelper.LEER);
					}
				}
								
			};
			srp.setOpaque(false);
			
			ivResultTable.setIsSubdisplay();
			// This table's selection is handled here through selectionChanged rather than by the
			// inspector.
			ivResultTable.ivInspectorWillReact=false;
			ivResultTable.ivModel.addSelectionListener(this);
			
			srp.add(BorderLayout.CENTER, ivResultTable);
			// Its enabled state is recomputed in selectionChanged whenever the result selection
			// changes.
			InspectorActionButton iab=InspectorActionButton.createButton("EXP_SHOWMICE",ivActionButtons,null); 
			srp.add(BorderLayout.SOUTH,iab);
			
			addTab(Babel.get("RESULTS"),srp);
		}
		
		addDocumentsTab("EXP_ADD_DOC","EXP_REM_DOC","EXP_GET_DOC");
	}
	
	public ActionBundleSimple createActionBundle()
	{
		return new ActionBundleSimple(ExperimentAction.getExperimentActions(), 1);		
	}

	/**
	 * checks whether the common group of the objects is the user's group.
	 * User also must be regular or TG service or head of service.
	 * @return true if objects may be set
	 */
	public boolean isSetAllowed()
	{
		// True only when both the role test and the group test pass. A regular user whose first
		// group differs from the selection's common group gets false.
		if((MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) 
				&&UserManager.getFirstGroup().equals(IDObject.commonGroup(ivSelObjects)))
			return(true);
		else
			return(false);
	}


	/**
	 * With withExecution false this only reports whether creating is allowed. With true it also
	 * opens the new-experiment requester when allowed.
	 */
	public boolean doNew(boolean withExecution)
	{
		boolean res=(MausoleumClient.isRegularOrTGService()||
				MausoleumClient.isHeadOfService())
			&&Privileges.hasPrivilege("CREATE_EXPERIMENT");
		if(res&&withExecution)
			new NewExperimentRequester(Inspector.getInspector());
		return(res);
	}


	/**
	 * The return value reflects permission only, so it stays true even if the user answers NO in
	 * the dialog.
	 */
	public boolean doRemove(boolean withExecution)
	{
		boolean res= (MausoleumClient.isRegularOrTGService()||
				MausoleumClient.isHeadOfService())
				&&Privileges.hasPrivilege("REMOVE_EXPERIMENT")
			&&UserManager.getFirstGroup().equals(IDObject.commonGroup(ivSelObjects));
		if(res)
		{
			if(withExecution)
			{
				boolean warja=Alert.showAlert(
						Babel.get("ALERTWANTREMOVEEXPERIMENT"),
						Babel.get("YES"),Babel.get("NO"),false);
			if(warja)
			{
					// One EXPRM line per selected experiment, joined by newlines. For IDs 5 and 9
					// the command is "EXPRM 5\nEXPRM 9", sent under the user's first group.
					StringBuffer msb=new StringBuffer();
					for(int j=0;j<ivSelObjects.size();j++)
					{
						Experiment tu=(Experiment)ivSelObjects.elementAt(j);
						if(j!=0)
							msb.append("\n");
						msb.append(new StringBuffer("EXPRM ").append(tu.getID()).toString());
					}
					InspectorCommandSender.executeCommand(msb.toString(), UserManager.getFirstGroup());


					}
			}
		}
		return(res);
	}



	/**
	 * Puts both editable fields into their passive state together.
	 */
	public void passiviereFelder()
	{
		ivNameField.setToPassive();
		ivCommentField.setToPassive();
	}

	public void disableFields()
	{
		ivNameField.setToNonApplicable();
		ivCommentField.setToNonApplicable();
	}

	/**
	 * Walks the changed sensitives and emits commands only for the name and description fields,
	 * encoding their text as Base64. Any other sensitive adds nothing, so with no matches the
	 * result is an empty string.
	 */
	public String getSetCommand(Vector changeSensitives,Vector idObjects)
	{
		StringBuffer msb=new StringBuffer();
		for(int i=0;i<changeSensitives.size();i++)
		{

			if(changeSensitives.elementAt(i)==ivNameField)
			{
				makeCommand("EXPCHNAME",
						Base64Manager.encodeBase64(ivNameField.getText()),1,
						msb,ivNameField.getAffecteds(idObjects));
			}
			else if(changeSensitives.elementAt(i)==ivCommentField)
			{
				makeCommand("EXPCHDESC",
						Base64Manager.encodeBase64(ivCommentField.getText()),1,
						msb,ivCommentField.getAffecteds(idObjects));
			}


		}
		return(msb.toString());
	}

	/**
	 * Hands the chosen results to ExperimentAction before re-evaluating the EXP_SHOWMICE button,
	 * which may depend on that selection.
	 */
	public void selectionChanged(MausoleumTableModel mt)
	{
		ExperimentAction.setSelectedResults(mt.getSelectedObjects());
		manageButEnabling("EXP_SHOWMICE",null,true);
	} 



/******************************************************************/
	static class ExpAttributePanel extends AttributePane
	{
		private static final long serialVersionUID = 5067010713733060702L;
		/**
		 * Gives layout and adapt access to the components this panel installs on the inspector.
		 */
		final InspectorPanelExperiment owner;
		
		/**
		 * Besides adding children, this constructor stores the sensitive table and the description
		 * panel on the owning inspector.
		 */
		public ExpAttributePanel(InspectorPanelExperiment experiment)
		{
			this.owner=experiment;
			experiment.ivSensitiveTable=new SensitiveTable(experiment.ivChangeSensitives);
			this.add(experiment.ivSensitiveTable);
			
	        JPanel mp=new JPanel(new BorderLayout());
	        mp.setOpaque(false);
	        mp.add(BorderLayout.CENTER, new JScrollPane(experiment.ivCommentField));
	        experiment.ivAP_Comment=new BorderPanel(mp,Babel.get("DESCRIPTION"));
	        this.add(experiment.ivAP_Comment);					
		}
		
		
		/**
		 * The sensitive table sits at the top at its preferred height and the description panel
		 * takes the rest. With INTER_BUT 5, RAND 10, table height 150 and panel height 400, the
		 * description starts at y 165 with height 230, leaving a 5-pixel bottom margin.
		 */
		public void layoutContainer(Container parent)
		{
			Dimension d=parent.getSize();
			int x=Inspector.INTER_BUT;
	    	int w=d.width-2*Inspector.INTER_BUT;
	    	int y=Inspector.INTER_BUT;
	    	int sh=owner.ivSensitiveTable.getPreferredSize().height;
	    	owner.ivSensitiveTable.setBounds(x,y,w,sh);
	    	y+=sh+Inspector.RAND;
	    	int rh=d.height-2*Inspector.INTER_BUT-Inspector.RAND-sh;
	    	owner.ivAP_Comment.setBounds(x,y,w,rh);
	        
		}
		
		/**
		 * After the base adapt, name and description become editable only for a single experiment
		 * whose group is the user's first group, each needing its own privilege. An empty, null or
		 * multiple selection marks both fields non-applicable.
		 */
		public void adapt(Vector idObjects,Vector mice, Vector changeSensitives)
		{
			super.adapt(idObjects, mice, changeSensitives);
			if(idObjects!=null&&!idObjects.isEmpty())
			{
				if(idObjects.size()==1)
				{
					boolean sameGroup=UserManager.getFirstGroup().equals(IDObject.commonGroup(owner.ivSelObjects));
					owner.ivNameField.setState(sameGroup
							&&Privileges.hasPrivilege("EXP_CH_NAME"));
					owner.ivCommentField.setState(sameGroup&&Privileges.hasPrivilege("EXP_CH_DESCRIPRION"));
				}				
				else
				{
					owner.ivNameField.setToNonApplicable();
					owner.ivCommentField.setToNonApplicable();
				}
			}
			else
			{
				owner.ivNameField.setToNonApplicable();
				owner.ivCommentField.setToNonApplicable();
			}
			
		}
	}

	/**---------------------------------------------------------------------------------------------------------
	 * more Info classes
	 */

	class CSExpTyp extends CSStringInfo
	{

		public CSExpTyp()
		{
			super(Babel.get("TYPE"),null);
		}

		public String getValString(IDObject ido)
		{
			// Shows the experiment's type as text in the TYPE row.
			return(((Experiment)ido).getExperimentTypeString());
		}

	}
	class CSExpValues extends CSStringInfo
	{

		public CSExpValues()
		{
			super(Babel.get("VALUES"),null);
		}

		public String getValString(IDObject ido)
		{
			// Shows the experiment's possible values in the VALUES row, with an empty string and
			// false as arguments.
			return(((Experiment)ido).getPossValuesString("",false));
		}

	}
	class CSExpEnterer extends CSStringInfo
	{

		public CSExpEnterer()
		{
			super(Babel.get("ENTEREDBY"),null);
		}

		public String getValString(IDObject ido)
		{
			// An enterer ID of 0, which is also the default when the attribute is absent, is shown
			// as the installation's program name instead of a user name.
			long entererID=ido.getLong("EXP_ENTERER",0);
			if(entererID==0)
				return(InstallationType.getNormalProgramName());
			return(UserManager.getNameOfUser(entererID,ido.getGroup()));
		}

	}

}
