/*
 * Builds HTML fragments: a table cell whose text colour ColorManager picks to suit its background,
 * and a tooltip body that wraps given rows in a bold table.
 */
package mausoleum.helper;

import java.awt.Color;

import mausoleum.gui.ColorManager;

abstract public class HTMLHelper
{
	static public String getTDLine(String content, boolean bold, Color background, int rowspan, int colspan, boolean convertContent)
	{
		StringBuilder msb = new StringBuilder();
		// Without a background, neither a bgcolor attribute nor a font tag is written.
		Color fg = background!=null?ColorManager.getForegroundColorForBackground(background):null; 
		msb.append("<td valign=\"top\"");
		if(background!=null)
			msb.append(" bgcolor=\"").append(ColorManager.getHTMLColorString(background)).append("\"");
		// Spans of 1 or less are left out, since 1 is the HTML default.
		if(rowspan>1)
			msb.append(" rowspan=\"").append(rowspan).append("\"");
		if(colspan>1)
			msb.append(" colspan=\"").append(colspan).append("\"");
		msb.append(">");
		if(fg!=null)
			msb.append("<font color=\"").append(ColorManager.getHTMLColorString(fg)).append("\">");
		if(bold)
			msb.append("<b>");
		// Content is padded with one non-breaking space on each side. With convertContent it is
		// escaped through HTMLEncoder; otherwise it is inserted as markup.
		msb.append("&nbsp;").append(convertContent?HTMLEncoder.convertToHTML(content):content).append("&nbsp;");
		if(bold)
			msb.append("</b>");
		if(fg!=null)
			msb.append("</font>");
		msb.append("</td>\n");
		return msb.toString();
	}
	/**
	 * tableInner must already hold the row markup, and tablattr, if given, is copied verbatim into
	 * the opening table tag.
	 */
	static public String makeToolTipTable(StringBuilder tableInner, String tablattr)
	{
		StringBuilder msb = new StringBuilder("<HTML><body marginwidth=\"5\" marginheight=\"5\">");
		msb.append("<b>");
		msb.append("<table");
		if(tablattr!=null)
			msb.append(" ").append(tablattr);
		msb.append(">\n");
        msb.append(tableInner);
        msb.append("</table>\n");
		msb.append("</b>");
		msb.append("</body>");
		return msb.toString();
	}
}
