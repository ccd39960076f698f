/*
 * Opens one listening ServerSocket and serves it forever. start reads the port, binds, and
 * launches an accept thread that hands each connection to its own thread. There an
 * HTTPRequestWorker answers the request and the socket is then closed.
 */
package de.mellerel.netobjects.server.http;

import de.mellerel.netobjects.tools.FileManager;
import de.mellerel.netobjects.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class HTTPServerPortal {
	private static final int		DEFAULT_PORT	= 80;

	/**
	 * Shared listening socket. Non-null means start already succeeded, so later calls return at
	 * once; a failed bind leaves it null, so start may be called again.
	 */
	private static ServerSocket	cvSocket		= null;

	public static void start() {
		if (cvSocket != null) {
			return;
		}

		int port = DEFAULT_PORT;
		String overridePort = null;

		// The port file overrides 80 only if its trimmed text parses as an int: " 8080\n" gives
		// 8080, while "abc" or an empty file keeps 80.
		overridePort = FileManager.getStringFromFile("data/httpport.txt");
		if (overridePort != null) {
			overridePort = overridePort.trim();

			if (overridePort.length() != 0) {
				try {
					port = Integer.parseInt(overridePort);
				} catch (Exception e) {
					// keep default 80
				}
			}
		}
		Log.info("HTTP-Server: Starting HTTP-ServerSocket on Port: " + port, HTTPServerPortal.class);

		try {
			cvSocket = new ServerSocket(port);
		} catch (Exception e) {
			Log.error("HTTP-Server: Problem opening socket auf Port " + port, e, HTTPServerPortal.class);
			return;
		}

		if (cvSocket == null) {
			Log.error("HTTP-Server: Got no socket for Port " + port, null, HTTPServerPortal.class);
			return;
		}

		/* Start Socket-Accept-Thread */
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket actSocket = cvSocket.accept();
						Log.subdebug("New connection for HTTP", this);

						new Thread(new Runnable() {
							public void run() {
								try {
									HTTPRequestWorker sr = new HTTPRequestWorker(actSocket);
									// run is called directly, so the worker executes on this
									// per-connection thread rather than starting a thread of its
									// own.
									sr.run();
								} catch (Exception e) {
									Log.error("HTTP-Server: Problem answering request inner", e, HTTPServerPortal.class);
								}
								try {
									// Reached whether or not the worker succeeded, so every
									// accepted socket gets closed.
									actSocket.close();
								} catch (IOException e) {
									Log.error("HTTP-Server: Problem answering request outer ", e, HTTPServerPortal.class);
								}

								Log.subdebug("Connection for HTTP finished", this);
							}
						}).start();
					} catch (IOException e) {
						// A failed accept is only logged, and the loop goes on accepting.
						Log.error("HTTP-Server: Problem answering request outer ", e, HTTPServerPortal.class);
					}
				}
			}
		}).start();
	}
}
