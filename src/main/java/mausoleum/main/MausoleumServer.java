/*
 * Starts the server process: it marks the process as a server, initializes logging, reads an
 * optional server directory from the arguments, logs the version and all system properties, syncs
 * Client.jar into the HTML directory, then brings up the object, data, portal and command layers
 * and both network portals in a fixed order. After group statistics are saved it sets the
 * initialized flag, which StatusHTMLWriter reads to choose between READY and INITIALIZING. It then
 * writes a start-up report, starts the status page writer and installs the Armis link when
 * Armis.jar is present.
 */
package mausoleum.main;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.CommandManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.server.http.HTTPServerPortal;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import mausoleum.factsheets.groupreport.GroupStatistics;
import mausoleum.sonderreports.SonderReports;
import mausoleum.util.PathStore;

/**
 * Kapselt den Dienst des Mausoleum-Servers.
 * 
 */

public abstract class MausoleumServer
{
	/**
	 * Prefix of the only argument main understands; for example "serverdir=/srv/maus" yields the
	 * server directory "/srv/maus" once the ten-character prefix is cut off and the rest is
	 * trimmed.
	 */
	private static final String SERVER_DIR_ARG = "serverdir=";

	/**
	 * Set to true only near the end of main, after group statistics are saved; isInitialized
	 * exposes it to the status page writer.
	 */
	private static boolean cvInitialized = false;
	/**
	 * Stays false unless Armis.jar exists in the working directory and ArmisLink.install() returns
	 * true.
	 */
	private static boolean cvHasArmis = false;

	/**
	 * Class object for MausoleumServer, resolved by Class.forName on first use and reused as the
	 * source of each later Log call; a failed lookup is rethrown as NoClassDefFoundError.
	 */
	static Class cachedClass;

	public static void main (String[] args)
	{
		// Set before anything else, so any ProcessDefinition.isServer() check made during the
		// initializations below already returns true.
		ProcessDefinition.setProcessType (ProcessDefinition.PROCESS_SERVER);
		
		// erstmal muss das Logging initialisiert werden.
		Log.init();
		
		// Arguments without the serverdir= prefix are ignored; each matching argument is passed to
		// PathStore.setServerDir in order.
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].startsWith (SERVER_DIR_ARG))
					PathStore.setServerDir (args[i].substring (SERVER_DIR_ARG.length(), args[i].length()).trim());
			}
		}
		
    	
    	// alle Propertys ermitteln und als Log-Einträge ausgeben...
		Properties props = System.getProperties();
		// The banner, the version line and every system property are collected into one string and
		// logged as a single entry.
		StringBuilder msb = new StringBuilder();
		msb.append ("********************************\n");
		msb.append ("* Starting up Mausoleum Server *\n");
        msb.append ("********************************\n");
		msb.append (new StringBuffer ("Version ").append (DefaultManager.getLongServerVersionInfo()).append ("\n").toString());
        msb.append ("*********************\n");
        msb.append ("* SYSTEM PROPERTIES *\n");
        msb.append ("*********************\n");
        
        // Keys are copied into a Vector and sorted by natural order, so the properties appear
        // alphabetically; the cast below assumes every key is a String.
        Vector keys = new Vector();
        Iterator iter = props.keySet().iterator();
        while (iter.hasNext())
            keys.add (iter.next());
        Collections.sort (keys);
        
        Iterator keyIter = keys.iterator();
        while (keyIter.hasNext())
        {
        	String key = (String) keyIter.next();
            // getProperty returns null for a key whose value is not a String, and StringBuilder
            // appends that as the text "null".
            String val = props.getProperty (key);
            msb.append ("----------------------------------\n");
            msb.append (key).append ("\n");
            msb.append (val).append ("\n");
        }
		msb.append ("\n");
		msb.append ("==================================\n");
		
    	
		
        String propertiesMessage = msb.toString();

        // This resolve-once block, repeated before each log call below, fills cachedClass on its
        // first run; later blocks find the field set and skip Class.forName.
        Class mainClass = cachedClass;
        if (mainClass == null)
        {
            try
            {
                mainClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = mainClass;
        }
        
        Log.log (propertiesMessage, mainClass);



		// Runs before any layer is initialized: Client.jar is copied from the working directory
		// into HTML when it is missing there or older there, and the working copy is kept because
		// deleteInMain is false; with no Client.jar in the working directory nothing is copied.
		umbugsieren ("Client.jar", "HTML", false);
		
		
		// The layers start in a fixed order: IDObject, DataLayer, ObjectPortal, CommandManager,
		// then the HTTP and server portals. Each step is logged only after its call returns, so if
		// a step throws, the last log entry shows how far start-up got.
		IDObject.init();
        
        Class idClass = cachedClass;
        if (idClass == null)
        {
            try
            {
                idClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = idClass;
        }
        Log.log ("IDObject initialisiert", idClass);
        

		// DataLayer.init receives the implementation chosen by
		// DataLayer.getAppropriateDatalayer().
		DataLayer.init (DataLayer.getAppropriateDatalayer());
        
        Class dataLayerClass = cachedClass;
        if (dataLayerClass == null)
        {
            try
            {
            	dataLayerClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = dataLayerClass;
        }
        Log.log ("DataLayer initialisiert", dataLayerClass);

		ObjectPortal.init();
        
        Class objectPortalClass = cachedClass;
        if (objectPortalClass == null)
        {
            try
            {
            	objectPortalClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = objectPortalClass;
        }
        Log.log ("ObjectPortal initialisiert", objectPortalClass);
        

		CommandManager.init();
        
        Class commandClass = cachedClass;
        if (commandClass == null)
        {
            try
            {
            	commandClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = commandClass;
        }
        Log.log ("CommandManger initialisiert", commandClass);


		// The HTTP portal gets no log entry of its own and is started directly before the server
		// portal.
		HTTPServerPortal.start();

		
		 ServerPortal.start();
        
        Class serverPortalClass = cachedClass;
        if (serverPortalClass == null)
        {
            try
            {
            	serverPortalClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = serverPortalClass;
        }
        Log.log ("ServerPortal initialisiert", serverPortalClass);
        
        
        // Group statistics are saved after both portals are running and before the initialized
        // flag is set.
        GroupStatistics.saveStatisticsFromServerAllGroups();
        
        Class startupClass = cachedClass;
        if (startupClass == null)
        {
            try
            {
            	startupClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = startupClass;
        }
        Log.log ("Server Startup completed", startupClass);

        
        
        // From here isInitialized() returns true; StatusHTMLWriter.start() comes after this line,
        // so the first page it writes already reports READY.
        cvInitialized = true;

        
        
        SonderReports.makeStartUpReport();
        
        StatusHTMLWriter.start();
        
        // The jar is looked up relative to the working directory; without it hasArmis() keeps
        // returning false.
        if (new File ("Armis.jar").exists())
        	cvHasArmis = ArmisLink.install();        
	}
	
	/**
	 * True once main has passed its start-up chain up to the "Server Startup completed" entry;
	 * false before that and in processes that never ran main.
	 */
	public static boolean isInitialized()
	{
		return cvInitialized;
	}
	
	
	/**
	 * Returns false until main has reached its last step and ArmisLink.install() has succeeded.
	 */
	public static boolean hasArmis()
	{
		return cvHasArmis;
	}
	

	/**
	 * Reconciles filename in the working directory with its copy in realDir. Nothing happens when
	 * the file is absent from the working directory. If realDir lacks it, it is copied there, or
	 * moved when deleteInMain is true. If both exist and the working-directory file has the
	 * later modification time, the realDir file is deleted and replaced by copy or move.
	 * Otherwise the realDir file stays and, only with deleteInMain, the working-directory file is
	 * deleted.
	 */
	private static void umbugsieren (String filename, String realDir, boolean deleteInMain)
	{
        // The check is logged on every call, even when filename is absent from the working
        // directory.
        String checkMessage = new StringBuffer ("Checking ").append (filename).append (" in main directory").toString();
        
        Class checkClass = cachedClass;
        if (checkClass == null)
        {
            try
            {
                checkClass = Class.forName ("mausoleum.main.MausoleumServer");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError (ex.getMessage());
            }
            
            cachedClass = checkClass;
        }
        
        
        Log.log (checkMessage, checkClass);



        // Target path is realDir, a slash and filename, e.g. "HTML/Client.jar" for the call from
        // main; String.valueOf turns a null realDir into "null".
        String realPath = new StringBuffer (String.valueOf (realDir)).append ("/").append (filename).toString();
    	
		// A relative File resolves against the working directory, which the log messages call the
		// main directory.
		File mainFile = new File (filename);
		if (mainFile.exists())
		{
	        String detectMessage = new StringBuffer ("Detected ").append (filename).append (" in main directory").toString();
            
            Class detectClass = cachedClass;
            if (detectClass == null)
            {
                try
                {
                    detectClass = Class.forName ("mausoleum.main.MausoleumServer");
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError (ex.getMessage());
                }
                
                cachedClass = detectClass;
            }
            
            
            
            Log.log (detectMessage, detectClass);
			
			
			File realFile = new File (realPath);
			if (realFile.exists())
			{
				// Strictly greater: with equal times the else branch applies, which only acts when
				// deleteInMain is true.
				if (mainFile.lastModified() > realFile.lastModified())
				{
					// Newer working file: the target in realDir is deleted first and then
					// replaced, by a move that removes the working copy or by a copy that keeps
					// it.
					if (deleteInMain)
					{
				        String actionMessage = new StringBuffer (String.valueOf (filename)).append (" in directory ").append (realDir).append (" is older. File will be moved.").toString();
                        
                        Class actionClass = cachedClass;
                        if (actionClass == null)
                        {
                            try
                            {
                                actionClass = Class.forName ("mausoleum.main.MausoleumServer");
                            }
                            catch (ClassNotFoundException ex)
                            {
                                throw new NoClassDefFoundError (ex.getMessage());
                            }
                            
                            cachedClass = actionClass;
                        }
                        
                        
                        Log.log (actionMessage, actionClass);
						FileManager.deleteFile (realPath);
						FileManager.move (filename, realPath);
					}
					else
					{
				        String actionMessage = new StringBuffer (String.valueOf (filename)).append (" in directory ").append (realDir).append (" is older. File will be copied.").toString();
                        
                        Class actionClass = cachedClass;
                        if (actionClass == null)
                        {
                            try
                            {
                                actionClass = Class.forName ("mausoleum.main.MausoleumServer");
                            }
                            catch (ClassNotFoundException ex)
                            {
                                throw new NoClassDefFoundError (ex.getMessage());
                            }
                            
                            cachedClass = actionClass;
                        }
                        
                        
                        Log.log (actionMessage, actionClass);
						FileManager.deleteFile (realPath);
						FileManager.copy (filename, realPath);
					}
				}
				else
				{
					// Target equal or newer: without deleteInMain both files stay untouched and
					// only the check and detect messages are logged.
					if (deleteInMain)
					{
	    		        String actionMessage = new StringBuffer (String.valueOf (filename)).append (" in main directory is older. File will be deleted").toString();
                        
                        Class actionClass = cachedClass;
                        if (actionClass == null)
                        {
                            try
                            {
                                actionClass = Class.forName ("mausoleum.main.MausoleumServer");
                            }
                            catch (ClassNotFoundException ex)
                            {
                                throw new NoClassDefFoundError (ex.getMessage());
                            }
                            
                            cachedClass = actionClass;
                        }
                        
                        
                        Log.log (actionMessage, actionClass);
						// Only the working-directory file is removed; the copy in realDir stays as
						// it is.
						FileManager.deleteFile (filename);
					}
				}
			}
			else
			{
				// Target absent: nothing needs deleting, so the file is moved or copied straight
				// to realPath.
				if (deleteInMain)
				{
			        String actionMessage = new StringBuffer (String.valueOf (filename)).append (" is missing in directory ").append (realDir).append (". File will be moved.").toString();
                    
                    Class actionClass = cachedClass;
                    if (actionClass == null)
                    {
                        try
                        {
                            actionClass = Class.forName ("mausoleum.main.MausoleumServer");
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new NoClassDefFoundError (ex.getMessage());
                        }
                        
                        cachedClass = actionClass;
                    }
                    
                    
                    Log.log (actionMessage, actionClass);
					FileManager.move (filename, realPath);
				}
				else
				{
			        String actionMessage = new StringBuffer (String.valueOf (filename)).append (" is missing in directory ").append (realDir).append (". File will be copied.").toString();
                    
                    Class actionClass = cachedClass;
                    if (actionClass == null)
                    {
                        try
                        {
                            actionClass = Class.forName ("mausoleum.main.MausoleumServer");
                        }
                        catch (ClassNotFoundException ex)
                        {
                            throw new NoClassDefFoundError (ex.getMessage());
                        }
                        
                        cachedClass = actionClass;
                    }
                    
                    
                    Log.log (actionMessage, actionClass);
					FileManager.copy (filename, realPath);
				}
			}			
		}
	}
}
