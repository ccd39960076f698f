/*
 * Lets the user build a nested boolean search definition as a tree of grouper nodes under one root
 * grouper, where each grouper holds searcher criteria and further groupers. Each button handler
 * edits the node tree directly and then calls setTree. setTree installs a fresh model over the
 * root, expands every row, reselects the touched node and re-runs checkButtons, so button states
 * follow the selection and how complete the tree is. A stored definition is reloaded from its XML
 * payload. The search mode chosen in the combo box travels on the root node: getTopNode writes it
 * there and loadDefinition reads it back.
 */
package mausoleum.search.profisearch.panels;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.XMLNode;
import de.mellerel.netobjects.util.XMLParser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import mausoleum.gui.MGButton;
import mausoleum.helper.WindowUtils;
import mausoleum.search.extendedsearch.XSLineDatabase;
import mausoleum.search.profisearch.basic.SDGrouper;
import mausoleum.search.profisearch.basic.SDNode;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.display.SDSearcherEditDialog;
import mausoleum.search.profisearch.display.SDTreeSupply;
import mausoleum.ui.UIDef;
import mausoleum.util.GeneralSetting;

public class ProComplexSearchPanel extends ProSearchPanel implements ListCellRenderer
{

    private static final long serialVersionUID = 1482483348L;

    /**
     * Height shared by the settings panel, the button column and the tree panel, so all three top
     * sections end on the same line.
     */
    private static final int DEF_TAB_HEIGHT = UIDef.getScaled(285);

    /**
     * Number of buttons stacked in the middle column by layoutContainer; the formula there divides
     * the column height by this count and assumes eleven gaps between them.
     */
    private static final int ANZ_BUTS = 12;

    /**
     * Root of the definition; loadDefinition may replace it, so the tree's model must be rebuilt
     * through setTree whenever it changes rather than relying on the model created below.
     */
    private SDGrouper ivTopNode = new SDGrouper(true);

    private JTree ivTree = new JTree(ivTopNode);

    private JScrollPane ivTreePane = new JScrollPane(ivTree);

    private JPanel ivTreePanel = new JPanel(new BorderLayout());

    public MGButton ivNewGroupButton = new MGButton(Babel.get("FST_ADD_GROUP"));

    public MGButton ivSwitchGroupButton = new MGButton(Babel.get("FST_SWITCH_GROUP"));

    public MGButton ivDeleteGroupButton = new MGButton(Babel.get("FST_DELETE_GROUP"));

    public MGButton ivSwitchCritButton = new MGButton(Babel.get("FST_SWITCH_CRIT"));

    public ProComplexSearchPanel()
    {
        super();
        // The panel is its own layout manager, so layoutContainer below positions every child.
        super.setLayout(this);

        // Every selection change re-evaluates which buttons apply to the newly selected node.
        ivTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent arg0)
            {
                checkButtons();
            }

        });

        // With a toggle count of zero a click never expands or collapses a row, which leaves
        // double-clicks free for the edit handler below.
        ivTree.setToggleClickCount(0);
        ivTree.setCellRenderer(SDTreeSupply.RENDERER);
        ivTree.setRowHeight(SDTreeSupply.TREE_ROW_HEIGHT);
        ivTree.setBorder(new EmptyBorder(4, 4, 4, 4));
        // the tree always stays fully expanded
        ivTree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            // Vetoing every collapse keeps the tree fully expanded; expandTree restores that state
            // after each model swap.
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
            {
                throw new ExpandVetoException(event);
            }

            public void treeWillExpand(TreeExpansionEvent arg0) throws ExpandVetoException
            {
            }
        });

        ivTree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double-click edits the selected criterion only while the edit button is
                // enabled, so it obeys the same conditions that checkButtons sets.
                if (e.getClickCount() == 2)
                {
                    if ((ivEditCritButton != null) && (ivEditCritButton.isEnabled()))
                        editCrit();
                }
            }
        });

        ivTreePanel.add("Center", ivTreePane);
        ivTreePanel.add("North", ivSearchModeCombo);
        ivTreePanel.setOpaque(false);
        ivTreePanel.setBorder(UIDef.getTitleBorder("FST_ACT_DEFINITION"));
        add(ivTreePanel);

        ivNewGroupButton.setImage("greenButton");
        ivSwitchGroupButton.setImage("greenButton");
        ivDeleteGroupButton.setImage("greenButton");
        ivSwitchCritButton.setImage("yellowButton");

        ivSwitchCritButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                SDSearcher searcher = getSelectedSearcher();
                if (searcher != null)
                {
                    // Flips the criterion's negation flag in place; setTree then redraws so the
                    // change shows and keeps the criterion selected.
                    searcher.ivNOT = !searcher.ivNOT;
                    setTree(searcher);
                }
            }
        });
        add(ivSwitchCritButton);

        ivNewGroupButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                SDGrouper grouper = getSelectedGrouper();
                if (grouper != null)
                {
                    // The new empty group becomes a child of the selected group and is selected
                    // afterwards, so further criteria can be added to it straight away.
                    SDGrouper newGrouper = new SDGrouper();
                    grouper.addKid(newGrouper);
                    setTree(newGrouper);
                }
            }
        });
        add(ivNewGroupButton);

        ivSwitchGroupButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                SDGrouper grouper = getSelectedGrouper();
                if (grouper != null)
                {
                    // Toggles the group's type: it becomes 1 when it currently reports isAnd and 0
                    // otherwise.
                    grouper.ivType = grouper.isAnd() ? 1 : 0;
                    setTree(grouper);
                }
            }
        });
        add(ivSwitchGroupButton);

        ivDeleteGroupButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                SDGrouper grouper = getSelectedGrouper();
                // Only groups with a grouper parent are removed, so the root, which has no parent,
                // stays; checkButtons also disables this button for it.
                if (grouper != null && grouper.ivSuperNode != null && grouper.ivSuperNode instanceof SDGrouper)
                {
                    removeNode((SDGrouper) grouper.ivSuperNode, grouper);
                }
            }
        });
        add(ivDeleteGroupButton);

        ivClearDefButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                // Clearing empties the root in place instead of replacing it, so the same root
                // object is kept and nothing is selected afterwards.
                ivTopNode.ivKids.clear();
                ivAssistant.clearIt();
                setTree(null);
            }
        });
        add(ivClearDefButton);

        checkButtons();
    }

    /**
     * Opens the criterion dialog with no existing criterion and appends the result to the selected
     * group; a null result from the dialog leaves the tree untouched, as does having no group
     * selected.
     */
    public void newCrit()
    {
        SDGrouper grouper = getSelectedGrouper();
        if (grouper != null)
        {
            SDSearcher searcher = SDSearcherEditDialog.editSearcher(null, WindowUtils.getJFrame(this));
            if (searcher != null)
            {
                grouper.addKid(searcher);
                setTree(searcher);
            }
        }
    }

    /**
     * The dialog returns a new criterion rather than changing the old one. The new one is put at
     * the old one's index in the parent's kid list and takes over the parent link, and the old
     * criterion is detached, which keeps the criterion's position among its siblings.
     */
    public void editCrit()
    {
        SDSearcher searcher = getSelectedSearcher();
        if (searcher != null && searcher.ivSuperNode != null && searcher.ivSuperNode instanceof SDGrouper)
        {
            SDGrouper grouper = (SDGrouper) searcher.ivSuperNode;
            SDSearcher newsearcher = SDSearcherEditDialog.editSearcher(searcher, WindowUtils.getJFrame(this));
            if (newsearcher != null)
            {
                newsearcher.ivSuperNode = grouper;
                searcher.ivSuperNode = null;
                int ind = grouper.ivKids.indexOf(searcher);
                grouper.ivKids.setElementAt(newsearcher, ind);
                setTree(newsearcher);
            }
        }
    }

    public void deleteCrit()
    {
        SDSearcher searcher = getSelectedSearcher();
        if (searcher != null && searcher.ivSuperNode != null && searcher.ivSuperNode instanceof SDGrouper)
        {
            removeNode((SDGrouper) searcher.ivSuperNode, searcher);
        }
    }

    /**
     * Detaches the node from both sides, removing it from the parent's kids and clearing its
     * parent link, then selects the parent so editing can continue there.
     */
    private void removeNode(SDGrouper superNode, SDNode subNode)
    {
        superNode.ivKids.remove(subNode);
        subNode.ivSuperNode = null;
        setTree(superNode);
    }

    /**
     * The assistant is cleared as soon as a setting is selected, even when the parsed payload does
     * not yield a grouper and the current tree is kept.
     */
    public void loadDefinition()
    {
        GeneralSetting ss = (GeneralSetting) ivSettingsList.getSelectedValue();
        if (ss != null)
        {
            ivAssistant.clearIt();
            XMLNode node = XMLParser.parseXMLString(ss.ivPayload);
            SDNode topNode = SDNode.initFromNode(node);
            if (topNode instanceof SDGrouper)
            {
                ivTopNode = (SDGrouper) topNode;
                // Finds the combo index whose mode equals the stored one; if none matches, index 0
                // is used, and if several match the last one wins.
                int smInd = 0;
                for (int i = 0; i < XSLineDatabase.MODE_ARRAY.length; i++)
                {
                    if (ivTopNode.ivMode == XSLineDatabase.MODE_ARRAY[i])
                    {
                        smInd = i;
                    }
                }
                ivSearchModeCombo.setSelectedIndex(smInd);
                setTree(null);
            }
        }
    }

    /**
     * Both selection helpers return null when nothing is selected or when the selected node is of
     * the other kind, and each handler uses that null to decide whether it may act.
     */
    private SDGrouper getSelectedGrouper()
    {
        Object selected = ivTree.getLastSelectedPathComponent();
        if (selected instanceof SDGrouper)
            return (SDGrouper) selected;
        return null;
    }

    private SDSearcher getSelectedSearcher()
    {
        Object selected = ivTree.getLastSelectedPathComponent();
        if (selected instanceof SDSearcher)
            return (SDSearcher) selected;
        return null;
    }

    public SDGrouper getTopNode()
    {
        // Copies the combo's current mode onto the root before handing it out, so callers get the
        // mode the user sees; loadDefinition maps it back to a combo index.
        ivTopNode.ivMode = XSLineDatabase.MODE_ARRAY[ivSearchModeCombo.getSelectedIndex()];
        return ivTopNode;
    }

    public String getSettingsMode()
    {
        return "COMPLEX";
    }

    public void checkButtons()
    {
        SDGrouper grouper = getSelectedGrouper();
        SDSearcher searcher = getSelectedSearcher();

        ivTree.setEnabled(ivButtonsActive);

        ivNewGroupButton.setEnabled(ivButtonsActive && grouper != null);
        ivSwitchGroupButton.setEnabled(ivButtonsActive && grouper != null);
        // The root has no parent, so it can never be deleted.
        ivDeleteGroupButton.setEnabled(ivButtonsActive && grouper != null && grouper.ivSuperNode != null);

        ivNewCritButton.setEnabled(ivButtonsActive && grouper != null);
        // Because the tree is always fully expanded, more than one row means the root has at least
        // one child; this check ignores ivButtonsActive.
        ivClearDefButton.setEnabled(ivTree.getRowCount() > 1);

        ivEditCritButton.setEnabled(ivButtonsActive && searcher != null);
        ivDeleteCritButton.setEnabled(ivButtonsActive && searcher != null);
        ivSwitchCritButton.setEnabled(ivButtonsActive && searcher != null);

        // Saving and searching require the whole tree to be fully defined; when the assistant
        // button carries a command other than SEARCH, it stays enabled regardless.
        boolean fertig = ivTopNode.isFullyDefined();
        ivSaveDefButton.setEnabled(fertig);
        if (ivAssistant.ivButton.getActionCommand().equals("SEARCH"))
            ivAssistant.ivButton.setEnabled(ivButtonsActive && fertig);
        else
            ivAssistant.ivButton.setEnabled(true);
        ivSearchModeCombo.setEnabled(ivButtonsActive);
    }

    private void setTree(SDNode nodeToSelect)
    {
        // A new model is installed instead of firing change events, which also covers the case
        // where loadDefinition swapped the root; the new model starts collapsed, hence the
        // expansion that follows.
        ivTree.setModel(new DefaultTreeModel(ivTopNode));
        expandTree(ivTopNode, null);
        selectNode(nodeToSelect);
        ivTree.repaint();
        checkButtons();
    }

    private void selectNode(SDNode node)
    {
        if (node != null)
        {
            // Builds the path from the root down by walking parent links and inserting each
            // ancestor at the front; for a criterion inside a group inside the root, v becomes
            // root, group, criterion.
            Vector v = new Vector();
            while (node != null)
            {
                v.insertElementAt(node, 0);
                node = (SDNode) node.getParent();
            }
            TreePath path = new TreePath(v.elementAt(0));
            if (v.size() > 1)
            {
                for (int i = 1; i < v.size(); i++)
                {
                    path = path.pathByAddingChild(v.elementAt(i));
                }
            }
            ivTree.setSelectionPath(path);
            ivTree.scrollPathToVisible(path);
        }
    }

    /**
     * Depth-first walk over the model that extends the parent's path by each child, so every node
     * gets expanded, not only the visible ones.
     */
    private void expandTree(Object node, TreePath parentPath)
    {
        TreePath path = null;

        if (parentPath == null)
            path = new TreePath(node);
        else
            path = parentPath.pathByAddingChild(node);

        if (!ivTree.isExpanded(path))
            ivTree.expandPath(path);

        int childCount = ivTree.getModel().getChildCount(node);
        for (int i = 0; i < childCount; i++)
        {
            expandTree(ivTree.getModel().getChild(node, i), path);
        }
    }

    public void layoutContainer(Container parent)
    {
        Dimension d = parent.getSize();
        int iw = d.width - 2 * UIDef.RAND;
        int ih = d.height - 2 * UIDef.RAND;
        int x = UIDef.RAND;
        int y = UIDef.RAND;

        ivSettingsPanel.setBounds(x, y, LIST_WIDTH, DEF_TAB_HEIGHT);
        x += LIST_WIDTH + UIDef.INNER_RAND;
        int lastExtra = 5;
        // Eleven equal buttons plus eleven gaps fill the column, and the last button takes what
        // the integer division leaves plus five pixels. If DEF_TAB_HEIGHT were 285 and INNER_RAND
        // 5, obh is 225/12 = 18, ubh is 280 - 11*23 = 27 and the last button is 32 high, so 253 +
        // 32 ends exactly at 285.
        int obh = ((DEF_TAB_HEIGHT - lastExtra - 11 * UIDef.INNER_RAND) / ANZ_BUTS);
        int ubh = DEF_TAB_HEIGHT - lastExtra - 11 * (obh + UIDef.INNER_RAND);

        ivNewGroupButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivSwitchGroupButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivDeleteGroupButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivNewCritButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivEditCritButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivDeleteCritButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivSwitchCritButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivClearDefButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivSaveDefButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivLoadDefButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivDeletedDefButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivAssistant.ivButton.setBounds(x, y, BUT_WIDTH, ubh + lastExtra);
        y += ubh;
        x += BUT_WIDTH + UIDef.INNER_RAND;

        y = UIDef.RAND;

        // The tree panel takes the width left after the settings list, the button column and two
        // gaps.
        int detw = iw - BUT_WIDTH - UIDef.INNER_RAND - LIST_WIDTH - UIDef.INNER_RAND;
        ivTreePanel.setBounds(x, y, detw, DEF_TAB_HEIGHT);
        x += detw + UIDef.INNER_RAND;

        x = UIDef.RAND;
        // ivDocPanel spans the full inner width below the top row and takes all the remaining
        // height.
        y = UIDef.RAND + DEF_TAB_HEIGHT + UIDef.INNER_RAND;
        int uh = ih - DEF_TAB_HEIGHT - UIDef.INNER_RAND;
        ivDocPanel.setBounds(x, y, iw, uh);
    }
}
