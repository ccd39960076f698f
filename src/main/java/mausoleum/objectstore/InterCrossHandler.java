package mausoleum.objectstore;

import de.mellerel.netobjects.objectstore.ObjectStoreServer;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.mouse.Mouse;

/**
 * Server: Kreuzungsbericht zweier Eltern-Vorlagen (Linie und Genotyp der Mutter und des Vaters).
 * Gesucht werden die lebenden Weibchen und Maennchen der Gruppe, die zur Vorlage passen (Linie
 * gleich, oder Zuchtlinie bzw. ohne Linie, wenn erlaubt; Genotyp enthaelt die Vorlage), und die
 * nach Mendel erwarteten Genotypen der Nachkommen fuer die Loci, die beide Vorlagen haben. Der
 * Bericht laeuft im Hintergrund; das Ergebnis wird einmal unter dem Ticket ausgegeben.
 *
 * Ergebnis, zeilenweise: "M|id,id,..." (Muetter), "F|id,..." (Vaeter), je Nachkommen-Genotyp
 * "O|Anteil|Base64(Transport der LocusAndAlleles)".
 */
public abstract class InterCrossHandler
{
  /**
   * Maps ticket to finished report. Every access is synchronized on the map, because the report
   * thread writes while clients poll. An entry stays until it is fetched once.
   */
  private static final HashMap RESULTS = new HashMap();

  /**
   * @return das Ticket, unter dem das Ergebnis abgeholt wird
   */
  public static String startHandler(final String group, final long dadLineID, final LocusAndAlleles[] momLal,
                                    final boolean momBreeder, final boolean momUnknown, final long momLineID,
                                    final LocusAndAlleles[] dadLal, final boolean dadBreeder, final boolean dadUnknown)
  {
    final String ticket = "ICR" + MilliSpender.getMillis();
    Thread t = new Thread(new Runnable()
    {
      public void run()
      {
        String res;
        try
        {
          // Type 1 objects of the group are taken as mice; createReport casts every element to
          // Mouse.
          Vector mice = ObjectStoreServer.getActualObjects(1, group);
          res = createReport(group, mice, momLineID, momLal, momBreeder, momUnknown, dadLineID, dadLal, dadBreeder, dadUnknown);
        }
        catch (Exception e)
        {
          Log.error("Problem with intercross report", e, InterCrossHandler.class);
          // On any failure the ticket still gets a result, an empty string, so a poller stops
          // waiting instead of getting null for ever.
          res = "";
        }
        synchronized (RESULTS)
        {
          RESULTS.put(ticket, res);
        }
      }
    });
    // Low priority so the report does not hold up the server's other threads.
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
    return ticket;
  }

  /**
   * Das Ergebnis, sobald es fertig ist (danach nicht mehr); sonst null.
   */
  public static String getResForTicket(String ticket)
  {
    synchronized (RESULTS)
    {
      // Removing hands the result out exactly once; a second call returns null, the same as "not
      // finished yet".
      return (String)RESULTS.remove(ticket);
    }
  }

  static String createReport(String group, Vector mice, long momLineID, LocusAndAlleles[] momLal, boolean momBreeder,
                             boolean momUnknown, long dadLineID, LocusAndAlleles[] dadLal, boolean dadBreeder,
                             boolean dadUnknown)
  {
    StringBuilder moms = new StringBuilder(), dads = new StringBuilder();
    HashMap lines = new HashMap();
    for (Iterator it = mice.iterator(); it.hasNext();)
    {
      Mouse m = (Mouse)it.next();
      // Dead mice are in neither list.
      if (!m.isAlive())
        continue;
      // Lines are cached per report, so each line object is loaded at most once.
      Line line = getLine(m, group, lines);
      // Sex 2 is checked against the mother template and sex 1 against the father template; any
      // other value is in neither list.
      if (m.getSex() == 2 && fits(m, line, momLineID, momLal, momBreeder, momUnknown))
        append(moms, m.getID());
      else if (m.getSex() == 1 && fits(m, line, dadLineID, dadLal, dadBreeder, dadUnknown))
        append(dads, m.getID());
    }
    StringBuilder msb = new StringBuilder();
    msb.append("M|").append(moms).append("\n");
    msb.append("F|").append(dads).append("\n");
    // The offspring table depends only on the two templates, not on the mice found.
    TreeMap offspring = getOffspring(momLal, dadLal);
    for (Iterator it = offspring.keySet().iterator(); it.hasNext();)
    {
      String key = (String)it.next();
      // The key is sent Base64-encoded as one field. Lines come out in the TreeMap's key order.
      msb.append("O|").append(offspring.get(key)).append("|").append(Base64Manager.encodeBase64(key)).append("\n");
    }
    return msb.toString();
  }

  private static Line getLine(Mouse m, String group, HashMap cache)
  {
    long id = m.getLong(Mouse.LINEID, 0L);
    // A line id of 0 or below means no line; fits then decides by unknownAllowed.
    if (id <= 0)
      return null;
    Long key = new Long(id);
    // Uses containsKey rather than a null check, so a line that is not found is cached as null and
    // not fetched again.
    if (!cache.containsKey(key))
      cache.put(key, ObjectStoreServer.getObjectDeadOrAlive(7, id, group, null, false, false));
    return (Line)cache.get(key);
  }

  private static void append(StringBuilder sb, long id)
  {
    // Commas go only between ids, e.g. "12,15,31".
    if (sb.length() != 0)
      sb.append(",");
    sb.append(id);
  }

  /**
   * Passt die Maus zur Vorlage? Die Linie muss gleich sein, ausser die Maus hat eine Zuchtlinie
   * (breederAllowed) oder keine Linie (unknownAllowed); ein Loci der Vorlage mit Allelen muss die
   * Maus mit denselben Allelen (Reihenfolge egal) haben.
   */
  static boolean fits(Mouse m, Line line, long lineID, LocusAndAlleles[] template, boolean breederAllowed,
                      boolean unknownAllowed)
  {
    boolean lineOK;
    // A mouse on a breeder line fits any template line when breederAllowed; otherwise only the
    // exact line id fits.
    if (line == null)
      lineOK = unknownAllowed;
    else if (line.isBreeder())
      lineOK = breederAllowed || line.getID() == lineID;
    else
      lineOK = line.getID() == lineID;
    if (!lineOK)
      return false;
    if (template == null)
      return true;
    LocusAndAlleles[] own = (LocusAndAlleles[])m.get(Mouse.LOCUSGENOTYPES);
    for (int i = 0; i < template.length; i++)
    {
      LocusAndAlleles t = template[i];
      if (t == null || t.ivAllele == null || t.ivAllele.length == 0)
        continue;
      LocusAndAlleles o = find(own, t.ivLocusID);
      // A locus the mouse does not have fails the template.
      if (o == null || !sameAlleles(o.ivAllele, t.ivAllele))
        return false;
    }
    return true;
  }

  private static LocusAndAlleles find(LocusAndAlleles[] arr, long locusID)
  {
    for (int i = 0; arr != null && i < arr.length; i++)
      if (arr[i] != null && arr[i].ivLocusID == locusID)
        return arr[i];
    return null;
  }

  private static boolean sameAlleles(String[] a, String[] b)
  {
    // Null alleles on the mouse never match. b is not null here, because fits skips templates
    // without alleles.
    if (a == null || a.length != b.length)
      return false;
    // Sorts clones so the stored arrays keep their order. The comparison ignores order:
    // {"wt","ko"} equals {"ko","wt"}.
    String[] x = a.clone(), y = b.clone();
    java.util.Arrays.sort(x);
    java.util.Arrays.sort(y);
    return java.util.Arrays.equals(x, y);
  }

  /**
   * Nachkommen-Genotypen nach Mendel fuer die Loci, die beide Eltern mit zwei Allelen haben: je
   * Locus erbt das Kind ein Allel von jedem Elternteil (je 1/2). Schluessel ist der Transport der
   * LocusAndAlleles (Allele sortiert), Wert der Anteil (Summe 1).
   */
  static TreeMap getOffspring(LocusAndAlleles[] mom, LocusAndAlleles[] dad)
  {
    TreeMap res = new TreeMap();
    Vector combos = new Vector();
    // Starts with one empty combination of probability 1; each locus splits every combination
    // further.
    combos.add(new Object[] {new Vector(), new Double(1.0)});
    for (int i = 0; mom != null && i < mom.length; i++)
    {
      // Only loci with exactly two alleles on both parents count; all others are left out of the
      // table.
      if (mom[i] == null || mom[i].ivAllele == null || mom[i].ivAllele.length != 2)
        continue;
      LocusAndAlleles d = find(dad, mom[i].ivLocusID);
      if (d == null || d.ivAllele == null || d.ivAllele.length != 2)
        continue;
      TreeMap perLocus = new TreeMap();
      // Four equally likely allele pairs, 0.25 each. Sorting makes A/a and a/A one key, e.g. Aa x
      // Aa gives A/A 0.25, A/a 0.5, a/a 0.25.
      for (int a = 0; a < 2; a++)
        for (int b = 0; b < 2; b++)
        {
          String[] al = {mom[i].ivAllele[a], d.ivAllele[b]};
          java.util.Arrays.sort(al);
          String k = al[0] + "\t" + al[1];
          Double p = (Double)perLocus.get(k);
          perLocus.put(k, new Double((p == null ? 0.0 : p.doubleValue()) + 0.25));
        }
      Vector neu = new Vector();
      for (Iterator it = combos.iterator(); it.hasNext();)
      {
        Object[] c = (Object[])it.next();
        for (Iterator it2 = perLocus.keySet().iterator(); it2.hasNext();)
        {
          String k = (String)it2.next();
          // The key is split at the first tab back into the two alleles.
          int tab = k.indexOf('\t');
          Vector v = new Vector((Vector)c[0]);
          v.add(new LocusAndAlleles(mom[i].ivLocusID, k.substring(0, tab), k.substring(tab + 1)));
          // Probabilities multiply across loci. Two loci of Aa x Aa give 3 x 3 = 9 combinations,
          // e.g. A/a with B/b = 0.5 * 0.5 = 0.25.
          neu.add(new Object[] {v, new Double(((Double)c[1]).doubleValue() * ((Double)perLocus.get(k)).doubleValue())});
        }
      }
      combos = neu;
    }
    for (Iterator it = combos.iterator(); it.hasNext();)
    {
      Object[] c = (Object[])it.next();
      Vector v = (Vector)c[0];
      // With no shared locus the only combination is the empty one, so the table stays empty and
      // the report has no "O|" lines.
      if (v.isEmpty())
        continue;
      LocusAndAlleles[] arr = (LocusAndAlleles[])v.toArray(new LocusAndAlleles[v.size()]);
      res.put(LocusAndAlleles.getTransportString(arr), c[1]);
    }
    return res;
  }
}
