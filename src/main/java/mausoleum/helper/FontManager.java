/*
 * Builds and caches AWT fonts and font metrics for the UI. Fonts come either from short tags such
 * as "SSB11", which getFont(String) parses into family, style and a UIDef-scaled size, or from an
 * explicit name, style and size through getFont(String,int,int). Every cache is a static HashMap
 * shared by all callers. Text widths are measured on a small off-screen image. The static
 * initializer uses those widths to index bold SansSerif fonts by how wide a sample string renders,
 * so getMatching*Font can pick the largest font that fits a width. Table fonts, genotype font sets
 * and ring icons take their size from DefaultManager.cvTableFontSize or a fixed 11.
 */
package mausoleum.helper;

import de.mellerel.netobjects.util.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

import mausoleum.main.DefaultManager;
import mausoleum.ui.UIDef;

public class FontManager{
	
	public static final String SANS_SERIF 		= "SansSerif";
	public static final String SERIF     		= "Serif";
	public static final String COURIER   		= "Monospaced";
	

	/**
	 * Indices into the arrays returned by getGenotypeArray; GT_ARR_SIZ is their length.
	 */
	public static final int GT_NORM=0;
	public static final int GT_LOCUS=1;
	public static final int GT_ALLEL=2;
	public static final int GT_ALLEL_UNKNOWN=3;
	public static final int GT_OTHER=4;
	public static final int GT_ARR_SIZ=5;

	/**
	 * Each maps the pixel width of a sample string to the bold SansSerif font that renders it that
	 * wide; the static initializer fills them once.
	 */
	private static final HashMap 			BOLD_CAGE_FONTS  			= new HashMap(20);
	private static final HashMap 			BOLD_100_FONTS  			= new HashMap(20);
	private static final HashMap 			BOLD_GOMORRHA_FONTS  			= new HashMap(20);
	/**
	 * Cache for getFont(String,int,int), keyed by "name|style|size".
	 */
	private static final HashMap 			FONTS 						= new HashMap();
	/**
	 * Ring icon caches keyed by pixel height, one for the plain form and one for the sterile
	 * bracketed form.
	 */
	private static final HashMap 			RINGE 						= new HashMap();
	private static final HashMap 			RINGE_STERIL 						= new HashMap();
	private static final HashMap 			GT_FONTARRAYS				= new HashMap();

	public static final String DEFAULT_BUTTON_FONT =
	"SSB11";

	public static final String DEFAULT_LIST_FONT =
	"SSB11";

	public static final String DEFAULT_INPUT_FONT =
	"SSB11";

	public static final String BIG_INPUT_FONT =
	"SSB13";


	public static final String DEAD_LIST_FONT =
	"SSP11";

	public static final String MOUSE_CURSOR_FONT =
	"SSB16";

	/**
	 * Off-screen surface whose Graphics only supplies FontMetrics; it must be declared before the
	 * static initializer below, which measures text through it.
	 */
	private static final BufferedImage 		OPFER_IMAGE  = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
	private static final Graphics 			OPFER_GRAPHICS  = OPFER_IMAGE.getGraphics();
	private static final HashMap 			FONT_METRICS  = new HashMap();
	/**
	 * Cache for getFont(String); entries keep the UIDef scale in effect when they were created
	 * until resetFonts clears them.
	 */
	private static final HashMap 			FONTS_BY_TAG = new HashMap();
	private static Image cvOriginalRinge=null;

	static{
		catagolizeFonts("123456",BOLD_CAGE_FONTS);
		catagolizeFonts("100",BOLD_100_FONTS);
		catagolizeFonts("\u2642\u2642",BOLD_GOMORRHA_FONTS);
	}
	public static void resetFonts() {
		FONTS_BY_TAG.clear();
	}

 	/**
 	 * Lazily resolved class object passed to Log.error when a tag fails to parse.
 	 */
 	static Class fontManagerClass;
	/**
	 * Parses a tag as a letter prefix followed by a size, split at the first digit, with leading
	 * zeros dropped, so "SSB08" gives bold SansSerif at getScaled(8). A tag without digits keeps
	 * the default bold SansSerif 12. An unknown prefix is logged and keeps bold SansSerif with the
	 * parsed size. A size that fails to parse, such as "SSB00", which strips to an empty string,
	 * is logged and leaves size 12. Whatever comes out is cached under the tag.
	 */
	public static Font getFont(String tag) {
		Font resFont = (Font)FONTS_BY_TAG.get(tag);
		if(resFont == null) {
			int size = 12;
			int style = Font.BOLD;
			String type = SANS_SERIF;
			int ind = -1;
			for(int i=0;i<tag.length()&&ind==-1;++i) {
				switch(tag.charAt(i)) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					ind = i;
					break;
				default:
					break;
				}
			}
			if(ind != -1) {
				try {
					String sizs = tag.substring(ind,tag.length());
					while(sizs.startsWith("0"))
						sizs = sizs.substring(1,sizs.length());
					size = Integer.parseInt(sizs);
					String spec = tag.substring(0,ind);
					if(spec.equalsIgnoreCase("SSP")) {
						style = Font.PLAIN;
						type = SANS_SERIF;
					}
					else if(spec.equalsIgnoreCase("SSB")) {
						style = Font.BOLD;
						type = SANS_SERIF;
					}
					else if(spec.equalsIgnoreCase("SSI")) {
						style = Font.ITALIC;
						type = SANS_SERIF;
					}
					else if(spec.equalsIgnoreCase("SP")) {
						style = Font.PLAIN;
						type = SERIF;
					}
					else if(spec.equalsIgnoreCase("SB")) {
						style = Font.BOLD;
						type = SERIF;
					}
					else if(spec.equalsIgnoreCase("SI")) {
						style = Font.ITALIC;
						type = SERIF;
					}
					else if(spec.equalsIgnoreCase("TT")) {
						style = Font.BOLD;
						type = COURIER;
					}
					else{
						String s = "Unknown Font "+tag;
						IllegalArgumentException e = new IllegalArgumentException("");
						Class c = fontManagerClass;
						if (c == null) {
    						try {
                                c = Class.forName("mausoleum.helper.FontManager");
                            } catch (ClassNotFoundException e1) {
                                throw new NoClassDefFoundError(e1.getMessage());
                            }
    					    fontManagerClass = c;
    					}
						Log.error(s,e,c);
					}
				}
				catch(Exception e) {
					String s = "Unknown Font [2] "+tag;
					Class c = fontManagerClass;
					if (c == null) {
    					try {
                            c = Class.forName("mausoleum.helper.FontManager");
                        } catch (ClassNotFoundException e1) {
                            throw new NoClassDefFoundError(e1.getMessage());
                        }
    				    fontManagerClass = c;
    				}
					Log.error(s,e,c);
				}
			}
			resFont = new Font(type,style,UIDef.getScaled(size));
			FONTS_BY_TAG.put(tag,resFont);
		}
		return(resFont);
	}



	/**
	 * The lookup runs outside the lock; only the metrics call on the shared Graphics and the
	 * insertion are serialized on it.
	 */
	public static FontMetrics getFontMetrics(Font f){
		FontMetrics fm = (FontMetrics)FONT_METRICS.get(f);
		if (fm == null){
			synchronized (OPFER_GRAPHICS){
				fm = OPFER_GRAPHICS.getFontMetrics(f);
				FONT_METRICS.put(f,fm);
			}
		}
		return fm;
	}

	public static synchronized int stringWidth(String s,Font f){
		return getFontMetrics(f).stringWidth(s);
	}

	/**
	 * Measures the test string in bold SansSerif at sizes 6 to 29, then every fourth size from 30
	 * to 98. When two sizes give the same width, the later, larger one replaces the earlier entry.
	 */
	private static void catagolizeFonts(String test,HashMap target){

		for(int h=6;h<30;h++){
			putDefFont(h,test,target);
		}


		for(int h=30;h<100;h+=4){
			putDefFont(h,test,target);
		}
	}

	private static void putDefFont(int h,String test,HashMap target){
		Font f = new Font(SANS_SERIF,Font.BOLD,h);
		target.put(new Integer(stringWidth(test,f)),f);
	}

	/**
	 * Row height is the configured table font size plus 5, scaled; size 11 gives getScaled(16).
	 */
	public static int getTableRowHeight(){
		return UIDef.getScaled(mausoleum.main.DefaultManager.cvTableFontSize+5);
	}

	public static Font getTableFont(boolean alive, boolean useDefaultsize, double zoom){
		return FontManager.getFont(FontManager.SANS_SERIF,
		alive?Font.BOLD:Font.PLAIN,
		UIDef.getScaled(FontManager.getTableFontSize(useDefaultsize, zoom)));
	}

	/**
	 * The cast truncates: zoom 1.5 with the default 11 gives 16.
	 */
	private static int getTableFontSize(boolean useDefaultsize, double zoom){
		return (int)(zoom * (useDefaultsize?11:DefaultManager.cvTableFontSize));
	}

	/**
	 * Fonts built here are not scaled by UIDef; the key uses the numeric style, e.g.
	 * "SansSerif|1|11" for bold.
	 */
	public static Font getFont(String name,int style,int size){
		String key = name+"|"+style+"|"+size;
		Font f = (Font)FONTS.get(key);
		if (f == null){
			f = new Font(name,style,size);
			FONTS.put(key,f);
		}
		return f;
	}

	public static Font getBoldFont(Font font){
		return getModFont(font,font.getSize(),font.isItalic(),true);
	}

	/**
	 * Builds a new, uncached font from the source's font face name, with italic and bold combined
	 * as flags.
	 */
	public static Font getModFont(Font font,int size,boolean italic,boolean bold){
		if (italic && bold){
			return new Font(font.getFontName(),Font.BOLD|Font.ITALIC,size);
		} else if (italic){
			return new Font(font.getFontName(),Font.ITALIC,size);
		} else if (bold){
			return new Font(font.getFontName(),Font.BOLD,size);
		}
		return new Font(font.getFontName(),Font.PLAIN,size);
	}

	public static Font getMatchingCageFont(int width){
		return getMatchingFont(width,BOLD_CAGE_FONTS);
	}

	public static Font getMatching100Font(int width){
		return getMatchingFont(width,BOLD_100_FONTS);
	}

	public static Font getMatchingGommorrahFont(int width){
		return getMatchingFont(width,BOLD_GOMORRHA_FONTS);
	}

	/**
	 * Returns the font whose recorded width is the largest one strictly below width; with widths
	 * 40, 44 and 47 and a width of 45, it returns the 44 font. If no recorded width is below
	 * width, maxw stays 0, and the lookup of key 0 returns null unless some font measured zero
	 * wide.
	 */
	public static Font getMatchingFont(int width,HashMap source){
		int maxw=0;
		Iterator iterator = source.keySet().iterator();
		while(iterator.hasNext()){
			Integer inti = (Integer)iterator.next();
			int w = inti.intValue();
			if ((w<width)&&(w>maxw)) maxw=w;				
		}
		return (Font)source.get(new Integer(maxw));
	}

	/**
	 * Icon height is the scaled table font size or scaled 11; sterile and plain icons are cached
	 * separately per height.
	 */
	public static ImageIcon getRingeIcon(boolean useDefaultsize, boolean steril){
		int size = useDefaultsize?UIDef.getScaled(11):UIDef.getScaled(DefaultManager.cvTableFontSize);
		Integer key = new Integer(size);
		HashMap hm = steril?RINGE_STERIL:RINGE;
		ImageIcon res = (ImageIcon)hm.get(key);
		if (res == null){
			if (cvOriginalRinge == null){
				cvOriginalRinge = mausoleum.helper.MausoleumImageStore.getRinge();
			}

			// wait until the image has been loaded
			int h = cvOriginalRinge.getHeight(null);
			while(h<=0){
				try{
					// getHeight returns -1 until the image's dimensions are known, so this polls
					// every 50 ms until a positive height appears.
					Thread.sleep(50);
					h = cvOriginalRinge.getHeight(null);
                }catch(Exception e){
                	
                }
			}
			
			// Width keeps the aspect ratio: an original 40 by 20 at size 11 gives fak 0.55 and w
			// 22.
			double fak = (double)size/h;
			int w = (int)(cvOriginalRinge.getWidth(null)*fak);
			
			Image img = ImageCreator.getScaledInstance(
				cvOriginalRinge,
				w,
				size,
				4);
			
			// The sterile form waits for the scaled image too. It then places the image 6 px in
			// from the left on a transparent canvas 12 px wider and draws black square brackets at
			// both edges, 2 px thick, with 5 px arms at top and bottom.
			if (steril){
				h = img.getHeight(null);
				while(h<=0){
					try{
						Thread.sleep(50);
						h = img.getHeight(null);
	                }catch(Exception e){
	                	
	                }
				}
				int nw = w+12;
				Image img2 = new BufferedImage(
					nw,
					h,
					BufferedImage.TYPE_INT_ARGB);
				Graphics g = img2.getGraphics();
				g.drawImage(img,6,0,null);
				g.setColor(Color.black);
				g.drawLine(0,0,0,h);
				g.drawLine(1,0,1,h);
				g.drawLine(0,0,4,0);
				g.drawLine(0,1,4,1);
				g.drawLine(0,h-1,4,h-1);
				g.drawLine(0,h-2,4,h-2);
				g.drawLine(nw-1,0,nw-1,h);
				g.drawLine(nw-2,0,nw-2,h);
				g.drawLine(nw-5,0,nw-1,0);
				g.drawLine(nw-5,1,nw-1,1);
				g.drawLine(nw-5,h-1,nw-1,h-1);
				g.drawLine(nw-5,h-2,nw-1,h-2);
				img = img2;
			}

			res = new ImageIcon(img);			
			hm.put(key,res);
			return res;
		}
		return res;
	}

	public static Font[] getGenotypeArray(
		boolean useDefaultsize,
		Font normFontIfWanted, double zoom){
		return getGenotypeArray(useDefaultsize,normFontIfWanted,true, zoom);
	}

	/**
	 * The size comes from the table size at the given zoom unless normFontIfWanted overrides it.
	 * With diffSize, every entry except GT_ALLEL is one point smaller, so size 11 gives 10 for the
	 * rest and 11 for alleles. Sizes are not UIDef-scaled here, and the array cached under
	 * "size:diff" is the same object for every caller, so a change made by one caller is seen by
	 * all.
	 */
	public static Font[] getGenotypeArray(
		boolean useDefaultsize,
		Font normFontIfWanted,boolean diffSize, double zoom){
		int size = getTableFontSize(useDefaultsize, zoom);
		if (normFontIfWanted != null)
			size = normFontIfWanted.getSize();
		int diff = diffSize?1:0;
		String key = size+":"+diff;
		Font[] res = (Font[])GT_FONTARRAYS.get(key);
		if (res == null){
			res = new Font[GT_ARR_SIZ];
			res[GT_NORM] = getFont(SANS_SERIF, Font.BOLD,   size-diff);
			res[GT_LOCUS]   = getFont(SANS_SERIF, Font.ITALIC, size-diff);
			res[GT_ALLEL]  = getFont(SANS_SERIF, Font.BOLD,   size);
			res[GT_ALLEL_UNKNOWN]  = getFont(SANS_SERIF, Font.ITALIC, size-diff);
			res[GT_OTHER]  = getFont(SANS_SERIF, Font.PLAIN,  size-diff);
			GT_FONTARRAYS.put(key,res);
		}
		return res;
	}
}
