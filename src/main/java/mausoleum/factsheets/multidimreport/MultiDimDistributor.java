/*
 * Builds a cross table of object counts, with rows split by the row criteria and columns by the
 * column criteria. distribute either gets the result from the server or hands the objects to a
 * MultiDimAnalyzer tree whose levels follow the row types and then the column types. collectPaths
 * then walks that tree into sorted, deduplicated row and column coordinates. createElements needs
 * that root and those coordinates, and lays out header and cell elements either in screen pixels
 * or in Excel cell numbers.
 */
package mausoleum.factsheets.multidimreport;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.RequestManager;

import java.awt.Color;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.factsheets.FactSheet;
import mausoleum.factsheets.IDObjectMerker;
import mausoleum.factsheets.PrintElementFactSheet;

/**
 * Verteilt die Objekte auf die Kriterien der Zeilen (yTypes) und Spalten (xTypes) und baut daraus
 * die Tabelle. Ein negativer Typ heisst "mit Zwischensumme". Eine Koordinate ist der Vector der
 * MDKeys einer Zeile bzw. Spalte; eine Zelle hat die Schluessel ihrer Zeile, dann die ihrer Spalte.
 */
public abstract class MultiDimDistributor
{
  /**
   * Screen sizes in pixels: CELL_WIDTH per data column, HEAD_WIDTH per row-header column, and
   * CELL_HEIGHT per row and per column-header line. Excel output does not use them.
   */
  static final int CELL_WIDTH = 70;
  static final int HEAD_WIDTH = 110;
  static final int CELL_HEIGHT = 18;
  private static final Color TOTAL_BACKGROUND = new Color(235, 235, 250);

  /**
   * Reihenfolge der Koordinaten: Schluessel fuer Schluessel, Summen zuletzt.
   */
  static final Comparator PATH_COMPARATOR = new Comparator()
  {
    // Keys are compared pairwise, and when one path is a prefix of the other the shorter path
    // comes first. The TreeSets in distribute use this comparator, so paths that compare as 0
    // count as one, and this merges the column paths found under different rows.
    public int compare(Object o1, Object o2)
    {
      Vector a = (Vector)o1, b = (Vector)o2;
      for (int i = 0; i < a.size() && i < b.size(); i++)
      {
        int c = ((MultiDimAnalyzer.MDKey)a.elementAt(i)).compareTo(b.elementAt(i));
        if (c != 0)
          return c;
      }
      return a.size() - b.size();
    }
  };

  /**
   * Im Service- oder Ticket-Modus rechnet der Server (Anfrage 70), sonst wird hier verteilt.
   *
   * @return die Wurzel der Kriterien; null ohne Kriterien oder wenn der Server nicht antwortet
   */
  public static MultiDimAnalyzer distribute(Vector objects, Vector xCoordVecsOut, Vector yCoordVecsOut, int[] xTypes, int[] yTypes,
                                            boolean serviceMode, int objectType, int cageMode, String ticket)
  {
    // The vectors are emptied first, so on the early null returns the caller's vectors are left
    // empty.
    xCoordVecsOut.clear();
    yCoordVecsOut.clear();
    if (xTypes == null)
      xTypes = new int[0];
    if (yTypes == null)
      yTypes = new int[0];
    if (xTypes.length + yTypes.length == 0)
      return null;
    // In service mode the objects are not used, because the server computes the tree and both
    // coordinate lists.
    if (serviceMode)
      return distributeOnServer(xCoordVecsOut, yCoordVecsOut, xTypes, yTypes, objectType, cageMode, ticket);
    // Row types come first and column types after them, so tree depth i splits by types[i], and a
    // cell key made of row keys followed by column keys walks the same levels. Example: yTypes
    // {-3} and xTypes {5} give types {-3, 5}, so the root splits by type 3 with a subtotal and its
    // children split by type 5.
    int[] types = new int[yTypes.length + xTypes.length];
    System.arraycopy(yTypes, 0, types, 0, yTypes.length);
    System.arraycopy(xTypes, 0, types, yTypes.length, xTypes.length);
    // A negative type only flags a subtotal, so the searcher is looked up by the absolute value,
    // and an unknown type gives null.
    MultiDimAnalyzer root = MultiDimAnalyzer.getSearcher(Math.abs(types[0]));
    if (root == null)
      return null;
    root.ivMitTotal = types[0] < 0;
    root.ivIsLastOne = types.length == 1;
    root.ivIsXstart = yTypes.length == 0;
    // A null object list is distributed as empty, and yTypes.length marks the depth where the
    // column criteria begin.
    root.distribute(objects != null ? objects : new Vector(), types, 0, yTypes.length);
    TreeSet yPaths = new TreeSet(PATH_COMPARATOR), xPaths = new TreeSet(PATH_COMPARATOR);
    collectPaths(root, new Vector(), yTypes.length, yPaths, xPaths, types);
    yCoordVecsOut.addAll(yPaths);
    xCoordVecsOut.addAll(xPaths);
    return root;
  }

  private static MultiDimAnalyzer distributeOnServer(Vector xOut, Vector yOut, int[] xTypes, int[] yTypes, int objectType,
                                                     int cageMode, String ticket)
  {
    // Request 70 carries both type arrays, the object type, the cage mode and the ticket, and is
    // sent under the user's first group. Any reply that is not a String, null included, gives
    // null.
    String group = UserManager.getFirstGroup();
    Object res = RequestManager.createSendAndGetObjectIfFinished((byte)70,
                                                                 new Object[] {xTypes, yTypes, new Integer(objectType), new Integer(cageMode), ticket}, group);
    if (!(res instanceof String))
      return null;
    try
    {
      // The decoded answer holds the root at index 0, the column coordinates at 1 and the row
      // coordinates at 2. A decoding or cast failure is logged and gives null.
      Object[] arr = (Object[])IDObjectXMLHandler.getObject((String)res, group, false);
      xOut.addAll((Vector)arr[1]);
      yOut.addAll((Vector)arr[2]);
      return (MultiDimAnalyzer)arr[0];
    }
    catch (Exception e)
    {
      Log.error("Unreadable multidim answer", e, MultiDimDistributor.class);
      return null;
    }
  }

  /**
   * Sammelt die vorhandenen Schluesselpfade: bis Tiefe yCount die Zeilen, danach (ueber alle
   * Zeilen vereinigt) die Spalten. Ein Kriterium mit Zwischensumme bekommt je Vorgaenger-Pfad eine
   * Summen-Koordinate (Summe fuer dieses und alle folgenden Kriterien der Achse).
   */
  private static void collectPaths(MultiDimAnalyzer mda, Vector prefix, int yCount, TreeSet yPaths, TreeSet xPaths, int[] types)
  {
    // depth is the number of keys already on the path, and below yCount the walk is still on the
    // row axis. axisStart and axisEnd bound the type indices of the current axis.
    int depth = prefix.size();
    boolean isY = depth < yCount;
    int axisEnd = isY ? yCount : types.length;
    int axisStart = isY ? 0 : yCount;
    for (Iterator it = mda.ivObjectsByMDKey.keySet().iterator(); it.hasNext();)
    {
      MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)it.next();
      Vector path = new Vector(prefix);
      path.add(key);
      Object val = mda.ivObjectsByMDKey.get(key);
      // A key that reaches the last criterion of its axis completes a coordinate, which keeps only
      // that axis's keys.
      if (depth + 1 == axisEnd)
        (isY ? yPaths : xPaths).add(new Vector(path.subList(axisStart, path.size())));
      if (val instanceof MultiDimAnalyzer)
      {
        // Leaving the last row level restarts the walk with an empty prefix, yCount 0 and only the
        // column types. That subtree fills only xPaths and never touches the null row set, and the
        // column paths from all rows meet in one set.
        if (depth + 1 == yCount)
          collectPaths((MultiDimAnalyzer)val, new Vector(), 0, null, xPaths, subTypes(types, yCount));
        else
          collectPaths((MultiDimAnalyzer)val, path, yCount, yPaths, xPaths, types);
      }
    }
    // A subtotal level adds one coordinate: its prefix, then a total key for this criterion and
    // each later one on the axis. Example: row types {-3, 4} give [total 3, total 4] at the root,
    // and type -4 under prefix [k] gives [k, total 4]. An empty level adds nothing.
    if (mda.ivMitTotal && !mda.ivObjectsByMDKey.isEmpty())
    {
      Vector path = new Vector(prefix.subList(axisStart, prefix.size()));
      for (int i = depth; i < axisEnd; i++)
        path.add(MultiDimAnalyzer.MDKey.getTotalKey(Math.abs(types[i])));
      (isY ? yPaths : xPaths).add(path);
    }
  }

  private static int[] subTypes(int[] types, int from)
  {
    int[] res = new int[types.length - from];
    System.arraycopy(types, from, res, 0, res.length);
    return res;
  }

  /**
   * There is one total key per criterion, so the grand-total coordinate is as long as the other
   * coordinates on its axis, and both runLength and the cell lookup can handle it.
   */
  private static Vector getTotalPath(int[] types)
  {
    Vector v = new Vector(types.length);
    for (int i = 0; i < types.length; i++)
      v.add(MultiDimAnalyzer.MDKey.getTotalKey(Math.abs(types[i])));
    return v;
  }

  /**
   * Die Elemente der Tabelle: Spaltenkoepfe (je Spaltenkriterium eine Zeile), Zeilenkoepfe (je
   * Zeilenkriterium eine Spalte) und je Zelle mit Objekten deren Anzahl, bei withObjectLinks mit
   * Verweis auf die Objekte. forExcel: Koordinaten sind Zellnummern; Koepfe gehen ueber ivColspan
   * Zellen (Spaltenkoepfe nach rechts, Zeilenkoepfe nach unten). totalCol/totalRow haengen eine
   * Gesamtspalte bzw. -zeile an. maxCoordsOut und origoOut bekommen Groesse und Beginn des
   * Datenbereichs.
   */
  public static Vector createElements(Vector xcoord, Vector ycoord, MultiDimAnalyzer mda, int[] xtypes, int[] ytypes,
                                      int[] maxCoordsOut, int[] origoOut, boolean totalCol, boolean totalRow,
                                      boolean withObjectLinks, boolean forExcel, Vector allIDObjects, int objectType)
  {
    Vector res = new Vector();
    Vector cols = new Vector(xcoord);
    Vector rows = new Vector(ycoord);
    // The grand total is appended after all sorted coordinates, and only on an axis that has
    // criteria.
    if (totalCol && xtypes.length != 0)
      cols.add(getTotalPath(xtypes));
    if (totalRow && ytypes.length != 0)
      rows.add(getTotalPath(ytypes));
    int nX = xtypes.length, nY = ytypes.length;
    // The data area starts after one header column per row criterion and one header line per
    // column criterion. Example on screen with 2 row criteria, 1 column criterion, 3 columns and 4
    // rows: origin (220, 18) and size (430, 90). For Excel the same gives origin (2, 1) and size
    // (5, 5).
    int ox = forExcel ? nY : nY * HEAD_WIDTH;
    int oy = forExcel ? nX : nX * CELL_HEIGHT;
    origoOut[0] = ox;
    origoOut[1] = oy;
    maxCoordsOut[0] = forExcel ? nY + cols.size() : ox + cols.size() * CELL_WIDTH;
    maxCoordsOut[1] = forExcel ? nX + rows.size() : oy + rows.size() * CELL_HEIGHT;

    // Spaltenkoepfe
    for (int l = 0; l < nX; l++)
    {
      int c = 0;
      while (c < cols.size())
      {
        // Neighbouring columns that share all keys up to level l get one spanning header, and the
        // sort order keeps such columns together. Example: columns [a,x], [a,y], [b,x] give "a"
        // over 2 and "b" over 1 on level 0, and three single headers on level 1.
        int run = runLength(cols, c, l);
        MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)((Vector)cols.elementAt(c)).elementAt(l);
        PrintElementFactSheet pe;
        if (forExcel)
          pe = excelElement(ox + c, l, key.toString(), 0, run);
        else
          pe = screenElement(ox + c * CELL_WIDTH, l * CELL_HEIGHT, run * CELL_WIDTH, CELL_HEIGHT, key.toString(), 0,
                             key.isTotal() ? TOTAL_BACKGROUND : null, FactSheet.HEADER_FONT);
        res.add(pe);
        c += run;
      }
    }
    // Zeilenkoepfe
    for (int l = 0; l < nY; l++)
    {
      int r = 0;
      while (r < rows.size())
      {
        int run = runLength(rows, r, l);
        MultiDimAnalyzer.MDKey key = (MultiDimAnalyzer.MDKey)((Vector)rows.elementAt(r)).elementAt(l);
        PrintElementFactSheet pe;
        if (forExcel)
          pe = excelElement(l, oy + r, key.toString(), 2, run);
        else
          pe = screenElement(l * HEAD_WIDTH, oy + r * CELL_HEIGHT, HEAD_WIDTH, run * CELL_HEIGHT, key.toString(), 2,
                             key.isTotal() ? TOTAL_BACKGROUND : null, FactSheet.HEADER_FONT);
        res.add(pe);
        r += run;
      }
    }
    // Zellen
    Vector keys = new Vector();
    for (int r = 0; r < rows.size(); r++)
    {
      Vector rowKeys = (Vector)rows.elementAt(r);
      for (int c = 0; c < cols.size(); c++)
      {
        Vector colKeys = (Vector)cols.elementAt(c);
        // keys is reused for every cell. Row keys followed by column keys match the tree's level
        // order, starting at level 0.
        keys.clear();
        keys.addAll(rowKeys);
        keys.addAll(colKeys);
        Object val = mda.getVectorDimRes(keys, 0);
        int n = MultiDimAnalyzer.count(val);
        // A cell with no objects gets no element and stays blank.
        if (n == 0)
          continue;
        PrintElementFactSheet pe;
        if (forExcel)
          pe = excelElement(ox + c, oy + r, Integer.toString(n), 4, 0);
        else
        {
          // A cell is shaded when its row or its column holds any total key.
          boolean total = isTotal(rowKeys) || isTotal(colKeys);
          pe = screenElement(ox + c * CELL_WIDTH, oy + r * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT, Integer.toString(n), 4,
                             total ? TOTAL_BACKGROUND : null, FactSheet.STANDARD_FONT);
          // Links are made only on screen, and only when the result is a vector of objects.
          if (withObjectLinks && val instanceof Vector)
            pe.ivLink = IDObjectMerker.getLink((Vector)val, null);
        }
        res.add(pe);
      }
    }
    return res;
  }

  private static boolean isTotal(Vector path)
  {
    for (Iterator it = path.iterator(); it.hasNext();)
      if (((MultiDimAnalyzer.MDKey)it.next()).isTotal())
        return true;
    return false;
  }

  /**
   * Wie viele Koordinaten ab start haben bis einschliesslich Stufe level dieselben Schluessel?
   */
  static int runLength(Vector coords, int start, int level)
  {
    // The result is at least 1, counting the start coordinate itself. Every coordinate needs more
    // than level keys, and counting stops at the first coordinate that differs on any level from 0
    // to level.
    Vector first = (Vector)coords.elementAt(start);
    int run = 1;
    for (int i = start + 1; i < coords.size(); i++)
    {
      Vector v = (Vector)coords.elementAt(i);
      for (int l = 0; l <= level; l++)
        if (!v.elementAt(l).equals(first.elementAt(l)))
          return run;
      run++;
    }
    return run;
  }

  private static PrintElementFactSheet excelElement(int x, int y, String text, int orientation, int colspan)
  {
    // Empty or null text becomes a single space, so every element carries some text. colspan is
    // the run length for headers and 0 for data cells.
    PrintElementFactSheet pe = PrintElementFactSheet.getTextElement(x, y, text == null || text.length() == 0 ? " " : text,
                                                                    FactSheet.STANDARD_FONT, (Color)null, orientation);
    pe.ivX = x;
    pe.ivY = y;
    pe.ivColspan = colspan;
    return pe;
  }

  private static PrintElementFactSheet screenElement(int x, int y, int w, int h, String text, int orientation, Color background,
                                                     java.awt.Font font)
  {
    PrintElementFactSheet pe = PrintElementFactSheet.getTextElement(x, y, text == null || text.length() == 0 ? " " : text, font,
                                                                    background, orientation);
    // Width and height come from the grid, so a header spanning run cells gets run times the cell
    // size.
    pe.ivWidth = w;
    pe.ivHeight = h;
    pe.ivFramed = true;
    return pe;
  }
}
