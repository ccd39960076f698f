/*
 * Swing label that sets the SSB14 font unless a font is passed, black text, and a fixed 50 by 20
 * pixel minimum and preferred size whatever the text.
 */
package mausoleum.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

import mausoleum.helper.FontManager;

/**
 * Just a Label that uses Mausoleums default fonts and color.
 **/
public class MLabel extends JLabel {

	private static final long serialVersionUID = 4759341871463794846L;

	public MLabel(final String text) {
        super(text);
        setFont(FontManager.getFont("SSB14"));
        setForeground(Color.black);
    }

    public MLabel(final String text, final int aOrientation) {
        super(text);
        setAlignment(aOrientation);
        setFont(FontManager.getFont("SSB14"));
        setForeground(Color.black);
    }

    public MLabel(final String text, final int aOrientation, final Font font) {
        super(text);
        setAlignment(aOrientation);
        setFont(font);
        setForeground(Color.black);
    }

    /**
     * Both alignment setters pass straight to JLabel's horizontal alignment, so they take the same
     * SwingConstants values it accepts.
     */
    public void setAlignment(final int i) {
        setHorizontalAlignment(i);
    }

    public void setOrientation(final int i) {
        setAlignment(i);
    }

    @Override
	public Dimension getMinimumSize() {
        return new Dimension(50, 20);
    }

    /**
     * A new fixed size on each call; longer text or a larger font does not make the label grow.
     */
    @Override
	public Dimension getPreferredSize() {
        return new Dimension(50, 20);
    }
}
