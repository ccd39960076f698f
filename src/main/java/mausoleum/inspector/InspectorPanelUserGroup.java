package mausoleum.inspector;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleList;
import mausoleum.inspector.actions.documents.ShowDocuButton;
import mausoleum.inspector.actions.usergroup.BasicObjectMerker;
import mausoleum.inspector.actions.usergroup.UsergroupAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.DocumentsPane;
import mausoleum.inspector.panels.IPTabPanel;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.main.MausoleumClient;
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

	private static final String[] ACTION_BUTT_DEFS = { UsergroupAction.COM_SWITCH_GROUP };

	/**
	 * The group colour; it is kept by GroupColorManager, not by the group object.
	 */
	public final CSColor ivCSColor = new InspectorPanelUserGroup$10(this, this, Babel.get("COLOR"));

	public InspectorPanelUserGroup()
	{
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
		Vector changed = getTheRealChangedItems();
		if (ivSelObjects.size() == 1 && !changed.isEmpty())
		{
			getSetCommand(changed, ivSelObjects);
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
			panel.ivSensitiveTable = new SensitiveTable(panel.ivChangeSensitives);
			add(panel.ivSensitiveTable);
		}

		public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
		{
			super.adapt(idObjects, mice, changeSensitives);
			ivPanel.ivCSColor.setState(ivPanel.isSetAllowed());
			repaint();
		}

		public void layoutContainer(Container parent)
		{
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
			super(null);
			setOpaque(false);
			ivInspectorPanel = ip;
			ivObjectType = objectType;
			ivImportCommand = importCommand;
			ivMerkerList.setRenderHook(new InspectorPanelUserGroup$2(this));
			ivMerkerList.addListSelectionListener(new InspectorPanelUserGroup$3(this));
			ivMerkerPane = new JScrollPane(ivMerkerList);
			add(ivMerkerPane);
			ivImportActionButton = InspectorActionButton.createButton(importCommand, ip.ivActionButtons, this);
			setLayout(new InspectorPanelUserGroup$1(this));
		}

		public void adapt(Vector selObjects, Vector mice, Vector changeSensitives)
		{
			UserGroup ug = ivInspectorPanel.getSelectedUserGroup();
			if (ug == null)
			{
				ivLastSelectedUserGroup = null;
				ivMerkers = new Vector();
			}
			else if (ivLastSelectedUserGroup == null || !ivLastSelectedUserGroup.ivName.equals(ug.ivName))
			{
				ivLastSelectedUserGroup = ug;
				ivMerkers = ivObjectType == 3 ? new Vector(UsergroupAction.getRackMerkers(ug.getName(), false))
											  : UsergroupAction.getBasicObjectMerkers(ug.getName(), ivObjectType);
				Collections.sort(ivMerkers);
			}
			ivMerkerList.setListData(ivMerkers);
			listSelected();
		}

		/**
		 * Hands the selected objects to the import action and updates its button.
		 */
		void listSelected()
		{
			Object[] sel = ivMerkerList.getSelectedValues();
			UsergroupAction.setSelectedMerker(new Integer(ivObjectType), sel != null && sel.length != 0 ? sel : null);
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
			ivDocumentsTable.getSelectionModel().addListSelectionListener(new InspectorPanelUserGroup$5(this));
			ivDocumentsTable.addMouseListener(new InspectorPanelUserGroup$6(this));
			ivShowDocuButton.addActionListener(new InspectorPanelUserGroup$7(this));
			ivOpenDocuButton.addActionListener(new InspectorPanelUserGroup$8(this));
			ivAddDocuButton.addActionListener(new InspectorPanelUserGroup$9(this));
			add(ivDocumentsPane);
			add(ivAddDocuButton);
			add(ivShowDocuButton);
			add(ivOpenDocuButton);
			setLayout(new InspectorPanelUserGroup$4(this));
		}

		void listSelected()
		{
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
			if (!ivShowDocuButton.isEnabled())
				return;
			String kennung = ivDocumentsTable.getSelectedKennung(null);
			if (kennung != null)
				ShowDocuButton.loadDocu(kennung, ivDocumentsTable.getSelectedDocuGroup(null), ivDocumentsTable.getSelectedFilename(null), open);
		}
	}
}
