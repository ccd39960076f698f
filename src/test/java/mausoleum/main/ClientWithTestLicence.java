package mausoleum.main;

import de.mellerel.netobjects.java.MCLK;

/**
 * Test only: starts the client (MausoleumClient.main) against a server on this machine with the
 * licence values a test grants itself (see ServerWithTestLicence).
 * Arguments: port, then optionally user, group, password for the login.
 */
public class ClientWithTestLicence {

	public static void main(String[] args) {
		MCLK.h = "127.0.0.1";
		MCLK.p = Integer.parseInt(args[0]);
		// The first argument is consumed here; MausoleumClient.main gets only the rest, an empty
		// array when just the port is given.
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		MausoleumClient.main(rest);
	}
}
