/*
 * Builds the inspector view for user objects. It combines a group of change-sensitive edit fields
 * with tabs for attributes and room restrictions, privileges, mice, cages and documents, depending
 * on privileges and client mode. The inherited selection ivSelObjects is shared by every part.
 * doRemove, getMatchingMice, the attribute pane, the privilege pane and showDocs all read it.
 * Whenever the nested panes' adapt methods run, they set field states and refresh shown data from
 * the selection. Every change the user makes becomes a text command handed to
 * InspectorCommandSender.executeCommand together with a group: user creation and removal, field
 * edits, room restrictions and privilege grants.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.inspector.actions.user.UserAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.DocPaneAdaptListener;
import mausoleum.inspector.panels.DocumentsPane;
import mausoleum.inspector.panels.IPTabPanel;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.sensitives.CSForeignID;
import mausoleum.inspector.sensitives.CSPassword;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.sensitives.CSTextFieldTag;
import mausoleum.inspector.sensitives.CSUserLanguage;
import mausoleum.inspector.sensitives.CSUserStatus;
import mausoleum.inspector.sensitives.CSVeterinary;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.user.NewUserRequester;
import mausoleum.requester.user.PWTextRequester;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;
import mausoleum.ui.UIDef;

/**
 * Inspector for users. Its fields are created here, and the nested panes reach them through their
 * owner reference to set their states.
 */
public class InspectorPanelUser extends InspectorPanel implements DocPaneAdaptListener
{

	private static final long serialVersionUID = -8222757537037141389L;
	/**
	 * Shared tree model with a null root that marks "no privileges shown". PrivilegePane compares
	 * against it by identity to decide whether to save expansions and whether privileges are
	 * visible.
	 */
	private static final DefaultTreeModel EMPTY_MODEL = new DefaultTreeModel(null);

	/**
	 * Each sensitive is built with this panel as owner. getSetCommand recognises a changed field
	 * by comparing the changed sensitives with these fields by identity.
	 */
	public final CSTextField ivNameField = new CSTextFieldName( this );
	public final CSTextField ivFullNameField;
	public final CSTextField ivEmailField;
	public final CSTextField ivTelNrField;
	private final CSPassword ivPasswordField;
	public final CSUserStatus ivStatusButton = new CSUserStatus( this );
	private final CSUserLanguage ivLanguageField = new CSUserLanguage( this );
	public final CSColor ivColorButton;
	public final CSForeignID ivForeignIDButton;
	public final CSVeterinary ivVeterinary;


	public InspectorPanelUser( )
	{
		// The value 6 is also the first argument sent with SET_FOREIGN_ID in getSetCommand.
		super( 6, "USER" );

		// Each tag field is bound to one user attribute key and gets a translated label. The
		// telephone field uses the constructor without the last flag.
		ivFullNameField = new CSTextFieldTag( this, "USR_FUNA", Babel.get("FULL_NAME"), false, true);
		ivEmailField = new CSTextFieldTag( this, "USR_EMAIL", Babel.get("EMAIL"), false, true);
		ivTelNrField = new CSTextFieldTag( this, "USR_TELNR", Babel.get("TELNR"), false);
		ivPasswordField = new CSPassword( this );
		ivColorButton = new CSColor( this, "USR_COLOR" );
		ivForeignIDButton = new CSForeignID( this );
		ivVeterinary = new CSVeterinary( this );

		// The attribute pane assigns this panel's ivSensitiveTable from ivChangeSensitives, so it
		// is created only after all sensitive fields above exist. The privilege tab needs
		// SEE_PRIVILEGES, and the mouse and cage tabs appear only in a regular client.
		addTab( Babel.get( "ATTRIBUTES" ), new UserAttributePanel( this ) );
		if( Privileges.hasPrivilege( "SEE_PRIVILEGES" ) )
			addTab( Babel.get( "PRIVILEGES" ), new PrivilegePane( this ) );
		if( MausoleumClient.isRegular() )
		{
			addMouseTab( Babel.get( "MICEOFUSER" ), null );
			addCageTab( Babel.get( "CAGESOFUSER" ), null );
		}
		// The three arguments are the command names for adding, removing and fetching documents.
		// Registering this panel as adapt listener lets showDocs below decide whether documents
		// are shown.
		DocumentsPane dp = addDocumentsTab( "USR_ADD_DOC", "USR_REM_DOC", "USR_GET_DOC" );
		dp.setAdaptListener( this );
	}

	@Override
	public ActionBundleSimple createActionBundle()
		{ return new ActionBundleSimple( UserAction.getActionDefs(), 2 ); }


	/**
	 * With withExecution false, only reports whether creation is allowed: the client must be
	 * regular/TG service or head of service, and the user must hold CREATE_USER. With true, it
	 * also runs the dialog chain. The result reflects permission only; it stays true even when the
	 * dialog is cancelled or the password check fails.
	 */
	@Override
	public boolean doNew( boolean withExecution )
	{
		boolean res = (MausoleumClient.isRegularOrTGService()
			|| MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege( "CREATE_USER" );

		if( res && withExecution )
		{
			User newUser = NewUserRequester.getNewUser();
			// A null user means the creation dialog was cancelled, so nothing further happens.
			if( newUser  != null )
			{
				if( Alert.showAlert( Babel.get( "ALERTNEWUSER" ) + " '" + newUser.get( "USR_NAME" ) + "'?", Babel.get( "YES" ), Babel.get( "NO" ), false ) )
				{
					String verifyPassword = PWTextRequester.getPassword( Inspector.getInspector(), Babel.get( "VERIFYPASSWORD" ) );
					// The re-entered password is compared with the plain password still held in
					// the new user object, before it is encrypted below.
					if( !verifyPassword.equals( newUser.getString( "USR_PASSWORD" ) ) )
						Alert.showAlert( Babel.get( "ALERTVERIFYFAILED" ), true );
					else
					{
						String epwd = StringHelper.encrypt( newUser.getString( "USR_PASSWORD" ) );
						// Only the name, the encrypted password and the mode are sent; e.g. name
						// lab1 with mode 2 gives "USRNEW lab1 <encrypted> 2", addressed to the
						// first group.
						String theCom = "USRNEW " + newUser.get( "USR_NAME" ) + " " + epwd + " " + Integer.toString( newUser.getInt( "USR_MODE" ) );
						InspectorCommandSender.executeCommand( theCom, UserManager.getFirstGroup() );
					}
				}
			}
		}

		return res;
	}


	/**
	 * Returns true only when the client mode and REMOVE_USER allow it, the selection is non-empty,
	 * all selected users share the first group, and none of them is the logged-in user. When
	 * executing, the result turns false if any selected user still owns mice; a declined
	 * confirmation leaves it true.
	 */
	@Override
	public boolean doRemove( boolean withExecution )
	{
		boolean res = false;
		if( (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService())
				&& Privileges.hasPrivilege( "REMOVE_USER" ) && !ivSelObjects.isEmpty() )
		{
			// commonGroup yields null for mixed groups, which makes the whole removal unavailable.
			String group = IDObject.commonGroup( ivSelObjects );
			if( group != null && group.equals(UserManager.getFirstGroup()) )
			{
				res = true;
				long myID = UserManager.getIDOFUser();
				// The loop stops as soon as res turns false, so finding the logged-in user in the
				// selection blocks removal of the entire selection.
				for( Iterator iter = ivSelObjects.iterator(); iter.hasNext() && res; )
				{
					User user = (User) iter.next();
					if( user.getID() == myID )
						res = false;
				}
				if( res && withExecution )
				{
					if( !allUsersRemovable() )
					{
						Alert.showAlert( Babel.get( "ALERT_USER_HAS_MICE" ), true );
						res = false;
					}
					else if( Alert.showAlert( Babel.get("ALERTWANTREMOVEUSER"), Babel.get("YES"), Babel.get("NO"), false ) )
					{
						// One USRRM command is sent per selected user, each addressed to that
						// user's own group.
						for( Iterator iter1 = ivSelObjects.iterator(); iter1.hasNext(); )
						{
							User user = (User) iter1.next();
							InspectorCommandSender.executeCommand( "USRRM " + user.getID(), user.getGroup() );
						}
					}
				}
			}
		}
		return res;
	}


	@Override
	public void passiviereFelder()
	{
		// Puts every sensitive of this panel into the passive state.
		ivNameField.setToPassive();
		ivEmailField.setToPassive();
		ivFullNameField.setToPassive();
		ivTelNrField.setToPassive();
		ivPasswordField.setToPassive();
		ivStatusButton.setToPassive();
		ivLanguageField.setToPassive();
		ivColorButton.setToPassive();
		ivForeignIDButton.setToPassive();
		ivVeterinary.setToPassive();
	}

	@Override
	public void disableFields()
	{
		// Marks these fields as not applicable. The status button and the language field are not
		// touched here.
		ivNameField.setToNonApplicable();
		ivEmailField.setToNonApplicable();
		ivFullNameField.setToNonApplicable();
		ivTelNrField.setToNonApplicable();
		ivPasswordField.setToNonApplicable();
		ivColorButton.setToNonApplicable();
		ivForeignIDButton.setToNonApplicable();
		ivVeterinary.setToNonApplicable();
	}

	/**
	 * Builds one command per changed sensitive, in the order of changeSensitives. makeCommand
	 * appends each to msb for all idObjects. An unmatched sensitive adds nothing, so the result
	 * can be an empty string.
	 */
	@Override
	public String getSetCommand(Vector changeSensitives,
			Vector idObjects)
	{
		StringBuffer msb = new StringBuffer();
		for( int i=0; i<changeSensitives.size(); i++ )
		{
			if( changeSensitives.elementAt(i) == ivNameField )
				makeCommand( "USRCHNAME", ivNameField.getText(), 1, msb, idObjects );
			else if( changeSensitives.elementAt(i) == ivEmailField )
				makeCommand( "USRCHEMAIL", ivEmailField.getText(), 1, msb, idObjects );
			else if( changeSensitives.elementAt(i) == ivFullNameField )
				makeCommand( "USRCHFULLNAME", Base64Manager.encodeBase64(ivFullNameField.getText().trim()), 1, msb, idObjects );
			else if( changeSensitives.elementAt(i) == ivTelNrField )
				makeCommand( "USRCHTELNR", Base64Manager.encodeBase64(ivTelNrField.getText()), 1, msb, idObjects );
			else if( changeSensitives.elementAt(i) == ivStatusButton )
			{
				int status = ivStatusButton.getUserStatus();
				// A status value of 0 produces no command at all.
				if( status != 0 )
					makeCommand( "USRCHSTATUS", Integer.toString(status), 1, msb, idObjects );
			}
			else if( changeSensitives.elementAt(i) == ivLanguageField )
				makeCommand( "USRCHLANGUAGE", ivLanguageField.getLanguage(), 1, msb, idObjects );
			else if( changeSensitives.elementAt(i) == ivPasswordField )
				makeCommand( "USRCHPWD", ivPasswordField.getValue(), 1, msb, idObjects );
			else if( changeSensitives.elementAt(i) == ivColorButton )
				makeCommand( "USRCHCOLOR", ivColorButton.getCommandValue(), 1, msb, idObjects );
			else if( (changeSensitives.elementAt(i) == ivForeignIDButton) && ivForeignIDButton.didYouChange() )
			{
				// This variant of makeCommand takes an extra leading argument, the string "6",
				// before the Base64-encoded foreign ID.
				makeCommand( "SET_FOREIGN_ID", Integer.toString(6), Base64Manager.encodeBase64(ivForeignIDButton.getValue()), 1, msb, idObjects );
			}
			else if( (changeSensitives.elementAt(i) == ivVeterinary) && ivVeterinary.didYouChange() )
			{
				makeCommand( "USRCHVET", ivVeterinary.getValue(), 1, msb, idObjects );
			}
		}

		return msb.toString();
	}

	@Override
	public Vector getMatchingMice()
	{
		// Returns mice whose MOS_OWNER contains any selected user. Clients that are not regular
		// get null instead of an empty vector.
		if( MausoleumClient.isRegular() )
			return MouseManager.getActualMiceOfUsersOrUserGroups( ivSelObjects, "MOS_OWNER" );
		return null;
	}


	/**
	 * Returns false if any actual mouse of the common group lists a selected user in MOS_OWNER.
	 * Example: selected IDs {5, 9} and a mouse with owners {3, 9} gives false. Returns true
	 * without checking when the client is not regular/TG service or the selection has no common
	 * group.
	 */
	private boolean allUsersRemovable()
	{
		if( MausoleumClient.isRegularOrTGService() )
		{
			String commonGroup = IDObject.commonGroup( ivSelObjects );
			if( commonGroup != null )
			{
				// User IDs are copied into an array once, so the nested loops compare plain longs
				// for every owner of every mouse.
				long[] uidarr = new long[ivSelObjects.size()];
				for( int i=0; i<ivSelObjects.size(); i++ )
				{
					User tu = (User) ivSelObjects.elementAt( i );
					uidarr[i] = tu.getID();
				}

				Vector mice = MouseManager.getActualObjects( commonGroup );
				for( Iterator iter = mice.iterator(); iter.hasNext(); )
				{
					Mouse mouse = (Mouse) iter.next();
					long[] oids = (long[]) mouse.get( "MOS_OWNER" );
					if( oids != null )
						for( int i=0; i<oids.length; i++ )
						{
							for( int j=0; j<uidarr.length; j++ )
							{
								if( oids[i] == uidarr[j] )
									return false;
							}
						}
				}
				return true;
			}
		}

		return true;
	}




	/**
	 * Attribute tab. It shows the sensitive table on top and, when room restriction applies, a
	 * bordered box below. The box holds a card layout that switches between the list of restricted
	 * rooms and a message label, plus add and remove buttons.
	 */
	static class UserAttributePanel  extends AttributePane
	{
		private static final long serialVersionUID = 5067010713733060702L;
		private static final String ROOM_RESTRICTION_NOT_POSSIBLE = "ROOM_RESTRICTION_NOT_POSSIBLE";
		private static final String ROOM_NO_RESTRICTION = "ROOM_NO_RESTRICTION";

		private JLabel ivRoomRestrictionLabel;
		private JPanel ivRoomRestrictionPanel;
		JList          ivRestrictedRoomsList;
		private JScrollPane   ivRestrictedRoomsPane;
		private BorderPanel   ivRestrictedRoomsPanel;
		private MGButton      ivAddRoomButton;
		private MGButton      ivRemoveRoomButton;
		/**
		 * Set by adapt and read by checkButs. It is true only when exactly one user is selected,
		 * room restriction is relevant, and that user holds USR_ROOM_RESTRICTION_POSSIBLE.
		 */
		private boolean       ivRestrEditAllowed;
		/**
		 * A single label is reused by the list renderer for every row; JList paints rows one after
		 * another, so one component can serve all cells.
		 */
		JLabel         ivRoomLabel;

		final InspectorPanelUser owner;

		public UserAttributePanel( InspectorPanelUser user )
		{
			owner = user;
			ivRoomRestrictionLabel    = new JLabel();
			ivRoomRestrictionPanel    = new JPanel( new CardLayout() );
			ivRestrictedRoomsList     = new JList();
			ivRestrictedRoomsPane     = new JScrollPane( ivRestrictedRoomsList );
			// Stays null when room restriction is not relevant at construction; layoutContainer
			// checks for that.
			ivRestrictedRoomsPanel    = null;
			ivAddRoomButton           = new MGButton( Babel.get( "RESTR_ADD_ROOM" ) );
			ivRemoveRoomButton        = new MGButton( Babel.get( "RESTR_REMOVE_ROOM" ) );
			ivRestrEditAllowed        = false;
			ivRoomLabel               = new JLabel();

			// Sets the owner's table, whose preferred height layoutContainer uses to place
			// everything below it.
			user.ivSensitiveTable = new SensitiveTable( user.ivChangeSensitives );
			add( user.ivSensitiveTable );

			JPanel mp = new JPanel( new BorderLayout( UIDef.INNER_RAND, UIDef.INNER_RAND ) );
			mp.setOpaque( false );

			// Relevance is checked once here to decide whether the room components are built at
			// all. adapt checks it again on every call.
			if( isRoomRestrictionRelevant() )
			{
				ivRestrictedRoomsList.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
				ivRestrictedRoomsList.setCellRenderer( new ListCellRenderer()
				{
					@Override
					public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
					{
						Room room = (Room) value;
						// Spaces pad the room name inside the label.
						ivRoomLabel.setText( " " + room.getName() + " " );

						if( isSelected )
						{
							// Only the selected row is painted opaque with the selection
							// background. Other rows stay transparent, so the list's own opacity,
							// toggled in checkButs, shows through.
							ivRoomLabel.setOpaque( true );
							ivRoomLabel.setBackground( UIDef.SELECTED_BACKGROUND );
						}
						else
						{
							ivRoomLabel.setOpaque( false );
							ivRoomLabel.setBackground( null );
						}
						return ivRoomLabel;
					}
				});
				ivRestrictedRoomsPane.setOpaque( false );
				ivRestrictedRoomsPane.getViewport().setOpaque( false );
				// The card names "LIST" and "LABEL" must match the keys adapt passes to
				// CardLayout.show.
				ivRoomRestrictionPanel.add( ivRestrictedRoomsPane, "LIST" );
				ivRoomRestrictionLabel.setOpaque( false );
				ivRoomRestrictionLabel.setFont( FontManager.getFont("Serif", Font.PLAIN, 14) );
				ivRoomRestrictionLabel.setHorizontalAlignment( SwingConstants.CENTER );
				ivRoomRestrictionLabel.setVerticalAlignment( SwingConstants.CENTER );
				ivRoomRestrictionLabel.setBorder( new LineBorder(Color.black, 1) );
				ivRoomRestrictionPanel.add( ivRoomRestrictionLabel, "LABEL" );

				ivRoomRestrictionPanel.setOpaque( false );
				mp.add( BorderLayout.CENTER, ivRoomRestrictionPanel );

				// Works only for a single selected user and requires both the viewer's
				// USR_CHANGE_ROOM_RESTRICTIONS and the target's USR_ROOM_RESTRICTION_POSSIBLE. It
				// offers the first group's rooms not yet in USR_R_ROOMS, sorted by name, and sends
				// the old set plus the chosen room.
				ivAddRoomButton.addActionListener( new ActionListener()
				{
					@Override
					public void actionPerformed( ActionEvent arg0 )
					{
						if( owner.ivSelObjects != null && owner.ivSelObjects.size() == 1 )
						{
							User user = (User) owner.ivSelObjects.firstElement();
							if( Privileges.hasPrivilege("USR_CHANGE_ROOM_RESTRICTIONS") &&
								Privileges.hasPrivilege(user, "USR_ROOM_RESTRICTION_POSSIBLE") )
							{
								// Boxed Longs are used because executeRestrictRoomAccessAction
								// casts every element to Long, so room IDs taken from IDO_ID must
								// be Longs as well.
								HashSet da = new HashSet();
								long[] arr = (long[]) user.get( "USR_R_ROOMS" );
								if( arr != null )
									for( int i=0; i<arr.length; i++ )
										da.add( new Long(arr[i]) );
								Vector all = RoomManager.cvInstance.getActualObjectVector( UserManager.getFirstGroup() );
								Vector poss = new Vector();
								for( Iterator iterator = all.iterator(); iterator.hasNext(); )
								{
									Room room = (Room) iterator.next();
									if( !da.contains(room.get("IDO_ID")) )
										poss.add( room );
								}
								// If every room is already restricted, no chooser appears.
								if( !poss.isEmpty() )
								{
									Collections.sort( poss, IDObject.SORTER_BY_NAME );
									Vector names = new Vector( poss.size() );
									for( Iterator iterator = poss.iterator(); iterator.hasNext(); )
									{
										Room room = (Room) iterator.next();
										names.add( room.getName() );
									}
									int ind = AllgChoiceRequester.getIndexAnswer( Inspector.getInspector(), Babel.get( "RESTR_SELECT_ROOM" ), names );
									// An index of -1 means the chooser was cancelled.
									if( ind != -1 )
									{
										Room room = (Room) poss.elementAt( ind );
										da.add( room.get("IDO_ID") );
										executeRestrictRoomAccessAction( user, da );
									}
								}
							}
						}
					}
				});

				// Builds the new set from the rows currently shown in the list, leaving out the
				// selected row. Example: rows A, B, C with row 1 selected sends the IDs of A and
				// C.
				ivRemoveRoomButton.addActionListener( new ActionListener()
				{
					@Override
					public void actionPerformed( ActionEvent arg0 )
					{
						if( owner.ivSelObjects != null && owner.ivSelObjects.size() == 1 )
						{
							User user = (User) owner.ivSelObjects.firstElement();
							if( Privileges.hasPrivilege("USR_CHANGE_ROOM_RESTRICTIONS") &&
									Privileges.hasPrivilege(user, "USR_ROOM_RESTRICTION_POSSIBLE") )
							{
								int ind = ivRestrictedRoomsList.getSelectedIndex();
								if( ind != -1 )
								{
									HashSet da = new HashSet();
									for( int i=0; i<ivRestrictedRoomsList.getModel().getSize(); i++ )
									{
										if( i != ind )
										{
											Room room = (Room) ivRestrictedRoomsList.getModel().getElementAt( i );
											da.add( room.get("IDO_ID") );
										}
									}
									executeRestrictRoomAccessAction( user, da );
								}
							}
						}
					}
				});

				ivRestrictedRoomsList.addListSelectionListener( new ListSelectionListener()
				{
					@Override
					public void valueChanged( ListSelectionEvent arg0 )
					{
						// Intermediate events while the selection is still adjusting are ignored,
						// so buttons are updated once per final selection.
						if( !arg0.getValueIsAdjusting() )
							checkButs();
					}
				});

				JPanel bp = new JPanel( new GridLayout( 1, 2, UIDef.INNER_RAND, UIDef.INNER_RAND ) );
				bp.add( ivAddRoomButton );
				bp.add( ivRemoveRoomButton );
				bp.setOpaque( false );
				mp.add( BorderLayout.SOUTH, bp );

				ivRestrictedRoomsPanel = new BorderPanel( mp, Babel.get( "RESTRICTEDROOMS" ) );
				add( ivRestrictedRoomsPanel );
			}
		}


		/**
		 * Places the sensitive table at the top with INTER_BUT margins at its preferred height.
		 * After a RAND gap, the room box gets all remaining height. Example: parent height 300 and
		 * table height 120 leave the box 300 − (INTER_BUT + 120 + RAND) pixels.
		 */
		@Override
		public void layoutContainer( Container parent )
		{
			Dimension d = parent.getSize();
			int x = Inspector.INTER_BUT;
			int w = d.width - 2*Inspector.INTER_BUT;
			int y = Inspector.INTER_BUT;

			int sh = owner.ivSensitiveTable.getPreferredSize().height;
			owner.ivSensitiveTable.setBounds( x, y, w, sh );
			y += sh + Inspector.RAND;


			if( ivRestrictedRoomsPanel != null ) ivRestrictedRoomsPanel.setBounds( x, y, w, d.height - y );
		}




		/**
		 * The superclass runs first; the field states set below then override what it set. A
		 * single selected user gets field states from CHANGE_USER, from being the logged-in user,
		 * or neither. An empty or null selection disables all sensitives. With several users
		 * selected, the fields keep the states set by the superclass, and no room restriction is
		 * shown.
		 */
		@Override
		public void adapt( Vector idObjects, Vector mice, Vector changeSensitives )
		{
			super.adapt( idObjects, mice, changeSensitives );

			// The list stays the shared empty ArrayHelper.LEER unless rooms are found. It is
			// replaced by a new Vector before anything is added, so LEER itself is never filled.
			Vector restrictedRooms = ArrayHelper.LEER;
			ivRestrEditAllowed = false;

			if( (idObjects != null) && !idObjects.isEmpty() )
			{
				if( idObjects.size() == 1 )
				{
					User user = (User) idObjects.firstElement();
					if( Privileges.hasPrivilege("CHANGE_USER") && user.isAliveAndVisible() )
					{
						owner.ivPasswordField.adaptToVector( owner.ivSelObjects );
						owner.ivNameField.setToActive();
						owner.ivEmailField.setToActive();
						owner.ivFullNameField.setToActive();
						owner.ivTelNrField.setToActive();

						owner.ivPasswordField.setToActive();
						owner.ivLanguageField.setToActive();
						owner.ivColorButton.setToActive();
						// The foreign ID field is editable only with EDIT_FOREIGN_ID, even for
						// users who may otherwise change everything.
						owner.ivForeignIDButton.setState( Privileges.hasPrivilege("EDIT_FOREIGN_ID") );
						owner.ivVeterinary.setToActive();
					}
					else
					{
						// sich selbst darf man ja schoen aendern
						if( user.getID() == UserManager.getIDOFUser() && user.isAliveAndVisible() )
						{

							owner.ivPasswordField.adaptToVector( owner.ivSelObjects );
							// For the logged-in user without CHANGE_USER, each field is enabled
							// only by its own USR_CH_* privilege. The veterinary flag always stays
							// passive.
							owner.ivNameField.setState( Privileges.hasPrivilege("USR_CH_NAME") );
							owner.ivFullNameField.setState( Privileges.hasPrivilege("USR_CH_NAME") );
							owner.ivPasswordField.setState( Privileges.hasPrivilege("USR_CH_PASSWORD") );
							owner.ivLanguageField.setState( Privileges.hasPrivilege("USR_CH_LANGUAGE") );
							owner.ivEmailField.setState( Privileges.hasPrivilege("USR_CH_EMAIL") );
							owner.ivTelNrField.setState( Privileges.hasPrivilege("USR_CH_TELNR") );
							owner.ivColorButton.setState( Privileges.hasPrivilege("USR_CH_COLOR") );
							owner.ivForeignIDButton.setState( Privileges.hasPrivilege("EDIT_FOREIGN_ID") );
							owner.ivVeterinary.setToPassive();

						}

						else
						{
							// Other users are read-only, and the password is shown as not
							// applicable.
							passivateAllSensitives(owner.ivChangeSensitives);
							owner.ivPasswordField.setToNonApplicable();
						}
					}

					//Raumbeschraenkungen
					if( isRoomRestrictionRelevant() && Privileges.hasPrivilege(user, "USR_ROOM_RESTRICTION_POSSIBLE") )
					{
						ivRestrEditAllowed = true;
						long[] restRooms = (long[]) user.get( "USR_R_ROOMS" );
						if( restRooms != null && restRooms.length != 0 )
						{
							restrictedRooms = new Vector();
							for( int i=0; i<restRooms.length; i++ )
							{
								// Rooms are looked up even if dead, so restrictions on removed
								// rooms still appear. IDs that resolve to no object are dropped
								// from the list.
								Room room = (Room) ObjectStore.getObjectDeadOrAlive( 10, restRooms[i], UserManager.getFirstGroup(), null,false);
								if( room != null )
									restrictedRooms.add( room );
							}
							Collections.sort( restrictedRooms, IDObject.SORTER_BY_NAME );
						}
					}
				}
			}
			else
				disableAllSensitives(owner.ivChangeSensitives);

			// Edit allowed with no rooms shows the "no restriction" label and clears the list.
			// Edit allowed with rooms shows the list. Otherwise the "not possible" label is shown
			// and the list data is left unchanged.
			if( isRoomRestrictionRelevant() )
			{
				String compKey = null;

				if( ivRestrEditAllowed )
				{
					if( restrictedRooms.isEmpty() )
					{
						compKey = "LABEL";
						ivRoomRestrictionLabel.setText( Babel.get(ROOM_NO_RESTRICTION) );
						ivRestrictedRoomsList.setListData( restrictedRooms );
					}
					else
					{
						compKey = "LIST";
						ivRestrictedRoomsList.setListData( restrictedRooms );
					}
				}
				else
				{
					compKey = "LABEL";
					ivRoomRestrictionLabel.setText( Babel.get(ROOM_RESTRICTION_NOT_POSSIBLE) );
				}

				if( compKey != null )
				{
					CardLayout cl = (CardLayout) ivRoomRestrictionPanel.getLayout();
					cl.show( ivRoomRestrictionPanel, compKey );
				}

				// Runs after the list data is set, so the add button compares against the new row
				// count.
				checkButs();
			}
		}



		/**
		 * True only for regular/TG service or head of service clients whose user holds
		 * USR_CHANGE_ROOM_RESTRICTIONS.
		 */
		private boolean isRoomRestrictionRelevant()
		{
			if( !(MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) || !Privileges.hasPrivilege("USR_CHANGE_ROOM_RESTRICTIONS") )
				return false;
			return true;
		}


		final void checkButs()
		{
			if( ivAddRoomButton != null )
			{
				if( ivRestrEditAllowed )
				{
					// Remove needs a selected row. Add compares counts only: 5 rooms in the first
					// group with 3 listed enables it, while 5 listed disables it.
					ivRemoveRoomButton.setEnabled( ivRestrictedRoomsList.getSelectedIndex() != -1 );
					Vector all = RoomManager.cvInstance.getActualObjectVector( UserManager.getFirstGroup() );
					ivAddRoomButton.setEnabled( all.size() > ivRestrictedRoomsList.getModel().getSize() );
					ivRestrictedRoomsList.setOpaque( true );
				}
				else
				{
					ivRemoveRoomButton.setEnabled( false );
					ivAddRoomButton.setEnabled( false );
					ivRestrictedRoomsList.setOpaque( false );
				}
			}
		}


		/**
		 * Joins the IDs with "|" in HashSet iteration order, which is unspecified, and sends the
		 * complete set. Example: user 42 with IDs {3, 7} gives "USR_SET_RESTR_ROOM_IDS 42 3|7" or
		 * "... 7|3". An empty set leaves nothing after the user ID and its trailing space.
		 */
		final void executeRestrictRoomAccessAction( User user, HashSet ids )
		{
			StringBuilder idsb = new StringBuilder();
			for( Iterator iterator = ids.iterator(); iterator.hasNext(); )
			{
				Long id = (Long) iterator.next();
				if( idsb.length() != 0 ) idsb.append( "|" );
				idsb.append( id.longValue() );
			}

			StringBuilder comSB = new StringBuilder();
			comSB.append( "USR_SET_RESTR_ROOM_IDS" ).append( " " );
			comSB.append( user.getID() ).append( " " );
			comSB.append( idsb.toString() );

			InspectorCommandSender.executeCommand( comSB.toString(), user.getGroup() );
		}
	}









	/**
	 * Privilege tab. It shows a privilege tree for one selected user. A click on a node's leading
	 * area toggles one privilege, and two optional buttons grant or revoke all collected
	 * privileges at once.
	 */
	static class PrivilegePane extends RequesterPane implements IPTabPanel
	{
		private static final long serialVersionUID = 1L;
		private final JLabel ivPrivilegeLabel;
		JTree ivPrivilegeTree;
		/**
		 * -1 means no user is shown. The tree model is rebuilt only when the selected user's ID
		 * differs from this value; for the same user, the existing nodes are only adjusted.
		 */
		private long ivLastUserID;
		private MGButton ivGrantButton;
		private MGButton ivUngrantButton;
		/**
		 * Category names of expanded rows, saved before the model may change and re-expanded
		 * afterwards.
		 */
		private final Vector ivExpandeds;

		final InspectorPanelUser owner;

		public PrivilegePane( InspectorPanelUser user )
		{
			super( new BorderLayout( UIDef.INNER_RAND, UIDef.INNER_RAND ), "inspectorBack" );

			owner = user;
			ivPrivilegeLabel = new JLabel();
			ivPrivilegeTree = new JTree();
			ivLastUserID = -1;
			ivGrantButton = null;
			ivUngrantButton = null;
			ivExpandeds = new Vector();

			ivPrivilegeLabel.setBorder( UIDef.getScaledEmptyBorder(1,3,1,3) );
			ivPrivilegeTree.setBorder( UIDef.getScaledEmptyBorder(4,4,4,4) );
			ivPrivilegeTree.setCellRenderer( new PrivilegeTreeCellRenderer() );
			// The click listener is attached only if MODIFY_PRIVILEGES is present at construction,
			// and each click checks it again along with a single selection.
			if( Privileges.hasPrivilege( "MODIFY_PRIVILEGES" ) )
			{
				ivPrivilegeTree.addMouseListener( new MouseAdapter()
				{
					@Override
					public void mouseClicked( MouseEvent e )
					{
						if( Privileges.hasPrivilege( "MODIFY_PRIVILEGES" ) &&  owner.ivSelObjects.size() == 1 )
						{
							Point p = e.getPoint();
							TreePath tp = ivPrivilegeTree.getPathForLocation( p.x, p.y );
							if( tp != null )
							{
								Rectangle r = ivPrivilegeTree.getPathBounds( tp );
								if( r != null )
								{
									// Only clicks within the first 14 pixels of the node's bounds
									// count. Example: node at x=40, a click at 50 gives diff 10
									// and toggles; a click at 60 gives 20 and is ignored.
									int diff = p.x - r.x;
									if( diff >= 0 && diff < 14 )
									{
										User user = (User) owner.ivSelObjects.elementAt( 0 );
										PrivilegeNode pdo = (PrivilegeNode) tp.getLastPathComponent();
										// Nodes without a privilege, and privileges immutable for
										// this user, are not toggled.
										if( pdo != null && pdo.ivPrivilege != null && !Privileges.isPrivilegeImmutable( user, pdo.ivPrivilege ) )
										{
											// Admin darf sich wenig bis gar nix nehmen
											if( user.getID() != UserManager.getIDOFUser() || "PETZEN".equals(pdo.getCategory()) )
											{
												StringBuilder msb = new StringBuilder();
												// The node's current state picks the opposite
												// command, e.g. "USRGRANTPRIV 42 <privilege>" for a
												// node not yet granted.
												if( pdo.ivGranted )
													msb.append( "USRREMPRIV" );
												else
													msb.append( "USRGRANTPRIV" );
												msb.append( " " ).append( user.getID() ).append( " " );
												msb.append( pdo.ivPrivilege );

												Inspector.getInspector().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
												// Exceptions are caught and logged so that the
												// default cursor is always restored afterwards.
												try
												{
													InspectorCommandSender.executeCommand( msb.toString(), user.getGroup() );
												}
												catch( Exception exc )
												{
													Log.error( "Problem while changing Privilege", exc, InspectorPanelUser.class );
												}
												Inspector.getInspector().setCursor( Cursor.getDefaultCursor() );
											}
										}
									}
								}
							}
						}
					}
				});
			}
			ivPrivilegeTree.setOpaque( false );
			add( BorderLayout.CENTER, new JScrollPane(ivPrivilegeTree) );

			// The bulk buttons exist only with MODIFY_PRIVILEGES, CHANGE_USER and
			// SEE_FOREIGN_PRIVILEGES together; otherwise both stay null, which later code checks.
			if( Privileges.hasPrivilege( "MODIFY_PRIVILEGES" ) &&
				Privileges.hasPrivilege( "CHANGE_USER" ) &&
					Privileges.hasPrivilege( "SEE_FOREIGN_PRIVILEGES" ) )
			{
				ivGrantButton = new MGButton( Babel.get("PRIV_SELECT_ALL") );
				ivGrantButton.setFont( FontManager.getFont( "SSB12" ) );
				ivGrantButton.addActionListener( new ActionListener(){
					@Override
					public void actionPerformed( ActionEvent e ){
						bulkModify( true );
					}
				});
				ivUngrantButton = new MGButton( Babel.get("PRIV_SELECT_NOTHING") );
				ivUngrantButton.setFont( FontManager.getFont("SSB12") );
				ivUngrantButton.addActionListener( new ActionListener(){
					@Override
					public void actionPerformed( ActionEvent e ){
						bulkModify( false );
					}
				});

				JPanel pan = new JPanel( new GridLayout(1, 2, UIDef.INNER_RAND, UIDef.INNER_RAND) );
				pan.setOpaque( false );
				pan.add( ivGrantButton );
				pan.add( ivUngrantButton );
				add( BorderLayout.SOUTH, pan );
			}
		}



		/**
		 * Saves expanded categories, then shows or updates the tree for a single selected user.
		 * Any other selection clears it. The saved expansions are then restored.
		 */
		@Override
		public void adapt( Vector idObjects, Vector mice, Vector changeSensitives )
		{
			//damit die offenen Umfangsknoten aktuell erhalten bleiben
			DefaultTreeModel dtm = null;
			if( ivPrivilegeTree.getModel() instanceof DefaultTreeModel )
				dtm = (DefaultTreeModel) ivPrivilegeTree.getModel();
			// EMPTY_MODEL has no rows worth saving, so the previous list of expanded categories is
			// kept when it is showing.
			if( dtm != null && dtm != EMPTY_MODEL )
			{
				ivExpandeds.clear();
				for( int row = 0; row < ivPrivilegeTree.getRowCount(); row++ )
				{
					if( ivPrivilegeTree.isExpanded( row ) )
					{
						Object lastComponent = ivPrivilegeTree.getPathForRow( row ).getLastPathComponent();
						if( (lastComponent != null) && (lastComponent instanceof PrivilegeNode) )
						{
							PrivilegeNode cto = (PrivilegeNode) lastComponent;

							if( (cto != null) && (cto.ivCategoryName != null) )
								ivExpandeds.add( cto.ivCategoryName );
						}

					}
				}
			}
			boolean opaque = false;
			if( (idObjects != null) && (idObjects.size() == 1) )
			{
				User user = (User) idObjects.firstElement();
				if( ivPrivilegeTree != null  )
				{
					long userID = user.getID();
					if( userID != ivLastUserID )
					{
						// The logged-in user may always see their own privileges; other users'
						// privileges require SEE_FOREIGN_PRIVILEGES, otherwise the empty model is
						// set.
						if( userID == UserManager.getIDOFUser() || Privileges.hasPrivilege("SEE_FOREIGN_PRIVILEGES") )
							ivPrivilegeTree.setModel( new DefaultTreeModel( PrivilegeNode.getTree(user) ) );
						else
							ivPrivilegeTree.setModel( EMPTY_MODEL );
					}
					if( ivPrivilegeTree.getModel() != null && ivPrivilegeTree.getModel() != EMPTY_MODEL )
					{
						opaque = true;
						PrivilegeNode rootNode = (PrivilegeNode) ivPrivilegeTree.getModel().getRoot();
						if( rootNode != null )
						{
							Vector changeSammler = new Vector();
							// adjustForUser fills changeSammler with the nodes it altered. Each
							// one, and the root, is passed to nodeChanged on dtm, the model read
							// at the start of this call.
							rootNode.adjustForUser( user, null, changeSammler );

							for( Iterator iter = changeSammler.iterator(); iter.hasNext(); )
							{
								PrivilegeNode node2 = (PrivilegeNode) iter.next();
								dtm.nodeChanged( node2 );
							}
							dtm.nodeChanged( rootNode );
						}
						if( ivGrantButton != null )
						{
							// Bulk changes are disabled when the shown user is the logged-in user,
							// matching the check in bulkModify.
							ivGrantButton.setEnabled( userID != UserManager.getIDOFUser() );
							ivUngrantButton.setEnabled( userID != UserManager.getIDOFUser() );
						}
					}
					else
					{
						if( ivGrantButton != null )
						{
							ivGrantButton.setEnabled(false);
							ivUngrantButton.setEnabled(false);
						}
					}
				}
				ivLastUserID = user.getID();
			}
			else
			{
				ivPrivilegeTree.setModel( EMPTY_MODEL );
				// Resetting to -1 makes the next single selection rebuild the model even for the
				// same user as before.
				ivLastUserID = -1;
				if( ivGrantButton != null )
				{
					ivGrantButton.setEnabled(false);
					ivUngrantButton.setEnabled(false);
				}
			}
			// Each saved category is found again by name and expanded through a path made of the
			// root and that node. Names no longer present are skipped.
			if( !ivExpandeds.isEmpty() && !ivPrivilegeTree.getModel().equals(EMPTY_MODEL) )
			{
				dtm = null;
				if( ivPrivilegeTree.getModel() instanceof DefaultTreeModel )
					dtm = (DefaultTreeModel) ivPrivilegeTree.getModel();
				if( dtm != null )
				{
					Object rn = dtm.getRoot();
					if( (rn != null) && (rn instanceof PrivilegeNode) )
					{
						PrivilegeNode rootNode = (PrivilegeNode) rn;

						for( Iterator iterator = ivExpandeds.iterator(); iterator.hasNext(); )
						{
							String catName = (String) iterator.next();
							PrivilegeNode pnode = rootNode.findCategoryNode( catName );
							if( pnode != null )
								ivPrivilegeTree.expandPath( new TreePath( new Object[]{rootNode,pnode} ) );
						}
					}
				}
			}
			// The tree background is drawn only while privileges are actually shown.
			ivPrivilegeTree.setOpaque( opaque );
		}


		/**
		 * Collects nodes through collectForGrant and skips immutable privileges. All changes go
		 * out as one newline-separated command batch to the user's group. Example: granting A and
		 * B to user 42 sends "USRGRANTPRIV 42 A\nUSRGRANTPRIV 42 B". The logged-in user is
		 * excluded entirely.
		 */
		final void bulkModify( boolean grant )
		{
			User user = (User) owner.ivSelObjects.elementAt( 0 );
			if( user.getID() != UserManager.getIDOFUser() ) //Admin darf sich selbst nichts nehmen
			{
				PrivilegeNode privNode = (PrivilegeNode) ivPrivilegeTree.getModel().getRoot();
				Vector sammler = new Vector(50);
				privNode.collectForGrant(grant,sammler);
				if(!sammler.isEmpty())
				{
					StringBuilder msb = new StringBuilder();
					for( Iterator iterator = sammler.iterator(); iterator.hasNext(); )
					{
						PrivilegeNode pdo = (PrivilegeNode) iterator.next();
						if( !Privileges.isPrivilegeImmutable( user, pdo.ivPrivilege) )
						{
							if( msb.length() != 0 )
								msb.append( "\n" );
							if( grant )
								msb.append( "USRGRANTPRIV" );
							else
								msb.append( "USRREMPRIV" );
							msb.append( " " ).append( user.getID() ).append( " " );
							msb.append( pdo.ivPrivilege );
						}
					}
					// As with single clicks, exceptions are logged so the wait cursor is always
					// reset.
					Inspector.getInspector().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
					try
					{
						InspectorCommandSender.executeCommand( msb.toString(), user.getGroup() );
					}
					catch( Exception exc )
					{
						Log.error( "Problem while changing Privilege", exc, InspectorPanelUser.class );
					}
					Inspector.getInspector().setCursor( Cursor.getDefaultCursor() );
				}
				sammler.clear();
				sammler=null;
			}
		}
	}


	/**
	 * Without USR_MANAGE_FOREIGN_DOCS and with exactly one user selected, documents are shown only
	 * when that user equals the logged-in user. Every other case, including an empty, null or
	 * multiple selection, returns true.
	 */
	@Override
	public boolean showDocs( Vector idObjects )
	{
		if( !Privileges.hasPrivilege("USR_MANAGE_FOREIGN_DOCS") && (idObjects != null) && (idObjects.size() == 1) )
		{
			User user = (User) idObjects.firstElement();
			return user.equals( UserManager.getUser() ); // Darf der angemeldete User die Eigenschaft "Dokumente" sehen/b. ?
		}
		return true;
	}

}
