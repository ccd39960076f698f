package mausoleum.inspector;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class InspectorPanelUserGroup$6 extends MouseAdapter
{
	final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

	InspectorPanelUserGroup$6( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
		this.docsPanel = docsPanel;
	}

	@Override
	public void mouseClicked( MouseEvent e)
	{
		if (e.getClickCount() == 2 )
		{
			// Doppelklick
			docsPanel.showDocu( true);
		}
	}
}
