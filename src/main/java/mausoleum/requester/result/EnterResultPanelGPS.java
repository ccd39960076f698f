/*
 * Builds an input panel for a geographic position with two rows: the first has an N/S choice, the
 * second an E/W choice, and each row has degree, minute and second integer fields followed by
 * their unit labels. The anonymous layout manager centres both rows on every layout pass and puts
 * matching parts of the two rows at the same x. getResult reads all eight inputs into a
 * GPSCoordinates object. isResultOK accepts only a GPSCoordinates whose ivBreite and ivLaenge stay
 * within the upper bounds it tests.
 */
package mausoleum.requester.result;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import mausoleum.experiment.Experiment;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.requester.StrictIntegerField;
import mausoleum.result.GPSCoordinates;
import mausoleum.ui.UIDef;

public class EnterResultPanelGPS extends EnterResultPanel
{
	private static final long serialVersionUID = 1L;
    private static final int RAND = UIDef.getScaled(4); 
    private static final int COMBO_WIDTH = UIDef.getScaled(40);
    private static final int FIELD_WIDTH = UIDef.getScaled(50);
    private static final int FIELD_HEIGHT = UIDef.getScaled(25);
    private static final int LABEL_WIDTH = UIDef.getScaled(14);
    /**
     * This is the width of one row: the combo, three fields and three labels plus six gaps,
     * because the layout adds RAND after every part except the last label. If getScaled returned
     * its argument unchanged, this would be 40 + 3*14 + 3*50 + 6*4 = 256.
     */
    private static final int TOT_WIDTH =  (  COMBO_WIDTH + 3* LABEL_WIDTH + 3*FIELD_WIDTH + 6*RAND );
    /**
     * This is the height of both rows with one gap between them; with unscaled sizes it is 2*25 +
     * 4 = 54.
     */
    private static final int TOT_HEIGHT = (  2 * FIELD_HEIGHT + RAND );





    private JComboBox ivNSCombo = new JComboBox(new String[]{" N "," S "});
    private StrictIntegerField ivBGradField = new StrictIntegerField();
    private StrictIntegerField ivBMinutenField = new StrictIntegerField();
    private StrictIntegerField ivBSekundenField = new StrictIntegerField();
    
    private JLabel ivBGradLabel = new JLabel("°");
    private JLabel ivBMinutenLabel = new JLabel("'");
    private JLabel ivBSekundenLabel = new JLabel("''");
    
    private JComboBox ivEWCombo = new JComboBox(new String[]{" E "," W "});
    private StrictIntegerField ivLGradField = new StrictIntegerField();
    private StrictIntegerField ivLMinutenField = new StrictIntegerField();
    private StrictIntegerField ivLSekundenField = new StrictIntegerField();

    private JLabel ivLGradLabel = new JLabel("°");
    private JLabel ivLMinutenLabel = new JLabel("'");
    private JLabel ivLSekundenLabel = new JLabel("''");

    public EnterResultPanelGPS()
    {

    	super();
    	
        setLayout (new SimpleLayoutManager(){
            public void layoutContainer(Container parent)
            {
                // Berechnungen vorbereiten
                Dimension d = parent.getSize();
                // These offsets centre both rows vertically and the row width horizontally. With
                // unscaled sizes and a 300x100 panel, y1 = (100-54)/2 = 23, y2 = 23+25+4 = 52 and
                // x = (300-256)/2 = 22. A panel smaller than the totals gives negative offsets, so
                // parts then start above or left of the visible area.
                int y1 = (d.height - TOT_HEIGHT) / 2;
                int y2 = y1 + FIELD_HEIGHT + RAND;
                int x = (d.width - TOT_WIDTH) / 2;

                // Einzelteile positionieren
                ivNSCombo.setBounds(x, y1, COMBO_WIDTH, FIELD_HEIGHT);
                ivEWCombo.setBounds(x, y2, COMBO_WIDTH, FIELD_HEIGHT);
                // Each step moves x by the width just placed plus one gap, so every column of the
                // first row lines up with the same column of the second row.
                x += (COMBO_WIDTH + RAND);
                
                ivBGradField.setBounds(x, y1, FIELD_WIDTH, FIELD_HEIGHT);
                ivLGradField.setBounds(x, y2, FIELD_WIDTH, FIELD_HEIGHT);
                x += (FIELD_WIDTH + RAND);
                
                ivBGradLabel.setBounds(x, y1, LABEL_WIDTH, FIELD_HEIGHT);
                ivLGradLabel.setBounds(x, y2, LABEL_WIDTH, FIELD_HEIGHT);
                x += (LABEL_WIDTH + RAND);

                ivBMinutenField.setBounds(x, y1, FIELD_WIDTH, FIELD_HEIGHT);
                ivLMinutenField.setBounds(x, y2, FIELD_WIDTH, FIELD_HEIGHT);
                x += (FIELD_WIDTH + RAND);
                
                ivBMinutenLabel.setBounds(x, y1, LABEL_WIDTH, FIELD_HEIGHT);
                ivLMinutenLabel.setBounds(x, y2, LABEL_WIDTH, FIELD_HEIGHT);
                x += (LABEL_WIDTH + RAND);

                ivBSekundenField.setBounds(x, y1, FIELD_WIDTH, FIELD_HEIGHT);
                ivLSekundenField.setBounds(x, y2, FIELD_WIDTH, FIELD_HEIGHT);
                x += (FIELD_WIDTH + RAND);
                
                ivBSekundenLabel.setBounds(x, y1, LABEL_WIDTH, FIELD_HEIGHT);
                ivLSekundenLabel.setBounds(x, y2, LABEL_WIDTH, FIELD_HEIGHT);
                
            }
        }
        );

        
        add(ivNSCombo);
        add(ivBGradField);
        add(ivBMinutenField);
        add(ivBSekundenField);
        add(ivBGradLabel);
        add(ivBMinutenLabel);
        add(ivBSekundenLabel);

        add(ivEWCombo);
        add(ivLGradField);
        add(ivLMinutenField);
        add(ivLSekundenField);
        add(ivLGradLabel);
        add(ivLMinutenLabel);
        add(ivLSekundenLabel);
    }
    
    /*  Manche Werkzeuge müssen an Eigenschaften des laufenden Experimentes angepaßt werden */    
    protected void adaptToExperiment(Experiment expi) {}
    
	/*  Liefert, ob der vom Benuzter eingegebene Wert erlaubt ist
	 *  @param res Das Ergebnis, auf das sich das Werkzeug bezieht
	 */    
    protected boolean isResultOK(Object res){
    	// Anything that is not a GPSCoordinates, including null, is rejected before the cast below
    	// can fail.
    	if( res==null || ! (res instanceof GPSCoordinates) ){
    		return false;
    	}
    	
    	GPSCoordinates gps = (GPSCoordinates) res;
    	// Rejects the input if ivBreite exceeds 90 or ivLaenge exceeds 180. Smaller values pass,
    	// including negative ones.
    	if( !( gps.ivBreite <= 90 && gps.ivLaenge <= 180 ) ){
    		return false;
    	}
    	
    	return true;
    
    }

    /* Fragt vom Arbeitsobjekt das Ergebnis ab
     * @return Das erfragete Ergebnis
     */
	protected Object getResult()
	{
		// Index 0 of each combo (N or E) becomes true and index 1 (S or W) becomes false. For each
		// row, the three numbers follow in degree, minute, second order, straight from the fields.
		return new GPSCoordinates( ivNSCombo.getSelectedIndex() == 0, ivBGradField.getInt(), ivBMinutenField.getInt(), ivBSekundenField.getInt(),
								   ivEWCombo.getSelectedIndex() == 0, ivLGradField.getInt(), ivLMinutenField.getInt(), ivLSekundenField.getInt()  );
	}


}
