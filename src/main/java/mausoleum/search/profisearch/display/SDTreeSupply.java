/*
 * Supplies the renderer for search tree nodes, along with a row height and shared borders. The
 * renderer reuses one static panel and two static labels for every cell: on first use it sets
 * their fonts, borders and colors. On each call it empties the panel and adds an optional NOT
 * label and a value label showing AND/OR for groupers or the searcher's list string. Because every
 * row gets the same component back, its content holds only until the next render call.
 */
package mausoleum.search.profisearch.display;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.TreeCellRenderer;

import mausoleum.helper.FontManager;
import mausoleum.search.profisearch.basic.SDGrouper;
import mausoleum.search.profisearch.basic.SDNode;
import mausoleum.search.profisearch.basic.SDSearcher;
import mausoleum.ui.UIDef;

/**
 * Stellt Hilfsmittel für die Darstellung eines SDTree bzw. dessen Items
 * bereit
 */
public abstract class SDTreeSupply
{
	public static final int TREE_ROW_HEIGHT = UIDef.getScaled(25);

	private static final Border RAHMEN = new CompoundBorder(new LineBorder(Color.black), new EmptyBorder(UIDef
			.getScaled(3), UIDef.getScaled(3), UIDef.getScaled(3), UIDef.getScaled(3)));

	/**
	 * Has no right edge, so the NOT label and the fully bordered value label read as one box.
	 */
	private static final Border RAHMEN_RECHTS_OFFEN = new CompoundBorder( new MatteBorder(1, 1, 1, 0, Color.black), new EmptyBorder(UIDef
			.getScaled(3), UIDef.getScaled(3), UIDef.getScaled(3), UIDef.getScaled(3)));

	private static final JLabel NOT_LABEL = new JLabel(Babel.get("SD_NOT"));
	private static final JLabel VALUE_LABEL = new JLabel();
	private static final JPanel DISPLAYPANEL = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));

	/**
	 * Set only inside the renderer, so styling happens on the first render call rather than during
	 * class loading.
	 */
	private static boolean cvInitialized = false;

	/**
	 * Der TreeCellRenderer für die Knoten eines Suchbaums: Anzeige des Textes
	 * je nach Knoten-Typ, selected-Darstellung und ein farbig hinterlegtes
	 * NOT-Label bei negierten Knoten.
	 */
	public static final TreeCellRenderer RENDERER = new TreeCellRenderer()
	{

		public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pSelected, boolean pExpanded,
				boolean pLeaf, int pRow, boolean pHasFocus)
		{
			if (!cvInitialized)
			{
				DISPLAYPANEL.setOpaque(false);

				NOT_LABEL.setFont(FontManager.getFont("SSB11"));
				NOT_LABEL.setBorder(RAHMEN_RECHTS_OFFEN);
				NOT_LABEL.setBackground(UIDef.ALARM_COLOR);
				NOT_LABEL.setForeground(Color.white);
				NOT_LABEL.setOpaque(true);

				VALUE_LABEL.setFont(FontManager.getFont("SSB11"));
				VALUE_LABEL.setBorder(RAHMEN);
				VALUE_LABEL.setForeground(Color.black);

				cvInitialized = true;
			}

			// The shared panel still holds the previous cell's labels, so it is cleared first. A
			// value that is not an SDNode yields an empty panel.
			DISPLAYPANEL.removeAll();

			if (pValue instanceof SDNode)
			{
				SDNode sds = (SDNode) pValue;

				if (sds.ivNOT)
					DISPLAYPANEL.add(NOT_LABEL);
				// TYP_AND shows AND; any other value shows OR.
				if (sds instanceof SDGrouper)
					VALUE_LABEL.setText(((SDGrouper) sds).ivType == SDGrouper.TYP_AND ? Babel.get("SD_AND") : Babel
							.get("SD_OR"));
				else if (sds instanceof SDSearcher)
					VALUE_LABEL.setText(((SDSearcher) sds).getListString());
				// The selection highlight shows only while the tree is enabled. Otherwise the
				// label is transparent over the non-opaque panel.
				VALUE_LABEL.setBackground(pTree.isEnabled() && pSelected ? (UIDef.SELECTED_BACKGROUND) : null);
				VALUE_LABEL.setOpaque(pTree.isEnabled() && pSelected);
				DISPLAYPANEL.add(VALUE_LABEL);
			}
			return DISPLAYPANEL;
		}
	};
}
