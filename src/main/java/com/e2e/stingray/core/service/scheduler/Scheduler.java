package com.e2e.stingray.core.service.scheduler;

import com.e2e.stingray.core.data.model.data.Timestamp;
import com.e2e.stingray.core.data.model.job.Job;
import com.e2e.stingray.core.data.model.schedule.Schedule;
import com.e2e.stingray.core.data.model.schedule.Trigger;
import com.e2e.stingray.core.service.ServiceException;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Runs jobs at the times of their schedules, on Quartz. A job replaces any job of the same name
 * and group.
 */
@ApplicationScoped
public class Scheduler {
    private static final String JOB = "job";

    private org.quartz.Scheduler quartz;

    @PostConstruct
    private void init() {
        Properties properties = new Properties();
        properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "stingray");
        properties.setProperty("org.quartz.threadPool.threadCount", "4");
        try {
            quartz = new StdSchedulerFactory(properties).getScheduler();
            quartz.start();
        } catch (SchedulerException e) {
            throw new ServiceException("Could not start the scheduler", e);
        }
    }

    @PreDestroy
    private void shutdown() {
        try {
            quartz.shutdown();
        } catch (SchedulerException e) {
            throw new ServiceException("Could not stop the scheduler", e);
        }
    }

    public void schedule(Job job, Schedule schedule) {
        schedule(job, schedule, LocalDateTime.now());
    }

    /**
     * Runs the job at the schedule's trigger times from runtime on: a cron trigger at each of its
     * times after runtime that is not already past, a start-time trigger once at runtime, or at
     * once when runtime is past.
     */
    public void schedule(Job job, Schedule schedule, LocalDateTime runtime) {
        JobKey key = JobKey.jobKey(job.getName(), job.getGroup());
        JobDataMap data = new JobDataMap();
        data.put(JOB, job);
        Set<org.quartz.Trigger> triggers = schedule.getTriggers().stream()
                .map(t -> toQuartzTrigger(t, new Timestamp(runtime).asDate()))
                .filter(t -> !(t instanceof CronTrigger) || t.getFireTimeAfter(null) != null)
                .collect(Collectors.toSet());
        try {
            quartz.deleteJob(key);
            // a cron with no time left, such as a dated window already running, books nothing
            if (triggers.isEmpty()) {
                return;
            }
            quartz.scheduleJob(JobBuilder.newJob(JobRunner.class).withIdentity(key).usingJobData(data).build(), triggers, false);
        } catch (SchedulerException e) {
            throw new ServiceException("Could not schedule job " + key, e);
        }
    }

    public void unschedule(String name, String group) {
        try {
            quartz.deleteJob(JobKey.jobKey(name, group));
        } catch (SchedulerException e) {
            throw new ServiceException("Could not unschedule job " + group + "." + name, e);
        }
    }

    public void clear(String group) {
        try {
            for (JobKey key : quartz.getJobKeys(GroupMatcher.jobGroupEquals(group))) {
                quartz.deleteJob(key);
            }
        } catch (SchedulerException e) {
            throw new ServiceException("Could not clear job group " + group, e);
        }
    }

    private org.quartz.Trigger toQuartzTrigger(Trigger trigger, Date runtime) {
        if (trigger.getCronExpr() != null) {
            // Quartz fires a cron trigger from one second before its start on, so a start a
            // second from now leaves out every cron time that is already past.
            Date earliest = new Date(System.currentTimeMillis() + 1000);
            return org.quartz.TriggerBuilder.newTrigger()
                    .startAt(runtime.after(earliest) ? runtime : earliest)
                    .withSchedule(CronScheduleBuilder.cronSchedule(trigger.getCronExpr())
                            .withMisfireHandlingInstructionDoNothing())
                    .build();
        }
        return org.quartz.TriggerBuilder.newTrigger()
                .startAt(runtime)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule().withMisfireHandlingInstructionFireNow())
                .build();
    }

    /**
     * The Quartz job that runs the Job stored in its data.
     */
    public static class JobRunner implements org.quartz.Job {
        @Override
        public void execute(JobExecutionContext context) {
            ((Job) context.getMergedJobDataMap().get(JOB)).execute();
        }
    }
}
