package mausoleum.objectstore;

import de.mellerel.netobjects.datalayer.DataLayer;
import de.mellerel.netobjects.network.server.ServerPortal;
import de.mellerel.netobjects.objectstore.CommandManagerExecutive;
import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.IndexObject;
import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.user.User;
import de.mellerel.netobjects.util.ArrayHelper;
import de.mellerel.netobjects.util.Log;
import de.mellerel.netobjects.util.MyDate;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.line.Line;
import mausoleum.locus.Locus;
import mausoleum.locus.LocusAndAlleles;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.mouse.TaskExtended;
import mausoleum.mouse.tierschutz.StressRule;
import mausoleum.strain.Strain;
import mausoleum.visit.Visit;

/**Diese Klasse führt den Import von Objekten Server- bzw. Gruppenübergreifend aus.<br>
 * 
 * Es gibt verschiedene Import Fälle<br>
 * <ul><li> Der objektimport aus einem Excel.<br></li>
 * <li> 2 Der objektimport WITHIN the same group.<br></li>
 * <li> 3 der objektimport innerhalb eines Severs über die groupGrenze hinweg.<br>
 * 		Damit ist der Import von oder in die Servicegruppe gemeint.<br></li>
 * <li> 4 der objektimport über Server UND über die groupGrenze hinweg.<br></li></ul>
 */
public abstract class ObjectExtractor
{
	/**
	 * The text after this tag, up to the first "/>", is compared with this server's fingerprint.
	 */
	public static final String FINGERPRINT_TAG = "<sfp ";

	static Class ownClass;

	/**Diese Methode importiert Objekte aus einem XML<br>
	 * 
	 * @param xmlString The XML to be added.
	 * @param groupname the group the new object should belong to.
	 * @param objectbag bag for new Objects for further use
	 * @param senderGroupName name of the user who becomes the primary owner of the mice
	 * @param mice if not null these mice are used (for Mouse import)
	 * @param startDate a (perhaps) given start date
	 * @param startMode the extraction mode for perhaps given Mice
	 * @param newObjectsTarget target vector for newly created objects
	 * 
	 * @see #isSameServer(String)
	 */
	public static void extractObjects(String xmlString, String groupname, Hashtable objectbag, String senderGroupName, Vector mice, Date startDate, int startMode, Vector newObjectsTarget)
	{		
		// Only the server process extracts; on a client this call does nothing.
		if (!ProcessDefinition.isServer())
		{
			return;
		}
		
		//hier wird geprüft ob der dump vom gleichen Server stammt
		boolean isSameServer = isSameServer(xmlString);

		// A null mice vector is replaced, so the parsed mice always have somewhere to go.
		if (mice == null)
		{
			mice = new Vector();
		}

		//wir merken uns die objekte über die alten IDs
		Hashtable lociByOldID = new Hashtable();
		Hashtable linesByOldID = new Hashtable();
		Hashtable strainsByOldID = new Hashtable();

		fillObjectsFromExportString(groupname, xmlString, mice, lociByOldID, linesByOldID, strainsByOldID, isSameServer);
		
		// This class is looked up once and cached in ownClass as the logging source. If the lookup
		// fails, a NoClassDefFoundError is thrown.
		Class c = ownClass;
		if (c == null)
		{
			try
			{
			c = Class.forName("mausoleum.objectstore.ObjectExtractor");
			}
			catch(ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError( cnfe.getMessage());
			}
			ownClass = c;
		}
		
		Log.debug("After extraction", c);
		showInterestingObjects(lociByOldID, "LOCI", null);
		showInterestingObjects(linesByOldID, "LINES", null);

		// Strains and loci are matched first because findeIdentischeObjekte replaces each entry of
		// the map with the object that will actually be used. The later line and mouse steps rely
		// on those replaced entries.
		findeIdentischeObjekte(strainsByOldID, groupname, 8, objectbag, newObjectsTarget);
		findeIdentischeObjekte(lociByOldID, groupname, 14, objectbag, newObjectsTarget);
		c = ownClass;
		if (c == null)
		{
			try
			{
			c = Class.forName("mausoleum.objectstore.ObjectExtractor");
			}
			catch(ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError( cnfe.getMessage());
			}
			ownClass = c;
		}
				
		Log.debug("Step 2", c);
		showInterestingObjects(lociByOldID, "LOCI", null);
		showInterestingObjects(linesByOldID, "LINES", null);

		// This must run after the loci are matched. It rewrites every line's locus ids and stress
		// rules to the final loci in lociByOldID, and the line comparison in the next step depends
		// on those rewritten ids.
		adjustLineInformations(linesByOldID, lociByOldID);
		
		c = ownClass;
		if (c == null)
		{
			try
			{
			c = Class.forName("mausoleum.objectstore.ObjectExtractor");
			}
			catch(ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError( cnfe.getMessage());
			}
			ownClass = c;
		}
		Log.debug("Step 3", c);
		showInterestingObjects(lociByOldID, "LOCI", null);
		showInterestingObjects(linesByOldID, "LINES", null);

		// Lines are matched only after their locus ids point into the target group, so a line
		// counts as identical only when its loci resolve to the same target loci.
		findeIdentischeObjekte(linesByOldID, groupname, 7, objectbag, newObjectsTarget);
		
		c = ownClass;
		if (c == null)
		{
			try
			{
			c = Class.forName("mausoleum.objectstore.ObjectExtractor");
			}
			catch(ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError( cnfe.getMessage());
			}
			ownClass = c;
		}
		Log.debug("Step 4", c);
		showInterestingObjects(lociByOldID, "LOCI", null);
		showInterestingObjects(linesByOldID, "LINES", null);

		//jetzt können die Owner rekonstruiert werden
		long[] owners = null;
		// The primary owner is the user of the target group whose name equals senderGroupName,
		// ignoring case; if several match, the last one enumerated wins. Without a match, owners
		// stays null and the owners of every imported mouse are cleared.
		if (senderGroupName != null)
		{
			User primaryUser = null;
			Hashtable allUsers = DataLayer.cvDataLayer.getAllActualObjects(groupname, 6);
			Enumeration objs = allUsers.elements();
			while (objs.hasMoreElements())
			{
				User usi = (User) objs.nextElement();
				if (senderGroupName.equalsIgnoreCase(usi.getString(User.USR_NAME)))
				{
					primaryUser = usi;
				}
			}
			if (primaryUser != null)
			{
				Vector ownerVec = new Vector();
				ownerVec.addElement(primaryUser);
				
				objs = allUsers.elements();
				while (objs.hasMoreElements())
				{
					User usi = (User) objs.nextElement();
					// The primary owner comes first in the array, followed by every other user
					// with USR_MODE of at least 2, in the table's enumeration order.
					if (usi != primaryUser && usi.getInt(User.USR_MODE) >= 2)
					{
						ownerVec.addElement(usi);
					}
				}
				
				owners = new long[ownerVec.size()];
				for (int i=0; i<ownerVec.size(); i++)
				{
					User usi = (User) ownerVec.elementAt(i);
					owners[i] = usi.getID();
				}
			}
		}
		
		for (int i=0; i<mice.size(); i++)
		{
			Mouse mouse = (Mouse) mice.elementAt(i);
			
			if (owners != null)
			{
				mouse.set(Mouse.MOS_OWNER, owners);
			}
			else
			{
				mouse.set(Mouse.MOS_OWNER, null);
			}
			
			mouse.setInt(Mouse.MOS_STARTMODE, startMode);
			if (startDate != null)
			{
				mouse.set(IDObject.IDO_START_DATE, startDate);
			}
			
			
			showInterestingObjects(null, "Mouse before", mouse);

			// Line, genotype and strain references are remapped before the new id is assigned,
			// using the maps that the matching steps above filled.
			adjustLineAndGenotype(mouse, linesByOldID, lociByOldID);
			adjustStrains(mouse, strainsByOldID);
			
			showInterestingObjects(null, "Mouse after 1", mouse);

			// A mouse that gets no new id is only logged; it is not added to newObjectsTarget or
			// the bag, and it is not committed.
			if (!DataLayer.cvDataLayer.provideNewIDToIDObject(mouse))
			{
				String s = "ExtractHelper [4]: Problem bei provideNewIDToIDObject "+mouse;
				c = ownClass;
				if (c == null)
				{
					try
					{
					c = Class.forName("mausoleum.objectstore.ObjectExtractor");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError( cnfe.getMessage());
					}
					ownClass = c;
				}
				Log.warn(s, null, c);
			}
			else
			{
				showInterestingObjects(null, "Mouse after 2", mouse);
				newObjectsTarget.addElement(mouse);
				objectbag.put(mouse.getIdentifierString(), mouse);
				TaskExtended.polishMouseTasksDuringImport(mouse);
			}
		}

		// Only objects listed in newObjectsTarget are committed here; objects that were only
		// matched are left untouched.
		finalizeObjectBag(objectbag, groupname, newObjectsTarget);
	}

	/**
	 * Importiert die Objekte aus einem alten Excel-Export.
	 * @param objectHashtablesByObjectType
	 * @param groupname
	 * @param objectbag
	 * @param newObjectsTarget
	 */
	public static void extractObjectsFromLegacyExcel(HashMap objectHashtablesByObjectType, String groupname, Hashtable objectbag, Vector newObjectsTarget)
	{
		Hashtable lociByOldID = (Hashtable) objectHashtablesByObjectType.get(new Integer(14));
		if (lociByOldID == null)
		{
			lociByOldID = new Hashtable();
		}
		
		Hashtable linesByOldID = (Hashtable) objectHashtablesByObjectType.get(new Integer(7));
		if (linesByOldID == null)
		{
			linesByOldID = new Hashtable();
		}
		
		Hashtable strainsByOldID = (Hashtable) objectHashtablesByObjectType.get(new Integer(8));
		if (strainsByOldID == null)
		{
			strainsByOldID = new Hashtable();
		}

		Hashtable usersByOldID = (Hashtable) objectHashtablesByObjectType.get(new Integer(6));
		if (usersByOldID == null)
		{
			usersByOldID = new Hashtable();
		}
		
		Hashtable miceByOldID = (Hashtable) objectHashtablesByObjectType.get(new Integer(1));
		if (miceByOldID == null)
		{
			miceByOldID = new Hashtable();
		}
		
		Hashtable cagesByOldID = (Hashtable) objectHashtablesByObjectType.get(new Integer(2));
		if (cagesByOldID == null)
		{
			cagesByOldID = new Hashtable();
		}

		//strains
		findeIdentischeObjekte(strainsByOldID, groupname, 8, objectbag, newObjectsTarget);
		//loci
		findeIdentischeObjekte(lociByOldID, groupname, 14, objectbag, newObjectsTarget);
		//line loci auf die neuen loci abbilden
		adjustLineInformations(linesByOldID, lociByOldID);
		//lines
		findeIdentischeObjekte(linesByOldID, groupname, 7, objectbag, newObjectsTarget);
		//user
		findeIdentischeObjekte(usersByOldID, groupname, 6, objectbag, newObjectsTarget);

		// mäuse

		Iterator iter;
		// Mice need the user, line, locus and strain maps to be final, so they follow all
		// findeIdentischeObjekte calls. A mouse whose id cannot be assigned stays in miceByOldID,
		// so the parent, kid and visit passes below still see it.
		iter = miceByOldID.values().iterator();
		while (iter.hasNext())
		{
			Mouse mouse = (Mouse) iter.next();
			mouse.set(IDObject.IDO_GROUP, groupname);

			adjustOwners(mouse, usersByOldID);
			adjustLineAndGenotype(mouse, linesByOldID, lociByOldID);
			adjustStrains(mouse, strainsByOldID);

			if (!DataLayer.cvDataLayer.provideNewIDToIDObject(mouse))
			{
				String s = "ExtractHelper [4]: Problem bei provideNewIDToIDObject "+mouse;
				Class c = ownClass;
				if (c == null)
				{
					try
					{
					c = Class.forName("mausoleum.objectstore.ObjectExtractor");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError( cnfe.getMessage());
					}
					ownClass = c;
				}
				Log.warn(s, null, c);
			}
			else
			{
				newObjectsTarget.addElement(mouse);
				objectbag.put(mouse.getIdentifierString(), mouse);
			}
		}

		// käfige
		int pseudoIDstart = -1;
		// With a start of -1 the cages keep their pseudo id. Otherwise they are numbered one after
		// another in the table's iteration order: a start of 100 and three cages give 100, 101 and
		// 102.
		pseudoIDstart = CommandManagerCage.findNextPseudoIDRange(groupname, cagesByOldID.size());
		iter = cagesByOldID.values().iterator();
		while (iter.hasNext())
		{
			Cage cage = (Cage) iter.next();
			cage.set(IDObject.IDO_GROUP, groupname);
			if (pseudoIDstart != -1)
			{
				cage.setInt(Cage.CAG_PSEUDOID, pseudoIDstart);
				pseudoIDstart++;
			}
			if (!DataLayer.cvDataLayer.provideNewIDToIDObject(cage))
			{
				String s = "ExtractHelper [5]: Problem bei provideNewIDToIDObject "+cage;
				Class c = ownClass;
				if (c == null)
				{
					try
					{
					c = Class.forName("mausoleum.objectstore.ObjectExtractor");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError( cnfe.getMessage());
					}
					ownClass = c;
				}
				Log.warn(s, null, c);
			}
			else
			{
				newObjectsTarget.addElement(cage);
				objectbag.put(cage.getIdentifierString(), cage);
			}
		}

		// Parents are resolved only after every mouse has its new id, because the new id of the
		// parent is written into the child, and the new id of the child into the parent's kid
		// list.
		iter = miceByOldID.values().iterator();
		while (iter.hasNext())
		{
			Mouse mouse = (Mouse) iter.next();
			adjustParents(mouse, miceByOldID, Mouse.MOS_MOTHER);
			adjustParents(mouse, miceByOldID, Mouse.MOS_FATHER);
		}

		// Kid information is built in a separate pass so that all parent links set in the loop
		// above are already in place.
		iter = miceByOldID.values().iterator();
		while (iter.hasNext())
		{
			Mouse mouse = (Mouse) iter.next();
			adjustKids(mouse, miceByOldID);
		}

		// Visits run last because they need the new ids of both the mice and the cages.
		adjustVisits(miceByOldID, cagesByOldID);

		finalizeObjectBag(objectbag, groupname, newObjectsTarget);
	}


	public static void adjustKidInfos(Mouse mouse, Mouse[] kids)
	{
		// The three arrays are parallel to kids, entry by entry.
		int[] bdarr = new int[kids.length];
		int[] sxarr = new int[kids.length];
		long[] oparr = new long[kids.length];

		for (int i = 0; i<kids.length; i++)
		{
			Mouse kid = kids[i];
			if (kid != null)
			{
				Date birthDate = kid.getDate(Mouse.MOS_BIRTHDAY);
				// When there is no birthday, the start date is used instead. When there is no date
				// at all, the entry is Integer.MIN_VALUE.
				if (birthDate == null)
				{
					birthDate = kid.getDate(Mouse.IDO_START_DATE);
				}

				if (birthDate != null)
				{
					bdarr[i] = MyDate.getTage(birthDate.getTime());
				}
				else
				{
					bdarr[i] = Integer.MIN_VALUE;
				}

				sxarr[i] = kid.getSex();
				long opVal = -3L;
				long kfid = kid.getLong(Mouse.MOS_FATHER, -3L);
				long kmid = kid.getLong(Mouse.MOS_MOTHER, -3L);
				long amid = mouse.getID();

				// The other parent is the mother when this mouse is the kid's father, and the
				// father when it is the kid's mother. Otherwise it keeps the -3 default.
				if (amid == kfid)
				{
					opVal = kmid;
				}
				else if (amid == kmid)
				{
					opVal = kfid;
				}

				oparr[i] = opVal;
			}
			else
			{
				// A missing kid still takes a slot, with MIN_VALUE, sex 0 and -3, so that the
				// indexes stay aligned with kids.
				bdarr[i] = Integer.MIN_VALUE;
				sxarr[i] = 0;
				oparr[i] = -3L;
			}
		}
		mouse.set(Mouse.MOS_KID_BD, bdarr);
		mouse.set(Mouse.MOS_KID_SX, sxarr);
		mouse.set(Mouse.MOS_KID_OP, oparr);
	}

	/**
	 * Public method of the extractor
	 * @param gruppenObject
	 * @param objectBag
	 * @param newObjectsTarget
	 * @param cme
	 */
	public static IDObject manageImportTOServiceGroup(IDObject gruppenObject, Hashtable objectBag, Vector newObjectsTarget, CommandManagerExecutive cme)
	{
		IDObject serviceObject = null;
		// Nothing is done, and null is returned, for a null object, an object already shared with
		// other groups, or an object that already belongs to "service".
		if ((gruppenObject != null) && (!gruppenObject.isSharedWithOtherGroups()) && (!"service".equals(gruppenObject.getGroup())))
		{
			//nur import/anlegen von service
			try
			{
				if (gruppenObject instanceof Line)
				{
					serviceObject = manageImportTOServiceGroupLine((Line) gruppenObject, objectBag, newObjectsTarget, cme);
				}
				else
				{
					serviceObject = manageImportTOServiceGroupNONLine(gruppenObject, objectBag, newObjectsTarget, cme);
				}

				if (serviceObject == null)
				{
					return serviceObject;
				}
				boolean docsMovedToService = false;
				docsMovedToService = DocMoveManager.moveDocsFromGroupObjectToService(gruppenObject, (String) gruppenObject.get(IDObject.IDO_DOK), serviceObject);

				// When the documents cannot be moved, null is returned, although the service
				// object has already been found or created and connected by then.
				if (!docsMovedToService)
				{
					String s = "Problem while copying docs to Service from Object " + serviceObject;
					Class c = ownClass;
					if (c == null)
					{
						try
						{
						c = Class.forName("mausoleum.objectstore.ObjectExtractor");
						}
						catch(ClassNotFoundException cnfe)
						{
							throw new NoClassDefFoundError( cnfe.getMessage());
						}
						ownClass = c;
					}
					Log.error(s, null, c);
					return null;
				}
			}
			catch (Exception e2)
			{
				// On an exception the error is only logged, and whatever serviceObject was set
				// before the failure is returned.
				Class c = ownClass;
				if (c == null)
				{
					try
					{
					c = Class.forName("mausoleum.objectstore.ObjectExtractor");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError( cnfe.getMessage());
					}
					ownClass = c;
				}
				Log.error("Problem while importing to service group", e2, c);

			}
		}
		return serviceObject;
	}

	/**
	 * Public method of the extractor
	 * @param serviceGroupObject
	 * @param targetGroup
	 * @param objectBag
	 * @param newObjectsTarget
	 */
	public static IDObject manageExportFROMServiceGroup(IDObject serviceGroupObject, String targetGroup, Hashtable objectBag, Vector newObjectsTarget)
	{
		IDObject newObject = null;
		try
		{
			if (serviceGroupObject instanceof Line)
			{
				newObject = manageExportFROMServiceGroupLine((Line) serviceGroupObject, targetGroup, objectBag, newObjectsTarget);
			}
			else
			{
				newObject = manageExportFROMServiceGroupNONLine(serviceGroupObject, targetGroup, objectBag, newObjectsTarget);
			}
		}
		catch (Exception e2)
		{
			Class c = ownClass;
			if (c == null)
			{
				try
				{
				c = Class.forName("mausoleum.objectstore.ObjectExtractor");
				}
				catch(ClassNotFoundException cnfe)
				{
					throw new NoClassDefFoundError( cnfe.getMessage());
				}
				ownClass = c;
			}
			Log.error("Problem while exporting from service group", e2, c);

		}
		return newObject;
	}

	private static IDObject manageImportTOServiceGroupNONLine(IDObject groupObject, Hashtable objectBag, Vector newObjectsTarget, CommandManagerExecutive cme)
	{
		IDObject serviceObject = null;
		Vector allObjectsInServiceGroup = ObjectStore.getActualObjects(groupObject.getTyp(), "service");
		if (allObjectsInServiceGroup != null)
		{
			Iterator iterator = allObjectsInServiceGroup.iterator();
			while (iterator.hasNext() && (serviceObject == null))
			{
				IDObject tempServiceIDObject = (IDObject) iterator.next();
				if (groupObject.isObjectIdenticalForGroupTransfer(tempServiceIDObject))
				{//now check if there is already connected the groupObject
					IDObject alreadyConnectedGroupObject = null;
					alreadyConnectedGroupObject = tempServiceIDObject.getSubObjectForGroup(groupObject.getGroup(), objectBag);
					// A service object may be connected to only one object per group. If another
					// object of the same group is already linked, the import is refused through
					// cme.ivBugString.
					if ((alreadyConnectedGroupObject != null) && (groupObject.getID() != alreadyConnectedGroupObject.getID()))
					{//a group object exists in the some group that is already connected and is not the same as the one in the new group
						//an import is not allowed
						cme.ivBugString = "There is already an identical " + (groupObject.isVisible() ? "" : "- inactivated - ") + "service object (" + groupObject.getName()
								+ ") connected to the group. A sceond import is not possible!";
						return null;
					}
					else
					{
						serviceObject = tempServiceIDObject;
						//now set some values in the serviceobject that are not contained in the grp. object till now
						groupObject.mergeNecessAtrrsToServiceObject(serviceObject, objectBag);
						break;
					}
				}
			}
		}
		if (serviceObject == null)
		{//there is no identical
			serviceObject = groupObject.createServiceCopyOfGroupObject(objectBag, newObjectsTarget);
		}
		else
		{ // es gibt ein identisches, aber nicht direkt verknueftes, merge gesyncte attribute
			// The identical service object is reused, and the attributes it syncs overwrite those
			// of the group object.
			mergeAttrsFromServiceToGroupObject(serviceObject, groupObject);
		}

		// The group object becomes the sub object of the service object for its own group, and
		// both are recorded in the bag.
		serviceObject.finalizeSubObject(groupObject, groupObject.getGroup());
		objectBag.put(groupObject.getIdentifierString(), groupObject);
		objectBag.put(serviceObject.getIdentifierString(), serviceObject);
		return serviceObject;
	}

	private static IDObject manageImportTOServiceGroupLine(Line groupLine, Hashtable objectBag, Vector newObjectsTarget, CommandManagerExecutive cme)
	{
		//1. load target loci, possibly import them into the targetGroup
		Hashtable groupLociByGroupID = getSourceLoci(groupLine, objectBag);
		Hashtable serviceLociByGroupID = new Hashtable(groupLociByGroupID.size() * 2);//key is the original source id
		Iterator iterator = groupLociByGroupID.keySet().iterator();
		while (iterator.hasNext())
		{
			Long groupLocusID = (Long) iterator.next();
			Locus groupLocus = (Locus) groupLociByGroupID.get(groupLocusID);
			Locus serviceLocus = null;
			// A shared locus already has a service counterpart. Only loci not yet shared are
			// imported into the service group.
			if (groupLocus.isSharedWithOtherGroups())
			{
				serviceLocus = (Locus) groupLocus.getServiceGroupObject(objectBag);
			}
			else
			{
				serviceLocus = (Locus) manageImportTOServiceGroupNONLine(groupLocus, objectBag, newObjectsTarget, cme);
			}
			// A single locus that cannot be transferred cancels the whole line. Its message is
			// appended to any text already in cme.ivBugString.
			if (serviceLocus == null)
			{
				String s = cme.ivBugString == null ? "" : cme.ivBugString + "\r\n";
				s += "Locus " + groupLocus.getName() + " could not be transferred. Therefore the line transfer was cancelled!";
				cme.ivBugString = s;
				return null;
			}
			serviceLociByGroupID.put(groupLocusID, serviceLocus);
		}
		// The needed alleles are rekeyed to service locus ids so that doYouMatch compares them
		// against lines in the service group.
		Hashtable neededAllelesByTargetLocusID = getNeededAllelesByTargetLocusID(groupLine, serviceLociByGroupID);// this is needed for further comparison

		//2. look into the service group if there is an identical line -> if so no new line is needed, no loci/allele changes have to be made since all black magic
		//is enfolded within this check
		Line alreadyPresentTargetLine = getAlreadyPresentMatchingTargetLine(groupLine, "service", neededAllelesByTargetLocusID);
		Line alreadyConnectedGroupObject = alreadyPresentTargetLine == null ? null : (Line) alreadyPresentTargetLine.getSubObjectForGroup(groupLine.getGroup(), objectBag);
		if ((alreadyConnectedGroupObject != null) && (groupLine.getID() != alreadyConnectedGroupObject.getID()))
		{//a group object exists in the some group that is already connected and is not the same as the one in the new group
			//an import is not allowed
			cme.ivBugString = "There is already an identical " + (alreadyPresentTargetLine.isVisible() ? "" : "- inactivated - ") + "service object (" + alreadyPresentTargetLine.getName()
					+ ") connected to the group. A sceond import is not possible!";
			return null;
		}
		//prepare the target line
		Line serviceLine = getTargetLineWhileConnectingToOrFromServiceGroup(groupLine, alreadyPresentTargetLine, "service", serviceLociByGroupID, objectBag, newObjectsTarget);
		//cleanup (e.g. helping data structures)
		groupLociByGroupID.clear();
		groupLociByGroupID = null;
		serviceLociByGroupID.clear();
		serviceLociByGroupID = null;
		neededAllelesByTargetLocusID.clear();
		neededAllelesByTargetLocusID = null;

		return serviceLine;
	}

	/**
	 * Maps the alleles needed by the source line onto the ids of the target loci.
	 * @param sourceLine
	 * @param targetLociBySourceID
	 * @return the needed alleles keyed by target locus id
	 */
	private static Hashtable getNeededAllelesByTargetLocusID(Line sourceLine, Hashtable targetLociBySourceID)
	{
		Hashtable neededAllelesBySourceLocusID = new Hashtable();
		sourceLine.collectYourData(neededAllelesBySourceLocusID);
		Hashtable neededAllelesByTargetLocusID = new Hashtable(neededAllelesBySourceLocusID.size());

		Iterator iterator = neededAllelesBySourceLocusID.keySet().iterator();
		while (iterator.hasNext())
		{
			Long sourceID = (Long) iterator.next();
			Locus targetLocus = (Locus) targetLociBySourceID.get(sourceID);
			// Alleles of a source locus that has no target locus are left out of the result.
			if (targetLocus != null)
			{// should not be null!
				neededAllelesByTargetLocusID.put(targetLocus.getLongID(), neededAllelesBySourceLocusID.get(sourceID));
			}
		}
		neededAllelesBySourceLocusID.clear();
		neededAllelesBySourceLocusID = null;
		return neededAllelesByTargetLocusID;
	}

	/**
	 * Looks for a line in the target group with the same name that matches the needed alleles.
	 * @param sourceLine
	 * @param targetGroup
	 * @param neededAllelesByTargetLocusID
	 * @return the matching line or null
	 */
	private static Line getAlreadyPresentMatchingTargetLine(Line sourceLine, String targetGroup, Hashtable neededAllelesByTargetLocusID)
	{
		// Names must match exactly, including case. A line without a name counts as "", so two
		// unnamed lines can match. The first line that also matches the alleles wins.
		String sourceLineName = sourceLine.getString(Line.LIN_NAME, "");
		Line targetLine = null;
		Vector allObjectsInTargetGroup = ObjectStore.getActualObjects(7, targetGroup);
		if (allObjectsInTargetGroup != null)
		{
			Iterator iterator = allObjectsInTargetGroup.iterator();
			while (iterator.hasNext() && (targetLine == null))
			{
				Line lineInTargetGroup = (Line) iterator.next();
				if (sourceLineName.equals(lineInTargetGroup.getString(Line.LIN_NAME, "")) && (lineInTargetGroup.doYouMatch(neededAllelesByTargetLocusID)))
				{
					targetLine = lineInTargetGroup;
				}
			}
		}
		return targetLine;
	}

	/**
	 * Handles the case where a target line is available.
	 * Adjust loci id in target line. Sync target line with source gor further deviation.<br>
	 * or clone the source.<br>
	 * @param sourceLine
	 * @param alreadyPresentTargetLine
	 * @param targetGroup
	 * @param targetLociBySourceID
	 * @param objectBag
	 * @param newObjectsTarget
	 */
	private static Line getTargetLineWhileConnectingToOrFromServiceGroup(Line sourceLine, Line alreadyPresentTargetLine, String targetGroup, Hashtable targetLociBySourceID, Hashtable objectBag,
			Vector newObjectsTarget)
	{
		Line targetLine = alreadyPresentTargetLine;
		// A freshly created copy still carries the source locus ids, so they are rewritten to the
		// target loci. A line that is already present keeps its own loci and only receives the
		// synced attributes.
		if (targetLine == null)
		{
			//no identical present
			if ("service".equals(targetGroup))
			{
				targetLine = (Line) sourceLine.createServiceCopyOfGroupObject(objectBag, newObjectsTarget);
			}
			else
			{
				targetLine = (Line) sourceLine.createSharedCopyOfServiceObject(targetGroup, objectBag, newObjectsTarget);
			}
			//targetLine knows nothing about the target loci
			adjustLineInformations(targetLine, targetLociBySourceID);
		}
		else
		{
			// merge necessary attributes for syncing
			mergeAttrsFromServiceToGroupObject(sourceLine, targetLine);
		}
		// Connect

		if ("service".equals(targetGroup))
		{
			// The service line is always the one that takes the other line as its sub object,
			// whichever direction the transfer runs.
			targetLine.finalizeSubObject(sourceLine, sourceLine.getGroup());
		}
		else
		{
			sourceLine.finalizeSubObject(targetLine, targetLine.getGroup());
		}
		objectBag.put(sourceLine.getIdentifierString(), sourceLine);
		objectBag.put(targetLine.getIdentifierString(), targetLine);
		return targetLine;
	}

	/**
	 * Collects the loci referenced by the line, keyed by their id.
	 * @param sourceLine
	 * @param objectBag
	 * @return the loci keyed by id
	 */
	private static Hashtable getSourceLoci(Line sourceLine, Hashtable objectBag)
	{
		Hashtable lociByOldID = new Hashtable(10);
		LocusAndAlleles[] lalarr = (LocusAndAlleles[]) sourceLine.get(Line.LIN_LOCIALLELES);
		if (lalarr != null)
		{
			for (int i = 0; i < lalarr.length; i++)
			{
				Locus locus = (Locus) ObjectStore.getObjectDeadOrAlive(14, lalarr[i].ivLocusID, sourceLine.getGroup(), objectBag, false);
				if (locus != null)
				{//should be never null
					lociByOldID.put(locus.getLongID(), locus);
				}
			}
		}
		return lociByOldID;
	}

	/**
	 * Copies the merge attributes of the service object to the group object
	 * @param ido1
	 * @param ido2
	 */
	private static void mergeAttrsFromServiceToGroupObject(IDObject ido1, IDObject ido2)
	{
		// The two objects can be passed in either order. Something is copied only when they belong
		// to different, non-null groups and exactly one of them is in "service".
		if ((ido1 == null) || (ido2 == null))
		{
			return;
		}
		IDObject serviceObject = null;
		IDObject groupObject = null;

		String group1 = ido1.getGroup();
		String group2 = ido2.getGroup();
		if ((group1 == null) || (group2 == null) || (group1.equals(group2)))
		{//same group or group null
			return;
		}
		if (group1.equals("service"))
		{
			serviceObject = ido1;
			groupObject = ido2;
		}
		else if (group2.equals("service"))
		{
			serviceObject = ido2;
			groupObject = ido1;
		}

		if ((serviceObject == null) || (groupObject == null))
		{
			return;
		}

		String[] attrs = serviceObject.getMergeAttributesFromServiceToExistingGroupObject();
		if (attrs == null)
		{
			return;
		}
		for (int i = 0; i < attrs.length; i++)
		{
			// The values of the service object overwrite those of the group object, even when they
			// are null.
			groupObject.set(attrs[i], serviceObject.get(attrs[i]));
		}
	}

	/**
	 * @param serviceLine
	 * @param targetGroup
	 * @param objectBag
	 * @param newObjectsTarget
	 */
	private static IDObject manageExportFROMServiceGroupLine(Line serviceLine, String targetGroup, Hashtable objectBag, Vector newObjectsTarget)
	{
		//1. load service loci, possibly import them into the targetGroup
		Hashtable serviceLociByServiceID = getSourceLoci(serviceLine, objectBag);
		Hashtable groupLociByServiceID = new Hashtable(serviceLociByServiceID.size() * 2);//key is the original service id
		Iterator iterator = serviceLociByServiceID.keySet().iterator();
		while (iterator.hasNext())
		{
			Long locusServideID = (Long) iterator.next();//key is the original source id
			Locus serviceLocus = (Locus) serviceLociByServiceID.get(locusServideID);
			// Every service locus is exported into the target group. Unlike the import, a locus
			// cannot cancel the line here.
			groupLociByServiceID.put(locusServideID, manageExportFROMServiceGroupNONLine(serviceLocus, targetGroup, objectBag, newObjectsTarget));
		}

		Hashtable neededAllelesByTargetLocusID = getNeededAllelesByTargetLocusID(serviceLine, groupLociByServiceID);// this is needed for further comparison

		//2. look into the group group if there is an identical line -> if so no new line is needed, no loci/allele changes have to be made since all black magic
		//is enfolded within this check
		Line alreadyPresentTargetLine = getAlreadyPresentMatchingTargetLine(serviceLine, targetGroup, neededAllelesByTargetLocusID);
		//prepare the target line
		Line groupLine = getTargetLineWhileConnectingToOrFromServiceGroup(serviceLine, alreadyPresentTargetLine, targetGroup, groupLociByServiceID, objectBag, newObjectsTarget);
		//cleanup (e.g. helping data structures)
		serviceLociByServiceID.clear();
		serviceLociByServiceID = null;
		groupLociByServiceID.clear();
		groupLociByServiceID = null;
		neededAllelesByTargetLocusID.clear();
		neededAllelesByTargetLocusID = null;

		return groupLine;
	}

	/**
	 * @param serviceObject
	 * @param targetGroup
	 * @param objectBag
	 * @param newObjectsTarget
	 */
	private static IDObject manageExportFROMServiceGroupNONLine(IDObject serviceObject, String targetGroup, Hashtable objectBag, Vector newObjectsTarget)
	{
		IDObject groupObject = null;
		Vector allObjectsInTargetGroup = ObjectStore.getActualObjects(serviceObject.getTyp(), targetGroup);
		if (allObjectsInTargetGroup != null)
		{
			// FIRST: diretly linked group objects, return if found otherwise get the identical onject if exists
			Long serviceObjectID = serviceObject.getLongID();
			Iterator iterator = allObjectsInTargetGroup.iterator();
			while (iterator.hasNext() && (groupObject == null))
			{
				IDObject ido = (IDObject) iterator.next();
				// An object already linked through IDO_SERVID is returned as it is, without
				// merging attributes and without being put into the bag.
				if (serviceObjectID.equals(ido.get(IDObject.IDO_SERVID)))
				{
					// allready present
					return ido;
				}
			}

			// SECOND: ein identisches, noch nicht geteiltes Gruppenobjekt suchen
			iterator = allObjectsInTargetGroup.iterator();
			// Shared objects are skipped. The loop stops at the first identical one, which
			// receives the documents and is then connected.
			while (iterator.hasNext() && (groupObject == null))
			{
				IDObject ido = (IDObject) iterator.next();
				if (ido.isSharedWithOtherGroups())
				{
					continue;
				}
				if (serviceObject.isObjectIdenticalForGroupTransfer(ido))
				{
					groupObject = ido;
					DocMoveManager.moveDocsFromGroupObjectToService(groupObject, groupObject.getString(IDObject.IDO_DOK, null), serviceObject);
					//now set some values in the service object that are not contained in the grp. object till now
					groupObject.mergeNecessAtrrsToServiceObject(serviceObject, objectBag);
				}
			}
		}

		if (groupObject != null)
		{
			serviceObject.finalizeSubObject(groupObject, targetGroup);
			// es gibt ein identisches, aber nicht direkt verknueftes, merge gesyncte attribute
			mergeAttrsFromServiceToGroupObject(serviceObject, groupObject);
		}
		else
		{
			// When no object matches, a shared copy is created and takes over the document
			// reference of the service object.
			groupObject = serviceObject.createSharedCopyOfServiceObject(targetGroup, objectBag, newObjectsTarget);
			groupObject.set(IDObject.IDO_DOK, serviceObject.get(IDObject.IDO_DOK));
		}
		objectBag.put(groupObject.getIdentifierString(), groupObject);
		return groupObject;
	}

	private static void finalizeObjectBag(Hashtable objectbag, String targetGroupname, Vector newObjects)
	{
		Enumeration en = objectbag.elements();
		while (en.hasMoreElements())
		{
			IDObject idobject = (IDObject) en.nextElement();

			// With a null newObjects vector, every object in the bag is committed.
			if ((newObjects != null) && (!newObjects.contains(idobject)))
			{// object is not new so we do not unduly commit it
				continue;
			}

			// A group that is already set is kept; only objects without a group receive the target
			// group.
			if (idobject.get(IDObject.IDO_GROUP) == null)
			{
				idobject.set(IDObject.IDO_GROUP, targetGroupname);
			}

			idobject.commit(true);//notify
			
			//und jetzt nochmal die properties neu setzen

			Enumeration pen = idobject.ivProperties.keys();
			// After the commit, every property is set again to its current value, and then the
			// group as well.
			while (pen.hasMoreElements())
			{
				String key = (String) pen.nextElement();
				idobject.set(key, idobject.get(key));//refresh
			}
			idobject.set(IDObject.IDO_GROUP, idobject.getGroup()); //notify
		}
	}

	/**Diese Methode prüft ob der Dump vom gleichen Server stammt.<br>
	 * Das Resultat wird verwendet um die {@link IDObject#IDO_SERVID} zu löschen.<br>
	 * <br>
	 * Wichtig: Ist der eigene FingerPrint null, so wird false zurück gegeben.<br>
	 * @param xmlString
	 * @return true if the xml is from this server
	 */
	private static boolean isSameServer(String xmlString)
	{
		// Returns true only when this server has a fingerprint, the dump contains FINGERPRINT_TAG,
		// and the text from the end of the tag up to "/>" equals that fingerprint after trimming.
		// Any other case counts as a foreign dump.
		if (xmlString != null)
		{
			String myFingerprint = ServerPortal.getFingerprint();
			if (myFingerprint != null)
			{
				int ind = xmlString.indexOf(FINGERPRINT_TAG);
				if (ind != -1)
				{
					ind = ind + FINGERPRINT_TAG.length();
					int ind2 = xmlString.indexOf("/>");
					if (ind2 != -1)
					{
						String anderer = xmlString.substring(ind, ind2).trim();
						return myFingerprint.equals(anderer);
					}
				}
			}
		}
		return false;
	}


	private static void adjustLineAndGenotype(Mouse mouse, Hashtable linesByOldID, Hashtable lociByOldID)
	{
		// Without a line there can be no genotypes, so they are cleared.
		Long oldLineID = (Long) mouse.get(Mouse.MOS_LINEID);
		if (oldLineID == null)
		{
			mouse.set(Mouse.MOS_LOCUSGENOTYPES, null);
		}
		else
		{
			if (oldLineID < 0)
			{
				// A negative line id is used by its absolute value without looking the line up,
				// and the genotypes are dropped; -42 becomes 42.
				mouse.set(Mouse.MOS_LINEID, new Long(-oldLineID));
				mouse.set(Mouse.MOS_LOCUSGENOTYPES, null);
			}
			else
			{
				Line line = (Line) linesByOldID.get(oldLineID);
				// A line that is not in this import is removed from the mouse, together with its
				// genotypes.
				if (line == null)
				{
					mouse.set(Mouse.MOS_LINEID, null);
					mouse.set(Mouse.MOS_LOCUSGENOTYPES, null);
				}
				else
				{
					mouse.set(Mouse.MOS_LINEID, line.getLongID());
					
					if (line != null)
					{
						mouse.set(Mouse.MOS_LINLICID, line.get(Line.LIN_LIC));
					}
					
					LocusAndAlleles[] genotypes = (LocusAndAlleles[]) mouse.get(Mouse.MOS_LOCUSGENOTYPES);
					if (genotypes != null)
					{
						LocusAndAlleles[] newGenotypes = new LocusAndAlleles[genotypes.length];
						for (int gt = 0; gt < genotypes.length; gt++)
						{
							LocusAndAlleles genotype = genotypes[gt];
							// Every genotype locus must be a key of lociByOldID. The
							// LocusAndAlleles entries are changed in place and then stored in a
							// new array.
							Locus locus = (Locus) lociByOldID.get(new Long(genotype.ivLocusID));
							genotype.ivLocusID = locus.getID();
							newGenotypes[gt] = genotype;
						}
						mouse.set(Mouse.MOS_LOCUSGENOTYPES, newGenotypes);
					}
				}
			}
		}
	}

	private static void adjustStrains(Mouse mouse, Hashtable strainsByOldID)
	{
		// Strain references are rewritten in place. References to strains that are not in the
		// import are logged and dropped. For old ids 5 and 9, where only 5 maps to a strain with
		// id 77, the result is the single reference 77.
		IndexObject[] strains = (IndexObject[]) mouse.get(Mouse.MOS_STRAIN);
		if (strains != null)
		{
			Vector foundStrains = new Vector();

			for (int li = 0; li < strains.length; li++)
			{
				long oid = strains[li].ivObjectID;
				Strain tns = (Strain) strainsByOldID.get(new Long(oid));
				if (tns != null)
				{
					strains[li].ivObjectID = tns.getID();
					foundStrains.addElement(strains[li]);
				}
				else
				{
					String s ="ExtractHelper [3] Strain fehlt " + oid + "  " + strainsByOldID;
					Class c = ownClass;
					if (c == null)
					{
						try
						{
						c = Class.forName("mausoleum.objectstore.ObjectExtractor");
						}
						catch(ClassNotFoundException cnfe)
						{
							throw new NoClassDefFoundError( cnfe.getMessage());
						}
						ownClass = c;
					}
					Log.error(s, null, c);
				}
			}
			if (foundStrains.isEmpty())
			{
				// When no strain remains, the field is set to null rather than to an empty array.
				mouse.set(Mouse.MOS_STRAIN, null);
				return;
			}
			IndexObject[] newstrains = new IndexObject[foundStrains.size()];
			for (int li = 0; li < foundStrains.size(); li++)
			{
				newstrains[li] = (IndexObject) foundStrains.elementAt(li);
			}
			mouse.set(Mouse.MOS_STRAIN, newstrains);
		}
	}

	private static void adjustOwners(Mouse mouse, Hashtable usersByOldID)
	{
		// The same rule applies to owners: unknown users are logged and dropped, and null is
		// stored when none remain.
		long[] owners = (long[]) mouse.get(Mouse.MOS_OWNER);
		if (owners != null)
		{
			Vector foundOwners = new Vector();

			for (int li = 0; li < owners.length; li++)
			{
				long oid = owners[li];
				User tns = (User) usersByOldID.get(new Long(oid));
				if (tns != null)
				{
					foundOwners.addElement(tns);
				}
				else
				{
					String s ="ExtractHelper [3] User fehlt " + oid + "  " + usersByOldID;
					Class c = ownClass;
					if (c == null)
					{
						try
						{
						c = Class.forName("mausoleum.objectstore.ObjectExtractor");
						}
						catch(ClassNotFoundException cnfe)
						{
							throw new NoClassDefFoundError( cnfe.getMessage());
						}
						ownClass = c;
					}
					Log.error(s, null, c);
				}
			}
			if (foundOwners.isEmpty())
			{
				mouse.set(Mouse.MOS_OWNER, null);
				return;
			}
			long[] newOwners = new long[foundOwners.size()];
			for (int li = 0; li < foundOwners.size(); li++)
			{
				User tuser = (User) foundOwners.elementAt(li);
				newOwners[li] = tuser.getID();
			}
			mouse.set(Mouse.MOS_OWNER, newOwners);
		}
	}

	private static void adjustParents(Mouse mouse, Hashtable miceByOldID, String tag)
	{
		// tag is either MOS_MOTHER or MOS_FATHER; the variable holds whichever parent id that tag
		// names. A parent that is not part of the import is cleared from the mouse.
		Long motherID = (Long) mouse.get(tag);
		if (motherID != null)
		{
			Mouse mother = (Mouse) miceByOldID.get(motherID);
			if (mother != null)
			{
				mouse.set(tag, mother.get("IDO_ID"));
				mother.set(Mouse.MOS_KID, ArrayHelper.addLongToArraySingulaer((long[]) mother.get(Mouse.MOS_KID), mouse.getID()));
			}
			else
			// der parent ist nicht gefunden worden
			{
				mouse.set(tag, null);
			}
		}
	}

	private static void adjustKids(Mouse mouse, Hashtable miceByOldID)
	{
		long[] kidIDs = (long[]) mouse.get(Mouse.MOS_KID);
		if (kidIDs != null)
		{
			Mouse[] kids = new Mouse[kidIDs.length];
			for (int i = 0; i < kidIDs.length; i++)
			{
				// Kid ids that are not in miceByOldID give null entries, which adjustKidInfos
				// fills with defaults.
				kids[i] = (Mouse) miceByOldID.get(new Long(kidIDs[i]));
			}
			ObjectExtractor.adjustKidInfos(mouse, kids);
		}
	}

	private static void adjustVisits(Hashtable miceByOldID, Hashtable cagesByOldID)
	{
		Iterator iter;
		iter = miceByOldID.values().iterator();
		while (iter.hasNext())
		{
			Mouse mouse = (Mouse) iter.next();
			Visit[] arr = (Visit[]) mouse.get(Mouse.MOS_VISIT);
			if (arr != null)
			{
				for (int i = 0; i < arr.length; i++)
				{
					// On the mouse side, each visit gets the mouse's new id. The cage id is
					// replaced only when that cage is part of the import; otherwise it stays as it
					// was.
					arr[i].ivMouseID = mouse.getID();
					Cage cage = (Cage) cagesByOldID.get(new Long(arr[i].ivCageID));
					if (cage != null)
					{
						arr[i].ivCageID = cage.getID();
					}
				}
			}
		}
		iter = cagesByOldID.values().iterator();
		while (iter.hasNext())
		{
			Cage cage = (Cage) iter.next();
			Visit[] arr = (Visit[]) cage.get(Cage.CAG_VISIT);
			if (arr != null)
			{
				for (int i = 0; i < arr.length; i++)
				{
					// The cage side is rewritten the same way, so visits stored on both mice and
					// cages carry the new ids.
					arr[i].ivCageID = cage.getID();
					Mouse mouse = (Mouse) miceByOldID.get(new Long(arr[i].ivMouseID));
					if (mouse != null)
					{
						arr[i].ivMouseID = mouse.getID();
					}
				}
			}
		}
	}

	/**Diese Methode sucht für die Objekte in <tt>objectsByOldID</tt> identische Objekte in der Zielgruppe.<br>
	 * Die Objekte der Zielgruppe werden über den ObjectStore und den Objekttyp gelesen.<br>
	 * 
	 * <b>Achtung:</b> Es wird nicht geprüft ob alle Objekte in <tt>objectsByOldID</tt> den selben objecttyp besitzen.<br>
	 * 
	 * Wird ein identisches Objekt gefunden, so wird dieses verwendet und in der objectbag hinterlegt.<br>
	 * 
	 * Wenn kein identisches Objekt gefunden wurde, so wird das objekt mit einer neuen ID direkt verwendet.<br>
	 * Das Objekt gehört dann zur Gruppe <tt>targetGroupName</tt>.<br>
	 * 
	 * Ist in dem Objekt die {@link IDObject#IDO_SERVID} gesetzt, so wird es mit dem Serviceobjekt verknüpft.<br>
	 * In <tt>newObjectsTarget</tt> landen nur die neu angelegten Objekte.<br>
	 * <br>
	 * 
	 * Zum Schluß werden alle "objekte" in objectsByOldID auf das <b>jeweilig identische</b> objekt abgebildet.<br>
	 *  
	 * @param objectsByOldID
	 * @param targetGroupName
	 * @param objectType
	 * @param objectbag the new new objects are inserted here
	 * @param newObjectsTarget the objects created during this run
	 */
	private static void findeIdentischeObjekte(Hashtable objectsByOldID, String targetGroupName, int objectType, Hashtable objectbag, Vector newObjectsTarget)
	{
		// After this returns, every key of objectsByOldID maps to the object to use. That is
		// either an existing identical object, or the extracted object itself moved to
		// targetGroupName with a new id. If the new id cannot be assigned, the extracted object
		// stays mapped but is neither committed nor added to newObjectsTarget.
		if (objectsByOldID.isEmpty())
		{
			return;
		}

		Vector allObjects = ObjectStore.getActualObjects(objectType, targetGroupName);
		//Diese Hashmap identicalsByID beinhaltet ALLE Objekte von objectsByOldID. HIER die identischen Objekte statt der gelesenen eintragen
		HashMap identicalsByID = new HashMap(objectsByOldID);

		Iterator iterator = objectsByOldID.keySet().iterator();
		while (iterator.hasNext())
		{
			Long oldID = (Long)iterator.next();
			IDObject extractedObject = (IDObject)objectsByOldID.get(oldID);

			//wenn identisch vorhanden, dann nicht neu disponieren
			IDObject existingIdenticalObject = findAnIdenticalObjectForGroupTransfer(extractedObject, allObjects, objectbag);
			if (existingIdenticalObject != null)
			{
				identicalsByID.put(oldID, existingIdenticalObject);
				objectbag.put(existingIdenticalObject.getIdentifierString(), existingIdenticalObject);
				continue;
			}

			//ansonsten das Objekt, evtl migrieren
			extractedObject.set(IDObject.IDO_GROUP, targetGroupName);
			if(DataLayer.cvDataLayer.provideNewIDToIDObject(extractedObject))
			{
				Long extServiceID = (Long)extractedObject.get(IDObject.IDO_SERVID);

				//Nun prüfen ob das Objekt ebenfalls ein Serviceobjekt besitzt. In diesem Fall dieses ebenfall in die objectbag reinlegen.
				if (extServiceID != null)
				{
					if (extractedObject instanceof Line)
					{
						transmitFromServiceObjectLineSpecial((Line)extractedObject, extServiceID, objectbag);
					}
					else
					{
						transmitFromServiceObject(objectType, extServiceID, extractedObject, objectbag);
					}
				}

				extractedObject.commit(true);
				newObjectsTarget.addElement(extractedObject);
				objectbag.put(extractedObject.getIdentifierString(), extractedObject);
			}
			else
			{
				String s = "ExtractHelper 1 : Problem bei ExtractHelper provideNewIDToIDObject "+extractedObject;
				Class c = ownClass;
				if (c == null)
				{
					try
					{
					c = Class.forName("mausoleum.objectstore.ObjectExtractor");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError( cnfe.getMessage());
					}
					ownClass = c;
				}
				Log.warn(s, null, c);
			}
		}//end while(iterator.hasNext())
		   			   
		
		// Replacements are collected in a separate map and written back only after the loop, so
		// the map being iterated is not changed under its own iterator.
		if(!identicalsByID.isEmpty())
		{//es muss etwas ersetzt werden...
			//objectsByOldID mit den identischen Objekten aktualisieren
			iterator = identicalsByID.keySet().iterator();
			while(iterator.hasNext())
			{
				Long oldID = (Long) iterator.next();
				objectsByOldID.put(oldID, identicalsByID.get(oldID));
			}
		}
	}

	/**Prüft ob ein externes Objekt bereits in der Zielgruppe vorhanden ist.<br>
	 * Hat das externe Objekt die {@link IDObject#IDO_SERVID} gesetzt, so wird zuerst auf dieser ID geprüft.<br>
	 * Nur wenn kein objekt gefunden wurde, wird weitergesucht.<br>
	 *
	 * Wird dabei das Service-Mapping übertragen, so werden die Objekte in der objectbag hinterlegt.<br>
	 *
	 * @param externalObject
	 * @param objectsInTargetGroup vector of objects in the target group
	 * @param objectbag objects stored here as mapping
	 *
	 * @return identical IDObject oder null wenn nichts found
	 */
	private static IDObject findAnIdenticalObjectForGroupTransfer(IDObject externalObject, Vector objectsInTargetGroup, Hashtable objectbag)
	{
		// A matching IDO_SERVID wins over any attribute comparison. If nothing matches it, only
		// objects without a service mapping are considered, so an object already linked to a
		// different service object is never taken. An object found that way then receives the
		// service mapping of the external object.
		Long extServiceID = (Long)externalObject.get(IDObject.IDO_SERVID);
		if (extServiceID != null)
		{
			//Service ID gesetzt. Zuerst wird gegen diese abgeprüft!
			for(Iterator iter = objectsInTargetGroup.iterator(); iter.hasNext();)
			{
				IDObject ido = (IDObject) iter.next();
				Long internalID = (Long) ido.get(IDObject.IDO_SERVID);
				if (internalID!=null && extServiceID.equals(internalID))
				{
					return ido;
				}
			}

			//nichts mit der selben Service ID gefunden: identisches Objekt ohne Service-Mapping suchen
			IDObject foundObject = findIdenticalObject(externalObject, objectsInTargetGroup, false);

			if (foundObject != null)
			{//nicht null, nun muss das Service mapping übertragen werden
				if (foundObject instanceof Line)
				{
					transmitFromServiceObjectLineSpecial((Line)foundObject, extServiceID, objectbag);
				}
				else
				{
					transmitFromServiceObject(foundObject.getTyp(), extServiceID,foundObject, objectbag);
				}
			}
			
			return foundObject;
		}

		return findIdenticalObject(externalObject, objectsInTargetGroup, true);
	}

	
	/**
	 * @param externalObject
	 * @param objectsInTargetGroup
	 * @param serviceIDcanBeSet whether objects with a service mapping may be used
	 */
	private static IDObject findIdenticalObject(IDObject externalObject, Vector objectsInTargetGroup, boolean serviceIDcanBeSet)
	{
		IDObject foundObject = null;
		//Zuerst prüfen ob der externalObject ein breeder ist.
		//Falls ja, so wird der interne breeder mit der kleinsten IDO ID zurück gegeben.
		if (externalObject instanceof Line)
		{
			//prüfen
			long lowestID = Long.MAX_VALUE;
			Line extLine = (Line)externalObject;
			// For a breeder line no attribute comparison is made. The breeder line with the lowest
			// id in the target group is taken, and serviceIDcanBeSet is ignored. Only when the
			// target group has no breeder line does the normal search follow.
			if (extLine.isBreeder())
			{
				IDObject ido;
				//Schaue ob ein internes Objekt ein breeder ist...
				for(Iterator iter = objectsInTargetGroup.iterator(); iter.hasNext();)
				{
					ido = (IDObject) iter.next();
					if (ido instanceof Line)
					{
						Line tline = (Line)ido;
						if (tline.isBreeder())
						{
							//Exteral breeder.. und ein internal breeder... dann prüfen wer älter ist...
							long id = tline.getID();
							if (id < lowestID)
							{
								lowestID = id;
								foundObject = tline;
							}
						}
					}
				}

				if(foundObject != null)
				{
					return foundObject;
				}
			}			
		}

		Vector sammler = new Vector();
		IDObject ido;
		for (Iterator iter = objectsInTargetGroup.iterator(); iter.hasNext() && foundObject==null;)
		{
			ido = (IDObject) iter.next();
			//only use ido with no serviceID for comparison
			if (!serviceIDcanBeSet && ido.get(IDObject.IDO_SERVID) != null)
			{//the current comparability ido has a service s mapping so ignore it.
				continue;
			}

			if (externalObject.isObjectIdenticalForGroupTransfer(ido))
			{
				sammler.add(ido);
			}
		}

		if (!sammler.isEmpty())
		{
			// With several identical candidates, the first whose browse name without the service
			// prefix equals the external one (ignoring case) is taken. If none does, the first
			// candidate in store order is taken.
			if (sammler.size() == 1)
			{
				foundObject = (IDObject)sammler.firstElement();
			}
			else
			{
				//UND abschließend prüfen ob etwas identisches dabei ist...
				String extName = externalObject.getBrowseNameWITHOUTServicePrefix();
				IDObject tempIDO;
				for (Iterator iter = sammler.iterator(); iter.hasNext() && foundObject==null;)
				{
					tempIDO = (IDObject) iter.next();
					if (extName.equalsIgnoreCase(tempIDO.getBrowseNameWITHOUTServicePrefix()))
					{
						foundObject = tempIDO;
					}
				}
				foundObject = foundObject==null?(IDObject)sammler.firstElement():foundObject;
			}
		}
		
		sammler.clear();
		sammler = null;
		return foundObject;
	}

	private static void transmitFromServiceObjectLineSpecial(Line extractedObject, Long extServiceID, Hashtable objectbag)
	{
		// The line's own locus-allele and stress-rule values are saved here and set again after
		// the service attributes are copied, so the line keeps its own values for these two
		// fields.
		Object merkLociAlleles = extractedObject.get(Line.LIN_LOCIALLELES);
		Object merkStressRules = extractedObject.get(Line.LIN_STRRUL);
		transmitFromServiceObject(7, extServiceID,extractedObject, objectbag);
		//die eigenen Loci-Allele und Stressregeln wieder setzen
		extractedObject.set(Line.LIN_LOCIALLELES, merkLociAlleles);
		extractedObject.set(Line.LIN_STRRUL, merkStressRules);
	}

	/**
	 * @param typ
	 * @param serviceID
	 * @param groupObject
	 * @param objectbag
	 */
	private static void transmitFromServiceObject(int typ, long serviceID, IDObject groupObject, Hashtable objectbag)
	{
		// The service object is looked up dead or alive in the "service" group. If it is not
		// found, the group object is neither changed nor put into the bag.
		IDObject serviceObject = ObjectStore.getObjectDeadOrAlive(typ, serviceID, "service", objectbag, false);
		if (serviceObject != null)
		{
			serviceObject.copyAttributesForSubObject(groupObject);
			serviceObject.finalizeSubObject(groupObject, groupObject.getGroup());

			//das noch in die objectbag rein
			objectbag.put(serviceObject.getIdentifierString(), serviceObject);
			objectbag.put(groupObject.getIdentifierString(), groupObject);
		}
	}

	/**Diese Methode bildet die Locus IDs und Stressregeln aller Lines auf die neuen Loci ab.<br>
	 * 
	 * @param linesByOldID
	 * @param lociByOldID
	 */
	private static void adjustLineInformations(Hashtable linesByOldID, Hashtable lociByOldID)
	{
		if (linesByOldID.isEmpty())
		{
			return;
		}

		Enumeration lineEN = linesByOldID.elements();
		while (lineEN.hasMoreElements())
		{
			adjustLineInformations((Line)lineEN.nextElement(), lociByOldID);
		}
	}

	/**
	 * @param line
	 * @param targetLociBySourceLocusID
	 */
	private static void adjustLineInformations(Line line, Hashtable targetLociBySourceLocusID)
	{
		if (line == null)
		{
			return;
		}
		// Every locus id referenced by the line must be a key of targetLociBySourceLocusID. The
		// result is a new array of new LocusAndAlleles entries.
		LocusAndAlleles[] sourceLALArr = (LocusAndAlleles[]) line.get(Line.LIN_LOCIALLELES);
		if (sourceLALArr != null)
		{
			LocusAndAlleles[] targetLALArr = new LocusAndAlleles[sourceLALArr.length];
			for (int i = 0; i < sourceLALArr.length; i++)
			{
				LocusAndAlleles sourceLaL = sourceLALArr[i];
				LocusAndAlleles targetLaL = new LocusAndAlleles();
				Long oldID = new Long(sourceLaL.ivLocusID);
				Locus targetLocus = (Locus)targetLociBySourceLocusID.get(oldID);
				targetLaL.ivLocusID = targetLocus.getID();
				targetLaL.ivAllele = ArrayHelper.getCopy(sourceLaL.ivAllele);
				targetLALArr[i] = targetLaL;
			}
			line.set(Line.LIN_LOCIALLELES, targetLALArr);
		}
		StressRule[] sourceStressRuleArray = (StressRule[]) line.get(Line.LIN_STRRUL);
		if (sourceStressRuleArray != null)
		{
			//first build a locusid to locusid mapping for easy adjustments
			HashMap targetLocusIDsBySourceLocusID = new HashMap();
			// Stress rules are rebuilt through an id-to-id map of all loci in the table, not only
			// those used by this line.
			Iterator iterator = targetLociBySourceLocusID.keySet().iterator();
			while (iterator.hasNext())
			{
				Long sourceLocusID = (Long) iterator.next();
				Locus targetLocus = (Locus) targetLociBySourceLocusID.get(sourceLocusID);
				targetLocusIDsBySourceLocusID.put(sourceLocusID, targetLocus.getLongID());
			}

			//now get the new stress rules for stress rule array
			StressRule[] targetStressRuleArray = new StressRule[sourceStressRuleArray.length];
			for (int i = 0; i < sourceStressRuleArray.length; i++)
			{
				StressRule sourceSR = sourceStressRuleArray[i];
				targetStressRuleArray[i] = StressRule.getCopyFromOtherGroup(sourceSR, targetLocusIDsBySourceLocusID,line.getGroup());
			}
			//and set this array
			line.set(Line.LIN_STRRUL, targetStressRuleArray);
			targetLocusIDsBySourceLocusID.clear();
			targetLocusIDsBySourceLocusID = null;
		}
	}

	/**
	 * @param groupname
	 * @param xmlString
	 * @param mice
	 * @param lociByOldID
	 * @param linesByOldID
	 * @param strainsByOldID
	 * @param isSameServer
	 */
	private static void fillObjectsFromExportString(String groupname, String xmlString, Vector mice, Hashtable lociByOldID, Hashtable linesByOldID, Hashtable strainsByOldID,boolean isSameServer)
	{
		Vector objectXMLs = new Vector();
		int lastFound = 0;
		int ind = xmlString.indexOf("<I", lastFound);
  		while (ind != -1)
  		{  //jedes mit <I beginnende Stück in die objectXMLs eintragen
  			String objectXML = xmlString.substring(lastFound, ind).trim();
  			if((objectXML.length()!=0) && objectXML.startsWith("<I"))
  			{//Ist nicht ganz korrekt, da in den Daten auch <I vorkommen könnten...
  				objectXMLs.addElement(objectXML);
  			}
  			lastFound = ind;
  			ind = xmlString.indexOf("<I", lastFound+1);
  		}
  		//Wichtig, um auch das letzte Objekt mit einzufangen...
		objectXMLs.addElement(xmlString.substring(lastFound,xmlString.length()));

  		for (Iterator iterator = objectXMLs.iterator(); iterator.hasNext();)
  		{
  			String objXML = (String) iterator.next();
  			// An object that fails to parse is logged and skipped; the remaining objects are still
  			// imported.
  			try
  			{
	  			IDObject idObject = IDObjectXMLHandler.initSimpleObjectFromXMLString(objXML, groupname,true);
	  			if (idObject != null)
	  			{
	      			// A dump from another server has its service ids cleared, so its objects are
	      			// never linked to this server's service objects through IDO_SERVID.
	      			if (!isSameServer)
	      			{
	      				idObject.set(IDObject.IDO_SERVID, null);
	      			}
	      			
	      			idObject.set(IDObject.IDO_GROUP, groupname);
	      			idObject.commit(true);

	      			if (idObject instanceof Mouse)
      				{
	      				// Parsed mice are appended to the vector passed in, so mice given by the
	      				// caller and mice from the XML are handled together.
	      				mice.addElement(idObject);
      				}
	      			else if (idObject instanceof Locus)
      				{
	      				// Loci, lines and strains are keyed by the id they had in the dump, which
	      				// is what the references in mice and lines still contain.
	      				lociByOldID.put(idObject.get(IDObject.IDO_ID), idObject);
      				}
	      			else if (idObject instanceof Line)
      				{
	      				linesByOldID.put(idObject.get(IDObject.IDO_ID), idObject);
      				}
	      			else if (idObject instanceof Strain)
      				{
	      				strainsByOldID.put(idObject.get(IDObject.IDO_ID), idObject);
      				}
	  			}
  			}	
  			catch (Throwable t)
  			{
  				String s = "Could not extract IDObject from XML: " + objXML;
  			
  				Class c = ownClass;
				if (c == null)
				{
					try
					{
					c = Class.forName("mausoleum.objectstore.ObjectExtractor");
					}
					catch(ClassNotFoundException cnfe)
					{
						throw new NoClassDefFoundError( cnfe.getMessage());
					}
					ownClass = c;
				}
  				
				Log.error(s, t, c);
  			}

  		}
	}

	/**
	 * For Debugging purposes
	 * @param objectsByID
	 * @param prefix
	 * @param interestingObject
	 */
	private static void showInterestingObjects(Hashtable objectsByID, String prefix, IDObject interestingObject)
	{
		// The text is built on every call, whatever the log level.
		StringBuilder msb = new StringBuilder();
		msb.append(prefix).append("\n");
		if (objectsByID != null)
		{
			for (Iterator iterator = objectsByID.keySet().iterator(); iterator.hasNext();)
			{
				Long id = (Long) iterator.next();
				IDObject ido = (IDObject)objectsByID.get(id);
				showInterestingObject(ido, id, msb);
			}
		}
		if(interestingObject != null )
		{
			showInterestingObject(interestingObject, interestingObject.getLongID(), msb);
		}
		String s = msb.toString();
		Class c = ownClass;
		if (c == null)
		{
			try
			{
			c = Class.forName("mausoleum.objectstore.ObjectExtractor");
			}
			catch(ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError( cnfe.getMessage());
			}
			ownClass = c;
		}
		
		Log.debug(s, c);
	}

	private static void showInterestingObject(IDObject ido, Long id, StringBuilder msb)
	{
		if (ido != null)
		{
			msb.append("KEY-ID: ").append(id).append(" ObjectID: ").append(ido.getID()).append(" Service ID: ").append(ido.get(IDObject.IDO_SERVID)).append("\n");
			msb.append("    group: ").append(ido.getGroup()).append("\n");
			if (ido instanceof Line)
			{
				Line line = (Line)ido;
				msb.append("    Allele: ").append(LocusAndAlleles.toString((LocusAndAlleles[]) line.get(Line.LIN_LOCIALLELES))).append("\n");
				msb.append("    StressRules: ").append(StressRule.toString((StressRule[]) line.get(Line.LIN_STRRUL))).append("\n");
			}
			else if(ido instanceof Locus)
			{
				Locus locus = (Locus)ido;
				String[] allele = (String[]) locus.get(Locus.LOC_ALLELES);
				if (allele != null && allele.length!=0)
				{
					msb.append("    Allele: ").append(ArrayHelper.createVector(allele)).append("\n");
				}
			}
			else if(ido instanceof Mouse)
			{
				Mouse mouse = (Mouse)ido;
				msb.append("    Line ID: ").append(mouse.get(Mouse.MOS_LINEID)).append("\n");
				msb.append("    Genotype: ").append(LocusAndAlleles.toString((LocusAndAlleles[]) mouse.get(Mouse.MOS_LOCUSGENOTYPES))).append("\n");
			}
		}
	}

}
