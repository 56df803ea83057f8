/*
 * Scheduled job that applies a blackout change to one device through the blackout service. When it
 * turns a blackout on, it queues a second job with the same name and group that turns the blackout
 * off. That job is due after the trigger's duration, and because it carries false the chain stops
 * there. The device id, flag and job name must be set before the job runs, and the trigger must
 * also be set whenever the flag is true.
 */
package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.core.data.model.job.Job;
import com.e2e.stingray.core.data.model.schedule.Schedule;
import com.e2e.stingray.core.data.model.schedule.ScheduleBuilder;
import com.e2e.stingray.core.data.model.schedule.Trigger;
import com.e2e.stingray.core.data.model.schedule.TriggerBuilder;
import com.e2e.stingray.core.service.scheduler.Scheduler;

import java.time.LocalDateTime;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

public class BlackoutDevice extends Job {
    @Inject
    private BlackoutService blackoutService;
    @Inject
    private Scheduler scheduler;
    @Inject
    private Instance<BlackoutDevice> blackoutDeviceInstance;

    private String deviceId;
    private boolean blackedOut;
    private String jobName;
    private Trigger trigger;

    @Override
    public void execute() {
        blackoutService.scheduledBlackout(deviceId, blackedOut);
        if (blackedOut) {
            scheduleBlackout();
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBlackedOut(boolean blackedOut) {
        this.blackedOut = blackedOut;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    // Schedules a follow-up job that lifts the blackout after the trigger's duration
    private void scheduleBlackout() {
        LocalDateTime now = LocalDateTime.now();
        // Uses the local clock; for example, a duration of 2 hours at 10:00 gives a run time of
        // 12:00.
        LocalDateTime runtime = now.plus(trigger.getDuration(), trigger.getDurationUnit().toChronoUnit());
        Trigger trigger = new TriggerBuilder()
                .startTime(runtime)
                .build();
        Schedule schedule = new ScheduleBuilder(jobName)
                .trigger(trigger)
                .build();
        // The job comes from the container, so it gets its own injected service and scheduler. Its
        // trigger is left unset, which is fine because only the true branch reads it.
        BlackoutDevice blackoutDevice = blackoutDeviceInstance.get();
        blackoutDevice.setName(jobName);
        blackoutDevice.setGroup(getGroup());
        blackoutDevice.setDeviceId(deviceId);
        blackoutDevice.setBlackedOut(false);
        scheduler.schedule(blackoutDevice, schedule, runtime);
    }
}
