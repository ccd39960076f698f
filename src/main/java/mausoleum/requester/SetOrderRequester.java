/*
 * Lets the user rearrange a list of objects and returns the resulting permutation as indices into
 * the caller's array, or null. getNewOrder makes a shallow copy of the array, shows the dialog,
 * and on OK returns ivIndices. Every move swaps ivObjects and ivIndices in lockstep, so
 * ivIndices[i] always holds the original position of the object now shown at row i. A mouse press
 * stores the clicked row in ivActSelInd. The renderer uses that field to highlight the row and the
 * up and down buttons use it as the row to move, so the JList's own selection plays no part. The
 * list model reads ivObjects directly, and each change is made visible by an explicit repaint.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataListener;

import mausoleum.gui.MGButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;

public class SetOrderRequester
   extends BasicRequester
   implements ListCellRenderer
{
  private static final long serialVersionUID = 1L;
  
  public static final int BREITE = UIDef.getScaled(300);
  private static final int HOEHE = UIDef.getScaled(400);
  private static final int INNER_BREITE = BREITE - 2*UIDef.RAND;
  
  JList ivObjectList = null;
  private JLabel   ivObjectLabel         = new JLabel();
  MGButton ivMoveObjectUpButton   = MGButton.getRequesterButton(Babel.get("MOVEUPOBJECT"));
  MGButton ivMoveObjectDownButton = MGButton.getRequesterButton(Babel.get("MOVEDOWNOBJECT"));
  /**
   * Working copy of the objects in their current display order; the swaps rearrange this array.
   */
  Object[] ivObjects              = null;
  /**
   * Permutation kept in step with ivObjects; starts as the identity.
   */
  private int[] ivIndices           = null;
  /**
   * Row chosen by the last mouse press; -1 until the user clicks.
   */
  int ivActSelInd = -1;

    /**
     * Let the user set the order of the given objects.
     *
     * @param sender The frame that called the requester.
     * @param objects The objects that should be displayed.
     * @param topLabel The information for the user.
     * @param title    The window's title.
     *
     * @return The array of indices corresponding to the new order, relative 
     *         to the passed array of objects.
     */
    public static int[] getNewOrder(Frame sender, Object[] objects, 
                                    String topLabel, String title)
    {
      // Null or empty input returns null and shows no dialog.
      if (objects == null || objects.length == 0) return null;
      // Shallow copy, so swaps do not reorder the caller's array, while the element objects
      // themselves are shared.
      Object[] copy = new Object[objects.length];
      for (int i=0;i<objects.length;i++)
      {
        copy[i] = objects[i];
      }
      SetOrderRequester msr = new SetOrderRequester(sender, copy, 
                                                    topLabel, title);
      msr.setVisible(true);
      // ivObjects refers to this same array, so clearing it also empties the requester's working
      // list; the result depends only on ivIndices.
      for (int i=0;i<objects.length;i++)
      {
        copy[i] = null;
      }
      copy = null;
      // Example: for objects [A, B, C], if the user moves C up once, the result is [0, 2, 1],
      // which means the new order is A, C, B.
      if (msr.ivWarOK) return msr.ivIndices;
      else             return null;
    }
    

    private SetOrderRequester(Frame sender, Object[] objects, 
                             String topLabel, String title)
    {
      super(sender, BREITE, HOEHE);
      super.setTitle(title);
      ivObjects = objects;
      ivIndices = new int[ivObjects.length];
      for (int i=0;i<ivObjects.length;i++) ivIndices[i] = i;
      
      ivObjectLabel.setFont(FontManager.getFont("SSB12"));
      ivObjectLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      
      int y = UIDef.RAND;
      addPermanentLabel(topLabel, UIDef.RAND, y, UIDef.getScaled(14));
      y += UIDef.LINE_HEIGHT + UIDef.RAND;
      
      // The model reads ivObjects live and ignores data listeners, so the list learns of swaps
      // only through the repaint calls after each move.
      ivObjectList = new JList<>(new ListModel()
                                                         {
                                                           @Override
														public Object getElementAt(int ind)
                                                           {
                                                             // Indices past the end give null instead of
                                                             // throwing.
                                                             if (ind < ivObjects.length) return ivObjects[ind];
                                                             else return null;
                                                           }

                                                           @Override
														public void addListDataListener(ListDataListener listener) {}

						@Override
						public void removeListDataListener(ListDataListener listener) {}

						@Override
						public int getSize() { return ivObjects.length; }
    });
      ivObjectList.setCellRenderer(this);
      ivObjectList.addMouseListener(
            new MouseAdapter()
            {
              public void mousePressed(MouseEvent e)
              {
                // Records the clicked row, then enables up only if it is not the first row and
                // down only if it is not the last.
                ivActSelInd = ivObjectList.locationToIndex(e.getPoint());
                ivMoveObjectUpButton.setEnabled(ivActSelInd > 0);
                ivMoveObjectDownButton.setEnabled(ivActSelInd < ivObjects.length-1);
                ivObjectList.repaint();
              }
            });
      // List height is the dialog height minus five borders, the label line and two button rows
      // (the move row and the OK row).
      int listh = HOEHE - 5*UIDef.RAND - UIDef.LINE_HEIGHT - 2*UIDef.BUT_HEIGHT;

      addAndApplyBounds(new JScrollPane(ivObjectList), UIDef.RAND, y, INNER_BREITE, listh);
      y += listh + UIDef.RAND;
      
      int lbw = (INNER_BREITE - UIDef.RAND)/2;
      // The right button takes the rest of the width after the left button and the gap, so an odd
      // remainder goes to it.
      int rbw = INNER_BREITE - UIDef.RAND - lbw;
      ivMoveObjectUpButton.setFont(FontManager.getFont("SSB14"));
      ivMoveObjectUpButton.setActionCommand("UP");
      ivMoveObjectUpButton.addActionListener(this); 
      ivMoveObjectUpButton.setEnabled(false);
      ivMoveObjectDownButton.setFont(FontManager.getFont("SSB14"));
      ivMoveObjectDownButton.setActionCommand("DOWN");
      ivMoveObjectDownButton.addActionListener(this); 
      ivMoveObjectDownButton.setEnabled(false);
      addAndApplyBounds(ivMoveObjectUpButton, UIDef.RAND, y, lbw, UIDef.BUT_HEIGHT);
      addAndApplyBounds(ivMoveObjectDownButton, 2*UIDef.RAND + lbw, y, rbw, UIDef.BUT_HEIGHT);
      
      y += UIDef.BUT_HEIGHT + UIDef.RAND;
      // Only the OK button is placed here; it spans the full inner width below the move buttons.
      applyBounds(ivOkButton, UIDef.RAND, y, INNER_BREITE, UIDef.BUT_HEIGHT);
    }
  
  @Override
public boolean okAndNoWanted() { return false; }
  
  @Override
public boolean onlyOKWanted() { return true; }

  /**
   * One shared label is reused for every cell. The highlight follows ivActSelInd rather than
   * isSelected, so it matches the row the buttons will move. The text is padded with a space on
   * each side.
   */
  @Override
public Component getListCellRendererComponent(JList list, Object value, int index, 
                                                boolean isSelected, boolean cellHasFocus)
  {
    ivObjectLabel.setText(new StringBuffer(" ").append(value.toString()).append(" ").toString());
    if (index == ivActSelInd)
    {
      // The label must be opaque for its background color to be painted.
      ivObjectLabel.setOpaque(true);
      ivObjectLabel.setBackground(UIDef.SELECTED_BACKGROUND);
    }
    else
    {
      ivObjectLabel.setOpaque(false);
      ivObjectLabel.setBackground(null);
    }
    return ivObjectLabel;
  }
  
  /**
   * UP and DOWN swap the chosen row with its neighbor in both arrays, and the chosen index follows
   * the moved object. Example: with [A, B, C] and ivActSelInd 2, UP gives [A, C, B], indices [0,
   * 2, 1], and ivActSelInd 1. Any other command goes to the base class.
   */
  @Override
public void actionPerformed(ActionEvent e)
  {
    String comm = e.getActionCommand();
    if (comm.equals("UP"))
    {
      if (ivActSelInd > 0)
      {
        Object drueber = ivObjects[ivActSelInd-1];
        ivObjects[ivActSelInd - 1] = ivObjects[ivActSelInd];
        ivObjects[ivActSelInd] = drueber;
        int dint = ivIndices[ivActSelInd-1];
        ivIndices[ivActSelInd - 1] = ivIndices[ivActSelInd];
        ivIndices[ivActSelInd] = dint;
        ivActSelInd--;
        ivObjectList.repaint();
        // After the move the buttons are re-enabled from the new position, so the object can keep
        // moving until it reaches either end.
        ivMoveObjectUpButton.setEnabled(ivActSelInd > 0);
        ivMoveObjectDownButton.setEnabled(ivActSelInd < ivObjects.length-1);
      }
    }
    else if (comm.equals("DOWN"))
    {
      if (ivActSelInd < ivObjects.length-1)
      {
        Object drunter = ivObjects[ivActSelInd+1];
        ivObjects[ivActSelInd+1] = ivObjects[ivActSelInd];
        ivObjects[ivActSelInd] = drunter;
        int dint = ivIndices[ivActSelInd+1];
        ivIndices[ivActSelInd+1] = ivIndices[ivActSelInd];
        ivIndices[ivActSelInd] = dint;
        ivActSelInd++;
        ivObjectList.repaint();
        ivMoveObjectUpButton.setEnabled(ivActSelInd > 0);
        ivMoveObjectDownButton.setEnabled(ivActSelInd < ivObjects.length-1);
      }
    }
    else super.actionPerformed(e);
  }
}
