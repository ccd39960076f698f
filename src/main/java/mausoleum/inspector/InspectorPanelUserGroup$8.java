package mausoleum.inspector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InspectorPanelUserGroup$8 implements ActionListener
{
	final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

	InspectorPanelUserGroup$8( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
		this.docsPanel = docsPanel;
	}

	@Override
	public void actionPerformed( ActionEvent e) {
		docsPanel.showDocu( true);
	}
}
