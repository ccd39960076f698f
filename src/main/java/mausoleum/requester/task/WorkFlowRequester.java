/*
 * Shows a dialog for building or editing a workflow as a tree of TaskWorkFlow nodes, with a name
 * field above the tree and a row of five buttons below it. The tree's root comes either from a
 * given StandardTask's encoded workflow definition or from a fresh root node. Add, Edit and Remove
 * act on the node selected in the tree; Add and Edit open a TaskRequester and copy its values into
 * a node. After any change, the tree model is told that the affected subtree changed. The dialog
 * also acts as the tree's cell renderer, reusing shared label objects for every row.
 */
package mausoleum.requester.task;

import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mausoleum.gui.KomfortTextField;
import mausoleum.gui.MFLabel;
import mausoleum.gui.MGButton;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.helper.FontManager;
import mausoleum.mouse.TaskExtended;
import mausoleum.mouse.TaskWorkFlow;
import mausoleum.requester.BasicRequester;
import mausoleum.task.standards.StandardTask;
import mausoleum.ui.UIDef;

public class WorkFlowRequester extends BasicRequester implements
		TreeCellRenderer {
	private static final long serialVersionUID = 1L;

	private static final int INNER_BREITE = UIDef.getScaled(700);

	private static final int X_1 = UIDef.RAND;

	private static final int LAB_WIDTH = UIDef.getScaled(110);

	private static final int X_2 = X_1 + LAB_WIDTH + UIDef.RAND;

	private static final int FIELD_WIDTH = INNER_BREITE - LAB_WIDTH
			- UIDef.RAND;

	private static final int BREITE = INNER_BREITE + 2 * UIDef.RAND;

	private static final int TREE_HOEHE = UIDef.getScaled(400);

	/**
	 * Total height stacks a name row, the tree and the button row, with an outer margin at top and
	 * bottom and an inner gap between rows.
	 */
	private static final int HOEHE = UIDef.RAND + UIDef.LINE_HEIGHT
			+ UIDef.INNER_RAND + TREE_HOEHE + UIDef.INNER_RAND
			+ UIDef.BUT_HEIGHT + UIDef.RAND;

	private final KomfortTextField ivNameField = new KomfortTextField();

	private final JTree ivTree;

	private final MGButton ivAddButton = new MGButton(Babel.get("ADD"));

	private final MGButton ivEditButton = new MGButton(Babel.get("EDIT"));

	private final MGButton ivRemoveButton = new MGButton(Babel.get("REMOVE"));

	private final JLabel ivRootLabel = new JLabel();

	private final MFLabel ivDayLabel = new MFLabel("", FontManager
			.getTableFont(false, true, 1.0));

	private final MFLabel ivTimeLabel = new MFLabel("", FontManager
			.getTableFont(false, true, 1.0));

	private final MFLabel ivNameLabel = new MFLabel("", FontManager
			.getTableFont(true, true, 1.0));

	private final MausoleumTableLabel ivRenderLabel = new MausoleumTableLabel();

	/**
	 * Order is day, time, name; the render label gets this array each time a row is drawn.
	 */
	private MFLabel[] ivMFLArr = new MFLabel[] { ivDayLabel, ivTimeLabel,
			ivNameLabel };

	/**
	 * Every node in the tree descends from this root, and Edit and Remove refuse to act on it.
	 */
	private final TaskWorkFlow ivRoot;

	public WorkFlowRequester(JFrame sender, StandardTask model) {
		super(sender, BREITE, HOEHE);
		setTitle(model != null ? Babel.get("EDIT_WORKFLOW") : Babel
				.get("CREATE_WORKFLOW"));

		{
			int y = UIDef.RAND;
			addPermanentLabel(Babel.get("NAME"), X_1, y, UIDef.LINE_HEIGHT);
			addAndApplyBounds(ivNameField, X_2, y, FIELD_WIDTH,
					UIDef.LINE_HEIGHT);
			y += UIDef.LINE_HEIGHT + UIDef.INNER_RAND;

			// With a model the tree is rebuilt from the Base64-decoded workflow definition string;
			// without one an empty root is created.
			if (model != null) {
				ivNameField.setText(model.ivDescrBabel);
				ivRoot = new TaskWorkFlow(Base64Manager
						.getDecodedString(model.ivWorkFlowDef));
			} else {
				// -3 marks the root node
				ivRoot = new TaskWorkFlow(-3, "", "", 0,
						0);
			}
			ivTree = new JTree();
			ivTree.setModel(new DefaultTreeModel(ivRoot));
			ivTree.setCellRenderer(this);
			// A row height of 0 makes JTree size each row from the renderer's preferred size, so
			// multi-label rows are not clipped.
			ivTree.setRowHeight(0);

			addAndApplyBounds(new JScrollPane(ivTree), X_1, y, INNER_BREITE,
					TREE_HOEHE);
			y += TREE_HOEHE + UIDef.INNER_RAND;

			int anzButs = 5;
			// Each of the five buttons gets an equal share of the width left after the four gaps,
			// rounded down. The last button, rbw, takes the width that is left over, so the row
			// always fills INNER_BREITE exactly. With a width of 700 and a gap of 4, lbw = 684 / 5
			// = 136 and rbw = 700 - 4 * 140 = 140.
			int lbw = (INNER_BREITE - (anzButs - 1) * UIDef.INNER_RAND)
					/ anzButs;
			int rbw = INNER_BREITE - (anzButs - 1)
					* (UIDef.INNER_RAND + lbw);
			int x = X_1;
			ivAddButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					TaskWorkFlow twf = getSelectedTWF();
					// Any selected node, including the root, can receive a child, and nothing
					// happens when no node is selected.
					if (twf != null) {
						TaskRequester tr = new TaskRequester(null, 1, null, 1,
								UserManager.getUser().getGroup(), null);
						if (tr.ivWarOK) {
							// The day offset is always set to 0 here; the time is looked up in
							// TIME_INTS by the combo box index, so the combo's entries must line
							// up with that array.
							TaskWorkFlow ntwf = new TaskWorkFlow(tr
									.getTaskProc(-1),
									tr.getDescription(), tr.getDetails(),
									0,
									TaskExtended.TIME_INTS[tr.ivTimeCombo
											.getSelectedIndex()],
									tr.getPeriodEnd(Integer.MIN_VALUE),
									tr
										.getPeriodFrequency(0));
							twf.add(ntwf);
							DefaultTreeModel dtm = (DefaultTreeModel) ivTree
									.getModel();
							// Without this notification the JTree would not show the new child
							// under the selected node.
							dtm.nodeStructureChanged(twf);
						}
					}
				}
			});
			addAndApplyBounds(ivAddButton, x, y, lbw, UIDef.BUT_HEIGHT);
			x += lbw + UIDef.INNER_RAND;
			ivEditButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					TaskWorkFlow twf = getSelectedTWF();
					if (twf != null && twf != ivRoot) {
						// Passing the node opens the requester prefilled with its current values.
						TaskRequester tr = new TaskRequester(null, 1, null, 1,
								UserManager.getUser().getGroup(), twf);
						if (tr.ivWarOK) {
							twf.ivStandardTaskID = tr
									.getTaskProc(-1);
							twf.ivDescription = tr.getDescription();
							twf.ivDetails = tr.getDetails();
							// Editing resets any existing day offset to 0, just as Add does.
							twf.ivDayOffset = 0;
							twf.ivTime = TaskExtended.TIME_INTS[tr.ivTimeCombo
									.getSelectedIndex()];
							twf.ivDayOffsetEnd = tr
									.getPeriodEnd(Integer.MIN_VALUE);
							twf.ivFrequency = tr.getPeriodFrequency(0);
							DefaultTreeModel dtm = (DefaultTreeModel) ivTree
									.getModel();
							dtm.nodeStructureChanged(twf);
						}
					}
				}
			});
			addAndApplyBounds(ivEditButton, x, y, lbw, UIDef.BUT_HEIGHT);
			x += lbw + UIDef.INNER_RAND;
			ivRemoveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					TaskWorkFlow twf = getSelectedTWF();
					if (twf != null && twf != ivRoot) {
						// A node without ivSuperNode has no parent to detach from, so it is left
						// in place.
						if (twf.ivSuperNode != null) {
							// The parent is kept in a local first so that the refresh targets the
							// node's former parent after it has been removed.
							TreeNode parent = twf.ivSuperNode;
							twf.ivSuperNode.remove(twf);
							DefaultTreeModel dtm = (DefaultTreeModel) ivTree
									.getModel();
							dtm.nodeStructureChanged(parent);
						}
					}
				}
			});
			addAndApplyBounds(ivRemoveButton, x, y, lbw, UIDef.BUT_HEIGHT);
			x += lbw + UIDef.INNER_RAND;
			addAndApplyBounds(ivOkButton, x, y, lbw, UIDef.BUT_HEIGHT);
			x += lbw + UIDef.INNER_RAND;
			addAndApplyBounds(ivNoButton, x, y, rbw, UIDef.BUT_HEIGHT);
		}

		// Hands the three labels to the render label once, before any row is drawn.
		ivRenderLabel.setMultiFontStrings(ivMFLArr, true);
	}

	public boolean okAndNoWanted() {
		return true;
	}

	private void checkButs() {
	}

	/**
	 * Returns null when nothing is selected. The cast holds because the root and every node added
	 * here are TaskWorkFlow objects.
	 */
	private TaskWorkFlow getSelectedTWF() {
		TreePath tp = ivTree.getSelectionPath();
		if (tp != null) {
			return (TaskWorkFlow) tp.getLastPathComponent();
		}
		return null;
	}

	/**
	 * One set of label objects is reused for every row, so every field a row depends on is reset
	 * on each call. Otherwise a row would keep the values of the row drawn before it.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		TaskWorkFlow twf = (TaskWorkFlow) value;

		// Cleared first so that a colour set for the previous row does not carry over, for example
		// to a row with ID -1, which sets no name background.
		ivNameLabel.ivBackground = null;
		// The root is drawn as a plain label that is opaque only while it is selected.
		if (twf.ivStandardTaskID == -3) {
			ivRootLabel.setText("ROOT");
			ivRootLabel.setOpaque(selected);
			ivRootLabel.setBackground(selected ? UIDef.SELECTED_BACKGROUND
					: null);
			return ivRootLabel;
		}

		StringBuilder msb = new StringBuilder(" ");
		// An ID of -1 shows the node's own description. Any other ID is looked up as a standard
		// task of the user's group, and "???" is shown when the lookup fails.
		if (twf.ivStandardTaskID == -1) {
			msb.append(twf.ivDescription);
		} else {
			StandardTask st = StandardTask.findTask(UserManager.getUser()
					.getGroup(), twf.ivStandardTaskID);
			if (st != null) {
				msb.append(st.getDescription(true));
				// The task's triangle colour overrides the selection highlight for the name part.
				Color bg = st.ivTriangleColor;
				if (bg != null) {
					ivNameLabel.ivBackground = bg;
				} else {
					ivNameLabel.ivBackground = selected ? UIDef.SELECTED_BACKGROUND
							: Color.white;
				}
			} else {
				msb.append("???");
				ivNameLabel.ivBackground = selected ? UIDef.SELECTED_BACKGROUND
						: Color.white;
			}
		}
		if (twf.ivDetails != null) {
			msb.append(" : ").append(twf.ivDetails);
		}
		msb.append(" ");
		ivNameLabel.ivString = msb.toString();

		ivDayLabel.ivString = new StringBuffer("Day offset: ").append(
				twf.ivDayOffset).toString();

		// The time is turned back into its short text by matching it against TIME_INTS, with "" as
		// the fallback.
		String time = StringHelper.getStringForInt(twf.ivTime,
				TaskExtended.TIME_INTS, TaskExtended.TIME_STRINGS_SHORT, true,
				"");
		ivTimeLabel.ivString = new StringBuffer(" ").append(time).append(" ")
				.toString();

		ivDayLabel.ivBackground = selected ? UIDef.SELECTED_BACKGROUND
				: Color.white;
		ivTimeLabel.ivBackground = selected ? UIDef.SELECTED_BACKGROUND
				: Color.white;

		ivRenderLabel.setMultiFontStrings(ivMFLArr, true);
		return ivRenderLabel;
	}
}
