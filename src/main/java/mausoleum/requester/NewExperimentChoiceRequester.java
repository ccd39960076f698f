package mausoleum.requester;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Font;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mausoleum.alert.Alert;
import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

/**
 * <p>
 * This is a requester to get the possible values of an experiment choice.. i.e. the list of values that can be chosen for the devices
 * in this particular experiment. each value is separated by a new line
 */
public class NewExperimentChoiceRequester extends BasicRequester {
	private static final long serialVersionUID = 1L;

	private static final int BREITE = UIDef.getScaled(350);

	private static final int TEXT_WIDTH = BREITE - 2 * UIDef.RAND;

	private static String cvMeldung = Babel.get("SETPOSSIBLEVALUES");

	private static Font cvFont = FontManager.getFont("SSB14");

	/**
	 * The message height is computed once when the class loads, and FIELD_Y, OKBUT_Y and HOEHE
	 * below all derive from it.
	 */
	private static int cvMeldungsHoehe = TextWrapComponent.getNecessaryHeight(cvMeldung, TEXT_WIDTH, cvFont);

	private static final int FIELD_X = UIDef.RAND;
	private static       int FIELD_Y = cvMeldungsHoehe + 2 * UIDef.RAND;

	private static final int FIELD_HEIGHT = UIDef.getScaled(150);

	private static final int FIELD_WIDTH = BREITE - 2 * UIDef.RAND;

	private static       int OKBUT_Y = FIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;

	private static final int OKBUT_HEIGHT = UIDef.getScaled(40);

	private static final int OKBUT_WIDTH = BREITE - 2 * UIDef.RAND;

	private static final int OKBUT_X = UIDef.RAND;

	/**
	 * The dialog height stacks the message, the field, the button and their margins, so changing
	 * any of those moves everything below.
	 */
	private static       int HOEHE = OKBUT_Y + OKBUT_HEIGHT + UIDef.RAND;

	private JTextArea ivValueArea = new JTextArea();

	// if everything is ok, values are stored here
	private String[] ivValues = null;

	public static String[] getValues(final Frame sender, final String[] oldvals) {
		final NewExperimentChoiceRequester nmr = new NewExperimentChoiceRequester(sender, oldvals);

		nmr.setVisible(true);

		if (!nmr.ivWarOK) {
			return null;
		} else {
			return nmr.ivValues;
		}
	}

	private NewExperimentChoiceRequester(final Frame sender, final String[] oldvals) {
		super(sender, BREITE, HOEHE);
		setTitle(cvMeldung);

		final TextWrapComponent twc = new TextWrapComponent(cvMeldung, FontManager.getFont("SSB14"));
		twc.setOrientation(1112);
		addAndApplyBounds(twc,
					UIDef.RAND, UIDef.RAND,
					TEXT_WIDTH, cvMeldungsHoehe
		 );

		ivValueArea.setFont(FontManager.getFont("SSB16"));

		// if old values are given, fill in
		if(oldvals != null) {
			final StringBuffer msb = new StringBuffer();
			for(int i=0;i<oldvals.length;i++) {
				// Each old value goes on its own line, which is the same separator OKPressed
				// splits on, so values round-trip.
				msb.append(oldvals[i]).append("\n");
			}

			ivValueArea.setText(msb.toString());
		} else {
			ivValueArea.setText("");
		}

		addAndApplyBounds(new JScrollPane(ivValueArea),
					FIELD_X, FIELD_Y,
					FIELD_WIDTH, FIELD_HEIGHT
		 );
		applyBounds(ivOkButton,
					OKBUT_X, OKBUT_Y,
					OKBUT_WIDTH, OKBUT_HEIGHT
		 );
	}



	/**
	 * this method returns a boolean that indicates whether both
	 * ok & no should be added
	 */
	public boolean okAndNoWanted() {
		return false;
	}

	/**
	 * this method returns a boolean that indicates whether one needs
	 * the OK button only
	 */
	public boolean onlyOKWanted() {
		return true;
	}

	/**
	 * this method is called when OK is pressed!
	 * it is its task to generate ivValues in a meaningful manner
	 * (making it != null)
	 */
	public void OKPressed() {
		// This reset keeps a rejected attempt from leaving values from an earlier pass.
		ivValues = null;
		final String s = ivValueArea.getText();
		final Vector v = StringHelper.splitStringByAny(s,"\n");

		if(v.size() == 0) {
			Alert.showAlert("You have to specify at least one value!", true);
			return;
		} else {
			ivValues = new String[v.size()];
			// reduce to non empty values
			final Vector v2 = new Vector();
			for (int i = 0; i < v.size(); i++) {
				// Values are trimmed and blank lines dropped, so "a\n \nb\n" gives {"a", "b"}.
				final String vi = ((String) v.elementAt(i)).trim();
				if (vi.length() != 0) {
					v2.addElement(vi);
				}
			}

			if (v2.size() == 0) {
				 Alert.showAlert("You have to specify at least one non empty value!", true);
				 // Returning without dispose keeps the dialog open so the input can be corrected.
				 return;
			}

			ivValues = new String[v2.size()];
			for(int i=0;i<v2.size();i++) {
				ivValues[i] = (String)v2.elementAt(i);
			}

			// ivWarOK is set only after a non-empty list has been built, so getValues returns null
			// for any other close.
			ivWarOK = true;
			super.dispose();
		}
	}
}
