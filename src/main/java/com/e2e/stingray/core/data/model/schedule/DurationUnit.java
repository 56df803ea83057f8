/*
 * Units of a trigger's duration, each mapped by name to the ChronoUnit of the same name.
 */
package com.e2e.stingray.core.data.model.schedule;

import java.time.temporal.ChronoUnit;

public enum DurationUnit {
    SECONDS,
    MINUTES,
    HOURS,
    DAYS;

    public ChronoUnit toChronoUnit() {
        return ChronoUnit.valueOf(name());
    }
}
