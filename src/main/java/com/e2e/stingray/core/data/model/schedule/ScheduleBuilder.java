/*
 * Builds a Schedule by adding triggers in call order. build returns the same instance each time,
 * so later trigger calls still change it.
 */
package com.e2e.stingray.core.data.model.schedule;

public class ScheduleBuilder {
    private final Schedule schedule;

    public ScheduleBuilder(String name) {
        schedule = new Schedule(name);
    }

    public ScheduleBuilder trigger(Trigger trigger) {
        schedule.getTriggers().add(trigger);
        return this;
    }

    public Schedule build() {
        return schedule;
    }
}
