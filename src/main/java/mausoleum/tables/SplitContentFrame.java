/*
 * Splits the objects of a table model into groups by the values of one column. A list of group
 * names sits on the left, and a table on the right shows the union of the selected groups.
 * showSplittedTable has the source model fill the group list and the object map, with three
 * placeholder groups (all, empty, non-empty) in front. It then builds the frame around a fresh
 * default model that copies the source's columns and widths. The constructor reduces each group to
 * identifier keys and stores each object once in a shared key map, so selecting several groups
 * merges them by key. A frame that is registered as a consumer drops objects that leave a service
 * room from every group and rebuilds its view.
 */
package mausoleum.tables;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectConsumer;
import de.mellerel.netobjects.objectstore.ObjectStoreClient;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mausoleum.gui.RequesterPane;
import mausoleum.helper.FontManager;
import mausoleum.helper.MausoleumImageStore;
import mausoleum.helper.WindowUtils;
import mausoleum.main.MausoleumClient;
import mausoleum.ui.UIDef;

public class SplitContentFrame extends JFrame implements ObjectConsumer
{
  private static final long serialVersionUID = 14861313L;
  
  /**
   * Holds the group names in the order ermittleFilterUndSplitte leaves them, with the three
   * placeholders first.
   */
  private final JList ivFilterNameList;
  /**
   * Maps a group name to a Vector of identifier strings. The cell renderer reads the bracketed
   * counts from these vectors, and objectLeftServiceRoom shrinks them in place.
   */
  private final HashMap ivObjectKeysByFilterName;
  /**
   * Maps an identifier string to its object. An object that appears in several groups is stored
   * once; if two objects share an identifier string, the one put last wins.
   */
  private final HashMap ivAllObjectsByKey;
  /**
   * A separate default model obtained from the source model; this frame's table shows it, not the
   * source model itself.
   */
  private final MausoleumTableModel ivModel;
  private final JLabel ivListLabel = new JLabel();
  /**
   * A reusable set of keys already collected. It is cleared at the start of each multi-group
   * rebuild so that no object appears twice.
   */
  private final HashSet ivDrin = new HashSet(1000);

  /** Gets called onto the object of a MausoleumTableModel to create and display a splitted table */
  public static void showSplittedTable(final MausoleumTableModel model, final int splitIndex)
  {
    final String[] filterCols = model.getAllSplitableCols();
    // A null column list or an out-of-range index opens no window at all.
    if(filterCols != null && splitIndex >= 0 && splitIndex < filterCols.length)
    {
      final HashMap splitMap = new HashMap();
      final Vector filterNamen = new Vector();
      
      // Platzhalter '<alle>' als erster Eintrag
      String allSignal = Babel.get("ALL");
      // The placeholders are registered before the model adds its own groups, so they head the
      // list in this order. Their names are handed to ermittleFilterUndSplitte together with the
      // map and list it fills.
      splitMap.put(allSignal, new Vector());
      filterNamen.add(allSignal);
      // Platzhalter '<EMPTY>' als zweiter Eintrag
      String emptySignal = Babel.get("EMPTY");
      splitMap.put(emptySignal, new Vector());
      filterNamen.add(emptySignal);
      // Platzhalter '<NON EMPTY>' als dritter Eintrag
      String nonEmptySignal = Babel.get("NON_EMPTY");
      splitMap.put(nonEmptySignal, new Vector());
      filterNamen.add(nonEmptySignal);
      // jetzt ermitteln
      model.ermittleFilterUndSplitte(filterCols[splitIndex], filterNamen, splitMap, allSignal, emptySignal, nonEmptySignal);
      
      MausoleumTableModel mtm = model.getDefaultModel();
      // The flag is cleared on the fresh model before the frame copies columns and widths into it.
      mtm.ivStoreSettingsUponChange = false;
      SplitContentFrame scf = new SplitContentFrame(filterCols[splitIndex], filterNamen, splitMap, mtm, model);
      WindowUtils.bringUpFrame(scf);
      // A frame is registered as a consumer only for a caretaker service client and only for
      // object types that can sit in a room. Frames that are not registered keep their groups as
      // they were built.
      if(MausoleumClient.isServiceCaretaker() && IDObject.canSitInRoom(model.getObjectType())) ObjectStoreClient.addConsumer(scf, 1);
    }
  }
  
  public SplitContentFrame(final String col, final Vector filterNames, final HashMap objectsByFilterName, final MausoleumTableModel mtm, final MausoleumTableModel model)
  {
    // The _COL_ token in the translated title is replaced by the translated column name wrapped as
    // >name<.
    setTitle(StringHelper.gSub(Babel.get("SPLITTED_TABLES"), "_COL_", new StringBuffer(">").append(Babel.get(col)).append("<").toString(), true));
    setIconImage(MausoleumImageStore.getLogo());
    ivModel = mtm;
    
    ivObjectKeysByFilterName = new HashMap();
    ivAllObjectsByKey = new HashMap(1000);
    // generieren der Hashs: Schlüssel-Vector für jedes Filter-Objekt und Gesamt-Hash mit allen Objekten
    
    Iterator iter = objectsByFilterName.keySet().iterator();
    // Each group's Vector of objects, placeholders included, becomes a Vector of keys in the same
    // order, and every object is recorded under its key.
    while(iter.hasNext())
    {
      Object filterName = iter.next();
      Vector v = (Vector)objectsByFilterName.get(filterName);
      Vector nv = new Vector(v.size());
      Iterator iterator = v.iterator();
      while(iterator.hasNext())
      {
        IDObject ido = (IDObject)iterator.next();
        String key = ido.getIdentifierString();
        ivAllObjectsByKey.put(key, ido);
        nv.add(key);
      }
      ivObjectKeysByFilterName.put(filterName, nv);
    }
    
    ivFilterNameList = new JList(filterNames);
    ivFilterNameList.addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent event)
        {
          // Rebuilds only after a mouse-drag selection settles, not on every intermediate event.
          if(!event.getValueIsAdjusting()) subsetsSelected();
        }
      }
    );
    ivListLabel.setFont(FontManager.getFont("SSB12"));
    
    // One JLabel is shared by every cell. For example, a group holding 25 keys renders as "name
    // [25]", and a name with no vector renders plain.
    ivFilterNameList.setCellRenderer(new ListCellRenderer()
      {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
          String name = value instanceof String ? (String)value : value.toString();
          Vector v = (Vector)ivObjectKeysByFilterName.get(value);
          if(v != null) ivListLabel.setText(new StringBuffer(String.valueOf(name)).append(" [").append(v.size()).append("]").toString());
          else          ivListLabel.setText(name);
          
          // The background and opacity are set on every call because the label is shared;
          // otherwise one row's highlight would carry over to the next row painted.
          if(isSelected)
          {
            ivListLabel.setBackground(UIDef.SELECTED_BACKGROUND);
            ivListLabel.setOpaque(true);
          }
          else
          {
            ivListLabel.setBackground(null);
            ivListLabel.setOpaque(false);
          }
          return ivListLabel;
        }
      }
    );
    ivFilterNameList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    ivFilterNameList.setBorder(new EmptyBorder(UIDef.getScaled(3), UIDef.getScaled(3), UIDef.getScaled(3), UIDef.getScaled(3)));
    
    // Column definitions are copied before the table is built on ivModel, and widths are copied
    // after it exists.
    ivModel.takeColumnDefinitionsFromModel(model);    
    MausoleumTable table = new MausoleumTable(ivModel, false);
    table.setIsSubdisplay();
    
    ivModel.takeWidthsFromModel(model);
    
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(ivFilterNameList), table);
    split.setDividerLocation(180);    
    
    setContentPane(new RequesterPane(new BorderLayout()));
    getContentPane().add("Center", split);

    setBounds(UIDef.getScaled(10), UIDef.getScaled(10), UIDef.getScaled(700), UIDef.getScaled(500));       
  }
  
  /**
   * Rebuilds the table from the current list selection and is synchronized because the list
   * listener and objectLeftServiceRoom both use it and share ivDrin. No selection gives an empty
   * table. One group is copied directly in key order. Several groups give their union in selection
   * order, each key once: with groups A = {1,2} and B = {2,3} selected, the rows are the objects
   * for 1, 2 and 3.
   */
  private synchronized void subsetsSelected()
  {
    Vector sammler = null;
    Object[] names = ivFilterNameList.getSelectedValues();
    if(names.length != 0)
    {
      if(names.length == 1)
      {
        Vector v = (Vector)ivObjectKeysByFilterName.get(names[0]);
        sammler = new Vector(v.size());
        Iterator iter = v.iterator();
        while(iter.hasNext()) sammler.add(ivAllObjectsByKey.get(iter.next()));
      }
      else
      {
        ivDrin.clear();
        sammler = new Vector(1000);
        for(int i=0; i < names.length; i++)
        {
          Vector v = (Vector)ivObjectKeysByFilterName.get(names[i]);
          Iterator iter = v.iterator();
          while(iter.hasNext())
          {
            String id = (String)iter.next();
            if(!ivDrin.contains(id))
            {
              ivDrin.add(id);
              sammler.add(ivAllObjectsByKey.get(id));
            }
          }
        }
      }
    }
    else sammler = new Vector();
    
    // Selektion zurücksetzen, bevor die Zeilen neu gesetzt werden
    ivModel.ivSelectedRows.clear();
    // The rows are replaced, then sorted, and then makeAktTable(null) rebuilds the displayed
    // table.
    ivModel.setTable(sammler);
    ivModel.resort();
    ivModel.makeAktTable(null);
  }

  public void objectLeftServiceRoom(int objectTyp, String group, HashSet objectIDs)
  {
    // Events for other object types are ignored.
    if(objectTyp == ivModel.getObjectType())
    {
      // The selection is captured first because subsetsSelected clears it; it is restored
      // afterwards only if something was selected.
      Vector prevsel = ivModel.getSelectedObjects();
      
      // v..............: Vector mit Schlüsseln von Objekten
      // iob............: Objekt zum Schlüssel
      // iob.get("IDO_ID"): Objekt-ID des Objekts
      // Löschen aller Schlüssel der Objekte, die den beschriebenen Raum verlassen haben
      Iterator iter = ivObjectKeysByFilterName.values().iterator();
      while(iter.hasNext())
      {
        Vector v = (Vector)iter.next();
        // Matching keys are collected first and removed only after the iteration ends; removing
        // them inside the loop would break v's iterator. An object is removed when both its group
        // and its IDO_ID match. It stays in ivAllObjectsByKey but is no longer reachable through
        // any group.
        Vector raus = new Vector();
        Iterator iter2 = v.iterator();
        while(iter2.hasNext())
        {
          Object key = iter2.next();
          IDObject iob = (IDObject)ivAllObjectsByKey.get(key);
          if(iob.getGroup().equals(group) && objectIDs.contains(iob.get("IDO_ID"))) raus.add(key);
        }
        if(!raus.isEmpty())
        {
          Iterator iterator = raus.iterator();
          while(iterator.hasNext()) v.remove(iterator.next());
        }
      }
      // The group vectors were changed in place, so the list counts drop along with the rows of
      // the rebuilt table.
      subsetsSelected();
      if(!prevsel.isEmpty()) ivModel.adjustSelection(prevsel);
    }    
  }

  /**
   * @see de.mellerel.netobjects.objectstore.ObjectConsumer#handleNewObjects(java.util.Vector)
   */
  public void handleNewObjects(Vector idObjects)
  {
  }

  /**
   * @see de.mellerel.netobjects.objectstore.ObjectConsumer#handleNewObject(de.mellerel.netobjects.objectstore.IDObject)
   */
  public void handleNewObject(IDObject obj)
  {
  }

}
