/*
 * Serves a genealogy to a Swing tree as a read-only model whose nodes are Long mouse IDs. Each
 * node's children are the long array stored for it in the map given to the constructor. The same
 * structure is exported as tab-separated text, taken either from the rows the JTree currently
 * shows or from a recursive walk of the whole map starting at the root. Each mouse is indented by
 * its level, and mouse table columns can be appended, aligned under a header line. Listener and
 * edit methods do nothing, so no change is ever reported.
 */
package mausoleum.genealogy;

import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import mausoleum.gui.MausoleumTableLabel;
import mausoleum.mouse.Mouse;
import mausoleum.tables.models.MTMouse;

public class GenealogyTreeModel implements TreeModel {
	
	private final static MausoleumTableLabel	LABEL				= new MausoleumTableLabel();
	
	/**
	 * The caller's map itself, keyed by Long; a node with no entry counts as a leaf.
	 */
	private final HashMap						ivLeafIds;
	private final long							ivRootID;
	
	public GenealogyTreeModel(long rootID, HashMap leafIDs) {
		ivRootID = rootID;
		ivLeafIds = leafIDs;
	}
	
	/**
	 * Diese Methode presst den Stammbaum in eine kleine, nette Tabelle
	 * 
	 * @param group
	 *            die Gruppe, fr die man den Stammbaum Exportiert
	 * @param tree
	 *            der Baum
	 * @param tableModel
	 *            optional ein Tabellenmodel, falls vorhanden werden diese Inhalte in der Export - Tabelle mit Exportiert
	 */
	public String getExport(String group, JTree tree, MTMouse tableModel, boolean onlyDisplayeds) {
		final StringBuilder msb = new StringBuilder();
		// Depth is only needed to line up table columns, so without a table model no padding is
		// computed.
		final int depth = tableModel != null ? getDepth(tree, onlyDisplayeds) : 0;
		
		if (tableModel != null) { // Textzeile bauen
			for (int i = 0; i < depth; i++) {
				msb.append("\t");
			}
			for (int col = 0; col < tableModel.getColumnCount(); col++) {
				msb.append("\t").append(tableModel.getColumnName(col));
			}
			msb.append("\n");
		}
		
		// Filled by getGenInfo with the two leading column strings and reused for every mouse, so
		// each row is written before the next lookup overwrites it.
		final String[] target = new String[2];
		
		if (onlyDisplayeds) {
			final int anz = tree.getRowCount();
			for (int i = 0; i < anz; i++) {
				final TreePath tp = tree.getPathForRow(i);
				// The root path has length 1, so the root gets no indent.
				final int tabs = tp.getPath().length - 1;
				
				final Long mouseID = (Long) tp.getLastPathComponent();
				
				final Mouse mouse = GenealogyRenderer.getGenInfo(mouseID, target, group);
				if (mouse != null) {
					addInfoForMouse(mouse, msb, target[0], target[1], tabs, depth, tableModel);
				}
				
			}
		}
		else {
			appendInfo(ivRootID, msb, target, group, 0, depth, tableModel);
			
		}
		return msb.toString();
	}
	
	private int getDepth(JTree tree, boolean onlyDisplayeds) {
		int max = 0;
		if (onlyDisplayeds) {
			final int anz = tree.getRowCount();
			
			for (int i = 0; i < anz; i++) {
				final int depth = tree.getPathForRow(i).getPath().length;
				if (depth > max) {
					max = depth;
				}
			}
		}
		else {
			final int[] cmax = new int[1];
			calcMaxDepth(ivRootID, 1, cmax);
			max = cmax[0];
		}
		
		// Example: the deepest path holds three mice, so max is 3 and 4 is returned; table columns
		// then start after tab stop 4 in the header and in every row.
		return max + 1;
	}
	
	/**
	 * Depth-first walk that records in max[0] the largest level reached, counting the root as 1;
	 * the one-element array carries the maximum through the recursion.
	 */
	private void calcMaxDepth(long id, int soFar, int[] max) {
		if (soFar > max[0]) {
			max[0] = soFar;
		}
		final long[] nids = (long[]) ivLeafIds.get(new Long(id));
		if (nids == null || nids.length == 0) {
			return;
		}
		for (int i = 0; i < nids.length; i++) {
			calcMaxDepth(nids[i], soFar + 1, max);
		}
	}
	
	private void appendInfo(long id, StringBuilder msb, String[] target, String group, int tabs, int tabStart, MTMouse tableModel) {
		final Mouse mouse = GenealogyRenderer.getGenInfo(id, target, group);
		// A mouse without genealogy info is skipped together with its whole subtree.
		if (mouse == null) {
			return;
		}
		addInfoForMouse(mouse, msb, target[0], target[1], tabs, tabStart, tableModel);
		final long[] nids = (long[]) ivLeafIds.get(new Long(id));
		if (nids == null || nids.length == 0) {
			return;
		}
		for (int i = 0; i < nids.length; i++) {
			appendInfo(nids[i], msb, target, group, tabs + 1, tabStart, tableModel);
		}
	}
	
	private void addInfoForMouse(Mouse mouse, StringBuilder msb, String spalte1, String spalte2, int tabs, int tabStart, MTMouse tableModel) {
		
		for (int i = 0; i < tabs; i++) {
			msb.append("\t");
		}
		msb.append(spalte1).append("\t").append(spalte2);
		if (tableModel != null) {
			// Pads to where the header's table columns begin: with tabStart 4, a row at indent 1
			// gets 2 tabs here, ending at the same tab stop as the header's 4 leading tabs.
			for (int i = 0; i < tabStart - tabs - 1; i++) {
				msb.append("\t");
			}
			for (int col = 0; col < tableModel.getColumnCount(); col++) {
				tableModel.writeTheCodedElement(LABEL, mouse, tableModel.getDefinedColumnName(col), false);
				msb.append("\t").append(LABEL.getText());
			}
		}
		
		msb.append("\n");
	}
	
	/**
	 * Empties the caller's map as well, after which every node reads as a leaf with no children.
	 */
	public void dispose() {
		ivLeafIds.clear();
	}
	
	public void addTreeModelListener(TreeModelListener l) {}
	
	public Object getChild(Object parent, int index) {
		final long[] arr = (long[]) ivLeafIds.get(parent);
		if (arr == null || index < 0 || index >= arr.length) {
			return null;
		}
		return new Long(arr[index]);
	}
	
	public int getChildCount(Object parent) {
		final long[] arr = (long[]) ivLeafIds.get(parent);
		if (arr != null) {
			return arr.length;
		}
		return 0;
	}
	
	public int getIndexOfChild(Object parent, Object child) {
		final long[] arr = (long[]) ivLeafIds.get(parent);
		if (arr == null || child == null) {
			return -1;
		}
		final int val = ((Long) child).intValue();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == val) {
				return i;
			}
		}
		return -1;
	}
	
	public Object getRoot() {
		return new Long(ivRootID);
	}
	
	public boolean isLeaf(Object node) {
		final long[] arr = (long[]) ivLeafIds.get(node);
		if (arr == null) {
			return true;
		}
		return false;
	}
	
	public void removeTreeModelListener(TreeModelListener l) {}
	
	public void valueForPathChanged(TreePath path, Object newValue) {}
	
}
