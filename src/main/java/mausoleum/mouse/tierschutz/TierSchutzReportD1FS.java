/*
 * Turns a TSD1Rep into print elements for a fact sheet and can print it again later.
 * addPrintElements writes the title, period and timestamp, then branches on the report object. A
 * String is a progress snapshot, shown as bin counts sorted by name. A HashMap maps bin names to
 * sets of mouse IDs and yields one linked count per bin plus indented per-license lines. Each
 * render stores the report and group in fields that printFactSheet reuses, and before any render
 * printing does nothing.
 */
package mausoleum.mouse.tierschutz;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.factsheets.FactSheet;
import mausoleum.factsheets.FactSheetPanel;
import mausoleum.factsheets.FactSheetPrintDelegate;
import mausoleum.factsheets.IDObjectMerker;
import mausoleum.helper.Zeile;

/**
 * Faktenblatt der Versuchstiermeldung (TierSchutzReportD1Client.TSD1Rep): Kopf, dann je Schublade
 * die Zahl der Maeuse (mit Verweis auf die Maeuse) und ihre Aufteilung nach Lizenzen. Waehrend der
 * Bericht laeuft, stehen dort die Zwischenstaende.
 */
public class TierSchutzReportD1FS extends FactSheet implements FactSheetPrintDelegate
{
  /**
   * Last rendered report and its group, overwritten on every accepted call.
   */
  private Object ivLastRep = null;
  private String ivLastGroup = null;

  public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection,
                              String sonderVorspann)
  {
    // Any other object adds nothing, and y comes back unchanged.
    if (!(object instanceof TierSchutzReportD1Client.TSD1Rep))
      return y;
    TierSchutzReportD1Client.TSD1Rep rep = (TierSchutzReportD1Client.TSD1Rep)object;
    ivLastRep = rep;
    ivLastGroup = group;
    // X position of the value column for every line.
    int rx = 260;
    y = createPEHeader(y, target, rep.ivTitel, width, SUPER_HEADER_FONT);
    y = addLine(rep.ivZeitraum, "", rx, y, target);
    y = addLine(rep.ivZeitpunkt, "", rx, y, target);
    y += INTER_BLOCK_SPACE;
    if (rep.ivObject instanceof String)
    {
      y = createPEHeader(y, target, Babel.get("REPORT_IN_PROGRESS"), width);
      TreeMap counts = getIntermediateCounts((String)rep.ivObject);
      for (Iterator it = counts.keySet().iterator(); it.hasNext();)
      {
        String bin = (String)it.next();
        y = addLine(Babel.get(bin), counts.get(bin).toString(), rx, y, target);
      }
    }
    else if (rep.ivObject instanceof HashMap)
    {
      HashMap bins = (HashMap)rep.ivObject;
      y = createPEHeader(y, target, Babel.get("REP_TS_D1_RESULT"), width);
      // The TreeSet gives alphabetical bin order; keys ending in LICID_SUFF get no row of their
      // own, yet interpretLicIDString receives the whole map including them.
      TreeSet keys = new TreeSet();
      for (Iterator it = bins.keySet().iterator(); it.hasNext();)
      {
        String key = (String)it.next();
        if (!key.endsWith(TierSchutzReportD1.LICID_SUFF))
          keys.add(key);
      }
      for (Iterator it = keys.iterator(); it.hasNext();)
      {
        String bin = (String)it.next();
        HashSet ids = (HashSet)bins.get(bin);
        y = addLine(Babel.get(bin), Integer.toString(ids.size()), rx, y, target, null,
                    IDObjectMerker.getLink(toArray(ids), null, 1, group));
        // null means there is no license breakdown for this bin.
        HashMap byLicense = TierSchutzReportD1.interpretLicIDString(bin, bins);
        if (byLicense != null)
        {
          for (Iterator it2 = byLicense.keySet().iterator(); it2.hasNext();)
          {
            Long licID = (Long)it2.next();
            HashSet mice = (HashSet)byLicense.get(licID);
            IDObject lic = ObjectStore.getClientObject(16, licID.longValue(), group);
            // When the lookup gives null, the line shows # and the ID, e.g. #42.
            String name = lic != null ? lic.getBrowseName() : "#" + licID;
            y = addLine("    " + name, Integer.toString(mice.size()), rx, y, target, null,
                        IDObjectMerker.getLink(toArray(mice), null, 1, group));
          }
        }
      }
    }
    return y;
  }

  /**
   * Liest den Zwischenstand "INTERMEDIATE|Schublade,Anzahl|..." in Schublade -> Anzahl.
   */
  static TreeMap getIntermediateCounts(String s)
  {
    TreeMap res = new TreeMap();
    Zeile z = new Zeile(s, '|');
    for (int i = 0; i < z.size(); i++)
    {
      String part = z.getString(i, "");
      // lastIndexOf keeps commas inside the bin name, so "a,b,7" gives a,b -> 7. ind > 0 skips
      // parts with no comma or an empty name, such as the leading INTERMEDIATE, and a non-numeric
      // count like "a,x" is dropped.
      int ind = part.lastIndexOf(',');
      if (ind > 0)
      {
        try
        {
          res.put(part.substring(0, ind), new Integer(Integer.parseInt(part.substring(ind + 1).trim())));
        }
        catch (NumberFormatException e)
        {
          // kein Zaehler
        }
      }
    }
    return res;
  }

  private static long[] toArray(HashSet ids)
  {
    // Sized from the set, then filled in iteration order; the elements may be any Number.
    long[] arr = new long[ids.size()];
    int i = 0;
    for (Iterator it = ids.iterator(); it.hasNext();)
      arr[i++] = ((Number)it.next()).longValue();
    return arr;
  }

  /**
   * Druckt (oder zeigt in der Vorschau) den zuletzt dargestellten Bericht.
   */
  public void printFactSheet(boolean isPreview)
  {
    // Nothing is printed until addPrintElements has stored a report.
    if (ivLastRep != null)
    {
      Vector v = new Vector();
      v.add(ivLastRep);
      FactSheetPanel.printFactSheet(isPreview, v, ivLastGroup, Babel.get("REP_TS_D1"), null, null);
    }
  }
}
