/*
 * Displays a fact sheet as a list of positioned print elements on a white component, scaled so
 * that a 600-unit-wide logical sheet fills the width of the enclosing scroll pane. Elements are
 * drawn in sheet coordinates after a RAND translation and an ivFactor scale, and mouse points are
 * mapped back to those coordinates through getScaledPoint. Dragging, select all and text search
 * all fill the shared ivDraggedElements map and ivDraggedElementRects list. Painting highlights
 * that selection, and copying turns it into tab-separated clipboard text. Keyboard bindings and an
 * optional popup menu expose the same actions, and printing is passed to a delegate when one is
 * set.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import mausoleum.helper.ClipboardObject;
import mausoleum.helper.WindowUtils;
import mausoleum.requester.Requester;
import mausoleum.tables.MausoleumTable;
import mausoleum.ui.UIDef;

public class FactSheetComponentScreen extends JComponent implements java.awt.event.MouseListener,java.awt.event.MouseMotionListener
{
  private static final long serialVersionUID = 148564861L;

  /**
   * Logical sheet width in unscaled units; manageResize and getPreferredSize use the same 600 as a
   * literal.
   */
  public static final int BREITE = 600;
  /**
   * Margin in component pixels around the scaled sheet; the literal 20 used elsewhere is twice
   * this margin.
   */
  public static final int RAND = 10;

  /**
   * Translucent fill and solid outline for each selected element's rectangle, drawn over the
   * elements in paint.
   */
  private static final Color DRAG_FUELLUNG = new Color(255, 110, 110, 128);
  private static final Color DRAG_RAHMEN = new Color(255, 80, 80);
  /**
   * Thick stroke for the rubber-band rectangle; thin stroke for each selected element's outline.
   */
  private static final BasicStroke RECT_STROKE = new BasicStroke(3.0f);
  private static final BasicStroke DRAG_STROKE = new BasicStroke(0.8f);

  /**
   * Orders print elements top to bottom by ivY, then left to right by ivX, so search steps through
   * matches in reading order; any pair that isn't two print elements compares as equal.
   */
  private static final Comparator LOC_COMPARATOR = new Comparator()
  {
    public int compare(Object arg0, Object arg1)
    {
      if (arg0 instanceof PrintElementFactSheet &&
          arg1 instanceof PrintElementFactSheet)
      {
        PrintElementFactSheet pe0 = (PrintElementFactSheet)arg0;
        PrintElementFactSheet pe1 = (PrintElementFactSheet)arg1;

        if (pe0.ivY > pe1.ivY)
          return 1;
        if (pe0.ivY < pe1.ivY)
          return -1;

        if (pe0.ivX > pe1.ivX)
          return 1;
        if (pe0.ivX < pe1.ivX)
          return -1;
      }

      return 0;
    }
  };

  /**
   * Last search text, lower-cased and trimmed; it is static, so every instance shares it and find
   * next/previous works even on a screen that never ran its own search.
   */
  static String cvSearchText = null;

  /**
   * Elements that are painted, hit-tested, searched and selected.
   */
  public final Vector ivElements = new Vector();
  /**
   * Extra elements that are painted after ivElements but are never hit-tested, searched or
   * selected.
   */
  protected Vector ivSonderElements = new Vector();
  /**
   * Height of the sheet in unscaled units, set by setElements.
   */
  protected int ivMaxY = 0;
  /**
   * Scale from sheet units to pixels; NaN means not yet computed, and the next paint calls
   * manageResize.
   */
  protected double ivFactor = Double.NaN;
  public boolean ivShowLinks = true;
  /**
   * Fixed at construction; when false, no mouse listeners are added and neither the rubber band
   * nor the selection highlight is drawn.
   */
  private final boolean ivMitDragSelektion;

  /**
   * Drag anchor in sheet coordinates, set on a left-button press.
   */
  private Point ivStart = null;
  /**
   * Current rubber band in sheet coordinates, with non-negative width and height; null when no
   * drag is in progress.
   */
  public Rectangle ivRectangle = null;
  /**
   * Selected elements keyed by Point, in the same x/y coordinates that search compares with
   * ivX/ivY; copying arranges them into rows and columns by these keys.
   */
  public final HashMap ivDraggedElements = new HashMap();
  /**
   * Sheet-coordinate rectangles of the selected elements, in the order they were added, painted as
   * highlights.
   */
  public final Vector ivDraggedElementRects = new Vector();
  /**
   * Scratch list of elements containing the search text, rebuilt on each search.
   */
  private final Vector ivMatchingElements = new Vector();

  FactSheetPrintDelegate ivPrintDelegate = null;


  /**
   * The border switches between the active and passive styles with focus, showing which sheet
   * receives the key bindings.
   */
  public FactSheetComponentScreen(boolean pMitDragSelection)
  {
    setBackground(Color.white);
    ivMitDragSelektion = pMitDragSelection;
    if (ivMitDragSelektion)
    {
      addMouseListener(this);
      addMouseMotionListener(this);
    }

    setFocusable(true);
    setBorder(MausoleumTable.PASSIVE_BORDER);
    addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        setBorder(MausoleumTable.ACTIVE_BORDER);
      }

      public void focusLost(FocusEvent e)
      {
        setBorder(MausoleumTable.PASSIVE_BORDER);
      }
    });

    // The string is only the key linking the input map to the action map, so each binding needs a
    // distinct one. The keystroke and action fields are instance initializers, which run before
    // this constructor body, so they are already set here.
    makeAction(ivCopyKS, ivCopyAction, "control S");
    makeAction(ivSelAllKS, ivSelAllAction, "control A");
    makeAction(ivSelNoneKS, ivSelNoneAction, "control Q");
    makeAction(ivFindKS, ivFindAction, "control F");
    makeAction(ivFindNextKS, ivFindNextAction, "control N");
    makeAction(ivFindPreviousKS, ivFindPreviousAction, "control P");

    makeAction(ivPrintKS, ivPrintAction, "printit");
    makeAction(ivPreviewKS, ivPreviewAction, "previewit");
  }

  public void setPrintDelegate(FactSheetPrintDelegate pPrintDelegate)
  {
    ivPrintDelegate = pPrintDelegate;
  }

  /**
   * getInputMap() returns the WHEN_FOCUSED map, so the binding fires only while this component has
   * focus, which mousePressed requests.
   */
  public void makeAction(KeyStroke pKS, Action pAction, String pKeyStrokeAndKey)
  {
    getInputMap().put(pKS, pKeyStrokeAndKey);
    getActionMap().put(pKeyStrokeAndKey, pAction);
  }

  /**
   * Appends this sheet's items to a caller's popup, adding a leading separator only when the menu
   * already has items. Find next/previous appear only once a non-blank search text exists, copy
   * only when there is a selection, and print and preview only when a delegate is set.
   */
  public void addPopupItems(JPopupMenu pMenu)
  {
    if (pMenu.getComponentCount() != 0)
      pMenu.add(new JSeparator());
    makeItem(ivFindKS, ivFindAction, pMenu);
    if (cvSearchText != null && cvSearchText.trim().length() != 0)
    {
      makeItem(ivFindNextKS, ivFindNextAction, pMenu);
      makeItem(ivFindPreviousKS, ivFindPreviousAction, pMenu);
    }
    pMenu.add(new JSeparator());
    makeItem(ivSelAllKS, ivSelAllAction, pMenu);
    makeItem(ivSelNoneKS, ivSelNoneAction, pMenu);
    if (hasSelecteds())
      makeItem(ivCopyKS, ivCopyAction, pMenu);

    if (ivPrintDelegate != null)
    {
      pMenu.add(new JSeparator());
      makeItem(ivPrintKS, ivPrintAction, pMenu);
      makeItem(ivPreviewKS, ivPreviewAction, pMenu);
    }
  }

  /**
   * The accelerator shown beside the item is the same keystroke that makeAction binds in the
   * constructor.
   */
  public void makeItem(KeyStroke pKS, Action pAction, JPopupMenu pMenu)
  {
    JMenuItem item = new JMenuItem(pAction);
    item.setAccelerator(pKS);
    pMenu.add(item);
  }

  /**
   * Copies the given elements instead of keeping pElements, and resets ivFactor to NaN so the next
   * paint recomputes the scale.
   */
  public void setElements(Vector pElements, int pMaxY)
  {
    ivElements.clear();
    ivElements.addAll(pElements);
    ivMaxY = pMaxY;
    ivFactor = Double.NaN;
  }

  /**
   * Scales the 600-unit sheet to the viewport width minus both margins: a viewport 920 pixels wide
   * gives ivFactor = 900 / 600 = 1.5. Without a scroll pane the factor stays 1.
   */
  public void manageResize()
  {
    ivFactor = 1;
    JScrollPane jsp = WindowUtils.getJScrollPane(this);
    if (jsp != null)
    {
      Dimension d = jsp.getViewport().getExtentSize();
      final int innerWidth = d.width - 20;
      ivFactor = innerWidth / 600d;
    }
  }

  public void dispose()
  {
    ivElements.clear();
  }

  /**
   * Scaled sheet plus a RAND margin on each side; with ivFactor 1.5 and ivMaxY 900 this is 920 by
   * 1370. A NaN factor, before the first paint, counts as 1.
   */
  public Dimension getPreferredSize()
  {
    double f = ivFactor;
    if (Double.isNaN(ivFactor))
      f = 1;

    return new Dimension((int)(f * 600d) + 20, (int)(f * ivMaxY) + 20);
  }

  /**
   * Same as the preferred size, so layouts can't squeeze the sheet below its scaled size.
   */
  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public void paint(Graphics pG)
  {
    // Background and border are painted in pixel coordinates, before the transform.
    Dimension d = getSize();
    Color bg = getBackground();
    pG.setColor(bg != null ? bg : Color.white);
    pG.fillRect(0, 0, d.width, d.height);
    super.paintBorder(pG);

    // A NaN factor left by the constructor or by setElements must be replaced before the divisions
    // below use it.
    if (Double.isNaN(ivFactor))
      manageResize();
    // Converts the visible viewport strip into sheet units, widened by 2*RAND at both ends, so
    // only elements near the view are drawn. For example, view y 500, height 400 and factor 2 give
    // miny (490 / 2) - 20 = 225 and maxy (890 / 2) + 20 = 465. Without a scroll pane, the range 0
    // to ivMaxY is checked.
    int miny = 0;
    int maxy = ivMaxY;
    JScrollPane scrollPane = WindowUtils.getJScrollPane(this);
    if (scrollPane != null)
    {
      Rectangle rect = scrollPane.getViewport().getViewRect();
      if (rect != null)
      {
        int oben = rect.y;
        int unten = oben + rect.height;

        miny = (int) ((oben - FactSheetComponentScreen.RAND) / ivFactor) - 2 * RAND;
        if (miny < 0)
          miny = 0;
        maxy = (int) ((unten - FactSheetComponentScreen.RAND) / ivFactor) + 2 * RAND;
      }
    }

    // From here on drawing is in sheet units: a sheet point p lands at pixel RAND + p * ivFactor,
    // which getScaledPoint inverts.
    Graphics2D g2d = (Graphics2D)pG;
    g2d.translate(RAND, RAND);
    g2d.scale(ivFactor, ivFactor);

    // The rubber band is drawn under the elements; selection highlights go on top, after them.
    if (ivMitDragSelektion && ivRectangle != null)
    {
      pG.setColor(UIDef.SELECTED_BACKGROUND_TRANSP);
      pG.fillRect(ivRectangle.x, ivRectangle.y, ivRectangle.width, ivRectangle.height);
      pG.setColor(UIDef.SELECTED_BACKGROUND);
      g2d.setStroke(RECT_STROKE);
      g2d.drawRect(ivRectangle.x, ivRectangle.y, ivRectangle.width, ivRectangle.height);
    }

    printElements(ivElements, g2d, miny, maxy);
    printElements(ivSonderElements, g2d, miny, maxy);

    if (ivMitDragSelektion && ivDraggedElementRects != null && !ivDraggedElementRects.isEmpty())
    {
      Iterator iter = ivDraggedElementRects.iterator();
      while (iter.hasNext())
      {
        Rectangle r = (Rectangle)iter.next();
        pG.setColor(DRAG_FUELLUNG);
        pG.fillRect(r.x, r.y, r.width, r.height);
        pG.setColor(DRAG_RAHMEN);
        g2d.setStroke(DRAG_STROKE);
        g2d.drawRect(r.x, r.y, r.width, r.height);
      }
    }

    // Undoes the transform in reverse order, so later drawing on the same Graphics is back in
    // pixel coordinates.
    g2d.scale(1 / ivFactor, 1 / ivFactor);
    g2d.translate(-RAND, -RAND);
  }

  /**
   * Draws only the elements whose isWithin accepts the visible range, passing ivShowLinks to each.
   */
  private void printElements(Vector pElements, Graphics2D pG2D, int pMinY, int pMaxY)
  {
    Iterator iter = pElements.iterator();

    while (iter.hasNext())
    {
      PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
      if (element.isWithin(pMinY, pMaxY))
        element.print(pG2D, ivShowLinks);
    }
  }

  /**
   * Maps the pixel point to sheet units and returns the first non-null hit from ivElements in list
   * order; ivSonderElements are not hit-tested.
   */
  public Object getElementAt(Point pPoint, int pPrintElementTyp)
  {
    pPoint = getScaledPoint(pPoint);
    Iterator iter = ivElements.iterator();

    while (iter.hasNext())
    {
      PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
      Object found = element.getElementAtScaledPoint(pPoint, pPrintElementTyp);
      if (found != null)
        return found;
    }

    return null;
  }

  /**
   * Inverse of paint's transform: with factor 2, pixel (210, 110) becomes sheet point (100, 50).
   */
  protected Point getScaledPoint(Point pPoint)
  {
    return new Point((int)((pPoint.x - RAND) / ivFactor), (int)((pPoint.y - RAND) / ivFactor));
  }

  /**
   * Null or blank text is ignored and the previous search text is kept; otherwise the stored text
   * is lower-cased and trimmed before searching.
   */
  public void search(String pSearchText, boolean pNext)
  {
    if (pSearchText != null && pSearchText.trim().length() != 0)
    {
      cvSearchText = pSearchText.toLowerCase().trim();
      search(pNext);
    }
  }

  /**
   * Replaces the selection with a single match. That match is the next one after the bottom-right
   * selected key, or the previous one before the top-left key, wrapping around at either end. With
   * no matches the selection is just cleared, and in both cases the sheet repaints.
   */
  public void search(boolean pNext)
  {
    if (cvSearchText != null && cvSearchText.trim().length() != 0)
    {
      collectMatchingElements();

      if (!ivMatchingElements.isEmpty())
      {
        PrintElementFactSheet fpe = pNext ? findNextInMatchings(getLastDraggedElement())
                                     : findPreviousInMatchings(getFirstDraggedElement());
        ivStart = null;
        ivRectangle = null;
        ivDraggedElements.clear();
        ivDraggedElementRects.clear();

        // Each element is offered fpe and adds itself to the selection when addIfItsMe recognises
        // it.
        Iterator iter = ivElements.iterator();

        while (iter.hasNext())
        {
          PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
          element.addIfItsMe(fpe, ivDraggedElements, ivDraggedElementRects);
        }

        scrollToFirstDragged();
      }
      else
      {
        ivStart = null;
        ivRectangle = null;
        ivDraggedElements.clear();
        ivDraggedElementRects.clear();
      }
      repaint();
    }
  }

  /**
   * Passes null as the rectangle, where the drag handlers pass the rubber band, for the
   * whole-sheet selection.
   */
  public void selectAll()
  {
    ivDraggedElements.clear();
    ivDraggedElementRects.clear();
    Iterator iter = ivElements.iterator();

    while (iter.hasNext())
    {
      PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
      element.addIntersecting(null, ivDraggedElements, ivDraggedElementRects);
    }

    ivRectangle = null;
    repaint();
  }

  /**
   * Clears both selection structures together, since paint reads the rectangles and copying reads
   * the map.
   */
  public void selectNone()
  {
    ivDraggedElements.clear();
    ivDraggedElementRects.clear();
    ivRectangle = null;
    repaint();
  }

  /**
   * Rebuilds the match list from ivElements only; each element adds itself when addIfContaining
   * finds the text.
   */
  private void collectMatchingElements()
  {
    ivMatchingElements.clear();

    Iterator iterator = ivElements.iterator();
    while (iterator.hasNext())
    {
      PrintElementFactSheet pe = (PrintElementFactSheet)iterator.next();
      pe.addIfContaining(cvSearchText, ivMatchingElements);
    }
  }

  /**
   * Bottom-right selected key in reading order (largest y, then largest x); with nothing selected
   * it returns (0, 0), so find next starts from the top of the sheet.
   */
  private Point getLastDraggedElement()
  {
    Point p = new Point(0, 0);
    if (ivDraggedElements != null)
    {
      Point tp;
      Iterator iterator = ivDraggedElements.keySet().iterator();
      while (iterator.hasNext())
      {
        tp = (Point)iterator.next();
        if (tp.y > p.y || (tp.y == p.y && tp.x > p.x))
        {
          p.y = tp.y;
          p.x = tp.x;
        }
      }
      return p;
    }
    return p;
  }

  /**
   * Top-left selected key; with nothing selected it returns (MAX_VALUE, MAX_VALUE), so find
   * previous returns the last match on the sheet.
   */
  private Point getFirstDraggedElement()
  {
    Point p = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
    if (ivDraggedElements != null)
    {
      Point tp;
      Iterator iterator = ivDraggedElements.keySet().iterator();
      while (iterator.hasNext())
      {
        tp = (Point)iterator.next();
        if (tp.y < p.y || (tp.y == p.y && tp.x < p.x))
        {
          p.y = tp.y;
          p.x = tp.x;
        }
      }
      return p;
    }
    return p;
  }

  /**
   * Returns the first match strictly after pGivenPoint in reading order, else wraps to the first
   * match. Example: with matches at (x 5, y 10) and (x 2, y 30) and a given point of (2, 30),
   * nothing lies after it, so the match at y 10 is returned. Requires a non-empty match list,
   * which search checks before calling.
   */
  private PrintElementFactSheet findNextInMatchings(Point pGivenPoint)
  {
    Collections.sort(ivMatchingElements, LOC_COMPARATOR);
    PrintElementFactSheet tpef;
    Iterator iterator = ivMatchingElements.iterator();
    while (iterator.hasNext())
    {
      tpef = (PrintElementFactSheet)iterator.next();
      if (tpef.ivY > pGivenPoint.y || (tpef.ivY == pGivenPoint.y && tpef.ivX > pGivenPoint.x))
        return tpef;
    }
    return (PrintElementFactSheet)ivMatchingElements.firstElement();
  }

  /**
   * Reverses the sorted list in place, so the scan finds the nearest match before pFirstPoint, and
   * falling off the end wraps to the last match in reading order. The reordering does no harm,
   * because collectMatchingElements rebuilds the list on each search.
   */
  private PrintElementFactSheet findPreviousInMatchings(Point pFirstPoint)
  {
    Collections.sort(ivMatchingElements, LOC_COMPARATOR);
    Collections.reverse(ivMatchingElements);

    PrintElementFactSheet tpef;
    Iterator iterator = ivMatchingElements.iterator();
    while (iterator.hasNext())
    {
      tpef = (PrintElementFactSheet)iterator.next();
      if (tpef.ivY < pFirstPoint.y || (tpef.ivY == pFirstPoint.y && tpef.ivX < pFirstPoint.x))
        return tpef;
    }
    return (PrintElementFactSheet)ivMatchingElements.firstElement();
  }

  /**
   * Scrolls to the first rectangle in ivDraggedElementRects, which is the first one added in
   * element order and not necessarily the topmost. Its sheet coordinates are scaled to pixels, and
   * the rectangle starts RAND before the scaled origin and is 2*RAND larger in each dimension.
   */
  public void scrollToFirstDragged()
  {
    if (!ivDraggedElementRects.isEmpty())
    {
      Rectangle r = (Rectangle)ivDraggedElementRects.firstElement();
      JScrollPane sp = WindowUtils.getJScrollPane(this);
      if (sp != null)
      {
        double f = Double.isNaN(ivFactor) ? 1 : ivFactor;
        Rectangle nr = new Rectangle((int)(r.x * f) - RAND,
                                     (int)(r.y * f) - RAND,
                                     (int)(r.width * f) + RAND + RAND,
                                     (int)(r.height * f) + RAND + RAND);
        scrollRectToVisible(nr);
      }
    }
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * A right-button press keeps the current selection so the popup
   * menu can act on it.
   */
  public void mousePressed(MouseEvent e)
  {
    // Focus is requested first, so that the focused-input-map key bindings work after any click.
    requestFocus();
    if (ivMitDragSelektion && !SwingUtilities.isRightMouseButton(e))
    {
      // A left press starts a new drag from this sheet-coordinate anchor and drops the old
      // selection, so a click without dragging leaves nothing selected.
      ivStart = getScaledPoint(e.getPoint());
      ivRectangle = null;
      ivDraggedElements.clear();
      ivDraggedElementRects.clear();
      repaint();
    }
  }

  /**
   * Ends a drag by recomputing the selection against the final rubber band, then clears
   * ivRectangle so only the element highlights remain. A release with no drag in between finds
   * ivRectangle null and changes nothing.
   */
  public void mouseReleased(MouseEvent e)
  {
    if (ivMitDragSelektion && ivStart != null && ivRectangle != null)
    {
      ivDraggedElements.clear();
      ivDraggedElementRects.clear();

      Iterator iter = ivElements.iterator();

      while (iter.hasNext())
      {
        PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
        element.addIntersecting(ivRectangle, ivDraggedElements, ivDraggedElementRects);
      }

      ivRectangle = null;
      repaint();
    }
  }

  /**
   * True when at least one element is selected; the popup shows its copy item only then.
   */
  public boolean hasSelecteds()
  {
    if (ivDraggedElements.isEmpty())
      return false;
    return true;
  }

  /**
   * Copies the selection; bound to C with the platform's menu shortcut modifier.
   */
  private Action ivCopyAction = new AbstractAction(Babel.get("COPY_SELECTED_INFO"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  copyDraggedElements();
                                }
                              };
  private KeyStroke ivCopyKS = KeyStroke.getKeyStroke(KeyEvent.VK_C,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

  /**
   * Does nothing when nothing is selected; the selection stays in place after copying.
   */
  public void copyDraggedElements()
  {
    if (!ivDraggedElements.isEmpty())
    {
      copyDraggedElements(ivDraggedElements);
      repaint();
    }
  }

  /**
   * Lays the selected elements out as a grid: the sorted distinct x keys are the columns and the
   * sorted distinct y keys the rows. Each present cell is quoted text, with alt text preferred
   * over ivText, and an absent cell is left empty. Cells are tab-separated, and rows end with CRLF
   * except the last. Example: keys (1,1) "a", (2,1) "b" and (2,3) "c" give "a" tab "b", CRLF, then
   * tab "c".
   */
  public static void copyDraggedElements(HashMap pDraggedElements)
  {
    HashSet hsx = new HashSet(20);
    HashSet hsy = new HashSet(20);

    Iterator iter = pDraggedElements.keySet().iterator();

    while (iter.hasNext())
    {
      Point p = (Point)iter.next();
      hsx.add(new Integer(p.x));
      hsy.add(new Integer(p.y));
    }

    Vector vx = new Vector(hsx.size());
    Vector vy = new Vector(hsy.size());

    vx.addAll(hsx);
    vy.addAll(hsy);

    Collections.sort(vx);
    Collections.sort(vy);

    StringBuffer msb = new StringBuffer();

    // One mutable Point is reused for the lookups, which works because Point's equals and hashCode
    // compare only x and y.
    Point hol = new Point();

    Iterator iter1 = vy.iterator();

    while (iter1.hasNext())
    {
      Integer iy = (Integer)iter1.next();
      hol.y = iy.intValue();

      Iterator iterator = vx.iterator();

      while (iterator.hasNext())
      {
        Integer ix = (Integer)iterator.next();
        hol.x = ix.intValue();

        PrintElementFactSheet pen = (PrintElementFactSheet)pDraggedElements.get(hol);

        if (pen != null)
        {
          String rein = (pen.ivAltText != null) ? pen.ivAltText : pen.ivText;
          // gSub is given the double quote and the apostrophe, so that quotes inside the text
          // don't clash with the quotes wrapped around each cell.
          rein = StringHelper.gSub(rein, "\"", "'");
          msb.append("\"").append(rein).append("\"");
        }
        // Tabs are written even after empty cells, which keeps the columns aligned.
        if (iterator.hasNext())
          msb.append("\t");
      }
      if (iter1.hasNext())
        msb.append("\r\n");
    }

    ClipboardObject.manageCopy(null, msb.toString());
  }


  public void mouseDragged(MouseEvent e)
  {
    // Right-button drags are ignored, matching mousePressed.
    if (ivMitDragSelektion && ivStart != null && !SwingUtilities.isRightMouseButton(e))
    {
      Point np = getScaledPoint(e.getPoint());

      // Normalises the band so width and height are non-negative: dragging from (100, 50) to (40,
      // 80) gives x 40, y 50, width 60, height 30.
      int x = ivStart.x;
      int y = ivStart.y;
      int w = np.x - x;
      int h = np.y - y;

      if (w < 0)
      {
        x += w;
        w = -w;
      }

      if (h < 0)
      {
        y += h;
        h = -h;
      }

      ivRectangle = new Rectangle(x, y, w, h);
      // The selection is recomputed on every move, so the highlights follow the band live.
      ivDraggedElements.clear();
      ivDraggedElementRects.clear();

      Iterator iter = ivElements.iterator();

      while (iter.hasNext())
      {
        PrintElementFactSheet element = (PrintElementFactSheet)iter.next();
        element.addIntersecting(ivRectangle, ivDraggedElements, ivDraggedElementRects);
      }

      // Scrolls to the pointer in pixel coordinates, so dragging past the viewport edge moves the
      // view.
      scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));

      repaint();
    }
  }

  public void mouseMoved(MouseEvent e)
  {
  }


  /**
   * Select all and select none are bound to A and Q with the menu shortcut modifier.
   */
  private Action ivSelAllAction = new AbstractAction(Babel.get("SEL_SELECT_ALL"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  selectAll();
                                }
                              };
  private KeyStroke ivSelAllKS = KeyStroke.getKeyStroke(KeyEvent.VK_A,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

  private Action ivSelNoneAction = new AbstractAction(Babel.get("SEL_SELECT_NONE"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  selectNone();
                                }
                              };
  private KeyStroke ivSelNoneKS = KeyStroke.getKeyStroke(KeyEvent.VK_Q,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

  /**
   * Asks for search text, prefilled with the last search; a cancelled (null) or blank answer
   * changes nothing, and any other answer starts a forward search.
   */
  private Action ivFindAction = new AbstractAction(Babel.get("SEARCH_SEARCH"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  String s = Requester.getString(WindowUtils.getJFrame((Component)e.getSource()),
                                                                 Babel.get("ENTER_SEARCH_VAL"),
                                                                 cvSearchText);
                                  if (s != null && s.trim().length() != 0)
                                    search(s, true);
                                }
                              };
  /**
   * Find is Alt+F3, find next is plain F3, and find previous is Ctrl+F3.
   */
  private KeyStroke ivFindKS = KeyStroke.getKeyStroke(KeyEvent.VK_F3,  InputEvent.ALT_MASK);

  private Action ivFindNextAction = new AbstractAction(Babel.get("SEARCH_NEXT"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  search(true);
                                }
                              };
  private KeyStroke ivFindNextKS = KeyStroke.getKeyStroke(KeyEvent.VK_F3,  0);

  private Action ivFindPreviousAction = new AbstractAction(Babel.get("SEARCH_PREVIOUS"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  search(false);
                                }
                              };
  private KeyStroke ivFindPreviousKS = KeyStroke.getKeyStroke(KeyEvent.VK_F3,  InputEvent.CTRL_MASK);

  /**
   * Print passes false and preview passes true to the delegate; both do nothing when no delegate
   * is set.
   */
  private Action ivPrintAction = new AbstractAction(Babel.get("PRINT"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  if (ivPrintDelegate != null)
                                    ivPrintDelegate.printFactSheet(false);
                                }
                              };
  private KeyStroke ivPrintKS = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);


  private Action ivPreviewAction = new AbstractAction(Babel.get("PREVIEW"))
                              {
                                private static final long serialVersionUID = 1342556L;
                                public void actionPerformed(ActionEvent e)
                                {
                                  if (ivPrintDelegate != null)
                                    ivPrintDelegate.printFactSheet(true);
                                }
                              };
  /**
   * Preview is Ctrl+Shift+P; adding the two masks equals OR-ing them, since they are distinct
   * bits.
   */
  private KeyStroke ivPreviewKS = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK);

}
