/*
 * Base of the search condition tree: each node carries a NOT flag, pass counters and a parent
 * link. Each node serialises itself as a nested sdnode XML element that names its own class.
 * initFromNode reverses this by instantiating the named class through reflection and letting it
 * read its attributes and kids. doMatch wraps the subclass's match to count checks and passes, and
 * the TreeNode defaults describe a node without children.
 */
package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.TabManager;
import de.mellerel.netobjects.util.XMLNode;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public abstract class SDNode
implements TreeNode
{

  public static final String TAG_SDNODE = "sdnode";
  public static final String TAG_CLASS = "class";
  public static final String TAG_NOT = "not";

  public SDNode ivSuperNode = null;

  public boolean ivNOT = false;

  public int ivChecked = 0;

  public int ivPassed = 0;

  static Class sdNodeClass;


  public SDNode()
  {
  }


  public static SDNode initFromNode(XMLNode pNode)
  {
    String clName = pNode.getAttributeValue("class", null);
    if(clName != null)
      try
      {
        // Needs a public no-argument constructor; any failure, including a bad number inside init,
        // is logged and yields null.
        SDNode msResult = (SDNode)Class.forName(clName).newInstance();
        msResult.init(pNode);
        // Read after init, so init cannot depend on ivNOT.
        msResult.ivNOT = pNode.getAttributeValue("not", "0").equals("1");
        return msResult;
      }
      catch(Exception e)
      {
        // Caches the SDNode class object, which is used only as the logging context.
        Class c = sdNodeClass;
        if(c == null)
          try
          {
            c = Class.forName("mausoleum.search.profisearch.basic.SDNode");
          }
          catch(ClassNotFoundException e1)
          {
            throw new NoClassDefFoundError(e1.getMessage());
          }
        sdNodeClass = c;
        Log.error("Wrong class", e, c);
      }
    return null;
  }


  public abstract String getAttributeXML();


  public abstract String getKidXML(int i);


  public abstract void init(XMLNode xmlnode);


  public abstract boolean isFullyDefined();


  public abstract String getDescription();


  public abstract boolean checkWithIndex(Long mouseid, String mouseentry);


  public abstract boolean afterIndexCheckNecessary();


  public abstract void addWheres(Vector target, Vector columns);


  public String getXML(int pTabs)
  {
    StringBuffer msb = new StringBuffer();
    // Produces e.g. <sdnode class="..." not="0" typ="and"> with kids one tab deeper and a matching
    // close tag, or a self-closing tag when getKidXML returns null; each line ends with CRLF.
    msb.append(TabManager.getTab(pTabs)).append("<").append("sdnode");
    msb.append(" ").append("class").append("=\"").append(getClass().getName()).append("\"");
    if(ivNOT)
      msb.append(" ").append("not").append("=\"1\"");
    else
      msb.append(" ").append("not").append("=\"0\"");
    String attrs = getAttributeXML();
    if(attrs != null)
      msb.append(" ").append(attrs);
    String kids = getKidXML(pTabs + 1);
    if(kids == null)
    {
      msb.append(" />\r\n");
    } else
    {
      msb.append(">\r\n");
      msb.append(kids);
      msb.append(TabManager.getTab(pTabs)).append("</").append("sdnode").append(">\r\n");
    }
    return msb.toString();
  }


  public abstract boolean match(Object obj);


  public void addKid(SDNode pKid)
  {
  }


  public void prepareForSearch(boolean pFull)
  {
  }


  public void searchFinished(boolean pFull)
  {
  }


  public void dispose()
  {

    ivSuperNode = null;

  }

  /**
   * With ivNOT set, true becomes false and false becomes true; otherwise the value passes through
   * unchanged.
   */
  public boolean invertIN(boolean pScafi)
  {
    if(ivNOT)
      return !pScafi;
    else
      return pScafi;
  }


  public boolean doMatch(Object pMouseFull)
  {
    // ivPassed counts results after NOT has been applied inside match, so a negated node counts
    // the objects it let through.
    ivChecked++;
    if(match(pMouseFull))
    {
      ivPassed++;
      return true;
    } else
    {
      return false;
    }
  }


  public void clearStatictics()
  {
    ivChecked = 0;
    ivPassed = 0;
    Enumeration en = children();
    // Leaf nodes return null from children, hence this guard.
    if(en != null)
    {
      while(en.hasMoreElements()) 
      {
        SDNode sdnode = (SDNode)en.nextElement();
        sdnode.clearStatictics();
      }
    }

  }


  public TreeNode getParent()
  {
    return ivSuperNode;
  }


  public Enumeration children()
  {
    return null;
  }


  public boolean getAllowsChildren()
  {
    return false;
  }


  public TreeNode getChildAt(int i1)
  {
    return null;
  }


  public int getChildCount()
  {
    return 0;
  }


  public int getIndex(TreeNode treenode)
  {
    // Returns 0 for every argument, since base nodes have no children.
    return 0;
  }


  public boolean isLeaf()
  {
    return false;
  }


}
