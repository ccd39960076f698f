/*
 * Imports the selected objects of one type from a user group into the service. The type is fixed
 * per subclass. checkAction takes the merkers stored for that type, keeps only those not yet in
 * the service and marked importable, and enables itself for exactly one selected group. On
 * execution, after confirmation, it sends one server command per kept merker.
 */
package mausoleum.inspector.actions.usergroup;

import de.mellerel.netobjects.objectstore.ObjectRequest;
import de.mellerel.netobjects.tools.Base64Manager;
import de.mellerel.netobjects.user.UserManager;
import de.mellerel.netobjects.util.Babel;
import de.mellerel.netobjects.util.RequestManager;

import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.usergroup.UserGroup;

public class UGAGeneralImport extends UsergroupAction
{

	/**
	 * Object type code; it is the key into the selected-merker map and the type sent in the
	 * command.
	 */
	public final Integer ivType;
	
	public UGAGeneralImport(Integer type)
	{
		ivType = type;
	}

	public String getBabel()
	{
		return "IMPORT_TO_SERVICE";
	}

	@Override
	public boolean checkAction(Vector idObjects, boolean withExecution, String commonGroup, boolean touchable)
	{
		// A merker qualifies only with service id -1 and the importable flag set.
		Object[] primaerMerker = getSelectedMerkers(ivType);
		Vector merkers = new Vector();
		if (primaerMerker != null)
		{
			for (int i = 0; i < primaerMerker.length; i++)
			{
				BasicObjectMerker bom = (BasicObjectMerker) primaerMerker[i];
				if (bom.ivServiceID == -1 && bom.ivServiceImportable)
				{
					merkers.add(bom);
				}
			}
		}
		// Exactly one group must be selected and at least one merker must qualify.
		boolean res = (idObjects != null && idObjects.size() == 1 && !merkers.isEmpty());

		if (res && withExecution)
		{
			UserGroup ug = (UserGroup) idObjects.firstElement();

			// Picks the singular or plural confirmation text by count.
			String question = merkers.size() == 1 ? "REALLY_IMPORT_OBJECT" : "REALLY_IMPORT_OBJECTS";

			if (Alert.showAlert(Babel.get(question), false))
			{
				StringBuilder msb = new StringBuilder();

				// Each command reads "ALLG_IMPORT_TO_SERVICE <Base64 group name> <type> <id in
				// group>". The buffer is reset before each one.
				for (Iterator iterator = merkers.iterator(); iterator.hasNext();)
				{
					msb.setLength(0);
					BasicObjectMerker bom = (BasicObjectMerker) iterator.next();

					msb.append("ALLG_IMPORT_TO_SERVICE").append(" ");
					msb.append(Base64Manager.encodeBase64(ug.ivName)).append(" ");
					msb.append(ivType.intValue()).append(" ");
					msb.append(bom.ivIDInGroup);

					ObjectRequest mor = RequestManager.sendCommandRequestAndGetAnswer(msb.toString(), 
						UserManager.getFirstGroup());

					// Any request that is not answered or not finished turns the result false.
					// Declining the alert leaves res true.
					res &= (mor != null && mor.isFinished());
				}
			}
		}
		return res;
	}

}
