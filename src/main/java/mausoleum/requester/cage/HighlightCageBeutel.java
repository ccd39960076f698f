package mausoleum.requester.cage;

import de.mellerel.netobjects.objectstore.ObjectStore;
import de.mellerel.netobjects.util.Babel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import mausoleum.cage.Cage;
import mausoleum.inspector.actions.room.RoomAction;
import mausoleum.main.MausoleumClient;
import mausoleum.rack.Rack;
import mausoleum.rack.RackPos;

/**
 * Nimmt die gefundenen Cages eines Racks auf
 */
public
class HighlightCageBeutel implements Comparable
{
	public final long ivRackID;
	public final String ivRackgroup;
	public final String ivRackName;
	public final Vector ivCages = new Vector();
	public boolean ivVisible;
	public boolean ivClickable;
	public final boolean ivTransferArea;
	
	/**
	 * Klassifiziert die einzelnen Eintrage der Highlight-List und
	 * verteilt sie auf "Beutel" je nach Zugehörigkeit, um später
	 * die Highlight-List hierarchisch darzustellen.
	 * 
	 * @param cages die zu klassifizierenden gefundenen Cages
	 * @return die Beutel mit zugehörigen gefundenen Cages
	 */
	public static
	Vector digestFoundCages(Vector cages)
	{
		if ( cages.isEmpty() ) return new Vector();
		
		// Map mit Rack-IDString als Key
		HashMap beutels = new HashMap();
		for ( int i=0; i<cages.size(); i++ )
		{
			Cage cage = (Cage) cages.elementAt(i);
			// Cages are grouped through their super cage, so sub-cages land in the same bag as
			// their parent.
			cage = cage.getSuperCageIfThere();
			
			Rack rack = null;
			RackPos rackPos = (RackPos) cage.get("CAG_POS");
			if (rackPos!=null) {
				rack = (Rack) ObjectStore.getClientObject(
						3, rackPos.ivRackID, cage.getGroup());
			}
			
			if ( rack == null ) {
				// => Zwischenlager
				final String tag = "XXX";
				HighlightCageBeutel hcb = (HighlightCageBeutel) beutels.get(tag);
				if ( hcb == null ) {
					hcb = new HighlightCageBeutel(null);
					hcb.ivVisible = true;
					hcb.ivClickable = false;
					beutels.put(tag, hcb);
				}
				hcb.ivCages.addElement(cage);
			} else {
				// For a service caretaker, a shared rack is replaced by its service-group
				// counterpart when one exists, so its cages end up under the service rack's key.
				if ( MausoleumClient.isServiceCaretaker()
					 && rack.isSharedWithOtherGroups()
				) {
					// give higher priority to 
					// client representative of the service rack
					Rack serviceRack = //
					(Rack) ObjectStore.getClientObject(3, //
						rack.getLong("IDO_SERVID", 0),  //
						"service" );
					if ( serviceRack != null ) {
						rack = serviceRack;
					}
				}
				// One bag per rack identifier; visibility is decided only when the bag is first
				// created.
				final String tag = rack.getIdentifierString();
				HighlightCageBeutel hcb = (HighlightCageBeutel) beutels.get(tag);
				if ( hcb == null ) {
					hcb = new HighlightCageBeutel(rack);
					// wenn Raum-Filter gesetzt ist, nur entsprechende Cages
					// zeigen/anklickbar machen
					if ( RoomAction.cvRoomID!=0 ) {		// room filter enabled
						// A rack with no room (0) stays visible under any room filter.
						if ( rack.getLong("RCK_ROOM")==0
								|| rack.getLong("RCK_ROOM")==RoomAction.cvRoomID
							) {
							hcb.ivVisible = true;
							hcb.ivClickable = true;
						} else {
							hcb.ivVisible = false;
							hcb.ivClickable = false;
						}
					} else {
						hcb.ivVisible = true;
						hcb.ivClickable = true;
					}
					beutels.put(tag, hcb);
				}
				hcb.ivCages.addElement(cage);
			}
		}

		// resultierende Beutel in Vector umpacken
		Vector erg = new Vector();
		erg.addAll(beutels.values());
		// Sort order follows compareTo: by rack name ignoring case, with the bag that has no rack
		// at the end.
		Collections.sort(erg);
		beutels.clear();
		beutels = null;//GC
		return erg;
	}
	
	/**
	 * Neuen Beutel anlegen für bestimmtes Rack
	 */
	private
	HighlightCageBeutel(Rack rack)
	{
		ivRackID = rack==null ? 0 : rack.getID();
		ivRackgroup = rack==null ? "" : rack.getGroup();
		// A bag with no rack gets ID 0 and an empty group, and ivRackName takes the Babel text for
		// "ORCUS".
		ivRackName = rack==null ? Babel.get("ORCUS") : rack.getName();
		ivTransferArea = rack==null;
	}
	
	/**
	 * Vergleicht zwei highlight cage beutel, und sortiert diese
	 * je Rackname, wobei das "Zwischenlager" ans Ende sortiert wird.
	 */
	public
	int compareTo(Object o)
	{
		if ( o instanceof HighlightCageBeutel ) {
			HighlightCageBeutel hcb = (HighlightCageBeutel) o;
			if ( ivTransferArea && !hcb.ivTransferArea ) {
				return 1;
			} else if ( !ivTransferArea && hcb.ivTransferArea ) {
				return -1;
			} else {
				return ivRackName.compareToIgnoreCase(hcb.ivRackName);
			}
		} else {
			// Non-bag objects compare as equal, so mixing types in one sort gives no defined
			// order.
			return 0;
		}
	}
	
	/**
	 * Es zaehlen Rack-ID und Rack-Gruppe
	 */
	public
	boolean equals(Object o)
	{
		if ( o instanceof HighlightCageBeutel ) {
			HighlightCageBeutel hcb = (HighlightCageBeutel) o;
			// Equality uses ID and group, not name; hashCode is not overridden, so equal bags may
			// hash differently.
			return ivRackID==hcb.ivRackID
				&& ivRackgroup.equals(hcb.ivRackgroup);
		} else {
			return super.equals(o);
		}
	}
}
// eof
