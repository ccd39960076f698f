package mausoleum.printing.util;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.awt.Point;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.VisitReport;
import mausoleum.helper.LongPunkt;
import mausoleum.main.DefaultManager;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

public class Wurf 
{
	private static final int TAGE_TOLERANZ = 3;
	
	public static final Color[] FATHER_COLORS = new Color[] {
		new Color(210, 210, 255),
		new Color(255, 210, 255)
	};
	
	public static final Color[] MOTHER_COLORS = new Color[] {
		new Color(255, 210, 210),
		new Color(210, 255, 210),
		new Color(255, 255, 210),
		new Color(212, 220, 240),
		new Color(180, 240, 210),
		new Color(210, 255, 255)
	};
	
	private static final Comparator DATE_SORTER = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return compareWuerfe((Wurf) o1, (Wurf) o2, -1);
		}
	};

	private static final Comparator INV_DATE_SORTER = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return compareWuerfe((Wurf) o1, (Wurf) o2, 1);
		}
	};

	public static long FATHERID_FOR_FOSTER_WURF = -3;

// Intern
	public long ivMotherID = 0;
	public long ivFatherID = 0;
	public int ivDay = Integer.MIN_VALUE;
	public Vector ivKids = null;

	public int ivNumBornTotal = 0;
	public int ivNumMaleBorn = 0;
	public int ivNumFemaleBorn = 0;
	public int ivNumMaleLeft = 0;
	public int ivNumFemaleLeft = 0;
	public int ivNumLeft = 0;
	public int ivNumNotKilled = 0;
	
	public boolean ivNumbersDeadAliveOK = true;
	
	public final String ivGroup;
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	//
	
	/**
	 * Sammelt Wurfinformationen für eine Maus,
	 * egal von welcher Seite.
	 */
	public static Vector getWuerfeForFactsheet(Mouse aVater)
	{
		if(aVater != null && aVater.existed())
		{
			Vector kidsv = aVater.getKids();
			if (kidsv != null)
			{
				Vector wuerfe = new Vector();
				
				Iterator iter = kidsv.iterator();
				while (iter.hasNext())
				{
					Mouse kid = (Mouse) iter.next();
					int datum = Integer.MIN_VALUE;
					
					Date d = kid.getDate("MOS_BIRTHDAY");
					if (d != null)
					{
						datum = MyDate.getTage(d);
					}
					
					putInWurf(aVater.getGroup(), kid.getID(), kid.getLong("MOS_FATHER", 0), kid.getLong("MOS_MOTHER", 0), datum, wuerfe, null, kid.getSex(), kid, false);
				}	
			
				return wuerfe;
			}
		}
		
		return null;
	}
	
	public static int getWurfCount(Mouse aMother, int defVal)
	{
		int sum = defVal;
		
		if(aMother != null && aMother.existed() && aMother.getSex() == 2)
		{
			sum = 0;
			
			int[] kbds = (int[]) aMother.get("MOS_KID_BD");
			if (kbds != null)
			{
				//
				// trude wurf-zählung ... aber was soll ich sonst machen? das ist die einzige möglichkeit, an die statistik-daten zu kommen (kidcount etc)
				HashSet hs = new HashSet();
				for(int i = 0; i < kbds.length; i++)
				{
					// dieses wurf-datum wurde schon gefunden
					boolean isDa = false;
					// toleranz-datum innerhalb des toleranzbereichs auch schon gefunden => einfach ignorieren
					for (int dd = -TAGE_TOLERANZ; dd<=TAGE_TOLERANZ && !isDa; dd++)
					{
						if (hs.contains(new Integer(kbds[i] + dd)))
						{
							isDa = true;
						}
					}
					if (!isDa)
					{
						hs.add(new Integer(kbds[i]));
					}
				}

				sum = hs.size();
			}
		}
		
		return sum;
	}
	
		
	/**
	 * Sammelt Wurfinformationen für die Pflegemutter.
	 */
	public static Vector getFosterWuerfeForFactsheet(Mouse aMother)
	{
		if(aMother != null && aMother.existed())
		{
			//
			// sammle die mäuse zusammen, die bei dieser pflegemutter waren
			long mainMouseID = aMother.getID();
		
			Vector fosterKids = new Vector();
			HashSet fosterKidIDs = new HashSet();
			Visit[] visArr = (Visit[]) aMother.get("MOS_VISIT");
			if (visArr != null)
			{
				int i;
				for(i = 0; i < visArr.length; i++)
				{
					long startMillis = visArr[i].getStart(Long.MIN_VALUE);
					long endMillis = visArr[i].getEnd(Long.MAX_VALUE);
					
					// der cage
					Cage c = (Cage) ObjectStore.getObjectDeadOrAlive(2, visArr[i].ivCageID, aMother.getGroup(), null, false);
					if (c != null)
					{
						Visit[] cageVisits = (Visit[]) c.get("CAG_VISIT");
						if (cageVisits != null)
						{
							for(int j = 0; j < cageVisits.length; j++)
							{
								// der besuch soll nicht von der mutterratte sein, sondern von ihren kindern
								if(cageVisits[j].ivMouseID != mainMouseID)
								{
									/* check, ob das kind den pflegemutter-besuch irgendwann einmal übergeschnitten hat
									 * => dann per collecting in die fosterKids aufnehmen
									 */
									Point p = VisitReport.getOverlapInDays(cageVisits[j], startMillis, endMillis);
									
									// sind ein "gemeinsamer" besuch
									if (p != null)
									{
										// hole uns das kind
										// wir wissen nicht, ob ezs wirklich ein kind dieser Pflegemutter ist
										Mouse potFKID = (Mouse) 
											ObjectStore.getObjectDeadOrAlive(1, cageVisits[j].ivMouseID, aMother.getGroup(), null, false);																
											
										// Only kids whose recorded foster mother is this mouse are
										// kept; sharing the cage at some time is not enough.
										if (potFKID != null && potFKID.getLong("MOS_FOSTID", 0) == mainMouseID && fosterKidIDs.add(new Long(potFKID.getID())))
										{
											// sammeln!
											fosterKids.add(potFKID);	
										}
									}
								}
							}
						}
					}
				}
			}
			
			//
			// dann machen wir summa jetzt mal eine "gefälschte" wurf-liste
			// die duch die oufmerksame report-compilierungs-methode laufen darf
			if (!fosterKids.isEmpty())
			{
				Vector wuerfe = new Vector();
				
				Iterator iter = fosterKids.iterator();
				while (iter.hasNext())
				{
					Mouse kid = (Mouse) iter.next();
					int datum = Integer.MIN_VALUE;
					
					Date d = kid.getDate("MOS_BIRTHDAY");
					if (d != null)
					{
						datum = MyDate.getTage(d);
					}
					
					// Foster litters use the fixed father ID -3, so every foster kid of this
					// mother is grouped by birth day alone.
					putInWurf(aMother.getGroup(), kid.getID(), FATHERID_FOR_FOSTER_WURF, aMother.getID(), datum, wuerfe, null, kid.getSex(), kid, false);
				}	
			
				return wuerfe;
			}
		}
		
		return null;
	}
	

	public static Vector collectWuerfeForPrinters(
		Cage cage, 
		Vector males, 
		Vector females, 
		boolean extraMating, 
		int maxMales, 
		int maxFemales,
		HashMap sepDatesByMaleID,
		boolean neueOben,
		boolean enrichAlsoFemales,
		boolean macheKinderVereinigungBeiExtraMating,
		boolean macheKinderVereinigungBeiNormalMating,
		boolean kidHadToBeInside,
		boolean otherParentHadToBeInsde,
		boolean enrichParentHadToBeInCage,
		boolean didoModus, // schaltet das sonderprogramm ein (zuwachs ohne paarungsdatum durch umsetzen aus der vorherigen zelle)
		boolean enrichParentHasToHaveKidsInCage,
		boolean getKidAlways
	) {
		Vector wuerfe = new Vector();
		
		long cageID = cage.getID();
		Visit[] cageVArr = (Visit[]) cage.get("CAG_VISIT");
		
		if (cageVArr != null && cageVArr.length != 0)
		{
			// die offenen käfig-besuche; damit wird geprüft, ob angereicherte eltern kinder im käfig haben
			Vector unfinishedVisits = Visit.collectUnfinishedVisits(cageVArr);
			
			// den ablauf ein bisschen anpassen
			// => zuerst die ratten im aktuellen käfig durchsammeln
			Vector mice = findSexActiveMice(cage, null, males, females, null);
			
			// zu viele mäuse? dann raus hier!
			if (males.size() > maxMales || females.size() > maxFemales)
			{
				return null;
			}
			
			// gehe alle maennchen durch
			// nun "hyperventiliere" paarsüchtig durch alle paarungsböcke, die zu den kindern gehören; ein wenig komplizierter durch die zuordnung der kinder, aber heh
			HashMap maleKidIds = collectKidIds(males, cageVArr, kidHadToBeInside, otherParentHadToBeInsde);
			HashMap femaleKidIds = collectKidIds(females, cageVArr, kidHadToBeInside, otherParentHadToBeInsde);
			
			boolean kinderVereinigung = macheKinderVereinigungBeiNormalMating;
			
			if (extraMating && !cage.isMatingCage())
			{
				Vector extraMales = null;
				
				if (!enrichAlsoFemales)
				{
					if (females.isEmpty())
					{
						return null;
					}
					
					//
					// spezialmodus
					// --------------------
					// nur ein weibchen und keine maennchen => 
					if (didoModus && females.size() == 1 && males.isEmpty())
					{
						Mouse female = (Mouse) females.firstElement();
						Visit[] visits = (Visit[]) female.get("MOS_VISIT");
						if (visits != null && visits.length >= 2)
						{
							// The female's last visit must be open and have start mode 7 before
							// the previous cage is inspected. At least two visits are required so
							// that visits.length-2 exists.
							Visit lastVisit = visits[visits.length-1];
							// weibchen ist im käfig
							if (lastVisit.ivEndDate == null && lastVisit.ivStartMode == 7)
							{
								// wir sehen uns mal die vorletze zelle an
								Visit penultimatetVisit = visits[visits.length-2];
								Cage pvCage = (Cage) ObjectStore.getClientObject(2, penultimatetVisit.ivCageID, female.getGroup());
								Visit[] pvCageVArr = pvCage != null ? (Visit[]) pvCage.get("CAG_VISIT") : null;
								if (pvCageVArr != null && pvCageVArr.length != 0)
								{
									Vector ovVisits = Visit.getOverlapVisits(penultimatetVisit, pvCageVArr, 0);
									// uund wer war denn zu dieser zeit da?
									if (ovVisits != null && !ovVisits.isEmpty())
									{
										long checkZeit = penultimatetVisit.ivEndDate.getTime();
										
										long femaleID = female.getID();
										Vector vorPaarungsBoecke = new Vector();
										
										Iterator iter = ovVisits.iterator();
										while (iter.hasNext())
										{
											Visit visit = (Visit) iter.next();
											if (visit.ivMouseID != femaleID)
											{
												Mouse tMouse = (Mouse) ObjectStore.getClientObject(1, visit.ivMouseID, female.getGroup());
												if (tMouse != null && tMouse.getSex() == 1)
												{
													//
													// check ob der naemmliche zur zeit des letzten zellen-besuchs der maus erwachsen war
													
													// das erwachsene alter hohln
													LongPunkt lp = tMouse.getSexualActiveDates();
													
													// sinnvolle werte
													if (visit.ivStartDate != null)
													{
														long vstart = visit.ivStartDate.getTime();
														// Narrow the male's sexually active range to this
														// visit's span. The male then qualifies only if that
														// narrowed range contains the moment the female left
														// the previous cage.
														if (vstart > lp.ivX)
														{
															lp.ivX = vstart;
														}
													}
													if (visit.ivEndDate != null)
													{
														long vend = visit.ivEndDate.getTime();
														if (vend < lp.ivY)
														{
															lp.ivY = vend;
														}
													}
													
													if (lp.ivX <= checkZeit && lp.ivY >= checkZeit)
													{
														vorPaarungsBoecke.add(tMouse);
													}
												}
											}
										}
										
										//
										// genau ein vorpaarungsbock gefunden
										if(vorPaarungsBoecke.size() == 1)
										{
											//
											// das männchen adden
											maleKidIds = collectKidIds(vorPaarungsBoecke, cageVArr, kidHadToBeInside, false); // wichtig, daß die vor-papa's nicht rausgeschmissen werden; deswegen false
											femaleKidIds = collectKidIds(females, cageVArr, kidHadToBeInside, false);
											
											extraMales = vorPaarungsBoecke;// als extra-maennchen eintragen
										}
									}
								}
							}
						}
					}
				}
				
				// nun sammeln wir für alle möglichen mitproduzenten für das 
				// den kinder-kuchen
				// diese berücksichtigt die parameter kidHadToBeInside und otherParentHadToBeInsde
				
				if (extraMales == null)
				{
					//
					// normale kinder-eind-anreicherung
					// all die männchen zusammenholen, die zu dem weibchen passen
					extraMales = enrichParents(
						cageID,
						cageVArr,
						females, // wenn wir jetzt ein maennchen einfügen, müssen wir nach einem weibchen suchen
						femaleKidIds,
						maleKidIds,
						cage.getGroup(),
						// sepdates
						sepDatesByMaleID,
						// logisch, weil wir uns halt die pupsmaennchen in dem käfig hianhohlen sollen, die dann die kinder gemacht hätten
						enrichParentHadToBeInCage
					);
				
					if (enrichParentHasToHaveKidsInCage)
					{
						// Extra parents are kept only if at least one of their kids has an open
						// visit in this cage.
						removeParentsWithoutKidsInCage(extraMales, unfinishedVisits);
					}
				}
				
				// auf wunsch auch die weibchen anreichern
				if (enrichAlsoFemales)
				{
					Vector extraFemales = enrichParents(
						cageID,
						cageVArr,
						males, // wenn wir jetzt ein weibchen einfügen, müssen wir nach einem maennchen suchen
						maleKidIds,
						femaleKidIds,
						cage.getGroup(),
						// sepdates
						sepDatesByMaleID,
						// logisch, weil wir uns halt die pupsweibchen in dem käfig hianhohlen sollen, die dann die kinder gemacht hätten
						enrichParentHadToBeInCage
					);
					
					if (enrichParentHasToHaveKidsInCage)
					{
						removeParentsWithoutKidsInCage(extraFemales, unfinishedVisits);
					}
					females.addAll(extraFemales);
				}
				
				// males and females are the caller's vectors and are extended in place, so the
				// caller sees the enriched lists. The size limit is checked again after
				// enrichment.
				males.addAll(extraMales);
				
				// zu viele mäuse? dann raus hier!
				if (males.size() > maxMales || females.size() > maxFemales)
				{
					return null;
				}
				
				kinderVereinigung = macheKinderVereinigungBeiExtraMating;
			}
			
			//
			//
			// der eigentliche algo
			// -----------------------------
			//
			// ersma die mama ermitteln
			if (mice != null && !females.isEmpty())
			{
// alle paar wollende und gewollte zusammensuchen
Vector parents = new Vector();
parents.addAll(males);
parents.addAll(females);
	
				// mal dur die männchen lopen
				Iterator iter = maleKidIds.keySet().iterator();
				while (iter.hasNext())
				{
					Long kidID = (Long) iter.next();
					long klv = kidID.longValue();
					
					Long dadID = (Long) maleKidIds.get(kidID);
					Long momID = (Long) femaleKidIds.get(kidID);
					
					// getMouse searches only the current males and females, including those added
					// by enrichment. A kid whose recorded parent is outside that set produces no
					// litter.
					Mouse parent = getMouse(dadID, parents);
					if (parent != null)
					{
						if (momID != null)
						{
							putInWurf(
								parent.getGroup(),
								klv, dadID, momID, 
								getIntInfo(parent, klv, "MOS_KID_BD", Integer.MIN_VALUE), 
								wuerfe, cageVArr, getIntInfo(parent, klv, "MOS_KID_SX", 0), null,
								getKidAlways
							);
						}
						else if (kinderVereinigung)
						{
							putInWurf(
								parent.getGroup(),
								klv, dadID, getLongInfo(parent, klv, "MOS_KID_OP", -3), 
								getIntInfo(parent, klv, "MOS_KID_BD", Integer.MIN_VALUE), 
								wuerfe, cageVArr, getIntInfo(parent, klv, "MOS_KID_SX", 0), null,
								getKidAlways
							);
						}
					}
				}
				
				//
				// irgendwelche nicht vereinten knupsis?
				/* aber nur, wenn man das möchte */
				if (kinderVereinigung)
				{
					Iterator iter2 = femaleKidIds.keySet().iterator();
					while (iter2.hasNext())
					{
						Long kidID = (Long) iter2.next();
						long klv = kidID.longValue();
						
						Long momID = (Long) femaleKidIds.get(kidID);
						Long dadID = (Long) maleKidIds.get(kidID);
						
						// Only kids that the male loop did not already place are handled here,
						// which prevents double counting.
						if (dadID == null)
						{
							Mouse parent = getMouse(momID, parents);
							if (parent != null)
							{
								putInWurf(
									parent.getGroup(),
									klv, getLongInfo(parent, klv, "MOS_KID_OP", -3), momID, 
									getIntInfo(parent, klv, "MOS_KID_BD", Integer.MIN_VALUE), 
									wuerfe, cageVArr, getIntInfo(parent, klv, "MOS_KID_SX", 0), null,
									getKidAlways
								);
							}
						}
					}
				}
			}
	
			// sortieren
			sortWuerfe(wuerfe, neueOben);
			
			return wuerfe;
		}
		
		return null;
	}
	
	////////////////////////////////////////////////////////////////
	//
	//
	
	
	// sortiert den WurfVector
	public static int compareWuerfe(Wurf w1, Wurf w2, int faktor)
	{
		// Litters with no birthday keep Integer.MIN_VALUE and therefore sort as the oldest. A
		// factor of 1 puts the newest litters first.
		if (w1.ivDay < w2.ivDay)
		{
			return faktor;
		}
		else if (w1.ivDay > w2.ivDay)
		{
			return -faktor;
		}
		else
		{
			return 0;
		}
	}
	
	public static void sortWuerfe(Vector wuerfe, boolean neueOben)
	{
		if (wuerfe != null && wuerfe.size() > 1)
		{
			Collections.sort(wuerfe, neueOben ? INV_DATE_SORTER : DATE_SORTER);
		}
	}
	
	public static int getLatestWurfDate(Cage cage)
	{
		return getLatestWurfDate(cage, null);
	}
	
	/**
	 * Such in einem Käfig den letzten Wurf-Termin.
	 */
	public static int getLatestWurfDate(Cage cage, Vector mice)
	{
		int res = Integer.MIN_VALUE;
		
		// mäuse finden
		Vector lastVisitDateTarget = new Vector();
		Vector males = new Vector();
		Vector females = new Vector();
		findSexActiveMice(cage, mice, males, females, lastVisitDateTarget);
		
		if (!males.isEmpty() && !females.isEmpty())
		{
			// kinder-ids der männchen vereinen
			HashSet maleKidIDs = new HashSet();
			Iterator iter = males.iterator();
			while (iter.hasNext())
			{
				Mouse father = (Mouse) iter.next();
				long[] kidIds = (long[]) father.get("MOS_KID");
				if (kidIds != null)
				{
					for (int i=0; i<kidIds.length; i++)
					{
						maleKidIDs.add(new Long(kidIds[i]));
					}
				}
			}
			
			// wenns überhaupt kinder gibt, nun die weibchen durchsuchen
			if (!maleKidIDs.isEmpty())
			{
				int latestDate = Integer.MIN_VALUE;
				iter = females.iterator();
				while (iter.hasNext())
				{
					Mouse mother = (Mouse) iter.next();
					long[] kidIds = (long[]) mother.get("MOS_KID");
					int[] kidBDs = (int[]) mother.get("MOS_KID_BD");
					
					// Kid IDs and birthdays are parallel arrays; if their lengths differ, that
					// mother is skipped entirely.
					if (kidIds != null && kidBDs != null && kidIds.length == kidBDs.length)
					{
						for (int i=0; i<kidIds.length; i++)
						{
							if (maleKidIDs.contains(new Long(kidIds[i])))
							{
								// Unknown birthdays are ignored. If none are usable, the latest
								// start of an open visit in this cage is used instead.
								if (kidBDs[i] != Integer.MIN_VALUE)
								{
									if (kidBDs[i] > latestDate)
									{
										latestDate = kidBDs[i];
									}
								}
							}
						}
					}
				}
	
				if (latestDate != Integer.MIN_VALUE)
				{
					res = latestDate;
				}
			}
		}

		// kein wurf? dann nehmen wir das datum, daß sich aus dem letzten start-datum ergibt
		if(res == Integer.MIN_VALUE && !lastVisitDateTarget.isEmpty())
		{
			long latestMillis = Long.MIN_VALUE;
			
			Iterator iter = lastVisitDateTarget.iterator();
			while (iter.hasNext())
			{
				Date d = (Date)iter.next();
				long millis = d.getTime();
				
				if(millis > latestMillis) {
					latestMillis = millis;
				}
			}
			
			if(latestMillis != Long.MIN_VALUE) {
				res = MyDate.getTage(latestMillis);
			}
		}
		
		return res;
	}
	
	
	public static Vector findSexActiveMice(Cage c, Vector mice, Vector males, Vector females, Vector lastVisitStartDateTarget)
	{
		if (mice == null)
		{
			mice = c.getActualMice();
		}
		
		if (mice != null)
		{
			Mouse mouse;				

			for (int i=0; i<mice.size(); i++)  
			{
				mouse = (Mouse) mice.elementAt(i);
	
				//
				// ist die maus denn überhaupt fähig, wurf-datum-aktiv zu sein? auch weibchen, die nixh tmehr können, sollen keine würfe angehängt bekommen
				if(mouse.isPossMatingPartner())
				{
					// sex feststellen
					switch (mouse.getSex()) {
						case 1:
							males.addElement(mouse);
							break;
						case 2:
							females.addElement(mouse);
							break;
						default: break;
					}
					
					// start-datum des letzten offenen besuchs in diesem käfig merken
					if (lastVisitStartDateTarget != null)
					{
						Visit lastVisit = Visit.findLatestUnfinishedVisit(
							(Visit[]) mouse.get("MOS_VISIT"),
							mouse.getID(),
							c.getID()
						);
						if (lastVisit != null && lastVisit.ivStartDate != null)
						{
							lastVisitStartDateTarget.add(lastVisit.ivStartDate);
						}
					}
				}
			}
		}
		
		return mice;
	}
	
	private static void removeParentsWithoutKidsInCage(Vector parents, Vector unfinishedVisits)
	{
		if (parents != null)
		{
			Vector tmp = new Vector(parents);
			parents.clear();
			
			Iterator iterator = tmp.iterator();
			while (iterator.hasNext())
			{
				Mouse mouse = (Mouse) iterator.next();
				boolean hat = false;
				
				long[] kidIDs = (long[]) mouse.get("MOS_KID");
				if (kidIDs != null)
				{
					for(int i = 0; i < kidIDs.length && !hat; i++)
					{
						Iterator iterator2 = unfinishedVisits.iterator();
						while(iterator2.hasNext() && !hat)
						{
							Visit vis = (Visit) iterator2.next();
							if(vis.ivMouseID == kidIDs[i])
							{
								hat = true;
							}
						}
					}
				}
				
				if(hat)
				{
					parents.add(mouse);
				}
			}
		
			tmp.clear();
			tmp = null;
		}
	}
	
	
	/**
	 * Fügt einen Wurf unter Beachtung der Toleranz in den Vector ein
	 */
	private static void putInWurf(String group, long kidID, long fid, long mid, int datum, Vector target, Visit[] cageVarr, int sex, Mouse kid, boolean getKidAlways)
	{
		// suchen mit toleranz
		Iterator iter = target.iterator();
		while (iter.hasNext())
		{
			Wurf w = (Wurf) iter.next();
			// erst mal die eltern checken
			if (w.ivFatherID == fid  && w.ivMotherID == mid)
			{
				// dann das datum
				int diff = datum - w.ivDay;
				if (diff < 0)
				{
					diff = -diff;
				}
				if (diff < TAGE_TOLERANZ)
				{
					// da!
					w.addKidToWurf(kidID, cageVarr, sex, kid, getKidAlways);
					if (datum < w.ivDay)
					{
						w.ivDay = datum;
					}
					return;
				}
			}
		}
		
		// nicht gefunden => dann neuer wurf
		new Wurf(fid, mid, datum, group, target).addKidToWurf(kidID, cageVarr, sex, kid, getKidAlways);
	}
	
	
	private static int getIntInfo(Mouse mom, long kidID, String key, int defVal)
	{
		long[] kids = (long[]) mom.get("MOS_KID");
		int[] arr = (int[]) mom.get(key);
		
		// These are parallel arrays keyed by MOS_KID. Any length mismatch or missing kid returns
		// defVal.
		if (kids != null && arr != null && kids.length == arr.length)
		{
			for (int i=0; i<kids.length; i++)
			{
				if (kids[i] == kidID)
				{
					return arr[i];
				}
			}
			
			return defVal;
		}
		
		return defVal;
	}
	
	private static long getLongInfo(Mouse mom, long kidID, String key, long defVal)
	{
		long[] kids = (long[]) mom.get("MOS_KID");
		long[] arr = (long[]) mom.get(key);
		
		if (kids != null && arr != null && kids.length == arr.length)
		{
			for (int i=0; i<kids.length; i++)
			{
				if (kids[i] == kidID)
				{
					return arr[i];
				}
			}
			
			return defVal;
		}
		
		return defVal;
	}
	
	private static Mouse getMouse(Long id, Vector mice)
	{
		if (id != null && mice != null)
		{
			Iterator iter = mice.iterator();
			while (iter.hasNext())
			{
				Mouse mouse = (Mouse) iter.next();
				if (mouse.get("IDO_ID").equals(id))
				{
					return mouse;
				}
			}
		}
		
		return null;
	}
	
	private static HashMap collectKidIds(Vector adults, Visit[] cageVArr, boolean kidHadToBeInside, boolean otherParentHadToBeInsde)
	{
		HashMap target = new HashMap(100);
		
		if (adults != null && !adults.isEmpty())
		{
			Iterator iter = adults.iterator();
			while (iter.hasNext())
			{
				Mouse adult = (Mouse) iter.next();
				
				long[] kidIds = (long[]) adult.get("MOS_KID");	
				long[] otherParentIds = (long[]) adult.get("MOS_KID_OP");
	
				if (kidIds != null)
				{
					for(int i = 0; i < kidIds.length; i++)
					{
						boolean takeit = true;

						// mit beiden bedingungen...
						if(kidHadToBeInside && !Cage.wasMouseEverInside(kidIds[i], cageVArr))
						{
							takeit = false;
						}
						// otherParentIds is indexed with the kid index without a null or length
						// check, so it must be present and at least as long as MOS_KID whenever
						// otherParentHadToBeInsde is true.
						if(otherParentHadToBeInsde && !Cage.wasMouseEverInside(otherParentIds[i], cageVArr))
						{
							takeit = false;
						}
						if (takeit)
						{
							// A later adult that claims the same kid overwrites the earlier entry,
							// so each kid maps to exactly one parent ID, the last one seen.
							target.put(new Long(kidIds[i]), adult.get("IDO_ID"));
						}
					}		
				}
			}	
		}
		
		return target;
	}
	
	
	private static int getLastExitMode(long mouseID, Visit[] arr)
	{
		for (int i=arr.length-1; i>=0; i--)
		{
			if (arr[i].ivMouseID == mouseID)
			{
				return arr[i].ivEndMode;
			}
		}
		return -1;
	}
	
	
	private static Vector enrichParents(long cageID, Visit[] cageVArr, Vector aktParentSide, HashMap aktParentKidIds, HashMap opponentParentKidIds, String group, HashMap sepDatesByMaleID, boolean enrichParentHadToBeInCage)
	{
		Vector newParents = new Vector();
		HashSet newParentsID = new HashSet();
		
		// die eltern der aktuellen seite durchgehen
		Iterator iter = aktParentSide.iterator();
		while (iter.hasNext())
		{
			Mouse parent = (Mouse) iter.next();
			
			// sie und ihre verdächtigten ansammeln
			long[] kids = (long[]) parent.get("MOS_KID");
			long[] opar = (long[]) parent.get("MOS_KID_OP");
		
			if (kids != null && opar != null && kids.length == opar.length)
			{
				// die paar durchgehen
				for (int i=0; i<opar.length; i++)
				{
					// -3 marks a kid with no known other parent and is skipped. getLongInfo uses
					// -3 as its fallback default as well.
					if (opar[i] != -3)
					{
						// nun haben wir immer die kinderid in der liste
						// wenn wir schon einen eintrag haben, dann alles supi
						// sonst haben wir ein problem
						Long kidID = new Long(kids[i]);
						Long opponentID = (Long) opponentParentKidIds.get(kidID);
						
						// wenn wir den doll-patz nicht haben, muessen wir im zweigeschlecht suchen
						if (opponentID == null && aktParentKidIds != null && aktParentKidIds.containsKey(kidID))
						{
							// auf wunsch muss der andere elternteil irgendwann im käfig gewesen sein
							if (!enrichParentHadToBeInCage || Cage.wasMouseEverInside(opar[i], cageVArr))
							{
								Mouse gegner = (Mouse) ObjectStore.getClientObject(1, opar[i], group);
								if (gegner != null)
								{
									opponentID = (Long) gegner.get("IDO_ID");
									if (!newParentsID.contains(opponentID))
									{
										newParentsID.add(opponentID);
										newParents.add(gegner);
										
										// trenn-datum: ende des letzten abgeschlossenen besuchs in diesem käfig
										if (sepDatesByMaleID != null)
										{
											Visit lastVisit = null;
											
											Visit[] varr = (Visit[]) gegner.get("MOS_VISIT");
											if (varr != null)
											{
												// The last visit in array order that has ended in
												// this cage is taken as the separation date.
												for (int j=0; j<varr.length; j++)
												{
													if(varr[j].ivEndDate != null)
													{
														if (varr[j].ivCageID == cageID)
														{
															lastVisit = varr[j];
														}
													}
												}
											}
											
											if (lastVisit != null)
											{
												sepDatesByMaleID.put(gegner.get("IDO_ID"), lastVisit.ivEndDate);
											}
										}
									}
									
									// sich selbst eintragen
									opponentParentKidIds.put(kidID, opponentID);
								}
							}	
						}
					}
				}
			}
		}
		
		return newParents;
	}
	
	//
	// eigentliche wurf-klasse
	// ---------------------------------------------------------
	//
	
	private Wurf(long fid, long mid, int datum, String group, Vector target)
	{
		ivFatherID = fid;
		ivMotherID = mid;
		ivDay = datum;
		ivGroup = group;
		
		// nun mich noch in den targetvektor schmeissen
		target.addElement(this);
	}
	
	
	
	/**
	 * Liefert true, wenn alle geborenen Kinder noch im Käfig sind,
	 * sonst false
	 */
	public boolean areAllLeft() {
		if (ivNumBornTotal == ivNumLeft) {
			return true;
		}
		
		return false;
		
	}
	
	
	
	
	
	
	/**
	 * mäuse-zahl im männchen-feld erstellen
	 */
	public String getMaleNumberString()
	{
		return new StringBuffer(String.valueOf(DefaultManager.getMale())).append(" ").append(ivNumMaleBorn).toString();
	}

	public String getFemaleNumberString()
	{
		return new StringBuffer(String.valueOf(DefaultManager.getFemale())).append(" ").append(ivNumFemaleBorn).toString();
	}
	
	
	
	public void addMiceToSexTargets(Vector maleTarget, Vector femaleTarget, Vector unsexTarget, Vector totalTarget)
	{
		if (ivKids != null)
		{
			totalTarget.addAll(ivKids);
			
			Mouse kid;
			Iterator iter = ivKids.iterator();
			while (iter.hasNext())
			{
				kid = (Mouse) iter.next();
				
				switch (kid.getSex())
				{
					case 1: maleTarget.add(kid); break;
					case 2: femaleTarget.add(kid); break;
					default: unsexTarget.add(kid); break;
				}
			}
		}
	}
	
	
	
	public String toString()
	{
		StringBuffer msb = new StringBuffer();
		
		msb.append(this.ivMotherID).append(";");
		msb.append(this.ivFatherID).append(";");
		msb.append(this.ivDay).append(";");
		msb.append(this.ivNumBornTotal).append(";");
		msb.append(this.ivNumMaleBorn).append(";");
		msb.append(this.ivNumFemaleBorn).append(";");
		msb.append(this.ivNumMaleLeft).append(";");
		msb.append(this.ivNumFemaleLeft).append(";");
		msb.append(this.ivNumLeft).append(";");
		msb.append(this.ivNumNotKilled).append(";");
		
		return msb.toString();
	}
	
	public Cage getCage() {
		
		// Returns the cage of the first kid's first visit, and only on the client side.
		if (!ProcessDefinition.isClient() || this.ivKids == null) {
			return null;
		}
		
		Iterator iter = this.ivKids.iterator();
		while(iter.hasNext()) {
			Mouse mouse = (Mouse) iter.next();
			Visit[] visits = (Visit[]) mouse.get("MOS_VISIT");
			if(visits != null && visits.length != 0) {
				Cage cage = (Cage) ObjectStore.getClientObject(2, visits[0].ivCageID, mouse.getGroup());
				if(cage != null) {
					return cage;
				}
			}
		}
		
		return null;
	}
	
	
	// haeufig benoetigte berechnete statstische werte
	// --------------------------------------------------
	private void addKidToWurf(long kidID, Visit[] cageVarr, int sex, Mouse kid, boolean getKidAlways)
	{
		// geburten zählen
		ivNumBornTotal++;
		
		if (kid == null && getKidAlways)
		{
			kid = (Mouse) ObjectStore.getObjectDeadOrAlive(1, kidID, ivGroup, null, false);
		}
		
		if (kid != null)
		{
			// kind dran hängen
			if (ivKids == null)
			{
				ivKids = new Vector();
			}
			
			ivKids.add(kid);
		}
		
		// bin ich denn drin geblieben?
		// wenn nicht: wurde ich zumindest nicht getötet?
		// das jeweils rüberhohln
		boolean mouseInCage = false;
		
		if (cageVarr != null)
		{
			int lastEndMode = getLastExitMode(kidID, cageVarr);
			
			// End mode 0 on the kid's last visit in this cage counts as still inside, and 4 counts
			// as killed. If the kid has no visit here, the result is -1 and the dead/alive numbers
			// of this litter are flagged as unreliable.
			mouseInCage = lastEndMode == 0;
			
			if (lastEndMode == -1)
			{
				ivNumbersDeadAliveOK = false;
			}
			
			// noch in der zelle?
			if (mouseInCage)
			{
				ivNumLeft++;
				
				// wenn drin, dann natürlich auch nicht getötet
				ivNumNotKilled++;
			}
			// aus welchem grund auch immer nicht getöten
			else if (lastEndMode != 4)
			{
				ivNumNotKilled++;
			}
		}
		
		// sex
		switch (sex)
		{
			case 1: 
				ivNumMaleBorn++;
				// war das küken am ende noch in der zelle?
				if (mouseInCage)
				{
					ivNumMaleLeft++;
				}
				break;
				
			case 2: 
				ivNumFemaleBorn++;
				// war das küken am ende noch in der zelle?
				if (mouseInCage)
				{
					ivNumFemaleLeft++;
				}
				break;
				
			default: 
				break;
		}
	}
}
