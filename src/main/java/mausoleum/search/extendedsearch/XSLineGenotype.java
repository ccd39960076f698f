/*
 * Builds a search row for genotype whose choices are "doesn't matter", set, not set, and a
 * "specify" entry that opens a locus and allele picker. Each picked genotype is remembered as a
 * display string plus its LocusAndAlleles array in two parallel vectors and inserted into the
 * combo box. fillXSObject then turns the current choice into a genotype value on an XSObject.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.inspector.Inspector;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.locus.SelectLocusAndGenotypesRequester;
import mausoleum.mouse.XSObject;

public class XSLineGenotype extends XSLine
{
  private final static String DOESNT_MATTER;
  private final static String SET;
  private final static String NOT_SET;
  private final static String SPECIFIC;
  private static String[] ARRAY;

  /**
   * Labels are fixed once per class load, so the equals checks in the listener and in fillXSObject
   * compare against the same strings shown in the box.
   */
  static
  {
	DOESNT_MATTER = Babel.get("DOESNTMATTER");
    SET = Babel.get("SET");
    NOT_SET = Babel.get("NOTSET");
    SPECIFIC = Babel.get("SPECIFYGENOTYPE");

    ARRAY = new String[4];
    ARRAY[0] = DOESNT_MATTER;
    ARRAY[1] = SET;
    ARRAY[2] = NOT_SET;
    ARRAY[3] = SPECIFIC;
  }

  /**
   * Same index in both vectors: the string shown in the box and the array it was built from.
   */
  private final Vector ivAddedStrings = new Vector();
  private final Vector ivAddedLocusAndAllelArrays = new Vector();
  private final String ivGroup;

  public XSLineGenotype(ActionListener al, JPanel jp, int y, String group)
  {
    super(Babel.get("GENOTYPE"), al);

    ivGroup = group;

    ivComboBox = new JComboBox(ARRAY);
    ivComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ds = (String)ivComboBox.getSelectedItem();
        if(ds.equals(SPECIFIC))
        {
          LocusAndAlleles[] lalArray = SelectLocusAndGenotypesRequester.selectLocusAndAlleles(Inspector.getInspector(), ivGroup, true);
          if(lalArray != null)
          {
            String genString = LocusAndAlleles.getGenotypeString(lalArray, ivGroup);
            // A genotype that was already picked is just reselected instead of being added a
            // second time.
            if(ivAddedStrings.contains(genString))
            {
              ivComboBox.setSelectedItem(genString);
            }
            else
            {
              ivAddedStrings.addElement(genString);
              ivAddedLocusAndAllelArrays.addElement(lalArray);
              // Inserting at 3 puts the new genotype just above the specify entry, so the newest
              // pick sits at index 3 and older picks move down by one.
              ivComboBox.insertItemAt(genString, 3);
              ivComboBox.setSelectedIndex(3);
            }
          }
          else
          {
            // Cancelling the picker falls back to "doesn't matter" rather than leaving the specify
            // entry selected.
            ivComboBox.setSelectedIndex(0);
          }
        }
        ivActionListener.actionPerformed(new ActionEvent(this, 0, "SEL"));
      }
    }
    );

    super.arrangeComponents(jp, y);
  }

  public void fillXSObject(XSObject xobj)
  {
    String sels = (String)ivComboBox.getSelectedItem();
    if(sels.equals(DOESNT_MATTER))
    {
      xobj.ivGenotype = null;
    }
    else if(sels.equals(SET))
    {
      xobj.ivGenotype = "XXX@set";
    }
    else if(sels.equals(NOT_SET))
    {
      xobj.ivGenotype = "XXX@none";
    }
    else
    {
      // A string that is not among the added genotypes leaves ivGenotype unchanged.
      int ind = ivAddedStrings.indexOf(sels);
      if(ind != -1)
      {
        LocusAndAlleles[] lalArray = (LocusAndAlleles[])ivAddedLocusAndAllelArrays.elementAt(ind);
        xobj.ivGenotype = LocusAndAlleles.getTransportString(lalArray);
      }
    }
    xobj.ivGenotypeFlag = ivCheckBox.isSelected();
  }
}
