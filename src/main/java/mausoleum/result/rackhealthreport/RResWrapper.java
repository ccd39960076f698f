/*
 * Pairs one cached health report with the ID and group of the rack it was shown for, and builds an
 * identifier from the group, the rack ID and the report's pseudo ID.
 */
package mausoleum.result.rackhealthreport;

import de.mellerel.netobjects.objectstore.IdentifiableObject;

import mausoleum.rack.Rack;

public class RResWrapper implements IdentifiableObject {
	public final Long 				ivRackID;
	public final String 			ivGroup;
	public final RResHealthReport	ivHealthReport;

	public RResWrapper(Rack rack, RResHealthReport rackHealthReport) {
		ivRackID		= rack.getLongID();
		ivGroup			= rack.getGroup();
		ivHealthReport	= rackHealthReport;
	}
	
	public String getIdentifierString() {
		return ivGroup + "|" + ivRackID + "|" + ivHealthReport.ivPseudoID;
	}
}
