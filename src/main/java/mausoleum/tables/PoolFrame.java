/*
 * Shows snapshots of mouse and cage pools in one shared window, adding a closable tab for each
 * call to showPool. The tab is titled with the current time. showPool creates the frame on first
 * use and builds a subdisplay table for each non-empty vector. It places the single table, or both
 * tables in a vertical split, into the new tab. hideIt only hides the window, so earlier tabs are
 * still there when it is shown again.
 */
package mausoleum.tables;

import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import mausoleum.alert.Alert;
import mausoleum.gui.ClosableTabbedPane;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.tables.models.MTCagePool;
import mausoleum.tables.models.MTMousePool;
import mausoleum.ui.UIDef;

public class PoolFrame extends JFrame
{
  private static final long serialVersionUID = 14861313L;
  
  /**
   * Created lazily by the first showPool call and reused afterwards; until then hideIt does
   * nothing.
   */
  private static PoolFrame cvInstance = null;
  
  private final ClosableTabbedPane ivTabbedPane = new ClosableTabbedPane(true, true);
  
  public static void hideIt()
  {
    if(cvInstance != null) cvInstance.setVisible(false);
  }
  
  public static void showPool(final Vector mice, final Vector cages)
  {
    if(cvInstance == null) cvInstance = new PoolFrame();
    // One time string labels both table headers and the tab, so a tab and the headers inside it
    // always show the same snapshot time.
    String datum = DatumFormat.getTimeString(new MyDate(new GregorianCalendar()));
    
    MausoleumTable mausTable = null;
    MausoleumTable cageTable = null;
    
    // A null or empty vector produces no table, so that pool is left out instead of being shown as
    // an empty table.
    if(mice != null && !mice.isEmpty()) 
    {
      mausTable = new MausoleumTable(new MTMousePool(), false);
      mausTable.setIsSubdisplay();
      mausTable.setHeader(new StringBuffer(String.valueOf(Babel.get("POOL_SNAPSHOT_MICE"))).append(" (").append(datum).append(")").toString());
      mausTable.ivModel.setTable(mice);        
    }
    
    if(cages != null && !cages.isEmpty()) 
    {
      cageTable = new MausoleumTable(new MTCagePool(), false);
      cageTable.setIsSubdisplay();
      cageTable.setHeader(new StringBuffer(String.valueOf(Babel.get("POOL_SNAPSHOT_CAGES"))).append(" (").append(datum).append(")").toString());
      cageTable.ivModel.setTable(cages);
    }
    
    Component comp = null;
    // When both pools are empty, only an alert appears; no tab is added and the frame is not
    // brought up.
    if(mausTable == null && cageTable == null)
    {
      Alert.showAlert(Babel.get("POOL_EMPTY"), true);
    }
    else if(mausTable != null && cageTable == null)
    {
      comp = mausTable;
    }
    else if(mausTable == null && cageTable != null)
    {
      comp = cageTable;
    }
    else if(mausTable != null && cageTable != null)
    {
      comp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mausTable, cageTable);
    }
    if(comp != null)
    {
      cvInstance.ivTabbedPane.addTab(datum, comp);
      cvInstance.ivTabbedPane.setSelectedComponent(comp);
      WindowUtils.bringUpFrame(cvInstance);
      // The proportional divider is set after the frame is brought up, because JSplitPane's
      // setDividerLocation(double) has no effect until the pane has been laid out on screen.
      if(comp instanceof JSplitPane)
      {
        JSplitPane jsp = (JSplitPane)comp;
        jsp.setDividerLocation(0.5);
      }
    }
  }
  
  public PoolFrame()
  {
    setTitle(Babel.get("MOUSOLEUM_POOLS"));
    setIconImage(MausoleumImageStore.getLogo());
    
    setContentPane(new RequesterPane(new BorderLayout()));
    getContentPane().add("Center", ivTabbedPane);
    
    setBounds(UIDef.getScaled(10), UIDef.getScaled(10), UIDef.getScaled(500), UIDef.getScaled(400));    
  } 

}
