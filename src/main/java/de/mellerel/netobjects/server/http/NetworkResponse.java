/*
 * Carries a response's id, status, result bytes and body data. In this package, HTTPRequestWorker
 * reads only the data, which Resource sets to the file bytes, or to null for a 404.
 */
package de.mellerel.netobjects.server.http;

import java.io.Serializable;

public class NetworkResponse implements Serializable {

	static final long	serialVersionUID	= 5807302573939798000L;

	/**
	 * Status codes run from 1 to 4; the no-argument constructor starts at STATUS_NEW.
	 */
	public static final int	STATUS_NEW		= 0x0001;
	public static final int	STATUS_FINISHED	= 0x0002;
	public static final int	STATUS_DENIED	= 0x0003;
	public static final int	STATUS_CRASHED	= 0x0004;

	private String					ivId				= null;
	private byte[]					ivResult			= null;
	private byte[]					ivData			= null;
	private int						ivStatus			= 0;

	public NetworkResponse() {
		ivStatus = STATUS_NEW;
	}

	public NetworkResponse(String id, int status) {
		ivId = id;
		ivStatus = status;
	}

	public String getId() {
		return ivId;
	}

	public void setId(String id) {
		this.ivId = id;
	}

	public void setResult(byte[] b) {
		this.ivResult = b;
	}

	public byte[] getResult() {
		return ivResult;
	}

	public void setStatus(int status) {
		this.ivStatus = status;
	}

	public int getStatus() {
		return ivStatus;
	}

	public byte[] getData() {
		return this.ivData;
	}

	public void setData(byte[] data) {
		this.ivData = data;
	}
}
