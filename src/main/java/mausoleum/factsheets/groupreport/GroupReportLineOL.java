package mausoleum.factsheets.groupreport;

import de.mellerel.netobjects.tools.Base64Manager;

import java.util.HashSet;

import mausoleum.cage.Cage;
import mausoleum.mouse.Mouse;
import mausoleum.util.InstallationType;

/**
 * erzeuge nur ein paar Integers statt Objektlisten
 */
public class GroupReportLineOL implements GroupMetaLine {

	private int ivMale = 0;
	private int ivFemale = 0;
	private int ivUnset = 0;
	private int ivTotal = 0;

	/**
	 * die als Cages gecountet wurden
	 */
    public final HashSet ivCages = new HashSet();
    
    
	/**
	 * die als Matings 'gehalten' werden<br>
	 * Wenn es keine Matings gibt, dann ist ivMatings null
	 */
	public final HashSet ivMatings = InstallationType.useMatings() ? (new HashSet())
            : null; // mach nur wenn notwendig

	/**
	 * suche nach der letzten Ansammlung von Glissandos '#§#'
	 * @param prefix
	 * @param group
	 * @param encodeTitel
	 * @return die nun generierte h?nge Line
	 */
	public String getTransportString(String prefix, String group,
			boolean encodeTitel) {
		String vorn = "";
		// The tail after the last "#§#" is always dropped here, whether or not encodeTitel is set,
		// unlike GroupReportLine.
		final int ind = prefix.lastIndexOf("#§#");
		if (ind != -1) {
			vorn = prefix.substring(0, ind);
		} else {
			vorn = prefix;
		}

		// With encodeTitel the whole remaining prefix is encoded, not only part of it.
		if (encodeTitel) {
			vorn = Base64Manager.encodeBase64(vorn);
		}

		// Only plain counts are sent here, with no @link parts, so readers of this form must not
		// expect object links.
		StringBuilder msb = new StringBuilder(vorn);
		msb.append("|").append(ivMale);
		msb.append("|").append(ivFemale);
		msb.append("|").append(ivUnset);
		msb.append("|").append(ivTotal);
		msb.append("|").append(ivCages.size());
		if (ivMatings != null) {
			msb.append("|").append(ivMatings.size());
		}

		return msb.toString();
	}

	public void handleMouse(Mouse m) {
		switch (m.getSex()) {
		case 1: // male
			ivMale++;
			break;
		case 2: // female
			ivFemale++;
			break;
		default:
			ivUnset++;
			break;
		}
		ivTotal++;
	}

	public void handleCage(Cage cage, boolean considerMating) {
		ivCages.add(cage.get("IDO_ID"));
		if (ivMatings != null && considerMating) {
			if (cage.isMatingCage()) {
				ivMatings.add(cage.get("IDO_ID"));
			}
		} 
	}

	/**
	 * mache Platz
	 */
	public void dispose() {
		// The mouse counters are not reset here; only the cage and mating sets are emptied.
		ivCages.clear();
		if (ivMatings != null) {
			ivMatings.clear();
		}
	}

	public String toString() {
		StringBuilder msb = new StringBuilder();
		msb.append("GRL");
		msb.append("|").append(ivMale);
		msb.append("|").append(ivFemale);
		msb.append("|").append(ivUnset);
		msb.append("|").append(ivTotal);
		msb.append("|").append(ivCages.size());
		if (ivMatings != null) {
			msb.append("|").append(ivMatings.size());
		}
		return msb.toString();
	}

}// end of GroupReportLineOL
