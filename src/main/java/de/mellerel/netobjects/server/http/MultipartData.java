/*
 * Holds one uploaded multipart file part: its declared content type, client file name and raw
 * bytes.
 */
package de.mellerel.netobjects.server.http;

import java.io.Serializable;

public class MultipartData implements Serializable {

	static final long	serialVersionUID	= -6409637115989776260L;

	public String			ivContentType		= null;
	public String			ivFilename			= null;
	public byte[]			ivData				= null;

}
