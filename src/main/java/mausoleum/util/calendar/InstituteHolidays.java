/*
 * Holds one institute's holiday setup and turns it into dated holiday lists: a country and region
 * set, extra holiday tags, private fixed-date holidays and weekly days off. In a client process, a
 * static block loads the shared instance from a server text file through the private transport
 * constructor, and getTransport writes the same line layout back. getHolidayNamesByDate builds one
 * map per year through fillHolidayNamesByDate and caches it. fillHolidayNamesByDate walks three
 * holiday sources and hands each definition to addHolidayDef. setSetting swaps the instance and
 * empties the cache, so years computed from the old setup are not served again. HolidayInfo
 * carries one resolved holiday for list views.
 */
package mausoleum.util.calendar;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.helper.DatumFormat;
import mausoleum.helper.Zeile;
import mausoleum.main.ProcessDefinition;

/**
 * Klasse enthält eine Liste von Feierkennungen bzw. Tags, die nicht im Land (Country), sondern nur für dieses Institute gelten.
 */
public class InstituteHolidays
{
    /**
     * Maps an Integer year to a TreeMap of date key to display name; filled lazily by
     * getHolidayNamesByDate and emptied by clearCache.
     */
    private static final HashMap HOLIDAYS_BY_YEAR = new HashMap(30);
    /**
     * Shared instance read by isWeeklyDayOff and getHolidayNamesByDate; it is set by the static
     * block only in a client process, otherwise only by setSetting.
     */
    private static InstituteHolidays cvInstance = null;
    
    /**
     * Runs once when the class loads; a missing or empty file yields the default instance rather
     * than a parse attempt.
     */
    static
    {
        if(ProcessDefinition.isClient())
        {
            HOLIDAYS_BY_YEAR.clear();
            String xml = FileManager.getStringContentFromServer("data/instHolidays.def");
            if(xml == null || xml.length() == 0)
            {
                cvInstance = new InstituteHolidays();
            }
            else
            {
                cvInstance = new InstituteHolidays(xml);
            }
        }
    }

    public static InstituteHolidays getSetting()
    {
        return(cvInstance);
    }
    
    public static void setSetting(InstituteHolidays ih)
    {
        cvInstance = ih;
        // Cached years were computed from the previous instance, so they must be dropped here.
        clearCache();
    }

    /**
     * Each year map is cleared before being dropped, so a map a caller got earlier from
     * getHolidayNamesByDate is emptied as well, since that method hands out the cached object
     * itself.
     */
    public static void clearCache()
    {
        Iterator iterator = HOLIDAYS_BY_YEAR.values().iterator();
        while(iterator.hasNext())
        {
            TreeMap tm = (TreeMap)iterator.next();
            tm.clear();
        }
        HOLIDAYS_BY_YEAR.clear();
    }
    
    /**
     * Looks the weekday up in the current instance's ivWeeklyOff; with the default {5, 6}, 5 gives
     * true and 3 gives false.
     */
    public static boolean isWeeklyDayOff(int weekday)
    {
        if(ArrayHelper.findIndexInArray(weekday,cvInstance.ivWeeklyOff) != -1)
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }
    
    /**
     * @param year
     * @return TreeMap of holiday names by date key, cached per year
     */
    public static TreeMap getHolidayNamesByDate(int year)
    {
        // The first call for a year fills a new map with year checks and the country set enabled,
        // then stores it; later calls return that same map, so changes a caller makes to it change
        // the cache.
        Integer key = new Integer(year);
        TreeMap holidayNamesByDate = (TreeMap)HOLIDAYS_BY_YEAR.get(key);
        if(holidayNamesByDate == null)
        {
            holidayNamesByDate = new TreeMap();
            fillHolidayNamesByDate(year,cvInstance,holidayNamesByDate,null,true,true);
            HOLIDAYS_BY_YEAR.put(key,holidayNamesByDate);
        }
        return(holidayNamesByDate);
    }

    
    /**
     * Sources run in a fixed order: the country/region set, then extra tags, then private
     * definitions. Results go to targetForNames when it is given, otherwise to targetForInfos. In
     * the names map, a later source yielding the same date key replaces the earlier name.
     */
    public static void fillHolidayNamesByDate(int year, InstituteHolidays intHolidays, TreeMap targetForNames, Vector targetForInfos, boolean checkYear, boolean withSet)
    {
        // Anchors are computed once for the year and shared by every definition whose date depends
        // on them.
        HashMap anchors = HolidayDef.getAnchors(year);

        // The default instance has empty strings, not null, for country and region, so it still
        // passes this check.
        if(withSet && intHolidays != null && intHolidays.ivCountry != null && intHolidays.ivRegion != null)
        {
            for(Iterator iterator = HolidaySet.getHDTagIterator(intHolidays.ivCountry,intHolidays.ivRegion); iterator.hasNext();)
            {
                String polishRule = null;
                String feiertagKennung = ((String)iterator.next());
                // A set entry may carry a rule after "|": the part before it is the lookup tag and
                // the trimmed rest is passed on as polishRule.
                int ind = feiertagKennung.indexOf("|"); // ... Babel-Rule in Tag mit abgelegt:
                if(ind != -1)
                {
                    polishRule = feiertagKennung.substring(ind+1,feiertagKennung.length()).trim();
                    feiertagKennung = feiertagKennung.substring(0,ind).trim();
                }
                HolidayDef feiertagDef = (HolidayDef)HolidayDef.HOLIDAYS_BY_TAG.get(feiertagKennung);
                addHolidayDef(HolidayInfo.MODE_SET,feiertagDef,year,anchors,targetForNames,targetForInfos,feiertagKennung,checkYear,polishRule);
            }
        }
        if(intHolidays != null && intHolidays.ivAdditionalHolidayTags != null)
        {
            for(Iterator iterator = intHolidays.ivAdditionalHolidayTags.iterator(); iterator.hasNext();)
            {
                String feiertagKennung = ((String)iterator.next());
                HolidayDef feiertagDef = (HolidayDef)HolidayDef.HOLIDAYS_BY_TAG.get(feiertagKennung);
                addHolidayDef(HolidayInfo.MODE_ADDED_DEFINED,feiertagDef,year,anchors,targetForNames,targetForInfos,feiertagKennung,checkYear,null);
            }
        }
        if(intHolidays != null && intHolidays.ivPrivateHolidayDefs != null)
        {
            for(Iterator iterator = intHolidays.ivPrivateHolidayDefs.iterator(); iterator.hasNext();)
            {
                HolidayDef hdd = (HolidayDef)iterator.next();
                // Private definitions have no tag to look up; the empty string only feeds the
                // error log.
                addHolidayDef(HolidayInfo.MODE_ADDED_PRIVATE,hdd,year,anchors,targetForNames,targetForInfos,"",checkYear,null);
            }
        }
    }
    
    private static void addHolidayDef(int mode, HolidayDef hdd, int year, HashMap anchors, TreeMap targetForNames, Vector targetForInfos, String feiertagKennung,
            boolean checkYear, String polishRule)
    {
        // An unknown tag is logged and skipped, so the remaining definitions are still added.
        if(hdd == null)
        {
            Log.error("Invalid Holiday-Tag " + feiertagKennung,null,HolidayDef.class);
        }
        else if(!checkYear || hdd.gibtsMich(year))
        {
            // When both targets are given, only the names map is filled.
            if(targetForNames != null)
            {
                targetForNames.put(hdd.getTageKey(year,anchors,polishRule),hdd.getDisplay());
            }
            else if(targetForInfos != null)
            {
                targetForInfos.add(new HolidayInfo(hdd,mode,year,anchors,polishRule));
            }
        }
    }
    
    public String ivCountry;
    public String ivRegion;
    public Vector ivAdditionalHolidayTags = new Vector();
    public Vector ivPrivateHolidayDefs = new Vector();
    public int[] ivWeeklyOff;
    
    /**
     * Empty country and region, no extra or private holidays, and weekly days off 5 and 6.
     */
    public InstituteHolidays()
    {
        ivCountry = "";
        ivRegion = "";
        ivWeeklyOff = new int[] {5, 6};
    }

    /**
     * Private definitions are rebuilt as new HolidayDef objects and the tag vector is a new
     * Vector, so adding or removing entries on the copy leaves the model's lists unchanged.
     */
    public InstituteHolidays(InstituteHolidays model)
    {
        ivCountry = model.ivCountry;
        ivRegion = model.ivRegion;
        ivAdditionalHolidayTags.addAll(model.ivAdditionalHolidayTags);
        for(Iterator iterator = model.ivPrivateHolidayDefs.iterator(); iterator.hasNext();)
        {
            HolidayDef hdd = (HolidayDef)iterator.next();
            ivPrivateHolidayDefs.add(new HolidayDef(hdd.ivKennung,hdd.ivFixedDay,hdd.ivFixedMonth,hdd.ivWeekday,hdd.ivWeekdayNumber,hdd.ivAnchorTag,
                hdd.ivDaysOffset,hdd.ivYearRestrictions,hdd.ivBabel));
        }
        ivWeeklyOff = ArrayHelper.getCopy(model.ivWeeklyOff);
    }

    /**
     * Reads lines in the order getTransport writes them: country, region, tag vector, the Base64
     * private block (an empty line means none), then weekly days off.
     */
    private InstituteHolidays(String transport)
    {
        Vector lines = StringHelper.splitStringByAny(transport,"\n");
        int li = 0;
        ivCountry = (String)IDObjectXMLHandler.getObject((String)lines.elementAt(li++),null,false);
        ivRegion = (String)IDObjectXMLHandler.getObject((String)lines.elementAt(li++),null,false);
        ivAdditionalHolidayTags = (Vector)IDObjectXMLHandler.getObject((String)lines.elementAt(li++),null,false);
        String privDef = (String)lines.elementAt(li++);
        if(privDef.length() != 0)
        {
            privDef = Base64Manager.getDecodedString(privDef);
            Vector pdLines = StringHelper.splitStringByAny(privDef,"\n");
            for(Iterator iterator = pdLines.iterator(); iterator.hasNext();)
            {
                String pdLine = (String)iterator.next();
                // Fields split on '|': 0 is the Base64 name, 1 the day, 2 the month, 3 the
                // optional year restrictions; missing numbers become -1. Only fixed-date data is
                // read, so weekday, anchor, offset and rule are set to -1 or null.
                Zeile z = new Zeile(pdLine,'|');
                String kennung = z.getStringB64(0,null);
                int fday = z.getInt(1,-1);
                int fmonth = z.getInt(2,-1);
                String yrs = z.getStringNONEmpty(3,null);
                int[] ysv = null;
                if(yrs != null)
                {
                    ysv = (int[])IDObjectXMLHandler.getObject(yrs,null,false);
                }
                ivPrivateHolidayDefs.add(new HolidayDef(kennung,fday,fmonth,-1,-1,null,-1,ysv,null));
            }
        }
        ivWeeklyOff = (int[])IDObjectXMLHandler.getObject((String)lines.elementAt(li++),null,false);
    }

    /**
     * The private block is Base64-encoded as a whole so that its inner newlines do not split the
     * outer lines. Each name is encoded too, so that a '|' in it cannot shift the fields.
     */
    public String getTransport()
    {
        StringBuilder msb = new StringBuilder();
        msb.append(IDObjectXMLHandler.getTransport(ivCountry,false,true)).append("\n");
        msb.append(IDObjectXMLHandler.getTransport(ivRegion,false,true)).append("\n");
        msb.append(IDObjectXMLHandler.getTransport(ivAdditionalHolidayTags,false,true)).append("\n");
        // With no private definitions an empty line is written, which the parser recognises by its
        // zero length.
        if(!ivPrivateHolidayDefs.isEmpty())
        {
            StringBuilder psb = new StringBuilder();
            for(Iterator iterator = ivPrivateHolidayDefs.iterator(); iterator.hasNext();)
            {
                if(psb.length() != 0)
                {
                    psb.append("\n");
                }
                HolidayDef def = (HolidayDef)iterator.next();
                psb.append(Base64Manager.encodeBase64(def.ivKennung)).append("|");
                psb.append(Integer.toString(def.ivFixedDay)).append("|");
                psb.append(Integer.toString(def.ivFixedMonth)).append("|");
                // The trailing "|" leaves an empty field at the end of each private line.
                psb.append(IDObjectXMLHandler.getTransport(def.ivYearRestrictions,false,true)).append("|");
            }
            msb.append(Base64Manager.encodeBase64(psb.toString()));
        }
        msb.append("\n");
        msb.append(IDObjectXMLHandler.getTransport(ivWeeklyOff,false,true)).append("\n");
        return(msb.toString());
    }
    
    /**
     * One holiday resolved to a concrete date in a year, together with the source it came from
     * (ivMode).
     */
    public static class HolidayInfo implements Comparable
    {
        /**
         * Mode values follow the source order in fillHolidayNamesByDate, and compareTo sorts by
         * date and then by mode, so on a shared date set holidays sort first, private ones last.
         */
        public static final int MODE_SET = 1;
        public static final int MODE_ADDED_DEFINED = 2;
        public static final int MODE_ADDED_PRIVATE = 3;

        private int ivDate;
        public int ivMode;
        public HolidayDef ivHolidayDef;
        
        public HolidayInfo(HolidayDef hd, int mode, int year, HashMap anchors, String polishRule)
        {
            setValues(hd,mode,year,anchors,polishRule);
        }
        
        public void setValues(HolidayDef hd, int mode, int year, HashMap anchors, String polishRule)
        {
            ivDate = hd.getMyDateInYear(year,anchors,polishRule);
            ivMode = mode;
            ivHolidayDef = hd;
        }
        
        public int getDate()
        {
            return(ivDate);
        }
        
        public String getDateDisplay()
        {
            // Gives the date string followed by the weekday name in parentheses.
            return(new StringBuffer(DatumFormat.getJustDateString(ivDate)).append(" (")
                .append(DatumFormat.weekday(MyDate.getWochentag(ivDate))).append(")").toString());
        }
        
        /**
         * Any differing field returns false, but matching fields still fall through to
         * Object.equals, so only the same object is equal.
         */
        public boolean equals(Object obj)
        {
            if(obj instanceof HolidayInfo)
            {
                HolidayInfo hdi = (HolidayInfo)obj;
                if(ivDate != hdi.ivDate)
                {
                    return(false);
                }
                if(ivMode != hdi.ivMode)
                {
                    return(false);
                }
                if(!(ivHolidayDef.ivKennung.equals(hdi.ivHolidayDef.ivKennung)))
                {
                    return(false);
                }
            }
            return(super.equals(obj));
        }
        
        /**
         * Sorts by date, then by mode; the holiday name is ignored, so two holidays with the same
         * date and mode compare as 0, and so does any object that is not a HolidayInfo.
         */
        public int compareTo(Object o)
        {
            if(o instanceof HolidayInfo)
            {
                HolidayInfo hdi = (HolidayInfo)o;
                if(ivDate < hdi.ivDate)
                {
                    return(-1);
                }
                if(ivDate > hdi.ivDate)
                {
                    return(1);
                }
                if(ivMode < hdi.ivMode)
                {
                    return(-1);
                }
                if(ivMode > hdi.ivMode)
                {
                    return(1);
                }
            }
            return(0);
        }
        
        public String toString()
        {
            StringBuilder msb = new StringBuilder();
            // Date string, then the display name of the definition.
            msb.append(DatumFormat.getJustDateString(ivDate)).append(" ").append(ivHolidayDef.getDisplay());
            return(msb.toString());
        }
    }
}
