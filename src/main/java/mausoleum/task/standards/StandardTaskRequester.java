/*
 * Builds and shows a dialog for editing a standard task: a fixed column of labelled rows for
 * description, sex and date restriction, minimum and maximum age, single-group flag,
 * auto-completion, an optional experiment, and a triangle colour. When a task is passed in, its
 * values fill the fields. The getters map each combo's selected index back into the matching
 * StandardTask code array. The name document listener, the auto-completion combo and the
 * experiment combo all end in setOKState. That method enables OK only for a non-blank description
 * and, when "TASK_AC_RESULT" is chosen, a real experiment.
 */
package mausoleum.task.standards;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mausoleum.cage.colors.TaskColor;
import mausoleum.experiment.Experiment;
import mausoleum.experiment.ExperimentManager;
import mausoleum.gui.IntegerField;
import mausoleum.gui.MGButton;
import mausoleum.gui.PermanentLabel;
import mausoleum.helper.FontManager;
import mausoleum.main.MausoleumClient;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.color.ColorRequester;
import mausoleum.ui.UIDef;

public class		StandardTaskRequester
				extends		BasicRequester
				implements	DocumentListener
{
	private static final long	serialVersionUID			= 1L;
	private static final int	BREITE						= UIDef.getScaled( 500 );
	private static final int	FIELD_HEIGHT				= UIDef.LINE_HEIGHT + UIDef.getScaled( 4 );
	private static final int	FIELD_WIDTH					= UIDef.getScaled( 260 );
	/**
	 * Right-aligns the field column, so every field ends UIDef.RAND before the dialog's right edge
	 * and labels sit at the left margin.
	 */
	private static final int	FIELD_X						= BREITE - UIDef.RAND - FIELD_WIDTH;
	private static final int	COL1W						= ( FIELD_WIDTH - 2 * UIDef.INNER_RAND ) / 3;
	private static final int	COL2W						= COL1W;
	/**
	 * The third column takes the remainder of the integer division: if FIELD_WIDTH came out 260
	 * and INNER_RAND 5, COL1W = COL2W = 83 and COL3W = 84.
	 */
	private static final int	COL3W						= FIELD_WIDTH - 2 * UIDef.INNER_RAND - COL1W - COL2W;
	private static final int	COL1X						= FIELD_X;
	private static final int	COL2X						= COL1X + COL1W + UIDef.INNER_RAND;
	private static final int	COL3X						= COL2X + COL2W + UIDef.INNER_RAND;
	private static final int	NAMEFIELD_Y					= UIDef.RAND;
	/**
	 * Each row starts one field height plus INNER_RAND below the previous one; the OK button gets
	 * a full RAND gap, and HOEHE adds the button and bottom margin for the size handed to the base
	 * class.
	 */
	private static final int	SEXFIELD_Y					= NAMEFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	DATEFIELD_Y					= SEXFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	MINIMUMAGE_Y				= DATEFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	MAXIMUMAGE_Y				= MINIMUMAGE_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	SINGLEFIELD_Y				= MAXIMUMAGE_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	AUTO_COMPL_Y				= SINGLEFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	EXPERIMENT_Y				= AUTO_COMPL_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	COLOR_Y						= EXPERIMENT_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int	OKBUT_Y						= COLOR_Y + FIELD_HEIGHT + UIDef.RAND;
	private static final int	HOEHE						= OKBUT_Y + UIDef.BUT_HEIGHT + UIDef.RAND;
	private JTextField			ivNameField					= new JTextField();
	private JComboBox			ivSexCombo					= new JComboBox( StandardTask.SEX_RESTRICTIONS_DISPLAY );
	private JComboBox			ivDateCombo					= new JComboBox( StandardTask.DATE_RESTRICTIONS_DISPLAY );
	private JCheckBox			ivSingleGroupBox			= new JCheckBox();
	/**
	 * Which display list is used here must match the code array getAutocompletion picks, because
	 * selections are translated purely by index.
	 */
	private JComboBox			ivAutoCompletionCombo		= new JComboBox(
			MausoleumClient.isHeadOfService() ? StandardTask.AUTO_COMPLETIONS_DISPLAY_HEAD_OF_SERVICE
					: StandardTask.AUTO_COMPLETIONS_DISPLAY );
	private JComboBox			ivExperimentCombo			= null;
	private PermanentLabel		ivExperimentLabel			= null;
	private MGButton			ivSetColorButton			= new MGButton( new StringBuffer( String.valueOf( Babel.get( "SETZEN" ) ) ).append( "..." ).toString() );
	private MGButton			ivClearColorButton			= new MGButton( Babel.get( "LOESCHEN" ) );
	private JLabel				ivColorLabel				= new JLabel();
	private IntegerField		ivMinimumAgeField			= new IntegerField( true );
	private IntegerField		ivMaximumAgeField			= new IntegerField( true );
	/**
	 * Null when a new task is being created; every read of it in the constructor is guarded for
	 * that case.
	 */
	public final StandardTask	ivOriginal;
	/**
	 * Parallel to the experiment combo's entries: index 0 is the blank entry with ID 0, and index
	 * i+1 holds the ID of the i-th experiment.
	 */
	public final long[]			ivExperimentIDs;

	public StandardTaskRequester( Frame sender, StandardTask st )
	{
		super( sender, BREITE, HOEHE );
		ivOriginal = st;
		setTitle( Babel.get( "EDIT_STANDARD_TASK" ) );
		ivNameField.setFont( FontManager.getFont( "SSB12" ) );
		addPermanentLabel( Babel.get( "MTST_DESCR" ), UIDef.RAND, NAMEFIELD_Y, FIELD_HEIGHT );
		addAndApplyBounds( ivNameField, FIELD_X, NAMEFIELD_Y, FIELD_WIDTH, FIELD_HEIGHT );
		addPermanentLabel( Babel.get( "TASK_SEX_RESTRICTION" ), UIDef.RAND, SEXFIELD_Y, FIELD_HEIGHT );
		addAndApplyBounds( ivSexCombo, FIELD_X, SEXFIELD_Y, FIELD_WIDTH, FIELD_HEIGHT );
		addPermanentLabel( Babel.get( "TASK_DATE_RESTRICTION" ), UIDef.RAND, DATEFIELD_Y, FIELD_HEIGHT );
		addAndApplyBounds( ivDateCombo, FIELD_X, DATEFIELD_Y, FIELD_WIDTH, FIELD_HEIGHT );
		addPermanentLabel( Babel.get( "MINIMUM_AGE" ), UIDef.RAND, MINIMUMAGE_Y, FIELD_HEIGHT );
		addAndApplyBounds( ivMinimumAgeField, FIELD_X, MINIMUMAGE_Y, FIELD_WIDTH, FIELD_HEIGHT );
		addPermanentLabel( Babel.get( "MAXIMUM_AGE" ), UIDef.RAND, MAXIMUMAGE_Y, FIELD_HEIGHT );
		addAndApplyBounds( ivMaximumAgeField, FIELD_X, MAXIMUMAGE_Y, FIELD_WIDTH, FIELD_HEIGHT );
		ivSingleGroupBox.setSelected( ivOriginal != null && ivOriginal.ivSingleGroupOnly );
		ivSingleGroupBox.setOpaque( false );
		addPermanentLabel( Babel.get( "TASK_SINGLE_GROUP" ), UIDef.RAND, SINGLEFIELD_Y, FIELD_HEIGHT );
		// The checkbox is made square, FIELD_HEIGHT wide, rather than stretched across the field
		// column.
		addAndApplyBounds( ivSingleGroupBox, FIELD_X, SINGLEFIELD_Y, FIELD_HEIGHT, FIELD_HEIGHT );
		ivAutoCompletionCombo.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// The experiment combo is only created further down in the constructor, so this
				// guard covers events before it exists.
				if ( ivExperimentCombo != null )
				{
					boolean acResult = acResultSelected();
					ivExperimentLabel.setVisible( acResult );
					ivExperimentCombo.setEnabled( acResult );
					ivExperimentCombo.setVisible( acResult );
					// Going back to the blank entry means that switching to "TASK_AC_RESULT" again
					// starts with no experiment, and OK stays disabled until one is picked.
					if ( !acResult )
						ivExperimentCombo.setSelectedIndex( 0 );
				}
				repaint();
				setOKState();
			}
		} );
		addPermanentLabel( Babel.get( "TASK_AC_TITLE" ), UIDef.RAND, AUTO_COMPL_Y, FIELD_HEIGHT );
		addAndApplyBounds( ivAutoCompletionCombo, FIELD_X, AUTO_COMPL_Y, FIELD_WIDTH, FIELD_HEIGHT );
		Vector v = ExperimentManager.cvInstance.getActualObjectVectorAllGroups();
		// A missing experiment list is treated as empty, leaving the combo with only the blank
		// entry.
		if ( v == null )
		{
			v = new Vector();
		}
		// One extra slot for the blank entry: with 3 experiments both arrays have length 4.
		String[] names = new String[ v.size() + 1 ];
		ivExperimentIDs = new long[ v.size() + 1 ];
		names[ 0 ] = "";
		ivExperimentIDs[ 0 ] = 0;
		for ( int i = 0; i < v.size(); i++ )
		{
			Experiment experiment = (Experiment) v.elementAt( i );
			names[ i + 1 ] = experiment.getBrowseNameInclServicePrefix();
			ivExperimentIDs[ i + 1 ] = experiment.getID();
		}
		ivExperimentCombo = new JComboBox( names );
		ivExperimentCombo.setVisible( false );
		ivExperimentCombo.setEnabled( false );
		ivExperimentCombo.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				setOKState();
			}
		} );
		// The leading spaces indent this label so it reads as a sub-option of the auto-completion
		// row.
		ivExperimentLabel = addPermanentLabel(
				new StringBuffer( "   " ).append( Babel.get( "TASK_AC_EXPERIMENT" ) ).toString(), UIDef.RAND, EXPERIMENT_Y,
				FIELD_HEIGHT );
		ivExperimentLabel.setVisible( false );
		addAndApplyBounds( ivExperimentCombo, FIELD_X, EXPERIMENT_Y, FIELD_WIDTH, FIELD_HEIGHT );
		addPermanentLabel( Babel.get( "COLOR" ), UIDef.RAND, COLOR_Y, FIELD_HEIGHT );
		ivColorLabel.setBorder( new EtchedBorder() );
		// Whether a colour is set is recorded only by the label's opacity; getTriangleColor and
		// the set button both read it back that way.
		if ( ivOriginal != null && ivOriginal.ivTriangleColor != null )
		{
			ivColorLabel.setBackground( ivOriginal.ivTriangleColor );
			ivColorLabel.setOpaque( true );
			ivClearColorButton.setEnabled( true );
		}
		else
		{
			ivColorLabel.setBackground( null );
			ivColorLabel.setOpaque( false );
			ivClearColorButton.setEnabled( false );
		}
		addAndApplyBounds( ivColorLabel, COL1X, COLOR_Y, COL1W, FIELD_HEIGHT );
		ivSetColorButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				// Starts the colour chooser from the default standard-task colour when no colour
				// is set yet.
				Color orig = TaskColor.STANDARD_TASK_TRIANGLE_COLOR;
				if ( ivColorLabel.isOpaque() )
					orig = ivColorLabel.getBackground();
				Color col = ColorRequester.getNewColor( orig, false );
				// A null result leaves the current colour state unchanged.
				if ( col != null )
				{
					ivColorLabel.setBackground( col );
					ivColorLabel.setOpaque( true );
					ivClearColorButton.setEnabled( true );
				}
			}
		} );
		addAndApplyBounds( ivSetColorButton, COL2X, COLOR_Y, COL2W, FIELD_HEIGHT );
		ivClearColorButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				ivColorLabel.setBackground( null );
				ivColorLabel.setOpaque( false );
				ivClearColorButton.setEnabled( false );
			}
		} );
		addAndApplyBounds( ivClearColorButton, COL3X, COLOR_Y, COL3W, FIELD_HEIGHT );
		applyBounds( ivOkButton, UIDef.RAND, OKBUT_Y, BREITE - 2 * UIDef.RAND, UIDef.BUT_HEIGHT );
		if ( ivOriginal != null )
		{
			ivNameField.setText( ivOriginal.ivDescrBabel );
			// The loop keeps the last matching index; if no code matches, the combo stays on its
			// default selection.
			int ind = -1;
			for ( int i = 0; i < StandardTask.SEX_RESTRICTIONS.length; i++ )
				if ( StandardTask.SEX_RESTRICTIONS[ i ].equals( ivOriginal.ivSexRestriction ) )
					ind = i;
			if ( ind != -1 )
				ivSexCombo.setSelectedIndex( ind );
			// Ages of zero or less are shown as an empty field; reading back asks the field with
			// -1 as the fallback.
			ivMinimumAgeField.setText( ivOriginal.ivMinimumAge > 0 ? Integer.toString( ivOriginal.ivMinimumAge ) : "" );
			ivMaximumAgeField.setText( ivOriginal.ivMaximumAge > 0 ? Integer.toString( ivOriginal.ivMaximumAge ) : "" );
			ind = -1;
			for ( int i = 0; i < StandardTask.DATE_RESTRICTIONS.length; i++ )
				if ( StandardTask.DATE_RESTRICTIONS[ i ].equals( ivOriginal.ivDateRestriction ) )
					ind = i;
			if ( ind != -1 )
				ivDateCombo.setSelectedIndex( ind );
			ind = -1;
			String[] completionArray = MausoleumClient.isHeadOfService() ? StandardTask.AUTO_COMPLETIONS_HEAD_OF_SERVICE
					: StandardTask.AUTO_COMPLETIONS;
			for ( int i = 0; i < completionArray.length; i++ )
				if ( completionArray[ i ].equals( ivOriginal.ivAutocompletion ) )
					ind = i;
			if ( ind != -1 )
			{
				ivAutoCompletionCombo.setSelectedIndex( ind );
				// The experiment row is revealed only when the restored auto-completion is
				// "TASK_AC_RESULT".
				if ( ivExperimentCombo != null && acResultSelected() )
				{
					ivExperimentLabel.setVisible( true );
					ivExperimentCombo.setVisible( true );
					ivExperimentCombo.setEnabled( true );
					ind = -1;
					// Matches on the stored ID; an ID not in the list, or 0, leaves the blank
					// entry, so OK stays disabled.
					for ( int i = 0; i < ivExperimentIDs.length; i++ )
						if ( ivOriginal.ivAdditionalObjectID == ivExperimentIDs[ i ] )
							ind = i;
					if ( ind != -1 )
						ivExperimentCombo.setSelectedIndex( ind );
				}
			}
		}
		// Registered after the original text is filled in, so loading it triggers no updates. The
		// explicit setOKState call below sets the initial state instead, before the dialog shows.
		ivNameField.getDocument().addDocumentListener( this );
		setOKState();
		setVisible( true );
	}

	private boolean acResultSelected()
	{
		// Before the experiment combo exists this always answers false.
		if ( ivExperimentCombo != null )
		{
			// This index is taken in the same list the combo was built from, and only the
			// "TASK_AC_RESULT" entry makes the experiment choice count.
			String ac = getAutocompletion();
			if ( ac != null && ac.equals( "TASK_AC_RESULT" ) )
				return true;
			else
				return false;
		}
		else
			return false;
	}

	public void dispose()
	{
		super.dispose();
	}

	public boolean okAndNoWanted()
	{
		return false;
	}

	public boolean onlyOKWanted()
	{
		return true;
	}

	public String getDescription()
	{
		// Trims the text and turns every '|' into a space, e.g. " a|b " becomes "a b".
		return ivNameField.getText().trim().replace( '|', ' ' );
	}

	public String getSexRestriction()
	{
		// Relies on the display and code arrays having the same order, so the selected index names
		// the same restriction in both.
		return StandardTask.SEX_RESTRICTIONS[ ivSexCombo.getSelectedIndex() ];
	}

	public boolean getSingleGroupOnly()
	{
		return ivSingleGroupBox.isSelected();
	}

	public int getMinimumAge()
	{
		return ivMinimumAgeField.getInt( -1 );
	}

	public int getMaximumAge()
	{
		return ivMaximumAgeField.getInt( -1 );
	}

	public String getDateRestriction()
	{
		return StandardTask.DATE_RESTRICTIONS[ ivDateCombo.getSelectedIndex() ];
	}

	public Color getTriangleColor()
	{
		// A transparent label means no colour was chosen, reported as null.
		return ivColorLabel.isOpaque() ? ivColorLabel.getBackground() : null;
	}

	public String getAutocompletion()
	{
		String[] completionArray = MausoleumClient.isHeadOfService() ? StandardTask.AUTO_COMPLETIONS_HEAD_OF_SERVICE
				: StandardTask.AUTO_COMPLETIONS;
		// Uses the same head-of-service test as the combo's construction, so the index lands in
		// the list the combo was built from.
		return completionArray[ ivAutoCompletionCombo.getSelectedIndex() ];
	}

	public long getAdditionalObjectID()
	{
		// Gives 0 unless "TASK_AC_RESULT" is chosen; the blank entry also gives 0.
		if ( ivExperimentIDs == null || ivExperimentCombo == null || !acResultSelected() )
			return 0;
		else
			return ivExperimentIDs[ ivExperimentCombo.getSelectedIndex() ];
	}

	private void setOKState()
	{
		// A name of only spaces counts as empty, so OK is disabled; with "TASK_AC_RESULT" chosen
		// and the blank entry (ID 0) selected, OK is also disabled.
		boolean en = ivNameField.getText().trim().length() != 0;
		if ( ivExperimentIDs != null && ivExperimentCombo != null && acResultSelected() )
			en &= ivExperimentIDs[ ivExperimentCombo.getSelectedIndex() ] > 0;
		ivOkButton.setEnabled( en );
	}

	/**
	 * Every kind of edit to the name field re-runs the same check, so OK follows the text as it
	 * changes.
	 */
	public void insertUpdate( DocumentEvent e )
	{
		setOKState();
	}

	public void removeUpdate( DocumentEvent e )
	{
		setOKState();
	}

	public void changedUpdate( DocumentEvent e )
	{
		setOKState();
	}
}
