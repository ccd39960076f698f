/*
 * Thread that copies a text stream line by line until the end of the stream or an IO error. Each
 * line gets the optional prefix, may be echoed to standard output, and is added with CRLF to an
 * optional buffer and an optional log file. The public ivLastUpdate is set to the current time for
 * each line.
 */
package de.mellerel.webstart;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TimedInputStreamReader extends Thread
{
	private BufferedReader	            ivInputStream	= null;
	private String						ivPrefix		= "";
	private boolean 					ivCont 			= true;
	private FileWriter 					ivFileWriter 	= null;
	private boolean 					ivShellOutput 	= true;
	private StringBuffer 				ivStringBuffer 	= null;
	public long 						ivLastUpdate 	= 0;
	
	public TimedInputStreamReader(InputStream is, String pre, String filename,
			boolean shelloutput, boolean bufferResult)
	{
		ivInputStream = new BufferedReader( new InputStreamReader(is) );
		ivPrefix = pre;
		ivShellOutput = shelloutput;
		if(bufferResult) ivStringBuffer = new StringBuffer();
		if(filename != null)
		{
			try
			{
				ivFileWriter = new FileWriter(filename);
			}
			catch(Exception e)
			{
				System.out.println("Could not open Log-File >" + filename + "<for writing " + e);
				ivFileWriter = null;
			}
		}
	}
	
	/**
	 * Valid only if the reader was built with bufferResult true; otherwise the buffer is null.
	 */
	public String getBufferedString()
	{
		return ivStringBuffer.toString();	
	}
	
	/**
	 * Stops only a reader that has not yet begun; once run is reading, it ends only at the end of
	 * the stream or on an IO error.
	 */
	public void commitSuicide()
	{
		ivCont = false;
	}
	
	public void run()
	{
		String s = null;

		while( ivCont )
		{
			try
			{
				while( (s = ivInputStream.readLine()) != null )
				{
					ivLastUpdate = System.currentTimeMillis();
					if(ivPrefix != null) s = ivPrefix + ": " + s;
					if(ivShellOutput) System.out.println( s );
					s = s + "\r\n";
					if(ivStringBuffer != null) ivStringBuffer.append(s);
					if(ivFileWriter != null)
					{
						try
						{
							ivFileWriter.write(s);
						}
						catch(Exception e) {}
					}
				}
			}
			catch( IOException e )
			{
				System.out.println("+++++++++io exeption " + e.toString());
			}
			ivCont = false;
		}
		
		if(ivFileWriter != null)
		{
			try
			{
				ivFileWriter.flush();
				ivFileWriter.close();
			}
			catch(Exception e) {}
		}
	}
}
