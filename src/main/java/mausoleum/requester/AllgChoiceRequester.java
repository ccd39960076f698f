/*
 * Asks the user to pick one of several strings, shown either as a column of large buttons or as a
 * combo box with OK and cancel. Every static helper builds the dialog through the private
 * constructor, shows it, and reads ivSelInd or ivSelString once setVisible returns. The
 * constructor chooses the display mode from the flags, the number of choices and whether tooltips
 * are given. In button mode each button stores its own index and text before calling OKPressed; in
 * combo mode the OKPressed override copies the box's selection, so both paths fill the same two
 * result fields.
 */
package mausoleum.requester;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

/**
 * Allgemeiner Requester zur Auswahl aus mehreren Choices, angezeigt entweder
 * als Buttons oder in einer JComboBox. Zurueckgeliefert wird der Index oder
 * der String der gewaehlten Choice.
 */
public class AllgChoiceRequester extends BasicRequester {

	private static final long serialVersionUID = 1;

	private static final int COMBO_BUT_HEIGHT = UIDef.getScaled(28);

	private static final int BREITE = UIDef.getScaled(400);
	private static final int HOEHE = 4 * UIDef.RAND + UIDef.LINE_HEIGHT
			+ UIDef.LINE_HEIGHT + UIDef.BUT_HEIGHT;

	/**
	 * From this many choices on, the combo box replaces buttons, unless tooltips are given or
	 * buttons are forced.
	 */
	private static final int BUTTON_COUNT_LIMIT = 8;

	private JComboBox ivComboBox = null;

	/**
	 * Stays -1 until a choice button or OKPressed sets it, which is how a cancel is told apart
	 * from a choice.
	 */
	private int ivSelInd = -1;
	private String ivSelString = null;

	public static String getStringAnswer(final Frame sender, final String meldung,
			final String[] choices) {
		AllgChoiceRequester msr = new AllgChoiceRequester(sender, meldung, choices,
				null, false, false, null);
		msr.setVisible(true);
		// In button mode this is the clicked button's text, in combo mode the selected item, and
		// null if neither path ran.
		return msr.ivSelString;
	}

	public static int getIntAnswer(final Frame sender, final String meldung,
			final String[] choices, final int[] values, final int defVal) {
		return getIntAnswer(sender, meldung, choices, values, defVal, -1);
	}

	public static int getIntAnswer(final Frame sender, final String meldung,
			final String[] choices, final int[] values, final int defVal,
			final int selectIndex) {
		AllgChoiceRequester msr = new AllgChoiceRequester(sender, meldung, choices,
				null, true, false, null);
		// The combo box always exists here because immerCombo is passed as true, so presetting an
		// index cannot hit a null field.
		if (selectIndex != -1)
			msr.ivComboBox.setSelectedIndex(selectIndex);
		msr.setVisible(true);
		// values is indexed by the chosen position, so it needs at least as many entries as
		// choices; a cancelled dialog gives defVal.
		return msr.ivSelInd == -1 ? defVal : values[msr.ivSelInd];
	}

	/**
	 * Anzeige der Auswahl als Buttons, ab BUTTON_COUNT_LIMIT Choices als
	 * ComboBox. Liefert den Index der gewaehlten Choice oder -1.
	 */
	public static int getIndexAnswer(final Frame sender, final String meldung,
			String[] choices) {
		AllgChoiceRequester msr = new AllgChoiceRequester(sender, meldung, choices,
				null, false, false, null);
		msr.setVisible(true);
		return msr.ivSelInd;
	}

	/**
	 * Wie vorher, nur kann eine ComboBox oder eine Buttonanzeige erzwungen
	 * werden. Ausserdem koennen Buttons mit "Sonderchoices" gelb eingefaerbt
	 * werden.
	 */
	public static int getIndexAnswer(final Frame sender, final String meldung,
			String[] choices, boolean immerCombo, boolean immerButtons,
			HashSet sonderChoices) {
		AllgChoiceRequester msr = new AllgChoiceRequester(sender, meldung, choices,
				null, immerCombo, immerButtons, sonderChoices);
		msr.setVisible(true);
		return msr.ivSelInd;
	}

	/**
	 * Anzeige immer als ComboBox, dazu Setzen eines Indizes, auf den die
	 * ComboBox gleich gesetzt sein soll.
	 */
	public static int getIndexAnswer(final Frame sender, final String meldung,
			String[] choices, HashSet sonderChoices, int selectIndex) {
		AllgChoiceRequester msr = new AllgChoiceRequester(sender, meldung, choices,
				null, true, false, sonderChoices);
		if (selectIndex != -1)
			msr.ivComboBox.setSelectedIndex(selectIndex);
		msr.setVisible(true);
		return msr.ivSelInd;
	}

	/**
	 * Anzeige der Auswahl als Buttons mit Tooltips.
	 */
	public static int getIndexAnswer(final Frame sender, final String meldung,
			String[] choices, String[] tooltips) {
		AllgChoiceRequester msr = new AllgChoiceRequester(sender, meldung, choices,
				tooltips, false, false, null);
		msr.setVisible(true);
		return msr.ivSelInd;
	}

	/**
	 * Auswahl aus den Elementen des Vektors (per toString angezeigt).
	 */
	public static int getIndexAnswer(final Frame sender, final String meldung,
			Vector choices) {
		return getIndexAnswer(sender, meldung, choices, false);
	}

	public static int getIndexAnswer(final Frame sender, final String meldung,
			Vector choices, boolean immerCombo) {
		// Choices are shown by their toString text, and the returned index is the element's
		// position in the vector.
		String[] choiceStrings = new String[choices.size()];
		for (int i = 0; i < choices.size(); i++)
			choiceStrings[i] = choices.elementAt(i).toString();
		AllgChoiceRequester msr = new AllgChoiceRequester(sender, meldung,
				choiceStrings, null, immerCombo, false, null);
		msr.setVisible(true);
		int res = msr.ivSelInd;
		choiceStrings = null;
		return res;
	}

	/**
	 * Zeigt die Choices als Buttons oder in einer JComboBox an.
	 */
	private AllgChoiceRequester(final Frame sender, final String meldung,
			String[] choices, String[] buttonToolTips, boolean immerCombo,
			boolean immerButtons, HashSet sonderChoices) {
		super(sender, BREITE, HOEHE);
		// For example, 8 choices without tooltips get the combo box, while 8 with tooltips or 3
		// without get buttons, and immerButtons forces buttons whatever the count.
		if (!immerButtons
				&& (immerCombo || ((choices.length >= BUTTON_COUNT_LIMIT) && buttonToolTips == null))) {
			/* Anzeige mit ComboBox */
			ivComboBox = new JComboBox(choices);
			// Preselecting the first entry means pressing OK without touching the box returns
			// index 0, not -1.
			ivComboBox.setSelectedIndex(0);
			addPermanentLabel(meldung, UIDef.RAND, UIDef.RAND, UIDef
					.getScaled(14));
			int y = UIDef.LINE_HEIGHT + UIDef.RAND;
			int w = BREITE - 2 * UIDef.RAND;
			addAndApplyBounds(ivComboBox, UIDef.RAND, y, w, UIDef.LINE_HEIGHT);
			addReturnEqualsOKKeyListener(ivComboBox);

			y += UIDef.LINE_HEIGHT + UIDef.RAND;
			int rbw = (w - UIDef.RAND) / 2;
			int lbw = w - UIDef.RAND - rbw;
			applyBounds(ivOkButton, UIDef.RAND, y, lbw, UIDef.BUT_HEIGHT);
			applyBounds(ivNoButton, UIDef.RAND * 2 + lbw, y, rbw,
					UIDef.BUT_HEIGHT);
		} else {
			/* Anzeige mit Buttons */
			Vector buts = new Vector(choices.length);
			// The width starts at the full inner width, so buttons are never narrower than the
			// content area and only grow for wider text.
			int maxWidth = BREITE - 2 * UIDef.RAND;
			for (int i = 0; i < choices.length; i++) {
				MGButton but = new MGButton(choices[i]);
				if (sonderChoices != null && sonderChoices.contains(choices[i]))
					but.setImageKey("yellowButton");
				but.setFont(FontManager.getFont("SSB18"));
				// The index is carried as the action command and parsed back in the listener,
				// which is how each listener knows which choice was hit.
				but.setActionCommand(Integer.toString(i));
				if (buttonToolTips != null && buttonToolTips.length > i)
					but.setToolTipText(buttonToolTips[i]);
				but.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						ivSelInd = Integer.parseInt(e.getActionCommand());
						ivSelString = ((MGButton) e.getSource()).getText();
						// Clicking a choice confirms the dialog at once; in this mode no OK button
						// is laid out, only ivNoButton below the choices.
						OKPressed();
					}
				});
				buts.add(but);
				FontMetrics fm = but.getFontMetrics(FontManager
						.getFont("SSB18"));
				int w = fm.stringWidth(choices[i]
						+ UIDef.getScaled(20));
				if (w > maxWidth)
					maxWidth = w;
			}
			int mbreite = maxWidth + 2 * UIDef.RAND;
			int x = UIDef.RAND;
			int y = UIDef.RAND;
			addPermanentLabel(meldung, x, y, UIDef.getScaled(14));
			y += UIDef.LINE_HEIGHT + UIDef.RAND;
			Iterator iter = buts.iterator();
			while (iter.hasNext()) {
				MGButton but = (MGButton) iter.next();
				addAndApplyBounds(but, x, y, maxWidth,
						COMBO_BUT_HEIGHT);
				y += COMBO_BUT_HEIGHT + UIDef.INNER_RAND;
			}
			// Replaces the inner gap after the last button with a full margin before the cancel
			// button.
			y += UIDef.RAND - UIDef.INNER_RAND;
			applyBounds(ivNoButton, x, y, maxWidth, UIDef.BUT_HEIGHT);
			y += UIDef.RAND + UIDef.BUT_HEIGHT;
			// The height grows with the button count: with three choices, y ends at 4 RAND +
			// LINE_HEIGHT + 3 COMBO_BUT_HEIGHT + 2 INNER_RAND + BUT_HEIGHT, and the width is the
			// widest button plus both margins.
			setInnerSize(mbreite, y);
		}
	}

	public void OKPressed() {
		if (ivComboBox != null) {
			// Runs only in combo mode; in button mode the listener has already filled both fields
			// before calling here, and overwriting them would lose the choice.
			ivSelInd = ivComboBox.getSelectedIndex();
			ivSelString = (String) ivComboBox.getSelectedItem();
		}
		super.OKPressed();
	}

}
