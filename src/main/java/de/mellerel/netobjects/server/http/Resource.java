/*
 * Serves files from the HTML directory as HTTP/1.0 replies, caching each loaded file by name in a
 * static table. handleResourceRequest looks a name up, loads it on a miss, and reloads it when the
 * file on disk is newer. It returns the status and headers and places the body into the
 * NetworkResponse. Names containing ".jar" go through handleJAR, which also drops a query and adds
 * a version header.
 */
package de.mellerel.netobjects.server.http;

import de.mellerel.netobjects.tools.FileManager;

import java.io.File;
import java.util.Hashtable;

import mausoleum.util.InstallationType;

public class Resource {

	public static final String	DIRNAME			= "HTML";

	/**
	 * Cache from requested name to loaded Resource; entries are replaced on reload and never
	 * removed.
	 */
	private static Hashtable	cvResources		= new Hashtable();	;

	public String					ivName			= null;
	public String					ivFileName		= null;
	public byte[]					ivData			= null;
	public String					ivType			= null;
	public long						ivFileDate		= -1;

	public static String handleResourceRequest(String name, NetworkResponse response) {

		if (name.indexOf(".jar") != -1) {
			return handleJAR(name, response);
		}

		/* The "root" file - otherwise name eq "" */
		if (name.trim().length() == 0) {
			// An empty name means the root path, and the home page chosen depends on the
			// installation type.
			name = InstallationType.isFish() ? "homeF.html" : "home.html";
		}
		
		Resource res = (Resource) cvResources.get(name);

		if (res == null) {
			res = createResource(name);
		}

		if (res == null) {
			StringBuffer msb = new StringBuffer();

			msb.append("HTTP/1.0 404 Not found\r\n");
			msb.append("\r\n");

			// A 404 has no body, so the data is set to null and the worker writes only this
			// header.
			response.setData(null);
			return msb.toString();
		}

		res = checkResource(res);

		StringBuffer msb = new StringBuffer();

		msb.append("HTTP/1.0 200 OK\r\n");
		msb.append("Content-Type: " + res.ivType + "\r\n");
		msb.append("Content-Length: " + res.ivData.length + "\r\n");
		msb.append("\r\n");

		response.setData(res.ivData);

		return msb.toString();
	}

	private static String handleJAR(String name, NetworkResponse response) {
		int ind = name.indexOf("?");

		/* Endung abschneiden */
		if (ind != -1) {
			// For example, "app.jar?x=1" is looked up and cached as "app.jar".
			name = name.substring(0, ind);
		}

		Resource res = (Resource) cvResources.get(name);

		if (res == null) {
			res = createResource(name);
		}

		if (res == null) {
			StringBuffer msb = new StringBuffer();

			msb.append("HTTP/1.0 404 Not found\r\n");
			msb.append("\r\n");

			response.setData(null);
			return msb.toString();
		}

		res = checkResource(res);

		StringBuffer msb = new StringBuffer();

		msb.append("HTTP/1.0 200 OK\r\n");
		msb.append("Content-Type: " + res.ivType + "\r\n");
		msb.append("Content-Length: " + res.ivData.length + "\r\n");
		// The file's modification time in milliseconds serves as the version id.
		msb.append("x-java-jnlp-version-id: " + res.ivFileDate + "\r\n");
		msb.append("\r\n");

		response.setData(res.ivData);

		return msb.toString();
	}

	/**
	 * A cached entry whose file has vanished is still served; one whose file is newer than the
	 * cached date is read again and replaces the entry.
	 */
	private static Resource checkResource(Resource res) {
		File f = new File(res.ivFileName);

		if (!f.exists()) {
			return res;
		}

		if (f.lastModified() > res.ivFileDate) {
			return createResource(res.ivName);
		}

		return res;
	}

	private static Resource createResource(String name) {
		if("favicon.ico".equals(name) && InstallationType.isFish()) {
			name = "faviconF.ico";
		}

		/* never serve files outside the resource directory */
		if (name.indexOf("..") != -1) {
			return null;
		}
		
		String fileName = DIRNAME + "/" + name;

		File f = new File(fileName);
		byte[] data = FileManager.getBytesFromFile(fileName);

		if (data == null) {
			return null;
		}

		Resource res = new Resource();

		res.ivName = name;
		res.ivFileName = fileName;
		res.ivData = data;
		res.ivFileDate = f.lastModified();

		// The extension checks are case-sensitive, so "logo.JPG" is sent as text/plain.
		if (fileName.endsWith(".gif")) {
			res.ivType = "image/gif";
		} else if (fileName.endsWith(".jpeg") || fileName.endsWith(".jpg") || fileName.endsWith(".jpe")) {
			res.ivType = "image/jpeg";
		} else if (fileName.endsWith(".jar")) {
			res.ivType = "application/java-archive";
		} else if (fileName.endsWith(".jnlp")) {
			res.ivType = "application/x-java-jnlp-file";
		} else if (fileName.endsWith(".class")) {
			res.ivType = "application/java-class";
		} else if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
			res.ivType = "text/html";
		} else {
			res.ivType = "text/plain";
		}

		cvResources.put(name, res);

		return res;
	}
}
