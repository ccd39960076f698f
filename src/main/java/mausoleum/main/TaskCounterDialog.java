/*
 * Lets the user pick one room's task counter from a map of counters, after keeping only the rooms
 * the current user may serve. selectRoom does the filtering and returns null or the single match
 * without opening a window; with two or more matches it sorts them and builds this modal dialog,
 * then reads ivSelectedTaskCounter right after construction. Inside, a task-type combo and a mode
 * combo set the table's ivTaskDescr and ivMode and repaint it. OK, a double-click, cancel and
 * closing the window all go through leave, which stores the result and disposes the dialog.
 */
package mausoleum.main;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.MGButton;
import mausoleum.gui.NULLLayoutManager;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.task.TaskCounter;
import mausoleum.ui.UIDef;

public class TaskCounterDialog extends JDialog
{

	private static final long serialVersionUID = 45434L;


	private final static int TABLE_WIDTH = UIDef.getScaled(  600 );
	private final static int TABLE_HEIGHT = UIDef.getScaled( 300 );
	/**
	 * Dialog width is the table width plus one outer margin on each side.
	 */
	private final static int BREITE = UIDef.RAND+TABLE_WIDTH+UIDef.RAND;
	/**
	 * Height stacks margin, combo row, gap, table, gap, button row and margin, matching the y
	 * steps in the constructor.
	 */
	private final static int HOEHE = UIDef.RAND + UIDef.LINE_HEIGHT + UIDef.INNER_RAND + TABLE_HEIGHT + UIDef.INNER_RAND + UIDef.BUT_HEIGHT + UIDef.RAND;

	/**
	 * Indexed by the mode combo's selected index, so its order must follow MODE_STRINGS.
	 */
	private final static int[] MODE_INTS = {0,1,2};
	private final static String[] MODE_STRINGS = {Babel.get("TASKS"),Babel.get("TASKMICE"),Babel.get("TASKCAGES")};


	private TaskCounterTable ivTable = new TaskCounterTable();

	/**
	 * Disabled until a table row is selected; the selection listener and the double-click handler
	 * both rely on that state.
	 */
	MGButton ivOKButton = new MGButton( Babel.get( "YES"));


	/**
	 * Result handed back by selectRoom; it stays null when the user cancels or closes the window.
	 */
	private TaskCounter ivSelectedTaskCounter = null;

	public static TaskCounter selectRoom( Frame sender, HashMap taskcounters)
	{
		if( taskcounters != null && !taskcounters.isEmpty())
		{
			// A null room list means no restriction; otherwise a counter is kept only if its
			// ivRoomServiceID is in the list, e.g. with {4, 7} a counter with id 5 is dropped.
			long[] restictedServiceRoomIds = (long[])UserManager.getUser().get( "USR_R_ROOMS");
			Vector v = new Vector( taskcounters.size());
			for( Iterator iter = taskcounters.values().iterator(); iter.hasNext();)
			{
				TaskCounter tc = (TaskCounter)iter.next();
				if( restictedServiceRoomIds == null || ArrayHelper.findLongInArray( tc.ivRoomServiceID, restictedServiceRoomIds) != -1)
				{
					v.add( tc);
				}
			}


			// No permitted room yields null without showing anything.
			if( v.isEmpty())
			{
				return null;
			}
			else if( v.size() == 1)
			{ // nur ein Raum -> gleich auswählen und kein Dialog
				return (TaskCounter)v.firstElement();
			}

			// Collections.sort requires TaskCounter to be Comparable; the table shows rows in this
			// order.
			Collections.sort( v);
			final TaskCounterDialog tcd = new TaskCounterDialog( sender, v);
			// The modal dialog has been shown and closed by now, so the field holds the user's
			// choice or null.
			return tcd.ivSelectedTaskCounter;
		}

		return null;
	}


	private TaskCounterDialog( Frame sender, Vector taskcounters)
	{
		super( sender, true);
		setResizable(false);
		setContentPane( new RequesterPane(new NULLLayoutManager( TaskCounterDialog.BREITE, TaskCounterDialog.HOEHE)));
		setTitle( Babel.get( "SELECT_ROOM"));
		setIconImage( MausoleumImageStore.getLogo());
		// With a null layout every child is placed with explicit setBounds calls below.
		getContentPane().setLayout(null);


		{
			int x = UIDef.RAND;
			int y = UIDef.RAND;
			// Collects the distinct task type strings of all counters, sorted.
			final TreeSet taskTypeTS = new TreeSet();
			for( final Iterator iterator = taskcounters.iterator(); iterator.hasNext();)
			{
				TaskCounter tc = (TaskCounter)iterator.next();
				tc.addTaskTypes( taskTypeTS);
			}
			// Two extra slots for the ALL and OTHER entries.
			Vector taskTypes = new Vector( taskTypeTS.size()+2);
			// Parallel to taskTypes: the combo shows taskTypes and its listener reads the mark at
			// the same index, so every add to one list needs a matching add to the other.
			ivTaskTypeMarks = new Vector( taskTypeTS.size()+2);



			taskTypes.add( ALL);
			// Same marker the table starts with in ivTaskDescr, so the initial view matches the
			// first combo entry.
			ivTaskTypeMarks.add( "#*?ALL");
			{
				// Three passes list the "[M] ", "[S] " and "[G] " types, in that order, each
				// sorted; types without these prefixes get no entry of their own.
				for( final Iterator mIterator = taskTypeTS.iterator(); mIterator.hasNext();)
				{
					final String s = (String)mIterator.next();
					if( s.startsWith( "[M] "))
					{
						taskTypes.add( s);
						ivTaskTypeMarks.add( s);
					}

				}
			}
			{
				for( final Iterator sIterator = taskTypeTS.iterator(); sIterator.hasNext();)
				{
					final String s = (String)sIterator.next();
					if( s.startsWith( "[S] "))
					{
						taskTypes.add( s);
						ivTaskTypeMarks.add( s);
					}

				}
			}
			{
				for( final Iterator gIterator = taskTypeTS.iterator(); gIterator.hasNext();)
				{
					final String s = (String)gIterator.next();
					if( s.startsWith( "[G] "))
					{
						taskTypes.add( s);
						ivTaskTypeMarks.add( s);
					}

				}

			}
			taskTypes.add( OTHER);
			ivTaskTypeMarks.add( "#*?OTHERS");

			final JComboBox modeCombo = new JComboBox( MODE_STRINGS);
			final JComboBox taskTypeCombo = new JComboBox( taskTypes);
			{

				// Width left for both combos once the gap between them is taken out.
				final int z1iw = TaskCounterDialog.TABLE_WIDTH - UIDef.INNER_RAND;

				int combo1Width = taskTypeCombo.getPreferredSize().width;
				int combo2Width = modeCombo.getPreferredSize().width;

				// With a usable width of 590, a type combo preferring 200 (below 295) makes both
				// combos 295 wide; a type combo preferring 400 gets 590 minus the mode combo's
				// preferred width.
				if( combo1Width < z1iw/2)
				{
					combo1Width = z1iw/2;
					combo2Width = combo1Width;
				}
				else
				{
					combo1Width = z1iw-combo2Width;
				}

				taskTypeCombo.addActionListener( new ActionListener()
										{
											public void actionPerformed( ActionEvent ae)
											{
												JComboBox combo = (JComboBox)ae.getSource();
												// Stores the marker, not the displayed text, so ALL
												// and OTHER reach the table as their special
												// markers.
												ivTable.ivTaskDescr = (String)ivTaskTypeMarks.elementAt( combo.getSelectedIndex());
												ivTable.repaint();
											}
										}
				);
				taskTypeCombo.setBounds( x, y, combo1Width, UIDef.LINE_HEIGHT);
				getContentPane().add( taskTypeCombo);
				x += combo1Width + UIDef.INNER_RAND;

				modeCombo.addActionListener( new ActionListener()
										{
											public void actionPerformed( ActionEvent ae)
											{
												JComboBox combo = (JComboBox)ae.getSource();
												ivTable.ivMode = MODE_INTS[ combo.getSelectedIndex()];
												ivTable.repaint();
											}
										}
				);
				modeCombo.setBounds( x, y, combo2Width, UIDef.LINE_HEIGHT);
				getContentPane().add( modeCombo);
			}

			x = UIDef.RAND;
			// Moves to the table row under the combos.
			y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;


			this.ivTable.setObjects( taskcounters);
			this.ivTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent arg0)
				{
					// OK is enabled only while a row is selected.
					ivOKButton.setEnabled( ivTable.getSelectedRow() != -1);
				}
			});

			ivTable.addMouseListener( new MouseAdapter()
			{
				public void mouseClicked( MouseEvent e)
				{
					// A double-click on a row acts like OK, but only when a row is selected.
					if( e.getClickCount() == 2 && ivOKButton.isEnabled())
					{
						okPressed();
					}
				}
			});

			JScrollPane scrollPane = new JScrollPane( ivTable);
			scrollPane.setBounds( x, y, TABLE_WIDTH, TABLE_HEIGHT);
			getContentPane().add( scrollPane);

			y += TABLE_HEIGHT + UIDef.INNER_RAND;

			// The two buttons split the width minus the gap; the right one takes any odd pixel,
			// e.g. 591 gives 295 and 296.
			final int lbw = (TABLE_WIDTH-UIDef.INNER_RAND)/2;
			final int rbw = TABLE_WIDTH-UIDef.INNER_RAND - lbw;

			// left button
			ivOKButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent arg0)
				{
					okPressed();
				}
			});
			ivOKButton.setEnabled( false);
			ivOKButton.setBounds( x, y, lbw, UIDef.BUT_HEIGHT);
			getContentPane().add( ivOKButton);

			x += lbw + UIDef.INNER_RAND;

			final MGButton cancelButton = new MGButton( Babel.get( "NO"));
			cancelButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent arg0)
				{
					// Cancel returns no room.
					leave( null);
				}
			});
			cancelButton.setBounds( x, y, rbw, UIDef.BUT_HEIGHT);
			getContentPane().add( cancelButton);
		}


		this.addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e)
			{
				// Closing the window counts as cancel, so the result stays null.
				leave( null);
			}
		});
		WindowUtils.bringUpCenteredDialog( this, BREITE, HOEHE, true);
	}

	private static final String ALL = Babel.get( "ALL");
	private static final String OTHER = Babel.get( "TASK_STD_OTHER");
	private Vector ivTaskTypeMarks = null;

	public void dispose()
	{
		// Releases the mark list and the table before the normal Swing disposal; leave reaches
		// this on every exit path.
		this.ivTaskTypeMarks.clear();
		this.ivTaskTypeMarks = null;
		this.ivTable.dispose();
		super.dispose();
	}



	final void okPressed()
	{
		// Only reached with a selected row, because OK and the double-click need the enabled
		// button.
		leave( (TaskCounter)this.ivTable.getObjectAtRow( this.ivTable.getSelectedRow()));
	}


	final void leave( TaskCounter res)
	{
		// Set before disposing so selectRoom finds the result once the modal dialog closes.
		this.ivSelectedTaskCounter = res;
		dispose();
	}


}
