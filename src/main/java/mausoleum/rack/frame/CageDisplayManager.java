/*
 * Paints mouse-rack cage cells with Java2D from static helpers that share no per-cage state.
 * paintCage is the main entry point: it fills a cage through fillCage, then draws either a
 * prohibition badge, looked up from a map that checkVerbote builds, or the normal bevelled border.
 * fillCage picks what to draw: the blocking fill, two half-cages split by a divider line, or one
 * whole cage with its task triangle, flag, mating icon and centred number. Colours become solid
 * fills, patterned fills or stripe textures built by getTexture. Most helpers restore the
 * antialiasing hint or stroke they change, and translate shared polygons back after using them.
 */
package mausoleum.rack.frame;

import de.mellerel.netobjects.user.Privileges;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.BlockingCage;
import mausoleum.cage.Cage;
import mausoleum.cage.colors.CageColorManager;
import mausoleum.gui.ColorManager;
import mausoleum.gui.MusterColor;
import mausoleum.gui.PralineColor;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.main.DefaultManager;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.requester.pope.PopeAlert;
import mausoleum.ui.UIDef;

public abstract class CageDisplayManager {
 /**
  * Prohibition codes are compared with == in paintCage and drawVerboten, so the map built by
  * checkVerbote must hold these constant instances, not equal strings from elsewhere.
  */
 public static final String VERBOT_GRUPPE = "GRU";
 public static final String VERBOT_100 = "100";
 public static final String VERBOT_GOMORRHA = "GOM";
 public static final String VERBOT_EINBAHN = "EBS";
 
 /**
  * Two male-sign characters, drawn as the badge text for the VERBOT_GOMORRHA case.
  */
 public static final String GOMMORRAH_STRING = "\u2642\u2642";
 
 /**
  * The opaque red and white are used only for the group badge; the alpha-180 variants make the
  * other badges look milder.
  */
 private static Color HEFTIGES_ROT = Color.red;
 private static Color MILDES_ROT = new Color(255, 0, 0, 180);
 private static Color HEFTIGES_WEISS = Color.white;
 private static Color MILDES_WEISS = new Color(255, 255, 255, 180);  

 public static final Color MATT_BLACK_COL = new Color(150, 150, 150);
 public static final Color MATT_WHITE_COL = new Color(240, 240, 240);
 /**
  * A single NULL_COLOR entry; in the paint methods it fails the solid-fill test, so cages the user
  * may not view get the hatched texture.
  */
 private static final Color[] NIX_COLORS = { CageColorManager.NULL_COLOR};
 /**
  * Translucent gray (alpha 60) used for every BlockingCage fill.
  */
 private static final Color[] BLOCKING_COLORS = new Color[]{new Color(150, 150, 150, 60)};

 /**
  * Thickness in pixels of each stripe texture tile, and the step for repeating the hatching image.
  */
 private static final int STREIFEN_MASS = 8;

 private static final Stroke DICKERLE = new BasicStroke(2.2f);
 /**
  * Cache of round-capped strokes for the one-way badge, keyed by Float width; Float equality is by
  * value, so equal widths share one stroke.
  */
 private static final HashMap STROKES_BY_WIDTH = new HashMap();

public CageDisplayManager() {
	super();
}

/**
 * The framed variants draw four nested outlines in red with no second colour; pmode 1, 2 and 3
 * choose whole, left-half or right-half shapes from PolygonManager.
 */
public static void drawFramedCagePolygon(Graphics g, int x, int y, int breite, int hoehe) {
    drawPolygons(g, x, y, breite, hoehe, Color.red, null, 4, 1);
}

public static void drawFramedLeftCagePolygon(Graphics g, int x, int y, int breite, int hoehe) {
    drawPolygons(g, x, y, breite, hoehe, Color.red, null, 4, 2);
}

public static void drawFramedRightCagePolygon(Graphics g, int x, int y, int breite, int hoehe) {
    drawPolygons(g, x, y, breite, hoehe, Color.red, null, 4, 3);
}

/**
 * Two nested outlines, black on two edges and white on the other two, give the normal bevelled
 * border.
 */
public static void drawFilledCagePolygon(Graphics g, int x, int y, int breite, int hoehe) {
    drawPolygons(g, x, y, breite, hoehe, Color.black, Color.white, 2, 1);
}

/**
 * A null cage gets only the matt outline. A BlockingCage is filled with no selection check and
 * always passed to drawNormalBorder. For other cages a prohibition badge replaces the border, and
 * selected cages get no border.
 */
public static void paintCage(Cage cage, Graphics g, int x, int y, int breite, int hoehe,Vector checkSelection, HashMap cageVerbote) {
  if(cage != null) {
    if (cage instanceof BlockingCage) {
      BlockingCage bc = (BlockingCage)cage;
      fillCage(bc, g, x, y, breite, hoehe, null, -1);
      drawNormalBorder(g, x, y, breite, hoehe, DefaultManager.getMaskCagesMode(), false);
    } else {
      fillCage(cage, g, x, y, breite, hoehe, checkSelection, -1);
      String verbot = cageVerbote != null ? (String)cageVerbote.get(cage.getIdentifierString()) : null;
      if (verbot != null){ 
        // Only the group prohibition first darkens the whole cell with the inaccessible colour
        // before the badge is drawn on top.
        if (verbot == VERBOT_GRUPPE) { 
          Polygon poly = PolygonManager.getPolygon(breite, hoehe, 0, 1);
          poly.translate(x, y);
          g.setColor(RackField.UNZUGAENGLICH_COL);
          g.fillPolygon(poly);
          // Translating back leaves the polygon from PolygonManager at its original coordinates
          // for later callers.
          poly.translate(-x, -y);
        }
        Dimension dim = new Dimension(breite, hoehe);
        drawVerboten((Graphics2D)g, dim, x, y, verbot);
      }
      else if ( !isSelected(cage, checkSelection)) {
        drawNormalBorder(g, x, y, breite, hoehe, DefaultManager.getMaskCagesMode(), isMine(cage));
      }
    }
  } else {
    drawPolygon(g, PolygonManager.getPolygon(breite, hoehe, 0, 1), null, x, y, MATT_WHITE_COL, MATT_BLACK_COL);
  }
}
/**
 * Adds at most one code to the map, chosen in fixed precedence: a service caretaker facing a
 * missing or different group gets GRU; otherwise a nonzero count from hasGommorrha gives EBS, a
 * returned point gives GOM, and an ear-tag 100 collision gives 100. The map must be non-null
 * whenever the cage is a non-blocking cage, and an existing entry for the cage is overwritten.
 */
public static void checkVerbote(Cage cage, Vector mice, String commonGroup, HashMap cageVerboteByCIDString) {
  if(cage != null && !(cage instanceof BlockingCage)) {
    if (MausoleumClient.isServiceCaretaker() &&( commonGroup == null || 
    	cage.getGroup() == null || !cage.getGroup().equals(commonGroup))) {
        cageVerboteByCIDString.put(cage.getIdentifierString(), VERBOT_GRUPPE);
    } else {
      // One-element array used as an out parameter that hasGommorrha fills with a count.
      int[] aborigineNumber = new int[1];
      Point gomorrhaPoint = PopeAlert.hasGommorrha(cage, mice, null, aborigineNumber);
      if(aborigineNumber[0] != 0){
      	cageVerboteByCIDString.put(cage.getIdentifierString(), VERBOT_EINBAHN);      	
      }else if(gomorrhaPoint != null){
      	cageVerboteByCIDString.put(cage.getIdentifierString(), VERBOT_GOMORRHA);
      }else if(PopeAlert.hasEartag100Collision(cage, mice)){
      	cageVerboteByCIDString.put(cage.getIdentifierString(), VERBOT_100);      	
      }  	
    }    	
  }
}


/**
 * The badge is a disc of diameter height minus 2, centred in the cell. For height 30 and width 40
 * it is 28 wide at x + 6, y + 1.
 */
private static void drawVerboten(Graphics2D g, Dimension dim, int x, int y, String verbot){
  g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  int radius = dim.height - 2;
  int x2 = x + (dim.width - radius) / 2;
  int y2 = y + (dim.height - radius) / 2;
  // One-way badge: red disc with a white horizontal bar. For radius 28 the stroke is about 4.67
  // wide and the bar is inset by 4 + 2 = 6 pixels at each end.
  if (verbot == VERBOT_EINBAHN) {
  	 g.setColor(Color.red);
     g.fillArc(x2, y2, radius, radius, 0, 360);
     int mitte = dim.height / 2;
 	 Float strbr =new Float(radius / 6.0f);
	 BasicStroke stroke = (BasicStroke)STROKES_BY_WIDTH.get(strbr);
	 if (stroke == null) {
		 stroke =  new BasicStroke(strbr.floatValue(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		 STROKES_BY_WIDTH.put(strbr, stroke);
	 }
	 // The inset grows with half the stroke width so the round caps stay inside the disc.
	 int rand = 4 + (int)(strbr / 2f);
	Stroke merk = g.getStroke();
     g.setStroke(stroke);
     g.setColor(Color.white);
     g.drawLine(x2 + rand, y + mitte, x2 + radius - rand, y + mitte);
     g.setStroke(merk);
  } else {
  	 // Other badges are a red ring with a white inner disc of three quarters the diameter, 21
  	 // pixels for a 28-pixel disc. The group badge uses the opaque colours and has no text.
  	 boolean heftigesVerbot = verbot == VERBOT_GRUPPE;
     g.setColor(heftigesVerbot ? HEFTIGES_ROT : MILDES_ROT);
     g.fillArc(x2, y2, radius, radius, 0, 360);
     radius = (dim.height - 2) * 3 / 4;
     x2 = x + (dim.width -  radius) / 2;
     y2 = y + (dim.height - radius) / 2;
     g.setColor(heftigesVerbot ? HEFTIGES_WEISS : MILDES_WEISS);
     g.fillArc(x2, y2, radius, radius, 0, 360);
     Font font = null;
     String pfui = null;
     if (verbot == VERBOT_100) {
     	pfui ="100";
     	font =  FontManager.getMatching100Font(radius);
     } else if (verbot == VERBOT_GOMORRHA){
     	pfui = GOMMORRAH_STRING;
     	font = FontManager.getMatchingGommorrahFont(radius - 2);
     }
     // The text is centred using its string bounds and drawn twice, one pixel apart, to look
     // bolder.
     if (pfui != null){
	     g.setFont(font);
	     FontMetrics mfm = g.getFontMetrics();
	     Rectangle2D rect = mfm.getStringBounds( pfui, g);
	     int textHeight =(int) rect.getHeight() ;
	     int textWidth = (int)rect.getWidth() ;
	     int panelHeight = dim.height;
	     int panelWidth = dim.width;
	     int x3 = x + (panelWidth - textWidth) / 2;
	     int y3 = y + (panelHeight - textHeight) / 2 + mfm.getAscent();
	      g.setColor(Color.black);
	      g.drawString(pfui, x3, y3 - 1);
	      g.drawString(pfui, x3 - 1, y3 - 1);
     }
  }
}

/**
 * A null or selected cage is shown only as the matt outline; otherwise the global mask mode is
 * passed on.
 */
public static void fillCage(Cage c, Graphics g, int dx, int dy, int breite, int hoehe, Vector checkSelection, int overrideCageColorMode) {
    if(c == null || isSelected(c, checkSelection)) {
      drawPolygon(g, PolygonManager.getPolygon(breite, hoehe, 0, 1), null, dx, dy, MATT_WHITE_COL, MATT_BLACK_COL);
    } else {
      fillCage(c, g, dx, dy, breite, hoehe, DefaultManager.getMaskCagesMode(), checkSelection, overrideCageColorMode);
    }
}

/**
 * The cage must be non-null here; the overload above handles null. The override is passed to
 * getColor and, unless it is -1, also replaces the configured display mode used for the mating
 * icon.
 */
public static void fillCage(Cage c, Graphics g, int dx, int dy, int breite, int hoehe, int maskMode, Vector checkSelection, int overrideCageColorMode){
	// -1 means: no override, use the configured cage display mode
	int usedMode = (overrideCageColorMode != -1 ? overrideCageColorMode:DefaultManager.getCageDisplayMode()); 
	if (c instanceof BlockingCage){
		paintNormalCage(g, dx, dy, BLOCKING_COLORS, breite, hoehe);
	}else if (c.hasSubCages()){
			Cage cl = c.getLeftSubCage();
	      	if(cl != null && ! isSelected(cl, checkSelection)){
				if(cl.itsMine(null) || Privileges.hasPrivilege("VIEW_OTHERS_OBJECTS")){
					paintHalfCage(g, dx, dy, hoehe, PolygonManager.getPolygon(breite, hoehe, 0, 2), cl.getColor(overrideCageColorMode));
					drawTaskTriangel(cl, breite, hoehe, dx, dy, 2, g);
					// The mating icon is placed within the half width, so the right half shifts
					// its x origin by breite / 2.
					if (isWedding(cl)) drawWeddingSign(g, dx, dy, breite / 2, usedMode, cl.ivIsSterileWeddingCage);
	              	if(hasFlag(cl)) drawFlagSign(g, dx, dy);
	            }else{
    	          paintHalfCage(g, dx, dy, hoehe, PolygonManager.getPolygon(breite, hoehe, 0, 2), NIX_COLORS);
	            }
	      	}
			Cage cr = c.getRightSubCage();
	      	if(cr != null && ! isSelected(cr, checkSelection)){
	          	if(cr.itsMine(null) || Privileges.hasPrivilege("VIEW_OTHERS_OBJECTS")){
	              	paintHalfCage(g, dx, dy, hoehe, PolygonManager.getPolygon(breite, hoehe, 0, 3), cr.getColor(overrideCageColorMode));
			      	drawTaskTriangel(cr, breite, hoehe, dx, dy, 3, g);
	              	if (isWedding(cr)) drawWeddingSign(g, dx + breite / 2, dy, breite / 2, usedMode, cr.ivIsSterileWeddingCage);	
    	          	if(hasFlag(cr)) drawFlagSign(g, dx + breite / 2, dy);
	            }else{
				   paintHalfCage(g, dx, dy, hoehe, PolygonManager.getPolygon(breite, hoehe, 0, 3), NIX_COLORS);
    	        }
        	}
      	// The divider is a white line with a black line one pixel to its right, so it stays
      	// visible on light and dark fills. The number comes from the super cage and is drawn once
      	// across both halves.
      	int mittx = dx + breite / 2 -1;
		g.setColor(Color.white);
        g.drawLine(mittx, dy, mittx, dy + hoehe);
        g.setColor(Color.black);
        g.drawLine(mittx + 1, dy, mittx + 1, dy + hoehe);
        drawNumber(g, dx, dy, getNumberString(c), isMine(c), maskMode, breite, hoehe);
	}else{
	    if(c.itsMine(null) || Privileges.hasPrivilege("VIEW_OTHERS_OBJECTS")){
			// Passing an override colour mode makes the number use the clear colours even for
			// other users' cages.
			fillNormalCage(g, dx, dy, breite, hoehe, DefaultManager.getMaskCagesMode(), c.getColor(overrideCageColorMode), getNumberString(c), hasFlag(c), isWedding(c), isMine(c) || overrideCageColorMode != -1, usedMode, c);
		}else{
			paintNormalCage(g, dx, dy, NIX_COLORS, breite, hoehe);
		}
	}
    return;
}

/**
 * The order sets the layering: fill, then triangle, flag and mating icon, then the number last so
 * it stays readable.
 */
public static void fillNormalCage(Graphics g, int dx, int dy, int breite, int hoehe, int maskMode, Color[] ccol, String number, boolean hasFlag, boolean isMating, boolean isMine, int usedMode, Cage cage) {

    paintNormalCage(g, dx, dy, ccol, breite, hoehe);
    drawTaskTriangel(cage, breite, hoehe, dx, dy, 1, g);
    if (hasFlag) drawFlagSign(g, dx, dy);
    if (isMating) drawWeddingSign(g, dx, dy, breite, usedMode, cage.ivIsSterileWeddingCage);
    drawNumber(g, dx, dy, number, isMine, maskMode, breite, hoehe);
}

/**
 * Draws nothing unless the rack setting is on and the mice in the cage have a task colour.
 * cageMode 1, 2 or 3 selects the whole, left or right triangle.
 */
private static void drawTaskTriangel(Cage cage, int breite, int hoehe, int dx, int dy, int cageMode, Graphics g) {
	if (DefaultManager.showTaskTriangleInRack()&& cage!= null) {
		Color tc = Mouse.getTaskColor(cage.getActualMice(), null);
		if (tc != null) {
			Polygon poly2 = PolygonManager.getTriangel(breite, hoehe, cageMode);
			poly2.translate(dx, dy);
   			g.setColor(tc);
			g.fillPolygon(poly2);
			Graphics2D g2d = (Graphics2D) g;
			Object rh = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The 2.2-pixel edge from vertex 1 to vertex 2 uses a colour chosen to contrast with
			// the task colour; the stroke and antialiasing hint are then restored.
			g.setColor(ColorManager.getForegroundColorForBackground(tc));
			Stroke pstroke = g2d.getStroke();
			g2d.setStroke(DICKERLE);
			g.drawLine(poly2.xpoints[1], poly2.ypoints[1], poly2.xpoints[2], poly2.ypoints[2]);
			g2d.setStroke(pstroke);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, rh);
			poly2.translate(-dx, -dy);
		}
    }
}

/**
 * The border is drawn for the user's own cages, or for every cage when the mask mode is below 1.
 */
public static void drawNormalBorder(Graphics g, int dx, int dy, int breite, int hoehe, int mode, boolean isMine){
  if(isMine || mode < 1) {
    drawFilledCagePolygon(g, dx, dy, breite, hoehe);
  }
}

public static void fillGrayNormalCage(Graphics g, int dx, int dy, int breite, int hoehe) {
  fillPolygonGray(g, dx, dy, PolygonManager.getPolygon(breite, hoehe, 0, 1));
}

/**
 * Uses the super cage's number, so a half-cage shows its parent's number; null gives an empty
 * string.
 */
public static String getNumberString(Cage c) {
  if(c != null) {
    return c.getSuperCageIfThere().getNumber();
  } else return "";
}

private static boolean isMine(Cage c) {
  if(c != null && c.itsMine(null)) return true;
  else return false;
}

private static boolean isSelected(Cage c, Vector checkSelection) {
  if(checkSelection != null && c != null && checkSelection.contains(c)) return true;
  else return false;
}

private static boolean isWedding(Cage c) {
  if(c != null) return c.isMatingCage();
  else return false;
}

/**
 * A cage counts as flagged when its CAG_FLAG character is anything other than 0.
 */
private static boolean hasFlag(Cage c) {
  if(c != null) {
    char tc = c.getChar("CAG_FLAG");
    if(tc != 0) return true;
    else return false;
  } else return false;
}

public static void drawNumber(Graphics g, int dx, int dy, String number, boolean itsMine, int maskMode, int breite, int hoehe) {
    drawNumber(g, dx, dy, number, itsMine, maskMode, breite, hoehe, FontManager.getMatchingCageFont(breite));
}

/**
 * Centres horizontally by string width and vertically by font size. For breite 40, hoehe 30, a
 * 16-pixel-wide string and size 12, the baseline point is (dx + 12, dy + 20). A null font draws
 * nothing.
 */
public static void drawNumber(Graphics g, int dx, int dy, String number, boolean itsMine, int maskMode, int breite, int hoehe, Font f) {
  if(f != null) {
    g.setFont(f);
    FontMetrics mfm = g.getFontMetrics();
    int br = mfm.stringWidth(number);
    int ho = f.getSize();
    int stx = dx + (breite - br) / 2;
    int sty = dy + ((hoehe - ho) / 2) + ho - 1;
    drawNumberAtPoint(g, stx, sty, number, itsMine, maskMode);
  }
}
/**
 * Index 0 is the text colour and index 1 the halo colour drawn around it.
 */
public static final Color[] MATT_NUMBER_FOREGRUNDS = Cage.mattiereFarben(new Color[] {UIDef.NOT_MINE_FOREGROUND, Color.white});
public static final Color[] CLEAR_NUMBER_FOREGROUNDS = new Color[] {Color.white, Color.black};
/**
 * Centres the title in the SSB20 font and draws a black copy up-left, a white copy down-right and
 * light gray on top for an embossed look, then restores the hint.
 */
public static void drawOrcusPoolString(String title, Dimension d, Graphics g ){
    Graphics2D g2 = (Graphics2D)g;
    Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    g.setFont(FontManager.getFont("SSB20"));
    int px = (d.width - g.getFontMetrics().stringWidth(title))/2;
    int ph = g.getFontMetrics().getAscent();
    int py = ((d.height-ph)/2)+ph;
    g.setColor(Color.black);
    g.drawString(title, px-1, py-1);
    g.setColor(Color.white);
    g.drawString(title, px+1, py+1);
    g.setColor(Color.lightGray);
    g.drawString(title, px, py);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);

}
public static void drawNumberAtPoint(Graphics g, int stx, int sty, String number, boolean itsMine, int maskMode){
    Color[] fores = CLEAR_NUMBER_FOREGROUNDS;
    // Other users' numbers switch to the matted colours only at mask mode 2 or higher.
    if(!itsMine && maskMode >= 2) {
      fores = MATT_NUMBER_FOREGRUNDS;
    }

    Graphics2D g2 = (Graphics2D)g;
    Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Drawing the string at all eight one-pixel offsets in the halo colour makes an outline that
    // keeps the text readable on any fill.
    g.setColor(fores[1]);
    g.drawString(number, stx + 1, sty + 1);
    g.drawString(number, stx, sty + 1);
    g.drawString(number, stx -1 , sty + 1);
    g.drawString(number, stx + 1, sty);
    g.drawString(number, stx - 1, sty);
    g.drawString(number, stx - 1, sty - 1);
    g.drawString(number, stx, sty - 1);
    g.drawString(number, stx + 1, sty - 1);
    g.setColor(fores[0]);
    // The centre copy is drawn once without and once with antialiasing, so the edges are smoothed
    // over a sharp base; the caller's hint is then restored.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    g.drawString(number, stx, sty);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.drawString(number, stx, sty);

    

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
    
}
private static void fillPolygonGray(Graphics g, int dx, int dy, Polygon polygon) {
  g.setColor(Color.lightGray);
  polygon.translate(dx, dy);
  g.fillPolygon(polygon);
  polygon.translate(-dx, -dy);
}

private static void drawFlagSign(Graphics g, int dx, int dy) {
  g.drawImage(ImageProvider.CAGE_MARK_IMAGE, dx + 4, dy + 2, null);
}

/**
 * Skipped when the display mode is 1. The icon sits 6 pixels left of the right edge of the given
 * width, with the sterile variant chosen by the flag.
 */
private static void drawWeddingSign(Graphics g, int dx, int dy, int breite, int usedCageColorMode, boolean sterile) {
  if(usedCageColorMode != 1) g.drawImage(sterile? ImageProvider.CAGE_STERILE_MATING_IMAGE: ImageProvider.CAGE_MATING_IMAGE, dx + breite - 6, dy + 2, null);
}

/**
 * A null or empty array draws nothing. A single plain colour is filled solid. A single
 * PralineColor fills the whole shape with its frame colour, then an inner shape shrunk by a
 * quarter of vertex 3's y, outlined in black. Several colours, NULL_COLOR or a MusterColor become
 * a vertical-stripe texture.
 */
private static void paintNormalCage(Graphics g, int dx, int dy, Color[] ccol, int breite, int hoehe) {
	Polygon poly = PolygonManager.getPolygon(breite, hoehe, 0, 1);
	if(ccol == null || ccol.length == 0) {
	}else{
        if(ccol.length == 1 && ccol[0] != CageColorManager.NULL_COLOR && ( ! (ccol[0] instanceof MusterColor))){
        	if(ccol[0] instanceof PralineColor){
				PralineColor pc = (PralineColor)ccol[0];
				fillPoly(g, pc.ivRahmenColor, poly, dx, dy, null);
				Polygon poly2 =  PolygonManager.getSmallerPoly(poly, poly.ypoints[3] /4);
				fillPoly(g, pc, poly2, dx, dy, Color.black);				
			}else{
            	fillPoly(g, ccol[0], poly, dx, dy, null);
			}
		}else{
        	Graphics2D g2d = (Graphics2D)g;
        	g2d.setPaint(getTexture(dx, dy, ccol, breite, true));
        	poly.translate(dx, dy);
        	g.fillPolygon(poly);
        	poly.translate(-dx, -dy);
		}
	}
}

/**
 * Translates the polygon to the cell, fills it with a pattern for MusterColor, with the first
 * pattern for a PralineColor that has one, or solid otherwise. It adds an optional outline and
 * translates back.
 */
private static void fillPoly(Graphics g, Color col, Polygon poly, int dx, int dy, Color rahmen){
	poly.translate(dx, dy);
	if(col instanceof MusterColor){
		MusterColor mc = (MusterColor)col;
		MusterColor.fill(mc, mc.ivSecondColor,  mc.ivMuster, poly, g);
	}else if ( col instanceof PralineColor){
		PralineColor pc = (PralineColor)col;
		if (pc.ivFirstMuster != 0 && pc.ivFirstSecondColor != null){
			MusterColor.fill(pc, pc.ivFirstSecondColor,  pc.ivFirstMuster, poly, g);
		}else{
			g.setColor(col);
			g.fillPolygon(poly);
		}
	}else{
		g.setColor(col);
		g.fillPolygon(poly);
	}
	if(rahmen != null){
			g.setColor(rahmen);
			g.drawPolygon(poly);
	}
	poly.translate(-dx, -dy);	
}

/**
 * Like paintNormalCage, except a single MusterColor is filled through fillPoly, and stripes run
 * horizontally across the height.
 */
private static void paintHalfCage(Graphics g, int dx, int dy, int hoehe, Polygon poly, Color[] ccol) {
	if(ccol == null || ccol.length == 0) {

	} else {
        if(ccol.length == 1 && ccol[0] != CageColorManager.NULL_COLOR){
        	if(ccol[0] instanceof PralineColor){
				PralineColor pc = (PralineColor)ccol[0];
				fillPoly(g, pc.ivRahmenColor, poly, dx, dy, null);
				Polygon poly2 =  PolygonManager.getSmallerPoly(poly, poly.ypoints[3] /4);
				fillPoly(g, pc, poly2, dx, dy, Color.black);				
			}else{
            	fillPoly(g, ccol[0], poly, dx, dy, null);
			}
		}else{
        	Graphics2D g2d = (Graphics2D)g;
        	g2d.setPaint(getTexture(dx, dy, ccol, hoehe, false));
        	poly.translate(dx, dy);
        	g.fillPolygon(poly);
        	poly.translate(-dx, -dy);
		}
	}
}

/**
 * Builds one tile of colour bands. With senkrechteStreifen the tile is ausdehnung wide and 8 high,
 * so bands sit side by side; otherwise it is 8 wide and ausdehnung high. ccol must be non-empty,
 * since its length is a divisor.
 */
public static TexturePaint getTexture(int dx, int dy, Color[] ccol, int ausdehnung, boolean senkrechteStreifen) {
      BufferedImage bi = null;
      if(senkrechteStreifen) {
        bi = new BufferedImage(ausdehnung, STREIFEN_MASS, BufferedImage.TYPE_INT_ARGB);
      } else {
        bi = new BufferedImage(STREIFEN_MASS, ausdehnung, BufferedImage.TYPE_INT_ARGB);
      }
      ImageProvider.machEsDurchsichtig(bi);
      Graphics ig = bi.getGraphics();
      // The first band also takes the division remainder. For ausdehnung 50 and 3 colours the
      // bands are 18, 16 and 16.
      int mass = ausdehnung / ccol.length;
      int lMass = ausdehnung - (mass * (ccol.length - 1));
      int pos = 0;
      for(int i = 0;  i < ccol.length; i++) {
        int streifenMass = mass;
        if(i == 0) {streifenMass = lMass;}

        // A null entry paints nothing, leaving its band as machEsDurchsichtig left it.
        if (ccol[i] != null) {
          // NULL_COLOR bands repeat the hatching image every 8 pixels along the band.
          if(ccol[i] == CageColorManager.NULL_COLOR) {
            if(senkrechteStreifen) {
              for(int xx = 0; xx <  streifenMass; xx += STREIFEN_MASS) {
                ig.drawImage(ImageProvider.SCHRAFF_IMAGE, pos + xx, 0, null);
              }
            } else {
              for(int yy = 0; yy <  streifenMass; yy += STREIFEN_MASS) {
                ig.drawImage(ImageProvider.SCHRAFF_IMAGE, 0, pos + yy, null);
              }
            }
          } else if(ccol[i] instanceof MusterColor) {
	        MusterColor mc = (MusterColor)ccol[i];
            
	        Image image = mc.getMuster();
	        // Pattern images are tiled across the band; if the image is missing, a message is
	        // printed and the band stays unpainted.
	        if(image != null) {
              int iw = image.getWidth(null);
              int ih = image.getHeight(null);
              if(senkrechteStreifen) {
                for(int xx = 0; xx <  streifenMass; xx += iw) {
                  for(int y = 0; y <  STREIFEN_MASS; y += ih) {
                    ig.drawImage(image, pos + xx, y, null);
                  }
                }
              } else {
                for(int yy = 0; yy <  streifenMass; yy += ih) {
                  for(int x = 0; x <  STREIFEN_MASS; x += iw) {
                    ig.drawImage(image, x, pos + yy, null);
                  }
                }
              }
   	        } else System.out.println(new StringBuffer("Fehlendes Musterbild Modus: ").append(mc.ivMuster).toString());
          } else if ( ccol[i] instanceof PralineColor){
              	PralineColor pc = (PralineColor)ccol[i];
                // A PralineColor band gets edge strips a quarter of its size wide in the frame
                // colour on both sides. Only the vertical layout adds black lines at the inner
                // strip edges.
                int r = streifenMass /4;

	            if(senkrechteStreifen) {
		              if (pc.ivFirstMuster != 0 && pc.ivFirstSecondColor != null){
		                  MusterColor.fill(pc, pc.ivFirstSecondColor, pc.ivFirstMuster, pos, 0, streifenMass, STREIFEN_MASS, ig);
		              }else{
		                  ig.setColor(ccol[i]);
		                  ig.fillRect(pos,0,streifenMass,STREIFEN_MASS);
		              }
                      if(pc.ivRahmenColor instanceof MusterColor){
                          MusterColor mc = (MusterColor)pc.ivRahmenColor;
                          mc.fill( pos, 0, r,STREIFEN_MASS, ig);
                          mc.fill( pos +streifenMass -r, 0, r, STREIFEN_MASS, ig);
                      }else{
	                      ig.setColor(pc.ivRahmenColor);
    	                  ig.fillRect(pos, 0, r, STREIFEN_MASS);
        	              ig.fillRect(pos + streifenMass -r, 0, r, STREIFEN_MASS);
                      }
                  ig.setColor(Color.black);
                  ig.drawLine(pos + r, 0, pos + r , STREIFEN_MASS );
                  ig.drawLine(pos + streifenMass -r, 0,pos + streifenMass -r ,STREIFEN_MASS);
            } else {
			      if (pc.ivFirstMuster != 0 && pc.ivFirstSecondColor != null){
              			MusterColor.fill(pc, pc.ivFirstSecondColor, pc.ivFirstMuster, 0, pos, STREIFEN_MASS, streifenMass, ig);
			      }else{
		                  ig.setColor(ccol[i]);
        	              ig.fillRect(0, pos, STREIFEN_MASS, streifenMass);
			      }
                  if(pc.ivRahmenColor instanceof MusterColor){
                          MusterColor mc = (MusterColor)pc.ivRahmenColor;
                          mc.fill(0, pos, STREIFEN_MASS, r, ig);
                          mc.fill(0, pos + streifenMass -r, STREIFEN_MASS, streifenMass, ig);
                  }else{
	                  ig.setColor(pc.ivRahmenColor);
	                  ig.fillRect(0, pos, STREIFEN_MASS, r);
		              ig.fillRect(0, pos + streifenMass -r, STREIFEN_MASS, streifenMass);
                  }
            }
	      } else {
	        ig.setColor(ccol[i]);
            if(senkrechteStreifen) {
              ig.fillRect(pos, 0, streifenMass, STREIFEN_MASS);
            } else {
              ig.fillRect(0, pos, STREIFEN_MASS, streifenMass);
            }
	     }
      }
      // pos advances for every entry, null ones included, so later bands keep their place.
      pos += streifenMass;
    }
    Rectangle2D tr = null;
    // Anchoring the texture rectangle at the cell origin lines up the bands with the cage. The
    // tile repeats every 8 pixels across the other axis.
    if(senkrechteStreifen) {
      tr = new Rectangle2D.Double(dx, dy, ausdehnung, STREIFEN_MASS);
    } else {
      tr = new Rectangle2D.Double(dx, dy, STREIFEN_MASS, ausdehnung);
    }

    return new TexturePaint(bi, tr);

  }


/**
 * Gets anz polygons with indexes 0 to anz - 1 for the given shape mode and draws them all with one
 * colour pair.
 */
public static void drawPolygons(Graphics g, int x, int y, int breite, int hoehe, Color c1, Color c2, int anz, int pmode) {
  Polygon[] arr = new Polygon[anz];
  for(int i = 0; i < anz; i ++) {
    arr[i] = PolygonManager.getPolygon(breite, hoehe, i, pmode);
  }
  drawPolygon(g, null, arr, x, y, c1, c2);
}


/**
 * A single polygon takes precedence over the array. Edges 1-2 and 3-2 use c1, and edges 1-0 and
 * 3-0 use c2, or c1 when c2 is null, giving a two-tone bevel. Each polygon needs at least four
 * points, and the antialiasing hint is restored afterwards.
 */
public static void drawPolygon(Graphics g, Polygon p, Polygon[] parr, int dx, int dy, Color c1, Color c2) {

    Graphics2D g2 = (Graphics2D)g;
    Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    if(p != null) {
      g2.setColor(c1);
      g2.drawLine(p.xpoints[1] + dx, p.ypoints[1] + dy, p.xpoints[2] + dx, p.ypoints[2] + dy);
      g2.drawLine(p.xpoints[3] + dx, p.ypoints[3] + dy, p.xpoints[2] + dx, p.ypoints[2] + dy);
      if(c2 != null) g2.setColor(c2);
      g2.drawLine(p.xpoints[1] + dx, p.ypoints[1] + dy, p.xpoints[0] + dx, p.ypoints[0] + dy);
      g2.drawLine(p.xpoints[3] + dx, p.ypoints[3] + dy, p.xpoints[0] + dx, p.ypoints[0] + dy);
    } else if(parr != null) {
      for(int i = 0; i < parr.length; i ++ ) {
        g2.setColor(c1);
        g2.drawLine(parr[i].xpoints[1] + dx, parr[i].ypoints[1] + dy, parr[i].xpoints[2] + dx, parr[i].ypoints[2] + dy);
        g2.drawLine(parr[i].xpoints[3] + dx, parr[i].ypoints[3] + dy, parr[i].xpoints[2] + dx, parr[i].ypoints[2] + dy);
        if(c2 != null) g2.setColor(c2);
        g2.drawLine(parr[i].xpoints[1] + dx, parr[i].ypoints[1] + dy, parr[i].xpoints[0] + dx, parr[i].ypoints[0] + dy);
        g2.drawLine(parr[i].xpoints[3] + dx, parr[i].ypoints[3] + dy, parr[i].xpoints[0] + dx, parr[i].ypoints[0] + dy);
      }
    }
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);    
}
}
