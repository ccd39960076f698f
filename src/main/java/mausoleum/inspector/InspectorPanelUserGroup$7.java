package mausoleum.inspector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InspectorPanelUserGroup$7 implements ActionListener
{
	final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

	InspectorPanelUserGroup$7( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
		this.docsPanel = docsPanel;
	}

	@Override
	public void actionPerformed( ActionEvent e) {
		docsPanel.showDocu( false);
	}
}
