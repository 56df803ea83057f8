package com.e2e.stingray.core.data.model.schedule;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * When a schedule fires: at the times of a Quartz cron expression, or once at a start time. With a
 * cron expression the start time, when set, is the earliest time it may fire.
 */
public class Trigger implements Serializable {
    private String cronExpr;
    private LocalDateTime startTime;
    private long duration;
    private DurationUnit durationUnit;

    public Trigger() {
    }

    Trigger(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public String getCronExpr() {
        return cronExpr;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public DurationUnit getDurationUnit() {
        return durationUnit;
    }
}
