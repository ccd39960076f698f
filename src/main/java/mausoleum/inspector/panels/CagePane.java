/*
 * Shows, in one table, the cages that currently hold the living, visible mice passed to adapt, and
 * offers a button that reopens those cages in a separate cage table window. The constructor fixes
 * the table model, adapt only replaces the rows and enables the button when at least one cage is
 * listed, and the button reads the rows back from the model at click time.
 */
package mausoleum.inspector.panels;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.inspector.DormantPanel;
import mausoleum.mouse.Mouse;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.models.MTCage;
import mausoleum.tables.models.MTCageMikro;
import mausoleum.ui.UIDef;

/**
 * Ein Tab fuer die Cages der lebenden, sichtbaren Maeuse
 */
public class CagePane extends RequesterPane implements IPTabPanel
{

	private static final long serialVersionUID = 1234L;

	
	/**
	 * zeigt die Cages der Tabelle in einer eigenen Cage-Tabelle an
	 */
	private MGButton ivConvertCageTableButton = null;
	/**
	 * Cage-Tabelle
	 */
	private MausoleumTable ivCageTable = null;
	
	/**
	 * Titel der Cage-Tabelle beim Konvertieren
	 */
	protected String ivConvCageTableTitle = null;

	/**
	 * Cage-Tabelle zusammen bauen
	 */
	public CagePane(String convCageTableTitle, MTCage cageTableModel)
	{
		super(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND), "inspectorBack");
		setOpaque(false);

		if (cageTableModel == null) cageTableModel = new MTCageMikro();
		ivCageTable = new MausoleumTable(cageTableModel, true);
		
		ivConvCageTableTitle = convCageTableTitle;
		
		add(BorderLayout.CENTER, ivCageTable);

		
		ivConvertCageTableButton = new MGButton(Babel.get("CONVTOCAGEDISPLAY"));
		ivConvertCageTableButton.setFont(FontManager.getFont("SSB12"));
		ivConvertCageTableButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				DormantPanel.actionDone();
				// A new MTCage is built from the rows shown at click time, so the opened window
				// reflects the latest adapt call.
				TableFrameCage.showCageTable(
						new MTCage(ivCageTable.ivModel.ivObjects),
						ivConvCageTableTitle,
						Babel.get("CAGE_COLLECTION"));
			}
		});
		add(BorderLayout.SOUTH, ivConvertCageTableButton);
	}

	/**
	 * 
	 * -> IPTabPanel
	 */
	public void adapt(Vector idObjects, Vector mice, Vector changeSensitives)
	{
		// Only the mice vector is read; idObjects and changeSensitives are ignored.
		Vector cages = new Vector();

		// ggf. Cages zu Maeusen holen...
		if (mice != null)
		{
			// The set drops duplicates, so two mice in the same cage give one row; its iteration
			// order is undefined, so the row order can differ between calls.
			HashSet hs = new HashSet();
			for (Iterator iter = mice.iterator(); iter.hasNext();)
			{
				Mouse mouse = (Mouse) iter.next();
				if (mouse.isAliveAndVisible()) 
				{
					Cage c = mouse.getActCage();
					if (c != null)
					{
						hs.add(c);
					}	
				}
			}
			cages.addAll(hs);
		}
		ivCageTable.ivModel.setTable(cages);

		// With no mice, or none alive and visible with a current cage, the table is emptied and
		// the button disabled.
		ivConvertCageTableButton.setEnabled(!cages.isEmpty());
	}

}
