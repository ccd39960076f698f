package mausoleum.util.calendar;

import de.mellerel.netobjects.util.ConfigReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;

/**
 * class for representation of a set of local holidays.
 * Constructors are private because of the central access
 * and sorting by country and name. 
 */
public class HolidaySet implements Comparable {

    /**
     * Maps country name to a TreeMap of region name to HolidaySet, both sorted by
     * String.compareTo. The default set uses "" for country and region, so it sorts before every
     * other country and region name.
     */
    private static final TreeMap SETS_BY_COUNTRY = new TreeMap();

    static {
        // Sets are built only in a client process. Elsewhere the map stays empty, so the lookups
        // return null and the fill methods leave their targets empty. The default set is
        // registered after the file lines, so it replaces any file line whose trimmed country and
        // region are both empty.
        if (ProcessDefinition.isClient()) {
            boolean first = true;
            Vector lines = ConfigReader.getLines("data/holidaysSets64.txt", "|", true);
            if (lines != null) {
                Iterator iterator = lines.iterator();
                while (iterator.hasNext()) {   
                    Vector line = (Vector) iterator.next();
                    // The first line of the file is a header and is never turned into a set.
                    if (first) {
                        // skip the first line
                        first = false;
                        continue;
                    }
                    // A line needs a country, a region and at least one tag field. Shorter lines
                    // are ignored.
                    if (line.size() > 2) {
                        // create an object - it registers itself globally
                        new HolidaySet(line);
                    } 
                } 
            }
            // make default set
            new HolidaySet();
        }
    }

    // --- static access methods --- 
    
    /**
     * iterator to all HD-tags for given country and region. 
     * This is the one and only allowed access to the knowledge about
     * the representation of the holiday sets.
     * 
     * @return iterator to tag strings, or null if there is no such set
     */
    public static Iterator getHDTagIterator(String country, String region) {
        Iterator result = null;
        if (country != null && region != null) {
            TreeMap regions = (TreeMap) SETS_BY_COUNTRY.get(country);
            if (regions != null) {
                HolidaySet hs = (HolidaySet) regions.get(region);
                if (hs != null) {
                    // The iterator runs over the live tag set, in no defined order.
                    result = hs.ivTags.iterator();
                }
            }
        }
        return result;
    }

    /**
     * fill vector with names of all countries that we have sets for.
     * @param target target Vector for names
     */
    public static void fillCountries(Vector target) {
        // Replaces the target's content. The default set's "" is one of the names returned.
        target.clear();
        target.addAll(SETS_BY_COUNTRY.keySet());
    }
    
    /** 
     * fill vector with names of all regions that exist for 
     * a country. If there are no regions, no names at all are returned,
     * but an empty Vector!
     * 
     * @param country (maybe null)
     * @param target
     */
    public static void fillRegions(String country, Vector target) {
        // Always clears the target first, so an unknown or null country leaves it empty.
        target.clear();
        if (country != null) {
            TreeMap regions = (TreeMap) SETS_BY_COUNTRY.get(country);
            if (regions != null) {
                target.addAll(regions.keySet());
            }   
        }
    } 

    /**
     * get a set by name. This can only be used to decide to use 
     * a local defintion in a specialized context. The only usual
     * applications are by the dialog defining the usage of local holiday sets.
     * @param country (maybe null)
     */
    public static HolidaySet getSet(String country, String region) {
        HolidaySet result = null;
        if (country != null && region != null) {
            TreeMap regions = (TreeMap) SETS_BY_COUNTRY.get(country);
            if (regions != null) {
                result = (HolidaySet) regions.get(region);    
            }   
        }
        return result;
    } 

    // --- instance -----
    
    // country name
    private String ivCountry = null;            
    // region name
    private String ivRegion = null;             
    // HolidayDef keys
    private HashSet ivTags = new HashSet();     
    // the sorting flag 
    private boolean ivIsDefault = false;        

   /**
    * the default set must exist always. This is a valid,
    * selectable object to be sorted in always 
    * (it makes a difference which code, set or region to use 
    * if nothing is specially defined)
    */
    private HolidaySet() {
        ivCountry = "";
        ivRegion = "";
        ivIsDefault = true;
        sortIn();
    }

    /**
     * constructor from a line of the holiday file.
     */
    private HolidaySet(Vector line) {
        // Country and region are trimmed before use as keys. A later line with the same pair
        // replaces the earlier set in the map.
        ivCountry = ((String) line.elementAt(0)).trim();
        ivRegion = ((String) line.elementAt(1)).trim();
        for (int i = 2; i < line.size(); i++) {
            String s = ((String) line.elementAt(i)).trim();
            // Blank fields are dropped. Repeated tags collapse into one entry in the HashSet.
            if (s.length() != 0) {
                ivTags.add(s);
            }       
        } 
        sortIn();
    }

    /**
     * new TreeMap entry
     */
    private void sortIn() {
        // Creates the region map on first use of a country. Registration happens in the
        // constructors, so every constructed set is reachable through SETS_BY_COUNTRY.
        TreeMap regions = (TreeMap) SETS_BY_COUNTRY.get(ivCountry);
        if (regions == null) {
            regions = new TreeMap();
            SETS_BY_COUNTRY.put(ivCountry, regions);
        }    
        regions.put(ivRegion, this);
    }
    
   /**
    * default comes first, sorting by country and region
    */
    public int compareTo(Object o) {
        int res = 0;
        if (o instanceof HolidaySet) {
            HolidaySet hs = (HolidaySet) o;
            // The default set orders before any other set. A non-HolidaySet argument compares as
            // 0. This ordering ignores case, while the map keys are ordered case-sensitively.
            if (ivIsDefault) {
                res = -1;
            } else if (hs.ivIsDefault) {
                res = 1;
            } else {
                res = ivCountry.compareToIgnoreCase(hs.ivCountry); 
                if (res == 0) {
                    res = ivRegion.compareToIgnoreCase(hs.ivRegion);
                }   
            }   
        }
        return res;
    }


   /**
    * country and region determine equality
    */
    public boolean equals(Object obj) {
        // Equality compares country and region exactly, including case.
        if (obj instanceof HolidaySet) {
            HolidaySet hs = (HolidaySet) obj;
            if (hs.ivCountry.equals(ivCountry) 
            && hs.ivRegion.equals(ivRegion)) {
                return true;    
            }   
            return false;
        }
        return super.equals(obj);
    }
}
