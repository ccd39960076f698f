/*
 * Turns one line of a cage-label template into print elements. The constructor reads the line's
 * settings from the attributes of an XMLNode into instance fields, and nothing in the class
 * changes them afterwards. generateOutput then picks a layout by the type string, builds text and
 * polygon elements from the cage, appends them to the page vector and returns the vertical space
 * used, so the caller can move y down for the next line. The static getSexedContentString builds
 * the per-sex mouse summary used by the CageNrAndMouseCount type and is public for other callers.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.XMLNode;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.gui.TextWrapComponent;
import mausoleum.gui.TextWrapElement;
import mausoleum.helper.AllgUtils;
import mausoleum.helper.FontManager;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PrintElement;
import mausoleum.printing.util.Wurf;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;

/**
 *
 * Defines one line of data in a Cage Label. All settings are read from the
 * attributes of an XMLNode.
 *
 **/


public class LabelLine
{
	//Key: Parameter allowed in XMLNode
	private final static String TAG_TYP 			= "typ";
	/**
	 * The value is parsed as an integer and passed to LabelPrinter.getFont to choose the font of
	 * every element this line emits.
	 */
	private final static String TAG_FONT 			= "font";
	/**
	 * The value caps how many wrapped lines the MultiLineComment type prints.
	 */
	private final static String TAG_ANZLINES 		= "anzLines";
	private final static String TAG_CONTENTS 		= "contents";
	/**
	 * The type tags are matched case-insensitively against ivType in generateOutput, and each one
	 * selects a single layout branch there.
	 */
	public final static String TAG_ID				= "ID";
	public final static String TAG_POLYGON			= "Polygon";
	public final static String TAG_POLYGON_WOO 		= "PolygonOhneOwner";
	public final static String TAG_POLYGON_CECAD	= "PolygonOhneCECAD";
	public final static String TAG_POLYGON_GROUP	= "PolygonGroup";
    public final static String TAG_POLYGON_MIT_LINES= "PolygonMitLines";
	public final static String TAG_CAGENR_AND_MOUSE_COUNT = "CageNrAndMouseCount";
	public final static String TAG_MOUSECOUNT 		= "MouseCount";
	public final static String TAG_LINE 			= "Line";

    //Add also the corresponding code below
	public final static String TAG_STRAIN 			= "Strain";
	public final static String TAG_OWNER			= "Owner";
	public final static String TAG_OWNER_OS			= "OwnerOnlySingle";
	public final static String TAG_LICENSE			= "License";
	public final static String TAG_LICENSE_WO		= "LicenseWithOwners";
	public final static String TAG_LICENSE_WO_NAME_PREFERRED		= "LicenseWithOwnersNamePreferred";
	public final static String TAG_OWNER_W_LICENSE 	= "OwnerAndLicense";
	public final static String TAG_OWNER_W_LICENSE_OSLO       = "OwnerAndLicenseOslo";
	public final static String TAG_OWNER_STANFORD	= "OwnerStanford";


	public final static String TAG_COMMENT 			= "Comment";
	public final static String TAG_TEXT 			= "Text";
	public final static String TAG_MULTI_LINE_COMMENT = "MultiLineComment";
	public final static String TAG_RACK_POS 		= "RackPos";
	public final static String TAG_RACK_POS_GROUP 	= "RackPosGroup";
	public final static String TAG_RACK_POS_GROUP_RENDL 	= "RackPosGroupRendl";
	public final static String TAG_RACK_POS_GROUP_STANFORD 	= "RackPosGroupStanford";
	public final static String TAG_RACK_POS_GROUP_STANFORD_OHNE_RACKPOS 	= "RackPosGroupStanfordOhneRackPos";
	public final static String TAG_EMPTY 			= "Empty";
	  /**
	   * When set, this integer is copied onto the polygon elements of the polygon types; the
	   * default of -1 leaves them unchanged.
	   */
	  private static final String TAG_OVERRIDECAGE_COLORMODE = "ovrCageColorMode";



	/**
	 * Text colour used for mating cages when generateOutput is called with weddingsred set.
	 */
	private final static Color RED_WEDDING = new Color(210, 0, 0);


  //Other stuff
	private String 	ivType 		= "";
	private Font 	ivFont 		= LabelPrinter.getFont(0);
	private int		ivAnzLines	= 1;
	/**
	 * Only the Text type reads this; while it is null a Text line adds nothing and takes no
	 * height.
	 */
	private String	ivContents	= null;
	  // -1: normal mode, ergbit sich also aus dem labeltemplate
	  // ansonsten wird der wert genommen
	  private int     ivOverrideCageColorMode = -1;

	public LabelLine(XMLNode xn)
	{
		//Read Tags/Keys from given XML structure
		//and set them accordingly

		Enumeration en = xn.attributes();
		while (en.hasMoreElements())
		{
			String key = (String)en.nextElement();
			// Every attribute is handed to checkKeyValue, which ignores keys it does not know.
			String val = xn.getAttributeValue(key, null);
			checkKeyValue(key, val);
		}

	}

	//----------------------------------------------------------------------*
	//Private methods
	//----------------------------------------------------------------------*

	/**
	 * 	Initialize all settings from XMLNode according to
	 *  allowed keys.
	 *
	 */

	private void checkKeyValue(String key, String val)
	{
		// Keys are compared case-sensitively here, unlike the type values compared in
		// generateOutput.
		if (key.equals(TAG_TYP))
		{
			ivType = val;
		}
		else if (key.equals(TAG_FONT))
		{
			// This parse has no try block, so a non-numeric font value throws out of the
			// constructor, while bad anzLines or colour-mode values just keep their defaults.
			ivFont = LabelPrinter.getFont(Integer.parseInt(val));
		}
		else if (key.equals(TAG_ANZLINES))
		{
			try { ivAnzLines = Integer.parseInt(val); } catch (Exception ignore) {}
		}
    else if (key.equals(TAG_OVERRIDECAGE_COLORMODE))
    {
      try { ivOverrideCageColorMode = Integer.parseInt(val); } catch (Exception ignore) {}
    }
		else if (key.equals(TAG_CONTENTS))
		{
			ivContents = val;
		}
	}

	//----------------------------------------------------------------------*
	//Public methods
	//----------------------------------------------------------------------*

	public String 	getType()
	{ return ivType; }

	/**
	 * Returns the height consumed, and 0 when nothing was added. Each right-hand element uses x =
	 * lp.ivWidth - lp.ivRight. The simple types only set s and fall through to the shared code at
	 * the end, while the layout types return early.
	 */
	public int 	generateOutput(Cage cage, Vector page, int x, int y, boolean weddingsred, String mouseCountString,
                             LabelPrinter lp)
	{
		// Stays null for types that produce no text, which makes the method return 0.
		String 	s = null;

		if (ivType.equalsIgnoreCase(TAG_ID))
		{
			s = cage.getLabelIDString();
		}
		else if (ivType.equalsIgnoreCase(TAG_MOUSECOUNT))
		{
		  s = cage.getLabelMouseNumberString();
		}
		else if (ivType.equalsIgnoreCase(TAG_LINE))
		{
			s = cage.getLabelLineString(true, ", ");
		}
		else if (ivType.equalsIgnoreCase(TAG_STRAIN))
		{
			s = cage.getLabelStrainString(true);
		}
		else if (ivType.equalsIgnoreCase(TAG_TEXT))
		{
			if (ivContents != null)
			{
				// The x argument is ignored here: the element sits at half of (width - right
				// margin) with orientation 2; for width 300 and right margin 20 that is x = 140.
				PrintElement pe = PrintElement.getTextElement((int) (lp.ivWidth - lp.ivRight) / 2, y,
			  														ivContents, ivFont);
				pe.ivOrientation = 2;

				// When ivContents is null, control falls through to the end with s null and
				// returns 0.
				page.addElement(pe);
				return ivFont.getSize();
			}
		}
		else if (ivType.equalsIgnoreCase(TAG_OWNER))
		{
			s = cage.getLabelOwnerString(true);
		}
		else if (ivType.equalsIgnoreCase(TAG_OWNER_OS))
		{
			s = cage.getOwnerStringOnlySingleEmailPreferred();
		}
		else if (ivType.equalsIgnoreCase(TAG_LICENSE))
		{
			s = cage.getLicenseString("permiss.: ");
		}
		else if (ivType.equalsIgnoreCase(TAG_CAGENR_AND_MOUSE_COUNT))
		{
		  // Example: ID "12" followed by " (2 female, 1 male)", using the labels DefaultManager
		  // returns.
		  StringBuffer msb = new StringBuffer();
		  msb.append(cage.getLabelIDString());
		  msb.append(getSexedContentString(cage, true));
	    s = msb.toString();
		}
		else if (ivType.equalsIgnoreCase(TAG_LICENSE_WO))
			{
				/*
				 * 	License links, Besitzerinformationen rechts (mit emailPreferred)
				 */
				page.addElement(PrintElement.getTextElement(x, y,
																												cage.getLicenseString("permiss.: "),
                                                        ivFont));
				// The license goes at the left x and the owner at the right edge, both on the same
				// y, so the line takes one font height.
				PrintElement pe = PrintElement.getTextElement(
                                                          (int) (lp.ivWidth - lp.ivRight), y,
														  cage.getOwnerStringOnlySingleEmailPreferred(),
                                                          ivFont);
				pe.ivOrientation = 3;
				page.addElement(pe);

			return ivFont.getSize();
		}
		else if (ivType.equalsIgnoreCase(TAG_LICENSE_WO_NAME_PREFERRED))
		{
		  /*
		   * 	Gruppennummer links (darunter ggf. die Lizenz), Besitzerinformationen rechts (mit namePreferred)
		   */

	   // Die Lizenzschreibweise
	   String lic = cage.getPureCageObjectString(null, "[c] ", "CAG_LICENSEID");
	   // The license is taken from the cage attribute first and only read from the mice when the
	   // cage has none.
	   if (lic == null)
	   	 lic = cage.getPureMouseObjectString(null, "[m] ", 16);

	   // Die Gruppennummer
	   String grp = cage.getPureCageObjectString("", "[g] ", "IDO_GROUP");

		  String permiss = "permiss.: ";
		  int res = 0;
		  // The group is printed after the "permiss.: " prefix on the first line.
		  page.addElement(PrintElement.getTextElement(x, y, permiss + grp, ivFont));
		  PrintElement pe = PrintElement.getTextElement(
				  (int) (lp.ivWidth - lp.ivRight), y,
				  cage.getOwnerStringOnlySingleNamePreferred(),
				  ivFont);
		  pe.ivOrientation = 3;
		  page.addElement(pe);
		  // Without a license the line is one font high. Otherwise a second element is placed
		  // below, indented by the width of "permiss.: " so the license lines up under the group;
		  // with font size 8 the result is 8 or 2*8+3 = 19.
		  if (lic == null)
		  	res = ivFont.getSize();
		  else
		  {
			  y += ivFont.getSize() + 3;
			  page.addElement(PrintElement.getTextElement(x + StringHelper.getStringWidth(
					  permiss, ivFont, 0), y, lic, ivFont));
			  res = 2 * ivFont.getSize() + 3;
		  }
		  return res;
	  }
		else if (ivType.equalsIgnoreCase(TAG_OWNER_W_LICENSE))
		{
			/*
			 * 	Besitzer links und Lizenz rechts
			 */
			page.addElement(PrintElement.getTextElement(x, y,
																									cage.getOwnerStringOnlySingleEmailPreferred(),
																									ivFont));
			// Mirror of LicenseWithOwners: owner on the left, license on the right without a
			// prefix.
			PrintElement pe = PrintElement.getTextElement(
																								(int) (lp.ivWidth - lp.ivRight), y,
																								cage.getLicenseString(null),
																								ivFont);
			pe.ivOrientation = 3;
			page.addElement(pe);

			return ivFont.getSize();
		}
		else if (ivType.equalsIgnoreCase(TAG_OWNER_W_LICENSE_OSLO))
		{
			/*
			 * 	Besitzer links und Lizenz rechts
			 */
			page.addElement(PrintElement.getTextElement(x, y,
																									cage.getOwnerStringOslo(null, cage.getString("IDO_GROUP", "").toUpperCase()),
																									ivFont));
			// The owner text is built by getOwnerStringOslo with the upper-cased IDO_GROUP value;
			// the license sits at the right edge.
			PrintElement pe = PrintElement.getTextElement(
																								(int) (lp.ivWidth - lp.ivRight), y,
																								cage.getLicenseString(null),
																								ivFont);
			pe.ivOrientation = 3;
			page.addElement(pe);

			return ivFont.getSize();
		}
		else if (ivType.equalsIgnoreCase(TAG_OWNER_STANFORD))
		{
			// Only one element, at the left, with the "Person responsible: " and "Lab: " labels;
			// no license.
			page.addElement(PrintElement.getTextElement(x, y,
																									cage.getOwnerStringOslo("Person responsible: ", "Lab: " + cage.getString("IDO_GROUP", "").toUpperCase()),
																									ivFont));
			return ivFont.getSize();
		}
		else if (ivType.equalsIgnoreCase(TAG_RACK_POS))
		{
			// Without a rack position the branch falls through with s null, so the line takes no
			// space.
			String rps = cage.getRackPosString("Position: ");
			if (rps != null)
			{
				page.addElement(PrintElement.getTextElement(x, y, rps, ivFont));
				return ivFont.getSize();
			}
		}
		else if (ivType.equalsIgnoreCase(TAG_RACK_POS_GROUP))
		{
			// The group is added at the right even when there is no rack position, so this line
			// always returns the font size.
			String rps = cage.getRackPosString("Position: ");
			if (rps != null)
				page.addElement(PrintElement.getTextElement(x, y, rps, ivFont));

			PrintElement pe = PrintElement.getTextElement(
																								(int) (lp.ivWidth - lp.ivRight), y,
																								cage.getString("IDO_GROUP", ""),
																								ivFont);
			pe.ivOrientation = 3;
			page.addElement(pe);
			return ivFont.getSize();
		}
		else if (ivType.equalsIgnoreCase(TAG_RACK_POS_GROUP_STANFORD))
		{
			String rps = cage.getRackPosString("Position: ");
			if (rps != null)
				page.addElement(PrintElement.getTextElement(x, y, rps, ivFont));

			PrintElement pe = PrintElement.getTextElement(
					(int) (lp.ivWidth - lp.ivRight), y,
					"Lab: " + cage.getString("IDO_GROUP", ""),
					ivFont);
			pe.ivOrientation = 3;
			page.addElement(pe);
			return ivFont.getSize();

		}
		else if (ivType.equalsIgnoreCase(TAG_RACK_POS_GROUP_STANFORD_OHNE_RACKPOS))
		{
			// Same as RackPosGroupStanford, but only the group on the right is printed.
			PrintElement pe = PrintElement.getTextElement(
					(int) (lp.ivWidth - lp.ivRight), y,
					"Lab: " + cage.getString("IDO_GROUP", ""),
					ivFont);
			pe.ivOrientation = 3;
			page.addElement(pe);
			return ivFont.getSize();

		}
	    else if (ivType.equalsIgnoreCase(TAG_RACK_POS_GROUP_RENDL))
	    {
	    	// Besitzer links, Rackposition mittig, Gruppe rechts
	    	String owner = "Owner: " + cage.getOwnerStringOslo(null, cage.getString("IDO_GROUP", "").toUpperCase());

	    	String rackpos = "";
	    	// The position string is assembled here: "#", the rack name, "/B" when ivSide is 1,
	    	// then column+1 "." row+1, which turns zero-based indices into one-based ones. Rack
	    	// "A3", side 1, column 0, row 2 gives "#A3/B-1.3". It stays empty when there is no
	    	// position or the rack is not found.
	    	RackPos rp = (RackPos)cage.get("CAG_POS");
	    	if (rp != null)
	    	{
	    		Rack r = (Rack) ObjectStore.getObjectDeadOrAlive(3, rp.ivRackID,
	    				cage.getGroup(), null, false);
	    		if (r != null)
	    		{
	    			StringBuffer msb = new StringBuffer();
	    			msb.append("#");
	    			msb.append(r.getName());
	    			if (rp.ivSide == 1)
	    			{
	    				msb.append("/B");
	    			}
	    			msb.append("-");
	    			msb.append(((rp.ivColumn + 1) + "." + (rp.ivRow + 1)));
    				rackpos = msb.toString();
	    		}
	    	}

	    	// The group comes from cage.getGroup() here, not from the IDO_GROUP string used by the
	    	// other group types.
	    	String group = "PI:" + cage.getGroup();

	    	page.addElement(PrintElement.getTextElement(x, y, owner, ivFont));
	    	// The rack position is placed at x plus half the label width with orientation 2,
	    	// between the owner on the left and the group on the right.
	    	PrintElement pe = PrintElement.getTextElement((int)(x + (lp.ivWidth / 2d)), y, rackpos, ivFont);
	      	pe.ivOrientation = 2;
	    	page.addElement(pe);
	    	pe = PrintElement.getTextElement(
				(int) (lp.ivWidth - lp.ivRight), y,
				group,
				ivFont);
	    	pe.ivOrientation = 3;
	    	page.addElement(pe);
	    	return ivFont.getSize();
	    }
		else if (ivType.equalsIgnoreCase(TAG_EMPTY))
		{
			// A non-null empty string still adds an element and returns the font size, so this
			// type reserves a blank line.
			s = "";
		}
		else if (ivType.equalsIgnoreCase(TAG_COMMENT))
		{
			// A comment that is missing or only whitespace becomes null and takes no space.
			// Otherwise newlines are turned into spaces and an arrow is put in front.
			s = cage.getString("CAG_COMMENT", null);
			if (s != null)
			{
				s = s.trim();
				if (s.length() != 0)
				{
					s = "\u2192 " + StringHelper.gSub(s, "\n", " ");
				}
				else {
					s = null;
				}
			}
		}
		else if (ivType.equalsIgnoreCase(TAG_MULTI_LINE_COMMENT))
		{
			// ys tracks the current line position so that the return value is the total height
			// used.
			int ys = y;

			s = cage.getString("CAG_COMMENT");
			if (s != null)
			{

				TextWrapComponent twc = new TextWrapComponent("\u2192 " + s, ivFont);
				// The text is wrapped to the width left of the right margin; only the wrapped
				// elements are used, not the 100 passed as height.
				twc.setSize((int) (lp.ivWidth - lp.ivRight), 100);

				Enumeration en = twc.getElements();
				int anzlines = 0;

				// At most ivAnzLines lines are printed, and the line at index ivAnzLines-1 gets
				// "..." appended whether or not more wrapped text follows. With ivAnzLines of 0 or
				// less, no line is printed.
				for ( ; en.hasMoreElements() && anzlines < ivAnzLines; )
				{
					TextWrapElement twe = (TextWrapElement)en.nextElement();
					String rein = twe.ivText;
					// letzte erlaubte Zeile als abgeschnitten markieren
					if (anzlines == ivAnzLines - 1)
					{
						rein += "...";
					}

			        PrintElement pe = PrintElement.getTextElement(x, ys, rein, ivFont);
			        pe.ivOrientation = 1;
			        page.addElement(pe);

			        anzlines++;
			        ys += ivFont.getSize();

				}

				// Adds 4 extra points of spacing after a comment; three lines at size 8 return
				// 3*8+4 = 28, and a null comment returns 0.
				ys += 4;
			}

			return (ys - y);

		}
		else if (ivType.equalsIgnoreCase(TAG_POLYGON)
		     	 ||
		     	 ivType.equalsIgnoreCase(TAG_POLYGON_WOO) || ivType.equalsIgnoreCase(TAG_POLYGON_GROUP))
		{
			// The polygon is placed 8 above y and the text 45 to its right; the method returns a
			// fixed 18 whatever the font size.
			PrintElement polygon = PrintElement.getPolygonElement(x, y - 8, cage, false);
      if (ivOverrideCageColorMode != -1)
        polygon.ivOverrideCageColorMode = ivOverrideCageColorMode; // ist normalerweise immer -1
			page.addElement(polygon);
			String cageDescription =  lp.getCageLabelIDString(cage);
			// A mouse count string from the caller replaces the computed count. Otherwise a cage
			// with no mice adds nothing, and 3 mice add " (3 mice) ".
			if (mouseCountString != null)
			{
				cageDescription += " " + mouseCountString + " ";
			}
			else
			{
		        int anzmice = cage.getNumberOfMice();

		        if (anzmice == 1)
				{
		        	cageDescription += " (1 mouse) ";
				}
				else if (anzmice > 1)
				{
					cageDescription += " (" + anzmice + " mice) ";
				}
			}

	    // PolygonOhneOwner appends nothing more. PolygonGroup first trims the trailing space and
	    // then appends " - " and the group.
	    if (ivType.equalsIgnoreCase(TAG_POLYGON))
			{
	    	//Eigentuemer anhaengen.
	    	cageDescription += cage.getOwnerStringOnlySingleEmailPreferred();
			}
	    else if (ivType.equalsIgnoreCase(TAG_POLYGON_GROUP))
			{
	    	//Gruppe anhaengen.
	    	cageDescription = cageDescription.trim() + " - " + cage.getGroup();
			}

			if (cage.isMatingCage() && weddingsred)
			{
				page.addElement(PrintElement.getTextElement(x + 45, y, cageDescription, ivFont, RED_WEDDING));
			}
			else
			{
				page.addElement(PrintElement.getTextElement(x + 45, y, cageDescription, ivFont));
			}

			// The extra title is right-aligned by hand at right edge - string width - 1; with a
			// right edge of 280 and a width of 40, x = 239. The colour falls back to black.
			String titelExtra = lp.getCageTitelExtra(cage);
			if (titelExtra != null && titelExtra.trim().length() != 0)
			{
				int sw = FontManager.stringWidth(titelExtra, ivFont);
				int extraX = (int) (lp.ivWidth - lp.ivRight) - sw - 1;
				Color col = lp.getCageTitelExtraColor();
				page.addElement(PrintElement.getTextElement(extraX, y, titelExtra, ivFont, col != null ? col : Color.black));
			}

			//Hardcoded

			return 18;
		}

		else if (ivType.equalsIgnoreCase(TAG_POLYGON_CECAD))
		{
			// The polygon is resized to 48 by 24 and the text moved down 4; the line returns the
			// fixed height of 24.
			final int height = 24;
			PrintElement polygon = PrintElement.getPolygonElement(x, y - 8, cage, false);
      if (ivOverrideCageColorMode != -1)
        polygon.ivOverrideCageColorMode = ivOverrideCageColorMode; // ist normalerweise immer -1
			polygon.ivX2 = 2 * height;
			polygon.ivY2 = height;
			y += (4);
			page.addElement(polygon);

			int anzMale = 0;
			int anzFemale 	= 0;
			int anzUnknown	= 0;
			// Sex 1 is counted under the male sign and sex 2 under the female sign, and everything
			// else as "?". Two males and one unknown give "2♂ 1? " followed by the rack name.
			Vector mice = cage.getActualMice();
			for (Iterator iterator = mice.iterator(); iterator.hasNext(); )
			{
				Mouse mouse = (Mouse) iterator.next();
				int sex = mouse.getSex();
				if (sex == 1) anzMale++;
				else if (sex == 2) anzFemale++;
				else anzUnknown++;
			}

			StringBuilder ssb = new StringBuilder();
			if (anzMale != 0) ssb.append(anzMale).append("\u2642").append(" ");
			if (anzFemale != 0) ssb.append(anzFemale).append("\u2640").append(" ");
			if (anzUnknown != 0) ssb.append(anzUnknown).append("? ");
			ssb.append(cage.getRackName());

			page.addElement(PrintElement.getTextElement(x + 55, y,
																									ssb.toString(), ivFont, (weddingsred && cage.isMatingCage())?Color.red:Color.black));

			String titelExtra = lp.getCageTitelExtra(cage);
			if (titelExtra != null && titelExtra.trim().length() != 0)
			{
				int sw = FontManager.stringWidth(titelExtra, ivFont);
				int extraX = (int) (lp.ivWidth - lp.ivRight) - sw - 1;
				Color col = lp.getCageTitelExtraColor();
				page.addElement(PrintElement.getTextElement(extraX, y, titelExtra, ivFont, col != null ? col : Color.black));
			}

			//Hardcoded

			return height;
		}
    else if (ivType.equalsIgnoreCase(TAG_POLYGON_MIT_LINES))
    {
      // The polygon here keeps the cage's own colour mode, since the override is not applied in
      // this branch.
      page.addElement(PrintElement.getPolygonElement(x, y - 8, cage, false));
      String css = null;
      Color color = Color.black;

      // For a mating cage in red mode, the text lists the lines of the sex-active males and
      // females joined by ⊗, or one side alone if only one is present. Other cages use the plain
      // line string in black.
      if (cage.isMatingCage() && weddingsred)
      {
        Vector males = new Vector();
        Vector females = new Vector();
        Wurf.findSexActiveMice(cage, null, males, females, null);

        String maleLines = AllgUtils.getTypeString(cage, males, 0, ",", true);
        String femaleLines = AllgUtils.getTypeString(cage, females, 0, ",", true);

        if (maleLines != null && femaleLines != null)
          css = maleLines + " \u2297 " + femaleLines;
        else if (maleLines == null && femaleLines != null)
          css = femaleLines;
        else if (maleLines!= null && femaleLines == null)
          css = maleLines;

        color = RED_WEDDING;
      }
      else
        css = cage.getLabelLineString(false, ", ");

      // The text starts 45 right of the polygon at its top edge (y - 8) and wraps into the width
      // left before the right margin.
      int sx = x + 45;
      int sy = y - 8;
      int rest = (int) (lp.ivWidth - lp.ivRight) - sx;

      TextWrapComponent twc = new TextWrapComponent(css, ivFont, rest);
      Enumeration en = twc.getElements();
      for ( ; en.hasMoreElements(); )
      {
        TextWrapElement twe = (TextWrapElement) en.nextElement();
        page.addElement(PrintElement.getTextElement(sx, sy, twe.ivText, ivFont, color));
        sy += ivFont.getSize();
      }

      // At least 18 is returned to clear the polygon; three wrapped lines at size 8 advance 24
      // instead.
      int minYAdvance = 18;
      int twAdvance   = sy - (y - 8);
      if (twAdvance > minYAdvance) return twAdvance;
      else return minYAdvance;
    }

		// This is the shared ending for the simple types: one left-aligned element one font high,
		// or nothing and 0 when s is null.
		if (s != null)
		{
			page.addElement(PrintElement.getTextElement(x, y, s, ivFont));
			return ivFont.getSize();
		}
		return 0;
	}

	/**
	 * Returns "" for an empty cage. Otherwise females are listed first, then males, then the
	 * unsexed rest. With mitKlammern, 5 mice with 2 female and 1 male give " (2 F, 1 M, 2 ?)",
	 * where F and M stand for the labels DefaultManager returns.
	 */
	public static String getSexedContentString(Cage c, boolean mitKlammern)
	{
	StringBuffer msb = new StringBuffer();
	int anzGes 	= c.getNumberOfMice();
	int anzW 	= c.getNumberOfSexedMice(2);
	int anzM 	= c.getNumberOfSexedMice(1);

	if (anzGes != 0)
	{
	  boolean appended = false;

	  if (mitKlammern) msb.append(" (");
	  if (anzW != 0)
	  {
	    msb.append(anzW).append(" ").append(DefaultManager.getFemale());
	    appended = true;
	  }
	  if (anzM != 0)
	  {
	    if (appended) msb.append(", ");
	    msb.append(anzM).append(" ").append(DefaultManager.getMale());
	    appended = true;
	  }

	  // Unknown sex is derived as the total minus the sexed counts, so it is listed only when the
	  // counts differ.
	  if (anzW + anzM != anzGes)
	  {
	    if (appended) msb.append(", ");
	    msb.append(anzGes - (anzW + anzM)).append(" ?");
	  }
	  if (mitKlammern) msb.append(")");
	}

	return msb.toString();
	}
}
