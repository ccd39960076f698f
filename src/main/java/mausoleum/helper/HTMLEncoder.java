/*
 * Converts text to HTML and back using one table of characters and their entity names. A static
 * block flattens the table into a lookup string and a parallel array of full entity forms.
 * convertToHTML searches the lookup string by character, and getReplacement searches the array by
 * entity text. convertToHTML also turns carriage returns into line breaks and runs of spaces into
 * non-breaking ones, while convertFromHTML splits its input at "&"..";" runs and maps known ones
 * back.
 */
package mausoleum.helper;

import de.mellerel.netobjects.tools.StringHelper;

public class HTMLEncoder
{
	
	/**
	 * Each row pairs one character with its entity name, without "&" and ";". Every first element
	 * must be exactly one char, because the static block concatenates them and uses each char's
	 * position in the result as the row number.
	 */
	private static final String[][] cvEntities =
							{
{"&","amp"},
{"<","lt"},
{">","gt"},
{"\"","quot"},

{"\u0083", "#131" },
{"\u0084", "#132" },
{"\u0085", "#133" },
{"\u0086", "#134" },
{"\u0087", "#135" },
{"\u0089", "#137" },
{"\u008a", "#138" },
{"\u008b", "#139" },
{"\u008c", "#140" },
{"\u0091", "#145" },
{"\u0092", "#146" },
{"\u0093", "#147" },
{"\u0094", "#148" },
{"\u0095", "#149" },
{"\u0096", "#150" },
{"\u0097", "#151" },
{"\u0099", "#153" },
{"\u009a", "#154" },
{"\u009b", "#155" },
{"\u009c", "#156" },
{"\u009f", "#159" },
							
{"\u00a0", "nbsp"},
{"\u00a1", "iexcl"},
{"\u00a2", "cent"},
{"\u00a3", "pound"},
{"\u00a4", "curren"},
{"\u00a5", "yen"},
{"\u00a6", "brvbar"},
{"\u00a7", "sect"},
{"\u00a8", "uml"},
{"\u00a9", "copy"},
{"\u00aa", "ordf"},
{"\u00ab", "laquo"},
{"\u00ac", "not"},
{"\u00ad", "shy"},
{"\u00ae", "reg"},
{"\u00af", "macr"},
{"\u00b0", "deg"},
{"\u00b1", "plusmn"},
{"\u00b2", "sup2"},
{"\u00b3", "sup3"},
{"\u00b4", "acute"},
{"\u00b5", "micro"},
{"\u00b6", "para"},
{"\u00b7", "middot"},
{"\u00b8", "cedil"},
{"\u00b9", "sup1"},
{"\u00ba", "ordm"},
{"\u00bb", "raquo"},
{"\u00bc", "frac14"},
{"\u00bd", "frac12"},
{"\u00be", "frac34"},
{"\u00bf", "iquest"},
{"\u00c0", "Agrave"},
{"\u00c1", "Aacute"},
{"\u00c2", "Acirc"},
{"\u00c3", "Atilde"},
{"\u00c4", "Auml"},
{"\u00c5", "Aring"},
{"\u00c6", "AElig"},
{"\u00c7", "CCedil"},
{"\u00c8", "Egrave"},
{"\u00c9", "Eacute"},
{"\u00ca", "Ecirc"},
{"\u00cb", "Euml"},
{"\u00cc", "Igrave"},
{"\u00cd", "Iacute"},
{"\u00ce", "Icirc"},
{"\u00cf", "Iuml"},
{"\u00d0", "ETH"},
{"\u00d1", "Ntilde"},
{"\u00d2", "Ograve"},
{"\u00d3", "Oacute"},
{"\u00d4", "Ocirc"},
{"\u00d5", "Otilde"},
{"\u00d6", "Ouml"},
{"\u00d7", "times"},
{"\u00d8", "Oslash"},
{"\u00d9", "Ugrave"},
{"\u00da", "Uacute"},
{"\u00db", "Ucirc"},
{"\u00dc", "Uuml"},
{"\u00dd", "Yacute"},
{"\u00de", "THORN"},
{"\u00df", "szlig"},
{"\u00e0", "agrave"},
{"\u00e1", "aacute"},
{"\u00e2", "acirc"},
{"\u00e3", "atilde"},
{"\u00e4", "auml"},
{"\u00e5", "aring"},
{"\u00e6", "aelig"},
{"\u00e7", "ccedil"},
{"\u00e8", "egrave"},
{"\u00e9", "eacute"},
{"\u00ea", "ecirc"},
{"\u00eb", "euml"},
{"\u00ec", "igrave"},
{"\u00ed", "iacute"},
{"\u00ee", "icirc"},
{"\u00ef", "iuml"},
{"\u00f0", "eth"},
{"\u00f1", "ntilde"},
{"\u00f2", "ograve"},
{"\u00f3", "oacute"},
{"\u00f4", "ocirc"},
{"\u00f5", "otilde"},
{"\u00f6", "ouml"},
{"\u00f7", "divid"},
{"\u00f8", "oslash"},
{"\u00f9", "ugrave"},
{"\u00fa", "uacute"},
{"\u00fb", "ucirc"},
{"\u00fc", "uuml"},
{"\u00fd", "yacute"},
{"\u00fe", "thorn"},
{"\u00ff", "yuml"},

{"\u2642", "#x2642" },
{"\u2640", "#x2640" },

{"\u03b2", "#946" },

							};
	
	/**
	 * Holds one char per table row, in table order, so indexOf on a character gives its row.
	 */
	private static String		cvEntityMap;
	/**
	 * Holds the full entity text per row, e.g. "&lt;" for row 1, in the same order as cvEntityMap.
	 */
	private static String[]	cvQuickEntities;
	
	/**
	 * Builds cvEntityMap as one string of all mapped characters, so character position i equals
	 * table row i; cvQuickEntities[i] holds the full form, e.g. "&amp;" for row 0.
	 */
	static
	{
		int l = cvEntities.length;
		StringBuffer temp = new StringBuffer();
		cvQuickEntities = new String[l];
		for (int i = 0; i < l; i++)
		{
			temp.append(cvEntities[i][0]);
			cvQuickEntities[i] =  new StringBuffer("&").append(cvEntities[i][1]).append(";").toString();
		}
		cvEntityMap = temp.toString();
	}
	
	/**
	 * Escapes each character found in the table, so "a<b" becomes "a&lt;b"; null and empty input
	 * come back unchanged.
	 */
	public static final String convertToHTML(String nonHTML)
	{
		if (nonHTML == null)
		{
			return nonHTML;
		}
		if (nonHTML.length() == 0)
		{
			return nonHTML;
		}
		
		StringBuffer result = new StringBuffer();
		int i, length = nonHTML.length(), index;
		char c;
		char[] theChars = nonHTML.toCharArray();

		for (i = 0; i < length; i++)
		{
			c = theChars[i];
			// A linear scan of cvEntityMap for every input character; -1 means the character is
			// copied as is.
			index = cvEntityMap.indexOf(c);
			if (index == -1)
			{
				result.append(c);
			}
			else
			{
				result.append(cvQuickEntities[index]);
			}
		}
		String res = result.toString();
		
		// Only "\r" is replaced. This runs after escaping so that the inserted "<br>" is not
		// itself turned into "&lt;br&gt;".
		res = StringHelper.gSub(res,"\r","<br>");
		// Repeats until the length stops changing, because one pass replaces non-overlapping pairs
		// only; e.g. four spaces become "&nbsp; &nbsp; ".
		int nhlen = 0;
		while (nhlen != res.length())
		{
			nhlen = res.length();
			res = StringHelper.gSub(res,"  ", "&nbsp; ");
		}
		
		return res;
	}
	
	/**
	 * Replaces each "&...;" run that matches a table entry with its character; unknown runs stay
	 * as written. "&nbsp;" ends up as a plain space in every case.
	 */
	public static String convertFromHTML(String html)
	{
		if (html == null)
		{
			return html;
		}
		if (html.length() == 0)
		{
			return html;
		}

		StringBuffer result = new StringBuffer();

		// Each pass takes the first "&" of the remaining text and the first ";" after it; e.g.
		// "a&lt;b" gives prefix "a", run "&lt;" and rest "b".
		int index = 0;
		int ind2 = 0;
		while (index != -1)
		{
			index = html.indexOf("&");
			if (index != -1)
			{
				ind2 = html.indexOf(";", index+1);
				// With no ";" left, the whole remainder is copied unchanged, and emptying html
				// makes the next indexOf return -1, which ends the loop.
				if (ind2 == -1)
				{
					result.append(html);
					html = "";
				}
				else
				{
					String such = html.substring(index, ind2+1);
					result.append(html.substring(0, index));
					result.append(getReplacement(such));
					html = html.substring(ind2+1, html.length());
				}
			}
		}
		
		// Appends the text after the last handled run; it is empty if the loop cleared it.
		result.append(html);
		
		String res = result.toString();
		
		// Runs the loop left unmatched, such as "&&nbsp;" taken as one run, still have their inner
		// "&nbsp;" replaced here.
		res = StringHelper.gSub(res, "&nbsp;", " ");
		
		return res;
	}
	
	
	/**
	 * Compares s with the full forms in table order and returns the one-char substring at the same
	 * position in cvEntityMap; text not in the table, such as "&#60;", is returned unchanged.
	 */
	private static String getReplacement(String s)
	{
		for (int i=0; i<cvQuickEntities.length; i++)
		{
			if (cvQuickEntities[i].equals(s))
				return cvEntityMap.substring(i, i + 1);
		}
		return s;
	}
}
