/*
 * Combines child search nodes with AND or OR logic, forming the inner nodes of a search tree whose
 * leaves compare single values. Each evaluation method walks the kids in order, stops at the first
 * result that decides the outcome, and then passes that outcome through the inherited NOT flag.
 * Lifecycle calls, XML writing and disposal are forwarded to the kids. addWheres folds the kids'
 * clause fragments into one parenthesised clause. The kid list also serves as the Swing TreeNode
 * child list, so tree views show the same order as evaluation.
 */
package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.util.XMLNode;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import mausoleum.mouse.Mouse;

public class SDGrouper
extends SDNode
{

  public static final int TYP_AND = 0;
  public static final int TYP_OR = 1;

  /**
   * Ordered children that evaluation, XML output and tree display all follow; kids should be added
   * through addKid so their parent link gets set.
   */
  public final Vector ivKids = new Vector();

  public int ivType = TYP_AND;

  public int ivMode = 0;


  public SDGrouper()
  {
  }


  public SDGrouper(boolean pIsAnd)
  {
    ivType = pIsAnd ? TYP_AND : TYP_OR;
  }



  public boolean isAnd()
  {
    if(ivType == TYP_AND)
      return true;
    else
      return false;
  }


  public void prepareForSearch(boolean pFull)
  {
    SDNode sdnode = null;
    for(Enumeration en = children(); en.hasMoreElements(); )
    {
      sdnode = (SDNode)en.nextElement();
      sdnode.prepareForSearch(pFull);
    }
    sdnode = null;
  }


  public void searchFinished(boolean pFull)
  {
    SDNode sdnode = null;
    for(Enumeration en = children(); en.hasMoreElements(); )
    {
      sdnode = (SDNode)en.nextElement();
      sdnode.searchFinished(pFull);
    }
    sdnode = null;
  }



  public String getAttributeXML()
  {
    String msRes = new StringBuffer().append("typ=\"").append(isAnd() ? "and" : "or").append("\"").toString();
    if(ivMode != 0)
      msRes = new StringBuffer().append(msRes).append(" mode=\"").append(ivMode).append("\"").toString();
    return msRes;
  }


  public String getKidXML(int pTabs)
  {
    StringBuffer msb = new StringBuffer();
    SDNode kid;
    // Kids are written at the depth getXML has already raised by one; with no kids the result is
    // an empty string rather than null, so the group still gets separate open and close tags.
    for(Iterator iter = ivKids.iterator(); iter.hasNext(); msb.append(kid.getXML(pTabs)))
      kid = (SDNode)iter.next();

    return msb.toString();
  }


  public void init(XMLNode pNode)
  {
    // Any typ value other than "and", a misspelling included, becomes OR.
    ivType = pNode.getAttributeValue("typ", "and").equals("and") ? TYP_AND : TYP_OR;
    String mode = pNode.getAttributeValue("mode", null);
    if(mode != null)
      try
      {
        ivMode = Integer.parseInt(mode);
      }
      catch(Exception e) { }
    Vector kids = pNode.getKidVector();
    if(kids == null || kids.isEmpty())
      return;
    Iterator iter = kids.iterator();
    XMLNode kidNode;
    SDNode kid;
    for(; iter.hasNext(); )
    {
      kidNode = (XMLNode)iter.next();
      // Kids whose class attribute is missing or cannot be instantiated come back null and are
      // dropped, so the remaining conditions still load.
      kid = initFromNode(kidNode);
      if(kid != null)
        addKid(kid);
    }

  }


  public boolean isFullyDefined()
  {
    // An empty group counts as undefined, even though match lets it pass.
    if(ivKids.isEmpty())
      return false;
    for(Iterator iterator = ivKids.iterator(); iterator.hasNext();)
    {
      SDNode node = (SDNode)iterator.next();
      if(!node.isFullyDefined())
        return false;
    }

    return true;
  }


  public void dispose()
  {
    SDNode node;
    for(Iterator iter = ivKids.iterator(); iter.hasNext(); node.dispose())
      node = (SDNode)iter.next();

    super.dispose();
  }


  public void addKid(SDNode pKid)
  {
    ivKids.add(pKid);
    pKid.ivSuperNode = this;
  }


  public String getDescription()
  {
    return ivType == TYP_AND ? "AND" : "OR";
  }

  public boolean match(Object pOo)
  {
    if(ivKids.isEmpty())
      return invertIN(true);
    boolean isOr = ivType == TYP_OR;
    for(Iterator iter = ivKids.iterator(); iter.hasNext();)
    {
      SDNode node = (SDNode)iter.next();
      // For AND (isOr false), the first failing kid decides false; for OR, the first passing kid
      // decides true. E.g. an OR over kids giving false, true, false stops at the second kid and
      // returns true, or false when ivNOT is set. Going through doMatch also updates each kid's
      // counters.
      if(node.doMatch(pOo) == isOr)
        return invertIN(isOr);
    }

    return invertIN(!isOr);
  }


  public boolean checkWithIndex(Long pMausID, String pIndexTag)
  {
    if(ivKids.isEmpty())
      return invertIN(true);
    boolean isOr = ivType == TYP_OR;
    for(Iterator iter = ivKids.iterator(); iter.hasNext();)
    {
      SDNode node = (SDNode)iter.next();
      if(node.checkWithIndex(pMausID, pIndexTag) == isOr)
        return invertIN(isOr);
    }

    return invertIN(!isOr);
  }


  public void addWheres(Vector pTarget, Vector pIndices)
  {
    Vector vec = new Vector();
    for(Iterator iter = ivKids.iterator(); iter.hasNext(); )
    {
      SDNode node = (SDNode)iter.next();
      node.addWheres(vec, pIndices);
    }

    // Kids that contribute nothing leave no empty parentheses, and a NOT on such a group is
    // dropped along with them.
    if(vec.isEmpty())
      return;
    StringBuilder msb = new StringBuilder();
    if(ivNOT)
      msb.append(" NOT ");
    msb.append("(");
    // E.g. fragments "a=1" and "b=2" in a negated OR group give " NOT (a=1 OR b=2)".
    for(int i = 0; i < vec.size(); i++)
    {
      if(i != 0)
        msb.append(isAnd() ? " AND " : " OR ");
      msb.append(vec.elementAt(i));
    }

    msb.append(")");
    pTarget.add(msb.toString());
    msb.setLength(0);
    msb = null;
  }

  public boolean checkAfterIndex(Object pMouse)
  {
    if(pMouse instanceof Mouse)
    {
      Mouse mausi = (Mouse)pMouse;
      // A Mouse that does not exist fails before the NOT flag is applied, so even an inverted
      // group cannot let it through.
      if(!mausi.existed())
        return false;
    }
    if(ivKids.isEmpty())
      return invertIN(true);
    boolean isOr = ivType == TYP_OR;
    for(Iterator iter = ivKids.iterator(); iter.hasNext();)
    {
      SDNode node = (SDNode)iter.next();
      // Kids that the index answers fully are taken as passing and are not evaluated again; in an
      // OR group, such a kid therefore decides true at once.
      boolean res = node.afterIndexCheckNecessary() ? node.doMatch(pMouse) : true;
      if(res == isOr)
        return invertIN(isOr);
    }

    return invertIN(!isOr);
  }


  public boolean afterIndexCheckNecessary()
  {
    if(ivKids.isEmpty())
      return false;
    for(Iterator iter = ivKids.iterator(); iter.hasNext();)
    {
      SDNode node = (SDNode)iter.next();
      if(node.afterIndexCheckNecessary())
        return true;
    }

    return false;
  }




  public Enumeration children()
  {
    return ivKids.elements();
  }


  public boolean getAllowsChildren()
  {
    return true;
  }


  public TreeNode getChildAt(int t)
  {
    if(t < 0 || t >= ivKids.size())
      return null;
    else
      return (TreeNode)ivKids.elementAt(t);
  }


  public int getChildCount()
  {
    return ivKids.size();
  }


  public int getIndex(TreeNode x)
  {
    // Gives -1 when x is not a kid.
    return ivKids.indexOf(x);
  }


  public boolean isLeaf()
  {
    return false;
  }
}
