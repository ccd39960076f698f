/*
 * Builds the pieces of a mouse export and of a mouse removal on the client side. collectObjectIDs
 * fills the caller's line, strain and locus ID sets from the mice. createExportContent then turns
 * those same sets and mice into one Base64 text, and createExportInformation turns their sizes
 * into a short label. getRemoveMiceCommand writes one removal command per mouse, using
 * getInformerIDs to list the users to notify.
 */
package mausoleum.helper;

import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.idobjectgroup.IDObjectGroup;
import mausoleum.idobjectgroup.IDObjectGroupManager;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.main.MausoleumClient;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.reports.TrafficReport;
import mausoleum.strain.Strain;

public class ExportHelper
{

	/**
	 * The three sets belong to the caller and are only added to, so they must be passed in again
	 * to createExportContent. Lines and strains come from each mouse; loci are found afterwards
	 * from the lines.
	 */
	public static void collectObjectIDs(Vector mice, HashSet locusIDs, HashSet lineIDs, HashSet strainIDs, String group)
	{
		Iterator iter = mice.iterator();
		while (iter.hasNext())
		{
			Mouse mouse = (Mouse) iter.next();

			mouse.addYourLinesAndStrains(lineIDs, strainIDs);
		}

		// Nun aus den sich ergebenden LinienIDs noch die Loci besorgen
		Hashtable neededAllelesByLocusID = new Hashtable();

		// Every line ID is resolved, including IDs already in the set before this call; IDs not
		// found in the store are skipped.
		Iterator iterator = lineIDs.iterator();
		while (iterator.hasNext())
		{
			Long lineID = (Long) iterator.next();
			Line line = (Line) ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), group, null, false);
			if (line != null)
			{
				line.collectYourData(neededAllelesByLocusID);
			}
		}

		// Only the keys of the table are used: each locus ID that some line reported, counted
		// once.
		Enumeration en = neededAllelesByLocusID.keys();
		while (en.hasMoreElements())
		{
			locusIDs.add(en.nextElement());
		}
	}

	/**
	 * @return null wenn die Anfrage beim Server kein Ergebnis liefert. Ansonsten den Base64-kodierten Exportinhalt.
	 */
	public static String createExportContent(Vector mice, HashSet locusIDs, HashSet lineIDs, HashSet strainIDs, String group, boolean isInInstitue)
	{
		StringBuilder attachmentBuffer = new StringBuilder();

		// Nothing is built when the server sends no reply, so the caller gets null rather than an
		// export without this header.
		Object attRes = RequestManager.createSendAndGetObjectIfFinished((byte) 73, null, group);
		if (attRes == null)
		{
			return null;
		}

		attachmentBuffer.append("<sfp ").append(attRes).append(" />\n");

		// Sections follow a fixed order: header, loci, lines, strains, then mice.
		Iterator iterator = locusIDs.iterator();
		while (iterator.hasNext())
		{
			Long locusID = (Long) iterator.next();
			Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive(14, locusID.longValue(), group, null, false);
			if (locus != null)
				attachmentBuffer.append(locus.getExportString());
		}

		iterator = lineIDs.iterator();
		while (iterator.hasNext())
		{
			Long lineID = (Long) iterator.next();
			Line line = (Line) ObjectStore.getObjectDeadOrAlive(7, lineID.longValue(), group, null, false);
			if (line != null)
				attachmentBuffer.append(line.getExportString());
		}

		iterator = strainIDs.iterator();
		while (iterator.hasNext())
		{
			Long strainID = (Long) iterator.next();
			// Strains are looked up with getClientObject, not with the dead-or-alive lookup used
			// for loci and lines.
			Strain strain = (Strain) ObjectStore.getClientObject(8, strainID.longValue(), group);
			if (strain != null)
				attachmentBuffer.append(strain.getExportString());
		}

		Iterator iter = mice.iterator();
		// Exportiert wird jeweils eine Kopie der Maus, damit das Original unveraendert bleibt
		while (iter.hasNext())
		{
			Mouse mouse = (Mouse) iter.next();
			Mouse tmouse = new Mouse();
			Iterator iterator3 = mouse.ivProperties.keySet().iterator();
			while (iterator3.hasNext())
			{
				String key = (String) iterator3.next();
				tmouse.set(key, mouse.get(key));
			}
			// A mouse without its own foreign key gets group and ID joined by a colon, e.g. group
			// "A" and ID 42 give "A:42".
			if (mouse.get("IDO_FKEY") == null)
				tmouse.set("IDO_FKEY", mouse.getGroup() + ":" + mouse.getID());
			tmouse.set("MOS_CAME", "MGI:" + mouse.getIdentifierString());
			// The copy is committed before its export string is read; commit(false) is called on
			// the copy only.
			tmouse.commit(false);
			attachmentBuffer.append(tmouse.getExportString(isInInstitue));
		}

		return Base64Manager.encodeBase64(attachmentBuffer.toString());

	}

	/**
	 * Parts are joined by "_/_" in the order mice, lines, loci, strains, and empty sets are left
	 * out. Example: 3 mice, 1 line, no loci and 2 strains give "3_mice_/_1_line_/_2_strains"; a
	 * count of 0 mice gives "0_mice".
	 */
	public static String createExportInformation(int mouseCount, HashSet locusIDs, HashSet lineIDs, HashSet strainIDs)
	{
		StringBuilder attachmentInfoBuffer = new StringBuilder();
		if (mouseCount == 1)
		{
			attachmentInfoBuffer.append("1_mouse");
		}
		else
		{
			attachmentInfoBuffer.append(mouseCount + "_mice");
		}

		if (!lineIDs.isEmpty())
		{
			if (lineIDs.size() == 1)
			{
				attachmentInfoBuffer.append("_/_1_line");
			}
			else
			{
				attachmentInfoBuffer.append("_/_" + lineIDs.size() + "_lines");
			}
		}
		if (!locusIDs.isEmpty())
		{
			if (locusIDs.size() == 1)
			{
				attachmentInfoBuffer.append("_/_1_locus");
			}
			else
			{
				attachmentInfoBuffer.append("_/_" + locusIDs.size() + "_loci");
			}
		}
		if (!strainIDs.isEmpty())
		{
			if (strainIDs.size() == 1)
			{
				attachmentInfoBuffer.append("_/_1_strain");
			}
			else
			{
				attachmentInfoBuffer.append("_/_" + strainIDs.size() + "_strains");
			}
		}
		return attachmentInfoBuffer.toString();
	}

	/**
	 * @return der Befehl zum Entfernen der Maeuse
	 */
	public static String getRemoveMiceCommand(Vector mice, long jmills, int leaveMode, String standardTaskKey, String targetAddress, String trafficDesc)
	{
		// Taken once, so every mouse in this call gets the same timestamp in its payload.
		long jetzt = System.currentTimeMillis();

		// Integer division, so for example a jmills of 172800000 gives an actionDate of 2.
		int actionDate = (int) (jmills / 86400000L);
		StringBuffer msb = new StringBuffer();

		// These calls may already write into msb before the loop, which is why each per-mouse
		// command checks for a non-empty buffer before adding a newline.
		TaskExtended.addExactPoolingTaskFinish(mice, -1, msb, actionDate);
		TrafficReport.appendTrafficInfoClientSide(mice, jmills, trafficDesc == null ? "TRD_REMOVE" : trafficDesc, msb);

		Iterator iter = mice.iterator();
		while (iter.hasNext())
		{
			Mouse mouse = (Mouse) iter.next();

			// Task der Maus vor dem Entfernen beenden
			if (standardTaskKey != null)
			{
				TaskExtended.addTaskFinishsToComBuff(mouse, mouse.getTaskKey(), "TASK_AC_KILL", 0, msb, actionDate);
			}

			if (msb.length() != 0)
				msb.append("\n");
			msb.append(CommandManagerExecutive.getServiceRoomTag(mouse, ""));
			// The fields are separated by single spaces: MR, mouse ID, leaveMode, jmills, informer
			// IDs, payload, target address.
			msb.append("MR").append(" ");
			msb.append(mouse.getID()).append(" ");
			msb.append(leaveMode).append(" ");
			msb.append(jmills).append(" ");

			String informerIDs = getInformerIDs(mouse);
			if (informerIDs == null)
			{
				// With no one to notify, both the informer and the payload fields are left empty,
				// so the line still has the same number of spaces.
				msb.append(" ");
			}
			else
			{
				msb.append(informerIDs).append(" ");

				// The payload is "mouseID|user|time|flag". Example: mouse 5, user 9, not a service
				// caretaker, time 1000, not a mating partner in a mating cage gives "5|9|1000|0";
				// a service caretaker would give "5|-9|1000|0".
				StringBuilder ssb = new StringBuilder();
				ssb.append(mouse.getID()).append("|");
				if (MausoleumClient.isServiceCaretaker())
				{
					ssb.append("-");
				}
				ssb.append(UserManager.getIDOFUser()).append("|");
				ssb.append(jetzt).append("|");

				Cage cage = mouse.getActCage();
				if (cage != null && cage.isMatingCage() && mouse.isPossMatingPartner())
				{
					ssb.append("1");
				}
				else
				{
					ssb.append("0");
				}

				msb.append(Base64Manager.encodeBase64(ssb.toString()));
			}
			msb.append(" ");
			// A null target address is written as an empty last field.
			msb.append(targetAddress == null ? "" : targetAddress);
		}
		return msb.toString();
	}

	/**
	 * @return gesamtinformans fuer die Maus (dh. alle owner und alle owner aller Gruppen)
	 */
	private static String getInformerIDs(Mouse mouse)
	{
		// A TreeSet keeps the IDs sorted and without duplicates when the direct owners and the
		// group members overlap.
		TreeSet owhs = new TreeSet();
		long owners[] = (long[]) mouse.get("MOS_OWNER");
		if (owners != null && owners.length != 0)
		{
			for (int i = 0; i < owners.length; i++)
			{
				owhs.add(new Long(owners[i]));
			}
		}

		String group = mouse.getGroup();

		long[] ownerGroups = (long[]) mouse.get("MOS_OWNERGROUPS");
		if (ownerGroups != null && ownerGroups.length != 0)
		{
			for (int i = 0; i < ownerGroups.length; i++)
			{
				// Owner groups that cannot be found are skipped.
				IDObjectGroup iog = (IDObjectGroup) IDObjectGroupManager.cvInstance.getObject(ownerGroups[i], group);
				if (iog != null)
				{
					owners = (long[]) iog.get("IOG_IDS");
					if (owners != null && owners.length != 0)
					{
						for (int ii = 0; ii < owners.length; ii++)
						{
							owhs.add(new Long(owners[ii]));
						}
					}
				}
			}
		}

		if (MausoleumClient.isRegularOrTGService())
		{
			// In regular or TG service mode the current user is removed from the list.
			owhs.remove(new Long(UserManager.getIDOFUser()));
		}

		// Null, not an empty string, means that no one is informed; getRemoveMiceCommand checks
		// for this.
		if (!owhs.isEmpty())
		{
			return IDObjectXMLHandler.getSessionString(owhs);
		}
		return null;
	}

}
