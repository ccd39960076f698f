/*
 * Asks for the two genealogy export options in a small dialog with two combo boxes and OK and
 * cancel buttons, preselected from and written back to the static LAST_RESULT.
 */
package mausoleum.genealogy;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;

import javax.swing.JComboBox;

import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class GeneaolgyExportRequester extends BasicRequester {
	
	private static final long		serialVersionUID		= 1123123L;
	
	private static final int		FIELD_WIDTH				= 200;
	
	private static final int		BREITE					= UIDef.RAND + FIELD_WIDTH + UIDef.RAND;
	/**
	 * Room for two combo rows with their spacing, one button row and the margins.
	 */
	private static final int		HOEHE					= UIDef.RAND
																	+ 2
																	* (UIDef.LINE_HEIGHT + UIDef.INNER_RAND) + UIDef.BUT_HEIGHT + UIDef.RAND;
	
	private static final String[]	OBJECT_STRINGS			= { Babel.get("GEN_ONLY_VISIBLE_MICE"), Babel.get("GEN_ALL_MICE") };
	private static final String[]	TABLE_STRINGS			= { Babel.get("GEN_WITH_TABLE"), Babel.get("GEN_WITHOUT_TABLE") };
	
	/**
	 * Index 0 is true for exporting only displayed mice, index 1 true for including the table;
	 * kept across dialogs and updated only when the user confirms.
	 */
	public static final boolean[]	LAST_RESULT				= { true, true };
	
	private JComboBox				ivObjectCombo			= new JComboBox<>(OBJECT_STRINGS);
	private JComboBox				ivTableCombo			= new JComboBox<>(TABLE_STRINGS);
	
	public static boolean determineExportParams(Frame sender) {
		final GeneaolgyExportRequester ger = new GeneaolgyExportRequester(sender);
		// Read only after the constructor, which ends by showing the dialog, has returned.
		if (ger.ivWarOK) {
			LAST_RESULT[0] = ger.ivObjectCombo.getSelectedIndex() == 0;
			LAST_RESULT[1] = ger.ivTableCombo.getSelectedIndex() == 0;
		}
		return ger.ivWarOK;
	}
	
	private GeneaolgyExportRequester(Frame sender) {
		super(sender, BREITE, HOEHE);
		
		int y = UIDef.RAND;
		final int x = UIDef.RAND;
		
		ivObjectCombo.setSelectedIndex(LAST_RESULT[0] ? 0 : 1);
		
		addAndApplyBounds(ivObjectCombo, x, y, FIELD_WIDTH, UIDef.LINE_HEIGHT);
		y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
		
		ivTableCombo.setSelectedIndex(LAST_RESULT[1] ? 0 : 1);
		
		addAndApplyBounds(ivTableCombo, x, y, FIELD_WIDTH, UIDef.LINE_HEIGHT);
		
		y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;
		
		// 2 Buttons:
		final int lw = (FIELD_WIDTH - UIDef.INNER_RAND) / 2;
		// The right button takes the remainder, so an odd width goes to it: with a gap of 5, left
		// is 97 and right 98.
		final int rw = FIELD_WIDTH - UIDef.INNER_RAND - lw;
		
		applyBounds(ivOkButton, x, y, lw, UIDef.BUT_HEIGHT);
		
		applyBounds(ivNoButton, x + lw + UIDef.INNER_RAND, y, rw, UIDef.BUT_HEIGHT);
		
		setVisible(true);
	}
}
