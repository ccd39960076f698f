package mausoleum.inspector.util;

import java.awt.GridLayout;
import java.awt.LayoutManager;

import mausoleum.gui.BorderPanel;
import mausoleum.ui.UIDef;

/**
 * Speichert die in einem InspectorPanel unterhalb eines BasicBrowser anzuzeigenden Buttons.
 */
public class ActionBundleSimple
{
    private final int ivHoehe;
    /**
     *  Der LayoutManager, der das Layout des Panels vorgibt.
     */
    public final LayoutManager ivLayoutmanager;

    /** Die Definitionen der Buttons.
     */
    public final String[] ivButtDefs;

    /**
     * Erzeugt ein Objekt mit einer Buttonspalte und initialisiert
     * dabei seine Attribute.
     * @param pButtDefs die Definitionen der Buttons
     */
    public ActionBundleSimple(String[] pButtDefs)
    {
        this(pButtDefs, 1);
    }

    /**
     * Erzeugt ein Objekt und initialisiert
     * dabei seine Attribute.
     * @param pButtDefs die Definitionen der Buttons
     * @param pCols anzahl der buttonspalten
     */
    public ActionBundleSimple(String[] pButtDefs, int pCols)
    {
        int i;

        if (pButtDefs != null)
        {
            // Row count is the ceiling of buttons per column count, e.g. 7 buttons in 2 columns:
            // 7/2 = 3, 3*2 < 7, so 4 rows. pCols must not be 0.
            i = pButtDefs.length/pCols;
            if (i*pCols < pButtDefs.length)
            {
              i++;
            }
            ivButtDefs = pButtDefs;
            ivLayoutmanager = new GridLayout(i, pCols, UIDef.INNER_RAND, UIDef.INNER_RAND);
            // Height is the rows times the button height, plus one gap between each pair of rows,
            // plus a scaled margin. HOEHEN_DELTA is added only in getNeededHeight.
            ivHoehe = i*UIDef.BUT_HEIGHT_SMALL + (i-1)*UIDef.INNER_RAND + UIDef.getScaled(8);  // HOEHEN_DELTA ausgeklammert
        }
        else
        {
            // Without definitions there is no layout and the height is 0.
            ivButtDefs = null;
            ivLayoutmanager = null;
            ivHoehe = 0;
        }
    }

    /**
     * Liefert die für das Panel benötigte Höhe.
     *
     * @return Die benötigte Höhe einschließlich HOEHEN_DELTA, 0 ohne Buttons.
     */
    public int getNeededHeight()
    {
        // A height of 0 stays 0, so no border delta is added to an empty bundle.
        return ivHoehe == 0 ? 0 : ivHoehe+BorderPanel.HOEHEN_DELTA;
    }
}
