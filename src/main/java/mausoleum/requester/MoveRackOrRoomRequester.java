package mausoleum.requester;

import de.mellerel.netobjects.objectstore.IDObject;
import de.mellerel.netobjects.util.Babel;

import java.awt.Frame;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import mausoleum.alert.Alert;
import mausoleum.building.Building;
import mausoleum.building.BuildingManager;
import mausoleum.room.Room;
import mausoleum.room.RoomManager;

/**
 * <p>
 * Lets the user choose the target room of a rack or the building of a room.
 */
public abstract class MoveRackOrRoomRequester {
    /**
     * return ID just like other Requesters would do
     *
     * @param sender - caller frame
     * @param crid - current room ID
     * @param group - current group
     * @param isRackToRoom - if true, build list of rooms, else buildings
     * @return ID or -2 if canceled, method returns -1 if we request a building and "no building" was chosen
     */
    public static long getTargetID(final Frame sender, final long crid, final String group, final boolean isRackToRoom) {
        // n holds the labels shown, and target maps each shown index to its object, so both must
        // be filled in the same order.
        final Vector n = new Vector();
        final HashMap target = new HashMap();
        String title = "";

        int itemcount = 0;

        //  -----  FILL POSSIBLE ROOMS OR BUILDINGS CHOOSER -----
        if (isRackToRoom) {
            final Vector rooms = RoomManager.getActualObjects(group);

            if (rooms != null) {
                Collections.sort(rooms, IDObject.SORTER_BY_NAME);
                itemcount = 0;

                for (int i = 0; i < rooms.size(); i++) {
                    final Room room = (Room) rooms.elementAt(i);

                    // shared rooms and the current room are not offered
                    if (!room.isSharedWithOtherGroups() && (room.getID() != crid)) {
                        n.add(room.getName());
                        target.put(new Integer(itemcount++), room);
                    }
                }
            }

            title = Babel.get("MOVERACKTOROOM");
        } else {
            final Vector buildings = BuildingManager.getActualObjects(group);

            if (buildings != null) {
                Collections.sort(buildings, IDObject.SORTER_BY_NAME);
                n.add(Babel.get("NO_BUILDING"));
                // Index 0 is "no building" and has no entry in target, so building indices start
                // at 1 to stay aligned with the list n.
                itemcount = 1; // don't forget! we added item 0 ("No building" as first one to choose from)

                Iterator iter = buildings.iterator();
                while (iter.hasNext()) {
                    Building building = (Building) iter.next();
                    n.add(building.getName());
                    target.put(new Integer(itemcount++), building);
                }
            }

            title = Babel.get("SET_BUILDING");
        }
        // --------------------

        if (!n.isEmpty()) {
            final int ind = AllgChoiceRequester.getIndexAnswer(sender, title, n);

            if (ind != -1) {
                if (isRackToRoom) {
                    final Room room = (Room) target.get(new Integer(ind));

                    if (room != null) {
                        return room.getID();
                    }
                } else {
                    // Choosing "no building" returns -1, which callers must tell apart from -2 for
                    // cancel.
                    if (ind == 0) return -1;

                    final Building building = (Building)target.get(new Integer(ind));

                    if (building != null) {
                        return building.getID();
                    }
                }
            }
        } else {
            Alert.showAlert(Babel.get("NO_MORE_POSSIBLE_ROOMS"), true);
        }

        // -2 is returned for cancel, for an empty list and for an index with no object.
        return -2;
    }
}
