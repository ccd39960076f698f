/*
 * Builds a search row for mouse line with "doesn't matter", "none" and each current line of the
 * group, plus a "..." button that opens a line picker and selects the matching entry. fillXSObject
 * maps the selected index to a line ID on an XSObject: 0L for doesn't matter, -1L for none,
 * otherwise the line's own ID.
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
import mausoleum.line.Line;
import mausoleum.line.LineManager;
import mausoleum.mouse.XSObject;
import mausoleum.requester.SelectIDObjectRequester;

public class XSLineLine extends XSLine implements ItemListener
{
  private final Vector ivLines;

  public XSLineLine(ActionListener al, JPanel jp, int y, String group)
  {
    super(Babel.get("LINE"), al);

    ivLines = LineManager.cvInstance.getActualObjectVector(group, true, true);

    int siz = 2 + ivLines.size(); // two fixed entries precede the lines
    String[] arr = new String[siz];
    arr[0] = Babel.get("DOESNTMATTER");
    arr[1] = Babel.get("NONE");
    for(int i = 0; i < ivLines.size(); i++)
    {
      Line line = (Line)ivLines.elementAt(i);
      arr[i + 2] = line.getBrowseNameInclServicePrefix();
    }

    MGButton but = new MGButton("...");
    but.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        Line selLine = SelectIDObjectRequester.getSelectedLine(Inspector.getInspector(), ivLines, true);
        if(selLine != null)
        {
          // indexOf finds the picked line in ivLines; adding 2 skips the two fixed entries, so the
          // line at position 0 becomes combo index 2.
          int ind = ivLines.indexOf(selLine);
          if(ind != -1)
          {
            ivComboBox.setSelectedIndex(ind+2);
          }
        }
      }
    });

    ivExtra = but;
    ivComboBox = new JComboBox(arr);
    ivComboBox.addItemListener(this);

    super.arrangeComponents(jp, y);
  }

  public void fillXSObject(XSObject xobj)
  {
    int selIndex = ivComboBox.getSelectedIndex();
    if(selIndex == 0)
    {
      xobj.ivLineID = 0L;
    }
    else if(selIndex == 1)
    {
      xobj.ivLineID = -1L;
    }
    else if(selIndex > 1)
    {
      // Undoes the offset: selIndex 4 reads ivLines element 2.
      Line line = (Line)ivLines.elementAt(selIndex-2);
      xobj.ivLineID = line.getID();
    }
    xobj.ivLineIDFlag =ivCheckBox.isSelected();
  }

  /**
   * A JComboBox selection change fires one item event for the deselected entry and one for the new
   * one, so the listener gets SEL twice per change.
   */
  public void itemStateChanged(ItemEvent e)
  {
    ivActionListener.actionPerformed(new ActionEvent(this, 0, "SEL"));
  }
}
