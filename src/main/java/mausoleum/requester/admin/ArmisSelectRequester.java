package mausoleum.requester.admin;

import de.mellerel.netobjects.objectstore.IDOSelectProxy;

import java.awt.Frame;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.requester.BasicRequester;
import mausoleum.ui.UIDef;

/**
 * A requester to ask for a date when the selected ARMIS-Report
 * should be created.
 */
public class ArmisSelectRequester extends BasicRequester {
	private static final long serialVersionUID = 1345346L;
	private static final int RAND = UIDef.RAND;
	private static final int INNER_RAND = UIDef.INNER_RAND;
	private static final int LABEL_WIDTH = UIDef.getScaled(120);
	private static final int FIELD_WIDTH = UIDef.getScaled(250);
	private static final int FIELD_X = RAND + LABEL_WIDTH + INNER_RAND;
	private static final int IBREITE = LABEL_WIDTH + INNER_RAND + FIELD_WIDTH;
	/**
	 * The two buttons share the inner width minus one gap; the right one takes the odd pixel, e.g.
	 * 251 gives 125 and 126.
	 */
	private static final int LBUT_WITDH = (IBREITE - INNER_RAND) / 2;
	private static final int RBUT_WITDH = IBREITE - INNER_RAND - LBUT_WITDH;
	private static final int BREITE = RAND + IBREITE + RAND;
	private static final int LINE_HEIGHT = UIDef.LINE_HEIGHT;
	private static final int LIST_HEIGHT = UIDef.getScaled(150);
	private static final int BUT_HEIGHT = UIDef.BUT_HEIGHT;
	/**
	 * Total height stacks the date row, the list and the button row, separated by inner gaps and
	 * framed by outer margins.
	 */
	private static final int HOEHE = RAND + LINE_HEIGHT + INNER_RAND
			+ LIST_HEIGHT + INNER_RAND + BUT_HEIGHT + RAND;

	private final JComboBox ivDateCombo;
	private final JList ivRackList;

	/**
	 * Gets the selected report details per the end users choice. !!! BLOCKING
	 * !!!
	 * 
	 * @param sender
	 *            An invoking frame.
	 * @param rackProxies
	 *            A Vector with all available 'Rack' proxies.
	 * @param dateVals
	 *            The date entries offered for selection.
	 * @param dates
	 *            The date values belonging to the entries of dateVals.
	 * @param rackServiceIDStrings
	 *            Out parameter to get a set with the IDStrings of all
	 *            selected service racks.
	 * @return the selected report time resp. -1 if canceled
	 */
	public static int getArmisReportProperties(Frame sender,
			Vector rackProxies, String[] dateVals, int[] dates, HashSet rackServiceIDStrings) {
		
		ArmisSelectRequester asr = //
		new ArmisSelectRequester(sender, rackProxies, dateVals);
		// Returns only after the requester closes, which is what lets the results below be read
		// straight afterwards.
		asr.setVisible(true);
		
		if (asr.ivWarOK) {
			
			int[] sels = asr.ivRackList.getSelectedIndices();
			if (sels == null || sels.length == 0) {
				// should never happen as long as 'ok'-button is initially
				// deactivated
				return -1;
			}
			
			for (int i = 0; i < sels.length; i++) {
				// List rows were built from the same rackProxies Vector, so a selected index maps
				// straight back to its proxy.
				IDOSelectProxy idos = (IDOSelectProxy) rackProxies
						.elementAt(sels[i]);
				// Results are added to the caller's set without clearing it first; IDs already in
				// the set stay, and duplicates collapse.
				rackServiceIDStrings.add( Long.toString(idos.ivID) );
			}
			// Combo entries and dates are parallel arrays, so the selected combo index picks the
			// matching date; dates must be at least as long as dateVals.
			return dates[asr.ivDateCombo.getSelectedIndex()];
		}		
		return -1;
	}

	/**
	 * The ArmisSelectRequester constructor.
	 * 
	 * @param owner
	 *            An invoking frame.
	 * @param rackProxies
	 *            A vector of all available and suitable 'Rack' proxies.
	 * @param dateVals
	 *            The date entries offered for selection.
	 */
	private ArmisSelectRequester(Frame owner, Vector rackProxies, String[] dateVals) {
		
		super(owner, BREITE, HOEHE, "Select report parameters");
		int y = RAND;
		
		addPermanentLabel("Date", RAND, y, LINE_HEIGHT);
		ivDateCombo = new JComboBox(dateVals);
		addAndApplyBounds(ivDateCombo, FIELD_X, y, FIELD_WIDTH,
				LINE_HEIGHT);
		y += LINE_HEIGHT + INNER_RAND;
		
		addPermanentLabel("Racks", RAND, y, LINE_HEIGHT);
		ivRackList = new JList(rackProxies);
		ivRackList
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		ivRackList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				// Acting only on the final event of a drag keeps the OK button from flickering
				// while the selection is still changing.
				if ( ! event.getValueIsAdjusting() ) {
					int[] sels = ivRackList.getSelectedIndices();
					ivOkButton.setEnabled(sels != null && sels.length != 0);
				}
			}
		});
		addAndApplyBounds(new JScrollPane(ivRackList), FIELD_X, y,
				FIELD_WIDTH, LIST_HEIGHT);
		y += LIST_HEIGHT + INNER_RAND;
		
		// OK starts disabled and only the listener enables it, so the empty-selection branch above
		// should stay unreachable.
		ivOkButton.setEnabled(false);
		applyBounds(ivOkButton, RAND, y, LBUT_WITDH, BUT_HEIGHT);
		applyBounds(ivNoButton, RAND + LBUT_WITDH + INNER_RAND, y,
				RBUT_WITDH, BUT_HEIGHT);
	}
}
