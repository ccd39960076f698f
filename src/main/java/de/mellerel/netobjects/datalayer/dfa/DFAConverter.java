/*
 * Rebuilds each group's legacy per-type data files into a per-type directory layout, and can also
 * just delete that layout again. main reads the group names once and then either cleans only, or
 * cleans and then converts every group. Conversion reads each object from the old file and fills
 * in a missing group or type attribute. It then appends one data line and one index line to files
 * chosen by the object's ID bucket (DFAscSub.getMatchingMinID). The path caches and string
 * builders are scratch state that the caller shares across all groups. saveOnlySessions stores
 * sessions in a session file of the same bucket layout.
 */
package de.mellerel.netobjects.datalayer.dfa;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.datalayer.DataFileEntry;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.datalayer.DataLayerMausoleum;

/**
 * Konvertiert alte Datenbanken in neue Dateistruktur.
 */
public class DFAConverter {

    /**
     * Marker value that saveOnlySessions removes from a session set before saving. TreeSet.remove
     * compares by value, so this separate Long instance still matches an equal element.
     */
    private static Long NIX_LONG = new Long(Long.MIN_VALUE);

    /**
     * Kommandozeile: "convert" bereinigt und konvertiert alle Gruppen, "clean" bereinigt nur.
     */
    public static void main(String args[]) {

        // Init
        IDObject.init();

        // IDObject.init runs first, and the group list read here serves both the convert and the
        // clean branch.
        Vector groupNames = GroupFileManager.initAndGetGroupnames();

        //
        // ggf clean und / oder convert
        //
        if (args.length == 1 && args[0].equalsIgnoreCase("convert")) {
            
            // clean
            clean(groupNames);
            
            // Cleaning must come before converting because doConversion writes through pureAppend
            // at the current file length. Directories left from an earlier run would otherwise
            // keep their lines ahead of the new ones.
            long l1 = System.currentTimeMillis();
            
            // These caches and builders are created once and handed to every doConversion call.
            // The maps are cleared per type file, and the builders are passed into
            // DFAscSub.getLine as buffers.
            HashMap obPaths = new HashMap();
            HashMap sessPaths = new HashMap();
            HashMap indexPaths = new HashMap();
            
            StringBuilder msb = new StringBuilder();
            StringBuilder inflSB = new StringBuilder();
            StringBuilder indexSB = new StringBuilder();
            
            // Groups are converted one after another in the order the group list returns them.
            for (Iterator iterator = groupNames.iterator(); iterator.hasNext();) {
                String group = (String)iterator.next();
                doConversion(group, obPaths, sessPaths, indexPaths, msb, inflSB, indexSB);
            }
            
            long l2 = System.currentTimeMillis();
            System.out.println("Conversion took " + (l2 - l1) + " ms");
        }
        else if (args.length == 1 && args[0].equalsIgnoreCase("clean")) {
            
            long l1 = System.currentTimeMillis();
            
            // clean
            clean(groupNames);
            
            long l2 = System.currentTimeMillis();
            System.out.println("Cleaning took " + (l2 - l1) + " ms");
        }
        
        // Exits in every case, including no arguments or an unknown word; in that case only the
        // initialisation has run.
        System.exit(0);
    }

    /**
     * Entfernt die Datenverzeichnisse aller Typen der angegebenen Gruppen.
     */
    public static void clean(Vector groupNames) {
        
        // For every group and every type that DataLayerMausoleum reports, the directory
        // groupDataDir/typeString is removed recursively.
        for (Iterator iterator = groupNames.iterator(); iterator.hasNext();) {
            
            String group = (String)iterator.next();
            System.out.println("Clean group " + group);
            
            String groupDataDir = GroupFileManager.getDataDirPath(group);
            
            int[] typen = DataLayerMausoleum.getTypen(group);
            for(int i = 0; i < typen.length; i++) {

                String typeString = IDObject.getFilenameForTypeServerSide(typen[i]);
                String possDataDir = groupDataDir + "/" + typeString;
                
                File f = new File(possDataDir);
                // If a plain file exists under that name, it is left in place; only a directory is
                // deleted.
                if (f.exists() && f.isDirectory()) {
                    System.out.println("  ..  remove dir " + possDataDir);
                    FileManager.deleteDir(possDataDir, true);
                }
            }
        }
    }

    /**
     * Returns if a conversion is necessary.
     */
    public static boolean isConvertNecessary(String group) {
        
        // Returns true as soon as any type of the group still has an old data file. If the group
        // has no types, the result is false.
        int[] typen = DataLayerMausoleum.getTypen(group);
         
        for(int i = 0; i < typen.length; i++) {

            String typeString = IDObject.getFilenameForTypeServerSide(typen[i]);
            String filePath = GroupFileManager.getDataFilePath(group, typeString);
            
            if (new File(filePath).exists()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Convert a group.
     */
    public static void convertGroup(String group) {
        // Single-group entry point that supplies fresh caches and builders, so nothing is shared
        // with other calls.
        doConversion(group, new HashMap(), new HashMap(), new HashMap(), new StringBuilder(), new StringBuilder(), new StringBuilder());
    }

    /**
     * Schreibt alle Objekte der alten Dateien einer Gruppe in die neue Verzeichnisstruktur.
     */
    private static void doConversion(String group, HashMap obPaths, HashMap sessPaths, HashMap indexPaths, StringBuilder msb, StringBuilder inflSB, StringBuilder indexSB) {
          
        System.out.println("Convert group " + group);
                  
        // Each type of the group is handled on its own; a type without an old file is skipped.
        int[] typen = DataLayerMausoleum.getTypen(group);   
        for(int i = 0; i < typen.length; i++) {

            String typeString = IDObject.getFilenameForTypeServerSide(typen[i]);
            String filePath = GroupFileManager.getDataFilePath(group, typeString);

            // alte File vorhanden
            if (new File(filePath).exists()) {

                System.out.println("  ..  Convert file " + typeString);

                // alle IDs holen
                DataFile df = new DataFile(group, typeString, typen[i]);
                
                df.ivCheckMice = false;
                
                // The range starts inverted. If every object fails or is rejected, the output
                // reads "2147483647 - -2147483648".
                int minID = Integer.MAX_VALUE;
                int maxID = Integer.MIN_VALUE;
                
                Enumeration en = df.getIDs();
                // An old file that holds no IDs creates no directory at all.
                if (en.hasMoreElements()) {
                    
                    //
                    // es sind Objekte vorhanden -> konvertieren
                    //
                    
                    // HashMaps clearen
                    obPaths.clear();
                    // The caches are keyed only by bucket min ID. Each type has its own dfaDir, so
                    // paths cached for one type must not be reused for the next.
                    sessPaths.clear();
                    indexPaths.clear();
                    
                    // Verzeichnisse anlegen
                    String dfaDir = GroupFileManager.getDataDirPath(group) + "/" + typeString;
                    FileManager.prepareDirs(dfaDir);

                    try {

                        // One read-only handle is opened per old file and shared by every
                        // readObject call in the loop below.
                        RandomAccessFile raf = new RandomAccessFile(df.getFilename(), "r");

                        // IDs durchgehen
                        while(en.hasMoreElements()) {
                            
                            Integer idInteger = (Integer)en.nextElement();

                            // DataFileEntry aus Index holen
                            DataFileEntry dfe = df.getEntry(idInteger);

                            // A failure on a single object is logged here, and the loop goes on
                            // with the next ID.
                            try {

                               // DataFile mit RAF fuer das betreffende Objekt lesen
                                IDObject ido = df.readObject(dfe, raf, idInteger.longValue(), null);

                                // ggf in neue DFA schreiben
                                if (ido != null && ido.getID() > 0) {

                                    // ggf IDO_GROUP setzen
                                    if(ido.getGroup(null) == null) {
                                        // The missing group is set and committed at once. A
                                        // missing type below causes a second, separate commit.
                                        ido.set("IDO_GROUP", group);

                                        // und commiten
                                        ido.commit(false);
                                    }

                                    // ggf IDO_TYPE_ID setzen
                                    if(ido.get("IDO_TYPE_ID") == null) {
                                        ido.set("IDO_TYPE_ID", new Integer(typen[i]));

                                        // und commiten
                                        ido.commit(false);
                                    }

                                    // Pfad der Datendatei holen
                                    Long oMinID = new Long(DFAscSub.getMatchingMinID(ido.getID(), typen[i]));
                                    // Objects whose ID falls into the same bucket share one data
                                    // file and one index file. For example, two IDs that map to
                                    // the same min ID append to the same paths. The paths are
                                    // computed once per bucket and cached.
                                    String dataPath = (String)obPaths.get(oMinID);
                                    if (dataPath == null) {
                                        dataPath = DFAscSub.getDataPath(dfaDir, oMinID);                                        
                                        obPaths.put(oMinID, dataPath);
                                    }   

                                    // Pfad der Indexdatei holen
                                    String indexPath = (String)indexPaths.get(oMinID);
                                    if (indexPath == null) {
                                        indexPath = DFAscSub.getIndexPath(dfaDir, oMinID);
                                        indexPaths.put(oMinID, indexPath);                                        
                                    }
                                    
                                    // The data file's length is read before appending, so getLine
                                    // receives the offset where dataLine will begin. The index
                                    // text it leaves in indexSB is appended right after the data
                                    // line.
                                    String dataLine = DFAscSub.getLine(ido, msb , inflSB, indexSB, new File(dataPath).length());
                                    FileManager.pureAppend(dataPath, dataLine);
                                    FileManager.pureAppend(indexPath, indexSB.toString()); 
                                    
                                    // Statistik
                                    int idval = idInteger.intValue();
                                    if (idval > maxID) {
                                        maxID = idval;
                                    }
                                    if (idval < minID) {
                                        minID = idval;
                                    }
                                }
                            }
                            catch (Exception e) {

                                // Fehler beim einzelnen Objekt
                                Log.error("Could not load Object . inner Problem " + idInteger + " from File",
										  e,
										  DFAConverter.class);
                            }
                        }

                        // Closed only after every ID of this type has been processed.
                        raf.close();

                        // Statistik
                        System.out.println("  ..  .. converted IDs: " + minID + " - " + maxID);
                    }
                    catch(Exception e) {

                        // Fehler in der uebergeordneten Katastrophenmeldung
                        Log.error("Could not load Objects from File", e, DFAConverter.class);
                    }
                }
            }
        }        
    }


    /**
     * Speichert nur die Sessions eines Objekts; Sessions mit NIX-ID werden vorher entfernt.
     */
    public static void saveOnlySessions(IDObject ido, TreeSet sessions) {

        // A null set is allowed. Removing the marker changes the caller's set itself.
        if (sessions != null) {
            
            // Sessions mit NIX id wegnehmen
            sessions.remove(NIX_LONG);
        }
        
        // Nothing is written unless the object stores sessions and at least one real session
        // remains. For example, a set holding only NIX_LONG becomes empty and produces no file.
        if (ido.storesSession() && sessions != null && !sessions.isEmpty()) {

            // Pfad
            String typeString = IDObject.getFilenameForTypeServerSide(ido.getTyp());
            String dir = GroupFileManager.getDataDirPath(ido.getGroup()) + "/" + typeString;
            FileManager.prepareDirs(dir);
            // Uses the same bucket computation as the conversion, so the session file lies in the
            // same type directory and bucket as the object's data file.
            long minID = DFAscSub.getMatchingMinID(ido.getID(), ido.getTyp());
            String sessionPath = DFAscSub.getSessionPath(dir, minID);

            DFAscSub.saveSessions(ido, sessions, sessionPath);
        }
    }
}
