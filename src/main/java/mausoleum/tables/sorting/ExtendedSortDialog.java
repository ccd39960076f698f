/*
 * Edits, stores and applies multi-column sort orders for the application's table models. One
 * dialog instance is created on demand by showDialog and refilled by init for each model. In it
 * the user builds an ordered list of column and direction rows, loads or saves named definitions,
 * and marks one definition per table type as the standard. Named definitions and standards live in
 * two static maps keyed by table type; initWithUser fills them from a per-user text file on the
 * server, and saveDefs rebuilds that text after every change. Each definition is kept as a
 * transport string such as "1;A|0;B", which runSort parses into ESDLine rows and passes to the
 * model's sortIt; the last sort confirmed with the OK button is remembered per table type in
 * memory only.
 */
package mausoleum.tables.sorting;

import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.helper.Zeile;
import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.Requester;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.ui.UIDef;

/**
 * Requester dialog with a table of the current sort rows on the left, the stored definitions for
 * the table type on the right, and Reset, Clear, Store and Sort buttons below. init resets all
 * instance state, so the one shared instance can serve any model.
 */
public class ExtendedSortDialog extends BasicRequester
{
	private static final long serialVersionUID = 123452345L;
//
	// Konstanten, Dimensionen ----------------------------------------------------------------
//
	private static final int BREITE = UIDef.getScaled( 750 );
	private static final int HOEHE = UIDef.getScaled( 480 );
//
	private static final int INNER_BREITE = BREITE - 2 * UIDef.RAND;
	private static final int INNER_HOEHE = HOEHE - 2 * UIDef.RAND;
//
	private static final int LIST_BREITE = UIDef.getScaled( 220 );
	/**
	 * Width of the left panel: the inner width minus the right-hand list and the margin between
	 * them, so both bordered panels fill one row.
	 */
	private static final int TABLE_BREITE = INNER_BREITE - UIDef.RAND - LIST_BREITE;
	/**
	 * Both panels are one button row plus a margin shorter than the inner height, which leaves
	 * room for the bottom row of buttons.
	 */
	private static final int TABLE_HOEHE = INNER_HOEHE - 1 * (UIDef.BUT_HEIGHT + UIDef.RAND);
//
	// static -----------------------------------------------------------------------------
//
    private static final HashMap DEFS_BY_TABLE_TYPE = new HashMap();		// beinhaltet die String-Defs aus dem Server
                                // beinhaltet je Tabellentyp eine ID als Key und je Def, ein
                                // Name zum Transport-String
    private static final HashMap STANDARD_BY_TABLE_TYPE = new HashMap();// den Def-Namen per Tabellentyp
	/**
	 * Single shared dialog, created on the first showDialog call and reused afterwards.
	 */
	private static ExtendedSortDialog cvInstance = null;
//
	// Kontrollstrukturen, Eingabefelder, etc. ---------------------------------------------
//
	private MGButton ivHeaderButton = MGButton.getInspectorActionButton("", "");	// Hilfsbuttons f. die Tabelle
	/**
	 * Shared label returned by the table cell renderer for every cell; it is reconfigured on each
	 * call, so every property it sets must be set in both branches.
	 */
	private JLabel ivTableLabel = new JLabel();
	/**
	 * Shared label reused by the column combo's renderer for each item.
	 */
	private JLabel ivListLabel = new JLabel();
	/**
	 * Shared label reused by the definition list's renderer for each entry.
	 */
	private JLabel ivDefListLabel = new JLabel();
    /**
     * Editor for the direction column; its two items are the same localized strings as ivAscending
     * and ivDescending, which setValueAt compares against.
     */
    private final JComboBox ivAsDesCombo =
		new JComboBox( new String[]{ Babel.get( "ASCENDING" ), Babel.get( "DESCENDING" ) } );
	/**
	 * Created in the constructor with a model that reads ivSortableColBabels live, so its items
	 * follow whatever init last loaded.
	 */
	private JComboBox ivColumSelect = null;
	/**
	 * Column keys the current model has defined; rows and combo items whose column is in here are
	 * drawn bold, the others plain.
	 */
	private final Vector ivActColumns = new Vector();
	/**
	 * Model the dialog was last opened for; set by init and read by the renderers and the
	 * definition handlers, so all of them need init to have run.
	 */
	private MausoleumTableModel ivModel = null;
    private final JTable ivTable;
	private final JScrollPane ivTablePane;
    private final JList ivDefList = new JList();
    private final JScrollPane ivListPane = new JScrollPane( ivDefList );
    private final MGButton ivAddButton = new MGButton( Babel.get( "ESD_ADD" ) );
    private final MGButton ivRemoveButton = new MGButton( Babel.get( "ESD_REMOVE" ) );
    private final MGButton ivUseAsStandardButton = new MGButton( Babel.get( "ESD_USE_AS_STANDARD" ) );
    private final MGButton ivClearStandardButton = new MGButton( Babel.get( "ESD_CLEAR_STANDARD" ) );
    private final MGButton ivUpButton = new MGButton( Babel.get( "MOVEUPOBJECT" ) );
    private final MGButton ivDownButton = new MGButton( Babel.get( "MOVEDOWNOBJECT" ) );
    private final MGButton ivClearButton = new MGButton( Babel.get( "CLEAR_DEF" ) );
    private final MGButton ivResetButton = new MGButton( Babel.get( "RESET" ) );
    private final MGButton ivStoreButton = new MGButton( Babel.get( "STORE_DEF" ) );
    private final MGButton ivDeleteDefButton = new MGButton( Babel.get( "DELETE_DEF" ) );
    private final MGButton ivUseDefButton = new MGButton( Babel.get( "USE_DEF" ) );
//
    private static final HashMap LAST_SORTEDS = new HashMap();		// beinhaltet je Tabletype
                                                                // den letzten Sort als String
    private final Vector ivESDLines = new Vector();					// beinhaltet die ESDLines der Tabelle
    /**
     * Copy of the rows as they were when init finished, restored by the Reset button; it holds
     * clones, so edits to ivESDLines do not reach it.
     */
    private final Vector ivESDLinesAtStartup = new Vector();
	/**
	 * Column keys, not display text, in the order the model returned them; the first one is the
	 * default for new rows.
	 */
	final Vector ivSortableColBabels = new Vector();			// beinhaltet all die Spaltenlabels, die
									// gesortet werden koennen
	private final String ivAscending = Babel.get( "ASCENDING" );	// die beiden optionen f. die Sortiertabelle
	private final String ivDescending = Babel.get( "DESCENDING" );
    /**
     * Set only by useDef and cleared by init; storeDef offers it as the default name, so a loaded
     * definition can be saved again under the same name.
     */
    private String ivLastDefName = null;						// beim letzten mal wurde dieser Def benutzt
//
	
	
	
	// static ----------------------------------------------------------------------------
//
    // laed die vom Server geholten Defs in die Struct
	public static void initWithUser()
	{
		// Both maps are cleared first, so if the server returns no content they stay empty rather
		// than keeping an earlier user's definitions; LAST_SORTEDS is not touched here.
		DEFS_BY_TABLE_TYPE.clear();
		STANDARD_BY_TABLE_TYPE.clear();
//
		String cont = FileManager.getStringContentFromServer(
			GroupFileManager.getUserSortDefPath() );
//
		if ( cont != null )
		{
			int[] arr = null;
			// Each non-blank line is one record of '|'-separated fields: a positive type followed
			// by a Base64 name and value is a definition, while a type of zero or less marks a
			// standard whose table type is the negated number.
			Vector v = StringHelper.splitStringByAny( cont, "\n" );
			Iterator iter = v.iterator();
			while ( iter.hasNext() )
			{
                String line = (String) iter.next();
				line = line.trim();
				if ( line.length() == 0 ) continue;
				arr = Zeile.getTrenner( line, '|', (char)0, arr );
                // Whatever value comes back, anything not above zero is handled by the standard
                // branch below.
                int objectType = Zeile.getInt( line, arr, (char)0, 0, -1 );
                if ( objectType > 0 )
				{
					// Name and value are decoded from Base64; a null for either skips the line.
					String defName = Zeile.getStringB64( line, arr, (char)0, 1, null );
					String defVal = Zeile.getStringB64( line, arr, (char)0, 2, null );
					if ( objectType == -1 || defName == null || defVal == null )
					{
						continue; // Fehlerkandidat
					}
                    // objectType O.K. ---------------------------
                    Integer typKey = new Integer( objectType );
                    // Hole map der Defs -------------------------------------------------
                    TreeMap defsOfType = (TreeMap)DEFS_BY_TABLE_TYPE.get( typKey );
					// The per-type map is a TreeMap, so definition names come back in sorted order
					// for the list and getSortDefNames.
					if ( defsOfType == null )
					{
						defsOfType = new TreeMap();
                        DEFS_BY_TABLE_TYPE.put( typKey, defsOfType );
					}
                    // Lege Def ein ------------------------------------------------------
					defsOfType.put( defName, defVal );
				}
				else
				{
					// STANDARD-Kandidat
					String defName = Zeile.getStringB64( line, arr, (char)0, 1, null );
					if ( defName == null )
					{
						continue; // Fehlerkandidat
					}
					// saveDefs writes standards as '-' plus the type, for example "-7|...";
					// parsing gives -7, and negating it restores the key 7.
					STANDARD_BY_TABLE_TYPE.put( new Integer( -objectType ), defName );
				}
			}
//
			v.clear();
			v = null;
		}
	}
	
	// Speichere die Defs In String und im Server ------------------------------------------
	private static void saveDefs()
	{
//
		StringBuffer msb = new StringBuffer();
//
		if ( !DEFS_BY_TABLE_TYPE.isEmpty() )
		{
			// The text is rebuilt in full from both maps on every call; with both maps empty, an
			// empty text is passed to the server. Definition lines come first as
			// type|Base64(name)|Base64(value); Base64 keeps any '|' or newline inside a name or
			// value from splitting the record.
			Iterator iter = DEFS_BY_TABLE_TYPE.keySet().iterator();
			while ( iter.hasNext() )
			{
                Integer objectTypeKey = (Integer) iter.next();
                // Hole Defs des Tabellentyps ------------------------------------------------
                TreeMap tm = (TreeMap)DEFS_BY_TABLE_TYPE.get( objectTypeKey );
				if ( tm != null )
				{
					Iterator iterator = tm.keySet().iterator();
					String name, val;
					while ( iterator.hasNext() )
					{
						name = (String) iterator.next();
						val = (String)tm.get( name );
                        msb.append( objectTypeKey.intValue() ).append( "|" ).append( Base64Manager.encodeBase64( name ) );
						msb.append( "|" ).append( Base64Manager.encodeBase64( val ) ).append( "\n" );
					}
				}
			}
		}
//
		if ( !STANDARD_BY_TABLE_TYPE.isEmpty() )
		{
			// Standards follow as -type|Base64(name); the sign tells initWithUser which branch to
			// take.
			Iterator iter = STANDARD_BY_TABLE_TYPE.keySet().iterator();
			while ( iter.hasNext() )
			{
                Integer objectTypeKey = (Integer) iter.next();
                String val = (String) STANDARD_BY_TABLE_TYPE.get( objectTypeKey );
				if ( val != null )
				{
                    msb.append( "-" ).append( objectTypeKey.intValue() ).append( "|" ).append( Base64Manager.encodeBase64( val ) );
					msb.append( "\n" );
				}
			}
		}
//
		// Nun die Strings zurueck zum Server ------------------------------------------------
		FileManager.saveStringContentToServer(
			GroupFileManager.getUserSortDefPath(), msb.toString(), null,
			UserManager.getFirstGroup() );
	}
	
	// Liefer Liste aller gespeicherten Definitionen f. die uebergebene Tabelle ------------------------------
	// Fehlt der Key, wird ein leerer Vector retourniert -----------------------------------
	public static Vector getSortDefNames( int tabletype )
	{
		// Returns a new Vector that callers may change; names arrive in the TreeMap's sorted
		// order, and an unknown type gives an empty Vector.
		Vector v = new Vector();
		Integer key1 = new Integer( tabletype );
//
        // Hole Defs des Tabellentyps ------------------------------------------------
        TreeMap tm = (TreeMap)DEFS_BY_TABLE_TYPE.get( key1 );
		if ( tm != null )
		{
			v.addAll( tm.keySet() );
		}
//
		return v;
	}

	// Liefer an uebergebene Table zurueck, ob es fuer sie eine LastDef gibt ---------------
	public static boolean hasLastDef( int tabletype )
	{
		// Only the OK button records a last sort, and only when the table has more than one row;
		// these entries stay in memory and are never written by saveDefs.
		return LAST_SORTEDS.containsKey( new Integer( tabletype ) );
	}
	
	// startet den zuletzt benutzten Sort der Tabelle -----------------------------------------------
	public static void runLastSort( MausoleumTableModel model )
	{
		// With no entry for the type, null is passed and runSort does nothing.
		runSort( model, (String) LAST_SORTEDS.get( new Integer( model.getTableType() ) ) );
	}
//
	// startet Sort mit der Standard-Def ---------------------------------------------------------------
	// Liefert zurueck, ob eine Std-Def vorhanden war ---------------------------
	public static boolean sortByStandard( MausoleumTableModel model )
	{
		// The result says only whether a standard name is recorded; runSortDef does nothing if
		// that name has no definition.
		Integer objectTypeKey = new Integer( model.getTableType() );
        String defName = (String) STANDARD_BY_TABLE_TYPE.get( objectTypeKey );
		if ( defName != null )
		{
			runSortDef( model, defName );
			return true;
		}
		
		return false;
	}
	
	// startet Sort mit Hilfe der uebergebenen Def ------------------------------------------
	public static void runSortDef( MausoleumTableModel model, String name )
	{
		// An unknown type or name leads to no sort: tm.get gives null, which runSort ignores.
		Integer objectTypeKey = new Integer( model.getTableType() );
        TreeMap tm = (TreeMap)DEFS_BY_TABLE_TYPE.get( objectTypeKey );
		if ( tm != null )
		{
			runSort( model, (String)tm.get( name ) );
		}
	}
	
	/**
	 * Parses a transport string such as "1;AGE|0;NAME" into two rows, AGE descending then NAME
	 * ascending. Entries the ESDLine constructor cannot read are dropped, and the result is not
	 * recorded as the last sort.
	 */
	private static void runSort( MausoleumTableModel model, String transportString )
	{
		if ( transportString != null )
		{
			Zeile z = new Zeile( transportString, '|' );
			Vector esds = new Vector();
			for ( int i = 0; i < z.size(); i++ )
			{
				new ESDLine( z.getString( i, null ), esds );
			}
//
			runSort( esds, model, false );
		}
	}
//
	private static void runSort( Vector esdLines, MausoleumTableModel model, boolean storeDef )
	{
		// Nothing happens for an empty row list or a model with fewer than two rows; in that case
		// no last sort is stored either.
		if ( esdLines != null && !esdLines.isEmpty() &&
			model.getRowCount() > 1 )
		{
//
			String[] colNames = new String[esdLines.size()];
			// Column keys and direction flags go to sortIt as parallel arrays in the order of the
			// rows, so moving a row up or down changes their positions here.
			boolean[] inverteds = new boolean[esdLines.size()];
//
			ESDLine line;
			for ( int i = 0; i < esdLines.size(); i++ )
			{
				line = (ESDLine)esdLines.elementAt( i );
				colNames[i] = line.ivColumn;
				inverteds[i] = line.ivInverted;
			}
//
			if ( storeDef )
			{
				// Stored as a transport string, so init and runLastSort can parse it back the same
				// way as a saved definition.
				LAST_SORTEDS.put( new Integer( model.getTableType() ), getTransportString( esdLines ) );
			}
			model.sortIt( colNames, inverteds );
		}
	}
//
	private static String getTransportString( Vector esdLines )
	{
		// Joins each row's "flag;column" form with '|'. Because readers split on '|', a column key
		// containing '|' would not survive the round trip.
		StringBuffer msb = new StringBuffer();
		ESDLine line;
//
		for ( int i = 0; i < esdLines.size(); i++ )
		{
			line = (ESDLine)esdLines.elementAt( i );
//
			if ( i != 0 )
			{
				msb.append( "|" );
			}
//
			msb.append( line.getTransportString() );
		}
//
		return msb.toString();
	}

	/**
	 * The instance is built once; every call goes through init, which replaces all per-model
	 * state, so only the static maps carry over between tables.
	 */
	public static void showDialog( MausoleumTableModel model, boolean useLast )
	{
		if ( cvInstance == null )
		{
			cvInstance = new ExtendedSortDialog();
		}
//
		cvInstance.init( model, useLast );
	}
	
	// Konstruktoren ---------------------------------------------------------------------------
	
	 
	private ExtendedSortDialog()
	{
		// The parent is the inspector window; BREITE and HOEHE fix the size that all bounds below
		// are computed against.
		super( Inspector.getInspector(), BREITE, HOEHE );
//
		ivColumSelect = new JComboBox(
			new DefaultComboBoxModel() {
				private static final long serialVersionUID = 1453L;
//
				public Object getElementAt( int i )
				{
					if ( i >= 0 && i < ivSortableColBabels.size() )
					{
						return ivSortableColBabels.elementAt( i );
					}
//
					return null;
				}

				// Size and elements are read straight from ivSortableColBabels, so the combo needs
				// the contentsChanged call in init to notice a refill; the base model's own item
				// list is never used.
				public int getSize()
				{
					return ivSortableColBabels.size();
				}
			}
		);
//
		ivColumSelect.setRenderer( new ListCellRenderer()
		{
			public Component getListCellRendererComponent( JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus )
			{
                // The value is a column key: the key decides the bold or plain font, getCol turns
                // it into display text, and the selection state is not shown.
                String colBabel = (String) value;
				if ( ivActColumns.contains( colBabel ) )
				{
					ivListLabel.setFont( FontManager.getFont( "SSB11" ) );
				}
				else
				{
					ivListLabel.setFont( FontManager.getFont( "SSP11" ) );
				}
				ivListLabel.setText( getCol( colBabel ) );
				return ivListLabel;
			}
		} );
//
		ivTable = new JTable();

		// Hand-written model over ivESDLines whose listener methods do nothing, so the table is
		// never told about changes by the model; change and init call ivTable.tableChanged
		// themselves for that reason.
		ivTable.setModel( new TableModel()
		{
			public void addTableModelListener( TableModelListener listener ) {}

			public Class getColumnClass( int columnIndex )
			{
				return String.class;
			}

			public int getColumnCount() { return 2; }

			public String getColumnName( int columnIndex )
			{
				if ( columnIndex == 0 )
				{
					return Babel.get( "SORT_COLUMNS" );
				}
				if ( columnIndex == 1 )
				{
					return Babel.get( "SORT_MODE" );
				}
//
				return null;
			}

			public int getRowCount()
			{
				return ivESDLines.size();
			}

			public Object getValueAt( int rowIndex, int columnIndex )
			{
				if ( rowIndex >= 0 && rowIndex < ivESDLines.size() )
				{
					ESDLine line = (ESDLine)ivESDLines.elementAt( rowIndex );
//
					if ( columnIndex == 0 )
					{
						return line.ivColumn;
					}
					else if ( columnIndex == 1 )
					{
						if ( line.ivInverted )
						{
							return ivDescending;
						}
						else
						{
							return ivAscending;
						}
					}
				}
//
				return null;
			}

            public boolean isCellEditable( int rowIndex, int columnIndex )
            {
                // Both columns are always editable, each through the combo editor set below.
                return true;
            }
            public void removeTableModelListener( TableModelListener listener ) {}

			// Edits change the ESDLine objects in place; the startup snapshot holds separate
			// clones and is not affected.
			public void setValueAt( Object value, int rowIndex, int columnIndex )
			{
				if ( rowIndex >= 0 && rowIndex < ivESDLines.size() )
				{

					ESDLine line = (ESDLine)ivESDLines.elementAt( rowIndex );

					if ( columnIndex == 0 )
					{

						line.ivColumn = (String)value;
					}
					else if ( columnIndex == 1 )
					{

						// Any value other than the ascending text counts as descending; the editor
						// combo offers only those two strings.
						if ( value.equals( ivAscending ) )
						{

							line.ivInverted = false;
						}
						else
						{

							line.ivInverted = true;
						}

					}
					ivTable.repaint();
				}
			}
		});
//
		// ColumnEditors noch rein
		DefaultCellEditor dce = new DefaultCellEditor( ivColumSelect );
		// Column 0 is edited with the sortable-column combo, whose items are column keys, so
		// setValueAt stores a key and not display text.
		ivTable.getColumnModel().getColumn( 0 ).setCellEditor( dce );
		dce = new DefaultCellEditor( ivAsDesCombo );
		ivTable.getColumnModel().getColumn( 1 ).setCellEditor( dce );
//
		ivTable.setRowHeight( UIDef.LINE_HEIGHT );
		// Single selection matches the buttons, which act on one selected row.
		ivTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		
		ivTable.getTableHeader().setPreferredSize( new Dimension( UIDef.getScaled( 100 ), UIDef.getScaled( 20 ) ) );
		ivTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 300 );
		ivTable.getColumnModel().getColumn( 1 ).setPreferredWidth( 60 );
//
		// Header ---------------------------------------------------------
		ivTable.getTableHeader().setDefaultRenderer( new TableCellRenderer()
		{
			// Every header cell is drawn with the one shared button, labelled with the padded
			// column name, so header cells ignore selection.
			public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
			{
				// keine sel-markierung erwuenscht
				ivHeaderButton.setLabel( new StringBuffer( " " ).
					append(table.getModel().getColumnName( column )).append( " " ).toString() );
				return ivHeaderButton;
			}
		});
		// ----------------------------------------------------------------
//
		ivTable.setDefaultRenderer( String.class
			, new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
			{
				// Highlighting follows the table's selected row rather than isSelected. Opacity is
				// switched along with the colour because a non-opaque JLabel does not paint its
				// background.
				if ( table.getSelectedRow() == row )
				{
					ivTableLabel.setBackground( UIDef.SELECTED_BACKGROUND );
					ivTableLabel.setOpaque( true );
				}
				else
				{
					ivTableLabel.setBackground( null );
					ivTableLabel.setOpaque( false );
				}
//
				boolean normal = true;
//
				if ( row >= 0 && row < ivESDLines.size() )
				{
					ESDLine line = (ESDLine)ivESDLines.elementAt( row );
					// Despite its name, normal is true when the row's column is one the model has
					// defined, and that row gets the bold font.
					normal = ivActColumns.contains( line.ivColumn );
				}
//
				ivTableLabel.setFont( normal ? FontManager.getFont( "SSB11" ) : FontManager.getFont( "SSP11" ) );
//
				if ( column == 0 )
				{
					ivTableLabel.setHorizontalAlignment( JLabel.LEFT );
                    // Column 0 holds a key, which getCol turns into localized text plus an
                    // optional tooltip.
                    String colBabel = (String) value;
					ivTableLabel.setText( new StringBuffer( " " )
                        .append( getCol(colBabel) ).append(" ").toString() );
				}
				else
				{
					ivTableLabel.setHorizontalAlignment( JLabel.CENTER );
					ivTableLabel.setText(new StringBuffer( " " ).append(value).append(" ").toString());
				}
//
				return ivTableLabel;
			}
		});
//
		ivTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent e )
				{
                        // Buttons are refreshed only once the selection settles, not while it is
                        // still adjusting.
                        if ( !e.getValueIsAdjusting() )
                        {
                            checkButtons();
                        }
				}
			}
		);
//

		ivTablePane = new JScrollPane( ivTable );
		ivAddButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// New rows take the first sortable column, ascending, and are appended and
					// selected; a column already in the list may appear again.
					ivESDLines.add( new ESDLine(
						(String)ivSortableColBabels.firstElement(), false ) );
//
					change( ivESDLines.size() - 1 );
				}
			}
		);
//
		ivRemoveButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// Remove, Up and Down all do nothing with one row or fewer, matching
					// checkButtons, so Remove never takes the list below one row.
					if ( ivESDLines.size() <= 1 ) return; // moechte ich nicht
//
					int row = ivTable.getSelectedRow();
					if ( row >= 0 && row < ivESDLines.size() )
					{
//
						ivESDLines.removeElementAt( row );
					}
					else
					{
						return;
					}
//
					change( -1 );
				}
			}
		);
//
		ivUpButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					if ( ivESDLines.size() <= 1 ) return; // moechte ich nicht
//
					int row = ivTable.getSelectedRow();
					// Swaps the selected row with the one above and moves the selection with it;
					// with row 2 selected, rows 1 and 2 trade places and row 1 ends up selected.
					if ( row >= 1 && row < ivESDLines.size() )
					{
						Object o1 = ivESDLines.elementAt( row );
						Object o2 = ivESDLines.elementAt( row - 1 );
//
						ivESDLines.setElementAt( o1, row - 1 );
						ivESDLines.setElementAt( o2, row );
					}
					else
					{
						return;
					}
//
					change( row - 1 );
				}
			}
		);
//
		ivDownButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					if ( ivESDLines.size() <= 1 ) return; // moechte ich nicht
//
					int row = ivTable.getSelectedRow();
					// The last row cannot move down; for row r, rows r and r+1 swap and r+1 is
					// selected.
					if ( row >= 0 && row < ivESDLines.size() - 1 )
					{
						Object o1 = ivESDLines.elementAt( row );
						Object o2 = ivESDLines.elementAt( row + 1 );
//
						ivESDLines.setElementAt( o1, row + 1 );
						ivESDLines.setElementAt( o2, row );
					}
					else
					{
						return;
					}
//
					change( row + 1 );
				}
			}
		);
//
		JPanel mp = new JPanel(
			new SimpleLayoutManager()
			{
				public void layoutContainer( Container target )
				{
                    Dimension d = target.getSize();
//
					int iw = d.width - 2 * UIDef.INNER_RAND;
					int ih = d.height - 2 * UIDef.INNER_RAND;
					int th = ih - UIDef.BUT_HEIGHT - UIDef.INNER_RAND;
//
					int x = UIDef.INNER_RAND;
					int y = UIDef.INNER_RAND;
					ivTablePane.setBounds( x, y, iw, th );
					y += th + UIDef.INNER_RAND;
//
					int nw = (iw - 3 * UIDef.INNER_RAND) / 4;
					int lw = iw - 3 * (UIDef.INNER_RAND + nw);
//
					ivAddButton.setBounds( x, y, nw, UIDef.BUT_HEIGHT );
					x += nw + UIDef.INNER_RAND;
					ivRemoveButton.setBounds( x, y, nw, UIDef.BUT_HEIGHT );
					x += nw + UIDef.INNER_RAND;
					ivUpButton.setBounds( x, y, nw, UIDef.BUT_HEIGHT );
					x += nw + UIDef.INNER_RAND;
					ivDownButton.setBounds( x, y, lw, UIDef.BUT_HEIGHT );
					x += lw + UIDef.INNER_RAND;
				}
			}
		);
//
		mp.setOpaque( false );
//
		mp.add( ivTablePane );
		mp.add( ivAddButton );
		mp.add( ivRemoveButton );
		mp.add( ivUpButton );
		mp.add( ivDownButton );
//
		int x = UIDef.RAND;
		int y = UIDef.RAND;
//
		BorderPanel bp = new BorderPanel( mp, Babel.get( "AKT_DEF" ) );
		// Left panel, titled as the current definition, at the outer margin; x then moves past it
		// for the stored-definitions panel.
		addAndApplyBounds( bp, x, y, TABLE_BREITE, TABLE_HOEHE );
		x += TABLE_BREITE + UIDef.RAND;

		mp = new JPanel(
			new SimpleLayoutManager()
			{
				public void layoutContainer( Container target )
				{
                    Dimension d = target.getSize();
//
					int iw = d.width - 2 * UIDef.INNER_RAND;
					int ih = d.height - 2 * UIDef.INNER_RAND;
					// The list takes the height left after three button rows and their margins.
					int th = ih - 3 * UIDef.BUT_HEIGHT - 3 * UIDef.INNER_RAND;
//
					int xlc = UIDef.INNER_RAND;
					int ylc = UIDef.INNER_RAND;
					ivListPane.setBounds( xlc, ylc, iw, th );
					ylc += th + UIDef.INNER_RAND;
//
					int nw = (iw - 1 * UIDef.INNER_RAND) / 2;
					int lw = iw - 1 * (UIDef.INNER_RAND + nw);
//
					ivUseDefButton.setBounds( xlc, ylc, nw, UIDef.BUT_HEIGHT );
					xlc += nw + UIDef.INNER_RAND;
					ivDeleteDefButton.setBounds( xlc, ylc, lw, UIDef.BUT_HEIGHT );
					ylc += UIDef.BUT_HEIGHT + UIDef.INNER_RAND;
//
					ivUseAsStandardButton.setBounds( UIDef.INNER_RAND, ylc, iw, UIDef.BUT_HEIGHT );
					ylc += UIDef.BUT_HEIGHT + UIDef.INNER_RAND;
//
					ivClearStandardButton.setBounds( UIDef.INNER_RAND, ylc, iw, UIDef.BUT_HEIGHT );
				}
			}
		);
//
		mp.setOpaque( false );
//
		ivDefList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Each selection change re-evaluates which definition buttons are enabled.
		ivDefList.addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent e )
				{
					checkDefButs();
				}
			}
		);
		ivDefList.addMouseListener(
			new MouseAdapter()
			{
				public void mouseClicked( MouseEvent e )
				{
					// A double click applies the selected definition, like the Use button.
					if ( e.getClickCount() == 2 )
					{
						useDef();
					}
				}
			}
		);
//
		ivDefList.setCellRenderer( new ListCellRenderer()
		{
			public Component getListCellRendererComponent(
				JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
			{
				ivDefListLabel.setText( new StringBuffer( " " ).append( value ).append( " " ).toString() );
				if ( isSelected )
				{
					ivDefListLabel.setBackground( UIDef.SELECTED_BACKGROUND );
					ivDefListLabel.setOpaque( true );
				}
				else
				{
					ivDefListLabel.setBackground( null );
					ivDefListLabel.setOpaque( false );
				}
//
                
				// Gruenes Icon, wenn value == StandardDef

                if ( value.equals(
                    STANDARD_BY_TABLE_TYPE.get(new Integer(ivModel.getTableType()))))
                {
                    // The green bullet marks the definition recorded as standard for the current
                    // table type; all others get the clear bullet.
                    ivDefListLabel.setIcon(ImageProvider.getBulletIcon(Color.green));
                }
                else
                {
                    ivDefListLabel.setIcon(ImageProvider.CLEAR_BULLET_ICON);
                }
				return ivDefListLabel;
			}
		});
//
		ivDeleteDefButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					removeDef();
				}
			}
		);
//
		ivUseDefButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					useDef();
				}
			}
		);
//
		ivUseAsStandardButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					useAsStandard();
				}
			}
		);
//
		ivClearStandardButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					clearStandard();
				}
			}
		);
//
		mp.add( ivListPane );
		mp.add( ivUseDefButton );
		mp.add( ivDeleteDefButton );
		mp.add( ivUseAsStandardButton );
		mp.add( ivClearStandardButton );
//
		bp = new BorderPanel( mp, Babel.get( "STORED_DEFS" ) );
		// The right panel sits beside the left one at the same y and height.
		addAndApplyBounds( bp, x, y, LIST_BREITE, TABLE_HOEHE );
//
		x = UIDef.RAND;
		// The bottom row starts below both panels.
		y += TABLE_HOEHE + UIDef.RAND;
//
		int nw = (INNER_BREITE - 3 * UIDef.RAND) / 4;
		int lw = INNER_BREITE - 3 * (UIDef.RAND + nw);
//
		ivResetButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// Restores clones of the startup snapshot, so Reset still works after further
					// edits.
					ESDLine.copy( ivESDLinesAtStartup, ivESDLines );
//
					change( -1 );
				}
			}
		);
//
		ivResetButton.setFont( ivOkButton.getFont() );
		addAndApplyBounds( ivResetButton, x, y, nw, UIDef.BUT_HEIGHT );
		x += nw + UIDef.RAND;
//
		ivClearButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// Clear replaces all rows with a single default row rather than emptying the
					// list, so the table keeps one row to edit.
					Vector v = new Vector();
					v.add( new ESDLine(
						(String)ivSortableColBabels.firstElement(), false ) );
//
					ESDLine.copy( v, ivESDLines );

					change( -1 );
				}
			}
		);
		ivClearButton.setFont( ivOkButton.getFont() );
//
		addAndApplyBounds( ivClearButton, x, y, nw, UIDef.BUT_HEIGHT );
		x += nw + UIDef.RAND;
//
		ivStoreButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					storeDef();
				}
			}
		);
		ivStoreButton.setFont( ivOkButton.getFont() );
		addAndApplyBounds( ivStoreButton, x, y, nw, UIDef.BUT_HEIGHT );
		x += nw + UIDef.RAND;
//
		ivOkButton.setText( Babel.get( "SORT" ) );
		ivOkButton.addActionListener(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// Sorts with the edited rows and records them as this table type's last sort
					// before hiding. With fewer than two table rows neither happens, but the
					// dialog still closes.
					runSort( ivESDLines, ivModel, true );
					setVisible( false );
				}
			}
		);
//
		applyBounds( ivOkButton, x, y, lw, UIDef.BUT_HEIGHT );
	}
//
	// init wird von showDialog aufgerufen. Es fuellt das Dialog mit dem Tabletype, der 
	// uebergeben wurde. Es werden die verschiedenen Spalten, nach denen sortiert werden kann
	// eingelesen und im Fenster angezeigt. 
	//
	private void init( MausoleumTableModel model, boolean useLast )
	{
		// The title has its _TYPE_ placeholder replaced by the label of the model's object type.
		String title = Babel.get( "EDIT_SORT_DEFINITIONS_FOR_TYPE" );
		title = StringHelper.gSub( title, "_TYPE_",
			IDObject.getASCIILabelForType( model.getObjectType() ) );
		setTitle( title );
//
		ivModel = model;
		ivActColumns.clear();
		ivActColumns.addAll( model.getDefinedColumnNames() );
//
		ivSortableColBabels.clear();
		String[] sarr = model.getSortableColumns();
		for ( int i = 0; i < sarr.length; i++ ) ivSortableColBabels.add( sarr[ i ] );
		// The combo model reads the vector directly, so it must be told explicitly that its
		// contents changed.
		ivColumSelect.contentsChanged( new ListDataEvent(
			ivColumSelect, ListDataEvent.CONTENTS_CHANGED, 0,
			ivSortableColBabels.size() - 1 ) );
//
		ivESDLines.clear();
		ivESDLinesAtStartup.clear();	
		String transportString = null;

		// hole das LastDef der tabelle, wenn 'useLast' ----------------------------------
		if (useLast)
		{
			// The remembered sort for the table type is used only with useLast; otherwise, or when
			// none exists, the rows start with one default row.
			transportString = (String) LAST_SORTEDS.get( new Integer( ivModel.getTableType() ) );
		}
		// Bereite die ESDLines der Tabelle ----------------------------------------------
		if ( transportString != null )		// LastSort
		{
			Zeile z = new Zeile( transportString, '|' );
			for ( int i = 0; i < z.size(); i++ )
			{
				new ESDLine( z.getString( i, null ), ivESDLines );
			}
		}
		else	// sonst erste sortierbare Spalte, aufsteigend
		{
			ivESDLines.add( new ESDLine(
				(String)ivSortableColBabels.firstElement(), false ) );
		}
        // Sicherheitskopie
		ESDLine.copy( ivESDLines, ivESDLinesAtStartup );
		// The table must be refreshed by hand because its model ignores listeners. Selection and
		// the remembered definition name are reset so nothing from the previous session remains.
		ivTable.tableChanged( new TableModelEvent( ivTable.getModel() ) );
		ivTable.clearSelection();
		ivLastDefName = null;
//
		initList();

		checkButtons();
		checkDefButs();
		setVisible( true );
	}

	public boolean okAndNoWanted() { return false; }
	public boolean onlyOKWanted() { return true; }

	/**
	 * Common refresh after any edit of ivESDLines; selNach is the row to select afterwards, or -1
	 * for none.
	 */
	private void change( int selNach )
	{
		// Any open cell editor is discarded before the rows are redrawn, because the row it was
		// editing may have moved or been removed; its pending value is dropped, not written.
		ivTable.removeEditor();
		ivTable.tableChanged( new TableModelEvent( ivTable.getModel() ) );

		if ( selNach == -1 )
		{
			ivTable.clearSelection();
		}
		else
		{
			ivTable.getSelectionModel().
				setSelectionInterval( selNach, selNach );
		}

		ivTable.repaint();
		checkButtons();
	}
//
	private void checkDefButs()
	{
//
		String name = (String)ivDefList.getSelectedValue();
		ivUseDefButton.setEnabled( name != null );
		ivDeleteDefButton.setEnabled( name != null );
		ivUseAsStandardButton.setEnabled( name != null );
        // Clear Standard depends only on whether this table type has a standard, not on the list
        // selection.
        ivClearStandardButton.setEnabled(STANDARD_BY_TABLE_TYPE.get(
            new Integer(ivModel.getTableType())) != null);
	}
//
	private void checkButtons()
	{
		// Add is always available; Remove, Up and Down follow the same row-count and position
		// guards as their handlers.
		ivAddButton.setEnabled( true );

		if ( ivESDLines.isEmpty() )
		{
			ivRemoveButton.setEnabled( false );
			ivUpButton.setEnabled( false );
			ivDownButton.setEnabled( false );
		}
		else if ( ivESDLines.size() == 1 )
		{
			ivRemoveButton.setEnabled( false );
			ivUpButton.setEnabled( false );
			ivDownButton.setEnabled( false );
		}
		else
		{
			int ind = ivTable.getSelectedRow();

			ivRemoveButton.setEnabled( ind != -1 );
			ivUpButton.setEnabled( ind > 0 );
			ivDownButton.setEnabled( ind >= 0 && ind < ivESDLines.size() - 1 );
		}
	}

	/**
	 * Hiding discards any open cell editor, so no cell stays in edit mode while the dialog is
	 * hidden or when init reloads the rows.
	 */
	public void setVisible( boolean visi )
	{
		if ( !visi )
		{
			ivTable.removeEditor();
		}

		super.setVisible( visi );
	}
//
	// Hole ColBabel plus Tooltip, fuer Tabellendarstellung
	public String getCol( String col )
	{
		// Builds display text as a padded localized label plus, when the model has a tooltip key
		// for the column, its localized text in brackets. For example, key K with tooltip key T
		// gives " <K text> [<T text>] ".
		StringBuffer msb = new StringBuffer( " " );
		msb.append( Babel.get( col ) );
		String tt = ivModel.getColumnTooltip( col );
		if ( tt != null )
		{
			msb.append( " [" ).append( Babel.get( tt ) ).append( "]" );
		}
//
		msb.append( " " );
//
		return msb.toString();
	}
//
    // Makiere Def als Standard
    private void useAsStandard()
    {
        // Records the selected name as this table type's standard, saves all definitions and
        // repaints the list so the green bullet moves; nothing happens without a selection.
        String name = (String) ivDefList.getSelectedValue();
        if (name != null)
        {
            STANDARD_BY_TABLE_TYPE.put(
                new Integer(ivModel.getTableType()), name);
//
            saveDefs();
            ivDefList.repaint();
            checkDefButs();
        }
    }

	/**
	 * Removing a standard that is not there changes nothing in the map; the file is still saved
	 * and the list repainted.
	 */
	private void clearStandard()
	{
		STANDARD_BY_TABLE_TYPE.remove( new Integer( ivModel.getTableType() ) );
//
		saveDefs();
		ivDefList.repaint();
		checkDefButs();
	}
//
	static class ESDLine
	{
		/**
		 * Column key, matched against the model's sortable and defined column names.
		 */
		public String ivColumn;
		/**
		 * True for descending order, written as flag 1 in the transport string.
		 */
		public boolean ivInverted;
//
		public static void copy( Vector source, Vector target )
		{
			// Clears target and fills it with clones of each source row, so the two lists share no
			// ESDLine objects.
			if ( target == null )
			{
				target = new Vector( source.size() );
			}
			else
			{
				target.clear();
			}
//
			if ( source != null && !source.isEmpty() )
			{
				Iterator iter = source.iterator();

				while ( iter.hasNext() )
				{
					ESDLine line = (ESDLine)iter.next();
					target.add( line.getClone() );
				}

			}
		}
//
		public ESDLine( String col, boolean inverted )
		{
			ivColumn = col;
			ivInverted = inverted;
		}
//
		public ESDLine( String transportString, Vector target )
		{
			// Parses one "flag;column" entry and adds itself to target only on success. For
			// example, "1;AGE" gives AGE descending, and any first character other than 1 means
			// ascending. An entry shorter than two characters throws inside the try and is not
			// added.
			if ( transportString == null ) return;
//
			try
			{
				ivInverted = transportString.startsWith( "1" );
				ivColumn = transportString.substring( 2, transportString.length() );
//
				target.add( this );
			}
			catch ( Exception e ) {}
		}

		/**
		 * Copy with the same column and direction, used by copy to keep lists independent.
		 */
		public ESDLine getClone()
		{
			return new ESDLine( ivColumn, ivInverted );
		}

		/**
		 * Writes "1;" or "0;" followed by the column key, the form the parsing constructor reads
		 * back.
		 */
		public String getTransportString()
		{
			StringBuffer msb = new StringBuffer();

			if ( ivInverted )
			{
				msb.append( "1;" );
			}
			else
			{
				msb.append( "0;" );
			}

			msb.append( ivColumn );

			return msb.toString();
		}
	}
//
	private void storeDef()
	{
        // Proposes the last applied definition name, or an empty name, so storing after useDef
        // overwrites that definition once confirmed.
        String oldName = ivLastDefName;
        if (oldName == null) oldName = "";
//
        String defName = Requester.getString( this, Babel.get( "DEF_NAME" ), oldName );
//
        // abbruch oder Name nicht gesetzt ------
        if (defName == null || defName.trim().length() == 0) return;
//
        defName = defName.trim();

		// Tabellentyp-Key holen ---------------------
		Integer key1 = new Integer(ivModel.getTableType());
//
        // Hole Defs des Tabellentyps ------------------------------------------------
        TreeMap tm = (TreeMap)DEFS_BY_TABLE_TYPE.get( key1 );
//
		if ( tm == null )
		{
			// Erzeuge neue Map --------------------
			tm = new TreeMap();
//
            // Lege Map fuer den Tabellentyp ab ------------------------------------------------------
            DEFS_BY_TABLE_TYPE.put(key1, tm);
		}
		else
		{
			// Suche DefName drin
			if ( tm.containsKey( defName ) )
			{
                // An existing name needs confirmation; declining leaves the stored definition
                // untouched.
                boolean res = Alert.showAlert(
                    Babel.get("DEF_NAME_TAKEN"), false);
				if ( !res ) return;
			}
		}
//
		tm.put( defName, getTransportString( ivESDLines ) );
//
		saveDefs();
		// The list is rebuilt so a new name appears, which also clears its selection.
		initList();
	}
//
	private void removeDef()
	{
		// Deletes the selected definition, and the table type's standard too if it named this
		// definition, so no standard refers to a removed definition; then saves and refreshes the
		// list.
		String defName = (String)ivDefList.getSelectedValue();
//
		if ( defName == null || defName.length() == 0 ) return;
//
        Integer objectTypeKey = new Integer( ivModel.getTableType() );
        // Hole Defs des Tabellentyps ------------------------------------------------
        TreeMap tm = (TreeMap)DEFS_BY_TABLE_TYPE.get( objectTypeKey );
        if (tm != null)
		{
            if ( tm.containsKey( defName ) )
			{
				tm.remove( defName );
			}
//
            if (defName.equals(
                STANDARD_BY_TABLE_TYPE.get(objectTypeKey)))
			{
                STANDARD_BY_TABLE_TYPE.remove(objectTypeKey);
			}

			saveDefs();
			initList();
		}
	}
//
	final void useDef()
	{
		// Loads the selected definition into the rows. Rows and ivLastDefName change only if at
		// least one entry parsed, so an unreadable definition leaves both as they were.
		String name = (String)ivDefList.getSelectedValue();
//
		if ( name != null )
		{
			Integer key1 = new Integer( ivModel.getTableType() );
            // Hole Defs des Tabellentyps ------------------------------------------------
            TreeMap tm = (TreeMap)DEFS_BY_TABLE_TYPE.get( key1 );
			if ( tm != null )
			{
                String transport = (String)tm.get( name );
				if ( transport != null )
				{
					// Konvertiere
                    Zeile z = new Zeile(transport, '|');
					Vector esds = new Vector();
					for (int i = 0; i < z.size(); i++)
                    {
                        new ESDLine( z.getString(i, null), esds );
                    }

					if ( !esds.isEmpty() )
					{
						ESDLine.copy( esds, ivESDLines );
						change( -1 );
//
						ivLastDefName = name;
					}
				}
			}
		}
	}
 
	/**
	 * Shows the type's definition names in sorted TreeMap order, or an empty list, and drops any
	 * selection.
	 */
	private void initList()
	{
		Vector v = new Vector();
		Integer key1 = new Integer( ivModel.getTableType() );
//
        // Hole Defs des Tabellentyps ------------------------------------------------
        TreeMap tm = (TreeMap)DEFS_BY_TABLE_TYPE.get( key1 );
		if ( tm != null )
		{
			v.addAll( tm.keySet() );
		}

		ivDefList.setListData( v );
		ivDefList.repaint();
		ivDefList.clearSelection();
	}
}
