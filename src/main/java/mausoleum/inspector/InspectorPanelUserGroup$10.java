package mausoleum.inspector;

import java.awt.Color;
import java.util.Vector;

import mausoleum.cage.colors.GroupColorManager;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.usergroup.UserGroup;

class InspectorPanelUserGroup$10 extends CSColor {
    final InspectorPanelUserGroup userGroupPanel;

    InspectorPanelUserGroup$10(InspectorPanelUserGroup userGroupPanel, InspectorPanel panel, String title) {
        super( panel, title);
        this.userGroupPanel = userGroupPanel;
    }

    @Override
    public void adaptToVector(Vector v) {
        if (v == null || v.size() != 1) {
            setToNonApplicable();
        } else {
            Color color = null;
            if (v.firstElement() instanceof UserGroup) {
                UserGroup group = (UserGroup) v.firstElement();
                color = GroupColorManager.getColor(group.getName());
            }
            setColor(color);
        }
    }
}
