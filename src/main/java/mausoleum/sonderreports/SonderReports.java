/*
 * Decides from a bit mask which special reports are enabled and hands report work to the matching
 * class. The mask is set once when the class loads, from local config on a server or from a server
 * request on a client. The enrich methods add menu entries for enabled reports.
 * modeAndDatesSelected and handleRequest dispatch on the report code in element 0 of an int array.
 */
package mausoleum.sonderreports;

import de.mellerel.netobjects.java.MCLK;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.actions.OAGetConfigValue;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.HashSet;
import java.util.Vector;

import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.TaskExtended;
import mausoleum.mouse.tierschutz.TierschutzReport;

public abstract class SonderReports
{
	/**
	 * Report codes are single bits, so several can be set at once; for example, 5 enables CECAD
	 * and ALL_TASKS.
	 */
	private static final int SONDERREPORT_UNDEFINED = -1;
	private static final int SONDERREPORT_NIX = 0;
	private static final int SONDERREPORT_CECAD = 1;
	public static final int SONDERREPORT_TIERSCHUTZ = 2;
	public static final int SONDERREPORT_ALL_TASKS = 4;
	private static final int SONDERREPORT_CECAD2 = 8;

	/**
	 * Stays -1 if the process is neither server nor client; hasSonderReports then returns true,
	 * because only 0 counts as none.
	 */
	public static int cvSonderReports = -1;

	static
	{
		if (ProcessDefinition.isServer())
		{
			// A missing "SR:" value falls back to ALL_TASKS.
			cvSonderReports = MCLK.getDefinedIntVal("SR:", null, SONDERREPORT_ALL_TASKS);
		}
		else if (ProcessDefinition.isClient())
		{
			if (cvSonderReports == -1)
			{
				Integer sonderreportsServerVal = (Integer) RequestManager.createSendAndGetObjectIfFinished((byte) 71, "SONDERREPORTS", null, OAGetConfigValue.MARK_JUST_INTEGER);
				// A null reply from the server disables all special reports.
				cvSonderReports = sonderreportsServerVal != null ? sonderreportsServerVal.intValue() : SONDERREPORT_NIX;
			}
		}
	}

	public static String[] enrichHOSReportStrings(String[] orig, HashSet sonderChoices)
	{
		if (hasSonderReports())
		{
			Vector addons = new Vector();
			// The CECAD bit enables both CECAD reports, so two labels are appended to orig and
			// also recorded in sonderChoices.
			if ((cvSonderReports & SONDERREPORT_CECAD) != 0)
			{
				addons.add(Babel.get(SonderReportCecad.getBabel()));
				addons.add(Babel.get(SonderReportCecad2.getBabel()));
			}
			if (!addons.isEmpty())
			{
				sonderChoices.addAll(addons);
				orig = ArrayHelper.enlargeStringArray(orig, addons);
			}
		}
		return orig;
	}

	public static int[] enrichHOSReportModes(int[] orig)
	{
		if (hasSonderReports() && ((cvSonderReports & SONDERREPORT_CECAD) != 0))
		{
			// Two modes are appended under the same condition and in the same order as the two
			// labels, keeping both arrays aligned.
			orig = ArrayHelper.enlargeIntArray(orig, 1001, 1008);
		}
		return orig;
	}

	public static void modeAndDatesSelected(int[] modeAndDates)
	{
		if (modeAndDates[0] == SONDERREPORT_CECAD)
		{
			SonderReportCecad.modeAndDatesSelected(modeAndDates);
		}
		else if (modeAndDates[0] == SONDERREPORT_CECAD2)
		{
			SonderReportCecad2.modeAndDatesSelected(modeAndDates);
		}
	}

	public static boolean needsStartAndEnd(int sonderReportMode)
	{
		if (sonderReportMode == SONDERREPORT_CECAD)
		{
			return SonderReportCecad.needsStartAndEnd();
		}
		else if (sonderReportMode == SONDERREPORT_CECAD2)
		{
			return SonderReportCecad2.needsStartAndEnd();
		}
		return false;
	}

	public static boolean hasSonderReports()
	{
		return cvSonderReports != SONDERREPORT_NIX;
	}

	public static void makeStartUpReport()
	{
		if (ProcessDefinition. isServer() && (cvSonderReports & SONDERREPORT_CECAD) != 0)
		{
			SonderReportCecad.makeStartUpReport();
		}
	}

	public static void makeMidnightReport()
	{
		if (ProcessDefinition. isServer() && (cvSonderReports & SONDERREPORT_CECAD) != 0)
		{
			SonderReportCecad.makeMidnightReport();
		}
	}

	public static boolean handleRequest(ObjectRequest or)
	{
		// The request object must be an int array whose element 0 is a report code.
		int[] modeAndDates = (int []) or.ivObject;

		if (modeAndDates[0] == SONDERREPORT_CECAD)
		{
			return SonderReportCecad.handleRequest(or);
		}
		else if (modeAndDates[0] == SONDERREPORT_CECAD2)
		{
			return SonderReportCecad2.handleRequest(or);
		}
		else if (modeAndDates[0] == SONDERREPORT_TIERSCHUTZ)
		{
			return TierschutzReport.handleRequest(or, modeAndDates);
		}
		else if (modeAndDates[0] == SONDERREPORT_ALL_TASKS)
		{
			// Element 1 holds the mouse ID, widened to long; the collected deleted tasks replace
			// the request object as the reply.
			long mouseID =modeAndDates[1];
			or.ivObject = TaskExtended.collectDeletedTasks(mouseID, or.ivGroup);
			return true;
		}
		else
		{
			return false;
		}
	}
}
