/*
 * Shows and edits one user group for the head of service: an attribute tab with a colour field,
 * and five tabs that each list one kind of group object with an import button. Each tab's adapt
 * reads the single selected group from getSelectedUserGroup, loads that group's objects only when
 * the group name changes, and hands the list selection to UsergroupAction so the import button can
 * be enabled. The document tabs rebuild their table from the selected object's document info and
 * enable add, save and open through privileges built from a per-tab prefix. Colour changes go
 * straight to the group through changeColor rather than through a command string.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.cage.colors.GroupColorManager;
import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.SimpleList;
import mausoleum.gui.SimpleListHook;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.inspector.actions.documents.AddDocuButton;
import mausoleum.inspector.actions.documents.ShowDocuButton;
import mausoleum.inspector.actions.usergroup.BasicObjectMerker;
import mausoleum.inspector.actions.usergroup.UsergroupAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.DocumentsPane;
import mausoleum.inspector.panels.IPTabPanel;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.main.MausoleumClient;
import mausoleum.ui.UIDef;
import mausoleum.usergroup.UserGroup;

/**
 * Inspector of the head of service for the user groups (object type 18). It shows the colour of a
 * group and, per kind of basic object (racks, strains, licenses, lines, loci), the objects of the
 * group with their service status; selected objects can be imported into the service and
 * documents of strains, licenses, lines and loci can be read and added.
 */
public class InspectorPanelUserGroup extends InspectorPanel
{
	private static final long serialVersionUID = 1324325L;

	/**
	 * Only the group switch is in the shared action bundle; each object tab creates its own import
	 * button in its constructor.
	 */
	private static final String[] ACTION_BUTT_DEFS = { UsergroupAction.COM_SWITCH_GROUP };

	/**
	 * The group colour; it is kept by GroupColorManager, not by the group object.
	 */
	public final CSColor ivCSColor = new GroupColorSensitive(this, this, Babel.get("COLOR"));

	public InspectorPanelUserGroup()
	{
		// Each tab pairs its title with an object type and an import command. The document tabs
		// also get a prefix from which their privileges are built, so STR gives STR_ADD_DOC and
		// STR_GET_DOC.
		super(18, Babel.get("GROUP"));
		addTab(Babel.get("ATTRIBUTES"), new UserGroupAttributePanel(this));
		addTab(Babel.get("RACKS"), new ServicableGroupObjectsPanel(this, 3, UsergroupAction.COM_IMPORT_RACK));
		addTab(Babel.get("STRAINS"), new ServicableGroupObjectsPanelWithDocs(this, 8, UsergroupAction.COM_IMPORT_STRAIN, "STR"));
		addTab(Babel.get("LICENSES"), new ServicableGroupObjectsPanelWithDocs(this, 16, UsergroupAction.COM_IMPORT_LICENSE, "LIC"));
		addTab(Babel.get("LINES"), new ServicableGroupObjectsPanelWithDocs(this, 7, UsergroupAction.COM_IMPORT_LINE, "LIN"));
		addTab(Babel.get("LOCI"), new ServicableGroupObjectsPanelWithDocs(this, 14, UsergroupAction.COM_IMPORT_LOCUS, "LOC"));
	}

	public ActionBundleSimple createActionBundle()
	{
		return new ActionBundleSimple(ACTION_BUTT_DEFS);
	}

	/**
	 * Groups are neither created nor removed here.
	 */
	public boolean doNew(boolean doIt)
	{
		return false;
	}

	public boolean doRemove(boolean doIt)
	{
		return false;
	}

	public boolean isSetAllowed()
	{
		// GroupColorManager keeps the colours for the head of service only
		return ivSelObjects.size() == 1 && MausoleumClient.isHeadOfService();
	}

	/**
	 * The colour is applied through GroupColorManager (a request of its own), so no command text
	 * results.
	 */
	public String getSetCommand(Vector changeSensitives, Vector obs)
	{
		// Nothing happens unless the colour field is among the changed fields and holds a colour.
		// Objects in obs that are not UserGroup instances are skipped, and the method returns the
		// empty string in every case.
		if (changeSensitives.contains(ivCSColor) && ivCSColor.getValue() != null)
		{
			for (int i = 0; i < obs.size(); i++)
			{
				if (obs.elementAt(i) instanceof UserGroup)
					((UserGroup) obs.elementAt(i)).changeColor(ivCSColor.getValue());
			}
		}
		return "";
	}

	/**
	 * User groups belong to no group of their own, so the change is applied directly instead of
	 * per group.
	 */
	public void doTheSet()
	{
		// Only a single selected group is handled; with several groups selected, or nothing
		// changed, the call does nothing.
		Vector changed = getTheRealChangedItems();
		if (ivSelObjects.size() == 1 && !changed.isEmpty())
		{
			getSetCommand(changed, ivSelObjects);
			// The applied value is written back through setColor, the same call
			// GroupColorSensitive uses when it loads a colour. The set button then stays disabled
			// until the next change.
			ivCSColor.setColor(ivCSColor.getValue());
			getSetButton().setEnabled(false);
		}
	}

	public void passiviereFelder()
	{
		setToPassive(ivCSColor);
	}

	public void disableFields()
	{
		setToNonApplicable(ivCSColor);
	}

	/**
	 * The single selected user group, or null.
	 */
	UserGroup getSelectedUserGroup()
	{
		if (ivSelObjects.size() == 1 && ivSelObjects.firstElement() instanceof UserGroup)
			return (UserGroup) ivSelObjects.firstElement();
		return null;
	}

	static class UserGroupAttributePanel extends AttributePane
	{
		private static final long serialVersionUID = 1L;

		final InspectorPanelUserGroup ivPanel;

		UserGroupAttributePanel(InspectorPanelUserGroup panel)
		{
			super();
			ivPanel = panel;
			// The attribute pane builds the inspector's sensitive table and stores it in the
			// inspector's own field. This constructor must therefore run before anything reads
			// ivSensitiveTable, including layoutContainer below.
			panel.ivSensitiveTable = new SensitiveTable(panel.ivChangeSensitives);
			add(panel.ivSensitiveTable);
		}

		public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
		{
			super.adapt(idObjects, mice, changeSensitives);
			// The colour field is enabled only while isSetAllowed holds, and this is checked again
			// on every adapt.
			ivPanel.ivCSColor.setState(ivPanel.isSetAllowed());
			repaint();
		}

		public void layoutContainer(Container parent)
		{
			// The table fills the whole pane.
			Dimension d = getSize();
			ivPanel.ivSensitiveTable.setBounds(0, 0, d.width, d.height);
		}
	}

	/**
	 * The objects of one type in the selected group, with the button that imports the selected ones
	 * into the service.
	 */
	static class ServicableGroupObjectsPanel extends JPanel implements IPTabPanel
	{
		private static final long serialVersionUID = 1L;

		final InspectorPanelUserGroup ivInspectorPanel;
		final int ivObjectType;
		final String ivImportCommand;
		final SimpleList ivMerkerList = new SimpleList();
		final Component ivMerkerPane;
		final Component ivImportActionButton;
		Vector ivMerkers = new Vector();
		UserGroup ivLastSelectedUserGroup = null;

		ServicableGroupObjectsPanel(InspectorPanelUserGroup ip, int objectType, String importCommand)
		{
			// Starts with no layout manager. The constructor installs MerkerPaneLayout once all
			// children exist, and the document subclass replaces it with MerkerDocsPaneLayout.
			super(null);
			setOpaque(false);
			ivInspectorPanel = ip;
			ivObjectType = objectType;
			ivImportCommand = importCommand;
			ivMerkerList.setRenderHook(new MerkerRenderHook(this));
			ivMerkerList.addListSelectionListener(new MerkerSelectionListener(this));
			ivMerkerPane = new JScrollPane(ivMerkerList);
			add(ivMerkerPane);
			// Both layouts accept a null button here. The list, or in the document tabs the
			// documents table, then takes the space the button would use.
			ivImportActionButton = InspectorActionButton.createButton(importCommand, ip.ivActionButtons, this);
			setLayout(new MerkerPaneLayout(this));
		}

		public void adapt(Vector selObjects, Vector mice, Vector changeSensitives)
		{
			UserGroup ug = ivInspectorPanel.getSelectedUserGroup();
			if (ug == null)
			{
				// With no single selected group, the cached group and objects are dropped and the
				// tab shows an empty list.
				ivLastSelectedUserGroup = null;
				ivMerkers = new Vector();
			}
			else if (ivLastSelectedUserGroup == null || !ivLastSelectedUserGroup.ivName.equals(ug.ivName))
			{
				// Objects are reloaded only when the group name differs from the cached one.
				// Adapting again to the same group keeps the cached sorted list; only
				// AddDocuListener reloads it in place.
				ivLastSelectedUserGroup = ug;
				// Racks come from getRackMerkers, copied into a new Vector, and other types come
				// from getBasicObjectMerkers. Both lists are sorted with Collections.sort, so
				// their elements must be mutually comparable.
				ivMerkers = ivObjectType == 3 ? new Vector(UsergroupAction.getRackMerkers(ug.getName(), false))
											  : UsergroupAction.getBasicObjectMerkers(ug.getName(), ivObjectType);
				Collections.sort(ivMerkers);
			}
			// The list data is reset on every adapt, and listSelected then passes the current
			// selection to the import action again, even when the group did not change.
			ivMerkerList.setListData(ivMerkers);
			listSelected();
		}

		/**
		 * Hands the selected objects to the import action and updates its button.
		 */
		void listSelected()
		{
			Object[] sel = ivMerkerList.getSelectedValues();
			// The selection is stored in UsergroupAction under this tab's object type, so each tab
			// keeps its own entry. An empty selection is passed as null, not as an empty array.
			UsergroupAction.setSelectedMerker(new Integer(ivObjectType), sel != null && sel.length != 0 ? sel : null);
			// The inspector then re-evaluates the import command's button against that stored
			// selection.
			ivInspectorPanel.manageButEnabling(ivImportCommand, null, true);
		}
	}

	/**
	 * Like ServicableGroupObjectsPanel, plus the documents of the selected object.
	 */
	static class ServicableGroupObjectsPanelWithDocs extends ServicableGroupObjectsPanel
	{
		private static final long serialVersionUID = 1L;

		private final String ivPrivPrefix;
		final DocumentsTable ivDocumentsTable = new DocumentsTable();
		final Component ivDocumentsPane = new JScrollPane(ivDocumentsTable);
		final MGButton ivAddDocuButton = MGButton.getInspectorActionButton(Babel.get("IP_ADD_DOCU"), "ADD_DOCU");
		final MGButton ivShowDocuButton = MGButton.getInspectorActionButton(Babel.get("IP_SHOW_DOCU"), "SHOW_DOCU");
		final MGButton ivOpenDocuButton = MGButton.getInspectorActionButton(Babel.get("IP_OPEN_DOCU"), "OPEN_DOCU");

		ServicableGroupObjectsPanelWithDocs(InspectorPanelUserGroup ip, int objectType, String importCommand, String privPrefix)
		{
			super(ip, objectType, importCommand);
			ivPrivPrefix = privPrefix;
			ivDocumentsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			ivDocumentsTable.getSelectionModel().addListSelectionListener(new DocuSelectionListener(this));
			ivDocumentsTable.addMouseListener(new DocuDoubleClickListener(this));
			ivShowDocuButton.addActionListener(new ShowDocuListener(this));
			ivOpenDocuButton.addActionListener(new OpenDocuListener(this));
			ivAddDocuButton.addActionListener(new AddDocuListener(this));
			add(ivDocumentsPane);
			add(ivAddDocuButton);
			add(ivShowDocuButton);
			add(ivOpenDocuButton);
			setLayout(new MerkerDocsPaneLayout(this));
		}

		void listSelected()
		{
			// The import selection is passed on first, then the documents table is rebuilt from a
			// new map. With no object selected, or no cached group, the map stays empty and the
			// table is cleared.
			super.listSelected();
			HashMap docs = new HashMap();
			BasicObjectMerker bom = (BasicObjectMerker) ivMerkerList.getSelectedValue();
			if (bom != null && ivLastSelectedUserGroup != null)
				DocumentsPane.interpretDocString(bom.ivDocumentInfo, ivLastSelectedUserGroup.ivName, docs);
			ivDocumentsTable.setData(docs);
			checkButs();
		}

		void checkButs()
		{
			// Adding needs only a selected object and the add privilege. Saving and opening also
			// need a selected document and the get privilege, so the two buttons always share one
			// enabled state.
			boolean merker = ivLastSelectedUserGroup != null && ivMerkerList.getSelectedValue() != null;
			ivAddDocuButton.setEnabled(merker && Privileges.hasPrivilege(ivPrivPrefix + "_ADD_DOC"));
			boolean doc = merker && ivDocumentsTable.getSelectedKennung(null) != null && Privileges.hasPrivilege(ivPrivPrefix + "_GET_DOC");
			ivShowDocuButton.setEnabled(doc);
			ivOpenDocuButton.setEnabled(doc);
		}

		/**
		 * Saves (open false) or opens (open true) the selected document.
		 */
		void showDocu(boolean open)
		{
			// The double-click path also comes through here, so the same object, document and
			// privilege checks from checkButs apply to it.
			if (!ivShowDocuButton.isEnabled())
				return;
			String kennung = ivDocumentsTable.getSelectedKennung(null);
			if (kennung != null)
				ShowDocuButton.loadDocu(kennung, ivDocumentsTable.getSelectedDocuGroup(null), ivDocumentsTable.getSelectedFilename(null), open);
		}
	}

	/**
	 * LayoutManager für ServicableGroupObjectsPanel
	 */
	static class MerkerPaneLayout extends SimpleLayoutManager {
		final InspectorPanelUserGroup.ServicableGroupObjectsPanel panel;

		MerkerPaneLayout( InspectorPanelUserGroup.ServicableGroupObjectsPanel panel) {
			this.panel = panel;
		}

		@Override
		public void layoutContainer( Container container) {
			Dimension d = container.getSize();
			if (panel.ivImportActionButton != null) {
				// With a button, the list takes the height left after one gap and one button, and
				// the button sits below that gap at full width. For example, a 300-pixel panel
				// with a gap of 5 and a button 20 high gives the list 275 pixels and starts the
				// button at y 280.
				int oh = d.height - UIDef.INNER_RAND - UIDef.BUT_HEIGHT;
				panel.ivMerkerPane.setBounds( 0, 0, d.width, oh);
				panel.ivImportActionButton.setBounds( 0, oh + UIDef.INNER_RAND, d.width, UIDef.BUT_HEIGHT);
			} else {
				panel.ivMerkerPane.setBounds( 0, 0, d.width, d.height);
			}
		}
	}

	static class MerkerRenderHook implements SimpleListHook
	{
		/**
		 * Modifiziere Label um grüne Punkte bei Objekten anzuzeigen, die Dokumente haben
		 */
		final InspectorPanelUserGroup.ServicableGroupObjectsPanel panel;

		MerkerRenderHook( InspectorPanelUserGroup.ServicableGroupObjectsPanel panel) {
			this.panel = panel;
		}

		/**
		 * @see mausoleum.gui.SimpleListHook#modify(java.lang.Object, javax.swing.JLabel)
		 */
		@Override
		public void modify( Object value, JLabel label)
		{
			if (value != null && value instanceof BasicObjectMerker)
			{
				BasicObjectMerker bom = (BasicObjectMerker) value;
				// An object with null or empty document info gets the clear bullet, and one with
				// any document info gets a green bullet. The text sits to the right of the icon in
				// both cases, so entries stay aligned.
				if (bom.ivDocumentInfo==null || bom.ivDocumentInfo.length()==0)
				{
					label.setIcon( ImageProvider.CLEAR_BULLET_ICON);
				}
				else
				{
					label.setIcon( ImageProvider.getBulletIcon( Color.green));
				}
				label.setHorizontalTextPosition( JLabel.RIGHT);
				label.setIconTextGap( 4);

				if( bom.ivServiceID!=-1)
				{
					// Objekte mit Service-ID normal, sonst fett
					label.setFont( FontManager.getFont( "SSP11"));
				}
				else
				{
					label.setFont( FontManager.getFont( "SSB11"));
				}
			}
		}
	}

	static class MerkerSelectionListener implements ListSelectionListener
	{
		final InspectorPanelUserGroup.ServicableGroupObjectsPanel panel;

		MerkerSelectionListener( InspectorPanelUserGroup.ServicableGroupObjectsPanel panel) {
			this.panel = panel;
		}

		@Override
		public void valueChanged( ListSelectionEvent e)
		{
			// This runs for every selection event, including events still adjusting, so the import
			// selection and the documents follow a drag while it happens.
			panel.listSelected();
		}
	}

	static class MerkerDocsPaneLayout extends SimpleLayoutManager
	{
		final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

		MerkerDocsPaneLayout( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
			this.docsPanel = docsPanel;
		}

		@Override
		public void layoutContainer( Container container)
		{
			Dimension d = container.getSize();
			int y = 0;
			// The upper half, less one gap, goes to the object list, and the rest, less another
			// gap and the button row, goes to the documents table. For example, a 405-pixel panel
			// with a gap of 5 and buttons 20 high gives oh = 200 and uh = 405 - 5 - 200 - 5 - 20 =
			// 175.
			int oh = (d.height-UIDef.INNER_RAND)/2;
			int uh = d.height-UIDef.INNER_RAND-oh-UIDef.INNER_RAND - UIDef.BUT_HEIGHT;

			docsPanel.ivMerkerPane.setBounds( 0, y, d.width, oh);
			y += oh + UIDef.INNER_RAND;

			if (docsPanel.ivImportActionButton != null) {
				// The import button sits right under the list at oh plus one gap, which equals y
				// at this point. The table is moved down and shortened by one button height plus
				// UIDef.RAND.
				int spaceForAB = UIDef.BUT_HEIGHT + UIDef.RAND;
				docsPanel.ivImportActionButton.setBounds( 0, oh + UIDef.INNER_RAND, d.width, UIDef.BUT_HEIGHT);
				uh -= spaceForAB;
				y += spaceForAB;
			}

			docsPanel.ivDocumentsPane.setBounds( 0, y, d.width, uh);
			y += uh + UIDef.INNER_RAND;

			// The three buttons share the width left after two gaps. The last button takes the
			// remainder of the integer division, so 200 pixels give 66, 66 and 68.
			int lw = (d.width-2*UIDef.INNER_RAND)/3;
			int rw = d.width-2*UIDef.INNER_RAND-2*lw;
			int x = 0;

			docsPanel.ivAddDocuButton.setBounds( x, y, lw, UIDef.BUT_HEIGHT);
			x += lw+UIDef.INNER_RAND;
			docsPanel.ivShowDocuButton.setBounds( x, y, lw, UIDef.BUT_HEIGHT);
			x += lw+UIDef.INNER_RAND;
			docsPanel.ivOpenDocuButton.setBounds( x, y, rw, UIDef.BUT_HEIGHT);
		}


	}

	static class DocuSelectionListener implements ListSelectionListener
	{
		final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

		DocuSelectionListener( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
			this.docsPanel = docsPanel;
		}

		@Override
		public void valueChanged( ListSelectionEvent e)
		{
			// The buttons are checked again only once the selection has settled.
			if (!e.getValueIsAdjusting())
			{
				docsPanel.checkButs();
			}
		}
	}

	static class DocuDoubleClickListener extends MouseAdapter
	{
		final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

		DocuDoubleClickListener( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
			this.docsPanel = docsPanel;
		}

		@Override
		public void mouseClicked( MouseEvent e)
		{
			// A double click opens the document, while the show button only saves it, because it
			// calls showDocu with false.
			if (e.getClickCount() == 2 )
			{
				// Doppelklick
				docsPanel.showDocu( true);
			}
		}
	}

	static class ShowDocuListener implements ActionListener
	{
		final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

		ShowDocuListener( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
			this.docsPanel = docsPanel;
		}

		@Override
		public void actionPerformed( ActionEvent e) {
			docsPanel.showDocu( false);
		}
	}

	static class OpenDocuListener implements ActionListener
	{
		final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

		OpenDocuListener( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
			this.docsPanel = docsPanel;
		}

		@Override
		public void actionPerformed( ActionEvent e) {
			docsPanel.showDocu( true);
		}
	}

	static class AddDocuListener implements ActionListener {
		final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

		AddDocuListener(InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
			this.docsPanel = docsPanel;
		}

		@Override
		public void actionPerformed( ActionEvent e) {
			if (docsPanel.ivLastSelectedUserGroup != null) {
				BasicObjectMerker bom = (BasicObjectMerker) docsPanel.ivMerkerList.getSelectedValue();
				if (bom != null) {
					// addDocu receives, for each group name, a list of pairs of object type and
					// the object's ID in the group. Here there is one group with one object.
					long[] arr = new long[2];
					arr[0] = docsPanel.ivObjectType;
					arr[1] = bom.ivIDInGroup;
					Vector v = new Vector();
					v.add( arr);
					HashMap obsByGroup = new HashMap();
					obsByGroup.put( docsPanel.ivLastSelectedUserGroup.ivName, v);
					if (AddDocuButton.addDocu( obsByGroup)) {
						// After a successful add, the list is reloaded so the green bullet
						// appears. The added object is then found again by comparing ivIDInGroup
						// rather than by the old reference.
						docsPanel.ivMerkers = UsergroupAction.getBasicObjectMerkers( docsPanel.ivLastSelectedUserGroup
								.getName(),
								docsPanel.ivObjectType);
						Collections.sort( docsPanel.ivMerkers);
						docsPanel.ivMerkerList.setListData( docsPanel.ivMerkers);
						BasicObjectMerker bom2 = null;
						for (Iterator iterator = docsPanel.ivMerkers.iterator(); iterator.hasNext()
								&& bom2 == null;) {
							BasicObjectMerker tbom = (BasicObjectMerker) iterator.next();
							if (tbom.ivIDInGroup == bom.ivIDInGroup) {
								bom2 = tbom;
							}
						}
						// If no reloaded entry has that ID, no selection is made.
						if (bom2 != null) {
							docsPanel.ivMerkerList.setSelectedValue( bom2, true);
						}
					}
				}
			}
		}
	}

	static class GroupColorSensitive extends CSColor {
		final InspectorPanelUserGroup userGroupPanel;

		GroupColorSensitive(InspectorPanelUserGroup userGroupPanel, InspectorPanel panel, String title) {
			super( panel, title);
			this.userGroupPanel = userGroupPanel;
		}

		@Override
		public void adaptToVector(Vector v) {
			// Any selection other than exactly one object makes the colour not applicable.
			if (v == null || v.size() != 1) {
				setToNonApplicable();
			} else {
				Color color = null;
				if (v.firstElement() instanceof UserGroup) {
					UserGroup group = (UserGroup) v.firstElement();
					// The colour is looked up by group name. A single selected object that is not
					// a UserGroup sets a null colour.
					color = GroupColorManager.getColor(group.getName());
				}
				setColor(color);
			}
		}
	}
}
