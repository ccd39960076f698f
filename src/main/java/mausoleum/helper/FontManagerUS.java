/*
 * Holds a fixed set of AWT fonts, created once when the class loads and named in the same
 * prefix-plus-size scheme that FontManager.getFont(String) parses. SSP, SSB and SSI are plain,
 * bold and italic SansSerif; SP, SB and SI are the Serif equivalents; TT is bold Monospaced.
 * Unlike fonts from getFont(String), these use their sizes as given, never pass through UIDef
 * scaling, and are not placed in any FontManager cache. Names may carry a leading zero, as in
 * SSB08, which getFont(String) would also read as 8.
 */
package mausoleum.helper;

import java.awt.Font;

public class FontManagerUS{

	//smaller
	public static final Font SSP8 = new Font(FontManager.SANS_SERIF,Font.PLAIN,8);
	/**
	 * Plain SansSerif from 8 to 12 points; these names have no leading zero, unlike the bold and
	 * italic ones below.
	 */
	public static final Font SSP9 = new Font(FontManager.SANS_SERIF,Font.PLAIN,9);
	public static final Font SSP10 = new Font(FontManager.SANS_SERIF,Font.PLAIN,10);	
	public static final Font SSP11 = new Font(FontManager.SANS_SERIF,Font.PLAIN,11);
	public static final Font SSP12 = new Font(FontManager.SANS_SERIF,Font.PLAIN,12);

	/**
	 * Bold SansSerif at the size in each name; sizes not listed, such as 26, have no constant
	 * here.
	 */
	public static final Font SSB08 = new Font(FontManager.SANS_SERIF,Font.BOLD,8);
	public static final Font SSB09 = new Font(FontManager.SANS_SERIF,Font.BOLD,9);
	public static final Font SSB10 = new Font(FontManager.SANS_SERIF,Font.BOLD,10);
	public static final Font SSB11 = new Font(FontManager.SANS_SERIF,Font.BOLD,11);
	public static final Font SSB12 = new Font(FontManager.SANS_SERIF,Font.BOLD,12);
	public static final Font SSB13 = new Font(FontManager.SANS_SERIF,Font.BOLD,13);
	public static final Font SSB14 = new Font(FontManager.SANS_SERIF,Font.BOLD,14);
	public static final Font SSB16 = new Font(FontManager.SANS_SERIF,Font.BOLD,16);
	public static final Font SSB18 = new Font(FontManager.SANS_SERIF,Font.BOLD,18);
	public static final Font SSB20 = new Font(FontManager.SANS_SERIF,Font.BOLD,20);
	public static final Font SSB22 = new Font(FontManager.SANS_SERIF,Font.BOLD,22);
	public static final Font SSB24 = new Font(FontManager.SANS_SERIF,Font.BOLD,24);
	public static final Font SSB28 = new Font(FontManager.SANS_SERIF,Font.BOLD,28);
	public static final Font SSB30 = new Font(FontManager.SANS_SERIF,Font.BOLD,30);
	public static final Font SSB48 = new Font(FontManager.SANS_SERIF,Font.BOLD,48);
	public static final Font SSB80 = new Font(FontManager.SANS_SERIF,Font.BOLD,80);
	public static final Font SSB96 = new Font(FontManager.SANS_SERIF,Font.BOLD,96);
	public static final Font SSB120 = new Font(FontManager.SANS_SERIF,Font.BOLD,120);

	/**
	 * Italic SansSerif, only at sizes 8 to 12, 14, 20 and 22.
	 */
	public static final Font SSI08 = new Font(FontManager.SANS_SERIF,Font.ITALIC,8);
	public static final Font SSI09 = new Font(FontManager.SANS_SERIF,Font.ITALIC,9);	
	public static final Font SSI10 = new Font(FontManager.SANS_SERIF,Font.ITALIC,10);
	public static final Font SSI11 = new Font(FontManager.SANS_SERIF,Font.ITALIC,11);
	public static final Font SSI12 = new Font(FontManager.SANS_SERIF,Font.ITALIC,12);
	public static final Font SSI14 = new Font(FontManager.SANS_SERIF,Font.ITALIC,14);
	public static final Font SSI20 = new Font(FontManager.SANS_SERIF,Font.ITALIC,20);
	public static final Font SSI22 = new Font(FontManager.SANS_SERIF,Font.ITALIC,22);

	/**
	 * Plain Serif, except SB44 and SB64 among them, which are bold Serif.
	 */
	public static final Font SP10 = new Font(FontManager.SERIF,Font.PLAIN,10);	
	public static final Font SP11 = new Font(FontManager.SERIF,Font.PLAIN,11);		
	public static final Font SP14 = new Font(FontManager.SERIF,Font.PLAIN,14);
	public static final Font SP16 = new Font(FontManager.SERIF,Font.PLAIN,16);
	public static final Font SP18 = new Font(FontManager.SERIF,Font.PLAIN,18);
	public static final Font SP36 = new Font(FontManager.SERIF,Font.PLAIN,36);		
	public static final Font SP40 = new Font(FontManager.SERIF,Font.PLAIN,40);
	public static final Font SP44 = new Font(FontManager.SERIF,Font.PLAIN,44);
	public static final Font SB44 = new Font(FontManager.SERIF,Font.BOLD,  44);
	public static final Font SB64 = new Font(FontManager.SERIF,Font.BOLD,  64);

	/**
	 * Further bold Serif sizes.
	 */
	public static final Font SB16 = new Font(FontManager.SERIF,Font.BOLD,16);
	public static final Font SB18 = new Font(FontManager.SERIF,Font.BOLD,18);
	public static final Font SB20 = new Font(FontManager.SERIF,Font.BOLD,20);
	public static final Font SB22 = new Font(FontManager.SERIF,Font.BOLD,22);

	public static final Font SI14 = new Font(FontManager.SERIF,Font.ITALIC,14);
	public static final Font SI24 = new Font(FontManager.SERIF,Font.ITALIC,24);
	public static final Font SI46 = new Font(FontManager.SERIF,Font.ITALIC,46);

	/**
	 * TT maps to bold rather than plain Monospaced, matching the TT prefix in
	 * FontManager.getFont(String).
	 */
	public static final Font TT10 = new Font(FontManager.COURIER,Font.BOLD,10);
	public static final Font TT12 = new Font(FontManager.COURIER,Font.BOLD,12);
	public static final Font TT14 = new Font(FontManager.COURIER,Font.BOLD,14);
}
