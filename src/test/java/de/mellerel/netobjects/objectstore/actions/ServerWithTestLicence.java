package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.java.MCLK;

import mausoleum.main.MausoleumServer;

/**
 * Test only: starts the server (MausoleumServer.main) with a licence the test grants itself.
 * Arguments: port, seats, server dir, then licence codes (e.g. RESERVED:other:1).
 */
public class ServerWithTestLicence {

	public static void main(String[] args) {
		MCLK.h = "127.0.0.1";
		// A port or seat count that is not a number throws NumberFormatException before the server
		// starts.
		MCLK.p = Integer.parseInt(args[0]);
		MCLK.n = Integer.parseInt(args[1]);
		// From index 3 on, the arguments are licence codes. Index 2 is passed on as the server
		// directory.
		for (int i = 3; i < args.length; i++) {
			MCLK.ec.add(args[i]);
		}
		MausoleumServer.main(new String[] { "serverdir=" + args[2] });
	}
}
