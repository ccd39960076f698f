/*
 * Shared table model for object groups: it renders and sorts three columns, name, member count and
 * colour, and maps the served class to an object type. Subclasses supply the served class. Colour
 * appears as cell background when the column is coloured, as a bullet icon otherwise, and as text
 * when splitting for a filter.
 */
package mausoleum.tables.models;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

import mausoleum.gui.ColorManager;
import mausoleum.gui.MausoleumTableLabel;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.MouseCohort;
import mausoleum.idobjectgroup.OwnerGroup;
import mausoleum.tables.MausoleumTableModel;
import mausoleum.tables.sorting.MultiSortEntry;

/**
 * Gemeinsame Basis der Tabellen von Objektgruppen (Kohorten, Besitzergruppen): Name, Anzahl der
 * Mitglieder und Farbe.
 */
public abstract class MTObjectGroup extends MausoleumTableModel {
  public static final String STR_NAME = "NAME";
  public static final String STR_ANZAHL = "ANZAHL";
  public static final String STR_COLOR = "COLOR";

  private static final String[] COLORABLES = {STR_COLOR};
  private static final String[] DEFAULT_COLORABLES = {STR_COLOR};
  private static final String[] FILTERABLES = {STR_NAME};

  /**
   * Kohorten und Besitzergruppen werden als IDObjectGroup (19) gespeichert, haben aber eigene
   * Inspector-Panels und Haupttabellen: Besitzergruppen 20, Kohorten 21.
   */
  public int getObjectType() {
    // With no served class, or one matching neither group class, the type falls back to the
    // superclass.
    Class c = getServedClass();
    if (c != null) {
      // Checked before MouseCohort, so a class assignable to both maps to 20.
      if (OwnerGroup.class.isAssignableFrom(c))
        return 20;
      if (MouseCohort.class.isAssignableFrom(c))
        return 21;
    }
    return super.getObjectType();
  }

  /**
   * The table consumes objects of type 19, the stored form of both kinds of group.
   */
  public int[] getConsumertypes() {
    return new int[] {19};
  }

  public String getDefaultSortColumn() {
    return STR_NAME;
  }

  public String[] getColorableColumns() {
    return COLORABLES;
  }

  public String[] getDefaultColorableColumns() {
    return DEFAULT_COLORABLES;
  }

  public String[] getFilterableCols() {
    return FILTERABLES;
  }

  private static int getAnzahl(IDObjectGroup iog) {
    // Member count is the length of the IDS array, e.g. ids {4, 9, 12} gives 3; a group with no
    // array counts as 0.
    long[] ids = (long[])iog.get(IDObjectGroup.IDS);
    return ids == null ? 0 : ids.length;
  }

  public void writeTheCodedElement(MausoleumTableLabel label, Object obj, String colName, boolean isForFilterSplit) {
    IDObjectGroup iog = (IDObjectGroup)obj;
    if (colName.equals(STR_NAME))
      label.setText(iog.getName(""));
    else if (colName.equals(STR_ANZAHL)) {
      // Counts are right aligned like other numbers.
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      label.setText(Integer.toString(getAnzahl(iog)));
    } else if (colName.equals(STR_COLOR)) {
      Color c = (Color)iog.get(IDObjectGroup.COLOR);
      // A group without a colour leaves the cell empty in all three modes.
      if (c != null) {
        if (isForFilterSplit)
          label.setText(ColorManager.getColorString(c));
        else if (ivColouredColumns.contains(colName)) {
          label.setBackground(c);
          label.setForeground(ColorManager.getForegroundColorForBackground(c));
        } else
          label.setIcon(mausoleum.helper.ImageProvider.getBulletIcon(c));
      }
    } else
      writeGeneralElement(label, obj, colName, isForFilterSplit);
  }

  public void fillSortVector(Vector mses, String column, int pos) {
    for (Iterator iter = mses.iterator(); iter.hasNext();) {
      MultiSortEntry mse = (MultiSortEntry)iter.next();
      IDObjectGroup iog = (IDObjectGroup)mse.ivObject;
      // Unknown columns leave the entry's slot at pos unset; names sort through getComp on
      // getName(null), counts as Integer.
      if (column.equals(STR_NAME))
        mse.ivVals[pos] = MultiSortEntry.getComp(iog.getName(null));
      else if (column.equals(STR_ANZAHL))
        mse.ivVals[pos] = new Integer(getAnzahl(iog));
      else if (column.equals(STR_COLOR))
        mse.ivVals[pos] = MultiSortEntry.getComp(iog.get(IDObjectGroup.COLOR));
    }
  }

  public HashMap getPlainSortings() {
    return GENERAL_PLAIN_SORTINGS;
  }
}
