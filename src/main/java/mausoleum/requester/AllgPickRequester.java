/*
 * Lets the user tick any subset of a vector's elements and returns it, or null when there is
 * nothing to pick, the dialog was not confirmed, or the subset is empty where that is not allowed.
 * Ticks live in ivSelectedValues, not in the JList's own selection: a mouse press toggles
 * membership, the renderer draws a check icon from it, and each change goes through
 * selectionChanged, which updates the OK button and repaints. The initial state comes from a
 * previous selection or else a SM_ mode applied through select. The constructor shows the dialog
 * itself.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import mausoleum.gui.BorderPanel;
import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.ui.UIDef;

/**
 * Allgemeiner Requester zum Pfluecken von Elementen aus einem Vector. Der
 * Requester wird nur gezeigt, wenn mehr als 0 Elemente zur Auswahl stehen.
 * Eine bereits bestimmte Auswahl kann vorbelegt werden.
 */
public class AllgPickRequester extends BasicRequester implements ListCellRenderer {

	private static final long serialVersionUID = -8725572587601097790L;

	/**
	 * Selection modes handled by select; any other value acts like SM_NONE.
	 */
	public final static int SM_ALL = 1;
	public final static int SM_NONE = 2;
	public final static int SM_FIRST = 3;
	public final static int SM_LAST = 4;

	private static final int BREITE = UIDef.getScaled(500);
	private static final int HOEHE = UIDef.getScaled(600);

	private static final int INNER_BREITE = BREITE - 2 * UIDef.RAND;

	private JLabel ivListLabel = new JLabel();

	/**
	 * Membership is tested with contains, so elements that are equal to each other are ticked and
	 * unticked together.
	 */
	final Vector ivSelectedValues = new Vector();
	private final Vector ivAllValues;

	private final boolean ivEmptyAllowed;

	public static Vector pickFromList(final Frame sender, final Vector origs,
			final String titleBabel, final String objectsBabel, int[] butSelmodes,
			String[] butBabels, final int selmode) {
		return pickFromList(sender, origs, titleBabel, objectsBabel, butSelmodes,
				butBabels, selmode, null, false);
	}

	public static Vector pickFromList(final Frame sender, final Vector origs,
			final String titleBabel, final String objectsBabel, int[] butSelmodes,
			String[] butBabels, final int selmode, final TreeSet prevSel,
			final boolean emptyAllowed) {
		if (origs == null || origs.isEmpty())
			return null;
		AllgPickRequester apr = new AllgPickRequester(sender, origs, titleBabel,
				objectsBabel, butSelmodes, butBabels, selmode, prevSel, emptyAllowed);
		// A cancelled dialog, or an empty pick without emptyAllowed, gives null, the same as an
		// empty or null input.
		return (apr.ivWarOK && (!apr.ivSelectedValues.isEmpty() || emptyAllowed)) ? apr.ivSelectedValues
				: null;
	}

	private AllgPickRequester(final Frame sender, final Vector origs,
			final String titleBabel, final String objectsBabel, int[] butSelmodes,
			String[] butBabels, final int defaultSelectionMode,
			final TreeSet prevSel, final boolean emptyAllowed) {
		super(sender, BREITE, HOEHE);
		ivAllValues = origs;
		ivListLabel.setFont(FontManager.getFont("SSB12"));
		ivListLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		ivEmptyAllowed = emptyAllowed;
		setTitle(Babel.get(titleBabel));
		JList list = new JList(ivAllValues);
		list.setCellRenderer(this);
		list.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent e) {
				JList list = (JList) e.getSource();
				// locationToIndex gives -1 only for an empty list; a press below the last row
				// toggles the nearest row.
				int selind = list.locationToIndex(e.getPoint());
				if (selind != -1) {
					Object obj = list.getModel().getElementAt(selind);
					if (ivSelectedValues.contains(obj))
						ivSelectedValues.remove(obj);
					else
						ivSelectedValues.addElement(obj);
					selectionChanged();
				}
			}
		});
		JPanel mp = new JPanel(new BorderLayout());
		mp.setOpaque(false);
		mp.add("Center", new JScrollPane(list));
		BorderPanel mbp = new BorderPanel(mp, Babel.get(objectsBabel));
		// The list's preferred height plus a small allowance sizes the bordered area, so short
		// lists get a short dialog.
		int listHeight = mp.getPreferredSize().height
				+ UIDef.getScaled(10);

		int extraPanelsHeightMitRand = 0;
		JPanel extraButtonsPanel = makeExtraButPane(butSelmodes, butBabels);
		if (extraButtonsPanel != null)
			extraPanelsHeightMitRand = UIDef.INNER_RAND
					+ extraButtonsPanel.getPreferredSize().height;
		int gesamtHoehe = 2 * UIDef.RAND + UIDef.INNER_RAND
				+ extraPanelsHeightMitRand + listHeight + UIDef.BUT_HEIGHT;

		// If the total would exceed the fixed maximum, the list alone takes up the overflow: a
		// total of 650 against a HOEHE of 600 shrinks the list by 50, and the scroll pane handles
		// the rest.
		int diff2Max = HOEHE - gesamtHoehe;
		if (diff2Max < 0) {
			listHeight = listHeight + diff2Max;
			gesamtHoehe = HOEHE;
		}

		int y = UIDef.RAND;
		addAndApplyBounds(mbp, UIDef.RAND, y, INNER_BREITE, listHeight);
		y += listHeight + UIDef.INNER_RAND;
		if (extraButtonsPanel != null) {
			addAndApplyBounds(extraButtonsPanel, UIDef.RAND, y, INNER_BREITE,
					extraPanelsHeightMitRand - UIDef.INNER_RAND);
			y += extraPanelsHeightMitRand;
		}

		ivOkButton.setFont(FontManager.getFont("SSB16"));
		// Stays disabled until selectionChanged runs checkButton for the initial state below.
		ivOkButton.setEnabled(false);
		applyBounds(ivOkButton, UIDef.RAND, y, INNER_BREITE, UIDef.BUT_HEIGHT);
		y += UIDef.BUT_HEIGHT + UIDef.RAND;

		// A previous selection takes precedence over the default mode; its elements are added in
		// the TreeSet's sorted order.
		if (prevSel != null) {
			ivSelectedValues.addAll(prevSel);
			selectionChanged();
		} else
			select(defaultSelectionMode);

		setInnerSize(BREITE, gesamtHoehe);
		// Shown from inside the constructor, so pickFromList reads the final selection as soon as
		// construction returns.
		setVisible(true);
	}

	/** Alle */
	public void selectAll() {
		ivSelectedValues.clear();
		if (ivAllValues != null && !ivAllValues.isEmpty())
			ivSelectedValues.addAll(ivAllValues);
		selectionChanged();
	}

	/** Keines */
	public void selectNone() {
		ivSelectedValues.clear();
		selectionChanged();
	}

	/** Genau eins */
	public void selectOneSpecificElement(final Object element) {
		ivSelectedValues.clear();
		ivSelectedValues.add(element);
		selectionChanged();
	}

	/** Erstes */
	public void selectFirstElement() {
		if (ivAllValues != null && !ivAllValues.isEmpty())
			selectOneSpecificElement(ivAllValues.firstElement());
	}

	/** Letztes */
	public void selectLastElement() {
		if (ivAllValues != null && !ivAllValues.isEmpty())
			selectOneSpecificElement(ivAllValues.lastElement());
	}

	/**
	 * These overrides report that the dialog wants only an OK button, which is why the constructor
	 * lays out ivOkButton alone across the full width.
	 */
	public boolean okAndNoWanted() {
		return false;
	}

	public boolean onlyOKWanted() {
		return true;
	}

	final void selectionChanged() {
		checkButton();
		repaint();
	}

	private void checkButton() {
		// OK is usable when the selection is non-empty or empty results are allowed; this is the
		// same test pickFromList applies.
		ivOkButton.setEnabled(ivEmptyAllowed || !ivSelectedValues.isEmpty());
	}

	private JPanel makeExtraButPane(int[] selmodes, String[] butBabels) {
		JPanel pan = null;
		if (selmodes == null || selmodes.length == 0)
			return pan;
		// One row with one cell per mode; butBabels needs at least as many entries as selmodes.
		pan = new JPanel(new GridLayout(1, selmodes.length, UIDef.INNER_RAND,
				UIDef.INNER_RAND));
		pan.setOpaque(false);
		pan.setPreferredSize(new Dimension(UIDef.getScaled(100), UIDef.BUT_HEIGHT));
		for (int i = 0; i < selmodes.length; i++) {
			MGButton but = new MGButton(Babel.get(butBabels[i]));
			but.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent arg0) {
					select(Integer.parseInt(arg0.getActionCommand()));
				}
			});
			// The mode number is carried as the action command and parsed back in the listener
			// above.
			but.setActionCommand(Integer.toString(selmodes[i]));
			pan.add(but);
		}
		return pan;
	}

	private void select(int selmode) {
		switch (selmode) {
			case SM_ALL:
				selectAll();
				break;
			case SM_FIRST:
				selectFirstElement();
				break;
			case SM_LAST:
				selectLastElement();
				break;
			case SM_NONE:
			default:
				selectNone();
		}
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// One label is reused for every row and fully reset on each call; otherwise a leftover
		// opaque background or icon would carry over to the next row drawn. The isSelected
		// argument is ignored, and only ivSelectedValues decides the look.
		String text = value.toString();
		ivListLabel.setText(" " + text + " ");
		if (ivSelectedValues.contains(value)) {
			ivListLabel.setOpaque(true);
			ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
			ivListLabel.setIcon(ImageProvider.HAKEN_ICON);
		} else {
			ivListLabel.setOpaque(false);
			ivListLabel.setBackground(null);
			ivListLabel.setIcon(ImageProvider.EMPTY_HAKEN_ICON);
		}
		return ivListLabel;
	}

}
