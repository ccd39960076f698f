/*
 * Shows a modal dialog where the user picks a paper size, an orientation and four margins in
 * millimetres, and turns the choice into a CPPageFormat measured in points. getPageFormat builds
 * the dialog with a frame or dialog owner and reads ivFormat as soon as the constructor returns.
 * The constructor's init lays out every component at absolute coordinates and brings the dialog
 * up, and the OK button fills ivFormat through createFormat. The static cvLastSelectedPageFormat
 * carries the last accepted format across calls and pre-fills the margins and orientation the next
 * time the dialog opens.
 */
package mausoleum.printing.util;

import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

import mausoleum.alert.Alert;
import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MGButton;
import mausoleum.gui.NULLLayoutManager;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.ui.UIDef;

public class CPPageFormatDialog extends JDialog {
	private static final long serialVersionUID = -1628146097620816181L;

	private static final int LABEL_WIDTH     = UIDef.getScaled(120);
	private static final int LABEL_WIDTH_2   = UIDef.getScaled(60);
	private static final int DOUBLEFIELD_WIDTH = UIDef.getScaled(80);
	private static final int MM_WIDTH        = UIDef.getScaled(30);
	/**
	 * Width of one margin row (short label, gap, number field, gap, mm label), so both combo boxes
	 * and any extra rows line up exactly with the margin rows.
	 */
	private static final int FIELD_WIDTH     = 2*UIDef.INNER_RAND+LABEL_WIDTH_2+DOUBLEFIELD_WIDTH+MM_WIDTH;

	/**
	 * X where the field column starts: outer margin, label column, outer margin.
	 */
	private static final int FIELD_START     = 2*UIDef.RAND+LABEL_WIDTH;

	/**
	 * Dialog width: three outer margins around the label column and the field column.
	 */
	private static final int BREITE          = 3*UIDef.RAND+LABEL_WIDTH+FIELD_WIDTH;

	/**
	 * Last format accepted through getPageFormat, shared by every dialog; it stays null until one
	 * is accepted, and a dialog closed without a result leaves it unchanged.
	 */
	private static PageFormat cvLastSelectedPageFormat = null;

	/**
	 * senderFrame takes precedence and senderDialog is used only when it is null; returns null
	 * when the dialog closes without a successful OK.
	 */
	public static CPPageFormat getPageFormat(Frame senderFrame, JDialog senderDialog, String okLabel, Vector extraLineComps) {
		CPPageFormatDialog rpfd = null;
		if(senderFrame != null)
			rpfd = new CPPageFormatDialog(senderFrame, okLabel, extraLineComps);
		else
			rpfd = new CPPageFormatDialog(senderDialog, okLabel, extraLineComps);

		// Only a successful result replaces the remembered format, which works because
		// CPPageFormat is a PageFormat subtype.
		if(rpfd.ivFormat != null)
			cvLastSelectedPageFormat = rpfd.ivFormat;

		return rpfd.ivFormat;
	}

	/**
	 * Formats a millimetre value with at most one decimal: a fraction above 0.999 rolls into the
	 * integer and one below 0.0001 is dropped, so 9.9995 gives 10 and 10.00001 gives 10.
	 */
	private static String getNormalText(double wert) {
		StringBuffer msb = new StringBuffer();
		int iwert = (int)wert;
		double rest = wert-iwert;
		if(rest > 0.999) {
			iwert++;
			rest = 0.0;
		} else if(rest < 0.0001)
			rest = 0.0;

		msb.append(iwert);
		if(rest != 0.0) {
			msb.append(".");
			// Adding 0.05 before truncating to one digit rounds the tenth: 12.36 gives
			// (0.36+0.05)*10 = 4.1, shown as 12.4, while 12.34 gives 12.3.
			rest = (rest+0.05)*10;
			msb.append( (int)rest);
		}
		return msb.toString();
	}

	/**
	 * Lists Papierformat.NAMES in order, so its selected index is also the index into NAMES in
	 * createFormat.
	 */
	private JComboBox ivPaperSizeCombo = new JComboBox(Papierformat.NAMES);
	private JComboBox ivOrientationCombo = null;

	/**
	 * Each margin field starts at 10; init overwrites the text with the remembered or default
	 * margin.
	 */
	private KomfortTextField ivLeftMarginField   = new KomfortTextField(10d);
	private KomfortTextField ivRightMarginField  = new KomfortTextField(10d);
	private KomfortTextField ivTopMarginField    = new KomfortTextField(10d);
	private KomfortTextField ivBottomMarginField = new KomfortTextField(10d);

	private CPPageFormat ivFormat = null;

	private CPPageFormatDialog(Frame sender, String okLabel, Vector extraLineComps) {
		super(sender, true);
		init(okLabel, extraLineComps);
	}

	private CPPageFormatDialog(JDialog sender, String okLabel, Vector extraLineComps) {
		super(sender, true);
		init(okLabel, extraLineComps);
	}

	private void init(String okLabel, Vector extraLineComps) {
		setTitle(Babel.get("PAGEFORMAT"));

		// This first pass only sums the heights of the fixed rows to size the layout manager; y is
		// then reset and reused to place the components.
		int y = UIDef.RAND;
		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;
		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;
		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;
		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		y += UIDef.LINE_HEIGHT;

		y += UIDef.BUT_HEIGHT+UIDef.RAND;

		setContentPane(new RequesterPane(new NULLLayoutManager(BREITE, y)));
		y = UIDef.RAND;

		// Without a remembered format all four margins default to 10 mm.
		PageFormat pf = cvLastSelectedPageFormat;

		double links = 10;
		double oben = 10;
		double rechts = 10;
		double unten = 10;

		if(pf != null) {
			// Points are turned back into millimetres. Left and top are the imageable origin;
			// right and bottom are what remains after origin plus imageable extent. For example,
			// width 600, x 30 and imageable width 540 leave 30 pt, about 10.58 mm, which is shown
			// as 10.6.
			links = pf.getPaper().getImageableX()/Papierformat.MM_IN_POINT;
			oben = pf.getPaper().getImageableY()/Papierformat.MM_IN_POINT;
			rechts = (pf.getPaper().getWidth()-pf.getPaper().getImageableWidth()-pf.getPaper().getImageableX())/Papierformat.MM_IN_POINT;
			unten = (pf.getPaper().getHeight()-pf.getPaper().getImageableHeight()-pf.getPaper().getImageableY())/Papierformat.MM_IN_POINT;
		}

		JLabel lab = new JLabel(Babel.get("PAPERSIZE"));
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(UIDef.RAND, y, LABEL_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);
		ivPaperSizeCombo.setBounds(2*UIDef.RAND+LABEL_WIDTH, y, FIELD_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(ivPaperSizeCombo);

		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		lab = new JLabel(Babel.get("ORIENTATION"));
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(UIDef.RAND, y, LABEL_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

		ivOrientationCombo = new JComboBox(CPPageFormat.getOrientations());
		// Preselects the orientation whose entry in PAGE_ORIENTATION_INTS equals the remembered
		// one; the loop has no break, so a later match wins, and with no match the combo keeps its
		// first entry.
		if(pf != null) {
			int ori = pf.getOrientation();
			for(int i=0; i<CPPageFormat.PAGE_ORIENTATION_INTS.length; i++) {
				if(CPPageFormat.PAGE_ORIENTATION_INTS[i] == ori)
					ivOrientationCombo.setSelectedIndex(i);
			}
		}

		ivOrientationCombo.setBounds(FIELD_START, y, FIELD_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(ivOrientationCombo);

		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		lab = new JLabel(Babel.get("RAND"));
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(UIDef.RAND, y, LABEL_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

		lab = new JLabel(Babel.get("OBEN"));
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

		ivTopMarginField.setText(getNormalText(oben)); 
		ivTopMarginField.setBounds(FIELD_START+UIDef.INNER_RAND+LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(ivTopMarginField);

		lab = new JLabel("mm");
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START+2*UIDef.INNER_RAND+LABEL_WIDTH_2+DOUBLEFIELD_WIDTH, y, MM_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		lab = new JLabel(Babel.get("LINKS"));
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

 		ivLeftMarginField.setText(getNormalText(links)); 
		ivLeftMarginField.setBounds(FIELD_START+UIDef.INNER_RAND+LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(ivLeftMarginField);

		lab = new JLabel("mm");
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START+2*UIDef.INNER_RAND+LABEL_WIDTH_2+DOUBLEFIELD_WIDTH, y, MM_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		lab = new JLabel(Babel.get("RECHTS"));
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

 		ivRightMarginField.setText(getNormalText(rechts)); 
		ivRightMarginField.setBounds(FIELD_START+UIDef.INNER_RAND+LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(ivRightMarginField);

		lab = new JLabel("mm");
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START+2*UIDef.INNER_RAND+LABEL_WIDTH_2+DOUBLEFIELD_WIDTH, y, MM_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		lab = new JLabel(Babel.get("UNTEN"));
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START, y, LABEL_WIDTH_2, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

 		ivBottomMarginField.setText(getNormalText(unten)); 
		ivBottomMarginField.setBounds(FIELD_START+UIDef.INNER_RAND+LABEL_WIDTH_2, y, DOUBLEFIELD_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(ivBottomMarginField);

		lab = new JLabel("mm");
		lab.setFont(FontManager.getFont("SSB11"));
		lab.setBounds(FIELD_START+2*UIDef.INNER_RAND+LABEL_WIDTH_2+DOUBLEFIELD_WIDTH, y, MM_WIDTH, UIDef.LINE_HEIGHT);
		getContentPane().add(lab);

		y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;

		// Each extra element must be a JComponent; it gets its own full-width row in the field
		// column and pushes the button down.
		if(extraLineComps != null) {
			Iterator iter = extraLineComps.iterator();
			while(iter.hasNext()) {
				JComponent comp = (JComponent)iter.next();
				comp.setBounds(FIELD_START, y, FIELD_WIDTH, UIDef.LINE_HEIGHT);
				getContentPane().add(comp);
				y += UIDef.INNER_RAND+UIDef.LINE_HEIGHT;
			}
		}
		y += UIDef.LINE_HEIGHT;

		int obw = BREITE-2*UIDef.RAND;
		// okLabel is a translation key passed through Babel; the button spans the whole width
		// inside the outer margins.
		MGButton but = new MGButton(Babel.get(okLabel));
		but.setBounds(UIDef.RAND, y, obw, UIDef.BUT_HEIGHT);
		but.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog closes only after createFormat succeeds; on any exception the
					// message is shown, ivFormat is cleared and the dialog stays open for
					// correction.
					try {
						createFormat();
						dispose();
					} catch(Exception exx) {
						Alert.showAlert(exx.getMessage(), true);
						ivFormat = null;
					}
				}
			}
		);
		but.setFont(FontManager.getFont("SSB12"));
		getContentPane().add(but);
		y += UIDef.BUT_HEIGHT +UIDef.RAND;

		// The final y includes the extra rows and the button, so this size covers everything
		// placed above.
		WindowUtils.bringUpCenteredDialog(this, BREITE, y, true);
	}

	/**
	 * Builds the result in points by multiplying each millimetre field by MM_IN_POINT, so 10 mm
	 * becomes about 28.35, with 0 passed as each field's getDouble fallback. Orientation is taken
	 * by combo index, so getOrientations and PAGE_ORIENTATION_INTS have to list their entries in
	 * the same order.
	 */
	private void createFormat() {
		ivFormat = new CPPageFormat(Papierformat.NAMES[ivPaperSizeCombo.getSelectedIndex()],
									CPPageFormat.PAGE_ORIENTATION_INTS[ivOrientationCombo.getSelectedIndex()],
									ivLeftMarginField.getDouble(0d)*Papierformat.MM_IN_POINT,
									ivTopMarginField.getDouble(0d)*Papierformat.MM_IN_POINT,
									ivRightMarginField.getDouble(0d)*Papierformat.MM_IN_POINT,
									ivBottomMarginField.getDouble(0d)*Papierformat.MM_IN_POINT
		);
	}
}
