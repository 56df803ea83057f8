/*
 * Tests the timed behaviour of the running service in real time, using windows built as one-shot
 * cron expressions. Each window is a schedule of type WINDOW with one trigger that gives cronExpr,
 * duration and a SECONDS unit. The tests sleep to fixed offsets from a start time truncated to
 * whole seconds, so each assertion falls between window starts and ends. Db events are sent
 * straight to the sjms db topic through a Camel producer, and await polls Mongo until their
 * effects appear.
 */
package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.core.RunningService;
import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.db.DbOperation;
import com.mongodb.client.model.Filters;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.bson.Document;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The parts that run by themselves: windows on the Scheduler, restart, db events and the offline
 * check. Windows are cron times a few seconds from now, lasting seconds.
 */
class ScheduledBlackoutTest extends RunningService {
    @Test
    void windowsBlackOutTheDeviceStackAndEnd() throws InterruptedException {
        insertDevices("w1");
        // Truncating to whole seconds keeps the cron seconds field and the sleep offsets in step.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        collection("schedules").insertOne(window("running", now.minusSeconds(1), 6));
        // running spans now-1 to now+5 and next spans now+3 to now+9. They overlap, so the device
        // stays out from now until now+9. At now+7 only next holds it, and at now+11 neither does.
        collection("schedules").insertOne(window("next", now.plusSeconds(3), 6));

        blackoutService.setBlackoutSchedules("w1", List.of("running", "next"));
        // The flag is true at once although running's start second has passed, so setting the
        // schedules must itself find the window already in progress.
        assertEquals(true, blackedOut("w1"));
        sleepUntil(now.plusSeconds(7));
        // "running" has ended, "next" still holds the device
        assertEquals(true, blackedOut("w1"));
        sleepUntil(now.plusSeconds(11));
        assertEquals(false, blackedOut("w1"));
    }

    @Test
    void restartReappliesTheStoredRecords() throws InterruptedException {
        insertDevices("r1", "r2");
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        collection("schedules").insertOne(window("restart", now.minusSeconds(1), 5));
        collection("blackouts").insertOne(new Document("_id", "r1").append("schedules", List.of("restart")));
        // r2's only reason is false, but its device flag is set to true by hand. The restart must
        // both correct the flag and delete the record that holds no reason.
        collection("blackouts").insertOne(new Document("_id", "r2").append("blackedOut", false));
        collection("devices").updateOne(Filters.eq("_id", "r2"), new Document("$set", new Document("blackedOut", true)));

        restartCoreService();
        assertEquals(true, blackedOut("r1"));
        assertEquals(false, blackedOut("r2"));
        assertNull(find("blackouts", "r2"));
        // The restart window ends at now+4, so waiting until now+6 leaves a two-second margin.
        sleepUntil(now.plusSeconds(6));
        assertEquals(false, blackedOut("r1"));
    }

    @Test
    void dbEventsReevaluateSchedulesAndClearLicenseBlackouts() throws InterruptedException {
        insertDevices("e1", "e2", "e3");
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        // changed starts a day from now, so e1 stays in until the document is replaced by a
        // 30-second window already running and the event for it arrives.
        collection("schedules").insertOne(window("changed", now.plusDays(1), 5));
        collection("schedules").insertOne(window("moved", now.minusSeconds(1), 6));
        blackoutService.setBlackoutSchedules("e1", List.of("changed"));
        blackoutService.setBlackoutSchedules("e3", List.of("moved"));
        blackoutService.licenseBlackout("e2", true);
        // This document ties the license id license-e2 to the device e2 through objectId.
        collection("licensedObjects").insertOne(new Document("_id", "license-e2").append("objectId", "e2"));
        collection("schedules").replaceOne(Filters.eq("_id", "changed"), window("changed", now.minusSeconds(1), 30));

        ProducerTemplate db = select(CamelContext.class).createProducerTemplate();
        // The first two events are an insert on licensedObjects and an update on devices, both
        // carrying the license id. Neither clears e2; only the later update on licensedObjects
        // does.
        db.sendBody("sjms:topic:db", new DbEvent("licensedObjects", DbOperation.INSERT, "license-e2"));
        db.sendBody("sjms:topic:db", new DbEvent("devices", DbOperation.UPDATE, "license-e2"));
        db.sendBody("sjms:topic:db", new DbEvent("schedules", DbOperation.UPDATE, "changed"));
        await(() -> blackedOut("e1"));
        // events are handled in order, so the two before were ignored
        assertEquals(true, blackedOut("e2"));

        // An UPDATE on licensedObjects clears the license reason of the object it names, here e2
        // through objectId.
        db.sendBody("sjms:topic:db", new DbEvent("licensedObjects", DbOperation.UPDATE, "license-e2"));
        await(() -> !blackedOut("e2"));
        assertEquals(false, find("blackouts", "e2").getBoolean("licenseExpired"));

        // a running window moved away ends at once, and its old end leaves later blackouts alone
        collection("schedules").replaceOne(Filters.eq("_id", "moved"), window("moved", now.plusDays(1), 6));
        db.sendBody("sjms:topic:db", new DbEvent("schedules", DbOperation.UPDATE, "moved"));
        await(() -> !blackedOut("e3"));
        // This waits past now+5, when moved's old window would have ended. A license blackout set
        // afterwards must still hold.
        sleepUntil(now.plusSeconds(6));
        blackoutService.licenseBlackout("e3", true);
        assertEquals(true, blackedOut("e3"));
    }

    @Test
    void offlineCheckClearsDevicesThatAnswerAPing() throws InterruptedException {
        // The offline check reads its schedule from the schedules document with this id. The cron
        // "* * * * * ?" fires every second.
        collection("schedules").insertOne(new Document("_id", "checkOfflineDevices")
                .append("triggers", List.of(new Document("cronExpr", "* * * * * ?"))));
        collection("devices").insertOne(new Document("_id", "o1").append("ipAddress", "127.0.0.1"));
        // o1 is the loopback address, which answers a ping. o2's host is under the reserved
        // .invalid domain, so it never resolves.
        collection("devices").insertOne(new Document("_id", "o2").append("ipAddress", "no-such-host.invalid"));
        blackoutService.blackoutUntilAvailable("o1", "o2");

        // the check is booked when the service starts
        restartCoreService();
        await(() -> !find("blackouts", "o1").getBoolean("offline"));
        // Two more seconds give the every-second check a couple of runs, so o2 still being offline
        // means the check tried it and it did not answer.
        Thread.sleep(2000);
        assertEquals(true, find("blackouts", "o2").getBoolean("offline"));
    }

    private static Document window(String name, LocalDateTime start, int seconds) {
        // Fields are seconds, minutes, hours, day of month, month, '?' for weekday, then year.
        // Because the year is fixed, the cron fires once at start and never again.
        String cron = String.format("%d %d %d %d %d ? %d", start.getSecond(), start.getMinute(), start.getHour(),
                start.getDayOfMonth(), start.getMonthValue(), start.getYear());
        return new Document("_id", name).append("type", "WINDOW").append("triggers", List.of(
                new Document("cronExpr", cron).append("duration", seconds).append("durationUnit", "SECONDS")));
    }

    private static void sleepUntil(LocalDateTime time) throws InterruptedException {
        // The difference is negative once the time has passed. It is clamped to zero because
        // Thread.sleep throws on a negative argument.
        Thread.sleep(Math.max(0, ChronoUnit.MILLIS.between(LocalDateTime.now(), time)));
    }
}
