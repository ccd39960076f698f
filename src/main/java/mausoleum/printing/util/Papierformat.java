/*
 * Holds a fixed table of named paper sizes in points and converts between names and sizes.
 * NAMES[i] pairs with MASSE[2*i] as width and MASSE[2*i+1] as height; both lookups scan that
 * pairing and return null when nothing matches.
 */
package mausoleum.printing.util;

import java.awt.print.Paper;

public class Papierformat {
	/**
	 * Points per millimetre (72 points per inch over 25.4 mm).
	 */
	public static final double MM_IN_POINT = 2.834645669291339;
	public static final String[] NAMES = {  "A4",
	                                        "A3",
	                                        "A5",
	                                        "Letter",
	                                        "Legal",
	                                        "Invoice",
	                                        "Executive" 
	};
	
	public static final double[] MASSE = {  595.2755906,  841.8897638,
		                                    841.8897638, 1190.5511810,
		                                    420.9448819,  595.2755906,
		                                    612.2834646,  790.8661417,
		                                    612.2834646, 1009.1338580, 
		                                    396.8503937,  612.2834646, 
		                                    521.5748031,  756.8503937
	};
	
	public Papierformat() {}

	public static String getPaperFormat(double width, double height) {
		// Compares with exact double equality, so the size must match a table pair exactly.
		for(int i=0; i<MASSE.length; i+=2)
			if(MASSE[i] == width && MASSE[i+1] == height) return NAMES[i/2];

		return null;
	}
	
	public static Paper getPaper(String papierName) {
		Paper papier;
		for(int i=0; i< NAMES.length; i++) {
			if(NAMES[i].equalsIgnoreCase(papierName)) {
				// The name match ignores case; only the size is set, and the imageable area keeps
				// Paper's default.
				papier = new Paper();
				double width = MASSE[i*2];
				double height = MASSE[i*2+1];
				papier.setSize(width,height);
				return papier;
			}
		}
		return null;
	}
}
