/*
 * Lets the user pick a search definition by name, then builds and lays out the qualifier and
 * value-entry components for it. A change in the top combo runs typSelected. It reuses or creates
 * one searcher instance per class, shows a qualifier label or a per-class qualifier combo, and
 * then calls digestQualSelect, which asks the searcher for its input components and an optional
 * sub-line component. getSearcher copies the entered values into the selected searcher, and
 * setSearcher loads an existing searcher's values into the components. The pane is its own layout
 * manager: one fixed-height row, with the sub-line on a second row.
 */
package mausoleum.search.profisearch.display;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mausoleum.gui.MGButton;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.ui.UIDef;

/**
 * Eine Pane, in der der Benutzer ein SDSearcher-Objekt auswählen und einstellen
 * kann.<br>
 * 
 */
public class SDSelectPane extends JPanel implements ActionListener, LayoutManager
{
	private static final long serialVersionUID = 1L;

	/**
	 * Upper limit for the height of a JPanel value component in layoutContainer: four lines
	 * including their gaps.
	 */
	private static final int MAX_HEIGHT = 4 * (UIDef.LINE_HEIGHT + UIDef.INNER_RAND);

	/** Bevorzugte Grösse */
	private static final Dimension PDIM = new Dimension(UIDef.getScaled(500), MAX_HEIGHT);

	// ///////////////////////////////////////////////////////////////////////////
	// //
	// Member //
	// //
	// ///////////////////////////////////////////////////////////////////////////

	private JComboBox ivDefinitionCombo = null;
	/**
	 * After typSelected, at most one of this combo and ivQualifierLabel is non-null.
	 */
	private JComboBox ivQualifierCombo = null;
	private JLabel ivQualifierLabel = null;
	private JComponent ivC3 = null;
	private JComponent ivC4 = null;

	/**
	 * Value components removed by the last digestQualSelect. They are kept so uebertrage can carry
	 * their text or selection into the components that replace them.
	 */
	private JComponent ivAltC3 = null;
	private JComponent ivAltC4 = null;

	/**
	 * First element the searcher put into ivSublineTarget; layoutContainer places it on a second
	 * row.
	 */
	private JComponent ivSubLine1Component = null;

	/** Der aktuell ausgewählte Searcher. */
	private SDSearcher ivSelectedSearcher = null;

	/** Hier werden die pro Klasse erzeugten Searcher abgelegt. */
	private final HashMap ivSearchersByClass = new HashMap();
	/**
	 * Qualifier combos keyed by searcher class. Switching back to a definition restores its combo
	 * with the earlier selection, and its listener stays registered only once.
	 */
	private final HashMap ivQualCombosByClass = new HashMap();

	/** Hier wird die vom Searcher geforderte SubLine verwaltet */
	private final Vector ivSublineTarget = new Vector();

	/**
	 * typSelected is not called here, so getSearcher returns null until the definition combo fires
	 * its first action event.
	 */
	public SDSelectPane()
	{
		// ComboBox anlegen
		setLayout(this);

		final JComboBox defComboBox = new JComboBox(SDSearcher.getInstanceNames());
		defComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pAE)
			{
				// setSearcher also triggers this through setSelectedItem, so the rest of the row
				// is rebuilt before setSearcher continues.
				typSelected();
			}
		});

		ivDefinitionCombo = defComboBox;
		add(ivDefinitionCombo);
	}

	/**
	 * Benutzt den übergebenen Searcher als Basis für die weitere Arbeit. Wenn
	 * alles gut geht, wird die Klasse des Searchers gewählt und seine
	 * Werte-Eintragsfelder mit seinen eigenen Werten gefüllt.
	 */
	public void setSearcher(SDSearcher pSearcher)
	{

		if (pSearcher == null)
			return;
		// A searcher without a registered name cannot be selected in the combo, so the pane stays
		// unchanged.
		String name = SDSearcher.getNameOfSearcher(pSearcher);
		if (name == null)
			return;

		// Als nächstes Klasse auswählen!
		ivDefinitionCombo.setSelectedItem(name);
		// Selecting the name above has already run typSelected, so this combo and ivC3/ivC4 belong
		// to the new class. Setting the index fires the "QUAL" command, which rebuilds the value
		// components before they are filled below.
		if (ivQualifierCombo != null)
			ivQualifierCombo.setSelectedIndex(pSearcher.getQualComboIndex());

		// ivC4 may be null when the searcher supplies only one component.
		pSearcher.fillComponents(new JComponent[]
		{ ivC3, ivC4 });
	}

	/**
	 * Returns the cached instance held in ivSearchersByClass, so repeated calls for the same class
	 * return the same object.
	 */
	public SDSearcher getSearcher()
	{
		if (ivSelectedSearcher == null)
			return null;
		// Searchers that need no value component get null. The others return null when no
		// component was built, and otherwise get one or two components in the order
		// getDialogComponent gave them.
		if (!ivSelectedSearcher.needsObject())
		{
			ivSelectedSearcher.fillFromComponents(null);
		}
		else
		{
			if (ivC3 == null)
				return null;
			if (ivC4 != null)
				ivSelectedSearcher.fillFromComponents(new JComponent[]
				{ ivC3, ivC4 });
			else
				ivSelectedSearcher.fillFromComponents(new JComponent[]
				{ ivC3 });
		}

		return ivSelectedSearcher;
	}

	/**
	 * Wird vom Listener der Oberen ComboBox aufgerufen, wenn der Benutzer einen
	 * anderen Typ auswählt.
	 */
	private void typSelected()
	{
		// Erstmal ein einmal gewählten Searcher merken, damit wir nicht immer
		// neu
		// initialisieren
		SDSearcher selSearcher = SDSearcher.getRegisteredSearcher((String) ivDefinitionCombo.getSelectedItem());
		if (selSearcher != null)
		{
			// The registered instance only supplies the class. A separate instance is created with
			// newInstance and cached, so the registered object is not edited by this pane.
			Class cl = selSearcher.getClass();
			ivSelectedSearcher = (SDSearcher) ivSearchersByClass.get(cl);
			if (ivSelectedSearcher == null)
			{
				try
				{
					ivSelectedSearcher = (SDSearcher) cl.newInstance();
					ivSearchersByClass.put(cl, ivSelectedSearcher);
				}
				catch (Exception ex)
				{
					// A failed instantiation is not cached, so it is retried on the next
					// selection; meanwhile only the definition combo remains.
					ivSelectedSearcher = null;
				}
			}
		}
		else
		{
			ivSelectedSearcher = null;
		}

		// Jetzt alles andere wegsäubern...
		putzWeg(true);

		if (ivSelectedSearcher != null)
		{
			Class cl = ivSelectedSearcher.getClass();

			// Mal sehen, wie viele Qualifizierer möglich sind. Wenn es nur einer
			// ist,
			// wird er als Label angezeigt. Ansonsten entsteht eine
			// Auswahlbox
			// Falls die Auswahlbox schon existiert, wird sie wieder verwendet
			int[] possQuals = ivSelectedSearcher.getPossibleQuals();
			// With exactly one qualifier, its value is fixed into ivQual and shown as a label
			// padded with spaces, since there is nothing to choose.
			if (possQuals.length == 1)
			{
				ivSelectedSearcher.ivQual = possQuals[0];
				if (ivQualifierLabel == null)
					ivQualifierLabel = new JLabel();
				ivQualifierLabel.setText(" " + ivSelectedSearcher.getQualString(possQuals[0]) + " ");
				add(ivQualifierLabel);
				// Called directly because no combo event will arrive for a label.
				digestQualSelect();
			}
			else
			{
				// Wenn es noch keine ComboBox für diese Klasse gab, wird eine
				// angelegt
				ivQualifierCombo = (JComboBox) ivQualCombosByClass.get(cl);
				// A cached combo keeps its previous selected index, so qualifierSelected below
				// applies that earlier choice instead of resetting to the first entry.
				if (ivQualifierCombo == null)
				{
					// ComboBox anlegen
					ivQualifierCombo = new JComboBox(ivSelectedSearcher.getQualComboStrings());
					ivQualCombosByClass.put(cl, ivQualifierCombo);

					// Listener
					ivQualifierCombo.setActionCommand("QUAL");
					// The listener is added only when the combo is created, so reused combos do
					// not collect duplicate listeners.
					ivQualifierCombo.addActionListener(this);
				}
				add(ivQualifierCombo);

				// Jetzt sofort Qualifier-Update machen
				qualifierSelected();
			}
		}

		// Neu zeichnen
		repaint();

	}

	/**
	 * Wird aufgerufen, wenn der Benutzer einen neuen Qualifier auswählt
	 */
	private void qualifierSelected()
	{
		// The searcher maps the combo index to its qualifier value. Both ivQualifierCombo and
		// ivSelectedSearcher must be non-null here.
		ivSelectedSearcher.ivQual = ivSelectedSearcher.getQual(ivQualifierCombo.getSelectedIndex());
		digestQualSelect();
	}

	private void digestQualSelect()
	{
		// Old value components are removed but remembered, so their contents can be copied into
		// the new components below.
		if (ivC3 != null)
		{
			remove(ivC3);
			ivAltC3 = ivC3;
			ivC3 = null;
		}
		if (ivC4 != null)
		{
			remove(ivC4);
			ivAltC4 = ivC4;
			ivC4 = null;
		}
		if (ivSubLine1Component != null)
		{
			remove(ivSubLine1Component);
			ivSubLine1Component = null;
		}

		// Benötigt der Searcher noch eine Auswahlkomponente etc?
		if (ivSelectedSearcher.needsObject())
		{
			JComponent carr[] = ivSelectedSearcher.getDialogComponent();
			if ((carr != null) && (carr.length != 0))
			{
				// Two components are used only when the first two entries are both non-null.
				// Otherwise only carr[0] is used, so a null carr[0] yields no value component even
				// when carr[1] is set.
				if ((carr.length >= 2) && (carr[0] != null) && (carr[1] != null))
				{
					ivC3 = carr[0];
					add(ivC3);
					ivC4 = carr[1];
					add(ivC4);
				}
				else
				{
					if (carr[0] != null)
					{
						ivC3 = carr[0];
						add(ivC3);
					}
				}
				// For example, switching the qualifier while a text field holds text copies that
				// text into the new text field. The ivAlt fields are not cleared, so they may
				// still hold components from an earlier switch.
				uebertrage(ivAltC3,ivC3);
				uebertrage(ivAltC4,ivC4);
			}
		}

		// Gibt es noch eine SubLine1, die zu erzeugen ist?
		ivSublineTarget.clear();
		ivSelectedSearcher.fillSubLineTarget(ivSublineTarget);
		if (!ivSublineTarget.isEmpty())
		{
			ivSubLine1Component = (JComponent) ivSublineTarget.firstElement();
			add(ivSubLine1Component);
		}

		validate();
		repaint();
	}
	
	/**
	 * Takes the text of a text field, or the selected String of a combo, and writes it into neu.
	 * Other source types and non-String selections pass an empty string. A non-editable target
	 * combo keeps its selection when the string is not among its items.
	 */
	private static void uebertrage(JComponent alt, JComponent neu)
	{
		if ((alt==null)||(neu==null)) return;
		String res="";
		if (alt instanceof JTextField)
		{
			JTextField tf=(JTextField)alt;
			res=tf.getText();
		}
		else if (alt instanceof JComboBox)
		{
			JComboBox combo=(JComboBox)alt;
			Object selected=combo.getSelectedItem();
			if (selected instanceof String)
			{
				res=(String)selected;
			}
		}
		
		if (neu instanceof JTextField)
		{
			JTextField tf=(JTextField)neu;
			tf.setText(res);
		}
		else if (neu instanceof JComboBox)
		{
			JComboBox combo=(JComboBox)neu;
			combo.setSelectedItem(res);
		}
	}


	/**
	 * Removes the value components and, when alsoQualCombo is set, the qualifier combo and label.
	 * The sub-line component and the ivAlt fields are left for digestQualSelect to handle.
	 */
	private void putzWeg(boolean alsoQualCombo)
	{
		if (alsoQualCombo)
		{
			if (ivQualifierCombo != null)
				remove(ivQualifierCombo);
			ivQualifierCombo = null;
			if (ivQualifierLabel != null)
				remove(ivQualifierLabel);
			ivQualifierLabel = null;
		}
		if (ivC3 != null)
			remove(ivC3);
		ivC3 = null;
		if (ivC4 != null)
			remove(ivC4);
		ivC4 = null;
	}

	public void addLayoutComponent(String arg0, Component arg1)
	{
	}

	/**
	 * Places components left to right on the first row, each LINE_HEIGHT tall and INNER_RAND
	 * apart: the definition combo, then the qualifier combo or label at its preferred width, then
	 * the value components sharing the remaining width. merkx records where the qualifier starts,
	 * so the sub-line lines up under it.
	 */
	public void layoutContainer(Container parent)
	{
		Dimension d = parent.getSize();
		int w1 = 0, w2 = 0, anz = 0, sum = 0, x = 0, y = 0;

		if (ivDefinitionCombo != null)
		{
			w1 = ivDefinitionCombo.getPreferredSize().width;
			sum += w1;
			anz++;
			ivDefinitionCombo.setBounds(x, y, w1, UIDef.LINE_HEIGHT);
			x += w1 + UIDef.INNER_RAND;
		}
		int merkx = x;

		if (ivQualifierCombo != null)
		{
			w2 = ivQualifierCombo.getPreferredSize().width;
			sum += w2;
			anz++;
			ivQualifierCombo.setBounds(x, y, w2, UIDef.LINE_HEIGHT);
			x += w2 + UIDef.INNER_RAND;
		}

		if (ivQualifierLabel != null)
		{
			w2 = ivQualifierLabel.getPreferredSize().width;
			sum += w2;
			anz++;
			ivQualifierLabel.setBounds(x, y, w2, UIDef.LINE_HEIGHT);
			x += w2 + UIDef.INNER_RAND;
		}

		if ((ivC3 != null) && (ivC4 != null))
		{
			anz += 2;
			// Adds the widths already placed and one gap per boundary. For example, widths 150 and
			// 80 with four components and INNER_RAND 5 give 230 + 3*5 = 245.
			int verbraucht = sum + (anz - 1) * UIDef.INNER_RAND;
			// A combo followed by a button: the button keeps its preferred width and sits flush
			// against the combo, which takes the rest. For example, width 500, verbraucht 245 and
			// button 40 leave the combo 215 wide.
			if ((ivC3 instanceof JComboBox) && (ivC4 instanceof MGButton))
			{
				int iw = d.width - verbraucht;
				int rw = ivC4.getPreferredSize().width;
				int lw = iw - rw;
				ivC3.setBounds(x, y, lw, UIDef.LINE_HEIGHT);
				ivC4.setBounds(x + lw, y, rw, UIDef.LINE_HEIGHT);
			}
			else
			{
				// Otherwise the remaining width is split, with the right component taking the odd
				// pixel: 255 gives 127 and 128.
				int lw = (d.width - verbraucht) / 2;
				int rw = d.width - verbraucht - lw;
				ivC3.setBounds(x, y, lw, UIDef.LINE_HEIGHT);
				x += lw + UIDef.INNER_RAND;
				ivC4.setBounds(x, y, rw, UIDef.LINE_HEIGHT);
			}
		}
		else if ((ivC3 != null) && (ivC4 == null))
		{
			anz++;
			int verbraucht = sum + (anz - 1) * UIDef.INNER_RAND;
			int lw = d.width - verbraucht;
			if (ivC3 instanceof JPanel)
			{
				int h = ((JPanel)ivC3).getPreferredSize().height;
				// The panel's preferred height is clamped between LINE_HEIGHT and MAX_HEIGHT. The
				// pane's own size stays PDIM either way.
				ivC3.setBounds(x, y, lw, h>MAX_HEIGHT?MAX_HEIGHT:(h<UIDef.LINE_HEIGHT?UIDef.LINE_HEIGHT:h));
			}
			else
			{
				ivC3.setBounds(x, y, lw, UIDef.LINE_HEIGHT);
			}
		}

		if (ivSubLine1Component != null)
		{
			y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
			// Starts under the qualifier and stretches to the right edge.
			ivSubLine1Component.setBounds(merkx, y, d.width - merkx, UIDef.LINE_HEIGHT);
		}
	}

	/**
	 * Minimum and preferred sizes are both the fixed PDIM, whatever components are present.
	 */
	public Dimension minimumLayoutSize(Container arg0)
	{
		return PDIM;
	}

	public Dimension preferredLayoutSize(Container arg0)
	{
		return PDIM;
	}

	public void removeLayoutComponent(Component arg0)
	{
	}

	/**
	 * Only the qualifier combos carry the "QUAL" command; the definition combo has its own
	 * anonymous listener.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String comm = e.getActionCommand();
		if (comm.equals("QUAL"))
			qualifierSelected();
	}

}
