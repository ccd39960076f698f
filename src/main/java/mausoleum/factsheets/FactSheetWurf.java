/*
 * Builds the litter report fact sheet from Wurf litters. The two static entry points wrap each
 * litter in a WurfChoice, which is a date label plus display flags. They then pass the choices to
 * FactSheetFrame.showTab under the SEL_LITTER_EXT selection key. addPrintElements renders one
 * WurfChoice when that key is selected: a mother header, the litter data, a parent table and one
 * pup table for each line. Every layout helper takes the running y coordinate, appends print
 * elements to the target Vector and returns the advanced y, so the calls must run in sequence.
 */
package mausoleum.factsheets;

import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;

import java.awt.Font;
import java.awt.Frame;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.NumberFormatter;
import mausoleum.line.Line;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.Mouse;
import mausoleum.printing.util.Wurf;
import mausoleum.requester.AllgPickRequester;
import mausoleum.room.Room;
import mausoleum.strain.Strain;
import mausoleum.ui.UIDef;

/**
 * This class creates a fact sheet for a 'Wurf'.
 */
public class FactSheetWurf extends FactSheet
{

  /**
   * Show the litter report with all details.
   */
  public static void showExtendedLitterReport(Mouse mouse, Frame sender)
  {
    // Loads this mouse's litters through Wurf.getWuerfeForFactsheet and forwards them to the
    // extended report, using a fixed title key.
    showExtendedLitterReport(sender, Wurf.getWuerfeForFactsheet(mouse), "LITTERREPORT_EXTENDED");
  }

  /**
   * Foster variant: the litters are neither sorted nor offered in a picker, so every litter is
   * shown, in the order the caller supplied. Litter dates go on their own line instead of the
   * mother header.
   */
  public static void showFosterLitterReport(Frame sender, Vector wuerfe, String titleBabel)
  {
    if ((wuerfe == null) || (wuerfe.isEmpty()))
      return;
    long lastMotherID = -1;
    Vector choices = new Vector(wuerfe.size());
    for (int index = 0; index < wuerfe.size(); index++)
    {
      Wurf wurf = (Wurf) wuerfe.elementAt(index);
      WurfChoice wurfChoice = new WurfChoice(wurf, index, wuerfe.size());
      // A mother header appears only when the mother differs from the previous litter's mother.
      // For example, mother IDs 5, 5, 7 give headers on the first and third litters only. The
      // start value of -1 ensures the first litter gets a header.
      wurfChoice.ivShowMotherInfo = (wurf.ivMotherID != lastMotherID);
      lastMotherID = wurf.ivMotherID;
      wurfChoice.ivShowDateInMotherInfo = false;
      choices.add(wurfChoice);
    }
    // Empties the caller's Vector after wrapping, so the caller must not rely on its contents
    // afterwards.
    wuerfe.clear();

    // choices is never null here and is non-empty because wuerfe was non-empty, so the following
    // guard only returns early for an empty list.
    Vector sels = choices;
    if ((sels == null) || (sels.isEmpty()))
      return;
    // Resolves the nested class once and caches it in the shared static field; a lookup failure is
    // rethrown as NoClassDefFoundError.
    if (wurfChoiceClass == null)
    {
      try
      {
        wurfChoiceClass = Class.forName("mausoleum.factsheets.FactSheetWurf$WurfChoice");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    FactSheetFrame.showTab(sels, wurfChoiceClass.getName(), SEL_LITTER_EXT, Babel.get(titleBabel), Babel.get(titleBabel));
  }

  /**
   * Selection key shared by both entry points and addPrintElements; without it in the selection
   * set, addPrintElements adds nothing.
   */
  public static String SEL_LITTER_EXT="FSM_SEL_LITTER_EXT";
  /**
   * Show the litter report with all details.
   */
  public static void showExtendedLitterReport(Frame sender, Vector wuerfe, String titleBabel)
  {
    if ((wuerfe == null) || (wuerfe.isEmpty()))
      return;
    // Sorts the caller's Vector in place before wrapping, so choice indices follow the sorted
    // order.
    Wurf.sortWuerfe(wuerfe, true);
    Vector choices = new Vector(wuerfe.size());
    for (int index = 0; index < wuerfe.size(); index++)
    {
      choices.add(new WurfChoice((Wurf) wuerfe.elementAt(index), index, wuerfe.size()));
    }
    wuerfe.clear();
    // A single litter is shown directly; with more than one, the user picks from a list labelled
    // by the WurfChoice dates. A null or empty pick ends the method without opening a tab.
    Vector sels = (choices.size() == 1 ? choices : AllgPickRequester.pickFromList(sender, choices, "SELECT_LITTER", "LITTERS", new int[]{1, 2, 3, 4}, new String[]{"ELR_SELECT_ALL", "ELR_SELECT_NONE", "ELR_SELECT_LAST", "ELR_SELECT_FIRST"}, 1));
    if ((sels == null) || (sels.isEmpty()))
      return;
    if (wurfChoiceClass == null)
    {
      try
      {
        wurfChoiceClass = Class.forName("mausoleum.factsheets.FactSheetWurf$WurfChoice");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    FactSheetFrame.showTab(sels, wurfChoiceClass.getName(), SEL_LITTER_EXT, Babel.get(titleBabel), Babel.get(titleBabel));
  }
  /**
   * Lazily filled by whichever entry point runs first and reused afterwards; only its name is
   * passed to showTab.
   */
  static Class wurfChoiceClass;

  /**
   * A class to wrap the TO.
   */
  public static class WurfChoice
  {
    public final Wurf ivWurf;
    private final int ivIndex;
    private final int ivGesamtZahl;
    private final String ivDate;
    /**
     * True by default, so litters from the extended report always get a mother header; only the
     * foster report sets it per litter.
     */
    private boolean ivShowMotherInfo = true;
    /**
     * When false, addPrintElements prints the date as a separate line instead of inside the
     * header.
     */
    private boolean ivShowDateInMotherInfo = true;

    public WurfChoice(Wurf wurf, int index, int gesamtZahl)
    {
      // Formatted once at construction; toString returns it, so pick lists show each litter by its
      // date.
      ivDate = DatumFormat.getJustDateString(wurf.ivDay);
      ivWurf = wurf;
      ivIndex = index;
      ivGesamtZahl = gesamtZahl;
    }

    public String toString()
    {
      return ivDate;
    }

  }

	/**
	 * Adds the print elements of the litter report for a selected
	 * WurfChoice: mother and litter data, parents and pups per line.
	 */
  public int addPrintElements(String group, Object object, int y, int width, Vector target, HashSet selection, String sonderVorspann)
	{
		// Two-column layout: labels sit at lx1 and lx2, with values 80 plus INNER_RAND to their
		// right. For a width of 600, the right column starts at 300.
		final int wh = width/2;
		final int lw = 80;
		final int lx1 = 0;
		final int rx1 = lx1+lw+UIDef.INNER_RAND;
		final int lx2 = wh;
		final int rx2 = lx2+lw+UIDef.INNER_RAND;
    // Returns y unchanged when the litter section is not selected or the object is not a
    // WurfChoice.
    if (selection==null || !selection.contains(SEL_LITTER_EXT) || (!(object instanceof WurfChoice)))
      return y;
    final WurfChoice wc = (WurfChoice) object;
    final Wurf wurf = wc.ivWurf;

    boolean isFosterWurf = (wurf.ivFatherID == Wurf.FATHERID_FOR_FOSTER_WURF);

    // A mother missing from the client store means nothing is added for this litter.
    final Mouse mother = (Mouse) ObjectStore.getClientObject(1, wurf.ivMotherID, group);
    if (mother == null)
      return y;
    // Without a header, only a 5-unit gap separates this litter from the previous output.
    if (wc.ivShowMotherInfo)
    {
      String titel = Babel.get("FS_M_FOR_MOUSE")+" "+mother.getIDStringForReports(false);
      if (wc.ivShowDateInMotherInfo)
        titel += " "+Babel.get("DATE")+": "+DatumFormat.getJustDateString(wurf.ivDay);
      y=createStandardStartLines(null, titel, y, rx1, width, target, null, sonderVorspann);
    }
    else
      y+=5;
    if (!wc.ivShowDateInMotherInfo)
    {
      y = addLine(Babel.get("DATE"), DatumFormat.getJustDateString(wurf.ivDay), rx1, y, target);
      y+=3;
    }
    y = addLine(Babel.get("GROUP"), group, rx1, y, target);
    // An owner ID of 0 counts as no owner, which prints an empty scientist cell without a link.
    final long ownerID=mother.getPrimaryOwnerIDNoOwnerGroup(0L);
    final User owner=((ownerID==0L)?null:UserManager.getUser(ownerID, group));
    // The returned y is discarded so the room entry lands on the same row; the right-hand call
    // then advances y for both cells.
    addLine(Babel.get("SCIENTIST"),owner==null?"":owner.getName(), lx1, rx1, y, target, null, (owner==null?null:IDObjectMerker.getLink(owner, null)));
    final Room room=mother.getRoom();
    y = addLine(Babel.get("ROOM"),room==null?"":room.getName(), lx2, rx2, y, target, null, (room==null?null:IDObjectMerker.getLink(room, null)));
    // The birthday and pups entries share one row in the same way.
    addLine(Babel.get("BIRTHDAY"), DatumFormat.getJustDateString(wurf.ivDay), lx1, rx1, y, target, null, null);
    // The unknown-sex count is derived. For example, 10 born with 4 male and 5 female prints "10
    // (4 …, 5 …, 1 ?)".
    final String pups=""+wurf.ivNumBornTotal+" ("+wurf.ivNumMaleBorn+" "+DefaultManager.getMale()+", "+wurf.ivNumFemaleBorn+" "+DefaultManager.getFemale()+", "+ (wurf.ivNumBornTotal-wurf.ivNumMaleBorn-wurf.ivNumFemaleBorn ) +" ?)";
    y = addLine(Babel.get("PUPS"),pups, lx2, rx2, y, target, null, null);
    // A foster litter gets only a linked foster-mother line. Other litters get a parent table with
    // mother and father.
    if (isFosterWurf)
    {
      y+=3;
      y = addLine(Babel.get("FOSTER"), mother.getIDStringForReports(false), lx1, rx1,  y, target, null, IDObjectMerker.getLink(mother, null));
    }
    else
    {
      y+=12;
      y = createPEHeader(y, target, Babel.get(isFosterWurf ? "FOSTER" : "PARENTS"), width);
      y+=3;
      y=createParentTable(wurf, y, target, width, mother, group);
    }
    // Pup tables follow in line-name order, each preceded by a header. The method stops here when
    // the litter has no pups.
    final TreeMap tm=sortPupsByLine(wurf);
    if ((tm==null)||(tm.isEmpty()))
      return y;
    Iterator iterator = tm.keySet().iterator();
    while (iterator.hasNext())
    {
      Object key = iterator.next();
      Vector mice=(Vector) tm.get(key);
      Line line=null;
      // Pups without a line are grouped under a non-Line key; they get the WITHOUTLINE title and a
      // null line, so their table has no locus columns.
      if (key instanceof Line)
      {
        line=(Line) key;
      }
		  y+=12;
      StringBuilder titelSB=new StringBuilder(Babel.get("PUPS"));
      titelSB.append(" ");
      if (line!=null)
      {
        titelSB.append(Babel.get("OFLINE"));
        titelSB.append(" ");
        titelSB.append(line.getName());
      }
      else
        titelSB.append(Babel.get("WITHOUTLINE"));
      y=createPEHeader(y, target, titelSB.toString(), width);
		  y+=3;
      y=createPupsTable(mice, line, y, target, width, group);
    }
		return y;
  }

  /**
   * Creates the table with the parents (or the foster mother)
   * of the litter.
   */
  private int createParentTable(Wurf wurf, int y, Vector target, int width, Mouse mother, String group)
	{
    // Columns are the row label, the mother or foster mother, and the father only when the litter
    // is not a foster litter and the father is found. Mice that are alive and visible are set in
    // the bold font.
    boolean isFosterWurf = (wurf.ivFatherID == Wurf.FATHERID_FOR_FOSTER_WURF);
    final Font mfont=(mother.isAliveAndVisible()?FETT_FONT:STANDARD_FONT);
    final Mouse father = (isFosterWurf ? null : (Mouse) ObjectStore.getClientObject(1, wurf.ivFatherID, group));
    final Font ffont=(father!=null && father.isAliveAndVisible() ? FETT_FONT : STANDARD_FONT);
		final Vector lines = new Vector();
		final Vector horizLineYPos = new Vector();
		final Vector lineYs = new Vector();

		// horizLineYPos collects the y positions of horizontal rules and lineYs the row tops; both
		// are handed to createTable with the rows.
		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));
		y+=4;
		Vector line = new Vector();
		lines.add(line);
		line.add(PrintElementFactSheet.getTextElement(0, y, "", TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get(isFosterWurf ? "FOSTER" : "MOTHER"), TABHEADER_FONT));
		if (father != null)
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("FATHER"), TABHEADER_FONT));
		// Each row advances y by its font size plus 2, with small paddings before and after.
		y+=TABHEADER_FONT.getSize()+2;

		y+=4;
		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));
		y+=3;
		line = new Vector();
		lines.add(line);
		line.add(PrintElementFactSheet.getTextElement(0, y, "ID", STANDARD_FONT));
    line.add(PrintElementFactSheet.getTextElement(0, y, mother.getIDStringForReports(false), mfont, IDObjectMerker.getLink(mother, null)));
    if (father != null)
  		line.add(PrintElementFactSheet.getTextElement(0, y, father.getIDStringForReports(false), ffont, IDObjectMerker.getLink(father, null)));
		y+=STANDARD_FONT.getSize()+2+3;

		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));
		y+=3;
		line = new Vector();
		lines.add(line);
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("LINE"), STANDARD_FONT));
		Line gline = mother.getLine();
		if (gline != null)
  		line.add(PrintElementFactSheet.getTextElement(0, y, gline.getName(), mfont, IDObjectMerker.getLink(gline, null)));
    else
      line.add(PrintElementFactSheet.getTextElement(0, y, "", mfont));
    if (father != null)
    {
		  gline = father.getLine();
		  if (gline != null)
  		  line.add(PrintElementFactSheet.getTextElement(0, y, gline.getName(), ffont, IDObjectMerker.getLink(gline, null)));
      else
        line.add(PrintElementFactSheet.getTextElement(0, y, "", ffont));
    }
		y+=STANDARD_FONT.getSize()+2+3;

		// Strain rows follow the longer of the two strain arrays. For example, 2 mother strains
		// and 3 father strains give 3 rows; the label appears only on the first and missing
		// entries stay blank.
		IndexObject mstrains[] = (IndexObject[]) mother.get("MOS_STRAIN");
		IndexObject fstrains[] = (IndexObject[]) (father == null ? null : father.get("MOS_STRAIN"));
    int max=0;
    if (mstrains!=null && mstrains.length>max)
      max=mstrains.length;
    if (fstrains!=null && fstrains.length>max)
      max=fstrains.length;
    if (max!=0)
    {
      // Only one rule is recorded above the strain block, while each strain row gets its own row
      // top, so no rules separate strains.
      horizLineYPos.add(new Integer(y));
      for (int i=0;i<max;i++)
      {
		    lineYs.add(new Integer(y));
        y+=3;
		    line = new Vector();
		    lines.add(line);
		    line.add(PrintElementFactSheet.getTextElement(0, y, (i==0?Babel.get("STRAIN"):""), STANDARD_FONT));
        if (mstrains!=null && i<mstrains.length)
        {
          IndexObject mto = mstrains[i];
          Strain str = (Strain) ObjectStore.getClientObject(8, mto.ivObjectID, group);
          // A strain that cannot be resolved is printed as "?" without a link.
          if (str == null)
          {
            line.add(PrintElementFactSheet.getTextElement(0, y, "?", mfont, null));
          }
          else
          {
            // The value prints as the strain name followed by its formatted number in parentheses.
            line.add(PrintElementFactSheet.getTextElement(0, y, str.getName()+"("+NumberFormatter.STRAIN_FROMATTER.format(mto.ivNumber)+")", mfont, IDObjectMerker.getLink(str, null)));
          }
        }
        else
          line.add(PrintElementFactSheet.getTextElement(0, y, "", mfont));
        if (fstrains!=null && i<fstrains.length)
        {
          IndexObject mto = fstrains[i];
          Strain str = (Strain) ObjectStore.getClientObject(8, mto.ivObjectID, group);
          if (str == null)
          {
            line.add(PrintElementFactSheet.getTextElement(0, y, "?", ffont, null));
          }
          else
          {
            line.add(PrintElementFactSheet.getTextElement(0, y, str.getName()+"("+NumberFormatter.STRAIN_FROMATTER.format(mto.ivNumber)+")", ffont, IDObjectMerker.getLink(str, null)));
          }
        }
        else if (father!=null)
          line.add(PrintElementFactSheet.getTextElement(0, y, "", ffont));
        y+=STANDARD_FONT.getSize()+2;
      }
      y += 3;
    }
		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));
		y+=3;
		line = new Vector();
		lines.add(line);
		line.add(PrintElementFactSheet.getTextElement(0, y, Babel.get("GENOTYPE"), STANDARD_FONT));
		line.add(PrintElementFactSheet.getTextElement(0, y, mother.getGenotype(), mfont));
		if (father != null)
  		line.add(PrintElementFactSheet.getTextElement(0, y, father.getGenotype(), ffont, null));
		y+=STANDARD_FONT.getSize()+2+3;

		// Closes the table with a final row boundary and bottom rule before createTable lays it
		// out.
		lineYs.add(new Integer(y));

		horizLineYPos.add(new Integer(y));
		return super.createTable(lines, horizLineYPos, target, width, lineYs, null, null);
	}  

  /**
   * Sorts mice by ear tag, mice without ear tag last.
   */
  private static final Comparator ET_SORTER=new Comparator()
  {
    // A missing ear tag counts as Integer.MAX_VALUE and so sorts last. Non-Mouse objects and equal
    // tags compare as 0, so Collections.sort keeps their existing order.
    public int compare(Object o1, Object o2)
    {
      if (o1 instanceof Mouse && o2 instanceof Mouse)
      {
        Mouse	m1 = (Mouse) o1;
        Mouse	m2 = (Mouse) o2;
        int	et1 = m1.getInt("MOS_EARTAG", Integer.MAX_VALUE);
        int	et2 = m2.getInt("MOS_EARTAG", Integer.MAX_VALUE);
        if (et1<et2)
          return -1;
        if (et1>et2)
          return 1;
      }
      return 0;
    }
  };
  /**
   * Sorts lines by name; keys that are no lines come last.
   */
  private static final Comparator LINE_SORTER=new Comparator()
  {
    // Compares names ignoring case. All non-Line keys compare equal to each other and sort after
    // every line.
    public int compare(Object o1, Object o2)
    {
      if (o1 instanceof Line && o2 instanceof Line)
      {
        Line	m1 = (Line) o1;
        Line	m2 = (Line) o2;
        return m1.getName().compareToIgnoreCase(m2.getName());
      }
      if (o1 instanceof Line)
        return -1;
      if (o2 instanceof Line)
        return 1;
      return 0;
    }
  };
  /**
   * Sort the mice in this TreeMap, sort by Line.
   * This returns a TreeMap with the key being
   * the line and a non-empty Vector with mice.
   */
  private TreeMap sortPupsByLine(Wurf wurf)
  {
    // Because the TreeMap uses LINE_SORTER, lines whose names differ only in case share one key
    // and one pup Vector.
    final TreeMap res=new TreeMap(LINE_SORTER);
    Mouse mouse;
    Object key;
    Iterator iterator = wurf.ivKids.iterator();
    while (iterator.hasNext())
    {
      mouse = (Mouse) iterator.next();
      key=mouse.getLine();
      // NULLObject stands in as the single key for all pups without a line, since every pup needs
      // a non-null key.
      if (key==null)
        key=NULLObject.INSTANCE;
      Vector v=(Vector) res.get(key);
      if (v==null)
      {
        v=new Vector();
        res.put(key, v);
      }
      v.add(mouse);
    }
    Vector v;
    iterator = res.values().iterator();
    while (iterator.hasNext())
    {
      v = (Vector) iterator.next();
      // After grouping, each line's pups are ordered by ear tag.
      Collections.sort(v, ET_SORTER);
    }
    return res;
  }

  /**
   * The header row has cage, ear tag and sex, plus one locus column per entry of the line's
   * LIN_LOCIALLELES when the line is not a breeder. It is followed by one row per pup and
   * footnotes for pup comments.
   */
  private int createPupsTable(Vector mice, Line mouseline, int y, Vector target, int width, String group)
  {
		final Vector lines = new Vector();
		final Vector horizLineYPos = new Vector();
		final Vector lineYs = new Vector();
    final Vector comments=new Vector();

		horizLineYPos.add(new Integer(y));
		lineYs.add(new Integer(y));
		y+=4;
		Vector line = new Vector();
		lines.add(line);
		line.add(PrintElementFactSheet.getTextElement(0  , y, Babel.get("CAGE"), TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0  , y, Babel.get("EARTAG") , TABHEADER_FONT));
		line.add(PrintElementFactSheet.getTextElement(0  , y, Babel.get("SEX")          , TABHEADER_FONT));
    LocusAndAlleles lalInLine[]=null;
    LocusAndAlleles lalInMouse[];//Mausgenotypen
    // A null line or a breeder line gets no locus columns.
    if (mouseline!=null && !mouseline.isBreeder())
    {
      lalInLine=(LocusAndAlleles[]) mouseline.get("LIN_LOCIALLELES");
    }
		if (lalInLine!=null)
    {
      for (int i=0;i<lalInLine.length;i++)
      {
		    line.add(PrintElementFactSheet.getTextElement(0  , y, LocusAndAlleles.getLocusName(group, lalInLine[i].ivLocusID), TABHEADER_FONT));
      }
    }
		y+=TABHEADER_FONT.getSize()+2;

		y+=4;
    Mouse kid;
    Font kfont;
    String comment;
    Iterator iterator = mice.iterator();
    while (iterator.hasNext())
    {
      kid = (Mouse) iterator.next();
      kfont=(kid.isAliveAndVisible() ? FETT_FONT : STANDARD_FONT);
		  horizLineYPos.add(new Integer(y));
		  lineYs.add(new Integer(y));
		  y+=3;
		  line = new Vector();
		  lines.add(line);
      line.add(PrintElementFactSheet.getTextElement(0, y, kid.getCageString(), kfont));
      if ((comment = kid.getString("MOS_COMMENT", "").trim()).length()!=0)
      {
        comments.add(comment);
  		  line.add(PrintElementFactSheet.getTextElement(0, y, kid.getCLLWEartagString().trim()+" "+StringHelper.getUnicodeSuperString(comments.size())+"\u207e", kfont));
      }
      else
  		  line.add(PrintElementFactSheet.getTextElement(0, y, kid.getCLLWEartagString(), kfont));
  		line.add(PrintElementFactSheet.getTextElement(0, y, DefaultManager.getSexString(kid, true), kfont));
      // Each pup's alleles are matched to the line's loci in column order, and a locus the pup
      // lacks yields an empty cell.
      if (lalInLine!=null) //Genotyp muss in der Reihenfolge der Spalten (=wie lalInLine sortiert) sein
      {
  		  lalInMouse=(LocusAndAlleles[]) kid.get("MOS_LOCUSGENOTYPES");
        LocusAndAlleles found;
        for (int i=0;i<lalInLine.length;i++)
        {
          found=LocusAndAlleles.findElement(lalInLine[i], lalInMouse);
          if (found!=null)
		        line.add(PrintElementFactSheet.getTextElement(0  , y, found.getAlleleString(group), kfont));
          else
		        line.add(PrintElementFactSheet.getTextElement(0  , y, "", kfont));
        }
      }
		  y+=STANDARD_FONT.getSize()+2+3;
    }

		lineYs.add(new Integer(y));
		horizLineYPos.add(new Integer(y));
		y=super.createTable(lines, horizLineYPos, target, width, lineYs, null, null);
    // Footnotes are printed below the table in stored order, numbered from 1 to match the markers.
    // Each text is indented by the marker width plus 2.
    if (!comments.isEmpty())
    {
      PrintElementFactSheet pefs;
      y+=8;
      int cop=1;
      iterator = comments.iterator();
      while (iterator.hasNext())
      {
        comment = (String) iterator.next();
        pefs=PrintElementFactSheet.getTextElement(0, y, StringHelper.getUnicodeSuperString(cop)+"\u207e", STANDARD_FONT);
        target.add(pefs);
        y=addFullLongText(comment, width, y, target, pefs.ivWidth+2);
        cop++;
        y+=3;
      }
    }
    return y;
  }

}
