/*
 * Lays out a fixed rows-by-cols grid in which each column is as wide as its widest preferred child
 * and each row as tall as its tallest, instead of using equal cells. determineDims recomputes the
 * widths, heights and offsets on every preferredLayoutSize and layoutContainer call, and
 * layoutContainer then places the cells left to right, top to bottom. Children are read from the
 * container by index y*cols+x, so the container needs at least rows*cols children, or
 * Container.getComponent throws. Optionally the last column or row stretches to fill the
 * container, or the grid is centred within it.
 */
package mausoleum.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class FlexGridLayout
  implements LayoutManager
{
  private final int         ivCols;
  private final int         ivRows;
  private final int         ivHGap;
  private final int         ivVGap;
  private final Component[] ivComps;
  /**
   * Index of the next free slot in ivComps.
   */
  private int               ivNCPos; // Next Component Position

  /**
   * Per-row heights and per-column widths, reused and overwritten by each determineDims call.
   */
  private final int[]       ivHeights;
  private final int[]       ivWidths;

  private final boolean     ivFillLastWidth;
  private final boolean     ivFillLastHeight;

  private final boolean     ivCenterHorizontal;
  private final boolean     ivCenterVertical;

  /**
   * Centring offsets that determineDims sets, applied to the first cell by layoutContainer.
   */
  private int               ivXOff = 0;
  private int               ivYOff = 0;

  /**
   * Note the argument order: the vertical gap comes before the horizontal gap.
   */
  public FlexGridLayout(int rows, int cols, int vgap, int hgap)
  {
    this(rows, cols, vgap, hgap, false, false);
  }
  
  public FlexGridLayout(int rows, int cols, int vgap, int hgap,
                        boolean fillLastWidth, boolean fillLastHeight)
  {
    this(rows, cols, vgap, hgap, fillLastWidth, fillLastHeight, false, false);
  }

  public FlexGridLayout(int rows, int cols, int vgap, int hgap,
                        boolean fillLastWidth, boolean fillLastHeight,
                        boolean centerHorizontal, boolean centerVertical)
  {
    ivCols   = cols;
    ivRows   = rows;
    ivHGap    = hgap;
    ivVGap    = vgap;
    ivComps = new Component[cols*rows];
    ivHeights = new int[rows];
    ivWidths = new int[cols];

    ivFillLastWidth = fillLastWidth;
    ivFillLastHeight= fillLastHeight;
    
    ivCenterHorizontal = centerHorizontal;
    ivCenterVertical = centerVertical;
  }
  
  public void addLayoutComponent(String name, Component comp)
  {
    // Components past rows*cols are not recorded.
    if(ivNCPos < ivComps.length)
      ivComps[ivNCPos++] = comp;
  }
  
  public void layoutContainer(Container cont)
  {	
    // Sizes must be current before any bounds are set.
    determineDims(cont);
  	
    int by = ivYOff;
    for(int y=0; y<ivRows; y++)
    {
      int bx = ivXOff;
  		
      for(int x=0; x<ivCols; x++)
      {
        Component comp = cont.getComponent(y*ivCols+x);
        if(comp != null)
          comp.setBounds(bx, by, ivWidths[x], ivHeights[y]);

        // A gap follows every column, so each cell starts after the previous widths plus gaps.
        bx += ivWidths[x] + ivHGap;
      }
  		
      by += ivHeights[y] + ivVGap;
    }
  }

  /**
   * The minimum size is the same as the preferred size.
   */
  public Dimension minimumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }
  
  public Dimension preferredLayoutSize(Container parent)
  {
    // This uses the container's current size too, so a filled last column or row shows up in the
    // preferred size.
    determineDims(parent);
  	
    int height = 0;
    for(int y=0; y<ivRows; y++)
    {
      if(y != 0)
        height += ivVGap;
      height += ivHeights[y];
    }
  	
    int width = 0;
    for(int x=0; x<ivCols; x++)
    {
      if(x != 0)
        width += ivHGap;
      width += ivWidths[x];
    }
  
    // Example: widths 50, 60, 40 with hgap 5 give 50+5+60+5+40 = 160.
    return new Dimension(width, height);
  }
  
  public void removeLayoutComponent(Component comp)
  {
  }
  
  private void determineDims(Container cont)
  {
    // Offsets are reset, since centring only sets them when there is spare room.
    ivXOff = 0;
    ivYOff = 0;
  	
    for(int i=0;i<ivHeights.length;i++)
      ivHeights[i] = 0;
		
    for(int i=0;i<ivWidths.length;i++)
      ivWidths[i] = 0;
		
    for(int y=0; y<ivRows; y++)
      for(int x=0; x<ivCols; x++)
      {
        Component comp = cont.getComponent(y*ivCols+x);
        if(comp != null)
        {
          Dimension d = comp.getPreferredSize();
          if(d != null)
          {
            if (d.width > ivWidths[x]) ivWidths[x] = d.width;
            if (d.height > ivHeights[y]) ivHeights[y] = d.height;
          }
        }
      }
  	
    if (cont != null)
    {
      Dimension d = cont.getSize();
			
      // Filling takes priority over centring in each direction; the two are not combined.
      if(ivFillLastWidth)
      {
        int width = 0;
        for(int x=0; x<ivCols; x++)
        {
          if(x != 0)
            width += ivHGap;
          width += ivWidths[x];
        }
					
        // Leaves the width of all the other columns plus every gap, e.g. 160 - 40 = 120 for widths
        // 50, 60, 40 and gap 5.
        width -= ivWidths[ivWidths.length-1];
					
        int soll = d.width - width;
        // The last column gets whatever room is left, e.g. 300 - 120 = 180, but it can also shrink
        // below its preferred width, e.g. to 10 in a 130-wide container; nothing changes when no
        // room is left.
        if(soll > 0)
          ivWidths[ivWidths.length-1] = soll;
      }
      else if(ivCenterHorizontal)
      {
        int width = 0;
        for(int x=0; x<ivCols; x++)
        {
          if(x != 0)
            width += ivHGap;
          width += ivWidths[x];
        }
					
        // Spare width is split evenly, e.g. a 160-wide grid in 300 gets an x offset of 70.
        int soll = d.width - width;
        if(soll > 0)
          ivXOff = soll / 2;          
      }
      
      if(ivFillLastHeight)
      {
        int height = 0;
        for(int y=0; y<ivRows; y++)
        {
          if(y != 0)
            height += ivVGap;
          height += ivHeights[y];
        }
        
        // Same as for the columns: the height of all the other rows plus the gaps.
        height -= ivHeights[ivHeights.length-1];
        
        int soll = d.height - height;
        if(soll > 0)
          ivHeights[ivHeights.length-1] = soll;
      }
      else if(ivCenterVertical)
      {
        int height = 0;
        for(int y=0; y<ivRows; y++)
        {
          if(y != 0)
            height += ivVGap;
          height += ivHeights[y];
        }

        // Spare height is halved into the top offset, rounding down.
        int soll = d.height - height;
        if(soll > 0)
          ivYOff = soll / 2;          
      }
    }
  }
}
