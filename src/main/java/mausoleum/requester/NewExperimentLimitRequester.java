/*
 * Shows a dialog with a lower-limit field, an upper-limit field and a unit field stacked above a
 * single OK button, and on OK turns them into limit objects and a unit string. The isInteger flag
 * chooses both the document type of the two limit fields in the constructor and the parsing path
 * in OKPressed, so the limits end up as either Integer or Double. A failed check shows an alert
 * and returns with the dialog still open; only a successful check sets ivWarOK and disposes the
 * dialog.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;

import javax.swing.JTextField;

import mausoleum.alert.Alert;
import mausoleum.gui.KomfortTextField;
import mausoleum.gui.documents.DoubleDocument;
import mausoleum.gui.documents.IntegerDocument;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

/**
 * <p>
 * This is a requester to get the limits for experiment values
 */
public class NewExperimentLimitRequester extends BasicRequester {
	private static final long serialVersionUID = 1L;

	private static final int BREITE = UIDef.getScaled(250);

	private static final int FIELD_HEIGHT = UIDef.getScaled(30);
	private static final int FIELD_WIDTH  = UIDef.getScaled(100);

	private static final int LOWERFIELD_Y = UIDef.RAND;
	private static final int UPPERFIELD_Y = LOWERFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;
	private static final int UNITFIELD_Y  = UPPERFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;

	private static final int OKBUT_Y = UNITFIELD_Y + FIELD_HEIGHT + UIDef.INNER_RAND;

	private static final int OKBUT_HEIGHT = UIDef.getScaled(40);

	private static final int OKBUT_WIDTH = BREITE - 2 * UIDef.RAND;

	private static final int OKBUT_X = UIDef.RAND;

	/**
	 * The height is the sum of the stacked rows: top margin, three field rows each followed by
	 * INNER_RAND, the button, and a bottom margin.
	 */
	private static final int HOEHE = OKBUT_Y + OKBUT_HEIGHT + UIDef.RAND;

	private KomfortTextField ivLowerField = new KomfortTextField();
	private KomfortTextField ivUpperField = new KomfortTextField();

	private JTextField ivUnitField = new JTextField();

	private boolean ivIsInteger = true;

	protected Object ivUpperLimit = null;
	protected Object ivLowerLimit = null;
	protected String ivUnit = null;

	/**
	 * Opens an integer-limit dialog on a new frame and exits the VM once setVisible returns.
	 */
	public static void main(String[] args) {
		NewExperimentLimitRequester nmr = new NewExperimentLimitRequester(
			new Frame(), true);

		nmr.setVisible(true);

		System.exit(0);
	}

	public NewExperimentLimitRequester(Frame sender, boolean isInteger) {
		super(sender, BREITE, HOEHE);
		setTitle(Babel.get("SETLIMITS"));

		ivIsInteger = isInteger;

		// The fields are created again here, so the documents set below belong to these instances,
		// and these are the ones added to the dialog.
		ivLowerField = new KomfortTextField();
		ivUpperField = new KomfortTextField();

		if(ivIsInteger) {
			ivLowerField.setDocument(new IntegerDocument(ivLowerField));
			ivUpperField.setDocument(new IntegerDocument(ivUpperField));
		} else {
			ivLowerField.setDocument(new DoubleDocument(ivLowerField));
			ivUpperField.setDocument(new DoubleDocument(ivUpperField));
		}

		ivLowerField.setFont(FontManager.getFont("SSB16"));
		addPermanentLabel(Babel.get("LOWERLIMIT"), UIDef.RAND, LOWERFIELD_Y, FIELD_HEIGHT);
		// Each field is right-aligned at x = BREITE - RAND - FIELD_WIDTH, with its label at the
		// left margin on the same row.
		addAndApplyBounds(ivLowerField,
						  BREITE - UIDef.RAND - FIELD_WIDTH, LOWERFIELD_Y,
						  FIELD_WIDTH, FIELD_HEIGHT);

		ivUpperField.setFont(FontManager.getFont("SSB16"));
		addPermanentLabel(Babel.get("UPPERLIMIT"), UIDef.RAND, UPPERFIELD_Y, FIELD_HEIGHT);
		addAndApplyBounds(ivUpperField,
						  BREITE - UIDef.RAND - FIELD_WIDTH, UPPERFIELD_Y,
						  FIELD_WIDTH, FIELD_HEIGHT);

		ivUnitField.setFont(FontManager.getFont("SSB16"));
		addPermanentLabel(Babel.get("UNIT"), UIDef.RAND, UNITFIELD_Y, FIELD_HEIGHT);
		addAndApplyBounds(ivUnitField,
						  BREITE - UIDef.RAND - FIELD_WIDTH, UNITFIELD_Y,
						  FIELD_WIDTH, FIELD_HEIGHT);

		applyBounds(ivOkButton, OKBUT_X, OKBUT_Y, OKBUT_WIDTH, OKBUT_HEIGHT);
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
	 * it validates the input and stores the limits and the unit
	 */
	public void OKPressed() {
		if(ivIsInteger) {
			// integers
			try {
				int low = Integer.parseInt(ivLowerField.getText());
				int high = Integer.parseInt(ivUpperField.getText());

				// Equal limits are rejected too: 5 and 5 gives an alert, while 3 and 7 stores
				// Integer(3) and Integer(7).
				if(low >= high) {
					Alert.showAlert("Lower limit must be lower than upper limit!",true);
					return;
				} else {
					ivLowerLimit = new Integer(low);
					ivUpperLimit = new Integer(high);
				}
			} catch(Exception e) {
				// Empty or non-numeric text makes parseInt throw, and the dialog stays open.
				Alert.showAlert("Input for lower/upper limit is incorrect!", true);
				return;
			}
		} else {
			// double
			try {
				// NaN is the fallback value, so the check below treats a field that yields no
				// number as missing.
				double low = ivLowerField.getDouble(Double.NaN);
				double high = ivUpperField.getDouble(Double.NaN);

				if(Double.isNaN(low) || Double.isNaN(high)) {
					 Alert.showAlert("Please specify Limits!", true);
					 return;
				 } else if (low >= high) {
					 Alert.showAlert("Lower limit must be lower than upper limit!", true);
					 return;
				 } else {
					 ivLowerLimit = new Double(low);
					 ivUpperLimit = new Double(high);
				 }
			} catch(Exception e) {
				Alert.showAlert("Input for lower/upper limit is incorrect!", true);
				return;
			}
		}

		// The unit is stored as typed, even when empty, and is never validated.
		ivUnit = ivUnitField.getText();
		// Reached only after both limits pass their checks.
		ivWarOK = true;
		super.dispose();
	}
}

// NewExperimentLimitRequester
