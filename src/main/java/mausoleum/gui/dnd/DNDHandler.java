/*
 * Turns one sorted list and several unsorted lists into drag-and-drop partners, moving the
 * selected items of one list into another by rebuilding both list models. Each list gets drag
 * support, a DropTarget reporting to this handler, and a wrapping SpecRenderer that draws a black
 * insertion line. Mouse presses and settled selection changes record the drag source, its selected
 * indices and, for unsorted sources, the slot the first item would take in the sorted list.
 * dragOver moves the insertion line; drop rebuilds the models from that recorded state rather than
 * from the transferred data, notifies the listener and clears the state.
 */
package mausoleum.gui.dnd;

import de.mellerel.netobjects.objectstore.NULLObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Kapselt die Korrektheit von Drag-And-Drop-Listen.
 */
public class DNDHandler implements DropTargetListener, ListSelectionListener
{
    /**
     * Placeholder written into the copied source slots of moved items; removeNULLER filters it out
     * by identity.
     */
    private static final NULLObject NULLER       = NULLObject.INSTANCE;
    private final JList             ivSortedSourceList;
    private final JList[]           ivUnsortedTargetLists;
    private final ActionListener    ivActionListener;
    private final Comparator        ivSorter;

    /**
     * Drag state filled by recordDragSource and reset after each accepted drop; while ivDragSource
     * is null a drop moves nothing.
     */
    private JList                   ivDragSource = null;
    private int[]                   ivDragSourceIndices = null;
    /**
     * Insertion slot used whenever the sorted list is the drop target; -1 while the drag starts in
     * the sorted list.
     */
    private int                     ivIndexInSortedList = -1;

    /**
     * The target array must not be null, but single entries may be, as initList skips null lists;
     * a null comparator means natural ordering.
     */
    public DNDHandler(final JList sortedSourceList, final JList[] unsortedTargetLists, final ActionListener actionListener, final Comparator sorter)
    {
        ivSortedSourceList = sortedSourceList;
        ivUnsortedTargetLists = unsortedTargetLists;
        ivActionListener = actionListener;
        ivSorter = sorter;

        initList(ivSortedSourceList);
        for (int i = 0; i < ivUnsortedTargetLists.length; i++)
        {
            initList(ivUnsortedTargetLists[i]);
        }
    }

    private void initList(final JList list)
    {
        if (list != null)
        {
            list.setDragEnabled(true);
            list.setAutoscrolls(true);
            final SpecRenderer sr = new SpecRenderer(list.getCellRenderer());
            list.setCellRenderer(sr);
            new DropTarget(list, this);

            list.addListSelectionListener(this);
            // Recording on press as well catches a drag that starts on an already selected row,
            // where no selection event fires.
            list.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(final MouseEvent e)
                {
                    recordDragSource(list);
                }
            });
        }
    }

    private void recordDragSource(final JList list)
    {
        if (list.getSelectedIndex() != -1)
        {
            ivDragSource = list;
            ivDragSourceIndices = ivDragSource.getSelectedIndices();
            // Computed at drag start because a drop into the sorted list uses this slot instead of
            // the mouse position.
            ivIndexInSortedList = list == ivSortedSourceList ? -1 : determineIndexInSortedList(ivDragSource, ivDragSourceIndices);
        }
    }

    /**
     * Sorts a copy of the sorted list plus the first selected item and returns that item's
     * position: sorted A, C, E with D dragged gives A, C, D, E, so slot 2. Without a comparator
     * the elements must be Comparable; indexOf uses equals, so an equal element already present
     * yields the first match. Further selected items are inserted right behind this slot.
     */
    private int determineIndexInSortedList(final JList source, final int[] indices)
    {
        if ((source == null) || (indices == null) || (indices.length == 0))
        {
            return -1;
        }
        else
        {
            final Object s = source.getModel().getElementAt(indices[0]);
            final Vector v = new Vector();
            final int anz = ivSortedSourceList.getModel().getSize();
            if (anz > 0)
            {
                for (int i = 0; i < anz; i++)
                {
                    v.add(ivSortedSourceList.getModel().getElementAt(i));
                }
            }
            v.add(s);
            if (ivSorter != null)
            {
                Collections.sort(v, ivSorter);
            }
            else
            {
                Collections.sort(v);
            }
            return v.indexOf(s);
        }
    }

    /**
     * Returns the row before which the drop inserts. Elsewhere than the sorted list, a point below
     * the last row means append: with three rows locationToIndex gives 2, the point lies outside
     * row 2, so 3 is returned.
     */
    private int getIndex(final JList list, final Point p)
    {
        int index = -1;
        if (list == ivSortedSourceList)
        {
            index = ivIndexInSortedList;
        }
        else
        {
            index = list.locationToIndex(p);
            if ((index != -1) && (index == (list.getModel().getSize() - 1)) && !list.getCellBounds(index, index).contains(p))
            {
                index++;
            }
        }
        return index;
    }

    /**
     * Builds fresh vectors for both models; moved slots in the source copy become NULLER so
     * positions stay aligned while the target is assembled. Dropping the sorted list onto itself
     * is skipped.
     */
    private void insertInTarget(final JList target, final int index)
    {
        if (ivDragSource != null)
        {
            if ((ivDragSource != target) || (ivDragSource != ivSortedSourceList))
            {
                final ListModel model = ivDragSource.getModel();
                final int anz = ivDragSource.getModel().getSize();
                final Vector changedSource = new Vector(anz);
                for (int i = 0; i < anz; i++)
                {
                    changedSource.add(model.getElementAt(i));
                }

                final Vector items = new Vector();
                for (int i = 0; i < ivDragSourceIndices.length; i++)
                {
                    items.addElement(model.getElementAt(ivDragSourceIndices[i]));
                    // Marking instead of removing keeps the later indices of this loop valid.
                    changedSource.setElementAt(NULLER, ivDragSourceIndices[i]);
                }

                final int size = target.getModel().getSize();
                final Vector sammel = new Vector(size + items.size());
                for (int i = 0; i < size; i++)
                {
                    // Items go in before row index and are cleared so the final addAll does not
                    // add them twice; an index of -1 or size leaves them to be appended. Example:
                    // target X, Y, Z with index 1 gives X, items, Y, Z.
                    if (i == index)
                    {
                        sammel.addAll(items);
                        items.clear();
                    }
                    // Within one list the marked copy is used, so items vanish from their old rows
                    // while appearing at the new one.
                    if (ivDragSource != target)
                    {
                        sammel.add(target.getModel().getElementAt(i));
                    }
                    else
                    {
                        sammel.add(changedSource.elementAt(i));
                    }
                }
                sammel.addAll(items);

                target.setListData(removeNULLER(sammel));
                if (target != ivDragSource)
                {
                    ivDragSource.setListData(removeNULLER(changedSource));
                }
            }
        }
    }

    private static Vector removeNULLER(final Vector in)
    {
        final Vector sammel = new Vector();
        final Iterator iter = in.iterator();
        Object obj;
        while (iter.hasNext())
        {
            obj = iter.next();
            if (obj != NULLER)
            {
                sammel.addElement(obj);
            }
        }
        return sammel;
    }

    /**
     * Repaints only when the marker row really changes, since dragOver calls this on every
     * movement.
     */
    private static void setRendererIndex(final JList list, final int index)
    {
        if (list != null)
        {
            final ListCellRenderer lce = list.getCellRenderer();
            if (lce instanceof SpecRenderer)
            {
                SpecRenderer sr;
                sr = (SpecRenderer) lce;
                if ((sr != null) && (sr.ivIndex != index))
                {
                    sr.ivIndex = index;
                    list.repaint();
                }
            }
        }
    }

    // Interface ListSelectionListener
    @Override
    public void valueChanged(final ListSelectionEvent e)
    {
        // Waiting until the selection settles avoids recording intermediate ranges.
        if (!e.getValueIsAdjusting())
        {
            final JList list = (JList) e.getSource();
            recordDragSource(list);
        }
    }

    // Interface DropTargetListener
    @Override
    public void dragEnter(final DropTargetDragEvent dte)
    {
    }

    @Override
    public void dragExit(final DropTargetEvent dte)
    {
        setRendererIndex((JList) dte.getDropTargetContext().getComponent(), -1);
    }

    @Override
    public void dragOver(final DropTargetDragEvent dtde)
    {
        final JList list = (JList) dtde.getDropTargetContext().getComponent();
        // The sorted list onto itself is not a valid drop, so all insertion lines are hidden.
        if ((list == ivSortedSourceList) && (ivDragSource == ivSortedSourceList))
        {
            setRendererIndex(ivSortedSourceList, -1);
            for (int i = 0; i < ivUnsortedTargetLists.length; i++)
            {
                setRendererIndex(ivUnsortedTargetLists[i], -1);
            }
        }
        else
        {
            final int index = getIndex(list, dtde.getLocation());
            setRendererIndex(list, index);
            // Showing the marker's neighbours lets the list scroll as the pointer nears an edge.
            list.ensureIndexIsVisible(index + 1);
            list.ensureIndexIsVisible(index - 1);
        }
    }

    @Override
    public void drop(final DropTargetDropEvent e)
    {
        try
        {
            final Transferable tr = e.getTransferable();
            // Only string transfers, which JList exports by default, are accepted; the moved
            // elements come from the recorded drag state, not the transferable.
            if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                final JList list = (JList) e.getDropTargetContext().getComponent();
                insertInTarget(list, getIndex(list, e.getLocation()));
                e.getDropTargetContext().dropComplete(true);

                setRendererIndex(ivSortedSourceList, -1);
                for (int i = 0; i < ivUnsortedTargetLists.length; i++)
                {
                    setRendererIndex(ivUnsortedTargetLists[i], -1);
                }

                // Source is the receiving list, id 1 and command "DND", so the listener can react
                // to the new contents.
                if (ivActionListener != null)
                {
                    ivActionListener.actionPerformed(new ActionEvent(list, 1, "DND"));
                }

                ivDragSource = null;
                ivDragSourceIndices = null;
                ivIndexInSortedList = -1;
            }
            else
            {
                e.rejectDrop();
            }
        }
        catch (final Exception ex)
        {
        }
    }

    @Override
    public void dropActionChanged(final DropTargetDragEvent dtde)
    {
        System.out.println("HALLO");
    }

    /**
     * Wraps the list's original renderer and draws a two-pixel black line at insertion row
     * ivIndex, which setRendererIndex sets and -1 hides.
     */
    private class SpecRenderer implements ListCellRenderer
    {
        private final ListCellRenderer ivPrimaerRenderer;
        public int                     ivIndex = -1;

        public SpecRenderer(final ListCellRenderer primRenderer)
        {
            ivPrimaerRenderer = primRenderer;
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
        {
            final Component c = ivPrimaerRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (c instanceof JComponent)
            {
                final JComponent comp = (JComponent) c;
                // The line above row ivIndex marks insertion before it; when ivIndex is one past
                // the end, the last row draws it below itself, e.g. four rows with ivIndex 4 puts
                // it under row 3.
                if (index == ivIndex)
                {
                    comp.setBorder(new MatteBorder(2, 0, 0, 0, Color.black));
                }
                else
                {
                    if ((index == (list.getModel().getSize() - 1)) && (index == (ivIndex - 1)))
                    {
                        comp.setBorder(new MatteBorder(0, 0, 2, 0, Color.black));
                    }
                    else
                    {
                        // Clearing here stops a line set for an earlier row from showing when the
                        // wrapped renderer returns the same component.
                        comp.setBorder(null);
                    }
                }
            }
            return c;
        }

    } // SpecRenderer
}
