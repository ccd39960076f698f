package mausoleum.inspector.panels;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

import mausoleum.gui.RequesterPane;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.main.DefaultManager;
import mausoleum.printing.PreviewFrame;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.ui.UIDef;

/**
 * Ein Tab mit einer Vorschau der Cage-Karten fuer die aktuellen Cages auf dem gewaehlten Etikettendrucker
 */
public class CageCardPane extends RequesterPane implements IPTabPanel
{

	private static final long serialVersionUID = 1122323L;

	/**
	 * hier kann man den Drucker auswaehlen!
	 */
	private JComboBox ivPrintersCombo = new JComboBox(LabelPrinter.getNamesWithSpace(true));

	private PreviewFrame.MausoleumPrinterPreviewPanel ivPreviewPanel = new PreviewFrame.MausoleumPrinterPreviewPanel(
			null);

	/**
	 * Keeps the latest cages so a printer change can lay them out again without a new adapt call.
	 */
	private final Vector ivActCages = new Vector();

	/**
	 * Panel zusammen bauen
	 */
	public CageCardPane()
	{
		super(null);

		setLayout(new SimpleLayoutManager()
		{

			@Override
			public void layoutContainer(Container parent)
			{
				Dimension d = parent.getSize();

				int y = 0;

				ivPrintersCombo.setBounds(0, y, d.width, UIDef.LINE_HEIGHT);

				// The preview fills the height that remains below the combo row and one INNER_RAND
				// gap; e.g. height 300, line 20, gap 5 gives 275.
				int uh = d.height - UIDef.INNER_RAND - UIDef.LINE_HEIGHT;
				y += (UIDef.LINE_HEIGHT + UIDef.INNER_RAND);

				ivPreviewPanel.setBounds(0, y, d.width, uh);
			}

		});

		ivPrintersCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				printerChanged();
			}
		});

		// Drucker, den wir zuletzt verwendet haben!
		String s = DefaultManager.getLabelPrinter();
		// The saved printer name is wrapped in spaces to match the padded combo entries; if it is
		// not in the list, the selection may not change.
		if (s != null && s.trim().length() != 0)
		{
			ivPrintersCombo.setSelectedItem(new StringBuffer(" ").append(s).append(" ")
					.toString());
		}
		else
		{
			// Selecting an item fires the action listener, so printerChanged already runs during
			// construction.
			ivPrintersCombo.setSelectedIndex(0); // immer den ersten
		}

		add(ivPrintersCombo);

		ivPreviewPanel.setFullMatch(true);
		ivPreviewPanel.setDrawFrame(true);

		add(ivPreviewPanel);
	}

	/**
	 * Drucker wurde geaendert, handle die Sache...
	 */
	private void printerChanged()
	{
		// aktualisiere das Panel, zeige den Drucker!!
		String selPri = (String) ivPrintersCombo.getSelectedItem();
		// Without trim() the padded combo text would not match a printer name. A null printer
		// still reaches the preview, which then clears its printer.
		LabelPrinter lp = LabelPrinter.get(selPri.trim(), true); // trim() wichtig...
		if (lp != null)
		{
			lp.distributeCageLabels(ivActCages);
		}
		ivPreviewPanel.setPrinter(lp);
		ivPreviewPanel.repaint();
	}

	/**
	 * -> IPTabPanel
	 */
	@Override
	public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
	{
		// The cages are copied before labels are distributed, so a later printer change uses this
		// same selection; a null idObjects throws here.
		ivActCages.clear();
		ivActCages.addAll(idObjects);
		LabelPrinter lp = (LabelPrinter) ivPreviewPanel.getPrinter();
		// soll ich Labels verteilen?
		if (lp != null)
		{
			lp.distributeCageLabels(idObjects); // verteile Labels
			ivPreviewPanel.setPrinter(lp);
		}
	}

}
