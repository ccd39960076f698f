/*
 * Command-line tool that asks a running server to stop. It opens a socket to the host given as the
 * first argument on port MCLK.p, sends the string KILLER through NetSender, waits two seconds and
 * exits. Each step is logged with the lazily cached class object as source. Any Throwable along
 * the way is logged as an error before the process exits with status 0.
 */
package mausoleum.main;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.network.NetSender;
import de.mellerel.netobjects.util.Log;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ServerKiller  
{
	/**
	 * Class object for ServerKiller, looked up on first use and reused by later log calls.
	 */
	static Class cachedClass;
    
	public static void main (String args[])
	{
		// Without a host argument the usage text is printed and the process exits with status 1;
		// extra arguments are ignored.
		if (args.length < 1)
		{
			System.out.println ("Usage java mausoleum.main.ServerKiller [localhost/127.0.0.1]");
			System.exit (1);
		}

		// The process is marked as a client before logging starts, because it only connects to a
		// server.
		ProcessDefinition.setProcessType (ProcessDefinition.PROCESS_CLIENT);		
		
		Log.init();

		OutputStream oos = null;
		try
		{
            String openMessage = new StringBuffer ("Opening Socket to host: >").append (args[0]).append ("< on port: ").append (MCLK.p).toString();
            
            Class openClass = cachedClass;
            if (openClass == null)
            {
                try
                {
                    openClass = Class.forName ("mausoleum.main.ServerKiller");
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError (ex.getMessage());
                }
                
                cachedClass = openClass;
            }
            
            
            Log.log (openMessage, openClass);

			// Connection failures, such as an unknown host or a refused port, throw here and go to
			// the catch block, so nothing is sent.
			Socket socket = new Socket (args[0], MCLK.p);
            
            String establishedMessage = new StringBuffer ("Socket established ").append (socket).toString();
            
            Class establishedClass = cachedClass;
            if (establishedClass == null)
            {
                try
                {
                	establishedClass = Class.forName ("mausoleum.main.ServerKiller");
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError (ex.getMessage());
                }
                
                cachedClass = establishedClass;
            }
            
            
            Log.log (establishedMessage, establishedClass);


			// The socket's output stream is wrapped in a DataOutputStream and passed to
			// NetSender.sendString as a plain OutputStream.
			oos = new DataOutputStream (socket.getOutputStream());


            Class signalClass = cachedClass;
            if (signalClass == null)
            {
                try
                {
                	signalClass = Class.forName ("mausoleum.main.ServerKiller");
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError (ex.getMessage());
                }
                
                cachedClass = signalClass;
            }
            
            
            Log.log ("Sending Killer-Signal", signalClass);
			
            NetSender.sendString (oos, "KILLER");
			
            Class sentClass = cachedClass;
            if (sentClass == null)
            {
                try
                {
                    sentClass = Class.forName ("mausoleum.main.ServerKiller");
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError (ex.getMessage());
                }
                
                cachedClass = sentClass;
            }
            
            
            Log.log ("Killer-Signal sended", sentClass);

			
            // zwei Sekunden warten, bevor der Prozess beendet wird
			try
			{
				// The pause keeps the process and its socket alive for two seconds after sending,
				// until System.exit ends them; an interruption only shortens the wait.
				Thread.sleep (2000);
			}
			catch (Exception e1)
			{
			}
		}
        catch (Throwable ex)
		{
            Class errorClass = cachedClass;
            if (errorClass == null)
            {
                try
                {
                    errorClass = Class.forName ("mausoleum.main.ServerKiller");
                }
                catch (ClassNotFoundException cnfe)
                {
                    throw new NoClassDefFoundError (cnfe.getMessage());
                }
                
                cachedClass = errorClass;
            }
            
            
            Log.error ("Problem shutting down", ex, errorClass);
		}

		// Reached after a success and after a logged failure alike, so the exit status is 0 in
		// both cases.
		System.exit (0);
	}
}
