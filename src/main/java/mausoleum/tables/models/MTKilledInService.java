/*
 * Sub-display table of mice killed in service since a start date, reloaded through
 * MiscHandler.getMiceKilledInServiceSince. One combo in the table header picks a period from one
 * week to four months. Changes to it reach modeSelected later on the event thread. getTable is the
 * only way to create the model, and it puts the combo into the table header.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mausoleum.datalayer.MiscHandler;
import mausoleum.tables.MausoleumTable;

public class MTKilledInService
    extends MTMouse
{
    // corresponding to the position in ivModeCombo
    private static final int MODE_NIX = 0;
    private static final int MODE_LAST_WEEK = 1;
    private static final int MODE_LAST_TWO_WEEKS = 2;
    private static final int MODE_LAST_THREE_WEEKS = 3;
    private static final int MODE_LAST_MONTH = 4;
    private static final int MODE_LAST_TWO_MONTHS = 5;
    private static final int MODE_LAST_THREE_MONTHS = 6;
    private static final int MODE_LAST_FOUR_MONTHS = 7;

    private static final int[] MODES = { MODE_NIX, MODE_LAST_WEEK, MODE_LAST_TWO_WEEKS, MODE_LAST_THREE_WEEKS,
                                         MODE_LAST_MONTH, MODE_LAST_TWO_MONTHS, MODE_LAST_THREE_MONTHS, MODE_LAST_FOUR_MONTHS };

    /**
     * Display texts in the same order as MODES; the empty first entry shows no mice.
     */
    private String[] ivDisplays =
    {
        "",
        Babel.get("KILLED_LAST_WEEK"),
        Babel.get("KILLED_LAST_TWO_WEEKS"),
        Babel.get("KILLED_LAST_THREE_WEEKS"),
        Babel.get("KILLED_LAST_MONTH"),
        Babel.get("KILLED_LAST_TWO_MONTHS"),
        Babel.get("KILLED_LAST_THREE_MONTHS"),
        Babel.get("KILLED_LAST_FOUR_MONTHS")
    };


    private JComboBox ivModeCombo = new JComboBox(ivDisplays);

    private int ivMode = MODE_NIX;

    /**
     * The model exists before its table, so ivMausoleumTable is only set once the MausoleumTable
     * is built here.
     */
    public static MausoleumTable getTable()
    {
        MTKilledInService mtkis = new MTKilledInService();
        MausoleumTable mt = new MausoleumTable(mtkis, false);
        mt.setIsSubdisplay();
        mt.setHeaderComponent(mtkis.ivModeCombo);
        return mt;
    }

    private MTKilledInService()
    {
        ivModeCombo.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent inE)
                {
                    // Defers the reload until the combo has finished handling its event.
                    SwingUtilities.invokeLater(new Runnable() { public void run() { modeSelected(); } });
                }
            });
        // The combo starts at its first entry, which maps to MODE_NIX and equals ivMode, so this
        // call loads nothing and the table stays as it is until a period is chosen.
        modeSelected();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    private void modeSelected()
    {
        int mode = MODES[ivModeCombo.getSelectedIndex()];
        // The mode is stored before loading, so picking the same entry again does nothing.
        if (mode != ivMode)
        {
            ivMode = mode;
            // Today, as a count of whole days from the current time in milliseconds.
            MyDate md = new MyDate((int)(System.currentTimeMillis() / 86400000L));
            switch (mode)
            {
                case MODE_NIX:
                {
                    setTable(new Vector());
                    return;
                }
                case MODE_LAST_WEEK:
                {
                    md = new MyDate(md.getTage() - 7);
                    break;
                }
                case MODE_LAST_TWO_WEEKS:
                {
                    md = new MyDate(md.getTage() - 14);
                    break;
                }
                case MODE_LAST_THREE_WEEKS:
                {
                    md = new MyDate(md.getTage() - 21);
                    break;
                }
                case MODE_LAST_MONTH:
                {
                    // Month periods start on the first day of the month one to four months back.
                    md.ivMonat = md.ivMonat - 1;
                    md.ivTag = 1;
                    break;
                }
                case MODE_LAST_TWO_MONTHS:
                {
                    md.ivMonat = md.ivMonat - 2;
                    md.ivTag = 1;
                    break;
                }
                case MODE_LAST_THREE_MONTHS:
                {
                    md.ivMonat = md.ivMonat - 3;
                    md.ivTag = 1;
                    break;
                }
                case MODE_LAST_FOUR_MONTHS:
                {
                    md.ivMonat = md.ivMonat - 4;
                    md.ivTag = 1;
                    break;
                }
            }
            // Subtracting at most four months needs at most one wrap; for example, March minus 4
            // gives -1, which becomes November of the previous year.
            if (md.ivMonat < 1)
            {
                md.ivMonat += 12;
                md.ivJahr -= 1;
            }
            // Shows a wait cursor over the table while the query runs; both paths below restore
            // the default cursor.
            ivMausoleumTable.ivScrollPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
                // If the query fails the table is cleared, the combo goes back to the empty entry
                // and the error is shown.
                setTable(MiscHandler.getMiceKilledInServiceSince(md.getTage()));
            }
            catch (Exception e)
            {
                // Resetting ivMode to MODE_NIX first means the combo change below, once its
                // deferred handler runs, sees an unchanged mode and does not query again.
                ivMode = MODE_NIX;
                setTable(new Vector());
                ivModeCombo.setSelectedIndex(MODE_NIX);
                ivMausoleumTable.ivScrollPane.setCursor(Cursor.getDefaultCursor());
                JOptionPane.showMessageDialog(null, e.toString());
            }
            ivMausoleumTable.ivScrollPane.setCursor(Cursor.getDefaultCursor());
        }
    }
}
