/*
 * Displays the entries of one definition list type as a sortable table that serves as its own
 * model and cell renderer. The current type in ivTyp decides the layout: TYPE_MICROORGANISM gets
 * four columns read from Microorganism.Keim, and every other type gets a single name column.
 * setObjects switches the type and rebuilds the columns when their count changes. getValueAt
 * supplies the cell text, the renderer styles it by active state, and fillSortablesVector supplies
 * the values that sorting orders by.
 */
package mausoleum.definitionlists;

import de.mellerel.netobjects.util.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import mausoleum.gui.SortButton;
import mausoleum.helper.FontManager;
import mausoleum.ui.UIDef;
import mausoleum.ui.table.SortableTable;
import mausoleum.ui.table.TableSortable;

/**
 * Dieses Objekt ist die Tabelle für die Definitionswerte.
 */

public class ListDefinitionTable extends SortableTable implements TableCellRenderer{

  private static final long serialVersionUID = 1232342L;
  /**
   * Header keys and alignments of the four microorganism columns, indexed by column number; both
   * arrays must match the count that getColumnCount returns for that type.
   */
  private static final String[] KEIM_COL_BABELS = {
    "GETN_NAME",
    "GETN_TYPE",
    "GETN_FELASA",
    "GETN_METHOD"};
  private static final int[] KEIM_COL_ALIGNTMENTS = {
    JLabel.LEFT,
    JLabel.LEFT,
    JLabel.CENTER,
    JLabel.LEFT};

  /**
   * Type whose entries are shown; every column and rendering method reads it.
   */
  private int ivTyp;

  private JLabel ivListLabel = new JLabel();
  /**
   * Keys and alignments of the single column used for all other types.
   */
  private static final String[] COL_BABELS = {
    "GETN_NAME",
  };
  private static final int[] COL_ALIGNTMENTS = {
    JLabel.LEFT,
  };

  /**
   * One shared header component, relabelled for each header cell it paints.
   */
  private SortButton ivColHeaderLabel = new SortButton("");

  private DefaultTableModel ivDTM = new DefaultTableModel();

  public ListDefinitionTable(){
    super();

    getTableHeader().setDefaultRenderer(new TableCellRenderer(){
      public Component getTableCellRendererComponent(
        final JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column){
          ivColHeaderLabel.setText((String)value);
          return ivColHeaderLabel;
      }
    });

    // Registers this table as the renderer for String cells.
    setDefaultRenderer(String.class, this);

    addMouseMotionListener(new MouseMotionAdapter(){
      public void mouseMoved(MouseEvent e){
        String tt = null;
        int row = rowAtPoint(e.getPoint());

        // Rows outside the object list, including -1 when the pointer is below the last row, clear
        // the tooltip by passing null.
        if (row>=0 && (row<ivObjects.size())) {
          ListDefinition ld = (ListDefinition)ivObjects.elementAt(row);
          tt = ld.getTooltip();
        }
        setToolTipText(tt);
      }
    });
  }

  public void setObjects(Vector v, int typ){

    clearSelection();

    // For example, switching from TYPE_MICROORGANISM (4 columns) to any other type (1 column)
    // takes the first branch.
    boolean changeCols = getColumnCount(typ)!=getColumnCount();

    if (changeCols){
      // the column count changes, so the model is reset to make the new columns take effect
      ivObjects.clear();
      if (v!=null) ivObjects.addAll(v);

      // Swapping to the empty DefaultTableModel and back makes JTable rebuild its columns from
      // this model, which now answers with the new ivTyp; ivTyp must change between the two calls.
      setModel(ivDTM);
      ivTyp = typ;
      setModel(this);
    }else{
      ivTyp = typ;
      // Same column layout, so only the rows are replaced through SortableTable.
      super.setObjects(v);
    }
  }

  public int getColumnCount(){ return getColumnCount(ivTyp); }
  public int getColumnCount(int typ){
    return typ==ListDefinition.TYPE_MICROORGANISM?4:1;
  }


  /**
   * columnIndex must be below the column count for the current type, or the array lookup throws.
   */
  public String getColumnName(int columnIndex){ return ivTyp==ListDefinition.TYPE_MICROORGANISM?
    Babel.get(KEIM_COL_BABELS[columnIndex]):
    Babel.get(COL_BABELS[columnIndex]);
  }

  public Object getValueAt(int rowIndex, int columnIndex){

    ListDefinition ld = (ListDefinition)getObjectAtRow(rowIndex);
    if (ld!=null){

      // The instanceof check lets a row that is not a Keim fall back to the name column even for
      // the microorganism type.
      if (ivTyp==ListDefinition.TYPE_MICROORGANISM && (ld instanceof Microorganism.Keim)){

        Microorganism.Keim keim = (Microorganism.Keim)ld;
        if (keim!=null){
          // Hier: ld as Microorganism.Keim
          switch (columnIndex){
            case 0: return keim.toString();
            case 1: return keim.getTypString();
            // The FELASA column shows an x for relevant entries and stays empty otherwise.
            case 2: return keim.ivFelasaRelevant?"x":"";
            case 3: return keim.getMethodString();
          }

          return "";
        }
      }

      switch (columnIndex){
        case 0: return ld.toString();
      }
    }
    return "";
  }

  public Vector fillSortablesVector(int col){
    // With zero or one row there is nothing to sort, which is signalled by null.
    if (getRowCount()<=1) return null;

    Vector erg = new Vector();

    // For the microorganism type every row is cast to Microorganism.Keim; column 2 sorts by the
    // Boolean flag rather than the displayed x.
    if (ivTyp==ListDefinition.TYPE_MICROORGANISM){
      for (int row=0;row<getRowCount();row++){
        Microorganism.Keim keim = (Microorganism.Keim)getObjectAtRow(row);
        switch(col){
          case 0:erg.addElement(new TableSortable(row, keim.toString())); break;
          case 1:erg.addElement(new TableSortable(row, keim.getTypString())); break;
          case 2:erg.addElement(new TableSortable(row, Boolean.valueOf(keim.ivFelasaRelevant))); break;
          case 3:erg.addElement(new TableSortable(row, keim.getMethodString())); break;
        }
      }
    }else{
      for (int row=0;row<getRowCount();row++){
        ListDefinition sci=(ListDefinition)getObjectAtRow(row);
        switch(col){
          case 0:erg.addElement(new TableSortable(row, sci.toString())); break;
        }
      }
    }

    return erg;
  }

  public Component getTableCellRendererComponent(
    JTable table, Object value, boolean isSelected,
    boolean hasFocus, int row, int column){

    ListDefinition ld = (ListDefinition)getObjectAtRow(row);

    ivListLabel.setIcon(null);

    // Active and inactive entries get different fonts, so deactivated entries stay listed but are
    // set apart.
    if (ld.ivActive) ivListLabel.setFont(FontManager.getFont("SSB11"));
    else ivListLabel.setFont(FontManager.getFont("SSP11"));

    if (ivTyp==ListDefinition.TYPE_MICROORGANISM){
      ivListLabel.setHorizontalAlignment(KEIM_COL_ALIGNTMENTS[column]);

      // Microorganism rows take their text colour from the entry; other types are drawn in black.
      Microorganism.Keim k = (Microorganism.Keim)ld;
      ivListLabel.setForeground(k.getFG());
    }else{
      ivListLabel.setHorizontalAlignment(COL_ALIGNTMENTS[column]);
      ivListLabel.setForeground(Color.black);
    }

    StringBuffer msb = new StringBuffer();
    // The value is padded with a space on each side, like the entries of the type list.
    msb.append(" ").append(value).append(" ");
    ivListLabel.setText(msb.toString());
    ivListLabel.setBackground(isSelected?UIDef.SELECTED_BACKGROUND:null);
    // The label is opaque only when selected, so unselected cells show the table background.
    ivListLabel.setOpaque(isSelected);

    return ivListLabel;
  }
}
