package mausoleum.server.export;

import de.mellerel.netobjects.datalayer.DataFile;
import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.datalayer.GroupFileManager;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.ObjectPortal;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MilliSpender;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.util.PathStore;

/**
 * A demo is the zipped data directory of a group (its block files, without safety files). The
 * administrator creates one on the server from a group and creates a new group from one.
 */
public class DemoExporteur
{
	/**
	 * Relative to the server directory; the full path is built in createDemo and importFromDemo.
	 */
	private static final String DEMO_DIR = GroupFileManager.getBackupsDirName() + "/demos";

	/**
	 * A zip without any one of these is refused before the group is created.
	 */
	private static final String[] NEEDED_FILES = { "mouse.data", "cage.data", "user.data" };

	/**
	 * Zips the data directory of the request's group into the demos directory in the backups
	 * directory (no group is taken from there) and answers its path; an unknown group is answered
	 * with a message.
	 */
	public static boolean createDemo(ObjectRequest or)
	{
		String group = or.ivGroup;
		// Only groups the data layer already knows can be exported.
		if ((group == null) || !DataLayer.cvDataLayer.getAllGroupNamesSet(false).contains(group))
		{
			or.ivObject = "Unknown group " + group;
			return false;
		}
		String dir = PathStore.getServerDir() + "/" + DEMO_DIR;
		FileManager.prepareDirs(dir);
		// The millisecond stamp keeps repeated demos of the same group apart.
		String path = new File(dir + "/demo_" + group + "_" + MilliSpender.getMillis() + ".zip").getAbsolutePath();
		Vector excludes = new Vector();
		// Files with the safety suffix are left out of the zip.
		excludes.add(GroupFileManager.SAFETY_SUFFIX);
		FileManager.zip(GroupFileManager.getDataDirPath(group), path, null, excludes);
		// The zip call is judged only by whether the file exists afterwards.
		if (!new File(path).exists())
		{
			or.ivObject = "Couldn't write " + path;
			return false;
		}
		or.ivObject = path;
		return true;
	}

	/**
	 * Creates the group named in the request and fills it with the objects of the zipped data
	 * files in the request's extra object, at any depth of the zip (a demo, or a group's folder
	 * as the nightly backup holds it; a zip with more than one group's data is denied). The objects
	 * keep their IDs and take the new group.
	 */
	public static boolean importFromDemo(ObjectRequest or)
	{
		String group = (String)or.ivObject;
		// A fresh directory for each import; the finally block removes it whatever the outcome.
		String tempDir = PathStore.getServerDir() + "/" + DEMO_DIR + "/import_" + MilliSpender.getMillis();
		try
		{
			HashMap entries = FileManager.digestZIPBytes((byte[])or.ivExtraObject);
			FileManager.prepareDirs(tempDir);
			Iterator iter = entries.keySet().iterator();
			while (iter.hasNext())
			{
				String name = (String)iter.next();
				// Folders inside the zip are dropped and only the file name is kept, so data files
				// are found at any depth.
				String file = tempDir + "/" + new File(name).getName();
				// A data file whose name is already present means a second group's data; this is
				// checked before writing, so the first file is never overwritten.
				if (file.endsWith(GroupFileManager.DATA_FILE_SUFFIX) && new File(file).exists())
				{
					or.ivObject = "The zip holds the data of more than one group";
					return false;
				}
				FileManager.saveBytesToFile(file, (byte[])entries.get(name));
			}
			// All needed files are checked before the group is created, so a rejected zip leaves
			// no empty group behind.
			for (int i = 0; i < NEEDED_FILES.length; i++)
			{
				if (!new File(tempDir + "/" + NEEDED_FILES[i]).exists())
				{
					or.ivObject = "The demo has no " + NEEDED_FILES[i];
					return false;
				}
			}
			if (!DataLayer.cvDataLayer.addGroup(group, null))
			{
				or.ivObject = "Group " + group + " could not be created";
				return false;
			}
			int[] types = DataLayer.getTypen(group);
			for (int i = 0; i < types.length; i++)
			{
				String path = tempDir + "/" + IDObject.getFilenameForTypeServerSide(types[i]) + GroupFileManager.DATA_FILE_SUFFIX;
				// Types without a data file in the zip are skipped.
				if (!new File(path).exists()) continue;
				DataFile df = new DataFile(group, types[i], path);
				Enumeration en = df.getAllObjects().elements();
				while (en.hasMoreElements())
				{
					IDObject ido = (IDObject)en.nextElement();
					// Each object takes the new group before it is saved; its ID is not changed.
					ido.set(IDObject.IDO_GROUP, group);
					ido.commit(false);
					DataLayer.cvDataLayer.saveIDObject(ido);
				}
				// Each data file is disposed once its objects are saved.
				df.dispose();
			}
			// Called only after every type's objects have been saved.
			ObjectPortal.lookForGroup(group);
			return true;
		}
		catch (Exception ex)
		{
			Log.error("Problem at demo import", ex, DemoExporteur.class);
			or.ivObject = "Demo import failed: " + ex.getMessage();
			return false;
		}
		finally
		{
			// Runs on every return path, including the early refusals and the exception path.
			FileManager.deleteDir(tempDir, true);
		}
	}
}
