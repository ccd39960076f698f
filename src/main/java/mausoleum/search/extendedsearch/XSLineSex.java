/*
 * Builds a search row for sex and translates the chosen entry into a numeric sex code on an
 * XSObject.
 */
package mausoleum.search.extendedsearch;

import de.mellerel.netobjects.util.Babel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import mausoleum.mouse.XSObject;

public class XSLineSex extends XSLine implements ItemListener
{
  private static String[] ARRAY;

  static
  {
    ARRAY = new String[4];
    ARRAY[0] = Babel.get("DOESNTMATTER");
    ARRAY[1] = Babel.get("NOTSET");
    ARRAY[2] = Babel.get("FEMALE");
    ARRAY[3] = Babel.get("MALE");
  }

  public XSLineSex(ActionListener al, JPanel jp, int y)
  {
    super(Babel.get("SEX"), al);

    ivComboBox = new JComboBox(ARRAY);
    ivComboBox.addItemListener(this);

    super.arrangeComponents(jp, y);
  }

  /**
   * Combo order and codes differ: doesn't matter gives 0, not set -1, female (index 2) gives 2,
   * male (index 3) gives 1. With no selection the index is -1, the default branch runs and ivSex
   * keeps its earlier value.
   */
  public void fillXSObject(XSObject xobj)
  {
    switch(ivComboBox.getSelectedIndex())
    {
      case 0:
        xobj.ivSex = 0;
        break;
      case 1:
        xobj.ivSex = -1;
        break;
      case 2:
        xobj.ivSex = 2;
        break;
      case 3:
        xobj.ivSex = 1;
        break;
      default:
        break;
    }
    xobj.ivSexFlag = ivCheckBox.isSelected();
  }

  public void itemStateChanged(ItemEvent e)
  {
    ivActionListener.actionPerformed(new ActionEvent(this, 0, "SEL"));
  }
}
