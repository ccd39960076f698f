/*
 * Exercises XMLParser and XMLNode in three independent tests. The first parses a string into a
 * tree, searches it by tag and reads attributes with defaults. The second builds a node in code,
 * writes it with toString and parses the text back. The third checks that non-ASCII characters in
 * an attribute and in content come through parsing unchanged.
 */
package de.mellerel.netobjects.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

public class XMLNodeTest
{
  /**
   * Fixture: the first LabelPrinter has three attributes in a set order, a lines element with two
   * line children and a mice element with one self-closing child; the second LabelPrinter has only
   * text content.
   */
  private static final String XML = "<LabelPrinters>\n"
      + "\t<LabelPrinter name=\"Card\" width=\"131\" height=\"75\">\n"
      + "\t\t<lines>\n"
      + "\t\t\t<line typ=\"Polygon\" font=\"5\"></line>\n"
      + "\t\t\t<line typ=\"Line\" font=\"4\"></line>\n"
      + "\t\t</lines>\n"
      + "\t\t<mice><col typ=\"3\" /></mice>\n"
      + "\t</LabelPrinter>\n"
      + "\t<LabelPrinter name=\"Small\">text</LabelPrinter>\n"
      + "</LabelPrinters>";

  @Test
  public void parsedTreeIsSearchable()
  {
    XMLNode root = XMLParser.parseXMLString(XML);
    Vector printers = new Vector();
    root.findAllNodesWithTag("LabelPrinter", printers);
    assertEquals(2, printers.size());
    XMLNode card = (XMLNode) printers.elementAt(0);
    assertEquals("Card", card.getAttributeValue("name", null));
    assertEquals("131", card.getAttributeValue("width", null));
    // An attribute the node lacks yields the default passed in, here "?".
    assertEquals("?", card.getAttributeValue("left", "?"));
    assertSame(root, card.getParent());

    // The asserts require attributes() to enumerate keys in the order they appear in the source:
    // name, width, height.
    Enumeration keys = card.attributes();
    assertEquals("name", keys.nextElement());
    assertEquals("width", keys.nextElement());
    assertEquals("height", keys.nextElement());

    XMLNode lines = card.findFirstNodeWithTag("lines");
    Vector v = new Vector();
    lines.findAllNodesWithTag("line", v);
    assertEquals(2, v.size());
    assertEquals("Line", ((XMLNode) v.elementAt(1)).getAttributeValue("typ", null));
    // The self-closing col element counts as one kid of mice.
    assertEquals(1, card.findFirstNodeWithTag("mice").getKidVector().size());
    assertNull(card.findFirstNodeWithTag("nothing"));
    assertEquals("text", ((XMLNode) printers.elementAt(1)).getContent().trim());
  }

  @Test
  public void writtenNodeParsesBack()
  {
    XMLNode node = new XMLNode("sdnode");
    node.addAttribute("class", "a.B");
    node.addAttribute("not", "0");
    // A second addAttribute with the same key replaces the value, so the output holds not="1" once
    // and class stays first.
    node.addAttribute("not", "1");
    assertEquals("<sdnode class=\"a.B\" not=\"1\"></sdnode>", node.toString());
    XMLNode back = XMLParser.parseXMLString(node.toString());
    assertEquals("a.B", back.getAttributeValue("class", null));
    assertEquals("1", back.getAttributeValue("not", null));

    // Once content is set it is written between the tags, and the attributes still survive the
    // round trip.
    node.setContent("inner");
    back = XMLParser.parseXMLString(node.toString());
    assertEquals("inner", back.getContent());
    assertEquals("1", back.getAttributeValue("not", null));
  }

  @Test
  public void umlautsSurviveParsing()
  {
    XMLNode back = XMLParser.parseXMLString("<sdnode line=\"M\u00fcller\">K\u00e4fig</sdnode>");
    assertEquals("M\u00fcller", back.getAttributeValue("line", null));
    assertEquals("K\u00e4fig", back.getContent());
  }
}
