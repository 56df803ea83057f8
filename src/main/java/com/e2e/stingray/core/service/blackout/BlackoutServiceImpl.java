/*
 * Decides whether each device is blacked out and pushes that state to the device service. A device
 * counts as blacked out while any active scheduled window holds it, or while its stored record has
 * the manual, license-expired or offline flag set. Scheduled windows become start and end jobs on
 * the scheduler, and an in-memory map counts the active windows per device. Every change goes
 * through a before/after comparison, so the device is rewritten only when its state flips.
 * startService must run first, since it loads the configuration and rebuilds the map from the
 * stored records; database events and a periodic ping job then keep the records current.
 */
package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.common.util.ListUtils;
import com.e2e.stingray.core.data.dao.blackout.BlackoutDao;
import com.e2e.stingray.core.data.model.blackout.BlackoutData;
import com.e2e.stingray.core.data.model.blackout.BlackoutDeviceRequest;
import com.e2e.stingray.core.data.model.blackout.BlackoutUntilAvailableRequest;
import com.e2e.stingray.core.data.model.blackout.LicenseBlackoutRequest;
import com.e2e.stingray.core.data.model.blackout.RetrieveBlackoutDataRequest;
import com.e2e.stingray.core.data.model.blackout.RetrieveBlackoutSchedulesRequest;
import com.e2e.stingray.core.data.model.blackout.ScheduledBlackoutRequest;
import com.e2e.stingray.core.data.model.blackout.SetBlackoutSchedulesRequest;
import com.e2e.stingray.core.data.model.configuration.BlackoutServiceConfiguration;
import com.e2e.stingray.core.data.model.data.Timestamp;
import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.db.DbOperation;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.job.Job;
import com.e2e.stingray.core.data.model.license.LicensedObject;
import com.e2e.stingray.core.data.model.schedule.Schedule;
import com.e2e.stingray.core.data.model.schedule.ScheduleBuilder;
import com.e2e.stingray.core.data.model.schedule.ScheduleType;
import com.e2e.stingray.core.data.model.schedule.Trigger;
import com.e2e.stingray.core.data.model.schedule.TriggerBuilder;
import com.e2e.stingray.core.service.ServiceException;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.device.DeviceService;
import com.e2e.stingray.core.service.icmp.IcmpPingService;
import com.e2e.stingray.core.service.icmp.InjectIcmpPingService;
import com.e2e.stingray.core.service.license.LicenseService;
import com.e2e.stingray.core.service.schedule.ScheduleService;
import com.e2e.stingray.core.service.scheduler.Scheduler;
import com.e2e.stingray.core.service.service.AbstractManagedService;

import java.net.InetAddress;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.apache.commons.lang3.BooleanUtils;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Qualified as the core implementation; the inbound routes inject it by that qualifier and call it
 * with request objects or database events.
 */
@ApplicationScoped
@CoreBlackoutService
public class BlackoutServiceImpl extends AbstractManagedService implements BlackoutService {
    private static final Logger logger = LoggerFactory.getLogger(BlackoutServiceImpl.class);
    /**
     * Group for every per-device start and end job, so stopService can remove them all with one
     * clear call.
     */
    private static final String JOB_GROUP = "blackout";
    /**
     * Used as both the name and the group of the single offline-check job.
     */
    private static final String OFFLINE_CHECK_JOB = "blackout:checkOfflineDevices";

    @Inject
    private ConfigurationService configurationService;
    @Inject
    private BlackoutDao blackoutDao;
    @Inject
    private DeviceService deviceService;
    /**
     * A dedicated one-thread ping service serves the offline check; it is started last in
     * startService and stopped in stopService.
     */
    @Inject
    @InjectIcmpPingService(value = "blackout", numThreads = 1)
    private IcmpPingService icmpPingService;
    @Inject
    private ScheduleService scheduleService;
    @Inject
    private Scheduler scheduler;
    /**
     * A new BlackoutDevice job object is taken from here for each start or end job that is booked.
     */
    @Inject
    private Instance<BlackoutDevice> blackoutDeviceInstance;
    @Inject
    private LicenseService licenseService;
    @Inject
    @BlackoutServiceRoute
    private CoreBlackoutServiceRoutes blackoutServiceRoutes;

    /**
     * Set by initBlackouts and read by scheduleOfflineCheck and the ping job, so it is null until
     * startService has run.
     */
    private BlackoutServiceConfiguration configuration;
    // cache of devices that are scheduled blackout for faster lookup
    private final Map<String, Integer> blackouts = new HashMap<>();

    @Override
    public void startService() {
        logger.info("Blackout Service started");
        try {
            // Must run before scheduleOfflineCheck, which reads the configuration loaded here; the
            // routes start after it, so incoming requests and database events find the cache
            // already built.
            initBlackouts();
            scheduleOfflineCheck();
            blackoutServiceRoutes.start();
            icmpPingService.start();
        } catch (Exception e) {
            // Any failure during startup is rethrown wrapped, with the cause kept.
            throw new ServiceException("Could not start Blackout Service", e);
        }
    }

    @Override
    public void setBlackoutSchedules(String deviceId, List<String> schedules) {
        BlackoutData blackoutData = blackoutDao.find(deviceId);
        // Jobs are cancelled by name, so the old schedule list must be unscheduled before
        // processBlackout books jobs for the new list.
        if (blackoutData != null && ListUtils.isNotNullAndNotEmpty(blackoutData.getSchedules())) {
            // remove existing scheduled jobs
            unscheduleBlackouts(deviceId, blackoutData.getSchedules());
        }

        if (blackoutData == null) {
            blackoutData = new BlackoutData(deviceId);
        }
        blackoutData.setSchedules(schedules);
        // Recomputes the window count from the new list, which also books the new start and end
        // jobs. It updates the device if the state changed and may delete the record when nothing
        // blacks the device out.
        processBlackout(blackoutData, false);

        // An empty list is only written while another reason keeps the record, so the delete done
        // in processBlackout stands.
        if (ListUtils.isNotNullAndNotEmpty(schedules) || isBlackedOut(deviceId, blackoutData)) {
            // update db
            blackoutDao.upsert(deviceId, blackoutData);
        }
    }

    @Override
    public List<String> retrieveBlackoutSchedules(String deviceId) {
        BlackoutData blackoutData = blackoutDao.find(deviceId);
        // A device with no record has no schedules.
        return blackoutData != null ? blackoutData.getSchedules() : Collections.emptyList();
    }

    @Override
    public void scheduledBlackout(String deviceId, boolean blackedOut) {
        // The window count is adjusted inside the action so the before/after check sees the
        // change; the stored record is not written.
        processBlackout(deviceId, blackedOut, blackoutData -> {
            // add/remove from scheduled blackout cache for faster lookup
            blackouts.putIfAbsent(deviceId, 0);
            Integer blackoutCount = blackouts.get(deviceId);
            if (blackedOut) {
                // Example: two overlapping windows on one device raise the count from 0 to 1 to 2.
                // When one ends it drops to 1 and the device stays blacked out; only the second
                // end removes the entry.
                blackouts.put(deviceId, ++blackoutCount);
            } else {
                blackouts.put(deviceId, --blackoutCount);
                if (blackoutCount == 0) {
                    // Removing the entry at zero matters because isBlackedOut treats any present
                    // entry as blacked out, even one holding zero.
                    blackouts.remove(deviceId);
                }
            }
        });
    }

    @Override
    public void blackout(String deviceId, boolean blackedOut) {
        processBlackout(deviceId, blackedOut, blackoutData -> {
            // The loaded record is changed in memory so the after check sees the new flag.
            blackoutData.setBlackedOut(blackedOut);
            // update the database
            BlackoutData data = new BlackoutData(deviceId);
            // Only the changed fields go into a fresh record for the upsert, rather than the whole
            // loaded record.
            data.setBlackedOut(blackedOut);
            if (!blackedOut) {
                // clear out offline status
                blackoutData.setOffline(false);
                // Clearing a manual blackout also clears the offline flag, so a device flagged by
                // blackoutUntilAvailable is released too.
                data.setOffline(false);
            }
            blackoutDao.upsert(deviceId, data);
        });
    }

    @Override
    public void blackout(boolean blackedOut, String... deviceIds) {
        // Clearing also sets offline to false; blacking out passes null for offline.
        Boolean offline = blackedOut ? null : false;
        // This bulk path writes the DAO and DeviceService directly. It bypasses the before/after
        // check.
        updateDevices(blackedOut, offline, deviceIds);
    }

    @Override
    public void licenseBlackout(String deviceId, boolean blackedOut) {
        processBlackout(deviceId, blackedOut, blackoutData -> {
            // Follows the same pattern as blackout(String, boolean), but for the license-expired
            // flag, and it leaves offline untouched.
            blackoutData.setLicenseExpired(blackedOut);
            // update the database
            BlackoutData data = new BlackoutData(deviceId);
            data.setLicenseExpired(blackedOut);
            blackoutDao.upsert(deviceId, data);
        });
    }

    @Override
    public void blackoutUntilAvailable(String... deviceIds) {
        // Only the offline flag is set true in the records, which blacks the devices out.
        // CheckOfflineDevices clears it once the device answers a ping.
        updateDevices(null, true, deviceIds);
    }

    @Override
    public BlackoutData retrieveBlackoutData(String deviceId) {
        // Returns null when the device has no stored record.
        return blackoutDao.find(deviceId);
    }

    private void initBlackouts() {
        configuration = configurationService.retrieveConfiguration(BlackoutServiceConfiguration.class);

        Iterable<BlackoutData> blackoutData = blackoutDao.find();
        // Runs with startup true, so a device that nothing blacks out is still set unblacked on
        // the device service. Its stored record is dropped if it also has no schedules.
        blackoutData.forEach(b -> processBlackout(b, true));
    }

    private void processBlackout(BlackoutData blackoutData, boolean startup) {
        // Read with the cache entry as it stands; at startup the map is empty, so this reflects
        // only the stored flags.
        boolean before = isBlackedOut(blackoutData.getId(), blackoutData);
        // Counting the active windows also books each schedule's next start job and, for an active
        // window, its end job.
        int blackoutCount = getBlackoutCount(blackoutData);
        if (blackoutCount > 0) {
            // A count above zero replaces any earlier entry, so a reprocessed record gets a fresh
            // count rather than an increment.
            blackouts.put(blackoutData.getId(), blackoutCount);
        } else {
            blackouts.remove(blackoutData.getId());
        }
        boolean after = isBlackedOut(blackoutData.getId(), blackoutData);

        // Example at startup: a record with only the offline flag true gives before and after both
        // true, so no update is made. With every flag false and no active window, after is false
        // and the device is still written as not blacked out.
        if (before != after || startup && !after) {
            updateDevice(blackoutData.getId(), after);
        }
        // A record with no reason left and no schedules is deleted; one with schedules is kept so
        // its windows are booked again on the next start.
        if (!after && ListUtils.isNullOrEmpty(blackoutData.getSchedules())) {
            // update db
            blackoutDao.remove(blackoutData.getId());
        }
    }

    private int getBlackoutCount(BlackoutData blackoutData) {
        List<String> schedules = blackoutData.getSchedules();
        if (ListUtils.isNullOrEmpty(schedules)) {
            return 0;
        }
        int blackoutCount = 0;
        for (String s : schedules) {
            // Schedules are looked up by name; a missing one counts as inactive and books no jobs.
            Schedule schedule = scheduleService.retrieveSchedule(s);
            if (schedule == null) {
                // blackout schedule does not exist, ignore
                continue;
            }
            if (scheduleBlackout(blackoutData.getId(), schedule)) {
                blackoutCount++;
            }
        }
        return blackoutCount;
    }

    private boolean scheduleBlackout(String deviceId, Schedule schedule) {
        // Only the first trigger of a schedule is used.
        Trigger trigger = schedule.getTriggers().get(0);

        LocalDateTime now = LocalDateTime.now();
        LocalDateTime nextStartTime = getNextRuntime(trigger, now);
        if (nextStartTime == null) {
            // invalid trigger
            return false;
        }
        // Example: a cron firing daily at 02:00 with a two-hour duration, and now is 03:00. The
        // search starts at 01:00 and finds 02:00; now is after that, so the window is active, and
        // its end is 04:00, 3600 seconds away.
        boolean active = now.isAfter(nextStartTime);
        LocalDateTime nextEndTime = nextStartTime.plus(trigger.getDuration(), trigger.getDurationUnit().toChronoUnit());
        if (active) {
            // The end job is booked relative to now by this number of seconds.
            long duration = ChronoUnit.SECONDS.between(now, nextEndTime);
            // schedule the end of the currently active blackout
            scheduleBlackout(deviceId, schedule, duration);
        }
        // schedule next blackout start
        scheduleBlackout(deviceId, schedule, trigger, nextStartTime, true);
        // True only when the window is running now, which is what getBlackoutCount counts.
        return active;
    }

    private LocalDateTime getNextRuntime(Trigger trigger, LocalDateTime now) {
        // if we have a cron expression get the next execution time
        if (trigger.getCronExpr() != null) {
            // Searching from now minus one duration lets a window that began within the last
            // duration still be found, so a running window counts as active.
            LocalDateTime minStartTime = now.minus(trigger.getDuration(), trigger.getDurationUnit().toChronoUnit());
            // A start time later than that bound keeps the search from finding any firing before
            // the trigger's start.
            if (trigger.getStartTime() != null && trigger.getStartTime().isAfter(minStartTime)) {
                minStartTime = trigger.getStartTime();
            }
            // CronExpression works with java.util.Date, so the bound is converted through
            // Timestamp.
            Date startDate = new Timestamp(minStartTime).asDate();
            CronExpression ce;
            try {
                ce = new CronExpression(trigger.getCronExpr());
            } catch (ParseException e) {
                logger.debug("Could not parse cron expression: {}", trigger.getCronExpr());
                // An unparsable expression makes the schedule count as inactive, with no jobs
                // booked.
                return null;
            }
            // Null when the expression has no further firing.
            Date nextRuntime = ce.getNextValidTimeAfter(startDate);
            if (nextRuntime != null) {
                return new Timestamp(nextRuntime).asLocalDateTime();
            }
        } else if (trigger.getStartTime() != null) {
            // valid trigger
            return trigger.getStartTime();
        }
        logger.debug("Could not get next runtime for trigger: {}", trigger);
        // Reached when there is neither a cron expression nor a start time, or when the cron has
        // no next firing.
        return null;
    }

    /**
     * Books a one-shot end job: a schedule with the original name but a single trigger at now plus
     * the given seconds, with blackedOut false.
     */
    private void scheduleBlackout(String deviceId, Schedule schedule, long duration) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime runtime = now.plusSeconds(duration);
        Trigger trigger = new TriggerBuilder().startTime(runtime).build();
        // Keeping the original schedule name makes the end job's name carry the same schedule, so
        // unscheduleBlackouts finds it.
        Schedule s = new ScheduleBuilder(schedule.getName()).trigger(trigger).build();
        // schedule the blackout end
        scheduleBlackout(deviceId, s, trigger, runtime, false);
    }

    private void scheduleBlackout(String deviceId, Schedule schedule, Trigger trigger, LocalDateTime runtime, boolean blackedOut) {
        BlackoutDevice blackoutDevice = blackoutDeviceInstance.get();
        // Example: device d1 with schedule nightly gives blackout:d1:nightly:true for the start
        // job and blackout:d1:nightly:false for the end job.
        blackoutDevice.setName(getBlackoutJobName(deviceId, schedule.getName(), blackedOut));
        blackoutDevice.setGroup(JOB_GROUP);
        blackoutDevice.setDeviceId(deviceId);
        blackoutDevice.setBlackedOut(blackedOut);
        // The job name is always built with false, for both start and end jobs.
        blackoutDevice.setJobName(getBlackoutJobName(deviceId, schedule.getName(), false));
        blackoutDevice.setTrigger(trigger);

        scheduler.schedule(blackoutDevice, schedule, runtime);
    }

    private void unscheduleBlackouts(String deviceId, List<String> schedules) {
        schedules.forEach(s -> {
            // Both the start and the end job names are cancelled for each schedule, whether or not
            // they were booked.
            scheduler.unschedule(getBlackoutJobName(deviceId, s, true), JOB_GROUP);
            scheduler.unschedule(getBlackoutJobName(deviceId, s, false), JOB_GROUP);
        });
    }

    private String getBlackoutJobName(String deviceId, String schedule, boolean blackedOut) {
        return JOB_GROUP + ":" + deviceId + ":" + schedule + ":" + blackedOut;
    }

    /**
     * Loads or creates the record, runs the action between two isBlackedOut checks, and rewrites
     * the device only when the result flips.
     */
    private void processBlackout(String deviceId, boolean blackedOut, BlackoutAction action) {
        BlackoutData blackoutData = blackoutDao.find(deviceId);
        if (blackoutData == null) {
            blackoutData = new BlackoutData(deviceId);
        }

        boolean before = isBlackedOut(deviceId, blackoutData);
        action.apply(blackoutData);
        boolean after = isBlackedOut(deviceId, blackoutData);

        if (before != after) {
            // The device receives the requested value when the state flips. For example, clearing
            // a manual blackout while a window is active leaves after true, so before equals after
            // and nothing is sent.
            updateDevice(deviceId, blackedOut);
        }
    }

    private boolean isBlackedOut(String deviceId, BlackoutData blackoutData) {
        // if device is currently scheduled for blackout, then it is blacked out
        if (blackouts.get(deviceId) != null) {
            return true;
        } else {
            // BooleanUtils.isTrue treats null as false, so an unset flag does not black a device
            // out.
            return BooleanUtils.isTrue(blackoutData.isBlackedOut())
                    || BooleanUtils.isTrue(blackoutData.isLicenseExpired())
                    || BooleanUtils.isTrue(blackoutData.isOffline());
        }
    }

    private void updateDevice(String deviceId, boolean blackedOut) {
        // A device holding only the id and the blacked-out flag is sent as the update.
        Device d = new Device(deviceId);
        d.setBlackedOut(blackedOut);
        deviceService.updateDevice(d);
    }

    /**
     * Shared by the two bulk methods; the null-id record acts as a template applied to every id in
     * one upsert.
     */
    private void updateDevices(Boolean blackedOut, Boolean offline, String... deviceIds) {
        BlackoutData data = new BlackoutData(null);
        data.setBlackedOut(blackedOut);
        data.setOffline(offline);
        blackoutDao.upsert(data, deviceIds);

        Device d = new Device(null);
        // Example: blackoutUntilAvailable passes null and true, so every device is set blacked
        // out. blackout(false) passes false and false, so the filter below drops any id that is
        // still held.
        d.setBlackedOut(BooleanUtils.isTrue(blackedOut) || BooleanUtils.isTrue(offline));
        // a device that a scheduled window or an expired license still blacks out is not cleared
        deviceService.updateDevices(d, Arrays.stream(deviceIds)
                .filter(id -> d.isBlackedOut() || !isBlackedOut(id, blackoutDao.find(id)))
                .toArray(String[]::new));
    }

    /**
     * Invoked by the route for database topic messages; only updates to the schedules and
     * licensedObjects collections are acted on.
     */
    public void onDbEvent(DbEvent event) {
        logger.debug("{}", event);
        try {
            if (event.getCollection().equals("schedules") && event.getOperation() == DbOperation.UPDATE) {
                onScheduleUpdate(event.getId());
            } else if (event.getCollection().equals("licensedObjects") && event.getOperation() == DbOperation.UPDATE) {
                // license blackouts could have been cleared
                onLicensedObject(event.getId());
            }
        } catch (Throwable t) {
            // don't let an exception escape
            logger.warn("error handling db event", t);
        }
    }

    private void onScheduleUpdate(String schedule) {
        Schedule s = scheduleService.retrieveSchedule(schedule);
        // Only window schedules drive blackouts; other types and deleted schedules are ignored.
        if (s == null || s.getType() != ScheduleType.WINDOW) {
            // we don't care
            return;
        }

        // Every stored record is scanned to find those that list the schedule.
        Iterable<BlackoutData> blackoutData = blackoutDao.find();
        List<BlackoutData> data = StreamSupport.stream(blackoutData.spliterator(), false)
                .filter(b -> b.getSchedules() != null && b.getSchedules().contains(schedule))
                .collect(Collectors.toList());
        // reprocess every blackout record that uses the updated schedule, without its old jobs
        data.forEach(d -> {
            unscheduleBlackouts(d.getId(), Collections.singletonList(schedule));
            // With startup true, a device that nothing blacks out is written as unblacked even if
            // its state did not change.
            processBlackout(d, true);
        });
    }

    private void onLicensedObject(String id) {
        LicensedObject object = licenseService.retrieveLicensedObject(id);
        if (object == null) {
            logger.debug("licensed object not found: {}", id);
            return;
        }

        // The licensed object's objectId is taken as the device id.
        String deviceId = object.getObjectId();
        BlackoutData blackoutData = blackoutDao.find(deviceId);
        // Any update to such an object clears a license blackout that is set; the object's other
        // fields are not read here.
        if (blackoutData != null && BooleanUtils.isTrue(blackoutData.isLicenseExpired())) {
            // license blackout is cleared out so remove it
            licenseBlackout(deviceId, false);
        }
    }

    private void scheduleOfflineCheck() {
        // Without this schedule no ping job is booked, and offline flags are then cleared only
        // through blackout(..., false).
        Schedule schedule = scheduleService.retrieveSchedule(configuration.getCheckOfflineDevicesSchedule());
        if (schedule == null) {
            logger.error("could not find schedule for Blackout Service: {}", configuration.getCheckOfflineDevicesSchedule());
            return;
        }

        CheckOfflineDevices checkOfflineDevices = new CheckOfflineDevices();
        checkOfflineDevices.setName(OFFLINE_CHECK_JOB);
        // This job's group is not JOB_GROUP, so stopService clears it by its own group.
        checkOfflineDevices.setGroup(OFFLINE_CHECK_JOB);
        scheduler.schedule(checkOfflineDevices, schedule);
    }

    /**
     * An inner class, so it can use the outer service's DAO, device and ping services and
     * processBlackout.
     */
    private class CheckOfflineDevices extends Job {
        private final Logger logger = LoggerFactory.getLogger(CheckOfflineDevices.class);

        @Override
        public void execute() {
            // Runs on the offline-check schedule and pings each record with the offline flag in
            // turn, on the job's thread.
            Iterable<BlackoutData> blackoutData = blackoutDao.find();
            StreamSupport.stream(blackoutData.spliterator(), false)
                    .filter(b -> BooleanUtils.isTrue(b.isOffline()))
                    .forEach(this::checkOfflineDevice);
        }

        private void checkOfflineDevice(BlackoutData blackoutData) {
            Device device = deviceService.retrieveDevice(blackoutData.getId());
            if (device == null) {
                logger.debug("offline device not found: {}", blackoutData.getId());
                return;
            }
            try {
                // The device's stored IP address is resolved and pinged with the configured
                // timeout.
                InetAddress address = InetAddress.getByName(device.getDataAsString(CoreDeviceData.IP_ADDRESS));
                boolean online = icmpPingService.ping(address, configuration.getPingTimeout());
                if (online) {
                    logger.debug("device is back online...clearing blackout status: {}", device.getId());
                    // Only a reply clears the flag; a device that stays silent keeps its offline
                    // blackout until a later run.
                    offlineBlackout(device.getId(), false);
                }
            } catch (Exception e) {
                // Resolution or ping failures are only logged at debug level, so the device
                // remains offline.
                logger.debug("could not ping offline device: {}", device.getId(), e);
            }
        }

        private void offlineBlackout(String deviceId, boolean blackedOut) {
            processBlackout(deviceId, blackedOut, blackoutData -> {
                // Mirrors blackout(String, boolean) for the offline flag; with false, the device
                // is updated only if nothing else still blacks it out.
                blackoutData.setOffline(blackedOut);
                // update the database
                BlackoutData data = new BlackoutData(deviceId);
                data.setOffline(blackedOut);
                blackoutDao.upsert(deviceId, data);
            });
        }
    }

    /**
     * Callback that changes the loaded record, and may write the database or the cache, between
     * processBlackout's two checks.
     */
    private interface BlackoutAction {
        void apply(BlackoutData blackoutData);
    }

    /**
     * The inbound route reaches these request-object overloads, since Camel's bean binding can
     * pick a method by the message body's type. Each one unwraps its request and delegates.
     */
    public void handleSetBlackoutSchedules(SetBlackoutSchedulesRequest request) {
        setBlackoutSchedules(request.getDeviceId(), request.getSchedules());
    }

    public List<String> retrieveBlackoutSchedules(RetrieveBlackoutSchedulesRequest request) {
        return retrieveBlackoutSchedules(request.getDeviceId());
    }

    public void scheduledBlackout(ScheduledBlackoutRequest request) {
        scheduledBlackout(request.getDeviceId(), request.isBlackedOut());
    }

    public void blackout(BlackoutDeviceRequest request) {
        // A single-device request from the proxy also arrives here, so remote single-device calls
        // take the bulk path.
        blackout(request.isBlackedOut(), request.getDeviceIds());
    }

    public void licenseBlackout(LicenseBlackoutRequest request) {
        licenseBlackout(request.getDeviceId(), request.isBlackedOut());
    }

    public void blackoutUntilAvailable(BlackoutUntilAvailableRequest request) {
        blackoutUntilAvailable(request.getDeviceIds());
    }

    public BlackoutData retrieveBlackoutData(RetrieveBlackoutDataRequest request) {
        return retrieveBlackoutData(request.getDeviceId());
    }

    @Override
    public void stopService() {
        logger.info("Blackout Service stopped");
        blackoutServiceRoutes.stop();
        icmpPingService.stopService();
        // Cancels every per-device start and end job.
        scheduler.clear(JOB_GROUP);
        // the offline check has its own group; startService books it again
        scheduler.clear(OFFLINE_CHECK_JOB);
        // The cache is emptied so the next startService rebuilds it from the stored records.
        blackouts.clear();
    }
}
