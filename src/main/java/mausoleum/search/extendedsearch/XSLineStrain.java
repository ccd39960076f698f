/*
 * Builds a search row for strain with "doesn't matter", "none" and each current strain of the
 * group, plus a "..." button that opens a strain picker and selects the matching entry. Strains
 * are kept in ivStrains in combo box order after the two fixed entries, and fillXSObject maps the
 * selected index to a strain ID on an XSObject: 0L, -1L, or the strain's own ID.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.gui.MGButton;
import mausoleum.inspector.Inspector;
import mausoleum.mouse.XSObject;
import mausoleum.requester.SelectIDObjectRequester;
import mausoleum.strain.Strain;
import mausoleum.strain.StrainManager;

public class XSLineStrain extends XSLine implements ItemListener
{
  private final Vector ivStrains;

  public XSLineStrain(ActionListener al, JPanel jp, int y, String group)
  {
    super(Babel.get("STRAIN"), al);

    ivStrains = StrainManager.cvInstance.getActualObjectVector(group, true, true);
    int siz = 2 + ivStrains.size(); // two fixed entries precede the strains
    String[] arr = new String[siz];
    arr[0] = Babel.get("DOESNTMATTER");
    arr[1] = Babel.get("NONESING");
    for(int i = 0; i < ivStrains.size(); i++)
    {
      arr[i + 2] = ((Strain)ivStrains.elementAt(i)).getBrowseNameInclServicePrefix();
    }

    MGButton but = new MGButton("...");
    but.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        Strain selStrain = SelectIDObjectRequester.getSelectedStrain(Inspector.getInspector(), ivStrains, true);
        if(selStrain != null)
        {
          // Maps the picker result back to a combo index: the strain at ivStrains position 0
          // becomes index 2.
          int ind = ivStrains.indexOf(selStrain);
          if(ind != -1)
          {
            ivComboBox.setSelectedIndex(ind+2);
          }
        }
      }
    });
    ivExtra = but;

    ivComboBox = new JComboBox(arr);
    // Done before the item listener is added, so setting the start selection sends no SEL event.
    ivComboBox.setSelectedIndex(0);

    ivComboBox.addItemListener(this);

    super.arrangeComponents(jp, y);
  }

  public void fillXSObject(XSObject xobj)
  {
    int selIndex = ivComboBox.getSelectedIndex();
    if(selIndex == 0)
    {
      xobj.ivStrainID = 0L;
    }
    else if(selIndex == 1)
    {
      xobj.ivStrainID = -1L;
    }
    else if(selIndex > 1)
    {
      // selIndex 3 reads ivStrains element 1.
      Strain strain = (Strain)ivStrains.elementAt(selIndex-2);
      xobj.ivStrainID = strain.getID();
    }
    // The flag is taken from the row's check box whichever strain is chosen.
    xobj.ivStrainIDFlag = ivCheckBox.isSelected();
  }

  public void itemStateChanged(ItemEvent e)
  {
    ivActionListener.actionPerformed(new ActionEvent(this, 0, "SEL"));
  }

}
