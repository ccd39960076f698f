/*
 * Abstract base for the professional-search panels: the constructor builds a list of stored search
 * definitions, the criterion and definition buttons, and a result area, and routes each button to
 * abstract hooks that a subclass implements. Stored definitions are read, saved and deleted
 * through ProSearchSettings under the key returned by getSettingsMode(). The panel is its own
 * LayoutManager and list cell renderer, so a subclass must supply layoutContainer. Searches run
 * through the shared SearchAssistant, whose button sends STOP, SEARCH or CLEAR to actionPerformed.
 * The SearchResponder callbacks flip ivButtonsActive and then call checkButtons.
 */
package mausoleum.search.profisearch.panels;

import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.search.SearchAssistant;
import mausoleum.search.SearchResponder;
import mausoleum.search.extendedsearch.XSLineDatabase;
import mausoleum.search.profisearch.basic.SDGrouper;
import mausoleum.search.profisearch.basic.SDNode;
import mausoleum.search.profisearch.searcher.ProfiSearchObject;
import mausoleum.ui.UIDef;
import mausoleum.util.GeneralSetting;

/**
 * Basisklasse fuer die ProSearchPanels.
 */

public abstract class ProSearchPanel extends RequesterPane 
        implements ActionListener, LayoutManager, ListCellRenderer, SearchResponder
{
    private static final long serialVersionUID = 1513;
    
    /**
     * Width of the button column; subclasses use it in layoutContainer.
     */
    public static final int BUT_WIDTH   = UIDef.getScaled(180);
    
    /**
     * Einstellungen-Breite
     */
    public static final int LIST_WIDTH  = UIDef.getScaled(160);
    
    /* Farbdefinitionen fuer Spezialelemente */
    
    public static final Color COL_GROUP = new Color(250, 220, 220);
    
    /**
     * Like the other colours here, it is public, so other classes can use it.
     */
    public static final Color COL_CRIT = new Color(220, 250, 220);
    
    public static final Color COL_DEF = new Color(220, 220, 250);
    
    /**
     * Light background colour; this class does not use it itself.
     */
    public static final Color COL_SEARCH = new Color(240, 240, 220);
    
    /**
     * Assistent-Controller
     */
    public final SearchAssistant       ivAssistant;
    
    /**
     * Modus-Combo
     */
    public JComboBox                   ivSearchModeCombo = new JComboBox(XSLineDatabase.getModeComboArray());
    
    /**
     * Panel fuer die Anzeige jeweils 
     * letzten Suchresultats
     */
    public JPanel                          ivDocPanel        = new JPanel(new BorderLayout());
    
    /**
     * Liste mit den Einstellungen.
     */
    public JList                        ivSettingsList    = new JList();
    
    /**
     * Panel fuer die Anzeige der Einstellungen.
     */
    public JScrollPane                  ivSettingsPane    = new JScrollPane(ivSettingsList);
    
    /**
     * Einstellungenpanel. Definiert u.a. Border
     */
    public JPanel                       ivSettingsPanel   = new JPanel(new BorderLayout());
    
    /* Alle Buttons fuer Bedienung. Zumeist selbsterklaerende Namen! */
    
    public MGButton                        ivNewCritButton     = new MGButton(Babel.get("FST_NEW_CRIT"));
    
    public MGButton                        ivEditCritButton    = new MGButton(Babel.get("FST_EDIT_CRIT"));
    
    public MGButton                        ivDeleteCritButton  = new MGButton(Babel.get("FST_DELETE_CRIT"));
    
    public MGButton                        ivClearDefButton    = new MGButton(Babel.get("FST_CLEAR_DEF"));
    
    public MGButton                        ivSaveDefButton     = new MGButton(Babel.get("FST_SAVE_DEF"));
    
    public MGButton                        ivLoadDefButton     = new MGButton(Babel.get("FST_LOAD_DEF"));
    
    public MGButton                        ivDeletedDefButton  = new MGButton(Babel.get("FST_DELETE_DEF"));
    
    /**
     * Label fuer die die Anzeige der Suchdefinitionen.
     */
    private JLabel     ivListLabel     = new JLabel();
    
    /**
     * Beeinflusst die Buttons-Verfuegbarkeit.
     * Deaktivieren, solange eine Suche laeuft.
     */
    protected boolean           ivButtonsActive = true;
    
    /**
     * Initialisiert das Panel und baut es auf.
     */
    
    public ProSearchPanel ()
    {
        super(null);
        
        // Installs this object as the layout manager, so component bounds come only from the
        // subclass's layoutContainer. The add and remove layout callbacks below do nothing.
        super.setLayout(this);
        
        // Created before any button is added, because ivAssistant.ivButton and its changing panel
        // are placed into this panel further down.
        ivAssistant = new SearchAssistant(this);
        
        /* Name-Label zunaechst: */
        
        ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
        
        /* Liste jetzt: */
        
        ivSettingsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ivSettingsList.setCellRenderer(this);
        // getSettingsMode() runs here, inside the base constructor and before any subclass field
        // initialisers, so implementations must not depend on subclass instance state.
        ivSettingsList.setListData(ProSearchSettings.getSettings(getSettingsMode()));
        // Load and Delete-definition are enabled only while a list row is selected. Both start
        // disabled further down.
        ivSettingsList.addListSelectionListener(new ListSelectionListener()
        {
            /**
             * Handler fuer Auswahl in der Modell-Liste.
             */
            
            public void valueChanged(ListSelectionEvent event)
            {
                // getSelectedIndex() returns -1 when nothing is selected.
                boolean sel = ivSettingsList.getSelectedIndex() != -1;
                ivDeletedDefButton.setEnabled(sel);
                ivLoadDefButton.setEnabled(sel);
            }
        });
        
        ivSettingsList.addMouseListener(new MouseAdapter()
        {
            /**
             * Handler fuer Doppelklick in der Modell-Liste
             */
            
            public void mouseClicked(MouseEvent e)
            {
                // A double-click loads only when the Load button is enabled, which means a row is
                // selected. Like the button, it clears the last result before loading.
                if ((e.getClickCount() == 2) && (ivLoadDefButton != null) && 
                    ivLoadDefButton.isEnabled())
                {
                    ivAssistant.clearIt();
                    loadDefinition();
                }
            }
        });
        
        /* Optischen Schmuck anwenden: */
        
        ivSettingsPanel.setOpaque(false);
        
        ivSettingsPanel.add(BorderLayout.CENTER, ivSettingsPane);
        // The title is given as a key, the same way the button labels above are taken from Babel.
        ivSettingsPanel.setBorder(UIDef.getTitleBorder("FST_STORED_DEFINITIONS"));
        add(ivSettingsPanel);
        
        /* Alle bisherigen Buttons: */
        
        ivNewCritButton.setImage("yellowButton");
        ivEditCritButton.setImage("yellowButton");
        ivDeleteCritButton.setImage("yellowButton");
        // The definition-level buttons get the blue image, while the three criterion buttons above
        // get the yellow one.
        ivClearDefButton.setImage("blueButton");
        ivSaveDefButton.setImage("blueButton");
        ivLoadDefButton.setImage("blueButton");
        ivDeletedDefButton.setImage("blueButton");
        
        /* Das Ganze mit Benachrichtigung versehen: */
        
        ivAssistant.ivButton.addActionListener(this);
        
        // The criterion buttons only forward to the abstract hooks. ivClearDefButton gets its
        // listener and is added to the panel by the subclass.
        ivNewCritButton.addActionListener(new ActionListener()
        {
            /**
             * Handler fuer Druck auf 'Neu'-Button
             */
            
            public void actionPerformed(ActionEvent event)
            {
                newCrit();
            }
        });
        add(ivNewCritButton);
        
        ivEditCritButton.addActionListener(new ActionListener()
        {
            /**
             * Handler fuer Druck auf 'Aendern'-Button
             */
            
            public void actionPerformed(ActionEvent event)
            {
                editCrit();
            }
        });
        add(ivEditCritButton);
        
        ivDeleteCritButton.addActionListener(new ActionListener()
        {
            /**
             * Handler fuer Druck auf 'Loeschen'-Button
             */
            
            public void actionPerformed(ActionEvent event)
            {
                deleteCrit();
            }
        });
        add(ivDeleteCritButton);
        
        ivSaveDefButton.addActionListener(new ActionListener()
        {
            /**
             * Handler fuer Druck auf 'Speichern'-Button
             */
            
            public void actionPerformed(ActionEvent event)
            {
                // Saves the tree from getTopNode() and refreshes the list.
                saveIt();
            }
        });
        add(ivSaveDefButton);
        
        // Stays disabled until the list selection listener enables it.
        ivLoadDefButton.setEnabled(false);
        ivLoadDefButton.addActionListener(new ActionListener()
        {
            /**
             * Handler fuer Druck auf 'Laden'-Button
             */
            
            public void actionPerformed(ActionEvent event)
            {
                // Clears the previous search result so it is not shown next to the newly loaded
                // definition.
                ivAssistant.clearIt();
                loadDefinition();
            }
        });
        add(ivLoadDefButton);
        
        ivDeletedDefButton.setEnabled(false);
        ivDeletedDefButton.addActionListener(new ActionListener()
        {
            /**
             * Handler fuer Druck auf 'Entfernen'-Button
             */
            
            public void actionPerformed(ActionEvent event)
            {
                removeIt();
            }
        });
        add(ivDeletedDefButton);
        
        // This button's action commands reach actionPerformed through the listener registered on
        // it above.
        add(ivAssistant.ivButton);
        
        /* Ergebnisansichtsfenster */
        
        ivDocPanel.add(BorderLayout.CENTER, ivAssistant.getChangingPanel());
        ivDocPanel.setOpaque(false);
        ivDocPanel.setBorder(UIDef.getTitleBorder("FST_LAST_SEARCH_RESULT"));
        // The result area holds whatever panel the assistant supplies.
        add(ivDocPanel);
    }
    
    /**
     * Liefert den Wurzelknoten der aktuellen Suchdefinition.
     * 
     * @return Top-Node des Suchmodells
     */
    
    public abstract SDGrouper getTopNode();
    
    /**
     * Reaktion auf neu hinzuzufuegendes Kriterium.
     */
    
    public abstract void newCrit();
    
    /**
     * Reaktion auf ein Aendern-Kommando.
     */
    
    public abstract void editCrit();
    
    /**
     * Reaktion auf ein Loeschen-Kommando.
     */
    
    public abstract void deleteCrit();
    
    /**
     * Aktivieren/Deaktivieren der Buttons je nach Zustand.
     */
    
    public abstract void checkButtons();
    
    /**
     * Laedt die in der Liste ausgewaehlte Suchdefinition.
     */
    
    public abstract void loadDefinition();
    
    /**
     * Einstellungsidentifikator zurueckgeben.
     * 
     * @return Zum entsprechenden Modus passender Identifikator
     */
    
    public abstract String getSettingsMode();
    
    /**
     * Entfernen der laut Liste ausgewaehlten
     * Suchdefinition.
     */
    
    public void removeIt()
    {
        // Null when no row is selected, and then nothing is deleted.
        GeneralSetting ss = (GeneralSetting) ivSettingsList.getSelectedValue();
        if (ss != null)
        {
            ProSearchSettings.deleteSetting(getSettingsMode(), ss);    
            // The list is reloaded from ProSearchSettings instead of having the row removed, so it
            // shows exactly what the store now holds.
            ivSettingsList.setListData(ProSearchSettings.getSettings(getSettingsMode()));
            ivSettingsList.repaint();
        }
    }
    
    /**
     * Speichern der aktuellen Einstellungen.
     */
    
    public void saveIt()
    {
        // A subclass may return null, for example when its AND/OR combo is in no valid state; then
        // nothing is saved.
        SDNode topNode = getTopNode();
        if (topNode != null)
        {
            // The whole definition is stored as the XML of the top node, built from getXML(0),
            // together with the owning frame.
            ProSearchSettings.saveAktSetting(getSettingsMode(), 
                    WindowUtils.getJFrame(this), topNode.getXML(0));
            ivSettingsList.setListData(ProSearchSettings.getSettings(getSettingsMode()));
            ivSettingsList.repaint();
        }
    }
    
    /**
     * Implementierung von ActionListener: Antwort auf 
     * Buttonbefehle
     */
    
    public void actionPerformed(ActionEvent e)
    {
        // The command comes from the assistant's shared button; its text decides whether this is a
        // stop, a search or a clear.
        String comm = e.getActionCommand();
        if (comm.equals("STOP"))
        {
            ivAssistant.stopIt();
        } 
        else if (comm.equals("SEARCH"))
        {
            ProfiSearchObject pso = new ProfiSearchObject();
            // The search runs for the user's first group.
            pso.ivGroup = UserManager.getFirstGroup();
            SDGrouper topNode = getTopNode();
            // The search mode is copied from the top node before wantsOnlyActualObjects() is
            // asked, since that check is made on the filled object.
            pso.ivMode = topNode.ivMode;
            if (pso.wantsOnlyActualObjects())
            {
                // In this branch the live node tree is passed. Otherwise only its XML
                // serialisation is sent.
                pso.ivRoot = topNode;
            } 
            else
            {
                pso.ivXML = topNode.getXML(0);
            }
            
            ivAssistant.performSearch(pso);
        } 
        else if (comm.equals("CLEAR"))
        {
            ivAssistant.clearIt();
        }
    }
    
    /**
     * Rendert die gespeicherten Suchdefinitionen in der Liste.
     */
    
    public Component getListCellRendererComponent(JList list, Object value, int row, boolean isSelected,
            boolean hasFocus)
    {
        // The font is fetched again for each cell. One shared label is reused for every row, which
        // works because JList paints one cell at a time.
        Font font = FontManager.getTableFont(true, true, 1.0d);
        GeneralSetting ss = (GeneralSetting) value;
        // The name is padded with one space on each side; for example "abc" becomes " abc ".
        ivListLabel.setText(new StringBuffer(" ").append(ss.ivName).append(" ").toString());
        ivListLabel.setFont(font);
        // The label is opaque only when its row is selected, so the SELECTED_BACKGROUND set in the
        // constructor shows only on the selected row.
        ivListLabel.setOpaque(isSelected);
        return ivListLabel;
    }
    
    // LayoutManager Interface
    
    public void addLayoutComponent(String name, Component comp)
    {
    }
    
    /**
     * Components are not tracked, because layoutContainer places the known fields directly.
     */
    public void removeLayoutComponent(Component comp)
    {
    }
    
    public Dimension preferredLayoutSize(Container parent)
    {
        // The preferred and minimum sizes are both the fixed UIDef.MINI_DIM, so the container
        // around this panel decides the real size.
        return UIDef.MINI_DIM;
    }
    
    public Dimension minimumLayoutSize(Container parent)
    {
        return UIDef.MINI_DIM;
    }
    
    /* Shared API fuer SearchResponder: */
    
    /**
     * @see mausoleum.search.SearchResponder#searchWillStart()
     */
    
    @Override
    public void searchWillStart()
    {
        // Locks editing while a search runs; checkButtons reads this flag.
        ivButtonsActive = false;
        checkButtons();
    }
	
    @Override
    public void searchWasStopped()
    {
        // ivButtonsActive stays false here, and it stays false after searchWasFinished as well.
        // Only tableWasCleared sets it back to true.
        checkButtons();
    }
	
    @Override
    public void searchWasFinished()
    {
        checkButtons();
    }
	
    @Override
    public void tableWasCleared()
    {
        // Clearing the result table is what unlocks the buttons again.
        ivButtonsActive = true;
        checkButtons();
    }
}
