/*
 * Asks the user which session reports to produce, showing one checkbox per report kind. A box
 * starts ticked when its kind is marked dirty in SessionReport, and it can only be changed when
 * the session has at least one object of that kind. getWantedReportTypes builds the requester,
 * whose constructor lays out the rows and the OK button and then shows it. Once the constructor
 * returns, the method reads the OK flag and the ticked boxes back from ivSelectionLines and turns
 * them into report type codes.
 */
package mausoleum.factsheets.sessionreports;

import de.mellerel.netobjects.util.Babel;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;

import mausoleum.inspector.Inspector;
import mausoleum.requester.BasicRequester;
import mausoleum.tables.TableFrameCage;
import mausoleum.tables.TableFrameMouse;
import mausoleum.ui.UIDef;

public class SelectSessionReportsRequester extends BasicRequester
{

  private static final long serialVersionUID = 1L;
  private static final int BREITE = 400;
  private static final int HOEHE = 300;
  
  private static final int RAND = UIDef.RAND;
  private static final int INTER_LINE = UIDef.INNER_RAND;
  private static final int LINE_HEIGHT = 26;
  private static final int BUT_HEIGHT = 34;
  /**
   * Rows in the fixed order built by getReportSelectionLines. Set once in the constructor and read
   * back by getWantedReportTypes after the dialog has been shown.
   */
  private final Vector ivSelectionLines;
  
  /**
   * Returns the type codes of the ticked rows in row order. Returns null when ivWarOK is false or
   * when no box is ticked, so the result is never an empty array. The first pass counts the ticks
   * so the array can be sized exactly, and the second pass fills it. For example, if only the
   * created and killed rows are ticked, the result is {TYPE_NEW, TYPE_KILLED}, which is {1, 2}.
   */
  public static int[] getWantedReportTypes()
  {
    SelectSessionReportsRequester ssrr = new SelectSessionReportsRequester();
    if(ssrr.ivWarOK)
    {
      int anz = 0;
      Iterator iter = ssrr.ivSelectionLines.iterator();
      while(iter.hasNext())
      {
        SessionReportZeile srz = (SessionReportZeile)iter.next();
        // A disabled row whose box was pre-ticked because its kind was dirty is still counted
        // here.
        if(srz.ivReportCheck.isSelected())
          anz++;
      }
      if(anz != 0)
      {
        int[] res = new int[anz];
        int pos = 0;
        
        Iterator iter1 = ssrr.ivSelectionLines.iterator();
        while(iter1.hasNext())
        {
          SessionReportZeile srz = (SessionReportZeile)iter1.next();
          if(srz.ivReportCheck.isSelected())
            res[pos++] = srz.ivReportType;
        }
        return res;
      }
      else
        return null;
    }
    else
      return null;
  }
  
  /**
   * Builds the five rows in a fixed order: created mice, weaned mice, killed mice, new cages,
   * touched cages. A single vector v is handed to each session query in turn, and it is cleared
   * before every query so each row's enabled state reflects only its own kind. A row is pre-ticked
   * when its kind's dirty flag is set, and enabled only when the query returned at least one
   * object.
   */
  private static Vector getReportSelectionLines()
  {
    Vector res = new Vector();
    //created mice
    Vector v = new Vector();
    TableFrameMouse.getNewMiceOfSession(v);
    res.add(new SessionReportZeile(Babel.get("SESSION_REPORT_CREATED_MICE"),
                                   SessionReport.TYPE_NEW,
                                   SessionReport.isNewMiceDirty(),
                                   v != null && !v.isEmpty()));
    
    
    //weaned mice
    v.clear();
    TableFrameMouse.getWeanedMiceOfSession(v);
    res.add(new SessionReportZeile(Babel.get("SESSION_REPORT_WEANED_MICE"),
                                   SessionReport.TYPE_WEANED,
                                   SessionReport.isWeanedMiceDirty(),
                                   v != null && !v.isEmpty()));
    
    
    //killed mice
    v.clear();
    TableFrameMouse.getKilledMiceOfSession(v);
    res.add(new SessionReportZeile(Babel.get("SESSION_REPORT_KILLED_MICE"),
                                   SessionReport.TYPE_KILLED,
                                   SessionReport.isKilledMiceDirty(),
                                   v != null && !v.isEmpty()));
    
    
    //new cages
    v.clear();
    TableFrameCage.getNewCagesOfSession(v);
    res.add(new SessionReportZeile(Babel.get("SESSION_REPORT_NEW_CAGES"),
                                   SessionReport.TYPE_NEW_CAGES,
                                   SessionReport.isNewCagesDirty(),
                                   v != null && !v.isEmpty()));
    
    
    //touched cages
    v.clear();
    TableFrameCage.getTouchedCagesOfSession(v);
    res.add(new SessionReportZeile(Babel.get("SESSION_REPORT_TOUCHED_CAGES"),
                                   SessionReport.TYPE_TOUCHED_CAGES,
                                   SessionReport.isTouchedCagesDirty(),
                                   v != null && !v.isEmpty()));
    
    return res;
  }
  
  private SelectSessionReportsRequester()
  {
    // The requester is parented to the inspector window. The 400x300 size is only a starting
    // value; setInnerSize replaces it at the end of the constructor.
    super(Inspector.getInspector(),BREITE, HOEHE);
    setTitle(Babel.get("SESSION_REPORT"));
    
    int y = RAND;
    ivSelectionLines = getReportSelectionLines();
    Iterator iter = ivSelectionLines.iterator();
    while(iter.hasNext())
    {
      SessionReportZeile srz = (SessionReportZeile)iter.next();
      // Each row spans the full width minus the two margins and is LINE_HEIGHT tall. Rows are
      // separated by INTER_LINE.
      addAndApplyBounds(srz.ivReportCheck, RAND, y, BREITE-(2*RAND), LINE_HEIGHT);
      
      y += LINE_HEIGHT + INTER_LINE;
    }
    
    // After the loop, y includes one trailing INTER_LINE. This step swaps it for RAND so the
    // button sits a full margin below the last row. With five rows, y becomes RAND + 5*26 +
    // 4*INTER_LINE + RAND.
    y += RAND-INTER_LINE;
    //sonstige buttons anlegen
    applyBounds(ivOkButton, RAND, y, BREITE-(2*RAND), BUT_HEIGHT);
    y += BUT_HEIGHT + RAND;
    
    // The inner height is the final y, covering the rows, the button and the margins. The width
    // stays at 400.
    setInnerSize(BREITE,y);
    // getWantedReportTypes reads ivWarOK and the checkbox states as soon as this constructor
    // returns.
    setVisible(true);
    return;
  }//Ende Konstruktor SelectSessionReportsRequester
  
  @Override
  public boolean okAndNoWanted()
  {
    return false;
  }//Ende okAndNoWanted
  
  @Override
  public boolean onlyOKWanted()
  {
    return true;
  }//Ende onlyOKWanted
  
  /**
   * One row of the requester: a checkbox together with the SessionReport type code it stands for.
   */
  public static class SessionReportZeile
  {
    public JCheckBox ivReportCheck = null;
    public int ivReportType = 0;
    
    /**
     * selected sets the initial tick and enabled decides whether the user can toggle it.
     * setOpaque(false) lets the dialog background show through the checkbox.
     */
    public SessionReportZeile(String label, int type, boolean selected, boolean enabled)
    {
      ivReportCheck = new JCheckBox(label);
      ivReportCheck.setSelected(selected);
      ivReportCheck.setEnabled(enabled);
      ivReportCheck.setOpaque(false);
      ivReportType = type;
    }//Ende Konstruktor SessionReportZeile
  }//Ende SessionReportZeile
}//Ende SelectSessionReportsRequester
