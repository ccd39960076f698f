/*
 * Shows a dialog for finding cages and marking them in a rack view. Each toggle button on the left
 * filters the cages of all groups by one criterion in selectCages. HighlightCageBeutel groups the
 * matches into list entries, and each entry carries a rack name and its cages. Choosing a
 * clickable entry, by the Show button or a double click, passes its cages, plus those of every
 * transfer-area entry, to RackFrame.showCagePosition and closes the dialog. The buttons along the
 * bottom search by cage number, system ID or foreign key, and most of them open a cage table
 * instead.
 */
package mausoleum.requester.cage;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.alert.Alert;
import mausoleum.cage.Cage;
import mausoleum.cage.CageManager;
import mausoleum.gui.MGButton;
import mausoleum.gui.MToggleButton;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.frame.RackFrame;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.Requester;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.models.MTCage;
import mausoleum.tables.models.MTCageAfterCageNumberSearch;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;

public
class		HighlightCageRequester
extends 	BasicRequester
implements 	ActionListener, ListCellRenderer,ListSelectionListener
{
	// SERIALVERSIONUID
	private static final 	long 	serialVersionUID = 1L;
	private static final 	int 	OBUT_WIDTH = UIDef.getScaled( 350 );
	private static final 	int 	LIST_WIDTH = UIDef.getScaled( 250 );
	private static final 	int 	OBUT_HEIGHT = UIDef.getScaled( 35 );
	private static final 	int 	SHOWBUT_HEIGHT = UIDef.getScaled( 24 );
	/**
	 * The mating toggle is added only when matings are in use, so the count of top buttons is five
	 * with matings and four without.
	 */
	private static final 	int 	ANZ_KNOEPFE_OBEN = InstallationType.useMatings() ? 5:4;
	/**
	 * The height of the top column is n buttons plus n-1 gaps. With matings this is 5*OBUT_HEIGHT
	 * + 4*INNER_RAND.
	 */
	private static final 	int 	OHEIGHT = ANZ_KNOEPFE_OBEN * OBUT_HEIGHT + (ANZ_KNOEPFE_OBEN -1) * UIDef.INNER_RAND;
	/**
	 * The list leaves room for one gap and the Show button, so the list and the button together
	 * end level with the button column.
	 */
	private static final 	int 	LIST_HEIGHT = OHEIGHT - UIDef.INNER_RAND - SHOWBUT_HEIGHT;
	/**
	 * The inner width is the button column, one gap and the list column. The full-width search
	 * buttons at the bottom span this width.
	 */
	private static final 	int 	IBREITE = OBUT_WIDTH + UIDef.INNER_RAND + LIST_WIDTH;
	private static final 	int 	BREITE = UIDef.RAND + IBREITE + UIDef.RAND;
	/**
	 * Regular/TG service and service caretakers get a third bottom button (the number search)
	 * above the two ID searches. Other roles get only the two ID searches.
	 */
	private static final 	int 	ANZ_KNOEPFE_UNTEN_REG_SCT = 3;
	private static final 	int 	ANZ_KNOEPFE_UNTEN_SONST = 2;
	private static final 	int 	UHEIGHT_REG_SCT = ANZ_KNOEPFE_UNTEN_REG_SCT * OBUT_HEIGHT + (ANZ_KNOEPFE_UNTEN_REG_SCT -1) * UIDef.INNER_RAND;
	private static final 	int 	UHEIGHT_SONST = ANZ_KNOEPFE_UNTEN_SONST * OBUT_HEIGHT + (ANZ_KNOEPFE_UNTEN_SONST -1) * UIDef.INNER_RAND;
	/**
	 * The constructor picks one of these two heights with the same role test that decides whether
	 * the number-search button is added.
	 */
	private static final 	int 	HOEHE_REG_SCT = UIDef.RAND + OHEIGHT + UIDef.INNER_RAND + UHEIGHT_REG_SCT + UIDef.RAND;
	private static final 	int 	HOEHE_SONST = UIDef.RAND + OHEIGHT + UIDef.INNER_RAND + UHEIGHT_SONST + UIDef.RAND;
	
	/**
	 * Used to select all cages with a specified number as attribute
	 */
	private static final 	String 	HIGHLIGHT_CAGES__WITH_NUMBER = "NUM ";
	
	/**
	 * These are the action commands of the buttons. actionPerformed compares against them, and the
	 * five highlight commands are passed on to selectCages.
	 */
	private static final 	String 					SHOW_CAGES 									=	"SHOW"		;
	private static final 	String 					SEARCH_CAGE_BY_SYSTEM_ID 					=	"SAC_SYSID"	;
	private static final 	String 					SEARCH_CAGE_BY_FOREIGN_ID 					=	"SAC_FORID"	;
	private static final 	String 					SEARCH_CAGE_BY_NUMBER 						=	"SACGE"		;
	private static final 	String 					HIGHLIGHT_MARKED_CAGES 						=	"HLMARK"	;
	private static final 	String 					HIGHLIGHT_MATING_CAGES 						=	"HLWED"		;
	private static final 	String 					HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_NO_BREEDER=	"HLUNTAGNB"	;
	private static final 	String 					HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_WITH_BREEDER	=	"HLUNTAG"	;
	private static final 	String 					HIGHLIGHT_CAGES_WITH_TASKS 						=	"HLCAGESWITHTASKS"	;

	private final	JLabel 			ivLabel 	= new JLabel();
	private final	JList 			ivList 		= new JList();
	private final	MGButton 		ivShowButton	= new MGButton( Babel.get("SHOWRACK"), SHOW_CAGES);
	
	/**
	 * Holds the toggle whose result is currently listed. It is null until the first toggle press
	 * and lets actionPerformed release the previous toggle.
	 */
	private	MToggleButton				ivLastPressedButton	=null;
	/**
	 * Holds the list entries from the last search. They are read again by highlightAndDispose to
	 * collect the transfer-area cages.
	 */
	private	Vector					ivActSelection;

	/**
	 *	Constructor
	 */
	public		HighlightCageRequester( Frame sender )
	{
		// The height must be known when the superclass is built, so the role test is repeated here
		// rather than read from a field.
		super( sender, BREITE, (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker())? HOEHE_REG_SCT:HOEHE_SONST); 
		setTitle( Babel.get("HIGHLIGHTCAGES"));
		int	x, y;

		ivLabel.setOpaque( true );
		ivLabel.setForeground( Color.black );

		// x and y act as a layout cursor. Each button placed moves y down by one button height and
		// one gap.
		x = y = UIDef.RAND;
		//...............................	
		//	Highlights
		//...............................	
		addAndApplyBounds( new MToggleButton(Babel.get("CAGE_WITH_TASKS"), HIGHLIGHT_CAGES_WITH_TASKS,this, FontManager.getFont("SSB14")), x,y,OBUT_WIDTH,OBUT_HEIGHT );
		y+=OBUT_HEIGHT + UIDef.INNER_RAND;
		addAndApplyBounds( new MToggleButton( Babel.get("CAGUNTAG"), HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_WITH_BREEDER, this, FontManager.getFont("SSB14")), x,y,OBUT_WIDTH,OBUT_HEIGHT );
		y+=OBUT_HEIGHT + UIDef.INNER_RAND;
		addAndApplyBounds( new MToggleButton( Babel.get("CAGUNTAGNOBR"), HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_NO_BREEDER, this, FontManager.getFont("SSB14")), x,y,OBUT_WIDTH,OBUT_HEIGHT );
		y+=OBUT_HEIGHT + UIDef.INNER_RAND;
		if ( InstallationType.useMatings())
		{
			addAndApplyBounds( new MToggleButton(Babel.get("WEDDINGCAG"), HIGHLIGHT_MATING_CAGES, this, FontManager.getFont("SSB14")), x,y,OBUT_WIDTH,OBUT_HEIGHT );
			y+=OBUT_HEIGHT + UIDef.INNER_RAND;
		}			
		addAndApplyBounds( new MToggleButton(Babel.get("MARKCAG"), HIGHLIGHT_MARKED_CAGES, this, FontManager.getFont("SSB14")), x,y,OBUT_WIDTH,OBUT_HEIGHT );
		y+=OBUT_HEIGHT + UIDef.INNER_RAND;

		// Layout moves to the right column and back to the top, for the list and the Show button.
		x += OBUT_WIDTH + UIDef.INNER_RAND;
		y = UIDef.RAND;
			
		//...............................	
		//	List
		//...............................	
		ivList.addMouseListener( new MouseAdapter()	{
			public void mouseClicked(MouseEvent e) 
			{
				// A double click behaves like the Show button, and it does nothing for entries
				// that are not clickable.
				if (e.getClickCount()==2)
				{
					highlightAndDispose();
				}			
			}});
		// The requester renders its own cells, reusing the single ivLabel for every row.
		ivList.setCellRenderer( this );
		ivList.addListSelectionListener( this );

		// highlightAndDispose and valueChanged read only getSelectedValue, so one selection at a
		// time is enough.
		ivList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		JScrollPane jsp = new JScrollPane(ivList);
		addAndApplyBounds( jsp, x,y, LIST_WIDTH, LIST_HEIGHT );
		y+=LIST_HEIGHT + UIDef.INNER_RAND;
		
		//...............................	
		//	Show-Button
		//...............................	
		ivShowButton.setEnabled( false );
		ivShowButton.addActionListener( this );
		ivShowButton.setFont(FontManager.getFont("SSB14"));
		// The Show button sits directly under the list. It is disabled until valueChanged sees a
		// clickable entry.
		addAndApplyBounds( ivShowButton, x,y, LIST_WIDTH,SHOWBUT_HEIGHT );
		x = UIDef.RAND;
		// The bottom row starts below the whole top area (margin, top column, gap) and again at
		// the left margin.
		y = UIDef.RAND + OHEIGHT + UIDef.INNER_RAND;
		
		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker() )
		{
			// The label differs by role: regular/TG service searches all cages, a caretaker only
			// active ones. The matching branches are in actionPerformed.
			String	suchTitel = Babel.get(MausoleumClient.isRegularOrTGService() ? "SEARCHALLCAGESWITHNUMBER":"SEARCHACTIVECAGESWITHNUMBER");
			MGButton	allcageBut = new MGButton ( suchTitel, SEARCH_CAGE_BY_NUMBER, this, FontManager.getFont("SSB14"));
			allcageBut.setEnabled(true);
			addAndApplyBounds( allcageBut, x,y, IBREITE, OBUT_HEIGHT );
			y += OBUT_HEIGHT + UIDef.INNER_RAND;
		}
		//...............................	
		//	Serach Cage by System Id
		//...............................	
		addAndApplyBounds( new MGButton( Babel.get( "SEARCCAGEBYSYSTEMID" ), SEARCH_CAGE_BY_SYSTEM_ID, this, FontManager.getFont("SSB14")), x,y,IBREITE, OBUT_HEIGHT );
		y += OBUT_HEIGHT + UIDef.INNER_RAND;
			
		//...............................	
		//	Serach Cage by Foreign Key
		//...............................	
		addAndApplyBounds( new MGButton ( Babel.get("SEARCH_CAGES_BY_FOREIGN_ID"), SEARCH_CAGE_BY_FOREIGN_ID, this, FontManager.getFont("SSB14")), x,y,IBREITE,OBUT_HEIGHT );
		y += OBUT_HEIGHT + UIDef.INNER_RAND;
	}
	/**
	 *	Is always false for this one.
	 */
	public boolean 	okAndNoWanted()
	{
		return false;
	}
	/**
	 *	Connected to Toggles, Search-Buttons and Show-Button
	 */
	public void actionPerformed(ActionEvent e)
	{
		// When the pressed toggle is already the active one, the method returns without searching
		// again. Otherwise the previous toggle is released and repainted, so only one toggle shows
		// as pressed.
		if (e.getSource() instanceof MToggleButton )
		{
			// realize TogglePressing
			MToggleButton		mtb = (MToggleButton)e.getSource();
			if (mtb == ivLastPressedButton)
			{
				return;	// We leave it!!
			}
			if (ivLastPressedButton != null)
			{
				ivLastPressedButton.setPressed(false);
				ivLastPressedButton.repaint();
			}
			ivLastPressedButton=mtb;
		}
		String	comm = e.getActionCommand();
		if (		comm.equals(HIGHLIGHT_MARKED_CAGES)
				||	comm.equals(HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_WITH_BREEDER)
				||      comm.equals(HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_NO_BREEDER)
				||	comm.equals(HIGHLIGHT_MATING_CAGES)
				||	comm.equals(HIGHLIGHT_CAGES_WITH_TASKS)
			   )
		{
				selectCages( comm );
		}
		else
		if ( comm.equals( SHOW_CAGES))
		{
			// Generate RackFrame
			highlightAndDispose();
		}
		else
		if ( comm.equals( SEARCH_CAGE_BY_NUMBER ) )
		{
			if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker())
			{
				// A result of -1 skips the search and leaves the dialog open.
				int	cagnum = Requester.getInt( Inspector.getInspector(), Babel.get("CAGENUMBER"), 0, false, -1, false, null );
				if (cagnum != -1)
				{
					// Regular/TG service closes the dialog and starts the table model on its own
					// thread with the first group of the user, then shows the table. A caretaker
					// instead filters locally. For example, number 17 becomes the command "NUM
					// 17", which selectCages parses back.
					if ( MausoleumClient.isRegularOrTGService())
					{
						dispose();
						MTCageAfterCageNumberSearch 	mtcacns = new MTCageAfterCageNumberSearch( cagnum, UserManager.getFirstGroup());
						new Thread( mtcacns).start();					
						TableFrameCage.showCageTable( mtcacns, Babel.get("SEARCH_CAGES"), Babel.get("FOUNDCAGES"));
					}
					else
					if (MausoleumClient.isServiceCaretaker())
					{
						selectCages( HIGHLIGHT_CAGES__WITH_NUMBER + cagnum );
					}
				}
			}
		}
		else
		if ( comm.equals( SEARCH_CAGE_BY_SYSTEM_ID))
		{
			long	sysID = Requester.getLong( Inspector.getInspector(), Babel.get("SYSTEM_ID"), 0L, false, -1L, false );
			
			// Only positive IDs are searched. The dialog is closed before the lookup, so a miss
			// shows an alert with no dialog left open.
			if ( sysID > 0L )
			{
				dispose();
				Vector v = new Vector();
				// Looks up the ID once per group name of the user and collects every cage that is
				// not null, so one search can return cages from several groups.
				Enumeration	en = UserManager.getGroupsEnumeration();
				while ( en.hasMoreElements() )
				{
					Cage	cage = (Cage)ObjectStore.getClientObject( 2, sysID, (String)en.nextElement() );
					if ( cage != null )
					{
						v.add( cage );
					}
				}
				if ( !v.isEmpty() )
				{
					TableFrameCage.showCageTable( new MTCage( v ), Babel.get("FOUNDCAGES"), Babel.get("FOUNDCAGES"));
					return;
				}
				// wird nur bei not found erreicht
				Alert.showAlert( Babel.get("CAGE_NOT_FOUND"), true );
			}
		}
		else
		if ( comm.equals( SEARCH_CAGE_BY_FOREIGN_ID ))
		{
			String		foreignID = Requester.getString( Inspector.getInspector(), Babel.get("FKEY") );
			// A null or blank entry does nothing, and the dialog stays open.
			if ( foreignID != null && foreignID.trim().length() != 0 )
			{
				dispose();
				Vector v = new Vector();
				// Case is already ignored by equalsIgnoreCase. Cages without a key yield null,
				// which never matches.
				foreignID = foreignID.toLowerCase().trim();
				Vector allCages = CageManager.cvInstance.getActualObjectVectorAllGroups();
				for (Iterator iterator = allCages.iterator(); iterator.hasNext(); ) {
					Cage cage = (Cage) iterator.next();
					System.out.println( cage.getString("IDO_FKEY"));
					if ( foreignID.equalsIgnoreCase( cage.getString("IDO_FKEY",null)))
					 {
					 	v.add( cage );
					 }
				}
						
				if ( !v.isEmpty() )
				{
					TableFrameCage.showCageTable( new MTCage( v ), Babel.get("FOUNDCAGES"), Babel.get("FOUNDCAGES"));
					return;
				}
				// wird nur bei not found erreicht
				Alert.showAlert( Babel.get("CAGE_NOT_FOUND"), true );
			}
		}


	}
	/**
	 * Walks the cages of all groups and keeps those that meet the criterion named by comm. The
	 * criteria are a set flag char, untagged mice with or without breeders, a mating cage, a task
	 * count above zero, or a given cage number. A command that is not recognised gives an empty
	 * result, which is still digested and clears the list.
	 */
	private void	selectCages( String comm )
	{
		Vector 	erg = new Vector();
		Cage	c;
		Vector v = CageManager.cvInstance.getActualObjectVectorAllGroups();
		if ( comm.equals(HIGHLIGHT_MARKED_CAGES))
		{
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				c = (Cage)iter.next();
				if ( c.getChar("CAG_FLAG") != '\0')
				{
					erg.add( c );
				}
			}
		}
		else 
		if ( comm.equals(HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_WITH_BREEDER))
		{
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				c = (Cage)iter.next();
				if ( c.hasUntaggedMice(true,c.getActualMice()) )
				{
					erg.add( c );
				}
			}
		}
		else
		if ( comm.equals( HIGHLIGHT_CAGES_WITH_UNTAGGED_MICE_NO_BREEDER))
		{
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				c = (Cage)iter.next();
				if ( c.hasUntaggedMice(false, c.getActualMice()) )
				{
					erg.add( c );
				}
			}
		}
		else
		if ( comm.equals(HIGHLIGHT_MATING_CAGES))
		{
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				c = (Cage)iter.next();
				if ( c.isMatingCage())
				{
					erg.add( c );
				}
			}
		}
		else
		if ( comm.equals(HIGHLIGHT_CAGES_WITH_TASKS))
		{
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				c = (Cage)iter.next();
				if ( c.getTaskCount() > 0)
				{
					erg.add( c );
				}
			}
		}
		else if ( comm.startsWith(HIGHLIGHT_CAGES__WITH_NUMBER))
		{
			// The number follows the prefix. "NUM 17" with a prefix length of 4 gives "17" and
			// then 17.
			int num = Integer.parseInt( comm.substring(  HIGHLIGHT_CAGES__WITH_NUMBER.length(), comm.length() ).trim());
			Iterator iter = v.iterator();
			while (iter.hasNext())
			{
				c = (Cage)iter.next();
				if ( c.getIntNumber() == num)
				{
					erg.add( c );
				}
			}
		}

		digestFoundCages( erg );
	} 
	/**
	 *	Builds Content for List, called from #selectCages(String)
	 */
	private void	digestFoundCages( Vector v )
	{
		// The list is replaced, and any earlier selection goes with it, so Show is disabled until
		// a new clickable entry is chosen.
		ivActSelection = HighlightCageBeutel.digestFoundCages( v );
		ivShowButton.setEnabled(false );
		ivList.setListData( ivActSelection );
	}
	/**
	 * Called by the Show-Button and by double clicks in the list
	 */
	final		void	highlightAndDispose()
	{
		// Only an entry that is selected, clickable and not a transfer area can be shown.
		// Otherwise the call returns and the dialog stays open.
		HighlightCageBeutel hcb = (HighlightCageBeutel)ivList.getSelectedValue();
		if ( hcb == null || !hcb.ivClickable || hcb.ivTransferArea)
		{
			return;
		}
		Vector 	erg = new Vector();
		erg.addAll( hcb.ivCages );
		// The cages of every transfer-area entry from the current result are added to the chosen
		// entry's cages, so they are marked as well.
		Iterator	iterator = ivActSelection.iterator();
		while (iterator.hasNext() )
		{
			hcb = (HighlightCageBeutel)iterator.next();
			if ( hcb.ivTransferArea)
			{
				erg.addAll( hcb.ivCages );
			}
		}
		// The rack view is opened first and then the dialog is closed.
		RackFrame.showCagePosition( erg );
		dispose();
	}
	public void valueChanged(ListSelectionEvent e)
	{
		// Show is enabled only while a clickable entry is selected. With nothing selected or a
		// dead entry it is disabled.
		HighlightCageBeutel hcb = (HighlightCageBeutel)ivList.getSelectedValue();
		if ( hcb == null)
		{
			ivShowButton.setEnabled(false);
		}
		else
		if ( hcb.ivClickable)
		{
			ivShowButton.setEnabled(true);
		}
		else
		{
			ivShowButton.setEnabled(false);
		}
	}
	public Component getListCellRendererComponent ( JList  	list, 
													Object  id, 
													int  	index, 
													boolean  	isSelected, 
													boolean  	cellHasFocus)
	{
		HighlightCageBeutel hcb = (HighlightCageBeutel)id;
		// An entry that is selected and clickable shows orange, one that is only clickable shows
		// white, and one that is not clickable shows light gray whether selected or not.
		if ( hcb.ivClickable && isSelected)
		{
			// row with select
			ivLabel.setBackground( Color.orange);
		}
		else
		if ( hcb.ivClickable)
		{
			// row clickable
			ivLabel.setBackground( Color.white);
		}
		else
		{
			// dead
			ivLabel.setBackground( Color.lightGray);
		}
		// Entries with ivVisible set are drawn bold and the others italic.
		if ( hcb.ivVisible)
		{
			ivLabel.setFont( FontManager.getFont("SSB12"));
		}
		else
		{
			ivLabel.setFont( FontManager.getFont("SSI12"));
		}
		// The text is built as " Rack (n cages) ". The singular key is used when n is 1, for
		// example " A (1 cage) ".
		ivLabel.setText( 	new StringBuffer(" ")
							.append( hcb.ivRackName)
							.append( " ("  )
							.append( hcb.ivCages.size())
							.append( " ")
							.append( Babel.get( hcb.ivCages.size()==1 ? "CAGE_FHCR":"CAGES_FHCR"))
							.append( ") ")
							.toString() 
						);
		// The shared label is returned for every row. Each call sets its background, font and text
		// again, so no state is left over from the previous row.
		return ivLabel;
	}
}
