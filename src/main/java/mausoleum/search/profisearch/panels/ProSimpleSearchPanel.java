/*
 * A concrete panel that edits a flat list of SDSearcher criteria in a ProSimpleSearchTable and
 * combines them under one AND or OR SDGrouper. New, edit and delete each hand a changed copy of
 * the table's vector to setObjects and then call checkButtons. That method recomputes every
 * control's enabled state and the AND/OR combo model from the table and ivButtonsActive.
 * getTopNode turns the table and both combos into a grouper for saving or searching, and
 * loadDefinition does the reverse from a stored XML payload. layoutContainer places a fixed-height
 * top row (stored list, button column, definition panel) above the result panel.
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
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.helper.WindowUtils;
import mausoleum.search.extendedsearch.XSLineDatabase;
import mausoleum.search.profisearch.basic.SDGrouper;
import mausoleum.search.profisearch.basic.SDNode;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.search.profisearch.display.SDSearcherEditDialog;
import mausoleum.ui.UIDef;
import mausoleum.util.GeneralSetting;

/**
 * Editor fuer einfache Abfragen. Verwendet eine Tabelle fuer die
 * Speicherung der Abfrageparameter
 */

public class ProSimpleSearchPanel extends ProSearchPanel implements ListCellRenderer
{
    private static final long serialVersionUID = 1482483348;

    /**
     * Height of the whole top row; the button column is divided to fit it exactly.
     */
    private static final int DEF_TAB_HEIGHT = UIDef.getScaled(210);

    /**
     * Number of buttons stacked in the middle column: seven panel buttons plus the assistant's
     * search button.
     */
    private static final int ANZ_BUTS = 8;
    
    /**
     * Und-/Oder-Verknuepfungen.
     */

    private static final String[] AND_OR = { Babel.get("FTS_ALL_AND"), Babel.get("FTS_ALL_OR") };

    /**
     * This empty model is shown while the AND/OR combo is disabled. Both models are static, so all
     * instances share them and their selection.
     */
    private static DefaultComboBoxModel LEER_COMBO = new DefaultComboBoxModel();

    private static DefaultComboBoxModel VOLL_COMBO = new DefaultComboBoxModel(AND_OR);

    /**
     * Indexes into AND_OR: 0 means all criteria must match, 1 means any may match.
     */
    private static final int AND_IND = 0;

    private static final int OR_IND  = 1;

    
    /**
     * Tabelle zum Halten der bisherigen Angaben.
     */
    
    private ProSimpleSearchTable ivDefTable = new ProSimpleSearchTable();
    
    /**
     * Scrollpane, um ihm die Suchdefinitionstabelle zu geben.
     */

    private JScrollPane          ivDefPane  = new JScrollPane(ivDefTable);

    /**
     * Definitionspanel, um die Eingabe der Kriterien und des Suchmodus zu
     * halten
     */

    private JPanel               ivDefPanel = new JPanel(new BorderLayout());

    /**
     * Combo fuer globale Verknuepfung der Einzelkriterien
     */

    private JComboBox            ivAndOrCombo = new JComboBox(LEER_COMBO);

    /**
     * Initialisiert das Panel und baut es auf.
     */

    public ProSimpleSearchPanel()
    {
        super();

        // Buttons are rechecked only when the selection has settled, which avoids doing it on each
        // intermediate event during a drag.
        ivDefTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                if (!event.getValueIsAdjusting())
                {
                    checkButtons();
                }
            }
        });

        ivDefTable.addMouseListener(new MouseAdapter()
        {
            /**
             * Handler fuer Doppelklick in der Definitionstabelle
             */

            public void mouseClicked(MouseEvent e)
            {
                // A double-click edits only when Edit is enabled, which means a row is selected
                // and no search is running.
                if ((e.getClickCount() == 2) && (ivEditCritButton != null)
                        && ivEditCritButton.isEnabled())
                {
                    editCrit();
                }
            }
        });

        // Details.
        
        ivDefPanel.add(BorderLayout.CENTER, ivDefPane);
        // Disabled until at least two fully defined criteria exist. While it is disabled,
        // getTopNode treats the definition as AND.
        ivAndOrCombo.setEnabled(false);
        ivDefPanel.add(BorderLayout.SOUTH, ivAndOrCombo);
        ivDefPanel.add(BorderLayout.NORTH, ivSearchModeCombo);
        ivDefPanel.setOpaque(false);
        ivDefPanel.setBorder(UIDef.getTitleBorder("FST_ACT_DEFINITION"));
        add(ivDefPanel);

        // Weitere Buttons
        
        ivClearDefButton.addActionListener(new ActionListener()
        {
            /*
             * Loescht die gesamte Definition
             */
            
            public void actionPerformed(ActionEvent event)
            {
                // Clearing the definition also clears the last result before the table is emptied.
                ivAssistant.clearIt();
                
                ivDefTable.setObjects(new Vector());
                checkButtons();
            }
        });
        add(ivClearDefButton);

        // Button-Zustaende setzen:
        
        checkButtons();
    }

    // Interface: ProSearchPanel 
    
    /**
     * Reaktion auf 'Neu'-Kommando.
     */

    public void newCrit()
    {
        // Passing null asks the dialog for a new searcher. A null result, taken here as cancel,
        // leaves the table unchanged.
        SDSearcher searcher = SDSearcherEditDialog.editSearcher(null, WindowUtils
                .getJFrame(this));
        if (searcher != null)
        {
            // The table's list is copied, extended and given back through setObjects, so ivObjects
            // is never changed in place.
            Vector v = new Vector();
            v.addAll(ivDefTable.ivObjects);
            v.add(searcher);
            ivDefTable.setObjects(v);

            checkButtons();
        }
    }

    /*
     * Reaktion auf ein Aendern-Kommando.
     */

    public void editCrit()
    {
        int selRow = ivDefTable.getSelectedRow();
        // getSelectedRow() gives -1 with no selection, so both bounds are checked before the row
        // is used.
        if (selRow >= 0 && selRow < ivDefTable.ivObjects.size())
        {
            SDSearcher searcher = (SDSearcher) ivDefTable.getObjectAtRow(selRow);
            searcher = SDSearcherEditDialog.editSearcher(searcher, WindowUtils.getJFrame(this));
            if (searcher != null)
            {
                Vector v = new Vector();
                v.addAll(ivDefTable.ivObjects);
                // The edited searcher replaces the old one at the same index, which keeps the
                // order of the criteria.
                v.setElementAt(searcher, selRow);
                ivDefTable.setObjects(v);
                
                checkButtons();
            }

        }
    }

    /**
     * Reaktion auf ein Loeschen-Kommando.
     */

    public void deleteCrit()
    {
        int selRow = ivDefTable.getSelectedRow();
        if (selRow >= 0 && selRow < ivDefTable.ivObjects.size())
        {
            Vector v = new Vector();
            v.addAll(ivDefTable.ivObjects);
            v.removeElementAt(selRow);
            ivDefTable.setObjects(v);
            
            checkButtons();
        }
    }

    /**
     * Laden der in der Liste ausgewaehlten Suchdefinition
     */

    public void loadDefinition()
    {
        GeneralSetting ss = (GeneralSetting) ivSettingsList.getSelectedValue();

        if (ss != null)
        {
            // The stored payload is the XML written by saveIt. Only a grouper root is accepted;
            // any other root leaves the panel unchanged.
            XMLNode node = XMLParser.parseXMLString(ss.ivPayload);
            SDNode topNode = SDNode.initFromNode(node);

            if (topNode instanceof SDGrouper)
            {
                ivAssistant.clearIt();

                SDGrouper grouper = (SDGrouper) topNode;
                // Sets the filled model and index 0 for AND or 1 for OR. checkButtons(true) below
                // then decides whether the combo stays enabled or falls back to the empty model.
                ivAndOrCombo.setModel(VOLL_COMBO);
                ivAndOrCombo.setSelectedIndex(grouper.isAnd() ? 0 : 1);

                int smInd = 0;
                // Searches MODE_ARRAY for the stored mode using ==. If nothing matches, index 0 is
                // used.
                for (int i = 0; i < XSLineDatabase.MODE_ARRAY.length; i++)
                {
                    if (grouper.ivMode == XSLineDatabase.MODE_ARRAY[i])
                    {
                        smInd = i;
                    }
                }
                ivSearchModeCombo.setSelectedIndex(smInd);

                // The grouper's children become the table rows, in the grouper's order.
                Vector subs = new Vector(topNode.getChildCount());
                if (topNode.getChildCount() > 0)
                {
                    Enumeration en = topNode.children();
                    while (en.hasMoreElements())
                    {
                        subs.add(en.nextElement());
                    }
                }

                ivDefTable.setObjects(subs);
                // forceCombo is true so the combo model is applied again even when its enabled
                // state does not change.
                checkButtons(true);
            }
        }
    }

    /**
     * @see mausoleum.search.profisearch.panels.ProSearchPanel#getTopNode()
     */

    public SDGrouper getTopNode()
    {
        SDGrouper topNode = null;

        // Top-Node:
        
        if (!ivAndOrCombo.isEnabled() || (ivAndOrCombo.getSelectedIndex() == AND_IND))
        {
            topNode = new SDGrouper(true);
        }
        else if (ivAndOrCombo.getSelectedIndex() == OR_IND)
        {
            topNode = new SDGrouper(false);
        }

        // Kinder, falls vorhanden:
        
        if (topNode != null)
        {
            for (Iterator iterator = ivDefTable.ivObjects.iterator(); iterator.hasNext();)
            {
                SDSearcher searcher = (SDSearcher) iterator.next();
                // The criteria are added in table order.
                topNode.addKid(searcher);
            }

            // The selected index is used directly into MODE_ARRAY, so the mode combo's entries
            // must be in the same order as that array.
            topNode.ivMode = XSLineDatabase.MODE_ARRAY[ivSearchModeCombo.getSelectedIndex()];
        }

        return topNode;
    }

    /**
     * @see mausoleum.search.profisearch.panels.ProSearchPanel#getSettingsMode()
     */

    public String getSettingsMode()
    {
        return ProSearchSettings.MODE_SIMPLE;
    }

    /**
     * Zustand der Buttons ueberpruefen und ggf. aendern.
     */
	
    public void checkButtons()
    {
        // The public hook never forces the combo; only loadDefinition does.
        checkButtons(false);
    }

    /**
     * Zustand der Buttons ueberpruefen und ggf. aendern.
     * 
     * @param forceCombo Modell der Verknuepfungs-Combo in jedem Fall neu setzen?
     */

    private void checkButtons(final boolean forceCombo)
    {
        // Tabelle:
        
        ivDefTable.setEnabled(ivButtonsActive);
        
        // Button fuer neues Kriterium:
        
        ivNewCritButton.setEnabled(ivButtonsActive);
        
        // Button zum Leeren der Definition:
        
        ivClearDefButton.setEnabled(ivDefTable.getRowCount() != 0);
        
        // Neue Zustaende fuer Betrieb der Buttons:
        
        int selRow = ivDefTable.getSelectedRow();
        // Edit and Delete need both an active state and a selected row.
        ivEditCritButton.setEnabled(ivButtonsActive && (selRow != -1));
        ivDeleteCritButton.setEnabled(ivButtonsActive && (selRow != -1));
        
        // Alle Kriterien vollstaendig definiert?
        
        boolean fertig = false;
        // An empty or null list counts as not finished, so Save and Search stay disabled until
        // there is at least one criterion and every criterion is fully defined.
        if ((ivDefTable.ivObjects != null) && !ivDefTable.ivObjects.isEmpty())
        {
            fertig = true;
            for (Iterator iterator = ivDefTable.ivObjects.iterator(); iterator.hasNext();)
            {
                SDSearcher searcher = (SDSearcher) iterator.next();
                if (!searcher.isFullyDefined())
                {
                    fertig = false;
                }
            }
        }
        
        // Speichern?
        
        ivSaveDefButton.setEnabled(fertig);
        
        // Haupt-Button:
        
        if (ivAssistant.ivButton.getActionCommand().equals("SEARCH"))
        {
            // While the button shows SEARCH it depends on a finished definition. With any other
            // command, such as STOP during a search, it stays enabled so the search can be
            // interrupted.
            ivAssistant.ivButton.setEnabled(ivButtonsActive && fertig);
        }
        else
        {
            ivAssistant.ivButton.setEnabled(true);
        }
        
        // Combo:
        
        if (ivButtonsActive)
        {
            // Mehr als ein Kriterium?
            
            boolean combodrin = fertig && (ivDefTable.ivObjects != null)
                    && (ivDefTable.ivObjects.size() > 1);
            // The model is swapped only when the wanted enabled state changes, or when forced. An
            // unchanged state keeps the user's AND/OR choice. For example, deleting the second of
            // two criteria makes combodrin false, so the empty model is set and the combo is
            // disabled.
            if (forceCombo || (combodrin != ivAndOrCombo.isEnabled()))
            {
                ivAndOrCombo.setModel(combodrin ? VOLL_COMBO : LEER_COMBO);
                ivAndOrCombo.setEnabled(combodrin);
            }
        }
        else
        {
            // During a search the combo is only disabled and its model is left alone.
            ivAndOrCombo.setEnabled(false);
        }
        
        // Modus-Combo:
        
        ivSearchModeCombo.setEnabled(ivButtonsActive);
    }
    
    // LayoutManager Interface
    
    public void layoutContainer(Container parent)
    {
        // iw and ih are the panel's size minus a RAND margin on each side.
        Dimension d = parent.getSize();
        int iw = d.width - (2 * UIDef.RAND);
        int ih = d.height - (2 * UIDef.RAND);

        int x = UIDef.RAND;
        int y = UIDef.RAND;

        // Liste:
        
        ivSettingsPanel.setBounds(x, y, LIST_WIDTH, DEF_TAB_HEIGHT);
        x += LIST_WIDTH + UIDef.INNER_RAND;

        // Buttons:
        
        int obh = (DEF_TAB_HEIGHT - ((ANZ_BUTS - 1) * UIDef.INNER_RAND)) / ANZ_BUTS;
        // obh shares the row height evenly, and the search button gets the rest, including the
        // rounding remainder. With a height of 210 and an INNER_RAND of 5: obh = (210 - 35) / 8 =
        // 21, and ubh = 210 - 7 * 26 = 28.
        int ubh = DEF_TAB_HEIGHT - ((ANZ_BUTS - 1) * (obh + UIDef.INNER_RAND));

        ivNewCritButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivEditCritButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivDeleteCritButton.setBounds(x, y, BUT_WIDTH, obh);
        
        y += obh + UIDef.INNER_RAND;
        ivClearDefButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivSaveDefButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivLoadDefButton.setBounds(x, y, BUT_WIDTH, obh);
        y += obh + UIDef.INNER_RAND;
        ivDeletedDefButton.setBounds(x, y, BUT_WIDTH, obh);
        
        y += obh + UIDef.INNER_RAND;
        // The assistant's button is the last and tallest in the column, so it ends exactly at the
        // bottom edge of the row.
        ivAssistant.ivButton.setBounds(x, y, BUT_WIDTH, ubh);
        y += ubh;

        x += BUT_WIDTH + UIDef.INNER_RAND;
        // y returns to the top for the third column.
        y = UIDef.RAND;

        // Definitionstabelle:
        
        int detw = iw - BUT_WIDTH - UIDef.INNER_RAND - LIST_WIDTH - UIDef.INNER_RAND;
        // The definition panel takes the width left over after the list column, the button column
        // and their two gaps.
        ivDefPanel.setBounds(x, y, detw, DEF_TAB_HEIGHT);
        x += detw + UIDef.INNER_RAND;

        // Ergebnispanel:
        
        x = UIDef.RAND;
        // The result panel starts below the top row and spans the full inner width.
        y = UIDef.RAND + DEF_TAB_HEIGHT + UIDef.INNER_RAND;
        // It gets the inner height that is left after the top row and one gap.
        int uh = ih - DEF_TAB_HEIGHT - UIDef.INNER_RAND;
        ivDocPanel.setBounds(x, y, iw, uh);
    }
}
