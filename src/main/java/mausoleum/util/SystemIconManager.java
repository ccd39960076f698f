/*
 * Draws small file-type icons from character grids and colour palettes, and looks them up by the
 * extension of a file name. Each grid is passed with its palette to ImageProvider.generateImage,
 * and the static block registers every resulting image under a group of lowercase dotted
 * extensions in one shared map. getIcon and getKey turn a file name into that map's key and fall
 * back to the unknown icon. Three separate hand-filled extension sets let isImage, isOffice and
 * isPlain classify names without touching the icons.
 */
package mausoleum.util;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import mausoleum.helper.ImageProvider;

/**
 * Holds only static members, so callers use the class directly.
 */
public abstract class SystemIconManager {
	/**
	 * Raw map from a lowercase extension including its dot (or UNKNOWN_EXTENSION) to an ImageIcon.
	 * Only ImageIcon values are ever put, which keeps the casts in getIcon and getTextIcon valid.
	 * It is filled once in the static block and never written afterwards.
	 */
	private final static HashMap ICONS_BY_EXTENSION = new HashMap();
	/**
	 * Classification sets read only by belongsTo; they are separate from the icon map, so an
	 * extension can have an icon without belonging to any set.
	 */
	private final static HashSet IMAGE_EXTENSIONS = new HashSet();
	private final static HashSet OFFICE_EXTENSIONS = new HashSet();
	private final static HashSet PLAIN_EXTENSIONS = new HashSet();
	
	/**
	 * Sentinel key for names without a dot; a real key always starts with ".", so it can never
	 * collide with this one.
	 */
	private final static String UNKNOWN_EXTENSION = "UNKNOWN";
	
	/**
	 * Each pixel grid is 20 characters wide and 16 rows high and is turned into an image together
	 * with its matching palette.
	 */
	private static final String[] EXCEL = {
		"     4444444444     ", 
		"     42222222241    ", 
		"  545422245422421   ", 
		"  4545424545221111  ", 
		"  5254545454333231  ", 
		"   525454543223231  ", 
		"    52545433333231  ", 
		"   545254545223231  ", 
		"  5454525454333231  ", 
		"  4545452545222231  ", 
		"  5454545254523231  ", 
		"     4222545423231  ", 
		"     4233332333231  ", 
		"     4222222222231  ", 
		"     4333333333331  ", 
		"     4111111111111  "
	};
	/**
	 * The six entries line up with the digits 0 to 5 used in EXCEL, as the existing labels number
	 * them, so reordering them recolours the icon.
	 */
	private static final int[] EXCEL_COLORS = {
		ImageProvider.COL_DURCHSICHTIG, 	//0 Durchsichtig 	     
		ImageProvider.COL_BLACK,			// 1 Schwarz        
		ImageProvider.COL_WHITE,	 		// 2 Weiß           
		new Color(198,198,198).getRGB(), 	// 3 Hellgrau       
		new Color(132,132,132).getRGB(), 	// 4 Grau           
		new Color(0,132,0).getRGB(), 		// 5 Grün      
	};
	
	private static final String[] MAIL = {
		"                    ", 
		"                    ", 
		"  333333333333333   ", 
		"  3322222222222331  ", 
		"  3232222222223231  ", 
		"  3223222222232231  ", 
		"  3222322222322231  ", 
		"  3223232223232231  ", 
		"  3232223232223231  ", 
		"  3322222322222331  ", 
		"  3222222222222231  ", 
		"  3222222222222231  ", 
		"  3333333333333331  ", 
		"   111111111111111  ", 
		"                    ", 
		"                    "
	};
	private static final int[] MAIL_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,
		ImageProvider.COL_BLACK,
		ImageProvider.COL_WHITE,
		new Color(153,153,153).getRGB()
	};
	
	private static final String[] MPG = {
		"     4444444444     ", 
		"     42222222241    ", 
		"     422222222421   ", 
		"     4222222221111  ", 
		"  11 4222222222231  ", 
		"  61 4222222222231  ", 
		"  6566666666224431  ", 
		"  6155515556164131  ", 
		"  1111155556153131  ", 
		"   165555556116131  ", 
		"   164551516121131  ", 
		"   111111161122231  ", 
		"     4222222222231  ", 
		"     4222222222231  ", 
		"     4333333333331  ", 
		"     4111111111111  "
	};
	
	/**
	 * Seven entries, matching the digits 0 to 6 that appear in MPG.
	 */
	private static final int[] MPG_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,	 	
		ImageProvider.COL_BLACK,			
		ImageProvider.COL_WHITE,	 		
		new Color(198,198,198).getRGB(), 	
		new Color(132,132,132).getRGB(), 	
		new Color(0,255,255).getRGB(),     	
		new Color(0,132,132).getRGB(), 		
	};

	private static final String[] PPT = {
		"     4444444444     ", 
		"     42222222241    ", 
		"  565656565622421   ", 
		"  6222222225221111  ", 
		"  5656565656333231  ", 
		"  6525252525222231  ", 
		"  5626262626333231  ", 
		"  6565652525222231  ", 
		"  5626222626333231  ", 
		"  6525222525222231  ", 
		"  5222222226222231  ", 
		"  6565656565233331  ", 
		"     4222222222231  ", 
		"     4222222222231  ", 
		"     4333333333331  ", 
		"     4111111111111  "
	};
	
	private static final int[] PPT_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,	 	
		ImageProvider.COL_BLACK,			
		ImageProvider.COL_WHITE,	 		
		new Color(198,198,198).getRGB(), 	
		new Color(132,132,132).getRGB(), 	
		new Color(255,0,0).getRGB(),     	
		new Color(132,132,0).getRGB(), 		
	};
	
	private static final String[] ALLG = {
		" 4444444444    ", 
		" 42222222241   ", 
		" 422222222421  ", 
		" 4222222221111 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4222222222231 ", 
		" 4333333333331 ", 
		" 4111111111111 "
	};

	private static final String[] TXT = {
		"     4444444444     ", 
		"     42222222241    ", 
		"     421111122421   ", 
		"     4222222221111  ", 
		"     4211122112231  ", 
		"     4222222222231  ", 
		"     4211111122231  ", 
		"     4222222222231  ", 
		"     4211221121231  ", 
		"     4222222222231  ", 
		"     4212111122231  ", 
		"     4222222222231  ", 
		"     4211111211231  ", 
		"     4222222222231  ", 
		"     4333333333331  ", 
		"     4111111111111  "
	};
	private static final int[] TXT_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,	 	
		ImageProvider.COL_BLACK,			
		ImageProvider.COL_WHITE,	 		
		new Color(198,198,198).getRGB(), 	
		new Color(132,132,132).getRGB(), 	
	};
	private static final int[] TXT_COLORS_BLUE = {
			ImageProvider.COL_DURCHSICHTIG,	 	
			ImageProvider.COL_BLACK,			
			new Color(206,231,255).getRGB(),	 		
			new Color(198,198,198).getRGB(), 	
			new Color(132,132,132).getRGB(), 	
		};

	private static final String[] WORD = {
		"     4444444444     ", 
		"     42222222241    ", 
		"  565656565622421   ", 
		"  6222222225221111  ", 
		"  5656565656333231  ", 
		"  6562652565222231  ", 
		"  5252562626323231  ", 
		"  6265656525222231  ", 
		"  5256265226333231  ", 
		"  6265256225222231  ", 
		"  5222222226333231  ", 
		"  6565656565222231  ", 
		"     4222223333231  ", 
		"     4222222222231  ", 
		"     4333333333331  ", 
		"     4111111111111  "
	};
	private static final int[] WORD_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,	 	
		ImageProvider.COL_BLACK,			
		ImageProvider.COL_WHITE,	 		
		new Color(198,198,198).getRGB(), 	
		new Color(132,132,132).getRGB(), 	
		new Color(0,0,255).getRGB(),     	
		new Color(0,0,0).getRGB(), 		
	};
	
	private static final String[] XML = {
		"     4444444444     ", 
		"     42222222241    ", 
		"  555555555555521   ", 
		"  5252525552525111  ", 
		"  5252522522525231  ", 
		"  5525525252525231  ", 
		"  5252525552522231  ", 
		"  5555555555522231  ", 
		"     4223333332231  ", 
		"     4222222222231  ", 
		"     4223333332231  ", 
		"     4222222222231  ", 
		"     4223333332231  ", 
		"     4222222222231  ", 
		"     4333333333331  ", 
		"     4111111111111  "
	};
	private static final int[] XML_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,	 	
		ImageProvider.COL_BLACK,			
		ImageProvider.COL_WHITE,	 		
		new Color(198,198,198).getRGB(), 	
		new Color(132,132,132).getRGB(), 	
		new Color(255,102,0).getRGB(),     	
	};
	
	private static final String[] UNBEKANNT = {
		"     4444444444     ", 
		"     42222222241    ", 
		"     422255555421   ", 
		"     4225555555111  ", 
		"     4225556255561  ", 
		"     4222662255561  ", 
		"     4222225555631  ", 
		"     4222255562231  ", 
		"     4222255562231  ", 
		"     4222255562231  ", 
		"     4222226662231  ", 
		"     4222255522231  ", 
		"     4222255562231  ", 
		"     4222255562231  ", 
		"     4333336663331  ", 
		"     4111111111111  "
	};
	private static final int[] UNBEKANNT_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,
		ImageProvider.COL_BLACK,
		ImageProvider.COL_WHITE,
		new Color(198,198,198).getRGB(),
		new Color(132,132,132).getRGB(),
		new Color(255,0,0).getRGB(),
		new Color(80,0,0).getRGB(),		
	};
	
	private static final String[] PDF = {
		"     4444444444     ", 
		"     42222222241    ", 
		"     422222222421   ", 
		"  4444444444221111  ", 
		"  4555555554222231  ", 
		"  4444444444222231  ", 
		"     4222662222231  ", 
		"     4222782222231  ", 
		"     4222676222231  ", 
		"     4222878222231  ", 
		"     4227626666631  ", 
		"     4226222222231  ", 
		"     4686222222231  ", 
		"     4882222222231  ", 
		"     4833333333331  ", 
		"     4111111111111  "
	};
	
	/**
	 * Nine entries, matching the highest digit 8 used in the PDF grid.
	 */
	private static final int[] PDF_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,	 	
		ImageProvider.COL_BLACK,			
		ImageProvider.COL_WHITE,	 		
		new Color(198,198,198).getRGB(), 	
		new Color(132,132,132).getRGB(), 	
		new Color(255,0,0).getRGB(),     	
		new Color(170,170,170).getRGB(), 
		new Color(187,187,187).getRGB(), 
		new Color(102,102,102).getRGB(), 
	};

	private static final String[] ZIP = {
		"        1111111     ", 
		"       133333331    ", 
		"   111 1111111131   ", 
		"  144412222222131   ", 
		"  144411111112131   ", 
		"  144444444412131   ", 
		"  144444444412131   ", 
		"  144444444412131   ", 
		"  144444444412131   ", 
		"  144444444412131   ", 
		"  111111111111131   ", 
		"       1333333331   ", 
		"        11111111    ", 
		"            131     ", 
		"         11131111   ", 
		"         1111 111   "
	};

	private static final int[] ZIP_COLORS = {
		ImageProvider.COL_DURCHSICHTIG,	 	
		ImageProvider.COL_BLACK,			
		ImageProvider.COL_WHITE,	 		
		new Color(189,189,189).getRGB(), 	
		new Color(243,224,13).getRGB(), 	
	};
	
	/**
	 * Declared before the static block so it already exists when the block stores it under
	 * UNKNOWN_EXTENSION; getIcon also returns it directly for unmapped extensions.
	 */
	private static final ImageIcon UNKNOWN_ICON = new ImageIcon(ImageProvider.generateImage(UNBEKANNT, UNBEKANNT_COLORS));
	/**
	 * Kept as a field, but read only by the static block.
	 */
	private static final Image MAIL_IMAGE = ImageProvider.generateImage(MAIL, MAIL_COLORS);
	
	private static final String[] EXCEL_KEYS = {".xls", ".xlsx"};
	private static final String[] MAIL_KEYS = {".msg", ".eml"};
	/**
	 * Video and audio extensions share the MPG icon with still images, yet only the still-image
	 * subset is copied into IMAGE_EXTENSIONS, so isImage("clip.mp4") is false.
	 */
	private static final String[] IMAGE_KEYS = {".mpg", ".avi", ".mov", ".wmv", ".mp3", ".mp4", ".wav", ".tif", ".tiff", ".bmp", ".png", ".gif", ".jpg", ".jpeg"};
	private static final String[] POWERPOINT_KEYS = {".ppt", ".pptx"};
	private static final String[] TEXT_KEYS = {".txt", ".log", ".dat", ".ini", ".text"};
	private static final String[] WORD_KEYS = {".doc", ".dot", ".docx"};
	private static final String[] XML_KEYS = {".xml", ".xxml"};
	private static final String[] ZIP_KEYS = {".zip"};
	/**
	 * Four extensions, not all of them PDF, are mapped to the PDF icon.
	 */
	private static final String[] PDF_KEYS = {".pdf", ".epdf", ".ics", ".rfc"};

	static {
		// Static initialisers run in textual order, so the grids, palettes and key arrays above
		// are already set here. Moving this block above them would hand null arrays to
		// generateImage and addIcon.
		addIcon(ImageProvider.generateImage(EXCEL, EXCEL_COLORS), EXCEL_KEYS);
		addIcon(MAIL_IMAGE, MAIL_KEYS);
		addIcon(ImageProvider.generateImage(MPG, MPG_COLORS), IMAGE_KEYS);
		addIcon(ImageProvider.generateImage(PPT, PPT_COLORS), POWERPOINT_KEYS);
		addIcon(ImageProvider.generateImage(TXT, TXT_COLORS), TEXT_KEYS);
		addIcon(ImageProvider.generateImage(WORD, WORD_COLORS), WORD_KEYS);
		addIcon(ImageProvider.generateImage(XML, XML_COLORS), XML_KEYS);
		addIcon(ImageProvider.generateImage(ZIP, ZIP_COLORS), ZIP_KEYS);
		addIcon(ImageProvider.generateImage(PDF, PDF_COLORS), PDF_KEYS);
		// Registering the fallback under the sentinel lets getIcon resolve a dotless or null name
		// through the map as well.
		ICONS_BY_EXTENSION.put(UNKNOWN_EXTENSION, UNKNOWN_ICON);
		
		// These sets are listed by hand and do not mirror the key arrays. For example, .dat and
		// .ini get the text icon, but isPlain returns false for them, and .zip and .pdf are in no
		// set.
		IMAGE_EXTENSIONS.add(".tif");
		IMAGE_EXTENSIONS.add(".tiff");
		IMAGE_EXTENSIONS.add(".bmp");
		IMAGE_EXTENSIONS.add(".png");
		IMAGE_EXTENSIONS.add(".gif");
		IMAGE_EXTENSIONS.add(".jpg");
		IMAGE_EXTENSIONS.add(".jpeg");
		
		OFFICE_EXTENSIONS.add(".doc");
		OFFICE_EXTENSIONS.add(".dot");
		OFFICE_EXTENSIONS.add(".docx");
		OFFICE_EXTENSIONS.add(".ppt");
		OFFICE_EXTENSIONS.add(".pptx");
		OFFICE_EXTENSIONS.add(".xls");
		OFFICE_EXTENSIONS.add(".xlsx");

		PLAIN_EXTENSIONS.add(".xml");
		PLAIN_EXTENSIONS.add(".xxml");
		PLAIN_EXTENSIONS.add(".txt");
		PLAIN_EXTENSIONS.add(".log");
		PLAIN_EXTENSIONS.add(".text");
	}

	/**
	 * Creates one ImageIcon per group and stores that same instance under every key. For example,
	 * .xls and .xlsx share a single object, so a change made to it through one extension shows for
	 * the other too.
	 */
	private static void addIcon(Image image, String[] keys) {
		ImageIcon icon = new ImageIcon(image);
		for(int i=0; i<keys.length; i++) {
			ICONS_BY_EXTENSION.put(keys[i], icon);
		}
	}
	
	/**
	 * Returns the shared icon also used for .log, .dat, .ini and .text; it is never null, because
	 * the static block registers ".txt".
	 */
	public static ImageIcon getTextIcon() {
		return (ImageIcon)ICONS_BY_EXTENSION.get(".txt");
	}
	
	/**
	 * Maps the name to a key with getKey, then looks it up. For "notes.TXT", the key is ".txt" and
	 * the text icon is returned. For "data.csv", the key ".csv" is absent, so the null lookup
	 * falls back to UNKNOWN_ICON. The result is never null.
	 */
	public static Icon getIcon(String filename) {
		String key = getKey(filename);
		ImageIcon icon = (ImageIcon)ICONS_BY_EXTENSION.get(key);
		if(icon == null) {
			icon = UNKNOWN_ICON;
		}
		return icon;
	}
	
	/**
	 * Takes everything from the last dot onward, including the dot, lowercases it and then trims
	 * it. For "Report.Final.DOCX ", this gives ".docx". For "file.", it gives ".", which has no
	 * icon. A null name or one without a dot yields UNKNOWN_EXTENSION.
	 */
	public static String getKey(String filename) {
		if(filename != null) {
			int ind = filename.lastIndexOf(".");
			if(ind != -1) {
				return filename.substring(ind, filename.length()).toLowerCase().trim();
			}
		}
		return UNKNOWN_EXTENSION;
	}
	
	/**
	 * Still images only. For "photo.JPG", the extension ".jpg" matches and the result is true, but
	 * "movie.mpg" gives false even though it shows the MPG icon.
	 */
	public static boolean isImage(String filename) {
		return belongsTo(filename, IMAGE_EXTENSIONS);
	}
	
	public static boolean isOffice(String filename) {
		return belongsTo(filename, OFFICE_EXTENSIONS);
	}
	
	public static boolean isPlain(String filename) {
		return belongsTo(filename, PLAIN_EXTENSIONS);
	}
	
	/**
	 * Uses the same extraction as getKey, but returns false instead of the sentinel for a null or
	 * dotless name. Because of the trailing trim, "scan.png " still matches ".png".
	 */
	private static boolean belongsTo(String filename, HashSet extensions) {
		if(filename != null) {
			int ind = filename.lastIndexOf(".");
			if(ind != -1) {
				return extensions.contains(filename.substring(ind, filename.length()).toLowerCase().trim());
			}
		}
		return false;
	}
	
}
