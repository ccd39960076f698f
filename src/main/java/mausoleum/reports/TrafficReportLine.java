package mausoleum.reports;

import de.mellerel.netobjects.objectstore.IDObject;

/**
 * One row of the mouse traffic report table (MTTrafficReport): a mouse's move on a day, with
 * source and target room and rack, mode and extra in the TRL_* properties. Not stored; built by
 * MTTrafficReport.getModel.
 */
public class TrafficReportLine extends IDObject
{
	private static final long serialVersionUID = 2404L;

	public String getName(String nullVal)
	{
		return getString("TRL_MOUSE", nullVal);
	}

	public String getName()
	{
		return getName(null);
	}

	public String getBrowseName()
	{
		// With no mouse set, the browse name is just the prefix.
		return new StringBuffer("Traffic ").append(getString("TRL_MOUSE", "")).toString();
	}
}
