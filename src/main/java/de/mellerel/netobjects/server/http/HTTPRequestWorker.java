/*
 * Answers one HTTP connection. run opens the socket's output stream and has NetworkRequest parse
 * the incoming request. processRequest then asks Resource for the status and header text, which
 * Resource returns while leaving the body bytes in a NetworkResponse, and writes the text and then
 * the body in that order. When parsing yields null, nothing is written or closed here.
 */
package de.mellerel.netobjects.server.http;

import de.mellerel.netobjects.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class HTTPRequestWorker extends Thread {
	private Socket	ivSocket	= null;

	public HTTPRequestWorker(Socket s) {
		ivSocket = s;
	}

	public void run() {
		DataOutputStream out_stream = null;
		try {
			out_stream = new DataOutputStream(ivSocket.getOutputStream());
		} catch (IOException e) {
			Log.warn("Problem getting output stream ", e, this);
			ivSocket = null;
			return;
		}

		try {
			NetworkRequest request = NetworkRequest.generateRequest(ivSocket.getInputStream(), ivSocket.getInetAddress().toString());

			if (request != null) {
				processRequest(request, out_stream);
				/* flushs and closes output stream */
				out_stream.flush();
				out_stream.close();
				ivSocket = null;
			}
		} catch (Exception e) {
			Log.warn("Problem processing request 2 ", e, this);
		}
	}

	private void processRequest(NetworkRequest request, DataOutputStream out) throws Exception {
		NetworkResponse res = new NetworkResponse();

		// The returned string holds only the status line and headers; the body travels separately
		// through res.
		String result = Resource.handleResourceRequest(request.getRequestString(), res);

		out.write(result.getBytes());

		byte[] data = res.getData();

		if (data != null) {
			try {
				out.write(data);
			} catch (SocketException e) {
				// A dropped connection during the body write is logged as a warning without a
				// trace, while any other failure is logged as an error; failures while writing the
				// header text propagate to run.
				Log.warn("SocketException while writing response byte data ", (Throwable) null, this);
			} catch (Exception e) {
				Log.error("Could not write response byte data ", e, this);
			}
		}
	}
}
