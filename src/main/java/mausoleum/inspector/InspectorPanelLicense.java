/*
 * Inspector panel that shows and edits the licenses selected in the inspector, built on the
 * inherited InspectorPanel state (ivSelObjects, ivChangeSensitives, ivSensitiveTable). The
 * constructor creates the change-sensitive fields and tabs; in regular or TG service mode it also
 * builds a two-column user table whose model is the panel itself, backed by ivUserLinks.
 * LicenseAttributePanel.adapt refills ivUserLinks from the users of the selected license's group,
 * the table's selection listener enables grant or refuse, and those buttons send LIC_ADD_USER or
 * LIC_REM_USER through InspectorCommandSender. Edits go through checkSet for validation and then
 * getSetCommand, which joins one makeCommand entry per edited field.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.gui.documents.PureIntegerDocument;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.GrantedGroupsPane;
import mausoleum.inspector.panels.SimplePane;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.sensitives.CSDate;
import mausoleum.inspector.sensitives.CSDateIntTag;
import mausoleum.inspector.sensitives.CSForeignID;
import mausoleum.inspector.sensitives.CSLicenseSubtype;
import mausoleum.inspector.sensitives.CSLicenseType;
import mausoleum.inspector.sensitives.CSStressInputNecessary;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.sensitives.CSTextFieldTag;
import mausoleum.inspector.sensitives.CSTextFieldTagInteger;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.license.License;
import mausoleum.license.LicenseAddRequester;
import mausoleum.license.UserLicenseLink;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.ui.UIDef;

/**
 *  
 * Anzeige und Veraenderung fuer Lizenzen
 */
public class InspectorPanelLicense extends InspectorPanel implements TableModel
{
    private static final long serialVersionUID = 44544221846823L;

    /**
     * Babel keys for the user table's column headers: column 0 lists users without access, column
     * 1 users with access.
     */
    private static final String STR_NAME_OHNE = "WITHOUT_PERMISSION";
    private static final String STR_NAME_MIT = "WITH_PERMISSION";

    /**
     * Action buttons offered in head-of-service mode; ACTION_BUTT_DEFS below is the set for
     * regular or TG service.
     */
    private static final String[] ACTION_BUTT_DEFS_HOS = {"LICA_USAGE_REPORT"};
    private static final String[] ACTION_BUTT_DEFS = {"LICA_SHOWALLMICE", "LICA_USAGE_REPORT"};
	
    public CSTextField ivNameField = null;
    public CSDate ivStartDateButton = null;
    public CSDate ivEndDateButton = null;
    public CSTextField ivHolderField = null;
    public CSTextField ivMaxMouseCountField = null;
    public CSColor ivColorButton = null;
    CSTextArea ivCommentField = new CSTextArea(this, "LIC_CO");
    public CSLicenseType ivTypeField = new CSLicenseType(this);
    public CSLicenseSubtype ivSubTypeField = new CSLicenseSubtype(this);
    
    public final CSForeignID ivForeignIDButton;
    // null when no stress input is needed
    public final CSStressInputNecessary ivStressInputNecessary;    
    
    private JTable ivUserTable = null;
    private JLabel ivUserLabel = null;
    private MGButton ivHeaderButton = null;
    private MGButton ivGrantButton = null;
    private MGButton ivRefuseButton = null;

    private BorderPanel ivAP_Users = null;

    /**
     * Rows of the user table, one UserLicenseLink per listed user. They are rebuilt by
     * LicenseAttributePanel.adapt and cleared by disableFields and passiviereFelder, and they are
     * read by the renderers, the selection listener and both button actions.
     */
    private final Vector ivUserLinks = new Vector();	

    public InspectorPanelLicense() 
    {
        super(16, "LICENSES");

        ivNameField = new CSTextFieldName(this);
		ivHolderField=new CSTextFieldTag(this,"LIC_LH", Babel.get("LIC_HOLDER"));
		ivStartDateButton = new CSDateIntTag(this,"LIC_SD",Babel.get("LIC_STARTDATE"));
        ivStartDateButton.setMaximumDate(null);
		ivStartDateButton.setMaximumDate(null);
		ivEndDateButton = new CSDateIntTag(this,"LIC_ED", Babel.get("LIC_ENDDATE"));
        ivEndDateButton.setMaximumDate(null);
		ivEndDateButton.setMaximumDate(null);
		ivColorButton = new CSColor(this,"LIC_COL");
		ivMaxMouseCountField = new CSTextFieldTagInteger(this,"LIC_MMC", Babel.get("LIC_MOUSECOUNT"));
		ivMaxMouseCountField.setDocument(new PureIntegerDocument(ivMaxMouseCountField));
		ivMaxMouseCountField.setHorizontalAlignment(SwingConstants.RIGHT);

		ivForeignIDButton = new CSForeignID(this);
        // Every later use of this field first checks it for null.
        ivStressInputNecessary = TierSchutz.belastungNeeded() ? new CSStressInputNecessary(this) : null;

        if (MausoleumClient.isRegularOrTGService())
        {
            // A single button instance serves as the renderer for every column header, so its
            // label is reset on each render call.
            ivHeaderButton = MGButton.getInspectorActionButton("", "");

            // user table
            ivUserTable = new JTable(this); // we are the model
            // Grant and refuse act on the one row returned by getSelectedRow, so only one row may
            // be selected.
            ivUserTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            ivUserTable.getTableHeader().setPreferredSize(new Dimension(UIDef.getScaled(100), UIDef.getScaled(20)));
            ivUserTable.getColumnModel().getColumn(0).setPreferredWidth(100);
            ivUserTable.getColumnModel().getColumn(1).setPreferredWidth(100);
            ivUserTable.setOpaque(false);
            ivUserTable.getTableHeader().setDefaultRenderer(new TableCellRenderer()
                {
                    public Component getTableCellRendererComponent(JTable table,
                                                                   Object value,
                                                                   boolean isSelected,
                                                                   boolean hasFocus,
                                                                   int row,
                                                                   int column)
                    {
                        // The header shows the model's column name padded with one space on each
                        // side.
                        ivHeaderButton.setLabel(" "+getColumnName(column)+" ");
                        return ivHeaderButton;
                    }
                });

            // One shared label renders every body cell. Its preferred height with this initial
            // text is later used as the table row height.
            ivUserLabel = new JLabel("qQAy");
            ivUserLabel.setOpaque(false);

            ivUserTable.setDefaultRenderer(String.class,new TableCellRenderer()
                {
                    public Component getTableCellRendererComponent(JTable table,
                                                                   Object value,
                                                                   boolean isSelected,
                                                                   boolean hasFocus,
                                                                   int row,
                                                                   int column)
                    {
                        // Cells that getValueAt leaves blank render as the two padding spaces.
                        ivUserLabel.setText(" "+value+" ");
                        if (isSelected)
                        {
                            ivUserLabel.setOpaque(true);
                            ivUserLabel.setBackground(UIDef.SELECTED_BACKGROUND);
                        }
                        else
                        {
                            ivUserLabel.setOpaque(false);
                            ivUserLabel.setBackground(null);
                        }
                        return ivUserLabel;
                    }
                });

            // Sets the row height from the label's preferred height so that rows fit the renderer.
            ivUserTable.setRowHeight(ivUserLabel.getPreferredSize().height);

            ivUserTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                {
                    public void valueChanged(ListSelectionEvent event)
                    {
                        // Intermediate events fired while a selection is being dragged are
                        // skipped, and only the final selection updates the buttons.
                        if (!event.getValueIsAdjusting())
                        {
                            int row = ivUserTable.getSelectedRow();
                            if ((row >= 0) && (row < ivUserLinks.size()))
                            {
                                UserLicenseLink ull = (UserLicenseLink)ivUserLinks.elementAt(row);
                                // Rows that cannot be changed, and out-of-range rows, fall through
                                // to the code that disables both buttons. For a changeable row
                                // only the button that would flip the current access state can be
                                // enabled, and only when the current user has LIC_CH_USERS.
                                if (ull.ivChangeable)
                                {
                                    if (ull.ivHasAccess)
                                    {
                                        ivGrantButton.setEnabled(false);
                                        ivRefuseButton.setEnabled(Privileges.hasPrivilege("LIC_CH_USERS"));
                                    }
                                    else
                                    {
                                        ivGrantButton.setEnabled(Privileges.hasPrivilege("LIC_CH_USERS"));
                                        ivRefuseButton.setEnabled(false);
                                    }
                                    return;
                                }
                            }
                            ivGrantButton.setEnabled(false);
                            ivRefuseButton.setEnabled(false);
                        }
                    }
                });
			
            // two buttons
            ivGrantButton = new MGButton(Babel.get("LIC_GRANT_PERMISSION"));
            ivGrantButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        int row = ivUserTable.getSelectedRow();
                        if ((row >= 0) && (row < ivUserLinks.size()))
                        {
                            UserLicenseLink ull = (UserLicenseLink)ivUserLinks.elementAt(row);
                            // Every condition is checked again at click time because the
                            // selection, the link or the inspector selection may have changed
                            // since the button was enabled. Exactly one license must be selected.
                            if ( (ull.ivUser != null) && ull.ivChangeable && !ull.ivHasAccess &&
                                 Privileges.hasPrivilege("LIC_CH_USERS") && (ivSelObjects.size() == 1) )
                            {
                                License license = (License)ivSelObjects.elementAt(0);
							
                                StringBuffer msb = new StringBuffer();
									
                                // Builds "LIC_ADD_USER <licenseID> <userID>", for example
                                // "LIC_ADD_USER 12 7" for license 12 and user 7. The command is
                                // sent in the license's group.
                                msb.append("LIC_ADD_USER").append(" ");
                                msb.append(license.getID()).append(" ");
                                msb.append(ull.ivUser.getID());
								
                                InspectorCommandSender.executeCommand(msb.toString(),license.getGroup());
                            }
                        }
                    }
                });

            ivRefuseButton = new MGButton(Babel.get("LIC_REFUSE_PERMISSION"));
            ivRefuseButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        int row = ivUserTable.getSelectedRow();
                        if ((row >= 0) && (row < ivUserLinks.size()))
                        {
                            UserLicenseLink ull = (UserLicenseLink)ivUserLinks.elementAt(row);
                            // Mirror of the grant action: this one requires that the user
                            // currently has access.
                            if ( (ull.ivUser != null) && ull.ivChangeable && ull.ivHasAccess &&
                                 Privileges.hasPrivilege("LIC_CH_USERS") && (ivSelObjects.size() == 1) )
                            {
                                License license = (License)ivSelObjects.elementAt(0);

                                StringBuffer msb = new StringBuffer();
									
                                // Same layout as the grant command, with LIC_REM_USER as the verb,
                                // for example "LIC_REM_USER 12 7".
                                msb.append("LIC_REM_USER").append(" ");
                                msb.append(license.getID()).append(" ");
                                msb.append(ull.ivUser.getID());
									
                                InspectorCommandSender.executeCommand(msb.toString(),license.getGroup());
                            }
                        }
                    }
                });
        }

        // This must run after the grant and refuse buttons and the user table exist, because
        // LicenseAttributePanel places them into its layout while it is being constructed.
        addTab(Babel.get("ATTRIBUTES"),new LicenseAttributePanel(this));

		SimplePane sp = new SimplePane(new BorderLayout())
            {
                private static final long serialVersionUID = 1232L;

                // The description is shown and edited only when exactly one object is selected.
                // Editing needs every selected object to be active and changeable, plus the
                // description privilege.
                public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
                {			
                    if ((idObjects != null) && (idObjects.size() == 1))
                    {
                        ivCommentField.adaptToVector(idObjects);
                        ivCommentField.setState(IDObject.nonEmptyAndAllActiveAndChangeable(idObjects) && Privileges.hasPrivilege("LIC_CH_DESCRIPRION"));
                    }
                    else
                    {
                        ivCommentField.setToNonApplicable();
                    }
                }
            };
		sp.setOpaque(false);
		sp.add("Center",new JScrollPane(ivCommentField));

		addTab(Babel.get("DESCRIPTION"),sp);

		// Groups
		if (MausoleumClient.isHeadOfService())
		{
            // The groups tab is added only in head-of-service mode. The mouse and cage tabs are
            // added for regular or TG service and for service caretakers.
            addTab(Babel.get("GROUPS"), new GrantedGroupsPane(16,null));
		}
		if (MausoleumClient.isRegularOrTGService() || MausoleumClient.isServiceCaretaker())
		{
			addMouseTab(Babel.get("ACTMICEOFLICENSE"),null);
			addCageTab(Babel.get("ACTCAGESOFLICENSE"),null);
		}
		//Documents
		addDocumentsTab("LIC_ADD_DOC","LIC_REM_DOC","LIC_GET_DOC");

    }

    /**
     * Chooses the action button keys by client mode: both actions for regular or TG service, the
     * usage report alone for head of service, and null in any other mode. In every case the result
     * is then passed through TierSchutz.enrichLicenseActions before it is wrapped in the bundle.
     */
    public ActionBundleSimple createActionBundle()
    {
    	String[] orig = null;
	if ( MausoleumClient.isRegularOrTGService())
	    orig = ACTION_BUTT_DEFS;
	else
	     if ( MausoleumClient.isHeadOfService() )
		  orig = ACTION_BUTT_DEFS_HOS;
	    orig= TierSchutz.enrichLicenseActions(orig);
		
        return new ActionBundleSimple(orig);
    }

    /**
     * Setting is allowed as soon as at least one license is selected. No other condition is
     * checked here.
     */
    public boolean isSetAllowed()
    {
        if (ivSelObjects.isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * With withExecution false this only reports whether a new license may be created: the client
     * must be in regular, TG or head-of-service mode and the user must hold CREATE_LICENSE. With
     * true it also opens the add requester.
     */
    public boolean doNew(boolean withExecution)
    {
        boolean res = (MausoleumClient.isRegularOrTGService() || MausoleumClient.isHeadOfService()) && Privileges.hasPrivilege("CREATE_LICENSE");
        if (res && withExecution)
        {
            LicenseAddRequester.getNewLicense(Inspector.getInspector());
        }
        return res;
    }

    public boolean doRemove(boolean withExecution)
    {
        // areLicensesChangeable returns true for an empty selection, so the separate isEmpty check
        // is what blocks removal when nothing is selected.
        boolean res = areLicensesChangeable() &&
            Privileges.hasPrivilege("DELETE_LICENSE") &&
            (!ivSelObjects.isEmpty());

        if (res && withExecution)
        {
            removeImportantObject("DELETE_LICENSE","LIC_RM",
                                  "ALERTSELALICENSE",
                                  "ALERTGURUREMOVELICENSE",
                                  "ALERTWANTREMOVELICENSE");
                                  
        }
        return res;
    }

    /**
     * Returns false as soon as one selected license is not alive and visible or may not have
     * attributes changed by command. It casts every selected object to License.
     */
    private boolean areLicensesChangeable()
    {
        for (int i = 0; i < ivSelObjects.size(); i++)
        {
            License license = (License)ivSelObjects.elementAt(i);

            if (!license.isAliveAndVisible() || !license.mayAttributeBeChangedByCommand())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts every field into the not-applicable state. In regular or TG mode it also empties the
     * user table and disables both buttons; tableChanged is called directly because the empty
     * listener methods keep no registered listeners to notify.
     */
    public void disableFields()
    {
        ivNameField.setToNonApplicable();
        ivHolderField.setToNonApplicable();
        ivColorButton.setToNonApplicable();
        ivMaxMouseCountField.setToNonApplicable();
        ivStartDateButton.setToNonApplicable();
        ivEndDateButton.setToNonApplicable();
        ivCommentField.setToNonApplicable();
        ivForeignIDButton.setToNonApplicable();
        if (MausoleumClient.isRegularOrTGService())
        {
            ivUserLinks.clear();
            ivUserTable.tableChanged(new TableModelEvent(this));
            ivGrantButton.setEnabled(false);
            ivRefuseButton.setEnabled(false);
        }
        if (ivStressInputNecessary != null)
        	ivStressInputNecessary.setToNonApplicable();
        ivSubTypeField.setToNonApplicable();
    }

    /**
     * Passivates the fields for read-only display, but puts the start date, end date and maximum
     * mouse count into the not-applicable state instead. The user table is emptied exactly as in
     * disableFields.
     */
    public void passiviereFelder()
    {
        ivNameField.setToPassive();
        ivHolderField.setToPassive();
        ivColorButton.setToPassive();
        ivStartDateButton.setToNonApplicable();
        ivEndDateButton.setToNonApplicable();
        ivMaxMouseCountField.setToNonApplicable();
        ivCommentField.setToPassive();
        ivForeignIDButton.setToPassive();
        if (MausoleumClient.isRegularOrTGService())
        {
            ivUserLinks.clear();
            ivUserTable.tableChanged(new TableModelEvent(this));
            ivGrantButton.setEnabled(false);
            ivRefuseButton.setEnabled(false);
        }
        if (ivStressInputNecessary != null)
        	ivStressInputNecessary.setToPassive();
        ivSubTypeField.setToPassive();
        
    }


    /**
     * Validates only the edited fields in changeSensitives and stops at the first failure,
     * returning false. Name and holder may not be blank after trimming. Name, holder, maximum
     * count, start date and end date each must also pass PopeAlert.settingOk with their own
     * attribute key. Any other field passes unchecked.
     */
    public boolean checkSet(Vector changeSensitives)
    {
        for (int i = 0; i < changeSensitives.size(); i++)
        {
            if (changeSensitives.elementAt(i) == ivNameField)
            {
                if (ivNameField.getText().trim().length() == 0)
                {
                    Alert.showAlert(Babel.get("EMPTY_NOT_ALLOWED"), true);
                    return false;
                }
                if(!PopeAlert.settingOk(ivSelObjects,"LIC_NAME",
                                        "POPE_LICENSE_NAME"))return false;
                
            }
            else if (changeSensitives.elementAt(i) == ivHolderField)
            {
                if (ivHolderField.getText().trim().length() == 0)
                {
                    Alert.showAlert(Babel.get("EMPTY_NOT_ALLOWED"), true);
                    return false;
                }
                if(!PopeAlert.settingOk(ivSelObjects, "LIC_LH",
                                        "POPE_LICENSE_HOLDER"))return false;
            }
            else if (changeSensitives.elementAt(i) == ivMaxMouseCountField)
            {
                if(!PopeAlert.settingOk(ivSelObjects, "LIC_MMC",
                                        "POPE_LICENSE_MAX_COUNT"))return false;
            }
            else if(changeSensitives.elementAt(i)==ivStartDateButton)
            {
                if(!PopeAlert.settingOk(ivSelObjects,"LIC_SD",
                                        "POPE_LICENSE_START_DATE"))return false;
                   

            }
            else if(changeSensitives.elementAt(i)==ivEndDateButton) {
                if(!PopeAlert.settingOk(ivSelObjects,"LIC_ED",
                                        "POPE_LICENSE_END_DATE"))return false;

            }
        }
        return true;
    }

    /**
     * Appends one makeCommand entry to msb for each edited field in changeSensitives. Fields not
     * listed add nothing, and an empty list yields an empty string. Free text is trimmed and
     * Base64-encoded so that spaces cannot split the command.
     */
    public String getSetCommand(Vector changeSensitives, Vector idObjects)
    {
        StringBuffer msb = new StringBuffer();
        for (int i = 0; i < changeSensitives.size(); i++)
        {
            if (changeSensitives.elementAt(i) == ivNameField)
            {
                makeCommand("LIC_CH_NAME",Base64Manager.encodeBase64(ivNameField.getText().trim()),1,msb,ivNameField.getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivHolderField)
            {
                makeCommand("LIC_CH_HOLDER",Base64Manager.encodeBase64(ivHolderField.getText().trim()),1,msb,ivHolderField.getAffecteds(idObjects));
            }

            else if (changeSensitives.elementAt(i) == ivColorButton)
            {
                makeCommand("LIC_CH_COLOR",ivColorButton.getCommandValue(),1,msb,ivColorButton.getAffecteds(idObjects));
            }

            else if (changeSensitives.elementAt(i) == ivMaxMouseCountField)
            {
                // getInt is passed -1 as the fallback value, and that value is sent as the maximum
                // mouse count.
                makeCommand("LIC_CH_MOUSECOUNT",Integer.toString(ivMaxMouseCountField.getInt(-1)),1,msb,ivMaxMouseCountField.getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivStartDateButton)
            {
                int val = -1;
                // Dates are sent as whole days since the epoch, using 86400000 milliseconds per
                // day. For example, 172800000 ms becomes day 2. A null date is sent as -1.
                java.util.Date d = ((CSDate)changeSensitives.elementAt(i)).getValue();
                if (d != null)
                {
                    val = (int)(d.getTime() / 86400000l);
                }               
                makeCommand("LIC_CH_STARTDATE",Integer.toString(val),1,msb,ivStartDateButton.getAffecteds(idObjects));

            }
            else if (changeSensitives.elementAt(i) == ivEndDateButton)
            {
                int val = -1;
                Date d = ((CSDate)changeSensitives.elementAt(i)).getValue();
                if (d != null)
                {
                    val = (int)(d.getTime() / 86400000l);
                }
                makeCommand("LIC_CH_ENDDATE",Integer.toString(val),1,msb,ivEndDateButton.getAffecteds(idObjects));
            } 
            else if (changeSensitives.elementAt(i) == ivCommentField)
            {
                makeCommand("LIC_CH_COMMENT",Base64Manager.encodeBase64(ivCommentField.getText().trim()),1,msb,ivCommentField.getAffecteds(idObjects));

            }
            else if (changeSensitives.elementAt(i) == ivForeignIDButton && ivForeignIDButton.didYouChange())
            {
                // The extra argument 16 is the same number this panel passes to its superclass
                // constructor.
                makeCommand("SET_FOREIGN_ID",Integer.toString(16),Base64Manager.encodeBase64(ivForeignIDButton.getValue()),1,msb,ivForeignIDButton.getAffecteds(idObjects));                	
            }
            else if (ivStressInputNecessary != null && changeSensitives.elementAt(i) == ivStressInputNecessary && ivStressInputNecessary.didYouChange())
            {
            	makeCommand("LIC_STRESS_INPUT",ivStressInputNecessary.getValue(),1,msb,ivStressInputNecessary.getAffecteds(idObjects));                	
            }
            else if (changeSensitives.elementAt(i) == ivSubTypeField && ivSubTypeField.didYouChange())
            {
            	makeCommand("LIC_CHSUBTYPE",ivSubTypeField.getValue(),1,msb,ivSubTypeField.getAffecteds(idObjects));                	
            }
            
        }
        return msb.toString();
    }

    /**
     * Returns the current mice of the selected licenses, taken from MouseManager.
     */
    public Vector getMatchingMice()
    {
        return MouseManager.getActualMiceOfLicense(ivSelObjects);
    }

//
// Implementing TableModel
//
    public int getRowCount()
    {
        if (ivUserLinks != null)
        {
            return ivUserLinks.size();
        }
        return 0;
    }

    public int getColumnCount()
    {
        return 2;
    }
	
    /**
     * Column indexes other than 0 and 1 get an empty header.
     */
    public String getColumnName(int column)
    {
        switch (column)
        {
        case 0:return Babel.get(STR_NAME_OHNE);
        case 1:return Babel.get(STR_NAME_MIT);
        }
        return "";
    }

    public Class getColumnClass(int column)
    {
        return String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    /**
     * Each user's name appears in exactly one column: column 1 if the user has access, column 0 if
     * not. The other cell, and any out-of-range row, returns "". For example, a user with access
     * shows as "" in column 0 and as the name in column 1.
     */
    public Object getValueAt(int row, int column)
    {
        if ((row >= 0) && (ivUserLinks != null) && (row < ivUserLinks.size()))
        {
            UserLicenseLink ull = (UserLicenseLink)ivUserLinks.elementAt(row);
            if (ull != null)
            {
                if (column == 1 && ull.ivHasAccess)
                {
                    return ull.ivName;
                }
                else if (column == 0 && !ull.ivHasAccess)
                {
                    return ull.ivName;
                }
            }
        }
        return "";
    }

    /**
     * The table is read-only: no cell is editable, so setValueAt stores nothing. Listeners are not
     * kept, and refreshes are pushed by calling tableChanged directly.
     */
    public void setValueAt(Object value, int row, int column)
    {}

    public void addTableModelListener(TableModelListener listener)
    {}

    public void removeTableModelListener(TableModelListener listener)
    {}

    /**
     * Attributes tab: the sensitive table at the top and, in regular or TG mode, the bordered user
     * list with its grant and refuse buttons below it. It assigns the owner's ivSensitiveTable and
     * ivAP_Users fields, which layoutContainer and the owner read later.
     */
    static class LicenseAttributePanel extends AttributePane
    {
        private static final long serialVersionUID = 5067010713733060702L;

        final InspectorPanelLicense panel;

        public LicenseAttributePanel(InspectorPanelLicense owner)
        {
            panel = owner;

            owner.ivSensitiveTable = new SensitiveTable(owner.ivChangeSensitives);
            add(owner.ivSensitiveTable);

            if (MausoleumClient.isRegularOrTGService())
            {
                JPanel p1 = new JPanel(new GridLayout(1,2));
                p1.add(owner.ivGrantButton);
                p1.add(owner.ivRefuseButton);
                p1.setOpaque(false);
				
                JPanel p2 = new JPanel(new BorderLayout());
                p2.add("Center",new JScrollPane(owner.ivUserTable));
                p2.add("South",p1);
                p2.setOpaque(false);
				
                owner.ivAP_Users = new BorderPanel(p2,Babel.get("LIC_USERS"));
                add(owner.ivAP_Users);
            }
        }

        /**
         * The sensitive table gets its preferred height, and the user box fills the rest. For
         * example, with a 300×500 parent, INTER_BUT 5, RAND 10 and a preferred height of 200, the
         * table goes at (5,5,290,200) and the user box at (5,215,290,275).
         */
        public void layoutContainer(Container parent)
        {
            Dimension d = parent.getSize();
            int x = Inspector.INTER_BUT;
            int w = d.width - 2 * Inspector.INTER_BUT;
            int y = Inspector.INTER_BUT;
            int sh = panel.ivSensitiveTable.getPreferredSize().height;
			
            panel.ivSensitiveTable.setBounds(x, y, w, sh);
            y += sh + Inspector.RAND;
			
            if (MausoleumClient.isRegularOrTGService())
            {
                panel.ivAP_Users.setBounds(x, y, w, d.height - 2 * Inspector.INTER_BUT - y);
            }
        }

        /**
         * The superclass adapts first. An empty or null selection leaves everything as it is, and
         * a multiple selection disables all sensitives, so per-field editing applies only to a
         * single license.
         */
        public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
        {
            super.adapt(idObjects, mice, changeSensitives);

            if ((idObjects == null) || idObjects.isEmpty())
            {
                return;
            }
            if (idObjects.size() != 1)
            {
                disableAllSensitives(panel.ivChangeSensitives);
                return;
            }
				
            // The license is read from the owner's ivSelObjects, not from the idObjects argument.
            License license = (License)panel.ivSelObjects.elementAt(0);

            // Each field is enabled only when the license is active and changeable and the user
            // holds that field's privilege. The subtype additionally depends on the license
            // content.
            boolean changeable = IDObject.nonEmptyAndAllActiveAndChangeable(panel.ivSelObjects);

            panel.ivNameField.setState(changeable && Privileges.hasPrivilege("LIC_CH_NAME"));
            panel.ivHolderField.setState(changeable && Privileges.hasPrivilege("LIC_CH_HOLDER"));
            panel.ivStartDateButton.setState(changeable && Privileges.hasPrivilege("LIC_CH_STARTDATE"));
            panel.ivEndDateButton.setState(changeable && Privileges.hasPrivilege("LIC_CH_ENDDATE"));
            panel.ivColorButton.setState(changeable && Privileges.hasPrivilege("LIC_CH_COLOR"));
            panel.ivMaxMouseCountField.setState(changeable && Privileges.hasPrivilege("LIC_CH_MOUSEMAXIMUM"));
            panel.ivForeignIDButton.setState(changeable && Privileges.hasPrivilege("EDIT_FOREIGN_ID"));
            panel.ivSubTypeField.setState(changeable && Privileges.hasPrivilege("LIN_CH_SUBTYPE") && panel.ivSubTypeField.isChangeableByContent(license));

            if (MausoleumClient.isRegularOrTGService())
            {
                panel.ivUserLinks.clear();

                // Lists the visible users of the license's group in sorted order. Users without
                // either license privilege are left out of the table.
                Vector v = UserManager.getActualAndVisibleObjects(license.getGroup());
				
                Collections.sort(v);
                for (Iterator iterator = v.iterator(); iterator.hasNext();)
                {
                    User user = (User)iterator.next();

                    if (Privileges.hasPrivilege(user,"ADD_LICENSE_TO_MOUSE_ALWAYS")) // always allowed, not changeable
                    {
                        panel.ivUserLinks.add(new UserLicenseLink(user,true,false));
                    }
                    else if (Privileges.hasPrivilege(user,"ADD_LICENSE_TO_MOUSE"))
                    {
                        // These users are changeable, and their current access is read from the
                        // license.
                        boolean hasLicense = license.isAllowed(user.getID());
                        panel.ivUserLinks.add(new UserLicenseLink(user,hasLicense,true));
                    }
                }
                // Refreshes the table with the new rows. Both buttons stay disabled until the user
                // selects a row.
                panel.ivUserTable.tableChanged(new TableModelEvent(panel.ivUserTable.getModel()));
                panel.ivGrantButton.setEnabled(false);
                panel.ivRefuseButton.setEnabled(false);
            }
        }
    }
}
