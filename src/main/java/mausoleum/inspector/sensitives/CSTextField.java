package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import mausoleum.alert.Alert;
import mausoleum.gui.KomfortTextField;
import mausoleum.helper.FontManager;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.InspectorPanel;
import mausoleum.requester.TextRequester;
import mausoleum.ui.MausoleumTextFieldUI;

/**
 * Ein beruehrungssensitives TextField. Es sind die Methoden zum Einstellen des
 * aktuellen Status enthalten, welche Gelb und Rot ( Hintergrund ) sowie
 * Schwarz und Weiss ( Font ) setzen.
 */
public abstract class CSTextField extends KomfortTextField implements
		ChangeSensitive, ActionListener {

	private static final long serialVersionUID = -712506416396119322L;
	// saves the last value read from DB
	private String ivRememberString;
	// The panel it runs in.
	private InspectorPanel ivPanel = null;

	// State, if the value changed compared to DB
	public boolean ivChanged = false;
	// The (TAG)most of the time the Setcommand for the requester.
	public String ivSetCommand = "ENTERVALUE";
	// The prefix written at the left
	private final String ivPrefix;
	// The state of the format
	protected int ivAState = ChangeSensitive.ASTATE_NOT_APPLIC;
	protected int ivStatus = ChangeSensitive.ST_UNSET;
	private MausoleumTextFieldUI ivUI;

	private boolean ivActive = true;

	/**
	 * If set true an empty value may be set
	 */
	public boolean ivEmptyAllowed = true;

	/**
	 * Registers itself with the panel before any other setup, so the panel must not be null; a
	 * null panel fails here with a NullPointerException.
	 */
	public CSTextField(final InspectorPanel ip, final String prefix) {

		ivPanel = ip;
		ivPanel.addChangeSensitive(this);
		ivPrefix = prefix;
		// Every caret move re-checks the text against the remembered value, so the red/yellow
		// state follows each keystroke.
		addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent e) {
				textValueChanged();
			}
		});
		setForeground(Color.black);
		setFont(FontManager.getFont("SSB12"));
		setMargin(new Insets(0, 4, 0, 4));

		// The image keys are only used when the look and feel installed a MausoleumTextFieldUI;
		// otherwise changed() falls back to plain background colours.
		if (getUI() instanceof MausoleumTextFieldUI) {
			ivUI = (MausoleumTextFieldUI) getUI();
			ivUI.setImageKey("inspectorBack");
		}
		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				setIfChanged();
			}

		});
	}

	/**
	 * Ueberschrieben, damit im deaktivierten Zustand ein schwarzer Rand
	 * gezeichnet wird
	 */
	@Override
	protected void paintBorder(final Graphics g) {

		if (!isEnabled()) {
			final Dimension d = getSize();
			g.setColor(Color.black);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		} else {
			super.paintBorder(g);
		}
	}

	/**
	 * Ueberschrieben, damit die aktuelle duch eine unveraenderte Zeichenkette
	 * hier nicht wieder eine Veraenderung ausloest
	 */
	@Override
	public void setText(final String text) {

		// While ivActive is false (during actionPerformed) the new text is not taken as the
		// remembered value, so it still counts as a change against the stored value.
		if (ivActive) {
			ivRememberString = text;
			ivChanged = false;
			setEditable(true);
		}
		super.setText(text);
	}

	/**
	 * Setzt das Changed-Flag und der Hintergrund wird Rot, wenn der alte Wert
	 * un der text ungleich sind.
	 * 
	 * Diese Methode wird jedes mal vom CaretListener aufgerufen.
	 */
	private void textValueChanged() {

		// Disabled fields and programmatic setText calls never mark the field as changed.
		if (this.isEnabled() && ivActive) {
			// With no remembered value (non applicable), any non-empty text counts as a change.
			if (ivRememberString == null) {
				changed(getText().length() != 0);
			} else {
				changed(!ivRememberString.equals(getText()));
			}
		}
	}

	private void setIfChanged() {

		// Enter only triggers a store when something changed and the current inspector panel
		// allows setting.
		if (ivChanged && ivPanel != null
				&& Inspector.cvActPanel != null
				&& Inspector.cvActPanel.isSetAllowed()) {
			Inspector.cvActPanel.doTheSet();
		}
	}

	/**
	 * Setzt bei einer Veraenderung den Hintergrund auf rot und das
	 * Changed-Flag. Sonst wird der Hintergrund gelb gesetzt und das
	 * Changed-Flag geloescht.
	 * 
	 * Der Font wird bei change weiss, bei nicht change schwarz.
	 * 
	 * @param val
	 *            true wenn Veraendert wurde.
	 */
	private void changed(final boolean val) {

		if (val) {
			ivChanged = true;
			if (ivUI != null) {
				ivUI.setImageKey("redButton");
			} else {
				this.setBackground(Color.red);
			}
			this.setForeground(Color.white);
		} else {
			ivChanged = false;
			if (ivUI != null) {
				ivUI.setImageKey("yellowButton");
			} else {
				this.setBackground(Color.yellow);
			}
			this.setForeground(Color.black);
		}
		// The panel is told on both branches, so resetting to unchanged also updates it.
		ivPanel.somethingChanged();
	}

	@Override
	public boolean didYouChange() {
		return ivChanged;
	}
	
	@Override
	public void setState(boolean active) {
		if (active) {
			setToActive();
		} else {
			setToPassive();
		}
	}

	@Override
	public void setToActive() {

		setOpaque(true);
		setForeground(Color.black);
		setEditable(true);
		setEnabled(true);
		changed(false);
		ivAState = ChangeSensitive.ASTATE_ACTIVE;
	}

	@Override
	public void setToPassive() {

		setOpaque(false);
		setForeground(Color.black);
		setEditable(false);
		setEnabled(false);
		// Clears the flag directly instead of calling changed(false), so the panel is not notified
		// and the colours are not reset here.
		ivChanged = false;
		ivAState = ChangeSensitive.ASTATE_PASSIVE;
	}

	@Override
	public void setToNonApplicable() {

		setForeground(Color.black);
		// Cleared before setText, but setText stores "" again while ivActive is true, so the
		// remembered value ends up empty.
		ivRememberString = null;
		setText("");
		setToPassive();
		ivAState = ChangeSensitive.ASTATE_NOT_APPLIC;
	}

	@Override
	public boolean isActive() {

		if (ivAState == ChangeSensitive.ASTATE_ACTIVE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isNonApplicable() {

		if (ivAState == ChangeSensitive.ASTATE_NOT_APPLIC) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getStatus() {
		return ivStatus;
	}

	@Override
	public void setForeground(final Color fg) {

		// Keeps the disabled text colour in step, so passive fields show the same colour as active
		// ones.
		setDisabledTextColor(fg);
		super.setForeground(fg);
	}

	@Override
	public String getPrefixText() {
		return ivPrefix;
	}

	@Override
	public String getValueText() {
		return getText();
	}

	/**
	 * Falls das Feld aktiv ist, wird der Requester geoeffnet und nach einem
	 * ENTERVALUE gefragt.
	 */
	@Override
	public void actionPerformed(final ActionEvent arg0) {

		if (isEnabled()) {// Nur bei
							// editierbaren
							// Feldern!!
			String text = TextRequester.displayTextRequester(
					Inspector.getInspector(), Babel.get(ivSetCommand), getText(), ivEmptyAllowed);
			if (text != null) {
				text = text.trim();
				// Input is trimmed first, so blanks only count as empty; empty input is rejected
				// unless ivEmptyAllowed.
				if (text.length() > 0 || ivEmptyAllowed) {
					/* So werden die TextChange listener nicht beachtet */
					ivActive = false;
					setText(text);
					ivActive = true;
					// Must come after ivActive is restored, otherwise textValueChanged ignores the
					// call.
					textValueChanged();
					setIfChanged();
				} else {
					Alert.showAlert(Babel.get("EMPTY_NOT_ALLOWED"), true);
				}
			}
		}
	}
}
