/*
 * Shows and edits a selection of animal records, mice or fish depending on the installation type,
 * and turns the user's edits into text commands sent per group. The constructor builds the tabs.
 * The inner attribute panel decides, in adapt, which field editors are editable from touchability,
 * room restriction, group and privileges. checkSet can veto pending changes through PopeAlert
 * prompts, and getSetCommand appends one command per changed field to a single buffer. doNew and
 * doRemove collect input through requesters before sending commands through
 * InspectorCommandSender. All of these work on the inherited selection ivSelObjects and find
 * changed items by comparing them by identity with the public field editors.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.helper.ExportHelper;
import mausoleum.inspector.actions.line.KnubbelSelector;
import mausoleum.inspector.actions.mouse.MAExport;
import mausoleum.inspector.actions.mouse.MALitter;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.MouseCohortPanel;
import mausoleum.inspector.panels.MouseInspEmbryoTransferPanel;
import mausoleum.inspector.panels.MouseInspHealthReportPanel;
import mausoleum.inspector.panels.MouseInspLineEvaluationReportPanel;
import mausoleum.inspector.panels.MousePlugDatePanel;
import mausoleum.inspector.panels.MouseResultPanel;
import mausoleum.inspector.panels.MouseTissuePanel;
import mausoleum.inspector.panels.OwnerPanel;
import mausoleum.inspector.panels.PoolPane;
import mausoleum.inspector.sensitives.CSANTag;
import mausoleum.inspector.sensitives.CSColorCoat;
import mausoleum.inspector.sensitives.CSDate;
import mausoleum.inspector.sensitives.CSDateIntTagReal;
import mausoleum.inspector.sensitives.CSEartag;
import mausoleum.inspector.sensitives.CSForeignID;
import mausoleum.inspector.sensitives.CSGeneration;
import mausoleum.inspector.sensitives.CSGenotype;
import mausoleum.inspector.sensitives.CSLicense;
import mausoleum.inspector.sensitives.CSLieferschein;
import mausoleum.inspector.sensitives.CSLine;
import mausoleum.inspector.sensitives.CSMark;
import mausoleum.inspector.sensitives.CSMatLim;
import mausoleum.inspector.sensitives.CSSex;
import mausoleum.inspector.sensitives.CSSterile;
import mausoleum.inspector.sensitives.CSStrain;
import mausoleum.inspector.sensitives.CSStressLevelMouse;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.ChangeSensitive;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.license.License;
import mausoleum.license.LicenseManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.mouse.tierschutz.StressRule;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.objectstore.CommandmanagerLicense;
import mausoleum.requester.AllgChoiceRequester;
import mausoleum.requester.calendar.CalendarRequester;
import mausoleum.requester.mouse.EartagRequester;
import mausoleum.requester.mouse.NewMiceRequester;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.result.embryotransfer.EmbryoTransfer;
import mausoleum.room.RoomManager;
import mausoleum.tables.TableFrameMouse;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;
import mausoleum.util.Standards;

public class InspectorPanelMouse extends InspectorPanel
{
	private static final long serialVersionUID = 145681383765L;

	/**
	 * Action button keys for mouse installations when the client is a regular or TG service
	 * client. The service-caretaker list further down holds the same entries.
	 */
	private static final String[] ACTION_BUTT_DEFS = { "MA_TRANSFER", "MA_EXPORT", "MA_IMPORT", "MA_LITTER", "MA_ANCESTORS", "MA_PROGENIES", "MA_SET_PLUGDATE", "MA_CLEAR_PLUGDATE", "MA_ADD_COMMENT", "MA_CLEAR_COMMENT", "MA_ADD_TASK", "MA_SHOW_TASKS", "MA_SHOWPOS", "MA_SET_PREGNANT", "MA_SET_NOT_PREGNANT", "MA_SEND_MAIL_TO_OWNERS" };

	/**
	 * Fish variant: compared with the mouse list it lacks the plug-date, pregnancy and
	 * clear-comment actions.
	 */
	private static final String[] ACTION_BUTT_DEFS_FISH = { "MA_TRANSFER", "MA_EXPORT", "MA_IMPORT", "MA_LITTER", "MA_ANCESTORS", "MA_PROGENIES", "MA_ADD_COMMENT", "MA_ADD_TASK", "MA_SHOW_TASKS", "MA_SHOWPOS", "MA_SEND_MAIL_TO_OWNERS" };
	
	private static final String[] ACTION_BUTT_DEFS_SERVICE_CARETAKER = { "MA_TRANSFER", "MA_EXPORT", "MA_IMPORT", "MA_LITTER", "MA_ANCESTORS", "MA_PROGENIES", "MA_SET_PLUGDATE", "MA_CLEAR_PLUGDATE", "MA_ADD_COMMENT", "MA_CLEAR_COMMENT", "MA_ADD_TASK", "MA_SHOW_TASKS", "MA_SHOWPOS", "MA_SET_PREGNANT", "MA_SET_NOT_PREGNANT", "MA_SEND_MAIL_TO_OWNERS"  };

	private static final String[] ACTION_BUTT_DEFS_SERVICE_CARETAKER_FISH = { "MA_TRANSFER", "MA_EXPORT", "MA_IMPORT", "MA_LITTER", "MA_ANCESTORS", "MA_PROGENIES", "MA_ADD_COMMENT", "MA_ADD_TASK", "MA_SHOW_TASKS", "MA_SHOWPOS", "MA_SEND_MAIL_TO_OWNERS"  };

// contents need to be adapted, when new removal modus is introduced!
	private static final String[] REMOVE_CHOICES_FULL = { Babel.get("BYDEATH"), Babel.get("BYSACRIFICE"), Babel.get("BYEXPORT"), Babel.get("BYREMOVAL"), Babel.get("BYDIGITALNIRVANA") };

	/**
	 * Removal choices without the last entry of the full list, so it is a prefix of the full list
	 * and the same index works in both. doRemove shows it when digital removal is not allowed.
	 */
	private static final String[] REMOVE_CHOICES_NORMAL = { Babel.get("BYDEATH"), Babel.get("BYSACRIFICE"), Babel.get("BYEXPORT"), Babel.get("BYREMOVAL") };

	/**
	 * Tooltips that run parallel to REMOVE_CHOICES_FULL, entry for entry.
	 */
	private static final String[] REMOVE_TOOLTIPS_FULL = { Babel.get("EXIT_TT_TOD"), Babel.get("EXIT_TT_TOETUNG"), Babel.get("EXIT_TT_EXPORT"), Babel.get("EXIT_TT_ENTFERNUNG"), Babel.get("EXIT_TT_DIGITAL_NIRWANA") };

	private static final String[] REMOVE_TOOLTIPS_NORMAL = { Babel.get("EXIT_TT_TOD"), Babel.get("EXIT_TT_TOETUNG"), Babel.get("EXIT_TT_EXPORT"), Babel.get("EXIT_TT_ENTFERNUNG") };

	/**
	 * Exit modus for each removal choice index, shared by both choice lists because the normal
	 * list is a prefix. Choosing index 2 gives 6, which doRemove handles as export by asking for a
	 * target address.
	 */
	private static final int[] REMOVE_MODI_FULL = { 4, 5, 6, 8, 10 };

	/**
	 * Remark keys parallel to REMOVE_MODI_FULL; doRemove maps the chosen modus to its key, so
	 * modus 8 becomes "TRD_BYREMOVAL".
	 */
	private static final String[] REMOVE_TRAFFIC = { "TRD_BYDEATH", "TRD_BYSACRIFICE", "TRD_BYEXPORT", "TRD_BYREMOVAL", "TRD_DIGITAL_NIRVANA" };

	/**
	 * Extra argument passed to PopeAlert.settingOk only in the ear-tag check of checkSet, unlike
	 * the other settingOk calls there.
	 */
	private static final Integer TOLERABLE_PREV_EARTAG = new Integer ( 0 );

	//--------------------------------------------------------------------------------------->
	public final CSEartag ivCSEartag = new CSEartag ( this );

	/**
	 * A change to this field lets isSetAllowed use the check that includes dead mice.
	 */
	public final CSMark ivCSMark = new CSMark ( this );

	public final CSDate ivCSBirthDay = new CSDate ( this, Babel.get ( "BIRTHDAY" ) );

	public final CSSex ivCSSex = new CSSex ( this );

	public final CSStrain ivCSStrain = new CSStrain ( this );

	public final CSLine ivCSLine = new CSLine ( this );

	/**
	 * First of the two license fields listed in ivLicenseComps; adapt enables both only when all
	 * selected mice share one group that has allowed licenses.
	 */
	public final CSLicense ivCSLicense1 = new CSLicense ( this, 1 );

	public final CSLicense ivCSLicense2 = new CSLicense ( this, 2 );

	/**
	 * Only a dummy.
	 */
	public final CSLicense ivCSLineLicense = new CSLicense ( this, 4 );

	public final CSGenotype ivCSGenotype = new CSGenotype ( this );

	public final CSANTag ivCSANTag = new CSANTag ( this );

	public final CSLieferschein ivCSLieferschein = new CSLieferschein ( this );

	public final CSMatLim ivCSMatLim = new CSMatLim ( this );

	public final CSColorCoat ivCSCoat = new CSColorCoat ( this );

	public final CSGeneration ivCSGeneration = new CSGeneration ( this );

	/**
	 * Date field stored under attribute key "MOS_SPDAT"; adapt lets it be edited for dead mice
	 * too.
	 */
	public final CSDateIntTagReal ivCSSpecialDate = new CSDateIntTagReal ( this, "MOS_SPDAT", Babel.get ( "SPECIAL_DATE" ) );

	public final CSForeignID ivCSForeignID = new CSForeignID ( this );

	public final CSSterile ivCSSterile = new CSSterile ( this );
	
	/**
	 * Both stress level fields exist only if TierSchutz.belastungNeeded() is true when the panel
	 * is built; otherwise they stay null, and every method here checks for null before using them.
	 */
	public final CSStressLevelMouse ivStressLevelLife = TierSchutz.belastungNeeded() ? new CSStressLevelMouse ( this, true ) : null;
	public final CSStressLevelMouse ivStressLevelDeath = TierSchutz.belastungNeeded() ? new CSStressLevelMouse ( this, false ) : null;
	
	/**
	 * Free-text comment; MouseAttributePanel places it in its own bordered panel below the
	 * sensitive table.
	 */
	public final CSTextArea ivCommentField = new CSTextArea ( this, "MOS_COMMENT" );

	/**
	 * License fields that checkSet and getSetCommand search when a changed item matches none of
	 * the named fields. The dummy line license is not listed, so a change to it produces no
	 * command.
	 */
	private CSLicense[] ivLicenseComps = { ivCSLicense1, ivCSLicense2 };
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Konstruktor, hier Aufbau der Oberfläche
	///////////////////////////////////////////////////////////////////////////////////////
	public InspectorPanelMouse()
	{
		super ( 1, "MOUSE" );

		// Instance field initializers have already run when super returns, so MouseAttributePanel
		// can use ivCommentField here; tabs appear in the order of these addTab calls.
		addTab ( Babel.get ( "ATTRIBUTES" ), new MouseAttributePanel ( this ) );

		addTab ( Babel.get ( "RESULTS" ), new MouseResultPanel() );

		addTab ( Babel.get ( "HR_TAB_TITLE" ), new MouseInspHealthReportPanel() );
		// Plug dates apply only to mouse installations.
		if ( InstallationType.isMouse() )
			addTab ( Babel.get ( "PLUGS" ), new MousePlugDatePanel() );

		// The owner and pool tabs get the inherited action buttons.
		addTab ( Babel.get ( "IPM_OWNERS" ), new OwnerPanel ( ivActionButtons ) );

		addTaskTable();

		addTab ( Babel.get ( "POOL_NC" ), new PoolPane ( 1, ivActionButtons ) );

		addTab ( Babel.get ( "COHORTS" ), new MouseCohortPanel() );

		addCageTab ( Babel.get ( "CAGES" ), null );
		
		addTab(Babel.get("TISSUE_SAMPLES"), new MouseTissuePanel());

		// Shown only when both the installation is for mice and line evaluation is possible.
		if(InstallationType.isMouse() && TierSchutz.isLineEvaluationPossible()) 
			addTab(Babel.get("STRESS_EVALUATION"), new MouseInspLineEvaluationReportPanel()); 

		// Needs a mouse installation, embryo transfer in use and the viewing privilege.
		if(InstallationType.isMouse() && EmbryoTransfer.useEmbryoTransfer() 
				&& Privileges.hasPrivilege("MOS_VIEW_EMBRYO_TRANSFER")) 
			addTab(Babel.get("EMBRYO_TRANSFERS"), new MouseInspEmbryoTransferPanel());
		
	}	//InspectorPanelMouse() Konstruktor


	/**
	 * Picks one of the four button lists from installation type and client role. A fish
	 * installation with a client that is not regular or TG service gets
	 * ACTION_BUTT_DEFS_SERVICE_CARETAKER_FISH. The second argument is 4 for mouse installations
	 * and 3 otherwise.
	 */
	public ActionBundleSimple createActionBundle()
	{
		String[] actions = (String[]) null;
		if(InstallationType.isFish())
			actions = MausoleumClient.isRegularOrTGService() ? ACTION_BUTT_DEFS_FISH : ACTION_BUTT_DEFS_SERVICE_CARETAKER_FISH;
		else
			actions = MausoleumClient.isRegularOrTGService() ? ACTION_BUTT_DEFS : ACTION_BUTT_DEFS_SERVICE_CARETAKER;
		return new ActionBundleSimple ( actions, InstallationType.isMouse() ? 4 : 3 );
	}


	//Override
	public boolean isSetAllowed()
	{
		// Starts false and turns true as soon as any pending change touches the mark, comment or
		// one of the stress fields.
		boolean mitToten = false;

		Vector changeSensitives = getTheRealChangedItems();
		for ( Iterator iter = changeSensitives.iterator(); iter.hasNext(); )
		{
			ChangeSensitive cs = (ChangeSensitive) iter.next();
			// A null stress field would compare equal only to a null item, so installations
			// without stress fields are not affected here.
			if ( cs == ivCSMark || cs == ivCommentField || cs == ivStressLevelLife || cs == ivStressLevelDeath )
				mitToten = true;
		}

		// When such a change is present, the selection may include dead mice; otherwise the
		// stricter touchability check applies.
		return mitToten ? Mouse.areMiceTouchableInclDeads ( ivSelObjects ) : Mouse.areMiceTouchable ( ivSelObjects );
	}


	//Override
	public boolean doNew(boolean withExecution)
	{
		// The returned value is only the privilege check; called with withExecution false it just
		// reports whether creating mice is allowed, and every cancel below still returns it.
		boolean res = Privileges.hasPrivilege("CREATE_MICE");
		if(res && withExecution)
		{
			NewMiceRequester nmr = new NewMiceRequester(Inspector.getInspector(), null, MyDate.getMyDate(System.currentTimeMillis()), false);
			nmr.setVisible(true);
			if(nmr.ivWarOK)
			{
				String group = UserManager.getFirstGroup();
				String command = "MI";
				String raumID = null;
				String lieferschein = nmr.getLieferschein();
				// Service caretakers pick the group in the requester and send "MIRID" with the
				// group's room ID; if that group has no room (-1), nothing is sent.
				if(MausoleumClient.isServiceCaretaker())
				{
					group = nmr.getGroup();
					command = "MIRID";
					long groupRoomID = RoomManager.getGROUPRoomIDForServiceRoom(group);
					if(groupRoomID == -1L)
						return res;
					// Nun noch die ID fuer Service-Mitarbeiter...
					raumID = new StringBuffer(" ").append(groupRoomID).toString();
				}
				if(group != null)
				{
					StringBuffer msb = new StringBuffer();
					msb.append(command);
					// MALitter reads the wanted number from the requester, capped at
					// Integer.MAX_VALUE; a count of 0 or less sends nothing.
					int anz = MALitter.getWantedAnz(nmr, Integer.MAX_VALUE);
					if(anz > 0)
					{
						// Large imports need confirmation: on a mouse installation 150 mice
						// triggers the question, while on a fish installation only more than 300
						// does.
						int frageLimit = InstallationType.isFish() ? 300 : 100;
						if(anz > frageLimit)
						{
							String as = Babel.get("SURE_TO_IMPORT_MANY_MICE"); 
							as = StringHelper.gSub(as, "_NUM_", Integer.toString(anz));
							if(!Alert.showAlert(as, Babel.get("OK"), Babel.get("CANCEL"), false))
								return res;
						}
						// Resulting command, space separated: count, date in milliseconds, owner,
						// origin, optional room ID and delivery-note value, for example "MI 5
						// <millis> <userID> <origin> <note>".
						msb.append(" ").append(anz);
						msb.append(" ").append(nmr.getDate().getTime());
						// Owner mode 1 makes the current user owner; any other mode sends "0".
						if(nmr.getOwnerMode() == 1)
							msb.append(" ").append(UserManager.getIDOFUser());
						else
							msb.append(" ").append("0");
						msb.append(" ").append(nmr.getHerkunft());
						if(raumID!=null)
							msb.append(raumID);
						msb.append(" ").append(lieferschein);
						InspectorCommandSender.executeCommand(msb.toString(), group);
					}	//if anz > 0
				}	//if grp != null
			}
		}
		return res;
	}


	//Override
	public boolean doRemove(boolean withExecution)
	{
		// Like doNew, the return value reports only permission: privilege, all selected mice
		// touchable and no room restriction.
		boolean res = Privileges.hasPrivilege("REMOVE_MICE") && Mouse.areMiceTouchable(ivSelObjects) && !Mouse.areMiceRoomAccesibilityRestricted(ivSelObjects);

		if(res && withExecution)
		{
			boolean nirvanaPossible = true;
			// The first dead or foreign mouse aborts the whole removal with an alert. A mouse with
			// offspring only removes the digital-removal choice.
			for(int i=0; i<ivSelObjects.size(); i++)
			{
				Mouse maus = (Mouse) ivSelObjects.elementAt(i);
				if(maus.isDead())
				{
					Alert.showAlert(Babel.get("ALERTREMOVEDEADMICE"), true);
					return res;
				}
				if(!maus.isTouchable())
				{
					Alert.showAlert(Babel.get("ALERTREMOVEFOREIGNMICE"), true);
					return res;
				}
				if(maus.hasKids())
					nirvanaPossible = false;
			}

			// The full list, with its fifth choice, is offered only if no selected mouse has kids
			// and the user holds the digital-removal privilege.
			boolean fullModus = nirvanaPossible && Privileges.hasPrivilege("MOS_DIGITAL_REMOVAL_ALLOWED");

			int modusSelection = AllgChoiceRequester.getIndexAnswer(Inspector.getInspector(), Babel.get("ALERTREMOVEMICE"), fullModus ? REMOVE_CHOICES_FULL : REMOVE_CHOICES_NORMAL, fullModus ? REMOVE_TOOLTIPS_FULL : REMOVE_TOOLTIPS_NORMAL);

			// A return of -1 means the chooser was cancelled.
			if(modusSelection == -1)
				return res;

			// Valid for both lists because the normal choices are the first four of the full ones.
			int exitModus = REMOVE_MODI_FULL[modusSelection];
			
			String targetAddress = null;
			
			// Cancelling the date dialog aborts before any command is built.
			Date d = CalendarRequester.getDate(Inspector.getInspector());
			if(d == null)
				return res;

			// Export needs a target address. With mixed groups, removal is refused if an address
			// is mandatory, and otherwise targetAddress stays null.
			if(exitModus == 6)
			{
				String commonGroup = IDObject.commonGroup(ivSelObjects);
				if(commonGroup == null)
				{
					if(Standards.isExportAdressManadatory())
					{
						Alert.showAlert(Babel.get("REMOVAL_BY_EXPORT_IMPOSSIBLE_DIV_GROUPS"), true);	 
						return res;
					}
				}	//if group
				else
				{
					// One-element array used as an out parameter for MAExport.getTargetAddress; a
					// false return aborts.
					String[] target = new String[1];
					target[0] = null;
					if( !MAExport.getTargetAddress(commonGroup, !Standards.isExportAdressManadatory(), target) )
						return res;
					targetAddress = target[0];
				}
			}	//if exitModus == export													
			
			//Tierschutz, Belastungen:
			HashMap stressByMouse = KnubbelSelector.getStressLevelsForMice(ivSelObjects, exitModus, true, false, false, null, false); 
			// A null map from KnubbelSelector means the stress dialog was cancelled, so nothing is
			// removed.
			if(stressByMouse == null)
				return res;

			StringBuilder msb = new StringBuilder();
			// Mice are split by group because every command is sent to a single group.
			HashMap obsByGroup = IDObject.sortByGroup(ivSelObjects);
			if(obsByGroup != null)
			{
				for(Iterator iter = obsByGroup.keySet().iterator(); iter.hasNext();)
				{
					String group = (String) iter.next(); 
					Vector mice = (Vector) obsByGroup.get(group);
					
					// The buffer is cleared per group so stress lines of one group are not sent
					// with another group's command.
					msb.setLength(0);
					for(Iterator i=mice.iterator(); i.hasNext();)
					{
						Mouse mouse = (Mouse) i.next();
						
						// Each mouse gets up to two stress lines, the line rule first and then the
						// dialog value. Mouse 17 with line level 2 and dialog level 3 yields
						// "MOSStressLevel 17 2 2" then "MOSStressLevel 17 3 1".
						if(TierSchutz.belastungNeeded())
						{
							//Wenn es bei der Linie einen vorgegebenen Belastungsgrad gibt:
								//setzen, wenn er in dieser Kombination gesetzt ist
							//Wenn es bei der Aktion beim Entfernen einen vorgegebenen Belastungsgrad gibt, 
							//der beim Entfernen immer winzt (z.B. generell bei Pathologie LEICHTE Belastung)
								//den Belastungsgrad nicht veraendern
							//sonst immer setzen (auch auf keine bei Wert 0)
							int levelByLine = StressRule.getStress(mouse.getLine(), mouse);
							// A line level of 0 writes no line-rule entry.
							if(levelByLine != 0)
							{
								msb.append("MOSStressLevel").append(" ");
								msb.append(mouse.getID()).append(" ");
								msb.append(levelByLine).append(" ");
								msb.append(2).append("\n"); //Linie
							}
							// Mice missing from the dialog map get no dialog entry.
							Integer level = (Integer) stressByMouse.get(mouse);
							if(level != null)
							{
								msb.append("MOSStressLevel").append(" ");
								msb.append(mouse.getID()).append(" ");
								msb.append(level.intValue()).append(" ");
								msb.append(1).append("\n"); //Dialog
							}
						}
					}
					
					// The stress lines come before the remove command in one string, and the
					// remark is the REMOVE_TRAFFIC key of the chosen modus.
					String removeCommand = new StringBuffer(msb.toString()).append(ExportHelper.getRemoveMiceCommand(mice,
							d.getTime(), exitModus, 
							"TASK_AC_KILL", targetAddress,
							/*bemerkung*/ StringHelper.getStringForInt(exitModus, REMOVE_MODI_FULL, REMOVE_TRAFFIC, false, null) 
											)).toString();
					boolean res3 = InspectorCommandSender.executeCommand ( removeCommand, group );
					
					if(res3 && MausoleumClient.isServiceCaretaker())
					{
						//Muss sofort aus der Karteikarte und aus der Tabelle verschwinden, da wir 
						//sonst Probleme bekommen Warnung: Nur noch tote Maeuse bei Hochstufen von
						//Live auf Dead (da Standard bei Service-Caretakern nur "lebende" Maeuse
						//gezeigt werden).
						Vector killed = new Vector();
						for(Iterator i=mice.iterator(); i.hasNext();)
						{
							Mouse mouse = (Mouse) i.next();
							
							//Neu nachladen, da mice Individuen aus tableDeathMice ja sein koennen
							//und andernfalls tableLiveMice bei TableFrameMouse.addKilledMice() nicht
							//angefasst wird (gibt ja bei Service-Caretakern keine Mause auf beiden
							//Tabellen).
							Mouse kmouse = MouseManager.getMouse(mouse.getID(), group);
							// Mice that can no longer be loaded for the group are skipped;
							// addKilledMice is called only with a non-empty vector.
							if(kmouse != null)
								killed.add(kmouse);
						}
						if(!killed.isEmpty())
							TableFrameMouse.addKilledMice(killed);
					}
				}	//foreach group
			}
		}	//if exec
		
		// Returns the permission result even when a dialog was cancelled or a command failed.
		return res;
	}

	//Override

	public void deblockiereFelder()
	{
		// Unblocks every attribute field, including the dummy line license and whichever stress
		// fields exist.
		ivCSMark.setToNonBlocked();
		ivCSBirthDay.setToNonBlocked();
		ivCSEartag.setToNonBlocked();
		ivCSGeneration.setToNonBlocked();
		ivCSSex.setToNonBlocked();
		ivCSStrain.setToNonBlocked();
		ivCSLine.setToNonBlocked();
		ivCSLicense1.setToNonBlocked();
		ivCSLicense2.setToNonBlocked();
		ivCSLineLicense.setToNonBlocked();
		ivCSGenotype.setToNonBlocked();
		ivCSANTag.setToNonBlocked();
		ivCSLieferschein.setToNonBlocked();
		ivCSMatLim.setToNonBlocked();
		ivCSCoat.setToNonBlocked();
		ivCSForeignID.setToNonBlocked();
		ivCSSpecialDate.setToNonBlocked();
		ivCSSterile.setToNonBlocked();
		if(ivStressLevelLife != null)
			ivStressLevelLife.setToNonBlocked();
		if(ivStressLevelDeath != null)
			ivStressLevelDeath.setToNonBlocked();
	} // deblockiereFelder


	//Override

	public void passiviereFelder()
	{
		// Blocks the attribute fields, turns off all action buttons and makes the comment field
		// passive.
		ivCSMark.setToBlocked();
		ivCSBirthDay.setToBlocked();
		ivCSEartag.setToBlocked();
		ivCSGeneration.setToBlocked();
		ivCSSex.setToBlocked();
		ivCSStrain.setToBlocked();
		ivCSLine.setToBlocked();
		ivCSLicense1.setToBlocked();
		ivCSLicense2.setToNonBlocked();
		ivCSLineLicense.setToNonBlocked();
		ivCSGenotype.setToBlocked();
		ivCSANTag.setToBlocked();
		ivCSLieferschein.setToBlocked();
		ivCSMatLim.setToBlocked();
		ivCSCoat.setToBlocked();
		ivCSForeignID.setToBlocked();
		ivCSSpecialDate.setToBlocked();
		ivCSSterile.setToBlocked();
		if(ivStressLevelLife != null)
			ivStressLevelLife.setToBlocked();
		if(ivStressLevelDeath != null)
			ivStressLevelDeath.setToBlocked();

		disableAllActionButtons();
		
		ivCommentField.setToPassive();

	} // passiviereFelder


	//Override

	public void disableFields()
	{
		// Marks the fields as not applicable and turns off all action buttons.
		ivCSMark.setToNonApplicable();
		ivCSBirthDay.setToNonApplicable();
		ivCSEartag.setToNonApplicable();
		ivCSGeneration.setToNonApplicable();
		ivCSSex.setToNonApplicable();
		ivCSStrain.setToNonApplicable();
		ivCSLine.setToNonApplicable();
		ivCSLicense1.setToNonApplicable();
		ivCSLicense2.setToNonBlocked();
		ivCSLineLicense.setToNonBlocked();
		ivCSGenotype.setToNonApplicable();
		ivCSForeignID.setToNonApplicable();
		ivCSSpecialDate.setToNonApplicable();
		ivCSSterile.setToNonApplicable();
		if(ivStressLevelLife != null)
			ivStressLevelLife.setToNonApplicable();
		if(ivStressLevelDeath != null)
			ivStressLevelDeath.setToNonApplicable();

		disableAllActionButtons();

		ivCommentField.setToNonApplicable();
		ivCSANTag.setToNonApplicable();
		ivCSLieferschein.setToNonApplicable();
		ivCSMatLim.setToNonApplicable();
		ivCSCoat.setToNonApplicable();
	} // disableFields


	public long getLineValue()
	{
		// Value of the line field as it stands in the editor, whether or not it has been saved.
		return ivCSLine.getValue();
	}	
	
	
	public Vector getMatchingMice()
	{
		// Returns the selection vector itself, so callers see and change the live selection.
		return ivSelObjects;
	}


	public boolean checkSet(Vector changeSensitives)
	{
		// Each item is matched by identity against the fields. Only fields that report a change
		// are checked, and the first refused check stops the loop and returns false.
		for(int i=0; i<changeSensitives.size(); i++)
		{
			if(changeSensitives.elementAt(i)==ivCSBirthDay)
			{
				if(ivCSBirthDay.didYouChange())
					if(!PopeAlert.settingOk(ivSelObjects, "MOS_BIRTHDAY", "POPE_BIRTHDAY"))
						return false;
			}
			else
				if(changeSensitives.elementAt(i)==ivCSEartag)
				{
					if(ivCSEartag.didYouChange())
					{
						// Ear tags are also checked for a collision with existing tags, with a
						// null prefix treated as an empty one.
						if(!PopeAlert.settingOk(ivSelObjects, "MOS_EARTAG", "POPE_EARTAG", TOLERABLE_PREV_EARTAG))
							return false;
						EartagRequester.BigEarTagInfo beti = ivCSEartag.getValue();
						if(!PopeAlert.checkForEartagCollision(beti.ivEarTag, beti.ivPrefix==null?"":beti.ivPrefix, ivSelObjects))
							return false;
					}
				}
				else
					if(changeSensitives.elementAt(i)==ivCSSex)
					{
						if(ivCSSex.didYouChange())
							if(!PopeAlert.checkSex(ivSelObjects, "POPE_SEX"))
								return false;
					}
					else
						if(changeSensitives.elementAt(i)==ivCSStrain)
						{
							if(ivCSStrain.didYouChange())
								if(!PopeAlert.settingOk(ivSelObjects, "MOS_STRAIN", "POPE_STRAIN"))
									return false;
						}
						else
							if(changeSensitives.elementAt(i)==ivCSLine)
							{
								if(ivCSLine.didYouChange())
									if(!PopeAlert.settingOk(ivSelObjects, "MOS_LINEID", "POPE_LINE"))
										return false;
							}
							else
							{
								// Items that match none of the fields above are looked up among
								// the license fields; anything else passes without a check.
								for(int j=0; j<ivLicenseComps.length; j++)
									if(changeSensitives.elementAt(i) == ivLicenseComps[j])
									{
										if(ivLicenseComps[j].didYouChange())
									if(!PopeAlert.settingOk(ivSelObjects, Mouse.getLicenseTag(ivLicenseComps[j].getLizenzNummer()), "POPE_LICENSE"))
												return false;
									}
							}
		}
		return true;
	}


	public String getSetCommand(Vector changeSensitives, Vector idObjects)
	{
		// All commands for all changed fields go into one buffer. Mark, generation and comment are
		// written whenever they are in the list, without asking didYouChange.
		StringBuffer msb = new StringBuffer();

		for (int i = 0; i < changeSensitives.size(); i++)
		{
			if (changeSensitives.elementAt(i) == ivCSMark)
			{
				makeCommand("MSTG", ivCSMark.getRequestString(), 1, msb, ivCSMark.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSBirthDay)
			{
				if (ivCSBirthDay.didYouChange())
					makeCommand("MSBD", ivCSBirthDay.getRequestString(), 1, msb,ivCSBirthDay.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSEartag)
			{
				if (ivCSEartag.didYouChange())
				{
					// Ear tags are numbered by position in the selection: start 100 and a mouse at
					// index 2 gets 102. cvLastSetEartag keeps the highest number written.
					EartagRequester.BigEarTagInfo beti = ivCSEartag.getValue();					
					CSEartag.cvLastSetEartag = beti.ivEarTag;
					CSEartag.cvLastSetEartagPrefix = beti.ivPrefix;
					// The prefix is Base64-encoded, and a null prefix becomes an empty token.
					String prefixCom = beti.ivPrefix != null ? Base64Manager.encodeBase64(beti.ivPrefix) : "";
					for(int j=0; j<idObjects.size(); j++)
					{
						// Each ear-tag command is built per mouse, and addIDAtPos puts the mouse
						// ID at position 1 of the token vector.
						Vector es = new Vector();
						es.addElement("MCT");

						Mouse mouse = (Mouse) idObjects.elementAt(j);
						int index = ivSelObjects.indexOf(mouse);
						es.addElement(Integer.toString(beti.ivEarTag + index));
						if(beti.ivEarTag + index > CSEartag.cvLastSetEartag)
							CSEartag.cvLastSetEartag = beti.ivEarTag + index;
						es.addElement(prefixCom);
						addComToStrBuf(msb, addIDAtPos(es, mouse, 1), mouse);
						
						//Aufgabe erledigt:
						TaskExtended.addTaskFinishsToComBuff(mouse, mouse.getTaskKey(), "TASK_AC_EARTAG", 0L, msb, MyDate.HEUTE);
					}
				}	//if chged
			}
			else if (changeSensitives.elementAt(i) == ivCSGeneration)
			{
				makeCommand("MSETGEN", Integer.toString(ivCSGeneration.getValue()), 1, msb, ivCSGeneration.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSSex)
			{
				if (ivCSSex.didYouChange())
				{
					// Sex is applied to all given objects instead of the field's affected subset,
					// and matching sex tasks are marked as done.
					makeCommand("MCX", ivCSSex.getCommandValue(), 1, msb, idObjects);
					//Aufgabe erledigt:
					TaskExtended.addTaskFinishsToMiceComBuff(idObjects, "TASK_AC_SEX", msb, MyDate.HEUTE);
				}
			}
			else if (changeSensitives.elementAt(i) == ivCSStrain)
			{
				if (ivCSStrain.didYouChange())
					makeCommand("MCS", ivCSStrain.getCommandValue(), 1, msb,ivCSStrain.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSLine)
			{
				if (ivCSLine.didYouChange())
					makeCommand("MCL", ivCSLine.getCommandValue(), 1, msb,ivCSLine.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCommentField)
			{
				// Base64 keeps the free text free of spaces and line breaks, which separate tokens
				// and lines in the command buffer.
				makeCommand("MSETC", Base64Manager.encodeBase64(ivCommentField.getText()), 1, msb, ivCommentField.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSANTag)
			{
				if (ivCSANTag.didYouChange())
					makeCommand("MADDANTAG", Base64Manager.encodeBase64(ivCSANTag.getValue()), 1, msb, ivCSANTag.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSLieferschein)
			{
				if (ivCSLieferschein.didYouChange())
					makeCommand("MSTLIEFERSCHEIN", Base64Manager.encodeBase64(ivCSLieferschein.getValue()), 1, msb, ivCSLieferschein.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSMatLim)
			{
				if (ivCSMatLim.didYouChange())
					makeCommand("MSETMATLIM", Integer.toString(ivCSMatLim.getValue()), 1, msb, ivCSMatLim.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSCoat)
			{
				if (ivCSCoat.didYouChange())
					makeCommand("MSETCOATCOLOR", Integer.toString(ivCSCoat.getValue()), 1, msb, ivCSCoat.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSForeignID)
				{
					// This command takes an extra leading argument "1" before the encoded foreign
					// ID.
					if (ivCSForeignID.didYouChange())
						makeCommand("SET_FOREIGN_ID", Integer.toString(1), Base64Manager.encodeBase64(ivCSForeignID.getValue()) , 1, msb, ivCSForeignID.getAffecteds(idObjects));
				}

			else if (changeSensitives.elementAt(i) == ivCSSpecialDate)
			{
				if (ivCSSpecialDate.didYouChange())
					makeCommand("MSSETSPECDATE", ivCSSpecialDate.getRequestString(), 1, msb, ivCSSpecialDate.getAffecteds(idObjects));
			}
			else if (changeSensitives.elementAt(i) == ivCSSterile)
			{
				if (ivCSSterile.didYouChange())
					makeCommand("MOSSETSTERILE", ivCSSterile.getValueForCommand() , 1, msb, ivCSSterile.getAffecteds(idObjects));
			}
			else if(ivStressLevelLife != null && changeSensitives.elementAt(i) == ivStressLevelLife)
			{
				if(ivStressLevelLife.didYouChange())
					ivStressLevelLife.appendCommand(idObjects, msb);
			}
			else if(ivStressLevelDeath != null && changeSensitives.elementAt(i) == ivStressLevelDeath)
			{
				if(ivStressLevelDeath.didYouChange())
					ivStressLevelDeath.appendCommand(idObjects, msb);
			}
			else
			{
				// Any remaining changed item is matched against the license fields, and only a
				// changed license writes commands.
				for(int j=0; j<ivLicenseComps.length; j++)
					if(changeSensitives.elementAt(i) == ivLicenseComps[j])
					{
						if(ivLicenseComps[j].didYouChange())
							getLicenseSet(ivLicenseComps[j], idObjects, msb);
					}
			}
		}
		return msb.toString();
	}	//getSetCommand


	/**
	 * A value of 0 only removes the license in this field's slot from each mouse. Any other value
	 * first removes the old one and then adds the selected license, as long as it is valid or the
	 * user accepts an invalid one.
	 */
	private void getLicenseSet(CSLicense licenseComponent, Vector idObjects, StringBuffer msb)
	{
		long licid = licenseComponent.getValue();
		if(licid == 0L)
		{
			//uebergeneric remove:
			for(Iterator iter = idObjects.iterator(); iter.hasNext();)
				CommandmanagerLicense.appendRemoveCommand((Mouse) iter.next(), msb, licenseComponent.getLizenzNummer());
		}
		else
		{
			License license = licenseComponent.ivSelectedLicense;
			// The validity prompt appears only for a license that exists but is currently not
			// valid.
			if(license != null && (license.isValid() || PopeAlert.getAnswer ( PopeAlert.getPopeMeldung("POPE_LICENSE_NOT_VALID_NOW") ) ) )
			{
				//uebergeneric remove:
				for(Iterator iter = idObjects.iterator(); iter.hasNext();)
					CommandmanagerLicense.appendRemoveCommand((Mouse) iter.next(), msb, licenseComponent.getLizenzNummer());
				//add:
				makeCommand("LIC_ADD_MOUSE", licenseComponent.getCommandValue(), Integer.toString(licenseComponent.getLizenzNummer()), 3, msb, idObjects);
			}
			else	//ungueltige Lizenz vorhanden, nicht aendern, Wert zuruecknehmen
				licenseComponent.adaptToVector(ivSelObjects);
		}
	}	//getLicenseSet

////////////////////////////////////////////////////////////////////////////////////////////////
// innere Klasse

	static class MouseAttributePanel extends AttributePane
	{
		private static final long serialVersionUID = 5067010713733060702L;

		/**
		 * Smallest height the comment area keeps, 60 pixels scaled to the UI.
		 */
		private int MIN_COM_HEIGHT;

		private final BorderPanel ivCommentPanel;

		private JScrollPane ivSensitivePane;

		/**
		 * Outer panel whose fields and selection this pane reads and sets.
		 */
		final InspectorPanelMouse inspector;

		public MouseAttributePanel(InspectorPanelMouse mouse)
		{
			inspector = mouse;
			MIN_COM_HEIGHT = UIDef.getScaled(60);
            			
			// The table is stored in the outer panel, and layoutContainer later reads its
			// preferred height from there.
			mouse.ivSensitiveTable = new SensitiveTable(mouse.ivChangeSensitives);
			ivSensitivePane = new JScrollPane(mouse.ivSensitiveTable);
			add(ivSensitivePane);

			JPanel mp2 = new JPanel(new BorderLayout());
			mp2.setOpaque(false);

			mp2.add(new JScrollPane(mouse.ivCommentField), BorderLayout.CENTER);
			
			ivCommentPanel = new BorderPanel(mp2, Babel.get("COMMENTS"));
			add(ivCommentPanel);
				
		}	//Konstruktor MouseAttributePanel
		
		
		//Override

		public void layoutContainer(Container parent)
		{
			// The table takes its preferred height and the comment panel gets the rest. With
			// height 500, preferred 300 and insets 4: table 304, comment 194.
			Dimension d = parent.getSize();

			int innerRand = 2;

// Sensibles Feld bekommt rechte Spalte komplett, falls auf jeden Fall noch MIN_COM_HEIGHT Platz für Kommentarfeld bleibt.
			int extra = 5;
			// Insets default to 5 when the scroll pane or its insets are missing.
			if(ivSensitivePane!=null)
			{
				Insets insets = ivSensitivePane.getInsets();
				if(insets!=null)
					extra = insets.top + insets.bottom;
			}
			int sensiHeight = inspector.ivSensitiveTable.getPreferredSize().height + extra;

			int commentHeight = d.height - (sensiHeight + innerRand);
			// If the rest is too small the comment keeps MIN_COM_HEIGHT and the table shrinks.
			// With height 300: comment 60, table 300-62=238, and the table scrolls.
			if(commentHeight<MIN_COM_HEIGHT)
			{
				commentHeight = MIN_COM_HEIGHT;
				sensiHeight = d.height - (commentHeight + innerRand);
			}
//Sensitive aktuelle size kann nicht genutzt werden, da dieser nie schrumpft
			int y = 0;
			ivSensitivePane.setBounds(0, y, d.width, sensiHeight);
      y += sensiHeight + innerRand;
      ivCommentPanel.setBounds(0, y, d.width, commentHeight);
		}	//layoutContainer


		public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
		{
			// Fields keep whatever the base adapt set when the selection is empty.
			super.adapt(idObjects, mice, changeSensitives);
			if(idObjects!=null && !idObjects.isEmpty())
			{
				// Touchability and group are taken from the outer selection, while the single-item
				// checks below use idObjects.
				String commonGroup = IDObject.commonGroup(inspector.ivSelObjects);
				boolean oneGroup = commonGroup != null;
				boolean darf = Mouse.areMiceTouchable(inspector.ivSelObjects);
				boolean darfMitToten = Mouse.areMiceTouchableInclDeads(inspector.ivSelObjects);
				boolean darfInRaum = darf && !Mouse.areMiceRoomAccesibilityRestricted(inspector.ivSelObjects);									
				// Licenses need touchable mice of one group that has allowed licenses; with mixed
				// groups, strain, line and both license fields become read-only.
				boolean darfLizenzen = darf && oneGroup && LicenseManager.hasAllowedLicenses(commonGroup, true);									
	
				inspector.ivCSMark.setState(darfMitToten && Privileges.hasPrivilege("MOS_CH_MARK"));									
				inspector.ivCSBirthDay.setState(darf && Privileges.hasPrivilege("MOS_CH_BIRTHDAY"));
				inspector.ivCSEartag.setState(darfInRaum && inspector.ivCSEartag.doPrivilegesMatch());	//Ohne Privilegien wird Ohrmarkennr weder angezeigt noch geaendert.
				inspector.ivCSGeneration.setState(darf && Privileges.hasPrivilege("MOS_CH_GENERATION"));
				inspector.ivCSSex.setState(darfInRaum && Privileges.hasPrivilege("MOS_CH_SEX"));
				inspector.ivCSStrain.setState(darf && oneGroup && Privileges.hasPrivilege("MOS_CH_STRAIN"));
				inspector.ivCSLine.setState(darf && oneGroup && Privileges.hasPrivilege("MOS_CH_LINE"));
				inspector.ivCSLicense1.setState(darfLizenzen);
				inspector.ivCSLicense2.setState(darfLizenzen);
				// The dummy line license is never editable.
				inspector.ivCSLineLicense.setState(false);
				inspector.ivCSANTag.setState(darf && Privileges.hasPrivilege("MOS_CH_TAG"));
				inspector.ivCSLieferschein.setState(darf && Privileges.hasPrivilege("MOS_CH_LIEFERSCHEIN"));
				inspector.ivCSMatLim.setState(darf && Privileges.hasPrivilege("MOS_CH_MATLIM"));
				inspector.ivCSCoat.setState(darfInRaum && Privileges.hasPrivilege("MOS_CH_COAT_COLOR"));
				// The foreign ID can be edited only when exactly one object is selected.
				inspector.ivCSForeignID.setState(darf && idObjects.size()==1 && Privileges.hasPrivilege("EDIT_FOREIGN_ID"));
				inspector.ivCSSpecialDate.setState(darfMitToten && Privileges.hasPrivilege("MOS_SET_SPECIAL_DATE"));
				inspector.ivCSSterile.setState(darf && Privileges.hasPrivilege("MOS_SET_STERILE") && inspector.ivCSSterile.isAllowed(idObjects));
				// The comment can be edited only for a single object, dead ones included; with
				// several objects it is marked not applicable.
				if(idObjects.size() == 1)
					inspector.ivCommentField.setState(darfMitToten && Privileges.hasPrivilege("MOS_CH_COMMENT"));									
				else
					inspector.ivCommentField.setToNonApplicable();									
			}
		}
	}

}	//class InspectorPanelMouse
