/*
 * A dialog that collects a name and a type for a new experiment, then builds an EXPNEW command
 * from them and passes it to InspectorCommandSender. Integer and double types can also take a
 * lower and upper limit with a unit, and the choice type can take a list of values; each comes
 * from its own sub-dialog. The type combo, the name field's document and the two buttons all write
 * into ivLastSelected, ivObjects and ivUnit. After each change, setOKState and setInfoArea
 * recompute the OK button and the info text from that state. OKPressed reads the same three fields
 * to serialize the command, and changing the type clears whatever was entered for the previous
 * type.
 */
package mausoleum.requester;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mausoleum.experiment.Experiment;
import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.inspector.util.InspectorCommandSender;
import mausoleum.ui.MausoleumTextAreaUI;
import mausoleum.ui.UIDef;

public class NewExperimentRequester extends BasicRequester
implements ItemListener, DocumentListener
{
    private static final long serialVersionUID = 1L;


    // GUI

    private static final int BREITE = UIDef.getScaled(400);
    /**
     * Rows are stacked vertically, and each Y value is the previous row plus FIELD_HEIGHT plus one
     * INNER_RAND gap.
     */
    private static final int FIELD_HEIGHT = UIDef.getScaled(30);
    private static final int FIELD_WIDTH = UIDef.getScaled(260);
    private static final int NAMEFIELD_Y = UIDef.RAND;
    private static final int TYPEFIELD_Y = NAMEFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
    private static final int LIMITBUT_Y = TYPEFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
    private static final int VALUEBUT_Y = LIMITBUT_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
    private static final int OKBUT_Y = VALUEBUT_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
    private static final int OKBUT_HEIGHT = UIDef.getScaled(80);
    private static final int OKBUT_WIDTH = UIDef.getScaled(100);
    /**
     * Right-aligns the OK button, one margin in from the dialog's right edge.
     */
    private static final int OKBUT_X = BREITE - OKBUT_WIDTH - UIDef.RAND;
    /**
     * The dialog height ends one margin below the OK button row, which is the last row.
     */
    private static final int HOEHE = OKBUT_Y + OKBUT_HEIGHT + UIDef.RAND;

    private JTextField ivNameField = new JTextField();
    private JComboBox ivTypeCombo = new JComboBox(Experiment.TYPE_STRINGS);
    private MGButton ivLimitButton = MGButton.getRequesterButton(Babel.get("SPECIFYLIMITS"));
    private MGButton ivValueButton = MGButton.getRequesterButton(Babel.get("SPECIFYVALUES"));
    private JTextArea ivInfoArea;


    // steuerung

    private Object[] ivObjects = null;
    /**
     * Unit from the limit dialog. It stays null for every other type, and OKPressed then sends
     * ##### in its place.
     */
    private String ivUnit = null;
    /**
     * The type string whose state is currently applied. itemStateChanged compares against it to
     * tell a real type change from a repeated event.
     */
    private String ivLastSelected = null;
    /**
     * Parent frame for the limit and value sub-dialogs. It is cleared again in dispose.
     */
    private Frame ivSender = null;

    /**************************************************************************
     * Konstruktor
     *************************************************************************/

    public NewExperimentRequester(Frame sender)
    {
        super(sender, BREITE, HOEHE);
        ivSender = sender;

        setTitle(Babel.get("NEWEXPERIMENT"));
        ivNameField.setFont(FontManager.getFont("SSB16"));
        addPermanentLabel(Babel.get("NAME"), UIDef.RAND, NAMEFIELD_Y, FIELD_HEIGHT);
        addAndApplyBounds(ivNameField, BREITE - UIDef.RAND - FIELD_WIDTH, NAMEFIELD_Y, FIELD_WIDTH,
        FIELD_HEIGHT);

        addPermanentLabel(Babel.get("TYPE"), UIDef.RAND, TYPEFIELD_Y, FIELD_HEIGHT);
        addAndApplyBounds(ivTypeCombo, BREITE - UIDef.RAND - FIELD_WIDTH, TYPEFIELD_Y, FIELD_WIDTH,
        FIELD_HEIGHT);

        addAndApplyBounds(ivLimitButton, UIDef.RAND, LIMITBUT_Y, BREITE - 2 * UIDef.RAND,
        FIELD_HEIGHT);

        addAndApplyBounds(ivValueButton, UIDef.RAND, VALUEBUT_Y, BREITE - 2 * UIDef.RAND,
        FIELD_HEIGHT);

        // ivOkButton comes from BasicRequester and is only positioned here, at the bottom right.
        applyBounds(ivOkButton, OKBUT_X, OKBUT_Y, OKBUT_WIDTH, OKBUT_HEIGHT);

        // Both data buttons start disabled and are switched on by itemStateChanged, depending on
        // the type.
        ivLimitButton.setEnabled(false);
        ivLimitButton.setActionCommand("LIMIT");
        ivLimitButton.addActionListener(this);
        ivValueButton.setEnabled(false);
        ivValueButton.setActionCommand("VALUE");
        ivValueButton.addActionListener(this);
        ivOkButton.setEnabled(false);
        ivTypeCombo.addItemListener(this);
        // Records the initial type so that setOKState and setInfoArea, which call equals on it,
        // have a value before any item event arrives.
        ivLastSelected = (String) ivTypeCombo.getSelectedItem();
        // Every edit of the name field reaches setOKState through the three DocumentListener
        // methods below.
        ivNameField.getDocument().addDocumentListener(this);

        ivInfoArea = new JTextArea();
        ivInfoArea.setEnabled(false);
        ivInfoArea.setEditable(false);
        ivInfoArea.setFont(FontManager.getFont("SSB12"));
        // The area is disabled to make it read-only, so the disabled text colour is set to black
        // to keep the text readable.
        ivInfoArea.setDisabledTextColor(Color.black);
        int im = UIDef.getScaled(4);
        ivInfoArea.setMargin(new Insets(im, im, im, im));

        // The background image key is only applied when the installed UI is a MausoleumTextAreaUI;
        // any other UI is left alone.
        if (ivInfoArea.getUI() instanceof MausoleumTextAreaUI)
        {
            ((MausoleumTextAreaUI) ivInfoArea.getUI()).setImageKey("inspectorBack");
        }

        JScrollPane jsp = new JScrollPane(ivInfoArea);

        // The info area shares the OK button's row. Its width is what remains after both margins,
        // the OK button and one inner gap.
        addAndApplyBounds(jsp, UIDef.RAND, OKBUT_Y, BREITE - OKBUT_WIDTH - 2 * UIDef.RAND
        - UIDef.INNER_RAND, OKBUT_HEIGHT);

        // The dialog shows itself at the end of construction.
        setVisible(true);

    }


    /**************************************************************************
     * dipose (auf null setzen)
     *************************************************************************/

    public void dispose()
    {
        ivSender = null;
        super.dispose();
    }



    /**************************************************************************
     * okAndNoWanted (gibts hier nicht)
     *************************************************************************/

    public boolean okAndNoWanted()
    {
        return false;
    }


    /**************************************************************************
     * onlyOKWanted (nur ein OK-Button)
     *************************************************************************/

    public boolean onlyOKWanted()
    {
        return true;
    }


    /**************************************************************************
     * actionPerformed (für jeden Button ein eigener Dialog)
     *************************************************************************/

    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        String comm = e.getActionCommand();

        if(comm.equals("LIMIT"))
        {
            // The boolean flag tells the limit dialog whether the current type is the integer
            // type.
            NewExperimentLimitRequester nelr =
            new NewExperimentLimitRequester(ivSender, ivLastSelected.equals(Experiment
            .TYPES_INTEGER));
            // ivWarOK is read right after setVisible, so this relies on setVisible returning only
            // once the limit dialog has been closed.
            nelr.setVisible(true);

            if(nelr.ivWarOK)
            {
                // The unit and both limits are taken together. Index 0 is the lower limit and
                // index 1 the upper, and setOKState and setInfoArea check for exactly this
                // two-element shape.
                ivUnit = nelr.ivUnit;
                ivObjects = new Object[2];
                ivObjects[0] = nelr.ivLowerLimit;
                ivObjects[1] = nelr.ivUpperLimit;
                setOKState();
                setInfoArea();
            }

        }

        else if(comm.equals("VALUE"))
        {
            // Passes the current values, or null, so the value dialog can start from them. A null
            // result means nothing was accepted, and the state stays unchanged.
            String[] vals = NewExperimentChoiceRequester.getValues(ivSender, (String[])ivObjects);
            if(vals != null)
            {
                // Choice values carry no unit, so any previous unit is dropped.
                ivUnit = null;
                ivObjects = vals;
                setOKState();
                setInfoArea();
            }

        }

    }



    /**************************************************************************
     * itemStateChanged (ComboBox)
     *************************************************************************/

    public void itemStateChanged(ItemEvent e)
    {
        String newsel = (String) ivTypeCombo.getSelectedItem();
        // Item events can arrive more than once for one change, for example as a deselect followed
        // by a select. Only an actual change of the type string resets the stored data.
        if(ivLastSelected == null || !newsel.equals(ivLastSelected))
        {
            // Limits or values entered for the old type are discarded so they never carry over to
            // the new one.
            ivObjects = null;
            ivUnit = null;
            ivLastSelected = newsel;

            if(newsel.equals(Experiment.TYPES_BOOLEAN))
            {
                ivLimitButton.setEnabled(false);
                ivValueButton.setEnabled(false);
            }

            if(newsel.equals(Experiment.TYPES_IMAGE))
            {
                ivLimitButton.setEnabled(false);
                ivValueButton.setEnabled(false);
            }

            else if(newsel.equals(Experiment.TYPES_INTEGER))
            {
                // Integer and double enable only the limit button, choice enables only the value
                // button, and every other type disables both.
                ivLimitButton.setEnabled(true);
                ivValueButton.setEnabled(false);
            }

            else if(newsel.equals(Experiment.TYPES_DOUBLE))
            {
                ivLimitButton.setEnabled(true);
                ivValueButton.setEnabled(false);
            }

            else if(newsel.equals(Experiment.TYPES_CHOICE))
            {
                ivLimitButton.setEnabled(false);
                ivValueButton.setEnabled(true);
            }

            else if(newsel.equals(Experiment.TYPES_FREE))
            {
                ivLimitButton.setEnabled(false);
                ivValueButton.setEnabled(false);
            }

            else if(newsel.equals(Experiment.TYPES_GPS))
            {
                ivLimitButton.setEnabled(false);
                ivValueButton.setEnabled(false);
            }
            else if(newsel.equals(Experiment.TYPES_EMPTY))
            {
                ivLimitButton.setEnabled(false);
                ivValueButton.setEnabled(false);
            }

        }
        // Runs on every item event, including repeats that did not change the type.
        setOKState();
        setInfoArea();

    }

    /**************************************************************************
     * InfoArea setzen
     *************************************************************************/

    private void setInfoArea()
    {
        // Boolean, free, image, GPS and empty types leave the buffer empty, so setText clears the
        // area for them.
        StringBuffer msb = new StringBuffer();
        if(!ivLastSelected.equals(Experiment.TYPES_BOOLEAN))
        {
            if(ivLastSelected.equals(Experiment.TYPES_INTEGER))
            {
                if(ivObjects == null)
                {
                    msb.append("No Limits specified");
                }
                else
                {
                    if(ivObjects.length == 2)
                    {
                        // For example, limits 1 and 10 with unit "mg" produce "Lower Limit:\t1
                        // mg\nUpper Limit:\t10 mg\n".
                        String un = ivUnit.trim();
                        msb.append("Lower Limit:\t").append(ivObjects[0]).append(" ").append(un)
                        .append("\n");
                        msb.append("Upper Limit:\t").append(ivObjects[1]).append(" ").append(un)
                        .append("\n");
                    }
                    else
                    {
                        msb.append("No Limits specified");
                    }
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_DOUBLE))
            {
                if(ivObjects == null)
                {
                    msb.append("No Limits specified");
                }
                else
                {
                    if(ivObjects.length == 2)
                    {
                        String un = ivUnit.trim();
                        msb.append("Lower Limit:\t").append(ivObjects[0]).append(" ").append(un)
                        .append("\n");
                        msb.append("Upper Limit:\t").append(ivObjects[1]).append(" ").append(un)
                        .append("\n");
                    }
                    else
                    {
                        msb.append("No Limits specified");
                    }
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_CHOICE))
            {
                if(ivObjects == null)
                {
                    msb.append("No values specified");
                }
                else
                {
                    if(ivObjects.length == 0)// kann ja nur leer sein
                    {
                        msb.append("No values specified");
                    }

                    else
                    {
                        // Values are numbered from 1. For example, {"low","high"} produces "Value
                        // 1:\tlow\nValue 2:\thigh\n".
                        for(int i = 0; i < ivObjects.length; i++)
                        {
                            msb.append("Value ").append(i + 1).append(":\t").append(ivObjects[i])
                            .append("\n");
                        }
                    }
                }

            }
            else if(ivLastSelected.equals(Experiment.TYPES_FREE))
            {
                // nix setzen !
            }

            else if(ivLastSelected.equals(Experiment.TYPES_IMAGE))
            {
                // nix setzen !
            }
            else if(ivLastSelected.equals(Experiment.TYPES_GPS))
            {
                // nix setzen !
            }
            else if(ivLastSelected.equals(Experiment.TYPES_EMPTY))
            {
                // nix setzen !
            }

        } // not boolean end


        // The whole text is replaced on each call, never appended to.
        ivInfoArea.setText(msb.toString());


    }

    /**************************************************************************
     * OKButton aktivieren
     *************************************************************************/

    private void setOKState()
    {
        // OK stays disabled unless the trimmed name is non-blank and the stored data matches the
        // type. A type string that matches none of the branches also keeps it disabled.
        boolean en = false;
        if(ivNameField.getText().trim().length() != 0)
        {
            // Types that carry no extra data require ivObjects to be null.
            if(ivLastSelected.equals(Experiment.TYPES_BOOLEAN))
            {
                if(ivObjects == null)
                {
                    en = true;
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_EMPTY))
            {
                if(ivObjects == null)
                {
                    en = true;
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_INTEGER))
            {
                if(ivObjects != null)
                {
                    // Integer and double require exactly two limits.
                    if(ivObjects.length == 2)
                    {
                        en = true;
                    }
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_DOUBLE))
            {
                if(ivObjects != null)
                {
                    if(ivObjects.length == 2)
                    {
                        en = true;
                    }
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_CHOICE))
            {
                if(ivObjects != null)
                {
                    // Choice requires at least one value.
                    if(ivObjects.length != 0)
                    {
                        en = true;
                    }
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_FREE))
            {
                if(ivObjects == null)
                {
                    en = true;
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_IMAGE))
            {
                if(ivObjects == null)
                {
                    en = true;
                }
            }
            else if(ivLastSelected.equals(Experiment.TYPES_GPS))
            {
                if(ivObjects == null)
                {
                    en = true;
                }
            }
        }

        ivOkButton.setEnabled(en);

    }



    /**
     * All three document events recompute the OK state, so typing or deleting in the name field
     * updates the button at once.
     */
    public void insertUpdate(DocumentEvent e)
    {
        setOKState();
    }


    public void removeUpdate(DocumentEvent e)
    {
        setOKState();
    }


    public void changedUpdate(DocumentEvent e)
    {
        setOKState();
    }

    /**************************************************************************
     * OKButtonEvent
     *************************************************************************/

    public void OKPressed()
    {
        // Builds space-separated fields in this order: EXPNEW, the Base64 name, the type number,
        // the value count with its values, the user ID, and the Base64 unit or #####.
        StringBuffer msb = new StringBuffer("EXPNEW");
        msb.append(" ");
        msb.append(Base64Manager.encodeBase64(ivNameField.getText().trim()));
        msb.append(" ");

        // The type number is derived from the combo's current string, not from ivLastSelected.
        int exptype = Experiment.getExperimentTypeForString((String)ivTypeCombo.getSelectedItem());

        msb.append(exptype);
        msb.append(" ");

        // nur die Typen 2, 3 und 4 tragen Werte mit
        if(exptype != 4 && exptype != 2 &&
        exptype != 3)
        {
            // Types other than 2, 3 and 4 always send a count of 0 and no values.
            msb.append("0");
        }
        else
        {
            if(ivObjects == null)
            {
                msb.append("0");
            }
            else
            {
                if(ivObjects.length == 0)
                {
                    msb.append("0");
                }
                else
                {
                    // The count is followed by one "@_@"-prefixed entry per value. For example,
                    // two values under type 4 give "2@_@X@_@Y", where X and Y are the Base64
                    // forms.
                    msb.append(ivObjects.length);
                    for(int i = 0; i < ivObjects.length; i++)
                    {
                        msb.append("@_@");
                        switch (exptype)
                        {
                            case 2 :
                            case 3 :
                            {
                                // Types 2 and 3 append each object's string form as it is.
                                msb.append(ivObjects[i]);
                                break;
                            }
                            case 4 :
                            {
                                // Type 4 Base64-encodes each value, which must therefore be a
                                // String.
                                msb.append(Base64Manager.encodeBase64((String)ivObjects[i]));
                                break;
                            }
                            default :
                        }
                    } // for
                }

            } // nicht null
        }

        msb.append(" ");

        msb.append(UserManager.getIDOFUser());
        msb.append(" ");

        if(ivUnit == null)
        {
            // The fixed marker ##### is written when there is no unit, so the last field is never
            // empty.
            msb.append("#####");
        }
        else
        {
            msb.append(Base64Manager.encodeBase64(ivUnit));
        }

        // The command is sent under the user's first group.
        InspectorCommandSender.executeCommand(msb.toString(), UserManager.getFirstGroup());

        // Base-class OK handling runs only after the command has been sent, while the fields still
        // hold their values.
        super.OKPressed();

    }
}
