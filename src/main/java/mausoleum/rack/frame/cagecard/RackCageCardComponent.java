/*
 * Draws a rack's cage positions for one side as a grid of label-printer card images and lets the
 * user select cages and act on them. adapt reads the rack into a position-to-cage map and sizes
 * the component through setZoom. paint then walks the grid, drawing only the cells in the visible
 * viewport, and caches each cell's rendered label page. The selection set and the pressed-cage ID
 * are shared with CageCardMouseHandler, and the popup menu items act on getSelectedCages.
 */
package mausoleum.rack.frame.cagecard;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mausoleum.cage.BlockingCage;
import mausoleum.cage.Cage;
import mausoleum.factsheets.FactSheetFrame;
import mausoleum.helper.WindowUtils;
import mausoleum.main.MausoleumClient;
import mausoleum.printing.labelprinters.LabelPrinter;
import mausoleum.rack.Rack;
import mausoleum.rack.frame.RackFrame;
import mausoleum.requester.LabelPrintRequester;
import mausoleum.requester.preferences.Preferences;
import mausoleum.tables.TableFrameMouse;
import mausoleum.ui.UIDef;

public class RackCageCardComponent
  extends JComponent
{
  private static final long serialVersionUID = 1234234L;
  
  private static final Color EMPTY_COLOR       = new Color( 230, 230, 230 );
  private static final Color BLOCK_COLOR       = new Color( 130, 130, 130 );
  
  /**
   * Shown rack; null until a rack is given, and set back to null by dispose.
   */
  private       Rack          ivRack = null;
  private final static int    INTER_CARD = 0;
  private       int           ivColumns = 0;
  private       int           ivRows    = 0;
  private       int           ivSide    = 0;
  /**
   * Scale applied to full-size label images; 0.5 draws each card at half its printed size.
   */
  public        double        ivFaktor  = 0.5;

  private       Dimension     ivPreferredSize = UIDef.MINI_DIM;
  /**
   * Size of one card at the current zoom; null means nothing can be drawn or hit-tested.
   */
  Dimension ivImageDimension = null;

  private String ivPrinterName = LabelPrintRequester.getLastUsedLabelPrinter();
  
  private final HashMap ivImages = new HashMap( 100 );
  
  /**
   * Cages keyed by Point(column, row); positions with no cage have no entry.
   */
  private final HashMap ivCages = new HashMap ( 100 );

  /**
   * Per-position cache of label pages built in paint, so labels are not laid out again on every
   * repaint.
   */
  private final HashMap ivPages = new HashMap ( 100 );
  
  
  /**
   * Identifier strings of the selected cages, changed by the mouse handler.
   */
  final HashSet ivSelectedCageIDs = new HashSet();
  final JPopupMenu ivPopupMenu = new JPopupMenu();
  
  /**
   * Set on a left press and cleared on release by the mouse handler.
   */
  String ivLastMousePressedCageID = null;


  public RackCageCardComponent( Rack rack )
  {
    super();
    // Uses the initial side 0 and the last used label printer.
    adapt( rack, ivPrinterName, ivSide );

    final CageCardMouseHandler mh = new CageCardMouseHandler( this );
    addMouseListener( mh );

    { JMenuItem mi = new JMenuItem( Babel.get("PRINTLABEL") );
      mi.addActionListener (
        new ActionListener()
        { public void actionPerformed( ActionEvent action )
          { Vector preview = getSelectedCages();
            // Each menu item acts on the current selection and does nothing when the selection is
            // empty.
            if ( (preview != null) && (!preview.isEmpty()) )
            { LabelPrinter.previewIt( preview, getPrinterName() );
            }
          }
        }
      );
      ivPopupMenu.add(mi);
    }
    { 
      JMenuItem mi = new JMenuItem( Babel.get("FS_SHOW") );
        
      mi.addActionListener (
        new ActionListener()
        { public void actionPerformed( ActionEvent action )
          { Vector selectedCages = getSelectedCages();
              if ( (selectedCages != null) && (!selectedCages.isEmpty()) )
              {
                FactSheetFrame.showTab( selectedCages, Babel.get("FS_HEADER") );
              }
          }
        }
      );
      ivPopupMenu.add(mi);
    }
    { JMenuItem mi = new JMenuItem( Babel.get("SHOWPOS") );
      mi.addActionListener (
        new ActionListener()
        { public void actionPerformed( ActionEvent action )
          { Vector cages = getSelectedCages();
            if ( (cages != null) && (!cages.isEmpty()) )
            { RackFrame.showCagePosition( cages );
            }
          }
        }
      );
      ivPopupMenu.add(mi);
    }
    { JMenuItem mi = new JMenuItem( Babel.get("CAGESNAPSHOT") );
      mi.addActionListener (
        new ActionListener()
        { public void actionPerformed( ActionEvent action )
          { Vector cages = getSelectedCages();
            if ( (cages != null) && (!cages.isEmpty()) )
            { TableFrameMouse.showCageContents( cages, false );
            }
          }
        }
      );
      ivPopupMenu.add(mi);
    }
    { JMenuItem mi = new JMenuItem( Babel.get("SHOWALLMICE") );
      mi.addActionListener (
        new ActionListener()
        { public void actionPerformed( ActionEvent action )
          { Vector cages = getSelectedCages();
            if ( (cages != null) && (!cages.isEmpty()) )
            { TableFrameMouse.showCageContents( cages, true );
            }
          }
        }
      );
      ivPopupMenu.add(mi);
    }
  }


  
  public void dispose()
  {
    // Drops the rack reference and empties every map and the selection.
    ivRack          = null;
    ivPreferredSize = null;
    ivImageDimension = null;
    
    ivImages.clear();
    ivCages.clear();
    ivPages.clear();
    ivSelectedCageIDs.clear();
  }
  
  

  public Cage getCageAt( MouseEvent e )
  {
    if ( ivImageDimension == null ) return null;
    // Converts the pixel position into grid indices by removing the border and dividing by the
    // card size; with a card width of 100, a point RAND+250 pixels from the left falls in column
    // 2.
    int x = (e.getPoint().x-UIDef.RAND) / (ivImageDimension.width+INTER_CARD);
    int y = (e.getPoint().y-UIDef.RAND) / (ivImageDimension.height+INTER_CARD);
    return getCageAt( x,y );
  } 


  public Cage getCageAt( int x, int y )
  {
      Cage o = ( Cage ) ivCages.get( new Point( x, y ) );
      // Blocked positions and cages that are not alive and visible count as no cage, so they
      // cannot be selected or opened.
      if (  ( o != null ) && o.isAliveAndVisible() &&  !( o instanceof BlockingCage ) )
        return o;
      return null;
  }
  
  
  
  public Vector getSelectedCages()
  {
    // Collects the selected cages from the current map in the map's iteration order, not grid
    // order; IDs with no cage in the map are skipped.
    Vector res = new Vector();
    Iterator iterator = ivCages.values().iterator();
    while( iterator.hasNext() )
    { Cage c = ( Cage ) iterator.next();
      if ( ivSelectedCageIDs.contains( c.getIdentifierString() ) )
      { res.add( c );
      }
    }
    return res;
  }

  
  
  public void setRack( Rack rack )
  {
    int side = ivSide;
    // A rack with only one side is always shown from the front, whatever side was chosen.
    if ( rack.getInt( "RCK_SIDES", 0 ) == 1 ) side = 0;
    
    adapt( rack, ivPrinterName, side );
    // Cages from the previous rack or side must not stay selected.
    ivSelectedCageIDs.clear();
    validate();
    repaint();
  }

  public void setPrinter( String printerName )
  {
    // The selection is kept, because the cages do not change with the printer.
    adapt( ivRack, printerName, ivSide );
    validate();
    repaint();
  }
  
  

  public void setSide( int side )
  {
    adapt( ivRack, ivPrinterName, side );
    ivSelectedCageIDs.clear();
    validate();
    repaint();
  }
  
  public String getZoomString()
  {
    for (int i = 0; i < Preferences.ZOOM_FACTORS.length; i++)
    {
      // Only an exact match with a preset factor has a label; any other factor gives "".
      if ( ivFaktor == Preferences.ZOOM_FACTORS[ i ] )
      {
        return Preferences.ZOOM_STRINGS[ i ];
      }
    }  
    return "";
  }



  public Dimension getRackDimension()
  {
    // Gives columns by rows, or null while either count is zero.
    if (  ( ivRows == 0 ) || ( ivColumns == 0 ) ) return null;
    return new Dimension( ivColumns, ivRows );
  }
    
  public String getPrinterName()
  {
    if ( ivPrinterName != null )
    { return ivPrinterName.trim();
    }
    return null;
  }
  

  public Dimension getSingleCardDimension()
  {
    if ( ivPrinterName != null )
    { return LabelPrinter.getImageDimensions( ivPrinterName, INTER_CARD, 1d );
    }
    return null;
  }


  public HashMap getCagesByRaster()
  {
    // Returns the internal map itself, so callers see later changes to it.
    return ivCages;
  }
  
  
  
  public String getSideInfo()
  {
    // Any side value other than 0 is reported as the back.
    if ( ivSide == 0 )
    { return Babel.get("FRONT");
    } else
    { return Babel.get( "Back" );
    }
  }


  public String getRackInfo()
  {
    if ( ivRack != null )
    { return ivRack.getName();
    }
    return "";
  }
  



  private void adapt( Rack rack, String printerName, int side )
  {
    // The wait cursor is reset after the catch block, so it is restored even when reading the rack
    // fails.
    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR  ) );
    try
    { ivImageDimension = null;
      ivPrinterName = printerName.trim();
      ivSide = side;
      ivRack = rack;
      ivColumns = 0;
      ivRows    = 0;
      ivImages.clear();
      ivCages.clear();

      if ( ivRack != null )
      { ivColumns = ivRack.getInt( "RCK_COLUMNS", 0 );
        ivRows    = ivRack.getInt( "RCK_ROWS", 0 );

        Cage cage;
        for ( int y = 0; y < ivRows; y++ )
        { for ( int x = 0; x < ivColumns; x++ )
          { cage = null;
            if ( ivRack.istPosBelegt( ivSide, y, x, true ) )
            {
              // occupied position: shown as blocked unless a caretaker can see the shared cage
              cage = BlockingCage.BLOCKER;
              if ( MausoleumClient.isServiceCaretaker() )
              { 
                Cage sharedCage = ivRack.getCageAlsoFromSharedRack( side, y, x );
                if ( sharedCage != null )
                  cage = sharedCage;
              }
            }
            else
            { cage = ivRack.getCage( side, y, x );
            }
            if ( cage != null )
            { Point p = new Point( x, y );
              ivCages.put( p, cage );
              // Cached pages belong to the old layout, so adding any cage discards them and paint
              // rebuilds them.
              ivPages.clear();
            }
          }
        }
       // Recomputes the card size and the component size for the new grid and printer.
       setZoom( ivFaktor );
      }

    } catch( Exception e )
    { System.out.println( "Problem while adapting in CageCardComponent " + e );
    }
    setCursor( Cursor.getDefaultCursor() );
  }
  


  public void setZoom( double faktor )
  { ivFaktor = faktor;
    ivImageDimension = LabelPrinter.getImageDimensions( ivPrinterName, 
                                                        INTER_CARD, 
                                                        ivFaktor );
    if ( ivImageDimension != null )
    { int fieldWidth = ivColumns * ivImageDimension.width + ( ivColumns -1 ) * INTER_CARD;
      int fieldHeight= ivRows    * ivImageDimension.height + ( ivRows -1 ) * INTER_CARD;

      ivPreferredSize = new Dimension( 2*UIDef.RAND + fieldWidth, 
                                          2*UIDef.RAND + fieldHeight );
      setPreferredSize( ivPreferredSize );
      // Sets the actual size as well as the preferred size so the enclosing scroll pane picks up
      // the new extent at once.
      setSize( ivPreferredSize );
    }
    validate();
    repaint();
  }

  
  public void paint( Graphics g )
  {
    Rectangle viewRect = WindowUtils.getJScrollPane( this ).getViewport().getViewRect();
    Graphics2D g2d = (Graphics2D)g;
    Dimension d = getSize();
    g.setColor( Color.white );
    // When the component is larger than the viewport, only the visible area is cleared.
    if ( (viewRect.width < d.width) || (viewRect.height < d.height) )
    { g.fillRect( viewRect.x, viewRect.y, viewRect.width, viewRect.height );
    } else
    { g.fillRect( 0, 0, d.width, d.height );
    }

    
    if (ivImageDimension != null)
    {
      LabelPrinter lp = LabelPrinter.get( ivPrinterName, true );
      Vector cages = new Vector();
        
      Cage cage;
      Point p = new Point();
      Object pageObject;

      Rectangle cageRect = 
        new Rectangle( 0, 
                        0, 
                        ivImageDimension.width, 
                        ivImageDimension.height 
                      );
      cageRect.y = UIDef.RAND;
      p.y = 0;
      while ( p.y < ivRows )
      {
        cageRect.x = UIDef.RAND;
        p.x = 0;
        while ( p.x < ivColumns )
        {
          // Cells outside the visible area are skipped but still advance the position, keeping the
          // pixel and grid coordinates in step.
          if ( cageRect.intersects( viewRect ) )
          {
            cage = ( Cage ) ivCages.get( p );
            if ( cage == null )
            {
              g.setColor( EMPTY_COLOR );
              g.fillRect( cageRect.x, cageRect.y, cageRect.width, cageRect.height );
            }
            else
            {
              if ( cage instanceof BlockingCage )
              {
                g.setColor( BLOCK_COLOR );
                g.fillRect( cageRect.x, cageRect.y, cageRect.width, cageRect.height );
              }
              else
              {

                // The selection highlight is painted before the label so that the label is drawn
                // on top of it.
                if ( ivSelectedCageIDs.contains( cage.getIdentifierString() ) )
                {
                  g.setColor( UIDef.SELECTED_BACKGROUND );
                  g.fillRect( cageRect.x, cageRect.y, cageRect.width, cageRect.height );
                }

                pageObject = ivPages.get( p );

                if ( pageObject == null )
                {
                  // Lays out a one-cage label job and keeps only its first page as this cell's
                  // image.
                  cages.clear();
                  cages.add( cage );
                  lp.distributeCageLabels( cages );
                  pageObject = lp.getPage( 0 );
                  if ( pageObject != null )
                  {
                    // Stores a copy of the point because p is changed as the loop goes on.
                    ivPages.put( new Point( p ), pageObject );
                  }
                }


                if ( pageObject != null )
                {
                  // Moves the origin to the cell and scales it so the printer draws its full-size
                  // label into the cell; both are undone afterwards so the next cell starts from
                  // unshifted coordinates.
                  g2d.translate( cageRect.x, cageRect.y );

                  if ( ivFaktor != 1 )
                  {
                    g2d.scale( ivFaktor, ivFaktor );
                  }

                  if ( pageObject instanceof Cage )
                  {
                    Cage pageCage = ( Cage ) pageObject;
                    lp.simplePrint( pageCage, g );
                  }
                  else if ( pageObject instanceof Vector )
                  {
                    Vector page = ( Vector ) pageObject;
                    lp.simplePrint( page, g );
                  }

                  if ( ivFaktor != 1 )
                  {
                    // Reverses the scale, for example by 2 after 0.5, before the translation is
                    // undone.
                    g2d.scale( 1 / ivFaktor, 1 / ivFaktor );
                  }

                  g2d.translate( -cageRect.x, -cageRect.y );
                }
              }
            }
            // Every visible cell gets a black border, whether it is empty, blocked or filled.
            g.setColor( Color.black );
            g.drawRect( cageRect.x, cageRect.y, cageRect.width, cageRect.height );
          }
          cageRect.x += ivImageDimension.width + INTER_CARD;
          p.x++;
        }
        cageRect.y += ivImageDimension.height + INTER_CARD;
        p.y++;
      }
    }
  }
  
  
}
