package mausoleum.requester;

import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import mausoleum.gui.KomfortTextField;
import mausoleum.gui.PermanentLabel;
import mausoleum.gui.documents.PureIntegerDocument;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class Requester extends BasicRequester
{
    private static final long serialVersionUID = 1L;


    KomfortTextField ivTextField = null;

    
    /**************************************************************************
     * einfachster aller Requester (gibt null zurueck falls nicht auf ok
     * geklickt wurde). <br>
     * Bsp: usage = Requester.getString(this, Babel.get("USAGE"));
     * 
     * @param sender
     *            der Frame von dem der Aufruf erfolgte
     * @return null oder den vom user eigetippten string
     *************************************************************************/

    public static String getString(Frame sender, String meldung)
    {
        return getString(sender, meldung, null);
    }


    /**************************************************************************
     * einfachster aller Requester mit defaultinput
     * 
     * @param sender
     *            der Frame von dem der Aufruf erfolgte
     * @param stringval
     *            Defaultinput
     * @return null oder den vom user eigetippten string
     *************************************************************************/

    public static String getString(Frame sender, String meldung, String stringval)
    {
        // The result is read right after setVisible returns, so the dialog must block until it is
        // closed. A null return means the user did not confirm.
        Requester mmr = new Requester(sender, meldung, false, null);
        if(stringval != null)
        {
            mmr.ivTextField.setText(stringval);
        }
        mmr.setVisible(true);

        if(mmr.ivWarOK)
        {
            return mmr.ivTextField.getText();
        }

        return null;
    }


    /**************************************************************************
     * wie oben, nur mit JDialog als Mutter
     * 
     * @param sender
     *            der JDialog von dem der Aufruf erfolgte
     * @param stringval
     *            Defaultinput
     * @return null oder den vom user eigetippten string
     *************************************************************************/

    public static String getString(JDialog sender, String meldung, String stringval)
    {
        Requester mmr = new Requester(sender, meldung, false);
        if(stringval != null)
        {
            mmr.ivTextField.setText(stringval);
        }
        mmr.setVisible(true);

        if(mmr.ivWarOK)
        {
            return mmr.ivTextField.getText();
        }

        return null;
    }


    /**************************************************************************
     * @param textfield
     *            das zu verwaltende Textfeld
     *************************************************************************/

    public static String getString(JDialog sender, JFrame senderFrame, String meldung, String stringval,
    KomfortTextField textfield)
    {
        // A dialog owner takes precedence. The frame is used only when sender is null.
        Requester mmr = null;
        if(sender != null)
        {
            mmr = new Requester(sender, meldung, textfield);
        }
        else
        {
            mmr = new Requester(senderFrame, meldung, textfield);
        }

        if(stringval != null)
        {
            mmr.ivTextField.setText(stringval);
        }

        mmr.setVisible(true);

        if(mmr.ivWarOK)
        {
            return mmr.ivTextField.getText();
        }

        return null;
    }


    /**************************************************************************
     * Ein Requester nur fuer int-eingaben. Er gibt den eingetragenen Wert
     * zurueck, wenn dieser eine Zahl war, und als OK geklickt wurde. Sonst nullVal.
     * 
     * @param sender
     *            der Frame von dem der Aufruf erfolgte
     * @param intVal
     *            Defaultinput
     * @param nullVal
     *            ein Wert, der dann zurueckgegeben wird, wenn der Benutzer nicht auf
     *            OK geklickt hat oder der eigtragene String keine Zahl war
     * @return nullVal oder den vom user eigetippten int
     *************************************************************************/

    public static int getInt(Frame sender, String meldung, int intVal, boolean useInput,
    int nullVal, boolean istLeer0, JComponent extraComponent)
    {
        // Outcomes: not confirmed returns nullVal. Blank input returns 0 if istLeer0 is set,
        // otherwise nullVal. Text that does not parse, including numbers outside the int range,
        // returns nullVal.
        Requester mmr = new Requester(sender, meldung, true, extraComponent);
        if(useInput)
        {
            mmr.ivTextField.setText(Integer.toString(intVal));
        }
        mmr.setVisible(true);

        if(mmr.ivWarOK)
        {
            String res = mmr.ivTextField.getText().trim();

            if(res.length() != 0)
            {
                try
                {
                    return Integer.parseInt(res);
                }
                catch (Exception e)
                {
                    return nullVal;
                }
            }
            // aber leer ist erlaubt
            else if(istLeer0)
            {
                return 0;
            }
        }

        return nullVal;
    }


    public static long getLong(Frame sender, String meldung, long intVal, boolean useInput,
    long nullVal, boolean istLeer0)
    {
        // Same rules as getInt for a long, without an extra component.
        Requester mmr = new Requester(sender, meldung, true, null);
        if(useInput)
        {
            mmr.ivTextField.setText(Long.toString(intVal));
        }
        mmr.setVisible(true);

        if(mmr.ivWarOK)
        {
            String res = mmr.ivTextField.getText().trim();
            if(res.length() != 0)
            {
                try
                {
                    return Long.parseLong(res);
                }
                catch (Exception e)
                {
                    return nullVal;
                }
            }
            else if(istLeer0)
            {
                return 0;
            }

        }

        return nullVal;
    }

    private Requester(Frame sender, String labelText, boolean nurZahlen, JComponent extraComponent)
    {
        // The size is unknown until the label has been measured in init, which sets it through
        // setInnerSize.
        super(sender,-1,-1);
        init(labelText, nurZahlen, null, extraComponent);

    }

    private Requester(JDialog sender, String labelText, boolean nurZahlen)
    {
        super(sender,-1,-1);
        init(labelText, nurZahlen, null,null);

    }

    private Requester(JDialog sender, String labelText, KomfortTextField tf)
    {
        super(sender,-1,-1);
        init(labelText, false, tf, null);

    }
    
    private Requester(JFrame sender, String labelText, KomfortTextField tf)
    {
        super(sender,-1,-1);
        init(labelText, false, tf, null);

    }
    


    private void init(String labelText, boolean nurZahlen, KomfortTextField tf, JComponent extraComponent)
    {
        // A caller-supplied field is used as it is. Otherwise nurZahlen picks a field whose
        // document accepts only integer input.
        if(tf != null)
        {
            ivTextField = tf;
        }
        else if(nurZahlen)
        {
            ivTextField = new KomfortTextField();
            ivTextField.setDocument(new PureIntegerDocument(ivTextField));
        }
        else
        {
            ivTextField = new KomfortTextField();
        }

        ivTextField.setFont(FontManager.getFont("SSB13"));
        ivTextField.addFocusListener(new FocusAdapter()
        {
            // Selecting all text on focus lets typing replace the default value.
            public void focusGained(FocusEvent e)
            {
                ivTextField.selectAll();
            }
        });

        // Pressing Return in the field acts like OK.
        addReturnEqualsOKKeyListener(ivTextField);

        int y = UIDef.RAND;
        int fieldWidth = UIDef.getScaled(110);
        PermanentLabel pl = addPermanentLabel(labelText, UIDef.RAND, y, UIDef.LINE_HEIGHT);

        int labw = pl.preferredWidth();
        int innerwidth = labw + UIDef.INNER_RAND + fieldWidth;
        int gesWidth = UIDef.RAND + innerwidth + UIDef.RAND;

        addAndApplyBounds(ivTextField, labw + 2 * UIDef.RAND, y, fieldWidth, UIDef.LINE_HEIGHT);

        y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;

        if(extraComponent != null)
        {
            addAndApplyBounds(extraComponent, UIDef.RAND, y, innerwidth, UIDef.LINE_HEIGHT);
            y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
        }

        // The two buttons share innerwidth minus one margin. The odd pixel goes to the right
        // button: with innerwidth 301 and RAND 10, lbw is 145 and rbw is 146.
        int lbw = ((innerwidth - UIDef.RAND) / 2);
        int rbw = innerwidth - UIDef.RAND - lbw;
        applyBounds(ivOkButton, UIDef.RAND, y, lbw, UIDef.BUT_HEIGHT);
        applyBounds(ivNoButton, UIDef.RAND + lbw + UIDef.RAND, y, rbw, UIDef.BUT_HEIGHT);

        // The final y becomes the inner height of the dialog.
        y += UIDef.BUT_HEIGHT + UIDef.RAND;

        setInnerSize(gesWidth, y);
    }
}
