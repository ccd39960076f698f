/*
 * Keeps the inspector in step with whichever tab is selected, and writes a table's row count into
 * the title of the tab that holds it. A change listener hands the selected MausoleumTable to
 * Inspector.adjustToTable, or null when the selected component is anything else. Adding a
 * component through add(title, component) calls the model's ownerFilterAlarm once the superclass
 * has inserted it. The static title helpers work on any JTabbedPane that WindowUtils finds around
 * the table, not only on this class.
 */
package mausoleum.tables;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;

public class MausoleumTableTabbedPane extends JTabbedPane
{
  private static final long serialVersionUID = 1234234L;

  /**
   * Passes -1 as the second value, so the title shows only the row count.
   */
  public static void setCountTitleFor(final String titelPrefix, final MausoleumTable table) 
  {
    setCountTitleFor(titelPrefix, table, -1);
  }
  
  public static void setCountTitleFor(final String titelPrefix, final MausoleumTable table, final int secVal) 
  {
    // Does nothing when no tabbed pane encloses the table, or when the table is not itself a tab
    // (index -1).
    JTabbedPane tp = WindowUtils.getJTabbedPane(table);
    if(tp != null)
    {
      int ind = tp.indexOfComponent(table);
      if(ind != -1)
      {
        // The -1 sentinel selects the short form. For example, prefix "Mice" with 12 rows gives
        // "Mice [12]", and with secVal 40 gives "Mice [12/40]".
        if(secVal == -1) tp.setTitleAt(ind, new StringBuffer(String.valueOf(titelPrefix)).append(" [").append(table.ivModel.getRowCount()).append("]").toString());
        else             tp.setTitleAt(ind, new StringBuffer(String.valueOf(titelPrefix)).append(" [").append(table.ivModel.getRowCount()).append("/").append(secVal).append("]").toString());
      }
    }  
  }
  
  public MausoleumTableTabbedPane() 
  {
    addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent evt)
        {
          JTabbedPane pane = (JTabbedPane)evt.getSource();
    
          // With no tab selected this is null, which fails the instanceof test, so the inspector
          // is reset to null.
          Component selComp = pane.getSelectedComponent();
          if(selComp instanceof MausoleumTable)
          {
            MausoleumTable mt = (MausoleumTable)selComp;
            Inspector.adjustToTable(mt);
          }
          else
          {
            Inspector.adjustToTable(null);
          }
        }  // end: stateChanged
      }
    );
    setOpaque(false);
  }
  
  /**
   * Informs the model about the now visible table. 
   */
  public Component add(final String title, final Component component)
  {
    Component res = super.add(title, component);    // MUSS ERST! sein, da das add in 'super' das ...
    if(res instanceof MausoleumTable)               // ... component auf einigen 'echten' Tabellen ersetzt.
    {
      MausoleumTable mt = (MausoleumTable)res; 
      // Only a component that comes back from super.add as a MausoleumTable triggers the alarm;
      // any other component is returned unchanged.
      mt.ivModel.ownerFilterAlarm();
    }
    return res;
  }  
  
}
