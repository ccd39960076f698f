/*
 * Drives the inspector for breeding lines. It builds the tabs, holds the editable fields for a
 * line, decides which fields and actions are allowed, and turns edited fields into server command
 * strings. It also serves as the read-only table model for the line's loci and alleles. When the
 * selection changes, LineAttributePanel.adapt and ExpPropsPanel.adapt switch each field on or off
 * from the user's privileges and from whether the selected lines are changeable. For a single line
 * they also load the LIN_LOCIALLELES array into ivLineLoci, which getRowCount and getValueAt then
 * read. getSetCommand later walks the changed fields and appends one command per field through
 * makeCommand.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mausoleum.gui.BorderPanel;
import mausoleum.inspector.actions.line.LineAction;
import mausoleum.inspector.panels.AttributePane;
import mausoleum.inspector.panels.GrantedGroupsPane;
import mausoleum.inspector.panels.IPTabPanel;
import mausoleum.inspector.sensitives.CSANTag;
import mausoleum.inspector.sensitives.CSAlwaysPraline;
import mausoleum.inspector.sensitives.CSAutoGenotype;
import mausoleum.inspector.sensitives.CSColor;
import mausoleum.inspector.sensitives.CSForeignID;
import mausoleum.inspector.sensitives.CSLicense;
import mausoleum.inspector.sensitives.CSLineEvaluation;
import mausoleum.inspector.sensitives.CSMatLim;
import mausoleum.inspector.sensitives.CSPrefix;
import mausoleum.inspector.sensitives.CSStressLevelLine;
import mausoleum.inspector.sensitives.CSTextArea;
import mausoleum.inspector.sensitives.CSTextField;
import mausoleum.inspector.sensitives.CSTextFieldName;
import mausoleum.inspector.sensitives.ChangeSensitive;
import mausoleum.inspector.util.ActionBundleSimple;
import mausoleum.license.LicenseManager;
import mausoleum.line.Line;
import mausoleum.line.LineAddRequester;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.locus.LocusManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.MouseManager;
import mausoleum.mouse.tierschutz.StressRulePane;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.NiceRegularTable;

/**
 * This is the inspector side counterpart to the line entity. It controls all interactions the
 * inspector has with lines.
 *
 */

public class InspectorPanelLine extends InspectorPanel implements TableModel
{
    private static final long serialVersionUID = 44544221846823L;

    /**
     * Free-text description shown in the attribute tab's bordered description box; its raw,
     * untrimmed text is Base64-encoded into a LINCHCOMMENT command.
     */
    private CSTextArea ivCommentField = new CSTextArea(this, "LIN_DESCRIPTION");

    /**
     * Shown alone in the ExpPropsPanel tab; its text is Base64-encoded into a LINCHEXPPROPS
     * command, and it is enabled only for a single selected line.
     */
    private CSTextArea ivExpectedPropertiesField = new CSTextArea(this,
            "LIN_EXPROPS");

    /** table for the line loci and their alleles */
    private JTable ivLocusTable = new NiceRegularTable(this);

    /**
     * The constructor sets ivSetCommand to ENTERLINENAME on this field; getSetCommand sends its
     * trimmed text, Base64-encoded, as LINCHNAME.
     */
    public final CSTextField ivNameField = new CSTextFieldName(this);

    public final CSColor ivColorButton = new CSColor(this, "LIN_COLOR");

    public final CSANTag ivANTagButton = new CSANTag(this);

    public final CSPrefix ivPrefixButton = new CSPrefix(this);

    /**
     * The only field that isSetAllowed can approve through isSetLicenseAllowed instead of
     * areLinesChangeable, and only when it is the sole change on exactly one line.
     */
    public final CSLicense ivCSLicense = new CSLicense(this, 3);

    public final CSMatLim ivMatLimButton = new CSMatLim(this);

    public final CSAutoGenotype ivAutoGenotypeButton = new CSAutoGenotype(this);

    public final CSAlwaysPraline ivAlwaysPraline = new CSAlwaysPraline(this);

    public final CSForeignID ivForeignIDButton = new CSForeignID(this);

    // Tierschutzgesetz

    public final CSStressLevelLine ivMinStressLevel = TierSchutz
            .belastungNeeded() ? new CSStressLevelLine(this, true) : null;

    /**
     * These stress-level fields, like ivLineEvaluation below, are null when TierSchutz does not
     * require them, so ivCSArr can hold null entries. The branches in getSetCommand and adapt that
     * call methods on them test for null first.
     */
    public final CSStressLevelLine ivMaxStressLevel = TierSchutz
            .belastungNeeded() ? new CSStressLevelLine(this, false) : null;

    public final CSLineEvaluation ivLineEvaluation = TierSchutz
            .isLineEvaluationPossible() ? new CSLineEvaluation(this) : null;

    // Ende Tierschutzgesetz

    private final ChangeSensitive[] ivCSArr = { ivNameField, ivCommentField,
            ivColorButton, ivANTagButton, ivPrefixButton, ivAutoGenotypeButton,
            ivAlwaysPraline, ivForeignIDButton, ivMinStressLevel,
            ivMaxStressLevel, ivLineEvaluation, ivCSLicense, ivExpectedPropertiesField };

    /**
     * Loci with their alleles for the one selected line, or null when no line or several lines are
     * selected; getRowCount and getValueAt read only this array.
     */
    private LocusAndAlleles[] ivLineLoci = null;

    /**
     * Tabs are added in a fixed order: attributes, then groups for the head of service, then mice
     * and cages for regular, TG or caretaker service, then stress details, expected properties and
     * documents. The LineAttributePanel constructor reads ivLocusTable, ivCommentField and the
     * inherited ivChangeSensitives, which are all initialised before this body runs.
     */
    public InspectorPanelLine()
    {
        super(7, "LINE");
        ivNameField.ivSetCommand = "ENTERLINENAME";
        // Constructing LineAttributePanel also assigns this panel's ivSensitiveTable, which its
        // layoutContainer later reads.
        addTab(Babel.get("ATTRIBUTES"), new LineAttributePanel(this));
        if (MausoleumClient.isHeadOfService())
            addTab(Babel.get("GROUPS"), new GrantedGroupsPane(
                    7, null));
        if (MausoleumClient.isRegularOrTGService()
                || MausoleumClient.isServiceCaretaker())
        {
            addMouseTab(Babel.get("MICEOFLINE"), null);
            addCageTab(Babel.get("CAGESOFLINE"), null);
        }

        if (TierSchutz.belastungNeeded())
            addTab(Babel.get("STRESS_LEVEL_DETAILS"), new StressRulePane());

        // expected properties
        addTab(Babel.get("RES_TS_WB_ERWARTETE_EGS"), new ExpPropsPanel(this));
        addDocumentsTab("LIN_ADD_DOC", "LIN_REM_DOC", "LIN_GET_DOC");
    }

    /** this is used to create an action bundle */
    public ActionBundleSimple createActionBundle()
    {
        // The plain line actions are passed through TierSchutz.enrichLineActions before being
        // bundled.
        return new ActionBundleSimple(TierSchutz.enrichLineActions(LineAction
                .getLineActions()), 2);
    }

    /**
     * Returns false on an empty selection. If the license is the only real change and exactly one
     * line is selected, the license rule applies. Otherwise every selected line must pass
     * areLinesChangeable. For example, a living, non-breeder line that rejects attribute commands,
     * but whose group has allowed licenses, may have its license set but not its name.
     */
    public boolean isSetAllowed()
    {
        if (ivSelObjects.isEmpty())
            return false;

        // Only the size and the first element of this vector are checked, so a license change
        // combined with any other change falls through to the stricter rule.
        Vector changeSensitives = getTheRealChangedItems();
        if (changeSensitives.size() == 1
                && changeSensitives.firstElement() == ivCSLicense
                && ivSelObjects.size() == 1)
        {
            return isSetLicenseAllowed((Line) ivSelObjects.firstElement());
        }
        
        return areLinesChangeable();
    }

    public boolean doNew(boolean withExecution)
    {
        // Called with withExecution false, this only reports whether creating a line is permitted.
        // With true it also asks for a new line through LineAddRequester, using the user's first
        // group, and passes the result to Line.createLineOnServer.
        boolean res = ((MausoleumClient.isRegularOrTGService() || MausoleumClient
                .isHeadOfService()) && Privileges.hasPrivilege("CREATE_LINE"));
        if (!res || !withExecution)
            return res;

        Line.createLineOnServer(LineAddRequester.getNewLine(Inspector
                .getInspector(), UserManager.getFirstGroup()));

        return res;
    }

    public boolean doRemove(boolean withExecution)
    {
        // Removal needs a regular, TG or head-of-service client, the REMOVE_LINE privilege, a
        // non-empty selection, and every selected line changeable. Without execution the check
        // result is returned unchanged.
        boolean res = false;
        if (MausoleumClient.isRegularOrTGService()
                || MausoleumClient.isHeadOfService())
        {
            if (Privileges.hasPrivilege("REMOVE_LINE")
                    && !ivSelObjects.isEmpty())
                res = areLinesChangeable();
        }
        if (!res || !withExecution)
            return res;

        // The removal itself, with its confirmations and alerts, is handled by the inherited
        // removeImportantObject under these command and message keys.
        removeImportantObject("REMOVE_LINE", "LINRM", "ALERTSELALINE",
                "ALERTGURUREMOVELINE", "ALERTWANTREMOVELINE");
        return res;
    }

    /*
     * makes all fields blanc
     * @see mausoleum.inspector.InspectorPanel#disableFields()
     */
    public void disableFields()
    {
        // Every field in ivCSArr is made non-applicable at once.
        setToNonApplicable(ivCSArr);
    }

    /*
     * makes some fields editable and all others blanc
     * @see mausoleum.inspector.InspectorPanel#passiviereFelder()
     */
    public void passiviereFelder()
    {
        // Every field in ivCSArr is set to passive in one call.
        setToPassive(ivCSArr);
    }

    /** ask the data fields to produce command strings for selected targets */
    public String getSetCommand(Vector changeSensitives, Vector idObjects)
    {
        // Each matching branch appends its command to msb, so the result holds one command per
        // handled changed field, or is empty when none match. Name, comment, expected properties
        // and color are sent without checking didYouChange, while every later branch also requires
        // it. Free text is Base64-encoded; numbers and command values go in as they are.
        // ivMaxStressLevel has no branch, so it never adds a command here.
        StringBuffer msb = new StringBuffer();

        for (int i = 0; i < changeSensitives.size(); i++)
        {
            if (changeSensitives.elementAt(i) == ivNameField)
            {
                // Only the name is trimmed; comment and expected-properties text keep their
                // surrounding whitespace.
                makeCommand("LINCHNAME", Base64Manager.encodeBase64(ivNameField.getText().trim()),
                        1, msb, ivNameField.getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivCommentField)
            {
                makeCommand("LINCHCOMMENT", Base64Manager.encodeBase64(ivCommentField.getText()),
                        1, msb, ivCommentField.getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivExpectedPropertiesField)
            {
                makeCommand("LINCHEXPPROPS", Base64Manager.encodeBase64(ivExpectedPropertiesField
                        .getText()), 1, msb, ivExpectedPropertiesField
                        .getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivColorButton)
            {
                makeCommand("LINCHCOLOR", ivColorButton.getCommandValue(), 1,
                        msb, ivColorButton.getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivMatLimButton
                    && ivMatLimButton.didYouChange())
            {
                // The mating limit is sent as a decimal string, e.g. 4 becomes "4".
                makeCommand("LINSETMATLIM", Integer.toString(ivMatLimButton
                        .getValue()), 1, msb, ivMatLimButton
                        .getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivANTagButton
                    && ivANTagButton.didYouChange())
            {
                makeCommand("LINSETANTAG", Base64Manager.encodeBase64(ivANTagButton.getValue()),
                        1, msb, ivANTagButton.getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivPrefixButton
                    && ivPrefixButton.didYouChange())
            {
                makeCommand("LINSETPREFIX", Base64Manager.encodeBase64(ivPrefixButton.getValue()),
                        1, msb, ivPrefixButton.getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivAutoGenotypeButton
                    && ivAutoGenotypeButton.didYouChange())
            {
                makeCommand("LINCHAUTOGENOTYPE", ivAutoGenotypeButton
                        .getValue(), 1, msb, ivAutoGenotypeButton
                        .getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivAlwaysPraline
                    && ivAlwaysPraline.didYouChange())
            {
                makeCommand("LINCHALWAYSPRLAINE",
                        ivAlwaysPraline.getValue(), 1, msb, ivAlwaysPraline
                                .getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivForeignIDButton
                    && ivForeignIDButton.didYouChange())
            {
                // This form of makeCommand takes an extra leading argument, the same number 7 that
                // the constructor passes to the superclass.
                makeCommand("SET_FOREIGN_ID", Integer.toString(7),
                        Base64Manager.encodeBase64(ivForeignIDButton.getValue()), 1, msb,
                        ivForeignIDButton.getAffecteds(idObjects));
            }
            else if (ivMinStressLevel != null
                    && changeSensitives.elementAt(i) == ivMinStressLevel
                    && ivMinStressLevel.didYouChange())
            {
                // When ivMinStressLevel is null, the null test ends the condition before the
                // identity comparison, so this branch is skipped.
                makeCommand("LINCHSTRESSLEVEL", ivMinStressLevel
                        .getCommandValue(), 1, msb, ivMinStressLevel
                        .getAffecteds(idObjects));
            }
            else if (ivLineEvaluation != null
                    && changeSensitives.elementAt(i) == ivLineEvaluation
                    && ivLineEvaluation.didYouChange())
            {
                makeCommand("LINSET_EVALUATION", ivLineEvaluation
                        .getCommandValue(), 1, msb, ivLineEvaluation
                        .getAffecteds(idObjects));
            }
            else if (changeSensitives.elementAt(i) == ivCSLicense
                    && ivCSLicense.didYouChange())
            {
                makeCommand("LINSET_LICENSE",
                        ivCSLicense.getCommandValue(), 1, msb, ivCSLicense
                                .getAffecteds(idObjects));
            }
        }
        // Concatenated commands of all handled fields, in the order of the changeSensitives
        // vector.
        return msb.toString();
    }

    // checks selected lines, if they can be changed
    private boolean areLinesChangeable()
    {
        // the lines can be changed, if:
        // they are not breeder
        // they are alive and visible
        // their attributes may be changed by command
        for (int i = 0; i < ivSelObjects.size(); i++)
        {
            // One breeder, hidden or dead line, or a line that refuses attribute commands, makes
            // the whole selection unchangeable. An empty selection yields true, which is why
            // isSetAllowed and doRemove reject empty selections before calling this.
            Line line = (Line) ivSelObjects.elementAt(i);
            if (line.isBreeder() || !line.isAliveAndVisible()
                    || !line.mayAttributeBeChangedByCommand())
                return false;
        }
        return true;
    }

    public Vector getMatchingMice()
    {
        // Returns the mice that MouseManager finds for all currently selected lines.
        return MouseManager.getActualMiceOfLines(ivSelObjects);
    }

    //----------------------------------------------------------------------------
    // TableModel Implementation
    //----------------------------------------------------------------------------
    public int getRowCount()
    {
        // With no loaded loci the table is empty.
        if (ivLineLoci != null)
        {
            return ivLineLoci.length;
        }
        return 0;
    }

    public int getColumnCount()
    {
        // Column 0 holds the locus name and column 1 its alleles.
        return 2;
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
        case 0:
            return Babel.get("LOCUS");
        case 1:
            return Babel.get("ALLELES");
        default:
            // Any column past the two defined ones gets an empty header.
            return "";
        }
    }

    public Class getColumnClass(int column)
    {
        return String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        // The locus table is read-only; setValueAt below does nothing.
        return false;
    }

    public Object getValueAt(int row, int column)
    {
        // Values appear only while exactly one line is selected. Each locus ID is resolved in that
        // line's group. Column 0 gives the browse name, or null if the locus is missing; column 1
        // gives the allele string, or an empty string if it is missing. A row outside the array,
        // or any other column, yields null.
        if (ivLineLoci != null && ivSelObjects.size() == 1)
        {
            Line line = (Line) ivSelObjects.elementAt(0);
            if (row < ivLineLoci.length)
            {
                if (column == 0)
                {
                    Locus locus = LocusManager.getLocus(
                            ivLineLoci[row].ivLocusID, line.getGroup());
                    if (locus != null)
                    {
                        return locus.getBrowseName();
                    }
                }
                else if (column == 1)
                {
                    Locus locus = LocusManager.getLocus(
                            ivLineLoci[row].ivLocusID, line.getGroup());
                    if (locus != null)
                    {
                        return locus.getAllelString(ivLineLoci[row]);
                    }
                    else { return ""; }
                }
            }
        }
        return null;
    }

    public void setValueAt(Object value, int row, int column)
    {}

    /**
     * Listeners are never stored. The view is refreshed instead by adapt, which calls tableChanged
     * on ivLocusTable directly.
     */
    public void addTableModelListener(TableModelListener listener)
    {}

    public void removeTableModelListener(TableModelListener listener)
    {}

    //----------------------------------------------------------------------------
    // LineAttributePanel
    //----------------------------------------------------------------------------
    static class LineAttributePanel extends AttributePane
    {
        private static final long serialVersionUID = 5067010713733060702L;

        /**
         * Fixed height of the locus table, taken from the scaled value 90.
         */
        private int cvLocusHeight;

        /**
         * Smallest height the description box is allowed to shrink to, taken from the scaled value
         * 60.
         */
        private int cvMinComHeight;

        /* the panel that contains the locus table */
        private JScrollPane ivAP_Locus;

        /* the panel that contains the line comment */
        private BorderPanel ivAP_Comment;

        /* the sensitive fields */
        private JScrollPane ivSensitivePane;

        final InspectorPanelLine owner;
        
        /**
         * Three components are added: the sensitive-field table, the locus table and the
         * description box. They are stacked top to bottom by layoutContainer. The SensitiveTable
         * built here is stored on the owning panel as well.
         */
        public LineAttributePanel(InspectorPanelLine line)
        {
            owner = line;
            cvLocusHeight = UIDef.getScaled(90);
            cvMinComHeight = UIDef.getScaled(60);
            ivAP_Locus = null;
            ivAP_Comment = null;
            // this panel contains all sensitive fields
            line.ivSensitiveTable = new SensitiveTable(line.ivChangeSensitives);

            ivSensitivePane = new JScrollPane(line.ivSensitiveTable);
            add(ivSensitivePane);

            // this is the table that shows locusname and the selected alleles
            line.ivLocusTable.getColumnModel().getColumn(0).setPreferredWidth(
                    UIDef.getScaled(80));
            line.ivLocusTable.getColumnModel().getColumn(1).setPreferredWidth(
                    UIDef.getScaled(200));
            ivAP_Locus = new JScrollPane(line.ivLocusTable);

            add(ivAP_Locus);

            JPanel mp = new JPanel(new BorderLayout());
            mp.setOpaque(false);
            JScrollPane jsp = new JScrollPane(line.ivCommentField);
            jsp.setOpaque(false);
            jsp.getViewport().setOpaque(false);
            mp.add(jsp, BorderLayout.CENTER);
            // The description text area sits in a transparent scroll pane inside a BorderPanel
            // titled with the DESCRIPTION text.
            ivAP_Comment = new BorderPanel(mp, Babel.get("DESCRIPTION"));
            add(ivAP_Comment);
        }

        /**
         * Stacks the three components with RAND gaps, INTER_BUT margins and full inner width. The
         * sensitive pane gets the table's preferred height plus the scroll pane's vertical insets,
         * with a scaled 5 as fallback. The locus pane keeps cvLocusHeight, and the description
         * takes whatever height is left.
         */
        public void layoutContainer(Container parent)
        {
            Dimension d = parent.getSize();
            int x = Inspector.INTER_BUT;
            int w = d.width - 2 * Inspector.INTER_BUT;
            int y = Inspector.INTER_BUT;

            int extra = UIDef.getScaled(5);
            if (ivSensitivePane != null)
            {
                Insets insets = ivSensitivePane.getInsets();
                if (insets != null)
                    extra = insets.top + insets.bottom;
            }
            int sh = owner.ivSensitiveTable.getPreferredSize().height
                    + extra;

            // For example, with INTER_BUT and RAND both 0, a height of 300, sh 200 and scaled
            // heights 90 and 60, this gives 300 - 200 - 90 = 10, which is below 60. The other
            // branch then shrinks sh to 300 - 60 - 90 = 150 and gives the description 60.
            final int commentHeight = d.height - 2 * Inspector.INTER_BUT
                    - 2 * Inspector.RAND - sh - cvLocusHeight;
            // When too little room is left, the description is held at its minimum and the
            // sensitive pane absorbs the loss instead.
            if (commentHeight < cvMinComHeight)
            {
                /* go von cvMinComHeight aus ! */
                sh = d.height - 2 * Inspector.INTER_BUT - 2
                        * Inspector.RAND - cvMinComHeight - cvLocusHeight;
                ivSensitivePane.setBounds(x, y, w, sh);
                y += sh + Inspector.RAND;

                ivAP_Locus.setBounds(x, y, w, cvLocusHeight);
                y += cvLocusHeight + Inspector.RAND;

                ivAP_Comment.setBounds(x, y, w, cvMinComHeight);
            }
            else
            {
                /* go von commentHeight aus */
                ivSensitivePane.setBounds(x, y, w, sh);
                y += sh + Inspector.RAND;

                ivAP_Locus.setBounds(x, y, w, cvLocusHeight);
                y += cvLocusHeight + Inspector.RAND;

                ivAP_Comment.setBounds(x, y, w, commentHeight);
            }
        }

        /**
         * Runs the inherited adaptation first, then sets field states. On an empty or null
         * selection only the loci are cleared. The final tableChanged call refreshes the locus
         * table in every case.
         */
        public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
        {
            super.adapt(idObjects, mice, changeSensitives);
            if (idObjects != null && !idObjects.isEmpty())
            {
                if (idObjects.size() == 1) // For making a single object editable
                {
                    // The line is taken from owner.ivSelObjects rather than from idObjects, so
                    // both must hold the same single selection here.
                    Line line = (Line) owner.ivSelObjects.elementAt(0);
                    owner.ivLineLoci = (LocusAndAlleles[]) line
                            .get("LIN_LOCIALLELES");
                    owner.ivLocusTable.tableChanged(new TableModelEvent(
                            owner.ivLocusTable.getModel()));

                    // Each field below is editable only if the line is changeable and the user
                    // holds that field's own privilege.
                    boolean active = owner.areLinesChangeable();

                    owner.ivNameField.setState(active
                            && Privileges.hasPrivilege("LIN_CH_NAME"));
                    owner.ivCommentField.setState(active
                                    && Privileges.hasPrivilege("LIN_CH_DESCRIPRION"));
                    owner.ivColorButton.setState(active
                            && Privileges.hasPrivilege("LIN_CH_COLOR"));
                    owner.ivMatLimButton.setState(active
                                    && Privileges.hasPrivilege("LIN_CH_MAT_LIMIT"));
                    owner.ivANTagButton.setState(active
                            && Privileges.hasPrivilege("LIN_CH_TAG"));
                    owner.ivPrefixButton.setState(active
                            && Privileges.hasPrivilege("LIN_CH_EARTAG_PREFIX"));
                    owner.ivAutoGenotypeButton.setState(active
                                    && Privileges.hasPrivilege("LIN_CH_AUTOGENOTYPE"));
                    owner.ivAlwaysPraline
                            .setState(active
                                    && Privileges
                                            .hasPrivilege("LIN_CH_COLORMODE"));
                    owner.ivForeignIDButton.setState(active
                            && Privileges.hasPrivilege("EDIT_FOREIGN_ID"));
                    if (owner.ivMinStressLevel != null)
                        owner.ivMinStressLevel
                                .setState(active
                                        && Privileges
                                                .hasPrivilege("LIN_DEFINE_STRESS_LEVELS"));
                    
                    // The maximum stress level is always passive here and is never made editable
                    // for a single line.
                    owner.setToPassive(owner.ivMaxStressLevel);
                    
                    if (owner.ivLineEvaluation != null)
                        owner.ivLineEvaluation.setState(active
                                && Privileges
                                        .hasPrivilege("LIN_CH_EVALUATION"));
                    
                    // The license state ignores active and uses the same rule as the license path
                    // in isSetAllowed, so it can be editable while the other fields are not.
                    owner.ivCSLicense.setState(isSetLicenseAllowed(line));
                }
                else
                {
                    // a group of objects is selected
                    owner.ivLineLoci = null;
                    // For several lines everything is disabled first. Only fields that make sense
                    // for many lines are then re-enabled: mating limit, tag, prefix,
                    // auto-genotype, color mode and evaluation. Name, description and color stay
                    // disabled.
                    disableAllSensitives(owner.ivChangeSensitives);
                    
                    boolean active = owner.areLinesChangeable();

                    owner.ivMatLimButton.setState(active
                                    && Privileges.hasPrivilege("LIN_CH_MAT_LIMIT"));
                    
                    owner.ivANTagButton.setState(active
                            && Privileges.hasPrivilege("LIN_CH_TAG"));
                    
                    owner.ivPrefixButton.setState(active
                            && Privileges.hasPrivilege("LIN_CH_EARTAG_PREFIX"));
                    
                    owner.ivAutoGenotypeButton.setState(active
                                    && Privileges.hasPrivilege("LIN_CH_AUTOGENOTYPE"));
                    
                    owner.ivAlwaysPraline
                            .setState(active
                                    && Privileges
                                            .hasPrivilege("LIN_CH_COLORMODE"));
                    // The foreign ID, both stress levels and the license apply to one line at a
                    // time and are shown as non-applicable.
                    owner.setToNonApplicable(owner.ivForeignIDButton);
                    owner.setToNonApplicable(owner.ivMinStressLevel);
                    owner.setToNonApplicable(owner.ivMaxStressLevel);
                    owner.setToNonApplicable(owner.ivCSLicense);
                    if (owner.ivLineEvaluation != null)
                        owner.ivLineEvaluation.setState(active
                                && Privileges
                                        .hasPrivilege("LIN_CH_EVALUATION"));
                }
            }
            else
            {
                owner.ivLineLoci = null;
            }
            owner.ivLocusTable
                    .tableChanged(new TableModelEvent(owner.ivLocusTable
                            .getModel()));
        }
    }

    /**
     * A license may be set only on a living, visible, non-breeder line that is not a service group
     * object and whose group has allowed licenses. Unlike areLinesChangeable, this does not check
     * mayAttributeBeChangedByCommand.
     */
    private static boolean isSetLicenseAllowed(Line line)
    {
        if (line.isAliveAndVisible() && !line.isBreeder() 
                && !line.isServiceGroupObject()
                && LicenseManager.hasAllowedLicenses(line.getGroup(), false))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Tab holding only the expected-properties text area, in a transparent scroll pane that fills
     * the panel.
     */
    static class ExpPropsPanel extends JPanel implements IPTabPanel
    {
        private static final long serialVersionUID = 456545641L;

        final InspectorPanelLine owner;
        
        public ExpPropsPanel(InspectorPanelLine line)
        {
            super(new BorderLayout());
            owner = line;
            setOpaque(false);
            JScrollPane jsp = new JScrollPane(line.ivExpectedPropertiesField);
            jsp.setOpaque(false);
            jsp.getViewport().setOpaque(false);
            add(jsp, BorderLayout.CENTER);
        }
        
        /**
         * For one selected line the field is editable if that line is changeable and the user
         * holds LIN_CH_EXP_PROPS, and adaptToVector then loads its value. Any other count,
         * including zero, makes the field non-applicable.
         */
        public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
        {
            if (idObjects.size() == 1)
            {
                boolean active = owner.areLinesChangeable();
                
                owner.ivExpectedPropertiesField.setState(active
                        && Privileges.hasPrivilege("LIN_CH_EXP_PROPS"));
                owner.ivExpectedPropertiesField.adaptToVector(idObjects);
            }
            else
            {
                // a group of objects is selected
                owner.setToNonApplicable(owner.ivExpectedPropertiesField);
            }
        }
    }    
}
