package mausoleum.inspector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.inspector.actions.documents.AddDocuButton;
import mausoleum.inspector.actions.usergroup.BasicObjectMerker;
import mausoleum.inspector.actions.usergroup.UsergroupAction;

class InspectorPanelUserGroup$9 implements ActionListener {
    final InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel;

    InspectorPanelUserGroup$9(InspectorPanelUserGroup.ServicableGroupObjectsPanelWithDocs docsPanel) {
        this.docsPanel = docsPanel;
    }

    @Override
    public void actionPerformed( ActionEvent e) {
        if (docsPanel.ivLastSelectedUserGroup != null) {
            BasicObjectMerker bom = (BasicObjectMerker) docsPanel.ivMerkerList.getSelectedValue();
            if (bom != null) {
                // Each entry is {object type, ID in group}, keyed by group name, the form
                // AddDocuButton.addDocu expects.
                long[] arr = new long[2];
                arr[0] = docsPanel.ivObjectType;
                arr[1] = bom.ivIDInGroup;
                Vector v = new Vector();
                v.add( arr);
                HashMap obsByGroup = new HashMap();
                obsByGroup.put( docsPanel.ivLastSelectedUserGroup.ivName, v);
                // After a successful add the list is reloaded and re-sorted so the document bullet
                // updates, and the old object is reselected by its ID in group since the list now
                // holds new instances.
                if (AddDocuButton.addDocu( obsByGroup)) {
                    docsPanel.ivMerkers = UsergroupAction.getBasicObjectMerkers( docsPanel.ivLastSelectedUserGroup
                            .getName(),
                            docsPanel.ivObjectType);
                    Collections.sort( docsPanel.ivMerkers);
                    docsPanel.ivMerkerList.setListData( docsPanel.ivMerkers);
                    BasicObjectMerker bom2 = null;
                    // The loop stops at the first match, so duplicate IDs select the earliest
                    // after sorting.
                    for (Iterator iterator = docsPanel.ivMerkers.iterator(); iterator.hasNext()
                            && bom2 == null;) {
                        BasicObjectMerker tbom = (BasicObjectMerker) iterator.next();
                        if (tbom.ivIDInGroup == bom.ivIDInGroup) {
                            bom2 = tbom;
                        }
                    }
                    if (bom2 != null) {
                        docsPanel.ivMerkerList.setSelectedValue( bom2, true);
                    }
                }
            }
        }
    }
}
