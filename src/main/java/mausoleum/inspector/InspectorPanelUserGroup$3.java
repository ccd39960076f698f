package mausoleum.inspector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InspectorPanelUserGroup$3 implements ListSelectionListener
{
	final InspectorPanelUserGroup.ServicableGroupObjectsPanel panel;

	InspectorPanelUserGroup$3( InspectorPanelUserGroup.ServicableGroupObjectsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void valueChanged( ListSelectionEvent e)
	{
		panel.listSelected();
	}
}
