package mausoleum.inspector;

import java.awt.Container;
import java.awt.Dimension;

import mausoleum.gui.SimpleLayoutManager;
import mausoleum.ui.UIDef;

class InspectorPanelUserGroup$4 extends SimpleLayoutManager
{
	final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

	InspectorPanelUserGroup$4( InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
		this.docsPanel = docsPanel;
	}

	@Override
	public void layoutContainer( Container container)
	{
		// List pane takes the upper half after one margin; e.g. height 410 with margin 10 gives
		// 200. The lower area holds documents and three buttons of widths lw, lw, rw.
		Dimension d = container.getSize();
		int y = 0;
		int oh = (d.height-UIDef.INNER_RAND)/2;
		int uh = d.height-UIDef.INNER_RAND-oh-UIDef.INNER_RAND - UIDef.BUT_HEIGHT;

		docsPanel.ivMerkerPane.setBounds( 0, y, d.width, oh);
		y += oh + UIDef.INNER_RAND;

		if (docsPanel.ivImportActionButton != null) {
			int spaceForAB = UIDef.BUT_HEIGHT + UIDef.RAND;
			// Placed directly under the list pane; the documents pane is shifted down and
			// shortened by button height plus RAND.
			docsPanel.ivImportActionButton.setBounds( 0, oh + UIDef.INNER_RAND, d.width, UIDef.BUT_HEIGHT);
			uh -= spaceForAB;
			y += spaceForAB;
		}

		docsPanel.ivDocumentsPane.setBounds( 0, y, d.width, uh);
		y += uh + UIDef.INNER_RAND;

		int lw = (d.width-2*UIDef.INNER_RAND)/3;
		// The last button takes the rounding remainder, so the row exactly fills the width.
		int rw = d.width-2*UIDef.INNER_RAND-2*lw;
		int x = 0;

		docsPanel.ivAddDocuButton.setBounds( x, y, lw, UIDef.BUT_HEIGHT);
		x += lw+UIDef.INNER_RAND;
		docsPanel.ivShowDocuButton.setBounds( x, y, lw, UIDef.BUT_HEIGHT);
		x += lw+UIDef.INNER_RAND;
		docsPanel.ivOpenDocuButton.setBounds( x, y, rw, UIDef.BUT_HEIGHT);
	}


}
