/*
 * Lets the user pick exactly one mouse from a table, or from several tabbed tables, and returns
 * it. A table selection listener tracks the current choice and enables OK only when exactly one
 * mouse is selected. Switching tabs re-checks the selection of the newly shown table. OK commits
 * the tracked mouse, which the static methods return.
 */
package mausoleum.requester.mouse;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.mouse.Mouse;
import mausoleum.requester.BasicRequester;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTMouse;
import mausoleum.ui.UIDef;

public class SelectMouseRequester extends BasicRequester implements MausoleumTableSelectionListener {
	private static final long serialVersionUID = 1L;
	private static final int MARGIN = UIDef.getScaled(10);

	private static final int BUT_HEIGHT	= UIDef.getScaled(40);
	private static final int BREITE	= UIDef.getScaled(650);
	private static final int HOEHE = UIDef.getScaled(420);
	/**
	 * The tabbed variant uses a taller dialog than the single-table one.
	 */
	private static final int HOHE_HOEHE = HOEHE + UIDef.getScaled(20);

	/**
	 * Follows the live selection; ivSelectedMouse is set from it only in OKPressed, so it stays
	 * null unless OK is pressed.
	 */
	private Mouse ivTempSelectedMouse = null;
	private Mouse ivSelectedMouse = null;

	//**************************************************************************
	public static Mouse getSelectedMouse(Frame sender, Vector choosableMice) {
		SelectMouseRequester smr = new SelectMouseRequester(sender, choosableMice);
		smr.setVisible(true);
		// The result is read as soon as setVisible returns.
		return smr.ivSelectedMouse;
	}
	//**************************************************************************
	public static Mouse getSelectedMouse(Frame sender, Vector[] choosableMice, String[] titels) {
		// titels runs parallel to choosableMice and needs at least as many entries.
		SelectMouseRequester smr = new SelectMouseRequester(sender, choosableMice, titels);
		smr.setVisible(true);
		return smr.ivSelectedMouse;
	}
	//**************************************************************************
	private SelectMouseRequester(Frame sender, Vector choosableMice) {
		super(sender, BREITE, HOEHE);
		setTitle(Babel.get("SELECT_MOUSE"));
		
		// The two buttons split the width left after three margins, and rbw takes the remainder so
		// an odd width is still filled. With 650 and 10 unscaled, both are 310.
		int lbw = (BREITE - 3 * MARGIN) / 2;
		int rbw = BREITE - 3 * MARGIN - lbw;
		applyBounds(ivOkButton, MARGIN, HOEHE - BUT_HEIGHT - MARGIN, lbw, BUT_HEIGHT);
		applyBounds(ivNoButton, 2 * MARGIN + lbw, HOEHE - BUT_HEIGHT - MARGIN, rbw, BUT_HEIGHT);

		MTMouse mouseTableModel = new MTMouse();
		// This requester listens to table selection so selectionChanged can toggle OK.
		mouseTableModel.addSelectionListener(this);
		mouseTableModel.setToNonExecutable();
		MausoleumTable mouseTable = new MausoleumTable(mouseTableModel, false);
		mouseTable.setIsSubdisplay();
		mouseTable.setOwnerButtonState(true);
		mouseTable.ivModel.setTable(choosableMice);

		addAndApplyBounds(mouseTable, MARGIN, MARGIN, BREITE - 2 * MARGIN, HOEHE - 3 * MARGIN - BUT_HEIGHT);
		// OK stays disabled until exactly one mouse is selected.
		ivOkButton.setEnabled(false);
	}
	//**************************************************************************
	private SelectMouseRequester(Frame sender, Vector[] choosableMice, String[] titels) {
		super(sender, BREITE, HOHE_HOEHE);
		setTitle(Babel.get("SELECT_MOUSE"));

		int lbw = (BREITE - 3 * MARGIN) / 2;
		int rbw = BREITE - 3 * MARGIN - lbw;
		// Both buttons sit 50 scaled units above the bottom of the taller dialog.
		applyBounds(ivOkButton, MARGIN, HOHE_HOEHE - UIDef.getScaled(50), lbw, BUT_HEIGHT);
		applyBounds(ivNoButton, 2 * MARGIN + lbw, HOHE_HOEHE - UIDef.getScaled(50), rbw, BUT_HEIGHT);

		JTabbedPane tabbedPane = new JTabbedPane();
		// On a tab change, the selection of the visible table replaces the tracked mouse, so OK
		// follows the tab on screen.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane)evt.getSource();
				int sel = pane.getSelectedIndex();
				MausoleumTable mouseTable = (MausoleumTable)pane.getComponentAt(sel);
				selectionChanged(mouseTable.ivModel);
			}
		});
		for (int i = 0; i < choosableMice.length; i++) {
			MTMouse mouseTableModel = new MTMouse();
			mouseTableModel.addSelectionListener(this);
			mouseTableModel.setToNonExecutable();
			MausoleumTable mouseTable = new MausoleumTable(mouseTableModel, false);
			mouseTable.setIsSubdisplay();
			mouseTable.setOwnerButtonState(true);
			mouseTable.ivModel.setTable(choosableMice[i]);

			tabbedPane.addTab(titels[i], mouseTable);
		}

		addAndApplyBounds(tabbedPane, MARGIN, MARGIN, BREITE - 2 * MARGIN, HOHE_HOEHE - 3 * MARGIN - BUT_HEIGHT);
		ivOkButton.setEnabled(false);
	}
	//**************************************************************************
	public void OKPressed() {
		// Commits the tracked mouse as the result.
		ivSelectedMouse = ivTempSelectedMouse;
		super.OKPressed();
	}
	//**************************************************************************
	public void selectionChanged(MausoleumTableModel mt) {
		Vector selMice = mt.getSelectedObjects();
		// Zero or several selected mice clear the choice and disable OK.
		if (selMice.size() == 1) {
			ivTempSelectedMouse = (Mouse) selMice.firstElement();
			ivOkButton.setEnabled(true);
		}
		else {
			ivTempSelectedMouse = null;
			ivOkButton.setEnabled(false);
		}
	}
	//**************************************************************************
}
