package mausoleum.requester;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

import mausoleum.ui.UIDef;

/**
 * Wraps a caller's panel in a dialog sized from the panel's preferred size, with the text as the
 * window title and OK and cancel buttons sharing the panel's width beneath it; both constructors
 * compute the same outer size and then run init.
 */
public class AllgRequester extends BasicRequester {

	private static final long serialVersionUID = 146835135;

	public AllgRequester(final Frame sender, final String meldung, final JPanel panel) {
		super(sender, 2 * UIDef.RAND + panel.getPreferredSize().width, 2
				* UIDef.RAND + UIDef.INNER_RAND
				+ panel.getPreferredSize().height + UIDef.BUT_HEIGHT);
		init(meldung, panel);
	}

	public AllgRequester(final JDialog sender, final String meldung, final JPanel panel) {
		// Like the Frame variant, this height leaves room for BUT_HEIGHT, since init
		// places the buttons below the panel.
		super(sender, 2 * UIDef.RAND + panel.getPreferredSize().width, 2
				* UIDef.RAND + UIDef.INNER_RAND
				+ panel.getPreferredSize().height + UIDef.BUT_HEIGHT);
		init(meldung, panel);
	}
	
	private void init(String meldung, JPanel panel) {
		setTitle(meldung);
		Dimension d = panel.getPreferredSize();
		addAndApplyBounds(panel, UIDef.RAND, UIDef.RAND, d.width, d.height);
		int y = UIDef.RAND + d.height + UIDef.INNER_RAND;
		// The buttons split the panel width minus one inner gap, with the odd pixel going to the
		// left one: a width of 301 with an INNER_RAND of 10 gives rbw 145 and lbw 146.
		int rbw = (d.width - UIDef.INNER_RAND) / 2;
		int lbw = d.width - UIDef.INNER_RAND - rbw;
		applyBounds(ivOkButton, UIDef.RAND, y, lbw, UIDef.BUT_HEIGHT);
		applyBounds(ivNoButton, UIDef.RAND + lbw + UIDef.INNER_RAND, y, rbw,
				UIDef.BUT_HEIGHT);		
	}

}
