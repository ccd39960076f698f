/*
 * Parses an HTTP request from a socket stream into a request string and an attribute table.
 * generateRequest reads header lines up to the first blank one, then picks a handler by the
 * method. GET and HEAD take attributes from the request line's query; POST reads the body by
 * Content-Length as form pairs or multipart parts, with file parts stored as MultipartData. Each
 * instance gets an increasing millisecond-based id.
 */
package de.mellerel.netobjects.server.http;

import de.mellerel.netobjects.tools.StringHelper;
import de.mellerel.netobjects.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NetworkRequest implements Serializable {

	static final long			serialVersionUID	= -6409637115989776260L;

	private static long		cvLastLong			= 0;	;

	private String				ivId;
	/**
	 * Text between the first '/' and the last "HTTP/" of a GET or HEAD line; it stays null for
	 * POST.
	 */
	private String				ivRequestString	= null;
	/**
	 * Maps attribute names to String values or, for multipart file parts, to MultipartData.
	 */
	public Hashtable			ivCommandAttributes;

	/* Die Kommandos sind lowercase */
	public static NetworkRequest generateRequest(InputStream in, String socketID) {
		DataInputStream dis = new DataInputStream(in);

		Vector lines = new Vector();
		boolean cont = true;
		String line;

		while (cont) {
			try {
				line = readLine(dis, new byte[1024], socketID);

				// An empty or whitespace-only line ends the header block; since readLine returns
				// "" when the stream ends at a line start, that also stops the loop.
				if (line.trim().length() == 0) {
					cont = false;
				} else {
					lines.addElement(line);
				}
			} catch (Exception e) {
				Log.error("Could not extract Request ", e, NetworkRequest.class);
				return null;
			}
		}

		if (lines.isEmpty()) {
			Log.info("No request lines", NetworkRequest.class);
			return null;
		}

		String request = (String) lines.elementAt(0);

		if (request == null) {
			return null;
		}

		NetworkRequest erg = null;

		// The method match is case-insensitive and by prefix; any other method, such as PUT,
		// yields null.
		if (request.trim().toLowerCase().startsWith("get")) {
			erg = handleGET(request);

		} else if (request.trim().toLowerCase().startsWith("head")) {
			erg = handleGET(request);

		} else if (request.trim().toLowerCase().startsWith("post")) {
			erg = handlePost(dis, lines);

		}

		/* success: return erg; error return null */
		return erg;
	}

	/**
	 * Returns the bytes up to a CR LF, without the terminator. CR bytes are never stored. An LF
	 * ends the line only right after a CR or as the line's first byte; otherwise it is kept as
	 * data. On end of stream or a read failure, the partial text is returned instead of an
	 * exception.
	 */
	private static String readLine(DataInputStream dis, byte[] buffer, String socketID) throws Exception {
		byte value = ' ';

		StringBuilder msb = new StringBuilder();
		int pos = 0;

		boolean cont = true;
		boolean lastWasR = true;

		while (cont) {
			try {
				value = dis.readByte();
			} catch (Exception e) {
				msb.append(new String(buffer, 0, pos));
				Log.warn("Problem at readLine >" + msb.toString() + "< from " + socketID, (Throwable) null, NetworkRequest.class);
				return msb.toString();
			}

			if (value == (byte) 13) {
				lastWasR = true;
			} else if (value == (byte) 10) {
				if (lastWasR) {
					msb.append(new String(buffer, 0, pos));
					return msb.toString();
				}
				lastWasR = false;
				buffer[pos++] = value;
			} else {
				lastWasR = false;
				buffer[pos++] = value;
			}

			if (pos >= buffer.length) {
				msb.append(new String(buffer, 0, pos));
				pos = 0;
			}
		}

		/* will never reach this statement */
		return null;
	}

	/**
	 * Header lines after the request line are split at the first colon into lowercased, trimmed
	 * names and trimmed values, and a repeated name keeps its last value. Without a
	 * Content-Length, a non-multipart body is not read.
	 */
	private static NetworkRequest handlePost(DataInputStream dis, Vector lines) {
		NetworkRequest erg = new NetworkRequest();

		Hashtable ht = new Hashtable(10);

		/* Analyse Headers */
		if (lines.size() > 1) {
			for (int i = 1; i < lines.size(); i++) {
				String s = (String) lines.elementAt(i);

				int ind = s.indexOf(":");

				if (ind != -1) {
					String key = s.substring(0, ind).toLowerCase().trim();
					String val = s.substring(ind + 1, s.length()).trim();

					ht.put(key, val);
				}
			}
		}

		String contyp = (String) ht.get("content-type");
		String conlen = (String) ht.get("content-length");

		if (contyp != null && contyp.toLowerCase().startsWith("multipart")) {
			extractMultipart(dis, erg, conlen, contyp);
		} else {
			/* Standard-Content-Type */

			try {
				if (conlen != null) {
					int len = Integer.parseInt(conlen);

					byte[] b = readIt(len, dis);

					if (b != null) {
						String attrst = new String(b);

						extractAttrs(attrst, erg);
					}
				}
			} catch (Exception e) {
				System.out.println("Kacke " + e);
			}
		}

		return erg;
	}

	/**
	 * Reads the whole body, splits it at the boundary, and decodes each part that has a blank line
	 * after its headers. A part with several header lines becomes MultipartData under its quoted
	 * name; a part with one header line stores its trimmed text as a String. A missing length,
	 * body or boundary only prints a message.
	 */
	private static void extractMultipart(DataInputStream in, NetworkRequest erg, String conlen, String contyp) {
		if (conlen == null) {
			System.out.println("Content length not defined!");
			return;
		}

		int len = 0;

		try {
			len = Integer.parseInt(conlen);
		} catch (Exception e) {
			System.out.println("Error determinig content length >" + conlen + "< " + e);
			return;
		}

		byte[] b = readIt(len, in);

		if (b == null) {
			System.out.println("Could not read content!");
			return;
		}

		String kenn = "boundary=";

		int ind = contyp.indexOf(kenn);

		if (ind == -1) {
			System.out.println("Boundary not defined!");
			return;
		}

		// For example, "multipart/form-data; boundary=XyZ" gives the separator "--XyZ".
		String boundary = "--" + contyp.substring(ind + kenn.length(), contyp.length()).trim();

		Vector bytearrays = StringHelper.splitByteArray(b, boundary.getBytes());

		String twolfsS = "\r\n\r\n";
		byte[] twolfs = twolfsS.getBytes();

		for (int i = 0; i < bytearrays.size(); i++) {
			byte[] array = (byte[]) bytearrays.elementAt(i);
			String t = new String(array);

			int dnlind = t.indexOf(twolfsS, 1);

			if (dnlind != -1) {
				String oben = t.substring(0, dnlind).trim();
				String unten = t.substring(dnlind + 4, t.length());

				Vector obenlines = StringHelper.splitStringByAny(oben, "\n");

				/* file data */
				if (obenlines.size() > 1) {
					MultipartData filedata = new MultipartData();

					/* strip a trailing CR LF from the part data */
					int bind = indexOfBytes(array, twolfs, 1);
					byte[] data = new byte[array.length - bind - twolfs.length];
					System.arraycopy(array, bind + twolfs.length, data, 0, data.length);
					if ((data[data.length - 2] == 13) && (data[data.length - 1] == 10)) {
						byte[] ndata = new byte[data.length - 2];
						for (int bci = 0; bci < ndata.length; bci++) {
							ndata[bci] = data[bci];
						}
						data = ndata;
					}

					filedata.ivData = data;

					for (int j = 0; j < obenlines.size(); j++) {
						String line = (String) obenlines.elementAt(j);

						line = line.trim();

						if (line.length() == 0) {
							continue;
						}

						int dpind = line.indexOf(":");

						if (dpind != -1) {
							String vorn = line.substring(0, dpind).toLowerCase().trim();
							String hinten = line.substring(dpind + 1, line.length()).trim();

							if (vorn.equals("content-type")) {
								filedata.ivContentType = hinten;
							} else {
								// In a value like form-data; name="f"; filename="a.txt", the first
								// "name=" precedes "filename=", so "f" becomes the key.
								int nind = hinten.indexOf("name=");

								if (nind != -1) {
									String nstr = hinten.substring(nind + 5, hinten.length()).trim();

									int vapind = nstr.indexOf("\"");
									int hapind = nstr.indexOf("\"", vapind + 1);

									if (vapind != -1 && hapind != -1) {
										String key = nstr.substring(vapind + 1, hapind);
										erg.ivCommandAttributes.put(key, filedata);

									}

								}

								int fnind = hinten.indexOf("filename=");

								if (fnind != -1) {
									String nstr = hinten.substring(fnind + 9, hinten.length()).trim();
									int vapind = nstr.indexOf("\"");
									int hapind = nstr.indexOf("\"", vapind + 1);

									if (vapind != -1 && hapind != -1) {
										String key = nstr.substring(vapind + 1, hapind);
										filedata.ivFilename = key;
									}

								}
							}
						}

					}

				} else {
					/* normal attr */
					int dpind = oben.indexOf(":");

					if (dpind != -1) {
						String hinten = oben.substring(dpind + 1, oben.length()).trim();

						int nind = hinten.indexOf("name=");

						if (nind != -1) {
							String nstr = hinten.substring(nind + 5, hinten.length()).trim();

							int vapind = nstr.indexOf("\"");
							int hapind = nstr.indexOf("\"", vapind + 1);

							if (vapind != -1 && hapind != -1) {
								String key = nstr.substring(vapind + 1, hapind);
								String val = unten.trim();
								erg.ivCommandAttributes.put(key, val);
							}

						}

					}

				}

			}

		}

	}

	/**
	 * Searches for p in a starting at from and returns the first match index, or -1 when none
	 * fits.
	 */
	private static int indexOfBytes(byte[] a, byte[] p, int from) {
		for (int i = from; i <= a.length - p.length; i++) {
			int j = 0;
			while (j < p.length && a[i + j] == p[j]) {
				j++;
			}
			if (j == p.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Loops because one read may return fewer bytes than asked. Returns exactly len bytes, an
	 * empty array for 0, or null if the stream ends first or reading fails.
	 */
	private static byte[] readIt(int len, DataInputStream dis) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
			byte[] chunk = new byte[8192];

			int read = 0;

			while (read != len) {
				int count = dis.read(chunk, 0, Math.min(chunk.length, len - read));

				if (count < 0) {
					return null;
				}

				bos.write(chunk, 0, count);
				read += count;
			}

			return bos.toByteArray();
		} catch (Exception e) {
			System.out.println("Kacke beim lesen: " + e);
		}
		return null;
	}

	/**
	 * "GET /?a=1&b=2 HTTP/1.1" gives the request string "?a=1&b=2". Its first character is
	 * dropped, so "a=1&b=2" yields a→1 and b→2. A line without '/' or "HTTP/" yields null.
	 */
	private static NetworkRequest handleGET(String request) {

		NetworkRequest erg = new NetworkRequest();

		int start = request.indexOf('/');

		int finish = request.lastIndexOf("HTTP/");

		if (start == -1 || finish == -1) {
			return null;
		}

		String reqs = request.substring(start + 1, finish).trim();

		erg.ivRequestString = reqs;

		/* not empty */
		if (reqs.length() != 0) {
			String realcomm = reqs.substring(1, reqs.length());

			extractAttrs(realcomm, erg);
		}

		/* one could check for data - but we do not worry */
		return erg;
	}

	/**
	 * Only pieces that split into exactly two non-empty tokens are stored, so "a=" is skipped
	 * while "a==b" stores a→b. No percent-decoding is done, and a repeated key keeps its last
	 * value.
	 */
	private static void extractAttrs(String attrs, NetworkRequest erg) {
		StringTokenizer st = new StringTokenizer(attrs, "&");

		while (st.hasMoreTokens()) {
			String attr = st.nextToken().trim();

			if (attr.length() != 0) {
				StringTokenizer st2 = new StringTokenizer(attr, "=");

				if (st2.countTokens() == 2) {
					String key = st2.nextToken();
					String val = st2.nextToken();
					erg.ivCommandAttributes.put(key, val);
				}
			}
		}
	}

	/**
	 * Ids never repeat: two requests made at millisecond 1000 get "1000" and "1001".
	 */
	public NetworkRequest() {
		ivCommandAttributes = new Hashtable(10);

		long aktmillis = System.currentTimeMillis();

		if (aktmillis <= cvLastLong) {
			aktmillis = cvLastLong + 1;
		}

		cvLastLong = aktmillis;

		ivId = Long.toString(aktmillis);
	}

	public String getId() {
		return ivId;
	}

	public String getRequestString() {
		return ivRequestString;
	}

	public String getAttribute(String key) {
		return (String) ivCommandAttributes.get(key);
	}
}
