/*
 * Builds one privilege tree per role when the class loads: a root, below it the categories that
 * hold at least one of the role's privileges, and below those one leaf per privilege, all kept in
 * a static map keyed by role. getTree hands out the tree for a user's role. adjustForUser then
 * marks each leaf granted or not from the user's subtracted privileges and collects the leaves
 * that changed. The trees are shared static objects, so their granted flags reflect the user most
 * recently adjusted. Nodes implement TreeNode for display and Comparable by display text.
 */
package mausoleum.inspector;

import de.mellerel.netobjects.user.Privileges;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.Log;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class PrivilegeNode implements Comparable, TreeNode
{
   static {
      // The trees are built in a local map and published to cvTrees only at the end of the block.
      final HashMap trees = new HashMap();
      final Vector roles = Privileges.getRoles();
      final Vector categories = Privileges.getCategories();

      for (Iterator iter = roles.iterator(); iter.hasNext();)
      {
	 String role = (String) iter.next();
	 // Each role gets its own root and category nodes, so no node is shared between roles.
	 PrivilegeNode root = new PrivilegeNode(Babel.get("PRIVILEGES"), null);
	 // jetzt die Kategorien
	 HashMap nodesByCategory = new HashMap();
	 for (Iterator citer = categories.iterator(); citer.hasNext();)
	 {
	    String category = (String)citer.next(); // mit Praefix
	    String catDisplay = category;
	    String useCategory = category;
	    // The text after the first underscore is the category without its prefix; a hypothetical
	    // A_MICE gives MICE, which is both stored and translated for display. Without an
	    // underscore the raw name is shown. The map stays keyed by the prefixed name, which
	    // matches what Privileges.getCategory returns.
	    int ind = category.indexOf("_");
	    if (ind != -1)
	    {
	       useCategory = category.substring(ind+1, category.length());
	       catDisplay = Babel.get(useCategory);
	    }
	    PrivilegeNode subroot = new PrivilegeNode(catDisplay, root);
	    subroot.ivCategoryName = useCategory;
	    nodesByCategory.put(category, subroot);
	 }
	 // jetzt die Privilegien
	 Vector privs = Privileges.getPrivileges(role);
	 for (Iterator piter = privs.iterator(); piter.hasNext();)
	 {
	    String privilege = (String) piter.next();
	    String category = Privileges.getCategory(privilege); // mit Praefix
	    // Privileges with no category, or with a category missing from the category list, are
	    // logged and left out of the tree.
	    if (category == null)
	    {
	       String s = new StringBuffer("Kategorie fehlt fuer Privileg: ").append(privilege).toString();
	       Log.error(s, null, PrivilegeNode.class);
	       continue;
	    }
	    PrivilegeNode superNode = (PrivilegeNode) nodesByCategory.get(category);
	    if (superNode == null)
	    {
	       String s = new StringBuffer("Node fehlt fuer Kateogrie: ").append(category).toString();
	       Log.error(s, null, PrivilegeNode.class);
	       continue;
	    }
	    // Leaves are created with no subtracted list, so they start granted; the constructor links
	    // each one into its category.
	    new PrivilegeNode(privilege, null, superNode);
	 }
	 // jetzt die leeren Kategorien rausbauen
	 final Vector toDelete = new Vector();
	 // Empty categories are collected first and removed afterwards, because removing from ivKids
	 // while iterating over it would break the iterator.
	 for (Iterator iterator = root.ivKids.iterator(); iterator.hasNext();)
	 {
	    final PrivilegeNode pn = (PrivilegeNode) iterator.next();
	    if (pn.getChildCount() == 0)
	       toDelete.add(pn);
	 }
	 for (Iterator iterator = toDelete.iterator(); iterator.hasNext();)
	 {
	    root.ivKids.remove(iterator.next());
	 }
	 // jetzt Tree anmelden
	 trees.put(role, root);
      } // for iter

      cvTrees = trees;
   } // static

   public static PrivilegeNode getTree(User user)
   {
      // Checks the SEE_PRIVILEGES privilege of the current session, not of the given user; without
      // it, null is returned.
      if (Privileges.hasPrivilege("SEE_PRIVILEGES"))
      {
	 // The status text is upper-cased and trimmed to match the role keys; an unknown status or a
	 // role without a tree also yields null.
	 String roleDesc = User.getStringForStatus(user.getInt("USR_MODE", 0));
	 if (roleDesc != null)
	    return (PrivilegeNode) cvTrees.get(roleDesc.toUpperCase().trim());
      }
      return null;
   }

   private static final HashMap cvTrees;
   private static final Vector EMPTY_VECTOR = new Vector();
   public final String ivPrivilege;
   public final String ivPrivilegeDisplay;
   public boolean ivGranted = true;
   // collections
   public PrivilegeNode ivSuperNode = null;
   /**
    * Null for privilege leaves and a Vector for the root and categories; the TreeNode methods rely
    * on this to tell leaves apart.
    */
   public Vector ivKids = null;
   // fuer Kategorien
   public String ivCategoryName = null; // ohne Praefix

   private PrivilegeNode(String displayName, PrivilegeNode superNode)
   {
      ivPrivilege = null;
      ivPrivilegeDisplay = displayName;
      ivKids = new Vector();
      if (superNode != null)
      {
	 ivSuperNode = superNode;
	 superNode.ivKids.add(this);
      }
   }
   /**
    * When subtracteds is given, it sets the initial granted flag; the static block always passes
    * null.
    */
   private PrivilegeNode(String privilege, Vector subtracteds, PrivilegeNode superNode)
   {
      ivPrivilege = privilege;
      ivPrivilegeDisplay = Babel.get(new StringBuffer("XXXPRIV_").append(privilege).toString());
      if (subtracteds != null)
	 ivGranted = !subtracteds.contains(privilege);
      if (superNode != null)
      {
	 ivSuperNode = superNode;
	 superNode.ivKids.add(this);
      }
   }

   /**
    * Liefert Kategorie ohne Praefix.
    */
   public String getCategory()
   {
      // Categories answer with their own unprefixed name, privileges ask their parent, and the
      // root yields null.
      if (ivCategoryName != null)
	 return ivCategoryName;
      if (ivSuperNode != null)
	 return ivSuperNode.getCategory();
      return null;
   } // getCategory



   public PrivilegeNode findCategoryNode(String catName)
   {
      // Searches depth-first by unprefixed name against ivCategoryName; the root and the leaves
      // never match.
      if (catName.equals(ivCategoryName))
	 return this;
      if (ivKids != null)
      {
	 for (Iterator iter = ivKids.iterator(); iter.hasNext();)
	 {
	    PrivilegeNode node = (PrivilegeNode) iter.next();
	    PrivilegeNode found = node.findCategoryNode(catName);
	    if (found != null)
	       return found;
	 }
      }
      return null;
   }


   /**
    * Macht die Privilegien rekursiv richtig und sammelt die geaenderten Knoten.
    */
   public void adjustForUser(User user, Vector subtracteds,Vector changeSammler)
   {
      // Resolved once at the top and handed down to every child, so USR_SUBPRIV is read once per
      // tree.
      if (subtracteds == null)
	 subtracteds = (Vector)user.get("USR_SUBPRIV", EMPTY_VECTOR);

      if (ivPrivilege != null)
      {
	 boolean neuGranted = !subtracteds.contains(ivPrivilege);
	 // Only real flips are collected. For example, a granted leaf whose privilege is in the
	 // subtracted list becomes false and is added, while leaves already in the right state are
	 // not.
	 if (ivGranted != neuGranted)
	 {
	    ivGranted = neuGranted;
	    changeSammler.add(this);
	 }
      }
      if (ivKids != null)
      {
	 for (Iterator iter = ivKids.iterator(); iter.hasNext();)
	 {
	    final PrivilegeNode node = (PrivilegeNode) iter.next();
	    node.adjustForUser(user, subtracteds,changeSammler);
	 }
      }
   } // adjustForUser

   /**
    * Betrachtet die direkten Kinder und liefert die Anzahl der granted Kids.
    */
   public int countGrantedKids()
   {
      int sum = 0;
      if (ivKids == null || ivKids.isEmpty())
	 return sum;
      for (Iterator iterator = ivKids.iterator(); iterator.hasNext();)
      {
	 final PrivilegeNode pnode = (PrivilegeNode) iterator.next();
	 if (pnode.ivGranted)
	    sum++;
      }

      return sum;
   } // countGrantedKids


   
   /**
    * Sammelt rekursiv alle Privilegien-Knoten, deren Status sich
    * durch grant aendern wuerde.
    */
   public void collectForGrant(boolean grant, Vector target)
   {
      // Only leaves are collected: a node with kids recurses, and an empty category has no
      // privilege, so it adds nothing.
      if (ivKids != null && !ivKids.isEmpty())
      {
	 for (Iterator iterator = ivKids.iterator(); iterator.hasNext();)
	 {
	    final PrivilegeNode pnode = (PrivilegeNode) iterator.next();
	    pnode.collectForGrant(grant, target);
	 }
      } else if (ivPrivilege != null)
      {
	 if (grant)
	 {
	    if (!ivGranted)
	       target.add(this);
	 } else
	 {
	    if (ivGranted)
	       target.add(this);
	 }
      }
   } // collectForGrant




   // Comparable
   public int compareTo(Object o)
   {
      if (o instanceof PrivilegeNode)
      {
	 PrivilegeNode pdo = (PrivilegeNode) o;
	 // Orders nodes by display text, ignoring case; anything that is not a PrivilegeNode compares
	 // as equal.
	 return ivPrivilegeDisplay.compareToIgnoreCase(pdo.ivPrivilegeDisplay);
      }
      return 0;
   } // compareTo

   // interface TreeNode
   public Enumeration children()
   {
      if (ivKids != null)
      {
	 return ivKids.elements();
      }
      return null;
   } // children

   public boolean getAllowsChildren()
   {
      if (ivKids!=null)
	 return true;
      return false;
   } // getAllowsChildren

   public TreeNode getChildAt(int childIndex)
   {
      if (ivKids != null)
      {
	 return (TreeNode) ivKids.elementAt(childIndex);
      }
      return null;
   } // getChildAt

   public int getChildCount()
   {
      if (ivKids != null)
      {
	 return ivKids.size();
      }
      return 0;
   } // getChildCount

   public int getIndex(TreeNode node)
   {
      if (ivKids != null)
      {
	 return ivKids.indexOf(node);
      }
      return 0;
   } // getIndex

   public TreeNode getParent()
   {
      return ivSuperNode;
   } // getParent

   public boolean isLeaf()
   {
      if (ivKids == null || ivKids.isEmpty())
         return true;

      return false;
   } // isLeaf

} // class PrivilegeNode
