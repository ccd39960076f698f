package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;

import mausoleum.alert.Alert;
import mausoleum.cage.Cage;
import mausoleum.cage.cagetalker.CageTalker;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MLabel;
import mausoleum.inspector.actions.cage.CageAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.CageCardPane;
import mausoleum.inspector.panels.PoolPane;
import mausoleum.inspector.sensitives.CSANTag;
import mausoleum.inspector.sensitives.CSCageNumber;
import mausoleum.inspector.sensitives.CSCageTalkerID;
import mausoleum.inspector.sensitives.CSForeignID;
import mausoleum.inspector.sensitives.CSMark;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldTag;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.cage.NewCageRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.room.RoomManager;

/**
 *
 * Panel to modify properties of selected cages in the {@link Inspector}.
 *
 */
public class InspectorPanelCage extends InspectorPanel
{
	//~ Instance fields ----------------------------------------------------------------------

	private static final long serialVersionUID = 148613513;

	//buttons to deactivate
	private static final String[] BUTTONS1 =
	{ "CA_SHOWPOS", "CA_PRINTLABEL", "CA_CONTIG", "CA_MOVETOORCUS", "CA_SHOWALLMICE", "CA_ADD_COMMENT", "CA_SHOW_TASKS",
	  "CA_TRANSFER_TO_ROOM", "CA_GROUP_TRANSFER" };


	//change-sensitives

	/** change-field for cage-license */
	public CSTextField ivLicenseField = null;

	/** Label for {@link #ivLicenseField} */
	public MLabel ivLicenseLabel = new MLabel( Babel.get( "LICENSE" ) );

	/** button to show and set the cage's mark */
	public CSMark ivMarkButton = null;

	/** change sensitive for the cage's tag */
	public CSANTag ivANTagButton = null;

	/** button to show and set the cage's number */
	public CSCageNumber ivNumberButton = null;

	public CSForeignID ivCSForeignID = null;

	public CSCageTalkerID ivCageTalkerID = null;

	/** Edit field to display the comment of the selected cage(s) */
	private CSTextArea ivCommentField = new CSTextArea( this, "CAG_COMMENT" );
	/**
	 * Built in the field initializer so the panel exists before the constructor runs;
	 * CageAttributePanel, created in the constructor, adds it to its layout.
	 */
	private BorderPanel ivCommentPanel = new BorderPanel( new JScrollPane( ivCommentField ), Babel.get( "COMMENTS" ) );

	//~ Constructors -------------------------------------------------------------------------

	//Konstruktor
	/**
	 * Constructs an InspectorPanelCage
	 */
	public InspectorPanelCage()
	{
		super( 2, "CAGE" );

		//Change sensitives
		ivMarkButton = new CSMark( this );
		ivNumberButton = new CSCageNumber( this );
		ivANTagButton = new CSANTag( this );
		// The change sensitives are created before the tabs because CageAttributePanel builds its
		// SensitiveTable from ivChangeSensitives when it is constructed.
		ivLicenseField = new CSTextFieldTag( this, "CAG_LICENSEID", Babel.get( "LICENSE" ) );
		ivLicenseField.ivSetCommand = "ENTERCAGELICENSE";
		ivCSForeignID = new CSForeignID( this );
		if( CageTalker.useCageTalker() ){
			// Stays null when CageTalker is not in use, so every later use of ivCageTalkerID must
			// check for null first.
			ivCageTalkerID = new CSCageTalkerID( this );
		}
		//Tabpanels
		addTab( Babel.get( "ATTRIBUTES" ), new CageAttributePanel( this ) );
		addMouseTabIndependentOfServiceGroup( Babel.get( "CAGESNAPSHOT" ), null );
		addTaskTable();
	
		// ivActionButtons must already be filled at this point; PoolPane takes it directly.
		addTab( Babel.get( "POOL_NC" ), new PoolPane( 2, ivActionButtons ) );
		addTab( Babel.get( "CAGE_CARD_VIEW" ), new CageCardPane() );
	}

	//~ Methods ------------------------------------------------------------------------------

	/**
	 * @return The action bundle defining all possible cage actions.
	 * @see CageAction
	 */
	@Override
	public ActionBundleSimple createActionBundle()
	{
		return new ActionBundleSimple( CageAction.getCageActions(), 3 );
	}

	/**
	 * Determines whether a Set action is allowed.<br> More or less, it returns whether the vector
	 * with selected objects is empty.
	 *
	 * @return True iff at least one object is selected.
	 *
	 * @see ivSelObjects
	 */
	@Override
	public boolean isSetAllowed()
	{
		return !ivSelObjects.isEmpty();
	}

	/**
	 * This method is called when the user presses the new-button.<br> A dialog asks for the
	 * details of the new cage(s) and a date, then the create command is sent.
	 *
	 * @return Returns true if the user has permission to create a new object.
	 */
	@Override
	public boolean doNew( boolean withExecution )
	{
		boolean res = Privileges.hasPrivilege( "CREATE_CAGES" );

		if( res && withExecution ){
			NewCageRequester ncr = new NewCageRequester( Inspector.getInspector() );
			ncr.setVisible( true );

			// Nothing is sent if the requester was cancelled; the method still returns the
			// privilege result.
			if( ncr.ivWarOK ){
				String group = UserManager.getFirstGroup();
				String command = "CN";
				String raumID = null;
				boolean doit = true;

				// Caretakers create cages for the group chosen in the dialog and must attach that
				// group's service room ID. Other users use their first group and send no room ID.
				if( MausoleumClient.isServiceCaretaker() ){
					group = ncr.getGroup();
					command = "CN_ROOMID";

					if( !ncr.isSingleMode() ){
						command = "CNDOUBLE_ROOMID";
					}

					long srid = RoomManager.getGROUPRoomIDForServiceRoom( group );

					// With no service room for the group, no command is sent at all.
					if( srid == -1 ){
						doit = false;
					} else {
						// The leading space keeps the room ID apart from the date, e.g. "CN_ROOMID
						// 1700000000000 42".
						raumID = new StringBuffer( " " ).append( srid ).toString();
					}
				} else if( !ncr.isSingleMode() ){
					command = "CNDOUBLE";
				}

				// A null first group also suppresses the command.
				if( doit && ( group != null ) ){
					StringBuffer msb = new StringBuffer();
					msb.append( command ).append( " " );
					msb.append( ncr.getDate().getTime() );

					if( raumID != null ){
						msb.append( raumID );
					}

					InspectorCommandSender.executeCommand( msb.toString(), group );
				}
			}
		}

		return res;
	}

	/**
	 * This method is called when the user presses the remove-button.<br> A dialog asks for a
	 * date, then a CR-command is sent for the selected cages.
	 *
	 * @return Returns true iff the user has permission to remove objects, at least one cage is
	 *         selected and the selected cages are removable.
	 */
	@Override
	public boolean doRemove( boolean withExecution )
	{
		// Checks the whole selection before asking for a date, so the button state and the real
		// removal follow the same rules.
		boolean res = Privileges.hasPrivilege( "REMOVE_CAGES" ) && !ivSelObjects.isEmpty() && areCagesRemovable();

		if( res && withExecution ){
			Vector toRemoves = new Vector();

			for( int i = 0; i < ivSelObjects.size(); i++ ){
				Cage c = (Cage)ivSelObjects.elementAt( i );

				// These checks repeat those of areCagesRemovable and stop at the first bad cage.
				// No command is sent for any of the selected cages.
				if( c.isDead() ){
					Alert.showAlert( Babel.get( "ALERTOLDCAGE" ), true ); //'cage is disposed', abort

					return res;
				}

				if( c.getNumberOfMice() > 0 ){
					Alert.showAlert( Babel.get( "ALERTNOTEMPTYCAGE" ), true ); // 'cage is not empty', abort

					return res;
				}

				// Removal goes through the super cage of a divided cage. Two selected halves of
				// the same cage add it only once, because of the contains check.
				Cage sc = c.getSuperCageIfThere();

				if( !toRemoves.contains( sc ) ){
					toRemoves.addElement( sc );
				}
			}

			if( !toRemoves.isEmpty() ){
				Date d = CalendarRequester.getDate( Inspector.getInspector() );

				if( d != null ){
					// Commands are grouped because each batch is sent under one group.
					HashMap obsByGroup = IDObject.sortByGroup( toRemoves );

					if( obsByGroup != null ){
						Iterator iter = obsByGroup.keySet().iterator();

						while( iter.hasNext() ){
							String group = (String)iter.next();
							Vector obs = (Vector)obsByGroup.get( group );
							StringBuilder msb = new StringBuilder();

							for( int j = 0; j < obs.size(); j++ ){
								Cage c = (Cage)obs.elementAt( j );

								// Each group gets one batch of CR lines separated by newlines,
								// each line built as "<roomtag>CR <id> <millis>".
								if( j != 0 ){
									msb.append( "\n" );
								}

								// bei ServiceCad eigene Prepend-Tags.
								msb.append( CommandManagerExecutive.getServiceRoomTag( c, "" ) );
								msb.append( "CR" ).append( " " );
								msb.append( c.getID() ).append( " " );
								msb.append( d.getTime() );
							}

							InspectorCommandSender.executeCommand( msb.toString(), group );
						}
					}
				}
			}
		}

		return res;
	}

	/**
	 * Disables the cage related action buttons and sets the comment field passive.
	 */
	@Override
	public void passiviereFelder()
	{
		//disable the cage buttons
		super.disableActionButtons( BUTTONS1 );
		ivCommentField.setToPassive();
	}

	public Vector getMatchingMice()
	{
		Vector erg = new Vector();
		// this returns a vector containing all mice in the cage(s)
		Iterator iter = ivSelObjects.iterator();

		while( iter.hasNext() ){
			Cage c = (Cage)iter.next();
			// Mice from all selected cages are collected into the one vector.
			c.addActualMice( erg );
		}

		return erg;
	}

	/**
	 * Deactivates the fields in this view and sets them to [n.a. - not applicable]
	 */
	@Override
	public void disableFields()
	{
		ivMarkButton.setToNonApplicable();

		ivLicenseField.setToNonApplicable();
		ivNumberButton.setToNonApplicable();
		ivANTagButton.setToNonApplicable();
		ivCSForeignID.setToNonApplicable();
		if( ivCageTalkerID != null ){
			ivCageTalkerID.setToNonApplicable();
		}
	}

	/**
	 * Returns whether the selected cages may be removed, i.e. none is dead and none holds mice
	 * (for divided cages, neither sub cage holds mice).
	 *
	 * @return true iff the selected cages are removable, otherwise false
	 */
	private boolean areCagesRemovable()
	{
		for( int i = 0; i < ivSelObjects.size(); i++ ){
			Cage c = (Cage)ivSelObjects.elementAt( i );

			if( c.isDead() ){
				return false;
			}

			if( c.hasSubCages() ){
				Cage cl = c.getLeftSubCage();

				if( ( cl != null ) && ( cl.getNumberOfMice() > 0 ) ){
					return false;
				}

				Cage cr = c.getRightSubCage();

				if( ( cr != null ) && ( cr.getNumberOfMice() > 0 ) ){
					return false;
				}

				// A divided cage is removable when both halves are empty; the remaining selected
				// cages are still checked.
				continue; // must be a supercage
			} else if( c.get( "CAG_SUPERCAGE" ) != null ){
				Cage sc = c.getSuperCageIfThere();

				if( sc != null ){
					Cage cl = sc.getLeftSubCage();

					if( ( cl != null ) && ( cl.getNumberOfMice() > 0 ) ){
						return false;
					}

					Cage cr = sc.getRightSubCage();

					if( ( cr != null ) && ( cr.getNumberOfMice() > 0 ) ){
						return false;
					}

					continue; //must be a supercage
				}
			}

			// This line is reached for a plain cage, or for a sub cage whose super cage cannot be
			// resolved.
			if( c.getNumberOfMice() > 0 ){
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean checkSet( Vector changeSensitives )
	{
		// No extra validation is done before a set; every change is accepted.
		return true;
	}

	@Override
	public String getSetCommand( Vector changeSensitives, Vector idObjects )
	{
		//returns a multi-command String
		//depending an changeSensitives which are changed

		StringBuffer msb = new StringBuffer();

		for( int i = 0; i < changeSensitives.size(); i++ ){
			Object sensitive = changeSensitives.elementAt( i );

			// Only sensitives listed in changeSensitives add to the command. Each one appends its
			// own command for the objects it affects.
			if( sensitive == ivMarkButton ){
				makeCommand( "CSTG", ivMarkButton.getRequestString(), 1, msb, ivMarkButton.getAffecteds( idObjects ) );
			} else if( sensitive == ivCommentField ){
				// Free text is Base64 encoded so spaces and newlines survive inside the command
				// string.
				makeCommand( "CSETC", Base64Manager.encodeBase64( ivCommentField.getText() ), 1, msb, ivCommentField.getAffecteds( idObjects ) );
			} else if( changeSensitives.elementAt( i ) == ivLicenseField ){
				makeCommand( "CLICENSEID", Base64Manager.encodeBase64( ivLicenseField.getText().trim() ), 1, msb, ivLicenseField.getAffecteds( idObjects ) );
			} else if( changeSensitives.elementAt( i ) == ivNumberButton ){
				// The number is applied only when exactly one cage is selected. On multi
				// selection, adapt marks the field non applicable.
				if( ivNumberButton.didYouChange() && ( idObjects.size() == 1 ) ){
					// the number is only changed for a single selected cage
					if( idObjects.size() == 1 ){
						Vector v = new Vector( 1 );
						Cage cage = (Cage)idObjects.firstElement();

						// Both halves of a divided cage and their super cage share one number, so
						// all three get the same value.
						if( cage.hasSuperCage() || cage.hasSubCages() ){
							// divided cage: change the super cage and its sub cages
							Cage superCage = cage.getSuperCageIfThere();
							v.add( superCage );

							Cage subCage = superCage.getLeftSubCage();

							if( subCage != null ){
								v.add( subCage );
							}

							subCage = superCage.getRightSubCage();

							if( subCage != null ){
								v.add( subCage );
							}
						} else {
							// single cage: change only this one
							v.add( cage );
						}

						makeCommand( "CPSEUODID", Integer.toString( ivNumberButton.getValue() ), 1, msb, v );
					}
				}
			} else if( changeSensitives.elementAt( i ) == ivANTagButton ){
				if( ivANTagButton.didYouChange() ){
					makeCommand( "CSETANTAG", Base64Manager.encodeBase64( ivANTagButton.getValue() ), 1, msb, ivANTagButton.getAffecteds( idObjects ) );
				}
			} else if( changeSensitives.elementAt( i ) == ivCageTalkerID ){
				if( ivCageTalkerID.didYouChange() ){
					makeCommand( "CSETCAGETLAKERID", Base64Manager.encodeBase64( ivCageTalkerID.getValue() ), 1, msb, ivCageTalkerID.getAffecteds( idObjects ) );
				}
			} else if( changeSensitives.elementAt( i ) == ivCSForeignID ){
				if( ivCSForeignID.didYouChange() ){
					// The value 2 passed here matches the panel type given to super in the
					// constructor.
					makeCommand( "SET_FOREIGN_ID", Integer.toString( 2 ), Base64Manager.encodeBase64( ivCSForeignID.getValue() ), 1, msb, ivCSForeignID.getAffecteds( idObjects ) );
				}
			}
		}

		return msb.toString();
	}
	
	static class CageAttributePanel extends AttributePane{
		private static final long serialVersionUID = 5067010713733060702L;
		final InspectorPanelCage outer;
		
		public CageAttributePanel(InspectorPanelCage cage) 
		{
			outer = cage;
			cage.ivSensitiveTable = new SensitiveTable( cage.ivChangeSensitives );
			add( cage.ivSensitiveTable );
			add( cage.ivCommentPanel );
		}

		public void layoutContainer(Container parent) 
		{
			Dimension d = parent.getSize();
			// The table takes its preferred height. The comment panel, 4 pixels below it, takes
			// all the remaining height.
			int sth = outer.ivSensitiveTable.getPreferredSize().height;
			int ra = 4;
			int iw = d.width;
			int y = 0;
			outer.ivSensitiveTable.setBounds( 0, y, iw, sth );
	
			y += sth + ra;
			outer.ivCommentPanel.setBounds( 0, y, iw, d.height - y );
		}

		@Override
		public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) 
		{
			super.adapt(idObjects, mice, changeSensitives);
			//change sensitives

			if( ( idObjects != null ) && !idObjects.isEmpty() ){
				// When several cages are selected, only the mark is editable. It is enabled only
				// if every selected cage is touchable.
				if( idObjects.size() != 1 ){
					// Mehrfachselektion: nur die Markierung ist aenderbar
					outer.ivNumberButton.setToNonApplicable();
					outer.ivCommentField.setToNonApplicable();
					outer.ivLicenseField.setToNonApplicable();
					outer.ivANTagButton.setToNonApplicable();
					outer.ivCSForeignID.setToNonApplicable();

					if( outer.ivCageTalkerID != null ){
						outer.ivCageTalkerID.setToNonApplicable();
					}

					boolean darf = true;
					Iterator iter = outer.ivSelObjects.iterator();

					while( iter.hasNext() ){
						Cage c = (Cage)iter.next();

						if( !c.isTouchable() ){
							darf = false;
						}
					}

					outer.ivMarkButton.setState( darf && Privileges.hasPrivilege( "CAG_CH_MARK" ) );

					return;
				}

				// Sonst ist es die normale Selektionsphase
				boolean darf = ( (Cage)outer.ivSelObjects.firstElement() ).isTouchable();

				outer.ivMarkButton.setState( darf && Privileges.hasPrivilege( "CAG_CH_MARK" ) );

				outer.ivANTagButton.setState( darf && Privileges.hasPrivilege( "CAG_CH_TAG" ) );
				outer.ivNumberButton.setState( darf && Privileges.hasPrivilege( "CAG_CH_NUMBER" ) );
				outer.ivLicenseField.setState( darf && Privileges.hasPrivilege( "CAG_CH_LICENSE" ) );
				outer.ivCommentField.setState( darf && Privileges.hasPrivilege( "CAG_CH_COMMENT" ) );
				outer.ivCSForeignID.setState( darf && Privileges.hasPrivilege( "EDIT_FOREIGN_ID" ) );

				// The CageTalker ID field exists only when CageTalker is enabled.
				if( outer.ivCageTalkerID != null ){
					outer.ivCageTalkerID.setState( darf && Privileges.hasPrivilege( "CAG_SET_CAGETALKER_ID" ) );
				}
			}
		}
	}
}
