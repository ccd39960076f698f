/*
 * Shows a browsable history of fact-sheet pages in a tab, with back, forward, copy-tab, preview
 * and print buttons that the panel lays out itself. Each page is a Vector of objects kept in
 * ivObjectVectors, with an entry at the same index in ivSelectionHashMaps, and ivAktPos marks the
 * page on screen. handleObjects pushes a page and drops any forward pages, while vor and zurueck
 * only move the index. displayObjects renders the current page through FactSheet.fillElements into
 * the FactSheetComponentScreen, renames the tab and refreshes the navigation buttons. The mouse
 * listeners set ivLink and call back into gleicherTab and createMenu, whose actions open link
 * targets here, in a new tab or frame, or as a table.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import mausoleum.cage.Cage;
import mausoleum.gui.ClosableTabbedPane;
import mausoleum.gui.MDisposable;
import mausoleum.gui.MGButton;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.FocusHoler;
import mausoleum.helper.FontManager;
import mausoleum.helper.KomfortHashMap;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.DormantPanel;
import mausoleum.inspector.Inspector;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.mouse.Mouse;
import mausoleum.printing.util.CPPageFormat;
import mausoleum.printing.util.CPPageFormatDialog;
import mausoleum.rack.frame.RackFrame;
import mausoleum.strain.Strain;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.models.MTCageFS;
import mausoleum.tables.models.MTLineFS;
import mausoleum.tables.models.MTLocusFS;
import mausoleum.tables.models.MTMouseFS;
import mausoleum.tables.models.MTStrainFS;
import mausoleum.tables.models.MTUserFS;
import mausoleum.ui.UIDef;

/**
 * Acts as its own LayoutManager and ActionListener. As a FactSheetPrintDelegate it lets the screen
 * component ask it to print the current page.
 */
public class FactSheetPanel extends RequesterPane implements ActionListener, LayoutManager, MDisposable, FactSheetPrintDelegate {

  private static final long serialVersionUID = 1L;

  /**
   * Margin in scaled pixels around the scroll pane, also used as the gap between the scroll pane
   * and the button row.
   */
  private static final int RAND = UIDef.getScaled(5);
  private static final int BUT_HEIGHT = UIDef.getScaled(24);
  /**
   * Action commands. Each one also serves as the key of its button in ivButtonsHT.
   */
  private static final String COM_VOR = "VOR";
  private static final String COM_ZURUECK = "ZURUECK";
  private static final String COM_PRINT = "PRINT";
  private static final String COM_PRINT_ALL = "PRINTALL";
  private static final String COM_PREVIEW = "PREVIEW";
  private static final String COM_PREVIEW_ALL = "PREVIEWALL";
  private static final String COM_COPYTAB = "COPYTAB";

  protected final FactSheetComponentScreen ivComponent;
  protected final JScrollPane ivScrollpane;
  /**
   * Maps each action command to its button, so that checkButs and layoutContainer can look the
   * buttons up.
   */
  private final Hashtable ivButtonsHT = new Hashtable(10);
  /**
   * Page history: each element is a Vector of objects. ivAktPos is -1 only until the first page is
   * pushed.
   */
  private final Vector ivObjectVectors = new Vector();
  private final Vector ivSelectionHashMaps = new Vector();
  private int ivAktPos = -1;

  /**
   * Short title produced by the last displayObjects call and used as the tab title.
   */
  public String ivTabName = "";
  /**
   * Link of the element under the last mouse press, set by ClickListener and read when a popup
   * menu action runs. Null or blank means no link.
   */
  public String ivLink = null;
  
  /**
   * Passed to FactSheet.fillElements when printing and handed to new tabs and frames. Rendering on
   * screen passes null instead.
   */
  public final String ivGroup;
  public final String ivTitle;

  public FactSheetPanel(String group, Vector objects, KomfortHashMap infoSelection, String title){
    super(new BorderLayout(), "inspectorButton");
    
    // Replaces the BorderLayout given to the superclass so that layoutContainer below places the
    // scroll pane and the buttons.
    setLayout(this);
    setOpaque(false);
    ivTitle = title;
    ivGroup = group;
    ivComponent = new FactSheetComponentScreen(true);
    ivScrollpane = new JScrollPane(ivComponent);
    ivScrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // Horizontal scrolling is off. On resize, ResizeListener calls the component's manageResize.
    ivScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    ivScrollpane.getVerticalScrollBar().setUnitIncrement(20);
    add(ivScrollpane);
    
    // The order in which buttons are created does not decide their placement, because
    // layoutContainer uses its own fixed order.
    enterButton(new MGButton("<"), COM_ZURUECK, true, this);
    enterButton(new MGButton(">"), COM_VOR, true, this);
    enterButton(new MGButton(Babel.get("FS_PM_COPY_TAB")), COM_COPYTAB, true, this);
    enterButton(new MGButton(Babel.get("PREVIEW")), COM_PREVIEW, true, this);
    enterButton(new MGButton(Babel.get("PRINT")), COM_PRINT, true, this);
    enterButton(new MGButton(Babel.get("PREVIEWALL")), COM_PREVIEW_ALL, true, this);
    enterButton(new MGButton(Babel.get("PRINTALL")), COM_PRINT_ALL, true, this);
    
    // ivAktPos is still -1 here, so these objects become history entry 0 and are shown with the
    // scroll position reset.
    handleObjects(objects, true, infoSelection);
    
    ivScrollpane.addComponentListener(new ResizeListener(this));
    ivComponent.setPrintDelegate(this);
    ivComponent.addMouseListener(new ClickListener(this));
    ivComponent.addMouseMotionListener(new HoverListener(this));
    new FocusHoler(ivComponent);
  }
  
  /**
   * Registers the button under its action command and wires it to actionPerformed. With focus
   * turned off, clicking a button does not take focus away from the fact sheet.
   */
  private void enterButton(MGButton but, String ac, boolean enabled, JPanel panel){
  	but.setActionCommand(ac);
    but.addActionListener(this);
    but.setFont(FontManager.getFont("SSB12"));
    but.setFocusable(false);
    ivButtonsHT.put(ac,but);
    but.setEnabled(enabled);
    panel.add(but);
	}

  /**
   * Opens the objects in a new FactSheetFrame with this panel's group and title. A null or empty
   * list does nothing.
   */
  private void neuesFenster(Vector lobjects){
    if (lobjects != null && !lobjects.isEmpty()){
      FactSheetFrame fsfs = new FactSheetFrame(10,10);
      fsfs.addNewTab(ivGroup, lobjects, null, null, ivTitle, null, true);
    }
  }

  /** infoSelection ist lediglich beim tabKopie vorhanden, sonst null. */
  private void neuerTab(Vector lobjects, KomfortHashMap infoSelection){
    // Opens a tab only when this panel sits inside a FactSheetFrame. In any other frame nothing
    // opens, but the buttons are still rechecked.
    if (lobjects != null && !lobjects.isEmpty()){
      JFrame jf = WindowUtils.getJFrame(this);
      if (jf instanceof FactSheetFrame){
        FactSheetFrame fsf = (FactSheetFrame) jf;
        fsf.addNewTab(ivGroup, lobjects, infoSelection, ivTitle);
      }
      checkButs();
    }
  }

  /**
   * Adds a table as a tab in the enclosing FactSheetFrame; the show-in-table menu action uses
   * this. A null table or a different frame type does nothing.
   */
  private void neuerTab(MausoleumTable mt, String titel){
    if (mt != null){
      JFrame jf = WindowUtils.getJFrame(this);
      if (jf instanceof FactSheetFrame){
        FactSheetFrame fsf = (FactSheetFrame) jf;
        fsf.addNewTableTab(mt, titel);
      }
    }
  }
  /**
   * Duplicates the current page into a new tab. The object list is copied into a new Vector, so
   * clearing or changing either tab's list leaves the other intact. The selection map, if there is
   * one, is passed on as the same instance.
   */
  private void tabKopie(){
    Vector objects = (Vector) ivObjectVectors.elementAt(ivAktPos);
    Vector nobj = new Vector(objects.size());
    nobj.addAll(objects);
    KomfortHashMap infoSelection = null;
    Object selection = ivSelectionHashMaps.elementAt(ivAktPos);
    if (selection instanceof KomfortHashMap){
      infoSelection = (KomfortHashMap) selection;
    }
    neuerTab(nobj, infoSelection);
  }
  /**
   * Pushes the objects as a new page of this panel's history, dropping any forward pages, and
   * scrolls to the top. Null or empty input is ignored.
   */
  final void gleicherTab(Vector lobjects){
    if (lobjects != null && !lobjects.isEmpty()){
      handleObjects(lobjects, true, null);
    }
  }
  /**
   * Pushes the current page's objects followed by the new ones as a new history page, keeping the
   * scroll position. Example: current page [a, b] with input [c] pushes [a, b, c]. Duplicates are
   * kept and no selection map is carried over.
   */
  public void anhaengen(Vector lobjects){
    if (lobjects != null && !lobjects.isEmpty() && ivAktPos < ivObjectVectors.size()){
      Vector altobjects = (Vector) ivObjectVectors.elementAt(ivAktPos);
      Vector nlobjects = new Vector(lobjects.size() + altobjects.size());
      nlobjects.addAll(altobjects);
      nlobjects.addAll(lobjects);
      handleObjects(nlobjects, false, null);
    }
  }

  /**
   * Moves one page forward without changing the history. The index is advanced before display, so
   * checkButs sees the new position. On the last page it does nothing.
   */
  private void vor(){
    if (ivAktPos < ivObjectVectors.size() -1){
      Vector objects = (Vector) ivObjectVectors.elementAt(ivAktPos +1);
      KomfortHashMap infoSelection = null;
      Object esi = ivSelectionHashMaps.elementAt(ivAktPos +1);
      if (esi instanceof KomfortHashMap){
        infoSelection = (KomfortHashMap) esi;
      }
      ivAktPos++;
      displayObjects(objects, true, infoSelection);
    }
  }

  /**
   * Mirrors vor; on page 0 it does nothing.
   */
  private void zurueck(){
    if (ivAktPos > 0){
      Vector objects = (Vector) ivObjectVectors.elementAt(ivAktPos -1);
      KomfortHashMap infoSelection = null;
      Object esi = ivSelectionHashMaps.elementAt(ivAktPos -1);
      if (esi instanceof KomfortHashMap){
        infoSelection = (KomfortHashMap) esi;
      }
      ivAktPos--;
      displayObjects(objects, true, infoSelection);
    }
  }

  /**
   * Prints or previews the page now on screen. A NULLObject placeholder in the selection list
   * means there is no selection map.
   */
  private void generatePrinter(boolean preview){
    Vector objects = (Vector) ivObjectVectors.elementAt(ivAktPos);
    KomfortHashMap infoSelection = null;
    if (! (ivSelectionHashMaps.elementAt(ivAktPos) instanceof NULLObject)){
      infoSelection = (KomfortHashMap) ivSelectionHashMaps.elementAt(ivAktPos);
    }
    printFactSheet(preview, objects, ivGroup, ivTitle, WindowUtils.getJFrame(this), infoSelection);
  }

  /** Druckt alle im selben Frame geöffneten Fact-Sheets.  */
  private void printAllFactSheets(boolean preview){
    // The Class object is looked up by name once and then cached in the static
    // closableTabbedPaneClass for later calls.
    Class c = closableTabbedPaneClass;
    if (c == null){
      try{
        c = Class.forName("mausoleum.gui.ClosableTabbedPane");
      } catch(ClassNotFoundException cnfe){
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
      closableTabbedPaneClass = c;
    }
    // Finds the enclosing ClosableTabbedPane. If there is none, nothing is printed.
    ClosableTabbedPane ctb = (ClosableTabbedPane)WindowUtils.findComponent(c, this);
    if (ctb != null){
      Vector factSheetPanels = new Vector();
      Component[] arr = ctb.getAllTabComponents();
      if (arr != null){
        for (int i=0;i<arr.length;i++){
          if (arr[i] instanceof FactSheetPanel){
            factSheetPanels.add(arr[i]);
          }
        }
      }
      if (!factSheetPanels.isEmpty()){
        // One dialog serves all tabs, so every fact sheet gets the same page format and the same
        // page-break choice.
        boolean[] pageBreaks = new boolean[1];
        CPPageFormat pageFormat = getPageFormat(preview, WindowUtils.getJFrame(this), pageBreaks);
        if (pageFormat != null){
          Vector documentElements = new Vector();
          FactSheetPanel fsp;
          Vector objects;
          KomfortHashMap infoSelection;
          Iterator iterator = factSheetPanels.iterator();
          while (iterator.hasNext()){
            fsp = (FactSheetPanel)iterator.next();
            // Each panel contributes only its current history page, with its own group, title and
            // selection.
            objects = (Vector)fsp.ivObjectVectors.elementAt(fsp.ivAktPos);
            infoSelection = null;
            if (!(fsp.ivSelectionHashMaps.elementAt(fsp.ivAktPos) instanceof NULLObject)){
              infoSelection = (KomfortHashMap)fsp.ivSelectionHashMaps.elementAt(fsp.ivAktPos);
            }
            Vector ttarget = new Vector();
            FactSheet.fillElements(fsp.ivGroup, objects, (int)pageFormat.getImageableWidth(), ttarget, null, infoSelection);
            Vector tdoc = FactSheetPrinter.createDocument(ttarget, pageFormat, fsp.ivTitle, true, pageBreaks[0]);
            // The page lists of all panels are joined in tab order and sent as one print job or
            // one preview.
            documentElements.addAll(tdoc);
          }
          printIt(documentElements, pageFormat, preview);
        }
      }
    }
  }
  
  /**
   * Builds print pages at the printable width of the chosen format, which can differ from the
   * width of 600 used on screen. Null or empty objects, or a null format from the dialog, print
   * nothing.
   */
  public static void printFactSheet(boolean preview, Vector objects, String group, String title, JFrame sender, KomfortHashMap infoSelection){
    if (objects != null && !objects.isEmpty()){
      boolean[] pageBreaks = new boolean[1];
      CPPageFormat pageFormat = getPageFormat(preview, sender, pageBreaks);
      if (pageFormat != null){
        Vector printElementsTarget = new Vector();
        FactSheet.fillElements(group, objects, (int)pageFormat.getImageableWidth(), printElementsTarget, null, infoSelection);
        Vector documentPages = FactSheetPrinter.createDocument(printElementsTarget, pageFormat, title, true, pageBreaks[0]);
        printIt(documentPages, pageFormat, preview);
      }
    }
  }
  
  /**
   * In preview mode this opens a FactSheetPrintPreviewFrame on the printer object; otherwise
   * printing starts directly. An empty page list does nothing.
   */
  private static void printIt(Vector documentPages, final CPPageFormat pageFormat, boolean preview){
    if (!documentPages.isEmpty()){
      final FactSheetPrinter fsp = new FactSheetPrinter(pageFormat, documentPages, PrinterJob.getPrinterJob());
      if (preview){
        new FactSheetPrintPreviewFrame(fsp);
      } else{
        fsp.printIt();
      }
    }
  }

  /**
   * Shows the page format dialog with an extra page-break checkbox. The checkbox state comes back
   * through pageBreaks[0] because the return value carries the format. In preview mode the button
   * title switches to the preview text.
   */
  private static CPPageFormat getPageFormat(boolean preview, JFrame sender, boolean[] pageBreaks){
    String butTitel = Babel.get("PRINT");
    if (preview){
      butTitel = Babel.get("PRINT_PREVIEW");
    }
    JCheckBox box = new JCheckBox(Babel.get("PAGEBREAK_FOR_RECORDS"));
    box.setOpaque(false);
    Vector extracomps = new Vector();
    extracomps.add(box);
    CPPageFormat format = CPPageFormatDialog.getPageFormat(sender, null, butTitel, extracomps);
    pageBreaks[0] = box.isSelected();
    return format;
  }
    
  /**
   * Pushes a page: it keeps entries 0 to ivAktPos, appends the new objects and selection, and
   * moves ivAktPos to the new entry. Example: history [A, B, C] at position 1 plus new D becomes
   * [A, B, D] at position 2, so C can no longer be reached with forward. The two vectors always
   * keep the same length.
   */
  private void handleObjects(Vector objects, boolean changeScrollPos, KomfortHashMap infoSelection){
    // Vernichtet alles in den ObjectsVectors nach der aktuellen,
    if (ivAktPos >= 0){
      // Vector mit den aktuellen Elementen bilden (0..akt)
      Vector zv = new Vector(ivAktPos);
      for (int i=0;i<=ivAktPos;i++){
        zv.add(ivObjectVectors.elementAt(i));
      }
      ivObjectVectors.clear();
      ivObjectVectors.addAll(zv);
      ivObjectVectors.add(objects);

      zv.clear();
      for (int i=0;i<=ivAktPos;i++){
        zv.add(ivSelectionHashMaps.elementAt(i));
      }
      ivSelectionHashMaps.clear();
      ivSelectionHashMaps.addAll(zv);
      // A null selection is stored as NULLObject.INSTANCE so that every page still has an entry in
      // the list.
      if (infoSelection == null){
        ivSelectionHashMaps.add(NULLObject.INSTANCE);
      } else{
        ivSelectionHashMaps.add(infoSelection);
      }
      ivAktPos++;
    } else{
      ivObjectVectors.clear();
      ivObjectVectors.add(objects);
      ivSelectionHashMaps.clear();
      // For the first page the selection is stored as given and may be null. The readers treat
      // null the same as the placeholder.
      ivSelectionHashMaps.add(infoSelection);
      ivAktPos = 0;
    }
    displayObjects(objects, changeScrollPos, infoSelection);
  }

  /**
   * Renders the objects through FactSheet.fillElements at width 600 with no group. The returned y
   * is handed to the component along with the elements, and the short title collected in
   * kurzTitelSB becomes ivTabName.
   */
  private void displayObjects(Vector objects, boolean changeScrollPos, KomfortHashMap infoSelection){
    StringBuffer kurzTitelSB = new StringBuffer();
    Vector elements = new Vector();
    int y = FactSheet.fillElements(null, objects, 600, elements, kurzTitelSB, infoSelection);
    ivTabName = kurzTitelSB.toString();
    ivComponent.setElements(elements, y);
    ivComponent.revalidate();
    ivComponent.repaint();
    if (changeScrollPos){
      ivScrollpane.getVerticalScrollBar().setValue(0);
    }
    // Sets the title on whichever tab holds this panel, if the panel is inside a JTabbedPane.
    final JTabbedPane jtb = WindowUtils.getJTabbedPane(this);
    if (jtb != null){
      int count = jtb.getTabCount();
      for (int i=0;i<count;i++){
        if (jtb.getComponentAt(i) == this){
          jtb.setTitleAt(i, ivTabName);
        }
      }
    }
    checkButs();
    DormantPanel.actionDone();
  }

  /**
   * Forward is enabled only when a later page exists, and back only when ivAktPos is above 0.
   * Example: three pages at position 1 enable both buttons.
   */
  protected void checkButs(){
    ((JComponent) ivButtonsHT.get(COM_VOR)).setEnabled(ivAktPos < ivObjectVectors.size() -1);
    ((JComponent) ivButtonsHT.get(COM_ZURUECK)).setEnabled(ivAktPos > 0);
  }

  /**
   * Clears each stored object list in place, then the history, the buttons and the selections.
   * Once ivButtonsHT is empty, layoutContainer positions only the scroll pane.
   */
  public void mDispose() {
    // Alle Vektoren wegschmeissen
    if (ivObjectVectors != null){
      Iterator iter = ivObjectVectors.iterator();
      Vector v;
      while (iter.hasNext()){
        v = (Vector) iter.next();
        v.clear();
      }
      ivObjectVectors.clear();
    }
    ivButtonsHT.clear();
    ivObjectVectors.clear();
    ivSelectionHashMaps.clear();
  }

  /**
   * Builds the popup for the last pressed link. Its actions read ivLink when an item is chosen,
   * not when the menu is built. Without a link, only the component's own popup items are added.
   */
  final JPopupMenu createMenu(boolean hasLink){
    JPopupMenu erg = new JPopupMenu();
    JMenuItem item;
    if (hasLink){
      item = new JMenuItem(Babel.get("FS_PM_OPEN_HERE"));
      item.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          gleicherTab(IDObjectMerker.getObjectsFromLink(ivLink));
        }
      });
      erg.add(item);
      item = new JMenuItem(Babel.get("FS_PM_OPEN_NEW_TAB"));
      item.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          neuerTab(IDObjectMerker.getObjectsFromLink(ivLink), null);
        }
      });
      erg.add(item);
      item = new JMenuItem(Babel.get("FS_PM_OPEN_NEW_FRAME"));
      item.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          neuesFenster(IDObjectMerker.getObjectsFromLink(ivLink));
        }
      });
      erg.add(item);
      item = new JMenuItem(Babel.get("FS_PM_APPEND"));
      item.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          anhaengen(IDObjectMerker.getObjectsFromLink(ivLink));
        }
      });
      erg.add(item);
      // The remaining items appear only while the Inspector is alive and awake and
      // getCommonIDObjectType returns something other than -1.
      if (Inspector.getInspector().isAliveAndAwake()){
        int ot = IDObjectMerker.getCommonIDObjectType(ivLink, -1);
        if (ot != -1){
          item = new JMenuItem(Babel.get("FS_PM_SHOW_IN_TAB"));
          item.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
              Vector v = IDObjectMerker.getObjectsFromLink(ivLink);
              if (v != null && !v.isEmpty()){
                MausoleumTableModel mtm = null;
                // The table model is chosen from the class of the first object only. If that class
                // matches none of the six types, no tab opens.
                if (v.elementAt(0) instanceof Mouse){
                  mtm = new MTMouseFS();
                } else if (v.elementAt(0) instanceof Cage){
                  mtm = new MTCageFS();
                } else if (v.elementAt(0) instanceof Line){
                  mtm = new MTLineFS();
                } else if (v.elementAt(0) instanceof Strain){
                  mtm = new MTStrainFS();
                } else if (v.elementAt(0) instanceof Locus){
                  mtm = new MTLocusFS();
                } else if (v.elementAt(0) instanceof User){
                  mtm = new MTUserFS();
                }
                if (mtm != null){
                  MausoleumTable mt = new MausoleumTable(mtm, false);
                  mt.setIsSubdisplay();
                  mt.setHeader("");
                  mtm.setTable(v);
                  mt.setOwnerButtonState(true);
                  StringBuffer kurzTitelSB = new StringBuffer();
                  // The tab title counts the objects; for example, three objects give "T 3
                  // objects".
                  if (v.size() == 1){
                    kurzTitelSB.append("T 1 object");
                  } else{
                    kurzTitelSB.append("T ").append(v.size()).append(" objects");
                  }
                  neuerTab(mt, kurzTitelSB.toString());
                }
              }
            }
          });
          erg.add(item);
          // Auch Käfige in ihrem Eltern-Käfig anzeigen!
          if ((ot == 1 || ot == 2) && IDObjectMerker.isSingleObjectLink(ivLink)){
            Vector sov = IDObjectMerker.getObjectsFromLink(ivLink);
            IDObject ido = (IDObject)sov.elementAt(0);
            if (ido.isAliveAndVisible()){
              boolean possible = false;
              if (ido instanceof Cage){
                Cage cage = (Cage)ido;
                possible = cage.getSuperCageIfThere().getRack() != null;
              } else if (ido instanceof Mouse){
                Mouse mouse = (Mouse)ido;
                possible = mouse.getRack() != null;
              }
              if (possible){
                item = new JMenuItem(Babel.get("FS_PM_SHOW_POS"));
                item.addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent e) {
                    // The link is resolved again when the item is chosen. A mouse is shown through
                    // its current cage, and a mouse with no current cage shows nothing.
                    Vector sov = IDObjectMerker.getObjectsFromLink(ivLink);
                    if (sov != null && sov.size() == 1){
                      IDObject ido = (IDObject)sov.elementAt(0);
                      if (ido instanceof Cage){
                        RackFrame.showCagePosition(sov);
                      } 
                      if (ido instanceof Mouse){
                        Cage c = ((Mouse)ido).getActCage();
                        if (c != null){
                          sov = new Vector();
                          sov.add(c);
                          RackFrame.showCagePosition(sov);
                        }
                      }
                    }
                  }
                });
                erg.add(item);
              }
            }
          }
        }
      }
    }
    // The component's own popup items are appended in both cases, after any link items.
    if (ivComponent != null){
      ivComponent.addPopupItems(erg);
    }
      return erg;
  }

  /**
   * Entry point for FactSheetPrintDelegate. It prints or previews the current page just as the
   * buttons do.
   */
  public void printFactSheet(boolean isPreview) {
    generatePrinter(isPreview);
  }
  /* Interface ActionListener */
  public void actionPerformed(ActionEvent e) {
    // Dispatches on the commands set by enterButton; unknown commands are ignored.
    String comm = e.getActionCommand();
    if (comm.equals(COM_VOR)){
      vor();
    } else if (comm.equals(COM_ZURUECK)){
      zurueck();
    } else if (comm.equals(COM_COPYTAB)){
      tabKopie();
    } else if (comm.equals(COM_PRINT)){
      generatePrinter(false);
    } else if (comm.equals(COM_PREVIEW)){
      generatePrinter(true);
    } else if (comm.equals(COM_PRINT_ALL)){
      printAllFactSheets(false);
    } else if (comm.equals(COM_PREVIEW_ALL)){
      printAllFactSheets(true);
    }
  }
  /* Interface LayoutManager */
  public void addLayoutComponent(String s, Component c) {
  }
  /**
   * Places the scroll pane inside a RAND margin above a row of buttons BUT_HEIGHT tall, with RAND
   * between the two. Each button starts from its preferred width, and the space left over is
   * shared out evenly.
   */
  public void layoutContainer(Container c) {
    Dimension d = c.getSize();
    final int width = d.width;
    final int height = d.height;
    final int innerwidth = width - 2 * RAND;
    final int innerheight = height - 2 * RAND;

    final int obenheight = innerheight - RAND - BUT_HEIGHT;
    ivScrollpane.setBounds(RAND, RAND, innerwidth, obenheight);

    int uy = 2 * RAND + obenheight;
    if (ivButtonsHT != null && !ivButtonsHT.isEmpty()){
      final int anzbuts = ivButtonsHT.size();
      final int urand = 3;
      final int raender = (anzbuts-1) * urand;
      final int platz = innerwidth - raender;
      // The buttons are placed left to right in this fixed order. Each command needs a button in
      // ivButtonsHT, and anzbuts counts the map, so the map and this list must hold the same seven
      // buttons.
      final String[] BUT_LAYOUT_COMS = {COM_ZURUECK, COM_VOR, COM_COPYTAB,COM_PREVIEW,COM_PRINT,COM_PREVIEW_ALL,COM_PRINT_ALL};
      int sum = 0;
      JComponent jc;
      for (int i=0;i<BUT_LAYOUT_COMS.length;i++){
        jc = (JComponent) ivButtonsHT.get(BUT_LAYOUT_COMS[i]);
        sum += jc.getPreferredSize().width;
      }
      // Example: 7 buttons with 3-pixel gaps lose 18 pixels, so innerwidth 790 leaves platz 772.
      // If the preferred widths sum to 500, uebrig is 272, each button gets 38 more, and the
      // remaining 6 pixels go one each to the first six buttons.
      int uebrig = platz - sum;
      final int ganzuebrig = uebrig/anzbuts;
      // If the preferred widths exceed the space, uebrig is negative and every button shrinks by
      // the truncated share. restuebrig is then zero or negative, so no extra pixels are handed
      // out.
      int restuebrig = uebrig - anzbuts * ganzuebrig;
      int ux = RAND;
      for (int i=0;i<BUT_LAYOUT_COMS.length;i++){
        jc = (JComponent) ivButtonsHT.get(BUT_LAYOUT_COMS[i]);
        int w = jc.getPreferredSize().width+ganzuebrig;
        if (restuebrig > 0){
          w++;
          restuebrig--;
        }
        jc.setBounds(ux, uy, w, BUT_HEIGHT);
        ux += w + urand;
      }
    }
  }
  /**
   * Both sizes are fixed and do not depend on the buttons' content.
   */
  public Dimension minimumLayoutSize(Container c) {
    return new Dimension(400,300);
  }
  public Dimension preferredLayoutSize(Container c) {
    return new Dimension(800,600);
  }
  public void removeLayoutComponent(Component c) {
  }

  // Zwischenspeicher für die Klasse ClosableTabbedPane
  static Class closableTabbedPaneClass;

}
