/*
 * Shows one of two shared pool table models with four pool action buttons in one row beneath it.
 * The constructor chooses the model by object type, and adapt does nothing, so the table reflects
 * the shared model's contents.
 */
package mausoleum.inspector.panels;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mausoleum.gui.RequesterPane;
import mausoleum.inspector.InspectorActionButton;
import mausoleum.rack.frame.MausoleumPool;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.ui.UIDef;

/** eine PoolPane zeigt einen MausoleumPool an! Generische Ansicht fuer
 * CagePool wie fuer MausoPool;
 */
public class PoolPane
        extends RequesterPane
        implements IPTabPanel {

    private static final long serialVersionUID = 1234L;
    private final int ivObjectType;
    private MausoleumTable ivTable = null;

    /** erzeugt die Ansicht fuer MausoPool (objectType=1) oder
     * sonst fuer CagesPool!! */
    public PoolPane(int objectType, HashMap actionButtons) {
        super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND),
                "inspectorBack");
        this.setOpaque(false);

        ivObjectType = objectType;

        // Type 1 selects the mouse pool model and any other value the cage pool model; both are
        // static, so every pane of a type shows the same data.
        MausoleumTableModel model = ivObjectType == 1 ?
                MausoleumPool.MPOOL_TABLE :
                MausoleumPool.CPOOL_TABLE;
        ivTable = new MausoleumTable(model, true);
        // The vertical scroll bar is always shown.
        ivTable.ivScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add("Center", ivTable);

        final JPanel mp2 = new JPanel(new GridLayout(1, 4, UIDef.INNER_RAND, UIDef.INNER_RAND));
        mp2.setOpaque(false);
        InspectorActionButton.createButton("MA_ADD_TO_POOL", actionButtons, mp2);
        InspectorActionButton.createButton("MA_REM_FROM_POOL", actionButtons, mp2);
        InspectorActionButton.createButton("MA_SHOW_POOL", actionButtons, mp2);
        InspectorActionButton.createButton("MA_CLEAR_POOL", actionButtons, mp2);
        add("South", mp2);
    }

    /**
     * No adaptation to the selection; the pool's contents come from the model.
     */
    public void adapt(Vector idObjects, Vector mice, Vector changeSensitives) {
    }
}
