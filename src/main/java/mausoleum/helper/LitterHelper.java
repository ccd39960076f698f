package mausoleum.helper;

import de.mellerel.netobjects.objectstore.IndexObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.line.Line;
import mausoleum.line.LineManager;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.MouseManager;
import mausoleum.requester.SelectIDObjectRequester;
import mausoleum.inspector.Inspector;
import mausoleum.visit.Visit;

/**
 * Wurf-Logik: moegliche Vaeter eines Weibchens, Stamm und Linie des Nachwuchses.
 */
public abstract class LitterHelper
{
  /** Objekttyp der Staemme in IndexObject. */
  private static final int STRAIN_TYPE = 8;

  /**
   * Die Maennchen, die zwischen fromMillis und toMillis mit dem geschlechtsreifen Weibchen in
   * einem Kaefig sassen (keine sterilen oder vasektomierten). Die ueberlappenden Visits des
   * Weibchens und der Maennchen kommen, nach Beginn geordnet, in motherVisits und fatherVisits.
   */
  public static Vector getCandidateFathers(Mouse female, long fromMillis, long toMillis, Vector motherVisits,
      Vector fatherVisits)
  {
    Vector fathers = new Vector();
    if (female == null)
    {
      return fathers;
    }
    LongPunkt span = new LongPunkt(fromMillis, toMillis);
    Vector femaleVisits = clip(female.getSexualActiveVisits(toMillis), span, toMillis);
    // If the female has no visit in the span, the output vectors are left untouched.
    if (femaleVisits.isEmpty())
    {
      return fathers;
    }
    TreeMap motherByStart = new TreeMap();
    TreeMap fatherByStart = new TreeMap();
    Vector males = MouseManager.getActualObjects(female.getGroup());
    for (int i = 0; males != null && i < males.size(); i++)
    {
      Mouse male = (Mouse) males.elementAt(i);
      int sex = male.getInt(Mouse.SEX, Mouse.NOSEX);
      // Only the bits in NORMAL_SEXES must equal MALE. A sterile or vasectomized flag excludes the
      // male even then.
      if ((sex & Mouse.NORMAL_SEXES) != Mouse.MALE || (sex & (Mouse.STERILE | Mouse.VASECTOMIZED)) != 0)
      {
        continue;
      }
      Vector maleVisits = clip(male.getSexualActiveVisits(toMillis), span, toMillis);
      boolean isCandidate = false;
      for (int m = 0; m < femaleVisits.size(); m++)
      {
        Visit mv = (Visit) femaleVisits.elementAt(m);
        for (int f = 0; f < maleVisits.size(); f++)
        {
          Visit fv = (Visit) maleVisits.elementAt(f);
          if (Visit.areTheyOverlapping(mv, fv, 0))
          {
            isCandidate = true;
            // The same visit index always gives the same key, so a mother visit that overlaps
            // several males is stored once.
            motherByStart.put(sortKey(mv, m), mv);
            // ID * 1000 + index keeps visits of different males apart as long as each male has
            // fewer than 1000 visits in the span.
            fatherByStart.put(sortKey(fv, male.getID() * 1000 + f), fv);
          }
        }
      }
      if (isCandidate)
      {
        fathers.add(male);
      }
    }
    // Both output vectors are only appended to, never cleared, and each comes out ordered by visit
    // start.
    if (motherVisits != null)
    {
      motherVisits.addAll(motherByStart.values());
    }
    if (fatherVisits != null)
    {
      fatherVisits.addAll(fatherByStart.values());
    }
    return fathers;
  }

  private static Vector clip(Vector visits, LongPunkt span, long nullVal)
  {
    Vector erg = new Vector();
    for (int i = 0; visits != null && i < visits.size(); i++)
    {
      Visit v = ((Visit) visits.elementAt(i)).createIntersectVisit(span, nullVal);
      if (v != null)
      {
        erg.add(v);
      }
    }
    return erg;
  }

  private static String sortKey(Visit v, long tie)
  {
    String s = Long.toString(v.getStart(0L));
    // Padding to 20 digits makes string order equal numeric order. A long has at most 19 digits.
    // Start 1500 with tie 3 gives "00000000000000001500_3".
    while (s.length() < 20)
    {
      s = "0" + s;
    }
    return s + "_" + tie;
  }

  /**
   * Der Stamm des Nachwuchses: je Stamm die halbe Summe der Anteile von Vater und Mutter. Ein
   * fehlender Elternteil oder einer ohne Stamm traegt nichts bei; null, wenn keiner einen hat.
   */
  public static IndexObject[] getPupStrain(Mouse father, Mouse mother)
  {
    TreeMap anteile = new TreeMap();
    addHalfStrains(father, anteile);
    addHalfStrains(mother, anteile);
    if (anteile.isEmpty())
    {
      return null;
    }
    // TreeMap keys are ascending strain IDs, so the result is ordered by strain ID.
    IndexObject[] erg = new IndexObject[anteile.size()];
    int i = 0;
    for (Iterator it = anteile.keySet().iterator(); it.hasNext(); i++)
    {
      Long id = (Long) it.next();
      erg[i] = new IndexObject(STRAIN_TYPE, id.longValue(), ((Double) anteile.get(id)).doubleValue());
    }
    return erg;
  }

  private static void addHalfStrains(Mouse parent, TreeMap anteile)
  {
    if (parent == null)
    {
      return;
    }
    IndexObject[] strains = (IndexObject[]) parent.get(Mouse.STRAINS);
    for (int i = 0; strains != null && i < strains.length; i++)
    {
      Long id = new Long(strains[i].ivObjectID);
      Double alt = (Double) anteile.get(id);
      // Example: father {5: 1.0} and mother {5: 0.5, 7: 0.5} give {5: 0.75, 7: 0.25}. With one
      // parent only, the shares sum to half of that parent's total.
      double neu = strains[i].ivNumber / 2.0 + (alt == null ? 0.0 : alt.doubleValue());
      anteile.put(id, new Double(neu));
    }
  }

  /**
   * Die Linie des Nachwuchses: die gemeinsame Linie, die Linie des einen Elternteils, wenn der
   * andere keine oder die Breeder-Linie hat, sonst die Linie der Gruppe, die genau die Allele
   * beider Linien traegt. Passen mehrere, waehlt bei askUser der Benutzer, sonst zaehlt die erste.
   *
   * @return die Linien-ID oder defVal, wenn keine Linie passt
   */
  public static long determineLineIDForOffspring(Mouse mother, Mouse father, boolean askUser, long defVal)
  {
    Line momLine = mother != null ? mother.getLine() : null;
    Line dadLine = father != null ? father.getLine() : null;
    if (momLine == null && dadLine == null)
    {
      return defVal;
    }
    // If momLine is null, dadLine cannot be null here, because both null returned above.
    if (momLine == null || (dadLine != null && momLine.getID() == dadLine.getID()))
    {
      return dadLine.getID();
    }
    // The father's breeder line is checked first, so if both lines are breeder lines the mother's
    // line wins.
    if (dadLine == null || dadLine.isBreeder())
    {
      return momLine.getID();
    }
    if (momLine.isBreeder())
    {
      return dadLine.getID();
    }
    Hashtable neededAllelesByLocusID = new Hashtable();
    momLine.collectYourData(neededAllelesByLocusID);
    dadLine.collectYourData(neededAllelesByLocusID);
    // Neither line requires any allele, so any line would match. The mother's line is taken.
    if (neededAllelesByLocusID.isEmpty())
    {
      return momLine.getID();
    }
    Vector matching = new Vector();
    // Candidates come from the mother's group. mother is not null here because momLine is set.
    Vector lines = LineManager.cvInstance != null ? LineManager.cvInstance.getActualObjectVector(mother.getGroup()) : null;
    for (int i = 0; lines != null && i < lines.size(); i++)
    {
      Line line = (Line) lines.elementAt(i);
      if (line.doYouMatch(neededAllelesByLocusID))
      {
        matching.add(line);
      }
    }
    if (matching.isEmpty())
    {
      return defVal;
    }
    // With a single match, or without askUser, the first match in LineManager order wins.
    if (matching.size() > 1 && askUser)
    {
      Line sel = SelectIDObjectRequester.getSelectedLine(Inspector.getInspector(), matching, true);
      // If the user cancels the selection, defVal is returned.
      return sel != null ? sel.getID() : defVal;
    }
    return ((Line) matching.firstElement()).getID();
  }
}
