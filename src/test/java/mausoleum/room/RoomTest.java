/*
 * Checks that a Room in the group "service" reports its own id as service room, keeps its building
 * and counts as accessible for groups, while a room of another group takes the service-room id
 * from IDO_SERVID and, with ACCESSIBLE false, is restricted and has no building. It also checks
 * that a per-group quota set on the service room survives a commit.
 */
package mausoleum.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoomTest
{
  @Test
  public void serviceRoomGroupCopiesAccessibilityAndQuota()
  {
    Room service = new Room();
    service.setLong("IDO_ID", 4L);
    service.set("IDO_GROUP", "service");
    service.setLong(Room.BUILDING, 9L);
    // Every block of getter assertions follows commit(false), so the values are read back only
    // after they are committed.
    service.commit(false);
    assertEquals(new Long(4L), service.getServiceRoomID());
    assertEquals(9L, service.getBuildingID(-1L));
    assertTrue(service.isAccessibleForGroups());
    assertEquals("Room 4", service.getName());

    Room copy = new Room();
    copy.setLong("IDO_ID", 17L);
    copy.set("IDO_GROUP", "g1");
    copy.setLong("IDO_SERVID", 4L);
    copy.setBoolean(Room.ACCESSIBLE, false);
    copy.commit(false);
    assertEquals(new Long(4L), copy.getServiceRoomID());
    assertFalse(copy.isAccessibleForGroups());
    assertTrue(copy.isRoomAccesibilityRestricted());
    assertEquals(-1L, copy.getBuildingID(-1L));
    assertNull(copy.getBuilding());

    // the room's quota per group (QuotableIDObject)
    service.setNewQuota("g1", 40);
    service.commit(false);
    assertEquals(40, service.getQuota("g1", -1));
    assertEquals(-1, service.getQuota("g2", -1));
  }
}
