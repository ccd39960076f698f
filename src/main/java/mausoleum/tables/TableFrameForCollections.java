package mausoleum.tables;

import de.mellerel.netobjects.util.MyDate;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mausoleum.factsheets.sessionreports.SessionReport;
import mausoleum.gui.ClosableTabbedPane;
import mausoleum.gui.RequesterPane;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.inspector.Inspector;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.room.RoomStatusListener;
import mausoleum.tables.models.MTMouse;

/**
 * Dieser {@link JFrame} zeigt Sammlungen von Tabellen in einem
 * ClosableTabbedPane an.
 */
public abstract class TableFrameForCollections 
    extends JFrame 
    implements RoomStatusListener, OwnAllListener
{
    /** Serial. */
    private static final long serialVersionUID = 14881153L;

    /** Pane, das die angezeigten Tabellen enthaelt. */
    final ClosableTabbedPane ivTabbedPane = new ClosableTabbedPane(true,true);

    /**
     * Fuegt Objekte einer Session-Tabelle hinzu und markiert den Session-Report als veraendert.
     * @param objekte die hinzuzufuegenden Objekte
     * @param table die Zieltabelle
     * @param title der Tab-Titel
     * @param sessionStatus der Typ fuer den Session-Report
     */
    public static void addReportObjects(Vector objekte, MausoleumTable table, String title, int sessionStatus) {
      // A null table is skipped entirely, and then the session report is not marked dirty either.
      if (table != null) {
        table.ivModel.addObjectsToTable(objekte);
        // Mouse models are refreshed through tableChanged with the selection taken before the
        // refresh, so selected rows stay selected. Other models only get the count in their tab
        // title updated.
        if (table.ivModel instanceof MTMouse) {
          table.ivModel.tableChanged(table.ivModel.getSelectedObjects());
        } 
        else {
          // Hinter dem Label soll in eckigen Klammern die aktuelle Anzahl
          // stehen, etwa so: "Neue Kaefige [5]".
          MausoleumTableTabbedPane.setCountTitleFor(title, table);
        }
        // This runs on every call with a non-null table, whatever the objects passed.
        SessionReport.setDirty(sessionStatus);
      }
    }
    
    /** 
     * Dieser Konstruktor baut den Inhalt des Frames auf und setzt die
     * Titelleiste.
     */
    public TableFrameForCollections()
    {
        /* Icon setzen. */
        setIconImage(MausoleumImageStore.getLogo());
        // The tabbed pane must be added to this RequesterPane, which is why the content pane is
        // replaced before the add below.
        setContentPane(new RequesterPane(new BorderLayout()));

        // "Center" is the same constraint as BorderLayout.CENTER.
        getContentPane().add("Center",ivTabbedPane);

        /* Koordinaten zugreifen/ festlegen. */
        WindowUtils.setRememberedBounds(this,new Rectangle(10,10,500,400));

        /* Titelleiste "bestuecken". */
        setWindowTitle();

        /*
        * Der folgende Listener merkt sich die neuen Koordinaten.
        */
        addComponentListener
        (
          new ComponentAdapter()
          {
            @Override
            public void componentResized(ComponentEvent evt)
            {
              // Bounds are saved on every resize and move, so the last position is kept even if
              // the window is never closed.
              rememberBounds();
            }


            @Override
            public void componentMoved(ComponentEvent evt)
            {
              rememberBounds();
            }
          }
        );


        /* WindowListener und ChangeListener fuer die TabbedPane. */
        addWindowListener
        (
          new WindowAdapter()
          {
            @Override
            public void windowClosing(WindowEvent e)
            {
              // Closing only hides the frame. The subclass singletons keep it and show it again
              // through showCollection.
              rememberBounds();
              setVisible(false);
              Inspector.setToDefault();
            }


            @Override
            public void windowActivated(WindowEvent e)
            {
              // Every tab must hold a MausoleumTable or this cast fails. With no tab selected,
              // null is passed.
              Inspector.adjustToTable((MausoleumTable) ivTabbedPane.getSelectedComponent());
            }
          }
        );

        ivTabbedPane.addChangeListener
        (
          new ChangeListener()
          {
            @Override
            public void stateChanged(ChangeEvent evt)
            {
              Inspector.adjustToTable(
                  (MausoleumTable) ivTabbedPane.getSelectedComponent());
            }
          }
        );


        /* Auf Aenderung des Raum-Status horchen. */
        RoomAction.addListener(this);
        setWindowTitle();

    } //Ende des Konstruktors

    /**
     * Zeigt das uebergebene Model als neuen Tab im ClosableTabbedPane an.
     * @param model Model
     * @param header Titelzeileninhalt
     * @param tabTitle Titel/Beschriftung
     */

    public void showCollection(MausoleumTableModel model, String header, String tabTitle) {

      // A new table and a new tab are made on every call. Showing the same model twice gives two
      // tabs.
      final MausoleumTable m = new MausoleumTable(model, false);

      m.setHeader(header);
      m.setIsSubdisplay();//ermoeglicht das Streichen des Tabs
      m.setOwnerButtonState(true);//enabled den own-Button

      /*
      * Neuer Tab im ClosableTabbedPane mit der
      * Datums-Info als Bezeichnung
      */
      String datum = DatumFormat.getTimeString(new MyDate(new GregorianCalendar()));

      // With a null tabTitle the tab shows only the time, for example "14:05" instead of "Cage 12
      // 14:05".
      ivTabbedPane.addTab(tabTitle != null ? tabTitle + " " + datum : datum, m);

      //Auf die neu entstandene Tabelle "fokusieren"
      ivTabbedPane.selectLastTab();
      /* Den ganzen Frame aktivieren. */
      WindowUtils.bringUpFrame(this);
    }

    /**
     * Merkt sich die aktuellen Koordinaten des Frames.
     */
    final void rememberBounds()
    {
      WindowUtils.rememberBounds(this);
    }

    /**
     * Wird aufgerufen, wenn sich der Raum-Status aendert.
     */
    public void roomStatusChanged() {
        setWindowTitle();
    }


    /**
     * Wird getriggert, wenn sich der Wert von 'Besitze alle Tiere' geaendert hat.
     */
    @Override
    public void ownAllStatusChanged()
    {
        setWindowTitle();
    }



    /**
     * Setzt den Titel aus Praefix und Raumstatus.
     */
    public void setWindowTitle()
    {

        // Runs during the constructor, so getTitelPrefix must not depend on subclass instance
        // fields.
        StringBuilder msb = new StringBuilder(getTitelPrefix());

        /* Jetzt den Raumstatus anfuegen. */
        msb.append(" ").append(RoomAction.cvRoomStatus).append(" ");
        // The room status is appended through StringBuilder.append, so a null status shows as
        // "null".
        setTitle(msb.toString());
    }

    public abstract String getTitelPrefix();

}
