/*
 * Runs a modal dialog for editing the institute holiday definition: a country and region from the
 * holiday sets, extra holidays chosen from the known definitions, private holidays, and weekly
 * days off. One instance is created and reused; each call to editDefinitions loads a new
 * InstituteHolidays object built from the stored setting into the controls. Selecting a country
 * refills the region list and selects its first region. A region change, a year change or any add
 * or remove rebuilds both tables through holidayDefinitionchanged. OK writes the definition's
 * transport string to the server and makes it the current setting; NO closes without storing.
 */
package mausoleum.util.calendar;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.WindowMinimalSizer;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.requester.TablePickRequester;
import mausoleum.requester.calendar.WeekdayPanel;
import mausoleum.ui.UIDef;

/**
 * GUI for editing the institute holiday definition of an establishment.
 */
public class InstituteHolidayDialog extends JDialog {

    private static final long serialVersionUID = 1123423234L;

    /**
     * Foreground color constant, public so that code outside this dialog can use it.
     */
    public final static Color ADDED_FOREGROUND = new Color(0, 0, 210);
    
    public final static Color PRIVATE_FOREGROUND = new Color(210, 0, 0);

    private static final int WEEKEND_HEIGHT = UIDef.getScaled(50);
    
    private static final int ADDED_TABLE_HEIGHT = UIDef.getScaled(180);
    
    /**
     * Minimum width and height passed to WindowMinimalSizer at the end of the constructor.
     */
    private static final int MIN_BREITE = UIDef.getScaled(600);
    
    private static final int MIN_HOEHE = UIDef.getScaled(500);
    
    /**
     * Initial size used each time editDefinitions shows the dialog.
     */
    private static final Dimension STD_DIM = 
        new Dimension(UIDef.getScaled(700), UIDef.getScaled(600));
    
    /** year for HolidayInfoTable and displays */
    public static int cvThisYear = 0;

    /**
     * Years offered by the year combo box, filled by the static block below.
     */
    public static Vector cvAllYears = new Vector();
    
    /**
     * Year last shown in the tables; holidayDefinitionchanged updates it on every refresh, and it
     * is public and static, so it outlives the dialog.
     */
    public static int cvSelectedYear = 0;

    // singleton
    private static InstituteHolidayDialog cvInstance = null;
    
    static {
        // The year list spans twenty years either side of the current year, 41 entries in all, and
        // the selection starts on the current year.
        cvAllYears = new Vector();
        cvThisYear = new MyDate(new GregorianCalendar()).ivJahr;
        cvSelectedYear = cvThisYear;
        for (int i = cvThisYear - 20; i <= cvThisYear + 20; i++) {
            cvAllYears.add(new Integer(i));
        }
    }

    // --- static access ---
    
    public static void editDefinitions(Frame sender) {
        // The dialog is built only on the first call; later calls reuse it with the same owner
        // frame and the country list filled at that first construction.
        if (cvInstance == null) {
            cvInstance = new InstituteHolidayDialog(sender);
        }
        // Reloads the controls from the current setting on every call, so edits abandoned with NO
        // do not carry over to the next opening.
        cvInstance.adaptToDefintion(InstituteHolidays.getSetting());
        WindowUtils.bringUpCenteredDialog(cvInstance, STD_DIM.width, STD_DIM.height, true);
    }
    
    // --- instance ---
    
    // list of holidays that come from the local definition, 
    // to sort an show in the holiday table
    private final Vector ivDisplayHolidays = new Vector();

    // year chooser
    private final JComboBox ivYearComboBox;
    
    // buffer for links to names
    private final Vector ivCountryNames = new Vector();
    
    // buffer for links to names
    private final Vector ivRegionNames = new Vector();

    // country choice list selection 
    private final JList ivCountryList = new JList();
    
    // UI elements
    private final JPanel ivCountryPane = new JPanel(new BorderLayout());
    
    // region choice list (per country)
    private final JList ivRegionList = new JList();
    
    private final JPanel ivRegionPane = new JPanel(new BorderLayout());

    // table for holidays
    private final HolidayInfoTable ivHolidayInfoTable = new HolidayInfoTable();
    
    private final JPanel ivHolidayPane = 
        new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));

    // table for additionals and privates
    private final JPanel ivAdditionalsPane = new JPanel(new BorderLayout());
    
    // table for additionals and privates selection
    private AddedHolidaysTable ivAddedHolidaysTable = new AddedHolidaysTable();
    
    // add defined additional holiday: select from the defined holidays
    private MGButton ivAddDefinedButton = new MGButton(Babel.get("ADD_DEFINED_HOLIDAY"));

    // add private holiday
    private MGButton ivAddPrivateButton = new MGButton(Babel.get("ADD_PRIVATE_HOLIDAY"));

    // edit private holiday
    private MGButton ivEditPrivateButton = new MGButton(Babel.get("EDIT_PRIVATE_HOLIDAY"));

    // remove selected additional holiday
    private MGButton ivRemoveHolidayButton = new MGButton(Babel.get("REMOVE_HOLIDAY"));

    // weekend choice
    private WeekdayPanel ivWeekendPanel = new WeekdayPanel(new ActionListener() {
        
        // The null checks cover events that arrive before a definition has been loaded, or while
        // the WeekdayPanel constructor is still running and the field is not yet assigned.
        public void actionPerformed(ActionEvent e) {
            if (ivMyDefinition != null
            && ivWeekendPanel != null) {
                ivMyDefinition.ivWeeklyOff = ivWeekendPanel.getPressedWeekdays();
            }   
        }
    }, false);

    private JLabel ivListLabel = new JLabel();

    private MGButton ivOKButton = new MGButton(Babel.get("OK"));
    
    private MGButton ivNOButton = new MGButton(Babel.get("NO"));
    
    // render for selector lists
    private ListCellRenderer ivCountryListRender = new ListCellRenderer() {
        
        // A single label is shared by the country and region lists and reconfigured for every
        // cell. The empty string is the name the default HolidaySet registers under for both
        // country and region, so it is shown as a localized default marker rather than as a blank
        // row.
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            if (isSelected) {
                ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
                ivListLabel.setOpaque(true);
            } else {
                ivListLabel.setBackground(null);
                ivListLabel.setOpaque(false);
            }
            // The cast holds because both lists are filled only with country or region names from
            // HolidaySet.
            String s = (String) value;
            if (s.length() == 0) {
                ivListLabel.setText(new StringBuffer(" - ").append(Babel.get("DEFAULT")).append(" - ").toString());
            } else {
                ivListLabel.setText(new StringBuffer(" ").append(value.toString()).append(" ").toString());
            }
            ivListLabel.setFont(FontManager.getFont("SSB11"));
            return ivListLabel;
        }
        
    };
    
    // the definition being edited
    private InstituteHolidays ivMyDefinition;
    
    /**
     * private construction in the service of one and only instance
     * @param sender
     */
    private InstituteHolidayDialog(Frame sender) {
        super(sender, true);
        setTitle(Babel.get("EDIT_HOLIDAY_SETTINGS"));
        setIconImage(MausoleumImageStore.getLogo());
        // countries with one-selector
        ivCountryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The country names come from a TreeMap key set, so they arrive sorted and the default
        // set's empty name comes first. The list is filled only here, once per instance.
        HolidaySet.fillCountries(ivCountryNames);
        ivCountryList.setListData(ivCountryNames);
        ivCountryList.setCellRenderer(ivCountryListRender);
        ivCountryList.addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped so countryClicked runs once per finished selection,
                // not on each intermediate step of a mouse drag.
                if (!e.getValueIsAdjusting()) {
                    countryClicked();
                }    
            }
        });
        // regions with one-selector
        ivRegionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ivRegionList.setCellRenderer(ivCountryListRender);
        ivRegionList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    regionClicked();
                }
            }
        });

        // holiday year chooser
        ivYearComboBox = new JComboBox(cvAllYears);
        ivYearComboBox.setSelectedItem(new Integer(cvThisYear));
        // Any change of year rebuilds both tables for the newly selected year.
        ivYearComboBox.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                holidayDefinitionchanged();           
            }
        });

        RequesterPane myPane = new RequesterPane(new SimpleLayoutManager() {
            
            public void layoutContainer(Container parent) {
                Dimension d = parent.getSize();
                final int iw = d.width - 2 * UIDef.RAND;
                final int ih = d.height - 2 * UIDef.RAND;

                // The top row (country, region and holiday panes) gets the inner height left after
                // the OK/NO button row, the weekend panel, the additionals table with its own
                // button row, and three gaps.
                final int oh = ih 
                    - UIDef.BUT_HEIGHT 
                    - UIDef.INNER_RAND
                    - WEEKEND_HEIGHT
                    - UIDef.INNER_RAND
                    - ADDED_TABLE_HEIGHT
                    - UIDef.BUT_HEIGHT 
                    - UIDef.INNER_RAND;

                // Left column takes two fifths of the width after one gap; for example, an inner
                // width of 605 with a gap of 5 gives lw = 600 * 2 / 5 = 240 and rw = 605 - 5 - 240
                // = 360.
                int lw = (iw - UIDef.INNER_RAND) * 2 / 5;
                int rw = iw - UIDef.INNER_RAND - lw;
                
                int x = UIDef.RAND;
                int y = UIDef.RAND;
             
                // The left column is split vertically, three fifths for countries and the rest for
                // regions. The holiday pane on the right spans the full top-row height.
                int oh2 = (oh-UIDef.INNER_RAND) * 3 / 5;
                int uh2 = oh-UIDef.INNER_RAND - oh2;

                ivCountryPane.setBounds(x, y, lw, oh2);
                ivRegionPane.setBounds(x, y + oh2 + UIDef.INNER_RAND, lw, uh2);
                ivHolidayPane.setBounds(x + UIDef.INNER_RAND + lw, y, rw, oh);
                
                y += oh + UIDef.INNER_RAND;
                ivAdditionalsPane.setBounds(x, y, iw, ADDED_TABLE_HEIGHT + UIDef.BUT_HEIGHT);
                
                y += ADDED_TABLE_HEIGHT + UIDef.BUT_HEIGHT + UIDef.INNER_RAND;
                ivWeekendPanel.setBounds(x, y, iw, WEEKEND_HEIGHT);
                 
                y += WEEKEND_HEIGHT + UIDef.INNER_RAND;
                // The OK and NO buttons split the full width in half, with the remainder of an odd
                // width going to the right button.
                lw = (iw - UIDef.INNER_RAND) / 2;
                rw = iw - UIDef.INNER_RAND - lw;
                ivOKButton.setBounds(x, y, lw, UIDef.BUT_HEIGHT);
                ivNOButton.setBounds(x + lw + UIDef.INNER_RAND, y, rw, UIDef.BUT_HEIGHT);
            }
            
        });

        ivCountryPane.setOpaque(false);
        ivCountryPane.add("Center", new JScrollPane(ivCountryList));
        ivCountryPane.setBorder(UIDef.getTitleBorder("COUNTRY"));
        
        ivRegionPane.setOpaque(false);
        ivRegionPane.add("Center", new JScrollPane(ivRegionList));
        ivRegionPane.setBorder(UIDef.getTitleBorder("REGION"));
        
        ivHolidayPane.setOpaque(false);
        ivHolidayPane.setBorder(UIDef.getTitleBorder("HOLIDAYS"));
        ivHolidayPane.add("North", ivYearComboBox);
        // The holiday table is disabled, so it only displays data; additions and removals go
        // through the additionals table and its buttons.
        ivHolidayInfoTable.setEnabled(false);
        ivHolidayPane.add("Center", new JScrollPane(ivHolidayInfoTable));
        
        ivAdditionalsPane.setOpaque(false);
        ivAdditionalsPane.setBorder(UIDef.getTitleBorder("ADDITIONAL_HOLIDAYS"));
        ivAddedHolidaysTable.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        ivAddedHolidaysTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {    
                public void valueChanged(ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting()) {
                        checkButs();
                    }    
                }
            }    
        );
        ivAdditionalsPane.add("Center", new JScrollPane(ivAddedHolidaysTable));
        JPanel butPan = new JPanel(new GridLayout(1, 4));
        butPan.setOpaque(false);
        ivAddDefinedButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                addDefineds();         
            }
        });
        butPan.add(ivAddDefinedButton);
        ivAddPrivateButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // A null argument asks for a new private holiday; a null result leaves the
                // definition unchanged.
                HolidayDef hd = SpecifyPrivateHolidayDialog.specifyPrivateHoliday(null);
                if (hd != null) {
                    ivMyDefinition.ivPrivateHolidayDefs.add(hd);
                    holidayDefinitionchanged();
                }
            }
        });
        butPan.add(ivAddPrivateButton);
        ivEditPrivateButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // The selected entry is passed in for editing. Unlike the add handler, nothing is
                // stored into the definition here; on a non-null result only the tables are
                // rebuilt.
                HolidayDef hd = SpecifyPrivateHolidayDialog.specifyPrivateHoliday(ivAddedHolidaysTable.getSelectedInfo());
                if (hd != null) {
                    holidayDefinitionchanged();
                }
            }
        });
        butPan.add(ivEditPrivateButton);
        ivRemoveHolidayButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                InstituteHolidays.HolidayInfo hdi = ivAddedHolidaysTable.getSelectedInfo();
                if (hdi != null) {
                    // Entries in mode 2 are removed from the definition's additional tags by their
                    // tag, and entries in mode 3 from its private definitions. Other modes change
                    // nothing, but the tables are still rebuilt.
                    if (hdi.ivMode == 2) {
                        ivMyDefinition.ivAdditionalHolidayTags.remove(hdi.ivHolidayDef.ivKennung);
                    } else if (hdi.ivMode == 3) {
                        ivMyDefinition.ivPrivateHolidayDefs.removeElement(hdi.ivHolidayDef);
                    }
                    holidayDefinitionchanged();
                }
            }   
        });
        butPan.add(ivRemoveHolidayButton);
        ivAdditionalsPane.add("South", butPan);
        ivWeekendPanel.setBorder(UIDef.getTitleBorder("WEEKEND"));
        myPane.add(ivCountryPane);
        myPane.add(ivRegionPane);
        myPane.add(ivHolidayPane);
        myPane.add(ivAdditionalsPane);
        myPane.add(ivWeekendPanel);
        ivOKButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // The definition is written to the server before it becomes the process-wide
                // setting. The dialog is only disposed, so the singleton survives for the next
                // editDefinitions call.
                String def = ivMyDefinition.getTransport();
                FileManager.saveStringContentToServer(
                        "data/instHolidays.def", def, null, "service");
                InstituteHolidays.setSetting(ivMyDefinition);
                InstituteHolidayDialog.this.dispose();
            }
            
        });
        myPane.add(ivOKButton);
        ivNOButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                InstituteHolidayDialog.this.dispose();
            }
        });
        myPane.add(ivNOButton);
        setContentPane(myPane);

        // min size
        new WindowMinimalSizer(this, MIN_BREITE, MIN_HOEHE, true);
    }
    
    /**
     * transfer the info into the interface
     * @param definition
     */
    private void adaptToDefintion(InstituteHolidays definition) {
        // copy of settings from defintion or defaults
        ivMyDefinition = definition != null ? new InstituteHolidays(definition)
                                            : new InstituteHolidays();
        // Country and region are read before countryClicked runs, because that call selects the
        // first region, and the listener then overwrites ivMyDefinition.ivRegion.
        String country = ivMyDefinition.ivCountry;
        String region = ivMyDefinition.ivRegion;
        if (country != null) {
            // countryClicked is also called directly, because setSelectedValue fires no selection
            // event when the value is already selected. Without the call, the region list would
            // not be refilled for the new definition.
            ivCountryList.setSelectedValue(country, true);
            countryClicked();
        } else {
            ivCountryList.clearSelection();
            countryClicked();
        }
        if (region != null) {
            // Restores the stored region by its position in the region list that countryClicked
            // has just refilled.
            int ind = ivRegionNames.indexOf(region);
            ivRegionList.setSelectedIndex(ind);
        }
        // The weekend panel is set after the tables; its listener writes the pressed days back
        // into the definition loaded here.
        holidayDefinitionchanged();
        ivWeekendPanel.setPressedWeekdays(ivMyDefinition.ivWeeklyOff);
        checkButs();
        repaint();     
    }

    /**
     * make sure the buttons are right anabled
     */
    private void checkButs() {
        InstituteHolidays.HolidayInfo hdi = ivAddedHolidaysTable.getSelectedInfo();
        // Only mode 3 entries can be edited, while any selected entry can be removed, matching
        // what the remove handler accepts.
        ivEditPrivateButton.setEnabled(hdi != null && hdi.ivMode == 3);
        ivRemoveHolidayButton.setEnabled(hdi != null);
    }

    /**
     * country is clicked - take it over and refill the region list
     */
    private void countryClicked() {
        int ind = ivCountryList.getSelectedIndex();
        // With no selection the country becomes null, and fillRegions then leaves the region list
        // empty.
        ivMyDefinition.ivCountry = ind != -1 
            ? (String) ivCountryNames.elementAt(ind)
            : null;
        HolidaySet.fillRegions(ivMyDefinition.ivCountry, ivRegionNames);
        ivRegionList.setListData(ivRegionNames);
        // Selecting index 0 fires regionClicked, so the first region, in sorted order, becomes the
        // definition's region. On an empty list, JList ignores the index and nothing fires.
        ivRegionList.setSelectedIndex(0); 
    }

    /**
     * what is currently marked is now the current region
     */
    private void regionClicked() {
        int ind = ivRegionList.getSelectedIndex();
        ivMyDefinition.ivRegion = ind != -1 
            ? (String) ivRegionNames.elementAt(ind)
            : null;
        holidayDefinitionchanged();
    }
    
    /**
     * collect the holidays of a year according to the definition and show them in the table
     */
    private void holidayDefinitionchanged() {
        // Reads the year from the combo box rather than cvSelectedYear, so the combo box is the
        // source of truth and the static field only mirrors it.
        int year = ((Integer) ivYearComboBox.getSelectedItem()).intValue();
        cvSelectedYear = year;
        ivDisplayHolidays.clear();
        // The first fill feeds the holiday overview table and is sorted before it is shown. The
        // second fill, with both flags false, supplies the rows of the additionals table.
        InstituteHolidays.fillHolidayNamesByDate(
                year,
                ivMyDefinition, 
                null,
                ivDisplayHolidays, 
                true,
                true
        );
        Collections.sort(ivDisplayHolidays);
        ivHolidayInfoTable.setObjectsAndSort(ivDisplayHolidays, 0);
        Vector v = new Vector();
        InstituteHolidays.fillHolidayNamesByDate(
                year,
                ivMyDefinition,
                null,
                v,
                false,
                false
        );
        // remember selected info, refill the addeds table and select the old entry
        InstituteHolidays.HolidayInfo selhdi = ivAddedHolidaysTable.getSelectedInfo();
        // The selection is taken before setData replaces the rows and is then restored, so adding
        // or removing another entry does not lose the user's current pick.
        ivAddedHolidaysTable.setData(v);
        ivAddedHolidaysTable.select(selhdi);
        ivHolidayPane.repaint();
    }

    /**
     * add more fixed holidays from the Holidaydefs UNLESS they are there yet
     */
    private void addDefineds() {
        // Holidays are evaluated for the current year, not the year selected in the combo box,
        // both for the anchors and for each offered HolidayInfo.
        HashMap anchors = HolidayDef.getAnchors(cvThisYear);
        // Tags of every holiday already shown in the overview table; these are excluded so that
        // the pick list offers only holidays not yet in effect.
        TreeSet schonda = new TreeSet();
        Iterator iterator = ivDisplayHolidays.iterator();
        while (iterator.hasNext()) { 
            InstituteHolidays.HolidayInfo hdi = (InstituteHolidays.HolidayInfo) iterator.next();
            schonda.add(hdi.ivHolidayDef.ivKennung);
        }
        Vector possibles = new Vector(100);
        iterator = HolidayDef.HOLIDAYS_BY_TAG.keySet().iterator();
        while (iterator.hasNext()) { 
            String key = (String) iterator.next();
            if (!schonda.contains(key)) {
                possibles.add(new InstituteHolidays.HolidayInfo(
                        (HolidayDef) HolidayDef.HOLIDAYS_BY_TAG.get(key), 
                        0, 
                        cvThisYear,
                        anchors, 
                        null
                ));
            }
        }
        // The anchor map and the tag set are cleared once the candidate list is built, since only
        // the HolidayInfo objects are needed from here on.
        anchors.clear();
        anchors = null;
        schonda.clear();
        schonda = null;
        Collections.sort(possibles);
        Vector selectedHolidays = TablePickRequester.pickFromList(null, new HolidayInfoTable(), 
            possibles, "ADD_DEFINED_HOLIDAY_LONG", "HOLIDAYS", 2);
        // A null or empty pick means the dialog was cancelled or nothing was chosen, so the
        // definition and tables stay as they are.
        if (selectedHolidays == null || selectedHolidays.isEmpty()) {
            return;
        }
        Iterator iterator2 = selectedHolidays.iterator();
        while (iterator2.hasNext()) { 
            InstituteHolidays.HolidayInfo hdi = (InstituteHolidays.HolidayInfo) iterator2.next();
            // Only the tag of each picked holiday is stored; the rebuild below recreates the
            // displayed entries from those tags.
            ivMyDefinition.ivAdditionalHolidayTags.add(hdi.ivHolidayDef.ivKennung);
        }
        holidayDefinitionchanged();
        
    }   
}
