package de.mellerel.netobjects.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of an XML tree as XMLParser builds it: tag, attributes in their order, text
 * content and kids.
 */
public class XMLNode
{
  private final String    ivTag;
  /**
   * Keeps the insertion order that the Hashtable lacks. A Hashtable also rejects null keys and
   * values with a NullPointerException.
   */
  private final Vector    ivAttributeKeys = new Vector();
  private final Hashtable ivAttributes    = new Hashtable();
  private final Vector    ivKids          = new Vector();
  private XMLNode         ivParent        = null;
  private String          ivContent       = null;

  public XMLNode(String tag)
  {
    ivTag = tag;
  }

  public String getTag()
  {
    return ivTag;
  }

  /** A second value for the same key replaces the first. */
  public void addAttribute(String key, String value)
  {
    // Only a new key is appended, so replacing a value keeps the key's original position.
    if (!ivAttributes.containsKey(key)) ivAttributeKeys.addElement(key);
    ivAttributes.put(key, value);
  }

  /** The attribute keys in the order they were added. */
  public Enumeration attributes()
  {
    return ivAttributeKeys.elements();
  }

  public String getAttributeValue(String key, String defVal)
  {
    String val = (String) ivAttributes.get(key);
    return val != null ? val : defVal;
  }

  public void addKid(XMLNode kid)
  {
    ivKids.addElement(kid);
    // addKid sets the parent, but setParent alone does not add the node to the parent's kids.
    kid.ivParent = this;
  }

  public Enumeration kids()
  {
    return ivKids.elements();
  }

  public Vector getKidVector()
  {
    // The live vector, not a copy; changes to it change this node.
    return ivKids;
  }

  public void setParent(XMLNode parent)
  {
    ivParent = parent;
  }

  public XMLNode getParent()
  {
    return ivParent;
  }

  public void setContent(String content)
  {
    ivContent = content;
  }

  public String getContent()
  {
    return ivContent;
  }

  /** Adds this node and every node below it with the tag to target, in document order. */
  public void findAllNodesWithTag(String tag, Vector target)
  {
    // Recursion depth equals the depth of the tree below this node.
    if (ivTag.equals(tag)) target.addElement(this);
    for (int i = 0; i < ivKids.size(); i++)
    {
      ((XMLNode) ivKids.elementAt(i)).findAllNodesWithTag(tag, target);
    }
  }

  /** This node or the first node below it with the tag (document order), null if none. */
  public XMLNode findFirstNodeWithTag(String tag)
  {
    if (ivTag.equals(tag)) return this;
    for (int i = 0; i < ivKids.size(); i++)
    {
      XMLNode res = ((XMLNode) ivKids.elementAt(i)).findFirstNodeWithTag(tag);
      if (res != null) return res;
    }
    return null;
  }

  /**
   * This element alone, without its kids, as XMLParser reads it back:
   * &lt;tag key="value"&gt;content&lt;/tag&gt;.
   */
  public String toString()
  {
    StringBuilder msb = new StringBuilder();
    msb.append('<').append(ivTag);
    for (int i = 0; i < ivAttributeKeys.size(); i++)
    {
      String key = (String) ivAttributeKeys.elementAt(i);
      // Values and content are appended exactly as stored, without any escaping.
      msb.append(' ').append(key).append("=\"").append(ivAttributes.get(key)).append('"');
    }
    msb.append('>');
    if (ivContent != null) msb.append(ivContent);
    msb.append("</").append(ivTag).append('>');
    return msb.toString();
  }
}
