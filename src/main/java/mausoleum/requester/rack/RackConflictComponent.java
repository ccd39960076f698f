/*
 * Draws the cage grid of a rack, with one or two sides next to each other. Each cage is coloured
 * by two occupancy flags: red when both arrays mark it, green for the service flag only, yellow
 * for the group flag only, and matt default colours otherwise. The size is computed once in the
 * constructor from the cage constants and returned as both preferred and minimum size. paint lays
 * out each side using those same constants.
 */
package mausoleum.requester.rack;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JComponent;

import mausoleum.helper.FontManager;
import mausoleum.rack.Rack;
import mausoleum.rack.frame.CageDisplayManager;
import mausoleum.rack.frame.PolygonManager;
import mausoleum.rack.frame.RackGraphicsManager;
import mausoleum.ui.UIDef;

public class RackConflictComponent extends JComponent
{

	private static final long serialVersionUID = 1186186186L;

	private static final int CAGE_WIDTH = RackGraphicsManager.MINIMUM_CAGE_WIDTH;
	private static final int CAGE_HEIGHT = RackGraphicsManager.MINIMUM_CAGE_HEIGHT;
	
	private static final int CAGE_SEP = RackGraphicsManager.CAGESEP;

	private static final int BIG_MARGIN = RackGraphicsManager.BIG_MARGIN;
	private static final int SMALL_MARGIN = RackGraphicsManager.SMALL_MARGIN;

	private static final int TOP_MARGIN = UIDef.getScaled(30);
	
	private static final Polygon CAGE_POLY = PolygonManager.getPolygon(CAGE_WIDTH, CAGE_HEIGHT, 0, 1);

	/**
	 * serviceOccupieds if set, then there is a service too.
	 */
	private final boolean[] ivServiceOccupieds;
	private final boolean[] ivGroupOccupieds;
	
	private final Dimension ivWantedSize;

	private final int ivOneSideWidth;

	private final int ivOneSideHeight;

	private final int ivRows;

	private final int ivColumns;

	private final int ivSides;
	
	/**
	 * Both arrays are indexed by Rack.calcPos for every side, row and column drawn, so they must
	 * cover all those positions. One side is two small margins, the cage widths and one separator
	 * fewer than the columns; 7 columns give 7 widths and 6 separators. Two sides add a big margin
	 * between them, TOP_MARGIN leaves room for the titles, and 2 extra pixels fit the border.
	 */
	public RackConflictComponent(int sides, int rows, int columns, boolean[] serviceOccupieds, boolean[] groupOccupies)
	{
		ivSides = sides;
		ivRows = rows;
		ivColumns = columns;
		ivServiceOccupieds = serviceOccupieds;
		ivGroupOccupieds = groupOccupies;

		ivOneSideWidth = 
      SMALL_MARGIN +
	    ivColumns * CAGE_WIDTH +
      (ivColumns - 1) * CAGE_SEP +
      SMALL_MARGIN;
    ivOneSideHeight = 
      SMALL_MARGIN +
      ivRows * CAGE_HEIGHT +
      (ivRows - 1) * CAGE_SEP +
      SMALL_MARGIN;

    int totWidth  = ivOneSideWidth;
    if(ivSides == 2)
    	totWidth = 2 * ivOneSideWidth + BIG_MARGIN;
    int totHeight = TOP_MARGIN + ivOneSideHeight;
		ivWantedSize = new Dimension(totWidth + 2, totHeight + 2);
		
		setOpaque(false);
	}
	
	/**
	 * Older AWT size methods, routed to the same fixed size.
	 */
	public Dimension preferredSize()
	{
		return getPreferredSize();
	}
	
	public Dimension minimumSize()
	{
		return getPreferredSize();
	}
	
	public Dimension getMinimumSize(){
    return getPreferredSize();
  }
	
	public Dimension getPreferredSize()
	{
		return ivWantedSize;
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		g.setColor(Color.black);
		g.drawRect(0, 0, d.width - 1, d.height - 1);
		
		// Cages start below the title band and inside the small margin; the second side starts one
		// side width plus the big margin further right.
		int y = TOP_MARGIN + SMALL_MARGIN;
		int x = SMALL_MARGIN;
		
		paintOneSide(x, y, 0, g, true);
		if(ivSides == 2)
		{
			x += ivOneSideWidth + BIG_MARGIN;
			paintOneSide(x, y, 1, g, false);
		}
	}
	
	private void paintOneSide(int lx, int oy, int side, Graphics g, boolean front)
	{
		String titel = Babel.get( "FRONT");
		if(!front)
			titel = Babel.get( "BACK");
		g.setFont(FontManager.getFont( "SSB14"));
		FontMetrics fm = g.getFontMetrics();
		int sw = fm.stringWidth(titel);
		// center the title over this side
		int tx = lx - SMALL_MARGIN + (ivOneSideWidth - sw) / 2;
		g.drawString(titel, tx, oy - 10);
		
    int y = oy;
		for (int r = 0; r < ivRows; r++)
		{
			int x = lx;
			for (int c = 0; c < ivColumns; c++)
			{
				int pos = Rack.calcPos(side, r, c, ivRows, ivColumns);
				Color bg = null;
				if(ivServiceOccupieds[pos] && ivGroupOccupieds[pos])
				{
					bg = Color.red;
				}
				else if(ivServiceOccupieds[pos])
				{
					bg = Color.green;
				}
				else if(ivGroupOccupieds[pos])
				{
					bg = Color.yellow;
				}
				if(bg != null)
				{
					g.setColor(bg);
					// CAGE_POLY is one static polygon shared by every instance and call, so it is
					// moved back right after filling; otherwise each cage would be offset by all
					// earlier moves.
					CAGE_POLY.translate(x, y);
					g.fillPolygon(CAGE_POLY);
					CAGE_POLY.translate(-x, -y);
					CageDisplayManager.drawPolygon(g, CAGE_POLY, null, x, y, Color.black, Color.white);
				}
				else
					CageDisplayManager.drawPolygon(g, CAGE_POLY, null, x, y, CageDisplayManager.MATT_WHITE_COL, CageDisplayManager.MATT_BLACK_COL);
				x += CAGE_WIDTH + CAGE_SEP;
			}
			y += CAGE_HEIGHT + CAGE_SEP;
		}
	}
	
}
