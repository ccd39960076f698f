/*
 * A small dialog where the user picks a label printer by name for a set of objects, then prints or
 * previews them. The objects are sorted by rack position before anything else happens. The chosen
 * name is remembered in one static field for cages and another for other objects, and it is
 * preselected the next time a dialog of that kind opens. Printing or preview is queued with
 * SwingUtilities.invokeLater once the dialog has closed. The constructor lays out the controls and
 * shows the dialog itself.
 */
package mausoleum.requester;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import mausoleum.cage.Cage;
import mausoleum.gui.MGButton;
import mausoleum.inspector.Inspector;
import mausoleum.main.DefaultManager;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.rack.RackPos;
import mausoleum.ui.UIDef;

public class LabelPrintRequester extends BasicRequester {

  private static final long serialVersionUID = 1456451385L;

  private static final int BREITE = UIDef.getScaled(250);

  private static final int HOEHE = UIDef.getScaled(130);

  /**
   * Sorts cages by the sort value of their CAG_POS, ascending. A cage with no position counts as
   * -1 and goes first, so positions 5, none, 2 become none, 2, 5. Any pair that is not two cages
   * compares equal, and because Collections.sort is stable, other objects keep their order.
   */
  private static final Comparator CAGE_COMPARER = new Comparator() {
    public int compare(final Object arg0, final Object arg1) {
      if (arg0 instanceof Cage && arg1 instanceof Cage) {
        RackPos rp = (RackPos) ((Cage) arg0).get("CAG_POS");
        final int rpi0 = rp == null ? -1 : rp.getSortValue();
        rp = (RackPos) ((Cage) arg1).get("CAG_POS");
        final int rpi1 = rp == null ? -1 : rp.getSortValue();
        if (rpi0 < rpi1)
          return -1;
        if (rpi0 > rpi1)
          return 1;
      }
      return 0;
    }
  };

  /**
   * Last printer name used for cages. It starts at the DefaultManager setting, and
   * setLastUsedLablePrinter ignores null.
   */
  private static String cvLastSelectedName = DefaultManager.getLabelPrinter();

  /**
   * Last printer name used for non-cage objects; null until the first choice, so no item is
   * preselected for them.
   */
  private static String cvLastSelectedMausName = null;

  private JComboBox ivComboBox;

  private Vector ivIDObjects;

  private final boolean ivObjectsAreCages;

  public static String getLastUsedLabelPrinter() {
    return LabelPrintRequester.cvLastSelectedName;
  }

  public static void setLastUsedLablePrinter(final String s) {
    if (s != null)
      LabelPrintRequester.cvLastSelectedName = s;
  }

  public LabelPrintRequester(final Vector idObjects, final boolean objectsAreCages) {
    super(Inspector.getInspector(), LabelPrintRequester.BREITE, LabelPrintRequester.HOEHE);
    ivIDObjects = idObjects;
    // Collections.sort reorders the caller's own vector in place, so the caller sees the new order
    // too.
    Collections.sort(ivIDObjects, LabelPrintRequester.CAGE_COMPARER);
    ivObjectsAreCages = objectsAreCages;
    ivComboBox = new JComboBox<>(LabelPrinter.getNames(objectsAreCages));

    // Cage dialogs preselect the last cage printer, or the default when none is stored.
    if (objectsAreCages) {
      if (LabelPrintRequester.cvLastSelectedName != null) {
        ivComboBox.setSelectedItem(LabelPrintRequester.cvLastSelectedName);
      } else {
        ivComboBox.setSelectedItem(DefaultManager.getLabelPrinter());
      }
    } else {
      if (LabelPrintRequester.cvLastSelectedMausName != null) {
        ivComboBox.setSelectedItem(LabelPrintRequester.cvLastSelectedMausName);
      }
    }

    addAndApplyScaledBounds(ivComboBox, 10, 10, 230, 30);
    applyScaledBounds(ivOkButton, 10, 50, 160, 30);
    ivOkButton.setText(Babel.get("PRINT"));
    ivOkButton.setActionCommand("PRINT");

    // The cancel button is taller and to the right of both PRINT and PREVIEW.
    applyScaledBounds(ivNoButton, 180, 50, 60, 70);

    final MGButton but = MGButton.getRequesterButton(Babel.get("PREVIEW"));
    but.setActionCommand("PREVIEW");
    but.addActionListener(this);

    addAndApplyScaledBounds(but, 10, 90, 160, 30);

    setVisible(true);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final String comm = e.getActionCommand();
    // Both commands close the dialog even when no printer is selected; nothing is remembered or
    // queued in that case.
    if (comm.equals("PRINT") || comm.equals("PREVIEW")) {
      final String name = (String) ivComboBox.getSelectedItem();
      if (name != null) {
        if (ivObjectsAreCages) {
          LabelPrintRequester.cvLastSelectedName = name;
        } else {
          LabelPrintRequester.cvLastSelectedMausName = name;
        }

        // Queued so printing runs after this handler returns and the dialog is disposed. The
        // constant PRINT selects printing; PREVIEW selects preview.
        SwingUtilities.invokeLater(new LabelPrintInvoker(name, ivIDObjects, comm.equals("PRINT")));
      }
      dispose();
    } else if (comm.equals("CANCEL")) {
      dispose();
    }
  }

  /**
   * Carries the printer name, the objects and the print-or-preview flag to the event thread.
   */
  private static class LabelPrintInvoker implements Runnable {
    private final String ivName;

    private final Vector ivIDObjects;

    private final boolean ivPrintIt;

    public LabelPrintInvoker(final String name, final Vector idObjects, final boolean print) {
      ivIDObjects = idObjects;
      ivPrintIt = print;
      ivName = name;
    }

    @Override
    public void run() {
      if (ivPrintIt) {
        LabelPrinter.printIt(ivIDObjects, ivName);
      } else {
        LabelPrinter.previewIt(ivIDObjects, ivName);
      }
    }

  }

}
