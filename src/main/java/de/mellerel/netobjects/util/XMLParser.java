/*
 * Builds an XMLNode tree from XML text with a hand-written character scanner. The static helpers
 * and parseAndGetRoot call a parse method, which resets the state and passes the bytes to
 * parseBuffer, and then return rootNode. parseBuffer sends each stretch between '<' and '>' to
 * parseTag and collects the text outside tags in sbContent. parseTag keeps currentNode as the open
 * element. An opening tag pushes a new child, a closing tag attaches the node to its parent and
 * moves back up, and a node that closes without a parent becomes the root.
 */
package de.mellerel.netobjects.util;

import de.mellerel.netobjects.tools.StringHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A XMLParser.
 */
public class
XMLParser    {
    /**
     * Tag text still open when a buffer ended; parseBuffer puts it in front of the next tag it
     * collects and clears it when a '>' ends that tag.
     */
    private String                           partTag  = "";
    private XMLNode                          currentNode;
    private XMLNode                          rootNode;
    /**
     * Text since the last closing tag, without line feeds or carriage returns; a closing tag
     * stores it as content when it is not empty and then starts a new buffer.
     */
    private StringBuffer                     sbContent;
    /**
     * Count of line feeds scanned so far, used only in the parse error message.
     */
    int                                      line;

    /**
     * Returns a Root.
     * @param content A content.
     * @return A XMLNode.
     * @see de.mellerel.netobjects.util.XMLNode
     */
    public static XMLNode
    parseXMLString(final String content)    {
        XMLParser p = new XMLParser();
        p.parse(content);
        return p.getRoot();
    }

    /**
     * Returns null when the file cannot be opened or reading it throws an IOException.
     */
    public static XMLNode
    parseXMLFile(final String filename)    {
        try    {
            final InputStream is = new FileInputStream(filename);
            return parseXMLFile(is);
        }
        catch (Exception e)    {
            System.out.println("KEIN INPUTSTREAM FUER: "+filename);
        }
        return null;
    }

    public static XMLNode
    parseXMLFile(final InputStream is)    {
        XMLParser p = new XMLParser();
        try    {
            p.parse(is);
        }
        catch (IOException e)    {
            System.out.println("IOException bei XMLParse: "+e);
            return null;
        }
        return p.getRoot();
    }

    public XMLNode	parseAndGetRoot(final String xml)	{
        parse(xml);
        return getRoot();
    }

    /**
     * Reads the stream to its end in chunks of up to 64 KiB, decodes each chunk with the platform
     * charset and encodes the whole text again for parseBuffer.
     */
    public void          	parse(final InputStream in) throws IOException  {
        currentNode	= null;
        rootNode	= null;
        line	= 0;
        sbContent = new StringBuffer();
        byte[] buffer = new byte[65536];
        String xmls = "";
        int n;
        while ((n = in.read(buffer)) > 0)
            xmls += new String(buffer, 0, n);
        parseBuffer(xmls.getBytes());
    }

    public void	parse(final String s)		{
        currentNode	= null;
        rootNode	= null;
        line	= 0;
        sbContent = new StringBuffer();
        parseBuffer(s.getBytes());
    }

    public XMLNode	getRoot()	{
        return rootNode;
    }

    /**
     * Any exception stops the scan and is printed with the line count, and the tree is left as far
     * as it was built; rootNode is set only once an outermost element has closed.
     */
    private void	parseBuffer(final byte[] buffer)	{
        StringBuffer sbTag = new StringBuffer();
        sbTag.append(partTag);
        boolean startTag = false;
        try	{
            final String text = new String(buffer);
            for (int i = 0; i < text.length(); i++)	{
                char c = text.charAt(i);
                if (c == '\n')
                    line++;
                if (c == '<')    {
                    startTag = true;
                }
                else if (c == '>')    {
                    startTag = false;
                    parseTag(sbTag.toString());
                    sbTag = new StringBuffer();
                    partTag = "";
                }
                else if (startTag)    { 	// irgendein Zeichen im Tag
                    sbTag.append(c);
                }
                else    { // Nutzdaten
                    if (c != '\n')	{
                        if (c != '\r')	{
                            sbContent.append(c);
                        }
                    }
                }
            }
            // A tag left open at the end of the input is kept for the next call.
            if (startTag)
                partTag = sbTag.toString();
        }
        catch (Exception ex)    {
            System.err.println("Error while parsing at line : "+line);
            System.err.println(ex.toString());
        }
    }

    /**
     * Prepares tag text for splitting on spaces: it replaces double spaces until a pass no longer
     * shortens the text, then drops spaces next to '=', so a x = "1" becomes a x="1".
     */
    private String	trimTag(String val)    {
        boolean cont = true;
        while (cont)   {
            int len = val.length();
            val = StringHelper.gSub(val, "  ", " ");
            if (len == val.length())
                cont = false;
        }
        val = StringHelper.gSub(val, " =", "=");
        val = StringHelper.gSub(val, "= ", "=");
        return val.trim();
    }

    private void	parseTag(String val)	{
        XMLNode parent;

        val = trimTag(val);
        // A comment is skipped as a whole only if it has no '>' of its own, because the scanner
        // ends a tag at the first '>'.
        if (val.startsWith("!--"))    {
            return;
        }
        // The name in a closing tag is not checked; the tag always closes currentNode, and kids
        // are added to their parent when they close.
        if (val.startsWith("/"))    {
            parent = currentNode.getParent();
            String content = sbContent.toString();
            if (content.length() > 0)	{
                currentNode.setContent(content);
            }
            sbContent =	new StringBuffer();

            if (parent != null)	{
                parent.addKid(currentNode);
                currentNode = parent;
            }
            else	{
                rootNode = currentNode;
            }
            return;
        }
        // Turns br/ into br / so that the split yields a separate / token, which closes the
        // element.
        if (val.endsWith("/") && !val.endsWith(" /"))    {
            val = val.substring(0, val.length() - 1) + " /";
        }
        final Vector v = StringHelper.splitStringBySpaces(val);
        for (int i = 0; i < v.size(); i++)	{
            final String tag = ((String) v.elementAt(i)).trim();
            if (i == 0)    {
                parent = currentNode;
                currentNode = new XMLNode(tag);
                currentNode.setParent(parent);
            }
            else   {
                // A self-closing element is attached to its parent at once and currentNode moves
                // back up; tokens after the / are ignored.
                if (tag.startsWith("/"))	{
                    parent = currentNode.getParent();
                    if (parent != null)	{
                        parent.addKid(currentNode);
                    }
                    currentNode = parent;
                    return;
                }
                else    {
                    // Only tokens that split into exactly two parts on '=' become attributes; a
                    // value that starts with a quote loses its first and last character, so x='1'
                    // stores 1.
                    final Vector w = StringHelper.splitStringByAny(tag, "=");
                    if (w.size() == 2)	{
                        String key = ((String) w.elementAt(0)).trim();
                        String value = ((String) w.elementAt(1)).trim();
                        if (value.startsWith("\""))	{
                            value =	value.substring(1, value.length() - 1);
                        }
                        else if (value.startsWith("\'"))	{
                            value =	value.substring(1, value.length() - 1);
                        }
                        currentNode.addAttribute(key, value);
                    }
                }
            }
        }
    }

    /**
     * Prints the tree depth first, indenting each level by one more space.
     */
    private void	debug(final int indent, final XMLNode root)	    {
        for (int i = 0; i < indent; i++)	{
            System.out.print(" ");
        }
        System.out.println(root.toString());
        final Enumeration kidsEnum = root.kids();
        while (kidsEnum.hasMoreElements())   {
            debug(indent + 1, (XMLNode) kidsEnum.nextElement());
        }
    }

    public static void	main(final String[] args) throws Exception   {
        XMLParser parser = new XMLParser();
        parser.parse(new FileInputStream(args[0]));
        parser.debug(0, parser.getRoot());
    }

}
