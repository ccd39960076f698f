/*
 * Decides whether the current client user is limited to certain rooms, and whether a mouse, cage,
 * rack or room falls inside them. areRoomsRestricted computes this once from the user's
 * USR_R_ROOMS and caches the answer. resetRoomRestriction clears every cache, so the next call
 * computes it again. Mouse and cage IDs registered as overrides are accepted whatever their room.
 */
package de.mellerel.netobjects.user;

import java.util.HashSet;

import mausoleum.cage.Cage;
import mausoleum.main.MausoleumClient;
import mausoleum.main.ProcessDefinition;
import mausoleum.mouse.Mouse;
import mausoleum.rack.Rack;
import mausoleum.room.Room;

/**
 * Contains the user room restrictions.
 *
 */
public abstract class UserRoomRestriction {

// FIELDS:
    private static transient boolean[] cvRoomsRestricted = null;
    /**
     * Holds Long room IDs, and stays null unless a restriction was found.
     */
    private static transient HashSet cvRestrictedRoomIDs = null;

    /**
     * These override sets are keyed by IDO_ID and are created on first use.
     */
    private static transient HashSet cvRestrictionOverrideMouseIDs = null;
    private static transient HashSet cvRestrictionOverrideCageIDs = null;

// METHODS:

    public static void addRestrictionOverrideObject(Object o) {
        // Overrides are recorded only while a restriction is active, so objects passed in while
        // unrestricted are not remembered.
        if (areRoomsRestricted()) {
            if (o instanceof Mouse) {
                Mouse mouse = (Mouse) o;
                if (cvRestrictionOverrideMouseIDs == null) {
                    cvRestrictionOverrideMouseIDs = new HashSet();
                }
                cvRestrictionOverrideMouseIDs.add(mouse.get("IDO_ID"));
            }

            if (o instanceof Cage) {
                Cage cage = (Cage) o;
                if (cvRestrictionOverrideCageIDs == null) {
                    cvRestrictionOverrideCageIDs = new HashSet();
                }
                cvRestrictionOverrideCageIDs.add(cage.get("IDO_ID"));
            }
        }
    }

    public static void resetRoomRestriction() {
        if (cvRestrictedRoomIDs != null) {
            cvRestrictedRoomIDs.clear();
            cvRestrictedRoomIDs = null;
        }

        if (cvRestrictionOverrideCageIDs != null) {
            cvRestrictionOverrideCageIDs.clear();
            cvRestrictionOverrideCageIDs = null;
        }

        if (cvRestrictionOverrideMouseIDs != null) {
            cvRestrictionOverrideMouseIDs.clear();
            cvRestrictionOverrideMouseIDs = null;
        }

        cvRoomsRestricted = null;

    }

    public static boolean areRoomsRestricted() {
        // A restriction needs a client in regular or TG service with the
        // USR_ROOM_RESTRICTION_POSSIBLE privilege and a non-null USR_R_ROOMS. An empty array still
        // counts as restricted with no allowed rooms, so every mouse, cage, rack or room that has
        // a room is excluded.
        if (cvRoomsRestricted == null) {
            boolean restr = false;          // do we have a restriction?

            if (ProcessDefinition.isClient() && MausoleumClient.isRegularOrTGService()
                    && Privileges.hasPrivilege("USR_ROOM_RESTRICTION_POSSIBLE")) {
                long[] rrIds = (long[]) UserManager.getUser().get("USR_R_ROOMS");
                if (rrIds != null) {
                    cvRestrictedRoomIDs = new HashSet();

                    for (int i = 0; i < rrIds.length; i++) {
                        cvRestrictedRoomIDs.add(new Long(rrIds[i]));
                    }

                    restr = true;
                }
            }

            // cached result; null means it has not been computed yet
            cvRoomsRestricted = new boolean[]{restr};
        }
        return cvRoomsRestricted[0];
    }

    public static boolean isObjectRestricted(Object object) {
        if (areRoomsRestricted()) {
            if (takeObjectWithRoomRestriction(object)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Override IDs are checked before the room. Objects of other types are always accepted, while
     * a mouse, cage or rack without a room is not. Callers must ensure areRoomsRestricted has
     * filled cvRestrictedRoomIDs before any object with a room reaches this check.
     */
    public static boolean takeObjectWithRoomRestriction(Object object) {
        boolean takeit = false;

        Room room = null;

        if (object instanceof Mouse) {
            Mouse mouse = (Mouse) object;
            if (cvRestrictionOverrideMouseIDs != null && cvRestrictionOverrideMouseIDs.contains(mouse.get("IDO_ID"))) {
                takeit = true;
            } else {
                room = mouse.getRoom();
            }
        } else if (object instanceof Cage) {
            Cage cage = (Cage) object;
            if (cvRestrictionOverrideCageIDs != null && cvRestrictionOverrideCageIDs.contains(cage.get("IDO_ID"))) {
                takeit = true;
            } else {
                room = cage.getRoom();
            }
        } else if (object instanceof Rack) {
            Rack rack = (Rack) object;
            room = rack.getRoom();
        } else if (object instanceof Room) {
            room = (Room) object;
        } else {
            takeit = true;
        }

        if (room != null) {
            takeit = cvRestrictedRoomIDs.contains(room.get("IDO_ID"));
        }

        return takeit;
    }
}
