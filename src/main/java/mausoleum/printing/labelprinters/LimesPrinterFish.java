/*
 * Draws one cage label on a 62 × 29 mm label. Each element of the document that is a Cage is
 * printed through simplePrint. For each property (birthday, owner, line, license, generation), the
 * cage's current mice are counted into one shared HashMap. The most frequent value is shown, with
 * a leading "*" when the mice disagree. The measured text widths are balanced so the top-row
 * dividers line up with the bottom-row split. Any spare width is then spread to fill the label
 * before the text boxes and grid lines are drawn.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.NULLObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.MyDate;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManagerUS;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.LabelMaker;

public class LimesPrinterFish extends LabelPrinter {

	private static final int BREIT           = 62;
	private static final int HOCH            = 29;

	/**
	 * The left/right and top/bottom margins are also used as the constructor's print margins, so
	 * all drawing starts at the inner corner.
	 */
	private static final int X_RAND          = mm( 3.0);
	private static final int Y_RAND          = mm( 3.5);

	// 62 mm x 29 mm in Punkten
	private static final int I_BREIT         = (int)(175.74803149606302 - 2*X_RAND);
	/**
	 * Inner drawable area: the full label size in points minus a margin on each side.
	 */
	private static final int I_HOCH          = (int)(82.20472440944883  - 2*Y_RAND);

	private static final int Y1              = Y_RAND;
	/**
	 * OH takes half of the inner height and UH takes the remainder, so the two rows always add up
	 * exactly to I_HOCH even when it is odd.
	 */
	private static final int OH              = I_HOCH/2;
	private static final int Y2              = Y1+OH;
	private static final int UH              = I_HOCH - OH;

	/**
	 * Horizontal padding added on both sides of every measured text.
	 */
	private static final int IND_RAND        = mm(1.5);
	private static final int MIN_W           = mm(10);

	/**
	 * These codes select how getValue turns the winning key into text.
	 */
	private static final int TYPE_DATE       = 1;
	private static final int TYPE_USER       = 2;
	private static final int TYPE_LINE       = 3;
	private static final int TYPE_LICENSE    = 4;
	private static final int TYPE_GENERATION = 5;

	/**
	 * Shared starting count for a key seen for the first time.
	 */
	private static final Integer EINS=new Integer(1);

	public LimesPrinterFish(){
		super("LIMES Fish", 175.74803149606302, 82.20472440944883);
		ivLeft  =X_RAND;
		ivTop   =Y_RAND;
		ivRight =X_RAND;
		ivBottom=Y_RAND;
		ivRotated=false;
		// The orientation is forced to portrait after the generator call.
		PageFormatGenerator.createPageformatForLabelPrinter(this);
		ivPageFormat.setOrientation(PageFormat.PORTRAIT);
	}

	public LabelPrinter getClone(){
		LimesPrinterFish clone=new LimesPrinterFish();
		copyValues(clone);
		return clone;
	}

	public PageFormat getPageFormat(int pageIndex){
		return ivPageFormat;
	}

	public PageFormat getPageFormatForPreview(){
		return ivPageFormat;
	}

	public void printIt(){
		// Printing is delegated to a separate Brother QL570 printer class that receives the whole
		// document.
		new LIMESPrintBrotherQL570_2(ivDocument, 1).printIt();
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex){
		if (pageIndex>=ivDocument.size())
			return NO_SUCH_PAGE;
		Object element=ivDocument.elementAt(pageIndex);
		// Elements that are not cages still return PAGE_EXISTS, so they produce an empty page.
		if (element instanceof Cage){
			simplePrint((Cage)element, (Graphics2D)graphics);
		}
		return PAGE_EXISTS;
	}

	/**
	 * Draws nothing when the cage has no current mice.
	 */
	public static void simplePrint(Cage cage, Graphics2D g){
		Vector mice=cage.getActualMice();
		if (mice==null || mice.isEmpty())
			return;
		
		String group=cage.getGroup();
		// The same map is cleared and refilled by each get* helper, so these calls must stay
		// sequential.
		HashMap sammler=new HashMap();	// Hier werden Auswertungen der Tiere gesammelt

		String sCage=cage.getNumber();
		int    f1w  =minWidth(sCage, FontManagerUS.SSB12, g, MIN_W);
		String sBD  =getBirthday(mice, sammler, group);
		int    f2w  =minWidth(sBD   , FontManagerUS.SSB10, g, MIN_W);
		int    f3w  =MIN_W;
		String sMO  =getMainOwner(mice, sammler, group);
		int    f4w  =minWidth(sMO   , FontManagerUS.SSB10, g, MIN_W);
		String sMLn =getMainLine(mice, sammler, group);
		String sMLc =getMainLicense(mice, sammler, group);
		int    f5wo =minWidth(sMLn  , FontManagerUS.SSB10,  g, MIN_W);
		int    f5wu =minWidth(sMLc  , FontManagerUS.SSP9 ,  g, MIN_W);
		int    f5w  =(f5wo>f5wu)?f5wo:f5wu;
		String sMG  =getMainGeneration(mice, sammler, group);
		int    f6w  =minWidth(sMG, FontManagerUS.SSB12,  g, MIN_W);
		
		// The owner box (top right) and the generation box (bottom right) share one column, so
		// both take the larger width.
		if (f6w>f4w) f4w=f6w; else f6w=f4w;

		// The bottom line/license box spans the three top-left boxes, so f5w must equal
		// f1w+f2w+f3w. For example, with 40, 50, 28 and f5w = 125, diff is 7, alle is 2 and rest
		// is 1, giving 43, 52 and 30, which sum to 125.
		if ((f1w+f2w+f3w)>f5w) {
			f5w=f1w+f2w+f3w;	// oben breiter als unten, also unten verbreitern
		} else {
			// nun weiss man wie lang unten zusammen darf und wie lang zusammen (muss gleich lang werden)
			int diff=f5w-(f1w+f2w+f3w);	// wieviel Platz über
			int alle=diff/3;
			int rest=diff-3*alle;
			f1w+=alle;
			f2w+=alle;
			f3w+=alle;
			if (rest==1) f1w+=1;
			if (rest==2){ f1w+=1; f2w+=1; }
		}

		// Spreads the spare width while keeping f1w+f2w+f3w == f5w and f4w == f6w. For example,
		// diff 10 gives alle 2 and rest 2: the top-left boxes grow by 8, f5w grows by 3*2+2 = 8
		// and f6w by 2, so f5w+f6w grows by exactly 10.
		if ((f5w+f6w)<I_BREIT) {
			int diff=I_BREIT-(f5w+f6w);	// wieviel Platz über
			int alle=diff/4;
			int rest=diff-4*alle;
			f1w+=alle;
			f2w+=alle;
			f3w+=alle;
			f4w+=alle;
			f5w+=3*alle;
			f6w+=alle;
			f2w+=rest;
			f5w+=rest;
		}

		//----- jetzt ausgeben
		int x=X_RAND;
		LabelMaker.make(g, sCage, FontManagerUS.SSB12, x, Y1, f1w, OH, 0,0,null);
		x+=f1w;
		LabelMaker.make(g, sBD, FontManagerUS.SSB10, x, Y1, f2w, OH, 0,0,null);
		x+=f2w;
		// f3w lass frei
		x+=f3w;
		LabelMaker.make(g, sMO, FontManagerUS.SSB10, x, Y1, f4w, OH, 0,0,null);

		//----- Linie
		x=X_RAND;
		LabelMaker.make(g, sMLn, FontManagerUS.SSB10, x, Y2, f5w, UH/2, 0,0,null);
		// The bottom row is split in half, with the main line above and the main license below in
		// a smaller font.
		LabelMaker.make(g, sMLc, FontManagerUS.SSP9 , x, Y2+(UH/2), f5w, UH/2, 0,0,null);
		x+=f5w;
		LabelMaker.make(g, sMG, FontManagerUS.SSB12, x, Y2, f6w, UH, 0,0,null);

		g.setStroke(new BasicStroke(1));
		g.drawRect(X_RAND, Y_RAND, f5w+f6w, I_HOCH);
		g.drawLine(X_RAND, Y2, Y_RAND+f5w+f6w-1, Y2);

		x=X_RAND+f1w;
		g.drawLine(x, Y1, x, Y2);
		x+=f2w;
		g.drawLine(x, Y1, x, Y2);
		x+=f3w;
		// Only this divider spans the full height, because UH = I_HOCH - OH makes Y2+UH the bottom
		// edge. It separates the right column from the rest.
		g.drawLine(x, Y1, x, Y2+UH);
	}

	private static int minWidth(String s,Font f, Graphics g, int min){
		FontMetrics fm=g.getFontMetrics(f);
		// The result is the text width plus padding on both sides, but never less than min.
		int platz=fm.stringWidth(s)+2*IND_RAND;
		return (platz>min)?platz:min;
	}

	private static String getBirthday(Vector mice, HashMap sammler, String group){
		sammler.clear();
		for (Iterator iterator=mice.iterator(); iterator.hasNext();){
			Mouse mouse=(Mouse)iterator.next();
			Object key=NULLObject.INSTANCE;
			Date d=mouse.getDate("MOS_BIRTHDAY");
			if (d!=null){
				// Milliseconds are divided by 86,400,000 to get whole days since the epoch, so
				// mice born at different times on the same day share one key.
				key=new Integer((int)(d.getTime()/86400000L));
			}
			addToSammler(key, sammler);
		}
		return getValue(sammler, TYPE_DATE, group, Babel.get("UNKNOWN"));
	}

	private static String getMainOwner(Vector mice, HashMap sammler, String group){
		sammler.clear();
		for (Iterator iterator=mice.iterator(); iterator.hasNext();){
			Mouse mouse=(Mouse)iterator.next();
			Object key=NULLObject.INSTANCE;
			// Only the first owner ID counts; a missing or empty array counts as unknown.
			long [] owners=(long[])mouse.get("MOS_OWNER");
			if (owners!=null && owners.length!=0){
				key=new Long(owners[0]);
			}
			addToSammler(key, sammler);
		}
		return getValue(sammler, TYPE_USER, group, Babel.get("UNKNOWN"));
	}
	private static String getMainLine(Vector mice, HashMap sammler, String group){
		sammler.clear();
		for (Iterator iterator=mice.iterator(); iterator.hasNext();){
			Mouse mouse=(Mouse)iterator.next();
			Object key=NULLObject.INSTANCE;
			Long lineID=(Long)mouse.get("MOS_LINEID");
			if (lineID!=null){
				key=lineID;
			}
			addToSammler(key, sammler);
		}
		return getValue(sammler, TYPE_LINE, group, Babel.get("UNKNOWN"));
	}
	/**
	 * A mouse with two license IDs adds to both counts, so counts can exceed the number of mice. A
	 * mouse is counted as unknown only when it has neither.
	 */
	private static String getMainLicense(Vector mice, HashMap sammler, String group){
		sammler.clear();
		for (Iterator iterator=mice.iterator(); iterator.hasNext();){
			Mouse mouse=(Mouse)iterator.next();
			Long l1=mouse.getLongLicenseID(1);
			Long l2=mouse.getLongLicenseID(2);
			if (l1!=null && l2!=null){
				addToSammler(l1, sammler);
				addToSammler(l2, sammler);
			}
			else if (l1!=null && l2==null){
				addToSammler(l1, sammler);
			}
			else if (l1==null && l2!=null){
				addToSammler(l2, sammler);
			}
			else{
				addToSammler(NULLObject.INSTANCE, sammler);
			}
		}
		return getValue(sammler, TYPE_LICENSE, group, Babel.get("UNKNOWN"));
	}
	private static String getMainGeneration(Vector mice, HashMap sammler, String group){
		sammler.clear();
		for (Iterator iterator=mice.iterator(); iterator.hasNext();){
			Mouse mouse=(Mouse)iterator.next();
			Object key=NULLObject.INSTANCE;
			// -1 is passed as the fallback and is then treated as unknown, which is shown as "?".
			int    gen=mouse.getGeneration(-1, true);
			if (gen!=-1){
				key=new Integer(gen);
			}
			addToSammler(key, sammler);
		}
		return getValue(sammler, TYPE_GENERATION, group, "?");
	}

	private static String getValue(HashMap sammler, int type, String group, String unknownValue){
		StringBuilder msb=new StringBuilder();
		// More than one distinct key, where unknown counts as a key, marks the value as mixed. For
		// example, counts {A:3, unknown:1} yield "*" followed by A's name.
		if (sammler.size()>1){
			msb.append("*");
		}
		Object key=getMainKey(sammler);
		if (key==NULLObject.INSTANCE){
			msb.append(unknownValue);
		}
		else{
			if (type==TYPE_DATE){
				Integer date=(Integer)key;
				msb.append(DatumFormat.getVeryShortDateString(new MyDate(date.intValue())));
			}
			else if (type==TYPE_USER){
				appendObject((Long)key, 6, group, msb);
			}
			else if (type==TYPE_LINE){
				appendObject((Long)key, 7, group, msb);
			}
			else if (type==TYPE_LICENSE){
				appendObject((Long)key, 16, group, msb);
			}
			else if (type==TYPE_LICENSE){
				appendObject((Long)key, 16, group, msb);
			}
			else if (type==TYPE_GENERATION){
				msb.append(key.toString());
			}
		}
		return msb.toString().trim();
	}
	private static void appendObject(Long key, int typ, String group, StringBuilder msb){
		// Resolves the ID to its object within the group and shows its browse name, or the
		// localized UNKNOWN text if it is not found.
		IDObject ido=ObjectStore.getClientObject(typ, key.longValue(), group);
		msb.append((ido==null)?Babel.get("UNKNOWN"):ido.getBrowseName());
	}
	private static void addToSammler(Object key, HashMap sammler){
		Integer val=(Integer)sammler.get(key);
		if (val==null){
			sammler.put(key, EINS);
		}
		else{
			sammler.put(key, new Integer(val.intValue()+1));
		}
	}
	/**
	 * Returns the key with the highest count. Because the comparison is strict, a tie goes to
	 * whichever key the HashMap iterates first. An empty map returns null.
	 */
	private static Object getMainKey(HashMap sammler){
		Object key =null;
		int    max =0;
		for (Iterator iterator=sammler.keySet().iterator(); iterator.hasNext();){
			Object k=iterator.next();
			Integer val=(Integer)sammler.get(k);
			if (val.intValue()>max){
				max =val;
				key=k;
			}
		}
		return key;
	}
}
