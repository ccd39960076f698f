/*
 * Colors a cage by the number of days since a single sex-active female in it last overlapped with
 * her only candidate father, provided she has no recorded litter in the last 34 days. The client
 * reads a day count already stored on the cage, while the server derives it from the cage's mice
 * through fillHerzeloydeInfo. The resulting count is paired through getColors and getValues with
 * four colors and the thresholds 7, 14 and 21. Integer.MIN_VALUE marks a cage without a value.
 */
package mausoleum.cage.colors;

import de.mellerel.netobjects.util.MyDate;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.helper.LitterHelper;
import mausoleum.helper.LongPunkt;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.visit.Visit;

public class Herzeloyde extends MixColorMode
{
  static private final Color COL_1=new Color(180, 255, 3);
  static private final Color COL_2=new Color(255, 240, 3);
  static private final Color COL_3=new Color(255, 210, 3);
  static private final Color COL_4=new Color(255, 0, 0);

  static private final Color[] COLORS={COL_1,COL_2,COL_3,COL_4};

  /**
   * Three thresholds go with the four entries of COLORS.
   */
  static private final int[]   VALUES={7,14,21};

  /**
   * The legend has one more entry than COLORS: UNDEFINED_COLOR comes first, for cages without a
   * value.
   */
  static private final Color[] TT_COLORS={CageColorManager.UNDEFINED_COLOR,COL_1,COL_2,COL_3,COL_4};

  static private final String[] TT_STRINGS={"TT_CC_NO_HERZELOYDE","TT_CC_HZL_1","TT_CC_HZL_2","TT_CC_HZL_3","TT_CC_HZL_MORE"};

  static public final Herzeloyde INSTANCE=new Herzeloyde();

  public String getInnerTooltip()
  {
    return createHTML(TT_COLORS,TT_STRINGS,true,0);
  }

  public Color[] getColorsForDefaultLegend()
  {
    return TT_COLORS;
  }

  public String[] getStringsForDefaultLegend()
  {
    return getBabelisierteTooltips(TT_STRINGS);
  }

  public int getValue(Cage cage, Vector cageMice)
  {
    // A negative stored count becomes Integer.MIN_VALUE, the same "no value" marker the server
    // path returns.
    if (ProcessDefinition.isClient())
      return cage.ivHerzeloydeDays>=0?cage.ivHerzeloydeDays:Integer.MIN_VALUE;
    else
      return getValueForCageOrMouse(cageMice);
  }

  static private final int                     HOT_PERIOD_DAYS   =34;

  /**
   * 34 days come to 2,937,600,000 ms, which is more than an int can hold, so 24L makes the product
   * long.
   */
  static private final long                    HOT_PERIOD_MILLIS =HOT_PERIOD_DAYS*24L*3600*1000; // Gleiches in Millis

  /**
   * These static buffers are shared across calls and filled by LitterHelper.getCandidateFathers,
   * which is why the methods using them are synchronized.
   */
  static private final Vector                  CANDIDATE_MOTHER_VISITS=new Vector();
  static private final Vector                  CANDIDATE_FATHER_VISITS=new Vector();

  /**
   * Berechnet Tage fuer Herzeloydeinfo
   * @param cageMice Vector mit Mäusen; wird nicht veraendert
   * @return ivX=Mausobject-ID; ivY=Tage.
   */
  static public synchronized LongPunkt fillHerzeloydeInfo(Vector cageMice)
  {
    long now = System.currentTimeMillis();
    
    Mouse singleMatureFemale=null;

    //
    // Checken, ob nur genau 1 Mutter und kein aktiver Vater vorhanden
    //
    if (cageMice==null || cageMice.isEmpty())
      return null;
    // A result is computed only for exactly one sex-active mouse with MOS_SEX 2 and no sex-active
    // mouse with MOS_SEX 1; mice that are not active are ignored.
    for (Iterator iterator=cageMice.iterator();iterator.hasNext();)
    {
      Mouse mouse=(Mouse)iterator.next();
      if (mouse.getInt("MOS_SEX", 0)==2)
      {
        if (mouse.isSexActive(now))
        {
          if (singleMatureFemale==null)
            singleMatureFemale=mouse;
          else
            return null; // 2 saugende oder schwangere Weibchen
        }
      }
      else
        if (mouse.getInt("MOS_SEX", 0)==1)
        {
          if (mouse.isSexActive(now))
            return null; // Vater vorhanden
        }
    }

		
    //
    // Checken, ob definitiv noch nicht geworfen
    //
    if (singleMatureFemale!=null)
    {
			boolean ungeworfen=true;
			int[] kbd=(int[])singleMatureFemale.get("MOS_KID_BD");
      if (kbd!=null)
			{
				// A kid birth date later than today minus 34 days, for example one from 10 days
				// ago, counts as a recent litter and suppresses the value.
				int mind=MyDate.HEUTE-HOT_PERIOD_DAYS;
				for (int i=0;i<kbd.length && ungeworfen;i++)
        {
					if (kbd[i]>mind)
						ungeworfen=false;
        }
			}
			
			
			if (ungeworfen)
			{
				//
				// Checken ob genau 1 Vater fuer MatureMother da
				//
				CANDIDATE_MOTHER_VISITS.clear();
				CANDIDATE_FATHER_VISITS.clear();
				// Candidate fathers are searched in the window from 34 days ago up to now.
				Vector candidateFathers=LitterHelper.getCandidateFathers(singleMatureFemale,now-HOT_PERIOD_MILLIS,now,CANDIDATE_MOTHER_VISITS,CANDIDATE_FATHER_VISITS);
				if (candidateFathers!=null && candidateFathers.size()==1 && !CANDIDATE_FATHER_VISITS.isEmpty() && !CANDIDATE_MOTHER_VISITS.isEmpty())
				{
					// The overlap end is taken from the last father visit and the last mother
					// visit; Integer.MIN_VALUE as the fallback means no overlap date was found.
					int datum=Visit.getEndOfOverlap((Visit)CANDIDATE_FATHER_VISITS.lastElement(),(Visit)CANDIDATE_MOTHER_VISITS.lastElement(),0,Integer.MIN_VALUE);
					if (datum!=Integer.MIN_VALUE)
					{
						// X carries the female's ID, and Y is today minus the overlap end; an
						// overlap that ended 9 days ago gives 9.
						return new LongPunkt(singleMatureFemale.getID(),MyDate.HEUTE-datum);
					}
				}
			}
    }				
		
		return null;
	}

  public static synchronized int getValueForCageOrMouse(Vector cageMice)
  {
    LongPunkt lp = fillHerzeloydeInfo(cageMice);
    if (lp==null)
      return Integer.MIN_VALUE;
    return (int)lp.ivY;    
  }

  public Color[] getColors()
  {
    return COLORS;
  }
  
  public int[] getValues()
  {
    return VALUES;
  }

  public boolean hasVaryingColorColorCodes()
  {
    return false;
  }

}
