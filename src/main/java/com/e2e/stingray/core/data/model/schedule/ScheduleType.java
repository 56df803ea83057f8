package com.e2e.stingray.core.data.model.schedule;

public enum ScheduleType {
    /**
     * Each trigger time opens a window that lasts the trigger's duration.
     */
    WINDOW
}
