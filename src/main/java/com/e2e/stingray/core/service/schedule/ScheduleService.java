/*
 * Fetches one Schedule by its name, which is stored as the document's "_id".
 */
package com.e2e.stingray.core.service.schedule;

import com.e2e.stingray.core.data.model.schedule.Schedule;
import com.e2e.stingray.core.data.mongo.MongoCollections;
import com.mongodb.client.model.Filters;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * Schedules, in the "schedules" collection keyed by name.
 */
@ApplicationScoped
public class ScheduleService {
    @Inject
    private MongoCollections collections;

    public Schedule retrieveSchedule(String name) {
        // Returns null when no schedule has this name.
        return collections.get("schedules", Schedule.class).find(Filters.eq("_id", name)).first();
    }
}
