package mausoleum.inspector;

import java.awt.Container;
import java.awt.Dimension;

import mausoleum.gui.SimpleLayoutManager;
import mausoleum.ui.UIDef;

/**
 * LayoutManager für ServicableGroupObjectsPanel
 */
class InspectorPanelUserGroup$1 extends SimpleLayoutManager {
    final InspectorPanelUserGroup.ServicableGroupObjectsPanel panel;

    InspectorPanelUserGroup$1( InspectorPanelUserGroup.ServicableGroupObjectsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void layoutContainer( Container container) {
        Dimension d = container.getSize();
        if (panel.ivImportActionButton != null) {
            int oh = d.height - UIDef.INNER_RAND - UIDef.BUT_HEIGHT;
            panel.ivMerkerPane.setBounds( 0, 0, d.width, oh);
            panel.ivImportActionButton.setBounds( 0, oh + UIDef.INNER_RAND, d.width, UIDef.BUT_HEIGHT);
        } else {
            panel.ivMerkerPane.setBounds( 0, 0, d.width, d.height);
        }
    }
}
