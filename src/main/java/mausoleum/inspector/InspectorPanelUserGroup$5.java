package mausoleum.inspector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InspectorPanelUserGroup$5 implements ListSelectionListener
{
	final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

	InspectorPanelUserGroup$5( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
		this.docsPanel = docsPanel;
	}

	@Override
	public void valueChanged( ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
		{
			docsPanel.checkButs();
		}
	}
}
