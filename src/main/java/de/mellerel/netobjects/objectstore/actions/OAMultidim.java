package de.mellerel.netobjects.objectstore.actions;

import de.mellerel.netobjects.objectstore.IDObjectXMLHandler;
import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.objectstore.requesthandler.OBRHS_Service_Manager;
import de.mellerel.netobjects.objectstore.requesthandler.ObjectRequestHandlerServer;

import java.util.Vector;

import mausoleum.factsheets.multidimreport.MultiDimAnalyzer;
import mausoleum.factsheets.multidimreport.MultiDimDistributor;

/**
 * The multidimensional analysis over the objects of all service racks, or over a collection of
 * dead mice (70, Object[]{int[] x criteria, int[] y criteria, Integer object type, Integer cage
 * mode, String collection ticket or null}). The analysis is done here; the answer is the
 * transport form of Object[]{analyzer, Vector x coordinates, Vector y coordinates}, in which
 * the object lists of the cells become their counts.
 */
public class OAMultidim extends OBRHAction {

	public OAMultidim() {
		super(ObjectRequest.ACTION_MULTIDIM, SERVED_LOGGEDIN_REGULAR | SERVED_READY);
	}

	public void handle(ObjectRequest or, ObjectRequestHandlerServer obrhs) throws Exception {
		Object[] arr = (Object[])or.ivObject;
		// Fewer than five elements cannot hold both criteria arrays, type, cage mode and ticket.
		if (arr == null || arr.length < 5) {
			obrhs.denyRequest(or);
			return;
		}
		int[] xTypes = (int[])arr[0];
		int[] yTypes = (int[])arr[1];
		int objectType = ((Integer)arr[2]).intValue();
		int cageMode = ((Integer)arr[3]).intValue();
		// Null asks for the service racks; a ticket selects a collection of dead mice.
		String ticket = (String)arr[4];
		Vector objects = OBRHS_Service_Manager.getAllServiceMultiDimObjects(objectType, cageMode, ticket);
		// An unknown ticket or type gives no objects and is denied.
		if (objects == null) {
			obrhs.denyRequest(or);
			return;
		}
		Vector xCoords = new Vector();
		Vector yCoords = new Vector();
		MultiDimAnalyzer mda;
		// The distribution walks the vector while holding its lock.
		synchronized (objects) {
			mda = MultiDimDistributor.distribute(objects, xCoords, yCoords, xTypes, yTypes, false, objectType, cageMode, null);
		}
		// No analyzer, e.g. for criteria it cannot use, is a denial, not an empty answer.
		if (mda == null) {
			obrhs.denyRequest(or);
			return;
		}
		// The coordinate vectors are filled by distribute and sent with the analyzer.
		obrhs.denyOrFinish(or, true, IDObjectXMLHandler.getTransport(new Object[] { mda, xCoords, yCoords }, true, true));
	}
}
