/*
 * Models one node of a workflow of standard tasks, each with a day offset, a time preference, an
 * optional end offset and frequency, and optional child nodes. It exposes itself to Swing trees
 * through TreeNode. A whole subtree serializes to a pipe-separated string in which the text fields
 * and each child's own string are Base64-encoded and the children are joined by commas. The string
 * constructor rebuilds the subtree recursively, and add and remove keep ivKids and each child's
 * ivSuperNode in step.
 */
package mausoleum.mouse;

import de.mellerel.netobjects.tools.Base64Manager;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import mausoleum.helper.Zeile;

/**ein node aus dem Arbeitsablauf, kann Kinder haben
*/
public class TaskWorkFlow  implements TreeNode
{
  public static final int ROOT_ID = -3; //Wurzelelement im Baum

  ///FIELDS

	public TaskWorkFlow ivSuperNode = null; //Elternknoten

  /**
   * null at this time means no kids
   */
  public Vector ivKids = null;

  /**
   * id the Standard Task, default == 0
   */
  public int ivStandardTaskID = 0;

  public String ivDescription = null;
  public String ivDetails = null;


  /**
   * dayoffset to previous step, default = 0
   */
  public int ivDayOffset = 0;

  /**
   * uhrzeit pref
   */
  public int ivTime = 0;

  /**
   * Integer.MIN_VALUE means no end offset; getInitString then leaves that column empty, and
   * parsing turns an empty column back into MIN_VALUE.
   */
  public int ivDayOffsetEnd = Integer.MIN_VALUE;
  public int ivFrequency = 0;

  ///CONSTRUCTORS

  public TaskWorkFlow()
  {
  }

  /**
   * Convenience Konstruktor
   */
  public TaskWorkFlow(int stdID,
    String descr,
    String details,
    int dayOffset,
    int time)
  {
    this(stdID,
      descr,
      details,
      dayOffset,
      time,
      Integer.MIN_VALUE,
      0);
  }

  public TaskWorkFlow(int stdID,
                      String descr,
                      String details,
                      int dayOffset,
                      int time,
                      int dayOffsetEnd,
                      int frequency)
  {
    ivStandardTaskID = stdID;
    ivDescription = descr;
    ivDetails = details;
    ivDayOffset = dayOffset;
    ivTime = time;
    ivDayOffsetEnd = dayOffsetEnd;
    ivFrequency = frequency;
  }

  public TaskWorkFlow(String initString)
  {
    // The columns are read in the order getInitString writes them: ID, description, details,
    // offset, time, end offset, frequency, children.
    Zeile z = new Zeile(initString, '|');
    int col = 0;
    ivStandardTaskID = z.getInt(col++, 0);
    ivDescription = z.getStringB64(col++, null);
    ivDetails = z.getStringB64(col++, null);
    ivDayOffset = z.getInt(col++, 0);
    ivTime = z.getInt(col++, 0);
    ivDayOffsetEnd = z.getInt(col++, Integer.MIN_VALUE);
    ivFrequency = z.getInt(col++, 0);
    // An empty children column leaves ivKids null, so the node stays a leaf.
    String kidInit = z.getStringNONEmpty(col++, null);
    if(kidInit != null)
    {
      ivKids = new Vector();
      Zeile z2 = new Zeile(kidInit, ',');
      for(int i = 0; i < z2.size(); i++)
      {
        String s = z2.getStringB64(i, null);
        // Empty decoded entries are skipped instead of producing blank child nodes.
        if(s != null && s.length() != 0)
        {
          // Each child is parsed recursively and attached through add, so its parent link is set.
          add(new TaskWorkFlow(s));
        }
      }
    }
  }

  public void add(TaskWorkFlow twf)
  {
    // ivKids is created lazily, because null is what stands for "no children".
    if(ivKids == null) ivKids = new Vector();
    ivKids.add(twf);
    twf.ivSuperNode = this;
  }

  public void remove(TaskWorkFlow twf)
  {
    if(ivKids != null)
    {
      ivKids.remove(twf);
      // An emptied list is set back to null, so isLeaf and getAllowsChildren report a leaf again.
      if(ivKids.isEmpty())
      {
        ivKids = null;
      }
      twf.ivSuperNode = null;
    }
  }

  public String getInitString()
  {
    StringBuffer msb = new StringBuffer();
    msb.append(ivStandardTaskID).append("|");
    msb.append(ivDescription == null ?
               "" :
               Base64Manager.encodeBase64(ivDescription)).append("|");
    msb.append(ivDetails == null ?
               "" :
               Base64Manager.encodeBase64(ivDetails)).append("|");
    msb.append(ivDayOffset).append("|");
    msb.append(ivTime).append("|");
    // An unset end offset or a frequency of 0 writes an empty column; e.g. ID 5, description "A",
    // offset 2, time 0 and no children give "5|<Base64 of A>||2|0||||".
    if(ivDayOffsetEnd != Integer.MIN_VALUE)
      msb.append(ivDayOffsetEnd);
    msb.append("|");
    if(ivFrequency != 0)
      msb.append(ivFrequency);
    msb.append("|");
    if(ivKids != null && !ivKids.isEmpty())
    {
      for(int i = 0; i < ivKids.size(); i++)
      {
        TaskWorkFlow twf = (TaskWorkFlow)ivKids.elementAt(i);
        if(i != 0) msb.append(",");
        // Child strings are Base64-encoded so their own pipes and commas cannot split the parent's
        // columns.
        msb.append(Base64Manager.encodeBase64(twf.getInitString()));
      }
    }
    msb.append("|");
    return msb.toString();
  }

  //interface TreeNode
  public TreeNode getChildAt(int childIndex)
  {
    // An index at or beyond the child count returns null instead of throwing.
    return ivKids == null || ivKids.size() <= childIndex ? null : (
      TaskWorkFlow)ivKids.elementAt(childIndex);
  }

  //interface TreeNode
  public int getChildCount()
  {
    return ivKids == null ? 0 : ivKids.size();
  }

  //interface TreeNode
  public TreeNode getParent()
  {
    return ivSuperNode;
  }

  //interface TreeNode
  public int getIndex(TreeNode node)
  {
    return ivKids == null ? -1 : ivKids.indexOf(node);
  }

  //interface TreeNode
  public boolean getAllowsChildren()
  {
    // Children are allowed only while some exist, so an empty node reports that it allows none.
    if(ivKids != null) return true;
    else return false;
  }

  //interface TreeNode
  public boolean isLeaf()
  {
    if(ivKids == null) return true;
    else return false;
  }

  //interface TreeNode
  public Enumeration children()
  {
    // A leaf returns null here, not an empty enumeration.
    return ivKids == null ? null : ivKids.elements();
  }

}
