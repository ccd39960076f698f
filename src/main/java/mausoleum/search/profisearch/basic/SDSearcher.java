/*
 * Base for leaf conditions that compare one property of a mouse against a qualifier and one or two
 * stored values. match extracts the property with getComparableObject, and the subclass compares
 * it in iMatch to give RES_YES, RES_NO or RES_NOT_DEF. makeRes then turns that code into a boolean
 * that honours NOT. The qualifier tables decide which operators a subclass offers, how they are
 * labelled in a combo box, and which stored values isFullyDefined demands. A static registry keyed
 * by title holds registered searcher instances and a sorted, padded name list for selection.
 */
package mausoleum.search.profisearch.basic;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.XMLNode;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import mausoleum.mouse.Mouse;

public abstract class SDSearcher
extends SDNode
{

  /**
   * Result codes of iMatch; makeRes switches on their literal values 1, 2 and 3.
   */
  public static final int RES_YES = 1;
  public static final int RES_NO = 2;
  public static final int RES_NOT_DEF = 3;

  public static final int TYPE_UNKNOWN = 0;

  /**
   * Stored in ivType and written to the type attribute; init never reads it back, so each subclass
   * constructor must set it.
   */
  public static final int TYPE_INTEGER = 1;
  public static final int TYPE_LONG = 2;
  public static final int TYPE_INTEGER_SET = 3;
  public static final int TYPE_FLOAT = 4;
  public static final int TYPE_DATE = 5;
  public static final int TYPE_STRING = 6;
  public static final int TYPE_BOOLEAN = 7;
  public static final int TYPE_CHECK = 8;
  public static final int TYPE_OBJECT = 9;
  public static final int TYPE_STRING_SET = 10;

  public static final int QUAL_UNKNOWN = 0;
  public static final int QUAL_SET = 1;
  public static final int QUAL_NOT_SET = 2;
  public static final int QUAL_EQUALS = 3;
  public static final int QUAL_LESS_THAN = 4;
  public static final int QUAL_GREATER_THAN = 5;
  public static final int QUAL_LESS_OR_EQUAL = 6;
  public static final int QUAL_GREATER_OR_EQUAL = 7;
  public static final int QUAL_CONTAINS = 8;
  public static final int QUAL_STARTS_WITH = 9;
  public static final int QUAL_ENDS_WITH = 10;
  public static final int QUAL_BEFORE = 11;
  public static final int QUAL_AFTER = 12;
  public static final int QUAL_BETWEEN = 13;
  public static final int QUAL_NOT_EQUALS = 14;
  public static final int QUAL_CONTAINS_NOT = 15;
  public static final int QUAL_PARTIALLY_SET = 16;
  public static final int QUAL_FULLY_SET = 17;
  public static final int QUAL_PURE_WILDTYPE = 18;
  public static final int QUAL_PURE_NON_WILDTYPE = 19;
  public static final int QUAL_MIXED_WILDTYPE = 20;
  /**
   * Parallel to ALL_QUAL_BABELS and SPECIAL_DATE_QUAL_BABELS: a qualifier's label sits at the same
   * position in those arrays as the qualifier does here.
   */
  public static final int ALL_QUALS[] = {
      0, QUAL_SET, QUAL_NOT_SET, QUAL_EQUALS, QUAL_NOT_EQUALS, QUAL_LESS_THAN, QUAL_GREATER_THAN, QUAL_LESS_OR_EQUAL, QUAL_GREATER_OR_EQUAL, QUAL_CONTAINS, 
      QUAL_STARTS_WITH, QUAL_ENDS_WITH, QUAL_BEFORE, QUAL_AFTER, QUAL_BETWEEN, QUAL_NOT_EQUALS, QUAL_CONTAINS_NOT, QUAL_PARTIALLY_SET, QUAL_FULLY_SET, QUAL_PURE_WILDTYPE, 
      QUAL_PURE_NON_WILDTYPE, QUAL_MIXED_WILDTYPE
  };
  public static final String ALL_QUAL_BABELS[] = {
      "", "SD_QUAL_SET", "SD_QUAL_NOT_SET", "SD_QUAL_EQUALS", "SD_QUAL_NOT_EQUALS", "SD_QUAL_LESS_THAN", "SD_QUAL_GREATER_THAN", "SD_QUAL_LESS_OR_EQUAL", "SD_QUAL_GREATER_OR_EQUAL", "SD_QUAL_CONTAINS", 
      "SD_QUAL_STARTS_WITH", "SD_QUAL_ENDS_WITH", "SD_QUAL_BEFORE", "SD_QUAL_AFTER", "SD_QUAL_BETWEEN", "SD_QUAL_NOT_EQUALS", "SD_QUAL_CONTAINS_NOT", "SD_QUAL_PARTIALLY_SET", "SD_QUAL_FULLY_SET", "SD_QUAL_PURE_WILDTYPE", 
      "SD_QUAL_PURE_NON_WILDTYPE", "SD_QUAL_MIXED_WILDTYPE"
  };
  /**
   * Same positions as ALL_QUAL_BABELS, with date wording for equals, not equals, before, after and
   * between; a subclass can return it from getQualBabels.
   */
  public static final String SPECIAL_DATE_QUAL_BABELS[] = {
      "", "SD_QUAL_SET", "SD_QUAL_NOT_SET", "SD_QUAL_DATE_EQUALS", "SD_QUAL_DATE_NOT_EQUALS", "SD_QUAL_LESS_THAN", "SD_QUAL_GREATER_THAN", "SD_QUAL_LESS_OR_EQUAL", "SD_QUAL_GREATER_OR_EQUAL", "SD_QUAL_CONTAINS", 
      "SD_QUAL_STARTS_WITH", "SD_QUAL_ENDS_WITH", "SD_QUAL_DATE_BEFORE", "SD_QUAL_DATE_AFTER", "SD_QUAL_DATE_BETWEEN", "SD_QUAL_NOT_EQUALS", "SD_QUAL_CONTAINS_NOT", "SD_QUAL_PARTIALLY_SET", "SD_QUAL_FULLY_SET", "SD_QUAL_PURE_WILDTYPE", 
      "SD_QUAL_PURE_NON_WILDTYPE", "SD_QUAL_MIXED_WILDTYPE"
  };
  /**
   * Qualifiers that need no stored value; isFullyDefined accepts them at once.
   */
  public static final int NO_OBJECT_QUALS[] = {
      QUAL_SET, QUAL_NOT_SET, QUAL_PARTIALLY_SET, QUAL_FULLY_SET, QUAL_PURE_WILDTYPE, QUAL_PURE_NON_WILDTYPE, QUAL_MIXED_WILDTYPE
  };
  /**
   * Qualifiers that need at least one stored value; needsObject and getListString test against
   * this list.
   */
  public static final int OBJECT_QUALS[] = {
      QUAL_EQUALS, QUAL_NOT_EQUALS, QUAL_LESS_THAN, QUAL_GREATER_THAN, QUAL_LESS_OR_EQUAL, QUAL_GREATER_OR_EQUAL, QUAL_CONTAINS, QUAL_CONTAINS_NOT, QUAL_STARTS_WITH, QUAL_ENDS_WITH, 
      QUAL_BEFORE, QUAL_AFTER, QUAL_BETWEEN
  };
  /**
   * BETWEEN is also in OBJECT_QUALS, but isFullyDefined checks this list first, so both values are
   * required.
   */
  public static final int TWO_OBJECT_QUALS[] = {
      QUAL_BETWEEN
  };
  /**
   * Ready-made operator sets for subclasses to return from getPossibleQuals; their order is the
   * order of the combo entries.
   */
  public static final int NUMBER_QUALS[] = {
      QUAL_SET, QUAL_NOT_SET, QUAL_EQUALS, QUAL_NOT_EQUALS, QUAL_LESS_THAN, QUAL_GREATER_THAN, QUAL_LESS_OR_EQUAL, QUAL_GREATER_OR_EQUAL, QUAL_BETWEEN
  };
  public static final int SET_QUALS[] = {
      QUAL_SET, QUAL_NOT_SET, QUAL_EQUALS, QUAL_NOT_EQUALS
  };
  public static final int ONLY_SET_QUALS[] = {
      QUAL_SET, QUAL_NOT_SET
  };
  public static final int STRING_QUALS[] = {
      QUAL_SET, QUAL_NOT_SET, QUAL_EQUALS, QUAL_NOT_EQUALS, QUAL_CONTAINS, QUAL_CONTAINS_NOT, QUAL_STARTS_WITH, QUAL_ENDS_WITH, QUAL_LESS_THAN, QUAL_GREATER_THAN, 
      QUAL_LESS_OR_EQUAL, QUAL_GREATER_OR_EQUAL
  };
  public static final int DATE_QUALS[] = {
      QUAL_SET, QUAL_NOT_SET, QUAL_EQUALS, QUAL_NOT_EQUALS, QUAL_BEFORE, QUAL_AFTER, QUAL_BETWEEN
  };
  public static final int ONLY_EQUALS[] = {
      QUAL_EQUALS
  };
  public static final String TAG_TYPE = "type";
  public static final String TAG_QUAL = "qual";
  public static final String TAG_VAL = "val";
  public static final String TAG_SECOND_VAL = "secondval";
  public static final String TAG_THIRD_VAL = "thirdval";
  public int ivType = 0;

  /**
   * One of the QUAL_ constants; 0 means no operator has been chosen yet.
   */
  public int ivQual = 0;
  /**
   * Padded display names, with one leading empty entry added on the first registration.
   */
  private static Vector INSTANCE_NAMES = new Vector();
  /**
   * Registered instances, keyed by the unpadded title.
   */
  private static HashMap INSTANCES = new HashMap();


  public SDSearcher()
  {
  }


  public abstract String getTitle();


  public abstract void getValXML(StringBuilder stringbuilder);


  public abstract int[] getPossibleQuals();


  public abstract void iInit(XMLNode xmlnode);


  public abstract int iMatch(Object comparableObject, Object originalObject);


  public abstract Object getComparableObject(Object obj);


  public abstract String getValueDisplay();


  public abstract JComponent[] getDialogComponent();


  public abstract void fillFromComponents(JComponent ajcomponent[]);


  public abstract void fillComponents(JComponent ajcomponent[]);


  public void fillSubLineTarget(Vector pTarget)
  {
  }


  public String getTableTitle()
  {
    return getTitle();
  }


  /**
   * Leaves have no kids, so getXML writes a self-closing element.
   */
  public String getKidXML(int pTabs)
  {
    return null;
  }


  public String getAttributeXML()
  {
    StringBuilder msb = new StringBuilder();
    // Gives e.g. type="7" qual="3" followed by whatever getValXML appends; each attribute ends
    // with a space.
    msb.append("type").append("=\"").append(ivType).append("\" ");
    msb.append("qual").append("=\"").append(ivQual).append("\" ");
    getValXML(msb);
    return msb.toString();
  }


  public void init(XMLNode pNode)
  {
    // A non-numeric qual throws here, and initFromNode then logs the error and drops the node.
    ivQual = Integer.parseInt(pNode.getAttributeValue("qual", "0"));
    iInit(pNode);
  }


  public boolean isFullyDefined()
  {
    // The order of checks matters: value-free qualifiers pass first, BETWEEN then needs both
    // values, other value qualifiers need one, and a qualifier in no list is undefined. Because
    // getObject returns null here, a subclass must override it for value qualifiers to count as
    // defined.
    if(ivQual == 0)
      return false;
    for(int i = 0; i < NO_OBJECT_QUALS.length; i++)
      if(ivQual == NO_OBJECT_QUALS[i])
        return true;

    if(needsTwoObjects())
    {
      if(getObject() != null && getSecondObject() != null)
        return true;
      else
        return false;
    }
    if(needsObject())
    {
      if(getObject() != null)
        return true;
      else
        return false;
    } else
    {
      return false;
    }
  }


  public boolean needsObject()
  {
    for(int i = 0; i < OBJECT_QUALS.length; i++)
      if(ivQual == OBJECT_QUALS[i])
        return true;

    return false;
  }


  public boolean needsTwoObjects()
  {
    for(int i = 0; i < TWO_OBJECT_QUALS.length; i++)
      if(ivQual == TWO_OBJECT_QUALS[i])
        return true;

    return false;
  }


  public Object getObject()
  {
    return null;
  }


  public Object getSecondObject()
  {
    return null;
  }


  public boolean match(Object cookie)
  {
    // NOT is applied only inside makeRes; iMatch gets both the extracted value and the original
    // object.
    return makeRes(iMatch(getComparableObject(cookie), cookie));
  }


  public boolean makeRes(int pERG)
  {
    boolean msResult = true;
    try
    {
      // RES_YES gives true and RES_NO gives false, each flipped by NOT; RES_NOT_DEF and unknown
      // codes give false even when negated, so an incomplete comparison never matches.
      switch(pERG)
      {
        default:
          msResult = false;
          break;

        case 3: // '\003'
          msResult = false;
          break;

        case 1: // '\001'
          msResult = !ivNOT ? true : false;
          break;

        case 2: // '\002'
          msResult = !ivNOT ? false : true;
          break;
      }
    }
    catch(Exception e) { }
    return msResult;
  }


  public String[] getQualComboStrings()
  {
    int possQuals[] = getPossibleQuals();
    // Slot 0 is the blank entry, so combo index i maps to getPossibleQuals()[i - 1]; getQual and
    // getQualComboIndex rely on this offset.
    String res[] = new String[possQuals.length + 1];
    res[0] = "";
    for(int i = 0; i < possQuals.length; i++)
      res[i + 1] = new StringBuffer(" ").append(getQualString(possQuals[i])).append(" ").toString();

    return res;
  }


  public String getQualString(int pModus)
  {
    // ALL_QUALS and the label array are passed side by side, so entries at the same position
    // belong together.
    return StringHelper.getStringForInt(pModus, ALL_QUALS, getQualBabels(), true, "");
  }


  public String[] getQualBabels()
  {
    return ALL_QUAL_BABELS;
  }


  public int getQual(int pIndex)
  {
    if(pIndex == 0)
      return 2;
    else
      return getPossibleQuals()[pIndex - 1];
  }


  public int getQualComboIndex()
  {
    int arr[] = getPossibleQuals();
    for(int i = 0; i < arr.length; i++)
      if(ivQual == arr[i])
        return i + 1;

    // Returns 0, the blank entry, when this searcher does not offer ivQual.
    return 0;
  }


  public String getListString()
  {
    String msResult = "";
    StringBuffer msb = new StringBuffer();
    msb.append(getTitle());
    msb.append(" ").append(getQualString(ivQual));
    // BETWEEN is in OBJECT_QUALS too, so its values are shown; value-free qualifiers show only the
    // title and the operator.
    if(needsObject())
      msb.append(" ").append(getValueDisplay());
    msResult = msb.toString();
    msb = null;
    return msResult;
  }


  public String toString()
  {
    return new StringBuffer(" ").append(getTitle()).append(" ").toString();
  }


  public Enumeration children()
  {
    return null;
  }


  public boolean getAllowsChildren()
  {
    return false;
  }


  public TreeNode getChildAt(int t)
  {
    return null;
  }


  public int getChildCount()
  {
    return 0;
  }


  public int getIndex(TreeNode x)
  {
    return 0;
  }


  public boolean isLeaf()
  {
    return true;
  }


  public static void register(SDSearcher pSDS)
  {
    String rs = pSDS.getTitle();
    // A second searcher with the same title replaces the map entry but still adds another name to
    // the list.
    INSTANCES.put(rs, pSDS);
    if(INSTANCE_NAMES.isEmpty())
      INSTANCE_NAMES.add("");
    rs.compareToIgnoreCase(pSDS.toString());
    // Names get a space on each side, like toString; getRegisteredSearcher trims before lookup, so
    // list entries can be passed back to it directly.
    INSTANCE_NAMES.add(new StringBuffer(" ").append(rs).append(" ").toString());
    // Sorted on every registration, so the list is always in order.
    Collections.sort(INSTANCE_NAMES, StringHelper.CASE_INSENSITIVE_COMPARER);
  }


  public static Vector getInstanceNames()
  {
    return INSTANCE_NAMES;
  }



  public static SDSearcher getRegisteredSearcher(String pName)
  {
    return (SDSearcher)INSTANCES.get(pName.trim());
  }


  public static String getNameOfSearcher(SDSearcher pSearcher)
  {
    String s = pSearcher.getClass().getName();
    SDSearcher ts;
    String name;
    // Matches by class rather than by identity and returns the padded title of the first hit in
    // HashMap iteration order, or null if the class is not registered.
    for(Iterator iter = INSTANCES.keySet().iterator(); iter.hasNext();)
    {
      name = (String)iter.next();
      ts = (SDSearcher)INSTANCES.get(name.trim());
      if(ts.getClass().getName().equals(s))
        return new StringBuffer(" ").append(name).append(" ").toString();
    }

    return null;
  }


  public Object getComparableObject(Object pMouseFull, String pFullyKnown)
  {
    // Values come from Mouse.get or HashMap.get under the given key; any other object type yields
    // null, which iMatch then receives as the compared value.
    if(pMouseFull == null || pFullyKnown == null)
      return null;
    else if(pMouseFull instanceof Mouse)
    {
      Mouse mouse = (Mouse)pMouseFull;
      return mouse.get(pFullyKnown);
    } else
    if(pMouseFull instanceof HashMap)
    {
      HashMap hm = (HashMap)pMouseFull;
      return hm.get(pFullyKnown);
    } else
    {
      return null;
    }
  }
}
