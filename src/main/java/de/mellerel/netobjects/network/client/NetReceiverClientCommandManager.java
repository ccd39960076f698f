/*
 * Handles string commands pushed by the server and skips echoes of commands this client issued
 * itself. saveContentToServer records a command string made unique with a timestamp before
 * uploading. When commandArrived later sees exactly that string, it removes it and does nothing.
 * Any other command starts a new thread that reloads task standards or list definitions, chosen by
 * prefix.
 */
package de.mellerel.netobjects.network.client;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.MilliSpender;

import java.util.HashSet;

import mausoleum.definitionlists.ListDefinition;
import mausoleum.tables.MausoleumTableFrame;
import mausoleum.tables.TableFrameTasks;

public class NetReceiverClientCommandManager implements Runnable
{

	public static final String	COM_STANDARD_TASKS_CHANGED	= "COM_STANDARD_TASKS_CHANGED";
	public static final String	COM_LIST_DEFS_CHANGED				= "COM_LIST_DEFS_CHANGED";

	/**
	 * Pending own commands. Each entry is used up by the first matching arrival, so a second
	 * identical arrival is processed.
	 */
	private static final HashSet OWN_COMMANDS = new HashSet();

	private final String ivCommand;

	public static void saveContentToServer(String pvCommand,String pvRemoteFile, String pvRemoteDirectory,String pvContentToSave)
	{
		// Example: command C, file f and millis 42 give "C|f|42".
		String vrCommand = pvCommand+"|"+pvRemoteFile+"|"+MilliSpender.getMillis();  // Uniquetimestamp
		OWN_COMMANDS.add(vrCommand);
		FileManager.saveStringContentToServer(pvRemoteDirectory,pvContentToSave,vrCommand,pvRemoteFile);
	}

	public static void commandArrived(String pvCommand)
	{
		if(OWN_COMMANDS.contains(pvCommand))
			OWN_COMMANDS.remove(pvCommand);
		else
			new NetReceiverClientCommandManager(pvCommand);
	}

	private NetReceiverClientCommandManager(String pvCommand)
	{
		this.ivCommand = pvCommand;
		new Thread(this).start();
	}

	public void run()
	{
		// Prefix match, so the command may carry extra text after the constant. Other prefixes are
		// ignored.
		if(ivCommand.startsWith(COM_STANDARD_TASKS_CHANGED))
			TableFrameTasks.standardsChanged(ivCommand);
		else if (ivCommand.startsWith(COM_LIST_DEFS_CHANGED))
		{
			ListDefinition.reinitForCommand(ivCommand);
			MausoleumTableFrame.updateDefinitionlistsIfPresent();
		}
	}
}
