package mausoleum.factsheets.multidimreport;

import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import mausoleum.factsheets.FactSheetComponentScreen;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.helper.FocusHoler;
import mausoleum.helper.WindowUtils;
import mausoleum.requester.preferences.Preferences;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.ui.UIDef;

public class FSCompScreenMD extends FactSheetComponentScreen{
  
  private final static long serialVersionUID = 1L;  
  /** Scrollbar für die horizontale Achse */
  public       JScrollBar  ivHorizontalScrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
  /** Scrollbar für die vertikale Achse */
  public       JScrollBar  ivVerticalScrollbar   = new JScrollBar(JScrollBar.VERTICAL);
  /** Wo abhängige Tabellen gepackt werden */
  private final MausoleumTableModel ivDependent;  
  /** Maximale Breite der Zeichnung (unskaliert) */
  protected int ivMaxX = 0;
  /** Ursprung des scrollbaren Bereichs; links bzw. oberhalb davon ist die Zeichnung fixiert */
  private final Point   ivOrigo      = new Point(0,0);
  /** Diese Elemente sind selektiert und werden in der Tabelle gezeigt */
  private final Vector  ivSelecteds  = new Vector();
  /** Welche Zoomstufe ist gerade an */
  private int ivAktZoomIndex = ArrayHelper.finddoubleGTEQInArray(((double)UIDef.getScaled(120))/120, Preferences.ZOOM_FACTORS);
  /** Panel mit dieser Komponente und den Scrollbars */
  public JPanel ivPanel = new JPanel(new BorderLayout());
  
  private final Vector        ivActionListeners = new Vector();
  /** Buffer für Scroll- und Zoomwerte */
  private final ScrollerMerker ivHorizontalScrollerMerker = new ScrollerMerker();
  private final ScrollerMerker ivVerticalScrollerMerker   = new ScrollerMerker();
 
  /** Action zum Kopieren der aktuellen Tabelle  */
  private Action  ivCopyTableAction = new AbstractAction(Babel.get("COPYTABLE")){
    private static final long serialVersionUID = 1342556L;
    public void actionPerformed(ActionEvent e){
      HashMap draggedElements = new HashMap(ivElements.size());
      Iterator iterator = ivElements.iterator();
      while (iterator.hasNext()){
        PrintElementFactSheet pefs = (PrintElementFactSheet )iterator.next();
        // Only elements of type 3 are copied; they are keyed by position, so two elements with the
        // same x and y keep just the last one.
        if (pefs.ivType == 3){ 
          draggedElements.put(new Point(pefs.ivX, pefs.ivY), pefs);
        }
      }
      copyDraggedElements(draggedElements);
    }
  };
  private KeyStroke ivCopyTableKS = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
  /** Action zum Export der aktuellen Tabelle nach Excel */
  private Action  ivExcelAction = new AbstractAction(Babel.get("EXPORT_TABLE_TO_EXCEL")){
    private static final long serialVersionUID = 1342556L;
    public void actionPerformed(ActionEvent e){
      excel();
    }
  };
  private KeyStroke ivExcelKS = KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
  
  /**
   * Eine Tabelle begleitet dieses Control; sie zeigt die Einträge der Selektion.
   * @param mtm abhängiges MausoleumTableModel, kann null sein
   */
  public FSCompScreenMD(MausoleumTableModel mtm){
    super(false);
    ivDependent = mtm;
    addMouseListener(new MouseAdapter(){ public void mousePressed(MouseEvent e) {
      {
        Component c = e.getComponent();
        if (!c.hasFocus()){
          new FocusHoler(e.getComponent());
        }
      }
      // The popup opens only when there are elements to act on.
      if (SwingUtilities.isRightMouseButton(e)){
        if (ivElements!=null && !ivElements.isEmpty()){
          makePopupMenu().show(e.getComponent(), e.getX(), e.getY());                  
        }
      }
      else{
        boolean ctrlDown = (( e.getModifiers() & InputEvent.CTRL_MASK) != 0);
        Object o = getElementAt(e.getPoint(), -1);
        selectElement(o, ctrlDown);
      }
    }});
    addMouseMotionListener(new MouseMotionAdapter(){ public void mouseMoved(MouseEvent e){ 
      boolean hand = false;
      Object o = getElementAt(e.getPoint(), -1);
      if (o instanceof PrintElementFactSheet){
        PrintElementFactSheet pe = (PrintElementFactSheet )o;
        if (pe.ivLink != null && pe.ivLink.trim().length()!=0){
          hand=true;
        }
      }
      WindowUtils.getJFrame((JComponent ) e.getSource()).setCursor(hand ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
    }});
    /* die Mausrad-Events sind für zwei Dinge gut:
     *   - Scroll vertikal ohne gedrückte Taste
     *   - Zoomen, wenn CTRL oder SHIFT gedrückt ist
     */
    MouseWheelListener mouseWheelListener = new MouseWheelListener(){ 
      public void mouseWheelMoved(MouseWheelEvent e){
        int notches = e.getWheelRotation();
        if ((e.getModifiers() & (InputEvent.CTRL_MASK))==0  && (e.getModifiers() & (InputEvent.SHIFT_MASK))==0){
          int blockIncrement = ivVerticalScrollbar.getBlockIncrement();
          if (blockIncrement != 0){
            // A wheel notch scrolls a third of a page; if that rounds to 0 for small pages, one
            // unit per notch is used so the wheel still moves.
            int add = (notches*blockIncrement/3);
            if (add==0){
              add = notches;
            }
            ivVerticalScrollbar.setValue(ivVerticalScrollbar.getValue()+add);
          }
        }
        else{
          int oldIndex = ivAktZoomIndex;
          // Each notch moves one zoom step, clamped to the bounds of ZOOM_FACTORS; manageResize
          // runs only when the index actually changes.
          int newIndex = oldIndex+notches;
          if (newIndex < 0){
            newIndex = 0;
          }
          else if (newIndex >= Preferences.ZOOM_FACTORS.length){
            newIndex = Preferences.ZOOM_FACTORS.length-1;
          }
          if (ivAktZoomIndex != newIndex) {
            ivAktZoomIndex = newIndex;
            manageResize();
          }
        }
      }
    };
    addMouseWheelListener(mouseWheelListener);
    // Also registered on the panel so wheel events over the scrollbars are handled the same way.
    ivPanel.addMouseWheelListener(mouseWheelListener);
    ivHorizontalScrollbar.addAdjustmentListener(new AdjustmentListener(){
      public void adjustmentValueChanged(AdjustmentEvent e){
        repaint();
      }
    });
    ivVerticalScrollbar.addAdjustmentListener(new AdjustmentListener(){
      public void adjustmentValueChanged(AdjustmentEvent e){
        repaint();
      }
    });
    addComponentListener(new ComponentAdapter(){
      public void componentResized(ComponentEvent e){
        manageResize();
      }
    });
    ivPanel.add("Center", this);
    ivPanel.add("East", ivVerticalScrollbar);
    ivPanel.add("South", ivHorizontalScrollbar);
    setBorder(new LineBorder(Color.black));
    makeAction(ivCopyTableKS, ivCopyTableAction, "control C");
    makeAction(ivExcelKS, ivExcelAction, "control E");
  }

  /** 
   * Veranlasst über den FSCompClickHandler die Selektion zum geklickten Element.
   * @param o was geklickt wurde
   * @param ctrlPressed ob dabei Ctrl gedrückt war.
   */
  final void selectElement(Object o, boolean ctrlPressed){
    if (o == null){
      selectNone();
      return;
    }
    else if (o instanceof PrintElementFactSheet){
      PrintElementFactSheet pefs = (PrintElementFactSheet )o;
      // Without Ctrl only elements of type 3 that carry text can start a selection; anything else
      // clears it.
      if ( !ctrlPressed && (pefs.ivType != 3 || pefs.ivText==null)){
        selectNone();
        return;
      }
      Vector toSet = FSCompClickHandler.handleClick(
        pefs, 
        ctrlPressed, 
        ivSelecteds, 
        WindowUtils.getJFrame(this), 
        ivOrigo, 
        ivElements
      );
      afterSelection(toSet);
    }
  }
  public boolean hasSelecteds(){
    if (ivSelecteds.isEmpty()){
      return false;
    }
    return true;
  }
  /** Alles auswählen */
  public void selectAll(){
    ivSelecteds.clear();
    ivSelecteds.addAll(ivElements);
    afterSelection(FSCompClickHandler.collectFromPEs(ivSelecteds, WindowUtils.getJFrame(this), null, ivElements));
  }
  public void copyDraggedElements(){
    HashMap hm = new HashMap();
    Iterator iterator = ivElements.iterator();
    while (iterator.hasNext()){
      Object element = iterator.next();
      if (element instanceof PrintElementFactSheet){
        PrintElementFactSheet pefs = (PrintElementFactSheet )element;
        if (pefs.ivBackground != null && pefs.ivText !=null){
          hm.put(new Point(pefs.ivX, pefs.ivY), pefs);
        }
      }
    }
    if (!hm.isEmpty()){
      copyDraggedElements(hm);
      repaint();
    }
  }
  /** Keins auswählen */
  public void selectNone(){
    ivSelecteds.clear();
    ivDraggedElements.clear();
    afterSelection(FSCompClickHandler.collectFromPEs(ivSelecteds, WindowUtils.getJFrame(this), null, ivElements));
  }
  /** Packt die Selektion in die abhängige Tabelle */
  private void afterSelection(Vector toSet){
    // A null result or a missing dependent table leaves the table untouched; repaint happens in
    // any case.
    if (toSet != null && ivDependent!=null){
      ivDependent.setTable(toSet);
      ivDependent.selectNone();
    }
    repaint();
  }
  /** Sucht in den dargestellten Objekten, ausgehend von den selektierten Elementen,
   * und selektiert danach den ersten Treffer.
   * @param nextOne ob mit dem nächsten Element weitergesucht werden soll
   */
  public void search(boolean nextOne){
    // The selection is put into ivDraggedElements as a starting point, so super.search continues
    // from it.
    ivDraggedElements.clear();
    Iterator iterator = ivSelecteds.iterator();
    while(iterator.hasNext()){
      Object element = iterator.next();
      if (element instanceof PrintElementFactSheet){
        PrintElementFactSheet pefs = (PrintElementFactSheet )element;
        ivDraggedElements.put(new Point(pefs.ivX, pefs.ivY), pefs);
      }
    }
    super.search(nextOne);
    if (!ivDraggedElements.isEmpty()){
      // The map has no defined order, so any found element may be the one selected.
      Object o = ivDraggedElements.values().iterator().next();
      selectElement(o, false);
    }
  }
  
  /** 
   * @param al Der ActionListener, der Aktionen angezeigt bekommen will
   */
  public void addActionListener(ActionListener al){
    ivActionListeners.add(al);
  }
  /** Neue Elemente und Koordinaten setzen
   * @param maxCoords [maxX, maxY]
   * @param origo [origoX, origoY]
   */
  public void setElements(Vector elements, int[]maxCoords, int[]origo){
    // maxCoords and origo must each have at least two entries; the coordinates are set before
    // super.setElements and manageResize, which use them.
    ivMaxX    = maxCoords[0];
    ivMaxY    = maxCoords[1];
    ivOrigo.x = origo[0];
    ivOrigo.y = origo[1];
    super.setElements(elements, ivMaxY);
    manageResize();
    ivSelecteds.clear();
    // Clearing the selection also empties the dependent table so it does not show entries of the
    // old elements.
    if (ivDependent != null){
      ivDependent.setTable(ArrayHelper.LEER);
      ivDependent.selectNone();
    }
  }
  /** Scrollt zum ersten gezogenen Element */
  public void scrollToFirstDragged(){
    if (!ivDraggedElementRects.isEmpty()){
      Rectangle r = (Rectangle )ivDraggedElementRects.firstElement();
      // Left of origo the head columns do not scroll horizontally, so only vertical scrolling is
      // tried, and only below origo.
      if (r.x < ivOrigo.x){ // links von origo nur vertikal bewegen
        if (r.y > ivOrigo.y){ // nur unter origo...
          scrollOneScrolbar(ivVerticalScrollbar, r.y, r.height, ivVerticalScrollerMerker);
        }
      }
      else{
        if (r.y > ivOrigo.y){ // unter origo: beide Richtungen
          scrollOneScrolbar(ivHorizontalScrollbar, r.x,r.width, ivHorizontalScrollerMerker);
          scrollOneScrolbar(ivVerticalScrollbar, r.y, r.height, ivVerticalScrollerMerker);        
        }
        else{
          scrollOneScrolbar(ivHorizontalScrollbar, r.x,r.width, ivHorizontalScrollerMerker);
        }
      }
    }
  }
  
  /** Die Objekte darstellen. Es werden vier Bereiche getrennt gezeichnet:
   * der scrollbare Bereich (AA), der horizontal scrollbare Kopf (BB),
   * die vertikal scrollbare Seite (CC) und die fixierte Ecke (DD).
   */
  public void paint (Graphics g){
    Dimension d /*mit Rand*/ = getSize ();
    Color bg = getBackground();
    if (bg == null){
      bg = Color.white;
    }
    g.setColor(bg);
    g.fillRect(0, 0, d.width , d.height);
    if (!ivElements.isEmpty()){
      Graphics2D g2d = (Graphics2D )g;
      g2d.translate(10,10);
      g2d.scale(ivFactor, ivFactor);
      int breiteCDScreen = ivOrigo.x;
      int hoeheBDScreen  = ivOrigo.y;
      int breiteAScreen = ivMaxX-ivOrigo.x;
      int hoeheAScreen = ivMaxY-ivOrigo.y;
      
      // ClipArea als Richtgroesse
      Shape oldclip = g.getClip();
      
      
      // ClipArea setzen fuer den groessten Bereich (AA)
      g.setClip(oldclip);
      // The clip is widened by one pixel on each side so that border lines on the region edges are
      // not cut off.
      g.clipRect(breiteCDScreen-1, hoeheBDScreen-1, breiteAScreen+2, hoeheAScreen+2);
      // Alles wegnehmen
      g.setColor(bg);
      g.fillRect(breiteCDScreen, hoeheBDScreen, breiteAScreen, hoeheAScreen);
      // Scrollbereich Zeichnen
      g2d.translate(-ivHorizontalScrollbar.getValue(), -ivVerticalScrollbar.getValue());
      // Elements are filtered by unscaled bounds, and the same element list is drawn four times,
      // once per region, each clipped to its own area.
      printElements( ivElements,g2d, ivOrigo.x    , ivMaxX , ivOrigo.y  , ivMaxY ); // AA
      g2d.translate(ivHorizontalScrollbar.getValue(), ivVerticalScrollbar.getValue());
      
      // ClipArea setzen fuer den Bereich (BB)
      g.setClip(oldclip);
      g.clipRect(breiteCDScreen, 0, breiteAScreen+1, hoeheBDScreen+1);
      // Alles wegnehmen
      g.setColor(bg);
      g.fillRect(breiteCDScreen, 0, breiteAScreen, hoeheBDScreen);
      // Verschoben fixiert
      g2d.translate(-ivHorizontalScrollbar.getValue(), 0);
      printElements( ivElements,g2d, ivOrigo.x    , ivMaxX , 0          , ivOrigo.y ); // BB
      g2d.translate(ivHorizontalScrollbar.getValue(), 0);
      // ClipArea setzen fuer den Bereich (CC)
      g.setClip(oldclip);
      g.clipRect(0, hoeheBDScreen, breiteCDScreen+1, hoeheAScreen+1);
      // Alles wegnehmen
      g.setColor(bg);
      g.fillRect(0, hoeheBDScreen, breiteCDScreen, hoeheAScreen);
      // Verschoben fixiert
      g2d.translate(0, -ivVerticalScrollbar.getValue());
      printElements( ivElements,g2d, 0, ivOrigo.x , ivOrigo.y  , ivMaxY ); // CC
      g2d.translate(0, ivVerticalScrollbar.getValue());
      // ClipArea setzen fuer den Bereich (DD)
      g.setClip(oldclip);
      g.clipRect(0, 0, breiteCDScreen+1, hoeheBDScreen+1);
      // Alles wegnehmen
      g.setColor(bg);
      g.fillRect(0, 0, breiteCDScreen, hoeheBDScreen);
      // Fixiert
      printElements( ivElements,g2d, 0, ivOrigo.x , 0 , ivOrigo.y ); // DD
      
      // Clip und Transformation zuruecksetzen
      g.setClip(oldclip);
      // Scale and translate are undone in the reverse order they were applied, leaving g as it
      // came in for paintBorder.
      g2d.scale(1/ivFactor, 1/ivFactor);
      g2d.translate(-10, -10);
    }
    // Rahmen danach zeichnen
    super.paintBorder(g);
  }
  /** Zeichnet alle Elemente, die im angegebenen Bereich liegen */
  private void printElements( Vector elements, Graphics2D g2d, int min_x, int max_x, int min_y, int max_y){
    Iterator iter = elements.iterator();
    while (iter.hasNext()){
      PrintElementFactSheet element = (PrintElementFactSheet ) iter.next();
      if (element.isWithin(min_x, max_x, min_y, max_y)){
        element.print(g2d, ivShowLinks);
      }
    }
  }
  public Dimension getPreferredSize(){
    // Default-Size
    return UIDef.MINI_DIM;
  }
  /** Welches Objekt wird am Point p getroffen?
   * @param p an dieser Stelle wurde geklickt
   * @param printElementTyp gesuchter Elementtyp
   */
  public Object getElementAt(Point p, int printElementTyp){
    p = getScaledPoint(p);
    // Only points right of or below origo are shifted by the scroll value, because the fixed head
    // and side are drawn without that offset in paint.
    if (p.x > ivOrigo.x){
      p.x += ivHorizontalScrollbar.getValue();
    }
    if (p.y > ivOrigo.y){
      p.y += ivVerticalScrollbar.getValue();
    }
    Iterator iter = ivElements.iterator();
    while (iter.hasNext()){
      PrintElementFactSheet element = (PrintElementFactSheet ) iter.next();
      Object found = element.getElementAtScaledPoint(p, printElementTyp);
      if (found != null){
        return found;
      }
    }
    return null;
  }
  
  /** Das Panel wurde in der Groesse veraendert oder es wurde gezoomt:
    * Zoomfaktor und Scrollbars anpassen.
    */
  public void manageResize(){
    // Zoom factor is taken from the index first, since both scrollbar calculations depend on it.
    ivFactor = Preferences.ZOOM_FACTORS[ivAktZoomIndex];
    Dimension d /*mit Rand*/ = getSize();
    manageScrollBar(ivVerticalScrollbar  , d.height, ivOrigo.y, ivMaxY, ivFactor, ivVerticalScrollerMerker);
    manageScrollBar(ivHorizontalScrollbar, d.width , ivOrigo.x, ivMaxX, ivFactor, ivHorizontalScrollerMerker);
    repaint();
  }
  /** 
   * Setzt Wertebereich und Position einer Scrollbar und merkt sich die Werte in sm.
   * @param sb
   * @param sichtbarePixel
   * @param fixiertUnskaliert
   * @param maximumGebrauchtUnskaliert
   * @param factor
   * @param sm
   */
  private static void manageScrollBar(JScrollBar sb, int sichtbarePixel, int fixiertUnskaliert, int maximumGebrauchtUnskaliert, 
    double factor, ScrollerMerker sm)
  {
    // ALLES SKALIERT
    int maximumGebrauchtSkaliert    = (int )(maximumGebrauchtUnskaliert*factor);
    // The 20 extra pixels are the two 10-pixel insets that paint applies with translate(10,10).
    int totalGebraucht              = maximumGebrauchtSkaliert + 20; // insets;
    // ALLES FIXIERT SKALIERT
    int fixiertSkaliert     = (int )(fixiertUnskaliert*factor);
    int fixiertGebraucht    = fixiertSkaliert+10; // insets
    // ALLES UNFIXIERT UNSKALIERT
    int unfixiertUnskaliert = maximumGebrauchtUnskaliert-fixiertUnskaliert;
    // ALLES UNFIXIERT SKALIERT
    int unfixiertSkaliert   = (int)(unfixiertUnskaliert*factor);
    int unfixiertGebraucht  = unfixiertSkaliert+10; // insets
    // scrollbar wird gebraucht?
                
    int newValue = 0;
    int newExtend = 0;
    int newMinimum = 0;
    int newMaximum = 0;
    int newBlockIncrement = 0;
    // A scrollbar range is set only when the whole drawing does not fit and the fixed part still
    // leaves room; otherwise all values stay 0 and the bar is inert.
    if (totalGebraucht > sichtbarePixel && fixiertGebraucht < sichtbarePixel){
      // für Scrollbar verwendbare Pixel (skaliert):
      int benutzbarePixel = sichtbarePixel-fixiertGebraucht;
      // benutzbare Pixel umgerechnet auf unskaliert:        
      newExtend   =(int )(benutzbarePixel          / factor);
      // Maximum and extent are kept in unscaled units, matching the translate calls in paint,
      // which run after g2d.scale and therefore use unscaled coordinates.
      newMaximum = (int )(unfixiertGebraucht/factor);
      // alte Position relativ auf das neue Maximum umrechnen
      int oldValue = sb.getValue();
      if (oldValue != 0){
        // Rescales the old position by the ratio against the previous maximum, so zooming keeps
        // the same relative spot; e.g. value 50 of old maximum 200 becomes 100 of new maximum 400.
        // The value 0 is skipped, which also keeps the first call away from the division while
        // sm.newMaximum is still 0.
        double relativ = (oldValue / (double )sm.newMaximum);
        oldValue = (int )(relativ*newMaximum);
      }
      // Clamps so the visible extent never runs past the maximum; with maximum 400 and extent 150
      // the value is at most 250.
      newValue = oldValue > newMaximum-newExtend ? newMaximum-newExtend : oldValue;
      newBlockIncrement = newExtend;
    }
    sb.setValues(newValue, newExtend, newMinimum, newMaximum);
    sb.setBlockIncrement(newBlockIncrement);
    sm.fixiertUnskaliert    = fixiertUnskaliert;
    sm.factor               = factor;
    sm.unfixiertGebraucht   = unfixiertGebraucht;
    sm.newExtend            = newExtend;
    sm.newMaximum           = newMaximum;
  }
  /**
   * Scrollt so, dass der Bereich von wantVorn mit Groesse wantGroesse sichtbar ist.
   * @param sb 
   * @param wantVorn
   * @param wantGroesse
   * @param sm
   */
  private void scrollOneScrolbar(JScrollBar sb, int wantVorn, int wantGroesse, ScrollerMerker sm){
    // A maximum of 0 means the last manageScrollBar found nothing to scroll, and the formulas
    // below would have no valid range.
    if (sm.newMaximum == 0){
      return;
    }
    int posVornRelativZuOriogo = wantVorn-sm.fixiertUnskaliert;
    // Converts an unscaled drawing position into a scrollbar value with the values stored by
    // manageScrollBar; with factor 2, unfixiertGebraucht 410 and newMaximum 205, a position 100
    // right of origo gives 100*2/410*205 = 100.
    int wantedValVorn = (int )(posVornRelativZuOriogo*sm.factor/sm.unfixiertGebraucht*sm.newMaximum);
    int posHintenRelativZuOriogo = wantVorn+wantGroesse-sm.fixiertUnskaliert;
    int wantedValHinten = (int )(posHintenRelativZuOriogo*sm.factor/sm.unfixiertGebraucht*sm.newMaximum);
    int aktval = sb.getValue();
    if (aktval <= wantedValVorn && aktval+sm.newExtend >= wantedValHinten ){
      return; // nichts zu scrollen
    }
    int wantedVal = 0;
    if (wantedValHinten-wantedValVorn <= sm.newExtend ){
      // passt ganz hinein: zentrieren
      wantedVal = wantedValVorn-(sm.newExtend-(wantedValHinten-wantedValVorn))/2;
    }
    else{
      wantedVal = wantedValVorn;
    }
    // Clamping to 0 comes first and the maximum clamp last, so if newMaximum-newExtend were
    // negative the maximum clamp would win.
    wantedVal = wantedVal < 0 ? 0 : wantedVal;
    wantedVal = wantedVal > sm.newMaximum-sm.newExtend ? sm.newMaximum-sm.newExtend : wantedVal;
    sb.setValue(wantedVal);
  }
  /** 
   * Ein Popup-Menu bauen und zurück geben.
   */
  final JPopupMenu makePopupMenu(){
    JPopupMenu res = new JPopupMenu();
    makeItem(ivCopyTableKS, ivCopyTableAction, res);
    makeItem(ivExcelKS, ivExcelAction, res);
    JMenu submenu = new JMenu(Babel.get("CCV_ZOOM"));
    res.add(submenu);
    for (int i=0;i<Preferences.ZOOM_FACTORS.length;i++){
      JMenuItem item = new JMenuItem(Preferences.ZOOM_STRINGS[i]);
      item.setActionCommand (Integer.toString(i));
      item.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          // The action command carries the menu index of the zoom step, so it is always within
          // ZOOM_FACTORS.
          ivAktZoomIndex = Integer.parseInt(e.getActionCommand());
          manageResize ();
        }});
      submenu.add(item);
   }
   addPopupItems(res);
   return res;
  }
  /** Meldet den Excel-Export an alle ActionListener */
  final void excel(){
    // All listeners receive the same event with command "EXCEL", in the order they were added.
    ActionEvent ae = new ActionEvent(this, 1, "EXCEL");
    Iterator iterator = ivActionListeners.iterator();
    while (iterator.hasNext()){
      ActionListener al = (ActionListener )iterator.next();
      al.actionPerformed(ae);
    }
  }
  
  /**
   * Holds the values from the last manageScrollBar call, needed later for position conversion and
   * for rescaling when zooming.
   */
  public static class ScrollerMerker{
    int fixiertUnskaliert   ;
    double factor               ;
    int unfixiertGebraucht  ;
    int newExtend           ;
    int newMaximum          ;
  }
}
