/*
 * Builds the client's main window as a left-side tab pane whose tabs depend on the user's role,
 * tested by a chain of MausoleumClient checks, and reports progress through
 * MausoleumClient.setSubMessage as each part is created. Each object table is created by
 * addStandard (or addMail), filled at once, and registered in MAIN_TABLES so that other code can
 * reach it. A change listener on the main pane follows the selection down nested tab panes and
 * points the Inspector at the visible table, and RoomAction notifies the frame so it can refresh
 * its title. clearCompletely first mutes that listener, then disposes the tables recursively and
 * removes the tabs.
 */
package mausoleum.tables;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.definitionlists.ListDefinitionPane;
import mausoleum.gui.RequesterPane;
import mausoleum.gui.VerticalText;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.main.MausoleumClient;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.models.MTBuilding;
import mausoleum.tables.models.MTExperiment;
import mausoleum.tables.models.MTLicense;
import mausoleum.tables.models.MTLine;
import mausoleum.tables.models.MTLocus;
import mausoleum.tables.models.MTMailReceived;
import mausoleum.tables.models.MTMailSent;
import mausoleum.tables.models.MTOwnerGroup;
import mausoleum.tables.models.MTRack;
import mausoleum.tables.models.MTRoom;
import mausoleum.tables.models.MTStrain;
import mausoleum.tables.models.MTUser;
import mausoleum.tables.models.MTUserGroup;
import mausoleum.ui.UIDef;
import mausoleum.util.InstallationType;

/**
 * Main frame holding the object tables, arranged by the role of the user.
 */
public class TableFrameBasicObjects extends MausoleumTableFrame implements RoomStatusListener {

    /**
     * For serialization
     */
    private static final long serialVersionUID = -281349878574068106L;
    
    /**
     * Tabs sit on the left and each tab's content is wrapped in a TFBOMainPanel. The pane's
     * getSelectedComponent returns the wrapped component, so switchInspector and
     * getActiveTableForInspector see tables and nested panes directly.
     */
    private final JTabbedPane ivTabbedPane = new TFBOMainTabbedPane();
    
    /**
     * Created only when the user has VIEW_DEFINITION_LISTS in a branch that offers it, and
     * otherwise stays null. updateDefinitionlists checks for null before using it.
     */
    private ListDefinitionPane ivListDefinitionPane = null;
    
    /**
     * Gate for the selection listener. clearCompletely clears it so that tab removals during
     * teardown do not send the Inspector to tables that are being disposed.
     */
    private boolean ivReact = true;
    
    /**
     * Constructor
     */
    public TableFrameBasicObjects() {
        super(null);
        // The content pane uses a BorderLayout, so the tab pane placed in "Center" fills the whole
        // window.
        setContentPane(new RequesterPane(new BorderLayout()));
        getContentPane().add("Center", ivTabbedPane);
        
        ivTabbedPane.setOpaque(false);
        // With SCROLL_TAB_LAYOUT the tabs stay in a single run with scroll arrows instead of
        // wrapping into several runs.
        ivTabbedPane.setTabLayoutPolicy(
            JTabbedPane.SCROLL_TAB_LAYOUT);
        
        // Each progress message passes step++ and so shows the count before the increment. For
        // example, the first message reports 0 of maxStep and the next reports 1.
        int step = 0;
        int maxStep = 0;        
        
        // The role checks run in order and only the first match builds tabs. If no role matches,
        // the frame gets no tabs and only the listener, the room registration and the title are
        // set up.
        if (MausoleumClient.isRegular()) {
            // maxStep is the total shown with every progress message in this branch.
            maxStep = 14;            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("MICE"));
            ivTabbedPane.addTab(Babel.get("MICE"), 
                TableFrameMouse.createMainTabbedPane());

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("CAGES"));
            ivTabbedPane.addTab(Babel.get("CAGES"), 
                TableFrameCage.createMainTabbedPane());
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("TASKS"));
            // init must run before TABBED_PANE is read, because the tab shows that shared static
            // pane. switchInspector and getActiveTableForInspector also recognise it by identity.
            TableFrameTasks.init();
            ivTabbedPane.addTab(Babel.get("TASKS"), TableFrameTasks.TABBED_PANE);
            
            // Collects the object-type tables. It is added as the GENERALS tab only after all its
            // sub-tabs are in place.
            final MausoleumTableTabbedPane basics = new MausoleumTableTabbedPane();            
            basics.setOpaque(false);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("STRAINS"));
            // addStandard creates and fills the table, registers it in MAIN_TABLES, and adds it to
            // basics under the translated title.
            addStandard("STRAINS", new MTStrain(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LOCI"));
            addStandard("LOCI", new MTLocus(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LINES"));
            addStandard("LINES", new MTLine(), basics);            
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("EXPERIMENTS"));
            addStandard("EXPERIMENTS", new MTExperiment(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("ROOMS"));
            addStandard("ROOMS", new MTRoom(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("USERS"));
            addStandard("USERS", new MTUser(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("OWNER_GROUPS"));
            addStandard("OWNER_GROUPS", new MTOwnerGroup(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LICENSES"));
            addStandard("LICENSES", new MTLicense(), basics);
            
            // Without the privilege, neither the pane nor its progress step is created, so the
            // later messages carry numbers one lower.
            if (Privileges.hasPrivilege("VIEW_DEFINITION_LISTS")) {
                MausoleumClient.setSubMessage(step++, maxStep, Babel.get("DEFINITION_LISTS"));
                ivListDefinitionPane = new ListDefinitionPane();
                // JTabbedPane.add(String, Component) adds the pane as a tab with that title.
                basics.add(Babel.get("DEFINITION_LISTS"), ivListDefinitionPane);
            }
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("MAIL"));
            // addMail puts the MAIL tab on the main pane, not into basics, and only for a real
            // user. MAIL therefore appears above GENERALS.
            addMail();
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("GENERALS"));
            ivTabbedPane.addTab(Babel.get("GENERALS"), basics);
        }  else if (MausoleumClient.isHeadOfService()) {
            maxStep = 12;
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("TASKS"));
            TableFrameTasks.init();
            ivTabbedPane.addTab(Babel.get("TASKS"), TableFrameTasks.TABBED_PANE);

            final MausoleumTableTabbedPane basics = new MausoleumTableTabbedPane();            
            basics.setOpaque(false);

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("RACKS"));
            addStandard("RACKS", new MTRack(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("ROOMS"));
            addStandard("ROOMS", new MTRoom(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("BUILDINGS"));
            addStandard("BUILDINGS", new MTBuilding(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("GROUPS"));
            addStandard("GROUPS", new MTUserGroup(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("USERS"));
            addStandard("USERS", new MTUser(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("STRAINS"));
            addStandard("STRAINS", new MTStrain(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LOCI"));
            addStandard("LOCI", new MTLocus(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LINES"));
            addStandard("LINES", new MTLine(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LICENSES"));
            addStandard("LICENSES", new MTLicense(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("EXPERIMENTS"));
            addStandard("EXPERIMENTS", new MTExperiment(), basics);
            
            // If the user is a real user, the mail tab lands on the main pane between TASKS and
            // GENERALS.
            addMail();
            
            if (Privileges.hasPrivilege("VIEW_DEFINITION_LISTS")) {
                MausoleumClient.setSubMessage(step++, maxStep, Babel.get("DEFINITION_LISTS"));
                ivListDefinitionPane = new ListDefinitionPane();
                basics.add(Babel.get("DEFINITION_LISTS"), ivListDefinitionPane);
            }
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("GENERALS"));
            ivTabbedPane.addTab(Babel.get("GENERALS"), basics);
        } else if (MausoleumClient.isServiceCaretaker()) {
            maxStep = 8;            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("TASKS"));
            TableFrameTasks.init();
            ivTabbedPane.addTab(Babel.get("TASKS"), TableFrameTasks.TABBED_PANE);

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("MICE"));
            ivTabbedPane.addTab(Babel.get("MICE"), 
                TableFrameMouse.createMainTabbedPane());

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("CAGES"));
            ivTabbedPane.addTab(Babel.get("CAGES"), 
                TableFrameCage.createMainTabbedPane());
            
            addMail();
            
            final MausoleumTableTabbedPane basics = new MausoleumTableTabbedPane();
            basics.setOpaque(false);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("STRAINS"));
            // addStandardWithGroupFilter puts a group combo above the table. The combo's
            // constructor applies the first group as the filter right away.
            addStandardWithGroupFilter("STRAINS", new MTStrain(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LOCI"));
            addStandardWithGroupFilter("LOCI", new MTLocus(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LINES"));
            addStandardWithGroupFilter("LINES", new MTLine(), basics);

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("USERS"));
            // The users table gets no group combo, unlike the three tables above it.
            addStandard("USERS", new MTUser(), basics);            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("GENERALS"));
            ivTabbedPane.addTab(Babel.get("GENERALS"), basics);        
        } else if (MausoleumClient.isHeadOfTGService()) {
            maxStep = 14;            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("MICE"));
            ivTabbedPane.addTab(Babel.get("MICE"), 
                TableFrameMouse.createMainTabbedPane());

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("CAGES"));
            ivTabbedPane.addTab(Babel.get("CAGES"), 
                TableFrameCage.createMainTabbedPane());

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("TASKS"));
            TableFrameTasks.init();
            ivTabbedPane.addTab(Babel.get("TASKS"), TableFrameTasks.TABBED_PANE);
            
            final MausoleumTableTabbedPane basics = new MausoleumTableTabbedPane();            
            basics.setOpaque(false);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("STRAINS"));
            addStandard("STRAINS", new MTStrain(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LOCI"));
            addStandard("LOCI", new MTLocus(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LINES"));
            addStandard("LINES", new MTLine(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("EXPERIMENTS"));
            addStandard("EXPERIMENTS", new MTExperiment(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("ROOMS"));
            addStandard("ROOMS", new MTRoom(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("USERS"));
            addStandard("USERS", new MTUser(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("OWNER_GROUPS"));
            addStandard("OWNER_GROUPS", new MTOwnerGroup(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LICENSES"));
            addStandard("LICENSES", new MTLicense(), basics);
            
            if (Privileges.hasPrivilege("VIEW_DEFINITION_LISTS")) {
                MausoleumClient.setSubMessage(step++, maxStep, Babel.get("DEFINITION_LISTS"));
                ivListDefinitionPane = new ListDefinitionPane();
                basics.add(Babel.get("DEFINITION_LISTS"), ivListDefinitionPane);
            }            
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("MAIL"));
            addMail();
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("GENERALS"));
            ivTabbedPane.addTab(Babel.get("GENERALS"), basics);            
        } else if (MausoleumClient.isTGServiceCaretaker()) {
            // TG service caretaker also repeats the regular layout, including the privilege check
            // for definition lists.
            maxStep = 14;            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("MICE"));
            ivTabbedPane.addTab(Babel.get("MICE"), 
                TableFrameMouse.createMainTabbedPane());

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("CAGES"));
            ivTabbedPane.addTab(Babel.get("CAGES"), 
                TableFrameCage.createMainTabbedPane());

            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("TASKS"));
            TableFrameTasks.init();
            ivTabbedPane.addTab(Babel.get("TASKS"), TableFrameTasks.TABBED_PANE);
            
            final MausoleumTableTabbedPane basics = new MausoleumTableTabbedPane();            
            basics.setOpaque(false);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("STRAINS"));
            addStandard("STRAINS", new MTStrain(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LOCI"));
            addStandard("LOCI", new MTLocus(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LINES"));
            addStandard("LINES", new MTLine(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("EXPERIMENTS"));
            addStandard("EXPERIMENTS", new MTExperiment(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("ROOMS"));
            addStandard("ROOMS", new MTRoom(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("USERS"));
            addStandard("USERS", new MTUser(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("OWNER_GROUPS"));
            addStandard("OWNER_GROUPS", new MTOwnerGroup(), basics);
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("LICENSES"));
            addStandard("LICENSES", new MTLicense(), basics);
            
            if (Privileges.hasPrivilege("VIEW_DEFINITION_LISTS")) {
                MausoleumClient.setSubMessage(step++, maxStep, Babel.get("DEFINITION_LISTS"));
                ivListDefinitionPane = new ListDefinitionPane();
                basics.add(Babel.get("DEFINITION_LISTS"), ivListDefinitionPane);
            }            
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("MAIL"));
            addMail();
            
            MausoleumClient.setSubMessage(step++, maxStep, Babel.get("GENERALS"));
            ivTabbedPane.addTab(Babel.get("GENERALS"), basics);            
        }
        
        // The listener is attached only after all tabs exist. This keeps the selection change that
        // Swing fires when the first tab is added from reaching the Inspector during construction.
        ivTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                if (ivReact) {
                    switchInspector(ivTabbedPane);
                }
            }
        });
        // The frame registers as a room status listener, so roomStatusChanged rebuilds the title
        // whenever RoomAction reports a change.
        RoomAction.addListener(this);
        
        setAppropriateTitle();
    }
    
    /**
     * override because of mDispose-call in inner MausoleumTables
     */
    public void clearCompletely() {
        // The listener is muted first, because removing tabs changes the selection and would
        // otherwise call switchInspector.
        ivReact = false;
        setVisible(false);
        // The inner tables release their resources through mDispose before the window itself is
        // disposed.
        clearTabbedPaneCompletely(ivTabbedPane);        
        dispose();
    }
    
    /**
     * recursivly clears mtables in a tabbedpane including subpanes
     * @param pane the pane to clear
     */
    private void clearTabbedPaneCompletely(JTabbedPane pane) {
        // An empty pane returns at once. This also ends the recursion for nested panes that have
        // no tabs.
        if (pane.getTabCount() == 0) {
            return;
        }
        
        // Each child is checked in turn. Tables get mDispose, nested tab panes are cleared
        // recursively, and any other component is left untouched before the tabs are removed.
        Component[] arr = pane.getComponents();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] instanceof MausoleumTable) {
                MausoleumTable mt = (MausoleumTable)arr[i];
                mt.mDispose();
            } else if (arr[i] instanceof JTabbedPane) {
                clearTabbedPaneCompletely((JTabbedPane)arr[i]);
            }
        }
        // Tabs are removed from index 0 until none remain, since each removal shifts the remaining
        // tabs down by one.
        while (pane.getTabCount() > 0) {
            pane.remove(0);
        }
    }

    /**
     * Asks the definition list pane to reload its selected type list. This does nothing when the
     * pane was never created.
     */
    public void updateDefinitionlists() {
        if (ivListDefinitionPane != null) {
            ivListDefinitionPane.typeListSelected();
        }
    }
    
    /**
     * RoomStatusListener callback. It only rebuilds the title, which includes
     * RoomAction.cvRoomStatus.
     */
    public void roomStatusChanged() {
        setAppropriateTitle();
    }
    
    public void setAppropriateTitle() {
        // Joins the program name, a fixed version text, the user name in angle brackets and the
        // current room status, each separated by a space.
        StringBuilder msb = new StringBuilder();
        msb.append(InstallationType.getCapitalProgramName()).append(" ");        
        msb.append("6.9.8 \u03b23");
        msb.append(" <").append(UserManager.getNameOfUser()).append(">");
        msb.append(" ").append(RoomAction.cvRoomStatus).append(" ");
        
        setTitle(msb.toString());
    }

    /**
     * visits all tables in a pane and tries to adapt the inspector to it
     * @param pan the pane to deal with
     */    
    private static void switchInspector(JTabbedPane pan) {
        // On the main pane this returns the unwrapped inner component. On nested panes it returns
        // the plain selected tab.
        Component c = pan.getSelectedComponent();
        if (c instanceof MausoleumTable) {
            MausoleumTable mt = (MausoleumTable)c;
            Inspector.adjustToTable(mt);
        } else if (c == TableFrameTasks.TABBED_PANE) {
            TableFrameTasks.manageInspectorAdaption();
        } else if (c instanceof JTabbedPane) {
            // Recurses down the selected tabs to any depth. It stops at a table, at the tasks
            // pane, or at any other component, where nothing happens.
            switchInspector((JTabbedPane)c);
        }    
    }
    
    /**
     * adds received and sent mails 
     */
    private void addMail() {
        // For a user who is not a real user, no mail tab is added and MAIN_TABLES gets no mail
        // entry.
        if (UserManager.isRealUser()) {
            final MausoleumTableTabbedPane mailPane = new MausoleumTableTabbedPane();
            
            final MausoleumTable inBox = new MausoleumTable(new MTMailReceived(), false);        
            final MausoleumTable outBox = new MausoleumTable(new MTMailSent(), false);
            
            // Both boxes are filled at once, like the tables made by addStandard.
            inBox.ivModel.fillMainTable();
            outBox.ivModel.fillMainTable();
            
            mailPane.addTab(Babel.get("INBOX"), inBox);
            mailPane.addTab(Babel.get("OUTBOX"), outBox);
            
            // Only the inbox is registered, under key 11. The outbox is reachable only through its
            // tab.
            MAIN_TABLES.put(new Integer(11), inBox);
            ivTabbedPane.addTab(Babel.get("MAIL"), mailPane);
        }
    }
    
    /**
     * adds a standard table (using {@code addStandard}) but with a field for filter by group     
     * @param title     the title (tab)
     * @param mtm       the respective {@code MausoleumTableModel}
     * @param target    the target {@code JTabbedPane}
     * @return          the created {@code MausoleumTable}
     */
    private MausoleumTable addStandardWithGroupFilter(
        String title, 
        MausoleumTableModel mtm, 
        JTabbedPane target) {
        // Going through addStandard means the filtered table is filled, registered and tabbed
        // exactly like the others. The combo is then placed in the table's "North" position.
        MausoleumTable table = addStandard(title, mtm, target);
        table.add("North", new TFBOGroupCombo(mtm));
        return table;
    }
        
    /**
     * adds a standard table
     * @param title     the title (tab)
     * @param mtm       the respective {@code MausoleumTableModel}
     * @param target    the target {@code JTabbedPane}
     * @return          the created {@code MausoleumTable}
     */
    private MausoleumTable addStandard(
        String title, 
        MausoleumTableModel mtm, 
        JTabbedPane target) {
        // The table is filled before it is registered or shown, so it already has rows when it
        // first appears.
        MausoleumTable table = new MausoleumTable(mtm, false);
        table.ivModel.fillMainTable();
        try {
            // The table is registered under the object type its model serves (owner groups: 20).
            // If that throws, the table is still added as a tab but is not put into MAIN_TABLES.
            MAIN_TABLES.put(new Integer(mtm.getObjectType()), table);
        } catch (Exception e) {
        }
        // The tab title is the Babel translation of the key passed in.
        target.add(Babel.get(title), table);
        return table;
    }
    
    /**
     * Hands the window to WindowUtils to store its current bounds.
     */
    public void rememberBounds() {
        WindowUtils.rememberBounds(this);
    }
    
    /**
     * Looks only one level into a nested pane, unlike switchInspector. It returns null when
     * nothing is selected or when the selection is not a table, such as the definition list pane.
     */
    public MausoleumTable getActiveTableForInspector() {
        Component c = ivTabbedPane.getSelectedComponent();
        if (c != null) {
            if (c instanceof MausoleumTable) {
                return (MausoleumTable)c;
            } else if (c == TableFrameTasks.TABBED_PANE) {
                // For the tasks pane, the table comes from
                // TableFrameTasks.manageInspectorAdaption.
                return TableFrameTasks.manageInspectorAdaption();
            } else if (c instanceof JTabbedPane) {
                JTabbedPane tp = (JTabbedPane)c;
                Component sc = tp.getSelectedComponent();
                if (sc instanceof MausoleumTable) {
                    return (MausoleumTable)sc;
                }
            }
        }
        return null;
    }
    
    public Dimension getDefaultSize() {
        // The 600 by 400 default is scaled through UIDef.
        return new Dimension(UIDef.getScaled(600), UIDef.getScaled(400));
    }
    
    /**
     * Double clicks are ignored in this frame.
     */
    public void processDoubleClick() {
    }
    
    public static class TFBOMainTabbedPane extends JTabbedPane {
        /**
         * For serialization
         */
        private static final long serialVersionUID = 11234L;
        public TFBOMainTabbedPane() {
            // LEFT places the tab strip along the left edge of the pane.
            super(JTabbedPane.LEFT);
        }
        /**
         * The tab gets no text title. Its label is drawn as a VerticalText icon of
         * Babel.get(title), and the content is wrapped so getSelectedComponent can unwrap it.
         */
        public void addTab(String title, Component table) {
            super.addTab(null, VerticalText.getIcon(Babel.get(title)),
                new TFBOMainPanel(table));
        }
        /**
         * The cast relies on every tab having been added through the addTab above. When no tab is
         * selected the result is null.
         */
        public Component getSelectedComponent() {
            TFBOMainPanel mp = (TFBOMainPanel)super.getSelectedComponent();
            return mp != null ? mp.ivInnerComponent : null;
        }
    }
    
    public static class TFBOMainPanel extends RequesterPane {
        /**
         * For serialization
         */
        private static final long serialVersionUID = 11234L;        
        /**
         * Keeps the wrapped component so the tab pane can return it without searching the layout.
         */
        public final Component ivInnerComponent;
        public TFBOMainPanel(Component innerComp) {
            super(new BorderLayout());
            add("Center", innerComp);
            ivInnerComponent = innerComp;
        }
    }
    
    /**
     * Combo of group names from UserManager.getGroupNamesWithoutService that sets the group filter
     * on a table model.
     */
    public static class TFBOGroupCombo extends JComboBox {
        /**
         * For serialization
         */
        private static final long serialVersionUID = 1123235L;
        final MausoleumTableModel ivModel;
        public TFBOGroupCombo(MausoleumTableModel mtm) {
            super(UserManager.getGroupNamesWithoutService());
            setFont(FontManager.getFont("SSB13"));
                        
            ivModel = mtm;
            // The first entry is applied at construction, so the table starts out filtered by it
            // before the user makes any choice.
            ivModel.setGroupFilter((String)getModel().getElementAt(0));
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Every selection in the combo re-applies the filter with the selected group
                    // name.
                    ivModel.setGroupFilter((String)getSelectedItem());
                }
            });
        }
    }
}
