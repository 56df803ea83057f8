/*
 * Schedule model with a name used as the Mongo key, a type, and a list of triggers that the
 * Scheduler turns into Quartz triggers.
 */
package com.e2e.stingray.core.data.model.schedule;

import com.e2e.stingray.core.data.model.Model;
import com.e2e.stingray.core.data.mongo.MongoId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A named schedule, stored with its name as "_id".
 */
public class Schedule extends Model {
    @MongoId
    private final String name;
    /**
     * Has no setter; it gets its value only when the mapper fills fields from a stored document.
     */
    private ScheduleType type;
    /**
     * The list is live and mutable; ScheduleBuilder adds triggers to it through the getter.
     */
    private final List<Trigger> triggers = new ArrayList<>();

    @JsonCreator
    public Schedule(@JsonProperty("_id") String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ScheduleType getType() {
        return type;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }
}
