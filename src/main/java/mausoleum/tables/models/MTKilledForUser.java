/*
 * Builds a sub-display table of mice removed since a start date, fetched with
 * MiscHandler.getRemovedMice. Two combos in the table header pick the period and the visit mode.
 * Each change is handled later on the event thread by modeSelected, which reloads only when the
 * pair of choices has changed. The class can only be created through getTable, which wires the
 * model, the table and the header panel together.
 */
package mausoleum.tables.models;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import mausoleum.datalayer.MiscHandler;
import mausoleum.tables.MausoleumTable;
import mausoleum.visit.Visit;

// Shows the mice removed within a chosen period, filtered by visit mode.


public class MTKilledForUser
    extends MTMouse
{
    // corresponding to the position in ivDateModeCombo
    private static final int MODE_NIX = 0;
    private static final int MODE_LAST_WEEK = 1;
    private static final int MODE_LAST_TWO_WEEKS = 2;
    private static final int MODE_LAST_THREE_WEEKS = 3;
    private static final int MODE_LAST_MONTH = 4;

    private static final int[] DATE_MODES = { MODE_NIX, MODE_LAST_WEEK, MODE_LAST_TWO_WEEKS, MODE_LAST_THREE_WEEKS, MODE_LAST_MONTH };

    /**
     * Display texts, index for index with DATE_MODES; the empty first entry stands for MODE_NIX
     * and shows no mice.
     */
    private String[] ivDateDisplays =
    {
        "",
        Babel.get("KILLED_LAST_WEEK"),
        Babel.get("KILLED_LAST_TWO_WEEKS"),
        Babel.get("KILLED_LAST_THREE_WEEKS"),
        Babel.get("KILLED_LAST_MONTH")
    };


    // visit modes per position in ivModeModeCombo, -1 meaning any mode
    private static final int[] MODE_MODES = { MODE_NIX, 4, 5, 6,
                                             7, 8, 9, -1 };
    /**
     * Display texts, index for index with MODE_MODES; each visit mode is shown through
     * Visit.translateMode, and the last entry picks any mode.
     */
    private String[] ivModeDisplays =
    {
        "",
        Visit.translateMode(4),
        Visit.translateMode(5),
        Visit.translateMode(6),
        Visit.translateMode(7),
        Visit.translateMode(8),
        Visit.translateMode(9),
        Babel.get("DOESNTMATTER")
    };

    private JComboBox ivDateModeCombo = new JComboBox(ivDateDisplays);
    private JComboBox ivModeModeCombo = new JComboBox(ivModeDisplays);

    private int ivMode = MODE_NIX;
    private int ivModeMode = MODE_NIX;

    /**
     * The model is built first and the table after, so ivMausoleumTable is still null during the
     * constructor's first load.
     */
    public static MausoleumTable getTable()
    {
        MTKilledForUser mtkis = new MTKilledForUser();
        MausoleumTable mt = new MausoleumTable(mtkis, false);
        mt.setIsSubdisplay();
        JPanel headerPanel = new JPanel(new GridLayout(1, 2));
        headerPanel.add(mtkis.ivDateModeCombo);
        headerPanel.add(mtkis.ivModeModeCombo);
        mt.setHeaderComponent(headerPanel);
        return mt;
    }

    private MTKilledForUser()
    {
        // Preselects last week and the first visit mode before the listener is added, so these
        // calls do not trigger a load. The load happens through the direct call below: date mode 1
        // and visit mode 4 differ from the stored 0 and 0.
        ivDateModeCombo.setSelectedIndex(1);
        ivModeModeCombo.setSelectedIndex(1);
        modeSelected();
        // and now add the listener :-)
        ActionListener al = new ActionListener()
        {
            public void actionPerformed(ActionEvent inE)
            {
                // Defers the reload until the combo has finished handling its event.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        modeSelected();
                    }
                });
            }
        };

        ivDateModeCombo.addActionListener(al);
        ivModeModeCombo.addActionListener(al);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    private void modeSelected()
    {
        // Combo positions map to modes through the two tables; for example, position 7 of the
        // visit combo gives -1.
        int datemode = DATE_MODES[ivDateModeCombo.getSelectedIndex()];
        int modemode = MODE_MODES[ivModeModeCombo.getSelectedIndex()];

        // Both stored modes are updated before any return, so choosing the same pair again does
        // nothing.
        if (datemode != ivMode ||
            modemode != ivModeMode)
        {
            ivMode = datemode;
            ivModeMode = modemode;
            if (ivMode == MODE_NIX ||
                ivModeMode == MODE_NIX)
            {
                // show no mice
                setTable(new Vector());
                return;
            }
            // Today, counted as whole days from the current time in milliseconds.
            MyDate md = new MyDate((int)(System.currentTimeMillis() / 86400000L));
            switch (datemode)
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
                    // Month periods start on the first day of the previous month.
                    md.ivMonat = md.ivMonat - 1;
                    md.ivTag = 1;
                    break;
                }
            }
            // A month of 0 after the subtraction, for example from January, wraps to December of
            // the year before.
            if (md.ivMonat < 1)
            {
                md.ivMonat += 12;
                md.ivJahr -= 1;
            }
            // The table is null during the constructor's load, so the wait cursor is set only once
            // the table and its scroll pane exist.
            if (ivMausoleumTable != null &&
                ivMausoleumTable.ivScrollPane != null)
            {
                ivMausoleumTable.ivScrollPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            try
            {
                setTable(MiscHandler.getRemovedMice(md.getTage(), modemode));
            }
            catch (Exception e) { }
            if (ivMausoleumTable != null &&
                ivMausoleumTable.ivScrollPane != null)
            {
                ivMausoleumTable.ivScrollPane.setCursor(Cursor.getDefaultCursor());
            }
        }
    }
}
