/*
 * Offers a whole number between two limits through a horizontal scroll bar and a right-aligned
 * text field, placed side by side and centred in the panel. adaptToExperiment reads the limits
 * from the experiment's EXP_POSV pair and starts both controls at the midpoint. Moving the bar
 * writes its value into the field, and typing in the field moves the bar. ivValue holds the last
 * value either side set, so the caret listener passes on only real changes. getResult reads the
 * field, and isResultOK accepts an Integer only inside the inclusive limits.
 */
package mausoleum.requester.result;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.experiment.Experiment;
import mausoleum.gui.KomfortTextField;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.gui.documents.IntegerDocument;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class EnterResultPanelInteger extends EnterResultPanel implements AdjustmentListener, CaretListener
{
    private static final long serialVersionUID = 1L;

    /** Rand um das TextField */
    private static final int MARGIN = UIDef.getScaled(4); 

    /** Die Breite der ScrollBar */
    private static final int SCROLL_WIDTH = UIDef.getScaled(150); 

    /** Die Feldbreite */
    private static final int FIELD_WIDTH = UIDef.getScaled(50);

    /** Die Feldhöhe */
    private static final int FIELD_HEIGHT = UIDef.getScaled(30);
    
    /** Die ScrollBar */
    private JScrollBar ivScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    
    /** Das einzige Feld */
    private KomfortTextField ivIntegerField = new KomfortTextField();

    /** Untergrenze */
    private int ivLowerLimit;

    /** Obergrenze */
    private int ivUpperLimit;

    /** Derzeitiger Wert */
    private int ivValue;

    /** Konstruktor */
    public EnterResultPanelInteger()
    {
        super();
        setLayout(new SimpleLayoutManager()
        {
        
            public void layoutContainer(Container parent)
            {
                Dimension d = parent.getSize();
                int y = (d.height - FIELD_HEIGHT) / 2;
                // This is the total width of bar, gap and field, used to centre the pair; the
                // field sits MARGIN to the right of the bar at the same y.
                int gesw = SCROLL_WIDTH + MARGIN + FIELD_WIDTH;
                int x = (d.width - gesw) / 2;
                
                ivScrollBar.setBounds(x, y, SCROLL_WIDTH, FIELD_HEIGHT);
                ivIntegerField.setBounds(x + SCROLL_WIDTH + MARGIN, y, FIELD_WIDTH, FIELD_HEIGHT);
            }
        });
        
        
        add(ivScrollBar);
        
        ivIntegerField.setHorizontalAlignment(SwingConstants.RIGHT);
        ivIntegerField.setFont(FontManager.getFont("SSB12"));
        ivIntegerField.setDocument(new IntegerDocument(ivIntegerField));
        
        add(ivIntegerField);
        
        ivScrollBar.addAdjustmentListener(this);
        ivIntegerField.addCaretListener(this);
        
    }

    /** Manche Werkzeuge müssen an Eigenschaften des laufenden Experimentes angepaßt werden */
    protected void adaptToExperiment(Experiment expi)
    {
        Object[] posValues = (Object[]) expi.get("EXP_POSV");
        // Only a two-element array changes anything. Any other length leaves the limits, the value
        // and the controls as they were; before the first successful call, those limits are the
        // int default of 0.
        if (posValues.length == 2)
        {
            Integer lowi = (Integer) posValues[0];
            Integer uppi = (Integer) posValues[1];
            ivLowerLimit = lowi.intValue();
            ivUpperLimit = uppi.intValue();
            // Setze auf Mitte
            ivValue = (ivLowerLimit + ivUpperLimit) / 2;
            // Sichtbarer Bereich der ScrollBar, das Maximum wird um ihn erhöht
            int vis = 1;
            // The midpoint uses integer division, which truncates toward zero: limits 1 and 10
            // give 5, and limits -3 and 0 give -1. The maximum is raised by the extent because a
            // scroll bar's value goes only up to maximum minus extent; for limits 0 and 100, the
            // maximum is 101 and the bar reaches exactly 100.
            ivScrollBar.setValues(ivValue, vis, ivLowerLimit, ivUpperLimit + vis);
            ivIntegerField.setText(Integer.toString(ivValue));
        }
    }

    /** Liefert, ob der vom Benuzter eingegebene Wert erlaubt ist */
    protected boolean isResultOK(Object result)
    {
        if (result != null && result instanceof Integer)
        {
            Integer inti = (Integer) result;
            int i = inti.intValue();
            // Both limits are inclusive. With limits 0 and 100, the values 0 and 100 pass, while
            // -1 and 101 fail.
            if (i >= ivLowerLimit && i <= ivUpperLimit)
            {
                return true;
            }
        }
        return false;
    }

    /** Ergebnis abfragen */
    protected Object getResult()
    {
        return ivIntegerField.getInteger();
    }

    /** Aenderungen der ScrollBar */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        ivValue = ivScrollBar.getValue();
        // If writing the text fires caretUpdate, it parses the same number, finds it equal to
        // ivValue and so does not set the bar again.
        ivIntegerField.setText(Integer.toString(ivValue));
    }

    /** CaretEvent */
    public void caretUpdate(CaretEvent e)
    {
        try
        {
            // Text that is not a number, such as an empty field, throws here and is ignored, so
            // ivValue and the bar keep their last values.
            int val = Integer.parseInt(ivIntegerField.getText().trim());
            // nur setzen, wenn sich was geändert hat
            if (val != ivValue)
            {
                ivValue = val;
                // The scroll bar keeps its value within its own range, so a typed number outside
                // the limits moves it only to the nearer end. isResultOK still applies the limits
                // to the result.
                ivScrollBar.setValue(ivValue);
            }
            
            
        }
        catch (Exception e1)
        {
            // Wird nicht gebraucht
        }
        
    }
}
