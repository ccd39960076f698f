/*
 * Serves start-up data to remote clients over plain TCP: a list of files, the bytes of one file by
 * its number, the start class name, JVM memory options and a ping reply. init stores this
 * configuration in static fields once and creates the server. Its constructor opens the port and
 * starts an accept loop and a cleanup loop. Each accepted socket runs in its own ConnectInfo
 * thread, which registers itself in OLD_SOCKS, answers one three-letter command and records its
 * finish time. The cleanup loop later drops finished or stalled entries and closes any socket that
 * is still open.
 */
package de.mellerel.webstart;

import de.mellerel.netobjects.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.helper.DatumFormat;

/**
 * A ServerPart.
 */
public class ServerPart implements Runnable    {
    public static final String COM_PING    = "PNG";
    public static final String COM_GET_JARLIST = "GJL";
    public static final String COM_GET_JARFILE = "GJF";
    public static final String COM_GET_STARTCLASS = "GSC";
    public static final String COM_GET_MEMORY = "GMM";
    public static final String RES_PONG    = "pong";

    /**
     * Default sizes in megabytes for the memory options, kept unless init gets two positive sizes.
     */
    private static final int  MEM_START = 20;
    private static final int  MEM_MAX = 300;
    /**
     * Time base in milliseconds: finished connections are dropped after 20 s, unfinished ones
     * after 400 s, and the cleanup loop sleeps 40 s between passes.
     */
    private static final long DISPOSAL = 1000*20;
    /**
     * Registry of connections, guarded by synchronizing on itself in addCI, removeCI and addAllCi;
     * the two collector lists are scratch space used only by the cleanup thread.
     */
    private static final Vector OLD_SOCKS = new Vector();
    private static final Vector OLD_SOCKS_SAMMLER1 = new Vector();
    private static final Vector OLD_SOCKS_SAMMLER2 = new Vector();

    private static String      cvStartClass  = null;
    /**
     * File entries numbered from 1 in the order added, jars first and then resources continuing
     * the count, so two jars and one resource get 1, 2 and 3.
     */
    private static Vector cvJars      = new Vector(10);
    private static int cvStartMegaBytes = 0;
    private static int cvMaxMegaBytes = 0;
    private static String cvMemoryString = "-Xms"+MEM_START+"m -Xmx" + MEM_MAX + "m";
    /**
     * Lets init act only on its first call; later calls, even with another port, change nothing.
     */
    private static boolean cvInitialized = false;

    private ServerSocket  			ivServerSocket = null;

  /**
   * A null or blank start class, or an entry whose FileResource cannot be built, ends in
   * IllegalArgumentException. The memory string changes only when both sizes are positive, so 64
   * and 512 give -Xms64m -Xmx512m.
   */
  public static void
    init(final int port, final String[] jarFiles, final String[] resourceFiles, final String startClass, final int startMegas, final int maxMegas)    {
        if (!cvInitialized)    {
            cvInitialized = true;
            cvStartMegaBytes = startMegas;
            cvMaxMegaBytes = maxMegas;
            if (cvStartMegaBytes > 0 && cvMaxMegaBytes > 0)    {
                cvMemoryString = "-Xms"+cvStartMegaBytes+"m -Xmx" + cvMaxMegaBytes + "m";

            }
            if (startClass == null)    {
                throw new IllegalArgumentException("WebStartServerPart startClass not defined");
            }
            cvStartClass = startClass.trim();
            if (cvStartClass.length()==0)    {
                throw new IllegalArgumentException("WebStartServerPart startClass not defined");
            }
            if (jarFiles != null)    {
                for (int i = 0; i < jarFiles.length; i++)   {
                    try    {
                        cvJars.addElement(new FileResource(i+1,jarFiles[i],FileResource.TYPE_JAR));
                    }
                    catch (Exception e)    {
                        throw new IllegalArgumentException("Illegal JAR-Definition "+jarFiles[i]);
                    }
                }
            }
            if (resourceFiles != null)    {
                for (int i = 0; i < resourceFiles.length; i++)   {
                    try    {
                        cvJars.addElement(new FileResource(cvJars.size()+1,resourceFiles[i],FileResource.TYPE_RESOURCE));
                    }
                    catch (Exception e)    {
                        throw new IllegalArgumentException("Illegal Resource-Definition "+resourceFiles[i]);
                    }
                }
            }
            new ServerPart(port);
        }
    }

    /**
     * If the port cannot be opened, an IllegalArgumentException is thrown and neither thread
     * starts.
     */
    private
    ServerPart(int port)	{
        try	{
            Log.info(">>> Start ServerSocket for WebStart on Port "+port,
                     ServerPart.class);
            ivServerSocket = new ServerSocket(port);
            if (ivServerSocket==null)    {
                throw new IllegalArgumentException("Couldn't listen to WebStartServerPart port "+port);
            }
        }
        catch (Exception e)    {
            throw new IllegalArgumentException("Couldn't listen to WebStartServerPart port "+port);
        }
        new Thread(this).start();
        // Copies the registry under its lock and checks the copy outside it. An entry goes once it
        // has been finished for more than 20 s, or is still unfinished 400 s after it started,
        // which includes connections whose request failed. Exceptions are logged and the loop goes
        // on.
        new Thread(new Runnable()    {
                public void run()    {
                    while(true)    {
                        try    {
                            OLD_SOCKS_SAMMLER1.clear();
                            OLD_SOCKS_SAMMLER2.clear();
                            addAllCi(OLD_SOCKS_SAMMLER1);
                            final long now = System.currentTimeMillis();
                            final Iterator iter = OLD_SOCKS_SAMMLER1.iterator();
                            while (iter.hasNext())    {
                                final ConnectInfo ci = (ConnectInfo) iter.next();
                                if (ci.ivFinishMillis!=-1)    {
                                    if (now-ci.ivFinishMillis>DISPOSAL)    {
                                        OLD_SOCKS_SAMMLER2.add(ci);
                                    }
                                }
                                else    {
                                    if (now-ci.ivStartMillis>20*DISPOSAL)    {
                                        OLD_SOCKS_SAMMLER2.add(ci);
                                    }
                                }
                            }
                            if (!OLD_SOCKS_SAMMLER2.isEmpty())    {
                                final Iterator iter2 = OLD_SOCKS_SAMMLER2.iterator();
                                while (iter2.hasNext())    {
                                    final ConnectInfo ci = (ConnectInfo) iter2.next();
                                    removeCI(ci);
                                    if (ci.stillConnected())    {
                                        Log.debug("SP: Remove Connection "+ci,ServerPart.class);
                                        ci.disconnect();
                                    }
                                    ci.dispose();
                                }
                            }
                            OLD_SOCKS_SAMMLER1.clear();
                            OLD_SOCKS_SAMMLER2.clear();
                            Thread.sleep(2*DISPOSAL);
                        }
                        catch (Exception e)    {
                            Log.error("SP: Error while cleaning",e,ServerPart.class);
                        }
                    }
                }
            }).start();
    }

    private static
    void addAllCi(Vector target)    {
        synchronized (OLD_SOCKS)    {
            target.addAll(OLD_SOCKS);
        }
    }

    private static
    void addCI(ConnectInfo ci)    {
        synchronized (OLD_SOCKS)    {
            OLD_SOCKS.add(ci);
        }
    }

    private static
    void removeCI(ConnectInfo ci)    {
        synchronized (OLD_SOCKS)    {
            OLD_SOCKS.remove(ci);
        }
    }

    /**
     * Keeps accepting after any Exception, logging it; each client gets its own thread.
     */
    public
    void run()    {
        while (true)	{
            try {
                final Socket socket = ivServerSocket.accept();
                new Thread(new ConnectInfo(socket)).start();
            }
            catch (IOException e)    {
                Log.error("SP: General IO Error",e,this);
            }
            catch (Exception e)    {
                Log.error("SP: General Error",e,this);
            }
        }
    }

    /**
     * Reads exactly three bytes as the command and writes one framed answer; an unknown command
     * gets no answer. An early end of stream throws EOFException to the caller.
     */
    private static void
    handleRequest(final DataOutputStream os, final DataInputStream is) throws IOException    {
        String command;
        StringBuffer msb = new StringBuffer();
        msb.append((char)is.readByte());
        msb.append((char)is.readByte());
        msb.append((char)is.readByte());
        command = msb.toString();
        // Sends the info lines of all entries that have one, joined by line feeds, with the outer
        // whitespace trimmed.
        if (command.equals(COM_GET_JARLIST))    { //JAR Listing
            msb = new StringBuffer();
            final Iterator iter = cvJars.iterator();
            while (iter.hasNext()) {
                FileResource jd = (FileResource) iter.next();
                String infoLine = jd.getInfoLine();
                if (infoLine!=null)    {
                    msb.append(infoLine).append("\n");
                }
            }
            send(msb.toString().trim(),os);
        }
        else if (command.equals(COM_GET_JARFILE))    { //JAR File
            msb = new StringBuffer();
            boolean cont = true;
            while (cont)    {
                final char c = (char)is.readByte();
                if (c == '#') {
                    cont = false;
                    continue;
                }
                msb.append(c);
            }
            final int id = Integer.parseInt(msb.toString());
            final Iterator iter = cvJars.iterator();
            while (iter.hasNext()) {
                final FileResource jd = (FileResource) iter.next();
                if (jd.ivID==id)    {
                    send(jd.getFileData(),os);
                }
            }
        }
        else if (command.equals(COM_GET_STARTCLASS))    { //Startclass
            send(cvStartClass, os);
        }
        else if (command.equals(COM_GET_MEMORY))    { //Memory
            send(cvMemoryString, os);
        }
        else if (command.equals(COM_PING))    { //Ping
            send(RES_PONG, os);
        }
    }

   /**
    * Frames the reply as #@#, the length, # and the payload, so pong is sent as #@#4#pong;
    * writeBytes keeps only the low byte of each char, and the length counts chars.
    */
   private static void
   send( final String s, final DataOutputStream os) throws IOException    {
        os.writeBytes("#@#"+Integer.toString(s.length())+"#"+s);
    }

   private static void
   send( final byte[] arr, final DataOutputStream os) throws IOException    {
        os.writeBytes("#@#"+arr.length+"#");
        os.write(arr);
    }

    

   /**
    * Serves one client connection and keeps the start and finish times that the cleanup loop
    * checks.
    */
   public static class
   ConnectInfo implements Runnable    {

       public Socket   ivSocket;
       public String   ivAddress;
       public long     ivStartMillis;
       /**
        * Stays -1 until finish runs, which marks the connection as unfinished.
        */
       public long     ivFinishMillis = -1;

       public
       ConnectInfo(Socket socket)   {
           ivSocket = socket;
           ivStartMillis = System.currentTimeMillis();
           if (socket.getInetAddress() != null)   {
               ivAddress = socket.getInetAddress().toString();
           }
           else   {
               ivAddress = "unknown";
           }
       }

       public void
       dispose()   {
           ivSocket = null;
           ivAddress = null;
       }

       public void
       finish()   {
           ivFinishMillis = System.currentTimeMillis();
       }

       public boolean
       stillConnected()   {
           if (ivSocket == null || ivSocket.isClosed())    {
               return false;
           }
           return true;
       }

       public void
       disconnect()   {                      
           try    {
               if (ivSocket != null && !ivSocket.isClosed())   {
                   ivSocket.close();
                   ivSocket = null;
               }
           }
           catch (Exception e)    {
               Log.error("SP: Problem closing socket "+this,e,this);
           }
       }

       public String
       toString()   {
           StringBuilder msb = new StringBuilder();
           msb.append("Webstart Connection [").append(ivAddress).append("] Status: ");
           if (ivSocket!=null)    {
               msb.append((ivSocket.isConnected())?"connected":"not connected");
           }
           else    {
               msb.append("no socket");
           }
           msb.append(" Start:").append(DatumFormat.getTimeString(new GregorianCalendar(),ivStartMillis));
           if(ivFinishMillis!=-1)    {
               msb.append(" End:").append(DatumFormat.getTimeString(new GregorianCalendar(),ivFinishMillis));
           }
           return msb.toString();
       }

       /**
        * Waits 100 ms, registers itself, serves one request, then flushes and closes the output
        * and records the finish time. If the request fails, the error is logged, finish is
        * skipped, and the socket stays open until the cleanup loop reaches the 400 s limit. The
        * outer handlers catch only a failure to get the output stream, which happens before
        * registration, so they close the socket at once.
        */
       public void
       run()    {
           Log.debug("SP: New connection "+this,this);
           DataOutputStream out_stream = null;
           try	{
                out_stream = new DataOutputStream(ivSocket.getOutputStream());
                try	{
                    Thread.sleep(100);
                    addCI(this);
                    handleRequest(out_stream,new DataInputStream(ivSocket.getInputStream()));
                    out_stream.flush();
                    out_stream.close();
                    finish();
                }
                catch (EOFException e)    {
                    Log.log("SP: EOF :"+this,this);
                }
                catch (Exception e)    {
                    Log.error("SP: Error in handleRequest :"+this,e,this);
                }
            }
            catch (IOException e)    {
                Log.error("SP: IOException in main loop:"+this,e,this);
                disconnect();
            }
            catch (Exception e)    {
                Log.error("SP: Error in main loop:"+this,e,this);
                disconnect();
            }
            Log.debug("SP: Done with connection "+this,this);
       }            
   }
}
