/*
 * Builds one genealogy tab: a tree of mouse IDs on the left and a table on the right that lists
 * every mouse whose node is currently visible in the tree. Tree nodes are Long values, and a
 * negative value stands for the same mouse as its absolute value. Expanding or collapsing the tree
 * rebuilds the table through setElements. Selecting a tree node selects that mouse in the table,
 * and a table selection is passed to the renderer so that matching nodes are highlighted. Holding
 * Shift, or using the buttons, expands or collapses a whole subtree in one bulk pass, during which
 * the tree's own events are ignored.
 */
package mausoleum.genealogy;

import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import mausoleum.alert.Alert;
import mausoleum.gui.MDisposable;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.ClipboardObject;
import mausoleum.helper.FontManager;
import mausoleum.helper.WindowUtils;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseIDCard;
import mausoleum.mouse.MouseManager;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.MausoleumTableSelectionListener;
import mausoleum.tables.models.MTMouseInGenealogyDisplay;
import mausoleum.ui.UIDef;

/**
 * Diese Klasse verwaltet einen Tab im Genealogy Frame. Sie enthaelt eine
 * Tabelle mit den angezeigten Maeusen.
 * 
 */
public class GenealogyCard extends JPanel implements ActionListener, TreeExpansionListener,
		MausoleumTableSelectionListener, MDisposable {
	private static final long serialVersionUID = 45678945648263L;

	/**
	 * Package-visible; its visible rows decide which mice the table lists.
	 */
	final JTree ivTree;

	private final GenealogyTreeModel ivTreeModel;

	// Maustabelle - Model und Display.
	private final MTMouseInGenealogyDisplay ivMouseTableModel = new MTMouseInGenealogyDisplay();

	private final MausoleumTable ivMouseTable;

	// waehrend ganze Teilbaeume auf- oder zugeklappt werden, nicht reagieren.
	private boolean ivReactToChanges = true;

	private final String ivGroup;

	/**
	 * Reused list of Mouse objects handed to the table model on each refresh; mDispose clears it.
	 */
	private final Vector ivShownMice = new Vector();

	/**
	 * Scratch set for setElements, used only to drop duplicate IDs; it is emptied again before
	 * that method returns.
	 */
	private final HashSet ivShownIDs = new HashSet();

	/**
	 * Set on every mouse press inside the tree and read by the will-expand listener. It stays set
	 * until the next press.
	 */
	boolean ivLastClickWasWithShift = false;

	/**
	 * Konstruktor. Alles relevante passiert hier.
	 */
	public GenealogyCard(long rootID, HashMap leafIDs, String group) {
		ivGroup = group;
		ivMouseTable = new MausoleumTable(ivMouseTableModel, false);
		ivTreeModel = new GenealogyTreeModel(rootID, leafIDs);
		ivTree = new JTree(ivTreeModel);
		ivTree.setCellRenderer(new GenealogyRenderer(group));
		ivTree.setShowsRootHandles(true);
		// A click count of zero stops clicks from toggling nodes, so a double-click only opens the
		// ID card below.
		ivTree.setToggleClickCount(0);
		ivTree.addTreeExpansionListener(this);
		ivTree.setDoubleBuffered(false);
		// Large-model mode is used together with the fixed row height set on the next line.
		ivTree.setLargeModel(true);
		ivTree.setRowHeight(UIDef.getScaled(28));
		ivTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// Maus Karte anzeigen.
					final Mouse mouse = getMouseForEvent(e);
					if (mouse != null) {
						final Vector mice = new Vector();
						mice.add(mouse);

						// The card is placed at the click point in screen coordinates: the tree's
						// screen origin plus the event's tree-relative point.
						final Point p = GenealogyCard.this.ivTree.getLocationOnScreen();
						final Point p2 = e.getPoint();
						new MouseIDCard(mice, new Point(p.x + p2.x, p.y + p2.y));
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Shift merken, damit beim Auf- oder Zuklappen der ganze
				// Teilbaum bearbeitet wird.

				ivLastClickWasWithShift = e.isShiftDown();

			}
		});
		ivTree.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Null clears the tooltip when tooltips are turned off or the pointer is not over
				// a node.
				String tooltip = null;
				if (DefaultManager.getWantsTooltips()) {
					final Mouse mouse = getMouseForEvent(e);
					tooltip = mouse == null ? null : mouse.getToolTipString();
				}

				ivTree.setToolTipText(tooltip);

			}
		});

		ivTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ivTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// When the selection is cleared the path is null, so null is passed on to the
				// table model.
				ivMouseTableModel.selectElement(getMouseForTreePath(ivTree.getSelectionPath()));
			}
		});

		// damit wir mit Shift den ganzen Teilbaum auf- oder
		// zuklappen koennen.
		ivTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) throws javax.swing.tree.ExpandVetoException {
				// During a bulk pass the flag is false, so the expansions made by
				// collapseOrExpandTree do not re-enter this branch.
				if (ivReactToChanges) {
					if (ivLastClickWasWithShift) {
						// Wir machen den Pfad komplett von hier nach unten auf.
						collapseOrExpandTree(event.getPath(), false);
						// The veto cancels the single-level expansion JTree was about to perform,
						// because the subtree has already been expanded.
						throw new ExpandVetoException(event);
					}
				}
			}

			public void treeWillCollapse(javax.swing.event.TreeExpansionEvent event)
					throws javax.swing.tree.ExpandVetoException {
				if (ivReactToChanges) {
					if (ivLastClickWasWithShift) {
						// Wir machen den Pfad komplett von hier nach unten zu.
						collapseOrExpandTree(event.getPath(), true);
						throw new ExpandVetoException(event);
					}
				}
			}
		});

		setLayout(new BorderLayout(4, 4));

		final int gap = UIDef.getScaled(4);
		final JPanel tap = new RequesterPane(new GridLayout(1, 3, gap, gap), "inspectorBack");
		tap.setBackground(Color.lightGray);
		tap.add(new MGButton(Babel.get("EXPAND"), "EXP", this, FontManager.getFont("SSB11")));
		tap.add(new MGButton(Babel.get("COLLAPSE"), "COL", this, FontManager.getFont("SSB11")));
		tap.add(new MGButton(Babel.get("EXPORT"), "EXPORT", this, FontManager.getFont("SSB11")));
		tap.setBorder(new LineBorder(Color.lightGray, 4));

		ivTree.setBorder(new EmptyBorder(gap, gap, gap, gap));
		
		final JPanel tap2 = new JPanel(new BorderLayout(UIDef.INNER_RAND, UIDef.INNER_RAND));
		tap2.add("North", tap);
		tap2.add("Center", new JScrollPane(ivTree));

		ivMouseTable.setIsSubdisplay();

		// Fills the table with the rows visible at start, before the selection listener is
		// attached.
		setElements();

		ivMouseTableModel.addSelectionListener(this);

		final JSplitPane jspp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tap2, ivMouseTable);
		jspp.setDividerLocation(UIDef.getScaled(250));

		add("Center", jspp);

	}

	public void mDispose() {
		// Only the card's own list and the table are released; the tree and its listeners are not
		// touched.
		ivShownMice.clear();
		ivMouseTable.mDispose();
	}

	/**
	 * Findet die zum Event passende Maus.
	 */
	final Mouse getMouseForEvent(MouseEvent e) {
		return getMouseForTreePath(ivTree.getPathForLocation(e.getX(), e.getY()));
	}

	/**
	 * Findet die zum Pfad passende Maus.
	 */
	private Mouse getMouseForTreePath(TreePath selPath) {
		if (selPath != null) {
			// Node values are Longs. A negative value maps to the mouse with the positive ID; for
			// example, -42 and 42 both return mouse 42 of this group.
			final Long longi = (Long) selPath.getLastPathComponent();
			if (longi != null) {
				long val = longi.longValue();
				if (val < 0) {
					val = -val;
				}
				return MouseManager.getMouse(val, ivGroup);
			}
		}
		return null;
	}

	/**
	 * Diese Methode verwaltet die Buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		final String comm = e.getActionCommand();
		if (comm.equals("EXP")) {
			collapseOrExpandTree(new TreePath(ivTreeModel.getRoot()), false);
		} else if (comm.equals("COL")) {
			collapseOrExpandTree(new TreePath(ivTreeModel.getRoot()), true);

		} else if (comm.equals("EXPORT")) {
			// The requester's answer is read from its static LAST_RESULT array only after it
			// returns true: index 0 means only visible nodes, index 1 means include the table.
			if (GeneaolgyExportRequester.determineExportParams(WindowUtils.getJFrame(this))) {
				boolean onlyVisibles = GeneaolgyExportRequester.LAST_RESULT[0];
				boolean withTable = GeneaolgyExportRequester.LAST_RESULT[1];

				// When withTable is false, null is passed in place of the table model.
				final String res = ((GenealogyTreeModel) ivTree.getModel()).getExport(ivGroup, ivTree,
						withTable ? ivMouseTableModel : null, onlyVisibles);
				ClipboardObject.manageCopy(null, res);

				Alert.showAlert(Babel.get("DATAINCLIPBOARD"), true);
			}

		}
	}

	public MausoleumTable getTable() {
		return ivMouseTable;
	}

	/**
	 * Expandiert oder collapst den Pfad von der Stelle tp aus nach unten.
	 */
	private void collapseOrExpandTree(TreePath tp, boolean collapse) {
		// Bulk mode: the tree's own events are ignored and its UI is detached while the paths
		// change, then both are put back and the table is rebuilt once. If an exception occurs,
		// the catch below ignores it and only the cursor is reset.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			final boolean merk = ivReactToChanges;
			ivReactToChanges = false;
			ivTree.cancelEditing();
			final TreeUI treeui = ivTree.getUI();
			// With no UI installed, the tree is not laid out again after each of the many expand
			// or collapse calls.
			ivTree.setUI(null);

			final Stack stack = new Stack();
			collapseOrExpandTree(tp, stack, collapse);
			// Paths were pushed in preorder, so each one is popped after all of its descendants.
			// Each descendant is therefore handled before its ancestor.
			while (!stack.isEmpty()) {
				final TreePath ttp = (TreePath) stack.pop();
				if (collapse) {
					ivTree.collapsePath(ttp);
				} else {
					ivTree.expandPath(ttp);
				}
			}

			ivTree.setUI(treeui);
			ivReactToChanges = merk;

			setElements();
		} catch (Exception e) {
			/* ok - fehler koennen hier allenfalls ignoriert werden */
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Sammelt die zu bearbeitenden Pfade ab tp auf dem Stack.
	 */
	private void collapseOrExpandTree(TreePath tp, Stack stack, boolean collapse) {
		// When expanding, every path in the model subtree is pushed. When collapsing, recursion
		// stops at nodes that are already collapsed, because nothing below them is visible.
		if (!collapse || ivTree.isExpanded(tp)) {
			stack.push(tp);
			final Object node = tp.getLastPathComponent();
			final int childCount = ivTreeModel.getChildCount(node);
			for (int i = 0; i < childCount; i++) {
				collapseOrExpandTree(tp.pathByAddingChild(ivTreeModel.getChild(node, i)), stack, collapse);
			}
		}
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		// Ignored during bulk passes, which call setElements once at the end.
		if (ivReactToChanges) {
			setElements();
		}
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		if (ivReactToChanges) {
			setElements();
		}
	}

	/**
	 * Setzt die Maeuse, die in der Mausetabelle anzuzeigen sind.
	 */
	private synchronized void setElements() {
		// Da Mäuse nur einmal im Display erscheinen sollen, sammeln wir die IDs
		// in einem HashSet.

		ivShownMice.clear();
		ivShownIDs.clear();

		final int rows = ivTree.getRowCount();
		Long to;
		TreePath selPath;
		for (int i = 0; i < rows; i++) {
			selPath = ivTree.getPathForRow(i);
			if (selPath != null) {
				to = (Long) selPath.getLastPathComponent();
				if (to != null) {
					if (to.longValue() > 0) {
						ivShownIDs.add(to);
					} else if (to.longValue() < 0) {
						ivShownIDs.add(new Long(-to.longValue()));
					}
				}
			}
		}

		// The mouse list follows the HashSet's iteration order, not the row order. IDs that
		// MouseManager cannot resolve are left out.
		for (Iterator iterator = ivShownIDs.iterator(); iterator.hasNext();) {
			final Long idL = (Long) iterator.next();
			final Mouse mouse = MouseManager.getMouse(idL, ivGroup);
			if (mouse != null) {
				ivShownMice.add(mouse);
			}
		}

		ivShownIDs.clear();
		ivMouseTableModel.setMice(ivShownMice);
	}

	/**
	 * Der Maustabellen Model-Listener. Wir merken uns die selektierten Maeuse,
	 * damit wir sie im Baum anzeigen koennen.
	 */
	public void selectionChanged(MausoleumTableModel mt) {
		((GenealogyRenderer) ivTree.getCellRenderer()).fetchSelIDs(mt);
		ivTree.repaint();
	}

}
