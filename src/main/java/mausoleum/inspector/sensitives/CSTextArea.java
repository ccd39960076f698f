/*
 * Free-text inspector field built on a Swing text area and bound to the attribute ivTag of a
 * single selected object. Loading text through setText resets the remembered baseline. Each later
 * document edit compares the text against that baseline, recolours the area and notifies the panel
 * through somethingChanged, which can then read didYouChange. The active, passive and
 * not-applicable states map to the editable and enabled flags and to background colours.
 */
package mausoleum.inspector.sensitives;

import de.mellerel.netobjects.objectstore.IDObject;

import java.awt.Color;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mausoleum.helper.FontManager;
import mausoleum.inspector.InspectorPanel;
import mausoleum.inspector.SensitiveTable;
import mausoleum.ui.UIDef;

public class CSTextArea extends JTextArea implements DocumentListener, ChangeSensitive {
	private static final long	serialVersionUID	= -2529464771475864221L;
	/**
	 * Text last loaded through setText; edits are compared against it.
	 */
	private String				ivRememberString;
	private InspectorPanel		ivPanel;
	private boolean				ivChanged			= false;
	private final String		ivTag;

	public CSTextArea(InspectorPanel ip, String tag) {
		super("");
		ivPanel = ip;
		// Registers itself with the panel during construction so the panel includes it in its
		// change checks.
		ivPanel.addChangeSensitive(this);
		getDocument().addDocumentListener(this);
		setLineWrap(true);
		setWrapStyleWord(true);
		setFont(FontManager.getFont("SSB12"));
		setMargin(new Insets(4, 4, 4, 4));
		ivTag = tag;
	}

	@Override
	public Vector getAffecteds(Vector selectedObjects) {
		return selectedObjects;
	}

	@Override
	public void adaptToVector(Vector v) {
		String s = "";
		// Only a single selected IDObject shows its text; any other selection clears the area.
		if (v != null && v.size() == 1 && (v.firstElement() instanceof IDObject)) {
			IDObject ido = (IDObject) v.firstElement();
			s = ido.getString(ivTag, "");
		}
		setText(s);
	}

	@Override
	public void setText(String text) {
		if (text == null)
			text = "";

		// The baseline is set before super.setText so that the document events it fires compare
		// equal and report no change.
		ivRememberString = text;
		ivChanged = false;
		super.setText(text);
		// Puts the caret back at the start of the new text.
		setCaretPosition(0);
	}

	@Override
	public void setForeground(Color fg) {
		// Disabled text uses the same colour, so passive areas keep the normal text colour.
		setDisabledTextColor(fg);
		super.setForeground(fg);
	}

	public void textValueChanged() {
		// Edits while the area is disabled are ignored, so loading text into a passive area leaves
		// colours and the change flag alone.
		if (!isEnabled())
			return;
		// Without a baseline, any non-empty text counts as a change.
		if (ivRememberString == null)
		{
			if (getText().length() != 0) {
				changed(true);
			} else {
				changed(false);
			}
		} else if (ivRememberString.equals(getText())) {
			changed(false);
		} else {
			changed(true);
		}
	}

	private void changed(boolean val) {
		if (val) {
			ivChanged = true;
			setBackground(UIDef.CHANGED_BACKGROUND);
			setForeground(UIDef.CHANGED_FOREGROUND);
		} else {
			ivChanged = false;
			setBackground(SensitiveTable.ENABLED_COLOR);
			setForeground(Color.black);
		}
		// The panel is notified on every call, even when the flag stays the same.
		ivPanel.somethingChanged();
	}

	@Override
	public boolean didYouChange() {
		return ivChanged;
	}

	@Override
	public void setState(boolean active) {
		if (active)
			setToActive();
		else
			setToPassive();
	}

	@Override
	public void setToActive() {
		setEditable(true);
		setEnabled(true);
		setForeground(Color.black);
		setBackground(SensitiveTable.ENABLED_COLOR);
		setOpaque(true);
		repaint();
	}

	@Override
	public void setToPassive() {
		setEditable(false);
		setEnabled(false);
		setForeground(Color.black);
		setBackground(Color.white);
		setOpaque(true);
		ivChanged = false;
	}

	@Override
	public void setToNonApplicable() {
		ivRememberString = null;
		setText("");
		setEditable(false);
		setEnabled(false);
		setForeground(Color.black);
		setBackground(SensitiveTable.NA_COLOR);
		setOpaque(true);
		ivChanged = false;
	}

	@Override
	public String getPrefixText() {
		return null;
	}

	@Override
	public String getValueText() {
		return getText();
	}

	@Override
	public boolean isActive() {
		return isEnabled();
	}

	@Override
	public boolean isPassive() {
		if (isEnabled())
			return false;
		return true;
	}

	@Override
	public boolean isNonApplicable() {
		if (!isEnabled() && ivRememberString == null)
			return true;
		return false;
	}

	@Override
	public int getStatus() {
		// Always 0, never one of the -1, -2 or -3 statuses the other fields use.
		return 0;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// All three document callbacks run the same comparison against the baseline.
		textValueChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		textValueChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		textValueChanged();
	}

}
