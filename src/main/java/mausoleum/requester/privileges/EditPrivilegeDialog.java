/*
 * A modal dialog for editing role privileges: it reads the factory privilege list from a local
 * file and the saved overrides from the server, then merges them into a working list. The working
 * list is shown as one row per privilege, with two text columns followed by one column per
 * showable role, and a mouse press on a role cell toggles that grant. The dialog is its own table
 * model and cell renderer, so cells are drawn straight from the row's EditablePrivilege rather
 * than from model values. The revert buttons rebuild the working list, and OK writes the header
 * line plus one line per privilege to the server and re-initializes Privileges with that text.
 */
package mausoleum.requester.privileges;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.ui.UIDef;

public class EditPrivilegeDialog extends JDialog implements TableModel, TableCellRenderer {
	private static final long serialVersionUID = 11233214234L;

	private Vector ivFactoryPrivileges = null;
	
	/**
	 * Rows of the table: one EditablePrivilege per factory entry, in factory order, rebuilt by
	 * makeWork.
	 */
	Vector ivWorkPrivileges = null;
	
	private Vector ivSavedPrivileges = null;

	JTable ivPrivilegeTable = null;
	
	JScrollPane ivPrivilegePane = null;
	
	private MGButton ivOKButton = new MGButton(Babel.get("YES"));

	private MGButton ivNOButton = new MGButton(Babel.get("NO"));

	private MGButton ivRevertSavedButton = new MGButton(Babel.get("REVERT_SAVED"));

	private MGButton ivRevertFactoryButton = new MGButton(Babel.get("REVERT_FACTORY"));

	/**
	 * One-element array so extractPriviliges can hand back the factory file's header line, which
	 * is written first on OK.
	 */
	private String[] ivFactoryFirstLineString = new String[1];
	
	private HashMap ivFactoryFirstLine = new HashMap();

	/**
	 * Single label reused for every body cell; its preferred height with this sample text sets the
	 * table's row height.
	 */
	private JLabel ivLabel = new JLabel("qQyA");
	
	/**
	 * Reused as the renderer component for every column header.
	 */
	public MGButton ivColHeaderLabel = new MGButton();


	/**
	 * Builds the same merged text that OK saves, without any UI: the factory header line, then
	 * each merged privilege on its own line after a "\n". With no factory privileges, only the
	 * header line is returned.
	 */
	public static String getValidPrivileges() {
		String[] factoryFirstLineString = new String[1];
		HashMap factoryFirstLine = new HashMap();
		Vector factoryPrivileges = EditablePrivilege.extractPriviliges(FileManager.getStringFromFile("data/privileges64.txt"), factoryFirstLine, factoryFirstLineString);
		// Shares the factory map but passes null for the header array, so the saved file cannot
		// replace the factory header.
		Vector savedPrivileges = EditablePrivilege.extractPriviliges(FileManager.getStringContentFromServer("data/privileges64_OVR.txt"), factoryFirstLine, null);
		Vector workPrivileges = mergeFactoryAndSaved(factoryPrivileges, savedPrivileges);
		
		StringBuilder msb = new StringBuilder();
		msb.append(factoryFirstLineString[0]);
		for (Iterator iterator = workPrivileges.iterator(); iterator.hasNext();) {
			EditablePrivilege edp = (EditablePrivilege) iterator.next();
			msb.append("\n");
			msb.append(edp.getTransport(factoryFirstLine));
		}
		
		return msb.toString();
	}

	
	
	private static Vector mergeFactoryAndSaved(Vector factoryPrivileges, Vector savedPrivileges) {
		Vector workPrivileges = new Vector(factoryPrivileges.size());
		makeWork(true, workPrivileges, factoryPrivileges, savedPrivileges);
		return workPrivileges;
	}
	
	
	/**
	 * Iterates only the factory list, so the result has exactly one new entry per factory
	 * privilege in factory order. Saved entries are used only through mergePrivilege and never add
	 * rows of their own.
	 */
	private static void makeWork(boolean withMerge, Vector workPrivileges, Vector factoryPrivileges, Vector savedPrivileges) {
		workPrivileges.clear();
		for (Iterator iterator = factoryPrivileges.iterator(); iterator.hasNext();) {
			EditablePrivilege factoryEditablePrivilege = (EditablePrivilege) iterator.next();
			EditablePrivilege workEditablePrivilege = new EditablePrivilege(factoryEditablePrivilege);
			if (withMerge) {
				EditablePrivilege.mergePrivilege(workEditablePrivilege, savedPrivileges);
			}
			workPrivileges.add(workEditablePrivilege);
		}
	}
	

	
	/**
	 * Prints a header row of all ROLE_NAMES and then each privilege's table string to standard
	 * output. Null or empty input prints nothing.
	 */
	private static void showPrivileges(String label, Vector privileges) {
		if ((privileges == null) || privileges.isEmpty()) {
			return;
		}
		StringBuilder msb = new StringBuilder();
		msb.append("|");

		for (int i = 0; i < User.ROLE_NAMES.length; i++) {
			msb.append("|").append(User.ROLE_NAMES[i]);
		}
		System.out.println(msb.toString());
		for (Iterator iterator = privileges.iterator(); iterator.hasNext();) {
			EditablePrivilege priv = (EditablePrivilege) iterator.next();
			System.out.println(priv.toTableString("|"));
		}
	}
	

		

	public EditPrivilegeDialog(JFrame sender) {
		super(sender, true);
		setTitle(Babel.get("EDIT_PRIVILEGES"));
		
		// The table takes the full height minus two button rows, and each button row is split into
		// two columns. For example, an inner width of 501 with INNER_RAND 10 gives a left width of
		// 245 and a right width of 246.
		RequesterPane rp = new RequesterPane(new SimpleLayoutManager() {
			public void layoutContainer(Container container) {
				Dimension d = container.getSize();
				int iw = d.width - 2 * UIDef.RAND;
				int ih = d.height - 2 * UIDef.RAND;
				int th = ih - 2 * UIDef.BUT_HEIGHT - 2 * UIDef.INNER_RAND;
				int lbw = (iw - UIDef.INNER_RAND) / 2;
				int rbw = iw - UIDef.INNER_RAND - lbw;

				int x = UIDef.RAND;
				int x2 = x + lbw + UIDef.INNER_RAND;

				int y = UIDef.RAND;
				ivPrivilegePane.setBounds(x, y, iw, th);
				y += th + UIDef.INNER_RAND;
				
				ivRevertSavedButton.setBounds(x, y, lbw, UIDef.BUT_HEIGHT);
				ivRevertFactoryButton.setBounds(x2, y, rbw, UIDef.BUT_HEIGHT);
				
				y += UIDef.BUT_HEIGHT + UIDef.INNER_RAND;
				ivNOButton.setBounds(x, y, lbw, UIDef.BUT_HEIGHT);
				ivOKButton.setBounds(x2, y, rbw, UIDef.BUT_HEIGHT);
			}
		});
		setContentPane(rp);
		
		ivFactoryPrivileges = EditablePrivilege.extractPriviliges(FileManager.getStringFromFile("data/privileges64.txt"), ivFactoryFirstLine, ivFactoryFirstLineString);
		ivSavedPrivileges = EditablePrivilege.extractPriviliges(FileManager.getStringContentFromServer("data/privileges64_OVR.txt"), ivFactoryFirstLine, null);
		// The working list must exist before the JTable is created, because getRowCount reads it;
		// the dialog starts with the saved overrides applied.
		ivWorkPrivileges = new Vector(ivFactoryPrivileges.size());
		makeWork(true);
		
		
		ivPrivilegeTable = new JTable(this);
		// Fixed column order keeps view column indexes equal to model indexes, which the mouse
		// handler relies on.
		ivPrivilegeTable.getTableHeader().setReorderingAllowed(false);
		ivPrivilegeTable.setRowHeight(ivLabel.getPreferredSize().height);
		ivColHeaderLabel.setFont(FontManager.getFont("SSB10"));
		ivPrivilegeTable.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, 
					Object value, 
					boolean isSelected, 
					boolean hasFocus, 
					int row, int column) {
				ivColHeaderLabel.setText((String) value);
				return ivColHeaderLabel;
			}
			 
		});
		
		ivPrivilegeTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int row = ivPrivilegeTable.rowAtPoint(e.getPoint());
				int col = ivPrivilegeTable.columnAtPoint(e.getPoint());
				// Subtracting 2 skips the category and privilege columns, so column 2 maps to role
				// 0. Clicks on the text columns or below the last row do nothing. A repaint is
				// needed because the model never notifies the table of changes.
				if ((row >= 0) && (row < ivWorkPrivileges.size())) {
					col -= 2;
					String[] showableRoles = User.getShowableRoles();
					if ((col >= 0) && (col < showableRoles.length)) {
						EditablePrivilege edp = (EditablePrivilege) ivWorkPrivileges.elementAt(row);
						if (edp.toggle(showableRoles[col])) {
							ivPrivilegePane.repaint();
						}
					}
				}
			}
		});
		// getColumnClass answers String for every column, so this dialog renders every body cell.
		ivPrivilegeTable.setDefaultRenderer(String.class, this);
		ivPrivilegePane = new JScrollPane(ivPrivilegeTable);
		getContentPane().add(ivPrivilegePane);


		// Reapplies the overrides loaded at construction; the server file is not read again.
		ivRevertSavedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				makeWork(true);
				ivPrivilegePane.repaint();
			}
		});
		getContentPane().add(ivRevertSavedButton);

		ivRevertFactoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				makeWork(false);
				ivPrivilegePane.repaint();
			}
		});
		getContentPane().add(ivRevertFactoryButton);
		
		
		ivNOButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				EditPrivilegeDialog.this.dispose();
			}
		});
		getContentPane().add(ivNOButton);
		
		// Privileges.init runs only after the save returns without throwing. On any exception the
		// error is logged, and the cursor is still reset and the dialog closed either way.
		ivOKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				try {
					StringBuilder msb = new StringBuilder();
					msb.append(ivFactoryFirstLineString[0]);
					for (Iterator iterator = ivWorkPrivileges.iterator(); iterator.hasNext();) {
						EditablePrivilege edp = (EditablePrivilege) iterator.next();
						msb.append("\n");
						msb.append(edp.getTransport(ivFactoryFirstLine));
					}

					String content = msb.toString();
					FileManager.saveStringContentToServer("data/privileges64_OVR.txt", content, null, UserManager.getFirstGroup());
					Privileges.init(content);
					
				} catch (Exception e) {
					Log.error("Could not save standard Privileges", e, EditPrivilegeDialog.class);
				}
				
				setCursor(Cursor.getDefaultCursor());
				EditPrivilegeDialog.this.dispose();
			}
		});
		getContentPane().add(ivOKButton);

		
		// Frame sichtbar machen
		WindowUtils.bringUpCenteredDialog(this, UIDef.getScaled(900), UIDef.getScaled(600), true);
	}
	
	
	private void makeWork(boolean withMerge) {
		makeWork(withMerge, ivWorkPrivileges, ivFactoryPrivileges, ivSavedPrivileges);
	}
	

	/**
	 * Listeners are dropped because the model never fires events; views update through explicit
	 * repaints.
	 */
	@Override
	public void addTableModelListener(TableModelListener listener) {
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public int getColumnCount() {
		// Two text columns plus one per showable role.
		return User.getShowableRoles().length + 2;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return Babel.get("CATEGORY");
		}
		else if (column == 1) {
			return Babel.get("PRIVILEGE");
		}
		return User.getShowableRoles()[column - 2];
	}


	@Override
	public int getRowCount() {
		return (ivWorkPrivileges != null ? ivWorkPrivileges.size() : 0);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Always null, because the renderer ignores the value and reads the row's
		// EditablePrivilege itself.
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	
	/**
	 * Maps column 0 to "CATEGORY", column 1 to "FUNCTION" and later columns to role names, then
	 * lets adaptLabel fill the shared label. Even rows (0, 2, 4, …) get the opaque stripe colour
	 * and odd rows stay transparent. A tooltip is built only when adaptLabel returns a non-null
	 * role text, combining both general strings, that text and the column name.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		EditablePrivilege ep = (EditablePrivilege) ivWorkPrivileges.elementAt(row);
		String key = null;
		if (column == 0) {
			key = "CATEGORY";
		}
		else if (column == 1) {
			key = "FUNCTION";
		}
		else {
			key = User.getShowableRoles()[column - 2];
		}
		
		if ((row % 2) == 0) {
			ivLabel.setBackground(UIDef.GERADE_ROW_COL);
			ivLabel.setOpaque(true);
		}
		else {
			ivLabel.setBackground(null);
			ivLabel.setOpaque(false);
		}
		String roleTooltip = ep.adaptLabel(key, ivLabel);
		if (roleTooltip != null) {
			StringBuilder msb = new StringBuilder("<HTML><body text=\"#000000\">");
			msb.append(ep.getGeneralString(true));
			msb.append(" [").append(ep.getGeneralString(false)).append("]");
			msb.append(": <b>").append(roleTooltip).append("</b> ");
			msb.append(Babel.get("FOR")).append(" ").append(getColumnName(column));
			msb.append("</body>");
			ivLabel.setToolTipText(msb.toString());
		}
		
		return ivLabel;
	}
	

	

}
