/*
 * Makes each public BlackoutService call through the proxy bean and checks the documents left in
 * Mongo. The devices collection holds each device's combined blackedOut flag. The blackouts
 * collection holds one record per id, with a field for each reason: schedules, licenseExpired and
 * offline. Every test uses its own ids, because all tests in the class share one running service
 * and database.
 */
package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.core.RunningService;
import com.e2e.stingray.core.data.model.blackout.BlackoutData;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Each call that other programs make through the proxy, and what it leaves in Mongo.
 */
class BlackoutRequestsTest extends RunningService {
    @Test
    void setsAndRetrievesSchedules() {
        blackoutService.setBlackoutSchedules("s1", List.of("nightly", "weekend"));

        assertEquals(List.of("nightly", "weekend"), blackoutService.retrieveBlackoutSchedules("s1"));
        // An id with no record gives an empty list, not null.
        assertEquals(List.of(), blackoutService.retrieveBlackoutSchedules("unknown"));
    }

    @Test
    void manualBlackoutOfOneAndOfSeveralDevices() {
        insertDevices("m1", "m2", "m3");
        blackoutService.blackout("m1", true);
        blackoutService.blackout(true, "m2", "m3");
        assertEquals(List.of(true, true, true), List.of(blackedOut("m1"), blackedOut("m2"), blackedOut("m3")));
        // Only the flag is written; other device fields such as name keep their values.
        assertEquals("device m1", find("devices", "m1").getString("name"));

        // m3 gets the offline reason first, so the bulk clear that follows is shown to remove it
        // as well.
        blackoutService.blackoutUntilAvailable("m3");
        blackoutService.blackout("m1", false);
        blackoutService.blackout(false, "m2", "m3");
        assertEquals(List.of(false, false, false), List.of(blackedOut("m1"), blackedOut("m2"), blackedOut("m3")));
        // clearing a manual blackout also clears offline
        assertEquals(false, find("blackouts", "m3").getBoolean("offline"));
    }

    @Test
    void licenseBlackoutOnAndOff() {
        insertDevices("l1");
        blackoutService.licenseBlackout("l1", true);
        assertEquals(true, blackedOut("l1"));
        assertEquals(true, find("blackouts", "l1").getBoolean("licenseExpired"));

        blackoutService.licenseBlackout("l1", false);
        assertEquals(false, blackedOut("l1"));
        assertEquals(false, find("blackouts", "l1").getBoolean("licenseExpired"));

        // clearing a manual blackout in bulk leaves a device whose license has expired
        blackoutService.licenseBlackout("l1", true);
        blackoutService.blackout(true, "l1");
        blackoutService.blackout(false, "l1");
        assertEquals(true, blackedOut("l1"));
    }

    @Test
    void blackoutUntilAvailableMarksDevicesOfflineOnly() {
        insertDevices("u1", "u2");
        // offline is the only reason set here, yet the device flag becomes true; the record gets
        // no blackedOut field of its own.
        blackoutService.blackoutUntilAvailable("u1", "u2");

        for (String id : List.of("u1", "u2")) {
            assertEquals(true, find("blackouts", id).getBoolean("offline"));
            assertFalse(find("blackouts", id).containsKey("blackedOut"));
            assertEquals(true, blackedOut(id));
        }
    }

    @Test
    void retrievesBlackoutData() {
        // No device document exists for r1, yet the record in blackouts is still written.
        blackoutService.licenseBlackout("r1", true);

        BlackoutData data = blackoutService.retrieveBlackoutData("r1");
        assertEquals("r1", data.getId());
        assertEquals(true, data.isLicenseExpired());
        // A reason that was never set comes back as null, not false.
        assertNull(data.isOffline());
        // An id with no record gives null, whereas retrieveBlackoutSchedules gives an empty list.
        assertNull(blackoutService.retrieveBlackoutData("unknown"));
    }

    @Test
    void reasonAlreadyCoveredByAnotherLeavesTheDeviceAlone() {
        insertDevices("c1");
        blackoutService.licenseBlackout("c1", true);
        // set back by hand: a second reason does not change the combined state, so it writes nothing
        collection("devices").updateOne(Filters.eq("_id", "c1"), Updates.set("blackedOut", false));

        blackoutService.scheduledBlackout("c1", true);
        // The flag is still false, which shows the device document was not written; a write would
        // have set it to true.
        assertEquals(false, blackedOut("c1"));
    }

    @Test
    void clearingTheLastReasonRemovesTheRecord() {
        blackoutService.setBlackoutSchedules("x1", List.of("nightly"));
        // An empty list removes the last reason, so the whole record is deleted, not just its
        // field.
        blackoutService.setBlackoutSchedules("x1", List.of());

        assertNull(find("blackouts", "x1"));

        // a record kept by another reason is kept without the schedules
        blackoutService.blackout(true, "x2");
        blackoutService.setBlackoutSchedules("x2", List.of("nightly"));
        blackoutService.setBlackoutSchedules("x2", List.of());
        // x2's record stays because its manual reason still holds, and its schedules read as
        // empty.
        assertEquals(List.of(), blackoutService.retrieveBlackoutSchedules("x2"));
    }
}
