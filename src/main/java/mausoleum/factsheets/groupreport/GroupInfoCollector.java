/*
 * Builds a group report as a map from section keys to Strings or Vectors of transport strings. The
 * group's mice are walked first, then its cages, and each object is fed into GroupMetaLine
 * aggregates: one for the whole group, two for ear-tag presence, and one per line, license,
 * strain, owner, rack and room key. The keys come from a GICKeyMerker cache shared for the whole
 * run. Small HashSets collect the keys one object belongs to before addObject routes it to the
 * matching aggregates. Age and cage-fill histograms are flattened into pipe-separated strings, and
 * the finished map can be flattened to and rebuilt from nested Base64 by the per-diem methods.
 */
package mausoleum.factsheets.groupreport;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.factsheets.IDObjectMerker;
import mausoleum.helper.Zeile;
import mausoleum.license.License;
import mausoleum.line.Line;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;
import mausoleum.room.Room;
import mausoleum.strain.Strain;
import mausoleum.util.InstallationType;

/**
 * Raw map: keys are section names such as "GROUP" or "FS_GR_BY_LINE", and values are a String or a
 * Vector of Strings, the only two kinds that getPerDiemString can encode.
 */
public class GroupInfoCollector extends HashMap
{

    private static final long    serialVersionUID  = 1486835135L;
    /**
     * Prefixes put in front of an encoded value in the per-diem string so that
     * initFromPerDiemString knows whether to rebuild a Vector or a String.
     */
    private static final String  VECTOR_SIGN      = "V@";
    private static final String  STRING_SIGN      = "S@";
    /**
     * Marker key whose presence alone flags the map as per-diem; it is stored as a String value,
     * so it survives the per-diem round trip.
     */
    private static final String  PERDIEM_SIGN     = "**PERDIEM**";
    /**
     * Key used for objects with no resolvable line, license, strain, owner, rack or room, and the
     * value getKey returns for ids that are not positive or not found; in a TreeMap it sorts
     * before every real key.
     */
    private static final String  NULL_STRING      = "";  

    /**
     * Client-side ad hoc report: passes a null selection, so every section is built, with linked
     * lines and encoded titles; returns null unless the client check passes.
     */
    public static GroupInfoCollector collectInfosForAdHocGroupReportClientSide(String group)
    {
        if(ProcessDefinition.isClient() && MausoleumClient.isRegularOrTGService() )
        {
            return collectInfos(group,null,true,true);
        }
        return null;
    }

    /**
     * Server-only statistics run with the fixed selection GroupStatistics.SELECTION, no links, but
     * encoded titles; any other process gets null.
     */
    public static GroupInfoCollector collectInfosForGroupStatisticsHeadOfService(String group)
    {
        if(ProcessDefinition.isServer() )
        {
            return collectInfos(group,GroupStatistics.SELECTION,false,true);
        }
        return null;
    }

    /**
     * Client-side statistics file for the caller's selection, without links and without title
     * encoding; returns null unless the client check passes.
     */
    public static GroupInfoCollector collectInfosForStatisticsFileClientSide(String group,HashSet selection)
    {
        if(ProcessDefinition.isClient() && MausoleumClient.isRegularOrTGService() )
        {
            return collectInfos(group,selection,false,false);
        }
        return null;
    }

    /**
     * Server-side counterpart of the client statistics file call, with the same flags; returns
     * null outside the server.
     */
    public static GroupInfoCollector collectInfosForStatisticsFileServerSide(String group,HashSet selection)
    {
        if(ProcessDefinition.isServer() )
        {
            return collectInfos(group,selection,false,false);
        }
        return null;
    }
    
    /**
     * Picks the aggregate class once per flag value, so every aggregate in one collectInfos run is
     * of the same kind because mitLinks is passed through unchanged.
     */
    private static GroupMetaLine getProperLine(boolean mitLink)
    {
        if(mitLink) return new GroupReportLine();
        return new GroupReportLineOL();
    }
    

    /**
     * A null selection means every section is built and stored; otherwise only sections whose key
     * is in the set are put into the result, and some collection work is skipped for sections that
     * are not selected.
     */
    private static GroupInfoCollector collectInfos(String group,HashSet selection,boolean mitLinks, boolean encodeTitel)
    {
        GroupInfoCollector erg          = new GroupInfoCollector();
        erg.put("GROUP",group);

        // Group-wide total plus the with and without ear-tag splits; these three exist even when
        // their sections are not selected.
        GroupMetaLine      totalLine      = getProperLine(mitLinks);
        GroupMetaLine      mitETLine      = getProperLine(mitLinks);
        GroupMetaLine      ohneETLine     = getProperLine(mitLinks);

        // Each TreeMap maps a key of the form name + "#§#" + link to its aggregate, so the output
        // lines come out sorted by name, with the "" bucket first.
        TreeMap            linesByUser    = new TreeMap();
        TreeMap            linesByStrain  = new TreeMap();
        TreeMap            linesByLine    = new TreeMap();
        TreeMap            linesByLicense = new TreeMap();
        TreeMap            linesByRack    = new TreeMap();
        TreeMap            linesByRoom    = new TreeMap();
        
        //AS der Altersstruktur, Key = moanate, Value = Anzahl
        //Key ist Integer, value ist Integer
        HashMap mouseCountByMonths     = new HashMap(30);
        int maxMonth                   = 0;
        int maxmmCount                 = 0;

        //AS der Käfigfüllung, Key = Mausanzahl, Value = Anzahl
        //Key ist Iteger, value ist INteger
        HashMap cageCountByFill        = new HashMap(30);
        int maxFill                    = 0;
        int maxcageCount               = 0;
        


        //Daten-CACHE fuer die Schluessel der Objekte

        GICKeyMerker       keyMerker = new GICKeyMerker();
        
        // Every set in this list is emptied before each mouse and before each cage; the mating
        // sets are listed only when matings are in use, because otherwise they are null.
        Vector clearableHashsets = new Vector();

        
        
        HashSet            byLine     = new HashSet();
        HashSet            byLineM    = InstallationType.useMatings() ? new HashSet() : null;
        clearableHashsets.add(byLine );
        if(byLineM != null) clearableHashsets.add(byLineM);

        HashSet            byLicense   = new HashSet();
        HashSet            byLicenseM  = InstallationType.useMatings() ? new HashSet() : null;
        clearableHashsets.add(byLicense);
        if(byLicenseM != null) clearableHashsets.add(byLicenseM);

        HashSet            byStrain    = new HashSet();
        HashSet            byStrainM   = InstallationType.useMatings() ? new HashSet() : null;
        clearableHashsets.add(byStrain);
        if(byStrainM != null) clearableHashsets.add(byStrainM);

        HashSet            byUser      = new HashSet();
        HashSet            byUserM     = InstallationType.useMatings() ? new HashSet() : null;
        clearableHashsets.add(byUser);
        if(byUserM != null) clearableHashsets.add(byUserM);
        
        HashSet            byRack      = new HashSet();
        HashSet            byRackM     = InstallationType.useMatings() ? new HashSet() : null;
        clearableHashsets.add(byRack);
        if(byRackM != null) clearableHashsets.add(byRackM);
        
        HashSet            byRoom      = new HashSet();
        HashSet            byRoomM     = InstallationType.useMatings() ? new HashSet() : null;
        clearableHashsets.add(byRoom);
        if(byRoomM != null) clearableHashsets.add(byRoomM);
        
        
        // One buffer, sized to Mouse.LICENSE_TAGS, is reused by every addMouseLicenseInfo call
        // instead of allocating a new array per mouse.
        Long               licIDTarget[]  = new Long[Mouse.LICENSE_TAGS.length];      
        // A single timestamp gives every mouse's age the same reference point for the whole run.
        long               ivNow = System.currentTimeMillis();

        boolean            mitLine    = (selection == null) || selection.contains("FS_GR_BY_LINE");
        boolean            mitLicense = (selection == null) || selection.contains("FS_GR_BY_LICENSE");
        boolean            mitStrain  = (selection == null) || selection.contains("FS_GR_BY_STRAIN");
        boolean            mitUser    = (selection == null) || selection.contains("FS_GR_BY_USER");
        // Rack and room share one flag because fillRackRoomKeys fills both sets in one pass; both
        // maps are then built, and addLines emits only the selected one.
        boolean            mitRackRoom    = (selection == null) || selection.contains("FS_GR_BY_RACK") || selection.contains("FS_GR_BY_ROOM");
        
        //Mäuse

        Iterator miter = ObjectStore.getActualObjectsITER(1,group);
        // The iterator for type code 1 is checked for null, and its elements are cast to Mouse.
        if ( miter != null)
        {
            while (miter.hasNext())
            {
                Mouse mouse = (Mouse) miter.next();
                
                //Gesamtinfos
                totalLine.handleMouse(mouse);
        
                if( (selection == null) || selection.contains("FS_GR_AGE_STRUCTURE"))
                {
                    Date d = mouse.getDate("MOS_BIRTHDAY");
                    if(d != null)
                    {
                        // Age is counted in whole 30-day blocks of milliseconds: a mouse born 75
                        // days before ivNow gives 75 / 30 = 2, so it lands in bucket 2; integer
                        // division truncates.
                        int months = (int) ( (ivNow - d.getTime()) / (30L * 24L * 3600L * 1000L));
                        if(months > maxMonth) maxMonth = months;
                        Integer key = new Integer(months);
                        Integer value = (Integer) mouseCountByMonths.get(key);
                        int countNeu = 1;
                        if(value != null)
                        {
                            countNeu = value.intValue() + 1;
                        }
                        // Tracks the largest bucket count seen so far, which is written out as the
                        // histogram's second field.
                        if(countNeu > maxmmCount)
                        {
                            maxmmCount = countNeu;
                        }
                        mouseCountByMonths.put(key,new Integer(countNeu));
                    }
                }

                
                if( (selection == null) || selection.contains("FS_GR_BY_EARTAG"))
                {
                    // getInt falls back to 0, so a mouse with no ear-tag value is counted with the
                    // 0 ear-tag mice.
                    if(mouse.getInt("MOS_EARTAG",0) == 0)
                    {
                        ohneETLine.handleMouse(mouse);
                    }
                    else
                    {
                        mitETLine.handleMouse(mouse);
                    }
                }

                //Die HAshsets werden mausweise aufgefuellt
                for (Iterator iterator = clearableHashsets.iterator(); iterator.hasNext();)
                {
                    HashSet hs = (HashSet) iterator.next();
                    hs.clear();
                }

                // The sets were just emptied, so they now hold only this mouse's keys; a HashSet
                // merges duplicates, so a mouse with two license ids that resolve to the same key
                // is counted once for that key.
                if(mitLine)        addMouseLineInfo(mouse,byLine, null,keyMerker,group);
                // No mating sets are passed for loose mice, so the mating sets stay empty during
                // this loop.
                if(mitLicense)     addMouseLicenseInfo(mouse,byLicense, null,keyMerker,licIDTarget,group);
                if(mitStrain)      addMouseStrainInfo(mouse,byStrain, null,keyMerker,group);
                if(mitUser)        addMouseOwnerInfo(mouse,byUser, null,keyMerker,group);
                if(mitRackRoom)                fillRackRoomKeys(mouse,byRack, byRoom, null,null,keyMerker,group);

                //Die Keysammler jetzt an die Objekte uebergeben

                if(mitLine)          addObject(byLine,linesByLine,mouse,null,mitLinks);
                if(mitLicense)       addObject(byLicense,linesByLicense,mouse,null,mitLinks);
                if(mitStrain)        addObject(byStrain,linesByStrain,mouse,null,mitLinks);
                if(mitUser)          addObject(byUser,linesByUser,mouse,null,mitLinks);
                // A mouse without a current cage adds no rack or room key, so this call does
                // nothing for it and the mouse appears in no rack or room line.
                if(mitRackRoom)
                {
                    addObject(byRack ,linesByRack ,mouse,null,mitLinks);
                    addObject(byRoom ,linesByRoom ,mouse,null,mitLinks);
                }
            }
        }


        //dann die käfige
        Vector cMice = new Vector();
        // Elements of type code 2 are cast to Cage; every cage feeds the total line, the same way
        // every mouse did.
        Iterator citer = ObjectStore.getActualObjectsITER(2,group);
        while (citer.hasNext())
        {
            Cage cage = (Cage) citer.next();
            
            //Gesamtinfos
            totalLine.handleCage(cage,true);
            
            // The vector is reused for each cage and refilled with that cage's current mice.
            cMice.clear();
            cage.addActualMice(cMice);


            if( (selection == null) || selection.contains("FS_GR_CAGE_FILL"))
            {
                // An empty cage gives fill 0 and is still counted, so the histogram has a 0 bucket
                // whenever empty cages exist.
                int fill = cMice.size();
                if(fill > maxFill) maxFill = fill;
                Integer key = new Integer(cMice.size());
                Integer value = (Integer) cageCountByFill.get(key);
                int countNeu = 1;
                if(value != null)
                {
                    countNeu = value.intValue() + 1;
                }
                if(countNeu > maxcageCount)
                {
                    maxcageCount = countNeu;
                }
                cageCountByFill.put(key,new Integer(countNeu));
            }
            

            //Die HAshsets werden kaefigweise aufgefuellt
            for (Iterator iterator = clearableHashsets.iterator(); iterator.hasNext();)
            {
                // The sets are cleared once per cage, not once per mouse, so keys from earlier
                // mice of the same cage stay in them while later mice are added.
                HashSet hs = (HashSet) iterator.next();
                hs.clear();
            }

            for (Iterator iterator1 = cMice.iterator(); iterator1.hasNext();)
            {
                Mouse mouse = (Mouse) iterator1.next();
                
                
                // Only mice for which isPossMatingPartner is true also write their keys into the
                // mating sets; when matings are off, those sets are null and nothing is added to
                // them.
                if(mouse.isPossMatingPartner())
                {
                    if(mitLine)        addMouseLineInfo(mouse,byLine, byLineM,keyMerker,group);
                    if(mitLicense)     addMouseLicenseInfo(mouse,byLicense, byLicenseM,keyMerker,licIDTarget,group);
                    if(mitStrain)      addMouseStrainInfo(mouse,byStrain, byStrainM,keyMerker,group);
                    if(mitUser)        addMouseOwnerInfo(mouse,byUser, byUserM,keyMerker,group);
                    if(mitRackRoom)    fillRackRoomKeys(mouse,byRack, byRoom, byRackM, byRoomM,keyMerker,group);
                }
                else
                {
                    if(mitLine)        addMouseLineInfo(mouse,byLine, null,keyMerker,group);
                    if(mitLicense)     addMouseLicenseInfo(mouse,byLicense, null,keyMerker,licIDTarget,group);
                    if(mitStrain)      addMouseStrainInfo(mouse,byStrain, null,keyMerker,group);
                    if(mitUser)        addMouseOwnerInfo(mouse,byUser, null,keyMerker,group);
                    if(mitRackRoom)    fillRackRoomKeys(mouse,byRack, byRoom,null,null,keyMerker,group);
                }


                //Die Keysammler jetzt an die Objekte uebergeben

                if(mouse.isPossMatingPartner())
                {
                    // Passing the mating set lets addObject call handleCage with checkMating true
                    // for exactly the keys a possible mating partner contributed.
                    if(mitLine)        addObject(byLine,linesByLine,cage,byLineM,mitLinks);
                    if(mitLicense)     addObject(byLicense,linesByLicense,cage,byLicenseM,mitLinks);
                    if(mitStrain)      addObject(byStrain,linesByStrain,cage,byStrainM,mitLinks);
                    if(mitUser)        addObject(byUser,linesByUser,cage,byUserM,mitLinks);
                    if(mitRackRoom)
                    {
                        addObject(byRack ,linesByRack ,cage,byRackM,mitLinks);
                        addObject(byRoom ,linesByRoom ,cage,byRoomM,mitLinks);
                    }
                }
                else
                {
                    // Passing null makes checkMating false for every key of this cage in this
                    // step.
                    if(mitLine)        addObject(byLine,linesByLine,cage,null,mitLinks);
                    if(mitLicense)     addObject(byLicense,linesByLicense,cage,null,mitLinks);
                    if(mitStrain)      addObject(byStrain,linesByStrain,cage,null,mitLinks);
                    if(mitUser)        addObject(byUser,linesByUser,cage,null,mitLinks);
                    if(mitRackRoom)
                    {
                        addObject(byRack ,linesByRack ,cage,null,mitLinks);
                        addObject(byRoom ,linesByRoom ,cage,null,mitLinks);
                    }
                }

            }
        }

        
        //Altersstruktur besorgen
        if( (selection == null) || selection.contains("FS_GR_AGE_STRUCTURE"))
        {
            //Achtung, das Datenformat muss streamfaehig bleiben
            //keine eingebetteten CR oder dergleichen

            StringBuffer asb = new StringBuffer();
            // Format is maxMonth|maxCount|month,count|month,count...; with buckets {2:3, 5:1} it
            // becomes "5|3|2,3|5,1", though the pairs follow HashMap order and are not sorted.
            asb.append(maxMonth);
            asb.append("|").append(maxmmCount);
            // The pairs follow the HashMap's iteration order, so a reader must not rely on months
            // being ascending.
            Iterator iter = mouseCountByMonths.keySet().iterator();
            while (iter.hasNext())
            {
                Integer month = (Integer) iter.next();
                Integer count = (Integer) mouseCountByMonths.get(month);
                asb.append("|");
                asb.append(month);
                asb.append(",");
                asb.append(count);
            }
            erg.put("FS_GR_AGE_STRUCTURE",asb.toString());
        }


        //Käfigfüllung besorgen
        if( (selection == null) || selection.contains("FS_GR_CAGE_FILL"))
        {
            //Achtung, das Datenformat muss streamfaehig bleiben
            //keine eingebetteten CR oder dergleichen

            StringBuffer asb = new StringBuffer();
            // Same layout as the age histogram: the largest fill, then the largest cage count,
            // then fill,count pairs.
            asb.append(maxFill);
            asb.append("|").append(maxcageCount);
            Iterator iter = cageCountByFill.keySet().iterator();
            while (iter.hasNext())
            {
                Integer fill = (Integer) iter.next();
                Integer count = (Integer) cageCountByFill.get(fill);
                asb.append("|");
                asb.append(fill);
                asb.append(",");
                asb.append(count);
            }
            erg.put("FS_GR_CAGE_FILL",asb.toString());
        }

        
        //die sammler jetzt in den erg uebertragen
        
        if( (selection == null) || selection.contains("FS_M_TOTAL"))
        {
            Vector v = new Vector();
            // The total has no category, so its transport string gets "" as the key.
            v.add(totalLine.getTransportString("",group,encodeTitel));
            erg.put("FS_M_TOTAL",v);
        }

        if( (selection == null) || selection.contains("FS_GR_BY_EARTAG"))
        {
            Vector v = new Vector();
            // Position matters: index 0 holds the with-ear-tag line and index 1 the
            // without-ear-tag line.
            v.add(mitETLine.getTransportString("",group,encodeTitel));
            v.add(ohneETLine.getTransportString("",group,encodeTitel));
            erg.put("FS_GR_BY_EARTAG",v);
        }

        
        // Each call is a no-op unless its section is selected; the rack and room maps may be
        // filled even when only one of them is emitted.
        addLines(linesByLine   ,"FS_GR_BY_LINE"    ,selection,erg,group,encodeTitel);
        addLines(linesByLicense,"FS_GR_BY_LICENSE" ,selection,erg,group,encodeTitel);
        addLines(linesByStrain ,"FS_GR_BY_STRAIN"  ,selection,erg,group,encodeTitel);
        addLines(linesByUser   ,"FS_GR_BY_USER"    ,selection,erg,group,encodeTitel);
        addLines(linesByRack   ,"FS_GR_BY_RACK"    ,selection,erg,group,encodeTitel);
        addLines(linesByRoom   ,"FS_GR_BY_ROOM"    ,selection,erg,group,encodeTitel);
        
        // Disposal must come after every getTransportString call above, because the result holds
        // only the strings, not the aggregates.
        totalLine.dispose();
        mitETLine.dispose();
        ohneETLine.dispose();

        keyMerker.dispose();
        keyMerker = null;

        // Empties each TreeMap after disposing its aggregates, so nothing outside the returned map
        // outlives the run.
        dispose(linesByLine   );
        dispose(linesByLicense);
        dispose(linesByStrain );
        dispose(linesByUser   );
        dispose(linesByRack   );
        dispose(linesByRoom   );

        return erg;
    }

    /**
     * Calls dispose on every aggregate in the map and then clears it; the map can be reused
     * afterwards.
     */
    private static void dispose(TreeMap map)
    {
        Iterator iter = map.values().iterator();
        while (iter.hasNext())
        {
            GroupMetaLine grl = (GroupMetaLine) iter.next();
            grl.dispose();
        }
        map.clear();
    }
    
    /**
     * Emits one transport string per key in TreeMap order, so a name-sorted Vector is stored under
     * selKey, provided that key is selected.
     */
    private static void addLines(TreeMap map,String selKey,HashSet selection,HashMap erg,String group,boolean encodeTitel)
    {
        if( (selection == null) || selection.contains(selKey))
        {
            // 2000 is only the initial capacity; the Vector grows past it if there are more keys.
            Vector v = new Vector(2000);
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                GroupMetaLine grl = (GroupMetaLine) map.get(key);
                
                v.add(grl.getTransportString(key,group,encodeTitel));
            }
            erg.put(selKey,v);
        }
    }



    /**
     * Adds obj to the aggregate of every key in sammler, creating the aggregate on first use; an
     * empty sammler means the object is counted nowhere in this map.
     */
    private final static void addObject(HashSet sammler, TreeMap tm,Object obj,HashSet sammlerMating,boolean mitLink)
    {
        for (Iterator iter = sammler.iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();

            GroupMetaLine grl = (GroupMetaLine) tm.get(key);
            if(grl == null)
            {
                grl = getProperLine(mitLink);
                tm.put(key,grl);
            }
            
            // Objects that are neither Mouse nor Cage still create aggregates for their keys but
            // add nothing to them.
            if(obj instanceof Mouse)
            {
                grl.handleMouse((Mouse) obj);
            }
            else if(obj instanceof Cage)
            {
                // A cage is flagged for mating only for the keys that also appear in the mating
                // set, so one cage can be a mating cage for one strain and not for another.
                boolean checkMating = (sammlerMating != null) && sammlerMating.contains(key);
                grl.handleCage((Cage) obj,checkMating);
            }

        }
    }

    /**
     * Always adds exactly one key: the line's key, or "" when MOS_LINEID is missing, not positive,
     * or not found.
     */
    private final static void addMouseLineInfo(Mouse mouse,HashSet keySammler,HashSet keySammlerMating,GICKeyMerker keyMerker,String group)
    {
        String key = NULL_STRING;
        long linID = mouse.getLong("MOS_LINEID",0L);
        if(linID > 0L) key = keyMerker.getKey(7,linID,group);
        keySammler.add(key);
        if(keySammlerMating != null) keySammlerMating.add(key);
    }

    private final static void addMouseLicenseInfo(Mouse mouse,HashSet keySammler,HashSet keySammlerMating,GICKeyMerker keyMerker,Long licIDTarget[],String group)
    {
        boolean addRealKey = false;
        // Every slot is reset because the array is shared across calls; this way no slot keeps an
        // id from the previous mouse.
        for (int i = 0; i < licIDTarget.length; i++) licIDTarget[i] = null;
        // Only the returned count is checked here; the slots themselves are then scanned for
        // non-null positive ids.
        int anzfound = mouse.getLicenseIds(licIDTarget);
        if(anzfound != 0)
        {
            for (int i = 0; i < licIDTarget.length; i++)
            {
                if ( (licIDTarget[i] != null) && (licIDTarget[i].longValue() > 0L))
                {
                    String key = keyMerker.getKey(16,licIDTarget[i].longValue(),group);
                    // An id whose license is not found yields "", which does not count as a real
                    // key.
                    if( ! key.equals(NULL_STRING))
                    {
                        addRealKey = true;
                        keySammler.add(key);
                        if(keySammlerMating != null) keySammlerMating.add(key);
                    }
                }
            }
        }
        // Ensures every mouse lands in some license bucket: with no resolvable license, it goes to
        // "" once.
        if( ! addRealKey)
        {
            //also "" key
            keySammler.add(NULL_STRING);
            if(keySammlerMating != null) keySammlerMating.add(NULL_STRING);
        }
    }

    /**
     * Works like the license method: each resolvable strain adds its own key, and if none resolves
     * the mouse goes to "" exactly once.
     */
    private final static void addMouseStrainInfo(Mouse mouse,HashSet keySammler,HashSet keySammlerMating,GICKeyMerker keyMerker,String group)
    {
        boolean addrealKey = false;
        // MOS_STRAIN is read as an IndexObject array; ivObjectID must be positive for a strain to
        // be looked up.
        IndexObject strains[] = (IndexObject[]) mouse.get("MOS_STRAIN");
        if(strains != null)
        {
            for (int i = 0; i < strains.length; i++)
            {
                if(strains[i] != null)
                {
                    if(strains[i].ivObjectID > 0L)
                    {
                        String key = keyMerker.getKey(8,strains[i].ivObjectID,group);
                        if( ! key.equals(NULL_STRING))
                        {
                            addrealKey = true;
                            keySammler.add(key);
                            if(keySammlerMating != null) keySammlerMating.add(key);
                        }
                    }
                }
            }
        }
        if( ! addrealKey)
        {
            keySammler.add(NULL_STRING);
            if(keySammlerMating != null) keySammlerMating.add(NULL_STRING);
        }
    }

    /**
     * Owners are stored as a long array; a 0 entry is skipped, and an owner that is not found
     * yields "" and is not used as a real key.
     */
    private final static void addMouseOwnerInfo(Mouse mouse,HashSet keySammler,HashSet keySammlerMating,GICKeyMerker keyMerker,String group)
    {
        boolean addrealKey = false;
        long users[] = (long[]) mouse.get("MOS_OWNER");
        if( (users != null) && (users.length != 0))
        {
            for (int i = 0; i < users.length; i++)
            {
                if(users[i] != 0L)
                {
                    String key = keyMerker.getKey(6,users[i],group);
                    if( ! key.equals(NULL_STRING))
                    {
                        addrealKey = true;
                        keySammler.add(key);
                        if(keySammlerMating != null) keySammlerMating.add(key);
                    }
                }
            }
        }
        if( ! addrealKey)
        {
            keySammler.add(NULL_STRING);
            if(keySammlerMating != null) keySammlerMating.add(NULL_STRING);
        }
    }


    
    /**
     * Resolves the rack from the position of the cage returned by getSuperCageIfThere, then the
     * room from the rack's RCK_ROOM; a missing position or rack leaves both keys as "".
     */
    private final static void fillRackRoomKeys(Mouse mouse,HashSet keySammlerRack,HashSet keySammlerRoom,HashSet keySammlerRackMating,HashSet keySammlerRoomMating,GICKeyMerker keyMerker,String group)
    {
        String rackKey = NULL_STRING;
        String roomKey = NULL_STRING;
        
        Cage cage   = mouse.getActCage();
        if (cage  != null)
        {
            RackPos rp = (RackPos)cage.getSuperCageIfThere().get("CAG_POS");
            if (rp != null)
            {
                // Type code 3 is cast to Rack; dead objects are fetched too, so a rack that has
                // since been removed still gets its name key.
                Rack rack = (Rack) ObjectStore.getObjectDeadOrAlive(3,rp.ivRackID, group,null,false);
                if(rack != null)
                {
                    rackKey = keyMerker.getKey(rack);
                    long roomID = rack.getLong("RCK_ROOM",0L);
                    // A rack without a positive room id keeps the room key "", while its own rack
                    // key is still used.
                    if (roomID > 0L) roomKey = keyMerker.getKey(10, roomID, group);
                }
            }
            // These adds sit inside the cage check, so a mouse with no current cage contributes no
            // rack or room key at all.
            keySammlerRack.add(rackKey);
            if(keySammlerRackMating != null) keySammlerRackMating.add(rackKey);
            
            keySammlerRoom.add(roomKey);
            if(keySammlerRoomMating != null) keySammlerRoomMating.add(roomKey);
        }
    }

    /**
     * The per-diem flag is the presence of the marker key; its value is not checked.
     */
    public boolean isPerDiem()
    {
        return containsKey(PERDIEM_SIGN);
    }
    
    public void setPerDiem()
    {
        put(PERDIEM_SIGN,PERDIEM_SIGN);
    }
    
    /**
     * Each entry becomes Base64(key + "|" + prefixed value), and the entries are joined with "|";
     * a Vector value first has each element Base64-encoded and joined with "|", then the whole is
     * encoded again, so no raw "|" survives inside an entry.
     */
    public String getPerDiemString()
    {
        StringBuffer tsb = new StringBuffer();
        for (Iterator iter = keySet().iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();

            Object value = get(key);
            String val = null;
            
            if(value instanceof String)
            {
                // A String value is stored as "S@" followed by its Base64 form.
                val = STRING_SIGN + Base64Manager.encodeBase64((String)value);
            }
            else if(value instanceof Vector)
            {
                Vector v = (Vector) value;
                StringBuffer msb = new StringBuffer();
                for (Iterator iterator = v.iterator(); iterator.hasNext();)
                {
                    // Each element is cast to String; the inner "|" joins are safe to split later
                    // because Base64 text contains no "|".
                    String s = (String) iterator.next();
                    if(msb.length() != 0) msb.append("|");
                    msb.append(Base64Manager.encodeBase64(s));
                }
                val = VECTOR_SIGN  + Base64Manager.encodeBase64(msb.toString());
            }
            // Values that are neither String nor Vector are logged and left out, so they do not
            // survive the round trip.
            if(val == null)
            {
                Log.warn("No value for per Deim String",this);
            }
            else
            {
                if(tsb.length() != 0) tsb.append("|");
                tsb.append(Base64Manager.encodeBase64(key + "|" + val));
            }
        }
        return tsb.toString();
    }

    
    /**
     * Reverses getPerDiemString: splits on "|", decodes each entry, splits it again into key and
     * prefixed value, and decodes the value according to its prefix; entries are added to the
     * existing contents, replacing equal keys.
     */
    public void initFromPerDiemString(String s)
    {
        Zeile z1 = new Zeile(s,'|');
        for(int i1 = 0; i1 < z1.size(); i1++)
        {
            String val1 = Base64Manager.getDecodedString(z1.getString(i1,""));
            // Entries that fail to decode come back as null and are skipped without stopping the
            // loop.
            if (val1 != null)
            {
                // z2 enthaelt key + val
                Zeile z2 = new Zeile(val1,'|');
                // An entry needs at least a key part and a value part; anything shorter is
                // ignored.
                if(z2.size() >= 2)
                {
                    String key = z2.getString(0,"");
                    //val mit Vorzeichen vector bzw String
                    String val = z2.getString(1,"");
                    Object obj = null;
                    if (val.startsWith(STRING_SIGN))
                    {
                        obj = Base64Manager.getDecodedString(val.substring(STRING_SIGN.length(),val.length()),"");
                    }
                    else if(val.startsWith(VECTOR_SIGN))
                    {
                        // The Vector is rebuilt by decoding the outer Base64, splitting on "|",
                        // and decoding each element.
                        Vector target = new Vector();
                        obj = target;
                        String vs = Base64Manager.getDecodedString(val.substring(VECTOR_SIGN.length(),val.length()),"");
                        //in vs steht eine "|" -getrennte zeile mit den werten drinne
                        Zeile z3 = new Zeile(vs,'|');
                        for(int i3 = 0; i3 < z3.size(); i3++)
                        {
                            target.add(Base64Manager.getDecodedString(z3.getString(i3,"")));
                        }
                    }
                    // A value with neither prefix leaves obj null, so that key is not stored.
                    if(obj != null)
                    {
                        put(key,obj);
                    }
                }
            }
        }
    }

    //Cacht die Schluessel (Name + Link) der Objekte pro ID
    public static class GICKeyMerker
    {
        /**
         * Separate caches per object kind, each mapping an id to its finished key, so ids of
         * different kinds never collide; initial capacities are only sizing hints.
         */
        private HashMap ivKeyByLine    = new HashMap(100);
        private HashMap ivKeyByLicense = new HashMap(50);
        private HashMap ivKeyByStrain  = new HashMap(60);
        private HashMap ivKeyByUser    = new HashMap(50);
        private HashMap ivKeyByRack    = new HashMap(50);
        private HashMap ivKeyByRoom    = new HashMap(20);

        /**
         * For a positive id and one of the type codes 6, 7, 8, 10 or 16, returns the cached key or
         * loads the object once and caches name + "#§#" + link; any other code or a non-positive
         * id returns "".
         */
        public String getKey(int typ, long id, String group)
        {
            String key = NULL_STRING;
            if(id > 0L)
            {
                Long lkey = new Long(id);
                if(typ == 6)
                {
                    key = (String) ivKeyByUser.get(lkey);
                    // A missing object is cached as "", which is non-null, so each unknown id
                    // queries the ObjectStore only once per run.
                    if(key == null)
                    {
                        User user = (User) ObjectStore.getObjectDeadOrAlive(6,id,group,null,false);
                        if(user != null)
                        {
                            key = user.getString("USR_NAME","") + "#\u00a7#" + IDObjectMerker.getLink(user,"");
                        }
                        else
                        {
                            key = NULL_STRING;
                        }
                        ivKeyByUser.put(lkey,key);
                    }
                }
                else if(typ == 7)
                {
                    key = (String) ivKeyByLine.get(lkey);
                    if(key == null)
                    {
                        Line line = (Line) ObjectStore.getObjectDeadOrAlive(7,id,group,null,false);
                        if(line != null)
                        {
                            key = line.getString("LIN_NAME","") + "#\u00a7#" + IDObjectMerker.getLink(line,"");
                        }
                        else
                        {
                            key = NULL_STRING;
                        }
                        ivKeyByLine.put(lkey,key);
                    }
                }
                else if(typ == 16)
                {
                    key = (String) ivKeyByLicense.get(lkey);
                    if(key == null)
                    {
                        License license = (License) ObjectStore.getObjectDeadOrAlive(16,id,group,null,false);
                        if(license != null)
                        {
                            key = license.getString("LIC_NAME","") + "#\u00a7#" + IDObjectMerker.getLink(license,"");
                        }
                        else
                        {
                            key = NULL_STRING;
                        }
                        ivKeyByLicense.put(lkey,key);
                    }
                }
                else if(typ == 8)
                {
                    key = (String) ivKeyByStrain.get(lkey);
                    if(key == null)
                    {
                        Strain strain = (Strain) ObjectStore.getObjectDeadOrAlive(8,id,group,null,false);
                        if(strain != null)
                        {
                            // Unlike the other kinds, the strain name is read without a default
                            // and passed through String.valueOf before the separator is appended.
                            key = String.valueOf(strain.getString("STR_NAME")) + "#\u00a7#" + IDObjectMerker.getLink(strain,"");
                        }
                        else
                        {
                            key = NULL_STRING;
                        }
                        ivKeyByStrain.put(lkey,key);
                    }
                }
                else if(typ == 10)
                {
                    key = (String) ivKeyByRoom.get(lkey);
                    if(key == null)
                    {
                        Room room = (Room) ObjectStore.getObjectDeadOrAlive(10,id,group,null,false);
                        if(room != null)
                        {
                            key = room.getString("ROM_NAME","") + "#\u00a7#" + IDObjectMerker.getLink(room,"");
                        }
                        else
                        {
                            key = NULL_STRING;
                        }
                        ivKeyByRoom.put(lkey,key);
                    }
                }
            }
            return key;
        }

        /**
         * Rack variant that takes the already loaded object and caches by its id; any non-Rack
         * argument yields "".
         */
        public String getKey(IDObject ido)
        {
            String key = NULL_STRING;
            if(ido instanceof Rack)
            {
                key = (String) ivKeyByRack.get(ido.getLongID());
                if(key == null)
                {
                    Rack rack = (Rack) ido;
                    key = rack.getString("RCK_NAME","") + "#\u00a7#" + IDObjectMerker.getLink(rack,"");
                    ivKeyByRack.put(ido.getLongID(),key);
                }
            }
            return key;
        }

        /**
         * Clears and drops every cache; any getKey call after this would fail on the null maps,
         * which is why collectInfos discards its reference right afterwards.
         */
        public void dispose()
        {
            ivKeyByLine.clear();
            ivKeyByLine = null;
            ivKeyByLicense.clear();
            ivKeyByLicense = null;
            ivKeyByStrain.clear();
            ivKeyByStrain = null;
            ivKeyByUser.clear();
            ivKeyByUser = null;
            ivKeyByRack.clear();
            ivKeyByRack = null;
            ivKeyByRoom.clear();
            ivKeyByRoom = null;
        }
    }

}
