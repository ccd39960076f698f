/*
 * A dialog that previews or prints a MausoleumTableModel, or cancels. Two radio buttons choose
 * between all displayed objects and only the selected ones. Preview and print each first ask
 * CPPageFormatDialog for a page format. They then hand the model, the selection flag and that
 * format to a TablePrinter, and skip printing when the format is null. Every button closes the
 * dialog; ivWarOK is true after preview or print and false after cancel.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import mausoleum.gui.MGButton;
import mausoleum.printing.TablePrinter;
import mausoleum.printing.util.CPPageFormat;
import mausoleum.printing.util.CPPageFormatDialog;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.ui.UIDef;

/**********************************************************************
 * Dialog fuer den Druckvorgang: Vorschau, Drucken oder Abbrechen.
 * Per Radiobutton wird gewaehlt, ob nur die selektierten oder alle
 * angezeigten Objekte gedruckt werden sollen.
 *********************************************************************/

public class PrintRequester extends BasicRequester
{
    private static final long serialVersionUID = 1L;
    // Groessen
    private static final int BUT_WIDTH = UIDef.getScaled(150);
    private static final int BUT_HEIGHT = UIDef.getScaled(30);
    private static final int BUT_SPACE = UIDef.getScaled(4);
    private static final int LP_WIDTH = UIDef.getScaled(180);
    /**
     * The button column starts after the left margin, the radio-button column and a second margin.
     */
    private static final int BUT_X_START = 2 * UIDef.RAND + LP_WIDTH;

    /**
     * The width is three margins plus the two columns.
     */
    private static final int BREITE = 3 * UIDef.RAND + LP_WIDTH + BUT_WIDTH;
    /**
     * The height is three buttons, two gaps between them, and top and bottom margins.
     */
    private static final int HOEHE = 3 * BUT_HEIGHT + 2 * BUT_SPACE + 2 * UIDef.RAND;

    private MausoleumTableModel ivModel;

    /**
     * "Displayed Objects" is preselected.
     */
    private JRadioButton ivAllButton = new JRadioButton("Displayed Objects", true);
    private JRadioButton ivSelButton = new JRadioButton("Selected Objects", false);

    /**************************************************************************
     * Konstruktor
     *************************************************************************/

    public PrintRequester(Frame sender, MausoleumTableModel model)
    {
        super(sender, BREITE, HOEHE);
        ivModel = model;

        MGButton but = MGButton.getRequesterButton(Babel.get("PREVIEW"));
        but.setActionCommand("PREV");
        but.addActionListener(this);
        addAndApplyBounds(but, BUT_X_START, UIDef.RAND, BUT_WIDTH, BUT_HEIGHT);

        but = MGButton.getRequesterButton(Babel.get("PRINT"));
        but.setActionCommand("PRINT");
        but.addActionListener(this);
        addAndApplyBounds(but, BUT_X_START, UIDef.RAND + BUT_HEIGHT + BUT_SPACE, BUT_WIDTH,
        BUT_HEIGHT);

        but = MGButton.getRequesterButton(Babel.get("NO"));
        but.setActionCommand("CANCEL");
        but.addActionListener(this);
        addAndApplyBounds(but, BUT_X_START, UIDef.RAND + 2 * (BUT_HEIGHT + BUT_SPACE ),
        BUT_WIDTH, BUT_HEIGHT);

        ivAllButton.setOpaque(false);
        ivAllButton.setFocusPainted(false);

        addAndApplyBounds(ivAllButton, UIDef.RAND, UIDef.RAND, LP_WIDTH, UIDef.getScaled(20));

        ivSelButton.setOpaque(false);
        ivSelButton.setFocusPainted(false);
        // With a model that has no selected objects, the "Selected Objects" option is disabled. A
        // null model leaves it enabled.
        if(model != null)
        {
            if(model.getSelectedObjects().isEmpty())
            {
                ivSelButton.setEnabled(false);
            }
        }

        addAndApplyBounds(ivSelButton, UIDef.RAND, UIDef.RAND + UIDef.getScaled(24), LP_WIDTH,
        UIDef.getScaled(20));

        // The group makes the two choices mutually exclusive, so ivSelButton.isSelected() alone
        // decides what gets printed.
        ButtonGroup bg = new ButtonGroup();
        bg.add(ivAllButton);
        bg.add(ivSelButton);
    }


    /**************************************************************************
     * Die Aussage hier keinen OKButton zu verwenden
     *************************************************************************/

    public boolean okAndNoWanted()
    {
        return false;
    }


    /**************************************************************************
     * Bei diesem Requester passiert nicht so viel ...
     *************************************************************************/

    public void actionPerformed(ActionEvent e)
    {
        String comm = e.getActionCommand();

        if(comm.equals("PREV"))
        {
            // ivWarOK is set to true even if the page format dialog is cancelled.
            ivWarOK = true;
            CPPageFormat cpf =
            CPPageFormatDialog.getPageFormat(null, this, Babel.get("PRINT"), null);
            if(cpf != null)
            {
                // When "Selected Objects" is chosen the flag is true, so the printer receives only
                // the selection.
                TablePrinter tp = new TablePrinter(ivModel, ivSelButton.isSelected(), cpf);
                tp.previewIt();
            }
            // The dialog closes whether or not a format was chosen.
            dispose();
        }
        else if(comm.equals("PRINT"))
        {
            ivWarOK = true;
            CPPageFormat cpf =
            CPPageFormatDialog.getPageFormat(null, this, Babel.get("PREVIEW"), null);
            if(cpf != null)
            {
                TablePrinter tp = new TablePrinter(ivModel, ivSelButton.isSelected(), cpf);
                tp.printIt();
            }
            dispose();
        }
        else if(comm.equals("CANCEL"))
        {
            // Cancel reports ivWarOK as false and closes the dialog without printing.
            ivWarOK = false;
            dispose();
        }

    }

}
