package mausoleum.result;

import java.awt.Dimension;

import javax.swing.JPanel;

import mausoleum.gui.NULLLayoutManager;

/**
 * Dieses Panel stellt das Spezial-Ergebnis dar.
 *
 */
public class SpecialResultPanel  extends JPanel   {

	private static final long serialVersionUID = 1213123L;
	
	public final SpecialResult ivSpecialResult;

	/**
	 * Konstruktor. Legt das SpecResult-Panel und die EingabeKomponenten an.
	 * @param spezRes
	 */
	public SpecialResultPanel(SpecialResult spezRes) {
		super(new NULLLayoutManager(100, 100) );
		ivSpecialResult = spezRes;
		setOpaque(false);
    	SpecialResultHelper.preparePanel(this);
        // Nun die Dimension einstellen
        NULLLayoutManager layout = (NULLLayoutManager)getLayout();
        // The preferred size is read only after preparePanel has added the input components, and
        // then fixed in the layout in place of the initial 100 by 100.
        Dimension d = getPreferredSize();
        layout.setWidth(d.width);
        layout.setHeight(d.height);
	}

	/**
	 * Löscht alle Eingabekomponenten.
	 */
	public void clearALLComponents() {
		SpecialResultHelper.clearComponents(ivSpecialResult, true);
	}

}
