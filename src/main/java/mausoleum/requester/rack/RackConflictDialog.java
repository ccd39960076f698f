/*
 * Asks whether to go on despite a rack conflict, showing a wrapped message, a
 * RackConflictComponent of the rack and Yes and No buttons. The constructor lays these out from
 * top to bottom, sizes the dialog to fit and shows it. ivWarOK is true only after Yes.
 */
package mausoleum.requester.rack;

import de.mellerel.netobjects.util.Babel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import mausoleum.gui.MGButton;
import mausoleum.gui.TextWrapComponent;
import mausoleum.helper.FontManager;
import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

public class RackConflictDialog extends BasicRequester
{
	private static final long serialVersionUID = 141618831L;
	
	private static final int BREITE = UIDef.getScaled(600);
	private static final int HOEHE = UIDef.getScaled(400);
	
	private static final int RAND = UIDef.getScaled(10);
	private static final int INNER_BREITE = BREITE - 2 * RAND;
	
	private static final int BUT_HEIGHT = UIDef.getScaled(35);
	
	public boolean ivWarOK = false;
	
	public RackConflictDialog(JDialog sender, int sides, int rows, int columns, boolean[] serviceOccupieds, boolean[] groupOccupies)
	{
		super(sender, BREITE, HOEHE);

		int wantedBreite = BREITE;
		int wantedInnerBreite = INNER_BREITE;
		RackConflictComponent rcf = new RackConflictComponent(sides, rows, columns, serviceOccupieds, groupOccupies);
		Dimension rcfDim = rcf.getPreferredSize();
		// A rack wider than the default width widens the dialog; the rack is then centred
		// horizontally.
		if(rcfDim.width > wantedBreite)
		{
			wantedInnerBreite = rcfDim.width;
			wantedBreite = wantedInnerBreite + 2 * RAND;
		}
		int rcfX = (wantedBreite - rcfDim.width) / 2;
			
		int y = RAND;
		
		TextWrapComponent twc = new TextWrapComponent(Babel.get( "RACK_IMPORT_CONFLICT"), FontManager.getFont( "SSB16"));
		twc.setOrientation(1112);
		// The wrap width is set before generateElements, and the height is then taken from
		// getNecessaryHeight.
		twc.setSize(wantedInnerBreite, 100);
		twc.generateElements();
		
		int h = twc.getNecessaryHeight() + 5;
		addAndApplyBounds(twc, RAND, y, wantedInnerBreite, h);
		y += h + RAND;
		addAndApplyBounds(rcf, rcfX, y, rcfDim.width, rcfDim.height);
		y += rcfDim.height + RAND;
		
		// The gap between the buttons is taken out first and any odd pixel goes to the right
		// button; inner width 581 with gap 10 gives 285 and 286.
		int lbw = (wantedInnerBreite - RAND) / 2;
		int rbw = wantedInnerBreite - RAND - lbw;
		
		
		MGButton ivOK = MGButton.getRequesterButton(Babel.get( "YES"));
		ivOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				ivWarOK = true;
				setVisible(false);
			}
		});
		addAndApplyBounds(ivOK, RAND, y, lbw, BUT_HEIGHT);

		MGButton ivNO = MGButton.getRequesterButton( Babel.get( "NO"));
		ivNO.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				setVisible(false);
			}
		});
		addAndApplyBounds(ivNO, RAND + lbw + RAND, y, rbw, BUT_HEIGHT);

		y += BUT_HEIGHT + RAND;
		// The height is the running y, so the dialog ends one margin below the buttons.
		setInnerSize(wantedBreite, y);
		
		setVisible(true);
	}
	
}
