package mausoleum.requester;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

/**
 * <p>
 * This is a requester that allows input any texts that is
 * longer than one line.
 * it can be called with or without specifying some text, that is
 * shown in the field from the beginning.
 */
public class MoreTextRequester extends BasicRequester {
	private static final long serialVersionUID = 1L;

	private static final int RAND = UIDef.getScaled(10);

	private static final int DEFAULT_BREITE = UIDef.getScaled(600);

	private static final int DEFAULT_HOEHE = UIDef.getScaled(300);

	private static final int KNOPF_HOEHE = UIDef.getScaled(30);

	private static final int LABEL_HOEHE = UIDef.getScaled(20);

	JTextArea ivTextArea = new JTextArea("", 5, 40);

	/**
	 * Fragt nach einem Text.
	 *
	 * @param sender   Frame, von dem aus der Requester aufgerufen wird.
	 * @param meldung  Fragestellung, wird oberhalb des Eingabefeldes angezeigt.
	 * @return the entered text or null if canceled
	 */
	public static String getText(final Frame sender, final String meldung) {
		return getText(sender, meldung, DEFAULT_BREITE, DEFAULT_HOEHE, null, false, null, true);
	}

	/**
	 * Fragt nach einem Text.
	 *
	 * @param sender   Frame, von dem aus der Requester aufgerufen wird.
	 * @param meldung  Fragestellung, wird oberhalb des Eingabefeldes angezeigt.
	 * @param eingabeZwang - if true, one has to  enter something
	 * @return the entered text or null if canceled
	 */
	public static String getText(final Frame sender, final String meldung, final boolean eingabeZwang) {
		return getText(sender, meldung, DEFAULT_BREITE, DEFAULT_HOEHE, null, eingabeZwang, null, true);
	}

	/**
	 * Fragt nach einem Text.
	 *
	 * @param eingabeZwang - if true, one has to  enter something
	 * @param textSoFar - text that is initially in the textfield (may be null)
	 * @param sender   Frame, von dem aus der Requester aufgerufen wird.
	 * @param meldung  Fragestellung, wird oberhalb des Eingabefeldes angezeigt.
	 * @param retEqualsOK sets the return == OK or does ret fall into the TextArea
	 * @return the entered text or null if canceled
	 */
	public static String getText(final Frame sender, final String meldung, final int breite, final int hoehe, final Font  font, final boolean eingabeZwang, final String textSoFar, final boolean retEqualsOK) {
		final MoreTextRequester mmr = new MoreTextRequester(sender, meldung, breite, hoehe,  font, eingabeZwang, textSoFar, retEqualsOK);

		// Cancel or close gives null, never the partly typed text.
		if (mmr.ivWarOK) {
			return mmr.ivTextArea.getText();
		} else {
			return null;
		}
	}

	/**
	 *
	 * @param eingabeZwang - if true, one has to  enter something
	 * @param textSoFar - text that is initially in the textfield (may be null)
	 * @param sender Frame, von dem aus der Requester aufgerufen wird.
	 * @param labelText Eingabehinweis, wird oberhalb des Eingabefeldes angezeigt.
	 * @param retEqualsOK sets the return == OK or does ret fall into the TextArea
	 */
	private MoreTextRequester(
		final Frame sender,
		final String labelText,
		final int breite,
		final int hoehe,
		final Font  font,
		final boolean eingabeZwang,
		final String textSoFar,
		final boolean retEqualsOK
		) {
		super (sender, breite, hoehe);
		// The width left after three margins is split between the two buttons, and rbr takes the
		// remainder so odd widths still fill exactly: breite 600 with RAND 10 gives lbr 285 and
		// rbr 285, while 601 gives 285 and 286.
		final int lbr = (breite - 3 * RAND) / 2; // linker Button
		final int rbr = breite - 3 * RAND - lbr; // rechter Button

		if (font != null) {
			ivTextArea.setFont(font);
		}

		if (textSoFar != null) {
			ivTextArea.setText(textSoFar);
			// Without this the caret would sit after the preset text, so long text would open
			// scrolled to its end.
			ivTextArea.setCaretPosition(0);
		}

		if (retEqualsOK) {
			addReturnEqualsOKKeyListener(ivTextArea);
		}

		applyBounds(ivOkButton, RAND, hoehe - KNOPF_HOEHE - RAND, lbr, KNOPF_HOEHE);
		applyBounds(ivNoButton, 2 * RAND + lbr, hoehe - KNOPF_HOEHE - RAND, rbr, KNOPF_HOEHE);
		// The area's height leaves room for the label, the buttons and four margins: top, below
		// the label, above the buttons and bottom.
		addAndApplyBounds(new JScrollPane(ivTextArea),
							  RAND, LABEL_HOEHE + 2 * RAND,
							  breite - 2 * RAND,
							  hoehe - LABEL_HOEHE - KNOPF_HOEHE - 4 * RAND);

		addPermanentLabel(labelText, RAND, RAND, UIDef.getScaled(14));
		ivTextArea.setLineWrap(true);
		ivTextArea.setWrapStyleWord(true);
		ivTextArea.setFont(FontManager.getFont("SSB12"));

		final int im = UIDef.getScaled(4);
		ivTextArea.setMargin(new Insets(im,im,im,im));

		addWindowListener( new WindowAdapter() {
			public void windowOpened(final WindowEvent e) {
				// Focus is requested once the window is open, because the text area can't take
				// focus before it is displayed.
				ivTextArea.requestFocus();
			}
		});

		if (eingabeZwang) {
			ivTextArea.addCaretListener( new CaretListener() {
				public void caretUpdate(final CaretEvent event) {
					checkOKBut();
				}
			});

			// This first check disables OK at once when the preset text is null, empty or blank,
			// before any caret movement.
			checkOKBut();
		}

		// getText reads the result as soon as the constructor returns, so showing the dialog has
		// to stay the last step here.
		setVisible(true);
	}



	private void checkOKBut() {
		// Trimming makes text of only spaces or line breaks count as empty, so OK stays disabled
		// for it.
		ivOkButton.setEnabled(ivTextArea.getText().trim().length() != 0);
	}
}
