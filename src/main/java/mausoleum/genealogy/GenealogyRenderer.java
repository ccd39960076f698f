/*
 * Draws each genealogy tree node as a bordered row: a small coloured cell for sex on the left and
 * a detail text on the right. A single panel instance is reused for every node, so each call
 * resets all of its borders, fonts, texts and colours. Highlighting follows the mouse IDs taken
 * from the table selection through fetchSelIDs, not the tree's own selected flag. Negative node
 * values resolve to the same mouse as their absolute value, but they ask for a different genealogy
 * text.
 */
package mausoleum.genealogy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.TreeCellRenderer;

import mausoleum.gui.ColorManager;
import mausoleum.helper.FontManager;
import mausoleum.line.Line;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.ui.UIDef;

/**
 * Dieses Object rendert die Knoten des Genealogybaums.
 * 
 */
public class GenealogyRenderer extends JPanel implements TreeCellRenderer {
	private static final long serialVersionUID = 4894515348153L;

	private static final String SPACE = "  ";

	private static final int BW = UIDef.getScaled(3);

	/**
	 * The outer empty margin is as wide as the selection frame, so a node keeps the same size
	 * whether or not it is highlighted.
	 */
	private static final Border NORM_BORDER = new CompoundBorder(new EmptyBorder(BW, BW, BW, BW), new LineBorder(Color.black, 1));

	private static final Border SELECT_BORDER = new CompoundBorder(new LineBorder(UIDef.SELECTED_BACKGROUND, BW),
			new LineBorder(Color.black, 1));

	private static final Color MALE_COLOR = new Color(160, 160, 255);

	private static final Color FEMALE_COLOR = new Color(255, 160, 160);

	private static final Color UNDEF_COLOR = Color.lightGray;

	/**
	 * IDO_ID values of the mice selected in the table. The set is replaced on each fetchSelIDs
	 * call and read on every paint.
	 */
	private final HashSet ivSelectedIDs = new HashSet();

	private final JLabel ivDetailLabel = new JLabel();

	private final JLabel ivSexLabel = new JLabel();

	private final String ivGroup;

	public GenealogyRenderer(String group) {
		super(new BorderLayout());
		ivGroup = group;

		ivSexLabel.setPreferredSize(new Dimension(UIDef.getScaled(24), UIDef.getScaled(16)));
		ivSexLabel.setForeground(Color.black);
		ivSexLabel.setHorizontalAlignment(SwingConstants.CENTER);
		ivSexLabel.setOpaque(true);
		ivSexLabel.setBorder(new MatteBorder(0, 0, 0, 1, Color.black));
		add("West", ivSexLabel);

		ivDetailLabel.setForeground(Color.black);
		ivDetailLabel.setOpaque(true);
		add("Center", ivDetailLabel);
	}

	/**
	 * Sammelt die IDs der selektierten Maeuse.
	 */
	public void fetchSelIDs(MausoleumTableModel mt) {
		ivSelectedIDs.clear();
		for (Object o : mt.getSelectedObjects()) {
			final Mouse mouse = (Mouse) o;
			// Each selected object is cast to Mouse, so the table model must hold only Mouse
			// objects.
			ivSelectedIDs.add(mouse.get("IDO_ID"));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
	 *      java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		final Long idL = (Long) value;
		final long id = idL.longValue();
		// The panel is transparent, so the tree background shows through the empty outer margin of
		// the normal border.
		setOpaque(false);
		final String[] txts = new String[2];

		final Mouse mouse = getGenInfo(id, txts, ivGroup);

		// abfragen ob mouse selected ist

		final boolean isSelected = ivSelectedIDs.contains(new Long(id < 0 ? -id : id));

		setBorder(isSelected ? SELECT_BORDER : NORM_BORDER);

		// A mouse with no IDO_END_DATE value gets the SSB12 font; an unknown mouse or one with an
		// end date gets SSP12.
		if (mouse != null && mouse.get("IDO_END_DATE") == null) {
			ivDetailLabel.setFont(FontManager.getFont("SSB12"));
			ivSexLabel.setFont(FontManager.getFont("SSB12"));
		} else {
			ivDetailLabel.setFont(FontManager.getFont("SSP12"));
			ivSexLabel.setFont(FontManager.getFont("SSP12"));
		}

		// Defaults apply when the mouse is unknown or has no line colour: a grey detail cell and
		// the undefined-sex colour.
		Color bg = Color.lightGray;
		Color sexbg = UNDEF_COLOR;

		ivSexLabel.setText(txts[0]);
		ivDetailLabel.setText(txts[1]);

		if (mouse != null) {
			final Line line = mouse.getLine();
			if (line != null && line.get("LIN_COLOR") != null) {
				final Color c = (Color) line.get("LIN_COLOR");
				if (c != null) {
					bg = c;
				}
			}

			switch (mouse.getSex()) {
			case 1: // maennlich
				sexbg = MALE_COLOR;
				break;

			case 2: // weiblich
				sexbg = FEMALE_COLOR;
				break;

			default:
				break;
			}

		}
		// Nodes that are not selected are drawn in a lighter version of their colours, so only
		// selected mice appear at full strength.
		if (!isSelected) {
			bg = ColorManager.getLighterColor(bg);
			sexbg = ColorManager.getLighterColor(sexbg);
		}

		ivDetailLabel.setBackground(bg);
		// The text colour is derived from each background, so it stays readable on dark line
		// colours.
		ivDetailLabel.setForeground(ColorManager.getForegroundColorForBackground(bg));
		ivSexLabel.setBackground(sexbg);
		ivSexLabel.setForeground(ColorManager.getForegroundColorForBackground(sexbg));
		return this;

	}

	/**
	 * Hilfsmethode, um uns einige Methodenaufrufe zu sparen und Anzuzeigendes
	 * ans Array zu schreiben.
	 */
	public static Mouse getGenInfo(long id, String[] res, String group) {
		// Resolves the mouse by absolute ID, so -5 and 5 both look up mouse 5 in the given group.
		Mouse mouse = null;
		if (id < 0) {
			mouse = MouseManager.getMouse(-id, group);
		} else {
			mouse = MouseManager.getMouse(id, group);
		}

		// Placeholders remain when the mouse cannot be found, so the caller always receives two
		// non-null texts in res, which must have at least two slots.
		res[0] = "?";
		res[1] = " -- ??? --- ";

		if (mouse != null) {
			res[0] = DefaultManager.getSexString(mouse, true);
			// Whether the ID is negative is passed to getGenealogyString, and the result is padded
			// with two spaces on each side.
			res[1] = new StringBuffer(SPACE).append(mouse.getGenealogyString(id < 0)).append(SPACE).toString();
		}
		return mouse;
	}


}
