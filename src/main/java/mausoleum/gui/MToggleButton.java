/*
 * Button that stays down between clicks: a mouse press moves it from up to down and notifies
 * listeners, and a second press releases it and notifies them again, unless ivReactsInPressedState
 * is false. Events fire on press, and the release, enter and exit handlers from MGButton are
 * replaced by empty ones, so hovering or releasing never changes the state. Painting, listener
 * registration and the use of the label as command come from MGButton, whose constructor registers
 * the button as its own mouse listener.
 */
package mausoleum.gui;

import de.mellerel.netobjects.util.Log;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MToggleButton extends MGButton implements MouseListener {

	private static final long serialVersionUID = 7076388616528528717L;

	/**
	 * States for adjustToState: bit 1 means enabled and bit 2 means pressed, so 3 is a pressed,
	 * enabled button; 2, pressed but disabled, has no name here.
	 */
	public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    public static final int PRESSED_ENABLED = 3;

    /**
     * When false, a press on a button that is already down does nothing: it is not released and no
     * event is sent.
     */
    public boolean ivReactsInPressedState = true;

    public MToggleButton(final String aLabel) {
        super(aLabel);
    }

    /**
     * Listener and font are applied after the one-argument constructor has already set SSB12; a
     * null command makes events carry the label.
     */
    public MToggleButton(final String  aLabel, final String actionCommand, final ActionListener  aActionListener, final Font aFont) {
        this(aLabel);
        addActionListener(aActionListener);
        setActionCommand(actionCommand);
        setFont(aFont);
    }

    /**
     * Changes only the flag, with no repaint and no event, so the new look appears at the next
     * repaint.
     */
    @Override
	public void setPressed(final boolean e) {
        if (ivIsPressed != e) {
            ivIsPressed = e;
        }
    }

    @Override
	public boolean isPressed() {
        return ivIsPressed;
    }

    /**
     * Example: adjustToState(ENABLED) on a pressed, enabled button clears bit 2, so the button is
     * released, while bit 1 keeps it enabled; one repaint follows because something changed.
     */
    public void adjustToState(final int aState) {
        boolean changed = false;

        // bit 2 of the state means pressed;
        // adjust ivIsPressed accordingly
        if ((aState & 2) != 0) {
            if (!ivIsPressed) {
                changed = true;
                ivIsPressed = true;
            }
        } else {
            if (ivIsPressed) {
                changed = true;
                ivIsPressed = false;
            }
        }

        // do the same for ivIsEnabled with bit 1
        if ((aState & 1) != 0) {
            if (!ivIsEnabled) {
                changed = true;
                ivIsEnabled = true;
            }
        } else {
            if (ivIsEnabled) {
                changed = true;
                ivIsEnabled = false;
            }
        }

        if (changed) {
            repaint();
        }
    }

    public void mouseClicked(final MouseEvent e) {
    }

    public void mouseEntered(final MouseEvent e) {
    }

    public void mouseExited(final MouseEvent e) {
    }

    /**
     * The state is flipped and repainted before the listener check, so a button without listeners
     * still toggles and only logs a warning; events carry id 0 and no modifiers.
     */
    @Override
	public void mousePressed(final MouseEvent e) {
        if (ivIsEnabled) {
            if (!ivIsPressed) {
                // not Pressed; alles wie gehabt
                ivIsPressed = true;
                repaint();

                if (ivActionListeners.isEmpty()) {
                    Log.warn("Ich heisse " + getLabel() + " und habe KEINE LIstener!!!", null, this);
                    return;
                }
                String ac = ivActionCommand;
                if (ac == null) {
					ac = getLabel();
				}
                final ActionEvent myAE = new ActionEvent(
				        this,
				        0,
				        ac);
                for (int i = 0; i < ivActionListeners.size(); i++) {
                    final ActionListener al = (ActionListener) ivActionListeners.elementAt(i);
                    al.actionPerformed(myAE);
                }
            } else {
                // is pressed
                if (ivReactsInPressedState) {
                    // pressing again releases the button
                    ivIsPressed = false;
                    repaint();

                    if (ivActionListeners.isEmpty()) {
                        Log.warn("Ich heisse " + getLabel() + " und habe KEINE LIstener!!!", null, this);
                        return;
                    }
                    String ac = ivActionCommand;
                    if (ac == null) {
						ac = getLabel();
					}
                    final ActionEvent myAE = new ActionEvent(
					        this,
					        0,
					        ac);
                    for (int i = 0; i < ivActionListeners.size(); i++) {
                        final ActionListener al = (ActionListener) ivActionListeners.elementAt(i);
                        al.actionPerformed(myAE);
                    }
                }
            }
        }
    }

    public void mouseReleased(final MouseEvent e) {
    }
}
