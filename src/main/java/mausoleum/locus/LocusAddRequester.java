package mausoleum.locus;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.alert.Alert;
import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.requester.TextRequester;
import mausoleum.ui.UIDef;

public class LocusAddRequester extends BasicRequester		{

	private static final long serialVersionUID = 2883912638150434445L;

	/**
	 * Breite und Höhe des Requesters 
	 */
	private static final int BREITE = 600;
	private static final int HOEHE = 450;

	/**
	 * Ränder
	 */
	private static final int RAND 			= UIDef.RAND;
	private static final int BUT_WIDTH 		= 150;
	private static final int BUT_HEIGHT 	= UIDef.BUT_HEIGHT;

	/**
	 * Feld für den Namen des neuen Locus
	 */
	JTextField ivNameField = new JTextField("", 5);

	/**
	 * Das Feld für den ENSEMBL Namen
	 */
	private JTextField ivENSEMBLNameField = new JTextField("", 5);

	/**
	 * Checkbox für das Autosomal-Attribut des Locus
	 */

	private JCheckBox ivAutosomalBox = new JCheckBox("Autosomal", true);

	/**
	 * Die Liste  aller eingetragenen Alleles (<code>String</code>)
	 */
	private JList ivAllelesList = new JList();

	/**
	 * TextArea Kommentar- Feld
	 */

	private JTextArea ivAllelDescriptionBox = new JTextArea();

	/**
	 * Button um ein neues Allel einzugeben
	 */
	private MGButton ivAddAllelButton = MGButton.getRequesterButton(Babel.get("ADDALLEL"));

	/**
	 * Button um das selektierte Allel zu löschen
	 */
	private MGButton ivRemoveAllelButton = MGButton.getRequesterButton(Babel.get("REMOVEALLEL"));

	/**
	 * Button um das selektierte Allel als Wildtyp festzulegen
	 */
	private MGButton ivSetWildtypButton = MGButton.getRequesterButton(Babel.get("SETWILDTYPEALLEL"));

	/**
	 *	Label um Zeilen der Allele-Liste zu labeln
	 */
	private JLabel ivAllelLabel = new JLabel();

	/**
	 *	Die Liste aller eingetragenen Allele (String)
	 */
	Vector ivAlleles = new Vector();

	/**
	 *	Die Kommentare zu den Allelen (String)
	 */
	private Hashtable ivAllelComments = new Hashtable();

	/**
	 * Aktuell selektiertes Allel für die Kommentar-Textarea
	 */
	private String ivSelectedAllel = null;

	/**
	 * Wildtyp-Allel
	 */
	private String ivWildtypAllel = "+";

	/**
	 * Neuen Locus erzeugen und liefern
	 *
	 * @return Locus Neuer Locus
	 */
	public static Locus getNewLocus()
	{
		// The constructor shows the modal requester and returns only after it is closed, so
		// ivWarOK is already final here.
		LocusAddRequester lar = new LocusAddRequester();
		if (lar.ivWarOK)	{
			Locus locus = new Locus();
			locus.set("LOC_NAME", lar.ivNameField.getText().trim());
			// The Ensembl name is stored only when it is not blank.
			if (lar.ivENSEMBLNameField.getText().trim().length() != 0)	{
				locus.set("LOC_ENSEMBL_NAME", lar.ivENSEMBLNameField.getText().trim());
			}
			locus.setBoolean("LOC_AUTOSOMAL", lar.ivAutosomalBox.isSelected());

			// The alleles keep the order in which they were entered.
			String[] alleles = new String[lar.ivAlleles.size()];
			for (int i=0; i<lar.ivAlleles.size(); i++)
				alleles[i] = (String)lar.ivAlleles.elementAt(i);
			locus.set("LOC_ALLELES", alleles);

			String alldesc = Locus.getAllelDescriptionString(lar.ivAllelComments, lar.ivAlleles);
			if (alldesc.length() != 0)
				locus.set("LOC_ALLEL_DESC", alldesc);

			// Stored only when a wild type is chosen. checkOKButton keeps OK disabled while it is
			// null.
			if (lar.ivWildtypAllel != null)	{
				locus.set("LOC_WT_ALLEL", lar.ivWildtypAllel);
			}
			return locus;
		}
		else
			return null;
	}

	/*
	 * Konstruktor.
	 * Aufruf nur Über Methode <code>getNewLocus()</code>
	 */
	private LocusAddRequester()	{
		super(Inspector.getInspector(), BREITE, HOEHE);

		// default alleles hinzufügen
		ivAlleles.addElement("+");
		// The default "+" matches the initial wild type "+", so OK becomes possible as soon as a
		// name is entered.
		ivAlleles.addElement("-");

		/*
		 * Setzt den Fenstertitel
		 */
		setTitle(Babel.get("NEWLOCUS"));



		/*
		 * y als "Laufkoordinate"
		 */
		int y = RAND;
		int h = 50;
		// The right column takes the remainder, so an odd width loses no pixel. With RAND = 11:
		// lbr = 567 / 2 = 283, rbr = 567 - 283 = 284.
		int lbr = (BREITE-(3*RAND)) / 2; // linke Spaltenbreite
		int rbr = BREITE-(3*RAND) - lbr; // rechte Spaltenbreite

		/*
		 * Eingabe des neuen Namens:
		 */
		JPanel mp = new JPanel(new BorderLayout());
		mp.setOpaque(false);
		ivNameField.setFont(FontManager.getFont("SSB14"));
		// Fires on every edit and caret move, so OK follows the name field as the user types.
		ivNameField.addCaretListener(new CaretListener()		{
			public void caretUpdate(CaretEvent e)	{
				checkOKButton();
			}
		});
		mp.add(BorderLayout.CENTER, ivNameField);
		BorderPanel mbp = new BorderPanel(mp, Babel.get("LOCUSNAME"));
		addAndApplyBounds(mbp, RAND, y, lbr, h);




		// OK-Button
	    applyBounds(ivOkButton, 2*RAND+lbr, y, rbr, h);
	    // Runs after the button is placed. The name is still empty, so OK starts disabled.
	    checkOKButton();
		y += h + RAND;


		/*
		 * Eingabe des Ensembl-Namens:
		 */
		mp = new JPanel(new BorderLayout());
		mp.setOpaque(false);
		ivENSEMBLNameField.setFont(FontManager.getFont("SSB14"));
		mp.add(BorderLayout.CENTER, ivENSEMBLNameField);
		mbp = new BorderPanel(mp, Babel.get("ENSEMBLNAME"));
		addAndApplyBounds(mbp, RAND, y, lbr, h);

		/*
		 * Autosomal-Checkbox
		 */
		mp = new JPanel(new BorderLayout());
		mp.setOpaque(false);
		ivAutosomalBox.setOpaque(false);
		mp.add(BorderLayout.CENTER, ivAutosomalBox);
		mbp = new BorderPanel(mp, Babel.get("ATTRIBUTES"));
		addAndApplyBounds(mbp, 2*RAND+lbr, y, rbr, h);

		// Y-Koordinate auf die "untere Haelfte" setzen
		y += h + RAND;


		/*
		 * Allel-Management-Buttons
		 */


		int ty = y;

		// "Neues Allel hinzufügen"--Button
		ivAddAllelButton.setActionCommand("ADDALLEL");
		ivAddAllelButton.setFont(FontManager.getFont("SSB14"));
		ivAddAllelButton.addActionListener(this);
		addAndApplyBounds(ivAddAllelButton, RAND, ty, BUT_WIDTH, BUT_HEIGHT);
		ty += BUT_HEIGHT + RAND;

		// "Allel entfernen"--Button
		ivRemoveAllelButton.setActionCommand("REMOVEALLEL");
		ivRemoveAllelButton.setFont(FontManager.getFont("SSB14"));
		ivRemoveAllelButton.addActionListener(this);
		addAndApplyBounds(ivRemoveAllelButton, RAND, ty, BUT_WIDTH, BUT_HEIGHT);
		ty += BUT_HEIGHT + RAND;

		// "Zum Standard-Allel machen" Button
		ivSetWildtypButton.setActionCommand("SETWILDTYPE");
		ivSetWildtypButton.setFont(FontManager.getFont("SSB14"));
		ivSetWildtypButton.addActionListener(this);
		ivSetWildtypButton.setEnabled(false);
		addAndApplyBounds(ivSetWildtypButton, RAND, ty, BUT_WIDTH, BUT_HEIGHT);
		ty += BUT_HEIGHT + RAND;


		/*
		 * Eingabe der Allele:
		 */
		// Restbreite des "Fensters"
		int restbreite = BREITE-(2*RAND)-BUT_WIDTH-RAND;
		mp = new JPanel(new BorderLayout(RAND, RAND));
		mp.setOpaque(false);

		// Listenmodell der Allele setzen
		alleleListChanged();

		/**
		 * Renderer für die Liste setzen um Wildtyp hervorheben zu können
		 */
		ivAllelesList.setCellRenderer(
			new ListCellRenderer() {
				public Component getListCellRendererComponent(
						JList list,
						Object value,
						int index, 
						boolean isSelected,
						boolean cellHasFocus)	{
					// value comes from the model and is not null. ivWildtypAllel may be null, and
					// equals(null) is then false, so no row is marked [wt].
					if (value.equals(ivWildtypAllel))
						ivAllelLabel.setText( new StringBuffer(" ").append(value).append(" [wt] ").toString());
					else
						ivAllelLabel.setText( new StringBuffer(" ").append(value).append(" ").toString());
					if (isSelected)	{
						ivAllelLabel.setOpaque(true);
						ivAllelLabel.setBackground(UIDef.SELECTED_BACKGROUND);
					}
					else	{
						ivAllelLabel.setOpaque(false);
						ivAllelLabel.setBackground(null);
					}
				return ivAllelLabel;
				}
		});
		/**
		 * ListSelection-Listener für das selektieren von Allelen
		 */
		ivAllelesList.addListSelectionListener(
			new ListSelectionListener()		{
				// storeOldComment must run before ivSelectedAllel is reassigned. Otherwise the
				// text in the box would be saved under the newly selected allele.
				public void valueChanged(ListSelectionEvent e)	{

					// Kommentar des zuletzt markierten Allels speichern
					storeOldComment();

					// Aktuelles Allel aus der Liste holen
					ivSelectedAllel = (String)ivAllelesList.getSelectedValue();

					// Allelkommentar setzen:
					if (ivSelectedAllel != null)
						ivAllelDescriptionBox.setText((String)ivAllelComments.get(ivSelectedAllel));
					else
						ivAllelDescriptionBox.setText(null);

					// Ist das zum Standard-Allel machen sinnvoll?
					if (ivSelectedAllel != null)	{
						ivAllelDescriptionBox.setEnabled(true);
						// Setting the wild type is only offered when the selection is not already
						// the wild type.
						ivSetWildtypButton.setEnabled(!ivSelectedAllel.equals(ivWildtypAllel));
					}	else	{
						ivAllelDescriptionBox.setEnabled(false);
						ivSetWildtypButton.setEnabled(false);
					}
				}
		});
		ivAllelesList.setFont(FontManager.getFont("SSB12"));
		JScrollPane jsp = new JScrollPane(ivAllelesList);
		jsp.setPreferredSize(new Dimension(120, 300));
		mp.add(BorderLayout.WEST, jsp);


		/*
		 * TextArea für die Allelkommentare
		 */
		ivAllelDescriptionBox.setFont(FontManager.getFont("SSB12"));
		ivAllelDescriptionBox.setMargin(new Insets(4, 4, 4, 4));
		ivAllelDescriptionBox.setEnabled(false);
		jsp = new JScrollPane(ivAllelDescriptionBox);
		jsp.setPreferredSize(new Dimension(150, 300));
		mp.add(BorderLayout.CENTER, jsp);
		mbp = new BorderPanel(mp, Babel.get("ALLELES"));
		addAndApplyBounds(mbp, 2*RAND+BUT_WIDTH, y, restbreite, HOEHE-y-RAND);

		// End of init, add WindowListener

		addWindowListener(
			new WindowAdapter()	{
				public void windowOpened(WindowEvent e)	{
					// Focus goes to the name field once the window is shown.
					ivNameField.requestFocus();
				}
			}
		);


		/*
		 * Requester sichtbar machen (modal)
		 */
		setVisible(true);
	} // Konstruktor Ende



	/**
	 * OK wurde gedrückt. Eingaben prüfen und
	 * den aktuellen Allel-Kommentar übernehmen
	 */
	public void OKPressed()	{
		// Namens-Feld prüfen
		if (ivNameField.getText().trim().length() == 0)	{
			// Returning without calling super.OKPressed keeps the requester open so the input can
			// be corrected.
			Alert.showAlert(Babel.get("NAMEISMISSING"), true); // echo it
			return;
		}
		// Allel-Liste prüfen
		if (ivAlleles.isEmpty())	{
			Alert.showAlert(Babel.get("ALLELESAREMISSING"), true);
			return;
		}
		// An allele named "Y" is rejected.
		if (ivAlleles.contains("Y"))	{ 	// "Y" ist nicht erlaubt
			Alert.showAlert(Babel.get("ALLELYNOTALLOWED"), true);
			return;
		}

		// Aktuellen Allel-Kommentar speichern
		storeOldComment();

		// Stores the comment still being edited, which would otherwise be lost because it is
		// normally saved only on a selection change.
		super.OKPressed();
	} // OKPressed Ende


	/**
	 * Methode zum einschalten des "No/Cancel" Button,
	 * über den die Zuweisung abgebrochen werden kann
	 * @return true, falls No/Cancel erlaubt ist
	 */
	public boolean okAndNoWanted()	{
		return false;
	}

	// No-Button soll nicht angezeigt werden
	public boolean onlyOKWanted()	{
		return true;
	}


	/**
	 * Alleles-Liste auf neuen Inhalt setzen
	 */
	private void alleleListChanged()	{
		// A fresh model is set after each addition. It reads ivAlleles live, so a later repaint
		// also shows removals.
		ivAllelesList.setModel(
			new AbstractListModel() 		{
			public int getSize()	{
				return ivAlleles.size();
			}
			public Object getElementAt(int row) {
				if (ivAlleles != null && row < ivAlleles.size())
					return ivAlleles.elementAt(row);
				return null;
			}
		});
	}


	/*
	 * Allelkommentar des aktuell selektierten Allels speichern
	 */
	private void storeOldComment()	{
		// A blank comment removes the entry, so ivAllelComments holds only non-blank texts.
		if (ivSelectedAllel != null)	{
			String comment = ivAllelDescriptionBox.getText();
			if (comment.trim().length() != 0)
				ivAllelComments.put(ivSelectedAllel, comment);
			else
				ivAllelComments.remove(ivSelectedAllel);
		}
	}

	/**
	 * Den Enabled-Status des OK-Buttons überprüfen
	 * (Nur wenn Name und mindestens ein Allel eingegeben wurde)
	 */
	private void checkOKButton()	{
		// Name/Alleles? Oder gar Wildtyp-Allel vorhanden?
		boolean okEnabled = true;
		if (ivNameField.getText().trim().length() == 0)
			okEnabled = false;
		if (ivAlleles.size() == 0)
			okEnabled = false;
		// OK also needs a wild type. Removing the wild-type allele disables OK until another
		// allele is made the wild type.
		if (ivWildtypAllel == null)
			okEnabled = false;
		ivOkButton.setEnabled(okEnabled);
	}


	/**
	 * Button-Listener
	 */
	public void actionPerformed(ActionEvent e )	{

		super.actionPerformed(e);
		String comm = e.getActionCommand();   // Geklickten Button bestimmen

		if (comm.equals("ADDALLEL"))	{
			// Allel-Nammen erfragen:
			String inputValue = TextRequester.displayTextRequester(Inspector.getInspector(),
					                                               Babel.get("ENTERALLELTOADD"));
			if (inputValue != null)		{
				inputValue = inputValue.trim();
				inputValue = StringHelper.gSub(inputValue, " ", "");
				if (inputValue.length() == 0)
					return;
				// The duplicate check runs on the trimmed, space-stripped name and is
				// case-sensitive (String.equals), so "A" and "a" are both allowed.
				if (ivAlleles.contains(inputValue))	{
					Alert.showAlert(Babel.get("ALLELALREADYPRESENT"),true); // echo it
					return;
				}      // if
				ivAlleles.addElement(inputValue);
				alleleListChanged();
				checkOKButton();
				repaint();
			}
		}  // if "ADDALLEL"

		else if (comm.equals("REMOVEALLEL"))
		{         // Löschenbutton gedrückt -> Allel entfernen
			if (ivSelectedAllel != null)	{
				ivAlleles.removeElement(ivSelectedAllel);
				if (ivSelectedAllel.equals(ivWildtypAllel))
					ivWildtypAllel = null;	// erstmal keines
				alleleListChanged();	// neues Modell, Selektion wird aufgehoben
				checkOKButton();    // Evtl. müssen OK-Button geändert werden
				repaint();
			}      // if != null
			// The selection is cleared after a removal, so Remove and Set Wildtype act on nothing
			// until a new allele is selected.
			ivSelectedAllel = null;

		}      // if "REMOVEALLEL"
		else if (comm.equals("SETWILDTYPE"))	{

			// wurde ein Allel selektiert?

			if (ivSelectedAllel != null)	{
				// Das wird ab jetzt das Standard-Allel
				ivWildtypAllel = ivSelectedAllel;
				checkOKButton();
				repaint();
			}
		}

	} //actionPerformed
}
