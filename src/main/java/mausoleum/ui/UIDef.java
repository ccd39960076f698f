/*
 * Central holder of scaled layout sizes, fixed colours and helpers for borders, HTML tooltips,
 * label highlighting and horizontal button layout. Sizes use a scale factor: a screen-based
 * factory factor, computed once at class load and only in the client process, times a user factor.
 * The public size fields are plain statics that setUserfactor recomputes, so values copied from
 * them earlier stay as they were. The button-layout methods split a width into equal widths
 * separated by INNER_RAND and give the last button what integer division leaves over.
 */
package mausoleum.ui;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import mausoleum.gui.ColorManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.HTMLEncoder;
import mausoleum.main.ProcessDefinition;

public abstract class UIDef
{
		//skalierungsFaktor bei der intialisierung anhand von der Displaygrösse ermitteln	
		private static final double FACTORY_SCALE_FACTOR=ProcessDefinition.isClient()?
														calcScaleFactor():1;
		
		/**
		 * Must stay above the size fields, because static initializers run in textual order and
		 * getScaled reads it. Below them, it would still be 0 when they run, and client sizes
		 * would scale to 0.
		 */
		private static double USER_FACTOR=1;
		
		//nachfolgende Konstanten werden anch bei veränderung des USER_FACTORS neu initialsiert		
		private static int DEFAULT_FONT_SIZE	=getScaled(12);
		/**
		 * With the unscaled 12 the sizes are RAND 6, INNER_RAND 3, LINE_HEIGHT 20, FIELD_HEIGHT 24
		 * and BUT_HEIGHT 28, all by integer division.
		 */
		public static int RAND	=DEFAULT_FONT_SIZE/2;
		public static int INNER_RAND	=DEFAULT_FONT_SIZE/4;
		public static int LINE_HEIGHT	=DEFAULT_FONT_SIZE*5/3;
		public static int FIELD_HEIGHT	=DEFAULT_FONT_SIZE*2;
		public static int BUT_HEIGHT	=DEFAULT_FONT_SIZE*28/12;
		public static int BUT_HEIGHT_SMALL=LINE_HEIGHT;
		
		public final static String TOOLTIP_PRE="<HTML><body marginwidth=\"5\" marginheight=\"5\">";
		public final static String TOOLTIP_POST="</body>";
		
		public final static Color NEW_FOREGROUND=Color.black;
		public final static Color OLD_FOREGROUND=Color.darkGray;
		public final static Color NOT_MINE_FOREGROUND=new Color(0,0,210);
		
		public final static Color NEW_BACKGROUND=new Color(255,160,120);
		public final static Color OLD_BACKGROUND=new Color(255,220,160);
		public final static Color CHANGED_BACKGROUND=new Color(160,0,0);
		public final static Color CHANGED_FOREGROUND=new Color(255,240,220);	
		public final static Color BACKGROUND_LIGHT_SUB=new Color(255,255,235);
		public final static Color BACKGROUND_SUB=new Color(255,255,220);
		public final static Color BACKGROUND_NORMAL=Color.white;
		public final static Color BACKGROUND_RESTRICTED=new Color(255,240,240);
		public final static Color GERADE_ROW_COL=new Color(230,230,255);
		public final static Color SELECTED_BACKGROUND=ColorManager.getColorFromString("gold");			
		/**
		 * Derived from SELECTED_BACKGROUND, so it must stay declared after it.
		 */
		public final static Color DARKER_SELECTED_BACKGROUND=ColorManager.getDarkerColor(SELECTED_BACKGROUND);
		public final static Color LIGHTER_SELECTED_BACKGROUND=ColorManager.getLighterColor(SELECTED_BACKGROUND);			
		/**
		 * Same RGB as the selection colour with alpha 128, about half opacity.
		 */
		public final static Color SELECTED_BACKGROUND_TRANSP=new Color(SELECTED_BACKGROUND.getRed(),SELECTED_BACKGROUND.getGreen(),SELECTED_BACKGROUND.getBlue(),128);
		public final static Color TOOLTIP_BACKGROUND=new Color(250,248,220);
		public final static Color OBJECT_DEFAULT_COLOR=Color.white;
		public final static Color ALARM_COLOR=ColorManager.getColorFromString("firebrick");
	
		public final static	Color MAIN_BUTTON_BACK_COLOR=new Color(221,218,197);
		public final static Color MAIN_BUTTON_FORE_COLOR=Color.black;
		
		public final static Color YELLOW_COLOR=new Color(241,238,197);
		public final static Color ORANGE_COLOR=new Color(239,210,197);
		public final static Color PURPLE_COLOR=new Color(241,197,238);
		public final static Color GREEN_COLOR=new Color(197,244,197);
		public final static Color DARK_GREEN_COLOR=ColorManager.getDarkerColor(GREEN_COLOR);
		public final static Color PINK_COLOR=new Color(244,197,197);
		public final static Color BLUE_COLOR=new Color(197,197,244);
		public final static Color GRAY_COLOR=new Color(230,230,230);
		
		public static final String STR_HAKEN ="\u2713";
	
	
		public final static Dimension MINI_DIM=new Dimension(10,10);

		public static TitledBorder getTitleBorder(String titelBabel)
			{
			// The title comes from Babel by key and is padded with one space on each side; it is
			// drawn in font SSI11 in black.
			return new TitledBorder(
						new EtchedBorder(), 
						new StringBuffer(" ").append(Babel.get(titelBabel)).append(" ").toString(),  
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
						FontManager.getFont("SSI11"),Color.black);
			}
		
		/**
		 * Builds an HTML table with one row per newline-separated line and one cell per
		 * tab-separated part. Each cell is HTML-encoded and padded with non-breaking spaces.
		 */
		public static String getToolTipString(String contSepByNLAndTAB)
			{
			StringBuilder msb=new StringBuilder("<HTML><body text=\"#000000\">");					
			msb.append("<table>\n");

			Vector lines=StringHelper.splitStringByAny(contSepByNLAndTAB, "\n");
			for(int i=0;i<lines.size();i++)
				{									
				String line=(String)lines.elementAt(i);
				
				// Trimming removes spaces and tabs at both ends, so whitespace-only lines produce
				// no row.
				line=line.trim();					
				if(line.length()==0)continue;
				
				msb.append("<tr>\n");

				Vector w=StringHelper.splitStringByAny(line, "\t");
				for(int j=0;j<w.size();j++)
					{
					String td=(String)w.elementAt(j);
					// The first cell is never shortened or widened, whatever its length.
					if(j==0) //das wird die Überschrift
						{
						msb.append("<td valign=\"top\">&nbsp;").append(
							HTMLEncoder.convertToHTML(td)).append("&nbsp;</td>\n");
						}
					else
						{
						// Example: a 700-character cell becomes its first 500 characters plus
						// "..." inside a width-200 cell, while a 40-character cell is kept whole
						// with no width.
						if(td.length()>60) //Paragraph bei langem text
							{										
							if(td.length()>500)td=new StringBuffer(td.substring(0,500)).append("...").toString();
							msb.append("<td width=\"200\" valign=\"top\">&nbsp;").append(
								HTMLEncoder.convertToHTML(td)).append("&nbsp;</td>\n");
							}
						else //kein Paragraph
							{
							msb.append("<td valign=\"top\">&nbsp;").append(
								HTMLEncoder.convertToHTML(td)).append("&nbsp;</td>\n");
							}
						}
					}

				msb.append("</tr>\n");						
				}				
			msb.append("</table>\n");
			msb.append(TOOLTIP_POST);
			
			return msb.toString();
			}
		
	
		
		/**
		 * Derives a factor of at least 1 from the shorter screen side m. It blends m/1000 (weight
		 * 3) with the cube root of 1 + ((m-1000)/900)^3 (weight 1). For a 1080-pixel side: 1.08
		 * and about 1.0002 blend to about 1.06. For 2160: 2.16 and about 1.46 blend to about 1.99.
		 */
		private static double calcScaleFactor()				
		{
		Dimension screenResoluion=
			Toolkit.getDefaultToolkit().getScreenSize();
		
		// The shorter side is used, so a screen gives the same factor in portrait and landscape.
		int x=screenResoluion.height< screenResoluion.width ? screenResoluion.height:screenResoluion.width;
		
		//Linearizeranteil
		final int BEZUGS_BILDSCHIRM_GROESSE					=1000;
		double	 faktorSimpel=x/(double)BEZUGS_BILDSCHIRM_GROESSE;
		
			//Normalsierte S-Funktion
			final int SPREIZ_FAKTOR							=900;			
			// After the shift, x is 0 for a 1000-pixel side, where both factors equal 1.
			x-=BEZUGS_BILDSCHIRM_GROESSE; //Nulldurchgang verschieben
			double x2=x/(double)SPREIZ_FAKTOR;
			
		double x3=Math.pow(-x2, 3);					
		final double EXPONENT_NORMAL_S						=1.0/3;					
		// Because x3 is (-x2)^3, this is the cube root of 1 + x2^3, which rises with screen size.
		double faktorKomplex=Math.pow((1-(x3)), EXPONENT_NORMAL_S);
		
		faktorKomplex	=(faktorKomplex+faktorSimpel*3)/4;			
				
		//oberhalb von 1 wird der kleinere der beiden Faktoren genommen
		double scaleFactor	=faktorKomplex>1 && faktorKomplex>faktorSimpel ? faktorSimpel : faktorKomplex;	
		
		// A 768-pixel side blends to about 0.82 and is raised to 1 here, so small screens are
		// never scaled down.
		if(scaleFactor<1)
			scaleFactor=1;
		
		return scaleFactor;
		}
		
		public static int getScaled(int size12)
			{			
			// Rounds half up after multiplying, e.g. 12 at 1.06 gives 12.72 + 0.5, so 13. Outside
			// the client process sizes are returned unchanged.
			return ProcessDefinition.isClient()?
					((int)(size12*getScaleFactor()+0.5D)):size12;
			}
		
		public static Rectangle getScaledRect(int x,int y,int w,int h)
			{
			// Each value is scaled and rounded on its own, so the scaled x + w can differ by one
			// from a scaled right edge.
			return new Rectangle(
					getScaled(x),getScaled(y),
					getScaled(w),getScaled(h));
			}
		public static Dimension getScaledDim(int w,int h)
			{
			return new Dimension(getScaled(w),getScaled(h));
			}
		
	
		public static double getUserFactor()
			{
			return USER_FACTOR;
			}
		
		public static double getScaleFactor()
			{
			// Read on every getScaled call, so new scaled values reflect setUserfactor at once.
			return FACTORY_SCALE_FACTOR*USER_FACTOR;
			}

		public static boolean setUserfactor(double userFactor)
			{			
			// An unchanged factor returns false and recomputes nothing.
			if(USER_FACTOR!=userFactor)
				{
				USER_FACTOR=userFactor;	
			
				// Recomputed in the same order as the initializers, because the later fields
				// depend on DEFAULT_FONT_SIZE and LINE_HEIGHT.
				DEFAULT_FONT_SIZE	=getScaled(12); 
				RAND	=DEFAULT_FONT_SIZE/2;
				INNER_RAND	=DEFAULT_FONT_SIZE/4;
				
				LINE_HEIGHT	=DEFAULT_FONT_SIZE*5/3; 
				FIELD_HEIGHT	=DEFAULT_FONT_SIZE*2;
				BUT_HEIGHT	=DEFAULT_FONT_SIZE*28/12;		
				BUT_HEIGHT_SMALL=LINE_HEIGHT;
				
				return true;
				}
			else return false;
			}
	
		public static EmptyBorder getScaledEmptyBorder(int top,int left,int bottom,int right)
			{
			return new EmptyBorder(
						getScaled(top),
						getScaled(left),
						getScaled(bottom),
						getScaled(right));
			}
		
		public static JLabel highlightLabelIf(JLabel label,boolean highlight,boolean mitHintegrund)
			{
			// Unhighlighted: font SSP11, light grey, and a null background that makes the label
			// non-opaque. Highlighted: font SSB11, black, on misty rose.
			return UIDef.highlightLabelIf(label,
						highlight,
						mitHintegrund,
						FontManager.getFont("SSP11"),
						FontManager.getFont("SSB11"),
						Color.lightGray,
						Color.black,
						null,						
						ColorManager.getColorFromString("mistyrose"));				
			}
		
		public static JLabel highlightLabelIf(JLabel label,
						boolean highlight,
						boolean mitHintegrund,
						Font normalFont,
						Font highlightFont,
						Color normalForeground,
						Color highlightForeground,
						Color normalBackground,
						Color highlightBackground)
			{
			if(highlight)
				{
				// Background and opacity change only when mitHintegrund is true. A null colour
				// also turns opacity off, so nothing is filled.
				if(mitHintegrund)
					{
					label.setOpaque(highlightBackground!=null);
					label.setBackground(highlightBackground);
					}
				label.setFont(highlightFont);
				label.setForeground(highlightForeground);
				}
			else
				{
				if(mitHintegrund)
					{
					label.setOpaque(normalBackground!=null);
					label.setBackground(normalBackground);
					}
				label.setFont(normalFont);
				label.setForeground(normalForeground);
				}
					
			// Returns the label passed in, already modified.
			return label;
			}

		
		/** Breite wird angepasst, sonst nichtsWeiteres
		 * 
		 * @param comps
		 * @param totWidth
		 */
		public static void distributeButtons(JComponent[] comps,
				int x,int y,int h,int totWidth)
			{
						
			// Example: width 100, three buttons and INNER_RAND 3 give widths 31, 31 and 32 at x 0,
			// 34 and 68. An empty array makes getNormButW divide by zero.
			int lbw=UIDef.getNormButW(totWidth,comps.length);
						
			for(int i=0;i<comps.length;i++)
				{
				// Only the last button takes getLastButW, which absorbs the division remainder so
				// the row ends exactly at x + totWidth.
				if(i!=comps.length-1)
					{
					comps[i].setBounds(x,y,lbw,h);
					x+=lbw+INNER_RAND;
					}
				else
					{
					comps[i].setBounds(x,y,
						getLastButW(totWidth,lbw,comps.length),h);
					}
				}
			}
		
		/** Breite wird angepasst, sonst nichtsWeiteres
		 * 
		 * @param comps
		 * @param totWidth
		 */
		public static void distributeButtonsCheckPrefWidth(JComponent[] comps,
				int x,int y,int h,int totWidth)
			{
			
			// The equal layout is used unless some component prefers more than the equal width and
			// all preferred widths fit together.
			final int 				anzButs=comps.length;
			final int lbw=UIDef.getNormButW(totWidth,anzButs);

			boolean extraNecess=false;
			for(int i=0;i<comps.length;i++)
				{					
				if(comps[i].getPreferredSize().width>lbw)
					{
					extraNecess=true;
					break;
					}
				}	
			
			
			if(extraNecess)
				{
				//Breite Strategie
				
				final int 				vertBreite=totWidth-(anzButs-1)*INNER_RAND;
				int sumBut=0;
				for(int k=0;k<comps.length;k++)sumBut+=comps[k].getPreferredSize().width;

				// Example: available 94 and preferred 40, 20, 20 (sum 80) leave 14, which is 4
				// each with 2 left over, so the widths are 45, 25 and 24. A sum equal to or above
				// the available width falls through to the equal layout.
				if(sumBut<vertBreite)
					{
					int rest=vertBreite-sumBut;	
					final int jeder=rest/anzButs;
					rest-=anzButs*jeder;
									
					for(int k=0;k<comps.length;k++)
						{
						int ww=
							comps[k].getPreferredSize().width+jeder;
									
						// The first rest components get one extra pixel each, so the widths add up
						// to vertBreite exactly.
						if(rest!=0){rest--;ww++;}
									
						comps[k].setBounds(x,y,ww,h);						
						x+=ww+INNER_RAND;
						}
					return;
					}
				}
			
			//Normale Strategie			
			for(int i=0;i<comps.length;i++)
				{
				if(i!=comps.length-1)
					{
					comps[i].setBounds(x,y,lbw,h);
					x+=lbw+UIDef.INNER_RAND;
					}
				else
					{
					comps[i].setBounds(x,y,
						getLastButW(totWidth,lbw,comps.length),h);
					}
				}
			}
		
		/** Breite wird angepasst, sonst nichtsWeiteres
		 * 
		 * @param comps
		 * @param totWidth
		 */
		public static void distributeButtons(Vector comps,
				int x,int y,int h,int totWidth)
			{
			// Same layout as the array version; each element must be a JComponent, or the cast
			// throws.
			int lbw=UIDef.getNormButW(totWidth,comps.size());
			
			for(int i=0;i<comps.size();i++)
				{
				if(i!=comps.size()-1)
					{
					((JComponent)comps.elementAt(i)).setBounds(x,y,lbw,h);
					x+=lbw+UIDef.INNER_RAND;
					}
				else
					{
					((JComponent)comps.elementAt(i)).setBounds(x,y,
						getLastButW(totWidth,lbw,comps.size()),h);
					}
				}
			}
		
		public static Point getNormAndLastBW(int totW,int anzButs)
			{
			// x holds the regular width and y the last button's, e.g. (31, 32) for width 100,
			// three buttons and INNER_RAND 3.
			int lbw=getNormButW(totW,anzButs);	
			
			return new Point(lbw,getLastButW(totW,lbw,anzButs));		
			}
		
		public static int getNormButW(int totW,int anzButs)
			{						
			// Integer division can leave up to anzButs-1 pixels unused, which the last button
			// receives.
			return (totW-(anzButs-1)*UIDef.INNER_RAND)/anzButs;
			}
		
		public static int getLastButW(int totW,int lbw,int anzButs)
			{
			// With lbw from getNormButW this equals lbw plus (totW-(anzButs-1)*INNER_RAND) %
			// anzButs.
			return totW-(anzButs-1)*(lbw+UIDef.INNER_RAND);		
			}
}
