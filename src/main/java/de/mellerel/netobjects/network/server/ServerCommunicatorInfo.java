/*
 * Turns a ServerCommunicator into a '|'-separated line and parses such a line back into final
 * fields. Both methods use the same column order: id, user, group, room, address, status, command
 * count and self flag.
 */
package de.mellerel.netobjects.network.server;

import de.mellerel.netobjects.tools.Base64Manager;

import mausoleum.helper.Zeile;

public class ServerCommunicatorInfo {
	public final long ivID;
	public final String ivUserName;
	public final String ivGroupName;
	public final String ivRoomName;
	public final String ivAddressName;
	public final String ivStatus;
	public final int ivNumCommands;
	public final boolean ivBinIch;
	
	
	public ServerCommunicatorInfo(String transportString) {
		Zeile z = new Zeile(transportString,'|');
		// col advances by one for each field, in the order getTransportString writes them.
		int col=0;
		ivID = z.getLong(col++,0l);
		ivUserName = z.getStringB64(col++,"");
		ivGroupName = z.getStringB64(col++,"");
		ivRoomName = z.getStringB64(col++,"");
		ivAddressName = z.getStringB64(col++,"");
		ivStatus = z.getString(col++,"");
		ivNumCommands = z.getInt(col++,0);
		ivBinIch = z.getBoolean(col++,"1","0",false);
	}
	/**
	 * User, group, room and address are Base64-encoded, status is plain. Example: status READY, 3
	 * commands, not self ends with "|READY|3|0|".
	 */
	public static String getTransportString(ServerCommunicator sc,boolean binIch) {
		StringBuffer msb = new StringBuffer();
		msb.append( sc.ivID).append("|");
		append(sc.getUserName(),true,msb);
		append(sc.getGroupName(),true,msb);
		append(sc.getRoomName(""),true,msb);
		append(sc.getNetAddress(),true,msb);
		append(sc.getStatusString(),false,msb);
		msb.append(sc.getNumCommands()).append("|");
		msb.append(binIch?"1":"0").append("|");
		return msb.toString();
	}
	private static void append(String s,boolean mitBase64,
			StringBuffer msb) {
		// A null or empty value still gets its separator, so the later columns keep their
		// positions.
		if (s != null && s.length() != 0) {
			if (mitBase64) msb.append(Base64Manager.encodeBase64(s));
			else msb.append(s);
		}
		msb.append("|");
	}
}
