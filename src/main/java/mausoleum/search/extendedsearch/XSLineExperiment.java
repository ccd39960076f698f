/*
 * Builds a search row offering a "doesn't matter" choice plus the current experiments of the
 * user's first group and of the service group, and turns the chosen entry into an experiment ID on
 * an XSObject. The constructor fills two parallel vectors, experiment objects and display names,
 * so a combo box index maps straight to its experiment; fillXSObject reads that mapping and
 * itemStateChanged reports each change to the row's listener.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.experiment.Experiment;
import mausoleum.experiment.ExperimentManager;
import mausoleum.mouse.XSObject;

public class XSLineExperiment extends XSLine implements ItemListener
{
  private final Vector ivAllExperimentsPlusNIX;

  public XSLineExperiment(ActionListener al, JPanel jp, int y)
  {
    super(Babel.get("EXPERIMENT"), al);

    // Index 0 holds a placeholder so the object vector stays aligned with the name list, whose
    // entry 0 is the "doesn't matter" label.
    ivAllExperimentsPlusNIX = new Vector();
    ivAllExperimentsPlusNIX.add(NULLObject.INSTANCE);
    Vector allNamesPlusNIX = new Vector();
    allNamesPlusNIX.add(Babel.get("DOESNTMATTER"));


    Vector allExperimentsFromManager = new Vector();
    ExperimentManager.cvInstance.addActualObjectVector(allExperimentsFromManager, UserManager.getFirstGroup(), false, true);
    // Skips the second load when the first group already is service, so its experiments are not
    // listed twice.
    if(!UserManager.getFirstGroup().equals("service")){
    	ExperimentManager.cvInstance.addActualObjectVector(allExperimentsFromManager, "service", false, true);
    }
    // Sorting happens before the loop, so names and objects are added in the same order.
    Collections.sort(allExperimentsFromManager);
    for(Iterator iterator = allExperimentsFromManager.iterator(); iterator.hasNext();)
    {
      Experiment experiment = (Experiment)iterator.next();
      ivAllExperimentsPlusNIX.add(experiment);
      allNamesPlusNIX.add(experiment.getBrowseNameInclServicePrefix());
    }

    ivComboBox = new JComboBox(allNamesPlusNIX);
    ivComboBox.addItemListener(this);

    super.arrangeComponents(jp, y);
  }

  public void fillXSObject(XSObject xobj)
  {
    // 0L means no experiment filter; it stays when index 0 is selected or nothing is (-1).
    xobj.ivExperimentID = 0L;

    int selIndex = ivComboBox.getSelectedIndex();
    if(selIndex > 0)
    {
      Experiment exp = (Experiment)ivAllExperimentsPlusNIX.elementAt(selIndex);
      xobj.ivExperimentID = exp.getID();
    }
    xobj.ivExperimentFlag = ivCheckBox.isSelected();
  }

  public void itemStateChanged(ItemEvent e)
  {
    ivActionListener.actionPerformed(new ActionEvent(this, 0, "SEL"));
  }
}
