/*
 * Holds the process type in a static field that each entry point sets at start-up and that
 * isServer and isClient compare against.
 */
package mausoleum.main;

import java.util.Hashtable;

/**
 * Legt fest, ob der laufende Prozess ein Server oder ein Client ist.
 * 
 */
public abstract class ProcessDefinition extends Hashtable
{
	private static final long serialVersionUID = 4864653783453L;
	
	public static final int PROCESS_SERVER		= 1;
	public static final int PROCESS_CLIENT		= 4;
	/**
	 * Zero until setProcessType is called, so isServer() and isClient() both return false before
	 * then.
	 */
	private static int cvProcessType = 0;
	
	public static void setProcessType (int processType)
	{
		cvProcessType = processType;
	}
	
	public static int getProcessType()
	{
		return cvProcessType;
	}
	
	public static boolean isServer()
	{
		if(cvProcessType == PROCESS_SERVER)
			return true;
		
		return false;
	}

	public static boolean isClient()
	{
		if(cvProcessType == PROCESS_CLIENT)
			return true;
		
		return false;
	}
}
