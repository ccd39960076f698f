/*
 * Client window for the report: showReport asks the server to start a run and gets a ticket, then
 * the window polls the server with that ticket every two seconds on its own thread. Each answer
 * goes through handleResult on the Swing event thread, which lays the report out via
 * TierSchutzReportD1FS in a scrollable fact sheet, grey while counts are interim and white once
 * the final bin map arrives. Pressing a linked element loads its objects into the table below the
 * sheet.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import mausoleum.alert.Alert;
import mausoleum.factsheets.FactSheetComponentScreen;
import mausoleum.factsheets.IDObjectMerker;
import mausoleum.factsheets.PrintElementFactSheet;
import mausoleum.gui.ColorManager;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FocusHoler;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.tables.MausoleumTable;
import mausoleum.tables.models.MTMouseTSRD1;
import mausoleum.ui.UIDef;

public class TierSchutzReportD1Client extends JFrame implements Runnable {

  private static final long serialVersionUID = 1816186156L;
  final FactSheetComponentScreen ivComponent;
  final JScrollPane ivScrollpane;
  private TierSchutzReportD1FS ivFS = new TierSchutzReportD1FS();
  public String ivTicket;
  public int[] ivArr;
  public int ivStart;
  public int ivEnd;
  /**
   * Set by the polling thread once a final answer or a failure arrives; it ends the loop in run.
   */
  public boolean ivComplete = false;
  /**
   * Link of the element last pressed in the sheet, null when the press hit none.
   */
  public String ivLink = null;
  final MTMouseTSRD1 ivMouseModel = new MTMouseTSRD1();
  final MausoleumTable ivMouseTable = new MausoleumTable(ivMouseModel, false);

  /**
   * The array from getReportAndDates(1) is sent as the request, and its entries 2 and 3 serve as
   * period start and end; null stops here. Sending without a ticket starts the server run, and a
   * null answer means it could not start.
   */
  public static void showReport() {
    int[] arr = TierschutzReport.getReportAndDates(1);
    if (arr != null) {
      String ticket = (String)RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_SONDER_REPORT,
                                                                              arr, UserManager.
                                                                                  getFirstGroup());
      if (ticket != null) { //das knnte ne komplexe Anfrage werden
        new TierSchutzReportD1Client(arr, ticket);
      } else {
        Alert.showAlert(Babel.get("REPORT_NOT_POSSIBLE"), true);
      }
    }
  }

  /**
   * The polling thread is started before the widgets are built; its updates reach them only
   * through invokeLater, and it sleeps two seconds before its first poll.
   */
  private TierSchutzReportD1Client(int[] arr, String ticket) {
    setTitle(Babel.get("REP_TS_D1"));
    setIconImage(MausoleumImageStore.getLogo());

    ivStart = arr[2];
    ivEnd = arr[3];
    ivTicket = ticket;
    ivArr = arr;
    new Thread(this).start();
    ivComponent = new FactSheetComponentScreen(true);
    ivScrollpane = new JScrollPane(ivComponent);
    ivScrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    ivScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    ivScrollpane.getVerticalScrollBar().setUnitIncrement(20);
    // Lets the fact sheet redo its layout whenever the scroll pane changes size.
    ivScrollpane.addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          ivComponent.manageResize();
          ivScrollpane.repaint();
        }
      });
    ivComponent.addMouseListener(new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
          // isMetaDown is true for right-button events in AWT; such a release opens the sheet's
          // popup menu.
          if (e.isMetaDown()) {
            JPopupMenu erg = new JPopupMenu();
            ivComponent.addPopupItems(erg);
            erg.show(ivComponent, e.getX(), e.getY());
          }
        }

        // A press on an element with a non-blank link replaces the table contents with the objects
        // that link names, unless it is a right press, which only records the link. Loading
        // failures are ignored and the cursor is reset either way.
        public void mousePressed(MouseEvent e) {
          ivLink = null;
          Object o = ivComponent.getElementAt(e.getPoint(), -1);
          if (o instanceof PrintElementFactSheet) {
            PrintElementFactSheet pe = (PrintElementFactSheet)o;
            ivLink = pe.ivLink;
            if (ivLink != null && ivLink.trim().length() != 0) {
              ivComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              try {
                if (!SwingUtilities.isRightMouseButton(e)) {
                  ivMouseTable.setHeader(pe.ivLinkDescr);
                  ivMouseModel.setTable(IDObjectMerker.getObjectsFromLink(ivLink));
                }
              } catch (Exception e1) {
              }
              ivComponent.setCursor(Cursor.getDefaultCursor());
            }
          }
        }
      });

    ivMouseTable.setHeader("");
    ivMouseTable.setIsSubdisplay();
    JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // The sheet gets 70 percent of any extra height, the table the rest.
    jsp.setResizeWeight(0.7);
    getContentPane().add(jsp);
    jsp.add(ivScrollpane);
    jsp.add(ivMouseTable);
    // A String argument renders the sheet in interim style, here with no bins, until the first
    // poll answer.
    handleResult("|");

    setBounds(UIDef.getScaled(10), UIDef.getScaled(10), UIDef.getScaled(800), UIDef.getScaled(700));
    if (!ivComponent.hasFocus()) {
      new FocusHoler(ivComponent);

    }
    setVisible(true);
  }
  /**
   * Polls with the ticket until a final result or a failure. The server drops a final result once
   * delivered, so the loop must stop after the first non-interim answer.
   */
  public void run() {
    while (!ivComplete) {
      try {
        Thread.sleep(2000);
      } catch (Exception e) {
      }
      String res = (String)RequestManager.createSendAndGetObjectIfFinished(ObjectRequest.ACTION_SONDER_REPORT,
          ivArr, UserManager.getFirstGroup(), ivTicket);
      if (res != null) { //das knnte ne komplexe Anfrage werden
        if (res.startsWith(TierSchutzReportD1.INTERMEDIATE)) {
          handleResultLater(res);
        } else {
          handleResultLater(IDObjectXMLHandler.getObject(res, UserManager.getFirstGroup(), true));
          ivComplete = true;
        }
      } else {
        ivComplete = true;
        Alert.showAlert(Babel.get("REPORT_NOT_POSSIBLE"), true);
      }
    }
  }  //end of method run

  private void handleResultLater(final Object result) {
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          handleResult(result);
        }
      });
  }

  /**
   * A String means interim counts: grey background and no print delegate. Anything else is the
   * parsed final map, which also enables printing. Layout starts at y 0 with width 600, and the
   * returned y is passed on with the elements.
   */
  private void handleResult(Object result) { //result ist entweder ein String mit Zwischenergebnissen oder das fertige Ergebnisobjekt
    ivComponent.setBackground(result instanceof String ? ColorManager.getColorFromString(
        "gainsboro")
        : Color.white);
    Vector target = new Vector();
    int y = ivFS.addPrintElements(UserManager.getFirstGroup(), new TSD1Rep(result, ivStart, ivEnd), 0,
        600, target, null, null);
    ivComponent.setElements(target, y);
    ivComponent.revalidate();
    ivComponent.repaint();
    if (!(result instanceof String)) {
      ivComponent.setPrintDelegate(ivFS);
    }
  }

  /**
   * Value handed to the fact sheet layout: the result plus title, period and creation-time lines
   * built from the given dates and the current time.
   */
  public static class TSD1Rep {
    public String ivTitel;
    public String ivZeitraum;
    public String ivZeitpunkt;
    public Object ivObject; //entweder String (= intermediate result) oder das Endergebnis

    public TSD1Rep(Object result, int start, int end) {
      ivObject = result;
      ivTitel = new StringBuffer(String.valueOf(Babel.get("REP_TS_D1"))).append(" ").
          append(Babel.get("GROUP")).append(" ").append(UserManager.getGroupOfUser()).toString();
      ivZeitraum = new StringBuffer("Berichtstzeitraum: ").
          append(DatumFormat.getJustDateString(start)).append(" - ").
          append(DatumFormat.getJustDateString(end)).toString();
      ivZeitpunkt = new StringBuffer("Bericht erstellt: ").
          append(DatumFormat.getDateTimeString(new GregorianCalendar())).toString();
    }
  }

}
