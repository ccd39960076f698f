/*
 * Draws fixed-size labels for cages and single mice and serves them to the Java printing system
 * one document element per page. The public simplePrint methods shift the graphics by a margin,
 * draw a header band (group, responsible user, phone, security marks), and then hand off to the
 * stock-cage, mating-cage or mouse-card body. Body helpers share one running y coordinate: each
 * draws below the y it receives and returns the y where it stopped, so their order fixes the
 * vertical layout. All geometry is in the same units as the I_BREIT by I_HOCH frame.
 */
package mausoleum.printing.labelprinters;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.DatumFormat;
import mausoleum.helper.FontManagerUS;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.main.DefaultManager;
import mausoleum.mouse.CoatColor;
import mausoleum.mouse.Mouse;
import mausoleum.printing.PageFormatGenerator;
import mausoleum.printing.util.LabelMaker;
import mausoleum.printing.util.Wurf;
import mausoleum.room.Room;
import mausoleum.strain.Strain;
import mausoleum.visit.Visit;

/**
 * The class that creates output on labels for the BROTHER QL-570 printer.
 */
public class LIMESPrinter extends LabelPrinter{

	private static final int BREIT=100;
	private static final int HOCH=62;

	/**
	 * Margin on every side, used both as the page margins in the constructor and as the default
	 * translation in simplePrint.
	 */
	private static final double RAND=8.503937007874017;

	/**
	 * Inner drawing area; every frame, rule and table column is laid out inside this width and
	 * height.
	 */
	private static final int I_BREIT=266, I_HOCH=158;

	private static final int LINE_HEIGHT=14;
	private static final int LINE_HEIGHT_OBEN=12;
	/**
	 * Table rows are 10 units high and the small text rows 9, both derived from the 12-unit header
	 * row.
	 */
	private static final int LINE_HEIGHT_TAB=LINE_HEIGHT_OBEN-2;
	private static final int LINE_HEIGHT_SM=LINE_HEIGHT_OBEN-3;

	private static final int LINKS=mm(20);
	private static final int RECHTS=mm(30);
	/**
	 * The header band is split into a left column, this middle part and a right column, so the
	 * three widths add up to I_BREIT.
	 */
	private static final int MITTE_BR = I_BREIT-LINKS-RECHTS;
	/**
	 * The header band is three header rows deep, 36 units.
	 */
	private static final int OBEN=3*LINE_HEIGHT_OBEN;

	private static final int COLW_STOCK_SEX=mm(8);
	private static final int COLW_STOCK_ID=mm(12);
	private static final int COLW_STOCK_EARTAG=mm(18);
	private static final int COLW_STOCK_GEBTAG=mm(15);
	private static final int COLW_STOCK_FARBE=mm(18);
	/**
	 * The last column takes whatever width is left, so the stock table always spans exactly
	 * I_BREIT; the same holds for the mating and mouse tables below.
	 */
	private static final int COLW_STOCK_GENOTYP=I_BREIT-COLW_STOCK_SEX-COLW_STOCK_ID-COLW_STOCK_EARTAG-COLW_STOCK_GEBTAG-COLW_STOCK_FARBE;

	private static final int COLW_MATING_GEBTAG=mm(20);
	private static final int COLW_MATING_ANZ_JUNGTIERE=mm(25);
	private static final int COLW_MATING_ABSETZDATUM=mm(25);
	private static final int COLW_MATING_BEMERKUNGEN=I_BREIT-COLW_MATING_GEBTAG-COLW_MATING_ANZ_JUNGTIERE-COLW_MATING_ABSETZDATUM;

	private static final int COLW_MOUSE_DATUM=mm(19);
	private static final int COLW_MOUSE_VP=mm(14);
	private static final int COLW_MOUSE_EARTAG=mm(22);
	private static final int COLW_MOUSE_LINE=mm(25);
	private static final int COLW_MOUSE_GEWICHT=I_BREIT-COLW_MOUSE_DATUM-COLW_MOUSE_VP-COLW_MOUSE_EARTAG-COLW_MOUSE_LINE;


	/**
	 * Orders mice by their long ID; a pair where either object is not a Mouse compares as equal.
	 */
	private static final Comparator MOUSE_BY_ID_COMPARATOR=new Comparator(){
		public int compare(Object o1,Object o2){
			if(o1 instanceof Mouse && o2 instanceof Mouse){
				Mouse m1=(Mouse)o1,m2=(Mouse)o2;
				return m1.getLongID().compareTo(m2.getLongID());
			}else{
				return 0;
			}
		}
	};

	/**
	 * Sentinel for a license without a special date; as the largest int it loses every
	 * earlier-date comparison, and it is compared by reference in showLicString, so this exact
	 * instance must be stored.
	 */
	private static final Integer NO_SPECIAL_DATE=new Integer(Integer.MAX_VALUE);
	/**
	 * Owner key for a mouse with neither an owner nor an owner group; user IDs are stored positive
	 * and owner-group users negative, so 0 stays apart from both.
	 */
	private static final Long NO_OWNER=new Long(0);




	/**
	 * Makes the stuff.
	 * @param c Cage to print.
	 * @param g Graphics 2d
	 * @param r Margin to translate by.
	 */
	public static void simplePrint(Cage c,Graphics g,double r){
		Graphics2D g2=(Graphics2D)g;

		// The translation is undone at the end so the caller's Graphics is left in its original
		// coordinate system.
		if(r!=0.0){
			g2.translate(r,r);
		}

		// outer Rectangle
		g2.setColor(Color.black);
		g2.setStroke(DUENN_STROKE);
		g2.drawRect(0,0,I_BREIT,I_HOCH);

		// lines
		g2.setColor(Color.black);
		g2.setStroke(DICK_STROKE);

		// up/down Line for both lines
		g2.drawLine(LINKS,0,LINKS,OBEN);
		// Vertical rules separate the left, middle and right columns of the header band only.
		g2.drawLine(LINKS+MITTE_BR,0,LINKS+MITTE_BR,OBEN);

		// TOP HORIZ LINE (0-INNER_BREIT, 0,OBEN)
		g2.drawLine(0,OBEN,I_BREIT,OBEN);

		// left separator line between cage number and counters
		g2.drawLine(0,OBEN-LINE_HEIGHT_OBEN,LINKS,OBEN-LINE_HEIGHT_OBEN);

		// Running baseline inside the middle column; each header line advances it by one header
		// row.
		int aky=0;

		// group name
		String s=c.getGroup();
		LabelMaker.make(g2,s,FontManagerUS.SSB12,LINKS,aky,MITTE_BR,LINE_HEIGHT,0,0,null);
		aky+=LINE_HEIGHT_OBEN;

		// owner of the mice
		boolean gruppe=false,gugs=false;
		boolean mehrere=false;
		User userToShow=null;
		// Picks the user to show from the owner keys of the mice. One key: 0 gives the first guru
		// marked with angle brackets, a positive ID that user, a negative ID the group user marked
		// with square brackets. Several keys add a "* " prefix. Example: {0, 17, -5} drops 0 and
		// -5, leaving user 17. {0, -5} leaves nothing, so -5 becomes user 5, shown in square
		// brackets.
		HashSet owners=getUserIDs(c);
		if(!owners.isEmpty()){
			if(owners.size()!=1){
				mehrere=true;
				// not exactly one
				HashSet negatives=new HashSet();
				Iterator it=owners.iterator();
				while(it.hasNext()){
					Long il=(Long)it.next();
					if(!il.equals(NO_OWNER) && il<0){
						negatives.add(il);
					}
				}
				// Removing 0 and the negative keys leaves only directly owned users, which take
				// precedence over group users.
				owners.remove(NO_OWNER);
				// remove all negatives from owners
				owners.removeAll(negatives);

				if(owners.isEmpty()){
					gruppe=true;
					// no positives left, use the users of the owner groups
					it=negatives.iterator();
					while(it.hasNext()){
						Long il=(Long)it.next();
						owners.add(new Long(-il.longValue()));
					}
					Vector v=ObjectStore.getObjectsDeadOrAlive(6,owners,c.getGroup(),null,false);
					// After this sort the first element is the user with the highest rank, ties
					// broken by name.
					Collections.sort(v,User.USER_COMP_BY_RANK_DOWN_AND_NAME_UP);
					userToShow=(User)v.firstElement();
				}

				// get the owner with highest rank
				Vector v=ObjectStore.getObjectsDeadOrAlive(6,owners,c.getGroup(),null,false);
				Collections.sort(v,User.USER_COMP_BY_RANK_DOWN_AND_NAME_UP);
				userToShow=(User)v.firstElement();
			}else{
				// only one, but maybe a no owner
				if(owners.contains(NO_OWNER)){
					userToShow=getFirstGuru(c);
					gugs=true;
				}else{
					Long l=(Long)owners.iterator().next();
					if(l>0){
						userToShow=(User)ObjectStore.getObjectDeadOrAlive(6,l,c.getGroup(),null,false);
					}else{
						userToShow=(User)ObjectStore.getObjectDeadOrAlive(6,-l,c.getGroup(),null,false);
						gruppe=true;
					}
				}
			}
		}
		if(userToShow!=null){
			String ast=mehrere?"* ":"";
			String wuser=userToShow.getName();

			// guru, group or nothing special
			if(gruppe){
				wuser="["+wuser+"]";
			}else{
				if(gugs){
					wuser="<"+wuser+">";
				}
			}

			LabelMaker.make(g2,ast+wuser,FontManagerUS.SSB12,LINKS,aky,MITTE_BR,LINE_HEIGHT_OBEN,0,0,null);
			aky+=LINE_HEIGHT_OBEN;

			// The phone number gets the same marker and prefix as the name so both lines read as
			// one entry.
			String s2=userToShow.getString("USR_TELNR",null);
			if(s2!=null){
				if(gruppe){
					s2="["+s2+"]";
				}else{
					if(gugs){
						s2="<"+s2+">";
					}
				}
				LabelMaker.make(g2,ast+s2,FontManagerUS.SSB10,LINKS,aky,MITTE_BR,LINE_HEIGHT_OBEN,0,0,null);
			}
		}
		// cage number and adult / young counters
		LabelMaker.make(g2,c.getCageNumberWithSub(),FontManagerUS.SSB18,0,0,LINKS,2*LINE_HEIGHT_OBEN,0,0,null);
		// h[0] counts adults and h[1] young mice; the left column shows them as "adults / young".
		int[] h=getMiceCount(c);
		LabelMaker.make(g2,h[0]+" / "+h[1],FontManagerUS.SSB13,0,2*LINE_HEIGHT_OBEN,LINKS,LINE_HEIGHT_OBEN,0,0,null);

		// right line: rack name
		String s2=c.getRackName();
		if(s2!=null){
			// A leading "[S] " on the rack name is stripped before drawing so the narrow right
			// column keeps the real name.
			if(s2.startsWith("[S] ")){
				s2=s2.substring("[S] ".length(),s2.length()).trim();
			}
			LabelMaker.make(g2,s2,FontManagerUS.SSB11,LINKS+MITTE_BR,0,RECHTS,LINE_HEIGHT_OBEN,0,0,null);
		}

		// security marks in the right area
		int rhalb=RECHTS/2;
		int xm1=LINKS+MITTE_BR+rhalb/2;
		int xm2=xm1+rhalb;

		g2.setStroke(DICK_STROKE);
		if(c.isGVOCage()){
			// mark
			LabelMaker.make(g2,"S1",FontManagerUS.SSB13,LINKS+MITTE_BR-1,LINE_HEIGHT_TAB,rhalb,2*LINE_HEIGHT_OBEN,0,0,null);
			g2.drawArc(xm1-12,LINE_HEIGHT_OBEN,20,20,0,360);
		}
		Room room=c.getRoom();
		if(room!=null){
			// Only a room whose security value is exactly 300 gets the S2 mark.
			if(room.getInt("ROM_SECURITY",0)==300){
				g2.drawArc(xm2-12,LINE_HEIGHT_OBEN,20,20,0,360);
				LabelMaker.make(g2,"S2",FontManagerUS.SSB13,LINKS+MITTE_BR+rhalb-1,LINE_HEIGHT_TAB,rhalb,2*LINE_HEIGHT_OBEN,0,0,null);
			}
		}


		if(c.isMatingCage()){

			printMatingCage(g2,c);

		}else{

			// The stock body receives a flag that is true only when the cage holds both adults and
			// young, plus the counts themselves.
			printStockCage(g2,c,(h[0]!=0 && h[1]!=0),h);
		}

		// wrap it up
		if(r!=0.0){
			g2.translate(-r,-r);
		}
	}

	/**
	 * Users with mode 42 are collected sorted case-insensitively by name and the first one is
	 * returned; null is returned if the group has no such user.
	 */
	private static User getFirstGuru(Cage c){
		// Collects users whose USR_MODE equals 42 into a case-insensitive name map, so firstKey
		// gives the alphabetically first one; null is returned when the store gives no vector or
		// no user matches.
		Vector v=ObjectStore.getActualObjects(6,c.getGroup());
		if(v!=null){
			TreeMap tm=new TreeMap(StringHelper.CASE_INSENSITIVE_COMPARER);
			Iterator it=v.iterator();
			while(it.hasNext()){
				User tuser=(User)it.next();
				int mis=tuser.getInt("USR_MODE",0);
				if(mis==42){ // gurus only
					tm.put(tuser.getName(),tuser);
				}
			}
			return tm.isEmpty()?null:(User)tm.get(tm.firstKey());
		}else{
			return null;
		}
	}

	/**
	 * Builds the owner keys of all current mice. A mouse with owners contributes only its first
	 * owner ID, positive. Without owners, every owner group it has that is found adds the negated
	 * first ID in IOG_IDS. A mouse that added nothing contributes NO_OWNER. Being a set, it
	 * removes duplicates, so its size counts distinct owners.
	 */
	private static HashSet getUserIDs(Cage c){
		// all Users of the mice
		HashSet userIDs=new HashSet();
		Vector mice=c.getActualMice();
		if(mice!=null){
			Iterator it=mice.iterator();
			while(it.hasNext()){
				Mouse mouse=(Mouse)it.next();
				boolean hattewas=false;

				long[] ida=(long[])mouse.get("MOS_OWNER");
				if(ida!=null && ida.length!=0){
					// only the first owner counts
					userIDs.add(new Long(ida[0]));
					hattewas=true;
				}else{
					// no entry, try the ownergroup
					long[] iogs=(long[])mouse.get("MOS_OWNERGROUPS");
					if(iogs!=null && iogs.length!=0){
						for(int zi=0;zi<iogs.length;zi++){
							IDObjectGroup iog=(IDObjectGroup)ObjectStore.getObjectDeadOrAlive(19,iogs[zi],mouse.getGroup(),null,false);
							if(iog!=null){
								ida=(long[])iog.get("IOG_IDS");
								if(ida!=null && ida.length!=0){
									// negative for groups
									userIDs.add(new Long(-ida[0]));
									hattewas=true;
								}
							}
						}
					}
				}
				if(!hattewas){
					// no owner here
					userIDs.add(NO_OWNER);
				}
			}
			return userIDs;
		}else{
			return userIDs;
		}
	}

	/**
	 * Prints a label for a female mouse; other mice get a "not usable" label.
	 *
	 * @param mouse Mouse to print.
	 * @param gr Graphics to print to.
	 * @param r Margin to translate by.
	 */
	public static void simplePrint(Mouse mouse,Graphics gr,double r){
		// Mouse card: same frame and header band as the cage label, but the header has no left
		// column, so group, user and phone use the left and middle width together.
		Graphics2D g=(Graphics2D)gr;

		if(r!=0.0){
			g.translate(r,r);
		}

		g.setColor(Color.black);
		g.setStroke(DUENN_STROKE);
		g.drawRect(0,0,I_BREIT,I_HOCH);

		// Only sex code 2 gets the full card, drawn with the female sign below; any other mouse
		// gets a single large notice.
		if(mouse.getSex()==2){

			g.setColor(Color.black);
			g.setStroke(DICK_STROKE);

			// up/down Line for right line
			g.drawLine(LINKS+MITTE_BR,0,LINKS+MITTE_BR,OBEN);

			// TOP HORIZ LINE (0-INNER_BREIT, 0,OBEN)
			g.drawLine(0,OBEN,I_BREIT,OBEN);


			int aky=0;

			// lefthand line
			String s=mouse.getGroup();
			LabelMaker.make(g,s,FontManagerUS.SSB12,0,aky,LINKS+MITTE_BR,LINE_HEIGHT,0,0,null);
			aky+=LINE_HEIGHT_OBEN;
			// The one-element vector serves both the main-user lookup and the license lines, which
			// expect a collection of mice.
			Vector v=new Vector(1);
			v.add(mouse);
			User u=Cage.getMainUser(v,mouse.getGroup());
			if(u!=null){
				LabelMaker.make(g,u.getName(),FontManagerUS.SSB12,0,aky,LINKS+MITTE_BR,LINE_HEIGHT,0,0,null);
				aky+=LINE_HEIGHT_OBEN;
				String s3=u.getString("USR_TELNR",null);
				if(s3!=null){
					LabelMaker.make(g,s3,FontManagerUS.SSB10,0,aky,LINKS+MITTE_BR,LINE_HEIGHT,0,0,null);
				}
			}


			// security marks in the right area
			int rhalb=RECHTS/2;

			int xm1=LINKS+MITTE_BR+rhalb/2;
			int xm2=xm1+rhalb;

			g.setStroke(DICK_STROKE);
			if(mouse.isGVO()){
				// mark
				g.drawArc(xm1-14,7,24,24,0,360);
				LabelMaker.make(g,"S1",FontManagerUS.SSB13,LINKS+MITTE_BR-1,5,rhalb,2*LINE_HEIGHT,0,0,null);
			}
			Room room=mouse.getRoom();
			if(room!=null){
				if(room.getInt("ROM_SECURITY",0)==300){
					g.drawArc(xm2-12,LINE_HEIGHT_OBEN,20,20,0,360);
					LabelMaker.make(g,"S2",FontManagerUS.SSB13,LINKS+MITTE_BR+rhalb-1,LINE_HEIGHT_TAB,rhalb,2*LINE_HEIGHT_OBEN,0,0,null);
				}
			}


			// now the mother
			int y=OBEN;

			// No male list is passed, so makeParent shows no mating date on this card.
			y=makeParent(mouse,"\u2640",g,y,null,-1);

			y=showLicenses(y,v,g);

			// finale
			int x=0;
			// Header of an empty table whose rows are ruled by fillHorizLines, filling the rest of
			// the label.
			x=nameAndVertLine(g,x,y,COLW_MOUSE_DATUM,LINE_HEIGHT,"Datum",FontManagerUS.SSP10,true,false);
			x=nameAndVertLine(g,x,y,COLW_MOUSE_VP,LINE_HEIGHT,"VP +/-",FontManagerUS.SSP10,true,false);
			x=nameAndVertLine(g,x,y,COLW_MOUSE_EARTAG,LINE_HEIGHT,"\u2642 techn. ID",FontManagerUS.SSP10,true,false);
			x=nameAndVertLine(g,x,y,COLW_MOUSE_LINE,LINE_HEIGHT,"\u2642 Line",FontManagerUS.SSP10,true,false);
			x=nameAndVertLine(g,x,y,COLW_MOUSE_GEWICHT,LINE_HEIGHT,"Gewicht",FontManagerUS.SSP10,false,false);

			y+=4;
			fillHorizLines(g,y);
		}else{
			LabelMaker.make(g,"Nicht verwendbar",FontManagerUS.SSB28,0,0,I_BREIT,I_HOCH,0,0,null);
		}
		if(r!=0.0){
			g.translate(-r,-r);
		}
	}

	private static boolean isAdult(Mouse mouse){
		// A mouse counts as adult from 16 days of age on; younger ones are counted as young and
		// left out of the stock table.
		if(mouse.getAgeInDays(0)>=16){
			return true;
		}else{
			return false;
		}
	}

	private static int[] getMiceCount(Cage c){
		int[] res=new int[2];
		Vector mice=c.getActualMice();
		Iterator it=mice.iterator();
		while(it.hasNext()){
			Mouse mouse=(Mouse)it.next();
			// Index 0 counts adults and index 1 young mice.
			res[isAdult(mouse)?0:1]++;
		}
		return res;
	}


	// MATING BREEDING CAGE
	private static void printMatingCage(Graphics2D g,Cage c){
		HashMap hm=new HashMap();
		Vector males=new Vector();
		Vector females=new Vector();
		// Besides returning the litters, the call fills the males and females vectors passed in,
		// which the loops below read.
		Vector wuerfe=Wurf.collectWuerfeForPrinters(c,males,females,false,1,2,hm,false,false,false,false,true,false,false,false,false,false);

		int y=OBEN;
		// Each parent block is two rows (28 units) high and is drawn only while another block
		// would still fit. From y=36 blocks start at 36, 64, 92 and 120; at 148, 148+28 exceeds
		// 158 and drawing stops, so at most four parents appear.
		for(int zi=0;zi<males.size()&&y+2*LINE_HEIGHT<I_HOCH;zi++){
			Mouse male=(Mouse)males.elementAt(zi);
			// \u2642 for male
			y=makeParent(male,"\u2642",g,y,null,-1);
		}
		for(int zi=0;zi<females.size()&&y+2*LINE_HEIGHT<I_HOCH;zi++){
			Mouse female=(Mouse)females.elementAt(zi);
			// \u2640 for female (mating breeding)
			y=makeParent(female,"\u2640",g,y,males,c.getID());
		}
		y=showLicenses(y,c.getActualMice(),g);
		showWuerfe(g,y,wuerfe,c.getGroup());
	}


	private static void printStockCage(Graphics2D g,Cage c,boolean doC,int[] counts){
		int y=OBEN;

		Vector miceToShow=c.getActualMice();
		// Sorted sets give each line and strain name once, in alphabetical order; mice without a
		// line or strain set a flag that later prints "?".
		TreeSet tsL=new TreeSet(); // FOR THE LINES
		TreeSet tsS=new TreeSet(); // FOR THE STRAINS
		boolean undefinedL=false;
		boolean undefinedS=false;

		Iterator it=c.getActualMice().iterator();
		while(it.hasNext()){
			Mouse mouse=(Mouse)it.next();

			Line line=mouse.getLine();
			if(line==null){
				undefinedL=true;
			}else{
				tsL.add(line.getBrowseName());
			}

			Vector subs=mouse.getStrains();
			if(subs==null || subs.isEmpty()){
				undefinedS=true;
			}else{
				Iterator it2=subs.iterator();
				while(it2.hasNext()){
					Strain strain=(Strain)it2.next();
					tsS.add(strain.getBrowseName());
				}
			}
		}

		// Lines are printed first in bold, then strains in italics, each wrapped over as many
		// small rows as needed.
		y+=2;
		y=showStrainsOrLines(y,tsL,undefinedL,g,FontManagerUS.SSB09);
		y=showStrainsOrLines(y,tsS,undefinedS,g,FontManagerUS.SSI08);

		y+=2;
		g.setStroke(DICK_STROKE);
		g.drawLine(0,y,I_BREIT,y);

		y=showLicenses(y,c.getActualMice(),g);

		g.setStroke(DUENN_STROKE);
		int x=0;

		x=nameAndVertLine(g,x,y,COLW_STOCK_SEX,LINE_HEIGHT,"\u2642/\u2640",FontManagerUS.SSP10,true,false);
		x=nameAndVertLine(g,x,y,COLW_STOCK_ID,LINE_HEIGHT,"ID",FontManagerUS.SSP10,true,false);
		x=nameAndVertLine(g,x,y,COLW_STOCK_EARTAG,LINE_HEIGHT,"Prefix-ET",FontManagerUS.SSP10,true,false);
		x=nameAndVertLine(g,x,y,COLW_STOCK_GEBTAG,LINE_HEIGHT,"Geb.",FontManagerUS.SSP10,true,false);
		x=nameAndVertLine(g,x,y,COLW_STOCK_FARBE,LINE_HEIGHT,"Farbe",FontManagerUS.SSP10,true,false);
		x=nameAndVertLine(g,x,y,COLW_STOCK_GENOTYP,LINE_HEIGHT,"Genotyp",FontManagerUS.SSP10,false,false);

		y+=LINE_HEIGHT;
		g.drawLine(0,y,I_BREIT,y);

		// MICE
		int max=I_HOCH;

		// Only adults are listed, ordered by long ID; young mice show up only in the header
		// counter.
		Vector reallyShowMice=new Vector(miceToShow.size());
		Iterator it2=miceToShow.iterator();
		while(it2.hasNext()){
			Mouse mouse=(Mouse)it2.next();
			if(isAdult(mouse)){
				reallyShowMice.add(mouse);
			}
		}
		Collections.sort(reallyShowMice,MOUSE_BY_ID_COMPARATOR);
		Iterator it3=reallyShowMice.iterator();
		// Rows are added until y reaches the bottom edge; mice beyond that are not printed.
		while(it3.hasNext() && y<max){
			Mouse mouse=(Mouse)it3.next();
			x=0;

			// Each cell is drawn 2 units above the row start to sit inside the 10-unit row, which
			// is shorter than the 14-unit cell box.
			x=nameAndVertLine(g,x,y-2,COLW_STOCK_SEX,LINE_HEIGHT,getSex(mouse),FontManagerUS.SSB08,true,false);
			// id last 5 digits
			x=nameAndVertLine(g,x,y-2,COLW_STOCK_ID,LINE_HEIGHT,getIDString(mouse),FontManagerUS.SSP8,true,false);
			// Eartag
			x=nameAndVertLine(g,x,y-2,COLW_STOCK_EARTAG,LINE_HEIGHT,mouse.getCLLWEartagString(),FontManagerUS.SSP8,true,true);
			// Date
			x=nameAndVertLine(g,x,y-2,COLW_STOCK_GEBTAG,LINE_HEIGHT,LabelMaker.getVeryShortDateString(mouse.getDate("MOS_BIRTHDAY")),FontManagerUS.SSB09,true,false);
			// Coat Color
			x=nameAndVertLine(g,x,y-2,COLW_STOCK_FARBE,LINE_HEIGHT,getCoatColor(mouse),FontManagerUS.SSB09,true,false);
			y+=LINE_HEIGHT_TAB;
			g.drawLine(0,y,I_BREIT,y);
		}

		fillHorizLines(g,y);
	}

	/**
	 * Draws s into the cell at x with width w and returns the x of the next cell. With mitstrich a
	 * vertical rule runs from y to the bottom of the label, which draws the column lines of the
	 * whole table at once. Empty or blank text draws no text but still moves x and draws the rule.
	 */
	private static int nameAndVertLine(Graphics2D g,int x,int y,int w,int h,String s,Font f,boolean mitstrich,boolean zeigDasRechte){
		if(s!=null && s.trim().length()!=0){
			if(zeigDasRechte){
				int wsw=StringHelper.getStringWidth(s,f,0);
				// The usable width leaves 5 units of padding. Example with made-up widths: text 60
				// wide, lw 50, "..." 10 wide; leading characters are dropped until text plus dots
				// fit in 50, then "..." is prepended. The loop runs only when the dots alone fit,
				// so it ends.
				int lw=w-5;
				if(wsw>lw){
					// too wide: cut from the left so the right part stays visible
					int pw=StringHelper.getStringWidth("...",f,0);
					if(pw<lw){
						while(pw+wsw>lw){
							s=s.substring(1,s.length());
							wsw=StringHelper.getStringWidth(s,f,0);
						}
						s="..."+s;
					}
				}
			}
			LabelMaker.make(g,s,f,x,y,w,h,0,0,null);
		}
		x+=w;
		if(mitstrich){
			g.drawLine(x,y,x,I_HOCH);
		}
		return x;
	}

	private static String getCoatColor(Mouse mouse){
		int cc=mouse.getCoatColor();
		return CoatColor.getDescr(cc,true,null);
	}

	private static String getSex(Mouse mouse){
		int sex=mouse.getSex();
		return DefaultManager.getSexString(sex,mouse.getSexVariant(0),true,true);
	}

	/**
	 * Draws the header of the litter table and fills the rest with empty rows.
	 * @param g Graphics.
	 * @param y Top of Table ( one row above in fact).
	 * @param wuerfe Wuerfe of the cage.
	 */
	private static void showWuerfe(Graphics2D g,int y,Vector wuerfe,String gname){
		int x=0;
		x=nameAndVertLine(g,x,y,COLW_MATING_GEBTAG,LINE_HEIGHT,"Wurfdatum",FontManagerUS.SSP9,true,false);
		x=nameAndVertLine(g,x,y,COLW_MATING_ANZ_JUNGTIERE,LINE_HEIGHT,"Anzahl Junge",FontManagerUS.SSP9,true,false);
		x=nameAndVertLine(g,x,y,COLW_MATING_ABSETZDATUM,LINE_HEIGHT,"Absetzdatum",FontManagerUS.SSP9,true,false);
		x=nameAndVertLine(g,x,y,COLW_MATING_BEMERKUNGEN,LINE_HEIGHT,"Bemerkungen",FontManagerUS.SSP9,true,false);

		// Rows below the header stay empty ruled lines to be filled in by hand; the litters are
		// sorted but not drawn here.
		y+=LINE_HEIGHT;
		g.drawLine(0,y,I_BREIT,y);

		if(wuerfe!=null){
			if(wuerfe.size()>1){
				Wurf.sortWuerfe(wuerfe,true);
			}

			g.setStroke(DUENN_STROKE);
		}
		fillHorizLines(g,y);
	}

	/**
	 * Draws a rule every 10 units while the next one stays above the bottom edge. Example: from
	 * y=140 one rule is drawn at 150; from y=150 none, since 160 is past 158.
	 */
	private static void fillHorizLines(Graphics2D g,int y){
		while(y+LINE_HEIGHT_TAB<I_HOCH){
			y+=LINE_HEIGHT_TAB;
			g.drawLine(0,y,I_BREIT,y);
		}
	}

		 /**
		  * Draws a parent block two rows high. The left column holds the sex sign in its first
		  * quarter, the shortened ID and the eartag. The rest holds three small rows: the birth
		  * date box, an optional mating date box and the strain, then the line, then the genotype.
		  * Three 9-unit rows fit inside the 28-unit block. Returns the y under the block, where it
		  * draws a thick rule.
		  */
		 private static int makeParent(Mouse parent,String sex,Graphics2D g,int y,Vector males,long cageID){
			int COLW_M1_GEBTAG=mm(18);
			int COLW_M1_LINE=I_BREIT-LINKS-COLW_M1_GEBTAG;
			int COLW_M1_GT=I_BREIT-LINKS;
			int ym=y;
			// Integer.MIN_VALUE means no mating date is shown; this is the case when no males are
			// given or getMatingDate finds none.
			int startVP=(males==null?Integer.MIN_VALUE:getMatingDate(parent,males,cageID));

			// the sex sign
			g.setStroke(DUENN_STROKE);
			g.drawLine(LINKS,y,LINKS,y+2*LINE_HEIGHT);

			LabelMaker.make(g,sex,FontManagerUS.SSB12,0,y,LINKS/4,LINE_HEIGHT,0,0,null);
			LabelMaker.make(g,getIDString(parent),FontManagerUS.SSP9,LINKS/4,y,LINKS*3/4,LINE_HEIGHT,0,0,null);


			y+=LINE_HEIGHT;

			// Eartag
			LabelMaker.make(g,parent.getCLLWEartagString(),FontManagerUS.SSB10,0,y,LINKS,LINE_HEIGHT,0,0,null);

			// back to the first line, middle part
			y=ym;
			int x=LINKS;

			// born date
			int px=x;
			LabelMaker.make(g,LabelMaker.getVeryShortDateString((Date)parent.get("MOS_BIRTHDAY")),FontManagerUS.SSB08,x,y,COLW_M1_GEBTAG,LINE_HEIGHT_SM,0,0,null);
			g.setStroke(DUENN_STROKE);
			g.drawRect(px,y,COLW_M1_GEBTAG,LINE_HEIGHT_SM);
			x+=COLW_M1_GEBTAG;

			// vp+tage border
			if(startVP!=Integer.MIN_VALUE){
				LabelMaker.make(g,"V:"+LabelMaker.getVeryShortDateString(startVP),FontManagerUS.SSB08,x,y,COLW_M1_GEBTAG,LINE_HEIGHT_SM,0,0,null);
				g.setStroke(DUENN_STROKE);
				g.drawRect(x,y,COLW_M1_GEBTAG,LINE_HEIGHT_SM);

				x+=COLW_M1_GEBTAG;
			}

			// The strain text starts after the birth date box and, when shown, the mating date
			// box, so it can run into the right area.
			LabelMaker.make(g,"S: "+parent.getCLLWStrainString(),FontManagerUS.SSI08,x+2,y,COLW_M1_LINE-4,LINE_HEIGHT_SM,0,2,null);
			// second line at y+LINE_HEIGHT_SM with X=LINKS
			y=y+LINE_HEIGHT_SM;
			LabelMaker.make(g,"L: "+parent.getCLLWLineString(),FontManagerUS.SSB08,LINKS+2,y,COLW_M1_GT-4,LINE_HEIGHT_SM,0,2,null);

			// third line
			y=y+LINE_HEIGHT_SM;
			LabelMaker.make(g,"G: "+parent.getGenotype(null),FontManagerUS.SSB08,LINKS+2,y,COLW_M1_GT-4,LINE_HEIGHT_SM,0,2,null);

			y=ym+2*LINE_HEIGHT;
			g.setStroke(DICK_STROKE);
			g.drawLine(0,y,I_BREIT,y);
			return y;
		}


	/**
	 * A mating date is computed only for a cage with exactly one male and a real cage ID. It needs
	 * an unfinished visit to this cage for both mice. The later of the two start days is returned,
	 * e.g. female from day 500 and male from day 503 gives 503; otherwise Integer.MIN_VALUE.
	 */
	private static int getMatingDate(Mouse female,Vector males,long cageID){
		if(males.size()==1 && cageID!=-1){
			Mouse male=(Mouse)males.firstElement();
			Visit[] femVis=(Visit[])female.get("MOS_VISIT");
			Visit[] malVis=(Visit[])male.get("MOS_VISIT");
			if(femVis!=null && malVis!=null){
				Visit femLast=Visit.findLastStartedUnfinishedVisit(femVis,female.getID(),cageID);
				Visit malLast=Visit.findLastStartedUnfinishedVisit(malVis,male.getID(),cageID);

				if(femLast!=null && malLast!=null){
					// the later of both starts is the mating date
					int femStart=MyDate.getTage(femLast.ivStartDate);
					int malStart=MyDate.getTage(malLast.ivStartDate);

					return femStart>malStart?femStart:malStart;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Joins the sorted names with " // " and appends "?" when some mouse had no value, e.g. {A, B}
	 * plus undefined gives "A // B // ?". The text is wrapped over the full width, and the
	 * returned y sits below the last row.
	 */
	private static int showStrainsOrLines(int y,TreeSet treeSet,boolean hadUndefined,Graphics2D g,Font f){
		StringBuilder result=new StringBuilder();

		Iterator it=treeSet.iterator();
		while(it.hasNext()){
			String s=(String)it.next();
			if(result.length()!=0){
				result.append(" // ");
			}
			result.append(s);
		}
		if(hadUndefined){
			if(result.length()!=0){
				result.append(" // ");
			}
			result.append("?");
		}
		return makeFullWrap(result.toString(),y,f,0,I_BREIT,2,LINE_HEIGHT_SM,g,0);
	}


	/**
	 * Sorts each license of the mice into keeping, animal-test or unclear. Each group is drawn in
	 * that order, but only when it has entries. The test licenses carry the earliest special date
	 * found among their mice.
	 */
	private static int showLicenses(int y,Vector mice,Graphics2D g){
		TreeSet haltungsStrings=new TreeSet();
		TreeSet unklareStrings=new TreeSet();
		TreeMap spDateByTVStrings=new TreeMap();

		// Scratch vector that is reused for every mouse; collectLicencesStrings clears it before
		// each fill.
		Vector sammler=new Vector();

		Iterator it=mice.iterator();
		while(it.hasNext()){
			Mouse m=(Mouse)it.next();
			collectLicencesStrings(m,haltungsStrings,spDateByTVStrings,unklareStrings,sammler);
		}

		y=showLicString(haltungsStrings,y,FontManagerUS.SSP9,g,"H-Liz");
		y=showLicString(spDateByTVStrings,y,FontManagerUS.SSP9,g,"TV-Liz");
		y=showLicString(unklareStrings,y,FontManagerUS.SSP9,g,"Unklare Liz");

		// help gc
		haltungsStrings.clear();
		haltungsStrings=null;
		unklareStrings.clear();
		unklareStrings=null;
		spDateByTVStrings.clear();
		spDateByTVStrings=null;
		sammler.clear();
		sammler=null;

		return y;
	}

	/**
	 * Lists the set's entries comma-separated behind the prefix, with 2 units of padding above and
	 * below and a rule under it; an empty set draws nothing and returns y unchanged.
	 */
	private static int showLicString(TreeSet ts,int y,Font f,Graphics2D g,String pre){
		if(!ts.isEmpty()){
			StringBuilder result=new StringBuilder();

			Iterator it=ts.iterator();
			while(it.hasNext()){
				String s=(String)it.next();
				if(result.length()!=0){
					result.append(", ");
				}
				result.append(s);
			}
			y+=2;
			y=makeFullWrap(pre+": "+result.toString(),y,f,0,I_BREIT,2,LINE_HEIGHT_SM,g,2);
			y+=2;
			g.drawLine(0,y,I_BREIT,y);
			return y;
		}else{
			return y;
		}
	}

	private static int showLicString(TreeMap tm,int y,Font f,Graphics2D g,String pre){
		if(!tm.isEmpty()){
			StringBuilder result=new StringBuilder();

			Iterator it=tm.keySet().iterator();
			while(it.hasNext()){
				String s=(String)it.next();
				if(result.length()!=0){
					result.append(", ");
				}
				result.append(s);

				Integer fruehest=(Integer)tm.get(s);
				// The reference comparison holds because collectLicencesStrings stores this very
				// sentinel instance when a mouse has no special date.
				if(fruehest!=NO_SPECIAL_DATE){
					result.append(" [").append(DatumFormat.getVeryShortDateString(fruehest.intValue())).append("]");
				}
			}
			y+=2;
			y=makeFullWrap(pre+": "+result.toString(),y,f,0,I_BREIT,2,LINE_HEIGHT_SM,g,2);
			y+=2;
			g.drawLine(0,y,I_BREIT,y);
			return y;
		}else{
			return y;
		}
	}

	/**
	 * Keeps only the last five digits behind "...", e.g. ID 1234567 becomes "...34567"; IDs of up
	 * to five digits are shown unchanged.
	 */
	private static String getIDString(Mouse mouse){
		String st=""+mouse.getID();
		if(st.length()>5){
			st="..."+st.substring(st.length()-5,st.length());
		}
		return st;
	}

	private static void collectLicencesStrings(Mouse mouse,TreeSet haltungsStrings,TreeMap spDateByTVStrings,TreeSet unklareStrings,Vector sammler){
		sammler.clear();
		mouse.getLicenses(sammler);
		if(!sammler.isEmpty()){
			Iterator it=sammler.iterator();
			while(it.hasNext()){
				License lic=(License)it.next();
				if(lic.isHaltungsLicense()){
					haltungsStrings.add(lic.getBrowseNameWITHOUTServicePrefix());
				}else{
					if(lic.isTierversuchsLicense()){
						Integer specDate=(Integer)mouse.get("MOS_SPDAT");
						if(specDate==null){
							specDate=NO_SPECIAL_DATE;
						}
						String key=lic.getBrowseNameWITHOUTServicePrefix();
						// Keeps the earlier of the stored and the current date per license name.
						// Example: stored 100 and current 90 keep 90. NO_SPECIAL_DATE is the
						// largest value, so any real date replaces it.
						Integer bisher=(Integer)spDateByTVStrings.get(key);

						Integer fruehester=(bisher!=null && bisher.intValue()<specDate.intValue())?bisher:specDate;
						spDateByTVStrings.put(key,fruehester);
					}else{
						unklareStrings.add(lic.getBrowseNameWITHOUTServicePrefix());
					}
				}
			}
		}
	}

	public LIMESPrinter(){
		// The printer name and page size go to the parent; margins and rotation are set before the
		// page format is generated for this printer, and the orientation is forced to portrait
		// afterwards.
		super("LIMES",283.46456692913387,175.74803149606302);
		ivLeft=ivTop=ivRight=ivBottom=RAND;
		ivRotated=false;
		PageFormatGenerator.createPageformatForLabelPrinter(this);
		ivPageFormat.setOrientation(PageFormat.PORTRAIT);
	}

	public LabelPrinter getClone(){
		// A fresh instance builds its own page format; copyValues then carries over the settings
		// of this one.
		LIMESPrinter result=new LIMESPrinter();
		copyValues(result);
		return result;
	}


// Pageformat methods
	public PageFormat getPageFormat(int index){
		return ivPageFormat;
	}
	public PageFormat getPageFormatForPreview(){
		return ivPageFormat;
	}


	public void printIt(){
		new LIMESPrintBrotherQL570(ivDocument).printIt();
	}

	/**
	 * Printable contract: each document element is one page, and an index past the end reports
	 * NO_SUCH_PAGE. An element of any other type leaves the page blank, but it still counts as
	 * existing.
	 */
	public int print(Graphics g,PageFormat pf,int page){
		if(page>=ivDocument.size()){
			return Printable.NO_SUCH_PAGE;
		}else{
			Object o=ivDocument.elementAt(page);
			if(o instanceof Cage){
				simplePrint((Cage)o,g);
			}else if(o instanceof Mouse){
				simplePrint((Mouse)o,g);
			}else if(o instanceof Vector){
				simplePrint((Vector)o,g);
			}
			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * Prints with the default margin.
	 */
	public void simplePrint(Cage c,Graphics g){
		// RAND is the margin the constructor also sets as page margins.
		simplePrint(c,g,RAND);
	}
	public void simplePrint(Mouse mouse,Graphics g){
		simplePrint(mouse,g,RAND);
	}

}
