/*
 * Shows every user group in a two-column table, marks the groups that have access to one selected
 * object, and lets the user grant or revoke that access. adapt stores the object's ID, its granted
 * group names and the matching group IDs, and it refills the table's own set of granted names.
 * Each selection change runs checkButtons, which enables or disables the buttons. The button
 * handlers build newline-separated command lines and send them in one call through
 * InspectorCommandSender under "service". After a successful send, each changed group is reported
 * to the supplied listener as an "ATTACHED"/"DETACHED" event. For type 7 objects an extra button
 * gives each locus of the line every group the line has, and for type 14 objects revoking access
 * is blocked while a line that uses the locus is granted to a selected group.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.usergroup.UserGroup;
import mausoleum.usergroup.UsergroupManager;

public class GrantedGroupsPane extends RequesterPane implements IPTabPanel
	{
	static final private long serialVersionUID = 1234345;

	private GrantedGroupsTable ivGrantedGroupsTable;
	private JScrollPane ivScrollPane;
	private MGButton ivAttachButton;
	private MGButton ivDetachButton;
	private MGButton ivCheckLociButton;

	/**
	 * ID of the object shown; 0 while no single object is selected, and prepareAdjustCommand
	 * builds nothing then.
	 */
	private long ivObjectID;
	/**
	 * Parallel to ivGrantedGOIDs: the detach handler finds a name's index here and reads the group
	 * ID at that same index, so both arrays must keep the same order and length.
	 */
	private String[] ivGrantedGroups;
	private long[] ivGrantedGOIDs;
	private final int ivObjectTyp;
	private final ActionListener ivActionlistener;
	/**
	 * Created lazily and holding the pending locus attach commands. It is rebuilt by
	 * prepareAdjustCommand, emptied by adapt and emptied after being sent.
	 */
	private StringBuilder ivAdjustLociSB;

	public GrantedGroupsPane(final int objectTyp, final ActionListener al)
		{
		super(null, "inspectorBack");
		ivGrantedGroupsTable = new GrantedGroupsTable(this);
		ivScrollPane = new JScrollPane(ivGrantedGroupsTable);
		ivAttachButton = new MGButton(Babel.get("GENERAL_BAR"));
		ivDetachButton = new MGButton(Babel.get("GENERAL_DISBAR"));
		// Only type 7 panes get this button; the layout and checkButtons test it for null.
		ivCheckLociButton = null;
		ivObjectID = 0L;
		ivGrantedGroups = null;
		ivGrantedGOIDs = null;
		ivAdjustLociSB = null;
		ivObjectTyp = objectTyp;
		add(ivScrollPane);

		ivActionlistener = al;
		ivAttachButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(final ActionEvent arg0)
				{
				int[] selRows = ivGrantedGroupsTable.getSelectedRows();
				if (selRows == null)
					return;
				Vector modGroups = new Vector(selRows.length);
				String group;
				StringBuilder msb = new StringBuilder();
				int ind;
				for (int i = 0; i < selRows.length; i++)
					{
					// The selected row index is used straight as an index into the table's
					// group-name vector.
					group = (String) ivGrantedGroupsTable.ivObjects.elementAt(selRows[i]);
					ind = ArrayHelper.findStringInArray(group, ivGrantedGroups);
					// Only groups not yet granted produce a command; granted ones in the selection
					// are skipped. Example: with A granted and B selected too, one line results:
					// ALLG_ATTACH_TO_SERVICE, the object ID, B in Base64 and the object type.
					if (ind == -1)
						{
						if (msb.length() != 0)
							msb.append('\n');
						// ALLG_ATTACH_TO_SERVICE <objectid> <groupname> <objecttype>
						msb.append("ALLG_ATTACH_TO_SERVICE").append(' ');
						msb.append(ivObjectID).append(' ');
						// Base64 output contains no spaces, so a group name with spaces cannot
						// split the space-separated command fields.
						msb.append(Base64Manager.encodeBase64(group)).append(' ');
						msb.append(ivObjectTyp);
						modGroups.add(group);
						}
					}
				if (msb.length() != 0)
					{
					// All lines go out in one call; the listener hears of each group only if that
					// call reports success.
					boolean res = InspectorCommandSender.executeCommand(msb.toString(), "service");
					if (res && ivActionlistener != null)
						{
						for (Iterator iterator = modGroups.iterator(); iterator.hasNext();)
							{
							ivActionlistener.actionPerformed(new ActionEvent(ivAttachButton, 1,
									(new StringBuffer("ATTACHED ").append((String) iterator.next())).toString()));
							}
						}
					}
				}
			});
		add(ivAttachButton);
		ivDetachButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(final ActionEvent arg0)
				{
				int[] selRows = ivGrantedGroupsTable.getSelectedRows();
				if (selRows == null)
					return;
				// Case-insensitive ordering sorts the alert text and the events, and names that
				// differ only in case collapse to one entry.
				TreeSet usedGroups = new TreeSet(StringHelper.CASE_INSENSITIVE_COMPARER);
				String group;
				StringBuilder msb = new StringBuilder();
				int ind;
				for (int i = 0; i < selRows.length; i++)
					{
					group = (String) ivGrantedGroupsTable.ivObjects.elementAt(selRows[i]);
					ind = ArrayHelper.findStringInArray(group, ivGrantedGroups);
					// Only granted groups can be revoked, and ind selects the matching group ID
					// from ivGrantedGOIDs.
					if (ind != -1)
						{
						usedGroups.add(group);
						if (msb.length() != 0)
							msb.append('\n');
						// ALLG_DETACH_FROM_SERVICE <objectid> <groupname> <groupID> <objecttype>
						msb.append("ALLG_DETACH_FROM_SERVICE").append(' ');
						msb.append(ivObjectID).append(' ');
						msb.append(Base64Manager.encodeBase64(group)).append(' ');
						msb.append(ivGrantedGOIDs[ind]).append(' ');
						msb.append(ivObjectTyp);
						}
					}
				if (msb.length() != 0)
					{
					boolean res = InspectorCommandSender.executeCommand(msb.toString(), "service");
					if (res && ivActionlistener != null)
						{
						// For type 3 objects, fetched as a Rack, revoking access also raises an
						// alert that names the current user, the rack and the groups.
						if (ivObjectTyp == 3 && !usedGroups.isEmpty())
							{
							Rack rack = (Rack) ObjectStore.getClientObject(ivObjectTyp, ivObjectID, "service");
							if (rack != null)
								{
								StringBuilder hhsb = new StringBuilder();
								for (Iterator iterator = usedGroups.iterator(); iterator.hasNext();)
									{
									group = (String) iterator.next();
									if (hhsb.length() != 0)
										hhsb.append(", ");
									hhsb.append("<b>").append(group).append("</b>");
									}
								// Example: two groups give "s ", so the texts read "for groups
								// <b>A</b>, <b>B</b>" and "regular groups".
								String plural = usedGroups.size() > 1 ? "s " : " ";
								String petzText = (new StringBuffer("<html><body>User <b>")).append(UserManager.getNameOfUser()).append("</b> made the Rack (\"").append(
										rack.getName()).append("\") inaccessible for group").append(plural).append(hhsb.toString()).append("</body></html>").toString();
								PopeAlert.petze((new StringBuffer("Service rack made inaccessible for regular group")).append(plural).toString(), petzText,
										"service", "PETZ_NEW_RACK_IN_NORMAL_GROUP");
								}
							}
						for (Iterator iterator = usedGroups.iterator(); iterator.hasNext();)
							{
							ivActionlistener.actionPerformed(new ActionEvent(ivDetachButton, 1,
									(new StringBuffer("DETACHED ").append((String) iterator.next())).toString()));
							}
						}
					}
				usedGroups.clear();
				usedGroups = null;
				}
			});
		add(ivDetachButton);
		if (ivObjectTyp == 7)
			{
			ivCheckLociButton = new MGButton(Babel.get("CHECK_LOCI"));
			ivCheckLociButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(final ActionEvent arg0)
					{
					// Sends the commands that checkButtons last prepared, then empties the buffer
					// whatever the result. checkButtons then rebuilds it from the current store,
					// which leaves the button disabled once every locus is in line.
					if (ivAdjustLociSB != null && ivAdjustLociSB.length() != 0)
						{
						boolean res = InspectorCommandSender.executeCommand(ivAdjustLociSB.toString(), "service");
						ivAdjustLociSB.setLength(0);
						if (res && ivActionlistener != null)
							{
							// This event carries only "ATTACHED", with no group name.
							ivActionlistener.actionPerformed(new ActionEvent(ivCheckLociButton, 1, "ATTACHED"));
							}
						checkButtons();
						}
					}
				});
			add(ivCheckLociButton);
			}

		setLayout(new SimpleLayoutManager()
			{
			public void layoutContainer(final Container arg0)
				{
				Dimension d = arg0.getSize();
				final int rand = UIDef.INNER_RAND;
				final int bh = UIDef.BUT_HEIGHT;
				int w, h;
				int x, y, lbw, rbw;

				// calculate width of stuff in the container
				w = d.width - 2 * rand;

				// calculate height of stuff in the container
				h = d.height - 2 * rand - (bh + rand);
				if (ivCheckLociButton != null)
					h -= bh + rand;

				x = rand;
				y = rand;
				// size the scrollpane
				ivScrollPane.setBounds(rand, rand, w, h);
				y += h + rand;

				// calculate left button bound and right button bound
				lbw = ((w - rand) / 2);
				rbw = w - rand - lbw;

				// size and place the left and right button
				ivAttachButton.setBounds(x, y, lbw, bh);
				ivDetachButton.setBounds(x + rand + lbw, y, rbw, bh);
				y += bh + rand;
				if (ivCheckLociButton != null)
					{
					ivCheckLociButton.setBounds(x, y, w, bh);
					}
				}
			});
		ivGrantedGroupsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
			public void valueChanged(final ListSelectionEvent arg0)
				{
				checkButtons();
				}
			});
		// Starts the pane in the empty, disabled state until an object is selected.
		adapt(null, null, null);
		}

	public void adapt(final Vector selObjects, final Vector mice, final Vector changeSensitives)
		{
		// Pending locus commands belong to the previous selection, so they are dropped before
		// anything else.
		if (ivAdjustLociSB != null)
			ivAdjustLociSB.setLength(0);
		// exactly one object must be given and the user must be head of service or the object must belong to service
		if (selObjects == null || selObjects.isEmpty() || selObjects.size() != 1
				|| !(MausoleumClient.isHeadOfService() || IDObject.commonGroup(selObjects).equals("service")))
			{
			ivGrantedGroupsTable.adapt(null);
			ivGrantedGroupsTable.clearSelection();
			ivGrantedGroupsTable.setEnabled(false);
			ivGrantedGroupsTable.setOpaque(false);
			ivScrollPane.setOpaque(false);
			ivObjectID = 0;
			ivGrantedGroups = null;
			ivGrantedGOIDs = null;
			}
		else
			{
			IDObject ido = (IDObject) selObjects.firstElement();
			ivObjectID = ido.getID();
			ivGrantedGroups = (String[]) ido.get("IDO_UGROUPS");
			ivGrantedGOIDs = (long[]) ido.get("IDO_UGROUPIDS");

			ivGrantedGroupsTable.adapt(ido);
			ivGrantedGroupsTable.setEnabled(true);
			ivGrantedGroupsTable.setOpaque(true);
			ivScrollPane.setOpaque(true);
			}
		checkButtons();

		}

	/**
	 * Attach is enabled when any selected group lacks access and detach when any has it, so a
	 * mixed selection enables both. For type 7 the locus commands are recomputed as well.
	 */
	private void checkButtons()
		{
		if (ivAttachButton == null && ivDetachButton == null && ivCheckLociButton == null)
			return;
		HashSet selectedGroups = null;
		boolean attachEnabled = false;
		boolean detachEnabled = false;
		if (ivGrantedGroupsTable.isEnabled())
			{
			int[] selRows = ivGrantedGroupsTable.getSelectedRows();
			if (selRows != null && selRows.length != 0)
				{
				selectedGroups = new HashSet();
				for (int i = 0; i < selRows.length; i++)
					{
					selectedGroups.add(ivGrantedGroupsTable.ivObjects.elementAt(selRows[i]));
					}
				for (Iterator iterator = selectedGroups.iterator(); iterator.hasNext();)
					{
					String group = (String) iterator.next();
					if (ivGrantedGroupsTable.ivGrantedGroupnames.contains(group))
						{
						detachEnabled = true;
						}
					else
						{
						attachEnabled = true;
						}
					}
				}
			}
		// selectedGroups is non-null here, because detachEnabled is only set while iterating over
		// it.
		if (detachEnabled && ivObjectTyp == 14)
			// we want to prevent the detaching of a locus from one of the groups in which a line, on which this locus is used is accessible
			{
			if (isLocusUsedInLineForOneOfTheGroups(selectedGroups))
				detachEnabled = false;
			}
		if (ivAttachButton != null)
			ivAttachButton.setEnabled(attachEnabled);
		if (ivDetachButton != null)
			ivDetachButton.setEnabled(detachEnabled);
		if (ivCheckLociButton != null)
			{
			prepareAdjustCommand();
			ivCheckLociButton.setEnabled(ivAdjustLociSB != null && ivAdjustLociSB.length() != 0);
			}
		}

	/**
	 * Scans every type 7 object in the store and looks at its loci entries. When an entry's locus
	 * ID equals this object's ID, the line's granted groups are checked against the selection,
	 * returning true on the first hit. Example: if this locus is used by a line granted to "A",
	 * selecting "A" returns true. Matching is exact and case-sensitive.
	 */
	private boolean isLocusUsedInLineForOneOfTheGroups(final HashSet selectedGroups)
		{
		Vector lines = ObjectStore.getActualObjects(7, "service");
		if (lines == null || lines.isEmpty())
			return false;
		for (Iterator iterator = lines.iterator(); iterator.hasNext();)
			{
			Line line = (Line) iterator.next();
			LocusAndAlleles[] lal = (LocusAndAlleles[]) line.get("LIN_LOCIALLELES");
			if (lal != null)
				{
				for (int i = 0; i < lal.length; i++)
					{
					if (lal[i].ivLocusID != ivObjectID)
						continue;
					// locus used in this line
					String[] grantedGroups = (String[]) line.get("IDO_UGROUPS");
					if (grantedGroups != null && grantedGroups.length != 0)
						{
						for (int j = 0; j < grantedGroups.length; j++)
							{
							if (selectedGroups.contains(grantedGroups[j]))
								return true;
							}
						}
					}
				}
			}
		return false;
		}

	/**
	 * For each locus of the shown line, every group granted to the line but missing on the locus
	 * yields one attach line with type 14. Example: a line granted A and B with a locus granted
	 * only A gives one line for B. Nothing is built unless the user is head of service and the
	 * line has at least one granted group.
	 */
	private void prepareAdjustCommand()
		{
		if (MausoleumClient.isHeadOfService() && ivObjectTyp == 7 && ivObjectID > 0 && ivGrantedGroupsTable.isEnabled()
				&& !ivGrantedGroupsTable.ivGrantedGroupnames.isEmpty())
			{
			if (ivAdjustLociSB == null)
				ivAdjustLociSB = new StringBuilder();
			else
				ivAdjustLociSB.setLength(0);
			// check loci of line
			Line line = (Line) ObjectStore.getClientObject(7, ivObjectID, "service");
			// Returning here leaves the buffer empty, so the check button stays disabled.
			if (line == null)
				return;
			LocusAndAlleles[] lal = (LocusAndAlleles[]) line.get("LIN_LOCIALLELES");
			if (lal == null)
				return;
			for (int i = 0; i < lal.length; i++)
				{
				Locus locus = (Locus) ObjectStore.getClientObject(14, lal[i].ivLocusID, "service");
				// Loci missing from the store are skipped, not treated as needing groups.
				if (locus == null)
					continue;
				String[] grantedGroupsOfLocus = (String[]) locus.get("IDO_UGROUPS");
				for (Iterator iterator = ivGrantedGroupsTable.ivGrantedGroupnames.iterator(); iterator.hasNext();)
					{
					String grantedGroup = (String) iterator.next();
					// A locus with no group array counts as lacking every group of the line.
					if (grantedGroupsOfLocus != null)
						{
						if (ArrayHelper.contained(grantedGroup, grantedGroupsOfLocus))
							continue;
						}
					// this granted group must exists for this locus
					if (ivAdjustLociSB.length() != 0)
						ivAdjustLociSB.append('\n');
					// ALLG_ATTACH_TO_SERVICE <objectid> <groupname> <objecttype>  ( == 14)
					ivAdjustLociSB.append("ALLG_ATTACH_TO_SERVICE").append(' ');
					ivAdjustLociSB.append(lal[i].ivLocusID).append(' ');
					ivAdjustLociSB.append(Base64Manager.encodeBase64(grantedGroup)).append(' ');
					ivAdjustLociSB.append(14);
					}
				}
			}
		}

	/**
	 * Caches the String class after the first lookup so that later tables reuse it.
	 */
	static Class stringClass;

	/**
	 * Acts as both the table data and its cell renderer. The rows are all group names known to
	 * UsergroupManager, sorted case-insensitively, and column 1 shows "X" for the groups the
	 * current object grants.
	 */
	static class GrantedGroupsTable extends SortableTable implements TableCellRenderer
		{
		static final private long serialVersionUID = 123423;

		MGButton ivHeaderButton;
		private JLabel ivListLabel;
		/**
		 * Names granted to the current object, refilled by adapt; the outer pane reads this set
		 * for its button and locus checks.
		 */
		private final HashSet ivGrantedGroupnames;
		final GrantedGroupsPane outerPane;

		public GrantedGroupsTable(final GrantedGroupsPane pane)
			{
			outerPane = pane;
			ivHeaderButton = MGButton.getInspectorActionButton("", "");
			ivListLabel = new JLabel("QqyA");
			ivGrantedGroupnames = new HashSet();

			Vector groupNames = new Vector();
			// Without a UsergroupManager instance the table has no rows.
			if (UsergroupManager.cvInstance != null)
				{
				Vector v = UsergroupManager.cvInstance.getActualObjectVectorAllGroups();
				if (v != null)
					{
					Iterator iter = v.iterator();
					while (iter.hasNext())
						{
						UserGroup ug = (UserGroup) iter.next();
						groupNames.add(ug.getName());
						}
					}
				Collections.sort(groupNames, StringHelper.CASE_INSENSITIVE_COMPARER);
				}
			setObjects(groupNames);
			getColumnModel().getColumn(0).setPreferredWidth(100);
			getColumnModel().getColumn(1).setPreferredWidth(30);

			Class c = stringClass;
			if (c == null)
				{
				try
					{
					c = Class.forName("java.lang.String");
					}
				catch (ClassNotFoundException e)
					{
					throw new NoClassDefFoundError(e.getMessage());
					}
				stringClass = c;
				}
			// Registers this table as its own renderer for String cells.
			setDefaultRenderer(c, this);
			getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setColumnSelectionAllowed(false);
			// One shared button is relabelled for each column header that gets painted.
			getTableHeader().setDefaultRenderer(new TableCellRenderer()
				{
				public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
																final boolean hasFocus, final int row, final int column)
					{
					ivHeaderButton.setLabel((new StringBuffer(" ")).append(getColumnName(column)).append(" ").toString());
					return ivHeaderButton;
					}
				});
			ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
			ivListLabel.setIcon(null);
			// Row height follows the list label's preferred height.
			setRowHeight(ivListLabel.getPreferredSize().height);
			}

		/**
		 * Clears and refills the granted set from IDO_UGROUPS, and a null object leaves it empty.
		 * The repaint makes the "X" column and highlighting follow the change.
		 */
		public void adapt(final IDObject io)
			{
			ivGrantedGroupnames.clear();
			if (io != null)
				{
				String[] ivGroups = (String[]) io.get("IDO_UGROUPS");
				if (ivGroups != null)
					{
					for (int i = 0; i < ivGroups.length; i++)
						ivGrantedGroupnames.add(ivGroups[i]);
					}
				}
			repaint();
			}

		public int getColumnCount()
			{
			return 2;
			}

		public String getColumnName(final int columnIndex)
			{
			switch (columnIndex)
				{
				case 0:
					return Babel.get("GROUP");
				case 1:
					return Babel.get("GENERAL_ACCESS");
				}
			return "";
			}

		public int getRowCount()
			{
			if (ivObjects != null)
				return ivObjects.size();
			return 0;
			}

		public Object getValueAt(final int rowIndex, final int columnIndex)
			{
			if (rowIndex >= 0 && ivObjects != null && rowIndex < ivObjects.size())
				{
				String groupName = (String) ivObjects.elementAt(rowIndex);
				switch (columnIndex)
					{
					case 0:
						return groupName;
					case 1:
						// Membership is tested case-sensitively against the granted set.
						return ivGrantedGroupnames.contains(groupName) ? "X" : "";
					}
				}
			return "";
			}

		public Vector fillSortablesVector(final int col)
			{
			return null;
			}

		/**
		 * A single label is reused for every cell. It is opaque only when selected, so the
		 * selection background shows, and it is highlighted when the row's group is granted.
		 */
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
														final boolean hasFocus, final int row, final int column)
			{
			ivListLabel.setHorizontalAlignment(column == 1 ? SwingConstants.RIGHT : SwingConstants.LEFT);
			ivListLabel.setText((new StringBuffer(" ")).append(value).append(" ").toString());
			ivListLabel.setOpaque(isSelected);
			return UIDef.highlightLabelIf(ivListLabel, ivGrantedGroupnames.contains(ivObjects.elementAt(row)), false);
			}
		}

	}
