package mausoleum.locus;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import mausoleum.gui.BorderPanel;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 * Ein Requester um einem Locus Allele zuzuweisen.
 *
 */
public class EditLocusAllelesRequester
    extends BasicRequester implements ListCellRenderer	{

	private static final long serialVersionUID = -8725572587601097790L;
	private static final int BREITE = 		UIDef.getScaled(450);
    private static final int HOEHE = 			UIDef.getScaled(600);
   
    
    /** Das Label zur Anzeige des Locus */
    private JLabel 				ivLocusLabel = new JLabel();
        
    /** Die Liste der Alleles */
    JList					ivAllelList = null;
    /** Labelt die einzelnen Alleles */
    private JLabel				ivAllelLabel = new JLabel();
    
    /** Der gerade "in Arbeit" befindliche Locus */
    private Locus 		ivActualLocus = null;
    /** Die Liste aller Alleles */
    private Vector 				ivAlleles = new Vector();
    /** Die Liste aller gewählten Alleles */
    Vector				ivSelectedAlleles = new Vector();
    
    /** Sind nur Allele hinzuzufügen */
    boolean				ivOnlyAdd = false;
    
	/**
	 * Neuen Requester erzeugen und anzeigen.
	 * Als Parameter wird noch der Sender (der sich in den Monitor platzieren soll)
	 * mitgeliefert.
	 */
	public static LocusAndAlleles editLocusAndAlleles(
		Frame sender, LocusAndAlleles locusAndAlleles,
		boolean onlyAdd, String group)
	{
		
		
		/*
		 * Der Konstruktor erledigt alle Arbeit.
		 */
		EditLocusAllelesRequester saar =
			new EditLocusAllelesRequester(sender, locusAndAlleles, onlyAdd, group);
		
		/*
		 * Ergebnis überprüfen
		 */
		if (	saar.ivWarOK				&& 
				(saar.ivActualLocus != null)		&&
				!saar.ivSelectedAlleles.isEmpty())
			
			return new LocusAndAlleles(saar.ivActualLocus,
					saar.ivSelectedAlleles);
		else
			return null;
	}
	
	/**
	 * Konstruktor der Klasse. Erzeugt einen Requester der den 
	 * Benutzer nach den Allelen eines Locus fragt.
	 */
	private EditLocusAllelesRequester(Frame sender, 
										LocusAndAlleles locusAndAlleles,
										boolean onlyAdd,
										String group)
	{
		/*
		 * Konstruktor von BasicRequester aufrufen
		 */
		super(sender, BREITE, HOEHE);
		
		// Later steps read the locus name and its alleles from this object, so the lookup by ID
		// and group has to come first.
		ivActualLocus = LocusManager.getLocus(locusAndAlleles.ivLocusID, group); 
		
		ivOnlyAdd = onlyAdd;
			
			
		
		/*
		 * Titel des Fensters setzen
		 */
		setTitle(Babel.get("EDITLOCUS"));
		
		int y = 	UIDef.RAND;
		int innerBreite =	BREITE - (2 * UIDef.RAND);
		
		
		/*
		 * Locus-Infos...
		 */
		ivLocusLabel.setFont(FontManager.getFont("SSB14"));
		ivLocusLabel.setText(
			new StringBuffer("Locus: ").append(ivActualLocus.getString("LOC_NAME")).toString());
	
		addAndApplyBounds(ivLocusLabel,
			UIDef.RAND,
			y,
			innerBreite,
			UIDef.LINE_HEIGHT);
			
		y += UIDef.LINE_HEIGHT + UIDef.RAND;
		
		/*
		 * Alle Alleles für den Locus bestimmen und in die liste eintragen
		 */
		
		/*
		 * "nebeneinadner" Layout
		 */
		int oh = HOEHE - (4 * UIDef.RAND) - UIDef.BUT_HEIGHT - UIDef.LINE_HEIGHT;
		
		// ivAlleles must be filled before the JList is built from it.
		ivActualLocus.addAllAlleles(ivAlleles, false /*nonames*/, true /*refresh*/ );

		/*
		 * welche alleles sind bereits zugewiesen?
		 */
		for(int i=0; i<locusAndAlleles.ivAllele.length; i++)
			ivSelectedAlleles.addElement(locusAndAlleles.ivAllele[i]);
			
		/*
		 * Alleles sortieren (vergleichsmethode von String wird benutzt)
		 */
		Collections.sort(ivSelectedAlleles);
		
		ivAllelList = new JList(ivAlleles);
		ivAllelLabel.setFont(FontManager.getFont("SSB12"));
		// Places the text to the right of the check-mark icon.
		ivAllelLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		ivAllelList.setCellRenderer(this /*implementiert ListCellRenderer*/);
		
		ivAllelList.addMouseListener(
			new MouseAdapter() {
				// Clicking toggles membership in ivSelectedAlleles instead of using the JList
				// selection. The renderer shows only that vector, so the list's own selection
				// highlight never appears.
				public void mousePressed(final MouseEvent e) {
					
					/* Index des selektierten Elements holen */
					int selind = ivAllelList.locationToIndex(e.getPoint());
					// locationToIndex returns -1 only for an empty list. A click below the last
					// row maps to the nearest cell, which is the last one.
					if (selind != -1) {
						String selallel = 
							(String) ivAllelList.getModel().getElementAt(selind);
						if (ivSelectedAlleles.contains(selallel)) {
							// In add-only mode an allele that is already assigned cannot be
							// deselected, so the incoming alleles always stay in the result.
							if (!ivOnlyAdd)
								ivSelectedAlleles.remove(selallel);
						}
						else
							ivSelectedAlleles.addElement(selallel);
						// The list selection did not change, so repaint is needed to redraw the
						// check marks. checkButton keeps OK enabled only while at least one allele
						// is chosen.
						checkButton();
						repaint();
					}
				}
			});
		
		
		/*
		 * Die Liste mit einer Scrollbar versehen
		 */
		JPanel mp = 
			new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
		mp.setOpaque(false);
		mp.add(BorderLayout.CENTER, new JScrollPane(ivAllelList));

		/*
		 * Und alles in einem BorderPanel unterbringen
		 */
		BorderPanel mbp = new BorderPanel(mp, Babel.get("ALLELES"));
		
		// The panel height oh is HOEHE minus four margins, the locus label line and the OK button,
		// leaving room for the label above and the button below.
		addAndApplyBounds(mbp,
			UIDef.RAND,
			y,
			innerBreite,
			oh);
		
		/*
		 * Layout der OK-Taste etwas anpassen
		 * OK-Taste sperren
		 */
		ivOkButton.setEnabled(false);
		
		// The OK button spans the inner width at the bottom edge, one RAND above HOEHE.
		applyBounds(
			ivOkButton,
			UIDef.RAND,
			HOEHE - UIDef.RAND - UIDef.BUT_HEIGHT,
			BREITE - (2 * UIDef.RAND), 
			UIDef.BUT_HEIGHT);
			
			
		/*
		 * Requester sichtbar machen (modal)
		 */
		setVisible(true);
	}
	
	/** 
	 * Abbrechen nicht wollen
	 */
	public boolean okAndNoWanted()
	{
		return false;
	}
	
	public boolean onlyOKWanted()
	{
		// Only an OK button is shown. Closing the window any other way leaves ivWarOK false, so
		// editLocusAndAlleles returns null.
		return true;
	}
	
	 /**
     * Den Enabled-Status des OK-Buttons überprüfen
     * (Nur wenn ein Locus und mindestens ein Allel gewählt wurde)
     */
    final void checkButton()
    {
		ivOkButton.setEnabled(
			(ivActualLocus != null) && !ivSelectedAlleles.isEmpty());
    }
    
    /**
	 * Liefert die Komponente welche für einen Listeneintrag
	 * gedacht ist
	 *
	 * @param list	Liste für den der Eintrag ist.
	 * @param value	Darzustellender Wert (naja).
	 * @param cellHasFocus <code>true</code> Zeile hat den Fokus, ansonsten <code>false</code>.
	 *
	 * @return java.awt.Component	Anzuzeigende Komponente.
	 */
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		// One label is shared by every row, so both branches must reset opacity, background and
		// icon. Otherwise a previous row's look carries over. List entries must be Strings.
		String allel = (String)value;
		
		// The leading and trailing blanks keep the text away from the icon and the cell edge.
		ivAllelLabel.setText(new StringBuffer(" ").append(
				allel).append(" ").toString());
				
		if (ivSelectedAlleles.contains(allel))	{
			ivAllelLabel.setOpaque(true);
			ivAllelLabel.setBackground(UIDef.SELECTED_BACKGROUND);
			ivAllelLabel.setIcon(ImageProvider.HAKEN_ICON);
		}	else	{
			ivAllelLabel.setOpaque(false);
			ivAllelLabel.setBackground(null);
			ivAllelLabel.setIcon(ImageProvider.EMPTY_HAKEN_ICON);
		}
		return ivAllelLabel;
	}

}
