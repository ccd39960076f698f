/*
 * Shows the health reports of the racks passed to adapt. They appear in a result table, with the
 * selected report's findings in a details table and its free text in a text pane. Add, edit and
 * delete send text commands through RequestManager, then call RResHealthReport.init(), refresh the
 * Inspector and call adapt again, so the table is rebuilt from the reset report store. Selecting a
 * table row goes through selectionChanged, which fills the details and switches the edit and
 * delete buttons. The panel is its own LayoutManager and places the table, the details and a row
 * of buttons by hand.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MGButton;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.rack.Rack;
import mausoleum.requester.CopyRequester;
import mausoleum.requester.result.RackHealthReportGeneralsRequester;
import mausoleum.requester.result.RackHealthReportRacksRequester;
import mausoleum.result.SpecResDetailsTable;
import mausoleum.result.rackhealthreport.RResHealthReport;
import mausoleum.result.rackhealthreport.RResWrapper;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTRackHealthReport;
import mausoleum.ui.UIDef;

public class RackInspHealthResultPanel extends RequesterPane implements LayoutManager, 
																ActionListener, MausoleumTableSelectionListener, ObjectConsumer, IPTabPanel {
	
	
	private static final long serialVersionUID = 6987705981716935926L;
	
	/**
	 * Babel keys for the two extra columns that only the copy export adds after the model's own
	 * columns.
	 */
	public static final String KEY_COL_BABEL = "TSG_ISSUE";
	public static final String VAL_COL_BABEL = "TSG_OBSERVATION";

	
	
	
	/**
	 * Scaled fixed heights; layoutContainer gives all remaining height to the details border
	 * panel.
	 */
	private static final int BUT_HEIGHT = UIDef.getScaled(20);

	
	private static final int TABLE_HEIGHT = UIDef.getScaled(110);
	

	/**
	 * These privileges decide whether a button is created at all, and are checked again when the
	 * buttons are enabled.
	 */
	private static final String ADD_PRIVILEGE 			= "RCK_ADD_HEALTH_REPORT";
	private static final String DEL_PRIVILEGE 			= "RCK_DELETE_HEALTHREPORT";
	private static final String EDIT_PRIVILEGE 			= "RCK_EDIT_HEALTHREPORT";

	private RHDetailsTable ivDetailsTable = new RHDetailsTable();
	private JTextPane ivDetailsPane = new JTextPane();
	private JScrollPane ivDetailsScrollPane = new JScrollPane(ivDetailsPane);
	protected BorderPanel ivBorderPanel = null;

	private MGButton ivAddButton = null;
	private MGButton ivDelButton = null;
	protected MGButton ivCopyButton = MGButton.getInspectorActionButton(
												Babel.get("COPY"), "COPYTABLE");
	protected MGButton ivEditButton = null;

	/**
	 * Wrappers for the racks given to the last adapt call; the result table shows this vector, and
	 * the copy export walks it.
	 */
	private final Vector ivVisibleResults = new Vector();
	/**
	 * Last rack vector from adapt, reused to rebuild the panel after add, edit or delete.
	 */
	private Vector ivRacks = null;
	private final MausoleumTable ivResultTable = new MausoleumTable(new MTRackHealthReport(), false);
	
	
	/**
	 * Does nothing for null or empty input; it is static, so it can be called without a panel
	 * instance.
	 */
	public static void addSpecialResult(Vector racks) {
		if(racks == null || racks.isEmpty()) return;
		final RackHealthReportGeneralsRequester req = new RackHealthReportGeneralsRequester(
																	Inspector.getInspector());
		// Both requesters must finish with ivWarOK, or nothing is sent and nothing is refreshed.
		if(req.ivWarOK) {
			final RackHealthReportGeneralsRequester.GeneralMicroorganismResult gmr = req.ivResult;
			final RackHealthReportRacksRequester req2 = new RackHealthReportRacksRequester(
					 												Inspector.getInspector(), gmr, racks, null, false);
			if(req2.ivWarOK) {	
				addTheResults(req2, gmr);
				RResHealthReport.init();
				Inspector.refreshInspector();
			}
		}
	}

	private static void addTheResults(RackHealthReportRacksRequester req2,
			RackHealthReportGeneralsRequester.GeneralMicroorganismResult gmr) {
		// Joins one "RADDRES <rackID> <initString>" command per rack, for example "RADDRES 5
		// a\nRADDRES 8 b", and sends them in a single request; rack order follows HashMap
		// iteration.
		final HashMap initStringsByRack = new HashMap();
		req2.fillInitStrings(initStringsByRack, gmr);
		final StringBuilder msb = new StringBuilder();
		Rack rack;
		for(Iterator iterator = initStringsByRack.keySet().iterator()
			;  iterator.hasNext();) {
			rack = (Rack)iterator.next();
			msb.append("RADDRES").append(" ");
			msb.append(rack.getID()).append(" ");
			msb.append(initStringsByRack.get(rack));
			// Newlines go only between commands, so the text has no trailing newline.
			if(iterator.hasNext()) msb.append("\n");
		}
		// no listener - we rely on changing the RResHealthReport singleton
		RequestManager.sendCommandRequestAndGetAnswer(msb.toString(),
														"service");
	}

	public RackInspHealthResultPanel() {
		super(null, "inspectorBack");

		// entweder wir mutieren das layout oder wir machen alles von Hand.
		setLayout(this);

		ivResultTable.setIsSubdisplay();
		ivResultTable.ivInspectorWillReact = false;
		
		
		
		// Row selection in the result table is routed to selectionChanged.
		ivResultTable.ivModel.addSelectionListener(this);

		add(ivResultTable);

		ivDetailsPane.setForeground(Color.black);
		ivDetailsPane.setBackground(Color.white);
		ivDetailsPane.setFont(FontManager.getFont("SSB12"));
		ivDetailsPane.setEditable(false);
		ivDetailsPane.setDisabledTextColor(Color.black);
		
		// Preferred height of the free-text pane under the details table.
		ivDetailsScrollPane.setPreferredSize(new Dimension(100, UIDef.getScaled(40)));
		final JPanel pan = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
		pan.setOpaque(false);
		pan.add("Center", new JScrollPane(ivDetailsTable));
		pan.add("South", ivDetailsScrollPane);
		ivBorderPanel = new BorderPanel(pan, Babel.get("HR_DETAILS"));
		add(ivBorderPanel);
		
		// Each button exists only when the user holds its privilege; otherwise the field stays
		// null, and every later use checks for that.
		if(Privileges.hasPrivilege(ADD_PRIVILEGE)) {
			ivAddButton = MGButton.getInspectorActionButton(Babel.get("HR_ADD"),  "ADDRES");
			ivAddButton.addActionListener(this);
			ivAddButton.setEnabled(false);
			add(ivAddButton);
		}
		
		if(Privileges.hasPrivilege(EDIT_PRIVILEGE)) {
			ivEditButton = MGButton.getInspectorActionButton(Babel.get("HR_EDIT"),  "EDITRES");
			ivEditButton.addActionListener(this);
			ivEditButton.setEnabled(false);
			add(ivEditButton);
		}
		
		if(Privileges.hasPrivilege(DEL_PRIVILEGE)) {
			ivDelButton = MGButton.getInspectorActionButton(Babel.get("HR_REMOVE"),  "DELRES");
			ivDelButton.addActionListener(this);
			ivDelButton.setEnabled(false);
			add(ivDelButton);
		}
		
		
		ivCopyButton.addActionListener(this);
		// Starts disabled; adapt enables it once there are rows to copy.
		ivCopyButton.setEnabled(false);
		add(ivCopyButton);
	}
	


	/**
	 * Clears all details, collects the wrappers for the given racks and preselects the newest
	 * report.
	 */
	public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
		ivRacks = idObjects;
		ivDetailsTable.ivLongStringRowNumbers.clear();
		ivDetailsTable.setDetails(null);
		ivDetailsPane.setText("");
		ivVisibleResults.clear();
		
		boolean addEnabled = false;
		RResWrapper latestWrapper = null;
		if(idObjects != null && !idObjects.isEmpty()) {
			addEnabled = Privileges.hasPrivilege(ADD_PRIVILEGE);
			RResHealthReport.addHealthReportWrappers(idObjects, ivVisibleResults);
			// Starts at Integer.MIN_VALUE so any report date wins; because of the strict >
			// comparison, the first wrapper found keeps ties.
			int latesDate = Integer.MIN_VALUE;
			for(Iterator iterator = ivVisibleResults.iterator(); iterator.hasNext();) {
				final RResWrapper wrp = (RResWrapper)iterator.next();
				if(wrp.ivHealthReport.ivDate > latesDate) {
					latesDate = wrp.ivHealthReport.ivDate;
					latestWrapper = wrp;
				}
			}
		}
		
		ivResultTable.ivModel.setTable(ivVisibleResults);
		ivResultTable.ivModel.sortDefault();
		if(latestWrapper != null) {
			ivResultTable.ivModel.selectElement(latestWrapper);
		}
		
		if (ivAddButton != null) {
			// Hook that can veto the add button for the current racks.
			addEnabled = isAddReallyAllowed(addEnabled, idObjects);
			ivAddButton.setEnabled(addEnabled);
		}
		ivCopyButton.setEnabled(!ivVisibleResults.isEmpty());
		
		// Called directly so that the details and the edit and delete buttons match the rebuilt
		// table even when nothing was selected.
		selectionChanged(ivResultTable.ivModel);
	}
		
	
	/**
	 * Returns the given flag unchanged; it is public and non-final, so a subclass can narrow it
	 * using the rack vector.
	 */
	public boolean isAddReallyAllowed(boolean addEnabledSoFar, Vector racks) {
		return addEnabledSoFar;
	}


	public void actionPerformed(ActionEvent e) {
		// The command strings are the ones given to the buttons in the constructor.
		final String comm = e.getActionCommand();
		if(comm.equals("ADDRES")) {
			if(ivRacks != null && !ivRacks.isEmpty()) {
				addSpecialResult(ivRacks);
				adapt(ivRacks, null, null);
			}
		} else 
		if(comm.equals("EDITRES")) {
			final Vector selres = ivResultTable.getSelectedObjects();
			// Edit handles exactly one selected report; any other selection is ignored.
			if(selres != null && selres.size() == 1) {
				final RResWrapper resultWrapper = (RResWrapper) selres.firstElement();
				// object type 3 denotes racks
				final Rack rack = (Rack) ObjectStore.getObjectDeadOrAlive(3, 
										resultWrapper.ivRackID.longValue(),
										resultWrapper.ivGroup, null, false);
				if(rack != null) {
					final Vector v = new Vector();
					v.add(rack);
					// Built from the existing wrapper, so the requester starts from the old
					// report's values.
					final RackHealthReportGeneralsRequester.GeneralMicroorganismResult gmr =
							new RackHealthReportGeneralsRequester.GeneralMicroorganismResult(resultWrapper);
					final RackHealthReportRacksRequester req2 = new RackHealthReportRacksRequester(
							Inspector.getInspector(), gmr, v, resultWrapper, true);
					if(req2.ivWarOK) {
						final StringBuilder msb = new StringBuilder();
						// An edit is a delete of the old report followed by an add of the changed
						// one; deleteSingleReport clears msb itself.
						deleteSingleReport(resultWrapper, msb);
						addTheResults(req2, req2.getChangedResult(gmr));
						// we have now removed the old result, added the (changed) new one
						RResHealthReport.init();
						Inspector.refreshInspector();
						adapt(ivRacks, null, null);
					}
				}
			}
		} else 
		if(comm.equals("DELRES")) {
			final Vector selres = ivResultTable.getSelectedObjects();
			// An empty selection returns before any refresh.
			if(selres == null || selres.isEmpty()) return;
			final StringBuilder msb = new StringBuilder();
			// Sends one delete request per selected report, reusing the buffer.
			for(int i = 0 ; i < selres.size() ; i++) {
				final RResWrapper resultWrapper = (RResWrapper) selres.elementAt(i);
				deleteSingleReport(resultWrapper, msb);
			}
			// as soon as one result has changed we reset the complete singleton of RackHealthReports
			// we cannot delete the one single result quietly
			RResHealthReport.init();
			Inspector.refreshInspector();
			adapt(ivRacks, null, null);
		} else 
		if(comm.equals("COPYTABLE")) {
			// we try to grab the complete table
			final MTRackHealthReport hrModel = 
				(MTRackHealthReport)ivResultTable.ivJTable.getModel();
			// The export lines are the model's columns plus issue and observation; each report
			// yields one line per detail entry.
			final int anzColPT = hrModel.getColumnCount();
			final Vector colNames = new Vector();
			for(int i = 0 ; i < anzColPT ; i++) {
				colNames.add(hrModel.getColumnName(i));
			}
			colNames.add(Babel.get(KEY_COL_BABEL));
			colNames.add(Babel.get(VAL_COL_BABEL));
			final MausoleumTableLabel l = new MausoleumTableLabel();
			
			// Only the single row from getSelectedRow is marked for preselection in the copy
			// dialog.
			final int selPrimRow = ivResultTable.ivJTable.getSelectedRow();
			
			final Vector lines = new Vector();
			final Vector selLines = new Vector();
			for(int primRow = 0 ; primRow < ivVisibleResults.size() ; primRow++) {
				boolean selected = selPrimRow == primRow;
				Vector line = new Vector(anzColPT + 2);
				// Records indexes into the output lines, not report indexes, so every line of the
				// selected report is preselected.
				if(selected) selLines.add(new Integer(lines.size()));
				lines.add(line);
				final RResWrapper wrapper = (RResWrapper) ivVisibleResults.elementAt(primRow);
				// now we get the values of the table
				for(int col = 0 ; col < anzColPT ; col++) {
					// Uses the model's own cell formatting through a reused label, so the copied
					// text matches the table.
					hrModel.writeTheCodedElement(l, wrapper, hrModel.getDefinedColumnName(col), false);
					line.add(l.getText());
				}
				// One-element out-array; after the call its first entry is the stride through the
				// results array.
				final int[] itemsPerLine = new int[1];
				final Object[] results = getTableDetails(wrapper, itemsPerLine);
				// A report without details still gets its line, with two empty detail cells.
				if(results == null || results.length == 0) {
					line.add("");
					line.add("");
				} else {
					// now we must add the copy table details.
					for(int i = 0; i < results.length ; i += itemsPerLine[0]) {
						// Continuation lines leave the model columns blank. For example, with a
						// stride of 3 and 6 entries, i = 0 and i = 3 produce two lines, the second
						// one blank except for the detail cells.
						if(i!=0) {
							line = new Vector(anzColPT + 2);
							for(int col = 0 ; col < anzColPT ; col++) {
								line.add("");
							}
							if(selected) selLines.add(new Integer(lines.size()));
							lines.add(line);
						}
						line.add(results[i]);
						line.add(results[i+1]);
					}
				}
			}
			
			// Stays null when no line is marked.
			int[] selRows = null;
			if(!selLines.isEmpty()) {
				selRows = new int[selLines.size()];
				for(int i = 0 ; i < selRows.length ; i++) {
					selRows[i] = ((Integer)selLines.elementAt(i)).intValue();
				}
			}
			
			final MouseInspSpecResultPanel.HRCopyModel model = new MouseInspSpecResultPanel.HRCopyModel(colNames, lines);
			
			new CopyRequester(Inspector.getInspector(), model, model, selRows).setVisible(true);
		}
	}

	/**
	 * Details table with two columns; each row's three source objects are the name, the value and
	 * a positive flag.
	 */
	public static class RHDetailsTable extends SpecResDetailsTable {
		
		private static final long serialVersionUID = 1324234234L;

		public RHDetailsTable() {
			final TableColumnModel cMod = getColumnModel();
			// The first column gets most of the width.
			cMod.getColumn(0).setPreferredWidth(250);
			cMod.getColumn(1).setPreferredWidth(50);
			
			setDefaultRenderer(String.class,new TableCellRenderer() {
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// Pads every String cell with a space on each side; a row whose flag is "1" is
					// highlighted in firebrick.
					ivLocusLabel.setText(new StringBuffer(" ").append(value).append(" ").toString());
					// every detail row holds three objects, the third flags a positive finding
					return UIDef.highlightLabelIf(ivLocusLabel, "1".equals(ivDetails[row * 3 + 2]), true,
										FontManager.getFont("SSP11"), FontManager.getFont("SSB11"),
												Color.black, Color.white, null, ColorManager.getColorFromString("firebrick"));
				}
			});
		}
		
		  public String getColumnName(int col) {
			// Any column other than 0 gets the positive header.
			return col == 0 ? Babel.get("ARHR_FS_MICORORGANISM") : Babel.get("ARHR_POSITIVE_SH");
		  }
			
			/**
			 * Must stay 3, matching the row * 3 + 2 index used by the renderer.
			 */
			public int objectsPerRow() {
				return 3;
			}

	}
	
	private void deleteSingleReport(RResWrapper resultWrapper, final StringBuilder msb) {
		// Clears the caller's buffer, so one buffer can be reused across several deletes.
		msb.setLength(0);
		// Prefixes the service-room tag of the rack's client object, then adds "RDELRES <rackID>
		// <pseudoID>", for example "RDELRES 42 7". The request goes to the wrapper's group.
		msb.append(CommandManagerExecutive.getServiceRoomTag(
				ObjectStore.getClientObject(3, 
											resultWrapper.ivRackID.longValue(), 
											resultWrapper.ivGroup), 
				""));
		msb.append("RDELRES");
		msb.append(" ");
		msb.append(resultWrapper.ivRackID.longValue()).append(" ");
		msb.append(resultWrapper.ivHealthReport.ivPseudoID);
		
		RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), resultWrapper.ivGroup);
	}

	public void addLayoutComponent(String name, Component comp) { }
	public void removeLayoutComponent(Component comp) { }
	/**
	 * Fixed sizes that ignore the children's own sizes.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		return new Dimension(UIDef.getScaled(300), UIDef.getScaled(500));
	}
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(UIDef.getScaled(150), UIDef.getScaled(300));
	}
	public void layoutContainer(Container parent) {
		final Dimension d = parent.getSize();
		final int innerheight = d.height - 2 * UIDef.RAND;
		final int innerwidth = d.width - 2 * UIDef.RAND;

		// Height left for the details after the table, the button row and the gaps. With an inner
		// height of 490, RAND 5 and unscaled heights of 110 and 20, the details get 490 - 110 - 20
		// - 10 = 350.
		final int uheight = innerheight - TABLE_HEIGHT - BUT_HEIGHT - (2 * UIDef.RAND);

		int y = UIDef.RAND;


		ivResultTable.setBounds(UIDef.RAND, y, innerwidth, TABLE_HEIGHT);
		y += TABLE_HEIGHT + UIDef.RAND;

		ivBorderPanel.setBounds(UIDef.RAND, y, innerwidth, uheight);
		y += uheight + UIDef.RAND;


		int anzbuts = 1;
		if(ivAddButton != null) anzbuts++;
		if(ivEditButton != null) anzbuts++;
		if(ivDelButton != null) anzbuts++;
		// The copy button is the only one, so it takes the full inner width.
		if(anzbuts == 1) {
			ivCopyButton.setBounds(UIDef.RAND, y, d.width - 2 * UIDef.RAND, BUT_HEIGHT);
		} else {
			final int iw = d.width - 2 * UIDef.RAND;
			// The other buttons share a width, and the copy button takes the rounding remainder.
			// With iw 290, four buttons and INNER_RAND 4, lw = 278 / 4 = 69 and rw = 290 - 12 -
			// 207 = 71.
			final int lw = (iw - (anzbuts - 1) * UIDef.INNER_RAND) / anzbuts;
			final int rw = iw - (anzbuts - 1) * UIDef.INNER_RAND 
							- (anzbuts - 1) * lw;
			int x = UIDef.RAND;
			if(ivAddButton != null) {
				ivAddButton.setBounds(x, y, lw, BUT_HEIGHT);
				x += lw + UIDef.INNER_RAND;
			}
			if(ivEditButton != null) {
				ivEditButton.setBounds(x, y, lw, BUT_HEIGHT);
				x += lw + UIDef.INNER_RAND;
			}
			if(ivDelButton != null) {
				ivDelButton.setBounds(x, y, lw, BUT_HEIGHT);
				x += lw + UIDef.INNER_RAND;
			}
			ivCopyButton.setBounds(x, y, rw, BUT_HEIGHT);
		}
	}
	
	/**
	 * Object store notifications are ignored; the content changes only through adapt.
	 */
	public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs) {
	}


	public void handleNewObjects(Vector idObjects) { }
	public void handleNewObject(IDObject obj) { }

	
	public void selectionChanged(MausoleumTableModel mt) {
		boolean delEnabled = false;
		boolean editEnabled = false;
		ivDetailsTable.ivLongStringRowNumbers.clear();
		Vector v = ivResultTable.getSelectedObjects();
		// Details, delete and edit need exactly one selected row; a multiple selection clears the
		// details and disables both buttons.
		if(v.size() != 1) {
			ivDetailsTable.setDetails(null);
			ivDetailsPane.setText("");
		} else {
			final RResWrapper wrapper = ((RResWrapper)v.firstElement());
			ivDetailsTable.setDetails(
					getTableDetails(((RResWrapper)v.firstElement()), null));
			delEnabled = Privileges.hasPrivilege(DEL_PRIVILEGE);
			editEnabled = Privileges.hasPrivilege(EDIT_PRIVILEGE);
			ivDetailsPane.setText(wrapper.ivHealthReport.ivDetails);
			// Moves the caret back to the start so the pane shows the beginning of the text.
			ivDetailsPane.setCaretPosition(0);
		}
		if (ivDelButton != null) ivDelButton.setEnabled(delEnabled);
		if (ivEditButton != null) ivEditButton.setEnabled(editEnabled);
	}
	
	/**
	 * Delegates to the report, passing the wrapper's group and the user language; the copy export
	 * reads itemsPerLine as written by this call.
	 */
	public Object[] getTableDetails(RResWrapper wrapper, int[] itemsPerLine) {
		return wrapper.ivHealthReport.getTableRepresentation(
				wrapper.ivGroup, Babel.cvUserLangue, itemsPerLine);
	}
}
