/*
 * Shows a grid with one row per entry and one column per choice, where each row holds a single
 * bullet like a radio button, and uses it to let the user enter stress levels for mice.
 * getStressLevelsForMice picks the mice, getBelastungen builds rows from mouse IDs and columns
 * from the localized Stress labels, and a modal KnubbelSelectorDialog shows the grid. The chosen
 * columns are then mapped back to stress values. Selected cells live in ivSelPoints as
 * SortablePoint(x = column, y = row). The constructor gives every row without a point a column 0
 * point, handleClick swaps a row's point, and paint draws a bullet wherever a point exists.
 */
package mausoleum.inspector.actions.line;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

import mausoleum.gui.MGButton;
import mausoleum.gui.SimpleLayoutManager;
import mausoleum.helper.FontManager;
import mausoleum.helper.ImageProvider;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.tierschutz.Stress;
import mausoleum.mouse.tierschutz.TierSchutz;
import mausoleum.ui.UIDef;
import mausoleum.util.SortablePoint;

// Diese Komponente stellt mehrere RadioButtons zur Schau (spaltenweise)
public class KnubbelSelector extends JComponent
{
  private static final long serialVersionUID = 118561561L;
  
  
  /**
   * Height of every grid row, including the header row; calcDataPoint uses it to turn a click's y
   * into a row index.
   */
  private static final int ROW_HEIGHT    = UIDef.getScaled(20);
  private static final int MAX_HEIGHT    = UIDef.getScaled(800);
  private static final int MAX_WIDTH     = UIDef.getScaled(900);
  private static final Image BULLET      = ImageProvider.getBulletIcon(Color.green).getImage();
  private static final Image GRAY_BULLET = ImageProvider.getBulletIcon(Color.gray).getImage();
  /**
   * Both bullets are centred using the green bullet's size.
   */
  private static final int IC_WIDTH      = BULLET.getWidth(null);
  private static final int IC_HEIGHT     = BULLET.getHeight(null);

  /**
   * The localized title with a space on each side; it sits in the top-left header cell and sets
   * the minimum width of both header widths.
   */
  private final String ivTitel;
  private final Vector ivRowNames;
  private final Vector ivColNames;
  private final Dimension ivPrefSize = new Dimension();
  /**
   * The caller's vector is kept by reference, so clicks change the same Vector the caller passed
   * in.
   */
  private final Vector ivSelPoints;
  

  /**
   * Width of the left name column; ivColheaderWidth is one shared width used for every choice
   * column.
   */
  private int ivRowheaderWidth;
  private int ivColheaderWidth;


  /**
   * Liest die Belastungen von Benutzerhand aus.
   * 
   */
  public static HashMap getStressLevelsForMice( final Vector mice,
                                                final int exitModus,
                                                final boolean alsoDefineds,
                                                final boolean alsoWantNotDefined,
                                                final boolean useAllMice,
                                                HashMap target,
                                                final boolean forLife ) {
    // A supplied target map is reused but always emptied first, so it never carries entries from
    // an earlier call.
    final HashMap stressByMouse = target != null ? target : new HashMap();
    stressByMouse.clear();
    
    if ( TierSchutz.belastungNeeded() ) {
      if ( exitModus == -1 || TierSchutz.isInputPflichtigerTodesModus( exitModus )) {
        // With useAllMice every given mouse gets a row; otherwise only those TierSchutz reports as
        // needing stress input. Row i of the result array belongs to element i of this vector.
        final Vector belastungsMaeuse = useAllMice ? mice : TierSchutz.getMiceWithStressInputNeeded( mice, null );
        if ( belastungsMaeuse != null && !belastungsMaeuse.isEmpty() ) {
          // forLife selects the life level, so getBelastungen is asked for death levels (imTod)
          // exactly when forLife is false.
          final int stresslevels[] = getBelastungen( belastungsMaeuse, !forLife );
          if ( stresslevels != null ) {
            for ( int row = 0; row < stresslevels.length; row++ ) {
              // A result of 0 means undefined and is reported only when alsoWantNotDefined is set.
              // Example: stored level 2 and no stress column chosen gives 0, and that mouse is
              // skipped unless alsoWantNotDefined is true.
              if ( stresslevels[row] != 0 || alsoWantNotDefined ) {
                final Mouse mouse = (Mouse) belastungsMaeuse.elementAt( row );
                
                int prevLevel = forLife ? mouse.getMouseLifeStressLevel() : mouse.getMouseDeathStressLevel();
                // Only levels that differ from the stored one go into the map, so an unchanged
                // grid gives an empty map.
                if ( prevLevel != stresslevels[row] )
                  stressByMouse.put( mouse, new Integer( stresslevels[row] ));
              }
            }
            
            // A null result from getBelastungen means the dialog was not confirmed, and the method
            // returns null; callers can tell a cancel apart from "nothing changed".
            return stressByMouse;
          }	// if (stresslevels != null)
          else
            return null;
        }	// if (belastungsMaeuse != null && !belastungsMaeuse.isEmpty())
      }	// if (exitModus == -1 || TierSchutz.isInputPflichtigerTodesModus(exitModus))
    }	// if (TierSchutz.belastungNeeded())
         
    // Reached when no stress input is needed or no mouse qualifies; the map is then empty, not
    // null.
    return stressByMouse;
  }	// getStressLevelsForMice(...)

  
  // ------------------------------------------------------------------
  private static int[] getBelastungen( final Vector mice, final boolean imTod )
  {
    // rowNames and selPoints are filled in mouse order, so grid row y is mouse y of the vector.
    final Vector rowNames = new Vector( mice.size() );
    final Vector selPoints = new Vector( mice.size() );
    Iterator iterator = mice.iterator();
    
    while ( iterator.hasNext() ) {
      final Mouse mouse = (Mouse) iterator.next();
      rowNames.add( mouse.getIDStringForReports( false ));
      final int stressLevel = imTod ? mouse.getMouseDeathStressLevel() : mouse.getMouseLifeStressLevel();
      // A level not found in STRESS_INTS adds no point, and the constructor then falls back to
      // column 0.
      final int x = ArrayHelper.findIndexInArray( stressLevel, Stress.STRESS_INTS );
      // The row index is the position of the name just added, so point y matches the mouse's
      // position in the list.
      if ( x >= 0 )
        selPoints.add( new SortablePoint( x, rowNames.size() - 1 ));
    }	// while (iterator.hasNext())

    // Column i is labelled with STRESS_BABELS[i] and stands for value STRESS_INTS[i]; the two
    // arrays are read by the same index.
    final Vector colNames = new Vector( Stress.STRESS_BABELS.length );
    for ( int i = 0; i < Stress.STRESS_BABELS.length; i++ )
      colNames.add( Babel.get( Stress.STRESS_BABELS[i] ));

    final KnubbelSelector sls = new KnubbelSelector( "STRESS_LEVEL", colNames, rowNames, selPoints );
    final KnubbelSelectorDialog sld = new KnubbelSelectorDialog( sls, "ENTER_STRESS_LEVELS" );
    
    
    // ivWarOK is read as soon as the dialog constructor returns, so a Yes/No answer is only there
    // if the modal dialog has closed by then.
    if ( sld.ivWarOK ) {
      final int res[] = new int[mice.size()];
      for ( int i = 0; i < res.length; i++ ) {
        // Example: if row 3's point is in column 2, res[3] becomes STRESS_INTS[2]; a row with no
        // point would get 0.
        final int col = sls.getSelectedCol( i, -1 );
        res[i] = col == -1 ? 0 : Stress.STRESS_INTS[col];	// 0=undefined
      }	// for (int i=0;i<res.length;i++)
      
      return res;
    }
    
    return null;
  }	// getBelastungen(Vector)

  public KnubbelSelector( String titelBabel, Vector colnames, Vector rowNames,
                          Vector selPoints )
  {
    // The font is set before the metrics are taken, so the measured widths match what paint draws
    // with the same font.
    setFont( FontManager.getTableFont( true, true, 1.0 ));
    final FontMetrics fm    = getFontMetrics( getFont() );

    ivTitel = new StringBuffer(" ").append( Babel.get(titelBabel)).append(" ").toString();
    ivRowNames = rowNames;
    ivSelPoints = selPoints;
    ivColNames = colnames;

    // getMaxWidth starts from the title width, so both header widths are at least as wide as the
    // title cell.
    ivColheaderWidth = getMaxWidth( ivColNames, fm );
    ivRowheaderWidth = getMaxWidth( ivRowNames, fm );
    // Example: 3 rows give a height of 4*ROW_HEIGHT + 2*RAND, where the extra row is the header.
    // The width is the row header plus one shared width per column plus a margin on each side.
    ivPrefSize.width = ivRowheaderWidth + ivColNames.size()*ivColheaderWidth + 2*UIDef.RAND;
    ivPrefSize.height = (ivRowNames.size()+1)*ROW_HEIGHT + 2*UIDef.RAND;

    SortablePoint sp = new SortablePoint();
    // Every row needs a point for getSelectedCol to find. A point counts only if its column lies
    // inside the grid.
    for ( int y = 0; y<ivRowNames.size(); y++ ) {
      boolean found = false;
      for ( int x = 0; x < ivColNames.size() && !found; x++ ) {
        sp.x = x;
        sp.y = y;
        if ( ivSelPoints.contains( sp ) )
          found = true;
      }
      if ( !found ) {
        // ohne Auswahl die erste Spalte waehlen
        addSelection( new SortablePoint( 0, y ) );
      }
    }

    // Press and drag both go to handleClick, so dragging down a column selects that column in
    // every row crossed.
    addMouseListener( new MouseAdapter() {
      @Override
      public void mousePressed( MouseEvent e ) { handleClick( e.getPoint() );  }
    }
    );

    addMouseMotionListener( new MouseMotionAdapter() {
      @Override
      public void mouseDragged( MouseEvent e ) { handleClick( e.getPoint() );  }
    }
    );
  }

  private int getMaxWidth(final Vector v,final FontMetrics fm)
  {
    // Each name is padded by one space width on each side, matching the " name " strings that
    // paint draws.
    int sw = fm.stringWidth(" ");
    int res = fm.stringWidth(ivTitel);
    for (int i=0;i<v.size();i++) {
      String s = (String)v.elementAt(i);
      // Empty names are measured as the STANDARD text because paint draws them that way.
      if (s.length() == 0)
        s = Babel.get("STANDARD");
      final int w = fm.stringWidth(s)+2*sw;
      if (w > res)
        res = w;
    }
    return res;
  }

  @Override
  public Dimension getPreferredSize() { return ivPrefSize; }

  @Override
  public void paint(final Graphics g)
  {
    // The whole visible area is cleared, but the grid itself is laid out from the preferred size,
    // so any extra space stays blank white.
    Dimension d = getSize();
    FontMetrics fm = getFontMetrics(getFont());
    final int ascent = fm.getAscent()+2;

    g.setColor (Color.white);
    g.fillRect (0, 0, d.width, d.height);

    int x = UIDef.RAND;
    int y = UIDef.RAND;

    final int innerWidth = ivPrefSize.width  - 2*UIDef.RAND;
    final int innerHeight= ivPrefSize.height - 2*UIDef.RAND;
    int col, row;

    // Odd-numbered data rows get a background. The extra ROW_HEIGHT skips the header, so row 1
    // starts at y = RAND + 2*ROW_HEIGHT.
    if ( ivRowNames.size() > 1 ) {
      // jede zweite Zeile malen
      for ( row = 1; row < ivRowNames.size(); row += 2 ) {
        g.setColor( UIDef.GERADE_ROW_COL );
        g.fillRect( x, y+ROW_HEIGHT+row*ROW_HEIGHT, innerWidth, ROW_HEIGHT );
      }
    }

    final SortablePoint pp = new SortablePoint();
    g.setColor( Color.black );
    // The top border starts right of the row header, and the left border (drawn below) starts one
    // row lower, leaving the title cell open at the top left.
    g.drawLine( x+ivRowheaderWidth, y, x+innerWidth, y );
    g.drawString( ivTitel, x, y+ascent );
    // Pass row = -1 draws the header (vertical lines and column labels); passes 0..n-1 draw a name
    // and its bullets. Each pass ends by moving y down one row and drawing the line under it.
    for ( row = -1; row < ivRowNames.size(); row++ )
    {
      x = UIDef.RAND;
      if ( row == -1 ) {
        g.drawLine( x, y+ROW_HEIGHT, x, y+innerHeight );
        x += ivRowheaderWidth;
        for (col=0;col<ivColNames.size();col++) {
          g.drawLine(x,y,x,y+innerHeight);
          x += ivColheaderWidth;
        }
        g.drawLine( x, y, x, y+innerHeight );
        x = UIDef.RAND;
        x += ivRowheaderWidth;
      }
      else {
        String s = (String)ivRowNames.elementAt(row);
        if (s.length() == 0)
          s = Babel.get("STANDARD");
        s = new StringBuffer(" ").append( s).append(" ").toString();
        g.drawString(s,x,y+ascent);
      }
      x = UIDef.RAND;
      x += ivRowheaderWidth;
      for (col=0;col<ivColNames.size();col++)
      {
        if ( row == -1 ) {
          String s = (String) ivColNames.elementAt( col );
          if (s.length() == 0)
            s = Babel.get("STANDARD");
          s = new StringBuffer(" ").append( s).append(" ").toString();
          // Labels are centred in the shared column width; wider labels cannot occur because that
          // width was taken from the widest label.
          final int xoff = (ivColheaderWidth - fm.stringWidth(s))/2;
          g.drawString(s,x+xoff,y+ascent);
        }
        else {
          pp.x = col;
          pp.y = row;
          if ( ivSelPoints.contains( pp ) ) {
            final int xoff = (ivColheaderWidth - IC_WIDTH)/2;
            final int yoff = (ROW_HEIGHT - IC_HEIGHT)/2;
            // Column 0 gets the gray bullet and every other column the green one.
            g.drawImage( col == 0 ? GRAY_BULLET : BULLET, x + xoff, y + yoff, null );
          }
        }
        x += ivColheaderWidth;
      }	// for (col=0;col<ivColNames.size();col++)
      y += ROW_HEIGHT;
      x = UIDef.RAND;
      g.drawLine( x, y, x+innerWidth, y );
    }
  }	// paint(Graphics)

  final void handleClick( Point p )
  {
    // Clicks outside the data cells give null. Clicking the cell that is already chosen changes
    // nothing and skips the repaint.
    SortablePoint neuPoint = calcDataPoint(p);
    if (neuPoint == null || ivSelPoints.contains(neuPoint))
      return;

    final SortablePoint tp = new SortablePoint();
    tp.y = neuPoint.y;
    // Every point in the clicked row is removed before the new one is added, so each row keeps at
    // most one selection.
    for ( tp.x = 0; tp.x < ivColNames.size(); tp.x++ )
      ivSelPoints.removeElement(tp);

    addSelection(neuPoint);
    repaint();
  }	// handleClick(Point)

  private void addSelection(final SortablePoint sp)	{ ivSelPoints.add(sp); }

  /**
   *  Returns the column number for a selected row (radiobutton), defVal if
   *  none is selected.
   */
  public int getSelectedCol(final int row, final int defVal)
  {
    // Returns the column of the first point in the row; handleClick keeps at most one point per
    // row.
    for ( final Iterator iterator = ivSelPoints.iterator(); iterator.hasNext(); ) {
      final SortablePoint sp = (SortablePoint) iterator.next();
      if ( sp.y == row )
        return sp.x;
    }
    return defVal;
  }	// getSelectedCol(int, int)

  private SortablePoint calcDataPoint( Point p )
  {
    // Strict comparisons exclude the border pixel itself. Example: p.x = RAND + ivRowheaderWidth +
    // 2.5*ivColheaderWidth gives column 2.
    if ( p.x > UIDef.RAND + ivRowheaderWidth && p.y > UIDef.RAND + ROW_HEIGHT )
    {
      final int x = (p.x -UIDef.RAND - ivRowheaderWidth)/ivColheaderWidth;
      final int y = ( p.y -UIDef.RAND - ROW_HEIGHT )/ROW_HEIGHT;
      // Clicks right of or below the grid give indexes past the last column or row and are
      // rejected here.
      if ( x >= 0 && x < ivColNames.size() && y >= 0 && y < ivRowNames.size() )
        return new SortablePoint(x,y);
    }
    return null;
  }	// calcDataPoint(Point)

  public static class KnubbelSelectorDialog extends JDialog {
    private static final long serialVersionUID = 12323421L;
    final MGButton ivOkButton = MGButton.getRequesterButton(Babel.get("YES"));
    final MGButton ivNoButton = MGButton.getRequesterButton(Babel.get("NO" ));
    final JScrollPane ivScrollpane;
    
    /**
     * Only the two buttons set this flag, so closing the dialog any other way leaves it false.
     */
    public boolean ivWarOK = false;
    
    public KnubbelSelectorDialog( final KnubbelSelector sls, final String dialogTitleBabel )
    {
      setModal( true );
      setTitle( Babel.get( dialogTitleBabel ));
      setIconImage( MausoleumImageStore.getLogo() );
      
      // The scroll pane fills everything above a button strip of height BUT_HEIGHT. OK takes the
      // left half and No the rest; for a width of 301 they get 150 and 151 pixels.
      getContentPane().setLayout( new SimpleLayoutManager() {
  	public void layoutContainer( final Container parent )
  	{
  	  final Dimension d = parent.getSize();
  	  final int oh = d.height - UIDef.BUT_HEIGHT;
  	  ivScrollpane.setBounds( 0, 0, d.width, oh );
  	  final int lbw = d.width/2;
  	  final int rbw = d.width - lbw;
  	  ivOkButton.setBounds( 0, oh, lbw, UIDef.BUT_HEIGHT );
  	  ivNoButton.setBounds( lbw, oh, rbw, UIDef.BUT_HEIGHT );
  	}
       }
      );
      
      ivOkButton.addActionListener( new ActionListener(){
  	public void actionPerformed( final ActionEvent e )
  	{
  	  ivWarOK = true;
  	  setVisible(false);
  	}
      });
      getContentPane().add( ivOkButton );
      
      ivNoButton.addActionListener( new ActionListener(){
  	public void actionPerformed( final ActionEvent e )
  	{
  	  ivWarOK = false;
  	  setVisible( false );
  	}
      }
      );
      getContentPane().add( ivNoButton );
      
      // layoutContainer reads ivScrollpane, so the pane is created and added before the dialog is
      // sized and brought up below.
      ivScrollpane = new JScrollPane(sls);
      getContentPane().add(ivScrollpane);
      // The dialog is capped at MAX_WIDTH by MAX_HEIGHT; larger grids scroll inside the pane.
      int breite=ivScrollpane.getPreferredSize().width;
      breite = breite>MAX_WIDTH?MAX_WIDTH  :breite;
      
      int hoehe = ivScrollpane.getPreferredSize().height+UIDef.BUT_HEIGHT;
      hoehe = hoehe>MAX_HEIGHT?MAX_HEIGHT  :hoehe;
      WindowUtils.bringUpCenteredDialog( this, breite, hoehe, true );
    }	// KnubbelSelectorDialog(KnubbelSelector, String)
    
  }	// class KnubbelSelectorDialog extends JDialog
  
}	// class KnubbelSelector extends JComponent
