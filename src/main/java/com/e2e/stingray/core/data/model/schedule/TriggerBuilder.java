/*
 * Builds a start-time Trigger only: its cron expression and duration stay unset, and an unset
 * startTime gives null.
 */
package com.e2e.stingray.core.data.model.schedule;

import java.time.LocalDateTime;

public class TriggerBuilder {
    private LocalDateTime startTime;

    public TriggerBuilder startTime(LocalDateTime startTime) {
        this.startTime = startTime;
        return this;
    }

    public Trigger build() {
        return new Trigger(startTime);
    }
}
